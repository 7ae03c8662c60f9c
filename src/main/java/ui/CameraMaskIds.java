package ui;

import jp.co.sellalix.sevennenga_app.R;

/** View id of the see-through viewport in the hand print camera mask layout, from the generated R. */
public final class CameraMaskIds {
    public static final int viewport = R.id.viewport;

    private CameraMaskIds() {
    }
}
