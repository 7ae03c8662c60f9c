/*
 * Turns taste_template rows into TasteTemplate objects for EntityRepository, with no extra
 * queries.
 */
package app.content;

import android.database.Cursor;

import app.storage.EntityRepository;

public class TasteTemplateDao extends EntityRepository {
    @Override
    public String getTableName() {
        return TasteTemplate.TABLE_NAME;
    }

    @Override
    public String[] getPrimaryKeys() {
        return TasteTemplate.idColumns;
    }

    @Override
    public String[] getColumns() {
        return TasteTemplate.columns;
    }

    @Override
    protected TasteTemplate readEntity(Cursor cursor) {
        // Positions follow TasteTemplate.columns: _id, taste_id, template_id; changing one order
        // means changing the other.
        int i = 0;
        TasteTemplate obj = new TasteTemplate();
        obj.assignId(cursor.getLong(i++));
        obj.setTasteId(cursor.getInt(i++));
        obj.setTemplateId(cursor.getLong(i++));
        return obj;
    }
}
