/*
 * Bottom-sheet dialog for choosing how to print: each of its four buttons posts one PrintSelection
 * value on the default EventBus and then dismisses. Whichever screen subscribes to PrintSelection
 * decides what happens next. Because the dialog is made non-cancelable when created, a user can
 * close it only through these buttons, and each such tap posts exactly one event.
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
 * 印刷方法を選択するためのダイアログ。
 */
public class PrintDialog extends BottomDialogFragment implements View.OnClickListener {
    /**
     * この画面における選択項目。
     */
    public static enum PrintSelection {
        /**
         * Posted on the EventBus as this dialog's result. CANCEL is posted too, because the dialog
         * cannot be closed by tapping outside it or pressing back.
         */
        NETPRINT, SEVENNENGA, ABOUT_PRINT, CANCEL
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面外タップや戻るキーでは閉じないようにする
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The card, pod, about_print and cancel views in dialog_print all use this fragment as
        // their listener, so a new choice needs both a listener here and a branch in onClick.
        View view = inflater.inflate(R.layout.dialog_print, container, false);

        // リスナをセット
        view.findViewById(R.id.card).setOnClickListener(this);
        view.findViewById(R.id.pod).setOnClickListener(this);
        view.findViewById(R.id.about_print).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // The card button maps to NETPRINT and pod maps to SEVENNENGA; each branch posts before
        // dismissing. An ID that matches none of the four branches neither posts nor closes the
        // dialog.
        if (viewId == R.id.card) {
            EventBus.getDefault().post(PrintSelection.NETPRINT);
            dismiss();
        } else if (viewId == R.id.pod) {
            EventBus.getDefault().post(PrintSelection.SEVENNENGA);
            dismiss();
        } else if (viewId == R.id.about_print) {
            EventBus.getDefault().post(PrintSelection.ABOUT_PRINT);
            dismiss();
        } else if (viewId == R.id.cancel) {
            EventBus.getDefault().post(PrintSelection.CANCEL);
            dismiss();
        }
    }
}
