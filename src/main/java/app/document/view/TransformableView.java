/*
 * Shows a text area's rendered bitmap over a template layout and lets the user move, scale and
 * rotate it by touch, writing each result back into the TextArea model. Positions live in template
 * coordinates in bitmapBounds, and updateBounds maps them into view coordinates through
 * templateRect and scale, deriving the selection frame, click area and handle rects. setTemplate
 * should come before setTemplateLayoutRect, which divides by the template width, and setTextArea
 * loads the first bitmap. In focus mode 3 a TouchController drives moveTo for drags and
 * applyScaleAndRotation for live previews. applyTransform or finishTransform then commits the
 * preview and rebuilds the bitmap.
 */
package app.document.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

import org.greenrobot.eventbus.EventBus;
import app.event.EditTextAreaEvent;
import app.event.RemoveTextAreaEvent;
import app.gesture.ScaleGestureDetector2;
import app.util.MatrixUtils;
import jp.veltevo.nengacore.model.Template;
import jp.veltevo.nengacore.model.TextArea;
import jp.co.sellalix.sevennenga_app.R;

/**
 * Focus mode 3 attaches touch handling and draws the selection frame and handles; any other mode
 * detaches the listener, and isElementClickable is true for every mode except 1.
 */
public class TransformableView extends View implements FocusableModel {
    private Template template;

    /**
     * Model being edited; its center X/Y, scale and rotation are read at load and overwritten
     * after each move or committed transform.
     */
    private TextArea textArea;
    /**
     * Screen rectangle of the template; stays null until setTemplateLayoutRect, and updateBounds
     * does nothing before then.
     */
    private Rect templateRect = null;

    /**
     * View pixels per template unit, e.g. a 1000 px wide layout rect for a 2000 unit template
     * gives 0.5.
     */
    private float scale = 1.0f;
    private int focusMode = 1;
    private Bitmap bitmap;

    /**
     * Source rectangle covering the whole bitmap, used when drawing it into screenBounds.
     */
    private final Rect bitmapRect = new Rect();
    /**
     * Unrotated bitmap rectangle in template coordinates, centered on the text area's center.
     */
    private final RectF bitmapBounds = new RectF();
    /**
     * bitmapBounds mapped into view coordinates; drawing rotates the canvas around its center.
     */
    private final RectF screenBounds = new RectF();
    /**
     * Displayed rotation, which may be snapped to a multiple of 90 while targetRotation keeps the
     * raw value.
     */
    private float rotation;   // degree
    /**
     * Unsnapped accumulated rotation, so a gesture that leaves the snap zone continues from the
     * true angle.
     */
    private float targetRotation;
    /**
     * Shared scratch matrix; updateBounds leaves it rotating around the screenBounds center, which
     * getClickableRegion relies on.
     */
    private final Matrix rotationMatrix = new Matrix();

    /**
     * Snapshot of bitmapBounds at the start of a live scale or rotate gesture; non-null only while
     * a preview is pending.
     */
    private RectF baseBounds = null;
    /**
     * Preview transform relative to baseBounds; finishTransform treats null as nothing to commit.
     */
    private Matrix baseMatrix = null;

    /**
     * screenBounds grown by selectionPadding on every side; the dashed frame is drawn here.
     */
    private final RectF selectionBounds = new RectF();
    private float minSelectionSize = 0;
    /**
     * selectionBounds widened so its smaller side reaches minSelectionSize, giving small elements
     * a usable touch area.
     */
    private final RectF clickBounds = new RectF();
    private boolean selectionExpanded = false;

    /**
     * 0 puts a shadow layer on both stroke paints; 1 draws a separate shadowStrokePaint frame
     * under the stroke.
     */
    private int shadowMode = 0;
    private final Paint normalStrokePaint = new Paint();
    private final Paint selectedStrokePaint = new Paint();
    private final Paint normalFillPaint = new Paint();
    private final Paint selectedFillPaint = new Paint();
    private final Paint shadowStrokePaint = new Paint();
    private final Paint pressedFillPaint = new Paint();

    private Drawable scaleHandle;
    private Drawable rotateHandle;
    private final Rect rotateHandleRect = new Rect();
    private final Rect scaleHandleRect = new Rect();
    private final Path clickPath = new Path();
    private final RectF clickBoundsTemp = new RectF();
    /**
     * Cached touch region; updateBounds empties it and getClickableRegion rebuilds it on demand.
     */
    private final Region clickableRegion = new Region();
    private float selectionPadding;
    private boolean elementPressed = false;
    private boolean pressedStateEnabled = false;
    /**
     * Printable area in template coordinates, copied in setTemplate; while its width is 0,
     * loadBitmap skips fitting and shifting.
     */
    private final Rect printableRect = new Rect();
    /**
     * Axis-aligned bounds of the scaled and rotated bitmap in template coordinates, used to test
     * against printableRect.
     */
    private final RectF transformedBounds = new RectF();
    /**
     * True while the rotation is snapped; onDraw then draws the frame with the selected paints.
     */
    private boolean snapped = false;
    /**
     * Set by setAnimationDelay so the bounce runs once updateBounds has real screen bounds.
     */
    private boolean bouncePending = false;
    private long bounceDelay = 0L;

