/*
 * Stand-in for the photo-filter library com.zomato.photofilters, which no registry serves: written
 * from the editor's calls alone, it does the pixel work in Java, with no native part.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

/**
 * Tints the picture: adds depth times each colour's factor to its channel.
 */
public class ColorOverlaySubFilter extends PixelSubFilter {
    private final float[] overlay;

    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        overlay = new float[]{depth * red, depth * green, depth * blue};
    }

    @Override
    void filter(float[] rgb, int x, int y) {
        for (int i = 0; i < 3; i++)
            rgb[i] += overlay[i];
    }
}
