package jp.veltevo.nengacore.retrofit.request;

import H2.C_2;

import S2.A_2;
import S2.g_2;
import S2.l_2;
import S2.o_2;

import Y2.i_2;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DeleteUserTemplateRequest extends BasicPostRequest {

    /**
     * One property, design_id, keyed by its name in the shared request map.
     */
    static final i_2[] $$delegatedProperties = {A_2.d(new o_2(DeleteUserTemplateRequest.class, "design_id", "getDesign_id()Ljava/lang/Long;", 0))};
    private final Map<String, Object> design_idMap;

    public DeleteUserTemplateRequest(Map map, int i, g_2 g_2Var) {
        this((i & 1) != 0 ? new LinkedHashMap() : map);
    }

    /**
     * Cast straight to Long, so an Integer put in through the map constructor fails here.
     */
    public final Long getDesign_id() {
        return (Long) C_2.a(this.design_idMap, $$delegatedProperties[0].getName());
    }

    /**
     * Null is accepted and stored, and toFieldMap then sends design_id as an empty field.
     */
    public final void setDesign_id(Long l) {
        this.design_idMap.put($$delegatedProperties[0].getName(), l);
    }

    public DeleteUserTemplateRequest(Map<String, Object> map) {
        super(map);
        l_2.e(map, "map");
        this.design_idMap = map;
    }

    public DeleteUserTemplateRequest() {
        this(null, 1, null);
    }
}
