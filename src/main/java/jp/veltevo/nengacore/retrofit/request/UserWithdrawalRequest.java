/*
 * Holds a withdrawal POST body whose only property, password, is stored under the key "password"
 * in a string-keyed map; the same map instance is given to BasicPostRequest.
 */
package jp.veltevo.nengacore.retrofit.request;

import kotlin.collections.MapsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import kotlin.reflect.KProperty;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UserWithdrawalRequest extends BasicPostRequest {
    static final KProperty[] $$delegatedProperties = {
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(UserWithdrawalRequest.class, "password",
                    "getPassword()Ljava/lang/String;", 0))};

    public UserWithdrawalRequest() {
        this(null, 1, null);
    }

    // bit 0 of mask set: start from a fresh map instead of the given one
    public UserWithdrawalRequest(Map<String, Object> map, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? new LinkedHashMap<String, Object>() : map);
    }

    public UserWithdrawalRequest(Map<String, Object> map) {
        super(map);
        // The map is not copied, so setPassword writes straight into the caller's map.
        passwordDelegate = map;
    }

    public final String getPassword() {
        // On a fresh map this throws NoSuchElementException until setPassword is called; after
        // setPassword(null) it returns null.
        return (String) MapsKt.getOrImplicitDefaultNullable(this.passwordDelegate, $$delegatedProperties[0].getName());
    }

    public final void setPassword(String password) {
        this.passwordDelegate.put($$delegatedProperties[0].getName(), password);
    }

    private final Map<String, Object> passwordDelegate;
}
