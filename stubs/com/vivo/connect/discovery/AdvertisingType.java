package com.vivo.connect.discovery;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the phone maker's connection SDK value marker: the kind of advertising (AdvertiseOptions.advertiseType).
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AdvertisingType {
}
