/*
 * Keeps a paste link whose targets are text ranges in one document and rewrites those ranges from
 * a source link. The ranges live in `positions`, a flat list of document position IDs: an even
 * index holds a range start and the odd index after it holds the matching end, and each ID is
 * turned into a live offset through `Document2.getPosition`. `update` stores the source and calls
 * `applyLink`, which walks every pair, drops empty ones, and hands the rest to `applyPaste` to
 * replace or refresh content for link types 0, 1, 7 and 9. Most methods that touch the document
 * first call `resolveDocument`, copy `editDocStarted` at once, and pass that copy to `endDocEdit`
 * before returning, which balances `beginEditDoc` on a linked text object. Methods that add or
 * remove pairs return a `LinkUndoEdit` holding copies of the vector before and after the change.
 * `adjustBeforeSave` and `adjustAfterOpen` move the IDs between the live vector and the serialized
 * `savedPositions` array.
 */
package emo.wp.pastelink;

import doc.props.DocPropertyTables;
import app.content.ContentHolder;
import doc.model.api.Document2;
import doc.model.api.UndoListener;
import app.editor.control.Refreshable;
import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.layout.BorderUtil;
import emo.commonobj.style.ObjectSize;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SheetContainer;
import emo.doors.undo.ECompoundEdit;
import emo.doors.undo.EUndoManager;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.pg.SlideEditorHost;
import emo.interfaces.ss.LinkRangeModel;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextUndoManager;
import emo.system.link.ClipItem;
import emo.system.link.pastelink.CellAddress2;
import emo.system.link.pastelink.DocumentLink;
import emo.system.link.pastelink.LinkUndoEdit;
import emo.system.link.pastelink.PasteLinkFlags;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.system.link.pastelink.RangeLinkable;
import emo.wp.control.CommentEditor;
import emo.wp.control.EditorUtil;
import emo.wp.control.TextObject;
import emo.wp.control.WPClipManager;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.crossref.CrossRefHandler;
import emo.wp.funcs.linkrange.LRInfoAddOrDelEdit;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.linkrange.LinkRangeValueAddOrDelEdit;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.ListHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPDocument;
import emo.wp.model.DocDataHelper;
import emo.wp.model.WPStyleManager;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Vector;

/**
 * Paste link whose targets are ranges of text in a document, stored as pairs of position IDs.
 */
public class WPPasteLink extends DocumentLink implements Refreshable {
    /**
     * Serialized copy of the position IDs, the only non-transient holder of them;
     * `adjustBeforeSave` fills it and `adjustAfterOpen` turns it back into `positions`, or into
     * `packedPositions` for link type 12.
     */
    private int[] savedPositions;
    /**
     * Set only by `getStartPosition` for link type 9, to the start offset plus one;
     * `getEndPosition` returns it for type 9 without resolving the document, so it stays 0 until
     * `getStartPosition` has run.
     */
    private transient long cachedEndPosition;
    /**
     * Written by `resolveDocument` when a linked text object exists: true when that object was not
     * already in edit-doc mode, meaning the caller must end the edit. Later `resolveDocument`
     * calls overwrite it, so every caller copies it into a local right after resolving.
     */
    private transient boolean editDocStarted;
    /**
     * -1 means the link is not bound to a shape; any other value lets `getLinkedObject` look the
     * shape up lazily by this ID.
     */
    private int objectID = -1;
    /**
     * Cached shape for `objectID`; cleared by `setObjectID`, `resetCache`, `dispose` and in
     * clones, and filled again on the next `getLinkedObject` call.
     */
    private transient ShapeObject linkedObject;
    /**
     * Position ID, not an offset, of the range start given to the constructor or
     * `setStartPosition`; `getStartPosition` and `createRangeEdit` resolve it.
     */
    private transient int startPosition;
    /**
     * Position ID of the range end, paired with `startPosition`; created with the opposite bias
     * flag from the start.
     */
    private transient int endPosition;
    /**
     * Cached target document; `resolveDocument` discards it when its sys sheet or that sheet's
     * parent is gone, then looks it up again.
     */
    private transient Document2 document;
    /**
     * Flat list of position IDs in start/end pairs, so the pair count is size / 2; code that
     * removes a pair always removes two adjacent entries at an even index.
     */
    private transient Vector<Integer> positions;
    /**
     * Source of the current refresh, stored by `update` just before `applyLink` reads it.
     */
    private transient RangeLinkable sourceLink;
    /**
     * PM2 position index that `applyPaste` sets when it has to stop a comment edit; `applyLink`
     * resets it to 0 before each pair, and a nonzero value later moves the caret to that stored
     * offset.
     */
    private transient int pmIndex;
    /**
     * Holds two position values for link type 12, the first in the high 32 bits and the second in
     * the low 32 bits.
     */
    private transient long packedPositions;
    /**
     * When true, `buildDeleteEdit` returns null and no link-removal edit is produced.
     */
    private transient boolean suppressUndo;

    /**
     * Leaves every field at its default, so `positions` is null until `setPosition`, `setRange`,
     * `addPositionsEdit` or `adjustAfterOpen` sets it.
     */
    public WPPasteLink() {
    }

    /**
     * Builds a link for one range. Sheet ID, type and binder come from the document's sys sheet; a
     * shape is recorded only when it is not a slide holder. The start and end position IDs are
     * created in the document returned by `resolveDocument`, which is the linked text object's
     * document when one exists and otherwise one looked up by target binder and sheet.
     */
    public WPPasteLink(Document2 aDoc, long aStart, long aEnd, int aType, ShapeObject aShapeObject) {
        setSheetID(aDoc.getSysSheet().getID());
        setLinkType(aType);
        setBinder(aDoc.getSysSheet().getParent());

        if (aShapeObject != null && !aShapeObject.isSlideHolder()) {
            linkedObject = aShapeObject;
            objectID = aShapeObject.getObjectID();
        }

        Document2 doc = resolveDocument();
        if (doc != null) {
            // Copied before `createPosition` so the edit-doc state from this `resolveDocument`
            // call is the one passed to `endDocEdit`.
            boolean hasEditedDoc = editDocStarted;
            this.startPosition = doc.createPosition(aStart, true);
            this.endPosition = doc.createPosition(aEnd, false);
            endDocEdit(doc, hasEditedDoc);
        }

        // Drops the document cached by `resolveDocument` so that later calls look it up again
        // instead of reusing it.
        document = null;
    }

    /**
     * Rebuilds a link from stored values and keeps `aDoc` as the cached document. `positions` is
     * filled only when the array holds at least two IDs; a null array or one with a single entry
     * leaves it null, and then `getCount` reports 0.
     */
    public WPPasteLink(Document2 aDoc, String sourceBinderName, String targetBinderName,
                       int sourceSheetID, int objectID, int linkType, short sourceVersion, int[] positions) {
        this.document = aDoc;
        this.sourceBinderName = sourceBinderName;

        // `findBook` can return null; `resolveDocument` checks for that before it uses the binder.
        DoorsWorkbook targetBinder = DoorsRegistry.findBook(targetBinderName);
        setBinder(targetBinder);

        setSheetID(sourceSheetID);
        setObjectID(objectID);
        setLinkType(linkType);
        setSourceAppType(sourceVersion);

        if (positions != null && positions.length > 1) {
            this.positions = new Vector<Integer>(positions.length);
            for (int index = 0; index < positions.length; index++) {
                this.positions.add(Integer.valueOf(positions[index]));
            }
        }
    }

    /**
     * Clears the text undo history for this link's target binder and sheet when the document's
     * undo listener is a `TextUndoManager`, then asks the main app to refresh its undo state.
     * `applyPaste` calls it after each type 0 or 1 rewrite and the type 9 disconnect paths call it
     * after each range.
     */
    private void clearUndoState(Document2 aDoc) {
        UndoListener undoMgr = aDoc.getUndoListener();
        if (undoMgr instanceof TextUndoManager) {
            ((TextUndoManager) undoMgr).clearUndo(aDoc, getTargetBinderName(), getSheetID());
        }
        MainApp.getInstance().updateUndo((EUndoManager) undoMgr);

    }

