/*
 * Request that adds two nullable String parameters, post_code1 and post_code2, to the inherited
 * sid and deviceid. Each is stored under its own property name in the one shared map: post_code1
 * comes from index 0 of the reference array and post_code2 from index 1. A call to toFieldMap
 * therefore sends both parts as separate fields.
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

public final class PostcodeRequest extends BasicPostRequest {

    static final KProperty[] $$delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(PostcodeRequest.class, "post_code1", "getPost_code1()Ljava/lang/String;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(PostcodeRequest.class, "post_code2", "getPost_code2()Ljava/lang/String;", 0))};
    private final Map<String, Object> post_code1Map;
    private final Map<String, Object> post_code2Map;

    public PostcodeRequest(Map map, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? new LinkedHashMap() : map);
    }

    public static void getPost_code1$annotations() {
    }

    public static void getPost_code2$annotations() {
    }

    public final String getPost_code1() {
        // Uses index 0. If post_code1 was never set, this throws NoSuchElementException.
        return (String) MapsKt.getOrImplicitDefaultNullable(this.post_code1Map, $$delegatedProperties[0].getName());
    }

    public final String getPost_code2() {
        // Uses index 1. The two parts are read independently of each other.
        return (String) MapsKt.getOrImplicitDefaultNullable(this.post_code2Map, $$delegatedProperties[1].getName());
    }

    public final void setPost_code1(String postCode1) {
        // Null is stored and later sent as an empty post_code1 field.
        this.post_code1Map.put($$delegatedProperties[0].getName(), postCode1);
    }

    public final void setPost_code2(String postCode2) {
        // Stored separately from post_code1, so setting one part never changes the other.
        this.post_code2Map.put($$delegatedProperties[1].getName(), postCode2);
    }

    public PostcodeRequest(Map<String, Object> map) {
        super(map);
        Intrinsics.checkNotNullParameter(map, "map");
        // Both fields point at the parent's map, so the two parts are sent alongside sid and
        // deviceid.
        this.post_code1Map = map;
        this.post_code2Map = map;
    }

    public PostcodeRequest() {
        // Mask 1 gives the request a new empty LinkedHashMap.
        this(null, 1, null);
    }
}
