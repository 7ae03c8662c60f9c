/*
 * Mirrors the server's news list into the local news table. Existing rows are indexed by id, each
 * server entry updates its row or creates one, and rows the server no longer lists are deleted.
 * Any failure is logged, and the synced broadcast is still sent, so listeners refresh even after
 * an error.
 */
package jp.co.sellalix.sevennenga_app.service;

import app.content.News;
import app.content.NewsDao;

import app.util.Logger;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.database.MainDatabaseHelper;

import jp.veltevo.nengacore.webapi.APIConstants.APIPath;
import jp.veltevo.nengacore.webapi.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * お知らせを同期するサービス
 */
public class NewsSyncService extends IntentService {

	public NewsSyncService() {
		super("NewsSyncService");
	}

	private void syncNews() throws JSONException {
		SQLiteDatabase db = MainDatabaseHelper.getInstance(this).getWritableDatabase();
		List<News> newsList = new NewsDao().listAll(db);
		// Entries are removed from this map as the server returns them; whatever remains after the
		// loop is deleted locally.
		Map<Long, News> id2News = new HashMap<>();
		for (News news : newsList) {
			id2News.put(news.getId(), news);
		}

		ApiClient apiClient = new ApiClient(this);
		JSONObject result = apiClient.get(APIPath.NEWS_LIST);

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
		df.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Without a stored first launch time, now is used, so any new item published before this
		// run counts as already read unless it is important.
		long startTime = pref.getLong("firstLaunchTime", System.currentTimeMillis());

		// A missing or null contents array skips the loop, which leaves every local row in the map
		// to be deleted.
		if (result.has("contents") && !result.isNull("contents")) {
			JSONArray contents = result.getJSONArray("contents");
			for (int i = 0; i < contents.length(); i++) {
				JSONObject content = contents.getJSONObject(i);
				long id = content.getInt("news_id");
				// remove both fetches the existing row and marks it as still present on the
				// server.
				News news = id2News.remove(id);
				boolean isNew = news == null;
				if (news == null) {
					news = new News();
					news.assignId(id);
				}
				// An absent or null image URL clears any stored one, while a missing subject below
				// keeps the old subject.
				if (content.has("news_image_url") && !content.isNull("news_image_url")) {
					news.setImageUrl(content.getString("news_image_url"));
				} else {
					news.setImageUrl(null);
				}
				if (content.has("news_subject")) {
					news.setSubject(content.getString("news_subject"));
				}
				// Missing, empty or unparseable dates fall back to the current time; the string is
				// read as Tokyo local time.
				Calendar publishDate = Calendar.getInstance();
				if (content.has("news_publish_date")) {
					String str = content.getString("news_publish_date");
					if (!TextUtils.isEmpty(str)) {
						try {
							Date d = df.parse(str);
							if (d != null) {
								publishDate.setTime(d);
							}
						} catch (ParseException e) {
							Logger.warn("NewsSyncService", e.getMessage());
						}
					}
				}
				news.setPublishDate(publishDate);
				news.setImportantFlag(content.optInt("news_important_flg", 0));

				// Only new rows get a read state, so the read mark on existing news survives; e.g.
				// an item published before first launch with flag 0 is marked read, and with flag
				// 1 it is unread.
				if (isNew) {
					if (startTime > publishDate.getTimeInMillis() && news.getImportantFlag() != 1) {
						news.setConfirmed(true);
					} else {
						news.setConfirmed(false);
					}
				}
				news.save(db);
			}
		}

		// Reached only if the loop finished; an exception above skips these deletes but keeps the
		// rows already saved.
		for (News news : id2News.values()) {
			news.delete(db);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			syncNews();
		} catch (Exception e) {
			Logger.error("NewsSyncService", e.getMessage(), e);
		}

		Intent broadcast = new Intent("jp.co.sellalix.sevennenga_app.ACTION_NEWS_SYNCED");
		sendBroadcast(broadcast);
	}
}
