/*
 * Infers whether the soft keyboard is showing by comparing this layout's measured height with the
 * display height below the visible frame's top, after every layout pass, and notifies a single
 * listener. The check only runs when the view's context is an Activity. It fires only when the
 * computed gap differs from the last value stored in keyboardHeight.
 */
package jp.veltevo.nengacore.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import jp.co.sellalix.sevennenga_app.R;


/**
 * ソフトキーボードのレイアウト調整があるときに、表示非表示を検知することの出来るLinearLayoutです。
 * リスナー登録者数は一人です。
 *   setOnSoftKeyboardStateChangeListenerで登録してください。
 */
public class SoftKeyboardDetectableLinearLayout extends LinearLayout {
    private SoftKeyboardStateListener listener;
    private Object lock = new Object();
    /**
     * Starts at -1 so the first layout pass, whose gap is almost never -1, always notifies.
     */
    private int keyboardHeight = -1;
    private OnLayoutChangeListener innerListener;

    public SoftKeyboardDetectableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the listener to listener to events.
     * @param listener listens the keyboard state
     */
    public void setOnSoftKeyboardStateChangeListener(SoftKeyboardStateListener listener) {
        this.listener = listener;
        // The layout listener is added once, on the first non-null call, and reused afterwards. It
        // reads the current listener field, so passing null silences it.
        if (listener != null && innerListener == null) {
            innerListener = new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    Context context = getContext();
                    // Outside an Activity there is no window to measure against, so layout changes
                    // are ignored.
                    if (context != null && context instanceof Activity) {
                        Activity activity = (Activity)context;
                        int measureHeight = SoftKeyboardDetectableLinearLayout.this.getMeasuredHeight();
                        // 画面の可視領域は、通知バーの高さを差し引いたものになる。
                        Rect windowFrame = new Rect();
                        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(windowFrame);
                        int visibleTop = windowFrame.top;

                        // 画面の高さ
                        Point size = new Point();
                        activity.getWindowManager().getDefaultDisplay().getSize(size);
                        int screenHeight = size.y;
                        screenHeight -= visibleTop;

                        // Example: a 1920px display with the visible frame starting at 72 and a
                        // measured height of 1000 gives 848, which is then compared with the
                        // keyboardThreshold dimension.
                        final int keyboardHeight = screenHeight - measureHeight;
                        if (SoftKeyboardDetectableLinearLayout.this.listener != null) {
                            synchronized(SoftKeyboardDetectableLinearLayout.this.lock){
                                // Any change in the gap notifies, even when the resulting
                                // visibility is the same as last time.
                                if(SoftKeyboardDetectableLinearLayout.this.keyboardHeight != keyboardHeight){
                                    SoftKeyboardDetectableLinearLayout.this.listener.onKeyboardVisibilityChanged(keyboardHeight > getResources().getDimension(R.dimen.keyboardThreshold));
                                }
                                SoftKeyboardDetectableLinearLayout.this.keyboardHeight = keyboardHeight;
                            }
                        }
                    }
                }
            };
            addOnLayoutChangeListener(innerListener);
        }
    }

    /**
     * ソフトキーボードの表示状態の変化を通知します。
     */
    public interface SoftKeyboardStateListener {
        void onKeyboardVisibilityChanged(boolean keyboardVisible);
    }
}
