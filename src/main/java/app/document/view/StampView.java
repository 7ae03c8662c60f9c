/*
 * Draws one embedded stamp bitmap onto a template layout and, in focus mode 3, lets the user move,
 * scale and rotate it with one finger, the two corner handles, or a two-finger pinch. Geometry is
 * kept in template units in stampBounds, and updateBounds turns it into view-space rectangles
 * (display, outline, touch, handle) using templateRect and scale. updateBounds does nothing until
 * both setTemplate and setTemplateLayoutRect have supplied values, so nothing is placed before
 * then. While a scale gesture runs, computeScale keeps a pending transform in savedBounds and
 * scaleMatrix; applyScale, commitTransform, moveStamp and rotateStamp write center, scale and
 * rotation back to the model. Rotation snaps to the nearest multiple of 90° when within 5° of it.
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
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

import org.greenrobot.eventbus.EventBus;
import app.event.RemoveEmbedStampEvent;
import app.gesture.ScaleGestureDetector2;
import app.util.MatrixUtils;
import jp.veltevo.nengacore.model.EmbedStamp;
import jp.veltevo.nengacore.model.Stamp;
import jp.veltevo.nengacore.model.Template;
import jp.co.sellalix.sevennenga_app.R;

/**
 * スタンプビュー
 */
public class StampView extends View implements FocusableModel, BitmapHolder {
    /**
     * Model being shown and edited; setEmbedStamp must run before loadBitmap, isSameModel or any
     * touch handling, since each of them dereferences it.
     */
    private EmbedStamp stamp;
    private Template template;

    /**
     * Read only by setTemplateLayoutRect, so it must be set before that call: 1 clips to the whole
     * layout rect, any other value clips inside the print margins.
     */
    private int paperType;
    /** テンプレートのレイアウト矩形（ビュー座標）。 */
    private Rect templateRect = null;
    /** 描画のクリッピング用矩形（ビュー座標）。 */
    private Rect clipRect = null;
    /** スケールファクター（表示サイズ ÷ テンプレートサイズ）。 */
    private float scale = 1;

    /**
     * 1 makes the element not clickable; 3 is the editing mode that draws the frame and handles,
     * installs TouchHandler and turns off clipping.
     */
    private int focusMode = 1;

    /**
     * Owned by this view: releaseImage recycles it, and loadBitmap reloads it only when it is null
     * or already recycled.
     */
    private Bitmap bitmap;
    /**
     * Full source rectangle of the bitmap, used as the source rect for drawBitmap.
     */
    private final Rect bitmapBounds = new Rect();

    /** スタンプの矩形（テンプレート座標）。スケーリング後のサイズで、回転前のもの。 */
    private final RectF stampBounds = new RectF();
    /** 表示用の矩形（ビュー座標）。 */
    private final RectF displayBounds = new RectF();
    /** 回転行列 */
    private final Matrix rotateMatrix = new Matrix();
    /** 現在の回転角度（スナップ後） */
    private float rotation;
    /** スナップ前の回転角度 */
    private float targetRotation;

    /** 拡大縮小を開始した時点の矩形 */
    private RectF savedBounds = null;
    /** 拡大縮小の行列。Modelに未反映の変形がある間だけ存在する。 */
    private Matrix scaleMatrix = null;

    /** 外枠（表示矩形にpaddingを加えたもの） */
    private final RectF outlineBounds = new RectF();
    /** タッチ領域（外枠を最小タッチサイズまで広げたもの） */
    private final RectF touchBounds = new RectF();
    /** 外枠を補正するかどうか */
    private boolean needsTouchPadding = false;
    /** 最小タッチサイズ */
    private float minTouchSize = 0;
    /** 外枠のpadding */
    private float touchPadding;
    /** 枠の影の種類（0: シャドウレイヤー、1: 下地の線） */
    private int shadowMode = 0;
    /** 枠を描画する際のペイント */
    private final Paint framePaint = new Paint();
    /** 枠を描画する際のペイント(タッチ中/スナップ時) */
    private final Paint pressedFramePaint = new Paint();
    /** タッチ補助枠を描画するペイント（通常時） */
    private final Paint normalPaint = new Paint();
    /** タッチ補助枠を描画するペイント（押下時） */
    private final Paint pressedPaint = new Paint();
    /** shadowMode 1 の場合の下地の線 */
    private final Paint shadowPaint = new Paint();
    /** 選択範囲を塗る場合のペイント */
    private final Paint pressedFillPaint = new Paint();

    /** 左上のハンドル */
    private Drawable moveHandleDrawable;
    /**
     * Starts centered on the origin with the drawable's size; updateBounds later moves it to the
     * top-left corner of touchBounds and rotates only its center.
     */
    private final Rect moveHandleBounds = new Rect();
    /** 回転・拡大ハンドル */
    private Drawable rotateHandleDrawable;
    /**
     * Same scheme as the move handle, but placed on the bottom-right corner of touchBounds.
     */
    private final Rect rotateHandleBounds = new Rect();

    /** クリッカブルエリアを示すパス */
    private final Path clickPath = new Path();
    /** クリックエリアの領域計算用の作業用矩形 */
    private final RectF clickBoundsTemp = new RectF();
    /**
     * クリッカブルエリアを示す領域
     */
    private final Region clickableRegion = new Region();

