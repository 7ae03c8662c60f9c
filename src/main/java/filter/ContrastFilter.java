package filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;

/**
 * Contrast as an offset from the unchanged image: 0 leaves the image as it is, a negative value
 * flattens it towards mid grey and a positive value strengthens it.
 */
public class ContrastFilter extends GPUImageContrastFilter {
    private float contrast;

    public ContrastFilter() {
        this(0.0f);
    }

    public ContrastFilter(float contrast) {
        super(1.0f + contrast);
        this.contrast = contrast;
    }

    @Override
    public void onInitialized() {
        // GPUImageContrastFilter applies its stored value, which holds the offset already, again
        // through setContrast; the value given here is applied after it.
        final float value = contrast;
        super.onInitialized();
        setContrast(value);
    }

    @Override
    public void setContrast(float contrast) {
        this.contrast = contrast;
        super.setContrast(1.0f + contrast);
    }
}
