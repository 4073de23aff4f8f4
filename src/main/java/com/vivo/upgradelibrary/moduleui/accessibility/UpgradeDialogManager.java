/*
 * Implements DialogBridge by turning most dialog requests into numbered messages for one
 * main-looper handler: 0 start, 1 dismiss, 2 finish, 3 recover, 4 progress, 5 show, 6 update. The
 * handler calls static methods that act on the current VivoUpgradeActivityDialog instance, in
 * posting order, so a request like dismiss followed by a delayed finish keeps its sequence.
 * updateStatus and announceForAccessibility skip the queue and call the activity's DialogUi on the
 * calling thread. With no activity instance, most handlers do nothing or only log, while start and
 * recover may launch the activity.
 */
package com.vivo.upgradelibrary.moduleui.accessibility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.vivo.upgradelibrary.UpgradeModleBuilder;
import com.vivo.upgradelibrary.common.bean.DialogInfo;
import com.vivo.upgradelibrary.common.log.Logger;
import com.vivo.upgradelibrary.common.modulebridge.ModuleBridge;
import com.vivo.upgradelibrary.common.modulebridge.bridge.DialogBridge;
import com.vivo.upgradelibrary.common.modulebridge.bridge.PermissionCallback;
import com.vivo.upgradelibrary.common.utils.AccessibilityUtils;
import com.vivo.upgradelibrary.common.utils.ActivityUtils;
import com.vivo.upgradelibrary.common.utils.DeviceType;
import com.vivo.upgradelibrary.common.utils.DisplayUtils;
import com.vivo.upgradelibrary.moduleui.common.CommonUiHelper;
import com.vivo.upgradelibrary.moduleui.dialog.DialogUi;
import com.vivo.upgradelibrary.moduleui.dialog.style.DefaultDialogUi;
import com.vivo.upgradelibrary.moduleui.dialog.style.FallbackDialogUi;
import com.vivo.upgradelibrary.moduleui.dialog.style.LargeScreenDialogUi;
import com.vivo.upgradelibrary.moduleui.dialog.style.PhoneDialogUi;
import com.vivo.upgradelibrary.moduleui.dialog.style.TabletDialogUi;
import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;
import com.vivo.upgradelibrary.vivostyledialog.utils.ScreenDensity;

/**
 * 弹窗UI的管理者
 */
public final class UpgradeDialogManager implements DialogBridge {
    /**
     * Created on first use by getHandler; read it only through getHandler.
     */
    private    MessageHandler handler = null;
    /**
     * Optional DialogUi type supplied by the caller; when set, createDialogUi instantiates it
     * instead of choosing by device.
     */
    private Class<? extends DialogUi> uiClass;

    public UpgradeDialogManager(Class<? extends DialogUi> uiClass) {
        this.uiClass = uiClass;
    }

    @Override
    public final void startDialog() {
        Logger.debug("UpgradeDialogManager", "DIALOG_START");
        // A pending delayed finish is cancelled and replaced by an immediate one, so the finish
        // message is queued ahead of the start message below and runs first.
        if (getHandler().hasMessages(2)) {
            getHandler().removeMessages(2);
            destroyDialog();
        }
        getHandler().obtainMessage(0).sendToTarget();
    }

    @Override
    public final void setProgress(int progress) {
        // The progress value travels in arg1 and is applied on the main thread by applyProgress.
        getHandler().obtainMessage(4, progress, 0).sendToTarget();
    }

    @Override
    public final void updateStatus(int code, String message) {
        // Runs on the caller's thread, not through the handler; nothing happens if no activity
        // instance exists.
        if (getDialogUi() != null) {
            getDialogUi().updateStatus(code, message);
        }
    }

    @Override
    public final void announceForAccessibility(View view, String text) {
        if (getDialogUi() != null) {
            getDialogUi().announceForAccessibility(view, text);
        }
    }

    @Override
    public final void setStopQuery(boolean stopQuery) {
        VivoUpgradeActivityDialog.setStopQuery(stopQuery);
    }

    @Override
    public final void requestStoragePermission(String[] permissions, PermissionCallback permissionCallback) {
        VivoUpgradeActivityDialog.requestStoragePermission(permissions, permissionCallback);
    }

    @Override
    public final void updateDialog() {
        Logger.debug("UpgradeDialogManager", "DIALOG_UPDATE");
        getHandler().obtainMessage(6).sendToTarget();
    }

