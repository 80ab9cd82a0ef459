/*
 * Reads the rest of the stream into one X509CertImpl, so the stream must hold exactly one DER
 * certificate.
 */
package com.lordara.x509;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class X509CertificateFactory {
	/** Reads one DER certificate from the stream. */
	public X509Certificate engineGenerateCertificate(InputStream in) throws CertificateException, IOException {
		return new X509CertImpl(in.readAllBytes());
	}
}
