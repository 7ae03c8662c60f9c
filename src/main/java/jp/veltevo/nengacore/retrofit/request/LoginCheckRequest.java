/*
 * Request that adds email, password and an Integer sid_refresh_flg to the inherited sid and
 * deviceid. All five values live in the one map passed to BaseRequest, keyed by property name, and
 * toFieldMap sends every key that has been set. The property-reference array supplies the keys:
 * email at index 0, password at 1 and sid_refresh_flg at 2.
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

public final class LoginCheckRequest extends BasicPostRequest {

    static final KProperty[] $$delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(LoginCheckRequest.class, "email", "getEmail()Ljava/lang/String;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(LoginCheckRequest.class, "password", "getPassword()Ljava/lang/String;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(LoginCheckRequest.class, "sid_refresh_flg", "getSid_refresh_flg()Ljava/lang/Integer;", 0))};
    private final Map emailMap;
    private final Map passwordMap;
    private final Map sid_refresh_flgMap;

    public LoginCheckRequest(Map map, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? new LinkedHashMap() : map);
    }

    public static void getSid_refresh_flg$annotations() {
    }

    public final String getEmail() {
        // If email was never set, the helper throws NoSuchElementException. An explicitly stored
        // null is returned as null.
        return (String) MapsKt.getOrImplicitDefaultNullable(this.emailMap, $$delegatedProperties[0].getName());
    }

    public final String getPassword() {
        return (String) MapsKt.getOrImplicitDefaultNullable(this.passwordMap, $$delegatedProperties[1].getName());
    }

    public final Integer getSid_refresh_flg() {
        // Cast to Integer, so a Long placed under this key through getMap would fail the cast.
        return (Integer) MapsKt.getOrImplicitDefaultNullable(this.sid_refresh_flgMap, $$delegatedProperties[2].getName());
    }

    public final void setEmail(String email) {
        // Null is stored as-is and later sent as an empty string.
        this.emailMap.put($$delegatedProperties[0].getName(), email);
    }

    public final void setPassword(String password) {
        this.passwordMap.put($$delegatedProperties[1].getName(), password);
    }

    public final void setSid_refresh_flg(Integer sidRefreshFlg) {
        // A value of 1 is sent as "1", and null is sent as an empty field.
        this.sid_refresh_flgMap.put($$delegatedProperties[2].getName(), sidRefreshFlg);
    }

    public LoginCheckRequest(Map<String, Object> map) {
        super(map);
        Intrinsics.checkNotNullParameter(map, "map");
        // The three fields point at the parent's map, so login values are sent together with sid
        // and deviceid in one field map.
        this.emailMap = map;
        this.passwordMap = map;
        this.sid_refresh_flgMap = map;
    }

    public LoginCheckRequest() {
        // Mask 1 swaps the null for a new empty LinkedHashMap.
        this(null, 1, null);
    }
}
