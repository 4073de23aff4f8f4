/*
 * Plays synthesized PCM audio for one TTS session as a link in the handler chain, holding one
 * PcmPlayer and one PcmBuffer under a shared lock. EVENT_START builds both and starts playback,
 * audio-data events append chunks to the buffer, user pause, resume and stop events go to the
 * player, and EVENT_CLOSE tears everything down. Player callbacks become MSG_* messages on the
 * handler from getHandler(), and the stop callback also releases the player and buffer. Each event
 * is forwarded with ctx.process once handled, except when buffer creation fails at start.
 */
package com.vivo.speechsdk.core.vivospeech.tts.handler;

import android.media.AudioAttributes;
import android.os.Bundle;
import android.os.Message;

import com.vivo.speechsdk.core.internal.chain.ChainHandler;
import com.vivo.speechsdk.core.vivospeech.tts.VivoSynthesizer;
import com.vivo.speechsdk.core.vivospeech.tts.VivoTtsSpeechCore;
import com.vivo.speechsdk.core.vivospeech.tts.audio.player.IAudioPlayerListener;
import com.vivo.speechsdk.core.vivospeech.tts.audio.player.PcmBuffer;
import com.vivo.speechsdk.core.vivospeech.tts.audio.player.PcmPlayer;
import com.vivo.speechsdk.core.vivospeech.tts.exception.VivoTtsException;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.bean.TtsResult;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.io.IOException;

/**
 * Description: Encapsulation of Pcm audio player.
 */
public final class PcmPlayerHandler extends BaseEventHandler {

    private static final String TAG = "PcmPlayerHandler";
    /**
     * Fixed 16-bit mono format; the same values are passed to both PcmPlayer and PcmBuffer.
     */
    private static final int BITS_PER_SAMPLE = 16;
    private static final int CHANNEL_COUNT = 1;
    private static final int BUFFER_SIZE = 160;
    /**
     * Package-private and replaced on each EVENT_START; destroy() sets it to null, so every use
     * checks it for null first.
     */
    PcmPlayer player;
    private PcmBuffer pcmBuffer;
    /**
     * Guards player and pcmBuffer across event handling, the onStart callback in handle() and
     * destroy().
     */
    private final Object lock = new Object();
    /**
     * Legacy stream type, turned into AudioAttributes when playback starts.
     */
    private int streamType;
    private boolean lowLatency;
    private int sampleRate;

    /**
     * Stores settings only; the player and buffer are not built until EVENT_START arrives.
     */
    public PcmPlayerHandler(TtsChannelChain ctx, int streamType, int sampleRate, boolean lowLatency) {
        super(ctx);
        this.streamType = streamType;
        this.lowLatency = lowLatency;
        this.sampleRate = sampleRate;
    }

