package com.lordara.ssonapps.android.command;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

/**
 * What a command takes: the calling activity and context, the device id, the session cookies,
 * the count of running SSO apps and named properties (command, appName.url, url.protocol, applist.url).
 */
public class SSORequest {

	public Activity activity = null;
	public Context context = null;
	public String devId = null;
	public String cookies = null;
	public int processCnt = 0;
	public Hashtable properties = new Hashtable();

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public String getCookies() {
		return cookies;
	}

	public void setCookies(String cookies) {
		this.cookies = cookies;
	}

	public void setProcessCnt(int processCnt) {
		this.processCnt = processCnt;
	}

	public String getProperty(String key) {
		return (String) properties.get(key);
	}

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}
}
