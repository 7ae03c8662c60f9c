package res;

import jp.co.sellalix.sevennenga_app.R;

/**
 * Dimension resources the code names through this class (StyledAlertDialogBuilder).
 */
public final class DimenRes {
    public static final int dialogSpacing = R.dimen.dialog_spacing;
    public static final int dialogMessagePaddingLeft = R.dimen.dialog_message_padding_left;
    public static final int dialogMessagePaddingTop = R.dimen.dialog_message_padding_top;
    public static final int dialogMessagePaddingRight = R.dimen.dialog_message_padding_right;
    public static final int dialogMessagePaddingBottom = R.dimen.dialog_message_padding_bottom;

    private DimenRes() {
    }
}
