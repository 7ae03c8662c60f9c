/*
 * Reads the stamp table into StampRow objects and joins it with stamp_history to find recently
 * used stamps. listInHistory and countInHistory build the same comma join matched on stamp id
 * equal to stamp_history.stamp_id. The first returns the rows, most recent use first; the second
 * returns only the number of matches. Both close their cursor before returning.
 */
package app.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.storage.EntityRepository;
import app.storage.QueryBuilder;

import java.util.List;

public class StampDao extends EntityRepository<StampRow> {
    @Override
    public String getTableName() {
        return StampRow.TABLE_NAME;
    }

    @Override
    public String[] getPrimaryKeys() {
        return StampRow.idColumns;
    }

    @Override
    public String[] getColumns() {
        return StampRow.columns;
    }

    @Override
    protected StampRow readEntity(Cursor cursor) {
        int i = 0;
        StampRow obj = new StampRow();
        obj.assignId(cursor.getLong(i++));
        obj.setStampCategoryId(cursor.getLong(i++));
        obj.setStampName(cursor.getString(i++));
        obj.setThumbnailUrl(cursor.getString(i++));
        obj.setStampUrl(cursor.getString(i++));
        obj.setWidth(cursor.getInt(i++));
        obj.setHeight(cursor.getInt(i++));
        obj.setSortOrder(cursor.getInt(i++));
        obj.setDisplayFlag(cursor.getInt(i++));
        return obj;
    }

    public List<StampRow> listInHistory(SQLiteDatabase db) {
        String[] columns = getColumns();
        // Each column is prefixed with the stamp table name, e.g. id becomes stamp.id, and only
        // stamp columns are selected, so readEntity sees the same positions as in a plain stamp
        // query.
        String[] columns2 = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            columns2[i] = "stamp." + columns[i];
        }

        QueryBuilder q = new QueryBuilder();
        // A join condition with no bound arguments; a stamp appears once for each history row that
        // points at it.
        q.andWhere(String.format("%s.%s=%s.%s", StampDao.this.getTableName(), StampRow.COLUMN_ID, StampHistory.TABLE_NAME, StampHistory.COLUMN_STAMP_ID));
        String orderBy = String.format("%s.%s desc", StampHistory.TABLE_NAME, StampHistory.COLUMN_LAST_USED);
        Cursor cursor = db.query(
                StampDao.this.getTableName() + ", " + StampHistory.TABLE_NAME,
                columns2,
                q.getWhere(),
                q.getArgs(),
                null,
                null,
                orderBy,
                null);
        List<StampRow> ret = readList(cursor);
        cursor.close();

        return ret;
    }

    public int countInHistory(SQLiteDatabase db) {
        QueryBuilder q = new QueryBuilder();
        q.andWhere(String.format("%s.%s=%s.%s", StampDao.this.getTableName(), StampRow.COLUMN_ID, StampHistory.TABLE_NAME, StampHistory.COLUMN_STAMP_ID));
        String orderBy = String.format("%s.%s desc", StampHistory.TABLE_NAME, StampHistory.COLUMN_LAST_USED);
        Cursor cursor = db.query(
                StampDao.this.getTableName() + ", " + StampHistory.TABLE_NAME,
                new String[]{"count(*)"},
                q.getWhere(),
                q.getArgs(),
                null,
                null,
                orderBy,
                null);
        // count(*) yields one row, so moveToFirst lands on it and column 0 holds the total.
        cursor.moveToFirst();
        int result = cursor.getInt(0);
        cursor.close();
        return result;
    }
}
