/*
 * Holds a translateWord string with its fromLanCode, toLan, a speakerUrl and a
 * NewTranslateBean.TransBasic, as the BaseTextTranslateBean built with 1. There are no setters
 * here, so the constructor fixes every field.
 */
package com.vivo.parttranslate.model;

import java.io.Serializable;

public class TranslateWordBean extends BaseTextTranslateBean implements Serializable {
    private String fromLanCode;
    private String translateWord;
    private String speakerUrl;
    private String toLan;
    //音标
    private NewTranslateBean.TransBasic transBasic;
    /**
     * The four String parameters share one type, so passing them out of order still compiles;
     * transBasic is kept by reference, and nothing here rejects null.
     */
    public TranslateWordBean(String fromLanCode, String translateWord, String speakerUrl, String toLan, NewTranslateBean.TransBasic transBasic){
        super(1);
        this.fromLanCode = fromLanCode;
        this.translateWord = translateWord;
        this.speakerUrl = speakerUrl;
        this.toLan = toLan;
        this.transBasic = transBasic;
    }

    public String getFromLanCode() {
        return fromLanCode;
    }

    public String getSpeakerUrl() {
        return speakerUrl;
    }

    public String getToLan() {
        return toLan;
    }

    public NewTranslateBean.TransBasic getTransBasic() {
        return transBasic;
    }

    public String getTranslateWord() {
        return translateWord;
    }

    @Override
    public String toString() {
        return "TranslateWordBean{" +
                "fromLanCode='" + fromLanCode + '\'' +
                "translateWord='" + translateWord + '\'' +
                ", speakerUrl='" + speakerUrl + '\'' +
                ", toLan='" + toLan + '\'' +
                '}';
    }
}
