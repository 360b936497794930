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

		// INIT runs init, DEINIT runs deinit then schedules finish, FINISH stops the service. Other
		// codes are ignored.
		switch (msg.what) {
		case SipService.MSG_INIT:
			service.init();

			break;

		case SipService.MSG_DEINIT:
			service.deinit();
			service.scheduleFinish();
			break;

		case SipService.MSG_FINISH:
			Logger.info("SipService stopping...");

			service.stopSelf();

			break;

		default:
			break;
		}
	}
}
