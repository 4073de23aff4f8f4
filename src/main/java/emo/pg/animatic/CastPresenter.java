/*
 * Mirrors the slide show onto a secondary display by keeping one UpnpPresentation per display id
 * in the inherited presentations map. Each presentation is fed bitmaps from
 * projector.getInkData().renderCastBitmap. start() passes a chain of early returns
 * (virtual-display mode, failed binding, no display, no system support, background casting) before
 * it either refreshes the existing presentation or creates, shows and registers a new one.
 * updateCastBitmap3 pushes a later frame to that presentation, and when none exists yet it
 * restarts the inherited timer with 50 instead. stop() undoes start() for the display remembered
 * in the display field.
 */
package emo.pg.animatic;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Display;
import android.widget.Toast;

import push.sdk.PushSdkHelper;
import push.sdk.UpnpLog;

import app.util.ErrorLogger;

import com.syrotro.office.base.R;

public class CastPresenter extends BaseCastController {

    public CastPresenter(Context context, String desc,
                         BaseCastController.StateListener listener) {
        super(context, desc, listener);
    }

    @Override
    public void start() {
        // In virtual-display mode nothing is looked up and the listener is not told anything.
        if (appOnVirtualDisplay) {
            UpnpLog.debug("PUSH_DEMO_PGPLAY", "showPresentation()--固定应用投屏中");
            ErrorLogger.writeLog("PUSH_DEMO_PGPLAY showPresentation()--固定应用投屏中 ");
            return;
        }

        if (!bindSuccess) {
            return;
        }
        //获取投屏显示器
        display = getPresentationDisplay();
        if (display == null) {
            return;
        }

        // The listener hears onResult(true) as soon as a display is found, even when a later check
        // returns without showing anything.
        if (listener != null) {
            listener.onResult(true);
        }
        // 是否支持投屏
        boolean isSysSupportCast = PushSdkHelper.getInstance().isCastDisplayBackgroundSupported();
        // 系统支持投屏的情况下, 是否提示用户开启后台投屏
        boolean isBackgroundCasting = PushSdkHelper.getInstance().hasMirracastPackage();
        UpnpLog.debug("PUSH_DEMO_PGPLAY", "showPresation(): isSysSupportCast=" + isSysSupportCast + ", isBackgroundCasting=" + isBackgroundCasting);
        ErrorLogger.writeLog("PUSH_DEMO_PGPLAY showPresation(): isSysSupportCast=" + isSysSupportCast
                + ", isBackgroundCasting=" + isBackgroundCasting);
        if (!isSysSupportCast) {
            // 系统不支持投屏, 不显示
            return;
        }
        // With background casting the display gets no presentation; the toast appears only while
        // tipShown is false, and stop() resets it, so each start/stop cycle shows it at most once.
        if (isBackgroundCasting) {
            // 背景投屏提示
            if (!tipShown) {
                Toast.makeText(context, context.getResources().getString(R.string.yozo_ui_pg_play_cast_display_background_tips), Toast.LENGTH_SHORT).show();
                tipShown = true;
            }
            return;
        }
        int displayId = display.getDisplayId();
        UpnpPresentation presentation = presentations.get(displayId);
        // An existing presentation is re-rendered with false for scaleNotChange; a null bitmap
        // returns early and leaves the old image on screen.
        if (presentation != null) {
            // 已经存在
            Bitmap bitmap = projector.getInkData().renderCastBitmap(false);

            if (bitmap == null) {
                return;
            }

            presentation.updateBitmap(bitmap);
            UpnpLog.debug("PUSH_DEMO_PGPLAY", "showPresation(): updateBitmap--" + appOnVirtualDisplay);
            ErrorLogger.writeLog("PUSH_DEMO_PGPLAY showPresation(): updateBitmap--" + appOnVirtualDisplay);
            presentation.refreshView();
            onBitmapUpdated(bitmap);
        } else {
            // 不存在
            Bitmap bitmap = projector.getInkData().renderCastBitmap(false);

            UpnpPresentation presentation2 = new UpnpPresentation(context, display, bitmap);

            // 显示出来
            presentation2.show();

            // The show broadcast is sent only after show(), and only when a presentation is newly
            // created, not on a refresh.
            sendActionBroadcast("com.vivo.action.SHOW_PRESENTATION");

            onBitmapUpdated(bitmap);
            UpnpLog.debug("PUSH_DEMO_PGPLAY", "showPresation(): presentation.show()--" + appOnVirtualDisplay);
            ErrorLogger.writeLog("PUSH_DEMO_PGPLAY showPresation(): presentation.show()--" + appOnVirtualDisplay);

            // setup on dismiss listener.
            presentation2.setOnDismissListener(dismissListener);

            // After a display change, the timer is restarted 2000 ms later on the looper of the
            // thread that runs this callback, if this presentation is still shown then.
            presentation2.setListener(new UpnpPresentation.DisplayListener() {
                @Override
                public void onDisplayChanged() {
                    UpnpLog.debug("PUSH_DEMO_PGPLAY", " onDisplayChanged");
                    ErrorLogger.writeLog("PUSH_DEMO_PGPLAY onDisplayChanged");
                    // 显示变化后延迟重新启动画面刷新
                    new Handler().postDelayed(() -> {
                        // The identity check skips the restart when this presentation has since
                        // been removed by stop() or replaced under the same display id.
                        if (presentations.get(displayId) == presentation2) {
                            restartTimer();
                        }
                    }, 2000);
                }

                // Stops any running timer before starting it again with 50.
                private void restartTimer() {
                    stopTimer2();
                    startTimer2(50);
                }

                @Override
                public void onDisplayRemoved() {
                }
            });

            // Registered last; the delayed check in onDisplayChanged and later calls to start,
            // stop and updateCastBitmap3 find the presentation through this entry.
            presentations.put(displayId, presentation2);
        }
    }

