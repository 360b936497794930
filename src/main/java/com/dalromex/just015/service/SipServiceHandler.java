package com.dalromex.just015.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.voipswitch.util.Logger;

final class SipServiceHandler extends Handler {
	final SipService service;

	public SipServiceHandler(SipService service, Looper looper) {
		super(looper);

		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// 1 runs init, 2 runs deinit then schedules finish, 3 stops the service. Other codes are
		// ignored.
		switch (msg.what) {
		case 1:
			service.init();

			break;

		case 2:
			service.deinit();
			service.scheduleFinish();
			break;

		case 3:
			Logger.info("SipService stopping...");

			service.stopSelf();

			break;

		default:
			break;
		}
	}
}
