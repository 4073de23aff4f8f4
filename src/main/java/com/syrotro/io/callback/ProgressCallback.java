package com.syrotro.io.callback;

import com.syrotro.io.model.OfficeFile;

import java.util.List;

public interface ProgressCallback {

    /** Listeners that only follow the progress (a lambda of onProgress) ignore the end and the refresh. */
    default void onSuccess() {
    }

    /**
     * downloaded and totalSize are long, so sizes above Integer.MAX_VALUE bytes still fit.
     */
    void onProgress(int progress, long downloaded, long totalSize);

    /**
     * recent data refresh
     *
     * @param listFiles refreshed files
     */
    default void update(List<OfficeFile> listFiles) {
    }
}
