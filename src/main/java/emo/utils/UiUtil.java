/*
 * Static helpers that answer questions about an activity's window: locale, orientation,
 * multi-window state, cutout insets, content height and device class. The core is fillWindowInfo.
 * It parses the windowing mode from the Configuration's text, then computeWindowInfo combines it
 * with the decor view's visible frame and the display's real size to derive a mode code and a
 * position code via computeSnapPoints. Mode 0 means full screen and 7 a free window. Modes 1 to 6
 * are splits whose size is nearest a third, half or two thirds of the screen width (1 to 3) or
 * height (4 to 6). Most later methods wrap this result or plain Configuration fields, and a nested
 * OrientationEventListener subclass reports display rotation changes.
 */
package emo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.syrotro.architecture.DeviceInfo;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.utils.WidgetUtil;

import com.syrotro.ui.device.DeviceInfo2;

import emo.main.AndroidScreenUtil;

import java.util.Arrays;
import java.util.Locale;

public class UiUtil {
    /**
     * Read once when the class loads, so a later locale change is not seen; any language code
     * containing "zh" counts.
     */
    private static final boolean chineseLocale;

    static {
        String language = Locale.getDefault().getLanguage();
        chineseLocale = language.contains("zh");
        Loger.d("系统语言：" + language);
    }

    /**
     * 系统语言是否为中文
     */
    public static boolean isChineseLocale() {
        return chineseLocale;
    }

