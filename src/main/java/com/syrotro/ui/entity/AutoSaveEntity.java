/*
 * Serializable holder for auto-save and layout flags plus a page position and a background
 * setting, with plain getters and setters and no other logic. The booleans start false, the page
 * position starts at 0 and the background value starts at -1 until set.
 */
package com.syrotro.ui.entity;

import java.io.Serializable;

public class AutoSaveEntity implements Serializable {
    private boolean autoSave;
    private boolean isFirstTimeShow;
    private boolean isShowAutoSaveLayout;
    private int viewPageShowPosition = 0;
    private int setBackgroundWhite = -1;

    public AutoSaveEntity() {

    }

    public boolean isFirstTimeShow() {
        return isFirstTimeShow;
    }

    public boolean isAutoSave() {
        return autoSave;
    }

    /**
     * Returns the raw int as stored, which is -1 if setSetBackgroundWhite was never called.
     */
    public int isSetBackgroundWhite() {
        return setBackgroundWhite;
    }

    public boolean isShowAutoSaveLayout() {
        return isShowAutoSaveLayout;
    }

    public int getViewPageShowPosition() {
        return viewPageShowPosition;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    public void setFirstTimeShow(boolean firstTimeShow) {
        isFirstTimeShow = firstTimeShow;
    }

    public void setSetBackgroundWhite(int setBackgroundWhite) {
        this.setBackgroundWhite = setBackgroundWhite;
    }

    public void setShowAutoSaveLayout(boolean showAutoSaveLayout) {
        isShowAutoSaveLayout = showAutoSaveLayout;
    }

    public void setViewPageShowPosition(int viewPageShowPosition) {
        this.viewPageShowPosition = viewPageShowPosition;
    }
}
