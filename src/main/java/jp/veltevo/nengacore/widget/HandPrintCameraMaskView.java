/*
 * Inflates the layout named by the maskLayout attribute into itself. getViewportRect then reports
 * where that layout's viewport child sits, relative to this view, by subtracting the two window
 * positions. The rect is meaningful only after layout, since positions and sizes are zero before
 * then.
 */
package jp.veltevo.nengacore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import jp.co.sellalix.sevennenga_app.R;


public class HandPrintCameraMaskView extends FrameLayout {

	public HandPrintCameraMaskView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public HandPrintCameraMaskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray a = context.obtainStyledAttributes(
				attrs,
				R.styleable.HandPrintCameraMaskView,
				defStyle, 0);
		
		// The inflated layout must contain the R.id.viewport view that getViewportRect
		// reads.
		int layoutRes = a.getResourceId(R.styleable.HandPrintCameraMaskView_maskLayout, 0);
		a.recycle();

		LayoutInflater.from(getContext()).inflate(layoutRes, this);
	}
	
	public Rect getViewportRect() {
		Rect rect = new Rect();
		View viewport = findViewById(R.id.viewport);
		int[] viewportPos = new int[2];
		viewport.getLocationInWindow(viewportPos);
		int[] selfPos = new int[2];
		getLocationInWindow(selfPos);
		// Example: viewport at window (40, 200), this view at (0, 120), viewport size 300×400; the
		// rect is left 40, top 80, right 340, bottom 480.
		int left = viewportPos[0]-selfPos[0];
		int top  = viewportPos[1]-selfPos[1];
		rect.left   = left;
		rect.top    = top ;
		rect.right  = left + viewport.getWidth();
		rect.bottom = top  + viewport.getHeight();
		return rect;
	}
	
}
