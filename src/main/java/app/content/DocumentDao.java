/*
 * Reads and counts rows of the document table for the EntityRepository base. countActive and
 * findAllActive both build a deleted=? condition with QueryBuilder and bind 0, so documents whose
 * deleted flag was written as true are skipped. findAllActive also sorts by update_date
 * descending, newest first. readEntity maps each cursor row by position into a DocumentRecord.
 */
package app.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import app.storage.Entity;
import app.storage.EntityRepository;
import app.storage.QueryBuilder;

/**
 * ドキュメントに対する各種データアクセスを提供するクラスです。
 */
public class DocumentDao extends EntityRepository<DocumentRecord> {
  @Override
  public String[] getColumns() {
    return DocumentRecord.ALL_COLUMNS;
  }

  @Override
  public String[] getPrimaryKeys() {
    return DocumentRecord.ID_COLUMNS;
  }

  @Override
  public String getTableName() {
    return "document";
  }

  /**
   * 削除されていないドキュメントの件数を取得します。
   *
   * @param db データベース。
   * @return 件数。
   */
  public int countActive(SQLiteDatabase db) {
    QueryBuilder q = new QueryBuilder();
    q.andWhere(DocumentRecord.DELETED + "=?");
    // 0 is the value DocumentRecord.toContentValues writes when deleted is false.
    q.addArg(0);
    return count(db, q.getWhere(), q.getArgs());
  }

  @Override
  protected DocumentRecord readEntity(Cursor c) {
    DocumentRecord e = new DocumentRecord();
    // The running index follows DocumentRecord.ALL_COLUMNS order, so inserting a column there
    // shifts every later read.
    int i = 0;
    e.setRecordId(c.getLong(i++));
    e.setApiDesignId(c.getLong(i++));
    e.setOrientation(c.getInt(i++));
    e.setPaperType(c.getInt(i++));
    e.setThumbnailUrl(c.getString(i++));
    // Flags come back as 1 or 0, and any value other than 1 reads as false.
    e.setOrderFlag(c.getInt(i++) == 1);
    e.setDisplayFlag(c.getInt(i++) == 1);
    e.setDeleted(c.getInt(i++) == 1);
    // Dates are stored as long values and are turned back into Calendar objects through
    // Entity.toCalendar.
    e.setCreateDate(Entity.toCalendar(c.getLong(i++)));
    e.setUpdateDate(Entity.toCalendar(c.getLong(i++)));
    return e;
  }

  /**
   * 非削除のドキュメント一覧を取得します。
   *
   * @param db データベース。
   * @return ドキュメント一覧。
   */
  public List<DocumentRecord> findAllActive(SQLiteDatabase db) {
    QueryBuilder q = new QueryBuilder();
    q.andWhere(DocumentRecord.DELETED + "=?");
    q.addArg(0);
    // Of the trailing arguments only the order is set, so the newest update comes first.
    return query(db, q.getWhere(), q.getArgs(), null, null, DocumentRecord.UPDATE_DATE + " desc", null);
  }
}
