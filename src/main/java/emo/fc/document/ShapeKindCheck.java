package emo.fc.document;

import app.convert.RandomAccessStream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The key of an encrypted binary Office file (RC4 or CryptoAPI RC4, as the file's encryption
 * header names it), once a password has been checked against the header's verifier. The key
 * stream is cut into blocks (1024 bytes in a workbook, 512 in a Word document); each block gets
 * its own key made from the password key and the block's number, and data at a stream position
 * is decrypted with the key stream of its block at that position.
 */
public class ShapeKindCheck {

    /** Binary RC4 (MD5 keys). */
    public static final int RC4 = 1;
    /** CryptoAPI RC4 (SHA-1 keys). */
    public static final int CRYPTO_API = 3;

    private final int kind;
    private final int blockSize;
    private final int keyBits;
    private byte[] baseKey;

    private int cachedBlock = -1;
    private byte[] cachedState;
    private int cachedI;
    private int cachedJ;
    private int cachedOffset;

    ShapeKindCheck(int kind, int blockSize, int keyBits) {
        this.kind = kind;
        this.blockSize = blockSize;
        this.keyBits = keyBits;
    }

    /** Makes the password key; true when it matches the verifier and its hash. */
    boolean init(String password, byte[] salt, byte[] verifier, byte[] verifierHash) {
        try {
            byte[] pw = password.getBytes(StandardCharsets.UTF_16LE);
            if (kind == RC4) {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                byte[] h0 = md5.digest(pw);
                byte[] buf = new byte[21 * 16];
                for (int i = 0; i < 16; i++) {
                    System.arraycopy(h0, 0, buf, i * 21, 5);
                    System.arraycopy(salt, 0, buf, i * 21 + 5, 16);
                }
                byte[] h1 = md5.digest(buf);
                baseKey = new byte[5];
                System.arraycopy(h1, 0, baseKey, 0, 5);
            } else {
                MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                sha1.update(salt);
                baseKey = sha1.digest(pw);
            }
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
        cachedBlock = -1;
        byte[] check = new byte[verifier.length + verifierHash.length];
        System.arraycopy(verifier, 0, check, 0, verifier.length);
        System.arraycopy(verifierHash, 0, check, verifier.length, verifierHash.length);
        rc4(blockKey(0), check, 0, check.length, 0);
        byte[] plainVerifier = new byte[verifier.length];
        System.arraycopy(check, 0, plainVerifier, 0, verifier.length);
        try {
            byte[] hash = MessageDigest.getInstance(kind == RC4 ? "MD5" : "SHA-1").digest(plainVerifier);
            for (int i = 0; i < Math.min(hash.length, verifierHash.length); i++) {
                if (hash[i] != check[verifier.length + i]) {
                    return false;
                }
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    /** The RC4 key of one block. */
    private byte[] blockKey(int block) {
        try {
            byte[] num = {(byte) block, (byte) (block >> 8), (byte) (block >> 16), (byte) (block >> 24)};
            MessageDigest md = MessageDigest.getInstance(kind == RC4 ? "MD5" : "SHA-1");
            md.update(baseKey);
            byte[] h = md.digest(num);
            int len = kind == RC4 ? 16 : Math.max(5, keyBits / 8);
            byte[] key = new byte[kind == CRYPTO_API && keyBits == 40 ? 16 : len];
            System.arraycopy(h, 0, key, 0, Math.min(len, h.length));
            return key;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] schedule(byte[] key) {
        byte[] s = new byte[256];
        for (int i = 0; i < 256; i++) {
            s[i] = (byte) i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + key[i % key.length]) & 0xFF;
            byte t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        return s;
    }

    /** Decrypts len bytes with the key stream of key, from skip bytes into that stream. */
    private static void rc4(byte[] key, byte[] data, int off, int len, int skip) {
        byte[] s = schedule(key);
        int i = 0, j = 0;
        for (int k = -skip; k < len; k++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            byte t = s[i];
            s[i] = s[j];
            s[j] = t;
            if (k >= 0) {
                data[off + k] ^= s[(s[i] + s[j]) & 0xFF];
            }
        }
    }

    /** Decrypts data that stands at streamPosition in an encrypted stream. */
    public void decrypt(byte[] data, int off, int len, long streamPosition) {
        long pos = streamPosition;
        int done = 0;
        while (done < len) {
            int block = (int) (pos / blockSize);
            int inBlock = (int) (pos % blockSize);
            int n = Math.min(len - done, blockSize - inBlock);
            if (block != cachedBlock || inBlock < cachedOffset) {
                cachedBlock = block;
                cachedState = schedule(blockKey(block));
                cachedI = 0;
                cachedJ = 0;
                cachedOffset = 0;
            }
            byte[] s = cachedState;
            int i = cachedI, j = cachedJ;
            for (int k = cachedOffset - inBlock; k < n; k++) {
                i = (i + 1) & 0xFF;
                j = (j + s[i]) & 0xFF;
                byte t = s[i];
                s[i] = s[j];
                s[j] = t;
                if (k >= 0) {
                    data[off + done + k] ^= s[(s[i] + s[j]) & 0xFF];
                }
            }
            cachedI = i;
            cachedJ = j;
            cachedOffset = inBlock + n;
            done += n;
            pos += n;
        }
    }

    /**
     * Decrypts src from its position to its end into dst at the same positions; the key stream
     * follows src's positions.
     */
    public void decryptStream(RandomAccessStream src, RandomAccessStream dst) throws IOException {
        int pos = src.getPosition();
        dst.seek(pos);
        byte[] buf = new byte[blockSize * 8];
        int n;
        while ((n = src.readBytes(buf, 0, buf.length)) > 0) {
            decrypt(buf, 0, n, pos);
            dst.write(buf, 0, n);
            pos += n;
        }
    }

    /** Decrypts the 8-byte head of an encrypted stream (block 0, from its start). */
    public void decryptHeader(byte[] header) {
        rc4(blockKey(0), header, 0, header.length, 0);
    }

    /** Decrypts data with the key of block, from the start of that key's stream. */
    public void decryptBlock(byte[] data, int block) {
        rc4(blockKey(block), data, 0, data.length, 0);
    }

    /**
     * Decrypts the persist objects of a presentation stream: each object is encrypted on its own
     * with the key of its persist id. The user edit atoms and persist directories, found from the
     * current user record's offset, stay plain. src is copied to dst with the objects decrypted.
     */
    public boolean decryptDocument(RandomAccessStream src, RandomAccessStream dst, RandomAccessStream currentUser,
                                   int userEditOffset) throws IOException {
        int length = src.getLength();
        byte[] all = new byte[length];
        src.seek(0);
        if (src.readBytes(all, 0, length) < length) {
            return false;
        }
        java.util.TreeMap<Integer, Integer> objects = new java.util.TreeMap<>();
        java.util.HashSet<Integer> seen = new java.util.HashSet<>();
        int edit = userEditOffset;
        // the crypt session (the encryption header) is a persist object that stays plain
        int sessionId = edit + 8 + 32 <= length && i32(all, edit + 4) >= 32 ? i32(all, edit + 8 + 28) : -1;
        while (edit > 0 && edit + 8 <= length && seen.add(edit)) {
            if ((u16(all, edit + 2)) != 0x0FF5 || edit + 8 + 16 > length) {
                return false;
            }
            int lastEdit = i32(all, edit + 8 + 8);
            int dirOffset = i32(all, edit + 8 + 12);
            if (dirOffset < 0 || dirOffset + 8 > length || u16(all, dirOffset + 2) != 0x1772) {
                return false;
            }
            int dirLength = i32(all, dirOffset + 4);
            int p = dirOffset + 8;
            int end = Math.min(length, p + dirLength);
            while (p + 4 <= end) {
                int entry = i32(all, p);
                int firstId = entry & 0xFFFFF;
                int count = entry >>> 20;
                p += 4;
                for (int k = 0; k < count && p + 4 <= end; k++, p += 4) {
                    objects.putIfAbsent(firstId + k, i32(all, p));
                }
            }
            edit = lastEdit;
        }
        for (java.util.Map.Entry<Integer, Integer> e : objects.entrySet()) {
            int off = e.getValue();
            if (off < 0 || off + 8 > length || e.getKey() == sessionId) {
                continue;
            }
            byte[] head = new byte[8];
            System.arraycopy(all, off, head, 0, 8);
            byte[] key = blockKey(e.getKey());
            rc4(key, head, 0, 8, 0);
            int bodyLength = i32(head, 4);
            int n = Math.max(0, Math.min(bodyLength, length - off - 8));
            rc4(key, all, off, 8 + n, 0);
        }
        dst.seek(0);
        dst.write(all);
        return true;
    }

    /** Decrypts the pictures stream: each picture's record head and its body with block 0's key. */
    public boolean decryptPictures(RandomAccessStream src, RandomAccessStream dst) throws IOException {
        int length = src.getLength();
        byte[] all = new byte[length];
        src.seek(0);
        if (src.readBytes(all, 0, length) < length) {
            return false;
        }
        int p = 0;
        while (p + 8 <= length) {
            rc4(blockKey(0), all, p, 8, 0);
            int bodyLength = i32(all, p + 4);
            if (bodyLength < 0) {
                return false;
            }
            int n = Math.min(bodyLength, length - p - 8);
            rc4(blockKey(0), all, p + 8, n, 0);
            p += 8 + n;
        }
        dst.seek(0);
        dst.write(all);
        return true;
    }

    /** Forgets the key. */
    public void release() {
        baseKey = null;
        cachedState = null;
        cachedBlock = -1;
    }

    public int getKind() {
        return kind;
    }

    public int getKeyBits() {
        return keyBits;
    }

    static int u16(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
    }

    static int i32(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
    }
}
