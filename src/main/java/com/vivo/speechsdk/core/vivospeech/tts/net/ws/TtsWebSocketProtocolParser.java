/*
 * Runs one TTS request over a WebSocketCall and forwards its events to an IWsListener. connect
 * must run before sendTtsText, since text sent while no call exists is dropped. ttsParser turns
 * incoming text into a TtsResult. Server error codes and transport failures become error
 * callbacks, and a result with status 2 sets finished, after which close and failure events are no
 * longer reported as errors. destroy sets finished, drops the listener and releases the call,
 * after which every dispatch does nothing.
 */
package com.vivo.speechsdk.core.vivospeech.tts.net.ws;

import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.exception.ServerRemoteException;
import com.vivo.speechsdk.core.vivospeech.net.IWebSocketListener;
import com.vivo.speechsdk.core.vivospeech.net.IWsListener;
import com.vivo.speechsdk.core.vivospeech.net.WebSocketCall;
import com.vivo.speechsdk.core.vivospeech.net.WebSocketConnection;
import com.vivo.speechsdk.core.vivospeech.net.bean.AbsWsMsgResult;
import com.vivo.speechsdk.core.vivospeech.net.exception.VivoNetException;
import com.vivo.speechsdk.core.vivospeech.tts.VivoTtsSpeechCore;
import com.vivo.speechsdk.core.vivospeech.tts.net.TtsMessageParser;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.bean.TtsResult;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLException;

/**
 * ws协议
 *
 */
public final class TtsWebSocketProtocolParser {
	private static final String TAG = "TtsWebSocketProtocolParser";
	public WebSocketCall call;
	private IWsListener listener;

	public final long reqId;
	public final String url;
	/**
	 * Set by destroy or by the final result; once true, closing, failure and server-error events
	 * are not dispatched.
	 */
	AtomicBoolean finished = new AtomicBoolean(false);

	TtsMessageParser<TtsResult> ttsParser;

	public TtsWebSocketProtocolParser(long reqId, String url, TtsMessageParser ttsParser, IWsListener listener) {
		this.listener = listener;
		this.reqId = reqId;
		this.url = url;
		this.ttsParser = ttsParser;
	}

	/**
	 * Starts the websocket call that sendTtsText writes to.
	 */
	public final synchronized void connect() {
		startCall();
	}

	public final synchronized void sendTtsText(Bundle bundle) {
		LogUtil.i(TAG, "sendTtsText reqId = " + reqId);
		// The body is built from bundle and reqId and is sent only if connect has created a call;
		// otherwise it is dropped without notice.
		String data = TtsWsUrlBuilder.buildRequest(bundle, reqId);
		sendText(data);
	}

	private synchronized void sendText(String text) {
		if (this.call != null) {
			call.sendText(text);
		}
	}

	public final synchronized void destroy(boolean needRemove, boolean needShare) {
		LogUtil.i(TAG, "destroy endSession = " + needRemove + " isCancelConn = " + needShare);
		this.finished.set(true);
		// Clearing the listener makes any callback still arriving from the call a no-op.
		this.listener = null;
		if (this.call != null) {
			this.call.destroy(needRemove, needShare);
			this.call = null;
		}
	}

