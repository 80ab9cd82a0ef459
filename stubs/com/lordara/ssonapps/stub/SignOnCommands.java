package com.lordara.ssonapps.stub;

import android.content.Intent;
import android.net.Uri;

import com.lordara.ssonapps.android.api.SSOApi;
import com.lordara.ssonapps.android.command.ICommand;
import com.lordara.ssonapps.android.command.SSORequest;
import com.lordara.ssonapps.android.command.SSOResponse;
import com.lordara.ssonapps.android.config.ConfigManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-ins for the commands that talk to the sign-on server (a sign-in service, not rebuilt), named
 * in ssonapps.properties. Those with a URL GET it from the server (SsoServer on 127.0.0.1); the
 * browser ones open their URL in a VIEW intent, and the browser's page calls the app back by its scheme.
 */
public class SignOnCommands {

	static String get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}

	/** applist: the SSO apps' packages, one a line, become ConfigManager's app list. */
	public static class AppList implements ICommand {
		@Override
		public SSOResponse execute(SSORequest request) throws Exception {
			String[] apps = get(request.getProperty(SSOApi.PARA_APPLIST_URL)).split("\n");
			ConfigManager config = ConfigManager.getInstance(request.getContext());
			ConfigManager.appList.clear();
			for (String app : apps) {
				config.addApp(app);
			}
			config.setListCount(apps.length);
			return new SSOResponse(true);
		}
	}

	/** put.appname: registers the app's scheme under the device id. */
	public static class AppName implements ICommand {
		@Override
		public SSOResponse execute(SSORequest request) throws Exception {
			return new SSOResponse("true".equals(get(request.getProperty(SSOApi.PARA_APP_NAME_URL))));
		}
	}

	/** session.update: tells the server that the device's session is still in use. */
	public static class SessionUpdate implements ICommand {
		@Override
		public SSOResponse execute(SSORequest request) throws Exception {
			String url = ConfigManager.getInstance(request.getContext()).getSessionUpdateUrl();
			return new SSOResponse("true".equals(get(url + "?deviceId=" + request.getDevId())));
		}
	}

	/** get.cookie, get.deviceid: the browser opens the server's page. */
	public static class Browser implements ICommand {
		@Override
		public SSOResponse execute(SSORequest request) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getProperty(SSOApi.PARA_URL_PROTOCOL)));
			request.getActivity().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return new SSOResponse(true);
		}
	}

	/** login, logout, session: their protocol is not in the SDK; answers whether the browser's session cookie came with the request. */
	public static class Session implements ICommand {
		@Override
		public SSOResponse execute(SSORequest request) {
			return new SSOResponse(request.getCookies() != null);
		}
	}
}
