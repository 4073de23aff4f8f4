/*
 * Tracks the app's open document tasks, held in a TaskBean, and lets the user switch to or close
 * them from a TaskPopWindow. The popup's callbacks lead to closeTask and moveTaskToFront, which
 * find live tasks by matching ids from ActivityManager.getAppTasks. Closing works by broadcasting
 * a finish action carrying the task id. Switching either starts the activity class derived from
 * the record's code or reopens the file by its path. Call setTaskBean before showTaskPopWindow,
 * because the popup is built from the current mTaskBean; later setTaskBean calls push updates into
 * an open popup.
 */
package com.syrotro.multiprocess;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.report.ReportHelper;
import com.syrotro.dialog.TaskPopWindow;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.VivoUtils;
import com.syrotro.utils.entity.TaskBean;

import java.io.File;
import java.util.List;

/**
 * 任务管理类
 */

public class TaskHelper {

    /**
     * Broadcast action strings. closeTask sends ACTION_FINISH or ACTION_FORCE_FINISH, and openFile
     * sends ACTION_TASK_CHANGE, so receivers must match these exact values.
     */
    public static final String ACTION_TASK_ADDED = "task_added";
    public static final String ACTION_FINISH = "finish";
    public static final String ACTION_TASK_CHANGE = "task_change";
    public static final String ACTION_TASK_MOVE_FRONT = "move_to_front";
    public static final String ACTION_FORCE_FINISH = "forcefinish";
    public static final String ACTION_TASK_ID = "task_id";

    private Context mContext = null;

    /**
     * Id of the task that owns this helper, sent as the PARENT_TASKID extra with ACTION_FINISH; -1
     * means it was not given.
     */
    private int mTaskId = -1;
    private TaskPopWindow mTaskPopWindow = null;
    private TaskBean mTaskBean = null;

    private TaskHelperListener mTaskHelperListener=null;
    public static final String PARENT_TASKID = "parent_taskid";

    /**
     * The context is used for system service lookups, broadcasts, toasts and starting activities,
     * so most methods need it to be non-null.
     */
    public  TaskHelper(Context context, TaskHelperListener taskHelperListener,int taskId)
    {
        mContext=context;
        mTaskHelperListener=taskHelperListener;
        mTaskId=taskId;
    }

    /**
     * 启动新的首页
     */
    private void lunchNewHomeTask() {
        if (mTaskHelperListener != null) {
            mTaskHelperListener.launchHome();
        }
    }


    /**
     * Reopens a record's document from its path. A null record or null context does nothing.
     */
    private void openFile(TaskBean.ResultBean resultBean) {
        if (resultBean != null && mContext != null) {
            // A null path and a missing file both take the failure branch: a toast plus a
            // list-refresh broadcast.
            if (resultBean.getPath() != null && new File(resultBean.getPath()).exists()) {
                Log.i("OpenProcess", "TaskHelper moveTaskToFront, path = " + resultBean.getPath() + ", tag = " + resultBean.getTag());
                VivoUtils.openNewFile(mContext, resultBean.getPath(), resultBean.getTag());
            } else {
                Log.i("OpenProcess", "TaskHelper startFailed, path = " + resultBean.getPath() + ", tag = " + resultBean.getTag());
                Toast.makeText(mContext, mContext.getResources().getString(R.string.yozo_ui_task_switch_file_not_found), Toast.LENGTH_SHORT).show();
                //更新文档列表
                Intent intent = new Intent();
                intent.setAction(ACTION_TASK_CHANGE);
                mContext.sendBroadcast(intent);
            }
        }
    }

