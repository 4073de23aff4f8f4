/*
 * Mutable holder that pairs an AsrInfo from the imported speech SDK with two intermediate strings,
 * intermediateText and intermediateTranContent, and an int cardType. Three constructors cover
 * separate uses: an empty one whose fields are filled later through setters, one that takes only
 * the two strings, and one that takes only recordEndByCallFlag.
 */
package com.vivo.parttranslate.audio;

import com.vivo.speechsdk.core.portinglayer.bean.AsrInfo;

import java.io.Serializable;

public class MyAsrInfoBean implements Serializable {
    private int cardType;
    private String intermediateText;
    private String intermediateTranContent;
    private AsrInfo asrInfo;
    /**
     * Starts false and has a getter but no setter, so the boolean constructor is the only place it
     * can become true.
     */
    private boolean recordEndByCallFlag = false;

    public MyAsrInfoBean(){}

    public MyAsrInfoBean(String text, String content) {
        this.intermediateText = text;
        this.intermediateTranContent = content;
    }

    public MyAsrInfoBean(boolean recordEndByCallFlag) {
        this.recordEndByCallFlag = recordEndByCallFlag;
    }

    public AsrInfo getAsrInfo() {
        return asrInfo;
    }

    public int getCardType() {
        return cardType;
    }

    public String getIntermediateText() {
        return intermediateText;
    }

    public String getIntermediateTranContent() {
        return intermediateTranContent;
    }

    public boolean getRecordEndByCallFlag() {
        return recordEndByCallFlag;
    }

    public void setAsrInfo(AsrInfo asrInfo) {
        this.asrInfo = asrInfo;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setIntermediateText(String intermediateText) {
        this.intermediateText = intermediateText;
    }

    public void setIntermediateTranContent(String intermediateTranContent) {
        this.intermediateTranContent = intermediateTranContent;
    }

    /**
     * Prints cardType and the two intermediate strings only; asrInfo and recordEndByCallFlag do
     * not appear in the output.
     */
    @Override
    public String toString() {
        return "MyAsrInfoBean{" +
                "cardType=" + cardType +
                ", intermediateText=" + intermediateText +
                ", intermediateTranContent=" + intermediateTranContent +
                '}';
    }
}
