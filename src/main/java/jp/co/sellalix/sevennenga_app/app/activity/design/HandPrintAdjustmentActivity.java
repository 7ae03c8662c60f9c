/*
 * Lets the user prepare a handprint photo for upload: an image file, either taken from a path or
 * copied from a content URI into the cache directory, is previewed through a GPU brightness,
 * contrast and color filter, with a drawing overlay for erasing. Three edit modes decide which
 * control panel shows, whether the overlay takes touches and whether the filter's color pass is
 * on. On submit, the preview and overlay are captured to find the non-white area. That area is
 * mapped back onto the original file, decoded at most 1500 px on its longer side, filtered again
 * off screen with the overlay as a mask, tinted, and uploaded with a 150x150 thumbnail. The cancel
 * dialog answers through EventBus, which is registered only between onResume and onPause.
 */
package jp.co.sellalix.sevennenga_app.app.activity.design;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.activity.OnBackPressedCallback;

import org.greenrobot.eventbus.EventBus;

import dialog.LowResolutionHandprintImageDialog;

import org.greenrobot.eventbus.Subscribe;

import filter.MaskFilter;

import files.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.app.activity.BaseActivity;
import jp.co.sellalix.sevennenga_app.app.dialog.design.ConfirmCancelHandPrintDialog;
import jp.co.sellalix.sevennenga_app.utils.WindowUtils;
import jp.veltevo.nengacore.model.ColorPreset;
import jp.veltevo.nengacore.view.TouchDrawingView;
import jp.veltevo.nengacore.webapi.HandprintSynchronizer;

import app.content.HandPrintRecord;

import org.json.JSONException;

import app.task.ProgressDialogTask;

import app.util.BitmapDecoder;
import app.util.BitmapTransforms;
import app.util.ImageAdjustFilter;
import app.util.Logger;

