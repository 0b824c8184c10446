/*
 * Stand-in for the photo-filter library com.zomato.photofilters, which no registry serves: written
 * from the editor's calls alone, it does the pixel work in Java, with no native part.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

/**
 * Stretches each channel about middle grey by the contrast factor.
 */
public class ContrastSubFilter extends PixelSubFilter {
    private final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    void filter(float[] rgb, int x, int y) {
        for (int i = 0; i < 3; i++)
            rgb[i] = (rgb[i] - 128) * contrast + 128;
    }
}
