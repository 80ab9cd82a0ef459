package com.lordara.core.exception;

/**
 * Unchecked exception of the IniSafe libraries; carries the same product information.
 */
@SuppressWarnings("serial")
public class IniSafeRunTimeException extends RuntimeException {
	public static String productName = "";
	public static String productShortName = "";
	public static String productVersion = "";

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
