/*
 * Holds one stamp row, with its category, name, image URLs, width and height, display order and
 * display flag, and converts it into a Stamp model. StampDao.readEntity fills it through assignId
 * and the setters; each setter passes the column name with the old and new value to setIfChanged
 * before assigning. toContentValues writes all nine columns including id. The id changes only
 * through assignId, since setId is empty, and getPrimaryKeys returns it as text.
 */
package app.content;

import android.content.ContentValues;

import java.io.File;

import app.storage.SimpleEntity;
import jp.veltevo.nengacore.model.Stamp;

public class StampRow extends SimpleEntity {
    public static final String TABLE_NAME = "stamp";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_STAMP_CATEGORY_ID = "stamp_category_id";
    public static final String COLUMN_STAMP_NAME = "stamp_name";
    public static final String COLUMN_THUMBNAIL_URL = "thumbnail_url";
    public static final String COLUMN_STAMP_URL = "stamp_url";
    public static final String COLUMN_WIDTH = "width";
    public static final String COLUMN_HEIGHT = "height";
    public static final String COLUMN_SORT_ORDER = "sort_order";
    public static final String COLUMN_DISPLAY_FLAG = "display_flag";

    /**
     * This order drives the positional reads in StampDao.readEntity, and StampDao.listInHistory
     * builds its stamp.-prefixed select list from these names.
     */
    public static final String[] columns = {COLUMN_ID, COLUMN_STAMP_CATEGORY_ID, COLUMN_STAMP_NAME, COLUMN_THUMBNAIL_URL, COLUMN_STAMP_URL, COLUMN_WIDTH, COLUMN_HEIGHT, COLUMN_SORT_ORDER, COLUMN_DISPLAY_FLAG};
    public static final String[] idColumns = {COLUMN_ID};

    /** ID **/
    private long            id;

    public long getId() {
        return id;
    }

    public void assignId(long id) {
        this.id = id;
    }

    /** スタンプカテゴリID **/
    private long            stampCategoryId;

    public void setStampCategoryId(long value) {
        // Called before the assignment, so setIfChanged compares against the value being replaced.
        setIfChanged(COLUMN_STAMP_CATEGORY_ID, this.stampCategoryId, value);

        this.stampCategoryId = value;
    }

    /** スタンプ名 **/
    private String            stampName;

    public void setStampName(String value) {
        setIfChanged(COLUMN_STAMP_NAME, this.stampName, value);

        this.stampName = value;
    }

    /** サムネイルURL **/
    private String            thumbnailUrl;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String value) {
        setIfChanged(COLUMN_THUMBNAIL_URL, this.thumbnailUrl, value);

        this.thumbnailUrl = value;
    }

    /** スタンプURL **/
    private String            stampUrl;

    public String getStampUrl() {
        return stampUrl;
    }

    public void setStampUrl(String value) {
        setIfChanged(COLUMN_STAMP_URL, this.stampUrl, value);

        this.stampUrl = value;
    }

    /** 幅 **/
    private int            width;

    public int getWidth() {
        return width;
    }

    public void setWidth(int value) {
        setIfChanged(COLUMN_WIDTH, this.width, value);

        this.width = value;
    }

    /** 高さ **/
    private int            height;

    public int getHeight() {
        return height;
    }

    public void setHeight(int value) {
        setIfChanged(COLUMN_HEIGHT, this.height, value);

        this.height = value;
    }

    /** 表示順 **/
    private int            sortOrder;

    public void setSortOrder(int value) {
        setIfChanged(COLUMN_SORT_ORDER, this.sortOrder, value);

        this.sortOrder = value;
    }

    /** 表示フラグ **/
    private int            displayFlag;

    public void setDisplayFlag(int value) {
        setIfChanged(COLUMN_DISPLAY_FLAG, this.displayFlag, value);

        this.displayFlag = value;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumns() {
        // Only the id column; the full column list is returned from getNullableColumns.
        return idColumns;
    }

    @Override
    public String[] getNullableColumns() {
        return columns;
    }

    @Override
    protected boolean isAllowUpdateNull() {
        return true;
    }

    @Override
    public String[] getPrimaryKeys() {
        // A single key value, the id as decimal text, e.g. 7 gives {"7"}.
        return new String[]{Long.toString(id)};
    }

    /**
     * ContentValuesにデータを詰める
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // Every field is written including id, so the stored row keeps the id set by assignId.
        cv.put(COLUMN_ID, id);		// ID
        cv.put(COLUMN_STAMP_CATEGORY_ID, stampCategoryId);		// スタンプカテゴリID
        cv.put(COLUMN_STAMP_NAME, stampName);		// スタンプ名
        cv.put(COLUMN_THUMBNAIL_URL, thumbnailUrl);		// サムネイルURL
        cv.put(COLUMN_STAMP_URL, stampUrl);		// スタンプURL
        cv.put(COLUMN_WIDTH, width);		// 幅
        cv.put(COLUMN_HEIGHT, height);		// 高さ
        cv.put(COLUMN_SORT_ORDER, sortOrder);		// 表示順
        cv.put(COLUMN_DISPLAY_FLAG, displayFlag);		// 表示フラグ

        return cv;
    }

    @Override
    public void setId(long _id) {
        // ignore
    }

    /**
     * Copies id, width, height and both URLs into a new Stamp and attaches the given file;
     * category, name, sort order and display flag are not carried over. The file is stored as
     * passed and not checked here.
     */
    public Stamp toStamp(File stampFile) {
        Stamp s = new Stamp(getId());
        s.setWidth(getWidth());
        s.setHeight(getHeight());
        s.setStampFile(stampFile);
        s.setStampThumbnailUrl(getThumbnailUrl());
        s.setStampUrl(getStampUrl());
        return s;
    }
}
