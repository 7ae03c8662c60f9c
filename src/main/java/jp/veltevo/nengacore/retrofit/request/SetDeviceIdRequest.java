/*
 * Holds the fields of a request as entries of one map shared with the BaseRequest constructor. The
 * keys are deviceid, os, version, devicename, ad_referrer, aaid and sub_update_token, taken from
 * properties by index. Each getter reads its key through getOrImplicitDefaultNullable and each
 * setter puts its value. Only keys that have been set appear in the map, in first-set order when
 * the default LinkedHashMap is used. Reading a key that was never set throws
 * NoSuchElementException.
 */
package jp.veltevo.nengacore.retrofit.request;

import kotlin.collections.MapsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import kotlin.reflect.KProperty;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SetDeviceIdRequest extends BaseRequest {
    // Property names double as the keys in the request map
    static final KProperty[] properties = {
            Reflection.property1(new PropertyReference1Impl(SetDeviceIdRequest.class, "deviceid", "getDeviceid()Ljava/lang/String;", 0)),
            Reflection.property1(new PropertyReference1Impl(SetDeviceIdRequest.class, "os", "getOs()Ljava/lang/String;", 0)),
            Reflection.property1(new PropertyReference1Impl(SetDeviceIdRequest.class, "version", "getVersion()Ljava/lang/String;", 0)),
            Reflection.property1(new PropertyReference1Impl(SetDeviceIdRequest.class, "devicename", "getDevicename()Ljava/lang/String;", 0)),
            Reflection.property1(new PropertyReference1Impl(SetDeviceIdRequest.class, "ad_referrer", "getAd_referrer()Ljava/lang/String;", 0)),
            Reflection.property1(new PropertyReference1Impl(SetDeviceIdRequest.class, "aaid", "getAaid()Ljava/lang/String;", 0)),
            Reflection.property1(new PropertyReference1Impl(SetDeviceIdRequest.class, "sub_update_token", "getSub_update_token()Ljava/lang/String;", 0))
    };

    /**
     * All seven map fields reference the same map given to super, so writes through any of them
     * land in that one map.
     */
    private final Map deviceidMap;

    private final Map osMap;

    private final Map versionMap;

    private final Map devicenameMap;

    private final Map adReferrerMap;

    private final Map aaidMap;

    private final Map subUpdateTokenMap;

    @NotNull
    public final String getDeviceid() {
        // Reads deviceid, properties[0]. Throws NoSuchElementException until setDeviceid has run
        // on this map, or until the supplied map already holds that key.
        return (String) MapsKt.getOrImplicitDefaultNullable(this.deviceidMap, properties[0].getName());
    }

    public final void setDeviceid(@NotNull String value) {
        // Replaces any earlier deviceid value in the shared map.
        this.deviceidMap.put(properties[0].getName(), value);
    }

    @Nullable
    public final String getOs() {
        return (String) MapsKt.getOrImplicitDefaultNullable(this.osMap, properties[1].getName());
    }

    public final void setOs(@Nullable String value) {
        // A null value is stored as an entry, so os then reads back as null rather than throwing.
        this.osMap.put(properties[1].getName(), value);
    }

    @Nullable
    public final String getVersion() {
        return (String) MapsKt.getOrImplicitDefaultNullable(this.versionMap, properties[2].getName());
    }

    public final void setVersion(@Nullable String value) {
        this.versionMap.put(properties[2].getName(), value);
    }

    @Nullable
    public final String getDevicename() {
        return (String) MapsKt.getOrImplicitDefaultNullable(this.devicenameMap, properties[3].getName());
    }

    public final void setDevicename(@Nullable String value) {
        this.devicenameMap.put(properties[3].getName(), value);
    }

    @Nullable
    public final String getAd_referrer() {
        // properties[4] is "ad_referrer". The underscore is part of the key as written.
        return (String) MapsKt.getOrImplicitDefaultNullable(this.adReferrerMap, properties[4].getName());
    }

    public final void setAd_referrer(@Nullable String value) {
        this.adReferrerMap.put(properties[4].getName(), value);
    }

    @Nullable
    public final String getAaid() {
        return (String) MapsKt.getOrImplicitDefaultNullable(this.aaidMap, properties[5].getName());
    }

    public final void setAaid(@Nullable String value) {
        this.aaidMap.put(properties[5].getName(), value);
    }

    @Nullable
    public final String getSub_update_token() {
        // properties[6] is "sub_update_token". The index must match the array order, or this
        // getter reads another key.
        return (String) MapsKt.getOrImplicitDefaultNullable(this.subUpdateTokenMap, properties[6].getName());
    }

    public final void setSub_update_token(@Nullable String value) {
        this.subUpdateTokenMap.put(properties[6].getName(), value);
    }

    public SetDeviceIdRequest() {
        // Starts from an empty LinkedHashMap, keeping keys in the order they were first set.
        this((Map) (new LinkedHashMap()));
    }

    public SetDeviceIdRequest(@NotNull Map<String, Object> map) {
        super(map);
        // Keeps the caller's map, not a copy, so setters write straight into it.
        this.deviceidMap = map;
        this.osMap = map;
        this.versionMap = map;
        this.devicenameMap = map;
        this.adReferrerMap = map;
        this.aaidMap = map;
        this.subUpdateTokenMap = map;
    }

    // Default-argument constructor: bit 0 of mask means "use a new map"
    public SetDeviceIdRequest(Map map, int mask, DefaultConstructorMarker marker) {
        // With mask 1, 1 & 1 = 1, so a new LinkedHashMap is used and map may be null. With mask 0,
        // map is used unchanged.
        this((mask & 1) != 0 ? new LinkedHashMap() : map);
    }

    // Holder for the property's annotations
    public static void getDevicename$annotations() {
    }

    // Holder for the property's annotations
    public static void getAd_referrer$annotations() {
    }

    // Holder for the property's annotations
    public static void getAaid$annotations() {
    }

    // Holder for the property's annotations
    public static void getSub_update_token$annotations() {
    }
}
