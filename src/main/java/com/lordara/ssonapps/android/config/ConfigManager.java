/*
 * Reads ssonapps.properties from the app assets once, on the first getInstance call, into static
 * fields; the instance getters read those statics. apiTable maps each API name to a handler class
 * name for SSOApi. If loading fails, instance is reset to null and the exception is rethrown, so
 * the next call tries again. appList and listCount are filled only by callers through addApp and
 * setListCount, and ApplicationController reads listCount entries from appList.
 */
package com.lordara.ssonapps.android.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

public class ConfigManager {
	
	/**
	 * Assigned before loading and reset to null if loading fails.
	 */
	public static ConfigManager instance = null;
	
	/**
	 * All settings are static, so every instance shares them even though the getters use "this.".
	 */
	public static String cookieUrl;
	public static String appNameUrl;
	public static String sessionUpdateUrl;
	public static String apiScheme;
	public static String ssoEnabled;
	/**
	 * Never loaded from the file; false until setEnabled is called.
	 */
	public static boolean enabled;
	public static String appListUrl;
	public static String useWebview;
	public static String cookieEncrypt;
	public static String cookieAlgorithm;
	
	
	/**
	 * Hashtable rejects null values, so any of the eight API keys missing from the file makes
	 * loading fail with a NullPointerException.
	 */
	public static Hashtable apiTable = new Hashtable();
	
	/**
	 * Kept apart from appList's size; getAppProcessCount reads this many entries, so it must not
	 * exceed the number added.
	 */
	public static int listCount;
	public static List appList = null;
	public static long sessionTimerPeriod=0;
	
	
	public static ConfigManager getInstance(Context context){
		

		// The context is used only here, on the first call; later calls ignore it.
		if(instance == null){
			instance = new ConfigManager();
			Log.d("ConfigManager","initialize start");
			appList = new ArrayList();
			
			Log.d("ConfigManager", "initialize...");

			
			try{
		        Resources res = context.getResources();
		        AssetManager assetManager = res.getAssets();
				Properties prop = new Properties();
		        // try-with-resources closes the asset stream even when loading fails.
		        try (InputStream in = assetManager.open("ssonapps.properties")) {
		        	prop.load(in);
		        }
		        
		        
		        // Keys are matched exactly as written, so the file must use the same spellings.
		        cookieUrl = prop.getProperty("ssonapps.browser.cookie.url");
		        appNameUrl = prop.getProperty("ssonapps.browser.appname.url");
		        sessionUpdateUrl = prop.getProperty("ssonapps.android.session.update.url");
		        apiScheme = prop.getProperty("ssonapps.andriod.api.scheme");
		        ssoEnabled = prop.getProperty("ssonapps.browser.sso.enable");
		        appListUrl = prop.getProperty("ssonapps.android.app.list.url");
		        useWebview = prop.getProperty("ssonapps.android.app.use.webview");
		        cookieEncrypt = prop.getProperty("ssonapps.android.app.cookie.encrypt");
		        cookieAlgorithm = prop.getProperty("ssonapps.android.app.cookie.alrogithm");
		        // The period must be present and a decimal long; a missing or malformed value
		        // throws and fails the whole load.
		        sessionTimerPeriod = new Long( prop.getProperty("ssonapps.session.timer.period")).longValue();

		        
		        apiTable.put("ssonapps.api.login", prop.getProperty("ssonapps.api.login"));
		        apiTable.put("ssonapps.api.logout", prop.getProperty("ssonapps.api.logout"));
		        apiTable.put("ssonapps.api.session", prop.getProperty("ssonapps.api.session"));
		        apiTable.put("ssonapps.api.applist", prop.getProperty("ssonapps.api.applist"));
		        apiTable.put("ssonapps.api.put.appname", prop.getProperty("ssonapps.api.put.appname"));
		        apiTable.put("ssonapps.api.get.cookie", prop.getProperty("ssonapps.api.get.cookie"));
		        apiTable.put("ssonapps.api.get.deviceid", prop.getProperty("ssonapps.api.get.deviceid"));
		        apiTable.put("ssonapps.api.session.update", prop.getProperty("ssonapps.api.session.update"));

			}catch(Exception e){
				// Resetting lets a later call retry; sneakyThrow rethrows checked exceptions such
				// as IOException unchanged.
				instance = null;
				throw sneakyThrow(e);
			}
			
			
			
			Log.d("ConfigManager","initialize end");
		}
		return instance;
	}
	
	
	public String getApiClassName(String api){
		String className = (String) apiTable.get(api);

		if(className == null){
			// Example: getApiClassName("x") throws an Exception with the message "not found class
			// for api[x]", without a throws clause.
			throw sneakyThrow(new Exception("not found class for api["+api+"]"));
		}
		
		return className;
	}
	
	public int getListCount(){
		return this.listCount;
	}
	
	public void setListCount(int cnt){
		this.listCount = cnt;
	}
	
	public void setEnabled(boolean flag){
		this.enabled = flag;
	}
	
	public String getCookieUrl(){
		return this.cookieUrl;
	}
	

	public String  getAppAt(int idx){
		// Throws IndexOutOfBoundsException when idx is not below the number of apps added.
		return (String )appList.get(idx);
	}
	
	public void addApp(String className){
		appList.add(className);
	}

	public String getApiScheme(){
		return this.apiScheme;
	}
	
	public String getAppNameUrl(){
		return this.appNameUrl;
	}
	
	public String getAppListUrl(){
		return this.appListUrl;
	}
	
	public String getSessionUpdateUrl(){
		return this.sessionUpdateUrl;
	}
	
	
	public boolean isSsoEnabled(){
		// Only the exact lowercase "true" enables SSO; the property must be present, or this line
		// throws.
		if(ssoEnabled.equals("true")) return true;
		else return false;
	}
	
	public boolean isEnabled(){
		return this.enabled;
	}
	
	/**
	 * Returns the raw property text, not a boolean.
	 */
	public String isUseWebview(){
		return this.useWebview;
		
	}
	
	public String getCookieEncrypt()
	{
		return this.cookieEncrypt;
	}
	
	public String getCookieAlgorithm()
	{
		return this.cookieAlgorithm;
	}
	
	public long getSessionTimerPeriod(){
		return sessionTimerPeriod;
	}
	
	
	@Override
	public String toString() {
		return super.toString();
	}
	
	//검사 예외를 throws 선언 없이 그대로 던진다.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so any Throwable passes; the RuntimeException return
		// type only lets callers write "throw sneakyThrow(e)", and it never actually returns.
		throw (T) thrown;
	}
	
}
