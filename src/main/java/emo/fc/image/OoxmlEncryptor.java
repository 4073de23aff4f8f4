/*
 * Builds an agile-encrypted OOXML file in memory and writes it out as a compound file. A random
 * 256-bit secret key encrypts the package in 4096-byte segments. An HMAC-SHA512 of the encrypted
 * bytes is stored encrypted under that key. The secret key itself is stored encrypted under keys
 * derived from the password hash, together with a random verifier and its hash, so a reader can
 * test a password. Every derivation reuses one SHA-512 digest, which is sound because each digest
 * call resets it.
 */
package emo.fc.image;

import emo.commonobj.RandomFile;
import emo.fc.document.CompoundDocumentWriter;
import emo.fc.document.WriterContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a written OOXML package with a password to open: a compound file holding
 * "EncryptionInfo" (agile encryption, AES-256 CBC, SHA-512) and "EncryptedPackage", the form
 * OoxmlFileReader decrypts.
 */
public class OoxmlEncryptor {
	/**
	 * Number of extra SHA-512 rounds over the password hash; it is written into spinCount, so a
	 * reader repeats exactly this many.
	 */
	private static final int SPIN_COUNT = 100000;
	/**
	 * The AES block size in bytes; IVs are cut to this length and data is zero-padded to whole
	 * multiples of it.
	 */
	private static final int BLOCK_SIZE = 16;
	private static final int KEY_BITS = 256;
	private static final int HASH_SIZE = 64;
	private static final int SEGMENT = 4096;

	/**
	 * These fixed 8-byte blocks are hashed after the password hash or the key-data salt, so each
	 * encrypted value gets its own key or IV; OoxmlFileReader holds the same first three blocks,
	 * so both classes must keep them identical.
	 */
	private static final byte[] VERIFIER_INPUT_BLOCK = {(byte) 0xfe, (byte) 0xa7, (byte) 0xd2, 0x76, 0x3b, 0x4b, (byte) 0x9e, 0x79};
	private static final byte[] VERIFIER_VALUE_BLOCK = {(byte) 0xd7, (byte) 0xaa, 0x0f, 0x6d, 0x30, 0x61, 0x34, 0x4e};
	private static final byte[] KEY_VALUE_BLOCK = {0x14, 0x6e, 0x0b, (byte) 0xe7, (byte) 0xab, (byte) 0xac, (byte) 0xd0, (byte) 0xd6};
	private static final byte[] HMAC_KEY_BLOCK = {0x72, (byte) 0xbc, (byte) 0x8e, 0x20, 0x17, (byte) 0x9e, (byte) 0xab, (byte) 0x93};
	private static final byte[] HMAC_VALUE_BLOCK = {(byte) 0xa0, 0x67, 0x7f, 0x02, (byte) 0xb2, 0x2c, (byte) 0x84, 0x33};

	/**
	 * One generator supplies the secret key, salts, HMAC key and verifier on every call.
	 */
	private final SecureRandom random = new SecureRandom();

