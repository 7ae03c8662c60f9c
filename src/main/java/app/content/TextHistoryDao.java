/*
 * Reads text_history rows and records used messages, trimming the table back to its 24 newest rows
 * each time one is recorded.
 */
package app.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import app.storage.EntityRepository;
import app.storage.QueryBuilder;

/**
 * メッセージ履歴のDAOクラス
 */
public class TextHistoryDao extends EntityRepository {

    @Override
    public String[] getColumns() {
        return TextHistory.columns;
    }

    @Override
    public String[] getPrimaryKeys() {
        return TextHistory.idColumns;
    }

    @Override
    public String getTableName() {
        return "text_history";
    }

    @Override
    protected TextHistory readEntity(Cursor cur) {
        TextHistory data = new TextHistory();
        data.assignId(cur.getLong(0));
        data.setMessage(cur.getString(1));
        data.setLastUsed(cur.getLong(2));
        return data;
    }

    public TextHistory recordMessage(SQLiteDatabase db, String message) {
        QueryBuilder builder = new QueryBuilder();
        builder.andWhere("message=?");
        builder.addArg(message);
        // A row with the same message is reused, so a repeated message only refreshes last_used
        // instead of adding a second row.
        TextHistory history = (TextHistory) findOne(db, builder.getWhere(), builder.getArgs());
        if (history == null) {
            history = new TextHistory();
            history.setMessage(message);
        }
        history.setLastUsed(System.currentTimeMillis());
        history.save(db);

        // 古いメッセージを削除する
        List all = query(db, null, null, null, null, "last_used desc", null);
        // Rows are sorted newest first. The sort happens after the save above, so the recorded
        // message is counted and carries the newest timestamp, and indexes 24 and up are deleted.
        // With 30 rows, items 24 through 29, six in all, are removed.
        if (all.size() > 24) {
            for (int i = 24; i < all.size(); i++) {
                TextHistory item = (TextHistory) all.get(i);
                item.delete(db);
            }
        }
        return history;
    }

}
