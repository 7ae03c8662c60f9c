/*
 * Alert with OK and Cancel buttons whose choice reaches listeners only through the default
 * EventBus.
 */
package jp.co.sellalix.sevennenga_app.app.dialog;

import org.greenrobot.eventbus.EventBus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.dialog.ThemedAlertDialogFragment;
import jp.co.sellalix.sevennenga_app.R;

/**
 * Asks the user to confirm a delete. The button chosen is posted on the event bus as a
 * ConfirmDeleteDocumentSelection.
 */
public class ConfirmDeleteDocumentDialog extends ThemedAlertDialogFragment implements DialogInterface.OnClickListener {

    /**
     * The values posted for the two buttons.
     */
    public enum ConfirmDeleteDocumentSelection {
        OK, CANCEL,
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.confirm_delete_document)
                .setPositiveButton(R.string.ok, this)
                .setNegativeButton(R.string.cancel, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Any other button value posts nothing. Dismissing without a button also posts
            // nothing, since onCancel is not overridden.
            case DialogInterface.BUTTON_POSITIVE:
                EventBus.getDefault().post(ConfirmDeleteDocumentSelection.OK);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                EventBus.getDefault().post(ConfirmDeleteDocumentSelection.CANCEL);
                break;
        }
    }
}
