/*
 * Reads template_taste rows into TemplateTaste objects, taking the column order, key and table
 * name from that class.
 */
package app.content;

import android.database.Cursor;

import app.storage.EntityRepository;

/**
 * テンプレートのテイストのDAOクラス
 */
public class TemplateTasteDao extends EntityRepository {

    @Override
    public String[] getColumns() {
        return TemplateTaste.columns;
    }

    @Override
    public String[] getPrimaryKeys() {
        return TemplateTaste.idColumns;
    }

    @Override
    public String getTableName() {
        return "template_taste";
    }

    @Override
    protected TemplateTaste readEntity(Cursor cur) {
        TemplateTaste data = new TemplateTaste();
        // Position 0 is id and position 1 is taste_name, as in TemplateTaste.columns.
        data.assignId(cur.getLong(0));
        data.setTasteName(cur.getString(1));
        return data;
    }

}
