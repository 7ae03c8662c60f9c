/*
 * Reads template_category rows into TemplateCategory objects, lists them in display order, and
 * looks one up by its API category id.
 */
package app.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.storage.EntityRepository;

import java.util.List;

public class TemplateCategoryDao extends EntityRepository {
    @Override
    public String getTableName() {
        return TemplateCategory.TABLE_NAME;
    }

    @Override
    public String[] getPrimaryKeys() {
        return TemplateCategory.idColumns;
    }

    @Override
    public String[] getColumns() {
        return TemplateCategory.columns;
    }

    @Override
    protected TemplateCategory readEntity(Cursor cursor) {
        // Positional reads in the order of TemplateCategory.columns: _id, api_category_id,
        // category_name, sort_order.
        int i = 0;
        TemplateCategory obj = new TemplateCategory();
        obj.assignId(cursor.getLong(i++));
        obj.setApiCategoryId(cursor.getInt(i++));
        obj.setCategoryName(cursor.getString(i++));
        obj.setSortOrder(cursor.getInt(i++));
        return obj;
    }

    public List<TemplateCategory> listAll(SQLiteDatabase db) {
        return query(db, null, null, null, null, TemplateCategory.COLUMN_SORT_ORDER, null);
    }

    public TemplateCategory findByApiCategoryId(SQLiteDatabase db, int apiCategoryId) {
        // The API id is bound as decimal text, e.g. 12 becomes "12", and the result is cast
        // because this repository is untyped.
        return (TemplateCategory) findOne(db, TemplateCategory.COLUMN_API_CATEGORY_ID + "=?", new String[]{Integer.toString(apiCategoryId)});
    }
}
