/*
 * Bottom-sheet dialog asking whether to take a photo with the camera or pick one from the library.
 * The choice is posted on the default EventBus as a SelectImageSelection and the dialog then
 * closes; subscribers see a cancel only as the absence of an event.
 */
package jp.co.sellalix.sevennenga_app.app.dialog.design;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.dialog.BottomDialogFragment;

import org.greenrobot.eventbus.EventBus;

import jp.co.sellalix.sevennenga_app.R;

/**
 * カメラ撮影・ライブラリ選択のどちらを選ぶか選択するためのダイアログ。
 */
public class SelectPhotoDialog extends BottomDialogFragment implements View.OnClickListener {
    /** このダイアログにおける選択項目。 */
    public static enum SelectImageSelection {
        /**
         * Posted on the EventBus when chosen. Cancel has no value and posts nothing.
         */
        CAMERA, GALLERY
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_photo, container, false);

        view.findViewById(R.id.take_photo).setOnClickListener(this);
        view.findViewById(R.id.select_photo).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // take_photo maps to CAMERA and select_photo to GALLERY; cancel and any other view fall
        // through without posting.
        if (viewId == R.id.take_photo) {
            EventBus.getDefault().post(SelectImageSelection.CAMERA);
        } else if (viewId == R.id.select_photo) {
            EventBus.getDefault().post(SelectImageSelection.GALLERY);
        }

        // Dismisses after every tap, so cancel needs no branch of its own.
        dismiss();
    }
}