    /**
     * Refreshes every range from `sourceLink`. It returns false when there is no document, no
     * style manager, or an exception, and true otherwise. A pair that resolves to an empty range
     * is removed from `positions`. Each other pair is pasted by `applyPaste`, after which the
     * user's caret or selection is put back. Revision tracking is turned off for the whole run and
     * restored in `finally`, and `endDocEdit` runs on every exit path.
     */
    private boolean applyLink() {
        Document2 viewDoc = null;
        boolean trackChanges = false;
        boolean hasEditedDoc = false;
        try {
            viewDoc = resolveDocument();
            hasEditedDoc = editDocStarted;

            // `endDocEdit` is called even for a null document; it acts only when a linked text
            // object exists.
            if (viewDoc == null || (viewDoc.getAttributeStyleManager() == null)) {
                endDocEdit(viewDoc, hasEditedDoc);
                return false;
            }

            long refStartPos = -1;
            long refEndPos = -1;

            // When the source is a text link in this same binder, its own range is read so that
            // target ranges lying inside it are not rewritten with their own content.
            boolean isSameBinder = Objects.equals(sourceLink.getSourceBinderName(), this.getTargetBinderName());
            if (isSameBinder && sourceLink instanceof TextPasteLink) {
                refStartPos = ((TextPasteLink) sourceLink).getStartPosition();
                refEndPos = ((TextPasteLink) sourceLink).getEndPosition();
            }

            // Looked up before the loop; the view refresh after the loop uses it.
            EditorController editController = PasteLinkUtils.getCurrentMediator(getTargetBinderName(), getSheetID());
            trackChanges = viewDoc.isTrackRevisions();
            // Revision tracking stays off while ranges are rewritten; `trackChanges` holds the old
            // value for the `finally` block.
            viewDoc.setTrackRevisions(false);
            Object sourceObj = sourceLink.getSource();
            getCount();

            long refPos;
            long newRefPos;
            SimpleTextView refineEditor = null;
            // Editor whose caret is restored after the update; may be an editing table cell
            SimpleTextView caretEditor = null;
            int curIndex = 0;
            int currentIndex = 0;
            boolean bMoveCaret = false;
            int i = 0;
            // `i` moves forward by 2 only when a pair is kept or skipped. When a pair is removed,
            // the next pair shifts into `i` and is read on the next pass, so the list must keep an
            // even length.
            while (i < positions.size()) {
                pmIndex = 0;
                refPos = viewDoc.getPosition(positions.get(i));
                newRefPos = viewDoc.getPosition(positions.get(i + 1));

                // Ranges inside the source range itself are left alone
                if (refStartPos != -1 && refPos >= refStartPos
                        && newRefPos <= refEndPos) {
                    // For example, with the source range at 10..50, a target pair at 20..30 is
                    // skipped and nothing in it changes.
                    i += 2;
                    continue;
                }

                // A pair is refreshed only when it is non-empty and either belongs to a linked
                // shape or ends before the comment text end that `CommentEditor` reports.
                // Otherwise it is dropped; a pair that resolves to 40..40, for example, loses both
                // IDs.
                if (refPos < newRefPos && (getLinkedObject() != null
                        || newRefPos < CommentEditor.getTextEnd(viewDoc, newRefPos))) {

                    // For sheet app type 2 the editor is looked up again for every pair. When that
                    // editor has component type 8, the caret editor becomes the presentation's
                    // current cell editor, but only if that view is editing and its editor has
                    // component type 10.
                    if (AttrUtil.getSheetAppType(this.getSheetID()) == 2) {
                        refineEditor = PasteLinkUtils.findTextView(this.getTargetBinderName(), getSheetID(),
                                refPos, getObjectID());
                        if (refineEditor != null && refineEditor.getComponentType() == 8) {
                            SlideEditorHost host = PGRenderUtils.getPresentationFromSheet(viewDoc);
                            SimpleTextView cellEditor;
                            // Assigns `cellEditor` inside the condition; any null link in the
                            // chain, a view that is not editing, or a component type other than 10
                            // makes it fall back to `refineEditor`.
                            if (host == null || host.getMediator() == null || host.getMediator().getView() == null
                                    || !host.getMediator().getView().isEditing()
                                    || (cellEditor = (SimpleTextView) host.getMediator().getView().getEditor()) == null
                                    || cellEditor.getComponentType() != 10) {
                                cellEditor = refineEditor;
                            }
                            caretEditor = cellEditor;
                        }
                        else {
                            caretEditor = refineEditor;
                        }
                    }
                    else {
                        // Outside app type 2 the editor is looked up only until one is found and
                        // reused for the rest.
                        if (refineEditor == null) {
                            if (getLinkedObject() == null) {
                                refineEditor = PasteLinkUtils.findTextView(this.getTargetBinderName(), getSheetID(),
                                        refPos, getObjectID());
                            }
                            else {
                                // With a linked shape, the text editor comes from the shape's
                                // `TextObject` data rather than from a lookup by offset.
                                ShapeEditor sep = linkedObject.getDataByPointer();
                                if (sep instanceof TextObject) {
                                    refineEditor = ((TextObject) sep).getEWord();
                                }
                            }
                            caretEditor = refineEditor;
                        }
                    }

                    // Registers the editor with `PasteLinkHelper`; after the loop,
                    // `startViewEvent` is called on the last `refineEditor` when linking is
                    // enabled.
                    PasteLinkHelper.addPendingView(refineEditor);

                    // In word-type documents, when the editor's selection start falls in the area
                    // type checked below, the solid object there is found and followed up to its
                    // top-level parent. If that parent's anchor lies within this range, the
                    // selection is cleared and the caret moves to the range end before the paste.
                    long newSelEnd = refineEditor.getSelectionStart();
                    if (ElementFactory.getAreaType(newSelEnd) == 5764607523034234880L
                            && TextControl.isWordType(viewDoc.getContentType())) {
                        ShapeObject shapeObject = PgTextUtils.findSolidObjectAt(viewDoc.getAuxSheet(), newSelEnd);

                        if (shapeObject != null) {
                            ShapeObject parent = (ShapeObject) shapeObject.getParentObject();
                            // Walks up the parent chain so that the anchor test uses the outermost
                            // group, not a nested child.
                            while (parent != null) {
                                shapeObject = parent;
                                parent = (ShapeObject) parent.getParentObject();
                            }

                            if (shapeObject != null) {
                                long startPos = viewDoc.getPosition(shapeObject.getPositionID());
                                if (startPos >= refPos && startPos <= newRefPos) {
                                    refineEditor.getMediator().deSelectAll();
                                    if (caretEditor != null) {
                                        caretEditor.getCaret().moveCaret(newRefPos);
                                    }
                                }
                            }
                        }
                    }

                    // Remember the current selection so it can be restored after pasting
                    if (caretEditor != null && caretEditor.getDocument() != null
                            && (linkedObject == null || linkedObject.isEditing())) {
                        // Dot and mark are stored as PM2 positions so that they follow the text
                        // while the range is rewritten. Nothing is stored when the caret is
                        // collapsed exactly at `refPos`. `curIndex` and `currentIndex` are not
                        // reset per pair, so values stored for an earlier pair remain in use.
                        long dot = caretEditor.getCaret().getDotOffset();
                        long mark = caretEditor.getCaret().getAnchorOffset();
                        if (dot != mark || dot != refPos) {
                            curIndex = ((WPDocument) caretEditor.getDocument()).getPM2().addPosition(dot, false);
                            currentIndex = ((WPDocument) caretEditor.getDocument()).getPM2().addPosition(mark, false);
                            // Records which end of the selection holds the caret, so that
                            // `selectRange` can restore the same direction.
                            bMoveCaret = caretEditor.getCaret().isMarkedBack();
                        }
                    }

                    // Highlighting is enabled only for the duration of `applyPaste` and switched
                    // off again right after it.
                    viewDoc.getUpdatemanager().setHighlight(true);
                    // Passes the pair index `i` so that `applyPaste` can reset this pair's start
                    // ID to the position where the new content begins.
                    applyPaste(refineEditor, viewDoc, sourceLink, refPos, newRefPos, i, sourceObj);
                    viewDoc.getUpdatemanager().setHighlight(false);
                    i += 2;
                }
                else {
                    // Removing at `i` twice deletes both the start and the end ID of this pair.
                    positions.remove(i);
                    positions.remove(i);
                }

                // Restores the stored selection once a pair is handled. If `applyPaste` stopped a
                // comment edit (`pmIndex` nonzero), the caret collapses at that stored offset, the
                // PM2 entry is removed, and the direction flag is cleared. Otherwise the dot and
                // mark stored before the paste are read back.
                if (caretEditor != null && curIndex != 0) {
                    // The refresher state read through `isRunning` is handed back to `setVerbose`
                    // once the caret is restored.
                    boolean oldRun = PasteLinkRefresher.isRunning();
                    PasteLinkRefresher.setVerbose(false);
                    long pmEndOffset;
                    long pmStartOffset;
                    if (pmIndex != 0) {
                        pmEndOffset = ((WPDocument) caretEditor.getDocument()).getPM2().getPosition(pmIndex);
                        ((WPDocument) caretEditor.getDocument()).getPM2().removePosition(pmIndex);
                        pmStartOffset = pmEndOffset;
                        bMoveCaret = false;
                    }
                    else {
                        pmStartOffset = ((WPDocument) caretEditor.getDocument()).getPM2().getPosition(curIndex);
                        pmEndOffset = ((WPDocument) caretEditor.getDocument()).getPM2().getPosition(currentIndex);
                    }

                    // The selection is restored only when the first entry of `getSelectionArray2`
                    // is 1, and either both offsets are at or above the area constant or the
                    // editor's component type is neither 11 nor 14.
                    if ((pmStartOffset >= 5764607523034234880L && pmEndOffset >= 5764607523034234880L
                            || caretEditor.getComponentType() != 11 && caretEditor.getComponentType() != 14)
                            && caretEditor.getSelectionArray2()[0] == 1L) {
                        // The caret is hidden and its blinking stopped while the range is
                        // selected, so it reappears only at the restored spot.
                        caretEditor.getCaret().setVisible(false);
                        caretEditor.getCaret().setBlink(false);

                        // Passes the stored mark offset first, then the dot offset, along with the
                        // recorded direction.
                        caretEditor.getCaret().selectRange(pmEndOffset, pmStartOffset, bMoveCaret);
                        caretEditor.getCaret().setBlink(true);
                        caretEditor.getCaret().setVisible(true);
                    }
                    PasteLinkRefresher.setVerbose(oldRun);
                }
                // In presentations the solid shape at the range start, if any, is handed to the
                // presentation mediator's `handleLink`.
                if (TextControl.isPresentationType(viewDoc.getContentType())) {
                    ShapeObject shape = PgTextUtils.findSolidObjectAtPosition(viewDoc, refPos);
                    if (shape != null) {
                        SlideEditorHost presentation = PGRenderUtils.getPresentationFromSheet(viewDoc);
                        if (presentation != null) {
                            presentation.getMediator().handleLink(0, shape);
                        }
                    }
                }

                if (MainApp.getInstance().getActiveMediator() != null
                        && TextControl.isPresentationType(viewDoc.getContentType())) {
                    // Editors of component type 14 have the text object at `refPos` laid out
                    // again. Other editors re-place the active editor's caret at its own dot so
                    // the view picks up the new text.
                    if (refineEditor.getComponentType() == 14) {
                        ShapeObject shape = PgTextUtils.findSolidObjectAtPosition(viewDoc, refPos);
                        if (shape != null) {
                            TextObject textObject = (TextObject) shape.getDataByPointer();
                            textObject.dolayout();
                        }
                    }
                    else {
                        if (MainApp.getInstance().getActiveMediator().getView().getEditor() != null) {
                            SimpleTextView text = (SimpleTextView) MainApp.getInstance().getActiveMediator().getView().getEditor();
                            text.getCaret().moveCaret(text.getCaret().getDotOffset());
                        }
                    }

                    //对象管理器更新
                    MainApp.getInstance().getActiveMediator().synchronizeState(MainApp.getInstance().getActiveMediator().getSelectedObjects());
                }
            }

            // Frees the PM2 entries stored for the dot and the mark once all pairs are done.
            if (caretEditor != null) {
                ((WPDocument) caretEditor.getDocument()).getPM2().removePosition(curIndex);
                ((WPDocument) caretEditor.getDocument()).getPM2().removePosition(currentIndex);
            }
            endDocEdit(viewDoc, hasEditedDoc);
            // Cleared right after `endDocEdit` so that an exception in the view refresh below does
            // not end the edit a second time in the catch block.
            hasEditedDoc = false;
            // View refresh runs only while linking is enabled. A linked shape has its text box
            // recalculated (comment shapes of object type 23 also have their comments laid out
            // again). For app type 2 each remaining pair is recalculated from its start over its
            // length.
            if (PasteLinkHelper.isLinkEnabled()) {
                if (refineEditor != null) {
                    refineEditor.startViewEvent();
                }
                if (getLinkedObject() != null && editController != null) {
                    editController.getView().recalcTextBox(linkedObject, 1);
                    if (linkedObject.getObjectType() == 23) {
                        ((CommentHandler) viewDoc.getHandler(3)).layoutAll(BorderUtil.getPageView(refineEditor,
                                viewDoc.getPosition(linkedObject.getWpCommentEnd())));
                    }
                    editController.getView().getComponent().invalidate();
                    PasteLinkUtils.refreshLinkedData(linkedObject.getDataByPointer());
                }
                else if (editController.getAppType() == 2) {
                    for (int index = 0; index < positions.size(); index++) {
                        long startPos = viewDoc.getPosition(positions.get(index));
                        // The extra increment makes each pass read one start ID and one end ID.
                        index++;
                        long endPos = viewDoc.getPosition(positions.get(index));
                        editController.getView().recalcView(viewDoc, startPos, endPos - startPos);
                    }
                }
            }
            return true;
        }
        catch (Exception e) {
            // A failure anywhere in the update ends any begun edit and reports false; the
            // `finally` block still restores revision tracking.
            endDocEdit(viewDoc, hasEditedDoc);
            return false;
        }
        finally {
            if (viewDoc != null) {
                viewDoc.setTrackRevisions(trackChanges);
                if (viewDoc.getSysSheet() != null) {
                    viewDoc.getSysSheet().getParent();
                }
            }
        }
    }

