package app.doc;

import java.util.Base64;

/**
 * Base64 text of the binary values a document file keeps as text (the saver's key, digest and
 * content names), decoded back to bytes.
 */
public class Base642 {

    /** The bytes text encodes (standard alphabet); null for null or text that is not Base64. */
    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.getDecoder().decode(text.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
