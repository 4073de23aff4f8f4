/*
 * Reads hidden platform and vendor classes, fields and methods by name through Java reflection and
 * returns plain values: resource ids from internal R classes, media type and MIME checks, system
 * properties, the user id, build and OS info. Each public method catches any exception, logs it
 * and returns a fallback (0, -1, null, false, an empty string or the caller's default), so a
 * caller can't tell "lookup failed" from a real result equal to that fallback. Most method lookups
 * go through getObjectMethod. The user id and the PC-share flag are cached in static fields after
 * the first success, and VersionUtils builds its ROM version from getOsVersion and
 * getSystemProperties.
 */
package com.syrotro.vivo.office.vivo_sdk.util;

import android.os.UserHandle;
import android.provider.MediaStore;
import android.view.View;

import com.syrotro.architecture.tools.Loger;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUnit {

	private static final String TAG = "ReflectionUnit";

	/**
	 * Loads the class, creates an instance (so it needs a no-arg constructor) and reads the named
	 * public int field. Any failure along the way, including the instantiation step, yields 0 plus
	 * a warning, so 0 means "not found" to callers.
	 */
	public static int getField(String className, String resName){
		int resId = 0;
		try {
			Class<?> R = Class.forName(className);
			Object obj = R.newInstance();
			Field field = R.getField(resName);
			resId = field.getInt(obj);
		} catch (Exception e) {
			resId = 0;
			Loger.w(TAG, "getField Error : className = " + className + "; resName = " + resName);
		}
		return resId;
	}

	/**
	 * Reads a public static field, passing null as the receiver, and returns the boxed value. It
	 * returns null both on failure and when the field itself holds null.
	 */
	public static Object getStaticProperty(String className, String resName) {
		Object obj = null;
		try {
			Class<?> R = Class.forName(className);
			Field field = R.getField(resName);
			obj = field.get(null);
		} catch (Exception e) {
			obj = null;
			Loger.w(TAG, "getField Error : className = " + className + "; resName = " + resName);
		}
		return obj;
	}

	/**
	 * This wrapper and the ones below pass the matching nested class of the internal R to
	 * getField, so each returns 0 when the name or class is absent.
	 */
	public static int getInternalStyleableResId(String resName) {
		return getField("com.android.internal.R$styleable", resName);
	}

	/**
	 * Unlike getField, this returns the int array held by the field, not a single id, and returns
	 * null on any failure.
	 */
	public static int[] getInternalStyleableResIdArray(String resName) {
		int[] resIds = null;
		try {
			Class<?> R = Class.forName("com.android.internal.R$styleable");
			Object obj = R.newInstance();
			Field field = R.getField(resName);
			resIds = (int[])field.get(obj);
		} catch (Exception e) {
			resIds = null;
			Loger.w("ll", "getInternalStyleableResId");
		}
		return resIds;
	}

	public static int getInternalAttrResId(String resName) {
		return getField("com.android.internal.R$attr", resName);
	}

	public static int getInternalDimensResId(String resName) {
		return getField("com.android.internal.R$dimen", resName);
	}

	public static int getInternalDrawableResId(String resName) {
		return getField("com.android.internal.R$drawable", resName);
	}

	public static int getInternalIdResId(String resName) {
		return getField("com.android.internal.R$id", resName);
	}

	public static int getInternalLayoutResId(String resName) {
		return getField("com.android.internal.R$layout", resName);
	}

	public static int getInternalStyleResId(String resName) {
		return getField("com.android.internal.R$style", resName);
	}

	/**
	 * getDeclaredMethod finds only methods declared directly on argType, public or not, and not
	 * inherited ones. setAccessible lifts the access check. Unlike the other methods, this one
	 * lets lookup exceptions reach the caller.
	 */
	public static Method getObjectMethod(Class<?> argType, String methodName, Class<?>... parameterTypes) throws Exception {
		Method method = argType.getDeclaredMethod(methodName, parameterTypes);
		method.setAccessible(true);
		return method;
	}

	/**
	 * Each media check calls a static method with a null receiver. False comes back on any
	 * reflection failure too, so false doesn't prove the type is not audio.
	 */
	public static boolean isAudioFileType(int fileType) {
		boolean result = false;
		try {
			Class<?> targetClass = Class.forName("android.media.MediaFile");
			Method method = getObjectMethod(targetClass,
					"isAudioFileType", int.class);
			result = (Boolean) method.invoke(null, fileType);
		} catch (Exception e) {
			Loger.w(TAG, "isAudioFileType exception, e = " + e);
		}
		return result;
	}

	public static boolean isImageFileType(int fileType) {
		boolean result = false;
		try {
			Class<?> targetClass = Class.forName("android.media.MediaFile");
			Method method = getObjectMethod(targetClass,
					"isImageFileType", int.class);
			result = (Boolean) method.invoke(null, fileType);
		} catch (Exception e) {
			Loger.w(TAG, "isImageFileType exception, e = " + e);
		}
		return result;
	}

	public static boolean isVideoFileType(int fileType) {
		boolean result = false;
		try {
			Class<?> targetClass = Class.forName("android.media.MediaFile");
			Method method = getObjectMethod(targetClass,
					"isVideoFileType", int.class);
			result = (Boolean) method.invoke(null, fileType);
		} catch (Exception e) {
			Loger.w(TAG, "isVideoFileType exception, e = " + e);
		}
		return result;
	}
	
	/**
	 * This String overload calls the MIME-type variant. Java picks it over the int version by the
	 * argument type.
	 */
	public static boolean isAudioFileType(String mimeType) {
		boolean result = false;
		try {
			Class<?> targetClass = Class.forName("android.media.MediaFile");
			Method method = getObjectMethod(targetClass,
					"isAudioMimeType", String.class);
			result = (Boolean) method.invoke(null, mimeType);
		} catch (Exception e) {
			Loger.w(TAG, "isAudioMimeType exception, e = " + e);
		}
		return result;
	}
	
	public static boolean isImageFileType(String mimeType) {
		boolean result = false;
		try {
			Class<?> targetClass = Class.forName("android.media.MediaFile");
			Method method = getObjectMethod(targetClass,
					"isImageMimeType", String.class);
			result = (Boolean) method.invoke(null, mimeType);
		} catch (Exception e) {
			Loger.w(TAG, "isImageMimeType exception, e = " + e);
		}
		return result;
	}
	
	public static boolean isVideoFileType(String mimeType) {
		boolean result = false;
		try {
			Class<?> targetClass = Class.forName("android.media.MediaFile");
			Method method = getObjectMethod(targetClass,
					"isVideoMimeType", String.class);
			result = (Boolean) method.invoke(null, mimeType);
		} catch (Exception e) {
			Loger.w(TAG, "isVideoMimeType exception, e = " + e);
		}
		return result;
	}
	
	/**
	 * Returns 0 when the lookup or call fails.
	 */
	public static int getFileTypeForMimeType(String mimeType) {
		int result = 0;
		try {
			Class<?> targetClass = Class.forName("android.media.MediaFile");
			Method method = getObjectMethod(targetClass,
					"getFileTypeForMimeType", String.class);
			result = (Integer) method.invoke(null, mimeType);
		} catch (Exception e) {
			Loger.w(TAG, "getFileTypeForMimeType exception, e = " + e);
		}
		return result;
	}
	
	/**
	 * Returns null on reflection failure and whenever the call itself returns null.
	 */
	public static String guessMimeTypeFromExtension(String ext) {
		String result = null;
		try {
			Class<?> targetClass = Class.forName("libcore.net.MimeUtils");
			Method method = getObjectMethod(targetClass,
					"guessMimeTypeFromExtension", String.class);
			result = (String) method.invoke(null, ext);
		} catch (Exception e) {
			Loger.w(TAG, "guessMimeTypeFromExtension exception, e = " + e);
		}
		return result;
	}
	
	public static String getMimeTypeForFile(String path) {
		String result = null;
		try {
			Class<?> targetClass = Class.forName("android.media.MediaFile");
			Method method = getObjectMethod(targetClass,
					"getMimeTypeForFile", String.class);
			result = (String) method.invoke(null, path);
		} catch (Exception e) {
			Loger.w(TAG, "getMimeTypeForFile exception, e = " + e);
		}
		return result;
	}
	
	/**
	 * 获取文件所属volume的名称
	 * @param path
	 * @return
	 */
	public static String getVolumeName(String path){
		String name = null;
		try{
			Class<MediaStore> mediaStoreClass = MediaStore.class;
			// This lookup skips setAccessible, unlike getObjectMethod, so a non-public method
			// throws on invoke and the result stays null. The receiver passed to invoke is ignored
			// for a static method.
			Method method = mediaStoreClass.getDeclaredMethod("getVolumeName",File.class);
			if(method != null){
				name = (String) method.invoke(MediaStore.class, new File(path));
			}

		}catch (Exception e){
			Loger.e(TAG,"===getVolumeName===="+e);
		}
		return  name;
	}
	
	public static boolean isInLockTaskMode() {
		boolean result = false;
		try {
			// Two steps: getDefault yields the activity manager object, then isInLockTaskMode is
			// called on it through the interface class. A null parameter-type argument means a
			// no-argument method. A failure at either step gives false.
			Class<?> targetClass = Class.forName("android.app.ActivityManagerNative");
			Method method = getObjectMethod(targetClass,
					"getDefault", null);
			Object activityManager = method.invoke(null);
			
			targetClass = Class.forName("android.app.IActivityManager");
			method = getObjectMethod(targetClass,
					"isInLockTaskMode", null);
			result = (Boolean) method.invoke(activityManager);
		} catch (Exception e) {
			Loger.w(TAG, "isInLockTaskMode exception, e = " + e);
		}
		return result;
	}
	
	/**
	 * The default comes back both from the platform call when the key is unset and from the catch
	 * block when reflection fails.
	 */
	public static int getIntSystemProperties(String key, int defaultValue) {
		int result = defaultValue;
		try {
			Class<?> targetClass = Class.forName("android.os.SystemProperties");
			Method method = getObjectMethod(targetClass,
					"getInt", String.class ,int.class);
			result = (Integer) method.invoke(null, key, defaultValue);
		} catch (Exception e) {
			Loger.w(TAG, "getIntSystemProperties exception, e = " + e);
		}
		return result;
	}
	
	public static boolean getBooleanSystemProperties(String key, boolean defaultValue) {
		boolean result = defaultValue;
		try {
			Class<?> targetClass = Class.forName("android.os.SystemProperties");
			Method method = getObjectMethod(targetClass,
					"getBoolean", String.class ,boolean.class);
			result = (Boolean) method.invoke(null, key, defaultValue);
		} catch (Exception e) {
			Loger.w(TAG, "getBooleanSystemProperties exception, e = " + e);
		}
		return result;
	}
	/**
	 * Shorthand that uses an empty string as the default.
	 */
	public static String getSystemProperties(String key) {
		return getSystemProperties(key, "");
	}
	
	public static String getSystemProperties(String key, String defaultValue) {
		String result = defaultValue;
		try {
			Class<?> targetClass = Class.forName("android.os.SystemProperties");
			Method method = getObjectMethod(targetClass,
					"get", String.class ,String.class);
			result = (String) method.invoke(null, key, defaultValue);
		} catch (Exception e) {
			Loger.w(TAG, "getSystemProperties exception, e = " + e);
		}
		return result;
	}

	/**
	 * -1 marks "not computed yet". A failed lookup leaves -1, so the next call tries again. After
	 * a success the value is reused for the rest of the process.
	 */
	private static int sCurrentUserId = -1;
	public static int reflectCurrentUser() {
		if (sCurrentUserId != -1) {
			return sCurrentUserId;
		}
		Class userHandleC = UserHandle.class;
		try {
			Method method = userHandleC.getMethod("getUserId", int.class);
			// The user id is derived from this process's uid through the public static
			// getUserId(int).
			sCurrentUserId = (int)method.invoke(null, android.os.Process.myUid());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sCurrentUserId;
	}

	/**
	 * -1 means unknown. If the field is absent the value stays -1, so every call repeats the
	 * lookup and logs again.
	 */
	private static int eventFromPc = -1;
	public static int getEventFromPc() {
		if (eventFromPc != -1) {
			return eventFromPc;
		}
		String className = "android.view.MotionEvent";
		String fieldName = "FLAG_IS_PC_SHARE_EVENT";
		try {
			Class service = Class.forName(className);
			Field flag = service.getField(fieldName);
			// The receiver argument is ignored for a static field, so passing the Field object
			// here works like passing null.
			eventFromPc = (int)flag.get(flag);
			Loger.d("ReflectionUnit","getEventFromPc->"+eventFromPc);
		} catch (Exception e) {
			eventFromPc = -1;
			Loger.d("ReflectionUnit","getEventFromPc Exception->"+e);
		}
		return eventFromPc;
	}

	/**
	 * Not cached: each call reflects again. The result is -1 when the class or field is absent.
	 */
	public static int getFtFeatureCurved(){
		Loger.d("ReflectionUnit","==getFtFeatureCurved=====");
		int resFeature = -1;
		try {
			Class class_Ft = Class.forName("android.util.FtFeature");
			Field featureField = class_Ft.getDeclaredField("FEATURE_CURVED_SCREEN_MASK");
			featureField.setAccessible(true);
			resFeature = (int)featureField.get(null);
		} catch (Exception e) {
			Loger.e(TAG, "getFtFeatureCurved"+ e);
		}
		return resFeature;
	}

	public static void setViewNightMode(View view, int nightMode){
		try{
			// API 29 and up resolve the method on View itself, earlier levels on a vendor base
			// view class. If the view is not an instance of that class, invoke throws and the
			// exception is only logged.
			String clazzName = VersionUtils.isAboveTen() ? "android.view.View":"android.view.VivoBaseView";
			Class<?> clz = Class.forName(clazzName);
			Method method = getObjectMethod(clz,"setNightMode",int.class);
			method.invoke(view, nightMode);
		}catch(Exception e){
			Loger.e(TAG, "setViewNightMode exception"+ e);
		}

	}

	public static String getOsName(){
		String name = null;
		try {
			Class ftBuild = Class.forName("android.os.FtBuild");
			// No parameter types are passed, so this matches a no-argument method. The result is
			// null on failure.
			Method methodOS = ReflectionUnit.getObjectMethod(ftBuild, "getOsName");
			name = (String) methodOS.invoke(null);
		} catch (Exception e) {
			Loger.e(TAG, "getOsName exception"+ e);
		}
		return name;
	}

	public static String getProductSeries() {
		String name = null;
		try {
			Class ftBuild = Class.forName("android.os.FtBuild");
			Method methodOS = ReflectionUnit.getObjectMethod(ftBuild, "getProductSeries");
			name = (String) methodOS.invoke(null);
		} catch (Exception e) {
			Loger.e(TAG, "getProductSeries exception"+ e);
		}
		return name;
	}

	/**
	 * The OS version string is parsed as a float, for example "11.5" gives 11.5f. A missing class,
	 * a null string (parseFloat throws on null) or text that isn't a number all leave 0.
	 */
	public static float getOsVersion(){
		String name = null;
		float version = 0;
		try {
			Class ftBuild = Class.forName("android.os.FtBuild");
			Method methodOs = ReflectionUnit.getObjectMethod(ftBuild, "getOsVersion");
			name = (String) methodOs.invoke(null);
			version = Float.parseFloat(name);
		} catch (Exception e) {
			Loger.e(TAG, "getOsVersion exception"+ e);
		}
		return version;
	}

	public static String getPinYinByLabel(String label) {
		String pinyin = "";
		try {
			// getMethod finds public methods only. An empty string comes back on failure, which a
			// caller can't tell apart from an empty result.
			Class cnToSpell = Class.forName("com.vivo.alphaindex.BBKCnToSpell");
			Method methodPinYin = cnToSpell.getMethod("getPinyin",String.class);
			pinyin = (String) methodPinYin.invoke(null,label);
		} catch (Exception e) {
			Loger.e(TAG, "==getPinYinByLabel="+ e);
		}
		return pinyin;
	}
}
