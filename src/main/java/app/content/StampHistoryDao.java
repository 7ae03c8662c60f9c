/*
 * Reads stamp_history rows and maintains the history. recordUsage touches or creates the entry for
 * one stamp and saves it. It then walks every entry, newest first, dropping entries whose stamp no
 * longer exists and any beyond the 24 most recent.
 */
package app.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.storage.EntityRepository;
import app.storage.QueryBuilder;

import java.util.List;

public class StampHistoryDao extends EntityRepository {
    @Override
    public String getTableName() {
        return StampHistory.TABLE_NAME;
    }

    @Override
    public String[] getPrimaryKeys() {
        return StampHistory.idColumns;
    }

    @Override
    public String[] getColumns() {
        return StampHistory.columns;
    }

    @Override
    protected StampHistory readEntity(Cursor cursor) {
        int i = 0;
        StampHistory obj = new StampHistory();
        obj.assignId(cursor.getLong(i++));
        obj.setStampId(cursor.getLong(i++));
        obj.setLastUsed(cursor.getLong(i++));
        return obj;
    }

    /**
     * スタンプの使用履歴を登録する。
     * 履歴が24件を越えた場合は古いものから削除する
     */
    public StampHistory recordUsage(SQLiteDatabase db, StampRow stamp) {
        QueryBuilder q = new QueryBuilder();
        q.andWhere("stamp_id=?");
        q.addArg(stamp.getId());
        // Lookup is by stamp_id, so a stamp used again updates its existing entry rather than
        // adding another.
        StampHistory history = (StampHistory) findOne(db, q.getWhere(), q.getArgs());
        if (history == null) {
            history = new StampHistory();
            history.setStampId(stamp.getId());
        }
        history.setLastUsed(System.currentTimeMillis());
        history.save(db);

        // もし存在しないスタンプを参照していたら、履歴からは削除する
        StampDao stampDao = new StampDao();

        // 24個を越えた分は削除する
        int count = 0;
        List<StampHistory> histories = query(db, null, null, null, null, StampHistory.COLUMN_LAST_USED + " desc", null);
        for (StampHistory _history : histories) {
            if (stampDao.findById(db, _history.getStampId()) == null) {
                _history.delete(db);
                continue;
            }
            // Only entries whose stamp still exists are counted. Example: with 26 entries where
            // the third points at a deleted stamp, that entry is removed; the other 25 are counted
            // and the 25th, the oldest, is removed.
            if (++count > 24) {
                _history.delete(db);
            }
        }

        return history;
    }
}
