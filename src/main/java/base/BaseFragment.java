package base;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import jp.co.sellalix.sevennenga_app.app.activity.BaseActivity;

/**
 * Base of the app's fragments: sends the fragment's screen path as a screen view when it is
 * created, and events through its host {@link BaseActivity}.
 */
public abstract class BaseFragment extends Fragment {

    /** The screen path sent on creation; null sends nothing. */
    protected String getScreenPath() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getScreenPath();
        Activity activity = getActivity();
        if (path != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).sendScreenView(path);
        }
    }

    protected void trackEvent(String category, String action, String label) {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).sendEvent(category, action, label);
        }
    }
}
