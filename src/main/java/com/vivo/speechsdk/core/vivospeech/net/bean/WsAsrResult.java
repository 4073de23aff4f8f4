/*
 * Immutable carrier for one speech recognition result from the WebSocket service: the header
 * fields go to WsResult and the recognized payload sits in the nested AsrData. The two
 * constructors differ only in whether a channel id is passed on to the superclass.
 */
package com.vivo.speechsdk.core.vivospeech.net.bean;

import java.io.Serializable;

public class WsAsrResult extends WsResult {

    /**
     * Set once in the constructor and returned unchanged by getData; it is null if the caller
     * passes null.
     */
    private final AsrData data;

    public WsAsrResult(String businessInfo, int code, String message, String sid, String user, boolean isLast, int channelId, AsrData data) {
        super(businessInfo, code, message, sid, user, isLast, channelId);
        this.data = data;
    }

    public WsAsrResult(String businessInfo, int code, String message, String sid, String user, boolean isLast, AsrData data) {
        super(businessInfo, code, message, sid, user, isLast);
        this.data = data;
    }

    /**
     * asr 识别结果
     */
    public static class AsrData implements Serializable {
        /**
         * A fixed serialVersionUID keeps serialized AsrData compatible across builds while the
         * field set stays the same.
         */
        private static final long serialVersionUID = 3428165914637189793L;

        private final String text;
        private final int resultId;
        private final int reformation;
        private final String businessInfo;
        private final boolean isLast;
        private final String pinyin;
        private final String lastPunct;

        public AsrData(String text, int resultId, int reformation, String businessInfo, boolean isLast, String pinyin) {
            // Fills lastPunct with an empty string rather than null, so getLastPunct does not
            // return null for objects built this way.
            this(text, resultId, reformation, businessInfo, isLast, pinyin, "");
        }

        public AsrData(String text, int resultId, int reformation, String businessInfo, boolean isLast, String pinyin, String lastPunct) {
            this.text = text;
            this.resultId = resultId;
            this.reformation = reformation;
            this.businessInfo = businessInfo;
            this.isLast = isLast;
            this.pinyin = pinyin;
            this.lastPunct = lastPunct;
        }

        public String getBusinessInfo() {
            return businessInfo;
        }

        public String getLastPunct() {
            return lastPunct;
        }

        public String getPinyin() {
            return pinyin;
        }

        public int getReformation() {
            return reformation;
        }

        public int getResultId() {
            return resultId;
        }

        public String getText() {
            return text;
        }

        public boolean isLast() {
            return isLast;
        }

        @Override
        public String toString() {
            // Lists every field, with the text, business info, pinyin and punctuation quoted, for
            // use in logs.
            return "AsrData{" +
                    "text='" + text + '\'' +
                    ", resultId=" + resultId +
                    ", reformation=" + reformation +
                    ", businessInfo='" + businessInfo + '\'' +
                    ", isLast=" + isLast +
                    ", pinyin='" + pinyin + '\'' +
                    ", lastPunct='" + lastPunct + '\'' +
                    '}';
        }
    }

    public AsrData getData() {
        return data;
    }
}