    /**
     * Builds the undo edit that detaches this link entirely, only once `positions` is empty and
     * `suppressUndo` is false; otherwise it returns null. It unregisters the link from the source
     * binder's link manager (or clears the global link cache when the source binder is not open)
     * and clears this link's cell (79, column) in the aux sheet. Each step is recorded in one
     * compound edit.
     */
    private UndoEdit2 buildDeleteEdit(Document2 viewDoc) {
        if (positions.size() != 0 || suppressUndo) {
            return null;
        }


        ECompoundEdit compoundEdit = new ECompoundEdit();

        DoorsWorkbook sourceBinder = DoorsRegistry.findBook(getSourceBinderName());
        if (sourceBinder != null) {
            UndoEdit2 refEdit = sourceBinder.getLinkManager().removeTargetLink(this);
            compoundEdit.addEdit(refEdit);
        }
        else {
            PasteLinkUtils.clearLinkCache(PasteLinkUtils.getLinkCache());
        }

        DoorsSheet auxSheet = viewDoc.getAuxSheet();
        // The aux-sheet column for this link; the cleared cell is recorded in a `LinkUndoEdit` so
        // that undo can restore the link.
        int column = getColNumber();
        auxSheet.modifyCellObject(79, column, null);

        UndoEdit2 refEdit2 = new LinkUndoEdit(auxSheet, false, 79, column, this, null);
        compoundEdit.addEdit(refEdit2);

        // Range links (type 9) also own a `LinkRangeModel` at cell (86, column) and an info object
        // at (90, index). The index is read from the model's extended attribute 32713 before the
        // model cell is cleared. Both removals get their own undo edits, and the info edit is
        // added only when that object exists.
        if (getLinkType() == 9) {
            LinkRangeModel linkRange = (LinkRangeModel) auxSheet.getCellObject(86, column);
            int lrInfoIndex = linkRange.getExtAttrValue(32713);
            ObjectSize lrInfo = (ObjectSize) ElementUtil.getObject(viewDoc.getAuxSheet(),
                    90, lrInfoIndex);
            auxSheet.modifyCellObject(86, column, null);
            LinkRangeValueAddOrDelEdit linkRangeEdit = new LinkRangeValueAddOrDelEdit(linkRange,
                    column, auxSheet);
            compoundEdit.addEdit(linkRangeEdit);
            if (lrInfo != null) {
                auxSheet.modifyCellObject(90, lrInfoIndex, null);
                LRInfoAddOrDelEdit linkLRInfoEdit = new LRInfoAddOrDelEdit(lrInfo,
                        lrInfoIndex, auxSheet);
                compoundEdit.addEdit(linkLRInfoEdit);
            }
        }

        // Closes the compound so that the caller can fire it as a single undoable step.
        compoundEdit.end();
        return compoundEdit;

    }

