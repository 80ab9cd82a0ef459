package com.lordara.ssonapps.android.session;

/**
 * Process-wide static login state; clear() resets every string to null and login to false, the
 * state before any setter runs.
 */
public class SessionManager {
	
	public static String id;
	public static String password;
	public static boolean login;
	public static String uniqueId;
	public static String cookie;
	
	public static void clear() {
		id = null;
		password = null;
		uniqueId = null;
		cookie = null;
		login = false;
	}
	
	/** 쿠키를 반환 */
	public static String getCookie() {
		return cookie;
	}
	/** 아이디를 반환 */
	public static String getId() {
		return id;
	}
	/** 비밀번호를 반환 */
	public static String getPassword() {
		return password;
	}
	/** 유니크 아이디를 반환 */
	public static String getUniqueId() {
		return uniqueId;
	}
	/** 로그인 여부를 반환 */
	public static boolean isLogin() {
		return login;
	}
	/** 인자로 받은 쿠키 문자열을 저장 */
	public static void setCookie(String cookie) {
		SessionManager.cookie = cookie;
	}
	/** 인자로 받은 아이디 문자열을 저장 */
	public static void setId(String id) {
		SessionManager.id = id;
	}
	/** 인자로 받은 로그인 여부를 저장 */
	public static void setLogin(boolean login) {
		SessionManager.login = login;
	}
	/** 인자로 받은 비밀번호 문자열을 저장 */
	public static void setPassword(String password) {
		SessionManager.password = password;
	}
	/** 인자로 받은 유니크 아이디 문자열을 저장 */
	public static void setUniqueId(String uniqueId) {
		SessionManager.uniqueId = uniqueId;
	}
	
}
