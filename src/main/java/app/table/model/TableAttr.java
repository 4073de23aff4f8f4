package app.table.model;

import emo.commonobj.ChartStyle;
import emo.doors.DoorsSheet;

/**
 * Table-wide settings. Widths and pads are float, while alignment, direction and mode are int.
 */
public interface TableAttr
{
  public abstract boolean isRepeatHeader();

  public abstract int getHeaderRows();

  public abstract boolean isLocked();

  public abstract float getOuterWidth();

  public abstract void setTop(float top);

  public abstract void setBottom(float bottom);

  public abstract boolean isAllowSplit();

  public abstract float getMaxWidth();

  public abstract String getTitle();

  public abstract boolean isAutoFit();

  public abstract boolean isSticky();

  public abstract float getInnerWidth();

  public abstract boolean isCentered();

  public abstract boolean isPrintable();

  public abstract float getMinWidth();

  public abstract boolean isDraggable();

  public abstract int getAlignment();

  public abstract float getLineWidth();

  public abstract float getLeftPad();

  public abstract float getRightPad();

  public abstract boolean canSelect();

  public abstract boolean isResizable();

  public abstract int getDirection();

  public abstract int getMode();

  public abstract void setAlignment(int alignment);

  public abstract void setLocked(boolean locked);

  public abstract void setOuterWidth(float width);

  /**
   * The direction flag is set and read as a byte, separate from the int returned by getDirection.
   */
  public abstract void setDirectionFlag(byte flag);

  public abstract void setResizable(boolean resizable);

  public abstract void setTitle(String title);

  public abstract void setMaxWidth(float width);

  public abstract void setAllowSplit(boolean allow);

  public abstract void setAutoFit(boolean autoFit);

  public abstract void setSticky(boolean sticky);

  public abstract void setCentered(boolean centered);

  public abstract void setPadding(float padding);

  public abstract void setBorderColor(ChartStyle color);

  public abstract void setInnerWidth(float width);

  public abstract void setRightPad(float pad);

  public abstract void setPrintable(boolean printable);

  public abstract void setBorderStyle(int style);

  public abstract void setResizeMode(int mode);

  public abstract void reset();

  public abstract void setMinWidth(float width);

  /**
   * Column widths are an int array, whereas every other width in this interface is a float.
   */
  public abstract int[] getColWidths();

  public abstract void setColWidths(int[] widths);

  public abstract byte getDirectionFlag();

  /**
   * Widths are a percentage of the table's width (the table fits the window).
   */
  public abstract boolean isPercentWidth();

  /**
   * Indent of the table from the left margin, in points.
   */
  public abstract float getLeftIndent();

  public abstract void setLeftIndent(float indent);

  /**
   * The text flows around the table.
   */
  public abstract boolean isSurrounded();

  public abstract void setSurrounded(boolean surrounded);

  public abstract void setLeftPad(float pad);

  public abstract void setRepeatHeader(boolean repeat);

  public abstract void setDirection(int direction);

  /**
   * Name of the table style the table takes its look from (null: none).
   */
  public abstract String getStyleName();

  public abstract void setStyleName(String name);

  public abstract float getPadding();

  public abstract int getSheetID();

  public abstract DoorsSheet getAuxSheet();

  public abstract ChartStyle getBorderColor();

  /** Whether any outer or inner side of the table has a border line. */
  public abstract boolean hasBorder();

  public abstract void dispose();

  /**
   * Widths and spacings of the table's cells are kept in raw thousandths of a point, not in
   * display units (CellAttrEditor switches on it).
   */
  public abstract boolean isWrap();

  public abstract void setWrap(boolean wrap);

  /** Line codes of the borders between the rows (null: the table's inside line). */
  public abstract int[] getRowBorders();

  public abstract void setRowBorders(int[] borders);

  /** Width the table is fitted to when it fits its content. */
  public abstract float getAutoFitWidth();

  public abstract void setAutoFitWidth(float width);

  /** Rows grow with their content. */
  public abstract boolean isAutoGrow();

  public abstract void setAutoGrow(boolean grow);

  /** Horizontal scale of the table in percent. */
  public abstract int getHorizontalScale();

  public abstract void setHorizontalScale(int percent);

  /** Space above the text of the cells (setTop). */
  public abstract float getTopIndent();

  /** Space below the text of the cells (setBottom). */
  public abstract float getBottomIndent();

  /** Index of the table style (auto format) the table was made with; -1 none. */
  public abstract void setStyleIndex(int index);

  /**
   * The table style the table was made with, as RulerStyleUtil.applyRuler got it: the style id,
   * then the four options (2 on, 0 off); null when the table has none.
   */
  public abstract int[] getStyleLook();

  public abstract void setStyleLook(int[] look);

  /** Whether the table style's formats are applied to the table (false: the cells' own formats). */
  public abstract void setAutoFormat(boolean autoFormat);

  /** Marks the table as changed, so that it is laid out again. */
  public abstract void setModified(boolean modified);

  /** The table is laid out only when it is shown, not with the text around it (painting waits). */
  public abstract boolean isLayoutDeferred();

  /** The table's title bar (the move and select handles) is not shown. */
  public abstract boolean isTitleHidden();

  /** Distance of a text-wrapped table from the text on its left. */
  public abstract float getLeftDistance();

  /** Distance of a text-wrapped table from the text on its right. */
  public abstract float getRightDistance();

  /** Width the table has beyond its cells (its outer border): the outer width less the inner width. */
  public abstract float getExtraWidth();

  /** Marks the table as a copy on the clipboard (FTCopyPasteStrategy sets it after copying the sheet). */
  public abstract void setTableFlag(boolean flag);
}
