/*
 * Asks the user to confirm a photo-frame change that discards the current design, then posts OK or
 * CANCEL through the default EventBus.
 */
package jp.co.sellalix.sevennenga_app.app.dialog.design;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.ui.dialog.ThemedAlertDialogFragment;

import org.greenrobot.eventbus.EventBus;
import jp.co.sellalix.sevennenga_app.R;

public class ConfirmChangePhotoframeDialog extends ThemedAlertDialogFragment implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The message is shared with ConfirmDestroyDocumentDialog; the distinct enum posted here
		// is what lets subscribers tell the two dialogs apart.
		switch(which) {
			case DialogInterface.BUTTON_POSITIVE:
				EventBus.getDefault().post(ConfirmChangePhotoframeSelection.OK);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				EventBus.getDefault().post(ConfirmChangePhotoframeSelection.CANCEL);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(ThemedAlertDialogFragment.STYLE_NO_TITLE, R.style.ThemedAlertDialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
			.setMessage(R.string.confirm_discard_design)
			.setPositiveButton(R.string.ok, this)
			.setNegativeButton(R.string.cancel, this)
			.create();
	}

	/**
	 * Event type subscribers use to receive this dialog's answer.
	 */
	public enum ConfirmChangePhotoframeSelection {
		OK, CANCEL
	}
}
