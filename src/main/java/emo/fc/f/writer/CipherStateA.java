/*
 * Derives a 16-bit key, a 16-bit verifier and a 16-byte XOR array from a password of 1 to 15
 * bytes, and XORs a whole stream with that array. init must run first: it computes key and
 * xorArray once and keeps the password, from which computeHash and verify recompute the verifier.
 * getSalt and computeHash hand out key and verifier low byte first, and verify compares such pairs
 * with the stored values. applyTo reads all of src, XORs byte i with xorArray[i mod 16] and writes
 * the result to dst from offset 0.
 */
package emo.fc.f.writer;

import app.convert.RandomAccessStream;

import java.io.IOException;

/**
 * XOR obfuscation of a binary Word document: a 16-bit key and a 16-bit password verifier are
 * made from the password, and every byte of a stream is XORed with the byte of a 16-byte array
 * (made from the password and the key) at the byte's stream position modulo 16.
 */
public class CipherStateA implements CipherVerifier {

    /**
     * Indexed by password length minus one, so the 15 entries cover lengths 1 to 15; the chosen
     * entry is the key's starting value.
     */
    private static final int[] INITIAL_CODE = {0xE1F0, 0x1D0F, 0xCC9C, 0x84C0, 0x110C, 0x0E10, 0xF1CE, 0x313E,
            0x1872, 0xE139, 0xD40F, 0x84F9, 0x280C, 0xA96A, 0x4EC3};

    /**
     * Filler that createXorArray places after the password bytes, from entry 0 on, until all 16
     * positions are set.
     */
    private static final int[] PAD = {0xBB, 0xFF, 0xFF, 0xBA, 0xFF, 0xFF, 0xB9, 0x80, 0x00, 0xBE, 0x0F, 0x00, 0xBF,
            0x0F, 0x00};

    /** Rows of seven, one row per password position from the last (row 14 is the first character's). */
    private static final int[] MATRIX = {
            0xAEFC, 0x4DD9, 0x9BB2, 0x2745, 0x4E8A, 0x9D14, 0x2A09,
            0x7B61, 0xF6C2, 0xFDA5, 0xEB6B, 0xC6F7, 0x9DCF, 0x2BBF,
            0x4563, 0x8AC6, 0x05AD, 0x0B5A, 0x16B4, 0x2D68, 0x5AD0,
            0x0375, 0x06EA, 0x0DD4, 0x1BA8, 0x3750, 0x6EA0, 0xDD40,
            0xD849, 0xA0B3, 0x5147, 0xA28E, 0x553D, 0xAA7A, 0x44D5,
            0x6F45, 0xDE8A, 0xAD35, 0x4A4B, 0x9496, 0x390D, 0x721A,
            0xEB23, 0xC667, 0x9CEF, 0x29FF, 0x53FE, 0xA7FC, 0x5FD9,
            0x47D3, 0x8FA6, 0x0F6D, 0x1EDA, 0x3DB4, 0x7B68, 0xF6D0,
            0xB861, 0x60E3, 0xC1C6, 0x93AD, 0x377B, 0x6EF6, 0xDDEC,
            0x45A0, 0x8B40, 0x06A1, 0x0D42, 0x1A84, 0x3508, 0x6A10,
            0xAA51, 0x4483, 0x8906, 0x022D, 0x045A, 0x08B4, 0x1168,
            0x76B4, 0xED68, 0xCAF1, 0x85C3, 0x1BA7, 0x374E, 0x6E9C,
            0x3730, 0x6E60, 0xDCC0, 0xA9A1, 0x4363, 0x86C6, 0x1DAD,
            0x3331, 0x6662, 0xCCC4, 0x89A9, 0x0373, 0x06E6, 0x0DCC,
            0x1021, 0x2042, 0x4084, 0x8108, 0x1231, 0x2462, 0x48C4};

    private byte[] password;
    private int key;
    private byte[] xorArray;

    /** documentType: 4 Word document. */
    public CipherStateA(int documentType) {
    }

    /** password: the bytes of CryptoUtil.deriveBytes; there is no salt. */
    @Override
    public void init(byte[] password, byte[] salt) {
        this.password = password;
        // An empty password leaves key 0 and xorArray null, so verify then returns false;
        // createKey would otherwise index INITIAL_CODE at -1.
        this.key = password.length == 0 ? 0 : createKey(password);
        this.xorArray = password.length == 0 ? null : createXorArray(password, key);
    }

    /** The password verifier, low byte first. */
    @Override
    public byte[] computeHash(byte[] verifier) {
        // The verifier argument is not used; the value is recomputed from the password kept by
        // init.
        int v = createVerifier(password);
        return new byte[] {(byte) v, (byte) (v >> 8)};
    }

