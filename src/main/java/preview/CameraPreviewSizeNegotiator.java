package preview;

import android.hardware.Camera;

import java.util.List;

/**
 * Chooses the camera's picture and preview sizes. The picture is the smallest size whose longer side
 * reaches the wanted length (the largest size when none does); the preview is the size of the
 * picture's aspect ratio closest in area to the view, or of the ratio closest to the picture's when
 * no preview size shares it. Camera sizes are landscape, so a portrait view is turned before the
 * comparison.
 */
@SuppressWarnings("deprecation")
public class CameraPreviewSizeNegotiator {

    public static class Result {
        public final Camera.Size previewSize;
        public final Camera.Size pictureSize;

        Result(Camera.Size previewSize, Camera.Size pictureSize) {
            this.previewSize = previewSize;
            this.pictureSize = pictureSize;
        }
    }

    private final int pictureLength;

    public CameraPreviewSizeNegotiator(int pictureLength) {
        this.pictureLength = pictureLength;
    }

    public Result negotiate(List previewSizes, List pictureSizes, int viewWidth, int viewHeight, boolean isPortrait) {
        Camera.Size picture = null;
        for (Object o : pictureSizes) {
            final Camera.Size size = (Camera.Size) o;
            final int length = Math.max(size.width, size.height);
            if (picture == null) {
                picture = size;
                continue;
            }
            final int chosen = Math.max(picture.width, picture.height);
            if (chosen < pictureLength ? length > chosen : length >= pictureLength && length < chosen) {
                picture = size;
            }
        }

        final int width = isPortrait ? viewHeight : viewWidth;
        final int height = isPortrait ? viewWidth : viewHeight;
        final float ratio = (float) picture.width / picture.height;
        Camera.Size preview = null;
        float previewRatioGap = 0;
        long previewAreaGap = 0;
        for (Object o : previewSizes) {
            final Camera.Size size = (Camera.Size) o;
            final float ratioGap = Math.round(Math.abs((float) size.width / size.height - ratio) * 100) / 100f;
            final long areaGap = Math.abs((long) size.width * size.height - (long) width * height);
            if (preview == null || ratioGap < previewRatioGap || (ratioGap == previewRatioGap && areaGap < previewAreaGap)) {
                preview = size;
                previewRatioGap = ratioGap;
                previewAreaGap = areaGap;
            }
        }
        return new Result(preview, picture);
    }
}
