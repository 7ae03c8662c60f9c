/*
 * Shows a document's bitmap as a page fitted inside the view with margins, plays a one-time entry
 * animation, then allows pinch-zoom and panning, with a drop shadow and an optional pulsing
 * printable-area outline. setDocument and onLayout both feed fitPage, which builds baseMatrix
 * (template to view, with rotation for orientation 2) and then calls updateImageMatrix.
 * updateImageMatrix composes baseMatrix with the user's zoomMatrix into drawMatrix, pulls panned
 * content back from the edges, and resizes the shadow and outline to the mapped page. Touch stays
 * off until the entry animation ends or setDoAnimateAsCreated(false) is called.
 */
package app.document.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import app.util.MatrixUtils;
import jp.veltevo.nengacore.model.Document;
import jp.veltevo.nengacore.model.Template;
import jp.co.sellalix.sevennenga_app.R;

public class DocumentView extends androidx.appcompat.widget.AppCompatImageView implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {

    public interface OnAnimationCompleteListener {
        void onAnimationComplete();
    }

    public interface OnScaleChangedListener {
        void onScaleChanged(float scale);
    }

    /**
     * Maps template and bitmap coordinates to view pixels for the fitted, unzoomed page; fitPage
     * rebuilds it from scratch.
     */
    private final Matrix baseMatrix = new Matrix();

    /**
     * baseMatrix followed by zoomMatrix; this is the matrix handed to setImageMatrix.
     */
    private final Matrix drawMatrix = new Matrix();

    /**
     * User zoom and pan in view coordinates, applied after baseMatrix; fitPage does not reset it,
     * so zoom survives relayouts.
     */
    private final Matrix zoomMatrix = new Matrix();

    private final RectF imageBounds = new RectF();

    /**
     * Template rectangle mapped into view coordinates, shared by the shadow bounds and the outline
     * drawn in onDraw.
     */
    private final RectF pageBounds = new RectF();

    private Document document;

    private Bitmap bitmap;

    private int viewWidth;

    private int viewHeight;

    /**
     * pageInsetX always equals pageOffsetX; vertically, the offset is the top gap and the inset
     * the bottom gap, and they differ by twice layoutVerticalOffset. Example: view height 1000,
     * page height 800, offset 20 gives pageOffsetY 120 and pageInsetY 80.
     */
    private float pageInsetX;

    private float pageInsetY;

    private float pageOffsetX;

    private float pageOffsetY;

    /**
     * Shifts the page down by this many pixels, with twice its absolute value taken from the
     * usable height; only read by fitPage, so it applies at the next layout or setDocument.
     */
    private int layoutVerticalOffset = 0;

    private OnScaleChangedListener onScaleChangedListener = null;

    private OnAnimationCompleteListener completeAnimationListener = null;

    private boolean touchEnabled = false;

    /**
     * Cleared by startEntryAnimation, so the entry animation plays at most once per true value set
     * here.
     */
    private boolean doAnimateAsCreated = true;

    private boolean showPrintableArea = false;

    private Paint printableAreaPaint = null;

    private ValueAnimator alertAnimator = null;

    private final float pageMargin;

    private final GestureDetector gestureDetector;

    private final ScaleGestureDetector scaleGestureDetector;

    private final Drawable shadowDrawable;

    private final float shadowMargin;

    private final int printableAreaColor;

    private final int alertMaxAlpha;

    private final long alertDuration;

    public DocumentView(Context context) {
        this(context, null);
    }

