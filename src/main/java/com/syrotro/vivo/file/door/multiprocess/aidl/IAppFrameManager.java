package com.syrotro.vivo.file.door.multiprocess.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The document frame service's interface (AppFrameManagerService): which activity slot shows
 * which file, which slots are free for each type, and the callbacks of the open documents. Stub
 * is the service's binder; the service runs in the app's process, so asInterface hands back that
 * binder itself.
 */
public interface IAppFrameManager extends IInterface {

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

    boolean putActivity(IBinder binder, int code, int taskId, String path, String tag, long time, int xFileId)
            throws RemoteException;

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

    abstract class Stub extends Binder implements IAppFrameManager {
        private static final String DESCRIPTOR = IAppFrameManager.class.getName();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service's interface behind a binder that onBind gave, or null for none.
         */
        public static IAppFrameManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAppFrameManager ? (IAppFrameManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
