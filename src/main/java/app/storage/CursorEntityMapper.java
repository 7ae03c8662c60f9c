/*
 * Maps one row of a table into an entity. findOne queries at most one row, copies each requested
 * column into ContentValues by its declared type, decrypts the columns named as encrypted, and
 * passes the values to build. Subclasses supply the table, the columns and their types.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.List;

import crypto.CryptoKey;

/**
 * Reads rows of an encrypted table: each column is read by its type, the encrypted columns are
 * decrypted with the key, and build makes the entity from the values.
 */
public abstract class CursorEntityMapper<T extends EncryptedEntity> {

    private final CryptoKey key;

    protected CursorEntityMapper(CryptoKey key) {
        this.key = key;
    }

    public abstract String[] getColumns();

    public abstract String[] getPrimaryKeys();

    public abstract String getTableName();

    protected abstract Entity.ColumnType columnType(String column);

    protected abstract String[] encryptedColumns();

    protected abstract T build(ContentValues values);

    public T findOne(SQLiteDatabase db, String selection, String[] selectionArgs) {
        String[] columns = getColumns();
        Cursor cursor = db.query(getTableName(), columns, selection, selectionArgs, null, null,
                null, "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            List<String> encrypted = Arrays.asList(encryptedColumns());
            ContentValues values = new ContentValues();
            // Cursor index i matches the position in getColumns, because the query requested
            // exactly those columns.
            for (int i = 0; i < columns.length; i++) {
                String column = columns[i];
                Entity.ColumnType type = columnType(column);
                // Nulls are checked first, so decrypt is never called on null. LONG and INTEGER
                // columns are read as numbers before the encrypted check, so only columns of other
                // types are decrypted.
                if (cursor.isNull(i)) {
                    values.putNull(column);
                } else if (type == Entity.ColumnType.LONG) {
                    values.put(column, cursor.getLong(i));
                } else if (type == Entity.ColumnType.INTEGER) {
                    values.put(column, cursor.getInt(i));
                } else if (encrypted.contains(column)) {
                    values.put(column, key.decrypt(cursor.getString(i)));
                } else {
                    values.put(column, cursor.getString(i));
                }
            }
            T entity = build(values);
            // Marking the entity stored makes a later save update the row by its keys instead of
            // inserting it.
            entity.markStored();
            return entity;
        } finally {
            cursor.close();
        }
    }
}
