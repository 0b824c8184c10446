/*
 * Averages the positions of all pointers on each move to get a focus point, and reports how far it
 * moved since the previous move. Any other action resets tracking. The first move after a press or
 * a change of fingers therefore only records the focus point and reports no shift.
 */
package com.frames.editor;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the focus point of all fingers on screen and reports each shift of it to the listener.
 */
public class MoveGestureDetector {
    public static class MoveGestureListener {
        /**
         * Takes the shift of the focus point since the last report.
         */
        public void onMove(float dx, float dy) {
        }
    }

    private final MoveGestureListener listener;
    private boolean tracking = false;
    private float focusX, focusY;

    public MoveGestureDetector(Context context, MoveGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // For example, fingers at (0, 0) and (100, 50) give a focus of (50, 25). If the next
            // move has them at (10, 0) and (110, 50), the focus is (60, 25) and onMove(10, 0) is
            // called.
            float x = 0, y = 0;
            int count = event.getPointerCount();
            for (int i = 0; i < count; i++) {
                x += event.getX(i);
                y += event.getY(i);
            }
            x /= count;
            y /= count;
            if (tracking)
                listener.onMove(x - focusX, y - focusY);
            focusX = x;
            focusY = y;
            tracking = true;
        } else {
            // A finger going down or up moves the focus point by itself, so the next move starts afresh.
            tracking = false;
        }
        return true;
    }
}
