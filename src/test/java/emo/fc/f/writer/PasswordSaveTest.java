/*
 * Checks that a Word document saved with a password opens with that password and no other. Each
 * test builds, byte by byte, the encryption header that SheetView.parse reads. The RC4 test uses
 * BinaryCipher keys. The CryptoAPI test uses a FontCacheKey derived at 40 and at 128 bits. Each
 * test then checks that parse asks for a password, that verifyPassword rejects a near miss and
 * accepts the real one, and that data encrypted with the same key comes back unchanged through the
 * view's decryptor.
 */
package emo.fc.f.writer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emo.commonobj.RandomFile;
import emo.fc.document.SheetView;
import emo.fc.f.animation.FontCacheKey;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A Word document saved with a password (the keys and headers DocWriter writes) opens with that
 * password, and with no other, through the reader's encryption header and decryptor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class PasswordSaveTest {

    /**
     * The fixed seed 7 gives the same 1500 bytes on every run, so a failure repeats.
     */
    private static byte[] sample() {
        byte[] data = new byte[1500];
        new Random(7).nextBytes(data);
        return data;
    }

    /**
     * The input wraps the encrypted bytes read-only, and the output buffer gets the same length,
     * since decryption keeps the size.
     */
    private static byte[] decrypt(SheetView view, byte[] encrypted) throws Exception {
        RandomFile in = new RandomFile(encrypted, "r", encrypted.length);
        RandomFile out = new RandomFile(null, "rw", encrypted.length);
        view.getDecryptor().decryptStream(in, out);
        return out.getData();
    }

    /**
     * Writes v little-endian, low byte first. ByteArrayOutputStream.write keeps only the low 8
     * bits of each shift, so 0x6801 becomes 01 68 00 00.
     */
    private static void le32(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    @Test
    public void rc4SaveOpensWithItsPasswordOnly() throws Exception {
        String password = "secret";
        // The password as UTF-16LE bytes: 12 bytes for the 6 characters of "secret".
        byte[] key = password.getBytes(StandardCharsets.UTF_16LE);
        KeyBuilder keys = new KeyBuilder();
        byte[] salt = keys.getSalt();
        byte[] verifier = keys.getVerifier();
        BinaryCipher cipher = new BinaryCipher(4);
        cipher.init(key, salt);
        byte[] hash = cipher.computeHash(verifier);

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        // Four version bytes, then salt, verifier and the verifier's hash, in the order parse
        // reads them.
        header.write(new byte[] {1, 0, 1, 0});
        header.write(salt);
        header.write(verifier);
        header.write(hash);
        SheetView view = new SheetView(4);
        assertEquals(SheetView.NEED_PASSWORD, view.parse(header.toByteArray(), "a.doc"));
        // "Secret" differs only in case, so this fails unless verification is case-sensitive.
        assertFalse(view.verifyPassword("Secret"));
        assertTrue(view.verifyPassword(password));

        byte[] plain = sample();
        RandomFile stream = new RandomFile(plain.clone(), "rw", plain.length);
        // Encrypts in place: the same RandomFile is both source and target.
        cipher.applyTo(stream, stream);
        byte[] encrypted = stream.getData();
        assertFalse(java.util.Arrays.equals(plain, encrypted));
        assertArrayEquals(plain, decrypt(view, encrypted));
    }

    @Test
    public void cryptoApiSaveOpensWithItsPasswordForEachKeySize() throws Exception {
        // The non-ASCII character makes the key derivation depend on the password's encoding.
        String password = "p\u00e4ss";
        for (int bits : new int[] {40, 128}) {
            FontCacheKey key = new FontCacheKey(4);
            key.reset();
            key.initialize();
            assertTrue(key.derive(bits, password) != null);

            // the encryption header as DocWriter.writeHeader lays it out
            String provider = FieldChars.TYPE_NAMES[2];
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            header.write(new byte[] {2, 0, 2, 0});
            le32(header, 12);
            // Header size: the provider name at 2 bytes a character, plus its 2-byte terminator,
            // plus the eight 4-byte fields that follow (2n + 2 + 32).
            le32(header, provider.length() * 2 + 34);
            le32(header, 12);
            le32(header, 0);
            le32(header, 0x6801);
            le32(header, 0x8004);
            le32(header, key.getKeySize());
            le32(header, 1);
            le32(header, 0);
            le32(header, 0);
            header.write(provider.getBytes(StandardCharsets.UTF_16LE));
            header.write(new byte[] {0, 0});
            // The salt is preceded by its length, 16, just as the verifier hash is by 20.
            le32(header, 16);
            header.write(key.getSalt());
            header.write(key.getEncryptedVerifier());
            le32(header, 20);
            header.write(key.getVerifierHash());

            SheetView view = new SheetView(4);
            assertEquals(SheetView.NEED_PASSWORD, view.parse(header.toByteArray(), "b" + bits + ".doc"));
            assertFalse(view.verifyPassword("pass"));
            assertTrue(view.verifyPassword(password));

            byte[] plain = sample();
            RandomFile stream = new RandomFile(plain.clone(), "rw", plain.length);
            key.applyTo(stream, stream);
            assertArrayEquals("key size " + bits, plain, decrypt(view, stream.getData()));
        }
    }
}
