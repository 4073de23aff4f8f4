/*
 * Carries calls to the document frame service across process boundaries over Android Binder,
 * giving each of the twenty-nine methods a fixed transaction code. A caller gets an
 * IAppFrameManager from Stub.asInterface. Inside the service's own process that is the Stub object
 * itself; elsewhere it is a Proxy that flattens each argument into a Parcel in a fixed order and
 * blocks on transact. On the service side, Stub.onTransact checks the interface token, reads the
 * arguments back in the same order, calls the abstract method a concrete subclass supplies, and
 * writes a no-exception header followed by any result. Proxy and Stub share only DESCRIPTOR and
 * the TRANSACTION_ codes, so the write order in each Proxy method and the read order in its
 * matching case must change together.
 */
package com.syrotro.vivo.file.door.multiprocess.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The document frame service (AppFrameManagerService): which activity slot shows which file, the
 * free slots of each type, and the callbacks of the open documents.
 * Binder interface as the aidl tool writes it: Stub for the service side, Proxy for a caller
 * in another process.
 */
public interface IAppFrameManager extends IInterface {
    /**
     * Interface token that every Proxy call writes first and every Stub case checks with
     * enforceInterface. Stub also returns it as the answer to INTERFACE_TRANSACTION, so both ends
     * must use exactly the same string.
     */
    String DESCRIPTOR = "com.syrotro.vivo.file.door.multiprocess.aidl.IAppFrameManager";

    /**
     * Every method here throws RemoteException because a Proxy call can fail in transport, for
     * example when the service process has died; a caller in the service's own process reaches the
     * Stub subclass directly and skips Binder.
     */
    void changeFileStatus(int taskId, boolean isEdit) throws RemoteException;

    void changeForceCloseStatus(int taskId, boolean isForceClose) throws RemoteException;

    String getActiveAppFrameClientList() throws RemoteException;

    int getActiveClientListSize() throws RemoteException;

    int getActivityCode(String path) throws RemoteException;

    int getActivityCodeUseUriTag(String tag) throws RemoteException;

    int getActivityCodeUseXFileId(int id) throws RemoteException;

    int getActivityIndexForPdf() throws RemoteException;

    int getActivityIndexForPg() throws RemoteException;

    int getActivityIndexForSs() throws RemoteException;

    int getActivityIndexForTxt() throws RemoteException;

    int getActivityIndexForWp() throws RemoteException;

    int getActivityTaskId(int code) throws RemoteException;

    boolean isOriginalState() throws RemoteException;

    void lunchHomeTask() throws RemoteException;

    /**
     * Crosses Binder with seven values in a fixed order: a binder reference, three ints and a long
     * in their declared positions, plus two strings. The binder is sent as a strong reference, so
     * the service receives a handle to an object that lives in the caller's process, not a copy of
     * it.
     */
    boolean putActivity(IBinder binder, int code, int taskId, String path, String tag, long time, int xFileId) throws RemoteException;

    /**
     * The callback travels as its binder, so the service can later call back into the registering
     * process; callerPID is a plain int that the caller supplies itself.
     */
    boolean registerCallback(IAppFrameManagerCallback callback, int callerPID) throws RemoteException;

    void registerDeviceType(int type) throws RemoteException;

    void registerHomeTaskId(int taskId) throws RemoteException;

    boolean removeActivity(int code) throws RemoteException;

    void removeAllActivity() throws RemoteException;

    void removeTaskByPath(String path) throws RemoteException;

    void removeTaskRecord(String path) throws RemoteException;

    void setOnStartActivity(int code) throws RemoteException;

    boolean unregisterCallback(IAppFrameManagerCallback callback) throws RemoteException;

    boolean unregisterCallbackFromHome(IAppFrameManagerCallback callback) throws RemoteException;

    void unregisterHomeTaskId() throws RemoteException;

    void updateFileName(int taskId, String path) throws RemoteException;

    void updateTaskLookTime(int taskId) throws RemoteException;