    /**
     * Same event handling as handle(), except that its onStart callback reads player without
     * taking the lock.
     */
    private void handleEvent(ChainHandler.HandlerCtx ctx, String event, Object obj) {
        synchronized (lock) {
            if (TtsChannelChain.EVENT_START.equals(event)) {
                AudioAttributes attributes = (new AudioAttributes.Builder()).setLegacyStreamType(streamType).build();
                player = new PcmPlayer(VivoTtsSpeechCore.getContext(), sampleRate, CHANNEL_COUNT, BITS_PER_SAMPLE, lowLatency, BUFFER_SIZE, attributes, null);
                try {
                    pcmBuffer = new PcmBuffer(sampleRate, BITS_PER_SAMPLE, CHANNEL_COUNT);
                } catch (IOException ioException) {
                    LogUtil.e(TAG, "create pcm buffer error");
                    if (getHandler() != null) {
                        Message msg = new Message();
                        msg.what = VivoSynthesizer.MSG_ERROR;
                        msg.obj = new VivoTtsException(40112, "pcm buffer create error");
                        getHandler().sendMessage(msg);
                    }
                    // Returning inside the lock skips the ctx.process call at the end, so
                    // EVENT_START is not forwarded.
                    return;
                }
                player.play(pcmBuffer, new IAudioPlayerListener() {
                    public final void onError(int code, String msg) {
                        LogUtil.i(TAG, "IAudioPlayerListener code =" + code + "msg =" + msg);
                        if (getHandler() != null) {
                            Message errorMessage = new Message();
                            errorMessage.what = VivoSynthesizer.MSG_ERROR;
                            errorMessage.obj = new VivoTtsException(40112, "pcm player errorCode =" + code + "errorMsg=" + msg);
                            getHandler().sendMessage(errorMessage);
                        }
                    }

                    public final void onPause() {
                        LogUtil.i(TAG, "IAudioPlayerListener onPause");
                        if (getHandler() != null) {
                            getHandler().obtainMessage(VivoSynthesizer.MSG_PAUSE).sendToTarget();
                        }
                    }

                    public final void onResume() {
                        LogUtil.i(TAG, "IAudioPlayerListener onResume");
                        if (getHandler() != null) {
                            getHandler().obtainMessage(VivoSynthesizer.MSG_RESUME).sendToTarget();
                        }
                    }

                    public final void onStart() {
                        LogUtil.i(TAG, "IAudioPlayerListener onStart");
                        if (getHandler() != null) {
                            getHandler().obtainMessage(VivoSynthesizer.MSG_PLAY_BEGIN).sendToTarget();
                        }
                        // Here player is read without the lock.
                        if (player != null) {
                            player.resetMinBuffer(80);
                        }
                    }

                    public final void onStoped() {
                        LogUtil.i(TAG, "IAudioPlayerListener onStoped");
                        if (getHandler() != null) {
                            getHandler().obtainMessage(VivoSynthesizer.MSG_COMPLETE).sendToTarget();
                        }
                        destroy();
                    }

                    public final void playProgress(int percent, int beginPos, int endPos) {
                        LogUtil.i(TAG, "IAudioPlayerListener progress percent = " + percent + " beginPos =" + beginPos + " endPos =" + endPos);
                        if (getHandler() != null) {
                            Message progressMessage = new Message();
                            progressMessage.what = VivoSynthesizer.MSG_PROGRESS;
                            Bundle bundle = new Bundle();
                            bundle.putInt("percent", percent);
                            bundle.putInt("beginPos", beginPos);
                            bundle.putInt("endPos", endPos);
                            progressMessage.obj = bundle;
                            getHandler().sendMessage(progressMessage);
                        }
                    }
                }, true);
            } else if (TtsChannelChain.EVENT_WS_AUDIO_DATA.equals(event)) {
                if (player != null && (obj instanceof TtsResult) && pcmBuffer != null) {
                    TtsResult.TtsData ttsData = ((TtsResult) obj).data;
                    try {
                        // Same double division and 0..100 clamp as in handle().
                        int percent = (int) ((ttsData.offset + 1) * 100 / (ttsData.total * 1.0));
                        if (percent > 100) {
                            percent = 100;
                        } else if (percent < 0) {
                            percent = 0;
                        }
                        LogUtil.i(TAG, "write audio = " + ttsData.toString());
                        if (ttsData.status == 2) {
                            LogUtil.i(TAG, "receive last audio data percent = " + percent);
                            pcmBuffer.writeAudioInfo(ttsData.audioLength, ttsData.offset, ttsData.total, percent);
                            pcmBuffer.write(ttsData.audio, ttsData.audioLength, percent, true);
                        } else {
                            pcmBuffer.writeAudioInfo(ttsData.audioLength, ttsData.offset, ttsData.total, percent);
                            pcmBuffer.write(ttsData.audio, ttsData.audioLength, percent, false);
                        }
                    } catch (IOException e) {
                        LogUtil.e(TAG, "pcmBuffer write audio data error");
                    }
                }
            } else if (TtsChannelChain.EVENT_USER_PAUSE.equals(event)) {
                LogUtil.i(TAG, "handle event tts user pause");
                if (player != null) {
                    player.pause();
                }
            } else if (TtsChannelChain.EVENT_USER_RESUME.equals(event)) {
                LogUtil.i(TAG, "handle event tts user resume");
                if (player != null) {
                    player.resume();
                }
            } else if (TtsChannelChain.EVENT_USER_STOP.equals(event)) {
                LogUtil.i(TAG, "handle event tts user stop");
                if (player != null) {
                    player.stop();
                }
            } else if (TtsChannelChain.EVENT_CLOSE.equals(event)) {
                LogUtil.i(TAG, "handle event tts close");
                destroy();
            }
        }
        // Forwarded after the synchronized block, so later handlers run without this lock held.
        ctx.process(event, obj);
    }

