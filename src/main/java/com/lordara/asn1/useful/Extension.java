package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Exception;

import java.io.Serializable;

/**
 * Base of the X.509 v3 extensions: the extension's OID, criticality and DER value (extVal).
 */
public abstract class Extension implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String extensionID;
	protected boolean critical;
	protected boolean modified;
	protected byte[] extVal;

	public void setExtensionID(String oid) {
		extensionID = oid;
	}

	public void setCritical(boolean critical) {
		this.critical = critical;
	}

	/** Decodes extVal into the subclass's fields. */
	protected void decodeExtValue0() throws ASN1Exception {
		decodeExtValue();
		modified = false;
	}

	protected abstract void encodeExtValue() throws ASN1Exception;

	protected abstract void decodeExtValue() throws ASN1Exception;

	/** True when the extension holds nothing and is left out of a certificate. */
	protected abstract boolean shouldOmitted();

	public abstract void toString(StringBuffer sb, int indents);

	protected void indent(StringBuffer sb, int indents) {
		for (int i = 0; i < indents; i++)
			sb.append("    ");
	}
}
