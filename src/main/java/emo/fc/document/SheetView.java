package emo.fc.document;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The encryption header of a binary Office file (the FILEPASS record of a workbook, the head of
 * a Word document's table stream, the crypt session of a presentation). parse reads it and tries
 * the format's default password and then the password given for the file; getDecryptor gives
 * the key that decrypts the file's streams once a password fits.
 */
public class SheetView {

    /** Result of parse: a password fits. */
    public static final int OK = 0;
    /** Result of parse: the header cannot be read or its encryption is not supported. */
    public static final int UNSUPPORTED = 1;
    /** Result of parse: the file needs a password that has not been given. */
    public static final int NEED_PASSWORD = 4;

    /** Passwords given for files, by file name. */
    private static final Map<String, String> PASSWORDS = new HashMap<>();

    private final int documentType;
    private int encryptionType = -1;
    private int keyBits = 40;
    private int keyA;
    private byte[] salt;
    private byte[] verifier;
    private byte[] verifierHash;
    private String fileName;
    private String password;
    private ShapeKindCheck decryptor;

    /** documentType: 4 Word document, 5 workbook, 6 presentation. */
    public SheetView(int documentType) {
        this.documentType = documentType;
    }

    /**
     * Reads the header and tries the passwords known for the file: OK, NEED_PASSWORD or
     * UNSUPPORTED.
     */
    public int parse(byte[] header, String fileName) {
        this.fileName = fileName == null ? null : new File(fileName).getName();
        try {
            int p = 0;
            if (documentType == 5) {
                int type = ShapeKindCheck.u16(header, 0);
                if (type == 0) {
                    encryptionType = 0;
                    return UNSUPPORTED;
                }
                p = 2;
            }
            int major = ShapeKindCheck.u16(header, p);
            int minor = ShapeKindCheck.u16(header, p + 2);
            p += 4;
            if (major == 0 && documentType == 4) {
                encryptionType = 0;
                return UNSUPPORTED;
            }
            if (major == 1 && minor == 1) {
                encryptionType = ShapeKindCheck.RC4;
                keyA = 1;
                keyBits = 40;
                salt = copy(header, p, 16);
                verifier = copy(header, p + 16, 16);
                verifierHash = copy(header, p + 32, 16);
            } else if (major >= 2 && major <= 4 && minor == 2) {
                encryptionType = ShapeKindCheck.CRYPTO_API;
                p += 4; // flags
                int headerSize = ShapeKindCheck.i32(header, p);
                p += 4;
                int algId = ShapeKindCheck.i32(header, p + 8);
                keyBits = ShapeKindCheck.i32(header, p + 16);
                if (algId != 0 && algId != 0x6801) {
                    return UNSUPPORTED;
                }
                if (keyBits == 0) {
                    keyBits = 40;
                }
                keyA = 2;
                p += headerSize;
                int saltSize = ShapeKindCheck.i32(header, p);
                salt = copy(header, p + 4, saltSize);
                verifier = copy(header, p + 4 + saltSize, 16);
                int hashSize = ShapeKindCheck.i32(header, p + 20 + saltSize);
                verifierHash = copy(header, p + 24 + saltSize, hashSize);
            } else {
                return UNSUPPORTED;
            }
        } catch (RuntimeException e) {
            return UNSUPPORTED;
        }
        String given = this.fileName == null ? null : PASSWORDS.get(this.fileName);
        if (tryPassword(defaultPassword()) || (given != null && tryPassword(given))) {
            return OK;
        }
        return NEED_PASSWORD;
    }

    /** The password a format's files open with when only a password to modify was set. */
    private String defaultPassword() {
        if (documentType == 5) {
            return "VelvetSweatshop";
        }
        if (documentType == 6) {
            return "/01Hannes Ruescher/01";
        }
        return null;
    }

    private boolean tryPassword(String pw) {
        if (pw == null || salt == null) {
            return false;
        }
        ShapeKindCheck key = new ShapeKindCheck(encryptionType, documentType == 4 ? 512 : 1024, keyBits);
        if (key.init(pw, salt, verifier, verifierHash)) {
            decryptor = key;
            password = pw;
            return true;
        }
        return false;
    }

    /** True when pw fits the header; the key is then made from it. */
    public boolean verifyPassword(String pw) {
        return tryPassword(pw);
    }

    /** Keeps pw as the password of the file last parsed, so that the next parse opens it. */
    public void setPassword(String pw) {
        if (fileName != null && pw != null) {
            PASSWORDS.put(fileName, pw);
        }
        tryPassword(pw);
    }

    public String getPassword() {
        return password;
    }

    /** 0 XOR obfuscation, 1 RC4, 3 CryptoAPI RC4; -1 before parse. */
    public int getEncryptionType() {
        return encryptionType;
    }

    public ShapeKindCheck getDecryptor() {
        return decryptor;
    }

    /** The kind of encryption to save again with: 1 RC4, 2 the default CryptoAPI provider. */
    public int getKeyA() {
        return keyA;
    }

    /** The key length in bits. */
    public int getKeyB() {
        return keyBits;
    }

    private static byte[] copy(byte[] b, int off, int len) {
        byte[] r = new byte[len];
        System.arraycopy(b, off, r, 0, len);
        return r;
    }
}
