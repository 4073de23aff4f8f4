package app.doc.codec;

import app.autosave.KeyInfo;
import emo.commonkit.BitFlags;

/**
 * The check value a document keeps for a protection password (the saver's unit-16 entries): the
 * 16-bit verifier of the binary formats, as the bytes KeyInfo compares a typed password with.
 */
public class PasswordHasher {

    private PasswordHasher() {
    }

    public static byte[] hash(String text) {
        return KeyInfo.toBytes(BitFlags.hashPassword(text));
    }
}
