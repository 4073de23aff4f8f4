package emo.ss.beans.select;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import app.autosave.RealTimeSaver;
import app.editor.ShapeObject;
import doc.model.api.Document2;
import app.sheet.keys.InCellEditor;
import sheet.freeze.FreezePaneView;
import app.ui.labels2.MenuLabels;

import com.android.java.awt.AlphaComposite;
import com.android.java.awt.BasicStroke;
import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Stroke;
import com.android.java.awt.event.ActionEvent;
import com.android.java.awt.event.ActionListener;
import com.cydetia.swing.event.EventListenerList;

import emo.chart.control.ApplicationUtil;
import emo.chart.control.ChartCommage;
import emo.chart.control.VChart;
import emo.chart.model.AdjustSeriesAddrEdit;
import emo.commonkit.ChartUtils;
import emo.commonkit.ColorUtil;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.number.TextUtil;
import emo.commonobj.CellReference;
import emo.commonobj.RangeAddress;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.interfaces.ss.FormulaBar2;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.Utils;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.beans.formulabar.FormulaBar;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.RangeAddressFormatter;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.kit.SsMainControl;
import emo.ss.model.event.ERangeEvent;
import emo.ss.model.event.RangeChangeListener;
import emo.ss.model.pivot.model.PivotTableUtils;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Holds mutable state for one SheetView. Every method that touches the paired arrays indexes them
 * with the same i, so selectionRects/selections and cellRanges/rangeRects/sheetIds must always be
 * replaced or resized together. Only repaintSelection and clearSelection are synchronized.
 */
public class SheetRangeSelection implements ActionListener, AttributedObject {

   /**
    * Scratch rectangle that unionOf returns. Because it is static, each call from any instance
    * overwrites it, so a caller must read or copy the result before calling unionOf again;
    * setRanges deep-copies it for that reason.
    */
   private static Rectangle unionScratch = new Rectangle(0, 0, 0, 0);
   /**
    * Seven border and text colours. A range's colour index is taken modulo the array length, so
    * the eighth distinct range gets the first colour again.
    */
   public static final Color[] colorPalette = {ColorUtil.createColor(50, 106, 199), ColorUtil.createColor(192, 53, 62),
         ColorUtil.createColor(129, 87, 183), ColorUtil.createColor(0, 124, 32), ColorUtil.createColor(176, 62, 132),
         ColorUtil.createColor(182, 73, 0), ColorUtil.createColor(38, 115, 146)};

   /**
    * Together with startRow/startColumn, holds the bounds of the picked reference range as saved
    * in beginDrag. Moves are computed from these bounds, and endDrag compares against them to tell
    * whether the range really changed.
    */
   private int endRow;
   private int endColumn;
   /**
    * Cell under the finger when the drag began. If that cell lies one row or column outside the
    * range, it is pulled onto the range edge. resizeSelection measures the move as the current
    * cell minus this one.
    */
   private int dragRow;
   private int dragColumn;
   /**
    * Merge list of the active sheet. It is refreshed by setRanges, setActiveCell, updateBounds,
    * setCrossSheetEdit and addSelectionListener, and may be null or empty when the sheet has no
    * merges.
    */
   private Vector<BasicRange> mergeRanges;
   /**
    * Set by fireRangeChanged on the first event; finishSelection and reset clear it.
    */
   private boolean rangeChanged; //标识范围是否改变
   /**
    * When true and nothing is selected, keyboard moves start from the first visible cell of pane 0
    * rather than the sheet's active cell.
    */
   private boolean altSelection;
   /**
    * Set at the end of setRanges and cleared by any call that changes the cell selection. While it
    * is true, updateBounds keeps the reference ranges; finishSelection drops them.
    */
   private boolean pendingUpdate;
   /**
    * Flipped on every selection repaint and on clearSelection.
    */
   boolean toggled;
   private boolean chartMode;   //是否是图表操作模式
   private boolean chartSelectAll;  //直接选择图表发生的选择全部系列或者分类
   private boolean selectSeriesChart;
   /**
    * Chart shape and chart view fetched from the sheet view when a chart range is picked; endDrag
    * passes them to the undoable series edit.
    */
   private ShapeObject solidChart;
   private VChart vChart; //图表
   /**
    * Pane index found at the press point in beginDrag; later moves convert finger positions to
    * cells relative to this pane unless the drag crosses a split.
    */
   private int cellIndex;
   /**
    * rangeFlags1..4 hold, per reference range, the absolute flags for start row, start column, end
    * row and end column. beginDrag copies the picked range's flags into selections[0].
    */
   private boolean[] rangeFlags1;
   private boolean[] rangeFlags2;
   private boolean[] rangeFlags3;
   private boolean[] rangeFlags4;
   /**
    * Created lazily by getHandleDrawable and shared by every handle drawn.
    */
   private HandleDrawable handleDrawable;
   /**
    * Last touch position. It is the press point at first, then updated after each processed drag,
    * so the touch-slop test in onTouchEvent measures from the last processed point.
    */
   private int downX;
   private int downY;
   /**
    * In each entry, entry[1] is the text offset and entry[2] the length of the range's reference
    * in the editor, as used when colouring the text.
    */
   private LinkedList<int[]> rangeEntries; //保存zone中每个单元格及各字符在编辑器中的位置信息
   /**
    * Result of hitTestHandle for the picked range: 0 means no hit, 1 to 4 mean a corner is being
    * dragged (1 top-left, 2 top-right, 3 bottom-right, 4 bottom-left, as resizeToCell uses them),
    * and 9 means the whole range is being moved.
    */
   private byte dragMode;
   private boolean touchActive;
   /**
    * Reused by buildAddressText and buildRcAddress, which both clear it first; the returned String
    * is a copy, so later calls do not change earlier results.
    */
   private StringBuffer addressBuffer;
   private boolean dragging;
   /**
    * Set in beginDrag when the range covers rows 0..65535 (or columns 0..16383 for the next
    * field). resizeSelection then keeps that axis fixed, so a full-row or full-column reference
    * only moves along the other axis.
    */
   private boolean spansAllRows;
   private boolean spansAllColumns;
   private int startRow;
   private int startColumn;
   /**
    * Colour of the dashed selection outlines and touch handles drawn by drawSelection.
    */
   Color highlightColor = new Color(-15305130);
   /**
    * Per reference range, the index of its colour group: equal rectangles share one number, and
    * new rectangles get the next number.
    */
   private ArrayList<Integer> uniqueIndexes = new ArrayList<>();
   /**
    * Union of the selection rectangles as x, y, width, height, filled only when repaintSelection
    * handles ten or more rectangles.
    */
   int[] unionBounds = new int[4];
   private boolean enabled = true;	 	//是否是开启状态
   private boolean visible = true;
   /**
    * Index into cellRanges of the range picked for moving or resizing; -1 when none.
    */
   private int selectedIndex = -1;	//设置当前选中的用于调整大少
   /**
    * Rectangle reused by updateBounds for its cell-bounds lookups.
    */
   Rectangle tempRect = new Rectangle(0, 0, 0, 0);
   private BasicStroke borderStroke = new BasicStroke(2.0F);
   /**
    * Pixel half-size of the square touch zone around a selection corner, and full size of the
    * square touch handle drawn in drawHandleLines.
    */
   private int handleSize = 30;
   /**
    * Selection array reference and first selection rectangle captured at a touch press. These are
    * the same objects, not copies, so in-place edits made by extendSelection show through them.
    */
   private RangeAddress[] downSelections = null;
   private Rectangle downBounds = null;
   /**
    * Corner hit at the press: 0 top-left, 1 bottom-right, -1 none.
    */
   private int dragCorner = -1;
   private SheetView sheetView;
   /**
    * The cell selections as parallel arrays: pixel rectangle i belongs to address i, and the last
    * entry is the one that extension methods rewrite.
    */
   private Rectangle[] selectionRects;
   private RangeAddress[] selections;
   /**
    * Anchor cell that extension grows from; both fields are -1 when nothing is selected.
    */
   private int activeRow;
   private int activeColumn;
   /**
    * True while the sheet being edited differs from the active sheet. In that case addresses get a
    * sheet prefix, and selections take their sheet ids from the view.
    */
   private boolean crossSheetEdit;
   /**
    * The reference ranges as parallel arrays: cell range i, its pixel rectangle and its sheet id.
    * A slot may be null.
    */
   private BasicRange[] cellRanges;	//选中区域
   private Rectangle[] rangeRects;	//范围框
   private int[] sheetIds;		//每个范围对应的sheetid
   /**
    * Holds RangeChangeListener objects that fireRangeChanged notifies.
    */
   private EventListenerList listeners;

   static {
      new BasicStroke(2.0F, 0, 0, 2.0F, new float[]{7.0F, 2.0F}, 0.0F);
      new BasicStroke(2.0F, 0, 0, 2.0F, new float[]{7.0F, 2.0F}, 4.0F);
   }

   /**
    * Starts with empty arrays, not nulls, so length checks work before the first selection.
    */
   public SheetRangeSelection(SheetView sheetView) {
      this.sheetView = sheetView;
      this.selectionRects = new Rectangle[0];
      this.selections = new RangeAddress[0];
      this.activeRow = -1;
      this.activeColumn = -1;
      this.crossSheetEdit = false;
      this.cellRanges = new BasicRange[0];
      this.rangeRects = new Rectangle[0];
      this.sheetIds = new int[0];
      this.listeners = new EventListenerList();
   }

   /**
    * Builds the text sent with a range event. When the only selection is one cell on one sheet and
    * the pivot helper returns items for that cell, it builds a call to the function that
    * SheetUtils names for id 642. Otherwise it falls back to the R1C1 or A1 address list,
    * depending on the data-table mode.
    */
   private String buildFormulaSelection() {
      RangeAddress[] selections = this.selections;
      String text;
      if(selections.length == 1) {
         int index = 0;
         int row = selections[0].startRow;
         int column = selections[0].startColumn;
         if(selections[0].startSheetId == selections[0].endSheetId && row == selections[0].endRow && column == selections[0].endColumn) {
            // A null result means the cell is not a pivot data cell, and the plain address path is
            // taken.
            Vector vector = PivotTableUtils.getDataCellItems(this.sheetView.getActiveSheet(), row, column);
            if(vector != null) {
               text = SheetUtils.getFunctionName(642) + "(";
               int size = vector.size();
               for(; index < size; index++) {
                  String part;
                  // Item 1 is the cell range written as an address with the sheet prefix; every
                  // other item is quoted as a string. Four items a, r, b, c give
                  // NAME("a",<prefix><address of r>,"b","c").
                  if(index != 1) {
                     part = text + "\"" + (String) vector.get(index) + "\"";
                  } else {
                     BasicRange range = (BasicRange) vector.get(index);
                     int rangeRow = range.getStartRow();
                     int rangeColumn = range.getStartColumn();
                     part = text + this.getSheetPrefix() + (UndoHelper.isDataTableRcMode()
                           ? RangeAddressFormatter.formatR1C1Address(rangeRow, rangeColumn, rangeRow, rangeColumn)
                           : RangeAddressFormatter.formatAbsoluteAddress(rangeRow, rangeColumn, rangeRow, rangeColumn));
                  }
                  // A comma follows each item except the last, which is followed by the closing
                  // parenthesis.
                  text = part + (index == size - 1 ? ")" : String.valueOf(','));
               }
            } else {
               text = null;
            }
         } else {
            text = null;
         }
      } else {
         text = null;
      }

      if(text != null) {
         return text;
      }
      if(UndoHelper.isDataTableRcMode()) {
         return this.buildRcAddress();
      }
      return this.buildAddressText();
   }

   /**
    * Slot of the chart's series range: 2 when the chart plots by row, else 1; -1 when that slot is
    * empty. It needs cellRanges to have at least three slots.
    */
   private int getChartIndex(boolean isRow) {
      int index = 1;
      if (isRow) {
         index = 2;
      }

      return this.cellRanges[index] == null ? -1 : index;
   }

   /**
    * Category range slot, the opposite of getChartIndex: 1 for row charts, else 2; -1 when that
    * slot is empty.
    */
   private int getChartCategoryIndex(boolean isRow) {
      int index = 2;
      if (isRow) {
         index = 1;
      }

      return this.cellRanges[index] == null ? -1 : index;
   }

   /**
    * Returns the merges lying wholly inside the address, or null when there are none. The callers
    * use this list to step across merged blocks while resizing a selection.
    */
   private Vector getMergesWithin(RangeAddress address) {
      Vector<BasicRange> ranges = this.mergeRanges;
      Vector result = new Vector<>(10, 5);
      if(ranges != null && ranges.size() > 0) {
         int row1 = address.startRow;
         int col1 = address.startColumn;
         int row2 = address.endRow;
         int col2 = address.endColumn;
         Vector<BasicRange> mergeRanges = this.mergeRanges;
         if(mergeRanges.size() != 0) {
            for(int i = mergeRanges.size() - 1; i >= 0; --i) {
               BasicRange range = mergeRanges.get(i);
               // A merge counts only when all four of its edges lie within the address. For an
               // address of rows 2..9 and columns 1..4, a merge of rows 3..5 and columns 2..3 is
               // included, but one of rows 8..10 is not.
               if(row1 <= range.getStartRow() && col1 <= range.getStartColumn() && row2 >= range.getEndRow() && col2 >= range.getEndColumn()) {
                  result.add(range);
               }
            }
         }

         if(result.size() == 0) {
            return null;
         }

         return result;
      }

      return null;
   }

   /**
    * True unless the cell editor sits inside a different sheet view, in which case the result
    * depends on whether both views show the same book name. An editor with no parent, or one
    * inside this view, counts as the same book.
    */
   private boolean isEditorInSameBook() {
      View currentEditor = this.sheetView.getSsMainControl().getCellEditorComponent();
      if(currentEditor != null && currentEditor.getParent() != null && currentEditor.getParent() != this.sheetView) {
         return this.sheetView.getModel().getBookName().equals(((SheetView)currentEditor.getParent()).getModel().getBookName());
      }

      return true;
   }

   /**
    * Drops the last entry from both selection arrays and redraws the area it covered; does nothing
    * when nothing is selected.
    */
   private void removeLastSelection() {
      if(this.selections != null) {
         int count = this.selections.length;
         if(count >= 1) {
            Rectangle[] temp = this.selectionRects;
            this.selectionRects = new Rectangle[count - 1];
            System.arraycopy(temp, 0, this.selectionRects, 0, count - 1);
            RangeAddress[] sel = this.selections;
            this.selections = new RangeAddress[count - 1];
            System.arraycopy(sel, 0, this.selections, 0, count - 1);
            // Product of (rows - 1) by (columns - 1); a range of rows 0..4 and columns 0..3 gives
            // 3 x 2 = 6, which is over 4. invalidateRect receives this flag, but the padded redraw
            // it requests does not depend on it.
            boolean large = (sel[count - 1].endRow - sel[count - 1].startRow - 1) * (sel[count - 1].endColumn - sel[count - 1].startColumn - 1) > 4;
            this.invalidateRect(temp[count - 1].x, temp[count - 1].y, temp[count - 1].width, temp[count - 1].height, large);
         }
      }
   }

   /**
    * True when no editor is attached, or when it sits in this view and the sheet being edited is
    * the active one. The rectangle builders use it to widen a selection by one pixel around the
    * cell being edited.
    */
   private boolean isEditingActiveSheet() {
      View compView = this.sheetView.getSsMainControl().getCellEditorComponent();
      if(compView == null) {
         return true;
      } else {
         ViewParent container = compView.getParent();
         if(container == null) {
            return true;
         } else {
            return container == this.sheetView && this.sheetView.getEditingSheet() == this.sheetView.getActiveSheet();
         }
      }
   }

   /**
    * Tests a sheet point against reference range index. A point within half the handle width (10
    * px before the drawable exists) of the top-left corner gives 1, the same distance from the
    * bottom-right corner gives 3, any other point inside gives 9, and a point outside gives 0.
    */
   private byte hitTestHandle(int x, int y, int index) {
      byte result = 0;

      int xa = this.rangeRects[index].x;
      int ya = this.rangeRects[index].y;
      int relxa = x - xa;
      int relya = y - ya;
      int capShow = 10;

      Drawable cd = this.handleDrawable;
      if(cd != null) {
         capShow = cd.getBounds().width() / 2;
      }

      // The top-left corner is tested first, so in a tiny range where both corner zones overlap,
      // the top-left corner wins.
      if(relxa >= -capShow*1 && relxa <= capShow*1 && relya >=  -capShow*1 && relya <= capShow*1) {
         result = 1;
      } else {
         relxa = x - xa - this.rangeRects[index].width;
         relya = y - ya - this.rangeRects[index].height;
         if (relxa >= -capShow*1 && relxa <= capShow*1 && relya >= -capShow*1 && relya <= capShow*1) {
            result = 3;
         } else if(this.rangeRects[index].contains(x, y)) {
            result = 9;
         }
      }

      return result;
   }

   // direction: 0 向上，1 向左，2 向下，3 向右；跳过合并单元格
   private int adjustAcrossMerges(int position, Vector merges, int direction) {
      // Pushes a row or column position out of any merge it lands inside, toward the travel
      // direction (0 up, 1 left, 2 down, 3 right). With a merge over rows 5..8, position 7 moving
      // up becomes 4, and position 6 moving down becomes 9. A position on the merge's leading
      // edge, such as 8 moving up, is left alone. A null list returns the position unchanged.
      if(merges == null) {
         return position;
      } else {
         boolean changed = true;

         // The scan repeats until no merge moves the position, because a jump past one merge may
         // land inside the next.
         while(changed) {
            changed = false;

            for(int i = merges.size() - 1; i >= 0; --i) {
               BasicRange range = (BasicRange)merges.get(i);
               int rangeStartRow = range.getStartRow();
               int rangeStartColumn = range.getStartColumn();
               int rangeEndRow = range.getEndRow();
               int rangeEndColumn = range.getEndColumn();
               if(direction == 0) {
                  if(position < rangeEndRow && position >= rangeStartRow) {
                     position = rangeStartRow - 1;
                     changed = true;
                  }
               } else if(direction == 1) {
                  if(position < rangeEndColumn && position >= rangeStartColumn) {
                     position = rangeStartColumn - 1;
                     changed = true;
                  }
               } else if(direction == 2) {
                  if(position > rangeStartRow && position <= rangeEndRow) {
                     position = rangeEndRow + 1;
                     changed = true;
                  }
               } else if(direction == 3 && position > rangeStartColumn && position <= rangeEndColumn) {
                  position = rangeEndColumn + 1;
                  changed = true;
               }
            }
         }

         return position;
      }
   }

