/*
 * Dispatches on the "api" query parameter of the URI that launched the activity. For "getDeviceId"
 * it first runs an app-list request, and its callback in updateSsoActivity then builds a
 * login-form URL and runs the device-id request. For "putCookie" it may store the browser cookie
 * in SessionManager, turns the controller off, forwards the same intent to targetActivity and
 * finishes. For "AppToApp" it sends a session request whose result goes to the subclass through
 * appToAppResult. targetActivity and context come only from setActivity, so they must be set
 * before these branches use them.
 */
package com.lordara.ssonapps.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.lordara.ssonapps.android.controller.ApplicationController;
import com.lordara.ssonapps.android.api.SSOApi;
import com.lordara.ssonapps.android.command.SSORequest;
import com.lordara.ssonapps.android.command.SSOResponse;
import com.lordara.ssonapps.android.device.DeviceManager;
import com.lordara.ssonapps.android.session.SessionManager;

public abstract class SsonAppsApiActivity extends Activity implements ICallbackActivity {
	/**
	 * Class that the putCookie branch forwards the incoming intent to; null until setActivity
	 * runs.
	 */
	public Class targetActivity = null;
	public Context context = null;
	/**
	 * Called from updateSsoActivity with the result of the AppToApp session request.
	 */
	public abstract void appToAppResult(String apiName,SSORequest request, SSOResponse response);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // The activity must be started with a data URI; with none, uri is null and this line
        // throws.
        Log.d("URI", uri.toString());

        String api = uri.getQueryParameter("api");
        
        if(api!=null)
        	Log.d("api", api);
        
        if("getDeviceId".equals(api)){
        	SSORequest req = new SSORequest();
        	req.setProperty("command", "getDeviceId");
        	try{
	        	// The app-list call runs first; its callback reaches updateSsoActivity, which
	        	// continues with the device-id step.
	        	SSOApi.getInstance().execute(SSOApi.API_APPLIST, req, this, this, this.context,false);
            }catch(Exception e){
            	Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
            }
        }else if("putCookie".equals(api)){
        	
            String cookies = uri.getQueryParameter("cookie");
            
            // Kept only while the SDK waits for the browser's cookie (as SSOApi asks for it), never over a held one.
            if(cookies!=null && ApplicationController.getInstance().isEnabled() && SessionManager.getCookie()==null){
            	Log.d("cookies", cookies);
            	SessionManager.setCookie(cookies);
            }
        	// Runs whether or not a cookie was stored, so SSOApi skips its next browser cookie
        	// fetch because the flag is now false.
        	ApplicationController.getInstance().setEnabled(false);
        	// The incoming intent, data included, is re-aimed at targetActivity, and finish
        	// removes this activity from the back stack.
        	intent.setClass(this.getApplicationContext(), this.targetActivity);
            startActivity(intent);
            this.finish();
        }else if("AppToApp".equals(api)){
        	SSORequest req = new SSORequest();
            try {
				req.setProperty("command", "AppToApp");
				// SSOApi appends this device id to the app-name and cookie URLs.
				req.setDevId(DeviceManager.getUniqueId(this.getApplication()));
				SSOApi.getInstance().execute(SSOApi.API_SESSION, req,this,this,context,false);
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
        }

	}


	
	public void setActivity(Class targetActivity, Context context){
		this.targetActivity = targetActivity;
		this.context = context;
	}
	
	@Override
	public void updateSsoActivity(String apiName,SSORequest request, SSOResponse response) {
		String command = request.getProperty("command");

		
		// Only the app-list callback moves on; the later API_GET_DEVICE_ID callback has the same
		// command but a different apiName, so it stops here.
		if("getDeviceId".equals(command) && SSOApi.API_APPLIST.equals(apiName)){
			
	        Intent intent = this.getIntent();
	        Uri uri = intent.getData();
	        
	        String uurl = uri.getQueryParameter("uurl");
	        String loginForm = uri.getQueryParameter("loginform");
	        
	        
	        // String.valueOf logs a missing parameter as "null" instead of passing null to Log.
	        Log.d("uurl", String.valueOf(uurl));
	        Log.d("loginform", String.valueOf(loginForm));

	        
	        String deviceId =DeviceManager.getUniqueId(getApplication());
	        

	        try{
				int cnt = ApplicationController.getInstance().getAppProcessCount(this.getApplicationContext(),this);

	        	String url = loginForm+"?deviceId="+deviceId+"&appProcessCount="+cnt+"&uurl="+uurl;


	        	request.setProperty(SSOApi.PARA_URL_PROTOCOL, url);
	        	
		        // The same request object, now holding the URL under PARA_URL_PROTOCOL, goes to
		        // the device-id handler.
		        SSOApi.getInstance().execute( SSOApi.API_GET_DEVICE_ID, request, this, this, context,false);
	        }catch(Exception e){
	        	Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
	        }
		}else if("AppToApp".equals(command)){
			// Any api name whose request has the command AppToApp is passed on to the subclass.
			this.appToAppResult(apiName,request, response);
		}

		
	}
	

}
