/*
 * Event strings from the media observer; only MTP triggers a FileRepository refresh.
 */
package com.syrotro.android.file.repository;

public interface Transport {
    String MTP = "mtp";
    String UNMTP = "unmtp";
}