    public TransformableView(Context context) {
        this(context, null);
    }

    public TransformableView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.transformableViewStyle);
    }

    public TransformableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A zero style attribute is swapped for the default one, so styled values still resolve
        // when a caller passes 0.
        if (defStyleAttr == 0) {
            defStyleAttr = R.attr.transformableViewStyle;
        }

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TransformableView, defStyleAttr, R.style.Editor_TransformableView);
        final Resources res = getResources();

        scaleHandle = a.getDrawable(R.styleable.TransformableView_scaleHandle);
        rotateHandle = a.getDrawable(R.styleable.TransformableView_rotateHandle);
        if (scaleHandle != null) {
            final int width = scaleHandle.getIntrinsicWidth();
            final int height = scaleHandle.getIntrinsicHeight();
            // Handle rects start centered on the origin; updateBounds later moves them to the
            // frame corners.
            scaleHandleRect.set((int)(width / -2.0f), (int)(height / -2.0f), (int)(width / 2.0f), (int)(height / 2.0f));
        }
        if (rotateHandle != null) {
            final int width = rotateHandle.getIntrinsicWidth();
            final int height = rotateHandle.getIntrinsicHeight();
            rotateHandleRect.set((int)(width / -2.0f), (int)(height / -2.0f), (int)(width / 2.0f), (int)(height / 2.0f));
        }
        final int normalStrokeColor = a.getColor(R.styleable.TransformableView_strokeColor, res.getColor(R.color.transformable_stroke));
        final int selectedStrokeColor = a.getColor(R.styleable.TransformableView_selectedStrokeColor, res.getColor(R.color.transformable_stroke_selected));
        final int pressedColor = a.getColor(R.styleable.TransformableView_pressedColor, res.getColor(R.color.transformable_pressed));
        final float strokeWidth = a.getDimension(R.styleable.TransformableView_strokeWidth, res.getDimension(R.dimen.transformable_stroke_width));
        final float fillStrokeWidth = a.getDimension(R.styleable.TransformableView_fillStrokeWidth, res.getDimension(R.dimen.transformable_fill_stroke_width));
        final float dashWidth = a.getDimension(R.styleable.TransformableView_dashWidth, res.getDimension(R.dimen.transformable_dash_width));
        final float dashSpace = a.getDimension(R.styleable.TransformableView_dashSpace, res.getDimension(R.dimen.transformable_dash_space));
        shadowMode = a.getInt(R.styleable.TransformableView_shadowMode, 0);

        final int normalShadowColor = a.getColor(R.styleable.TransformableView_shadowColor, res.getColor(R.color.transformable_shadow));
        final float normalShadowRadius = a.getDimension(R.styleable.TransformableView_shadowRadius, res.getDimension(R.dimen.transformable_shadow_radius));
        final float shadowDx = a.getDimension(R.styleable.TransformableView_shadowDx, res.getDimension(R.dimen.transformable_shadow_dx));
        final float shadowDy = a.getDimension(R.styleable.TransformableView_shadowDy, res.getDimension(R.dimen.transformable_shadow_dy));

        final int shadowStrokeColor = a.getColor(R.styleable.TransformableView_shadowStrokeColor, 0);

        pressedStateEnabled = a.getBoolean(R.styleable.TransformableView_pressedStateEnabled, false);

        normalStrokePaint.setColor(normalStrokeColor);
        normalStrokePaint.setStyle(Paint.Style.STROKE);
        normalStrokePaint.setStrokeWidth(strokeWidth);
        normalStrokePaint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashSpace}, 0));
        if (shadowMode == 0) {
            normalStrokePaint.setShadowLayer(normalShadowRadius, shadowDx, shadowDy, normalShadowColor);
        }

        selectedStrokePaint.setColor(selectedStrokeColor);
        selectedStrokePaint.setStyle(Paint.Style.STROKE);
        selectedStrokePaint.setStrokeWidth(strokeWidth);
        selectedStrokePaint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashSpace}, 0));
        if (shadowMode == 0) {
            selectedStrokePaint.setShadowLayer(normalShadowRadius, shadowDx, shadowDy, normalShadowColor);
        }
        if (shadowMode == 1) {
            shadowStrokePaint.setColor(shadowStrokeColor);
            shadowStrokePaint.setStyle(Paint.Style.STROKE);
            // The shadow frame is slightly thinner than the dashed stroke drawn over it.
            shadowStrokePaint.setStrokeWidth(strokeWidth * 0.9f);
        }

        // Although called fill paints, these stroke the enlarged clickBounds outline with
        // fillStrokeWidth.
        normalFillPaint.setColor(normalStrokeColor);
        normalFillPaint.setStyle(Paint.Style.STROKE);
        normalFillPaint.setStrokeWidth(fillStrokeWidth);

        selectedFillPaint.setColor(selectedStrokeColor);
        selectedFillPaint.setStyle(Paint.Style.STROKE);
        selectedFillPaint.setStrokeWidth(fillStrokeWidth);

        pressedFillPaint.setColor(pressedColor);
        pressedFillPaint.setStyle(Paint.Style.FILL);

        minSelectionSize = res.getDimension(R.dimen.transformable_min_selection_size);
        selectionPadding = res.getDimension(R.dimen.transformable_selection_padding);

        clickableRegion.setEmpty();

        // Starts with touch handling off; finishTransform inside returns at once because no
        // preview exists yet.
        setFocusMode(1);

        a.recycle();
    }

    private void postDragEnd() {
        // Posts a RemoveTextAreaEvent with this text area on the default EventBus; a release on
        // the rotate handle triggers it.
        EventBus.getDefault().post(new RemoveTextAreaEvent(textArea));
    }

    /**
     * Previews a gesture relative to baseBounds: aScale is the total scale since the gesture began
     * and degree is an incremental change subtracted from targetRotation. It returns the scale
     * after clamping, which the caller commits.
     */
    private float applyScaleAndRotation(float aScale, float degree) {
        // A zero scale would collapse the bounds and make the half-size divisions below divide by
        // zero.
        if (aScale == 0.0f) {
            aScale = 0.00001f;
        }
        if (baseBounds == null) {
            baseBounds = new RectF(bitmapBounds);
            baseMatrix = new Matrix();
        }

        float r = targetRotation - degree;
        targetRotation = r;
        // Java's % keeps the sign of r, so each branch measures the distance to the nearest
        // multiple of 90. For example, 93 gives 3 and snaps to 90; 87 gives 87, then -3, and also
        // snaps to 90; -87 gives -87, then 3, and snaps to -90; 45 stays at 45.
        float mod = r % 90;
        if (-5 < mod && mod < 5) {
            r -= mod;
            rotation = r;
            snapped = true;
        } else if (mod > 0) {
            mod -= 90;
            if (-5 < mod && mod < 5) {
                r -= mod;
                rotation = r;
                snapped = true;
            } else {
                rotation = r;
                snapped = false;
            }
        } else if (mod < 0) {
            mod += 90;
            if (-5 < mod && mod < 5) {
                r -= mod;
                rotation = r;
                snapped = true;
            } else {
                rotation = r;
                snapped = false;
            }
        } else {
            rotation = r;
            snapped = false;
        }
        // The first pass applies the requested scale only to measure how far the result sticks out
        // of the printable area.
        baseMatrix.setScale(aScale, aScale, baseBounds.centerX(), baseBounds.centerY());
        baseMatrix.postRotate(rotation, baseBounds.centerX(), baseBounds.centerY());

        transformedBounds.set(baseBounds);
        baseMatrix.mapRect(transformedBounds);

        if (printableRect != null) {
            float shrunkScale = 1.0f;
            float cr = transformedBounds.width() / 2.0f;
            float ct = transformedBounds.height() / 2.0f;

            if (transformedBounds.left < printableRect.left) {
                // Shrinking around the center pulls each edge in proportionally, e.g. a half width
                // of 100 overflowing by 20 gives 80/100 = 0.8.
                shrunkScale = Math.min(shrunkScale, (cr - (printableRect.left - transformedBounds.left)) / cr);
            }
            if (transformedBounds.right > printableRect.right) {
                shrunkScale = Math.min(shrunkScale, (cr - (transformedBounds.right - printableRect.right)) / cr);
            }
            if (transformedBounds.top < printableRect.top) {
                shrunkScale = Math.min(shrunkScale, (ct - (printableRect.top - transformedBounds.top)) / ct);
            }
            if (transformedBounds.bottom > printableRect.bottom) {
                shrunkScale = Math.min(shrunkScale, (ct - (transformedBounds.bottom - printableRect.bottom)) / ct);
            }

            if (shrunkScale < 1.0f) {
                aScale *= shrunkScale;
            }
        }

        {
            // The model's minimum scale wins over the printable fit, e.g. scale 0.5 with min 0.2
            // and aScale 0.3 gives 0.15, so aScale becomes 0.4.
            float newScale = textArea.getScale() * aScale;
            final float minScale = textArea.getMinScale();
            if (newScale < minScale) {
                aScale = minScale / textArea.getScale();
            }
        }

        // The second pass stores scale-only bounds in bitmapBounds, because onDraw applies
        // rotation through the canvas, then adds rotation for transformedBounds.
        baseMatrix.setScale(aScale, aScale, baseBounds.centerX(), baseBounds.centerY());

        bitmapBounds.set(baseBounds);
        baseMatrix.mapRect(bitmapBounds);

        baseMatrix.postRotate(rotation, baseBounds.centerX(), baseBounds.centerY());
        transformedBounds.set(baseBounds);
        baseMatrix.mapRect(transformedBounds);

        updateBounds();

        return aScale;
    }

    private void playBounceAnimation() {
        // Scales from 1.2 down to 1.0 around the element's screen center, offset by the view's
        // left and top.
        final ScaleAnimation animation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, screenBounds.centerX() + getLeft(), screenBounds.centerY() + getTop());
        animation.setInterpolator(new OvershootInterpolator(5.0f));
        animation.setDuration(500);
        // The view and text area become visible only when the delayed bounce starts, bounceDelay
        // plus 300 ms later.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.VISIBLE);
                textArea.setVisible(true);
                startAnimation(animation);
            }
        }, bounceDelay + 300);
    }

    /**
     * Maps template coordinates to view coordinates, e.g. template rect left 40, scale 0.5 and
     * bitmap left 200 give screen left 140, then derives the selection, click and handle geometry.
     */
    private void updateBounds() {
        if (templateRect != null && template != null) {
            screenBounds.left = templateRect.left + bitmapBounds.left * scale;
            screenBounds.top = templateRect.top + bitmapBounds.top * scale;
            screenBounds.right = screenBounds.left + bitmapBounds.width() * scale;
            screenBounds.bottom = screenBounds.top + bitmapBounds.height() * scale;

            selectionBounds.left = screenBounds.left - selectionPadding;
            selectionBounds.top = screenBounds.top - selectionPadding;
            selectionBounds.right = screenBounds.right + selectionPadding;
            selectionBounds.bottom = screenBounds.bottom + selectionPadding;
            clickBounds.set(selectionBounds);
            // Pads both axes by half the shortfall of the smaller side, e.g. a 30 px side with a
            // 48 px minimum grows 9 px each way.
            if (selectionBounds.width() < minSelectionSize || selectionBounds.height() < minSelectionSize) {
                final float d = (minSelectionSize - Math.min(selectionBounds.width(), selectionBounds.height())) / 2.0f;
                clickBounds.left -= d;
                clickBounds.top -= d;
                clickBounds.right += d;
                clickBounds.bottom += d;
                selectionExpanded = true;
            } else {
                selectionExpanded = false;
            }
            // Handles sit centered on the top-left and bottom-right corners of clickBounds;
            // transformRect then moves their centers with the rotation but keeps them upright.
            rotateHandleRect.offsetTo((int)(clickBounds.left - rotateHandleRect.width() / 2), (int)(clickBounds.top - rotateHandleRect.height() / 2));
            scaleHandleRect.offsetTo((int)(clickBounds.right - scaleHandleRect.width() / 2), (int)(clickBounds.bottom - scaleHandleRect.height() / 2));
            rotationMatrix.setRotate(rotation, screenBounds.centerX(), screenBounds.centerY());
            transformRect(rotationMatrix, rotateHandleRect);
            transformRect(rotationMatrix, scaleHandleRect);

            clickableRegion.setEmpty();

            invalidate();

            // A bounce requested before the layout rect was known runs here, on the first update
            // with real bounds.
            if (bouncePending) {
                bouncePending = false;
                playBounceAnimation();
            }
        }
    }

    /**
     * While the body or pinch is active both handles show the selected state; clearing it returns
     * them to the empty state.
     */
    private void setElementPressed(boolean val) {
        elementPressed = val;
        if (rotateHandle != null) {
            rotateHandle.setState(elementPressed ? new int[] { android.R.attr.state_selected } : new int[] {});
        }
        if (scaleHandle != null) {
            scaleHandle.setState(elementPressed ? new int[] { android.R.attr.state_selected } : new int[] {});
        }
        invalidate();
    }

    /**
     * Returns at once if a bitmap exists, so callers recycle first. One pass uses the estimated
     * size to scale the text area down until its rotated bounds fit the printable area, e.g. 1250
     * wide against 1000 gives 0.8. A second pass builds the real bitmap and shifts it back inside.
     */
    private void loadBitmap() {
        if (bitmap != null) {
            return;
        }

        final Point size = textArea.estimateBitmapSize(getContext());
        bitmapRect.left = 0;
        bitmapRect.top = 0;
        bitmapRect.right = size.x;
        bitmapRect.bottom = size.y;

        bitmapBounds.set(bitmapRect);
        bitmapBounds.offset(textArea.getCenterX() - size.x / 2, textArea.getCenterY() - size.y / 2);
        transformedBounds.set(bitmapBounds);
        rotationMatrix.setRotate(rotation, bitmapBounds.centerX(), bitmapBounds.centerY());
        rotationMatrix.mapRect(transformedBounds);
        if (printableRect.width() > 0) {
            final float rw = printableRect.width() / transformedBounds.width();
            final float rh = printableRect.height() / transformedBounds.height();
            final float r = Math.min(rw, rh);
            if (r < 1.0f) {
                textArea.postScale(r);
                textArea.notifyTextImageChanged();
            }
        }

        bitmap = textArea.createBitmap(getContext());
        bitmapRect.left = 0;
        bitmapRect.top = 0;
        bitmapRect.right = bitmap.getWidth();
        bitmapRect.bottom = bitmap.getHeight();

        bitmapBounds.set(bitmapRect);
        // The bitmap is centered on the model's center; integer halving can shift odd sizes by
        // half a unit.
        bitmapBounds.offset(textArea.getCenterX() - bitmap.getWidth() / 2, textArea.getCenterY() - bitmap.getHeight() / 2);
        transformedBounds.set(bitmapBounds);
        rotationMatrix.setRotate(rotation, bitmapBounds.centerX(), bitmapBounds.centerY());
        rotationMatrix.mapRect(transformedBounds);
        if (printableRect.width() > 0) {
            // the left/top overflow takes precedence over the right/bottom one
            float rx = Math.max(printableRect.left - transformedBounds.left, 0);
            // A negative value means the right edge overflows, e.g. right 1015 against 1000 gives
            // -15, shifting left only when the left edge is inside.
            final float rxMin = Math.min(printableRect.right - transformedBounds.right, 0);
            if (!(rx > 0.0f)) {
                rx = rxMin < 0.0f ? rxMin : 0.0f;
            }
            float ry = Math.max(printableRect.top - transformedBounds.top, 0);
            final float ryMin = Math.min(printableRect.bottom - transformedBounds.bottom, 0);
            if (!(ry > 0.0f)) {
                ry = ryMin < 0.0f ? ryMin : 0.0f;
            }
            if (rx != 0.0f || ry != 0.0f) {
                bitmapBounds.offset(rx, ry);
                transformedBounds.set(bitmapBounds);
                rotationMatrix.setRotate(rotation, bitmapBounds.centerX(), bitmapBounds.centerY());
                rotationMatrix.mapRect(transformedBounds);
                // The shifted center is written back so the model matches what is shown.
                textArea.setCenterX(Math.round(bitmapBounds.centerX()));
                textArea.setCenterY(Math.round(bitmapBounds.centerY()));
            }
        }

        // Recomputes screen geometry and redraws; it does nothing before setTemplateLayoutRect.
        updateBounds();
    }

    @Override
    public boolean isElementClickable() {
        return focusMode != 1;
    }

    private void postTapEvent() {
        // Single tap on the element posts an EditTextAreaEvent with this text area.
        EventBus.getDefault().post(new EditTextAreaEvent(textArea));
    }

    /**
     * Commits a gesture's final values: the same clamping and snapping as the preview, then the
     * clamped scale, snapped rotation and rounded center are stored in the model. The bitmap is
     * recycled before loadBitmap, which would otherwise keep the old one.
     */
    private void applyTransform(float scaleDelta, float degreeDelta) {
        scaleDelta = applyScaleAndRotation(scaleDelta, degreeDelta);
        snapped = false;
        baseBounds = null;
        baseMatrix = null;
        textArea.setCenterX(Math.round(bitmapBounds.centerX()));
        textArea.setCenterY(Math.round(bitmapBounds.centerY()));
        textArea.postScale(scaleDelta);
        textArea.setRotation(rotation);
        recycleBitmap();
        textArea.notifyTextImageChanged();
        loadBitmap();
    }

    /**
     * Commits a pending preview using the scale factor MatrixUtils reads from baseMatrix; without
     * a preview it returns. Pinch start, a release in touch mode 0 and leaving focus mode 3 call
     * it, so an unfinished handle drag is not lost.
     */
    private void finishTransform() {
        if (baseMatrix == null) {
            return;
        }
        textArea.setCenterX(Math.round(bitmapBounds.centerX()));
        textArea.setCenterY(Math.round(bitmapBounds.centerY()));
        float scaleDelta = MatrixUtils.getScaleFactor(baseMatrix);
        textArea.postScale(scaleDelta);
        textArea.setRotation(rotation);
        snapped = false;
        baseBounds = null;
        baseMatrix = null;
        recycleBitmap();
        textArea.notifyTextImageChanged();
        loadBitmap();
    }

    @Override
    public void setAnimationDelay(long delay) {
        // The bounce runs inside updateBounds, right away if the layout rect is known, otherwise
        // on the first update that has it.
        bouncePending = true;
        bounceDelay = delay;
        updateBounds();
    }

    @Override
    public Region getClickableRegion() {
        // Rebuilt lazily: clickBounds is rotated into a path by the screen-space rotationMatrix,
        // and the region is clipped to that path's bounds.
        if (clickableRegion.isEmpty()) {
            clickPath.reset();
            clickPath.addRect(clickBounds, Path.Direction.CW);
            clickPath.transform(rotationMatrix);
            clickPath.computeBounds(clickBoundsTemp, true);
            clickableRegion.setPath(clickPath, new Region((int)clickBoundsTemp.left, (int)clickBoundsTemp.top, (int)clickBoundsTemp.right, (int)clickBoundsTemp.bottom));
        }
        return clickableRegion;
    }

    @Override
    public void onPositionChanged(int status, int current) {

    }

    @Override
    public int getFocusMode() {
        return focusMode;
    }

    @Override
    public Object getModelObject() {
        return textArea;
    }

    /**
     * True while the element is pressed or the scale handle shows pressed or selected; with no
     * scale handle only elementPressed counts.
     */
    private boolean isAnyPressed() {
        if (elementPressed) {
            return true;
        }
        if (scaleHandle == null) {
            return false;
        }
        for (int state : scaleHandle.getState()) {
            if (state == android.R.attr.state_pressed || state == android.R.attr.state_selected) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs a loaded bitmap, so setTextArea must have run. The bitmap and frame are drawn in a
     * canvas rotated around the screen center; the handles come after restore because their rects
     * already follow the rotation.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getVisibility() != View.VISIBLE) {
            return;
        }

        canvas.save();
        canvas.rotate(rotation, screenBounds.centerX(), screenBounds.centerY());
        canvas.drawBitmap(bitmap, bitmapRect, screenBounds, null);

        if (focusMode == 3) {
            if (elementPressed) {
                canvas.drawRect(selectionBounds, pressedFillPaint);
            }
            // A snapped rotation uses the selected style as feedback even when the pressed state
            // is disabled.
            final boolean isPressed = snapped || (pressedStateEnabled && isAnyPressed());
            if (selectionExpanded) {
                if (isPressed) {
                    canvas.drawRect(clickBounds, selectedFillPaint);
                } else {
                    canvas.drawRect(clickBounds, normalFillPaint);
                }
            }
            if (shadowMode == 1) {
                canvas.drawRect(selectionBounds, shadowStrokePaint);
            }
            if (isPressed) {
                canvas.drawRect(selectionBounds, selectedStrokePaint);
            } else {
                canvas.drawRect(selectionBounds, normalStrokePaint);
            }
        }
        canvas.restore();

        if (focusMode == 3) {
            if (rotateHandle != null) {
                rotateHandle.setBounds(rotateHandleRect);
                rotateHandle.draw(canvas);
            }
            if (scaleHandle != null) {
                scaleHandle.setBounds(scaleHandleRect);
                scaleHandle.draw(canvas);
            }
        }
    }

    /**
     * touchMode is 0 for no gesture, 1 for the rotate handle, 2 for the scale handle and 3 for
     * dragging the body; multi-touch goes to the scale detector and resets it to 0.
     */
    private class TouchController implements View.OnTouchListener, GestureDetector.OnGestureListener, ScaleGestureDetector2.Listener {
        private int touchMode;
        private float startX;
        private float startY;
        private float lastTouchX;
        private float lastTouchY;
        /**
         * Element center captured when a scale-handle drag begins; distances and angles are
         * measured from it.
         */
        private float pivotX;
        private float pivotY;
        /**
         * Finger distance to the pivot at touch-down minus handleRadius, so scale = (distance -
         * initialDistance) / handleRadius starts at 1. For example, radius 100 and a touch 110
         * away give 10, and moving to 160 gives 1.5.
         */
        private float initialDistance;
        private float initialSpan;
        private float previousScale;
        private double angle;
        private float handleRadius;
        private GestureDetector gestureDetector;
        private ScaleGestureDetector2 scaleDetector;

        public TouchController(Context context) {
            gestureDetector = new GestureDetector(context, this);
            // Long press is turned off so a held finger still moves through onScroll.
            gestureDetector.setIsLongpressEnabled(false);
            scaleDetector = new ScaleGestureDetector2(context, this);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            postTapEvent();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent eStart, MotionEvent e, float distanceX, float distanceY) {
            // Uses the total offset since the down event plus the start corner, so dropped move
            // events do not accumulate error.
            float x = e.getX() - eStart.getX() + startX;
            float y = e.getY() - eStart.getY() + startY;
            moveTo((int)(x), (int)(y));
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector2 detector) {
            // Commits any handle preview first so the pinch starts from committed model values.
            finishTransform();
            initialSpan = Math.abs(detector.getCurrentSpan());
            previousScale = 1.0f;
            setElementPressed(true);
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector2 detector) {
            // Scale relative to the span at pinch start, since applyScaleAndRotation works against
            // baseBounds.
            float nextScale = Math.abs(detector.getCurrentSpan()) / initialSpan;
            if (previousScale == 0.0f) {
                previousScale = nextScale;
            }
            final float delta = previousScale / nextScale;
            // A ratio beyond 10x between frames is treated as a glitch and skipped, e.g. previous
            // 1.0 and next 0.05 gives 20.
            if (delta > 10.0f || delta < 0.1f) {
                return true;
            }
            applyScaleAndRotation(nextScale, detector.getRotationDegreesDelta());
            previousScale = nextScale;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector2 detector) {
            // The end event's previous span gives the last valid distance; after a glitch the last
            // accepted scale is committed instead.
            float nextScale = Math.abs(detector.getPreviousSpan()) / initialSpan;
            final float delta = previousScale / nextScale;
            if (delta > 10.0f || delta < 0.1f) {
                applyTransform(previousScale, detector.getRotationDegreesDelta());
                setElementPressed(false);
                return;
            }
            applyTransform(nextScale, detector.getRotationDegreesDelta());
            setElementPressed(false);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getPointerCount() > 1) {
                // A new pointer joins only if some pointer lies in the rotated click region;
                // otherwise the event is left for other views.
                if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                    final Region region = getClickableRegion();
                    boolean outside = true;
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        if (region.contains((int)event.getX(i) , (int)event.getY(i))) {
                            outside = false;
                            break;
                        }
                    }
                    if (outside) {
                        return false;
                    }
                }
                scaleDetector.onTouchEvent(event);
                touchMode = 0;
                return true;
            }

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    final float x = event.getX();
                    final float y = event.getY();
                    // Handles are tested before the body, so corners overlapping the click region
                    // go to the handles.
                    if (rotateHandleRect.contains((int)x, (int)y)) {
                        touchMode = 1;
                        if (rotateHandle != null) {
                            rotateHandle.setState(new int[] { android.R.attr.state_pressed });
                        }
                        invalidate();
                        return true;
                    }
                    if (scaleHandleRect.contains((int)x, (int)y)) {
                        touchMode = 2;
                        if (scaleHandle != null) {
                            scaleHandle.setState(new int[] { android.R.attr.state_pressed });
                        }
                        if (rotateHandle != null) {
                            rotateHandle.setState(new int[]{ android.R.attr.state_selected });
                        }
                        pivotX = screenBounds.centerX();
                        pivotY = screenBounds.centerY();
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                        initialDistance = (float)Math.sqrt(Math.pow(lastTouchX - pivotX, 2) + Math.pow(lastTouchY - pivotY, 2));
                        // Half the diagonal of the selection frame, the distance from center to
                        // corner where the scale handle sits.
                        handleRadius = (float)Math.sqrt(Math.pow(selectionBounds.width() / 2.0f, 2) + Math.pow(selectionBounds.height() / 2.0f, 2));
                        initialDistance -= handleRadius;
                        angle = Math.atan2(lastTouchY - pivotY, lastTouchX - pivotX);
                        return true;
                    }
                    if (getClickableRegion().contains((int)x, (int)y)) {
                        touchMode = 3;
                        startX = screenBounds.left;
                        startY = screenBounds.top;
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                        setElementPressed(true);
                        return gestureDetector.onTouchEvent(event);
                    }
                    touchMode = 0;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    final float x = event.getX();
                    final float y = event.getY();
                    switch (touchMode) {
                        case 0:
                            return false;
                        case 1: {
                            // Dragging the rotate handle does not transform; leaving its rect
                            // cancels the press and stops handling.
                            if (rotateHandleRect.contains((int)x, (int)y)) {
                                // do nothing
                            } else {
                                if (rotateHandle != null) {
                                    rotateHandle.setState(new int[] {});
                                }
                                invalidate();
                                touchMode = 0;
                                return false;
                            }
                            break;
                        }
                        case 2: {
                            float r = (float)Math.sqrt(Math.pow(x - pivotX, 2) + Math.pow(y - pivotY, 2)) - initialDistance;
                            // Pulling inside the starting radius clamps to zero scale, which
                            // applyScaleAndRotation raises to the model's minimum.
                            if (r < 0) {
                                r = 0;
                            }
                            final double nextAngle = Math.atan2(y - pivotY, x - pivotX);
                            // Passing old minus new angle to a method that subtracts the delta
                            // makes the rotation follow the finger around the pivot.
                            applyScaleAndRotation(r / handleRadius, (float)Math.toDegrees(angle - nextAngle));
                            angle = nextAngle;
                            break;
                        }
                        case 3: {
                            return gestureDetector.onTouchEvent(event);
                        }
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    final float x = event.getX();
                    final float y = event.getY();
                    switch (touchMode) {
                        case 0: {
                            if (rotateHandle != null) {
                                rotateHandle.setState(new int[] {});
                            }
                            if (scaleHandle != null) {
                                scaleHandle.setState(new int[] {});
                            }
                            // A stray release also commits any preview left by an interrupted
                            // gesture.
                            finishTransform();
                            return false;
                        }
                        case 1: {
                            if (rotateHandle != null) {
                                rotateHandle.setState(new int[] {});
                            }
                            // A press that stays on the rotate handle until release posts the
                            // remove event.
                            postDragEnd();
                            break;
                        }
                        case 2: {
                            if (scaleHandle != null) {
                                scaleHandle.setState(new int[] {});
                            }
                            if (rotateHandle != null) {
                                rotateHandle.setState(new int[] {});
                            }
                            float r = (float)Math.sqrt(Math.pow(x - pivotX, 2) + Math.pow(y - pivotY, 2)) - initialDistance;
                            if (r < 0) {
                                r = 0;
                            }
                            final double nextAngle = Math.atan2(y - pivotY, x - pivotX);
                            // The release point gives the final scale and angle, committed to the
                            // model with the same formula as the moves.
                            applyTransform(r / handleRadius, (float)Math.toDegrees(angle - nextAngle));
                            break;
                        }
                        case 3: {
                            setElementPressed(false);
                            // The detector needs the up event to recognize a single tap.
                            return gestureDetector.onTouchEvent(event);
                        }
                    }
                    touchMode = 0;
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Only the rect's center follows the matrix; width and height stay as they are, and offsets
     * are truncated to ints.
     */
    private void transformRect(Matrix matrix, Rect rect) {
        final float x = rect.exactCenterX();
        final float y = rect.exactCenterY();
        final float[] temp = new float[] { x, y };
        matrix.mapPoints(temp);
        rect.offset((int)(temp[0] - x), (int)(temp[1] - y));
    }

    private void moveTo(int left, int top) {
        // Converts a screen corner to template units, e.g. left 140, template left 40 and scale
        // 0.5 give 200.
        bitmapBounds.offsetTo((left - templateRect.left) / scale, (top - templateRect.top) / scale);
        transformedBounds.set(bitmapBounds);
        rotationMatrix.setRotate(rotation, bitmapBounds.centerX(), bitmapBounds.centerY());
        rotationMatrix.mapRect(transformedBounds);

        if (printableRect != null) {
            // Shifts are measured on the rotated bounds; when both sides overflow, left and top
            // win because of the else-if.
            if (transformedBounds.left < printableRect.left) {
                bitmapBounds.offset(printableRect.left - transformedBounds.left, 0);
            } else if (transformedBounds.right > printableRect.right) {
                bitmapBounds.offset(printableRect.right - transformedBounds.right, 0);
            }
            if (transformedBounds.top < printableRect.top) {
                bitmapBounds.offset(0, printableRect.top - transformedBounds.top);
            } else if (transformedBounds.bottom > printableRect.bottom) {
                bitmapBounds.offset(0, printableRect.bottom - transformedBounds.bottom);
            }
        }
        updateBounds();

        // The model center is written after clamping, rounded to whole template units.
        textArea.setCenterX(Math.round(bitmapBounds.centerX()));
        textArea.setCenterY(Math.round(bitmapBounds.centerY()));
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void setFocusMode(final int mode) {
        focusMode = mode;
        if (mode == 3) {
            // A new controller each time entering mode 3 starts with fresh gesture state.
            setOnTouchListener(new TouchController(getContext()));
        } else {
            finishTransform();
            setOnTouchListener(null);
        }
        invalidate();
    }

    @Override
    public void setPressState(boolean pressed) {
    }

    @Override
    public boolean isSameModel(Object o) {
        // Models match by id, not by instance.
        return (o instanceof TextArea) && ((TextArea)o).getId() == textArea.getId();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the full size offered by the parent for any measure mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public void setTargetSize(int width, int height) {
        // The size follows from setTemplateLayoutRect.
    }

    @Override
    public void setTemplateLayoutRect(Rect rect) {
        templateRect = rect;
        // Requires setTemplate first; e.g. a 1000 px rect over a 2000 unit template gives 0.5.
        scale = templateRect.width() / (float)template.getWidth();
        updateBounds();
    }

    public void setTemplate(Template template) {
        this.template = template;
        // Copies the printable area so the clamps in loadBitmap, moveTo and applyScaleAndRotation
        // can use it.
        printableRect.set(template.getPrintableRect());
    }

    public void setTextArea(TextArea textArea) {
        this.textArea = textArea;
        // Raw and displayed rotation both start from the model so the first gesture has no jump;
        // any bitmap already held is kept by loadBitmap.
        targetRotation = rotation = textArea.getRotation();
        loadBitmap();
    }
}
