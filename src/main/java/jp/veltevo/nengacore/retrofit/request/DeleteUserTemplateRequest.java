/*
 * Request that adds a nullable design_id, stored as a Long under "design_id" in the shared
 * parameter map next to the inherited sid and deviceid.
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

public final class DeleteUserTemplateRequest extends BasicPostRequest {

    static final KProperty[] $$delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(DeleteUserTemplateRequest.class, "design_id", "getDesign_id()Ljava/lang/Long;", 0))};
    private final Map<String, Object> design_idMap;

    public DeleteUserTemplateRequest(Map map, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? new LinkedHashMap() : map);
    }

    public final Long getDesign_id() {
        // Returns null when null was stored, and throws NoSuchElementException when the key was
        // never set.
        return (Long) MapsKt.getOrImplicitDefaultNullable(this.design_idMap, $$delegatedProperties[0].getName());
    }

    public final void setDesign_id(Long designId) {
        // Storing null keeps the key, so toFieldMap still sends design_id, as an empty string; 55L
        // is sent as "55".
        this.design_idMap.put($$delegatedProperties[0].getName(), designId);
    }

    public DeleteUserTemplateRequest(Map<String, Object> map) {
        super(map);
        Intrinsics.checkNotNullParameter(map, "map");
        this.design_idMap = map;
    }

    public DeleteUserTemplateRequest() {
        this(null, 1, null);
    }
}
