/*
 * Alert dialog with a fixed message and an OK button. The null listener means OK only dismisses
 * it, and the themed base restyles it on resume.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import jp.co.sellalix.sevennenga_app.R;

public class SimpleAlertDialogFragment extends ThemedAlertDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.simple_alert_message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
