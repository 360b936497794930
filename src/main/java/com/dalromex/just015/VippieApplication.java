/*
 * The Application object, which holds the app-wide preferences and static helpers for the service
 * and the binder. onCreate must run before any static method here, because they read the instance
 * and preferences it sets and would throw NullPointerException while those are null.
 */
package com.dalromex.just015;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dalromex.just015.service.SipService;
import com.dalromex.just015.service.engine.SipEngine;

public class VippieApplication extends Application {
	private static VippieApplication instance;
	private static Preferences preferences;
	private static boolean startedOnBoot;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		preferences = new Preferences(PreferenceManager.getDefaultSharedPreferences(this));
	}

	public static Preferences getPreferences() {
		return preferences;
	}

	public static boolean hasAccount() {
		return !TextUtils.isEmpty(preferences.getUsername()) && !TextUtils.isEmpty(preferences.getDomain());
	}

	public static boolean hasCredentials() {
		return !TextUtils.isEmpty(preferences.getPassword());
	}

	public static void setStartedOnBoot(boolean value) {
		startedOnBoot = value;
	}

	public static void startSipService() {
		instance.startService(new Intent(instance, SipService.class));
	}

	/**
	 * Called by SipService between engine initialize and start: registers the saved account.
	 */
	public static void onEngineInitialized() {
		// An account is registered only when username, domain and password are all non-empty;
		// otherwise the engine starts with no account. The user name doubles as the display name,
		// with a 3600 expiry over udp and both trailing flags off.
		if (hasAccount() && hasCredentials()) {
			final String username = preferences.getUsername();
			SipEngine.registerAccount(username, username, preferences.getPassword(), 3600, preferences.getDomain(), "udp", false, false);
		}
	}
}
