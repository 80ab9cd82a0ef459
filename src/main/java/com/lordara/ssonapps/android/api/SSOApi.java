/*
 * Runs named SSO API calls. Each name is mapped through ConfigManager to a handler class name, and
 * the call runs on its own ApiRequestThread. execute first adds to the request: a session call may
 * register the app name and fetch the browser cookie, then return early; otherwise it attaches the
 * held cookie or clears it, plus a process count. An app-list call gets the list URL. Each call
 * that does not return early ends by starting a thread with the caller's callback.
 */
package com.lordara.ssonapps.android.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lordara.ssonapps.android.controller.ApplicationController;
import com.lordara.ssonapps.android.activity.ICallbackActivity;
import com.lordara.ssonapps.android.config.ConfigManager;
import com.lordara.ssonapps.android.command.ApiRequestThread;
import com.lordara.ssonapps.android.command.SSORequest;
import com.lordara.ssonapps.android.session.SessionManager;

import java.util.Date;

public class SSOApi {

	/**
	 * Shared instance, created on the first getInstance call.
	 */
	public static SSOApi instance = null;
	/**
	 * The API_ names are the keys of ConfigManager's apiTable, which gives the handler class name
	 * for each.
	 */
	public static final String API_LOGIN="ssonapps.api.login";
	public static final String API_LOGOUT = "ssonapps.api.logout";
	public static final String API_SESSION = "ssonapps.api.session";
	public static final String API_APPLIST = "ssonapps.api.applist";
	public static final String API_GET_COOKIE = "ssonapps.api.get.cookie";
	public static final String API_PUT_APPNAME = "ssonapps.api.put.appname";
	public static final String API_GET_DEVICE_ID = "ssonapps.api.get.deviceid";
	public static final String API_SESSION_UPDATE = "ssonapps.api.session.update";

	
	/**
	 * The PARA_ names are property keys set on the SSORequest for handlers to read.
	 */
	public static final String PARA_APP_NAME_URL = "appName.url";
	public static final String PARA_URL_PROTOCOL = "url.protocol";
	public static final String PARA_APPLIST_URL = "applist.url";
	
	public static SSOApi getInstance(){
		if(instance == null){
			instance = new SSOApi();
		}
		
		return instance;
	}

	public void execute(String  apiName, SSORequest req, 
			ICallbackActivity callback, Activity activity, Context context,boolean finishFlag){
		try{
			// The activity and context travel with the request so the handler thread can reach
			// them.
			req.setActivity(activity);
			req.setContext(context);
			
			
			
			if(apiName.equals(API_SESSION)){
				ApplicationController appcontroller = ApplicationController.getInstance();
				ConfigManager configMan = ConfigManager.getInstance(context);
				
				
				
				// The cookie exchange happens only while the browser process is running and the
				// sso-enable setting is exactly "true"; otherwise the held cookie is cleared.
				if(appcontroller.isBrowserRunning(context, activity) && configMan.isSsoEnabled()){
					//쿠키가 없으면 앱 이름을 등록하고 브라우저에서 쿠키를 받아온다.
					if(appcontroller.isEnabled() && SessionManager.getCookie()==null){
						String  appNameUrl = configMan.getAppNameUrl();
						appNameUrl =  appNameUrl + "&deviceId=";
						appNameUrl =  appNameUrl+req.getDevId();
						appNameUrl =  appNameUrl + "&appName=";
						appNameUrl =  appNameUrl+configMan.getApiScheme();
						Log.d(this.getClass().getSimpleName(),"appName.url="+appNameUrl);

						
						
						req.setProperty(PARA_APP_NAME_URL, appNameUrl);
						
						
						String className = ConfigManager.getInstance(context).getApiClassName(API_PUT_APPNAME);
						// Started without the callback argument that the final dispatch passes.
						ApiRequestThread thread = new ApiRequestThread(apiName,className, req);
						// Both threads get the same req object, and the cookie URL is set on it
						// after this thread has started.
						thread.start();
						
						String url = configMan.getCookieUrl();
						url = url+"&deviceId=";
						url = url+req.getDevId();
						// Adding "#" and the current time in milliseconds makes each call's cookie
						// URL differ, for example "...&deviceId=D1#1700000000000".
						url += "#";
						url += new Date().getTime();
						
			        	
						
						Log.d(this.getClass().getSimpleName(),"cookie.url="+url);
 
				        req.setProperty(SSOApi.PARA_URL_PROTOCOL, url);
				        
				        className = ConfigManager.getInstance(context).getApiClassName(API_GET_COOKIE);
				        
				        thread = new ApiRequestThread(apiName,className, req);
				        thread.start();
				        				        
				        // The caller can close its activity here, because the return below skips
				        // the normal dispatch.
				        if(finishFlag){
				        	activity.finish();
				        }
				        
				    	// Skips the final dispatch, so the session handler and callback do not run
				    	// on this call.
				    	return;
					}else{
						// The cookie stored earlier, for example by the putCookie branch, rides
						// along with the request.
						req.setCookies(SessionManager.getCookie());
						Log.d("SSOApi_cookies" , req.getCookies());
						Log.d("SSOApi_deviceId" , req.getDevId());
					}
					
				}else{
					//로그인 상태를 나타내는 쿠키를 초기화한다.
					SessionManager.setCookie(null);
				}
	
				// The process count is attached only when ConfigManager's enabled flag is set;
				// that flag is never read from the file and stays false until setEnabled(true).
				boolean enabled = configMan.isEnabled();
				if(enabled){
					int cnt = appcontroller.getAppProcessCount(context,activity);
					req.setProcessCnt(cnt);
				}
				
			}else if(apiName.equals(API_APPLIST)){
				 String applistUrl = ConfigManager.getInstance(context).getAppListUrl();
				 req.setProperty(PARA_APPLIST_URL, applistUrl);
			}
	
			// An unknown apiName throws here, from getApiClassName.
			String className = ConfigManager.getInstance(context).getApiClassName(apiName);
			ApiRequestThread thread = new ApiRequestThread(apiName,className, req, callback);
	        thread.start();
		}catch(Exception e){
			throw e;
		}
	}

}
