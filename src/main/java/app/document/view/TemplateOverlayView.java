/*
 * Draws the overlay used while a photo is adjusted. onMeasure fits the template into the view,
 * centred and scaled to keep its aspect, and maps the placeholder into view pixels. onDraw dims
 * the area outside the template and draws the template image over the fitted rect. Setting the
 * template or the placeholder requests a new layout so both rects are recomputed, and the template
 * bitmap is loaded on the first draw and again after it has been recycled.
 */
package app.document.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import jp.veltevo.nengacore.model.ImagePlaceholder;
import jp.veltevo.nengacore.model.Template;

/**
 * Lies over the photo being adjusted: the template, fitted to the view, is drawn on top so the
 * photo shows through the placeholder's hole, and the area around the template is dimmed.
 * getMaskRect gives the placeholder's rect in view pixels once the view is measured.
 */
public class TemplateOverlayView extends View {
    private Template template;
    private ImagePlaceholder placeholder;
    /**
     * Null until a measure pass runs with a template, a placeholder and a non-zero size.
     */
    private RectF maskRect = null;
    private final RectF templateRect = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap templateBitmap;

    public TemplateOverlayView(Context context) {
        super(context);
        dimPaint.setColor(Color.argb(160, 0, 0, 0));
    }

    public void setTemplate(Template template) {
        this.template = template;
        // Dropping the old bitmap makes onDraw load the new template's image.
        templateBitmap = null;
        requestLayout();
    }

    public void setImagePlaceholder(ImagePlaceholder placeholder) {
        this.placeholder = placeholder;
        requestLayout();
    }

    public RectF getMaskRect() {
        return maskRect;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (template == null || placeholder == null || width == 0 || height == 0) {
            return;
        }
        // For a 1000x800 view and a 500x500 template, scale is min(2, 1.6) = 1.6. The template
        // then fills 800x800 at left 100, top 0, and a placeholder left of 50 maps to 100 + 80 =
        // 180.
        float scale = Math.min(width / (float) template.getWidth(), height / (float) template.getHeight());
        float left = (width - template.getWidth() * scale) / 2f;
        float top = (height - template.getHeight() * scale) / 2f;
        templateRect.set(left, top, left + template.getWidth() * scale, top + template.getHeight() * scale);
        maskRect = new RectF(
                left + placeholder.getLeft() * scale,
                top + placeholder.getTop() * scale,
                left + (placeholder.getLeft() + placeholder.getWidth()) * scale,
                top + (placeholder.getTop() + placeholder.getHeight()) * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (template == null || templateRect.isEmpty()) {
            return;
        }
        // The side bands span only between the top and bottom bands, so no area is dimmed twice.
        canvas.drawRect(0, 0, getWidth(), templateRect.top, dimPaint);
        canvas.drawRect(0, templateRect.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, templateRect.top, templateRect.left, templateRect.bottom, dimPaint);
        canvas.drawRect(templateRect.right, templateRect.top, getWidth(), templateRect.bottom, dimPaint);
        if (templateBitmap == null || templateBitmap.isRecycled()) {
            templateBitmap = template.getTemplateImage(getResources());
        }
        if (templateBitmap != null) {
            Rect src = new Rect(0, 0, templateBitmap.getWidth(), templateBitmap.getHeight());
            canvas.drawBitmap(templateBitmap, src, templateRect, imagePaint);
        }
    }
}
