/*
 * Wraps URLEncoder.encode with the given charset. If that charset is unsupported, it logs a
 * warning and falls back to the platform-default overload.
 */
package com.lordara.moasign.client.sdk.biz;

import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MoaSignURLEncoder {
	
	public static String encode(String value, String encoding) {
		String encoded;
		try {
			encoded = URLEncoder.encode(value, encoding);
		} catch (UnsupportedEncodingException e) {
			IniSafeLog.warn("UnsupportedEncoding: "+encoding);
			IniSafeLog.warn("Use system default encoding");
			encoded = URLEncoder.encode(value);

		}
		return encoded;
	}

}
