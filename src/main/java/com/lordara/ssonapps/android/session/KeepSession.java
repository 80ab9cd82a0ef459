/*
 * Keeps a session alive by running a SessionUpdateTask on a Timer at a fixed period, through the
 * one shared instance from getInstace. The synchronized on and off guard the running flag, and the
 * task reads the context field that on sets.
 */
package com.lordara.ssonapps.android.session;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lordara.ssonapps.android.command.SSORequest;
import com.lordara.ssonapps.android.config.ConfigManager;
import com.lordara.ssonapps.android.device.DeviceManager;

import java.util.Calendar;
import java.util.Timer;

public class KeepSession {

	public static KeepSession instance = null;
	
	public long schedulerPeriod = -1;
	public Context context = null;
	public Timer timer = null;
	 
	public boolean running = false;
	public String startTime = "Scheduler not running.";
		
	public synchronized void on(long period, Activity activity) {
		
		if (running) {
			Log.d(getClass().getSimpleName(), "Scheduler already running.");			
			return;
		}
			
		SSORequest request = new SSORequest();
		// If the device id lookup fails, the error is only printed and the task is still scheduled
		// with whatever fields were set.
		try {
			request.setDevId(DeviceManager.getUniqueId(activity.getApplication()));
			request.setActivity(activity);
			request.setContext(activity.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		SessionUpdateTask task = new SessionUpdateTask(this, request);
		
		this.schedulerPeriod = period;
		this.context = activity.getApplicationContext();
		timer = new Timer();
		try {
			// The initial delay equals the period, so the first update runs one period after
			// start; Timer rejects a negative delay or a period of zero or less.
			timer.schedule(task, schedulerPeriod, schedulerPeriod);
		} catch (IllegalArgumentException e) {
			// Stops the timer thread just created, so running stays false.
			timer.cancel();
			throw e;
		}
		running = true;
		 
		Calendar cal = Calendar.getInstance();
		// Zero-padded 24-hour time, e.g. 9:05:03 PM becomes "21:05:03".
		startTime = String.format("%02d:%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
			
		Log.d(getClass().getSimpleName(), "Session Update Scheduler on.");
	}

	public void on(Activity activity) {		
		try {
			// Any failure, including the rethrown IllegalArgumentException, is printed and the
			// scheduler stays off.
			on(ConfigManager.getInstance(activity).getSessionTimerPeriod(), activity);
		} catch (Exception e) {		
			e.printStackTrace();
		}	
	}
	
	
	public static KeepSession getInstace () {
		if ( instance == null ) {
			instance = new KeepSession();
		}
		
		return instance;
	}
	 
	public long getSchedulerPeriod() {
		return schedulerPeriod;
	}

	public String getStartTime() {
		return startTime;	
	}
	
	public boolean isRunning() {
		return running;
	}

	public synchronized void off() {
		if (!running)
			return;
		
		timer.cancel();
		timer = null;

		running = false;
		startTime = "Scheduler not running.";
		
		Log.d(getClass().getSimpleName(), "Session Update Scheduler off.");
	}
}
