/*
 * Generates a self-signed CA and user certificates signed by it, then stores each user certificate
 * and its password-encrypted private key in the folder layout that a certificate store reads. The
 * constructor makes the CA first, because cert() treats a null ca as the self-signed case. cert()
 * leaves any random value it draws for an idn in the random field, and add() writes that same
 * value into the private key, so for one user the two run in that order.
 */
package com.lordara.moasign.client.sdk;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Makes NPKI certificates and seedCBCWithSHA1 keys (BouncyCastle) in a store folder. */
public class NpkiFixture {
	/**
	 * Passed straight to Cipher.getInstance for SEED instead of being registered as a provider.
	 */
	static final BouncyCastleProvider BC = new BouncyCastleProvider();
	static final long DAY = 86400000L;
	final KeyPair caKeys;
	final X509Certificate ca;
	final String caName;
	byte[] random;

	public NpkiFixture(String caName) throws Exception {
		this.caName = caName;
		caKeys = keys();
		// ca is still null here, so cert() uses the subject as issuer; signing with caKeys makes
		// the CA self-signed, with serial 1 and a validity of 1000 days.
		ca = cert(new X500Name("CN=" + caName + "CA,O=" + caName + ",C=KR"), caKeys, 1, null, null, 1000, null);
	}

	static KeyPair keys() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		// 1024-bit RSA for both the CA and the users.
		g.initialize(1024);
		return g.generateKeyPair();
	}

	X509Certificate cert(X500Name subject, KeyPair keys, long serial, String policyOid, Integer usage, int days, String idn) throws Exception {
		X500Name issuer = ca == null ? subject : X500Name.getInstance(ca.getSubjectX500Principal().getEncoded());
		// Validity starts two days back, so the certificate is already valid; days * DAY is
		// computed in long, so large day counts don't overflow int.
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(serial),
				new Date(System.currentTimeMillis() - 2 * DAY), new Date(System.currentTimeMillis() + days * DAY), subject, keys.getPublic());
		if (policyOid != null)
			b.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(policyOid),
					new DERSequence(new PolicyQualifierInfo(PolicyQualifierId.id_qt_unotice, new UserNotice(null, "personal use"))))));
		if (usage != null)
			b.addExtension(Extension.keyUsage, true, new KeyUsage(usage));
		if (idn != null) {
			random = new byte[20];
			new SecureRandom().nextBytes(random);
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			// The stored value is SHA-256 applied twice to the DER sequence of idn and the 20
			// random bytes.
			byte[] vid = sha.digest(sha.digest(new DERSequence(new ASN1Encodable[] {new DERPrintableString(idn), new DERBitString(random)}).getEncoded()));
			ASN1Encodable vidEntry = seq(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.1"),
					seq(new AlgorithmIdentifier(new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.1")), new DEROctetString(vid)));
			b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.otherName,
					new OtherName(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1"), seq(new DERUTF8String("Hong"), seq(seq(vidEntry)))))));
		}
		// Every certificate, CA or user, is signed with the CA private key.
		return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));
	}

	static DERSequence seq(ASN1Encodable... items) {
		return new DERSequence(items);
	}

	/** Writes signCert.der and signPri.key (encrypted under pwd) into <files>/NPKI/<CA>/USER/<cn>. */
	public X509Certificate add(File filesDir, String cn, long serial, String policyOid, int usage, int days, String idn, String pwd) throws Exception {
		KeyPair keys = keys();
		X509Certificate cert = cert(new X500Name("CN=" + cn + ",OU=personal,O=" + caName + ",C=KR"), keys, serial, policyOid, usage, days, idn);
		File dir = new File(filesDir, "NPKI/" + caName + "/USER/" + cn);
		// mkdirs creates the whole NPKI/<CA>/USER/<cn> path; an existing folder is reused, and
		// Files.write overwrites its files.
		dir.mkdirs();
		Files.write(new File(dir, "signCert.der").toPath(), cert.getEncoded());
		PrivateKeyInfo key = PrivateKeyInfo.getInstance(keys.getPrivate().getEncoded());
		// Rebuilds the key info with one attribute holding the random value from the last cert()
		// call that had an idn; if there was none, a one-byte array is stored instead.
		key = new PrivateKeyInfo(key.getPrivateKeyAlgorithm(), key.parsePrivateKey(), new DERSet(new Attribute(
				new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3"), new DERSet(new DERBitString(random == null ? new byte[1] : random)))));
		byte[] salt = new byte[8];
		new SecureRandom().nextBytes(salt);
		// seedCBCWithSHA1: T = SHA1^2048(pwd || salt), key = T[0..16), IV = SHA1(T[16..20))[0..16)
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		sha1.update(pwd.getBytes("UTF-8"));
		// Digesting pwd then salt is round one; the loop adds 2047 more, 2048 in all, matching the
		// count written into the key parameters.
		byte[] t = sha1.digest(salt);
		for (int i = 1; i < 2048; i++)
			t = sha1.digest(t);
		Cipher seed = Cipher.getInstance("SEED/CBC/PKCS5Padding", BC);
		seed.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(t, 0, 16, "SEED"), new IvParameterSpec(sha1.digest(Arrays.copyOfRange(t, 16, 20)), 0, 16));
		// The parameters record the salt and iteration count, so pwd alone is enough to decrypt
		// the key later.
		Files.write(new File(dir, "signPri.key").toPath(), new EncryptedPrivateKeyInfo(new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.410.200004.1.15"),
				seq(new DEROctetString(salt), new ASN1Integer(2048))), seed.doFinal(key.getEncoded())).getEncoded());
		return cert;
	}
}
