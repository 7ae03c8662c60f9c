/*
 * AlertDialog.Builder whose dialogs restyle themselves when shown. create() attaches a show
 * listener that calls styleDialog. styleDialog looks up views of the default alert layout by
 * framework id name, hides the top spacer, and applies colors, padding and message text style from
 * app resources. It also adds right margins between buttons. Each looked-up view that is not found
 * is skipped, leaving that part of the dialog as it was.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import jp.co.sellalix.sevennenga_app.R;


/**
 * Builder for styled AlertDialog. スタイルが適応されたAlertDialogを作成するBuilder.
 *
 */
public class StyledAlertDialogBuilder extends AlertDialog.Builder {

    public StyledAlertDialogBuilder(Context context) {
        super(context);
    }

    public static void styleDialog(AlertDialog alertDialog) {

        final Resources res = alertDialog.getContext().getResources();

        // Framework ids are resolved by name at run time; when no view is found, this step is left
        // out.
        final int topSpacerId = res.getIdentifier("spacer", "id", "android");
        final View topSpacer = alertDialog.findViewById(topSpacerId);
        if (topSpacer != null) {
            topSpacer.setVisibility(View.GONE);
            final ViewGroup parent = (ViewGroup) topSpacer.getParent();
            if (parent != null) {
                parent.setBackgroundColor(res.getColor(R.color.dialog_background));
                parent.setPadding(0, res.getDimensionPixelSize(R.dimen.dialog_spacing), 0, 0);
            }
        }

        final int panelParentId = res.getIdentifier("parentPanel", "id", "android");
        final ViewGroup panelParent = alertDialog.findViewById(panelParentId);

        // The panel's parent is set to wrap content so the dialog height follows what it holds.
        if (panelParent != null) {
            final ViewGroup parent = (ViewGroup) panelParent.getParent();
            final ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            parent.setLayoutParams(layoutParams);
            parent.requestLayout();
        }

        final TextView messageView = alertDialog.findViewById(android.R.id.message);
        if (messageView != null) {

            // The size is in sp, the default unit of setTextSize(float), and lines are 1.2 times
            // their normal height.
            messageView.setTextSize(15);
            messageView.setTextColor(res.getColor(R.color.dialog_message_text));
            messageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            messageView.setGravity(Gravity.CENTER);
            messageView.setLineSpacing(0, 1.2F);
            messageView.setPadding(
                    res.getDimensionPixelSize(R.dimen.dialog_message_padding_left),
                    res.getDimensionPixelSize(R.dimen.dialog_message_padding_top),
                    res.getDimensionPixelSize(R.dimen.dialog_message_padding_right),
                    res.getDimensionPixelSize(R.dimen.dialog_message_padding_bottom));

        }

        final View positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        final View negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        final View neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);

        // Margins are added only while the positive button shows. Each visible negative or neutral
        // button then gets a right margin of dialog_spacing. The cast requires the button bar's
        // layout params to be LinearLayout ones.
        if (positiveButton != null && negativeButton != null && neutralButton != null) {
            if (positiveButton.getVisibility() == View.VISIBLE) {
                if (negativeButton.getVisibility() == View.VISIBLE) {
                    final LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
                    layoutParams.rightMargin = res.getDimensionPixelSize(R.dimen.dialog_spacing);
                    negativeButton.setLayoutParams(layoutParams);
                }

                if (neutralButton.getVisibility() == View.VISIBLE) {
                    final LinearLayout.LayoutParams layoutparams =
                            (LinearLayout.LayoutParams) neutralButton.getLayoutParams();
                    layoutparams.rightMargin = res.getDimensionPixelSize(R.dimen.dialog_spacing);
                    neutralButton.setLayoutParams(layoutparams);
                }
            }
        }

        // View を再描画させる
        if (panelParent != null) {
            panelParent.invalidate();
        }
    }

    @Override
    public AlertDialog create() {
        AlertDialog alert = super.create();
        // Styling waits until show because the dialog's views exist only then. A later
        // setOnShowListener on the returned dialog replaces this listener, and the styling goes
        // with it.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                styleDialog((AlertDialog) dialog);
            }
        });
        return alert;
    }
}
