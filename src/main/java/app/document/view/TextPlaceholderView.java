/*
 * Hosts a text placeholder in a layout inflated from a style attribute. It measures to the
 * placeholder's share of the target size and reports the placeholder's bounds in template units. A
 * click target in the layout forwards clicks to the listener with the current placeholder.
 * markAnimationPending followed by refreshImage plays a single pop-in animation. Bitmap loading
 * and recycling are no-ops here.
 */
package app.document.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import app.document.view.PageView.TextPlaceholderClickListener;
import jp.veltevo.nengacore.model.Template;
import jp.veltevo.nengacore.model.TextPlaceholder;
import jp.co.sellalix.sevennenga_app.R;

public class TextPlaceholderView extends FrameLayout implements LayoutElement, BitmapHolder {
    private TextPlaceholder textPlaceholder;
    private Template template;
    private TextPlaceholderClickListener clickListener;

    private int targetWidth = 0;
    private int targetHeight = 0;
    private boolean animationPending = false;

    public TextPlaceholderView(Context context) {
        this(context, null);
    }

    public TextPlaceholderView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.textDefStyle);
    }

    public TextPlaceholderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int defStyle = defStyleAttr == 0 ? R.attr.textDefStyle : defStyleAttr;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.textStyleable, defStyle, R.style.Editor_TextPlaceholder);
        int layoutId = a.getResourceId(R.styleable.textStyleable_textLayoutAttr, 0);
        a.recycle();
        View.inflate(getContext(), layoutId, this);
    }

    @Override
    public void loadImage() {
        // do nothing;
    }

    @Override
    public void releaseImage() {
        // do nothing
    }

    /**
     * Runs only once per markAnimationPending because the flag is cleared at once. The view is
     * hidden, then after 500 ms it scales from 1.4x to 1x about its centre over 500 ms and becomes
     * visible when the animation starts. The Handler uses the calling thread's Looper, so this
     * must be called on a thread that has one.
     */
    @Override
    public void refreshImage() {
        if (animationPending) {
            setVisibility(INVISIBLE);
            animationPending = false;
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    float x = getWidth() / 2f;
                    float y = getHeight() / 2f;
                    ScaleAnimation anim = new ScaleAnimation(1.4f, 1.0f, 1.4f, 1.0f, x, y);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            setVisibility(VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    anim.setDuration(500);
                    startAnimation(anim);
                }
            }, 500);
        }
    }

    @Override
    public void setTargetSize(int width, int height) {
        targetWidth = width;
        targetHeight = height;
    }

    public void setTemplate(Template template) {
        this.template = template;
    }

    @Override
    public void setTemplateLayoutRect(Rect rect) {
    }

    @Override
    public Rect getActualRect() {
        // Returns null without a placeholder. The rect is the centre plus or minus half the size,
        // with integer halving: a width of 101 gives a half of 50 and a rect 100 wide.
        if (textPlaceholder == null) return null;
        int x = textPlaceholder.getCenterX();
        int y = textPlaceholder.getCenterY();
        int w = textPlaceholder.getWidth() / 2;
        int h = textPlaceholder.getHeight() / 2;
        return new Rect(
                x - w,
                y - h,
                x + w,
                y + h
        );
    }

    @Override
    public LayoutMargin getLayoutMargin() {
        return new LayoutMargin(0, 0, 0, 0);
    }

    public TextPlaceholder getTextPlaceholder() {
        return textPlaceholder;
    }

    @Override
    public void recycle() {
        // do nothing
    }

    public void markAnimationPending() {
        animationPending = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Visibility of the click target is set only here, so a listener must be set before
        // attaching for the target to show.
        View clickTarget = findViewById(R.id.clickTargetId);
        if (clickListener != null) {
            clickTarget.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener and placeholder are read at click time, so later changes to
                    // either take effect without rewiring.
                    clickListenerOf(TextPlaceholderView.this).onTextPlaceholderClick(textPlaceholderOf(TextPlaceholderView.this));
                }
            });
            clickTarget.setVisibility(VISIBLE);
        } else {
            clickTarget.setVisibility(GONE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        if (template == null || textPlaceholder == null || targetWidth == 0 || targetHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Same scaling as the image placeholder view but truncated rather than rounded up: 250.9
        // becomes 250.
        int width = (int) (targetWidth * ((float) textPlaceholder.getWidth() / template.getWidth()));
        int height = (int) (targetHeight * ((float) textPlaceholder.getHeight() / template.getHeight()));
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int wSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int hSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            child.measure(wSpec, hSpec);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Rewires or clears the click target's listener at once if the layout has one; its visibility
     * changes only on the next attach.
     */
    public void setOnTextPlaceholderClickListener(TextPlaceholderClickListener listener) {
        this.clickListener = listener;
        View clickTarget = findViewById(R.id.clickTargetId);
        if (clickTarget != null) {
            if (clickListener != null) {
                clickTarget.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListenerOf(TextPlaceholderView.this).onTextPlaceholderClick(textPlaceholderOf(TextPlaceholderView.this));
                    }
                });
            } else {
                clickTarget.setOnClickListener(null);
            }
        }
    }

    public void setTextPlaceholder(TextPlaceholder textPlaceholder) {
        this.textPlaceholder = textPlaceholder;
        // The new placeholder's size applies on the re-measure that this requests.
        this.requestLayout();
        this.invalidate();
    }

    /**
     * Accessors used by the click listeners to read the current fields at click time.
     */
    static TextPlaceholder textPlaceholderOf(TextPlaceholderView view) {
        return view.textPlaceholder;
    }
    static TextPlaceholderClickListener clickListenerOf(TextPlaceholderView view) {
        return view.clickListener;
    }
}
