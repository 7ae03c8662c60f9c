/*
 * Builds the parameter map for a front-side preview POST request. Each scalar property reads and
 * writes one entry of a single map, keyed by the name of its entry in properties, and that same
 * map is handed to the BasicPostRequest constructor. The address and sender details are held as
 * AddressData and SenderData objects outside the map. prepare() runs the base preparation and then
 * turns each non-null object into a JSON string stored under address_data or sender_data. Those
 * objects must therefore be filled in before prepare() is called, or their values never reach the
 * map.
 */
package jp.veltevo.nengacore.retrofit.request;

import kotlin.collections.MapsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import kotlin.reflect.KProperty;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every scalar getter goes through Kotlin's getOrImplicitDefaultNullable. Reading a key that was
 * never written throws NoSuchElementException unless the supplied map carries a Kotlin implicit
 * default. A key written with null reads back as null. The index used with properties in each
 * accessor fixes the key, so reordering that array changes which entry each accessor touches.
 */
public final class PreviewFrontDirectRequest extends BasicPostRequest {
    // Property names double as the keys in the request map
    static final KProperty[] properties = {
            Reflection.property1(new PropertyReference1Impl(PreviewFrontDirectRequest.class, "address_data", "getAddress_data()Ljava/lang/String;", 0)),
            Reflection.property1(new PropertyReference1Impl(PreviewFrontDirectRequest.class, "sender_data", "getSender_data()Ljava/lang/String;", 0)),
            Reflection.property1(new PropertyReference1Impl(PreviewFrontDirectRequest.class, "response_type", "getResponse_type()Ljava/lang/String;", 0)),
            Reflection.property1(new PropertyReference1Impl(PreviewFrontDirectRequest.class, "postcard_id", "getPostcard_id()Ljava/lang/String;", 0)),
            Reflection.property1(new PropertyReference1Impl(PreviewFrontDirectRequest.class, "font_id", "getFont_id()Ljava/lang/Integer;", 0)),
    };

    /**
     * All five map fields point at the same map that was passed to super, so a write through any
     * one of them is visible through the others and through that map.
     */
    private final Map addressDataMap;

    private final Map senderDataMap;

    private final Map responseTypeMap;

    private final Map postcardIdMap;

    private final Map fontIdMap;

    /**
     * Not stored in the map. It reaches the request only as JSON, copied in by prepare().
     */
    @Nullable
    private PreviewFrontDirectRequest.AddressData addressData;

    /**
     * Serialized into the sender_data entry by prepare(). While this is null, prepare() writes
     * nothing for it.
     */
    @Nullable
    private PreviewFrontDirectRequest.SenderData senderData;

    /**
     * Reads back the JSON string stored by prepare() or setAddress_data. Throws
     * NoSuchElementException if neither has run on this map.
     */
    private String getAddress_data() {
        return (String) MapsKt.getOrImplicitDefaultNullable(this.addressDataMap, properties[0].getName());
    }

    /**
     * properties[0] is "address_data". Putting a value replaces any earlier string under that key.
     */
    private void setAddress_data(String value) {
        this.addressDataMap.put(properties[0].getName(), value);
    }

    /**
     * properties[1] is "sender_data". Throws NoSuchElementException until a value has been stored
     * under that key.
     */
    private String getSender_data() {
        return (String) MapsKt.getOrImplicitDefaultNullable(this.senderDataMap, properties[1].getName());
    }

    /**
     * Replaces any earlier sender_data string. It is called only from prepare() in this class.
     */
    private void setSender_data(String value) {
        this.senderDataMap.put(properties[1].getName(), value);
    }

    /**
     * Starts from an empty LinkedHashMap, so entries stay in the order their keys were first put.
     */
    public PreviewFrontDirectRequest() {
        this((Map) (new LinkedHashMap()));
    }

    // Default-argument constructor: bit 0 of mask means "use a new map"
    public PreviewFrontDirectRequest(Map map, int mask, DefaultConstructorMarker marker) {
        // With mask 1, 1 & 1 = 1, so the map argument is ignored (it may be null) and a fresh
        // LinkedHashMap is used. With mask 0 or 2, the result is 0 and map is passed through as
        // given.
        this((mask & 1) != 0 ? new LinkedHashMap() : map);
    }

