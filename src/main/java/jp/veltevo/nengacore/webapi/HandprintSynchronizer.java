/*
 * Syncs handprint images between the local HandPrintRecord table and the server.
 * downloadHandprints fetches the server list and mirrors it locally inside one transaction,
 * inserting, updating and deleting rows. uploadHandprint writes the request as a temporary JSON
 * file, uploads it, then records the new handprint locally and copies the image to a file chosen
 * by JsonSerializer. deleteRemovedHandprints posts a delete for each row marked deleted=1 and
 * removes it locally once that post returns.
 */
package jp.veltevo.nengacore.webapi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.content.HandPrintDao;
import app.content.HandPrintRecord;
import app.database.MainDatabaseHelper;
import files.FileUtils;
import lombok.SneakyThrows;
import app.storage.EntityRepository;
import app.storage.QueryBuilder;
import app.util.Logger;
import jp.veltevo.nengacore.json.JsonStreamWriter;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandprintSynchronizer {

	private ApiClient apiClient;
	private Context  context;
	
	public HandprintSynchronizer(Context context, ApiClient apiClient) {
		this.context   = context;
		this.apiClient = apiClient;
	}
	

	//アップロード用のJSONを一時ファイルに書き出します
	@SneakyThrows
	private File writeUploadJson(File imageFile, int width, int height, File thumbFile) {
		// The file goes in the app-private "upload-temp" directory and is named after the current
		// time in milliseconds. apiClient's default parameters are written first, then the image,
		// thumbnail and size fields. The writer is closed in the inner finally and the stream in
		// the outer one, so the stream is closed even if the writer setup throws.
		File tmpDir = context.getDir("upload-temp", Context.MODE_PRIVATE);
		File jsonFile = new File(tmpDir, Long.toString(System.currentTimeMillis()) + ".json");
		FileOutputStream fos = new FileOutputStream(jsonFile);
		try {
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
			JsonStreamWriter writer = new JsonStreamWriter(osw);
			try {
				writer.beginObject();
				for (NameValuePair nv : apiClient.getDefaultParams()) {
					writer.name(nv.getName()).value(nv.getValue());
				}
				writer.name("user_img").value(imageFile);
				writer.name("thumbnail").value(thumbFile);
				writer.name("width").value(width);
				writer.name("height").value(height);
				writer.endObject();
			} finally {
				writer.close();
			}
		} finally {
			fos.close();
		}
		
		return jsonFile;
	}
	
	/**
	 * Rows are handled one at a time, and the local row is deleted only after its post returns. If
	 * a post throws, the loop stops: rows already handled stay deleted, and the rest stay marked
	 * for the next call. Returns the number of rows removed.
	 */
	@SneakyThrows
	public int deleteRemovedHandprints() {
		int deleteCount = 0;
		SQLiteDatabase            db  = MainDatabaseHelper.getInstance(context).getWritableDatabase();
		EntityRepository<HandPrintRecord> dao = new HandPrintDao();
		QueryBuilder qb = new QueryBuilder();
		qb.andWhere("deleted=?");
		qb.addArg(1);
		List<HandPrintRecord> handprint = dao.findAll(db, qb.getWhere(), qb.getArgs());
		for (HandPrintRecord handprintRec : handprint) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("user_handprint_id",
					Long.toString(handprintRec.getId())));
			apiClient.post(APIConstants.APIPath.DELETE_USER_HANDPRINT, params);
			handprintRec.delete(db);
			deleteCount++;
		}
		return deleteCount;
	}
	/**
	 * JSON errors, including a missing field in any entry, are rethrown as IOException after the
	 * merge transaction rolls back.
	 */
	public boolean downloadHandprints() throws IOException {
		boolean dataChanged = false;
		//サーバから取得
		try {
			JSONObject json = apiClient.get(APIConstants.APIPath.USER_HANDPRINT_LIST);
			dataChanged = applyHandprintResponse(json);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		return dataChanged;
	}
	/**
	 * Works like the favorite merge but with no pending set: every local row, whatever its flags,
	 * is keyed by getId and deleted unless the server lists that id. If "user_handprint" is
	 * present but holds no array, the loop is skipped and every local row is removed. getString
	 * and getInt throw on a missing field, which aborts the transaction.
	 */
	private boolean applyHandprintResponse(JSONObject json) throws JSONException {
		boolean dataChanged = false;
		SQLiteDatabase db = MainDatabaseHelper.getInstance(context).getWritableDatabase();
		EntityRepository<HandPrintRecord> dao = new HandPrintDao();

		if (!json.has("user_handprint")) {
			return false;
		}
		List<HandPrintRecord> handprints = dao.findAll(db, null, null);
		Map<Long, HandPrintRecord> saves = new HashMap<Long, HandPrintRecord>();
		for (HandPrintRecord handprint : handprints) {
			saves.put(handprint.getId(), handprint);
		}
		try {
			db.beginTransaction();
			JSONArray hp = json.optJSONArray("user_handprint");
			if (hp != null) {
				for (int index = 0; index < hp.length(); index++) {
					JSONObject obj = hp.getJSONObject(index);
					if (obj.has("user_handprint_id")) {
						Long user_handprint_id = (long)obj.getInt("user_handprint_id");
						HandPrintRecord document = saves.remove(user_handprint_id);
						if (document == null) {
							document = new HandPrintRecord();
							document.setRecordId(user_handprint_id);
						}
						document.setThumbnailUrl(obj.getString("thumbnail_path"));
						document.setHandprintUrl(obj.getString("image_path"));
						document.setWidth(obj.getInt("width"));
						document.setHeight(obj.getInt("height"));
						// Only the value 1 counts as deletable; any other number gives false.
						document.setDeletable(obj.getInt("is_deletable")==1);
						document.setDeleted(false);
						if (document.isNew() || document.isChanged()) {
							document.save(db);
							dataChanged = true;
						}
					}
				}
			}
			//サーバに無いデータをローカルから削除
			for (HandPrintRecord handprint : saves.values()) {
				handprint.delete(db);
				dataChanged = true;
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return dataChanged;
	}
	/**
	 * The temporary JSON file is deleted in the finally block whether or not the upload succeeds.
	 * If the reply has no user_handprint_id, the local record is saved with record id -1. A new
	 * local row is created only after a successful upload.
	 */
	public HandPrintRecord uploadHandprint(File imageFile, int width, int height, File thumbFile)
			throws IOException, JSONException {
		int object_id = -1 ;
		File jsonFile = null ;
		try{
			jsonFile = writeUploadJson(imageFile, width, height, thumbFile);
			
			JSONObject json = apiClient.upload(APIConstants.APIPath.USER_HANDPRINT, jsonFile, "application/json");
			Logger.debug("HandprintSynchronizer", "RESPONSE:" + json.toString());
			object_id = json.has("user_handprint_id") ? json.getInt("user_handprint_id"):-1 ;
		} finally {
			//ローカルのJSONファイルを削除
			if (jsonFile != null && jsonFile.exists()) {
				jsonFile.delete();
			}
		}
		SQLiteDatabase db = MainDatabaseHelper.getInstance(context).getWritableDatabase();
		HandPrintRecord document = new HandPrintRecord();
		document.setRecordId((long)object_id);
		document.setWidth(width);
		document.setHeight(height);
		document.setDeletable(true);
		document.setDeleted(false);
		document.save(db);
		File jsonMeta = null;
		jsonMeta = new JsonSerializer(context).getFile(document);
		// The original image file is copied to the path that JsonSerializer picks for this record,
		// after the row has been saved.
		FileUtils.copyFile(imageFile, jsonMeta);
		return document;
	}
}
