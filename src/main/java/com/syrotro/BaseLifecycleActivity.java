/*
 * Base activity that runs an upgrade check through UpgradeHelper when each subclass is created,
 * and prints and swallows any exception from it. It also offers two process-foreground checks with
 * the same logic. onStop sets the protected checkToDocManager flag and logs it at error level.
 * Nothing in this class sets the flag back to false.
 */
package com.syrotro;

import android.app.ActivityManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.syrotro.upgrade.UpgradeHelper;

import java.util.List;

public class BaseLifecycleActivity extends AppCompatActivity {
    protected boolean checkToDocManager ;

    /**
     * Returns true only if some running process has this app's process name and foreground
     * importance. It returns false when no entry matches.
     */
    protected boolean isActivityForeground(){
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : list){
            if(info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && info.processName.equals(getApplicationInfo().processName)){
                return true;
            }
        }
        return false;
    }

    /**
     * Identical to isActivityForeground(), but public so other classes can call it.
     */
    public boolean isRunningForeground(){
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo info : list){
            if(info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && info.processName.equals(getApplicationInfo().processName)){
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from the upgrade helper is printed and does not stop the activity from
        // being created.
        try {
            new UpgradeHelper(this).processUpgrade(0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // The flag only moves from false to true, so after the first stop it stays true for the
        // life of this instance.
        if(!checkToDocManager){
            checkToDocManager = true;
        }
        Log.e("checkToDocManager","checkToDocManager = "+checkToDocManager);
    }
}
