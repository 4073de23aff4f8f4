package systembar;

import android.app.Activity;
import android.view.View;
import android.view.Window;

/**
 * Styles an activity's system bars: dark or light status bar icons, and whether the content keeps
 * clear of the navigation bar. Settings are collected and set on the window by apply.
 */
public class SystemBarStyle {
    private final Activity activity;
    private boolean statusBarDarkFont;
    private boolean fitsNavigationBar;

    private SystemBarStyle(Activity activity) {
        this.activity = activity;
    }

    public static SystemBarStyle with(Activity activity) {
        return new SystemBarStyle(activity);
    }

    /**
     * Dark icons and text on the status bar (for a light bar), or light ones.
     */
    public SystemBarStyle statusBarDarkFont(boolean dark) {
        statusBarDarkFont = dark;
        return this;
    }

    /**
     * Whether the content ends above the navigation bar instead of running under it.
     */
    public SystemBarStyle fitsNavigationBar(boolean fits) {
        fitsNavigationBar = fits;
        return this;
    }

    public void apply() {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (statusBarDarkFont) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
        window.setDecorFitsSystemWindows(fitsNavigationBar);
    }
}
