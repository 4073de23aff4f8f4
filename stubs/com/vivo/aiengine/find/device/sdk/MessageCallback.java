package com.vivo.aiengine.find.device.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the phone maker's device-finding service interface: the answer to a request.
 */
public interface MessageCallback extends IInterface {

    void onComplete(Bundle result) throws RemoteException;

    /**
     * The local side: a callback that this process hands to the service. A service binder from
     * another process is not read (the service it belongs to is the maker's and is not on this
     * system), so asInterface answers only for local objects.
     */
    abstract class Stub extends Binder implements MessageCallback {

        private static final String DESCRIPTOR = "com.vivo.aiengine.find.device.sdk.MessageCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static MessageCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof MessageCallback ? (MessageCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** A request's answer, handed to the service by this process. */
    abstract class CompleteCallback extends Stub {
    }
}
