/*
 * Base for chain handlers that need the TtsChannelChain; getHandler returns the chain's Android
 * Handler, or null when speechCore is null or has been cleared.
 */
package com.vivo.speechsdk.core.vivospeech.tts.handler;

import android.os.Handler;

import com.vivo.speechsdk.core.internal.chain.ChainHandler;

public abstract class BaseEventHandler implements ChainHandler {

    public TtsChannelChain speechCore;
    public BaseEventHandler(final TtsChannelChain speechCore) {
        this.speechCore = speechCore;
    }
    public final Handler getHandler() {
        if (speechCore != null) {
            return speechCore.handler;
        }
        return null;
    }
}
