/*
 * Shows an image placeholder's embedded image inside a layout inflated from a style attribute. The
 * bitmap is loaded lazily on attach and on each draw, reloaded if recycled, and released on
 * detach. When the template, placeholder and target size are all set, the view measures to the
 * placeholder's share of the target size. It also supplies the clickable region and highlight
 * state used when placeholders can be clicked.
 */
package app.document.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.util.Logger;
import jp.veltevo.nengacore.model.EmbedImage;
import jp.veltevo.nengacore.model.ImagePlaceholder;
import jp.veltevo.nengacore.model.Template;
import jp.co.sellalix.sevennenga_app.R;

public class ImagePlaceholderView extends FrameLayout implements LayoutElement, BitmapHolder, ClickableElementView {
    private EmbedImage embedImage = null;
    private ImagePlaceholder placeholder;
    private int targetWidth = 0;
    private int targetHeight = 0;
    private Template template;
    private Bitmap bitmap = null;
    private View contentView;
    private boolean clickable = false;
    private Region clickableRegion;

    public ImagePlaceholderView(Context context) {
        this(context, null);
    }

    public ImagePlaceholderView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageDefStyle);
    }

    public ImagePlaceholderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A defStyleAttr of 0 falls back to R.attr.imageDefStyle, and a theme without it to the
        // editor's style, so the layout attribute still resolves.
        int defStyle = defStyleAttr == 0 ? R.attr.imageDefStyle : defStyleAttr;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.imageStyleable, defStyle, R.style.Editor_ImagePlaceholder);
        int layoutId = a.getResourceId(R.styleable.imageStyleable_imageLayoutAttr, 0);
        a.recycle();
        View.inflate(getContext(), layoutId, this);
        contentView = findViewById(R.id.contentId);
    }

    public void setEmbedImage(EmbedImage image) {
        this.embedImage = image;
    }

    /**
     * Does nothing without an embed image or while a live bitmap is held, so draw and onDraw can
     * call this on every pass. It reloads only after release or recycling.
     */
    private void loadBitmap() {
        if (embedImage == null) return;
        if (bitmap != null && !bitmap.isRecycled()) return;
        Logger.debug("ImagePlaceholderView", "loadBitmap");
        bitmap = embedImage.getAdjustedImageBitmap();
        ((ImageView)findViewById(R.id.imageId)).setImageBitmap(bitmap);
    }

    @Override
    public void loadImage() {
        this.loadBitmap();
    }

    /**
     * Clears the ImageView before recycling so it never draws a recycled bitmap; a later
     * loadBitmap fetches a new one.
     */
    @Override
    public void releaseImage() {
        if (bitmap != null) {
            ((ImageView)findViewById(R.id.imageId)).setImageBitmap(null);
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void refreshImage() {
        loadBitmap();
    }

    @Override
    public boolean isElementClickable() {
        return clickable;
    }

    /**
     * draw and onDraw both reload, so a bitmap released since the last pass is back before the
     * children render.
     */
    @Override
    public void draw(Canvas canvas) {
        loadBitmap();
        super.draw(canvas);
    }

    @Override
    public void setTargetSize(int width, int height) {
        targetWidth = width;
        targetHeight = height;
    }

    public void setTemplate(Template template) {
        this.template = template;
    }

    public void setImagePlaceholder(ImagePlaceholder placeholder) {
        this.placeholder = placeholder;
    }

    @Override
    public void setTemplateLayoutRect(Rect rect) {

    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        // Any missing input falls back to normal measuring.
        if (template == null || placeholder == null || targetWidth == 0 || targetHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Scales the target size by the placeholder's share of the template and rounds up: a
        // 1000-pixel target with a 300-wide placeholder on a 1200-wide template gives 250, and
        // 250.5 would become 251.
        int width = (int) Math.ceil(targetWidth * ((float) placeholder.getWidth() / template.getWidth()));
        int height = (int) Math.ceil(targetHeight * ((float) placeholder.getHeight() / template.getHeight()));
        int childCount = getChildCount();
        // Children are forced to exactly the computed size, so the inflated layout fills the
        // placeholder.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int wSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int hSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            child.measure(wSpec, hSpec);
        }
        setMeasuredDimension(width, height);
        clickableRegion = null; // サイズが変わったので計算し直す
    }

    @Override
    public void recycle() {

    }

    @Override
    public Rect getActualRect() {
        // Returns a rect of -1s when no placeholder is set; otherwise the placeholder's bounds in
        // template units.
        if (placeholder == null) {
            return new Rect(-1, -1, -1, -1);
        }
        return new Rect(
                placeholder.getLeft(),
                placeholder.getTop(),
                placeholder.getLeft() + placeholder.getWidth(),
                placeholder.getTop() + placeholder.getHeight()
        );
    }

    @Override
    public LayoutMargin getLayoutMargin() {
        return new LayoutMargin(0, 0, 0, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadBitmap();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        loadBitmap();
        super.onDraw(canvas);
    }

    /**
     * The highlight is shown only when clickable and no image is embedded yet; when not clickable
     * the content view's visibility is left unchanged.
     */
    public void setElementClickable(boolean clickable) {
        this.clickable = clickable;
        if (clickable) {
            contentView.setVisibility(VISIBLE);
            if (embedImage == null) {
                findViewById(R.id.highlightId).setVisibility(VISIBLE);
            } else {
                findViewById(R.id.highlightId).setVisibility(GONE);
            }
        } else {
            findViewById(R.id.highlightId).setVisibility(GONE);
        }
    }

    @Override
    public Region getClickableRegion() {
        // Built from the view's bounds in its parent's coordinates and cached until the next
        // measure clears it.
        if (clickableRegion == null) {
            // サイズが変わったので計算し直す
            clickableRegion = new Region(getLeft(), getTop(), getRight(), getBottom());
        }
        return clickableRegion;
    }

    @Override
    public void setPressState(boolean flag) {
        // The selected state of the content view shows the pressed look.
        contentView.setSelected(flag);
    }

    public ImagePlaceholder getImagePlaceholder() {
        return placeholder;
    }
}
