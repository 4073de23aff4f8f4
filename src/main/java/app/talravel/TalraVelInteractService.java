/*
 * Client side of a three-call Binder service: asServiceInterface returns an in-process
 * implementation directly or wraps the binder in a proxy that packs each call into a transaction.
 * registerCallback uses code 1, onEvent code 2 and hasActiveSession code 3, each parcel starting
 * with the service descriptor. The callback travels as a binder, letting the service reach that
 * TalraVelInteract through it.
 */
package app.talravel;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TalraVelInteractService
        extends IInterface {
    void onEvent(String event, Bundle extras)
            throws RemoteException;

    boolean hasActiveSession() throws RemoteException;

    void registerCallback(TalraVelInteract callback)
            throws RemoteException;

    /**
     * Only static lookup and the proxy live here; a subclass supplies the three calls and
     * asBinder.
     */
    abstract class TalraVelInteractServiceBinder extends Binder
            implements TalraVelInteractService {
        public static TalraVelInteractService asServiceInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.vivo.agent.talravel.ITalraVelInteractService");
            // The local object is returned only if it was registered under this exact descriptor
            // and implements the interface; otherwise a proxy is built.
            if ((localInterface != null) && ((localInterface instanceof TalraVelInteractService))) {
                return (TalraVelInteractService) localInterface;
            }
            return new TalraVelInteractServiceProxy(binder);
        }

        public static TalraVelInteractService getDefaultServiceImpl() {
            return TalraVelInteractServiceProxy.defaultImpl;
        }

        private static class TalraVelInteractServiceProxy
                implements TalraVelInteractService {
            /**
             * Starts null and is consulted only when a transaction is not handled.
             */
            public static TalraVelInteractService defaultImpl;
            private IBinder remote;

            TalraVelInteractServiceProxy(IBinder binder) {
                this.remote = binder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onEvent(String event, Bundle extras)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.agent.talravel.ITalraVelInteractService");
                    data.writeString(event);
                    // A presence flag precedes the Bundle: 1 followed by the Bundle, or 0 for
                    // null. This is the same layout TalraVelInteract's stub reads.
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 2 must match what the service expects for onEvent; if transact returns
                    // false and a default exists, the call goes there instead of reading the
                    // reply.
                    if ((!this.remote.transact(2, data, reply, 0)) && (TalraVelInteractServiceBinder.getDefaultServiceImpl() != null)) {
                        TalraVelInteractServiceBinder.getDefaultServiceImpl().onEvent(event, extras);
                        return;
                    }
                    // Rethrows any exception the service wrote into the reply.
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean hasActiveSession()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.agent.talravel.ITalraVelInteractService");
                    IBinder remote = this.remote;
                    boolean result = false;
                    if ((!remote.transact(3, data, reply, 0)) && (TalraVelInteractServiceBinder.getDefaultServiceImpl() != null)) {
                        return TalraVelInteractServiceBinder.getDefaultServiceImpl().hasActiveSession();
                    }
                    reply.readException();
                    // The answer follows the no-exception marker as an int; any nonzero value
                    // means true.
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerCallback(TalraVelInteract talraVelInteract) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.agent.talravel.ITalraVelInteractService");

                    // A null callback is written as a null binder. A TalraVelInteractBinder
                    // passes itself, since its asBinder returns this.
                    data.writeStrongBinder(talraVelInteract != null ? talraVelInteract.asBinder() : null);
                    // Code 1 registers the callback; the fallback receives the original object,
                    // not its binder.
                    if ((!this.remote.transact(1, data, reply, 0)) && (TalraVelInteractServiceBinder.getDefaultServiceImpl() != null)) {
                        TalraVelInteractServiceBinder.getDefaultServiceImpl().registerCallback(talraVelInteract);
                        return;
                    }
                    reply.readException();
                    return;
                } finally {
                    // Parcels are recycled on every path, including the fallback returns.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
