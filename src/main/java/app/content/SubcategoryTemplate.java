/*
 * Holds one subcategory_template row pairing an API subcategory id with a template id and a
 * display order. Setters assign fields directly, without setIfChanged. toContentValues writes
 * those three fields and leaves _id out. The id is set only through assignId, because setId is
 * empty.
 */
package app.content;

import android.content.ContentValues;

import app.storage.SimpleEntity;

public class SubcategoryTemplate extends SimpleEntity {
    public static final String TABLE_NAME = "subcategory_template";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_API_SUBCATEGORY_ID = "api_subcategory_id";
    public static final String COLUMN_TEMPLATE_ID = "template_id";
    public static final String COLUMN_SORT_ORDER = "sort_order";

    public static final String[] columns = {COLUMN_ID, COLUMN_API_SUBCATEGORY_ID, COLUMN_TEMPLATE_ID, COLUMN_SORT_ORDER};
    public static final String[] idColumns = {COLUMN_ID};

    /** ID **/
    private long            id;

    public void assignId(long id) {
        this.id = id;
    }

    /** API子カテゴリID **/
    private int            apiSubcategoryId;

    public int getApiSubcategoryId() {
        return apiSubcategoryId;
    }

    public void setApiSubcategoryId(int value) {
        this.apiSubcategoryId = value;
    }

    /** テンプレートID **/
    private long            templateId;

    public void setTemplateId(long value) {
        this.templateId = value;
    }

    /** 表示順 **/
    private int            sortOrder;

    public void setSortOrder(int value) {
        this.sortOrder = value;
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
        // The id as decimal text; it stays 0 on an instance that assignId never touched, giving
        // {"0"}.
        return new String[]{Long.toString(id)};
    }

    /**
     * ContentValuesにデータを詰める
     * idは変更しない
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // _id is not among the written values, so writing them never changes the row's key.
        cv.put(COLUMN_API_SUBCATEGORY_ID, apiSubcategoryId);		// API子カテゴリID
        cv.put(COLUMN_TEMPLATE_ID, templateId);		// テンプレートID
        cv.put(COLUMN_SORT_ORDER, sortOrder);		// 表示順

        return cv;
    }

    /**
     * Empty, so calling it changes nothing; the id changes only through assignId.
     */
    @Override
    public void setId(long _id) {
        // ignore
    }
}