   /**
    * Paints every reference range on the active sheet (or all ranges in chart mode) as a 4-pixel
    * frame in its palette colour, with a round handle at its top-left and bottom-right corners.
    * The picked range also gets a 30 percent fill.
    */
   private void drawRangeBorders(Graphics graphics) {
      Graphics2D graphics2D = (Graphics2D) graphics;
      if (!this.enabled) {
         return;
      }
      int rangeCount = this.rangeRects.length;
      if(rangeCount == 0) {
         return;
      }
      // Skipped entirely when the sheet's shape model answers this call with a non-null result and
      // the mediator's isDrawBorder is false.
      if (this.sheetView.getActiveSheet().getShapeModel().call(8, null) != null && !this.sheetView.getMediatorComponent().isDrawBorder()) {
         return;
      }
      int sheetId = this.sheetView.getActiveSheet().getID();
      int[] colors = new int[rangeCount];
      int colorCount = 0;
      // Colours follow the same rule as setRanges uses for the editor text: a rectangle equal to
      // an earlier one, on the same sheet or in chart mode, reuses that colour, and otherwise
      // takes the next one. Borders therefore match the colour of their reference in the formula.
      for (int i = 0; i < rangeCount; ++i) {
         if (this.rangeRects[i] != null) {
            boolean found = false;
            for (int j = 0; j < i; ++j) {
               if (this.rangeRects[i].equals(this.rangeRects[j]) && (this.chartMode || this.sheetIds[i] == this.sheetIds[j])) {
                  colors[i] = colors[j];
                  graphics.setColor(colorPalette[colors[j] % colorPalette.length]);
                  found = true;
                  break;
               }
            }

            if (!found) {
               graphics.setColor(colorPalette[colorCount % colorPalette.length]);
               colors[i] = colorCount;
               ++colorCount;
            }

            // Colour numbering above still counts ranges on other sheets, so a range keeps the
            // same colour whichever sheet is shown.
            if (this.chartMode || this.sheetIds[i] == sheetId) {
               int left = this.rangeRects[i].x - 1;
               int top = this.rangeRects[i].y - 1;
               int right = this.rangeRects[i].x + this.rangeRects[i].width - 1;
               int bottom = this.rangeRects[i].y + this.rangeRects[i].height - 1;
               int viewRight = this.sheetView.getWidth() - 1;
               Stroke stroke = graphics2D.getStroke();
               graphics2D.setStroke(this.borderStroke);
               int handleX;
               // Each edge is a filled 4-pixel bar centred on the rectangle's outer line, so the
               // frame stays the same thickness whatever the current stroke is.
               if (i != this.selectedIndex) {
                  // In right-to-left layout, x is mirrored against the view width: with a view
                  // width of 1000 (viewRight 999) and a right edge of 199, the frame starts at
                  // 800.
                  if (this.sheetView.isRightToLeft()) {
                     handleX = viewRight - right;
                     graphics2D.fillRect(handleX - 2, top - 2, this.rangeRects[i].width + 4, 4);
                     graphics2D.fillRect(handleX - 2, top - 2, 4, this.rangeRects[i].height + 4);
                     graphics2D.fillRect(viewRight - left - 2, top - 2, 4, this.rangeRects[i].height + 4);
                     graphics2D.fillRect(handleX - 2, bottom - 2, this.rangeRects[i].width + 4, 4);
                  } else {
                     handleX = left;
                     graphics2D.fillRect(left - 2, top - 2, this.rangeRects[i].width + 4, 4);
                     graphics2D.fillRect(left - 2, top - 2, 4, this.rangeRects[i].height + 4);
                     graphics2D.fillRect(right - 2, top - 2, 4, this.rangeRects[i].height + 4);
                     graphics2D.fillRect(left - 2, bottom - 2, this.rangeRects[i].width + 4, 4);
                  }
                  this.drawHandle(graphics2D, handleX, top, this.rangeRects[i].width, this.rangeRects[i].height);
               } else if (this.sheetView.isRightToLeft()) {
                  // 当前选中的范围框以半透明填充
                  graphics2D.setComposite(AlphaComposite.getInstance(10, 0.3F));
                  // The fill is drawn at 30 percent opacity and full opacity is set back before
                  // the edges, so only the interior looks tinted.
                  handleX = viewRight - right;
                  graphics2D.fillRect(handleX, top, this.rangeRects[i].width, this.rangeRects[i].height);
                  graphics2D.setComposite(AlphaComposite.getInstance(10, 1.0F));
                  graphics2D.fillRect(handleX - 2, top - 2, this.rangeRects[i].width + 4, 4);
                  graphics2D.fillRect(handleX - 2, top - 2, 4, this.rangeRects[i].height + 4);
                  graphics2D.fillRect(viewRight - left - 2, top - 2, 4, this.rangeRects[i].height + 4);
                  graphics2D.fillRect(handleX - 2, bottom - 2, this.rangeRects[i].width + 4, 4);
                  this.drawHandle(graphics, handleX, top, this.rangeRects[i].width, this.rangeRects[i].height);
               } else {
                  graphics2D.setComposite(AlphaComposite.getInstance(10, 0.3F));
                  graphics2D.fillRect(left, top, this.rangeRects[i].width, this.rangeRects[i].height);
                  graphics2D.setComposite(AlphaComposite.getInstance(10, 1.0F));
                  graphics2D.fillRect(left - 2, top - 2, this.rangeRects[i].width + 4, 4);
                  graphics2D.fillRect(left - 2, top - 2, 4, this.rangeRects[i].height + 4);
                  graphics2D.fillRect(right - 2, top - 2, 4, this.rangeRects[i].height + 4);
                  graphics2D.fillRect(left - 2, bottom - 2, this.rangeRects[i].width + 4, 4);
                  this.drawHandle(graphics, left, top, this.rangeRects[i].width, this.rangeRects[i].height);
               }

               // Puts back the caller's stroke so later painting is not affected.
               graphics2D.setStroke(stroke);
            }
         }
      }
   }

   /**
    * Turns view coordinates into sheet coordinates, then offsets x by the model's getFreezeRow and
    * y by its getFreezeColumn. The same offsets are used in resizeToCell and selectAtPoint, so hit
    * tests compare against rectangles in the same space.
    */
   private Point toViewPoint(int eventX, int eventY) {
      Point result = SheetLayoutUtil.toSheetPoint(this.sheetView, eventX, eventY);
      int adjustedX = result.x;
      int adjustedY = result.y;
      emo.ss.model.state.SheetView sheetViewModel = this.sheetView.getSheetViewModel();
      if(sheetViewModel != null) {
         adjustedX += sheetViewModel.getFreezeRow();
         adjustedY += sheetViewModel.getFreezeColumn();
      }

      return new Point(adjustedX, adjustedY);
   }

   /**
    * Requests a redraw of every selection rectangle and flips toggled.
    */
   private synchronized void repaintSelection() {
      Rectangle[] selectionRects = this.selectionRects;
      int count = selectionRects.length;
      if(selectionRects != null && count > 0) {
         // From ten rectangles upward, one redraw of their union replaces one redraw per
         // rectangle.
         if(count >= 10) {
            this.unionBounds[0] = selectionRects[0].x;
            this.unionBounds[1] = selectionRects[0].y;
            this.unionBounds[2] = selectionRects[0].width;
            this.unionBounds[3] = selectionRects[0].height;

            for(int i = 1; i < count; ++i) {
               this.unionBounds = SheetUtils.unionRectBounds(this.unionBounds[0], this.unionBounds[1], this.unionBounds[2],
                     this.unionBounds[3], this.selectionRects[i].x, this.selectionRects[i].y,
                     this.selectionRects[i].width, this.selectionRects[i].height);
            }

            this.invalidateRect(this.unionBounds[0], this.unionBounds[1], this.unionBounds[2], this.unionBounds[3], false);
         } else {
            RangeAddress[] selections = this.selections;
            if(selections == null) {
               return;
            }

            count = selections.length;
            if(count <= 0) {
               return;
            }

            for(int i = 0; i < count; ++i) {
               boolean large = (this.selections[i].endRow - this.selections[i].startRow - 1) * (this.selections[i].endColumn - this.selections[i].startColumn - 1) > 4;
               this.invalidateRect(this.selectionRects[i].x, this.selectionRects[i].y, this.selectionRects[i].width, this.selectionRects[i].height, large);
            }
         }
      }

      this.toggled = !this.toggled;
   }

   /**
    * Handles a finger move. In touch mode, a move beyond the system touch slop from the last point
    * becomes a selection-corner drag. Otherwise, when a reference range is picked, the method
    * finds the cell under the finger, allowing for split or frozen panes, and then resizes or
    * moves that range and scrolls to the cell.
    */
   private void onTouchEvent(MotionEvent event, int x, int y) {
      // The slop comes from ViewConfiguration, so small jitters under it fall through to the
      // range-dragging path.
      if (this.sheetView.isTouchMode() && (Math.abs(event.getX() - this.downX) > ViewConfiguration.get(this.sheetView.getContext()).getScaledTouchSlop()
              || Math.abs(event.getY() - this.downY) > ViewConfiguration.get(this.sheetView.getContext()).getScaledTouchSlop())) {
         this.processMouseDrag(event, x, y);
         return;
      }
      int index = this.selectedIndex;
      // Nothing is done when no range was picked by selectAtPoint.
      if (index >= 0 && index < this.cellRanges.length) {
         this.dragging = true;
         int splitFreezeType = this.sheetView.getSplitFreezeType();
         int pane = this.cellIndex;
         int row = -1;
         int column;
         // Bit 8 of the split/freeze type triggers the column handling. When the finger crosses
         // the split position, the pane switches to its neighbour and the column is clamped so it
         // cannot fall before the split column. A -1 column means "look it up later in the chosen
         // pane".
         if((splitFreezeType & 8) != 0) {
            column = this.sheetView.getSheetViewModel().getSplitX();
            int splitX = this.sheetView.getSplitX();
            int hitColumn;
            // The view's status bits 0x40 and 0x80 are set here on the first crossing and read
            // afterwards, so later moves keep using the crossed pane.
            if (FreezePaneView.isEven(this.cellIndex)) {
               if (x >= splitX) {
                  pane = FreezePaneView.offsetByOne(this.cellIndex);
                  if ((this.sheetView.getStatusFlags() & 0x40) == 0) {
                     this.sheetView.setStatusFlags(64);
                     if(this.sheetView.getRegionStartColumn(pane) == column) {
                        column = -1;
                     }
                  } else {
                     column = -1;
                  }
               } else if ((this.sheetView.getStatusFlags() & 0x40) == 0 || this.sheetView.getRegionStartColumn(1) == column) {
                  column = -1;
               } else {
                  pane = FreezePaneView.offsetByOne(this.cellIndex);
                  hitColumn = this.sheetView.getColumnAt(pane, x, true);
                  if(hitColumn >= column) {
                     column = hitColumn;
                  }
               }
            } else if(x >= splitX || this.sheetView.getRegionStartColumn(this.cellIndex) == column) {
               column = -1;
            } else {
               hitColumn = this.sheetView.getColumnAt(this.cellIndex, x, true);
               if(hitColumn >= column) {
                  column = hitColumn;
               }
            }
         } else {
            column = -1;
         }

         // Bit 4 does the same for rows, using the vertical split; a row found this way is never
         // above the split row.
         if((splitFreezeType & 4) != 0) {
            int splitRow = this.sheetView.getSheetViewModel().getSplitY();
            int splitY = this.sheetView.getSplitY();
            if (FreezePaneView.atMostOne(this.cellIndex)) {
               if (y >= splitY) {
                  pane = FreezePaneView.offsetByTwo(this.cellIndex);
                  if ((this.sheetView.getStatusFlags() & 0x80) == 0) {
                     this.sheetView.setStatusFlags(128);
                     if(this.sheetView.getRegionStartRow(pane) != splitRow) {
                        row = splitRow;
                     }
                  }
               } else if ((this.sheetView.getStatusFlags() & 0x80) != 0 && this.sheetView.getRegionStartRow(2) != splitRow) {
                  pane = FreezePaneView.offsetByTwo(this.cellIndex);
                  row = this.sheetView.getRowAt(pane, y, true);
                  if(row < splitRow) {
                     row = splitRow;
                  }
               }
            } else if (y < splitY && this.sheetView.getRegionStartRow(this.cellIndex) != splitRow) {
               row = this.sheetView.getRowAt(this.cellIndex, y, true);
               if(row < splitRow) {
                  row = splitRow;
               }
            }
         }
         // Any row or column not settled by the split logic is looked up in the chosen pane.
         if(row < 0) {
            row = this.sheetView.getRowAt(pane, y, true);
         }
         if(column < 0) {
            column = this.sheetView.getColumnAt(pane, x, true);
         }
         // Modes 1 to 4 resize by the dragged corner, mode 9 moves the whole range, and mode 0
         // only scrolls.
         byte mode = this.dragMode;
         if(mode > 0 && mode < 5) {
            this.resizeToCell(x, y, pane, row, column);
         } else if(mode == 9) {
            this.resizeSelection(pane, row, column);
         }
         // Scrolls so the cell under the finger stays visible while dragging past the pane edge.
         this.sheetView.scheduleScrollToCell(pane, row, column, 0);
      }
   }

   /**
    * Prepares a drag of the picked reference range. It saves the range's bounds and the press
    * cell, marks full-row or full-column ranges, and seeds selections[0] with the range's absolute
    * flags so the address text keeps them.
    */
   private void beginDrag(int topX, int topY) {
      if (this.selectedIndex < 0) {
         return;
      }
      // In chart mode the chart objects are refreshed here so endDrag can build its undo edit.
      if (this.chartMode) {
         Object[] solidAndVChart = this.sheetView.getSolidAndVChart();
         if (solidAndVChart != null) {
            this.solidChart = solidAndVChart[0] == null ? null : (ShapeObject) solidAndVChart[0];
            this.vChart = solidAndVChart[1] != null ? (VChart) solidAndVChart[1] : null;
         }
      }
      this.startRow = this.cellRanges[this.selectedIndex].getStartRow();
      this.startColumn = this.cellRanges[this.selectedIndex].getStartColumn();
      this.endRow = this.cellRanges[this.selectedIndex].getEndRow();
      this.endColumn = this.cellRanges[this.selectedIndex].getEndColumn();
      // The pane is fixed at the press; onTouchEvent starts from it.
      this.cellIndex = SheetLayoutUtil.getRegionAt(this.sheetView, false, topX, topY);
      this.dragRow = this.sheetView.getRowAt(this.cellIndex, topY, true);
      this.dragColumn = this.sheetView.getColumnAt(this.cellIndex, topX, true);
      // A press on a handle may fall just outside the range. For a range of rows 4..7, a press in
      // row 3 is treated as row 4 and one in row 8 as row 7, so the first move is measured from
      // inside the range.
      if (this.dragRow == this.startRow - 1) {
         this.dragRow = this.startRow;
      } else if (this.dragRow == this.endRow + 1) {
         this.dragRow = this.endRow;
      }

      if (this.dragColumn == this.startColumn - 1) {
         this.dragColumn = this.startColumn;
      } else if (this.dragColumn == this.endColumn + 1) {
         this.dragColumn = this.endColumn;
      }

      // 65535 and 16383 are the last row and column this class accepts anywhere.
      if (this.startRow == 0 && this.endRow == '\uffff') {
         this.spansAllRows = true;
      }

      if (this.startColumn == 0 && this.endColumn == 16383) {
         this.spansAllColumns = true;
      }

      // Needs at least one selection entry, which is then replaced by a fresh address.
      if (this.selections == null || this.selections.length == 0) {
         this.selections = new RangeAddress[1];
      }

      this.selections[0] = new RangeAddress();
      this.selections[0].startRowAbsolute = this.rangeFlags1[this.selectedIndex];
      this.selections[0].startColumnAbsolute = this.rangeFlags2[this.selectedIndex];
      this.selections[0].endRowAbsolute = this.rangeFlags3[this.selectedIndex];
      this.selections[0].endColumnAbsolute = this.rangeFlags4[this.selectedIndex];
   }

   // 返回 0..8：点相对矩形所在的九宫格位置
   private static int getRegionIndex(int x, int y, Rectangle rBounds) {
      // Places a point in a 3x3 grid around the rectangle and returns row * 3 + column. Edges
      // count as inside. A point left of the rectangle and below it gives column 0, row 2, so 6; a
      // point inside gives 4.
      int column;
      int row;
      if(x < rBounds.x) {
         column = 0;
      } else if(x <= rBounds.x + rBounds.width) {
         column = 1;
      } else {
         column = 2;
      }

      if(y < rBounds.y) {
         row = 0;
      } else if(y <= rBounds.y + rBounds.height) {
         row = 1;
      } else {
         row = 2;
      }

      return row * 3 + column;
   }

   /**
    * Ends a drag. For a chart range whose bounds differ from those saved in beginDrag, it records
    * an AdjustSeriesAddrEdit for undo, then clears the drag flags. Without a picked range it only
    * resets the view's mouse state in touch mode.
    */
   private void endDrag(int topX, int topY) {
      if(this.selectedIndex < 0) {
         if(this.sheetView.isTouchMode()) {
            this.sheetView.setMouseInt(-1);
         }
         return;
      }

      // In app types 1 and 2, the active chart is taken from ChartCommage when none was captured
      // at the press.
      if((MainApp.getInstance().getAppType() == 2 || MainApp.getInstance().getAppType() == 1) && this.vChart == null
            && ChartCommage.getActiveVChart() != null) {
         this.vChart = ChartCommage.getActiveVChart();
      }

      // No edit is recorded when the range ends where it started, so a tap or a drag back to the
      // start adds no undo step.
      if(this.chartMode && this.vChart != null && (this.cellRanges[this.selectedIndex].getStartRow() != this.startRow || this.cellRanges[this.selectedIndex].getStartColumn() != this.startColumn || this.cellRanges[this.selectedIndex].getEndRow() != this.endRow || this.cellRanges[this.selectedIndex].getEndColumn() != this.endColumn)) {
         AdjustSeriesAddrEdit edit;
         String name;
         // When one series was dragged, only that range and its index go into the edit; when all
         // series or the whole chart was selected, every range goes in.
         if(!this.chartSelectAll && !this.selectSeriesChart) {
            edit = new AdjustSeriesAddrEdit(this.solidChart, this.vChart, this.cellRanges[this.selectedIndex], this.selectedIndex);
            name = "更改系列数据";
         } else {
            edit = new AdjustSeriesAddrEdit(this.solidChart, this.vChart, this.cellRanges);
            name = "更改图表数据";
         }
         // The edit goes to one of three undo stacks: the chart's own when the chart sits in a
         // sheet view, the active mediator's when another table is editing a chart, and otherwise
         // the book's through UndoHelper.
         if(!(this.vChart.getParent() instanceof SheetView)) {
            if((MainApp.getInstance().getAppType() == 2 || MainApp.getInstance().getAppType() == 1) && MainApp.getInstance().getActiveTable() != null && MainApp.getInstance().getActiveTable().getMediatorComponent().isChartEditing()) {
               MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(edit, name);
            } else {
               UndoHelper.recordEdit(edit, this.sheetView.getModel(), name);
            }
         } else {
            ApplicationUtil.fireUndo(this.vChart.getUndoManager(), edit, name);
         }
      }
      this.dragging = false;
      this.spansAllRows = false;
      this.spansAllColumns = false;
      this.sheetView.setMouseInt(-1);
   }

