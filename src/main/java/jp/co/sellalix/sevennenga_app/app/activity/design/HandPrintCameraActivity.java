/*
 * Captures a hand print photo with the legacy android.hardware.Camera API and hands it to the
 * adjustment screen. openCamera picks the first back-facing camera and sets preview orientation,
 * focus and flash. It also stores that orientation in pictureRotation for use on the captured
 * JPEG. A tap on the capture button runs focusAndTakePicture, whose picture callback
 * onPictureTaken rotates, crops to the on-screen mask and downsizes the image in processImage. It
 * then saves the result to MediaStore in saveBitmap and starts the adjustment activity with the
 * saved Uri. The camera is released in onPause and reopened in onResume, and the adjustment
 * screen's result is passed back to this activity's caller.
 */
package jp.co.sellalix.sevennenga_app.app.activity.design;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.OnBackPressedCallback;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.app.activity.BaseActivity;
import jp.co.sellalix.sevennenga_app.app.dialog.DefaultErrorDialog;
import jp.co.sellalix.sevennenga_app.utils.WindowUtils;
import app.util.CameraHelper;
import app.util.Logger;
import jp.veltevo.nengacore.view.CameraPreview;
import jp.veltevo.nengacore.widget.HandPrintCameraMaskView;

public class HandPrintCameraActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, Camera.PictureCallback {

    private Camera camera;
    private CameraPreview cameraPreview;
    private View captureButton;
    private ToggleButton flashToggle;
    /**
     * Degrees clockwise to rotate the captured JPEG; openCamera sets it to the same value it gives
     * setDisplayOrientation, so the saved image matches what the preview showed.
     */
    private int pictureRotation;

    // シャッター音
    private Camera.ShutterCallback shutterCallback = HandPrintCameraActivity::onShutter;

    /**
     * Turns raw JPEG bytes into the final bitmap in three steps. Each step frees the previous
     * bitmap only when a new one was actually produced, since createBitmap and createScaledBitmap
     * can return the same instance and recycling it would destroy the result.
     */
    private Bitmap processImage(byte[] data) {
        // 回転した画像を作成
        Matrix matrix = new Matrix();
        // The rotation is the orientation that openCamera computed for the preview.
        matrix.postRotate(pictureRotation);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, false);
        if (bitmap != rotated) {
            bitmap.recycle();
        }

        // マスクに合わせて切り取る
        HandPrintCameraMaskView cameraMaskView = findViewById(R.id.camera_mask);
        // The mask's viewport is mapped from preview coordinates onto the photo, so the photo must
        // already be rotated to the preview's orientation before this crop.
        Bitmap cropped = CameraHelper.cropBitmapToRegion(rotated,
                cameraPreview.getPreviewRect(),
                cameraMaskView.getViewportRect());
        if (rotated != cropped) {
            rotated.recycle();
        }

