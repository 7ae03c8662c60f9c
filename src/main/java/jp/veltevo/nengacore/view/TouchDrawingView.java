/*
 * Lets the user draw freehand strokes with touch. Each touch gesture builds a Path in currentPath,
 * which moves into the paths list on up, cancel or the next down. onDraw paints every stroke in
 * paths, plus any stroke in progress, with one shared Paint. renderToBitmap redraws those strokes
 * scaled into a bitmap of the requested size. onMeasure shrinks the view to the aspect ratio
 * passed to setTargetSize. Touch positions are raw screen coordinates minus the visible rectangle
 * stored in onLayout, and touches are ignored until setEnableTouchDrawing(true).
 */
package jp.veltevo.nengacore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Viewにタッチ入力で手書き描写用クラス.
 */
public class TouchDrawingView extends View {
    /**
     * This width is in dp and is multiplied by the display density, so a density of 3.0 gives
     * 30px.
     */
    private static final int MIN_STROKE_WIDTH_DP = 10;
    private Path currentPath;
    private Paint paint;
    /**
     * The target size stays null until setTargetSize is called; until then onMeasure falls back to
     * the default measuring.
     */
    private PointF targetSize;
    private float strokeWidth;

    /**
     * This holds the finished strokes in drawing order, as raw Path entries.
     */
    private List paths;
    private List redoPaths;

    private float touchDownX;
    private float touchDownY;
    /**
     * This records whether the current stroke has left its touch-down point; a stroke that never
     * moved is extended by one pixel so it still shows as a dot.
     */
    private boolean hasMoved = false;

    /**
     * The rectangle is refreshed on every layout and turns raw screen coordinates into view
     * coordinates.
     */
    private Rect globalVisibleRect = new Rect();

    private boolean touchDrawingEnabled = false;

    public TouchDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * 確定状態としてリストに追加.
     */
    private void commitCurrentPath() {
        // Only a non-empty stroke is moved into paths; otherwise currentPath keeps its value.
        if (currentPath != null && !currentPath.isEmpty()) {
            paths.add(currentPath);
            currentPath = null;
        }
        onStackChanged();
    }

    /**
     * パスのスタック変更時に呼ばれる.
     */
    private void onStackChanged() {
    }

