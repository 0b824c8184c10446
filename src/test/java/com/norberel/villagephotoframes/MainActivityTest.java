/*
 * Starts the launcher and checks that it asked the system picker for images. The test then feeds
 * back a picked Uri as an OK result. Finally it checks that the editor was started with that Uri
 * as text and that the launcher finished.
 */
package com.norberel.villagephotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void pickedPhotoOpensInEditor() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // The Uri is never opened; the test only checks that it is passed on as text, so any
        // content Uri works.
        Uri photo = Uri.parse("content://media/external/images/media/5");
        // Robolectric finds the request code of the start that used this intent and delivers the
        // result to onActivityResult with it.
        shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        Intent editor = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ImageEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.toString(), editor.getStringExtra("image_Uri"));
        assertTrue(launcher.isFinishing());
    }
}
