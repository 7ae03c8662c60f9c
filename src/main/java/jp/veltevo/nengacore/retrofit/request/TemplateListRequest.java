/*
 * Holds the mode, limit and offset of a POST request as boxed Integer entries of one map shared
 * with BasicPostRequest, keyed "mode", "limit" and "offset". Setters box the int before putting
 * it, and getters convert the stored Number back to int. Each key must therefore be set, here or
 * in a supplied map, before it is read.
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

public final class TemplateListRequest extends BasicPostRequest {
    // Property names double as the keys in the request map
    static final KProperty[] properties = {
            Reflection.property1(new PropertyReference1Impl(TemplateListRequest.class, "mode", "getMode()I", 0)),
            Reflection.property1(new PropertyReference1Impl(TemplateListRequest.class, "limit", "getLimit()I", 0)),
            Reflection.property1(new PropertyReference1Impl(TemplateListRequest.class, "offset", "getOffset()I", 0)),

    };

    /**
     * The three map fields all reference the one map passed to super.
     */
    private final Map modeMap;

    private final Map limitMap;

    private final Map offsetMap;

    public final int getMode() {
        Object value = MapsKt.getOrImplicitDefaultNullable(this.modeMap, properties[0].getName());
        // Unboxing through Number accepts any numeric type stored under the key. Reading before
        // setMode throws NoSuchElementException, and a null stored by other code makes intValue()
        // throw NullPointerException.
        return ((Number) value).intValue();
    }

    public final void setMode(int value) {
        Map map = this.modeMap;
        KProperty property = properties[0];
        // Autoboxing turns the int into an Integer, so setMode(2) stores Integer 2 under "mode".
        Integer boxed = value;
        map.put(property.getName(), boxed);
    }

    public final int getLimit() {
        Object value = MapsKt.getOrImplicitDefaultNullable(this.limitMap, properties[1].getName());
        // Same conversion as getMode, for the "limit" key.
        return ((Number) value).intValue();
    }

    public final void setLimit(int value) {
        Map map = this.limitMap;
        KProperty property = properties[1];
        Integer boxed = value;
        map.put(property.getName(), boxed);
    }

    public final int getOffset() {
        Object value = MapsKt.getOrImplicitDefaultNullable(this.offsetMap, properties[2].getName());
        // Same conversion, for the "offset" key.
        return ((Number) value).intValue();
    }

    public final void setOffset(int value) {
        Map map = this.offsetMap;
        KProperty property = properties[2];
        Integer boxed = value;
        map.put(property.getName(), boxed);
    }

    public TemplateListRequest() {
        // Mask 1 selects a fresh LinkedHashMap, so the null map argument is never used.
        this(null, 1, null);
    }

    public TemplateListRequest(@NotNull Map<String, Object> map) {
        super(map);
        // Keeps the caller's map itself, so setters write into it directly.
        this.modeMap = map;
        this.limitMap = map;
        this.offsetMap = map;
    }

    // Default-argument constructor: bit 0 of mask means "use a new map"
    public TemplateListRequest(Map map, int mask, DefaultConstructorMarker marker) {
        // 1 & 1 = 1 selects a new map. A mask of 0 or 2 gives 0 and passes map through.
        this((mask & 1) != 0 ? new LinkedHashMap() : map);
    }

}
