package res;

import jp.co.sellalix.sevennenga_app.R;

/**
 * Colour resources the code names through this class (StyledAlertDialogBuilder).
 */
public final class ColorRes {
    public static final int dialogBackground = R.color.dialog_background;
    public static final int dialogMessageText = R.color.dialog_message_text;

    private ColorRes() {
    }
}
