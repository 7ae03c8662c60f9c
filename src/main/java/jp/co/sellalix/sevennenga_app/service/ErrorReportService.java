/*
 * Uploads each stored error report file as the error_report field of a POST and deletes the file
 * once the post returns. A file whose read or post fails is logged and kept for the next run, and
 * the loop goes on with the remaining files.
 */
package jp.co.sellalix.sevennenga_app.service;

import app.util.Logger;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.veltevo.nengacore.webapi.APIConstants.APIPath;
import jp.veltevo.nengacore.webapi.ApiClient;
import jp.veltevo.nengacore.webapi.WebAPIException;

import errorlog.ErrorLogStore;

import files.FileUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ErrorReportService extends IntentService {

	public ErrorReportService() {
		super("ErrorReportService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ErrorLogStore store = new ErrorLogStore(this);
		File[] files = store.listReportFiles();
		// No API client is built when there is nothing to send, including when the listing returns
		// null.
		if (files == null || files.length == 0) {
			return;
		}
		ApiClient apiClient = new ApiClient(this);
		for (File file : files) {
			try {
				String content = FileUtils.readToString(file, "UTF-8");
				List<NameValuePair> args = new ArrayList<>();
				args.add(new BasicNameValuePair("error_report", content));
				apiClient.post(APIPath.SEND_ERROR_REPORT, args);
				file.delete();
			} catch (IOException | WebAPIException e) {
				Logger.warn("ErrorReportService", e.getMessage(), e);
			}
		}
	}
}
