/*
 * Keeps, in one service process, a registry of document activities that run in other processes,
 * each entry holding the activity's binder, a slot code, its task id, file path, uri tag, view
 * time and file id. A client asks the binder for a free slot offset for its document type, may
 * reserve that code with setOnStartActivity, then records itself with putActivity; lookups by
 * path, tag, file id or code all read the same live list. When a client's binder dies or its task
 * disappears, the entry moves to a dead list, and its slot stays busy there while the old binder
 * still answers pings. Registered callbacks let the service ask activities to finish, both to make
 * room when a type's slots fill and to close them all. The service also tracks a home task, and
 * brings it to the front or starts a new one when a client unregisters from home.
 */
package com.syrotro.multiprocess;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.syrotro.vivo.file.door.multiprocess.aidl.IAppFrameManager;
import com.syrotro.vivo.file.door.multiprocess.aidl.IAppFrameManagerCallback;
import com.syrotro.architecture.DeviceInfo;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.architecture.tools.RxBaseHelper;
import com.syrotro.utils.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppFrameManagerService extends Service {

    /**
     * Slots per document type: each type owns codes base to base+4, so base 4096 spans 4096 to
     * 4100.
     */
    public static final int ACTIVITY_STACK_SIZE = 5;


    /**
     * Live clients in the order putActivity added them; lookups return the first match, and
     * getUnusedActivityCode falls back to the first in-range entry here.
     */
    private LinkedList<AppFrameClient> mActivityClientList = new LinkedList<>();
    /**
     * Clients whose binder died or whose task disappeared; their code stays busy while the old
     * binder still answers pingBinder.
     */
    private LinkedList<AppFrameClient> mActivityClientDeadList = new LinkedList<>();
    /**
     * Activity callbacks; each beginBroadcast must be paired with finishBroadcast, which the
     * finally blocks below do.
     */
    private RemoteCallbackList<IAppFrameManagerCallback> mCallbacks = new RemoteCallbackList<>();
    /**
     * Task id given by registerHomeTaskId, -1 when none; unregisterCallbackFromHome only looks for
     * the home task when this is 0 or more.
     */
    private int homeTaskId = -1;

    /**
     * Code reserved by setOnStartActivity for an activity still starting, -1 when none;
     * putActivity clears it, so only one reservation is held at a time.
     */
    private int onStartActivityCode = -1;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * service.
     */
    private Handler mHandler = new Handler();
    /**
     * Besides serving calls, this object is the lock: the binder's synchronized blocks use it, and
     * binderDied locks it too.
     */
    private final ManagerBinder mBinder = new ManagerBinder();

    /**
     * Returns true when any running process name contains the given text; it is a substring match,
     * so "abc" also matches "abc:remote".
     */
    private boolean enumProcess(String strProcessName) {

        // 1) 获得ActivityManager
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        // 2) 通过调用ActivityManager的getRunningAppProcesses()方法获得系统里所有正在运行的进程
        List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();

        for (Iterator<ActivityManager.RunningAppProcessInfo> iterator = appProcessList.iterator(); iterator
                .hasNext(); ) {
            ActivityManager.RunningAppProcessInfo appProcessInfo = (ActivityManager.RunningAppProcessInfo) iterator
                    .next();

            // 进程名
            String processName = appProcessInfo.processName;
            if (processName.contains(strProcessName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a set of this app's task ids as strings, each key mapped to itself; ids of 0 or less
     * are left out.
     */
    private Map<String,String> getTaskMap() {
        Map<String, String> map = new HashMap<>();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.AppTask> taskList = am.getAppTasks();
            for (ActivityManager.AppTask task : taskList) {
                int taskId = task.getTaskInfo().id;
                if (taskId > 0) {
                    map.put(String.valueOf(taskId), String.valueOf(taskId));
                }
            }
        }
        return map;
    }

    /**
     * Returns an offset 0 to 4 within the type's slots, not a code, or -1. An offset is free when
     * no live client holds base+offset, it is not the reserved start code, and no dead client with
     * that code still answers pings. Example: base 8192 with live codes 8192 and 8193 and nothing
     * reserved gives 2.
     */
    private int getUnusedActivityCode(int baseCode) {
        for (int index = 0; index < ACTIVITY_STACK_SIZE; index++) {
            int code = baseCode + index;

            boolean isBusy = false;
            for (int jndex = 0; jndex < mActivityClientList.size(); jndex++) {
                AppFrameClient client = mActivityClientList.get(jndex);
                if (client==null) {
                    continue;
                }
                if (client.getCode() == code) {
                    isBusy = true;
                    break;
                }
            }

            // The reserved code is not in the live list until putActivity runs, so it is counted
            // as busy here.
            if (code == onStartActivityCode) {
                isBusy = true;
            }

            if (!isBusy) {
                for (int jndex = 0; jndex < mActivityClientDeadList.size(); jndex++) {
                    AppFrameClient client = mActivityClientDeadList.get(jndex);
                    if (client.getCode() != code) {
                        continue;
                    }

                    // A dead entry whose binder still answers keeps the slot; one that no longer
                    // answers is dropped, and the slot becomes free.
                    if (client.getBinder().pingBinder()) {
                        isBusy = true;
                    } else {
                        // Removing inside the indexed loop works only because the loop breaks
                        // right after.
                        AppFrameClient clientFreed = mActivityClientDeadList.remove(jndex);
                        Log.i("__MDI", "AppFrameManagerService.clientFreed = ("
                                + AppFrameClient.getCode2(clientFreed) + "), mTaskId = "
                                + AppFrameClient.getTaskId2(clientFreed) + ", mFilePath = "
                                + AppFrameClient.getPath2(clientFreed));
                    }

                    // Only the first dead entry with this code is checked.
                    break;
                }
            }

            if (!isBusy) {
                // Before handing out a free slot, asks idle background activities of this type to
                // close if its slots are nearly full.
                maintainUsableActivity(baseCode);
                return index;
            }
        }
        // No free offset: reuses the slot of the first live client in this type's range; with base
        // 0 and codes 0 to 4 all taken, the result is the offset of whichever of them came first
        // in the list.
        for (int jndex = 0; jndex < mActivityClientList.size(); jndex++) {
            AppFrameClient client = mActivityClientList.get(jndex);
            if (client==null) {
                continue;
            }
            int code = client.getCode();
            if (code >= baseCode && code < baseCode + ACTIVITY_STACK_SIZE) {
                return code - baseCode;
            }
        }
        // Reached only when all five codes are busy without a live client in range, e.g. held by
        // the reservation or by dead entries that still answer.
        return -1;
    }

    /**
     * Does nothing until 4 or more clients are live across all types, then counts callbacks whose
     * code lies in this type's range. When at least 4 of the 5 slots report, it asks up to two of
     * them that are in the background and need no save to finish.
     */
    private void maintainUsableActivity(int baseCode) {
        if (mActivityClientList.size() < ACTIVITY_STACK_SIZE - 1) {
            return;
        }

        int callbackSize = mCallbacks.beginBroadcast();
        try {
            int backgroundNumber = 0;
            for (int index = 0; index < callbackSize; index++) {
                IAppFrameManagerCallback callback = mCallbacks.getBroadcastItem(index);
                if(callback==null){
                    continue;
                }
                // Remote call; a RemoteException from any callback goes to the catch below and
                // ends the scan.
                int code = callback.getActivityCode();
                if (code >= baseCode && code <= baseCode + ACTIVITY_STACK_SIZE - 1) {
                    backgroundNumber++;
                }
            }
            if (backgroundNumber < ACTIVITY_STACK_SIZE - 1) {
                return;
            }

            int freedNumber = 0;
            for (int index = 0; index < callbackSize; index++) {
                IAppFrameManagerCallback callback = mCallbacks.getBroadcastItem(index);
                if(callback==null){
                    continue;
                }
                int code = callback.getActivityCode();
                if (code >= baseCode && code <= baseCode + ACTIVITY_STACK_SIZE - 1) {
                    if (callback.isBackground()) {
                        boolean isNeedSave = callback.needSave();
                        if (!isNeedSave) {
                            callback.schedulingFinish();
                            Log.i("__MDI", "AppFrameManagerService.backgroundKilled = (" + code + ")");
                            // At most two activities are finished per call.
                            if (++freedNumber >= 2) {
                                break;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mCallbacks.finishBroadcast();
        }
    }

    /**
     * Moves the first live client with this code to the dead list, so its slot stays held until
     * getUnusedActivityCode finds the binder gone.
     */
    private void processDeadAppFrame(int code) {
        for (int index = 0; index < mActivityClientList.size(); index++) {
            if (mActivityClientList.get(index).getCode() == code) {
                AppFrameClient client = mActivityClientList.remove(index);
                if (mActivityClientDeadList.add(client)) {
                    Log.i("__MDI", "AppFrameManagerService.addDeadActivity = (" + code
                            + "), mTaskId = " + AppFrameClient.getTaskId2(client)
                            + ", mFilePath = " + AppFrameClient.getPath2(client));
                }
                break;
            }
        }
    }

    /**
     * Compares each live client's task id with the tasks that still exist, and moves clients whose
     * task is missing to the dead list.
     */
    private void removeInvalidTask() {
        Map<String, String> appTaskList = getTaskMap();
        // Iterates over a copy because processDeadAppFrame removes from mActivityClientList during
        // the loop.
        for (Iterator<AppFrameClient> iterator = new LinkedList<>(mActivityClientList).iterator(); iterator.hasNext(); ) {
            AppFrameClient appFrameClient = iterator.next();
            if(appFrameClient==null) {
                continue;
            }
            if (!appTaskList.containsKey(String.valueOf(AppFrameClient.getTaskId2(appFrameClient)))) {
                processDeadAppFrame(AppFrameClient.getCode2(appFrameClient));
                iterator.remove();
            }
        }
    }

    /**
     * After 500 ms on mHandler, prints running processes with their pid to standard output; with a
     * filter only names containing it, without one all of them.
     */
    private void showCurrentProcess(final String strFilter) {

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                System.out.println("current process ++++++++++");


                // 1) 获得ActivityManager
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

                // 2) 通过调用ActivityManager的getRunningAppProcesses()方法获得系统里所有正在运行的进程
                List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();

                for (Iterator<ActivityManager.RunningAppProcessInfo> iterator = appProcessList.iterator(); iterator
                        .hasNext(); ) {
                    ActivityManager.RunningAppProcessInfo appProcessInfo = (ActivityManager.RunningAppProcessInfo) iterator
                            .next();

                    // 进程名
                    String processName = appProcessInfo.processName;

                    // 进程ID
                    int pid = appProcessInfo.pid;

                    // In a filtered run, continue skips the unfiltered print below.
                    if (strFilter != null) {
                        if (processName.contains(strFilter)) {

                            System.out.println(processName + ", pid = " + pid);
                        }

                        continue;
                    }


                    System.out.println(processName + ", pid = " + pid);
                }


                System.out.println("current process ----------");
            }

        }, 500);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("__MDI", "AppFrameManagerService.onBind" + "  pid = "
                + android.os.Process.myPid() + ", intent = " + intent.toString());

        return mBinder;
    }

    @Override
    public void onDestroy() {
        Log.i("__MDI", "AppFrameManagerService.onDestroy");
        // Unregisters all callbacks and stops later broadcasts.
        mCallbacks.kill();

        File file = new File(FileUtil.USER_TEMP_CONTENT_PATH);
        if (file.exists()) {
            // Passes a span of two days in milliseconds, 2*24*3600*1000 = 172,800,000, which fits
            // in an int.
            FileUtil.deleteTimeSlotFiles(file, 2 * 24 * 3600 * 1000);
        }
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i("__MDI", "AppFrameManagerService.onRebind" + "  pid = "
                + android.os.Process.myPid() + ", intent = " + intent.toString());

        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("__MDI", "AppFrameManagerService.onUnbind" + "  pid = "
                + android.os.Process.myPid() + ", intent = " + intent.toString());
        return super.onUnbind(intent);
    }

    public void removeTaskByPath(String path) {
    }

    /**
     * Calls arrive on binder threads; the methods that lock do so on this binder, the same lock
     * binderDied takes.
     */
    private class ManagerBinder extends IAppFrameManager.Stub {

        @Override
        public void changeFileStatus(int taskId, boolean edit) {
            for (AppFrameClient client : mActivityClientList) {
                if (client.getTaskId() == taskId) {
                    client.setEdit(edit);
                    break;
                }
            }
        }

        @Override
        public void changeForceCloseStatus(int taskId, boolean forceClose) {
            for (AppFrameClient client : mActivityClientList) {
                if (client.getTaskId() == taskId) {
                    client.setForceClose(forceClose);
                    break;
                }
            }
        }

        @Override
        public String getActiveAppFrameClientList() throws RemoteException, IllegalArgumentException {

            JSONObject jsonObject = new JSONObject();
            synchronized (this) {
                // Prunes clients whose task has gone before listing, so the result names only
                // existing tasks.
                removeInvalidTask();

                if (mActivityClientList == null || mActivityClientList.size() == 0) {
                } else {
                    try {
                        // 创建一个JSONArray用来保存所有活动的客户端信息
                        JSONArray aJSONArray = new JSONArray();
                        // 挨个将客户端信息取出并添加到JSONArray中
                        for (AppFrameClient client : mActivityClientList) {
                            JSONObject obj = new JSONObject();
                            obj.put("code", AppFrameClient.getCode2(client));
                            obj.put("taskId", AppFrameClient.getTaskId2(client));
                            obj.put("path", AppFrameClient.getPath2(client));
                            obj.put("edit", client.isEdit());
                            obj.put("forceClose", client.isForceClose());
                            aJSONArray.put(obj);
                        }

                        // 将客户端信息列表添加到JSONObject中
                        jsonObject.put("result", aJSONArray);
                        // 再将home的TaskId添加到JSONObject中
                        jsonObject.put("homeTaskId", homeTaskId);
                    } catch (JSONException e) {
                        // 将JSON异常转换为RemoteException抛出
                        throw new RemoteException(e.getMessage());
                    }
                }
            }
            return jsonObject.toString();
        }

        @Override
        public int getActiveClientListSize() throws RemoteException {
            // Counts live entries without pruning vanished tasks, so it can exceed what
            // getActiveAppFrameClientList lists.
            return mActivityClientList.size();
        }

        @Override
        public int getActivityCode(String path) {
            int code = -1;
            synchronized (this) {
                for (int index = 0; index < mActivityClientList.size(); index++) {
                    AppFrameClient client = mActivityClientList.get(index);

                    if (path != null) {
                        if (client != null && client.getPath().compareToIgnoreCase(path) == 0) {
                            code = client.getCode();
                            Log.i("__MDI", "AppFrameManagerService.getActivityCode = (" + code + ")"
                                    + ", mTaskId = " + AppFrameClient.getTaskId2(client)
                                    + ", mFilePath = " + AppFrameClient.getPath2(client));
                            break;
                        }
                    }
                }
            }
            return code;
        }

        /**
         * The code of the live client opened from this uri tag, the one viewed last when several
         * are; -1 for a null or empty tag or none.
         */
        @Override
        public int getActivityCodeUseUriTag(String tag) {
            int code = -1;
            long latest = Long.MIN_VALUE;
            synchronized (this) {
                if (tag == null || tag.isEmpty()) {
                    return -1;
                }
                for (AppFrameClient client : mActivityClientList) {
                    // Because of >=, on equal times the later entry in the list wins.
                    if (client != null && tag.equals(client.tag) && client.time >= latest) {
                        latest = client.time;
                        code = client.getCode();
                    }
                }
            }
            return code;
        }

        @Override
        public int getActivityCodeUseXFileId(int id) {
            synchronized (this) {
                for (AppFrameClient client : mActivityClientList) {
                    if (client != null && client.fileId == id) {
                        return client.getCode();
                    }
                }
            }
            return -1;
        }

        /** True while no client holds an activity code. */
        @Override
        public boolean isOriginalState() {
            synchronized (this) {
                for (AppFrameClient client : mActivityClientList) {
                    if (client != null && client.getCode() != -1) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Each type passes its own base; the bases are 4096 apart (0, 4096, 8192, 12288, 16384),
         * so the five-code ranges never overlap.
         */
        @Override
        public int getActivityIndexForPdf() {
            synchronized (this) {
                return getUnusedActivityCode(12288);
            }
        }

        @Override
        public int getActivityIndexForPg() {
            synchronized (this) {
                return getUnusedActivityCode(8192);
            }
        }

        @Override
        public int getActivityIndexForSs() {
            synchronized (this) {
                return getUnusedActivityCode(4096);
            }
        }

        @Override
        public int getActivityIndexForTxt() {
            synchronized (this) {
                return getUnusedActivityCode(16384);
            }
        }

        @Override
        public int getActivityIndexForWp() {
            synchronized (this) {
                return getUnusedActivityCode(0);
            }
        }

        @Override
        public int getActivityTaskId(int code) {
            int taskId = -1;
            synchronized (this) {
                for (int index = 0; index < mActivityClientList.size(); index++) {
                    AppFrameClient client = mActivityClientList.get(index);
                    if (client.getCode() == code) {
                        taskId = client.getTaskId();
                        break;
                    }
                }
            }
            return taskId;
        }

        @Override
        public void lunchHomeTask() {
            // Always starts a fresh home activity in a new task, whether or not a home task
            // exists.
            lunchNewHomeTask();
        }

        @Override
        public boolean putActivity(IBinder binder, int code, int taskId, String path, String tag, long time, int xFileId) {
            boolean result = false;
            synchronized (this) {
                AppFrameClient client = new AppFrameClient(binder, code, taskId, path);
                client.tag = tag;
                client.time = time;
                client.fileId = xFileId;
                result = mActivityClientList.add(client);
                if (result) {
                    Log.i("__MDI", "AppFrameManagerService.putActivity = (" + code
                            + "), mTaskId = " + taskId + ", mFilePath = " + path);

                    onStartActivityCode = -1;
                }
            }
            return result;
        }

        @Override
        public boolean registerCallback(IAppFrameManagerCallback callback, int code) {
            // The code argument is not stored; maintainUsableActivity asks each callback for its
            // code instead.
            mCallbacks.register(callback);
            return true;
        }

        @Override
        public void registerDeviceType(int deviceType) {
            // The device type later chooses which main activity lunchNewHomeTask starts.
            DeviceInfo.set(deviceType);
        }

        @Override
        public void registerHomeTaskId(int taskId) {
            homeTaskId = taskId;
        }

        @Override
        public boolean removeActivity(int code) {
            boolean result = false;
            synchronized (this) {
                for (int index = 0; index < mActivityClientList.size(); index++) {
                    AppFrameClient client = mActivityClientList.get(index);
                    if (client == null) {
                        continue;
                    }
                    if (client.getCode() == code) {
                        client.getBinder().unlinkToDeath(client, 0);
                        client = mActivityClientList.remove(index);
                        if (client != null) {
                            Log.i("__MDI", "AppFrameManagerService.removeActivity = ("
                                    + AppFrameClient.getCode2(client)
                                    + "), mTaskId = " + AppFrameClient.getTaskId2(client)
                                    + ", mFilePath = " + AppFrameClient.getPath2(client));
                        }
                        result = true;
                        break;
                    }
                }
            }
            return result;
        }

        @Override
        public synchronized void removeAllActivity() {
            int callbackSize = mCallbacks.beginBroadcast();
            try {
                for (int i = 0; i < callbackSize; i++) {
                    IAppFrameManagerCallback callback = mCallbacks.getBroadcastItem(i);
                    callback.schedulingFinish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mCallbacks.finishBroadcast();
            }
        }

        @Override
        public void removeTaskByPath(String path) throws RemoteException {
            // An unknown path gives code -1; the two lookups each take the lock separately.
            int code = getActivityCode(path);
            int taskId = getActivityTaskId(code);

            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.AppTask> taskList = am.getAppTasks();
                for (ActivityManager.AppTask task : taskList) {
                    if (task.getTaskInfo().id == taskId) {
                        // Finishes and removes this app's task with that id; the registry entry is
                        // not touched here.
                        task.finishAndRemoveTask();
                    }
                }
            }
        }

        /** Drops the record of this path (compared as getActivityCode compares it). */
        @Override
        public void removeTaskRecord(String path) {
            synchronized (this) {
                for (Iterator<AppFrameClient> iterator = mActivityClientList.iterator(); iterator.hasNext(); ) {
                    AppFrameClient client = iterator.next();
                    if (client != null && path != null && client.getPath() != null
                            && client.getPath().compareToIgnoreCase(path) == 0) {
                        // Unlinked first, as in removeActivity, so the binder's later death does
                        // not move the removed entry to the dead list.
                        client.getBinder().unlinkToDeath(client, 0);
                        iterator.remove();
                        break;
                    }
                }
            }
        }

        @Override
        public void setOnStartActivity(int code) {
            onStartActivityCode = code;
        }

        @Override
        public boolean unregisterCallback(IAppFrameManagerCallback callback) {
            mCallbacks.unregister(callback);
            return true;
        }

        @Override
        public boolean unregisterCallbackFromHome(IAppFrameManagerCallback callback) {
            mCallbacks.unregister(callback);
            boolean homeAlive = false;
            ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = "";
            if (mActivityManager != null) {
                if (homeTaskId >= 0) {
                    for (ActivityManager.AppTask task : mActivityManager.getAppTasks()) {
                        if (task.getTaskInfo().id == homeTaskId) {
                            homeAlive = true;
                            Loger.w("home package name:"+task.getTaskInfo().baseActivity.getPackageName());
                            packageName = task.getTaskInfo().baseActivity.getPackageName();
                            break;
                        }
                    }

                }
                Loger.w("home task is alive:" + homeAlive);
                if (homeAlive) {
                    // 将home任务移到前台，并在稍后确认其确实处于前台
                    mActivityManager.moveTaskToFront(homeTaskId, ActivityManager.MOVE_TASK_WITH_HOME);
                    // The check needs the package name of the task's base activity to compare
                    // process names.
                    if(!TextUtils.isEmpty(packageName)){
                        ensureForeground(packageName);
                    }
                } else {
                    lunchNewHomeTask();
                }
            }
            return true;
        }

        @Override
        public void unregisterHomeTaskId() {
            homeTaskId = -1;
        }

        /**
         * The task's document was saved under another path: the record follows it, and its uri tag
         * and file id, which named the old file, are cleared.
         */
        @Override
        public void updateFileName(int taskId, String path) {
            synchronized (this) {
                for (AppFrameClient client : mActivityClientList) {
                    if (client != null && client.getTaskId() == taskId) {
                        client.path = path;
                        // An empty tag makes getActivityCodeUseUriTag return -1 at once, so this
                        // entry can no longer be found by tag.
                        client.tag = "";
                        client.fileId = -1;
                        break;
                    }
                }
            }
        }

        /** The task's document was viewed now (getActivityCodeUseUriTag prefers the latest). */
        @Override
        public void updateTaskLookTime(int taskId) {
            synchronized (this) {
                for (AppFrameClient client : mActivityClientList) {
                    if (client != null && client.getTaskId() == taskId) {
                        client.time = System.currentTimeMillis();
                        break;
                    }
                }
            }
        }

        /**
         * After 100 ms, looks for a running process named exactly packageName with foreground
         * importance; if there is none, it starts a new home task.
         */
        private void ensureForeground(String packageName){
            RxBaseHelper.delayRun(100, TimeUnit.MILLISECONDS, () -> {
                boolean front = false;
                for (ActivityManager.RunningAppProcessInfo info :
                        ((ActivityManager) AppFrameManagerService.this.getSystemService(ACTIVITY_SERVICE)).getRunningAppProcesses()) {
                    if(info.processName.equals(packageName)&& info.importance==ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                        front = true;
                    }
                }
                if(!front){
                    lunchNewHomeTask();
                }
            });
        }

        private void lunchNewHomeTask() {
            String mainActivityName = "";
            // Device type 1 starts the desk main activity, 3 the minipad one, and any other value
            // the phone one.
            switch (DeviceInfo.getCurrentDeviceType()){
                case 1:
                    mainActivityName = "com.syrotro.office.desk.ui.DeskMainActivity";
                    break;
                case 3:
                    mainActivityName = "com.syrotro.office.minipad.ui.MiniPadMainActivity";
                    break;
                default:
                    mainActivityName = "com.syrotro.office.phone.ui.PhoneMainActivity";
                    break;
            }
            Intent intent = new Intent();
            ComponentName component = new ComponentName(getPackageName(), mainActivityName);
            intent.setComponent(component);
            // NEW_TASK is required to start an activity from a service context; MULTIPLE_TASK with
            // it makes a new task even when one for this activity already exists.
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK
            );
            startActivity(intent);
        }
    }

    /**
     * One registry entry; as the binder's death recipient, it moves itself to the dead list when
     * the remote process dies.
     */
    private class AppFrameClient implements IBinder.DeathRecipient {

        private final IBinder binder;
        private final int code;
        private String path;
        private int taskId;
        private boolean edit = false;
        private boolean forceClose = false;
        /** Uri tag, open time and file id given by putActivity. */
        private String tag;
        private long time;
        private int fileId = -1;

        AppFrameClient(IBinder binder, int code, int taskId, String path) {
            this.binder = binder;
            this.code = code;
            this.path = path;
            this.taskId = taskId;
            Loger.d(System.identityHashCode(binder) + "\t" + path);
            try {
                // If the binder is already dead, linkToDeath throws; the error is only printed,
                // and the entry is still built and added with no death notice to come.
                binder.linkToDeath(this, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /**
         * Static readers used in the log lines.
         */
        static int getCode2(AppFrameClient client) {
            return client.code;
        }

        static int getTaskId2(AppFrameClient client) {
            return client.taskId;
        }

        static String getPath2(AppFrameClient client) {
            return client.path;
        }

        // 任何时候，只要与该binder对象的宿主进程断开了连接，就会回调死亡接收器的该方法。
        @Override
        public void binderDied() {
            // Runs on a binder thread; it takes the ManagerBinder lock so the move does not
            // interleave with the list changes made under that lock.
            synchronized (mBinder) {
                processDeadAppFrame(code);
            }
        }

        public IBinder getBinder() {
            return binder;
        }

        public int getCode() {
            return code;
        }

        public String getPath() {
            return path;
        }

        int getTaskId() {
            return taskId;
        }

        public boolean isEdit() {
            return edit;
        }

        public boolean isForceClose() {
            return forceClose;
        }

        public void setEdit(boolean edit) {
            this.edit = edit;
        }

        public void setForceClose(boolean forceClose) {
            this.forceClose = forceClose;
        }
    }
}
