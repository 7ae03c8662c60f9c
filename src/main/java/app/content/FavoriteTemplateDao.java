/*
 * Finds favorite rows by template id and flips a template's favorite state. toggleFavorite looks
 * up the row with findByTemplateId and then inserts a new row, revives a soft-deleted one, or
 * soft-deletes a live one. Each of the three paths sets synced to false before saving.
 * toggleFavorite never removes a row; taking a template off the favorites sets deleted to true.
 */
package app.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

import app.storage.Entity;
import app.storage.EntityRepository;
import app.storage.QueryBuilder;

/**
 * テンプレートのお気に入りを取り扱うクラス。
 */
public class FavoriteTemplateDao extends EntityRepository<FavoriteTemplate> {
  @Override
  public String[] getColumns() {
    return FavoriteTemplate.ALL_COLUMNS;
  }

  @Override
  public String[] getPrimaryKeys() {
    return FavoriteTemplate.ID_COLUMNS;
  }

  @Override
  public String getTableName() {
    return "favorite_template";
  }

  @Override
  protected FavoriteTemplate readEntity(Cursor c) {
    FavoriteTemplate e = new FavoriteTemplate();
    // Filling the entity through its setters also calls setIfChanged for each column of the newly
    // built object.
    e.setRecordId(c.getLong(0));
    e.setTemplateId(c.getLong(1));
    e.setSynced(c.getInt(2) == 1);
    e.setDeleted(c.getInt(3) == 1);
    e.setCreateDate(Entity.toCalendar(c.getLong(4)));
    return e;
  }

  public FavoriteTemplate findByTemplateId(SQLiteDatabase db, long templateId) {
    QueryBuilder q = new QueryBuilder();
    q.andWhere(FavoriteTemplate.TEMPLATE_ID + "=?");
    q.addArg(templateId);
    // toggleFavorite treats a null result as meaning the template has no favorite row yet.
    return findOne(db, q.getWhere(), q.getArgs());
  }

  /**
   * 指定のテンプレートがお気に入りかどうかを切り替えます。
   *
   * @param db データベース。
   * @param templateId テンプレートID。
   * @return トグル後の状態。
   */
  public boolean toggleFavorite(SQLiteDatabase db, long templateId) {
    FavoriteTemplate favoriteTemplate = findByTemplateId(db, templateId);
    // No row exists: insert a live favorite dated now and report true.
    if (favoriteTemplate == null) {
      favoriteTemplate = new FavoriteTemplate();
      favoriteTemplate.setTemplateId(templateId);
      favoriteTemplate.setSynced(false);
      favoriteTemplate.setDeleted(false);
      favoriteTemplate.setCreateDate(Calendar.getInstance());
      favoriteTemplate.save(db);
      return true;
    }

    // A soft-deleted row is revived with a fresh create date, so a second row for the same
    // template is never inserted.
    if (favoriteTemplate.isDeleted()) {
      favoriteTemplate.setDeleted(false);
      favoriteTemplate.setSynced(false);
      favoriteTemplate.setCreateDate(Calendar.getInstance());
      favoriteTemplate.save(db);
      return true;
    }

    // A live favorite is soft-deleted and keeps its original create date; false is the new state.
    favoriteTemplate.setDeleted(true);
    favoriteTemplate.setSynced(false);
    favoriteTemplate.save(db);
    return false;
  }
}
