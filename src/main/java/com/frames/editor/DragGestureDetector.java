/*
 * Turns raw touch events into per-move shifts of a single tracked finger. A press records that
 * finger's id and position. Each move looks the finger up by id, reports its shift from the stored
 * position to the listener, then stores the new position. The id is cleared when that finger lifts
 * or the gesture ends or is cancelled, and moves report nothing until the next press. For example,
 * a press at (100, 200) and then a move to (110, 195) gives onDrag(10, -5).
 */
package com.frames.editor;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the first finger on screen and reports each shift of it to the listener.
 */
public class DragGestureDetector {
    public static class DragGestureListener {
        /**
         * Takes the finger's shift since the last report.
         */
        public void onDrag(float dx, float dy) {
        }
    }

    private final DragGestureListener listener;
    /**
     * While this holds INVALID_POINTER_ID, findPointerIndex returns -1, so moves are skipped.
     */
    private int pointerId = MotionEvent.INVALID_POINTER_ID;
    private float lastX, lastY;

    public DragGestureDetector(Context context, DragGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The finger is looked up by id rather than by index, since other fingers going
                // down or up can change its index within the event.
                int index = event.findPointerIndex(pointerId);
                if (index >= 0) {
                    float x = event.getX(index), y = event.getY(index);
                    listener.onDrag(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerId(event.getActionIndex()) == pointerId)
                    pointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        // Every event is claimed, so the caller keeps receiving the rest of the gesture.
        return true;
    }
}
