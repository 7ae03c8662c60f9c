/*
 * Turns subcategory_template rows into SubcategoryTemplate objects on top of EntityRepository and
 * adds no queries of its own.
 */
package app.content;

import android.database.Cursor;

import app.storage.EntityRepository;

public class SubcategoryTemplateDao extends EntityRepository {
    @Override
    public String getTableName() {
        return SubcategoryTemplate.TABLE_NAME;
    }

    @Override
    public String[] getPrimaryKeys() {
        return SubcategoryTemplate.idColumns;
    }

    @Override
    public String[] getColumns() {
        return SubcategoryTemplate.columns;
    }

    @Override
    protected SubcategoryTemplate readEntity(Cursor cursor) {
        // Positional reads follow SubcategoryTemplate.columns: _id, api_subcategory_id,
        // template_id, sort_order.
        int i = 0;
        SubcategoryTemplate obj = new SubcategoryTemplate();
        obj.assignId(cursor.getLong(i++));
        // api_subcategory_id is read with getInt to match the field's int type, unlike
        // template_id, which is a long.
        obj.setApiSubcategoryId(cursor.getInt(i++));
        obj.setTemplateId(cursor.getLong(i++));
        obj.setSortOrder(cursor.getInt(i++));
        return obj;
    }
}
