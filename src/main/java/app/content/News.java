/*
 * Maps one row of the news table to an object and back. NewsDao.readEntity fills an instance
 * through assignId and the setters, and each setter hands the column name with the old and new
 * value to setIfChanged before storing the new value. toContentValues then writes every field, id
 * included, as the row's values. The id is kept apart from the other fields: assignId sets it,
 * getPrimaryKeys returns it as the single key value, and the setId override leaves it untouched.
 * The publish date is a Calendar in memory and a long in the row.
 */
package app.content;

import android.content.ContentValues;

import app.storage.Entity;
import app.storage.SimpleEntity;

import java.util.Calendar;

public class News extends SimpleEntity {
    public static final String TABLE_NAME = "news";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_IMAGE_URL = "image_url";
    public static final String COLUMN_SUBJECT = "subject";
    public static final String COLUMN_PUBLISH_DATE = "publish_date";
    public static final String COLUMN_IMPORTANT_FLAG = "important_flag";
    public static final String COLUMN_FIX_FLAG = "fix_flag";
    public static final String COLUMN_CONFIRMED = "confirmed";

    /**
     * Order matters: NewsDao.readEntity reads cursor columns by position in exactly this order.
     */
    public static final String[] columns = {COLUMN_ID, COLUMN_IMAGE_URL, COLUMN_SUBJECT, COLUMN_PUBLISH_DATE, COLUMN_IMPORTANT_FLAG, COLUMN_FIX_FLAG, COLUMN_CONFIRMED};
    public static final String[] idColumns = {COLUMN_ID};

    /** お知らせID **/
    private long            id;

    public long getId() {
        return id;
    }

    public void assignId(long id) {
        this.id = id;
    }

    /** 画像URL **/
    private String            imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String value) {
        // setIfChanged runs before the field is assigned so it still receives the previous value;
        // swapping the two lines would compare the new value with itself.
        setIfChanged(COLUMN_IMAGE_URL, this.imageUrl, value);

        this.imageUrl = value;
    }

    /** 件名 **/
    private String            subject;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String value) {
        setIfChanged(COLUMN_SUBJECT, this.subject, value);

        this.subject = value;
    }

    /** 掲載日 **/
    private Calendar            publishDate;

    public Calendar getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Calendar value) {
        setIfChanged(COLUMN_PUBLISH_DATE, this.publishDate, value);

        this.publishDate = value;
    }

    /** 重要フラグ **/
    private int            importantFlag;

    public int getImportantFlag() {
        return importantFlag;
    }

    public void setImportantFlag(int value) {
        setIfChanged(COLUMN_IMPORTANT_FLAG, this.importantFlag, value);

        this.importantFlag = value;
    }

    /** 固定フラグ **/
    private int            fixFlag;

    public void setFixFlag(int value) {
        setIfChanged(COLUMN_FIX_FLAG, this.fixFlag, value);

        this.fixFlag = value;
    }

    /** 確認済フラグ **/
    private boolean confirmed;

    public boolean isConfirmed() {
        return this.confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        setIfChanged(COLUMN_CONFIRMED, this.confirmed, confirmed);

        this.confirmed = confirmed;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumns() {
        // Reports only the id column; the full column list is returned from getNullableColumns
        // instead.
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
        // The key is the id as decimal text, e.g. id 42 gives {"42"}, one entry to match the
        // single name in idColumns.
        return new String[]{Long.toString(id)};
    }

    /**
     * ContentValuesにデータを詰める
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ID, id);		// お知らせID
        cv.put(COLUMN_IMAGE_URL, imageUrl);		// 画像URL
        cv.put(COLUMN_SUBJECT, subject);		// 件名
        // Stored as epoch milliseconds; NewsDao turns it back with Entity.toCalendar.
        cv.put(COLUMN_PUBLISH_DATE, Entity.toMillis(publishDate));		// 掲載日
        cv.put(COLUMN_IMPORTANT_FLAG, importantFlag);		// 重要フラグ
        cv.put(COLUMN_FIX_FLAG, fixFlag);		// 固定フラグ
        // The boolean is stored as 1 or 0, which NewsDao reads back with ==1 and filters on with
        // confirmed=?.
        cv.put(COLUMN_CONFIRMED, confirmed ? 1 : 0);		// 確認済フラグ

        return cv;
    }

    /**
     * Leaves the id unchanged, so only assignId sets it.
     */
    @Override
    public void setId(long id) {
        // ignore
    }
}
