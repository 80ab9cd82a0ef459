/*
 * Packs ARGB pixels into three bytes each (R, G, B) and unpacks them back as fully opaque pixels.
 * A round trip loses alpha, and raw must hold at least width × height × 3 bytes.
 */
package kr.co.evronor.lib.magic.idreader.utils;

import android.graphics.Bitmap;

import kr.co.evronor.lib.magic.idreader.graphics.ABBitmapFactory;

/**
 * Converts between Bitmaps and the card engine's raw images: three bytes a pixel (R, G, B), row by
 * row.
 */
public class EngineUtils {
    public static byte[] bitmapToByteRawData(Bitmap bitmap) {
        int[] pixels = ABBitmapFactory.getPixels(bitmap);
        byte[] raw = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            // The (byte) casts keep the low 8 bits of each shift. For example, 0x80123456 gives
            // 0x12, 0x34, 0x56, and its alpha of 0x80 is dropped.
            raw[i * 3] = (byte) (pixels[i] >> 16);
            raw[i * 3 + 1] = (byte) (pixels[i] >> 8);
            raw[i * 3 + 2] = (byte) pixels[i];
        }
        return raw;
    }

    public static Bitmap byteRawDataToBitmap(byte[] raw, int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // The & 0xff stops sign extension. Without it, the byte 0x9A would widen to 0xFFFFFF9A
            // and spill into the higher channels.
            pixels[i] = 0xff000000 | (raw[i * 3] & 0xff) << 16 | (raw[i * 3 + 1] & 0xff) << 8 | (raw[i * 3 + 2] & 0xff);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
