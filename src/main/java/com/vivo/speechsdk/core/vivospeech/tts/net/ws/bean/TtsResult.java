/*
 * Carries one synthesis result from the websocket layer: an error message and code, a session id
 * and a nested audio payload. The constructor sets all four fields at once, and callers read the
 * public fields directly. The nested TtsData holds the audio bytes together with their length,
 * status, slice, offset and total.
 */
package com.vivo.speechsdk.core.vivospeech.tts.net.ws.bean;

import com.vivo.speechsdk.core.vivospeech.net.bean.AbsWsMsgResult;

import java.io.Serializable;

public class TtsResult extends AbsWsMsgResult implements Serializable {


    /**
     * Error text paired with errorCode; the constructor stores both as given, with no check that
     * they agree.
     */
    public String errorMsg;
    public int errorCode;
    public String sid;
    public TtsData data;


    private String getErrorMsg() {
        return errorMsg;
    }

    private void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    private void setData(TtsData data) {
        this.data = data;
    }

    private void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    private int getErrorCode() {
        return errorCode;
    }


    private void setSid(String sid) {
        this.sid = sid;
    }

    private String getSid() {
        return sid;
    }


    private TtsData getData() {
        return data;
    }

    /**
     * 合成结果时，SDK服务端下发数据
     */
    public static class TtsData implements Serializable {
        /**
         * Set independently of audio, so nothing here ties it to audio.length.
         */
        public int audioLength;
        public int slice;
        public byte[] audio;
        public int status;
        public int total;
        public int offset;

        private void setAudioLength(int audioLength) {
            this.audioLength = audioLength;
        }

        private void setAudio(byte[] audio) {
            this.audio = audio;
        }

        private byte[] getAudio() {
            return audio;
        }

        private int getAudioLength() {
            return audioLength;
        }

        private void setStatus(int status) {
            this.status = status;
        }

        private int getStatus() {
            return status;
        }


        private void setSlice(int slice) {
            this.slice = slice;
        }

        private int getSlice() {
            return slice;
        }

        private void setOffset(int offset) {
            this.offset = offset;
        }


        private int getOffset() {
            return offset;
        }

        private void setTotal(int total) {
            this.total = total;
        }


        private int getTotal() {
            return total;
        }

        @Override
        public String toString() {
            // Prints only the numeric fields and leaves the audio array out, so logging a result
            // never dumps the payload bytes.
            return "TtsData{" +
                    ", length ="
                    + audioLength +
                    ", status=" + status +
                    ", slice=" + slice +
                    ", offset=" + offset +
                    ", total=" + total +
                    '}';
        }
    }

    /**
     * Assigns references as passed; the TtsData object and its audio array are shared with the
     * caller, not copied.
     */
    public TtsResult(String errorMsg,int errorCode,String sid,TtsData ttsData){
        this.errorMsg=errorMsg;
        this.errorCode=errorCode;
        this.sid=sid;
        this.data=ttsData;

    }
}
