package com.syrotro.io.callback;

import com.syrotro.io.model.OfficeFile;

import java.util.List;

public interface ProgressCallback {

    void onSuccess();

    /**
     * downloaded and totalSize are long, so sizes above Integer.MAX_VALUE bytes still fit.
     */
    void onProgress(int progress, long downloaded, long totalSize);

    /**
     * recent data refresh
     *
     * @param listFiles refreshed files
     */
    void update(List<OfficeFile> listFiles);
}
