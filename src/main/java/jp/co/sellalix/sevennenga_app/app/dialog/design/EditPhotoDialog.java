/*
 * Bottom sheet with photo actions that posts ADJUST, REPLACE or REMOVE on the default EventBus and
 * then closes.
 */
package jp.co.sellalix.sevennenga_app.app.dialog.design;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.dialog.BottomDialogFragment;

import org.greenrobot.eventbus.EventBus;

import jp.co.sellalix.sevennenga_app.R;

public class EditPhotoDialog extends BottomDialogFragment implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.text_replace:
				EventBus.getDefault().post(EditImageSelection.REPLACE);
				break;
			case R.id.text_adjust:
				EventBus.getDefault().post(EditImageSelection.ADJUST);
				break;
			case  R.id.text_destroy_photo:
				EventBus.getDefault().post(EditImageSelection.REMOVE);
				break;
		}
		// Runs for every button, so the close button dismisses the sheet without posting any
		// selection.
		dismiss();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_edit_photo, container, false);
		view.findViewById(R.id.text_adjust).setOnClickListener(this);
		view.findViewById(R.id.text_replace).setOnClickListener(this);
		view.findViewById(R.id.text_destroy_photo).setOnClickListener(this);
		view.findViewById(R.id.close).setOnClickListener(this);
		return view;
	}

	/**
	 * No value is posted for the close button, so subscribers get no event when the user backs
	 * out.
	 */
	public enum EditImageSelection {
		ADJUST, REPLACE, REMOVE
	}
}
