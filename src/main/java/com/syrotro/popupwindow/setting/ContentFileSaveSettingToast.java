package com.syrotro.popupwindow.setting;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * The hint popup about where content files are saved; the frame and the text reader close it
 * (isShowing, dismiss) when they leave.
 */
public class ContentFileSaveSettingToast extends PopupWindow {

    public ContentFileSaveSettingToast(Context context) {
        super(context);
    }
}