   /**
    * Moves the picked reference range by the number of cells the finger has travelled since the
    * press. The new bounds are clamped to the sheet, limited to the edges allowed for chart
    * ranges, and snapped to a merge for a one-cell range. The rectangle is then updated, linked
    * chart ranges follow, and a range event is fired with the new address.
    */
   private void resizeSelection(int pane, int row, int column) {
      VChart chart = (VChart)ChartUtils.getActiveChartWithOptions(false, false);
      boolean chartSelected = chart != null && chart.getSelectItem() >= 0;
      boolean displayFormulas = this.sheetView.getActiveSheet().getDisplayFormulas();
      int flags = -1;
      // When formulas are displayed and no chart item is selected, the active cell is opened for
      // editing first. If that fails, the drag is cancelled and the drag state reset.
      if(displayFormulas && !this.sheetView.isEditing() && !chartSelected) {
         if(!this.sheetView.prepareEdit(this.sheetView.getActiveRow(), this.sheetView.getActiveColumn(), false)) {
            this.dragging = false;
            this.spansAllRows = false;
            this.spansAllColumns = false;
            this.sheetView.setMouseInt(-1);
            return;
         }

         this.sheetView.layoutEditor();
      }

      // Every edge shifts by the same amount. With rows 2..5 pressed at row 3 and the finger now
      // on row 7, the range becomes rows 6..9.
      int newStartRow = this.startRow + row - this.dragRow;
      int newStartColumn = this.startColumn + column - this.dragColumn;
      int newEndRow = this.endRow + row - this.dragRow;
      int newEndColumn = this.endColumn + column - this.dragColumn;
      if(this.selections == null || this.selections.length == 0) {
         this.selections = new RangeAddress[1];
         this.selections[0] = new RangeAddress();
      }

      this.selections[0].startRow = this.cellRanges[this.selectedIndex].getStartRow();
      this.selections[0].startColumn = this.cellRanges[this.selectedIndex].getStartColumn();
      this.selections[0].endRow = this.cellRanges[this.selectedIndex].getEndRow();
      this.selections[0].endColumn = this.cellRanges[this.selectedIndex].getEndColumn();
      // Full-row or full-column ranges keep their original extent along the full axis.
      if(this.spansAllRows) {
         newStartRow = this.startRow;
         newEndRow = this.endRow;
      }

      if(this.spansAllColumns) {
         newStartColumn = this.startColumn;
         newEndColumn = this.endColumn;
      }

      // Clamping keeps the size. Rows 2..5 pushed 4 rows up would start at -2, so they become
      // 0..3; with rows 65530..65535 pushed down, the end is held at 65535 and the start is moved
      // back to keep the height.
      if(newStartRow < 0) {
         newEndRow = this.endRow - this.startRow;
         newStartRow = 0;
      }

      if(newEndRow > '\uffff') {
         newStartRow = this.startRow + '\uffff' - this.endRow;
         newEndRow = '\uffff';
      }

      if(newStartColumn < 0) {
         newEndColumn = this.endColumn - this.startColumn;
         newStartColumn = 0;
      }

      if(newEndColumn > 16383) {
         newStartColumn = this.startColumn + 16383 - this.endColumn;
         newEndColumn = 16383;
      }

      int chartIndex;
      int categoryIndex;
      // For chart ranges, computeChartFlags chooses which edges may change. Each edge not allowed
      // is restored from the current range, and when no edge may change the move is ignored.
      if(this.chartMode && chart != null) {
         this.chartSelectAll = chart.chartSelectAll();
         this.selectSeriesChart = chart.getSelectItem() == 7;
         boolean chartIsRow = chart.chartIsRow();
         chartIndex = this.getChartIndex(chartIsRow);
         categoryIndex = this.getChartCategoryIndex(chartIsRow);
         flags = this.computeChartFlags(newStartRow, newStartColumn, newEndRow, newEndColumn, chartIndex, categoryIndex, chartIsRow, chart.getChartType() == 8);
         boolean changeTop = (flags & 4) != 0;
         boolean changeBottom = (flags & 8) != 0;
         boolean changeLeft = (flags & 1) != 0;
         boolean changeRight = (flags & 2) != 0;
         if(!changeLeft && !changeTop && !changeRight && !changeBottom) {
            return;
         }

         if(!changeLeft) {
            newStartColumn = this.cellRanges[this.selectedIndex].getStartColumn();
         }

         if(!changeRight) {
            newEndColumn = this.cellRanges[this.selectedIndex].getEndColumn();
         }

         if(!changeTop) {
            newStartRow = this.cellRanges[this.selectedIndex].getStartRow();
         }

         newEndRow = !changeBottom ? this.cellRanges[this.selectedIndex].getEndRow() : newEndRow;
      } else {
         chartIndex = -1;
         categoryIndex = -1;
      }

      // The old rectangle is copied before the range's rectangle is changed in place, so the
      // redraw can cover both the old and new positions.
      Rectangle oldRect = new Rectangle(this.rangeRects[this.selectedIndex]);
      Rectangle cellRect = this.sheetView.getBoundsInRegion(0, newStartRow, newStartColumn, false);
      this.rangeRects[this.selectedIndex].x = cellRect.x;
      this.rangeRects[this.selectedIndex].y = cellRect.y;
      cellRect.x = 0;
      cellRect.y = 0;
      cellRect.height = 0;
      cellRect.width = 0;
      boolean mergedCell = false;
      // A full-row range takes the total view height and a full-column range the total view width;
      // only the other side is measured from the end cell.
      if(this.spansAllRows) {
         this.sheetView.fillCellBounds(cellRect, 0, 0, newEndColumn, false);
         this.rangeRects[this.selectedIndex].width = cellRect.x + cellRect.width - this.rangeRects[this.selectedIndex].x;
         this.rangeRects[this.selectedIndex].height = this.sheetView.getViewTotalSize(1);
      } else if(this.spansAllColumns) {
         this.sheetView.fillCellBounds(cellRect, 0, newEndRow, 0, false);
         this.rangeRects[this.selectedIndex].width = this.sheetView.getViewTotalSize(0);
         this.rangeRects[this.selectedIndex].height = cellRect.y + cellRect.height - this.rangeRects[this.selectedIndex].y;
      } else {
         this.sheetView.fillCellBounds(cellRect, 0, newEndRow, newEndColumn, false);
         this.rangeRects[this.selectedIndex].width = cellRect.x + cellRect.width - this.rangeRects[this.selectedIndex].x;
         this.rangeRects[this.selectedIndex].height = cellRect.y + cellRect.height - this.rangeRects[this.selectedIndex].y;
         // A single-cell range that lands inside a merge snaps to the whole merge, but its address
         // stays the merge's top-left cell.
         if(this.mergeRanges != null && this.mergeRanges.size() != 0 && this.startRow == this.endRow && this.startColumn == this.endColumn) {
            for(int i = this.mergeRanges.size() - 1; i >= 0; --i) {
               BasicRange range = this.mergeRanges.get(i);
               if(range.contains(newStartRow, newStartColumn)) {
                  int mergeRow = range.getStartRow();
                  int mergeColumn = range.getStartColumn();
                  cellRect.x = 0;
                  cellRect.y = 0;
                  cellRect.height = 0;
                  cellRect.width = 0;
                  this.sheetView.fillCellBounds(cellRect, 0, mergeRow, mergeColumn, false);
                  this.rangeRects[this.selectedIndex].x = cellRect.x;
                  this.rangeRects[this.selectedIndex].y = cellRect.y;
                  cellRect.x = 0;
                  cellRect.y = 0;
                  cellRect.height = 0;
                  cellRect.width = 0;
                  this.sheetView.fillCellBounds(cellRect, 0, range.getEndRow(), range.getEndColumn(), false);
                  this.rangeRects[this.selectedIndex].width = cellRect.x + cellRect.width - this.rangeRects[this.selectedIndex].x;
                  this.rangeRects[this.selectedIndex].height = cellRect.y + cellRect.height - this.rangeRects[this.selectedIndex].y;
                  this.cellRanges[this.selectedIndex].set(mergeRow, mergeColumn, mergeRow, mergeColumn);
                  this.selections[0].startRow = mergeRow;
                  this.selections[0].startColumn = mergeColumn;
                  this.selections[0].endRow = mergeRow;
                  this.selections[0].endColumn = mergeColumn;
                  mergedCell = true;
                  break;
               }
            }
         }
      }

      // An unchanged rectangle means the finger has not reached a new cell, so nothing is redrawn
      // or announced.
      if(oldRect.equals(this.rangeRects[this.selectedIndex])) {
         return;
      }

      for(int i = 0; i < this.selectedIndex; ++i) {
         oldRect.equals(this.rangeRects[i]);
      }

      Rectangle dirty = oldRect.union(this.rangeRects[this.selectedIndex]);
      if(!mergedCell) {
         // The range is stored here only when no merge snap already set it.
         this.cellRanges[this.selectedIndex].set(newStartRow, newStartColumn, newEndRow, newEndColumn);
         this.selections[0].startRow = newStartRow;
         this.selections[0].startColumn = newStartColumn;
         this.selections[0].endRow = newEndRow;
         this.selections[0].endColumn = newEndColumn;
         // Keeps chart ranges aligned. Moving range 0 carries the series range's columns (flag
         // 256) and the category range's rows (flag 128). Moving the series or category range
         // carries range 0 along (flag 64).
         if(this.chartMode) {
            if(this.selectedIndex == 0) {
               if((flags & 256) != 0 && chartIndex > 0) {
                  this.cellRanges[chartIndex].setStartColumn(newStartColumn);
                  this.cellRanges[chartIndex].setEndColumn(newEndColumn);
                  this.rangeRects[chartIndex].x = this.rangeRects[this.selectedIndex].x;
                  this.rangeRects[chartIndex].width = this.rangeRects[this.selectedIndex].width;
                  dirty = dirty.union(this.rangeRects[chartIndex]);
               }

               if((flags & 128) != 0 && categoryIndex > 0) {
                  this.cellRanges[categoryIndex].setStartRow(newStartRow);
                  this.cellRanges[categoryIndex].setEndRow(newEndRow);
                  this.rangeRects[categoryIndex].y = this.rangeRects[this.selectedIndex].y;
                  this.rangeRects[categoryIndex].height = this.rangeRects[this.selectedIndex].height;
                  dirty = dirty.union(this.rangeRects[categoryIndex]);
               }
            }

            if(this.selectedIndex == chartIndex && (flags & 64) != 0) {
               this.cellRanges[0].setStartColumn(newStartColumn);
               this.cellRanges[0].setEndColumn(newEndColumn);
               this.rangeRects[0].x = this.rangeRects[this.selectedIndex].x;
               this.rangeRects[0].width = this.rangeRects[this.selectedIndex].width;
               dirty = dirty.union(this.rangeRects[0]);
            }

            if(this.selectedIndex == categoryIndex && (flags & 64) != 0) {
               this.cellRanges[0].setStartRow(newStartRow);
               this.cellRanges[0].setEndRow(newEndRow);
               this.rangeRects[0].y = this.rangeRects[this.selectedIndex].y;
               this.rangeRects[0].height = this.rangeRects[this.selectedIndex].height;
               dirty = dirty.union(this.rangeRects[0]);
            }
         }
      }

      // Padding of 2 pixels before and 3 in size covers the 4-pixel frame drawn around the
      // rectangle.
      this.sheetView.requestRedraw(0, dirty.x - 2, dirty.y - 2, dirty.width + 3, dirty.height + 3, (byte)0);
      // A defined name matching the selection is preferred over plain address text.
      String text = this.getFormulaText();
      if(text == null) {
         text = this.buildFormulaSelection();
      }

      // When the editor's reference positions are known, the event carries the offset and length
      // of this range's text so it can be replaced in the formula; otherwise both are 0.
      if(this.rangeEntries != null && this.rangeEntries.size() > 0 && this.selectedIndex < this.rangeEntries.size()) {
         int[] entry = this.rangeEntries.get(this.selectedIndex);
         this.fireRangeChanged(new ERangeEvent(this, text, entry[1], entry[2]));
      } else {
         this.fireRangeChanged(new ERangeEvent(this, text, 0, 0));
      }
   }

   /**
    * Returns the bounding box of the non-null rectangles, grown by one pixel on each side, or null
    * when the array is null, empty or all null. A single rectangle at x 10 with width 20 gives x 9
    * and width 21. The result is the shared static scratch rectangle.
    */
   private Rectangle unionOf(Rectangle[] target) {
      if(target != null && target.length != 0) {
         int maxX = 0;
         int maxY = 0;
         int minX = Integer.MAX_VALUE;
         int minY = Integer.MAX_VALUE;

         for(int i = target.length - 1; i >= 0; --i) {
            Rectangle rect = target[i];
            if(rect != null) {
               if(rect.x < minX) {
                  minX = rect.x;
               }

               if(rect.y < minY) {
                  minY = rect.y;
               }

               int right = rect.x + rect.width - 1;
               if(maxX < right) {
                  maxX = right;
               }

               int bottom = rect.y + rect.height - 1;
               if(maxY < bottom) {
                  maxY = bottom;
               }
            }
         }

         if(minX != Integer.MAX_VALUE) {
            unionScratch.x = minX - 1;
            unionScratch.y = minY - 1;
            unionScratch.width = maxX - minX + 2;
            unionScratch.height = maxY - minY + 2;
         }

         if(minX == Integer.MAX_VALUE) {
            return null;
         }

         return unionScratch;
      }

      return null;
   }

   //选择框选择完毕后更新
   private void processMouseDrag(MotionEvent event, int xRegion, int yRegion) {
      // Drags a corner of the cell selection in touch mode. While the finger stays inside the
      // bounds captured at the press, the selection is rebuilt between the finger cell and the
      // opposite corner that was saved at the press. Once the finger passes that corner, the
      // selection is handed to the main control's setSelectRange instead.
      int pane = SheetLayoutUtil.getRegionAt(this.sheetView, false, xRegion, yRegion);
      int rowNumber = this.sheetView.getRowAt(pane, yRegion, true);
      int colNumber = this.sheetView.getColumnAt(pane, xRegion, true);
      RealTimeSaver rts = this.sheetView.getModel().getMainSave();
      // Real-time saving is paused while the selection changes, then its previous state is
      // restored.
      boolean oldrts = rts.isEnabled();
      rts.setEnabled(false);
      // Corner 0 is the top-left corner, so the fixed corner is the saved end cell; corner 1 fixes
      // the saved start cell.
      if(this.dragCorner == 0) {
         Log.i("ESelectRange", "processMouseDragged---dragCornerFlag=" + this.dragCorner);
         Point p0 = this.toViewPoint(xRegion, yRegion);
         if (p0.x <= this.downBounds.x + this.downBounds.width && p0.y <= this.downBounds.y + this.downBounds.height) {
            Log.i("ESelectRange", "processMouseDragged---没有滑过，setChartDashedRange");
            this.extendSelection(rowNumber, colNumber, this.downSelections[0].endRow, this.downSelections[0].endColumn);
         } else {
            Log.i("ESelectRange", "processMouseDragged---滑过了");
            ((SsMainControl) this.sheetView.getSsMainControl()).setSelectRange(this.sheetView, null, SheetLayoutUtil.getRegionAt(this.sheetView, false, (int) event.getX(), (int) event.getY()), rowNumber, colNumber);
         }
      } else if(this.dragCorner == 1){
         Log.i("ESelectRange", "processMouseDragged---dragCornerFlag=" + this.dragCorner);
         Point p0 = this.toViewPoint(xRegion, yRegion);
         if (p0.x < this.downBounds.x || p0.y < this.downBounds.y) {
            Log.i("ESelectRange", "processMouseDragged---滑过了");
            this.extendSelection(rowNumber, colNumber, this.downSelections[0].startRow, this.downSelections[0].startColumn);
         } else {
            Log.i("ESelectRange", "processMouseDragged---没有滑过，setLastRange");
            ((SsMainControl) this.sheetView.getSsMainControl()).setSelectRange(this.sheetView, null, SheetLayoutUtil.getRegionAt(this.sheetView, false, (int) event.getX(), (int) event.getY()), rowNumber, colNumber);
         }
      }

      rts.setEnabled(oldrts);
      // Announces the new selection address to the application as action 602.
      MainApp.getInstance().actionEvent(602, this.getSelectionAddress());
      // The reference point moves to the current position, so the next slop test measures from
      // here.
      this.downX = (int)event.getX();
      this.downY = (int)event.getY();
      Log.i("ESelectRange", "processMouseDragged------------------------------------");
   }

   /**
    * Jumps the active cell to the next or previous data row and/or column found by
    * SheetLayoutUtil, clears all selections and selects that one cell. It returns the row and
    * column the call was given, even when setActiveCell ignores them as outside the sheet.
    */
   private int[] moveActiveCell(int rowDirection, int columnDirection) {
      int[] result = new int[2];
      int row = this.activeRow;
      int column = this.activeColumn;
      if(rowDirection < 0) {
         row = SheetLayoutUtil.findPrevDataRow(this.sheetView.getActiveSheet(), this.activeRow, this.activeColumn);
      } else if(rowDirection > 0) {
         row = SheetLayoutUtil.findNextDataRow(this.sheetView.getActiveSheet(), this.activeRow, this.activeColumn);
      }

      if(columnDirection < 0) {
         column = SheetLayoutUtil.findPrevDataColumn(this.sheetView.getActiveSheet(), this.activeRow, this.activeColumn);
      } else if(columnDirection > 0) {
         column = SheetLayoutUtil.findNextDataColumn(this.sheetView.getActiveSheet(), this.activeRow, this.activeColumn);
      }

      this.clearSelection();
      this.setActiveCell(row, column);
      result[0] = row;
      result[1] = column;
      return result;
   }

   /**
    * Resizes the picked reference range by dragging one corner. The dragged corner can switch when
    * the finger crosses the range, and an edge only moves once the finger is past the middle of
    * the next cell. Chart edge limits and linked-range updates work as in resizeSelection.
    */
   private void resizeToCell(int x, int y, int pane, int row, int column) {
      VChart chart = (VChart)ChartUtils.getActiveChartWithOptions(false, false);
      boolean chartSelected = chart != null && chart.getSelectItem() >= 0;
      // Same formula-display preparation as in resizeSelection, but a failed prepareEdit does not
      // stop the resize.
      if(this.sheetView.getActiveSheet().getDisplayFormulas() && !this.sheetView.isEditing() && !chartSelected) {
         this.sheetView.prepareEdit(this.sheetView.getActiveRow(), this.sheetView.getActiveColumn(), false);
         this.sheetView.layoutEditor();
      }

      if(this.selections == null || this.selections.length == 0) {
         this.selections = new RangeAddress[1];
         this.selections[0] = new RangeAddress();
      }

      this.selections[0].startRow = this.cellRanges[this.selectedIndex].getStartRow();
      this.selections[0].startColumn = this.cellRanges[this.selectedIndex].getStartColumn();
      this.selections[0].endRow = this.cellRanges[this.selectedIndex].getEndRow();
      this.selections[0].endColumn = this.cellRanges[this.selectedIndex].getEndColumn();

      // The pane lookup's -1 and -2 are mapped to the first and last row (and column below).
      if(row == -1) {
         row = 0;
      } else if(row == -2) {
         row = 65535;
      }

      if(column == -1) {
         column = 0;
      } else if(column == -2) {
         column = 16383;
      }

      // Turned into sheet coordinates with the same freeze offsets as the range rectangles, so the
      // grid test below compares like with like.
      Point point = SheetLayoutUtil.toSheetPoint(this.sheetView, x, y);
      int pointX = point.x;
      int pointY = point.y;
      emo.ss.model.state.SheetView sheetViewModel = this.sheetView.getSheetViewModel();
      if(sheetViewModel != null) {
         pointX += sheetViewModel.getFreezeRow();
         pointY += sheetViewModel.getFreezeColumn();
      }

      // 拖动越过范围框后切换所拖动的角
      int region = getRegionIndex(pointX, pointY, this.rangeRects[this.selectedIndex]);
      // Swaps the dragged corner when the finger crosses to another side. For example, dragging
      // the top-left corner (1) into the right-hand cells of the grid (2 or 5) turns it into the
      // top-right corner (2), so a range can be flipped without first shrinking it to one cell.
      byte mode = this.dragMode;
      if(mode == 1) {
         if(region == 2 || region == 5) {
            this.dragMode = 2;
         } else if(region == 6 || region == 7) {
            this.dragMode = 4;
         } else if(region == 8) {
            this.dragMode = 3;
         }
      } else if(mode == 2) {
         if(region == 0 || region == 3) {
            this.dragMode = 1;
         } else if(region == 6) {
            this.dragMode = 4;
         } else if(region == 7 || region == 8) {
            this.dragMode = 3;
         }
      } else if(mode == 3) {
         if(region == 0) {
            this.dragMode = 1;
         } else if(region == 1 || region == 2) {
            this.dragMode = 2;
         } else if(region == 3 || region == 6) {
            this.dragMode = 4;
         }
      } else if(mode == 4) {
         if(region == 0 || region == 1) {
            this.dragMode = 1;
         } else if(region == 2) {
            this.dragMode = 2;
         } else if(region == 5 || region == 8) {
            this.dragMode = 3;
         }
      }

      // Starts from the current range and changes only the edges owned by the dragged corner.
      int newStartRow = this.cellRanges[this.selectedIndex].getStartRow();
      int newEndRow = this.cellRanges[this.selectedIndex].getEndRow();
      int newStartColumn = this.cellRanges[this.selectedIndex].getStartColumn();
      int newEndColumn = this.cellRanges[this.selectedIndex].getEndColumn();
      int cellX = this.sheetView.computeColumnOffset(pane, column, false);
      int cellY = this.sheetView.computeRowOffset(pane, row, false);
      int columnWidth = this.sheetView.getColumnWidth(column);
      int rowHeight = this.sheetView.getRowHeight(row);
      Log.i("TAG", pointX + "/" + cellX + ";" + pointY + "/" + cellY + ";" + row + ";" + column + ";(" + newStartRow + "," + newStartColumn + ";" + newEndRow + "," + newEndColumn + ")");
      byte currentMode = this.dragMode;
      // A start edge moves only once the finger is below the middle of its cell. With a cell top
      // of 100 and a height of 20, y 115 is past the midpoint 110, so the row after the finger's
      // row becomes the start. The start is also capped at the end row, so the range never
      // inverts.
      if(currentMode == 1 || currentMode == 2) {
         if(pointY > rowHeight / 2 + cellY) {
            row++;
         }
         if(row > newEndRow) {
            row = newEndRow;
         }
         newStartRow = row;
      }

      // An end edge drops back one row unless the finger is past the cell's midpoint, and it is
      // never set before the start row.
      if(currentMode == 3 || currentMode == 4) {
         if(pointY <= cellY + rowHeight / 2) {
            row--;
         }
         if(row < newStartRow) {
            newEndRow = newStartRow;
         } else {
            newEndRow = row;
         }
      }

      // Columns follow the same midpoint rule, using the cell's x and width.
      if(currentMode == 1 || currentMode == 4) {
         if(pointX > columnWidth / 2 + cellX) {
            column++;
         }
         if(column > newEndColumn) {
            column = newEndColumn;
         }
         newStartColumn = column;
      }

      if(currentMode == 2 || currentMode == 3) {
         if(pointX <= cellX + columnWidth / 2) {
            column--;
         }
         if(column < newStartColumn) {
            newEndColumn = newStartColumn;
         } else {
            newEndColumn = column;
         }
      }

      int chartIndex;
      int categoryIndex;
      int flags;
      if(this.chartMode && chart != null) {
         this.chartSelectAll = chart.chartSelectAll();
         this.selectSeriesChart = chart.getSelectItem() == 7;
         boolean chartIsRow = chart.chartIsRow();
         chartIndex = this.getChartIndex(chartIsRow);
         categoryIndex = this.getChartCategoryIndex(chartIsRow);
         flags = this.computeChartFlags(newStartRow, newStartColumn, newEndRow, newEndColumn, chartIndex, categoryIndex, chartIsRow, chart.getChartType() == 8);
         boolean changeTop = (flags & 4) != 0;
         boolean changeBottom = (flags & 8) != 0;
         boolean changeLeft = (flags & 1) != 0;
         boolean changeRight = (flags & 2) != 0;
         if(!changeLeft && !changeTop && !changeRight && !changeBottom) {
            return;
         }

         if(!changeLeft) {
            newStartColumn = this.cellRanges[this.selectedIndex].getStartColumn();
         }

         if(!changeRight) {
            newEndColumn = this.cellRanges[this.selectedIndex].getEndColumn();
         }

         if(!changeTop) {
            newStartRow = this.cellRanges[this.selectedIndex].getStartRow();
         }

         if(!changeBottom) {
            newEndRow = this.cellRanges[this.selectedIndex].getEndRow();
         }
      } else {
         flags = -1;
         chartIndex = -1;
         categoryIndex = -1;
      }

      // Nothing happens when the range did not change.
      if(this.cellRanges[this.selectedIndex].equals(newStartRow, newStartColumn, newEndRow, newEndColumn)) {
         return;
      }

      Rectangle oldRect = new Rectangle(this.rangeRects[this.selectedIndex]);
      // The rectangle is rebuilt from column and row offsets in pane 0 and from the summed widths
      // and heights, which takes hidden rows and columns into account as the view measures them.
      this.cellRanges[this.selectedIndex].set(newStartRow, newStartColumn, newEndRow, newEndColumn);
      this.rangeRects[this.selectedIndex].x = this.sheetView.computeColumnOffset(0, newStartColumn, false);
      this.rangeRects[this.selectedIndex].y = this.sheetView.computeRowOffset(0, newStartRow, false);
      this.rangeRects[this.selectedIndex].width = this.sheetView.getColumnsWidthSum(newStartColumn, newEndColumn);
      this.rangeRects[this.selectedIndex].height = this.sheetView.getScaledRowHeight(newStartRow, newEndRow);
      Rectangle dirty = oldRect.union(this.rangeRects[this.selectedIndex]);
      if(this.chartMode) {
         if(this.selectedIndex == 0) {
            if((flags & 256) != 0 && chartIndex > 0) {
               this.cellRanges[chartIndex].setStartColumn(newStartColumn);
               this.cellRanges[chartIndex].setEndColumn(newEndColumn);
               this.rangeRects[chartIndex].x = this.rangeRects[this.selectedIndex].x;
               this.rangeRects[chartIndex].width = this.rangeRects[this.selectedIndex].width;
               dirty = dirty.union(this.rangeRects[chartIndex]);
            }

            if((flags & 128) != 0 && categoryIndex > 0) {
               this.cellRanges[categoryIndex].setStartRow(newStartRow);
               this.cellRanges[categoryIndex].setEndRow(newEndRow);
               this.rangeRects[categoryIndex].y = this.rangeRects[this.selectedIndex].y;
               this.rangeRects[categoryIndex].height = this.rangeRects[this.selectedIndex].height;
               dirty = dirty.union(this.rangeRects[categoryIndex]);
            }
         }

         if(this.selectedIndex == chartIndex && (flags & 64) != 0) {
            this.cellRanges[0].setStartColumn(newStartColumn);
            this.cellRanges[0].setEndColumn(newEndColumn);
            this.rangeRects[0].x = this.rangeRects[this.selectedIndex].x;
            this.rangeRects[0].width = this.rangeRects[this.selectedIndex].width;
            dirty = dirty.union(this.rangeRects[0]);
         }

         if(this.selectedIndex == categoryIndex && (flags & 64) != 0) {
            this.cellRanges[0].setStartRow(newStartRow);
            this.cellRanges[0].setEndRow(newEndRow);
            this.rangeRects[0].y = this.rangeRects[this.selectedIndex].y;
            this.rangeRects[0].height = this.rangeRects[this.selectedIndex].height;
            dirty = dirty.union(this.rangeRects[0]);
         }
      }

      // Redraws the union of the old rectangle, the new one and any linked chart rectangles,
      // padded for the frame.
      this.sheetView.requestRedraw(0, dirty.x - 2, dirty.y - 2, dirty.width + 3, 3 + dirty.height, (byte)0);
      this.selections[0].startRow = newStartRow;
      this.selections[0].startColumn = newStartColumn;
      this.selections[0].endRow = newEndRow;
      this.selections[0].endColumn = newEndColumn;
      String text = this.getFormulaText();
      if(text == null) {
         text = this.buildFormulaSelection();
      }

      // Unlike resizeSelection, a null entry here skips the event.
      if(this.rangeEntries != null && this.rangeEntries.size() > 0 && this.selectedIndex < this.rangeEntries.size()) {
         int[] entry = this.rangeEntries.get(this.selectedIndex);
         if(entry != null) {
            this.fireRangeChanged(new ERangeEvent(this, text, entry[1], entry[2]));
         }
      } else {
         this.fireRangeChanged(new ERangeEvent(this, text, 0, 0));
      }
   }

