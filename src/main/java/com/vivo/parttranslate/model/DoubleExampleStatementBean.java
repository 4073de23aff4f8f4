/*
 * Groups a list of NewTranslateBean.BlngSentsBean examples with a sourceText and a toLan string,
 * as the BaseTextTranslateBean built with 3.
 */
package com.vivo.parttranslate.model;

import java.io.Serializable;
import java.util.List;

public class DoubleExampleStatementBean extends BaseTextTranslateBean implements Serializable{
    //例句
    private List<NewTranslateBean.BlngSentsBean> examples;
    private String sourceText;
    private String toLan;
    /**
     * There are no setters here, so the constructor fixes all three fields; the list is stored as
     * passed, so later changes the caller makes to it show through getExamples.
     */
    public DoubleExampleStatementBean(List<NewTranslateBean.BlngSentsBean> examples, String sourceText, String toLan) {
        super(3);
        this.examples = examples;
        this.sourceText = sourceText;
        this.toLan = toLan;
    }

    public List<NewTranslateBean.BlngSentsBean> getExamples() {
        return examples;
    }

    public String getSourceText() {
        return sourceText;
    }

    public String getToLan() {
        return toLan;
    }

    @Override
    public String toString() {
        return "DoubleExampleStatementBean{" +
                "examples=" + examples +
                ", sourceText='" + sourceText + '\'' +
                ", toLan='" + toLan + '\'' +
                '}';
    }
}
