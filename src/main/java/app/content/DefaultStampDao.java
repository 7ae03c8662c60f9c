/*
 * Maps rows of the default_stamp table to DefaultStampRecord objects for the EntityRepository
 * base, using DefaultStampRecord's column lists.
 */
package app.content;

import android.database.Cursor;

import app.storage.EntityRepository;

/**
 * デフォルトスタンプに対するデータアクセスを提供するクラスです。
 */
public class DefaultStampDao extends EntityRepository<DefaultStampRecord> {
  @Override
  public String[] getColumns() {
    return DefaultStampRecord.ALL_COLUMNS;
  }

  @Override
  public String[] getPrimaryKeys() {
    return DefaultStampRecord.ID_COLUMNS;
  }

  @Override
  public String getTableName() {
    return "default_stamp";
  }

  @Override
  protected DefaultStampRecord readEntity(Cursor c) {
    DefaultStampRecord e = new DefaultStampRecord();
    // Cursor indexes follow DefaultStampRecord.ALL_COLUMNS, from 0 for _id to 8 for sort_order, so
    // any change to that array must be made here as well.
    e.setRecordId(c.getLong(0));
    e.setTemplateDetailId(c.getLong(1));
    e.setStampId(c.getLong(2));
    e.setCenterX(c.getInt(3));
    e.setCenterY(c.getInt(4));
    e.setScale(c.getFloat(5));
    e.setRotation(c.getFloat(6));
    e.setStampUrl(c.getString(7));
    e.setSortOrder(c.getInt(8));
    return e;
  }
}
