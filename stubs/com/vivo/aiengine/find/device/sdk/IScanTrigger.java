package com.vivo.aiengine.find.device.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the phone maker's device-finding service interface: scan requests.
 */
public interface IScanTrigger extends IInterface {

    void triggerScan(String packageName, int type, long timeMillis, MessageCallback callback) throws RemoteException;

    void quitScan(String packageName, MessageCallback callback) throws RemoteException;

    void request(String packageName, String action, Bundle params, MessageCallback callback) throws RemoteException;

    /**
     * The local side: a callback that this process hands to the service. A service binder from
     * another process is not read (the service it belongs to is the maker's and is not on this
     * system), so asInterface answers only for local objects.
     */
    abstract class Stub extends Binder implements IScanTrigger {

        private static final String DESCRIPTOR = "com.vivo.aiengine.find.device.sdk.IScanTrigger";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IScanTrigger asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IScanTrigger ? (IScanTrigger) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
