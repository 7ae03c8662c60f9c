/*
 * Non-cancelable warning about a low-resolution photo, with a fixed-width window and an
 * HTML-formatted description. Confirm posts OK and cancel posts CANCEL on the default EventBus,
 * and both then close the dialog.
 */
package jp.co.sellalix.sevennenga_app.app.dialog.design;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.ui.dialog.BaseDialogFragment;

import org.greenrobot.eventbus.EventBus;

import jp.co.sellalix.sevennenga_app.R;

public class LowResolutionPhotoDialog extends BaseDialogFragment implements View.OnClickListener {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The dialog's window exists by this point in the lifecycle, so its width can be replaced
		// with the dimension resource here.
		Window window = getDialog().getWindow();
		if(window != null) {
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = getResources().getDimensionPixelSize(R.dimen.low_resolution_dialog_width);
			window.setAttributes(params);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.confirm:
				EventBus.getDefault().post(LowResolutionPhotoSelection.OK);
				break;
			case R.id.cancel:
				EventBus.getDefault().post(LowResolutionPhotoSelection.CANCEL);
				break;
		}
		// Dismisses after either button, once the matching event has been posted.
		dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(BaseDialogFragment.STYLE_NO_TITLE, R.style.DesignDialog);
		// Not cancelable, so closing requires one of the two buttons and always produces an event.
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_low_resolution_photo, container);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		view.findViewById(R.id.confirm).setOnClickListener(this);
		TextView description = view.findViewById(R.id.description);
		// The string resource holds HTML markup, which Html.fromHtml turns into styled text.
		description.setText(Html.fromHtml(getString(R.string.low_resolution_photo_description)));
		return view;
	}

	public enum LowResolutionPhotoSelection {
		OK, CANCEL
	}
}
