/*
 * Drives the certificate SDK and the app's screens end to end against local policy and sync
 * servers, which are started and stopped around each test. start() seeds the server's "login"
 * policy and writes one certificate for alice into the app's files folder. SDK callbacks land in
 * one shared queue that answer() drains with a timeout, so each test reads results in the order
 * they were produced. Export and import run between two file stores of one application, the second
 * made by otherDevice, using codes returned by export().
 */
package com.lordara.moasign.client.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lordara.moasign.client.sdk.biz.MoaSignConnection;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.moasign.client.sdk.facade.CertItem;
import com.lordara.moasign.client.sdk.facade.CertSync;
import com.lordara.moasign.client.sdk.facade.IMoaSignLoadPolicy;
import com.lordara.moasign.client.sdk.facade.Login;
import com.lordara.moasign.client.sdk.facade.Manage;
import com.lordara.moasign.client.sdk.facade.MoaSignResponseHandler;
import com.lordara.moasign.stub.CertSyncServer;
import com.lordara.moasign.stub.PolicyServer;

import java.io.File;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import kbc.car.cs.and.MainActivity;
import kbc.car.cs.and.co.CO040500;
import kbc.car.cs.and.co.CO0405;
import kbc.car.cs.and.co.SysUtils;
import kbc.car.cs.and.et.ET020100;

