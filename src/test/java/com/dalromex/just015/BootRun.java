/*
 * Drives a full boot and asserts nothing. It saves the account taken from the username, password
 * and domain system properties and sends BOOT_COMPLETED. If the boot path started SipService, it
 * builds the service from that very intent and runs its startup. It then prints the broadcasts
 * sent, the registration state and the account lookup, and destroys the service.
 */
package com.dalromex.just015;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dalromex.just015.service.ISipService;
import com.dalromex.just015.service.SipService;
import com.dalromex.just015.service.SipServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app from boot, with Robolectric as the Android host (not a test; see README):
 * mvn -q test -Dtest=BootRun -Drobolectric.logging=stdout -Dusername=alice -Dpassword=secret -Ddomain=sip.example.org
 */
@RunWith(RobolectricTestRunner.class)
public class BootRun {

	@Test
	public void run() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final String username = System.getProperty("username", "");
		// What the app's account screen saves.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("username", username)
				.putString("password", System.getProperty("password", ""))
				.putString("domain", System.getProperty("domain", "")).commit();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		final Intent started = shadowOf(app).getNextStartedService();
		// Null when the boot path chose not to start the service. For example, a missing password
		// property is saved as an empty string, and with auto_start unset (default true) an empty
		// password alone is enough to skip.
		if (started == null) {
			System.out.println("No service was started");
			return;
		}
		final ServiceController<SipService> controller = Robolectric.buildService(SipService.class, started).create().startCommand(0, 1);
		// The service's work is queued on its own handlerThread, read here by reflection, so that
		// looper is idled to run the engine startup. The main looper is idled after it so that
		// broadcasts sent from that thread are delivered before they are printed.
		final HandlerThread thread = ReflectionHelpers.getField(controller.get(), "handlerThread");
		shadowOf(thread.getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();

		final ISipService sip = SipServiceStub.asInterface(controller.get().onBind(started));
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			System.out.println("Broadcast: " + i.getAction());
		}
		System.out.println("isRegistered() = " + sip.isRegistered());
		System.out.println("findAccount(1, " + username + ") = " + sip.findAccount(1, username));
		controller.destroy();
	}
}
