package app.help;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import app.ui.dialog.ThemedAlertDialogFragment;
import jp.co.sellalix.sevennenga_app.R;

/**
 * Explains the editing actions: tap to add text, drag to move, the corner handles to delete, scale and turn.
 */
public class ActionHelpDialog extends ThemedAlertDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.action_help_message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