    public PreviewFrontDirectRequest(@NotNull Map<String, Object> map) {
        super(map);
        // Keeps the caller's map itself, not a copy, so every setter below writes straight into
        // the map the caller passed in.
        this.addressDataMap = map;
        this.senderDataMap = map;
        this.responseTypeMap = map;
        this.postcardIdMap = map;
        this.fontIdMap = map;
    }

    @Nullable
    public final Integer getFont_id() {
        // properties[4] is "font_id". The stored value is cast to Integer, so another numeric type
        // put under that key by other code throws ClassCastException here.
        return (Integer) MapsKt.getOrImplicitDefaultNullable(this.fontIdMap, properties[4].getName());
    }

    public final void setFont_id(@Nullable Integer value) {
        // Storing null still creates the entry, so afterwards the getter returns null instead of
        // throwing.
        this.fontIdMap.put(properties[4].getName(), value);
    }

    @Nullable
    public final String getPostcard_id() {
        // properties[3] is "postcard_id". Throws NoSuchElementException until a value, even null,
        // has been stored.
        return (String) MapsKt.getOrImplicitDefaultNullable(this.postcardIdMap, properties[3].getName());
    }

    public final void setPostcard_id(@Nullable String value) {
        this.postcardIdMap.put(properties[3].getName(), value);
    }

    @Nullable
    public final String getResponse_type() {
        // properties[2] is "response_type". Read the same way as the other keys, with the result
        // cast to String.
        return (String) MapsKt.getOrImplicitDefaultNullable(this.responseTypeMap, properties[2].getName());
    }

    public final void setResponse_type(@Nullable String value) {
        this.responseTypeMap.put(properties[2].getName(), value);
    }

    @Nullable
    public final PreviewFrontDirectRequest.AddressData getAddressData() {
        return this.addressData;
    }

    /**
     * Only the reference is kept. Changes to this object, or a replacement object, reach the map
     * at the next prepare().
     */
    public final void setAddressData(@Nullable PreviewFrontDirectRequest.AddressData value) {
        this.addressData = value;
    }

    @Nullable
    public final PreviewFrontDirectRequest.SenderData getSenderData() {
        return this.senderData;
    }

    /**
     * As with setAddressData, the new value affects the map only when prepare() runs again.
     */
    public final void setSenderData(@Nullable PreviewFrontDirectRequest.SenderData value) {
        this.senderData = value;
    }

    /**
     * Calling this again re-serializes both objects and overwrites the earlier JSON strings, so it
     * must run after the last change to addressData or senderData.
     */
    @Override
    public void prepare() {
        super.prepare();
        // The naming policy maps camel-case fields to lower case with underscores: postCode1
        // becomes post_code1 and addressPrefId becomes address_pref_id. A new Gson is built on
        // every call.
        Gson gson = (new GsonBuilder()).setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        // Read into a local, checked and then serialized. Gson leaves out null fields by default,
        // so an AddressData with only lastName set to "X" yields {"last_name":"X"}.
        PreviewFrontDirectRequest.AddressData addressData = this.addressData;
        // When addressData is null, the address_data entry is left as it is. A string from an
        // earlier prepare() or setAddress_data therefore stays in the map.
        if (addressData != null) {
            this.setAddress_data(gson.toJson(addressData));
        }
        PreviewFrontDirectRequest.SenderData senderData = this.senderData;
        // Same handling as for addressData: a null senderData leaves any existing sender_data
        // entry untouched.
        if (senderData != null) {
            this.setSender_data(gson.toJson(senderData));
        }
    }

    /**
     * Plain holder of sender fields, turned into JSON only by prepare(). It has the same fields as
     * AddressData apart from the five honorific ones.
     */
    public static final class SenderData {

        @Nullable
        private String lastName;

        @Nullable
        private String firstName;

        /**
         * Under the underscore policy this serializes as post_code1. Digits get no separator, so
         * postCode2 becomes post_code2.
         */
        @Nullable
        private String postCode1;

        @Nullable
        private String postCode2;

        @Nullable
        private String addressPref;

        /**
         * The only Integer field here, so it serializes as a JSON number under address_pref_id,
         * while every other field is a JSON string.
         */
        @Nullable
        private Integer addressPrefId;

        @Nullable
        private String address1;

        @Nullable
        private String address2;

