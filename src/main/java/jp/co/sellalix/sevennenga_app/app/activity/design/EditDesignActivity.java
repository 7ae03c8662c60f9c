/*
 * Runs a multi-step design editor: a header, back and next buttons and a tinting overlay sit
 * around a content area where scene fragments are swapped in. currentScene (1 to 3) decides which
 * fragment comes next or back. Pressing next on scene 3 renders the document, records its texts
 * and uploads it off the UI thread, then chains the saved, created and print dialogs, whose
 * choices come back as EventBus events. The activity is registered on the bus only between
 * onResume and onPause, and currentScene, designId, orderFlag and documentSaved survive recreation
 * through the saved-instance bundle.
 */
package jp.co.sellalix.sevennenga_app.app.activity.design;

import app.content.TextHistoryDao;
import app.database.MainDatabaseHelper;
import app.design.ui.BaseDesignFragment;
import app.design.ui.DesignPhotoFragment;
import app.design.ui.EditDesignFragment;
import app.design.ui.PreviewDesignFragment;
import app.task.ProgressAsyncTask;
import app.task.ProgressDialogTask;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.app.activity.HomeActivity;
import jp.co.sellalix.sevennenga_app.app.dialog.NetworkErrorDialog;
import jp.co.sellalix.sevennenga_app.app.dialog.design.ConfirmDestroyDocumentDialog;
import jp.co.sellalix.sevennenga_app.app.dialog.design.DesignCreatedDialog;
import jp.co.sellalix.sevennenga_app.app.dialog.design.DocumentSavedDialog;
import jp.co.sellalix.sevennenga_app.app.dialog.design.NetPrintServiceClosedDialog;
import jp.co.sellalix.sevennenga_app.app.dialog.design.PhotoframeSelectDialog;
import jp.co.sellalix.sevennenga_app.app.dialog.design.PrintDialog;
import jp.co.sellalix.sevennenga_app.service.DocumentSyncService;
import jp.co.sellalix.sevennenga_app.utils.WindowUtils;
import jp.veltevo.nengacore.model.Document;
import jp.veltevo.nengacore.model.TextArea;
import jp.veltevo.nengacore.webapi.DocumentDataSynchronizer;
import jp.veltevo.nengacore.webapi.IdFlagPair;
import jp.veltevo.nengacore.webapi.WebAPIException;
import jp.veltevo.nengacore.widget.AttentionMaskLayer;

public class EditDesignActivity extends DocumentActivity implements View.OnClickListener {
    /**
     * Picks which attention-mask help overlay onShowHelpLayer shows; each constant maps to one
     * mask view and one animator factory.
     */
    public enum ShowHelpLayerAction {
        PHOTO_NUM, STAMP, TEXT
    }

    /**
     * Posted once a help overlay is dismissed, after its confirmed flag has been written to the
     * default preferences.
     */
    public enum HelpLayerDismissAction {
        CHANGE_PHOTONUM, STAMP, TEXT
    }

    /**
     * Handled by onActivateForwardButtons, which undoes the dimming and disabling that
     * animateTextSwap applies to both buttons.
     */
    public enum ActivateForwardButtonsAction {
        ACTIVATE
    }

    /**
     * Handled by onChangeOkButtonState, which recomputes the next button and overlay from the
     * current fragment.
     */
    public enum OkButtonChangedAction {
        CHANGED
    }

    /**
     * 1 is the photo scene, 2 the edit scene and 3 the preview scene. -1 means no scene yet;
     * onCreate replaces it with 1 or 2 unless a value was restored from saved state.
     */
    private int currentScene = -1;
    /**
     * Pixel width of the default display, read near the end of onCreate and used only to size the
     * header slide.
     */
    private int screenWidth;
    /**
     * Id of the uploaded design, or -1 until the intent, saved state or a successful upload
     * supplies one.
     */
    private long designId = -1;
    /**
     * Main-thread handler created in onCreate; it defers handling of the design-created dialog's
     * choice.
     */
    private Handler uiHandler;

