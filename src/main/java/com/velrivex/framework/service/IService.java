/*
 * Uses the same wire layout as IClient but its own descriptor, carrying calls in the other
 * direction. asInterface gives the local Stub when the binder lives in this process and a Proxy
 * otherwise. The Proxy writes the token, the function name and an optional bundle, and onTransact
 * reads them back in that order before invoking call.
 */
package com.velrivex.framework.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 客户端调用服务的接口（跨进程）：call(函数名, 参数) 返回结果
 */
public interface IService extends IInterface {

	Bundle call(String function, Bundle bundle) throws RemoteException;

	abstract class Stub extends Binder implements IService {
		private static final String DESCRIPTOR = "com.velrivex.framework.service.IService";
		static final int TRANSACTION_call = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IService) {
				return (IService) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_call) {
				data.enforceInterface(DESCRIPTOR);
				String function = data.readString();
				Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
				Bundle result = call(function, bundle);
				reply.writeNoException();
				ServiceParcels.writeBundle(reply, result);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public Bundle call(String function, Bundle bundle) throws RemoteException {
				return ServiceParcels.transactCall(mRemote, DESCRIPTOR, TRANSACTION_call, function, bundle);
			}
		}
	}
}
