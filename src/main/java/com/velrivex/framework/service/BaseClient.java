/*
 * Client side of a two-way link between the app and a bound, started service of the class given to
 * the constructor. startService binds and starts that service, and passes it a Messenger that
 * wraps this client's callback binder. The service then calls back through mClientStub, which
 * routes calls to onCall or, on the stop marker, unbinds. callService goes the other way, through
 * the service stub saved in onServiceConnected. That stub is the shared connection state: it is
 * set on connect and cleared on disconnect, on stop or on the service's stop notice, so
 * callService only reaches the service between startService and those events.
 */
package com.velrivex.framework.service;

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
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while bound; isServiceConnected and callService both read it.
     */
    protected IService mServiceStub;
    protected Class<?> mServiceCls;

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                mServiceStub = IService.Stub.asInterface(service);
                // Registers the callback binder with the service through the reserved marker name,
                // in addition to the copy sent in the start intent's extras.
                Bundle bundle = new Bundle();
                bundle.putParcelable(
                        "clientStub",
                        new Messenger(mClientStub));
                mServiceStub.call("____setClientStub____", bundle);
            } catch (Exception e) {

            }
            // Runs even when registration threw, since that exception is swallowed.
            BaseClient.this.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The system calls this when the connection drops, not after unbindService.
            mServiceStub = null;
            BaseClient.this.onServiceDisconnected();
        }
    };

    /**
     * Callback binder handed to the service; calls into it can run on a binder thread rather than
     * the main thread.
     */
    private IClient.Stub mClientStub = new IClient.Stub() {

        public Bundle call(String function, Bundle bundle)
                throws android.os.RemoteException {

            Bundle result = null;

            // The reserved stop marker, sent by the service's killProcess, unbinds and clears the
            // stub instead of reaching onCall, and the reply is null.
            if (function != null && function.equals("____onStop____")) {
                mContext.unbindService(mServiceConnection);
                mServiceStub = null;
            } else {
                result = onCall(function, bundle);
            }

            return result;
        };
    };

    protected Context mContext;

    public BaseClient(Context context, Class<?> classType) {
        mContext = context;
        mServiceCls = classType;
    }

    /**
     * Binds first and starts only if binding succeeded, so it returns true only when both succeed.
     * A null bundle is replaced, and a given bundle is changed by adding the callback Messenger.
     */
    public boolean startService(Bundle bundle) {
        boolean success = true;

        if (mContext != null && mServiceCls != null) {
            if (bundle == null) {
                bundle = new Bundle();
            }

            Intent intent = new Intent(mContext, mServiceCls);
            bundle.putParcelable("clientStub",
                    new Messenger(mClientStub));
            intent.putExtras(bundle);

            if (mContext != null
                    && mContext.bindService(intent, mServiceConnection,
                    Context.BIND_AUTO_CREATE)) {
                ComponentName name = mContext.startService(intent);
                if (name == null) {
                    success = false;
                }
            } else {
                success = false;
            }

        } else {
            success = false;
        }

        return success;
    }

    public void stopService() {
        if (mContext != null && mServiceCls != null) {
            // Cleared first because unbindService does not lead to onServiceDisconnected, so
            // isServiceConnected reports false at once.
            mServiceStub = null;
            try {
                mContext.unbindService(mServiceConnection);
            } catch (IllegalArgumentException e) {
                // Already unbound, e.g. after the service's stop notice.
            }
            Intent intent = new Intent(mContext, mServiceCls);
            mContext.stopService(intent);
        }
    }

    /**
     * Returns null when not connected or when the remote call fails, and callers cannot tell this
     * apart from a null reply.
     */
    public Bundle callService(String function, Bundle bundle) {
        if (mServiceStub != null) {
            try {
                return mServiceStub.call(function, bundle);
            } catch (RemoteException e) {
                System.out.println("call service fail");
            }
        }

        return null;
    }

    public boolean isServiceConnected() {
        return mServiceStub != null;
    }

    protected abstract Bundle onCall(String function, Bundle bundle);

    protected abstract void onServiceConnected();

    protected abstract void onServiceDisconnected();
}
