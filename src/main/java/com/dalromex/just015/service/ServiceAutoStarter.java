/*
 * Reacts to an incoming broadcast by starting the SIP service, but only when auto start is enabled
 * in preferences and an account with credentials exists. It marks the application as started on
 * boot before the service is started.
 */
package com.dalromex.just015.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalromex.just015.VippieApplication;

public class ServiceAutoStarter extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		com.voipswitch.util.Logger.info("ServiceAutoStarter.onReceive()");
		
		if (VippieApplication.getPreferences().isAutoStartEnabled() && VippieApplication.hasAccount() && VippieApplication.hasCredentials()) {
			com.voipswitch.util.Logger.info("Register triggered after phone boot");
			VippieApplication.setStartedOnBoot(true);
			VippieApplication.startSipService();
		}
		else {
			com.voipswitch.util.Logger.info("ServiceAutoStarter - Service service start skipped");
		}
	}

}
