/*
 * Stand-in for Play Services vision's TextRecognizer (not served by Maven Central, and backed by
 * the Play Services runtime): it reads no letters, it finds where the text lines are. Each band of
 * rows that holds ink (grey below 128) is one Line, boxed from its leftmost to its rightmost ink;
 * all lines come in one TextBlock, and a frame without ink gives none.
 */
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class TextRecognizer extends Detector<TextBlock> {
    public static final int INK = 128;

    @Override
    public SparseArray<TextBlock> detect(Frame frame) {
        ByteBuffer grey = frame.getGrayscaleImageData();
        int width = frame.getWidth();
        List<Line> lines = new ArrayList<Line>();
        Rect box = null;
        for (int y = 0; y <= frame.getHeight(); y++) {
            int left = width, right = -1;
            for (int x = 0; y < frame.getHeight() && x < width; x++) {
                if ((grey.get(y * width + x) & 0xff) < INK) {
                    left = Math.min(left, x);
                    right = x;
                }
            }
            if (right >= 0 && box == null) {
                box = new Rect(left, y, right + 1, y + 1);
            } else if (right >= 0) {
                box.union(left, y, right + 1, y + 1);
            } else if (box != null) {
                lines.add(new Line(box));
                box = null;
            }
        }

        SparseArray<TextBlock> blocks = new SparseArray<TextBlock>();
        if (!lines.isEmpty()) {
            blocks.put(0, new TextBlock(lines));
        }
        return blocks;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
