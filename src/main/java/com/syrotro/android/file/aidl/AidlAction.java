/*
 * Names the actions understood by AidlRequestProcessor. Each constant's value equals its name, and
 * these strings travel inside the request JSON.
 */
package com.syrotro.android.file.aidl;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({
        AidlAction.IS_CONNECT,
        AidlAction.GET_FILE_RECORD_INFO,
        AidlAction.DELETE_FILE_RECORDS,
        AidlAction.OPEN_FILE,
        AidlAction.TEST_OPEN_FILE,
        AidlAction.STAR_FILE,
        AidlAction.STAR_FILE_CANCEL

})
@Retention(RetentionPolicy.SOURCE)
public @interface AidlAction {
    String IS_CONNECT = "IS_CONNECT";
    String GET_FILE_RECORD_INFO = "GET_FILE_RECORD_INFO";
    String DELETE_FILE_RECORDS = "DELETE_FILE_RECORDS";
    String OPEN_FILE = "OPEN_FILE";
    String TEST_OPEN_FILE = "TEST_OPEN_FILE";
    String STAR_FILE = "STAR_FILE";
    String STAR_FILE_CANCEL = "STAR_FILE_CANCEL";
}
