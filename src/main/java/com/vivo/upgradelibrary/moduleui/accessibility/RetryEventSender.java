/*
 * Sends a hover-enter accessibility event (type 128) from the owner's errorMessageView when run.
 */
package com.vivo.upgradelibrary.moduleui.accessibility;

final class RetryEventSender implements Runnable {
    final SdkDialog owner;

    RetryEventSender(SdkDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.errorMessageView.sendAccessibilityEvent(128);
    }
}