    /** The key, low byte first. */
    public byte[] getSalt() {
        return new byte[] {(byte) key, (byte) (key >> 8)};
    }

    /** keyBytes and verifier as getSalt and computeHash gave them for this password. */
    @Override
    public boolean verify(byte[] keyBytes, byte[] verifier) {
        if (xorArray == null || keyBytes == null || verifier == null || keyBytes.length < 2 || verifier.length < 2) {
            return false;
        }
        // Rebuilds each 16-bit value from its low-then-high bytes, the order getSalt and
        // computeHash give.
        int k = (keyBytes[0] & 0xFF) | (keyBytes[1] & 0xFF) << 8;
        int v = (verifier[0] & 0xFF) | (verifier[1] & 0xFF) << 8;
        return k == key && v == createVerifier(password);
    }

    @Override
    public void applyTo(RandomAccessStream src, RandomAccessStream dst) throws IOException {
        byte[] all = BinaryCipher.readAll(src);
        for (int i = 0; i < all.length; i++) {
            // i & 15 equals i mod 16, so the array repeats every 16 bytes; byte 17 uses
            // xorArray[1].
            all[i] ^= xorArray[i & 15];
        }
        dst.seek(0);
        dst.write(all);
    }

    private static int createKey(byte[] pw) {
        // The key starts at the length's entry; for example, a 3-byte password starts from entry
        // 2.
        int key = INITIAL_CODE[pw.length - 1];
        // 0x68 is 104, the last MATRIX index: the last character uses elements 104 to 98, the
        // character before it uses 97 to 91, and so on.
        int element = 0x68;
        for (int i = pw.length - 1; i >= 0; i--) {
            int c = pw[i];
            for (int bit = 0; bit < 7; bit++) {
                // Bit 6 is tested and then shifted out, so each character's bits go from bit 6
                // down to bit 0. For a last character 0x61, bits 6, 5 and 0 XOR in elements 104,
                // 103 and 98.
                if ((c & 0x40) != 0) {
                    key ^= MATRIX[element];
                }
                c <<= 1;
                element--;
            }
        }
        return key & 0xFFFF;
    }

    private static int createVerifier(byte[] pw) {
        int verifier = 0;
        // The length byte goes first, so the loop, running backwards, handles it last.
        byte[] array = new byte[pw.length + 1];
        array[0] = (byte) pw.length;
        System.arraycopy(pw, 0, array, 1, pw.length);
        for (int i = array.length - 1; i >= 0; i--) {
            int high = (verifier & 0x4000) == 0 ? 0 : 1;
            // A 15-bit rotate left: bit 14 comes back in as bit 0. For the single byte 0x61, the
            // value is 0x61, then 0xC2 ^ 1 = 0xC3, and 0xC3 ^ 0xCE4B gives 0xCE88.
            verifier = ((verifier << 1) & 0x7FFF) | high;
            verifier ^= array[i] & 0xFF;
        }
        return (verifier ^ 0xCE4B) & 0xFFFF;
    }

    private static byte[] createXorArray(byte[] pw, int key) {
        byte[] array = new byte[16];
        int high = (key >> 8) & 0xFF;
        int low = key & 0xFF;
        int index = pw.length;
        // With an odd length, PAD[0] takes position length and the last password byte sits before
        // it; for length 3, PAD[0] goes to position 3 and the password fills positions 0 to 2.
        if (index % 2 == 1) {
            array[index] = xorRor(PAD[0], high);
            index--;
            array[index] = xorRor(pw[pw.length - 1], low);
        }
        // Even positions take the key's low byte and odd positions take its high byte.
        while (index > 0) {
            index--;
            array[index] = xorRor(pw[index], high);
            index--;
            array[index] = xorRor(pw[index], low);
        }
        index = 15;
        // Fills from position 15 down with PAD[15 - length] and lower; for length 3, positions 15
        // to 4 get PAD[12] to PAD[1], and a 15-byte password takes no fill here.
        int padIndex = 15 - pw.length;
        while (padIndex > 0) {
            array[index] = xorRor(PAD[padIndex], high);
            index--;
            padIndex--;
            array[index] = xorRor(PAD[padIndex], low);
            index--;
            padIndex--;
        }
        return array;
    }

    private static byte xorRor(int b1, int b2) {
        int v = (b1 ^ b2) & 0xFF;
        // Rotates the 8-bit XOR right by one: 0x01 becomes 0x80, and 0x03 becomes 0x81.
        return (byte) (((v >> 1) | (v << 7)) & 0xFF);
    }
}
