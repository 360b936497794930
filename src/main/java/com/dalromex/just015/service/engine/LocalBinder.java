/*
 * Each override passes its arguments unchanged to the static SipEngine method of the same name and
 * returns that method's result. The binder keeps no state of its own, so accounts, sessions and
 * settings exist only in the engine, and every caller sees the same values. A remote caller's int
 * ids, such as session and account ids, are the engine's own, with no mapping added here.
 */
package com.dalromex.just015.service.engine;

import com.dalromex.just015.VippieApplication;
import com.dalromex.just015.service.SipServiceStub;

/**
 * The service's binder: every ISipService call, local or through SipServiceProxy, is handed on to
 * the engine. startEngine starts the service, whose INIT starts the engine.
 */
public class LocalBinder extends SipServiceStub {

	/**
	 * Nothing is checked here; what happens on an empty or repeated account is decided by the
	 * engine alone.
	 */
	@Override
	public void registerAccount(String username, String displayName, String password, int expires, String domain, String transport, boolean pure, boolean searchable) {
		SipEngine.registerAccount(username, displayName, password, expires, domain, transport, pure, searchable);
	}

	@Override
	public void startEngine() {
		// This returns once the start request is queued, not when the engine runs. A getState or
		// isRegistered call right after it can still see the engine as not yet started.
		VippieApplication.startSipService();
	}

	@Override
	public int getState() {
		return SipEngine.getState();
	}

	@Override
	public int createSession(String remoteAddress, boolean push) {
		return SipEngine.createSession(remoteAddress, push);
	}

	@Override
	public void setState(int state) {
		SipEngine.setState(state);
	}

	@Override
	public void setFlag(int flag, boolean value) {
		SipEngine.setFlag(flag, value);
	}

	@Override
	public String getName(int localSid) {
		return SipEngine.getName(localSid);
	}

	@Override
	public void hangUp(int localSid) {
		SipEngine.hangUp(localSid);
	}

	@Override
	public boolean makeCall(String displayName, String user, String domain, String number, String token) {
		return SipEngine.makeCall(displayName, user, domain, number, token);
	}

	@Override
	public void setParam(int id, String name, int value) {
		SipEngine.setParam(id, name, value);
	}

	@Override
	public void setActive(int localSid, boolean active) {
		SipEngine.setActive(localSid, active);
	}

	@Override
	public void setHold(int localSid, boolean hold) {
		SipEngine.setHold(localSid, hold);
	}

	@Override
	public void removeCall(int localSid) {
		SipEngine.removeCall(localSid);
	}

	@Override
	public void deleteAccount(int id) {
		SipEngine.deleteAccount(id);
	}

	@Override
	public void setProperty(int id, String value) {
		SipEngine.setProperty(id, value);
	}

	@Override
	public void setCodec(int id, int codec) {
		SipEngine.setCodec(id, codec);
	}

	@Override
	public void setMute(int localSid, boolean isMute) {
		SipEngine.setMute(localSid, isMute);
	}

	@Override
	public boolean isActive(int localSid) {
		return SipEngine.isActive(localSid);
	}

	@Override
	public void setEnabled(boolean enabled) {
		SipEngine.setEnabled(enabled);
	}

	@Override
	public boolean isRegistered() {
		return SipEngine.isRegistered();
	}

	@Override
	public void setMuted(boolean enabled) {
		SipEngine.setMuted(enabled);
	}

	@Override
	public void closeSession(int localSid) {
		SipEngine.closeSession(localSid);
	}

	@Override
	public void notifyEvent(String eventName) {
		SipEngine.notifyEvent(eventName);
	}

	@Override
	public void setRange(String name, int tag, int value) {
		SipEngine.setRange(name, tag, value);
	}

	/**
	 * The state argument and the returned id go through untouched, so a caller must use the
	 * engine's own state values and id convention.
	 */
	@Override
	public int findAccount(int state, String name) {
		return SipEngine.findAccount(state, name);
	}

	@Override
	public int openSession(String remoteAddress, boolean push) {
		return SipEngine.openSession(remoteAddress, push);
	}

	@Override
	public int openCall(String remoteAddress, boolean push) {
		return SipEngine.openCall(remoteAddress, push);
	}
}
