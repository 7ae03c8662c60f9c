package app.res;

import jp.co.sellalix.sevennenga_app.R;

/** View ids that PageView gives its frame, template and highlight views, from the generated R. */
public final class CameraMaskIds {
    public static final int frameView = R.id.frameView;
    public static final int templateView = R.id.templateView;
    public static final int highlightView = R.id.highlightView;

    private CameraMaskIds() {
    }
}