    private View backButton;
    private Button nextButton;
    /**
     * Shown whenever next is disabled. Tapping it either presses next or asks the fragment to show
     * its not-filled warning.
     */
    private View overlayView;
    /**
     * Flag returned with the upload result; kept across recreation.
     */
    private boolean orderFlag = true;
    /**
     * True once the current document state has been uploaded. It lets saveDocumentThenCallback
     * skip a second upload and makes onResume reopen the design-created dialog. It is cleared when
     * stepping back from scene 3.
     */
    private boolean documentSaved = false;
    /**
     * Copied from the template in onCreate. When false, the photo scene is skipped: editing starts
     * at scene 2, and back from scene 2 asks to discard the document.
     */
    private boolean hasImagePlaceholders = true;

    /**
     * Slides the header text out to one side and back in from the other, then runs the callback.
     * Both buttons are dimmed and disabled here and are not restored by this method;
     * ActivateForwardButtonsAction does that. Example: with screenWidth 1080 and a header 300
     * wide, the offset is 840, so going forward moves the text 0 to -840 and then +840 to 0.
     */
    private void animateTextSwap(final int removeTextResId, final int addTextResId,
                                 final boolean forward, final AnimationEndCallback callback) {
        final TextView headerText = findViewById(R.id.header_text);
        // Half the screen plus the text's own width, so the text travels well past the edge before
        // it is swapped.
        final int entranceOffset = screenWidth / 2 + headerText.getWidth();
        backButton.setEnabled(false);
        backButton.setAlpha(0.4f);
        nextButton.setEnabled(false);
        nextButton.setAlpha(0.4f);
        // Exit phase: waits 100 ms, then accelerates away over 250 ms.
        final ObjectAnimator firstAnimation = ObjectAnimator.ofFloat(headerText,
                Property.of(TextView.class, Float.class, "translationX"),
                0f, forward ? -entranceOffset : entranceOffset);
        firstAnimation.setInterpolator(new AccelerateInterpolator());
        firstAnimation.setDuration(250);
        firstAnimation.setStartDelay(100);
        // Entrance phase comes from the opposite side and decelerates over 250 ms, so the whole
        // swap takes about 600 ms.
        final ObjectAnimator secondAnimation = ObjectAnimator.ofFloat(headerText,
                Property.of(TextView.class, Float.class, "translationX"),
                forward ? entranceOffset : -entranceOffset, 0f);
        secondAnimation.setInterpolator(new DecelerateInterpolator());
        secondAnimation.setDuration(250);
        secondAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The text changes when the entrance starts, while the view is still off screen,
                // so the old text never visibly changes in place.
                headerText.setText(removeTextResId);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The callback runs only after the entrance finishes, so the fragment replacement
                // follows the header animation. The next button then shows the incoming fragment's
                // title resource.
                callback.onEnd();
                nextButton.setText(addTextResId);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(firstAnimation, secondAnimation);
        set.start();
    }

    /**
     * CLEAR_TOP with NEW_TASK returns to an existing HomeActivity and clears the activities above
     * it. The showMyDesign extra is added only when true.
     */
    private void openHomeActivity(boolean showMyDesign) {
        Intent intent = new Intent(this, HomeActivity.class);
        if (showMyDesign) intent.putExtra("showMyDesign", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Lets the outgoing BaseDesignFragment reset its view before a scene change; other fragment
     * types are left alone.
     */
    private void resetCurrentFragment() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (currentFragment instanceof BaseDesignFragment)
            ((BaseDesignFragment) currentFragment).resetView();
    }

    /**
     * CANCEL recomputes the next button and overlay so the user can press next again; the other
     * choices move on to printing or home.
     */
    private void handleDesignCreatedSelection(DesignCreatedDialog.DesignCreatedSelection selection) {
        switch (selection) {
            case PRINT:
                showPrintDialog();
                break;
            case MY_DESIGN:
                openHomeActivity(true);
                break;
            case CREATE_OTHER:
                openHomeActivity(false);
                break;
            case CANCEL:
                updateNextButtonState();
                break;
        }
    }

    /**
     * Adds FLAG_FORCE_NOT_FULLSCREEN and requests a fresh layout of the decor view; onResume
     * schedules this at 500 ms and refreshWindowLayoutSecond at 1000 ms.
     */
    private void refreshWindowLayoutFirst() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().getDecorView().requestLayout();
    }