	private void startCall() {
		LogUtil.d(TAG, "start new WebSocketCall");
		this.call = new WebSocketCall(reqId, url, new IWebSocketListener() {
			@Override
			public final void onClosed(int i, String s) {
				LogUtil.i(TAG, "onClose code =" + i + " reason=" + s);
				dispatchClosed();
			}

			@Override
			public final void onClosing(int i, String s) {
				LogUtil.d(TAG, "onClosing  code =" + i + "reason =" + s);
				// A close that starts while the request is unfinished is reported as error 15103.
				if (!finished.get()) {
					dispatchError(new VivoNetException(15103, "webSocket OnClosing\uff0cwebSocket code=" + i + " reason =" + s), null);
				}
			}

			@Override
			public final void onFailure(Throwable t, int code, String msg) {
				if (!finished.get()) {
					// Code 15102 covers a null or unrecognized throwable. The subclasses are
					// tested before IOException because UnknownHostException, ProtocolException,
					// SSLException and SocketTimeoutException all extend it; e.g. a
					// SocketTimeoutException yields 15110, not 15109.
					int exceptionCode = 15102;
					if (t != null) {
						if (t instanceof UnknownHostException) {
							// An UnknownHostException caused by a TimeoutException gives 15105;
							// any other gives 15106.
							if (t.getCause() instanceof TimeoutException) {
								exceptionCode = 15105;
							} else {
								exceptionCode = 15106;
							}

						} else if (t instanceof ProtocolException) {
							exceptionCode = 15107;
						} else if (t instanceof SSLException) {
							exceptionCode = 15108;
						} else if (t instanceof SocketTimeoutException) {
							exceptionCode = 15110;
						} else if (t instanceof IOException) {
							exceptionCode = 15109;
						}
					}

					StringBuilder errorMsg = new StringBuilder("websocket onFailed ");
					if (t != null) {
						errorMsg.append(" throwable ");
						String throwableMsg = TextUtils.isEmpty(t.getMessage()) ? t.toString() : t.getMessage();
						errorMsg.append(throwableMsg);
						LogUtil.e(TAG, Arrays.toString(t.getStackTrace()));
					}
					errorMsg.append(" respCode ").append(code).append(" responseMsg ").append(msg);
					dispatchError(new VivoNetException(exceptionCode, errorMsg.toString()), null);
				}
			}

			@Override
			public final void onMessage(String text) {
				LogUtil.d(TAG, "ws onMessage: " + text);
				TtsMessageParser<TtsResult> ttsMessageParser = ttsParser;
				if (ttsMessageParser != null) {
					TtsResult ttsResult = ttsMessageParser.parse(text);
					if (ttsResult != null) {
						// A nonzero errorCode is sent as a ServerRemoteException, and the result
						// itself is not dispatched.
						if (ttsResult.errorCode != 0) {
							if (!finished.get()) {
								dispatchError(null, new ServerRemoteException(ttsResult.errorCode, ttsResult.errorMsg));
							} else {
								LogUtil.w(TAG, "has finished receive error msg");
							}
							return;
						}
						if (ttsResult != null) {
							// Status 2 marks the final result; finished is set before dispatching,
							// so a close that follows is not reported as an error.
							if (ttsResult.data.status == 2) {
								LogUtil.i(TAG, "isLast true set finished flag");
								finished.set(true);

							}
						}
						dispatchMessage(ttsResult);
					} else {
						LogUtil.e(TAG, "parser message error");
					}
				}
			}

			@Override
			public final void onMessage(byte[] data) {

			}

			@Override
			public final void onOpen() {
				LogUtil.v(TAG, "onOpen");
				dispatchOpen();
			}
		}) {
			@Override
			protected WebSocketConnection getConnection(String url) {
				Map<String, String> map = new HashMap<>();
				map.put("Imei", VivoTtsSpeechCore.getImei());
				return new TtsWebSocketConnection(url, map);
			}
		};
		this.call.start();
	}

	final synchronized void dispatchOpen() {
		// Each dispatch reads the listener under the lock, so after destroy it is null and the
		// event is dropped.
		IWsListener wsListener = this.listener;
		if (wsListener != null) {
			wsListener.onOpen();
		}
	}

	final synchronized void dispatchMessage(AbsWsMsgResult result) {
		IWsListener wsListener = this.listener;
		if (wsListener != null) {
			wsListener.onMessage(result);
		}
	}

	final synchronized void dispatchError(VivoNetException netError, ServerRemoteException remoteError) {
		IWsListener wsListener = this.listener;
		if (wsListener != null) {
			wsListener.onError(netError, remoteError);
		}
	}

	final synchronized void dispatchClosed() {
		IWsListener wsListener = this.listener;
		if (wsListener != null) {
			wsListener.onClosed();
		}
	}

}