    /**
     * Turns one pair into plain text and removes it from the link. Early exits, including a
     * missing document, clear the legacy flag with `PasteLinkFlags.clearLegacyFlag(false)`. For a
     * linked text object, `WPLinkUndoEdit` markers with false and true surround the changes. Range
     * links (type 9) are disconnected by `LinkRangeUtil` and stop there. Other types lose their
     * link attributes and position pair, and their undo edits are grouped into one compound named
     * by the same label string at both exits.
     */
    private void disconnectPositions(int pos1, int pos2) {
        Document2 doc = resolveDocument();
        boolean editDoc = editDocStarted;
        if (doc != null) {
            long anchorPosition = doc.getPosition(pos1);
            long focusPosition = doc.getPosition(pos2);

            SimpleTextView wordEditor = null;

            // Outside a text object, look up the text view at the anchor
            if (getLinkedObject() == null || !(linkedObject.getDataByPointer() instanceof TextObject)) {
                wordEditor = PasteLinkUtils.findTextView(
                        getTargetBinderName(),
                        getSheetID(),
                        anchorPosition,
                        getObjectID()
                );
            }
            else {
                // The link exists within a shape object
                ShapeEditor shapeEditor = linkedObject.getDataByPointer();
                wordEditor = ((TextObject) shapeEditor).getEWord();
            }

            // Do nothing if the word editor is null
            if (wordEditor == null) {
                PasteLinkFlags.clearLegacyFlag(false);
                endDocEdit(doc, editDoc);
                return;
            }

            // Check whether the range may be modified
            if (EditorUtil.canEdit(wordEditor, anchorPosition, focusPosition - anchorPosition) == false) {
                PasteLinkFlags.clearLegacyFlag(false);
                endDocEdit(doc, editDoc);
                return;
            }

            // Opens the editor's compound edit; the `fireUndoableEditUpdate` call with the label
            // string closes it.
            wordEditor.initActiveCompoundEdit();

            // Create a disconnect edit
            if (getLinkedObject() != null && (linkedObject.getDataByPointer() instanceof TextObject)) {
                UndoEdit2 undoEdit = new WPLinkUndoEdit(doc, (TextObject) linkedObject.getDataByPointer(), false);
                doc.fireUndoableEditUpdate(undoEdit);
            }

            if (getLinkType() == 9) {
                LinkRangeUtil.disConnectLR(wordEditor, doc, anchorPosition, focusPosition);

                if (getLinkedObject() != null && (linkedObject.getDataByPointer() instanceof TextObject)) {
                    UndoEdit2 undoEdit = new WPLinkUndoEdit(doc, (TextObject) linkedObject.getDataByPointer(), true);
                    doc.fireUndoableEditUpdate(undoEdit);
                }

                wordEditor.fireUndoableEditUpdate("\u65ad\u5f00\u94fe\u63a5");
                endDocEdit(doc, editDoc);
                return;
            }

            // Remove link attributes from the link
            setRangeAttributes(doc, anchorPosition, focusPosition, 0);

            // Delete references to the original document
            UndoEdit2 rangeEdit = removePositionsEdit(pos1, pos2);
            doc.fireUndoableEditUpdate(buildDeleteEdit(doc));
            doc.fireUndoableEditUpdate(rangeEdit);

            if (getLinkedObject() != null && (linkedObject.getDataByPointer() instanceof TextObject)) {
                UndoEdit2 undoEdit = new WPLinkUndoEdit(doc, (TextObject) linkedObject.getDataByPointer(), true);
                doc.fireUndoableEditUpdate(undoEdit);
            }

            wordEditor.fireUndoableEditUpdate("\u65ad\u5f00\u94fe\u63a5");
            // Restarts view events on the editor once the compound edit is complete.
            wordEditor.startViewEvent();

            // Update the view
            wordEditor.fireStatusEvent();
            // Moving the caret to its own dot offset makes the editor refresh caret and status for
            // the changed text.
            wordEditor.getCaret().moveCaret(wordEditor.getCaret().getDotOffset());
            endDocEdit(doc, editDoc);

            //对象管理器更新
            if (MainApp.getInstance().getActiveMediator() != null && TextControl.isPresentationType(doc.getContentType())) {
                if (wordEditor.getComponentType() == 14) {
                    ShapeObject shape = PgTextUtils.findSolidObjectAtPosition(doc, anchorPosition);
                    if (shape != null) {
                        TextObject textObject = (TextObject) shape.getDataByPointer();
                        textObject.dolayout();
                    }
                }
                else {
                    if (MainApp.getInstance().getActiveMediator().getView().getEditor() != null) {
                        SimpleTextView text = (SimpleTextView) MainApp.getInstance().getActiveMediator().getView().getEditor();
                        text.getCaret().moveCaret(text.getCaret().getDotOffset());
                    }
                }
                //对象管理器更新
                MainApp.getInstance().getActiveMediator().synchronizeState(MainApp.getInstance().getActiveMediator().getSelectedObjects());
            }
        }
        else {
            PasteLinkFlags.clearLegacyFlag(false);
        }
    }

    /**
     * Writes `column` as the link target onto the leaf attributes of `startPox..endPos`. The
     * update manager's read-only flag is cleared for the write and afterwards set to the value
     * `canRedo` returned before. Nothing is written unless the start is non-negative, the end is
     * past the start, and the end does not exceed the comment text end; a range of 5..5, for
     * example, is left untouched.
     */
    private void setRangeAttributes(Document2 viewDoc, long startPox,
                                    long endPos, int column) {
        STAttrStyleManager attrMgr = (WPStyleManager) viewDoc.getAttributeStyleManager();

        ESimpleAttributeSet attributeSet = new ESimpleAttributeSet();
        attrMgr.setTarget(attributeSet, column);

        boolean isEdit = viewDoc.getUpdatemanager().canRedo();
        viewDoc.getUpdatemanager().setReadOnly(false);

        if (startPox >= 0 && endPos > startPox && endPos <= CommentEditor.getTextEnd(
                viewDoc, endPos)) {
            ((WPDocument) viewDoc).hsetLeafAttributes(startPox, endPos - startPox, attributeSet);
        }

        viewDoc.getUpdatemanager().setReadOnly(isEdit);

    }

