/*
 * Shows one news item, chosen by the long extra newsId, in a WebView after marking it read in the
 * local database. onCreate finishes early when the extra is absent or -1, or when no row matches.
 * While the screen is resumed it is registered with EventBus. A DirectLinkEvent stores its URI in
 * the default SharedPreferences under directLinkUri and then returns to the home screen.
 */
package jp.co.sellalix.sevennenga_app.app.activity;

import app.content.NewsDao;
import app.content.News;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;

import app.database.MainDatabaseHelper;

import event.DirectLinkEvent;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.utils.WindowUtils;
import jp.co.sellalix.sevennenga_app.utils.WebViewLoader;
import jp.veltevo.nengacore.webapi.APIConstants;

/**
 * お知らせ詳細画面
 */
public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {

	private void navigateHome() {
		Intent intent = new Intent(this, HomeActivity.class);
		// CLEAR_TOP closes any activities above an existing home instance in the task, instead of
		// stacking another screen on top of this one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);

		applyWindowInsets();

		Intent intent = getIntent();
		// -1 marks a missing id. Both a null intent and a missing extra leave it at -1, and either
		// case closes the screen.
		long newsId = -1;
		if (intent != null) {
			newsId = intent.getLongExtra("newsId", -1);
		}
		if (newsId == -1) {
			finish();
			return;
		}

		// A writable database is needed because the item's read flag is saved back below.
		SQLiteDatabase db = MainDatabaseHelper.getInstance(this).getWritableDatabase();
		News news = new NewsDao().findById(db, newsId);
		if (news == null) {
			finish();
			return;
		}

		// 既読フラグを変更して保存
		news.setConfirmed(true);
		// The save happens before the page loads, so the list screen, which re-queries on resume,
		// shows the item as read when the user returns.
		news.save(db);

		// 「閉じるボタン」を押すとこの画面を閉じる
		findViewById(R.id.btnClose).setOnClickListener(this);

		WebView webView = findViewById(R.id.webView);
		WebViewLoader loader = new WebViewLoader(webView);
		// The news id reaches the web page as the news_id query parameter; for example, id 42
		// becomes ?news_id=42.
		loader.setProgressView(findViewById(R.id.vCommonProgress))
				.loadWithQuery(APIConstants.WebViewURLPath.NEWS_DETAIL, "?news_id=" + newsId);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnClose) {
			finish();
		}
	}

	@Subscribe
	public void onEnterDirectLink(DirectLinkEvent event) {
		// Preferencesを保存
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		// apply queues the write without blocking, and the home screen is started right after.
		editor.putString("directLinkUri", event.uri);
		editor.apply();

		navigateHome();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Because of this unregister in onPause, direct-link events reach this screen only while
		// it is in the foreground.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	private void applyWindowInsets() {
		WindowUtils.applyInsets(this, findViewById(R.id.root_container));
	}

}
