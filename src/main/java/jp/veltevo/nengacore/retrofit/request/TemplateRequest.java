/*
 * Keeps template_id and paper_type as entries of one string-keyed map, the same map handed to
 * BasicPostRequest, so setters write into it and getters read from it. The keys are the property
 * names held in $$delegatedProperties.
 */
package jp.veltevo.nengacore.retrofit.request;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty1;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TemplateRequest extends BasicPostRequest {
    /**
     * Getters and setters choose their key by index: 0 gives "template_id" and 1 gives
     * "paper_type", so reordering this array would swap the keys.
     */
    static final KProperty1[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(TemplateRequest.class, "template_id", "getTemplate_id()J", 0)), Reflection.property1(new PropertyReference1Impl(TemplateRequest.class, "paper_type", "getPaper_type()I", 0))};
    private final Map paper_type$delegate;
    private final Map template_id$delegate;

    public static void getPaper_type$annotations() {
    }

    public static void getTemplate_id$annotations() {
    }

    public TemplateRequest() {
        // Mask 1 makes the bridge replace the null with a new LinkedHashMap, which keeps keys in
        // the order they were first set.
        this(null, 1, null);
    }

    public final long getTemplate_id() {
        // Casting to Number lets a stored Integer 7 still come back as 7L; a key that was never
        // set throws NoSuchElementException.
        return ((Number) MapsKt.getValue(this.template_id$delegate, $$delegatedProperties[0].getName())).longValue();
    }

    public final void setTemplate_id(long templateId) {
        this.template_id$delegate.put($$delegatedProperties[0].getName(), Long.valueOf(templateId));
    }

    public final int getPaper_type() {
        // A stored Long narrows through intValue, so 5L reads back as 5.
        return ((Number) MapsKt.getValue(this.paper_type$delegate, $$delegatedProperties[1].getName())).intValue();
    }

    public final void setPaper_type(int paperType) {
        this.paper_type$delegate.put($$delegatedProperties[1].getName(), Integer.valueOf(paperType));
    }

    // Default-argument bridge: bit 0 of the mask means "use a new empty map".
    public TemplateRequest(Map map, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? new LinkedHashMap() : map);
    }

    public TemplateRequest(Map<String, Object> map) {
        super(map);
        Intrinsics.checkParameterIsNotNull(map, "map");
        this.template_id$delegate = map;
        this.paper_type$delegate = map;
    }
}
