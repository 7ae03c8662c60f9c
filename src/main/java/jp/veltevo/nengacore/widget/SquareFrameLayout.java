/*
 * Measures itself as a square whose side is the width, or the height when a bounded height is
 * smaller, and falls back to normal FrameLayout measuring when no usable width is known.
 */
package jp.veltevo.nengacore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 常に正方形です。
 *
 * 一辺は幅に合わせます。高さが幅より小さい場合は、高さに合わせます。
 */
public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        if (w == 0 || wMode == MeasureSpec.UNSPECIFIED) w = 0;

        // Example: an exact width of 400 and an AT_MOST height of 300 gives a 300x300 square; a
        // zero or unspecified height leaves the width unchanged.
        if (h != 0 && hMode != MeasureSpec.UNSPECIFIED && h < w) w = h;

        if (w != 0) {
            int spec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            super.onMeasure(spec, spec);
            // This sets the measured size to w by w again after super.onMeasure.
            this.setMeasuredDimension(w, w);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
