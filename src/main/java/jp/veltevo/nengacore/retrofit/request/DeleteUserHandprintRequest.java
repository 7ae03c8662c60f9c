/*
 * Request that adds one user_handprint_id parameter to the inherited sid and deviceid, all stored
 * in the same map. The id is kept as a Long and sent as its decimal text.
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

public final class DeleteUserHandprintRequest extends BasicPostRequest {

    /**
     * This array hides the one in BasicPostRequest. The inherited sid and deviceid accessors still
     * use the parent's array, so there is no clash over indexes.
     */
    static final KProperty[] $$delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(DeleteUserHandprintRequest.class, "user_handprint_id", "getUser_handprint_id()J", 0))};
    private final Map<String, Object> user_handprint_idMap;

    public DeleteUserHandprintRequest(Map map, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? new LinkedHashMap() : map);
    }

    public static void getUser_handprint_id$annotations() {
    }

    public final long getUser_handprint_id() {
        // The value is unboxed through Number, so an Integer placed directly through getMap also
        // reads back correctly. A key that was never set makes the helper throw
        // NoSuchElementException.
        return ((Number) MapsKt.getOrImplicitDefaultNullable(this.user_handprint_idMap, $$delegatedProperties[0].getName())).longValue();
    }

    public final void setUser_handprint_id(long userHandprintId) {
        // Boxed as a Long, so toFieldMap sends its decimal text; for example, 1234 becomes "1234".
        this.user_handprint_idMap.put($$delegatedProperties[0].getName(), Long.valueOf(userHandprintId));
    }

    public DeleteUserHandprintRequest(Map<String, Object> map) {
        super(map);
        Intrinsics.checkNotNullParameter(map, "map");
        this.user_handprint_idMap = map;
    }

    public DeleteUserHandprintRequest() {
        // Mask 1 starts the request with an empty LinkedHashMap.
        this(null, 1, null);
    }
}
