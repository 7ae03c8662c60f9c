/*
 * Holds one text placeholder row: the template detail, API id, center point, width and height, a
 * default alignment code and a default text. toTextPlaceholder combines these with the font face,
 * color id, text size and direction taken from a TemplateDetail, so building the model needs both
 * this row and a template detail. toContentValues writes the eight data columns without _id.
 */
package app.content;

import android.content.ContentValues;

import app.storage.SimpleEntity;
import jp.veltevo.nengacore.model.TextPlaceholder;

/**
 * 文字プレースホルダを表します。
 */
public class TextPlaceholderRecord extends SimpleEntity {
  public static final String TEMPLATE_DETAIL_ID = "template_detail_id";

  public static final String API_ID = "api_id";

  public static final String CENTER_X = "center_x";

  public static final String CENTER_Y = "center_y";

  public static final String WIDTH = "width";

  public static final String HEIGHT = "height";

  /**
   * The column names contain a text_ part that the fields defaultAlignment and defaultValue lack.
   */
  public static final String DEFAULT_TEXT_ALIGNMENT = "default_text_alignment";

  public static final String DEFAULT_TEXT_VALUE = "default_text_value";

  public static final String[] ID_COLUMNS = {
      "_id"
  };

  public static final String[] ALL_COLUMNS = {
      "_id",
      TEMPLATE_DETAIL_ID,
      API_ID,
      CENTER_X,
      CENTER_Y,
      WIDTH,
      HEIGHT,
      DEFAULT_TEXT_ALIGNMENT,
      DEFAULT_TEXT_VALUE
  };

  private long id;

  private long templateDetailId;

  private long apiId;

  private int centerX;

  private int centerY;

  private int width;

  private int height;

  private int defaultAlignment;

  private String defaultValue;

  public long getApiId() {
    return apiId;
  }

  public int getCenterX() {
    return centerX;
  }

  public int getCenterY() {
    return centerY;
  }

  public int getDefaultAlignment() {
    return defaultAlignment;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  public void setApiId(long apiId) {
    this.apiId = apiId;
  }

  public void setCenterX(int centerX) {
    this.centerX = centerX;
  }

  public void setCenterY(int centerY) {
    this.centerY = centerY;
  }

  public void setDefaultAlignment(int defaultAlignment) {
    this.defaultAlignment = defaultAlignment;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setRecordId(long id) {
    this.id = id;
  }

  public void setTemplateDetailId(long templateDetailId) {
    this.templateDetailId = templateDetailId;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  /**
   * templateDetail must not be null, since four of its getters are called; nothing here checks
   * that it is the detail whose id is stored in templateDetailId.
   */
  public TextPlaceholder toTextPlaceholder(TemplateDetail templateDetail) {
    // The model is keyed by the API id, not by _id.
    TextPlaceholder ph = new TextPlaceholder(getApiId());
    ph.setCenterX(getCenterX());
    ph.setCenterY(getCenterY());
    ph.setWidth(getWidth());
    ph.setHeight(getHeight());
    ph.setDefaultAlignment(getDefaultAlignment());
    ph.setDefaultValue(getDefaultValue());
    ph.setDefaultFontFace(templateDetail.getDefaultFontFace());
    ph.setDefaultColorId(templateDetail.getDefaultTextColorId());
    ph.setDefaultSize(templateDetail.getDefaultTextSize());
    ph.setDirection(templateDetail.getTextDirection());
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
    // The single key value is id as decimal text; for example, 5 gives {"5"}.
    return new String[] {
        Long.toString(id)
    };
  }

  @Override
  public String getTableName() {
    return "text_placeholder";
  }

  @Override
  public void setId(long id) {
    this.id = id;
  }

  @Override
  public ContentValues toContentValues() {
    ContentValues cv = new ContentValues();
    cv.put(TEMPLATE_DETAIL_ID, templateDetailId);
    cv.put(API_ID, apiId);
    cv.put(CENTER_X, centerX);
    cv.put(CENTER_Y, centerY);
    cv.put(WIDTH, width);
    cv.put(HEIGHT, height);
    // Alignment is stored as its int code, the same value TextPlaceholderDao reads back at cursor
    // index 7.
    cv.put(DEFAULT_TEXT_ALIGNMENT, defaultAlignment);
    cv.put(DEFAULT_TEXT_VALUE, defaultValue);
    return cv;
  }
}
