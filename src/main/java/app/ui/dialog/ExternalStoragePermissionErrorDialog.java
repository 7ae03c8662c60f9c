package app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import app.ui.dialog.ThemedAlertDialogFragment;
import jp.co.sellalix.sevennenga_app.R;

/**
 * Tells that photos can't be read because the storage permission was refused for good.
 */
public class ExternalStoragePermissionErrorDialog extends ThemedAlertDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.external_storage_permission_error_message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
