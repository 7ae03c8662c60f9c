package filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * A filter with a second input image, set with setBitmap (GPUImage's two-input filter).
 */
public class BitmapInputFilter extends GPUImageTwoInputFilter {
    public BitmapInputFilter(String fragmentShader) {
        super(fragmentShader);
    }
}
