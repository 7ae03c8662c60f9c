/*
 * saveEncrypted builds the plain values, replaces each non-null encrypted column with the result
 * of key.encrypt, and writes them through Entity.write.
 */
package app.storage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import crypto.CryptoKey;

/**
 * A row whose encrypted columns are stored encrypted with a key.
 */
public abstract class EncryptedEntity extends Entity {

    protected abstract String[] getEncryptedColumns();

    public void saveEncrypted(SQLiteDatabase db, CryptoKey key) {
        ContentValues values = toContentValues();
        for (String column : getEncryptedColumns()) {
            String plain = values.getAsString(column);
            // Null values pass through unencrypted. On an update, write drops them unless nulls
            // are allowed.
            if (plain != null) {
                values.put(column, key.encrypt(plain));
            }
        }
        write(db, values);
    }
}
