/*
 * Stand-in for the photo-filter library com.zomato.photofilters, which no registry serves: written
 * from the editor's calls alone, it does the pixel work in Java, with no native part.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

/**
 * Adds the brightness to red, green and blue.
 */
public class BrightnessSubFilter extends PixelSubFilter {
    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    void filter(float[] rgb, int x, int y) {
        for (int i = 0; i < 3; i++)
            rgb[i] += brightness;
    }
}
