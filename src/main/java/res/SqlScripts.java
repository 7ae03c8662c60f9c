package res;

import jp.co.sellalix.sevennenga_app.R;

/**
 * The SQL scripts that build and upgrade main.db (res/raw).
 */
public final class SqlScripts {

    public static final int createSchema = R.raw.create_schema;

    // Both flavours take the same first three steps, so they share one set of scripts.
    public static final int designKitUpgrade1 = R.raw.nenga_upgrade1;

    public static final int designKitUpgrade2 = R.raw.nenga_upgrade2;

    public static final int designKitUpgrade3 = R.raw.nenga_upgrade3;

    public static final int nengaUpgrade1 = R.raw.nenga_upgrade1;

    public static final int nengaUpgrade2 = R.raw.nenga_upgrade2;

    public static final int nengaUpgrade3 = R.raw.nenga_upgrade3;

    public static final int upgrade4 = R.raw.upgrade4;

    public static final int upgrade5 = R.raw.upgrade5;

    public static final int upgrade6 = R.raw.upgrade6;

    public static final int upgrade7 = R.raw.upgrade7;

    public static final int upgrade8 = R.raw.upgrade8;

    public static final int upgrade9 = R.raw.upgrade9;

    private SqlScripts() {
    }
}
