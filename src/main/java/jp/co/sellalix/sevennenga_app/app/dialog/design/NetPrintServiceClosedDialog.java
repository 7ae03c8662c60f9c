/*
 * One-button notice that the net print service is closed, reporting through the default EventBus
 * how the user left it.
 */
package jp.co.sellalix.sevennenga_app.app.dialog.design;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.ui.dialog.ThemedAlertDialogFragment;

import org.greenrobot.eventbus.EventBus;
import jp.co.sellalix.sevennenga_app.R;

public class NetPrintServiceClosedDialog extends ThemedAlertDialogFragment implements DialogInterface.OnClickListener {
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		EventBus.getDefault().post(NetPrintServiceClosedSelection.CANCEL);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Posts OK whichever button code arrives; the only button set is the positive one.
		EventBus.getDefault().post(NetPrintServiceClosedSelection.OK);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
			.setMessage(R.string.netprint_service_closed)
			.setPositiveButton(R.string.ok, this)
			.create();
	}

	public enum NetPrintServiceClosedSelection {
		OK, CANCEL
	}
}
