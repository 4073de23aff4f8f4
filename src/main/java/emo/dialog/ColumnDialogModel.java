package emo.dialog;

/**
 * State of the columns dialog: filled from the sections of the selection (AttrDialogUtil), read
 * back when the columns are applied (DialogAction.applySectionFormat). A "differ" flag marks a
 * value that is not the same in every selected section; such a value is left as it is.
 */
public class ColumnDialogModel {

    /** Editing context, which also chooses how the columns are applied (see AttrDialogUtil). */
    private int mode;
    private float[] columnSpace;
    private float[] columnWidth;
    private boolean sameWidth;
    private boolean hasLines;
    private int textDirection;
    private boolean vertical;
    private boolean newSectionType;
    private boolean linesDiffer;
    private boolean sameWidthDiffer;
    private boolean spacingDiffer;
    private boolean directionDiffer;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getCommand() {
        return mode;
    }

    public void setColumnSpace(float[] columnSpace) {
        this.columnSpace = columnSpace;
    }

    public float[] getColumnSpace() {
        return columnSpace;
    }

    public void setColumnWidth(float[] columnWidth) {
        this.columnWidth = columnWidth;
    }

    public float[] getColumnWidth() {
        return columnWidth;
    }

    /** One column per width entry. */
    public int getColumnCount() {
        return columnWidth == null ? 1 : columnWidth.length;
    }

    public void setSameWidth(boolean sameWidth) {
        this.sameWidth = sameWidth;
    }

    public boolean isSameWidth() {
        return sameWidth;
    }

    public void setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
    }

    public boolean hasLines() {
        return hasLines;
    }

    public void setTextDirection(int textDirection) {
        this.textDirection = textDirection;
    }

    /** The section runs in the other direction (section direction 1). */
    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public boolean isRightToLeft() {
        return vertical;
    }

    /** The columns start a new section at the selection. */
    public boolean isNewSectionType() {
        return newSectionType;
    }

    public void setLinesDiffer(boolean linesDiffer) {
        this.linesDiffer = linesDiffer;
    }

    public boolean isLinesMixed() {
        return linesDiffer;
    }

    public void setSameWidthDiffer(boolean sameWidthDiffer) {
        this.sameWidthDiffer = sameWidthDiffer;
    }

    public boolean isSameWidthMixed() {
        return sameWidthDiffer;
    }

    public void setSpacingDiffer(boolean spacingDiffer) {
        this.spacingDiffer = spacingDiffer;
    }

    public boolean isColumnSizeMixed() {
        return spacingDiffer;
    }

    public void setDirectionDiffer(boolean directionDiffer) {
        this.directionDiffer = directionDiffer;
    }

    public boolean isDirectionMixed() {
        return directionDiffer;
    }
}
