/*
 * Keeps a singly linked list of named handler contexts behind a fixed head and sends events into
 * it from the head. addFirst links each new handler directly after the head, so the one added last
 * sits first. addFirst, fireProcess and close share one lock on the class object, which every
 * chain instance uses. close marks the chain closed and cuts the list, after which fireProcess
 * drops events.
 */
package com.vivo.speechsdk.core.vivospeech.tts.handler;

import android.os.Handler;
import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.chain.AbstractHandlerCtx;
import com.vivo.speechsdk.core.internal.chain.ChainHandler;
import com.vivo.speechsdk.core.internal.chain.ChannelChain;

/**
 * Description:  TTS 音频数据处理链
 */
public class TtsChannelChain implements ChannelChain {

    /**
     * Event names sent through fireProcess and compared by each handler.
     */
    public static final String EVENT_START = "event_tts_start";
    public static final String EVENT_WS_AUDIO_DATA = "event_tts_ws_audio_data";
    public static final String EVENT_WS_HANDSHAKE_SUCCESS = "event_tts_ws_handshake_success";
    public static final String EVENT_WS_EXCEPTION = "event_tts_ws_exception";
    public static final String EVENT_USER_PAUSE = "event_tts_user_pause";
    public static final String EVENT_USER_RESUME = "event_tts_user_resume";
    public static final String EVENT_USER_STOP = "event_tts_user_stop";
    public static final String EVENT_CLOSE = "event_tts_close";
    private static final String TAG = "TtsChannelChain";
    private static final int STATE_ACTIVE = 1;
    private static final int STATE_CLOSED = 2;
    Handler handler;
    /**
     * Volatile so a change made by close() is seen by any thread reading isActive().
     */
    private volatile int state = STATE_ACTIVE;
    private AbstractHandlerCtx head = new HeadHandlerCtx();

    public TtsChannelChain(Handler handler) {
        this.handler = handler;
    }

    private Handler getHandler() {
        return handler;
    }

    /**
     * Unlinks the head from the rest of the list, then drops the head and handler references.
     */
    private void clearChain() {
        if (head != null) {
            head.next = null;
        }
        head = null;
        handler = null;
    }

    private boolean isActive() {
        return state == STATE_ACTIVE;
    }

    public final void close() {
        // Locking on TtsChannelChain.class means every chain instance shares this lock, not just
        // this one.
        synchronized (TtsChannelChain.class) {
            state = STATE_CLOSED;
            clearChain();
        }
    }

    @Override
    public ChannelChain addFirst(String name, ChainHandler handler) {
        LogUtil.d(TAG, "addFirst Handler name =" + name);
        synchronized (TtsChannelChain.class) {
            // A null handler or an empty name leaves the chain unchanged; both cases still return
            // this.
            if (handler == null) {
                return this;
            } else {
                if (!TextUtils.isEmpty(name)) {
                    AbstractHandlerCtx context = new NamedHandlerCtx(name, handler);
                    // Inserted right after the head: adding A then B gives head, B, A.
                    context.next = head.next;
                    head.next = context;
                }
                return this;
            }
        }
    }

    @Override
    public ChannelChain fireProcess(String event, Object obj) {
        synchronized (TtsChannelChain.class) {
            LogUtil.d(TAG, "fireProcess event==" + event);
            // Empty events and events after close are ignored; the call still returns this.
            if (!TextUtils.isEmpty(event)) {
                if (isActive()) {
                    if (head != null) {
                        head.process(event, obj);
                    }
                }
            }
            return this;
        }
    }

    /**
     * Head context named HEAD with no handler of its own; it anchors the list.
     */
    static final class HeadHandlerCtx extends NamedHandlerCtx {
        private static final String HEAD_NAME = "HEAD";

        HeadHandlerCtx() {
            super("HEAD", null);
        }
    }
}
