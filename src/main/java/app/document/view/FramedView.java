/*
 * Draws a styled background and, once setSize is given, measures to that size plus the styled
 * padding on every side. With setSize(300, 200) and a padding of 10 it measures 320x220.
 */
package app.document.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import jp.co.sellalix.sevennenga_app.R;


public class FramedView extends View {
    private int width = 0;
    private int height = 0;
    private float padding;

    public FramedView(Context context) {
        this(context, null);
    }

    public FramedView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.overlayDefStyle);
    }

    public FramedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A defStyleAttr of 0 falls back to the overlay default style attribute, and then to the
        // editor overlay style.
        int defStyle = defStyleAttr == 0 ? R.attr.overlayDefStyle : defStyleAttr;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.overlayStyleable, defStyle, R.style.Editor_Overlay);
        Drawable drawable = a.getDrawable(R.styleable.overlayStyleable_backgroundAttr);
        setBackgroundDrawable(drawable);
        padding = a.getDimension(R.styleable.overlayStyleable_paddingAttr, 0f);
        a.recycle();
    }


    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        // Only width is checked: a zero width means no size was set, so normal measuring applies.
        if (width == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension((int)(width + padding * 2), (int)(height + padding * 2));
        }
    }
}
