/*
 * Turns an OOXML file into plain package bytes and checks both of its passwords. When a compound
 * container is given, secretKey reads EncryptionInfo, picks agile or standard decryption by its
 * version and derives a key from the password. packageBytes then decrypts EncryptedPackage with
 * that key, using the default password when none was set, and caches the result. Checks of the
 * password to modify find the main part through the package relationships and read its protection
 * element. readStructure builds the ImportContext the DocBuilder methods delegate to, so
 * setOpenPassword and verifyEditPassword must be called before the first packageBytes and
 * readStructure calls.
 */
package emo.fc.image;

import app.convert.DocBuilder;
import app.convert.RandomAccessStream;
import emo.commonobj.ConvertException;
import emo.doors.DoorsWorkbook;
import emo.fc.document.CompoundDocumentReader;
import emo.fc.f.writer.DocumentLoader;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.dom4j.io.SAXReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens an Office Open XML file with passwords: an encrypted package (a compound file holding
 * "EncryptionInfo" and "EncryptedPackage", standard or agile AES encryption) is decrypted with
 * the password to open, and the password to modify that the package's workbook, settings or
 * presentation part keeps is checked. The decrypted package is read by an ImportContext.
 */
public class OoxmlFileReader implements DocBuilder {

    /** The password Excel encrypts with when only a password to modify is set. */
    private static final String DEFAULT_PASSWORD = "VelvetSweatshop";

    /**
     * Fixed blocks hashed after the password hash to derive the keys for the verifier input, the
     * verifier hash and the secret key; OoxmlEncryptor uses the same values.
     */
    private static final byte[] VERIFIER_INPUT_BLOCK = {(byte) 0xfe, (byte) 0xa7, (byte) 0xd2, 0x76, 0x3b, 0x4b, (byte) 0x9e, 0x79};
    private static final byte[] VERIFIER_VALUE_BLOCK = {(byte) 0xd7, (byte) 0xaa, 0x0f, 0x6d, 0x30, 0x61, 0x34, 0x4e};
    private static final byte[] KEY_VALUE_BLOCK = {0x14, 0x6e, 0x0b, (byte) 0xe7, (byte) 0xab, (byte) 0xac, (byte) 0xd0, (byte) 0xd6};

    /**
     * Null when the file is a plain package rather than a compound file; then nothing is decrypted
     * and the file is read directly.
     */
    private final CompoundDocumentReader container;
    private final File file;
    /**
     * info and packageBytes are read once and kept; dispose clears only packageBytes.
     */
    private byte[] info;
    private String openPassword;
    private String editPassword;
    private byte[] packageBytes;
    private ImportContext context;
    /**
     * Stays -1 until hasEditPassword has looked; then 1 when a password to modify is present,
     * otherwise 0.
     */
    private int editState = -1;

    public OoxmlFileReader(CompoundDocumentReader container, File file) {
        this.container = container;
        this.file = file;
    }

    // ---------------------------------------------------------------- the password to open

    private byte[] encryptionInfo() {
        // A missing stream or a read error leaves info null, so the next call tries the lookup
        // again.
        if (info == null && container != null) {
            try {
                RandomAccessStream s = container.getStream("EncryptionInfo");
                info = s == null ? null : s.getData();
            } catch (IOException e) {
                info = null;
            }
        }
        return info;
    }

    /** True when the package is not encrypted, or opens with the default password. */
    public boolean isUnencrypted() {
        // A file saved with only a password to modify is still encrypted, but with the default
        // password, so it counts as unencrypted here.
        return container == null || verifyOpenPassword(DEFAULT_PASSWORD);
    }

    /** True when password decrypts the package. */
    public boolean verifyOpenPassword(String password) {
        return password != null && secretKey(password) != null;
    }

    public void setOpenPassword(String password) {
        this.openPassword = password;
    }

    /** True when the package was opened with a password of its own (not the default one). */
    public boolean hasOpenPassword() {
        return openPassword != null && !DEFAULT_PASSWORD.equals(openPassword);
    }

    public String getOpenPassword() {
        return openPassword;
    }

