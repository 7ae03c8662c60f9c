package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import jp.co.sellalix.sevennenga_app.R;

/**
 * Tells the user that the hand print photo is small (its longer side under 700 px), so the print may
 * come out rough. The adjustment screen stays open; OK only closes the notice.
 */
public class LowResolutionHandprintImageDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.low_resolution_handprint_message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
