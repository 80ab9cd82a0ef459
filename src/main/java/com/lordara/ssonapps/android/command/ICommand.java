package com.lordara.ssonapps.android.command;

/** One SSO API; ssonapps.properties names the class for each API. */
public interface ICommand {

	SSOResponse execute(SSORequest request) throws Exception;
}
