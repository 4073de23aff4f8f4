/*
 * Declares the JNI bindings to the native synthesis library, which the static block loads once
 * when the class loads. Handles are plain longs: initEngine and initEngineQuickly yield an engine
 * handle, createSession takes that handle and yields a session handle, and the session-level calls
 * take the session handle. The constants list native error and status codes, and ResultCodes can
 * tell whether a value is one of its known statuses.
 */
package com.vivo.speechsdk.core.vivospeech.ttsoffline;

import com.vivo.speechsdk.core.vivospeech.ttsoffline.internal.session.SessionInfo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class VivoTtsOfflineNative {
    /**
     * False when loading failed; in that case any native method called here throws
     * UnsatisfiedLinkError.
     */
    private static boolean LIBRARY_LOADED;
    /**
     * Consecutive values from 28672 to 28683 except 28678.
     */
    public static final int ERROR_CODE_1 = 28672;
    public static final int ERROR_CODE_2 = 28673;
    public static final int ERROR_CODE_3 = 28674;
    public static final int ERROR_CODE_4 = 28675;
    public static final int ERROR_CODE_5 = 28676;
    public static final int ERROR_CODE_6 = 28677;
    public static final int ERROR_CODE_7 = 28679;
    public static final int ERROR_CODE_8 = 28680;
    public static final int ERROR_CODE_9 = 28681;
    public static final int ERROR_CODE_10 = 28682;
    public static final int ERROR_CODE_11 = 28683;

    static {
        try {
            System.loadLibrary("vttsjni");
            LIBRARY_LOADED = true;
        } catch (UnsatisfiedLinkError | Exception e) {
            LIBRARY_LOADED = false;
        }
    }

    public VivoTtsOfflineNative() {
    }

    public static boolean isLibraryLoaded() {
        return LIBRARY_LOADED;
    }

    public static native byte[] getAudioData(long session, SessionInfo info);
    public static native int getParam(long session, int key);
    /**
     * The engine wrapper calls this with 0L rather than a real engine handle.
     */
    public static native int getVersion(long engine);
    public static native int setParam(long session, int key,  int value);
    public static native int synthesis(long session, byte[] synthText);
    public static native int destoryEngine(long engine);
    public static native int destroySession(long engine);
    public static native long createSession(long engine);
    public static native long initEngine(String enginePath);
    public static native long initEngineQuickly(byte[] modelData, byte[] xmlData);



    /**
     * Eighteen consecutive status values, from 32768 to 32785.
     */
    public static final class ResultCodes {
        public static final int STATUS_1 = 32768;
        public static final int STATUS_2 = 32769;
        public static final int STATUS_3 = 32770;
        public static final int STATUS_4 = 32771;
        public static final int STATUS_5 = 32772;
        public static final int STATUS_6 = 32773;
        public static final int STATUS_7 = 32774;
        public static final int STATUS_8 = 32775;
        public static final int STATUS_9 = 32776;
        public static final int STATUS_10 = 32777;
        public static final int STATUS_11 = 32778;
        public static final int STATUS_12 = 32779;
        public static final int STATUS_13 = 32780;
        public static final int STATUS_14 = 32781;
        public static final int STATUS_15 = 32782;
        public static final int STATUS_16 = 32783;
        public static final int STATUS_17 = 32784;
        public static final int STATUS_18 = 32785;


        /**
         * Takes a long, so an int result widens before the comparison. For example, 32785 gives
         * false and 32786 gives true.
         */
        public static boolean isUnknownCode(long code) {
            return !(STATUS_1 == code || STATUS_2 == code || STATUS_3 == code || STATUS_4 == code || STATUS_5 == code ||
                    STATUS_6 == code || STATUS_7 == code || STATUS_8 == code || STATUS_9 == code || STATUS_10 == code ||
                    STATUS_11 == code || STATUS_12 == code || STATUS_13 == code || STATUS_14 == code || STATUS_15 == code ||
                    STATUS_16 == code || STATUS_17 == code || STATUS_18 == code);
        }
    }

    /**
     * SOURCE retention means the annotation is dropped at compile time and has no effect at run
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    public @interface ParamTarget {
    }

}
