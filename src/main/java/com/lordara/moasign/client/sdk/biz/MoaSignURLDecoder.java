/*
 * Wraps URLDecoder.decode with the given charset. If that charset is unsupported, it logs a
 * warning and falls back to the platform-default overload.
 */
package com.lordara.moasign.client.sdk.biz;

import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MoaSignURLDecoder {
	
	public static String decode(String value, String encoding) {
		String decoded = null;
		
		try {
			decoded = URLDecoder.decode(value, encoding);
		} catch(UnsupportedEncodingException e) {
			IniSafeLog.warn("UnsupportedEncoding: "+encoding);
			IniSafeLog.warn("Use system default encoding");
			decoded = URLDecoder.decode(value);	
		}
		return decoded;
	}
}
