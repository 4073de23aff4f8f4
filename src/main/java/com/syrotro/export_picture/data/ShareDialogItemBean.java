/*
 * Data holder for one share-dialog entry: an id, an image resource, a function name, a background
 * resource and a status flag, each read and written through a plain getter and setter.
 */
package com.syrotro.export_picture.data;

import com.syrotro.office.home.ui.R;

public class ShareDialogItemBean{
    /**
     * 编号
     */
    private int id;
    /**
     * 图片资源
     */
    private int imgResource;

    private String fucName;
    /**
     * Starts as a drawable from the home UI module's resources until setBackgroundRes replaces it.
     */
    private int backgroundRes = R.drawable.yozo;


    private boolean status;

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public String getFucName() {
        return fucName;
    }

    public int getId() {
        return id;
    }

    public int getImgResource() {
        return imgResource;
    }

    public boolean isStatus() {
        return status;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public void setFucName(String fucName) {
        this.fucName = fucName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgResource(int imgResource) {
        this.imgResource = imgResource;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
