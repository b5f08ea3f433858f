/*
 * Binder contract of six calls between a screen and WaitOpenService. Stub.onTransact decodes each
 * code, reads the arguments in the order the Proxy wrote them, runs the method and writes the
 * reply; each Proxy method does the reverse. registerTestCall passes a ForActivity binder so the
 * service can call back into the screen. Across processes, getWaitOpenMap returns a new HashMap
 * read from the reply parcel; an in-process caller gets whatever object the service returns.
 */
package cn.britevan.hme.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * WaitOpenService's interface: the orders waiting for their table to open (order number to time
 * added), the screen's callback, and start/stop of the polling. Java form of the AIDL interface
 * {@code interface IWaitOpenService { void registerTestCall(ForActivity cb); Map getWaitOpenMap();
 * void addWaitOpen(String orderNo); void clear(); void start(); void stop(); }}, as aidl generates it.
 */
public interface IWaitOpenService extends IInterface {

	public void registerTestCall(ForActivity cb) throws RemoteException;

	@SuppressWarnings("rawtypes")
	public Map getWaitOpenMap() throws RemoteException;

	public void addWaitOpen(String orderNo) throws RemoteException;

	public void clear() throws RemoteException;

	public void start() throws RemoteException;

	public void stop() throws RemoteException;

	public static abstract class Stub extends Binder implements IWaitOpenService {
		private static final String DESCRIPTOR = "cn.britevan.hme.aidl.IWaitOpenService";
		/**
		 * Codes follow declaration order; a Proxy and Stub built from different orders would call
		 * the wrong method.
		 */
		static final int TRANSACTION_registerTestCall = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getWaitOpenMap = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_addWaitOpen = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_clear = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 5;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The local object when in the same process, a proxy otherwise. */
		public static IWaitOpenService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IWaitOpenService) {
				return (IWaitOpenService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Handled before the switch so that the void calls can share one writeNoException
			// after it.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			switch (code) {
			case TRANSACTION_registerTestCall:
				data.enforceInterface(DESCRIPTOR);
				// The binder becomes a ForActivity again: a Proxy when the screen is in another
				// process, the screen's own Stub otherwise, and null for a null binder.
				registerTestCall(ForActivity.Stub.asInterface(data.readStrongBinder()));
				break;
			case TRANSACTION_getWaitOpenMap: {
				data.enforceInterface(DESCRIPTOR);
				// The map has its own reply layout, with the no-exception header first and then
				// the map, and the Proxy reads them in that order.
				Map<?, ?> result = getWaitOpenMap();
				reply.writeNoException();
				// writeMap only accepts keys and values that Parcel can write, such as strings,
				// numbers and Parcelables; anything else makes it throw.
				reply.writeMap(result);
				return true;
			}
			case TRANSACTION_addWaitOpen:
				data.enforceInterface(DESCRIPTOR);
				// readString gives null when the Proxy wrote null.
				addWaitOpen(data.readString());
				break;
			case TRANSACTION_clear:
				data.enforceInterface(DESCRIPTOR);
				clear();
				break;
			case TRANSACTION_start:
				data.enforceInterface(DESCRIPTOR);
				start();
				break;
			case TRANSACTION_stop:
				data.enforceInterface(DESCRIPTOR);
				stop();
				break;
			default:
				// Unknown codes return here and skip the shared reply below.
				return super.onTransact(code, data, reply, flags);
			}
			// Every void call ends here, so the Proxy's readException finds an empty exception
			// header.
			reply.writeNoException();
			return true;
		}

		private static class Proxy implements IWaitOpenService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void registerTestCall(ForActivity cb) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null callback travels as a null binder, which the Stub turns back into
					// null.
					data.writeStrongBinder(cb != null ? cb.asBinder() : null);
					mRemote.transact(TRANSACTION_registerTestCall, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@SuppressWarnings("rawtypes")
			@Override
			public Map getWaitOpenMap() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getWaitOpenMap, data, reply, 0);
					reply.readException();
					// The class loader is used to rebuild Parcelable values; strings and numbers
					// need none.
					return reply.readHashMap(getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void addWaitOpen(String orderNo) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(orderNo);
					mRemote.transact(TRANSACTION_addWaitOpen, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void clear() throws RemoteException {
				call(TRANSACTION_clear);
			}

			@Override
			public void start() throws RemoteException {
				call(TRANSACTION_start);
			}

			@Override
			public void stop() throws RemoteException {
				call(TRANSACTION_stop);
			}

			/** A call without arguments or result. */
			private void call(int code) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
