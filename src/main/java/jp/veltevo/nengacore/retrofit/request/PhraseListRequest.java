/*
 * Request that adds one template_id, stored as a Long under "template_id" in the shared map next
 * to the inherited sid and deviceid. It offers two setters that write the same key.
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

public final class PhraseListRequest extends BasicPostRequest {

    static final KProperty[] $$delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(PhraseListRequest.class, "template_id", "getTemplate_id()J", 0))};
    private final Map<String, Object> template_idMap;

    public PhraseListRequest(Map map, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? new LinkedHashMap() : map);
    }

    public static void getTemplate_id$annotations() {
    }

    public final long getTemplate_id() {
        // Unboxed through Number, so any numeric value stored under the key reads back. An unset
        // key throws NoSuchElementException.
        return ((Number) MapsKt.getOrImplicitDefaultNullable(this.template_idMap, $$delegatedProperties[0].getName())).longValue();
    }

    public final void setTemplateId(long templateId) {
        // Delegates to setTemplate_id, so both setters write the same "template_id" entry and the
        // later call wins.
        setTemplate_id(templateId);
    }

    public final void setTemplate_id(long templateId) {
        // Boxed as a Long; for example, 12 is sent as the field "12".
        this.template_idMap.put($$delegatedProperties[0].getName(), Long.valueOf(templateId));
    }

    public PhraseListRequest(Map<String, Object> map) {
        super(map);
        Intrinsics.checkNotNullParameter(map, "map");
        // Shares the parent's map, so this entry is sent together with sid and deviceid.
        this.template_idMap = map;
    }

    public PhraseListRequest() {
        this(null, 1, null);
    }
}
