/*
 * Implements PlatformCipher by passing each keyed operation through reflection to a platform
 * method named vivoSecurityKeyOperate. On API 27 and older it is called on the IKeystoreService
 * binder read from KeyStore's mBinder field, and on newer releases on a
 * com.vivo.services.cipher.utils.SecurityKeyProxy instance made in the constructor. init has to
 * run first, because the package name and the Base64 signing public key sent with each request
 * both come from the context it stores. Public methods check input lengths and take the operation,
 * algorithm and key type codes from the nested enums. invokeOperation turns whichever result class
 * comes back into a SecurityKeyResult.
 */
package com.vivo.seckeysdk.platform.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.seckeysdk.platform.PlatformCipher;
import com.vivo.seckeysdk.utils.ByteUtils;
import com.vivo.seckeysdk.utils.LogUtils;
import com.vivo.seckeysdk.utils.ReflectUtils;
import com.vivo.services.cipher.utils.VivoSecurityKeyResult;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

public class SecurityKeyProxy implements PlatformCipher {
    private Context context = null;
    private String packageName = null;
    /**
     * Only set on API 27 and older; newer releases leave it null and use service instead.
     */
    private Object keyStoreBinder;
    private Object service;
    private String serviceClassName;
    /**
     * Caches computeKeyHash for getPublicKeyHash and stays empty until a hash has been computed.
     */
    private String uniqueIdCache;

    public SecurityKeyProxy() {
        this.service = null;
        this.serviceClassName = "";
        this.keyStoreBinder = null;
        this.uniqueIdCache = "";
        // Up to API 27 the keystore binder is used, later the vivo cipher service.
        if (Build.VERSION.SDK_INT <= 27) {
            this.serviceClassName = "android.security.KeyStore";
            Object proxy = ReflectUtils.invokeStaticMethod("android.security.KeyStore", "getInstance", new Class[0], new Object[0]);
            this.service = proxy;
            // invokeOperation calls IKeystoreService methods on this binder rather than on the
            // KeyStore object kept in service.
            this.keyStoreBinder = ReflectUtils.getFieldValue(this.serviceClassName, proxy, "mBinder");
            return;
        }
        this.serviceClassName = "com.vivo.services.cipher.utils.SecurityKeyProxy";
        this.service = ReflectUtils.newInstance("com.vivo.services.cipher.utils.SecurityKeyProxy");
    }


    /**
     * Ordinals are sent as the operation code, so the order matters: ENCRYPT is 1, DECRYPT 2, SIGN
     * 3, VERIFY 4, UPDATE 5, GET_UNIQUE_ID 7 and EXPORT_KEY 10.
     */
    public enum OperateType {
        NONE,
        ENCRYPT,
        DECRYPT,
        SIGN,
        VERIFY,
        UPDATE,
        UPDATE_WITH_NAME,
        GET_UNIQUE_ID,
        WRITE_SFS,
        READ_SFS,
        EXPORT_KEY,
        END;

    }

    /**
     * Ordinals serve as the algorithm code, with AES as 1 and RSA as 2, while update, sign,
     * verify, exportKey and fetchUniqueId send 0.
     */
    public enum EncryptType {
        NONE,
        AES,
        RSA,
        END;
    }

    /**
     * The ids, not the ordinals, are the key type codes, and the two differ for VK (ordinal 3, id
     * 4). sign passes SK.ordinal(), which is 2, the same as its id.
     */
    public enum KeyType {
        NONE(0),
        EK(1),
        SK(2),
        VK(4),
        END(5);
        private int id;

        private KeyType(int id) {
            this.id = id;
        }

        int getId() {
            return this.id;
        }
    }

    /**
     * Both branches send the same nine arguments in the same order and differ only in interface
     * name and receiver. The package name and signing key may be null and are passed on unchanged.
     */
    private SecurityKeyResult invokeOperation(int userId, int opType, int algo,
                                              int keyType, String pkgName, int keyVersion,
                                              String name, String signature, byte[] data) {
        Object o;
        if (Build.VERSION.SDK_INT <= 27) {
            o = ReflectUtils.invokeMethod("android.security.IKeystoreService", "vivoSecurityKeyOperate", this.keyStoreBinder,
                    new Class[]{int.class, int.class, int.class, int.class, String.class, int.class, String.class, String.class, byte[].class},
                    new Object[]{userId, opType, algo, keyType, pkgName, keyVersion, name, signature, data});
        } else {
            o = ReflectUtils.invokeMethod(this.serviceClassName, "vivoSecurityKeyOperate", getService(),
                    new Class[]{int.class, int.class, int.class, int.class, String.class, int.class, String.class, String.class, byte[].class},
                    new Object[]{userId, opType, algo, keyType, pkgName, keyVersion, name, signature, data});
        }
        return toResult(o);
    }

