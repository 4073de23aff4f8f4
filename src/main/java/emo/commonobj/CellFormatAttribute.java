package emo.commonobj;

/**
 * Number, alignment and protection settings of a cell format, as DCellAttr.addDefault takes them.
 * Every value starts unset: -1 for the number index, alignments, indent and text direction; 1 for
 * the fit, wrap and add-indent modes (2 on, other values off); a degree outside -90..90; no
 * protection given.
 */
public class CellFormatAttribute {

    private int numberIndex = -1;
    private String numberFormat;
    private int horAlign = -1;
    private int verAlign = -1;
    private int leftIndent = -1;
    private int fitMode = 1;
    private int wrapMode = 1;
    private int addIndentMode = 1;
    private int orientMode = 1;
    private int degreeValue = Integer.MAX_VALUE;
    private int textDirectionValue = -1;
    private boolean protectionLocked;
    private int lockedMode;
    private boolean protectionHidden;
    private int hiddenMode;

    public int getNumberIndex() {
        return numberIndex;
    }

    public String getNumberFormat() {
        return numberFormat;
    }

    public int getHorAlign() {
        return horAlign;
    }

    public int getVerAlign() {
        return verAlign;
    }

    public int getLeftIndent() {
        return leftIndent;
    }

    public int getFitMode() {
        return fitMode;
    }

    public int getWrapMode() {
        return wrapMode;
    }

    public int getAddIndentMode() {
        return addIndentMode;
    }

    /** 0 for text written top to bottom. */
    public int getOrientMode() {
        return orientMode;
    }

    public int getDegreeValue() {
        return degreeValue;
    }

    public int getTextDirectionValue() {
        return textDirectionValue;
    }

    public boolean isProtectionLocked() {
        return protectionLocked;
    }

    /** 1 locked. */
    public int getLockedMode() {
        return lockedMode;
    }

    public boolean isProtectionHidden() {
        return protectionHidden;
    }

    /** 1 formula hidden. */
    public int getHiddenMode() {
        return hiddenMode;
    }
}
