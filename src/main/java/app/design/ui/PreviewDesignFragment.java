/*
 * Shows a read-only preview of the stored document in a DocumentView that plays an entry animation
 * once. When the animation completes, onAnimationComplete shows the preview dialog, enables the
 * zoom toggle and, 500 ms later, posts the event that activates the activity's forward buttons.
 * isInputCompleted reports completion through the toggle's enabled state. animationStarted
 * survives instance-state restores, so a restored fragment skips the animation and starts with
 * zoom enabled.
 */
package app.design.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import app.document.view.DocumentView;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.app.activity.design.EditDesignActivity;
import jp.co.sellalix.sevennenga_app.app.dialog.design.PreviewDesignDialog;
import jp.veltevo.nengacore.model.Document;

public class PreviewDesignFragment extends BaseDesignFragment implements DocumentView.OnScaleChangedListener, DocumentView.OnAnimationCompleteListener, View.OnClickListener {

    private DocumentView previewView;
    /**
     * True while the preview is at normal scale. It is flipped by toggleZoom, set from
     * onScaleChanged, and drives the toggle's selected state.
     */
    private boolean isNormalScale;
    private Handler handler;
    private View zoomToggle;
    /**
     * -1 until onCreateView reads the document's paper type.
     */
    private int paperType;
    /**
     * Set when the entry animation completes and saved in onSaveInstanceState.
     */
    private boolean animationStarted;

    public PreviewDesignFragment() {
        super();
        this.isNormalScale = true;
        this.paperType = -1;
        this.animationStarted = false;
    }
    
    private void toggleZoom() {
        if (this.isNormalScale) {
            this.previewView.setScale(2.0f);
            this.isNormalScale = false;
        }
        else {
            this.previewView.setScale(1.0f);
            this.isNormalScale = true;
        }
        this.updateZoomToggle();
    }
    
    private void updateZoomToggle() {
        if (this.isNormalScale) {
            this.zoomToggle.setSelected(false);
        }
        else {
            this.zoomToggle.setSelected(true);
        }
    }
    
    @Override
    public void onScaleChanged(final float scale) {
        // Any scale of 2 or more counts as zoomed, so 2.5 from the view selects the toggle and 1.5
        // deselects it.
        if (scale >= 2.0f) {
            this.isNormalScale = false;
        }
        else {
            this.isNormalScale = true;
        }
        this.updateZoomToggle();
    }
    
    @Override
    public int getDescriptionResId() {
        return R.string.preview_design_description;
    }
    
    @Override
    protected String getResourcePath() {
        return "/template/check/";
    }
    
    @Override
    public int getTitleResId() {
        return R.string.preview_design_preview;
    }
    
    @Override
    public boolean isInputCompleted() {
        // False before onCreateView and until the toggle is enabled by onAnimationComplete or by a
        // restore after completion.
        return this.zoomToggle != null && this.zoomToggle.isEnabled();
    }
    
    @Override
    public void onAnimationComplete() {
        this.animationStarted = true;
        final PreviewDesignDialog previewDesignDialog = new PreviewDesignDialog();
        final Bundle arguments = new Bundle();
        // The dialog gets the paper type as printType, and paper type 1 also turns on the
        // printable-area alert.
        arguments.putInt("printType", this.paperType);
        previewDesignDialog.setArguments(arguments);
        previewDesignDialog.showSafely(this.getChildFragmentManager(), "PreviewDesignDialog");
        this.zoomToggle.setEnabled(true);
        if (previewView != null && paperType == 1) {
            this.getResources();
            previewView.setShowPrintableAreaAlert(true);
        }
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(EditDesignActivity.ActivateForwardButtonsAction.ACTIVATE);
            }
        }, 500L);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.design_action_resize_x2) {
            this.toggleZoom();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.handler = new Handler();
        // A restored fragment keeps the completed state, so the animation is not replayed.
        if(savedInstanceState != null) {
            this.animationStarted = savedInstanceState.getBoolean("animationStarted", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_check_capture_image, container, false);
        Resources resources = this.getResources();
        Document document = this.loadDocument();
        this.paperType = document.getPaperType();
        this.previewView = new DocumentView(this.getActivity());
        this.previewView.setLayoutVerticalOffset((int)resources.getDimension(R.dimen.design_edit_paper_bounding_box_vertical_offset));
        this.previewView.setDocument(document);
        this.previewView.setOnScaleChangedListener(this);
        // The entry animation runs only once, not again after a restore
        if(this.animationStarted) {
            // With the animation already done, no completion listener is set, so the dialog is not
            // shown again.
            this.previewView.setDoAnimateAsCreated(false);
        } else {
            this.previewView.setOnCompleteAnimationEndListener(this);
            this.previewView.setDoAnimateAsCreated(true);
        }

        FrameLayout rendererContainer = view.findViewById(R.id.paper_renderer_container);
        rendererContainer.addView(this.previewView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.zoomToggle = view.findViewById(R.id.design_action_resize_x2);
        // Stays disabled until onAnimationComplete enables it, unless that already happened
        // before a restore.
        this.zoomToggle.setEnabled(this.animationStarted);
        this.zoomToggle.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.previewView = null;
    }

    @Subscribe
    public void onEnterPreviewDesignDialog(PreviewDesignDialog.PreviewDesignSelection selection) {
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // Turning the animation off again here keeps a return to this page from replaying it.
        if(this.animationStarted) {
            this.previewView.setDoAnimateAsCreated(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("animationStarted", this.animationStarted);
    }

    @Override
    public void resetView() {
        super.resetView();
        View view = this.getView();
        if(view == null) {
            return;
        } else {
            // The preview goes back to scale 1, the printable-area alert is hidden and the toggle
            // is deselected; nothing is done before the view exists.
            this.previewView.setScale(1.0f);
            this.previewView.setShowPrintableAreaAlert(false);
            this.zoomToggle.setSelected(false);
        }
    }

    public void hidePrintableAreaAlert() {
        if(this.previewView != null) {
            this.previewView.setShowPrintableAreaAlert(false);
        }
    }
}
