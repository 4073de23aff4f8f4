/*
 * Manages the status bar of activities that opt in through setupStatusBarStyle2. That call
 * records, per Window, the original heights of chosen top views, the window's translucent setting
 * and the dark-text choice. setupStatusBar then shows the bar, by clearing fullscreen and growing
 * those views by the status bar height with matching top padding, or hides it by restoring them. A
 * show/hide choice made through setStatusBarShowOrHide is kept in a second map and takes priority
 * over orientation when the style is refreshed. On API 28+ the display-cutout layout mode is set
 * at setup and again on each configuration change through an application callback. A lifecycle
 * observer removes a window's entries when its activity is destroyed.
 */
package com.syrotro.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.SparseArray;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.syrotro.ui.device.DeviceInfo2;

import com.syrotro.architecture.DeviceInfo;
import com.syrotro.talraVel.TalraVelHelper;

import emo.main.OfficeBaseApplication;
import emo.pg.animatic.PGPlayActivity;
import emo.utils.UiUtil;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 功能：用于管理状态栏状态的显隐，Activity级别。
 */
public class ActivityStatusBarUtil extends com.syrotro.vivo.setting.StatusBarUtil {
    protected ActivityStatusBarUtil() {
    }

    /**
     * On destroy, drops the window's saved info and user choice, then unregisters itself. Because
     * applicationCallback is one shared instance, it is removed only once no registered window
     * remains, until another setupStatusBarStyle2 call adds it again.
     */
    private static DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
            if (owner instanceof Activity) {
                Activity activity = (Activity) owner;
                // Both maps are static and keyed by Window, so without these removals they would
                // keep a destroyed activity's window reachable.
                SparseArray<Object> info = windowStatusBarInfo.remove(activity.getWindow());
                if (info != null) {
                    info.clear();
                }
                statusBarShowOrHide.remove(activity.getWindow());

                owner.getLifecycle().removeObserver(this);
                Activity owner2 = (Activity) owner;
                Application app = owner2.getApplication();
                if (app instanceof OfficeBaseApplication && windowStatusBarInfo.isEmpty()) {
                    ((OfficeBaseApplication) app).removeApplicationCallback(applicationCallback);
                }
            }
        }
    };

    /**
     * On each configuration change, walks every activity the application reports, not only
     * registered ones, and reapplies the cutout mode with the new configuration, skipping those
     * handleDisplayCutoutMode rejects.
     */
    private static OfficeBaseApplication.ApplicationCallback applicationCallback = new OfficeBaseApplication.DefaultApplicationCallback() {
        @Override
        public void onConfigurationChanged(Application application, Configuration newConfig) {
            Context ctx = application.getApplicationContext();
            // When the application context is not an OfficeBaseApplication, configuration changes
            // reapply nothing.
            if (ctx instanceof OfficeBaseApplication) {
                ((OfficeBaseApplication)ctx)
                        .fetchAllActivities(new OfficeBaseApplication.FetchActivityCallback() {
                            @Override
                            public void onFetchActivity(Activity activity) {
                                if (handleDisplayCutoutMode(activity)) {
                                    setupDisplayCutoutMode(activity, newConfig);
                                }
                            }
                        });
            }
        }
    };

    // 保存全局需要设置的信息
    private static HashMap<Window, SparseArray<Object>> windowStatusBarInfo = new HashMap<>();
    // 记录用户主动设置的状态栏状态
    private static HashMap<Window, Boolean> statusBarShowOrHide = new HashMap<>();

    /**
     * 当前应用是否处于有刘海屏幕内
     */
    public static boolean isNotchInScreen = false;

    /**
     * Keeps the view (the activity's content when null) clear of the navigation bar when the
     * window lays its content out under the bar: the bar's side, as WidgetUtil reports it, gets
     * the bar's height as padding. A window that stops above the bar is left as it is.
     */
    public static void adaptNavigationBarOnActivityCreate(Activity activity, View view) {
        View target = view != null ? view : activity.findViewById(android.R.id.content);
        if (target == null || (activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) == 0) {
            return;
        }
        // Padding on the bar's side is replaced, not added to; e.g. with a bottom bar of 126 px,
        // the bottom padding becomes 126 no matter how often this runs.
        int size = WidgetUtil.getNavigationBarHeight(activity);
        switch (WidgetUtil.getNavigationBarStatus(activity)) {
            case WidgetUtil.TYPE_NAVIGATION_BAR_BOTTOM:
                target.setPadding(target.getPaddingLeft(), target.getPaddingTop(), target.getPaddingRight(), size);
                break;
            case WidgetUtil.TYPE_NAVIGATION_BAR_RIGHT:
                target.setPadding(target.getPaddingLeft(), target.getPaddingTop(), size, target.getPaddingBottom());
                break;
            case WidgetUtil.TYPE_NAVIGATION_BAR_LEFT:
                target.setPadding(size, target.getPaddingTop(), target.getPaddingRight(), target.getPaddingBottom());
                break;
            default:
                break;
        }
    }

    /**
     * 清除状态栏显示隐藏状态设置
     * @param activity 目标
     */
    public static void clearStatusBarShowOrHide(Activity activity) {
        // Only windows set up through setupStatusBarStyle2 are affected. The user choice is
        // dropped and orientation decides: portrait shows the bar, and any other value, undefined
        // included, hides it.
        if (windowStatusBarInfo.containsKey(activity.getWindow())) {
            statusBarShowOrHide.remove(activity.getWindow());
            Activity activity2 = activity;
            int ori = activity2.getApplication().getResources().getConfiguration().orientation;
            Window window = activity.getWindow();
            if (ori == Configuration.ORIENTATION_PORTRAIT) {
                setupStatusBar(window, true);
            } else {
                setupStatusBar(window, false);
            }
        }
    }

    /**
     * 刷新状态栏，把用户最后设置的显示/隐藏状态强制执行
     * @param activity 目标
     * @return true 表示有执行刷新
     */
    private static boolean forceShowOrHideStatusBar(Activity activity) {
        // Null means no choice is recorded, so the caller falls back to orientation.
        Boolean show = statusBarShowOrHide.get(activity.getWindow());
        if (show != null) {
            setupStatusBar(activity.getWindow(), show);
            return true;
        }
        return false;
    }

    /**
     * 是否要处理Api>=28版本的CutoutMode
     * @param activityOrCallbackSource activity or 关联的callback
     * @return true 表示要处理
     */
    public static boolean handleDisplayCutoutMode(Object activityOrCallbackSource) {
        // Only PGPlayActivity is excluded; any other object, dialogs included, gets cutout
        // handling.
        if (activityOrCallbackSource instanceof PGPlayActivity) {
            return false;
        }
        return true;
    }

    private static boolean hasNotchHw(Activity activity) {
        boolean hasNotch = false;
        try {
            // The device class is found by reflection; any failure, such as the class not
            // existing, leaves the result false.
            ClassLoader cl = activity.getClassLoader();
            Class notchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = notchSizeUtil.getMethod("hasNotchInScreen");
            hasNotch = (boolean) get.invoke(notchSizeUtil);
        } catch (Exception e) {
        }
        return hasNotch;
    }

    /**
     * 是否有刘海
     */
    public static boolean hasNotchInScreen(Activity activity) {
        // On API 28+ the platform cutout decides, and a true result is cached in isNotchInScreen,
        // so later calls return true even if the cutout is then null. Below API 28
        // Build.MANUFACTURER picks one of four device-specific probes; a null, empty or other
        // manufacturer gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout cutout = activity.getWindow().getDecorView().
                    getRootWindowInsets().getDisplayCutout();
            if ((cutout != null) || isNotchInScreen) {
                isNotchInScreen = true;
                return true;
            }
            return false;
        }
        String mfr = Build.MANUFACTURER;
        if (mfr != null && !"".equals(mfr)) {
            if (mfr.equalsIgnoreCase("HUAWEI")) {
                return hasNotchHw(activity);
            } else if (mfr.equalsIgnoreCase("xiaomi")) {
                return hasNotchXiaoMi(activity);
            } else if (mfr.equalsIgnoreCase("oppo")) {
                return hasNotchOPPO(activity);
            } else if (mfr.equalsIgnoreCase("vivo")) {
                return hasNotchVIVO(activity);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 判断oppo 是否有刘海
     */
    private static boolean hasNotchOPPO(Activity context) {
        // Only a system feature flag is checked.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
    /**
     * 判断vivo 是否有刘海
     */
    private static boolean hasNotchVIVO(Activity activity) {
        try {
            // Reflective lookup; any exception is printed and the method returns false.
            Class<?> clazz = Class.forName("android.util.FtFeature");
            Method get = clazz.getMethod("isFeatureSupport", int.class);
            return (boolean) get.invoke(clazz, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断小米 是否有刘海
     */
    private static boolean hasNotchXiaoMi(Activity activity) {
        boolean ret = false;
        try {
            // Reads a system property with default 0; only the value 1 counts as a notch, and a
            // reflection failure gives false.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("getInt", String.class, int.class);
            ret = (int) get.invoke(clazz, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取用户设置的状态栏的显示隐藏状态
     * @param activity 目标
     * @return null 表示未设置，true 表示显示，false 表示隐藏
     */
    public static Boolean isStatusBarForceShowOrHide(Activity activity) {
        return statusBarShowOrHide.get(activity.getWindow());
    }

    private static void notifyDisplayCutoutModeChange(Object activityOrCallbackSource, int newCutoutMode) {
        // Only objects implementing the listener are told; below API 28 the value passed is -1.
        if (activityOrCallbackSource instanceof UiUtil.DisplayCutoutModeListener) {
            ((UiUtil.DisplayCutoutModeListener) activityOrCallbackSource).onDisplayCutoutModeChanged(newCutoutMode);
        }
    }

    /**
     * 存储用户设置的状态栏的显示隐藏状态
     * @param activity 目标
     * @param show 是否需要显示状态栏
     */
    public static void putStatusBarState(Activity activity, boolean show) {
        // Ignored for windows without setup. Unlike setStatusBarShowOrHide it only records the
        // choice; the choice takes effect at the next forced refresh, such as
        // updateStatusBarStyle.
        if (windowStatusBarInfo.containsKey(activity.getWindow())) {
            statusBarShowOrHide.put(activity.getWindow(), show);
        }
    }

    /**
     *
     * @param w
     * @param rids
     * @param darkTheme 是否浅色状态栏，文字变为黑色
     */
    private static void saveWindowStatusBarInfo(Window w, int[] rids, boolean darkTheme) {
        // Layout of the SparseArray: key 0 holds the window's translucent state, key -1 the
        // dark-text Boolean, and each positive view id that view's layout height. A second call
        // for the same window clears the earlier entries instead of merging.
        SparseArray<Object> info = windowStatusBarInfo.get(w);
        if (info == null) {
            info = new SparseArray<>();
            windowStatusBarInfo.put(w, info);
        } else {
            info.clear();
        }

        for (int id : rids) {
            View vp = w.findViewById(id);
            if (vp == null) {
                continue;
            }
            ViewGroup.LayoutParams lp = vp.getLayoutParams();
            if (lp == null) {
                continue; // 没有，不需要处理
            }
            int h = lp.height;
            // Skips MATCH_PARENT (-1), WRAP_CONTENT (-2) and zero, since adding the status bar
            // height to them would give no meaningful fixed height.
            if (h <= 0) {
                continue; // 不计算这种布局
            }
            info.put(id, h);
        }
        // Read back in the hide branch of setupStatusBar to restore the translucency this window
        // had at setup.
        info.put(0, StatusBarUtil.getTranslucentStatus(w));
        info.put(-1, darkTheme);
    }

    /**
     * 设置状态栏的显示隐藏状态，true表示显示，false表示隐藏
     * @param activity 目标
     * @param show 是否需要显示状态栏
     */
    public static void setStatusBarShowOrHide(Activity activity, boolean show) {
        // 只有调用过 setupStatusBarStyle2 才有效
        if (windowStatusBarInfo.containsKey(activity.getWindow())) {
            // Records the choice before applying it, so forceShowOrHideStatusBar finds it and
            // applies it at once.
            statusBarShowOrHide.put(activity.getWindow(), show);
            forceShowOrHideStatusBar(activity);
        }
    }

    /**
     * 处理API 28版本的状态栏延展显示策略，如果小于28，则不处理
     * @param act 目标
     * @param newConfig 方向信息
     * @return 如果是Api>=28版本，则返回layoutInDisplayCutoutMode值，否则返回-1
     */
    public static int setupDisplayCutoutMode(Activity act, Configuration newConfig) {
        Window w = act.getWindow();
        int mode = setupDisplayCutoutMode(w, newConfig, UiUtil.isInMultiWindow(act));
        notifyDisplayCutoutModeChange(act, mode);
        return mode;
    }

    /**
     * 处理API 28版本的状态栏延展显示策略，如果小于28，则不处理
     * @param dialog 目标
     * @param newConfig 方向信息
     * @return 如果是Api>=28版本，则返回layoutInDisplayCutoutMode值，否则返回-1
     */
    public static int setupDisplayCutoutMode(Dialog dialog, Configuration newConfig) {
        Window w = dialog.getWindow();
        // Falls back to the dialog's context, unwrapping one ContextWrapper level; if that is
        // still not an Activity, the dialog is treated as not in multi-window mode.
        Activity ownerDialog = dialog.getOwnerActivity();
        // getOwnerActivity有时候为空...
        if (ownerDialog == null) {
            Context ctx = dialog.getContext();
            if (ctx instanceof ContextWrapper) {
                ctx = ((ContextWrapper) ctx).getBaseContext();
            }
            if (ctx instanceof Activity) {
                ownerDialog = (Activity) ctx;
            }
        }
        boolean inMultiWindow = ownerDialog != null ? UiUtil.isInMultiWindow(ownerDialog) : false;
        int mode = setupDisplayCutoutMode(w, newConfig, inMultiWindow);
        notifyDisplayCutoutModeChange(dialog, mode);
        return mode;
    }

    /**
     * Starts from SHORT_EDGES and, when DeviceInfo2.isFolded is true, asks
     * DeviceInfo2.getCutoutRank for the mode instead. The window attributes are written only when
     * the mode differs, so repeated configuration changes cause no needless update. A null window
     * or API below 28 changes nothing and returns -1.
     */
    private static int setupDisplayCutoutMode(Window w, Configuration newConfig, boolean inMultiWindow) {
        int mode;
        if (w != null && Build.VERSION.SDK_INT >= 28) {
            mode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

            boolean portrait = false;
            if (inMultiWindow) {
                // 多窗口模式下按屏幕旋转方向判断横竖屏
                Display display = w.getWindowManager().getDefaultDisplay();
                // In multi-window the configuration orientation describes the window, not the
                // screen, so rotation decides: ROTATION_90 counts as landscape even in a tall
                // window.
                int rotation = display.getRotation();
                portrait = rotation == Surface.ROTATION_0 ||
                        rotation == Surface.ROTATION_180;
            } else {
                portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            }

            if (DeviceInfo2.isFolded(w.getContext())) {
                mode = DeviceInfo2.getCutoutRank(portrait, inMultiWindow, true);
            }

            WindowManager.LayoutParams lp = w.getAttributes();
            if (lp.layoutInDisplayCutoutMode != mode) {
                lp.layoutInDisplayCutoutMode = mode;
                w.setAttributes(lp);
            }
        } else {
            mode = -1;
        }
        return mode;
    }

    /**
     * 手机上为DialogFragment的对话框设置CutoutMode
     * @param dialogFragment
     */
    public static void setupDisplayCutoutModePhone(DialogFragment dialogFragment) {
        // Only on phones, and only while the dialog exists and is showing; the fragment's own
        // configuration drives the mode.
        if (DeviceInfo.isPhone()) {
            Dialog dialog = dialogFragment.getDialog();
            if (dialog != null && dialog.isShowing()) {
                Resources res = dialogFragment.getResources();
                if (res != null) {
                    setupDisplayCutoutMode(dialog, res.getConfiguration());
                }
            }
        }
    }

    /**
     * 设置状态栏
     * @param w
     * @param show 是否显示状态栏
     */
    private static void setupStatusBar(Window w, boolean show) {
        // Heights always come from the saved values, not the current ones, so repeated shows do
        // not stack. Example: a saved height of 120 with a 72 px status bar becomes 192 with top
        // padding 72 when shown, and returns to 120 with no padding when hidden. Keys 0 and -1
        // hold settings, not views, hence the id filter.
        SparseArray<Object> info = windowStatusBarInfo.get(w);
        if (info == null) {
            return; // 没有
        }
        if (show) {
            w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            StatusBarUtil.setTranslucentStatus(w);
            // 刷新状态栏的文字颜色
            if (!TalraVelHelper.isInTalraVelMode) {
                // Dark text is the default when no choice was saved; in TalraVel mode the text
                // color is left alone.
                StatusBarUtil.setStatusBarDarkTheme(w, (Boolean)info.get(-1, true));
            }
            // 增加状态栏留白
            int statusHeight = StatusBarUtil.getStatusBarHeight(w.getContext());
            for (int i = 0; i < info.size(); i++) {
                int id = info.keyAt(i);
                if (id <= 0) {
                    continue;
                }
                View vp = w.findViewById(id);
                if (vp == null) {
                    continue;
                }
                int h = (int)info.get(id);
                if (h <= 0) {
                    continue; // 不计算这种布局
                }
                ViewGroup.LayoutParams lp = vp.getLayoutParams();
                lp.height = h + statusHeight;
                vp.setPadding(0, statusHeight, 0, 0);
            }
        } else {
            w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            StatusBarUtil.setTranslucentStatus(w, info.get(0));
            for (int i = 0; i < info.size(); i++) {
                int id = info.keyAt(i);
                if (id <= 0) {
                    continue;
                }
                View vp = w.findViewById(id);
                if (vp == null) {
                    continue;
                }
                int h = (int)info.get(id);
                if (h <= 0) {
                    continue; // 不计算这种布局
                }
                ViewGroup.LayoutParams lp = vp.getLayoutParams();
                lp.height = h;
                // All four paddings are set to zero, so any left, right or bottom padding the view
                // had is cleared too.
                vp.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * 适用在Activity生命期，
     * 或者 Oncreate 调用 {@link #setStatusBarShowOrHide(Activity, boolean)}。
     * @param act 目标
     * @param rid 要设置的顶部控件
     */
    public static void setupStatusBarStyle2(Activity act, int rid) {
        // Defaults to dark status bar text.
        setupStatusBarStyle2(act, rid, true);
    }

    /**
     * 适用在Activity生命期，
     * 或者 Oncreate 调用 {@link #setStatusBarShowOrHide(Activity, boolean)}。
     * @param act 目标
     * @param rid 要设置的顶部控件
     * @param darkTheme 是否浅色状态栏，文字变为黑色
     */
    public static void setupStatusBarStyle2(Activity act, int rid, boolean darkTheme) {
        setupStatusBarStyle2(act, new int[]{rid}, darkTheme);
    }

    /**
     * 适用在Activity生命期，
     * 或者 Oncreate 调用 {@link #setStatusBarShowOrHide(Activity, boolean)}。
     * @param act 目标
     * @param rids 要设置的顶部控件
     * @param darkTheme 是否浅色状态栏，文字变为黑色
     */
    public static void setupStatusBarStyle2(Activity act, int[] rids, boolean darkTheme) {
        // Order matters: the cleanup observer and configuration callback are registered, the
        // cutout mode is applied with the application's configuration, and only then is the view
        // info saved and the bar shown. The bar is always shown here, even when a hide choice is
        // recorded; that choice returns only at the next forced refresh.
        if (act instanceof LifecycleOwner) {
            ((LifecycleOwner) act).getLifecycle().addObserver(lifecycleObserver);
        }
        Application app = act.getApplication();
        if (app instanceof OfficeBaseApplication) {
            ((OfficeBaseApplication) app).addApplicationCallback(applicationCallback);
        }
        Configuration newConfig = app.getResources().getConfiguration();
        setupDisplayCutoutMode(act, newConfig);

        Window w = act.getWindow();
        setupStatusBarStyle2(w, rids, darkTheme);
    }

    private static void setupStatusBarStyle2(Window w, int[] rids, boolean darkTheme) {
        // Saving must come first: setupStatusBar returns early for a window without an entry.
        saveWindowStatusBarInfo(w, rids, darkTheme);
        setupStatusBar(w, true);
    }

    /**
     * 更新状态栏风格，最佳场景为onResume
     * @param act 目标
     */
    public static void updateStatusBarStyle(Activity act, boolean darkTheme) {
        // Does nothing for windows without setup. A recorded user choice wins over orientation;
        // otherwise portrait shows and landscape hides the bar, while an undefined orientation
        // leaves it as it is.
        Window w = act.getWindow();
        SparseArray<Object> info = windowStatusBarInfo.get(w);
        if (info != null) {
            info.put(-1, darkTheme);
            boolean ret = forceShowOrHideStatusBar(act);
            if (ret == false) {
                int ori = act.getApplication().getResources().getConfiguration().orientation;
                if (ori == Configuration.ORIENTATION_PORTRAIT) {
                    setupStatusBar(w, true);
                } else if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                    setupStatusBar(w, false);
                }
            }
        }
    }
}
