package com.syrotro.vivo.file.door.multiprocess.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the frame service asks an open document (MDIAppFrameHelper): its slot code, whether it is
 * in the background, whether it has unsaved changes, and to finish.
 */
public interface IAppFrameManagerCallback extends IInterface {

    int getActivityCode() throws RemoteException;

    boolean isBackground() throws RemoteException;

    boolean needSave() throws RemoteException;

    boolean schedulingFinish() throws RemoteException;

    abstract class Stub extends Binder implements IAppFrameManagerCallback {
        private static final String DESCRIPTOR = IAppFrameManagerCallback.class.getName();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAppFrameManagerCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAppFrameManagerCallback ? (IAppFrameManagerCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
