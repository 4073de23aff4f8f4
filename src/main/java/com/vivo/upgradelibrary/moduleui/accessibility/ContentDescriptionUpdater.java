/*
 * Reposts itself on the owner's handler to speak download progress at most once every 2000 ms, and
 * only while the owner's isDismissing flag is set, which ProgressBarAccessibilityDelegate raises
 * on accessibility focus. Rescheduling stops once progress reaches 100, the download is no longer
 * running or active, or the dialog is null or hidden.
 */
package com.vivo.upgradelibrary.moduleui.accessibility;

import android.os.SystemClock;

import com.vivo.upgradelibrary.common.upgrademode.download.DownloadManager;

/**
 * 下载过程中每隔两秒为无障碍服务播报一次进度
 */
final class ContentDescriptionUpdater implements Runnable {
    final SdkDialog owner;

    ContentDescriptionUpdater(SdkDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.downloadProgressLayout == null) {
            return;
        }
        // A fresh focus gain restarts the timer, so the first announcement waits 2000 ms; focus at
        // 10000 gives one at 12000 or later.
        if (this.owner.firstAnnounce) {
            this.owner.lastAnnounceTime = SystemClock.elapsedRealtime();
            this.owner.firstAnnounce = false;
        }
        if (this.owner.progressValue <= 100 && SystemClock.elapsedRealtime() - this.owner.lastAnnounceTime >= 2000) {
            if (this.owner.progressValue > 0 && this.owner.isDismissing) {
                this.owner.downloadProgressLayout.setContentDescription(this.owner.progressDescription);
                this.owner.announceForAccessibility(this.owner.downloadProgressLayout, this.owner.progressDescription);
            }
            // The timer resets even when nothing was spoken.
            this.owner.lastAnnounceTime = SystemClock.elapsedRealtime();
        }
        if (this.owner.progressValue >= 100 || !DownloadManager.getInstance().isDownloading() || !DownloadManager.getInstance().isActive() || this.owner.dialog == null || !this.owner.dialog.isShowing()) {
            return;
        }
        this.owner.handler.post(this);
    }
}
