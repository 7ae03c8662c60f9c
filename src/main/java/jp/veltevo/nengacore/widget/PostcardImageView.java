/*
 * Displays an image inside a frame that sizes itself to a fixed 1748:1181 aspect ratio, upright
 * unless orientation is 2, and paints a fill and a border around it, with an optional centered
 * progress spinner underneath. The constructor reads the styled attributes into two paints and the
 * border width, turns that width into padding, and adds the spinner and then an ImageView whose
 * child index is kept in imageIndex. onMeasure derives the size from the ratio, and onDraw paints
 * the fill and border. onLayout and every image or rotation setter rerun updateImageMatrix, which
 * needs a laid-out view and a drawable of known size before it can build a rotation matrix.
 */
package jp.veltevo.nengacore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import jp.co.sellalix.sevennenga_app.R;


/**
 * はがきサイズの画像を表示するためのコンポーネントです。
 * 以下の属性を使用します。
 * ・handprint:orientation ... 1=portrait, 2=landscape, default=portrait
 * ・handprint:borderColor ... 外側枠の色
 * ・handprint:fillColor ... 内側塗りの色
 * ・handprint:borderWidth ... 外枠の太さ
 * ・handprint:showProgress ... プログレスバー表示、default:false
 * ・handprint:progressSize ... プログレスバーの大きさ、default:32dp
 */
public class PostcardImageView extends FrameLayout {
    /** 画像表示のViewのインデックスです。 */
    private int imageIndex = -1;

    /** 画像が縦か横か判断するために必要です。 */
    private int orientation = 1;

    /**
     * 画像の回転角(加工情報用)です。ただし、orientationはこれに応じて変更しないこと。
     * deg単位で、0, 90 ,180, 270のいずれかとなります。
     */
    private int imageRotation = 0;

    /** 内枠塗り用ペイントです。 */
    private Paint fillPaint;

    /** 外枠の太さです。px */
    private float borderWidth = 0f;

    /** 外枠ペイントです。 */
    private Paint borderPaint;

