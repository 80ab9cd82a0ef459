package com.lordara.ssonapps.android.command;

/** What a command answers: whether the sign-on server granted it. */
public class SSOResponse {

	public boolean result;

	public SSOResponse(boolean result) {
		this.result = result;
	}

	public boolean isResult() {
		return result;
	}
}
