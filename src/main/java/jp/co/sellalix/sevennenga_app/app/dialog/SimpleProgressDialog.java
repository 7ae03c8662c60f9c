/*
 * Progress dialog without a title, showing a message taken from its arguments. The fragment is
 * made non-cancelable in onCreate. A cancel listener that posts Action.CANCELED on the default
 * EventBus is attached only if the fragment is cancelable when the dialog is built. The view is
 * inflated in onCreateView, which needs arguments to be set.
 */
package jp.co.sellalix.sevennenga_app.app.dialog;

import org.greenrobot.eventbus.EventBus;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import jp.co.sellalix.sevennenga_app.R;

import app.ui.dialog.BaseDialogFragment;

public class SimpleProgressDialog extends BaseDialogFragment {
    public enum Action {
        /**
         * The single value posted when the dialog is cancelled.
         */
        CANCELED,
    }

    public static SimpleProgressDialog newInstance(int messageId) {
        Bundle args = new Bundle();
        // Only messageId is stored here; a message string has to be put in the arguments by other
        // means.
        args.putInt("messageId", messageId);

        SimpleProgressDialog dialog = new SimpleProgressDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before onCreateDialog runs, so isCancelable below reads this value unless it is
        // changed in between.
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ProgressDialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Outside touches are ignored even when the dialog is otherwise cancelable.
        dialog.setCanceledOnTouchOutside(false);
        if (isCancelable()) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    EventBus.getDefault().post(Action.CANCELED);
                }
            });
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_simple_progress, container, false);
        TextView messageView = view.findViewById(R.id.message_text_view);

        // requireArguments throws IllegalStateException when no arguments were set.
        Bundle args = requireArguments();
        int messageId = args.getInt("messageId", 0);
        String message = args.getString("message");
        // messageId wins over message. If neither is set, the text view keeps whatever text the
        // layout gives it.
        if (messageId != 0) {
            messageView.setText(getString(messageId));
        } else if (message != null) {
            messageView.setText(message);
        }

        return view;
    }
}
