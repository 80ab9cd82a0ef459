/*
 * Stand-in for Play Services vision's text Line (not served by Maven Central): one line of text,
 * known by its box in the image.
 */
package com.google.android.gms.vision.text;

import android.graphics.Rect;

public class Line {
    private final Rect boundingBox;

    public Line(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
