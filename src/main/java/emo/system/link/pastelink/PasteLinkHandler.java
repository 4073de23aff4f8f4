/*
 * Records and maintains paste-link relations between shapes on sheets. PasteLink cells live in row
 * 79 of the target sheet, and SheetLink cells live in row 80 of the auxiliary sheet. Each
 * source/target pair is registered with the source workbook's link manager. Changes are gathered
 * into ECompoundEdit undo edits. insertLink and pasteFromClipboard build a placeholder shape for a
 * source and then wire it up through findOrCreateLinkCell and updateLinkCells. copyLinks and
 * pasteLinkObjects walk source and target shape arrays index by index and recurse into composite
 * children. The static slideLink and cancelled fields are shared by every handler, and the copy,
 * paste and delete paths do nothing while PasteLinkFlags reports undoing.
 */
package emo.system.link.pastelink;

import com.android.java.awt.Rectangle;

import doc.props.DocPropertyTables;
import app.chart.ChartObject;
import app.chart.ChartView;
import app.content.ContentHolder;
import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.ui.labels2.MenuLabels;
import app.util.AwManager;
import emo.chart.model.ApplicationChart;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ShapeHelper;
import emo.commonkit.ClassFactory;
import emo.commonobj.Picture;
import emo.commonpg.PGTextUtils;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.doors.SheetContainer;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.ebeans.Theme;
import emo.graphics.shapes.BaseShape;
import emo.interfaces.pg.Slide2;
import emo.interfaces.pg.SlidePreview;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.PivotCellProvider;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ElementFactory;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;

import java.util.Vector;

public class PasteLinkHandler {
    /**
     * Workbook that owns the sheet given to the constructor. Its author is compared with clipboard
     * and link source names, and its link manager is used for same-workbook lookups. release sets
     * it to null, after which attachLinkToSheet, deleteObjectList and deleteObjectArray return
     * null.
     */
    private DoorsWorkbook parentBinder;
    /**
     * Static, so it is shared by all handlers. insertLinkedObject sets it from shape handler 2
     * (action 16) when the active editor's app type is 2 and clears it otherwise; release also
     * clears it.
     */
    public static Slide2 slideLink;
    /**
     * Static flag set through setCancelled. insertLinkedObject reads it after rendering a slide
     * preview: when it is true, the insert is abandoned with error e10429 and the flag is reset to
     * false.
     */
    private static boolean cancelled;
    /**
     * Nesting depth of copyLinks recursion into composite shapes. Only a top-level call (depth 0)
     * may mark the clip item as paste-linkable, so the recursive calls for child shapes leave the
     * copy object untouched.
     */
    private int copyDepth;

    /**
     * The sheet must be non-null; only its parent workbook is kept.
     */
    public PasteLinkHandler(DoorsSheet sheet) 
    {
        this.parentBinder = sheet.getParent();
    }
    
    /**
     * Looks for a PasteLink already stored in row 79 of the sheet that targets the given axis from
     * this main sheet. A reused cell gets its column number set to the column where it was found,
     * gains a position for objectID on the auxiliary sheet, and has that position edit added to
     * compoundEdit when one is given. If none qualifies, a fresh PasteLink is returned without
     * being stored. Callers tell the two cases apart by testing getCol() for zero.
     */
    private PasteLink findOrCreateLinkCell(DoorsSheet sheet, ECompoundEdit compoundEdit, RangeLinkable axis, int objectID, int linkType) 
    {
        int count=sheet.getColumnCount(79);
        PasteLink pasteLink;
        for (int i=0;i<count;i++) {
            if (sheet.getCellForWP(79, i) instanceof PasteLink) {
                pasteLink = (PasteLink) sheet.getCellForWP(79, i);
                if (pasteLink.isTarget(axis, sheet.getMainSheet().getID())) {
                    DoorsWorkbook parentBinder=PasteLinkUtils.findBinder(pasteLink.getSourceBinderName(), false);
                    // The local parentBinder shadows the field. A cell whose source workbook
                    // cannot be found is reused as-is. When the workbook is found, the cell is
                    // reused only while its link manager still holds a link cell for it; otherwise
                    // the scan moves on to the next column.
                    if(parentBinder == null || parentBinder.getLinkManager().getLinkCellOf(pasteLink) != null) {
                        pasteLink.setColNumber(i);
                        UndoEdit2 links = pasteLink.addPosition(sheet.getAuxSheet(), objectID);
                        if (compoundEdit != null)
                            compoundEdit.addEdit(links);
                        return pasteLink;
                    }
                }
            }
        }
        return new PasteLink(sheet.getMainSheet(), objectID, linkType);
    }
    
    /**
     * Returns true only when the editor's current edit object equals the clipboard item's copy
     * object; axis and sheet are not consulted. insertLinkedObject uses the result to reject an
     * insert with error e10429 unless the command is the chart insert.
     */
    private boolean isCopyTarget(RangeLinkable axis, DoorsSheet sheet, EditorController editor){
        if (editor.getView().getEditObject() != null
                && ClipboardHelper.getCurrentItem() != null && editor.getView().getEditObject().equals(ClipboardHelper.getCurrentItem().getCopyObj())) {
            return true;
        }
        return false;
    }
    
    /**
     * Acts only on shapes whose data has content type 7. The work is delegated to shape handler 1
     * with action 19, passing this handler, and the result is cast to an undo edit. Returns null
     * when an argument or the data is missing, or when no handler is registered.
     */
    private UndoEdit2 handleShapeLink(DoorsSheet sheet, ShapeObject shape) {
        if (sheet == null || shape == null || shape.getDataByPointer() == null || shape.getDataByPointer().getContentType() != 7) {
            return null;
        }
        LinkShapeHandler shapeHandler = PasteLinkUtils.getLinkShapeHandler(1);
        if (shapeHandler != null) {
            return (UndoEdit2)shapeHandler.handleLinkShape(19, sheet, shape, this);
        }
        return null;
    }
    
    /**
     * Static setter; the value is read, and then reset, by the slide branch of insertLinkedObject.
     */
    public static void setCancelled(boolean cancelled) {
        PasteLinkHandler.cancelled = cancelled;
    }

