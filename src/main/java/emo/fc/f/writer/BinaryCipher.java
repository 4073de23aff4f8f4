/*
 * Derives a 40-bit key from a password and salt, then uses it for three jobs: sealing a verifier
 * with its MD5 hash, checking a verifier and hash read back, and encrypting a whole stream in
 * memory. init must run before computeHash, verify or applyTo, because each of them reaches
 * blockKey, which reads baseKey.
 */
package emo.fc.f.writer;

import app.convert.RandomAccessStream;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * RC4 encryption with MD5 keys (the "Office binary RC4" method): the key of each block of a
 * stream is MD5 of the password key and the block number, and the stream is encrypted block by
 * block from the block's start. Blocks are 512 bytes in a Word document (type 4) and 1024 in a
 * workbook (type 5).
 */
public class BinaryCipher implements CipherVerifier {

    private final int blockSize;
    private byte[] baseKey;

    /** documentType: 4 Word document, 5 workbook. */
    public BinaryCipher(int documentType) {
        // Any type other than 5 gets 512-byte blocks.
        this.blockSize = documentType == 5 ? 1024 : 512;
    }

    @Override
    public void init(byte[] password, byte[] salt) {
        // The salt must hold at least 16 bytes. buf is 16 copies of the first 5 bytes of
        // MD5(password) followed by the 16 salt bytes, so 21 * 16 = 336 bytes, and the MD5 of buf
        // is cut to its first 5 bytes.
        MessageDigest md5 = digest("MD5");
        byte[] h0 = md5.digest(password);
        byte[] buf = new byte[21 * 16];
        for (int i = 0; i < 16; i++) {
            System.arraycopy(h0, 0, buf, i * 21, 5);
            System.arraycopy(salt, 0, buf, i * 21 + 5, 16);
        }
        byte[] h1 = md5.digest(buf);
        baseKey = new byte[5];
        System.arraycopy(h1, 0, baseKey, 0, 5);
    }

    @Override
    public byte[] computeHash(byte[] verifier) {
        byte[] hash = digest("MD5").digest(verifier);
        byte[] both = new byte[verifier.length + hash.length];
        System.arraycopy(verifier, 0, both, 0, verifier.length);
        System.arraycopy(hash, 0, both, verifier.length, hash.length);
        // The verifier and its hash share one run of key stream, so the hash is encrypted with the
        // stream bytes that come after the verifier's; verify must decrypt them together in the
        // same way.
        crypt(blockKey(0), both, 0, both.length);
        // The caller's verifier array is overwritten with its encrypted form; only the encrypted
        // hash is returned.
        System.arraycopy(both, 0, verifier, 0, verifier.length);
        byte[] encryptedHash = new byte[hash.length];
        System.arraycopy(both, verifier.length, encryptedHash, 0, hash.length);
        return encryptedHash;
    }

    @Override
    public boolean verify(byte[] verifier, byte[] hash) {
        if (baseKey == null || verifier == null || hash == null) {
            return false;
        }
        byte[] both = new byte[verifier.length + hash.length];
        System.arraycopy(verifier, 0, both, 0, verifier.length);
        System.arraycopy(hash, 0, both, verifier.length, hash.length);
        // RC4 is its own inverse, so this call decrypts the pair.
        crypt(blockKey(0), both, 0, both.length);
        byte[] plain = new byte[verifier.length];
        System.arraycopy(both, 0, plain, 0, verifier.length);
        byte[] check = digest("MD5").digest(plain);
        // Bytes are compared up to the shorter of the hash and the 16-byte MD5.
        for (int i = 0; i < hash.length && i < check.length; i++) {
            if (check[i] != both[verifier.length + i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void applyTo(RandomAccessStream src, RandomAccessStream dst) throws IOException {
        byte[] all = readAll(src);
        // Each block restarts the key stream with its own key; 1300 bytes give blocks 0 and 1 of
        // 512 bytes and block 2 of 276 bytes.
        for (int start = 0, block = 0; start < all.length; start += blockSize, block++) {
            crypt(blockKey(block), all, start, Math.min(blockSize, all.length - start));
        }
        dst.seek(0);
        dst.write(all);
    }

    private byte[] blockKey(int block) {
        MessageDigest md5 = digest("MD5");
        md5.update(baseKey);
        // The block number goes in as 4 little-endian bytes, and the key is the full 16-byte MD5
        // even though baseKey is 5 bytes.
        return md5.digest(new byte[] {(byte) block, (byte) (block >> 8), (byte) (block >> 16), (byte) (block >> 24)});
    }

    static MessageDigest digest(String name) {
        try {
            return MessageDigest.getInstance(name);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The whole of a stream, from its start. */
    public static byte[] readAll(RandomAccessStream src) throws IOException {
        int length = src.getLength();
        byte[] all = new byte[length];
        src.seek(0);
        int done = 0;
        while (done < length) {
            // An early end of stream stops the loop, and the unread tail stays zero.
            int n = src.readBytes(all, done, length - done);
            if (n <= 0) {
                break;
            }
            done += n;
        }
        return all;
    }

    /** RC4 with key over len bytes of data from off, from the start of the key stream. */
    public static void crypt(byte[] key, byte[] data, int off, int len) {
        byte[] s = new byte[256];
        for (int i = 0; i < 256; i++) {
            s[i] = (byte) i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // s holds signed bytes, but masking with 0xFF gives the same sum modulo 256 as
            // unsigned arithmetic.
            j = (j + s[i] + key[i % key.length]) & 0xFF;
            byte t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        for (int k = 0, i = 0, j = 0; k < len; k++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            byte t = s[i];
            s[i] = s[j];
            s[j] = t;
            // XOR in place means the same call both encrypts and decrypts.
            data[off + k] ^= s[(s[i] + s[j]) & 0xFF];
        }
    }
}
