/*
 * Draws one placed hand-print image over a template preview. While focus mode is 3, the user can
 * drag it, resize and rotate it with a corner handle, or pinch and twist it with two fingers, and
 * tapping the top-left action button posts an event. The model supplies center, scale and rotation
 * in template units. loadBitmap turns these into handPrintRect, and updateLayout maps that through
 * templateLayoutRect and templateScale into the screen rectangles, handle positions and rotation
 * matrix that onDraw and hit testing share. Nothing is laid out until both setTemplate and
 * setTemplateLayoutRect have run, and setPaperType must come before setTemplateLayoutRect to
 * affect clipping.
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
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

import org.greenrobot.eventbus.EventBus;
import app.event.HandPrintEvent;
import app.gesture.ScaleGestureDetector2;
import app.util.MatrixUtils;
import jp.veltevo.nengacore.model.EmbedHandPrint;
import jp.veltevo.nengacore.model.HandPrint;
import jp.veltevo.nengacore.model.Template;
import jp.co.sellalix.sevennenga_app.R;

/**
 * 配置された手形を表示するView。
 * タッチ操作で移動・拡大縮小・回転を行う。
 */
public class HandPrintView extends View implements FocusableModel, BitmapHolder {
	/**
	 * This is the model being edited. It is null until setEmbedHandPrint runs, which must happen
	 * before loadBitmap or any gesture, since those dereference it.
	 */
	private EmbedHandPrint embedHandPrint; // ロード元の配置オブジェクト
	private int paperType;
	private Template template;
	/**
	 * Released by releaseImage and rebuilt by loadBitmap whenever it is null or recycled; onDraw
	 * skips it in either state.
	 */
	private Bitmap handPrintBitmap; // 手形の画像。手形を描く元として使う。
	/**
	 * Screen rectangle the template occupies; while it is null, updateLayout returns without
	 * positioning anything.
	 */
	private Rect templateLayoutRect = null;
	/**
	 * Built in setTemplateLayoutRect; onDraw clips to it except in focus mode 3.
	 */
	private Rect clipRect = null; // 印字範囲。画像のフチのマージンなどの領域を除外するため
	/**
	 * Screen pixels per template unit. For example, a 1000 px wide layout for a 2000-unit template
	 * gives 0.5. It keeps its previous value when setTemplateLayoutRect runs without a template.
	 */
	private float templateScale = 1.0f; // テンプレートのPPIにあわせた画像の拡大率

	/**
	 * Mode 1, the default, makes isElementClickable false. Mode 3 installs the touch handler and
	 * shows the frame and handles. Any other value only commits and drops touch handling.
	 */
	private int focusMode = 1; // フォーカスモード

	private final Rect bitmapRect = new Rect(); // bitmapの貼り付け領域
	/**
	 * Example: a 200x100 bitmap centered at (500, 400) with model scale 1.5 becomes
	 * (400,350)-(600,450), then (350,325)-(650,475) after scaling about its center.
	 */
	private final RectF handPrintRect = new RectF(); // 手形の描画領域。回転を含まない状態での座標/サイズ
	private final RectF printRect = new RectF(); // 手形の印字領域。ここに対して手形を回転させるなどして描く。
	/**
	 * Angle in degrees used for drawing and saved to the model; it may be gestureRotation snapped
	 * to a multiple of 90.
	 */
	private float rotation;
	/**
	 * Accumulates every raw gesture delta without bound; rotateBy snaps from it, so the snap is
	 * judged on the true angle rather than the snapped one.
	 */
	private float gestureRotation; // 端数も含む、正確な回転角度を保持する。
	/**
	 * Rotation about printRect's center, shared by handle placement and the clickable region.
	 */
	private final Matrix rotationMatrix = new Matrix();

	private boolean snapping; // 回転の補正中か否かを示すフラグ。ハイライトするために使用。

	/**
	 * Non-null only during a resize. scaleClamped scales from this fixed start rect, so each
	 * factor is relative to the gesture start, not cumulative.
	 */
	private RectF baseRect = null; // 拡大処理の起点となる矩形
	/**
	 * Besides driving the resize, a non-null value tells commitTransform that an unsaved resize is
	 * pending.
	 */
	private Matrix scaleMatrix = null; // 拡大縮小処理用のMatrix

	private final RectF selectionRect = new RectF(); // 手形本体より一回り大きい選択枠の領域(=ハイライト用矩形)。selectionPaddingの余白を含む
	private float minSize = 0; // 選択枠の最小サイズ。これより小さい場合はクリック可能領域を大きくとる。
	/**
	 * This is selectionRect grown to at least minSize on its shorter side for touch. The handles
	 * sit on its top-left and bottom-right corners.
	 */
	private final RectF clickRect = new RectF();
	private boolean inflated = false; // clickRectが拡大されているか否かを示すフラグ

	private int styleMode = 0; // 0:枠に影を付ける、1:ハイライト枠を重ねる

	private final Paint normalPaint = new Paint(); // 非ポインタ押下状態の描画設定
	private final Paint pressedPaint = new Paint(); // ポインタ押下状態の描画設定
	private final Paint outlinePaint = new Paint(); // 非ポインタ押下状態の内側の描画設定
	private final Paint activePaint = new Paint(); // ポインタ押下状態の内側の描画設定
	private final Paint highlightPaint = new Paint(); // styleMode 1 用
	private final Paint fillPaint = new Paint(); // 矩形内部の描画設定

	private Drawable scaleDrawable; // 拡大縮小ボタンの画像
	private final Rect scaleRect = new Rect();
	private Drawable actionDrawable; // 各種アクションボタンの画像
	private final Rect actionRect = new Rect();

	private final Path clickPath = new Path();
	private final RectF clickBounds = new RectF();
	private final Region clickableRegion = new Region();

