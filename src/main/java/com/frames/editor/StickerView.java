/*
 * Draws a bitmap through the public matrix and changes that matrix by touch. A press on a shown
 * corner icon deletes the sticker, flips it, or starts a resize or a rotate. A press elsewhere on
 * the bitmap starts a drag and asks the listener to make this sticker the one in edit. Moves then
 * translate the matrix, or rotate or rescale it about the bitmap's mapped centre, and invalidate
 * redraws it. The bitmap, the icons, their sizes, the limits and the listener are read without
 * null checks, so they must be set before the first draw or touch.
 */
package com.frames.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker over the photo, drawn through matrix. In edit mode it shows a border and an icon at
 * each corner: delete at the top left, flip at the top right, resize at the bottom right and
 * rotate at the bottom left. A drag on the sticker moves it.
 */
public class StickerView extends View {
    /**
     * What a sticker asks of the screen that holds it.
     */
    public interface OperationListener {
        void onDeleteClick();

        void onEdit();
    }

    public Matrix matrix = new Matrix();
    public Bitmap bitmap;
    /**
     * In a resize this divides the finger's distance from the centre. A distance of twice
     * halfDiagonal asks for scale 2, which is then clamped to minScale..maxScale.
     */
    public double halfDiagonal;
    public float minScale, maxScale;
    public Bitmap rotateIcon, deleteIcon, flipIcon, resizeIcon;
    public int rotateIconWidth, rotateIconHeight, deleteIconWidth, deleteIconHeight;
    public int flipIconWidth, flipIconHeight, resizeIconWidth, resizeIconHeight;
    /**
     * During a drag, layoutWidth and layoutHeight bound the mapped centre.
     */
    public int layoutWidth, layoutHeight, bitmapWidth;
    public int screenWidth;

    /**
     * The mode is chosen on a press, read on each move, and reset to NONE when the gesture ends or
     * is cancelled.
     */
    private static final int NONE = 0, DRAG = 1, ROTATE = 2, RESIZE = 3;
    private int mode = NONE;
    private boolean inEdit = false;
    /**
     * The mirror affects only drawing; the matrix, the hit tests and the icon positions ignore it.
     */
    private boolean mirrored = false;
    /**
     * lastX and lastY are rewritten at the end of every event, so each drag move uses the shift
     * since the previous event.
     */
    private float lastX, lastY, lastAngle;
    private OperationListener operationListener;
    private final Paint borderPaint = new Paint();
    private final Matrix drawMatrix = new Matrix();
    private final RectF iconRect = new RectF();

    public StickerView(Context context) {
        super(context);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2);
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    // The corners on screen (top left, top right, bottom right, bottom left), then the centre.
    private float[] corners() {
        float width = bitmap.getWidth(), height = bitmap.getHeight();
        // The points are mapped through the matrix, so they follow its rotation and scale. Indices
        // 8 and 9 hold the centre, which is the pivot for rotate, resize and the drag bound.
        float[] points = {0, 0, width, 0, width, height, 0, height, width / 2, height / 2};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The mirror applies to the bitmap alone, so the icons keep their corners.
        drawMatrix.set(matrix);
        if (mirrored)
            drawMatrix.preScale(-1, 1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        canvas.drawBitmap(bitmap, drawMatrix, null);
        if (!inEdit)
            return;
        float[] c = corners();
        for (int i = 0; i < 8; i += 2)
            canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
        drawIcon(canvas, deleteIcon, c[0], c[1], deleteIconWidth, deleteIconHeight);
        drawIcon(canvas, flipIcon, c[2], c[3], flipIconWidth, flipIconHeight);
        drawIcon(canvas, resizeIcon, c[4], c[5], resizeIconWidth, resizeIconHeight);
        drawIcon(canvas, rotateIcon, c[6], c[7], rotateIconWidth, rotateIconHeight);
    }

    private void drawIcon(Canvas canvas, Bitmap icon, float x, float y, int width, int height) {
        // Each icon is centred on its corner at a fixed size, and it stays upright whatever the
        // sticker's rotation or scale.
        iconRect.set(x - width / 2f, y - height / 2f, x + width / 2f, y + height / 2f);
        canvas.drawBitmap(icon, null, iconRect, null);
    }

    private static boolean onIcon(float x, float y, float iconX, float iconY, int width, int height) {
        // The hit box is the same upright rectangle that drawIcon fills.
        return Math.abs(x - iconX) <= width / 2f && Math.abs(y - iconY) <= height / 2f;
    }

    private boolean onSticker(float x, float y) {
        Matrix inverse = new Matrix();
        // The inverse maps the touch back into bitmap coordinates, so the hit test follows
        // rotation and scale rather than an upright bounding box.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    private static float angle(float dx, float dy) {
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getX() without an index reads the first pointer only, so any extra finger is ignored.
        float x = event.getX(), y = event.getY();
        // The corners come from the matrix before this event changes it, so the hit boxes and
        // pivots match what was last drawn.
        float[] c = corners();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The icons act only while they are shown.
                mode = NONE;
                if (inEdit && onIcon(x, y, c[0], c[1], deleteIconWidth, deleteIconHeight)) {
                    operationListener.onDeleteClick();
                } else if (inEdit && onIcon(x, y, c[2], c[3], flipIconWidth, flipIconHeight)) {
                    mirrored = !mirrored;
                } else if (inEdit && onIcon(x, y, c[4], c[5], resizeIconWidth, resizeIconHeight)) {
                    mode = RESIZE;
                } else if (inEdit && onIcon(x, y, c[6], c[7], rotateIconWidth, rotateIconHeight)) {
                    mode = ROTATE;
                    // The starting angle runs from the centre to the finger; each move then
                    // rotates by the change in this angle.
                    lastAngle = angle(x - c[8], y - c[9]);
                } else if (onSticker(x, y)) {
                    mode = DRAG;
                    operationListener.onEdit();
                } else {
                    // Not on this sticker: the touch goes on to the views below.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // The centre stays within the layout.
                    float dx = Math.max(0, Math.min(c[8] + x - lastX, layoutWidth)) - c[8];
                    float dy = Math.max(0, Math.min(c[9] + y - lastY, layoutHeight)) - c[9];
                    matrix.postTranslate(dx, dy);
                } else if (mode == ROTATE) {
                    float angle = angle(x - c[8], y - c[9]);
                    matrix.postRotate(angle - lastAngle, c[8], c[9]);
                    lastAngle = angle;
                } else if (mode == RESIZE) {
                    // The finger's distance from the centre against halfDiagonal is the new scale.
                    float[] values = new float[9];
                    matrix.getValues(values);
                    // The first column of the matrix holds the scale times the cosine and the sine
                    // of the rotation, so its length is the current uniform scale even when the
                    // sticker is rotated.
                    float scale = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
                    float newScale = (float) Math.max(minScale, Math.min(Math.hypot(x - c[8], y - c[9]) / halfDiagonal, maxScale));
                    // Scaling by the ratio sets the total scale to newScale. For example, a finger
                    // 150 from the centre with halfDiagonal 100 gives 1.5; if the current scale is
                    // 1.2, the matrix is scaled by 1.25 about the centre.
                    matrix.postScale(newScale / scale, newScale / scale, c[8], c[9]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // These are stored after every event, a press included, so the first drag move measures
        // from the press point.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
