/*
 * Bundles references to the parts of a tips popup view: the text, the icon, the close image, the
 * two button texts and the button row, along with an int width value. There is no logic here, only
 * paired getters and setters.
 */
package com.torviria.widget.tipspopupwindow;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VTipsPopupWindowViewWrap{
    /**
     * Every view field stays null until its setter is called; this class neither inflates nor
     * checks anything.
     */
    private LinearLayout buttonLayout;
    private ImageView closeImage;
    private ImageView iconImage;
    private TextView mainButtonTv;
    private TextView secondaryButtonTv;
    private TextView textTv;
    /**
     * Defaults to 0 and changes only through setWidthUsed.
     */
    private int widthUsed;

    public LinearLayout getButtonLayout() {
        return this.buttonLayout;
    }

    public ImageView getCloseImage() {
        return this.closeImage;
    }

    public ImageView getIconImage() {
        return this.iconImage;
    }

    public TextView getMainButtonTv() {
        return this.mainButtonTv;
    }

    public TextView getSecondaryButtonTv() {
        return this.secondaryButtonTv;
    }

    public TextView getTextTv() {
        return this.textTv;
    }

    public int getWidthUsed() {
        return this.widthUsed;
    }

    public void setButtonLayout(LinearLayout linearLayout) {
        this.buttonLayout = linearLayout;
    }

    public void setCloseImage(ImageView imageView) {
        this.closeImage = imageView;
    }

    public void setIconImage(ImageView imageView) {
        this.iconImage = imageView;
    }

    public void setMainButtonTv(TextView textView) {
        this.mainButtonTv = textView;
    }

    public void setSecondaryButtonTv(TextView textView) {
        this.secondaryButtonTv = textView;
    }

    public void setTextTv(TextView textView) {
        this.textTv = textView;
    }

    public void setWidthUsed(int n) {
        this.widthUsed = n;
    }
}
