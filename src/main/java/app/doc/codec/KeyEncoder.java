package app.doc.codec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The key the saver keeps in a document's header for its open password: the SHA-512 digest of the
 * password's UTF-16LE text (the first step of the password hash the OOXML files use, see
 * BitFlags.verifyPassword), so the header holds no password text.
 */
public class KeyEncoder {

    private KeyEncoder() {
    }

    public static byte[] encode(String password) {
        if (password == null) {
            return null;
        }
        try {
            return MessageDigest.getInstance("SHA-512").digest(password.getBytes(StandardCharsets.UTF_16LE));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
