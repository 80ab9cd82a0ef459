/*
 * Looks up the command class by name through CommandFactory and runs it with the request on this
 * thread. When a callback was given, it posts updateSsoActivity, with the API name, request and
 * response, to the main looper.
 */
package com.lordara.ssonapps.android.command;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lordara.ssonapps.android.activity.ICallbackActivity;

/**
 * Runs one API's command off the UI thread, then hands the response to the callback, if any, on
 * the UI thread.
 */
public class ApiRequestThread extends Thread {

	public String apiName;
	public String className;
	public SSORequest request;
	public ICallbackActivity callback;

	public ApiRequestThread(String apiName, String className, SSORequest request) {
		// Without a callback the command still runs, but its response is not delivered anywhere.
		this(apiName, className, request, null);
	}

	public ApiRequestThread(String apiName, String className, SSORequest request, ICallbackActivity callback) {
		this.apiName = apiName;
		this.className = className;
		this.request = request;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			final SSOResponse response = CommandFactory.getInstance().createCommand(className).execute(request);
			if (callback != null) {
				// A Handler on the main looper moves the callback onto the UI thread, where
				// activities may touch their views.
				new Handler(Looper.getMainLooper()).post(() -> callback.updateSsoActivity(apiName, request, response));
			}
		} catch (Exception e) {
			// Failures to create or run the command are only logged under the API name, and the
			// callback is not called.
			Log.e(getClass().getSimpleName(), apiName, e);
		}
	}
}
