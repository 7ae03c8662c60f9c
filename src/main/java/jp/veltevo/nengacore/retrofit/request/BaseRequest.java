/*
 * Holds a request's parameters in one mutable map that subclasses fill through typed setters, and
 * turns that map into string form fields. toFieldMap runs the prepare hook first and then copies
 * every entry.
 */
package jp.veltevo.nengacore.retrofit.request;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest implements Serializable {

    private Map<String, Object> map;

    public BaseRequest(Map<String, Object> map) {
        Intrinsics.checkNotNullParameter(map, "map");
        this.map = map;
    }

    public final Map<String, Object> getMap() {
        return this.map;
    }

    /**
     * Called at the start of every toFieldMap call, so an override can add or adjust map entries
     * before they are copied. It does nothing here.
     */
    public void prepare() {
    }

    public final void setMap(Map<String, Object> map) {
        Intrinsics.checkNotNullParameter(map, "<set-?>");
        this.map = map;
    }

    /**
     * Returns a new HashMap, so later edits to map do not change it, and the source map's
     * insertion order is not kept. For example, {id=42L, sid=null} becomes {id="42", sid=""}, and
     * an empty map gives an empty result.
     */
    public final Map<String, String> toFieldMap() {
        prepare();
        HashMap hashMap = new HashMap();
        for (String str : this.map.keySet()) {
            Object obj = this.map.get(str);
            String value;
            // Missing values are sent as empty fields
            if (obj == null || (value = obj.toString()) == null) {
                value = "";
            }
            hashMap.put(str, value);
        }
        return hashMap;
    }
}
