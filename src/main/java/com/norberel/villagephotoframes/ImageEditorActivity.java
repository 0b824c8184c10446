/*
 * Runs a photo editor screen in which a picture named by an intent URI is shown under a chosen
 * frame overlay, zoomed by pinch gestures, recoloured with preset filters, mirrored, decorated
 * with stickers and then saved as an image of the whole layout. The photo is decoded and shrunk to
 * fit the screen as displayBitmap, and currentBitmap points at whichever version is shown, either
 * that one or a filtered copy held in effectBitmap. The flip, the filters and the stickers all
 * start from displayBitmap or currentBitmap, so those two fields are the shared state that ties
 * the tools together. Three scroll panels (frames, filters, stickers) are opened one at a time
 * through the showing flags, and resetSelection clears them and every tool highlight. Saving
 * captures the root layout one second after the tap, writes it to the media store or external
 * storage, records savedUri and may then open the share screen with that URI.
 */
package com.norberel.villagephotoframes;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.frames.editor.DragGestureDetector;
import com.frames.editor.MoveGestureDetector;
import com.frames.editor.RotateGestureDetector;
import com.frames.editor.StickerCounter;
import com.frames.editor.StickerOperationHandler;
import com.frames.editor.StickerView;
import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.SubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubfilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Serves as the touch listener for bottomImage, where it applies the photo transform, and as the
 * click listener for the frame buttons, where onClick swaps the overlay drawable.
 */
public class ImageEditorActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {
    //Activity Variables
    public Uri imageUri;
    /**
     * Full-resolution decode of the chosen image with no sampling or rotation; it is used only as
     * the fallback source when loadScaledBitmap throws.
     */
    public Bitmap originalBitmap;
    /**
     * The bitmap the flip and the effects treat as the current photo: it points at displayBitmap
     * or at the latest effectBitmap, and it stays null until the end of onCreate assigns it.
     */
    public Bitmap currentBitmap;
    /**
     * Layout capture from the latest save, the same bitmap that saveScreenShot writes out.
     */
    public Bitmap screenshot;
    /**
     * Set by saveScreenShot once a save has gone through and cleared at the start of every save,
     * so the share step in saveImage only sees the URI from the current save.
     */
    public Uri savedUri = null; // uri of the screehshot
    /**
     * Only the pre-Android-Q branch of saveScreenShot assigns this file.
     */
    public File savedFile;

    public HorizontalScrollView imagesScrollView;
    /**
     * bottomImage shows the photo and is transformed through imageMatrix, while topImage shows the
     * selected frame drawable and is dimmed while the photo is touched.
     */
    public ImageView bottomImage, topImage;
    /**
     * Root of the editing area: sticker views are added to it, and getScreenShot draws the same
     * view (id rootRelative) to produce the saved picture.
     */
    public RelativeLayout rootLayout;

    /**
     * Tool buttons, each tinted R.color.selected while its tool is active; resetSelection tints
     * all of them back to transparent.
     */
    public ImageButton selectSuitButton, shareButton, flipButton, filterButton;
    /**
     * Hold the last highlighted frame button and the last highlighted effect or sticker button, so
     * that a new choice can clear the old highlight before setting its own.
     */
    public ImageButton selectedFrameButton,selectedEffectButton;
    public ImageButton stickerButton;
    public TextView frameText, saveButtonText, flipText, effectText;
    public TextView stickerButtonText;
    /**
     * Display size in pixels read in onCreate; screenWidth also becomes maxDecodeSize, the cap
     * used when decoding the photo.
     */
    public int screenWidth, screenHeight ;
    /**
     * Dialog shown while a save runs; both branches of the delayed save task dismiss it.
     */
    public ProgressDialog progressDialog ;

    /**
     * Exit confirmation box that onBackPressed shows; its yes and no buttons either finish the
     * activity or hide it again.
     */
    public RelativeLayout dialogLayout ;
    public HorizontalScrollView filterScrollView;

