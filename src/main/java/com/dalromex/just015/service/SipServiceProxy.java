package com.dalromex.just015.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the ISipService Binder interface. Each call writes the interface token, then the
 * arguments, sends a numbered transaction and reads the reply. The codes, the token string and the
 * order of writes must match what the receiving side reads, or calls land on the wrong method or
 * read garbled arguments.
 */
class SipServiceProxy implements ISipService {
	private IBinder remote;

	SipServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		// Returns the IBinder given to the constructor, so callers can link to its death or
		// compare identity.
		return remote;
	}

	@Override
	public void registerAccount(String username, String domain,
			String password, int id, String expires, String proxy,
			boolean publish, boolean do_ka) throws RemoteException {
		// Both parcels come from the platform pool and are recycled in finally, even when transact
		// or readException throws.
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			// The receiving side checks this token before it reads anything, so it must stay
			// exactly this string.
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeString(username);
			data.writeString(domain);
			data.writeString(password);
			// The write order here is the read order on the other side: username, domain,
			// password, id, expires, proxy, publish, do_ka.
			data.writeInt(id);
			data.writeString(expires);
			data.writeString(proxy);
			// Booleans travel as ints, 1 for true and 0 for false.
			data.writeInt(publish ? 1 : 0);
			data.writeInt(do_ka ? 1 : 0);

			// Flag 0 makes the call synchronous, so this thread blocks until the service returns.
			remote.transact(1, data, reply, 0);
			// Rethrows here any exception the service wrote into the reply. It has to come before
			// any reply value is read, because the exception header sits first in the reply.
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void startEngine() throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			remote.transact(2, data, reply, 0);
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
			remote.transact(3, data, reply, 0);
			reply.readException();
			// The result is read only after readException, so a failed call throws instead of
			// returning a misread int.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public int createSession(String sessionId, boolean incoming)
			throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeString(sessionId);
			data.writeInt(incoming ? 1 : 0);
			// Code 4 belongs to createSession. Reusing or renumbering a code breaks calls to
			// builds that still use the old numbering.
			remote.transact(4, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void setState(int id) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeInt(id);
			remote.transact(5, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void setFlag(int id, boolean enabled) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeInt(id);
			data.writeInt(enabled ? 1 : 0);
			remote.transact(6, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public String getName(int id) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeInt(id);
			remote.transact(7, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void hangUp(int id) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeInt(id);
			remote.transact(8, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public boolean makeCall(String src, String dst, String callId,
			String extra, String remoteCaps) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeString(src);
			data.writeString(dst);
			data.writeString(callId);
			data.writeString(extra);
			data.writeString(remoteCaps);
			remote.transact(9, data, reply, 0);
			reply.readException();
			// Any non-zero int reads as true, matching the 1/0 encoding used for arguments.
			return (reply.readInt() != 0);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * what, param and value are written in that order, and the service reads them in the same
	 * order.
	 */
	@Override
	public void setParam(int what, String param, int value)
			throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeInt(what);
			data.writeString(param);
			data.writeInt(value);
			remote.transact(10, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void setActive(int id, boolean yes) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeInt(id);
			data.writeInt(yes ? 1 : 0);
			remote.transact(11, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void setHold(int id, boolean yes) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeInt(id);
			data.writeInt(yes ? 1 : 0);
			remote.transact(12, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void removeCall(int id) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeInt(id);
			remote.transact(13, data, reply, 0);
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
			data.writeInt(id);
			remote.transact(14, data, reply, 0);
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
			data.writeInt(id);
			data.writeString(value);
			remote.transact(15, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void setCodec(int id, int cid) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeInt(id);
			data.writeInt(cid);
			remote.transact(16, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void setMute(int id, boolean yes) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeInt(id);
			data.writeInt(yes ? 1 : 0);
			remote.transact(17, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public boolean isActive(int id) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeInt(id);
			remote.transact(18, data, reply, 0);
			reply.readException();
			return (reply.readInt() != 0);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void setEnabled(boolean yes) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeInt(yes ? 1 : 0);
			remote.transact(19, data, reply, 0);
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
			remote.transact(20, data, reply, 0);
			reply.readException();
			return (reply.readInt() != 0);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void setMuted(boolean yes) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeInt(yes ? 1 : 0);
			remote.transact(21, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void closeSession(int id) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeInt(id);
			remote.transact(22, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
	
	@Override
	public void notifyEvent(String event) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeString(event);
			remote.transact(23, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
	
	@Override
	public void setRange(String param, int min, int max) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeString(param);
			data.writeInt(min);
			data.writeInt(max);
			remote.transact(24, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
	
	@Override
	public int findAccount(int id, String number) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeInt(id);
			data.writeString(number);
			remote.transact(25, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
	
	@Override
	public int openSession(String sessionId, boolean blocking) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeString(sessionId);
			data.writeInt(blocking ? 1 : 0);
			remote.transact(26, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
	
	@Override
	public int openCall(String callId, boolean blocking) throws RemoteException {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dalromex.just015.service.ISipService");
			data.writeString(callId);
			data.writeInt(blocking ? 1 : 0);
			remote.transact(27, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
