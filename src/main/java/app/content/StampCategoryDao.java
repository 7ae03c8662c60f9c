/*
 * Turns stamp_category rows into StampCategory objects and lists every category by sort_order.
 */
package app.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.storage.EntityRepository;

import java.util.List;

public class StampCategoryDao extends EntityRepository {
    @Override
    public String getTableName() {
        return StampCategory.TABLE_NAME;
    }

    @Override
    public String[] getPrimaryKeys() {
        return StampCategory.idColumns;
    }

    @Override
    public String[] getColumns() {
        return StampCategory.columns;
    }

    @Override
    protected StampCategory readEntity(Cursor cursor) {
        // Read by position in the order of StampCategory.columns: id, category_name, sort_order.
        int i = 0;
        StampCategory obj = new StampCategory();
        obj.assignId(cursor.getLong(i++));
        obj.setCategoryName(cursor.getString(i++));
        obj.setSortOrder(cursor.getInt(i++));
        return obj;
    }

    public List<StampCategory> listAll(SQLiteDatabase db) {
        // No filter, so every category comes back, lowest sort_order first.
        return query(db, null, null, null, null, StampCategory.COLUMN_SORT_ORDER, null);
    }
}