    public Button yesButton,noButton ;
    static {
        // Loads the native library when the class is first loaded, which is before any filter's
        // process call can run in setEffect.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Record which bottom panel is open. At most one is true, because each toggle calls
     * resetSelection, which clears all three, before setting its own. onTouch reads them to hide
     * and re-show that panel.
     */
    public boolean showingStickers = false;
    public boolean showingFrames = false;
    public boolean showingFilters = false;

    /**
     * Set to screenWidth in onCreate before loadScaledBitmap runs, so a photo is sampled down once
     * either of its upright dimensions exceeds the screen width.
     */
    public static int maxDecodeSize ;
    /**
     * Decodes the image twice. The first pass reads only the bounds, and the rotation comes from
     * the media store's orientation column. A power-of-two sample size is picked so that the
     * upright size nears maxDecodeSize, the pixels are rotated upright, and the result is
     * re-encoded and decoded once more. With a 4000x3000 photo, an orientation of 0 and a cap of
     * 1080, the scale is max(3.70, 2.78) = 3.70, which truncates to an inSampleSize of 3; the
     * decoder rounds that down to 2 and returns 2000x1500. Any IOException, or a null from the
     * query or MIME lookup, leaves the method by an exception, which onCreate catches.
     */
    public final Bitmap loadScaledBitmap(ImageEditorActivity context, Uri imageUri) throws IOException {
        int orientation;
        float scale;
        Bitmap bm;
        InputStream imageStream = context.getContentResolver().openInputStream(imageUri);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated; the stream has been read, so it is closed and opened again for the real
        // decode.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(imageStream, null, o);
        imageStream.close();

        String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
        // Asks the provider for this URI's orientation in degrees; any row count other than one
        // yields -1, which the rotation step below treats as no rotation.
        Cursor cur = context.getContentResolver().query(imageUri, orientationColumn, null, null, null);
        if (cur.getCount() != 1) {
            orientation = -1;
        } else {
            cur.moveToFirst();
            orientation = cur.getInt(0);
        }
        cur.close();
        int imageWidth, imageHeight;
        // A 90 or 270 degree orientation means the stored pixels lie sideways, so width and height
        // are swapped to compare the upright size against the cap.
        if (orientation == 90 || orientation == 270)
        {
            imageWidth = o.outHeight;
            imageHeight = o.outWidth;
        }
        else
        {
            imageWidth = o.outWidth;
            imageHeight = o.outHeight;
        }

        imageStream = context.getContentResolver().openInputStream(imageUri);

        // Sampling happens only when an upright side is larger than the cap; smaller images decode
        // at full size.
        if (imageWidth > maxDecodeSize || imageHeight > maxDecodeSize) {
            scale = Math.max((float) imageWidth / maxDecodeSize, (float) imageHeight/ maxDecodeSize);
            BitmapFactory.Options co = new BitmapFactory.Options();
            // The cast truncates, so a ratio of 1.9 becomes 1 and the bitmap is not sampled at
            // all, which can leave it up to almost twice the cap.
            co.inSampleSize = (int) scale;
            bm = BitmapFactory.decodeStream(imageStream, null, co);
        }
        else
        {
            bm = BitmapFactory.decodeStream(imageStream);
        }
        imageStream.close();

        // Only positive orientations rotate; the bitmap is rebuilt through a matrix rotated by
        // that many degrees, with filtering on, so a 90 degree photo comes out with width and
        // height swapped.
        if (orientation > 0)
        {
            Matrix m = new Matrix();
            m.postRotate(orientation);
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        }
        // The bitmap is compressed at quality 100 into memory and decoded again, PNG for PNG
        // sources and JPEG for JPEG ones. For any other MIME type nothing is written, the final
        // decode gets zero bytes and returns null, and onCreate's catch then falls back to
        // originalBitmap when it reads the size.
        final String mimeType = context.getContentResolver().getType(imageUri);
        ByteArrayOutputStream maxOutput = new ByteArrayOutputStream();
        if    (mimeType.equals("image/png"))
            bm.compress(Bitmap.CompressFormat.PNG, 100, maxOutput);
        else if (mimeType.equals("image/jpg") || mimeType.equals("image/jpeg"))
            bm.compress(Bitmap.CompressFormat.JPEG, 100, maxOutput);
        byte[] imageData = maxOutput.toByteArray();
        maxOutput.close();

        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
    }

    //Sticker Effect Variables
    public StickerView activeSticker;
    /**
     * Every sticker view added by setSticker, in the order added; the list is only appended to
     * here.
     */
    public ArrayList<View> stickerViews;
    /**
     * Resource id and decoded bitmap of the sticker added last by setSticker.
     */
    public int stickerResId;
    public Bitmap stickerBitmap;
    /**
     * The shrunk, unfiltered and unmirrored photo built in onCreate; every effect starts again
     * from this bitmap, and the no-effect choice goes back to it.
     */
    public Bitmap displayBitmap;

    //iamgeeffect variables
    public ScaleGestureDetector scaleDetector;
    /**
     * Detectors fed every touch on bottomImage by onTouch; their listeners are the inner classes
     * further down.
     */
    public RotateGestureDetector rotateDetector;
    public MoveGestureDetector moveDetector;
    /**
     * Rebuilt from scratch on each touch event from imageScale, rotation and the centre point;
     * onCreate also sets up a first version of it.
     */
    public Matrix imageMatrix = new Matrix();
    /**
     * Zoom factor for the photo, starting at 0.6 and kept between 0.1 and 10 by both scale
     * listeners.
     */
    public float imageScale = 0.6f;
    /**
     * Angle in degrees that the matrix rotates the photo by, around the centre of the scaled
     * photo.
     */
    public  float rotation = 0.0f;
    /**
     * The display centre; every rebuilt matrix moves the centre of the scaled photo onto this
     * point, so zooming happens around the middle of the screen.
     */
    public  float centerX = 0, centerY = 0;
    public int alpha = 255;
    public DragGestureDetector dragDetector;
    /**
     * Size of displayBitmap once onCreate ends, used to find the centre of the scaled photo;
     * loadScaledBitmap's locals of the same names hide these fields.
     */
    public int imageWidth, imageHeight;

    /**
     * Separate matrix that PinchListener builds and sets on bottomImage for pinches that reach the
     * activity's own onTouchEvent.
     */
    public Matrix imageScaleMatrix;
    /**
     * Fed by onTouchEvent, which sees only the touches no view consumed.
     */
    public ScaleGestureDetector pinchDetector;


    //Filter Effect Variables
    public Bitmap effectBitmap;


    //Flip Variables
    public Boolean unflipped = true;

    /**
     * Returns a mirrored copy of source. Type 1 negates the y scale, flipping the image upside
     * down, and type 2 negates the x scale, giving a left-right mirror; any other type returns
     * null. createBitmap places the result back inside a bitmap of the same size, so in a 500
     * pixel wide image the pixel at x = 0 ends up at x = 499.
     */
    public static Bitmap flipBitmap(Bitmap source, int type) {

        Matrix matrix = new Matrix();
        switch(type){
            case 1:
                matrix.preScale(1.0f, -1.0f);
                break;
            case 2:
                matrix.preScale(-1.0f, 1.0f);
                break;
            default:return null;
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById below, or those lookups find nothing.
        setContentView(R.layout.activity_image_editor);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        //Receives Ad information
        LocalBroadcastManager.getInstance(this).registerReceiver(adReceiver, new IntentFilter("AdLoadedNotification"));
        //initialising Image editing variables
        stickerViews = new ArrayList<>();
        bottomImage = findViewById(R.id.bottom);
        topImage = findViewById(R.id.top);
        rootLayout = findViewById(R.id.rootRelative);
        dialogLayout = findViewById(R.id.DialogBoxLayout);
        selectSuitButton = findViewById(R.id.selectsuitbutton);
        shareButton = findViewById(R.id.shareimagebutton);
        stickerButton = findViewById(R.id.stickerButton);
        stickerButtonText = findViewById(R.id.stickerButtonText);
        selectedFrameButton = findViewById(R.id.imgButton1);
        // Frame button 1 starts highlighted to match frame_1, which is set as the overlay further
        // down.
        selectedFrameButton.setBackgroundResource(R.drawable.buttonshape);
        selectedEffectButton = findViewById(R.id.noeffect);
        // The no-effect button starts highlighted because the photo starts unfiltered.
        selectedEffectButton.setBackgroundResource(R.drawable.buttonshape2);
        flipButton = findViewById(R.id.Flip);
        filterButton = findViewById(R.id.FilterEffects);
        frameText  = findViewById(R.id.frameText);
        saveButtonText = findViewById(R.id.saveButtonText);
        flipText = findViewById(R.id.flipText);
        effectText = findViewById(R.id.effectText);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth  = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        yesButton = findViewById(R.id.yes);
        noButton = findViewById(R.id.no);

        imagesScrollView = findViewById(R.id.scrollViewImages);
        filterScrollView = findViewById(R.id.FilterEffectView);
        stickerScrollView = findViewById(R.id.stickerScollView);
        // All three panels start hidden, and then the frame panel alone is shown with its flag and
        // highlight, so the screen opens in frame mode.
        stickerScrollView.setVisibility(View.INVISIBLE);
        imagesScrollView.setVisibility(View.INVISIBLE);
        filterScrollView.setVisibility(View.INVISIBLE);

        TextView appname = findViewById(R.id.appname);
        appname.setVisibility(View.INVISIBLE);
        // Loads the custom font from the assets folder for the app name label, which starts
        // hidden.
        Typeface myCustomFont = Typeface.createFromAsset(getAssets(),"fonts/kitten.swash.ttf");
        appname.setTypeface(myCustomFont);


        // Frame 1 is the overlay until onClick picks another one.
        topImage.setImageResource(R.drawable.frame_1); // default frame is first frame
        imagesScrollView.setVisibility(View.VISIBLE);
        showingFrames = true;
        // Tints the frame tool and its label to match the frame panel, which opens visible.
        selectSuitButton.setColorFilter(getResources().getColor(R.color.selected));
        frameText.setTextColor(getResources().getColor(R.color.selected));

        // To show/hide sticker view
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the other two panels and clears every flag and highlight through
                // resetSelection, then opens or closes the sticker panel depending on whether it
                // was visible, so repeated taps toggle it.
                imagesScrollView.setVisibility(View.INVISIBLE);
                filterScrollView.setVisibility(View.INVISIBLE);
                resetSelection();
                // Uses the panel's visibility as the toggle state, since resetSelection has
                // already set showingStickers to false.
                if(stickerScrollView.getVisibility() == View.VISIBLE) {
                    showingStickers = false;
                    stickerScrollView.setVisibility(View.INVISIBLE);
                    stickerButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                    stickerButtonText.setTextColor(getResources().getColor(R.color.unselected));
                }
                else
                {
                    showingStickers = true;
                    stickerScrollView.setVisibility(View.VISIBLE);
                    stickerButton.setColorFilter(getResources().getColor(R.color.selected));
                    stickerButtonText.setTextColor(getResources().getColor(R.color.selected));
                }


            }
        });
        // To show/hide efect view
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle pattern as the sticker button, for the filter panel and
                // showingFilters.
                imagesScrollView.setVisibility(View.INVISIBLE);
                stickerScrollView.setVisibility(View.INVISIBLE);
                resetSelection();
                if(filterScrollView.getVisibility() == View.VISIBLE) {
                    showingFilters = false;
                    filterScrollView.setVisibility(View.INVISIBLE);
                    filterButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                    effectText.setTextColor(getResources().getColor(R.color.unselected));
                }
                else
                {
                    showingFilters = true;
                    filterScrollView.setVisibility(View.VISIBLE);
                    filterButton.setColorFilter(getResources().getColor(R.color.selected));
                    effectText.setTextColor(getResources().getColor(R.color.selected));
                }


            }
        });
        // to show/higide frame view
        selectSuitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle pattern for the frame panel; resetSelection runs before the
                // visibility check, so the flag ends true only when the panel is being opened.
                resetSelection();
                filterScrollView.setVisibility(View.INVISIBLE);
                stickerScrollView.setVisibility(View.INVISIBLE);
                if(imagesScrollView.getVisibility() == View.VISIBLE) {
                    showingFrames = false;
                    imagesScrollView.setVisibility(View.INVISIBLE);
                    selectSuitButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                    frameText.setTextColor(getResources().getColor(R.color.unselected));
                }
                else
                {
                    showingFrames = true;
                    imagesScrollView.setVisibility(View.VISIBLE);
                    selectSuitButton.setColorFilter(getResources().getColor(R.color.selected));
                    frameText.setTextColor(getResources().getColor(R.color.selected));
                }
            }
        });

        //Flips currrent image
        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flashes the flip tool for 250 ms; the Handler is made on the main thread, so the
                // reset runs there.
                flipButton.setColorFilter(getResources().getColor(R.color.selected));
                flipText.setTextColor(getResources().getColor(R.color.selected));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flipButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                        flipText.setTextColor(getResources().getColor(R.color.unselected));
                    }
                }, 250);
                // With no photo in the view, the tap only produces the flash.
                if (bottomImage.getDrawable() == null) return;
                // The mirror is always built from currentBitmap rather than from what is on
                // screen, so a second tap shows currentBitmap again exactly, keeping any applied
                // filter.
                if (unflipped)
                {
                    unflipped = false;
                    // Type 2 gives a left-right mirror, and each flip makes a new bitmap.
                    bottomImage.setImageBitmap(  flipBitmap( currentBitmap, 2 ) );
                    // The icon shows the state: flip_1 while mirrored and flip_2 while not.
                    flipButton.setImageResource(R.drawable.flip_1);
                }
                else
                {
                    unflipped = true;
                    bottomImage.setImageBitmap(currentBitmap);
                    flipButton.setImageResource(R.drawable.flip_2);
                }
            }
        });
        //Share Button Function
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share goes through saveImage, which saves first and then may open the share
                // screen.
                saveImage(v);
            }
        });

        //Dialog Box Buttons
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels leaving: the dialog is hidden and the editor stays as it was.
                dialogLayout.setVisibility(View.INVISIBLE);
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // StickerCounter.count is read by class name, not through this activity, so it is
                // zeroed before finishing to make the next editor start with no stickers counted.
                StickerCounter.count = 0;
                dialogLayout.setVisibility(View.INVISIBLE);
                // Portrait orientation is requested just before the activity finishes.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                finish();
            }
        });


        //image editing functionality started.............

        maxDecodeSize  = screenWidth;
        // The URI arrives as a string under the "image_Uri" extra; by this point maxDecodeSize
        // already holds the screen width, which loadScaledBitmap uses below.
        imageUri = Uri.parse( getIntent().getStringExtra( "image_Uri" ) );
        InputStream imageStream = null;
        // A missing file is only logged and leaves the stream null, and the decode on the next
        // line then returns null, which closes the editor.
        try { imageStream = getContentResolver().openInputStream( imageUri); } catch (FileNotFoundException e) { e.printStackTrace(); }
        // Full-size decode with no sampling and no rotation, kept as the fallback source.
        originalBitmap = BitmapFactory.decodeStream( imageStream );
        try { if (imageStream != null) imageStream.close(); } catch (IOException e) { e.printStackTrace(); }
        // An image that can't be opened or decoded leaves nothing to edit, so the editor closes.
        if (originalBitmap == null) { finish(); return; }
        // Left null until the try or the catch below assigns the on-screen bitmap.
        currentBitmap = null;

        // These first sizes come from the full decode and are overwritten below by the size of the
        // shown bitmap.
        imageHeight = originalBitmap.getHeight() ;
        imageWidth  = originalBitmap.getWidth() ;
        Display display = getWindowManager().getDefaultDisplay();
        // Centre of the display in pixels; on a 1080x1920 screen this is (540, 960).
        centerX = display.getWidth()/2.0f;
        centerY = display.getHeight()/2.0f;

        // Touches on the photo go to onTouch, which rebuilds the matrix on every event.
        bottomImage.setOnTouchListener(this);

        // First placement: scale by 0.6, then move the centre of the scaled image to the screen
        // centre. A 2000x1500 image becomes 1200x900 with centre (600, 450), so on a 1080x1920
        // screen it is moved by (540 - 600, 960 - 450) = (-60, 510).
        float scaledImageCenterX = (imageWidth*imageScale)/2;
        float scaledImageCenterY = (imageHeight*imageScale)/2;
        imageMatrix.postScale(imageScale, imageScale);

        imageMatrix.postTranslate(centerX - scaledImageCenterX, centerY - scaledImageCenterY);
        bottomImage.setImageMatrix(imageMatrix);

        //initialising gestures
        scaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        rotateDetector = new RotateGestureDetector(getApplicationContext(), new RotateListener());
        moveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListener());
        dragDetector = new DragGestureDetector(getApplicationContext(), new DragListener());
        imageScaleMatrix = new Matrix();
        pinchDetector = new ScaleGestureDetector(this, new PinchListener());


        // The same pixel sizes as screenWidth and screenHeight, read again as the bounds for
        // shrinking the photo.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int D_width, D_height;
        D_width = metrics.widthPixels ;
        D_height= metrics.heightPixels ;
        System.out.print("D_width"+D_width+"D_height"+D_height);
        try
        {
            // Any exception here, including the null bitmap that an unknown MIME type yields,
            // moves to the catch, which repeats the same sizing on originalBitmap.
            Bitmap b = loadScaledBitmap( this, imageUri );
            imageWidth = b.getWidth();
            imageHeight = b.getHeight();
            System.out.print("mImageWidth B " + imageWidth + " mImageHeight B "+imageHeight);
            // The bitmap is used as is when either side is already under the screen size; a
            // 1080x1440 image on a 1080x1920 screen passes because its height is under 1920. Only
            // images at least as large as the screen in both directions are shrunk.
            if (imageWidth < D_width || imageHeight < D_height)
            {
                displayBitmap = b;
                bottomImage.setImageBitmap( b );
            }
            else
            {
                // Shrinks the size by 20% steps until it drops below the screen size
                if (imageWidth < imageHeight) {
                    // Portrait images shrink until their width is under the screen width:
                    // 1500x2500 on a 1080x1920 screen goes to 1200x2000 and then 960x1600, where
                    // the loop stops.
                    while (imageWidth >= D_width) {
                        imageWidth = (int) (imageWidth * 0.8);
                        imageHeight = (int) (imageHeight * 0.8);
                    }
                    // Filtering is off, so the scaling picks the nearest pixels; the fields are
                    // then read back from the new bitmap.
                    displayBitmap = Bitmap.createScaledBitmap(b, imageWidth, imageHeight, false);
                    imageWidth = displayBitmap.getWidth();
                    imageHeight = displayBitmap.getHeight();
                    System.out.print("mImageWidth BP " + imageWidth + " mImageHeight BP " + imageHeight);
                } else {
                    // Landscape and square images shrink until their height is under the screen
                    // height: 3000x2000 on a 1080x1920 screen stops after one step at 2400x1600,
                    // with the width still over the screen width.
                    while (imageHeight >= D_height) {
                        imageWidth = (int) (imageWidth * 0.8);
                        imageHeight = (int) (imageHeight * 0.8);
                    }
                    displayBitmap = Bitmap.createScaledBitmap(b, imageWidth, imageHeight, false);
                    imageWidth = displayBitmap.getWidth();
                    imageHeight = displayBitmap.getHeight();
                    System.out.print("mImageWidth BL " + imageWidth + " mImageHeight BL " + imageHeight);
                }
                // The shrunk copy is shown, and the matrix placed earlier stays on the view until
                // the first touch rebuilds it with the new size.
                bottomImage.setImageBitmap( displayBitmap );
            }
            // currentBitmap and displayBitmap now name the same bitmap until an effect replaces
            // currentBitmap.
            currentBitmap = displayBitmap;
        }
        catch(Exception ex)
        {
            // Fallback: the same fit test and 20% shrinking loops, run on the full-size decode
            // instead of the sampled one.
            imageWidth = originalBitmap.getWidth();
            imageHeight = originalBitmap.getHeight();
            System.out.print("mImageWidth N " + imageWidth + " mImageHeight N "+imageHeight);
            if (imageWidth < D_width || imageHeight < D_height)
            {
                displayBitmap = originalBitmap;
                bottomImage.setImageBitmap( displayBitmap );
            }
            else
            {
                if (imageWidth < imageHeight) {
                    // Portrait case of the fallback: the loop stops once the width is under the
                    // screen width.
                    while (imageWidth >= D_width) {
                        imageWidth = (int) (imageWidth * 0.8);
                        imageHeight = (int) (imageHeight * 0.8);
                    }
                    displayBitmap = Bitmap.createScaledBitmap(originalBitmap, imageWidth, imageHeight, false);
                    imageWidth = displayBitmap.getWidth();
                    imageHeight = displayBitmap.getHeight();
                    System.out.print("mImageWidth NP " + imageWidth + " mImageHeight NP " + imageHeight);
                } else {
                    // Landscape and square case of the fallback: the loop stops once the height is
                    // under the screen height.
                    while (imageHeight >= D_height) {
                        imageWidth = (int) (imageWidth * 0.8);
                        imageHeight = (int) (imageHeight * 0.8);
                    }
                    displayBitmap = Bitmap.createScaledBitmap(originalBitmap, imageWidth, imageHeight, false);
                    imageWidth = displayBitmap.getWidth();
                    imageHeight = displayBitmap.getHeight();
                    System.out.print("mImageWidth NL " + imageWidth + " mImageHeight NL " + imageHeight);
                }
                bottomImage.setImageBitmap(displayBitmap);


            }

                // As in the try block, the shown bitmap becomes the current one.
                currentBitmap = displayBitmap;
        }

    }

