package com.syrotro.android.file.utils;

import androidx.databinding.ObservableField;

/**
 * Shared state of the file module: the Android/data folder whose access the system picker is
 * asked for (HighAndroidDataDocumentUtils keeps it until the picker answers).
 */
public class AndroidFileModuleLiveDataManager {
    private static final AndroidFileModuleLiveDataManager INSTANCE = new AndroidFileModuleLiveDataManager();

    public final ObservableField<String> highAndroidDataPath = new ObservableField<>();

    public static AndroidFileModuleLiveDataManager getInstance() {
        return INSTANCE;
    }
}
