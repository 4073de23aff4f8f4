package emo.main;

import android.view.View;

/**
 * The pane of one open document (text, sheet or slides), as MainApp holds it. Actions and value
 * requests that MainApp does not answer itself are handed to the active pane.
 */
public interface ApplicationPane {

    void actionEvent(int actionId, Object value);

    Object getActionValue(int actionId, Object... args);

    Object getApplicationInfo(int infoId, Object arg);

    View getView();

    void resizeView(int width, int height);

    boolean unselect();

    void dispose();
}
