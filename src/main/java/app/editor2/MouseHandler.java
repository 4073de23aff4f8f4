/*
 * Pointer input arrives through onTouch, with an int subtype, and through onMove, both with the
 * MotionEvent; onPress, onRelease and onCancel carry no event data.
 */
package app.editor2;

import android.view.MotionEvent;

/**
     这是鼠标事件的处理接口，接收用户的输入并进行编辑器内部的更新，例如移动或者改变选区
     **/
public interface MouseHandler {
    void onPress();
    void onRelease();
    void onCancel();
    void onTouch(MotionEvent pEvent, int pSubtype);
    void dispose();
    void onMove(MotionEvent event);
    boolean isVisible();
}
