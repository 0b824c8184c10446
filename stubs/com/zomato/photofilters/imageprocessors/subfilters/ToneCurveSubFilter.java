/*
 * Stand-in for the photo-filter library com.zomato.photofilters, which no registry serves: written
 * from the editor's calls alone, it does the pixel work in Java, with no native part.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.geometry.Point;

/**
 * Maps the channels through curves given by points in rising x: straight between two points, flat
 * before the first and after the last. The rgb curve applies to all three channels, then each
 * colour's own; a null curve leaves its channels alone.
 */
public class ToneCurveSubFilter extends PixelSubFilter {
    private final int[] rgbCurve;
    private final int[][] channelCurves;

    public ToneCurveSubFilter(Point[] rgbKnots, Point[] redKnots, Point[] greenKnots, Point[] blueKnots) {
        rgbCurve = curve(rgbKnots);
        channelCurves = new int[][]{curve(redKnots), curve(greenKnots), curve(blueKnots)};
    }

    /**
     * Knots are neither sorted nor smoothed here; the library sorts them by x and fits a Bezier
     * spline through them.
     */
    private static int[] curve(Point[] knots) {
        if (knots == null)
            return null;
        int[] levels = new int[256];
        for (int level = 0; level < 256; level++) {
            int i = 1;
            while (i < knots.length - 1 && knots[i].x < level)
                i++;
            Point from = knots[i - 1], to = knots[i];
            float t = to.x == from.x ? 0 : (level - from.x) / (to.x - from.x);
            t = Math.max(0, Math.min(1, t));
            levels[level] = Math.round(from.y + t * (to.y - from.y));
        }
        return levels;
    }

    @Override
    void filter(float[] rgb, int x, int y) {
        for (int i = 0; i < 3; i++) {
            if (rgbCurve != null)
                rgb[i] = rgbCurve[(int) rgb[i]];
            if (channelCurves[i] != null)
                rgb[i] = channelCurves[i][Math.max(0, Math.min(255, (int) rgb[i]))];
        }
    }
}