    /**
     * 押下中かどうかを示すフラグ
     */
    private boolean pressed = false;

    /**
     * スナップ時にはtrue
     */
    private boolean snapping = false;

    /** 表示アニメーション待機 */
    private boolean pendingAnimation = false;
    /** 表示アニメーションの遅延 */
    private long animationDelay = 0;

    /** 押下中（または回転ハンドルが押下・選択状態のとき）に枠を強調表示するかどうか */
    private boolean highlightWhenPressed = false;

    public StampView(Context context) {
        this(context, null);
    }

    public StampView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.elementViewStyle);
    }

    /**
     * A defStyle of 0 falls back to elementViewStyle so the theme attribute is still consulted;
     * Editor_ElementView supplies values when neither sets them.
     */
    public StampView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (defStyle == 0) {
            defStyle = R.attr.elementViewStyle;
        }

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ElementView,
                defStyle, R.style.Editor_ElementView);
        Resources res = getResources();

        rotateHandleDrawable = ta.getDrawable(R.styleable.ElementView_rotateHandle);
        moveHandleDrawable = ta.getDrawable(R.styleable.ElementView_moveHandle);
        if (rotateHandleDrawable != null) {
            int rotateHandleWidth = rotateHandleDrawable.getIntrinsicWidth(),
                    rotateHandleHeight = rotateHandleDrawable.getIntrinsicHeight();
            // Centers the rect on (0,0), e.g. a 48×48 drawable gives (-24,-24,24,24); updateBounds
            // uses offsetTo, so only the size kept here matters.
            rotateHandleBounds.set((int)(rotateHandleWidth / -2f), (int)(rotateHandleHeight / -2f),
                    (int)(rotateHandleWidth / 2f), (int)(rotateHandleHeight / 2f));
        }

        if (moveHandleDrawable != null) {
            final int moveHandleWidth = moveHandleDrawable.getIntrinsicWidth(),
                    moveHandleHeight = moveHandleDrawable.getIntrinsicHeight();
            moveHandleBounds.set((int)(moveHandleWidth / -2f), (int)(moveHandleHeight / -2f),
                    (int)(moveHandleWidth / 2f), (int)(moveHandleHeight / 2f));
        }

        int frameColor = ta.getColor(R.styleable.ElementView_frameColor,
                res.getColor(R.color.element_frame)),
                pressedFrameColor = ta.getColor(R.styleable.ElementView_pressedFrameColor,
                        res.getColor(R.color.element_frame_pressed)),
                pressedFillColor = ta.getColor(R.styleable.ElementView_pressedFillColor,
                        res.getColor(R.color.element_fill_pressed));

        float frameLineWidth = ta.getDimension(R.styleable.ElementView_frameLineWidth,
                res.getDimension(R.dimen.element_frame_line_width)),
                pressedFrameLineWidth = ta.getDimension(
                        R.styleable.ElementView_pressedFrameLineWidth,
                        res.getDimension(R.dimen.element_pressed_frame_line_width)),
                dashWidth = ta.getDimension(R.styleable.ElementView_dashWidth,
                        res.getDimension(R.dimen.element_dash_width)),
                dashStride = ta.getDimension(R.styleable.ElementView_dashStride,
                        res.getDimension(R.dimen.element_dash_stride));

        // 0 gives both frame paints a shadow layer; 1 draws a separate underlying line in
        // outlineColor instead.
        shadowMode = ta.getInt(R.styleable.ElementView_shadowMode, 0);

        int shadowFillColor = ta.getColor(R.styleable.ElementView_shadowColor,
                res.getColor(R.color.element_frame_shadow));
        float shadowRadius = ta.getDimension(R.styleable.ElementView_shadowRadius,
                res.getDimension(R.dimen.element_shadow_radius)),
                shadowDx = ta.getDimension(R.styleable.ElementView_shadowDx,
                        res.getDimension(R.dimen.element_shadow_dx)),
                shadowDy = ta.getDimension(R.styleable.ElementView_shadowDy,
                        res.getDimension(R.dimen.element_shadow_dy));
        // Defaults to 0 and is used only by shadowPaint when shadowMode is 1.
        int outlineColor = ta.getColor(R.styleable.ElementView_outlineColor, 0);

        highlightWhenPressed = ta.getBoolean(R.styleable.ElementView_highlightWhenPressed,
                false);

        framePaint.setColor(frameColor);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(frameLineWidth);
        // Dashed frame: dashWidth drawn, then dashStride left blank, repeating.
        framePaint.setPathEffect(new DashPathEffect(new float[] { dashWidth, dashStride }, 0));
        /* shadowModeが0の場合のみshadowLayerを使用する */
        if (shadowMode == 0) {
            framePaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowFillColor);
        }

        pressedFramePaint.setColor(pressedFrameColor);
        pressedFramePaint.setStyle(Paint.Style.STROKE);
        pressedFramePaint.setStrokeWidth(frameLineWidth);
        pressedFramePaint.setPathEffect(
                new DashPathEffect(new float[] { dashWidth, dashStride }, 0));
        /* shadowModeが0の場合のみshadowLayerを使用する */
        if (shadowMode == 0) {
            pressedFramePaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowFillColor);
        }

        /* shadowModeが1の場合は下地の線を用意する */
        if (shadowMode == 1) {
            shadowPaint.setColor(outlineColor);
            shadowPaint.setStyle(Paint.Style.STROKE);
            // Drawn beneath the dashed frame at 0.9× its width, so it shows through the gaps
            // between dashes.
            shadowPaint.setStrokeWidth(frameLineWidth * 0.9f);
        }

        // Solid paints for the enlarged touch rectangle, which is drawn only when
        // needsTouchPadding is set.
        normalPaint.setColor(frameColor);
        normalPaint.setStyle(Paint.Style.STROKE);
        normalPaint.setStrokeWidth(pressedFrameLineWidth);
        pressedPaint.setColor(pressedFrameColor);
        pressedPaint.setStyle(Paint.Style.STROKE);
        pressedPaint.setStrokeWidth(pressedFrameLineWidth);

        pressedFillPaint.setColor(pressedFillColor);
        pressedFillPaint.setStyle(Paint.Style.FILL);

        // Pixel sizes from dimension resources; updateBounds pads the outline by touchPadding and
        // grows the touch area to at least minTouchSize.
        minTouchSize = res.getDimension(R.dimen.element_min_touch_size);
        touchPadding = res.getDimension((R.dimen.element_touch_padding));

        // An empty region marks the cache as stale, and getClickableRegion rebuilds it when it
        // finds it empty.
        clickableRegion.setEmpty();

        // The TypedArray has to be recycled once every attribute has been read.
        ta.recycle();
    }

    @Override
    public void loadImage() {
        loadBitmap();
    }

    /**
     * After recycling, the field is nulled so the next loadImage decodes again, and onDraw skips
     * the bitmap meanwhile.
     */
    @Override
    public void releaseImage() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * loadBitmap returns early while a live bitmap exists, so this reloads only after releaseImage
     * or after the bitmap was recycled elsewhere.
     */
    @Override
    public void refreshImage() {
        loadBitmap();
    }

    @Override
    public boolean isElementClickable() {
        return focusMode != 1;
    }

    /**
     * Compares model ids; any object that is not an EmbedStamp, null included, gives false.
     */
    @Override
    public boolean isSameModel(Object model) {
        return model instanceof EmbedStamp && ((EmbedStamp)model).getId() == stamp.getId();
    }

    /**
     * The flag is used up by updateBounds, which starts animateIn once template and layout rect
     * are known; until then it stays set and waits for a later updateBounds.
     */
    @Override
    public void setAnimationDelay(long baseDelay) {
        pendingAnimation = true;
        animationDelay = baseDelay;
        updateBounds();
    }

    @Override
    public void setPressState(boolean isPressed) {
        // 処理なし
    }

    @Override
    public void setTargetSize(int width, int height) {
        // 処理なし
    }

    /**
     * Builds the hit area lazily from touchBounds turned by rotateMatrix, with its clip region
     * taken from the path bounds truncated to ints; updateBounds empties it so the next call
     * rebuilds.
     */
    @Override
    public Region getClickableRegion() {
        if (clickableRegion.isEmpty()) {
            clickPath.reset();
            clickPath.addRect(touchBounds, Path.Direction.CW);
            clickPath.transform(rotateMatrix);

            clickPath.computeBounds(clickBoundsTemp, true);
            clickableRegion.setPath(clickPath, new Region((int)clickBoundsTemp.left,
                    (int)clickBoundsTemp.top, (int)clickBoundsTemp.right,
                    (int)clickBoundsTemp.bottom));
        }
        return clickableRegion;
    }

    /**
     * Mode 3 installs a new TouchHandler on each call; any other mode first writes any pending
     * scale and rotation to the model, then removes the listener.
     */
    @Override
    public void setFocusMode(int mode) {
        focusMode = mode;

        if (focusMode == 3) {
            setOnTouchListener(new TouchHandler(getContext()));
        } else {
            // 選択モードを離れた
            commitTransform();
            setOnTouchListener(null);
        }
        invalidate();
    }

    @Override
    public int getFocusMode() {
        return focusMode;
    }

    @Override
    public Object getModelObject() {
        return stamp;
    }

    @Override
    public void recycle() {
        // 処理なし
    }

    /**
     * The bitmap and frames are drawn on a canvas turned about the stamp's center; the handles are
     * drawn after restore because updateBounds already rotated their positions.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (getVisibility() != VISIBLE) {
            return;
        }

        canvas.save();
        {
            // Clipping applies only outside editing, so while editing the frame and handles may
            // extend past the print area.
            if (focusMode != 3 && clipRect != null) {
                // 選択状態でないときのみ
                canvas.clipRect(clipRect, Region.Op.INTERSECT);
            }
            canvas.rotate(rotation, displayBounds.centerX(), displayBounds.centerY());

            // ビットマップがある場合のみ描画する
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, bitmapBounds, displayBounds, null);
            }

            if (focusMode == 3) {
                /* タッチ状態/スナップ時は強調色、それ以外は通常色 */
                boolean state = false;
                /* タッチ状態 */
                if (pressed) {
                    canvas.drawRect(outlineBounds, pressedFillPaint);
                }

                // Reads as snapping || (highlightWhenPressed && isPressedState()), so a 90° snap
                // always highlights the frame.
                if (snapping || highlightWhenPressed && isPressedState()) {
                    state = true;
                }

                // The enlarged touch rectangle is drawn only when the padded outline was smaller
                // than the minimum touch size.
                if (needsTouchPadding) {
                    if (state) {
                        canvas.drawRect(touchBounds, pressedPaint);
                    } else {
                        canvas.drawRect(touchBounds, normalPaint);
                    }
                }

                /* shadowModeが1の場合は下地の線を描画 */
                if (shadowMode == 1) {
                    canvas.drawRect(outlineBounds, shadowPaint);
                }

                if (state) {
                    canvas.drawRect(outlineBounds, pressedFramePaint);
                } else {
                    canvas.drawRect(outlineBounds, framePaint);
                }
            }
        }
        canvas.restore();

        // Handle drawables stay upright, since only their centers were rotated in updateBounds.
        if (focusMode == 3) {
            if (moveHandleDrawable != null) {
                moveHandleDrawable.setBounds(moveHandleBounds);
                moveHandleDrawable.draw(canvas);
            }

            if (rotateHandleDrawable != null) {
                rotateHandleDrawable.setBounds(rotateHandleBounds);
                rotateHandleDrawable.draw(canvas);
            }
        }
    }

    /**
     * Takes the spec sizes as the measured size whatever the mode, so the view spans the space
     * offered and places the stamp itself through displayBounds.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * Runs the base click handling but reports that no click was handled.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        return false;
    }

    /**
     * Sets both rotation fields from the model so later snapping starts from the stored angle.
     */
    public void setEmbedStamp(EmbedStamp stamp) {
        this.stamp = stamp;
        targetRotation = rotation = stamp.getRotation();
        loadBitmap();
    }

    public void setPaperType(int paperType) {
        this.paperType = paperType;
    }

    /**
     * スタンプを回転し、回転角度をModelに反映する
     */
    private void rotateStamp(float rotation) {
        applyRotationDelta(rotation);

        stamp.setRotation(this.rotation);
        snapping = false;
    }

    /**
     * スタンプを移動し、中心座標をModelに反映する。
     */
    private void moveStamp(int x, int y) {
        moveStampTo(x, y);
        stamp.setCenterX(Math.round(stampBounds.centerX()));
        stamp.setCenterY(Math.round(stampBounds.centerY()));
    }

    /**
     * Places the stamp in template units: the bitmap size centered on the model center, then
     * scaled about that center. E.g. a 100×60 bitmap at (300,200) with scale 0.5 becomes
     * (250,170,350,230), then (275,185,325,215).
     */
    private void loadBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            return;
        }

        Stamp stampInfo = stamp.getStamp();
        bitmap = stampInfo.getStampBitmap(getResources());

        if (bitmap == null) {
            return;
        }

        bitmapBounds.left = 0;
        bitmapBounds.top = 0;
        bitmapBounds.right = bitmap.getWidth();
        bitmapBounds.bottom = bitmap.getHeight();

        // Writes the bitmap's size back into the Stamp info so the later width and height reads
        // match the bitmap.
        stampInfo.setWidth(bitmap.getWidth());
        stampInfo.setHeight(bitmap.getHeight());
        stampBounds.set(bitmapBounds);
        stampBounds.offset(stamp.getCenterX() - stampInfo.getWidth() / 2.0f,
                stamp.getCenterY() - stampInfo.getHeight() / 2.0f);

        // スケールしたBitmap用の矩形と位置・サイズを調整する
        scaleMatrix = new Matrix();
        scaleMatrix.setScale(stamp.getScale(), stamp.getScale(), stampBounds.centerX(),
                stampBounds.centerY());
        scaleMatrix.mapRect(stampBounds);

        // Cleared again so commitTransform does not treat this first sizing as an uncommitted user
        // change.
        scaleMatrix = null;
        updateBounds();
    }

    /**
     * テンプレートを設定する。
     */
    public void setTemplate(Template template) {
        this.template = template;
    }

    /**
     * テンプレートレイアウト領域（Rect）を設定する。
     */
    @Override
    public void setTemplateLayoutRect(Rect rect) {
        templateRect = rect;
        if (template != null && rect != null) {
            scale = (float)rect.width() / template.getWidth();

            if (paperType == 1) {
                // レイアウト領域全体
                clipRect = new Rect(templateRect);
            } else {
                // 印刷マージンを除いた領域
                clipRect = new Rect(
                        (int)(templateRect.left + template.getPrintMarginLeft() * scale),
                        (int)(templateRect.top + template.getPrintMarginTop() * scale),
                        (int)(templateRect.right - template.getPrintMarginRight() * scale),
                        (int)(templateRect.bottom - template.getPrintMarginBottom() * scale));
            }
        }
        updateBounds();
    }

    /**
     * 指定したビュー座標にスタンプを移動する。
     */
    private void moveStampTo(int x, int y) {
        stampBounds.offsetTo((x - templateRect.left) / scale, (y - templateRect.top) / scale);
        updateBounds();
    }

    /**
     * スタンプの操作変更をModelに反映する
     *
     * <p>
     * scaleMatrixがまだ生成されていない場合は何もしない
     * </p>
     */
    private void commitTransform() {
        if (scaleMatrix == null) {
            return;
        }

        stamp.setCenterX(Math.round(stampBounds.centerX()));
        stamp.setCenterY(Math.round(stampBounds.centerY()));

        stamp.setScale(stamp.getScale() * MatrixUtils.getScaleFactor(scaleMatrix));
        stamp.setRotation(rotation);
        scaleMatrix = null;
        snapping = false;
        savedBounds = null;
    }

    /**
     * スタンプを対象とするイベントを送信する
     */
    private void postStampChanged() {
        EventBus.getDefault().post(new RemoveEmbedStampEvent(stamp));
    }

    /**
     * Keeps the unsnapped angle in targetRotation and derives the shown angle from it. Java's %
     * keeps the sign of the dividend, so each side is checked: 92→90, 87→90 (upper check), -88→-90
     * (lower check), and 45 stays 45.
     */
    private void applyRotationDelta(float rotation) {
        // Callers pass the previous minus the current pointer angle, so subtracting makes the
        // stamp turn the same way as the finger.
        targetRotation -= rotation;

        final float MODULO = 90;
        final float ALLOWANCE = 5f;
        /*
         * 90°の倍数から±5°の範囲の場合は、その角度をスナップ対象とする。
         */
        float angle = targetRotation % MODULO;

        if (-ALLOWANCE < angle && angle < ALLOWANCE) {
            this.rotation = this.targetRotation - angle;
            this.snapping = true;
        } else {
            // A positive remainder close to 90 snaps up to the next multiple.
            if (angle > 0) {
                float upperAngle = angle - MODULO;

                if (-ALLOWANCE < upperAngle && upperAngle < ALLOWANCE) {
                    this.rotation = this.targetRotation - upperAngle;
                    this.snapping = true;
                    // This early return still has to refresh the bounds, as the common path does
                    // below.
                    updateBounds();
                    return;
                }
            }

            // A negative remainder close to -90 snaps down, e.g. -88 + 90 = 2, giving -88 - 2 =
            // -90.
            if (angle < 0) {
                angle = angle + MODULO;
                if (-ALLOWANCE < angle && angle < ALLOWANCE) {
                    this.rotation = this.targetRotation - angle;
                    this.snapping = true;
                } else {
                    this.rotation = this.targetRotation;
                    this.snapping = false;
                }
            } else {
                this.rotation = this.targetRotation;
                this.snapping = false;
            }
        }
        updateBounds();
    }

    /**
     * 選択された場合に、スタンプを移動・拡大・回転させるためのタッチイベントハンドラ
     */
    private class TouchHandler implements OnTouchListener, ScaleGestureDetector2.Listener {
        /** PinchZoomの状態 */
        private float startSpan;
        /**
         * Last accepted span ratio since the pinch began; onScaleEnd falls back to it when the
         * final ratio is an outlier.
         */
        private float scaleRatio;

        /** 拡大縮小の中心と、回転の基準点状態 */
        private float pivotX;
        private float pivotY;

        /** 回転・拡大ハンドル操作の計算用 */
        private double startAngle;
        /**
         * Half-diagonal of the outline at drag start; the handle scale is (distance −
         * radiusOffset) / initialHalfDiagonal.
         */
        private float initialHalfDiagonal;
        /**
         * Gap between the touch point and the outline corner at start, so the drag begins at scale
         * 1. E.g. a touch 110 px from center with a 100 px half-diagonal gives 10; dragging out to
         * 210 px then gives scale 2.
         */
        private float radiusOffset;

        /** ドラッグ開始時の位置 */
        private float originLeft, originTop;

        /** タッチ開始時の座標 */
        private float touchStartX, touchStartY;

        private ScaleGestureDetector2 detector;
        private int dragMode;

        public TouchHandler(Context context) {
            detector = new ScaleGestureDetector2(context, this);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float x, y;

            // With several pointers, only the first POINTER_DOWN is tested against the hit area;
            // later events go straight to the detector, and any one-finger drag is dropped.
            if (event.getPointerCount() > 1) {
                if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                    // 複数点ピンチ開始時はタッチイベント内部だったかチェック
                    Region region = getClickableRegion();
                    // Finds the first pointer inside the region; reaching the pointer count means
                    // none was inside.
                    int i = 0;
                    for (; i < event.getPointerCount(); i++) {
                        if (region.contains((int)event.getX(i), (int)event.getY(i))) {
                            break;
                        }
                    }
                    if (i >= event.getPointerCount()) {
                        // 範囲外のタッチは無視
                        return false;
                    }
                }
                detector.onTouchEvent(event);
                // Resetting here makes the final ACTION_UP after a pinch take the DRAG_NONE path,
                // which commits any pending transform instead of applying a drag.
                dragMode = DRAG_NONE;
                return true;
            }

            final int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    x = event.getX();
                    y = event.getY();
                    // Handles are tested before the body, so a touch on a handle that overlaps the
                    // stamp selects the handle.
                    if (moveHandleBounds.contains((int)x, (int)y)) {
                        // 左上のハンドルをタッチ
                        dragMode = DRAG_MOVE;
                        if (moveHandleDrawable != null) {
                            moveHandleDrawable.setState(new int[] { android.R.attr.state_pressed });
                        }
                        invalidate();
                        return true;
                    } else if (rotateHandleBounds.contains((int)x, (int)y)) {
                        // 操作ハンドルをタッチ（サイズ変更・回転）
                        dragMode = DRAG_SCALE_ROT;
                        if (rotateHandleDrawable != null) {
                            rotateHandleDrawable.setState(new int[] { android.R.attr.state_pressed });
                        }
                        if (moveHandleDrawable != null) {
                            moveHandleDrawable.setState(new int[] { android.R.attr.state_selected });
                        }
                        // スタンプの中心座標
                        pivotX = displayBounds.centerX();
                        pivotY = displayBounds.centerY();

                        touchStartX = event.getX();
                        touchStartY = event.getY();

                        radiusOffset = (float)Math
                                .sqrt(Math.pow(touchStartX - pivotX, 2)
                                        + Math.pow(touchStartY - pivotY, 2));
                        initialHalfDiagonal = (float)Math
                                .sqrt(Math.pow(outlineBounds.width() / 2f, 2)
                                        + Math.pow(outlineBounds.height() / 2f, 2));
                        radiusOffset -= initialHalfDiagonal;

                        // 開始時の角度
                        startAngle = Math.atan2(touchStartY - pivotY, touchStartX - pivotX);
                        return true;
                    } else if (getClickableRegion().contains((int)x, (int)y)) {
                        // スタンプ領域内をタッチ
                        dragMode = DRAG_POSITION;

                        // Drag start in view coordinates; the new corner is origin + finger
                        // movement, e.g. origin 100 with touch 150→170 gives 120.
                        originLeft = displayBounds.left;
                        originTop = displayBounds.top;
                        touchStartX = event.getX();
                        touchStartY = event.getY();
                        setElementPressed(true);
                        return true;
                    } else {
                        // スタンプ領域外をタッチ
                        dragMode = DRAG_NONE;
                        return false;
                    }
                case MotionEvent.ACTION_MOVE:
                    x = event.getX();
                    y = event.getY();
                    switch (dragMode) {
                        case DRAG_NONE:
                            return false;
                        case DRAG_MOVE:
                            // The move handle acts as a tap: sliding off it cancels it without
                            // moving the stamp.
                            if (!moveHandleBounds.contains((int)x, (int)y)) {
                                // キャンセル
                                if (moveHandleDrawable != null) {
                                    moveHandleDrawable.setState(new int[] {});
                                }
                                invalidate();
                                dragMode = DRAG_NONE;
                                return false;
                            }
                            break;
                        case DRAG_SCALE_ROT:
                            float distance = (float)Math.sqrt(Math.pow(x - pivotX, 2)
                                    + Math.pow(y - pivotY, 2))
                                    - radiusOffset;
                            // A finger inside the offset radius gives 0, which computeScale raises
                            // to a tiny value and then to the minimum edge size.
                            if (distance < 0) {
                                distance = 0;
                            }
                            // Scales from the saved start bounds without committing, so repeated
                            // moves do not compound.
                            computeScale(distance / initialHalfDiagonal);
                            double angle = Math.atan2(y - pivotY, x - pivotX);
                            float rotation = (float)Math.toDegrees(startAngle - angle);
                            applyRotationDelta(rotation);
                            // Each move then adds only the rotation since the previous event.
                            startAngle = angle;
                            break;
                        case DRAG_POSITION:
                            moveStampTo((int)(event.getX() - touchStartX + originLeft),
                                    (int)(event.getY() - touchStartY + originTop));
                            break;
                        default:
                            break;
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    x = event.getX();
                    y = event.getY();
                    switch (dragMode) {
                        // Reached after a pinch or a cancelled handle tap: resets handle states
                        // and commits any pending transform.
                        case DRAG_NONE:
                            if (moveHandleDrawable != null) {
                                moveHandleDrawable.setState(new int[] {});
                            }
                            if (rotateHandleDrawable != null) {
                                rotateHandleDrawable.setState(new int[] {});
                            }
                            commitTransform();
                            invalidate();
                            return false;
                        case DRAG_MOVE:
                            if (moveHandleDrawable != null) {
                                moveHandleDrawable.setState(new int[] {});
                            }
                            postStampChanged();
                            break;
                        case DRAG_SCALE_ROT:
                            if (rotateHandleDrawable != null) {
                                rotateHandleDrawable.setState(new int[] {});
                            }
                            if (moveHandleDrawable != null) {
                                moveHandleDrawable.setState(new int[] {});
                            }
                            // Repeats the move-time math with the release point, then writes scale
                            // and center with applyScale and the angle with rotateStamp.
                            float distance = (float)Math.sqrt(
                                    Math.pow(x - pivotX, 2) + Math.pow(y - pivotY, 2)) - radiusOffset;
                            if (distance < 0) {
                                distance = 0;
                            }
                            applyScale(distance / initialHalfDiagonal);
                            double angle = Math.atan2(y - pivotY, x - pivotX);
                            float rotation = (float)Math.toDegrees(startAngle - angle);
                            rotateStamp(rotation);
                            break;
                        case DRAG_POSITION:
                            moveStamp((int)(event.getX() - touchStartX + originLeft),
                                    (int)(event.getY() - touchStartY + originTop));
                            break;
                        default:
                            break;
                    }
                    dragMode = DRAG_NONE;
                    setElementPressed(false);
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Writing the earlier pending change first lets the pinch ratio start from the model's
         * current scale and bounds.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector2 detector) {
            // 現在の変形を一度Modelに反映しておく。
            commitTransform();
            // 開始時のスパンを取得。
            startSpan = Math.abs(detector.getCurrentSpan());
            // 直前の拡大率を初期化する。
            scaleRatio = 1;
            setElementPressed(true);
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector2 detector) {

            // Rotation from the detector is applied on every event, even when the scale step below
            // is skipped.
            applyRotationDelta(detector.getRotationDegreesDelta());

            // 開始時からの拡大率。
            float currentScale = Math.abs(detector.getCurrentSpan()) / startSpan;

            // Seeds the previous ratio when it is zero so the first comparison gives 1.
            if (scaleRatio == 0) {
                scaleRatio = currentScale;
            }

            // Ratio of the last accepted span to the current one, e.g. previous 1.0 and current
            // 0.05 give 20, so the event is skipped but the gesture goes on.
            float deltaScale = scaleRatio / currentScale;
            // 極端なスケールの場合は無視。
            final float SCALE_MIN_THRESHOLD = 0.1f;
            final float SCALE_MAX_THRESHOLD = 10f;
            // 前回と比べて1/10倍以下あるいは10倍以上の場合は無視して次へ。
            if (deltaScale > SCALE_MAX_THRESHOLD || deltaScale < SCALE_MIN_THRESHOLD) {
                return true;
            } else {
                // スケール処理
                computeScale(currentScale);
                // 直前の状態を保存しておく
                scaleRatio = currentScale;
            }

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector2 detector) {
            // Commits the last rotation delta, then the scale, using the previous span as the
            // final spread.
            rotateStamp(detector.getRotationDegreesDelta());

            float currentScale = Math.abs(detector.getPreviousSpan()) / startSpan;
            final float SCALE_MIN_THRESHOLD = 0.1f;
            final float SCALE_MAX_THRESHOLD = 10f;
            // 前回と比べて1/10倍以下あるいは10倍以上の場合は直前の拡大率を使う。
            float deltaScale = scaleRatio / currentScale;
            // When the final ratio jumps more than tenfold, the last accepted ratio is committed
            // instead.
            if (deltaScale > SCALE_MAX_THRESHOLD || deltaScale < SCALE_MIN_THRESHOLD) {
                applyScale(scaleRatio);
            } else {
                applyScale(currentScale);
                setElementPressed(false);
            }
        }
    }

    /** Drag operation mode: None. */
    private static final int DRAG_NONE = 0;
    /** 位置の移動 */
    private static final int DRAG_POSITION = 1;
    /** 左上のハンドルを操作中 */
    private static final int DRAG_MOVE = 2;
    /** スケール・回転変更 */
    private static final int DRAG_SCALE_ROT = 3;

    /**
     * 拡大縮小を確定し、Modelに反映する。
     *
     * @param scale 拡大率
     */
    private void applyScale(float scale) {
        float appliedScale = computeScale(scale);
        savedBounds = null;
        scaleMatrix = null;

        stamp.setCenterX(Math.round(stampBounds.centerX()));
        stamp.setCenterY(Math.round(stampBounds.centerY()));

        stamp.setScale(stamp.getScale() * appliedScale);
    }

    /**
     * Always scales from savedBounds, taken on the first call after a commit, so callers can pass
     * the ratio since the gesture began. A zero ratio is swapped for a tiny value so the
     * minimum-edge clamp can apply.
     */
    private float computeScale(float scale) {
        // 0倍は避ける
        if (scale == 0) {
            scale = 0.00001f;
        }

        if (savedBounds == null) {
            // 作業用矩形・行列を生成する。
            savedBounds = new RectF(stampBounds);
            scaleMatrix = new Matrix();
        }

        scaleMatrix.setScale(scale, scale, savedBounds.centerX(), savedBounds.centerY());

        // 拡大縮小開始時の矩形からスケールをかける
        stampBounds.set(savedBounds);

        scaleMatrix.mapRect(stampBounds);

        // 短辺が最小サイズを下回る場合は、最小サイズになるスケールに補正する。
        float minScaleValue = Math.min(stampBounds.width(), stampBounds.height());
        float initialScaleValue = Math.min(savedBounds.width(), savedBounds.height());

        final float MIN_EDGE_SIZE = 20f;

        // The short side is kept at no less than 20 template units, e.g. saved short side 40 at
        // scale 0.25 gives 10, so the scale becomes 0.5 and the side becomes 20.
        if (minScaleValue < MIN_EDGE_SIZE) {
            scale = MIN_EDGE_SIZE / initialScaleValue;
            scaleMatrix.setScale(scale, scale, savedBounds.centerX(),
                    savedBounds.centerY());
            stampBounds.set(savedBounds);
            scaleMatrix.mapRect(stampBounds);
        }

        updateBounds();
        return scale;
    }

    /**
     * Maps stampBounds into view space: the layout origin plus the scaled position and size.
     * Nothing happens until template and layout rect are both set.
     */
    private void updateBounds() {
        if (templateRect == null || template == null) {
            return;
        }

        displayBounds.left = templateRect.left + stampBounds.left * scale;
        displayBounds.top = templateRect.top + stampBounds.top * scale;
        displayBounds.right = displayBounds.left + stampBounds.width() * scale;
        displayBounds.bottom = displayBounds.top + stampBounds.height() * scale;

        outlineBounds.left = displayBounds.left - touchPadding;
        outlineBounds.top = displayBounds.top - touchPadding;
        outlineBounds.right = displayBounds.right + touchPadding;
        outlineBounds.bottom = displayBounds.bottom + touchPadding;

        touchBounds.set(outlineBounds);

        // Grows the touch area evenly on all sides until the shorter side reaches minTouchSize,
        // e.g. a 30×80 outline with a 48 px minimum gets 9 px per side, giving 48×98.
        if (outlineBounds.width() < minTouchSize || outlineBounds.height() < minTouchSize) {
            float paddingForMinTouchSize = minTouchSize - Math
                    .min(outlineBounds.width(), outlineBounds.height());
            paddingForMinTouchSize /= 2;
            touchBounds.left -= paddingForMinTouchSize;
            touchBounds.top -= paddingForMinTouchSize;
            touchBounds.right += paddingForMinTouchSize;
            touchBounds.bottom += paddingForMinTouchSize;
            needsTouchPadding = true;
        } else {
            needsTouchPadding = false;
        }

        // Handles are centered on the touch-area corners before rotation; rotateRect then moves
        // only their centers about the stamp's center.
        moveHandleBounds.offsetTo((int)(touchBounds.left - moveHandleBounds.width() / 2),
                (int)(touchBounds.top - moveHandleBounds.height() / 2));
        rotateHandleBounds.offsetTo((int)(touchBounds.right - rotateHandleBounds.width() / 2),
                (int)(touchBounds.bottom - rotateHandleBounds.height() / 2));
        rotateMatrix.setRotate(rotation, displayBounds.centerX(), displayBounds.centerY());
        rotateRect(rotateMatrix, moveHandleBounds);
        rotateRect(rotateMatrix, rotateHandleBounds);

        // Invalidates the cached hit area because the touch bounds or rotation may have changed.
        clickableRegion.setEmpty();

        invalidate();

        if (pendingAnimation) {
            pendingAnimation = false;
            animateIn();
        }
    }

    /**
     * Starts at 1.2× and settles to full size with an overshoot over 500 ms, after animationDelay
     * plus 300 ms; the runnable makes the view and model visible just before it starts.
     */
    private void animateIn() {
        final ScaleAnimation animation = new ScaleAnimation(1.2f, 1, 1.2f, 1,
                displayBounds.centerX() + getLeft(), displayBounds.centerY() + getTop());
        animation.setInterpolator(new OvershootInterpolator(5.0f));
        animation.setDuration(500);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
                stamp.setVisible(true);
                startAnimation(animation);
            }
        }, animationDelay + 300);
    }

    /**
     * Moves the rect so its center lands on the rotated center, keeping its size and axis
     * alignment, with the offset truncated to ints. E.g. 90° about (100,100) moves a rect centered
     * at (150,100) to be centered at (100,150).
     */
    private void rotateRect(Matrix matrix, Rect rect) {
        float centerX = rect.exactCenterX(), centerY = rect.exactCenterY();
        float[] centers = new float[] { centerX, centerY };
        matrix.mapPoints(centers);
        rect.offset((int)(centers[0] - centerX), (int)(centers[1] - centerY));
    }

    /**
     * 押下状態を設定し、ハンドルのDrawableのStateに反映する。
     *
     * @param state 押下中であれば true
     */
    private void setElementPressed(boolean state) {
        pressed = state;

        if (moveHandleDrawable != null) {
            moveHandleDrawable.setState(state ? new int[] {android.R.attr.state_selected} : new int[]{});
        }

        if (rotateHandleDrawable != null) {
            rotateHandleDrawable.setState(pressed ? new int[]{ android.R.attr.state_selected} : new int[] {});
        }

        invalidate();
    }

    /**
     * True while the body is pressed, or while the rotate handle drawable's state has pressed or
     * selected; used only to decide the frame highlight.
     */
    private boolean isPressedState() {
        if (pressed) {
            return true;
        }
        if (rotateHandleDrawable == null) {
            return false;
        }
        for (int state : rotateHandleDrawable.getState()) {
            if (state == android.R.attr.state_pressed || state == android.R.attr.state_selected) {
                return true;
            }
        }
        return false;
    }
}
