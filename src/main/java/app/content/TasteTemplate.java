/*
 * Holds one taste_template row linking a taste id to a template id. Setters assign fields
 * directly, and toContentValues writes only taste_id and template_id. setId stores the id just as
 * assignId does, so either call changes the key that getPrimaryKeys returns.
 */
package app.content;

import android.content.ContentValues;

import app.storage.SimpleEntity;

public class TasteTemplate extends SimpleEntity {
    public static final String TABLE_NAME = "taste_template";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TASTE_ID = "taste_id";
    public static final String COLUMN_TEMPLATE_ID = "template_id";

    public static final String[] columns = {COLUMN_ID, COLUMN_TASTE_ID, COLUMN_TEMPLATE_ID};
    public static final String[] idColumns = {COLUMN_ID};

    /** ID **/
    private long            id;

    public long getId() {
        return id;
    }

    public void assignId(long id) {
        this.id = id;
    }

    /** テイストID **/
    private int            tasteId;

    public int getTasteId() {
        return tasteId;
    }

    public void setTasteId(int value) {
        this.tasteId = value;
    }

    /** テンプレートID **/
    private long            templateId;

    public void setTemplateId(long value) {
        this.templateId = value;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumns() {
        // Only _id; getNullableColumns returns all three names.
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
        // _id is left out, so writing these values never changes the row's key.
        cv.put(COLUMN_TASTE_ID, tasteId);		// テイストID
        cv.put(COLUMN_TEMPLATE_ID, templateId);		// テンプレートID

        return cv;
    }

    @Override
    public void setId(long id) {
        // Stores the id, so a later getPrimaryKeys call uses the new value.
        this.id = id;
    }
}
