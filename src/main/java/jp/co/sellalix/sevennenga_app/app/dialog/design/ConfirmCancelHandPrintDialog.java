package jp.co.sellalix.sevennenga_app.app.dialog.design;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.ui.dialog.ThemedAlertDialogFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks the user to confirm cancelling hand print. The button pressed is posted on the event bus as
 * OK or CANCEL. Closing the dialog without a button posts nothing.
 */
public class ConfirmCancelHandPrintDialog extends ThemedAlertDialogFragment implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(which) {
			case DialogInterface.BUTTON_POSITIVE:
				EventBus.getDefault().post(ConfirmCancelHandPrintSelection.OK);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				EventBus.getDefault().post(ConfirmCancelHandPrintSelection.CANCEL);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(ThemedAlertDialogFragment.STYLE_NO_TITLE, 2131821183);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
			.setMessage(2131755133)
			.setPositiveButton(2131755063, this)
			.setNegativeButton(2131755048, this)
			.create();
	}

	public enum ConfirmCancelHandPrintSelection {
		OK, CANCEL
	}
}
