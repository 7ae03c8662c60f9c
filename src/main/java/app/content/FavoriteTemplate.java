/*
 * Records that a template is a favorite, together with a synced flag, a soft-delete flag and a
 * creation date. Each data setter calls setIfChanged with the column name, the current value and
 * the new value before it overwrites the field. FavoriteTemplateDao.toggleFavorite drives these
 * setters and then saves the record.
 */
package app.content;

import android.content.ContentValues;

import java.util.Calendar;

import app.storage.Entity;
import app.storage.SimpleEntity;

/**
 * テンプレートのお気に入りを表します。
 */
public class FavoriteTemplate extends SimpleEntity {
  public static final String TEMPLATE_ID = "template_id";

  public static final String SYNCED = "synced";

  public static final String DELETED = "deleted";

  public static final String CREATE_DATE = "create_date";

  public static final String[] ID_COLUMNS = {
      "_id"
  };

  public static final String[] ALL_COLUMNS = {
      "_id",
      TEMPLATE_ID,
      SYNCED,
      DELETED,
      CREATE_DATE
  };

  private long id;

  private long templateId;

  private boolean synced;

  private boolean deleted;

  private Calendar createDate;

  public long getTemplateId() {
    return templateId;
  }

  public boolean isDeleted() {
    return deleted;
  }

  public void setCreateDate(Calendar createDate) {
    // setIfChanged has to run before the assignment; after it, the old value would already be
    // gone.
    setIfChanged(CREATE_DATE, this.createDate, createDate);
    this.createDate = createDate;
  }

  public void setDeleted(boolean deleted) {
    setIfChanged(DELETED, this.deleted, deleted);
    this.deleted = deleted;
  }

  public void setRecordId(long id) {
    this.id = id;
  }

  public void setSynced(boolean synced) {
    setIfChanged(SYNCED, this.synced, synced);
    this.synced = synced;
  }

  public void setTemplateId(long templateId) {
    setIfChanged(TEMPLATE_ID, this.templateId, templateId);
    this.templateId = templateId;
  }

  @Override
  public String[] getNullableColumns() {
    return ALL_COLUMNS;
  }

  @Override
  public String[] getColumns() {
    return ID_COLUMNS;
  }

  @Override
  public String[] getPrimaryKeys() {
    // The key is id as decimal text.
    return new String[] {
        Long.toString(id)
    };
  }

  @Override
  public String getTableName() {
    return "favorite_template";
  }

  /**
   * Answers true, unlike DocumentRecord.
   */
  @Override
  protected boolean isAllowUpdateNull() {
    return true;
  }

  @Override
  public void setId(long id) {
    this.id = id;
  }

  @Override
  public ContentValues toContentValues() {
    ContentValues cv = new ContentValues();
    cv.put(TEMPLATE_ID, templateId);
    // Booleans become 1 or 0, and FavoriteTemplateDao reads only 1 back as true.
    cv.put(SYNCED, synced ? 1 : 0);
    cv.put(DELETED, deleted ? 1 : 0);
    cv.put(CREATE_DATE, Entity.toMillis(createDate));
    return cv;
  }
}
