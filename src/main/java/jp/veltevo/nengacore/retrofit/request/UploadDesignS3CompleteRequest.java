/*
 * Keeps design_id, original_design_id and overwrite as entries of one string-keyed map that is
 * also passed to BasicPostRequest. Setters put entries keyed by the property name and getters read
 * them back. design_id is read as a primitive long; the other two are nullable.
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

public final class UploadDesignS3CompleteRequest extends BasicPostRequest {
    static final KProperty1[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(UploadDesignS3CompleteRequest.class, "design_id", "getDesign_id()J", 0)), Reflection.property1(new PropertyReference1Impl(UploadDesignS3CompleteRequest.class, "original_design_id", "getOriginal_design_id()Ljava/lang/Long;", 0)), Reflection.property1(new PropertyReference1Impl(UploadDesignS3CompleteRequest.class, "overwrite", "getOverwrite()Ljava/lang/Integer;", 0))};
    private final Map design_id$delegate;
    private final Map original_design_id$delegate;
    private final Map overwrite$delegate;

    public UploadDesignS3CompleteRequest() {
        // Mask 1 makes the bridge create a new LinkedHashMap in place of the null map.
        this(null, 1, null);
    }

    public final long getDesign_id() {
        // Through Number, a stored Integer 12 reads as 12L; a null value fails on unboxing, and an
        // unset key throws NoSuchElementException.
        return ((Number) MapsKt.getValue(this.design_id$delegate, $$delegatedProperties[0].getName())).longValue();
    }

    public final void setDesign_id(long designId) {
        this.design_id$delegate.put($$delegatedProperties[0].getName(), Long.valueOf(designId));
    }

    public final Long getOriginal_design_id() {
        // Unlike design_id, this cast needs a Long or null, so a stored Integer throws
        // ClassCastException.
        return (Long) MapsKt.getValue(this.original_design_id$delegate, $$delegatedProperties[1].getName());
    }

    public final void setOriginal_design_id(Long originalDesignId) {
        // Null is stored as a present key, so the getter returns null rather than throwing.
        this.original_design_id$delegate.put($$delegatedProperties[1].getName(), originalDesignId);
    }

    public final Integer getOverwrite() {
        return (Integer) MapsKt.getValue(this.overwrite$delegate, $$delegatedProperties[2].getName());
    }

    public final void setOverwrite(Integer overwrite) {
        this.overwrite$delegate.put($$delegatedProperties[2].getName(), overwrite);
    }

    // Default-argument bridge: bit 0 of the mask means "use a new empty map".
    public UploadDesignS3CompleteRequest(Map map, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? new LinkedHashMap() : map);
    }

    public UploadDesignS3CompleteRequest(Map<String, Object> map) {
        super(map);
        // This check comes after super(map) because the super call must be first.
        Intrinsics.checkParameterIsNotNull(map, "map");
        this.design_id$delegate = map;
        this.original_design_id$delegate = map;
        this.overwrite$delegate = map;
    }
}
