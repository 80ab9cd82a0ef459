/*
 * Builds a CMS SignedData over tbs and returns its DER encoding as Base64. The certificate is read
 * from certPath and the key is loaded from keyPath with pwd. One signer is set up with a
 * signingTime signed attribute. The public methods differ only in whether tbs is encapsulated.
 */
package com.lordara.xsafe.cert;

import com.lordara.core.crypto.INICipher;
import com.lordara.core.util.Base64Util;
import com.lordara.core.x509.x509CertificateInfo;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * PKCS#7 (CMS) SignedData with the store's certificate and key, returned as Base64 text.
 */
public class XSafeSign {
	/** The signed data holds tbs. signTime is yyyyMMddHHmmss; any other value signs with the current time. */
	public static byte[] sign(String certPath, String keyPath, String pwd, byte[] tbs, String signTime, boolean includeCert, int isRandom) throws Exception {
		return sign(certPath, keyPath, pwd.toCharArray(), tbs, signTime, true);
	}

	/** The signed data is detached: it holds the signature of tbs, not tbs itself. */
	public static byte[] signAndRemoveHashData(String certPath, String keyPath, char[] pwd, byte[] tbs, String signTime, boolean includeCert, int isRandom) throws Exception {
		return sign(certPath, keyPath, pwd, tbs, signTime, false);
	}

	static byte[] sign(String certPath, String keyPath, char[] pwd, byte[] tbs, String signTime, boolean encapsulate) throws Exception {
		X509Certificate cert = x509CertificateInfo.loadCertificateFromFile(certPath);
		CertInfo info = new CertInfo();
		info.privKeyPath = keyPath;
		PrivateKey key = CertificateManager.loadPrivateKey(info, pwd, 0);
		Date time;
		// A null or unparsable signTime falls back to the current time. The format is lenient and
		// uses the default time zone, so out-of-range fields roll over instead of failing.
		try {
			time = new SimpleDateFormat("yyyyMMddHHmmss").parse(signTime);
		} catch (Exception e) {
			time = new Date();
		}
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		// Digests and the signature both use INICipher.PROVIDER. The signature algorithm is the
		// one named in the certificate's own signature, so the key must be able to produce it. The
		// default generator adds content type and message digest alongside the given signing time.
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider(INICipher.PROVIDER).build())
				.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(time))))))
				.build(new JcaContentSignerBuilder(cert.getSigAlgName()).setProvider(INICipher.PROVIDER).build(key), cert));
		// The signer's certificate goes into the certificate set, so a verifier need not supply
		// it.
		gen.addCertificate(new JcaX509CertificateHolder(cert));
		return Base64Util.encode(gen.generate(new CMSProcessableByteArray(tbs), encapsulate).getEncoded());
	}
}
