/*
 * Small static helpers: elapsed time in seconds, an expiry check and its user message for yyyyMMdd
 * strings, and a scale factor chosen from the display density.
 */
package kr.co.evronor.lib.magic.idreader.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ABUtils
{
	public static double getDeltaTimeSeconds(long startTimeMillis)
	{
		return getDeltaTimeSeconds(startTimeMillis, System.currentTimeMillis());
	}

	public static double getDeltaTimeSeconds(long startTimeMillis, long endTimeMillis)
	{
		// Elapsed seconds as a fraction: start 1000 and end 2500 give 1.5, and an end before the
		// start gives a negative value.
		return (endTimeMillis - startTimeMillis) / 1000.0;
	}

	public static boolean isExpiredDate(String endDate)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		long nowDate = System.currentTimeMillis();
		String nowDateString = format.format(new Date(nowDate));

		// Both values are fixed-width eight-digit dates, so numeric order matches calendar order.
		// The end day itself is not expired; expiry starts the day after. A non-numeric endDate
		// throws NumberFormatException.
		if(Long.parseLong(endDate) < Long.parseLong(nowDateString))
			return true;

		return false;
	}

	public static String getExpiredDateMessage(String endDate)
	{
		// Characters 4-5 are the month and 6-7 the day of a yyyyMMdd string. The year is left out,
		// and a string shorter than eight characters throws.
		String message = String.format("사용 기한은\n%s월 %s일 까지입니다.", endDate.substring(4, 6), endDate.substring(6, 8));

		return message;
	}

	public static float getDPIScale(Context context)
	{
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		int dpi = metrics.densityDpi;

		// XHIGH gets 1.5 only on displays wider than 1600 px, XXHIGH gets 1.5 and XXXHIGH gets
		// 2.0. Any other density value gives 1.0.
		if(dpi == DisplayMetrics.DENSITY_XHIGH && display.getWidth() > 1600)
			return 1.5f;

		if(dpi == DisplayMetrics.DENSITY_XXHIGH)
			return 1.5f;

		if(dpi == DisplayMetrics.DENSITY_XXXHIGH)
			return 2.0f;

		return 1.0f;
	}
}
