/*
 * Base class for a document screen's controller: it relays numbered actions and value requests to
 * its host activity, and it receives app events, configuration, keyboard and status-bar changes
 * through final dispatch methods that call overridable hooks. The constructor creates a handler on
 * the constructing thread's looper and a separate background HandlerThread. init registers a
 * rotation-setting observer, and dispose must be called to unregister it and stop the thread.
 * Closing a document chooses between a phone save dialog, a tablet save dialog, a one-time quit
 * tutorial and a direct close; each path that closes the document sends action 292, logs the
 * close, disposes the file and leaves the screen. Media pick, record and photo requests store a
 * one-shot callback that the matching result method takes, clears and invokes.
 */
package com.syrotro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.view.View;

import app.util.StoragePaths;

import com.airbnb.lottie.LottieAnimationView;
import com.report.ReportHelper;
import com.syrotro.android.file.object.dao.FitScreenScale;
import com.syrotro.android.file.object.dao.OpenWordFileInfo;
import com.syrotro.architecture.DeviceInfo;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.dialog.BottomTipDialog;
import com.syrotro.dialog.ExportWpandPicDialog;
import com.syrotro.dialog.FileSaveHintPadDialog;
import com.syrotro.dialog.FileSaveHintPhoneVDialog;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.home.ui.R;
import com.syrotro.share.FileShareUriUtil;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.utils.WriteActionLog;

import emo.main.Utils;
import emo.main.YozoApplication;
import emo.pg.model.ImageRef;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.litepal.LitePal;

import com.syrotro.ui.device.NightModeHelper;

/**
 * <P>
 * 描述: 视图控制器抽象类
 * </P>
 */
public abstract class ViewControllerAbstract implements Handler.Callback {
    /**
     * Length of the zoom animation, taken from the platform's short animation time rather than a
     * fixed value, so it follows the device setting.
     */
    protected static final int ZOOM_ANIMATION_DURATION = Resources.getSystem()
            .getInteger(android.R.integer.config_shortAnimTime);
    private static final String TAG = "ViewControllerAbstract";
    private static final int MAX_DISTANCE = 418;
    /**
     * Bound to the looper of the thread that runs the constructor; it delivers handleMessage, the
     * settings observer's callbacks and runnables posted by hideSoftInputThen.
     */
    protected Handler handler;
    protected AppFrameActivityAbstract activity;
    /**
     * Set only by preInit; nothing in this class clears it.
     */
    protected boolean hasCreateView;
    /**
     * Kept after close shows the phone dialog so closeFileSaveHintPhoneVDialog can dismiss it
     * later.
     */
    protected FileSaveHintPhoneVDialog fileSaveHintPhoneVDialog;
    /**
     * When true, a close without a save prompt takes the file-manager jump with both extra flags
     * set instead of the plain new-file variant.
     */
    protected boolean isSavedNewFile;
    /**
     * Must be non-null and non-empty for the one-time quit tutorial to be offered on close.
     */
    protected String fileUriTag;
    protected boolean isSaveAs;
    private ContentObserver contentObserver;
    private ValueAnimator zoomAnimator;
    /**
     * True from just before action 25 is sent until the animation ends, so subclasses can tell
     * animated scale updates apart from ordinary ones.
     */
    private boolean zoomAnimatorBroadcasting;
    /**
     * One slot per media request type, each holding the callback for the request in flight; a
     * second request of the same type before a result arrives replaces the first callback.
     */
    private GetImageCallback takePhotoCallback;
    private GetImageCallback pickImageCallback;
    private GetImageCallback pickAudioCallback;
    private GetImageCallback pickVideoCallback;
    private GetImageCallback recordAudioCallback;
    private GetImageCallback recordVideoCallback;
    /**
     * Time of the last read-position save, compared by needSaveCheck; it starts at zero, so the
     * first check always passes.
     */
    private long lastProgressSavedTimeMillis;
    /**
     * Delivers to handleThreadMessage on handlerThread, away from the UI thread.
     */
    private Handler threadHandler;
    private HandlerThread handlerThread;
    /**
     * Work queued by hideSoftInputThen while the keyboard was up, run once when
     * dispatchKeyboardChanged reports it hidden.
     */
    private Runnable keyboardHideCallback;

    protected boolean showVerifyDialog;

