/*
 * Builds encryption headers inside the test and checks how SheetView parses them. Its own RC4,
 * little-endian and key helpers encrypt a verifier and its hash for a chosen password and salt.
 * parse answers OK, NEED_PASSWORD or UNSUPPORTED, verifyPassword tests a candidate, and
 * setPassword stores one for a later parse. The first test also decrypts data across a block
 * boundary through a StreamDecryptor built from the parsed view.
 */
package emo.fc.document;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emo.commonobj.RandomFile;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Random;

import org.junit.Test;

/**
 * The encryption headers of binary Office files: which passwords open them, and that the key
 * made from the right one decrypts the data.
 */
public class SheetViewTest {

    /**
     * Plain RC4: fill the state with 0..255, mix in the key, then XOR each byte with the next
     * keystream byte. Applying it twice with one key restores the data, and applying it to zeros
     * gives the bare keystream.
     */
    private static byte[] rc4(byte[] key, byte[] data) {
        byte[] s = new byte[256];
        for (int i = 0; i < 256; i++) {
            s[i] = (byte) i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // Bytes are signed, but masking the sum with 0xFF still gives it mod 256: (byte) 200
            // is -56, and (j - 56) & 0xFF equals (j + 200) mod 256.
            j = (j + s[i] + key[i % key.length]) & 0xFF;
            byte t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = data.clone();
        for (int k = 0, i = 0, j = 0; k < out.length; k++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            byte t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[k] ^= s[(s[i] + s[j]) & 0xFF];
        }
        return out;
    }

    private static byte[] le32(int v) {
        // Low byte first: le32(0x8004) gives 04 80 00 00.
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    /** CryptoAPI key of a block: SHA-1(SHA-1(salt + password) + block), 40 bits padded to 16 bytes. */
    private static byte[] cryptoApiKey(byte[] salt, String password, int block) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        sha.update(salt);
        // digest resets the SHA-1 object, so one instance serves both rounds: h0 covers salt plus
        // the UTF-16LE password, and h covers h0 plus the block number.
        byte[] h0 = sha.digest(password.getBytes(StandardCharsets.UTF_16LE));
        sha.update(h0);
        byte[] h = sha.digest(le32(block));
        byte[] key = new byte[16];
        // Only 5 bytes (40 bits) are kept; the other 11 stay zero.
        System.arraycopy(h, 0, key, 0, 5);
        return key;
    }

    /** A workbook FILEPASS body with CryptoAPI RC4, 40-bit key, for password. */
    private static byte[] workbookHeader(String password, byte[] salt) throws Exception {
        byte[] verifier = new byte[16];
        new Random(7).nextBytes(verifier);
        byte[] hash = MessageDigest.getInstance("SHA-1").digest(verifier);
        byte[] both = new byte[36];
        System.arraycopy(verifier, 0, both, 0, 16);
        System.arraycopy(hash, 0, both, 16, 20);
        // Verifier and hash share one RC4 stream under the block-0 key, so the hash's bytes
        // continue the keystream from byte 16.
        byte[] enc = rc4(cryptoApiKey(salt, password, 0), both);
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        header.write(le32(4));
        header.write(le32(0));
        header.write(le32(0x6801));
        header.write(le32(0x8004));
        header.write(le32(40));
        header.write(le32(1));
        header.write(new byte[8]);
        header.write("Microsoft Base Cryptographic Provider v1.0\0".getBytes(StandardCharsets.UTF_16LE));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{1, 0, 2, 0, 2, 0});
        out.write(le32(4));
        // Each part is preceded by its length: the header size, then 16 for the salt and the
        // verifier, and 20 for the hash.
        out.write(le32(header.size()));
        out.write(header.toByteArray());
        out.write(le32(16));
        out.write(salt);
        out.write(enc, 0, 16);
        out.write(le32(20));
        out.write(enc, 16, 20);
        return out.toByteArray();
    }

