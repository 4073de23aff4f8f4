package emo.doors;

/**
 * A value that a cell, range or name keeps and copies with clone() when the holder is copied
 * (sheets, formulas, ranges).
 */
public interface CellAttributeSet extends Cloneable {

    Object clone();
}
