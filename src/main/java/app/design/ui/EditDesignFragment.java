/*
 * Hosts the design editing page. A PageView shows the stored Document, and the action buttons
 * either open dialogs or toggle a 2x zoom. EventBus events from those dialogs and from the page
 * drive the adding, editing and removing of text areas, stamps and hand prints. Each change is
 * written with saveDocument and then handed back to the editor with setDocument, so the stored and
 * shown states match. Events arrive only between onResume and onPause, while the fragment is
 * registered, and text and hand-print flows chain screens through startActivityForResult, with
 * onActivityResult routing each request code to the next step.
 */
package app.design.ui;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import app.content.HandPrintRecord;
import app.content.StampRow;
import app.document.view.FocusableModel;
import app.document.view.PageView;
import app.event.AddHandPrintEvent;
import app.event.AddStampEvent;
import app.event.ClickObjectEvent;
import app.event.EditTextAreaEvent;
import app.event.HandPrintEvent;
import app.event.RemoveEmbedStampEvent;
import app.event.RemoveTextAreaEvent;
import app.help.ActionHelpDialog;
import app.task.ProgressDialogTask;
import app.ui.dialog.CameraPermissionErrorDialog;
import app.ui.dialog.ExternalStoragePermissionErrorDialog;
import app.util.PermissionUtils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.app.activity.design.EditDesignActivity;
import jp.co.sellalix.sevennenga_app.app.activity.design.HandPrintAdjustmentActivity;
import jp.co.sellalix.sevennenga_app.app.activity.design.HandPrintCameraActivity;
import jp.co.sellalix.sevennenga_app.app.activity.design.HowToUseHandPrintActivity;
import jp.co.sellalix.sevennenga_app.app.activity.design.InputTextActivity;
import jp.co.sellalix.sevennenga_app.app.dialog.design.SelectHandPrintDialog;
import jp.co.sellalix.sevennenga_app.app.dialog.design.SelectStampDialog;
import jp.co.sellalix.sevennenga_app.app.dialog.design.SelectTextDirectionDialog;
import jp.co.sellalix.sevennenga_app.app.dialog.design.TakeOrSelectHandPrintPhotoDialog;
import jp.veltevo.nengacore.model.DefaultStamp;
import jp.veltevo.nengacore.model.DesignElement;
import jp.veltevo.nengacore.model.Document;
import jp.veltevo.nengacore.model.EmbedHandPrint;
import jp.veltevo.nengacore.model.EmbedStamp;
import jp.veltevo.nengacore.model.HandPrint;
import jp.veltevo.nengacore.model.Stamp;
import jp.veltevo.nengacore.model.Template;
import jp.veltevo.nengacore.model.TextArea;
import jp.veltevo.nengacore.model.TextPlaceholder;
import jp.veltevo.nengacore.webapi.DesignAssetsManager;
import android.app.Activity;

public class EditDesignFragment extends BaseDesignFragment implements View.OnClickListener, PageView.TextPlaceholderClickListener {

    /**
     * Request codes matched in onActivityResult: REQUEST_EDIT edits a placeholder, and REQUEST_NEW
     * covers text areas, both new and existing. REQUEST_HANDPRINT_CAMERA also receives the
     * adjustment screen's result on the gallery path.
     */
    static final int REQUEST_EDIT = 1;
    static final int REQUEST_NEW = 2;
    static final int REQUEST_ADD_HANDPRINT = 3;
    static final int REQUEST_HANDPRINT_CAMERA = 4;
    static final int REQUEST_HANDPRINT_FILE = 5;

    /**
     * Passed only to requestPermissions and matched only in onRequestPermissionsResult, so sharing
     * the value 1 with REQUEST_EDIT does not mix up the two callbacks.
     */
    static final int REQUEST_PERMISSION_HANDPRINT_CAMERA = 1;

    private PageView editor;
    // Default elements added hidden in onCreate, revealed once the help layers are done
    private List<DesignElement> pendingElements;
    // Runs the delayed resume work; emptied in onPause
    private final Handler resumeHandler = new Handler(Looper.getMainLooper());

