/*
 * Alert with one OK button that says the chosen template is discontinued. OK posts
 * ServiceClosedSelection.OK and cancelling posts CANCEL, both on the default EventBus.
 */
package jp.co.sellalix.sevennenga_app.app.dialog;

import org.greenrobot.eventbus.EventBus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.ui.dialog.ThemedAlertDialogFragment;
import jp.co.sellalix.sevennenga_app.R;

public class TemplateDiscontinuedDialog extends ThemedAlertDialogFragment implements DialogInterface.OnClickListener {

    public TemplateDiscontinuedDialog() {
    }

    /**
     * Nested enum of this dialog, separate from the top-level
     * ServiceClosedDialog$ServiceClosedSelection type.
     */
    public enum ServiceClosedSelection {
        OK, CANCEL,
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or an outside tap posts CANCEL.
        EventBus.getDefault().post(ServiceClosedSelection.CANCEL);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The only button is OK, so every click posts OK.
        EventBus.getDefault().post(ServiceClosedSelection.OK);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.template_discontinued)
                .setPositiveButton(R.string.ok, this)
                .create();
    }
}
