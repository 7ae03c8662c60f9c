/*
 * Pings the server to keep the session alive while a network is connected, and records the time of
 * each successful ping on the application object.
 */
package jp.co.sellalix.sevennenga_app.service;

import app.util.Logger;

import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import jp.co.sellalix.sevennenga_app.SevenNengaApplication;
import jp.veltevo.nengacore.webapi.ApiClient;
import jp.veltevo.nengacore.webapi.WebAPIException;

/**
 * サーバとのセッションを維持するサービス
 */
public class KeepAliveService extends IntentService {

	public KeepAliveService() {
		super("KeepAliveService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// No active network, or one not yet connected, skips the call without an error.
		if (networkInfo == null) {
			return;
		}
		if (!networkInfo.isConnected()) {
			return;
		}

		ApiClient apiClient = new ApiClient(this);
		try {
			apiClient.keepAlive();
			SevenNengaApplication application = (SevenNengaApplication) getApplication();
			application.setLastId(System.currentTimeMillis());
		} catch (IOException | WebAPIException e) {
			// Concatenation turns a null message into the text "null", so the log call always gets
			// a string.
			Logger.warn("KeepAliveService", "" + e.getMessage(), e);
		}
	}
}
