/*
 * Tracks a pinch and twist between pointers 0 and 1. Each measure stores the span and angle, and
 * advance first shifts the current pair into previous, so the getters give the step since the last
 * event. A gesture begins when a second pointer lands and onScaleBegin accepts it. It ends when a
 * lift leaves fewer than two pointers, or on up or cancel.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger pinch and twist detector. It reports the distance between the first two pointers
 * (span) and how far the line between them turned since the previous event, in degrees
 * (positive is counter-clockwise on the screen).
 */
public class ScaleGestureDetector2 {

    public interface Listener {
        boolean onScaleBegin(ScaleGestureDetector2 detector);

        boolean onScale(ScaleGestureDetector2 detector);

        void onScaleEnd(ScaleGestureDetector2 detector);
    }

    private final Listener listener;
    private boolean inProgress;
    private float currentSpan;
    private float previousSpan;
    private float currentAngle;
    private float previousAngle;

    public ScaleGestureDetector2(Context context, Listener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!inProgress && event.getPointerCount() >= 2) {
                    measure(event);
                    // Previous is set equal to current here, so the first onScale sees only the
                    // change made by that move.
                    previousSpan = currentSpan;
                    previousAngle = currentAngle;
                    inProgress = listener.onScaleBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() >= 2) {
                    advance(event);
                    listener.onScale(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The count still includes the lifting pointer, so two means one will remain. With
                // three pointers down, lifting one keeps the gesture going.
                if (inProgress && event.getPointerCount() <= 2) {
                    advance(event);
                    inProgress = false;
                    listener.onScaleEnd(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    inProgress = false;
                    // Previous is set equal to current, so a listener reading the steps in
                    // onScaleEnd sees no further change.
                    previousSpan = currentSpan;
                    previousAngle = currentAngle;
                    listener.onScaleEnd(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void advance(MotionEvent event) {
        previousSpan = currentSpan;
        previousAngle = currentAngle;
        measure(event);
    }

    private void measure(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        currentSpan = (float) Math.hypot(dx, dy);
        currentAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public float getCurrentSpan() {
        return currentSpan;
    }

    public float getPreviousSpan() {
        return previousSpan;
    }

    /**
     * The turn since the previous event in degrees, within -180..180.
     */
    public float getRotationDegreesDelta() {
        // Wraps the step across the atan2 seam. From 170 to -170 degrees the raw difference is
        // 340, which becomes -20.
        float delta = previousAngle - currentAngle;
        while (delta > 180f) delta -= 360f;
        while (delta < -180f) delta += 360f;
        return delta;
    }
}
