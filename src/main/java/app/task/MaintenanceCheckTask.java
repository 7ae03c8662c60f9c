/*
 * Runs the service-status request in the background without a progress view and writes the
 * returned code and message to the default shared preferences on every success. Only code 0 opens
 * the maintenance dialog; other codes are just stored. Network and API failures are logged instead
 * of shown, overriding the inherited error dialogs.
 */
package app.task;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentManager;

import java.io.IOException;

import app.util.Logger;
import jp.co.sellalix.sevennenga_app.app.dialog.UnderMaintenanceDialog;
import jp.veltevo.nengacore.webapi.CodeMessagePair;
import jp.veltevo.nengacore.webapi.WebAPIException;

/**
 * Asks the server for its service status, stores it as the splash does (serviceStatus,
 * maintenanceMessage) and shows {@link UnderMaintenanceDialog} when the status is 0 (under
 * maintenance). A failed check is only logged.
 */
public class MaintenanceCheckTask extends ViewLoaderTask<Void, Void, CodeMessagePair> {

    public MaintenanceCheckTask(Context context, FragmentManager fragmentManager) {
        super(context, fragmentManager, null);
    }

    @Override
    protected CodeMessagePair runInBackground(Void... params) throws IOException, WebAPIException {
        return createApiClient().getServiceStatus();
    }

    @Override
    protected void onSuccess(CodeMessagePair status) {
        // Stored before the dialog decision, so readers of these settings see the latest status
        // even when no dialog opens.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putInt("serviceStatus", status.getCode())
                .putString("maintenanceMessage", status.getMessage()).apply();
        if (status.getCode() == 0) {
            UnderMaintenanceDialog dialog = new UnderMaintenanceDialog();
            Bundle args = new Bundle();
            // The message travels in the fragment's arguments under the key message.
            args.putString("message", status.getMessage());
            dialog.setArguments(args);
            dialog.showSafely(getFragmentManager(), "UnderMaintenanceDialog");
        }
    }

    @Override
    protected void onIoError(IOException e) {
        Logger.warn("MaintenanceCheckTask", "" + e.getMessage(), e);
    }

    @Override
    protected void onApiError(WebAPIException e) {
        Logger.warn("MaintenanceCheckTask", "" + e.getMessage(), e);
    }
}
