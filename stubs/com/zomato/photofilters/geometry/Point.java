/*
 * Stand-in for the photo-filter library com.zomato.photofilters, which no registry serves: written
 * from the editor's calls alone, it does the pixel work in Java, with no native part.
 */
package com.zomato.photofilters.geometry;

/**
 * A point of a tone curve: input level x gives output level y, both 0..255.
 */
public class Point {
    public float x;
    public float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
