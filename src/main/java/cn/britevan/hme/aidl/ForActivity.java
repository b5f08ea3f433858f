/*
 * Binder plumbing for a single void call. The receiving side extends Stub and implements
 * requestEatingList; the calling side wraps the binder it received with asInterface. A Proxy call
 * writes the interface token, transacts and waits, then rethrows any exception the other side
 * wrote. onTransact checks the token, runs the method and writes an empty exception header.
 */
package cn.britevan.hme.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback from WaitOpenService to the my-orders screen: a waiting table has opened, so the
 * eating list should be fetched again. Java form of the AIDL interface
 * {@code interface ForActivity { void requestEatingList(); }}, as aidl generates it.
 */
public interface ForActivity extends IInterface {

	public void requestEatingList() throws RemoteException;

	public static abstract class Stub extends Binder implements ForActivity {
		/**
		 * The token both sides write and check; it must be the same on both ends.
		 */
		private static final String DESCRIPTOR = "cn.britevan.hme.aidl.ForActivity";
		/**
		 * Codes start at FIRST_CALL_TRANSACTION because lower values are reserved by Binder.
		 */
		static final int TRANSACTION_requestEatingList = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The local object when in the same process, a proxy otherwise. */
		public static ForActivity asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// An in-process caller gets the Stub itself, so calls skip parceling and run on the
			// caller's thread.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ForActivity) {
				return (ForActivity) iin;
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
			// Answers the framework's interface query with the descriptor.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_requestEatingList:
				// Throws SecurityException when the token differs, before the method runs.
				data.enforceInterface(DESCRIPTOR);
				requestEatingList();
				reply.writeNoException();
				return true;
			}
			// Unknown codes fall back to Binder, which handles the other system transactions.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ForActivity {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void requestEatingList() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 makes this a two-way call that blocks until the other side replies.
					mRemote.transact(TRANSACTION_requestEatingList, data, reply, 0);
					reply.readException();
				} finally {
					// Both parcels go back to the pool even when transact throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
