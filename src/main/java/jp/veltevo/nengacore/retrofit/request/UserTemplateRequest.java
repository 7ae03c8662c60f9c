/*
 * Builds a POST body with one Long property, design_id, kept in a string-keyed map that is also
 * given to BasicPostRequest. The setter puts the value under the key "design_id" and the getter
 * reads that key back.
 */
package jp.veltevo.nengacore.retrofit.request;

import kotlin.collections.MapsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import kotlin.reflect.KProperty;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UserTemplateRequest extends BasicPostRequest {
    static final KProperty[] $$delegatedProperties = {
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(UserTemplateRequest.class, "design_id",
                    "getDesign_id()Ljava/lang/Long;", 0))};

    public UserTemplateRequest() {
        this(null, 1, null);
    }

    // bit 0 of mask set: start from a fresh map instead of the given one
    public UserTemplateRequest(Map<String, Object> map, int mask, DefaultConstructorMarker marker) {
        // With bit 0 clear the given map is used as is; the marker is not read.
        this((mask & 1) != 0 ? new LinkedHashMap<String, Object>() : map);
    }

    public UserTemplateRequest(Map<String, Object> map) {
        super(map);
        design_idDelegate = map;
    }

    public final Long getDesign_id() {
        // Throws NoSuchElementException if the key was never put. An Integer stored under
        // "design_id" fails the cast to Long.
        return (Long) MapsKt.getOrImplicitDefaultNullable(this.design_idDelegate, $$delegatedProperties[0].getName());
    }

    public final void setDesign_id(Long designId) {
        this.design_idDelegate.put($$delegatedProperties[0].getName(), designId);
    }

    private final Map<String, Object> design_idDelegate;
}
