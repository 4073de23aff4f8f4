package emo.dialog.encoding;

import org.mozilla.universalchardet.UniversalDetector;

/** Guesses the character set of text bytes (CSV and text import), through juniversalchardet. */
public class EncodingDetector {

    /**
     * The detected charset name; GBK when nothing could be told from the bytes, as the TXT reader
     * reads such files (TxtModel.getFileEncode): short Chinese text saved in the local code page.
     */
    public static String detect(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "UTF-8";
        }
        UniversalDetector detector = new UniversalDetector(null);
        detector.handleData(bytes, 0, bytes.length);
        detector.dataEnd();
        String charset = detector.getDetectedCharset();
        return charset != null ? charset : "GBK";
    }
}
