/*
 * Reads template_subcategory rows into TemplateSubcategory objects and finds a subcategory either
 * by category alone or by category plus subcategory id.
 */
package app.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.storage.EntityRepository;
import app.storage.QueryBuilder;

/**
 * テンプレートのサブカテゴリーのDAOクラス
 */
public class TemplateSubcategoryDao extends EntityRepository {

    @Override
    public String[] getColumns() {
        return TemplateSubcategory.columns;
    }

    @Override
    public String[] getPrimaryKeys() {
        return TemplateSubcategory.idColumns;
    }

    @Override
    public String getTableName() {
        return "template_subcategory";
    }

    @Override
    protected TemplateSubcategory readEntity(Cursor cur) {
        TemplateSubcategory data = new TemplateSubcategory();
        // Positions 0 to 4 follow TemplateSubcategory.columns. Loading through the tracked setters
        // gives setIfChanged the new object's default values as the old values.
        data.assignId(cur.getLong(0));
        data.setApiCategoryId(cur.getInt(1));
        data.setApiSubcategoryId(cur.getInt(2));
        data.setSubcategoryName(cur.getString(3));
        data.setSortOrder(cur.getInt(4));
        return data;
    }

    public TemplateSubcategory findByCategory(SQLiteDatabase db, int apiCategoryId) {
        // This matches every subcategory of the category. Ordering by api_subcategory_id means the
        // row queryOne returns depends on that order rather than on storage order.
        QueryBuilder builder = new QueryBuilder();
        builder.andWhere("api_category_id=?");
        builder.addArg(apiCategoryId);
        return (TemplateSubcategory) queryOne(db, builder.getWhere(), builder.getArgs(), null, null, "api_subcategory_id");
    }

    public TemplateSubcategory findBySubcategory(SQLiteDatabase db, int apiCategoryId, int apiSubcategoryId) {
        // Narrows the match to one subcategory within the category, with both ids bound in
        // placeholder order.
        QueryBuilder builder = new QueryBuilder();
        builder.andWhere("api_category_id=?");
        builder.addArg(apiCategoryId);
        builder.andWhere("api_subcategory_id=?");
        builder.addArg(apiSubcategoryId);
        return (TemplateSubcategory) findOne(db, builder.getWhere(), builder.getArgs());
    }
}
