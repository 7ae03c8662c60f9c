/*
 * Keeps a shipping form's fields (two name parts, a two-part postal code, a prefecture id, three
 * address lines, a phone number, a company name and a department) as entries of one string-keyed
 * map that is also given to BasicPostRequest. Every delegate field holds that same map, so each
 * setter puts an entry keyed by its property name and the matching getter reads that entry back.
 * The no-argument constructor starts from an empty LinkedHashMap, and the map constructor wraps
 * entries that already exist.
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

public final class UpdateUserShippingRequest extends BasicPostRequest {
    /**
     * Indexes 0 to 10 give the keys last_name, first_name, post_code1, post_code2,
     * address_pref_id, address1, address2, address3, telno, company_name and company_department.
     * The accessors pick their keys only by these positions.
     */
    static final KProperty1[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(UpdateUserShippingRequest.class, "last_name", "getLast_name()Ljava/lang/String;", 0)), Reflection.property1(new PropertyReference1Impl(UpdateUserShippingRequest.class, "first_name", "getFirst_name()Ljava/lang/String;", 0)), Reflection.property1(new PropertyReference1Impl(UpdateUserShippingRequest.class, "post_code1", "getPost_code1()Ljava/lang/String;", 0)), Reflection.property1(new PropertyReference1Impl(UpdateUserShippingRequest.class, "post_code2", "getPost_code2()Ljava/lang/String;", 0)), Reflection.property1(new PropertyReference1Impl(UpdateUserShippingRequest.class, "address_pref_id", "getAddress_pref_id()Ljava/lang/Integer;", 0)), Reflection.property1(new PropertyReference1Impl(UpdateUserShippingRequest.class, "address1", "getAddress1()Ljava/lang/String;", 0)), Reflection.property1(new PropertyReference1Impl(UpdateUserShippingRequest.class, "address2", "getAddress2()Ljava/lang/String;", 0)), Reflection.property1(new PropertyReference1Impl(UpdateUserShippingRequest.class, "address3", "getAddress3()Ljava/lang/String;", 0)), Reflection.property1(new PropertyReference1Impl(UpdateUserShippingRequest.class, "telno", "getTelno()Ljava/lang/String;", 0)), Reflection.property1(new PropertyReference1Impl(UpdateUserShippingRequest.class, "company_name", "getCompany_name()Ljava/lang/String;", 0)), Reflection.property1(new PropertyReference1Impl(UpdateUserShippingRequest.class, "company_department", "getCompany_department()Ljava/lang/String;", 0))};
    /**
     * The constructor assigns the same map to all eleven fields, so there is one shared store and
     * no per-field value.
     */
    private final Map address1$delegate;
    private final Map address2$delegate;
    private final Map address3$delegate;
    private final Map address_pref_id$delegate;
    private final Map company_department$delegate;
    private final Map company_name$delegate;
    private final Map first_name$delegate;
    private final Map last_name$delegate;
    private final Map post_code1$delegate;
    private final Map post_code2$delegate;
    private final Map telno$delegate;

    /**
     * Kotlin's synthetic holder for annotations on address1; this method and the similar empty
     * ones after it have no body and no effect.
     */
    public static void getAddress1$annotations() {
    }

    public static void getAddress2$annotations() {
    }

    public static void getAddress3$annotations() {
    }

    public static void getAddress_pref_id$annotations() {
    }

    public static void getCompany_department$annotations() {
    }

    public static void getCompany_name$annotations() {
    }

    public static void getFirst_name$annotations() {
    }

    public static void getLast_name$annotations() {
    }

    public static void getPost_code1$annotations() {
    }

    public static void getPost_code2$annotations() {
    }

    public static void getTelno$annotations() {
    }

    public UpdateUserShippingRequest() {
        // Bit 0 of the mask is set, so the bridge swaps the null for a new LinkedHashMap whose
        // keys keep the order in which they were first set.
        this(null, 1, null);
    }

    public final String getLast_name() {
        // A fresh instance has no "last_name" key, so reading it before setLast_name throws
        // NoSuchElementException; a key stored as null reads back as null.
        return (String) MapsKt.getValue(this.last_name$delegate, $$delegatedProperties[0].getName());
    }

    public final void setLast_name(String lastName) {
        // Writing the same key twice keeps only the last value, because put replaces it.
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
        // The cast needs an Integer or null; a value of another type placed in a wrapped map
        // throws ClassCastException here.
        return (Integer) MapsKt.getValue(this.address_pref_id$delegate, $$delegatedProperties[4].getName());
    }

    public final void setAddress_pref_id(Integer addressPrefId) {
        // A null argument is stored as a present key, so the getter then returns null rather than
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

    public final String getCompany_name() {
        // Reads the entry at index 9 of $$delegatedProperties, the "company_name" key.
        return (String) MapsKt.getValue(this.company_name$delegate, $$delegatedProperties[9].getName());
    }

    public final void setCompany_name(String companyName) {
        this.company_name$delegate.put($$delegatedProperties[9].getName(), companyName);
    }

    public final String getCompany_department() {
        return (String) MapsKt.getValue(this.company_department$delegate, $$delegatedProperties[10].getName());
    }

    public final void setCompany_department(String companyDepartment) {
        // Index 10 is the last entry, so a new property needs both a new array element and
        // accessors that use its new index.
        this.company_department$delegate.put($$delegatedProperties[10].getName(), companyDepartment);
    }

    // Default-argument bridge: bit 0 of the mask means "use a new empty map".
    public UpdateUserShippingRequest(Map map, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // With bit 0 clear, the given map is used directly, so entries already in it serve as the
        // initial field values.
        this((i & 1) != 0 ? new LinkedHashMap() : map);
    }

    public UpdateUserShippingRequest(Map<String, Object> map) {
        super(map);
        // This must follow super(map), which Java requires to come first, so a null map is only
        // rejected after it has been passed to the superclass.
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
        this.company_name$delegate = map;
        this.company_department$delegate = map;
    }
}
