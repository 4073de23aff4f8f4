/*
 * Sends a hover-enter accessibility event (type 128) from the owner's contentView when run.
 */
package com.vivo.upgradelibrary.moduleui.accessibility;

final class ViewEventSender implements Runnable {
    final SdkDialog owner;

    ViewEventSender(SdkDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.contentView.sendAccessibilityEvent(128);
    }
}