    /**
     * The key of the package for password, or null when the password does not fit. Standard
     * encryption gives the AES key itself, agile encryption the secret key it holds.
     */
    private byte[] secretKey(String password) {
        byte[] b = encryptionInfo();
        // Fewer than 8 bytes can't hold the version and flags, so no key is returned.
        if (b == null || b.length < 8) {
            return null;
        }
        try {
            // The first two 16-bit values are the version: 4.4 is agile, 3.2 or 4.2 is standard,
            // and any other version gives null.
            int major = u16(b, 0), minor = u16(b, 2);
            if (major == 4 && minor == 4) {
                return agileKey(b, password);
            }
            if ((major == 3 || major == 4) && minor == 2) {
                return standardKey(b, password);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    private static byte[] standardKey(byte[] b, String password) throws Exception {
        // Standard layout: the version and flags take 8 bytes, the header size sits at offset 8,
        // the header starts at 12, and the verifier structure starts at 12 + headerSize.
        int headerSize = i32(b, 8);
        int h = 12;
        int algId = i32(b, h + 8);
        int keyBits = i32(b, h + 16);
        // Only these three algorithm ids are accepted; any other gives null instead of a key.
        if (algId != 0x660E && algId != 0x660F && algId != 0x6610) {
            return null;
        }
        int v = h + headerSize;
        int saltSize = i32(b, v);
        byte[] salt = copy(b, v + 4, saltSize);
        byte[] encVerifier = copy(b, v + 4 + saltSize, 16);
        // The hash starts 24 + saltSize bytes into the verifier structure: 4 bytes of salt size,
        // the salt, the 16-byte verifier, then a 4-byte size field that is skipped. 32 bytes are
        // read because the 20-byte SHA-1 value is stored padded to whole AES blocks.
        byte[] encHash = copy(b, v + 24 + saltSize, 32);
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(salt);
        // SHA-1 of the salt and the UTF-16LE password, then 50000 rounds, each hashing the index
        // before the previous hash.
        byte[] hash = sha1.digest(password.getBytes(StandardCharsets.UTF_16LE));
        for (int i = 0; i < 50000; i++) {
            sha1.update(le32(i));
            hash = sha1.digest(hash);
        }
        sha1.update(hash);
        // The final hash takes block number 0. It is XORed into 64-byte buffers of 0x36 and 0x5C,
        // and the key is the first keyBits/8 bytes of the two SHA-1 results joined (16 of the 40
        // bytes when keyBits is 128).
        byte[] fin = sha1.digest(le32(0));
        byte[] buf1 = new byte[64], buf2 = new byte[64];
        for (int i = 0; i < 64; i++) {
            buf1[i] = (byte) (0x36 ^ (i < fin.length ? fin[i] : 0));
            buf2[i] = (byte) (0x5C ^ (i < fin.length ? fin[i] : 0));
        }
        byte[] x1 = sha1.digest(buf1), x2 = sha1.digest(buf2);
        byte[] key = new byte[keyBits / 8];
        byte[] x3 = new byte[40];
        System.arraycopy(x1, 0, x3, 0, 20);
        System.arraycopy(x2, 0, x3, 20, 20);
        System.arraycopy(x3, 0, key, 0, key.length);
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        // The same ECB cipher decrypts both values; the password fits only when SHA-1 of the
        // verifier equals the first 20 bytes of the decrypted hash.
        byte[] verifier = aes.doFinal(encVerifier);
        byte[] verifierHash = aes.doFinal(encHash);
        byte[] expected = MessageDigest.getInstance("SHA-1").digest(verifier);
        for (int i = 0; i < 20; i++) {
            if (expected[i] != verifierHash[i]) {
                return null;
            }
        }
        return key;
    }

    private static Element agileInfo(byte[] b) throws Exception {
        // The XML begins after the 8-byte version and flags header.
        return new SAXReader().read(new ByteArrayInputStream(b, 8, b.length - 8)).getRootElement();
    }

    /**
     * Returns the first direct child element whose name equals name, skipping text and other
     * nodes; null when there is none.
     */
    private static Element child(Element e, String name) {
        List content = e.content();
        for (int i = 0; content != null && i < content.size(); i++) {
            Object no = content.get(i);
            Node n = no instanceof Node ? (Node) no : null;
            if (n != null && n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String hashName(String name) {
        // Turns XML names such as SHA1 and SHA512 into SHA-1 and SHA-512; the second replace
        // collapses the doubled dash, so a name already written as SHA-512 stays unchanged; null
        // defaults to SHA-1.
        return name == null ? "SHA-1" : name.replace("SHA", "SHA-").replace("--", "-");
    }

    private static byte[] agileKey(byte[] b, String password) throws Exception {
        Element root = agileInfo(b);
        Element encryptors = child(root, "keyEncryptors");
        Element encryptor = encryptors == null ? null : child(encryptors, "keyEncryptor");
        Element key = encryptor == null ? null : child(encryptor, "encryptedKey");
        // Only the first key encryptor is tried; without an encryptedKey element no password can
        // be checked.
        if (key == null) {
            return null;
        }
        // Missing or malformed attributes throw, and secretKey turns that into null.
        int spin = Integer.parseInt(key.attributeValue("spinCount"));
        int keyBits = Integer.parseInt(key.attributeValue("keyBits"));
        int blockSize = Integer.parseInt(key.attributeValue("blockSize"));
        MessageDigest md = MessageDigest.getInstance(hashName(key.attributeValue("hashAlgorithm")));
        byte[] salt = Base64.getDecoder().decode(key.attributeValue("saltValue"));
        md.update(salt);
        byte[] hash = md.digest(password.getBytes(StandardCharsets.UTF_16LE));
        // The same derivation as in OoxmlEncryptor: each round hashes the 4-byte index, then the
        // previous hash.
        for (int i = 0; i < spin; i++) {
            md.update(le32(i));
            hash = md.digest(hash);
        }
        byte[] input = decrypt(blockKey(md, hash, VERIFIER_INPUT_BLOCK, keyBits / 8), salt, blockSize,
                Base64.getDecoder().decode(key.attributeValue("encryptedVerifierHashInput")));
        byte[] value = decrypt(blockKey(md, hash, VERIFIER_VALUE_BLOCK, keyBits / 8), salt, blockSize,
                Base64.getDecoder().decode(key.attributeValue("encryptedVerifierHashValue")));
        // The decrypted verifier input is cut to the salt length before hashing, which drops any
        // block padding; only the first expected.length bytes of the decrypted value are compared
        // (64 for SHA-512).
        byte[] expected = md.digest(copy(input, 0, salt.length));
        for (int i = 0; i < expected.length; i++) {
            if (expected[i] != value[i]) {
                return null;
            }
        }
        byte[] secret = decrypt(blockKey(md, hash, KEY_VALUE_BLOCK, keyBits / 8), salt, blockSize,
                Base64.getDecoder().decode(key.attributeValue("encryptedKeyValue")));
        // The decrypted value may carry padding, so only keyBits/8 bytes are kept (32 for 256
        // bits).
        return copy(secret, 0, keyBits / 8);
    }

    private static byte[] blockKey(MessageDigest md, byte[] hash, byte[] block, int length) {
        md.update(hash);
        byte[] h = md.digest(block);
        byte[] k = new byte[length];
        for (int i = 0; i < length; i++) {
            // A hash shorter than the key is padded with 0x36; a longer one is cut.
            k[i] = i < h.length ? h[i] : 0x36;
        }
        return k;
    }

    private static byte[] decrypt(byte[] key, byte[] iv, int blockSize, byte[] data) throws Exception {
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        // The IV is the first blockSize bytes of iv; data must already be whole blocks, since no
        // padding is removed.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(copy(iv, 0, blockSize)));
        return aes.doFinal(data);
    }

    /** The package's bytes, decrypted when it is encrypted. */
    private byte[] packageBytes() throws ConvertException {
        if (packageBytes != null) {
            return packageBytes;
        }
        try {
            if (container == null) {
                // For a plain package, the file is the package itself.
                packageBytes = readAll(new FileInputStream(file));
                return packageBytes;
            }
            // Without an open password the default one is tried, so files encrypted only for a
            // password to modify open without asking.
            String password = openPassword != null ? openPassword : DEFAULT_PASSWORD;
            byte[] key = secretKey(password);
            if (key == null) {
                // Code 2 reports a password that doesn't fit; code 3 reports a damaged or
                // unreadable file.
                throw new ConvertException("password", 2);
            }
            RandomAccessStream s = container.getStream("EncryptedPackage");
            if (s == null) {
                throw new ConvertException("Wrong File", 3);
            }
            byte[] enc = s.getData();
            // The first 8 bytes hold the plain length, little-endian; the low word is masked so
            // that a set top bit doesn't turn the value negative.
            long size = (i32(enc, 0) & 0xFFFFFFFFL) | (long) i32(enc, 4) << 32;
            byte[] b = encryptionInfo();
            byte[] plain;
            if (u16(b, 0) == 4 && u16(b, 2) == 4) {
                Element keyData = child(agileInfo(b), "keyData");
                byte[] salt = Base64.getDecoder().decode(keyData.attributeValue("saltValue"));
                int blockSize = Integer.parseInt(keyData.attributeValue("blockSize"));
                MessageDigest md = MessageDigest.getInstance(hashName(keyData.attributeValue("hashAlgorithm")));
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                int segment = 0;
                // Each 4096-byte segment is decrypted with the IV hash(keyData salt + segment
                // index); a trailing part shorter than a block is dropped, and the loop stops when
                // nothing is left.
                for (int off = 8; off < enc.length; off += 4096, segment++) {
                    int n = Math.min(4096, enc.length - off);
                    n -= n % blockSize;
                    if (n <= 0) {
                        break;
                    }
                    md.update(salt);
                    byte[] iv = md.digest(le32(segment));
                    out.write(decrypt(key, iv, blockSize, copy(enc, off, n)));
                }
                plain = out.toByteArray();
            } else {
                // Standard encryption decrypts everything after the size field with ECB, cut to
                // whole 16-byte blocks.
                Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
                aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
                int n = enc.length - 8;
                plain = aes.doFinal(enc, 8, n - n % 16);
            }
            // Trimming to the stored size drops the zero padding: 5008 decrypted bytes with a
            // stored size of 5000 give 5000.
            packageBytes = copy(plain, 0, (int) Math.min(size, plain.length));
            return packageBytes;
        } catch (ConvertException e) {
            // Password errors pass through unchanged; any other failure, such as a short stream or
            // bad XML, becomes code 3.
            throw e;
        } catch (Exception e) {
            throw new ConvertException("Wrong File", 3);
        }
    }

    // ---------------------------------------------------------------- the password to modify

    /** Reads the structure of the package: decrypts it and opens it. */
    public void readStructure() throws ConvertException {
        // The context is built only once; later calls keep the first context even if the passwords
        // change.
        if (context == null) {
            byte[] b = packageBytes();
            String path = file == null ? null : file.getAbsolutePath();
            context = new ImportContext(b, path, getFileType(), null);
            // openMode becomes 1 when a password to modify was verified, and 2 when the package
            // has one that wasn't given.
            if (editPassword != null) {
                context.openMode = 1;
                context.filePath = editPassword;
            } else if (hasEditPassword()) {
                context.openMode = 2;
            }
        }
    }

    /** 27 workbook, 28 text document, 29 presentation (by the main part), -1 when unknown. */
    public int getFileType() {
        // Each call parses the package relationships again through a probe context; the main part
        // is the target of the root's officeDocument relationship.
        try {
            byte[] b = packageBytes();
            ImportContext probe = new ImportContext(b, null, 0, null);
            String main = probe.findPartPath(probe.getRelationships(""),
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument", null, "");
            if (main == null) {
                return -1;
            }
            // The type comes from the main part's folder: xl/workbook.xml gives 27.
            return main.startsWith("xl/") ? 27 : main.startsWith("word/") ? 28 : main.startsWith("ppt/") ? 29 : -1;
        } catch (ConvertException e) {
            return -1;
        }
    }

    /** The element that holds the password to modify, or null. */
    private Element editProtection() {
        // The element sits in the main part of a workbook (fileSharing) or a presentation
        // (modifyVerifier), and in the settings part of a text document (writeProtection); any
        // failure gives null.
        try {
            byte[] b = packageBytes();
            ImportContext probe = new ImportContext(b, null, 0, null);
            int type = getFileType();
            String main = probe.findPartPath(probe.getRelationships(""),
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument", null, "");
            if (type == 27) {
                return child(probe.readPart(main), "fileSharing");
            }
            if (type == 29) {
                return child(probe.readPart(main), "modifyVerifier");
            }
            if (type == 28) {
                String settings = probe.findPartPath(probe.getRelationships(main),
                        "http://schemas.openxmlformats.org/officeDocument/2006/relationships/settings", null, "word/");
                Element root = settings == null ? null : probe.readPart(settings);
                return root == null ? null : child(root, "writeProtection");
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    private static String attr(Element e, String name) {
        // When the plain lookup finds nothing, the attributes are scanned for one whose getName
        // equals name.
        String v = e.attributeValue(name);
        if (v == null) {
            for (Object o : e.attributes()) {
                org.dom4j.Attribute a = (org.dom4j.Attribute) o;
                if (name.equals(a.getName())) {
                    return a.getValue();
                }
            }
        }
        return v;
    }

    public boolean hasEditPassword() {
        if (editState < 0) {
            Element e = editProtection();
            // Any hash attribute, or the legacy reservation password, marks the package as having
            // a password to modify; the result is cached in editState.
            editState = e != null && (attr(e, "hashValue") != null || attr(e, "reservationPassword") != null
                    || attr(e, "hash") != null || attr(e, "hashData") != null) ? 1 : 0;
        }
        return editState == 1;
    }

    /**
     * True when password is the password to modify: the hash of the algorithm the part names
     * (hashValue, saltValue, spinCount), or the workbook's short legacy hash.
     */
    public boolean verifyEditPassword(String password) {
        Element e = editProtection();
        if (e == null || password == null) {
            return false;
        }
        try {
            String reservation = attr(e, "reservationPassword");
            // A legacy reservation password is a hexadecimal 16-bit hash and, when present,
            // decides the check on its own.
            if (reservation != null) {
                if (Integer.parseInt(reservation, 16) == legacyHash(password)) {
                    editPassword = password;
                    return true;
                }
                return false;
            }
            // For each of value, salt and spin count, the first attribute present among the
            // alternatives is used, so any of these spellings is accepted.
            String value = firstOf(e, "hashValue", "hash", "hashData");
            String salt = firstOf(e, "saltValue", "salt", "saltData");
            String spin = firstOf(e, "spinCount", "cryptSpinCount", "spinCount");
            String algorithm = attr(e, "algorithmName");
            if (value == null || salt == null) {
                return false;
            }
            if (algorithm == null) {
                algorithm = "SHA-1";
            }
            MessageDigest md = MessageDigest.getInstance(hashName(algorithm));
            md.update(Base64.getDecoder().decode(salt));
            byte[] hash = md.digest(password.getBytes(StandardCharsets.UTF_16LE));
            // A missing spin count means no extra rounds.
            int count = spin == null ? 0 : Integer.parseInt(spin);
            for (int i = 0; i < count; i++) {
                md.update(hash);
                hash = md.digest(le32(i));
            }
            // On success the password is recorded, and readStructure later uses it to pick the
            // open mode.
            if (java.util.Arrays.equals(hash, Base64.getDecoder().decode(value))) {
                editPassword = password;
                return true;
            }
        } catch (Exception ex) {
            return false;
        }
        return false;
    }

    private static String firstOf(Element e, String a, String b, String c) {
        String v = attr(e, a);
        if (v == null) {
            v = attr(e, b);
        }
        if (v == null) {
            v = attr(e, c);
        }
        return v;
    }

    /** The short password hash of a workbook. */
    private static int legacyHash(String password) {
        // Each character is shifted left by its 1-based position and the bits above 15 are folded
        // back to the low end. For "a" the loop gives 0xC2, and 0xC2 ^ 1 ^ 0xCE4B = 0xCE88.
        char[] chars = password.toCharArray();
        int hash = 0;
        for (int k = 0; k < chars.length; k++) {
            int m = chars[k] << (k + 1);
            hash ^= (m >>> 15 | m & 0x7FFF);
        }
        return (hash ^ chars.length ^ 0xCE4B) & 0xFFFF;
    }

    public String getEditPassword() {
        return editPassword;
    }

    // ---------------------------------------------------------------- DocBuilder

    @Override
    public void finishBuild() {
    }

    @Override
    public void buildPart(int mode) throws Exception {
        // The context is created here if it doesn't exist yet, so buildPart can be the first call
        // after the passwords are set.
        readStructure();
        context.buildPart(mode);
    }

    /** Ends a build: the package's reader lets go of the package. */
    public void endBuild() {
        if (context != null) {
            context.prepareBuild();
        }
    }

    @Override
    public void prepareBuild() {
        endBuild();
    }

    @Override
    public DoorsWorkbook getBinder() {
        // Before readStructure there is no context, so these delegating methods return neutral
        // values.
        return context == null ? null : context.getBinder();
    }

    @Override
    public int getPartCount() {
        // Without a context, the file type is returned in place of a part count.
        return context == null ? getFileType() : context.getPartCount();
    }

    @Override
    public void dispose() {
        if (context != null) {
            context.dispose();
        }
        // Dropping the bytes makes the next packageBytes call read and decrypt the file again;
        // info and editState are kept.
        packageBytes = null;
    }

    @Override
    public boolean isBuildAll() {
        // True until a context exists.
        return context == null || context.isBuildAll();
    }

    @Override
    public boolean buildFilePart(int index) {
        return context != null && context.buildFilePart(index);
    }

    @Override
    public void buildDispos() {
        if (context != null) {
            context.buildDispos();
        }
    }

    @Override
    public DocumentLoader.Dos getDos() {
        return context == null ? null : context.getDos();
    }

    @Override
    public int getType() {
        return context == null ? 0 : context.getType();
    }

    // ---------------------------------------------------------------- bytes

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when reading fails; reading stops at the first read that
            // returns no bytes.
            in.close();
        }
    }

    private static int u16(byte[] b, int off) {
        // Little-endian helpers: u16 of the bytes 04 00 is 4.
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
    }

    private static int i32(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
    }

    private static byte[] le32(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    /**
     * Copies len bytes from off into a new array, zero-filling when b ends early; an off past the
     * end of b throws.
     */
    private static byte[] copy(byte[] b, int off, int len) {
        byte[] r = new byte[len];
        System.arraycopy(b, off, r, 0, Math.min(len, b.length - off));
        return r;
    }
}
