/*
 * Lists the operations callers receive through AidlFileSystem.execute: a health check, shutdown,
 * thumbnail access, and per-path record changes for open, test-open, star and delete. Only the
 * thumbnail methods declare RemoteException.
 */
package com.syrotro.android.file.aidl;

import android.graphics.Bitmap;
import android.os.RemoteException;

import androidx.annotation.Nullable;

public interface FileSdk {


    boolean isNormal();


    void destroy();

    boolean hasFileThumbnail(String filePath) throws RemoteException;


    @Nullable
    Bitmap getFileThumbnail(String filePath) throws RemoteException;


    void updateFileThumbnail(String filePath, Bitmap bitmap) throws RemoteException;

    String getFileRecordInfo(String filePath);

    void deleteFileRecord(String filePath);

    void recordFileOpen(String filePath);

    void testRecordFileOpen(String filePath);

    void recordFileStar(String filePath);

    void recordFileStarCancel(String filePath);
}
