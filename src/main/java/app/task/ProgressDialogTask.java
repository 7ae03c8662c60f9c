/*
 * Adds a progress dialog around the ViewLoaderTask flow and passes a null progress view, so the
 * dialog alone shows that work is going on. setMessageId must be called before execute, because
 * onPreExecute reads the message when it builds the dialog.
 */
package app.task;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.app.dialog.SimpleProgressDialog;

/**
 * A {@link ViewLoaderTask} that shows a {@link SimpleProgressDialog} while it runs.
 */
public abstract class ProgressDialogTask<Params, Result> extends ViewLoaderTask<Params, Void, Result> {

    private int messageId = R.string.progress_message_default;
    private SimpleProgressDialog dialog;

    public ProgressDialogTask(Context context, FragmentManager fragmentManager) {
        super(context, fragmentManager, null);
    }

    /** The progress message shown, a string resource. */
    public ProgressDialogTask<Params, Result> setMessageId(int messageId) {
        this.messageId = messageId;
        return this;
    }

    @Override
    protected void onPreExecute() {
        dialog = SimpleProgressDialog.newInstance(messageId);
        dialog.showSafely(getFragmentManager(), "dialogProgress");
    }

    @Override
    protected void onPostExecute(Result result) {
        // Dismissing first means the progress dialog is gone by the time the parent's success or
        // error callback runs.
        dismissDialog();
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        dismissDialog();
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
            dialog = null;
        }
    }
}