        @Nullable
        private String address3;

        @Nullable
        private String companyDepartment;

        @Nullable
        private String companyPost;

        @Nullable
        private String companyName;

        /**
         * The join fields come in numbered groups 1 to 4, each with a last name, first name and
         * company post. They serialize as join_last_name1 through join_company_post4.
         */
        @Nullable
        private String joinLastName1;

        @Nullable
        private String joinFirstName1;

        @Nullable
        private String joinCompanyPost1;

        @Nullable
        private String joinLastName2;

        @Nullable
        private String joinFirstName2;

        @Nullable
        private String joinCompanyPost2;

        @Nullable
        private String joinLastName3;

        @Nullable
        private String joinFirstName3;

        @Nullable
        private String joinCompanyPost3;

        @Nullable
        private String joinLastName4;

        @Nullable
        private String joinFirstName4;

        @Nullable
        private String joinCompanyPost4;

        @Nullable
        public final String getLastName() {
            return this.lastName;
        }

        public final void setLastName(@Nullable String value) {
            this.lastName = value;
        }

        @Nullable
        public final String getFirstName() {
            return this.firstName;
        }

        public final void setFirstName(@Nullable String value) {
            this.firstName = value;
        }

        @Nullable
        public final String getPostCode1() {
            return this.postCode1;
        }

        public final void setPostCode1(@Nullable String value) {
            this.postCode1 = value;
        }

        @Nullable
        public final String getPostCode2() {
            return this.postCode2;
        }

        public final void setPostCode2(@Nullable String value) {
            this.postCode2 = value;
        }

        @Nullable
        public final String getAddressPref() {
            return this.addressPref;
        }

        public final void setAddressPref(@Nullable String value) {
            this.addressPref = value;
        }

        @Nullable
        public final Integer getAddressPrefId() {
            return this.addressPrefId;
        }

        public final void setAddressPrefId(@Nullable Integer value) {
            this.addressPrefId = value;
        }

        @Nullable
        public final String getAddress1() {
            return this.address1;
        }

        public final void setAddress1(@Nullable String value) {
            this.address1 = value;
        }

        @Nullable
        public final String getAddress2() {
            return this.address2;
        }

        public final void setAddress2(@Nullable String value) {
            this.address2 = value;
        }

        @Nullable
        public final String getAddress3() {
            return this.address3;
        }

        public final void setAddress3(@Nullable String value) {
            this.address3 = value;
        }

        @Nullable
        public final String getCompanyDepartment() {
            return this.companyDepartment;
        }

        public final void setCompanyDepartment(@Nullable String value) {
            this.companyDepartment = value;
        }

        @Nullable
        public final String getCompanyPost() {
            return this.companyPost;
        }

        public final void setCompanyPost(@Nullable String value) {
            this.companyPost = value;
        }

        @Nullable
        public final String getCompanyName() {
            return this.companyName;
        }

        public final void setCompanyName(@Nullable String value) {
            this.companyName = value;
        }

        @Nullable
        public final String getJoinLastName1() {
            return this.joinLastName1;
        }

        public final void setJoinLastName1(@Nullable String value) {
            this.joinLastName1 = value;
        }

        @Nullable
        public final String getJoinFirstName1() {
            return this.joinFirstName1;
        }

        public final void setJoinFirstName1(@Nullable String value) {
            this.joinFirstName1 = value;
        }

        @Nullable
        public final String getJoinCompanyPost1() {
            return this.joinCompanyPost1;
        }

        public final void setJoinCompanyPost1(@Nullable String value) {
            this.joinCompanyPost1 = value;
        }

        @Nullable
        public final String getJoinLastName2() {
            return this.joinLastName2;
        }

        public final void setJoinLastName2(@Nullable String value) {
            this.joinLastName2 = value;
        }

        @Nullable
        public final String getJoinFirstName2() {
            return this.joinFirstName2;
        }

        public final void setJoinFirstName2(@Nullable String value) {
            this.joinFirstName2 = value;
        }

        @Nullable
        public final String getJoinCompanyPost2() {
            return this.joinCompanyPost2;
        }

        public final void setJoinCompanyPost2(@Nullable String value) {
            this.joinCompanyPost2 = value;
        }

        @Nullable
        public final String getJoinLastName3() {
            return this.joinLastName3;
        }

