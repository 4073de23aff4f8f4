/*
 * Ties a spreadsheet's drawing layer to its sheet views, as a GraphicsMediator over a model cast
 * to SSShapeObjectManager. It inserts and removes cell comments, reorders layers, places word art,
 * routes copy, cut and paste to CopyHelper2, and prepares chart data-range editing. It keeps a
 * list of registered views, so model swaps, invalidation and edit stops reach each of them. Edits
 * here are usually built as an ECompoundEdit, ended, fired to the model under an undo name, and
 * then followed by a state change event. registerModel moves listeners and data-object hooks from
 * the old model to the new one.
 */
package emo.ss.plugins.shape;

import android.view.ViewParent;

import app.chart.view.ChartController;
import app.chart.ChartObject;
import app.editor.EditHandler;
import app.editor.ObjectManager;
import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.editor2.TextObjectEditor;
import app.solid.SolidLinkUtils;
import app.util.AwManager;
import app.util.TextStyle;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.RectangularShape;

import emo.chart.control.ChartCommage;
import emo.chart.control.VChart;
import emo.chart.dialog.wizard.ChartWizardModel;
import emo.chart.dialog.wizard.SeriesRangeBuilder;
import emo.chart.model.ApplicationChart;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.ShapeHelper;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.doors.AttrUtil;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.info.SheetOptions;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.AbsorbPointHelper;
import emo.graphics.function.CanvasUtil;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.SelectionAttrs;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.function.ShapeTypeUtil;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.CompositeObject;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.ShapePresets;
import emo.graphics.wordart.WordArt;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.pg.undo.TextRecalcEdit;
import emo.pg.ptext.PUtilities;
import emo.interfaces.pg.SlideEditorHost;
import emo.resource.object.graphics.ChartWizardConstantsObj;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.ss.ctrl.SheetView;
import emo.ss.model.ExtendCellUtil;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.model.pivot.model.PivotSelectionHandler;
import emo.ss.model.undo.SSAutoShapeDoorsEdit;
import emo.ss.pastelink.PasteLinkHelper;
import emo.spreadsheet.Cell;
import emo.spreadsheet.ExtendedCell;
import emo.spreadsheet.Sheet;
import emo.wp.control.SelectionOps;
import emo.wp.control.TextObject;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Methods that cast model to SSShapeObjectManager assume that the manager given to the constructor
 * or to registerModel has that type. Any other ObjectManager fails with a ClassCastException on
 * the first such cast.
 */
public class SheetShapeController extends GraphicsMediator implements AttributedObject {
   /**
    * Holds the active sheet's name, captured when chart data-source editing starts. The finishing
    * call of editChartDataSource sends it with action 416.
    */
   private String sheetName;
   /**
    * Holds the word art most recently passed to addWordArtObject. It is set after that art has
    * been placed and selected.
    */
   private ShapeObject wordArtObject;
   /**
    * Replaced only when prepareChartWizard finds a chart, and left unchanged otherwise.
    * editChartDataSource reads it right after preparing and again when the edit finishes.
    */
   private ChartWizardModel chartWizardModel;

   /** Every view registered with this controller; the last one registered is the current view. */
   private final ArrayList<EditHandler> viewCollection = new ArrayList<EditHandler>();

   /**
    * Passing true ties the manager's data objects to this mediator from the start. registerModel
    * repeats the call with true for a new model and false for the old one.
    */
   public SheetShapeController(ObjectManager model) {
      super(model);
      ((SSShapeObjectManager)model).applyToDataObjects(this, true);
   }

   /**
    * A view is added to viewCollection only once, and null is skipped. Loops over the list
    * therefore visit each registered view exactly once.
    */
   @Override
   public void registerView(EditHandler view) {
      super.registerView(view);
      if (view != null && !this.viewCollection.contains(view)) {
         this.viewCollection.add(view);
      }
   }

   /**
    * Builds the comment's two-paragraph text and places the box next to its cell. x is
    * SheetUtils.sumColumnWidths from column 0 to the cell's column, or to the merge's last column.
    * y sums the row heights above the start row. For example, column widths summing to 200 and
    * rows above summing to 60 put the box at (215, 50).
    */
   private void insertCommentShape(SpreadsheetBook book, int sheetId, ShapeObject comment, String title, String body, int row, int column) {
      Worksheet sheet = book.getSheet(sheetId);
      BasicRange mergeCell = sheet.getMergeCell(row, column);
      int x;
      int y;
      if (mergeCell != null) {
         x = SheetUtils.sumColumnWidths(sheet, 0, mergeCell.getEndColumn());
         y = SheetUtils.sumRowHeights(sheet, 0, mergeCell.getStartRow() - 1);
      } else {
         x = SheetUtils.sumColumnWidths(sheet, 0, column);
         y = SheetUtils.sumRowHeights(sheet, 0, row - 1);
      }

      // A sum of zero or less skips the offset and uses 2 instead. So x = 0 gives 2, while x = 120
      // gives 135; y = 60 gives 50.
      x = x > 0 ? x + 15 : 2;
      y = y > 0 ? y - 10 : 2;
      TextObjectEditor editor = (TextObjectEditor)comment.getDataByPointer();
      Document2 document = editor.getEWord().getDocument();
      // One attribute set is read twice. First it holds only the 9-point size, which gives the
      // plain body attributes. Bold is then added, which gives the title attributes. Swapping the
      // reads would make both runs bold or both plain.
      ESimpleAttributeSet set = new ESimpleAttributeSet();
      STAttrStyleManager styleManager = document.getAttributeStyleManager();
      styleManager.setFontSize(set, 9.0F);
      short[] plainAttributes = set.getAttributes(document);
      styleManager.setBold(set, true);
      short[] boldAttributes = set.getAttributes(document);
      // Each paragraph is a paragraph element followed by its text run: the bold title first, then
      // the plain body. The body paragraph element is created at offsets title.length() to
      // title.length() + 1, straight after the title text.
      Element2[][] paragraphs = new Element2[2][];
      Element2[] titleParagraph = new Element2[2];
      titleParagraph[0] = ElementFactory.createParagraph(document, set, 0L, 1L);
      titleParagraph[1] = new Text(ElementUtil.getAttrLib(document).addAttrs(boldAttributes, 268435470), title, document);
      paragraphs[0] = titleParagraph;
      Element2[] bodyParagraph = new Element2[2];
      bodyParagraph[0] = ElementFactory.createParagraph(document, set, (long)title.length(), (long)(title.length() + 1));
      bodyParagraph[1] = new Text(ElementUtil.getAttrLib(document).addAttrs(plainAttributes, 268435470), body, document);
      paragraphs[1] = bodyParagraph;
      // Text is laid out at the comment's current width and height. insertComment sets these to
      // 130 by 80 before it calls here.
      editor.setValue(ElementFactory.createRange(12, document, comment.getCellObjectSheet(), paragraphs), (int)comment.getWidth(), (int)comment.getHeight(), false, comment.getRotateAngle());
      SharedAttrLib shareAttLib = comment.getShareAttLib();
      // The comment preset is applied before the fill. The fill index comes from getFillIndex,
      // using the shape's shared attribute library and its current fill row and library, with a
      // pale yellow (255, 255, 225). The returned index replaces the fill library value.
      ShapeTypeUtil.setAutoShapeType(this, new ShapeObject[]{comment}, ShapePresets.getCommentShape());
      comment.setFillAttLib(comment.getFillInfo().getFillIndex(shareAttLib, comment.getFillAttRow(), comment.getFillAttLib(), new Color(255, 255, 225)));
      // Binds the base shape to the book, the sheet and the active view, and records the cell.
      // Lookups by comment row and column, as in toggleComment and getCommentShapeAt, rely on
      // these values.
      comment.setCellPosition(2);
      comment.getShapeByPointer().setBookName(book.getBookName());
      comment.getShapeByPointer().setSheetID(sheetId);
      comment.getShapeByPointer().setSheetViewID(book.getActiveViewID());
      comment.setCommentRow(row);
      comment.setCommentColumn(column);
      // A right-to-left sheet mirrors x against the total column width. With a total of 1000, x of
      // 215 and width 130, the box starts at 655.
      float left = (float)x;
      if (sheet.getRightToLeftForTable()) {
         left = sheet.getTotalColumnWidth() - left - comment.getWidth();
      }

      // The manager lays the comment out only after its bounds are final.
      comment.setBounds(left, (float)y, comment.getWidth(), comment.getHeight());
      ((SSShapeObjectManager)this.model).layoutComment(comment);
   }

