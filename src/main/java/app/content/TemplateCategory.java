/*
 * Holds one template_category row, keyed locally by _id but also carrying a category id from the
 * API, and finds its subcategories by that API id. Setters report changes to setIfChanged before
 * assigning. toContentValues writes the API id, name and sort order but not _id. Both setId and
 * assignId store the id.
 */
package app.content;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.storage.QueryBuilder;
import app.storage.SimpleEntity;

import java.util.List;

public class TemplateCategory extends SimpleEntity {
    public static final String TABLE_NAME = "template_category";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_API_CATEGORY_ID = "api_category_id";
    public static final String COLUMN_CATEGORY_NAME = "category_name";
    public static final String COLUMN_SORT_ORDER = "sort_order";

    public static final String[] columns = {COLUMN_ID, COLUMN_API_CATEGORY_ID, COLUMN_CATEGORY_NAME, COLUMN_SORT_ORDER};
    public static final String[] idColumns = {COLUMN_ID};

    /** ID **/
    private long            id;

    public long getId() {
        return id;
    }

    public void assignId(long id) {
        this.id = id;
    }

    /** API大カテゴリID **/
    private int            apiCategoryId;

    public int getApiCategoryId() {
        return apiCategoryId;
    }

    public void setApiCategoryId(int value) {
        setIfChanged(COLUMN_API_CATEGORY_ID, this.apiCategoryId, value);

        this.apiCategoryId = value;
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
        // Only _id; the full list is returned by getNullableColumns.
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
        // The local _id as text, not the API category id.
        return new String[]{Long.toString(id)};
    }

    /**
     * ContentValuesにデータを詰める
     * idは変更しない
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // _id is left out, so writing these values never moves the row to another key.
        cv.put(COLUMN_API_CATEGORY_ID, apiCategoryId);		// API大カテゴリID
        cv.put(COLUMN_CATEGORY_NAME, categoryName);		// カテゴリ名
        cv.put(COLUMN_SORT_ORDER, sortOrder);		// 表示順

        return cv;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    public List listSubcategories(SQLiteDatabase db) {
        TemplateSubcategoryDao dao = new TemplateSubcategoryDao();
        QueryBuilder q = new QueryBuilder();
        q.andWhere("api_category_id=?");
        // Subcategories are matched on the API category id, not on the local _id, and come back in
        // ascending sort_order. For example, a category with apiCategoryId 3 lists every template
        // subcategory row whose api_category_id is 3. The returned list is untyped and holds
        // whatever TemplateSubcategoryDao reads.
        q.addArg(getApiCategoryId());
        return dao.query(db, q.getWhere(), q.getArgs(), null, null, "sort_order", null);
    }
}
