/*
 * Lets the user fill a document's image placeholders with photos on a design-editing screen. It
 * shows the loaded document in a PageView, and placeholder taps arriving over EventBus open either
 * a photo-source dialog or an edit dialog. Camera results (request 1) and gallery results (request
 * 2) are forwarded after a short delay to AdjustPhotoActivity (request 3), and an OK from that
 * screen reloads the document and posts a change notice. selectedPlaceholderId and cameraImageFile
 * carry state across these round trips and are kept in the saved instance state. EventBus
 * registration spans onResume to onPause, so dialog selections are handled only while the fragment
 * is resumed.
 */
package app.design.ui;

import app.content.TemplateRecord;
import app.document.view.ImagePlaceholderView;
import app.document.view.PageView;
import app.event.ClickObjectEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.database.MainDatabaseHelper;
import app.ui.dialog.CameraPermissionErrorDialog;
import app.ui.dialog.NotFilledDialog;


import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.app.activity.design.AdjustPhotoActivity;
import jp.co.sellalix.sevennenga_app.app.activity.design.EditDesignActivity;
import jp.co.sellalix.sevennenga_app.app.dialog.design.EditPhotoDialog;
import jp.co.sellalix.sevennenga_app.app.dialog.design.PhotoframeSelectDialog;
import jp.co.sellalix.sevennenga_app.app.dialog.design.SelectPhotoDialog;
import jp.veltevo.nengacore.model.Document;
import jp.veltevo.nengacore.model.ImagePlaceholder;
import jp.veltevo.nengacore.model.Template;
import jp.veltevo.nengacore.orm.TemplateDao;
import androidx.core.content.ContextCompat;

public class DesignPhotoFragment extends BaseDesignFragment implements View.OnClickListener {
    /**
     * Created in onCreateView and set to null in onDestroy. The lifecycle methods in between use
     * it without null checks, while isInputCompleted and showNotFilledWarning check for null
     * first.
     */
    private PageView documentView;

    private Handler handler;

    /**
     * Id of the placeholder the user last tapped. It is set before any dialog opens so that later
     * camera, gallery or adjust results know which placeholder to target. It starts at 0 when
     * nothing has been restored.
     */
    private long selectedPlaceholderId = 0;

    /**
     * Target file for the camera capture. It is saved in the instance state because the capture
     * result can arrive after the fragment has been recreated, and it is cleared once its path has
     * been handed to the adjust screen.
     */
    private File cameraImageFile;

    /**
     * True only when the template has group templates; onResume uses it to decide whether to
     * request the help layer.
     */
    private boolean photoButtonVisible = false;