    /**
     * Releases and nulls the player and buffer and clears the inherited speechCore reference, all
     * under the lock. Later events then find player null and do nothing; a second call finds both
     * fields null and only clears speechCore again.
     */
    final void destroy() {
        LogUtil.i(TAG, "destroy");
        synchronized (lock) {
            if (player != null) {
                player.release();
                player = null;
            }
            if (pcmBuffer != null) {
                pcmBuffer.release();
                pcmBuffer = null;
            }
            speechCore = null;
        }
    }

    /**
     * Chain entry point: the whole event is handled under the lock, and forwarding to the next
     * handler happens after the lock is released.
     */
    @Override
    public final void handle(ChainHandler.HandlerCtx ctx, String event, Object pcmData) {
        synchronized (lock) {
            if (TtsChannelChain.EVENT_START.equals(event)) {
                // The stream type reaches the player only as the legacy stream type inside these
                // AudioAttributes.
                AudioAttributes attributes = (new AudioAttributes.Builder()).setLegacyStreamType(streamType).build();
                player = new PcmPlayer(VivoTtsSpeechCore.getContext(), sampleRate, CHANNEL_COUNT, BITS_PER_SAMPLE, lowLatency, BUFFER_SIZE, attributes, null);
                try {
                    pcmBuffer = new PcmBuffer(sampleRate, BITS_PER_SAMPLE, CHANNEL_COUNT);
                } catch (IOException ioException) {
                    LogUtil.e(TAG, "create pcm buffer error");
                    // MSG_ERROR carries a VivoTtsException as obj. The same code 40112 is used for
                    // player errors in onError. No message is sent if the handler is already gone.
                    if (getHandler() != null) {
                        Message msg = new Message();
                        msg.what = VivoSynthesizer.MSG_ERROR;
                        msg.obj = new VivoTtsException(40112, "pcm buffer create error");
                        getHandler().sendMessage(msg);
                    }
                    // Returning here also skips the ctx.process call at the end, so EVENT_START
                    // does not reach later handlers when the buffer cannot be created.
                    return;
                }
                // Playback starts on the empty buffer; chunks written later by EVENT_WS_AUDIO_DATA
                // feed it. Every callback below checks getHandler() for null before sending.
                player.play(pcmBuffer, new IAudioPlayerListener() {
                    // The player's own code and message survive only in the exception text;
                    // nothing is torn down here.
                    public final void onError(int code, String msg) {
                        LogUtil.i(TAG, "IAudioPlayerListener code =" + code + "msg =" + msg);
                        if (getHandler() != null) {
                            Message errorMessage = new Message();
                            errorMessage.what = VivoSynthesizer.MSG_ERROR;
                            errorMessage.obj = new VivoTtsException(40112, "pcm player errorCode =" + code + "errorMsg=" + msg);
                            getHandler().sendMessage(errorMessage);
                        }
                    }

                    // Pause and resume messages come from the player callbacks, so they go out
                    // only once the player reports the change, not when the user event arrives.
                    public final void onPause() {
                        LogUtil.i(TAG, "IAudioPlayerListener onPause");
                        if (getHandler() != null) {
                            getHandler().obtainMessage(VivoSynthesizer.MSG_PAUSE).sendToTarget();
                        }
                    }

                    public final void onResume() {
                        LogUtil.i(TAG, "IAudioPlayerListener onResume");
                        if (getHandler() != null) {
                            getHandler().obtainMessage(VivoSynthesizer.MSG_RESUME).sendToTarget();
                        }
                    }

                    public final void onStart() {
                        LogUtil.i(TAG, "IAudioPlayerListener onStart");
                        if (getHandler() != null) {
                            getHandler().obtainMessage(VivoSynthesizer.MSG_PLAY_BEGIN).sendToTarget();
                        }
                        // The lock keeps destroy() from nulling player between the null check and
                        // the call.
                        synchronized (lock) {
                            if (player != null) {
                                // Once playback has begun, the player's minimum buffer is reset to
                                // 80.
                                player.resetMinBuffer(80);
                            }
                        }
                    }

                    public final void onStoped() {
                        LogUtil.i(TAG, "IAudioPlayerListener onStoped");
                        // MSG_COMPLETE goes out before destroy() releases the player and buffer, so
                        // the stop is reported even though everything is then torn down.
                        if (getHandler() != null) {
                            getHandler().obtainMessage(VivoSynthesizer.MSG_COMPLETE).sendToTarget();
                        }
                        // destroy() takes the same lock; Java monitors are reentrant, so this also
                        // works if the callback runs inside handle().
                        destroy();
                    }

                    public final void playProgress(int percent, int beginPos, int endPos) {
                        LogUtil.i(TAG, "IAudioPlayerListener progress percent = " + percent + " beginPos =" + beginPos + " endPos =" + endPos);
                        if (getHandler() != null) {
                            // Progress goes out as MSG_PROGRESS, with a Bundle keyed percent,
                            // beginPos and endPos.
                            Message progressMessage = new Message();
                            progressMessage.what = VivoSynthesizer.MSG_PROGRESS;
                            Bundle bundle = new Bundle();
                            bundle.putInt("percent", percent);
                            bundle.putInt("beginPos", beginPos);
                            bundle.putInt("endPos", endPos);
                            progressMessage.obj = bundle;
                            getHandler().sendMessage(progressMessage);
                        }
                    }
                }, true);
            } else if (TtsChannelChain.EVENT_WS_AUDIO_DATA.equals(event)) {
                // Chunks are dropped when there is no player or buffer (before EVENT_START or
                // after destroy()) or when the object is not a TtsResult.
                if (player != null && (pcmData instanceof TtsResult) && pcmBuffer != null) {
                    TtsResult.TtsData ttsData = ((TtsResult) pcmData).data;
                    try {
                        // The division is done in double: offset 4 of total 10 gives
                        // (4+1)*100/10.0 = 50. A zero total gives infinity or NaN rather than an
                        // exception, and the int cast plus the clamp turn that into 100 or 0.
                        int percent = (int) ((ttsData.offset + 1) * 100 / (ttsData.total * 1.0));
                        if (percent > 100) {
                            percent = 100;
                        } else if (percent < 0) {
                            percent = 0;
                        }
                        LogUtil.i(TAG, "write audio = " + ttsData.toString());
                        // Status 2 marks the final chunk, written with the flag set to true; both
                        // branches record the chunk info before writing its audio.
                        if (ttsData.status == 2) {
                            LogUtil.i(TAG, "receive last audio data percent = " + percent);
                            pcmBuffer.writeAudioInfo(ttsData.audioLength, ttsData.offset, ttsData.total, percent);
                            pcmBuffer.write(ttsData.audio, ttsData.audioLength, percent, true);
                        } else {
                            pcmBuffer.writeAudioInfo(ttsData.audioLength, ttsData.offset, ttsData.total, percent);
                            pcmBuffer.write(ttsData.audio, ttsData.audioLength, percent, false);
                        }
                    } catch (IOException e) {
                        LogUtil.e(TAG, "pcmBuffer write audio data error");
                    }
                }
            } else if (TtsChannelChain.EVENT_USER_PAUSE.equals(event)) {
                LogUtil.i(TAG, "handle event tts user pause");
                // Pause, resume and stop do nothing when no player exists.
                if (player != null) {
                    player.pause();
                }
            } else if (TtsChannelChain.EVENT_USER_RESUME.equals(event)) {
                LogUtil.i(TAG, "handle event tts user resume");
                if (player != null) {
                    player.resume();
                }
            } else if (TtsChannelChain.EVENT_USER_STOP.equals(event)) {
                LogUtil.i(TAG, "handle event tts user stop");
                if (player != null) {
                    player.stop();
                }
            } else if (TtsChannelChain.EVENT_CLOSE.equals(event)) {
                LogUtil.i(TAG, "handle event tts close");
                // EVENT_CLOSE releases the player and buffer at once.
                destroy();
            }
        }
        // Called outside the lock, so downstream handlers do not run while it is held.
        ctx.process(event, pcmData);
    }
}