    /**
     * Base class for the service side. A subclass implements the twenty-nine abstract methods, and
     * Binder delivers incoming calls to onTransact, which unpacks each one and forwards it to
     * them.
     */
    abstract class Stub extends Binder implements IAppFrameManager {
        /**
         * Codes are consecutive from IBinder.FIRST_CALL_TRANSACTION, which is 1, so
         * changeFileStatus is 1, putActivity is 16 and updateTaskLookTime is 29. Proxy sends and
         * Stub matches these exact numbers, so inserting a method in the middle shifts every later
         * code on both sides.
         */
        static final int TRANSACTION_changeFileStatus = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_changeForceCloseStatus = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getActiveAppFrameClientList = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getActiveClientListSize = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getActivityCode = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getActivityCodeUseUriTag = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getActivityCodeUseXFileId = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getActivityIndexForPdf = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getActivityIndexForPg = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getActivityIndexForSs = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getActivityIndexForTxt = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getActivityIndexForWp = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getActivityTaskId = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_isOriginalState = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_lunchHomeTask = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_putActivity = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_registerDeviceType = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_registerHomeTaskId = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_removeActivity = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_removeAllActivity = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_removeTaskByPath = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_removeTaskRecord = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_setOnStartActivity = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_unregisterCallbackFromHome = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_unregisterHomeTaskId = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_updateFileName = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_updateTaskLookTime = IBinder.FIRST_CALL_TRANSACTION + 28;

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface on it returns this,
         * which lets asInterface in the same process hand back the object itself with no
         * parceling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a raw binder, such as the one received from bindService, into the interface. A
         * null binder gives null. A binder whose queryLocalInterface returns an IAppFrameManager
         * is the Stub living in this process and is cast directly. Any other binder is wrapped in
         * a new Proxy that marshals every call.
         */
        public static IAppFrameManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAppFrameManager) {
                return (IAppFrameManager) iin;
            }
            return new Proxy(obj);
        }

        /**
         * A local Stub is its own binder, so it can be written into a Parcel or passed to another
         * process as is.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the standard descriptor query before the switch and without an
            // enforceInterface check, because that request carries no interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_changeFileStatus: {
                    // Parcel.enforceInterface throws SecurityException when the token the caller
                    // wrote does not match DESCRIPTOR, so a request meant for another interface
                    // stops here before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // Booleans cross Binder as ints, and any non-zero value counts as true: the
                    // Proxy writes 1 for true and 0 for false, so 1 gives true and 0 gives false.
                    boolean _arg1 = (0 != data.readInt());
                    // Calls the subclass's implementation on the Binder thread that delivered the
                    // request, not on the caller's thread.
                    changeFileStatus(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_changeForceCloseStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    boolean _arg1 = (0 != data.readInt());
                    changeForceCloseStatus(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getActiveAppFrameClientList: {
                    data.enforceInterface(DESCRIPTOR);
                    // The result may be null; Parcel.writeString accepts null, and the Proxy's
                    // readString then returns null.
                    String _result = getActiveAppFrameClientList();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getActiveClientListSize: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getActiveClientListSize();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getActivityCode: {
                    // The path string may arrive as null if the caller passed null, and it reaches
                    // getActivityCode unchanged.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _result = getActivityCode(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getActivityCodeUseUriTag: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _result = getActivityCodeUseUriTag(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getActivityCodeUseXFileId: {
                    // The id is read as a plain int with no range check here; any value the caller
                    // wrote reaches the implementation.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _result = getActivityCodeUseXFileId(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getActivityIndexForPdf: {
                    data.enforceInterface(DESCRIPTOR);
                    // The five getActivityIndexFor cases take no arguments, so the token is the
                    // only thing read before the call.
                    int _result = getActivityIndexForPdf();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getActivityIndexForPg: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getActivityIndexForPg();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getActivityIndexForSs: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getActivityIndexForSs();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getActivityIndexForTxt: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getActivityIndexForTxt();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getActivityIndexForWp: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getActivityIndexForWp();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getActivityTaskId: {
                    data.enforceInterface(DESCRIPTOR);
                    // The code read here is whatever int the caller passed; lookups by an unknown
                    // code are left to the implementation.
                    int _arg0 = data.readInt();
                    int _result = getActivityTaskId(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isOriginalState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isOriginalState();
                    reply.writeNoException();
                    // Boolean results are also encoded as ints, writing 1 for true and 0 for
                    // false, and the Proxy decodes any non-zero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_lunchHomeTask: {
                    data.enforceInterface(DESCRIPTOR);
                    lunchHomeTask();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_putActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads back the seven putActivity arguments in the order the Proxy wrote
                    // them: binder, code, taskId, path, tag, time as a long, then xFileId. For
                    // putActivity(b, 3, 42, "/a.pdf", "t", 1000L, 7), the reads yield b, 3, 42,
                    // "/a.pdf", "t", 1000 and 7 in turn. Reading the long as an int here would
                    // shift xFileId to the wrong bytes.
                    IBinder _arg0 = data.readStrongBinder();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    String _arg3 = data.readString();
                    String _arg4 = data.readString();
                    long _arg5 = data.readLong();
                    int _arg6 = data.readInt();
                    boolean _result = putActivity(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a raw binder and is turned back into the callback
                    // interface through that type's own asInterface before it is handed to
                    // registerCallback.
                    IAppFrameManagerCallback _arg0 = IAppFrameManagerCallback.Stub.asInterface(data.readStrongBinder());
                    // callerPID is whatever number the caller wrote, and this code does not check
                    // it against the real calling process.
                    int _arg1 = data.readInt();
                    boolean _result = registerCallback(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_registerDeviceType: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    registerDeviceType(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerHomeTaskId: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    registerHomeTaskId(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    boolean _result = removeActivity(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_removeAllActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    // Carries no arguments, so the request holds only the interface token.
                    removeAllActivity();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeTaskByPath: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    removeTaskByPath(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeTaskRecord: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    removeTaskRecord(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setOnStartActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    setOnStartActivity(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // Converts the binder back into the callback interface in the same way as
                    // registerCallback, so unregistering depends on the same binder object that
                    // was registered.
                    IAppFrameManagerCallback _arg0 = IAppFrameManagerCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result = unregisterCallback(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_unregisterCallbackFromHome: {
                    data.enforceInterface(DESCRIPTOR);
                    IAppFrameManagerCallback _arg0 = IAppFrameManagerCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result = unregisterCallbackFromHome(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_unregisterHomeTaskId: {
                    data.enforceInterface(DESCRIPTOR);
                    unregisterHomeTaskId();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateFileName: {
                    data.enforceInterface(DESCRIPTOR);
                    // updateFileName reads the int task id first and the path second, matching the
                    // Proxy's write order.
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    updateFileName(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateTaskLookTime: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    updateTaskLookTime(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Codes this switch does not handle fall back to Binder.onTransact, which serves
                // the framework's own transactions such as dump requests and returns false for
                // anything else unknown.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side, created only by asInterface when the binder belongs to another process.
         * Each method obtains a request and a reply Parcel, writes the token and arguments, makes
         * a blocking transact with flags 0, rethrows any remote exception, reads the result if
         * there is one, and recycles both parcels in finally.
         */
        private static class Proxy implements IAppFrameManager {
            /**
             * The remote service's binder is the Proxy's only state. It is fixed at construction
             * and shared by every call, so one Proxy can be used from several threads, each call
             * taking its own parcels.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this, so passing a Proxy on to another
                // process sends the service's binder itself.
                return mRemote;
            }

            @Override
            public void changeFileStatus(int taskId, boolean isEdit) throws RemoteException {
                // Parcels come from the framework pool and must be recycled once the call ends;
                // the finally block below does that on both success and failure.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token has to be written before any argument because the Stub's
                    // enforceInterface reads it first.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(taskId);
                    // Encodes the boolean as 1 or 0, which the Stub turns back into a boolean by
                    // testing for non-zero.
                    _data.writeInt(isEdit ? 1 : 0);
                    // Flags of 0 make this a two-way call: the thread blocks until the service's
                    // onTransact has returned and filled the reply. A dead remote process surfaces
                    // here as a RemoteException, usually DeadObjectException.
                    mRemote.transact(TRANSACTION_changeFileStatus, _data, _reply, 0);
                    // Rethrows, in this process, an exception the service wrote into the reply;
                    // when the header reports no exception it returns and leaves the reply
                    // positioned at the result.
                    _reply.readException();
                } finally {
                    // Runs even when transact or readException throws, so a failed call still
                    // returns both parcels to the pool.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void changeForceCloseStatus(int taskId, boolean isForceClose) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(taskId);
                    _data.writeInt(isForceClose ? 1 : 0);
                    mRemote.transact(TRANSACTION_changeForceCloseStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getActiveAppFrameClientList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getActiveAppFrameClientList, _data, _reply, 0);
                    _reply.readException();
                    // The value is read only after readException, because the header comes before
                    // the result in the reply; it may be null.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getActiveClientListSize() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getActiveClientListSize, _data, _reply, 0);
                    _reply.readException();
                    // The int comes back exactly as the service wrote it; this side gives it no
                    // meaning and applies no checks.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getActivityCode(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    // getActivityCode, getActivityCodeUseUriTag and getActivityCodeUseXFileId all
                    // follow this pattern: one key goes out and one int code comes back.
                    mRemote.transact(TRANSACTION_getActivityCode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getActivityCodeUseUriTag(String tag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(tag);
                    mRemote.transact(TRANSACTION_getActivityCodeUseUriTag, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getActivityCodeUseXFileId(int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    mRemote.transact(TRANSACTION_getActivityCodeUseXFileId, _data, _reply, 0);
                    _reply.readException();
                    // The returned code can be passed to getActivityTaskId or removeActivity,
                    // which take the same int.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getActivityIndexForPdf() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getActivityIndexForPdf, _data, _reply, 0);
                    _reply.readException();
                    // The getActivityIndexFor calls send only the token and read back a single
                    // int.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getActivityIndexForPg() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getActivityIndexForPg, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getActivityIndexForSs() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getActivityIndexForSs, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getActivityIndexForTxt() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getActivityIndexForTxt, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getActivityIndexForWp() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getActivityIndexForWp, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getActivityTaskId(int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    mRemote.transact(TRANSACTION_getActivityTaskId, _data, _reply, 0);
                    _reply.readException();
                    // Returns the task id the service reports for the given code, read as a plain
                    // int.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isOriginalState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isOriginalState, _data, _reply, 0);
                    _reply.readException();
                    // The reply's int becomes a boolean here, with any non-zero value meaning
                    // true.
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void lunchHomeTask() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only the token; the void result means the reply holds just the
                    // exception header.
                    mRemote.transact(TRANSACTION_lunchHomeTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean putActivity(IBinder binder, int code, int taskId, String path, String tag, long time, int xFileId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the caller's binder as a strong reference, which keeps the object
                    // reachable for the service for as long as the service holds the reference.
                    _data.writeStrongBinder(binder);
                    _data.writeInt(code);
                    _data.writeInt(taskId);
                    _data.writeString(path);
                    _data.writeString(tag);
                    // The time goes out as a 64-bit long in sixth position, and the Stub reads it
                    // with readLong at the same spot, so changing its type on one side only would
                    // misalign xFileId.
                    _data.writeLong(time);
                    _data.writeInt(xFileId);
                    mRemote.transact(TRANSACTION_putActivity, _data, _reply, 0);
                    _reply.readException();
                    // True when the service wrote a non-zero int; what true means is up to the
                    // service's putActivity.
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean registerCallback(IAppFrameManagerCallback callback, int callerPID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, because asBinder cannot be called
                    // on null; the Stub then gets a null binder to convert.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Written after the callback binder, the order in which the Stub reads them.
                    _data.writeInt(callerPID);
                    mRemote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerDeviceType(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The type goes out as a plain int with no range check on this side.
                    _data.writeInt(type);
                    mRemote.transact(TRANSACTION_registerDeviceType, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerHomeTaskId(int taskId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The task id is sent as given; unregisterHomeTaskId sends no id at all.
                    _data.writeInt(taskId);
                    mRemote.transact(TRANSACTION_registerHomeTaskId, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean removeActivity(int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The code is sent as given, and the boolean reply reports whatever result the
                    // service returns.
                    _data.writeInt(code);
                    mRemote.transact(TRANSACTION_removeActivity, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeAllActivity() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_removeAllActivity, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeTaskByPath(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // removeTaskByPath and removeTaskRecord send the same single string, a path,
                    // and differ only in their transaction code.
                    _data.writeString(path);
                    mRemote.transact(TRANSACTION_removeTaskByPath, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeTaskRecord(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    mRemote.transact(TRANSACTION_removeTaskRecord, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setOnStartActivity(int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    // The call blocks until the service's setOnStartActivity has returned, even
                    // though there is no result to read.
                    mRemote.transact(TRANSACTION_setOnStartActivity, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean unregisterCallback(IAppFrameManagerCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Handles a null callback the same way as registerCallback, sending a null
                    // binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean unregisterCallbackFromHome(IAppFrameManagerCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Marshals exactly as unregisterCallback does, but under its own transaction
                    // code, so the service can tell the two requests apart.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregisterCallbackFromHome, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterHomeTaskId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only the token; the reply holds just the exception header.
                    mRemote.transact(TRANSACTION_unregisterHomeTaskId, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateFileName(int taskId, String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(taskId);
                    // The path goes out after the task id, matching the Stub's read order in
                    // updateFileName.
                    _data.writeString(path);
                    mRemote.transact(TRANSACTION_updateFileName, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateTaskLookTime(int taskId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The single task id is the only argument, and nothing is read back apart from
                    // the exception header.
                    _data.writeInt(taskId);
                    mRemote.transact(TRANSACTION_updateTaskLookTime, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