    private void printTaskInfo() {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.AppTask> appTasks = manager.getAppTasks();
            StringBuffer sb = new StringBuffer();
            for (ActivityManager.AppTask appTask : appTasks) {
                sb.append(String.valueOf(appTask.getTaskInfo().id));
                sb.append("\t");
            }
        }
    }

    /**
     * Three outcomes. If the task is live and being edited, it is brought to front, then
     * ACTION_FINISH is sent with this helper's task id as parent. If it is live but not edited,
     * ACTION_FORCE_FINISH is sent. If no live task is found, the record is stale and the listener
     * removes it. resultBean and the listener must be non-null here.
     */
    public void closeTask(TaskBean.ResultBean resultBean) {
        ActivityManager.AppTask task = getTaskInfo(resultBean.getTaskId());
        if (task != null) {
            if (resultBean.isEdit()) {
                task.moveToFront();
                Intent intent = new Intent();
                intent.setAction(ACTION_FINISH);
                intent.putExtra("taskId", task.getTaskInfo().id);
                intent.putExtra(PARENT_TASKID,mTaskId);
                mContext.sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(ACTION_FORCE_FINISH);
                intent.putExtra("taskId", resultBean.getTaskId());
                mContext.sendBroadcast(intent);
            }
        } else {
            printTaskInfo();
            mTaskHelperListener.removeTaskRecord(resultBean);
        }
    }

    public void closeTaskPopupWindow() {
        if (mTaskPopWindow != null) {
            mTaskPopWindow.dismiss();
            mTaskPopWindow = null;
        }
    }

    public TaskBean getTaskBean() {
        return mTaskBean;
    }

    /**
     * Scans the live app tasks linearly for a matching id. An id of -1 always returns null, even
     * if some task reported that id.
     */
    public ActivityManager.AppTask getTaskInfo(int taksId) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.AppTask> appTasks = manager.getAppTasks();
            for (ActivityManager.AppTask appTask : appTasks) {
                if (appTask.getTaskInfo().id == taksId && taksId != -1) {
                    return appTask;
                }
            }
        }
        return null;
    }

    /**
     * Reports the count stored in the bean, and 0 when no bean has been set yet.
     */
    public int getTaskSize() {
        if (mTaskBean != null) {
            return mTaskBean.getTaskCountInt();
        } else {
            return 0;
        }
    }



    /**
     * Switches to the task only when the record has a real id and that task is still live.
     * Otherwise it reopens the file; for example, a record with taskId 57 and no live task 57 goes
     * to openFile. A null record also reaches openFile, which ignores it.
     */
    public  void moveTaskToFront(TaskBean.ResultBean resultBean) {
        ActivityManager.AppTask task = null;

        if (resultBean != null) {
            task = getTaskInfo(resultBean.getTaskId());
        }
        if (resultBean != null && resultBean.getTaskId() != -1 && task != null ) {
           moveToFront(resultBean);

        } else {
            openFile(resultBean);
        }

    }

    /**
     * Maps the record code's range to an activity class: 0–9 WP, 4096–4105 SS, 8192–8201 PG,
     * 12288–12297 PDF, 16384–16393 Txt, with the offset within the range as the suffix. For
     * example, code 8195 gives AppFrameActivity_PG3. resultBean must be non-null.
     */
    public  void moveToFront(TaskBean.ResultBean resultBean){
        String className = null;

            int code = resultBean.getCode();
            if (code >= 0 && code <= 9) {
                className = "com.syrotro.multiprocess.AppFrameActivity_WP" + (0 + code);
            } else if (code >= 4096 && code <= (4096 + 9)) {
                className = "com.syrotro.multiprocess.AppFrameActivity_SS" + (code - 4096);
            } else if (code >= 8192 && code <= (8192 + 9)) {
                className = "com.syrotro.multiprocess.AppFrameActivity_PG" + (code - 8192);
            } else if (code >= 16384 && code <= (16384 + 9)) {
                className = "com.syrotro.vivo.txtreader.multiprocess.TxtPhoneActivity" + (code - 16384);
            }
            else if (code >= 12288 && code <= (12288 + 9)) {
                className = "com.syrotro.pdf.multiprocess.PDFPhoneActivity" + (code - 12288);
            }


        // className stays null for codes outside every range, and then nothing is started.
        if (className != null && className.length() > 0) {
            Intent intent = null;
            try {
                intent = new Intent(mContext, Class.forName(className));
                mContext.startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stores the bean and refreshes an open popup so its list matches the new data.
     */
    public void setTaskBean(TaskBean taskBean) {
        this.mTaskBean = taskBean;
        if (mTaskPopWindow != null) {
            mTaskPopWindow.updateData(mTaskBean);
        }
    }

    public void setTaskHelperListener(TaskHelperListener taskHelperListener){
        this.mTaskHelperListener=taskHelperListener;
    }

    public void showTaskPopWindow(AppCompatActivity appCompatActivity, String fileTag, int from, boolean showTaskQuit, boolean isShowFile) {

        ReportHelper.reportDocOne();

        // Dismisses any existing popup first, so at most one popup is held at a time.
        if (mTaskPopWindow != null) {
            mTaskPopWindow.dismiss();
            mTaskPopWindow = null;
        }

        // from 0 uses the constructor that takes the quit and file-display flags; any other value
        // is passed to the popup as is.
        if (from == 0) {
            mTaskPopWindow = new TaskPopWindow(appCompatActivity, mTaskBean, fileTag, showTaskQuit, isShowFile);
        } else {
            mTaskPopWindow = new TaskPopWindow(appCompatActivity, mTaskBean, fileTag, from);
        }

        // Close requests go to closeTask. Switch requests go to moveTaskToFront, which checks that
        // the task is live before moving it, rather than calling moveToFront directly. gotoHome
        // does nothing.
        mTaskPopWindow.setTaskPopWindowLlistener(new TaskPopWindow.TaskPopWindowLlistener() {
            @Override
            public void closeTask(TaskBean.ResultBean resultBean) {
                TaskHelper.this.closeTask(resultBean);
            }

            @Override
            public void moveToFront(TaskBean.ResultBean resultBean) {
                TaskHelper.this.moveTaskToFront(resultBean);
            }

            @Override
            public void gotoHome() {
            }


        });
        mTaskPopWindow.show(appCompatActivity.getSupportFragmentManager(), null);
    }


    /**
     * Unlike getTaskInfo, this does not exclude -1, so it returns true for any live task whose id
     * equals the argument.
     */
    public boolean taskExist(int taskIdr) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.AppTask> appTasks = manager.getAppTasks();
            for (ActivityManager.AppTask appTask : appTasks) {
                if (appTask.getTaskInfo().id == taskIdr) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false in every case and does not consult mTaskPopWindow.
     */
    public boolean taskPopupWindowShow(){
        return false;
    }

    /**
     * Callbacks to the host. This class calls removeTaskRecord from closeTask and launchHome from
     * lunchNewHomeTask.
     */
    public static interface TaskHelperListener {

        public void changeFileStatus(TaskBean.ResultBean resultBean);

        public void removeTaskRecord(TaskBean.ResultBean resultBean);

        public void launchHome();

        public void checkTaskList();
    }

}
