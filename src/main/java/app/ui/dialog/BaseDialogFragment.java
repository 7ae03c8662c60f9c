/*
 * Base dialog fragment that adds two guarded ways to show a dialog, plus helpers that forward
 * screen-view and event reports to the hosting BaseActivity. showSafely adds the fragment in its
 * own transaction and swallows the state-loss exception. The overridden show first removes any
 * dialog already registered under the same tag. onCreate checks getScreenName before any
 * reporting.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.Logger;
import jp.co.sellalix.sevennenga_app.app.activity.BaseActivity;

public class BaseDialogFragment extends DialogFragment {
    protected final String getScreenName() {
        return null;
    }

    /**
     * A null manager or transaction makes this a no-op. A commit after the host has saved its
     * state throws IllegalStateException, which is logged instead of propagated, so the dialog is
     * simply not shown.
     */
    public final void showSafely(FragmentManager fragmentManager, String tag) {
        if (fragmentManager == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (transaction == null) {
            return;
        }
        transaction.add(this, tag);
        try {
            transaction.commit();
        } catch (IllegalStateException e) {
            Logger.warn(e.getMessage(), e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String screenName = this.getScreenName();
        if (screenName != null) {
            this.setActivityTitle(screenName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Call only while attached: a detached fragment throws, and a host that is not a BaseActivity
     * fails the cast with ClassCastException.
     */
    protected final void setActivityTitle(String title) {
        BaseActivity activity = (BaseActivity) this.getActivity();
        if (activity == null) {
            throw new IllegalStateException("Activity is not attached");
        } else {
            activity.sendScreenView(title);
        }
    }

    /**
     * Follows the same attachment and host-type rules as setActivityTitle, forwarding the three
     * strings unchanged to sendEvent.
     */
    protected final void setActivityTitles(String category, String action, String label) {
        BaseActivity activity = (BaseActivity) this.getActivity();
        if (activity == null) {
            throw new IllegalStateException("Activity is not attached");
        } else {
            activity.sendEvent(category, action, label);
        }
    }

    @Override
    public synchronized void show(FragmentManager manager, String tag) {
        FragmentTransaction beginTransaction = manager.beginTransaction();
        // Replaces a dialog already shown under the same tag
        Fragment existing;
        // A null tag skips the lookup, and a fragment under the tag that is not a DialogFragment
        // is left in place.
        if (tag != null && (existing = manager.findFragmentByTag(tag)) != null) {
            if (existing instanceof DialogFragment) {
                Dialog dialog = ((DialogFragment) existing).getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }

                // The removal rides in the same transaction that super.show commits, so the old
                // and new dialogs are swapped in one step.
                beginTransaction.remove(existing);
            }
        }

        super.show(beginTransaction, tag);
    }
}
