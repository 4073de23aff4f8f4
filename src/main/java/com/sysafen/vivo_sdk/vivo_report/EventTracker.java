/*
 * Sends single and trace analytics events to the vcode Tracker when both the in-class switch and
 * the system setting user_experience_improve_plan allow it. getInstance registers a
 * ContentObserver on that setting the first time it is called, and the observer's callback
 * refreshes the cached uxEnabled flag. Until getInstance runs once, nothing refreshes the flag.
 * Each report method logs its params, checks the gates and sets tracker enablement from
 * AppTypeChecker. It then resolves the module id from manifest metadata if it is missing, and
 * builds the event and hands it to Tracker.
 */
package com.sysafen.vivo_sdk.vivo_report;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.Nullable;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.syrotro.architecture.ArchCore;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class EventTracker {

    /**
     * Cached module id, filled lazily by a report; if loadModuleId returns an empty string, every
     * later report retries the metadata lookup.
     */
    private static String moduleId = "";
    private static boolean enabled = true;
    static SettingObserver settingObserver;
    private static EventTracker instance = new EventTracker();
    /**
     * Read once at class load; afterwards only SettingObserver.onChange updates it.
     */
    private static boolean uxEnabled = readUserExperienceSetting();

    static boolean isUserExperienceEnabled() {
        return readUserExperienceSetting();
    }

    public static EventTracker getInstance() {
        // Registration happens only on the first call; false means changes under descendant URIs
        // are not observed.
        if (settingObserver == null) {
            settingObserver = new SettingObserver(null);
            Uri uri = Settings.System.getUriFor("user_experience_improve_plan");
            ArchCore.getContext().getContentResolver().registerContentObserver(uri, false, settingObserver);
            // 注册观察者监听设置的更改
        }
        return instance;
    }

    private static boolean readUserExperienceSetting() {
        // 读取设置 用户体验的改进
        return Settings.System.getInt(ArchCore.getContext().getContentResolver(), "user_experience_improve_plan", 0) == 1
                ;
    }

    /**
     * 单次事件上报
     *
     * @param eventId 事件id
     * @param params 参数
     */

    public void reportSingleEvent(String eventId, long eventValue, long eventNum, Map<String, String> params) {
        // Logging runs before the gate checks, so events are logged even when reporting is off; a
        // null params map logs nothing.
        logEvent(moduleId, eventId, params);
        if (!enabled || !uxEnabled) return;
        // Re-evaluated on every report, so a change in what AppTypeChecker allows applies from the
        // next event.
        TrackerConfig.setTrackerEnable(AppTypeChecker.isTrackerAllowed(ArchCore.getContext()));

        // Exceptions thrown inside this block are printed and swallowed, so a failed lookup or
        // Tracker call does not reach the caller.
        try {
            if (isModuleIdMissing(moduleId)) {
                moduleId = loadModuleId();
            }
            SingleEvent event = new SingleEvent(moduleId, eventId, eventValue, eventNum, params);
            Tracker.onSingleEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 链路事件上报
     *
     * @param eventId 事件id
     * @param params 参数，会附加一个随机uuid
     */
    public void reportTraceEvent(String eventId, @Nullable Map extra, Map<String, String> params) {
        logEvent(moduleId, eventId, params);
        if (!enabled || !uxEnabled) return;
        TrackerConfig.setTrackerEnable(AppTypeChecker.isTrackerAllowed(ArchCore.getContext()));

        try {
            if (isModuleIdMissing(moduleId)) {
                moduleId = loadModuleId();
            }

            // A null map is replaced so the uuid can be added; a non-null map is changed in place,
            // so the caller's map gains or overwrites the uuid key.
            if (null == params) {
                params = new HashMap<>();
            }
            params.put("uuid", UUID.randomUUID().toString());

            TraceEvent traceEvent = new TraceEvent(moduleId, eventId, params);
            Tracker.onTraceEvent(traceEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String loadModuleId() {
        try {
            PackageManager pm = ArchCore.getContext().getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(ArchCore.getContext().getPackageName(), PackageManager.GET_META_DATA);

            return ai.metaData.getString("com.vivo.vcode.moduleId");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Null and empty are treated alike; both trigger a reload.
     */
    public boolean isModuleIdMissing(String moduleId) {
        return moduleId == null || moduleId.isEmpty();
    }

    public void logEvent(String moduleId, String eventId, Map<String, String> params) {
        // Each entry becomes key:value on its own line, in the map's iteration order.
        if (null != params) {
            Set<String> keys = params.keySet();
            StringBuffer buffer = new StringBuffer();
            for (String key : keys) {
                String value = params.get(key);
                buffer.append(key);
                buffer.append(":");
                buffer.append(value);
                buffer.append("\n");
            }
            Log.e("YozoOpenFile", "\n\nmoudleId:" + moduleId + "\neventId:" + eventId + "\nmaps:" + buffer.toString());
        }
    }

    private static class SettingObserver extends ContentObserver {
        private SettingObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Re-reads the setting instead of using selfChange, so the cached flag follows the
            // current system value.
            uxEnabled = isUserExperienceEnabled();
        }
    }
}
