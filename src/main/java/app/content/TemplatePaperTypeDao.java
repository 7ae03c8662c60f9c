/*
 * Reads template_paper_type rows into TemplatePaperType objects, taking the column order, key and
 * table name from that class.
 */
package app.content;

import android.database.Cursor;

import app.storage.EntityRepository;

/**
 * テンプレート用紙タイプのDAOクラス
 */
public class TemplatePaperTypeDao extends EntityRepository {

    @Override
    public String[] getColumns() {
        return TemplatePaperType.columns;
    }

    @Override
    public String[] getPrimaryKeys() {
        return TemplatePaperType.keyColumns;
    }

    @Override
    public String getTableName() {
        return "template_paper_type";
    }

    @Override
    protected TemplatePaperType readEntity(Cursor cur) {
        // Values go through the tracked setters, so setIfChanged receives the fresh object's zero
        // fields as the old values.
        TemplatePaperType data = new TemplatePaperType();
        data.setTemplateId(cur.getLong(0));
        data.setPaperType(cur.getInt(1));
        data.setPrice(cur.getInt(2));
        return data;
    }
}
