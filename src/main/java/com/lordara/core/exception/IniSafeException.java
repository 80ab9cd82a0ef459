/*
 * A checked exception that pairs an integer error code with a message and a cause. The product
 * name and version are static, so they are shared by every instance. They are set through the init
 * methods, and toString puts them in front of the code and message.
 */
package com.lordara.core.exception;

/**
 * Checked exception of the IniSafe libraries: a numeric code, a message and the cause.
 */
@SuppressWarnings("serial")
public class IniSafeException extends Exception {
	public static String productName = "";
	public static String productShortName = "";
	public static String productVersion = "";

	public final int errorCode;

	public IniSafeException(Exception e, int code) {
		// A null cause gives a null message instead of failing.
		this(e, code, e == null ? null : e.getMessage());
	}

	public IniSafeException(Exception e, int code, String msg) {
		super(msg, e);
		errorCode = code;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return getMessage();
	}

	@Override
	public String toString() {
		// With no init calls the product fields are empty, so code 2006 with message m prints "[ ]
		// 2006: m".
		return "[" + productName + " " + productVersion + "] " + errorCode + ": " + getMessage();
	}

	public static void initProductName(String name) {
		productName = name;
	}

	public static void initProductShortName(String name) {
		productShortName = name;
	}

	public static void initProductVersion(String version) {
		productVersion = version;
	}
}