    private SecurityKeyResult decryptData(int userId, int encryptType, int keyType, int keyVersion, String name, byte[] data) {
        String signaturePublicKey = getSignaturePublicKey();
        String pkgName = getPackageName();
        // Decryption allows 16 more bytes than encryption for AES (204816 against 204800) and 11
        // more for RSA (256 against 245). Any other encryptType is only checked for being
        // non-empty.
        if (data == null || data.length == 0 || ((encryptType == EncryptType.AES.ordinal() && data.length > 204816) || (encryptType == EncryptType.RSA.ordinal() && data.length > 256))) {
            LogUtils.warn("SecurityKeyProxy", "input data error");
            return new SecurityKeyResult(-201);
        }
        return invokeOperation(userId, OperateType.DECRYPT.ordinal(), encryptType, keyType, pkgName, keyVersion, name, signaturePublicKey, data);
    }

    private SecurityKeyResult encryptData(int userId, int encryptType, int keyType, String name, byte[] data) {
        String signaturePublicKey = getSignaturePublicKey();
        String pkgName = getPackageName();
        if (data == null || data.length == 0 || ((encryptType == EncryptType.AES.ordinal() && data.length > 204800) || (encryptType == EncryptType.RSA.ordinal() && data.length > 245))) {
            LogUtils.warn("SecurityKeyProxy", "input data error");
            return new SecurityKeyResult(-201);
        }
        // Encryption always sends key version 0, while decryption forwards the caller's version.
        return invokeOperation(userId, OperateType.ENCRYPT.ordinal(), encryptType, keyType, pkgName, 0, name, signaturePublicKey, data);
    }

    /**
     * Either result class maps field by field, and null or any other object becomes code -1000.
     */
    private SecurityKeyResult toResult(Object obj) {
        SecurityKeyResult securityKeyResult = null;
        if (obj instanceof VivoSecurityKeyResult) {
            VivoSecurityKeyResult vivoSecurityKeyResult = (VivoSecurityKeyResult) obj;
            securityKeyResult = new SecurityKeyResult(vivoSecurityKeyResult.resultCode, vivoSecurityKeyResult.operateData, vivoSecurityKeyResult.keyVersion, vivoSecurityKeyResult.uniqueId, vivoSecurityKeyResult.publicKeyHash, vivoSecurityKeyResult.needUpdateKey);
        } else if (obj instanceof android.security.keymaster.VivoSecurityKeyResult) {
            android.security.keymaster.VivoSecurityKeyResult keymasterResult = (android.security.keymaster.VivoSecurityKeyResult) obj;
            securityKeyResult = new SecurityKeyResult(keymasterResult.resultCode, keymasterResult.operateData, keymasterResult.keyVersion, keymasterResult.uniqueId, keymasterResult.publicKeyHash, keymasterResult.needUpdateKey);
        }
        return securityKeyResult == null ? new SecurityKeyResult(-1000) : securityKeyResult;
    }

    private Object getService() {
        return this.service;
    }

    /**
     * Prefers the name fixed by init, which may carry a suffix. Before init both packageName and
     * context are null, so this returns null.
     */
    private String getPackageName() {
        String cached = this.packageName;
        if (cached != null) {
            return cached;
        }
        Context ctx = this.context;
        if (ctx != null) {
            return ctx.getPackageName();
        }
        return null;
    }

