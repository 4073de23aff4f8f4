package emo.wp.funcs.crossref;

import emo.wp.funcs.field.FieldUtility;

/**
 * How the page numbers of a section are written: the number format, whether a chapter number
 * (of the given heading level, joined by one of the separators) comes first, and whether the
 * numbering restarts at startNumber.
 */
public class PageNumberValue implements Cloneable {

    private String format = "1, 2, 3, ...";
    private int numberStyle;
    private boolean includeChapter;
    private int chapterLevel;
    private int separatorIndex;
    private boolean restart;
    private int startNumber = 1;

    public String getFormatText() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * A number picture format (one that writes the number inside other text, as "- 1 -"; PNUtility
     * formats those through FieldUtility.getFormatedNumberPicture): page number views lay it out
     * with break mode 2.
     */
    public boolean isSpecialFormat() {
        return FieldUtility.getNumberPictureFormat(format) != null;
    }

    public int getNumberStyle() {
        return numberStyle;
    }

    public void setNumberStyle(int numberStyle) {
        this.numberStyle = numberStyle;
    }

    public boolean isIncludeChapterNumber() {
        return includeChapter;
    }

    public void setIncludeChapter(boolean includeChapter) {
        this.includeChapter = includeChapter;
    }

    public int getChapterLevel() {
        return chapterLevel;
    }

    public void setChapterLevel(int chapterLevel) {
        this.chapterLevel = chapterLevel;
    }

    public int getSeparatorIndex() {
        return separatorIndex;
    }

    public void setSeparatorIndex(int separatorIndex) {
        this.separatorIndex = separatorIndex;
    }

    public boolean isRestart() {
        return restart;
    }

    public void setRestart(boolean restart) {
        this.restart = restart;
    }

    public int getStartNumber() {
        return startNumber;
    }

    public void setStartNumber(int startNumber) {
        this.startNumber = startNumber;
    }

    /** A copy to change (PNUtility drops the restart of a section's numbering on the copy). */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
