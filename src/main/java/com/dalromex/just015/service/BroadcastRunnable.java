/*
 * Runnable that, when run, sends a broadcast Intent carrying only the stored action, through the
 * given SipService.
 */
package com.dalromex.just015.service;

import android.content.Intent;

class BroadcastRunnable implements Runnable {
	final SipService service;
	final String action;

	BroadcastRunnable(SipService service, String action) {
		this.service = service;
		this.action = action;
	}

	@Override
	public void run() {
		service.sendBroadcast(new Intent(action));
	}
}
