/*
 * Declares the calls a client can make on the SIP service from another process. SipServiceStub
 * decodes each incoming transaction and invokes the matching method here, and its asInterface
 * hands back either the local object or a proxy. Each method's position in this list matches its
 * TRANSACTION code offset in SipServiceStub, so adding or reordering methods means changing those
 * codes too.
 */
package com.dalromex.just015.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * This interface declares the SIP service methods which can be called by another process.
 */
public interface ISipService extends IInterface {
	/**
	 * Both booleans travel over the binder as ints, where any nonzero value reads as true, and the
	 * stub reads the arguments back in exactly this order.
	 */
	public void registerAccount(String username, String displayName, String password, int expires, String domain, String transport, boolean pure, boolean searchable) throws RemoteException;
	public void startEngine() throws RemoteException;
	public int getState() throws RemoteException;
	/**
	 * createSession, openSession and openCall take the same address and push arguments and each
	 * returns an int.
	 */
	public int createSession(String remoteAddress, boolean push) throws RemoteException;
	public void setState(int state) throws RemoteException;
	public void setFlag(int flag, boolean value) throws RemoteException;
	public String getName(int localSid) throws RemoteException;
	public void hangUp(int localSid) throws RemoteException;
	/**
	 * The boolean result crosses the binder as 1 or 0.
	 */
	public boolean makeCall(String displayName, String user, String domain, String number, String token) throws RemoteException;
	/**
	 * setParam and setRange carry the same three kinds of value in different orders: int, string,
	 * int here, and string, int, int for setRange.
	 */
	public void setParam(int id, String name, int value) throws RemoteException;
	public void setActive(int localSid, boolean active) throws RemoteException;
	public void setHold(int localSid, boolean hold) throws RemoteException;
	public void removeCall(int localSid) throws RemoteException;
	public void deleteAccount(int id) throws RemoteException;
	public void setProperty(int id, String value) throws RemoteException;
	public void setCodec(int id, int codec) throws RemoteException;
	public void setMute(int localSid, boolean isMute) throws RemoteException;
	public boolean isActive(int localSid) throws RemoteException;
	public void setEnabled(boolean enabled) throws RemoteException;
	public boolean isRegistered() throws RemoteException;
	public void setMuted(boolean enabled) throws RemoteException;
	public void closeSession(int localSid) throws RemoteException;
	public void notifyEvent(String eventName) throws RemoteException;
	public void setRange(String name, int tag, int value) throws RemoteException;
	public int findAccount(int state, String name) throws RemoteException;
	public int openSession(String remoteAddress, boolean push) throws RemoteException;
	public int openCall(String remoteAddress, boolean push) throws RemoteException;
}
