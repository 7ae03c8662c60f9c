/*
 * Draws a stroked rectangle just inside its bounds while it holds an animator. Colour, alpha and
 * duration come from the overlay style. setSize fixes the measured size and scales the stroke
 * width to it. stopAnimation ends and drops the animator, which stops the outline being drawn on
 * the next pass.
 */
package app.document.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import jp.co.sellalix.sevennenga_app.R;


public class HighlightView extends View {
    private int duration;
    private int width = 0;
    private int height = 0;
    private int alpha;
    private Paint paint = null;
    private ValueAnimator animator = null;

    public HighlightView(Context context) {
        this(context, null);
    }

    public HighlightView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.overlayDefStyle);
    }

    public HighlightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int defStyle = defStyleAttr == 0 ? R.attr.overlayDefStyle : defStyleAttr;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.overlayStyleable, defStyle, R.style.Editor_Overlay);

        int color = a.getColor(R.styleable.overlayStyleable_strokeColorAttr, Color.TRANSPARENT);
        alpha = a.getInt(R.styleable.overlayStyleable_strokeAlphaAttr, 255);
        duration = a.getInt(R.styleable.overlayStyleable_durationAttr, 1800);

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        // Combines the colour's own alpha with the styled alpha: colour alpha 255 with alpha 128
        // gives 128, and colour alpha 128 with alpha 128 gives 64.
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        paint.setStrokeWidth(0);
        a.recycle();
    }


    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        if (paint != null) {
            // Stroke is 60 units per 1748 of the longer side; a longer side of 874 gives a
            // 30-pixel stroke.
            float d = Math.max(width, height) / 1748f;
            paint.setStrokeWidth(60 * d);
        }
    }

    /**
     * Ends a running animator and always drops the reference, so onDraw stops drawing the outline.
     */
    public void stopAnimation() {
        if (animator != null && animator.isRunning())
            animator.end();
        animator = null;
    }


    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        if (width == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);
        if (animator != null && paint != null) {
            // A stroke is centred on its path, so insetting by half its width keeps the whole
            // outline inside the view.
            float x = paint.getStrokeWidth() / 2;
            float y = paint.getStrokeWidth() / 2;
            float w = getWidth() - paint.getStrokeWidth() / 2;
            float h = getHeight() - paint.getStrokeWidth() / 2;
            canvas.drawRect(x, y, w, h, paint);
        }
    }
}