    /**
     * 非分屏/悬浮窗且未折叠时是否横屏
     *
     * @param activity activity
     * @return boolean
     */
    public static boolean isLandscapeWindowed(Activity activity) {
        // Below API 24 multi-window cannot be queried, so the window counts as not shared.
        if (activity == null) return false;
        boolean folded = DeviceInfo2.isFolded(activity);
        boolean windowed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? !activity.isInMultiWindowMode() : true;
        return windowed && !folded && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 是否竖屏：分屏/悬浮窗时按屏幕旋转角度判断，否则按配置方向判断
     * @param activity  Activity
     * @return  是否竖屏
     */
    public static boolean isPortraitOrientation(Activity activity) {
        boolean inMultiWindow = isInMultiWindow(activity);
        if (inMultiWindow) {
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
        }
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 折叠状态且非分屏/悬浮窗时是否横屏
     *
     * @param activity activity
     * @return boolean
     */
    public static boolean isLandscapeFullScreen(Activity activity) {
        if (activity == null) return false;
        boolean folded = DeviceInfo2.isFolded(activity);
        if (!folded) {
            return false;
        }
        boolean notFreeOrSplit = !isInMultiWindow(activity);
        if (!notFreeOrSplit) {
            return false;
        }
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * True when the activity is in multi-window on API 24 or later, or when the device is not
     * folded and the given Configuration orientation is landscape; the orientation comes from the
     * caller, not from the activity.
     */
    public static boolean isMultiWindowLike(Activity activity, int orientation) {
        boolean folded = DeviceInfo2.isFolded(activity);
        return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? activity.isInMultiWindowMode() : false)
                || (!folded && (orientation == Configuration.ORIENTATION_LANDSCAPE));
    }

    /**
     * 设置或清除屏幕常亮，第三个参数未使用
     */
    public static void setKeepScreenOn(Activity activity, boolean keepScreenOn, boolean useMiddleVolume) {
        Window window = activity.getWindow();
        if (keepScreenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static Activity getActivity(Context context) {
        // Walks the getBaseContext chain until an Activity appears; returns null when the chain
        // reaches a context that is not a ContextWrapper, including when the argument itself is
        // not one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean isAutoRotateOff(Context context) {
        // A missing setting reads as 0 and therefore counts as off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
    }

    /**
     * A full-width frame touching the top (below the status bar) or the bottom (above the
     * navigation bar) is a split stacked along the height. Example: on 1080x2400 with a status bar
     * of 80, the frame 0,0-1080,1200 has top minus 80 <= 0, so it matches.
     */
    private static boolean isSplitLayout(Rect visibleFrame, int screenWidth, int screenHeight, int statusHeight, int navHeight) {
        return visibleFrame.width() == screenWidth
                && (visibleFrame.top - statusHeight <= 0 || visibleFrame.bottom + navHeight >= screenHeight);
    }

    private static boolean isSplitAtEdge(Activity activity, Rect visibleFrame, int screenWidth, int screenHeight, int statusHeight, int navHeight) {
        // Status 3 moves the left limit in by the bar height, 2 the right limit and 1 the bottom
        // limit. The top limit is the status bar height unless FLAG_FULLSCREEN is set.
        int navigationBarStatus = WidgetUtil.getNavigationBarStatus(activity);
        boolean fullscreen = isNotFullscreen(activity);
        int minL = navigationBarStatus == 3 ? navHeight : 0;
        int minT = fullscreen ? statusHeight : 0;
        int maxR = screenWidth;
        if (navigationBarStatus == 2) {
            maxR -= navHeight;
        }
        int maxB = screenHeight;
        if (navigationBarStatus == 1) {
            maxB -= navHeight;
        }
        // A full-height frame reaching the left or right limit is a split placed side by side.
        return visibleFrame.top <= minT
                && visibleFrame.bottom >= maxB
                && (visibleFrame.left <= minL || visibleFrame.right >= maxR);
    }

    private static boolean isNotFullscreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    /**
     * 获取当前窗口模式编号
     *
     * @param activity   activity
     */
    public static int getWindowModeCode(Activity activity) {
        WindowInfo windowInfo = new WindowInfo();
        fillWindowInfo(activity, windowInfo);
        return windowInfo.windowMode;
    }

    /**
     * Scratch objects shared by every computeWindowInfo call; each call overwrites them, and
     * callers receive only copies inside WindowInfo.
     */
    private static final Point screenSize = new Point();
    private static final Rect visibleFrame = new Rect();
    private static final Rect visibleFrame2 = new Rect();
    private static final Rect visibleFrame3 = new Rect();

    /**
     * Only 0 and 7 are named here; computeSizeCode produces the split codes 1 to 6.
     */
    public static final int WINDOW_MODE_FULL = 0;
    public static final int WINDOW_MODE_FREEFORM = 7;

    public static final int WINDOW_ORIENTATION_PORTRAIT = Configuration.ORIENTATION_PORTRAIT;
    public static final int WINDOW_ORIENTATION_LANDSCAPE = Configuration.ORIENTATION_LANDSCAPE;

    /**
     * Result of fillWindowInfo. windowMode is 0, 1 to 6 or 7; position is 0 outside splits and 1
     * to 4 inside them; orientation is a Configuration orientation; frame is the visible display
     * frame; screenSize is the display's real size.
     */
    public static class WindowInfo {
        public int windowMode;
        public int position;
        public int orientation;
        public Rect frame = new Rect();
        public Point screenSize = new Point();
    }

    /**
     * Compares the left of the visible display frame with rightMargin. When they differ it returns
     * whether that left is at most the status bar height; when they are equal it returns true.
     * Example: margin 0 with left 0 gives true, while margin 0 with left 500 and a status bar of
     * 80 gives false.
     */
    public static boolean isStatusBarOverlap(Activity activity, int rightMargin) {
        activity.getResources().getConfiguration();

        View rootView = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = AndroidScreenUtil.getStatusBarHeight(activity);
        if (rect.left != rightMargin) {
            return rect.left <= statusBarHeight;
        }
        return true;
    }

    /**
     * With margin 0, any frame starting at the left screen edge counts as overlapping, so this
     * returns false there.
     */
    public static boolean isNotAtTopEdge(Activity activity) {
        return !UiUtil.isStatusBarOverlap(activity, 0);
    }

    public static boolean isNotAtEdge(Activity activity, int margin) {
        return !UiUtil.isStatusBarOverlap(activity, margin);
    }

    public static boolean isInMultiWindow(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode();
    }

    public enum WindowingMode {
        UNKNOWN,
        FULL_SCREEN,
        SPLIT_SCREEN_PRIMARY,
        SPLIT_SCREEN_SECONDARY,
        FREE_FORM,
    }

    /**
     * Searches Configuration.toString() for windowing-mode markers, testing freeform first; a
     * plain multi-window marker is treated as the primary split. Text with no known marker gives
     * UNKNOWN, which computeWindowInfo then resolves from geometry.
     */
    public static WindowingMode parseWindowingMode(String configuration) {
        if (configuration.contains("mWindowingMode=freeform")) {
            return WindowingMode.FREE_FORM;
        }

        if (configuration.contains("mWindowingMode=multi-window")) {
            return WindowingMode.SPLIT_SCREEN_PRIMARY;
        }
        if (configuration.contains("mWindowingMode=split-screen-primary")) {
            return WindowingMode.SPLIT_SCREEN_PRIMARY;
        }
        if (configuration.contains("mWindowingMode=split-screen-secondary")) {
            return WindowingMode.SPLIT_SCREEN_SECONDARY;
        }
        if (configuration.contains("mWindowingMode=fullscreen")) {
            return WindowingMode.FULL_SCREEN;
        }
        return WindowingMode.UNKNOWN;
    }

    /**
     * True in multi-window only when DeviceInfo2.isRomAtLeast13 also holds; unlike
     * isFreeformWindow, it never looks at the window's layout.
     */
    public static boolean isFreeFormWindow(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode() && DeviceInfo2.isRomAtLeast13();
    }

    /**
     * Returns true only while the activity is in multi-window, but fills windowInfo either way.
     */
    public static boolean fillWindowInfo(@NonNull Activity activity, WindowInfo windowInfo) {
        Configuration configuration = activity.getResources().getConfiguration();
        WindowingMode windowingMode = parseWindowingMode(configuration.toString());
        return computeWindowInfo(activity, windowingMode, windowInfo);
    }

    private static boolean computeWindowInfo(@NonNull Activity activity, WindowingMode windowingMode, WindowInfo windowInfo) {
        // 处于分屏/悬浮窗但无法识别具体布局时按悬浮窗处理
        int targetWindowMode = WINDOW_MODE_FREEFORM;
        int appRect = 0;

        View rootView = activity.getWindow().getDecorView();
        // Visible frame in screen coordinates, written into the shared scratch rect.
        rootView.getWindowVisibleDisplayFrame(visibleFrame);

        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getRealSize(screenSize);
        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y;
        // In multi-window this follows the display rotation; otherwise it follows the
        // configuration.
        boolean portrait = isPortraitOrientation(activity);
        boolean inMultiWindow = true;
        int currentOrient = portrait ? WINDOW_ORIENTATION_PORTRAIT : WINDOW_ORIENTATION_LANDSCAPE;

        // Not being in multi-window overrides whatever the configuration text says, giving mode 0
        // and position 0.
        if (!isInMultiWindow(activity)) {
            inMultiWindow = false;
            targetWindowMode = WINDOW_MODE_FULL;
        } else if (windowingMode == WindowingMode.FREE_FORM) {
            targetWindowMode = WINDOW_MODE_FREEFORM;
        } else if (windowingMode == WindowingMode.SPLIT_SCREEN_PRIMARY || windowingMode == WindowingMode.SPLIT_SCREEN_SECONDARY) {
            // Uses the width axis when a phone is in landscape and not folded, or when the frame
            // takes a smaller share of the screen width than of its height. Example: a 540x2400
            // frame on 1080x2400 gives 0.5 < 1.0, so the width axis.
            boolean min = DeviceInfo.isPhone() && !portrait && !DeviceInfo2.isFolded(activity)
                    || visibleFrame.width() * 1.0f / screenSize.x < visibleFrame.height() * 1.0f / screenSize.y;
            int[] snapPoints = computeSnapPoints(visibleFrame, screenSize, min);
            targetWindowMode = snapPoints[0];
            appRect = snapPoints[1];
        } else {
            // UNKNOWN mode text: the split is inferred from which screen edges the frame touches.
            // If neither test matches, the default mode 7 with position 0 stays.
            int statusBarHeight = AndroidScreenUtil.getStatusBarHeight(activity);
            int navigationBarHeight = WidgetUtil.getNavigationBarHeight(activity);
            // In portrait, a full-width frame at the top or bottom is checked before a full-height
            // frame at the side.
            if (currentOrient == WINDOW_ORIENTATION_PORTRAIT) {
                if (isSplitLayout(visibleFrame, screenWidth, screenHeight, statusBarHeight, navigationBarHeight)) {
                    int[] snapPoints = computeSnapPoints(visibleFrame, screenSize, false);
                    targetWindowMode = snapPoints[0];
                    appRect = snapPoints[1];
                } else if (isSplitAtEdge(activity, visibleFrame, screenWidth, screenHeight, statusBarHeight, navigationBarHeight)) {
                    int[] snapPoints = computeSnapPoints(visibleFrame, screenSize, true);
                    targetWindowMode = snapPoints[0];
                    appRect = snapPoints[1];
                }
            } else {
                // In landscape only the side-by-side case is checked.
                if (isSplitAtEdge(activity, visibleFrame, screenWidth, screenHeight, statusBarHeight, navigationBarHeight)) {
                    int[] snapPoints = computeSnapPoints(visibleFrame, screenSize, true);
                    targetWindowMode = snapPoints[0];
                    appRect = snapPoints[1];
                }
            }
        }
        // A null windowInfo still yields the multi-window answer.
        if (windowInfo != null) {
            windowInfo.windowMode = targetWindowMode;
            windowInfo.position = appRect;
            windowInfo.orientation = currentOrient;
            windowInfo.frame.set(visibleFrame);
            windowInfo.screenSize.set(screenWidth, screenHeight);
        }
        return inMultiWindow;
    }

    /**
     * min selects the width axis (left, right, width, screen x); otherwise the height axis is used
     * (top, bottom, height, screen y). Returns {size code, position code}.
     */
    private static int[] computeSnapPoints(Rect visibleFrame, Point displaySize, boolean min) {
        int visibleWindowEdge = min ? visibleFrame.left : visibleFrame.top;
        int visibleWindowEdge2 = min ? visibleFrame.right : visibleFrame.bottom;
        int visibleWindowMetric = min ? visibleFrame.width() : visibleFrame.height();
        int screenMetric = min ? displaySize.x : displaySize.y;
        int position = computePositionCode(visibleWindowEdge, visibleWindowEdge2, screenMetric, min);
        int mode = computeSizeCode(visibleWindowMetric, screenMetric, min);
        return new int[]{mode, position};
    }

    // 取与屏幕1/3、1/2、2/3最接近的比例作为尺寸编号
    private static int computeSizeCode(int metric, int screenMetric, boolean min) {
        // Uses integer division of screenMetric. Example: screen 2400, metric 1200 gives gaps 400,
        // 0 and 400; the smallest is gap2, so 2 on the width axis or 5 on the height axis. On ties
        // a third wins first, then two thirds, then half.
        int gap1 = Math.abs(metric - screenMetric / 3);
        int gap2 = Math.abs(metric - screenMetric / 2);
        int gap3 = Math.abs(metric - screenMetric * 2 / 3);
        int[] gaps = new int[]{gap1, gap2, gap3};
        Arrays.sort(gaps);
        int sizeCode;
        if (gaps[0] == gap1) {
            sizeCode = min ? 1 : 4;
        } else if (gaps[0] == gap3) {
            sizeCode = min ? 3 : 6;
        } else {
            sizeCode = min ? 2 : 5;
        }
        return sizeCode;
    }

    private static int computePositionCode(int left, int right, int metric, boolean min) {
        // Compares the space before the frame with the space after it: less space before gives 1
        // on the width axis or 3 on the height axis, otherwise 2 or 4. Example: screen 1080 and
        // frame 0 to 540 give 0 < 540, so 1; equal space gives 2 or 4.
        return left < metric - right ? (min ? 1 : 3) : (min ? 2 : 4);
    }


    /**
     * 折叠状态、处于分屏/悬浮窗且配置为竖屏
     */
    public static boolean isPortraitPhoneLayout(Activity activity) {
        // fillWindowInfo runs only when the device is folded, because of short-circuit evaluation.
        WindowInfo windowInfo = new WindowInfo();
        Configuration configuration = activity.getResources().getConfiguration();
        // 配置是竖屏
        return DeviceInfo2.isFolded(activity)
                && fillWindowInfo(activity, windowInfo)
                && configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Mode 1: a side-by-side split nearest a third of the screen width.
     */
    public static boolean isWindowModeOne(Activity activity) {
        WindowInfo windowInfo = new WindowInfo();
        return fillWindowInfo(activity, windowInfo) && windowInfo.windowMode == 1;
    }

    /**
     * Mode 2: a side-by-side split nearest half the screen width.
     */
    public static boolean isWindowModeTwo(Activity activity) {
        WindowInfo windowInfo = new WindowInfo();
        return fillWindowInfo(activity, windowInfo) && windowInfo.windowMode == 2;
    }

    /**
     * Mode 3: a side-by-side split nearest two thirds of the screen width.
     */
    public static boolean isWindowModeThree(Activity activity) {
        WindowInfo windowInfo = new WindowInfo();
        return fillWindowInfo(activity, windowInfo) && windowInfo.windowMode == 3;
    }

    /**
     * Mode 4: a stacked split nearest a third of the screen height.
     */
    public static boolean isWindowModeFour(Activity activity) {
        WindowInfo windowInfo = new WindowInfo();
        return fillWindowInfo(activity, windowInfo) && windowInfo.windowMode == 4;
    }

    /**
     * Mode 5: a stacked split nearest half the screen height.
     */
    public static boolean isWindowModeFive(Activity activity) {
        WindowInfo windowInfo = new WindowInfo();
        return fillWindowInfo(activity, windowInfo) && windowInfo.windowMode == 5;
    }

    /**
     * Mode 6: a stacked split nearest two thirds of the screen height.
     */
    public static boolean isWindowModeSix(Activity activity) {
        WindowInfo windowInfo = new WindowInfo();
        return fillWindowInfo(activity, windowInfo) && windowInfo.windowMode == 6;
    }

    public static boolean isWindowModeSeven(Activity activity) {
        WindowInfo windowInfo = new WindowInfo();
        // No return check is needed, since fillWindowInfo replaces the default mode 7 with 0
        // whenever the activity is not in multi-window.
        fillWindowInfo(activity, windowInfo);
        return windowInfo.windowMode == WINDOW_MODE_FREEFORM;
    }

    /**
     * Turns sensor orientation callbacks into display rotation changes, running
     * onDisplayRotationChanged on the main looper. Like any OrientationEventListener, it receives
     * nothing until enable() is called.
     */
    public abstract static class DisplayRotationListener extends OrientationEventListener implements Runnable {
        private final Context context;
        private final Handler handler;
        private int lastAngle;

        public DisplayRotationListener(Context context) {
            super(context);
            this.context = context;
            handler = new Handler(Looper.getMainLooper());
            // Starting value, so a callback at the current rotation reports nothing.
            lastAngle = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        }

        protected abstract void onDisplayRotationChanged();

        @Override
        public void onOrientationChanged(int orientation) {
            // Compares Surface rotation constants, not the sensor angle passed in.
            int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            if (rotation != lastAngle) {
                lastAngle = rotation;
                // 延迟通知，合并短时间内的多次变化
                handler.removeCallbacks(this);
                handler.postDelayed(this, 100L);
            }
        }

        @Override
        public void run() {
            onDisplayRotationChanged();
        }
    }

    public interface DisplayCutoutModeListener {
        void onDisplayCutoutModeChanged(int mode);
    }

    /**
     * 内容区域高度，悬浮窗模式下扣除标题栏高度
     *
     * @param windowMode 窗口模式编号
     * @return 内容区域高度
     */
    public static int getContentHeight(Activity activity, int windowMode) {
        // Free windows subtract a caption height read from a platform dimension resource looked up
        // by name; when that resource is absent (id 0) nothing is subtracted.
        int captionHeight = 0;
        if (windowMode == WINDOW_MODE_FREEFORM) {
            Resources resources = activity.getResources();
            int captionId = resources.getIdentifier("vivo:dimen/vigour_freeform_caption_top_height_pad", null, null);
            if (captionId > 0) {
                captionHeight = resources.getDimensionPixelSize(captionId);
            }
        }
        // Uses the decor view's visible rectangle in screen coordinates, stored in a shared static
        // rect.
        activity.getWindow().getDecorView().getGlobalVisibleRect(globalRect);
        return globalRect.height() - captionHeight;
    }

    private static final Rect globalRect = new Rect();

    /**
     * 刘海的安全距离 左上右下
     *
     * @param jsInsets 用于存放结果的数组，为null时新建
     * @return 左上右下的安全距离
     */
    public static int[] getSafeInsets(@NonNull AppCompatActivity activity, int[] jsInsets) {
        // A given array is zeroed and reused and must hold at least four entries; null gets a new
        // array. All zeros come back below API 28, before the root insets exist, or when there is
        // no cutout.
        if (jsInsets != null) {
            Arrays.fill(jsInsets, 0);
        } else {
            jsInsets = new int[4];
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            // windowInsets为null 即还没初始化
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    // 左上右下
                    jsInsets[0] = displayCutout.getSafeInsetLeft();
                    jsInsets[1] = displayCutout.getSafeInsetTop();
                    jsInsets[2] = displayCutout.getSafeInsetRight();
                    jsInsets[3] = displayCutout.getSafeInsetBottom();
                }
            }
        }
        return jsInsets;
    }

    // The window questions below are asked under several names by the screens; each answers
    // from the window info above.

    public static int getWindowingMode(Activity activity) {
        return getWindowModeCode(activity);
    }

    public static WindowingMode getWindowingMode(String configuration) {
        return parseWindowingMode(configuration);
    }

    /** The user turns the screen by hand: auto-rotate is off and the window is not shared. */
    public static boolean isOrientationChangeable(Activity activity) {
        return isAutoRotateOff(activity) && !isInMultiWindow(activity);
    }

    /** Landscape by the Configuration orientation given. */
    public static boolean isLandscapeOrientation(Activity activity, int orientation) {
        // The activity is not read; only the given value decides.
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Landscape by the display rotation given (Surface.ROTATION_90 or _270). */
    public static boolean isLandscape(Activity activity, int rotation) {
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }

    public static boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isFullScreen(Activity activity) {
        // True when FLAG_FULLSCREEN is set in the window attributes.
        return !isNotFullscreen(activity);
    }

    public static boolean isFreeformWindow(Activity activity) {
        return getWindowModeCode(activity) == WINDOW_MODE_FREEFORM;
    }

    /** In a split screen (side by side or stacked), not a free window. */
    public static boolean isSplitScreen(Activity activity) {
        int mode = getWindowModeCode(activity);
        // Split modes are 1 to 6; the only other codes are 0 and 7.
        return mode != WINDOW_MODE_FULL && mode != WINDOW_MODE_FREEFORM;
    }

    /** A split window of a third of the screen (modes 1 and 4), or a free window. */
    public static boolean isSmallWindow(Activity activity) {
        return isSmallWindow(activity, new WindowInfo());
    }

    public static boolean isSmallWindow(Activity activity, WindowInfo windowInfo) {
        // Fills the caller's windowInfo as a side effect; outside multi-window the result is false
        // whatever the mode.
        return fillWindowInfo(activity, windowInfo)
                && (windowInfo.windowMode == 1 || windowInfo.windowMode == 4 || windowInfo.windowMode == WINDOW_MODE_FREEFORM);
    }

    /** A tablet: the smallest screen width is 600dp or more. */
    public static boolean isPad(Activity activity) {
        return activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isPad(Activity activity, WindowInfo windowInfo) {
        // Fills windowInfo as a side effect, but the answer comes from the configuration alone.
        fillWindowInfo(activity, windowInfo);
        return isPad(activity);
    }

    /** The screen is large (Configuration.SCREENLAYOUT_SIZE_LARGE or more). */
    public static boolean isLargeScreen(Activity activity) {
        // Masks the size bits of screenLayout; XLARGE also passes, since its value is above LARGE.
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** A large screen shown full, not in a split or free window. */
    public static boolean isLargeScreenLayout(Activity activity, WindowInfo windowInfo) {
        // fillWindowInfo returning false means the activity is not in multi-window; windowInfo is
        // filled as a side effect.
        return !fillWindowInfo(activity, windowInfo) && isLargeScreen(activity);
    }

    public static boolean isFoldableUnfolded(Activity activity) {
        return DeviceInfo2.isFoldable() && !DeviceInfo2.isFolded(activity);
    }

    /** An unfolded foldable shown full screen. */
    public static boolean isFoldableDeviceWindow(Activity activity) {
        return isFoldableUnfolded(activity) && !isInMultiWindow(activity);
    }

    /** 0 phone, 1 tablet, 2 unfolded foldable. */
    public static int getDeviceType(Activity activity) {
        // An unfolded foldable returns 2 before the tablet test runs, even when its smallest width
        // is 600dp or more.
        if (isFoldableUnfolded(activity)) {
            return 2;
        }
        return isPad(activity) ? 1 : 0;
    }

    /** The maker's NEX phones, whose screens need their own dialog sizes. */
    public static boolean isNexScreen(Activity activity) {
        // Matched on the uppercased device model text; the activity is not read.
        return Build.MODEL != null && Build.MODEL.toUpperCase(Locale.ROOT).contains("NEX");
    }

    /** The navigation bar stands at the left or right edge (status 2 or 3). */
    public static boolean isNavigationBarOnSide(Activity activity) {
        int status = WidgetUtil.getNavigationBarStatus(activity);
        return status == 2 || status == 3;
    }

    /** Rotation listener under the name the screens use. */
    public abstract static class RotationWatcher extends DisplayRotationListener {
        public RotationWatcher(Context context) {
            super(context);
        }
    }
}
