/*
 * Shows a notification payload as an alert. The "pushData" argument is parsed once in onCreate,
 * onCreateDialog builds the buttons from whether the parsed action has a target, and a positive
 * click navigates to that target.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import notification.action.NotificationAction;
import jp.co.sellalix.sevennenga_app.R;

public class PushConfirmDialogFragment extends ThemedAlertDialogFragment implements DialogInterface.OnClickListener {

    private NotificationAction pushInfo;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button acts, and it does nothing once the fragment is detached. The
        // "later" button and any other result just let the dialog close.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                if (pushInfo.hasTarget()) {
                    pushInfo.navigate(activity);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument is required: a missing value throws, and the parsed result is shared by
        // onCreateDialog and onClick.
        String pushData = requireArguments().getString("pushData");
        if (pushData == null) {
            throw new IllegalArgumentException("pushData is null");
        }
        pushInfo = NotificationAction.parse(pushData);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(pushInfo.getAlert());
        // With a target there are "show" and "later" buttons. Without one there is a single OK,
        // whose positive click finds no target and only closes the dialog.
        if (pushInfo.hasTarget()) {
            builder.setPositiveButton(R.string.push_confirm_show, this);
            builder.setNegativeButton(R.string.push_confirm_later, this);
        } else {
            builder.setPositiveButton(R.string.ok, this);
        }
        return builder.create();
    }
}
