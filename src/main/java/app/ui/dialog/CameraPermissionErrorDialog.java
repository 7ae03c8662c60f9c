package app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import app.ui.dialog.ThemedAlertDialogFragment;
import jp.co.sellalix.sevennenga_app.R;

/**
 * Tells that the camera can't be used because its permission was refused for good.
 */
public class CameraPermissionErrorDialog extends ThemedAlertDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.camera_permission_error_message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
