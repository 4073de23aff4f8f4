/*
 * Declares what a playback container exposes: play state, navigation, page count, index mapping,
 * its parent view and shapes, key forwarding and a Projector listener hook.
 */
package emo.pg.animatic;

import android.view.KeyEvent;
import android.view.View;

import app.editor.ShapeObject;

import java.util.Hashtable;

public interface PlaybackHost {
    boolean isAutoPlay();

    Hashtable<Integer, Integer> getIndexMap();

    int mapIndex(int i);

    void setObjectListener(Projector.PlaybackListener playbackListener);

    ShapeObject[] getObjects3();

    View getParent();

    boolean isRunning();

    boolean isPaused();

    void onKeyEvent(int i, KeyEvent keyEvent);

    int getCurrentIndex();

    void next();

    void previous();

    void quit();

    void show();

    int getPageCount();
}
