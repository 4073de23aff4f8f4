/*
 * Mutable, Serializable holder of one record: an int code, an int freq, a language string, a
 * confidence string, a list of translate strings and three Object-typed fields. Each field has a
 * plain getter and setter, and neither does any checking.
 */
package com.vivo.parttranslate.model;

import java.io.Serializable;
import java.util.List;

public class DetectLanguageResultBean implements Serializable{
    private int code;
    /**
     * confidence is kept as a String, not a number, so any numeric comparison needs the caller to
     * parse it first.
     */
    private String confidence;
    private int freq;
    private String language;
    /**
     * message, uuid and zly accept any object; the value is stored as given and toString prints it
     * through that object's own toString.
     */
    private Object message;
    private Object uuid;
    private Object zly;
    private List<String> translate;

    public int getCode() {
        return code;
    }

    public String getConfidence() {
        return confidence;
    }

    public int getFreq() {
        return freq;
    }

    public String getLanguage() {
        return language;
    }

    public Object getMessage() {
        return message;
    }

    public List<String> getTranslate() {
        return translate;
    }

    public Object getUuid() {
        return uuid;
    }

    public Object getZly() {
        return zly;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setConfidence(String confidence) {
        this.confidence = confidence;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public void setTranslate(List<String> translate) {
        this.translate = translate;
    }

    public void setUuid(Object uuid) {
        this.uuid = uuid;
    }

    public void setZly(Object zly) {
        this.zly = zly;
    }

    /**
     * Prints all eight fields; an unset String appears as 'null' inside quotes, and an unset
     * Object appears as a bare null.
     */
    @Override
    public String toString() {
        return "DetectLanguageResultBean{" +
                "code=" + code +
                ", zly=" + zly +
                ", confidence='" + confidence + '\'' +
                ", language='" + language + '\'' +
                ", message=" + message +
                ", uuid=" + uuid +
                ", freq=" + freq +
                ", translate=" + translate +
                '}';
    }
}
