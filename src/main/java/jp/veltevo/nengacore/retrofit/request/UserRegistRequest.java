/*
 * Holds the fields of a user registration POST body in one string-keyed map, and that same map is
 * passed to BasicPostRequest. Each setter puts its value into the map under the property name
 * taken from $$delegatedProperties, such as "email" or "birthday_year". Each getter reads that key
 * back and casts it. Every delegate field points at the one map, so the map's entries are the
 * request's whole state. With the no-arg constructor the map is a LinkedHashMap, so its key order
 * follows the order in which keys are first set.
 */
package jp.veltevo.nengacore.retrofit.request;

import kotlin.collections.MapsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import kotlin.reflect.KProperty;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UserRegistRequest extends BasicPostRequest {
    /**
     * Property references whose getName() gives the map keys. Getters and setters index this array
     * by position, from entry 0 "email" to entry 7 "sid_refresh_flg", so reordering it would store
     * values under the wrong keys.
     */
    static final KProperty[] $$delegatedProperties = {
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(UserRegistRequest.class, "email",
                    "getEmail()Ljava/lang/String;", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(UserRegistRequest.class, "password",
                    "getPassword()Ljava/lang/String;", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(UserRegistRequest.class, "birthday_year",
                    "getBirthday_year()Ljava/lang/Integer;", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(UserRegistRequest.class, "birthday_month",
                    "getBirthday_month()Ljava/lang/Integer;", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(UserRegistRequest.class, "birthday_day",
                    "getBirthday_day()Ljava/lang/Integer;", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(UserRegistRequest.class, "pref",
                    "getPref()Ljava/lang/Integer;", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(UserRegistRequest.class, "sex",
                    "getSex()Ljava/lang/Integer;", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(UserRegistRequest.class, "sid_refresh_flg",
                    "getSid_refresh_flg()Ljava/lang/Integer;", 0))};

    public UserRegistRequest() {
        // Passes mask 1 so that the three-argument constructor ignores the null map and creates an
        // empty LinkedHashMap.
        this(null, 1, null);
    }

    // bit 0 of mask set: start from a fresh map instead of the given one
    public UserRegistRequest(Map<String, Object> map, int mask, DefaultConstructorMarker marker) {
        // When bit 0 is clear (mask 0 or 2, for example) the map argument is used as given; the
        // marker argument is never read.
        this((mask & 1) != 0 ? new LinkedHashMap<String, Object>() : map);
    }

    public UserRegistRequest(Map<String, Object> map) {
        // The same map instance, not a copy, goes to the superclass and to every delegate below,
        // so puts made through the setters also change the caller's map.
        super(map);
        emailDelegate = map;
        passwordDelegate = map;
        birthday_yearDelegate = map;
        birthday_monthDelegate = map;
        birthday_dayDelegate = map;
        prefDelegate = map;
        sexDelegate = map;
        sid_refresh_flgDelegate = map;
    }

    /**
     * All eight delegate fields hold the one map reference set in the constructor, so a value
     * written through one setter lands in the same map every getter reads.
     */
    private final Map<String, Object> emailDelegate;

    private final Map<String, Object> passwordDelegate;

    private final Map<String, Object> birthday_yearDelegate;

    private final Map<String, Object> birthday_monthDelegate;

    private final Map<String, Object> birthday_dayDelegate;

    private final Map<String, Object> prefDelegate;

    private final Map<String, Object> sexDelegate;

    private final Map<String, Object> sid_refresh_flgDelegate;

    public final String getEmail() {
        // getOrImplicitDefaultNullable returns the stored value whenever the key is present, even
        // a null value. If "email" was never put, it throws NoSuchElementException, unless the map
        // is a Kotlin map with a default. A stored value of another type makes the cast throw
        // ClassCastException.
        return (String) MapsKt.getOrImplicitDefaultNullable(this.emailDelegate, $$delegatedProperties[0].getName());
    }

    public final void setEmail(String email) {
        // put replaces any earlier value. Passing null stores the key with a null value, and after
        // that the getter returns null instead of throwing.
        this.emailDelegate.put($$delegatedProperties[0].getName(), email);
    }

    public final String getPassword() {
        return (String) MapsKt.getOrImplicitDefaultNullable(this.passwordDelegate, $$delegatedProperties[1].getName());
    }

    public final void setPassword(String password) {
        this.passwordDelegate.put($$delegatedProperties[1].getName(), password);
    }

    public final Integer getBirthday_year() {
        // Same lookup as getEmail, under key "birthday_year". The value must be an Integer, so a
        // Long or Double stored under this key fails the cast.
        return (Integer) MapsKt.getOrImplicitDefaultNullable(this.birthday_yearDelegate, $$delegatedProperties[2].getName());
    }

    public final void setBirthday_year(Integer birthdayYear) {
        // Stores under "birthday_year" with the underscore, the name from the reference table, not
        // the camel-case parameter name.
        this.birthday_yearDelegate.put($$delegatedProperties[2].getName(), birthdayYear);
    }

    public final Integer getBirthday_month() {
        return (Integer) MapsKt.getOrImplicitDefaultNullable(this.birthday_monthDelegate, $$delegatedProperties[3].getName());
    }

    public final void setBirthday_month(Integer birthdayMonth) {
        this.birthday_monthDelegate.put($$delegatedProperties[3].getName(), birthdayMonth);
    }

    public final Integer getBirthday_day() {
        return (Integer) MapsKt.getOrImplicitDefaultNullable(this.birthday_dayDelegate, $$delegatedProperties[4].getName());
    }

    public final void setBirthday_day(Integer birthdayDay) {
        this.birthday_dayDelegate.put($$delegatedProperties[4].getName(), birthdayDay);
    }

    public final Integer getPref() {
        return (Integer) MapsKt.getOrImplicitDefaultNullable(this.prefDelegate, $$delegatedProperties[5].getName());
    }

    public final void setPref(Integer pref) {
        this.prefDelegate.put($$delegatedProperties[5].getName(), pref);
    }

    public final Integer getSex() {
        return (Integer) MapsKt.getOrImplicitDefaultNullable(this.sexDelegate, $$delegatedProperties[6].getName());
    }

    public final void setSex(Integer sex) {
        this.sexDelegate.put($$delegatedProperties[6].getName(), sex);
    }

    public final Integer getSid_refresh_flg() {
        // Key "sid_refresh_flg" is index 7, the last entry of the table.
        return (Integer) MapsKt.getOrImplicitDefaultNullable(this.sid_refresh_flgDelegate, $$delegatedProperties[7].getName());
    }

    public final void setSid_refresh_flg(Integer sidRefreshFlg) {
        this.sid_refresh_flgDelegate.put($$delegatedProperties[7].getName(), sidRefreshFlg);
    }
}
