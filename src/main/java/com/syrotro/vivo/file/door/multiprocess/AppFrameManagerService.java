/*
 * Keeps a registry of open document windows for the app's processes and serves it to them through
 * the ManagerBinder stub. Each window is identified by an integer code: a base of 0, 4096, 8192,
 * 12288 or 16384 picks the type, and a small offset picks the slot. A caller first asks
 * getActivityIndexFor* for a free offset and then registers the window with putActivity. That call
 * links to the window's binder, so the window's death moves its entry from the active list to the
 * dead list. On phone devices both lists are saved as JSON in a single LitePal TaskRecordInfo row
 * and restored in onCreate. Changes are announced with broadcasts, and the registry lists are
 * mostly guarded by the service instance's monitor.
 */
package com.syrotro.vivo.file.door.multiprocess;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syrotro.android.file.BaseFileConfig;
import com.syrotro.android.file.object.dao.TaskRecordInfo;
import com.syrotro.android.file.utils.SharedPreferencesUtil;
import com.syrotro.architecture.DeviceInfo;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.architecture.tools.RxBaseHelper;
import com.syrotro.vivo.file.door.multiprocess.aidl.IAppFrameManager;
import com.syrotro.vivo.file.door.multiprocess.aidl.IAppFrameManagerCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class AppFrameManagerService extends Service {

    /**
     * Broadcast actions sent by this service. task_added follows a successful putActivity,
     * task_change follows any change to the lists, and forcefinish carries the target task in the
     * "taskId" int extra.
     */
    public final static String ACTION_TASK_ADDED = "task_added";
    public final static String ACTION_TASK_CHANGE = "task_change";
    public final static String ACTION_FORCE_FINISH = "forcefinish";
    //用于计算已经打开Task
    private final List<AppFrameClient> mActivityClientList = Collections.synchronizedList(new LinkedList<>());
    /**
     * Holds entries whose window binder died. It is a plain LinkedList, so it is touched inside
     * the service lock, which processDeadAppFrame takes because it is a synchronized method. An
     * entry here keeps its code reserved in getUnusedActivityCode for as long as its process still
     * shows up as running.
     */
    private final LinkedList<AppFrameClient> mActivityClientDeadList = new LinkedList<>();
    /**
     * Base number of slots per document type. The slot count is recomputed in several methods as
     * this value on non-phones and this value plus one on phones, so 5 or 6.
     */
    public final static int ACTIVITY_STACK_SIZE = 5;
    /**
     * Callbacks registered by the document windows. Every walk over them is bracketed by
     * beginBroadcast and finishBroadcast.
     */
    private final RemoteCallbackList<IAppFrameManagerCallback> mCallbacks = new RemoteCallbackList<>();
    /**
     * Task id of the home screen task, or -1 when none is registered. It is written by
     * registerHomeTaskId and unregisterHomeTaskId without the service lock.
     */
    private int homeTaskId = -1;
    /**
     * Code of a window that is being launched but has not called putActivity yet. putActivity
     * resets it to -1 once the window is added.
     */
    private int onStartActivityCode = -1;


    /**
     * Plain broadcast with no extras, so receivers must query the binder for the new state.
     */
    private void broadCastTaskAdded() {
        Intent intent = new Intent();
        intent.setAction(ACTION_TASK_ADDED);
        sendBroadcast(intent);
    }

    private void broadCastTaskChange() {
        Loger.d("-");
        Intent intent = new Intent();
        intent.setAction(ACTION_TASK_CHANGE);
        sendBroadcast(intent);
    }

    /**
     * Returns true as soon as any running process name contains processName as a substring, not
     * only on an exact match.
     */
    private boolean enumProcess(String processName) {
        ActivityManager am = (ActivityManager)
                getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.processName.contains(processName)) {
                Loger.w(info.processName + " " + processName);
                return true;
            } else {
                Loger.d(info.processName + " " + processName);
            }
        }
        return false;
    }

    /**
     * Maps a code to a type flag: 1, 2, 4, 8 or 16. For example, on a phone the slot count is 6,
     * so code 4099 falls in [4096, 4102) and returns 2, while 4102 returns -1. The ranges do not
     * overlap, so testing TXT before PDF changes nothing.
     */
    private int getFileType(int code) {
        int fileTypeCount = !DeviceInfo.isPhone() ? ACTIVITY_STACK_SIZE : ACTIVITY_STACK_SIZE + 1;
        if (code >= 0 && code < fileTypeCount) { // WP
            return 1;
        }
        if (code >= 4096 && code < fileTypeCount + 4096) {// SS
            return 2;
        }
        if (code >= 8192 && code < fileTypeCount + 8192) {// PG
            return 4;
        }
        if (code >= 16384 && code < fileTypeCount + 16384) {// TXT
            return 16;
        }
        if (code >= 12288 && code < fileTypeCount + 12288) {// PDF
            return 8;
        }
        return -1;
    }

    /**
     * Builds the process name from a fixed prefix, the type string and the offset from the range
     * base. For example, code 8194 gives the prefix followed by "PG2". It returns null when either
     * helper rejects the code.
     */
    private String getProcessName(int code) {
        int startVal = getProcessStartCode(code);
        String type = getProcessType(code);
        if (startVal >= 0 && type != null) {
            return "com.syrotro.vivo.office:yozo.Office." + type + (code - startVal);
        }
        return null;
    }

    /**
     * Tests only upper bounds, in increasing order, so the first bound above the code wins. Any
     * negative code yields 0, and codes at or past 16384 plus the slot count yield -1.
     */
    private int getProcessStartCode(int code) {
        int fileTypeCount = !DeviceInfo.isPhone() ? ACTIVITY_STACK_SIZE : ACTIVITY_STACK_SIZE + 1;
        if (code < fileTypeCount) {// WP
            return 0;
        }
        if (code < 4096 + fileTypeCount) {// SS
            return 4096;
        }
        if (code < 8192 + fileTypeCount) {// PG
            return 8192;
        }
        if (code < 12288 + fileTypeCount) {// PDF
            return 12288;
        }
        if (code < 16384 + fileTypeCount) {// TXT
            return 16384;
        }
        return -1;
    }

    /**
     * Uses the same thresholds in the same order as getProcessStartCode, so the two always pick
     * matching ranges and getProcessName stays consistent.
     */
    private String getProcessType(int code) {
        int fileTypeCount = !DeviceInfo.isPhone() ? ACTIVITY_STACK_SIZE : ACTIVITY_STACK_SIZE + 1;
        if (code < fileTypeCount) {// WP
            return "WP";
        }
        if (code < 4096 + fileTypeCount) {// SS
            return "SS";
        }
        if (code < 8192 + fileTypeCount) {// PG
            return "PG";
        }
        if (code < 12288 + fileTypeCount) {// PDF
            return "PDF";
        }
        if (code < 16384 + fileTypeCount) {// TXT
            return "TXT";
        }
        return null;
    }

    /**
     * Returns a free offset (0..slots-1) for the range starting at baseCode, not a full code, or
     * -996 when nothing is free. For example, with base 4096 and active clients holding 4096 and
     * 4097 with real task ids, offsets 0 and 1 are skipped and 2 is returned. Callers hold the
     * service lock, which covers both lists and the dead-list removal below.
     */
    private int getUnusedActivityCode(int baseCode) {
        int ACTIVITY_MAX_STACK_SIZE = !DeviceInfo.isPhone() ? ACTIVITY_STACK_SIZE : ACTIVITY_STACK_SIZE + 1;
        Loger.d("Client List Size " + mActivityClientList.size());
        for (int index = 0; index < ACTIVITY_MAX_STACK_SIZE; index++) {
            int code = index + baseCode;
            boolean unusable = false;

            for (int i = 0; i < mActivityClientList.size(); i++) {
                AppFrameClient client = mActivityClientList.get(i);
                if (client == null) {
                    continue;
                }
                int clientCode = client.getCode();
                Loger.w(client.getPath());
                Loger.w("clientCode:" + clientCode);
                // This test compares the candidate with the launching code but not with
                // clientCode. It only needs some client in the list to have a task id, and it does
                // not break, so the scan goes on.
                if (code == onStartActivityCode && client.getTaskId() != -1) {
                    // 正在启动的code也视为已占用
                    unusable = true;
                }
                // Entries restored from storage have task id -1, so they never block a slot here.
                if (clientCode == code && client.getTaskId() != -1) {
                    unusable = true;
                    break;
                }
            }
            if (unusable) {
                continue;
            }
            // 进一步判断处于死亡列表的undead APP FRAME
            for (int i = 0; i < mActivityClientDeadList.size(); i++) {
                AppFrameClient client = mActivityClientDeadList.get(i);
                if (client == null) {
                    continue;
                }
                int clientCode = client.getCode();
                if (clientCode == code) {
                    // Same name as getProcessName; enumProcess matches by substring.
                    String processName = getProcessName(code);
                    // A dead entry with this code blocks the slot only while a process with the
                    // matching name is still running. Otherwise the stale entry is dropped and the
                    // slot counts as free. Removing inside the loop is fine because break follows
                    // right away.
                    if (enumProcess(processName)) {
                        unusable = true;
                        break;
                    } else {
                        mActivityClientDeadList.remove(i);
                        break;
                    }
                }
            }
            // maintainUsableActivity runs only when a free slot has been found, just before the
            // offset is returned.
            if (!unusable) {
                maintainUsableActivity(baseCode);
                return index;
            }
        }
        //手机版本 打开最多的情况
        if (DeviceInfo.isPhone()) {
            // Phone-only fallback when every slot is taken: it reuses the offset of the first
            // active client whose code lies in [baseCode, baseCode+5). That range leaves out the
            // sixth phone slot.
            for (int i = 0; i < mActivityClientList.size(); i++) {
                AppFrameClient client = mActivityClientList.get(i);
                if (client == null) {
                    continue;
                }
                int clientCode = client.getCode();
                if (clientCode >= baseCode && clientCode < baseCode + ACTIVITY_STACK_SIZE) {
                    return clientCode - baseCode;
                }
            }
        }
        Loger.e("打开满了");
        // Sentinel that callers must treat as "no slot available".
        return -996;
    }

    /**
     * Rebuilds history entries from the first TaskRecordInfo row. Each entry gets a null binder,
     * code -1 and task id -1, so it never links to death, never reserves a slot and fails isValid.
     * Records are skipped when their real path is empty, the file no longer exists, or they carry
     * an xSpace id. Any exception ends the restore, and entries already added stay in the list.
     */
    private void initTaskRecord() {
        try {
            List<TaskRecordInfo> recordList = LitePal.findAll(TaskRecordInfo.class);
            String taskRecord = "";
            if (recordList != null && recordList.size() > 0) {
                taskRecord = recordList.get(0).getTaskRecord();
            }
            if (taskRecord == null || taskRecord.length() <= 0) {
                return;
            }
            List<RecordData> list = new Gson().fromJson(taskRecord, new TypeToken<List<RecordData>>() {
            }.getType());
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    RecordData data = list.get(i);
                    if (data == null) {
                        continue;
                    }

                    if (data.realPath == null || data.realPath.length() <= 0) {
                        continue;
                    }
                    if (!new File(data.realPath).exists()) {
                        continue;
                    }
                    // 跳过带有xSpace文件id的记录
                    if (data.xSpaceFileId != -1) {
                        continue;
                    }
                    // The type is taken from the stored code even though the rebuilt entry's own
                    // code is -1, so removeUnnecessaryTask can still count it per type.
                    int fileType = getFileType(data.code);
                    AppFrameClient frameClient = new AppFrameClient(null, -1, -1, fileType,
                            data.path, data.realPath, data.tag, data.time, -1);
                    mActivityClientList.add(frameClient);
                    Log.i("OpenProcess", "Service initTaskRecord, code = " + frameClient.getCode() + ", taskId = "
                            + frameClient.getTaskId() + ", path = " + data.path + ", tag = " + data.tag);
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Counts the valid clients of the new client's type, meaning their task still exists, and
     * splits them into unedited and edited lists, each sorted oldest first by time. Only when more
     * than 5 are valid does it pick a victim: the oldest unedited one, falling to the oldest
     * edited one when that pick is the new client itself. For example, with six valid unedited WP
     * clients at times 10..60 and the new one at 60, the time-10 client's task id is broadcast
     * with ACTION_FORCE_FINISH.
     */
    private void killOldTask(AppFrameManagerService.AppFrameClient frameClient) {
        int currentType = frameClient.getType();
        int total = mActivityClientList.size();
        List<AppFrameManagerService.AppFrameClient> list = new ArrayList<>();
        List<AppFrameManagerService.AppFrameClient> list1 = new ArrayList<>();
        int num = 0;
        for (int i = 0; i < total; i++) {
            AppFrameManagerService.AppFrameClient client = mActivityClientList.get(i);
            if (client == null || !client.isValid()) {
                continue;
            }
            if (currentType != client.getType()) {
                continue;
            }
            num++;
            if (!client.edit) {
                list.add(client);
            } else {
                list1.add(client);
            }
        }
        Collections.sort(list, (o1, o2) -> Long.compare(o1.getTime(), o2.getTime()));
        Collections.sort(list1, (o1, o2) -> Long.compare(o1.getTime(), o2.getTime()));
        AppFrameManagerService.AppFrameClient killClient = null;
        if (num > 5) {
            if (list.size() > 0) {
                killClient = list.get(0);
                if (killClient != null && killClient.equals(frameClient)) {
                    if (list1.size() > 0) {
                        killClient = list1.get(0);
                    }
                }
            } else if (list1.size() > 0) {
                killClient = list1.get(0);
            }
        }

        if (killClient != null) {
            int taskId = killClient.taskId;
            Intent intent1 = new Intent();
            intent1.setAction(ACTION_FORCE_FINISH);
            intent1.putExtra("taskId", taskId);
            sendBroadcast(intent1);
        }
    }

    private void maintainUsableActivity(int baseCode) {
        // Nothing is checked until at least four clients are registered in total.
        if (mActivityClientList.size() < 4) {
            return;
        }
        LinkedList<IAppFrameManagerCallback> compatibleCallbacks = new LinkedList<>();
        // beginBroadcast must always be matched by finishBroadcast. The finally block does this
        // even when a remote call such as getActivityCode throws.
        int num = mCallbacks.beginBroadcast();
        try {
            for (int i = 0; i < num; i++) {
                IAppFrameManagerCallback callback = mCallbacks.getBroadcastItem(i);
                if (callback == null) {
                    continue;
                }
                int code = callback.getActivityCode();
                if (code >= baseCode && code <= baseCode + ACTIVITY_STACK_SIZE - 1) {
                    compatibleCallbacks.add(callback);
                }
            }
            if (compatibleCallbacks.size() >= 4) {
                List<IAppFrameManagerCallback> killList = new ArrayList<>();
                for (int i = 0; i < mActivityClientList.size(); i++) {
                    AppFrameClient client = mActivityClientList.get(i);
                    int code = client.getCode();
                    if (code >= baseCode && code < baseCode + ACTIVITY_STACK_SIZE) {
                        for (int j = 0; j < compatibleCallbacks.size(); j++) {
                            IAppFrameManagerCallback callback = compatibleCallbacks.get(j);
                            if (callback.getActivityCode() == code && callback.isBackground() && !callback.needSave()) {
                                killList.add(callback);
                                if (killList.size() >= 2) {
                                    break;
                                }
                            }
                        }
                        if (killList.size() >= 2) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            compatibleCallbacks.clear();
            mCallbacks.finishBroadcast();
        }
    }

    /**
     * Declared synchronized on the service, the same monitor the binder methods use, because it
     * runs on a binder thread from binderDied. Only the first active entry with the code moves to
     * the dead list.
     */
    private synchronized void processDeadAppFrame(int code) {
        for (int i = 0; i < mActivityClientList.size(); i++) {
            AppFrameClient client = mActivityClientList.get(i);
            int clientCode = client.getCode();
            if (clientCode == code) {
                client = mActivityClientList.remove(i);
                mActivityClientDeadList.add(client);
                broadCastTaskChange();
                break;
            }
        }
    }

    /**
     * Removes at most one entry whose path or real path equals the given path, searching the
     * active list first. The dead list is searched only when nothing active matched. A null path
     * matches nothing, because stored paths must be non-empty before equals is tried.
     */
    private void removeExistRecord(String path) {
        int index = -1;
        int num = mActivityClientList.size();
        for (int i = 0; i < num; i++) {
            String path1 = mActivityClientList.get(i).getPath();
            if (path1 != null && path1.length() > 0 && path1.equals(path)) {
                index = i;
                break;
            }
            String path2 = mActivityClientList.get(i).getRealPath();
            if (path2 != null && path2.length() > 0 && path2.equals(path)) {
                index = i;
                break;
            }
        }
        // 清理此次记录
        if (index != -1) {
            mActivityClientList.remove(index);
        }

        if (index == -1) {
            num = mActivityClientDeadList.size();
            for (int i = 0; i < num; i++) {
                String path1 = mActivityClientDeadList.get(i).getPath();
                if (path1 != null && path1.length() > 0 && path1.equals(path)) {
                    index = i;
                    break;
                }
                String path2 = mActivityClientDeadList.get(i).getRealPath();
                if (path2 != null && path2.length() > 0 && path2.equals(path)) {
                    index = i;
                    break;
                }
            }
            // 清理此次记录
            if (index != -1) {
                mActivityClientDeadList.remove(index);
            }
        }
    }

    /**
     * Gathers entries of the type from the dead list first, then the active list, and marks those
     * with task id -1 as removable. When there are more than 5 entries of the type in total, the
     * first removable one is dropped. For example, six WP entries with one restored record lose
     * that record. Calling remove on both lists is harmless because an entry sits in only one of
     * them.
     */
    private void removeUnnecessaryTask(int currentType) {
        int total = mActivityClientList.size();
        List<AppFrameManagerService.AppFrameClient> removeList = new ArrayList<>();
        List<AppFrameManagerService.AppFrameClient> list1 = new ArrayList<>();
        // 处理死亡列表
        int totalDead = mActivityClientDeadList.size();
        for (int i = 0; i < totalDead; i++) {
            AppFrameManagerService.AppFrameClient client = mActivityClientDeadList.get(i);
            if (currentType == client.getType()) {
                if (client.taskId == -1) {
                    removeList.add(client);
                }
                list1.add(client);
            }
        }
        // 处理处于活动列表
        for (int i = 0; i < total; i++) {
            AppFrameManagerService.AppFrameClient client = mActivityClientList.get(i);
            if (currentType == client.getType()) {
                if (client.taskId == -1) {
                    removeList.add(client);
                }
                list1.add(client);
            }
        }
        if (removeList.size() >= 1 && list1.size() > 5) {
            mActivityClientList.remove(removeList.get(0));
            mActivityClientDeadList.remove(removeList.get(0));
        }
    }

    /**
     * Phone only. It writes active entries and then dead entries as RecordData JSON with an empty
     * cloud id, and replaces every TaskRecordInfo row with a single new one. The synchronized
     * block locks the service, the same monitor the binder methods hold. Any failure is swallowed,
     * so the stored state may lag behind memory.
     */
    private void saveDocumentInfo() {
        try {
            if (DeviceInfo.isPhone()) {
                List<RecordData> list = new ArrayList<>();
                for (AppFrameClient client : mActivityClientList) {
                    RecordData item = new RecordData(client.getPath(), client.getRealPath(), client.getTag(), client.getCode(), "", client.time, client.getFileId());
                    list.add(item);
                }
                for (AppFrameClient client : mActivityClientDeadList) {
                    RecordData item = new RecordData(client.getPath(), client.getRealPath(), client.getTag(), client.getCode(), "", client.time, client.getFileId());
                    list.add(item);
                }
                Gson gson = new Gson();
                synchronized (this) {
                    TaskRecordInfo info = new TaskRecordInfo();
                    String jsonStr = gson.toJson(list);
                    info.setTaskRecord(jsonStr);
                    LitePal.deleteAll(TaskRecordInfo.class);
                    info.save();
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Stamps the current time on the first active entry with this task id, ignoring -1. That time
     * sets the eviction order in killOldTask and the pick in getActivityCodeUseUriTag. It saves
     * even when no entry matched.
     */
    private void updateFileLookTime(int taskId) {
        int total = mActivityClientList.size();
        for (int i = 0; i < total; i++) {
            AppFrameClient client = mActivityClientList.get(i);
            if (client == null) {
                continue;
            }
            if (client.getTaskId() == taskId && taskId != -1) {
                mActivityClientList.get(i).setTime(System.currentTimeMillis());
                break;
            }
        }
        saveDocumentInfo();
    }

    /**
     * Produces {"result":[...],"homeTaskId":n}. An empty active list gives "{}" with no
     * homeTaskId. JSON errors are rethrown as RemoteException so they can cross the binder.
     */
    public String getActiveClientList() throws RemoteException {
        JSONObject obj = new JSONObject();
        synchronized (this) {
            if (mActivityClientList.size() != 0) {
                try {
                    JSONArray jsonArray = new JSONArray();
                    for (AppFrameClient client : mActivityClientList) {
                        JSONObject item = new JSONObject();
                        item.put("code", client.code);
                        item.put("taskId", client.taskId);
                        item.put("path", client.path);
                        item.put("edit", client.isEdit());
                        item.put("forceClose", client.isForceClose());
                        item.put("time", client.getTime());
                        item.put("tag", client.getTag());
                        jsonArray.put(item);
                    }
                    obj.put("result", jsonArray);
                    obj.put("homeTaskId", homeTaskId);
                } catch (JSONException e) {
                    throw new RemoteException(e.getMessage());
                }
            }
        }
        return obj.toString();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ManagerBinder();
    }

    /**
     * Restore and the create callback run only on phones. getActiveClientList never returns null,
     * so the callback is skipped only when it throws. The JSON is stored in
     * BaseFileConfig.clientList before the callback runs, so the callback can read it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (DeviceInfo.isPhone()) {
            initTaskRecord();
            if (BaseFileConfig.serviceOnCreateCallback != null) {
                String activelist = null;
                try {
                    activelist = getActiveClientList();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                if (activelist != null) {
                    BaseFileConfig.clientList = activelist;
                    BaseFileConfig.serviceOnCreateCallback.run();
                }
            }

        }
    }

    /**
     * Kills the callback list first, so no more callbacks are served while shutting down. It then
     * clears the latest-task keys that putActivity writes.
     */
    @Override
    public void onDestroy() {
        mCallbacks.kill();
        if (BaseFileConfig.serviceOnDestroyCallback != null) {
            BaseFileConfig.serviceOnDestroyCallback.run();
        }
        SharedPreferencesUtil instance = SharedPreferencesUtil.getInstance(this);
        instance.pickout("latestTaskId");
        instance.pickout("latestProcessName");
        instance.commit();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Searches only this app's own tasks from ActivityManager.getAppTasks for a matching id.
     */
    public boolean taskExist(int taskid) {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            for (ActivityManager.AppTask appTask : activityManager.getAppTasks()) {
                if (appTask.getTaskInfo().id == taskid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gson serializes these fields by name. Renaming one breaks reading back records saved
     * earlier.
     */
    class RecordData {
        String path;
        int code;
        String cloudFileId;
        long time;
        String realPath;
        String tag;
        int xSpaceFileId;

        public RecordData(String path, String realPath, String tag, int code, String cloudFileId, long time, int xSpaceFileId) {
            this.path = path;
            this.code = code;
            this.cloudFileId = cloudFileId;
            this.time = time;
            this.realPath = realPath;
            this.tag = tag;
            this.xSpaceFileId = xSpaceFileId;
        }
    }

    /**
     * One registry entry per window. When a binder is given, it links to its death so the entry
     * moves to the dead list. Entries with a null binder, whether restored or copied, never die.
     * equals is not overridden, so list removal and the comparison in killOldTask work by
     * identity.
     */
    private class AppFrameClient implements IBinder.DeathRecipient {

        private final IBinder binder;
        private final int code;
        private String path;
        private String realPath;
        private String tag;
        private final int taskId;
        private long time;
        private int fileId;
        private boolean edit = false;
        private boolean forceClose = false;

        private int type;

        AppFrameClient(IBinder binder, int code, int taskId, int type, String path, String realPath, String tag,
                       long time, int xSpaceFileId) {
            this.binder = binder;
            this.code = code;
            this.path = path;
            this.taskId = taskId;
            this.time = time;
            this.fileId = xSpaceFileId;
            this.realPath = realPath;
            this.tag = tag;
            this.type = type;
            Loger.d(System.identityHashCode(binder) + "\t" + path);
            if (binder != null) {
                try {
                    binder.linkToDeath(this, 0);
                } catch (RemoteException e) {
                    // 如果等待过程中，binder就挂了，会跑这里
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void binderDied() {
            // Runs on a binder thread and moves the entry by code, not by identity.
            processDeadAppFrame(code);
        }

        public IBinder getBinder() {
            return binder;
        }

        public int getCode() {
            return code;
        }

        public int getFileId() {
            return fileId;
        }

        public String getPath() {
            return path;
        }

        public String getRealPath() {
            // Never returns null, so callers can test length directly.
            if (realPath != null) {
                return realPath;
            }
            return "";
        }

        public String getTag() {
            return tag;
        }

        int getTaskId() {
            return taskId;
        }

        public long getTime() {
            return time;
        }

        public int getType() {
            return type;
        }

        public boolean isEdit() {
            return edit;
        }

        public boolean isForceClose() {
            return forceClose;
        }

        /**
         * A restored entry fails this check because its task id and code are -1. A live entry
         * fails once its task is gone from ActivityManager.
         */
        public boolean isValid() {
            return taskId != -1 && taskExist(taskId) && code >= 0;
        }

        public void setEdit(boolean edit) {
            this.edit = edit;
        }

        public void setFileId(int fileId) {
            this.fileId = fileId;
        }

        public void setForceClose(boolean forceClose) {
            this.forceClose = forceClose;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setRealPath(String realPath) {
            this.realPath = realPath;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Each bind gets its own ManagerBinder, and its methods lock the service instance, so all
     * binds share one lock.
     */
    private class ManagerBinder extends IAppFrameManager.Stub {

        /**
         * After 100 ms, checks whether the home package's process is in the foreground and
         * launches a new home task if it is not.
         */
        private void ensureForeground(final String packageName) {
            RxBaseHelper.delayRun(100, TimeUnit.MILLISECONDS, () -> checkProcessForeground(packageName));
        }

        /**
         * Returns true only when the home task cannot be found, which tells the caller to launch a
         * new one. When found, it moves the task to front and returns false. The base activity's
         * package is read only on API 23 and above. Below that the name stays empty and no
         * foreground check is scheduled.
         */
        private boolean isLunckHomeTask() {
            boolean alive = false;
            String packageName = "";
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if (manager != null) {
                if (homeTaskId >= 0) {
                    for (ActivityManager.AppTask task : manager.getAppTasks()) {
                        if (task.getTaskInfo().id == homeTaskId) {
                            alive = true;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Loger.w("home package name:" + task.getTaskInfo().baseActivity.getPackageName());
                                packageName = task.getTaskInfo().baseActivity.getPackageName();
                            }
                            break;
                        }
                    }
                }
                Loger.w("home task is alive:" + alive);
                if (alive) {
                    manager.moveTaskToFront(homeTaskId, ActivityManager.MOVE_TASK_WITH_HOME);
                    if (!TextUtils.isEmpty(packageName)) {
                        ensureForeground(packageName);
                    }
                    return false;
                }
                return true;
            }
            return false;
        }

        /**
         * Picks the main activity by device type: 1 and 3 have their own classes and every other
         * value gets the phone class. Starting an activity from a Service needs
         * FLAG_ACTIVITY_NEW_TASK, and MULTIPLE_TASK makes it open a separate task.
         */
        private void lunchNewHomeTask() {
            if (isLunckHomeTask()) {
                int homeDeviceType = DeviceInfo.getCurrentDeviceType();
                String mainClsN;
                switch (homeDeviceType) {
                    case 1:
                        mainClsN = "com.syrotro.office.desk.ui.DeskMainActivity";
                        break;
                    case 3:
                        mainClsN = "com.syrotro.office.minipad.ui.MiniPadMainActivity";
                        break;
                    default:
                        mainClsN = "com.syrotro.office.phone.ui.PhoneMainActivity";
                        break;
                }
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(getPackageName(), mainClsN));
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppFrameManagerService.this.startActivity(intent);
            }
        }

        /**
         * Compares process names exactly against the package name, so only the default process
         * counts. It needs importance FOREGROUND, not merely running.
         */
        private void checkProcessForeground(String packageName) {
            boolean alive = false;
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.processName.equals(packageName)) {
                    if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        alive = true;
                    }
                }
            }
            if (!alive) {
                lunchNewHomeTask();
            }
        }


        @Override
        public void changeFileStatus(int taskId, boolean isEdit) {
            synchronized (AppFrameManagerService.this) {
                for (AppFrameClient client : mActivityClientList) {
                    if (client.getTaskId() == taskId) {
                        client.setEdit(isEdit);
                        break;
                    }
                }
            }
        }

        @Override
        public void changeForceCloseStatus(int taskId, boolean isForceClose) {
            synchronized (AppFrameManagerService.this) {
                for (AppFrameClient client : mActivityClientList) {
                    if (client.getTaskId() == taskId) {
                        client.setForceClose(isForceClose);
                        break;
                    }
                }
            }
        }

        @Override
        public String getActiveAppFrameClientList() throws RemoteException {
            return getActiveClientList();
        }

        @Override
        public int getActiveClientListSize() {
            // Reads the size without the service lock. The list is a synchronized list, so the
            // read itself is atomic.
            return mActivityClientList.size();
        }

        @Override
        public int getActivityCode(String path) {
            synchronized (AppFrameManagerService.this) {
                for (int i = 0; i < mActivityClientList.size(); i++) {
                    AppFrameClient client = mActivityClientList.get(i);
                    if (path == null || client == null || client.getPath() == null) {
                        continue;
                    }
                    boolean equal = client.getPath().compareToIgnoreCase(path) == 0;
                    if (equal && client.taskId != -1 && taskExist(client.taskId)) {
                        return client.getCode();
                    }
                }
                return -1;
            }
        }

        @Override
        public int getActivityCodeUseUriTag(String tag) throws RemoteException {
            synchronized (AppFrameManagerService.this) {
                List<AppFrameClient> existClients = new LinkedList<>();
                for (int i = 0; i < mActivityClientList.size(); i++) {
                    AppFrameClient client = mActivityClientList.get(i);
                    if (client == null || client.taskId == -1 || !taskExist(client.taskId)) {
                        continue;
                    }

                    if (tag != null && !tag.isEmpty() && tag.equals(client.tag)) {
                        AppFrameClient newClient = new AppFrameClient(null, client.code, client.taskId,
                                client.type, client.path, client.realPath, client.tag, client.time, client.fileId);
                        existClients.add(newClient);
                    }
                }
                if (existClients.size() > 0) {
                    Collections.sort(existClients, new Comparator<AppFrameClient>() {
                        @Override
                        public int compare(AppFrameClient o1, AppFrameClient o2) {
                            return Long.compare(o1.getTime(), o2.getTime());
                        }
                    });
                    return existClients.get(existClients.size() - 1).code;
                } else {
                    return -1;
                }
            }
        }

        @Override
        public int getActivityCodeUseXFileId(int id) throws RemoteException {
            synchronized (AppFrameManagerService.this) {
                for (int i = 0; i < mActivityClientList.size(); i++) {
                    AppFrameClient client = mActivityClientList.get(i);
                    if (client != null && client.getFileId() == id) {
                        return client.getCode();
                    }
                }
                return -1;
            }
        }

        @Override
        public int getActivityIndexForPdf() {
            synchronized (AppFrameManagerService.this) {
                return getUnusedActivityCode(12288);
            }
        }

        @Override
        public int getActivityIndexForPg() {
            synchronized (AppFrameManagerService.this) {
                return getUnusedActivityCode(8192);
            }
        }

        @Override
        public int getActivityIndexForSs() {
            synchronized (AppFrameManagerService.this) {
                return getUnusedActivityCode(4096);
            }
        }

        @Override
        public int getActivityIndexForTxt() {
            synchronized (AppFrameManagerService.this) {
                return getUnusedActivityCode(16384);
            }
        }

        @Override
        public int getActivityIndexForWp() {
            synchronized (AppFrameManagerService.this) {
                return getUnusedActivityCode(0);
            }
        }

        @Override
        public int getActivityTaskId(int code) {
            synchronized (AppFrameManagerService.this) {
                for (int i = 0; i < mActivityClientList.size(); i++) {
                    AppFrameClient client = mActivityClientList.get(i);
                    if (client.getCode() == code && client.taskId != -1 && taskExist(client.taskId)) {
                        return client.getTaskId();
                    }
                }
                return -1;
            }
        }

        @Override
        public boolean isOriginalState() throws RemoteException {
            synchronized (AppFrameManagerService.this) {
                for (AppFrameClient client : mActivityClientList) {
                    if (client.code != -1) {
                        return false;
                    }
                }
                return true;
            }
        }

        @Override
        public void lunchHomeTask() throws RemoteException {
            lunchNewHomeTask();
        }

        @Override
        public boolean putActivity(IBinder binder, int code, int taskId, String path, String tag, long time, int xFileId)
                throws RemoteException {
            Log.i("OpenProcess", "Service putActivity, code = " + code + ", taskId = " + taskId +
                    ", path = " + path + ", tag = " + tag);
            synchronized (AppFrameManagerService.this) {
                // 删除已经存在的path与记录，保持记录path唯一性
                removeExistRecord(path);
                int type = getFileType(code);
                AppFrameClient client = new AppFrameClient(binder, code, taskId, type, path, path, tag, time, xFileId);
                boolean res = mActivityClientList.add(client);
                if (res) {
                    onStartActivityCode = -1;
                    broadCastTaskChange();
                    broadCastTaskAdded();
                    // 存储当前进程相关信息
                    String processName = getProcessName(code);
                    if (processName != null) {
                        SharedPreferencesUtil instance = SharedPreferencesUtil.getInstance(AppFrameManagerService.this);
                        instance.putIntSP("latestTaskId", taskId);
                        instance.putSP("latestProcessName", processName);
                    }
                    removeUnnecessaryTask(type);
                    killOldTask(client);
                    saveDocumentInfo();
                }
                return res;
            }
        }

        @Override
        public boolean registerCallback(IAppFrameManagerCallback callback, int callerPID) {
            mCallbacks.register(callback);
            return true;
        }

        @Override
        public void registerDeviceType(int type) {
            DeviceInfo.set(type);
        }

        @Override
        public void registerHomeTaskId(int taskId) {
            homeTaskId = taskId;
        }

        @Override
        public boolean removeActivity(int code) {
            synchronized (AppFrameManagerService.this) {
                boolean res = false;

                for (int i = 0; i < mActivityClientList.size(); i++) {
                    AppFrameClient client = mActivityClientList.get(i);
                    if (client == null) {
                        continue;
                    }
                    int clientCode = client.getCode();
                    if (clientCode == code) {
                        if (client.getBinder() != null) {
                            client.getBinder().unlinkToDeath(client, 0);
                        }
                        mActivityClientList.remove(i);
                        broadCastTaskChange();
                        res = true;
                        break;
                    }
                }
                saveDocumentInfo();
                return res;
            }
        }

        @Override
        public synchronized void removeAllActivity() {
            int N = mCallbacks.beginBroadcast();
            try {
                for (int i = 0; i < N; i++) {
                    mCallbacks.getBroadcastItem(i).schedulingFinish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mCallbacks.finishBroadcast();
            }
        }

        @Override
        public void removeTaskByPath(String path) {
            int code = getActivityCode(path);
            // code超过20480时结束对应任务
            if (code > 20480) {
                int taskId = getActivityTaskId(code);
                ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                if (manager != null) {
                    for (ActivityManager.AppTask task : manager.getAppTasks()) {
                        if (task.getTaskInfo().id == taskId) {
                            task.finishAndRemoveTask();
                        }
                    }
                }
            }
        }

        @Override
        public void removeTaskRecord(String path) throws RemoteException {
            synchronized (AppFrameManagerService.this) {
                removeExistRecord(path);
                saveDocumentInfo();
                broadCastTaskChange();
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
            boolean alive = false;
            String packageName = "";
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if (manager != null) {
                if (homeTaskId >= 0) {
                    for (ActivityManager.AppTask task : manager.getAppTasks()) {
                        if (task.getTaskInfo().id == homeTaskId) {
                            alive = true;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Loger.w("home package name:" + task.getTaskInfo().baseActivity.getPackageName());
                                packageName = task.getTaskInfo().baseActivity.getPackageName();
                            }
                            break;
                        }
                    }
                }
                Loger.w("home task is alive:" + alive);
                if (alive) {
                    manager.moveTaskToFront(homeTaskId, ActivityManager.MOVE_TASK_WITH_HOME);
                    if (!TextUtils.isEmpty(packageName)) {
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

        @Override
        public void updateFileName(int taskId, String path) throws RemoteException {
            synchronized (AppFrameManagerService.this) {
                for (AppFrameClient client : mActivityClientList) {
                    if (client.getTaskId() == taskId) {
                        client.setPath(path);
                        client.setRealPath(path);
                        client.setTag("");
                        client.setFileId(-1);
                        break;
                    }
                }
                saveDocumentInfo();
                broadCastTaskChange();
            }
        }

        @Override
        public void updateTaskLookTime(int taskId) throws RemoteException {
            synchronized (AppFrameManagerService.this) {
                updateFileLookTime(taskId);
                saveDocumentInfo();
                broadCastTaskChange();
            }
        }
    }
}
