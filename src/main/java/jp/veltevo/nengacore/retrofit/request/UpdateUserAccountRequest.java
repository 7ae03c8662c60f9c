/*
 * Keeps email, password and password_confirm as entries of one string-keyed map, the same map
 * passed to BasicPostRequest, so every setter writes into it and every getter reads back from it.
 * Each delegate field refers to that one map rather than holding its own copy of a value.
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

public final class UpdateUserAccountRequest extends BasicPostRequest {
    /**
     * Index 0 maps to the "email" key, 1 to "password" and 2 to "password_confirm"; the accessors
     * pick their keys by these indexes.
     */
    static final KProperty1[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(UpdateUserAccountRequest.class, "email", "getEmail()Ljava/lang/String;", 0)), Reflection.property1(new PropertyReference1Impl(UpdateUserAccountRequest.class, "password", "getPassword()Ljava/lang/String;", 0)), Reflection.property1(new PropertyReference1Impl(UpdateUserAccountRequest.class, "password_confirm", "getPassword_confirm()Ljava/lang/String;", 0))};
    private final Map email$delegate;
    private final Map password$delegate;
    private final Map password_confirm$delegate;

    /**
     * Kotlin's synthetic holder for annotations on password_confirm; its body is empty, so calling
     * it does nothing.
     */
    public static void getPassword_confirm$annotations() {
    }

    public UpdateUserAccountRequest() {
        this(null, 1, null);
    }

    public final String getEmail() {
        // Reading a key that was never set throws NoSuchElementException, a key set to null
        // returns null, and a non-String value fails the cast.
        return (String) MapsKt.getValue(this.email$delegate, $$delegatedProperties[0].getName());
    }

    public final void setEmail(String email) {
        this.email$delegate.put($$delegatedProperties[0].getName(), email);
    }

    public final String getPassword() {
        return (String) MapsKt.getValue(this.password$delegate, $$delegatedProperties[1].getName());
    }

    public final void setPassword(String password) {
        this.password$delegate.put($$delegatedProperties[1].getName(), password);
    }

    public final String getPassword_confirm() {
        return (String) MapsKt.getValue(this.password_confirm$delegate, $$delegatedProperties[2].getName());
    }

    public final void setPassword_confirm(String passwordConfirm) {
        this.password_confirm$delegate.put($$delegatedProperties[2].getName(), passwordConfirm);
    }

    // Default-argument bridge: bit 0 of the mask means "use a new empty map".
    public UpdateUserAccountRequest(Map map, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? new LinkedHashMap() : map);
    }

    public UpdateUserAccountRequest(Map<String, Object> map) {
        super(map);
        // This check comes after super(map) because the super call must come first, so a null map
        // is passed to BasicPostRequest before this line rejects it.
        Intrinsics.checkParameterIsNotNull(map, "map");
        this.email$delegate = map;
        this.password$delegate = map;
        this.password_confirm$delegate = map;
    }
}
