/*
 * Service side of the client link. Clients bind and get mStub, whose call method either stores the
 * client's callback binder (the registration marker) or passes the call to the subclass's onCall.
 * A Messenger in the start intent's extras also sets the stored client in onStartCommand. That
 * stored client is the shared state: callClient uses it to reach the client, and onUnbind clears
 * it. killProcess tells the client to unbind, stops the service and ends the process.
 */
package com.velrivex.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;

@SuppressWarnings("unused")
public abstract class BaseService extends Service {
    /**
     * Set from the start intent or from the registration call; cleared in onUnbind.
     */
    private IClient mClientStub = null;

    private IService.Stub mStub = new IService.Stub() {

        public Bundle call(String function, Bundle bundle)
                throws RemoteException {
            if (function != null) {
                // Only the first registration, made while no client is stored, fires
                // onClientConnected; later ones just replace the binder.
                if (function.equals("____setClientStub____")) {
                    if (bundle != null) {
                        try {
                            Messenger msg = (Messenger) bundle
                                    .getParcelable("clientStub");

                            if (msg != null) {
                                if (mClientStub == null) {
                                    mClientStub = IClient.Stub.asInterface(msg
                                            .getBinder());
                                    onClientConnected();
                                } else {
                                    mClientStub = IClient.Stub.asInterface(msg
                                            .getBinder());
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // Any other name goes to the subclass; a null name returns null.
                    return onCall(function, bundle);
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
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Unlike the registration path, this fires onClientConnected for every start intent that
        // carries a Messenger, even when a client is already stored.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Messenger msg = (Messenger) bundle
                        .getParcelable("clientStub");

                if (msg != null) {
                    mClientStub = IClient.Stub.asInterface(msg.getBinder());
                    onClientConnected();
                }
            }
        }

        int result = super.onStartCommand(intent, flags, startId);

        // Hands start handling to the three-argument abstract onStart after the framework default,
        // and returns the default's result unchanged.
        onStart(intent, flags, startId);
        return result;
    }

    @Override
    public final void onStart(Intent intent, int startId) {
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
        // Drops the client's callback once clients unbind, so callClient returns null afterward.
        mClientStub = null;
        return super.onUnbind(intent);
    }

    /**
     * Returns null and logs a line when no client is stored or the remote call fails.
     */
    public Bundle callClient(String function, Bundle bundle) {
        if (mClientStub != null) {
            try {
                return mClientStub.call(function, bundle);
            } catch (RemoteException e) {

            }
        }
        System.out.println("call client fail");

        return null;
    }

    public boolean isConnected() {
        return mClientStub != null;
    }

    public void killProcess() {
        // Asks the client to unbind before stopping, then ends this process.
        callClient("____onStop____", null);
        stopSelf();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public abstract Bundle onCall(String function, Bundle bundle);

    public abstract void onStart(Intent intent, int flags, int startId);

    public abstract void onClientConnected();
}
