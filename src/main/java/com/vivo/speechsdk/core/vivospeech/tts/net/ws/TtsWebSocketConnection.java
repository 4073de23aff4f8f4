/*
 * WebSocketConnection variant for TTS that tears itself down according to its ready state and
 * watches server messages for the last result frame. It also decides whether a pooled connection
 * can serve a new handshake URL. Reuse is judged by decoded scheme, authority and path only, so
 * URLs that differ only in query parameters count as the same.
 */
package com.vivo.speechsdk.core.vivospeech.tts.net.ws;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.vivospeech.net.WebSocketConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import okhttp3.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;

public final class TtsWebSocketConnection extends WebSocketConnection {
	private static final String LOG_TAG = "TtsWebSocketConnection";

	public TtsWebSocketConnection(@Nullable String handShake, Map<String, String> headers) {
		super(handShake, headers);
	}

	@Override
	public synchronized void destroy() {
		LogUtil.i(LOG_TAG, "destroy state = " + getReadyState());
		// In ready state 1 a close frame with normal-closure code 1000 is sent before the
		// references are dropped; states 0 and 2 are only set to 3 and released, and any other
		// state leaves the object untouched.
		if (1 == getReadyState()) {
			setState(3);
			if (mWebSocket != null) {
				LogUtil.i(LOG_TAG, "send ws close cmd");
				mWebSocket.close(1000, "user close");
			}
			mWebSocket = null;
			mWebSocketCalls.clear();
			mWebSocketConnectionPool = null;
			mIWebSocketListener = null;
		} else if (2 == getReadyState()
		|| getReadyState() == 0) {
			setState(3);
			mWebSocket = null;
			mWebSocketCalls.clear();
			mWebSocketConnectionPool = null;
			mIWebSocketListener = null;
		}

	}

	@Override
	protected synchronized void handleMessageEvent(WebSocket socket, String text) {
		// Empty messages and invalid JSON are ignored; only an action of result whose data object
		// has is_last true has an effect, passing the current time to setConnIntoIdle.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(text);
			String action = jsonObject.optString("action");
			String data = jsonObject.optString("data");
			if ("result".equals(action)) {
				if (TextUtils.isEmpty(data)) {
					return;
				}
				JSONObject dataObj = new JSONObject(data);
				boolean isLast = dataObj.optBoolean("is_last");
				if (isLast) {
					LogUtil.i(LOG_TAG, LOG_TAG + " handleMessage is_last true");
					setConnIntoIdle(System.currentTimeMillis());
				}
			}
		} catch (JSONException ignore) {
		}
	}

	@Override
	public synchronized boolean isAvailable(String shakeHand) {
		boolean isIdle = mIsIdle.get();
		boolean isHealth = mIsHealthy.get();
		boolean isSameUrl = false;
		try {
			// An empty handshake is never available; a decoding or parse failure is logged and
			// leaves isSameUrl false, so the result is false.
			if (TextUtils.isEmpty(shakeHand)) {
				return false;
			}
			Uri shakeHandUri1 = Uri.parse(URLDecoder.decode(shakeHand, "utf-8"));
			Uri shakeHandUri2 = Uri.parse(URLDecoder.decode(mHandShakeUrl, "utf-8"));
			String s1 = shakeHandUri1.getScheme();
			String s1Authority = shakeHandUri1.getAuthority();
			String s1Path = shakeHandUri1.getPath();
			String uri1 = s1 + s1Authority + s1Path;

			String s2 = shakeHandUri2.getScheme();
			String s2Authority = shakeHandUri2.getAuthority();
			String s2Path = shakeHandUri2.getPath();
			String uri2 = s2 + s2Authority + s2Path;
			isSameUrl = uri1.equals(uri2);
			LogUtil.d(LOG_TAG, LOG_TAG + " newUrl =" + uri1 + " oldUrl = " + uri2 + " idle = " + isIdle + " healthy = " + isHealth);
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(LOG_TAG, "isAvailable error e =" + e.toString());
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "isAvailable error e =" + e.toString());
		}
		// True only when the connection is idle, healthy and on the same endpoint.
		return isIdle && isHealth && isSameUrl;
	}


	@Override
	public synchronized boolean isSameUrl(String shakeHand) {
		// Same endpoint comparison as isAvailable, without the idle and health checks.
		boolean isSameUrl = false;
		try {
			if (TextUtils.isEmpty(shakeHand)) {
				return false;
			}
			Uri shakeHandUri1 = Uri.parse(URLDecoder.decode(shakeHand, "utf-8"));
			Uri shakeHandUri2 = Uri.parse(URLDecoder.decode(mHandShakeUrl, "utf-8"));
			String s1 = shakeHandUri1.getScheme();
			String s1Authority = shakeHandUri1.getAuthority();
			String s1Path = shakeHandUri1.getPath();
			String uri1 = s1 + s1Authority + s1Path;

			String s2 = shakeHandUri2.getScheme();
			String s2Authority = shakeHandUri2.getAuthority();
			String s2Path = shakeHandUri2.getPath();
			String uri2 = s2 + s2Authority + s2Path;
			isSameUrl = uri1.equals(uri2);
			return isSameUrl;
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(LOG_TAG, "isSameUrl error e =" + e.toString());
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "isSameUrl error e =" + e.toString());
		}
		return isSameUrl;
	}

}
