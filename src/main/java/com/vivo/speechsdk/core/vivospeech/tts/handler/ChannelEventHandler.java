/*
 * Bridges chain events to the synthesis core's Android Handler, so errors and audio are delivered
 * as messages on that Handler's thread instead of the socket callback thread. On event_tts_close
 * it drops its chain reference, after which getHandler returns null and later events are no longer
 * posted, though they are still forwarded down the chain.
 */
package com.vivo.speechsdk.core.vivospeech.tts.handler;

import android.os.Message;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.chain.ChainHandler;
import com.vivo.speechsdk.core.vivospeech.tts.VivoSynthesizer;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.bean.TtsResult;

/**
 * 将websocket的音频数据和异常事件转发到合成核心的Handler
 */
public final class ChannelEventHandler extends BaseEventHandler {
    private static final String TAG = "ChannelEventHandler";

    public ChannelEventHandler(final TtsChannelChain speechCore) {
        super(speechCore);
    }

    /**
     * Exceptions are posted as MSG_ERROR and TtsResult audio as MSG_RESULT; audio of any other type
     * is not posted. Every event is still passed to the next handler.
     */
    @Override
    public void handle(HandlerCtx ctx, String eventName, Object obj) {
        LogUtil.i(TAG, "ChannelEventHandler handle event = " + eventName);
        if ("event_tts_ws_exception".equals(eventName)) {
            if (getHandler() != null) {
                Message msg = new Message();
                msg.obj = obj;
                msg.what = VivoSynthesizer.MSG_ERROR;
                getHandler().sendMessage(msg);
            }
        } else if ("event_tts_ws_audio_data".equals(eventName)) {
            if (obj instanceof TtsResult) {
                if (getHandler() != null) {
                    Message msg = new Message();
                    msg.obj = obj;
                    msg.what = VivoSynthesizer.MSG_RESULT;
                    getHandler().sendMessage(msg);
                }
            }
        } else if ("event_tts_close".equals(eventName)) {
            //清除引用
            clearChannel();
        }
        // Forwarding runs after posting, so later handlers get the same obj instance that was
        // placed in the message.
        ctx.process(eventName, obj);
    }

    /**
     * With speechCore null, getHandler returns null and every later message post is skipped.
     */
    private void clearChannel() {
        speechCore = null;
    }
}
