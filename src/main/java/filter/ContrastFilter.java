package filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;

/**
 * Contrast as an offset from the unchanged image: 0 leaves the image as it is, a negative value
 * flattens it towards mid grey and a positive value strengthens it.
 */
public class ContrastFilter extends GPUImageContrastFilter {
    public ContrastFilter() {
        this(0.0f);
    }

    public ContrastFilter(float contrast) {
        super(1.0f + contrast);
    }

    @Override
    public void setContrast(float contrast) {
        super.setContrast(1.0f + contrast);
    }
}
