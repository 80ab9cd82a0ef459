package com.lordara.moasign.client.sdk;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;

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
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server jobs of the certificate SDK, through its classes, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class MoaSignServerTest {
	static final String PWD = "qwer135!";
	final Context ctx = RuntimeEnvironment.getApplication();
	final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
	PolicyServer policyServer;
	CertSyncServer syncServer;
	X509Certificate alice;

	@Before
	public void start() throws Exception {
		policyServer = new PolicyServer(0);
		syncServer = new CertSyncServer(0);
		HashMap<String, String> login = new HashMap<String, String>();
		login.put("Mode", "0");
		login.put("CertOIDs", "1.2.410.200005.1.1.1");
		login.put("RoamingURL", "http://127.0.0.1:" + syncServer.port() + "/roaming");
		login.put("AuthenticationNumber", "8");
		login.put("param1", "a=b&c");
		policyServer.policies.put("login", login);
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
		Object answer = answers.poll(10, TimeUnit.SECONDS);
		assertNotNull(answer);
		return answer;
	}

	MoaSignPolicy loadPolicy(String reqID) throws Exception {
		new MoaSignClientSdk(ctx, launchUri(reqID, "login")).loadPolicy(loaded);
		return (MoaSignPolicy) answer();
	}

	/** The code under which the server keeps the first certificate of the store of context, exported with number. */
	String export(Context context, String number) throws Exception {
		CertSync sync = new CertSync(context, loadPolicy("export"));
		sync.getAuthCode_v12(sync.generatePkcs12Data(new Manage(context).getCertListNoPolicy().get(0), number.toCharArray()), handler);
		return (String) answer();
	}

	static Context otherDevice(File filesDir) {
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
		for (int i = 0; i < 100 && !policyServer.started.contains("r1"); i++)
			Thread.sleep(50);
		assertTrue(policyServer.started.contains("r1"));

		new MoaSignClientSdk(ctx, launchUri("r2", "unknown")).loadPolicy(loaded);
		assertEquals(2008, ((MoaSignClientSdkException) answer()).getErrorCode());
	}

	@Test
	public void sendsLoginResultThatServerVerifies() throws Exception {
		Login login = new Login(ctx, loadPolicy("r1"));
		login.sendSuccessResult(login.makeLoginReturnValue(login.getCertListWithPolicy().get(0), PWD), handler);
		assertEquals("OK", answer());
		assertEquals(alice.getSubjectX500Principal().getName(), policyServer.results.get("r1"));
	}

	@Test
	public void importsExportedCertificateByCode() throws Exception {
		String code = export(ctx, "4321");
		assertEquals(8, code.length());

		Context other = otherDevice(new File(ctx.getFilesDir(), "other"));
		new CertSync(other, loadPolicy("import")).importAndSaveCertificate(code, "4321", handler);
		assertEquals("OK", answer());
		CertItem imported = new Manage(other).getCertListNoPolicy().get(0);
		assertEquals("alice", imported.user);
		assertTrue(new Manage(other).checkPassword(imported, PWD.toCharArray()));
	}

	@Test
	public void refusesWrongCodeOrNumber() throws Exception {
		String code = export(ctx, "4321");
		CertSync sync = new CertSync(otherDevice(new File(ctx.getFilesDir(), "other")), loadPolicy("import"));
		sync.importAndSaveCertificate(code.equals("00000000") ? "11111111" : "00000000", "4321", handler);
		assertEquals("FAIL$no certificate under this code", ((Exception) answer()).getMessage());
		sync.importAndSaveCertificate(code, "4322", handler);
		assertEquals(MoaSignClientSdkException.errorMsgMap.get(1208), ((Exception) answer()).getMessage());
	}
}