    @Override
    public final void recoverActivity() {
        Logger.debug("UpgradeDialogManager", "ACTIVITY_RECOVERY");
        getHandler().obtainMessage(3).sendToTarget();
    }

    @Override
    public final void releaseUi() {
        // Resets and then releases the shared CommonUiHelper state directly, without the handler.
        CommonUiHelper.reset();
        CommonUiHelper.release();
    }

    @Override
    public final void destroyDialog() {
        Logger.debug("UpgradeDialogManager", "DIALOG_DESTROY");
        getHandler().obtainMessage(2).sendToTarget();
    }

    @Override
    public final void destroyDialogDelayed() {
        Logger.debug("UpgradeDialogManager", "DELAY DIALOG_DESTROY");
        // Dismiss is queued now and finish 350 ms later, so the dialog is dismissed before its
        // activity finishes; startDialog may cancel this pending finish.
        dismissDialog();
        getHandler().sendMessageDelayed(getHandler().obtainMessage(2), 350L);
    }

    @Override
    public final void showDialog() {
        Logger.debug("UpgradeDialogManager", "DIALOG_SHOW");
        getHandler().obtainMessage(5).sendToTarget();
    }

    @Override
    public final void dismissDialog() {
        Logger.debug("UpgradeDialogManager", "DIALOG_DISMISS");
        getHandler().obtainMessage(1).sendToTarget();
    }

    @Override
    public final void removeDialog() {
        Logger.debug("UpgradeDialogManager", "DIALOG_REMOVE");
        // Only clears the DialogInfo held by ModuleBridge; the activity and its dialog are left as
        // they are.
        ModuleBridge.getInstance().setDialogInfo((DialogInfo) null);
    }

    @Override
    public final boolean isDialogActive() {
        return VivoUpgradeActivityDialog.isActive();
    }

    @Override
    public final boolean isDialogForeground() {
        VivoUpgradeActivityDialog activity = VivoUpgradeActivityDialog.getActivity();
        // True only when an instance exists, is not finishing and has its mIsForeground flag set.
        return activity != null && !activity.isFinishing() && activity.mIsForeground;
    }

    public final DialogUi createDialogUi() {
        if (this.uiClass != null) {
            try {
                // A caller-supplied type needs a no-argument constructor; any failure is logged
                // and yields null, with no device-based fallback.
                return this.uiClass.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
            } catch (Exception e) {
                Logger.error("UpgradeDialogManager", "Exception:" + e, e);
                return null;
            }
        } else if ("tablet".equalsIgnoreCase(AccessibilityUtils.getDeviceType())) {
            return new TabletDialogUi();
        } else {
            if (DeviceType.isLargeScreen()) {
                return new LargeScreenDialogUi();
            }
            if (DeviceType.isPhone()) {
                return new PhoneDialogUi();
            }
            // The default UI needs no fallback request, default UI support and a ScreenDensity
            // value that is not negative; otherwise the fallback UI is used.
            if (!ActivityUtils.shouldUseFallbackUi() && DisplayUtils.isDefaultUiSupported() && (!DisplayUtils.isDefaultUiSupported() || !(ScreenDensity.getValue() < 0.0f))) {
                return new DefaultDialogUi();
            }
            return new FallbackDialogUi();
        }
    }

    static void applyProgress(int progress) {
        if (getDialogUi() != null) {
            getDialogUi().setProgress(progress);
        }
    }

    private static void startDialogActivity(boolean isRecovery) {
        // Without a context from ModuleBridge nothing is launched.
        Context context = ModuleBridge.getInstance().getContext();
        if (context == null) {
            Logger.debug("UpgradeDialogManager", "startActivityDialog : context is null ");
            return;
        }
        // When a new task is not required, the current activity from the monitor becomes the
        // launch context, so the dialog activity starts from that activity.
        Activity activity = !UpgradeModleBuilder.issNeedUpgradeActivityInNewTask() ? ModuleBridge.getInstance().getActivityMonitor().getCurrentActivity() : null;
        if (activity != null) {
            context = activity;
        }
        Logger.debug("UpgradeDialogManager", "startActivityDialog isRecovery :" + isRecovery);
        Intent intent = new Intent(context, VivoUpgradeActivityDialog.class);
        if (UpgradeModleBuilder.issNeedUpgradeActivityInNewTask() || activity == null) {
            // FLAG_ACTIVITY_NEW_TASK is added when a new task is configured or only the
            // non-activity context is available, since starting an activity from such a context
            // needs it.
            intent.addFlags(268435456);
        }
        if (isRecovery) {
            // Only recovery launches set this extra to true.
            intent.putExtra("intent_start_activity_show_back_flag", true);
        }
        ActivityUtils.startActivity(context, intent);
    }

