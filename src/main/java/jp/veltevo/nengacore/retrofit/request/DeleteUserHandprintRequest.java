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
 * Sends user_handprint_id through the same map that holds the inherited sid and deviceid keys.
 */
public final class DeleteUserHandprintRequest extends BasicPostRequest {

    static final i_2[] $$delegatedProperties = {A_2.d(new o_2(DeleteUserHandprintRequest.class, "user_handprint_id", "getUser_handprint_id()J", 0))};
    private final Map<String, Object> user_handprint_idMap;

    public DeleteUserHandprintRequest(Map map, int i, g_2 g_2Var) {
        this((i & 1) != 0 ? new LinkedHashMap() : map);
    }

    public static void getUser_handprint_id$annotations() {
    }

    public final long getUser_handprint_id() {
        // Read through Number, so either an Integer or a Long in a map passed by the caller works.
        return ((Number) C_2.a(this.user_handprint_idMap, $$delegatedProperties[0].getName())).longValue();
    }

    public final void setUser_handprint_id(long j) {
        // Stored boxed as a Long, and toFieldMap sends its decimal text, so 42 becomes "42".
        this.user_handprint_idMap.put($$delegatedProperties[0].getName(), Long.valueOf(j));
    }

    public DeleteUserHandprintRequest(Map<String, Object> map) {
        super(map);
        l_2.e(map, "map");
        this.user_handprint_idMap = map;
    }

    public DeleteUserHandprintRequest() {
        this(null, 1, null);
    }
}
