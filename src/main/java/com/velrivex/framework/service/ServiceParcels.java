/*
 * Shared marshalling for IService and IClient. A call travels as interface token, function name,
 * then an optional bundle, and the reply carries an exception header followed by an optional
 * bundle.
 */
package com.velrivex.framework.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IService / IClient 两个接口共用的打包：call(函数名, Bundle) 的参数与返回值
 */
class ServiceParcels {

	static void writeBundle(Parcel p, Bundle bundle) {
		if (bundle != null) {
			p.writeInt(1);
			bundle.writeToParcel(p, 0);
		} else {
			p.writeInt(0);
		}
	}

	static Bundle transactCall(IBinder remote, String descriptor, int code, String function, Bundle bundle) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(descriptor);
			data.writeString(function);
			writeBundle(data, bundle);
			remote.transact(code, data, reply, 0);
			// Rethrows an exception reported by the remote side before any result is read.
			reply.readException();
			return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
