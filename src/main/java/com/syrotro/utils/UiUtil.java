/*
 * Detects whether an Activity runs in split screen or in a floating window, sorts a split into a
 * third, a half or two thirds of the screen, and reports which side it sits on. It also holds
 * assorted window helpers. The private isInMultiWindowMode reads the visible window frame and the
 * real display size into shared static scratch objects. It picks a branch from the windowing mode
 * parsed out of Configuration's string form, then has getMultiWindowModeAndPosition score size and
 * side, and writes the results into a MultiWindowParams. Each isXxx helper builds a fresh
 * MultiWindowParams and reruns that whole detection. Nested listener classes debounce display
 * rotation changes and reduce touches to single taps.
 */
package com.syrotro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.PointerIcon;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syrotro.architecture.tools.BarUtils;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.vivo.office.vivo_sdk.NexScreenUtils;

import emo.main.AndroidScreenUtil;

import java.util.Arrays;
import java.util.Locale;

public class UiUtil {
    /**
     * 是否是中文版本
     */
    private static final boolean IS_CHINESE_VERSION;

    static {
        // Runs once when the class loads, so a locale change made while the process lives does not
        // update the flag; any language code containing "zh" counts.
        String language = Locale.getDefault().getLanguage();
        IS_CHINESE_VERSION = language.contains("zh");
        Loger.d("系统语言：" + language);
    }

    /*
    供各种方法使用之前，需判断使用是否安全
     */
    private static final Point displayRealSize = new Point();
    /**
     * displayRealSize and these Rects are reused scratch objects that every call overwrites.
     * isInMultiWindowMode copies the frame and size into MultiWindowParams with set, so callers
     * never hold the shared instances.
     */
    private static final Rect windowDisplayFrame = new Rect();
    private static final Rect rootBounds = new Rect();
    private static final Rect viewBounds = new Rect();
    private static final Rect globalRect = new Rect();

    /**
     * LANDSCAPE_* modes are side-by-side (lr) splits measured along the width, and PORTRAIT_*
     * modes are top/bottom (tb) splits measured along the height. The fraction is whichever of
     * 1/3, 1/2 or 2/3 lies nearest the window's size.
     */
    public static final int MULTI_WINDOW_MODE_NONE = 0;        // 没有分屏
    public static final int MULTI_WINDOW_MODE_LANDSCAPE_1_3 = 1; // 横屏1/3 , lr
    public static final int MULTI_WINDOW_MODE_LANDSCAPE_1_2 = 2; // 横屏1/2 , lr
    public static final int MULTI_WINDOW_MODE_LANDSCAPE_2_3 = 3; // 横屏2/3 , lr

    public static final int MULTI_WINDOW_MODE_PORTRAIT_1_3 = 4;  // 竖屏，上/下 , tb
    public static final int MULTI_WINDOW_MODE_PORTRAIT_1_2 = 5;  // 竖屏，上/下 , tb
    public static final int MULTI_WINDOW_MODE_PORTRAIT_2_3 = 6;  // 竖屏，上/下 , tb

    public static final int MULTI_WINDOW_MODE_SUB_WINDOW = 7;    // 小窗口模式

    /**
     * Stays UNKNOW when the window is not split, or when it is a floating window.
     */
    public static final int MULTI_WINDOW_POSITION_UNKNOW = 0;    // 未知
    public static final int MULTI_WINDOW_POSITION_LEFT = 1;      // 左右分屏 左边
    public static final int MULTI_WINDOW_POSITION_RIGHT = 2;     // 左右分屏 右边
    public static final int MULTI_WINDOW_POSITION_TOP = 3;       // 上下分屏 上边
    public static final int MULTI_WINDOW_POSITION_BOTTOM = 4;    // 上下分屏 下边

    private UiUtil() {
    }

    public static boolean isChineseVersion() {
        return IS_CHINESE_VERSION;
    }

