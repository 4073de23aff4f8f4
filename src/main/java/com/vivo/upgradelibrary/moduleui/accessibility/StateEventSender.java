/*
 * Sends a hover-enter accessibility event (type 128) from the owner's downloadProgressLayout when
 * run.
 */
package com.vivo.upgradelibrary.moduleui.accessibility;

final class StateEventSender implements Runnable {
    final SdkDialog owner;

    StateEventSender(SdkDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.downloadProgressLayout.sendAccessibilityEvent(128);
    }
}
