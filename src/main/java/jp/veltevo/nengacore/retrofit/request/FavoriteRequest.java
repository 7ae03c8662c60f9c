package jp.veltevo.nengacore.retrofit.request;

import H2.C_2;

import S2.A_2;
import S2.g_2;
import S2.l_2;
import S2.o_2;

import Y2.i_2;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FavoriteRequest extends BasicPostRequest {

    /**
     * Index 0 is "mode" and 1 is "template_id", and the getters and setters rely on this order.
     */
    static final i_2[] $$delegatedProperties = {A_2.d(new o_2(FavoriteRequest.class, "mode", "getMode()Ljava/lang/Integer;", 0)), A_2.d(new o_2(FavoriteRequest.class, "template_id", "getTemplate_id()Ljava/lang/String;", 0))};
    private final Map<String, Object> modeMap;
    private final Map<String, Object> template_idMap;

    public FavoriteRequest(Map map, int i, g_2 g_2Var) {
        this((i & 1) != 0 ? new LinkedHashMap() : map);
    }

    public static void getTemplate_id$annotations() {
    }

    public final Integer getMode() {
        return (Integer) C_2.a(this.modeMap, $$delegatedProperties[0].getName());
    }

    public final String getTemplate_id() {
        return (String) C_2.a(this.template_idMap, $$delegatedProperties[1].getName());
    }

    public final void setMode(Integer num) {
        // A null mode is kept in the map and goes out as an empty field.
        this.modeMap.put($$delegatedProperties[0].getName(), num);
    }

    public final void setTemplate_id(String str) {
        // template_id is a String here, while PhraseListRequest stores the same key as a long.
        l_2.e(str, "<set-?>");
        this.template_idMap.put($$delegatedProperties[1].getName(), str);
    }

    public FavoriteRequest(Map<String, Object> map) {
        super(map);
        l_2.e(map, "map");
        this.modeMap = map;
        this.template_idMap = map;
    }

    public FavoriteRequest() {
        this(null, 1, null);
    }
}
