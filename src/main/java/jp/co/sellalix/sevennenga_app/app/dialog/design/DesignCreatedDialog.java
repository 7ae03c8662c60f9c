/*
 * Bottom sheet offering next steps after a design is created. Each of its four buttons posts one
 * DesignCreatedSelection on the default EventBus and then dismisses the sheet.
 */
package jp.co.sellalix.sevennenga_app.app.dialog.design;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.dialog.BottomDialogFragment;

import org.greenrobot.eventbus.EventBus;

import jp.co.sellalix.sevennenga_app.R;

public class DesignCreatedDialog extends BottomDialogFragment implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		// Only MY_DESIGN and CREATE_OTHER call setActivityTitles before posting; PRINT and CANCEL
		// post directly.
		switch(v.getId()) {
			case R.id.openPrint:
				EventBus.getDefault().post(DesignCreatedSelection.PRINT);
				dismiss();
				break;
			case R.id.design_created_my_design:
				setActivityTitles("template_check", "click","mydesign");
				EventBus.getDefault().post(DesignCreatedSelection.MY_DESIGN);
				dismiss();
				break;
			case R.id.create_other:
				setActivityTitles("template_check", "click","other");
				EventBus.getDefault().post(DesignCreatedSelection.CREATE_OTHER);
				dismiss();
				break;
			case R.id.close:
				EventBus.getDefault().post(DesignCreatedSelection.CANCEL);
				dismiss();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Not cancelable, so the sheet closes only through one of the four buttons, each of which
		// posts a selection.
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_design_created, container, false);
		view.findViewById(R.id.openPrint).setOnClickListener(this);
		view.findViewById(R.id.create_other).setOnClickListener(this);
		view.findViewById(R.id.design_created_my_design).setOnClickListener(this);
		view.findViewById(R.id.close).setOnClickListener(this);
		return view;
	}

	/**
	 * One value per button; the close button maps to CANCEL.
	 */
	public enum DesignCreatedSelection {
		PRINT, CREATE_OTHER, MY_DESIGN, CANCEL
	}
}
