package com.torviria.widget.popup;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the maker's UI library drop-down row data: title, left icon, enabled and
 * selected state.
 */
public class VDropDownListItem {

    private String mTitle;
    private Drawable mLeftIcon;
    private boolean mItemEnable = true;
    private boolean mItemSelected;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public Drawable getLeftIcon() {
        return mLeftIcon;
    }

    public void setLeftIcon(Drawable leftIcon) {
        mLeftIcon = leftIcon;
    }

    public boolean isItemEnable() {
        return mItemEnable;
    }

    public void setItemEnable(boolean itemEnable) {
        mItemEnable = itemEnable;
    }

    public boolean isItemSelected() {
        return mItemSelected;
    }

    public void setItemSelected(boolean itemSelected) {
        mItemSelected = itemSelected;
    }
}
