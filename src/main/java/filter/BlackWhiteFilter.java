package filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;

/**
 * Turns the image into shades of grey.
 */
public class BlackWhiteFilter extends GPUImageGrayscaleFilter {
    public BlackWhiteFilter() {
        super();
    }
}
