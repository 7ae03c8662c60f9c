/*
 * Shows one inflated item per page in a single horizontal row centred in this RelativeLayout, and
 * marks the current page's item as selected so its layout can style it. setPageItemLayout must be
 * called before setPageCount, because the item resource starts at 0 and is read only when items
 * are inflated.
 */
package jp.veltevo.nengacore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class PagerIndicator extends RelativeLayout {

	/**
	 * Layout resource inflated once per page; 0 until setPageItemLayout is called.
	 */
	private int pageItemLayout;

	public PagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	private void initLayout() {
		// This row must stay the first child, because setCurrentItem and setPageCount fetch it
		// with getChildAt(0) and cast it.
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		addView(linearLayout, params);
	}

	/**
	 * Exactly one item is selected when position is within range; an out-of-range position leaves
	 * every item unselected.
	 */
	public void setCurrentItem(int position) {
		LinearLayout linearLayout = (LinearLayout)getChildAt(0);
		for (int i = 0, numChildren = linearLayout.getChildCount(); i < numChildren; i++) {
			View v = linearLayout.getChildAt(i);
			v.setSelected(i == position);
		}
	}

	/**
	 * Rebuilds the row from scratch on each call, so counts can shrink or grow; a count of zero or
	 * less leaves the row empty, and no item is selected until setCurrentItem is called.
	 */
	public void setPageCount(int count) {
		LinearLayout linearLayout = (LinearLayout)getChildAt(0);
		linearLayout.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < count; i++) {
			inflater.inflate(pageItemLayout, linearLayout, true);
		}
	}

	/**
	 * インジケータの子ビューのレイアウトを設定します.
	 * @param resId ページインジケータのサブビューのlayoutId
	 */
	public void setPageItemLayout(int resId) {
		pageItemLayout = resId;
	}

}