    static void handleDismiss() {
        if (getDialogUi() != null) {
            getDialogUi().dismiss();
        }
    }

    static void handleRecovery() {
        Logger.debug("UpgradeDialogManager", "handleRecoveryActivity");
        VivoUpgradeActivityDialog activity = VivoUpgradeActivityDialog.getActivity();
        if (activity != null) {
            Logger.debug("UpgradeDialogManager", "handleRecoveryActivity getActivity is not null");
        } else {
            // Recovery launches a new activity only when no instance exists; an existing one is
            // left untouched.
            startDialogActivity(true);
        }
    }

    static void handleShow() {
        if (getDialogUi() != null) {
            getDialogUi().show();
        }
    }

    static void handleStart() {
        Logger.debug("UpgradeDialogManager", "handleStart ");
        VivoUpgradeActivityDialog activity = VivoUpgradeActivityDialog.getActivity();
        // When not active, the flag is set and the activity launched; when active, the existing
        // instance refreshes its dialog, and an active state with no instance only logs.
        if (!VivoUpgradeActivityDialog.isActive()) {
            VivoUpgradeActivityDialog.setsActivityIsOk(true);
            startDialogActivity(false);
        } else if (activity == null) {
            Logger.debug("UpgradeDialogManager", "handleUpdate Activity  return");
        } else {
            Logger.debug("UpgradeDialogManager", "updateDialog");
            activity.updateDialog();
        }
    }

    static void handleUnused() {
        if (getDialogUi() != null) {
            getDialogUi();
        }
    }

    private Handler getHandler() {
        // Bound to the main looper, so every message is handled on the main thread whichever
        // thread posts it.
        if (handler == null) {
            synchronized (VivoUpgradeActivityDialog.class) {
                if (handler == null) {
                    handler = new MessageHandler(Looper.getMainLooper());
                }
            }
        }
        return handler;
    }

    private static DialogUi getDialogUi() {
        VivoUpgradeActivityDialog activity = VivoUpgradeActivityDialog.getActivity();
        // Null when no activity instance exists, and each caller then skips its DialogUi call.
        if (activity == null) {
            return null;
        }
        return activity.getiDialogUI();
    }


    /**
     * 在主线程处理弹窗相关消息
     */
    private final class MessageHandler extends Handler {
        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            int what = message.what;
            if (what == 10) {
                if (message.getData() != null) {
                    boolean booleanValue = ((Boolean) message.obj ).booleanValue();
                    UpgradeDialogManager.handleUnused();
                }
                return;
            }
            switch (what) {
                case 0:
                    UpgradeDialogManager.handleStart();
                    return;
                case 1:
                    UpgradeDialogManager.handleDismiss();
                    return;
                case 2:
                    // Finishes the current activity through innerFinishActivity; with no instance
                    // the message only logs.
                    Logger.debug("UpgradeDialogManager", "handleFinishActivity");
                    VivoUpgradeActivityDialog activity = VivoUpgradeActivityDialog.getActivity();
                    if (activity == null) {
                        Logger.debug("UpgradeDialogManager", "handleFinishActivity activity is null");
                        return;
                    } else {
                        Logger.debug("UpgradeDialogManager", "handleFinishActivity finish activity");
                        activity.innerFinishActivity();
                        return;
                    }
                case 3:
                    UpgradeDialogManager.handleRecovery();
                    return;
                case 4:
                    UpgradeDialogManager.applyProgress(message.arg1);
                    return;
                case 5:
                    UpgradeDialogManager.handleShow();
                    return;
                case 6:
                    // Unlike message 0, update never launches the activity; it refreshes the
                    // existing instance only when the activity reports itself active.
                    Logger.debug("UpgradeDialogManager", "handleUpdate ");
                    VivoUpgradeActivityDialog activity2 = VivoUpgradeActivityDialog.getActivity();
                    if (VivoUpgradeActivityDialog.isActive()) {
                        if (activity2 == null) {
                            Logger.debug("UpgradeDialogManager", "handleUpdate Activity  return");
                            return;
                        }
                        Logger.debug("UpgradeDialogManager", "updateDialog");
                        activity2.updateDialog();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
