/*
 * Writes bytes into a Parcel as shared memory, reads them back, and frees the region.
 */
package com.vivo.vcodetransfer.ashmem;

import android.os.Parcel;

import androidx.annotation.NonNull;

interface AshMemStrategy {
    byte[] read(@NonNull Parcel source);

    void write(@NonNull byte[] data, @NonNull Parcel dest, int flags);

    void release();
}
