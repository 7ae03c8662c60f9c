/*
 * Shows a live preview from the legacy android.hardware.Camera and resizes itself to the preview's
 * aspect ratio. The constructor or setCamera reads the camera's supported preview and picture
 * sizes, and surfaceCreated binds the camera to this surface. surfaceChanged stops the preview and
 * asks CameraPreviewSizeNegotiator for a preview/picture pair, then adjustLayout resizes the view.
 * If the size changed, surfaceChanged returns early and waits for the next surfaceChanged that the
 * new layout causes. On that pass layoutChanged skips negotiation, so the parameters are applied
 * and the preview starts. The parent area recorded on the first measure is used to centre the
 * resized view.
 */
package jp.veltevo.nengacore.view;

import preview.CameraPreviewSizeNegotiator;
import app.util.Logger;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.List;

/**
 * プレビュー可能なCameraViewの実装。
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * FIT_TO_PARENT takes the smaller of the two scale factors, so the whole image shows and blank
     * bands may remain. NO_BLANK takes the larger one, so the view covers the area and the
     * overflow is cropped.
     */
    public enum LayoutMode {
        /** 親Viewにフィットするよう調整 */
        FIT_TO_PARENT,
        /** 親Viewに隙間できないように調整 */
        NO_BLANK,
    }
    private final SurfaceHolder surfaceHolder;
    private Camera camera;
    /**
     * These are raw lists of Camera.Size read from the current camera; they stay null until a
     * non-null camera is given.
     */
    private List previewSizes; // Camera.Size
    private List pictureSizes; // Camera.Size
    /**
     * This is the parent-given size from the first onMeasure, and -1 until then; adjustLayout uses
     * it to centre the view with margins.
     */
    private int viewWidth = -1;
    private int viewHeight = -1;
    private Camera.Size previewSize;
    private Camera.Size pictureSize;
    private LayoutMode layoutMode;
    /**
     * This is true after adjustLayout resized the view, so the following surfaceChanged applies
     * the stored sizes without renegotiating.
     */
    protected boolean layoutChanged = false;
    private PreviewSizeChangedListener previewSizeChangedListener;

    public interface PreviewSizeChangedListener {
    }

    public CameraPreview(Context context, Camera camera) {
        super(context);

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);

        this.camera = camera;
        this.layoutMode = LayoutMode.FIT_TO_PARENT;

        if (camera != null) {
            final Camera.Parameters parameters = camera.getParameters();

            previewSizes = parameters.getSupportedPreviewSizes();
            pictureSizes = parameters.getSupportedPictureSizes();
        }
    }

    /**
     * Example in portrait: size 1920x1080 and view 1080x1800 give scaleHeight=1800/1920=0.9375 and
     * scaleWidth=1080/1080=1.0. FIT_TO_PARENT uses 0.9375, which gives 1012x1800 with leftMargin
     * (1080-1012)/2=34. NO_BLANK uses 1.0, which gives 1080x1920.
     */
    protected boolean adjustLayout(Camera.Size size, boolean isPortrait, int width, int height) {
        float imageportrateWidth;
        float imageportrateHeight;
        if (isPortrait) {
            imageportrateWidth = size.width;
            imageportrateHeight = size.height;
        } else {
            imageportrateWidth = size.height;
            imageportrateHeight = size.width;
        }
        float scaleHeight = height / imageportrateWidth; // view height / preview width
        float scaleWidth = width / imageportrateHeight; // view width / preview height

        float scale = (layoutMode == LayoutMode.FIT_TO_PARENT) ?
                (scaleHeight < scaleWidth) ? scaleHeight : scaleWidth : // 画像全体が収まるように
                (scaleHeight < scaleWidth) ? scaleWidth : scaleHeight;  // 隙間なくフィットするように

        // The cast requires the view to sit in a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();

        final int newHeight = (int) (imageportrateWidth * scale);
        final int newWidth = (int) (imageportrateHeight * scale);

        // サイズが不変であればnop
        if (newWidth == getWidth() && newHeight == getHeight()) {
            // A false result tells surfaceChanged to go on and start the preview at the current
            // size.
            return false;
        }

        params.width = newWidth;
        params.height = newHeight;

        // Margins are set only once onMeasure has recorded the parent area. With NO_BLANK they can
        // be negative, which shifts the oversized view so it overflows equally on both sides.
        if (viewWidth != -1) {
            params.leftMargin = (viewWidth - newWidth) / 2;
            params.topMargin = (viewHeight - newHeight) / 2;
        }

        setLayoutParams(params);

        return true;
    }

    /**
     * previewSize and pictureSize must already be set by a negotiation. A JPEG quality of 100 is
     * the highest this API accepts.
     */
    protected void applyPreviewParameters() {
        if (camera == null) {
            return;
        }
        final Camera.Parameters parameters = camera.getParameters();

        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setJpegQuality(100);

        camera.setParameters(parameters);
    }

    /**
     * The orientation comes from the resource configuration, not from the display rotation.
     */
    public boolean isPortrait() {
        final Configuration config = getResources().getConfiguration();
        return (config.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * The rectangle is in the parent's coordinates.
     */
    public Rect getPreviewRect() {
        return new Rect(getLeft(), getTop(), getRight(), getBottom());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the first measure is kept, because later measures follow the layout params that
        // adjustLayout shrank and would no longer show the parent's full area.
        if (viewWidth == -1) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
    }

    /**
     * The previous camera's preview is stopped but the camera is not released here. Sizes are
     * renegotiated only if an earlier negotiation set previewSize, using the current view size.
     * The new camera is then bound by calling surfaceCreated directly. This method does not start
     * the preview.
     */
    public void setCamera(Camera camera) {
        if (this.camera != null) {
            this.camera.stopPreview();
        }

        this.camera = camera;
        if (camera != null) {
            final Camera.Parameters parameters = camera.getParameters();

            previewSizes = parameters.getSupportedPreviewSizes();
            pictureSizes = parameters.getSupportedPictureSizes();
            if (previewSize != null) {
                final CameraPreviewSizeNegotiator.Result previewResolution = new CameraPreviewSizeNegotiator(1500).negotiate
                        (previewSizes, pictureSizes, getWidth(), getHeight(), isPortrait());

                previewSize = previewResolution.previewSize;
                pictureSize = previewResolution.pictureSize;
            }
        }
        if (previewSize != null) {
            applyPreviewParameters();
        }
        if (this.camera != null) {
            surfaceCreated(surfaceHolder);
        }
    }

    public void setOnPreviewSizeChangedListener(PreviewSizeChangedListener listener) {
        previewSizeChangedListener = listener;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (camera == null) {
            return;
        }

        // Legacy camera parameters such as the preview size should not change while the preview is
        // running.
        camera.stopPreview();
        if (!layoutChanged) {
            final boolean isPortrait = isPortrait();
            final CameraPreviewSizeNegotiator.Result previewResolution = new CameraPreviewSizeNegotiator(1500).negotiate
                    (previewSizes, pictureSizes, w, h, isPortrait);

            previewSize = previewResolution.previewSize;
            pictureSize = previewResolution.pictureSize;

            // setLayoutParams inside adjustLayout starts a relayout, which leads to another
            // surfaceChanged.
            layoutChanged = adjustLayout(previewSize, isPortrait, w, h);
            if (layoutChanged) {
                return;
            }
        }

        applyPreviewParameters();
        // Clearing the flag lets the next real size change renegotiate.
        layoutChanged = false;

        try {
            camera.startPreview();
        } catch (Exception e) {
            // A start failure is logged instead of thrown, because this runs inside a
            // SurfaceHolder callback.
            Logger.warn("CameraPreview", "Failed to start preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }

        try {
            // If binding fails, the camera is released and set to null, so later calls on this
            // view do nothing.
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            Logger.error("CameraPreview", e.getMessage(), e);
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