        public final void setJoinLastName3(@Nullable String value) {
            this.joinLastName3 = value;
        }

        @Nullable
        public final String getJoinFirstName3() {
            return this.joinFirstName3;
        }

        public final void setJoinFirstName3(@Nullable String value) {
            this.joinFirstName3 = value;
        }

        @Nullable
        public final String getJoinCompanyPost3() {
            return this.joinCompanyPost3;
        }

        public final void setJoinCompanyPost3(@Nullable String value) {
            this.joinCompanyPost3 = value;
        }

        @Nullable
        public final String getJoinLastName4() {
            return this.joinLastName4;
        }

        public final void setJoinLastName4(@Nullable String value) {
            this.joinLastName4 = value;
        }

        @Nullable
        public final String getJoinFirstName4() {
            return this.joinFirstName4;
        }

        public final void setJoinFirstName4(@Nullable String value) {
            this.joinFirstName4 = value;
        }

        @Nullable
        public final String getJoinCompanyPost4() {
            return this.joinCompanyPost4;
        }

        public final void setJoinCompanyPost4(@Nullable String value) {
            this.joinCompanyPost4 = value;
        }
    }

    /**
     * Serialized by prepare() into address_data. It has the same fields and JSON keys as
     * SenderData, plus honorific and joinHonorific1 to joinHonorific4.
     */
    public static final class AddressData {

        @Nullable
        private String lastName;

        @Nullable
        private String firstName;

        @Nullable
        private String postCode1;

        @Nullable
        private String postCode2;

        @Nullable
        private String addressPref;

        /**
         * Integer, so it serializes as a JSON number under address_pref_id.
         */
        @Nullable
        private Integer addressPrefId;

        @Nullable
        private String address1;

        @Nullable
        private String address2;

        @Nullable
        private String address3;

        @Nullable
        private String companyDepartment;

        @Nullable
        private String companyPost;

        @Nullable
        private String companyName;

        /**
         * Numbered groups 1 to 4 of last name, first name and company post, with JSON keys such as
         * join_first_name2.
         */
        @Nullable
        private String joinLastName1;

        @Nullable
        private String joinFirstName1;

        @Nullable
        private String joinCompanyPost1;

        @Nullable
        private String joinLastName2;

        @Nullable
        private String joinFirstName2;

        @Nullable
        private String joinCompanyPost2;

        @Nullable
        private String joinLastName3;

        @Nullable
        private String joinFirstName3;

        @Nullable
        private String joinCompanyPost3;

        @Nullable
        private String joinLastName4;

        @Nullable
        private String joinFirstName4;

        @Nullable
        private String joinCompanyPost4;

        /**
         * Serializes as honorific. The numbered honorific fields below become join_honorific1 to
         * join_honorific4, and like every field here they are left out of the JSON while null.
         */
        @Nullable
        private String honorific;

        @Nullable
        private String joinHonorific1;

        @Nullable
        private String joinHonorific2;

        @Nullable
        private String joinHonorific3;

        @Nullable
        private String joinHonorific4;

        @Nullable
        public final String getLastName() {
            return this.lastName;
        }

        public final void setLastName(@Nullable String value) {
            this.lastName = value;
        }

        @Nullable
        public final String getFirstName() {
            return this.firstName;
        }

        public final void setFirstName(@Nullable String value) {
            this.firstName = value;
        }

        @Nullable
        public final String getPostCode1() {
            return this.postCode1;
        }

        public final void setPostCode1(@Nullable String value) {
            this.postCode1 = value;
        }

        @Nullable
        public final String getPostCode2() {
            return this.postCode2;
        }

        public final void setPostCode2(@Nullable String value) {
            this.postCode2 = value;
        }

        @Nullable
        public final String getAddressPref() {
            return this.addressPref;
        }

        public final void setAddressPref(@Nullable String value) {
            this.addressPref = value;
        }

        @Nullable
        public final Integer getAddressPrefId() {
            return this.addressPrefId;
        }

        public final void setAddressPrefId(@Nullable Integer value) {
            this.addressPrefId = value;
        }

        @Nullable
        public final String getAddress1() {
            return this.address1;
        }

        public final void setAddress1(@Nullable String value) {
            this.address1 = value;
        }

        @Nullable
        public final String getAddress2() {
            return this.address2;
        }

