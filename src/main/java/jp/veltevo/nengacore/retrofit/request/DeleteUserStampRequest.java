/*
 * Request that adds one user_stamp_id parameter to the inherited sid and deviceid in the shared
 * map. The id is stored as a Long under the key "user_stamp_id".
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

public final class DeleteUserStampRequest extends BasicPostRequest {

    static final KProperty[] $$delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(DeleteUserStampRequest.class, "user_stamp_id", "getUser_stamp_id()J", 0))};
    private final Map<String, Object> user_stamp_idMap;

    public DeleteUserStampRequest(Map map, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? new LinkedHashMap() : map);
    }

    public static void getUser_stamp_id$annotations() {
    }

    public final long getUser_stamp_id() {
        // Unboxed through Number, so any numeric value stored under the key reads back as a long.
        // An absent key throws NoSuchElementException from the helper.
        return ((Number) MapsKt.getOrImplicitDefaultNullable(this.user_stamp_idMap, $$delegatedProperties[0].getName())).longValue();
    }

    public final void setUser_stamp_id(long userStampId) {
        // Boxed as a Long; for example, 7 is sent as the field "7".
        this.user_stamp_idMap.put($$delegatedProperties[0].getName(), Long.valueOf(userStampId));
    }

    public DeleteUserStampRequest(Map<String, Object> map) {
        super(map);
        Intrinsics.checkNotNullParameter(map, "map");
        // Shares the map with the parent, so this entry is sent together with sid and deviceid.
        this.user_stamp_idMap = map;
    }

    public DeleteUserStampRequest() {
        this(null, 1, null);
    }
}