	/**
	 * Also drives the selected state of both handle drawables through setElementPressed.
	 */
	private boolean pressed = false; // ポインタ押下状態。選択時の見え方を切り替えるために使用する。

	private float selectionPadding; // 手形の矩形に対し、選択枠を大きくする余白のサイズ

	// アニメーションに関するフィールド -----

	private boolean animationPending = false; // アニメーションの設定待機中か否かのフラグ。レイアウトが決まったら呼ぶ
	/**
	 * playPopAnimation adds a fixed 300 ms to this value.
	 */
	private long animationDelay = 0; // アニメーションのディレイ(ms)

	private boolean highlightOnPress = false; // 同一コンポーネント内での押下時ハイライト/非ハイライト制御フラグ

	public HandPrintView(Context context) {
		this(context, null);
	}

	public HandPrintView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.HandPrintViewStyle);
	}

	public HandPrintView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// A zero defStyle falls back to the HandPrintViewStyle theme attribute, then to the
		// Editor_HandPrintView style. Every value read below also has a resource default.
		final TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
				R.styleable.HandPrintView, defStyle == 0 ? R.attr.HandPrintViewStyle
						: defStyle, R.style.Editor_HandPrintView);

		final Resources resources = getResources();
		scaleDrawable = styledAttrs
				.getDrawable(R.styleable.HandPrintView_scaleDrawable);
		actionDrawable = styledAttrs
				.getDrawable(R.styleable.HandPrintView_actionDrawable);
		if (scaleDrawable != null) {
			int scaleWidth = scaleDrawable.getIntrinsicWidth();
			int scaleHeight = scaleDrawable.getIntrinsicHeight();
			// Only the size matters here. The rect is centered on the origin, and updateLayout
			// later moves it so its center lands on a clickRect corner. Without a drawable it
			// stays empty, so it never contains a touch point.
			scaleRect.set((int) (scaleWidth / -2.0f),
					(int) (scaleHeight / -2.0f), (int) (scaleWidth / 2.0f),
					(int) (scaleHeight / 2.0f));
		}
		if (actionDrawable != null) {
			int actionWidth = actionDrawable.getIntrinsicWidth();
			int actionHeight = actionDrawable.getIntrinsicHeight();
			actionRect.set((int) (actionWidth / -2.0f),
					(int) (actionHeight / -2.0f), (int) (actionWidth / 2.0f),
					(int) (actionHeight / 2.0f));
		}

		int normalColor = styledAttrs.getColor(
				R.styleable.HandPrintView_normalColor, resources
						.getColor(R.color.normalColor));
		int pressedColor = styledAttrs.getColor(
				R.styleable.HandPrintView_pressedColor, resources
						.getColor(R.color.pressedColor));
		int fillColor = styledAttrs
				.getColor(R.styleable.HandPrintView_fillColor, resources
						.getColor(R.color.fillColor));
		float strokeWidth = styledAttrs.getDimension(
				R.styleable.HandPrintView_strokeWidth, resources
						.getDimension(R.dimen.strokeWidth));
		float outlineWidth = styledAttrs.getDimension(
				R.styleable.HandPrintView_outlineWidth, resources
						.getDimension(R.dimen.outlineWidth));
		float dashOn = styledAttrs.getDimension(
				R.styleable.HandPrintView_dashOn, resources
						.getDimension(R.dimen.dashOn));
		float dashOff = styledAttrs.getDimension(
				R.styleable.HandPrintView_dashOff, resources
						.getDimension(R.dimen.dashOff));
		styleMode = styledAttrs.getInt(R.styleable.HandPrintView_styleMode, 0);
		int shadowColor = styledAttrs.getColor(
				R.styleable.HandPrintView_shadowColor, resources
						.getColor(R.color.shadowColor));
		float shadowRadius = styledAttrs.getDimension(
				R.styleable.HandPrintView_shadowRadius, resources
						.getDimension(R.dimen.shadowRadius));
		float shadowDx = styledAttrs.getDimension(
				R.styleable.HandPrintView_shadowDx, resources
						.getDimension(R.dimen.shadowDx));
		float shadowDy = styledAttrs.getDimension(
				R.styleable.HandPrintView_shadowDy, resources
						.getDimension(R.dimen.shadowDy));
		int highlightColor = styledAttrs.getColor(
				R.styleable.HandPrintView_highlightColor, 0);
		highlightOnPress = styledAttrs.getBoolean(
				R.styleable.HandPrintView_highlightOnPress, false);

		normalPaint.setColor(normalColor);
		normalPaint.setStyle(Paint.Style.STROKE);
		normalPaint.setStrokeWidth(strokeWidth);
		// The dashed stroke alternates a drawn length of dashOn with a blank length of dashOff.
		normalPaint.setPathEffect(new DashPathEffect(new float[] { dashOn,
				dashOff }, 0));
		// ぼかし効果
		if (styleMode == 0) {
			normalPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy,
					shadowColor);
		}

		pressedPaint.setColor(pressedColor);
		pressedPaint.setStyle(Paint.Style.STROKE);
		pressedPaint.setStrokeWidth(strokeWidth);
		pressedPaint.setPathEffect(new DashPathEffect(new float[] { dashOn,
				dashOff }, 0));
		// ぼかし効果
		if (styleMode == 0) {
			pressedPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy,
					shadowColor);
		}

		// Configured only in mode 1; onDraw draws it under the dashed frame at 90 % of the frame's
		// stroke width.
		if (styleMode == 1) {
			highlightPaint.setColor(highlightColor);
			highlightPaint.setStyle(Paint.Style.STROKE);
			highlightPaint.setStrokeWidth(strokeWidth * 0.9f);
		}

		// These solid paints outline the enlarged touch rectangle, which is drawn only when
		// clickRect was inflated past selectionRect.
		outlinePaint.setColor(normalColor);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(outlineWidth);

		activePaint.setColor(pressedColor);
		activePaint.setStyle(Paint.Style.STROKE);
		activePaint.setStrokeWidth(outlineWidth);

		fillPaint.setColor(fillColor);
		fillPaint.setStyle(Paint.Style.FILL);

		minSize = resources.getDimension(R.dimen.minSize);
		selectionPadding = resources.getDimension(R.dimen.selectionPadding);

		// An empty region marks the cache as stale; getClickableRegion rebuilds it on demand.
		clickableRegion.setEmpty();

		// Must come after all attribute reads, since a recycled TypedArray can't be read.
		styledAttrs.recycle();
	}

	/**
	 * Only stores the template. templateScale and clipRect are derived from it in
	 * setTemplateLayoutRect, so call this first.
	 */
	public void setTemplate(Template template) {
		this.template = template;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * app.document.view.TemplateAwareView#setTargetSize(int, int)
	 */
	@Override
	public void setTargetSize(int width, int height) {
	}

	/*
	 * (non-Javadoc)
	 * @see app.document.view.FocusableModel#getFocusMode()
	 */
	@Override
	public int getFocusMode() {
		return focusMode;
	}

	/*
	 * (non-Javadoc)
	 * @see app.document.view.ClickableElementView#isElementClickable()
	 */
	@Override
	public boolean isElementClickable() {
		// Only mode 1 reports the element as not clickable; every other mode, including unknown
		// values, is clickable.
		if (focusMode == 1) {
			return false;
		} else {
			return true;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see app.document.view.FocusableModel#getModelObject()
	 */
	@Override
	public Object getModelObject() {
		return embedHandPrint;
	}

	/*
	 * (non-Javadoc)
	 * @see app.document.view.FocusableModel#isSameModel(java.lang.Object)
	 */
	@Override
	public boolean isSameModel(Object target) {
		if (target instanceof EmbedHandPrint) {
			// Identity is the model id, so a different EmbedHandPrint instance with the same id
			// counts as the same model.
			return ((EmbedHandPrint) target).getId() == embedHandPrint.getId();
		} else {
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see app.document.view.FocusableModel#getClickableRegion()
	 */
	@Override
	public Region getClickableRegion() {
		// 矩形に回転を適用してRegionを作る
		if (clickableRegion.isEmpty()) {
			// Rebuilt only after updateLayout has emptied the region. clickRect is rotated with
			// the same matrix as the drawing, and its rotated bounds, truncated to ints, clip the
			// region. The handle rectangles are not part of it; onTouch tests them separately.
			clickPath.reset();
			clickPath.addRect(clickRect, Path.Direction.CW);
			clickPath.transform(rotationMatrix);
			clickPath.computeBounds(clickBounds, true);
			clickableRegion.setPath(clickPath, new Region((int) clickBounds.left, (int) clickBounds.top, (int) clickBounds.right, (int) clickBounds.bottom));
		}
		return clickableRegion;
	}

	/*
	 * (non-Javadoc)
	 * @see app.document.view.FocusableModel#setFocusMode(int)
	 */
	@Override
	public void setFocusMode(int focusMode) {
		this.focusMode = focusMode;
		// Entering mode 3 creates a fresh TouchHandler, so no gesture state survives from an
		// earlier session.
		if (focusMode == 3) {
			setOnTouchListener(new TouchHandler(getContext()));
		} else {
			// Leaving edit mode saves any resize still in progress before touch input is dropped.
			commitTransform();
			setOnTouchListener(null);
		}
		invalidate();
	}

	/*
	 * (non-Javadoc)
	 * @see app.document.view.FocusableModel#recycle()
	 */
	@Override
	public void recycle() {
	}

	/*
	 * (non-Javadoc)
	 * @see app.document.view.BitmapHolder#loadImage()
	 */
	@Override
	public void loadImage() {
		loadBitmap();
	}

	/*
	 * (non-Javadoc)
	 * @see app.document.view.BitmapHolder#releaseImage()
	 */
	@Override
	public void releaseImage() {
		// After this, onDraw draws only frames. loadImage rebuilds the bitmap and recomputes
		// handPrintRect from the model.
		if (handPrintBitmap != null) {
			handPrintBitmap.recycle();
			handPrintBitmap = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see app.document.view.BitmapHolder#refreshImage()
	 */
	@Override
	public void refreshImage() {
		// Like loadImage, this reloads only when no usable bitmap is held; with a live bitmap it
		// changes nothing.
		loadBitmap();
	}

	/*
	 * (non-Javadoc)
	 * @see app.document.view.FocusableModel#setAnimationDelay(long)
	 */
	@Override
	public void setAnimationDelay(long animationDelay) {
		// The next updateLayout that gets past its guard consumes this flag. The animation
		// therefore starts at once if layout is known, and otherwise on the first later layout.
		animationPending = true;
		this.animationDelay = animationDelay;

		// レイアウトが確定していればアニメーションを開始する
		updateLayout();
	}

	/*
	 * (non-Javadoc)
	 * @see app.document.view.FocusableModel#setPressState(boolean)
	 */
	@Override
	public void setPressState(boolean pressed) {
		// 現在未対応
	}

	// アクションボタンのクリックを通知する
	private void postClickEvent() {
		// Carries the model object; subscribers on the default EventBus react to the action
		// button.
		EventBus.getDefault().post(new HandPrintEvent(embedHandPrint));
	}

	/**
	 * 配置対象の手形を選択する
	 * 
	 * @param embedHandPrint
	 *            ロード元となる配置済み手形インスタンス
	 */
	public void setEmbedHandPrint(EmbedHandPrint embedHandPrint) {
		// Both angles start from the saved rotation, so snapping continues from it. loadBitmap
		// below rebuilds the rectangle only when no usable bitmap is held.
		this.embedHandPrint = embedHandPrint;
		rotation = embedHandPrint.getRotation();
		this.gestureRotation = this.rotation;

		loadBitmap();
	}

	/**
	 * 配置対象の手形画像の実体(Bitmap)をロードする
	 */
	private void loadBitmap() {
		// 画像の読込みが完了していなければ読みに行く
		if (handPrintBitmap == null || handPrintBitmap.isRecycled()) {

			// getHandPrintBitmap may yield null. In that case handPrintRect and the layout keep
			// their previous values.
			HandPrint handPrint = this.embedHandPrint.getHandPrint();
			this.handPrintBitmap = handPrint.getHandPrintBitmap(getResources());

			if (handPrintBitmap == null) {
				return;
			}

			this.bitmapRect.left = this.bitmapRect.top = 0;
			this.bitmapRect.right = handPrintBitmap.getWidth();
			this.bitmapRect.bottom = handPrintBitmap.getHeight();

			// イメージの表示矩形を決定する
			handPrint.setWidth(handPrintBitmap.getWidth());
			// The model's image size is overwritten with the decoded bitmap's pixel size, which
			// the centering offset below uses.
			handPrint.setHeight(handPrintBitmap.getHeight());
			handPrintRect.set(bitmapRect);
			// Centers the unscaled image on the model's center point.
			handPrintRect.offset(this.embedHandPrint.getCenterX()
					- handPrint.getWidth() / 2.0f, this.embedHandPrint
					.getCenterY() - handPrint.getHeight() / 2.0f);

			// scale
			this.scaleMatrix = new Matrix();
			// Applies the saved model scale about the center, so the center stays fixed.
			this.scaleMatrix.setScale(this.embedHandPrint.getScale(), this.embedHandPrint.getScale(), handPrintRect.centerX(), handPrintRect.centerY());
			this.scaleMatrix.mapRect(handPrintRect);
			// Reset right after use; otherwise commitTransform would treat this load as an unsaved
			// resize and multiply the model scale again.
			this.scaleMatrix = null;

			updateLayout();
		}
	}

	/**
	 * 矩形の中心をマトリクスで変換した位置へ、サイズを保ったまま移動する
	 */
	private void transformRectCenter(Matrix src, Rect rect) {
		// Only the rect's center is moved, by an offset truncated to ints, so handle icons keep
		// their size and stay upright on a rotated frame. Example: rotating 90 degrees about (100,
		// 100) moves a rect centered at (150, 100) to center (100, 150).
		float centerX = rect.exactCenterX();
		float centerY = rect.exactCenterY();
		float[] startPoints = new float[] { centerX, centerY };
		src.mapPoints(startPoints);
		rect.offset((int) (startPoints[0] - centerX),
				(int) (startPoints[1] - centerY));
	}

	/**
	 * クリック・ドロップ位置にオブジェクトを移動する。
	 */
	private void placeAt(int x, int y) {
		// x and y are the screen position wanted for printRect's top-left, converted here to
		// template units; the size is unchanged. Example: layout left 40, templateScale 0.5 and x
		// = 140 give a left of 200.
		handPrintRect.offsetTo(
				(x - templateLayoutRect.left) / templateScale,
				(y - templateLayoutRect.top) / templateScale);
		updateLayout();
	}

	/**
	 * Callers pass degrees, and the delta is subtracted to match their start-minus-current angle
	 * convention.
	 */
	private void rotateBy(float deltaRad) {

		gestureRotation = gestureRotation - deltaRad;

		// 90度の整数倍からEPSILON未満の角度ならその位置にクランプ
		float EPSILON = 5.0f;

		// Java's % keeps the dividend's sign, so floor lies in (-90, 90), and the three cases snap
		// to the nearest multiple of 90 within 5 degrees. Examples: 93 gives 90, 87 gives 90, -88
		// gives -90, and 45 stays 45 with no snap.
		float floor = gestureRotation % 90;

		if ((-EPSILON < floor) && (floor < EPSILON)) {
			rotation = gestureRotation - floor;
			// While snapping is set, onDraw uses the highlight paint as the angle is held at a
			// right angle.
			snapping = true;
		} else if ((floor > 0) && (-EPSILON < floor - 90)
				&& (floor - 90 < EPSILON)) {
			rotation = gestureRotation - floor + 90;
			snapping = true;
		} else if ((floor < 0) && (-EPSILON < floor + 90)
				&& (floor + 90 < EPSILON)) {
			rotation = gestureRotation - floor - 90;
			snapping = true;
		} else {
			rotation = gestureRotation;
			snapping = false;
		}
		updateLayout();
	}

	/**
	 * 指定位置へ移動し、中心座標を配置オブジェクトに反映する
	 */
	private void moveTo(int x, int y) {
		// Unlike placeAt, this also saves the new center to the model, rounded to whole template
		// units.
		placeAt(x, y);
		embedHandPrint.setCenterX(Math.round(handPrintRect.centerX()));
		embedHandPrint.setCenterY(Math.round(handPrintRect.centerY()));
	}

	/**
	 * 回転させ、角度を配置オブジェクトに反映する
	 */
	private void rotateTo(float deltaDegrees) {
		// The angle is saved and snapping is cleared, so the snap highlight ends with the gesture.
		rotateBy(deltaDegrees);
		embedHandPrint.setRotation(rotation);
		snapping = false;
	}

	/**
	 * Finishes a resize. scaleClamped rescales from baseRect, the gesture state is cleared so the
	 * next resize starts from the result, and the model scale is multiplied by the effective
	 * factor. For example, a saved 1.5 and a factor of 2 give 3.0.
	 */
	private void scaleHandPrint(float scale) {
		float clampedScale = scaleClamped(scale);
		// 変換完了。座標とscaleを更新する

		baseRect = null; // 保持している前回からの変化情報をリセットする
		scaleMatrix = null;

		this.embedHandPrint.setCenterX(Math.round(handPrintRect.centerX()));
		this.embedHandPrint.setCenterY(Math.round(handPrintRect.centerY()));

		// 適用済みスケールを見て、scaleに掛け算する
		this.embedHandPrint.setScale(this.embedHandPrint.getScale()
				* clampedScale);
	}

	private float scaleClamped(float scale) {
		// Zero becomes a tiny positive factor, which the minimum-size rule below then raises.
		if (scale == 0.0f) {
			scale = 0.00001f;
		}

		// The first call of a resize captures the start rect; later calls reuse it.
		if (baseRect == null) {
			// 現在の矩形を起点として保持する
			baseRect = new RectF(this.handPrintRect);

			// 新規にマトリクスを生成
			scaleMatrix = new Matrix();
		}

		// マトリクスを更新
		scaleMatrix.setScale(scale, scale, baseRect.centerX(), baseRect.centerY());

		// 新旧の座標をマッピング
		handPrintRect.set(baseRect);
		// handPrintRect is always recomputed from baseRect, so the factor is absolute for the
		// gesture rather than multiplied onto the last frame.
		scaleMatrix.mapRect(handPrintRect);

		// 短辺が最小長を下回る場合は最小長に合わせた倍率にする
		float scaledMinLength = Math.min(handPrintRect.width(), handPrintRect.height());
		// The shorter side may not drop below 20 template units. Example: a 200x100 base and
		// factor 0.1 give 20x10, so the factor becomes 20 / 100 = 0.2 and the rect 40x20.
		if (scaledMinLength < 20.0f) {
			scale = 20.0f / Math.min(baseRect.width(), baseRect.height());
			// マトリクスを更新
			scaleMatrix.setScale(scale, scale, baseRect.centerX(), baseRect.centerY());

			// 新旧の座標をマッピング
			handPrintRect.set(baseRect);
			scaleMatrix.mapRect(handPrintRect);
		}

		updateLayout();

		// Returns the factor actually applied, which scaleHandPrint multiplies into the model
		// scale.
		return scale;
	}

	private void commitTransform() {
		// There is nothing to save unless a resize is in progress, shown by a non-null
		// scaleMatrix.
		if (this.scaleMatrix == null) {
			return;
		}

		this.embedHandPrint.setCenterX(Math.round(handPrintRect.centerX()));
		this.embedHandPrint.setCenterY(Math.round(handPrintRect.centerY()));

		// MatrixUtils reads the factor from the current resize matrix, and the rotation is saved
		// alongside it.
		float scale = MatrixUtils.getScaleFactor(scaleMatrix);

		this.embedHandPrint.setScale(this.embedHandPrint.getScale() * scale);
		this.embedHandPrint.setRotation(this.rotation);
		snapping = false;

		// 保持されている座標等の情報を更新
		baseRect = null;
		scaleMatrix = null;
	}

	/**
	 * Shrinks from 120 % to full size with an overshoot bounce over 500 ms, pivoting on
	 * printRect's center shifted by the view's own left and top.
	 */
	private void playPopAnimation() {
		final float fromX = 1.2f;
		final float toX = 1.0f;
		final float fromY = 1.2f;
		final float toY = 1.0f;
		final float pivotX = printRect.centerX() + getLeft();
		final float pivotY = printRect.centerY() + getTop();
		final Animation animation = new ScaleAnimation(fromX, toX, fromY, toY,
				pivotX, pivotY);
		animation.setInterpolator(new OvershootInterpolator(5.0f)); // bounce
		animation.setDuration(500);

		// The view and the model are made visible only when the delayed start fires,
		// animationDelay plus 300 ms later.
		postDelayed(new Runnable() {
			public void run() {
				setVisibility(View.VISIBLE);
				embedHandPrint.setVisible(true);
				HandPrintView.this.startAnimation(animation);
			}

		}, animationDelay + 300);
	}

	/**
	 * 選択枠・操作ボタンの位置と寸法、タッチ可能領域を一括で再計算する
	 */
	private void updateLayout() {
		// Nothing is positioned until both the layout rect and the template are known, and a
		// pending animation also waits until then.
		if (templateLayoutRect == null || this.template == null) {
			return;
		}

		// 印字領域を示す矩形の座標を決定する(回転前)
		printRect.left = templateLayoutRect.left + handPrintRect.left
				* templateScale;
		// Example: layout left 40, handPrintRect.left 200 and templateScale 0.5 give
		// printRect.left 140. Width and height scale the same way.
		printRect.top = templateLayoutRect.top + handPrintRect.top
				* templateScale;

		printRect.right = printRect.left + handPrintRect.width()
				* templateScale;
		printRect.bottom = printRect.top + handPrintRect.height()
				* templateScale;

		// 選択枠のboundsを計算して設定する
		selectionRect.left = printRect.left - selectionPadding;
		// selectionRect is printRect padded by selectionPadding on every side, still unrotated.
		selectionRect.top = printRect.top - selectionPadding;
		selectionRect.right = printRect.right + selectionPadding;
		selectionRect.bottom = printRect.bottom + selectionPadding;
		clickRect.set(selectionRect);

		// 選択枠の大きさが決められたサイズより小さくなった場合は選択範囲を許容範囲に広げる
		if ((selectionRect.width() < minSize)
				|| (selectionRect.height() < minSize)) {
			// The shorter side decides, and the same margin is added to all four edges. Example:
			// minSize 96 and a 60x120 frame give a margin of 18, so clickRect becomes 96x156.
			float leftMargin = minSize
					- Math.min(selectionRect.width(), selectionRect.height());
			leftMargin /= 2.0f;
			clickRect.left -= leftMargin;
			clickRect.top -= leftMargin;
			clickRect.right += leftMargin;
			clickRect.bottom += leftMargin;
			inflated = true;
		} else {
			inflated = false;
		}

		// Places the action button's center on clickRect's top-left corner and the scale handle's
		// center on its bottom-right, before rotation; width / 2 is integer division.
		actionRect.offsetTo(
				(int) (clickRect.left - actionRect.width() / 2),
				(int) (clickRect.top - actionRect.height() / 2));
		scaleRect.offsetTo((int) (clickRect.right - scaleRect.width() / 2),
				(int) (clickRect.bottom - scaleRect.height() / 2));

		// 回転情報を更新
		rotationMatrix.setRotate(rotation, printRect.centerX(),
				printRect.centerY());
		// Then moves both handles with the frame's rotation while keeping their icons upright.
		transformRectCenter(rotationMatrix, actionRect);
		transformRectCenter(rotationMatrix, scaleRect);

		// The layout changed, so the cached touch region must be rebuilt on next use.
		clickableRegion.setEmpty();

		invalidate();

		// Cleared before playing, so the animation runs once per setAnimationDelay.
		if (animationPending) {
			animationPending = false;
			playPopAnimation();
		}
	}

	/**
	 * Read only inside setTemplateLayoutRect, so set it beforehand.
	 */
	public void setPaperType(int paperType) {
		this.paperType = paperType;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * app.document.view.FocusableModel#setTemplateLayoutRect(android.graphics
	 * .Rect)
	 */
	@Override
	public void setTemplateLayoutRect(Rect templateRect) {
		// The rect is kept by reference. If no template is set yet, only the rect is stored and
		// updateLayout returns early.
		this.templateLayoutRect = templateRect;

		if (this.template != null && templateRect != null) {
			// テンプレート座標から画面座標への倍率
			this.templateScale = ((float) templateRect.width())
					/ ((float) this.template.getWidth());

			// 用紙種別1は印字マージンを除外しない
			if (paperType == 1) {
				this.clipRect = new Rect(this.templateLayoutRect);
			} else {
				// Other paper types shrink the clip by the template's print margins, converted to
				// screen pixels and truncated to ints.
				this.clipRect = new Rect((int) (this.templateLayoutRect.left + this.template.getPrintMarginLeft() * this.templateScale),
						(int) (this.templateLayoutRect.top + this.template.getPrintMarginTop() * this.templateScale),
						(int) (this.templateLayoutRect.right - this.template.getPrintMarginRight() * this.templateScale),
						(int) (this.templateLayoutRect.bottom - this.template.getPrintMarginBottom() * this.templateScale));
			}
		}

		// 各種レイアウトを再計算し、再描画する
		updateLayout();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Nothing, not even the handles, is drawn unless the view is VISIBLE.
		if (this.getVisibility() != View.VISIBLE) {
			return;
		}
		canvas.save();

		// フォーカスモード3以外では印字範囲でクリップする
		if (focusMode != 3 && clipRect != null) {
			// Outside edit mode the image is cut to the printable area; in mode 3 it is shown
			// whole.
			canvas.clipRect(clipRect, Region.Op.INTERSECT);
		}

		// The bitmap, fill and frames are all drawn in this rotated space around printRect's
		// center.
		canvas.rotate(rotation, printRect.centerX(), printRect.centerY());

		if (handPrintBitmap != null && !handPrintBitmap.isRecycled()) {
			// The whole bitmap, bitmapRect, is stretched into printRect with no paint.
			canvas.drawBitmap(handPrintBitmap, bitmapRect, printRect, null);
		}

		// アクティブ状態の選択欄を囲む矩形を描画
		if (focusMode == 3) {
			if (pressed) {
				// The fill appears only while the element is pressed.
				canvas.drawRect(selectionRect, fillPaint);
			}

			// Snapping always highlights, while the press state highlights only when
			// highlightOnPress is set in the style.
			boolean highlight = snapping || (highlightOnPress && isHighlighted());
			// The enlarged touch rect is outlined only when it differs from the selection frame.
			if (inflated) {
				if (highlight) {
					canvas.drawRect(clickRect, activePaint);
				} else {
					canvas.drawRect(clickRect, outlinePaint);
				}
			}

			if (styleMode == 1) {
				// ハイライト枠を下に敷く
				canvas.drawRect(selectionRect, highlightPaint);
			}

			// ハイライト中は押下色の枠を描く
			if (highlight) {
				canvas.drawRect(selectionRect, pressedPaint);
			} else {
				canvas.drawRect(selectionRect, normalPaint);
			}
		}

		// Restored before the handles are drawn, so they appear unrotated at the positions
		// updateLayout already rotated.
		canvas.restore();

		// 操作ボタンを描画
		if (focusMode == 3) {
			if (actionDrawable != null) {
				actionDrawable.setBounds(actionRect);
				actionDrawable.draw(canvas);
			}

			if (scaleDrawable != null) {
				scaleDrawable.setBounds(scaleRect);
				scaleDrawable.draw(canvas);
			}
		}
	}

	/**
	 * True while pressed, or while the scale drawable is pressed or selected, as set by
	 * setElementPressed or by the scale-handle touch.
	 */
	private boolean isHighlighted() {
		if (pressed) {
			return true;
		}

		// 拡大縮小ボタンが押下・選択状態ならハイライトする
		if (scaleDrawable == null) {
			return false;
		}

		int[] state = scaleDrawable.getState();
		for (int i : state) {
			if ((i == android.R.attr.state_pressed)
					|| (i == android.R.attr.state_selected)) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Always takes the full size offered by the parent, whatever the spec mode.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));

	}

	@Override
	public boolean performClick() {
		super.performClick();
		return false;
	}

	/**
	 * Pressing puts both handle drawables in the selected state and releasing clears them. This
	 * overwrites any pressed state set on ACTION_DOWN.
	 */
	private void setElementPressed(boolean pressed) {
		this.pressed = pressed;

		// 各ボタンのpressed状態に対応したresourceに切り替え
		if (actionDrawable != null) {
			int[] actionState = pressed ? new int[] { android.R.attr.state_selected }
					: new int[] {};
			actionDrawable.setState(actionState);
		}

		// resourceの切り替え
		if (scaleDrawable != null) {
			int[] scaleState = pressed ?
					new int[] { android.R.attr.state_selected } :
					new int[] {};
			scaleDrawable.setState(scaleState);
		}

		invalidate();
	}

	/**
	 * 配置対象オブジェクトへのタッチイベントを処理し、各種操作を行う
	 */
	private class TouchHandler implements OnTouchListener, ScaleGestureDetector2.Listener {
		/** タッチ開始時に対象オブジェクトとポインタの座標関係を保持する */
		private float startOffsetX, startOffsetY;

		/** タッチ開始時のポインタ座標と回転の中心 */
		private float touchStartX, touchStartY;
		/**
		 * Screen center of printRect at the start of a handle drag; radius and angle are measured
		 * from it.
		 */
		private float pivotX, pivotY;

		/**
		 * Grab distance minus maxRadius, so the starting grab maps to a factor of 1. Example:
		 * maxRadius 100 and a grab 110 px away give 10; dragging to 160 px then gives (160 - 10) /
		 * 100 = 1.5.
		 */
		private float startRadius;
		/**
		 * Half the diagonal of selectionRect at touch-down; it is the divisor that turns handle
		 * distance into a scale factor.
		 */
		private float maxRadius;
		/**
		 * Updated after every move, so rotateBy receives only the change since the last event.
		 */
		private double startAngle;

		/** 現在の処理モード */
		private int touchMode;

		/** スケーリング、回転ジェスチャーの処理 */
		private ScaleGestureDetector2 scaleDetector;

		/**
		 * Absolute finger span at pinch start; every pinch ratio is relative to it.
		 */
		private float startSpan;

		/** 直近に適用したジェスチャーの拡大率 */
		private float currentSpan;

		/**
		 * A new handler, with a fresh detector and state, is created each time focus mode 3 is
		 * entered.
		 */
		public TouchHandler(Context context) {
			scaleDetector = new ScaleGestureDetector2(context, this);
		}

		/**
		 * まずマルチタッチ判定を先に
		 * ジェスチャー操作(回転+拡大縮小)から処理する
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Two or more fingers always go to the pinch detector. The one exception is a newly
			// added finger when no pointer lies in the clickable region; that event is ignored.
			if (event.getPointerCount() > 1) {
				// 指を増やしたときに、どのポインタもクリック領域外なら無視
				if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
					boolean anyPointerInRegion = false;
					Region region = getClickableRegion();
					for (int i = 0; i < event.getPointerCount(); i++) {
						if (region.contains((int) event.getX(i), (int) event.getY(i))) {
							anyPointerInRegion = true;
							break;
						}
					}
					if (!anyPointerInRegion) {
						return false;
					}
				}

				// Forcing NO_ACTION stops a one-finger drag or handle gesture from resuming when
				// the fingers drop back to one.
				scaleDetector.onTouchEvent(event);
				// マルチタッチの時は実行中のジェスチャーモードに関わらず強制的に戻す
				touchMode = TouchMode.NO_ACTION;

				return true;
			}

			final int action = event.getActionMasked();
			switch (action) {
			// Hit testing checks the action button, then the scale handle, then the rotated body
			// region, so a handle wins where it overlaps the body.
			case MotionEvent.ACTION_DOWN:
				float downx = event.getX();
				float downy = event.getY();
				// actionRectを優先
				if (actionRect.contains((int) downx, (int) downy)) {
					touchMode = TouchMode.ACTION_BUTTON;
					// pressed状態をセット
					if (actionDrawable != null) {
						actionDrawable
								.setState(new int[] { android.R.attr.state_pressed });
					}
					invalidate();
					return true;
				}

				// 次にscaleRect
				if (scaleRect.contains((int) downx, (int) downy)) {
					touchMode = TouchMode.SCALE_BUTTON;
					if (scaleDrawable != null) {
						scaleDrawable
								.setState(new int[] { android.R.attr.state_pressed });
					}
					if (actionDrawable != null) {
						actionDrawable
								.setState(new int[] { android.R.attr.state_selected });
					}

					// The radius and angle below are measured from the unrotated frame center,
					// which is also the rotation pivot.
					pivotX = printRect.centerX();
					pivotY = printRect.centerY();

					// ツマミで掴んだ位置の中央からの距離を保持
					touchStartX = event.getX();
					touchStartY = event.getY();
					float diffX = touchStartX - pivotX;
					float diffY = touchStartY - pivotY;
					maxRadius = (float) (Math.sqrt(Math.pow(selectionRect.width() / 2.0f, 2) + Math.pow(selectionRect.height() / 2.0f, 2)));
					startRadius = (float) Math.sqrt(Math.pow(diffX, 2) + Math.pow(diffY, 2)) - maxRadius;
					// atan2 gives radians on the y-down screen; deltas are converted to degrees
					// before rotateBy.
					startAngle = Math.atan2(diffY, diffX);
					return true;
				}

				if (getClickableRegion().contains((int) downx, (int) downy)) {
					touchMode = TouchMode.DRAG;

					// The frame's top-left at touch-down; each move adds the pointer's travel to
					// it.
					startOffsetX = printRect.left;
					startOffsetY = printRect.top;
					touchStartX = event.getX();
					touchStartY = event.getY();

					setElementPressed(true);
					return true;
				}

				// A touch outside every target falls out of the switch and returns false, leaving
				// the event unconsumed.
				touchMode = TouchMode.NO_ACTION;
				break;
			case MotionEvent.ACTION_UP:
				float upx = event.getX();
				float upy = event.getY();
				// A release with no active target only resets the drawables, saves any pending
				// resize and leaves the event unconsumed.
				if (touchMode == TouchMode.NO_ACTION) {
					if (actionDrawable != null) {
						actionDrawable.setState(new int[] {});
					}
					if (scaleDrawable != null) {
						scaleDrawable.setState(new int[] {});
					}

					commitTransform();

					invalidate();
					return false;
				} else if (touchMode == TouchMode.ACTION_BUTTON) {
					if (actionDrawable != null) {
						actionDrawable.setState(new int[] {});
					}
					// Reached only if the finger never left actionRect, since leaving it switches
					// the mode to NO_ACTION.
					postClickEvent();
				} else if (touchMode == TouchMode.SCALE_BUTTON) {
					if (scaleDrawable != null) {
						scaleDrawable.setState(new int[] {});
					}
					if (actionDrawable != null) {
						actionDrawable.setState(new int[] {});
					}

					// Uses the same radius-to-factor mapping as the moves. Here scaleHandPrint and
					// rotateTo also write scale, center and angle to the model.
					float toDiffX = upx - pivotX;
					float toDiffY = upy - pivotY;
					float toRadius = (float) Math.sqrt(Math.pow(toDiffX, 2) + Math.pow(toDiffY, 2)) - startRadius;
					if (toRadius < 0) toRadius = 0;
					scaleHandPrint(toRadius / maxRadius);
					double toAngle = Math.atan2(toDiffY, toDiffX);
					// Because startAngle advanced on each move, this is only the turn since the
					// last move event.
					double deltaAngle = startAngle - toAngle;
					rotateTo((float) Math.toDegrees(deltaAngle));
				} else if (touchMode == TouchMode.DRAG) {
					// Uses the same position formula as the moves, but moveTo also saves the
					// center to the model.
					moveTo((int) (upx - touchStartX + startOffsetX), (int) (upy - touchStartY + startOffsetY));
				}

				// Every consumed release ends the gesture and clears the press state.
				touchMode = TouchMode.NO_ACTION;
				setElementPressed(false);
				return true;
			case MotionEvent.ACTION_MOVE:
				float movex = event.getX();
				float movey = event.getY();
				// Moves with no active target are not consumed.
				if (touchMode == TouchMode.NO_ACTION) {
					return false;
				} else if (touchMode == TouchMode.ACTION_BUTTON) {
					if (!actionRect.contains((int) movex, (int) movey)) {
						// 現在の位置がactionRectのhit領域外ならpressed状態を解除
						if (actionDrawable != null) {
							actionDrawable.setState(new int[] {});
						}
						invalidate();
						// Sliding off the action button cancels it, so the later release posts no
						// event.
						touchMode = TouchMode.NO_ACTION;
						return false;
					}
				} else if (touchMode == TouchMode.SCALE_BUTTON) {
					float toDiffX = movex - pivotX;
					float toDiffY = movey - pivotY;
					float toRadius = (float) Math.sqrt(Math.pow(toDiffX, 2) + Math.pow(toDiffY, 2)) - startRadius;
					if (toRadius < 0) toRadius = 0;
					// This is a live preview only: scaleClamped updates the rectangle from
					// baseRect without touching the model.
					scaleClamped(toRadius / maxRadius);
					double toAngle = Math.atan2(toDiffY, toDiffX);
					double deltaAngle = startAngle - toAngle;
					rotateBy((float) Math.toDegrees(deltaAngle));
					startAngle = toAngle;
				} else if (touchMode == TouchMode.DRAG) {
					// placeAt moves only the view-side rect; the model center is saved on release.
					placeAt((int) (movex - touchStartX + startOffsetX), (int) (movey - touchStartY + startOffsetY));
				}

				return true;
			default:
				return false;
			}

			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector2 detector) {
			// Saves any resize still open from a handle drag, so the pinch starts from the current
			// rectangle.
			commitTransform();

			startSpan = Math.abs(detector.getCurrentSpan());
			// 1.0 matches the ratio at pinch start and serves as the first accepted value for the
			// jump check.
			currentSpan = 1.0f;

			setElementPressed(true);

			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector2 detector) {
			// Rotation is applied on every scale callback, whether or not the span change is
			// accepted.
			rotateBy(detector.getRotationDegreesDelta());

			// 開始時からのspanの比率を拡大率とする
			float currentScale = Math.abs(detector.getCurrentSpan()) / startSpan;
			// A zero previous ratio, such as the field's initial value, is replaced by the current
			// one, giving a spanDelta of 1.
			if (currentSpan == 0) {
				currentSpan = currentScale;
			}

			// 前回からの変化が大きすぎる場合は反映しない
			float spanDelta = currentSpan / currentScale;
			// Ratios more than ten times larger or smaller than the last accepted one are dropped
			// for this event. Example: a last value of 1.5 and a new 0.1 give 15, so the frame
			// stays at 1.5.
			if (!(spanDelta > 10.0f || spanDelta < 0.1f)) {
				scaleClamped(currentScale);
				currentSpan = currentScale;
			}

			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector2 detector) {
			// 回転量と拡大率を確定する
			rotateTo(detector.getRotationDegreesDelta());

			// The final ratio comes from the previous span reported by the detector.
			float currentScale = Math.abs(detector.getPreviousSpan()) / startSpan;

			// If that final ratio jumps too far from the last accepted one, the last accepted
			// ratio is saved instead.
			float spanDelta = currentSpan / currentScale;
			if (spanDelta > 10.0f || spanDelta < 0.1f) {
				// 変化が大きすぎる場合は直前に反映した拡大率で確定する
				scaleHandPrint(currentSpan);
			} else {
				scaleHandPrint(currentScale);
				setElementPressed(false);
			}
		}
	}

	/**
	 * Plain int constants for touchMode; NO_ACTION is 0, which is also the field's initial value.
	 */
	private class TouchMode {
		/** ドラッグモード(平行移動) */
		public static final int DRAG = 1;
		/** アクションボタン操作モード */
		public static final int ACTION_BUTTON = 2;
		/** 特に処理しない(領域外への直接操作など) */
		public static final int NO_ACTION = 0;
		/** スケールボタン操作モード */
		public static final int SCALE_BUTTON = 3;
	}

}
