package com.syrotro.Interface;

/**
 * Told when the saved signatures have changed (one was created or deleted).
 */
public interface SignatureChangeListener {
    void signatureChange();
}