    /**
     * Rewrites one target range from the source. Types 0 and 1 replace `startPox..endPos` with the
     * source `ClipItem` content, keep the new length in `endPosition`, and reset the pair's start
     * ID. Type 9 points the stored `LinkRangeModel` at the source's `BasicRange`. Type 7 asks the
     * cross-reference handler to update at the range start. Any other source object, empty text,
     * or failed paste returns with the range unchanged.
     */
    private void applyPaste(SimpleTextView editor, Document2 doc,
                            RangeLinkable linkable, long startPox, long endPos, int position,
                            Object sourceObj) {
        long endPosition;
        boolean isSelection = false;
        String text = null;
        ContentHolder pasteInfo = null;

        if (getLinkType() == 0 || getLinkType() == 1) {
            if (sourceObj instanceof ClipItem) {
                ClipItem clipContent = (ClipItem) sourceObj;
                pasteInfo = clipContent.getAssistant();

                // Without `WPClipItemInfo` the clip is pasted as plain text and its string length
                // is the new length.
                if (pasteInfo instanceof WPClipItemInfo == false) {
                    text = clipContent.toString();

                    // For sources of type 0 the text is trimmed, and an empty result becomes one
                    // space. The range then keeps at least one character, so a later `applyLink`
                    // does not see an empty range and drop the pair.
                    if (linkable.getType() == 0) {
                        text = PasteLinkHelper.trimWhitespace(text);

                        if (text.length() == 0) {
                            text = " ";
                        }
                    }

                    if (text == null) {
                        return;
                    }

                    endPosition = text.length();
                }
                else {
                    // With `WPClipItemInfo`, type 1 takes its length from the copy length, while
                    // type 0 still pastes the string and uses its length (0 for a null string).
                    if (getLinkType() != 0) {
                        endPosition = ((WPClipItemInfo) pasteInfo).getCopyLength();
                    }
                    else {
                        text = clipContent.toString();

                        if (text == null) {
                            endPosition = 0;
                        }
                        else {
                            endPosition = text.length();
                        }
                    }
                }

                if (endPosition <= 0) {
                    return; // No point in replacing empty content
                }

            }
            else {
                return;
            }

            // Receives attributes copied from the text that follows the pasted content; it is
            // applied to the new content further down only when the replacement was not done in
            // place.
            final ESimpleAttributeSet leafNewAttr = new ESimpleAttributeSet();
            if (getLinkType() == 0) {
                if (text != null) {
                    // Type 0 first tries `replaceText` in place; success sets `isSelection`, which
                    // skips the attribute and removal steps below. On failure the text is inserted
                    // at the start through the presentation or word paste handler with paste
                    // suppression on, `endPosition` takes the inserted length, and the old text
                    // remains after it until it is removed below.
                    long length = endPos - startPox;
                    if (doc.replaceText(startPox, length, text)) {
                        isSelection = true;
                    }
                    else {
                        PasteLinkHelper.setSuppressed(true);
                        if (linkable.getType() == 0) {
                            if (TextControl.isPresentationType(doc.getContentType())) {
                                endPosition = PGRenderUtils.getPasteHandler()
                                        .pastelinkString(editor, startPox, text);
                            }
                            else {
                                endPosition = WPClipManager.INSTANCE.pasteLinkString(editor, startPox, text);
                            }
                        }
                        else {
                            if (TextControl.isPresentationType(doc.getContentType())) {
                                endPosition = PGRenderUtils.getPasteHandler()
                                        .pastelinkString(editor, startPox, (ClipItem) sourceObj);
                            }
                            else {
                                endPosition = WPClipManager.INSTANCE.pasteLinkClip(editor, startPox, (ClipItem) sourceObj);
                            }
                        }
                        PasteLinkHelper.setSuppressed(false);

                        // Offset just past the old text, which now follows the inserted text. With
                        // start 10, 4 inserted characters and an old length of 6, the attributes
                        // of the leaf at 20 are copied. A failure to read them leaves the set
                        // empty.
                        long caretEndPos = startPox + endPosition + length;
                        try {
                            leafNewAttr.setAttributes(doc.getLeaf(caretEndPos).getAttributes().getAttributes(doc));
                        }
                        catch (Exception e) { }

                    }
                }
                else {
                    endPosition = 0;
                }

            }
            else {

                // Type 1 with a blank plain-text source is handled like type 0: the range is first
                // replaced in place, and if that fails a single space is pasted.
                if (linkable.getType() == 0 && (text == null || text.equals(" ") || text.length() == 0)) {
                    if (doc.replaceText(startPox, endPos - startPox, text)) {
                        isSelection = true;
                    }
                    else {
                        PasteLinkHelper.setSuppressed(true);
                        if (TextControl.isPresentationType(doc.getContentType())) {
                            endPosition = PGRenderUtils.getPasteHandler()
                                    .pastelinkString(editor, startPox, " ");

                        }
                        else {
                            endPosition = WPClipManager.INSTANCE.pasteLinkString(editor, startPox, " ");
                        }
                        PasteLinkHelper.setSuppressed(false);

                    }
                }
                else {
                    // General type 1 paste, run with paste suppression on. In word documents, an
                    // open comment-shape edit is stopped first and the comment end is stored in
                    // PM2 as `pmIndex`, so that `applyLink` can put the caret there afterwards. A
                    // failed `pasteLink` turns suppression off and returns without changing the
                    // pair.
                    PasteLinkHelper.setSuppressed(true);
                    if (TextControl.isPresentationType(doc.getContentType())) {
                        endPosition = PGRenderUtils.getPasteHandler()
                                .pastelinkText(editor, startPox, endPos, (ClipItem) sourceObj, false);

                    }
                    else {
                        WPShapeMediator mediator = (WPShapeMediator) editor.getMediator();
                        CommentHandler commentHandler = (CommentHandler) doc.getHandler(3);
                        ShapeObject textObject = commentHandler.getEditCommentShape(editor);
                        if (textObject != null && (mediator.getView().isEditing() == true)) {
                            mediator.getView(editor).stopEdit();
                            editor.getCaret().reset();
                            long startOffset = doc.getPosition(textObject.getWpCommentEnd());
                            pmIndex = ((WPDocument) doc).getPM2().addPosition(startOffset, false);
                        }

                        if (!WPClipManager.INSTANCE.pasteLink(editor, (ClipItem) sourceObj, startPox)) {
                            PasteLinkHelper.setSuppressed(false);
                            return;
                        }

                        // The new length is the paste end minus the start; for example, a paste
                        // end of 25 at start 10 gives 15. If the paste end is not past the start,
                        // the text length is used, or 1 when there is no text.
                        if (WPClipManager.INSTANCE.getPasteEnd() > startPox) {
                            endPosition = WPClipManager.INSTANCE.getPasteEnd() - startPox;
                        }
                        else {
                            int len = (text == null || text.length() == 0) ? 1 : text.length();
                            endPosition = len;
                        }
                    }
                    PasteLinkHelper.setSuppressed(false);

                    // When the clip carries `WPClipItemInfo`, its reported length replaces
                    // whatever length the paste produced.
                    if (((ClipItem) sourceObj).getAssistant() instanceof WPClipItemInfo) {
                        endPosition = ((WPClipItemInfo) ((ClipItem) sourceObj).getAssistant()).getLengths();
                    }

                    isSelection = false;

                }
            }

            // Moves this pair's start ID onto the start of the new content, so the range begins
            // where the inserted text begins.
            doc.getPM().setPosition(positions.get(position).intValue(), startPox);

            // When the content was inserted and not replaced in place, the new span gets the link
            // column as its attribute target and its revision data cleared. In word documents list
            // numbering is updated for any lists it covers, except when the start lies in area
            // index 5. The old text that follows the new content is then removed.
            if (!isSelection) {
                WPStyleManager attrMgr = (WPStyleManager) doc.getAttributeStyleManager();
                attrMgr.setTarget(leafNewAttr, getColNumber());

                ArrayList<Integer> arrayList = null;
                attrMgr.setRevision(leafNewAttr, null);

                doc.setLeafAttributes(startPox, endPosition, leafNewAttr);

                //列表处理
                if (TextControl.isWordType(doc.getContentType())) {
                    boolean isnot = ElementFactory.getAreaIndex(startPox) == 5;
                    if (!isnot) {
                        arrayList = BNUtility.getSelectListArray(doc, startPox, startPox + endPosition, null);
                    }
                    boolean isOk = (arrayList != null && arrayList.size() > 0);
                    if (isOk) {
                        ListHandler handler = (ListHandler) doc.getHandler(5);
                        long[] ps = new long[]{startPox};
                        BNUtility.addListUpdateEdit(doc, handler, ps, arrayList, false, true);
                        handler.updateBNSequence(arrayList, false, ps, true);
                    }
                }

                boolean oldRun = PasteLinkRefresher.isRunning();
                PasteLinkRefresher.setVerbose(false);

                // Removes the old text length from just after the new content; with start 10, old
                // end 16 and 4 inserted characters, 6 characters are removed starting at 14. This
                // is skipped when nothing was inserted and the editor rejects an insert at the
                // start.
                if ((endPosition != 0) || (editor.checkInsert(startPox, 0L))) {
                    doc.remove(startPox + endPosition, endPos - startPox);

                }
                SimpleTextView textView = TextControl.getActiveView();
                // Hash codes are compared to tell whether the active view is this editor; if it
                // is, and the app type is 1, the mediator's state is synchronized with its
                // selection.
                if (textView != null && MainApp.getInstance().getAppType() == 1 && textView.hashCode() == editor.hashCode()) {
                    editor.getMediator().synchronizeState(editor.getMediator().getSelectedObjects());
                }
                PasteLinkRefresher.setVerbose(oldRun);
            }

            // The undo history for this target is cleared after each type 0 or 1 rewrite.
            clearUndoState(doc);

        }
        else if (getLinkType() == 9) {

            // The range model stored in this link's column is refreshed. `Integer.MAX_VALUE` as
            // origin range marks a model whose original range was never stored; in that case the
            // current corners are saved in the aux sheet and their index is kept. The model then
            // takes the source range's corners and source link and is written back.
            Object cellObject = doc.getAuxSheet().getCellObject(86, getColNumber());
            if (cellObject instanceof LinkRangeModel) {
                LinkRangeModel linkRange = (LinkRangeModel) cellObject;

                if (linkRange.getOriginRange() == Integer.MAX_VALUE) {
                    int c = doc.getAuxSheet().setCellObject(96,
                            new BasicRange(linkRange.getStartRow(), linkRange.getStartColumn(),
                                    linkRange.getEndRow(), linkRange.getEndColumn()));
                    linkRange.setOriginRange(c);
                }
                Object source = linkable.getSource();
                if (source instanceof BasicRange) {
                    BasicRange range = (BasicRange) source;
                    linkRange.setStartRow(range.getStartRow());
                    linkRange.setStartColumn(range.getStartColumn());
                    linkRange.setEndRow(range.getEndRow());
                    linkRange.setEndColumn(range.getEndColumn());
                    linkRange.setSSLinkObj(linkable);

                    doc.getAuxSheet().modifyCellObject(86, getColNumber(), linkRange);
                }
            }

            // Paragraph attributes are reset on one character at the start and a layout is
            // requested, but only when an editor exists.
            if (editor != null) {
                doc.setParagraphAttributes(startPox, 1L, new ESimpleAttributeSet());
                TextControl.notifyLayout(editor, startPox, 2L);
            }

        }
        else if (getLinkType() == 7) {
            // Cross-reference links refresh themselves from the range start.
            CrossRefHandler crossRefHnalder = (CrossRefHandler) doc.getHandler(15);

            crossRefHnalder.autoUpdate(startPox);
        }
    }

    /**
     * 删除指定的两个位置, 返回其可undo的Edit.
     * 
     * @param minPos 范围起点的位置ID.
     * @param maxPos 范围终点的位置ID.
     * @return 可undo的Edit 可能是NULL的
     */
    public UndoEdit2 removePositionsEdit(int minPos, int maxPos) {

        // Removes one start/end pair by ID value. `Vector.remove(Object)` deletes the first entry
        // equal to each ID, not the entry at an index. Copies of the vector before and after the
        // removal go into the returned `LinkUndoEdit`. Null is returned when there is no document
        // or no positions.
        Document2 doc = resolveDocument();
        boolean resetFlag = editDocStarted;
        if (doc == null) {
            return null;
        }

        if (positions != null && positions.size() > 0) {
            Vector<Integer> oldPositions = new Vector<Integer>(positions.size());
            int index;
            for (index = 0; index < positions.size(); index++) {
                oldPositions.add(positions.get(index));
            }
            positions.remove(new Integer(minPos));
            positions.remove(new Integer(maxPos));
            Vector<Integer> newOld = new Vector<Integer>(positions.size());
            for (index = 0; index < positions.size(); index++) {
                newOld.add(positions.get(index));
            }
            UndoEdit2 edit = new LinkUndoEdit(doc.getAuxSheet(), this, oldPositions, newOld);
            endDocEdit(doc, resetFlag);
            return edit;
        }
        endDocEdit(doc, resetFlag);
        return null;
    }

