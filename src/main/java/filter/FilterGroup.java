package filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * A chain of GPU filters run one after another (GPUImage's filter group).
 */
public class FilterGroup extends GPUImageFilterGroup {
    public FilterGroup() {
        super();
    }
}
