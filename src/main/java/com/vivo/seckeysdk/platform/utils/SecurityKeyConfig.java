/*
 * Holds the settings for one key use: names, label, size, version, expiry, mode, tag, alias,
 * timestamp and packed per-key-type flags, with expiry defaulting to Long.MAX_VALUE and mode to 2.
 * Setting the full name also derives the short name, and getByteAt reads one flag byte per key
 * type. Each instance builds its own PlatformCipher at construction through createPlatform, which
 * returns a SecurityKeyProxy.
 */
package com.vivo.seckeysdk.platform.utils;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.seckeysdk.platform.PlatformCipher;

public class SecurityKeyConfig {
    private String alias;
    private Context context;
    private String fullName;
    private String keyName;
    private String label;
    private int keySize;
    private String shortName;
    private long expiryTime = Long.MAX_VALUE;
    private int mode = 2;
    private int version;
    private int packedFlags;
    private String tagName;
    /**
     * Initialized while the object is being constructed, so a same-package subclass that overrides
     * createPlatform runs it before its own fields are set.
     */
    private PlatformCipher platform = createPlatform();
    private long timestamp;

    PlatformCipher createPlatform() {
        return new SecurityKeyProxy();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
        computeShortName(fullName);
    }

    // Keeps the part after the last '.', cut to 15 characters when longer than 16.
    private void computeShortName(String shortName) {
        if (shortName != null && !TextUtils.isEmpty(shortName)) {
            // 46 is the character code of '.'; for "x.y.MyVeryLongActivityName" the tail has 22
            // characters and becomes "MyVeryLongActiv", while a tail of exactly 16 characters
            // stays whole.
            int index = shortName.lastIndexOf(46);
            if (index != -1) {
                this.shortName = shortName.substring(index + 1);
            } else {
                this.shortName = shortName;
            }
        } else {
            // Null or empty names become "unknown" and skip the length cut.
            this.shortName = "unknown";
            return;
        }
        if (this.shortName.length() > 16) {
            this.shortName = this.shortName.substring(0, 15);
        }
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setKeySize(int keySize) {
        this.keySize = keySize;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Context getContext() {
        return this.context;
    }

    public String getFullName() {
        return this.fullName;
    }

    public String getKeyName() {
        return this.keyName;
    }

    public String getLabel() {
        return this.label;
    }

    public int getKeySize() {
        return this.keySize;
    }

    public int getVersion() {
        return this.version;
    }

    public long getExpiryTime() {
        return this.expiryTime;
    }

    public int getMode() {
        return this.mode;
    }

    public String getTagName() {
        return this.tagName;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getAlias() {
        return this.alias;
    }

    public String getShortName() {
        return this.shortName;
    }

    public void setPackedFlags(int packedFlags) {
        this.packedFlags = packedFlags;
    }

    /**
     * Picks byte 0, 1 or 2 of packedFlags for key type 1, 2 or 4, which are the EK, SK and VK ids
     * in SecurityKeyProxy; any other type gives 0. For packedFlags 0x030201, type 2 yields 2 and
     * type 4 yields 3.
     */
    public int getByteAt(int keyType) {
        int shifted;
        if (keyType == 1) {
            shifted = this.packedFlags;
        } else if (keyType == 2) {
            shifted = this.packedFlags >> 8;
        } else if (keyType != 4) {
            return 0;
        } else {
            shifted = this.packedFlags >> 16;
        }
        return shifted & 255;
    }

    public PlatformCipher getPlatform() {
        return this.platform;
    }
}
