/*
 * Reads DER certificates from files and takes the first certificate policy's OID or user notice
 * text from the certificatePolicies extension. Both readers go through firstPolicy. getCertOID
 * turns every failure into an empty string, while getCertificatePolicy lets failures propagate to
 * its caller.
 */
package com.lordara.core.x509;

import com.lordara.x509.X509CertImpl;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierId;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.UserNotice;

public class x509CertificateInfo {
	/** Reads a DER certificate file. */
	public static X509Certificate loadCertificateFromFile(String path) throws Exception {
		return new X509CertImpl(Files.readAllBytes(new File(path).toPath()));
	}

	/** The OID of the first certificate policy, or "" when there is none. */
	public static String getCertOID(X509Certificate cert) {
		try {
			// Any exception raised while reaching the first policy, such as a certificate without
			// the extension, yields "".
			return firstPolicy(cert).getPolicyIdentifier().getId();
		} catch (Exception e) {
			return "";
		}
	}

	/** The user notice text of the first certificate policy; throws when it has none. */
	public static String getCertificatePolicy(X509Certificate cert) throws Exception {
		PolicyInformation policy = firstPolicy(cert);
		// The qualifier list is optional, so it is null-checked on each pass. The first user
		// notice qualifier wins, and qualifiers of other kinds are skipped.
		for (int i = 0; policy.getPolicyQualifiers() != null && i < policy.getPolicyQualifiers().size(); i++) {
			PolicyQualifierInfo q = PolicyQualifierInfo.getInstance(policy.getPolicyQualifiers().getObjectAt(i));
			if (PolicyQualifierId.id_qt_unotice.equals(q.getPolicyQualifierId()))
				return UserNotice.getInstance(q.getQualifier()).getExplicitText().getString();
		}
		// Reached when the first policy has no qualifiers or none of them is a user notice.
		throw new CertificateException("No user notice in the certificate policy");
	}

	static PolicyInformation firstPolicy(X509Certificate cert) {
		byte[] ext = cert.getExtensionValue("2.5.29.32");
		// Only element 0 of the policy list is looked at; later policies are never read.
		return CertificatePolicies.getInstance(ASN1OctetString.getInstance(ext).getOctets()).getPolicyInformation()[0];
	}
}
