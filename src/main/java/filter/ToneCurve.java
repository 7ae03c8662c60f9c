package filter;

import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

/**
 * Tone curve filter whose curves are read from a Photoshop curve file (.acv).
 */
public class ToneCurve extends GPUImageToneCurveFilter {
    public ToneCurve() {
        super();
    }

    public void setFromCurveFile(InputStream input) {
        setFromCurveFileInputStream(input);
    }
}
