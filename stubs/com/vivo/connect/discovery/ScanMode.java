package com.vivo.connect.discovery;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the phone maker's connection SDK value marker: the scan mode (ScanOptions).
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ScanMode {
}
