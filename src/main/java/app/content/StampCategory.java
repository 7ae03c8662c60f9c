/*
 * Holds one stamp category row and reaches into the stamp table for its members. listStamps and
 * countStamps narrow a caller's QueryBuilder to this category's id and hand it to a fresh
 * StampDao. Setters report changes through setIfChanged before storing, and toContentValues writes
 * all three fields including id. The id is set only through assignId, since setId is empty.
 */
package app.content;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.storage.QueryBuilder;
import app.storage.SimpleEntity;

import java.util.List;

public class StampCategory extends SimpleEntity {
    public static final String TABLE_NAME = "stamp_category";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CATEGORY_NAME = "category_name";
    public static final String COLUMN_SORT_ORDER = "sort_order";

    public static final String[] columns = {COLUMN_ID, COLUMN_CATEGORY_NAME, COLUMN_SORT_ORDER};
    public static final String[] idColumns = {COLUMN_ID};

    /** ID **/
    private long            id;

    public long getId() {
        return id;
    }

    public void assignId(long id) {
        this.id = id;
    }

    /** カテゴリ名 **/
    private String            categoryName;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String value) {
        setIfChanged(COLUMN_CATEGORY_NAME, this.categoryName, value);

        this.categoryName = value;
    }

    /** 表示順 **/
    private int            sortOrder;

    public void setSortOrder(int value) {
        setIfChanged(COLUMN_SORT_ORDER, this.sortOrder, value);

        this.sortOrder = value;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumns() {
        // Only the id column; the full list is exposed through getNullableColumns.
        return idColumns;
    }

    @Override
    public String[] getNullableColumns() {
        return columns;
    }

    @Override
    protected boolean isAllowUpdateNull() {
        return true;
    }

    @Override
    public String[] getPrimaryKeys() {
        return new String[]{Long.toString(id)};
    }

    /**
     * ContentValuesにデータを詰める
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ID, id);		// ID
        cv.put(COLUMN_CATEGORY_NAME, categoryName);		// カテゴリ名
        cv.put(COLUMN_SORT_ORDER, sortOrder);		// 表示順

        return cv;
    }

    @Override
    public void setId(long _id) {
        // ignore
    }

    public List<StampRow> listStamps(SQLiteDatabase db, QueryBuilder q) {
        StampDao dao = new StampDao();
        // The category condition goes on a new builder made from q rather than on q itself.
        q = new QueryBuilder(q);
        q.andWhere(StampRow.COLUMN_STAMP_CATEGORY_ID + "=?");
        q.addArg(getId());
        // StampCategory.COLUMN_SORT_ORDER is the text sort_order, which here names the stamp
        // table's own column, so stamps come back in their own display order.
        return dao.query(db, q.getWhere(), q.getArgs(), null, null, StampCategory.COLUMN_SORT_ORDER, null);
    }

    public int countStamps(SQLiteDatabase db, QueryBuilder q) {
        StampDao dao = new StampDao();
        q = new QueryBuilder(q);
        q.andWhere(StampRow.COLUMN_STAMP_CATEGORY_ID + "=?");
        q.addArg(getId());
        // Same filter as listStamps, returning the number of matching rows instead of the rows.
        return dao.count(db, q.getWhere(), q.getArgs());
    }
}
