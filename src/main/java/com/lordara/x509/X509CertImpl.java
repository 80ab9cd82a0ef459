package com.lordara.x509;

import java.security.cert.CertificateParsingException;

import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.jce.provider.X509CertificateObject;

/**
 * An X.509 certificate parsed from its DER encoding.
 */
@SuppressWarnings("deprecation")
public class X509CertImpl extends X509CertificateObject {
	public X509CertImpl(byte[] der) throws CertificateParsingException {
		super(Certificate.getInstance(der));
	}
}
