/*
 * Dims the whole screen region it covers with a mask color, then redraws a highlight view and an
 * attention view above the mask at their on-screen positions so they show through.
 * showWithAnimation reveals the layer with a caller-built animator; once that animator ends, the
 * next touch starts a fade-out that hides the layer and notifies the DismissListener. While the
 * mask is shown, touches are consumed, except a dismissing touch inside the highlight or attention
 * area.
 */
package jp.veltevo.nengacore.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import jp.co.sellalix.sevennenga_app.R;


public class AttentionMaskLayer extends FrameLayout {
	
	public interface DismissListener {
		public void onDismiss();
	}

	public interface AttentionAnimatorFactory {
		public Animator createAnimator(ViewGroup container, Animator.AnimatorListener listener);
	}


	/**
	 * Filled over the whole layer on every draw; the color comes from the maskColor attribute and
	 * is transparent when the attribute is absent.
	 */
	private Paint      maskPaint        = null;

	/**
	 * Zero means no id was given; it is also reset to zero when lookup fails, so the root view is
	 * searched at most once for a missing id.
	 */
	private int        highlightViewId  = 0;
	private View       highlightView    = null;
	/**
	 * These rects are refilled on each draw in global visible coordinates; onTouchEvent tests raw
	 * touch points against the values from the last draw.
	 */
	private Rect       highlightRect    = new Rect();
	private Rect       layerRect        = new Rect();

	private View       attentionView     = null;
	private Rect       attentionRect     = new Rect();

	private Animator   fadeAnimator;
	private DismissListener dismissListener;
	private boolean    maskShown        = false;
	/**
	 * Set when the show animator ends; the next touch then starts the fade-out and clears this
	 * flag.
	 */
	private boolean    dismissPending   = false;
	private boolean    transmitHighlightTouch = true ;

	public AttentionMaskLayer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public AttentionMaskLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Starts hidden at runtime but stays visible in the layout editor so it can be previewed.
		if (!isInEditMode()) {
			setVisibility(GONE);
		}
		setWillNotDraw(false);
		
		TypedArray a = context.obtainStyledAttributes(
				attrs,
				R.styleable.AttentionMaskLayer,
				defStyle, 0);
		
		int maskColorDef  = Color.TRANSPARENT;
		int maskColor = a.getColor(R.styleable.AttentionMaskLayer_maskColor,  maskColorDef);
		highlightViewId = a.getResourceId(R.styleable.AttentionMaskLayer_highlightViewId,  0);
		a.recycle();
		
		maskPaint = new Paint();
		maskPaint.setColor(maskColor);
		maskPaint.setStyle(Paint.Style.FILL);
		
	}
	

	public void setAttentionView(View attentionView) {
		this.attentionView = attentionView;
	}
	
	public void setHighlightView(View highlightView) {
		this.highlightView = highlightView;
	}
	
	public void setOnDismissAttentionMaskLayerListener(DismissListener listener) {
		dismissListener = listener;
	}
	
	public void setTransmitHighlightViewTouch(boolean transmit) {
		transmitHighlightTouch = transmit;
	}
	
	public void fadeOut() {
		fadeOutWithDuration(400);
	}
	
	public void fadeOutWithDuration(long duration) {
		// Does nothing unless the layer is visible. A show animation still running is ended first,
		// which also fires its end listener and sets dismissPending.
		if (getVisibility() == View.VISIBLE) {
			//アニメーションが動いていたら停止
			if (fadeAnimator != null  && fadeAnimator.isRunning()) {
				fadeAnimator.end();
				fadeAnimator = null;
			}

			// Always animates alpha from 1 to 0, then hides the layer and calls the dismiss
			// listener when the fade finishes.
			ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
			animator.setDuration(duration);
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					setVisibility(GONE);
					if (dismissListener != null) {
						dismissListener.onDismiss();
					}
				}
			});
			animator.start();
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		
		//ハイライト対象が渡されていなかったら設定を試みます
		if (highlightView == null  && highlightViewId != 0) {
			View rootView = getRootView();
			if (rootView != null) {
				//IDからViewを取得
				highlightView = rootView.findViewById(highlightViewId);
				// Lookup failed: clearing the id stops later frames from searching again.
				if (highlightView == null) {
					highlightViewId = 0;
				}
			}
		}
		
		//全体をマスクする
		canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
		
		// Highlight and attention views are drawn at their own offset from this layer. For
		// example, a highlight at global (100, 300) over a layer at (0, 50) is translated by (100,
		// 250).
		getGlobalVisibleRect(layerRect);
		
		if (highlightView != null) {
			//ハイライトする対象を表示
			canvas.save();
			highlightView.getGlobalVisibleRect(highlightRect);
			canvas.translate(highlightRect.left-layerRect.left, highlightRect.top-layerRect.top);
			highlightView.draw(canvas);
			canvas.restore();
		}
		
		if (attentionView != null) {
			canvas.save();
			// The attention view is made visible only while its rect is read and it is drawn here,
			// then hidden again, so it appears only through this layer and not in its own place.
			attentionView.setVisibility(View.VISIBLE);
			attentionView.getGlobalVisibleRect(attentionRect);
			canvas.translate(attentionRect.left-layerRect.left, attentionRect.top-layerRect.top);
			attentionView.draw(canvas);
			attentionView.setVisibility(View.INVISIBLE);
			canvas.restore();
		}
		
		// The layer's own children are drawn last, above the mask and the copied views.
		super.dispatchDraw(canvas);
	}
	
	/**
	 * Ignored while already visible. The factory gets this layer as the container and must build
	 * the reveal, since alpha is set to 0 just before the animator starts.
	 */
	public void showWithAnimation(final AttentionAnimatorFactory factory) {
		if (getVisibility() == View.VISIBLE) {
			return;
		}

		maskShown = true;
		setVisibility(VISIBLE);
		setAlpha(0.0f);
		fadeAnimator = factory.createAnimator(
				this,
				new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						dismissPending = true;
					}
				});
		fadeAnimator.start();
	}
	
	/**
	 * Before the show animator ends, every touch is consumed. After it ends, the first touch
	 * starts the fade-out even when it then passes through.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (dismissPending) {
			fadeOut();
		}
		if (maskShown) {
			if (dismissPending) {
				dismissPending = false;
				//ハイライトにタッチしている場合は、イベントを透過します
				if (transmitHighlightTouch && highlightRect.contains((int)event.getRawX(), (int)event.getRawY())) {
					invalidate();
					return false;
				}
				if (attentionView != null && attentionRect.contains((int)event.getRawX(), (int)event.getRawY())) {
					invalidate();
					return false;
				}
				return true;
			} else {
				// Touches while the reveal is still animating are swallowed.
				return true;
			}
		}
		
		return super.onTouchEvent(event);
	}

}
