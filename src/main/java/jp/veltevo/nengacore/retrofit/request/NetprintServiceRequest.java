/*
 * Request that adds one nullable Long design_id, stored under "design_id" in the shared map next
 * to the inherited sid and deviceid.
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

public final class NetprintServiceRequest extends BasicPostRequest {

    static final KProperty[] $$delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(NetprintServiceRequest.class, "design_id", "getDesign_id()Ljava/lang/Long;", 0))};
    private final Map<String, Object> design_idMap;

    public NetprintServiceRequest(Map map, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? new LinkedHashMap() : map);
    }

    public static void getDesign_id$annotations() {
    }

    public final Long getDesign_id() {
        // Returns null when null was stored. If the key is absent, this throws
        // NoSuchElementException.
        return (Long) MapsKt.getOrImplicitDefaultNullable(this.design_idMap, $$delegatedProperties[0].getName());
    }

    public final void setDesign_id(Long designId) {
        // The key is kept even when the value is null, and in that case it is sent as an empty
        // string; 300L is sent as "300".
        this.design_idMap.put($$delegatedProperties[0].getName(), designId);
    }

    public NetprintServiceRequest(Map<String, Object> map) {
        super(map);
        Intrinsics.checkNotNullParameter(map, "map");
        // Points at the parent's map, so the design_id entry is sent along with sid and deviceid.
        this.design_idMap = map;
    }

    public NetprintServiceRequest() {
        // Mask 1 starts the request from a new empty LinkedHashMap.
        this(null, 1, null);
    }
}
