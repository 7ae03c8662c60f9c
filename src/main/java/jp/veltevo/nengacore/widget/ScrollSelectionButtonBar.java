/*
 * Draws one selector drawable behind the selected child of a LinearLayout and slides it sideways
 * between children. currentBounds is what onDraw paints and targetBounds is the selected child's
 * frame. onLayout snaps current to target, while animateToSelection runs a ValueAnimator over left
 * and right whose values onDraw reads on every invalidate. Callers change a child's selected state
 * first and then call animateToSelection.
 */
package jp.veltevo.nengacore.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import jp.co.sellalix.sevennenga_app.R;


/**
 * 選択状態の子Viewの位置へ、選択状態の背景ドロワブルをアニメーションで移動させるボタンバーです。
 * 子View自体は移動しません。
 */
public class ScrollSelectionButtonBar extends LinearLayout implements ValueAnimator.AnimatorUpdateListener{
    private Drawable selector;
    private final Rect currentBounds;
    private final Rect targetBounds;
    /**
     * When attrs is null the styled attributes are never read, so this stays 0.
     */
    private int animationDuration;
    private ValueAnimator animator;

    public ScrollSelectionButtonBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollSelectionButtonBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs,
                    R.styleable.scrollSelectionButtonBarStyleable, defStyleAttr, 0);
            Drawable selectorDrawable = ta.getDrawable(R.styleable.scrollSelectionButtonBarStyleable_selector);
            if (selectorDrawable != null) {
                setSelector(selectorDrawable);
            }
            animationDuration = ta.getInteger(R.styleable.scrollSelectionButtonBarStyleable_animationDuration, 200);
            ta.recycle();
        }
        currentBounds = new Rect();
        targetBounds = new Rect();
        setWillNotDraw(false);
    }

    /**
     * 選択状態が更新されたときに呼んでください。
     * アニメーションしてドロワブルが移動します。
     */
    public void animateToSelection() {
        if(animator != null){
            // Cancelling a running animator also fires its end listener, which snaps currentBounds
            // to the previous target; the new animation then starts from there.
            animator.cancel();
            animator = null;
        }
        updateTargetBounds();
        // Zero width means nothing has been placed yet, for example before any selected child was
        // found, so the selector jumps instead of sliding from an empty rect.
        if(currentBounds.width() == 0){
            currentBounds.set(targetBounds);
            invalidate();
        }else{
            // Only left and right are animated; top and bottom are taken from targetBounds at the
            // end or the next layout.
            PropertyValuesHolder left = PropertyValuesHolder.ofInt("left",
                    currentBounds.left, targetBounds.left);
            PropertyValuesHolder right = PropertyValuesHolder.ofInt("right",
                    currentBounds.right, targetBounds.right);

            animator = ValueAnimator.ofPropertyValuesHolder(left, right);
            animator.setDuration(animationDuration);
            animator.addUpdateListener(this);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animator = null;
                    currentBounds.set(targetBounds);
                    invalidate();
                }
            });
            animator.start();
        }
    }

    public Drawable getSelector() {
        return selector;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each frame just invalidates; onDraw pulls the animated values itself.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // LinearLayout runs onDraw before drawing its children, so the selector ends up behind
        // them.
        if(animator != null) {
            currentBounds.left = (int)animator.getAnimatedValue("left");
            currentBounds.right = (int)animator.getAnimatedValue("right");
        }

        if (selector == null) {
            return;
        }
        selector.setBounds(currentBounds);
        selector.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        updateTargetBounds();
        // Any layout pass drops an in-flight slide position and places the selector on the
        // selected child at once.
        currentBounds.set(targetBounds);
    }

    /**
     * 選択状態のドロワブルを設定します。
     * @param selector
     */
    public void setSelector(Drawable selector) {
        this.selector = selector;
    }


    /**
     * 選択状態の描画位置を計算します。
     */
    private void updateTargetBounds(){
        // The first selected child wins; if none is selected, targetBounds keeps its previous
        // value.
        for(int i = 0; i < getChildCount(); i++){
            View child = getChildAt(i);
            if(child.isSelected()){
                targetBounds.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                return;
            }
        }
    }
}
