/*
 * Provides the common queries and writes for one table, built on db.query with the subclass's
 * table and column list. Every row read goes through load, which builds the entity with readEntity
 * and marks it stored. This holds whether rows are read together by query or one at a time through
 * EntityCursor.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the rows of one table. getColumns gives every column in the order readEntity
 * reads them, getPrimaryKeys the key column names.
 */
public abstract class EntityRepository<T extends Entity> {

    public abstract String[] getColumns();

    public abstract String[] getPrimaryKeys();

    public abstract String getTableName();

    protected abstract T readEntity(Cursor cursor);

    public List<T> query(SQLiteDatabase db, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        Cursor cursor = db.query(getTableName(), getColumns(), selection, selectionArgs, groupBy,
                having, orderBy, limit);
        // The cursor is closed even if readEntity throws.
        try {
            return readList(cursor);
        } finally {
            cursor.close();
        }
    }

    public T queryOne(SQLiteDatabase db, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        // Limit "1" keeps the read to a single row. The result is null when no row matches.
        List<T> list = query(db, selection, selectionArgs, groupBy, having, orderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public T findOne(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return queryOne(db, selection, selectionArgs, null, null, null);
    }

    public T findById(SQLiteDatabase db, long id) {
        // Matches on the first key column only, so that column must hold the numeric id.
        return findOne(db, getPrimaryKeys()[0] + "=?", new String[]{Long.toString(id)});
    }

    public List<T> findAll(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return query(db, selection, selectionArgs, null, null, null, null);
    }

    public int count(SQLiteDatabase db, String selection, String[] selectionArgs) {
        // The long count from queryNumEntries is narrowed to int.
        return (int) DatabaseUtils.queryNumEntries(db, getTableName(), selection, selectionArgs);
    }

    public int delete(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete(getTableName(), selection, selectionArgs);
    }

    public int deleteAll(SQLiteDatabase db) {
        // A null selection deletes every row of the table.
        return delete(db, null, null);
    }

    public int update(SQLiteDatabase db, ContentValues values, String selection,
            String[] selectionArgs) {
        // Writes the values straight to the table without touching any entity's stored state.
        return db.update(getTableName(), values, selection, selectionArgs);
    }

    public EntityCursor<T> queryCursor(SQLiteDatabase db, String selection,
            String[] selectionArgs) {
        // The cursor stays open. The caller owns it and must close it through EntityCursor.close.
        return new EntityCursor<>(this, db.query(getTableName(), getColumns(), selection,
                selectionArgs, null, null, null));
    }

    protected List<T> readList(Cursor cursor) {
        List<T> list = new ArrayList<>();
        // A new cursor starts before the first row, so moveToNext visits each row once.
        while (cursor.moveToNext()) {
            list.add(load(cursor));
        }
        return list;
    }

    T load(Cursor cursor) {
        T entity = readEntity(cursor);
        // Being marked stored makes a later save of this entity an update by its keys.
        entity.markStored();
        return entity;
    }

    /**
     * Reads the rows of a query one at a time.
     */
    public static class EntityCursor<T extends Entity> {

        private final EntityRepository<T> repository;

        private final Cursor cursor;

        EntityCursor(EntityRepository<T> repository, Cursor cursor) {
            this.repository = repository;
            this.cursor = cursor;
        }

        public boolean moveToNext() {
            return cursor.moveToNext();
        }

        public T readEntity() {
            // Reads the row at the cursor's current position, so moveToNext must have returned
            // true first.
            return repository.load(cursor);
        }

        public void close() {
            cursor.close();
        }
    }
}
