/*
 * Holds one stored signature record as a LitePal model, with a name, a string of signature data
 * and a long time value, each read and written through plain getters and setters.
 */
package com.syrotro.pdf.dao;

import org.litepal.crud.LitePalSupport;

public class PdfSignInfo extends LitePalSupport {

    private long id;//当前字段用于指定此表内数据的唯一id，即主键
    private String signName;
    private String signData;
    private long signTime;

    /**
     * LitePal creates instances through a no-argument constructor when it loads rows, so this
     * constructor should be kept.
     */
    public PdfSignInfo() {

    }

    public long getId() {
        return id;
    }

    public String getSignName() {
        return signName;
    }

    public String getSignData() {
        return signData;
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
