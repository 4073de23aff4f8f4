package com.vivo.connbase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.vivo.connbase.nfc.Scene;

/**
 * Stand-in for the phone maker's connection service interface: NFC scene sharing.
 */
public interface ISceneSync extends IInterface {

    void localBtOn(boolean on) throws RemoteException;

    void setTagTouchedCallback(String tagKey, ITagTouchedCallback callback) throws RemoteException;

    void sync(Scene scene) throws RemoteException;

    /**
     * The local side: a callback that this process hands to the service. A service binder from
     * another process is not read (the service it belongs to is the maker's and is not on this
     * system), so asInterface answers only for local objects.
     */
    abstract class Stub extends Binder implements ISceneSync {

        private static final String DESCRIPTOR = "com.vivo.connbase.ISceneSync";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISceneSync asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISceneSync ? (ISceneSync) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
