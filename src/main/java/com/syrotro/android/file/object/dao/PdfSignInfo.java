/*
 * A LitePal row holding one saved PDF signature, with its name, data string and timestamp.
 */
package com.syrotro.android.file.object.dao;

import org.litepal.crud.LitePalSupport;

/**
 * pdf签名信息
 * 签名名称
 * 签名时间
 * 签名数据
 */


public class PdfSignInfo extends LitePalSupport {

    /**
     * LitePal maps a long field named id to the primary key. Calling setId changes which row the
     * object refers to.
     */
    private long id;

    /**
     * The signature's data is stored as a single string.
     */
    private String signData;
    private String signName ;
    private long signTime;
    public long getId() {
        return id;
    }

    public String getSignData() {
        return signData;
    }

    public String getSignName() {
        return signName;
    }

    public long getSignTime() {
        return signTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public void setSignName(String signName) {
        this.signName = signName;
    }

    public void setSignTime(long signTime) {
        this.signTime = signTime;
    }
}