    /**
     * Finds the document the position IDs belong to. With a linked text object, each call begins
     * an edit on that object, returns its document, and sets `editDocStarted` when the object was
     * not already editing. Otherwise `editDocStarted` keeps its old value, which `endDocEdit`
     * ignores because it also requires a linked text object. The cached document is reused while
     * valid; if not, it is looked up by the offset of the first stored position ID (or
     * `startPosition`, or 0).
     */
    protected Document2 resolveDocument() {
        if (getLinkedObject() != null && (linkedObject.getDataByPointer() instanceof TextObject)) {
            editDocStarted = !((TextObject) linkedObject.getDataByPointer()).isEditDoc();
            return ((TextObject) linkedObject.getDataByPointer()).beginEditDoc();
        }
        else {
            if (document != null) {
                // A document whose sys sheet or that sheet's parent is null has been closed, so
                // the cache is cleared and looked up again.
                if (document.getSysSheet() == null || (document.getSysSheet() != null && document.getSysSheet().getParent() == null)) {
                    document = null;
                }
            }
            if (document == null) {
                SheetContainer binder = DoorsRegistry.findBook(getTargetBinderName());
                if (binder != null) {
                    DoorsSheet sheet = binder.getDoorsSheet(getSheetID());
                    // The offset used for the lookup comes from the first start ID when at least
                    // one pair exists, then from `startPosition` when it is set, and is 0
                    // otherwise; it is also 0 when the sheet or its aux sheet is missing.
                    if (sheet != null && sheet.getAuxSheet() != null) {
                        if (positions != null && positions.size() > 1) {
                            document = PasteLinkUtils
                                    .getDocumentForSheetAt(
                                            getTargetBinderName(),
                                            getSheetID(),
                                            DocDataHelper.toOffset(
                                                    positions.get(0),
                                                    sheet.getAuxSheet()),
                                            getObjectID());
                        }
                        else {
                            if (startPosition == 0) {
                                document = PasteLinkUtils.getDocumentForSheetAt(
                                        getTargetBinderName(), getSheetID(), 0, getObjectID());
                            }
                            else {
                                document = PasteLinkUtils
                                        .getDocumentForSheetAt(
                                                getTargetBinderName(),
                                                getSheetID(),
                                                DocDataHelper.toOffset(startPosition,
                                                        sheet.getAuxSheet()),
                                                getObjectID());
                            }
                        }
                    }
                    else {
                        document = PasteLinkUtils.getDocumentForSheetAt(getTargetBinderName(), getSheetID(), 0, getObjectID());
                    }
                }
            }
            return document;
        }
    }

    /**
     * Ends the text object's edit only when `resetFlag` is true and a linked text object still
     * exists, matching the `beginEditDoc` that `resolveDocument` started.
     */
    protected void endDocEdit(Document2 doc, boolean resetFlag) {
        if (resetFlag && linkedObject != null && (linkedObject.getDataByPointer() instanceof TextObject)) {
            ((TextObject) linkedObject.getDataByPointer()).endEditDoc(doc);
        }
    }

    /**
     * Range links (type 9) return the value cached by `getStartPosition` without resolving. Other
     * types return the live offset of the end ID, or -1 when no document is found.
     */
    public long getEndPosition() {
        if (getLinkType() == 9) {
            return cachedEndPosition;
        }
        Document2 doc = resolveDocument();
        boolean resetFlag = editDocStarted;
        if (doc == null) {
            return -1;
        }

        long pos = doc.getPosition(endPosition);
        endDocEdit(doc, resetFlag);

        return pos;
    }

    /**
     * After the superclass restore, the saved IDs are turned back into live state. Type 12 packs
     * the first entry into the high 32 bits and adds the second, so 2 and 5 become
     * 0x0000000200000005. Every other type copies the array into a new `positions` vector in the
     * same order.
     */
    @Override
	public void adjustAfterOpen(DoorsSheet sysSheet, int row, int col) {
        super.adjustAfterOpen(sysSheet, row, col);
        int i;
        if (savedPositions != null && savedPositions.length > 0) {
            if (getLinkType() == 12) {
                packedPositions = (((long)savedPositions[0] << 32) + savedPositions[1]);
            }
            else {
                positions = new Vector<Integer>(savedPositions.length);
                for (i = 0; i < savedPositions.length; i++) {
                    positions.add(Integer.valueOf(savedPositions[i]));
                }
            }
        }
        getCol();
    }

    /**
     * Turns live state into `savedPositions` before saving. Type 12 splits `packedPositions` back
     * into its high and low 32-bit halves. Other types copy every ID in order, and a null or empty
     * vector saves null, so reopening leaves `positions` unset.
     */
    @Override
	public void adjustBeforeSave(DoorsSheet sysSheet, int row, int col) {
        super.adjustBeforeSave(sysSheet, row, col);
        int i;
        if (getLinkType() == 12) {
            savedPositions = new int[2];
            savedPositions[0] = (int) (packedPositions >> 32);
            savedPositions[1] = (int) (packedPositions);
        }
        else if (positions != null && positions.size() > 0) {
            int count = positions.size();
            if (count > 0) {
                savedPositions = new int[count];
                for (i = 0; i < count; i++) {
                    savedPositions[i] = positions.get(i);
                }
            }
        }
        else {
            savedPositions = null;
        }
    }

    /**
     * Does nothing when the link has no positions; otherwise, when it is bound to a shape, the
     * link is removed from that shape's cell.
     */
    @Override
    public void update2() {
        if (positions == null) {
            return;
        }
        else {
            if (getLinkedObject() != null) {
                PasteLinkUtils.removeLinkFromCell(linkedObject);
            }
        }
    }

    /**
     * 增加一个范围. 此函数不会合并范围.
     * 
     * @param minPos 范围的最小值.
     * @param maxPos 范围的最大值.
     * @return 可undo的Edit. 可能为NULL.
     */
    public UndoEdit2 addPositionsEdit(int minPos, int maxPos) {
        // Appends one pair at the end of `positions` without checking for an equal pair already
        // present. The returned `LinkUndoEdit` holds null as the old state when this call creates
        // the vector, and a copy of the previous vector otherwise.
        Document2 doc = resolveDocument();
        boolean resetFlag = editDocStarted;
        if (doc == null) {
            return null;
        }

        UndoEdit2 edit = null;
        int index;
        if (positions == null) {
            positions = new Vector<Integer>(2);
            positions.add(Integer.valueOf(minPos));
            positions.add(Integer.valueOf(maxPos));
            Vector<Integer> newOld = new Vector<Integer>(positions.size());
            for (index = 0; index < positions.size(); index++) {
                newOld.add(positions.get(index));
            }
            edit = new LinkUndoEdit(doc.getAuxSheet(), this, null, newOld);
        }
        else {
            Vector<Integer> oldPositions = new Vector<Integer>(positions.size());
            for (index = 0; index < positions.size(); index++) {
                oldPositions.add(positions.get(index));
            }

            positions.add(Integer.valueOf(minPos));
            positions.add(Integer.valueOf(maxPos));

            Vector<Integer> newOld = new Vector<Integer>(positions.size());
            for (index = 0; index < positions.size(); index++) {
                newOld.add(positions.get(index));
            }

            edit = new LinkUndoEdit(doc.getAuxSheet(), this, oldPositions, newOld);
        }

        endDocEdit(doc, resetFlag);
        return edit;
    }

    /**
     * Returns the offsets of every pair, in stored order, and removes from `positions` any pair
     * whose start or end now resolves to a negative offset. Null is returned when there is no
     * document, no positions, or an exception occurs.
     */
    public Vector<Long> getLinkPositions() {
        try {
            Document2 doc = resolveDocument();
            boolean resetFlag = editDocStarted;
            if (doc == null || positions == null) {
                endDocEdit(doc, resetFlag);
                return null;
            }

            Vector<Long> pos = new Vector<Long>(positions.size());
            for (int i = 0; i < positions.size(); i++) {
                if (doc.getPosition(positions.get(i)) < 0) { // The text has been deleted.
                    // A deleted start removes its own pair at `i`. A deleted end removes the pair
                    // starting at `i - 1` and also drops the start offset already added to the
                    // result. In both cases the index steps back so the loop continues at the
                    // first entry that follows.
                    if (i % 2 == 0) {
                        positions.remove(i);
                        positions.remove(i);
                    }
                    else {
                        positions.remove(i - 1);
                        positions.remove(i - 1);
                        pos.remove(pos.size() - 1);
                        // For example, with IDs [a, b, c, d] and d deleted: at `i` = 3 the entries
                        // at 2 are removed, c's offset is dropped, and `i` becomes 1, so the loop
                        // stops after the next increment.
                        i--;
                    }
                    i--;
                }
				else {
                    // A range link reports its end as one past its start
                    pos.add(i == 1 && getLinkType() == 9
                            ? Long.valueOf(pos.get(0).longValue() + 1)
                            : Long.valueOf(doc.getPosition(positions.get(i))));
                }
            }
            endDocEdit(doc, resetFlag);
            return pos;
        }
        catch (Exception e) {
            // ignore
        }
        return null;
    }

    /**
     * Returns null when the link has no positions. With `PasteLinkFlags` enabled, a copy is made
     * with its own copy of the position vector and no cached shape or document, so it will look
     * them up again. With the flag off, this same instance is returned.
     */
    @Override
    public Object clone() {
        if (positions == null) {
            return null;
        }

        if (PasteLinkFlags.getEnabled()) {
            WPPasteLink link = (WPPasteLink) super.clone();
            link.setPosition((Vector<Integer>) positions.clone());
            link.linkedObject = null;
            link.document = null;
            return link;
        }
        else {
            return this;
        }
    }

    /**
     * On closing, pairs whose start is not before their end are removed. Range links (type 9) have
     * every remaining range disconnected, and the undo history is cleared after each one.
     */
    @Override
    public void closeFile(DoorsWorkbook sourceBinder, boolean beforeSave) {

        if (positions == null || positions.size() < 2) {
            return;
        }
        Document2 viewDoc = resolveDocument();
        boolean rememberFlag = editDocStarted;
        if (viewDoc == null) {
            return;
        }

        for (int i = 0; i < positions.size(); i++) {
            // The post-increment inside `get` plus the loop's own increment make each pass read
            // one whole pair.
            long positionF = viewDoc.getPosition(positions.get(i++));

            long positionL = viewDoc.getPosition(positions.get(i));

            if (positionF >= positionL) {
                positions.remove(i - 1);
                positions.remove(i - 1);
                // Stepping back by 2 makes the loop's increment land on the same index, which now
                // holds the next pair; for example, `i` goes from 1 to -1 and then back to 0.
                i = i - 2;
            }
            else if (getLinkType() == 9) {
                LinkRangeUtil.disConnectLR(PasteLinkUtils.findTextView(
                        getTargetBinderName(), getSheetID(), positionF,
                        getObjectID()), viewDoc, positionF, positionL);
                clearUndoState(viewDoc);
            }
        }
        endDocEdit(viewDoc, rememberFlag);
        return;
    }

