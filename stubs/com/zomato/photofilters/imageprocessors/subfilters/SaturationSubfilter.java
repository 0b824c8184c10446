/*
 * Stand-in for the photo-filter library com.zomato.photofilters, which no registry serves: written
 * from the editor's calls alone, it does the pixel work in Java, with no native part.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

/**
 * Moves each pixel away from its grey for a level above 1, towards it for a level below 1.
 */
public class SaturationSubfilter extends PixelSubFilter {
    private final float level;

    public SaturationSubfilter(float level) {
        this.level = level;
    }

    @Override
    void filter(float[] rgb, int x, int y) {
        float grey = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
        for (int i = 0; i < 3; i++)
            rgb[i] = grey + (rgb[i] - grey) * level;
    }
}
