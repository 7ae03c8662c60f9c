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
 * Adds user_stamp_id to the shared map alongside the inherited sid and deviceid keys.
 */
public final class DeleteUserStampRequest extends BasicPostRequest {

    static final i_2[] $$delegatedProperties = {A_2.d(new o_2(DeleteUserStampRequest.class, "user_stamp_id", "getUser_stamp_id()J", 0))};
    private final Map<String, Object> user_stamp_idMap;

    public DeleteUserStampRequest(Map map, int i, g_2 g_2Var) {
        this((i & 1) != 0 ? new LinkedHashMap() : map);
    }

    public static void getUser_stamp_id$annotations() {
    }

    public final long getUser_stamp_id() {
        // Casting to Number rather than Long accepts any numeric value a caller put under this
        // key.
        return ((Number) C_2.a(this.user_stamp_idMap, $$delegatedProperties[0].getName())).longValue();
    }

    public final void setUser_stamp_id(long j) {
        // Boxed as a Long here and sent in text form, so 7 goes out as "7".
        this.user_stamp_idMap.put($$delegatedProperties[0].getName(), Long.valueOf(j));
    }

    public DeleteUserStampRequest(Map<String, Object> map) {
        super(map);
        l_2.e(map, "map");
        this.user_stamp_idMap = map;
    }

    public DeleteUserStampRequest() {
        this(null, 1, null);
    }
}
