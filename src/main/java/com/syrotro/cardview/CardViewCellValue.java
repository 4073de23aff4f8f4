/*
 * Carries one cell's snapshot for the card view: the raw value, its display text, the formula,
 * protection and validation flags, and any merged range. CardViewManager.getCellValue fills it in.
 */
package com.syrotro.cardview;

import emo.doors.BasicRange;

public class CardViewCellValue {
    private String cellValueStr;
    private boolean isFormula;
    private boolean isProtected;
    private boolean hasValidation;
    private Object cellValue;
    /**
     * Null when findMergedRange found no merge for the cell.
     */
    private BasicRange mergeCellRange;

    public Object getCellValue() {
        return cellValue;
    }

    public String getCellValueStr() {
        return cellValueStr;
    }

    public BasicRange getMergeCellRange() {
        return mergeCellRange;
    }

    /**
     * Recomputes the text from the raw value on every call, so it can differ from cellValueStr if
     * setCellValue replaced the value afterwards.
     */
    public String getStringCellValue() {
        return CardViewManager.getStringCellValue(cellValue);
    }

    public boolean isFormula() {
        return isFormula;
    }

    public boolean isHasValidation() {
        return hasValidation;
    }

    public boolean isProtected() {
        return isProtected;
    }

    public void setCellValue(Object cellValue) {
        this.cellValue = cellValue;
    }

    public void setCellValueStr(String s) {
        this.cellValueStr = s;
    }

    public void setFormula(boolean b) {
        this.isFormula = b;
    }

    public void setHasValidation(boolean b) {
        this.hasValidation = b;
    }

    public void setMergeCellRange(BasicRange range) {
        this.mergeCellRange = range;
    }

    public void setProtected(boolean isProtected) {
        this.isProtected = isProtected;
    }
}
