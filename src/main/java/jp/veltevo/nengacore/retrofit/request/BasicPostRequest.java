/*
 * Base for POST requests that adds sid and deviceid parameters to the shared parameter map. Each
 * property reads and writes the map passed to BaseRequest, using its property name as the key, so
 * values set here appear in toFieldMap output. Subclasses follow the same pattern: one map field
 * per property, all pointing at that single map, plus their own property-reference array.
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

public class BasicPostRequest extends BaseRequest {

    /**
     * The names of these property references are the map keys: "sid" at index 0 and "deviceid" at
     * index 1. Each accessor must use the index of its own entry.
     */
    static final KProperty[] $$delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(BasicPostRequest.class, "sid", "getSid()Ljava/lang/String;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(BasicPostRequest.class, "deviceid", "getDeviceid()Ljava/lang/String;", 0))};
    private final Map deviceidMap;
    private final Map sidMap;

    // Bit 0 of the mask selects a fresh map instead of the given one
    public BasicPostRequest(Map map, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? new LinkedHashMap() : map);
    }

    public final String getDeviceid() {
        // If the key was never put, the Kotlin helper throws NoSuchElementException instead of
        // returning null. A null that was stored explicitly is returned as null.
        return (String) MapsKt.getOrImplicitDefaultNullable(this.deviceidMap, $$delegatedProperties[1].getName());
    }

    public final String getSid() {
        return (String) MapsKt.getOrImplicitDefaultNullable(this.sidMap, $$delegatedProperties[0].getName());
    }

    public final void setDeviceid(String deviceid) {
        this.deviceidMap.put($$delegatedProperties[1].getName(), deviceid);
    }

    public final void setSid(String sid) {
        this.sidMap.put($$delegatedProperties[0].getName(), sid);
    }

    public BasicPostRequest(Map<String, Object> map) {
        super(map);
        Intrinsics.checkNotNullParameter(map, "map");
        // Both fields point at the same map as BaseRequest, so setSid, setDeviceid and toFieldMap
        // all work on one set of entries.
        this.sidMap = map;
        this.deviceidMap = map;
    }

    public BasicPostRequest() {
        // Mask 1 makes the delegating constructor ignore the null and start from an empty
        // LinkedHashMap.
        this(null, 1, null);
    }
}
