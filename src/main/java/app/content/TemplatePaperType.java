/*
 * Holds the price of one template on one paper type, a template_paper_type row keyed by
 * template_id and paper_type together. Each setter passes the column name, the old value and the
 * new value to setIfChanged before storing the new value.
 */
package app.content;

import android.content.ContentValues;

import app.storage.SimpleEntity;

/**
 * テンプレート用紙タイプのDTOクラス
 */
public class TemplatePaperType extends SimpleEntity {

    public static final String[] columns = new String[]{
            "template_id",
            "paper_type",
            "price"
    };

    /**
     * Composite key; getPrimaryKeys returns its values in this same order, template id first.
     */
    public static final String[] keyColumns = new String[]{
            "template_id",
            "paper_type"
    };

    private long templateId;
    private int paperType;
    private int price;

    public int getPaperType() {
        return paperType;
    }

    public int getPrice() {
        return price;
    }

    public void setPaperType(int paperType) {
        // setIfChanged has to receive the current field value, so it runs before the assignment;
        // the other two setters keep the same order.
        setIfChanged("paper_type", this.paperType, paperType);
        this.paperType = paperType;
    }

    public void setPrice(int price) {
        setIfChanged("price", this.price, price);
        this.price = price;
    }

    public void setTemplateId(long templateId) {
        setIfChanged("template_id", this.templateId, templateId);
        this.templateId = templateId;
    }

    @Override
    public String[] getNullableColumns() {
        return columns;
    }

    @Override
    public String[] getColumns() {
        return keyColumns;
    }

    @Override
    public String[] getPrimaryKeys() {
        return new String[]{Long.toString(templateId), Integer.toString(paperType)};
    }

    @Override
    public String getTableName() {
        return "template_paper_type";
    }

    /**
     * This table has no id column. Its key is templateId plus paperType, so nothing is stored
     * here.
     */
    @Override
    public void setId(long id) {
        // idは変更しない
    }

    @Override
    public ContentValues toContentValues() {
        // All three columns, including both key columns, are written each time.
        ContentValues values = new ContentValues();
        values.put("template_id", templateId);
        values.put("paper_type", paperType);
        values.put("price", price);
        return values;
    }

    @Override
    protected boolean isAllowUpdateNull() {
        return true;
    }
}
