/*
 * Base for alert dialogs that reapplies StyledAlertDialogBuilder styling on every resume, once the
 * dialog exists, and leaves other Dialog types unstyled.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;

import app.util.StyledAlertDialogBuilder;

/**
 * テーマにあわせたスタイルの AlertDialog を作成するためのベースクラス
 */
public class ThemedAlertDialogFragment extends BaseDialogFragment {

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog instanceof AlertDialog) {
            StyledAlertDialogBuilder.styleDialog((AlertDialog) dialog);
        }
    }
}