    /**
     * Flag 64 is PackageManager.GET_SIGNATURES, and only the first signature's public key is used,
     * fetched by calling Signature's getPublicKey through reflection. Base64 flag 0 is DEFAULT, so
     * the string includes line breaks, and computeKeyHash hashes it as it is. Every caught
     * exception, a missing key or an empty signature list yields null.
     */
    private String getSignaturePublicKey() {
        String encodedKey = null;
        Context ctx = this.context;
        if (ctx == null) {
            LogUtils.warn("SecurityKeyProxy", "SecurityKeyContext is null");
            return null;
        }
        String pkgName = ctx.getPackageName();
        PackageManager packageManager = ctx.getPackageManager();
        if (pkgName == null || packageManager == null) {
            return null;
        }
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 64);
            if (packageInfo != null && packageInfo.signatures.length > 0) {
                PublicKey publicKey = (PublicKey) ReflectUtils.invokeClassMethod(Signature.class, "getPublicKey", packageInfo.signatures[0], new Class[0], new Object[0]);
                if (publicKey != null) {
                    encodedKey = new String(Base64.encode(publicKey.getEncoded(), 0));
                }
                return encodedKey;
            }
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error("SecurityKeyProxy", "NameNotFoundException", e);
            return null;
        } catch (Exception e) {
            LogUtils.error("SecurityKeyProxy", "Exception", e);
            return null;
        }
    }

    @Override
    public SecurityKeyResult update(int userId, int keyType, byte[] data) {
        String signaturePublicKey = getSignaturePublicKey();
        String pkgName = getPackageName();
        // Only null is rejected here; an empty array is forwarded, with algorithm 0 and no name.
        if (data == null) {
            LogUtils.warn("SecurityKeyProxy", "input data error");
            return new SecurityKeyResult(-201);
        }
        return invokeOperation(userId, OperateType.UPDATE.ordinal(), 0, keyType, pkgName, 0, null, signaturePublicKey, data);
    }


    @Override
    public SecurityKeyResult sign(int userId, byte[] data) {
        String signaturePublicKey = getSignaturePublicKey();
        String pkgName = getPackageName();
        // Sign input is capped at 204800 bytes.
        if (data == null || data.length == 0 || data.length > 204800) {
            LogUtils.warn("SecurityKeyProxy", "input data error");
            return new SecurityKeyResult(-201);
        }
        return invokeOperation(userId, OperateType.SIGN.ordinal(), 0, KeyType.SK.ordinal(), pkgName, 0, null, signaturePublicKey, data);
    }


    @Override
    public SecurityKeyResult verify(int userId, int keyVersion, byte[] data) {
        String signPubKey = this.getSignaturePublicKey();
        String packageName = this.getPackageName();
        // 205056 is 256 bytes above the 204800 limit that sign applies.
        if (data != null && data.length != 0 && data.length <= 205056) {
            return this.invokeOperation(userId, OperateType.VERIFY.ordinal(), 0, KeyType.VK.getId(),
                    packageName, keyVersion, null, signPubKey, data);
        } else {
            LogUtils.warn("SecurityKeyProxy", "input data error");
            return new SecurityKeyResult(-201);
        }
    }

    @Override
    public boolean init(Context context, String suffix) {
        if (context == null) {
            return false;
        }
        this.context = context;
        this.packageName = context.getPackageName();
        // A context whose package is "android" needs a suffix, so "keys" gives "android.keys".
        // With a null suffix init returns false, but context and packageName are already stored.
        if (this.packageName.equals("android")) {
            if (suffix != null) {
                this.packageName = this.packageName + "." + suffix;
            } else {
                return false;
            }
        }
        return true;
    }


    @Override
    public SecurityKeyResult encryptRsa(int userId, byte[] data) {
        // RSA encryption uses key type VK (4), while decryptRsa uses SK (2); both AES directions
        // use EK (1).
        return encryptData(userId, EncryptType.RSA.ordinal(), KeyType.VK.getId(), null, data);
    }

    @Override
    public SecurityKeyResult decryptRsa(int userId, int keyVersion, byte[] data) {
        return decryptData(userId, EncryptType.RSA.ordinal(), KeyType.SK.getId(), keyVersion, null, data);
    }

    @Override
    public SecurityKeyResult encryptAes(int userId, byte[] data) {
        return encryptData(userId, EncryptType.AES.ordinal(), KeyType.EK.getId(), null, data);
    }

    @Override
    public SecurityKeyResult exportKey(int userId, int keyType) {
        String signPubKey = getSignaturePublicKey();
        String packageName = getPackageName();
        // No payload is sent, and keyType goes through unchecked.
        return this.invokeOperation(userId, OperateType.EXPORT_KEY.ordinal(), 0, keyType, packageName, 0,
                null, signPubKey, null);
    }

    @Override
    public String getPublicKeyHash() {
        // An empty hash, as when no context is set, is recomputed on the next call instead of
        // staying cached.
        if (TextUtils.isEmpty(this.uniqueIdCache)) {
            this.uniqueIdCache = computeKeyHash();
        }
        return this.uniqueIdCache;
    }

    @Override
    public SecurityKeyResult decryptAes(int userId, int keyVersion, byte[] data) {
        return decryptData(userId, EncryptType.AES.ordinal(), KeyType.EK.getId(), keyVersion, null, data);
    }

    @Override
    public String getUniqueId() {
        // Called with no arguments on service, which on API 27 and older is the KeyStore instance;
        // a null result becomes an empty string.
        Object result = ReflectUtils.invokeMethod(this.serviceClassName, "vivoKeystoreGetUniqueID", getService(),
                new Class[0], new Object[0]);
        return result == null ? "" : (String) result;
    }

    @Override
    public SecurityKeyResult fetchUniqueId(int userId) {
        String signPubKey = this.getSignaturePublicKey();
        String packageName = this.getPackageName();
        // Key type 0 is KeyType.NONE, and no payload is sent.
        return this.invokeOperation(userId, OperateType.GET_UNIQUE_ID.ordinal(), 0, 0,
                packageName, 0, null, signPubKey, null);
    }

    /**
     * SHA-256 over the bytes of the Base64 signing key string, returned as hex by ByteUtils. The
     * result is empty when there is no signing key or the digest throws.
     */
    public String computeKeyHash() {
        String errorMsg = "Error: ";
        String result = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            String signPubKey = this.getSignaturePublicKey();
            if (signPubKey == null) {
                return result;
            } else {
                messageDigest.update(signPubKey.getBytes());
                byte[] hashResultBytes = messageDigest.digest();
                result = ByteUtils.toHexString(hashResultBytes);
            }
        } catch (NoSuchAlgorithmException e) {
            errorMsg += e.getMessage();
            LogUtils.error("SecurityKeyProxy", errorMsg, e);
        } catch (Exception e) {
            errorMsg += e.getMessage();
            LogUtils.error("SecurityKeyProxy", errorMsg, e);
        }
        return result;
    }
}
