package app.design.ui;

import androidx.fragment.app.Fragment;

import java.io.IOException;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.app.activity.BaseActivity;
import jp.veltevo.nengacore.model.Document;
import jp.veltevo.nengacore.model.DocumentManager;

/**
 * Base of the editor's scenes (photos, editing, preview). Each scene works on the stored document
 * whose id EditDesignActivity passes as the "documentId" argument; the activity asks the scene for
 * its header texts, whether its input is complete, and resets it before a scene change.
 */
public abstract class BaseDesignFragment extends Fragment {
    private boolean leaving = false;

    public long getDocumentId() {
        return getArguments() == null ? -1 : getArguments().getLong("documentId", -1);
    }

    /**
     * IOException is rethrown unchecked, as in DocumentActivity.
     */
    public Document loadDocument() {
        try {
            return new DocumentManager(getActivity()).loadDocument(getDocumentId());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the document back in place, keeping its id.
     */
    public void saveDocument(Document document) {
        try {
            new DocumentManager(getActivity()).saveDocument(document);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * True when the stored document changed since the shown one was loaded.
     */
    public boolean isDocumentUpdated(Document document) {
        return new DocumentManager(getActivity()).isChangedOnDisk(document);
    }

    public void trackEvent(String category, String action, String label) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).sendEvent(category, action, label);
        }
    }

    /**
     * Set by the activity before this scene is replaced, so its images stay shown while the exit
     * animation runs and are released on destroy instead of on stop.
     */
    public void setLeaving(boolean leaving) {
        this.leaving = leaving;
    }

    public boolean defersImageRelease() {
        return leaving;
    }

    /** Text the header shows while this scene is on. */
    public int getDescriptionResId() {
        return R.string.design_photo_description;
    }

    /** Text of the next button that leads to this scene's following scene. */
    public int getTitleResId() {
        return R.string.design_photo_next;
    }

    public int getThemeResId() {
        return R.style.NengaAppBaseTheme_NoActionBar;
    }

    public int getDialogThemeResId() {
        return R.style.PopupDialogStyle;
    }

    /** Whether the next button may be used. */
    public boolean isInputCompleted() {
        return true;
    }

    /** Shows what is still missing when the disabled next button is tapped. */
    public void showNotFilledWarning() {
    }

    /** Puts the scene back to its plain state (zoom, selection) before a scene change. */
    public void resetView() {
    }

    /** Path on the server of this scene's help resources. */
    protected abstract String getResourcePath();
}