    public DocumentView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.defaultStyleAttr);
    }

    public DocumentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A zero style attribute is replaced so the library style still resolves the shadow,
        // colour and alert attributes.
        defStyleAttr = (defStyleAttr == 0) ? R.attr.defaultStyleAttr : defStyleAttr;

        final TypedArray a =
                context.obtainStyledAttributes(
                        attrs, R.styleable.DocumentView, defStyleAttr, R.style.Editor_DocumentView);

        shadowDrawable = a.getDrawable(R.styleable.DocumentView_shadowDrawable);
        shadowMargin = a.getDimension(R.styleable.DocumentView_shadowMargin, 0);
        printableAreaColor = a.getColor(R.styleable.DocumentView_printableAreaColor, 0);
        alertMaxAlpha = a.getInt(R.styleable.DocumentView_alertMaxAlpha, 255);
        alertDuration = a.getInt(R.styleable.DocumentView_alertDuration, 1800);

        a.recycle();

        // setImageMatrix only takes effect in MATRIX scale type.
        this.setScaleType(ImageView.ScaleType.MATRIX);

        this.pageMargin = this.getResources().getDimension(R.dimen.pageMargin);
        gestureDetector = new GestureDetector(this.getContext(), this);
        scaleGestureDetector = new ScaleGestureDetector(this.getContext(), this);
    }

    /**
     * Does nothing until a document is set and the view has a non-zero size, so a setDocument
     * before the first layout is finished later by onLayout.
     */
    private void fitPage(final int viewWidth, final int viewHeight) {
        if (document == null) {
            return;
        }

        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        final Template template = document.getTemplate();

        final float templateWidth;
        final float templateHeight;
        // For any orientation other than 1, width and height are swapped so the fitting below
        // works on the page as displayed.
        if (template.getOrientation() == 1) {
            templateWidth = template.getWidth();
            templateHeight = template.getHeight();
        }
        else {
            templateWidth = template.getHeight();
            templateHeight = template.getWidth();
        }

        final float viewWidthRest = viewWidth - 2 * pageMargin;
        final float viewHeightRest = viewHeight - Math.abs(layoutVerticalOffset * 2) - 2 * pageMargin;

        float pageWidth = viewWidthRest;
        float pageHeight = viewHeightRest;
        // Aspect fit: a view relatively narrower than the template limits by width. Example:
        // usable 1000x1600 (ratio 0.625) and template 100x148 (0.676) give width 1000 and height
        // 1000*148/100 = 1480.
        if (viewWidthRest / viewHeightRest < templateWidth / templateHeight) {
            pageHeight = pageWidth * templateHeight / templateWidth;
        }
        else {
            pageWidth = pageHeight * templateWidth / templateHeight;
        }

        baseMatrix.reset();
        // orientation 2 is drawn rotated by 90 degrees
        if (template.getOrientation() == 2) {
            // Rotating 90 degrees about the origin sends x into negative values; translating by
            // the displayed width (the template's height) brings the page back into view space
            // before scaling.
            baseMatrix.setRotate(90);
            baseMatrix.postTranslate(templateWidth, 0);
        }

        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        pageOffsetX = pageInsetX = (viewWidth - pageWidth) / 2f;
        pageOffsetY = (viewHeight - pageHeight) / 2f + layoutVerticalOffset;
        pageInsetY = (viewHeight - pageHeight) / 2f - layoutVerticalOffset;

        // Because of the aspect fit, this equals pageHeight / templateHeight as well.
        final float baseScale = pageWidth / templateWidth;
        baseMatrix.postScale(baseScale, baseScale);
        baseMatrix.postTranslate(pageOffsetX, pageOffsetY);

        updateImageMatrix();

        if (doAnimateAsCreated) {
            startEntryAnimation(viewWidth, viewHeight);
        }
    }

    private Animation createPortraitAnimation(int viewWidth, int viewHeight) {
        // Since inset and offset sum to the gaps on both sides, these sizes are the page size, and
        // the centre is the page centre even with a vertical layout offset.
        final float pageSizeW = viewWidth - (pageInsetX + pageOffsetX);
        final float pageSizeH = viewHeight - (pageInsetY + pageOffsetY);
        final float pageCenterX = pageOffsetX + pageSizeW / 2;
        final float pageCenterY = pageOffsetY + pageSizeH / 2;

        // After a one second pause the page grows to 1.05 and then shrinks by 0.952381 with a
        // strong overshoot; the product is about 1, so it settles at its fitted size.
        final Animation scaleAnimation =
                new ScaleAnimation(1f, 1.05f, 1f, 1.05f, pageCenterX, pageCenterY);
        scaleAnimation.setInterpolator(this.getContext(), android.R.interpolator.decelerate_quint);
        scaleAnimation.setStartOffset(1000);
        scaleAnimation.setDuration(300);

        final Animation shrinkAnimation =
                new ScaleAnimation(1f, 0.952381f, 1f, 0.952381f, pageCenterX, pageCenterY);
        shrinkAnimation.setInterpolator(new OvershootInterpolator(10f));
        shrinkAnimation.setStartOffset(1000 + 400);
        shrinkAnimation.setDuration(600);

        // false keeps each child's own interpolator instead of sharing one.
        final AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(shrinkAnimation);

        return animationSet;
    }

    private Animation createLandscapeAnimation(int viewWidth, int viewHeight) {
        // The page starts turned back to its unrotated pose and scaled by this factor, then
        // rotates and shrinks to its fitted pose together over 600 ms after an 800 ms delay.
        final float overHangScale = computeLandscapeScale(viewWidth, viewHeight);

        final float pageSizeW = viewWidth - (pageInsetX + pageOffsetX);
        final float pageSizeH = viewHeight - (pageInsetY + pageOffsetY);
        final float pageCenterX = pageOffsetX + pageSizeW / 2;
        final float pageCenterY = pageOffsetY + pageSizeH / 2;

        final Animation rotateAnimation =
                new RotateAnimation(-90f, 0f, pageCenterX, pageCenterY);
        rotateAnimation.setDuration(600);

        final Animation shrinkAnimation =
                new ScaleAnimation(
                        overHangScale, 1f, overHangScale, 1f, pageCenterX, pageCenterY);
        shrinkAnimation.setDuration(600);

        final AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(shrinkAnimation);
        animationSet.setInterpolator(this.getContext(),
                android.R.interpolator.accelerate_decelerate);
        animationSet.setStartOffset(800);

        return animationSet;
    }

    private float computeLandscapeScale(int viewWidth, int viewHeight) {
        final Template template = document.getTemplate();
        final float currentScale = MatrixUtils.getScaleFactor(baseMatrix);
        // The factor at which the template's unrotated width would fill the usable view width,
        // relative to the base scale that MatrixUtils.getScaleFactor reads from baseMatrix.
        return (viewWidth - 2 * pageMargin) / template.getWidth() / currentScale;
    }

    private void startEntryAnimation(int viewWidth, int viewHeight) {
        // Cleared before starting so later layouts calling fitPage do not replay the animation.
        doAnimateAsCreated = false;

        final Animation animation =
                document.getTemplate().getOrientation() == 2 ?
                        createLandscapeAnimation(viewWidth, viewHeight) :
                        createPortraitAnimation(viewWidth, viewHeight);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (completeAnimationListener != null) {
                    completeAnimationListener.onAnimationComplete();
                }
                touchEnabled = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        this.startAnimation(animation);
    }

    /**
     * Needs bitmap and document to be set.
     */
    private void updateImageMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);

        final float zoomScale = MatrixUtils.getScaleFactor(zoomMatrix);
        // Allowed margins grow with the zoom. At zoom 1 with no pan the image sits exactly at the
        // page offsets and no correction applies; at zoom 2 the left edge may sit up to
        // 2*pageOffsetX from the view edge.
        final float effectivePageOffsetX = zoomScale * pageOffsetX;
        final float effectivePageOffsetY = zoomScale * pageOffsetY;
        final float effectivePageInsetX = zoomScale * pageInsetX;
        final float effectivePageInsetY = zoomScale * pageInsetY;

        // shift the zoomed image back so that no gap opens at the view edges
        float dx = 0;
        float dy = 0;
        imageBounds.set(0f, 0f, this.bitmap.getWidth(), this.bitmap.getHeight());
        drawMatrix.mapRect(imageBounds);
        // Too far right is checked before too far left, so when both hold only the left edge is
        // corrected; the same order applies vertically.
        if (imageBounds.left - effectivePageOffsetX > 0) {
            dx = 0 - (imageBounds.left - effectivePageOffsetX);
        }
        else if (imageBounds.right + effectivePageInsetX < viewWidth) {
            dx = viewWidth - (imageBounds.right + effectivePageInsetX);
        }
        if (imageBounds.top - effectivePageOffsetY > 0) {
            dy = 0 - (imageBounds.top - effectivePageOffsetY);
        }
        else if (imageBounds.bottom + effectivePageInsetY < viewHeight) {
            dy = viewHeight - (imageBounds.bottom + effectivePageInsetY);
        }

        if (dx != 0 || dy != 0) {
            // The correction is stored in zoomMatrix so later gestures start from the clamped
            // position, and drawMatrix is rebuilt to include it.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(zoomMatrix);
        }
        this.setImageMatrix(drawMatrix);

        final Template template = document.getTemplate();
        // The unrotated template rectangle is used because drawMatrix already contains any
        // orientation rotation.
        pageBounds.set(0f, 0f, template.getWidth(), template.getHeight());
        drawMatrix.mapRect(pageBounds);
        if (shadowDrawable != null) {
            shadowDrawable.setBounds(
                    (int) (pageBounds.left - shadowMargin),
                    (int) (pageBounds.top - shadowMargin),
                    (int) (pageBounds.right + shadowMargin),
                    (int) (pageBounds.bottom + shadowMargin));
        }

        if (printableAreaPaint != null) {
            // A stroke of 60 template units converted to pixels, so the outline thickens as the
            // user zooms in.
            printableAreaPaint.setStrokeWidth(60 * MatrixUtils.getScaleFactor(drawMatrix));
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shadowDrawable != null) {
            // Drawn before the image so the shadow sits beneath the page.
            shadowDrawable.draw(canvas);
        }

        super.onDraw(canvas);

        if (showPrintableArea && printableAreaPaint != null) {
            // Insetting by half the stroke keeps the whole stroke inside the page bounds.
            final float strokeWidth = printableAreaPaint.getStrokeWidth() / 2;
            canvas.drawRect(
                    pageBounds.left + strokeWidth,
                    pageBounds.top + strokeWidth,
                    pageBounds.right - strokeWidth,
                    pageBounds.bottom - strokeWidth,
                    printableAreaPaint);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Refits on every layout pass using the view's own size.
        fitPage(right - left, bottom - top);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts a pulse that onDetachedFromWindow cancelled; a cancelled animator reports not
        // started.
        if (showPrintableArea && alertAnimator != null && !alertAnimator.isStarted()) {
            alertAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (alertAnimator != null) {
            alertAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        final float scale = detector.getScaleFactor();
        // Scales about the pinch focus so the point under the fingers stays fixed.
        zoomMatrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());

        final float zoomScale = MatrixUtils.getScaleFactor(zoomMatrix);
        // Floor of 1: a step that would zoom out past the fitted size is undone by the reciprocal
        // about the same focus. Example: zoom 1.0 times 0.9 gives 0.9, then 1/0.9 brings it back
        // to 1.0.
        if (zoomScale < 1.0) {
            zoomMatrix.postScale(
                    1 / zoomScale, 1 / zoomScale, detector.getFocusX(), detector.getFocusY());
        }

        updateImageMatrix();

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // onScale already applied the last step; the listener receives the zoom after the matrix
        // update.
        final float zoomScale = MatrixUtils.getScaleFactor(zoomMatrix);
        // Applies the same zoom floor once more and reports the final zoom to the listener.
        if (zoomScale < 1.0) {
            zoomMatrix.postScale(
                    1 / zoomScale, 1 / zoomScale, detector.getFocusX(), detector.getFocusY());
        }
        updateImageMatrix();

        if (onScaleChangedListener != null) {
            onScaleChangedListener.onScaleChanged(MatrixUtils.getScaleFactor(zoomMatrix));
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scroll distances are previous minus current position, so they are negated to move the
        // content with the finger.
        zoomMatrix.postTranslate(-distanceX, -distanceY);
        updateImageMatrix();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }

        // Both detectors see every event; only the gesture detector's result is returned.
        scaleGestureDetector.onTouchEvent(event);
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Call before the first layout or setDocument to skip the animation; turning it off also
     * enables touch, since nothing else would.
     */
    public void setDoAnimateAsCreated(boolean doAnimateAsCreated) {
        this.doAnimateAsCreated = doAnimateAsCreated;
        // Without the entry animation, nothing else enables pinch and pan.
        if (!doAnimateAsCreated) {
            touchEnabled = true;
        }
    }

    public void setDocument(Document document) {
        this.document = document;
        // The bitmap is loaded once here and kept for clamping in updateImageMatrix.
        bitmap = document.getBitmap(this.getContext());
        this.setImageBitmap(bitmap);
        // With a zero size before layout this call does nothing and onLayout fits the page later.
        fitPage(getWidth(), getHeight());
    }

    public void setLayoutVerticalOffset(int layoutVerticalOffset) {
        this.layoutVerticalOffset = layoutVerticalOffset;
    }

    public void setOnCompleteAnimationEndListener(OnAnimationCompleteListener listener) {
        this.completeAnimationListener = listener;
    }

    public void setOnScaleChangedListener(OnScaleChangedListener listener) {
        this.onScaleChangedListener = listener;
    }

    /**
     * Needs a document. Replaces any existing zoom and pan with a zoom about the page centre in
     * view coordinates; unlike pinch gestures, no floor of 1 is applied here.
     */
    public void setScale(float scale) {
        final Template template = document.getTemplate();
        final float[] localCenter = new float[] {
                template.getWidth() / 2f, template.getHeight() / 2f
        };
        baseMatrix.mapPoints(localCenter);
        zoomMatrix.reset();
        zoomMatrix.setScale(scale, scale, localCenter[0], localCenter[1]);
        updateImageMatrix();
    }

    public void setShowPrintableAreaAlert(boolean showPrintableAreaAlert) {
        showPrintableArea = showPrintableAreaAlert;

        if (showPrintableAreaAlert) {
            // A fresh paint is created each time the alert is turned on.
            printableAreaPaint = new Paint();
            printableAreaPaint.setStyle(Paint.Style.STROKE);
            printableAreaPaint.setColor(printableAreaColor);
            if (drawMatrix != null) {
                printableAreaPaint.setStrokeWidth(60 * MatrixUtils.getScaleFactor(drawMatrix));
            }
            else {
                printableAreaPaint.setStrokeWidth(0);
            }

            // Cancels any previous pulse so two animators never drive the same paint.
            if (alertAnimator != null) {
                alertAnimator.cancel();
            }
            // Alpha rises from 0 to the maximum, holds there, then falls to 0, repeating until
            // turned off or detached.
            alertAnimator = ValueAnimator.ofInt(0, alertMaxAlpha, alertMaxAlpha, 0);
            alertAnimator.setRepeatCount(ValueAnimator.INFINITE);
            alertAnimator.setDuration(alertDuration);
            alertAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (printableAreaPaint != null) {
                        printableAreaPaint.setAlpha((int)valueAnimator.getAnimatedValue());
                        invalidate();
                    }
                }
            });
            alertAnimator.start();
        }
        else {
            if (alertAnimator != null && alertAnimator.isRunning()) {
                // end() jumps to the final value, so the last update sets alpha to 0 before the
                // paint is dropped and onDraw stops drawing the outline.
                alertAnimator.end();
            }
            printableAreaPaint = null;
            alertAnimator = null;
        }

        invalidate();
    }
}
