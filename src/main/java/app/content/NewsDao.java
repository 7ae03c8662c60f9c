/*
 * Reads and queries the news table, turning each cursor row into a News and offering one count and
 * two list reads built with QueryBuilder on top of EntityRepository's count and query.
 */
package app.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.storage.EntityRepository;
import app.storage.Entity;
import app.storage.QueryBuilder;

import java.util.List;

public class NewsDao extends EntityRepository<News> {
    @Override
    public String getTableName() {
        return News.TABLE_NAME;
    }

    @Override
    public String[] getPrimaryKeys() {
        return News.idColumns;
    }

    @Override
    public String[] getColumns() {
        return News.columns;
    }

    @Override
    protected News readEntity(Cursor cursor) {
        // Fields are read by position, so this sequence must track the order of News.columns.
        int i = 0;
        News obj = new News();
        obj.assignId(cursor.getLong(i++));
        obj.setImageUrl(cursor.getString(i++));
        obj.setSubject(cursor.getString(i++));
        obj.setPublishDate(Entity.toCalendar(cursor.getLong(i++)));
        obj.setImportantFlag(cursor.getInt(i++));
        obj.setFixFlag(cursor.getInt(i++));
        // Any stored value other than exactly 1 reads back as not confirmed.
        obj.setConfirmed(cursor.getInt(i++)==1);
        return obj;
    }

    /**
     * 未確認のお知らせの数をカウントする
     */
    public int countUnconfirmed(SQLiteDatabase db) {
        QueryBuilder q = new QueryBuilder();
        q.andWhere("confirmed=?");
        q.addArg(0);
        return count(db, q.getWhere(), q.getArgs());
    }

    /**
     * 未確認の重要なお知らせを取得する
     */
    public List<News> listImportant(SQLiteDatabase db) {
        QueryBuilder q = new QueryBuilder();
        q.andWhere("important_flag=?");
        q.addArg(1);
        q.andWhere("confirmed=?");
        q.addArg(0);
        // Newest publish date first; rows whose important_flag is anything but exactly 1 are left
        // out.
        return query(db, q.getWhere(), q.getArgs(), null, null, News.COLUMN_PUBLISH_DATE + " desc", null);
    }

    /**
     * お知らせをすべて取得する
     */
    public List<News> listAll(SQLiteDatabase db) {
        // Rows with a higher fix_flag come first and ties are ordered newest publish date first,
        // so with flags 1 and 0 the fixed items sit on top.
        return query(db, null, null, null, null, News.COLUMN_FIX_FLAG + " desc, " + News.COLUMN_PUBLISH_DATE + " desc", null);
    }
}
