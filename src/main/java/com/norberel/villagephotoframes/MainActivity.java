/*
 * The launcher shows no screen of its own. On first creation it starts the system picker for any
 * image. When the result arrives, it starts the editor with the picked Uri as a string extra. It
 * then finishes whether or not a photo was picked.
 */
package com.norberel.villagephotoframes;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher: asks for a photo and opens it in the editor.
 */
public class MainActivity extends AppCompatActivity {
    public static final int PICK_IMAGE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated launcher is still waiting for the first pick, so it asks only once.
        if (savedInstanceState == null) {
            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.setType("image/*");
            startActivityForResult(pickIntent, PICK_IMAGE);
        }
    }

    //Hands the picked photo on to the editor
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result opens no editor.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent editorIntent = new Intent(this, ImageEditorActivity.class);
            editorIntent.putExtra("image_Uri", data.getData().toString());
            startActivity(editorIntent);
        }
        // This also runs on a cancelled pick, so backing out of the picker leaves the app.
        finish();
    }
}
