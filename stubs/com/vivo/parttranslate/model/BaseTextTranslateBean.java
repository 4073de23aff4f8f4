package com.vivo.parttranslate.model;

import java.io.Serializable;

/**
 * Stand-in for the phone maker's translate plug-in base of its text translation results: each
 * result says which kind of card it is (0 source text, 1 word, 2 dictionary, 3 examples, 4 web
 * interpretations).
 */
public class BaseTextTranslateBean implements Serializable {

    private final int type;

    public BaseTextTranslateBean(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
