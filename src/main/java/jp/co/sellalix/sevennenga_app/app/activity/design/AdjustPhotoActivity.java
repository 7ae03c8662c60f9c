/*
 * Lets the user position a photo inside one image placeholder of the document's template,
 * optionally apply a tone-curve filter, and save the placement. The intent gives placeholderId and
 * sourceType: 3 edits the placeholder's existing EmbedImage, while 1 (file path) and 2 (content
 * URI) first make a pending EmbedImage in the document on a background task. The preview in
 * adjustedBitmap is shared by all tasks: each decode or filter result recycles the old one before
 * replacing it, onStop recycles it and onStart/onResume reload it, with loadingInProgress blocking
 * overlapping loads. Done validates the crop matrix and saves; close, back and low-resolution
 * cancel discard a pending image.
 */
package jp.co.sellalix.sevennenga_app.app.activity.design;

import app.document.view.CropImageView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.task.ProgressAsyncTask;
import app.util.BitmapDecoder;
import app.util.Logger;
import dialog.OutOfFramePhotoDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.activity.OnBackPressedCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.app.dialog.design.LowResolutionPhotoDialog;
import jp.co.sellalix.sevennenga_app.utils.WindowUtils;
import jp.veltevo.nengacore.model.Document;
import jp.veltevo.nengacore.model.EmbedImage;
import jp.veltevo.nengacore.model.ImagePlaceholder;
import jp.veltevo.nengacore.model.Template;
import jp.veltevo.nengacore.widget.AdjustImageView;