    /**
     * Carries the link cells of pasted copies into the clipboard item's data binder. For each
     * target linked through row 79, the PasteLink found at that column in the current sheet is
     * written to the same row and column of the binder sheet that has this main sheet's ID. The
     * target is then pointed at the source link from the source workbook. Composite targets
     * recurse with their direct children, paired by index with the children of sourceObjects[i],
     * so sourceObjects must be at least as long as targetObjects wherever a composite appears.
     */
    public void copyLinks(final ClipItem clipItem, final DoorsSheet sheet, final ShapeObject[] sourceObjects, final ShapeObject[] targetObjects) {
        if (clipItem != null && clipItem.getDataBinder() != null && sourceObjects != null 
                && targetObjects != null && targetObjects.length >= 1 && !PasteLinkFlags.getUndoing()) {
            // Only a single-object copy at the top level, whose first source is a pasteable link
            // shape, marks the item as paste-linkable. Copies with two or more targets leave the
            // flag as it was.
            if (this.copyDepth == 0 && targetObjects.length == 1 && PasteLinkUtils.isPasteableLinkShape(sourceObjects[0])) {
                clipItem.setCopyObj(sourceObjects[0]);
                clipItem.setCanPasteLink(true);
            }
            final DoorsSheet binderSheet = clipItem.getDataBinder().getSheetByIndex(sheet.getMainSheet().getID());
            for (int i=0;i<targetObjects.length;i++) {
                if (targetObjects[i] != null) {
                    final ShapeObject group = targetObjects[i];
                    if (group.isComposite()) {
                        final ShapeObject[] directChild = group.getDirectChild();
                        if (directChild != null && directChild.length > 0) {
                            // The depth is raised around the recursive call so that nested calls
                            // skip the paste-link marking above.
                            ++this.copyDepth;
                            this.copyLinks(clipItem, sheet, sourceObjects[i].getDirectChild(), directChild);
                            --this.copyDepth;
                        }
                    }
                    // Only targets whose link row is 79 hold a PasteLink reference; the cell is
                    // read by the target's link column and written at the same column in the
                    // clipboard sheet.
                    if (group.getLinkRow() == 79) {
                        final Object cellObject = sheet.getCellObject(79, group.getLinkCol());
                        if (cellObject instanceof PasteLink) {
                            final PasteLink target = (PasteLink)cellObject;
                            binderSheet.modifyCellObject(79, group.getLinkCol(), target);
                            final DoorsWorkbook parentBinder = PasteLinkUtils.findBinder(target.getSourceBinderName(), false);
                            // When the source workbook cannot be found, the target keeps whatever
                            // link object it already had.
                            if (parentBinder != null) {
                                group.setLinkObj(parentBinder.getLinkManager().getSourceLinkOf(target, false));
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Because slideLink is static, this also clears the slide for every other handler.
     */
    public void release() {
        this.parentBinder = null;
        PasteLinkHandler.slideLink = null;
    }

    /**
     * Navigates from a linked shape to its source. The PasteLink is read at row 79 and the shape's
     * link column, and the source workbook is looked up by name, with true passed here where other
     * lookups pass false. The link manager's gotoTarget is tried first; if it fails, a
     * LinkRangeModel held as link data or as the data pointer is asked to goTo. Returns true once
     * navigation succeeds. Otherwise one of two errors is shown: w10507 for a missing link or
     * failed navigation, or the titled w10685 dialog with the source name when the workbook is not
     * found.
     */
    public boolean activateLink(DoorsSheet sheet, ShapeObject obj) {
        Object cellObject=sheet.getCellObject(79, obj.getLinkCol());
        if (cellObject instanceof PasteLink) {
            PasteLink unit = (PasteLink) cellObject;
            unit.setColNumber(obj.getLinkCol());
            String sourceBinderName = unit.getSourceBinderName();
            // Recorded before the lookup below, so the method can later tell whether the source
            // workbook was already registered.
            DoorsWorkbook openBinder = DoorsRegistry.findBook(sourceBinderName);
            DoorsWorkbook parentBinder=PasteLinkUtils.findBinder(sourceBinderName,true);
            if(parentBinder!=null){
                if( !parentBinder.getLinkManager().gotoTarget(unit, false)){
                    // With no LinkRangeModel either as link data or as the data pointer, the code
                    // falls through to the error path.
                    if (cellObject instanceof PasteLink) {
                        Object linkData=obj.getLinkData();
                        if(linkData instanceof LinkRangeModel){
                            ((LinkRangeModel)linkData).goTo();
                            return true;
                        }else if (obj.getDataByPointer() instanceof LinkRangeModel){
                            ((LinkRangeModel)obj.getDataByPointer()).goTo();
                            return true;
                        }
                    }
                    // The found workbook is closed only when it is not this handler's own and was
                    // not registered before the lookup, so workbooks the user already had open
                    // stay open.
                    if(this.parentBinder != parentBinder && openBinder == null){
                        DoorsRegistry.closeBinder(parentBinder);
                    }
                    AwManager.showErrorKey("w10507");
                    return false;
                }
                return true;
            }
            AwManager.showTitledDialog("w10685", sourceBinderName, "");
            return false;
        }
        AwManager.showErrorKey("w10507");
        return false;
    }

    /**
     * Looks for a row-80 SheetLink on the auxiliary sheet that matches the auxiliary sheet's main
     * sheet ID, objectID and linkType, and sets its column number to the matching column. If none
     * matches, a new SheetLink bound to the auxiliary sheet is returned without being written into
     * row 80 here.
     */
    public SheetLink getOrCreateAuxLink(DoorsSheet sheet, int objectID, int linkType) {
        final DoorsSheet auxSheet = sheet.getAuxSheet();
        for (int i=0, count=auxSheet.getColumnCount(80);i<count;i++) {
            final Object cellObject = auxSheet.getCellObject(80, i);
            if (cellObject instanceof SheetLink) {
                final SheetLink sheetLink = (SheetLink)cellObject;
                if (sheetLink.matches(auxSheet.getMainSheet().getID(), objectID, linkType)) {
                    sheetLink.setColNumber(i);
                    return sheetLink;
                }
            }
        }
        return new SheetLink(auxSheet, objectID, linkType);
    }
    
    /**
     * Builds a clip item from the holder's content keys: 30 gives the data workbook, 31 the source
     * binder name and 32 the source sheet ID, which must be an Integer. The item is then handed to
     * pasteLinkObjects.
     */
    public UndoEdit2 pasteFromClipData(final ContentHolder contentHolder, final ShapeObject[] sourceObjects, final ShapeObject[] targetObjects, final DoorsSheet sheet) {
        final ClipItem item = ClipboardHelper.createItem((DoorsWorkbook) contentHolder.getContent(30));
        item.setSourceBinderName((String) contentHolder.getContent(31));
        item.setSourceSheetID((Integer) contentHolder.getContent(32));
        return this.pasteLinkObjects(item, sourceObjects, targetObjects, sheet);
    }
    
    /**
     * Re-establishes links for shapes just pasted. Targets linked through row 79 resolve their
     * PasteLink and then follow one of three paths: reuse the link within the same sheet, link
     * across workbooks, or flatten to a static picture when linking is not allowed. Targets with
     * no row-79 link but a type-3 source get a new link through an auxiliary SheetLink. Composite
     * targets recurse on their children. Returns null on any missing input, on a missing source
     * sheet or while undoing; otherwise it returns the ended compound edit.
     */
    public UndoEdit2 pasteLinkObjects(final ClipItem clipItem, final ShapeObject[] sourceObjects, final ShapeObject[] targetObjects, final DoorsSheet doorsSheet) {
        final int min;
        ShapeObject activeObject=null;
        if (clipItem == null || clipItem.getDataBinder() == null || sourceObjects == null || sourceObjects.length < 1 || targetObjects == null 
                || targetObjects.length < 1 || doorsSheet == null || PasteLinkFlags.getUndoing()) {
            return null;
        }
        final DoorsSheet sourceSheet = clipItem.getDataBinder().getSheetByIndex(clipItem.getSourceSheetID());
        if (sourceSheet == null) {
            return null;
        }
        final ECompoundEdit ecEdit = new ECompoundEdit();
        // Arrays are paired index by index up to the shorter length; for example, 3 sources and 2
        // targets handle indexes 0 and 1 and ignore the third source.
        min = Math.min(sourceObjects.length, targetObjects.length);
        // Despite its name, this holds the cell object found for the current target (a PasteLink
        // or anything else), and it is reset for each row-79 target.
        Object sourceBinderName = null;
        for (int i=0;i<min;i++) {
            if (sourceObjects[i] != null && targetObjects[i] != null) {
                if (targetObjects[i].isComposite()) {
                    final ShapeObject[] directChild = targetObjects[i].getDirectChild();
                    if (directChild != null && directChild.length > 0) {
                        this.pasteLinkObjects(clipItem, sourceObjects[i].getDirectChild(), directChild, doorsSheet);
                    }
                }
                else if (targetObjects[i].getLinkRow() == 79) {
                    sourceBinderName = null;
                    // The cell from the live source workbook's auxiliary sheet, at the target's
                    // link row and column, takes priority over the clipboard copy's cell.
                    final SheetContainer sheetContainer = DoorsRegistry.findBook(clipItem.getSourceBinderName());
                    if (sheetContainer != null) {
                        final DoorsSheet openSourceSheet = sheetContainer.getDoorsSheet(clipItem.getSourceSheetID());
                        if (openSourceSheet != null && openSourceSheet.getAuxSheet() != null) {
                            sourceBinderName = openSourceSheet.getAuxSheet().getCellObject(targetObjects[i].getLinkRow(), targetObjects[i].getLinkCol());
                        }
                    }
                    // Fallback to the clip data sheet. A PasteLink there with no target binder
                    // name has its position cleared before it is used.
                    if (sourceBinderName == null) {
                        sourceBinderName = sourceSheet.getCellObject(targetObjects[i].getLinkRow(), targetObjects[i].getLinkCol());
                        if (sourceBinderName instanceof PasteLink) {
                            final PasteLink pasteLink = (PasteLink) sourceBinderName;
                            if (pasteLink.getTargetBinderName() == null) {
                                pasteLink.setPosition(null);
                            }
                        }
                    }
                    final boolean isPasteLink = sourceBinderName instanceof PasteLink;
                    if (isPasteLink) {
                        final PasteLink attrFilter = (PasteLink) sourceBinderName;
                        // A link still lacking a target binder name is bound to the source
                        // workbook as currently registered; the value passed is null if that
                        // workbook is not open.
                        if (attrFilter.getTargetBinderName() == null) {
                            attrFilter.setBinder(DoorsRegistry.findBook(clipItem.getSourceBinderName()));
                        }
                    }
                    activeObject = PasteLinkUtils.getActiveLinkObject();
                    // Linking is allowed only when all three hold: the target main sheet ID is not
                    // 265537, there is no active link object or its type is neither 10 nor 23, and
                    // the sheet's app type is not 3. Otherwise the else branch below flattens the
                    // target into a picture.
                    if (doorsSheet.getMainSheet().getID() != 265537 && (activeObject == null 
                            || (activeObject.getObjectType() != 10 && activeObject.getObjectType() != 23)) && doorsSheet.getAppType() != 3){
                        // Same-workbook, same-sheet paste: this workbook's author equals the
                        // clip's source binder name and the clip's source sheet ID equals this
                        // main sheet ID.
                        if (this.parentBinder.getAuthor().equals(clipItem.getSourceBinderName()) 
                                && clipItem.getSourceSheetID() == doorsSheet.getMainSheet().getID()) {
                            RangeLinkable sourceLink = null;
                            if (isPasteLink) {
                                final PasteLink attrFilter = (PasteLink) sourceBinderName;
                                final DoorsWorkbook sourceBinder = PasteLinkUtils.findBinder(attrFilter.getSourceBinderName(), false);
                                if (sourceBinder != null) {
                                    sourceLink = sourceBinder.getLinkManager().getSourceLinkOf(attrFilter, false);
                                }
                            }
                            // The existing PasteLink is reused for this target. The undo edit that
                            // adds the cell is recorded only when the cell was empty, so undo
                            // cannot remove a cell that already existed. The link's address is
                            // also entered in the range sheet at
                            // DocPropertyTables.defaultRangeStart when that slot is empty and the
                            // link column is above zero.
                            if (isPasteLink && sourceLink != null) {
                                final PasteLink pasteLink = (PasteLink) sourceBinderName;
                                ecEdit.addEdit(pasteLink.addPosition(doorsSheet, targetObjects[i].getObjectID()));
                                if (doorsSheet.getCellObject(targetObjects[i].getLinkRow(), targetObjects[i].getLinkCol()) == null) {
                                    ecEdit.addEdit(new LinkUndoEdit(doorsSheet, false, targetObjects[i].getLinkRow(), targetObjects[i].getLinkCol(), null, pasteLink));
                                }
                                doorsSheet.modifyCellObject(targetObjects[i].getLinkRow(), targetObjects[i].getLinkCol(), pasteLink);
                                final DoorsSheet rangeSheet = this.parentBinder.getDoorsSheet(DocPropertyTables.defaultRangeStart);
                                if (rangeSheet != null && rangeSheet.getDoorsUnit(pasteLink.getRow(), pasteLink.getCol()) == null && pasteLink.getCol() > 0) {
                                    rangeSheet.setDoorsUnit(pasteLink.getRow(), pasteLink.getCol(), pasteLink.getCellAddr());
                                    ecEdit.addEdit(new LinkUndoEdit(rangeSheet, true, pasteLink.getRow(), pasteLink.getCol(), null, rangeSheet.getDoorsUnit(pasteLink.getRow(), pasteLink.getCol())));
                                }
                                final ShapeEditor dataByPointer = targetObjects[i].getDataByPointer();
                                Object source = sourceLink.getSource();
                                // A chart target whose source is a chart, or a shape holding a
                                // chart, shares the source chart's index, sheet and view, and the
                                // source registers that view. The continue runs whenever the
                                // source is a shape or a chart, even if no chart was unwrapped, so
                                // update is skipped for these targets.
                                if (dataByPointer instanceof ChartObject) {
                                    final boolean sourceIsShape = source instanceof ShapeObject;
                                    if (sourceIsShape || source instanceof ChartObject) {
                                        if (sourceIsShape) {
                                            final ShapeObject sourceShape = (ShapeObject) source;
                                            if (sourceShape.getDataByPointer() instanceof ChartObject) {
                                                source = sourceShape.getDataByPointer();
                                            }
                                        }
                                        if (source instanceof ChartObject) {
                                            final ChartObject targetChart = (ChartObject) dataByPointer;
                                            final ChartObject sourceChart = (ChartObject) source;
                                            targetChart.setIndex(sourceChart.getIndex());
                                            targetChart.setSheet(sourceChart.getSheet());
                                            final ChartView linkIVChart = sourceChart.getLinkIVChart();
                                            targetChart.setIVChart(linkIVChart);
                                            sourceChart.addLinkChart(linkIVChart);
                                        }
                                        continue;
                                    }
                                }
                                // The PasteLink is refreshed from its source only when neither the
                                // data pointer nor the link data has content type 11.
                                if ((dataByPointer == null || dataByPointer.getContentType() != 11) 
                                        && (targetObjects[i].getLinkData() == null || targetObjects[i].getLinkData().getContentType() != 11)) {
                                    pasteLink.update(sourceLink);
                                }
                            } else if (sourceLink == null) {
                                if (isPasteLink) {
                                    doorsSheet.modifyCellObject(targetObjects[i].getLinkRow(), targetObjects[i].getLinkCol(), sourceBinderName);
                                    ecEdit.addEdit(((PasteLink) sourceBinderName).addPosition(doorsSheet, targetObjects[i].getObjectID()));
                                    ecEdit.addEdit(new LinkUndoEdit(doorsSheet, false, targetObjects[i].getLinkRow(), targetObjects[i].getLinkCol(), null, sourceBinderName));
                                    PasteLinkUtils.setLinkPasting(true);
                                }
                                targetObjects[i].setLinkData(null);
                                if (!(targetObjects[i].getDataByPointer() instanceof Picture)) {
                                    final int dataPointer = targetObjects[i].getDataPointer();
                                    if (dataPointer > -1) {
                                        doorsSheet.modifyCellObject(48, dataPointer, null);
                                    }
                                    targetObjects[i].setDataByPointer(null);
                                }
                            }
                        }
                        else if (isPasteLink) {
                            final PasteLink pasteLink2 = (PasteLink) sourceBinderName;
                            final DoorsWorkbook parentBinder2 = PasteLinkUtils.findBinder(pasteLink2.getSourceBinderName(), false);
                            if (parentBinder2 != null) {
                                final RangeLinkable sourceLink = parentBinder2.getLinkManager().getSourceLinkOf(pasteLink2, false);
                                // The source object no longer exists, so the target becomes a
                                // plain object: a picture is rendered if its type is nonzero, then
                                // its link row and object type drop to 0 and its link data is
                                // cleared.
                                if (sourceLink == null) {
                                    if (targetObjects[i].getObjectType() != 0) {
                                        PasteLinkUtils.renderLinkPicture(MainTool.getCanvas(), targetObjects[i], null, true);
                                    }
                                    targetObjects[i].setLinkRow(0);
                                    targetObjects[i].setLinkData(null);
                                    targetObjects[i].setObjectType(0);
                                } else {
                                    final PasteLink targetLink = this.findOrCreateLinkCell(doorsSheet, ecEdit, sourceLink, targetObjects[i].getObjectID(), pasteLink2.getLinkType());
                                    // getCol() of zero marks a link cell not yet placed. The pair
                                    // is registered through createLinkUndo only when the link
                                    // manager does not already hold this target; if it does, the
                                    // target's link row and column stay unchanged.
                                    if (targetLink.getCol() == 0) {
                                        if (!parentBinder2.getLinkManager().containsTarget(sourceLink, targetLink)) {
                                            final UndoEdit2 linkUndo = this.createLinkUndo(sourceLink, targetLink);
                                            targetObjects[i].setLinkRow(79);
                                            targetObjects[i].setLinkCol(targetLink.getColNumber());
                                            ecEdit.addEdit(linkUndo);
                                        }
                                    }
                                    else {
                                        ecEdit.addEdit(targetLink.addPosition(doorsSheet, targetObjects[i].getObjectID()));
                                        doorsSheet.modifyCellObject(79, targetLink.getColNumber(), targetLink);
                                        targetObjects[i].setLinkRow(79);
                                        targetObjects[i].setLinkCol(targetLink.getColNumber());
                                    }
                                    final ShapeEditor dataByPointer2 = targetObjects[i].getDataByPointer();
                                    Object source2 = sourceLink.getSource();
                                    if (dataByPointer2 instanceof ChartObject) {
                                        final boolean sourceIsShape = source2 instanceof ShapeObject;
                                        if (sourceIsShape || source2 instanceof ChartObject) {
                                            if (sourceIsShape) {
                                                source2 = ((ShapeObject) sourceLink.getSource()).getDataByPointer();
                                            }
                                            if (source2 instanceof ChartObject) {
                                                final ChartObject targetChart = (ChartObject) dataByPointer2;
                                                final ChartObject sourceChart = (ChartObject) source2;
                                                targetChart.setIndex(sourceChart.getIndex());
                                                targetChart.setSheet(sourceChart.getSheet());
                                                final ChartView linkIVChart = sourceChart.getLinkIVChart();
                                                targetChart.setIVChart(linkIVChart);
                                                sourceChart.addLinkChart(linkIVChart);
                                                // When the source belongs to another workbook, the
                                                // chart is kept as link data and shown as a rendered
                                                // picture, not as owned data.
                                                if (!this.parentBinder.getAuthor().equals(clipItem.getSourceBinderName())) {
                                                    targetObjects[i].setLinkData(dataByPointer2);
                                                    if (targetObjects[i].getObjectType() != 0) {
                                                        PasteLinkUtils.renderLinkPicture(MainTool.getCanvas(), targetObjects[i], null, false);
                                                    }
                                                }
                                            }
                                            continue;
                                        }
                                    }
                                    if ((dataByPointer2 == null || dataByPointer2.getContentType() != 11) 
                                            && (targetObjects[i].getLinkData() == null || targetObjects[i].getLinkData().getContentType() != 11)) {
                                        pasteLink2.update(sourceLink);
                                    }
                                }
                            } else {
                                final PasteLink newLink = new PasteLink(doorsSheet.getMainSheet(), targetObjects[i].getObjectID(), pasteLink2.getLinkType());
                                ecEdit.addEdit(newLink.addPosition(doorsSheet, targetObjects[i].getObjectID()));
                                PasteLinkUtils.setLinkPasting(PasteLinkUtils.hasOpenBinderLinks());
                                newLink.setRow(pasteLink2.getRow());
                                newLink.setCol(Integer.MIN_VALUE);
                                targetObjects[i].setLinkData(null);
                                if(!(targetObjects[i].getDataByPointer() instanceof Picture)&&!(targetObjects[i].getDataByPointer() instanceof ApplicationChart)){
                                    targetObjects[i].setDataByPointer(null);
                                }
                                ecEdit.addEdit(this.parentBinder.getLinkManager().decrementLinkCount(pasteLink2.getSourceBinderName()));
                            }
                        }
                    }
                    else {
                        ShapeEditor dataByPointer3 = targetObjects[i].getDataByPointer();
                        RangeLinkable sourceLink = null;
                        if (isPasteLink) {
                            sourceLink = this.parentBinder.getLinkManager().getSourceLinkOf((PasteLink) sourceBinderName, false);
                        }
                        if (sourceLink != null) {
                            Object source3 = sourceLink.getSource();
                            if (dataByPointer3 instanceof ChartObject) {
                                final boolean sourceIsShape = source3 instanceof ShapeObject;
                                if (sourceIsShape || source3 instanceof ChartObject) {
                                    if (sourceIsShape) {
                                        final ShapeObject sourceShape = (ShapeObject) source3;
                                        if (sourceShape.getDataByPointer() instanceof ChartObject) {
                                            source3 = sourceShape.getDataByPointer();
                                        }
                                    }
                                    if (source3 instanceof ChartObject) {
                                        dataByPointer3 = (ShapeEditor) source3;
                                    }
                                }
                            }
                        } else if (dataByPointer3 instanceof ChartObject) {
                            targetObjects[i].setLinkData(dataByPointer3);
                        }
                        if (targetObjects[i].getObjectType() != 0) {
                            PasteLinkUtils.renderLinkPicture(MainTool.getCanvas(), targetObjects[i], PasteLinkUtils.renderLinkImage(MainTool.getCanvas(), targetObjects[i], dataByPointer3, false), true);
                        }
                        targetObjects[i].setLinkRow(0);
                        targetObjects[i].setLinkData(null);
                        targetObjects[i].setObjectType(0);
                    }
                }
                else {
                    // With no row-79 link, type-3 sources are skipped outright for app types 1 and
                    // 2, and for app types 0 and 23 when no text control is current.
                    if ((doorsSheet.getAppType() == 2 || doorsSheet.getAppType() == 1) && sourceObjects[i].getObjectType() == 3) {
                        continue;
                    }
                    if (sourceObjects[i].getObjectType() == 3) {
                        if (doorsSheet.getAppType() == 0 || doorsSheet.getAppType() == 23) {
                            if (PGTextUtils.getCurrentTextControl() == null) {
                                continue;
                            }
                        }
                        // The live source shape is found by ID in the source workbook.
                        // parentMissing is true when the source shape has a parent that cannot be
                        // found there by its own ID.
                        final ShapeObject sourceShape = PasteLinkUtils.findLinkObjectByBinder(clipItem.getSourceBinderName(), clipItem.getSourceSheetID(), sourceObjects[i].getObjectID());
                        final ShapeObject parentObject = ShapeHelper.getParentObject(sourceShape);
                        final boolean parentMissing = parentObject != null
                                && PasteLinkUtils.findLinkObjectByBinder(clipItem.getSourceBinderName(), clipItem.getSourceSheetID(), parentObject.getObjectID()) == null;
                        activeObject = PasteLinkUtils.getActiveLinkObject();
                        final int sourceAppType = AttrUtil.getSheetAppType(clipItem.getSourceSheetID());
                        // Besides the checks used on the row-79 path, a new link requires a live
                        // source shape, a source sheet app type other than 23 and 24, and a parent
                        // that is not missing. The target becomes type 14 with fill turned off and
                        // is linked through an auxiliary SheetLink on the source's cell-object
                        // sheet.
                        if (sourceShape != null && sourceAppType != 23 && sourceAppType != 24 && !parentMissing && doorsSheet.getMainSheet().getID() != 265537 && (activeObject==null||(activeObject.getObjectType() != 10 && activeObject.getObjectType() != 23)) && doorsSheet.getAppType() != 3) {
                            targetObjects[i].setObjectType(14);
                            targetObjects[i].setFillAttLib(FillPaintKit.setFillOn(targetObjects[i].getShareAttLib(), targetObjects[i].getFillAttRow(), targetObjects[i].getFillAttLib(), false));
                            final SheetLink auxLink = this.getOrCreateAuxLink(sourceShape.getCellObjectSheet(), sourceShape.getObjectID(), sourceShape.getObjectType());
                            final PasteLink targetLink = this.findOrCreateLinkCell(doorsSheet, ecEdit, auxLink, targetObjects[i].getObjectID(), auxLink.getLinkType());
                            final ShapeEditor sourceData = sourceShape.getDataByPointer();
                            if (sourceData instanceof ChartObject) {
                                final ChartObject sourceChart = (ChartObject) sourceData;
                                final ChartObject linkChart = sourceChart.getLinkIApplicationChart();
                                final ChartView linkIVChart = linkChart.getLinkIVChart();
                                linkChart.setIVChart(linkIVChart);
                                sourceChart.addLinkChart(linkIVChart);
                                // When the author matches the aux link's source binder name, the
                                // linked chart becomes the target's own data; otherwise it is link
                                // data and a picture is rendered.
                                if (doorsSheet.getParent().getAuthor().equals(auxLink.getSourceBinderName())) {
                                    targetObjects[i].setDataByPointer((ShapeEditor) linkChart);
                                }else {
                                    targetObjects[i].setLinkData((ShapeEditor) linkChart);
                                    if (targetObjects[i].getObjectType() != 0) {
                                        PasteLinkUtils.renderLinkPicture(MainTool.getCanvas(), targetObjects[i], null, false);
                                    }
                                }
                            }
                            final UndoEdit2 links = this.updateLinkCells(doorsSheet, auxLink, targetLink, sourceShape, targetObjects[i]);
                            ecEdit.addEdit(links);
                        }
                        else if (targetObjects[i].getObjectType() != 0) {
                            if (sourceShape != null) {
                                PasteLinkUtils.renderLinkPicture(MainTool.getCanvas(), targetObjects[i], PasteLinkUtils.renderLinkImage(MainTool.getCanvas(), sourceShape, null, false), true);
                            }
                            else if (sourceObjects[i] == null) {
                                PasteLinkUtils.renderLinkPicture(MainTool.getCanvas(), targetObjects[i], null, true);
                            }
                            else {
                                PasteLinkUtils.renderLinkPicture(MainTool.getCanvas(), targetObjects[i], PasteLinkUtils.renderLinkImage(MainTool.getCanvas(), sourceObjects[i], null, false), true);
                            }
                            targetObjects[i].justSave(doorsSheet.getParent().getMainSave(), doorsSheet, 49, targetObjects[i].getColumnNumber(), false, -1);
                        }
                    }
                }
            }
        }
        // The group link edit covers the whole target array and is added after every pair has been
        // handled; end() closes the compound edit.
        final UndoEdit2 createGroupLinkEdit = PasteLinkUtils.createGroupLinkEdit(targetObjects);
        ecEdit.addEdit(createGroupLinkEdit);
        ecEdit.end();
        return ecEdit;
    }
    
    /**
     * Places a PasteLink in row 79 of its sheet in this workbook. A link that already has a column
     * number is simply rewritten there, and null is returned with no undo edit. Otherwise it takes
     * the current column count as its new column, with a minimum of 1, so column 0 is never
     * assigned. Example: with 0 or 1 columns it goes to column 1; with 4 columns (0 to 3) it goes
     * to column 4. It is then relinked, written, and an undo edit for the new cell is returned.
     */
    public UndoEdit2 attachLinkToSheet(final PasteLink pasteLink) {
        if (this.parentBinder == null) {
            return null;
        }
        final DoorsSheet doorsSheet = this.parentBinder.getSheetByIndex(pasteLink.getSheetID());
        if (doorsSheet != null) {
            if (pasteLink.getColNumber() != 0) {
                doorsSheet.modifyCellObject(79, pasteLink.getColNumber(), pasteLink);
                return null;
            }
            int columnCount=doorsSheet.getColumnCount(79);
            if (columnCount <= 1){
                columnCount=1;
            }
            pasteLink.setColNumber(columnCount);
            pasteLink.relink();
            doorsSheet.modifyCellObject(79, columnCount, pasteLink);
        }
        return new LinkUndoEdit(doorsSheet, false, 79, pasteLink.getColNumber(), null, pasteLink);
    }
    
    /**
     * Registers a new source/target pair in the source workbook's link manager. The compound edit
     * records attaching the PasteLink to its sheet and inserting the pair. If the column number is
     * still set after insertLinkPair, the second attach call only rewrites the cell and returns
     * null. Returns null when either argument is null, the source workbook cannot be found or it
     * has no link manager.
     */
    public UndoEdit2 createLinkUndo(final RangeLinkable pivotAxis, final PasteLink pasteLink) {
        ECompoundEdit ecEdit=null;
        if (pivotAxis != null && pasteLink != null) {
            final DoorsWorkbook parentBinder = PasteLinkUtils.findBinder(pivotAxis.getSourceBinderName(), false);
            if (parentBinder == null) {
                return null;
            }
            final PasteLinkSheet linkManager = parentBinder.getLinkManager();
            if (linkManager != null) {
                ecEdit = new ECompoundEdit();
                ecEdit.addEdit(this.attachLinkToSheet(pasteLink));
                ecEdit.addEdit(linkManager.insertLinkPair(pivotAxis, pasteLink));
                this.attachLinkToSheet(pasteLink);
                ecEdit.end();
            }
        }
        return ecEdit;
    }

    
    /**
     * Removes the links of a shape being deleted, recursing through groups and canvases. The
     * clipboard's paste-link state is cleared first if this shape is the copied object. A row-80
     * SheetLink whose pointer is this object is removed as a source. A PasteLink drops this object
     * as a target. Content-type-7 data gets the shape-link handling. deleteLinkedObject and
     * deleteObjectList call each other for nested children.
     */
    public UndoEdit2 deleteLinkedObject(final DoorsSheet sheet, final ShapeObject obj) {
        UndoEdit2 links=null;
        if (sheet == null || obj == null || PasteLinkFlags.getUndoing()) {
            return null;
        }
        this.clearCopyState(obj);
        final ECompoundEdit ecEdit = new ECompoundEdit();
        try{
            if (obj.isGroup() || obj.isCanvasObject()) {
                final ShapeObject[] objects = obj.getObjects();
                if (objects != null) {
                    final Vector<ShapeObject> vector = new Vector<>(objects.length);
                    int start;
                    // Groups include every child; canvas objects skip the entry at index 0.
                    if (obj.isGroup()) {
                        start = 0;
                    }
                    else {
                        start = 1;
                    }
                    for (int i = start; i < objects.length; ++i) {
                        vector.add(objects[i]);
                    }
                    final UndoEdit2 deleteObjectList = this.deleteObjectList(sheet, vector);
                    ecEdit.addEdit(deleteObjectList);
                }
            }
            final Object cellObject=sheet.getCellObject(obj.getLinkRow(), obj.getLinkCol());
            if (cellObject instanceof RangeLinkable) {
                final RangeLinkable pivotAxis = (RangeLinkable) cellObject;
                // Only the shape that owns the SheetLink (pointer equals its object ID) removes
                // the source cell; other shapes pointing at the same cell leave it alone.
                if (pivotAxis instanceof SheetLink && ((SheetLink) pivotAxis).getPointer() == obj.getObjectID()) {
                    final UndoEdit2 removeEdit = this.parentBinder.getLinkManager().removeSourceCellOf(pivotAxis);
                    ecEdit.addEdit(removeEdit);
                    links = pivotAxis.sourceDelete();
                    ecEdit.addEdit(links);
                }
            }else if (cellObject instanceof PasteLink) {
                links=((PasteLink) cellObject).targetDelete(obj.getObjectID());
                ecEdit.addEdit(links);
            }
            // The shape-link handling runs on sheets whose app type is not 1, or on app-type-1
            // sheets only when the shape sits inside a frame, and never for slide holders.
            if ((sheet.getAppType() != 1 || ShapeHelper.findContainingFrame(obj) != null)){
                final ShapeEditor dataByPointer = obj.getDataByPointer();
                if (dataByPointer != null && dataByPointer.getContentType() == 7 && !obj.isSlideHolder()) {
                    final UndoEdit2 handleShapeLink = this.handleShapeLink(sheet, obj);
                    ecEdit.addEdit(handleShapeLink);
                }
            }
        }catch (Exception exp){
            // failures are ignored; the edits collected so far are kept
        }
        ecEdit.end();
        return ecEdit;
    }

    /**
     * Runs deleteLinkedObject on each shape and gathers the edits in list order. Returns null
     * while undoing or after release.
     */
    public UndoEdit2 deleteObjectList(final DoorsSheet sheet, final Vector<ShapeObject> vector) {
        UndoEdit2 links=null;
        if (sheet == null || vector == null || this.parentBinder == null || PasteLinkFlags.getUndoing()) {
            return null;
        }
        final ECompoundEdit ecEdit = new ECompoundEdit();
        for (int i = 0; i < vector.size();i++) {
            links = this.deleteLinkedObject(sheet, vector.get(i));
            ecEdit.addEdit(links);
        }
        ecEdit.end();
        return ecEdit;
    }

    /**
     * Same as deleteObjectList for an array. deleteLinkedObject returns null for a null entry, and
     * that null result is added to the compound as-is.
     */
    public UndoEdit2 deleteObjectArray(final DoorsSheet doorsSheet, final ShapeObject[] objects) {
        UndoEdit2 links=null;
        if (doorsSheet == null || objects == null || this.parentBinder == null || PasteLinkFlags.getUndoing()) {
            return null;
        }
        final ECompoundEdit ecEdit = new ECompoundEdit();
        for (int i = 0; i < objects.length;i++) {
            links = this.deleteLinkedObject(doorsSheet, objects[i]);
            ecEdit.addEdit(links);
        }
        ecEdit.end();
        return ecEdit;
    }

    
    /**
     * When the deleted or changed shape is the clip item's copy object or copy text box,
     * paste-link is disabled on the item and globally. Nothing happens when the handler is still
     * attached and the current clip came from the system clipboard. obj must be non-null whenever
     * a clip item exists.
     */
    public void clearCopyState(final ShapeObject obj) {
        if (this.parentBinder != null && ClipboardHelper.isCurrentFromSystem()) {
            return;
        }
        final ClipItem currentItem = ClipboardHelper.getCurrentItem();
        if (currentItem != null && (obj.equals(currentItem.getCopyObj())
                ||obj.equals(currentItem.getCopyTextBox()))) {
            currentItem.setCanPasteLink(false);
            PasteLinkUtils.setPasteEnabled(false);
        }
    }

    /**
     * Plain link insert, with no camera mode and no base shape.
     */
    public UndoEdit2 insertLink(final DoorsSheet sheet, final EditorController editor, final EditorController activeEditor, final RangeLinkable pivotAxis, final long offset,  final String commandName) {
        return this.insertLinkedObject(sheet, editor, activeEditor, pivotAxis, offset, commandName, false, null);
    }
    
    /**
     * Creates a placeholder shape for the source of pivotAxis, adds it to the editor, and links it
     * through a row-79 PasteLink. Shape sources use solid kind 14 for type 3 and otherwise 0;
     * charts use 14, ranges 9 and slides 11. Any other source returns null before anything is
     * added. Returns the compound edit, or null on missing arguments, rejection or cancellation.
     */
    public UndoEdit2 insertLinkedObject(final DoorsSheet sheet, final EditorController editor, final EditorController activeEditor, final RangeLinkable pivotAxis, final long offset, final String commandName, final boolean isCamera, final BaseShape baseShape) {
        UndoEdit2 links = null;
        if (sheet != null && editor != null && activeEditor != null && pivotAxis != null) {
            // By precedence this reads as (copy target and not the chart insert command) or failed
            // shape check; either case shows error e10429.
            if (this.isCopyTarget(pivotAxis, sheet, activeEditor) && commandName != MenuLabels.insertChart
                    || !PasteLinkUtils.checkLinkShape(pivotAxis, activeEditor)) {
                AwManager.showErrorKey("e10429");
                return null;
            }
            if (activeEditor.getAppType() == 2) {
                final LinkShapeHandler shapeHandler = PasteLinkUtils.getLinkShapeHandler(2);
                if (shapeHandler != null) {
                    PasteLinkHandler.slideLink = (Slide2)shapeHandler.handleLinkShape(16, activeEditor);
                }
                else {
                    PasteLinkHandler.slideLink = null;
                }
                if (activeEditor.getView() != null) {
                    activeEditor.getView().stopEdit();
                }
            }else{
                PasteLinkHandler.slideLink = null;
            }
            // Type-0 axes get link type 9 unless they already use link type 3.
            if (pivotAxis.getType() == 0 && pivotAxis.getLinkType() != 3) {
                pivotAxis.setLinkType(9);
            }
            final Object source = pivotAxis.getSource();
            ShapeObject sourceShape;
            ShapeObject solidObject;
            if (source instanceof ShapeObject) {
                sourceShape = (ShapeObject)source;
                // A type-3 shape whose data is not a chart still gets a kind-14 placeholder, only
                // without the chart wiring.
                if (sourceShape.getObjectType() == 3) {
                    solidObject = editor.getSolidObject(14);
                    if (sourceShape.getDataByPointer() instanceof ChartObject) {
                        final ChartObject sourceChart = (ChartObject) sourceShape.getDataByPointer();
                        final ChartObject linkChart = sourceChart.getLinkIApplicationChart();
                        final ChartView linkIVChart = linkChart.getLinkIVChart();
                        linkChart.setIVChart(linkIVChart);
                        sourceChart.addLinkChart(linkIVChart);
                        solidObject.setFillAttLib(FillPaintKit.setFillOn(solidObject.getShareAttLib(), solidObject.getFillAttRow(), solidObject.getFillAttLib(), false));
                        solidObject.setLineOtherLib(FillPaintKit.setFillOn(solidObject.getShareAttLib(), solidObject.getFillAttRow(), solidObject.getLineOtherLib(), false));
                        solidObject.setObjectType(14);
                        if (sheet.getParent().getAuthor().equals(pivotAxis.getSourceBinderName())) {
                            solidObject.setDataByPointer((ShapeEditor)linkChart);
                        }else{
                            solidObject.setLinkData((ShapeEditor)linkChart);
                            PasteLinkUtils.renderLinkPicture(MainTool.getCanvas(), solidObject, null, false);
                        }
                    }
                }else {
                    solidObject = editor.getSolidObject(0);
                    solidObject.setSize(sourceShape.getWidth(), sourceShape.getHeight());
                    // The new picture placeholder's default data cell in row 48 of the auxiliary
                    // sheet is cleared before the snapshot is rendered.
                    sheet.getAuxSheet().modifyCellObject(48, solidObject.getDataPointer(), null);
                    solidObject.setLineOtherLib(FillPaintKit.setFillOn(solidObject.getShareAttLib(), solidObject.getFillAttRow(), solidObject.getLineOtherLib(), true));
                    solidObject.setFillAttLib(FillPaintKit.setFillOn(solidObject.getShareAttLib(), solidObject.getFillAttRow(), solidObject.getFillAttLib(), true));
                    // On app-type-2 sheets the placeholder is drawn with the theme highlight
                    // colour as fill and the shadow colour as line.
                    if (AttrUtil.getSheetAppType(sheet.getID()) == 2) {
                        solidObject.setFillAttLib(FillPaintKit.setSolidColor(solidObject.getShareAttLib(), solidObject.getFillAttRow(), solidObject.getFillAttLib(), Theme.highlightText));
                        solidObject.setLineOtherLib(FillPaintKit.setSolidColor(solidObject.getShareAttLib(), solidObject.getFillAttRow(), solidObject.getLineOtherLib(), Theme.shadowColor));
                    }
                    PasteLinkUtils.refreshLinkPicture(MainTool.getCanvas(), solidObject, PasteLinkUtils.renderLinkImage(MainTool.getCanvas(), solidObject, sourceShape.getDataByPointer(), true));
                    // The object type is 1 only while setShapeType runs, and the placeholder ends
                    // with object type 0.
                    solidObject.setObjectType(1);
                    solidObject.setShapeType(1, true);
                    solidObject.setObjectType(0);
                }
                solidObject.setSize(sourceShape.getWidth(), sourceShape.getHeight());
            }
            else if (source instanceof ChartObject) {
                final ChartObject sourceChart = (ChartObject)source;
                solidObject = editor.getSolidObject(14);
                solidObject.setSize(sourceChart.getWidth(), sourceChart.getHeight());
                final ChartObject linkChart = sourceChart.getLinkIApplicationChart();
                final ChartView linkIVChart = linkChart.getLinkIVChart();
                linkChart.setIVChart(linkIVChart);
                sourceChart.addLinkChart(linkIVChart);
                solidObject.setObjectType(14);
                solidObject.setFillAttLib(FillPaintKit.setFillOn(solidObject.getShareAttLib(), solidObject.getFillAttRow(), solidObject.getFillAttLib(), false));
                solidObject.setLineOtherLib(FillPaintKit.setFillOn(solidObject.getShareAttLib(), solidObject.getFillAttRow(), solidObject.getLineOtherLib(), false));
                if (sheet.getParent().getAuthor().equals(pivotAxis.getSourceBinderName())) {
                    solidObject.setDataByPointer((ShapeEditor)linkChart);
                }else{
                    solidObject.setLinkData((ShapeEditor)linkChart);
                    PasteLinkUtils.renderLinkPicture(MainTool.getCanvas(), solidObject, null, false);
                }
                // Non-shape sources clear sourceShape, so updateLinkCells skips the source-side
                // link fields.
                sourceShape = null;
            }else {
                if(source instanceof BasicRange){
                    final BasicRange range = (BasicRange) source;
                    solidObject = editor.getSolidObject(9);
                    solidObject.setLockRatio(1);
                    // A source table held in PasteLinkFlags is cloned; otherwise a LinkRangeValue
                    // is built reflectively from the source name, sheet ID and the range's start
                    // and end row and column. The placeholder takes the model's size.
                    final LinkRangeModel linkRangeModel = (PasteLinkFlags.getSourceTable() != null) ? ((LinkRangeModel)((DoorsAttribute) PasteLinkFlags.getSourceTable()).clone()) : ((LinkRangeModel) ClassFactory.newInstance("emo.ss.model.data.LinkRangeValue", pivotAxis.getSourceBinderName(), pivotAxis.getSheetID(), range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn()));
                    solidObject.setSize(linkRangeModel.getWidth(), linkRangeModel.getHeight());
                    linkRangeModel.setSSLinkObj(pivotAxis);
                    linkRangeModel.setIsCamera(isCamera);
                    final SharedAttrLib shareAttLib = solidObject.getShareAttLib();
                    final int fillattRow=solidObject.getFillAttRow();
                    final int attLib = solidObject.getLineOtherLib();
                    // Camera inserts turn line and fill on; plain range links turn both off.
                    if (!isCamera) {
                        solidObject.setLineOtherLib(FillPaintKit.setFillOn(shareAttLib, fillattRow, attLib, false));
                        solidObject.setFillAttLib(FillPaintKit.setFillOn(solidObject.getShareAttLib(), solidObject.getFillAttRow(), solidObject.getFillAttLib(), false));
                    }
                    else {
                        solidObject.setLineOtherLib(FillPaintKit.setFillOn(shareAttLib, fillattRow, attLib, true));
                        solidObject.setFillAttLib(FillPaintKit.setFillOn(solidObject.getShareAttLib(), solidObject.getFillAttRow(), solidObject.getFillAttLib(), true));
                        linkRangeModel.setIsCamera(isCamera);
                    }
                    final DoorsSheet cellObjectSheet = solidObject.getCellObjectSheet();
                    // The placeholder's default row-48 data cell is deleted so that the range
                    // model can replace its data.
                    cellObjectSheet.delCellObject(48, solidObject.getDataPointer());
                    solidObject.setDataByPointer(null);
                    if (sheet.getParent().getAuthor().equals(pivotAxis.getSourceBinderName())) {
                        solidObject.setDataByPointer((ShapeEditor)linkRangeModel);
                    }else {
                        solidObject.setLinkData((ShapeEditor)linkRangeModel);
                        PasteLinkUtils.refreshLinkPicture(MainTool.getCanvas(), solidObject, null);
                    }
                }else {
                    if (!(source instanceof Slide2)) {
                        return null;
                    }
                    final Slide2 slide = (Slide2)source;
                    solidObject = editor.getSolidObject(11);
                    final ShapeEditor slideObject = (ShapeEditor)ClassFactory.newInstance("emo.pg.model.shape.SlideObject");
                    solidObject.setLinkData(slideObject);
                    ((SlidePreview)slideObject).setSlide(slide);
                    // The preview is half the slide's screen size; for example, a 960 by 540 slide
                    // gives a 480 by 270 placeholder.
                    solidObject.setSize(slide.getScreenWidth() / 2, slide.getScreenHeight() / 2);
                    // The suspended flag is held only for the preview rendering, after which the
                    // cancelled flag is checked.
                    PasteLinkFlags.setSuspended(true);
                    PasteLinkUtils.refreshLinkPicture(MainTool.getCanvas(), solidObject, null);
                    PasteLinkFlags.setSuspended(false);
                    if (PasteLinkHandler.cancelled) {
                        AwManager.showErrorKey("e10429");
                        PasteLinkHandler.cancelled = false;
                        return null;
                    }
                    // Within the same workbook the slide object moves from link data to the data
                    // pointer after the default data cell is deleted; across workbooks it stays
                    // link data.
                    if (sheet.getParent().getAuthor().equals(pivotAxis.getSourceBinderName())) {
                        solidObject.setFillAttLib(FillPaintKit.setAutoColor(solidObject.getShareAttLib(), solidObject.getFillAttRow(), solidObject.getFillAttLib(), false));
                        solidObject.getCellObjectSheet().delCellObject(48, solidObject.getDataPointer());
                        solidObject.setDataByPointer(null);
                        solidObject.setLinkData(null);
                        solidObject.setDataByPointer(slideObject);
                    }
                    solidObject.setLineOtherLib(FillPaintKit.setAutoColor(solidObject.getShareAttLib(), solidObject.getFillAttRow(), solidObject.getLineOtherLib(), true));
                }
                sourceShape = null;
            }
            ShapeObject activeObject = null;
            // The active link object is consulted only when the main sheet's app type is not 2.
            // Layout type 6 is forced when that object holds content-type-7 data or when the dirty
            // flag is set.
            if (AttrUtil.getSheetAppType(sheet.getMainSheet().getID())!= 2) {
                activeObject = PasteLinkUtils.getActiveLinkObject();
            }
            if ((activeObject != null && activeObject.getDataByPointer() != null && activeObject.getDataByPointer().getContentType() == 7) || PasteLinkFlags.getDirty()) {
                solidObject.setLayoutType((byte)6);
            }
            // Editor app type 1: layout 6 is also forced when the selection start's area type
            // matches either constant. The shape is inserted through handleLink action 3 at the
            // given offset, and the result is kept only if it is an undo edit.
            if (editor.getAppType() == 1) {
                final SimpleTextView word = editor.getWord();
                if (word != null) {
                    final long areaType = ElementFactory.getAreaType(word.getSelectionStart());
                    if (areaType == 4611686018427387904L || areaType == 3458764513820540928L) {
                        solidObject.setLayoutType((byte)6);
                    }
                }
                final Object result = editor.handleLink(3, pivotAxis, commandName, sheet, solidObject, offset, -1);
                if (result instanceof UndoEdit2) {
                    links = (UndoEdit2)result;
                }
            }else if (editor.getAppType() == 0) {
                links = editor.addObject(solidObject);
                final PivotCellProvider activeTable = MainApp.getInstance().getActiveTable();
                if (!isCamera) {
                    if (activeTable != null) {
                        final Rectangle cellBounds = (Rectangle)activeTable.getPivotValue(54, new int[] { 0, (int)activeTable.getPivotValue(10, null), (int)activeTable.getPivotValue(8, null), 1 });
                        editor.getModel().call(13, new float[] { solidObject.getColumnNumber(), cellBounds.x - solidObject.getX(), cellBounds.y - solidObject.getY() });
                    }
                    else {
                        editor.getModel().call(13, new float[] { solidObject.getColumnNumber(), 100.0f, 100.0f });
                    }
                }else{
                    solidObject.setCellPosition(2);
                    solidObject.setXY(baseShape.getStartX(), baseShape.getStartY());
                }
            }
            else{
                links = editor.addObject(solidObject);
                solidObject.setXY(100.0f, 100.0f);
            }
            // The compound holds the edit from any reused link cell first, then the insertion,
            // then the link-cell wiring. The dirty flag forces link type 3 on the PasteLink.
            ECompoundEdit ecEdit2 = new ECompoundEdit();
            final PasteLink range = this.findOrCreateLinkCell(sheet, ecEdit2, pivotAxis, solidObject.getObjectID(), pivotAxis.getLinkType());
            if (PasteLinkFlags.getDirty()) {
                range.setLinkType(3);
            }
            ecEdit2.addEdit(links);
            final PasteLink targetLink = range;
            final UndoEdit2 links2 = this.updateLinkCells(sheet, pivotAxis, range, sourceShape, solidObject);
            ecEdit2.addEdit(links2);
            ecEdit2.end();
            // Notification depends on the app type: type 0 calls handleLink 4 with the shape; type
            // 1 calls handleLink 5 with the edit; otherwise an undoable-edit event fires only when
            // a command name is given and the sheet app type is not 1.
            if (editor.getAppType() == 0) {
                editor.handleLink(4, solidObject);
            }
            if (editor.getAppType() == 1) {
                editor.handleLink(5, ecEdit2);
            }else if (commandName != null && sheet.getAppType() != 1) {
                editor.fireUndoableEditUpdate(ecEdit2, commandName);
            }
            editor.select(solidObject, true, false, true);
            targetLink.getSourceBinderName();
            return ecEdit2;
        }
        return null;
    }
    
    
    
    /**
     * Converts the current clip item into a link source through the factory chosen by its source
     * object type, then inserts it at offset -1. Returns null when there is no item, no factory or
     * no converted source.
     */
    public UndoEdit2 pasteFromClipboard(final DoorsSheet sheet, final EditorController editor, final EditorController activeEditor, final String commandName) {
        final ClipItem currentItem = ClipboardHelper.getCurrentItem();
        if (currentItem == null) {
            return null;
        }
        final LinkFactory linkObjDecoder = PasteLinkUtils.getLinkObjDecoder(currentItem.getSourceObjectType());
        if (linkObjDecoder == null) {
            return null;
        }
        final RangeLinkable convertClipItemToLinkObject = linkObjDecoder.convertClipItemToLinkObject(currentItem, -1);
        if (convertClipItemToLinkObject == null) {
            return null;
        }
        return this.insertLink(sheet, editor, activeEditor, convertClipItemToLinkObject, -1L, commandName);
    }

    
    /**
     * Wires a placeholder (shapeObject2) to its PasteLink and, when a source shape is given, that
     * shape to the source link. Sheets with ID 465537 or above are not linked: the placeholder's
     * link data is cleared, its type set to 0, and null returned. The shape field changes after
     * end() are made directly and are not edits inside the returned compound.
     */
    public UndoEdit2 updateLinkCells(final DoorsSheet sheet, final RangeLinkable pivotAxis, final PasteLink pasteLink, final ShapeObject shapeObject, final ShapeObject shapeObject2) {
        if (sheet == null || pivotAxis == null || pasteLink == null || shapeObject2 == null) {
            return null;
        }
        if (pivotAxis.getSheetID() >= 465537) {
            shapeObject2.setLinkData(null);
            shapeObject2.setObjectType(0);
            return null;
        }
        final ECompoundEdit ecEdit = new ECompoundEdit();
        // A nonzero getCol() means the cell is already placed and is just rewritten at its column
        // number; otherwise createLinkUndo places it and registers the pair.
        if (pasteLink.getCol() != 0) {
            sheet.modifyCellObject(79, pasteLink.getColNumber(), pasteLink);
        }
        else {
            final UndoEdit2 linkUndo = this.createLinkUndo(pivotAxis, pasteLink);
            ecEdit.addEdit(linkUndo);
        }
        ecEdit.end();
        if (shapeObject != null) {
            // The source shape points at row 80 and the source link's column. A source of type 3
            // or 14 makes the placeholder type 14, and the source is saved into row 49 of its own
            // sheet when that sheet exists.
            shapeObject.setLinkRow(80);
            shapeObject.setLinkCol(pivotAxis.getColNumber());
            if (shapeObject.getObjectType() == 3 || shapeObject.getObjectType() == 14) {
                shapeObject2.setObjectType(14);
            }
            final DoorsSheet cellObjectSheet = shapeObject.getCellObjectSheet();
            if (cellObjectSheet != null) {
                shapeObject.justSave(cellObjectSheet.getParent().getMainSave(), cellObjectSheet, 49, shapeObject.getColumnNumber(), false, -1);
            }
        }
        // The placeholder points at row 79 and the PasteLink's column number, and is saved into
        // row 49 of the target sheet at its column.
        shapeObject2.setLinkRow(79);
        shapeObject2.setLinkCol(pasteLink.getColNumber());
        shapeObject2.justSave(sheet.getParent().getMainSave(), sheet, 49, shapeObject2.getColumnNumber(), false, -1);
        return ecEdit;
    }

}
