/*
 * Tests the device-side jobs of the certificate SDK through its facades: listing and filtering,
 * password check and change, deletion, identity check, detail lookup, login return values, PKCS#7
 * signing and new-password rules. fillStore refills the app's files dir before each test with
 * three certificates from two fixture CAs: a signing certificate under the first CA with an
 * identity number and 365 days, an encipherment-only one under the first CA with -1 days, and a
 * signing one under the second CA with serial 0x1F. policy() always points the CA store path into
 * that dir and then adds the given pairs. Manage lists the second CA's certificate first, so
 * cert(1) is the first signing certificate and cert(2) the encipherment one.
 */
package com.lordara.moasign.client.sdk;

import static org.junit.Assert.*;

import android.content.Context;

import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.moasign.client.sdk.facade.CertItem;
import com.lordara.moasign.client.sdk.facade.Login;
import com.lordara.moasign.client.sdk.facade.Manage;
import com.lordara.moasign.client.sdk.facade.MoaSignPasswordChecker;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device jobs of the certificate SDK, through its facades, on a store the tests fill. */
@RunWith(RobolectricTestRunner.class)
public class MoaSignDeviceTest {
	static final String PWD = "qwer135!";
	static final String IDN = "8001011234567";
	/**
	 * The two usage bits together make a signing certificate; checkSignCertPassword accepts it and
	 * refuses keyEncipherment alone.
	 */
	static final int SIGN = KeyUsage.digitalSignature | KeyUsage.nonRepudiation;
	final Context ctx = RuntimeEnvironment.getApplication();
	final File files = ctx.getFilesDir();
	NpkiFixture ca1, ca2;
	X509Certificate alice;
	byte[] aliceRandom;
	/**
	 * A fresh 32-byte nonce is made per test; makesLoginReturnValue splits it into a 16-byte SEED
	 * key and a 16-byte IV.
	 */
	final byte[] nonce = new byte[32];

	@Before
	public void fillStore() throws Exception {
		ca1 = new NpkiFixture("TestOrg");
		ca2 = new NpkiFixture("OtherOrg");
		alice = ca1.add(files, "alice", 10, "1.2.410.200005.1.1.1", SIGN, 365, IDN, PWD);
		// Kept as the expected plaintext of the er value in makesLoginReturnValue.
		aliceRandom = ca1.random;
		// Its validity of -1 days makes it the expired entry: its expire field is "1", and
		// ViewValidCert hides it.
		ca1.add(files, "bob", 11, "1.2.410.200012.1.1.3", KeyUsage.keyEncipherment, -1, null, PWD);
		// Serial 0x1F is what the CertSerialNumber filter "1f" finds.
		ca2.add(files, "carol", 0x1F, "1.2.410.200005.1.1.1", SIGN, 365, null, PWD);
		new SecureRandom().nextBytes(nonce);
	}

	MoaSignPolicy policy(String... entries) {
		MoaSignPolicy policy = new MoaSignPolicy();
		policy.setString("CaCertStorePath", files + "/MoaSign/CACerts/");
		for (int i = 0; i < entries.length; i += 2)
			policy.setString(entries[i], entries[i + 1]);
		return policy;
	}

	/**
	 * Static so that CertCenterTest can share it; order follows the list given.
	 */
	static List<String> users(List<CertItem> items) {
		ArrayList<String> users = new ArrayList<String>();
		for (CertItem item : items)
			users.add(item.user);
		return users;
	}

	List<String> listed(String... entries) throws Exception {
		return users(new Login(ctx, policy(entries)).getCertListWithPolicy());
	}

	CertItem cert(int index) {
		return new Manage(ctx).getCertListNoPolicy().get(index);
	}