public class AdjustPhotoActivity extends DocumentActivity implements
        View.OnClickListener {

    /**
     * Crop view taken from the AdjustImageView; its bitmap matrix is what is validated and saved.
     */
    private CropImageView scaleableView;
    private ToggleButton filterToggle;
    /**
     * Image being adjusted: the placeholder's existing image for sourceType 3, otherwise the
     * document's pending image, which loadFromFile and loadFromUri assign from a background
     * thread.
     */
    private EmbedImage embedImage;
    /**
     * 1 means file path, 2 content URI, 3 existing image; -1 when the extra is absent.
     */
    private int sourceType;
    /**
     * Preview shown by scaleableView; this activity recycles it whenever it is replaced and in
     * onStop.
     */
    private Bitmap adjustedBitmap;

    /**
     * Set and cleared on the main thread by the three load paths only, so onCreate, onStart and
     * onResume start at most one photo load at a time.
     */
    private boolean loadingInProgress = false;

    /**
     * Does nothing when the file is missing or a load is running. Otherwise, in the background, it
     * sets the file as the document's pending image, tags it with photoProvider, saves the
     * document and decodes a screen-sized preview.
     */
    private void loadFromFile(String filePath, String photoProvider) {
        File file = new File(filePath);
        if (file.exists()) {
            if (!loadingInProgress) {
                loadingInProgress = true;
                new ProgressAsyncTask<File, Void, Bitmap>(
                        getSupportFragmentManager(), R.string.progress_adjust_photo
                ) {

                    @Override
                    protected Bitmap doInBackground(File... src) {
                        File file = src[0];

                        try {
                            Document document = loadDocument();
                            embedImage = document.setPendingEmbedImageFromExternalFile(file);
                            embedImage.setPhotoProvider(photoProvider);
                            updateDocument(document);

                            // decodeScaledBitmap reads embedImage's original file, so it must run
                            // after the pending image is set above.
                            return decodeScaledBitmap();
                        } catch (IOException e) {
                            Logger.error(AdjustPhotoActivity.class.getSimpleName(), e.getMessage(), e);
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);

                        // Frees the previous preview before the new one is shown.
                        if (adjustedBitmap != null && !adjustedBitmap.isRecycled()) {
                            adjustedBitmap.recycle();
                        }

                        adjustedBitmap = result;
                        scaleableView.setImageBitmap(adjustedBitmap);

                        loadingInProgress = false;

                        // The decoded preview is unfiltered. With the toggle on, the filter runs
                        // next and the resolution check is left to applyFilterAsync's result;
                        // otherwise the check runs now.
                        if (filterToggle.isChecked()) {
                            applyFilterAsync();
                        } else {
                            if (!resolutionChecked) {
                                checkLowResolution();
                            }
                        }
                    }
                }.execute(file);
            }
        }
    }

    /**
     * Set as soon as the check starts, not when it ends, so the low-resolution dialog is evaluated
     * at most once per activity instance.
     */
    private boolean resolutionChecked = false;

    /**
     * Reads only the pixel size of the original image file off the main thread, then compares its
     * longer side with a 1000 px minimum.
     */
    private void checkLowResolution() {
        if (resolutionChecked) {
            return;
        }

        new AsyncTask<EmbedImage, Void, Point>() {

            @Override
            protected Point doInBackground(EmbedImage... src) {
                return BitmapDecoder.getImageSize(src[0].getOriginalImageFile().getPath());
            }

            @Override
            protected void onPostExecute(Point result) {
                // Example: a 900×600 original gives 900 < 1000 and shows the dialog; 1200×800
                // gives 1200 and shows nothing. The size comes from the original file, not the
                // scaled preview.
                int imageMax = Math.max(result.x, result.y);
                int miniMax = 1000;

                if (imageMax < miniMax) {
                    LowResolutionPhotoDialog dialog = new LowResolutionPhotoDialog();
                    dialog.showSafely(getSupportFragmentManager(), "LowResolutionPhotoDialog");
                }
            }

        }.execute(embedImage);
        resolutionChecked = true;
    }

    /**
     * Same flow as loadFromFile but reads the photo through the content resolver. A null URI loads
     * nothing, and no photo provider is recorded on this path.
     */
    private void loadFromUri(Uri uri) {
        if (uri == null) {
            return;
        }

        if (!loadingInProgress) {
            loadingInProgress = true;
            new ProgressAsyncTask<Uri, Void, Bitmap>(
                    getSupportFragmentManager(), R.string.progress_adjust_photo
            ) {

                @Override
                protected Bitmap doInBackground(Uri... src) {
                    Uri uri = src[0];

                    try {
                        Document document = loadDocument();
                        embedImage = document.setPendingEmbedImageFromInputStream(getContentResolver().openInputStream(uri));
                        updateDocument(document);

                        return decodeScaledBitmap();
                    } catch (IOException e) {
                        Logger.error(AdjustPhotoActivity.class.getSimpleName(), e.getMessage(), e);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);

                    if (adjustedBitmap != null && !adjustedBitmap.isRecycled()) {
                        adjustedBitmap.recycle();
                    }

                    adjustedBitmap = result;
                    scaleableView.setImageBitmap(adjustedBitmap);

                    loadingInProgress = false;

                    if (filterToggle.isChecked()) {
                        applyFilterAsync();
                    } else {
                        if (!resolutionChecked) {
                            checkLowResolution();
                        }
                    }
                }
            }.execute(uri);
        }
    }

    /**
     * Decodes the preview for an already known embedImage. It returns early when a live bitmap
     * exists, when a load is running, or when embedImage is still null (sources 1 and 2 before
     * their load sets it).
     */
    private synchronized void loadInitialBitmap() {
        if (adjustedBitmap != null && !adjustedBitmap.isRecycled()) {
            return;
        }

        if (loadingInProgress) {
            return;
        }

        if (embedImage == null) {
            return;
        }

        loadingInProgress = true;
        new ProgressAsyncTask<Void, Void, Bitmap>(
                getSupportFragmentManager(), R.string.progress_adjust_photo
        ) {

            @Override
            protected Bitmap doInBackground(Void... args) {
                return decodeScaledBitmap();
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);

                if (adjustedBitmap != null && !adjustedBitmap.isRecycled()) {
                    adjustedBitmap.recycle();
                }

                adjustedBitmap = result;
                scaleableView.setImageBitmap(adjustedBitmap);

                loadingInProgress = false;

                // Reapplies the filter because the fresh decode is unfiltered; this path starts no
                // resolution check of its own.
                if (filterToggle.isChecked()) {
                    applyFilterAsync();
                }
            }
        }.execute();
    }

    /**
     * Turning the filter off re-decodes the original file, because the filtered bitmap has
     * replaced the unfiltered preview.
     */
    private void onFilterToggled(CompoundButton compoundButton, boolean checked) {
        if (checked) {
            applyFilterAsync();
        } else {
            restoreOriginalBitmap();
        }
    }

    /**
     * Adds FLAG_FORCE_NOT_FULLSCREEN to the window and asks the decor view for a new layout.
     * onResume posts this after 500 ms and the identical forceNotFullscreenDelayed after 1000 ms.
     */
    private void forceNotFullscreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().getDecorView().requestLayout();
    }

    private void forceNotFullscreenDelayed() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().getDecorView().requestLayout();
    }

    /**
     * Both requested dimensions are the screen's longer side, so one preview size serves either
     * orientation, and 2048 is passed as the size cap. Example: a 1080×1920 display requests
     * 1920×1920. It is called from background task bodies and needs embedImage to be set.
     */
    private Bitmap decodeScaledBitmap() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int reqWidth = Math.max(size.x, size.y);
        int reqHeight = Math.max(size.x, size.y);
        int maxImageSize = 2048;
        BitmapFactory.Options options = new BitmapFactory.Options();
        return BitmapDecoder.decodeScaledBitmap(embedImage.getOriginalImageFile().getPath(), reqWidth, reqHeight, maxImageSize, options);
    }

    /**
     * Swaps in a fresh unfiltered decode; it leaves loadingInProgress and the resolution check
     * untouched.
     */
    private void restoreOriginalBitmap() {
        new ProgressAsyncTask<Void, Void, Bitmap>(
                getSupportFragmentManager(), R.string.progress_toggle_filter
       ) {

            @Override
            protected Bitmap doInBackground(Void... args) {
                return decodeScaledBitmap();
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);

                if (adjustedBitmap != null && !adjustedBitmap.isRecycled()) {
                    adjustedBitmap.recycle();
                }
                adjustedBitmap = result;

                scaleableView.setImageBitmap(adjustedBitmap);
            }
        }.execute();
    }

    /**
     * Skipped when there is no live bitmap. The filter is applied to a fresh decode of the original,
     * and the result replaces the current bitmap.
     */
    private void applyFilterAsync() {
        if (adjustedBitmap != null && !adjustedBitmap.isRecycled()) {
            new ProgressAsyncTask<Void, Void, Bitmap>(
                    getSupportFragmentManager(), R.string.progress_apply_filter
            ) {

                @Override
                protected Bitmap doInBackground(Void... args) {
                    // The curve comes from the bundled filter/filter.acv asset. If reading it
                    // fails, the error is only logged and the filter is still applied with the
                    // curve as constructed.
                    GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
                    try {
                        InputStream acvFile = getAssets().open("filter/filter.acv");
                        curve.setFromCurveFileInputStream(acvFile);
                        acvFile.close();
                    } catch (IOException e) {
                        Logger.error(AdjustPhotoActivity.class.getSimpleName(), e.getMessage(), e);
                    }
                    GPUImage gpuImage = new GPUImage(getApplicationContext());
                    // onStop may recycle the shared bitmap while this runs, so GPUImage gets its
                    // own freshly decoded copy.
                    Bitmap source = decodeScaledBitmap();
                    gpuImage.setImage(source);
                    gpuImage.setFilter(curve);
                    System.gc();
                    Bitmap bmp = gpuImage.getBitmapWithFilterApplied();
                    // Frees GPUImage's copy of the input once the filtered bitmap has been
                    // produced.
                    gpuImage.deleteImage();

                    return bmp;
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    // The filtered result replaces the preview. The resolution check that the load
                    // paths defer while the filter is on runs here.
                    if (adjustedBitmap != null) adjustedBitmap.recycle();

                    adjustedBitmap = result;
                    scaleableView.setImageBitmap(adjustedBitmap);
                    if (!resolutionChecked) {
                        checkLowResolution();
                    }
                }
            }.execute();
        }
    }

    /**
     * Reads the toggle on the main thread and passes the current crop matrix as the task argument,
     * so both are captured before the background work starts.
     */
    private void saveAdjustedImage() {
        ToggleButton filterToggleChecked = findViewById(R.id.filter_toggle);
        final boolean applyFilter = filterToggleChecked.isChecked();

        new ProgressAsyncTask<Matrix, Void, Void>(
                getSupportFragmentManager(), R.string.progress_adjust_photo
        ) {

            @Override
            protected Void doInBackground(Matrix... args) {
                Intent intent = getIntent();
                long placeholderId = intent.getLongExtra("placeholderId", 0);

                Document document = loadDocument();
                Template template = document.getTemplate();

                if (sourceType == 1
                        || sourceType == 2
                        ) {
                    // Promotion has to come before getEmbedImage. Otherwise, for a new photo the
                    // placeholder would still return its previous image, whose files are deleted
                    // here as the saved design no longer uses them.
                    document.removeEmbedImage(placeholderId);
                    document.promotePendingEmbedImage(placeholderId);
                }

                // For sources 1 and 2 this is now the promoted new photo; for source 3 it is the
                // image already in the placeholder.
                EmbedImage embedImage = document.getEmbedImage(placeholderId);
                embedImage.setImageMatrix(args[0]);
                embedImage.setApplyFilter(applyFilter);

                ImagePlaceholder placeholder = template.getImagePlaceholder(placeholderId);
                try {
                    // Renders the adjusted image for the placeholder from the stored matrix and
                    // filter flag. A failure is only logged: the document is still saved and the
                    // screen still returns RESULT_OK.
                    embedImage.createAdjustedImageBitmap(AdjustPhotoActivity.this, placeholder);
                } catch (IOException e) {
                    Logger.error(AdjustPhotoActivity.class.getSimpleName(), e.getMessage(), e);
                }

                updateDocument(document);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                setResult(Activity.RESULT_OK);
                finish();
                overridePendingTransition(0, R.anim.slide_down_out);

                // The preview is released after finish(), once the saved image no longer depends
                // on the view.
                if (adjustedBitmap != null) {
                    scaleableView.setImageBitmap(null);
                    adjustedBitmap.recycle();
                    adjustedBitmap = null;
                }
            }
        }.execute(scaleableView.getBitmapMatrix());
    }

    private void setupToolbar() {
        View toolbar = findViewById(R.id.toolbar);
        WindowUtils.applyTopInset(this, toolbar);
    }

    /**
     * Checks the crop matrix against the placeholder and shows OutOfFramePhotoDialog when it
     * fails. For sources 1 and 2 the pending image is promoted on the loaded document first, so
     * getEmbedImage returns the photo being adjusted. Unlike saveAdjustedImage, this does not
     * remove the old image, and no updateDocument follows.
     */
    private boolean validatePhotoPlacement() {
        Intent intent = getIntent();
        long placeholderId = intent.getLongExtra("placeholderId", 0);

        Document document = loadDocument();
        Template template = document.getTemplate();

        if (sourceType == 1
                || sourceType == 2
        ) {
            document.promotePendingEmbedImage(placeholderId);
        }


        EmbedImage embedImage = document.getEmbedImage(placeholderId);
        ImagePlaceholder placeholder = template.getImagePlaceholder(placeholderId);
        boolean validation = embedImage.validateImageMatrix(placeholder, scaleableView.getBitmapMatrix());

        if (!validation) {
            OutOfFramePhotoDialog dialog = new OutOfFramePhotoDialog();
            dialog.showSafely(getSupportFragmentManager(), "OutOfFramePhotoDialog");
        }

        return validation;
    }

    /**
     * Clears the document's pending image and saves the document. Close, back and low-resolution
     * cancel call it only for sources 1 and 2, the ones that made a pending image.
     */
    private void discardPendingImage() {
        Document document = loadDocument();
        document.clearPendingEmbedImage();
        updateDocument(document);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done:
                if (validatePhotoPlacement()) {
                    // Done is disabled before the async save, so a second tap cannot start another
                    // save; a failed validation leaves it enabled.
                    v.setEnabled(false);
                    saveAdjustedImage();
                }
                break;

            case R.id.close:
                if (sourceType == 1
                        || sourceType == 2
                ) {
                    discardPendingImage();
                }
                setResult(Activity.RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_photo);
        setupToolbar();

        Intent intent = getIntent();
        long placeholderId = intent.getLongExtra("placeholderId", 0);
        // A missing placeholderId reads as 0 and is answered with RESULT_CANCELED.
        if (placeholderId == 0) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        // -1 is the default for a missing sourceType and is likewise answered with
        // RESULT_CANCELED.
        sourceType = intent.getIntExtra("sourceType", -1);
        if (sourceType == -1) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        Document document = loadDocument();
        Template template = document.getTemplate();

        // Source 3 edits the placeholder's existing image. For sources 1 and 2, a pending image
        // already in the document is reused, and a new load from the intent starts only when none
        // exists.
        if (sourceType == 3) {
            embedImage = document.getEmbedImage(placeholderId);
            if (embedImage == null) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        } else {
            embedImage = document.getPendingEmbedImage();
            if (embedImage == null) {
                // 1: image from a file path, 2: image from a content URI
                if (sourceType == 1) {
                    String filePath = intent.getStringExtra("filePath");
                    String photoProvider = intent.getStringExtra("photoProvider");
                    loadFromFile(filePath, photoProvider);
                } else if (sourceType == 2) {
                    loadFromUri((Uri) intent.getParcelableExtra("uri"));
                }
            }
        }

        ImagePlaceholder placeholder = template.getImagePlaceholder(placeholderId);

        AdjustImageView adjustImageView = findViewById(R.id.adjustImageView);
        adjustImageView.setTemplate(template);
        adjustImageView.setImagePlaceholder(placeholder);

        // scaleableView is assigned after the loads above start, but their results arrive later on
        // the main thread, after onCreate has returned.
        scaleableView = adjustImageView.getScaleableImageView();
        if (embedImage != null) {
            Matrix matrix = embedImage.getImageMatrix();
            // The saved matrix is set before the bitmap loads, so a previously edited photo
            // reopens in its saved position.
            if (matrix != null) {
                scaleableView.setBitmapMatrix(matrix);
            }
            loadInitialBitmap();

        }

        findViewById(R.id.done).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);

        filterToggle = findViewById(R.id.filter_toggle);
        // An existing image keeps its saved filter choice; a new photo starts with the filter on.
        if (embedImage != null) {
            filterToggle.setChecked(embedImage.isApplyFilter());
        } else {
            filterToggle.setChecked(true);
        }
        // The listener is attached after the initial setChecked, so restoring the saved state
        // starts no filter or restore task.
        filterToggle.setOnCheckedChangeListener(
                (compoundButton, checked) -> onFilterToggled(compoundButton, checked)
        );

        // Back takes the close button's path: discard the pending image for sources 1 and 2,
        // return RESULT_CANCELED, and slide down.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (sourceType == 1
                        || sourceType == 2
                ) {
                    discardPendingImage();
                }
                setResult(Activity.RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
            }
        });

    }

    /**
     * Receives the low-resolution dialog's choice through EventBus. CANCEL discards the new photo
     * and returns RESULT_CANCELED with redo=true in the result intent; any other choice leaves the
     * screen as it is.
     */
    @Subscribe
    public void onEnterLowResolutionPhotoDialog(LowResolutionPhotoDialog.LowResolutionPhotoSelection menu) {
        switch (menu) {
            case CANCEL:
                if (sourceType == 1
                        || sourceType == 2
                ) {
                    discardPendingImage();
                }
                Intent intent = new Intent();
                intent.putExtra("redo", true);
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
                overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
                break;
            default:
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

        // Registration lasts from onResume to onPause, so dialog choices are delivered only while
        // the screen is in the foreground.
        EventBus.getDefault().register(this);
        if (adjustedBitmap == null || adjustedBitmap.isRecycled()) {
            loadInitialBitmap();
        }
        new Handler().postDelayed(() -> forceNotFullscreen(), 500);
        new Handler().postDelayed(() -> forceNotFullscreenDelayed(), 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the preview that onStop recycled. onStart and then onResume both call this, and
        // loadInitialBitmap's guards let only one decode start.
        if (adjustedBitmap == null || adjustedBitmap.isRecycled()) {
            loadInitialBitmap();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The view is detached before the bitmap is recycled, so it never draws a recycled bitmap;
        // onStart decodes a new one.
        scaleableView.setImageBitmap(null);
        if (adjustedBitmap != null) {
            adjustedBitmap.recycle();
            adjustedBitmap = null;
        }
    }

}
