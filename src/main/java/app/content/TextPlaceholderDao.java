/*
 * Maps text_placeholder rows to TextPlaceholderRecord objects and finds the placeholder for a
 * given template detail and API id. readEntity reads nine columns by position in
 * TextPlaceholderRecord.ALL_COLUMNS order. findByDetailAndApi requires both conditions to hold and
 * binds detailId first, then apiId.
 */
package app.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.storage.EntityRepository;
import app.storage.QueryBuilder;

/**
 * TextPlaceholderに対するデータアクセスを提供するクラスです。
 */
public class TextPlaceholderDao extends EntityRepository<TextPlaceholderRecord> {
  @Override
  public String[] getColumns() {
    return TextPlaceholderRecord.ALL_COLUMNS;
  }

  @Override
  public String[] getPrimaryKeys() {
    return TextPlaceholderRecord.ID_COLUMNS;
  }

  @Override
  public String getTableName() {
    return "text_placeholder";
  }

  @Override
  protected TextPlaceholderRecord readEntity(Cursor c) {
    TextPlaceholderRecord e = new TextPlaceholderRecord();
    e.setRecordId(c.getLong(0));
    e.setTemplateDetailId(c.getLong(1));
    e.setApiId(c.getLong(2));
    e.setCenterX(c.getInt(3));
    e.setCenterY(c.getInt(4));
    e.setWidth(c.getInt(5));
    e.setHeight(c.getInt(6));
    // Index 7 is default_text_alignment and index 8 is default_text_value, whose names differ from
    // the fields they fill.
    e.setDefaultAlignment(c.getInt(7));
    e.setDefaultValue(c.getString(8));
    return e;
  }

  public TextPlaceholderRecord findByDetailAndApi(SQLiteDatabase db, long detailId, long apiId) {
    QueryBuilder q = new QueryBuilder();
    q.andWhere(TextPlaceholderRecord.TEMPLATE_DETAIL_ID + "=?");
    q.addArg(detailId);
    // Each addArg follows its own andWhere so that each argument lines up with its ? mark.
    q.andWhere(TextPlaceholderRecord.API_ID + "=?");
    q.addArg(apiId);
    return findOne(db, q.getWhere(), q.getArgs());
  }
}