//to set the seleected Frame
    @Override
    public void onClick(View v)
    {
        // Moves the highlight from the last frame button to the tapped one; the cast expects every
        // view sent here to be an ImageButton.
        if (selectedFrameButton != null)
            selectedFrameButton.setBackgroundResource(0);
        selectedFrameButton = (ImageButton) v;
        selectedFrameButton.setBackgroundResource(R.drawable.buttonshape);
        // Each button id picks the frame drawable with the same number; an id with no case moves
        // the highlight but keeps the current frame.
        switch (v.getId())
        {
            case R.id.imgButton1:
                topImage.setImageResource(R.drawable.frame_1);
                break;
            case R.id.imgButton2:
                topImage.setImageResource(R.drawable.frame_2);
                break;
            case R.id.imgButton3:
                topImage.setImageResource(R.drawable.frame_3);
                break;
            case R.id.imgButton4:
                topImage.setImageResource(R.drawable.frame_4);
                break;
            case R.id.imgButton5:
                topImage.setImageResource(R.drawable.frame_5);
                break;
            case R.id.imgButton6:
                topImage.setImageResource(R.drawable.frame_6);
                break;
            case R.id.imgButton7:
                topImage.setImageResource(R.drawable.frame_7);
                break;
            case R.id.imgButton8:
                topImage.setImageResource(R.drawable.frame_8);
                break;
            case R.id.imgButton9:
                topImage.setImageResource(R.drawable.frame_9);
                break;
            case R.id.imgButton10:
                topImage.setImageResource(R.drawable.frame_10);
                break;
            case R.id.imgButton11:
                topImage.setImageResource(R.drawable.frame_11);
                break;
            case R.id.imgButton12:
                topImage.setImageResource(R.drawable.frame_12);
                break;
            case R.id.imgButton13:
                topImage.setImageResource(R.drawable.frame_13);
                break;
            case R.id.imgButton14:
                topImage.setImageResource(R.drawable.frame_14);
                break;
            case R.id.imgButton15:
                topImage.setImageResource(R.drawable.frame_15);
                break;
            case R.id.imgButton16:
                topImage.setImageResource(R.drawable.frame_16);
                break;
            case R.id.imgButton17:
                topImage.setImageResource(R.drawable.frame_17);
                break;
            case R.id.imgButton18:
                topImage.setImageResource(R.drawable.frame_18);
                break;
            case R.id.imgButton19:
                topImage.setImageResource(R.drawable.frame_19);
                break;
            case R.id.imgButton20:
                topImage.setImageResource(R.drawable.frame_20);
                break;
            case R.id.imgButton21:
                topImage.setImageResource(R.drawable.frame_21);
                break;
            case R.id.imgButton22:
                topImage.setImageResource(R.drawable.frame_22);
                break;
            case R.id.imgButton23:
                topImage.setImageResource(R.drawable.frame_23);
                break;
            case R.id.imgButton24:
                topImage.setImageResource(R.drawable.frame_24);
                break;
            case R.id.imgButton25:
                topImage.setImageResource(R.drawable.frame_25);
                break;
            case R.id.imgButton26:
                topImage.setImageResource(R.drawable.frame_26);
                break;
            case R.id.imgButton27:
                topImage.setImageResource(R.drawable.frame_27);
                break;
        }


    }
