/*
 * Wraps a Context to bind an AIDL frame-manager service in this app's own package and keep one
 * document window registered with it. connect starts the binding. Once the service connects, the
 * helper registers a callback that answers the service's questions through the listener, records
 * the window, then pushes the active task list to the listener. Most other methods forward to the
 * service only while it is connected, and they print rather than rethrow RemoteException.
 * disconnect undoes both the registration and the binding.
 */
package com.syrotro.multiprocess;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.syrotro.vivo.file.door.multiprocess.aidl.IAppFrameManager;
import com.syrotro.vivo.file.door.multiprocess.aidl.IAppFrameManagerCallback;

public class MDIAppFrameHelper extends ContextWrapper {
    private final int mActivityCode;
    private final int mTaskId;
    private final String mFilePath;
    private final String mFileTag;
    private final MDIAppFrameListener mListener;
    private int mXSpaceFileId = -1;
    private boolean mIsCallingFromHome;
    private boolean mIsNormalExist = false;
    private final ServiceConnection mConnection = new ServiceConnection() {

        // Runs on each connection, and mIsBind is set here as well as in connect. AIDL's
        // asInterface yields null for a null binder, so in that case nothing is sent.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mFrameService = IAppFrameManager
                    .Stub
                    .asInterface(service);
            mIsBind = true;
            if (mFrameService != null) {
                // Registers once per connection and stores the service's boolean answer. A false
                // answer leaves the flag clear, so the next connection tries again.
                if (!mIsRegisterCallback) {
                    try {
                        mIsRegisterCallback = mFrameService.registerCallback(mFrameManagerCallback, mActivityCode);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // The window is recorded on every connection with its code, task, path, tag,
                    // the current wall-clock time, the helper's own Binder object and the file id.
                    mFrameService.putActivity(mBinderDeathRecipients, mActivityCode, mTaskId, mFilePath, mFileTag, System.currentTimeMillis(), mXSpaceFileId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Runs after putActivity. The service is non-null here, so checkTaskUpdate fetches
                // the list instead of calling connect.
                checkTaskUpdate();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing these lets the next onServiceConnected register the callback anew; the binding
            // itself stays in place until disconnect().
            mFrameService = null;
            mIsRegisterCallback = false;
        }
    };
    /**
     * Lets the service query this window's state, with each answer coming from the listener. With
     * no listener, the code is -1 and every check answers false.
     */
    private final IAppFrameManagerCallback mFrameManagerCallback = new IAppFrameManagerCallback.Stub() {
        @Override
        public int getActivityCode() {
            if (mListener != null) {
                return mListener.getActivityCode();
            }
            return -1;
        }

        @Override
        public boolean isBackground() {
            return mListener != null && mListener.isBackground();
        }

        @Override
        public boolean needSave() {
            return mListener != null && mListener.needSave();
        }

        @Override
        public boolean schedulingFinish() {
            return mListener != null && mListener.onScheduleFinish();
        }
    };


    /**
     * True from a successful bindService until disconnect. onServiceDisconnected does not clear
     * it, so connect will not rebind while the binding is still in place.
     */
    private boolean mIsBind = false;
    private IAppFrameManager mFrameService = null;
    private boolean mIsRegisterCallback = false;
    /**
     * A Binder owned by this helper and handed to the service with every putActivity call.
     */
    private final IBinder mBinderDeathRecipients = new android.os.Binder();

    /**
     * The helper itself, so bindService and unbindService go through ContextWrapper to the wrapped
     * base context.
     */
    private final Context mContext = this;

    /**
     * Leaves mXSpaceFileId at -1; the other constructor sets it.
     */
    public MDIAppFrameHelper(Context base, int activityCode, int taskId, String filePath, String fileTag, boolean isCallingFromHome, MDIAppFrameListener listener) {
        super(base);
        mActivityCode = activityCode;
        mFilePath = filePath;
        mFileTag = fileTag;
        mListener = listener;
        mIsCallingFromHome = isCallingFromHome;
        mTaskId = taskId;
    }

    public MDIAppFrameHelper(Context base, int activityCode, int taskId, String filePath, String fileTag, boolean isCallingFromHome, int xSpaceFileId, MDIAppFrameListener listener) {
        super(base);
        mActivityCode = activityCode;
        mFilePath = filePath;
        mFileTag = fileTag;
        mListener = listener;
        mIsCallingFromHome = isCallingFromHome;
        mTaskId = taskId;
        mXSpaceFileId = xSpaceFileId;
    }

    public void changeFileStatus(int taskId, boolean isOpenFail) {
        if (mFrameService != null) {
            try {
                mFrameService.changeFileStatus(taskId, isOpenFail);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    public void changeForceCloseStatus(int taskId, boolean isForceClose) {
        if (mFrameService != null) {
            try {
                mFrameService.changeForceCloseStatus(taskId, isForceClose);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With a live service, sends the active client list to the listener with event code -1.
     * Without one, it only starts binding, and the list arrives once onServiceConnected calls this
     * method.
     */
    public void checkTaskUpdate() {
        if (mFrameService != null) {
            try {
                String taskList = mFrameService.getActiveAppFrameClientList();
                if (mListener != null) {
                    mListener.onTaskList(taskList, -1);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            connect();
        }

    }

    /**
     * Returns the active client list, or null when the service is not connected or the remote call
     * fails.
     */
    public String checkoutNum() {
        if (mFrameService != null) {
            try {
                return mFrameService.getActiveAppFrameClientList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean connect() {
        // Repeated calls while bound do nothing and return true. If bindService returns false, the
        // flag stays false and a later call tries again.
        if (!mIsBind) {
            Intent intent = new Intent();
            // An implicit intent limited to this app's package. BIND_AUTO_CREATE creates the
            // service if it is not running.
            intent.setAction("com.syrotro.vivo.file.door.multiprocess.aidl.IAppFrameManager");
            intent.setPackage(mContext.getPackageName());
            mIsBind = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
        return mIsBind;
    }

    public void disconnect() {
        // Clears mIsBind first. Unregister and removeActivity run only while the service object is
        // present, so after onServiceDisconnected only the unbind happens.
        if (mIsBind) {
            mIsBind = false;
            if (mFrameService != null) {
                if (mIsRegisterCallback) {
                    try {
                        // The flag clears only when the service reports that the callback was
                        // removed.
                        mIsRegisterCallback = !mFrameService.unregisterCallback(mFrameManagerCallback);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    mFrameService.removeActivity(mActivityCode);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mContext.unbindService(mConnection);
            mFrameService = null;
        }
    }

    public void fileNameChanged(int taskId, String fileName) {
        if (mFrameService != null) {
            try {
                mFrameService.updateFileName(taskId, fileName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public int getXSpaceFileId() {
        return mXSpaceFileId;
    }

    public void setXSpaceFileId(int xSpaceFileId) {
        mXSpaceFileId = xSpaceFileId;
    }

    public boolean isIsCallingFromHome() {
        return mIsCallingFromHome;
    }

    public void setIsCallingFromHome(boolean isCallingFromHome) {
        mIsCallingFromHome = isCallingFromHome;
    }

    /**
     * Does nothing when not connected. Unlike the other forwarding methods, it lets
     * RemoteException reach the caller.
     */
    public void lunchNewHomeTask() throws RemoteException {
        if (mFrameService != null) {
            mFrameService.lunchHomeTask();
        }
    }

    public void removeTaskRecord(String taskIds) {
        if (mFrameService != null) {
            try {
                mFrameService.removeTaskRecord(taskIds);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isIsNormalExist() {
        return mIsNormalExist;
    }

    public void setIsNormalExist(boolean isNormalExist) {
        mIsNormalExist = isNormalExist;
    }

    public void updateTaskLookTime(int taskId) {
        if (mFrameService != null) {
            try {
                mFrameService.updateTaskLookTime(taskId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The callback stub relays the service's four queries to the first four methods.
     * checkTaskUpdate delivers task lists to onTaskList.
     */
    public interface MDIAppFrameListener {

        /**
         * 获取请求码
         */
        int getActivityCode();

        /**
         * 是否在后台
         */
        boolean isBackground();

        /**
         * 是否需要保存
         *
         * @return true need save
         */
        boolean needSave();

        /**
         * 进程被调度完成
         *
         * @return true 是否 执行完成 true 执行完成
         */
        boolean onScheduleFinish();

        void onTaskList(String taskList, int eventCode);


    }
}
