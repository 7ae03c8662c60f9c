/*
 * Maintenance notice built from a default string resource or a message argument, posting
 * UnderMaintenanceSelection values on the default EventBus. The alert is built with no buttons,
 * and an outside touch does not close it. Cancelling, for example with back, posts CANCEL.
 */
package jp.co.sellalix.sevennenga_app.app.dialog;

import org.greenrobot.eventbus.EventBus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.ui.dialog.ThemedAlertDialogFragment;
import jp.co.sellalix.sevennenga_app.R;

public class UnderMaintenanceDialog extends ThemedAlertDialogFragment implements DialogInterface.OnClickListener {
    public UnderMaintenanceDialog() {
    }

    public enum UnderMaintenanceSelection {
        OK, CANCEL,
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Posted when the dialog is cancelled, the route for closing it.
        EventBus.getDefault().post(UnderMaintenanceSelection.CANCEL);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EventBus.getDefault().post(UnderMaintenanceSelection.OK);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getString(R.string.under_maintenance);
        Bundle args = getArguments();
        if (args != null) {
            String tempMessage = args.getString("message");
            // A message argument replaces the default; a missing or null one keeps
            // under_maintenance.
            if (tempMessage != null) {
                message = tempMessage;
            }
        }
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Relies on getDialog returning the dialog already built in onCreateDialog.
        getDialog().setCanceledOnTouchOutside(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