    public static void keepScreenOn(Activity activity, boolean check, boolean screenOn) {
        Window window = activity.getWindow();
        // FLAG_KEEP_SCREEN_ON applies only while this window is visible; clearing it hands screen
        // timeout back to the system.
        if (screenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void setPointerIconNullType(View view) {
        // PointerIcon needs API 24, so on older releases this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.setPointerIcon(PointerIcon.getSystemIcon(view.getContext(), PointerIcon.TYPE_NULL));
        }
    }

    public static boolean isInMultiWindowMode(Activity activity) {
        // Multi-window mode only exists from API 24 on, so older releases always count as full
        // screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }else {
            return activity.isInMultiWindowMode();
        }
    }

    public static boolean isInMultiWindowMode(Activity activity, MultiWindowParams params) {
        // The windowing mode is not read through a typed API; it is matched as text inside
        // Configuration.toString().
        String configStr = activity.getResources().getConfiguration().toString();
        return isInMultiWindowMode(activity, getWindowingMode(configStr), params);
    }

    /**
     * 根据Configuration的字符串内容解析窗口模式
     */
    public static WindowingMode getWindowingMode(String configStr) {
        // Order matters: freeform is tested first, and a plain "multi-window" value is treated the
        // same as the primary split pane. A string with none of these markers yields UNKNOWN.
        if (configStr.contains("mWindowingMode=freeform")) {
            return WindowingMode.FREE_FORM;
        }
        if (configStr.contains("mWindowingMode=multi-window")) {
            return WindowingMode.SPLIT_SCREEN_PRIMARY;
        }
        if (configStr.contains("mWindowingMode=split-screen-primary")) {
            return WindowingMode.SPLIT_SCREEN_PRIMARY;
        }
        if (configStr.contains("mWindowingMode=split-screen-secondary")) {
            return WindowingMode.SPLIT_SCREEN_SECONDARY;
        }
        if (configStr.contains("mWindowingMode=fullscreen")) {
            return WindowingMode.FULL_SCREEN;
        }
        return WindowingMode.UNKNOWN;
    }

    private static boolean isInMultiWindowMode(Activity activity, WindowingMode windowMode, MultiWindowParams params) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        // frame and mPoint alias the static scratch objects, so their values are valid only until
        // the next call that fills them.
        Rect frame = windowDisplayFrame;
        decorView.getWindowVisibleDisplayFrame(frame);
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point mPoint = displayRealSize;
        display.getRealSize(mPoint);
        int screenWidth = mPoint.x;
        int screenHeight = mPoint.y;
        boolean portrait = isDevicesPortrait(activity);
        // 1 and 2 match the values of Configuration.ORIENTATION_PORTRAIT and
        // ORIENTATION_LANDSCAPE.
        int windowOrientation = portrait ? 1 : 2;
        int multiWindowMode = MULTI_WINDOW_MODE_NONE;   // 不处于分屏模式
        int multiWindowPosition = MULTI_WINDOW_POSITION_UNKNOW;  // 位置未知
        boolean multiWindow = false;
        // When the platform reports no multi-window mode, mode stays NONE and position stays
        // UNKNOW, but params still receive the frame and size.
        if (isInMultiWindowMode(activity)) {
            multiWindow = true;
            if (windowMode == WindowingMode.FREE_FORM) {
                // 自由窗口模式(一多)
                multiWindowMode = MULTI_WINDOW_MODE_SUB_WINDOW;
            } else if ((windowMode == WindowingMode.SPLIT_SCREEN_PRIMARY) || (windowMode == WindowingMode.SPLIT_SCREEN_SECONDARY)) {
                // 分屏模式(单设备纯分屏)
                float sub_w = 1.0f * frame.width() / mPoint.x;
                // Compares the window's share of each screen side. For example, a 1200x1600 frame
                // on a 2400x1600 display gives sub_w 0.5 and sub_h 1.0, so is_lr is true and the
                // split is side by side.
                float sub_h = 1.0f * frame.height() / mPoint.y;
                boolean is_lr = sub_w < sub_h;
                int[] multiMode = getMultiWindowModeAndPosition(frame, mPoint, is_lr);
                multiWindowMode = multiMode[0];
                multiWindowPosition = multiMode[1];
            } else {
                // 其他窗口模式，根据窗口可见区域判断
                int statusBarHeight = BarUtils.getStatusBarHeight();
                int navBarHeight = BarUtils.getNavBarHeight();
                if (portrait) {
                    // In portrait a top/bottom split is tried before a side-by-side one; any frame
                    // matching neither is taken as a floating window.
                    if (checkMultiWindowTB(frame, screenWidth, screenHeight, statusBarHeight, navBarHeight)) {
                        int[] multiMode = getMultiWindowModeAndPosition(frame, mPoint, false);
                        multiWindowMode = multiMode[0];
                        multiWindowPosition = multiMode[1];
                    } else if (checkMultiWindowLR(activity, frame, screenWidth, screenHeight, statusBarHeight, navBarHeight)) {
                        int[] multiMode = getMultiWindowModeAndPosition(frame, mPoint, true);
                        multiWindowMode = multiMode[0];
                        multiWindowPosition = multiMode[1];
                    } else {
                        multiWindowMode = MULTI_WINDOW_MODE_SUB_WINDOW;
                    }
                } else {// 横屏
                    // In landscape only side-by-side splits are tried, so a top/bottom frame also
                    // falls through to sub-window.
                    if (checkMultiWindowLR(activity, frame, screenWidth, screenHeight, statusBarHeight, navBarHeight)) {
                        int[] multiMode = getMultiWindowModeAndPosition(frame, mPoint, true);
                        multiWindowMode = multiMode[0];
                        multiWindowPosition = multiMode[1];
                    } else {
                        // 否则都当做小窗口处理
                        multiWindowMode = MULTI_WINDOW_MODE_SUB_WINDOW;
                        multiWindowPosition = MULTI_WINDOW_POSITION_UNKNOW;
                    }
                }
            }
        }