    @Override
    public void stop() {
        UpnpLog.debug("PUSH_DEMO_PGPLAY", "hidePresentation()");
        ErrorLogger.writeLog("PUSH_DEMO_PGPLAY hidePresentation() display=" + display);
        // If start() never found a display, stop() does nothing: no broadcast is sent and tipShown
        // keeps its value.
        if (display == null) {
            return;
        }

        // The timer is stopped before the presentation is dismissed, so no later tick targets a
        // presentation on its way out.
        stopTimer2();

        int displayId = display.getDisplayId();
        UpnpPresentation presentation = presentations.get(displayId);
        if (presentation != null) {
            presentation.dismiss();
            presentations.remove(displayId);
        }

        sendActionBroadcast("com.vivo.action.HIDE_PRESENTATION");
        // Clearing display and tipShown lets the next start() look the display up again and show
        // the background tip again.
        display = null;
        tipShown = false;
    }

    /**
     * Takes the given bitmap, or renders one with scaleNotChange when it is null. The local
     * display shadows the field, which is left unchanged here.
     */
    public void updateCastBitmap3(Bitmap bitmap, boolean scaleNotChange) {
        if (appOnVirtualDisplay) {
            UpnpLog.debug("PUSH_DEMO_PGPLAY", "updateCastBitmap()--固定应用投屏中");
            ErrorLogger.writeLog("PUSH_DEMO_PGPLAY updateCastBitmap()--固定应用投屏中 ");
            return;
        }

        if (bindSuccess) {
            Display display = getPresentationDisplay();
            if (display == null) {
                System.out.println("投屏：updateCastBitmap()---display == null");
                return;
            }

            if (listener != null) {
                listener.onResult(true);
            }
            int displayId = display.getDisplayId();
            UpnpPresentation presentation = presentations.get(displayId);
            if (presentation != null) {
                Bitmap bitmap1 = bitmap;

                if (bitmap1 == null) {
                    bitmap1 = projector.getInkData().renderCastBitmap(scaleNotChange);
                }

                if (bitmap1 == null) {
                    return;
                }

                presentation.updateBitmap(bitmap1);
                presentation.refreshView();
                onBitmapUpdated(bitmap1);
                UpnpLog.debug("PUSH_DEMO_PGPLAY", " updateCastBitmap().invalidate()--" + appOnVirtualDisplay);
                ErrorLogger.writeLog("PUSH_DEMO_PGPLAY updateCastBitmap().invalidate()--" + appOnVirtualDisplay);
                // After a successful push the timer is stopped.
                stopTimer2();
            } else {
                // No presentation for this display yet, so the timer is restarted with 50 instead
                // of drawing.
                stopTimer2();
                startTimer2(50);
            }
        }
    }
}
