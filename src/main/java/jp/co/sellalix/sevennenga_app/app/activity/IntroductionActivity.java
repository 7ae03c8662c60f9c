/*
 * Shows a swipeable three-page tutorial with a start button that moves on to the home screen.
 * onCreate applies window insets and builds an IntroPagerAdapter from three page layouts. It then
 * links a PagerIndicator to the ViewPager through a page-change listener, so the indicator follows
 * the selected page. The listener is added in onCreate and cleared in onDestroy.
 */
package jp.co.sellalix.sevennenga_app.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.utils.WindowUtils;
import jp.veltevo.nengacore.widget.PagerIndicator;

/**
 * チュートリアル画面
 */
public class IntroductionActivity extends jp.co.sellalix.sevennenga_app.app.activity.BaseActivity implements View.OnClickListener {

	private ViewPager viewPager;
	private IntroPagerAdapter pagerAdapter;
	private PagerIndicator pageIndicator;

	@Override
	protected boolean onUnhandledDirectLink(Uri directLinkURL) {
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnStart) {
			// ホーム画面へ遷移
			startActivity(new Intent(this, jp.co.sellalix.sevennenga_app.app.activity.HomeActivity.class));
			// The fade animations replace the default transition. finish removes the tutorial from
			// the back stack, so pressing back on the home screen does not return to it.
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduction);

		applyWindowInsets();

		// ビューページャ設定
		viewPager = findViewById(R.id.viewPager);

		// Pages appear in array order. The array length (3 here) sets the adapter count, and that
		// count drives both the indicator's page count and the last-page check.
		pagerAdapter = new IntroPagerAdapter(this, new int[]{
				R.layout.page_introduction_0,
				R.layout.page_introduction_1,
				R.layout.page_introduction_2,
		});
		viewPager.setAdapter(pagerAdapter);

		// ページインジケータの設定
		pageIndicator = findViewById(R.id.pageIndicator);
		pageIndicator.setPageItemLayout(R.layout.item_page_indicator);
		pageIndicator.setPageCount(pagerAdapter.getCount());
		// This syncs the indicator with the pager's starting page (0 on a fresh pager), because
		// onPageSelected fires only on later page changes.
		pageIndicator.setCurrentItem(viewPager.getCurrentItem());
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			// Moves the indicator to the page. It sends the tutorial screen view whenever it is the
			// last index, so reaching the last page again sends it again.
			@Override
			public void onPageSelected(int position) {
				pageIndicator.setCurrentItem(position);
				// 最終ページを表示したときに画面表示を送信
				if (position == pagerAdapter.getCount() - 1) {
					sendScreenView("/tutorial/");
				}
			}

		});

		findViewById(R.id.btnStart).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removing the listener stops the pager from calling into the indicator and adapter after
		// the activity is destroyed.
		viewPager.clearOnPageChangeListeners();
	}

	/**
	 * チュートリアルのページを表示するビューページャのアダプタクラス
	 */
	private static class IntroPagerAdapter extends PagerAdapter {

		/**
		 * Layout resource ids, one per page. position indexes this array directly, so a position
		 * must stay below getCount.
		 */
		private final int[] layoutIds;

		private final LayoutInflater inflater;

        public IntroPagerAdapter(Context context, int[] layoutIds) {
			this.inflater = LayoutInflater.from(context);
			this.layoutIds = layoutIds;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page is inflated without attaching (false) and then added by hand. The view
			// itself is returned as the page key, which isViewFromObject later compares against.
			final View view = inflater.inflate(layoutIds[position], container, false);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The key object is the page view that instantiateItem returned, so it can be removed
			// from the container directly.
			container.removeView((View)object);
		}

		@Override
		public int getCount() {
			return layoutIds.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View)object);
		}
    }

	private void applyWindowInsets() {
		WindowUtils.applyInsets(this, findViewById(R.id.root_container));
	}
}
