package com.lordara.x509.extensions;

import java.security.cert.X509Certificate;

/**
 * An extension that can be set from a text value, such as "digitalSignature,nonRepudiation".
 */
public interface SettableExtension {
	boolean loadExtension(boolean critical, String val, X509Certificate pubCert);
}
