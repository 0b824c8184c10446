/*
 * Stand-in for the photo-filter library com.zomato.photofilters, which no registry serves: written
 * from the editor's calls alone, it does the pixel work in Java, with no native part.
 */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

/**
 * One step of a photo effect.
 */
public interface SubFilter {
    /**
     * Returns the processed picture, which may be the given bitmap itself when it is mutable.
     */
    Bitmap process(Bitmap inputImage);
}