   /**
    * In cross-sheet editing, every selection's start and end sheet ids are set from the view's two
    * formula sheets, so address text can name them; otherwise nothing changes.
    */
   private void applySheetIndexes() {
      int count = this.selections.length;
      if(this.crossSheetEdit && count >= 1) {
         int[] sheets = this.sheetView.getFormulaSelectSheets();

         for(int i = 0; i < count; ++i) {
            this.selections[i].startSheetId = sheets[0];
            this.selections[i].endSheetId = sheets[1];
         }
      }
   }

   /**
    * Draws the four sides of one selection rectangle with the current dashed stroke, trimmed to
    * the clip box. In right-to-left layout, x is mirrored against the view width.
    */
   private void drawHandleLines(Graphics graphics, Rectangle rect, Rectangle clip) {
      if (rect.width != 0) {
         if (rect.height != 0) {
            int left = rect.x;
            int top = rect.y;
            int right = rect.width + left - 2;
            int bottom = rect.height + top - 2;
            if (this.sheetView.isRightToLeft()) {
               left = this.sheetView.getWidth() - rect.width - rect.x + 1;
               right = rect.width + left - 2;
            }

            int start;
            // Each side is drawn only when it lies within the clip, and its ends are inset a few
            // pixels and cut at the clip edges.
            if (left >= clip.x && left < clip.x + clip.width && top + 1 < clip.y + clip.height && bottom - 1 > clip.y) {
               start = (top < clip.y ? clip.y : top) + 3;
               graphics.drawLine(left, (bottom > clip.y + clip.height ? clip.y + clip.height : bottom) - 2, left, start);
            }

            if (top >= clip.y && top < clip.y + clip.height && left + 1 < clip.x + clip.width && right - 1 > clip.x) {
               start = (left < clip.x ? clip.x : left) + 3;
               graphics.drawLine(start, top, (right > clip.x + clip.width ? clip.x + clip.width : right) - 2, top);
            }

            if (right > clip.x && right < clip.x + clip.width && top + 1 < clip.y + clip.height && bottom - 1 > clip.y) {
               start = (top < clip.y ? clip.y : top) + 3;
               graphics.drawLine(right + 1, start, right + 1, (bottom > clip.y + clip.height ? clip.y + clip.height : bottom) - 2);
            }

            if (bottom > clip.y && bottom < clip.y + clip.height && left + 1 < clip.x + clip.width && right - 1 > clip.x) {
               start = (left < clip.x ? clip.x : left) + 3;
               graphics.drawLine((right > clip.x + clip.width ? clip.x + clip.width : right) - 2, bottom + 1, start, bottom + 1);
            }

            // Square touch handles of handleSize pixels are drawn at the top-left and bottom-right
            // corners only when fewer than two selections exist.
            if (this.sheetView.isTouchMode() && this.selectionRects.length < 2) {
               graphics.fillRect(left - this.handleSize / 2, top - this.handleSize / 2, this.handleSize, this.handleSize);
               graphics.fillRect(right - this.handleSize / 2, bottom - this.handleSize / 2, this.handleSize, this.handleSize);
            }
         }
      }
   }

   /**
    * Draws the round handle in the current colour at the top-left corner (x, y) and at the
    * bottom-right corner (x + width, y + height). When the sheet shows headers, the canvas clip is
    * widened by half a handle so circles on the edge next to the headers are not cut.
    */
   private void drawHandle(Graphics graphics, int x, int y, int width, int height) {
      this.getHandleDrawable();
      this.handleDrawable.setColor(graphics.getColor().getRGB());
      Canvas rc = ((GraphicsContext) graphics).getCanvas();
      int capWidth = this.handleDrawable.getBounds().width() * 1;
      int capHeight = this.handleDrawable.getBounds().height() * 1;
      Rect originBounds = rc.getClipBounds();
      emo.ss.model.state.SheetView sheetViewModel = this.sheetView.getSheetViewModel();
      boolean hasHeader = sheetViewModel.hasHeader();
      Rect oldRect = null;
      Matrix oldmat;
      if(hasHeader) {
         int cl = originBounds.left - (capWidth / 2 + 1);
         int ct = originBounds.top - (capHeight / 2 + 1);
         int cr = originBounds.right + (capWidth / 2 + 1);
         int cb = originBounds.bottom + (capHeight / 2 + 1);
         // Where replacing the clip is not supported, the canvas state is restored and saved
         // again, the matrix reapplied and the widened box clipped. The previous clip box and
         // matrix are kept so they can be set back at the end.
         if (com.android.java.awt.GraphicsUtil.clipReplaceUnsupported()) {
            oldRect = rc.getClipBounds();
            oldmat = rc.getMatrix();
            rc.restore();
            rc.save();
            rc.setMatrix(oldmat);
            rc.clipRect(cl, ct, cr, cb);
         } else {
            rc.save();
            rc.clipRect(cl, ct, cr, cb, Region.Op.REPLACE);
            oldmat = null;
         }
      } else {
         oldmat = null;
      }
      // A handle is skipped when its centre lies more than one pixel left of or above the original
      // clip.
      if(x >= originBounds.left - 1 && y >= originBounds.top - 1) {
         int left = x - capWidth / 2 + 1;
         int top = y - capHeight / 2;
         this.handleDrawable.setBounds(left, top, left + capWidth, top + capHeight);
         this.handleDrawable.draw(rc);
      }
      int endX = x + width;
      if(endX >= originBounds.left - 1) {
         int endY = y + height;
         if(endY >= originBounds.top - 1) {
            int left = endX - capWidth / 2 + 1;
            int top = endY - capHeight / 2;
            this.handleDrawable.setBounds(left, top, capWidth + left, capHeight + top);
            this.handleDrawable.draw(rc);
         }
      }

      // Undoes the save made for the widened clip; it pairs with the save above only when headers
      // are shown.
      if(sheetViewModel.hasHeader()) {
         rc.restore();
      }

      if(oldRect != null) {
         rc.save();
         rc.setMatrix(oldmat);
         rc.clipRect(oldRect);
      }
   }

   /**
    * Sends the event to every registered RangeChangeListener, from the last added to the first.
    */
   private void fireRangeChanged(ERangeEvent event) {
      if(!this.rangeChanged) {
         this.rangeChanged = true;
      }

      Object[] listenerList = this.listeners.getListenerList();

      // The listener list stores class and listener in pairs, so the loop steps by two from the
      // last pair.
      for(int i = listenerList.length - 2; i >= 0; i -= 2) {
         if(listenerList[i] == RangeChangeListener.class) {
            ((RangeChangeListener)listenerList[i + 1]).changeSelectRange(event);
         }
      }
   }

   /**
    * Numbers the reference rectangles so equal rectangles share a number and new ones take the
    * next. Unlike the colour numbering, the sheet id is not compared. Null slots get no entry, so
    * the list can be shorter than rangeRects.
    */
   private void buildUniqueIndexes() {
      this.uniqueIndexes.clear();
      int len = this.rangeRects.length;
      int rangeCount = 0;

      for(int i = 0; i < len; ++i) {
         if(this.rangeRects[i] != null) {
            boolean found = false;
            for(int j = 0; j < i; ++j) {
               if(this.rangeRects[i].equals(this.rangeRects[j])) {
                  this.uniqueIndexes.add(this.uniqueIndexes.get(j));
                  found = true;
                  break;
               }
            }

            if(!found) {
               this.uniqueIndexes.add(Integer.valueOf(rangeCount));
               ++rangeCount;
            }
         }
      }
   }

   /**
    * @return 标识各边可调节的标志位
    */
   private int computeChartFlags(int newStartRow, int newStartColumn, int newEndRow, int newEndColumn, int chartIndex, int categoryIndex, boolean isRow, boolean specialType) {
      // Returns a bit set telling resizeSelection and resizeToCell what a chart range may do: 1
      // left, 2 right, 4 top and 8 bottom edge may change. 64 makes range 0 follow the dragged
      // series or category range, 128 makes the category rows follow range 0, and 256 makes the
      // series columns follow range 0. 16 is added for row charts and 32 always.
      int flags = (isRow ? 16 : 0) | 0x20;
      boolean selectAll = this.chartSelectAll;
      // Chart type 8 with slot 3 picked and not everything selected gets its own rules. A move
      // (mode 9 or above) may change all edges, and a one-cell range may change rows or columns,
      // but not both in one step.
      if(!selectAll && specialType && this.selectedIndex == 3) {
         if(this.dragMode >= 5) {
            return flags | 0x4f;
         }

         if(this.cellRanges[this.selectedIndex].getStartColumn() == this.cellRanges[this.selectedIndex].getEndColumn() &&
               this.cellRanges[this.selectedIndex].getStartRow() == this.cellRanges[this.selectedIndex].getEndRow()) {
            if(newStartRow != this.cellRanges[this.selectedIndex].getStartRow() || newEndRow != this.cellRanges[this.selectedIndex].getEndRow()) {
               return flags | 0x4c;
            }

            if(newStartColumn == this.cellRanges[this.selectedIndex].getStartColumn() && newEndColumn == this.cellRanges[this.selectedIndex].getEndColumn()) {
               return flags;
            }

            return flags | 0x43;
         }

         if(this.cellRanges[this.selectedIndex].getStartColumn() == this.cellRanges[this.selectedIndex].getEndColumn()) {
            flags |= 0xc;
         }

         if(this.cellRanges[this.selectedIndex].getStartRow() != this.cellRanges[this.selectedIndex].getEndRow()) {
            return flags;
         }
      } else {
         int index = this.selectedIndex;
         // Range 0 with everything selected may change all edges and drags both linked ranges. Its
         // horizontal edges are locked when its new start column would overlap the category
         // columns, and its vertical edges when its new start row would overlap the series rows.
         if(index == 0) {
            if(selectAll) {
               flags |= 0x1cf;
               // With the category range ending at column 0, a new start column of 0 is below 0 +
               // 1, so left and right are locked and the data range cannot slide onto the category
               // column.
               if(categoryIndex > 0 && newStartColumn < this.cellRanges[categoryIndex].getEndColumn() + 1) {
                  flags &= ~3;
               }

               if(chartIndex > 0 && newStartRow < this.cellRanges[chartIndex].getEndRow() + 1) {
                  flags &= ~0xc;
               }

               return flags;
            }

            if(this.dragMode >= 5) {
               return flags | 0x4f;
            }

            if(this.cellRanges[index].getStartColumn() == this.cellRanges[this.selectedIndex].getEndColumn() &&
                  this.cellRanges[this.selectedIndex].getStartRow() == this.cellRanges[this.selectedIndex].getEndRow()) {
               if(newStartRow != this.cellRanges[this.selectedIndex].getStartRow() ||
                     newEndRow != this.cellRanges[this.selectedIndex].getEndRow()) {
                  return flags | 0x4c;
               }

               if(newStartColumn == this.cellRanges[this.selectedIndex].getStartColumn() &&
                     newEndColumn == this.cellRanges[this.selectedIndex].getEndColumn()) {
                  return flags;
               }
            } else {
               if(this.cellRanges[this.selectedIndex].getStartColumn() == this.cellRanges[this.selectedIndex].getEndColumn()) {
                  flags |= 0x4c;
               }

               if(this.cellRanges[this.selectedIndex].getStartRow() != this.cellRanges[this.selectedIndex].getEndRow()) {
                  return flags;
               }
            }

            return flags | 0x43;
         }

         // Category range with everything selected may carry range 0 along (64 and 128). Its top
         // and bottom may change only when a series range sits in a slot above 0 and the new start
         // row stays below the series range's last row.
         if(index == categoryIndex) {
            if(selectAll) {
               flags |= 0xc0;
               if(chartIndex >= 0 && (chartIndex <= 0 || newStartRow < this.cellRanges[chartIndex].getEndRow() + 1)) {
                  return flags;
               }

               return flags | 0xc;
            }

            // Otherwise a category range in slot 2, or one being moved, may change every edge. A
            // single-row range may widen horizontally, and a single-column range vertically.
            flags |= 0x80;
            if(this.dragMode >= 5 || index == 2) {
               return flags | 0xf;
            }

            if(this.cellRanges[index].getStartColumn() != this.cellRanges[this.selectedIndex].getEndColumn() ||
                  this.cellRanges[this.selectedIndex].getStartRow() != this.cellRanges[this.selectedIndex].getEndRow()) {
               if(this.cellRanges[this.selectedIndex].getStartRow() == this.cellRanges[this.selectedIndex].getEndRow()) {
                  flags |= 3;
               }

               if(this.cellRanges[this.selectedIndex].getStartColumn() != this.cellRanges[this.selectedIndex].getEndColumn()) {
                  return flags;
               }

               return flags | 0xc;
            }

            if(newStartRow != this.cellRanges[this.selectedIndex].getStartRow() ||
                  newEndRow != this.cellRanges[this.selectedIndex].getEndRow()) {
               return flags | 0xc;
            }

            if(newStartColumn == this.cellRanges[this.selectedIndex].getStartColumn() && newEndColumn == this.cellRanges[this.selectedIndex].getEndColumn()) {
               return flags;
            }
         } else {
            // Slots that are neither range 0, the category range nor the series range get no edge
            // bits.
            if(index != chartIndex) {
               return flags;
            }

            if(selectAll) {
               flags |= 0x140;
               if(categoryIndex >= 0 && (categoryIndex <= 0 || newStartColumn < this.cellRanges[categoryIndex].getEndColumn() + 1)) {
                  return flags;
               }
            } else {
               flags |= 0x100;
               if(this.dragMode >= 5 || index == 2) {
                  return flags | 0xf;
               }

               if(this.cellRanges[index].getStartColumn() != this.cellRanges[this.selectedIndex].getEndColumn() ||
                     this.cellRanges[this.selectedIndex].getStartRow() != this.cellRanges[this.selectedIndex].getEndRow()) {
                  if(this.cellRanges[this.selectedIndex].getStartRow() == this.cellRanges[this.selectedIndex].getEndRow()) {
                     flags |= 3;
                  }

                  if(this.cellRanges[this.selectedIndex].getStartColumn() != this.cellRanges[this.selectedIndex].getEndColumn()) {
                     return flags;
                  }

                  return flags | 0xc;
               }

               if(newStartRow != this.cellRanges[this.selectedIndex].getStartRow() ||
                     newEndRow != this.cellRanges[this.selectedIndex].getEndRow()) {
                  return flags | 0xc;
               }

               if(newStartColumn == this.cellRanges[this.selectedIndex].getStartColumn() && newEndColumn == this.cellRanges[this.selectedIndex].getEndColumn()) {
                  return flags;
               }
            }
         }
      }

      // The remaining cases allow only the left and right edges to change.
      flags |= 3;
      return flags;
   }

   /**
    * Joins every selection's address, each preceded by the sheet prefix and separated by the
    * locale's list separator. When the editor belongs to another book, every address is written in
    * absolute form.
    */
   private String buildAddressText() {
      if(this.addressBuffer == null) {
         this.addressBuffer = new StringBuffer();
      } else {
         this.addressBuffer.setLength(0);
      }

      int count = this.selections.length;
      boolean sameBook = this.isEditorInSameBook();
      if(count >= 1) {
         this.addressBuffer.append(this.getSheetPrefix());
         this.addressBuffer.append(sameBook ? RangeAddressFormatter.formatRangeReference(this.selections[0]) :
            RangeAddressFormatter.formatAbsoluteAddress(this.selections[0].startRow, this.selections[0].startColumn,
                  this.selections[0].endRow, this.selections[0].endColumn));
      }

      for(int i = 1; i < count; ++i) {
         this.addressBuffer.append(TextUtil.getListSeparator()).append(this.getSheetPrefix());
         this.addressBuffer.append(sameBook ? RangeAddressFormatter.formatRangeReference(this.selections[i]) :
            RangeAddressFormatter.formatAbsoluteAddress(this.selections[i].startRow, this.selections[i].startColumn,
                  this.selections[i].endRow, this.selections[i].endColumn));
      }

      return this.addressBuffer.toString();
   }

   /**
    * Changes the picked reference range and redraws both the old and new ranges' rectangles so the
    * fill moves. Setting the same index again does nothing.
    */
   private void setIndex(int index) {
      if(this.selectedIndex != index) {
         int preIndex = this.selectedIndex;
         this.selectedIndex = index;
         if(preIndex >= 0 && preIndex < this.rangeRects.length && this.rangeRects[preIndex] != null) {
            this.sheetView.requestRedraw(0, this.rangeRects[preIndex].x - 2, this.rangeRects[preIndex].y - 2, this.rangeRects[preIndex].width + 3, this.rangeRects[preIndex].height + 3, (byte)0);
         }

         if(this.selectedIndex >= 0 && this.selectedIndex < this.rangeRects.length) {
            this.sheetView.requestRedraw(0, this.rangeRects[this.selectedIndex].x - 2, this.rangeRects[this.selectedIndex].y - 2, this.rangeRects[this.selectedIndex].width + 3, this.rangeRects[this.selectedIndex].height + 3, (byte)0);
         }
      }
   }

