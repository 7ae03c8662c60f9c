/*
 * Reads template_detail rows into TemplateDetail objects and finds the detail for one template and
 * paper type. The column list, key and table name come from TemplateDetail, so the two classes
 * must agree on them.
 */
package app.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.storage.EntityRepository;
import app.storage.QueryBuilder;

/**
 * テンプレート詳細のDAOクラス
 */
public class TemplateDetailDao extends EntityRepository {

    @Override
    public String[] getColumns() {
        return TemplateDetail.columns;
    }

    @Override
    public String[] getPrimaryKeys() {
        return TemplateDetail.idColumns;
    }

    @Override
    public String getTableName() {
        return "template_detail";
    }

    @Override
    protected TemplateDetail readEntity(Cursor cur) {
        // Reads by position, 0 to 11, following TemplateDetail.columns. assignId sets the key and
        // the plain setters fill the remaining fields.
        TemplateDetail data = new TemplateDetail();
        data.assignId(cur.getLong(0));
        data.setTemplateId(cur.getLong(1));
        data.setPaperType(cur.getInt(2));
        data.setDefaultFontFace(cur.getInt(3));
        data.setDefaultTextColorId(cur.getInt(4));
        data.setDefaultTextSize(cur.getFloat(5));
        data.setDefaultTextAlignment(cur.getInt(6));
        data.setDefaultTextValue(cur.getString(7));
        data.setTextColorIds(cur.getString(8));
        data.setTextDirection(cur.getInt(9));
        data.setDefaultDialogMessage(cur.getString(10));
        data.setImageUrl(cur.getString(11));
        return data;
    }

    /**
     * 指定されたテンプレートIDと用紙タイプのTemplateDetailをDBから取得する。
     */
    public TemplateDetail findTemplateDetail(SQLiteDatabase db, long templateId, int paperType) {
        // Both conditions are joined through andWhere, and the two arguments are added in the same
        // order as their placeholders; findOne returns a single match for the template and paper
        // type pair.
        QueryBuilder builder = new QueryBuilder();
        builder.andWhere("template_id=?");
        builder.addArg(templateId);
        builder.andWhere("paper_type=?");
        builder.addArg(paperType);
        return (TemplateDetail) findOne(db, builder.getWhere(), builder.getArgs());
    }
}
