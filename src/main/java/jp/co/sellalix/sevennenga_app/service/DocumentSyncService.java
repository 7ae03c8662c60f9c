/*
 * Runs once per start intent on the IntentService worker thread: deletes removed designs, then
 * syncs the user's designs, and logs any IO or API error. The Glide disk cache is then cleared and
 * the document-synced broadcast sent, whether or not syncing succeeded.
 */
package jp.co.sellalix.sevennenga_app.service;

import app.util.Logger;

import android.app.IntentService;
import android.content.Intent;

import com.bumptech.glide.Glide;

import java.io.IOException;

import jp.veltevo.nengacore.webapi.ApiClient;
import jp.veltevo.nengacore.webapi.DocumentDataSynchronizer;
import jp.veltevo.nengacore.webapi.WebAPIException;

/**
 * ドキュメントの同期を行うサービス
 */
public class DocumentSyncService extends IntentService {

	public DocumentSyncService() {
		super("DocumentSyncService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ApiClient apiClient = new ApiClient(this);
		DocumentDataSynchronizer synchronizer = new DocumentDataSynchronizer(this, apiClient);
		try {
			// If the delete step throws, the sync step is skipped.
			synchronizer.deleteRemovedDesigns();
			synchronizer.syncUserDesigns();
		} catch (IOException | WebAPIException e) {
			Logger.error("DocumentSyncService", e.getMessage(), e);
		}
		// Glide requires disk cache clearing off the main thread, which the worker thread
		// satisfies; it runs even after a failed sync.
		Glide.get(this).clearDiskCache();
		Intent broadcast = new Intent("jp.co.sellalix.sevennenga_app.ACTION_DOCUMENT_SYNCED");
		sendBroadcast(broadcast);
	}
}
