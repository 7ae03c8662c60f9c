/*
 * Lets the user pan, pinch-zoom and rotate an image behind a mask rectangle, and converts that
 * placement to and from placeholder units. The displayed matrix is baseMatrix, which makes the
 * image cover the mask, followed by transform, which collects every gesture and setRotate call in
 * view pixels. getBitmapMatrix exports transform relative to the mask. setBitmapMatrix imports
 * such a matrix and holds it until a mask rect exists. The placeholder must be set before either
 * conversion runs, because both read its width.
 */
package app.document.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.MatrixUtils;
import app.document.view.MoveGestureDetector;
import app.gesture.ScaleGestureDetector2;
import jp.veltevo.nengacore.model.ImagePlaceholder;

public class CropImageView extends AppCompatImageView implements 
        ScaleGestureDetector.OnScaleGestureListener, 
        ScaleGestureDetector2.Listener,
        MoveGestureDetector.MoveGestureListener {

    private MoveGestureDetector moveDetector;
    private ScaleGestureDetector scaleDetector;
    private ScaleGestureDetector2 rotateDetector;

    /**
     * Cover-fit matrix rebuilt by fitImage on each measure, bitmap change and mask change;
     * gestures never modify it.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Accumulated user placement in view pixels, applied after baseMatrix, so refitting keeps the
     * user's pan, zoom and rotation.
     */
    private final Matrix transform = new Matrix();
    /**
     * Matrix from setBitmapMatrix waiting for a mask rect; applyBitmapMatrix consumes it and sets
     * this back to null.
     */
    private Matrix bitmapMatrix = null;
    private RectF maskRect = null;
    /**
     * Last absolute angle passed to setRotate, so the next call rotates only by the difference.
     */
    private float rotation = 0f;
    /**
     * Rotation pivot: the view centre after each measure, then the latest pinch focus.
     */
    private float pivotX = 0f;
    private float pivotY = 0f;
    private ImagePlaceholder placeholder;

    public CropImageView(Context context) {
        super(context);
        init();
    }

    /**
     * Scales transform about the pinch focus and moves the rotation pivot there, so a rotation
     * that follows turns around the fingers.
     */
    private void scaleImage(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        float scale = MatrixUtils.getScaleFactor(transform);

        // Clamps total zoom at 0.2: with scale 0.25 and factor 0.5 the product 0.125 is too small,
        // so factor becomes 0.8 and the result is exactly 0.2. Enlarging has no limit.
        if (scale * factor < 0.2f) {
            // 最小値を0.2倍に制限
            factor = 0.2f / scale;
        }

        transform.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        pivotX = detector.getFocusX();
        pivotY = detector.getFocusY();
        setImageMatrix(getDrawMatrix());
    }

    private void init() {
        moveDetector = new MoveGestureDetector(getContext(), this);
        scaleDetector = new ScaleGestureDetector(getContext(), this);
        rotateDetector = new ScaleGestureDetector2(getContext(), this);

        super.setScaleType(ScaleType.MATRIX);
        setImageMatrix(getDrawMatrix());
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * Rebuilds transform from a matrix in placeholder units. It moves the mask's top-left to the
     * origin, scales by ds into placeholder units, applies the stored matrix, then scales and
     * moves back. This is the exact reverse of getBitmapMatrix, so exporting and re-importing with
     * the same mask and placeholder gives back the same transform.
     */
    private void applyBitmapMatrix() {
        RectF rect = getMaskRect();
        if (rect == null) return;
        if (bitmapMatrix == null) return;
        // Placeholder units per view pixel; a 600-wide placeholder shown in a 300-pixel mask gives
        // ds = 2.
        float ds = placeholder.getWidth() / rect.width();
        Matrix m0 = new Matrix();
        m0.postTranslate(-rect.left, -rect.top);
        m0.postScale(ds, ds);
        m0.postConcat(bitmapMatrix);
        m0.postScale(1/ds, 1/ds);
        m0.postTranslate(rect.left, rect.top);
        transform.set(m0);
        // Cleared so the matrix is applied once and later setMaskRect calls keep the user's edits.
        bitmapMatrix = null;
    }


    /**
     * Centres the drawable on the view, then scales it about the view centre by the larger of the
     * two mask ratios, so the image covers the whole mask. A 1000x500 image and a 300x300 mask
     * give ratios 0.3 and 0.6; 0.6 makes the image 600x300.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        RectF maskRect = getMaskRect();
        if (maskRect == null) return;

        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        float imageViewWidth = getMeasuredWidth();
        float imageViewHeight = getMeasuredHeight();

        // Before the first measure there is no size to centre on; onMeasure calls this again.
        if (imageViewWidth == 0 || imageViewHeight == 0) return;

        float maskRectWidth = maskRect.width();
        float maskRectHeight = maskRect.height();

        float widthScale = maskRectWidth / imageWidth;
        float heightScale = maskRectHeight / imageHeight;
        float scale = Math.max(widthScale, heightScale);

        baseMatrix.reset();
        baseMatrix.setTranslate(
                (imageWidth - imageViewWidth)  / -2,
                (imageHeight - imageViewHeight) / -2
        );
        baseMatrix.postScale(
                scale,
                scale,
                imageViewWidth / 2,
                imageViewHeight / 2
        );

        setImageMatrix(getDrawMatrix());
    }

    /**
     * Applies the last rotation delta, negated, about pivotX/pivotY, as onScale does.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector2 detector) {
        transform.postRotate(-detector.getRotationDegreesDelta(), pivotX, pivotY);
        setImageMatrix(getDrawMatrix());
    }

    @Override
    public boolean onMoveBegin(MoveGestureDetector detector) {
        PointF delta = detector.getFocusDelta();
        transform.postTranslate(delta.x, delta.y);
        setImageMatrix(getDrawMatrix());
        return true;
    }

    /**
     * Expresses transform relative to the mask's top-left in placeholder units, using the reverse
     * sequence of applyBitmapMatrix. Needs both a mask rect and a placeholder.
     */
    public Matrix getBitmapMatrix() {
        RectF rect = getMaskRect();
        float ds = placeholder.getWidth() / rect.width();
        Matrix m0 = new Matrix();
        m0.postScale(1/ds, 1/ds);
        m0.postTranslate(rect.left, rect.top);
        m0.postConcat(transform);
        m0.postTranslate(-rect.left, -rect.top);
        m0.postScale(ds, ds);
        return m0;
    }

    /**
     * Returns the same Matrix object on every call and overwrites it each time; copy it to keep a
     * snapshot.
     */
    public Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(transform);
        return drawMatrix;
    }

    public ImagePlaceholder getImagePlaceholder() {
        return placeholder;
    }

    /**
     * Returns the mask rect on this view.
     */
    public RectF getMaskRect() {
        return maskRect;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector2 detector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector2 detector) {
        transform.postRotate(-detector.getRotationDegreesDelta(), pivotX, pivotY);
        setImageMatrix(getDrawMatrix());
        return true;
    }

    @Override
    public void onMoveFinished(MoveGestureDetector detector) {
        PointF delta = detector.getFocusDelta();
        transform.postTranslate(delta.x, delta.y);
        setImageMatrix(getDrawMatrix());
    }

    /**
     * Each move callback adds the focus delta since the previous event to transform.
     */
    @Override
    public boolean onMove(MoveGestureDetector detector) {
        PointF delta = detector.getFocusDelta();
        transform.postTranslate(delta.x, delta.y);
        setImageMatrix(getDrawMatrix());
        return true;
    }
    
    /**
     * Re-centres the rotation pivot and refits baseMatrix for the new size; transform is left as
     * it is.
     */
    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        pivotX = getMeasuredWidth() / 2f;
        pivotY = getMeasuredHeight() / 2f;
        fitImage();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        scaleImage(detector);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        scaleImage(detector);
    }

    /**
     * Every event goes to all three detectors so pan, pinch and rotate can run together; returning
     * true keeps the whole gesture stream coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        moveDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        rotateDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return false;
    }

    public void setBitmapMatrix(Matrix matrix) {
        bitmapMatrix = matrix;
        applyBitmapMatrix();
    }

    @Override
    public void setImageBitmap (Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    public void setImagePlaceholder(ImagePlaceholder placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * Refits first so baseMatrix matches the new mask, then applies any matrix that
     * setBitmapMatrix left pending.
     */
    public void setMaskRect(RectF rect) {
        this.maskRect = rect;
        fitImage();
        applyBitmapMatrix();
    }

    /**
     * Takes an absolute angle and rotates transform about the view centre by the change. From 0,
     * setRotate(90) rotates by -90; a following setRotate(45) rotates by +45, a net -45.
     */
    public void setRotate(float rotate) {
        float w = getMeasuredWidth();
        float h = getMeasuredHeight();
        transform.postRotate(rotation - rotate, w / 2, h / 2);
        rotation = rotate;
        setImageMatrix(getDrawMatrix());
    }
}
