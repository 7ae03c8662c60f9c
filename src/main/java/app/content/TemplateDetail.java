/*
 * Maps one template_detail row, the settings of a template for one paper type, to fields and back
 * through toContentValues, and turns it into a Template. buildTemplate reads the parent template
 * row by templateId and gets the template image file from DesignAssetsManager. It sets the canvas
 * size from the row's orientation, then adds the image placeholders, text placeholders and default
 * stamps read through getImagePlaceholders, getTextPlaceholders and getStamps. Those three queries
 * and delete all filter on template_detail_id equal to this row's id, so id must be set through
 * assignId or setId before any of them runs.
 */
package app.content;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.storage.EntityRepository;
import app.storage.QueryBuilder;
import app.storage.SimpleEntity;
import config.TemplateDefaults;
import jp.veltevo.nengacore.model.Template;
import jp.veltevo.nengacore.orm.TemplateDao;
import jp.veltevo.nengacore.webapi.DesignAssetsManager;

/**
 * テンプレート詳細のDTOクラス
 */
public class TemplateDetail extends SimpleEntity {

    /**
     * Column order here is the position order that TemplateDetailDao.readEntity reads by index,
     * from 0 for _id to 11 for image_url, so a column added or moved here needs the same change
     * there.
     */
    public static final String[] columns = new String[]{
            "_id",
            "template_id",
            "paper_type",
            "default_font_face",
            "default_text_color_id",
            "default_text_size",
            "default_text_alignment",
            "default_text_value",
            "text_color_ids",
            "text_direction",
            "default_dialog_message",
            "image_url"
    };

    /**
     * Only _id identifies a row; getPrimaryKeys supplies its value as text.
     */
    public static final String[] idColumns = new String[]{
            "_id",
    };

    /**
     * Key that every child query and delete filter on; set through assignId when a row is loaded,
     * or through setId.
     */
    private long id;
    private long templateId;
    private int paperType;
    private int defaultFontFace;
    private int defaultTextColorId;
    private float defaultTextSize;
    private int defaultTextAlignment;
    private String defaultTextValue;
    /**
     * Comma-separated color ids as stored in text_color_ids; when this is null, getColorIdOptions
     * falls back to the defaults.
     */
    private String textColorIds;
    private int textDirection;
    private String defaultDialogMessage;
    private String imageUrl;

    public int getDefaultFontFace() {
        return defaultFontFace;
    }

    /**
     * TemplateDetailに紐づくdefault_stampデータの一覧をDBから取得する。
     */
    public List getStamps(SQLiteDatabase db) {
        // Child default_stamp rows come back ordered by sort_order, and buildTemplate adds the
        // stamps in that order.
        QueryBuilder builder = new QueryBuilder();
        builder.andWhere("template_detail_id=?");
        builder.addArg(getId());
        return new DefaultStampDao().query(db, builder.getWhere(), builder.getArgs(), null, null, "sort_order", null);
    }

    public int getDefaultTextAlignment() {
        return defaultTextAlignment;
    }

    public int getDefaultTextColorId() {
        return defaultTextColorId;
    }

    public float getDefaultTextSize() {
        return defaultTextSize;
    }

    public long getId() {
        return id;
    }

