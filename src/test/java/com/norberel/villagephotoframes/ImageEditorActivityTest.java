/*
 * Drives the editor under Robolectric. Helpers write a two-coloured PNG into a temporary folder,
 * start the editor on its Uri, and build multi-finger MotionEvents. Each test then checks the
 * editor's public fields and views after clicks, touches or broadcasts. A test content provider
 * reports an orientation and serves the photo file. The main looper is idled wherever the editor
 * posts work to it, such as the save behind a share. Each test gets a fresh folder from the rule,
 * but StickerCounter.count and the broadcast manager live on across tests in the same process.
 */
package com.norberel.villagephotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.frames.editor.StickerCounter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ImageEditorActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a 400x600 photo, red on the left and blue on the right, so that a mirror shows.
     */
    static File writePhoto(TemporaryFolder folder) throws IOException {
        // The colours split at x 200, so the tests can read pixels at fixed points to tell a flip
        // or a turn from the plain photo.
        Bitmap photo = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        for (int x = 200; x < 400; x++)
            for (int y = 0; y < 600; y++)
                photo.setPixel(x, y, Color.BLUE);
        File file = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static ActivityController<ImageEditorActivity> startEditor(Uri photo) {
        // The extra key matches the one MainActivity fills, so the editor starts as it would from
        // the launcher.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditorActivity.class)
                .putExtra("image_Uri", photo.toString());
        // setup() runs create, start and resume, then makes the activity visible, so the views are
        // laid out before the checks.
        return Robolectric.buildActivity(ImageEditorActivity.class, intent).setup();
    }

    static ImageEditorActivity openEditor(TemporaryFolder folder) throws IOException {
        return startEditor(Uri.fromFile(writePhoto(folder))).get();
    }

    static Bitmap shown(ImageView view) {
        // The cast is unchecked, so a view holding any other kind of drawable fails the test with
        // a ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private boolean showsResource(ImageEditorActivity editor, ImageView view, int drawableId) {
        // sameAs compares size, config and every pixel, so this holds only when the view shows
        // that resource decoded the same way.
        return shown(view).sameAs(BitmapFactory.decodeResource(editor.getResources(), drawableId));
    }

    static MotionEvent touch(int action, float... xy) {
        // Coordinates come in x, y pairs, and pointer ids are given in order from 0. For example,
        // touch(ACTION_MOVE, 120, 200, 200, 200) builds two fingers 80 apart.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. The remaining arguments leave meta state, button
        // state, device, edge flags, source and flags at zero, with precision 1. For pointer-down
        // and pointer-up events, the caller must shift the pointer index into the action.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Reports orientation 90 for any photo and serves the one file given.
     */
    public static class TurnedPhotoProvider extends ContentProvider {
        /**
         * This field is static so that the test can hand the file to the instance Robolectric
         * creates; it must be set before the provider is queried.
         */
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The result is a single row whose first column is 90, returned for any Uri and any
            // selection.
            cursor.addRow(new Object[]{90});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The same file is opened for every Uri, so any content Uri under this authority
            // decodes as the test photo.
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // failedFirstSaveSharesNothing depends on this throw when the provider is registered
            // under the media authority.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }
    }

    @Test
    public void opensOnPhotoWithFrameOneAndFramePanel() throws IOException {
        // A file Uri has no provider to ask, so the editor takes its fallback: the plain decode,
        // shrunk below the 320x470 screen.
        ImageEditorActivity editor = openEditor(folder);
        // 400x600 scaled by 0.64 gives 256x384, keeping the 2:3 ratio of the photo.
        assertEquals(256, editor.displayBitmap.getWidth());
        assertEquals(384, editor.displayBitmap.getHeight());
        // assertSame checks that the view shows the very bitmap object, not a copy of it.
        assertSame(editor.displayBitmap, shown(editor.bottomImage));
        assertTrue(showsResource(editor, editor.topImage, R.drawable.frame_1));
        assertEquals(View.VISIBLE, editor.imagesScrollView.getVisibility());
    }

    @Test
    public void providerOrientationTurnsPhoto() throws IOException {
        // The file is set before the provider is created, since openFile reads the static field.
        TurnedPhotoProvider.photo = writePhoto(folder);
        // Registering the authority routes every content Uri that uses it through the content
        // resolver to this provider.
        Robolectric.setupContentProvider(TurnedPhotoProvider.class, "com.norberel.villagephotoframes.test");
        ImageEditorActivity editor = startEditor(Uri.parse("content://com.norberel.villagephotoframes.test/photo")).get();
        // A size of 600x400 shows that the quarter turn swapped width and height, and that this
        // path leaves the bitmap at the photo's full size.
        assertEquals(600, editor.displayBitmap.getWidth());
        assertEquals(400, editor.displayBitmap.getHeight());
        // Turned a quarter clockwise, the red left half is now on top.
        assertEquals(Color.RED, editor.displayBitmap.getPixel(300, 10));
        assertEquals(Color.BLUE, editor.displayBitmap.getPixel(300, 390));
    }

    @Test
    public void frameButtonShowsFrameAndMovesHighlight() throws IOException {
        ImageEditorActivity editor = openEditor(folder);
        // The old button must lose its background, and the new one must become selectedFrameButton
        // and have a background, so only one frame button is highlighted.
        editor.findViewById(R.id.imgButton3).performClick();
        assertTrue(showsResource(editor, editor.topImage, R.drawable.frame_3));
        assertNull(editor.findViewById(R.id.imgButton1).getBackground());
        assertSame(editor.findViewById(R.id.imgButton3), editor.selectedFrameButton);
        assertNotNull(editor.selectedFrameButton.getBackground());
    }

    @Test
    public void panelButtonsShowOnePanelAtATime() throws IOException {
        ImageEditorActivity editor = openEditor(folder);
        int selected = editor.getResources().getColor(R.color.selected);
        int unselected = editor.getResources().getColor(R.color.unselected);

        // Opening the sticker panel hides the frame panel and moves the selected colour from the
        // frame label to the sticker label.
        editor.stickerButton.performClick();
        assertEquals(View.VISIBLE, editor.stickerScrollView.getVisibility());
        assertEquals(View.INVISIBLE, editor.imagesScrollView.getVisibility());
        assertEquals(selected, editor.stickerButtonText.getCurrentTextColor());
        assertEquals(unselected, editor.frameText.getCurrentTextColor());

        editor.filterButton.performClick();
        assertEquals(View.VISIBLE, editor.filterScrollView.getVisibility());
        assertEquals(View.INVISIBLE, editor.stickerScrollView.getVisibility());

        // A second click on the button of the open panel hides that panel and greys its label, so
        // the buttons toggle as well as switch.
        editor.filterButton.performClick();
        assertEquals(View.INVISIBLE, editor.filterScrollView.getVisibility());
        assertEquals(unselected, editor.effectText.getCurrentTextColor());

        // selectSuitButton brings back the frame panel and its selected label colour.
        editor.selectSuitButton.performClick();
        assertEquals(View.VISIBLE, editor.imagesScrollView.getVisibility());
        assertEquals(selected, editor.frameText.getCurrentTextColor());
    }

    @Test
    public void flipMirrorsPhotoAndBack() throws IOException {
        ImageEditorActivity editor = openEditor(folder);
        editor.flipButton.performClick();
        Bitmap flipped = shown(editor.bottomImage);
        // Blue at the left edge and red at the right edge show that the photo was mirrored; while
        // mirrored, the flip button shows flip_1.
        assertEquals(Color.BLUE, flipped.getPixel(0, 100));
        assertEquals(Color.RED, flipped.getPixel(flipped.getWidth() - 1, 100));
        assertTrue(showsResource(editor, editor.flipButton, R.drawable.flip_1));

        editor.flipButton.performClick();
        // A second flip shows currentBitmap itself again and restores the flip_2 icon.
        assertSame(editor.currentBitmap, shown(editor.bottomImage));
        assertTrue(showsResource(editor, editor.flipButton, R.drawable.flip_2));
    }

    @Test
    public void effectsReplaceEachOtherAndNoEffectRestores() throws IOException {
        ImageEditorActivity editor = openEditor(folder);
        editor.findViewById(R.id.effectimage5).performClick();
        // Effect 5 changes the pixel at (10, 10), and its result is both currentBitmap and the
        // bitmap on screen.
        int brightened = editor.currentBitmap.getPixel(10, 10);
        assertNotEquals(editor.displayBitmap.getPixel(10, 10), brightened);
        assertSame(editor.currentBitmap, shown(editor.bottomImage));

        // Each effect starts again from the unfiltered photo.
        editor.findViewById(R.id.effectimage4).performClick();
        editor.findViewById(R.id.effectimage5).performClick();
        // An equal pixel after effects 4 then 5 as after 5 alone holds only if effect 5 starts
        // from the unfiltered photo rather than building on effect 4.
        assertEquals(brightened, editor.currentBitmap.getPixel(10, 10));

        editor.findViewById(R.id.noeffect).performClick();
        // currentBitmap becomes the display bitmap object itself. The view is compared by pixels,
        // because the bitmap on screen may be a different object.
        assertSame(editor.displayBitmap, editor.currentBitmap);
        assertTrue(shown(editor.bottomImage).sameAs(editor.displayBitmap));
    }

    @Test
    public void noEffectKeepsDisplaySizeAndEffectKeepsFlipIcon() throws IOException {
        ImageEditorActivity editor = openEditor(folder);
        editor.findViewById(R.id.noeffect).performClick();
        editor.flipButton.performClick();
        // A flip taken straight after noeffect keeps the display size.
        assertEquals(editor.displayBitmap.getWidth(), shown(editor.bottomImage).getWidth());
        assertEquals(editor.displayBitmap.getHeight(), shown(editor.bottomImage).getHeight());

        // The photo stays flipped through an effect, and so does the icon that says so.
        editor.findViewById(R.id.effectimage1).performClick();
        // Red at the right edge after the effect shows that the photo is still mirrored, since red
        // began on the left.
        assertEquals(Color.RED, shown(editor.bottomImage).getPixel(editor.displayBitmap.getWidth() - 1, 100));
        assertTrue(showsResource(editor, editor.flipButton, R.drawable.flip_1));
    }

    @Test
    public void pinchZoomsPhotoAndFrameDimsWhileTouched() throws IOException {
        ImageEditorActivity editor = openEditor(folder);
        View photo = editor.bottomImage;
        // One finger down dims the frame to alpha 120 and hides the frame panel while the photo is
        // touched.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 140, 200));
        assertEquals(120, editor.topImage.getImageAlpha());
        assertEquals(View.INVISIBLE, editor.imagesScrollView.getVisibility());

        // The second finger is pointer index 1, shifted into the action, and lands 40 from the
        // first.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 140, 200, 180, 200));
        // Twelve moves widen the gap between the fingers from 80 to 300, centred on x 160.
        for (int spread = 40; spread <= 150; spread += 10)
            photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 160 - spread, 200, 160 + spread, 200));
        // The fingers lift at their last positions, so the lift adds no further shift.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 200, 310, 200));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 200));

        // Only a lower bound is checked. Equality with MSCALE_X holds only while the image matrix
        // carries no rotation.
        assertTrue(editor.imageScale > 0.6f);
        float[] values = new float[9];
        editor.bottomImage.getImageMatrix().getValues(values);
        assertEquals(editor.imageScale, values[Matrix.MSCALE_X], 0.001f);
        // After the last finger lifts, the frame returns to full alpha and the frame panel shows
        // again.
        assertEquals(255, editor.topImage.getImageAlpha());
        assertEquals(View.VISIBLE, editor.imagesScrollView.getVisibility());
    }

    @Test
    public void shareSavesPictureAndHandsItOn() throws IOException {
        ImageEditorActivity editor = openEditor(folder);
        // The first insert into Robolectric's content resolver gets id 1.
        Uri saved = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        File png = folder.newFile("saved.png");
        // Writes that the editor opens on this Uri go into the temporary file, so the test can
        // decode the saved PNG.
        shadowOf(editor.getContentResolver()).registerOutputStream(saved, new FileOutputStream(png));

        editor.shareButton.performClick();
        // Runs the work posted to the main thread, including delayed work up to one second ahead,
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Bitmap picture = BitmapFactory.decodeFile(png.getPath());
        // The saved picture has the size of rootLayout, so it captures the whole layout, frame
        // included.
        assertEquals(editor.rootLayout.getWidth(), picture.getWidth());
        assertEquals(editor.rootLayout.getHeight(), picture.getHeight());
        // The frame's border lies over the picture's corner.
        Bitmap frame = BitmapFactory.decodeResource(editor.getResources(), R.drawable.frame_1);
        assertEquals(frame.getPixel(0, 0), picture.getPixel(2, 2));

        // The editor starts ShareImage for a result and passes the saved Uri as a string extra.
        Intent share = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(ShareImage.class.getName(), share.getComponent().getClassName());
        assertEquals(saved.toString(), share.getStringExtra("imageToShare-uri"));

        // Building ShareImage with that same intent runs the real hand-off. The chooser carries
        // the send intent under EXTRA_INTENT.
        ShareImage shareImage = Robolectric.buildActivity(ShareImage.class, share).setup().get();
        Intent chooser = shadowOf(shareImage).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(shareImage.isFinishing());
    }

    @Test
    public void failedFirstSaveSharesNothing() throws IOException {
        // A provider whose insert throws stands in for a media store that refuses the picture.
        Robolectric.setupContentProvider(TurnedPhotoProvider.class, "media");
        // The editor's insert into the media store reaches TurnedPhotoProvider, whose insert
        // throws.
        ImageEditorActivity editor = openEditor(folder);
        editor.shareButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No share screen is started and the progress dialog is closed, so a failed save leaves
        // the editor usable.
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        assertFalse(editor.progressDialog.isShowing());
    }

    @Test
    public void backAsksNoStaysYesLeaves() throws IOException {
        ImageEditorActivity editor = openEditor(folder);
        // Back shows dialogLayout instead of leaving the editor, and the no button hides it again.
        editor.onBackPressed();
        assertEquals(View.VISIBLE, editor.dialogLayout.getVisibility());
        editor.noButton.performClick();
        assertEquals(View.INVISIBLE, editor.dialogLayout.getVisibility());
        assertFalse(editor.isFinishing());

        // The count is set above zero to check that the yes button resets the shared counter
        // before finishing, so a later editor starts with no stickers counted.
        StickerCounter.count = 3;
        editor.onBackPressed();
        editor.yesButton.performClick();
        assertEquals(0, StickerCounter.count);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void adNoticeReachesEditorUntilItCloses() throws Exception {
        // The manager is one per process: editors of earlier tests would answer too.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Clearing the private mInstance field by reflection makes getInstance build a new manager
        // for this test alone.
        instance.set(null, null);
        ActivityController<ImageEditorActivity> controller = startEditor(Uri.fromFile(writePhoto(folder)));
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(controller.get());
        Intent notice = new Intent("AdLoadedNotification").putExtra("adLoaded", true);
        // sendBroadcast returns true only when some receiver matched, so true shows that the
        // editor registered for this action.
        assertTrue(broadcasts.sendBroadcast(notice));
        // The manager posts delivery to the main looper, so idling lets the editor receive the
        // notice.
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();
        // False after destroy shows that the editor unregistered its receiver.
        assertFalse(broadcasts.sendBroadcast(notice));
    }
}