//To unregister receiver
    @Override
    public void onDestroy()
    {
        // Undoes the registration made in onCreate; without it the manager would keep the
        // receiver, and through it this activity, after destroy.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(adReceiver);
        super.onDestroy();
    }
    //Receiving Ad Information
    public BroadcastReceiver adReceiver = new BroadcastReceiver()
    {
        // Gets the local broadcasts with the "AdLoadedNotification" action registered in onCreate
        // and reads their "adLoaded" extra.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            boolean adloaded = intent.getExtras().getBoolean("adLoaded");
            System.out.println("Ad loaded  !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            if(adloaded)
            {

            }
        }
    };
//Gesture listeners for the bottom image
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is relative to the previous event, so it multiplies in; 0.6 x 1.5 gives
            // 0.9, and at 9.0 the same pinch gives 13.5, which is clamped to 10.
            imageScale *= detector.getScaleFactor();
            imageScale = Math.max(0.1f, Math.min(imageScale, 10.0f));
            // Returning true makes the detector measure the next factor from this event, so each
            // step compounds rather than being counted again.
            return true;
        }
    }
    /**
     * These three listeners are passed to their detectors in onCreate and declare nothing of their
     * own.
     */
    public class RotateListener extends RotateGestureDetector.RotateGestureListener {
    }
    public class MoveListener extends MoveGestureDetector.MoveGestureListener {
    }
    public class DragListener extends DragGestureDetector.DragGestureListener
    {
    }
    //dims the frame while the image is touched and applies the image transform
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On ACTION_DOWN the frame is dimmed and the open panel hidden; on ACTION_UP both are
        // restored. Events in between only update the transform.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN)
        {

            topImage.setImageAlpha(180);
            // Only the panel whose flag is set is hidden here and shown again on release, so a
            // panel the user closed stays closed.
            if(showingFrames) {
                imagesScrollView.setVisibility(View.INVISIBLE);
            }
            else if(showingStickers)
            {
                stickerScrollView.setVisibility(View.INVISIBLE);
            }
            else if(showingFilters)
            {
                filterScrollView.setVisibility(View.INVISIBLE);
            }

            topImage.setImageAlpha(120);
        }
        if (action == MotionEvent.ACTION_UP) {

            topImage.setAlpha(255);
            if(showingFrames){
                imagesScrollView.setVisibility(View.VISIBLE);
            }
            else if(showingStickers) {
                stickerScrollView.setVisibility(View.VISIBLE);
            }
            else if(showingFilters) {
                filterScrollView.setVisibility(View.VISIBLE);
            }
            topImage.setAlpha(255);
        }


        // Every event goes to all four detectors; among the listeners declared here only
        // ScaleListener overrides a callback, and it changes imageScale.
        scaleDetector.onTouchEvent(event);
        rotateDetector.onTouchEvent(event);
        moveDetector.onTouchEvent(event);
        dragDetector.onTouchEvent(event);
        // Touching the photo takes the active sticker out of edit mode.
        if(activeSticker != null){
            activeSticker.setInEdit(false);
        }


        // The matrix is rebuilt from the fields, not added to, so repeated events don't pile up
        // scale. With a 960x1600 photo at 0.6 the scaled size is 576x960, its centre is (288,
        // 480), and on a 1080x1920 screen it is moved by (252, 480).
        float scaledImageCenterX = (imageWidth*imageScale)/2;
        float scaledImageCenterY = (imageHeight*imageScale)/2;
        imageMatrix.reset();
        imageMatrix.postScale(imageScale, imageScale);
        imageMatrix.postRotate(rotation, scaledImageCenterX, scaledImageCenterY);
        imageMatrix.postTranslate(centerX - scaledImageCenterX, centerY - scaledImageCenterY);
        // The cast holds because this listener is only set on bottomImage.
        ImageView view = (ImageView) v;
        view.setImageMatrix(imageMatrix);
        view.setAlpha(alpha);
        // Consuming the event keeps the later MOVE and UP events of the gesture coming here, and
        // keeps them away from the activity's onTouchEvent and its pinch detector.
        return true;
    }



    //Changes effect of the image
    public void setEffect(View view)
    {
        // The highlight moves to the tapped effect button; stickers use the same field, so
        // choosing either clears the other's highlight.
        if (selectedEffectButton != null)
            selectedEffectButton.setBackgroundResource(0);

        selectedEffectButton = (ImageButton) view;
        selectedEffectButton.setBackgroundResource(R.drawable.buttonshape2);
        // Each effect case first calls captureCurrentBitmap, which makes effectBitmap a new copy
        // of displayBitmap, so effects replace each other instead of stacking: choosing effect 1
        // and then effect 4 shows only the contrast change. On OutOfMemoryError it runs a
        // collection and tries once more; if that also fails, effectBitmap stays the unfiltered
        // copy and is shown anyway.
        switch  (view.getId())
        {
            case R.id.noeffect:
                // Selecting no effect points currentBitmap back at the unfiltered displayBitmap.
                // captureCurrentBitmap puts displayBitmap back in the view.
                currentBitmap = displayBitmap;
                captureCurrentBitmap();
                break;
            case R.id.effectimage1:
                captureCurrentBitmap();
                ArrayList<SubFilter> p1 = new ArrayList<>();
                // A saturation level of 2.3; effectimage20 uses the same filter at 4.3.
                p1.add( new SaturationSubfilter( 2.3f ) );
                if (effectBitmap != null)
                    for (SubFilter f : p1) {
                        try {
                            effectBitmap = f.process( effectBitmap );
                        } catch ( OutOfMemoryError e ) {
                            System.gc();
                            try {
                                effectBitmap = f.process( effectBitmap );
                            } catch ( OutOfMemoryError e2 ) {
                            }
                        }
                    }
                currentBitmap = effectBitmap;
                bottomImage.setImageBitmap( effectBitmap );
                break;
            case R.id.effectimage2:
                captureCurrentBitmap();
                ArrayList<SubFilter> p2 = new ArrayList<>();
                // Colour overlay at depth 100; the last three arguments are the red, green and
                // blue amounts, here 0.7, 0 and 1.
                p2.add( new ColorOverlaySubFilter( 100,0.7f ,0.0f, 1.0f) );
                if (effectBitmap != null)
                    for (SubFilter f : p2) {
                        try {
                            effectBitmap = f.process( effectBitmap );
                        } catch ( OutOfMemoryError e ) {
                            System.gc();
                            try {
                                effectBitmap = f.process( effectBitmap );
                            } catch ( OutOfMemoryError e2 ) {
                            }
                        }
                    }
                currentBitmap = effectBitmap;
                bottomImage.setImageBitmap( effectBitmap );
                break;
            case R.id.effectimage3:
                captureCurrentBitmap();
                ArrayList<SubFilter> p3 = new ArrayList<>();
                p3.add( new ColorOverlaySubFilter( 100,0.2f,0.2f,0.0f) );
                if (effectBitmap != null)
                    for (SubFilter f : p3) {
                        try {
                            effectBitmap = f.process( effectBitmap );
                        } catch ( OutOfMemoryError e ) {
                            System.gc();
                            try {
                                effectBitmap = f.process( effectBitmap );
                            } catch ( OutOfMemoryError e2 ) {
                            }
                        }
                    }
                currentBitmap = effectBitmap;
                bottomImage.setImageBitmap( effectBitmap );
                break;
            case R.id.effectimage4:
                captureCurrentBitmap();
                ArrayList<SubFilter> p4 = new ArrayList<>();
                // Contrast at 1.2 on the fresh copy.
                p4.add( new ContrastSubFilter( 1.2f ) );
                if (effectBitmap != null)
                    for (SubFilter f : p4) {
                        try {
                            effectBitmap = f.process( effectBitmap );
                        } catch ( OutOfMemoryError e ) {
                            System.gc();
                            try {
                                effectBitmap = f.process( effectBitmap );
                            } catch ( OutOfMemoryError e2 ) {
                            }
                        }
                    }
                currentBitmap = effectBitmap;
                bottomImage.setImageBitmap( effectBitmap );
                break;
            case R.id.effectimage5:
                captureCurrentBitmap();
                ArrayList<SubFilter> p5 = new ArrayList<>();
                // Brightness raised by a level of 30.
                p5.add( new BrightnessSubFilter( 30 ) );
                if (effectBitmap != null) {
                    for (SubFilter f : p5) {
                        try {
                            effectBitmap = f.process( effectBitmap );
                        } catch ( OutOfMemoryError e ) {
                            System.gc();
                            try {
                                effectBitmap = f.process( effectBitmap );
                            } catch ( OutOfMemoryError e2 ) {
                            }
                        }
                    }
                }
                currentBitmap = effectBitmap;
                bottomImage.setImageBitmap( effectBitmap );
                break;
            case R.id.effectimage6:
                captureCurrentBitmap();
                ArrayList<SubFilter> p6 = new ArrayList<>();
                p6.add( new ColorOverlaySubFilter(100,  0.0f,0.4f,1.0f ) );
                if (effectBitmap != null)
                    for (SubFilter f : p6) {
                        try {
                            effectBitmap = f.process( effectBitmap );
                        } catch ( OutOfMemoryError e ) {
                            System.gc();
                            try {
                                effectBitmap = f.process( effectBitmap );
                            } catch ( OutOfMemoryError e2 ) {
                            }
                        }
                    }
                currentBitmap = effectBitmap;
                bottomImage.setImageBitmap( effectBitmap );
                break;
            case R.id.effectimage7:
                captureCurrentBitmap();
                ArrayList<SubFilter> p7 = new ArrayList<>();
                p7.add( new ColorOverlaySubFilter(  100,0.5f,  0.5f,0.5f) );
                if (effectBitmap != null) {
                    for (SubFilter f : p7) {
                        try {
                            effectBitmap = f.process( effectBitmap );
                        } catch ( OutOfMemoryError e ) {
                            System.gc();
                            try {
                                effectBitmap = f.process( effectBitmap );
                            } catch ( OutOfMemoryError e2 ) {
                            }
                        }
                    }
                }
                currentBitmap = effectBitmap;
                bottomImage.setImageBitmap( effectBitmap );
                break;
            case R.id.effectimage8:
                captureCurrentBitmap();
                ArrayList<SubFilter> p8 = new ArrayList<>();
                p8.add( new ColorOverlaySubFilter( 100,  0.1f,1.0f,  0.8f) );
                if (effectBitmap != null) {
                    for (SubFilter f : p8) {
                        try {
                            effectBitmap = f.process( effectBitmap );
                        } catch ( OutOfMemoryError e ) {
                            System.gc();
                            try {
                                effectBitmap = f.process( effectBitmap );
                            } catch ( OutOfMemoryError e2 ) {
                            }
                        }
                    }
                }
                currentBitmap = effectBitmap;
                bottomImage.setImageBitmap( effectBitmap );
                break;
            case R.id.effectimage9:
                captureCurrentBitmap();
                ArrayList<SubFilter> p9 = new ArrayList<>();
                p9.add( new ColorOverlaySubFilter( 100,0.3f,0.5f,0.0f) );
                if (effectBitmap != null) {
                    for (SubFilter f : p9) {
                        try {
                            effectBitmap = f.process( effectBitmap );
                        } catch ( OutOfMemoryError e ) {
                            System.gc();
                            try {
                                effectBitmap = f.process( effectBitmap );
                            } catch ( OutOfMemoryError e2 ) {
                            }
                        }
                    }
                }
                currentBitmap = effectBitmap;
                bottomImage.setImageBitmap( effectBitmap );

                break;
            case R.id.effectimage10:
                captureCurrentBitmap();
                ArrayList<SubFilter> p10 = new ArrayList<>();
                p10.add( new ColorOverlaySubFilter( 100,0.8f,0.0f,0.5f) );
                if (effectBitmap != null) {
                    for (SubFilter f : p10) {
                        try {
                            effectBitmap = f.process( effectBitmap );
                        } catch ( OutOfMemoryError e ) {
                            System.gc();
                            try {
                                effectBitmap = f.process( effectBitmap );
                            } catch ( OutOfMemoryError e2 ) {
                            }
                        }
                    }
                }
                currentBitmap = effectBitmap;
                bottomImage.setImageBitmap( effectBitmap );

                break;
            case R.id.effectimage11:
                captureCurrentBitmap();
                ArrayList<SubFilter> p11 = new ArrayList<>();
                // Overlay of 1.0 red, 0.5 green and 0 blue; effectimage13 passes the same values,
                // so both buttons give the same picture.
                p11.add( new ColorOverlaySubFilter( 100,1.0f,0.5f,0.0f) );
                if (effectBitmap != null) {
                    for (SubFilter f : p11) {
                        try {
                            effectBitmap = f.process( effectBitmap );
                        } catch ( OutOfMemoryError e ) {
                            System.gc();
                            try {
                                effectBitmap = f.process( effectBitmap );
                            } catch ( OutOfMemoryError e2 ) {
                            }
                        }
                    }
                }
                currentBitmap = effectBitmap;
                bottomImage.setImageBitmap( effectBitmap );

                break;

            case R.id.effectimage12:
                captureCurrentBitmap();
                ArrayList<SubFilter> p12 = new ArrayList<>();
                p12.add( new ColorOverlaySubFilter( 100,0.0f,0.0f,1.0f) );
                if (effectBitmap != null) {
                    for (SubFilter f : p12) {
                        try {
                            effectBitmap = f.process( effectBitmap );
                        } catch ( OutOfMemoryError e ) {
                            System.gc();
                            try {
                                effectBitmap = f.process( effectBitmap );
                            } catch ( OutOfMemoryError e2 ) {
                            }
                        }
                    }
                }
                currentBitmap = effectBitmap;
                bottomImage.setImageBitmap( effectBitmap );
                break;
            case R.id.effectimage13:
                captureCurrentBitmap();
                ArrayList<SubFilter> p13 = new ArrayList<>();
                p13.add( new ColorOverlaySubFilter( 100,1.0f,0.5f,0.0f) );
                if (effectBitmap != null) {
                    for (SubFilter f : p13) {
                        try {
                            effectBitmap = f.process( effectBitmap );
                        } catch ( OutOfMemoryError e ) {
                            System.gc();
                            try {
                                effectBitmap = f.process( effectBitmap );
                            } catch ( OutOfMemoryError e2 ) {
                            }
                        }
                    }
                }
                currentBitmap = effectBitmap;
                bottomImage.setImageBitmap( effectBitmap );

                break;
            case R.id.effectimage14:
                captureCurrentBitmap();
                ArrayList<SubFilter> p14 = new ArrayList<>();
                p14.add( new ColorOverlaySubFilter( 100,0.3f,0.0f,0.8f) );
                if (effectBitmap != null) {
                    for (SubFilter f : p14) {
                        try {
                            effectBitmap = f.process( effectBitmap );
                        } catch ( OutOfMemoryError e ) {
                            System.gc();
                            try {
                                effectBitmap = f.process( effectBitmap );
                            } catch ( OutOfMemoryError e2 ) {
                            }
                        }
                    }
                }
                currentBitmap = effectBitmap;
                bottomImage.setImageBitmap( effectBitmap );

                break;
            case R.id.effectimage15:
                captureCurrentBitmap();
                ArrayList<SubFilter> p15 = new ArrayList<>();
                // Vignette built with the application context and the value 200.
                p15.add( new VignetteSubfilter(getApplicationContext(),200) );
                if (effectBitmap != null) {
                    for (SubFilter f : p15) {
                        try {
                            effectBitmap = f.process( effectBitmap );
                        } catch ( OutOfMemoryError e ) {
                            System.gc();
                            try {
                                effectBitmap = f.process( effectBitmap );
                            } catch ( OutOfMemoryError e2 ) {
                            }
                        }
                    }
                }
                currentBitmap = effectBitmap;
                bottomImage.setImageBitmap( effectBitmap );

                break;
            case R.id.effectimage16:
                captureCurrentBitmap();
                ArrayList<SubFilter> p16 = new ArrayList<>();
                // Tone curve through (0,0), (100,159) and (255,255) on the combined RGB curve; the
                // ends stay fixed while a level of 100 comes out at 159, which lifts the midtones.
                Point[] rgb = new Point[]{new Point(0, 0), new Point(100, 159), new Point(255, 255)};
                p16.add( new ToneCurveSubFilter(rgb,null,null,null) );
                if (effectBitmap != null) {
                    for (SubFilter f : p16) {
                        try {
                            effectBitmap = f.process( effectBitmap );
                        } catch ( OutOfMemoryError e ) {
                            System.gc();
                            try {
                                effectBitmap = f.process( effectBitmap );
                            } catch ( OutOfMemoryError e2 ) {
                            }
                        }
                    }
                }
                currentBitmap = effectBitmap;
                bottomImage.setImageBitmap( effectBitmap );

                break;
            case R.id.effectimage17:
                captureCurrentBitmap();
                ArrayList<SubFilter> p17 = new ArrayList<>();
                p17.add( new ColorOverlaySubFilter( 100,0.8f,0.0f,0.0f) );
                if (effectBitmap != null) {
                    for (SubFilter f : p17) {
                        try {
                            effectBitmap = f.process( effectBitmap );
                        } catch ( OutOfMemoryError e ) {
                            System.gc();
                            try {
                                effectBitmap = f.process( effectBitmap );
                            } catch ( OutOfMemoryError e2 ) {
                            }
                        }
                    }
                }
                currentBitmap = effectBitmap;
                bottomImage.setImageBitmap( effectBitmap );

                break;
            case R.id.effectimage18:
                captureCurrentBitmap();
                ArrayList<SubFilter> p18 = new ArrayList<>();
                p18.add( new ColorOverlaySubFilter( 100,0.0f,0.6f,0.0f) );
                if (effectBitmap != null) {
                    for (SubFilter f : p18) {
                        try {
                            effectBitmap = f.process( effectBitmap );
                        } catch ( OutOfMemoryError e ) {
                            System.gc();
                            try {
                                effectBitmap = f.process( effectBitmap );
                            } catch ( OutOfMemoryError e2 ) {
                            }
                        }
                    }
                }
                currentBitmap = effectBitmap;
                bottomImage.setImageBitmap( effectBitmap );

                break;
            case R.id.effectimage19:
                captureCurrentBitmap();
                ArrayList<SubFilter> p19 = new ArrayList<>();
                // Same curve shape with its middle point moved up to 200, so a level of 100 comes
                // out at 200, a stronger lift than effectimage16.
                Point[] rgb1 = new Point[]{new Point(0, 0), new Point(100, 200), new Point(255, 255)};
                p19.add( new ToneCurveSubFilter(rgb1,null,null,null) );
                if (effectBitmap != null) {
                    for (SubFilter f : p19) {
                        try {
                            effectBitmap = f.process( effectBitmap );
                        } catch ( OutOfMemoryError e ) {
                            System.gc();
                            try {
                                effectBitmap = f.process( effectBitmap );
                            } catch ( OutOfMemoryError e2 ) {
                            }
                        }
                    }
                }
                currentBitmap = effectBitmap;
                bottomImage.setImageBitmap( effectBitmap );

                break;
            case R.id.effectimage20:
                captureCurrentBitmap();
                ArrayList<SubFilter> p20 = new ArrayList<>();
                // Saturation at 4.3, a stronger version of effectimage1.
                p20.add( new SaturationSubfilter( 4.3f ) );
                if (effectBitmap != null)
                    for (SubFilter f : p20) {
                        try {
                            effectBitmap = f.process( effectBitmap );
                        } catch ( OutOfMemoryError e ) {
                            System.gc();
                            try {
                                effectBitmap = f.process( effectBitmap );
                            } catch ( OutOfMemoryError e2 ) {
                            }
                        }
                    }
                currentBitmap = effectBitmap;
                bottomImage.setImageBitmap( effectBitmap );

                break;

            default:break;
        }
        // When the photo was mirrored, the new currentBitmap is mirrored too and the flip icon
        // stays in its mirrored state, so a mirror survives a change of effect; this also runs for
        // no effect and for unknown ids.
        if (!unflipped)
        {
            unflipped =  false;
            bottomImage.setImageBitmap(  flipBitmap(currentBitmap, 2 ) );
            flipButton.setImageResource(R.drawable.flip_1);
        }

    }
