/*
 * Client-side Binder proxy for ISipService. Each method writes the interface token and its
 * arguments into a pooled Parcel, calls transact on the remote IBinder with a transaction code
 * from SipServiceStub, and blocks until the reply arrives. reply.readException rethrows any
 * exception the service wrote, before any result is read. Both parcels are recycled in a finally
 * block, so they go back to the pool even when transact or readException throws. The only state is
 * the remote binder, which asBinder returns.
 */
package com.dalromex.just015.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class SipServiceProxy implements ISipService {
	/**
	 * Set once in the constructor; every transaction in this class goes through this binder.
	 */
	private IBinder remote;

	SipServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		// Hands back the binder given to the constructor, so callers asking for the underlying
		// IBinder get the service's binder rather than a local object.
		return remote;
	}

	@Override
	public void registerAccount(String username, String displayName,
			String password, int expires, String domain, String transport,
			boolean pure, boolean searchable) throws RemoteException {
		// Both parcels come from the Parcel pool and must be recycled exactly once, which the
		// finally block below does on every exit path.
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			// Written first so the receiving stub can check the descriptor before reading any
			// argument; a different string here would not match the service's interface.
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeString(username);
			data.writeString(displayName);
			data.writeString(password);
			// The write order here is the read order on the other side: username, displayName,
			// password, expires, domain, transport, pure, searchable.
			data.writeInt(expires);
			data.writeString(domain);
			data.writeString(transport);
			// Booleans travel as ints, 1 for true and 0 for false, because only writeInt is used;
			// the reading side must decode them the same way.
			data.writeInt(pure ? 1 : 0);
			data.writeInt(searchable ? 1 : 0);

			// Flags 0 means a normal two-way call: transact does not return until the service has
			// filled in reply.
			remote.transact(SipServiceStub.TRANSACTION_registerAccount, data, reply, 0);
			// The reply begins with an exception header; reading it here rethrows a service-side
			// exception before the caller trusts any result.
			reply.readException();
		} finally {
			// Recycling in finally keeps pooled parcels from leaking when transact throws
			// RemoteException or readException rethrows.
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void startEngine() throws RemoteException {
		// Only the interface token is sent; the call carries no arguments and reads nothing but
		// the exception header.
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			remote.transact(SipServiceStub.TRANSACTION_startEngine, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public int getState() throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			remote.transact(SipServiceStub.TRANSACTION_getState, data, reply, 0);
			reply.readException();
			// The int is read only after readException, since it follows the exception header in
			// the reply; reading it first would read the header instead.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Same argument layout as openSession and openCall (a string, then push as 1 or 0); only the
	 * transaction code tells them apart.
	 */
	@Override
	public int createSession(String remoteAddress, boolean push)
			throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeString(remoteAddress);
			data.writeInt(push ? 1 : 0);
			remote.transact(SipServiceStub.TRANSACTION_createSession, data, reply, 0);
			reply.readException();
			// Returns the int the service wrote, unchanged; this proxy gives it no meaning of its
			// own.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void setState(int state) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeInt(state);
			remote.transact(SipServiceStub.TRANSACTION_setState, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void setFlag(int flag, boolean value) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			// flag and value go as two ints, value as 1 or 0, in that order.
			data.writeInt(flag);
			data.writeInt(value ? 1 : 0);
			remote.transact(SipServiceStub.TRANSACTION_setFlag, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public String getName(int localSid) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeInt(localSid);
			remote.transact(SipServiceStub.TRANSACTION_getName, data, reply, 0);
			reply.readException();
			// If the service wrote a null string, readString gives null, so callers must allow for
			// a null name.
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void hangUp(int localSid) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeInt(localSid);
			remote.transact(SipServiceStub.TRANSACTION_hangUp, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public boolean makeCall(String displayName, String user, String domain,
			String number, String token) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			// Five strings in a row: Parcel keeps no field names, so swapping any two here, or on
			// the reading side, would pass values into the wrong fields without any error.
			data.writeString(displayName);
			data.writeString(user);
			data.writeString(domain);
			data.writeString(number);
			data.writeString(token);
			remote.transact(SipServiceStub.TRANSACTION_makeCall, data, reply, 0);
			reply.readException();
			// Any nonzero int counts as true, so a reply of 1 or of any other nonzero value both
			// give true.
			return (reply.readInt() != 0);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * id, name and value are written in that order, and the service reads them in the same
	 * order.
	 */
	@Override
	public void setParam(int id, String name, int value)
			throws RemoteException {
		// Arguments go int, string, int; setRange below sends string, int, int, so the two layouts
		// are not interchangeable.
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeInt(id);
			data.writeString(name);
			data.writeInt(value);
			remote.transact(SipServiceStub.TRANSACTION_setParam, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void setActive(int localSid, boolean active) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			// localSid goes first, then active as 1 or 0; the service must read them in the same
			// order.
			data.writeInt(localSid);
			data.writeInt(active ? 1 : 0);
			remote.transact(SipServiceStub.TRANSACTION_setActive, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void setHold(int localSid, boolean hold) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			// Same shape as setActive: the session int, then the hold flag as 1 or 0.
			data.writeInt(localSid);
			data.writeInt(hold ? 1 : 0);
			remote.transact(SipServiceStub.TRANSACTION_setHold, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void removeCall(int localSid) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			// Only the session int is sent, and nothing is read back except the exception header.
			data.writeInt(localSid);
			remote.transact(SipServiceStub.TRANSACTION_removeCall, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void deleteAccount(int id) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			// Only the int id is sent; the call reads nothing back except a possible exception.
			data.writeInt(id);
			remote.transact(SipServiceStub.TRANSACTION_deleteAccount, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void setProperty(int id, String value) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			// The int id precedes the string value in the parcel.
			data.writeInt(id);
			data.writeString(value);
			remote.transact(SipServiceStub.TRANSACTION_setProperty, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void setCodec(int id, int codec) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			// Two ints, id then codec; exchanging them would still fit the wire format, so the
			// order must match by hand.
			data.writeInt(id);
			data.writeInt(codec);
			remote.transact(SipServiceStub.TRANSACTION_setCodec, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void setMute(int localSid, boolean isMute) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			// Per-session mute: the session int comes before the flag. setMuted below sends a flag
			// alone, with no session.
			data.writeInt(localSid);
			data.writeInt(isMute ? 1 : 0);
			remote.transact(SipServiceStub.TRANSACTION_setMute, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public boolean isActive(int localSid) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeInt(localSid);
			remote.transact(SipServiceStub.TRANSACTION_isActive, data, reply, 0);
			reply.readException();
			// The reply int is decoded as nonzero means active.
			return (reply.readInt() != 0);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void setEnabled(boolean enabled) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			// Sends only the flag, as 1 or 0, with no session or account id.
			data.writeInt(enabled ? 1 : 0);
			remote.transact(SipServiceStub.TRANSACTION_setEnabled, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public boolean isRegistered() throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			remote.transact(SipServiceStub.TRANSACTION_isRegistered, data, reply, 0);
			reply.readException();
			// Sends no arguments; the registration state comes back as an int decoded as nonzero
			// means true.
			return (reply.readInt() != 0);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void setMuted(boolean enabled) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			// Sends only the flag, unlike setMute, which also sends a session int first.
			data.writeInt(enabled ? 1 : 0);
			remote.transact(SipServiceStub.TRANSACTION_setMuted, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void closeSession(int localSid) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			// Sends only the session int; no result is read.
			data.writeInt(localSid);
			remote.transact(SipServiceStub.TRANSACTION_closeSession, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
	
	@Override
	public void notifyEvent(String eventName) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			// A single string is sent; a null name is written as a null string for the service to
			// handle.
			data.writeString(eventName);
			remote.transact(SipServiceStub.TRANSACTION_notifyEvent, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
	
	@Override
	public void setRange(String name, int tag, int value) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			// String first, then tag and value as ints; this differs from setParam's int, string,
			// int order.
			data.writeString(name);
			data.writeInt(tag);
			data.writeInt(value);
			remote.transact(SipServiceStub.TRANSACTION_setRange, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
	
	@Override
	public int findAccount(int state, String name) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			// The int state comes first, then the name string, the reverse of the type order used
			// by setProperty.
			data.writeInt(state);
			data.writeString(name);
			remote.transact(SipServiceStub.TRANSACTION_findAccount, data, reply, 0);
			reply.readException();
			// Returns the service's int as is; this proxy does not interpret it.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
	
	@Override
	public int openSession(String remoteAddress, boolean push) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			// Same parcel layout as createSession; the service tells them apart only by
			// TRANSACTION_openSession.
			data.writeString(remoteAddress);
			data.writeInt(push ? 1 : 0);
			remote.transact(SipServiceStub.TRANSACTION_openSession, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
	
	@Override
	public int openCall(String remoteAddress, boolean push) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeString(remoteAddress);
			// Identical layout again, so calling openCall with openSession's code, or the reverse,
			// would not be caught by the parcel format.
			data.writeInt(push ? 1 : 0);
			remote.transact(SipServiceStub.TRANSACTION_openCall, data, reply, 0);
			reply.readException();
			// Result read after the exception header, as in the other methods that return an int.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
