/*
 * Holds the formatting of one part of a selection; merge folds in the state of another part, so
 * starting from one part and merging each other part in turn leaves every field holding the value
 * all parts share or its mixed marker. Once a field is mixed it stays mixed through later merges,
 * because the marker itself differs from any real value. The shareMode field takes no part in
 * merging, and this object keeps its own value.
 */
package emo.dialog;

import com.android.java.awt.Color;

/**
 * Character and paragraph formatting shared by a selection, from which the format dialogs start.
 * A value that differs within the selection is "mixed": -1 for numbers, null for names and
 * colours, false for the on/off styles.
 */
public class FormatState {

    /**
     * These four hold true only while every merged part has the style on, so false stands for both
     * "off" and "mixed".
     */
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean strike;
    /**
     * The -1 here reads as mixed even before any value is set, and the same holds for the other -1
     * fields.
     */
    private float fontSize = -1;
    private Color fontColor;
    private String asiaName;
    private int basedStyle = -1;
    /**
     * After a merge, 0 stands for both "none" and "mixed", unlike the -1 marker of the other
     * numbers.
     */
    private byte scriptUp;
    private byte scriptDown;
    private int paraAlign = -1;
    private float lineSpacing = -1;
    private int paraBasedStyle = -1;
    private String styleName;
    private int columnCount = -1;
    private int shareMode;

    public Boolean getBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean getItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean getUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean getStrike() {
        return strike;
    }

    public void setStrike(boolean strike) {
        this.strike = strike;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public Color getFontColor() {
        return fontColor;
    }

    public void setFontColor(Color fontColor) {
        this.fontColor = fontColor;
    }

    public String getAsiaName() {
        return asiaName;
    }

    public void setAsiaName(String asiaName) {
        this.asiaName = asiaName;
    }

    public int getBasedStyle() {
        return basedStyle;
    }

    public void setBasedStyle(int basedStyle) {
        this.basedStyle = basedStyle;
    }

    /** 2 superscript, 0 none. */
    public void setScriptUp(byte scriptUp) {
        this.scriptUp = scriptUp;
    }

    /** 2 subscript, 0 none. */
    public void setScriptDown(byte scriptDown) {
        this.scriptDown = scriptDown;
    }

    public int getParaAlign() {
        return paraAlign;
    }

    public void setParaAlign(int paraAlign) {
        this.paraAlign = paraAlign;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public int getParaBasedStyle() {
        return paraBasedStyle;
    }

    public void setParaBasedStyle(int paraBasedStyle) {
        this.paraBasedStyle = paraBasedStyle;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /** How the selected objects share their attributes. */
    public void setShareMode(int shareMode) {
        this.shareMode = shareMode;
    }

    /** Joins the state of another part of the selection: values that differ become mixed. */
    public void merge(FormatState other) {
        // A null part leaves the state unchanged.
        if (other == null) {
            return;
        }
        // With &=, true and false give false, and true and true give true.
        bold &= other.bold;
        italic &= other.italic;
        underline &= other.underline;
        strike &= other.strike;
        // This is an exact float comparison. For example, 12 merged with 12 stays 12, but 12
        // merged with 10 gives -1, and a later 12 still gives -1 because -1 != 12.
        if (fontSize != other.fontSize) {
            fontSize = -1;
        }
        // If this side is null it stays null, and equals is false for a null other colour, so a
        // null on either side yields null.
        if (fontColor == null || !fontColor.equals(other.fontColor)) {
            fontColor = null;
        }
        if (asiaName == null || !asiaName.equals(other.asiaName)) {
            asiaName = null;
        }
        if (basedStyle != other.basedStyle) {
            basedStyle = -1;
        }
        // A differing script value falls back to 0, so a mixed superscript reads as no
        // superscript.
        if (scriptUp != other.scriptUp) {
            scriptUp = 0;
        }
        if (scriptDown != other.scriptDown) {
            scriptDown = 0;
        }
        if (paraAlign != other.paraAlign) {
            paraAlign = -1;
        }
        if (lineSpacing != other.lineSpacing) {
            lineSpacing = -1;
        }
        if (paraBasedStyle != other.paraBasedStyle) {
            paraBasedStyle = -1;
        }
        // The style name joins like the colour, so a null on either side or two different names
        // give null.
        if (styleName == null || !styleName.equals(other.styleName)) {
            styleName = null;
        }
        if (columnCount != other.columnCount) {
            columnCount = -1;
        }
    }
}
