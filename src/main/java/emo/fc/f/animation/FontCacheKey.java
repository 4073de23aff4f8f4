package emo.fc.f.animation;

import app.convert.RandomAccessStream;
import emo.fc.f.writer.BinaryCipher;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * The CryptoAPI RC4 key of a binary document being saved with a password: a random salt and
 * verifier, the password key (SHA-1 of salt and password), the verifier and its SHA-1 hash
 * encrypted with the key of block 0. The key of block n is SHA-1 of the password key and n, cut
 * to the key size (a 40-bit key is padded to 16 bytes with zeros). A Word document (type 4) is
 * encrypted in 512-byte blocks; a presentation (type 6) object by object (StreamCopier).
 */
public class FontCacheKey {

    private final int documentType;
    private byte[] salt;
    private byte[] verifier;
    private byte[] baseKey;
    private int keySize;
    private byte[] encryptedVerifier;
    private byte[] verifierHash;

    /** documentType: 4 Word document, 6 presentation. */
    public FontCacheKey(int documentType) {
        this.documentType = documentType;
    }

    /** Forgets the key and its verifier. */
    public void reset() {
        salt = null;
        verifier = null;
        baseKey = null;
        encryptedVerifier = null;
        verifierHash = null;
        keySize = 0;
    }

    /** Draws a new salt and verifier. */
    public void initialize() {
        SecureRandom random = new SecureRandom();
        salt = new byte[16];
        verifier = new byte[16];
        random.nextBytes(salt);
        random.nextBytes(verifier);
    }

    /**
     * Makes the key of keyBits bits (40..128) from the password and encrypts the verifier; the
     * password key, or null when it cannot be made.
     */
    public byte[] derive(int keyBits, String password) {
        if (salt == null || password == null || keyBits < 40 || keyBits > 128) {
            return null;
        }
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(salt);
            baseKey = sha1.digest(password.getBytes(StandardCharsets.UTF_16LE));
            keySize = keyBits;
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(verifier);
            byte[] both = new byte[verifier.length + hash.length];
            System.arraycopy(verifier, 0, both, 0, verifier.length);
            System.arraycopy(hash, 0, both, verifier.length, hash.length);
            BinaryCipher.crypt(blockKey(0), both, 0, both.length);
            encryptedVerifier = new byte[verifier.length];
            verifierHash = new byte[hash.length];
            System.arraycopy(both, 0, encryptedVerifier, 0, verifier.length);
            System.arraycopy(both, verifier.length, verifierHash, 0, hash.length);
            return baseKey;
        } catch (NoSuchAlgorithmException e) {
            baseKey = null;
            return null;
        }
    }

    /** The RC4 key of one block (a Word block or a presentation's persist object). */
    public byte[] blockKey(int block) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(baseKey);
            byte[] h = sha1.digest(new byte[] {(byte) block, (byte) (block >> 8), (byte) (block >> 16),
                    (byte) (block >> 24)});
            int length = keySize / 8;
            byte[] key = new byte[keySize == 40 ? 16 : length];
            System.arraycopy(h, 0, key, 0, length);
            return key;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Encrypts all of src, from its start, into dst from its start, in 512-byte blocks. */
    public void applyTo(RandomAccessStream src, RandomAccessStream dst) throws java.io.IOException {
        byte[] all = BinaryCipher.readAll(src);
        int blockSize = documentType == 5 ? 1024 : 512;
        for (int start = 0, block = 0; start < all.length; start += blockSize, block++) {
            BinaryCipher.crypt(blockKey(block), all, start, Math.min(blockSize, all.length - start));
        }
        dst.seek(0);
        dst.write(all);
    }

    /** The key size in bits. */
    public int getKeySize() {
        return keySize;
    }

    public byte[] getSalt() {
        return salt;
    }

    public byte[] getEncryptedVerifier() {
        return encryptedVerifier;
    }

    /** The verifier's SHA-1 hash, encrypted (20 bytes). */
    public byte[] getVerifierHash() {
        return verifierHash;
    }
}
