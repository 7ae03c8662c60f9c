/*
 * Represents one template_subcategory row: a subcategory id and name with a sort order under a
 * category id. Its column setters pass the old and new value to setIfChanged before storing. The
 * _id key is set through assignId or setId and is kept out of the written values.
 */
package app.content;

import android.content.ContentValues;

import app.storage.SimpleEntity;

/**
 * テンプレートのサブカテゴリーのDTOクラス
 */
public class TemplateSubcategory extends SimpleEntity {

    public static final String[] columns = new String[]{
            "_id",
            "api_category_id",
            "api_subcategory_id",
            "subcategory_name",
            "sort_order"
    };

    public static final String[] idColumns = new String[]{
            "_id",
    };

    private long id;
    private int apiCategoryId;
    private int apiSubcategoryId;
    private String subcategoryName;
    private int sortOrder;

    public int getApiCategoryId() {
        return apiCategoryId;
    }

    public int getApiSubcategoryId() {
        return apiSubcategoryId;
    }

    public String getSubcategoryName() {
        return subcategoryName;
    }

    public void setApiCategoryId(int apiCategoryId) {
        // setIfChanged runs before the assignment so it receives the previous value; the other
        // tracked setters follow the same order.
        setIfChanged("api_category_id", this.apiCategoryId, apiCategoryId);
        this.apiCategoryId = apiCategoryId;
    }

    public void setApiSubcategoryId(int apiSubcategoryId) {
        setIfChanged("api_subcategory_id", this.apiSubcategoryId, apiSubcategoryId);
        this.apiSubcategoryId = apiSubcategoryId;
    }

    /**
     * Unlike the column setters, this does not call setIfChanged; _id is not among the written
     * values either.
     */
    public void assignId(long id) {
        this.id = id;
    }

    public void setSortOrder(int sortOrder) {
        setIfChanged("sort_order", this.sortOrder, sortOrder);
        this.sortOrder = sortOrder;
    }

    public void setSubcategoryName(String subcategoryName) {
        setIfChanged("subcategory_name", this.subcategoryName, subcategoryName);
        this.subcategoryName = subcategoryName;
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
        return "template_subcategory";
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public ContentValues toContentValues() {
        // _id is left out; the four other columns are written.
        ContentValues values = new ContentValues();
        values.put("api_category_id", apiCategoryId);
        values.put("api_subcategory_id", apiSubcategoryId);
        values.put("subcategory_name", subcategoryName);
        values.put("sort_order", sortOrder);
        return values;
    }

    @Override
    protected boolean isAllowUpdateNull() {
        return true;
    }
}
