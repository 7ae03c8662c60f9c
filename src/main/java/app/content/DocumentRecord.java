/*
 * Holds one document row: the design id from the API, orientation and paper type codes, a
 * thumbnail URL, order, display and deleted flags, and creation and update dates. Flags are
 * written as 1 or 0 and both dates go through Entity.toMillis, which matches how
 * DocumentDao.readEntity reads them back. The key is the id as text and is kept apart from the
 * data values.
 */
package app.content;

import android.content.ContentValues;

import java.util.Calendar;

import app.storage.Entity;
import app.storage.SimpleEntity;

/**
 * ドキュメントを表します。
 */
public class DocumentRecord extends SimpleEntity {
  public static final String API_DESIGN_ID = "api_design_id";

  public static final String ORIENTATION = "orientation";

  public static final String PAPER_TYPE = "paper_type";

  public static final String THUMBNAIL_URL = "thumbnail_url";

  public static final String ORDER_FLAG = "order_flag";

  public static final String DISPLAY_FLAG = "display_flag";

  public static final String DELETED = "deleted";

  public static final String CREATE_DATE = "create_date";

  public static final String UPDATE_DATE = "update_date";

  public static final String[] ID_COLUMNS = {
      "_id"
  };

  public static final String[] ALL_COLUMNS = {
      "_id",
      API_DESIGN_ID,
      ORIENTATION,
      PAPER_TYPE,
      THUMBNAIL_URL,
      ORDER_FLAG,
      DISPLAY_FLAG,
      DELETED,
      CREATE_DATE,
      UPDATE_DATE
  };

  private long id;

  private long apiDesignId;

  private int orientation;

  private int paperType;

  private String thumbnailUrl;

  private boolean orderFlag;

  private boolean displayFlag;

  private boolean deleted;

  private Calendar createDate;

  private Calendar updateDate;

  public long getApiDesignId() {
    return apiDesignId;
  }

  public boolean isDisplayFlag() {
    return displayFlag;
  }

  public long getId() {
    return id;
  }

  public boolean isOrderFlag() {
    return orderFlag;
  }

  public int getOrientation() {
    return orientation;
  }

  public String getThumbnailUrl() {
    return thumbnailUrl;
  }

  public void setApiDesignId(long apiDesignId) {
    this.apiDesignId = apiDesignId;
  }

  public void setCreateDate(Calendar createDate) {
    this.createDate = createDate;
  }

  public void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }

  public void setDisplayFlag(boolean displayFlag) {
    this.displayFlag = displayFlag;
  }

  public void setRecordId(long id) {
    this.id = id;
  }

  public void setOrderFlag(boolean orderFlag) {
    this.orderFlag = orderFlag;
  }

  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  public void setPaperType(int paperType) {
    this.paperType = paperType;
  }

  public void setThumbnailUrl(String thumbnailUrl) {
    this.thumbnailUrl = thumbnailUrl;
  }

  public void setUpdateDate(Calendar updateDate) {
    this.updateDate = updateDate;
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
    // The single key value is id as decimal text; for example, id 3 gives {"3"}.
    return new String[] {
        Long.toString(id)
    };
  }

  @Override
  public String getTableName() {
    return "document";
  }

  /**
   * This is the only isAllowUpdateNull override in this package that answers false;
   * FavoriteTemplate and HandPrintRecord answer true.
   */
  @Override
  protected boolean isAllowUpdateNull() {
    return false;
  }

  @Override
  public void setId(long id) {
    this.id = id;
  }

  @Override
  public ContentValues toContentValues() {
    ContentValues cv = new ContentValues();
    // _id is omitted; the key reaches the storage layer through getPrimaryKeys instead.
    cv.put(API_DESIGN_ID, apiDesignId);
    cv.put(ORIENTATION, orientation);
    cv.put(PAPER_TYPE, paperType);
    cv.put(THUMBNAIL_URL, thumbnailUrl);
    cv.put(ORDER_FLAG, orderFlag ? 1 : 0);
    cv.put(DISPLAY_FLAG, displayFlag ? 1 : 0);
    // A document that is not deleted gets 0, the value that DocumentDao's active queries filter
    // on.
    cv.put(DELETED, deleted ? 1 : 0);
    // The long form written here is what readEntity turns back into a Calendar with toCalendar.
    cv.put(CREATE_DATE, Entity.toMillis(createDate));
    cv.put(UPDATE_DATE, Entity.toMillis(updateDate));
    return cv;
  }
}