    @Test
    public void workbookWithDefaultPasswordOpensAndDecrypts() throws Exception {
        byte[] salt = new byte[16];
        new Random(1).nextBytes(salt);
        SheetView view = new SheetView(5);
        // The header was built for this password, and parse reports OK with no password given,
        // taking this one as the file's.
        assertEquals(SheetView.OK, view.parse(workbookHeader("VelvetSweatshop", salt), "/x/book.xls"));
        assertEquals("VelvetSweatshop", view.getPassword());
        assertEquals(ShapeKindCheck.CRYPTO_API, view.getEncryptionType());
        assertEquals(40, view.getKeyB());

        // data at positions 1020..1039 straddles the first two 1024-byte blocks
        byte[] plain = "twenty bytes of cell".getBytes(StandardCharsets.US_ASCII);
        byte[] stream = new byte[1040];
        // Encrypting zeros yields raw keystream: 1024 bytes under block key 0, 16 under block key
        // 1.
        byte[] first = rc4(cryptoApiKey(salt, "VelvetSweatshop", 0), new byte[1024]);
        byte[] second = rc4(cryptoApiKey(salt, "VelvetSweatshop", 1), new byte[16]);
        for (int i = 0; i < 20; i++) {
            int pos = 1020 + i;
            // Keystream counts from each block's start, so pos 1022 uses first[1022] and pos 1025
            // uses second[1]; bytes 0..1019 stay zero and are never read.
            byte ks = pos < 1024 ? first[pos] : second[pos - 1024];
            stream[pos] = (byte) (plain[i] ^ ks);
        }
        RandomFile source = new RandomFile(stream, "r", stream.length);
        // Reading from 1020 checks that the decryptor takes its keystream position from the stream
        // offset and changes key at 1024.
        source.seek(1020);
        byte[] out = new byte[20];
        new StreamDecryptor(view.getDecryptor()).readDecrypted(source, out, 0, 20);
        assertArrayEquals(plain, out);
    }

    @Test
    public void workbookWithOwnPasswordNeedsItUntilGiven() throws Exception {
        byte[] salt = new byte[16];
        new Random(2).nextBytes(salt);
        byte[] header = workbookHeader("secret", salt);
        SheetView view = new SheetView(5);
        assertEquals(SheetView.NEED_PASSWORD, view.parse(header, "/x/locked.xls"));
        assertFalse(view.verifyPassword("wrong"));
        assertTrue(view.verifyPassword("secret"));
        // A fresh view parsing the same header from another folder gets OK with the stored
        // password, so the lookup does not depend on the folder.
        view.setPassword("secret");
        SheetView again = new SheetView(5);
        assertEquals(SheetView.OK, again.parse(header, "/other/folder/locked.xls"));
        assertEquals("secret", again.getPassword());
    }

    @Test
    public void wordRc4HeaderIsCheckedWithMd5Keys() throws Exception {
        byte[] salt = new byte[16];
        new Random(3).nextBytes(salt);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] h0 = md5.digest("pw".getBytes(StandardCharsets.UTF_16LE));
        // Builds 16 copies of 21 bytes, each the first 5 bytes of MD5(password) followed by the
        // salt, 336 bytes in all.
        byte[] buf = new byte[21 * 16];
        for (int i = 0; i < 16; i++) {
            System.arraycopy(h0, 0, buf, i * 21, 5);
            System.arraycopy(salt, 0, buf, i * 21 + 5, 16);
        }
        byte[] base = new byte[5];
        System.arraycopy(md5.digest(buf), 0, base, 0, 5);
        // base is the first 5 bytes of MD5(buf), and the block key is MD5(base + le32(0)) with all
        // 16 bytes kept.
        md5.update(base);
        byte[] key = md5.digest(le32(0));
        byte[] verifier = new byte[16];
        new Random(4).nextBytes(verifier);
        byte[] both = new byte[32];
        System.arraycopy(verifier, 0, both, 0, 16);
        System.arraycopy(MessageDigest.getInstance("MD5").digest(verifier), 0, both, 16, 16);
        byte[] enc = rc4(key, both);
        // The 52 bytes are 1, 0, 1, 0, then the salt at 4..19, then the encrypted verifier and
        // hash at 20..51.
        byte[] header = new byte[52];
        header[0] = 1;
        header[2] = 1;
        System.arraycopy(salt, 0, header, 4, 16);
        System.arraycopy(enc, 0, header, 20, 32);
        SheetView view = new SheetView(4);
        assertEquals(SheetView.NEED_PASSWORD, view.parse(header, "/x/doc.doc"));
        assertEquals(ShapeKindCheck.RC4, view.getEncryptionType());
        assertTrue(view.verifyPassword("pw"));
    }

    @Test
    public void xorObfuscationAndGarbageAreNotSupported() {
        // Neither header has a layout parse accepts, so both give UNSUPPORTED instead of asking
        // for a password.
        assertEquals(SheetView.UNSUPPORTED, new SheetView(5).parse(new byte[]{0, 0, 1, 2, 3, 4}, "a.xls"));
        assertEquals(SheetView.UNSUPPORTED, new SheetView(6).parse(new byte[]{9, 0, 9, 0}, "a.ppt"));
    }
}
