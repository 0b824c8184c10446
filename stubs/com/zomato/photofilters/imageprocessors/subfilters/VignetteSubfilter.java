/*
 * Stand-in for the photo-filter library com.zomato.photofilters, which no registry serves: written
 * from the editor's calls alone, it does the pixel work in Java, with no native part.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.content.Context;

/**
 * Darkens the picture towards its edges: not at the centre, most in the corners, the more the
 * larger alpha (0..255).
 */
public class VignetteSubfilter extends PixelSubFilter {
    private final float strength;

    /**
     * The context is ignored here; the library loads its vignette image from it.
     */
    public VignetteSubfilter(Context context, int alpha) {
        strength = alpha / 255f;
    }

    @Override
    void filter(float[] rgb, int x, int y) {
        float dx = (x - width / 2f) / (width / 2f), dy = (y - height / 2f) / (height / 2f);
        float darkness = strength * (dx * dx + dy * dy) / 2;
        for (int i = 0; i < 3; i++)
            rgb[i] *= 1 - darkness;
    }
}
