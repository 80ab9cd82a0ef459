/*
 * Decodes bitmaps from files or byte arrays and normalizes them, rotating from EXIF data or a
 * given angle and capping each side near 4096 pixels. Each transform may return a new bitmap.
 * Callers chain replace(b, step(b)), which recycles the previous bitmap only when a different
 * object came back. Smaller helpers resize, rotate, read pixels and recycle ImageView drawables.
 */
package kr.co.evronor.lib.magic.idreader.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

public class ABBitmapFactory {
	private static final int MAX_WIDTH = 4096;
	private static final int MAX_HEIGHT = 4096;

	public static Bitmap create(String path) {
		if (!new File(path).exists()) {
			return null;
		}

		Bitmap b = null;
		// A missing file, undecodable data or an OutOfMemoryError all end in a null return.
		try {
			b = BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		if (b == null) {
			return null;
		}

		b = replace(b, fixedOrientation(b, path));
		b = replace(b, fixedMaxSize(b));

		return b;
	}

	public static Bitmap create(String path, int inSampleSize) {
		if (!new File(path).exists()) {
			return null;
		}

		Bitmap b = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Subsamples at decode time before the size cap runs; for example 4 gives a quarter of
			// the width and height, one sixteenth of the pixels.
			options.inSampleSize = inSampleSize;

			b = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		if (b == null) {
			return null;
		}

		b = replace(b, fixedOrientation(b, path));
		b = replace(b, fixedMaxSize(b));

		return b;
	}

	public static Bitmap create(byte[] byteArray) {
		// Raw bytes carry no file path for EXIF, so only the size cap applies here; rotation is
		// available through create(byte[], int).
		Bitmap b = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, getOptions());
		b = replace(b, fixedMaxSize(b));

		return b;
	}

	public static Bitmap create(byte[] byteArray, int degrees) {
		Bitmap b = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, getOptions());
		b = replace(b, rotate(b, degrees));
		b = replace(b, fixedMaxSize(b));

		return b;
	}

	public static Bitmap fixedOrientation(Bitmap b, String path) {
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Without readable EXIF data the image is treated as unrotated
		int orientation = exif != null
				? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
				: ExifInterface.ORIENTATION_NORMAL;
		int degrees = exifOrientationToDegrees(orientation);
		return rotate(b, degrees);
	}

	private static Bitmap fixedMaxSize(Bitmap b) {
		// Bitmaps under 4096 on both sides pass through unchanged. Otherwise the longer side
		// becomes 4096 and the other keeps the ratio: 5000x3000 becomes 4096x2458, since
		// 3000*4096/5000 = 2457.6. A square takes the else branch and becomes 4096x4096.
		if (b.getWidth() < MAX_WIDTH && b.getHeight() < MAX_HEIGHT) {
			return b;
		}

		int width = 0;
		int height = 0;
		if (b.getWidth() > b.getHeight()) {
			width = MAX_WIDTH;
			height = Math.round(b.getHeight() * ((float) MAX_WIDTH / b.getWidth()));
		} else {
			width = Math.round(b.getWidth() * ((float) MAX_HEIGHT / b.getHeight()));
			height = MAX_HEIGHT;
		}

		return resize(b, width, height);
	}

	private static int exifOrientationToDegrees(int exifOrientation) {
		// Only the three pure rotations map to degrees. Normal, undefined, flipped and transposed
		// orientations all give 0, so mirroring is never undone.
		switch (exifOrientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		}

		return 0;
	}

	public static Bitmap resize(Bitmap b, int size) {
		return resize(b, size, size);
	}

	public static Bitmap resize(Bitmap b, int width, int height) {
		return Bitmap.createScaledBitmap(b, width, height, false);
	}

	public static Bitmap resize(Drawable drawable, int size) {
		return resize(drawable, size, size);
	}

	public static Bitmap resize(Drawable drawable, int width, int height) {
		return resize(getBitmap(drawable), width, height);
	}

	public static Bitmap rotate(Bitmap b, int degrees) {
		// Returns the same object for 0 degrees, a null bitmap or an out-of-memory failure, and
		// replace then leaves the input unrecycled.
		if (degrees == 0)
			return b;
		if (b == null)
			return b;

		Matrix m = new Matrix();
		// Rotates about the center; createBitmap sizes the output to the rotated bounds, so 90 or
		// 270 swaps width and height.
		m.setRotate(degrees, b.getWidth() / 2f, b.getHeight() / 2f);

		Bitmap result;
		try {
			result = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
			if (b != result) {
				b = result;
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return b;
	}

	public static int[] getPixels(Bitmap b) {
		final int W = b.getWidth();
		final int H = b.getHeight();

		// Row-major with stride W, so pixel (x, y) sits at index y * W + x.
		int[] pixels = new int[W * H];
		b.getPixels(pixels, 0, W, 0, 0, W, H);
		return pixels;
	}

	public static Bitmap replace(Bitmap oldBitmap, Bitmap newBitmap) {
		// Once a different object is returned, oldBitmap has been recycled and must not be drawn
		// or read again.
		if (oldBitmap == newBitmap) {
			return oldBitmap;
		}

		oldBitmap.recycle();

		return newBitmap;
	}

	public static void recycle(ImageView imageView) {
		Drawable d = imageView.getDrawable();
		if (d instanceof BitmapDrawable) {
			Bitmap b = getBitmap(d);
			if (b != null)
				b.recycle();
		}

		// The callback is cleared for every drawable type, not only bitmap drawables.
		d.setCallback(null);
	}

	private static BitmapFactory.Options getOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Full decode at the encoded size: inScaled false turns off density scaling, and dithering
		// is off.
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inDither = false;
		options.inScaled = false;

		return options;
	}

	public static Bitmap getBitmap(Drawable drawable) {
		// The drawable must be a BitmapDrawable; any other type throws ClassCastException.
		return ((BitmapDrawable) drawable).getBitmap();
	}
}
