/*
 * Binds to and starts the service class given to the constructor, passing a Messenger that wraps
 * this client's own IClient binder so the service can call back. Once the binding connects, the
 * same binder is sent a second time through the reserved "____setClientStub____" call. Calls from
 * the service arrive on mClientStub and go to onCall, except "____onStop____", which unbinds.
 * mServiceStub is set on connect and cleared on disconnect, on stopService or on the stop notice;
 * callService and isServiceConnected depend on it.
 */
package com.gardenix.framework.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.RemoteException;

public abstract class BaseClient {
	protected Context mContext;
	protected Class<?> mServiceCls;
	/**
	 * Null means not connected; callService then returns null without trying.
	 */
	protected IService mServiceStub;
	protected Handler mHandler;
	
	public BaseClient(Context context, Class<?> serviceCls){
		mHandler = new Handler(Looper.getMainLooper());
		mContext = context;
		mServiceCls = serviceCls;
	}
	
	protected abstract Bundle onCall(String func, Bundle args);
	
	protected abstract void onServiceConnected();
	
	protected abstract void onServiceDisconnected();
	
	private ServiceConnection mServiceConnection = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
			try{
				// The binder reaches the service twice: in the start intent extras (read in
				// onStartCommand) and through this call, which also works when the service was
				// only bound.
				mServiceStub = IService.Stub.asInterface(serviceBinder);
				Bundle args = new Bundle();
				args.putParcelable("clientStub", new Messenger(mClientStub));
				mServiceStub.call("____setClientStub____", args);
			}
			catch(Exception e){
				
			}
			// Any exception in the handshake above is swallowed, so this hook still runs even if
			// the client binder was never delivered.
			BaseClient.this.onServiceConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mServiceStub = null;
			BaseClient.this.onServiceDisconnected();
		}
	};
	
	private IClient.Stub mClientStub = new IClient.Stub() {
		@Override
		public Bundle call(final String func, final Bundle args) throws RemoteException {
			// Reserved name sent by BaseService.killProcess; unbinding here lets the connection
			// end before that process is killed.
			if(func != null && func.equals("____onStop____"))
			{
				mContext.unbindService(mServiceConnection);
				mServiceStub = null;
				return null;
			}
			// Every other name goes to the subclass, and its result is returned to the service.
			return BaseClient.this.onCall(func, args);
		}
	};
	
	/**
	 * Binds with BIND_AUTO_CREATE and then also starts the service, so it keeps running after an
	 * unbind until stopService. Returns false if the bind fails or startService returns null. The
	 * caller's Bundle is modified, because clientStub is added to it.
	 */
	public boolean startService(Bundle args){
		if(mContext == null || mServiceCls == null)
			return false;
		
		if(args == null)
			args = new Bundle();
		
		Intent it = new Intent(mContext, mServiceCls);
		args.putParcelable("clientStub", new Messenger(mClientStub));
		it.putExtras(args);
		
		boolean ret = mContext.bindService(it, mServiceConnection, Context.BIND_AUTO_CREATE);
		if(ret)
		{
			ComponentName cn = mContext.startService(it);
			if(cn == null)
				ret = false;
		}
		return ret;
	}
	
	public void stopService()
	{
		if(mContext == null || mServiceCls == null)
			return;
		// Cleared before unbinding so callService stops reaching the service at once.
		mServiceStub = null;
		try{
			mContext.unbindService(mServiceConnection);
		}
		catch(IllegalArgumentException e){
			// Already unbound, e.g. after the service's stop notice.
		}
		Intent it = new Intent(mContext, mServiceCls);
        mContext.stopService(it);
	}
	
	public Bundle callService(String func, Bundle args) {
		if(mServiceStub != null)
		{
			try {
				// A null result can mean the remote returned null, the call failed, or there was
				// no connection.
				return mServiceStub.call(func, args);
			} catch (RemoteException e) {
				System.out.println("call service fail");
			}
		}
		return null;
	}

	public boolean isServiceConnected() {
		return mServiceStub != null;
	}
}
