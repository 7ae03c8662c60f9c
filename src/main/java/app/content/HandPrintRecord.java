/*
 * Holds one handprint row: thumbnail and handprint URLs, width, height, a deletable flag and a
 * soft-delete flag. Its key column is id, and toContentValues writes that id along with the data
 * columns. As in FavoriteTemplate, each data setter passes the old and new value to setIfChanged
 * before assigning. toHandPrint builds the HandPrint model using a cached file that the caller
 * supplies.
 */
package app.content;

import android.content.ContentValues;

import java.io.File;

import jp.veltevo.nengacore.model.HandPrint;
import app.storage.SimpleEntity;

/**
 * 手形を表します。
 */
public class HandPrintRecord extends SimpleEntity {
  public static final String THUMBNAIL_URL = "thumbnail_url";

  public static final String HANDPRINT_URL = "handprint_url";

  public static final String WIDTH = "width";

  public static final String HEIGHT = "height";

  public static final String DELETABLE = "deletable";

  public static final String DELETED = "deleted";

  public static final String[] ID_COLUMNS = {
      "id"
  };

  public static final String[] ALL_COLUMNS = {
      "id",
      THUMBNAIL_URL,
      HANDPRINT_URL,
      WIDTH,
      HEIGHT,
      DELETABLE,
      DELETED
  };

  private long id;

  private String thumbnailUrl;

  private String handprintUrl;

  private int width;

  private int height;

  private boolean deletable;

  private boolean deleted;

  public String getHandprintUrl() {
    return handprintUrl;
  }

  public int getHeight() {
    return height;
  }

  public long getId() {
    return id;
  }

  public String getThumbnailUrl() {
    return thumbnailUrl;
  }

  public int getWidth() {
    return width;
  }

  public boolean isDeletable() {
    return deletable;
  }

  public void setDeletable(boolean deletable) {
    setIfChanged(DELETABLE, this.deletable, deletable);
    this.deletable = deletable;
  }

  public void setDeleted(boolean deleted) {
    setIfChanged(DELETED, this.deleted, deleted);
    this.deleted = deleted;
  }

  public void setHandprintUrl(String handprintUrl) {
    setIfChanged(HANDPRINT_URL, this.handprintUrl, handprintUrl);
    this.handprintUrl = handprintUrl;
  }

  public void setHeight(int height) {
    setIfChanged(HEIGHT, this.height, height);
    this.height = height;
  }

  public void setRecordId(long id) {
    this.id = id;
  }

  public void setThumbnailUrl(String thumbnailUrl) {
    setIfChanged(THUMBNAIL_URL, this.thumbnailUrl, thumbnailUrl);
    this.thumbnailUrl = thumbnailUrl;
  }

  public void setWidth(int width) {
    setIfChanged(WIDTH, this.width, width);
    this.width = width;
  }

  /**
   * The model is keyed by this row's id; the file is not stored in the row, so it has to come from
   * the caller.
   */
  public HandPrint toHandPrint(File cacheFile) {
    HandPrint hp = new HandPrint(getId());
    hp.setWidth(getWidth());
    hp.setHeight(getHeight());
    hp.setHandPrintFile(cacheFile);
    hp.setHandPrintThumbnailUrl(getThumbnailUrl());
    hp.setHandPrintUrl(getHandprintUrl());
    return hp;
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
    // The single key value is id as decimal text.
    return new String[] {
        Long.toString(id)
    };
  }

  @Override
  public String getTableName() {
    return "handprint";
  }

  @Override
  protected boolean isAllowUpdateNull() {
    return true;
  }

  /**
   * The body is empty, so a call leaves id unchanged; only setRecordId writes it.
   */
  @Override
  public void setId(long id) {
  }

  @Override
  public ContentValues toContentValues() {
    ContentValues cv = new ContentValues();
    // Unlike the other records in this package, the key is written too, so each write carries the
    // row's own id.
    cv.put("id", id);
    cv.put(THUMBNAIL_URL, thumbnailUrl);
    cv.put(HANDPRINT_URL, handprintUrl);
    cv.put(WIDTH, width);
    cv.put(HEIGHT, height);
    cv.put(DELETABLE, deletable ? 1 : 0);
    cv.put(DELETED, deleted ? 1 : 0);
    return cv;
  }
}
