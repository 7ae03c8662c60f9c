/*
 * Reads account rows back into Account objects through the CursorEntityMapper base, which receives
 * the CryptoKey in the constructor. The class gives the base each column's storage type, the
 * encrypted columns, which are the same four as Account.WRITABLE_COLUMNS, and a build step that
 * turns a row's values into an Account. findAccount asks for one row with no selection at all.
 */
package app.content;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.storage.CursorEntityMapper;
import app.storage.Entity;
import crypto.CryptoKey;

/**
 * アカウントに対する、データアクセスロジックを表します。
 */
public class AccountDao extends CursorEntityMapper<Account> {
  public AccountDao(CryptoKey key) {
    super(key);
  }

  @Override
  public String[] getColumns() {
    return Account.ALL_COLUMNS;
  }

  @Override
  public String[] getPrimaryKeys() {
    return SubcategoryTemplate.idColumns;
  }

  @Override
  public String getTableName() {
    return "account";
  }

  @Override
  protected Entity.ColumnType columnType(String column) {
    if ("_id".equals(column)) {
      return Entity.ColumnType.LONG;
    } else if (Account.DEVICE_ID.equals(column)) {
      return Entity.ColumnType.STRING;
    } else if (Account.SESSION_ID.equals(column)) {
      return Entity.ColumnType.STRING;
    } else if (Account.LOGGED_IN.equals(column)) {
      return Entity.ColumnType.INTEGER;
    } else if (Account.LOGIN_ID.equals(column)) {
      return Entity.ColumnType.STRING;
    } else if (Account.PASSWORD.equals(column)) {
      return Entity.ColumnType.STRING;
    }
    // Any column outside Account.ALL_COLUMNS ends here, so a new column needs its own branch
    // above.
    throw new IllegalArgumentException();
  }

  @Override
  protected String[] encryptedColumns() {
    return Account.WRITABLE_COLUMNS;
  }

  @Override
  protected Account build(ContentValues values) {
    Account account = new Account();
    // getAsLong returns a Long that is unboxed by setRecordId, so a null _id value would throw
    // here.
    account.setRecordId(values.getAsLong("_id"));
    account.setDeviceId(values.getAsString(Account.DEVICE_ID));
    account.setSessionId(values.getAsString(Account.SESSION_ID));
    // The Integer is unboxed and compared with 1, so 0 gives false and a null value would throw.
    account.setLoggedIn(values.getAsInteger(Account.LOGGED_IN) == 1);
    account.setLoginId(values.getAsString(Account.LOGIN_ID));
    account.setPassword(values.getAsString(Account.PASSWORD));
    return account;
  }

  public Account findAccount(SQLiteDatabase db) {
    // A null selection and null arguments apply no filter, so the result is whichever single row
    // findOne yields from the whole table.
    return findOne(db, null, null);
  }
}