public class HandPrintAdjustmentActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Order must match ColorPreset.getPresets(), because setupColorButtons pairs buttons and
     * presets by index and throws if the counts differ.
     */
    private static final int[] colorButtonIds = new int[] {
            R.id.color_button1,
            R.id.color_button2,
            R.id.color_button3,
            R.id.color_button4,
            R.id.color_button5,
            R.id.color_button6,
            R.id.color_button7,
            R.id.color_button8,
            R.id.color_button9,
            R.id.color_button10
    };

    private enum EditMode {
        BRIGHTNESS_BLUR,
        ERASE,
        COLORIZE
    }

    /**
     * Set to BRIGHTNESS_BLUR at the end of onCreate and changed only in onClick;
     * updateEditModeViews must run after every change to apply it.
     */
    private EditMode editMode;
    /**
     * Restored from saved state before the intent is read, so a recreated activity reuses the same
     * file. When it is a copy inside the cache directory, cleanupAndFinish deletes it.
     */
    private File imageFile;
    /**
     * Drives the on-screen preview, and is also the source for the off-screen filter built in
     * renderFilteredBitmap.
     */
    private ImageAdjustFilter filter;
    private GPUImageView gpuImageView;
    private TouchDrawingView drawingView;
    /**
     * The primary color tints the final output, the secondary feeds the preview filter, and the
     * tertiary fills the thumbnail's letterbox.
     */
    private ColorPreset selectedColor = ColorPreset.getDefault();
    /**
     * Set right after the check is scheduled, not after it completes, so the warning is started at
     * most once per instance; it is not saved in the instance state.
     */
    private boolean resolutionChecked = false;

    private void applyWindowInsets() {
        WindowUtils.applyWindowInsets(this, findViewById(R.id.root_layout));
    }

    /**
     * Each mode shows one of the three panels. ERASE shows the overlay and lets it take strokes.
     * COLORIZE shows it without touch and turns on the color pass. BRIGHTNESS_BLUR hides it. The
     * overlay's visibility also decides the TouchDelegate installed by the layout listener in
     * onCreate.
     */
    private void updateEditModeViews() {
        switch (editMode) {
            case BRIGHTNESS_BLUR:
                findViewById(R.id.edit_brightness_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.edit_erase_layout).setVisibility(View.GONE);
                findViewById(R.id.edit_colorize_layout).setVisibility(View.GONE);
                drawingView.setVisibility(View.GONE);
                drawingView.setEnableTouchDrawing(false);
                setFilterEnabled(false);
                break;
            case ERASE:
                findViewById(R.id.edit_brightness_layout).setVisibility(View.GONE);
                findViewById(R.id.edit_erase_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.edit_colorize_layout).setVisibility(View.GONE);
                drawingView.setVisibility(View.VISIBLE);
                drawingView.setEnableTouchDrawing(true);
                setFilterEnabled(false);
                break;
            case COLORIZE:
                findViewById(R.id.edit_brightness_layout).setVisibility(View.GONE);
                findViewById(R.id.edit_erase_layout).setVisibility(View.GONE);
                findViewById(R.id.edit_colorize_layout).setVisibility(View.VISIBLE);
                drawingView.setVisibility(View.VISIBLE);
                drawingView.setEnableTouchDrawing(false);
                setFilterEnabled(true);
                break;
        }
    }

    /**
     * Writes the new brightness into the shared filter, sets the view's current filter on it
     * again, then asks for a render and a redraw.
     */
    private void applyBrightness(int progress) {
        final float brightness = progressToBrightness(progress);
        filter.setBrightness(brightness);
        gpuImageView.setFilter(gpuImageView.getFilter());
        gpuImageView.requestRender();
        gpuImageView.invalidate();
    }

    /**
     * Linear map of slider progress 0..100 to 0.0..2.0; e.g. 50 gives 1.0, and 0, the initial and
     * preset value, gives 0.0.
     */
    private float progressToBrightness(int progress) {
        return 2.0f * (float) progress / 100.0f + 0.0f;
    }

    /**
     * Maps progress 0..100 linearly onto -0.2..0.4; e.g. the initial value 50 gives 0.6 * 0.5 -
     * 0.2 = 0.1, and 100 gives 0.4.
     */
    private void applyContrast(int progress) {
        final float contrast = 0.6f * (float) progress / 100.0f + (-0.2f);
        filter.setContrast(contrast);
        gpuImageView.requestRender();
        gpuImageView.invalidate();
    }

    /**
     * Reads only the image size on a background thread, then shows the warning on the main thread
     * when the longer side is under 700 px; e.g. a 640x480 image gives 640 and triggers it.
     */
    private void checkImageResolution() {
        if (resolutionChecked) {
            return;
        }

        new AsyncTask<File, Void, Point>() {
            @Override
            protected Point doInBackground(File... files) {
                return BitmapDecoder.getImageSize(files[0].getPath());
            }

            @Override
            protected void onPostExecute(Point point) {
                final int maxPixels = Math.max(point.x, point.y);

                if (maxPixels < 700) {
                    new LowResolutionHandprintImageDialog().show(getSupportFragmentManager(), "LowResolutionHandprintImageDialog");
                }
            }
        }.execute(imageFile);

        resolutionChecked = true;
    }

    /**
     * Sends the analytics event, then renders and uploads inside a ProgressDialogTask showing the
     * creating-handprint message. InterruptedException and JSONException are wrapped in
     * IOException to fit the runInBackground signature.
     */
    private void submitHandprint() {
        sendEvent("template", "click", "writing_finish");

        new ProgressDialogTask<Void, HandPrintRecord>(this, getSupportFragmentManager()) {
            @Override
            protected HandPrintRecord runInBackground(Void... args) throws IOException {
                try {
                    return buildHandprint();
                } catch (InterruptedException | JSONException e) {
                    throw new IOException(e);
                }
            }

            @Override
            protected void onSuccess(HandPrintRecord result) {
                finishWithResult(result);
            }

            // Produces the final bitmap and a 150x150 letterboxed thumbnail, writes both as PNG
            // temp files in the cache directory, and uploads them with the rendered image's width
            // and height.
            protected HandPrintRecord buildHandprint() throws IOException, InterruptedException, JSONException {
                final Bitmap resultImage = renderFilteredBitmap();
                final Bitmap thumbImage = BitmapTransforms.letterbox(resultImage, 150, 150, selectedColor.getTertiaryColor());
                // Dimensions are read here because resultImage is recycled right after it is
                // compressed.
                final int orgWidth = resultImage.getWidth();
                final int orgHeight = resultImage.getHeight();

                final File tmpHandprint = File.createTempFile("handprint", ".png", getCacheDir());
                final File tmpHandprintThumb = File.createTempFile("handprint-thumb", ".png", getCacheDir());
                OutputStream os = null;
                OutputStream thumbOs = null;
                try {
                    os = new FileOutputStream(tmpHandprint);
                    resultImage.compress(Bitmap.CompressFormat.PNG, 100, os);
                    resultImage.recycle();
                    thumbOs = new FileOutputStream(tmpHandprintThumb);
                    thumbImage.compress(Bitmap.CompressFormat.PNG, 100, thumbOs);
                    thumbImage.recycle();
                } finally {
                    if (os != null) {
                        os.close();
                    }
                    if (thumbOs != null) {
                        thumbOs.close();
                    }
                }

                final HandPrintRecord handPrintRecord;
                try {
                    handPrintRecord = new HandprintSynchronizer(getContext(), createApiClient()).uploadHandprint(
                            tmpHandprint,
                            orgWidth,
                            orgHeight,
                            tmpHandprintThumb);
                } finally {
                    if (tmpHandprint.exists()) {
                        tmpHandprint.delete();
                    }
                    if (tmpHandprintThumb.exists()) {
                        tmpHandprintThumb.delete();
                    }
                }
                return handPrintRecord;
            }

            protected void finishWithResult(HandPrintRecord result) {
                // The result carries no data; only RESULT_OK tells the caller that the upload
                // succeeded.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.no_anim, R.anim.slide_down);
            }

        }.setMessageId(R.string.text_creating_handprint_progress).execute();
    }

    /**
     * Captures the preview, composites the overlay, trims white borders to find the content box,
     * maps it onto the original image, caps the size at 1500 px, builds a mask from the overlay at
     * that scale, decodes and scales the matching region, renders it through the adjust and mask
     * filters, and tints the result.
     */
    private Bitmap renderFilteredBitmap() throws InterruptedException {
        final Bitmap preview = gpuImageView.capture();

        final Rect trimmedRect;
        {
            // The overlay is drawn onto the capture before trimming, so the content box is found
            // on the same picture the user sees.
            drawingView.drawTo(preview);
            trimmedRect = BitmapTransforms.trimBorderColor(preview, Color.WHITE);
        }

        // Maps the trimmed on-screen area (plus a 5px margin) back onto the original image
        final Rect originalRect;
        final float scale;
        int orgWidth;
        int orgHeight;
        // Stays open until decodeRegion below; null means the bounds came from BitmapFactory and
        // the whole file will be decoded instead.
        BitmapRegionDecoder decoder = null;
        {
            try {
                decoder = BitmapRegionDecoder.newInstance(imageFile.getPath(), false);
                orgWidth = decoder.getWidth();
                orgHeight = decoder.getHeight();
            } catch (IOException e) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // Fallback when the region decoder cannot open the file: a bounds-only decode
                // still gives the original width and height.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imageFile.getPath(), options);
                orgWidth = options.outWidth;
                orgHeight = options.outHeight;
            }

            // Ratio of the longer sides; e.g. a 1080 px wide preview of a 4320 px wide original
            // gives scale 0.25.
            final int screenSize = Math.max(preview.getWidth(), preview.getHeight());
            final int orgSize = Math.max(orgWidth, orgHeight);
            scale = (float) screenSize / orgSize;
            // preview is recycled here. Only its dimensions and trimmedRect are used after this point.
            preview.recycle();

            // Dividing by scale moves the padded trim box from preview pixels to original pixels.
            // Example: with scale 0.25, a trimmedRect.left of 105 gives (105 - 5) / 0.25 = 400. Ceil on
            // left/top and floor on right/bottom keep the box from growing past the padded edge.
            originalRect = new Rect((int) Math.ceil((trimmedRect.left - 5) / scale),
                    (int) Math.ceil((trimmedRect.top - 5) / scale),
                    (int) Math.floor((trimmedRect.right + 5) / scale),
                    (int) Math.floor((trimmedRect.bottom + 5) / scale));

            // Clamps the box into the image: left and top to at least 0, and right and bottom to
            // 1..size. E.g. with scale 0.25 and orgWidth 4320, a trimmed right of 1078 gives 1083
            // / 0.25 = 4332, clamped to 4320.
            if (originalRect.left < 0) {
                originalRect.left = 0;
            }
            if (originalRect.top < 0) {
                originalRect.top = 0;
            }
            if (originalRect.right <= 0) {
                originalRect.right = 1;
            } else if (originalRect.right > orgWidth) {
                originalRect.right = orgWidth;
            }
            if (originalRect.bottom <= 0) {
                originalRect.bottom = 1;
            } else if (originalRect.bottom > orgHeight) {
                originalRect.bottom = orgHeight;
            }
        }

        final Rect targetRect;
        final float display2BitmapScale;
        // Caps the longer side at 1500; e.g. a 3000x2000 box gives min(0.5, 0.75) = 0.5 and a
        // 1500x1000 target. Its coordinates are scaled as well, so targetRect locates the same
        // area inside a whole image scaled by display2BitmapScale, which is how the mask is
        // rendered below.
        if (originalRect.width() > 1500 || originalRect.height() > 1500) {
            display2BitmapScale = Math.min(1500.0f / originalRect.width(), 1500.0f / originalRect.height());
            targetRect = new Rect(
                    Math.round(originalRect.left * display2BitmapScale),
                    Math.round(originalRect.top * display2BitmapScale),
                    Math.round(originalRect.right * display2BitmapScale),
                    Math.round(originalRect.bottom * display2BitmapScale));
        } else {
            display2BitmapScale = 1.0f;
            targetRect = new Rect(originalRect);
        }

        // Keep the output dimensions even
        if (targetRect.width() % 2 == 1) {
            // E.g. a width of 1501 becomes 1500, the same even-size rule that loadScaledBitmap
            // applies to the preview.
            --targetRect.right;
        }
        if (targetRect.height() % 2 == 1) {
            --targetRect.bottom;
        }

        // Brightness is multiplied by display2BitmapScale / scale, the ratio of output pixels to
        // preview pixels; e.g. brightness 1.0, scale 0.25 and display2BitmapScale 0.5 give 2.0.
        // The color is forced to black.
        final ImageAdjustFilter gpuFilter = new ImageAdjustFilter(this.filter);
        gpuFilter.setBrightness(filter.getBrightness() / scale * display2BitmapScale);
        gpuFilter.setColor(Color.BLACK);

        // The overlay is rendered at the size of the whole scaled original and then cut to
        // targetRect, so the mask lines up pixel for pixel with scaledBitmap.
        final Bitmap blackDrawing = drawingView.renderToBitmap(
                Math.round(orgWidth * display2BitmapScale),
                Math.round(orgHeight * display2BitmapScale));
        final Bitmap cropped = Bitmap.createBitmap(
                blackDrawing,
                targetRect.left,
                targetRect.top,
                targetRect.width(),
                targetRect.height());
        // createBitmap may return its source when the crop covers it all, so recycling is done
        // only for a distinct bitmap.
        if (blackDrawing != cropped) {
            blackDrawing.recycle();
        }
        // The mask bitmap is the filter's second input, and the mask filter is appended to
        // gpuFilter, so it runs on the adjusted image.
        final GPUImageTwoInputFilter maskFilter = new MaskFilter();
        maskFilter.setBitmap(cropped);
        gpuFilter.addFilter(maskFilter);

        final GPUImage gpuImageRenderer = new GPUImage(this);
        gpuImageRenderer.setFilter(gpuFilter);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The sample size comes from 1 / display2BitmapScale, the reduction factor;
        // createScaledBitmap below then brings whatever is decoded to exactly targetRect's size.
        options.inSampleSize = BitmapDecoder.floorPowerOfTwo(1.0f / display2BitmapScale);

        Bitmap sampledBitmap = null;
        // The decoder is recycled in finally even if decodeRegion throws; a null result falls
        // through to the whole-file decode.
        if (decoder != null) {
            try {
                sampledBitmap = decoder.decodeRegion(originalRect, options);
            } finally {
                decoder.recycle();
            }
        }
        if (sampledBitmap == null) {
            // Without a region decoder the whole file is decoded at inSampleSize. originalRect is
            // therefore divided by it to find the same region in the smaller bitmap.
            final Bitmap orgBitmap = BitmapFactory.decodeFile(imageFile.getPath(), options);
            sampledBitmap = Bitmap.createBitmap(
                    orgBitmap,
                    originalRect.left / options.inSampleSize,
                    originalRect.top / options.inSampleSize,
                    originalRect.width() / options.inSampleSize,
                    originalRect.height() / options.inSampleSize);
            if (orgBitmap != sampledBitmap) {
                orgBitmap.recycle();
            }
        }

        // Scales the decoded region to exactly targetRect's size, with filtering on, so the image
        // and the cropped mask match in size.
        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(sampledBitmap,
                targetRect.width(),
                targetRect.height(),
                true);
        if (sampledBitmap != scaledBitmap) {
            sampledBitmap.recycle();
        }
        gpuImageRenderer.setImage(scaledBitmap);

        // Renders off screen through gpuFilter, which holds both the adjustments and the mask.
        final Bitmap filteredImage = gpuImageRenderer.getBitmapWithFilterApplied();

        cropped.recycle();
        sampledBitmap.recycle();

        // Tinting with the preset's primary color is the last step, after the adjustments and the
        // mask.
        BitmapTransforms.tintBitmap(filteredImage, selectedColor.getPrimaryColor());

        return filteredImage;
    }

    /**
     * edit_erase and erase_brush both switch to ERASE. The preset button puts the sliders back to
     * their start values, 0 and 50. The clear button empties the overlay and redraws the preview.
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.edit_erase) {
            editMode = EditMode.ERASE;
            updateEditModeViews();
        } else if (id == R.id.edit_brightness_blur) {
            editMode = EditMode.BRIGHTNESS_BLUR;
            updateEditModeViews();
        } else if (id == R.id.edit_colorize) {
            editMode = EditMode.COLORIZE;
            updateEditModeViews();
        } else if (id == R.id.erase_brush) {
            editMode = EditMode.ERASE;
            updateEditModeViews();
        } else if (id == R.id.submit_handprint_button) {
            submitHandprint();
        } else if (id == R.id.cancel_button) {
            new ConfirmCancelHandPrintDialog().show(getSupportFragmentManager(), "ConfirmCancelHandPrintDialog");
        } else if (id == R.id.color_button1 ||
                id == R.id.color_button2 ||
                id == R.id.color_button3 ||
                id == R.id.color_button4 ||
                id == R.id.color_button5 ||
                id == R.id.color_button6 ||
                id == R.id.color_button7 ||
                id == R.id.color_button8 ||
                id == R.id.color_button9 ||
                id == R.id.color_button10) {
            // Each color button's tag is the ColorPreset that setupColorButtons attached to it.
            selectColor((ColorPreset) view.getTag());
        } else if (id == R.id.preset_button) {
            final SeekBar brightness = findViewById(R.id.brightness);
            final SeekBar contrast = findViewById(R.id.contrast);
            brightness.setProgress(0);
            contrast.setProgress(50);
        } else if (id == R.id.clear_button) {
            drawingView.clear();
            gpuImageView.invalidate();
        } else if (id == R.id.default_color_button) {
            selectColor(ColorPreset.getDefault());
        }
    }

    /**
     * Builds the filter before the apply calls and before updateEditModeViews, since both write to
     * it. Next it resolves imageFile from saved state or the intent, wires the click listeners,
     * selects the starting mode, and routes back presses to cleanupAndFinish.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_hand_print_adjustment);
        applyWindowInsets();
        setupColorButtons();

        {
            gpuImageView = findViewById(R.id.handprint_image_view);
            final SeekBar brightness = findViewById(R.id.brightness);
            final SeekBar contrast = findViewById(R.id.contrast);
            brightness.setProgress(0);
            brightness.setOnSeekBarChangeListener(this);
            contrast.setProgress(50);
            contrast.setOnSeekBarChangeListener(this);
            filter = new ImageAdjustFilter();
            gpuImageView.setFilter(filter);
            gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_CROP);
            // Initial values are applied directly because setProgress ran before the listeners
            // were attached.
            applyContrast(contrast.getProgress());
            applyBrightness(brightness.getProgress());
        }

        {
            drawingView = findViewById(R.id.brush_drawing_view);
            drawingView.setStrokeWidth(getResources().getDimension(R.dimen.handprint_edit_brush_size));
        }

        if (savedInstanceState != null) {
            final String imageFilePath = savedInstanceState.getString("imageFilePath");
            if (imageFilePath != null) {
                imageFile = new File(imageFilePath);
            }
        }

        if (imageFile == null) {
            final Intent intent = getIntent();
            // sourceType 1 uses the given path as is. sourceType 2 copies the content URI into the
            // cache and closes the screen if the copy fails; only this path gets the resolution
            // check.
            final int sourceType = intent.getIntExtra("sourceType", 0);
            if (sourceType == 1) {
                imageFile = new File(intent.getStringExtra("filePath"));
            } else if (sourceType == 2) {
                imageFile = copyUriToFile((Uri) intent.getParcelableExtra("uri"));
                if (imageFile == null) {
                    finish();
                    return;
                }
                checkImageResolution();
            }
        }

        findViewById(R.id.edit_erase).setOnClickListener(this);
        findViewById(R.id.edit_colorize).setOnClickListener(this);
        findViewById(R.id.submit_handprint_button).setOnClickListener(this);
        findViewById(R.id.edit_brightness_blur).setOnClickListener(this);
        findViewById(R.id.erase_brush).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.preset_button).setOnClickListener(this);
        findViewById(R.id.clear_button).setOnClickListener(this);
        findViewById(R.id.default_color_button).setOnClickListener(this);

        editMode = EditMode.BRIGHTNESS_BLUR;
        updateEditModeViews();

        // After each layout of the handprint container, a TouchDelegate over its whole area
        // forwards touches to drawingView while that view is visible, so strokes can start
        // anywhere in the container; otherwise the delegate is removed.
        findViewById(R.id.handprint_layout).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (drawingView.getVisibility() == View.VISIBLE) {
                    final Rect delegateArea = new Rect(0, 0, v.getWidth(), v.getHeight());
                    v.setTouchDelegate(new TouchDelegate(delegateArea, drawingView));
                } else {
                    v.setTouchDelegate(null);
                }
            }
        });

        // Back presses go through cleanupAndFinish so that a cached copy of the image is deleted.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                cleanupAndFinish();
            }
        });
    }

    /**
     * Deletes imageFile only when it exists and lies inside the cache directory, so a path passed
     * in with sourceType 1 elsewhere is kept. An IOException from the directory check is logged,
     * and the screen still finishes.
     */
    private void cleanupAndFinish() {
        if (imageFile != null) {
            final File cacheDir = getCacheDir();
            try {
                if (imageFile.exists() && FileUtils.isInDirectory(cacheDir, imageFile)) {
                    imageFile.delete();
                }
            } catch (IOException e) {
                Logger.error(e.getMessage(), e);
            }
        }
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.slide_down);
    }

    /**
     * Pairs presets with buttons by index. Each button's background must be a GradientDrawable,
     * because it is cast to one to take the primary color. The white preset also gets the outline
     * drawable.
     */
    private void setupColorButtons() {
        final ColorPreset[] colorPresets = ColorPreset.getPresets();
        if (colorButtonIds.length != colorPresets.length) {
            throw new IllegalStateException("Color button length unmatched.");
        }
        for (int i = 0; i < colorButtonIds.length; ++i) {
            final ColorPreset preset = colorPresets[i];
            final ImageButton button = findViewById(colorButtonIds[i]);
            if (preset.isWhite()) {
                button.setImageResource(R.drawable.outline_color_circle);
            }
            ((GradientDrawable) button.getBackground()).setColor(preset.getPrimaryColor());
            button.setTag(preset);
            button.setOnClickListener(this);
        }
    }

    /**
     * Decodes and sets the image again on every resume and sizes the overlay to the same bitmap,
     * so overlay and preview coordinates match; e.g. 1080x810 gives a ratio of about 1.333.
     * EventBus registration pairs with onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        final Bitmap bitmap = loadScaledBitmap(imageFile);
        final float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        gpuImageView.setRatio(ratio);
        gpuImageView.setImage(bitmap);
        drawingView.setTargetSize(bitmap.getWidth(), bitmap.getHeight());
        if (gpuImageView != null) {
            gpuImageView.requestRender();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imageFile != null) {
            outState.putString("imageFilePath", imageFile.getPath());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * selectedColor always changes, so the tint and thumbnail use the new preset; the filter is
     * reset only when the secondary color differs from its current one.
     */
    private void selectColor(ColorPreset colorPreset) {
        selectedColor = colorPreset;
        if (filter.getColor() != selectedColor.getSecondaryColor()) {
            filter.setColor(selectedColor.getSecondaryColor());
            gpuImageView.setFilter(filter);
        }
    }

    /**
     * Toggles the color pass and sets the filter again on the view.
     */
    private void setFilterEnabled(boolean enabled) {
        filter.setColorEnabled(enabled);
        gpuImageView.setFilter(filter);
    }

    /**
     * Decodes with the shorter screen side as the requested width and height, then trims any odd
     * side by one pixel; e.g. 1081x811 becomes 1080x810.
     */
    private Bitmap loadScaledBitmap(File file) {
        final Display display = getWindowManager().getDefaultDisplay();
        final Point screenSize = new Point();
        display.getSize(screenSize);
        final int reqSize = Math.min(screenSize.x, screenSize.y);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        final Bitmap scaledBitmap = BitmapDecoder.decodeScaledBitmap(file.getPath(), reqSize, reqSize, 2000, options);
        int newWidth = scaledBitmap.getWidth();
        int newHeight = scaledBitmap.getHeight();
        // Trim odd dimensions down to even ones
        boolean changed = false;
        if (newWidth % 2 == 1) {
            --newWidth;
            changed = true;
        }
        if (newHeight % 2 == 1) {
            --newHeight;
            changed = true;
        }
        if (changed) {
            final Bitmap newBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, newWidth, newHeight);
            scaledBitmap.recycle();
            return newBitmap;
        }
        return scaledBitmap;
    }

    /**
     * Copies the stream into a new temp file in the cache directory and returns it, or returns
     * null after logging on IOException. The input stream is closed in finally, and errors on
     * close are logged too.
     */
    private File copyUriToFile(Uri uri) {
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(uri);
            final File file = File.createTempFile("handprint", "image", getCacheDir());
            FileUtils.copyToFile(inputStream, file);
            return file;
        } catch (IOException e) {
            Logger.error("HandPrintAdjustmentActivity", e.getMessage(), e);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.error("HandPrintAdjustmentActivity", e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Delivered only while the activity is resumed. OK sets RESULT_CANCELED and then cleans up and
     * finishes; any other selection leaves the editor open.
     */
    @Subscribe
    public void onEnterConfirmCancelHandPrintDialog(ConfirmCancelHandPrintDialog.ConfirmCancelHandPrintSelection selection) {
        switch (selection) {
            case OK:
                setResult(RESULT_CANCELED);
                cleanupAndFinish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any SeekBar other than contrast is treated as brightness; only these two have this
        // listener.
        if (seekBar.getId() == R.id.contrast) {
            applyContrast(progress);
        } else {
            applyBrightness(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
