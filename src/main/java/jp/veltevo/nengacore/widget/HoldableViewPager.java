package jp.veltevo.nengacore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * スワイプイベントの有効/無効を切り替えられるViewPager
 *
 */
public class HoldableViewPager extends ViewPager {

	private boolean swipeEnabled = true;

	public HoldableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false here and in onTouchEvent stops paging, while children still receive
		// their touches.
		if (!swipeEnabled) { return false; }
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swipeEnabled) { return false; }
		return super.onTouchEvent(ev);
	}

	/**
	 * スワイプイベントの有効/無効を設定します.
	 * @param value true: 有効/false: 無効
	 */
	public void setSwipeEnabled(boolean value) {
		this.swipeEnabled = value;
	}

	/**
	 * Lets go of the pages and the page listeners, when the pager's view is destroyed.
	 */
	public void release() {
		clearOnPageChangeListeners();
		setAdapter(null);
	}

}
