/*
 * Casts a presentation's rendered bitmap to a secondary presentation display through
 * PushSdkHelper. Binding starts in adaptMultiScreen or changeDevice, which register bindCallback,
 * call bindSdk and register appStateListener. When the bind succeeds, bindCallback pushes the
 * document and registers connectCallback and castCallback, whose events set the shared flags
 * bindSuccess, connected and casting and call the subclass's start or stop. A Timer task posts to
 * the main-thread handler to redraw the window for the chosen display while the projector hasn't
 * started. Windows are kept in presentations, keyed by display id, and are removed from it when
 * dismissed.
 */
package emo.pg.animatic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;

import app.callback.ConnectCallback;
import app.callback.PushCallback;
import app.callback.ResultCallback;
import app.callback.StatusCallback;
import app.ipc.CastDevice;
import app.ipc.PositionInfo;
import app.util.ErrorLogger;
import emo.pg.animatic.ExceptionReporter;

import push.sdk.PushSdkHelper;
import push.sdk.UpnpLog;

import emo.main.OfficeBaseApplication;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseCastController implements PlaybackHandler {

    protected Context context;
    protected final StateListener listener;
    protected final Handler handler;
    protected final DisplayManager displayManager;
    /**
     * Created by startTimer2 and cleared by stopTimer2 together with timerTask;
     * onVisibilityChanged treats a null timerTask as "refresh not running".
     */
    protected Timer timer;
    protected CastUpdateTask timerTask;
    protected String filePath;
    protected Display display;
    protected Projector projector;

    /**
     * Set only by bindCallback and cleared by unbindSdk; start, refreshCastBitmap and the timer
     * task do nothing useful until it is true.
     */
    protected boolean bindSuccess;
    /**
     * Becomes true on castCallback.onSuccess; isMirrorCasting and isExtendCasting return false
     * while it is false.
     */
    protected boolean casting;
    /**
     * Set by connectCallback; castCallback.onSuccess checks it to decide whether the device side
     * is ready for start.
     */
    protected boolean connected;

    /**
     * 应用是否已转至虚拟屏
     */
    protected boolean appOnVirtualDisplay = false;
    /**
     * When true, a bind failure does not start another bind attempt and the timer task skips every
     * redraw.
     */
    protected boolean ignoreBackground = false;
    /**
     * 按显示器id保存的投屏演示窗口
     */
    protected final SparseArray<UpnpPresentation> presentations = new SparseArray<>();

    /**
     * Filled by onConnect or lazily by the cast-type queries, and cleared on disconnect so the
     * next query asks the SDK again.
     */
    protected CastDevice castSession;
    /**
     * 是否已经弹出过投屏提示toast
     */
    protected boolean tipShown = false;
    /** The play state last broadcast. */
    protected boolean playState;

    /**
     * The no-argument Handler binds to the constructing thread's looper, so timer ticks run there;
     * context must also be an Activity because the SDK callbacks cast it to call runOnUiThread.
     */
    public BaseCastController(Context context, String filePath, StateListener listener) {
        this.context = context;
        this.filePath = filePath;
        this.listener = listener;
        this.handler = new Handler();
        this.displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    /**
     * Attached by the subclass to every window it creates, so a window dismissed by any path
     * leaves the presentations map.
     */
    protected final DialogInterface.OnDismissListener dismissListener = dialog -> onPresentationDismiss(dialog);

    /**
     * Deleting the entry makes the next start or refresh build a new window instead of updating a
     * dismissed one.
     */
    private void onPresentationDismiss(DialogInterface dialog) {
        UpnpLog.debug("PUSH_DEMO_PGPLAY", "on presentation dismiss");
        Display display = ((UpnpPresentation) dialog).getDisplay();
        int displayId = display.getDisplayId();
        presentations.delete(displayId);

        ErrorLogger.writeLog("PUSH_DEMO_PGPLAY on presentation dismiss----displayId=" + displayId);
    }


    /**
     * Bind result handler: success wires up the document push and the device and cast listeners,
     * failure reports false and rebinds.
     */
    protected ResultCallback bindCallback = new ResultCallback() {
        @Override
        public void onSuccess() {
            UpnpLog.debug("PUSH_DEMO_PGPLAY", "mBindCallback.onSuccess()");
            ErrorLogger.writeLog("PUSH_DEMO_PGPLAY mBindCallback.onSuccess()");

            bindSuccess = true;

            String filePath = BaseCastController.this.filePath;
            Log.i("PUSH_DEMO_PGPLAY", "filePath:" + filePath);
            // With an empty path the bind still counts as successful, but no document is pushed
            // and no connect or cast listeners are registered, so SDK events never trigger start.
            if (!TextUtils.isEmpty(filePath)) {
                PushSdkHelper.getInstance().pushDocument(filePath);
                UpnpLog.debug("PUSH_DEMO_PGPLAY", "mBindCallback.onSuccess().pushDocument()");
                ErrorLogger.writeLog("PUSH_DEMO_PGPLAY mBindCallback.onSuccess().pushDocument()");

                //设置连接和断开回调
                PushSdkHelper.getInstance().setDeviceConnectListener(connectCallback);
                UpnpLog.debug("PUSH_DEMO_PGPLAY", "mBindCallback.onSuccess().setConnectCallback()");
                ErrorLogger.writeLog("PUSH_DEMO_PGPLAY mBindCallback.onSuccess().setConnectCallback()");

                //设置投屏回调
                PushSdkHelper.getInstance().setConnectStatusListener(castCallback);
                UpnpLog.debug("PUSH_DEMO_PGPLAY", "mBindCallback.onSuccess().setCastCallback()");
                ErrorLogger.writeLog("PUSH_DEMO_PGPLAY mBindCallback.onSuccess().setCastCallback()");
            }
        }

        @Override
        public void onFail() {
            UpnpLog.debug("PUSH_DEMO_PGPLAY", "mBindCallback.onFail()");
            ErrorLogger.writeLog("PUSH_DEMO_PGPLAY mBindCallback.onFail()");

            casting = false;
            bindSuccess = false;
            if (listener != null) {
                listener.onResult(false);
            }

            // The retry registers this same callback again, so each failure schedules another bind
            // until one succeeds or ignoreBackground is set.
            if (!ignoreBackground) {
                //绑定失败，那么再次进入绑定流程
                //1 设置连接回调监听
                PushSdkHelper.getInstance().setConnectCallback(bindCallback);
                UpnpLog.debug("PUSH_DEMO_PGPLAY", "mBindCallback.onFail().setBindCallback(mBindCallback)");
                ErrorLogger.writeLog("PUSH_DEMO_PGPLAY mBindCallback.onFail().setBindCallback(mBindCallback)");

                //2 绑定
                PushSdkHelper.getInstance().bindSdk(OfficeBaseApplication.getInstance(), 3, 3);
                UpnpLog.debug("PUSH_DEMO_PGPLAY", "mBindCallback.onFail().bindSdk()");
                ErrorLogger.writeLog("PUSH_DEMO_PGPLAY mBindCallback.onFail().bindSdk()");

                PushSdkHelper.getInstance().setPlaybackListener(appStateListener);/*当投屏应用切换到前台或者虚拟屏时，通过该监听通知到投屏方*/

            }

        }
    };

    /**
     * Only the foreground and virtual-display events act; all other playback events are ignored
     * here.
     */
    protected PushCallback appStateListener = new PushCallback() {
        @Override
        public void onAppMovedToForeground(String packageName) {
            // Cleared before start(), because start returns immediately while this flag is true.
            appOnVirtualDisplay = false;

            UpnpLog.debug("PUSH_DEMO_PGPLAY", "onAppMovedToForeground()");
            ErrorLogger.writeLog("PUSH_DEMO_PGPLAY onAppMovedToForeground()"
                    + " display=" + display);

            //显示投屏
            start();

        }

        @Override
        public void onAppMovedToVirtualDisplay(String packageName) {
            // Set before stop(), so start, refreshCastBitmap and the timer redraw all skip while
            // the app is on the virtual display.
            appOnVirtualDisplay = true;

            UpnpLog.debug("PUSH_DEMO_PGPLAY", "onAppMovedToVirtualDisplay()");
            ErrorLogger.writeLog("PUSH_DEMO_PGPLAY onAppMovedToVirtualDisplay()"
                    + " display=" + display);

            //关闭投屏
            stop();
        }

        @Override
        public void onCommand(String command) {
        }

        @Override
        public void onPlayStateChange(boolean isEnter) {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onPre() {
        }

        @Override
        public void onNext() {
        }

        @Override
        public void onPushResult(boolean result) {
        }

        @Override
        public void onStopPush() {
        }

        @Override
        public void showPlaylist() {
        }

        @Override
        public void onPptPlay() {
        }

        @Override
        public void onVideoPreviewPlay() {
        }

        @Override
        public void onPptStop() {
        }

        @Override
        public void updatePositionInfo(PositionInfo aInfo) {
        }

        @Override
        public void onSeekResult(boolean result) {
        }
    };

    /**
     * Connect and cast success can arrive in either order; whichever arrives second calls start.
     * For example, if onConnect comes first, casting is still false and nothing happens;
     * castCallback.onSuccess then sees connected true and starts.
     */
    protected ConnectCallback connectCallback = new ConnectCallback() {

        @Override
        public void onConnect(final CastDevice session) {
            UpnpLog.debug("PUSH_DEMO_PGPLAY", "mConnectCallback.onConnect()");
            ErrorLogger.writeLog("PUSH_DEMO_PGPLAY mConnectCallback.onConnect()");
            castSession = session;
            connected = true;

            if (casting) {
                ((Activity) context).runOnUiThread(() -> castingPpt());
            }
        }

        private void castingPpt() {
            // With no projector nothing can be rendered, so nothing is shown until setProjector
            // has been called and a later event or refresh arrives.
            if (projector != null) {
                UpnpLog.debug("PUSH_DEMO_PGPLAY", " mConnectCallback.onConnect().castingPPT()");
                ErrorLogger.writeLog("PUSH_DEMO_PGPLAY mConnectCallback.onConnect().castingPPT()");
                start();
            }
        }

        @Override
        public void onConnectCancel() {
            UpnpLog.debug("PUSH_DEMO_PGPLAY", "mConnectCallback.onConnectCancel()");
            ErrorLogger.writeLog("PUSH_DEMO_PGPLAY mConnectCallback.onConnectCancel()");
            connected = false;
            if (listener != null) {
                listener.onResult(false);
            }
        }

        @Override
        public void onDisconnect(CastDevice session) {
            UpnpLog.debug("PUSH_DEMO_PGPLAY", "mConnectCallback.onDisconnect()");
            ErrorLogger.writeLog("PUSH_DEMO_PGPLAY mConnectCallback.onDisconnect()");
            castSession = null;
            connected = false;
            // Dismisses the window before the listener hears false, so the UI never sees a live
            // window after the failure report.
            stop();
            if (listener != null) {
                listener.onResult(false);
            }
        }
    };

    private StatusCallback castCallback = new StatusCallback() {
        @Override
        public void onSuccess() {
            UpnpLog.debug("PUSH_DEMO_PGPLAY", "mCastCallback.onSuccess()");
            ErrorLogger.writeLog("PUSH_DEMO_PGPLAY mCastCallback.onSuccess()");
            if (connected) {
                ((Activity) context).runOnUiThread(() -> castingPpt());
            }
            // Set after the connected check, so the connected branch here and the casting branch
            // in onConnect cover both arrival orders.
            casting = true;
        }

        @Override
        public void onDisconnect() {
            UpnpLog.debug("PUSH_DEMO_PGPLAY", "mCastCallback.onDisconnect()");
            ErrorLogger.writeLog("PUSH_DEMO_PGPLAY mCastCallback.onDisconnect()");
            // Clearing casting also makes the cast-type checks return false, which stops
            // onVisibilityChanged from restarting the refresh.
            casting = false;
            stop();

            if (listener != null) {
                listener.onResult(false);
            }
        }

        @Override
        public void onFail() {
            UpnpLog.debug("PUSH_DEMO_PGPLAY", "mCastCallback.onFail()");
            ErrorLogger.writeLog("PUSH_DEMO_PGPLAY mCastCallback.onFail()");
            casting = false;
            if (listener != null) {
                listener.onResult(false);
            }
        }

        private void castingPpt() {
            if (projector != null) {
                UpnpLog.debug("PUSH_DEMO_PGPLAY", " mCastCallback.onSuccess().castingPPT()");
                ErrorLogger.writeLog("PUSH_DEMO_PGPLAY mCastCallback.onSuccess().castingPPT()");
                start();
            }
        }
    };

    /**
     * Ignored until bound or casting, and only extend casting gets a timer: becoming visible
     * starts a 450 ms refresh if none is running, becoming hidden stops it.
     */
    public void onVisibilityChanged(boolean visible) {
        if (!bindSuccess && !casting) {
            return;
        }
        if (isExtendCasting()) {
            if (visible) {
                if (timerTask == null) {
                    //可见时开启定时刷新投屏数据。
                    startTimer2(450);
                }
            } else {
                //不可见时关闭定时刷新投屏数据
                stopTimer2();
            }
        }
    }

    /**
     * 检测是否适配多屏协作
     */
    public void adaptMultiScreen() {
        // Binds only when the SDK reports a supported version and an existing cast connection; any
        // exception is logged and reported, not rethrown.
        try {
            boolean isMultiScreenAvailable = PushSdkHelper.getInstance().isVersionSupported();
            boolean isCasting = PushSdkHelper.getInstance().isUpnpCastConnected(context);
            UpnpLog.debug("PUSH_DEMO_PGPLAY", "适配点2，isMultiScreenAvailable:" + isMultiScreenAvailable + ", isCasting:" + isCasting);
            ErrorLogger.writeLog("PUSH_DEMO_PGPLAY 适配点2，isMultiScreenAvailable:" + isMultiScreenAvailable + ", isCasting:" + isCasting
                    + ", mIsBindSuccess:" + bindSuccess);
            if (isMultiScreenAvailable && isCasting) {

                //1 设置连接回调监听
                PushSdkHelper.getInstance().setConnectCallback(bindCallback);
                UpnpLog.debug("PUSH_DEMO_PGPLAY", "适配点2，setBindCallback, ok.");
                ErrorLogger.writeLog("PUSH_DEMO_PGPLAY 适配点2，setBindCallback, ok.");

                //2 绑定
                PushSdkHelper.getInstance().bindSdk(context, 3, 3);
                UpnpLog.debug("PUSH_DEMO_PGPLAY", "适配点2，bindSdk, ok.");
                ErrorLogger.writeLog("PUSH_DEMO_PGPLAY 适配点2，bindSdk, ok.");

                PushSdkHelper.getInstance().setPlaybackListener(appStateListener);/*当投屏应用切换到前台或者虚拟屏时，通过该监听通知到投屏方*/

            }
        } catch (Exception ex) {
            Log.e("PUSH_DEMO_PGPLAY", "适配点2, exception.", ex);
            ErrorLogger.logException("PUSH_DEMO_PGPLAY适配点2, exception.", ex);
            ExceptionReporter.report(ex);
        }
    }

    /**
     * Drops the controller's references to its four SDK callbacks and stops the refresh; it does
     * not unbind, which is unbindSdk's job.
     */
    public void release() {
        bindCallback = null;
        connectCallback = null;
        castCallback = null;
        appStateListener = null;
        stopTimer2();
    }

    /**
     * For presentation displays [A, B], mirror casting picks B and any other state picks A; no
     * displays gives null, and callers then skip showing.
     */
    public Display getPresentationDisplay() {
        Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if (displays == null || displays.length <= 0) {
            return null;
        }
        /*镜像投屏时取最后一个演示屏，否则取第一个*/
        return isMirrorCasting() ? displays[displays.length - 1] : displays[0];
    }

    /**
     * 是否是镜像投屏
     *
     * @return 是否
     */
    public boolean isMirrorCasting() {
        // The lazy query stores its result in castSession, so this check can change what later
        // checks and callers see.
        if (castSession == null) {

            castSession = PushSdkHelper.getInstance().queryConnectedDevice();
        }

        if (casting && castSession != null) {
            /*镜像屏幕*/
            return castSession.getCastType() == 1;
        }
        return false;
    }

    /**
     * 是否是外扩投屏。
     */
    public boolean isExtendCasting() {
        if (castSession == null) {

            castSession = PushSdkHelper.getInstance().queryConnectedDevice();
        }

        if (casting && castSession != null) {
            /*外扩屏幕*/
            return castSession.getCastType() == 2;
        }
        return false;
    }


    /**
     * 是否支持multi screen api，即是否可以使用投屏。
     */
    public boolean isMultiScreenAvailable() {
        // Stays false if the SDK throws, so callers see casting as unavailable instead of
        // receiving the exception.
        boolean isMultiScreenAvailable = false;
        try {

            isMultiScreenAvailable = PushSdkHelper.getInstance().isVersionSupported();
        } catch (Exception ex) {
            Log.i("PUSH_DEMO_PGPLAY", "适配点1, exception.", ex);
            ErrorLogger.logException("PUSH_DEMO_PGPLAY 适配点1, exception.", ex);
            ExceptionReporter.report(ex);
        }

        return isMultiScreenAvailable;
    }

    public boolean isBindSuccess() {
        return bindSuccess;
    }

    /**
     * 是否是投屏状态
     */
    public boolean isCasting() {
        return casting;
    }

    /**
     * 切换设备接入（适配点3）
     */
    public void changeDevice() {
        // Casting → ask the SDK to switch devices; not bound → start the bind flow; bound but not
        // casting → push the document again.
        if (casting) {
            //1, 正在投屏，那么切换设备接入。
            Log.i("PUSH_DEMO_PGPLAY", "适配点3, case 1");
            PushSdkHelper.getInstance().changeDevice();
            Log.i("PUSH_DEMO_PGPLAY", "changeDevice, ok");
            ErrorLogger.writeLog("PUSH_DEMO_PGPLAY 适配点3, changeDevice, ok");
        } else {
            Log.i("PUSH_DEMO_PGPLAY", "适配点3, mIsBindSuccess:" + bindSuccess);
            ErrorLogger.writeLog("PUSH_DEMO_PGPLAY 适配点3, mIsBindSuccess:" + bindSuccess);
            if (!bindSuccess) {
                //2, 没有进入绑定成功状态，那么进入绑定流程。
                Log.i("PUSH_DEMO_PGPLAY", "适配点3, case 2");

                PushSdkHelper.getInstance().setConnectCallback(bindCallback);
                Log.i("PUSH_DEMO_PGPLAY", "setBindCallback, ok");
                ErrorLogger.writeLog("PUSH_DEMO_PGPLAY 适配点3, setBindCallback, ok");

                PushSdkHelper.getInstance().bindSdk(OfficeBaseApplication.getInstance(), 3, 3);
                Log.i("PUSH_DEMO_PGPLAY", "bindSdk, ok");
                ErrorLogger.writeLog("PUSH_DEMO_PGPLAY 适配点3, bindSdk, ok");

                PushSdkHelper.getInstance().setPlaybackListener(appStateListener);/*当投屏应用切换到前台或者虚拟屏时，通过该监听通知到投屏方*/
            } else {
                //3, 已进入绑定成功状态，推送文档。
                Log.i("PUSH_DEMO_PGPLAY", "适配点3, case 3");

                String filePath = this.filePath;
                Log.i("PUSH_DEMO_PGPLAY", "适配点3, filePath:" + filePath);
                ErrorLogger.writeLog("PUSH_DEMO_PGPLAY 适配点3, filePath:" + filePath);
                // An empty path ends case 3 without pushing anything or telling the listener.
                if (TextUtils.isEmpty(filePath)) {
                    return;
                }

                PushSdkHelper.getInstance().pushDocument(filePath);
                Log.i("PUSH_DEMO_PGPLAY", "pushDocument, ok");
                ErrorLogger.writeLog("PUSH_DEMO_PGPLAY 适配点3, pushDocument, ok");

            }

        }

    }

    /**
     * Hook called after every bitmap sent to a window; does nothing unless a subclass overrides
     * it.
     */
    public void onBitmapUpdated(Bitmap bitmap) {
    }

    public void sendActionBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        context.sendBroadcast(intent);
    }

    /**
     * Records the state before sending, so notifyPlayStateChanged compares against the last value
     * sent; only receivers holding the named permission get the broadcast.
     */
    public void sendPlayStateBroadcast(boolean enterPlay) {
        playState = enterPlay;
        Intent intent1 = new Intent("com.vivo.upnpserver.document.play.state.changed");
        intent1.putExtra("enterPlay", enterPlay);
        intent1.putExtra("documentType", "ppt");

        context.sendBroadcast(intent1, "com.vivo.upnpserver.document.play.state.changed.PERMISSION");
    }

    /** The play animator reports its state on every tick; the broadcast goes out only on a change. */
    public void notifyPlayStateChanged(boolean playing) {
        // playState starts false, so ticks false, true, true, false send two broadcasts: one for
        // the first true and one for the final false.
        if (playing != playState) {
            sendPlayStateBroadcast(playing);
        }
    }


    public void setIgnoreBackground(boolean aIgnoreBackground) {
        ignoreBackground = aIgnoreBackground;
    }

    public void setProjector(Projector projector) {
        this.projector = projector;
    }


    /**
     * schedule(task, 0, delay) runs the first tick at once and then every delay ms after each run;
     * an existing timer and task are reused rather than replaced.
     */
    public void startTimer2(int delay) {
        Log.i("PUSH_DEMO_PGPLAY", " startTimer()");
        ErrorLogger.writeLog("PUSH_DEMO_PGPLAY startTimer()");
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new CastUpdateTask();
        }
        if (timer != null) {
            timer.schedule(timerTask, 0, delay);
        }
    }

    /**
     * Both fields are nulled because a cancelled Timer or TimerTask cannot be scheduled again, so
     * the next startTimer2 must build new ones.
     */
    public void stopTimer2() {
        Log.i("PUSH_DEMO_PGPLAY", " stopTimer()");
        ErrorLogger.writeLog("PUSH_DEMO_PGPLAY stopTimer()");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Runs on the handler's thread from the timer task. It updates the window for the current
     * presentation display, or calls start to create one when that display has no window yet.
     */
    private void updateCastBitmap2() {

        if (appOnVirtualDisplay) {
            UpnpLog.debug("PUSH_DEMO_PGPLAY", "timerUpdateCastBitmap()--isOnAppMovedToVirtualDisplay=" + appOnVirtualDisplay);
            ErrorLogger.writeLog("PUSH_DEMO_PGPLAY timerUpdateCastBitmap()"
                    + " isOnAppMovedToVirtualDisplay=" + appOnVirtualDisplay
                    + ", display=" + display);
            return;
        }

        UpnpPresentation presentation;
        Display display = getPresentationDisplay();
        if (display == null) {
            return;
        }

        int displayId = display.getDisplayId();
        presentation = presentations.get(displayId);

        if (presentation != null) {
            Bitmap bitmap = projector.getInkData().renderCastBitmap(false);
            presentation.updateBitmap(bitmap);
            UpnpLog.debug("PUSH_DEMO_PGPLAY", "timerUpdateCastBitmap()-update--" + appOnVirtualDisplay);
            ErrorLogger.writeLog("PUSH_DEMO_PGPLAY timerUpdateCastBitmap()-update--" + appOnVirtualDisplay
                    + ", display=" + display);

            presentation.refreshView();
            onBitmapUpdated(bitmap);
        } else {
            UpnpLog.debug("PUSH_DEMO_PGPLAY", "timerUpdateCastBitmap()--" + appOnVirtualDisplay);
            ErrorLogger.writeLog("PUSH_DEMO_PGPLAY timerUpdateCastBitmap()--" + appOnVirtualDisplay
                    + ", display=" + display);

            start();
        }


    }

    /**
     * Does nothing unless bound; an SDK exception is logged and reported, and the flag is cleared
     * either way.
     */
    public void unbindSdk() {
        if (bindSuccess) {

            try {
                PushSdkHelper.getInstance().unbindSdk();
            } catch (Exception ex) {
                Log.e("PUSH_DEMO_PGPLAY", "unbindSdk, exception.", ex);
                ErrorLogger.logException("PUSH_DEMO_PGPLAYunbindSdk, exception.", ex);
                ExceptionReporter.report(ex);
            }

            bindSuccess = false;
        }
    }

    public interface StateListener {
        void onResult(boolean result);
    }

    /**
     * run executes on the Timer's background thread and only posts to handler, so all window and
     * rendering work happens on the handler's thread.
     */
    private class CastUpdateTask extends TimerTask {

        @Override
        public void run() {
            handler.post(() -> updateIfVisible());
        }

        /**
         * 绑定成功且未忽略后台、放映未开始时刷新投屏画面
         */
        private void updateIfVisible() {
            // Once the projector reports started, the timer stops redrawing, even though the timer
            // itself keeps running.
            if (!ignoreBackground && bindSuccess) {
                if (projector.isStarted()) {/*开始播放，不使用该定时器*/
                    return;
                }
                updateCastBitmap2();
            }
        }
    }
}
