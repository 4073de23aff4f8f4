package emo.fc.f.writer;

import app.convert.RandomAccessStream;

import java.io.IOException;

/**
 * The password encryption of a binary Word document as DocWriter applies it: a key is made from
 * the password (and a salt where the method has one), the password verifier is encrypted with it,
 * and each stream is encrypted in place.
 */
public interface CipherVerifier {

    /** Makes the key from the password bytes and the salt (null where the method has none). */
    void init(byte[] password, byte[] salt);

    /**
     * The verifier check data: for RC4 the verifier is encrypted in place and its encrypted hash is
     * returned; for XOR obfuscation (verifier null) the password verifier is returned.
     */
    byte[] computeHash(byte[] verifier);

    /** True when verifier and hash, as computeHash left them, fit the key. */
    boolean verify(byte[] verifier, byte[] hash);

    /** Encrypts all of src, from its start, into dst from its start (src and dst may be one stream). */
    void applyTo(RandomAccessStream src, RandomAccessStream dst) throws IOException;
}
