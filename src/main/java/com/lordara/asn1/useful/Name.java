package com.lordara.asn1.useful;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.jce.X509Principal;

/**
 * An X.500 distinguished name.
 */
@SuppressWarnings("deprecation")
public class Name extends X509Principal {
	public Name(X500Name name) {
		super(name);
	}

	/** The values of the attribute named attr ("O", "CN", ...), in order. */
	public String[] get(String attr) {
		return (String[]) getValues((ASN1ObjectIdentifier) DefaultLookUp.get(attr.toLowerCase())).toArray(new String[0]);
	}
}
