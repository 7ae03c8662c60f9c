/*
 * Holds the logged-in account's device id, session id, logged-in flag, login id and password as
 * one row of the account table, which the storage layer reaches through this class's table-name
 * and column-list overrides. toContentValues writes the five data columns but not _id. The
 * getEncryptedColumns override names the four string columns and leaves logged_in out. setRecordId
 * and setId both write the same id field.
 */
package app.content;

import android.content.ContentValues;

import app.storage.EncryptedEntity;

/**
 * 現在ログイン中のアカウントを表します。
 * このクラスによって表されるデータは暗号化されます。
 */
public class Account extends EncryptedEntity {
  public static final String DEVICE_ID = "device_id";

  public static final String SESSION_ID = "session_id";

  public static final String LOGGED_IN = "logged_in";

  public static final String LOGIN_ID = "login_id";

  public static final String PASSWORD = "password";

  /**
   * The four string columns; AccountDao returns this same array as its encrypted-column list, so
   * adding a column here changes what both classes treat as encrypted.
   */
  public static final String[] WRITABLE_COLUMNS = {
      DEVICE_ID,
      SESSION_ID,
      LOGIN_ID,
      PASSWORD
  };

  public static final String[] ID_COLUMNS = {
      "_id"
  };

  public static final String[] ALL_COLUMNS = {
      "_id",
      DEVICE_ID,
      SESSION_ID,
      LOGGED_IN,
      LOGIN_ID,
      PASSWORD
  };

  private long id;

  private String deviceId;

  private String sessionId;

  private boolean loggedIn;

  private String loginId;

  private String password;

  @Override
  protected String[] getEncryptedColumns() {
    return WRITABLE_COLUMNS;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getSessionId() {
    return sessionId;
  }

  public boolean isLoggedIn() {
    return loggedIn;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public void setRecordId(long id) {
    this.id = id;
  }

  public void setLoggedIn(boolean loggedIn) {
    this.loggedIn = loggedIn;
  }

  public void setLoginId(String loginId) {
    this.loginId = loginId;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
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
    // The key is id as decimal text, one entry for the single column in ID_COLUMNS; for example,
    // id 7 gives {"7"}.
    return new String[] {
        Long.toString(id)
    };
  }

  @Override
  public String getTableName() {
    return "account";
  }

  @Override
  public void setId(long id) {
    this.id = id;
  }

  @Override
  public ContentValues toContentValues() {
    ContentValues cv = new ContentValues();
    cv.put(DEVICE_ID, deviceId);
    cv.put(SESSION_ID, sessionId);
    // logged_in is stored as 1 or 0, and AccountDao.build reads only 1 back as true.
    cv.put(LOGGED_IN, loggedIn ? 1 : 0);
    cv.put(LOGIN_ID, loginId);
    cv.put(PASSWORD, password);
    return cv;
  }
}
