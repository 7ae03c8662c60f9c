/*
 * Non-cancelable preview notice whose message depends on the "printType" argument; pressing OK
 * posts the single PreviewDesignSelection value on the default EventBus.
 */
package jp.co.sellalix.sevennenga_app.app.dialog.design;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.ui.dialog.ThemedAlertDialogFragment;

import org.greenrobot.eventbus.EventBus;
import jp.co.sellalix.sevennenga_app.R;

public class PreviewDesignDialog extends ThemedAlertDialogFragment implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button posts an event; it is also the only button built.
		if(which == DialogInterface.BUTTON_POSITIVE) {
			EventBus.getDefault().post(PreviewDesignSelection.OK);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(ThemedAlertDialogFragment.STYLE_NO_TITLE, R.style.PreviewDesignDialog);
		// Not cancelable, so OK is the only way to close the dialog and it always posts.
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		int messageId;
		// printType 1 selects the first message, anything else the second
		if(arguments != null &&
			arguments.getInt("printType", -1) == 1) {
			messageId = R.string.preview_design_message_print;
		} else {
			messageId = R.string.preview_design_message;
		}
		// The style is passed to the builder as well, so the alert content uses
		// PreviewDesignDialog too.
		return new AlertDialog.Builder(getActivity(), R.style.PreviewDesignDialog)
			.setMessage(messageId)
			.setPositiveButton(R.string.ok, this)
			.create();
	}

	public enum PreviewDesignSelection {
		OK
	}
}
