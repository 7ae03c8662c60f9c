/*
 * Opens the news detail screen for the id in the payload's "option.news_id"; without one, navigate
 * looks up a local news row whose confirmed column is 0. hasTarget is always true, even though
 * navigate can end without starting anything.
 */
package notification.action;

import app.content.News;
import app.content.NewsDao;
import app.database.MainDatabaseHelper;
import app.storage.EntityRepository;
import app.storage.QueryBuilder;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import jp.co.sellalix.sevennenga_app.app.activity.NewsDetailActivity;

import org.json.JSONObject;

public class NewsDetailAction extends NotificationAction {
    private long newsId;

    protected NewsDetailAction(JSONObject json) {
        super(json);
        newsId = -1;
        JSONObject option = json.optJSONObject("option");
        if (option != null) {
            newsId = option.optLong("news_id", -1);
        }
    }

    @Override
    public boolean hasTarget() {
        return true;
    }

    @Override
    public void navigate(Activity activity) {
        // The fallback query runs only when the payload gave no id, passing a confirmed value of 0
        // and publish_date as the final argument.
        if (newsId == -1) {
            SQLiteDatabase db = MainDatabaseHelper.getInstance(activity).getReadableDatabase();
            EntityRepository<News> dao = new NewsDao();
            QueryBuilder qb = new QueryBuilder();
            qb.andWhere("confirmed=?");
            qb.addArg(0);
            News news = dao.queryOne(db, qb.getWhere(), qb.getArgs(), null, null, "publish_date");
            if (news != null) {
                // The found id is kept in the field, so a later navigate on the same instance
                // skips the query.
                newsId = news.getId();
            }
        }

        // Neither the payload nor the query gave an id, so nothing is opened.
        if (newsId == -1) {
            return;
        }

        Intent intent = new Intent(activity, NewsDetailActivity.class);
        intent.putExtra("newsId", newsId);
        activity.startActivity(intent);
    }
}
