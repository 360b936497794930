/*
 * Broadcast receiver that, on the SERVICE_DEINIT action, reads the integer "delay" extra and asks
 * the SipService to schedule deinitialization with it; other actions are ignored.
 */
package com.dalromex.just015.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DeinitReceiver extends BroadcastReceiver {
	final SipService service;

	DeinitReceiver(SipService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.dalromex.just015.service.SERVICE_DEINIT".equals(action)) {
			// An intent without the extra gives a delay of 0.
			int delay = intent.getIntExtra("delay", 0);

			service.scheduleDeinit(delay);
		}
	}
}
