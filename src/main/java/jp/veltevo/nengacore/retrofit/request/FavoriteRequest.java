/*
 * Request that adds a nullable Integer mode and a non-null String template_id to the shared
 * parameter map. Both values are stored under their property names, which come from the reference
 * array: mode at index 0 and template_id at index 1.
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

public final class FavoriteRequest extends BasicPostRequest {

    static final KProperty[] $$delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(FavoriteRequest.class, "mode", "getMode()Ljava/lang/Integer;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(FavoriteRequest.class, "template_id", "getTemplate_id()Ljava/lang/String;", 0))};
    private final Map<String, Object> modeMap;
    private final Map<String, Object> template_idMap;

    public FavoriteRequest(Map map, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? new LinkedHashMap() : map);
    }

    public static void getTemplate_id$annotations() {
    }

    public final Integer getMode() {
        // Cast to Integer, so a value of another numeric type placed through getMap would fail
        // here. An unset key throws NoSuchElementException.
        return (Integer) MapsKt.getOrImplicitDefaultNullable(this.modeMap, $$delegatedProperties[0].getName());
    }

    public final String getTemplate_id() {
        return (String) MapsKt.getOrImplicitDefaultNullable(this.template_idMap, $$delegatedProperties[1].getName());
    }

    public final void setMode(Integer mode) {
        // A null mode is still stored and is sent as an empty field; mode 1 is sent as "1".
        this.modeMap.put($$delegatedProperties[0].getName(), mode);
    }

    public final void setTemplate_id(String templateId) {
        // Unlike mode, template_id rejects null, so this key always holds a String once it has
        // been set through this method.
        Intrinsics.checkNotNullParameter(templateId, "<set-?>");
        this.template_idMap.put($$delegatedProperties[1].getName(), templateId);
    }

    public FavoriteRequest(Map<String, Object> map) {
        super(map);
        Intrinsics.checkNotNullParameter(map, "map");
        // Both fields point at the map given to BaseRequest, so these entries sit next to sid and
        // deviceid.
        this.modeMap = map;
        this.template_idMap = map;
    }

    public FavoriteRequest() {
        this(null, 1, null);
    }
}
