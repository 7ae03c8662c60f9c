/*
 * Bottom-sheet dialog offering vertical text, horizontal text or a hand print. A tap posts the
 * matching SelectTextDirectionSelection on the default EventBus and closes the dialog, while
 * cancel closes it without posting anything.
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
 * テキストの縦横を選択するためのダイアログ。
 */
public class SelectTextDirectionDialog extends BottomDialogFragment implements View.OnClickListener {
    /**
     * このダイアログにおける選択項目。
     */
    public static enum SelectTextDirectionSelection {
        /**
         * Posted on the EventBus when chosen. HANDPRINT is offered alongside the two text
         * directions. Cancel has no value.
         */
        VERTICAL, HORIZONTAL, HANDPRINT
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_direction, container, false);

        // All four views in dialog_select_direction share this fragment as their listener; only
        // the first three have a branch in onClick that posts.
        view.findViewById(R.id.vertical).setOnClickListener(this);
        view.findViewById(R.id.horizontal).setOnClickListener(this);
        view.findViewById(R.id.hand_print).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // hand_print maps to HANDPRINT; an ID that matches no branch posts nothing.
        if (viewId == R.id.vertical) {
            EventBus.getDefault().post(SelectTextDirectionSelection.VERTICAL);
        } else if (viewId == R.id.horizontal) {
            EventBus.getDefault().post(SelectTextDirectionSelection.HORIZONTAL);
        } else if (viewId == R.id.hand_print) {
            EventBus.getDefault().post(SelectTextDirectionSelection.HANDPRINT);
        }

        // Runs for every tap, including cancel, so every button closes the dialog.
        dismiss();
    }
}
