/*
 * Maps handprint rows to HandPrintRecord objects and lists the ones not deleted. Unlike the other
 * tables in this package, the key column is named id rather than _id, which is why findAllActive
 * orders by "id desc", highest id first.
 */
package app.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import app.storage.EntityRepository;
import app.storage.QueryBuilder;

/**
 * 手形に対してデータアクセスを提供します。
 */
public class HandPrintDao extends EntityRepository<HandPrintRecord> {
  @Override
  public String[] getColumns() {
    return HandPrintRecord.ALL_COLUMNS;
  }

  @Override
  public String[] getPrimaryKeys() {
    return HandPrintRecord.ID_COLUMNS;
  }

  @Override
  public String getTableName() {
    return "handprint";
  }

  @Override
  protected HandPrintRecord readEntity(Cursor c) {
    HandPrintRecord e = new HandPrintRecord();
    // The index follows HandPrintRecord.ALL_COLUMNS; deletable and deleted are 1 or 0 integers,
    // and only 1 reads as true.
    int i = 0;
    e.setRecordId(c.getLong(i++));
    e.setThumbnailUrl(c.getString(i++));
    e.setHandprintUrl(c.getString(i++));
    e.setWidth(c.getInt(i++));
    e.setHeight(c.getInt(i++));
    e.setDeletable(c.getInt(i++) == 1);
    e.setDeleted(c.getInt(i++) == 1);
    return e;
  }

  public List<HandPrintRecord> findAllActive(SQLiteDatabase db) {
    QueryBuilder q = new QueryBuilder();
    q.andWhere(HandPrintRecord.DELETED + "=?");
    // 0 selects rows whose deleted flag was written as false.
    q.addArg(0);
    return query(db, q.getWhere(), q.getArgs(), null, null, "id desc", null);
  }
}