   /**
    * Creates the handle once, with an outer radius of half of 19 dp and an inner radius 1 dp less.
    * At a density of 2 that gives 19 and 17 pixels. Each call resets the bounds to the drawable's
    * own size at the origin before drawHandle places it.
    */
   private HandleDrawable getHandleDrawable() {
      if(this.handleDrawable == null) {
         int center = Utils.dip2px(MainApp.getInstance().getContext(), 19.0F) / 2;
         int radius = center - Utils.dip2px(MainApp.getInstance().getContext(), 1.0F);
         this.handleDrawable = new HandleDrawable(center, radius);
      }

      this.handleDrawable.setBounds(0, 0, this.handleDrawable.getIntrinsicWidth(),
            this.handleDrawable.getIntrinsicHeight());
      return this.handleDrawable;
   }

   /**
    * Like buildAddressText but in R1C1 form. When the editor is in this book, addresses are
    * written relative to the main control's rcActiveRow and rcActiveCol.
    */
   private String buildRcAddress() {
      if(this.addressBuffer == null) {
         this.addressBuffer = new StringBuffer();
      } else {
         this.addressBuffer.setLength(0);
      }

      int count = this.selections.length;
      boolean sameBook = this.isEditorInSameBook();
      if(count >= 1) {
         this.addressBuffer.append(this.getSheetPrefix());
         this.addressBuffer.append(sameBook
               ? RangeAddressFormatter.formatR1C1AddressWithOffset(this.selections[0].startRow, this.selections[0].startColumn,
                     this.selections[0].endRow, this.selections[0].endColumn,
                     ((SsMainControl) this.sheetView.getSsMainControl()).rcActiveCol,
                     ((SsMainControl) this.sheetView.getSsMainControl()).rcActiveRow)
               : RangeAddressFormatter.formatR1C1Address(this.selections[0].startRow, this.selections[0].startColumn,
                     this.selections[0].endRow, this.selections[0].endColumn));
      }

      for(int i = 1; i < count; ++i) {
         this.addressBuffer.append(TextUtil.getListSeparator()).append(this.getSheetPrefix());
         this.addressBuffer.append(sameBook
               ? RangeAddressFormatter.formatR1C1AddressWithOffset(this.selections[i].startRow, this.selections[i].startColumn,
                     this.selections[i].endRow, this.selections[i].endColumn,
                     ((SsMainControl) this.sheetView.getSsMainControl()).rcActiveCol,
                     ((SsMainControl) this.sheetView.getSsMainControl()).rcActiveRow)
               : RangeAddressFormatter.formatR1C1Address(this.selections[i].startRow, this.selections[i].startColumn,
                     this.selections[i].endRow, this.selections[i].endColumn));
      }

      return this.addressBuffer.toString();
   }

   /**
    * Returns the defined name matching the selections, prefixed with the book and sheet when the
    * editor is in another book, or null when no name matches.
    */
   private String getFormulaText() {
      String name = this.sheetView.getRangeName(this.selections);
      if(name != null && !this.isEditorInSameBook()) {
         name = this.getSheetPrefix().concat(name);
      }
      return name;
   }

   /**
    * Removes every reference range and redraws the area they covered. It does nothing when there
    * were none, so an empty list does not trigger a redraw.
    */
   public void clearRanges() {
      Rectangle[] rects = this.rangeRects;
      if(rects != null && rects.length > 0) {
         Rectangle bounds = this.unionOf(rects);
         this.cellRanges = new BasicRange[0];
         this.rangeRects = new Rectangle[0];
         this.sheetIds = new int[0];
         this.selectedIndex = -1;
         this.dragging = false;
         this.rangeFlags1 = new boolean[0];
         this.rangeFlags2 = new boolean[0];
         this.rangeFlags3 = new boolean[0];
         this.rangeFlags4 = new boolean[0];
         if(bounds != null) {
            this.sheetView.requestRedraw(0, bounds.x - 2, bounds.y - 2, bounds.width + 3, bounds.height + 3, (byte)0);
         }
         if(this.rangeEntries != null) {
            this.rangeEntries.clear();
         }
      }
   }

   /**
    * Builds the prefix placed before each address. A reference to another book gives
    * 'path[name]sheets'!, cross-sheet editing in the same book gives 'sheets'!, and anything else
    * gives an empty string. An empty sheet name in the same book also gives an empty string.
    */
   public String getSheetPrefix() {
      boolean sameBook = this.isEditorInSameBook();
      if(!sameBook || this.crossSheetEdit) {
         StringBuffer buffer = new StringBuffer();
         boolean quoted;
         if(!sameBook) {
            buffer.append("'");
            buffer.append(this.sheetView.getModel().getNamePath());
            buffer.append("[");
            buffer.append(this.sheetView.getModel().getOnlyName());
            buffer.append("]");
            quoted = true;
         } else {
            quoted = false;
         }
         buffer.append(this.sheetView.getFormulaSheetsName());
         if(buffer.length() > 0) {
            // For another book the opening quote was written first; otherwise it is inserted now,
            // so 'Sheet2'! is produced in both cases.
            return quoted ? buffer.append("'!").toString() : buffer.insert(0, "'").append("'!").toString();
         }
      }
      return "";
   }

   /**
    * Redraws the selection area once more and then drops only the rectangles; the addresses are
    * kept.
    */
   public void hideSelection() {
      if(this.selectionRects != null && this.selectionRects.length != 0) {
         this.repaintSelection();
         this.selectionRects = null;
      }
   }

   public boolean isChartMode() {
      return this.chartMode;
   }

   /**
    * Tests whether a touch is within handleSize pixels of the first selection's top-left corner
    * (returns 0) or bottom-right corner (returns 1), after converting it to sheet coordinates. It
    * returns -1 otherwise or when there is no selection. The top-left corner is tested first.
    */
   public int hitTestCorner(int x, int y) {
      if(this.selectionRects != null && this.selectionRects.length > 0 && this.selectionRects[0] != null) {
         Point p0 = this.toViewPoint(x, y);
         int px = p0.x;
         int py = p0.y;
         Rectangle rect = this.selectionRects[0];
         if(px > rect.x - this.handleSize && px < rect.x + this.handleSize && py > rect.y - this.handleSize && py < rect.y + this.handleSize) {
            return 0;
         }

         if(px > rect.x + rect.width - this.handleSize && px < rect.x + rect.width + this.handleSize && py > rect.y + rect.height - this.handleSize
               && py < rect.y + rect.height + this.handleSize) {
            return 1;
         }
      }

      return -1;
   }

   public boolean isTouching() {
      return this.touchActive;
   }

   /**
    * Picks the reference range under a point and stores its hit kind in dragMode. The first
    * matching range in array order wins, and ranges on other sheets are skipped outside chart
    * mode. It returns false during a drag, for a chart that cannot be edited, when disabled, or
    * when nothing is hit; in the last two cases the pick is cleared.
    */
   public boolean selectAtPoint(int x, int y) {
      if(this.dragging){
         return false;
      }
      if(this.chartMode) {
         Object[] solidAndVChart = this.sheetView.getSolidAndVChart();
         if(solidAndVChart != null) {
            this.solidChart = solidAndVChart[0] instanceof ShapeObject ? (ShapeObject)solidAndVChart[0] : null;
            VChart chart = null;
            if(solidAndVChart[1] instanceof VChart) {
               chart = (VChart)solidAndVChart[1];
            }
            this.vChart = chart;
            if(chart != null && chart.cantEdit()) {
               return false;
            }
         }
      }
      if(this.enabled) {
         Point point = SheetLayoutUtil.toSheetPoint(this.sheetView, x, y);
         int pointX = point.x;
         int pointY = point.y;
         emo.ss.model.state.SheetView sheetViewModel = this.sheetView.getSheetViewModel();
         if(sheetViewModel != null) {
            pointX += sheetViewModel.getFreezeRow();
            pointY += sheetViewModel.getFreezeColumn();
         }

         int activeSheetId = this.sheetView.getActiveSheet().getID();

         for(int i = 0; i < this.rangeRects.length; ++i) {
            // dragMode is assigned inside the test, so it keeps the last hit kind tried even when
            // no range matches.
            if(this.rangeRects[i] != null && (this.chartMode || this.sheetIds[i] == activeSheetId)
                  && (this.dragMode = this.hitTestHandle(pointX, pointY, i)) > 0) {
               this.setIndex(i);
               return true;
            }
         }
      }

      this.setIndex(-1);
      return false;
   }

   /**
    * Draws the reference range borders (not in touch mode), then the dashed outlines of every
    * selection in the highlight colour.
    */
   public void drawSelection(Graphics graphics) {
      if(!this.visible) {
         return;
      }
      Worksheet ws = this.sheetView.getActiveSheet();
      // A protected sheet whose active cell is hidden and whose formulas are displayed gets no
      // marks while not editing, so the hidden cell's position is not shown.
      if(ws.isProtected() //已设置保护
         && ws.getViewAttribute(this.sheetView.getActiveRow(),
               this.sheetView.getActiveColumn()).isHidden //并且隐藏
         && ws.getDisplayFormulas() //并设置显示公式
         && !this.sheetView.isEditing()) {//不是编辑状态
         return;
      }

      if(!this.sheetView.isTouchMode()) {
         this.drawRangeBorders(graphics);
      }

      if(this.selectionRects != null && this.selectionRects.length > 0) {
         Rectangle clip = graphics.getClipBounds();
         graphics.setColor(this.highlightColor);
         Graphics2D graphics2D = (Graphics2D) graphics;
         Stroke stroke = graphics2D.getStroke();
         // A 3-pixel dashed stroke (7 on, 2 off) is set for the outlines and restored afterwards.
         graphics2D.setStroke(new BasicStroke(3.0F, 0, 0, 2.0F, new float[]{7.0F, 2.0F}, 4.0F));

         for(int i = 0; i < this.selectionRects.length; ++i) {
            this.drawHandleLines(graphics, this.selectionRects[i], clip);
         }

         graphics2D.setStroke(stroke);
         graphics.setPaintMode();
      }
   }

   /**
    * Entry point for touch events on a reference range or the selection. A press records the start
    * state and opens a compound edit in the in-cell editor, a move drags, and a release or cancel
    * ends the drag and closes the edit as one typing undo step. It always reports the event as
    * handled.
    */
   public boolean onTouch(MotionEvent event, int x, int y) {
      int action = event.getAction();
      if (action == MotionEvent.ACTION_DOWN) {
         if (this.sheetView.isTouchMode()) {
            this.downX = (int) event.getX();
            this.downY = (int) event.getY();
            // Needs at least one selection rectangle in touch mode, because the first one is read
            // as the press bounds.
            this.downSelections = this.selections;
            this.downBounds = this.selectionRects[0];
            this.dragCorner = this.hitTestCorner(this.downX, this.downY);
         }

         // The compound edit is opened here and closed on release, so all text changes made during
         // the drag undo together.
         if (this.sheetView.getSsMainControl().getCellEditor() instanceof InCellEditor) {
            this.sheetView.getSsMainControl().getCellEditor().getCellEditor().initActiveCompoundEdit();
         }
         this.touchActive = true;
         this.beginDrag(x, y);
      } else if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
         if (action == MotionEvent.ACTION_MOVE) {
            this.onTouchEvent(event, x, y);
         }
      } else {
         this.endDrag(x, y);
         if (this.sheetView.getSsMainControl().getCellEditor() instanceof InCellEditor) {
            this.sheetView.getSsMainControl().getCellEditor().getCellEditor().fireUndoableEditUpdate(MenuLabels.typing2);
         }
         this.touchActive = false;
      }