    /**
     * `index` counts pairs, not IDs; pair 1 uses the IDs at 2 and 3, and an index outside
     * `0..count-1` is ignored.
     */
    @Override
    public void disConnection(int index) {
        if (index >= 0 && index < positions.size() / 2) {
            disconnectPositions(positions.get(index * 2), positions
                    .get(index * 2 + 1));
        }
    }

    @Override
    public void dispose() {
        // Drops the cached document and shape after the superclass clean-up.
        super.dispose();
        document = null;
        linkedObject = null;

    }

    /**
     * Adds a range of text to the link.
     *
     * @param startPos the first character of the range of text
     * @param endPos   the end of the range of text
     * @return the undo edit for the added positions, or null
     */

    public UndoEdit2 addRangeLink(long startPos, long endPos) {
        // Adds a range given by offsets. New position IDs are created in the resolved document.
        // When the binder's default range-start sheet exists and this link has a column, that
        // cell's current unit is recorded in a fired `LinkUndoEdit` and replaced with this link's
        // cell address. The pair is then appended through `addPositionsEdit`, and its edit is
        // returned.
        UndoEdit2 addLinkEdit;
        Document2 viewDoc = resolveDocument();
        boolean mightHaveEditedDoc = editDocStarted;
        if (viewDoc == null)
            return null;
        int start = viewDoc.createPosition(startPos, true);
        int end = viewDoc.createPosition(endPos, false);

        DoorsSheet docInfo = viewDoc.getSysSheet().getParent().getDoorsSheet(
                DocPropertyTables.defaultRangeStart);
        if (docInfo != null) {
            if (getCol() >= 0) {
                CellAddress2 oldLink = getCellAddr();
                viewDoc.fireUndoableEditUpdate(new LinkUndoEdit(docInfo, true,
                        getRow(), getCol(), docInfo.getDoorsUnit(getRow(), getCol()), oldLink));
                docInfo.setDoorsUnit(getRow(), getCol(), oldLink);
            }

        }
        // The edit is ended before `addPositionsEdit`, which resolves and ends the document again
        // by itself.
        endDocEdit(viewDoc, mightHaveEditedDoc);

        // Add to the existing PasteLink and support undo/redo
        addLinkEdit = addPositionsEdit(start, end);
        return addLinkEdit;
    }

    /**
     * Number of pairs; 6 stored IDs give 3.
     */
    @Override
    public int getCount() {
        if (positions == null) {
            return 0;
        }
        return positions.size() / 2;
    }

    public Document2 getDocument() {
        return document;
    }

    @Override
    public int getDoorsObjectType() {
        return 3538944;
    }

    /**
     * Returns the live vector held by this link, so any change the caller makes alters the link
     * itself.
     */
    @Override
    public Vector<Integer> getPosition() {
        return positions;
    }

    /**
     * Opens the linked range at the given pair index after switching to the app. Type 6 drops the
     * cached shape so it is looked up again. The link handler opens the range only when both ends
     * resolve to offsets other than -1.
     */
    @Override
    public void goTo(int index) {

        goToApp();
        if (getLinkType() == 6) {
            linkedObject = null;
        }
        Document2 doc = resolveDocument();
        boolean changedEditDoc = editDocStarted;
        if (doc != null && positions != null && index >= 0
                && index < positions.size() / 2) {

            long minPos = doc.getPosition(positions.get(index * 2));
            long maxPos = doc.getPosition(positions.get(index * 2 + 1));

            // For a linked text object, when the range start is in the checked area type, the
            // value of bits 32 to 59 must be the same in the object's start offset and in the
            // range start; otherwise nothing is opened.
            if (getLinkedObject() != null
                    && ElementFactory.getAreaType(minPos) == 5764607523034234880L) {
                ShapeEditor sep = getLinkedObject().getDataByPointer();
                if (sep instanceof TextObject) {
                    long startOffset = ((TextObject) sep).getStartOffset();
                    int oldStartOffset = (int) ((startOffset
                            & 0xfffffffffffffffL) >> 32);
                    int newStartOffset = (int) ((minPos
                            & 0xfffffffffffffffL) >> 32);
                    if (oldStartOffset != newStartOffset) {
                        endDocEdit(doc, changedEditDoc);
                        return;
                    }
                }
            }

            PasteLinkHandler handler = (PasteLinkHandler) doc
                    .getHandler(1);
            if (minPos != -1 && maxPos != -1) {
                handler.openLink(PasteLinkUtils.getCurrentMediator(
                        getTargetBinderName(), getSheetID()), getLinkedObject(),
                        getSheetID(), minPos, maxPos);
            }
        }
        endDocEdit(doc, changedEditDoc);

    }

    /**
     * Forces `resolveDocument` and `getLinkedObject` to look the document and shape up again on
     * their next call.
     */
    public void resetCache() {
        linkedObject = null;
        document = null;
    }

    public int getObjectID() {
        return objectID;
    }

