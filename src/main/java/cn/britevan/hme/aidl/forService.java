/*
 * Binder contract of two calls to CallWaiterService, using the same Stub and Proxy scheme as
 * IWaitOpenService. onTransact checks the token, runs the method and writes the reply. Each Proxy
 * method writes the token and its arguments, blocks on transact and reads the reply back. Across
 * processes, getCalledMap hands back a new HashMap read from the parcel; an in-process caller
 * receives the service's own object through asInterface.
 */
package cn.britevan.hme.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * CallWaiterService's interface: the orders whose waiter call is still running (order number to
 * call time) and a new call. Java form of the AIDL interface
 * {@code interface forService { Map getCalledMap(); void addCalled(String orderNo); }}, as aidl
 * generates it.
 */
public interface forService extends IInterface {

	@SuppressWarnings("rawtypes")
	public Map getCalledMap() throws RemoteException;

	public void addCalled(String orderNo) throws RemoteException;

	public static abstract class Stub extends Binder implements forService {
		private static final String DESCRIPTOR = "cn.britevan.hme.aidl.forService";
		/**
		 * Codes follow declaration order and must be the same on both sides.
		 */
		static final int TRANSACTION_getCalledMap = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_addCalled = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The local object when in the same process, a proxy otherwise. */
		public static forService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// For a same-process binder this is the Stub itself, with no parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof forService) {
				return (forService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_getCalledMap: {
				data.enforceInterface(DESCRIPTOR);
				Map<?, ?> result = getCalledMap();
				reply.writeNoException();
				// Written after the no-exception header, so the Proxy calls readException and then
				// readHashMap, in that order.
				reply.writeMap(result);
				return true;
			}
			case TRANSACTION_addCalled:
				data.enforceInterface(DESCRIPTOR);
				// The order number is read from where the Proxy wrote it, right after the token;
				// it can be null.
				addCalled(data.readString());
				reply.writeNoException();
				return true;
			}
			// Unknown codes go to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements forService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@SuppressWarnings("rawtypes")
			@Override
			public Map getCalledMap() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getCalledMap, data, reply, 0);
					reply.readException();
					// A map without Parcelable values can be rebuilt with any loader; Parcelable
					// values need a loader that knows their classes.
					return reply.readHashMap(getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void addCalled(String orderNo) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Written after the token, which is the order the Stub reads it in.
					data.writeString(orderNo);
					mRemote.transact(TRANSACTION_addCalled, data, reply, 0);
					reply.readException();
				} finally {
					// Recycled in finally, so the parcels return to the pool on RemoteException
					// too.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
