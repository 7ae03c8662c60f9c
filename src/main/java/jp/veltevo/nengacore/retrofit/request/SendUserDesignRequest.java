/*
 * Holds the parameters of a POST request that names a design and a template. design_id and
 * template_id are kept as boxed Long entries of one map, which is also passed to the
 * BasicPostRequest constructor. The nullable Long setters and the primitive long setters write the
 * same two keys. Reading a key that was never written throws NoSuchElementException.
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

public final class SendUserDesignRequest extends BasicPostRequest {
    // Property names double as the keys in the request map
    static final KProperty[] properties = {
            Reflection.property1(new PropertyReference1Impl(SendUserDesignRequest.class, "design_id", "getDesign_id()Ljava/lang/Long;", 0)),
            Reflection.property1(new PropertyReference1Impl(SendUserDesignRequest.class, "template_id", "getTemplate_id()Ljava/lang/Long;", 0)),
    };

    private final Map designIdMap;

    private final Map templateIdMap;

    @Nullable
    public final Long getDesign_id() {
        // properties[0] is "design_id". The stored value is cast to Long, so an Integer put under
        // that key elsewhere throws ClassCastException.
        return (Long) MapsKt.getOrImplicitDefaultNullable(this.designIdMap, properties[0].getName());
    }

    public final void setDesign_id(@Nullable Long value) {
        // Storing null keeps the key present, so the getter then returns null instead of throwing.
        this.designIdMap.put(properties[0].getName(), value);
    }

    @Nullable
    public final Long getTemplate_id() {
        return (Long) MapsKt.getOrImplicitDefaultNullable(this.templateIdMap, properties[1].getName());
    }

    public final void setTemplate_id(@Nullable Long value) {
        this.templateIdMap.put(properties[1].getName(), value);
    }

    public SendUserDesignRequest() {
        this((Map) (new LinkedHashMap()));
    }

    // Default-argument constructor: bit 0 of mask means "use a new map"
    public SendUserDesignRequest(Map map, int mask, DefaultConstructorMarker marker) {
        // Mask 1 selects a fresh LinkedHashMap and ignores map. Mask 0 uses map as given.
        this((mask & 1) != 0 ? new LinkedHashMap() : map);
    }

    public SendUserDesignRequest(@NotNull Map<String, Object> map) {
        super(map);
        // Both fields hold the caller's map itself, so every setter writes into it.
        this.designIdMap = map;
        this.templateIdMap = map;
    }

    // Holder for the property's annotations
    public static void getDesign_id$annotations() {
    }

    // Holder for the property's annotations
    public static void getTemplate_id$annotations() {
    }

    public final void setDesignId(long value) {
        // The cast boxes the long, so setDesignId(5) stores Long 5 under design_id, the same entry
        // that setDesign_id writes.
        this.setDesign_id((Long) value);
    }

    public final void setTemplateId(long value) {
        // Boxes the long and stores it under template_id, properties[1].
        this.setTemplate_id((Long) value);
    }
}
