/*
 * Declares no methods, so an implementer takes on no contract from it.
 */
package com.vivo.speechsdk.core.vivospeech.tts.net.ws;

public interface WsCallback {
}
