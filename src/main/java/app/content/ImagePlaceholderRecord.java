/*
 * Holds one image placeholder row: the template detail it belongs to, the placeholder's id from
 * the API, its left and top position, and its width and height. toContentValues writes those six
 * data columns without _id. toImagePlaceholder builds the ImagePlaceholder model from the same
 * values, keyed by the API id.
 */
package app.content;

import android.content.ContentValues;

import jp.veltevo.nengacore.model.ImagePlaceholder;
import app.storage.SimpleEntity;

/**
 * 画像プレースホルダを表します。
 */
public class ImagePlaceholderRecord extends SimpleEntity {
  public static final String TEMPLATE_DETAIL_ID = "template_detail_id";

  public static final String API_ID = "api_id";

  public static final String POSITION_LEFT = "position_left";

  public static final String POSITION_TOP = "position_top";

  public static final String WIDTH = "width";

  public static final String HEIGHT = "height";

  public static final String[] ID_COLUMNS = {
      "_id"
  };

  public static final String[] ALL_COLUMNS = {
      "_id",
      TEMPLATE_DETAIL_ID,
      API_ID,
      POSITION_LEFT,
      POSITION_TOP,
      WIDTH,
      HEIGHT
  };

  private long id;

  private long templateDetailId;

  private long apiId;

  private int positionLeft;

  private int positionTop;

  private int width;

  private int height;

  public long getApiId() {
    return apiId;
  }

  public int getHeight() {
    return height;
  }

  public int getPositionLeft() {
    return positionLeft;
  }

  public int getPositionTop() {
    return positionTop;
  }

  public int getWidth() {
    return width;
  }

  public void setApiId(long apiId) {
    this.apiId = apiId;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setRecordId(long id) {
    this.id = id;
  }

  public void setPositionLeft(int positionLeft) {
    this.positionLeft = positionLeft;
  }

  public void setPositionTop(int positionTop) {
    this.positionTop = positionTop;
  }

  public void setTemplateDetailId(long templateDetailId) {
    this.templateDetailId = templateDetailId;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  /**
   * The model takes the API id, not _id, and leaves out templateDetailId; the position is given as
   * left and top, whereas text placeholders use a center point.
   */
  public ImagePlaceholder toImagePlaceholder() {
    ImagePlaceholder ph = new ImagePlaceholder(getApiId());
    ph.setLeft(getPositionLeft());
    ph.setTop(getPositionTop());
    ph.setWidth(getWidth());
    ph.setHeight(getHeight());
    return ph;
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
    return "image_placeholder";
  }

  @Override
  public void setId(long id) {
    this.id = id;
  }

  @Override
  public ContentValues toContentValues() {
    ContentValues cv = new ContentValues();
    // _id is omitted; the key travels through getPrimaryKeys instead.
    cv.put(TEMPLATE_DETAIL_ID, templateDetailId);
    cv.put(API_ID, apiId);
    cv.put(POSITION_LEFT, positionLeft);
    cv.put(POSITION_TOP, positionTop);
    cv.put(WIDTH, width);
    cv.put(HEIGHT, height);
    return cv;
  }
}
