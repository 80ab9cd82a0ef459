/*
 * Carries an error as a code and a message. Wrapping another exception leaves the code empty and
 * takes the cause's toString as the message, while the other constructor sets both.
 */
package com.lordara.xsafe.cert;

/**
 * Checked exception of the certificate store, with a code such as "2006" (unreadable file).
 */
@SuppressWarnings("serial")
public class INIXSAFEException extends Exception {
	public String errorCode = "";
	public String errorMessage;

	public INIXSAFEException(Exception e) {
		super(e);
		errorMessage = e.toString();
	}

	public INIXSAFEException(String msg, String code) {
		super(msg);
		errorMessage = msg;
		errorCode = code;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorCode(String code) {
		errorCode = code;
	}

	public void setErrorMessage(String msg) {
		errorMessage = msg;
	}

	@Override
	public String toString() {
		// With a wrapped cause the code is empty, so the text reads "INIXSAFEException : "
		// followed by the message.
		return getClass().getSimpleName() + " " + errorCode + ": " + errorMessage;
	}
}
