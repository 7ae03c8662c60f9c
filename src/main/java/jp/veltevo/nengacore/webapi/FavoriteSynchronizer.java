/*
 * Keeps the local FavoriteTemplate table and the server's favorite list in step through the
 * FAVORITE endpoint. Rows with synced=0 are pending local edits: deleted=0 rows are sent as
 * additions (mode 1) and deleted=1 rows as removals (mode 0). Each server reply, from either of
 * those posts or from a plain download, is merged by applyFavoriteResponse. That merge updates or
 * inserts synced rows, leaves pending rows alone and deletes synced rows the server no longer
 * lists. JSON errors surface to callers as IOException.
 */
package jp.veltevo.nengacore.webapi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import app.content.FavoriteTemplate;
import app.content.FavoriteTemplateDao;
import app.database.MainDatabaseHelper;
import lombok.SneakyThrows;
import app.storage.EntityRepository;
import app.storage.QueryBuilder;
import app.util.Logger;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteSynchronizer {

	private ApiClient apiClient;
	/**
	 * Used only to reach the MainDatabaseHelper singleton for a writable database.
	 */
	private Context  context;
	
	public FavoriteSynchronizer(Context context, ApiClient apiClient) {
		this.context   = context;
		this.apiClient = apiClient;
	}
	

	/**
	 * Builds the comma-separated id list for the template_id parameter; for example, ids 5, 12 and
	 * 40 give "5,12,40", and an empty list gives an empty string, which neither caller sends
	 * because both return early on no rows.
	 */
	private String joinTemplateIds(List<FavoriteTemplate> favorites) {
		StringBuilder builder = new StringBuilder();
		for (FavoriteTemplate favorite : favorites) {
			if (builder.length() > 0) {
				builder.append(",");
			}
			builder.append(favorite.getTemplateId());
		}
		
		return builder.toString();
	}
	

	/**
	 * Merges the server's "favorite" array into the local table and reports whether any row was
	 * written or deleted; the two lookups below are read before the transaction starts, so they
	 * reflect the table as it stood when the method was called.
	 */
	private boolean applyFavoriteResponse(JSONObject json) throws JSONException {
		boolean     dataChanged = false;
		final SQLiteDatabase db = MainDatabaseHelper.getInstance(context).getWritableDatabase();
		final EntityRepository<FavoriteTemplate> dao = new FavoriteTemplateDao();
		
		// A reply without the "favorite" key is treated as no data: nothing is written and nothing
		// is deleted.
		if (!json.has("favorite")) {
			return false;
		}
		
		// Synced rows keyed by template id; entries are removed as the server confirms them, so
		// whatever is left at the end is what the server dropped.
		QueryBuilder qb = new QueryBuilder();
		qb.andWhere("synced=?");
		qb.addArg(1);
		List<FavoriteTemplate> favorites = dao.findAll(db, qb.getWhere(), qb.getArgs());
		Map<Long, FavoriteTemplate> saves = new HashMap<Long, FavoriteTemplate>();
		for (FavoriteTemplate favorite : favorites) {
			saves.put(favorite.getTemplateId(), favorite);
		}
		// Ids of pending rows (synced=0, whether marked for adding or for removal), which the
		// merge must not overwrite.
		QueryBuilder pendingQb = new QueryBuilder();
		pendingQb.andWhere("synced=?");
		pendingQb.addArg(0);
		Set<Long> pendingIds = new HashSet<Long>();
		for (FavoriteTemplate pending : dao.findAll(db, pendingQb.getWhere(), pendingQb.getArgs())) {
			pendingIds.add(pending.getTemplateId());
		}
		
		try {
			// If anything below throws, setTransactionSuccessful is skipped and endTransaction
			// rolls the whole merge back.
			db.beginTransaction();
			JSONArray favorite = json.getJSONArray("favorite");
			//テンプレートを作成します
			SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
			// Server dates in the "yyyy-MM-dd HH:mm:ss" pattern are read as Tokyo time; an
			// unparsable value falls back to the current time.
			dtf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
			for (int index = 0; index < favorite.length(); index++) {
				JSONObject fav = favorite.getJSONObject(index);
				if (fav.has("template_id")) {
					Long templateId   = (long)fav.getInt("template_id");
					// Stays null when the entry has no regist_date key, and that null is stored as
					// the create date.
					Calendar registDate = null;
					if (fav.has("regist_date")) {
						//登録日
						Date now = null;
						String dateStr = fav.getString("regist_date");
						if (dateStr != null) {
							try {
								now = dtf.parse(dateStr);
								registDate = Calendar.getInstance();
								registDate.setTime(now);
							} catch (ParseException e) {
								Logger.warn("FavoriteSynchronizer", e.getMessage(), e);
								registDate = null;
							}
						}
						if (registDate == null) {
							//日付が取得できなかった場合は現在時刻
							registDate = Calendar.getInstance();
						}
					}
					// Removing from saves marks this synced row as still present on the server, so
					// the deletion pass below keeps it.
					FavoriteTemplate document = saves.remove(templateId);
					// A pending local edit wins over the server copy: the entry is skipped, so the
					// row is neither overwritten nor marked synced.
					if (document == null && pendingIds.contains(templateId)) {
						continue;
					}
					if (document == null) {
						document = new FavoriteTemplate();
						document.setTemplateId(templateId);
					}
					document.setCreateDate(registDate);
					document.setSynced(true);
					document.setDeleted(false);
					// Writes only when the row is new or one of the setters above changed it, so a
					// repeat download with identical data reports no change.
					if (document.isNew() || document.isChanged()) {
						document.save(db);
						dataChanged = true;
					}
				}
			}
			
			//サーバから帰ってこなかったデータをローカルから削除
			for (FavoriteTemplate favTemplate : saves.values()) {
				// Worked case: local synced ids {1, 2}, pending {3}, server list [1, 3, 4]. Id 1
				// is kept and updated if changed, 3 is skipped, 4 is inserted, and 2 is left in
				// saves and deleted here.
				favTemplate.delete(db);
				dataChanged = true;
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return dataChanged;
		
	}

	/**
	 * Sends every pending addition in one post; if the post throws, the rows keep synced=0 and are
	 * sent again on the next call. Returns true whenever something was posted, whether or not the
	 * merge changed rows.
	 */
	@SneakyThrows
	public boolean uploadFavorites() throws IOException, WebAPIException {
		boolean dataChanged = false;
		
		SQLiteDatabase db = MainDatabaseHelper.getInstance(context).getWritableDatabase();
		EntityRepository<FavoriteTemplate> dao = new FavoriteTemplateDao();
		
		//New Favorites
		QueryBuilder qb  = new QueryBuilder();
		qb.andWhere("synced=?");
		qb.addArg(0);
		qb.andWhere("deleted=?");
		qb.addArg(0);
		List<FavoriteTemplate> favorites = dao.findAll(db, qb.getWhere(), qb.getArgs());
		
		if (favorites.size() == 0) {
			//アップロードするものが無い場合は何もしない
			return dataChanged;
		}
		
		//サーバー側に、お気に入り追加
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mode", "1"));
		params.add(new BasicNameValuePair("template_id", joinTemplateIds(favorites)));
		try {
			JSONObject json = apiClient.post(APIConstants.APIPath.FAVORITE, params);
			// These rows are saved as synced before the merge runs. The merge then sees them as
			// synced rows rather than pending ones, so it updates them from the reply, or deletes
			// them if the reply omits them.
			for (FavoriteTemplate favorite : favorites) {
				favorite.setSynced(true);
				favorite.save(db);
			}
			applyFavoriteResponse(json);
			dataChanged = true;
			
			
		} catch (JSONException e) {
			throw new IOException(e);
		}
		
		return dataChanged;
	}

	/**
	 * Sends every pending removal in one post; on failure the rows stay marked deleted=1 and
	 * synced=0 for the next call.
	 */
	@SneakyThrows
	public boolean removeFavorites() throws IOException, WebAPIException {
		boolean dataChanged = false;
		
		SQLiteDatabase db = MainDatabaseHelper.getInstance(context).getWritableDatabase();
		EntityRepository<FavoriteTemplate> dao = new FavoriteTemplateDao();
		
		//Remove Favorites
		QueryBuilder qb  = new QueryBuilder();
		qb.andWhere("synced=?");
		qb.addArg(0);
		qb.andWhere("deleted=?");
		qb.addArg(1);
		List<FavoriteTemplate> favorites = dao.findAll(db, qb.getWhere(), qb.getArgs());
		
		if (favorites.size() == 0) {
			//削除するものが無い場合は何もしない
			return dataChanged;
		}
		
		//サーバー側に、お気に入り削除
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mode", "0"));
		params.add(new BasicNameValuePair("template_id", joinTemplateIds(favorites)));
		try {
			JSONObject json = apiClient.post(APIConstants.APIPath.FAVORITE, params);
			// The rows are gone before the merge reads the table, so they are no longer pending;
			// an id the reply still lists is inserted again as a new synced row.
			for (FavoriteTemplate favorite : favorites) {
				favorite.delete(db);
			}
			applyFavoriteResponse(json);
			dataChanged = true;
			
		} catch (JSONException e) {
			throw new IOException(e);
		}
		
		return dataChanged;
	}
	
	
	/**
	 * Pulls the full server list without sending local edits; pending rows survive the merge
	 * untouched, and the result is the merge's own change flag.
	 */
	public boolean downloadFavorites() throws IOException {
		boolean dataChanged = false;
		//サーバからお気に入りテンプレートをすべて取得
		try {
			JSONObject json = apiClient.get(APIConstants.APIPath.FAVORITE);
			dataChanged = applyFavoriteResponse(json);
			
		} catch (JSONException e) {
			throw new IOException(e);
		}
		
		return dataChanged;
		
	}
		
}
