package com.vivo.services.cipher.utils;

/**
 * Stand-in for the phone maker's system result of a hardware-key operation (the maker's system
 * returns it; this system has no such service, so none is ever returned): result code, data,
 * key version, device id, public key hash and whether the key must be updated.
 */
public class VivoSecurityKeyResult {
    public int resultCode;
    public byte[] operateData;
    public int keyVersion;
    public String uniqueId;
    public byte[] publicKeyHash;
    public int needUpdateKey;
}