   /**
    * Creates a type-10 object, fills and places it with insertCommentShape, adds it to the model
    * and selects it, then opens it for editing. One compound edit covers the model add and the
    * cell attribute edit from ExtendCellUtil, wrapped in a state edit. It is fired under a single
    * undo name.
    */
   private void insertComment(SpreadsheetBook book, int sheetId, int row, int column) {
      ((SSShapeObjectManager)this.model).setCurrentCommentObject(null);
      ShapeObject comment = this.getSolidObject(10);
      MainApp.getInstance().mSolidObject = comment;
      if (SheetOptions.getSheetScale() == 2) {
         comment.setCommentVisible(1);
      } else {
         comment.setCommentVisible(0);
      }

      // The title is the user's display name plus a colon and a newline. The body is a lone
      // newline, which gives the comment an empty second line.
      String title = SheetOptions.getUserDisplayName() + ":";
      comment.setSize(130.0F, 80.0F);
      this.insertCommentShape(book, sheetId, comment, title.concat("\n"), "\n", row, column);
      Worksheet sheet = book.getSheet(sheetId);
      // If the sheet reports hidden rows or columns, the new comment starts with hide state 2.
      if (sheet.isRowHide() || sheet.isColumnHide()) {
         comment.setHide(2);
      }

      // The compound is ended before select is called, so the selection made below happens outside
      // it.
      ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(this, this.getSelectedObjects(), new ShapeObject[]{comment}, false);
      edit.addEdit(this.model.addObject(comment));
      edit.addEdit(ExtendCellUtil.applyOthersAttrEdit(book, sheetId, row, column, comment.getColumnNumber()));
      edit.end();
      this.select(comment, true);
      // Paste links over this single cell, one row by one column, are refreshed once the comment
      // is attached.
      PasteLinkHelper.updateLinksInRange(row, column, 1, 1, sheet);
      this.model.fireUndoableEditUpdate(edit, "插入批注");
      // The shared TextStyle hidden flag is set, and an event with code 1 is fired, before
      // beginEdit opens the comment text.
      TextStyle.instance.hidden = true;
      this.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(this.view, comment, 1));
      this.view.beginEdit(comment);
   }

   /**
    * Computes row and column offsets for the active region and asks the parent to scroll by them.
    * A shape that starts in the region but ends past its edge gets end - edge + 1, reduced when
    * that would move its start above the region start. For region rows 10..30 and shape rows
    * 25..40, the offset is 11, and 25 - 11 = 14 stays inside. Shape rows 12..50 give 21, then 12 -
    * 10 = 2. A shape starting above the region gets a negative offset.
    */
   private boolean scrollShapeIntoView(EditHandler shapeView, int startRow, int startColumn, int endRow, int endColumn) {
      SheetView parent = (SheetView)((SheetShapeView)shapeView).getParent();
      // Starts at 0 because the column branch assigns it only when the shape starts before or
      // extends past the region. rowOffset is given an explicit 0 instead.
      int columnOffset = 0;
      if (parent == null) {
         return false;
      } else {
         int regionId = parent.getActiveRegionViewID();
         int regionStartRow = parent.getRegionStartRow(regionId);
         int regionStartColumn = parent.getRegionStartColumn(regionId);
         int regionEndRow = parent.getRowEdge(regionId);
         int regionEndColumn = parent.getColumnEdge(regionId);
         int rowOffset;
         if (regionStartRow <= startRow) {
            if (regionEndRow >= endRow) {
               rowOffset = 0;
            } else {
               rowOffset = endRow - regionEndRow + 1;
               if (regionStartRow > startRow - rowOffset) {
                  rowOffset = startRow - regionStartRow;
               }
            }
         } else {
            rowOffset = startRow - regionStartRow;
         }

         if (regionStartColumn <= startColumn) {
            if (regionEndColumn < endColumn) {
               columnOffset = endColumn - regionEndColumn + 1;
               if (regionStartColumn > startColumn - columnOffset) {
                  columnOffset = startColumn - regionStartColumn;
               }
            }
         } else {
            columnOffset = startColumn - regionStartColumn;
         }

         // Returns whatever scrollToCell2 reports. With no parent view the method returns false
         // without scrolling.
         return parent.scrollToCell2(regionId, rowOffset, columnOffset);
      }
   }

   /**
    * Uses the same cell offsets as insertCommentShape, but falls back to 0 rather than 2 at the
    * edges. In a right-to-left sheet, 15 is subtracted from the mirrored x: total - x - 15 -
    * width. With total 1000, x 200 and width 130, that gives 655. It ends by calling the sheet's
    * shape model with code 16 for the shape.
    */
   public static void positionShapeAtCell(Worksheet sheet, ShapeObject shape, int row, int column) {
      BasicRange mergeCell = sheet.getMergeCell(row, column);
      int x;
      int y;
      if (mergeCell != null) {
         x = SheetUtils.sumColumnWidths(sheet, 0, mergeCell.getEndColumn());
         y = SheetUtils.sumRowHeights(sheet, 0, mergeCell.getStartRow() - 1);
      } else {
         x = SheetUtils.sumColumnWidths(sheet, 0, column);
         y = SheetUtils.sumRowHeights(sheet, 0, row - 1);
      }

      if (sheet.getRightToLeftForTable()) {
         x = (int)(sheet.getTotalColumnWidth() - x - 15 - shape.getWidth());
      } else {
         x = x > 0 ? x + 15 : 0;
      }

      y = y > 0 ? y - 10 : 0;
      shape.setXY(x, y);
      sheet.getShapeModel().call(16, shape);
   }

   public void clearSelectionDefault() {
      this.clearSelectionInView(true);
   }

   /**
    * The repaint argument is not passed on; the base deSelectAll with no arguments runs.
    */
   public void clearSelectionInView(boolean repaint) {
      super.deSelectAll();
   }

   /**
    * Reorders the given objects in the manager and returns one undoable record. It returns null
    * with no change when the array length equals the count of current objects. Type 3 inserts at
    * index 0, type 4 at the end, type 2 one step higher and type 1 one step lower. Each object's
    * ID is saved before removeObject and written back before reinsertion, so the object keeps its
    * ID.
    */
   private UndoEdit2 createChangePositionEdit(SSShapeObjectManager manager, ShapeObject[] objects, int type) {
      if (manager.getCurrentObjects().length == objects.length) {
         return null;
      } else {
         ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(this, objects, objects);
         ECompoundEdit layerEdit = new ECompoundEdit();
         if (type == 3) {
            // Walking from last to first and inserting each at 0 keeps the moved objects in their
            // original relative order. For example, [a, b] end up as a at 0 and b at 1.
            for(int i = objects.length - 1; i >= 0; --i) {
               int objectID = objects[i].getObjectID();
               layerEdit.addEdit(manager.removeObject(objects[i], 2));
               objects[i].setObjectID(objectID);
               layerEdit.addEdit(manager.insertObjectAt(0, objects[i], 1, true));
            }

            layerEdit.end();
         } else if (type == 2) {
            // The target is layer + 1 in the list left after removal, or that list's length when
            // the layer is already at or past its last slot. With 5 objects left, layer 2 gives
            // index 3 and layer 4 gives 5, the end. A null list gives 0.
            for(int i = 0; i < objects.length; ++i) {
               int layer = manager.getLayer(objects[i]);
               int objectID = objects[i].getObjectID();
               layerEdit.addEdit(manager.removeObject(objects[i], 2));
               objects[i].setObjectID(objectID);
               ShapeObject[] currentObjects = manager.getCurrentObjects();
               int index;
               if (currentObjects != null) {
                  index = currentObjects.length;
                  if (layer < index - 1) {
                     index = layer + 1;
                  }
               } else {
                  index = 0;
               }

               layerEdit.addEdit(manager.insertObjectAt(index, objects[i], 1, true));
            }

            layerEdit.end();
         } else if (type == 1) {
            // Objects are handled from last to first. Each layer drops by one but never below 0,
            // so an object at layer 0 is put back at 0.
            for(int i = objects.length - 1; i >= 0; --i) {
               int layer = manager.getLayer(objects[i]);
               int objectID = objects[i].getObjectID();
               layerEdit.addEdit(manager.removeObject(objects[i], 2));
               objects[i].setObjectID(objectID);
               if (layer > 0) {
                  layer--;
               } else {
                  layer = 0;
               }

               layerEdit.addEdit(manager.insertObjectAt(layer, objects[i], 1, true));
            }

            layerEdit.end();
         } else if (type == 4) {
            // After removal, copyObjectIds().length is the count of remaining IDs, so each object
            // is inserted at the end, in forward order.
            for(int i = 0; i < objects.length; ++i) {
               int objectID = objects[i].getObjectID();
               layerEdit.addEdit(manager.removeObject(objects[i], 2));
               objects[i].setObjectID(objectID);
               layerEdit.addEdit(manager.insertObjectAt(manager.copyObjectIds().length, objects[i], 1, true));
            }

            layerEdit.end();
         }

         // The layer edits are nested in the state edit, so a single undo reverts the whole move.
         edit.addEdit(layerEdit);
         edit.end();
         return edit;
      }
   }

   /**
    * Each registered view is cast to SheetShapeView, so every entry in viewCollection must be one.
    */
   public void invalidateViews() {
      int size = this.viewCollection.size();
      if (size != 0) {
         for(int i = 0; i < size; ++i) {
            ((SheetShapeView)this.viewCollection.get(i)).invalidate();
         }

      }
   }

   /**
    * With insert true, adds a comment at the active cell. The copy state, object mode and
    * autoshape manager are reset, and the sheet activated, first. With insert false, a selected
    * type-10 object is removed through its cell's extended attributes. With nothing selected,
    * comments are cleared over the box covering all selected ranges.
    */
   public void toggleComment(boolean insert, SheetView table) {
      SpreadsheetBook book = ((SSShapeObjectManager)this.model).getBook();
      int activeSheetID = book.getActiveSheetID();
      if (insert) {
         int activeRow = table.getActiveRow();
         int activeColumn = table.getActiveColumn();
         // Any value other than -1 stops the insert, so a cell that already has an extended
         // attribute index gets no new comment.
         if (ExtendCellUtil.getCellExtAttrIndexAt(book.getSheet(), activeRow, activeColumn) != -1) {
            return;
         }

         CopyHelper2.clearCopyState();
         CopyHelper2.setObjectMode(true);
         MainApp.getInstance().getMainControl().getAutoShapeManager().reset();
         table.activateSheet(activeSheetID);
         this.insertComment(book, activeSheetID, activeRow, activeColumn);
      } else {
         ShapeObject[] selectedObjects = this.getSelectedObjects();
         if (selectedObjects != null) {
            // Only the first selected object is checked. If it is not type 10, nothing is removed.
            if (selectedObjects[0].getObjectType() == 10) {
               int commentRow = selectedObjects[0].getCommentRow();
               int commentColumn = selectedObjects[0].getCommentColumn();
               this.getView().stopEdit();
               Worksheet sheet = book.getSheet(activeSheetID);
               // The state edit records the sheet's comment at the stored row and column as the
               // old selection and null as the new one. The removal of that one cell's attributes
               // with code 5 is added to it.
               ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(this, new ShapeObject[]{sheet.getComment(commentRow, commentColumn)}, null, false);
               edit.addEdit(ExtendCellUtil.removeExtendedCellAttrs(sheet, commentRow, commentColumn, commentRow, commentColumn, 5));
               edit.end();
               this.model.fireStateChangeEvent(ShapeChangeEvent.getEvent(this.getView(), (ShapeObject)null));
               this.view.repaint(new ShapeObject[]{((SSShapeObjectManager)this.model).getCommentObject()}, false);
               ((SSShapeObjectManager)this.model).setCurrentCommentObject(null);
               this.model.fireUndoableEditUpdate(edit, "清除单元格批注");
               // The TextStyle hidden flag is reset only when the sheet has no pending comment
               // changes.
               if (!ExtendCellUtil.hasPendingCommentChanges(book.getSheet(activeSheetID))) {
                  TextStyle.instance.hidden = false;
               }

               this.synchronizeState((ShapeObject)null);
               table.setGainFocus(true);
            }

         } else {
            // The cleared area is the smallest box covering every selected range: the least start
            // row and column, and the greatest end row and column. Ranges at rows 0..1, columns
            // 0..1 and rows 4..5, columns 3..4 give rows 0..5 and columns 0..4. An empty selection
            // returns at once.
            Vector<BasicRange> selectVector = table.getModel().getSelectVector();
            int size = selectVector.size();
            if (size == 0) {
               return;
            }

            BasicRange range = selectVector.elementAt(0);
            int startRow = range.getStartRow();
            int startColumn = range.getStartColumn();
            int endRow = range.getEndRow();
            int endColumn = range.getEndColumn();

            for(int i = 1; i < size; ++i) {
               BasicRange other = selectVector.elementAt(i);
               if (other.getStartRow() < startRow) {
                  startRow = other.getStartRow();
               }

               if (other.getStartColumn() < startColumn) {
                  startColumn = other.getStartColumn();
               }

               if (other.getEndRow() > endRow) {
                  endRow = other.getEndRow();
               }

               if (other.getEndColumn() > endColumn) {
                  endColumn = other.getEndColumn();
               }
            }

            // Unlike the single-comment branch, this edit is recorded on the book through
            // UndoHelper.recordEdit rather than fired on the shape model.
            UndoEdit2 edit = ExtendCellUtil.removeExtendedCellAttrs(book.getSheet(activeSheetID), startRow, startColumn, endRow, endColumn, 5);
            this.model.fireStateChangeEvent(ShapeChangeEvent.getEvent(this.getView(), (ShapeObject)null));
            UndoHelper.recordEdit(edit, book, "清除单元格批注");
            if (!ExtendCellUtil.hasPendingCommentChanges(book.getSheet(activeSheetID))) {
               TextStyle.instance.hidden = false;
            }

            TextStyle.instance.shrink = false;
            ((SSShapeObjectManager)this.model).setCurrentCommentObject(null);
         }

      }
   }

   /**
    * Registers the object at index with the sheet. It appends the object's ID, binds its base
    * shape to the book, the sheet and the active view, sets its cell anchors and saves it as
    * changed. The returned edit uses code 0 for type-8 objects and 2 for the rest, with undo index
    * -1.
    */
   @Override
   public UndoEdit2 addObject(int index) {
      SSShapeObjectManager manager = (SSShapeObjectManager)this.model;
      int objectIndex = manager.appendObjectId(index);
      ShapeObject shape = manager.getObjectAt(index);
      short undoIndex = -1;
      Worksheet sheet = manager.getSheet();
      if (shape.getObjectType() != 8 && shape.isComposite()) {
         ShapeObject[] objects = ((CompositeObject)shape).getObjects();

         for(int i = 0; i < objects.length; ++i) {
         }
      }

      shape.setApplicationType((byte)0);
      shape.setColumnNumber(index);
      BaseShape shapeByPointer = shape.getShapeByPointer();
      shapeByPointer.setBookName(sheet.getBook().getBookName());
      shapeByPointer.setSheetID(sheet.getID());
      shapeByPointer.setSheetViewID(sheet.getBook().getActiveViewID());
      ShapeHandleUtil.setCellAnchors(shape, sheet);
      manager.saveChangedObjects(ShapeChangeEvent.getEvent(this.view, shape));
      this.updateStatusForShape(shape);
      if (shape.getObjectType() == 8) {
         return new SSAutoShapeDoorsEdit(0, undoIndex, sheet, objectIndex, index);
      } else {
         return new SSAutoShapeDoorsEdit(2, undoIndex, sheet, objectIndex, index);
      }
   }

   /**
    * Object copy mode is turned on and any sheet chart item selection is cleared before the check.
    * On a chart sheet, a type-8 object is refused with error key w11121, and null is returned.
    */
   @Override
   public UndoEdit2 addObject(ShapeObject shape, boolean select) {
      SheetView parent = (SheetView)((SheetShapeView)this.view).getParent();
      CopyHelper2.setObjectMode(true);
      if (parent.getSheetChart() != null) {
         parent.getSheetChart().setSelectedItem(-1);
      }

      if (parent.getActiveSheet().getSheetChartFlag() && shape.getObjectType() == 8) {
         AwManager.showErrorKey("w11121");
         return null;
      } else {
         return super.addObject(shape, select);
      }
   }

   /**
    * Places new word art, then adds, selects and announces it. If a current canvas is larger than
    * the art in both width and height, the art is centred there through CanvasUtil and recorded on
    * its own. Otherwise it is centred in the visible sheet area and kept inside it.
    */
   @Override
   public void addWordArtObject(ShapeObject wordArt) {
      RectangularShape visibleRect = this.getVisibleRect();
      RectangularShape rectBounds = wordArt.getRectBounds();
      CanvasObject currentCanvas = this.getCurrentCanvas();
      if (currentCanvas != null && currentCanvas.getWidth() > rectBounds.getWidth() && currentCanvas.getHeight() > rectBounds.getHeight()) {
         this.model.fireUndoableEditUpdate(CanvasUtil.addObjectAtCenter(this, currentCanvas, wordArt), "插入艺术字");
      } else if (visibleRect != null) {
         // x = left + (visible width - art width) / 2. A visible area at x 100, 400 wide, with art
         // 100 wide, gives 250. Negative results become 0.
         double x = visibleRect.getX() + (visibleRect.getWidth() - rectBounds.getWidth()) / 2.0;
         double y = visibleRect.getY() + (visibleRect.getHeight() - rectBounds.getHeight()) / 2.0;
         if (x < 0.0) {
            x = 0.0;
         }

         if (y < 0.0) {
            y = 0.0;
         }

         String text = ((WordArt)wordArt.getShapeByPointer()).getText();
         // Detects text made only of newlines; empty text counts as well, since the loop never
         // runs. Such art is stretched over the whole visible rect, and its anchors are refreshed
         // from the book.
         boolean onlyLineBreaks = true;

         for(int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) != '\n') {
               onlyLineBreaks = false;
            }
         }

         if (onlyLineBreaks) {
            wordArt.setBounds((float)visibleRect.getX(), (float)visibleRect.getY(), (float)visibleRect.getWidth(), (float)visibleRect.getHeight());
            ShapeHandleUtil.updateCellAnchorsFromBook(wordArt);
         } else {
            // Pulls the art back so its right or bottom edge stays within the visible edge. With a
            // visible right edge of 500, x of 450 and width 100, x becomes 400.
            if (x + rectBounds.getWidth() > visibleRect.getX() + visibleRect.getWidth()) {
               x += visibleRect.getX() + visibleRect.getWidth() - (x + rectBounds.getWidth());
            }

            if (y + rectBounds.getHeight() > visibleRect.getY() + visibleRect.getHeight()) {
               y += visibleRect.getY() + visibleRect.getHeight() - (y + rectBounds.getHeight());
            }

            if (x < 0.0) {
               x = 0.0;
            }

            if (y < 0.0) {
               y = 0.0;
            }

            // In right-to-left sheets, x is mirrored against the active sheet's total column
            // width.
            SheetView parent = (SheetView)((SheetShapeView)this.view).getParent();
            if (parent.isRightToLeft()) {
               x = parent.getActiveSheet().getTotalColumnWidth() - x - rectBounds.getWidth();
            }

            wordArt.setBounds((float)x, (float)y, (float)rectBounds.getWidth(), (float)rectBounds.getHeight());
         }

         // Whichever branch placed the art, it is then clamped into the sheet bounds.
         CanvasUtil.keepInsideCanvas(SheetShapeTouchHandler.getSheetBounds(this.view), wordArt);
      }

      // Only art with no parent object is added through addObject here. While a chart title is
      // being edited, the art is hidden with state 2 instead of selected.
      if (wordArt != null) {
         if (wordArt.getParentObject() == null) {
            this.model.fireUndoableEditUpdate(this.addObject(wordArt), "插入艺术字");
         }

         if (!((SheetShapeView)this.getView()).isChartTitleEditing()) {
            this.select(wordArt, true, false, true);
         } else {
            wordArt.setHide(2);
         }

         this.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(this.view, wordArt, 100));
      }

      // Afterwards the sheet view refreshes, the pivot cell selection is reset with -1, -1, and
      // the status line returns to its ready text.
      this.wordArtObject = wordArt;
      ((SheetView)((SheetShapeView)this.view).getParent()).refreshAfterInsert();
      PivotSelectionHandler.selectPivotCell((SheetView)((SheetShapeView)this.view).getParent(), -1, -1);
      this.updateStatusForShape(wordArt);
      MainApp.getInstance().getMainControl().getSsMainControl().setStatus("就绪");
   }

   /**
    * Pastes the stored text attributes over the whole text range of each text-bearing shape. The
    * long array holds 1, 0, then the range's start and end offsets. View events stop around the
    * paste and layout. Every paste edit goes into a TextRecalcEdit created with no slide host.
    */
   @Override
   protected UndoEdit2 applyTextFormat(ShapeObject[] shapes) {
      ECompoundEdit edit = new TextRecalcEdit((SlideEditorHost) null, shapes);

      for(int i = 0; i < shapes.length; ++i) {
         ShapeEditor data = shapes[i].getDataByPointer();
         if (data instanceof TextObject) {
            TextObject textObject = (TextObject)data;
            SimpleTextView eWord = textObject.getEWord();
            eWord.stopViewEvent();
            Element2 range = textObject.getRange();
            edit.addEdit(SelectionOps.pasteAttributes(eWord, new long[]{1L, 0L, range.getStartOffset(eWord.getDocument()), range.getEndOffset(eWord.getDocument())}, false));
            textObject.dolayout();
            eWord.startViewEvent();
         }
      }

      this.view.repaint(shapes, false);
      edit.end();
      return edit;
   }

   /**
    * Picks the chart and mode for the wizard. Mode 0 is a selected object of type 14 or 3. Mode 1
    * is a chart held in the active cell of a normal sheet. Mode 2 is a chart sheet whose own
    * selection is not a single selected type-3 object. Otherwise the mode is -1. A new
    * ChartWizardModel is built only when a chart is found.
    */
   public void prepareChartWizard() {
      Worksheet sheet = DoorsRegistry.getInstance().getBookInterface().getSheet();
      ShapeObject[] objects = ShapeHelper.expandObjects(MainApp.getInstance().getActiveTable().getMediator().getSelectedObjects());
      ShapeObject chartObject = null;
      VChart chart = null;
      int mode = 0;
      if (objects != null) {
         // A lone selected type-14 object is saved to the aux sheet before the checks below.
         if (objects.length == 1 && objects[0].isSelected() && objects[0].getObjectType() == 14) {
            PUtilities.instantSaveObject(sheet.getAuxSheet(), objects[0]);
         }

         // && binds tighter than ||, so this reads: not selected, or neither type 14 nor type 3.
         if (!objects[0].isSelected() || objects[0].getObjectType() != 14 && objects[0].getObjectType() != 3) {
            chart = null;
            mode = -1;
            chartObject = null;
         } else {
            chartObject = objects[0];
            if (objects[0].getDataByPointer() instanceof ApplicationChart) {
               chart = ((ApplicationChart)objects[0].getDataByPointer()).getVChart();
            }
         }
      } else if (!sheet.getSheetChartFlag()) {
         int id = sheet.getID();
         Object cellValue = DoorsRegistry.getInstance().getBookInterface().getCellValue(id, sheet.getActiveRow(), sheet.getActiveColumn());
         if (cellValue instanceof ApplicationChart) {
            chart = ((ApplicationChart)cellValue).getVChart();
            chartObject = null;
            mode = 1;
         } else {
            chart = null;
            mode = -1;
            chartObject = null;
         }
      } else {
         int id = sheet.getID();
         ChartObject applicationChart = DoorsRegistry.getInstance().getBookInterface().getIApplicationChart(id);
         if (applicationChart instanceof ChartObject) {
            chart = ((ApplicationChart)applicationChart).getVChart();
            ShapeObject[] chartSelection = chart.getChartMediator().getSelectedObjects();
            // When the chart sheet's chart has exactly one selected type-3 object, that object and
            // its own VChart are used, and the mode stays 0.
            if (chartSelection != null && chartSelection.length == 1 && chartSelection[0].getObjectType() == 3 && chartSelection[0].isSelected()) {
               chartObject = chartSelection[0];
               chart = ((ApplicationChart)chartSelection[0].getDataByPointer()).getVChart();
            } else {
               mode = 2;
            }
         } else {
            chartObject = null;
            mode = -1;
         }
      }

      if (chart != null) {
         this.chartWizardModel = new ChartWizardModel(1, sheet, chart, mode, chartObject);
      }

   }

   /**
    * For one shape, this delegates to updateStatusForShape when auto-hide is on or the shape is
    * type 10. For several shapes, the formula bar is refreshed only with auto-hide on and a
    * formula bar present. An empty array returns without a refresh. For null, the bar is refreshed
    * unless the app type is 1 or 2.
    */
   public void refreshFormulaBarStatus(ShapeObject[] shapes) {
      if (shapes != null && shapes.length > 0) {
         if (shapes.length <= 1) {
            if (!SheetOptions.isDoorsAutoHide() && shapes[0].getObjectType() != 10) {
               return;
            }

            this.updateStatusForShape(shapes[0]);
            return;
         }

         if (!SheetOptions.isDoorsAutoHide()) {
            return;
         }

         if (MainApp.getInstance().getMainControl().formulaBar == null) {
            return;
         }
      } else if (shapes != null || MainApp.getInstance().getAppType() == 2 || MainApp.getInstance().getAppType() == 1) {
         return;
      }

      MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
   }

   @Override
   public void changeConnector(int type) {
      super.changeConnector(type);
      this.refreshFormulaBarStatus(this.getSelectedObjects());
   }

   @Override
   public void changeEditorBackground() {
   }

   /**
    * Picks an undo name for types 1 to 4, or an empty one for other types, and defaults to the
    * current selection. CanvasUtil.changeObjectLayer is tried first. Only when it returns false
    * does this class build the edit itself, fire it and announce the selection.
    */
   @Override
   public void changePosition(int type, ShapeObject[] shapes) {
      String undoName;
      if (type == 3) {
         undoName = "置于底层";
      } else if (type == 2) {
         undoName = "上移一层";
      } else if (type == 1) {
         undoName = "下移一层";
      } else if (type == 4) {
         undoName = "置于顶层";
      } else {
         undoName = "";
      }

      if (shapes == null) {
         shapes = this.getSelectedObjects();
      }

      if (!CanvasUtil.changeObjectLayer(this, shapes, type, undoName)) {
         ObjectManager manager = this.model;
         manager.fireUndoableEditUpdate(this.createChangePositionEdit((SSShapeObjectManager)manager, shapes, type), undoName);
         this.model.fireStateChangeEvent(ShapeChangeEvent.getEvent(this.view, this.getSelectedObjects()));
      }

   }

   @Override
   public void changeType(int type) {
      super.changeType(type);
      this.refreshFormulaBarStatus(this.getSelectedObjects());
   }

   /**
    * For a single selected type-3 chart: an item selection of -2 does nothing; positive items have
    * their title text cleared or are deleted within the chart; any other value deletes the whole
    * chart object and clears the data area. With nothing selected on a chart sheet, the same
    * title-or-item handling applies to the sheet chart. Other cases delete absorb points or
    * selected objects.
    */
   @Override
   public void clearContent() {
      SheetView parent = (SheetView)((SheetShapeView)this.getView()).getParent();
      if (parent != null) {
         ECompoundEdit edit = new ECompoundEdit();
         UndoEdit2 undoEdit = edit;
         ShapeObject[] selectedObjects = this.getSelectedObjects();
         int chartDeleted;
         if (selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0].getObjectType() == 3) {
            if (selectedObjects[0].getDataByPointer() instanceof ApplicationChart) {
               VChart vChart = ((ApplicationChart)selectedObjects[0].getDataByPointer()).getVChart();
               vChart.hideTip();
               int selectItem = vChart.getSelectItem();
               if (selectItem == -2) {
                  return;
               }

               if (selectItem > 0) {
                  if (vChart.isTitleEdit()) {
                     vChart.getWord().getActionManager().editClearContent(vChart.getWord());
                  } else {
                     ChartCommage.delete(vChart);
                  }

                  return;
               }

               ((SheetShapeView)this.getView()).stopChartEdit();
               edit.addEdit(this.deleteSelectObjects());
               parent.setChartDataArea(null);
               chartDeleted = 1;
            } else {
               chartDeleted = 0;
            }
         } else {
            if ((selectedObjects == null || selectedObjects.length == 0) && parent.getModel().getSheet().getSheetChartFlag()) {
               VChart sheetChart = parent.getSheetChart();
               sheetChart.hideTip();
               if (sheetChart.isTitleEdit()) {
                  sheetChart.getWord().getActionManager().editClearContent(sheetChart.getWord());
               } else {
                  ChartCommage.delete(sheetChart);
               }

               return;
            }

            chartDeleted = 0;
         }

         String undoName;
         // A deleted chart fires the compound under the undo name CHART_FORMAT_UNDO[6]. Active
         // absorb points are removed without firing any edit here.
         if (chartDeleted != 0) {
            edit.end();
            undoName = ChartWizardConstantsObj.CHART_FORMAT_UNDO[6];
            this.fireUndoableEditUpdate(undoEdit, undoName);
         } else if (AbsorbPointHelper.isAbsorbPointActive()) {
            AbsorbPointHelper.deleteAbsorbPoints(true);
         } else {
            undoEdit = this.deleteSelectObjects();
            undoName = "清除";
            this.fireUndoableEditUpdate(undoEdit, undoName);
         }
      }

      // Reached only when no early return happened. The selection flag is then cleared, and focus
      // goes back to the sheet.
      this.setObjectSelected(false);
      if (parent != null) {
         parent.setGainFocus(true);
      }
   }

   /**
    * The shape argument is not used. Copying covers the active sheet's selection with mode 1, once
    * the registry, the book and its sheet all exist.
    */
   @Override
   public void copy(ShapeObject shape) {
      SheetView activeTable = MainApp.getInstance().getActiveTable();
      if (DoorsRegistry.getInstance() == null) {
         return;
      }

      SpreadsheetBook book = DoorsRegistry.getInstance().getBookInterface();
      if (book == null) {
         return;
      }

      if (book.getSheet() == null) {
         return;
      }

      CopyHelper2.copy(activeTable.getModel(), activeTable.getActiveSheet(), activeTable.getActiveSheet().getSelectVector(), 1);
   }

   /**
    * Captures text attributes across the shape's whole text range, using the same offset array
    * form that applyTextFormat later pastes with.
    */
   @Override
   protected void copyTextFormat(ShapeObject shape) {
      ShapeEditor data = shape.getDataByPointer();
      if (data instanceof TextObject) {
         TextObject textObject = (TextObject)data;
         SimpleTextView eWord = textObject.getEWord();
         Element2 range = textObject.getRange();
         SolidLinkUtils.updateWordInfo(eWord, new long[]{1L, 0L, range.getStartOffset(eWord.getDocument()), range.getEndOffset(eWord.getDocument())}, true);
      }
   }

   /**
    * The shape argument is not used. The cut goes through CopyHelper2 on the active table, after
    * the same registry, book and sheet checks as copy.
    */
   @Override
   public void cut(ShapeObject shape) {
      SheetView activeTable = MainApp.getInstance().getActiveTable();
      if (DoorsRegistry.getInstance() == null) {
         return;
      }

      SpreadsheetBook book = DoorsRegistry.getInstance().getBookInterface();
      if (book == null) {
         return;
      }

      if (book.getSheet() == null) {
         return;
      }

      CopyHelper2.cut(activeTable);
   }

   /**
    * After the base deselection, focus returns to the sheet.
    */
   @Override
   public void deSelect(ShapeObject shape) {
      super.deSelect(shape);
      this.parentGainFocus(true);
   }

   /**
    * The status line is reset to its ready text after the base deselection.
    */
   @Override
   public void deSelectAll(boolean repaint) {
      super.deSelectAll(repaint);
      MainApp.getInstance().getMainControl().getSsMainControl().setStatus("就绪");
   }

   /**
    * Same as the single-argument form, with the shape passed through to the base call.
    */
   @Override
   public void deSelectAll(boolean repaint, ShapeObject shape) {
      super.deSelectAll(repaint, shape);
      MainApp.getInstance().getMainControl().getSsMainControl().setStatus("就绪");
   }

   /**
    * A single type-10 object on a cell that isCellLockOrHidden reports as 1 is left alone, and
    * null is returned. A type-10 first object outside edit mode is removed through toggleComment.
    * In edit mode 1, the text of the target, or of a group's first child, is cleared and null is
    * returned. Otherwise the base deletion runs and the bars are refreshed.
    */
   @Override
   public UndoEdit2 deleteSelectObjects() {
      ShapeObject[] selectedObjects = this.getSelectedObjects();
      SpreadsheetBook book = ((SSShapeObjectManager)this.model).getBook();
      Worksheet sheet = ((SSShapeObjectManager)this.model).getSheet();
      if (selectedObjects != null) {
         if (selectedObjects.length == 1 && selectedObjects[0].getObjectType() == 10 && book.isCellLockOrHidden(sheet, selectedObjects[0].getCommentRow(), selectedObjects[0].getCommentColumn(), 1, 1) == 1) {
            return null;
         }

         if (selectedObjects[0].getObjectType() == 10 && this.view.getEditMode() == 0) {
            this.synchronizeState((ShapeObject)null);
            this.toggleComment(false, (SheetView)((SheetShapeView)this.getView()).getParent());
            return null;
         }
      }

      if (this.view.getEditMode() == 1) {
         ShapeObject target = selectedObjects[0];
         if (target.isGroup()) {
            ShapeObject[] children = ShapeHelper.expandObjects(new ShapeObject[]{selectedObjects[0]});
            if (children != null && children.length > 0) {
               target = children[0];
            }
         }

         ShapeEditor data = target.getDataByPointer();
         if (data instanceof TextObjectEditor) {
            SimpleTextView eWord = ((TextObjectEditor)data).getEWord();
            eWord.getActionManager().editClearContent(eWord);
         }

         return null;
      } else {
         UndoEdit2 edit = super.deleteSelectObjects();
         MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
         Worksheet currentSheet = ((SSShapeObjectManager)this.getModel()).getSheet();
         // The sheet status is shown only on a normal sheet with no current canvas.
         if (!currentSheet.getSheetChartFlag() && this.getCurrentCanvas() == null) {
            MainApp.getInstance().getMainControl().getSsMainControl().setStatus(currentSheet);
         }

         return edit;
      }
   }

   @Override
   public void dispose() {
      super.dispose();
   }

   /**
    * Starts or finishes picking a chart's data range on the sheet. Starting turns on chart area
    * mode, builds the wizard model and seeds the range string. If the chart's series point at
    * another sheet, it switches there with action 416. Finishing switches back to sheetName,
    * resets the range selection, applies seriesRanges at index when given, and refreshes the chart
    * ranges. The finish relies on the fields set by the start.
    */
   @Override
   public void editChartDataSource(boolean start, int index, String seriesRanges) {
      SheetView activeTable = MainApp.getInstance().getActiveTable();
      if (start) {
         activeTable.setChartAreaMode(true);
         this.prepareChartWizard();
         activeTable.setRangeFlag(true);
         String rangeString;
         if (this.chartWizardModel.isRange()) {
            rangeString = this.chartWizardModel.getRangeString();
         } else {
            rangeString = "";
         }

         this.sheetName = MainApp.getInstance().getActiveTable().getActiveSheet().getName();
         VChart activeVChart = ChartCommage.getActiveVChart();
         Vector vector = new Vector<>();
         DoorsSheet rangeSheet = SeriesRangeBuilder.collectRanges(SeriesRangeBuilder.getChartText(activeVChart.isheet, activeVChart.chartIndex), vector, (Worksheet)activeVChart.isheet.getMainSheet());
         if (rangeSheet != null && !this.sheetName.equals(rangeSheet.getName())) {
            MainApp.getInstance().getActiveTable().setCurrentSelectRange(rangeString);
            MainApp.getInstance().actionEvent(416, rangeSheet.getName());
            MainApp.getInstance().actionEvent(602, rangeString);
            // After switching sheets, a non-empty selection ends the start step here without
            // highlighting the chart address.
            if (MainApp.getInstance().getActiveTable().getSelectRange().getSelections().length != 0) {
               return;
            }
         } else {
            MainApp.getInstance().actionEvent(602, rangeString);
         }

         MainApp.getInstance().getActiveTable().highlightChartAddress(rangeString);
      } else {
         MainApp.getInstance().actionEvent(416, this.sheetName);
         activeTable.setRangeFlag(false);
         activeTable.getSelectRange().reset();
         activeTable.updateSelectionState();
         // setChartLocation1 runs only when setSeriesRanges returns 0.
         if (seriesRanges != null && this.chartWizardModel.setSeriesRanges(seriesRanges, index, false) == 0) {
            this.chartWizardModel.setChartLocation1();
         }

         SeriesRangeBuilder.refreshChartRanges(ChartCommage.getActiveVChart());
         activeTable.setChartAreaMode(false);
      }

   }

   /**
    * Looks up a comment index in the cell's extended attributes. A valid attribute 32709 is handed
    * to pasteCommentCell, and that result is returned. Otherwise a valid 32716 is returned
    * directly. Non-extended cells and invalid values give -1.
    */
   public int findCommentShapeId(Worksheet sheet, int row, int column) {
      Cell cell = (Cell)sheet.getCell(row, column);
      if (cell instanceof ExtendedCell) {
         int extAttrValue = cell.getExtAttrValue(32709);
         if (AttrUtil.isValidIndex(extAttrValue)) {
            return ((SSShapeObjectManager)this.model).pasteCommentCell(extAttrValue, row, column);
         }

         int commentIndex = cell.getExtAttrValue(32716);
         if (AttrUtil.isValidIndex(commentIndex)) {
            return commentIndex;
         }
      }

      return -1;
   }

   /**
    * Formatting is skipped for a single selected chart whose item selection is 0 or more, or -2.
    * Only -1, or values below -2, reach the base call.
    */
   @Override
   public void formatAutoShape() {
      ShapeObject[] selectedObjects = this.getSelectedObjects();
      if (selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0].getObjectType() == 3 && selectedObjects[0].getDataByPointer() instanceof ApplicationChart) {
         int selectItem = ((ApplicationChart)selectedObjects[0].getDataByPointer()).getVChart().getSelectItem();
         if (selectItem >= 0 || selectItem == -2) {
            return;
         }
      }

      super.formatAutoShape();
   }

   /**
    * Returns null when there is no model or the model has no sheet.
    */
   @Override
   public DoorsSheet getActiveCellSheet() {
      ObjectManager manager = this.model;
      return manager != null && ((SSShapeObjectManager)manager).getSheet() != null ? ((SSShapeObjectManager)this.model).getSheet().getAuxSheet() : null;
   }

   /**
    * App type 0 is the value getView checks on the view before returning it.
    */
   @Override
   public int getAppType() {
      return 0;
   }

   @Override
   public int getDefaultColumn() {
      return 1;
   }

   /**
    * Returns the view only when its app type is 0. Callers in this class cast the result to
    * SheetShapeView.
    */
   @Override
   public EditHandler getView() {
      return this.view != null && this.view.getAppType() == 0 ? this.view : null;
   }

   /**
    * A zero rectangle is returned when the view is not a SheetShapeView or has no size yet.
    */
   @Override
   public Rectangle getViewPortSize() {
      if (this.view instanceof SheetShapeView) {
         SheetShapeView shapeView = (SheetShapeView)this.view;
         if (shapeView.getWidth() > 0 && shapeView.getHeight() > 0) {
            return new Rectangle(0, 0, shapeView.getWidth(), shapeView.getHeight());
         }
      }

      return new Rectangle(0, 0, 0, 0);
   }

   /**
    * Returns null when no comment index is found, or when the comment's row or column is hidden.
    */
   public ShapeObject getCommentShapeAt(SheetView table) {
      Worksheet activeSheet = table.getActiveSheet();
      int index = this.findCommentShapeId(activeSheet, table.getActiveRow(), table.getActiveColumn());
      if (index < 0) {
         return null;
      } else {
         ShapeObject comment = this.getShapeByIndex(index);
         return activeSheet.isRowHide(comment.getCommentRow()) || activeSheet.isColumnHide(comment.getCommentColumn()) ? null : comment;
      }
   }

   /**
    * Does nothing unless auto-hide is on or the shape is type 10. A type-10 shape puts its cell in
    * the status bar. Other shapes restore the ready text when the view is not editing and format
    * painter mode is not 1. The formula bar is refreshed when present.
    */
   public void updateStatusForShape(ShapeObject shape) {
      if (!SheetOptions.isDoorsAutoHide() && shape.getObjectType() != 10) {
         return;
      }

      if (shape != null) {
         if (shape.getObjectType() == 10) {
            MainApp.getInstance().getMainControl().getSsMainControl().setStatusBarComment(shape.getCommentRow(), shape.getCommentColumn());
         } else if (!this.view.isEditing() && UndoHelper.getFormatPainterMode() != 1) {
            MainApp.getInstance().getMainControl().getSsMainControl().setStatus("就绪");
         }

         if (MainApp.getInstance().getMainControl().formulaBar != null) {
            MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
         }
      }

   }

   /**
    * Converts the active region's edges to model units. Horizontal edges are divided by the view
    * scale, vertical ones by viewScale / WHScale. With scale 2 and WH scale 1, a column start of
    * 100 and a region right edge of 900 give left 50 and width 400. A parent that is not a
    * SheetView falls back to the view's own size.
    */
   public Rectangle2D getVisibleRect() {
      SheetShapeView shapeView = (SheetShapeView)this.getView();
      if (shapeView != null) {
         if (shapeView.getParent() instanceof SheetView) {
            SheetView parent = (SheetView)shapeView.getParent();
            int regionId = parent.getActiveRegionViewID();
            double viewScale = this.view.getViewScale();
            double heightScale = viewScale / this.view.getWHScale();
            double left = parent.getColumnStartPosition(regionId) / viewScale;
            double top = parent.getRowStartPosition(regionId) / heightScale;
            double right = parent.getRegionRight(regionId) / viewScale;
            double bottom = parent.getVisibleRowEdge(regionId) / heightScale;
            return new Rectangle2D.Double(left, top, right - left, bottom - top);
         }

         return new Rectangle2D.Float(0.0F, 0.0F, shapeView.getWidth(), shapeView.getHeight());
      } else {
         return new Rectangle2D.Float(0.0F, 0.0F, 0.0F, 0.0F);
      }
   }

   @Override
   public boolean isHasAutoShape() {
      return ((SSShapeObjectManager)this.model).hasObjects();
   }

   /**
    * Returns null when the model is not an SSShapeObjectManager.
    */
   public ShapeObject getShapeByIndex(int index) {
      ObjectManager manager = this.model;
      return manager instanceof SSShapeObjectManager ? ((SSShapeObjectManager)manager).getObjectAt(index) : null;
   }

   /**
    * Returns the live list, not a copy, so changes made by callers affect which views this
    * controller visits.
    */
   public ArrayList<EditHandler> getViewCollection() {
      return this.viewCollection;
   }

   /**
    * Only asks the sheet to take focus when gainFocus is true; false does nothing.
    */
   @Override
   public void parentGainFocus(boolean gainFocus) {
      if (gainFocus && ((SheetShapeView)this.getView()).getParent() instanceof SheetView) {
         SheetView parent = (SheetView)((SheetShapeView)this.getView()).getParent();
         if (parent != null) {
            parent.focusSheet();
         }
      }

   }

   /**
    * The shape argument is ignored. The paste goes through CopyHelper2 on the sheet view, and then
    * a full redraw is requested.
    */
   @Override
   public void paste(ShapeObject shape) {
      SheetView parent = (SheetView)((SheetShapeView)this.view).getParent();
      CopyHelper2.paste(parent);
      parent.requestRedraw(true);
   }

   /**
    * Passing the current model again does nothing. Otherwise, views stop listening to the old
    * model and its data objects are released with false. The new model is marked deferred and its
    * data objects are attached. Each view then listens to the new model, is flagged changed
    * without repaint, and has its touch handler located. Selection is cleared unless auto-hide is
    * on or the main control is editing.
    */
   @Override
   public void registerModel(ObjectManager model) {
      ObjectManager current = this.model;
      if (current != model) {
         if (current != null) {
            for(int i = 0; i < this.viewCollection.size(); ++i) {
               current.removeStateChangeListener((SheetShapeView)this.viewCollection.get(i));
            }
            ((SSShapeObjectManager)this.model).applyToDataObjects(this, false);
         }

         this.model = model;
         ((SSShapeObjectManager)model).setDeferred(true);
         ((SSShapeObjectManager)this.model).applyToDataObjects(this, true);
         int size = this.viewCollection.size();
         if (size != 0) {
            for(int i = 0; i < size; ++i) {
               SheetShapeView shapeView = (SheetShapeView)this.viewCollection.get(i);
               this.model.addStateChangeListener(shapeView);
               shapeView.setChangedNoRepaint(true);
               ((SheetShapeTouchHandler)shapeView.getMouseEvent()).setViewLocation(((Sheet)((SSShapeObjectManager)model).getSheet()).getActiveRegionViewModel(shapeView.getViewID()).getOrigin());
               shapeView.getMouseEvent().setViewLocation(shapeView.getViewLocation());
               ShapeObject[] selectedObjects = this.getSelectedObjects();
               if (selectedObjects != null) {
                  for(int j = 0; j < selectedObjects.length; ++j) {
                     selectedObjects[j].setShowBoundsChanged(true);
                     if (selectedObjects[j].getObjectType() == 3) {
                        ShapeEditor data = selectedObjects[j].getDataByPointer();
                        if (data instanceof ApplicationChart) {
                           ApplicationChart chart = (ApplicationChart)data;
                           // A selected chart reloads its shape model only when its series sources
                           // load as non-null.
                           if (ChartAttrUtil.loadSeriesSources(chart.getSheet(), chart.getIndex(), false) != null) {
                              chart.getVChart().getChartShapeModel().loadFromChart();
                           }
                        }
                     }
                  }
               }

               // The event with code 101 is fired once per view, inside the view loop.
               this.model.fireStateChangeEvent(ShapeChangeEvent.getEvent(this.view, selectedObjects, 101));
            }

            if (!SheetOptions.isDoorsAutoHide() && !MainApp.getInstance().getMainControl().getSsMainControl().isEditing()) {
               this.deSelectAll();
            }

         }
      }
   }

   /**
    * Removes the ID at index and returns an edit with code 1 and undo index 0. addObject uses
    * codes 0 and 2 instead.
    */
   @Override
   public UndoEdit2 removeObject(int index) {
      int objectIndex = ((SSShapeObjectManager)this.model).removeIndex(index);
      short undoIndex = 0;
      return new SSAutoShapeDoorsEdit(1, undoIndex, ((SSShapeObjectManager)this.model).getSheet(), objectIndex, index);
   }

   /**
    * The base reset runs only when the view sits inside a SheetView.
    */
   @Override
   public void resetEditorBounds() {
      if (((SheetShapeView)this.view).getParent() instanceof SheetView) {
         super.resetEditorBounds();
      }

   }

   /**
    * The shape's start and end rows and columns form the span to scroll into view. A null shape or
    * view returns false.
    */
   @Override
   public boolean scrollShapeToVisible(EditHandler shapeView, ShapeObject shape) {
      if (shape != null && shapeView != null) {
         return this.scrollShapeIntoView(shapeView, shape.getStartRow(), shape.getStartColumn(), shape.getEndRow(), shape.getEndColumn());
      } else {
         return false;
      }
   }

   @Override
   public void select(ShapeObject shape, boolean select) {
      this.select(shape, select, true, true);
   }

   /**
    * Ignored unless auto-hide is on or the shape is type 10. On a protected sheet without protect
    * option bit 8192, the sheet drops focus and refreshes its border, and nothing is selected.
    * Otherwise the sheet gives up focus if the shape view lacks it. Focus for the shape view is
    * requested through runOnUiThread before the base selection.
    */
   @Override
   public void select(ShapeObject shape, boolean select, boolean repaint, boolean notify) {
      if (!SheetOptions.isDoorsAutoHide() && shape.getObjectType() != 10) {
         return;
      }

      final SheetShapeView shapeView = (SheetShapeView)this.getView();
      ViewParent parent = shapeView != null ? shapeView.getParent() : null;
      if (shapeView != null && parent instanceof SheetView) {
         SheetView table = (SheetView)parent;
         Worksheet activeSheet = table.getActiveSheet();
         if (activeSheet.isProtected() && (activeSheet.getProtectOption() & 8192) == 0) {
            table.setGainFocus(false);
            table.getSelectBorder().refreshSelection();
            return;
         }

         if (!shapeView.hasFocus()) {
            table.setGainFocus(false);
            table.getSelectBorder().refreshSelection();
         }
      }

      if (shape.getObjectType() == 10) {
         TextStyle.instance.shrink = true;
      }

      try {
         MainApp.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               if (shapeView != null) {
                  shapeView.requestFocus();
               }
            }
         });
      } catch (Exception e) {
      }

      super.select(shape, select, repaint, notify);
   }

   /**
    * Does nothing when exactly one type-10 object is selected. After selecting all on a protected
    * sheet without bit 8192, objects that cannot be selected under protection are deselected
    * again, scanning from last to first.
    */
   @Override
   public void selectAll() {
      ShapeObject[] selectedObjects = this.getSelectedObjects();
      if (selectedObjects == null || selectedObjects.length != 1 || selectedObjects[0].getObjectType() != 10) {
         super.selectAll();
         Worksheet sheet = ((SSShapeObjectManager)this.model).getSheet();
         if (sheet.isProtected() && (sheet.getProtectOption() & 8192) == 0) {
            selectedObjects = this.getSelectedObjects();

            for(int i = selectedObjects == null ? -1 : selectedObjects.length - 1; i >= 0; --i) {
               if (!selectedObjects[i].isCanSelectInProtect()) {
                  selectedObjects[i].setSelected(this.view, false);
               }
            }

         }
      }
   }

   /**
    * New shapes get cell position 0; comments placed by insertCommentShape use 2 instead.
    */
   @Override
   public void setDefaultOthers(ShapeObject shape) {
      super.setDefaultOthers(shape);
      shape.setCellPosition(0);
      shape.setApplicationType((byte)0);
   }

   @Override
   public void setGroup() {
      super.setGroup();
      MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
   }

   @Override
   public void setUnGroup() {
      super.setUnGroup();
      MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
   }

   /**
    * Each registered view with a nonzero edit mode stops editing, and each SheetShapeView also
    * stops chart editing.
    */
   @Override
   public void stopEditingView() {
      int size = this.viewCollection.size();
      if (size != 0) {
         for(int i = 0; i < size; ++i) {
            EditHandler shapeView = this.viewCollection.get(i);
            if (shapeView.getEditMode() != 0) {
               shapeView.stopEdit();
            }

            if (shapeView instanceof SheetShapeView) {
               ((SheetShapeView)shapeView).stopChartEdit();
            }
         }

      }
   }

   /**
    * Runs when auto-hide is on, the array is null or empty, or the first shape is type 10. On a
    * chart sheet with no shapes, the autoshape manager resolves code 32 with updating attributes
    * instead of the base sync. Otherwise the TextStyle flags are set for type-10 selections, and
    * picture clip is turned off for an empty one, before the base sync.
    */
   @Override
   public void synchronizeState(ShapeObject[] shapes) {
      if (SheetOptions.isDoorsAutoHide() || shapes == null || shapes.length <= 0 || shapes[0].getObjectType() == 10) {
         SheetShapeView shapeView = (SheetShapeView)this.getView();
         SheetView table = null;
         boolean sheetChartFlag;
         // Without a view, the chart-sheet flag comes from the first shape's main sheet when that
         // is a Worksheet. Otherwise the view's parent table supplies it, and the flag is false
         // when any link in that chain is missing.
         if (shapeView == null && shapes != null && shapes[0] != null && shapes[0].getCellObjectSheet().getMainSheet() instanceof Worksheet) {
            Worksheet mainSheet = (Worksheet)shapes[0].getCellObjectSheet().getMainSheet();
            sheetChartFlag = mainSheet.getSheetChartFlag();
         } else {
            table = (SheetView)shapeView.getParent();
            if (table == null || table.getModel() == null || table.getModel().getSheet() == null) {
               sheetChartFlag = false;
            } else {
               Worksheet mainSheet = table.getModel().getSheet();
               sheetChartFlag = mainSheet.getSheetChartFlag();
            }
         }

         if (sheetChartFlag && (shapes == null || shapes.length <= 0)) {
            SelectionAttrs attrs = new SelectionAttrs(this);
            attrs.setUpdating(true);
            MainApp.getInstance().getMainControl().getAutoShapeManager().resolve(new int[]{32}, attrs);
         } else {
            if (shapes != null && shapes.length > 0) {
               if (shapes[0] != null && shapes[0].getObjectType() == 10) {
                  TextStyle.instance.hidden = true;
                  TextStyle.instance.shrink = true;
               } else {
                  TextStyle.instance.shrink = false;
               }
            } else {
               this.getView().setPictureClip(false);
            }

            super.synchronizeState(shapes);
         }

         // The formula bar is refreshed for every selection handled here. A non-null selection
         // also clears the sum shown in the status bar.
         this.refreshFormulaBarStatus(shapes);
         if (shapes != null) {
            MainApp.getInstance().getMainControl().getSsMainControl().setSum("");
         }

         // On a null selection, shared series range state is cleared when the table holds no chart
         // in slot 1 of getSolidAndVChart.
         if (table != null) {
            if (shapes == null) {
               Object[] solidAndVChart = table.getSolidAndVChart();
               if (solidAndVChart == null || solidAndVChart[1] == null) {
                  SeriesRangeBuilder.clearSharedState();
               }
            }

            EditorController chartMediator = table.getChartMediator();
            // A single selected type-3 object makes this mediator the chart controller's editor,
            // and the chart's own selection is then synchronised.
            if (shapes != null && shapes.length == 1 && shapes[0].getObjectType() == 3 && chartMediator instanceof ChartController && chartMediator.getSelectedObjects() != null) {
               ((ChartController)chartMediator).setEditor(this);
               chartMediator.synchronizeState(chartMediator.getSelectedObjects());
            }

         }
      }
   }

   /**
    * Returns true as soon as one registered view has a nonzero edit mode, and false for an empty
    * list.
    */
   public boolean isAnyViewEditing() {
      int size = this.viewCollection.size();
      if (size != 0) {
         for(int i = 0; i < size; ++i) {
            if (this.viewCollection.get(i).getEditMode() != 0) {
               return true;
            }
         }
      }

      return false;
   }
}
