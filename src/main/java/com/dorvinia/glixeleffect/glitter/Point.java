package com.dorvinia.glixeleffect.glitter;

/**
 * A circle of DrawView's sunflower pattern: centre, radius and colour.
 */
public class Point {
    float x, y, radius;
    int color;

    public Point(float x, float y, float radius, int color) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.color = color;
    }
}