//captures current bitmap of imageview, to apply effects
    public void captureCurrentBitmap()
    {
        // Puts displayBitmap back in the view and then draws the view's drawable into a new
        // ARGB_8888 bitmap of the drawable's size. The filters work on that copy and never on
        // displayBitmap itself.
        bottomImage.setImageBitmap(displayBitmap);
        Drawable drawable = bottomImage.getDrawable();
        effectBitmap = Bitmap.createBitmap( drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas( effectBitmap );
        drawable.draw( canvas );
    }

//To reset the selection of button when a a new option is selected
    public void resetSelection()
    {
        // Clears all three panel flags and untints all five tools, share included. Panel
        // visibility is left to the callers, which hide the panels themselves.
        showingFrames = false;
        showingFilters = false;
        showingStickers = false;
        selectSuitButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        frameText.setTextColor(getResources().getColor(R.color.unselected));

        shareButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        saveButtonText.setTextColor(getResources().getColor(R.color.unselected));

        flipButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        flipText.setTextColor(getResources().getColor(R.color.unselected));

        filterButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        effectText.setTextColor(getResources().getColor(R.color.unselected));

        stickerButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        stickerButtonText.setTextColor(getResources().getColor(R.color.unselected));

    }

    //Stickers
    public HorizontalScrollView stickerScrollView;

    //sets the selected sticker on screen
    public void setSticker(View view) {
        // The tag must be a number
        Integer.parseInt((String) view.getTag());
        // Shares the highlight with setEffect, so picking a sticker clears the highlighted effect
        // button.
        if (selectedEffectButton != null)
            selectedEffectButton.setBackgroundResource(0);

        // The sticker's drawable is found by name: a tag of "3" looks up "sticker_3" in the app's
        // drawables. A name with no match gives id 0, and the getDrawable call then throws before
        // any view is made.
        selectedEffectButton = (ImageButton) view;
        selectedEffectButton.setBackgroundResource(R.drawable.buttonshape2);


        //Selected resource name id.
        String resourceName = "sticker_" + view.getTag();

        //Context.
        Context context = getApplicationContext();

        //Get the resouces from the context.
        Resources resources = context.getResources();

        //Retrieve the drawable id.
        int drawableId = resources.getIdentifier(resourceName, "drawable", context.getPackageName());

        //Obtain the drawable.
        this.getResources().getDrawable(drawableId);

        //Remember the drawable id.
        stickerResId = drawableId;

        //Instantiate a new drawable sticker view.
        StickerView stickerView = new StickerView(getApplicationContext());

        //Decode the sticker bitmap.
        stickerBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), drawableId);

        // Size of the root layout, passed to the sticker view; at this point the layout has
        // already been drawn, because the call comes from a tap.
        int width = rootLayout.getWidth();
        int height = rootLayout.getHeight();

        //Set up the sticker view with the bitmap, its scale limits and its control icons.
        stickerView.matrix.reset();
        stickerView.bitmap = stickerBitmap;
        // Half the bitmap's diagonal; a 300x400 sticker gives 250.
        stickerView.halfDiagonal = Math.hypot(stickerBitmap.getWidth(), stickerView.bitmap.getHeight()) / 2.0;
        // Scale limits come from the longer side: the minimum shrinks it to an eighth of the
        // sticker view's screenWidth and the maximum grows it to that full width. With a width of
        // 1080 and a 400x300 sticker, the minimum size is 135, so minScale is 135 / 400 = 0.3375
        // and maxScale is 1080 / 400 = 2.7. A side already under the minimum size gets a minScale
        // of 1, and a side wider than the screen gets a maxScale of 1.
        if (stickerView.bitmap.getWidth() >= stickerView.bitmap.getHeight()) {
            float minSize = stickerView.screenWidth / 8;
            if (stickerView.bitmap.getWidth() < minSize) {
                stickerView.minScale = 1.0f;
            } else {
                stickerView.minScale = minSize * 1.0f / stickerView.bitmap.getWidth();
            }
            if (stickerView.bitmap.getWidth() <= stickerView.screenWidth) {
                stickerView.maxScale = stickerView.screenWidth * 1.0f / stickerView.bitmap.getWidth();
            } else {
                stickerView.maxScale = 1.0f;
            }
        } else {
            // Same limits for portrait stickers, measured on the height against the same screen
            // width.
            float minSize = stickerView.screenWidth / 8;
            if (stickerView.bitmap.getHeight() < minSize) {
                stickerView.minScale = 1.0f;
            } else {
                stickerView.minScale = minSize * 1.0f / stickerView.bitmap.getHeight();
            }
            if (stickerView.bitmap.getHeight() <= stickerView.screenWidth) {
                stickerView.maxScale = stickerView.screenWidth * 1.0f / stickerView.bitmap.getHeight();
            } else {
                stickerView.maxScale = 1.0f;
            }
        }
        // Loads the four control icons; each is drawn at 20% of its bitmap size, so a 120 pixel
        // icon shows as 24 pixels.
        stickerView.rotateIcon = BitmapFactory.decodeResource(stickerView.getResources(), R.drawable.rotate);
        stickerView.deleteIcon = BitmapFactory.decodeResource(stickerView.getResources(), R.drawable.ic_deleteicon);
        stickerView.flipIcon = BitmapFactory.decodeResource(stickerView.getResources(), R.drawable.ic_flipicon);
        stickerView.resizeIcon = BitmapFactory.decodeResource(stickerView.getResources(), R.drawable.ic_resize);
        stickerView.deleteIconWidth = (int) (stickerView.deleteIcon.getWidth() * 0.2f);
        stickerView.deleteIconHeight = (int) (stickerView.deleteIcon.getHeight() * 0.2f);
        stickerView.resizeIconWidth = (int) (stickerView.resizeIcon.getWidth() * 0.2f);
        stickerView.resizeIconHeight = (int) (stickerView.resizeIcon.getHeight() * 0.2f);
        stickerView.flipIconWidth = (int) (stickerView.flipIcon.getWidth() * 0.2f);
        stickerView.flipIconHeight = (int) (stickerView.flipIcon.getHeight() * 0.2f);
        stickerView.rotateIconWidth = (int) (stickerView.rotateIcon.getWidth() * 0.2f);
        stickerView.rotateIconHeight = (int) (stickerView.rotateIcon.getHeight() * 0.2f);
        int bitmapWidth = stickerView.bitmap.getWidth();
        int bitmapHeight = stickerView.bitmap.getHeight();
        // The sticker view gets the root layout's size, while bitmapWidth is stored for its own
        // drawing.
        stickerView.layoutWidth = width;
        stickerView.layoutHeight = height;
        stickerView.bitmapWidth = bitmapWidth;
        // A quarter of the sum of the limits, half of their midpoint; with the 400x300 example
        // this is (0.3375 + 2.7) / 4 = 0.759.
        float initialScale = (stickerView.minScale + stickerView.maxScale) / 4.0f;
        // Scaling about the bitmap's centre keeps that centre at (bitmapWidth / 2, bitmapHeight /
        // 2). The translate then moves it to (screenWidth / 4, screenWidth / 4), so with a width
        // of 1080 the sticker starts centred at (270, 270).
        stickerView.matrix.postScale(initialScale, initialScale, bitmapWidth / 2, bitmapHeight / 2);
        stickerView.matrix.postTranslate(stickerView.screenWidth / 4 - bitmapWidth / 2, stickerView.screenWidth / 4 - bitmapHeight / 2);
        stickerView.invalidate();

        //Add the operation listener.
        stickerView.setOperationListener(new StickerOperationHandler(this, stickerView));

        // Add perfect layout params for our sticker use these accordingly
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The view fills the root layout and draws its bitmap through its own matrix, so its
        // placement comes from that matrix and not from layout rules.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // At 10 stickers the view built above is dropped and only a toast is shown; the count goes
        // up only when a view is added, and the exit dialog's yes button sets it back to 0.
        if (StickerCounter.count == 10) {

            Toast.makeText(ImageEditorActivity.this, "Please remove some stickers to add new", Toast.LENGTH_SHORT).show();
        } else {
            //Add the sticker.
            rootLayout.addView(stickerView, layoutParams);
            // The static counter goes up only for a sticker that was actually added.
            StickerCounter.count++;

            //Keep the new sticker and make it the one being edited.
            stickerViews.add(stickerView);
            // Only one sticker is in edit mode at a time: the old one leaves it before the new one
            // enters it.
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
            activeSticker = stickerView;
            stickerView.setInEdit(true);
        }

    }

    //Saves the final image
    public void saveImage(View view) {
        // Clears tool state, takes the active sticker out of edit mode and hides all panels before
        // the delayed capture.
        resetSelection();
        //Hide all the borders for stickers

        if(activeSticker!=null)
            activeSticker.setInEdit(false);
        imagesScrollView.setVisibility(View.INVISIBLE);
        filterScrollView.setVisibility(View.INVISIBLE);
        stickerScrollView.setVisibility(View.INVISIBLE);

        shareButton.setColorFilter(getResources().getColor(R.color.selected));
        saveButtonText.setTextColor(getResources().getColor(R.color.selected));

        // The progress dialog stays up until the delayed task below dismisses it in either branch.
        progressDialog = ProgressDialog.show(ImageEditorActivity.this,"Please Wait", "Image is saving");

        Handler handler = new Handler();
        // The capture, save and share run on the main thread one second after the tap.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run() {

                // getScreenShot returns null when the capture fails; saveScreenShot then ends with
                // savedUri null in both of its branches, so nothing is shared.
                screenshot = getScreenShot();      //Screenshot captured
                saveScreenShot( screenshot );

                // Sharing starts only when this app is the top task and the save went through (a
                // failed save leaves savedUri null). Otherwise the dialog is just closed.
                if(!isMyAppLauncherDefault() && savedUri != null)
                {
                    // ShareImage gets the saved URI as a string under "imageToShare-uri", with
                    // request code 2.
                    Intent shareIntent = new Intent(ImageEditorActivity.this, ShareImage.class);
                    shareIntent.putExtra("imageToShare-uri", savedUri.toString());
                    startActivityForResult(shareIntent, 2);
                    progressDialog.dismiss();
                    shareButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                    saveButtonText.setTextColor(getResources().getColor(R.color.unselected));
                }
                else
                {
                    progressDialog.dismiss();
                    shareButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                    saveButtonText.setTextColor(getResources().getColor(R.color.unselected));
                }
            }
        }, 1000);

    }

