/*
 * Shows a template's image stretched to the view and measures the view to the template's aspect
 * ratio. The bitmap comes from the template and is fetched again by refreshImage or onDraw
 * whenever it is missing or recycled. A template must be set before loading or drawing.
 */
package app.document.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.Logger;
import jp.veltevo.nengacore.model.Template;
import jp.co.sellalix.sevennenga_app.R;

public class TemplateImageView extends AppCompatImageView implements BitmapHolder {
    private Bitmap bitmap;
    private float padding = 0f;
    private Template template;

    public TemplateImageView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        padding = context.getResources().getDimension(R.dimen.templatePadding);
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    public void loadImage() {
        bitmap = template.getTemplateImage(getResources());
        setImageBitmap(bitmap);
    }

    /**
     * Drops the reference without recycling; the next draw reloads the image.
     */
    @Override
    public void releaseImage() {
        bitmap = null;
        setImageBitmap(bitmap);
        Logger.debug("TemplateImageView", "mBitmap = null");
    }

    @Override
    public void refreshImage() {
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = template.getTemplateImage(getResources());
            setImageBitmap(bitmap);
        }
    }

    /**
     * Recycles but keeps the reference; refreshImage and onDraw see isRecycled and load a new
     * bitmap.
     */
    @Override
    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            Logger.debug("TemplateImageView", "mBitmap.recycle()");
        }
    }

    @Override
    protected void onDraw (Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = template.getTemplateImage(getResources());
            setImageBitmap(bitmap);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        if (template == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int mw = MeasureSpec.getMode(widthMeasureSpec);
        int mh = MeasureSpec.getMode(heightMeasureSpec);

        float w0 = template.getWidth();
        float h0 = template.getHeight();

        float width, height;
        // An exact width fixes the height by aspect ratio: a 2000x1000 template at width 800 gives
        // 800x400.
        if (mw == MeasureSpec.EXACTLY) {
            width = w;
            height = width * h0 / w0;
        } else if (mh == MeasureSpec.EXACTLY) {
            height = h;
            width = height * w0 / h0;
        } else {
            // Otherwise fits inside the space minus padding on each side. For 1000x1000 and
            // padding 50 this leaves 900x900, and since 1 is below the template ratio 2 the height
            // becomes 450, giving 900x450.
            width = w - padding * 2f;
            height = h - padding * 2f;
            if ((width / height) < (w0 / h0)) {
                height = width * h0 /w0;
            } else {
                width = height * w0 / h0;
            }
        }

        setMeasuredDimension(Math.round(width), Math.round(height));
    }

    public void setTemplate(Template template) {
        this.template = template;
    }
}