    /**
     * TemplateDetailに紐づくimage_placeholderデータの一覧をDBから取得する。
     */
    public List getImagePlaceholders(SQLiteDatabase db) {
        // Image placeholders are ordered by api_id; buildTemplate uses them only for photoframe
        // templates.
        QueryBuilder builder = new QueryBuilder();
        builder.andWhere("template_detail_id=?");
        builder.addArg(getId());

        return new ImagePlaceholderDao().query(db, builder.getWhere(), builder.getArgs(), null, null, "api_id", null);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getTemplateId() {
        return templateId;
    }

    /**
     * 色オプションを文字列表現から解析して取得する。
     */
    public List getColorIdOptions() {
        // A null textColorIds falls back to TemplateDefaults.TEXT_COLOR_IDS. The split takes a comma
        // plus any following whitespace, so "1, 2,3" gives [1, 2, 3]. Integer.parseInt throws
        // NumberFormatException for any non-numeric part, such as the empty middle part of "1,,2".
        String s = textColorIds != null ? textColorIds : TemplateDefaults.TEXT_COLOR_IDS;
        String[] parts = s.split(",\\s*");
        List args = new ArrayList();
        for (String part : parts) {
            args.add(Integer.parseInt(part));
        }
        return args;
    }

    public int getTextDirection() {
        return textDirection;
    }

    /**
     * TemplateDetailに紐づくtext_placeholderデータの一覧をDBから取得する。
     */
    public List getTextPlaceholders(SQLiteDatabase db) {
        // Text placeholders are ordered by api_id, and buildTemplate converts each one with this
        // detail passed along.
        QueryBuilder builder = new QueryBuilder();
        builder.andWhere("template_detail_id=?");
        builder.addArg(getId());
        return new TextPlaceholderDao().query(db, builder.getWhere(), builder.getArgs(), null, null, "api_id", null);
    }

    public void setDefaultDialogMessage(String defaultDialogMessage) {
        this.defaultDialogMessage = defaultDialogMessage;
    }

    public void setDefaultFontFace(int defaultFontFace) {
        this.defaultFontFace = defaultFontFace;
    }

    public void setDefaultTextAlignment(int defaultTextAlignment) {
        this.defaultTextAlignment = defaultTextAlignment;
    }

    public void setDefaultTextColorId(int defaultTextColorId) {
        this.defaultTextColorId = defaultTextColorId;
    }

    public void setDefaultTextSize(float defaultTextSize) {
        this.defaultTextSize = defaultTextSize;
    }

    public void setDefaultTextValue(String defaultTextValue) {
        this.defaultTextValue = defaultTextValue;
    }

    /**
     * Same effect as setId; TemplateDetailDao uses it when loading a row.
     */
    public void assignId(long id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPaperType(int paperType) {
        this.paperType = paperType;
    }

    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    /**
     * CSV表現で色オプションを設定する。
     */
    public void setTextColorIds(String values) {
        this.textColorIds = values;
    }

    public void setTextDirection(int textDirection) {
        this.textDirection = textDirection;
    }

    /**
     * TemplateDetailを元にTemplateを構築して返す。
     */
    public Template buildTemplate(SQLiteDatabase db, DesignAssetsManager assetsManager) {
        // needsTemplateImageDownload decides between fetching the image now and using the file the
        // assets manager already holds; both paths give the File that is set on the template.
        File templateImageFile;
        if (assetsManager.needsTemplateImageDownload(this)) {
            templateImageFile = assetsManager.downloadTemplateImage(this);
        } else {
            templateImageFile = assetsManager.getTemplateImageFile(this);
        }

        // The parent template row supplies orientation and the photoframe flag, so it must exist:
        // its getters are called without a null check.
        TemplateRecord templateRecord = new TemplateDao().findById(db, getTemplateId());
        Template template = new Template();
        template.setId(getTemplateId());
        template.setTemplateImageFile(templateImageFile);
        template.setOrientation(templateRecord.getOrientation());
        template.setDefaultFontFace(getDefaultFontFace());
        template.setDefaultTextColorId(getDefaultTextColorId());
        template.setDefaultTextSize(getDefaultTextSize());
        template.setDefaultTextAlignment(getDefaultTextAlignment());
        // Orientation 2 gives a canvas wider than tall, 1748 by 1181; any other value, including 0
        // for an unset field, gives the same numbers swapped, 1181 by 1748.
        if (templateRecord.getOrientation() == 2) {
            template.setWidth(1748);
            template.setHeight(1181);
        } else {
            template.setWidth(1181);
            template.setHeight(1748);
        }
        // text_color_ids is parsed here, so a malformed value makes buildTemplate throw
        // NumberFormatException.
        template.setColorIdOptions(getColorIdOptions());

        // Image placeholders are added only for photoframe templates. A placeholder whose width
        // and height are both 0 is skipped, while one with only a single zero side is still added.
        if (templateRecord.isPhotoframe()) {
            List ph = getImagePlaceholders(db);
            for (Iterator iter = ph.iterator(); iter.hasNext(); ) {
                ImagePlaceholderRecord item = (ImagePlaceholderRecord) iter.next();
                if (item.getWidth() == 0 && item.getHeight() == 0) {
                    continue;
                }
                template.addImagePlaceholder(item.toImagePlaceholder());
            }
        }
        // Every text placeholder is added, in api_id order, with no size filter.
        List tp = getTextPlaceholders(db);
        for (Iterator iter = tp.iterator(); iter.hasNext(); ) {
            TextPlaceholderRecord item = (TextPlaceholderRecord) iter.next();
            template.addTextPlaceholder(item.toTextPlaceholder(this));
        }
        List stamps = getStamps(db);
        EntityRepository dao = new StampDao();
        // Each default stamp is looked up in the stamp table by its stampId, and one whose stamp
        // row is missing is dropped. Otherwise needsStampDownload picks between downloading the
        // stamp file and using the local one, and that file goes through row.toStamp and then
        // toDefaultStamp.
        for (Iterator iter = stamps.iterator(); iter.hasNext(); ) {
            DefaultStampRecord defaultStamp = (DefaultStampRecord) iter.next();
            StampRow row = (StampRow) dao.findById(db, defaultStamp.getStampId());
            if (row == null) {
                continue;
            }
            template.addDefaultStamp(defaultStamp.toDefaultStamp(assetsManager.needsStampDownload(row)
                    ? row.toStamp(assetsManager.downloadStamp(row))
                    : row.toStamp(assetsManager.getStampFile(row))));
        }

        // Every built template gets 60 for all four margin arguments.
        template.setPrintMargin(60, 60, 60, 60);
        return template;
    }

    @Override
    public void delete(SQLiteDatabase db) {
        // Deletes this detail's image placeholder, text placeholder and default stamp rows, then
        // its own row through super.delete. Each block starts a new QueryBuilder because andWhere
        // and addArg add to whatever the builder already holds.
        EntityRepository dao = new ImagePlaceholderDao();
        QueryBuilder builder = new QueryBuilder();
        builder.andWhere("template_detail_id=?");
        builder.addArg(getId());
        dao.delete(db, builder.getWhere(), builder.getArgs());

        dao = new TextPlaceholderDao();
        builder = new QueryBuilder();
        builder.andWhere("template_detail_id=?");
        builder.addArg(getId());
        dao.delete(db, builder.getWhere(), builder.getArgs());

        dao = new DefaultStampDao();
        builder = new QueryBuilder();
        builder.andWhere("template_detail_id=?");
        builder.addArg(getId());
        dao.delete(db, builder.getWhere(), builder.getArgs());
        super.delete(db);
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
        // The key value is the id as text, matching the single entry in idColumns.
        return new String[]{Long.toString(id)};
    }

    @Override
    public String getTableName() {
        return "template_detail";
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public ContentValues toContentValues() {
        // _id is not put into the values; the other eleven columns are written, including nulls
        // for string fields that were never set.
        ContentValues values = new ContentValues();
        values.put("template_id", templateId);
        values.put("paper_type", paperType);
        values.put("default_font_face", defaultFontFace);
        values.put("default_text_color_id", defaultTextColorId);
        values.put("default_text_size", defaultTextSize);
        values.put("default_text_alignment", defaultTextAlignment);
        values.put("default_text_value", defaultTextValue);
        values.put("text_color_ids", textColorIds);
        values.put("text_direction", textDirection);
        values.put("default_dialog_message", defaultDialogMessage);
        values.put("image_url", imageUrl);
        return values;
    }
}
