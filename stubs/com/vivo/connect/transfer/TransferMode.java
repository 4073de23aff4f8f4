package com.vivo.connect.transfer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the phone maker's connection SDK value marker: the transfer layer of a connection.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface TransferMode {
}
