/*
 * Tests certificate issue, renewal, revocation and authorization checks through CertCenter against
 * a local CMP CA server. Each test starts the server fresh and closes it afterwards. The server
 * knows one reference number and authorization code, registered with a subject to certify.
 * center() builds a policy aimed at that server and applies any per-test pairs after the base
 * ones. The shared handler keeps the last CMPResult in a field, and tests read it straight after
 * each call, so they expect the handler to have run by then. Issued certificates land in the
 * device store and are read back through Manage.
 */
package com.lordara.moasign.client.sdk;

import static org.junit.Assert.*;

import android.content.Context;

import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.moasign.client.sdk.facade.CertCenter;
import com.lordara.moasign.client.sdk.facade.CertItem;
import com.lordara.moasign.client.sdk.facade.ICertCenterResponseHandler;
import com.lordara.moasign.client.sdk.facade.Login;
import com.lordara.moasign.client.sdk.facade.Manage;
import com.lordara.xsafe.iniplugin.CMPResult;
import com.lordara.xsafe.iniplugin.CmpCaServer;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue, renewal and revocation of certificates through CertCenter, against the stand-in CA. */
@RunWith(RobolectricTestRunner.class)
public class CertCenterTest {
	static final String REF = "12345678", CODE = "AB12CD34", PHONE = "01012345678";
	static final String CA = CertCenter.CA_NAME_YESSIGN;
	final Context ctx = RuntimeEnvironment.getApplication();
	CmpCaServer server;
	CMPResult result;
	final ICertCenterResponseHandler handler = r -> result = r;

	@Before
	public void startCa() throws Exception {
		// Port 0 lets the server choose a free port, which center() reads back from server.port.
		server = new CmpCaServer(0, "CN=Test CA,O=" + CA + ",C=KR");
		// Registers the same reference and code that the base policy sends, together with the
		// subject the issued certificate must carry.
		server.register(REF, CODE, "CN=dave,OU=personal,O=" + CA + ",C=KR");
	}

	@After
	public void stopCa() throws Exception {
		server.close();
	}

	CertCenter center(String... entries) {
		MoaSignPolicy policy = new MoaSignPolicy();
		String[] base = {"CMPServerAddr", "127.0.0.1", "CMPServerPort", String.valueOf(server.port), "CAName", CA,
				"IssueRefID", REF, "IssuePassword", CODE};
		// Extra entries are set after the base pairs, so a repeated key such as IssuePassword is
		// set last.
		for (String[] pairs : new String[][] {base, entries})
			for (int i = 0; i < pairs.length; i += 2)
				policy.setString(pairs[i], pairs[i + 1]);
		return new CertCenter(ctx, policy);
	}

	List<CertItem> stored() {
		return new Manage(ctx).getCertListNoPolicy();
	}

	@Test
	public void issuesCertificateIntoStore() throws Exception {
		center().issueAndSaveCertificate(PHONE, handler);
		X509Certificate issued = result.getX509UserCert();
		// verify throws unless the certificate was signed by the server's CA key.
		issued.verify(server.caKeys.getPublic());

		byte[] nonce = new byte[32];
		new SecureRandom().nextBytes(nonce);
		MoaSignPolicy policy = new MoaSignPolicy();
		// Login signs this nonce; the check against the issued public key shows the stored private
		// key belongs to the new certificate and opens with the authorization code.
		policy.setString("Nonce", Base64.toBase64String(nonce));
		Login login = new Login(ctx, policy);
		List<CertItem> listed = login.getCertListWithPolicy();
		assertEquals(Arrays.asList("dave"), MoaSignDeviceTest.users(listed));
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initVerify(issued.getPublicKey());
		signature.update(nonce);
		assertTrue(signature.verify(Base64.decode(MoaSignDeviceTest.parse(login.makeLoginReturnValue(listed.get(0), CODE)).get("sg"))));
	}

	@Test
	public void renewsCertificate() throws Exception {
		center().issueAndSaveCertificate(PHONE, handler);
		X509Certificate first = result.getX509UserCert();
		try {
			// A code that differs in its last character must be refused with 2012 before any
			// renewal happens.
			center().renewAndSaveCertificate(stored().get(0), "AB12CD35", "asdf246@", handler);
			fail();
		} catch (MoaSignClientSdkException e) {
			assertEquals(2012, e.getErrorCode());
		}
		center().renewAndSaveCertificate(stored().get(0), CODE, "asdf246@", handler);
		X509Certificate renewed = result.getX509UserCert();
		renewed.verify(server.caKeys.getPublic());
		// Renewal keeps the subject but changes the key pair, replaces the stored entry rather
		// than adding a second, records the new serial in decimal, and the new password opens it.
		assertEquals(first.getSubjectX500Principal(), renewed.getSubjectX500Principal());
		assertNotEquals(first.getPublicKey(), renewed.getPublicKey());
		assertEquals(1, stored().size());
		assertEquals(renewed.getSerialNumber().toString(), stored().get(0).serialNumber);
		assertTrue(new Manage(ctx).checkPassword(stored().get(0), "asdf246@".toCharArray()));
	}

	@Test
	public void revokesCertificateOfCaBySerial() throws Exception {
		center().issueAndSaveCertificate(PHONE, handler);
		BigInteger serial = result.getX509UserCert().getSerialNumber();
		// another CA's certificate with the same serial number stays
		new NpkiFixture("OtherOrg").add(ctx.getFilesDir(), "erin", serial.longValue(), null, MoaSignDeviceTest.SIGN, 365, null, CODE);
		// The revoke policy takes the serial as uppercase hexadecimal; a serial of 255 would be
		// sent as FF.
		center("DeleteCertSerialNumber", serial.toString(16).toUpperCase()).revoke(handler);
		assertEquals(Arrays.asList("erin"), MoaSignDeviceTest.users(stored()));
	}

	@Test
	public void wrongAuthorizationCodeIsRefused() throws Exception {
		try {
			// The wrong IssuePassword overrides the base one. issue must throw 2011 without
			// calling the handler, so result stays null and nothing is stored.
			center("Package", "LORDARA_CA", "IssuePassword", "AB12CD35").issue(PHONE, handler);
			fail();
		} catch (MoaSignClientSdkException e) {
			assertEquals(2011, e.getErrorCode());
		}
		assertNull(result);
		assertTrue(stored().isEmpty());
	}

	@Test
	public void keyUsageEncodesDecodedBytesAlikeTwice() throws Exception {
		byte[] der = {3, 2, 5, (byte) 0xA0};
		// The anonymous subclass reaches the protected encodeExtValue and extVal from the test.
		var usage = new com.lordara.x509.extensions.KeyUsage(der) {
			byte[] encode() throws Exception {
				encodeExtValue();
				return extVal;
			}
		};
		// Encoding twice and comparing both to the input checks that the decoded value is
		// reproduced exactly and that a second encoding gives the same bytes.
		assertArrayEquals(der, usage.encode());
		assertArrayEquals(der, usage.encode());
	}
}
