/*
 * Lists locally stored news items with a thumbnail, title, publish date and unread badge inside a
 * drawer-menu screen. The adapter reloads every row from the database whenever
 * notifyDataSetChanged is called. onResume makes that call each time the screen returns, so read
 * state saved by the detail screen shows up. Tapping a row opens NewsDetailActivity with the row
 * id as newsId. Drawer actions arrive over EventBus only between onResume and onPause.
 */
package jp.co.sellalix.sevennenga_app.app.activity;

import app.content.NewsDao;
import app.content.News;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;

import com.bumptech.glide.Glide;

import app.database.MainDatabaseHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.utils.WindowUtils;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * お知らせ画面
 */
public class NewsListActivity extends jp.co.sellalix.sevennenga_app.app.activity.DrawerMenuActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @Override
    public void onClick(View v) {
        // Only the menu button is wired to this listener; it opens the drawer.
        if (v.getId() == R.id.btnMenu) {
            openDrawer();
        }
    }

	private NewsListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_list);

		applyWindowInsets();

		showDefaultFragment();

		// お知らせ一覧の設定
		ListView listView = findViewById(R.id.listView);
		// The adapter starts with an empty list. Rows appear only once onResume triggers the first
		// reload.
		adapter = new NewsListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		findViewById(R.id.btnMenu).setOnClickListener(this);
	}

	@Override
	@Subscribe
	public void onEnterDrawerMenuAction(DrawerMenuAction action) {
		// Each of the three handled actions maps to its drawer or home call; any other value is
		// ignored.
		switch (action) {
			case OPEN_MENU:
				openDrawer();
				break;
			case CLOSE_MENU:
				closeDrawer();
				break;
			case GOTO_HOME:
				gotoHome();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
		Intent intent = new Intent(this, NewsDetailActivity.class);
		// id comes from getItemId and is the news id that the detail screen looks up. A value of
		// -1 would make that screen close at once.
		intent.putExtra("newsId", id);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
        EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Registered here and unregistered in onPause, so drawer events reach this screen only
        // while it is in the foreground. The reload that follows re-queries the database on every
        // resume.
        EventBus.getDefault().register(this);
		// お知らせを更新
		adapter.notifyDataSetChanged();

		// バッジを更新
		updateBadge();
	}

	/**
	 * お知らせ一覧のアダプタ
	 */
	private static class NewsListAdapter extends BaseAdapter {

		private final Context context;

		private final DateFormat dateFormat;

		private final LayoutInflater inflater;

		/**
		 * Holds News objects as a raw List. Each reload replaces the whole list rather than
		 * changing it in place.
		 */
		private List items;

		public NewsListAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			// Dates are written as zero-padded year, month and day separated by dots, using the
			// Japanese locale.
			this.dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.JAPAN);
			this.items = new ArrayList<>();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// A position outside the range yields null instead of throwing.
			if (position >= 0 && position < items.size()) {
				return items.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			if (position >= 0 && position < items.size()) {
				News item = (News) items.get(position);
				return item.getId();
			}
			// -1 stands for a position outside the range, the same marker the detail screen treats
			// as a missing id.
			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			News item = (News) getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_news_list, parent, false);
				holder = new ViewHolder();
				holder.thumbnail = convertView.findViewById(R.id.ivThumbnail);
				holder.title = convertView.findViewById(R.id.tvTitle);
				holder.unreadBadge = convertView.findViewById(R.id.vUnconfirmedBadge);
				holder.date = convertView.findViewById(R.id.tvDate);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled row may still hold a pending or finished Glide load from its previous
				// item. Clearing it keeps that image from landing on the new item.
				Glide.with(context).clear(holder.thumbnail);
			}

			holder.title.setText(item.getSubject());
			if (item.getPublishDate() != null) {
				holder.date.setText(dateFormat.format(item.getPublishDate().getTime()));
			} else {
				holder.date.setText("");
			}

			// The image is blanked first so that a row without an image URL does not keep the
			// previous row's picture.
			holder.thumbnail.setImageDrawable(null);
			if (!TextUtils.isEmpty(item.getImageUrl())) {
				// The item id is appended to the URL (id 7 gives url?_id=7), so each item loads
				// from a distinct URL even when image URLs repeat. The image then fades in over
				// 200 ms.
				Glide.with(context).load(item.getImageUrl() + "?_id=" + item.getId()).transition(DrawableTransitionOptions.withCrossFade(200)).into(holder.thumbnail);
			}
			// The badge shows only for items whose confirmed flag is still false. The detail
			// screen sets that flag to true.
			if (!(item.isConfirmed())) {
				holder.unreadBadge.setVisibility(View.VISIBLE);
			} else {
				holder.unreadBadge.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			// The query runs on the calling thread, which is the UI thread when called from
			// onResume. It runs before the base call asks the list to redraw with the new items.
			SQLiteDatabase db = MainDatabaseHelper.getInstance(context).getReadableDatabase();
			items = new NewsDao().listAll(db);
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Stores a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
		ImageView thumbnail;
		TextView title;
		View unreadBadge;
		TextView date;
	}

    private void applyWindowInsets() {
        View rootView = findViewById(R.id.root_container);
        View listView = findViewById(R.id.listView);

        WindowUtils.applyContainerInsets(this, rootView);
        // The container and the list get separate inset treatment, with the list handled through
        // its own helper.
        WindowUtils.applyListInsets(this, listView, 0);
    }

}
