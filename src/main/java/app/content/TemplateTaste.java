/*
 * Represents one template_taste row, a taste id with its name. The id is written as an ordinary
 * column and setId ignores its argument, so assignId is the only way the id is set.
 */
package app.content;

import android.content.ContentValues;

import app.storage.SimpleEntity;

/**
 * テンプレートのテイストのDTOクラス
 */
public class TemplateTaste extends SimpleEntity {

    public static final String[] columns = new String[]{
            "id",
            "taste_name"
    };

    public static final String[] idColumns = new String[]{
            "id",
    };

    private long id;
    private String tasteName;

    public long getId() {
        return id;
    }

    public void assignId(long id) {
        this.id = id;
    }

    public void setTasteName(String tasteName) {
        this.tasteName = tasteName;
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
        return "template_taste";
    }

    @Override
    public void setId(long id) {
        // idは変更しない
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Both columns are written, id included, so the id must be assigned before saving.
        values.put("id", id);
        values.put("taste_name", tasteName);
        return values;
    }

    @Override
    protected boolean isAllowUpdateNull() {
        return true;
    }
}
