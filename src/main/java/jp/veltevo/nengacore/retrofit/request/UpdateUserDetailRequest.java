/*
 * Keeps a user's detail fields (two name parts, a two-part postal code, a prefecture id, three
 * address lines, a phone number, sex and birthday) as entries of one string-keyed map that is also
 * passed to BasicPostRequest. All eleven delegate fields point at that same map, so a setter
 * writes an entry named after its property and the matching getter reads that entry back. The
 * map's contents are the whole state of the request. The no-argument constructor starts from a
 * fresh LinkedHashMap, while the map constructor wraps entries that already exist.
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

public final class UpdateUserDetailRequest extends BasicPostRequest {
    /**
     * Eleven entries, indexed 0 to 10 in accessor order: last_name, first_name, post_code1,
     * post_code2, address_pref_id, address1, address2, address3, telno, sex, birthday. Each
     * accessor hardcodes its index, so inserting or reordering an entry shifts every key after it.
     */
    static final KProperty1[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(UpdateUserDetailRequest.class, "last_name", "getLast_name()Ljava/lang/String;", 0)), Reflection.property1(new PropertyReference1Impl(UpdateUserDetailRequest.class, "first_name", "getFirst_name()Ljava/lang/String;", 0)), Reflection.property1(new PropertyReference1Impl(UpdateUserDetailRequest.class, "post_code1", "getPost_code1()Ljava/lang/String;", 0)), Reflection.property1(new PropertyReference1Impl(UpdateUserDetailRequest.class, "post_code2", "getPost_code2()Ljava/lang/String;", 0)), Reflection.property1(new PropertyReference1Impl(UpdateUserDetailRequest.class, "address_pref_id", "getAddress_pref_id()Ljava/lang/Integer;", 0)), Reflection.property1(new PropertyReference1Impl(UpdateUserDetailRequest.class, "address1", "getAddress1()Ljava/lang/String;", 0)), Reflection.property1(new PropertyReference1Impl(UpdateUserDetailRequest.class, "address2", "getAddress2()Ljava/lang/String;", 0)), Reflection.property1(new PropertyReference1Impl(UpdateUserDetailRequest.class, "address3", "getAddress3()Ljava/lang/String;", 0)), Reflection.property1(new PropertyReference1Impl(UpdateUserDetailRequest.class, "telno", "getTelno()Ljava/lang/String;", 0)), Reflection.property1(new PropertyReference1Impl(UpdateUserDetailRequest.class, "sex", "getSex()Ljava/lang/Integer;", 0)), Reflection.property1(new PropertyReference1Impl(UpdateUserDetailRequest.class, "birthday", "getBirthday()Ljava/lang/String;", 0))};
    /**
     * All eleven fields declared here receive the same map in the constructor, so a value set
     * through one is visible through all of them and through the superclass.
     */
    private final Map address1$delegate;
    private final Map address2$delegate;
    private final Map address3$delegate;
    private final Map address_pref_id$delegate;
    private final Map birthday$delegate;
    private final Map first_name$delegate;
    private final Map last_name$delegate;
    private final Map post_code1$delegate;
    private final Map post_code2$delegate;
    private final Map sex$delegate;
    private final Map telno$delegate;

    /**
     * Kotlin's synthetic holder for annotations on address1; it and the similar empty static
     * methods that follow do nothing when called.
     */
    public static void getAddress1$annotations() {
    }

    public static void getAddress2$annotations() {
    }

    public static void getAddress3$annotations() {
    }

    public static void getAddress_pref_id$annotations() {
    }

    public static void getBirthday$annotations() {
    }

    public static void getFirst_name$annotations() {
    }

    public static void getLast_name$annotations() {
    }

    public static void getPost_code1$annotations() {
    }

    public static void getPost_code2$annotations() {
    }

    public static void getSex$annotations() {
    }

    public static void getTelno$annotations() {
    }

    public UpdateUserDetailRequest() {
        // Mask bit 0 is set, so the bridge ignores the null and creates a new LinkedHashMap. Keys
        // then appear in the order their setters were first called; for example, calling setTelno
        // and then setSex puts telno before sex.
        this(null, 1, null);
    }

    public final String getLast_name() {
        // A key that was never set throws NoSuchElementException, while a key present with a null
        // value returns null.
        return (String) MapsKt.getValue(this.last_name$delegate, $$delegatedProperties[0].getName());
    }

    public final void setLast_name(String lastName) {
        // put replaces the value of an existing key, so calling this again overwrites the earlier
        // last_name.
        this.last_name$delegate.put($$delegatedProperties[0].getName(), lastName);
    }

    public final String getFirst_name() {
        return (String) MapsKt.getValue(this.first_name$delegate, $$delegatedProperties[1].getName());
    }

    public final void setFirst_name(String firstName) {
        this.first_name$delegate.put($$delegatedProperties[1].getName(), firstName);
    }

    public final String getPost_code1() {
        return (String) MapsKt.getValue(this.post_code1$delegate, $$delegatedProperties[2].getName());
    }

    public final void setPost_code1(String postCode1) {
        this.post_code1$delegate.put($$delegatedProperties[2].getName(), postCode1);
    }

    public final String getPost_code2() {
        return (String) MapsKt.getValue(this.post_code2$delegate, $$delegatedProperties[3].getName());
    }

    public final void setPost_code2(String postCode2) {
        this.post_code2$delegate.put($$delegatedProperties[3].getName(), postCode2);
    }

    public final Integer getAddress_pref_id() {
        // The stored value must be an Integer or null; anything else makes this cast throw
        // ClassCastException.
        return (Integer) MapsKt.getValue(this.address_pref_id$delegate, $$delegatedProperties[4].getName());
    }

    public final void setAddress_pref_id(Integer addressPrefId) {
        // Passing null still stores the key, so a later getAddress_pref_id returns null instead of
        // throwing.
        this.address_pref_id$delegate.put($$delegatedProperties[4].getName(), addressPrefId);
    }

    public final String getAddress1() {
        return (String) MapsKt.getValue(this.address1$delegate, $$delegatedProperties[5].getName());
    }

    public final void setAddress1(String address1) {
        this.address1$delegate.put($$delegatedProperties[5].getName(), address1);
    }

    public final String getAddress2() {
        return (String) MapsKt.getValue(this.address2$delegate, $$delegatedProperties[6].getName());
    }

    public final void setAddress2(String address2) {
        this.address2$delegate.put($$delegatedProperties[6].getName(), address2);
    }

    public final String getAddress3() {
        return (String) MapsKt.getValue(this.address3$delegate, $$delegatedProperties[7].getName());
    }

    public final void setAddress3(String address3) {
        this.address3$delegate.put($$delegatedProperties[7].getName(), address3);
    }

    public final String getTelno() {
        return (String) MapsKt.getValue(this.telno$delegate, $$delegatedProperties[8].getName());
    }

    public final void setTelno(String telno) {
        this.telno$delegate.put($$delegatedProperties[8].getName(), telno);
    }

    public final Integer getSex() {
        // Follows the same nullable rule as address_pref_id: setSex(null) keeps the "sex" key with
        // a null value.
        return (Integer) MapsKt.getValue(this.sex$delegate, $$delegatedProperties[9].getName());
    }

    public final void setSex(Integer sex) {
        this.sex$delegate.put($$delegatedProperties[9].getName(), sex);
    }

    public final String getBirthday() {
        return (String) MapsKt.getValue(this.birthday$delegate, $$delegatedProperties[10].getName());
    }

    public final void setBirthday(String birthday) {
        this.birthday$delegate.put($$delegatedProperties[10].getName(), birthday);
    }

    // Default-argument bridge: bit 0 of the mask means "use a new empty map".
    public UpdateUserDetailRequest(Map map, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // When bit 0 is clear, the caller's map is used as it is, and its existing entries become
        // the starting field values.
        this((i & 1) != 0 ? new LinkedHashMap() : map);
    }

    public UpdateUserDetailRequest(Map<String, Object> map) {
        super(map);
        // This runs after super(map) because the super call must come first; a null map is
        // rejected here with an exception.
        Intrinsics.checkParameterIsNotNull(map, "map");
        this.last_name$delegate = map;
        this.first_name$delegate = map;
        this.post_code1$delegate = map;
        this.post_code2$delegate = map;
        this.address_pref_id$delegate = map;
        this.address1$delegate = map;
        this.address2$delegate = map;
        this.address3$delegate = map;
        this.telno$delegate = map;
        this.sex$delegate = map;
        this.birthday$delegate = map;
    }
}
