/*
 * Carries one default_stamp row: the template detail it belongs to, the stamp id, the center
 * point, scale, rotation, stamp URL and sort order. toContentValues writes every column except
 * _id, while getPrimaryKeys returns the id as text, so the key travels apart from the data.
 * toDefaultStamp builds the DefaultStamp model and takes the Stamp object from the caller, because
 * the record holds only the stamp's id.
 */
package app.content;

import android.content.ContentValues;

import jp.veltevo.nengacore.model.DefaultStamp;
import jp.veltevo.nengacore.model.Stamp;
import app.storage.SimpleEntity;

/**
 * デフォルトスタンプを表します。
 */
public class DefaultStampRecord extends SimpleEntity {
  public static final String TEMPLATE_DETAIL_ID = "template_detail_id";

  public static final String STAMP_ID = "stamp_id";

  public static final String CENTER_X = "center_x";

  public static final String CENTER_Y = "center_y";

  public static final String SCALE = "scale";

  public static final String ROTATION = "rotation";

  public static final String STAMP_URL = "stamp_url";

  public static final String SORT_ORDER = "sort_order";

  public static final String[] ID_COLUMNS = {
      "_id"
  };

  public static final String[] ALL_COLUMNS = {
      "_id",
      TEMPLATE_DETAIL_ID,
      STAMP_ID,
      CENTER_X,
      CENTER_Y,
      SCALE,
      ROTATION,
      STAMP_URL,
      SORT_ORDER
  };

  private long id;

  private long templateDetailId;

  private long stampId;

  private int centerX;

  private int centerY;

  private float scale;

  private float rotation;

  private String stampUrl;

  private int sortOrder;

  public int getCenterX() {
    return centerX;
  }

  public int getCenterY() {
    return centerY;
  }

  public float getRotation() {
    return rotation;
  }

  public float getScale() {
    return scale;
  }

  public long getStampId() {
    return stampId;
  }

  public void setCenterX(int centerX) {
    this.centerX = centerX;
  }

  public void setCenterY(int centerY) {
    this.centerY = centerY;
  }

  public void setRecordId(long id) {
    this.id = id;
  }

  public void setRotation(float rotation) {
    this.rotation = rotation;
  }

  public void setScale(float scale) {
    this.scale = scale;
  }

  public void setSortOrder(int sortOrder) {
    this.sortOrder = sortOrder;
  }

  public void setStampId(long stampId) {
    this.stampId = stampId;
  }

  public void setStampUrl(String stampUrl) {
    this.stampUrl = stampUrl;
  }

  public void setTemplateDetailId(long templateDetailId) {
    this.templateDetailId = templateDetailId;
  }

  /**
   * The model's id is the stamp id, not this row's _id. stampUrl, sortOrder and templateDetailId
   * are not carried over.
   */
  public DefaultStamp toDefaultStamp(Stamp stamp) {
    DefaultStamp ds = new DefaultStamp();
    ds.setId(getStampId());
    ds.setCenterX(getCenterX());
    ds.setCenterY(getCenterY());
    ds.setScale(getScale());
    ds.setRotation(getRotation());
    ds.setStamp(stamp);
    return ds;
  }

  @Override
  public String[] getNullableColumns() {
    return ALL_COLUMNS;
  }

  /**
   * This returns only the id column, unlike DefaultStampDao.getColumns, which returns ALL_COLUMNS.
   */
  @Override
  public String[] getColumns() {
    return ID_COLUMNS;
  }

  @Override
  public String[] getPrimaryKeys() {
    // The single key value is id as decimal text; for example, 42 gives "42".
    return new String[] {
        Long.toString(id)
    };
  }

  @Override
  public String getTableName() {
    return "default_stamp";
  }

  @Override
  public void setId(long id) {
    this.id = id;
  }

  @Override
  public ContentValues toContentValues() {
    ContentValues cv = new ContentValues();
    // _id is left out, so these values hold only data columns.
    cv.put(TEMPLATE_DETAIL_ID, templateDetailId);
    cv.put(STAMP_ID, stampId);
    cv.put(CENTER_X, centerX);
    cv.put(CENTER_Y, centerY);
    cv.put(SCALE, scale);
    cv.put(ROTATION, rotation);
    cv.put(STAMP_URL, stampUrl);
    cv.put(SORT_ORDER, sortOrder);
    return cv;
  }
}