        // サイズ縮小（最大1500）
        int maxLength = 1500;
        int w = cropped.getWidth();
        int h = cropped.getHeight();
        // The longer side is capped at 1500 with the aspect ratio kept; e.g. 2000x3000 gives w =
        // 2000*1500/3000 = 1000 and h = 1500, while 1200x900 is returned unscaled.
        if (w > maxLength || h > maxLength) {
            if (w < h) {
                w = (int) (w * (float) maxLength / h);
                h = maxLength;
            } else {
                h = (int) (h * (float) maxLength / w);
                w = maxLength;
            }
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, w, h, true);
            if (cropped != scaled) {
                cropped.recycle();
                cropped = scaled;
            }
        }
        return cropped;
    }

    /**
     * Returns null, after logging and showing a toast, when the camera cannot be opened; every
     * caller checks for null before using the result.
     */
    private Camera openCamera() {
        int orientation = 0;
        int id = 0;
        int num = Camera.getNumberOfCameras();
        // Uses the first back-facing camera found; if there is none, id and orientation stay 0, so
        // camera 0 is opened with no sensor correction.
        for (int i = 0; i < num; ++i) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                orientation = info.orientation;
                id = i;
                break;
            }
        }

        Camera camera = null;
        try {
            camera = Camera.open(id);
        } catch (Exception e) {
            Logger.error("HandPrintCameraActivity", e.getMessage(), e);
            Toast.makeText(this, R.string.toast_for_error_of_cammera_access, Toast.LENGTH_LONG).show();
            return null;
        }

        int screenRotation = 0;
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                screenRotation = 0;
                break;
            case Surface.ROTATION_90:
                screenRotation = 90;
                break;
            case Surface.ROTATION_180:
                screenRotation = 180;
                break;
            case Surface.ROTATION_270:
                screenRotation = 270;
                break;
        }
        // Back-camera formula: sensor mounting angle minus display rotation, kept in 0..359. For a
        // sensor mounted at 90, portrait (0) gives 90 and landscape ROTATION_90 gives 0.
        int result = (orientation - screenRotation + 360) % 360;
        camera.setDisplayOrientation(result);
        pictureRotation = result;

        // フォーカスモード
        Camera.Parameters params = camera.getParameters();
        // Continuous-picture focus is set only when the device has autofocus and the parameters
        // list that mode; otherwise the default focus mode stays.
        if (CameraHelper.hasAutoFocus(this)) {
            if (CameraHelper.supportsContinuousFocus(params)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
        }

        // フラッシュのデフォルトはOFF
        boolean value = false;
        // In onCreate flashToggle is looked up before this runs, and it survives onPause, so a
        // reopen in onResume keeps the user's current flash choice.
        if (flashToggle != null) {
            value = flashToggle.isChecked();
        }
        String flashMode = chooseFlashMode(params, value);
        params.setFlashMode(flashMode);

        // パラメータのみ変更
        camera.setParameters(params);
        return camera;
    }

    /**
     * Returns FLASH_MODE_OFF when value is false or the device lists no flash modes. Otherwise it
     * picks the first supported of on, torch, auto and red-eye in that order, and falls back to
     * off if none is listed.
     */
    private String chooseFlashMode(Camera.Parameters params, boolean value) {
        String mode = Camera.Parameters.FLASH_MODE_OFF;
        if (value) {
            List<String> supportedModes = params.getSupportedFlashModes();
            if (supportedModes != null) {
                if (supportedModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    mode = Camera.Parameters.FLASH_MODE_ON;
                } else if (supportedModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    mode = Camera.Parameters.FLASH_MODE_TORCH;
                } else if (supportedModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                    mode = Camera.Parameters.FLASH_MODE_AUTO;
                } else if (supportedModes.contains(Camera.Parameters.FLASH_MODE_RED_EYE)) {
                    mode = Camera.Parameters.FLASH_MODE_RED_EYE;
                }
            }
        }
        return mode;
    }

    /**
     * Has no body; passing it to takePicture as a non-null shutter callback is what lets the
     * platform play the shutter sound.
     */
    private static void onShutter() {
    }

    /**
     * Names the file from the current time to the millisecond with pattern yyyyMMdd-HHmmss.SSS
     * plus .jpg. It inserts a row into the shared external images collection and writes the bitmap
     * as JPEG at quality 100. It returns null when the MediaStore insert fails, and stream errors
     * propagate as IOException.
     */
    private Uri saveBitmap(Bitmap bitmap) throws IOException {
        Uri uri = null;
        String outputFile = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.getDefault()).format(new Date()) + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, outputFile);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        if (uri == null) {
            return null;
        }

        OutputStream os = getContentResolver().openOutputStream(uri);
        if (os != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.close();
        }

        return uri;
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    private void setupWindowInsets() {
        WindowUtils.applyWindowInsets(this, findViewById(R.id.toolbar));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the adjustment screen started from onPictureTaken; its result code is
        // forwarded to this activity's caller and the camera screen closes.
        if (requestCode == 1) {
            setResult(resultCode);
            finish();
            overridePendingTransition(R.anim.f_i_e_m_i, R.anim.f_o_e_m_o);
        }
    }

    /**
     * CompoundButton.OnCheckedChangeListener
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Flash can be switched while the preview runs. The change is ignored when no camera is
        // open, and a rejected parameter set is only logged.
        if (compoundButton.getId() == R.id.button_flash) {
            if (camera == null) {
                return;
            }

            Camera.Parameters params = camera.getParameters();
            String flashMode = chooseFlashMode(params, checked);
            params.setFlashMode(flashMode);
            try {
                camera.setParameters(params);
            } catch (Exception e) {
                Logger.warn("HandPrintCameraActivity", e.getMessage(), e);
            }
        }
    }

    /**
     * View.OnClickListener
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_take_picture) {
            focusAndTakePicture();
        } else if (id == R.id.button_close) {
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.f_i_e_m_i, R.anim.f_o_e_m_o);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_print_camera);
        setupWindowInsets();

        // UI
        captureButton = findViewById(R.id.button_take_picture);
        flashToggle = findViewById(R.id.button_flash);

        // カメラ
        camera = openCamera();
        cameraPreview = new CameraPreview(this, camera);
        RelativeLayout cameraFrame = findViewById(R.id.root2);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        cameraFrame.addView(cameraPreview, lp);

        // ボタン
        captureButton.setOnClickListener(this);
        View backButton = findViewById(R.id.button_close);
        backButton.setOnClickListener(this);

        // The flash toggle gets a listener only when a camera is open and reports flash support;
        // otherwise flash cannot be changed from this screen.
        if (camera != null) {
            if (CameraHelper.supportsFlashMode(camera.getParameters())) {
                flashToggle.setEnabled(true);
                flashToggle.setOnCheckedChangeListener(this);
            } else {
                flashToggle.setEnabled(false);
            }
        }

        // Back behaves like the close button: RESULT_CANCELED and the same exit animation.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.f_i_e_m_i, R.anim.f_o_e_m_o);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraPreview = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here frees the camera while paused. Nulling the field is what makes onResume
        // reopen it, and it turns capture and flash changes into no-ops until then.
        if (camera != null) {
            cameraPreview.stopPreview();
            cameraPreview.setCamera(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            Bitmap newBitmap = processImage(data);
            Uri uri = saveBitmap(newBitmap);
            // A null Uri is turned into an IOException so both failures share the one recovery
            // path below.
            if (uri != null) {
                Intent intent = new Intent(this, HandPrintAdjustmentActivity.class);
                intent.putExtra("sourceType", 2);
                intent.putExtra("uri", uri);
                startActivityForResult(intent, 1);
            } else {
                throw new IOException();
            }
        } catch (IOException e) {
            // Taking a picture stops the preview, so recovery restarts it on the camera passed to
            // this callback. It also re-enables the capture button disabled in focusAndTakePicture
            // and shows an error dialog.
            Logger.error(e.getMessage(), e);
            camera.startPreview();
            captureButton.setEnabled(true);

            DefaultErrorDialog dialogFragment = new DefaultErrorDialog();
            Bundle args = new Bundle();
            args.putInt("messageId", R.string.error);
            dialogFragment.setArguments(args);
            dialogFragment.show(getSupportFragmentManager(), "DefaultErrorDialog");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after onCreate the camera is already open and this is skipped; after
        // onPause it reopens the camera and reattaches the preview.
        if (camera == null) {
            camera = openCamera();
            cameraPreview.setCamera(camera);
            cameraPreview.startPreview();
        }
    }

    private void focusAndTakePicture() {
        if (camera == null) {
            return;
        }

        // Disabled so a second tap cannot start another capture. Every failure path re-enables it,
        // while success moves on to the adjustment screen.
        captureButton.setEnabled(false);

        boolean hasAutoFocus = CameraHelper.hasAutoFocus(this);
        if (hasAutoFocus) {
            // オートフォーカス
            Camera.Parameters params = camera.getParameters();
            // Switching from continuous to plain auto mode makes autoFocus run a single focus scan
            // before the shot.
            if (CameraHelper.supportsContinuousFocus(params)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(params);
            }
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    try {
                        // The picture is taken whether or not focusing succeeded; cancelAutoFocus
                        // afterwards releases the focus lock.
                        HandPrintCameraActivity.this.camera.takePicture(shutterCallback, null, HandPrintCameraActivity.this);
                        HandPrintCameraActivity.this.camera.cancelAutoFocus();
                    } catch (Exception e) {
                        Logger.warn("HandPrintCameraActivity", e.getMessage(), e);
                        captureButton.setEnabled(true);
                    }
                }
            });
        } else {
            try {
                camera.takePicture(shutterCallback, null, this);
            } catch (Exception e) {
                Logger.warn("HandPrintCameraActivity", e.getMessage(), e);
                captureButton.setEnabled(true);
            }
        }
    }
}
