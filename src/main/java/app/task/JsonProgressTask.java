/*
 * Extends the raw ProgressDialogTask, so parameters and result are plain Objects. setApiPath and
 * setParams must be called before execute, because runInBackground reads both fields on the worker
 * thread and posts them with a new ApiClient.
 */
package app.task;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.util.List;

import jp.veltevo.nengacore.webapi.APIConstants.APIPath;
import jp.veltevo.nengacore.webapi.WebAPIException;

/**
 * Posts the parameters to an API path behind a progress dialog; {@link #onSuccess} receives the
 * server's JSONObject.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class JsonProgressTask extends ProgressDialogTask {

    private APIPath apiPath;
    private List<NameValuePair> params;

    public JsonProgressTask(Context context, FragmentManager fragmentManager) {
        super(context, fragmentManager);
    }

    public JsonProgressTask setApiPath(APIPath apiPath) {
        this.apiPath = apiPath;
        return this;
    }

    public JsonProgressTask setParams(List<NameValuePair> params) {
        this.params = params;
        return this;
    }

    @Override
    protected Object runInBackground(Object... args) throws IOException, WebAPIException {
        // Whatever post returns reaches onSuccess unchanged; failures go to the inherited error
        // dialogs.
        return createApiClient().post(apiPath, params);
    }
}
