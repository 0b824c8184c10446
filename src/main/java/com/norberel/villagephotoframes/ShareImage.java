/*
 * Reads the Uri string from the extra and wraps it in a send intent typed image/png. The intent
 * grants read permission to the receiving app. The activity shows the chooser and finishes at
 * once, so it never stays on screen.
 */
package com.norberel.villagephotoframes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hands the picture saved by the editor on to another app through the share chooser.
 */
public class ShareImage extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key is the one that the editor's share step fills, as the editor tests check.
        Uri imageUri = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
        finish();
    }
}
