/*
 * Robolectric tests of the editor's stickers. The first test adds stickers from the sticker strip
 * up to a cap of ten. The second drives the sticker in edit through touches on its body and its
 * corner icons to delete, move, mirror, turn and resize it. Helpers map points of the sticker's
 * bitmap through its matrix to screen coordinates, draw a sticker offscreen to check whether its
 * icons show, and send down-move-up sequences to the root layout, which passes them on to the
 * stickers. StickerCounter.count is static, so it outlives a single test and is reset before each
 * one.
 */
package com.norberel.villagephotoframes;

import static com.norberel.villagephotoframes.ImageEditorActivityTest.openEditor;
import static com.norberel.villagephotoframes.ImageEditorActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.frames.editor.StickerCounter;
import com.frames.editor.StickerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    /**
     * JUnit makes a fresh folder before each test and deletes it after; each test hands it to
     * openEditor.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void noStickersYet() {
        // Without this reset a count left by an earlier test in the same process would carry over.
        // The cap test would then hit ten early, and the delete test's expected 1 (two added, one
        // removed) would be off.
        StickerCounter.count = 0;
    }

    // Where a point of the sticker's 100x100 bitmap lies on screen.
    private static float[] onScreen(StickerView sticker, float x, float y) {
        float[] point = {x, y};
        // mapPoints overwrites the array in place; e.g. under a pure translation by (110, 190),
        // the bitmap point (50, 50) comes back as (160, 240).
        sticker.matrix.mapPoints(point);
        return point;
    }

    private static Bitmap drawn(StickerView sticker) {
        // A new ARGB_8888 bitmap starts fully transparent, so a pixel that reads 0 was left
        // untouched by the draw; points probed must fall inside 320x480 or getPixel throws.
        Bitmap picture = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(picture));
        return picture;
    }

    // The delete icon sits on the top left corner, half outside the sticker.
    private static boolean showsIcons(StickerView sticker) {
        float[] corner = onScreen(sticker, 0, 0);
        // Five pixels up and left of the corner lie outside the sticker's bitmap, so only an icon
        // drawn past the corner can colour that pixel.
        return drawn(sticker).getPixel((int) corner[0] - 5, (int) corner[1] - 5) != 0;
    }

    private static void drag(View view, float[] from, float toX, float toY) {
        // The move jumps straight to the target in one event, so the view sees the whole
        // displacement at once.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, from[0], from[1]));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, toX, toY));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, toX, toY));
    }

    // A finger lands a little beside the point aimed at.
    private static void tap(View view, float[] at) {
        // The test passes only if an icon's hit area reaches at least 4 px beyond the aimed point
        // on both axes.
        float[] finger = {at[0] + 4, at[1] + 4};
        // A tap is a drag of zero length: down, move and up all at one point.
        drag(view, finger, finger[0], finger[1]);
    }

    private static float[] scaleAndAngle(StickerView sticker) {
        float[] values = new float[9];
        sticker.matrix.getValues(values);
        // For scale s and angle θ with no skew, MSCALE_X is s·cosθ and MSKEW_Y is s·sinθ. So hypot
        // gives s and atan2 gives θ; e.g. values 0 and 2 give scale 2 and 90 degrees.
        return new float[]{(float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]),
                (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]))};
    }

    @Test
    public void stickerButtonAddsStickerInEditUpToTen() throws IOException {
        ImageEditorActivity editor = openEditor(folder);
        editor.stickerButton.performClick();
        View button = editor.stickerScrollView.findViewWithTag("1");
        button.performClick();
        StickerView first = editor.activeSticker;
        // A new sticker hangs directly off the root layout and becomes the one in edit.
        assertSame(editor.rootLayout, first.getParent());
        assertTrue(showsIcons(first));

        // Adding a second sticker takes the first out of edit, so only one sticker shows icons at
        // a time.
        button.performClick();
        assertFalse(showsIcons(first));
        assertTrue(showsIcons(editor.activeSticker));

        // Eight more clicks (i from 2 to 9) make ten in all with the two above.
        for (int i = 2; i < 10; i++)
            button.performClick();
        assertEquals(10, StickerCounter.count);
        // The child count is kept so the eleventh click is shown to add no view, not just to leave
        // the counter alone.
        int views = editor.rootLayout.getChildCount();
        button.performClick();
        assertEquals(views, editor.rootLayout.getChildCount());
        assertEquals(10, StickerCounter.count);
        assertEquals("Please remove some stickers to add new", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void touchesDeleteEditMoveMirrorTurnAndResizeStickers() throws IOException {
        ImageEditorActivity editor = openEditor(folder);
        View button = editor.stickerScrollView.findViewWithTag("1");
        button.performClick();
        StickerView sticker = editor.activeSticker;
        button.performClick();
        StickerView second = editor.activeSticker;
        // Runs what the adds queued on the main looper, so the touches below reach the stickers in
        // their settled state.
        shadowOf(Looper.getMainLooper()).idle();
        View root = editor.rootLayout;

        // The delete icon sits on the top left corner of the sticker in edit.
        tap(root, onScreen(second, 0, 0));
        // Deleting undoes the add everywhere: detached from its parent, counter back from 2 to 1,
        // dropped from the list, and no sticker left in edit.
        assertNull(second.getParent());
        assertEquals(1, StickerCounter.count);
        assertFalse(editor.stickerViews.contains(second));
        assertNull(editor.activeSticker);

        // A touch beside the sticker goes on to the photo; a drag on the sticker moves it and
        // makes it the one in edit, a touch on the photo ends edit mode.
        assertFalse(sticker.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 250, 300)));
        float[] centre = onScreen(sticker, 50, 50);
        drag(root, centre, centre[0] + 30, centre[1] + 20);
        assertSame(sticker, editor.activeSticker);
        assertTrue(showsIcons(sticker));
        float[] moved = onScreen(sticker, 50, 50);
        // The drag's offset of (30, 20) must carry over exactly to the sticker's centre.
        assertEquals(centre[0] + 30, moved[0], 0.01f);
        assertEquals(centre[1] + 20, moved[1], 0.01f);
        // (250, 300) lies away from the moved sticker, on the photo.
        tap(root, new float[]{250, 300});
        assertFalse(showsIcons(sticker));
        tap(root, moved);
        assertTrue(showsIcons(sticker));

        // sticker_1 fills its lower left half, so (85, 50) is clear until the flip icon, top
        // right, mirrors it.
        float[] right = onScreen(sticker, 85, 50);
        // 0 is a transparent pixel: the empty upper right half.
        assertEquals(0, drawn(sticker).getPixel((int) right[0], (int) right[1]));
        tap(root, onScreen(sticker, 100, 0));
        assertTrue(drawn(sticker).getPixel((int) right[0], (int) right[1]) != 0);

        // The rotate icon, bottom left, taken a quarter turn round the centre.
        float[] rotateIcon = onScreen(sticker, 0, 100);
        // Turning the centre-to-icon vector (dx, dy) a quarter turn gives (-dy, dx). E.g. an icon
        // at (-50, 50) from the centre is taken to (-50, -50). The distance stays the same, so
        // only the angle should change, from 0 to 90.
        drag(root, rotateIcon, moved[0] - (rotateIcon[1] - moved[1]), moved[1] + (rotateIcon[0] - moved[0]));
        assertEquals(90, scaleAndAngle(sticker)[1], 0.5f);

        // The resize icon, bottom right, taken to the centre and then far out.
        drag(root, onScreen(sticker, 100, 100), moved[0], moved[1]);
        assertEquals(sticker.minScale, scaleAndAngle(sticker)[0], 0.001f);
        // (2000, 2000) lies far past the 320x480 screen, so the scale must stop at the upper
        // limit.
        drag(root, onScreen(sticker, 100, 100), 2000, 2000);
        assertEquals(sticker.maxScale, scaleAndAngle(sticker)[0], 0.001f);
    }
}