	/** Writes plainPackage, encrypted with password, to target; false when it can't be done. */
	public boolean encrypt(String password, File target, File plainPackage) {
		try {
			byte[] plain = readAll(plainPackage);
			byte[] secretKey = randomBytes(KEY_BITS / 8);
			byte[] keyDataSalt = randomBytes(16);
			MessageDigest md = MessageDigest.getInstance("SHA-512");

			// EncryptedPackage: the size, then 4096-byte segments, each with its own IV
			ByteArrayOutputStream pkg = new ByteArrayOutputStream();
			// The first 8 bytes give the plain length, little-endian, so a reader can drop the
			// zero padding of the last segment; an empty package consists of only these 8 bytes.
			pkg.write(le64(plain.length));
			// Each segment is encrypted separately: 5000 bytes give segments of 4096 and 904
			// bytes, the second padded to 912, so the stream holds 8 + 4096 + 912 = 5016 bytes.
			for (int off = 0, segment = 0; off < plain.length; off += SEGMENT, segment++) {
				int n = Math.min(SEGMENT, plain.length - off);
				md.update(keyDataSalt);
				// The IV of segment i is SHA-512(keyDataSalt + i as 4 little-endian bytes), and
				// encrypt keeps its first 16 bytes.
				byte[] iv = md.digest(le32(segment));
				pkg.write(encrypt(secretKey, iv, Arrays.copyOfRange(plain, off, off + n)));
			}
			byte[] encryptedPackage = pkg.toByteArray();

			// data integrity: an HMAC of the encrypted package under a random key
			byte[] hmacKey = randomBytes(HASH_SIZE);
			Mac mac = Mac.getInstance("HmacSHA512");
			mac.init(new SecretKeySpec(hmacKey, "HmacSHA512"));
			// The HMAC covers the whole stream, including the 8-byte size prefix.
			byte[] hmacValue = mac.doFinal(encryptedPackage);
			// Both HMAC values are encrypted with the secret key, with IVs derived from the
			// key-data salt and a fixed block, in the same way as the segment IVs.
			byte[] encryptedHmacKey = encrypt(secretKey, blockIv(md, keyDataSalt, HMAC_KEY_BLOCK), hmacKey);
			byte[] encryptedHmacValue = encrypt(secretKey, blockIv(md, keyDataSalt, HMAC_VALUE_BLOCK), hmacValue);

			// the password's key encryptor
			byte[] salt = randomBytes(16);
			md.update(salt);
			// The hash starts as SHA-512(salt + UTF-16LE password); each round then hashes the
			// round index, as 4 little-endian bytes, followed by the previous hash, the same order
			// agileKey in OoxmlFileReader repeats.
			byte[] hash = md.digest(password.getBytes(StandardCharsets.UTF_16LE));
			for (int i = 0; i < SPIN_COUNT; i++) {
				md.update(le32(i));
				hash = md.digest(hash);
			}
			// A random verifier and its SHA-512 hash are stored under two different
			// password-derived keys; a reader that decrypts both and finds them matching knows the
			// password is right before it uses the secret key.
			byte[] verifierInput = randomBytes(16);
			byte[] verifierHash = MessageDigest.getInstance("SHA-512").digest(verifierInput);
			byte[] encVerifierInput = encrypt(blockKey(md, hash, VERIFIER_INPUT_BLOCK), salt, verifierInput);
			byte[] encVerifierHash = encrypt(blockKey(md, hash, VERIFIER_VALUE_BLOCK), salt, verifierHash);
			// The secret key is encrypted under a third password-derived key; the salt serves as
			// the IV for all three values, cut to 16 bytes.
			byte[] encKeyValue = encrypt(blockKey(md, hash, KEY_VALUE_BLOCK), salt, secretKey);

			// These attributes are shared by keyData and encryptedKey; they are built from the
			// constants, so the XML always matches the keys and blocks above.
			String common = " saltSize=\"16\" blockSize=\"" + BLOCK_SIZE + "\" keyBits=\"" + KEY_BITS
					+ "\" hashSize=\"" + HASH_SIZE + "\" cipherAlgorithm=\"AES\" cipherChaining=\"ChainingModeCBC\""
					+ " hashAlgorithm=\"SHA512\"";
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n"
					+ "<encryption xmlns=\"http://schemas.microsoft.com/office/2006/encryption\""
					+ " xmlns:p=\"http://schemas.microsoft.com/office/2006/keyEncryptor/password\">"
					+ "<keyData" + common + " saltValue=\"" + b64(keyDataSalt) + "\"/>"
					+ "<dataIntegrity encryptedHmacKey=\"" + b64(encryptedHmacKey)
					+ "\" encryptedHmacValue=\"" + b64(encryptedHmacValue) + "\"/>"
					+ "<keyEncryptors><keyEncryptor uri=\"http://schemas.microsoft.com/office/2006/keyEncryptor/password\">"
					+ "<p:encryptedKey spinCount=\"" + SPIN_COUNT + "\"" + common
					+ " saltValue=\"" + b64(salt) + "\" encryptedVerifierHashInput=\"" + b64(encVerifierInput)
					+ "\" encryptedVerifierHashValue=\"" + b64(encVerifierHash)
					+ "\" encryptedKeyValue=\"" + b64(encKeyValue) + "\"/>"
					+ "</keyEncryptor></keyEncryptors></encryption>";
			ByteArrayOutputStream info = new ByteArrayOutputStream();
			// The 8 header bytes begin with version 4.4, written as two 16-bit little-endian
			// values, which OoxmlFileReader.secretKey takes as agile encryption; the XML follows
			// directly after them.
			info.write(new byte[] {4, 0, 4, 0, 0x40, 0, 0, 0});
			info.write(xml.getBytes(StandardCharsets.UTF_8));

			// A root storage with two streams, the layout that OoxmlFileReader opens through its
			// compound document container.
			CompoundDocumentWriter writer = new CompoundDocumentWriter();
			WriterContext root = writer.createEntry("Root Entry", 5, null, -1, 0);
			root.addChild(writer.createEntry("EncryptionInfo", 2, stream(info.toByteArray()), -1, 0));
			root.addChild(writer.createEntry("EncryptedPackage", 2, stream(encryptedPackage), -1, 0));
			return writer.save(root, target, false, false);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static RandomFile stream(byte[] data) {
		return new RandomFile(data, "r", data.length);
	}

	private byte[] randomBytes(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}

	/** The key for one block of the password's key encryptor: H(hash + block), keyBits long. */
	private static byte[] blockKey(MessageDigest md, byte[] hash, byte[] block) {
		md.update(hash);
		byte[] h = md.digest(block);
		byte[] k = new byte[KEY_BITS / 8];
		for (int i = 0; i < k.length; i++) {
			k[i] = i < h.length ? h[i] : 0x36;
		}
		return k;
	}

	private static byte[] blockIv(MessageDigest md, byte[] salt, byte[] block) {
		md.update(salt);
		return md.digest(block);
	}

	/** AES-CBC with the first blockSize bytes of iv; data is padded with zeros to whole blocks. */
	private static byte[] encrypt(byte[] key, byte[] iv, byte[] data) throws Exception {
		// n is data.length rounded up to a multiple of 16 (904 becomes 912); copyOf fills the tail
		// with zeros, which is why NoPadding is used and the package records its real size.
		int n = (data.length + BLOCK_SIZE - 1) / BLOCK_SIZE * BLOCK_SIZE;
		Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(iv, BLOCK_SIZE)));
		return aes.doFinal(Arrays.copyOf(data, n));
	}

	private static String b64(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}

	/**
	 * Little-endian: 1 gives the bytes 01 00 00 00.
	 */
	private static byte[] le32(int v) {
		return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
	}

	private static byte[] le64(long v) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (v >> (8 * i));
		}
		return b;
	}

	private static byte[] readAll(File f) throws IOException {
		try (InputStream in = new FileInputStream(f)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Reads until read reports no more bytes.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}
}
