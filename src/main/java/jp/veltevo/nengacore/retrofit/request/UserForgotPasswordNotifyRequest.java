/*
 * Holds a single email entry in a string-keyed map that is also handed to BasicPostRequest;
 * setEmail puts it under the "email" key and getEmail reads it back.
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

public final class UserForgotPasswordNotifyRequest extends BasicPostRequest {
    static final KProperty1[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(UserForgotPasswordNotifyRequest.class, "email", "getEmail()Ljava/lang/String;", 0))};
    private final Map email$delegate;

    public UserForgotPasswordNotifyRequest() {
        // Mask 1 makes the bridge use a new empty LinkedHashMap in place of the null map.
        this(null, 1, null);
    }

    public final String getEmail() {
        // Calling this before setEmail on a fresh instance throws NoSuchElementException, because
        // the new map has no "email" key.
        return (String) MapsKt.getValue(this.email$delegate, $$delegatedProperties[0].getName());
    }

    public final void setEmail(String email) {
        this.email$delegate.put($$delegatedProperties[0].getName(), email);
    }

    // Default-argument bridge: bit 0 of the mask means "use a new empty map".
    public UserForgotPasswordNotifyRequest(Map map, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? new LinkedHashMap() : map);
    }

    public UserForgotPasswordNotifyRequest(Map<String, Object> map) {
        super(map);
        Intrinsics.checkParameterIsNotNull(map, "map");
        this.email$delegate = map;
    }
}
