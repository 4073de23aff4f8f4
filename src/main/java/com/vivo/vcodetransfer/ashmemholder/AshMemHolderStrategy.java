/*
 * Holds one shared memory region: parcels its handle, reads its bytes, and frees it.
 */
package com.vivo.vcodetransfer.ashmemholder;

import android.os.Parcel;

import androidx.annotation.NonNull;

public interface AshMemHolderStrategy {
    void readFromParcel(@NonNull Parcel source);

    void writeToParcel(@NonNull Parcel dest, int flags);

    byte[] getData();

    void release();
}
