/*
 * Implements start and stop for the base controller by showing and dismissing an UpnpPresentation
 * window on the display chosen by getPresentationDisplay. start either refreshes the window
 * already open for that display or creates, shows and registers a new one. refreshCastBitmap sends
 * a supplied or freshly rendered bitmap and falls back to the 50 ms refresh timer while no window
 * exists. The display field remembers the display start last chose, so stop knows which window to
 * dismiss; stop then clears it.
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

public class PresentationCastController extends BaseCastController {

    public PresentationCastController(Context context, String filePath, StateListener listener) {
        super(context, filePath, listener);

    }


    @Override
    public void stop() {
        // Stopped first because the refresh calls start when no window exists and would otherwise
        // show the window again.
        stopTimer2();

        UpnpLog.debug("PUSH_DEMO_PGPLAY", "hidePresentation()");
        ErrorLogger.writeLog("PUSH_DEMO_PGPLAY hidePresentation()"
                + " display=" + display);
        // A null display means start never found one or stop already ran; then no broadcast goes
        // out and tipShown keeps its value.
        if (display == null) {
            return;
        }

        int index = display.getDisplayId();
        UpnpPresentation presentation = presentations.get(index);
        if (presentation != null) {
            presentation.dismiss();
            // Removing the entry here does not depend on the dismiss listener having run.
            presentations.remove(index);
        }

        sendActionBroadcast("com.vivo.action.HIDE_PRESENTATION");

        // A null display also tells the pending restartTimer callback not to restart the refresh.
        display = null;
        tipShown = false;
    }


    @Override
    public synchronized void start() {
        if (appOnVirtualDisplay) {
            UpnpLog.debug("PUSH_DEMO_PGPLAY", "showPresentation()--固定应用投屏中");
            ErrorLogger.writeLog("PUSH_DEMO_PGPLAY showPresentation()--固定应用投屏中 ");
            return;
        }
        if (!bindSuccess) {
            stop();
            return;
        }

        final Display display = getPresentationDisplay();
        // Assigned before the null check, so finding no display also clears the display that stop
        // would use.
        this.display = display;
        if (display == null) {
            return;
        }
        if (listener != null) {
            listener.onResult(true);
        }

        boolean isSysSupportCast = PushSdkHelper.getInstance().isCastDisplayBackgroundSupported();
        boolean isBackgroundCasting = PushSdkHelper.getInstance().hasMirracastPackage();
        UpnpLog.debug("PUSH_DEMO_PGPLAY", "showPresation(): isSysSupportCast=" + isSysSupportCast + ", isBackgroundCasting=" + isBackgroundCasting);
        ErrorLogger.writeLog("PUSH_DEMO_PGPLAY showPresation(): isSysSupportCast=" + isSysSupportCast + ", isBackgroundCasting=" + isBackgroundCasting);
        if (!isSysSupportCast) {
            // tipShown allows one toast per session for either tip; stop resets it.
            if (!tipShown) {
                Toast.makeText(context, context.getString(R.string.yozo_ui_pg_play_cast_display_not_support_tips), Toast.LENGTH_SHORT).show();
                tipShown = true;
            }
            return;
        }

        if (isBackgroundCasting) {
            if (!tipShown) {
                Toast.makeText(context, context.getString(R.string.yozo_ui_pg_play_cast_display_background_tips), Toast.LENGTH_SHORT).show();
                tipShown = true;
            }
            return;
        }

        UpnpPresentation presentation;
        int displayId = display.getDisplayId();
        presentation = presentations.get(displayId);

        if (presentation != null) {
            Bitmap bitmap = projector.getInkData().renderCastBitmap(false);
            if (bitmap == null) {
                return;
            }
            presentation.updateBitmap(bitmap);
            presentation.refreshView();
            onBitmapUpdated(bitmap);
        } else {

            Bitmap bitmap = projector.getInkData().renderCastBitmap(false);
            presentation = new UpnpPresentation(context, display, bitmap);
            presentation.show();
            sendActionBroadcast("com.vivo.action.SHOW_PRESENTATION");
            onBitmapUpdated(bitmap);
            UpnpLog.debug("PUSH_DEMO_PGPLAY", "showPresation(): presentation.show()");
            ErrorLogger.writeLog("PUSH_DEMO_PGPLAY showPresation(): presentation.show()");
            // Registers the base dismiss listener, which removes this window from presentations
            // however it is dismissed.
            presentation.setOnDismissListener(dismissListener);

            presentation.setListener(new UpnpPresentation.DisplayListener() {
                private void restartTimer() {
                    // After stop() no display is kept, so the refresh must not start again.
                    if (PresentationCastController.this.display == null) {
                        return;
                    }
                    stopTimer2();
                    startTimer2(50);
                }

                @Override
                public void onDisplayChanged() {
                    UpnpLog.debug("PUSH_DEMO_PGPLAY", " onDisplayChanged");
                    ErrorLogger.writeLog("PUSH_DEMO_PGPLAY onDisplayChanged");
                    // 延迟2秒后重新启动定时刷新
                    new Handler().postDelayed(() -> restartTimer(),2000);

                }

                @Override
                public void onDisplayRemoved() {
                }
            });
            presentations.put(displayId, presentation);
        }

    }

    /**
     * Uses originBitmap when given, otherwise renders one with the erase flag. When the display
     * has a window, it updates it and stops the timer; when it has none, a 50 ms timer is started
     * whose ticks call start to create one. Unlike start, it never stores the display.
     */
    public void refreshCastBitmap(Bitmap originBitmap, boolean erase) {
        if (appOnVirtualDisplay) {
            UpnpLog.debug("PUSH_DEMO_PGPLAY", "showPresentation()--固定应用投屏中");
            ErrorLogger.writeLog("PUSH_DEMO_PGPLAY showPresentation()--固定应用投屏中 ");
            return;
        }

        if (!bindSuccess) {
            stop();
            return;
        }

        final Display display = getPresentationDisplay();

        if (display == null) {
            System.out.println("投屏：updateCastBitmap()---display == null");
            return;
        }

        if (listener != null) {
            listener.onResult(true);
        }

        UpnpPresentation presentation;
        int displayId = display.getDisplayId();
        presentation = presentations.get(displayId);

        if (presentation != null) {
            Bitmap bitmap = originBitmap;
            if (bitmap == null) {
                bitmap = projector.getInkData().renderCastBitmap(erase);
            }
            // A null render leaves the window unchanged and the timer in whatever state it was in.
            if (bitmap == null) {
                return;
            }
            presentation.updateBitmap(bitmap);
            presentation.refreshView();
            onBitmapUpdated(bitmap);

            UpnpLog.debug("PUSH_DEMO_PGPLAY", " updateCastBitmap().invalidate()");
            ErrorLogger.writeLog("PUSH_DEMO_PGPLAY updateCastBitmap().invalidate()");

            //刷新完成，停掉定时器。
            stopTimer2();
        } else {
            //还没有演示窗口，重新启动定时刷新。
            stopTimer2();
            startTimer2(50);
        }

    }

}