//To save the Screenshot
    private void saveScreenShot( Bitmap bitmap)
    {
        // savedUri is set again only by a save that gets through.
        savedUri = null;

        // The number is the save time in milliseconds, so each save gets a name of its own. Before
        // Android Q an existing file with the same name is deleted and replaced.
        long n = System.currentTimeMillis();
        // A time of 12345 gives "villageframes12345.png" here, while the pre-Q branch builds
        // "villageframes_12345.png", with an underscore.
        String fileName = "villageframes" + n + ".png";

        try
        {
            // From Android Q on, the image is inserted through the media store into
            // Pictures/VillageFrames and written through the returned content URI. A null from
            // insert fails requireNonNull, and the outer catch then clears savedUri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                ContentResolver resolver = getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "VillageFrames");
                savedUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                OutputStream fos = resolver.openOutputStream(Objects.requireNonNull(savedUri));
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                Objects.requireNonNull(fos);
                fos.close();
            }
            else
            {
                // Before Android Q the picture is written straight into a folder on external storage
                if (bitmap != null&&!bitmap.isRecycled()) {
                    // Before Q, the image is written to a VillageFrames folder at the top of
                    // external storage; the result of mkdirs isn't checked, so a folder that can't
                    // be made surfaces as a failure to open the stream below.
                    String dirPath = Environment.getExternalStorageDirectory() + "/VillageFrames";
                    File file = new File(dirPath);
                    if (!file.exists())
                        file.mkdirs();
                    savedFile = new File(file, String.format("%s_%d.png", "villageframes", n));
                    savedFile.getPath();
                    // A file of the same name is deleted and made again empty; the
                    // FileOutputStream below writes it in either case.
                    if (savedFile.exists()) {
                        if (savedFile.delete()) {
                            try {
                                savedFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    // A failed write returns early, leaving savedUri null from the start of the
                    // method.
                    try {
                        FileOutputStream fos = null;
                        fos = new FileOutputStream(savedFile);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();
                    } catch (Exception ignored) {
                        // Nothing is registered or shared for a file that could not be written.
                        return;
                    }

                    // Registers the written file in the media store by its path; savedUri is a
                    // file URI built from the file itself, not the URI returned by insert.
                    ContentValues values = new ContentValues(3);
                    values.put(MediaStore.Images.Media.TITLE, "villageframes");
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    values.put(MediaStore.Images.Media.DATA, savedFile.getAbsolutePath());
                    savedUri = Uri.fromFile(savedFile.getAbsoluteFile());
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            }
        }
        catch (Exception e)
        {
            // A failed save clears savedUri, so the picture of an earlier save isn't shared.
            savedUri = null;
        }
    }

//TO get the screenshot
    private Bitmap getScreenShot() {
        Bitmap bitmap = null;
        try {
            // Draws the root layout into an ARGB_8888 bitmap at its measured size. The white
            // background is set first and stays afterwards, so clear areas come out white in the
            // PNG. A zero measured size makes createBitmap throw, which is logged and ends in a
            // null return.
            View view = this.findViewById(R.id.rootRelative);
            view.setBackgroundColor(Color.WHITE);   //Background colour of image that is to be captured
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Drawing the root view into the canvas also draws its children, so the photo, the
            // frame and the stickers all end up in the bitmap.
            view.draw(canvas);
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }

        return bitmap;
    }

    // True when the top running task belongs to another app
    private boolean isMyAppLauncherDefault() {
        boolean result = false;
        try{
            // Looks only at the single top running task and compares its top activity's package
            // with this app's package.
            List<ActivityManager.RunningTaskInfo> tasks =  ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
            if(!tasks.isEmpty()&&!tasks.get(0).topActivity.getPackageName().equals(getPackageName()))
            {
                result = true;
            }

        }catch(Exception e){
            // treated as this app being in front
        }



        // Stays false when the lookup throws, which lets saveImage go on to share.
        return result;
    }

//When back button is pressed
    @Override
    public void onBackPressed() {


        // super is not called, so back never closes the editor directly; only the dialog's yes
        // button finishes it.
        dialogLayout.setVisibility(View.VISIBLE);


    }

    /**
     * This is to change the image effect according to the user gestures
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Let the ScaleGestureDetector inspect all events.
        pinchDetector.onTouchEvent(event);

        // Reached only by touches no view consumed; every such event is claimed so that the pinch
        // detector sees the whole gesture.
        return true;
    }
    /**
     * Handles pinches outside bottomImage: imageScale is updated and the same scale, rotate and
     * centre steps as onTouch are applied to imageScaleMatrix.
     */
    public class PinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor multiplies into imageScale as in ScaleListener, and the matrix is built as
            // onTouch builds it, so the photo keeps its rotation and centre.
            imageScale = Math.max(0.1f, Math.min(imageScale * detector.getScaleFactor(), 10.0f));
            // With a 960x1600 photo at a scale of 0.6, the centre of the scaled photo is (288,
            // 480), and that point is moved to (centerX, centerY).
            float scaledImageCenterX = (imageWidth*imageScale)/2;
            float scaledImageCenterY = (imageHeight*imageScale)/2;
            // setScale replaces whatever the matrix held, so each pinch event builds it from the
            // current fields alone.
            imageScaleMatrix.setScale(imageScale, imageScale);
            imageScaleMatrix.postRotate(rotation, scaledImageCenterX, scaledImageCenterY);
            imageScaleMatrix.postTranslate(centerX - scaledImageCenterX, centerY - scaledImageCenterY);
            bottomImage.setImageMatrix(imageScaleMatrix);
            return true;
        }
    }

}
