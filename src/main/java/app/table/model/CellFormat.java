/*
 * Holds a cell's format: alignments, float padding, width, spacing, indent and border width, font
 * and visibility flags, wrap and shrink, a byte text direction, rotation, and ChartStyle colors.
 * Most values have matching getters and setters. Rotation, border color, line color, merged
 * borders and each side color have setters only, while shrink, wrapped and border style can only
 * be read here.
 */
package app.table.model;

import emo.commonobj.ChartStyle;

public abstract interface CellFormat
{
  public abstract int getAlign();

  public abstract int getVerticalAlign();

  public abstract void setAlign(int align);

  public abstract void setPadding(float padding);

  public abstract void setWidth(float width);

  public abstract void setRotation(int rotation);

  public abstract void setVerticalAlign(int align);

  public abstract float getPadding();

  public abstract float getWidth();

  public abstract float getSpacing();

  public abstract boolean isBold();

  public abstract boolean isItalic();

  public abstract boolean isUnderline();

  public abstract boolean isHide();

  public abstract boolean isVisible();

  /**
   * isWrap has setWrap, but isWrapped below has no setter. They are two distinct methods.
   */
  public abstract boolean isWrap();

  public abstract boolean isShrink();

  public abstract boolean isWrapped();

  public abstract void setSpacing(float spacing);

  public abstract void setUnderline(boolean underline);

  public abstract void setBold(boolean bold);

  public abstract void setItalic(boolean italic);

  public abstract void setHide(boolean hide);

  public abstract void setVisible(boolean visible);

  public abstract void setIndent(float indent);

  public abstract void setWrap(boolean wrap);

  public abstract float getIndent();

  /**
   * Text direction is a byte, while alignments and rotation are ints.
   */
  public abstract byte getTextDirection();

  public abstract void setTextDirection(byte direction);

  /** True when the cell's text runs turned (a text direction other than 0, horizontal). */
  public abstract boolean isAllLeft();

  public abstract void clearBorders();

  public abstract void setBackColor(ChartStyle color);

  public abstract void setForeColor(ChartStyle color);

  public abstract ChartStyle getBackColor();

  public abstract ChartStyle getForeColor();

  /**
   * Border colors are set per side or for the line, the merged borders and the whole border, each
   * with a ChartStyle. None of them can be read back through this interface.
   */
  public abstract void setMergedBorders(ChartStyle color);

  public abstract void setLineColor(ChartStyle color);

  public abstract void setRightColor(ChartStyle color);

  public abstract void setBottomColor(ChartStyle color);

  public abstract void setLeftColor(ChartStyle color);

  public abstract void setTopColor(ChartStyle color);

  public abstract void setBorderWidth(float width);

  public abstract float getBorderWidth();

  public abstract int getBorderStyle();

  public abstract void setBorderColor(ChartStyle color);

  public abstract void dispose();

  /** The cell is locked (protected): its own protection attribute, else the table sheet's. */
  public abstract boolean isLocked();
}
