package com.dalromex.just015.service.engine;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the native SIP/VoIP engine, which this source does not hold. It keeps accounts,
 * sessions and settings in memory; it sends no SIP traffic and carries no audio.
 */
public final class SipEngine {

	private static final class Account {
		final String username;
		final String domain;

		Account(String username, String domain) {
			this.username = username;
			this.domain = domain;
		}
	}

	private static final class Session {
		final String remote;
		boolean active;
		boolean held;
		boolean muted;

		Session(String remote) {
			this.remote = remote;
		}
	}

	private static Context context;
	private static boolean initialized;
	private static boolean started;
	private static int state;
	private static int nextAccountId = 1;
	private static int nextSessionId = 1;
	private static final Map<Integer, Account> accounts = new HashMap<Integer, Account>();
	private static final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
	private static final Map<String, Object> settings = new HashMap<String, Object>();

	private SipEngine() {
	}

	public static synchronized void attach(Context ctx) {
		context = ctx;
	}

	public static synchronized void initialize() throws SipEngineException {
		if (context == null) {
			throw new SipEngineException("SipEngine not attached");
		}
		initialized = true;
	}

	public static synchronized boolean isInitialized() {
		return initialized;
	}

	public static synchronized void start(Context ctx) throws SipEngineException {
		if (!initialized) {
			throw new SipEngineException("SipEngine not initialized");
		}
		started = true;
	}

	public static synchronized void release() throws SipEngineException {
		if (!initialized) {
			throw new SipEngineException("SipEngine not initialized");
		}
		initialized = false;
		started = false;
		state = 0;
		nextAccountId = 1;
		nextSessionId = 1;
		accounts.clear();
		sessions.clear();
		settings.clear();
	}

	public static synchronized void registerAccount(String username, String displayName, String password, int expires, String domain, String transport, boolean pure, boolean searchable) {
		// An account with the same user name and domain is replaced.
		for (Iterator<Account> it = accounts.values().iterator(); it.hasNext();) {
			final Account a = it.next();
			if (TextUtils.equals(a.username, username) && TextUtils.equals(a.domain, domain)) {
				it.remove();
			}
		}
		accounts.put(nextAccountId++, new Account(username, domain));
	}

	public static synchronized boolean isRegistered() {
		return started && !accounts.isEmpty();
	}

	/**
	 * Accounts are registered (state 1) while the engine runs, else unregistered (state 0).
	 */
	public static synchronized int findAccount(int accountState, String name) {
		for (Map.Entry<Integer, Account> e : accounts.entrySet()) {
			if ((started ? 1 : 0) == accountState && TextUtils.equals(e.getValue().username, name)) {
				return e.getKey();
			}
		}
		return -1;
	}

	public static synchronized void deleteAccount(int id) {
		accounts.remove(id);
	}

	public static synchronized int getState() {
		return state;
	}

	public static synchronized void setState(int value) {
		state = value;
	}

	public static synchronized Object getSetting(String key) {
		return settings.get(key);
	}

	public static synchronized void setFlag(int flag, boolean value) {
		settings.put("flag:" + flag, value);
	}

	public static synchronized void setParam(int id, String name, int value) {
		settings.put("param:" + id + ":" + name, value);
	}

	public static synchronized void setProperty(int id, String value) {
		settings.put("property:" + id, value);
	}

	public static synchronized void setCodec(int id, int codec) {
		settings.put("codec:" + id, codec);
	}

	public static synchronized void setRange(String name, int tag, int value) {
		settings.put("range:" + name + ":" + tag, value);
	}

	public static synchronized void setEnabled(boolean enabled) {
		settings.put("enabled", enabled);
	}

	public static synchronized void setMuted(boolean muted) {
		settings.put("muted", muted);
	}

	public static void notifyEvent(String name) {
		context.sendBroadcast(new Intent(name));
	}

	public static synchronized int createSession(String remote, boolean push) {
		if (TextUtils.isEmpty(remote) || !started) {
			return -1;
		}
		sessions.put(nextSessionId, new Session(remote));
		return nextSessionId++;
	}

	public static synchronized int openSession(String remote, boolean push) {
		for (Map.Entry<Integer, Session> e : sessions.entrySet()) {
			if (e.getValue().remote.equals(remote)) {
				return e.getKey();
			}
		}
		return createSession(remote, push);
	}

	public static synchronized int openCall(String remote, boolean push) {
		final int sid = openSession(remote, push);
		setActive(sid, true);
		return sid;
	}

	public static synchronized boolean makeCall(String displayName, String user, String domain, String number, String token) {
		if (!isRegistered() || TextUtils.isEmpty(number)) {
			return false;
		}
		openCall(number + "@" + domain, false);
		return true;
	}

	public static synchronized String getName(int sid) {
		final Session s = sessions.get(sid);
		return s == null ? null : s.remote;
	}

	public static synchronized void setActive(int sid, boolean active) {
		final Session s = sessions.get(sid);
		if (s != null) {
			s.active = active;
		}
	}

	public static synchronized boolean isActive(int sid) {
		final Session s = sessions.get(sid);
		return s != null && s.active;
	}

	public static synchronized void setHold(int sid, boolean hold) {
		final Session s = sessions.get(sid);
		if (s != null) {
			s.held = hold;
		}
	}

	public static synchronized void setMute(int sid, boolean mute) {
		final Session s = sessions.get(sid);
		if (s != null) {
			s.muted = mute;
		}
	}

	public static synchronized void hangUp(int sid) {
		final Session s = sessions.get(sid);
		if (s != null) {
			s.active = false;
			s.held = false;
		}
	}

	public static synchronized void removeCall(int sid) {
		sessions.remove(sid);
	}

	public static synchronized void closeSession(int sid) {
		sessions.remove(sid);
	}
}
