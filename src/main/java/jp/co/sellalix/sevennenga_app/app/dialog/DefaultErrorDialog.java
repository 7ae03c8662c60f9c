/*
 * Error alert with a single OK button. Its text comes from the fragment arguments, and the user's
 * response goes out on the default EventBus. OK posts Selection.OK, and cancelling the dialog
 * posts Selection.CANCEL.
 */
package jp.co.sellalix.sevennenga_app.app.dialog;

import org.greenrobot.eventbus.EventBus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.ui.dialog.ThemedAlertDialogFragment;
import jp.co.sellalix.sevennenga_app.R;

public class DefaultErrorDialog extends ThemedAlertDialogFragment implements DialogInterface.OnClickListener {
    public DefaultErrorDialog() {
    }

    public enum Selection {
        OK, CANCEL
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or an outside tap reaches here, not onClick.
        EventBus.getDefault().post(Selection.CANCEL);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button is set, so every click posts OK.
        EventBus.getDefault().post(Selection.OK);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = null;
        Bundle args = getArguments();
        if (args != null) {
            int messageId = args.getInt("messageId", 0);
            // A non-zero messageId takes priority over a message string. For example, messageId 0
            // with message "x" shows "x".
            if (messageId != 0) {
                message = getString(messageId);
            } else {
                message = args.getString("message", null);
            }
        }
        if (message == null) {
            // Thrown when there are no arguments or neither key yields text.
            throw new IllegalArgumentException("message not specified.");
        }

        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.ok, this)
                .create();
    }
}