	/**
	 * Drops the first character, splits on '&', splits each pair at its first '=' only, and
	 * URL-decodes the value as EUC-KR. If the body after that character is a=1&b=c%2Bd, the map
	 * holds a→1 and b→c+d.
	 */
	static HashMap<String, String> parse(String returnValue) throws Exception {
		HashMap<String, String> values = new HashMap<String, String>();
		for (String pair : returnValue.substring(1).split("&"))
			values.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "EUC-KR"));
		return values;
	}

	@Test
	public void listsCertificatesWithoutAndWithPolicy() throws Exception {
		ArrayList<CertItem> all = new Manage(ctx).getCertListNoPolicy();
		// The list order, the "personal use" type, the yyyy-MM-dd expiry and the expire flag "1"
		// of the expired entry are all checked on this unfiltered list.
		assertEquals(Arrays.asList("carol", "alice", "bob"), users(all));
		assertEquals("personal use", all.get(1).type);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(alice.getNotAfter()), all.get(1).expireDate);
		assertEquals("1", all.get(2).expire);

		String ca1Base64 = Base64.toBase64String(ca1.ca.getEncoded());
		// CACerts accepts either the Base64 DER of a CA certificate or the lowercase hex SHA-1 of
		// it, and both select that CA's two certificates.
		assertEquals(Arrays.asList("alice", "bob"), listed("CACerts", ca1Base64));
		String ca1Id = Hex.toHexString(MessageDigest.getInstance("SHA-1").digest(ca1.ca.getEncoded()));
		assertEquals(Arrays.asList("alice", "bob"), listed("CACerts", ca1Id));
		assertEquals(Arrays.asList("alice"), listed("CACerts", ca1Base64, "ViewValidCert", "1"));
		// '|' joins several CAs. The OID filter then drops the encipherment certificate, whose
		// policy OID differs.
		assertEquals(Arrays.asList("carol", "alice"), listed("CACerts", ca1Base64 + "|" + Base64.toBase64String(ca2.ca.getEncoded()),
				"CertOIDs", "1.2.410.200005.1.1.1"));
		// DN filters use this comma-and-space form, and the serial filter takes lowercase hex.
		assertEquals(Arrays.asList("carol"), listed("CertIssuerDN", "C=KR, O=OtherOrg, CN=OtherOrgCA"));
		assertEquals(Arrays.asList("bob"), listed("CertSubjectDN", "CN=bob, OU=personal, O=TestOrg, C=KR"));
		assertEquals(Arrays.asList("carol"), listed("CertSerialNumber", "1f"));
	}

	@Test
	public void checksPassword() throws Exception {
		Manage manage = new Manage(ctx);
		assertTrue(manage.checkPassword(cert(1), PWD.toCharArray()));
		// Changing only the last character must fail.
		assertFalse(manage.checkPassword(cert(1), "qwer135?".toCharArray()));
		assertTrue(manage.checkSignCertPassword(cert(1), PWD.toCharArray()));
		// bob's key usage is key encipherment only: not a signing certificate
		assertFalse(manage.checkSignCertPassword(cert(2), PWD.toCharArray()));
		// Overwriting the private key file with three bytes makes the check throw 2023 instead of
		// returning false, which separates a damaged key from a wrong password.
		Files.write(new File(cert(0).privKeyPath).toPath(), new byte[] {1, 2, 3});
		try {
			manage.checkSignCertPassword(cert(0), PWD.toCharArray());
			fail();
		} catch (MoaSignClientSdkException e) {
			assertEquals(2023, e.getErrorCode());
		}
	}

	@Test
	public void changesPassword() throws Exception {
		Manage manage = new Manage(ctx);
		char[] newPwd = "asdf246@".toCharArray();
		// A wrong old password returns false; the later check with PWD failing shows only the
		// correct call changed it.
		assertFalse(manage.changePassword(cert(1), "qwer135?".toCharArray(), newPwd));
		assertTrue(manage.changePassword(cert(1), PWD.toCharArray(), newPwd));
		assertTrue(manage.checkPassword(cert(1), newPwd));
		assertFalse(manage.checkPassword(cert(1), PWD.toCharArray()));
	}

	@Test
	public void deletesCertificate() throws Exception {
		Manage manage = new Manage(ctx);
		assertTrue(manage.deleteCertificate(cert(1)));
		// Only the chosen entry goes, and the other two keep their order.
		assertEquals(Arrays.asList("carol", "bob"), users(manage.getCertListNoPolicy()));
	}

	@Test
	public void checksIdentityNumber() throws Exception {
		Manage manage = new Manage(ctx);
		assertTrue(manage.checkVID(cert(1), PWD.toCharArray(), IDN.toCharArray()));
		// The identity number differs from the one stored with the key only in its last digit.
		assertFalse(manage.checkVID(cert(1), PWD.toCharArray(), "8001011234568".toCharArray()));
	}

	@Test
	public void showsCertificateDetails() throws Exception {
		HashMap<String, String> details = new Manage(ctx).getCertDetailInfo(cert(1));
		// The serial is given in decimal and the thumbprint as lowercase hex SHA-1 of the DER
		// encoding.
		assertEquals("10", details.get(Manage.SERIAL));
		assertEquals(Hex.toHexString(MessageDigest.getInstance("SHA-1").digest(alice.getEncoded())), details.get(Manage.THUMBPRINT));
		assertEquals("personal use", details.get(Manage.POLICY));
	}

	@Test
	public void makesLoginReturnValue() throws Exception {
		Login login = new Login(ctx, policy("Nonce", Base64.toBase64String(nonce)));
		CertItem item = login.getCertListWithPolicy().get(1);
		HashMap<String, String> values = parse(login.makeLoginReturnValue(item, PWD));

		String pem = values.get("cert");
		// The Base64 body sits between the first newline and the END marker and must decode to the
		// certificate's DER.
		assertArrayEquals(alice.getEncoded(), Base64.decode(pem.substring(pem.indexOf('\n'), pem.indexOf("-----END"))));
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initVerify(alice.getPublicKey());
		signature.update(nonce);
		assertTrue(signature.verify(Base64.decode(values.get("sg"))));
		// SEED/CBC with the fixture's BouncyCastle provider; the key is nonce bytes 0 to 15 and
		// the IV bytes 16 to 31.
		Cipher seed = Cipher.getInstance("SEED/CBC/PKCS5Padding", NpkiFixture.BC);
		seed.init(Cipher.DECRYPT_MODE, new SecretKeySpec(nonce, 0, 16, "SEED"), new IvParameterSpec(nonce, 16, 16));
		assertArrayEquals(aliceRandom, seed.doFinal(Base64.decode(values.get("er"))));
		assertTrue(values.containsKey("devinfo"));

		try {
			// A wrong password throws 2007 rather than returning a value.
			login.makeLoginReturnValue(item, "qwer135?");
			fail();
		} catch (MoaSignClientSdkException e) {
			assertEquals(2007, e.getErrorCode());
		}
	}

	@Test
	public void signsPkcs7() throws Exception {
		// Server time is set one hour in the past, so a signing time equal to it shows the signer
		// used ServerTime and not the device clock.
		String serverTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - 3600000));
		Login login = new Login(ctx, policy("Nonce", Base64.toBase64String(nonce), "param1", "pay 1000 won",
				"SignaturePlainTextEncoding", "UTF-8", "ServerTime", serverTime));
		// Reaches Login's package-visible fields directly, since the test shares its package.
		String returnValue = login.mMoaSignMsgGen.generateSignReturnValue(ctx, cert(1), PWD, login.mMoaSignPolicy, login.userDefinedReturnValues);
		CMSSignedData signed = new CMSSignedData(Base64.decode(parse(returnValue).get("signature")));
		// param1 becomes the signed content, encoded as UTF-8.
		assertEquals("pay 1000 won", new String((byte[]) signed.getSignedContent().getContent(), "UTF-8"));
		SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(alice)));
		assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").parse(serverTime),
				Time.getInstance(signer.getSignedAttributes().get(CMSAttributes.signingTime).getAttrValues().getObjectAt(0)).getDate());

		// With RemovePlainText set to 1, the signature is detached and carries no content.
		login.mMoaSignPolicy.setString("RemovePlainText", "1");
		returnValue = login.mMoaSignMsgGen.generateSignReturnValue(ctx, cert(1), PWD, login.mMoaSignPolicy, login.userDefinedReturnValues);
		assertNull(new CMSSignedData(Base64.decode(parse(returnValue).get("signature"))).getSignedContent());
	}

	static void assertRefused(int code, MoaSignPasswordChecker checker, String password) {
		try {
			// The password is passed as fail's message, so an accepted password is named in the
			// report.
			checker.checkPasswordComplexity(password, "issue", true);
			fail(password);
		} catch (MoaSignClientSdkException e) {
			assertEquals(code, e.getErrorCode());
		}
	}

	@Test
	public void checksNewPasswordAgainstPolicy() throws Exception {
		MoaSignPasswordChecker checker = new MoaSignPasswordChecker(new MoaSignPolicy());
		assertTrue(checker.checkPasswordComplexity(PWD, "issue", true));
		// Each refused password differs from PWD in one respect: five characters long (3001),
		// digits 123 in sequence (3003), a tripled letter (3004), letters only (3005), or '|' in
		// place of '!' (3006).
		assertRefused(3001, checker, "qw13!");
		assertRefused(3003, checker, "qwer123!");
		assertRefused(3004, checker, "qwerrr5!");
		assertRefused(3005, checker, "qwertasd");
		assertRefused(3006, checker, "qwer135|");
		MoaSignPolicy yessign = new MoaSignPolicy();
		yessign.setString("YessignCertPasswordPolicy", "1");
		// With that policy key set to 1, even PWD is refused with 3001.
		assertRefused(3001, new MoaSignPasswordChecker(yessign), PWD);
	}
}
