/*
 * Declares the same fifteen playback and display callbacks as PushListener, without
 * RemoteException. The flag of onPushResult is named manual here but result in PushListener.
 */
package app.callback;

import app.ipc.PositionInfo;

public interface PushCallback {
    void onPushResult(boolean manual);
    void updatePositionInfo(PositionInfo positionInfo);
    void onPlayStateChange(boolean play);
    void onPre();
    void onNext();
    void showPlaylist();
    void onStopPush();
    void onComplete();
    void onPptPlay();
    void onPptStop();
    void onSeekResult(boolean result);
    void onCommand(String command);
    void onVideoPreviewPlay();
    void onAppMovedToVirtualDisplay(String packagename);
    void onAppMovedToForeground(String packagename);
}