    private void refreshWindowLayoutSecond() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().getDecorView().requestLayout();
    }

    /**
     * Marks the photo-count help as seen so it is not offered again, then broadcasts the
     * dismissal. apply writes to disk asynchronously.
     */
    private void onHelpPhotonumDismissed() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("helpDesignPhotonumConfirmed", true);
        editor.apply();
        EventBus.getDefault().post(HelpLayerDismissAction.CHANGE_PHOTONUM);
    }

    /**
     * Scales the help container in while the finger and arrow animations run together, all after a
     * 300 ms delay. The listener is attached only to the finger animator, so it receives that
     * animator's events rather than the whole set's.
     */
    private Animator createPhotonumHelpAnimator(ViewGroup animationContainer, Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        Context context = getApplicationContext();
        Animator sequence0Animator = AnimatorInflater.loadAnimator(context, R.animator.scale_in);
        sequence0Animator.setTarget(animationContainer);
        Animator sequence1Animator = AnimatorInflater.loadAnimator(context, R.animator.help_finger_animation);
        sequence1Animator.setTarget(animationContainer.findViewById(R.id.photonum_finger_animation));
        Animator sequence2Animator = AnimatorInflater.loadAnimator(context, R.animator.help_image_layer_animation);
        sequence2Animator.setTarget(animationContainer.findViewById(R.id.photonum_arrow_animation));
        set.playTogether(sequence0Animator, sequence1Animator, sequence2Animator);
        set.setStartDelay(300);
        sequence1Animator.addListener(listener);
        return set;
    }

    /**
     * Besides storing its own flag, stamp dismissal opens the text help straight away unless that
     * help was already confirmed, so the two overlays appear one after the other.
     */
    private void onStampHelpDismissed() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("helpDesignStampConfirmed", true);
        editor.apply();
        EventBus.getDefault().post(HelpLayerDismissAction.STAMP);
        if (!preferences.getBoolean("helpDesignTextConfirmed", false))
            onShowHelpLayer(ShowHelpLayerAction.TEXT);
    }

    /**
     * Same structure as the photo-count animator, targeting the stamp finger and arrow views.
     */
    private Animator createStampHelpAnimator(ViewGroup animationContainer, Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        Context context = getApplicationContext();
        Animator sequence0Animator = AnimatorInflater.loadAnimator(context, R.animator.scale_in);
        sequence0Animator.setTarget(animationContainer);
        Animator sequence1Animator = AnimatorInflater.loadAnimator(context, R.animator.help_finger_animation);
        sequence1Animator.setTarget(animationContainer.findViewById(R.id.stamp_finger_animation));
        Animator sequence2Animator = AnimatorInflater.loadAnimator(context, R.animator.help_image_layer_animation);
        sequence2Animator.setTarget(animationContainer.findViewById(R.id.stamp_arrow_animation));
        set.playTogether(sequence0Animator, sequence1Animator, sequence2Animator);
        set.setStartDelay(300);
        sequence1Animator.addListener(listener);
        return set;
    }

    /**
     * Stores the text-help flag and broadcasts TEXT; unlike stamp dismissal, it chains no further
     * overlay.
     */
    private void onTextHelpDismissed() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("helpDesignTextConfirmed", true);
        editor.apply();
        EventBus.getDefault().post(HelpLayerDismissAction.TEXT);
    }

    /**
     * Same structure as the photo-count animator, targeting the text finger and arrow views.
     */
    private Animator createTextHelpAnimator(ViewGroup animationContainer, Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        Context context = getApplicationContext();
        Animator sequence0Animator = AnimatorInflater.loadAnimator(context, R.animator.scale_in);
        sequence0Animator.setTarget(animationContainer);
        Animator sequence1Animator = AnimatorInflater.loadAnimator(context, R.animator.help_finger_animation);
        sequence1Animator.setTarget(animationContainer.findViewById(R.id.text_finger_animation));
        Animator sequence2Animator = AnimatorInflater.loadAnimator(context, R.animator.help_image_layer_animation);
        sequence2Animator.setTarget(animationContainer.findViewById(R.id.text_arrow_animation));
        set.playTogether(sequence0Animator, sequence1Animator, sequence2Animator);
        set.setStartDelay(300);
        sequence1Animator.addListener(listener);
        return set;
    }

    /**
     * Its DocumentSavedAction result reaches onEnterDocumentSaved, which opens the design-created
     * dialog and starts the sync service.
     */
    private void showDocumentSavedDialog(long documentId) {
        DocumentSavedDialog dialog = new DocumentSavedDialog();
        dialog.showSafely(getSupportFragmentManager(), "DocumentSavedDialog");
    }

    /**
     * Forward and backward both pass true, so every scene change plays scene_enter/scene_exit and
     * marks the outgoing fragment as leaving.
     */
    private void showForwardScene(BaseDesignFragment fragment) {
        showSceneFragment(fragment, true);
    }

    private void showBackwardScene(BaseDesignFragment fragment) {
        showSceneFragment(fragment, true);
    }

    /**
     * Used when the overlay is tapped while next is disabled, to show the user what is still
     * missing.
     */
    private void updateCurrentFragment() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (currentFragment instanceof BaseDesignFragment)
            ((BaseDesignFragment) currentFragment).showNotFilledWarning();
    }

    /**
     * Gives the new fragment the document id and replaces main_content. commitAllowingStateLoss
     * lets the commit run even after the state has been saved, for example from an animation
     * callback, at the risk that the change is not restored. Without a transition no
     * animateTextSwap runs, so the header description is set directly.
     */
    private void showSceneFragment(BaseDesignFragment fragment, boolean withTransition) {
        Bundle arguments = new Bundle();
        arguments.putLong("documentId", getDocumentId());
        fragment.setArguments(arguments);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (withTransition) {
            Fragment currentFragment = manager.findFragmentById(R.id.main_content);
            if (currentFragment instanceof BaseDesignFragment)
                ((BaseDesignFragment) currentFragment).setLeaving(true);
            transaction.setCustomAnimations(R.anim.scene_enter, R.anim.scene_exit);
        }
        transaction.replace(R.id.main_content, fragment);
        transaction.commitAllowingStateLoss();
        if (!withTransition) {
            TextView headerText = findViewById(R.id.header_text);
            headerText.setText(fragment.getDescriptionResId());
        }
    }

    /**
     * Hands the design id to the callback, uploading first unless an id exists and the document is
     * already saved. The upload runs in a ProgressDialogTask showing the creating message. On I/O
     * or API errors a network dialog appears, and next and the overlay are restored so the user
     * can retry.
     */
    private void saveDocumentThenCallback(final DocumentIdCallback callback) {
        // Both conditions are needed: an id with documentSaved false, for example after stepping
        // back from preview, still triggers a fresh upload under that id.
        if (designId != -1 && documentSaved) {
            callback.onSaved(designId);
            return;
        }

        ProgressDialogTask<Long, IdFlagPair> task = new ProgressDialogTask<Long, IdFlagPair>(this, getSupportFragmentManager()) {
            private void showNetworkErrorDialog() {
                NetworkErrorDialog dialog = new NetworkErrorDialog();
                Bundle bundle = new Bundle();
                bundle.putInt("messageId", R.string.cant_connect_network);
                dialog.setArguments(bundle);
                dialog.showSafely(getSupportFragmentManager(), "NetworkErrorDialog");
            }

            @Override
            protected IdFlagPair runInBackground(Long... params) throws IOException {
                return buildAndUploadDesign(params);
            }

            @Override
            protected void onIoError(IOException e) {
                showNetworkErrorDialog();
                nextButton.setEnabled(true);
                overlayView.setVisibility(View.GONE);
            }

            @Override
            protected void onSuccess(IdFlagPair values) {
                onDesignUploaded(values);
            }

            @Override
            protected void onApiError(WebAPIException e) {
                showNetworkErrorDialog();
                nextButton.setEnabled(true);
                overlayView.setVisibility(View.GONE);
            }

            // Runs off the UI thread. It loads the document, records its texts, renders the bitmap
            // once and writes it as both print data and thumbnail, then uploads the document with
            // both files. Any IOException from these steps goes to onIoError.
            protected IdFlagPair buildAndUploadDesign(Long... params) throws IOException {
                // The designId passed to execute; -1 when no earlier design id is known.
                long documentId = params[0];
                Document document = loadDocument();
                saveDocumentTexts(document);
                Bitmap projectedBitmap = document.getBitmap(getContext());
                File printDataFile = document.saveBitmapAsPrintData(projectedBitmap);
                File thumbnailDataFile = document.saveBitmapAsThumbnail(projectedBitmap);
                DocumentDataSynchronizer synchronizer = new DocumentDataSynchronizer(
                        getContext(), createApiClient());
                return synchronizer.uploadDesign(document, documentId, printDataFile, thumbnailDataFile);
            }

            // Stores the returned id and flag and sets documentSaved before calling back, so the
            // callback and later saves see the new id. A null callback is tolerated.
            protected void onDesignUploaded(IdFlagPair result) {
                designId = result.getId();
                orderFlag = result.getFlag();
                documentSaved = true;
                if (callback != null) callback.onSaved(designId);
            }
        }.setMessageId(R.string.creating_your_design);

        task.execute(designId);
    }

    /**
     * Records the text of each area into the text-history table, skipping areas whose text is null
     * or empty. It is called from the background upload, so the database write stays off the UI
     * thread.
     */
    private void saveDocumentTexts(Document document) {
        MainDatabaseHelper helper = MainDatabaseHelper.getInstance(this);
        SQLiteDatabase database = helper.getWritableDatabase();
        TextHistoryDao dao = new TextHistoryDao();
        for (TextArea area : document.getTextAreas())
            if (!TextUtils.isEmpty(area.getTextValue()))
                dao.recordMessage(database, area.getTextValue());
    }

    /**
     * Header insets are applied once, right after the content view is set.
     */
    private void applyWindowInsets() {
        WindowUtils.applyWindowInsets(this, findViewById(R.id.header_layout));
    }

    /**
     * The result arrives as ConfirmDestroyDocumentSelection in onEnterConfirmDestroyDocument.
     */
    private void showConfirmDestroyDialog() {
        ConfirmDestroyDocumentDialog dialog = new ConfirmDestroyDocumentDialog();
        dialog.show(getSupportFragmentManager(), "ConfirmDestroyDocumentDialog");
    }

    /**
     * Any dialog already shown under the same tag is dismissed first so only one is on screen;
     * onResume and several event handlers call this.
     */
    private void showDesignCreatedDialog() {
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("DesignCreatedDialog");
        if (fragment != null) fragment.dismiss();
        DesignCreatedDialog dialog = new DesignCreatedDialog();
        dialog.showSafely(getSupportFragmentManager(), "DesignCreatedDialog");
    }

    /**
     * Dismisses any earlier print dialog first so repeated choices do not stack copies.
     */
    private void showPrintDialog() {
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("PrintDialog");
        if (fragment != null) fragment.dismiss();
        PrintDialog dialog = new PrintDialog();
        dialog.showSafely(getSupportFragmentManager(), "PrintDialog");
    }

    private void openAboutPrint() {
        Intent intent = new Intent(this, AboutPrintActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.hold);
    }

    /**
     * Passes designId so the print screen works with the uploaded design; the same applies to
     * openSevenNenga.
     */
    private void openNetPrint() {
        Intent intent = new Intent(this, NetPrintActivity.class);
        intent.putExtra("designId", designId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.hold);
    }

    private void openSevenNenga() {
        Intent intent = new Intent(this, SevenNengaActivity.class);
        intent.putExtra("designId", designId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.hold);
    }

    /**
     * Only PreviewDesignFragment has the printable-area alert; it is hidden before the upload
     * starts.
     */
    private void notifyCurrentFragmentReady() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (currentFragment instanceof PreviewDesignFragment)
            ((PreviewDesignFragment) currentFragment).hidePrintableAreaAlert();
    }

    /**
     * At scene 1 the next scene is edit and at scene 2 it is preview. Scene 3 has no further scene
     * and uploads instead. Example: at scene 1 an EditDesignFragment is created, the header swap
     * starts and currentScene becomes 2 at once, while the fragment replacement waits for the
     * animation to end.
     */
    private void goToNextScene() {
        BaseDesignFragment nextFragment;
        switch (currentScene) {
            case 1:
                nextFragment = new EditDesignFragment();
                break;
            case 2:
                nextFragment = new PreviewDesignFragment();
                break;
            case 3:
                // Blocks further next presses and covers the content during the upload; the task's
                // error handlers undo this.
                nextButton.setEnabled(false);
                overlayView.setVisibility(View.VISIBLE);
                notifyCurrentFragmentReady();
                saveDocumentThenCallback(this::showDocumentSavedDialog);
                return;
            default:
                return;
        }

        // The outgoing fragment is reset before the header animation starts.
        resetCurrentFragment();
        animateTextSwap(nextFragment.getDescriptionResId(), nextFragment.getTitleResId(),
                true, () -> showForwardScene(nextFragment));
        // Incremented immediately rather than in the callback; both buttons stay disabled until
        // ActivateForwardButtonsAction arrives.
        ++currentScene;
    }

    /**
     * Scene 1, or scene 2 when the template has no image placeholders, is the first scene, so back
     * asks to discard. At scene 3 with a saved document, the flag is cleared and the document
     * saved locally in the background, and then this method runs again. On that second pass
     * documentSaved is false, so the ordinary backward animation runs.
     */
    private void goToPreviousScene() {
        BaseDesignFragment previousFragment;
        switch (currentScene) {
            case 1:
                showConfirmDestroyDialog();
                return;
            case 2:
                if (!hasImagePlaceholders) {
                    showConfirmDestroyDialog();
                    return;
                }
                previousFragment = new DesignPhotoFragment();
                break;
            case 3:
                previousFragment = new EditDesignFragment();
                // Clearing the flag means the next forward pass from preview uploads the edited
                // document again.
                if (documentSaved) {
                    documentSaved = false;
                    ProgressAsyncTask<Integer, Void, Integer> task = new ProgressAsyncTask<Integer, Void, Integer>(
                            getSupportFragmentManager(), R.string.saving_your_design) {
                        @Override
                        protected Integer doInBackground(Integer... params) {
                            saveDocument(loadDocument());
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Integer result) {
                            super.onPostExecute(result);
                            goToPreviousScene();
                        }
                    };

                    task.execute();
                    return;
                }
                break;
            default:
                return;
        }

        resetCurrentFragment();
        animateTextSwap(previousFragment.getDescriptionResId(), previousFragment.getTitleResId(),
                false, () -> showBackwardScene(previousFragment));
        --currentScene;
    }

    /**
     * Next is enabled according to the fragment's isInputCompleted, or always when main_content
     * holds no BaseDesignFragment. The overlay is visible exactly when next is disabled.
     */
    private void updateNextButtonState() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (currentFragment instanceof BaseDesignFragment) {
            BaseDesignFragment fragment = (BaseDesignFragment) currentFragment;
            nextButton.setEnabled(fragment.isInputCompleted());
        } else nextButton.setEnabled(true);
        overlayView.setVisibility(nextButton.isEnabled() ? View.GONE : View.VISIBLE);
    }

    @Subscribe
    public void onActivateForwardButtons(ActivateForwardButtonsAction action) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        final boolean ok = currentFragment instanceof BaseDesignFragment ?
                ((BaseDesignFragment) currentFragment).isInputCompleted() : true;
        backButton.setAlpha(1.0f);
        backButton.setEnabled(true);
        nextButton.setAlpha(1.0f);
        nextButton.setEnabled(ok);
    }

    @Subscribe
    public void onChangeOkButtonState(OkButtonChangedAction action) {
        updateNextButtonState();
    }

    @Subscribe
    public void onChangePhotoframesCommand(PhotoframeSelectDialog.TemplateChangedEvent event) {
        Intent intent = new Intent(this, EditDesignActivity.class);
        intent.putExtra("documentId", event.templateId);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                goToPreviousScene();
                break;
            case R.id.next_button:
                goToNextScene();
                break;
            case R.id.overlay_view:
                if (nextButton.isEnabled()) nextButton.performClick();
                else updateCurrentFragment();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(R.layout.activity_edit_design);

        applyWindowInsets();

        uiHandler = new Handler();

        // Find controls
        backButton = findViewById(R.id.back_button);
        nextButton = findViewById(R.id.next_button);
        overlayView = findViewById(R.id.overlay_view);

        // Handle initial intent
        Intent intent = getIntent();
        // The intent's designId is read first; a saved instance state read next overrides it.
        if (intent != null && intent.hasExtra("designId"))
            designId = intent.getLongExtra("designId", -1);

        // Handle saved state
        if (savedInstanceState != null) {
            currentScene = savedInstanceState.getInt("currentScene");
            designId = savedInstanceState.getLong("designId", -1);
            orderFlag = savedInstanceState.getBoolean("orderFlag", true);
            documentSaved = savedInstanceState.getBoolean("documentSaved", false);
        }

        // Check document
        Document document = loadDocument();
        // Without a document the activity closes, and returning here skips the listener setup.
        if (document == null) {
            finish();
            return;
        } else {
            hasImagePlaceholders = document.getTemplate().hasImagePlaceholders();
            // -1 means a fresh start. After recreation the fragment manager restores the previous
            // fragment, so none is added.
            if (currentScene == -1) {
                if (hasImagePlaceholders) {
                    currentScene = 1;
                    showSceneFragment(new DesignPhotoFragment(), false);
                } else {
                    currentScene = 2;
                    showSceneFragment(new EditDesignFragment(), false);
                }
            }
        }

        // Setup event listeners
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        overlayView.setOnClickListener(this);

        // Find screen width
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;

        // System back follows the same path as the back button, including the discard prompt on
        // the first scene.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goToPreviousScene();
            }
        });
    }

    @Subscribe
    public void onEnterConfirmDestroyDocument(ConfirmDestroyDocumentDialog.ConfirmDestroyDocumentSelection selection) {
        if (selection != ConfirmDestroyDocumentDialog.ConfirmDestroyDocumentSelection.OK)
            return;
        if (designId == -1 && !documentSaved)
            deleteDocument(loadDocument());
        finish();
    }

    @Subscribe
    public void onEnterDesignCreated(final DesignCreatedDialog.DesignCreatedSelection selection) {
        uiHandler.postDelayed(() -> handleDesignCreatedSelection(selection), 150);
    }

    @Subscribe
    public void onEnterDocumentSaved(DocumentSavedDialog.DocumentSavedAction action) {
        showDesignCreatedDialog();
        startService(new Intent(this, DocumentSyncService.class));
    }

    @Subscribe
    public void onEnterNetPrintServiceClosedDialog(NetPrintServiceClosedDialog.NetPrintServiceClosedSelection selection) {
        showDesignCreatedDialog();
    }

    @Subscribe
    public void onEnterPrintDialog(PrintDialog.PrintSelection selection) {
        switch (selection) {
            case NETPRINT:
                openNetPrint();
                break;
            case SEVENNENGA:
                openSevenNenga();
                break;
            case ABOUT_PRINT:
                openAboutPrint();
                break;
            case CANCEL:
                showDesignCreatedDialog();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final Handler handler = new Handler();
        EventBus.getDefault().register(this);
        updateNextButtonState();
        handler.postDelayed(() -> refreshWindowLayoutFirst(), 500);
        handler.postDelayed(() -> refreshWindowLayoutSecond(), 1000);
        if (documentSaved) showDesignCreatedDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentScene", currentScene);
        outState.putLong("designId", designId);
        outState.putBoolean("orderFlag", orderFlag);
        outState.putBoolean("documentSaved", documentSaved);
    }

    @Subscribe
    public void onShowHelpLayer(ShowHelpLayerAction action) {
        if (action == ShowHelpLayerAction.PHOTO_NUM) {
            final AttentionMaskLayer layer = findViewById(R.id.photonum_attention_mask);
            layer.setTransmitHighlightViewTouch(false);
            layer.setOnDismissAttentionMaskLayerListener(EditDesignActivity.this::onHelpPhotonumDismissed);
            layer.showWithAnimation(this::createPhotonumHelpAnimator);
        } else if (action == ShowHelpLayerAction.STAMP) {
            AttentionMaskLayer layer = findViewById(R.id.stamp_attention_mask);
            layer.setTransmitHighlightViewTouch(false);
            layer.setOnDismissAttentionMaskLayerListener(EditDesignActivity.this::onStampHelpDismissed);
            layer.showWithAnimation(this::createStampHelpAnimator);
        } else if (action == ShowHelpLayerAction.TEXT) {
            AttentionMaskLayer layer = findViewById(R.id.text_attention_mask);
            layer.setTransmitHighlightViewTouch(false);
            layer.setOnDismissAttentionMaskLayerListener(EditDesignActivity.this::onTextHelpDismissed);
            layer.showWithAnimation(this::createTextHelpAnimator);
        }
    }

    /**
     * Run by animateTextSwap once the header entrance animation ends.
     */
    private interface AnimationEndCallback {
        void onEnd();
    }

    /**
     * Receives the design id, either right after a successful upload or immediately when the
     * document is already saved.
     */
    private interface DocumentIdCallback {
        void onSaved(long documentId);
    }
}
