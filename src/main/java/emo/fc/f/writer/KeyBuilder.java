package emo.fc.f.writer;

import java.security.SecureRandom;

/** The random salt and password verifier of a newly encrypted document (16 bytes each). */
public class KeyBuilder {

    private final byte[] salt = new byte[16];
    private final byte[] verifier = new byte[16];

    public KeyBuilder() {
        SecureRandom random = new SecureRandom();
        random.nextBytes(salt);
        random.nextBytes(verifier);
    }

    public byte[] getSalt() {
        return salt;
    }

    public byte[] getVerifier() {
        return verifier;
    }
}
