/*
 * Non-cancelable notice that closes itself three seconds after resuming and posts SAVED on the
 * default EventBus once it is dismissed.
 */
package jp.co.sellalix.sevennenga_app.app.dialog.design;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.dialog.BaseDialogFragment;

import org.greenrobot.eventbus.EventBus;
import jp.co.sellalix.sevennenga_app.R;

public class DocumentSavedDialog extends BaseDialogFragment {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(BaseDialogFragment.STYLE_NO_TITLE, R.style.DesignDialog);
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_document_saved, container);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Posted on dismissal, so subscribers learn when the notice closes rather than when the
		// save happened.
		EventBus.getDefault().post(DocumentSavedAction.SAVED);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each resume schedules another delayed dismiss; dismissAllowingStateLoss keeps that late
		// call from failing if state has already been saved.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissAllowingStateLoss();
			}
		}, 3000);
	}

	public enum DocumentSavedAction {
		SAVED
	}
}