        if (params != null) {
            params.multiWindowMode = multiWindowMode;
            params.multiWindowPosition = multiWindowPosition;
            params.windowOrientation = windowOrientation;
            params.windowDisplayFrame.set(frame);
            params.displaySize.set(mPoint.x, mPoint.y);
        }
        return multiWindow;
    }

    private static boolean checkMultiWindowTB(Rect frame, int screenWidth, int screenHeight, int statusBarHeight, int navBarHeight) {
        // True when the frame spans the whole display width and touches the top (allowing for the
        // status bar) or the bottom (allowing for the navigation bar).
        return frame.width() == screenWidth && ((frame.top - statusBarHeight <= 0) || (frame.bottom + navBarHeight >= screenHeight));
    }

    private static boolean checkMultiWindowLR(Activity activity, Rect frame, int screenWidth, int screenHeight, int statusBarHeight, int navBarHeight) {
        // Per the comment below, 3 puts the navigation bar on the left, 2 on the right and 1 at
        // the bottom; any other value reserves no bar space.
        int navMode = WidgetUtil.getNavigationBarStatus(activity);
        boolean statusBarVisible = isStatusBarVisible(activity);

        // 导航栏状态：3 左侧，2 右侧，1 底部
        int fullLeft = navMode == 3 ? navBarHeight : 0;
        int fullTop = !statusBarVisible ? 0 : statusBarHeight;
        int fullRight = navMode == 2 ? screenWidth - navBarHeight : screenWidth;
        int fullBottom = navMode == 1 ? screenHeight - navBarHeight : screenHeight;

        // The frame must fill the full usable height and touch the left or right usable edge.
        // Example: a 2400x1600 display, bottom bar 100, status bar 50 gives fullTop 50 and
        // fullBottom 1500, so the frame (0,50,1200,1500) passes.
        return frame.top <= fullTop && frame.bottom >= fullBottom &&
                (frame.left <= fullLeft || frame.right >= fullRight);
    }

    public static int getAppWindowHeight(Activity activity, int multiWindowMode) {
        //判断掉悬浮窗
        int floatingWindowHeight = 0;
        // Only floating windows lose the caption height. getIdentifier returns 0 when that
        // resource is absent, and then nothing is subtracted.
        if (multiWindowMode == MULTI_WINDOW_MODE_SUB_WINDOW) {
            int freeCaptionTopHeight = 0;
            Resources res = activity.getResources();
            int idCaptionTopHeight = res.getIdentifier("vivo:dimen/vigour_freeform_caption_top_height_pad", null, null);
            if (idCaptionTopHeight > 0) {
                freeCaptionTopHeight = res.getDimensionPixelSize(idCaptionTopHeight);
            }
            floatingWindowHeight = freeCaptionTopHeight;
        }
        Window vw = activity.getWindow();
        View decorView = vw.getDecorView();
        Rect rect = globalRect;
        decorView.getGlobalVisibleRect(rect);
        // getGlobalVisibleRect clips to what is on screen, so this is the visible height rather
        // than the laid-out height.
        return rect.height() - floatingWindowHeight;
    }

    /**
     * 获取子视图在父视图中位置，child不能被listView之类有滚动机制的控件包裹，否则将会计算错误
     *
     * @param parent 父视图
     * @param child  子视图
     * @param rect   子视图在父视图中的坐标位置
     */
    public static void getChildBoundsInParent(View parent, View child, Rect rect) {
        child.getGlobalVisibleRect(viewBounds);
        parent.getGlobalVisibleRect(rootBounds);
        // Both rects are in screen coordinates, so the difference is the child's offset from the
        // parent. Example: child at (300,500) and parent at (100,200) give rect moved to (200,300)
        // with the child's visible size kept.
        int parentScrollX = viewBounds.left - rootBounds.left;
        int parentScrollY = viewBounds.top - rootBounds.top;
        rect.set(viewBounds);
        rect.offsetTo(parentScrollX, parentScrollY);
    }

    // 获取当前分屏模式
    public static int getMultiWindowMode(Activity activity) {
        // If the activity is not in multi-window mode, params keeps its default 0, which is
        // MULTI_WINDOW_MODE_NONE.
        MultiWindowParams params = new MultiWindowParams();
        UiUtil.isInMultiWindowMode(activity, params);
        return params.multiWindowMode;
    }

    // 获取当前分屏模式、位置
    private static int[] getMultiWindowModeAndPosition(Rect mRect, Point mPoint, boolean is_lr) {
        // For top/bottom splits the vertical edges are passed under the names left, right and
        // width, so the same sizing and position code serves both axes.
        int left = is_lr ? mRect.left : mRect.top;
        int right = is_lr ? mRect.right : mRect.bottom;
        int width = is_lr ? mRect.width() : mRect.height();
        int screenWidth = is_lr ? mPoint.x : mPoint.y;
        return new int[]{getMultiWindowModeBySize(width, screenWidth, is_lr),
                getMultiWindowPosition(left, right, screenWidth, is_lr)};
    }

    private static int getMultiWindowModeBySize(int width, int screenWidth, boolean landscape) {
        int[] checkResult = new int[3];
        // 这里三个数都计算了，然后通过自动排序获取最小值（误差比较小的）。
        // w1/3
        int oneThirdDiff = checkResult[0] = Math.abs(width - screenWidth / 3);
        // w1/2
        checkResult[1] = Math.abs(width - screenWidth / 2);
        // w2/3
        int twoThirdDiff = checkResult[2] = Math.abs(width - screenWidth * 2 / 3);
        Arrays.sort(checkResult);
        int minDiff = checkResult[0];

        if (minDiff == oneThirdDiff) { //w1/3
            return landscape ? MULTI_WINDOW_MODE_LANDSCAPE_1_3 : MULTI_WINDOW_MODE_PORTRAIT_1_3;
        } else if (minDiff == twoThirdDiff) { //w2/3
            return landscape ? MULTI_WINDOW_MODE_LANDSCAPE_2_3 : MULTI_WINDOW_MODE_PORTRAIT_2_3;
        } else { // w1/2
            return landscape ? MULTI_WINDOW_MODE_LANDSCAPE_1_2 : MULTI_WINDOW_MODE_PORTRAIT_1_2;
        }
    }

    private static int getMultiWindowPosition(int left, int right, int screenWidth, boolean is_lr) {
        // Compares the gap before the window with the gap after it. Example: left 0 and right 1200
        // on 2400 gives 0 < 1200, so LEFT or TOP. Equal gaps give RIGHT or BOTTOM.
        if (left < screenWidth - right) {
            // L
            return is_lr ? MULTI_WINDOW_POSITION_LEFT : MULTI_WINDOW_POSITION_TOP;
        } else {
            // R
            return is_lr ? MULTI_WINDOW_POSITION_RIGHT : MULTI_WINDOW_POSITION_BOTTOM;
        }
    }

    private static boolean isMultiWindowLR(Rect frame, Point point) {
        // Returns true when the width share exceeds the height share.
        return 1.0f * frame.width() / point.x > 1.0f * frame.height() / point.y;
    }

    public static boolean isDevicesPortrait(Activity activity) {
        boolean portrait = false;
        // In multi-window mode the display rotation is used instead of the configuration
        // orientation, treating ROTATION_0 and ROTATION_180 as portrait.
        if (isInMultiWindowMode(activity)) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            portrait = display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180;
        } else {
            Configuration mConfiguration = activity.getResources().getConfiguration(); // 获取设置的配置信息
            int ori = mConfiguration.orientation; // 获取屏幕方向
            // Outside multi-window, any orientation other than PORTRAIT, including undefined,
            // counts as landscape.
            if (ori == Configuration.ORIENTATION_PORTRAIT) {
                portrait = true;
            }
        }
        return portrait;
    }

    /**
     * 判断是否处于分屏右侧模式
     */
    public static boolean isInRightSplitScreenMode(Activity activity) {
        // Simply the negation, so this is true whenever the left test fails, whether or not the
        // screen is split.
        return !isInLeftSplitScreenMode(activity);
    }

    /**
     * 判断是否处于分屏左侧模式
     */
    public static boolean isInLeftSplitScreenMode(Activity activity) {
        Configuration mConfiguration = activity.getResources().getConfiguration(); // 获取设置的配置信息
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        final Rect mWindowBounds = new Rect();
        decorView.getWindowVisibleDisplayFrame(mWindowBounds);
        int statusBarHeight = AndroidScreenUtil.getStatusBarHeight(activity);
        // The status bar height serves as the tolerance: a left edge at or before it counts as the
        // left pane.
        return mWindowBounds.left <= statusBarHeight;
    }

    /**
     * 判断Activity是否是小窗口模式
     *
     * @return true:小窗 false:非小窗
     */
    public static boolean isInSubWindowMode(Activity activity) {
        MultiWindowParams params = new MultiWindowParams();
        isInMultiWindowMode(activity, params);
        return params.multiWindowMode == MULTI_WINDOW_MODE_SUB_WINDOW;
    }

    /**
     * 系统状态栏是否可见
     */
    private static boolean isStatusBarVisible(Activity activity) {
        int fullScreenFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // The status bar counts as visible unless the window has FLAG_FULLSCREEN set.
        return (params.flags & fullScreenFlag) == 0;
    }


    /**
     * 封装一些布局信息用来判断横竖屏以及分屏模式
     */
    public static class MultiWindowParams {
        /**
         * Holds one of the MULTI_WINDOW_MODE_* values; the default 0 is NONE.
         */
        public int multiWindowMode;
        public int multiWindowPosition;
        /**
         * 1 for portrait and 2 for landscape, as set by isInMultiWindowMode.
         */
        public int windowOrientation;
        /**
         * Both objects are created per instance and filled by copying, so they stay stable after
         * later detections.
         */
        public Rect windowDisplayFrame = new Rect();
        public Point displaySize = new Point();

        public MultiWindowParams() {
        }
    }

    /**
     * Values produced by getWindowingMode; UNKNOWN covers any configuration string without a
     * recognised marker.
     */
    public enum WindowingMode {
        UNKNOWN,  //不存在
        FULL_SCREEN,//全屏
        SPLIT_SCREEN_PRIMARY,//纯分屏，分屏上方/左方
        SPLIT_SCREEN_SECONDARY,//纯分屏，分屏下方/右方
        FREE_FORM;//一多）
    }

    /**
     * Is normal land mode
     *
     * @param context Activity
     * @return 非分屏、非平板折叠屏且横屏时为true，其他为false
     */
    public static boolean isNormalLand(Activity context) {
        if (context == null) {
            return false;
        }
        // Both conditions rule landscape out, so only a single-window landscape device that is not
        // a fold-as-pad device returns true.
        boolean foldAndScreenAsPad = NexScreenUtils.isDeviceFoldAndScreenAsPad(context);
        boolean termins = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context.isInMultiWindowMode();
        if (termins || foldAndScreenAsPad) {
            return false;
        }
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }
        return false;
    }

    /**
     * Is top land mode
     *
     * @param context     Activity
     * @param orientation int 配置
     */
    public static boolean isTopLand(Activity context, int orientation) {
        boolean foldAndScreenAsPad = NexScreenUtils.isDeviceFoldAndScreenAsPad(context);
        boolean termins = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context.isInMultiWindowMode();
        // Any multi-window state returns true regardless of orientation. Otherwise true requires
        // the given orientation to be landscape on a device that is not fold-as-pad. context is
        // not null-checked here.
        if (termins || (!foldAndScreenAsPad && orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            return true;
        }
        return false;
    }

    /**
     * 是否为平板折叠屏横屏且非分屏模式
     *
     * @param context Activity
     */
    public static boolean isScreenAsPadAndLand(Activity context) {
        if (context == null) {
            return false;
        }
        if (!NexScreenUtils.isDeviceFoldAndScreenAsPad(context)) {
            return false;
        }
        if (isInMultiWindowMode(context)) {
            return false;
        }
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean hasCaptionInset(Activity activity) {
        // Short-circuiting keeps isInMultiWindowMode from being called below API 24.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && activity.isInMultiWindowMode()
        && NexScreenUtils.isRomVersionAboveTHIRTEEN();
    }

    public static boolean isOneThird(Activity activity) {
        MultiWindowParams params = new MultiWindowParams();
        // Each of these helpers runs the full detection again. isOneThird and isTwoThree match
        // portrait, meaning top/bottom, splits only.
        boolean multiWindow = UiUtil.isInMultiWindowMode(activity, params);
        return multiWindow && params.multiWindowMode == UiUtil.MULTI_WINDOW_MODE_PORTRAIT_1_3;
    }

    public static boolean isTwoThree(Activity activity) {
        MultiWindowParams params = new MultiWindowParams();
        boolean multiWindow = UiUtil.isInMultiWindowMode(activity, params);
        return multiWindow && params.multiWindowMode == UiUtil.MULTI_WINDOW_MODE_PORTRAIT_2_3;
    }

    public static boolean isMultiWindowModeLandscape1Of2(Activity activity) {
        MultiWindowParams params = new MultiWindowParams();
        boolean multiWindow = UiUtil.isInMultiWindowMode(activity, params);
        int mode = params.multiWindowMode;
        return multiWindow && mode == UiUtil.MULTI_WINDOW_MODE_LANDSCAPE_1_2;
    }

    public static boolean isMultiWindowModeLandscape2Of3(Activity activity) {
        MultiWindowParams params = new MultiWindowParams();
        boolean multiWindow = UiUtil.isInMultiWindowMode(activity, params);
        int mode = params.multiWindowMode;
        return multiWindow && mode == UiUtil.MULTI_WINDOW_MODE_LANDSCAPE_2_3;
    }

    public static boolean isMultiWindowModePortrailscape1Of3(Activity activity) {
        MultiWindowParams params = new MultiWindowParams();
        boolean multiWindow = UiUtil.isInMultiWindowMode(activity, params);
        int mode = params.multiWindowMode;
        return multiWindow && mode == UiUtil.MULTI_WINDOW_MODE_PORTRAIT_1_3;
    }

    public static boolean isMultiWindowModeLandscape1Of3(Activity activity) {
        MultiWindowParams params = new MultiWindowParams();
        boolean multiWindow = UiUtil.isInMultiWindowMode(activity, params);
        int mode = params.multiWindowMode;
        return multiWindow && mode == UiUtil.MULTI_WINDOW_MODE_LANDSCAPE_1_3;
    }

    public static boolean isOneTwo(Activity activity) {
        MultiWindowParams params = new MultiWindowParams();
        boolean multiWindow = UiUtil.isInMultiWindowMode(activity, params);
        int mode = params.multiWindowMode;
        return multiWindow && mode == UiUtil.MULTI_WINDOW_MODE_PORTRAIT_1_2;
    }

    public static boolean isLockScreenOrientation(Context context) {
        // Reads the auto-rotate system setting, defaulting to 0 when it is missing. 0 means
        // auto-rotate is off, which reports the orientation as locked.
        int screenMode = Settings.System.getInt(context.getContentResolver(), "accelerometer_rotation", 0);
        return screenMode == 0;
    }

    /**
     * 是否需要 改 dialog 展示的 length
     */
    public static boolean isNeedLayoutDialogForNex(Activity activity) {
        // The MultiWindowParams passed here is thrown away; only the boolean result is used.
        return NexScreenUtils.isDeviceFoldAndScreenAsPad(activity)
                && UiUtil.isInMultiWindowMode(activity, new UiUtil.MultiWindowParams())
                && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 监听屏幕旋转角度变化，角度变化后延迟回调 onDisplayRotationChanged
     */
    public abstract static class DisplayRotateListener extends OrientationEventListener implements Runnable {

        /**
         * Kept so each orientation event can look up the current display rotation.
         */
        private final Context context;
        private final Handler handler;
        /**
         * Holds a Surface.ROTATION_* value rather than the sensor angle in degrees.
         */
        private int lastAngle;

        public DisplayRotateListener(Context context) {
            super(context);
            this.context = context;
            // Callbacks are posted to the main looper, so onDisplayRotationChanged always runs on
            // the UI thread.
            handler = new Handler(Looper.getMainLooper());
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int rotation = display.getRotation();
            lastAngle = rotation;
        }

        @Override
        public void onOrientationChanged(int orientation) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int rotation = display.getRotation();
            if (rotation != lastAngle) {
                lastAngle = rotation;
                // Removing the pending run before reposting collapses changes within 100 ms into
                // one callback fired after the last of them.
                handler.removeCallbacks(this);
                handler.postDelayed(this, 100);
            }
        }

        protected abstract void onDisplayRotationChanged();

        @Override
        public void run() {
            onDisplayRotationChanged();
        }
    }

    public abstract static class SingleTapListener implements View.OnTouchListener, GestureDetector.OnGestureListener {

        private final GestureDetector gestureDetector;

        public SingleTapListener(View view) {
            // Long-press detection is disabled so a held finger still ends in onSingleTapUp rather
            // than a long press.
            gestureDetector = new GestureDetector(view.getContext(), this);
            gestureDetector.setIsLongpressEnabled(false);
            // Replaces any touch listener already set on the view.
            view.setOnTouchListener(this);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets onTouch claim ACTION_DOWN, so the view keeps receiving
            // the rest of the gesture.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Fires on finger-up without waiting to rule out a double tap.
            onSingleTap();
            return true;
        }

        public abstract void onSingleTap();


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolls and flings are declined, so onTouch returns false for those moves.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    public interface OnDisplayCutoutModeChangeListener {
        void onDisplayCutoutModeChanged(int mode);
    }
}
