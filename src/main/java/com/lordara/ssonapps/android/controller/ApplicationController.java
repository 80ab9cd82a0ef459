/*
 * Shared state for process checks: an enabled flag that starts true and the last activity passed
 * in. refreshRunningProcesses uses that activity to take a snapshot of the running processes, and
 * isProcessRunning searches only that snapshot, so a refresh must come first. isBrowserRunning and
 * getAppProcessCount store the activity and refresh before they search. getAppProcessCount counts
 * the configured apps that are running and lowers the total by one when the user is not logged in.
 */
package com.lordara.ssonapps.android.controller;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lordara.ssonapps.android.config.ConfigManager;
import com.lordara.ssonapps.android.session.SessionManager;

import java.util.List;

public class ApplicationController {

	public static ApplicationController instance = null;
	/**
	 * Gates both the cookie store in the putCookie branch and the browser cookie fetch in SSOApi;
	 * the putCookie branch sets it to false.
	 */
	public boolean enabled=true;
	public Activity activity = null;
	
	/**
	 * Snapshot from the last refresh; null until one succeeds.
	 */
	public List runningProcesses = null; 
	public List installedPackages = null;
	
	
	public static ApplicationController getInstance(){
		if(instance == null){
			instance = new ApplicationController();
		}
		return instance;
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public void setEnabled(boolean enabled){
		this.enabled = enabled;
	}
	
	
	public boolean isBrowserRunning(Context context, Activity activity) {
		// Stored because refreshRunningProcesses gets the ActivityManager from it.
		this.activity = activity;
		
		refreshRunningProcesses();
		// Process names are compared exactly against "com.android.browser".
		return isProcessRunning("com.android.browser");
	}

	public boolean isPackageInstalled(String packageName){
		if(packageName !=null)
		{
			// Needs an activity stored earlier; a null packageName returns false without querying.
			installedPackages = activity.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
	        for(int i=0; i<installedPackages.size(); i++) {
	            PackageInfo packageInfo = (PackageInfo) installedPackages.get(i);
	            if(packageName.equals(packageInfo.packageName)){
	            	return true;
	            }
	        }
		}
		return false;
	}

	public int getAppProcessCount(Context context, Activity activity) {
		this.activity = activity;
		refreshRunningProcesses();
		int count=0;
	
		ConfigManager configManager = ConfigManager.getInstance(context);
		int listCnt = configManager.getListCount();
		// Example: with listCount 3 and two of those process names running, count becomes 2.
		for(int i = 0; i<listCnt;i++){
			if(isProcessRunning(configManager.getAppAt(i))){
				count++;
			}
		}
		
		//로그인 상태가 아니면 실행 중인 앱 수에서 1을 뺀다.
		if(!SessionManager.isLogin()){
			Log.d("isLogin", "false");
			// Example: two running apps without a login give 1; no running apps give -1.
			count-=1;
		}
		
		return count;
	}
	
	

	
	public Activity getActivity(){
		return activity;
	}

	public final boolean isProcessRunning(String appName) {
		
		// Searches the snapshot from the last refresh; a failed refresh leaves the previous list
		// in place.
		for(int i=0;i<runningProcesses.size(); i++){
			
			 RunningAppProcessInfo runningInfo = (RunningAppProcessInfo) runningProcesses.get(i);
			 if(runningInfo.processName.equals(appName)){
				 return true;
			 }
		}
		return false;
	}
	
	public boolean isEnabled(){
		return this.enabled;
	}

	public final void refreshRunningProcesses() {
		ActivityManager activityManager = null;
		try{
			activityManager = (ActivityManager)activity.getSystemService(Activity.ACTIVITY_SERVICE);
			
			runningProcesses = activityManager.getRunningAppProcesses();
			for(int i=0;i<runningProcesses.size();i++){
				Log.d("ApplicationController", ((RunningAppProcessInfo)runningProcesses.get(i)).processName);
			}
		}catch(Exception e){
			// Failures are only printed, so runningProcesses keeps its last value.
			e.printStackTrace();
		}
		
	}

	
}
