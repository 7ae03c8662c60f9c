/*
 * Opens one shared SQLite database, "main.db", at schema version 10, and builds or migrates it by
 * running SQL scripts stored as raw resources. getInstance hands out a single helper built on the
 * application context. SQLiteOpenHelper calls onCreate for a new database and onUpgrade when the
 * stored version is lower. Both pass a resource id to executeResourceScript, which has
 * readStatements split the script into statements and runs them in order. Upgrades are cumulative:
 * every step whose threshold is at or above the old version runs, oldest first.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import jp.veltevo.nengacore.webapi.DesignDataLoader;
import jp.co.sellalix.sevennenga_app.R;


/**
 * データベースのinitおよびアップグレード処理
 *
 */
public class MainDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Application context from getInstance, used to open raw resources and to read the package
     * name during upgrades.
     */
    private Context context;
    /**
     * Volatile so a thread that takes the unlocked fast path in getInstance sees a fully
     * constructed helper.
     */
    private static volatile MainDatabaseHelper instance;
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, so a matching step
     * is needed; going to 11 would need a block for oldVersion <= 10.
     */
    private static final int DATABASE_VERSION = 10;

    private MainDatabaseHelper(Context context) {
        super(context, "main.db", null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * The first caller's context decides the helper; the context passed on later calls is ignored.
     * The lock is taken only while no instance exists yet.
     */
    public static MainDatabaseHelper getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (MainDatabaseHelper.class) {
            if (instance == null) {
                // Holding the application context instead of the caller's context keeps the
                // singleton from pinning an Activity for the life of the process.
                instance = new MainDatabaseHelper(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * Returns a raw List whose elements are Strings; executeResourceScript casts it accordingly.
     */
    private List readStatements(int resourceId) throws IOException {

        InputStream in = null;
        InputStreamReader inreader = null;
        BufferedReader reader = null;
        StringBuilder cmd = new StringBuilder();
        try {
            in = context.getResources().openRawResource(resourceId);
            inreader = new InputStreamReader(in, Charset.forName("UTF-8"));
            reader = new BufferedReader(inreader);
            String line;
            while ((line = reader.readLine()) != null) {
                // Only lines that begin with "--" in the first column are dropped; indented or
                // trailing comments stay in the text.
                if (line.startsWith("--")) {
                    continue;
                }
                cmd.append(line);
                // The newline is kept so that the last token of one line and the first token of
                // the next do not merge.
                cmd.append("\n");
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (inreader != null) {
                inreader.close();
            }
            if (in != null) {
                in.close();
            }
        }
        // Every ";" ends a statement. Example: "CREATE TABLE a(x);\nINSERT INTO a VALUES(1);\n"
        // splits into "CREATE TABLE a(x)", "\nINSERT INTO a VALUES(1)" and "\n".
        String[] stmts = cmd.toString().split(";");
        List result = new ArrayList();
        // Trims leading and trailing whitespace, so the trailing "\n" piece becomes empty and is
        // skipped at the check below.
        Pattern padpat = Pattern.compile("^\\s+|\\s+$");
        for (String stmt : stmts) {
            String r = padpat.matcher(stmt).replaceAll("");
            if (!"".equals(r)) {
                result.add(r);
            }
        }
        return result;

    }

    /**
     * Statements run one by one in file order, inside the transaction SQLiteOpenHelper opens
     * around onCreate and onUpgrade, so a failing statement aborts the whole create or upgrade.
     */
    private void executeResourceScript(SQLiteDatabase db,int resId) {
        try {
            for (String stmt : (List<String>) readStatements(resId)) {
                db.execSQL(stmt);
            }
        } catch (IOException e) {
            // Wrapped unchecked because onCreate and onUpgrade cannot declare IOException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only for a brand-new database, so this script alone must give the version-10
        // schema; no upgrade steps follow it.
        executeResourceScript(db, R.raw.create_schema);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        final String pkg = context.getPackageName();

        // Steps 1 to 3 apply only to the two package names listed; any other package matches no
        // case and goes straight to step 4.
        switch (pkg) {
            case "jp.jppost.designkit":
                // Example: upgrading from version 2 runs the step-2 and step-3 scripts here, then
                // steps 4 to 9 below.
                if (oldVersion <= 1) {
                    DesignDataLoader.clearTemplateUpdated(context);
                    executeResourceScript(db, R.raw.nenga_upgrade1);
                }

                if (oldVersion <= 2) {
                    DesignDataLoader.clearTemplateUpdated(context);
                    executeResourceScript(db, R.raw.nenga_upgrade2);
                }

                if (oldVersion <= 3) {
                    DesignDataLoader.clearTemplateUpdated(context);
                    executeResourceScript(db, R.raw.nenga_upgrade3);
                }
                break;
            case "jp.veltevo.spnenga":
                if (oldVersion <= 1) {
                    DesignDataLoader.clearTemplateUpdated(context);
                    executeResourceScript(db, R.raw.nenga_upgrade1);
                }

                if (oldVersion <= 2) {
                    DesignDataLoader.clearTemplateUpdated(context);
                    executeResourceScript(db, R.raw.nenga_upgrade2);
                }

                if (oldVersion <= 3) {
                    DesignDataLoader.clearTemplateUpdated(context);
                    executeResourceScript(db, R.raw.nenga_upgrade3);
                }
                break;
        }

        // Shared by every package. Example: oldVersion 7 runs upgrade7, upgrade8 and upgrade9;
        // oldVersion 9 runs only upgrade9.
        if (oldVersion <= 4) {
            executeResourceScript(db, R.raw.upgrade4);
        }

        if (oldVersion <= 5) {
            executeResourceScript(db, R.raw.upgrade5);
        }

        if (oldVersion <= 6) {
            executeResourceScript(db, R.raw.upgrade6);
        }

        if (oldVersion <= 7) {
            executeResourceScript(db, R.raw.upgrade7);
        }

        if (oldVersion <= 8) {
            executeResourceScript(db, R.raw.upgrade8);
        }

        if (oldVersion <= 9) {
            executeResourceScript(db, R.raw.upgrade9);
        }
    }

}
