/*
 * Exposes mStub through onBind. A remote call named "____setClientStub____" stores the client's
 * callback binder, and any other name goes to onCall. The client binder can also arrive in the
 * start intent extras, which onStartCommand reads before it calls the subclass's three-argument
 * onStart. mClientStub is cleared on unbind and used by callClient. killProcess first tells the
 * client to unbind, then stops the service and kills its own process.
 */
package com.gardenix.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;

public abstract class BaseService extends Service {

	abstract public Bundle onCall(final String func, final Bundle args);
	
	/**
	 * called when a client stub has been received
	 */
	abstract public void onClientConnected();
	
	/**
	 * Called from onStartCommand after the client binder has been taken from the extras; the
	 * two-argument onStart is final and only calls super.
	 */
	abstract public void onStart(Intent intent, int flags, int startId);
	
	/**
	 * Set by whichever path delivers a client binder last: the handshake call or the start intent.
	 */
	private IClient mClientStub = null;
	
	private IService.Stub mStub = new IService.Stub() {
		@Override
		public Bundle call(final String func, final Bundle args) throws RemoteException {
			if(func != null){
				if (func.equals("____setClientStub____")) {
					if(args != null){
						try{
							Messenger msg = (Messenger) args.getParcelable("clientStub");
							if(msg != null)
							{
								// onClientConnected fires only when no binder was stored yet; a
								// replacement binder is stored without notifying.
								if(mClientStub == null){
									mClientStub = IClient.Stub.asInterface(msg.getBinder());
									BaseService.this.onClientConnected();
								}
								else{
									mClientStub = IClient.Stub.asInterface(msg.getBinder());
								}
							}
						}
						catch(Exception e){
							
						}
					}
				}
				else{
					return onCall(func, args);
				}
			}
			return null;
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public final int onStartCommand(final Intent intent, int flags, final int startId) {
		if(intent != null){
			Bundle extra = intent.getExtras();
			if(extra != null){
				Messenger msg = (Messenger) extra.getParcelable("clientStub");
				if(msg != null){
					mClientStub = IClient.Stub.asInterface(msg.getBinder());
					BaseService.this.onClientConnected();
				}
					
			}
		}
		// The start mode returned is super's default, unchanged.
		final int ret = super.onStartCommand(intent, flags, startId);
		BaseService.this.onStart(intent, flags, startId);
		
		return ret;
	}

	@Override
	final public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mStub;
	}

	@Override
	public void onRebind(Intent intent) {
		System.out.println("onRebind");
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		System.out.println("onUnbind");
		// After unbind, callClient fails until a new binder arrives.
		mClientStub = null;
		return super.onUnbind(intent);
	}
	
	public Bundle callClient(final String func, final Bundle args) {
		// Both a missing client and a RemoteException end at the failure log and a null result.
		if(mClientStub != null){
			try {
				return mClientStub.call(func, args);
			} catch (RemoteException e) {
			}
		}
		System.out.println("call client fail");
		return null;
	}
	
	public boolean isConnected(){
		return mClientStub != null;
	}
	
	public void killProcess()
	{
		// Sent first, so the client unbinds while this process is still alive.
		callClient("____onStop____", null);
		this.stopSelf(); 
	    android.os.Process.killProcess(android.os.Process.myPid());
	}
}
