package com.syrotro;

import emo.commonobj.AttrHelper;

import java.util.HashMap;

/**
 * The paragraph styles of a text document as the style page lists them: the names in list order
 * and each name's attributes (for the preview of the name).
 */
public class ParaStyleModel {

    private final String[] styleNames;
    private final HashMap<String, AttrHelper> styleMap;

    public ParaStyleModel(String[] styleNames, HashMap<String, AttrHelper> styleMap) {
        this.styleNames = styleNames;
        this.styleMap = styleMap;
    }

    public String[] getStyleNames() {
        return styleNames;
    }

    public HashMap<String, AttrHelper> getStyleMap() {
        return styleMap;
    }
}
