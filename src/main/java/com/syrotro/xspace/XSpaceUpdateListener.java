package com.syrotro.xspace;

/**
 * Progress of handing a file back to the phone's private space.
 */
public interface XSpaceUpdateListener {
    void onUpdateStart();

    void onUpdateSuccess();

    /** @param errorCode 1 failed, 2 the file no longer exists, 3 not enough space */
    void onUpdateError(int errorCode);
}
