/*
 * Defines a two-call Binder interface and both of its ends: the abstract stub unpacks incoming
 * transactions and calls the implementor's methods, and the private proxy packs calls into
 * transactions to a remote binder. sendCommand travels as code 1 and isFileExist as code 2, and
 * both sides tag each parcel with the same descriptor string. When a transaction is not handled
 * and a default implementation is set, the proxy calls that instead.
 */
package app.talravel;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TalraVelInteract
        extends IInterface {
    boolean isFileExist()
            throws RemoteException;

    void sendCommand(String command, Bundle extras)
            throws RemoteException;

    abstract class TalraVelInteractBinder extends Binder
            implements TalraVelInteract {
        /**
         * Must match the string written by writeInterfaceToken and checked by enforceInterface; a
         * mismatch makes the stub reject the call.
         */
        private static final String DESCRIPTOR = "com.vivo.agent.talravel.ITalraVelInteract";
        static final int TRANSACTION_isFileExist = 2;
        static final int TRANSACTION_sendCommand = 1;

        public TalraVelInteractBinder() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process, skipping parceling.
            attachInterface(this, "com.vivo.agent.talravel.ITalraVelInteract");
        }

        public static TalraVelInteract asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.vivo.agent.talravel.ITalraVelInteract");
            // A local object is used directly; any other binder, including one from another
            // process, is wrapped in a proxy.
            if ((localInterface != null) && ((localInterface instanceof TalraVelInteract))) {
                return (TalraVelInteract) localInterface;
            }
            return new TalraVelInteractProxy(binder);
        }

        public static TalraVelInteract getDefaultImpl() {
            return TalraVelInteractProxy.defaultImpl;
        }

        public static boolean setDefaultImpl(TalraVelInteract impl) {
            // The default can be set once; a null argument or a second call leaves it unchanged
            // and returns false.
            if ((TalraVelInteractProxy.defaultImpl == null) && (impl != null)) {
                TalraVelInteractProxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code != 1) {
                if (code != 2) {
                    // Codes other than 1, 2 and this one go to Binder; for this code the reply
                    // holds only the descriptor.
                    if (code != 1598968902) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    reply.writeString("com.vivo.agent.talravel.ITalraVelInteract");
                    return true;
                }
                data.enforceInterface("com.vivo.agent.talravel.ITalraVelInteract");
                int fileExist = isFileExist() ? 1 : 0;
                reply.writeNoException();
                // The result travels as 1 or 0 after the no-exception marker, which is the order
                // the proxy reads.
                reply.writeInt(fileExist);
                return true;
            }
            data.enforceInterface("com.vivo.agent.talravel.ITalraVelInteract");
            String command = data.readString();
            // A nonzero flag means a Bundle follows; zero gives null extras.
            Bundle extras = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
            sendCommand(command, extras);
            reply.writeNoException();
            return true;
        }

        private static class TalraVelInteractProxy
                implements TalraVelInteract {
            public static TalraVelInteract defaultImpl;
            private IBinder remote;

            TalraVelInteractProxy(IBinder binder) {
                this.remote = binder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public boolean isFileExist()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.agent.talravel.ITalraVelInteract");
                    // The fallback runs only when transact returns false and a default exists;
                    // otherwise the reply is read as usual.
                    if ((!this.remote.transact(2, data, reply, 0)) && (TalraVelInteractBinder.getDefaultImpl() != null)) {
                        return TalraVelInteractBinder.getDefaultImpl().isFileExist();
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // The finally block recycles both parcels on every path, including the
                    // fallback return and thrown exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void sendCommand(String command, Bundle extras)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.agent.talravel.ITalraVelInteract");
                    data.writeString(command);
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if ((!this.remote.transact(1, data, reply, 0)) && (TalraVelInteractBinder.getDefaultImpl() != null)) {
                        TalraVelInteractBinder.getDefaultImpl().sendCommand(command, extras);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
