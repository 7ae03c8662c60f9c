/*
 * Turns touch events into the movement of a drag. Each event recomputes the focus from the
 * pointers and stores the change in delta, which listeners read through getFocusDelta during
 * onMove and onMoveFinished. The result of onMoveBegin decides whether the gesture's later move
 * and finish calls happen, and delta is zeroed whenever the set of pointers changes.
 */
package app.document.view;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Reports how far the focus (the mean of the pointers) moved since the previous event. A pointer
 * coming or going restarts the measure, so the focus does not jump.
 */
public class MoveGestureDetector {

    public interface MoveGestureListener {
        boolean onMoveBegin(MoveGestureDetector detector);

        boolean onMove(MoveGestureDetector detector);

        void onMoveFinished(MoveGestureDetector detector);
    }

    private final MoveGestureListener listener;
    private final PointF focus = new PointF();
    private final PointF delta = new PointF();
    private boolean inProgress;

    public MoveGestureDetector(Context context, MoveGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts at the first pointer with no movement. If onMoveBegin
                // returns false, moves are ignored until the next down.
                setFocus(event, -1);
                delta.set(0f, 0f);
                inProgress = listener.onMoveBegin(this);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                setFocus(event, -1);
                delta.set(0f, 0f);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifted pointer is still in this event, so it is left out. With pointers at
                // (0,0) and (100,0), the focus goes from (50,0) to (0,0) and delta stays zero,
                // instead of a 50-pixel jump on the next move.
                setFocus(event, event.getActionIndex());
                delta.set(0f, 0f);
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    moveFocus(event);
                    listener.onMove(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    moveFocus(event);
                    inProgress = false;
                    listener.onMoveFinished(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void moveFocus(MotionEvent event) {
        float x = focus.x;
        float y = focus.y;
        setFocus(event, -1);
        delta.set(focus.x - x, focus.y - y);
    }

    /** Sets the focus to the mean of the pointers, leaving out the one at skipIndex. */
    private void setFocus(MotionEvent event, int skipIndex) {
        float x = 0f;
        float y = 0f;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skipIndex) continue;
            x += event.getX(i);
            y += event.getY(i);
            count++;
        }
        if (count > 0) {
            focus.set(x / count, y / count);
        }
    }

    /**
     * The same PointF is overwritten on every event, so callers must copy it to keep a value.
     */
    public PointF getFocusDelta() {
        return delta;
    }
}
