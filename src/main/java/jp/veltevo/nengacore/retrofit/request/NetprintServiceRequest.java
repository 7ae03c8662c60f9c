package jp.veltevo.nengacore.retrofit.request;

import H2.C_2;

import S2.A_2;
import S2.g_2;
import S2.l_2;
import S2.o_2;

import Y2.i_2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends design_id, the same key DeleteUserTemplateRequest uses, through the shared map.
 */
public final class NetprintServiceRequest extends BasicPostRequest {

    static final i_2[] $$delegatedProperties = {A_2.d(new o_2(NetprintServiceRequest.class, "design_id", "getDesign_id()Ljava/lang/Long;", 0))};
    private final Map<String, Object> design_idMap;

    public NetprintServiceRequest(Map map, int i, g_2 g_2Var) {
        this((i & 1) != 0 ? new LinkedHashMap() : map);
    }

    public static void getDesign_id$annotations() {
    }

    public final Long getDesign_id() {
        // The cast is to Long, so an Integer placed in the map by a caller would fail here.
        return (Long) C_2.a(this.design_idMap, $$delegatedProperties[0].getName());
    }

    public final void setDesign_id(Long l) {
        // Null is stored as is and later sent as an empty field.
        this.design_idMap.put($$delegatedProperties[0].getName(), l);
    }

    public NetprintServiceRequest(Map<String, Object> map) {
        super(map);
        l_2.e(map, "map");
        this.design_idMap = map;
    }

    public NetprintServiceRequest() {
        this(null, 1, null);
    }
}