    /**
     * パスの初期化.
     */
    private void initPaint() {
        float density = getResources().getDisplayMetrics().density;
        strokeWidth = MIN_STROKE_WIDTH_DP * density;
        paths = new ArrayList();
        redoPaths = new ArrayList();
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Bitmapを描写.
     * @param target Target bitmap
     */
    public void drawTo(Bitmap target) {
        // The stroke in progress is committed first so that it is included through paths. The
        // strokes are drawn in view coordinates and are not scaled.
        commitCurrentPath();

        Canvas canvas  = new Canvas(target);
        Iterator iter = paths.iterator();
        while (iter.hasNext()) {
            canvas.drawPath((Path) iter.next(), paint);
        }

        if (currentPath != null) {
            canvas.drawPath(currentPath, paint);
        }
    }

    /**
     * 出力サイズ指定(横幅)でBitmap生成.
     * @param width 横幅
     * @return 生成ビットマップ
     */
    public Bitmap renderToBitmap(int width, int height) {
        // The scale comes from the width alone and is used for both axes. Example: a view 540px
        // wide rendered at width 1080 gives scale 2, so a 30px stroke becomes 60px. The Paint is
        // copied so the view's own stroke width does not change, and dst is reset after each path
        // so it can be reused.
        commitCurrentPath();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Matrix mat = new Matrix();
        float scale = width / (float) getWidth();
        mat.postScale(scale, scale);

        Paint paint = new Paint(this.paint);
        paint.setStrokeWidth(strokeWidth * scale);

        Path dst = new Path();
        Iterator iter = paths.iterator();
        while (iter.hasNext()) {
            Path src = (Path) iter.next();
            src.transform(mat, dst);
            canvas.drawPath(dst, paint);
            dst.reset();
        }
        return bitmap;
    }

    /**
     * クリア.
     */
    public void clear() {
        // Committing before clearing means a stroke in progress is cleared too.
        commitCurrentPath();
        paths.clear();
        invalidate();
        onStackChanged();
    }

    /**
     * onMeasure時の基準サイズ設定.
     * @param width 横幅
     * @param height 縦幅
     */
    public void setTargetSize(int width, int height) {
        // requestLayout makes onMeasure run again with the new ratio.
        this.targetSize = new PointF(width, height);
        requestLayout();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * 描画処理.
     * @param canvas キャンバス
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Iterator iter = paths.iterator();
        while (iter.hasNext()) {
            canvas.drawPath((Path) iter.next(), paint);
        }

        if (currentPath != null) {
            canvas.drawPath(currentPath, paint);
        }
    }

    /**
     * レイアウト変更入力直後処理.
     * @param changed 変更の有無
     * @param left 左
     * @param top 上
     * @param right 右
     * @param bottom 下
     */
    @Override
    protected void onLayout(boolean changed, int left, int top,
            int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        getGlobalVisibleRect(globalVisibleRect);
    }

    /**
     * 基準サイズに合わせて小さくする.
     * @param widthMeasureSpec 横幅
     * @param heightMeasureSpec 縦幅
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: specs 1080x1080 and target 1000x1480 give a ratio of 1.0, which is at least the
        // target's 0.676. The height therefore stays 1080 and the width becomes
        // round(1080*1000/1480)=730. The spec sizes are used whatever the measure mode.
        if (targetSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int view1x1w = MeasureSpec.getSize(widthMeasureSpec);
        int view1x1h = MeasureSpec.getSize(heightMeasureSpec);
        float ratio1x1 = view1x1w / (float) view1x1h;
        float targetRatio = targetSize.x / targetSize.y;

        int newWidth, newHeight;
        if (ratio1x1 >= targetRatio) {
            newHeight = view1x1h;
            newWidth = Math.round(view1x1h * targetSize.x / targetSize.y);
        } else {
            newWidth = view1x1w;
            newHeight =  Math.round(view1x1w * targetSize.y / targetSize.x);
        }
        setMeasuredDimension(newWidth, newHeight);
    }

    /**
     * ストローク描写処理.
     * @param event ユーザー操作
     * @return 処理をViewにて実行する場合はtrue
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchDrawingEnabled) {
            return false;
        }

        // Subtracting the global visible rectangle turns the screen position into a position
        // inside this view.
        float touchX = event.getRawX() - globalVisibleRect.left;
        float touchY = event.getRawY() - globalVisibleRect.top;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // A new touch-down first commits any stroke still open.
            commitCurrentPath();
            currentPath = new Path();
            currentPath.moveTo(touchX, touchY);
            hasMoved = false;
            touchDownX = touchX;
            touchDownY = touchY;
            break;

        case MotionEvent.ACTION_MOVE:
            // A move with no open stroke starts a new stroke at that point.
            if (currentPath == null) {
                currentPath = new Path();
                currentPath.moveTo(touchX, touchY);
                hasMoved = false;
                touchDownX = touchX;
                touchDownY = touchY;
            }

            currentPath.lineTo(touchX, touchY);
            if (!hasMoved
                    && (touchDownX != touchX || touchDownY != touchY)) {
                hasMoved = true;
            }

            break;

        case MotionEvent.ACTION_UP:
            if (currentPath != null) {
                if (!hasMoved
                        && (touchDownX != touchX || touchDownY != touchY)) {
                    hasMoved = true;
                }
                // A tap that never moved gets a one-pixel segment so the round cap draws a dot.
                // For example, a down and up at (100,200) adds a line to (101,200).
                currentPath.lineTo(!hasMoved ? touchX + 1 : touchX, touchY);
            }
            commitCurrentPath();
            break;

        case MotionEvent.ACTION_CANCEL:
            commitCurrentPath();
            break;
        }

        // Every handled event clears redoPaths and redraws the view.
        redoPaths.clear();
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * 手書き状態出力設定.
     * @param enable ユーザー入力時の描写をViewで反映する場合はtrue
     */
    public void setEnableTouchDrawing(boolean enable) {
        touchDrawingEnabled = enable;
    }

    public interface BackStackChangeListener {
    }

    /**
     * The listener argument is not stored; the only effect of this call is one onStackChanged
     * call.
     */
    public void setOnBackStackChangeListener(BackStackChangeListener listener) {
        onStackChanged();
    }

    /**
     * The field and the shared Paint are updated together, so onDraw uses the new width and
     * renderToBitmap scales it.
     */
    public void setStrokeWidth(float width) {
        strokeWidth = width;
        paint.setStrokeWidth(width);
    }
}
