/*
 * Splits a web call into a background step and main-thread callbacks. Subclasses supply
 * runInBackground, and the final doInBackground catches its two checked failures into the error
 * field instead of letting them escape. onPostExecute then hides the optional progress view and
 * picks exactly one of onIoError, onApiError or onSuccess from that field. Cancellation only hides
 * the view and calls none of the three.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import java.io.IOException;

import app.util.Logger;
import jp.co.sellalix.sevennenga_app.app.dialog.NetworkErrorDialog;
import jp.co.sellalix.sevennenga_app.app.dialog.WebAPIErrorDialog;
import jp.veltevo.nengacore.webapi.ApiClient;
import jp.veltevo.nengacore.webapi.WebAPIException;

/**
 * Runs {@link #runInBackground} off the main thread while a progress view (may be null) shows,
 * then hands the result to {@link #onSuccess}, or the failure to {@link #onIoError} /
 * {@link #onApiError}, which show the network or Web API error dialog unless overridden.
 */
public abstract class ViewLoaderTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final Context context;
    private final FragmentManager fragmentManager;
    private final View progressView;
    /**
     * Written on the worker thread when runInBackground throws and read in onPostExecute; null
     * means success.
     */
    private Exception error;

    public ViewLoaderTask(Context context, FragmentManager fragmentManager, View progressView) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.progressView = progressView;
    }

    /**
     * Runs on the worker thread, so it may call createApiClient but must not touch views.
     */
    protected abstract Result runInBackground(Params... params) throws IOException, WebAPIException;

    protected void onSuccess(Result result) {
    }

    protected void onIoError(IOException e) {
        new NetworkErrorDialog().showSafely(fragmentManager, "NetworkErrorDialog");
    }

    protected void onApiError(WebAPIException e) {
        WebAPIErrorDialog.makeInstance(e.getMessage()).showSafely(fragmentManager, "WebAPIErrorDialog");
    }

    public Context getContext() {
        return context;
    }

    protected FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    protected ApiClient createApiClient() {
        return new ApiClient(context);
    }

    @Override
    protected void onPreExecute() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @SafeVarargs
    @Override
    protected final Result doInBackground(Params... params) {
        try {
            return runInBackground(params);
        } catch (IOException | WebAPIException e) {
            // The failure is logged under the concrete subclass's name before being handed to the
            // callbacks.
            Logger.warn(getClass().getSimpleName(), "" + e.getMessage(), e);
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        // The checks run in this order. A null result with no recorded error still counts as
        // success, so onSuccess may receive null.
        if (error instanceof IOException) {
            onIoError((IOException) error);
        } else if (error instanceof WebAPIException) {
            onApiError((WebAPIException) error);
        } else {
            onSuccess(result);
        }
    }

    @Override
    protected void onCancelled() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }
}
