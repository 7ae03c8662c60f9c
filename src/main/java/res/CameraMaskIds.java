package res;

import jp.co.sellalix.sevennenga_app.R;

/** View ids of the placeholder layouts (image and text placeholders), from the generated R. */
public final class CameraMaskIds {
    public static final int contentId = R.id.contentId;
    public static final int imageId = R.id.imageId;
    public static final int highlightId = R.id.highlightId;
    public static final int clickTargetId = R.id.clickTargetId;

    private CameraMaskIds() {
    }
}
