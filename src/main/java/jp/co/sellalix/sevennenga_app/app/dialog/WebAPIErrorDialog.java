/*
 * Web API error alert with one OK button. The text comes from a messageId, a message string or a
 * default resource. Button and cancel results are posted as Selection values on the default
 * EventBus. Instances from Companion.newInstance or makeInstance carry only a message string.
 */
package jp.co.sellalix.sevennenga_app.app.dialog;

import org.greenrobot.eventbus.EventBus;

import androidx.core.os.BundleKt;

import kotlin.TuplesKt;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.ui.dialog.ThemedAlertDialogFragment;
import jp.co.sellalix.sevennenga_app.R;

public final class WebAPIErrorDialog extends ThemedAlertDialogFragment implements DialogInterface.OnClickListener {

    /**
     * Single shared holder for the factory method.
     */
    public static final Companion Companion = new Companion(null);

    public enum Selection {
        OK,
        CANCEL;

        /**
         * Built once from values() and returned by getEntries as a list of both constants.
         */
        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries getEntries() {
            return $ENTRIES;
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        public final WebAPIErrorDialog newInstance(String message) {
            final WebAPIErrorDialog dialog = new WebAPIErrorDialog();
            // A null message is stored as a null value; onCreateDialog then falls back to the
            // default text.
            dialog.setArguments(BundleKt.bundleOf(TuplesKt.to("message", message)));
            return dialog;
        }
    }

    /**
     * Static entry point that forwards to Companion.newInstance.
     */
    public static WebAPIErrorDialog makeInstance(String message) {
        return Companion.newInstance(message);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        super.onCancel(dialog);
        // Back or an outside tap posts CANCEL instead of OK.
        EventBus.getDefault().post(Selection.CANCEL);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        EventBus.getDefault().post(Selection.OK);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Default text, used when there are no arguments.
        String message = getString(R.string.web_api_error);
        Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Priority order: a non-zero messageId, then message, then the default. For example,
            // makeInstance(null) stores message as null, getInt gives 0, and getString with a
            // fallback returns web_api_error.
            int messageId = arguments.getInt("messageId", 0);
            if (messageId != 0) {
                message = getString(messageId);
                Intrinsics.checkNotNull(message);
            } else {
                // getString with a fallback also returns the default when the key maps to null.
                message = arguments.getString("message", message);
                Intrinsics.checkNotNull(message);
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(R.string.ok, this).create();
        Intrinsics.checkNotNullExpressionValue(dialog, "create(...)");
        return dialog;
    }
}
