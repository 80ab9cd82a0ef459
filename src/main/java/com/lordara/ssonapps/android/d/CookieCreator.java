package com.lordara.ssonapps.android.d;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;

import com.lordara.moasign.client.sdk.biz.DevInfoManager;
import com.lordara.ssonapps.android.config.ConfigManager;
import com.lordara.ssonapps.android.e.CryptoManager;
import com.lordara.ssonapps.android.session.SessionManager;

import java.net.InetAddress;
import java.net.URLEncoder;

public class CookieCreator {

	/**
	 * 세션 정보를 웹뷰용 쿠키로 생성한다.
	 * 
	 * @param context
	 * @param targetAppUrl
	 *            쿠키를 설정할 URL
	 */
	public static void setSessionCookies(Context context, String targetAppUrl) {

		try {

			ConfigManager cm = ConfigManager.getInstance(context);
			// 웹뷰를 사용하지 않을 경우엔 쿠키를 바로 생성할 필요 없음.
			if ("true".equals(cm.isUseWebview())) {

				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);

				CryptoManager cryptoMan = CryptoManager.getInstance();
				cryptoMan.setAlgorithm(cm.getCookieAlgorithm());
				
				// 사용자 인증 서비스로 부터 받은 세션 ID
				String SESSION_ID = SessionManager.getId();
				// 사용자 ip: this device's first address that is not a loopback one
				InetAddress localAddress = new DevInfoManager(context, null).getLocalInetAddress();
				String CLIENT_IP = localAddress != null ? localAddress.getHostAddress() : "";
				// 쿠키 생성 시간
				String CLIENT_LAT = new Long(System.currentTimeMillis() / 1000L).toString();
				// 쿠키 유효성 검사를 위한 해시암호화
				String HMAC_KEY = cryptoMan.toText(SESSION_ID + CLIENT_IP + CLIENT_LAT + "3");

				String uidCookie    = "LordaraEamUID=" + SESSION_ID;
				String ipCookie     = "LordaraEamIP=" + CLIENT_IP;
				String latCookie    = "LordaraEamLAT=" + CLIENT_LAT;
				String toaCookie    = "LordaraEamTOA=" + "3";
				String hmacCookie   = "LordaraEamHMAC=" + URLEncoder.encode(HMAC_KEY, "UTF-8");

				Log.d("CookieCreate", targetAppUrl);
				Log.d("CookieCreate", latCookie);
				
				cookieManager.setCookie(targetAppUrl, uidCookie);
				cookieManager.setCookie(targetAppUrl, ipCookie);
				cookieManager.setCookie(targetAppUrl, latCookie);
				cookieManager.setCookie(targetAppUrl, toaCookie);
				cookieManager.setCookie(targetAppUrl, hmacCookie);
				
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