    @Override
    public void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        // These keys must match the ones read back in onCreate.
        b.putLong("selectedImagePlaceholder", selectedPlaceholderId);
        if (cameraImageFile != null) {
            b.putString("cameraImageFile", cameraImageFile.getPath());
        }
    }

    /**
     * カメラパーミッション取得のリクエストコード
     */
    private static final int REQUEST_PERMISSION_CAMERA = 1;

    @Override
    protected String getResourcePath() {
        return "/template/photo/";
    }

    @Override
    public int getThemeResId() {
        return R.style.NengaAppBaseTheme_NoActionBar;
    }

    @Override
    public int getDialogThemeResId() {
        return R.style.PopupDialogStyle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画像状態を復元
        if (savedInstanceState != null) {
            selectedPlaceholderId = savedInstanceState.getLong("selectedImagePlaceholder", 0);
            String imagePath = savedInstanceState.getString("cameraImageFile", null);
            if (imagePath != null) {
                this.cameraImageFile = new File(imagePath);
            }
        }

        // Created during onCreate, so it posts to the thread that created the fragment; it is used
        // to defer launching the adjust screen.
        handler = new Handler();
    }

    /// 写真加工データに写真枠が存在するか
    private boolean hasPhotoFrames(Template t) {
        // Looks up the template record by the document template's id and reports frames when at
        // least one group template comes back. A record that isn't found counts as having no
        // frames.
        SQLiteDatabase db = MainDatabaseHelper.getInstance(getActivity()).getReadableDatabase();
        TemplateRecord templateRecord = new TemplateDao().findById(db, t.getId());
        if (templateRecord == null) {
            return false;
        }

        List<TemplateRecord> groupRecords = templateRecord.getGroupTemplates(db, true);
        return groupRecords.size() > 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // layout inflate
        View view = inflater.inflate(R.layout.fragment_design_photo, container, false);

        // setup document view
        Document doc = loadDocument();
        documentView = new PageView(getActivity());
        documentView.setImagePlaceholderClickable(true);
        // The dimension resource is truncated to whole pixels by the int cast.
        int verticalOffset = (int) getResources().getDimension(R.dimen.edit_design_vertical_offset);
        documentView.setLayoutVerticalOffset(verticalOffset);
        documentView.setDocument(doc);

        // add document view to container
        FrameLayout designContainer = view.findViewById(R.id.designContainerFrame);
        designContainer.addView(documentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // setup zoom button
        View zoomButton = view.findViewById(R.id.zoomImageView);
        zoomButton.setOnClickListener(this);

        View photoButton = view.findViewById(R.id.changePhotoframeImageButton);
        // The frame button gets its click listener only in this branch. When it is GONE, the
        // changePhotoframeImageButton case in onClick cannot be reached.
        if (hasPhotoFrames(doc.getTemplate())) {
            photoButton.setOnClickListener(this);
            photoButton.setVisibility(View.VISIBLE);
            photoButtonVisible = true;
        } else {
            photoButton.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // DocumentViewの初期化
        documentView.loadImage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request codes: 1 is a camera capture, 2 is a gallery pick and 3 is the adjust screen.
        // Any other code is ignored.
        switch (requestCode) {
            case 1:
            case 2:
                // 完了以外のとき抜ける
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }

                // Built before the branch because both sources share the placeholderId and
                // documentId extras. sourceType 1 or 2 tells the adjust screen whether to read
                // filePath or uri.
                final Intent intentToAdjustPhotoActivity = new Intent(getActivity() , AdjustPhotoActivity.class);
                intentToAdjustPhotoActivity.putExtra("placeholderId", selectedPlaceholderId);
                intentToAdjustPhotoActivity.putExtra("documentId", getDocumentId());

                if (requestCode == 1) {
                    // Registers the captured file with the media scanner so it appears in media
                    // listings.
                    MediaScannerConnection.scanFile(getActivity().getApplicationContext(), new String[]{cameraImageFile.getPath()}, new String[]{"image/*"}, null);

                    // カメラから読み込み
                    intentToAdjustPhotoActivity.putExtra("sourceType", 1);
                    intentToAdjustPhotoActivity.putExtra("filePath", cameraImageFile.getPath());
                    // Cleared so that a later onSaveInstanceState does not store an already
                    // consumed path.
                    cameraImageFile = null;
                } else if (requestCode == 2) {
                    intentToAdjustPhotoActivity.putExtra("placeholderId", selectedPlaceholderId);
                    intentToAdjustPhotoActivity.putExtra("sourceType", 2);
                    intentToAdjustPhotoActivity.putExtra("uri", intent.getData());
                }

                // The adjust screen is started 10 ms later through the handler instead of inside
                // this callback. Its result returns here as request 3.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivityForResult(intentToAdjustPhotoActivity, 3);
                        getActivity().overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
                    }
                }, 10);

                break;

            case 3:
                // A cancelled adjustment leaves the displayed document unchanged.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }

                // 加工後のドキュメントを反映
                final Document doc = loadDocument();

                // The adjust screen changed the stored document, so the freshly loaded copy
                // replaces the displayed one, and CHANGED is posted for the activity's OK button.
                documentView.setDocument(doc);

                EventBus.getDefault().post(EditDesignActivity.OkButtonChangedAction.CHANGED);

                break;
        }
    }

    /**
     * ピンチアウト状態から戻す
     */
    @Override
    public void resetView() {
        super.resetView();
        View rootView = getView();
        if (rootView == null) {
            return;
        }

        // Uses INVISIBLE rather than GONE, so the button keeps its space in the layout. The method
        // returns early above when no view exists yet.
        rootView.findViewById(R.id.changePhotoframeImageButton).setVisibility(View.INVISIBLE);

        // 拡大表示を元に戻す
        if (documentView.getDisplayScale() != 1) {
            documentView.setDisplayScale(1);
            documentView.requestLayout();
            rootView.findViewById(R.id.zoomImageView).setSelected(false);
        }
        documentView.disableFocus();

        documentView.refreshPaperOverlay();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.zoomImageView:
                // Toggles the zoom: scale 1 becomes 2 with the button selected, and any other
                // scale, for example 2, becomes 1 with the button unselected.
                float curScale = documentView.getDisplayScale();
                boolean newSelected = curScale == 1;
                documentView.setDisplayScale(newSelected ? 2 : 1);
                documentView.requestLayout();
                view.setSelected(newSelected);
                break;
            case R.id.changePhotoframeImageButton:
                showChangeFrameDialog();
                break;
        }
    }

    @Subscribe
    public void onImagePlaceholderClick(ClickObjectEvent e) {
        // Clicks on other kinds of elements are ignored.
        if (!(e.element instanceof ImagePlaceholderView)) {
            return;
        }

        ImagePlaceholder placeholder = ((ImagePlaceholderView) e.element).getImagePlaceholder();
        // Decides whether the placeholder is empty by reading a freshly loaded document. An empty
        // placeholder opens the photo-source dialog, and a filled one opens EditPhotoDialog, whose
        // replace, adjust and remove choices come back through onEnterDialogEditPhoto.
        Document doc = loadDocument();
        if (doc.getEmbedImage(placeholder.getId()) == null) {
            // 画像未登録の足場を選択
            // 選択ダイアログを表示
            selectedPlaceholderId = placeholder.getId();
            showSelectPhotoDialog();
        } else {
            // 登録済み画像の足場を選択
            // 差し替え/加工ダイアログを表示
            selectedPlaceholderId = placeholder.getId();
            FragmentManager fm = getChildFragmentManager();
            EditPhotoDialog dialog = new EditPhotoDialog();
            dialog.show(fm, "dialog");
        }
    }

    @Subscribe
    public void onEnterDialogSelectPhoto(SelectPhotoDialog.SelectImageSelection selection) {
        switch (selection) {
            case CAMERA:
                // The camera path goes through the permission check, while the gallery path opens
                // directly.
                requestCameraCapture();
                break;
            case GALLERY:
                launchGallery();
                break;
        }
    }

    @Subscribe
    public void onEnterDialogEditPhoto(EditPhotoDialog.EditImageSelection selection) {
        switch (selection) {
            case REPLACE:
                showSelectPhotoDialog();
                break;
            case ADJUST:
                // Adjusts the image already embedded in the selected placeholder. sourceType 3 is
                // sent with no file or URI, and the result is handled as request 3, the same as
                // for new photos.
                Intent intent = new Intent(getActivity(), AdjustPhotoActivity.class);
                intent.putExtra("documentId", getDocumentId());
                intent.putExtra("placeholderId", selectedPlaceholderId);
                intent.putExtra("sourceType", 3);
                startActivityForResult(intent, 3);
                getActivity().overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
                break;
            case REMOVE:
                // 削除
                removePhoto();
                break;
        }
    }

    private void showSelectPhotoDialog() {
        FragmentManager fm = getChildFragmentManager();
        SelectPhotoDialog selectPhotoDialog = new SelectPhotoDialog();
        selectPhotoDialog.show(fm, "dialog");
    }

    /**
     * 選択中の写真枠から写真を削除する。
     */
    private void removePhoto() {
        // Saves the document before handing the same object to the view, so that later reloads and
        // the display agree.
        Document currentDocument = loadDocument();
        currentDocument.removeEmbedImage(selectedPlaceholderId);
        saveDocument(currentDocument);
        documentView.setDocument(currentDocument);
        EventBus.getDefault().post(EditDesignActivity.OkButtonChangedAction.CHANGED);
    }

    /**
     * カメラを起動して写真を撮ってもらう
     * パーミッションを取得していなければダイアログを出して取得を試みる
     */
    private void requestCameraCapture() {
        Context c = getContext();
        // A detached fragment has no context, so nothing happens.
        if (c == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(c, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The result arrives in onRequestPermissionsResult, which starts the camera if
            // permission is granted.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
            return;
        }

        launchCamera();
    }

    /**
     * カメラを起動する
     */
    private void launchCamera() {
        // Builds the file name from the current time to the second and places the file in the
        // app's external Pictures directory. The camera app receives a FileProvider URI so that it
        // can write the capture there.
        SimpleDateFormat format = new SimpleDateFormat("yyyMMddHHmmss", Locale.JAPAN);
        String fileName = "IMG" + format.format(new Date()) + ".jpg";
        cameraImageFile = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), "jp.co.sellalix.sevennenga_app.provider", cameraImageFile));
        // The capture result returns to onActivityResult as request 1.
        startActivityForResult(intent, 1);
    }

    /**
     * 全写真登録済みかチェックする。
     *
     * @return 全写真登録済ならtrue
     */
    @Override
    public boolean isInputCompleted() {
        // Before onCreateView or after onDestroy, input counts as incomplete.
        if (documentView == null) {
            return false;
        }
        return documentView.getDocument().isFillAllImagePlaceHolders();
    }

    /**
     * カメラ起動時の権限結果を処理する
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            // An empty grantResults array, as from a cancelled request, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 権限取得成功 カメラ起動へ戻る
                launchCamera();
            } else {
                // 権限取得失敗 説明を表示して終わる
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    // "今後尋ねない"がチェックされていれば
                    CameraPermissionErrorDialog dialog = new CameraPermissionErrorDialog();
                    dialog.showSafely(getChildFragmentManager(), "PermissionErrorCameraDialog");
                }
            }
        }
    }

    /**
     * ギャラリーを呼び出す
     */
    private void launchGallery() {
        // The content URI of the picked image returns in the result intent's data as request 2.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    /**
     * 写真枠差し替えダイアログを出す
     */
    private void showChangeFrameDialog() {
        // Passes the displayed document's template id and paper type to the dialog. Nothing in
        // this class reacts to its result.
        Document doc = documentView.getDocument();
        Template t = doc.getTemplate();
        PhotoframeSelectDialog photoframedialog = new PhotoframeSelectDialog();
        Bundle args = new Bundle();
        args.putLong("templateId", t.getId());
        args.putInt("paperType", doc.getPaperType());
        photoframedialog.setArguments(args);
        photoframedialog.show(getChildFragmentManager(), "ChangePhotoframesDialog");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Must stay paired with the unregister call in onPause.
        EventBus.getDefault().register(this);

        // The document is reloaded only when the displayed one is reported as updated;
        // refreshImage runs in either case.
        if (isDocumentUpdated(documentView.getDocument())) {
            documentView.setDocument(loadDocument());
        }
        // DocumentViewの初期化
        documentView.refreshImage();

        // A separate Handler posts the forward-button activation 500 ms after resume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(EditDesignActivity.ActivateForwardButtonsAction.ACTIVATE);
            }
        }, 500);

        // 写真選択ヘルプレイヤーの表示の有無
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The help layer is requested only while the frame button is visible and the preference
        // flag is still false. This class never writes that flag.
        if (photoButtonVisible && !sp.getBoolean("helpDesignPhotonumConfirmed", false)) {
            EventBus.getDefault().post(EditDesignActivity.ShowHelpLayerAction.PHOTO_NUM);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        documentView.releaseImage();
    }

    @Override
    public void onPause() {
        super.onPause();

        // After unregistering, dialog selections and placeholder clicks are no longer delivered to
        // this fragment.
        EventBus.getDefault().unregister(this);

        documentView.recycle();
        documentView.refreshPaperOverlay();
    }

    @Override
    public void onStop() {
        super.onStop();

        // 画像を保持しない場合のみ解放する
        if (!defersImageRelease()) {
            // メモリ解放
            documentView.releaseImage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Together with the check in onStop, this releases images in exactly one of the two
        // methods, depending on defersImageRelease.
        if (defersImageRelease()) {
            documentView.releaseImage();
        }
        // Setting this to null makes the null checks in isInputCompleted and showNotFilledWarning
        // return early.
        documentView = null;
    }

    /**
     * ヘルプレイヤーが閉じられるイベント
     */
    @Subscribe
    public void onDismissHelpLayer(EditDesignActivity.HelpLayerDismissAction dismissHelpLayerEvent) {
    }

    /**
     * 全写真枠が埋まっていなければ警告ダイアログを表示する
     */
    @Override
    public void showNotFilledWarning() {
        if (documentView == null) {
            return;
        }
        // The warning dialog appears only when at least one placeholder is still empty.
        if (documentView.getDocument().isFillAllImagePlaceHolders()) {
            return;
        }
        NotFilledDialog d = new NotFilledDialog();
        d.show(getChildFragmentManager(), "NotFillImagePlaceholderDialog");
    }
}
