/*
 * Wraps one SharedPreferences file named "test", opened in private mode, behind a lazily created
 * singleton. The preferences and a single Editor are static and shared by every caller. The put
 * methods write and commit at once. pickout and append only stage changes on that shared editor,
 * and those changes reach storage on the next apply, commit or put call.
 */
package com.syrotro.android.file.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class SharedPreferencesUtil {
    public static final String TAG_IS_FIRST = "isFirst";
    public static final String TAG_LAUNCH_TIME = "launchTime";
    public final static String mTAG = "test";
    private static SharedPreferences mPreferences = null;
    private static SharedPreferences.Editor mEditor = null;
    private static SharedPreferencesUtil mSharedPreferencesUtil = null;


    public interface SpKey {
        String SP_ONLY_WIFI = "sp_only_wifi";
        String SP_MANUAL_CLOUD_DOWN_PATH = "sp_manual_cloud_down_path";
        String SP_SHOW_BENEFITS = "sp_show_benefits";
    }

    private SharedPreferencesUtil(Context mContext) {
        mPreferences = mContext.getSharedPreferences(mTAG, Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }


    /**
     * Only the first Context is used. Later calls ignore their argument and return the existing
     * instance.
     */
    public static SharedPreferencesUtil getInstance(Context mContext) {
        if (mSharedPreferencesUtil == null) {
            mSharedPreferencesUtil = new SharedPreferencesUtil(mContext);
        }
        return mSharedPreferencesUtil;
    }

    public boolean getBooleanSP(String spString) {
        // A missing key reads as true here, unlike getBooleanSPDefFalse.
        return mPreferences.getBoolean(spString, true);
    }

    public boolean getBooleanSPDefFalse(String spString) {
        return mPreferences.getBoolean(spString, false);
    }

    /**
     * 获取int
     */
    public int getIntSP(String spString, int defNum) {
        return mPreferences.getInt(spString, defNum);
    }

    /**
     * 获取long
     */
    public long getLongSP(String spString) {
        return mPreferences.getLong(spString, 0);
    }

    public String getSP(String spString) {
        // A missing key reads as the empty string, not null.
        return mPreferences.getString(spString, "");
    }

    public String getSP(String spString, String defaultValue) {
        return mPreferences.getString(spString, defaultValue);
    }

    public Set<String> getStringSet(String key) {
        return mPreferences.getStringSet(key, new HashSet<>());
    }

    /**
     * 移除
     */
    public SharedPreferencesUtil pickout(String name) {
        // Only staged. Because the editor is shared, the removal is written by whichever apply,
        // commit or put call comes next, from any caller.
        mEditor.remove(name);
        return this;
    }

    public SharedPreferencesUtil append(String name, boolean value) {
        mEditor.putBoolean(name, value);
        return this;
    }

    public SharedPreferencesUtil append(String name, String value) {
        mEditor.putString(name, value);
        return this;
    }

    public SharedPreferencesUtil append(String name, int value) {
        mEditor.putInt(name, value);
        return this;
    }

    public void putBooleanSP(String key, boolean value) {
        mEditor.putBoolean(key, value);
        // commit writes synchronously, and it also writes any changes staged earlier through
        // pickout or append.
        mEditor.commit();
    }

    public void putIntSP(String key, int value) {
        mEditor.putInt(key, value);
        mEditor.commit();
    }

    public void putLongSP(String key, Long value) {
        // A null Long throws NullPointerException when it is unboxed for putLong.
        mEditor.putLong(key, value);
        mEditor.commit();
    }


    public void putSP(String key, String value) {
        mEditor.putString(key, value);
        mEditor.commit();
    }

    public void putStringSet(String key, Set<String> values) {
        mEditor.putStringSet(key, values);
        mEditor.commit();
    }

    public void apply() {
        // Writes staged changes in the background and returns at once; commit blocks and reports
        // success.
        mEditor.apply();
    }

    public boolean commit() {
        return mEditor.commit();
    }
}
