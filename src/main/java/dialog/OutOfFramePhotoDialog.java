package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import app.ui.dialog.ThemedAlertDialogFragment;
import jp.co.sellalix.sevennenga_app.R;

/**
 * Tells that the photo does not cover its frame, so the adjustment can't be saved yet.
 */
public class OutOfFramePhotoDialog extends ThemedAlertDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.out_of_frame_photo_message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
