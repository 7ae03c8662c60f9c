/*
 * Builds a fixed GPUImage filter chain and exposes brightness, contrast and a tint color as the
 * values adjustable after construction. The constructor adds the stages in order, and the group
 * runs them in that order. Only the first contrast stage, the brightness stage and the lookup
 * stage are kept in fields to be changed later. The float and color fields mirror what was last
 * set, so the getters and the copy constructor can read the values back.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import filter.BrightnessFilter;
import filter.ContrastFilter;
import filter.InvertFilter;
import filter.LookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * 画像のフィルタリング処理をまとめたクラス。
 *
 */
public class ImageAdjustFilter extends GPUImageFilterGroup {

    private float brightness = 0.0F;
    private float contrast = 0.0F;
    private int color = Color.BLACK;

    private ContrastFilter contrastFilter;
    private BrightnessFilter brightnessFilter;

    private LookupFilter lookupFilter;

    public ImageAdjustFilter() {
        super();

        contrastFilter = new ContrastFilter();
        contrastFilter.setContrast(0.0F);
        addFilter(contrastFilter);

        final GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter();
        saturationFilter.setSaturation(1.0F);
        addFilter(saturationFilter);

        final GPUImageGrayscaleFilter blackWhiteFilter = new GPUImageGrayscaleFilter();
        addFilter(blackWhiteFilter);

        final InvertFilter invertFilter = new InvertFilter();
        invertFilter.setMode(1);
        addFilter(invertFilter);


        brightnessFilter = new BrightnessFilter();
        addFilter(brightnessFilter);

        // This second contrast stage and the invert after it are set once. They follow brightness,
        // so they act on the already adjusted image.
        final ContrastFilter masking = new ContrastFilter(-0.5f);
        addFilter(masking);

        final InvertFilter masking2 = new InvertFilter(1);
        addFilter(masking2);

        lookupFilter = new LookupFilter();
        addFilter(lookupFilter);
    }

    /**
     * this() builds a fresh chain. The source's three values then go through the setters, so the
     * filter stages are updated and not just the fields.
     */
    public ImageAdjustFilter(ImageAdjustFilter source) {
        this();
        setBrightness(source.getBrightness());
        setContrast(source.getContrast());
        setColor(source.getColor());
    }

    /**
     * brightness を設定する。
     *
     * @param brightness
     */
    public void setBrightness(float brightness) {
        brightnessFilter.setBrightness(brightness);
        this.brightness = brightness;
    }

    /**
     * contrast を設定する。
     *
     * @param contrast
     */
    public void setContrast(float contrast) {
        contrastFilter.setContrast(contrast);
        this.contrast = contrast;
    }

    public int getColor() {
        return color;
    }

    /**
     * 色付けの有効、無効を切り替える
     *
     * @param isEnabled
     */
    public void setColorEnabled(boolean isEnabled) {

        // Enabling reinstalls the stored color. Disabling swaps in a one-pixel black bitmap, and
        // only when a lookup bitmap is already set. The stored color is kept for the next enable.
        if (isEnabled) {
            setColor(color);
        } else {
            if (lookupFilter.getBitmap() != null) {
                Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                bitmap.setPixel(0, 0, Color.BLACK);
                lookupFilter.setBitmap(bitmap);
            }
        }
    }

    /**
     * 色付けに使う色を設定する
     *
     * @param color
     */
    public void setColor(int color) {
        this.color = color;

        // The old bitmap is recycled only after the new one is installed, so the filter never
        // holds a recycled bitmap.
        final Bitmap beforeBitmap = lookupFilter.getBitmap();

        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, color);
        lookupFilter.setBitmap(bitmap);

        if (beforeBitmap != null) {
            beforeBitmap.recycle();
        }
    }

    public float getBrightness() {
        return brightness;
    }

    public float getContrast() {
        return contrast;
    }
}
