/*
 * Carries one operation's outcome in final fields: result code, output bytes, key version, unique
 * id, public key hash and needUpdateKey value. The one-argument constructor builds error results
 * with null payloads and -1 for version and needUpdateKey. The Parcelable methods write and read
 * the six fields in one fixed order, so both sides must change together.
 */
package com.vivo.seckeysdk.platform.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class SecurityKeyResult implements Parcelable {
    /**
     * Declared with a raw Creator, so the overriding methods return Object and hand off to the
     * typed helpers below.
     */
    public static final Parcelable.Creator<SecurityKeyResult> CREATOR = new Parcelable.Creator() {


        @Override
        public Object createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public SecurityKeyResult readFromParcel(Parcel parcel) {
            return new SecurityKeyResult(parcel);
        }

        public SecurityKeyResult[] createArray(int size) {
            return new SecurityKeyResult[size];
        }
    };
    public final byte[] operateData;
    public final int keyVersion;
    public final int resultCode;
    public final byte[] publicKeyHash;
    public final int needUpdateKey;
    public final String uniqueId;

    public SecurityKeyResult(int resultCode, byte[] operateData, int keyVersion, String uniqueId, byte[] publicKeyHash, int needUpdateKey) {
        this.resultCode = resultCode;
        this.operateData = operateData;
        this.keyVersion = keyVersion;
        this.uniqueId = uniqueId;
        this.publicKeyHash = publicKeyHash;
        this.needUpdateKey = needUpdateKey;
    }

    /**
     * SecurityKeyProxy uses this for rejected input (-201) and for unknown or missing results
     * (-1000).
     */
    public SecurityKeyResult(int resultCode) {
        this.resultCode = resultCode;
        this.operateData = null;
        this.keyVersion = -1;
        this.uniqueId = null;
        this.publicKeyHash = null;
        this.needUpdateKey = -1;
    }

    /**
     * Reads in the order of writeToParcel, and a null array written there comes back as null from
     * createByteArray.
     */
    protected SecurityKeyResult(Parcel parcel) {
        this.resultCode = parcel.readInt();
        this.operateData = parcel.createByteArray();
        this.keyVersion = parcel.readInt();
        this.uniqueId = parcel.readString();
        this.publicKeyHash = parcel.createByteArray();
        this.needUpdateKey = parcel.readInt();
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public String getUniqueId() {
        return this.uniqueId;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        // A null parcel is skipped and nothing is written.
        if (parcel != null) {
            parcel.writeInt(this.resultCode);
            parcel.writeByteArray(this.operateData);
            parcel.writeInt(this.keyVersion);
            parcel.writeString(this.uniqueId);
            parcel.writeByteArray(this.publicKeyHash);
            parcel.writeInt(this.needUpdateKey);
        }
    }
}
