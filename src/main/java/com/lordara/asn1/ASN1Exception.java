/*
 * A checked exception that holds only a message; the extension encode and decode methods declare
 * it.
 */
package com.lordara.asn1;

@SuppressWarnings("serial")
public class ASN1Exception extends Exception {
	public ASN1Exception(String msg) {
		super(msg);
	}
}
