/*
 * Represents one text_history row: a message and the time it was last used. The _id key is set
 * through assignId or setId. toContentValues leaves _id out and writes only the message and
 * last_used columns.
 */
package app.content;

import android.content.ContentValues;

import app.storage.SimpleEntity;

/**
 * メッセージ履歴のDTOクラス
 */
public class TextHistory extends SimpleEntity {

    public static final String[] columns = new String[]{
            "_id",
            "message",
            "last_used"
    };

    public static final String[] idColumns = new String[]{
            "_id",
    };

    private long id;
    private String message;
    /**
     * When set by TextHistoryDao.recordMessage, this is milliseconds from
     * System.currentTimeMillis; the trimming there keeps the rows with the largest values.
     */
    private long lastUsed;

    public long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public void assignId(long id) {
        this.id = id;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String[] getNullableColumns() {
        return columns;
    }

    @Override
    public String[] getColumns() {
        return idColumns;
    }

    @Override
    public String[] getPrimaryKeys() {
        return new String[]{Long.toString(id)};
    }

    @Override
    public String getTableName() {
        return "text_history";
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("message", message);
        values.put("last_used", lastUsed);
        return values;
    }
}
