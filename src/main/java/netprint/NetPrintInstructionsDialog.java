package netprint;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import app.ui.dialog.ThemedAlertDialogFragment;

import jp.co.sellalix.sevennenga_app.R;

/**
 * How to print a registered design at the store, shown from NetPrintResultActivity's
 * instructions button. OK only closes it.
 */
public class NetPrintInstructionsDialog extends ThemedAlertDialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.netprint_instructions)
			.setMessage(R.string.netprint_instructions_message)
			.setPositiveButton(R.string.ok, null)
			.create();
	}
}
