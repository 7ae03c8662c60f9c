/*
 * Alert telling the user to update the app, with an OK button that opens the app's store listing
 * and then posts NeedAppVersionUpSelection.OK on the default EventBus. Cancelling posts CANCEL
 * instead. The text comes from the updateMessage argument, with a string resource as fallback.
 */
package jp.co.sellalix.sevennenga_app.app.dialog;

import org.greenrobot.eventbus.EventBus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.ui.dialog.ThemedAlertDialogFragment;
import jp.co.sellalix.sevennenga_app.R;

public class NeedAppVersionUpDialog extends ThemedAlertDialogFragment implements DialogInterface.OnClickListener {
    public NeedAppVersionUpDialog() {
    }

    public enum NeedAppVersionUpSelection {
        OK, CANCEL
    }

    /**
     * Builds the dialog with its message in the arguments so the text survives fragment
     * recreation.
     */
    public static NeedAppVersionUpDialog newInstance(String updateMessage) {
        Bundle args = new Bundle();
        args.putString("updateMessage", updateMessage);

        NeedAppVersionUpDialog dialog = new NeedAppVersionUpDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Reached by back or other cancellation, since an outside touch is turned off in
        // onCreateView.
        EventBus.getDefault().post(NeedAppVersionUpSelection.CANCEL);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context activity = getActivity();
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Posted after the store intent starts, so listeners see OK once the user has been sent to
        // the store.
        EventBus.getDefault().post(NeedAppVersionUpSelection.OK);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = null;
        Bundle args = getArguments();
        if (args != null) {
            message = args.getString("updateMessage");
        }
        // Covers a missing argument bundle and a null updateMessage alike.
        if (message == null) {
            message = getString(R.string.need_app_version_up);
        }

        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.ok, this)
                .create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // getDialog can be null when the fragment has no dialog, so the setting is applied
            // only when one exists.
            dialog.setCanceledOnTouchOutside(false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