    /**
     * Every action except the zoom toggle first saves the editor's document, so the dialog or
     * screen it opens reads the latest state.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.design_action_new) {
            this.saveDocument(this.editor.getDocument());
            this.showTextDirectionDialog();
            return;
        }
        if (view.getId() == R.id.design_action_how_to_use) {
            this.saveDocument(this.editor.getDocument());
            new ActionHelpDialog().show(this.getChildFragmentManager(), "dialog");
            return;
        }
        if (view.getId() == R.id.design_action_stamp) {
            this.saveDocument(this.editor.getDocument());
            new SelectStampDialog().show(this.getChildFragmentManager(), "SelectStampDialog");
            return;
        }
        if (view.getId() == R.id.design_action_resize_x2) {
            // Flips between two scales. At 1.0 the editor goes to 2.0 and the button becomes
            // selected; at any other scale it goes back to 1.0 and is deselected.
            int enlarge = this.editor.getDisplayScale() == 1.0f ? 1 : 0;
            this.editor.setDisplayScale(enlarge != 0 ? 2.0f : 1.0f);
            this.editor.requestLayout();
            view.setSelected(enlarge != 0);
        }
    }

    @Subscribe
    public void onClickObject(ClickObjectEvent clickObjectEvent) {
        // Only focusable elements carry a model object to match; a click on any other element
        // changes nothing.
        if (clickObjectEvent.element instanceof FocusableModel) {
            this.editor.highlightMatching(((FocusableModel)clickObjectEvent.element).getModelObject());
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.page_edit_capture_image, viewGroup, false);
        this.editor = new PageView(this.getActivity());
        // Focus is enabled for text areas, stamps and hand prints so each can be selected on the
        // page, and the four action buttons all route to onClick.
        this.editor.setLayoutVerticalOffset((int)this.getResources().getDimension(R.dimen.design_edit_paper_bounding_box_vertical_offset));
        this.editor.setDocument(this.loadDocument());
        this.editor.setOnTextPlaceholderClickListener(this);
        this.editor.refreshTextPlaceholders();
        this.editor.setTextAreaFocusable(true);
        this.editor.setEmbedStampFocusable(true);
        this.editor.setEmbedHandPrintFocusable(true);
        ((FrameLayout)view.findViewById(R.id.paper_renderer_container)).addView(this.editor, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.findViewById(R.id.design_action_new).setOnClickListener(this);
        view.findViewById(R.id.design_action_how_to_use).setOnClickListener(this);
        view.findViewById(R.id.design_action_stamp).setOnClickListener(this);
        view.findViewById(R.id.design_action_resize_x2).setOnClickListener(this);
        return view;
    }

    @Subscribe
    public void onDismissHelpLayer(EditDesignActivity.HelpLayerDismissAction helpLayerDismissAction) {
        // Pending elements are revealed only when the text help layer closes. onResume shows that
        // layer only once the stamp help is confirmed.
        if (helpLayerDismissAction == EditDesignActivity.HelpLayerDismissAction.TEXT) {
            this.flushPendingElements();
        }
    }

    @Subscribe
    public void onEditTextArea(final EditTextAreaEvent editTextAreaEvent) {
        // Opens the text input screen on an existing text area and passes only the document id.
        // Target 2 marks a text area, against 1 for a placeholder in onTextPlaceholderClick, and
        // the result returns under REQUEST_NEW, where the "new" extra decides whether the area
        // gets focus.
        final Intent intent = new Intent(this.getActivity(), InputTextActivity.class);
        intent.putExtra("documentId", this.getDocumentId());
        intent.putExtra("target", 2);
        intent.putExtra("textAreaId", editTextAreaEvent.textArea.getId());
        this.startActivityForResult(intent, REQUEST_NEW);
        this.getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.stay_alpha0);
    }

    @Subscribe
    public void onEnterDialogSelectTextDirection(final SelectTextDirectionDialog.SelectTextDirectionSelection selectTextDirectionSelection) {
        if (selectTextDirectionSelection == SelectTextDirectionDialog.SelectTextDirectionSelection.HANDPRINT) {
            this.trackEvent("template", "click", "writing");
            // The how-to-use screen appears until the preference flag is true, and its result then
            // leads on in onActivityResult; otherwise the hand-print dialog opens at once.
            if (!PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getBoolean("designHowToUseHandPrintConfirmed", false)) {
                this.openHowToUseHandPrint();
            }
            else {
                this.showSelectHandPrintDialog();
            }
        }
        else {
            final Intent intent = new Intent(this.getActivity(), InputTextActivity.class);
            intent.putExtra("documentId", this.getDocumentId());
            intent.putExtra("target", 2);
            // 1 for HORIZONTAL and 0 for every other non-hand-print choice.
            intent.putExtra("textAreaDirection", (selectTextDirectionSelection == SelectTextDirectionDialog.SelectTextDirectionSelection.HORIZONTAL) ? 1 : 0);
            this.startActivityForResult(intent, REQUEST_NEW);
            this.getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.stay_alpha0);
        }
    }

    @Subscribe
    public void onEnterSelectHandPrintDialog(final SelectHandPrintDialog.SelectHandPrintSelection selectHandPrintSelection) {
        // Only ADD_HANDPRINT leads anywhere; other selections are ignored.
        switch (selectHandPrintSelection) {
            case ADD_HANDPRINT:
                this.showTakeOrSelectPhotoDialog();
                break;
        }
    }

    @Subscribe
    public void onEnterTakeOrSelectHandPrintDialog(final TakeOrSelectHandPrintPhotoDialog.TakeOrSelectHandPrintPhotoSelection takeOrSelectHandPrintPhotoSelection) {
        switch (takeOrSelectHandPrintPhotoSelection) {
            case CAMERA:
                this.requestCameraPermission();
                break;
            case GALLERY:
                // The picked image returns under REQUEST_HANDPRINT_FILE, which forwards its URI to
                // the adjustment screen.
                final Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("image/*");
                this.startActivityForResult(intent, REQUEST_HANDPRINT_FILE);
                break;
            default:
                break;
        }
    }

    @Override
    public int getDescriptionResId() {
        return R.string.page_edit_edit_template;
    }

    @Override
    protected String getResourcePath() {
        return "/template/editor/";
    }

    @Override
    public int getTitleResId() {
        return R.string.page_edit_edit;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // The document is reloaded from storage rather than taken from the editor, because the
        // text screen got only the document id. A text area left with empty text is removed, and
        // that removal is stored at the next save of the editor's document, such as in onPause.
        if (requestCode == REQUEST_EDIT || requestCode == REQUEST_NEW) {
            // The result intent is read only after this check, since a cancelled screen may return
            // none.
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            final long textAreaId = intent.getLongExtra("textAreaId", -1L);
            final boolean isNew = intent.getBooleanExtra("new", false);
            final Document document = this.loadDocument();
            TextArea textArea = (TextArea)document.getDesignElementById(textAreaId);
            if (TextUtils.isEmpty(textArea.getTextValue())) {
                document.removeTextArea(textArea);
                textArea = null;
            }
            this.editor.setDocument(document);
            if (textArea != null) {
                this.editor.highlightMatching(textArea);
                if (isNew) {
                    // Only a newly created area gets focus; an edited one is only highlighted.
                    this.editor.focusMatching(textArea);
                }
            }
        }
        else if (requestCode == REQUEST_ADD_HANDPRINT) {
            // OK from the how-to-use screen continues to the hand-print dialog; backing out
            // returns to the text direction dialog.
            if (resultCode == Activity.RESULT_OK) {
                this.showSelectHandPrintDialog();
            }
            else {
                this.showTextDirectionDialog();
            }
        }
        else if (requestCode == REQUEST_HANDPRINT_CAMERA) {
            // The camera and adjustment screens both return here, and the hand-print dialog
            // reopens whatever the result code.
            this.showSelectHandPrintDialog();
        }
        else if (requestCode == REQUEST_HANDPRINT_FILE && resultCode == Activity.RESULT_OK) {
            final Intent adjustmentIntent = new Intent(this.getActivity(), HandPrintAdjustmentActivity.class);
            adjustmentIntent.putExtra("sourceType", 2);
            // The adjustment screen's result comes back under REQUEST_HANDPRINT_CAMERA and so
            // reopens the hand-print dialog.
            adjustmentIntent.putExtra("uri", intent.getData());
            this.startActivityForResult(adjustmentIntent, REQUEST_HANDPRINT_CAMERA);
            this.getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.stay_alpha0);
        }
    }

    @Subscribe
    public void onAddHandPrint(AddHandPrintEvent addHandPrintEvent) {
        final HandPrintRecord handPrint = addHandPrintEvent.handPrint;
        final DesignAssetsManager designAssetsManager = new DesignAssetsManager(this.getActivity());
        // A hand print whose file is already on the device is added at once. Otherwise it is
        // downloaded inside a ProgressDialogTask and added in onSuccess.
        if (!designAssetsManager.needsHandprintDownload(handPrint)) {
            this.addHandPrintElement(handPrint.toHandPrint(designAssetsManager.getHandprintFile(handPrint)));
        }
        else {
            new ProgressDialogTask(this.getActivity(), this.getChildFragmentManager()) {
                @Override
                protected Object runInBackground(final Object... params) {
                    // The single record passed to execute arrives here as the params array.
                    return this.fetchHandPrint((HandPrintRecord[])params);
                }
                
                @Override
                protected void onSuccess(final Object result) {
                    this.handleHandPrint((HandPrint)result);
                }
                
                protected HandPrint fetchHandPrint(final HandPrintRecord... records) {
                    final HandPrintRecord handPrintRecord = records[0];
                    // A cancelled task returns null, which handleHandPrint skips, so nothing is
                    // added.
                    if (this.isCancelled()) {
                        return null;
                    }
                    return handPrintRecord.toHandPrint(designAssetsManager.downloadHandprint(handPrintRecord));
                }
                
                protected void handleHandPrint(final HandPrint handPrint) {
                    if (handPrint != null) {
                        // The static helper lets the anonymous task reach the fragment's private
                        // method through an explicit reference.
                        addHandPrintFromTask(EditDesignFragment.this, handPrint);
                    }
                }
            }.execute(new HandPrintRecord[] { handPrint });
        }
    }
    
    @Subscribe
    public void onAddStamp(AddStampEvent addStampEvent) {
        final StampRow stamp = addStampEvent.stamp;
        // Stamp use is recorded in the history database before the file check, so it counts
        // whether or not a download follows.
        new app.content.StampHistoryDao().recordUsage(app.database.MainDatabaseHelper.getInstance(this.getActivity()).getWritableDatabase(), stamp);
        final DesignAssetsManager designAssetsManager = new DesignAssetsManager(this.getActivity());
        // Same split as in onAddHandPrint: a local file is added directly, otherwise it is
        // downloaded in the background and then added.
        if (!designAssetsManager.needsStampDownload(stamp)) {
            this.addStampElement(stamp.toStamp(designAssetsManager.getStampFile(stamp)));
        }
        else {
            new ProgressDialogTask(this.getActivity(), this.getChildFragmentManager()) {
                @Override
                protected Object runInBackground(final Object... params) {
                    return this.fetchStamp((StampRow[])params);
                }
                
                @Override
                protected void onSuccess(final Object result) {
                    this.handleStamp((Stamp)result);
                }
                
                protected Stamp fetchStamp(final StampRow... rows) {
                    final StampRow stampRow = rows[0];
                    // A cancelled task returns null, and handleStamp then adds nothing.
                    if (this.isCancelled()) {
                        return null;
                    }
                    return stampRow.toStamp(designAssetsManager.downloadStamp(stampRow));
                }
                
                protected void handleStamp(final Stamp stamp) {
                    if (stamp != null) {
                        addStampFromTask(EditDesignFragment.this, stamp);
                    }
                }
            }.execute(new StampRow[] { stamp });
        }
    }
    
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.pendingElements = new ArrayList<>();
        // Only a document without a design id is filled. Default stamps and texts not yet created
        // are added invisible and queued in pendingElements, and a placeholder without a default
        // value is skipped. For example, two default stamps with one already created, plus one
        // placeholder with a default, queue two elements and save the document.
        final Document document = this.loadDocument();
        final Template template = document.getTemplate();
        final List<DefaultStamp> defaultStamps = template.getDefaultStamps();
        final List<TextPlaceholder> textPlaceholders = template.getTextPlaceholders();
        boolean changed = false;
        // A new design gets the template's default stamps and texts, hidden until revealed
        if (!document.hasDesignId()) {
            boolean added = false;
            for (final DefaultStamp defaultStamp : defaultStamps) {
                if (defaultStamp.isEmbedStampCreated()) {
                    continue;
                }
                final EmbedStamp embedStamp = defaultStamp.createEmbedStamp(this.getActivity(), document);
                embedStamp.setVisible(false);
                document.addDesignElement(embedStamp);
                this.pendingElements.add(embedStamp);
                added = true;
            }
            final Iterator<TextPlaceholder> placeholderIterator = textPlaceholders.iterator();
            while (true) {
                // changed copies added on every pass, including the last one that breaks, so after
                // the loop it is true whenever any stamp or text area was added.
                changed = added;
                if (!placeholderIterator.hasNext()) {
                    break;
                }
                final TextPlaceholder textPlaceholder = placeholderIterator.next();
                if (textPlaceholder.isTextAreaCreated() || !textPlaceholder.hasDefaultValue()) {
                    continue;
                }
                final TextArea textArea = textPlaceholder.createTextArea(this.getActivity(), document);
                textArea.setVisible(false);
                document.addDesignElement(textArea);
                this.pendingElements.add(textArea);
                added = true;
            }
        }
        if (changed) {
            this.saveDocument(document);
        }
    }
    
    public void onDestroy() {
        super.onDestroy();
        // The image is released here only when the base fragment defers it, the counterpart of the
        // check in onStop, before the editor reference is dropped.
        if (this.defersImageRelease()) {
            this.editor.releaseImage();
        }
        this.editor = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering stops events from reaching the editor while paused. Dropping the handler's
        // callbacks keeps the delayed help and reveal work in onResume from running, and the
        // document is saved last so edits made since the last save are kept.
        EventBus.getDefault().unregister(this);
        this.resumeHandler.removeCallbacksAndMessages(null);
        this.editor.refreshPaperOverlay();
        this.editor.recycle();
        this.saveDocument(this.editor.getDocument());
    }

    @Subscribe
    public void onRemoveEmbedHandPrint(final HandPrintEvent handPrintEvent) {
        // Each removal edits the editor's document, saves it and sets it back so the page redraws
        // without the element.
        final Document document = this.editor.getDocument();
        document.removeEmbedHandPrint(handPrintEvent.handPrint);
        this.saveDocument(document);
        this.editor.setDocument(document);
    }

    @Subscribe
    public void onRemoveEmbedStamp(final RemoveEmbedStampEvent removeEmbedStampEvent) {
        final Document document = this.editor.getDocument();
        document.removeEmbedStamp(removeEmbedStampEvent.embedStamp);
        this.saveDocument(document);
        this.editor.setDocument(document);
    }

    @Subscribe
    public void onRemoveTextArea(final RemoveTextAreaEvent removeTextAreaEvent) {
        final Document document = this.editor.getDocument();
        document.removeTextArea(removeTextAreaEvent.textArea);
        this.saveDocument(document);
        this.editor.setDocument(document);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == EditDesignFragment.REQUEST_PERMISSION_HANDPRINT_CAMERA) {
            // All granted opens the camera. If the camera permission was granted or can still be
            // asked for, only the storage permission is checked; a camera denial that cannot be
            // asked again shows the camera error dialog.
            if (PermissionUtils.allPermissionsGranted(permissions, grantResults)) {
                this.openHandPrintCamera();
                return;
            }
            if (PermissionUtils.isPermissionGranted(permissions, grantResults, "android.permission.CAMERA") || this.shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
                // Only the image-read permission requested on this OS version is checked; a
                // lasting denial of it shows the dialog, otherwise nothing is shown and the
                // camera stays closed.
                final String storagePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE";
                if (!PermissionUtils.isPermissionGranted(permissions, grantResults, storagePermission) && !this.shouldShowRequestPermissionRationale(storagePermission)) {
                    new ExternalStoragePermissionErrorDialog().showSafely(this.getChildFragmentManager(), "PermissionErrorExternalStorageDialog");
                }
            }
            else {
                new CameraPermissionErrorDialog().showSafely(this.getChildFragmentManager(), "PermissionErrorCameraDialog");
            }
        }
    }

    public void onResume() {
        super.onResume();
        // Registering here pairs with unregistering in onPause, so events reach the fragment only
        // while it is resumed.
        EventBus.getDefault().register(this);
        this.editor.refreshImage();
        // After 400 ms the forward buttons are activated, then the first-time help flow runs.
        // Stamp help shows if it is unconfirmed; text help shows if only stamp help is confirmed,
        // with the reveal following its dismissal in onDismissHelpLayer; otherwise pending
        // elements are revealed now.
        this.resumeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(EditDesignActivity.ActivateForwardButtonsAction.ACTIVATE);
                final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(EditDesignFragment.this.getActivity());
                if (defaultSharedPreferences.getBoolean("helpDesignStampConfirmed", false)) {
                    if (!defaultSharedPreferences.getBoolean("helpDesignTextConfirmed", false)) {
                        EventBus.getDefault().post(EditDesignActivity.ShowHelpLayerAction.TEXT);
                    }
                    else {
                        flushPendingElementsDelayed(EditDesignFragment.this);
                    }
                }
                else {
                    EventBus.getDefault().post(EditDesignActivity.ShowHelpLayerAction.STAMP);
                }
            }
        }, 400L);
    }
    
    public void onStart() {
        super.onStart();
        // Loading here pairs with the release in onStop, or in onDestroy when release is deferred.
        this.editor.loadImage();
    }
    
    public void onStop() {
        super.onStop();
        // Released in onDestroy instead when the base fragment defers it
        if (!this.defersImageRelease()) {
            this.editor.releaseImage();
        }
    }
    
    @Override
    public void onTextPlaceholderClick(final TextPlaceholder textPlaceholder) {
        // Target 1 with a placeholderId asks the text screen to fill a placeholder, and the result
        // returns under REQUEST_EDIT.
        final Intent intent = new Intent(this.getActivity(), InputTextActivity.class);
        intent.putExtra("documentId", this.getDocumentId());
        intent.putExtra("target", 1);
        intent.putExtra("placeholderId", textPlaceholder.getId());
        this.startActivityForResult(intent, REQUEST_EDIT);
        this.getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.stay_alpha0);
    }
    
    @Override
    public void resetView() {
        // Nothing changes before the view exists. Otherwise the three action buttons are hidden, a
        // zoomed editor goes back to scale 1 with its toggle deselected, and focus is turned off.
        super.resetView();
        final View view = this.getView();
        if (view == null) {
            return;
        }
        view.findViewById(R.id.design_action_new).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.design_action_how_to_use).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.design_action_stamp).setVisibility(View.INVISIBLE);
        if (this.editor.getDisplayScale() != 1.0f) {
            this.editor.setDisplayScale(1.0f);
            this.editor.requestLayout();
            view.findViewById(R.id.design_action_resize_x2).setSelected(false);
        }
        this.editor.disableFocus();
        this.editor.refreshPaperOverlay();
    }
    
    private void addHandPrintElement(final HandPrint handPrint) {
        // The new element is created invisible, saved, pushed to the editor, then highlighted and
        // focused. It runs directly or from the download task's onSuccess.
        final Document document = this.editor.getDocument();
        final EmbedHandPrint embedHandPrint = document.createEmbedHandPrint(handPrint);
        embedHandPrint.setVisible(false);
        document.addDesignElement(embedHandPrint);
        this.saveDocument(document);
        this.editor.setDocument(document);
        this.editor.highlightMatching(embedHandPrint);
        this.editor.focusMatching(embedHandPrint);
    }
    
    private void addStampElement(final Stamp stamp) {
        // Same steps as addHandPrintElement, for a stamp.
        final Document document = this.editor.getDocument();
        final EmbedStamp embedStamp = document.createEmbedStamp(stamp);
        embedStamp.setVisible(false);
        document.addDesignElement(embedStamp);
        this.saveDocument(document);
        this.editor.setDocument(document);
        this.editor.highlightMatching(embedStamp);
        this.editor.focusMatching(embedStamp);
    }
    
    // Reveals the pending elements one after another, 200 ms apart
    private void flushPendingElements() {
        // For example, three elements get focus at 0, 200 and 400 ms, the last is highlighted at
        // once, and the list is cleared so a second call does nothing.
        if (this.pendingElements.size() > 0) {
            long delay = 0L;
            final Iterator<DesignElement> iterator = this.pendingElements.iterator();
            while (iterator.hasNext()) {
                this.editor.focusMatchingAfter(iterator.next(), delay);
                delay += 200L;
            }
            this.editor.highlightMatching(this.pendingElements.get(this.pendingElements.size() - 1));
            this.pendingElements.clear();
        }
    }
    
    private void requestCameraPermission() {
        // Without a context the fragment is not attached, so no request is made.
        if (this.getContext() == null) {
            return;
        }
        final int sdkInt = Build.VERSION.SDK_INT;
        final ArrayList<String> list = new ArrayList<String>();
        list.add("android.permission.CAMERA");
        // Below API 33 (TIRAMISU) READ_EXTERNAL_STORAGE is asked for instead of READ_MEDIA_IMAGES,
        // matching the check in onRequestPermissionsResult.
        if (sdkInt >= 33) {
            list.add("android.permission.READ_MEDIA_IMAGES");
        }
        else {
            list.add("android.permission.READ_EXTERNAL_STORAGE");
        }
        final String[] permissions = list.toArray(new String[0]);
        // When everything is already granted, the camera opens directly with no permission
        // callback.
        if (!PermissionUtils.hasAllPermissions(this.getContext(), permissions)) {
            this.requestPermissions(permissions, EditDesignFragment.REQUEST_PERMISSION_HANDPRINT_CAMERA);
            return;
        }
        this.openHandPrintCamera();
    }

    private void openHandPrintCamera() {
        this.startActivityForResult(new Intent(this.getActivity(), HandPrintCameraActivity.class), REQUEST_HANDPRINT_CAMERA);
        this.getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.stay_alpha0);
    }
    
    private void showTextDirectionDialog() {
        new SelectTextDirectionDialog().show(this.getChildFragmentManager(), "SelectTextDirectionDialog");
    }
    
    /**
     * These static helpers let the anonymous tasks and the resume Runnable call private methods
     * through an explicit fragment reference.
     */
    static void addHandPrintFromTask(final EditDesignFragment editDesignFragment, final HandPrint handPrint) {
        editDesignFragment.addHandPrintElement(handPrint);
    }
    
    static void addStampFromTask(final EditDesignFragment editDesignFragment, final Stamp stamp) {
        editDesignFragment.addStampElement(stamp);
    }
    
    private void openHowToUseHandPrint() {
        final Intent intent = new Intent(this.getActivity(), HowToUseHandPrintActivity.class);
        intent.putExtra("asFirstTime", true);
        this.startActivityForResult(intent, REQUEST_ADD_HANDPRINT);
        this.getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.stay_alpha0);
    }
    
    private void showSelectHandPrintDialog() {
        new SelectHandPrintDialog().show(this.getChildFragmentManager(), "SelectHandPrintDialog");
    }
    
    private void showTakeOrSelectPhotoDialog() {
        new TakeOrSelectHandPrintPhotoDialog().show(this.getChildFragmentManager(), "TakeOrSelectHandPrintPhotoDialog");
    }
    
    static void flushPendingElementsDelayed(final EditDesignFragment editDesignFragment) {
        editDesignFragment.flushPendingElements();
    }
}
