/*
 * Converts one raw response string into a parsed result of type T.
 */
package com.vivo.speechsdk.core.vivospeech.tts.parser;

public interface ResultParser<T> {
    public T parse(String str);
}
