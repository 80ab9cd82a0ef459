/*
 * Stand-in for Play Services vision's TextBlock (not served by Maven Central): the lines of text
 * found together.
 */
package com.google.android.gms.vision.text;

import java.util.List;

public class TextBlock {
    private final List<Line> lines;

    public TextBlock(List<Line> lines) {
        this.lines = lines;
    }

    public List<Line> getComponents() {
        return lines;
    }
}
