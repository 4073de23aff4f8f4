package emo.fc.f.animation;

import app.convert.RandomAccessStream;
import emo.fc.f.writer.BinaryCipher;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Encrypts the streams of a presentation saved with a password (CryptoAPI RC4 with the key of a
 * FontCacheKey): each persist object of the PowerPoint Document stream with the key of its
 * persist id, and each picture of the Pictures stream (record head and body) with the key of
 * block 0. The persist directories and user edit atoms stay plain, and so does the crypt session
 * (the encryption header).
 */
public class StreamCopier {

    private static final int PERSIST_DIRECTORY = 0x1772;
    private static final int USER_EDIT = 0x0FF5;
    private static final int CRYPT_SESSION = 0x2F14;
    /** The header token of a current user atom whose document is encrypted. */
    private static final int ENCRYPTED_TOKEN = 0xF3D1C4DF;

    private FontCacheKey key;

    public StreamCopier(FontCacheKey key) {
        this.key = key;
    }

    /**
     * Encrypts document into out: the records before plainFrom are the persist objects, those
     * from plainFrom on (persist directory, user edit) are copied plain; the persist ids come from
     * the directories found there. The current user atom gets the encrypted header token. False
     * when the stream cannot be read as records.
     */
    public boolean copy(RandomAccessStream document, RandomAccessStream out, RandomAccessStream currentUser,
            int plainFrom) throws IOException {
        if (key == null) {
            return false;
        }
        byte[] all = BinaryCipher.readAll(document);
        if (plainFrom < 0 || plainFrom > all.length) {
            return false;
        }
        Map<Integer, Integer> idByOffset = new HashMap<>();
        int p = plainFrom;
        while (p + 8 <= all.length) {
            int type = u16(all, p + 2);
            int length = i32(all, p + 4);
            if (length < 0) {
                return false;
            }
            if (type == PERSIST_DIRECTORY) {
                int q = p + 8;
                int end = Math.min(all.length, q + length);
                while (q + 4 <= end) {
                    int entry = i32(all, q);
                    int firstId = entry & 0xFFFFF;
                    int count = entry >>> 20;
                    q += 4;
                    for (int k = 0; k < count && q + 4 <= end; k++, q += 4) {
                        idByOffset.put(i32(all, q), firstId + k);
                    }
                }
            }
            p += 8 + length;
        }
        p = 0;
        while (p + 8 <= plainFrom) {
            int type = u16(all, p + 2);
            int length = i32(all, p + 4);
            if (length < 0) {
                return false;
            }
            int n = Math.min(length, plainFrom - p - 8);
            Integer id = idByOffset.get(p);
            if (id != null && type != CRYPT_SESSION && type != USER_EDIT && type != PERSIST_DIRECTORY) {
                BinaryCipher.crypt(key.blockKey(id), all, p, 8 + n);
            }
            p += 8 + Math.max(n, 0);
        }
        out.seek(0);
        out.write(all);
        if (currentUser != null && currentUser.getLength() >= 16) {
            currentUser.seek(12);
            currentUser.writeIntLE(ENCRYPTED_TOKEN);
        }
        return true;
    }

    /** Encrypts a Pictures stream into out: each picture's record head and body with block 0's key. */
    public boolean copy(RandomAccessStream pictures, RandomAccessStream out) throws IOException {
        if (key == null) {
            return false;
        }
        byte[] all = BinaryCipher.readAll(pictures);
        int p = 0;
        while (p + 8 <= all.length) {
            int length = i32(all, p + 4);
            if (length < 0) {
                return false;
            }
            BinaryCipher.crypt(key.blockKey(0), all, p, 8);
            int n = Math.min(length, all.length - p - 8);
            BinaryCipher.crypt(key.blockKey(0), all, p + 8, n);
            p += 8 + n;
        }
        out.seek(0);
        out.write(all);
        return true;
    }

    public void close() {
        key = null;
    }

    private static int u16(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
    }

    private static int i32(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
    }
}
