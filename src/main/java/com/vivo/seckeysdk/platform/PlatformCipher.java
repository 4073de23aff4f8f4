/*
 * Declares the per-user cipher operations the SDK relies on: key update and export, signing and
 * verification, RSA and AES encryption and decryption, and unique-id lookup, each answering with a
 * SecurityKeyResult, plus init with a context and name suffix and a public key hash getter.
 */
package com.vivo.seckeysdk.platform;

import android.content.Context;

import com.vivo.seckeysdk.platform.utils.SecurityKeyResult;

public interface PlatformCipher {

    SecurityKeyResult update(int userId, int keyType, byte[] data);

    SecurityKeyResult sign(int userId, byte[] data);

    SecurityKeyResult verify(int userId, int keyVersion, byte[] data);

    boolean init(Context context, String suffix);

    SecurityKeyResult encryptRsa(int userId, byte[] data);

    SecurityKeyResult decryptRsa(int userId, int keyVersion, byte[] data);

    SecurityKeyResult encryptAes(int userId, byte[] data);

    SecurityKeyResult exportKey(int userId, int keyType);

    String getPublicKeyHash();

    SecurityKeyResult decryptAes(int userId, int keyVersion, byte[] data);

    String getUniqueId();

    SecurityKeyResult fetchUniqueId(int userId);
}
