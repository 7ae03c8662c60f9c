package filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * Saturation: 1 leaves the colours as they are, 0 makes them grey.
 */
public class SaturationFilter extends GPUImageSaturationFilter {
    public SaturationFilter() {
        super();
    }
}