    /**
     * True when at least one pair still resolves to a range whose start lies before its end.
     * `getLinkPositions` has already removed pairs with deleted ends, and the `i++` inside `get`
     * steps through the offsets two at a time.
     */
    @Override
    public boolean hasLink() {
        Vector<Long> startPortions = getLinkPositions();
        if (startPortions == null) {
            return false;
        }
        else {
            for (int i = 0; i < startPortions.size(); i++) {
                if (startPortions.get(i++) < startPortions.get(i))
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns the live offset of the start ID, or -1 when no document is found. For range links
     * (type 9) it also caches the start plus one as the end, so a start of 120 makes
     * `getEndPosition` return 121.
     */
    public long getStartPosition() {
        Document2 doc = resolveDocument();
        boolean resetFlag = editDocStarted;
        if (doc == null) {
            return -1;
        }

        long pos = doc.getPosition(startPosition);
        endDocEdit(doc, resetFlag);

        if (getLinkType() == 9) {
            cachedEndPosition = pos + 1;
        }

        return pos;
    }

    /**
     * Returns the index of the first pair whose range contains `pos`, with the start inclusive and
     * the end exclusive. For pairs 10..20 and 30..40, `pos` 35 is matched when `i` reaches the end
     * ID at 3, which gives (3 - 1) / 2 = 1. No match, no positions and no document all return 0,
     * the same as a match on the first pair.
     */
    public int indexOfPosition(long pos) {
        int index = 0;
        if (positions != null && positions.size() > 0) {
            Document2 doc = resolveDocument();

            boolean resetFlag = editDocStarted;
            if (doc == null) {
                return index;
            }

            for (int i = 0; i < positions.size(); i++) {
                long minP = doc.getPosition(positions.get(i++));
                if (minP <= pos) {
                    long maxP = doc.getPosition(positions.get(i));
                    if (maxP > pos) {
                        index = (i - 1) / 2;
                        break;
                    }
                }
            }
            endDocEdit(doc, resetFlag);
        }
        return index;
    }

    /**
     * @return Returns the object.
     */
    protected ShapeObject getLinkedObject() {
        // Looks the shape up by binder, sheet and `objectID` only when an ID is set and nothing is
        // cached; -1 always yields null.
        if (objectID != -1 && linkedObject == null) {
            linkedObject = PasteLinkUtils.findLinkObjectByBinder(getTargetBinderName(), getSheetID(), objectID);
        }
        return linkedObject;
    }

    /**
     * Gets the editDocStarted.
     *
     * @return the editDocStarted
     */
    protected boolean isEditDocStarted() {
        return editDocStarted;
    }

    /**
     * Operator 0 rebinds the shape ID (and clears the caches), 1 clears the caches, and 3 calls
     * `update()` for range links only; other operators are ignored.
     */
    @Override
    public void linkOperate(int operator, Object... arg) {
        switch (operator) {
            case 0:
                setObjectID(((Integer) arg[0]).intValue());
                break;
            case 1:
                resetCache();
                break;
            case 3:
                if (getLinkType() == 9) {
                    update();
                }
                break;
        }
    }

    /**
     * True when the shape binding matches (both unbound, or the very same cached shape instance),
     * and the source binder name, row and link type all agree with `linkable`.
     */
    public boolean matches(RangeLinkable linkable, ShapeObject obj, int type) {
        return ((obj == null && objectID == -1) || (obj != null && getLinkedObject() == obj))
                && Objects.equals(linkable.getSourceBinderName(), getSourceBinderName())
                && linkable.getRow() == getRow() && type == getLinkType();
    }

    /**
     * 返回增加起止位置的addPositionsEdit.
     * 
     * @param redo true to also set the link attributes on the range.
     * @return Link range edit.
     */
    public UndoEdit2 createRangeEdit(boolean redo) {
        // Converts the start and end IDs to offsets, and with `redo` writes this link's column
        // onto that range. It then appends the start and end IDs themselves (not new ones) as a
        // pair through `addPositionsEdit`.
        Document2 doc = resolveDocument();
        boolean resetFlag = editDocStarted;
        if (doc == null) {
            return null;
        }

        long startPos = doc.getPosition(startPosition);
        long endPos = doc.getPosition(endPosition);

        if (redo) {
            setRangeAttributes(doc, startPos, endPos, getColNumber());
        }

        endDocEdit(doc, resetFlag);

        return addPositionsEdit(startPosition, endPosition);
    }

    /**
     * Revalidates the link when a file opens. In presentations, outline sync is unlinked for the
     * whole run and linked again at the end. Pairs with either end at a negative offset are
     * removed. When the source binder is open and still has a cell for this link, the link is
     * refreshed from its source link. The refresh is skipped only when the source is in this same
     * binder and `updateValue` is true.
     */
    @Override
    public void openFile(DoorsWorkbook targeBinder, boolean updateValue) {

        Document2 viewDoc = resolveDocument();
        if (viewDoc != null && TextControl.isPresentationType(viewDoc.getContentType())) {
            PgTextUtils.unlinkOutlineSync(PGRenderUtils.getPresentationFromSheet(
                    viewDoc));
        }

        boolean reset = editDocStarted;
        if (viewDoc != null && positions != null) {
            int i = 0;
            while (i < positions.size()) {
                if (viewDoc.getPosition(positions.get(i)) >= 0 && viewDoc.getPosition(positions.get(i + 1)) >= 0) {
                    i += 2;
                    continue;
                }
                positions.remove(i);
                positions.remove(i);
            }
        }
        endDocEdit(viewDoc, reset);

        DoorsWorkbook sourceBinder = DoorsRegistry.findBook(getSourceBinderName());
        if (sourceBinder != null) {
            if (sourceBinder.getLinkManager().getLinkCellOf(this) == null) {
                return;
            }
            RangeLinkable link = sourceBinder.getLinkManager()
                    .getSourceLinkOf(this, false);
            if (link != null) {
                // The source link takes on this link's type before `update`, because `applyPaste`
                // switches on the type.
                link.setLinkType(getLinkType());
                if (!Objects.equals(link.getSourceBinderName(), getTargetBinderName())
                        || updateValue == false) {
                    this.update(link);

                }
            }
        }
        if (viewDoc != null && TextControl.isPresentationType(viewDoc.getContentType())) {
            PgTextUtils.linkOutlineSync(PGRenderUtils.getPresentationFromSheet(
                    viewDoc));
        }

    }

    /**
     * With exactly one pair, the existing IDs are moved to the new offsets. Any other state,
     * including several pairs, is replaced by a single new pair, so three stored ranges collapse
     * into one.
     */
    public void setRange(Document2 doc, long startPos, long endPos) {
        if (positions != null && positions.size() == 2) {
            doc.setPosition(positions.get(0), startPos);
            doc.setPosition(positions.get(1), endPos);
        }
        else {
            int start = doc.createPosition(startPos, true);
            int end = doc.createPosition(endPos, false);
            positions = new Vector<Integer>(2);
            positions.add(Integer.valueOf(start));
            positions.add(Integer.valueOf(end));
        }
    }

    /**
     * Creates a new end ID at `endPos` in the resolved document; nothing changes when no document
     * is found.
     */
    public void setEndPosition(long endPos) {
        Document2 doc = resolveDocument();
        boolean reset = editDocStarted;
        if (doc != null) {
            endPosition = doc.createPosition(endPos, false);
        }
        endDocEdit(doc, reset);
    }

    /**
     * Clearing both caches makes the next lookup find the shape and document for the new ID.
     */
    public void setObjectID(int objID) {
        this.objectID = objID;
        linkedObject = null;
        document = null;
    }

    /**
     * Creates a new start ID at `startPos`; nothing changes when no document is found.
     */
    public void setStartPosition(long startPos) {
        Document2 doc = resolveDocument();
        boolean reset = editDocStarted;
        if (doc != null) {
            startPosition = doc.createPosition(startPos, true);
        }
        endDocEdit(doc, reset);
    }

    /**
     * @param document the document to set
     */
    public void setDocument(Document2 document) {
        this.document = document;
    }

    /**
     * Stores a copy of the given vector so that later changes by the caller do not affect this
     * link; null is ignored.
     */
    @Override
    public void setPosition(Vector<Integer> position) {
        if (position != null) {
            positions = (Vector<Integer>) position.clone();
        }
    }

    /**
     * Handles deletion of the source. Pairs whose start is not before their end are removed. Range
     * links (type 9) have each remaining range disconnected and undo cleared. Cross-reference
     * links (type 7) have their link cell cleared and run `autoUpdate` with the handler's
     * `sourceDelete` flag set for that single call.
     */
    @Override
    public UndoEdit2 sourceDelete() {
        UndoEdit2 parentEdit = null;
        if (positions == null || positions.size() < 2) {
            return parentEdit;
        }
        Document2 viewDoc = resolveDocument();
        boolean isEditDoc = editDocStarted;
        if (viewDoc == null) {
            return parentEdit;
        }
        int index;
        for (index = 0; index < positions.size(); index += 2) {
            long positionF = viewDoc.getPosition(positions.get(index));
            long positionL = viewDoc.getPosition(positions.get(index + 1));

            if (positionF >= positionL) {
                positions.remove(index);
                positions.remove(index);
                // Stepping back by 2 lets the loop's `+= 2` revisit the index that the next pair
                // moved into.
                index = index - 2;
            }
            else if (getLinkType() == 9) {
                LinkRangeUtil.disConnectLR(PasteLinkUtils.findTextView(
                        getTargetBinderName(), getSheetID(), positionF,
                        getObjectID()), viewDoc, positionF, positionL);
                clearUndoState(viewDoc);
            }
            else if (getLinkType() == 7) {

                viewDoc.getAuxSheet().modifyCellObject(79, getColNumber(), null);
                CrossRefHandler refHandler = (CrossRefHandler) viewDoc.getHandler(15);
                refHandler.sourceDelete = true;
                refHandler.autoUpdate(positionF);
                refHandler.sourceDelete = false;
            }
        }

        endDocEdit(viewDoc, isEditDoc);
        return parentEdit;
    }

    /**
     * Removes pairs after the target text changes. A `long[]` selection removes every pair lying
     * entirely within `[selection[0], selection[1]]`, null removes every pair, and any other
     * object leaves the vector as it is. The position change and `buildDeleteEdit` are grouped in
     * one compound edit, and `buildDeleteEdit` adds detaching only when no pair is left.
     */
    @Override
    public UndoEdit2 targetDelete(Object obj) {
        if (positions == null) {
            return null;
        }
        Document2 viewDoc = resolveDocument();
        boolean isEditDoc = editDocStarted;
        if (viewDoc == null) {
            return null;
        }
        Vector<Integer> oldPositions = new Vector<Integer>(positions.size());
        int index;
        for (index = 0; index < positions.size(); index++) {

            oldPositions.add(positions.get(index));
        }
        if (obj instanceof long[]) {
            index = 0;
            while (index < positions.size()) {
                long pos1 = viewDoc.getPosition(positions.get(index++));
                long pos2 = viewDoc.getPosition(positions.get(index));
                long[] selection = (long[]) obj;
                if (pos1 >= selection[0] && pos2 <= selection[1]) {
                    positions.remove(index - 1);
                    positions.remove(index - 1);
                    // After a removal, the index returns to the removed pair's start slot: with
                    // `index` at 1 it becomes -1, and the increment below brings it back to 0,
                    // where the next pair now sits.
                    index = index - 2;
                }
                index++;
            }
        }
        else if (obj == null) {
            positions.removeAllElements();
        }
        ECompoundEdit parentEdit = null;
        parentEdit = new ECompoundEdit();
        Vector<Integer> newOld = new Vector<Integer>(positions.size());
        for (index = 0; index < positions.size(); index++) {
            newOld.add(positions.get(index));
        }
        UndoEdit2 edit = new LinkUndoEdit(viewDoc.getAuxSheet(), this, oldPositions, newOld);
        parentEdit.addEdit(edit);


        UndoEdit2 refEdit = buildDeleteEdit(viewDoc);
        parentEdit.addEdit(refEdit);
        parentEdit.end();
        endDocEdit(viewDoc, isEditDoc);
        // Range links get their old vector back after the edit is built, so in memory they keep
        // every pair while the returned edit still records the removal.
        if (getLinkType() == 9) {
            positions = oldPositions;

        }
        return parentEdit;
    }

    /**
     * Stores the source and refreshes every range through `applyLink`. When the selection is
     * locked, links other than range links (type 9) report success without refreshing. A null
     * source or missing positions is handled as a deleted source and also reports true.
     */
    @Override
    public boolean update(RangeLinkable linkable) {

        if (getLinkType() != 9 && PasteLinkFlags.getSelectionLocked()) {
            return true;
        }

        if (linkable == null || positions == null) {
            this.sourceDelete();
            return true;
        }

        sourceLink = linkable;
        return this.applyLink();
    }
}
