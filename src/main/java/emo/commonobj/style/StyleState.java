package emo.commonobj.style;

import java.util.HashMap;

/**
 * What the style dialog of a text document is given: the document's style names by group
 * (in use, customized, all, character, paragraph, valid, index, catalog), the name and
 * StyleInfo of the current style, and the StyleInfo of every style by name.
 */
public class StyleState {

    private String[] usingStyleNames;
    private String[] customizedStyleNames;
    private String[] allStyleNames;
    private String[] leafStyleNames;
    private String[] paraStyleNames;
    private String[] validStyleNames;
    private String[] indexStyleNames;
    private String[] catalogStyleNames;
    private String currentName;
    private StyleInfo currentInfo;
    private HashMap<String, StyleInfo> infoMap;

    public void setUsingStyleNames(String[] names) {
        usingStyleNames = names;
    }

    public void setCustomizedStyleNames(String[] names) {
        customizedStyleNames = names;
    }

    public String[] getAllStyleNames() {
        return allStyleNames;
    }

    public void setAllStyleNames(String[] names) {
        allStyleNames = names;
    }

    public void setLeafStyleNames(String[] names) {
        leafStyleNames = names;
    }

    public void setParaStyleNames(String[] names) {
        paraStyleNames = names;
    }

    public String[] getValidStyleNames() {
        return validStyleNames;
    }

    public void setValidStyleNames(String[] names) {
        validStyleNames = names;
    }

    public void setIndexStyleNames(String[] names) {
        indexStyleNames = names;
    }

    public void setCatalogStyleNames(String[] names) {
        catalogStyleNames = names;
    }

    public void setCurrentName(String name) {
        currentName = name;
    }

    public void setCurrentInfo(StyleInfo info) {
        currentInfo = info;
    }

    public HashMap<String, StyleInfo> getInfoMap() {
        return infoMap;
    }

    public void setInfoMap(HashMap<String, StyleInfo> map) {
        infoMap = map;
    }
}