    /**
     * Both handlers are ready as soon as construction ends; the background thread keeps running
     * until dispose calls quitSafely.
     */
    protected ViewControllerAbstract(AppFrameActivityAbstract activity) {
        this.activity = activity;
        handler = new Handler(this);

        handlerThread = new HandlerThread("view_controller_thread");
        handlerThread.start();
        threadHandler = new Handler(handlerThread.getLooper(), this::handleThreadMessage);
    }

    /**
     * Returning false leaves the message to the Handler's own handleMessage; subclasses override
     * this to consume messages.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Runs on the background thread, so overrides must not touch views directly.
     */
    protected boolean handleThreadMessage(Message msg) {
        return false;
    }

    /**
     * The null check keeps repeated init calls from registering a second observer; dispose clears
     * the field, so init may register again afterwards.
     */
    public void init() {
        if (contentObserver == null) {
            // Passing handler makes onChange run on the handler's thread rather than a binder
            // thread.
            contentObserver = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    onSystemSettingChanged(uri);
                }
            };

            // Only the accelerometer-rotation setting is watched, with descendants excluded.
            activity.getContentResolver().registerContentObserver(Settings.System.getUriFor(
                    Settings.System.ACCELEROMETER_ROTATION), false, contentObserver);
        }
    }

    protected void onSystemSettingChanged(Uri uri) {

    }

    public void preInit() {
        hasCreateView = true;
    }

    public void preInitView() {

    }

    /**
     * The parameter must be a float array of {fromScale, toScale} in percent. For example {100,
     * 150} sends action 25, then action 26 with values from 1.0 to 1.5 on each frame, and finally
     * action 27 with 1.5.
     */
    protected void performZoomAnimAction(Object param) {
        final float[] params = (float[]) param;
        final float fromScale = params[0];
        final float newScale = params[1];

        // Equal scales need no animation and send no broadcasts.
        if (fromScale - newScale == 0) {
            return;
        }

        // A request that arrives while an animation is running is dropped rather than queued or
        // retargeted.
        if (zoomAnimator != null && zoomAnimator.isRunning()) {
            return;
        }

        // The focused view is captured now and asked to take focus again when the animation ends.
        final View v = activity.getCurrentFocus();

        zoomAnimatorBroadcasting = true;
        // 此处先广播准备动画
        performAction(25, null);

        if (zoomAnimator == null) {
            zoomAnimator = ValueAnimator.ofFloat(fromScale, newScale);
            // A null interpolator makes the ValueAnimator run linearly.
            zoomAnimator.setInterpolator(null);
            zoomAnimator.setDuration(ZOOM_ANIMATION_DURATION);

            zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated value is still in percent; the zoom text gets it rounded, and
                    // action 26 gets it as a fraction.
                    float newScale = (float) animation.getAnimatedValue();
                    updateZoomText(Math.round(newScale));
                    performAction(26, newScale / 100f);
                }
            });

            zoomAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Uses the target scale captured when this listener was created, then clears
                    // the animator so the next request builds a fresh one.
                    performAction(27, newScale / 100f);
                    zoomAnimator = null;
                    zoomAnimatorBroadcasting = false;
                    if (v != null) {
                        v.requestFocus();
                    }
                }
            });
        } else {
            // Reuses an idle animator with new endpoints; the listeners attached at creation stay
            // in place.
            zoomAnimator.setFloatValues(fromScale, newScale);
        }

        zoomAnimator.start();
    }

    protected final boolean isZoomAnimatorBroadcasting() {
        return zoomAnimatorBroadcasting;
    }

    protected void updateZoomText(int scale) {

    }

    /**
     * Value lookups go straight to the host activity, which owns the mapping from action ids to
     * values.
     */
    public Object getActionValue(int actionId, Object... params) {
        return activity.getActionValue(actionId, params);
    }

    /**
     * Action 24 is handled here by starting the zoom animation; every other id goes to the
     * activity.
     */
    protected void performAction(int actionId, Object param) {
        if (actionId == 24) {
            performZoomAnimAction(param);
        } else {
            activity.performAction(actionId, param);
        }
    }

    /**
     * Actions 323 and 458 make the activity set its return data before the subclass hook sees the
     * event.
     */
    void dispatchAppActionPerformed(int actionId, Object param) {
        if (actionId == 323 ||
                actionId == 458) {
            activity.setReturnData();
        }

        onAppActionPerformed(actionId, param);
    }

    protected void onAppActionPerformed(int actionId, Object param) {

    }

    /**
     * The base hook answers null, so callers must handle a missing value unless a subclass
     * overrides it.
     */
    Object dispatchAppRequestValue(int actionId, Object... params) {
        return onAppRequestValue(actionId, params);
    }

    protected Object onAppRequestValue(int actionId, Object... params) {
        return null;
    }

    /**
     * Final dispatchers fix the entry point while subclasses override only the hooks.
     */
    public final void dispatchConfigurationChanged(Configuration newConfig) {
        onConfigurationChanged(newConfig);
    }

    protected void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * A stored hide callback runs at most once and is cleared after it runs. Its exceptions are
     * printed, so onKeyboardChanged is still called.
     */
    public final void dispatchKeyboardChanged(boolean visible, int height) {
        if (!visible) {
            try {
                if (keyboardHideCallback != null) {
                    keyboardHideCallback.run();
                    keyboardHideCallback = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onKeyboardChanged(visible, height);
    }

    protected void onKeyboardChanged(boolean visible, int height) {

    }

    public final void dispatchStatusBarChanged(boolean visible) {
        onStatusBarChanged(visible);
    }

    protected void onStatusBarChanged(boolean visible) {

    }

    /**
     * A prompt is needed if the application reports unsaved changes, or if the file path contains
     * the manuscript folder's relative path, whatever the application reports.
     */
    public boolean needAlertSave() {
        String filePath = activity.yozoApplication.getFilePath();
        return activity.yozoApplication.needAlertSave()
                || filePath.contains(StoragePaths.relativeManuscriptPath);
    }

    public void closeFileSaveHintPhoneVDialog() {
        if (fileSaveHintPhoneVDialog != null) {
            fileSaveHintPhoneVDialog.doDismiss();
        }
    }

    /**
     * The read position is saved first, subject to the one-second throttle, before any dialog
     * appears or the file is disposed.
     */
    public void close(final CloseCallback callback) {
        saveReadPosWhenClose();
        if (needAlertSave()) {
            // Phones get the vertical dialog with reporting and the quit tutorial; other devices
            // get the tablet dialog with arguments.
            if (DeviceInfo.isPhone()) {
                //手机版，需要提示保存时给出弹框提示
                fileSaveHintPhoneVDialog = new FileSaveHintPhoneVDialog(activity, new FileSaveHintPhoneVDialog.Callback() {
                    @Override
                    public void save() {
                        //保存数据埋点
                        if (activity.getNeeReport()) {
                            ReportHelper.reportBtNameTwentyFive(ReportHelper.TaskListClosePopClick.SAVE.getName());
                            activity.changNeedReport();
                        }
                        activity.setBackFlag();
                        // save(true) registers the close-after-save listener before asking for the
                        // save, so the document closes only after the save completes.
                        ViewControllerAbstract.this.save(true);
                        if (callback != null) {
                            callback.onSave();
                        }
                        WriteActionLog.onEvent(null, "CLOSE_DOCUMENT", "save");

                        // The zoom of the LitePal FitScreenScale record with id 1 is reported, and
                        // reportEnabled is then turned off, so later closes in the same process
                        // skip this.
                        if (ReportHelper.reportEnabled) {
                            FitScreenScale fitScreenScale1 = LitePal.find(FitScreenScale.class, 1L);
                            if (fitScreenScale1 != null) {
                                ReportHelper.reportLZoomProp("" + fitScreenScale1.getZoom());
                            }
                            ReportHelper.reportEnabled = false;
                        }

                    }

                    @Override
                    public void notSave() {
                        if (activity.getNeeReport()) {
                            ReportHelper.reportBtNameTwentyFive(ReportHelper.TaskListClosePopClick.NOTSAVE.getName());
                            activity.changNeedReport();
                        }
                        // The tutorial needs a real (non-cache) file, a non-empty fileUriTag and
                        // the stored quit-hint flag still set; the flag is written false right
                        // after, so it shows once.
                        if (!activity.isCacheFile() && fileUriTag != null && !fileUriTag.isEmpty() && VivoUtils.readCommonFileSign(activity, VivoUtils.SignDataType.TYPE_QUIT_HINT)) {
                            LottieAnimationView view = new LottieAnimationView(activity);
                            NightModeHelper.setViewNightMode(activity, view, 0);
                            // The "zh" language uses the Chinese asset folder and animation; every
                            // other language uses the English set.
                            String language = Locale.getDefault().getLanguage();
                            view.setImageAssetsFolder(language.equals("zh") ? "first_quit_images" : "first_quit_images_en");
                            view.setAnimation(language.equals("zh") ? "first_quit_tutorial.json" : "first_quit_tutorial_en.json");
                            // A repeat count of -1 loops the Lottie animation until the dialog
                            // goes away.
                            view.setRepeatCount(-1);
                            view.playAnimation();
                            // The close happens in the button handlers, so the document stays open
                            // until one of the two buttons is pressed.
                            BottomTipDialog.showDialog(activity, view, null, activity.getResources().getString(R.string.yozo_ui_quit_hint), activity.getResources().getString(R.string.yozo_ui_check_immediately), activity.getResources().getString(R.string.yozo_ui_know), new BottomTipDialog.Callback() {
                                @Override
                                public void onBtn1Clicked() {
                                    VivoUtils.skipVivoFileManager(activity, activity.getOpenFilePath(), true);
                                    closeNotSavePhone(callback);
                                }

                                @Override
                                public void onBtn2Clicked() {
                                    closeNotSavePhone(callback);
                                }
                            });
                            VivoUtils.writeCommonFileSign(activity, VivoUtils.SignDataType.TYPE_QUIT_HINT, false);
                        } else {
                            // Without the tutorial, a new file opens the file-manager jump unless
                            // a note-call intent started the screen, and the document then closes
                            // at once.
                            if (isNewFile()) {
                                if (!VivoUtils.isVivoNoteCall(activity.getIntent())) {
                                    VivoUtils.skipVivoFileManagerEx(activity, activity.yozoApplication.getFilePath(), true, false, false);
                                }
                            }
                            closeNotSavePhone(callback);
                        }

                        if (ReportHelper.reportEnabled) {
                            FitScreenScale fitScreenScale1 = LitePal.find(FitScreenScale.class, 1L);
                            if (fitScreenScale1 != null) {
                                ReportHelper.reportLZoomProp("" + fitScreenScale1.getZoom());
                            }
                            ReportHelper.reportEnabled = false;
                        }
                    }

                    @Override
                    public void cancel() {
                        if (activity.getNeeReport()) {
                            ReportHelper.reportBtNameTwentyFive(ReportHelper.TaskListClosePopClick.CANCLE.getName());
                            activity.changNeedReport();
                        }
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
                // The title is set before the dialog is shown.
                fileSaveHintPhoneVDialog.setTitleId(R.string.yozo_ui_save_message_when_quit);
                fileSaveHintPhoneVDialog.showFileSaveHintVDialog();
                if (activity.getNeeReport()) {
                    // A report is sent when the dialog is shown, separate from the per-button
                    // reports.
                    ReportHelper.reportBtOneSeven();
                }
            } else {
                // The tablet path has no tutorial and no file-manager jump; "not save" goes back
                // home rather than finishing the task.
                FileSaveHintPadDialog dialog = new FileSaveHintPadDialog(activity, new FileSaveHintPadDialog.Callback() {
                    @Override
                    public void save() {
                        activity.setBackFlag();
                        ViewControllerAbstract.this.save(true);
                        WriteActionLog.onEvent(null, "CLOSE_DOCUMENT", "save");
                        if (callback != null) {
                            callback.onSave();
                        }
                    }

                    @Override
                    public void notSave() {
                        performAction(292, null);
                        setWriteActionLog(activity.getOpenFilePath(), false);
                        activity.disposeFile();
                        activity.setBackFlag();
                        activity.lunchHome();
                        WriteActionLog.onEvent(null, "CLOSE_DOCUMENT", "not save");
                        if (callback != null) {
                            callback.onNoSave();
                        }
                    }

                    @Override
                    public void cancel() {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
                Bundle bundle = new Bundle();
                // The dialog reads the "layout" argument, here false.
                bundle.putBoolean("layout", false);
                dialog.setArguments(bundle);
                dialog.show(activity.getSupportFragmentManager(), "");
            }
        } else {
            // With nothing to save, phones can still get the one-time tutorial; it finishes and
            // removes the task instead of going home, and the early return skips the jump logic
            // below.
            if (DeviceInfo.isPhone() && !activity.isCacheFile() && fileUriTag != null && !fileUriTag.isEmpty() && VivoUtils.readCommonFileSign(activity, VivoUtils.SignDataType.TYPE_QUIT_HINT)) {
                LottieAnimationView view = new LottieAnimationView(activity);
                NightModeHelper.setViewNightMode(activity, view, 0);
                String language = Locale.getDefault().getLanguage();
                view.setImageAssetsFolder(language.equals("zh") ? "first_quit_images" : "first_quit_images_en");
                view.setAnimation(language.equals("zh") ? "first_quit_tutorial.json" : "first_quit_tutorial_en.json");
                view.setRepeatCount(-1);
                view.playAnimation();
                BottomTipDialog.showDialog(activity, view, null, activity.getResources().getString(R.string.yozo_ui_quit_hint), activity.getResources().getString(R.string.yozo_ui_check_immediately), activity.getResources().getString(R.string.yozo_ui_know), new BottomTipDialog.Callback() {
                    @Override
                    public void onBtn1Clicked() {
                        VivoUtils.skipVivoFileManager(activity, activity.getOpenFilePath(), true);
                        performAction(292, null);
                        setWriteActionLog(activity.getOpenFilePath(), false);
                        activity.disposeFile();
                        activity.finishAndRemoveTask();
                    }

                    @Override
                    public void onBtn2Clicked() {
                        performAction(292, null);
                        setWriteActionLog(activity.getOpenFilePath(), false);
                        activity.disposeFile();
                        activity.finishAndRemoveTask();
                    }
                });
                VivoUtils.writeCommonFileSign(activity, VivoUtils.SignDataType.TYPE_QUIT_HINT, false);
                return;
            }
            // A newly saved file takes the jump with extra flags unless a new-note intent created
            // it. An unsaved new file takes the plain jump unless a note-call intent started the
            // screen.
            if (isSavedNewFile) {
                if (!VivoUtils.isVivoNewNoteCreateFileCall(activity.getIntent())) {
                    VivoUtils.skipVivoFileManagerEx(activity, activity.yozoApplication.getFilePath(), true, true, true);
                }
            } else if (isNewFile()) {
                if (!VivoUtils.isVivoNoteCall(activity.getIntent())) {
                    VivoUtils.skipVivoFileManagerEx(activity, activity.yozoApplication.getFilePath(), true, false, false);
                }
            }
            // Action 292 is sent before the file is disposed, in the same order as every other
            // close path in this class.
            performAction(292, null);
            setWriteActionLog(activity.getOpenFilePath(), false);
            activity.disposeFile();
            activity.finishAndRemoveTask();
        }
    }

    protected final void saveReadPosWhenClose() {
        if (needSaveCheck()) {
            doSaveReadPosition();
        }
    }

    protected void doSaveReadPosition() {

    }

    /**
     * Throttles saves to one per second and moves the timestamp only when it passes. Example: last
     * save at 10,000 ms, a call at 10,600 gives 600 < 1000 and is skipped, and a call at 11,200
     * saves. Math.abs also lets a clock moved backwards by a second or more pass.
     */
    private boolean needSaveCheck() {
        long now = System.currentTimeMillis();
        boolean save = Math.abs(now - lastProgressSavedTimeMillis) >= TimeUnit.SECONDS.toMillis(1);
        if (save) {
            lastProgressSavedTimeMillis = now;
        }
        return save;
    }

    /**
     * Shared by both phone "not save" outcomes: it logs a close without saving, disposes the file
     * and returns home before notifying the caller.
     */
    private void closeNotSavePhone(CloseCallback callback) {
        performAction(292, null);
        setWriteActionLog(activity.getOpenFilePath(), false);
        activity.disposeFile();
        activity.setBackFlag();
        activity.lunchHome();
        WriteActionLog.onEvent(null, "CLOSE_DOCUMENT", "not save");
        if (callback != null) {
            callback.onNoSave();
        }
    }

    /**
     * Only a Boolean answer to action 635 counts; null or any other type means the file is not
     * new.
     */
    protected boolean isNewFile() {
        Object newFileValue = getActionValue(635);
        if (newFileValue instanceof Boolean && newFileValue != null) {
            return (Boolean) newFileValue;
        }
        return false;
    }

    protected void onTaskMoveToFront(Intent intent) {

    }

    protected void onTaskAdded() {
    }

    public void showTaskTip() {
    }

    /**
     * @param closeAfterSave 保存后是否关闭文档
     */
    public void save(boolean closeAfterSave) {
        if (closeAfterSave) {
            setCloseAfterSave();
        }
        performAction(157, closeAfterSave);
    }

    /**
     * Utils.isFastClick drops rapid repeat taps before the callback is stored or the activity
     * asked, so the earlier callback stays in place.
     */
    public void recordAudio(GetImageCallback callback) {
        if (!Utils.isFastClick()) {
            recordAudioCallback = callback;
            activity.recordAudio();
        }
    }

    public void recordVideo(GetImageCallback callback) {
        if (!Utils.isFastClick()) {
            recordVideoCallback = callback;
            activity.recordVideo();
        }
    }

    public void pickAudio(GetImageCallback callback) {
        if (!Utils.isFastClick()) {
            pickAudioCallback = callback;
            activity.pickAudio();
        }
    }

    public void pickImage(GetImageCallback callback) {
        if (!Utils.isFastClick()) {
            pickImageCallback = callback;
            activity.pickImage();
        }
    }

    public void pickVideo(GetImageCallback callback) {
        if (!Utils.isFastClick()) {
            pickVideoCallback = callback;
            activity.pickVideo();
        }
    }

    public void takePhoto(GetImageCallback callback) {
        if (!Utils.isFastClick()) {
            takePhotoCallback = callback;
            activity.takePhoto();
        }
    }

    /**
     * Each result method takes the callback and clears the slot before invoking it, so a result is
     * delivered once, and a new request made inside the callback keeps its own callback.
     */
    protected void onRecordAudio(Uri uri) {
        GetImageCallback callback = recordAudioCallback;
        recordAudioCallback = null;
        if (callback != null) {
            callback.onGotImage(uri);
        }
    }

    protected void onRecordVideo(Uri uri) {
        GetImageCallback callback = recordVideoCallback;
        recordVideoCallback = null;
        if (callback != null) {
            callback.onGotImage(uri);
        }
    }

    protected void onPickedAudio(Uri uri) {
        GetImageCallback callback = pickAudioCallback;
        pickAudioCallback = null;
        if (callback != null) {
            callback.onGotImage(uri);
        }
    }

    protected void onPickedImage(Uri uri) {
        GetImageCallback callback = pickImageCallback;
        pickImageCallback = null;
        if (callback != null) {
            callback.onGotImage(uri);
        }
    }

    protected void onPickedVideo(Uri uri) {
        GetImageCallback callback = pickVideoCallback;
        pickVideoCallback = null;
        if (callback != null) {
            callback.onGotImage(uri);
        }
    }

    protected void onTookPhoto(Uri uri) {
        GetImageCallback callback = takePhotoCallback;
        takePhotoCallback = null;
        if (callback != null) {
            callback.onGotImage(uri);
        }
    }

    /**
     * A null or false answer to action 637 means writable.
     */
    protected boolean isReadOnlyFile() {
        Boolean readonly = (Boolean) getActionValue(637);
        return readonly != null && readonly;
    }

    protected void onStart() {

    }

    protected void onStop() {

    }

    /**
     * Without an application object the mode is 0, so isReadViewMode is true and isEditViewMode
     * false.
     */
    protected int getViewMode() {
        YozoApplication yozoApplication = activity.yozoApplication;
        if (yozoApplication == null) {
            return 0;
        }
        return yozoApplication.getViewMode();
    }

    protected boolean isEditViewMode() {
        return getViewMode() == 1;
    }

    protected Object[] isTitleViewVisible() {
        return null;
    }

    protected boolean isReadViewMode() {
        return getViewMode() == 0;
    }

    /**
     * The settings observer and the background thread are released here. Calling it twice is
     * harmless.
     */
    public void dispose() {
        if (contentObserver != null) {
            activity.getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
        // quitSafely lets messages already due run before the thread's looper stops; later posts
        // to getThreadHandler are not delivered.
        handlerThread.quitSafely();
    }

    /**
     * The listener removes itself on its first completion, so later saves do not close the
     * document again.
     */
    protected void setCloseAfterSave() {
        activity.yozoApplication.addSaveListener(new IYozoApplication.SaveCallback() {
            @Override
            public void saveCompleted(String path) {
                // The close is logged as saved with the path the save reports, before the null
                // checks, so it is logged even if the activity's application object is gone.
                setWriteActionLog(path, true);
                if (activity != null && activity.yozoApplication != null) {
                    activity.yozoApplication.removeSaveListener(this);
                    performAction(292, null);
                    activity.disposeFile();
                    finish();
                }
            }
        });
    }

    /**
     * The file type is chosen from the path's ending. Example: "report.xlsx" with saveFileTag true
     * logs OFFICE_FILE_CLOSE_SAVE_SS. A path with any other ending, such as ".pdf", and a null
     * path log nothing.
     */
    protected void setWriteActionLog(String path, boolean saveFileTag) {
        String event = null;
        if (path != null) {
            // Only ".doc" needs the dot; "docx", "xlsx", "ppt" and "pptx" match any path ending in
            // those letters.
            if (path.endsWith(".doc") || path.endsWith("docx")) {
                event = saveFileTag ? "OFFICE_FILE_CLOSE_SAVE_WP" : "OFFICE_FILE_CLOSE_NOT_SAVE_WP";
            } else if (path.endsWith(".xls") || path.endsWith("xlsx")) {
                event = saveFileTag ? "OFFICE_FILE_CLOSE_SAVE_SS" : "OFFICE_FILE_CLOSE_NOT_SAVE_SS";
            } else if (path.endsWith("ppt") || path.endsWith("pptx")) {
                event = saveFileTag ? "OFFICE_FILE_CLOSE_SAVE_PG" : "OFFICE_FILE_CLOSE_NOT_SAVE_PG";
            } else {
                return;
            }
            WriteActionLog.onEvent(activity, event);
        }
    }

    public void setTitleToolBarData(String filePath, String text) {

    }

    protected void refreshViewOption() {

    }

    /**
     * Leaves the document by going to the home screen; unlike the direct close path, it does not
     * finish the task.
     */
    private void finish() {
        activity.lunchHome();
    }

    /**
     * A null uri is ignored. On success the local path goes to action 319; on failure nothing is
     * inserted.
     */
    public void insertAudio(Uri uri) {
        if (uri != null) {
            FileUtil.getFileFromUri(activity, uri, new FileUtil.GetFileCallback() {
                @Override
                public void onSucceed(String originalPath, String filePath) {
                    performAction(319, filePath);
                }

                @Override
                public void onFailed(Object o) {
                }
            });
        }
    }

    public void insertVideo(Uri uri) {
        if (uri != null) {
            FileUtil.getFileFromUri(activity, uri, new FileUtil.GetFileCallback() {
                @Override
                public void onSucceed(String originalPath, String filePath) {
                    performAction(320, filePath);
                }

                @Override
                public void onFailed(Object o) {
                }
            });
        }
    }

    /**
     * The resolved path is stored as the ImageRef's label, and the whole ImageRef goes to action
     * 320, so the receiver gets the path together with the other reference data. There is no null
     * check here, unlike the Uri overload.
     */
    public void insertVideo(final ImageRef params) {
        FileUtil.getFileFromUri(activity, params.getUri(), new FileUtil.GetFileCallback() {
            @Override
            public void onSucceed(String originalPath, String filePath) {
                params.setLabel(filePath);
                performAction(320, params);
            }

            @Override
            public void onFailed(Object o) {
            }
        });
    }

    /**
     * Same as the video variant, but sent as action 319.
     */
    public void insertAudio(final ImageRef params) {
        FileUtil.getFileFromUri(activity, params.getUri(), new FileUtil.GetFileCallback() {
            @Override
            public void onSucceed(String originalPath, String filePath) {
                params.setLabel(filePath);
                performAction(319, params);
            }

            @Override
            public void onFailed(Object o) {

            }
        });
    }

    public void hideSoftInputThen(Runnable r) {
        hideSoftInputThen(r, true);
    }

    /**
     * With the keyboard up, r waits for dispatchKeyboardChanged to report it hidden, and a newer
     * call replaces an older pending r. Otherwise r is posted to the handler, so it runs after the
     * current message finishes.
     */
    public void hideSoftInputThen(Runnable r, boolean delay) {
        if (activity.isKeyboardVisible()) {
            keyboardHideCallback = r;
            if (delay) {
                activity.hideSoftInputDelay();
            } else {
                activity.hideSoftInput();
            }
        } else {
            activity.hideSoftInput();
            if (r != null) {
                handler.post(r);
            }
        }
    }

    protected Handler getThreadHandler() {
        return threadHandler;
    }

    /**
     * Application type 1 must first confirm through action 625, or a toast is shown. Then the page
     * count is checked: 49 pages opens the export dialog, while 50 or more calls showBeyondDialog,
     * which does nothing here.
     */
    protected void exportImage() {
        int applicationType = activity.getApplicationType();
        int pageCount = activity.yozoApplication.getPageCount();
        if (applicationType == 1) {
            if (!(boolean) getActionValue(625)) {
                ToastUtil.showShort(R.string.yozo_ui_export_long_picture_isnot_layout_end);
                return;
            }
        }
        if (pageCount >= 50) {
            showBeyondDialog();
            return;
        }
        new ExportWpandPicDialog(true, activity).show(activity.getSupportFragmentManager(), "");
    }

    protected void showBeyondDialog() {

    }

    /**
     * 导出单张图片
     */
    protected void exportSingleImage() {
        // The false argument sets the export dialog for a single image, where exportImage passes
        // true.
        new ExportWpandPicDialog(false, activity).show(activity.getSupportFragmentManager(), "");
    }

    /**
     * Also used for audio and video results, not only images.
     */
    public interface GetImageCallback {
        void onGotImage(Uri uri);
    }

    public void playMedia(File file, boolean isAudio) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileShareUriUtil.getUriFromFileProvider(activity, file);
        } else {
            uri = Uri.fromFile(file);
        }
        if (uri != null) {
            intent.setDataAndType(uri, isAudio ? "audio/*" : "video/*");
            // Granting read and write lets the player app open the content URI without its own
            // storage access.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivity(intent);
        }
    }

    /**
     * True only when this screen did not create the file and the first LitePal record for the name
     * has scrollY above 200. For example 350 gives true and exactly 200 gives false. A failed
     * query counts as no record.
     */
    public boolean isWpFileAlreadyOpened(String fileName) {
        boolean isExistFile = false;
        boolean isEdit = false;
        List<OpenWordFileInfo> openWordFileInfos = null;
        try {
            openWordFileInfos = LitePal.where("fileName = ?", fileName).find(OpenWordFileInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (openWordFileInfos != null && !openWordFileInfos.isEmpty()) {
            isExistFile = true;
            OpenWordFileInfo openWordFileInfo = openWordFileInfos.get(0);
            if (openWordFileInfo.getScrollY() > 200) {
                isEdit = true;
            }
        }
        return !activity.isCreateFile && isExistFile && isEdit;
    }

    /**
     * isCheck true reads action 517 as an int, sends 429 and 354, then 457 for type 1 or 484 for
     * type 2 with a nonzero state. isCheck false sends 456, 483 or 355 by application type. Any
     * exception, including unboxing a null for 517, stops the remaining actions silently.
     */
    protected void switchReadEditMode(boolean isCheck) {
        try {
            if (isCheck) {
                int versionManageState = (int) getActionValue(517);
                performAction(429, null);
                performAction(354, null);
                if (activity.getApplicationType() == 1) {
                    performAction(457, null);
                } else if (activity.getApplicationType() == 2) {
                    if (versionManageState != 0) {
                        performAction(484, null);
                    }
                }
            } else {
                if (activity.getApplicationType() == 1) {
                    performAction(456, isTitleViewVisible());
                } else if (activity.getApplicationType() == 2) {
                    performAction(483, null);
                } else if (activity.getApplicationType() == 0) {
                    performAction(355, null);
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * close calls exactly one of these per dialog choice, and none on the direct-close and
     * tutorial paths.
     */
    public interface CloseCallback {
        void onSave();

        void onNoSave();

        void onCancel();
    }
}
