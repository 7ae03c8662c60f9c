package app.storage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One table row. getColumns gives the key column names and getPrimaryKeys their values, in the
 * same order. A row made with new is new until it is saved; rows read by a repository are not.
 */
public abstract class Entity {

    /** How a column is read back from a cursor. */
    public enum ColumnType {
        LONG, INTEGER, STRING
    }

    private boolean isNew = true;

    private boolean changed;

    /** Values the screens keep with the row; they are not stored. */
    private final Map<String, Object> extras = new HashMap<>();

    public abstract String getTableName();

    public abstract String[] getColumns();

    public abstract String[] getPrimaryKeys();

    public abstract String[] getNullableColumns();

    public abstract ContentValues toContentValues();

    /** Called by save with the row id of an insert. */
    public abstract void setId(long id);

    /** Whether an update may write null into the nullable columns. */
    protected boolean isAllowUpdateNull() {
        return false;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isChanged() {
        return changed;
    }

    /** Marks the row as stored and unchanged. */
    void markStored() {
        isNew = false;
        changed = false;
    }

    protected void setIfChanged(String column, Object oldValue, Object newValue) {
        if (!Objects.equals(oldValue, newValue)) {
            changed = true;
        }
    }

    public void put(String key, Object value) {
        extras.put(key, value);
    }

    public Object get(String key) {
        return extras.get(key);
    }

    public void remove(String key) {
        extras.remove(key);
    }

    /** Inserts a new row, or updates the stored row by its keys. */
    public void save(SQLiteDatabase db) {
        write(db, toContentValues());
    }

    void write(SQLiteDatabase db, ContentValues values) {
        if (isNew) {
            setId(db.insertOrThrow(getTableName(), null, values));
        } else {
            List<String> nullable = isAllowUpdateNull()
                    ? Arrays.asList(getNullableColumns()) : new ArrayList<String>();
            for (String column : new ArrayList<>(values.keySet())) {
                if (values.get(column) == null && !nullable.contains(column)) {
                    values.remove(column);
                }
            }
            db.update(getTableName(), values, keyWhere(), getPrimaryKeys());
        }
        markStored();
    }

    public void delete(SQLiteDatabase db) {
        db.delete(getTableName(), keyWhere(), getPrimaryKeys());
    }

    private String keyWhere() {
        StringBuilder where = new StringBuilder();
        for (String column : getColumns()) {
            if (where.length() > 0) {
                where.append(" and ");
            }
            where.append(column).append("=?");
        }
        return where.toString();
    }

    /** Epoch milliseconds of the calendar, or null for null. */
    public static Long toMillis(Calendar calendar) {
        return calendar == null ? null : calendar.getTimeInMillis();
    }

    public static Calendar toCalendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }
}
