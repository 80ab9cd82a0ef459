/*
 * Callback through which a finished API request hands its api name, request and response back to
 * an activity.
 */
package com.lordara.ssonapps.android.activity;

import com.lordara.ssonapps.android.command.SSORequest;
import com.lordara.ssonapps.android.command.SSOResponse;

public interface ICallbackActivity {
	abstract void updateSsoActivity(String apiName,SSORequest request, SSOResponse response);
}
