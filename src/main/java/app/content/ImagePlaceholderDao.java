/*
 * Maps image_placeholder rows to ImagePlaceholderRecord objects and finds the placeholder for a
 * given template detail and API id. findByDetailAndApi joins two conditions with andWhere and
 * binds their arguments in the same order as the ? marks.
 */
package app.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.storage.EntityRepository;
import app.storage.QueryBuilder;

/**
 * 画像プレースホルダを操作するデータアクセスを提供するクラスです。
 */
public class ImagePlaceholderDao extends EntityRepository<ImagePlaceholderRecord> {
  @Override
  public String[] getColumns() {
    return ImagePlaceholderRecord.ALL_COLUMNS;
  }

  @Override
  public String[] getPrimaryKeys() {
    return ImagePlaceholderRecord.ID_COLUMNS;
  }

  @Override
  public String getTableName() {
    return "image_placeholder";
  }

  @Override
  protected ImagePlaceholderRecord readEntity(Cursor c) {
    ImagePlaceholderRecord e = new ImagePlaceholderRecord();
    // The index follows ImagePlaceholderRecord.ALL_COLUMNS, from 0 for _id to 6 for height.
    e.setRecordId(c.getLong(0));
    e.setTemplateDetailId(c.getLong(1));
    e.setApiId(c.getLong(2));
    e.setPositionLeft(c.getInt(3));
    e.setPositionTop(c.getInt(4));
    e.setWidth(c.getInt(5));
    e.setHeight(c.getInt(6));
    return e;
  }

  public ImagePlaceholderRecord findByDetailAndApi(SQLiteDatabase db, long detailId, long apiId) {
    QueryBuilder q = new QueryBuilder();
    q.andWhere(ImagePlaceholderRecord.TEMPLATE_DETAIL_ID + "=?");
    // Each addArg comes straight after its own andWhere, so detailId binds to the first ? and
    // apiId to the second.
    q.addArg(detailId);
    q.andWhere(ImagePlaceholderRecord.API_ID + "=?");
    q.addArg(apiId);
    return findOne(db, q.getWhere(), q.getArgs());
  }
}
