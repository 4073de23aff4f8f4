package app.autosave;

import emo.commonkit.BitFlags;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.Properties;

/**
 * The saver's key store of the document password: a small properties file in the autosave folder
 * that keeps how the key of a password-protected document is held, and the check that compares a
 * password with a stored check value.
 * <p>
 * Entries: "version" (1 legacy: the password is kept as given; 2 current: only its check value is
 * kept), "kind" (how the key is held: 1 Base64 text, 2 encoded text, 3 a key file, whose path is
 * the "file" entry), "mode" (the view mode a keyed document opens in) and "key". A store whose
 * file does not exist yet is new; one that cannot be read has status 1.
 * <p>
 * The check value of a password is the 16-bit verifier the binary formats keep for protection
 * passwords (BitFlags.hashPassword), as two little-endian bytes (toBytes).
 */
public class KeyInfo {

    private static final int LEGACY = 1;
    private static final int CURRENT = 2;

    private static final int BASE64 = 1;
    private static final int ENCODED = 2;
    private static final int KEY_FILE = 3;

    private static final String STORE_NAME = "keyinfo.properties";

    private int version = CURRENT;
    private int kind;
    private int mode;
    private int status;
    private boolean exists;
    private String key;
    private String keyPath;
    private String input;

    public KeyInfo() {
    }

    private static File getStoreFile() {
        return new File(RealTimeSaver.tempDir, STORE_NAME);
    }

    /** Reads the store; a missing store leaves this one new, an unreadable one sets status 1. */
    public void load() {
        File file = getStoreFile();
        exists = file.exists();
        if (!exists) {
            return;
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
            version = Integer.parseInt(p.getProperty("version", String.valueOf(CURRENT)));
            kind = Integer.parseInt(p.getProperty("kind", "0"));
            mode = Integer.parseInt(p.getProperty("mode", "0"));
            key = p.getProperty("key");
            keyPath = p.getProperty("file");
            status = 0;
        } catch (IOException | NumberFormatException e) {
            status = 1;
        }
    }

    /** Writes the store; on failure status becomes 1. */
    public void save() {
        Properties p = new Properties();
        p.setProperty("version", String.valueOf(version));
        p.setProperty("kind", String.valueOf(kind));
        p.setProperty("mode", String.valueOf(mode));
        if (key != null) {
            p.setProperty("key", key);
        }
        if (keyPath != null) {
            p.setProperty("file", keyPath);
        }
        File file = getStoreFile();
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            p.store(out, null);
            exists = true;
            status = 0;
        } catch (IOException e) {
            status = 1;
        }
    }

    /** Forgets the key and how it was held (the version stays). */
    public void reset() {
        kind = 0;
        key = null;
        keyPath = null;
        input = null;
    }

    public boolean isNew() {
        return !exists;
    }

    public boolean isLegacy() {
        return version == LEGACY;
    }

    public boolean isCurrent() {
        return version == CURRENT;
    }

    /** A legacy store keeps the password as given (Base64 text of its UTF-8 bytes). */
    public void setLegacyPassword(String password) {
        version = LEGACY;
        kind = BASE64;
        key = password == null ? null : Base64.getEncoder().encodeToString(password.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** A current store keeps only the check value of the password (Base64 text). */
    public void setPassword(String password) {
        version = CURRENT;
        kind = ENCODED;
        key = password == null ? null : Base64.getEncoder().encodeToString(toBytes(BitFlags.hashPassword(password)));
    }

    public void setViewMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /** 0 when the store was read or written, 1 when it could not be. */
    public int getStatus() {
        return status;
    }

    /** A current store: passwords are compared by their check values. */
    public boolean isEnhanced() {
        return version == CURRENT;
    }

    /** A legacy store that holds no key yet takes the document's own password. */
    public boolean needsOlePassword() {
        return version == LEGACY && key == null;
    }

    /** A store that keeps its key in the user's key file, not read yet. */
    public boolean needsUserPassword() {
        return kind == KEY_FILE && key == null;
    }

    /** Reads the key from the user's key file (no key when the file is missing). */
    public void loadUserPassword() {
        try {
            byte[] bytes = readKey(keyPath);
            key = bytes == null ? null : Base64.getEncoder().encodeToString(bytes);
        } catch (FileNotFoundException e) {
            key = null;
        }
    }

    public boolean isBase64() {
        return kind == BASE64;
    }

    public boolean isEncoded() {
        return kind == ENCODED;
    }

    public boolean isKeyFile() {
        return kind == KEY_FILE;
    }

    public String getKeyPath() {
        return keyPath;
    }

    /** The bytes of the key file at path; null for no path or a read failure. */
    public static byte[] readKey(String path) throws FileNotFoundException {
        if (path == null || path.length() == 0) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            return null;
        }
    }

    /** A current store checks passwords by their check values. */
    public boolean isEnabled() {
        return version == CURRENT;
    }

    /** The password to check. */
    public void setInput(String text) {
        this.input = text;
    }

    /**
     * The check value of the input. A store that keeps its key in a key file checks nothing while
     * that file is missing.
     */
    public int getOutput() throws FileNotFoundException {
        if (kind == KEY_FILE && (keyPath == null || !new File(keyPath).exists())) {
            throw new FileNotFoundException(keyPath);
        }
        return BitFlags.hashPassword(input);
    }

    /** A check value as two little-endian bytes. */
    public static byte[] toBytes(int value) {
        return new byte[] { (byte) value, (byte) (value >> 8) };
    }
}
