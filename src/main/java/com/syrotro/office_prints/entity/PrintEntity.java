/*
 * Plain mutable holder for print settings: header and footer kinds, a current sheet number, a
 * total page count and a type, each private and reached through its getter and setter.
 */
package com.syrotro.office_prints.entity;

public class PrintEntity {
    //页眉
    private int headerType = 0;
    //页脚
    private int footerType = 0;
    //表格信息
    private int currentSheetNum;
    private int totlePage;

    /**
     * Starts at 1, while the header and footer kinds start at 0 and the sheet number and totlePage
     * keep the int default of 0.
     */
    private int type = 1;

    public int getCurrentSheetNum() {
        return currentSheetNum;
    }

    public int getFooterType() {
        return footerType;
    }

    public int getHeaderType() {
        return headerType;
    }

    public int getTotlePage() {
        return totlePage;
    }

    public int getType() {
        return type;
    }

    public void setCurrentSheetNum(int currentSheetNum) {
        this.currentSheetNum = currentSheetNum;
    }

    public void setFooterType(int footerType) {
        this.footerType = footerType;
    }

    public void setHeaderType(int headerType) {
        this.headerType = headerType;
    }

    public void setTotlePage(int totlePage) {
        this.totlePage = totlePage;
    }

    public void setType(int type) {
        this.type = type;
    }
}