        public final void setAddress2(@Nullable String value) {
            this.address2 = value;
        }

        @Nullable
        public final String getAddress3() {
            return this.address3;
        }

        public final void setAddress3(@Nullable String value) {
            this.address3 = value;
        }

        @Nullable
        public final String getCompanyDepartment() {
            return this.companyDepartment;
        }

        public final void setCompanyDepartment(@Nullable String value) {
            this.companyDepartment = value;
        }

        @Nullable
        public final String getCompanyPost() {
            return this.companyPost;
        }

        public final void setCompanyPost(@Nullable String value) {
            this.companyPost = value;
        }

        @Nullable
        public final String getCompanyName() {
            return this.companyName;
        }

        public final void setCompanyName(@Nullable String value) {
            this.companyName = value;
        }

        @Nullable
        public final String getJoinLastName1() {
            return this.joinLastName1;
        }

        public final void setJoinLastName1(@Nullable String value) {
            this.joinLastName1 = value;
        }

        @Nullable
        public final String getJoinFirstName1() {
            return this.joinFirstName1;
        }

        public final void setJoinFirstName1(@Nullable String value) {
            this.joinFirstName1 = value;
        }

        @Nullable
        public final String getJoinCompanyPost1() {
            return this.joinCompanyPost1;
        }

        public final void setJoinCompanyPost1(@Nullable String value) {
            this.joinCompanyPost1 = value;
        }

        @Nullable
        public final String getJoinLastName2() {
            return this.joinLastName2;
        }

        public final void setJoinLastName2(@Nullable String value) {
            this.joinLastName2 = value;
        }

        @Nullable
        public final String getJoinFirstName2() {
            return this.joinFirstName2;
        }

        public final void setJoinFirstName2(@Nullable String value) {
            this.joinFirstName2 = value;
        }

        @Nullable
        public final String getJoinCompanyPost2() {
            return this.joinCompanyPost2;
        }

        public final void setJoinCompanyPost2(@Nullable String value) {
            this.joinCompanyPost2 = value;
        }

        @Nullable
        public final String getJoinLastName3() {
            return this.joinLastName3;
        }

        public final void setJoinLastName3(@Nullable String value) {
            this.joinLastName3 = value;
        }

        @Nullable
        public final String getJoinFirstName3() {
            return this.joinFirstName3;
        }

        public final void setJoinFirstName3(@Nullable String value) {
            this.joinFirstName3 = value;
        }

        @Nullable
        public final String getJoinCompanyPost3() {
            return this.joinCompanyPost3;
        }

        public final void setJoinCompanyPost3(@Nullable String value) {
            this.joinCompanyPost3 = value;
        }

        @Nullable
        public final String getJoinLastName4() {
            return this.joinLastName4;
        }

        public final void setJoinLastName4(@Nullable String value) {
            this.joinLastName4 = value;
        }

        @Nullable
        public final String getJoinFirstName4() {
            return this.joinFirstName4;
        }

        public final void setJoinFirstName4(@Nullable String value) {
            this.joinFirstName4 = value;
        }

        @Nullable
        public final String getJoinCompanyPost4() {
            return this.joinCompanyPost4;
        }

        public final void setJoinCompanyPost4(@Nullable String value) {
            this.joinCompanyPost4 = value;
        }

        @Nullable
        public final String getHonorific() {
            return this.honorific;
        }

        public final void setHonorific(@Nullable String value) {
            this.honorific = value;
        }

        @Nullable
        public final String getJoinHonorific1() {
            return this.joinHonorific1;
        }

        public final void setJoinHonorific1(@Nullable String value) {
            this.joinHonorific1 = value;
        }

        @Nullable
        public final String getJoinHonorific2() {
            return this.joinHonorific2;
        }

        public final void setJoinHonorific2(@Nullable String value) {
            this.joinHonorific2 = value;
        }

        @Nullable
        public final String getJoinHonorific3() {
            return this.joinHonorific3;
        }

        public final void setJoinHonorific3(@Nullable String value) {
            this.joinHonorific3 = value;
        }

        @Nullable
        public final String getJoinHonorific4() {
            return this.joinHonorific4;
        }

        public final void setJoinHonorific4(@Nullable String value) {
            this.joinHonorific4 = value;
        }

    }
}
