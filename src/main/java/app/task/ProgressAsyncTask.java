/*
 * Ties a progress dialog's lifetime to a plain AsyncTask: onPreExecute creates and shows it, and
 * both onPostExecute and onCancelled dismiss it through one helper. Subclasses still implement
 * doInBackground themselves.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentManager;

import jp.co.sellalix.sevennenga_app.app.dialog.SimpleProgressDialog;

/**
 * An AsyncTask that shows a {@link SimpleProgressDialog} with the given message from
 * onPreExecute until onPostExecute; subclasses that override onPostExecute call super.
 */
public abstract class ProgressAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final FragmentManager fragmentManager;
    private final int messageId;
    /**
     * Set only between onPreExecute and the first dismissal; null otherwise.
     */
    private SimpleProgressDialog dialog;

    public ProgressAsyncTask(FragmentManager fragmentManager, int messageId) {
        this.fragmentManager = fragmentManager;
        this.messageId = messageId;
    }

    @Override
    protected void onPreExecute() {
        dialog = SimpleProgressDialog.newInstance(messageId);
        dialog.showSafely(fragmentManager, "dialogProgress");
    }

    @Override
    protected void onPostExecute(Result result) {
        dismissDialog();
    }

    @Override
    protected void onCancelled() {
        dismissDialog();
    }

    private void dismissDialog() {
        if (dialog != null) {
            // Allowing state loss lets the dismissal go through after the host has saved its
            // state; clearing the field makes a second call do nothing.
            dialog.dismissAllowingStateLoss();
            dialog = null;
        }
    }
}
