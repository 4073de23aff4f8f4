/*
 * Wraps one private SharedPreferences file, named by mTAG, behind a lazily created singleton that
 * holds a single shared Editor. The append and pickout methods only stage edits and return this
 * for chaining, and apply or commit writes them. The put methods and removeSP commit at once.
 * Because the editor is shared, any put call also commits edits staged earlier by append or
 * pickout. Cookies are stored as a JSON array string and rebuilt field by field with OkHttp's
 * Cookie.Builder.
 */
package com.syrotro.io.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SP存储键值对类
 */

public class SharedPreferencesUtil {
    private static SharedPreferencesUtil mSharedPreferencesUtil;
    private static SharedPreferences mPreferences;
    /**
     * A single editor is obtained once in the constructor and reused by every write method.
     */
    private static SharedPreferences.Editor mEditor;
    public static final String mTAG = "test";
    public static final String TAG_IS_FIRST = "isFirst";

    public interface SpKey {
        String SP_MANUAL_CLOUD_DOWN_PATH = "sp_manual_cloud_down_path";

        String SP_ONLY_WIFI = "sp_only_wifi";

    }

    private SharedPreferencesUtil(Context context) {
        mPreferences = context.getSharedPreferences(mTAG, Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    public SharedPreferencesUtil append(String tag, String name) {
        mEditor.putString(tag, name);
        return this;
    }

    public String getSP(String tag) {
        return mPreferences.getString(tag, "");
    }

    public SharedPreferencesUtil append(String tag, boolean isTrue) {
        mEditor.putBoolean(tag, isTrue);
        return this;
    }

    public String getSP(String tag, String def) {
        return mPreferences.getString(tag, def);
    }

    private String Object2String(Object obj) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            // Java-serializes the object and Base64-encodes the bytes so they can be stored as a
            // preference string; returns null if serialization fails, for example when the object
            // is not Serializable.
            String encoded = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));//进行编码，这样就变成了一串字符
            oos.close();
            return encoded;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Object String2Object(String str) {
        byte[] bytes;
        // Reverses Object2String with the same Base64 flags; returns null when the object stream
        // cannot be read or its class cannot be found.
        bytes = Base64.decode(str.getBytes(), Base64.DEFAULT);
        ObjectInputStream ois;
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        try {
            ois = new ObjectInputStream(bais);
            Object object = ois.readObject();
            ois.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static SharedPreferencesUtil getInstance(Context context) {
        // Created on the first call; later calls ignore their Context argument and return the same
        // object.
        if (mSharedPreferencesUtil == null) {
            mSharedPreferencesUtil = new SharedPreferencesUtil(context);
        }
        return mSharedPreferencesUtil;
    }

    public void apply() {
        mEditor.apply();
    }

    public boolean commit() {
        return mEditor.commit();
    }

    public boolean getBooleanSP(String tag) {
        // Defaults to true for a missing key, unlike getBooleanSPDefFalse.
        return mPreferences.getBoolean(tag, true);
    }

    public boolean getBooleanSPDefFalse(String tag) {
        return mPreferences.getBoolean(tag, false);
    }

    /**
     * 从SharedPreferences中获取Cookie列表
     */
    public List<Cookie> getCookieListSP(String cookie) {
        String jsonString = mPreferences.getString(cookie, null);
        List<Cookie> list = new ArrayList<>();
        // A missing or empty stored value yields an empty, mutable list instead of null.
        if (TextUtils.isEmpty(jsonString)) {
            return list;
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Cookie.Builder builder = new Cookie.Builder();
                // Each array element must carry domain, expiresAt, name, path and value; a missing
                // field raises JSONException.
                builder.domain(object.getString("domain"));
                builder.expiresAt(object.getLong("expiresAt"));
                builder.name(object.getString("name"));
                builder.path(object.getString("path"));
                builder.value(object.getString("value"));
                list.add(builder.build());
            }
        } catch (JSONException e) {
            // On a parse error, the cookies built before the bad element are still returned.
            e.printStackTrace();
        }
        return list;
    }

    public int getIntSP(String tag, int mac_port) {
        // mac_port is only the fallback returned when the key is absent.
        return mPreferences.getInt(tag, mac_port);
    }

    public long getLongSP(String tag) {
        // Returns 0 when the key is absent.
        return mPreferences.getLong(tag, 0);
    }

    public Set<String> getStringSet(String stringSetKey) {
        // A new empty HashSet is returned when the key is absent.
        Set<String> pinSet = mPreferences.getStringSet(stringSetKey, new HashSet<String>());
        return pinSet;
    }

    public SharedPreferencesUtil pickout(String tag) {
        mEditor.remove(tag);
        return this;
    }

    /**
     * 向SharedPreferences中添加boolean类型的数据
     */
    public void putBooleanSP(String tag, boolean isTrue) {
        mEditor.putBoolean(tag, isTrue);
        // commit writes synchronously and also flushes anything staged earlier on the shared
        // editor.
        mEditor.commit();
    }

    /**
     * 向SharedPreferences中添加Cookie信息
     */
    public void putCookieListSP(String tag, List<Cookie> cookies) {
        Gson gson = new Gson();
        String json = gson.toJson(cookies);
        mEditor.putString(tag, json);
        mEditor.commit();
    }

    public void putIntSP(String tag, int port) {
        mEditor.putInt(tag, port);
        mEditor.commit();
    }

    public void putLongSP(String tag, Long length) {
        mEditor.putLong(tag, length);
        mEditor.commit();
    }

    public void putSP(String tag, String name) {
        mEditor.putString(tag, name);
        mEditor.commit();
    }

    public void putStringSet(String stringSetKey, Set<String> set) {
        mEditor.putStringSet(stringSetKey, set);
        mEditor.commit();
    }

    public void removeSP(String tag) {
        Log.d("jsmith", "\u6570\u636e\u79fb\u9664:" + tag);
        mEditor.remove(tag);
        mEditor.commit();
    }
}
