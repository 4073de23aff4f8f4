/*
 * Holds a sourceWord with its fromLanCode, toLanCode and a list of NewTranslateBean.PhoneticBean
 * entries, as the BaseTextTranslateBean built with 0.
 */
package com.vivo.parttranslate.model;

import java.io.Serializable;
import java.util.List;

public class TextTranslateSourceBean extends BaseTextTranslateBean implements Serializable {
    private String fromLanCode;
    private String toLanCode;
    private String sourceWord;
    private List<NewTranslateBean.PhoneticBean> phoneticBeans;
    /**
     * Arguments come as word, from code, to code, then phonetics, which is not the field order;
     * the three String parameters share one type, so a swapped pair still compiles, and the list
     * is stored as passed.
     */
    public TextTranslateSourceBean(String sourceWord, String fromLanCode, String toLanCode, List<NewTranslateBean.PhoneticBean> phoneticBeans){
        super(0);
        this.sourceWord = sourceWord;
        this.fromLanCode = fromLanCode;
        this.toLanCode = toLanCode;
        this.phoneticBeans = phoneticBeans;
    }

    public String getFromLanCode() {
        return fromLanCode;
    }

    public List<NewTranslateBean.PhoneticBean> getPhoneticBeans() {
        return phoneticBeans;
    }

    public String getSourceWord() {
        return sourceWord;
    }

    public String getToLanCode() {
        return toLanCode;
    }

    /**
     * sourceWord is the only field with a setter, so it is the only one that can change after
     * construction.
     */
    public void setSourceWord(String sourceWord) {
        this.sourceWord = sourceWord;
    }

    @Override
    public String toString() {
        return "TextTranslateSourceBean{" +
                "fromLanCode='" + fromLanCode + '\'' +
                "toLanCode='" + toLanCode + '\'' +
                ", sourceWord='" + sourceWord + '\'' +
                ", phoneticBeans=" + phoneticBeans +
                '}';
    }
}
