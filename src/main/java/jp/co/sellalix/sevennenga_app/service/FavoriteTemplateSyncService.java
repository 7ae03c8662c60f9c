/*
 * Syncs favorite templates with the server and broadcasts only when a step reports a change; an IO
 * or API error is logged and suppresses the broadcast.
 */
package jp.co.sellalix.sevennenga_app.service;

import app.util.Logger;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;

import jp.veltevo.nengacore.webapi.ApiClient;
import jp.veltevo.nengacore.webapi.FavoriteSynchronizer;
import jp.veltevo.nengacore.webapi.WebAPIException;

/**
 * お気に入りテンプレートの同期を行うサービス
 */
public class FavoriteTemplateSyncService extends IntentService {

	public FavoriteTemplateSyncService() {
		super("FavoriteTemplateSyncService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ApiClient apiClient = new ApiClient(this);
		FavoriteSynchronizer favoriteSynchronizer = new FavoriteSynchronizer(this, apiClient);
		try {
			boolean changed = false;
			// The |= form always runs both upload and remove, and download runs only when neither
			// reported a change; e.g. upload true and remove false give true, so download is
			// skipped and the broadcast is sent.
			changed |= favoriteSynchronizer.uploadFavorites();
			changed |= favoriteSynchronizer.removeFavorites();
			if (!changed) {
				changed = favoriteSynchronizer.downloadFavorites();
			}
			if (changed) {
				Intent broadcast = new Intent("jp.co.sellalix.sevennenga_app.ACTION_FAVORITE_SYNCED");
				sendBroadcast(broadcast);
			}
		} catch (IOException | WebAPIException e) {
			Logger.error("FavoriteTemplateSyncService", e.getMessage(), e);
		}
	}
}
