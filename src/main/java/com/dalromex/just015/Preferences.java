/*
 * A read-only view over a SharedPreferences store. Each getter reads one key. When nothing was
 * saved, auto_start reads as true and the account fields read as empty strings.
 */
package com.dalromex.just015;

import android.content.SharedPreferences;

/**
 * The app's saved settings. The account screen writes username, password and domain.
 */
public class Preferences {
	private final SharedPreferences prefs;

	Preferences(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public boolean isAutoStartEnabled() {
		return prefs.getBoolean("auto_start", true);
	}

	public String getUsername() {
		return prefs.getString("username", "");
	}

	public String getPassword() {
		return prefs.getString("password", "");
	}

	public String getDomain() {
		return prefs.getString("domain", "");
	}
}
