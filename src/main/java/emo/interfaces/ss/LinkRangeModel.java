/*
 * Declares a linked range from a source book and sheet, drawn as a picture-like object. It holds
 * its row and column bounds, repeat bounds, four border widths, margins, alignment, rotation and
 * scales. It can split off a new model by rows or by columns, and it paints itself onto an Android
 * Canvas together with an AWT-style Graphics inside given bounds.
 */
package emo.interfaces.ss;

import android.graphics.Canvas;
import android.view.View;

import com.android.java.awt.Rectangle;
import com.android.java.awt.Graphics;

import emo.system.link.pastelink.RangeLinkable;

public interface LinkRangeModel {
    /**
     * Both break methods return a new LinkRangeModel for part of the range instead of changing
     * this one in place.
     */
    LinkRangeModel breakModelByRows(int startR, int endR);

    LinkRangeModel breakModelBySpace(int startC, int endC, boolean canShow);

    void setEndRow(int endR);

    void setTopBorderWidth(int topBorderWidth);

    int getTopBorderWidth();

    void setBottomBorderWidth(int bottomBorderWidth);

    int getBottomBorderWidth();

    void setLeftBorderWidth(int leftBorderWidth);

    int getLeftBorderWidth();

    void setRightBorderWidth(int rightBorderWidth);

    int getRightBorderWidth();

    int getHeight();

    int getRealHeight();

    int getWidth();

    int getTopMargin();

    int getLeftMargin();

    void setEndColumn(int endC);

    int getOriginRange();

    void setOriginRange(int range);

    int getStartRow();

    int getStartColumn();

    int getEndRow();

    int getEndColumn();

    boolean isCamera();

    int getHorizontalAlign();

    int getVerticalAlign();

    int getRotation();

    String getBookName();

    boolean isBoth();

    /**
     * Each of these takes a scale factor and returns a float size. getWholeHeight takes the
     * both-scale and getWholeWidth the horizontal scale, as their parameters name them.
     */
    float getHeightForViewScale(float p);

    float getWidthForViewScale(float p);

    float getRangeHeight(float scale);

    float getRangeWidth(float scale);

    float getWholeHeight(float bothScale);

    /**
     * getExtAttrValue and setExtAttrValue read and write an int attribute chosen by num.
     */
    int getLinkFlag();

    int getExtAttrValue(int num);

    void setExtAttrValue(int num, int attrValue);

    int getRepeatStartRow();

    void setStartRow(int startR);

    void setStartColumn(int startC);

    int getRepeatEndRow();

    float getHoriScale();

    float getVertScale();

    float getBothScale();

    float getWholeWidth(float horiScale);

    int getRepeatEndColumn();

    int getRepeatStartColumn();

    /**
     * Two paint overloads: this one takes one scale and a caption flag, and the other adds a
     * both-scale and a print width.
     */
    void paintLinkRangeModel(SpreadsheetBook book, Canvas canvas, Graphics g, Rectangle Bounds, boolean showCaption, float scale);

    void paintLinkRangeModel(SpreadsheetBook book, Canvas canvas, Graphics g, Rectangle bounds, boolean drawLime,
                             float bothScale, float scale, int printWidth);

    void setSheetID(int sheetID);

    int getSheetID();

    void setHasHeader(boolean hasHeader);

    boolean hasHeader();

    boolean hasGrid();

    void goTo();

    void setDisplay(boolean display);

    boolean isDisplay();

    void setContainer(View container);

    String getBackBookName();

    Worksheet getSheet();

    void setIsCamera(boolean isCamera);

    /**
     * The range and repeat border widths have setters of their own, apart from the four plain
     * border widths. Their names are spelled as declared, including Boder.
     */
    void setRangeLeftBorderWidth(int rangeLeftBorderWidth);

    int getRangeLeftBorderWidth();

    RangeLinkable getSSLinkObj();

    void setSSLinkObj(RangeLinkable SSLinkObj);

    void setRangeTopBoderWidth(int rangeTopBoderWidth);

    void setBookName(String bookName);

    void setRepeatRightBorderWidth(int repeatRightBorderWidth);

    void setRepeatBottomBorderWidth(int repeatBottomBorderWidth);

    boolean getIsComment();

    char[][] getCommentContent();

    int getRangeTopBoderWidth();

    int getRepeatRightBorderWidth();

    int getRepeatBottomBorderWidth();

    void setBoth(boolean both);

    boolean isPreviewRange();

    boolean isFitToCell();

    void setRotation(int rotation);

    String getAbsoluteBookName();
}
