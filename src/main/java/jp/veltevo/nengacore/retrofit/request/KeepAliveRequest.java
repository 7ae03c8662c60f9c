/*
 * Request that adds four nullable String parameters (device_token, aaid, ad_referrer and
 * adjust_adid) to the inherited sid and deviceid. Each accessor reads or writes the one shared map
 * under its property name, so a call to toFieldMap sends all six keys that have been set. The
 * accessors locate their names in the reference array by fixed indexes, which do not follow the
 * order of the methods in the class.
 */
package jp.veltevo.nengacore.retrofit.request;

import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;

import kotlin.reflect.KProperty;

import java.util.LinkedHashMap;
import java.util.Map;

public final class KeepAliveRequest extends BasicPostRequest {

    /**
     * Index order is device_token 0, aaid 1, ad_referrer 2, adjust_adid 3. The getters and setters
     * below depend on these positions, so reordering the array changes which key each accessor
     * uses.
     */
    static final KProperty[] $$delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(KeepAliveRequest.class, "device_token", "getDevice_token()Ljava/lang/String;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(KeepAliveRequest.class, "aaid", "getAaid()Ljava/lang/String;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(KeepAliveRequest.class, "ad_referrer", "getAd_referrer()Ljava/lang/String;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(KeepAliveRequest.class, "adjust_adid", "getAdjust_adid()Ljava/lang/String;", 0))};
    private final Map aaidMap;
    private final Map ad_referrerMap;
    private final Map adjust_adidMap;
    private final Map device_tokenMap;

    public KeepAliveRequest(Map map, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? new LinkedHashMap() : map);
    }

    public static void getAaid$annotations() {
    }

    public static void getAd_referrer$annotations() {
    }

    public static void getAdjust_adid$annotations() {
    }

    public static void getDevice_token$annotations() {
    }

    public final String getAaid() {
        // Uses index 1 ("aaid"). If the key was never set, this throws NoSuchElementException
        // instead of returning null.
        return (String) MapsKt.getOrImplicitDefaultNullable(this.aaidMap, $$delegatedProperties[1].getName());
    }

    public final String getAd_referrer() {
        // Uses index 2 ("ad_referrer").
        return (String) MapsKt.getOrImplicitDefaultNullable(this.ad_referrerMap, $$delegatedProperties[2].getName());
    }

    public final String getAdjust_adid() {
        // Uses index 3 ("adjust_adid").
        return (String) MapsKt.getOrImplicitDefaultNullable(this.adjust_adidMap, $$delegatedProperties[3].getName());
    }

    public final String getDevice_token() {
        // Uses index 0 ("device_token").
        return (String) MapsKt.getOrImplicitDefaultNullable(this.device_tokenMap, $$delegatedProperties[0].getName());
    }

    public final void setAaid(String aaid) {
        // Null is accepted and stored, so aaid is still sent, as an empty string.
        this.aaidMap.put($$delegatedProperties[1].getName(), aaid);
    }

    public final void setAd_referrer(String adReferrer) {
        this.ad_referrerMap.put($$delegatedProperties[2].getName(), adReferrer);
    }

    public final void setAdjust_adid(String adjustAdid) {
        this.adjust_adidMap.put($$delegatedProperties[3].getName(), adjustAdid);
    }

    public final void setDevice_token(String deviceToken) {
        // Writes into the same map as the other three setters and the inherited sid and deviceid.
        this.device_tokenMap.put($$delegatedProperties[0].getName(), deviceToken);
    }

    public KeepAliveRequest(Map<String, Object> map) {
        super(map);
        Intrinsics.checkNotNullParameter(map, "map");
        // All four fields point at one map, so setting any property also makes it visible to
        // getMap and toFieldMap.
        this.device_tokenMap = map;
        this.aaidMap = map;
        this.ad_referrerMap = map;
        this.adjust_adidMap = map;
    }

    public KeepAliveRequest() {
        // Mask 1 gives the request a fresh empty LinkedHashMap.
        this(null, 1, null);
    }
}
