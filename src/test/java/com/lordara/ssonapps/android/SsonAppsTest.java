/*
 * Exercises the single sign-on library against a local SSO server under Robolectric:
 * configuration, API commands, launch URIs handled by a callback activity, periodic session
 * updates, session cookies and the device id. start() clears the static session and rewrites the
 * port in ConfigManager's static URLs so all traffic reaches this test's server. server.requests
 * records each path the server sees, and await() idles the main looper until asynchronous
 * callbacks have run.
 */
package com.lordara.ssonapps.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.CookieManager;

import com.lordara.moasign.client.sdk.biz.DevInfoManager;
import com.lordara.ssonapps.android.activity.SsonAppsApiActivity;
import com.lordara.ssonapps.android.api.SSOApi;
import com.lordara.ssonapps.android.command.SSORequest;
import com.lordara.ssonapps.android.command.SSOResponse;
import com.lordara.ssonapps.android.config.ConfigManager;
import com.lordara.ssonapps.android.controller.ApplicationController;
import com.lordara.ssonapps.android.d.CookieCreator;
import com.lordara.ssonapps.android.device.DeviceManager;
import com.lordara.ssonapps.android.session.KeepSession;
import com.lordara.ssonapps.android.session.SessionManager;
import com.lordara.ssonapps.stub.SsoServer;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.bouncycastle.util.encoders.Hex;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SsonAppsTest {

	/** The library's caller subclasses the callback activity and names the screen that putCookie opens. */
	public static class CallbackActivity extends SsonAppsApiActivity {
		/**
		 * Each response passed to appToAppResult, in order, for tests to read after await.
		 */
		final List<SSOResponse> results = new ArrayList<>();

		@Override
		public void onCreate(Bundle savedInstanceState) {
			// The screen is named before super.onCreate; the putCookie test expects it to be
			// opened by the end of setup().
			setActivity(Activity.class, getApplicationContext());
			super.onCreate(savedInstanceState);
		}

		@Override
		public void appToAppResult(String apiName, SSORequest request, SSOResponse response) {
			results.add(response);
		}
	}

	Application app = RuntimeEnvironment.getApplication();
	ConfigManager config;
	SsoServer server;

	@Before
	public void start() throws Exception {
		// Session state is static, so it is reset before each test to keep an earlier test's
		// cookie out.
		SessionManager.clear();
		ApplicationController.getInstance().setEnabled(true);
		config = ConfigManager.getInstance(app);
		server = new SsoServer(0, app.getPackageName(), "other.sso.app");
		String port = ":" + server.getPort() + "/";
		// replaceFirst matches any port, so URLs already rewritten by an earlier test still get
		// this server's port.
		ConfigManager.cookieUrl = ConfigManager.cookieUrl.replaceFirst(":\\d+/", port);
		ConfigManager.appNameUrl = ConfigManager.appNameUrl.replaceFirst(":\\d+/", port);
		ConfigManager.sessionUpdateUrl = ConfigManager.sessionUpdateUrl.replaceFirst(":\\d+/", port);
		ConfigManager.appListUrl = ConfigManager.appListUrl.replaceFirst(":\\d+/", port);
	}

	@After
	public void stop() {
		// Stops the periodic session updates so they don't carry over to the next test's server.
		KeepSession.getInstace().off();
		server.stop();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 10 ms, about 5 seconds.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	CallbackActivity open(String uri) {
		return Robolectric.buildActivity(CallbackActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
	}

	@Test
	public void readsConfig() {
		assertEquals("ssonapps", config.getApiScheme());
		assertTrue(config.isSsoEnabled());
		assertEquals(600000, config.getSessionTimerPeriod());
		assertEquals("SHA256", config.getCookieAlgorithm());
		assertTrue(config.getApiClassName(SSOApi.API_SESSION_UPDATE).endsWith("$SessionUpdate"));
	}

	@Test
	public void executeRunsCommandAndCallsBack() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> calls = new ArrayList<>();
		SSORequest req = new SSORequest();
		// The callback records the API name followed by the result flag, so a successful applist
		// call reads API_APPLIST + "true".
		SSOApi.getInstance().execute(SSOApi.API_APPLIST, req, (api, r, resp) -> calls.add(api + resp.isResult()),
				activity, app, false);
		await(() -> !calls.isEmpty());
		assertEquals(SSOApi.API_APPLIST + "true", calls.get(0));
		// With no parameters set on the request, the query string sent is the text null.
		assertEquals("/sso/applist?null", server.requests.poll());
	}

	@Test
	public void sessionWithBrowserRegistersAppAndFetchesCookie() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityManager.RunningAppProcessInfo browser = new ActivityManager.RunningAppProcessInfo();
		browser.processName = "com.android.browser";
		// Fakes a running browser process for the session command to find.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(browser));
		SSORequest req = new SSORequest();
		req.setDevId("dev1");
		SSOApi.getInstance().execute(SSOApi.API_SESSION, req, (api, r, resp) -> {
		}, activity, app, false);
		// The app is registered by name first; only after that request does the browser open at
		// the cookie URL, with the device id and a fragment.
		assertEquals("/sso/appname?os=android&deviceId=dev1&appName=ssonapps", server.requests.poll(5, TimeUnit.SECONDS));
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
				.startsWith("http://127.0.0.1:" + server.getPort() + "/sso/cookie?os=android&deviceId=dev1#"));
	}

	@Test
	public void deviceIdUriOpensLoginFormOnce() throws Exception {
		CallbackActivity activity = open("ssonapps://sso?api=getDeviceId&uurl=http://site/home&loginform=http://127.0.0.1/login");
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		String id = DeviceManager.getUniqueId(app);
		// The login form gets the device id, a process count of 0 and the original uurl appended
		// as query parameters.
		assertEquals("http://127.0.0.1/login?deviceId=" + id + "&appProcessCount=0&uurl=http://site/home",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// Waits and idles again to show that no second login form is started.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void putCookieUriKeepsCookieAndOpensTarget() {
		CallbackActivity activity = open("ssonapps://sso?api=putCookie&cookie=SID%3D42");
		// The escaped cookie is stored decoded, and the screen named in CallbackActivity opens.
		assertEquals("SID=42", SessionManager.getCookie());
		assertEquals(Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		open("ssonapps://sso?api=putCookie&cookie=SID%3D43");
		// A second putCookie does not replace the cookie already held.
		assertEquals("SID=42", SessionManager.getCookie());
	}

	@Test
	public void appToAppUriHandsSessionToSubclass() throws Exception {
		CallbackActivity activity = open("ssonapps://sso?api=AppToApp");
		await(() -> !activity.results.isEmpty());
		assertFalse(activity.results.get(0).isResult());
	}

	@Test
	public void keepSessionUpdatesPeriodically() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With 20 as the period, two update requests, each awaited for up to 5 seconds, show that
		// the update repeats.
		KeepSession.getInstace().on(20, activity);
		String update = "/sso/session/update?deviceId=" + DeviceManager.getUniqueId(app);
		assertEquals(update, server.requests.poll(5, TimeUnit.SECONDS));
		assertEquals(update, server.requests.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void putsSessionCookies() {
		SessionManager.setId("user1");
		CookieCreator.setSessionCookies(app, "http://127.0.0.1/app");
		String cookies = CookieManager.getInstance().getCookie("http://127.0.0.1/app");
		assertTrue(cookies, cookies.contains("LordaraEamUID=user1"));
		// The HMAC cookie is checked only for form: at least 40 letters, digits or percent signs.
		assertTrue(cookies, cookies.matches(".*LordaraEamHMAC=[A-Za-z0-9%]{40,}.*"));
		InetAddress device = new DevInfoManager(app, null).getLocalInetAddress();
		// If no local address is found, the IP cookie is expected to be empty.
		assertTrue(cookies, cookies.contains("LordaraEamIP=" + (device != null ? device.getHostAddress() : "") + ";"));
	}

	@Test
	public void deviceIdIsSha256OfDevice() throws Exception {
		// The hex SHA-256 of OS release, model, product, SDK string and ANDROID_ID, concatenated
		// in that order.
		String device = Build.VERSION.RELEASE + Build.MODEL + Build.PRODUCT + Build.VERSION.SDK
				+ Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
		assertEquals(Hex.toHexString(MessageDigest.getInstance("SHA-256").digest(device.getBytes())),
				DeviceManager.getUniqueId(app));
	}
}