import org.apache.http.NameValuePair;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server jobs of the certificate SDK, through its classes and the app's screens, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class MoaSignServerTest {
	/**
	 * Encrypts alice's private key; login and the post-import check must open the key with it,
	 * while the export number only protects the transfer.
	 */
	static final String PWD = "qwer135!";
	final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Shared by both callback objects: each callback method adds one item (a policy, a body string
	 * or an exception), and tests read them in arrival order.
	 */
	final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
	PolicyServer policyServer;
	CertSyncServer syncServer;
	X509Certificate alice;

	@Before
	public void start() throws Exception {
		// Built with 0, so URLs are assembled later from port() instead of a fixed number.
		policyServer = new PolicyServer(0);
		syncServer = new CertSyncServer(0);
		HashMap<String, String> login = new HashMap<String, String>();
		login.put("Mode", "0");
		// Matches the policy OID given to alice below, so getCertListWithPolicy finds her
		// certificate.
		login.put("CertOIDs", "1.2.410.200005.1.1.1");
		login.put("RoamingURL", "http://127.0.0.1:" + syncServer.port() + "/roaming");
		// The export test expects a code with this many characters.
		login.put("AuthenticationNumber", "8");
		// Holds '=' and '&' to check that the value reaches the client whole instead of being
		// split as query syntax.
		login.put("param1", "a=b&c");
		policyServer.policies.put("login", login);
		// Serial 10, valid 365 days, with idn set so the key file carries the random attribute;
		// the key is encrypted under PWD.
		alice = new NpkiFixture("TestOrg").add(ctx.getFilesDir(), "alice", 10, "1.2.410.200005.1.1.1",
				KeyUsage.digitalSignature | KeyUsage.nonRepudiation, 365, "8001011234567", PWD);
	}

	@After
	public void stop() {
		policyServer.stop();
		syncServer.stop();
	}

	/** The URI with which a web page opens the app for the policy name. */
	String launchUri(String reqID, String policyName) throws Exception {
		// The server URL is percent-encoded in EUC-KR before embedding, and SESSION carries %3D so
		// the policy later reads JSESSIONID=42.
		return "kbccarcs://moasign?url=" + URLEncoder.encode("http://127.0.0.1:" + policyServer.port() + "/moasign", "EUC-KR")
				+ "&reqID=" + reqID + "&policyName=" + policyName + "&SESSION=JSESSIONID%3D42";
	}

	final IMoaSignLoadPolicy loaded = new IMoaSignLoadPolicy() {
		public void policyDidFinishLoading(MoaSignPolicy policy) {
			answers.add(policy);
		}

		public void policyLoadingError(MoaSignClientSdkException e) {
			answers.add(e);
		}
	};

	final MoaSignResponseHandler handler = new MoaSignResponseHandler() {
		public void handleResponse(String body) {
			answers.add(body);
		}

		public void handleError(String errorMsg) {
			answers.add(new Exception(errorMsg));
		}
	};

	Object answer() throws Exception {
		// Waits up to 10 seconds; a null from poll means nothing arrived, and the test fails
		// instead of returning null.
		Object answer = answers.poll(10, TimeUnit.SECONDS);
		assertNotNull(answer);
		return answer;
	}

	MoaSignPolicy loadPolicy(String reqID) throws Exception {
		// Always asks for the "login" policy; reqID only names the request, and the server keys
		// started and results by it.
		new MoaSignClientSdk(ctx, launchUri(reqID, "login")).loadPolicy(loaded);
		return (MoaSignPolicy) answer();
	}

	/** The code under which the server keeps the first certificate of the store of context, exported with number. */
	String export(Context context, String number) throws Exception {
		CertSync sync = new CertSync(context, loadPolicy("export"));
		// Packs the store's first certificate into PKCS#12 data protected by number and uploads
		// it; the store must hold at least one certificate, or get(0) throws.
		sync.getAuthCode_v12(sync.generatePkcs12Data(new Manage(context).getCertListNoPolicy().get(0), number.toCharArray()), handler);
		return (String) answer();
	}

	static Context otherDevice(File filesDir) {
		// Only getFilesDir is overridden, so the certificate store moves to filesDir while
		// everything else still comes from the application.
		return new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public File getFilesDir() {
				return filesDir;
			}
		};
	}

	@Test
	public void launchUriLoadsServerPolicy() throws Exception {
		MoaSignPolicy policy = loadPolicy("r1");
		assertEquals("0", policy.getString("Mode"));
		assertEquals("1.2.410.200005.1.1.1", policy.getString("CertOIDs"));
		assertEquals("a=b&c", policy.getString("param1"));
		assertEquals(44, policy.getString("Nonce").length());
		assertEquals("JSESSIONID=42", policy.getString("SESSION"));
		// Polls up to 100 times at 50 ms, about 5 seconds, for the server to record r1, instead of
		// checking once.
		for (int i = 0; i < 100 && !policyServer.started.contains("r1"); i++)
			Thread.sleep(50);
		assertTrue(policyServer.started.contains("r1"));

		new MoaSignClientSdk(ctx, launchUri("r2", "unknown")).loadPolicy(loaded);
		// A policy name the server lacks comes back through policyLoadingError with code 2008.
		assertEquals(2008, ((MoaSignClientSdkException) answer()).getErrorCode());
	}

	@Test
	public void sendsLoginResultThatServerVerifies() throws Exception {
		Login login = new Login(ctx, loadPolicy("r1"));
		login.sendSuccessResult(login.makeLoginReturnValue(login.getCertListWithPolicy().get(0), PWD), handler);
		assertEquals("OK", answer());
		// After verifying the signed login result, the server stores alice's subject name under
		// r1.
		assertEquals(alice.getSubjectX500Principal().getName(), policyServer.results.get("r1"));
	}

	@Test
	public void importsExportedCertificateByCode() throws Exception {
		String code = export(ctx, "4321");
		// Matches AuthenticationNumber 8 from the login policy.
		assertEquals(8, code.length());

		Context other = otherDevice(new File(ctx.getFilesDir(), "other"));
		new CertSync(other, loadPolicy("import")).importAndSaveCertificate(code, "4321", handler);
		assertEquals("OK", answer());
		CertItem imported = new Manage(other).getCertListNoPolicy().get(0);
		assertEquals("alice", imported.user);
		// The imported key still opens with PWD, not with the transfer number 4321.
		assertTrue(new Manage(other).checkPassword(imported, PWD.toCharArray()));
	}

	@Test
	public void refusesWrongCodeOrNumber() throws Exception {
		String code = export(ctx, "4321");
		CertSync sync = new CertSync(otherDevice(new File(ctx.getFilesDir(), "other")), loadPolicy("import"));
		// Picks a code that cannot equal the real one: 00000000, or 11111111 when the real code is
		// 00000000.
		sync.importAndSaveCertificate(code.equals("00000000") ? "11111111" : "00000000", "4321", handler);
		// Server refusals arrive through handleError, wrapped as an Exception carrying the
		// server's text.
		assertEquals("FAIL$no certificate under this code", ((Exception) answer()).getMessage());
		sync.importAndSaveCertificate(code, "4322", handler);
		// With the right code but number 4322, the failure message is the SDK's own text for code
		// 1208.
		assertEquals(MoaSignClientSdkException.errorMsgMap.get(1208), ((Exception) answer()).getMessage());
	}

	/** Runs the main looper's tasks until done (the servers answer on other threads). */
	static void await(BooleanSupplier done) throws Exception {
		// At most 200 rounds of 50 ms, about 10 seconds; idling the main looper each round runs
		// callbacks posted back from server threads.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void webPageLaunchListsCertificatesForServerPolicy() throws Exception {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(launchUri("r1", "login"))).addCategory(Intent.CATEGORY_BROWSABLE);
		// Checks that the manifest routes a browsable VIEW of the launch URI to MainActivity
		// before starting it.
		assertEquals(MainActivity.class.getName(), ctx.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
		// MainActivity starts CO0405 for a result only after the policy arrives, so the test waits
		// for that start.
		await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		Intent list = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CO0405.class.getName(), list.getComponent().getClassName());
		assertEquals("0", ((MoaSignPolicy) list.getParcelableExtra(SysUtils.decryptString(""))).getString("Mode"));
	}

	@Test
	public void passwordScreenSendsLoginResult() throws Exception {
		CO040500 screen = Robolectric.buildActivity(CO040500.class).setup().get();
		// Fields are set directly so signIn has a policy and certificate; the screen finishes once
		// the result is sent.
		screen.mPolicy = loadPolicy("r1");
		screen.mCertItem = new Login(ctx, screen.mPolicy).getCertListWithPolicy().get(0);
		screen.signIn(PWD);
		await(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(alice.getSubjectX500Principal().getName(), policyServer.results.get("r1"));
	}

	@Test
	public void importScreenImportsByTypedNumbers() throws Exception {
		Context pc = otherDevice(new File(ctx.getFilesDir(), "pc"));
		// dave has no idn and only digital-signature usage, under a different CA, in the separate
		// pc store.
		new NpkiFixture("OtherOrg").add(pc.getFilesDir(), "dave", 20, "1.2.410.200005.1.1.1", KeyUsage.digitalSignature, 365, null, PWD);
		String code = export(pc, "4321");
		Intent intent = new Intent(ctx, ET020100.class).putExtra(SysUtils.decryptString(""), loadPolicy("import"));
		ET020100 screen = Robolectric.buildActivity(ET020100.class, intent).setup().get();
		screen.binding.inputVerifyNo1.setText(code);
		screen.binding.inputVerifyNo2.setText("4321");
		screen.binding.btnImport.performClick();
		await(screen::isFinishing);
		// The main store now lists dave ahead of alice.
		assertEquals(Arrays.asList("dave", "alice"), MoaSignDeviceTest.users(new Manage(ctx).getCertListNoPolicy()));
	}

	@Test
	public void launchUriParsesAgainInCharSetAndNeedsQuery() throws Exception {
		// The three escapes are the UTF-8 form of the expected character; parseUrl after
		// setCharSet decodes the query again in that charset.
		MoaSignClientSdk sdk = new MoaSignClientSdk(ctx, "kbccarcs://moasign?name=%ED%95%9C");
		sdk.setCharSet("UTF-8");
		sdk.parseUrl();
		assertEquals("\uD55C", sdk.getMoaSignPolicy().getString("name"));
		try {
			// A launch URI without a query fails in the constructor with code 1001.
			new MoaSignClientSdk(ctx, "kbccarcs://moasign");
			fail();
		} catch (MoaSignClientSdkException e) {
			assertEquals(1001, e.getErrorCode());
		}
	}

	@Test
	public void certSyncSendsGivenSessionAndTakesBareOk() throws Exception {
		CertSync sync = new CertSync(ctx, new HashMap<String, String>());
		// The replacement connection records the session id the SDK passes and answers a bare OK
		// without any server.
		sync.mMoaSignConnection = new MoaSignConnection() {
			@Override
			public void execute(String url, String sessID, ArrayList<NameValuePair> params, MoaSignResponseHandler h) {
				answers.add(sessID);
				h.handleResponse("OK");
			}
		};
		sync.saveCertificate("JSESSIONID=7", handler);
		// The session given to saveCertificate reaches the connection unchanged and is queued
		// before the handler's answer.
		assertEquals("JSESSIONID=7", answer());
		// A bare OK reply reaches handleResponse as an empty body.
		assertEquals("", answer());
	}
}
