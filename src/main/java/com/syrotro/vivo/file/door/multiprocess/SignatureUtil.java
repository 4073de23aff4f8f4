/*
 * Reflection and PackageManager helpers that identify the app which launched an activity and
 * fingerprint a package's signing certificate. Each method catches its exceptions and returns a
 * fallback string or null instead of throwing, so callers have to test for those values.
 */
package com.syrotro.vivo.file.door.multiprocess;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;

public class SignatureUtil {
	/**
	 * Despite its name, this holds "MD5", which is the algorithm getSignHash passes to
	 * MessageDigest. The digest is 16 bytes, printed as 32 hex digits.
	 */
	private static String SHA256 = "MD5";

	public static String getSignHash(final Context context, final String packageName) {
		Signature[] signs = getSignatures(context, packageName);
		String sign = "";
		if (signs != null && signs.length > 0) {
			// Only the first signature is hashed. An empty string comes back when the package has
			// no signatures or cannot be found.
			sign = getSignatureString(signs[0], SHA256);
		}
		return sign;
	}

	//加密签名
	public static String getSignatureString(Signature sig, String algorithm) {

		String signatureString;
		byte[] signature = sig.toByteArray();
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			byte[] digest = md.digest(signature);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// OR-ing in 0x100 forces three hex digits, and substring(1,3) keeps the last two,
				// including a leading zero. For example, byte 0x0a becomes 0x10a, then "10a", then
				// "0a".
				sb.append(Integer.toHexString(b & 0xff | 0x100).substring(1, 3));
			}
			signatureString = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// An unknown algorithm name ends up here and yields "error".
			signatureString = "error";
		}
		return signatureString;
	}

	public static Signature[] getSignatures(final Context context, final String packageName) {
		Signature[] signs = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			signs = packageInfo.signatures;
		} catch (Exception e) {
			// A missing package is caught here and leaves signs null.
			e.printStackTrace();
		}
		return signs;
	}

	//反射 获得唤起包
	public static String reflectGetLaunchedFromUid(Context context) {
		String launchedFromPackage = "No packagename";
		try {
			// Calls the static ActivityManager.getService, then asks it for the uid that launched
			// this activity's token. Context must be an Activity, or the getActivityToken call
			// fails and "No packagename" is returned.
			Method iam = ActivityManager.class.getMethod("getService");
			Object im = iam.invoke(null);

			Method igetLaunchedFromUid = im.getClass().getMethod("getLaunchedFromUid", IBinder.class);
			Object ibinderObj = Activity.class.getMethod("getActivityToken").invoke(context);
			int uid = (Integer) igetLaunchedFromUid.invoke(im, (IBinder) ibinderObj);
			PackageManager pm = context.getPackageManager();
			// A uid can own several packages, and only the first one is taken.
			launchedFromPackage = pm.getPackagesForUid(uid)[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return launchedFromPackage;
	}

	//反射 获取mReferrer
	public static String reflectGetReferrer(Context context) {
		String referrer = "";
		try {
			Field field = Activity.class.getDeclaredField("mReferrer");
			field.setAccessible(true);
			referrer = (String) field.get(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return referrer;
	}

	/**
	 * 获取启动应用的包名
	 */
	public static String reflectgetLaunchedFromPackage(Context context) {
		String launchedFromPackage = "";
		try {
			Method iam = ActivityManager.class.getMethod("getService");
			Object im = iam.invoke(null);

			Method igetLaunchedFromPackage = im.getClass().getMethod("getLaunchedFromPackage", IBinder.class);
			Object ibinderObj = Activity.class.getMethod("getActivityToken").invoke(context);
			launchedFromPackage = (String) igetLaunchedFromPackage.invoke(im, (IBinder) ibinderObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return launchedFromPackage;

	}
}