    /**
     * 指定されたAttributeSetを使用し、インスタンスを生成します。
     * @param context
     * @param attrs
     */
    public PostcardImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 指定されたAttributeSetとデフォルトスタイル定義リソースを使い、インスタンスを生成します。
     * @param context
     * @param attrs
     * @param defStyle
     */
    public PostcardImageView(Context context, AttributeSet attrs, int defStyle) {
        // Every later lookup of the image goes through imageIndex, which stays -1 until this
        // constructor has added the ImageView; getChildAt(-1) yields null, which the null checks
        // below rely on.
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PostcardImageView, defStyle, 0);
        orientation =  a.getInt(R.styleable.PostcardImageView_orientation, 1);
        borderWidth =  a.getDimension(R.styleable.PostcardImageView_borderWidth, 0f);
        int borderColor =  a.getColor(R.styleable.PostcardImageView_borderColor, Color.TRANSPARENT);
        int fillColor = a.getColor(R.styleable.PostcardImageView_fillColor, Color.TRANSPARENT);
        boolean showProgress = a.getBoolean(R.styleable.PostcardImageView_showProgress, false);
        // The spinner size defaults to 32dp converted to pixels, so on a density of 3.0 it is
        // 96px.
        int progressSize = a.getDimensionPixelSize(R.styleable.PostcardImageView_progressSize, Math.round(32 * getResources().getDisplayMetrics().density));
        a.recycle();

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);
        // Padding equal to the border width keeps the children inside the stroked frame, so the
        // image never covers the border.
        setPadding((int)borderWidth, (int)borderWidth, (int)borderWidth, (int)borderWidth);

        // プログレスバーと画像表示Viewを追加します。この順番を遵守。
        if (showProgress) {
            // FrameLayout draws later children on top, so the spinner must be added first to sit
            // behind the image, which covers it once a picture is set; this also makes imageIndex
            // 1 with a spinner and 0 without.
            ProgressBar pb = new ProgressBar(context);
            FrameLayout.LayoutParams lp = new LayoutParams(progressSize, progressSize);
            lp.gravity = Gravity.CENTER;
            addView(pb, lp);
        }

        ImageView imageView = new ImageView(context);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageIndex = indexOfChild(imageView);

        // A ViewGroup skips onDraw by default; without this the fill and border would never be
        // painted.
        setWillNotDraw(false);
    }

    /**
     * 画像の回転角を設定する場合、この中で補正します。
     * この中では imageRotation だけ影響を与えることにして、その他、
     * orientation等の他の属性では影響を与えないこととする。
     */
    private void updateImageMatrix() {
        ImageView imageView = (ImageView)getChildAt(imageIndex);
        if (imageView == null) {
            return;
        }

        // With no rotation, FIT_XY stretches the picture to the whole view and ignores any earlier
        // matrix.
        if (imageRotation == 0) {
            // 標準ではこれ！
            imageView.setScaleType(ScaleType.FIT_XY);
            return;
        }

        int vw = imageView.getWidth();
        int vh = imageView.getHeight();
        // Before the first layout the size is 0; the method returns here and onLayout calls it
        // again once the size is known.
        if (vw == 0 || vh == 0) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return; // 画像がない場合は設定しない
        }

        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w == 0 || h == 0) {
            return;
        }
        // 画像をImageMatrixの設定で回転補正する。
        // 変換行列中の順番は以下の通り。
        // [回転] -> [拡大縮小] -> [移動]
        Matrix m = new Matrix();
        m.setRotate(imageRotation);

        // 拡大縮小は回転の後にやる。
        // 回転後の横幅がViewの幅に合う倍率を出す。
        float scale = vw / (float)((imageRotation == 90 || imageRotation == 270) ? h : w);
        m.postScale(scale, scale);

        RectF rect = new RectF(0, 0, w, h);
        // mapRect turns the rect into the bounding box of the rotated and scaled image; continuing
        // the 90 degree example, it becomes left -590, top 0, right 0, bottom about 873, so the
        // translate below shifts it right by 590.
        m.mapRect(rect);
        // Rectのleftやtopがマイナスとなっている場合がある。これが0になるように位置をずらす。
        m.postTranslate(-rect.left, -rect.top);

        imageView.setScaleType(ScaleType.MATRIX);
        imageView.setImageMatrix(m);
    }

    /**
     * 画像のフェードインアニメーションをクリアします。
     */
    public void clearImageAnimation() {
        ImageView imageView = (ImageView)getChildAt(imageIndex);
        imageView.clearAnimation();
    }

    /**
     * 画像をフェードインさせます。
     * @param duration
     */
    public void fadeInImage(long duration) {
        ImageView imageView = (ImageView)getChildAt(imageIndex);
        if (imageView == null) {
            return;
        }

        // Clearing first restarts the fade from alpha 0 even if an earlier fade is still running.
        imageView.clearAnimation();
        Animation aa = new AlphaAnimation(0, 1);
        aa.setDuration(duration);
        imageView.startAnimation(aa);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The fill covers the whole view, including the area under the border.
        canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint); // 内側塗りの処理
        // A stroke is centered on its path, so insetting by half the width keeps it inside the
        // view; with a width of 4 the rect runs from 2 to width minus 2 and the stroke covers 0 to
        // 4.
        float x = borderWidth / 2;
        canvas.drawRect(x, x, getWidth() - x, getHeight() - x, borderPaint); // 外枠の処理。太さを考慮。
        dispatchDraw(canvas); // 画像、テキストをあとでつけるようにする。
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // updateImageMatrix reads the ImageView's size, which is only valid after the children
        // have been laid out.
        super.onLayout(changed, l, t, r, b);

        // レイアウト後にViewのサイズを使って行列を更新する。
        updateImageMatrix();
    }

    /**
     * 実レイアウトサイズを計算します。
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Sizes are computed as image area plus twice the border, so the ratio applies to the
        // image area only.
        int desiredWidth = w, desiredHeight = h;

        if (wMode == MeasureSpec.EXACTLY && hMode == MeasureSpec.EXACTLY) {
            // 親で縦横指定されている場合はその通り
            desiredWidth = w;
            desiredHeight = h;
        } else if (wMode == MeasureSpec.EXACTLY) {
            // 幅が指定されている場合は、高さを計算する。
            float pureW = w - borderWidth * 2;
            if (orientation == 2) { // landscape
                desiredHeight = Math.round(pureW * 1181f/1748f + borderWidth * 2);
            } else {
                desiredHeight = Math.round(pureW * 1748f/1181f + borderWidth * 2);
            }
            // Continuing the example with AT_MOST 800: pureH is 780, the width becomes
            // round(780*1181/1748 + 20) = 547 and the height is capped at 800; with UNSPECIFIED
            // the computed height is kept.
            if (hMode == MeasureSpec.AT_MOST && desiredHeight > h) {
                // 縦幅が超える場合は、高さに合わせて幅を計算します。
                float pureH = h - borderWidth * 2;
                if (orientation == 2) { // landscape
                    desiredWidth = Math.round(pureH * 1748f/1181f + borderWidth * 2);
                } else {
                    desiredWidth = Math.round(pureH * 1181f/1748f + borderWidth * 2);
                }
                desiredHeight = h;
            }
        } else if (hMode == MeasureSpec.EXACTLY) {
            // 高さが指定されている場合は、幅を計算する。
            float pureH = h - borderWidth * 2;
            if (orientation == 2) { // landscape
                desiredWidth = Math.round(pureH * 1748f/1181f + borderWidth * 2); // 逆転
            } else {
                desiredWidth = Math.round(pureH * 1181f/1748f + borderWidth * 2);
            }
            // This is the same cap as above with width and height swapped.
            if (wMode == MeasureSpec.AT_MOST && desiredWidth > w) {
                // 横幅が超える場合は、幅に合わせて高さを計算します。
                float pureW = w - borderWidth * 2;
                if (orientation == 2) { // landscape
                    desiredHeight = Math.round(pureW * 1181f/1748f + borderWidth * 2);
                } else {
                    desiredHeight = Math.round(pureW * 1748f/1181f + borderWidth * 2); // 逆転
                }
                desiredWidth = w;
            }
        } else {
            // どちらもサイズ指定なしの場合は、収まる範囲でできるだけ大きくする。
            float ratio = h / (float)w;
            float ratioJ = orientation == 2 ? (1181f/1748f) : (1748f/1181f);
            if (ratioJ < ratio) { // 幅がちょうどいっぱいになるようにします
                desiredHeight = Math.round((w - borderWidth * 2) * ratioJ + borderWidth * 2);
                desiredWidth = w;
            } else {
                desiredWidth = Math.round((h - borderWidth * 2) / ratioJ + borderWidth * 2); // 逆転
                desiredHeight = h;
            }
        }

        // Passing EXACTLY down makes FrameLayout measure the children against the computed size
        // rather than the parent's looser limits.
        int widthSpec = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    public void setBackgroundColor(int color) {
        // This only recolors the fill paint used in onDraw; the superclass setter is not called.
        fillPaint.setColor(color);
    }

    /**
     * 外枠の色を変更します。
     * @param color
     */
    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    /**
     * 外枠の太さを変更します。サイズも変わるので注意！
     * @param length
     */
    public void setBorderWidth(float length) {
        borderWidth = length;
        borderPaint.setStrokeWidth(borderWidth);
        // A new layout is needed because onMeasure adds twice the border width to the size.
        requestLayout();
    }

    /**
     * 画像を変更します。
     * @param bm
     */
    public void setImageBitmap(Bitmap bm) {
        ImageView imageView = (ImageView)getChildAt(imageIndex);
        if (imageView != null) {
            imageView.setImageBitmap(bm);
            // The new drawable's intrinsic size feeds the scale, so the matrix is rebuilt for each
            // new image.
            updateImageMatrix();
        }
    }

    /**
     * ImageViewのDrawableを設定します。
     *
     * @param drawable
     */
    public void setImageDrawable(Drawable drawable) {
        ImageView imageView = (ImageView)getChildAt(imageIndex);
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
            updateImageMatrix();
        }
    }

    /**
     * ImageViewのimageResourceを設定します。
     *
     * @param imageResource
     */
    public void setImageResource(int imageResource) {
        ImageView imageView = (ImageView)getChildAt(imageIndex);
        if (imageView != null) {
            imageView.setImageResource(imageResource);
            updateImageMatrix();
        }
    }

    /**
     * Sets the image rotation and updates the drawable matrix.
     *
     * The value should be one of <br>
     * 0 ... default value
     * 90
     * 180
     * 270
     *
     * @param imageRotation rotation in degrees
     */
    public void setImageRotation(int imageRotation) {
        this.imageRotation = imageRotation;
        // Rotation only changes the image matrix; orientation and the measured size stay as they
        // are.
        updateImageMatrix();
    }

    /**
     * orientationを変更します。サイズも変わるので注意！
     * @param orientation
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        // onMeasure treats 2 as landscape and any other value as portrait, and the ratio swap
        // needs a new measure pass.
        requestLayout();
    }
}
