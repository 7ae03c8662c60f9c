/*
 * Holds one stamp_history row linking a stamp id to the time it was last used. Its setters assign
 * fields directly, without setIfChanged. toContentValues writes only stamp_id and last_used, so
 * the row's _id is never part of the written values. Unlike most entities here, setId does store
 * the id.
 */
package app.content;

import android.content.ContentValues;

import app.storage.SimpleEntity;

public class StampHistory extends SimpleEntity {
    public static final String TABLE_NAME = "stamp_history";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_STAMP_ID = "stamp_id";
    public static final String COLUMN_LAST_USED = "last_used";

    /**
     * StampHistoryDao.readEntity reads positions in this order: _id, stamp_id, last_used.
     */
    public static final String[] columns = {COLUMN_ID, COLUMN_STAMP_ID, COLUMN_LAST_USED};
    public static final String[] idColumns = {COLUMN_ID};

    /** ID **/
    private long            id;

    public void assignId(long id) {
        this.id = id;
    }

    /** スタンプID **/
    private long            stampId;

    public long getStampId() {
        return stampId;
    }

    public void setStampId(long value) {
        this.stampId = value;
    }

    /** 最終利用日時 **/
    private long            lastUsed;

    /**
     * Milliseconds since the epoch, as set from System.currentTimeMillis in
     * StampHistoryDao.recordUsage.
     */
    public void setLastUsed(long value) {
        this.lastUsed = value;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumns() {
        return idColumns;
    }

    @Override
    public String[] getNullableColumns() {
        return columns;
    }

    @Override
    public String[] getPrimaryKeys() {
        return new String[]{Long.toString(id)};
    }

    /**
     * ContentValuesにデータを詰める
     * idは変更しない
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_STAMP_ID, stampId);		// スタンプID
        cv.put(COLUMN_LAST_USED, lastUsed);		// 最終利用日時

        return cv;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }
}
