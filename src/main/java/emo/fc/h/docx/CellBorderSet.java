/*
 * Groups a main cell-attribute holder with optional holders for the four sides, the two diagonals,
 * the fill, the inside horizontal and vertical lines and three corners, plus a row and column
 * count. Only mainCell is built on construction; every other holder stays null until a caller
 * assigns one. clear releases whatever holders exist.
 */
package emo.fc.h.docx;

public class CellBorderSet {

    public CellAttrHolder mainCell = new CellAttrHolder();

    /** 上边的 */
    public CellAttrHolder topCell;
    /** 下边的 */
    public CellAttrHolder bottomCell;
    /** 左边的 */
    public CellAttrHolder leftCell;
    /** 右边的 */
    public CellAttrHolder rightCell;
    /** 从左上到右下 */
    public CellAttrHolder diagDownCell;
    /** 从左下到右上 */
    public CellAttrHolder diagUpCell;
    public CellAttrHolder fillCell;

    //内线
    public CellAttrHolder insideHCell;
    public CellAttrHolder insideVCell;

    //左上 右上 左下
    public CellAttrHolder cornerTlCell;
    public CellAttrHolder cornerTrCell;
    public CellAttrHolder cornerBlCell;

    /**
     * rowCount and colCount are left unchanged by clear.
     */
    public int rowCount;
    public int colCount;

    /**
     * Calls clear on each non-null holder, then drops it, so every holder field, mainCell
     * included, is null afterwards and a second call does nothing.
     */
    public void clear() {
        if (mainCell != null) {
            mainCell.clear();
            mainCell = null;
        }

        if (topCell != null) {
            topCell.clear();
            topCell = null;
        }

        if (bottomCell != null) {
            bottomCell.clear();
            bottomCell = null;
        }

        if (leftCell != null) {
            leftCell.clear();
            leftCell = null;
        }

        if (rightCell != null) {
            rightCell.clear();
            rightCell= null;
        }

        if (diagDownCell != null) {
            diagDownCell.clear();
            diagDownCell = null;
        }

        if (diagUpCell != null) {
            diagUpCell.clear();
            diagUpCell = null;
        }

        if (fillCell != null) {
            fillCell.clear();
            fillCell = null;
        }


        if (insideHCell != null) {
            insideHCell.clear();
            insideHCell = null;
        }

        if (insideVCell != null) {
            insideVCell.clear();
            insideVCell = null;
        }

        if (cornerTlCell != null) {
            cornerTlCell.clear();
            cornerTlCell = null;
        }

        if (cornerTrCell != null) {
            cornerTrCell.clear();
            cornerTrCell = null;
        }

        if (cornerBlCell != null) {
            cornerBlCell.clear();
            cornerBlCell = null;
        }
    }
}
