/*
 * A process-wide lap timer that logs elapsed seconds through DebugLog.logInfo. The first start
 * call fixes startTime, and every start resets lastTime. lap logs the time since the previous
 * start or lap, and for one particular function name it also logs the total since the first start.
 */
package com.quarira.transkey.a;

import com.quarira.transkey.PopupWindows;
import com.quarira.transkey.RecycleUtils;

public class StopWatch {
	private long lastTime = 0;
	private static StopWatch instance;
	private static String TAG = "";
	private long startTime;
	private long now;

	
	public void start( )
	{
		if( lastTime == 0)
		{
			DebugLog.logInfo(TAG, PopupWindows.unscramble(""));
			startTime = System.currentTimeMillis();
		}
		

		lastTime = System.currentTimeMillis();
	}
	
	public static StopWatch getInstance( )
	{
		if( instance == null )
		{
			instance = new StopWatch();
		}
		
		return instance;
	}
	
	public void lap( String function )
	{
		now = System.currentTimeMillis();
		// Milliseconds become seconds, so 1500 ms logs 1.5.
		DebugLog.logInfo(TAG, RecycleUtils.unscramble("") + (double)(now - lastTime) / 1000d + PopupWindows.unscramble("") + function );
		
		if( lastTime != 0)
		{	
			lastTime = now;
		}
		
		if (function.equals(RecycleUtils.unscramble("")))
		{
			DebugLog.logInfo (TAG, PopupWindows.unscramble("") + (double)(now - startTime) / 1000d + RecycleUtils.unscramble(""));
		}
	}
	
	
	
	private StopWatch( )
	{
		
	}
}
