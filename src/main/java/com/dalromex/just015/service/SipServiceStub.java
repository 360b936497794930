/*
 * Receives binder transactions for ISipService and turns them into calls on a concrete subclass,
 * which supplies every service method. The constructor registers this object under DESCRIPTOR, so
 * asInterface can give callers in the same process the object itself and wrap a binder from
 * another process in SipServiceProxy. onTransact matches the transaction code, checks the
 * interface token, reads the arguments from the parcel in a fixed order, calls the method and
 * writes an exception header followed by any result. Booleans cross the binder as ints.
 */
package com.dalromex.just015.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SipServiceStub extends Binder implements ISipService {

	/**
	 * Interface token and the name this object is attached under; callers must write the same
	 * string before their arguments or enforceInterface rejects the call, and
	 * INTERFACE_TRANSACTION returns it.
	 */
	public static final String DESCRIPTOR = "com.dalromex.just015.service.ISipService";
	
	/**
	 * Codes are consecutive offsets from FIRST_CALL_TRANSACTION in the same order as the methods
	 * in ISipService, and callers must use identical numbers, so renumbering breaks clients built
	 * against the old values; for example openCall, the 27th method, is FIRST_CALL_TRANSACTION +
	 * 26.
	 */
	static final int TRANSACTION_registerAccount = IBinder.FIRST_CALL_TRANSACTION + 0;
	static final int TRANSACTION_startEngine = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 2;
	static final int TRANSACTION_createSession = IBinder.FIRST_CALL_TRANSACTION + 3;
	static final int TRANSACTION_setState = IBinder.FIRST_CALL_TRANSACTION + 4;
	static final int TRANSACTION_setFlag = IBinder.FIRST_CALL_TRANSACTION + 5;
	static final int TRANSACTION_getName = IBinder.FIRST_CALL_TRANSACTION + 6;
	static final int TRANSACTION_hangUp = IBinder.FIRST_CALL_TRANSACTION + 7;
	static final int TRANSACTION_makeCall = IBinder.FIRST_CALL_TRANSACTION + 8;
	static final int TRANSACTION_setParam = IBinder.FIRST_CALL_TRANSACTION + 9;
	static final int TRANSACTION_setActive = IBinder.FIRST_CALL_TRANSACTION + 10;
	static final int TRANSACTION_setHold = IBinder.FIRST_CALL_TRANSACTION + 11;
	static final int TRANSACTION_removeCall = IBinder.FIRST_CALL_TRANSACTION + 12;
	static final int TRANSACTION_deleteAccount = IBinder.FIRST_CALL_TRANSACTION + 13;
	static final int TRANSACTION_setProperty = IBinder.FIRST_CALL_TRANSACTION + 14;
	static final int TRANSACTION_setCodec = IBinder.FIRST_CALL_TRANSACTION + 15;
	static final int TRANSACTION_setMute = IBinder.FIRST_CALL_TRANSACTION + 16;
	static final int TRANSACTION_isActive = IBinder.FIRST_CALL_TRANSACTION + 17;
	static final int TRANSACTION_setEnabled = IBinder.FIRST_CALL_TRANSACTION + 18;
	static final int TRANSACTION_isRegistered = IBinder.FIRST_CALL_TRANSACTION + 19;
	static final int TRANSACTION_setMuted = IBinder.FIRST_CALL_TRANSACTION + 20;
	static final int TRANSACTION_closeSession = IBinder.FIRST_CALL_TRANSACTION + 21;
	static final int TRANSACTION_notifyEvent = IBinder.FIRST_CALL_TRANSACTION + 22;
	static final int TRANSACTION_setRange = IBinder.FIRST_CALL_TRANSACTION + 23;
	static final int TRANSACTION_findAccount = IBinder.FIRST_CALL_TRANSACTION + 24;
	static final int TRANSACTION_openSession = IBinder.FIRST_CALL_TRANSACTION + 25;
	static final int TRANSACTION_openCall = IBinder.FIRST_CALL_TRANSACTION + 26;
	
	public SipServiceStub() {
		// Attaching makes queryLocalInterface on this binder return this object for DESCRIPTOR,
		// which asInterface relies on.
		attachInterface(this, DESCRIPTOR);
	}
	
	public static ISipService asInterface(final IBinder obj) {
		// A null binder gives null; in the same process queryLocalInterface finds this stub and it
		// is returned directly so calls skip parceling, otherwise the binder is wrapped in a
		// proxy.
		if (obj == null) {
			return null;
		}
		
		final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		
		if (iin != null && iin instanceof ISipService) {
			return (ISipService)iin;
		}
		
		return new SipServiceProxy(obj);
	}
	
	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
		
		switch (code) {
			// Answers the descriptor query without an interface check, since no token is sent with
			// it.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			//register
			case TRANSACTION_registerAccount: {
				// enforceInterface throws a SecurityException when the token the caller wrote does
				// not match DESCRIPTOR, before any argument is read.
				data.enforceInterface(DESCRIPTOR);
				// Reads follow the caller's write order exactly: three strings, the int expiry,
				// two strings, then two ints decoded as booleans where any nonzero value is true;
				// the first string is passed on as the username.
				final String aor = data.readString();
				final String display_name = data.readString();
				final String password = data.readString();
				final int expire = data.readInt();
				final String domain = data.readString();
				final String transport = data.readString();
				final boolean pure = data.readInt() != 0;
				final boolean searchable = data.readInt() != 0;
					
				this.registerAccount(aor, display_name, password, expire, domain, transport, pure, searchable);
				
				// The exception header is written before any result because the caller reads it
				// first; void methods write nothing after it.
				reply.writeNoException();
				return true;
			}	
			case TRANSACTION_startEngine: {
				// Calls with no arguments still carry the interface token, so the check runs
				// before the method.
				data.enforceInterface(DESCRIPTOR);
				
				this.startEngine();
				
				reply.writeNoException();
				return true;
			}	
			case TRANSACTION_getState: {
				data.enforceInterface(DESCRIPTOR);
				
				final int res = this.getState();
				
				reply.writeNoException();
				// The int result follows the exception header.
				reply.writeInt(res);
				return true;
			}	
			case TRANSACTION_createSession: {
				data.enforceInterface(DESCRIPTOR);
				
				// Same layout as openSession and openCall: a remote address string, then push as
				// an int.
				final String remote = data.readString();
				final boolean push = data.readInt() != 0;
				
				final int res = this.createSession( remote, push );
				
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}	
			case TRANSACTION_setState: {
				data.enforceInterface(DESCRIPTOR);
				
				final int state =data.readInt();
				this.setState(state);
				
				reply.writeNoException();
				return true;
			}	
			case TRANSACTION_setFlag: {
				data.enforceInterface(DESCRIPTOR);
				
				final int flag = data.readInt();
				final boolean value = data.readInt() != 0;
				this.setFlag(flag, value);
				
				reply.writeNoException();
				return true;
			}	
			case TRANSACTION_getName: {
				data.enforceInterface(DESCRIPTOR);
				
				// The int selects the session whose name is returned; a null result is written as
				// a null string.
				int session_id = data.readInt();
				
				final String res = this.getName(session_id);
		
				reply.writeNoException();
				reply.writeString(res);
				return true;
			}	
			case TRANSACTION_hangUp: {
				data.enforceInterface(DESCRIPTOR);

				int session_id = data.readInt();
				
				this.hangUp(session_id);
		
				reply.writeNoException();
				return true;
			}	
			case TRANSACTION_makeCall: {
				data.enforceInterface(DESCRIPTOR);
				
				final String display_name = data.readString();
				final String user = data.readString();
				final String domain = data.readString();
				final String number = data.readString();
				final String token = data.readString();
				
				final boolean res = this.makeCall(display_name, user, domain, number, token);
		
				reply.writeNoException();
				// True is sent as 1 and false as 0, matching the int encoding used for boolean
				// arguments.
				reply.writeInt((res == true) ? 1 : 0);
				return true;
			}	
			case TRANSACTION_setParam: {
				data.enforceInterface(DESCRIPTOR);
				
				final int id = data.readInt();
				final String name = data.readString();
				final int value = data.readInt();
				this.setParam(id, name, value);
				
				reply.writeNoException();
				return true;
			}	
			case TRANSACTION_setActive: {
				data.enforceInterface(DESCRIPTOR);
				
				// setActive, setHold and setMute share one layout: session id, then a flag int
				// where nonzero means true.
				final int session_id =data.readInt();
				final boolean active =data.readInt() != 0;
				
				this.setActive(session_id, active);
				
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setHold: {
				data.enforceInterface(DESCRIPTOR);
				
				final int session_id =data.readInt();
				final boolean hold =data.readInt() != 0;
				
				this.setHold(session_id, hold);
				
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_removeCall: {
				data.enforceInterface(DESCRIPTOR);
				
				final int session_id =data.readInt();
				
				this.removeCall(session_id);
				
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_deleteAccount: {
				data.enforceInterface(DESCRIPTOR);
				
				final int id = data.readInt();
				
				this.deleteAccount(id);
				
				reply.writeNoException();
				return true;
			}	
			case TRANSACTION_setProperty: {
				data.enforceInterface(DESCRIPTOR);
				
				final int id = data.readInt();
				final String value = data.readString();
				
				this.setProperty(id, value);
				
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setCodec: {
				data.enforceInterface(DESCRIPTOR);
				
				final int id = data.readInt();
				// Both values are plain ints; no range is checked here, so any checking is up to
				// the implementation.
				final int value = data.readInt();
				
				this.setCodec(id, value);
				
				reply.writeNoException();
				return true;
			}	
			case TRANSACTION_setMute: {
				data.enforceInterface(DESCRIPTOR);
				
				final int session_id = data.readInt();
				final boolean is_mute = data.readInt() != 0;
				
				this.setMute(session_id, is_mute);
				
				reply.writeNoException();
				return true;
			}	
			case TRANSACTION_isActive: {
				data.enforceInterface(DESCRIPTOR);
				
				final int session_id = data.readInt();
				
				final boolean res = this.isActive( session_id );
		
				reply.writeNoException();
				reply.writeInt( ( res == true ) ?1:0 );
				return true;
			}	
			case TRANSACTION_setEnabled: {
				data.enforceInterface(DESCRIPTOR);
				
				// setEnabled and setMuted read a single flag int with no session id, unlike
				// setMute.
				final boolean enabled = data.readInt() != 0;
				this.setEnabled(enabled);
				
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isRegistered: {
				data.enforceInterface(DESCRIPTOR);
				
				final boolean res = this.isRegistered();
		
				reply.writeNoException();
				reply.writeInt( ( res == true ) ?1:0 );
				return true;
			}	
			case TRANSACTION_setMuted: {
				data.enforceInterface(DESCRIPTOR);
				
				final boolean enabled = data.readInt() != 0;
				
				this.setMuted(enabled);
		
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_closeSession: {
				data.enforceInterface(DESCRIPTOR);
				
				final int session_id = data.readInt();
				this.closeSession(session_id);
				
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_notifyEvent: {
				data.enforceInterface(DESCRIPTOR);
				
				final String event = data.readString();
				this.notifyEvent(event);
				
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setRange: {
				data.enforceInterface(DESCRIPTOR);
				
				final String name = data.readString();
				final int tag = data.readInt();
				final int value = data.readInt();
				this.setRange(name, tag, value);
				
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_findAccount: {
				data.enforceInterface(DESCRIPTOR);
				
				// The int state is read before the name string, and the int result is written
				// after the exception header.
				final int state = data.readInt();
				final String name = data.readString();
				final int result = this.findAccount(state, name);
				
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_openSession: {
				data.enforceInterface(DESCRIPTOR);
				
				final String remote = data.readString();
				final boolean push = data.readInt() != 0;
				
				final int result = this.openSession(remote, push);
				
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_openCall: {
				data.enforceInterface(DESCRIPTOR);
				
				final String remote = data.readString();
				final boolean push = data.readInt() != 0;
				
				final int result = this.openCall(remote, push);
				
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
		}
		// Unknown codes go to Binder, which handles its own system codes and returns false for
		// anything else so the caller sees the call as unrecognized.
		return super.onTransact(code, data, reply, flags);
	}

}
