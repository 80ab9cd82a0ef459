/*
 * Runs on the Timer thread each period: it looks up the session-update command class in
 * configuration through the KeepSession context, creates the command and executes it with the
 * shared request.
 */
package com.lordara.ssonapps.android.session;

import android.util.Log;

import com.lordara.ssonapps.android.api.SSOApi;
import com.lordara.ssonapps.android.command.CommandFactory;
import com.lordara.ssonapps.android.command.ICommand;
import com.lordara.ssonapps.android.command.SSORequest;
import com.lordara.ssonapps.android.config.ConfigManager;

import java.util.TimerTask;

public class SessionUpdateTask extends TimerTask {

	public final KeepSession keepSession;
	public SSORequest ssoRequest = null;
	
	public SessionUpdateTask(KeepSession keepSession, SSORequest ssoRequest) {
		this.keepSession = keepSession;
		this.ssoRequest = ssoRequest;
	}

	@Override
	public void run() {
		
		Log.d(SessionUpdateTask.class.getSimpleName(), "Session Update Scheduler running.");
			
		try {
			String className = ConfigManager.getInstance(keepSession.context).getApiClassName(SSOApi.API_SESSION_UPDATE);
		
			ICommand cmd = CommandFactory.getInstance().createCommand(className);
			// The same request object is reused on every run, so the count is reset before each
			// execution.
			ssoRequest.setProcessCnt(1);
			
			if (!cmd.execute(ssoRequest).isResult())
				Log.d(getClass().getSimpleName(), "session update result false.");
			else
				Log.d(getClass().getSimpleName(), "session update result true.");				
				
				
		} catch (Exception e) {			
			// An exception escaping a TimerTask would end the Timer thread and stop all later
			// updates.
			e.printStackTrace();
		}
				
	}

	

}