      return true;
   }

   public void removeSelectionListener(RangeChangeListener listener) {
      if(listener != null) {
         this.listeners.remove(RangeChangeListener.class, listener);
      }
   }

   /**
    * Records the sheet's active cell as the anchor only when nothing is selected.
    */
   public void saveActiveCell() {
      if(this.selections == null || this.selections.length == 0) {
         this.activeRow = this.sheetView.getActiveSheet().getActiveRow();
         this.activeColumn = this.sheetView.getActiveSheet().getActiveColumn();
      }
   }

   /**
    * Rebuilds the reference ranges from the formula's parsed references in zones. Each range gets
    * a cell range, a pixel rectangle and a sheet id. When an in-cell editor is given, each
    * reference's text is coloured to match its border, in the cell editor or, with broadcast, in
    * the formula bar. The old and new areas are redrawn and pendingUpdate is set.
    */
   public void setRanges(int zoneCount, Vector zones, LinkedList<int[]> entries, LinkedList<int[]> charEntries, InCellEditor inCellEditor, boolean broadcast) {
      if(this.rangeEntries != null) {
         this.rangeEntries.clear();
      }

      SpreadsheetBook book = this.sheetView.getModel();
      Worksheet ws = this.sheetView.getActiveSheet();
      this.mergeRanges = ws.getMergeVector();
      int zoneIndex = 0;
      int zoneSize = zones != null ? zones.size() : 0;
      Document2 document = null;
      int[] colorIndexes;
      SimpleTextView cellEditor;
      long startOffset;
      STAttrStyleManager styleManager;
      // Empty editor text, or no active sheet, clears the ranges and stops.
      if(inCellEditor != null) {
         cellEditor = inCellEditor.getCellEditor();
         String text = cellEditor.getText();
         if(text == null || text.isEmpty() || ws == null) {
            this.clearRanges();
            return;
         }

         // A trailing carriage return is left out, so resetting the colour does not reach past the
         // visible text.
         String content = text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
         startOffset = inCellEditor.getStartOffset();
         document = cellEditor.getDocument();
         styleManager = document.getAttributeStyleManager();
         ESimpleAttributeSet set = new ESimpleAttributeSet();
         styleManager.setFontColor(set, styleManager.getFontColor(inCellEditor.getFontAttrs()));
         document.setFlag(0, true);
         document.setLeafAttributes(startOffset, content.length(), set);
         document.setFlag(0, false);
         // With broadcast, the cell editor's reset is shown, and colouring then goes to the
         // formula bar editor, whose text starts at offset 0.
         if(broadcast) {
            cellEditor.startViewEvent();
            cellEditor = MainApp.getInstance().getMainControl().formulaBar.getFormula();
            document = cellEditor.getDocument();
            styleManager = document.getAttributeStyleManager();
            startOffset = 0L;
         }
         colorIndexes = new int[zoneSize];
      } else {
         cellEditor = null;
         styleManager = null;
         colorIndexes = null;
         startOffset = 0L;
      }

      String editorBookName = this.sheetView.getModel().getBookName();
      this.cellRanges = new BasicRange[zoneSize];
      // A copy is taken because unionOf's scratch rectangle will be overwritten below, yet the old
      // area must still be redrawn.
      Rectangle rangeRectOld = (Rectangle) SheetUtils.deepCopy(this.unionOf(this.rangeRects));
      this.rangeRects = new Rectangle[zoneSize];
      this.sheetIds = new int[zoneSize];
      // References without a sheet are given the sheet being edited, or the active sheet when none
      // is being edited.
      int editingSheetId = (this.sheetView.getEditingSheet() == null ? this.sheetView.getActiveSheet() : this.sheetView.getEditingSheet()).getID();
      this.rangeFlags1 = new boolean[zoneSize];
      this.rangeFlags2 = new boolean[zoneSize];
      this.rangeFlags3 = new boolean[zoneSize];
      this.rangeFlags4 = new boolean[zoneSize];
      Rectangle startRect = new Rectangle(0, 0, 0, 0);
      Rectangle endRect = new Rectangle(0, 0, 0, 0);
      int colorCount = 0;
      int rangeCount = 0;

      for(; zoneIndex < zoneSize; zoneIndex++) {
         CellReference ref = (CellReference)zones.get(zoneIndex);
         short type = ref.resolveType();
         // Types 4, 18 and 107 are read as areas from their start and end cells, and types 3 and
         // 17 as single cells. A reference of any other type leaves its slot null but is still
         // counted.
         if(type != 4 && type != 18 && type != 107) {
            if(type == 3 || type == 17) {
               if(type == 17) {
                  // A reference to a different book is skipped with continue, so rangeCount does
                  // not advance and later ranges shift down. Because of this, the arrays are
                  // trimmed to rangeCount at the end.
                  if(ref.fileName.length() > 0 && !editorBookName.equalsIgnoreCase(ref.path + ref.fileName)) {
                     continue;
                  }

                  int fromSheetID = ref.getSheetIndex();
                  if(fromSheetID == -1) {
                     fromSheetID = ws.getID();
                  }

                  int toSheetID = ref.getSheetIdOfBook();
                  if(toSheetID == -1) {
                     toSheetID = fromSheetID;
                  }

                  // 有可能是定义名
                  if(fromSheetID < 1 || toSheetID < 1 || SheetUtils.getNumberType(ws.getID()) != SheetUtils.getNumberType(fromSheetID)) {
                     continue;
                  }

                  // References whose sheet ids are below 1 or of another number type than the
                  // active sheet were skipped above.
                  int fromIndex = book.getSheetIndex(fromSheetID);
                  int toIndex = book.getSheetIndex(toSheetID);
                  if(fromIndex > toIndex) {
                     int swap = toIndex;
                     toIndex = fromIndex;
                     fromIndex = swap;
                  }

                  int activeIndex = book.getSheetIndex(ws.getID());
                  for(; fromIndex <= toIndex && activeIndex != fromIndex; fromIndex++) {}
               }

               // A single cell that is the top-left of a merge gets a rectangle covering the whole
               // merge, while its range stays one cell.
               int row = ref.startRow;
               int column = ref.startCol;
               this.cellRanges[rangeCount] = new BasicRange(row, column, row, column);
               boolean rowAbsolute = this.rangeFlags1[rangeCount] = ref.startRowAbs;
               boolean columnAbsolute = this.rangeFlags2[rangeCount] = ref.startColAbs;
               this.rangeFlags3[rangeCount] = rowAbsolute;
               this.rangeFlags4[rangeCount] = columnAbsolute;
               int mergeEndRow = row;
               int mergeEndColumn = column;
               boolean merged = false;
               if(this.mergeRanges != null && this.mergeRanges.size() != 0) {
                  for(int i = this.mergeRanges.size() - 1; i >= 0; --i) {
                     BasicRange range = this.mergeRanges.get(i);
                     if(row == range.getStartRow() && column == range.getStartColumn()) {
                        mergeEndRow = range.getEndRow();
                        mergeEndColumn = range.getEndColumn();
                        merged = true;
                        break;
                     }
                  }
               }
               startRect.x = 0;
               startRect.y = 0;
               startRect.height = 0;
               startRect.width = 0;
               if(!merged) {
                  this.sheetView.fillCellBounds(startRect, 0, row, column, false);
                  this.rangeRects[rangeCount] = new Rectangle(startRect.x, startRect.y, startRect.width, startRect.height);
               } else {
                  this.sheetView.fillCellBounds(startRect, 0, row, column, false);
                  endRect.x = 0;
                  endRect.y = 0;
                  endRect.height = 0;
                  endRect.width = 0;
                  this.sheetView.fillCellBounds(endRect, 0, mergeEndRow, mergeEndColumn, false);
                  this.rangeRects[rangeCount] = new Rectangle(startRect.x, startRect.y, endRect.x + endRect.width - startRect.x,
                        endRect.y + endRect.height - startRect.y);
               }

               // Sheet ids come from the reference, with -1 meaning the editing sheet.
               this.sheetIds[rangeCount] = ref.getSheetIndex() == -1 ? editingSheetId : ref.getSheetIndex();
            }
         } else {
            if(type == 18 || type == 107) {
               if(ref.fileName.length() > 0 && !editorBookName.equalsIgnoreCase(ref.path + ref.fileName)) {
                  continue;
               }

               int fromSheetID = ref.getSheetIndex();
               if(fromSheetID == -1) {
                  fromSheetID = ws.getID();
               }

               int toSheetID = ref.getSheetIdOfBook();
               if(toSheetID == -1) {
                  toSheetID = fromSheetID;
               }

               // 有可能是定义名
               if(fromSheetID < 1 || toSheetID < 1 || SheetUtils.getNumberType(ws.getID()) != SheetUtils.getNumberType(fromSheetID)) {
                  continue;
               }

               int fromIndex = book.getSheetIndex(fromSheetID);
               int toIndex = book.getSheetIndex(toSheetID);
               if(fromIndex > toIndex) {
                  int swap = toIndex;
                  toIndex = fromIndex;
                  fromIndex = swap;
               }

               int activeIndex = book.getSheetIndex(ws.getID());
               for(; fromIndex <= toIndex && activeIndex != fromIndex; fromIndex++) {}
            }

            // An area's absolute flags come from each end separately, unlike single cells, which
            // reuse the start flags for the end.
            int refStartRow = ref.startRow;
            int refStartColumn = ref.startCol;
            int refEndRow = ref.endRow;
            int refEndColumn = ref.endCol;
            this.cellRanges[rangeCount] = new BasicRange(refStartRow, refStartColumn, refEndRow, refEndColumn);
            this.rangeFlags1[rangeCount] = ref.startRowAbs;
            this.rangeFlags2[rangeCount] = ref.startColAbs;
            this.rangeFlags3[rangeCount] = ref.endRowAbs;
            this.rangeFlags4[rangeCount] = ref.endColAbs;
            startRect.x = 0;
            startRect.y = 0;
            startRect.height = 0;
            startRect.width = 0;
            this.sheetView.fillCellBounds(startRect, 0, refStartRow, refStartColumn, false);
            endRect.x = 0;
            endRect.y = 0;
            endRect.height = 0;
            endRect.width = 0;
            this.sheetView.fillCellBounds(endRect, 0, refEndRow, refEndColumn, false);
            this.rangeRects[rangeCount] = new Rectangle(startRect.x, startRect.y, endRect.x + endRect.width - startRect.x,
                  endRect.y + endRect.height - startRect.y);
            this.sheetIds[rangeCount] = ref.getSheetIndex() == -1 ? editingSheetId : ref.getSheetIndex();
         }

         //绑定渲染用的文字颜色
         if(inCellEditor != null) {
            // The same colour-matching rule as drawRangeBorders: an equal rectangle on the same
            // sheet reuses the earlier colour index, so the text colour and the border colour
            // agree.
            ESimpleAttributeSet set = new ESimpleAttributeSet();
            boolean found = false;
            for(int i = 0; i < rangeCount; i++) {
               if(this.rangeRects[rangeCount].equals(this.rangeRects[i]) && this.sheetIds[rangeCount] == this.sheetIds[i]) {
                  colorIndexes[rangeCount] = colorIndexes[i];
                  styleManager.setFontColor(set, colorPalette[colorIndexes[i] % colorPalette.length]);
                  found = true;
                  break;
               }
            }

            if(!found) {
               colorIndexes[rangeCount] = colorCount;
               styleManager.setFontColor(set, colorPalette[colorCount % colorPalette.length]);
               colorCount++;
            }

            // Entries are looked up by zone position, not by kept-range position, so a skipped
            // reference does not shift the text colouring.
            if(entries != null && zoneIndex < entries.size()) {
               int[] entry = entries.get(zoneIndex);
               document.setFlag(0, true);
               document.setLeafAttributes(entry[1] + startOffset, entry[2], set);
               document.setFlag(0, false);
               if(this.rangeEntries == null) {
                  this.rangeEntries = new LinkedList<>();
               }

               this.rangeEntries.add(entry);
            }
         }
         rangeCount++;
      }

      // Single characters from charEntries are coloured as well, unless the formula bar's font
      // setup has not yet run. The characters taken are those whose entry[0] is 250 or 215.
      if(inCellEditor != null && !((FormulaBar)MainApp.getInstance().getMainControl().formulaBar).fontInit) {
         int entryCount = charEntries.size();
         document.setFlag(0, true);

         for(int i = 0; i < entryCount; ++i) {
            int[] entry = charEntries.get(i);
            if(entry[0] == 250 || entry[0] == 215) {
               short[] charShading = styleManager.getCharShading(cellEditor.getCharacterAttributes(startOffset + entry[1]));
               if(charShading != null) {
                  Color shadingBackground = styleManager.getShadingBackground(charShading);
                  if(shadingBackground != null) {
                     Color white = Color.WHITE;
                     // A character on a non-white shading background is coloured white. Otherwise
                     // it takes palette colour entry[2] when that is positive, and falls back to
                     // the editor's font colour or black.
                     if(!shadingBackground.equals(white)) {
                        ESimpleAttributeSet set = new ESimpleAttributeSet();
                        styleManager.setFontColor(set, white);
                        document.setLeafAttributes(entry[1] + startOffset, 1L, set);
                        continue;
                     }
                  }
               }

               ESimpleAttributeSet set = new ESimpleAttributeSet();
               if(entry[2] > 0) {
                  styleManager.setFontColor(set, colorPalette[entry[2] % colorPalette.length]);
               } else {
                  styleManager.setFontColor(set,
                        styleManager.getFontColor(inCellEditor.getFontAttrs()) == null ? Color.BLACK
                        : styleManager.getFontColor(inCellEditor.getFontAttrs()));
               }
               document.setLeafAttributes(entry[1] + startOffset, 1L, set);
            }
         }

         document.setFlag(0, false);
         cellEditor.startViewEvent();
      }

      // Trims the three range arrays to the kept references. The flag arrays keep their zone-sized
      // length, but their indexes still match, since they were filled at the same kept positions.
      BasicRange[] oldRanges = this.cellRanges;
      Rectangle[] oldRects = this.rangeRects;
      int[] oldSheetIds = this.sheetIds;
      this.cellRanges = new BasicRange[rangeCount];
      this.rangeRects = new Rectangle[rangeCount];
      this.sheetIds = new int[rangeCount];
      System.arraycopy(oldRanges, 0, this.cellRanges, 0, rangeCount);
      System.arraycopy(oldRects, 0, this.rangeRects, 0, rangeCount);
      System.arraycopy(oldSheetIds, 0, this.sheetIds, 0, rangeCount);
      // Colour groups are rebuilt only when there is no editor to take the colours from the text.
      if(inCellEditor == null) {
         this.buildUniqueIndexes();
      }

      // Redraws the union of the old and new areas in one request. The inner unionOf result is the
      // scratch rectangle itself, but the outer call reads it before writing.
      if(this.rangeRects.length > 0) {
         Rectangle bounds = this.unionOf(new Rectangle[]{rangeRectOld, this.unionOf(this.rangeRects)});
         if(bounds != null) {
            this.sheetView.requestRedraw(0, bounds.x - 2, bounds.y - 2, bounds.width + 3, bounds.height + 3, (byte)0);
         }
      } else if(rangeRectOld != null) {
         this.sheetView.requestRedraw(0, rangeRectOld.x - 2, rangeRectOld.y - 2, rangeRectOld.width + 3, rangeRectOld.height + 3, (byte)0);
      }

      // Marks the ranges as formula-driven, so updateBounds keeps them until the next selection
      // change.
      this.pendingUpdate = true;
   }

   /**
    * Selects rows 0..65535 and columns 0..16383, replacing the current selections unless
    * keepSelection is true.
    */
   public void selectWholeSheet(boolean keepSelection) {
      if(!keepSelection) {
         this.clearSelection();
      }

      this.setActiveRange(0, 0, '\uffff', 16383);
   }

   //连选
   public void extendSelection(int startRow, int startCol, int endRow, int endCol) {
      // Rewrites the last selection to span from the given start cell to the given end cell and
      // makes the start cell the anchor. At least one selection must already exist. Merges are not
      // expanded and no event is fired.
      if(this.selectionRects == null) {
         this.selectionRects = new Rectangle[0];
      }

      int len = this.selectionRects.length;
      this.activeRow = startRow;
      this.activeColumn = startCol;
      Rectangle extendRect = this.sheetView.getBoundsInRegion(0, startRow, startCol, false);
      int x1 = extendRect.x;
      int y1 = extendRect.y;
      Rectangle endCellRect = this.sheetView.getBoundsInRegion(0, endRow, endCol, false);
      int width = endCellRect.x + endCellRect.width - x1;
      int height = endCellRect.y + endCellRect.height - y1;
      this.selectionRects[len - 1].x = x1;
      this.selectionRects[len - 1].y = y1;
      this.selectionRects[len - 1].width = width;
      this.selectionRects[len - 1].height = height;
      this.selections[len - 1].startRow = startRow;
      this.selections[len - 1].startColumn = startCol;
      this.selections[len - 1].endRow = endRow;
      this.selections[len - 1].endColumn = endCol;
      this.invalidateRect(x1, y1, width, height, false);
   }

   /**
    * Shows the chart's data ranges and turns chart mode on; an empty or null array turns it off.
    * In chart mode the sheet ids are never compared, so only the range and rectangle arrays are
    * rebuilt here.
    */
   public void setCellRanges(BasicRange[] ranges) {
      if(ranges != null && ranges.length >= 1) {
         int count = ranges.length;
         this.rangeRects = new Rectangle[count];
         this.rangeFlags1 = new boolean[count];
         this.rangeFlags2 = new boolean[count];
         this.rangeFlags3 = new boolean[count];
         this.rangeFlags4 = new boolean[count];
         this.cellRanges = new BasicRange[count];

         for(int i = 0; i < count; ++i) {
            if(ranges[i] != null) {
               this.cellRanges[i] = ranges[i];
               this.rangeRects[i] = this.sheetView.getBoundsInRegion(0, this.cellRanges[i].getStartRow(), this.cellRanges[i].getStartColumn(), false);
               this.rangeRects[i].height = this.sheetView.getScaledRowHeight(this.cellRanges[i].getStartRow(), this.cellRanges[i].getEndRow());
               this.rangeRects[i].width = this.sheetView.getColumnsWidthSum(this.cellRanges[i].getStartColumn(), this.cellRanges[i].getEndColumn());
            }
         }

         this.chartMode = true;
      } else {
         this.rangeRects = new Rectangle[0];
         this.sheetIds = new int[0];
         this.rangeFlags1 = new boolean[0];
         this.rangeFlags2 = new boolean[0];
         this.rangeFlags3 = new boolean[0];
         this.rangeFlags4 = new boolean[0];
         this.cellRanges = new BasicRange[0];
         this.chartMode = false;
      }
   }

   /**
    * Appends a new selection from the two corners given in any order, with the first corner as the
    * anchor. With expandMerges it grows to cover every merge it touches, and when it lies wholly
    * inside one merge it becomes that merge. No event is fired.
    */
   public void selectRange(int startRow, int startCol, int endRow, int endCol, boolean expandMerges) {
      if(this.selectionRects == null) {
         this.selectionRects = new Rectangle[0];
      }

      int xLength = this.selectionRects.length;
      this.activeRow = startRow;
      this.activeColumn = startCol;
      int minRow = Math.min(startRow, endRow);
      endRow = Math.max(startRow, endRow);
      int minCol = Math.min(startCol, endCol);
      endCol = Math.max(startCol, endCol);
      // Merge expansion repeats until nothing grows, because taking in one merge can make the box
      // touch another.
      if(expandMerges) {
         //取合并单元格的范围
         BasicRange[] ranges = SheetLayoutUtil.getIntersectingMergeRanges(this.sheetView.getActiveSheet(), minRow, minCol, endRow, endCol);
         if(ranges != null && ranges.length > 0) {
            boolean changed = true;

            while(changed) {
               changed = false;

               for(int i = ranges.length - 1; i >= 0; --i) {
                  BasicRange range = ranges[i];
                  int rangeStartRow = range.getStartRow();
                  int rangeStartCol = range.getStartColumn();
                  int rangeEndRow = range.getEndRow();
                  int rangeEndCol = range.getEndColumn();

                  // A selection fully inside one merge takes exactly that merge and stops this
                  // pass.
                  if(range.contains(minRow, minCol) && range.contains(endRow, endCol)) {
                     //表示选择的范围在合并后还是一个单元格
                     minRow = rangeStartRow;
                     minCol = rangeStartCol;
                     endRow = rangeEndRow;
                     endCol = rangeEndCol;
                     break;
                  }

                  // Any overlap widens the box to cover the merge. Rows 2..3 in column 1 touching
                  // a merge over rows 3..5 and columns 0..1 become rows 2..5 and columns 0..1.
                  if(minRow <= rangeEndRow && endRow >= rangeStartRow && minCol <= rangeEndCol && endCol >= rangeStartCol) {
                     //当选择的范围框与合并的单元格有交错时，扩大选择框
                     if(rangeStartRow < minRow) {
                        changed = true;
                        minRow = rangeStartRow;
                     }
                     if(rangeStartCol < minCol) {
                        changed = true;
                        minCol = rangeStartCol;
                     }
                     if(rangeEndRow > endRow) {
                        changed = true;
                        endRow = rangeEndRow;
                     }
                     if(rangeEndCol > endCol) {
                        changed = true;
                        endCol = rangeEndCol;
                     }
                  }
               }
            }
         }
      }

      Rectangle extendRect = this.sheetView.getBoundsInRegion(0, minRow, minCol, false); //开始的单元格
      int x1 = extendRect.x;
      int y1 = extendRect.y;
      Rectangle endCellRect = this.sheetView.getBoundsInRegion(0, endRow, endCol, false); //结束的单元格
      int width = endCellRect.x + endCellRect.width - x1;
      int height = endCellRect.y + endCellRect.height - y1;
      Rectangle[] oldRects = this.selectionRects;
      this.selectionRects = new Rectangle[xLength + 1];
      System.arraycopy(oldRects, 0, this.selectionRects, 0, xLength);
      this.selectionRects[xLength] = new Rectangle(x1, y1, width, height);
      RangeAddress[] oldRanges = this.selections;
      this.selections = new RangeAddress[xLength + 1];
      System.arraycopy(oldRanges, 0, this.selections, 0, xLength);
      this.selections[xLength] = new RangeAddress();

      this.selections[xLength].startRow = minRow;
      this.selections[xLength].startColumn = minCol;
      this.selections[xLength].endRow = endRow;
      this.selections[xLength].endColumn = endCol;
      // The area is computed from the corner cells' bounds, so it includes any rows or columns in
      // between.
      this.invalidateRect(x1, y1, width, height, (endRow - minRow - 1) * (endCol - minCol - 1) > 4);
   }

   /**
    * Timer callback that redraws the selection. It acts only when there is no view or the
    * application type is 0.
    */
   @Override
   public void actionPerformed(ActionEvent event) {
      if(this.sheetView != null && MainApp.getInstance().getAppType() != 0){
         return;
      }
      if(this.selectionRects != null && this.selectionRects.length > 0) {
         this.repaintSelection();
      }
   }

   /**
    * Besides adding the listener, this reloads the active sheet's merges, so a selection started
    * afterwards sees the current merges.
    */
   public void addSelectionListener(RangeChangeListener listener) {
      if(listener != null) {
         this.listeners.add(RangeChangeListener.class, listener);
      }

      if(this.sheetView != null) {
         this.mergeRanges = this.sheetView.getActiveSheet().getMergeVector();
      }
   }

   /**
    * Appends a selection of one whole row or column, widened to any merges crossing it, makes its
    * first cell the anchor, drops the reference ranges and fires an event. Out-of-range indexes
    * are ignored.
    */
   public void selectLine(int index, boolean isRow) {
      if(index < 0) {
         return;
      }
      if(isRow && index > '\uffff' || !isRow && index > 16383) {
         return;
      }

      this.pendingUpdate = false;
      Vector<BasicRange> mergeVector = this.sheetView.getActiveSheet().getMergeVector();
      long span = SheetLayoutUtil.expandRangeToMerges(mergeVector, isRow, index, index);
      int lineEnd = (int)span;
      int lineStart = (int)(span >> 32);
      if(this.selectionRects == null) {
         this.selectionRects = new Rectangle[0];
      }

      int length = this.selectionRects.length;
      Rectangle lineRect;
      if(isRow) {
         this.activeRow = lineStart;
         this.activeColumn = 0;
         lineRect = this.sheetView.getBoundsInRegion(0, lineStart, 0, false);
         lineRect.width = this.sheetView.getViewTotalSize(0);
         if(lineStart != lineEnd) {
            Rectangle endCellRect = this.sheetView.getBoundsInRegion(0, lineEnd, 0, false);
            lineRect.height = endCellRect.y + endCellRect.height - lineRect.y;
         }

         // When the cell being edited lies on the first or last line, the rectangle grows by one
         // pixel on each side so the outline clears the editor.
         int editingRow = this.sheetView.getEditingRow();
         if(this.isEditingActiveSheet() && (editingRow == lineStart || editingRow == lineEnd)) {
            --lineRect.y;
            lineRect.height += 2;
         }
      } else {
         this.activeRow = 0;
         this.activeColumn = lineStart;
         lineRect = this.sheetView.getBoundsInRegion(0, 0, lineStart, false);
         lineRect.height = this.sheetView.getViewTotalSize(1);
         if(lineStart != lineEnd) {
            Rectangle endCellRect = this.sheetView.getBoundsInRegion(0, 0, lineEnd, false);
            lineRect.width = endCellRect.x + endCellRect.width - lineRect.x;
         }

         int editingColumn = this.sheetView.getEditingColumn();
         if(this.isEditingActiveSheet() && (editingColumn == lineStart || editingColumn == lineEnd)) {
            --lineRect.x;
            lineRect.width += 2;
         }
      }

      Rectangle[] oldRects = this.selectionRects;
      this.selectionRects = new Rectangle[length + 1];
      System.arraycopy(oldRects, 0, this.selectionRects, 0, length);
      this.selectionRects[length] = new Rectangle(lineRect.x, lineRect.y, lineRect.width, lineRect.height);
      RangeAddress[] oldSelections = this.selections;
      this.selections = new RangeAddress[length + 1];
      System.arraycopy(oldSelections, 0, this.selections, 0, length);
      // A full row normally ends at column 16383. When one merge covers exactly these rows across
      // every column, the end column is stored as 0, so the address names the merge's first cell;
      // columns work the same way.
      if(isRow) {
         this.selections[length] = new RangeAddress();
         this.selections[length].startRow = lineStart;
         this.selections[length].startColumn = 0;
         this.selections[length].endRow = lineEnd;
         boolean merged = false;
         if(mergeVector != null) {
            for(int i = 0; i < mergeVector.size(); ++i) {
               BasicRange range = mergeVector.get(i);
               if(range.getStartRow() == lineStart && range.getStartColumn() == this.selections[length].startColumn && range.getEndRow() == lineEnd && range.getEndColumn() == 16383) {
                  merged = true;
                  break;
               }
            }
         }

         if(merged) {
            this.selections[length].endColumn = 0;
         } else {
            this.selections[length].endColumn = 16383;
         }
      } else {
         this.selections[length] = new RangeAddress();
         this.selections[length].startRow = 0;
         this.selections[length].startColumn = lineStart;
         this.selections[length].endColumn = lineEnd;
         boolean merged = false;
         if(mergeVector != null) {
            for(int i = 0; i < mergeVector.size(); ++i) {
               BasicRange range = mergeVector.get(i);
               if(range.getStartRow() == 0 && range.getStartColumn() == lineStart && range.getEndRow() == '\uffff' && range.getEndColumn() == lineEnd) {
                  merged = true;
                  break;
               }
            }
         }

         if(merged) {
            this.selections[length].endRow = 0;
         } else {
            this.selections[length].endRow = '\uffff';
         }
      }

      // A new line selection removes any reference ranges, so they are not drawn over it.
      if(this.cellRanges.length > 0) {
         this.clearRanges();
      }

      boolean large = (this.selections[length].endRow - this.selections[length].startRow - 1) * (this.selections[length].endColumn - this.selections[length].startColumn - 1) > 4;
      this.invalidateRect(this.selectionRects[length].x, this.selectionRects[length].y, this.selectionRects[length].width, this.selectionRects[length].height, large);
      this.applySheetIndexes();
      String text = this.getFormulaText();
      String eventText = text == null ? this.buildFormulaSelection() : text;
      this.fireRangeChanged(new ERangeEvent(this, this.selections, eventText));
   }

   /**
    * Extends the last selection to the next data edge, keeping the anchor. When the anchor is
    * inside the selection on the side away from the motion, the far edge moves back toward the
    * anchor; otherwise the near edge moves outward. Hidden rows and columns are skipped. It
    * returns the new moving corner.
    */
   public int[] extendSelectionToEdge(int rowDirection, int columnDirection) {
      int length = this.selections.length;
      int[] result = new int[2];
      // With nothing selected, the anchor comes from the sheet (or from pane 0 with altSelection)
      // and becomes a one-cell selection first.
      if(length == 0) {
         if(this.activeRow < 0 || this.activeColumn < 0) {
            int column;
            if(!this.altSelection) {
               this.activeRow = this.sheetView.getActiveRow();
               column = this.sheetView.getActiveColumn();
            } else {
               this.activeRow = this.sheetView.getRegionStartRow(0);
               column = this.sheetView.getRegionStartColumn(0);
            }
            this.activeColumn = column;
         }
         this.setActiveCell(this.activeRow, this.activeColumn);
         length = 1;
      }

      Worksheet sheet = this.sheetView.getActiveSheet();
      RangeAddress[] selections = this.selections;
      int last = length - 1;
      int firstRow = selections[last].startRow;
      int firstColumn = selections[last].startColumn;
      int lastRow = selections[last].endRow;
      int lastColumn = selections[last].endColumn;
      int row = this.activeRow;
      int column = this.activeColumn;
      Vector merges = this.getMergesWithin(selections[last]);
      if(rowDirection < 0) {
         int target;
         boolean fallback;
         // The "- lastRow + lastRow" leaves the found row unchanged. When it still lies at or
         // below the anchor, the bottom edge shrinks upward to it.
         if(this.activeRow < lastRow && (target = this.adjustAcrossMerges(SheetLayoutUtil.findPrevDataRow(sheet, lastRow, this.activeColumn) - lastRow + lastRow, merges, 0)) >= this.activeRow) {
            this.activeRow = firstRow;
            this.activeColumn = firstColumn;
            // extendSelectionTo grows from activeRow/activeColumn. The anchor is therefore set to
            // the opposite corner for the call and put back afterwards, so the caller's anchor is
            // unchanged.
            for(; this.sheetView.getRowHeight(target) == 0 && target > 0; target--) {}
            this.extendSelectionTo(target, lastColumn);
            this.activeRow = row;
            this.activeColumn = column;
            result[0] = target;
            result[1] = lastColumn;
            fallback = false;
         } else {
            fallback = true;
         }
         // Otherwise the top edge grows upward by the distance to the previous data row from the
         // top. The loop keeps going up while that row is hidden, stopping at row 0.
         if(fallback) {
            int offset = SheetLayoutUtil.findPrevDataRow(sheet, firstRow, this.activeColumn) - firstRow;
            this.adjustAcrossMerges(lastRow + offset, merges, 0);
            this.activeRow = lastRow;
            this.activeColumn = lastColumn;
            int next;
            while(true) {
               next = firstRow + offset;
               if(next <= 0 || this.sheetView.getRowHeight(next) != 0) {
                  break;
               }
               firstRow--;
            }
            this.extendSelectionTo(next, firstColumn);
            this.activeRow = row;
            this.activeColumn = column;
            result[0] = next;
            result[1] = firstColumn;
         }
      } else if(rowDirection > 0) {
         int target;
         boolean fallback;
         // The downward case mirrors the upward one: shrink from the top when the found row stays
         // at or above the anchor, otherwise grow from the bottom, with the end capped at 65535.
         if(this.activeRow > firstRow && (target = this.adjustAcrossMerges(SheetLayoutUtil.findNextDataRow(sheet, firstRow, this.activeColumn) - firstRow + firstRow, merges, 2)) <= this.activeRow) {
            this.activeRow = lastRow;
            this.activeColumn = lastColumn;
            for(; this.sheetView.getRowHeight(target) == 0 && target < 65535; target++) {}
            this.extendSelectionTo(target, firstColumn);
            this.activeRow = row;
            this.activeColumn = column;
            result[0] = target;
            result[1] = firstColumn;
            fallback = false;
         } else {
            fallback = true;
         }
         if(fallback) {
            int offset = SheetLayoutUtil.findNextDataRow(sheet, lastRow, this.activeColumn) - lastRow;
            if(lastRow + offset > 65535) {
               offset = 65535 - lastRow;
            }
            this.activeRow = firstRow;
            this.activeColumn = firstColumn;
            int next;
            while(true) {
               next = lastRow + offset;
               if(next >= 65535 || this.sheetView.getRowHeight(next) != 0) {
                  break;
               }
               lastRow++;
            }
            this.extendSelectionTo(next, lastColumn);
            this.activeRow = row;
            this.activeColumn = column;
            result[0] = next;
            result[1] = lastColumn;
         }
      }

      // Columns follow the same rules, and a fallback growth returns at once, so row and column
      // growth are not combined in one call.
      if(columnDirection < 0) {
         int target;
         boolean fallback;
         if(this.activeColumn < lastColumn && (target = this.adjustAcrossMerges(SheetLayoutUtil.findPrevDataColumn(sheet, this.activeRow, lastColumn) - lastColumn + lastColumn, merges, 1)) >= this.activeColumn) {
            this.activeRow = firstRow;
            for(; this.sheetView.getColumnWidth(target) == 0 && target > 0; target--) {}
            this.extendSelectionTo(lastRow, target);
            this.activeRow = row;
            result[1] = target;
            result[0] = lastRow;
            fallback = false;
         } else {
            fallback = true;
         }
         if(fallback) {
            int offset = SheetLayoutUtil.findPrevDataColumn(sheet, this.activeRow, firstColumn) - firstColumn;
            this.adjustAcrossMerges(lastColumn + offset, merges, 1);
            this.activeRow = lastRow;
            int next;
            while(true) {
               next = firstColumn + offset;
               if(next <= 0 || this.sheetView.getColumnWidth(next) != 0) {
                  break;
               }
               firstColumn--;
            }
            this.extendSelectionTo(firstRow, next);
            this.activeRow = row;
            result[1] = next;
            result[0] = firstRow;
            return result;
         }
      } else if(columnDirection > 0) {
         int target;
         boolean fallback;
         if(this.activeColumn > firstColumn && (target = this.adjustAcrossMerges(SheetLayoutUtil.findNextDataColumn(sheet, this.activeRow, firstColumn) - firstColumn + firstColumn, merges, 3)) <= this.activeColumn) {
            this.activeRow = lastRow;
            this.activeColumn = lastColumn;
            for(; this.sheetView.getColumnWidth(target) == 0 && target < 16383; target++) {}
            this.extendSelectionTo(firstRow, target);
            this.activeRow = row;
            this.activeColumn = column;
            result[1] = target;
            result[0] = firstRow;
            fallback = false;
         } else {
            fallback = true;
         }
         if(fallback) {
            int offset = SheetLayoutUtil.findNextDataColumn(sheet, this.activeRow, lastColumn) - lastColumn;
            if(lastColumn + offset > 16383) {
               offset = 16383 - lastColumn;
            }
            this.activeRow = firstRow;
            this.activeColumn = firstColumn;
            int next;
            while(true) {
               next = lastColumn + offset;
               if(next >= 16383 || this.sheetView.getColumnWidth(next) != 0) {
                  break;
               }
               lastColumn++;
            }
            this.extendSelectionTo(lastRow, next);
            this.activeRow = row;
            this.activeColumn = column;
            result[1] = next;
            result[0] = lastRow;
            return result;
         }
      }
      return result;
   }

   /**
    * Handles one arrow-key step. With extend, the last selection grows or shrinks by one cell;
    * without it, the active cell moves. Merges are stepped over whole, and hidden rows and columns
    * are skipped. It returns the new moving corner or the new active cell.
    */
   public int[] getActiveRangeAt(int dRow, int dCol, boolean extend) {
      RangeAddress[] selections = this.selections;
      int mrlen = selections.length;
      int[] result = new int[2];
      // With nothing selected, the step starts from the sheet's active cell, or from pane 0's
      // first cell with altSelection.
      if(mrlen == 0) {
         int row;
         int col;
         if (!this.altSelection) {
            row = this.sheetView.getActiveSheet().getActiveRow(this.sheetView.getActiveSheetViewID());
            col = this.sheetView.getActiveSheet().getActiveColumn(this.sheetView.getActiveSheetViewID());
         } else {
            row = this.sheetView.getRegionStartRow(0);
            col = this.sheetView.getRegionStartColumn(0);
         }

         Vector<BasicRange> merges = this.mergeRanges;
         if (merges != null && merges.size() != 0) {
            for (int m = merges.size() - 1; m >= 0; --m) {
               BasicRange curr = merges.get(m);
               // Starting inside a merge, the step leaves by the merge's edge. From (4, 1) in a
               // merge over rows 3..6, one step down goes to row 7 and one step up to row 2.
               if (curr.contains(row, col)) {
                  int nextRow;
                  if (dRow < 0) {
                     nextRow = curr.getStartRow() - 1;
                  } else {
                     nextRow = row;
                  }

                  if (dRow > 0) {
                     nextRow = curr.getEndRow() + 1;
                  }

                  int nextCol;
                  if (dCol < 0) {
                     nextCol = curr.getStartColumn() - 1;
                  } else {
                     nextCol = col;
                  }

                  if (dCol > 0) {
                     nextCol = curr.getEndColumn() + 1;
                  }

                  if (extend) {
                     this.setActiveRange(row, col, nextRow, nextCol);
                  } else {
                     this.setActiveCell(nextRow, nextCol);
                  }

                  result[0] = nextRow;
                  result[1] = nextCol;
                  return result;
               }
            }
         }

         // Hidden rows (height 0) are skipped. If the sheet edge is reached first, the row stays
         // where it was, and columns are handled the same way.
         int nextRow = row + dRow;
         int nextCol = col + dCol;
         if (dRow != 0) {
            while (this.sheetView.getRowHeight(nextRow) == 0) {
               nextRow += dRow;
               if (nextRow < 0 || nextRow > '\uffff') {
                  nextRow = row;
                  break;
               }
            }
         }

         if (dCol != 0) {
            while (this.sheetView.getColumnWidth(nextCol) == 0) {
               nextCol += dCol;
               if (nextCol < 0 || nextCol > 16383) {
                  nextCol = col;
                  break;
               }
            }
         }

         if (extend) {
            this.setActiveRange(row, col, nextRow, nextCol);
         } else {
            this.setActiveCell(nextRow, nextCol);
         }

         result[0] = nextRow;
         result[1] = nextCol;
         return result;
      }

      // With a selection, one step moves the edge away from the anchor. When a step up would leave
      // the bottom edge above the anchor, the top edge grows instead, otherwise the bottom
      // shrinks; the other three directions mirror this.
      if (extend && mrlen > 0) {
         int last = mrlen - 1;
         int firstRow = selections[last].startRow;
         int firstCol = selections[last].startColumn;
         int lastRow = selections[last].endRow;
         int lastCol = selections[last].endColumn;
         int prevRow = this.activeRow;
         int prevCol = this.activeColumn;
         Vector mergeList = this.getMergesWithin(selections[last]);
         if (dRow != 0) {
            if (dRow < 0) {
               // The trial edge is first pushed out of any merge inside the selection, so
               // shrinking never cuts a merge in half.
               int target = this.adjustAcrossMerges(lastRow + dRow, mergeList, 0);
               if (target < this.activeRow) {
                  this.activeRow = lastRow;
                  this.activeColumn = lastCol;
                  int next;
                  while (true) {
                     next = firstRow + dRow;
                     if (next <= 0 || this.sheetView.getRowHeight(next) != 0) {
                        break;
                     }
                     firstRow--;
                  }
                  this.extendSelectionTo(next, firstCol);
                  this.activeRow = prevRow;
                  this.activeColumn = prevCol;
                  result[0] = next;
                  result[1] = firstCol;
               } else {
                  this.activeRow = firstRow;
                  this.activeColumn = firstCol;
                  for (; this.sheetView.getRowHeight(target) == 0 && target > 0; target--) {}
                  this.extendSelectionTo(target, lastCol);
                  this.activeRow = prevRow;
                  this.activeColumn = prevCol;
                  result[0] = target;
                  result[1] = lastCol;
               }
            } else {
               int target = this.adjustAcrossMerges(firstRow + dRow, mergeList, 2);
               if (target > this.activeRow) {
                  this.activeRow = firstRow;
                  this.activeColumn = firstCol;
                  int next;
                  while (true) {
                     next = lastRow + dRow;
                     if (next >= '\uffff' || this.sheetView.getRowHeight(next) != 0) {
                        break;
                     }
                     lastRow++;
                  }
                  this.extendSelectionTo(next, lastCol);
                  this.activeRow = prevRow;
                  this.activeColumn = prevCol;
                  result[0] = next;
                  result[1] = lastCol;
               } else {
                  this.activeRow = lastRow;
                  this.activeColumn = lastCol;
                  for (; this.sheetView.getRowHeight(target) == 0 && target < '\uffff'; target++) {}
                  this.extendSelectionTo(target, firstCol);
                  this.activeRow = prevRow;
                  this.activeColumn = prevCol;
                  result[0] = target;
                  result[1] = firstCol;
               }
            }
         }

         if (dCol != 0) {
            if (dCol < 0) {
               int target = this.adjustAcrossMerges(lastCol + dCol, mergeList, 1);
               if (target < this.activeColumn) {
                  this.activeRow = lastRow;
                  this.activeColumn = lastCol;
                  int next;
                  while (true) {
                     next = firstCol + dCol;
                     if (next <= 0 || this.sheetView.getColumnWidth(next) != 0) {
                        break;
                     }
                     firstCol--;
                  }
                  this.extendSelectionTo(firstRow, next);
                  this.activeRow = prevRow;
                  this.activeColumn = prevCol;
                  result[1] = next;
                  result[0] = firstRow;
                  return result;
               }

               this.activeRow = firstRow;
               this.activeColumn = firstCol;
               for (; this.sheetView.getColumnWidth(target) == 0 && target > 0; target--) {}
               this.extendSelectionTo(lastRow, target);
               this.activeRow = prevRow;
               this.activeColumn = prevCol;
               result[1] = target;
               result[0] = lastRow;
            } else {
               int target = this.adjustAcrossMerges(firstCol + dCol, mergeList, 3);
               if (target > this.activeColumn) {
                  this.activeRow = firstRow;
                  this.activeColumn = firstCol;
                  int next;
                  while (true) {
                     next = lastCol + dCol;
                     if (next >= 16383 || this.sheetView.getColumnWidth(next) != 0) {
                        break;
                     }
                     lastCol++;
                  }
                  this.extendSelectionTo(lastRow, next);
                  this.activeRow = prevRow;
                  this.activeColumn = prevCol;
                  result[1] = next;
                  result[0] = lastRow;
                  return result;
               }

               this.activeRow = lastRow;
               this.activeColumn = lastCol;
               for (; this.sheetView.getColumnWidth(target) == 0 && target < 16383; target++) {}
               this.extendSelectionTo(firstRow, target);
               this.activeRow = prevRow;
               this.activeColumn = prevCol;
               result[1] = target;
               result[0] = firstRow;
            }
         }
      } else {
         // Without extend the selection collapses to one cell. The anchor is set to the cell just
         // before the last skipped one, so when that cell lies in a merge the move jumps past the
         // merge instead.
         int nextRow = this.activeRow + dRow;
         int nextCol = this.activeColumn + dCol;
         if (dRow != 0) {
            while (this.sheetView.getRowHeight(nextRow) == 0) {
               nextRow += dRow;
               if (nextRow < 0 || nextRow > '\uffff') {
                  nextRow = this.activeRow;
                  break;
               }
            }
         }

         if (dCol != 0) {
            while (this.sheetView.getColumnWidth(nextCol) == 0) {
               nextCol += dCol;
               if (nextCol < 0 || nextCol > 16383) {
                  nextCol = this.activeColumn;
                  break;
               }
            }
         }

         // From (4, 1) in a merge over rows 3..6, moving down first finds row 5. The anchor
         // becomes row 4, which is inside the merge, so the target becomes row 7.
         this.clearSelection();
         int row = this.activeRow = nextRow - dRow;
         int col = this.activeColumn = nextCol - dCol;
         if (nextRow < 0 || nextCol < 0) {
            this.setActiveCell(row, col);
            result[0] = this.activeRow;
            result[1] = this.activeColumn;
            return result;
         }

         Vector<BasicRange> merges = this.mergeRanges;
         if (merges != null && merges.size() != 0) {
            for (int m = merges.size() - 1; m >= 0; --m) {
               BasicRange range = merges.get(m);
               if (range.contains(this.activeRow, this.activeColumn)) {
                  if (dRow < 0) {
                     nextRow = range.getStartRow() - 1;
                  }

                  if (dRow > 0) {
                     nextRow = range.getEndRow() + 1;
                  }

                  if (dCol < 0) {
                     nextCol = range.getStartColumn() - 1;
                  }

                  if (dCol > 0) {
                     nextCol = range.getEndColumn() + 1;
                  }
                  break;
               }
            }
         }

         this.setActiveCell(nextRow, nextCol);
         result[0] = nextRow;
         result[1] = nextCol;
      }

      return result;
   }

   /**
    * Releases the view, chart, selections, ranges and every listener. After this the object cannot
    * be used, since most methods read the view.
    */
   @Override
   public void dispose() {
      this.selections = null;
      this.selectionRects = null;
      this.cellRanges = null;
      this.rangeRects = null;
      this.sheetIds = null;
      this.sheetView = null;
      this.vChart = null;
      Object[] listenerList = this.listeners.getListenerList();

      for(int i = listenerList.length - 2; i >= 0; i -= 2) {
         if(listenerList[i] == RangeChangeListener.class) {
            this.listeners.remove(RangeChangeListener.class, (RangeChangeListener)listenerList[i + 1]);
            listenerList[i + 1] = null;
         }
      }

      this.listeners = null;
      if(this.rangeEntries != null) {
         this.rangeEntries.clear();
      }

      this.rangeEntries = null;
   }

   /**
    * Routes a keyboard move: to the data edge when toEdge is set (extending or jumping), otherwise
    * one cell at a time.
    */
   public int[] getActiveRangeWithMode(int rowDirection, int columnDirection, boolean extend, boolean toEdge) {
      if(toEdge) {
         if(extend) {
            return this.extendSelectionToEdge(rowDirection, columnDirection);
         }
         return this.moveActiveCell(rowDirection, columnDirection);
      }
      return this.getActiveRangeAt(rowDirection, columnDirection, extend);
   }

   /**
    * Cross-sheet editing is on exactly when the sheet being edited is not the active one.
    */
   public void updateCrossSheetEdit() {
      this.crossSheetEdit = this.sheetView.getEditingSheet() != this.sheetView.getActiveSheet();
   }

   /**
    * Moves the anchor by the offsets, clamped to rows 0..65535 and columns 0..16383. Unless
    * keepLast is set, it replaces the last selection with the new cell; otherwise the cell is
    * appended. A call with no anchor starts from -1 plus the offset, then clamps.
    */
   public int[] offsetActiveCell(boolean keepLast, int rowOffset, int columnOffset) {
      int row = this.activeRow + rowOffset;
      int column = this.activeColumn + columnOffset;
      int[] result = new int[2];
      if(row < 0) {
         row = 0;
      } else if(row > 65535) {
         row = 65535;
      }

      if(column < 0) {
         column = 0;
      } else if(column > 16383) {
         column = 16383;
      }

      if(!keepLast) {
         this.removeLastSelection();
      }

      this.setActiveCell(row, column);
      result[0] = row;
      result[1] = column;
      return result;
   }

   public int getActiveColumn() {
      return this.activeColumn;
   }

   public int getActiveRow() {
      return this.activeRow;
   }

   /**
    * Recomputes every selection rectangle, and in chart mode every range rectangle, from their
    * cell addresses, for example after the view's row or column sizes change. Outside chart mode,
    * formula reference ranges are dropped unless setRanges has just built them.
    */
   public void updateBounds() {
      if(this.selectionRects == null) {
         this.selectionRects = new Rectangle[0];
         this.selections = new RangeAddress[0];
      }

      int length = this.selectionRects.length;
      this.mergeRanges = this.sheetView.getActiveSheet().getMergeVector();
      for(int i = 0; i < length; i++) {
         int firstRow = this.selections[i].startRow;
         int lastRow = this.selections[i].endRow;
         int firstColumn = this.selections[i].startColumn;
         int lastColumn = this.selections[i].endColumn;
         if(this.mergeRanges != null && this.mergeRanges.size() != 0) {
            for(int j = this.mergeRanges.size() - 1; j >= 0; j--) {
               BasicRange range = this.mergeRanges.get(j);
               // A selection whose start and end cells lie in the same merge is drawn over the
               // whole merge, even though its address keeps only the start cell.
               if(range.contains(firstRow, firstColumn) && range.contains(lastRow, lastColumn)) {
                  lastRow = range.getEndRow();
                  lastColumn = range.getEndColumn();
                  break;
               }
            }
         }

         Rectangle rect = this.tempRect;
         rect.x = 0;
         rect.y = 0;
         rect.height = 0;
         rect.width = 0;
         this.sheetView.fillCellBounds(rect, 0, firstRow, firstColumn, false);
         this.tempRect = rect;
         this.selectionRects[i].x = rect.x;
         this.selectionRects[i].y = rect.y;
         this.selectionRects[i].width = this.sheetView.getColumnsWidthSum(firstColumn, lastColumn);
         this.selectionRects[i].height = this.sheetView.getScaledRowHeight(firstRow, lastRow);
      }

      if(this.chartMode) {
         for(int i = this.cellRanges.length - 1; i >= 0; i--) {
            if(this.cellRanges[i] != null) {
               Rectangle rect = this.sheetView.getBoundsInRegion(0, this.cellRanges[i].getStartRow(), this.cellRanges[i].getStartColumn(), false);
               this.rangeRects[i].x = rect.x;
               this.rangeRects[i].y = rect.y;
               this.rangeRects[i].width = this.sheetView.getColumnsWidthSum(this.cellRanges[i].getStartColumn(), this.cellRanges[i].getEndColumn());
               this.rangeRects[i].height = this.sheetView.getScaledRowHeight(this.cellRanges[i].getStartRow(), this.cellRanges[i].getEndRow());
            }
         }
      } else if(!this.pendingUpdate) {
         // Cleared without a redraw, so the view is expected to repaint after calling this.
         this.cellRanges = new BasicRange[0];
         this.rangeRects = new Rectangle[0];
         this.sheetIds = new int[0];
         this.selectedIndex = -1;
      }
   }

   /**
    * Grows the last selection into a band of whole rows or columns from the anchor line to index,
    * widened to merges, and fires an event. With no anchor it starts a new line selection; with no
    * selection it does nothing.
    */
   public void extendLineSelection(int index, boolean isRow) {
      if(index < 0) {
         return;
      }
      if(isRow && index > 65535 || !isRow && index > 16383) {
         return;
      }

      this.pendingUpdate = false;
      if(this.selectionRects != null) {
         int length = this.selectionRects.length;
         if(length != 0) {
            // When there is no anchor, the whole band is started fresh from index.
            if(this.activeRow == -1 && this.activeColumn == -1) {
               this.selectLine(index, isRow);
               return;
            }

            int min;
            int anchor;
            if(isRow) {
               min = Math.min(this.activeRow, index);
               anchor = this.activeRow;
            } else {
               min = Math.min(this.activeColumn, index);
               anchor = this.activeColumn;
            }
            int max = Math.max(anchor, index);
            // The band runs from the smaller to the larger of the anchor and index. The packed
            // span is split as in selectLine, and for columns the start value moves into the
            // column field.
            long span = SheetLayoutUtil.expandRangeToMerges(this.sheetView.getActiveSheet().getMergeVector(), isRow, min, max);
            int lineEnd = (int)span;
            int lineStartRow = (int)(span >> 32);
            int lineStartColumn;
            if(isRow) {
               lineStartColumn = 0;
            } else {
               lineStartColumn = lineStartRow;
               lineStartRow = 0;
            }

            Rectangle startCellRect = this.sheetView.getBoundsInRegion(0, lineStartRow, lineStartColumn, false);
            int x1 = startCellRect.x;
            int y1 = startCellRect.y;
            int last = length - 1;
            boolean oldLarge = (this.selections[last].endRow - this.selections[last].startRow - 1) * (this.selections[last].endColumn - this.selections[last].startColumn - 1) > 4;
            int width;
            int height;
            if(isRow) {
               Rectangle endCellRect = this.sheetView.getBoundsInRegion(0, lineEnd, 0, false);
               width = this.sheetView.getViewTotalSize(0);
               height = endCellRect.y + endCellRect.height - y1;
               this.selections[last].endRow = lineEnd;
               this.selections[last].endColumn = 16383;
            } else {
               Rectangle endCellRect = this.sheetView.getBoundsInRegion(0, 0, lineEnd, false);
               width = endCellRect.x + endCellRect.width - x1;
               height = this.sheetView.getViewTotalSize(1);
               this.selections[last].endRow = 65535;
               this.selections[last].endColumn = lineEnd;
            }

            int oldX = this.selectionRects[last].x;
            int oldY = this.selectionRects[last].y;
            int oldWidth = this.selectionRects[last].width;
            int oldHeight = this.selectionRects[last].height;
            this.selectionRects[last].x = x1;
            this.selectionRects[last].y = y1;
            this.selectionRects[last].width = width;
            this.selectionRects[last].height = height;
            this.invalidateRect(oldX, oldY, oldWidth, oldHeight, oldLarge);
            this.selections[last].startRow = lineStartRow;
            this.selections[last].startColumn = lineStartColumn;
            boolean newLarge = (this.selections[last].endRow - this.selections[last].startRow - 1) * (this.selections[last].endColumn - this.selections[last].startColumn - 1) > 4;
            this.invalidateRect(this.selectionRects[last].x, this.selectionRects[last].y, this.selectionRects[last].width, this.selectionRects[last].height, newLarge);
            this.applySheetIndexes();
            String text = this.getFormulaText();
            String eventText = text == null ? this.buildFormulaSelection() : text;
            this.fireRangeChanged(new ERangeEvent(this, this.selections, eventText));
         }
      }
   }

   /**
    * Rewrites the last selection as the box between the anchor and the given cell, grown to cover
    * every merge it touches. It updates the formula bar address and fires an event. Cells outside
    * the sheet, or an empty selection, are ignored. With no anchor, the given cell is selected
    * instead.
    */
   public void extendSelectionTo(int endRow, int endColumn) {
      if(endRow >= 0 && endColumn >= 0 && endRow <= 65535 && endColumn <= 16383) {
         this.pendingUpdate = false;
         if(this.selectionRects == null) {
            return;
         }
         int length = this.selectionRects.length;
         if(length == 0) {
            return;
         }

         int row = this.activeRow;
         if(row == -1 && this.activeColumn == -1) {
            this.setActiveCell(endRow, endColumn);
            return;
         }

         int column = this.activeColumn;
         // The corners are put in order so the box is valid wherever the given cell lies relative
         // to the anchor.
         if(row > endRow) {
            int swap = row;
            row = endRow;
            endRow = swap;
         }

         if(column > endColumn) {
            int swap = column;
            column = endColumn;
            endColumn = swap;
         }

         boolean singleMerge = false;
         // Same fixed-point merge growth as selectRange. For example, an anchor at (2, 1) extended
         // to (3, 1) beside a merge over rows 3..5 and columns 0..1 gives rows 2..5 and columns
         // 0..1.
         if(this.mergeRanges != null && this.mergeRanges.size() != 0) {
            boolean changed = true;
            while(changed) {
               changed = false;
               for(int i = this.mergeRanges.size() - 1; i >= 0; --i) {
                  BasicRange range = this.mergeRanges.get(i);
                  int rangeStartRow = range.getStartRow();
                  int rangeStartColumn = range.getStartColumn();
                  int rangeEndRow = range.getEndRow();
                  int rangeEndColumn = range.getEndColumn();
                  if(range.contains(row, column) && range.contains(endRow, endColumn)) {
                     singleMerge = true;
                     row = rangeStartRow;
                     column = rangeStartColumn;
                     endRow = rangeEndRow;
                     endColumn = rangeEndColumn;
                     break;
                  }

                  if(row <= rangeEndRow && endRow >= rangeStartRow && column <= rangeEndColumn && endColumn >= rangeStartColumn) {
                     if(rangeStartRow < row) {
                        changed = true;
                        row = rangeStartRow;
                     }
                     if(rangeStartColumn < column) {
                        changed = true;
                        column = rangeStartColumn;
                     }
                     if(rangeEndRow > endRow) {
                        changed = true;
                        endRow = rangeEndRow;
                     }
                     if(rangeEndColumn > endColumn) {
                        changed = true;
                        endColumn = rangeEndColumn;
                     }
                  }
               }
            }
         }

         Rectangle startCellRect = this.sheetView.getBoundsInRegion(0, row, column, false);
         int x1 = startCellRect.x;
         int y1 = startCellRect.y;
         Rectangle endCellRect = this.sheetView.getBoundsInRegion(0, endRow, endColumn, false);
         int editingRow = this.sheetView.getEditingRow();
         int editingColumn = this.sheetView.getEditingColumn();
         int width = endCellRect.x + endCellRect.width - x1;
         int height = endCellRect.y + endCellRect.height - y1;
         // When the cell being edited lies on the box's border, the box grows one pixel outward
         // (only where there is room past row 0 or column 0) so the outline clears the editor.
         if(this.isEditingActiveSheet() && editingRow >= row && editingRow <= endRow && editingColumn >= column && editingColumn <= endColumn
               && (editingRow == row || editingRow == endRow || editingColumn == column || editingColumn == endColumn)) {
            if(column > 0) {
               x1--;
               width += 2;
            }
            if(row > 0) {
               y1--;
               height += 2;
            }
         }

         int last = length - 1;
         int oldX = this.selectionRects[last].x;
         int oldY = this.selectionRects[last].y;
         int oldWidth = this.selectionRects[last].width;
         int oldHeight = this.selectionRects[last].height;
         this.selectionRects[last].x = x1;
         this.selectionRects[last].y = y1;
         this.selectionRects[last].width = width;
         this.selectionRects[last].height = height;
         boolean oldLarge = (this.selections[last].endRow - this.selections[last].startRow - 1) * (this.selections[last].endColumn - this.selections[last].startColumn - 1) > 4;
         this.selections[last].startRow = row;
         this.selections[last].startColumn = column;
         // A box that is exactly one merge keeps the merge's top-left cell as its address, while
         // its rectangle covers the whole merge.
         if(!singleMerge) {
            this.selections[last].endRow = endRow;
            this.selections[last].endColumn = endColumn;
         } else {
            this.selections[last].endRow = row;
            this.selections[last].endColumn = column;
         }
         this.invalidateRect(oldX, oldY, oldWidth, oldHeight, oldLarge);
         boolean newLarge = (this.selections[last].endRow - this.selections[last].startRow - 1) * (this.selections[last].endColumn - this.selections[last].startColumn - 1) > 4;
         this.invalidateRect(this.selectionRects[last].x, this.selectionRects[last].y, this.selectionRects[last].width, this.selectionRects[last].height, newLarge);
         this.applySheetIndexes();
         String text = this.getFormulaText();
         if(text == null) {
            text = this.buildFormulaSelection();
         }

         // In touch mode the formula bar address is left as it is.
         if(text != null && !this.sheetView.isTouchMode()) {
            FormulaBar2 formulaBar = MainApp.getInstance().getMainControl().formulaBar;
            formulaBar.setAddress(this.sheetView.getAddressText(this.selections[last].startRow, this.selections[last].startColumn,
                  this.selections[last].endRow, this.selections[last].endColumn, 0, 0));
         }

         this.fireRangeChanged(new ERangeEvent(this, this.selections, text));
      }
   }

   /**
    * Reloads merges and sets cross-sheet editing. Entering cross-sheet editing clears the
    * selections when the main control allows selection.
    */
   public void setCrossSheetEdit(boolean crossSheetEdit) {
      this.mergeRanges = this.sheetView.getActiveSheet().getMergeVector();
      this.crossSheetEdit = crossSheetEdit;
      if(crossSheetEdit && this.sheetView.getSsMainControl().canSelection()) {
         this.clearSelection();
      }
   }

   /**
    * Steps left by the last selection's start column, reaching column 0 when that column is the
    * one in use.
    */
   public void moveToFirstColumn(boolean extend) {
      RangeAddress[] selections = this.selections;
      int length = selections.length;
      if(length > 0) {
         length--;
         this.getActiveRangeAt(0, 0 - selections[length].startColumn, extend);
      }
   }

   /**
    * See altSelection: affects only moves made while nothing is selected.
    */
   public void setAltSelection(boolean altSelection) {
      this.altSelection = altSelection;
   }

   /**
    * Steps up by the last selection's start row, the row counterpart of moveToFirstColumn.
    */
   public void moveToFirstRow(boolean extend) {
      RangeAddress[] selections = this.selections;
      int length = selections.length;
      if(length > 0) {
         length--;
         this.getActiveRangeAt(0 - selections[length].startRow, 0, extend);
      }
   }

   /**
    * Makes one cell the active cell and appends it as a new selection; cells outside the sheet are
    * ignored. A cell inside a merge is replaced by the merge's top-left cell, and its rectangle
    * covers the merge. The rectangle and the address are both appended.
    */
   public void setActiveCell(int subRow, int subCol) {
      // The merge list is reloaded on every call, so a cell is tested against the sheet's current
      // merges.
      if(subRow >= 0 && subCol >= 0 && subRow <= '\uffff' && subCol <= 16383) {
         this.pendingUpdate = false;
         BasicRange merged = null;
         if(this.sheetView != null) {
            this.mergeRanges = this.sheetView.getActiveSheet().getMergeVector();
         }

         boolean mergedFlag = false;
         if(this.mergeRanges != null && this.mergeRanges.size() != 0) {
            for(int i = this.mergeRanges.size() - 1; i >= 0; --i) {
               merged = this.mergeRanges.get(i);
               if(merged.contains(subRow, subCol)) {
                  subRow = merged.getStartRow();
                  subCol = merged.getStartColumn();
                  mergedFlag = true;
                  break;
               }
            }
         }

         if(this.selectionRects == null) {
            this.selectionRects = new Rectangle[0];
         }

         int len = this.selectionRects.length;
         this.activeRow = subRow;
         this.activeColumn = subCol;
         Rectangle cellRect = this.sheetView.getBoundsInRegion(0, subRow, subCol, false);
         int editingRow = this.sheetView.getEditingRow();
         int editingColumn = this.sheetView.getEditingColumn();
         // A cell being edited gets a one-pixel margin on every side so the outline is drawn
         // outside the editor.
         if(this.isEditingActiveSheet() && editingRow == subRow && editingColumn == subCol) {
            --cellRect.x;
            --cellRect.y;
            cellRect.width += 2;
            cellRect.height += 2;
         }

         // A merged cell's rectangle reaches the merge's far corner; when the edited cell is
         // inside the merge, the rectangle grows by one more pixel.
         if(mergedFlag) {
            Rectangle endCellRect = this.sheetView.getBoundsInRegion(0, merged.getEndRow(), merged.getEndColumn(), false);
            cellRect.width = endCellRect.width + endCellRect.x - cellRect.x;
            cellRect.height = endCellRect.height + endCellRect.y - cellRect.y;
            if(this.isEditingActiveSheet() && merged.contains(editingRow, editingColumn)) {
               ++cellRect.width;
               ++cellRect.height;
            }
         }

         Rectangle[] oldRects = this.selectionRects;
         this.selectionRects = new Rectangle[len + 1];
         System.arraycopy(oldRects, 0, this.selectionRects, 0, len);
         this.selectionRects[len] = cellRect;

         RangeAddress[] oldSelections = this.selections;
         this.selections = new RangeAddress[len + 1];
         System.arraycopy(oldSelections, 0, this.selections, 0, len);
         this.selections[len] = new RangeAddress();
         this.selections[len].startRow = subRow;
         this.selections[len].startColumn = subCol;
         this.selections[len].endRow = subRow;
         this.selections[len].endColumn = subCol;
         this.applySheetIndexes();
         String eventAddress = this.getFormulaText();

         if(eventAddress == null) {
            eventAddress = this.buildFormulaSelection();
         }

         if(eventAddress != null && !this.sheetView.isTouchMode()) {
            MainApp.getInstance().getMainControl().formulaBar.setAddress(
                  this.sheetView.getAddressText(subRow, subCol, subRow, subCol, 0, 0));
         }

         this.fireRangeChanged(new ERangeEvent(this, this.selections, eventAddress));
         // In touch mode the new address also goes to the application as action 602.
         if(this.sheetView.isTouchMode()){
            MainApp.getInstance().actionEvent(602, this.getSelectionAddress());
         }
      }
   }

   /**
    * The cell is appended as a new selection and anchor, then that entry is stretched to the end
    * cell, which may grow it over merges.
    */
   public void setActiveRange(int startRow, int startCol, int endRow, int endCol) {
      this.setActiveCell(startRow, startCol);
      this.extendSelectionTo(endRow, endCol);
   }

   /**
    * Ends a selection session: drops formula reference ranges if setRanges set them, clears the
    * selections and resets the change and alt flags.
    */
   public void finishSelection() {
      if(this.pendingUpdate) {
         this.clearRanges();
      }

      this.clearSelection();
      this.rangeChanged = false;
      this.altSelection = false;
   }

   /**
    * Turns reference-range border drawing on or off, and repaints the whole view only when there
    * is something to show or hide.
    */
   public void setVisibleFlag(boolean enabled) {
      if(this.enabled != enabled) {
         this.enabled = enabled;
         boolean hasRects = this.rangeRects != null && this.rangeRects.length > 0;
         hasRects |= this.selectionRects != null && this.selectionRects.length > 0;
         if(hasRects) {
            this.sheetView.invalidate();
         }
      }
   }

   /**
    * Like finishSelection but always drops the reference ranges and also leaves chart mode.
    */
   public void reset() {
      this.clearRanges();
      this.clearSelection();
      this.rangeChanged = false;
      this.altSelection = false;
      this.chartMode = false;
      this.chartSelectAll = false;
      this.selectSeriesChart = false;
   }

   /**
    * Returns the live list, which buildUniqueIndexes clears and refills.
    */
   public ArrayList<Integer> getUniqueIndexes() {
      return this.uniqueIndexes;
   }

   /** No reference is selected. */
   public boolean isEmpty() {
      return this.selections == null || this.selections.length == 0;
   }

   /** The rows of the selected whole-row references; null when nothing is selected. */
   public int[] getSelectedRowsArray() {
      // A reference counts as a whole row when it spans columns 0..16383. Only its first row is
      // reported, so rows 3..5 add just 3. With no such rows the array is empty rather than null.
      if(this.selections == null) {
         return null;
      }
      int count = 0;
      int[] rows = new int[this.selections.length];
      for(RangeAddress address : this.selections) {
         // Null entries are skipped, and the result is trimmed to the rows found.
         if(address != null && address.startColumn == 0 && address.endColumn == 16383) {
            rows[count++] = address.startRow;
         }
      }
      int[] result = new int[count];
      System.arraycopy(rows, 0, result, 0, count);
      return result;
   }

   /**
    * Picks the reference range equal to the reference's cells. An end of -1 means a single cell.
    * Nothing changes when no range matches.
    */
   public void selectMatchingRange(CellReference ref) {
      if(this.enabled) {
         int row = ref.startRow;
         int lastRow = ref.endRow;
         if(lastRow == -1) {
            lastRow = row;
         }

         int column = ref.startCol;
         int lastColumn = ref.endCol;
         if(lastColumn == -1) {
            lastColumn = column;
         }

         for(int i = 0; i < this.cellRanges.length; ++i) {
            if(this.cellRanges[i].equals(row, column, lastRow, lastColumn)) {
               this.setIndex(i);
               return;
            }
         }
      }
   }

   public RangeAddress[] getSelections() {
      return this.selections;
   }

   /**
    * Hiding repaints the view only when selection rectangles exist; showing again waits for the
    * next paint.
    */
   public void setVisible(boolean state) {
      this.visible = state;
      if(this.selectionRects != null && this.selectionRects.length > 0 && !state) {
         this.sheetView.invalidate();
      }
   }

   /**
    * Removes every selection and the anchor, then redraws the area they covered. With rectangles
    * already hidden (null) no area is redrawn, though the addresses are still cleared.
    */
   public synchronized void clearSelection() {
      Rectangle[] rects = this.selectionRects;
      if(rects == null || rects.length <= 0) {
         if(this.selections == null || this.selections.length <= 0) {
            return;
         }
      }

      // Computed before the arrays are replaced, because the redraw needs the old rectangles.
      Rectangle bounds = this.unionOf(rects);
      this.toggled = !this.toggled;
      this.selectionRects = new Rectangle[0];
      this.selections = new RangeAddress[0];
      this.activeRow = -1;
      this.activeColumn = -1;
      if(bounds != null) {
         this.sheetView.requestRedraw(0, bounds.x - 2, bounds.y - 2, bounds.width + 3, bounds.height + 3, (byte)0);
      }
   }

   /**
    * Uses the layout helper's address text while a sheet is active; otherwise it builds the plain
    * address list.
    */
   public String getSelectionAddress() {
      return this.sheetView.getActiveSheet() != null ?
            SheetLayoutUtil.getRangeAddressText(this.sheetView, this.selections) : this.buildAddressText();
   }

   /**
    * Asks pane 0 to redraw the rectangle padded by 2 pixels before it and 1 after, covering the
    * frame.
    */
   private void invalidateRect(int startX, int startY, int width, int height, boolean fullShell) {
      this.sheetView.requestRedraw(0, startX - 2, startY - 2, width + 3, height + 3, (byte)0);
   }

   /**
    * Round handle drawn as a white disc with a smaller coloured disc on top, which looks like a
    * coloured dot with a white ring.
    */
   private class HandleDrawable extends Drawable {
      private int color;
      private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      private int outerRadius;
      private int innerRadius;

      public HandleDrawable(int outer, int inner) {
         this.outerRadius = outer;
         this.innerRadius = inner;
      }

      public void setColor(int color) {
         this.color = color;
      }

      @Override
      public void draw(Canvas canvas) {
         // Both discs are centred on the bounds that drawHandle sets before each draw.
         Rect bound = this.getBounds();
         this.paint.setColor(-1);
         canvas.drawCircle(bound.exactCenterX(), bound.exactCenterY(), this.outerRadius, this.paint);
         this.paint.setColor(this.color);
         canvas.drawCircle(bound.exactCenterX(), bound.exactCenterY(), this.innerRadius, this.paint);
      }

      @Override
      public int getIntrinsicHeight() {
         // Width and height are both the outer diameter, so getHandleDrawable's default bounds fit
         // the white disc exactly.
         return this.outerRadius * 2;
      }

      @Override
      public int getIntrinsicWidth() {
         return this.outerRadius * 2;
      }

      @Override
      public int getOpacity() {
         // Reported as translucent because the area outside the circles is left transparent.
         return android.graphics.PixelFormat.TRANSLUCENT;
      }

      @Override
      public void setAlpha(int alpha) {
      }

      @Override
      public void setColorFilter(ColorFilter cf) {
      }
   }

}
