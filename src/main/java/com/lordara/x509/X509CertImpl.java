/*
 * Builds a BouncyCastle certificate object from DER bytes and returns the issuer as a Name instead
 * of the library's principal type.
 */
package com.lordara.x509;

import com.lordara.asn1.useful.Name;

import java.security.Principal;
import java.security.cert.CertificateParsingException;

import org.bouncycastle.asn1.x500.X500Name;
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

	@Override
	public Principal getIssuerDN() {
		// The issuer is rebuilt from the X500Principal's DER encoding, so callers get a Name whose
		// get() reads attribute values by short name.
		return new Name(X500Name.getInstance(getIssuerX500Principal().getEncoded()));
	}
}
