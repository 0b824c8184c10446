/*
 * Measures the angle of the line from pointer 0 to pointer 1. Tracking starts when a second finger
 * goes down. Each later move reports the wrapped difference from the stored angle, then stores the
 * new angle. Any finger lifting, or the gesture ending or being cancelled, stops the reports until
 * two fingers are down again.
 */
package com.frames.editor;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the turn of the line between the first two fingers and reports each change of its
 * angle to the listener.
 */
public class RotateGestureDetector {
    public static class RotateGestureListener {
        /**
         * Takes the change of angle in degrees since the last report.
         */
        public void onRotate(float degreesDelta) {
        }
    }

    private final RotateGestureListener listener;
    private boolean rotating = false;
    private float previousAngle;

    public RotateGestureDetector(Context context, RotateGestureListener listener) {
        this.listener = listener;
    }

    private static float angle(MotionEvent event) {
        // atan2 gives -180..180 degrees. Screen y grows downward, so a positive change is a
        // clockwise turn on screen.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts tracking; a third finger going down leaves the
                // stored angle as it is.
                if (event.getPointerCount() == 2) {
                    rotating = true;
                    previousAngle = angle(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (rotating) {
                    float angle = angle(event);
                    // Kept within -180..180, so crossing the line behind the first finger is no jump.
                    listener.onRotate((angle - previousAngle + 540) % 360 - 180);
                    previousAngle = angle;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                rotating = false;
                break;
        }
        return true;
    }
}
