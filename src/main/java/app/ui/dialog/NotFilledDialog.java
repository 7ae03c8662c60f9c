/*
 * Builds a plain alert holding only the not-filled message, with an OK button and no click
 * listener, so pressing it just closes the dialog.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import app.ui.dialog.ThemedAlertDialogFragment;
import jp.co.sellalix.sevennenga_app.R;

/**
 * Tells that every photo frame must be filled before going on.
 */
public class NotFilledDialog extends ThemedAlertDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.not_filled_message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
