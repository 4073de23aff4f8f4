/*
 * Hosts the home screen: onCreate styles the system bars, inflates the layout and schedules a
 * start report, while onResume shows the HomeFragment only once storage permissions are in place.
 * On API 30 and later it opens the all-files-access settings screen and checks again on the next
 * resume; below that it requests read and write storage at runtime and continues in
 * onRequestPermissionsResult. The showFragment flag keeps onResume from adding the fragment again
 * once it is shown. Fragments stored in the map by integer id are swapped with showFargment.
 */
package com.syrotro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.syrotro.pdf.ActionReporter;

import com.syrotro.office.home.ui.R;
import com.syrotro.ui.fragment.HomeFragment;
import com.syrotro.utils.ActivityStatusBarUtil;
import com.syrotro.utils.IntentUtils;
import com.syrotro.utils.StatusBarUtil;

import emo.main.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends AppCompatActivity {
    private HomeFragment fragment;
    /**
     * Registered fragments keyed by FRAMGMENT_HOME or FRAMGMENT_EDIT; showFargment hides only a
     * visible fragment found here.
     */
    Map<Integer, Fragment> fragments = new HashMap<>();
    /**
     * Set once the home fragment is added; until then each onResume creates a new HomeFragment and
     * repeats the permission check.
     */
    private boolean showFragment = false;
    private FrameLayout mainLayout;


    public static Integer FRAMGMENT_HOME = 0;

    public static Integer FRAMGMENT_EDIT = 1;



    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }


    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };

    // 申请动态权限
    public static boolean requestRuntimePermissions(Activity context, String[] permissions){
        context.getPackageManager().getInstalledApplications(0);
        List<String> reqPermissions = new ArrayList<>();
        // Make up the permission array, if not authorized
        for (String permission : permissions) {
            if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED){
                reqPermissions.add(permission);
            }
        }
        if(!reqPermissions.isEmpty()){
            // request permissions
            ActivityCompat.requestPermissions(context, reqPermissions.toArray(new String[reqPermissions.size()]), 1);
        }else {
            return true;
        }
        return false;
    }

    // request permissions finish callback
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, leaves the screen unchanged;
        // requestCode is not checked, so any permission result reaching this activity is handled
        // here.
        if(grantResults.length > 0){
            List<String> deniedPermission = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    deniedPermission.add(permissions[i]);
                }
            }
            if(deniedPermission.isEmpty()){
                // request permissions success, handle your operate.
                showMainFragment();
            }else {
                // A single denied permission ends the whole process instead of showing the home
                // screen.
                System.exit(0);
            }
        }
    }

    private void showMainFragment() {
        showFragment = true;

        // The same FrameLayout is the fallback view for the window token in hideInput.
        getSupportFragmentManager().beginTransaction().add(R.id.yozo_ui_main_fl, fragment).addToBackStack("HomeFragment").commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStatusBarUtil.setupStatusBarStyle2(this,new int[0],false);
        int  sdkInt  =  android.os.Build.VERSION.SDK_INT;
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        systembar.SystemBarStyle.with(this)
                .statusBarDarkFont(false)
                .fitsNavigationBar(true)
                .apply();
        if(Utils.isNightMode(this)){
            // In night mode the navigation bar takes the night color and keeps its default light
            // icons.
            window.setNavigationBarColor(getResources().getColor(R.color.yozotxt_night_mode));
        }else{
            window.setNavigationBarColor(getResources().getColor(R.color.white));
            // The light navigation bar flag exists only from API 26, so older devices get the
            // white color with default icons.
            if(sdkInt  >= Build.VERSION_CODES.O){
                View decorView = window.getDecorView();
                int uiVisibility = decorView.getSystemUiVisibility();
                uiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                decorView.setSystemUiVisibility(uiVisibility);
            }
        }
        // 设置状态栏黑色字体
        StatusBarUtil.setStatusBarDarkTheme(getWindow(), true);
        setContentView(R.layout.yozo_ui_activity_home);
        mainLayout = (FrameLayout) findViewById(R.id.yozo_ui_main_fl);

        //home首页来源上报
        final int startFrom  = getStartFrom();

        // The report runs 1500 ms later on the main thread, using the start channel read now from
        // the launching intent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ActionReporter.reportHomeStart(
                        IntentUtils.getIntentFrom(HomeActivity.this),
                        startFrom
                );
            }
        },1500);

    }
    /**
     * 从什么渠道进来的
     */
    public  int getStartFrom(){
        // Falls back to 2 when the intent has no "start from" extra.
        int startFrom  =  2;
        try {
            startFrom =  getIntent().getIntExtra("start from", 2);
        }catch (NullPointerException e){

        }
        return startFrom;
    }


    //返回键
    @Override
    public void onBackPressed() {
        // Back presses go only to the home fragment and super is never called; fragment must
        // already be set by onResume.
        fragment.backPressed();
    }






    public void showFargment(int id) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        // An unattached placeholder is never visible, so when no registered fragment is visible
        // the hide step is skipped.
        Fragment currentFragment = new Fragment();

        for (Fragment fragment : fragments) {
            if (fragment.isVisible()&&this.fragments.containsValue(fragment)) {
                currentFragment = fragment;
                break;
            }
        }
        if(currentFragment.isVisible()){
            getSupportFragmentManager().beginTransaction().hide(currentFragment).commit();
        }
        Fragment targetFragment = null;
        for (Map.Entry<Integer, Fragment> entry : this.fragments.entrySet()) {
            if (entry.getKey() == id) {
                targetFragment = entry.getValue();
                break;
            }
        }
        // A fragment already added is only shown again, keeping its state; otherwise it is added
        // to the container and pushed on the back stack.
        if (targetFragment.isAdded()){
            getSupportFragmentManager().beginTransaction().show(targetFragment).commit();
        }else {
            getSupportFragmentManager().beginTransaction().add(R.id.yozo_ui_main_fl,targetFragment).addToBackStack("FileEditFragment").commit();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!showFragment){
            fragment = new HomeFragment();
            fragments.put(FRAMGMENT_HOME,fragment);
            // 动态权限申请
            if(Build.VERSION.SDK_INT >= 30){
                // 判断是否获取了所有文件访问权限
                if (!Environment.isExternalStorageManager()) {
                    // 动态申请 ‘所有文件权限’
                    Intent intent = new Intent();
                    // Access is granted on the system settings screen, so showMainFragment waits
                    // for the next onResume, where isExternalStorageManager is checked again.
                    intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    this.startActivity(intent);
                }else{
                    // 处理之后的逻辑
                    showMainFragment();
                }
            }else {
                // 附加权限申请如下：
                if (requestRuntimePermissions(this, PERMISSIONS_STORAGE)) {
                    showMainFragment();
                }
            }
        }
    }


    /*
     * 隐藏键盘
     */
    public void hideInput() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        // The token comes from the focused view, or from the main layout when nothing has focus;
        // with no token the keyboard is left alone.
        if(imm != null && imm.isActive()) {
            View currentView = this.getCurrentFocus();
            IBinder binder;
            if(currentView == null) {
                currentView = mainLayout;
                if(currentView == null) {
                    binder = null;
                }else	{
                    binder = currentView.getWindowToken();
                }
            }else	{
                binder = currentView.getWindowToken();
            }

            if (binder != null){
                imm.hideSoftInputFromWindow(binder, 0);
            }
        }
    }
}
