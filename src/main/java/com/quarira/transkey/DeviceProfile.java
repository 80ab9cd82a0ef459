package com.quarira.transkey;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * The screen a keypad is laid out on: its size, density, orientation and size class.
 */
public class DeviceProfile {
	/** Screen height in pixels; toasts over a keypad sit a tenth of it up (bottomOffset is the same). */
	int height;
	int bottomOffset;
	/** Read by KeypadViewDialog, which counts its keys itself. */
	int keyCount;

	private DisplayMetrics metrics;
	private Configuration configuration;

	void init(Context context) {
		metrics = context.getResources().getDisplayMetrics();
		configuration = context.getResources().getConfiguration();
	}

	void detect() {
		height = metrics.heightPixels;
		bottomOffset = height;
	}

	void load(Context context) {
		init(context);
		detect();
	}

	/** The screen size class, 1 (small) to 4 (xlarge); 0 if unknown. */
	int getDeviceTier() {
		return configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	int getScreenWidth() {
		return metrics.widthPixels;
	}

	float getDensity() {
		return metrics.density;
	}

	float getScaleFactor() {
		return metrics.scaledDensity;
	}

	boolean isPortrait() {
		return configuration.orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	boolean isTablet() {
		return getDeviceTier() >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
