/*
 * Represents a pasted link whose source is a text range in a word-processing document, either in
 * the main text or inside a text-box shape. The range is kept as two position ids, so the document
 * moves them as text is edited. Each method that reads the document resolves it with
 * acquireDocument, copies editDocOpened at once, and hands that copy to releaseDocument. That
 * release ends a text-object edit session only if this acquire opened it. Registration in the
 * auxiliary sheet's row 80 gives the column number used by getProjectName and sourceDelete.
 */
package emo.wp.pastelink;

import app.editor.ShapeObject;
import doc.model.api.Document2;

import app.editor.EditorController;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.SheetContainer;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.file.formatinfo.FormatInfoHelper;
import emo.main.MainTool;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.system.link.ClipItem;
import emo.system.link.pastelink.DocumentLinkable;
import emo.system.link.pastelink.LinkUndoEdit;
import emo.system.link.pastelink.PasteLinkFlags;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.system.link.pastelink.RangeLink;
import emo.system.link.pastelink.RangeLinkable;
import emo.wp.control.TextObject;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.model.DocDataHelper;
import emo.wp.model.WPDocument;

import java.util.Objects;
import java.util.Vector;

public class TextPasteLink extends RangeLink {
    /**
     * Used only by moveRange: baseOffset is set by setBaseOffset, and length is the range size
     * captured by updateLength.
     */
    private transient long baseOffset;
    private transient long length;
    /**
     * Set by each acquireDocument call to whether that call opened the text object's edit
     * document. Callers copy it right away, because a nested acquire, such as getBookmarkName
     * inside getProjectName, overwrites it.
     */
    private transient boolean editDocOpened;
    /**
     * Cached source document; acquireDocument drops it once it no longer has a system sheet.
     */
    private transient Document2 document;
    // position ids of the linked range's end and start in the source document
    private int endPositionID;
    private transient ShapeObject m_shape;
    private int startPositionID;

    /**
     * -1 means the range is not inside a shape, so the main document of the sheet is used.
     */
    private int shapeID = -1;

    public TextPasteLink() {
    }

    /**
     * The document argument supplies only binder and sheet id; positions are read from whatever
     * acquireDocument resolves. pos1 and pos2 are mapped through getPM2 before position ids are
     * created, the same mapping matches uses for comparison.
     */
    public TextPasteLink(Document2 document, int pos1, int pos2, ShapeObject shape) {
        setBinder(document.getSysSheet().getParent());
        setSheetID(document.getSysSheet().getID());
        // Slide holders are not recorded, so such a link resolves through the registry like a
        // shapeless one.
        if (shape != null && !shape.isSlideHolder()) {
            this.shapeID = shape.getObjectID();
            this.m_shape = shape;
        }
        Document2 doc = acquireDocument();
        if (doc != null) {
            boolean flag = this.editDocOpened;
            long begin = ((WPDocument) doc).getPM2().getPosition(pos1);
            long end = ((WPDocument) doc).getPM2().getPosition(pos2);
            this.startPositionID = doc.createPosition(begin, false);
            this.endPositionID = doc.createPosition(end, false);
            releaseDocument(doc, flag);
        }
        // Drops the cache so later calls resolve the document afresh.
        this.document = null;
    }

    /**
     * Reuses existing position ids as given instead of creating new ones, and caches the document
     * directly.
     */
    public TextPasteLink(Document2 document, String bookmark, int sheetId, int shapeId, int beginPos, int endPos) {
        this.document = document;
        this.startPositionID = beginPos;
        this.endPositionID = endPos;
        this.shapeID = shapeId;
        setSheetID(sheetId);
        setBinder(document.getSysSheet().getParent());
    }

    /**
     * Returns the name of the first non-hidden bookmark whose start and end equal the link's
     * current start and end exactly, or null. The document is released on both exits.
     */
    private String getBookmarkName() {
        int i = 0;
        Document2 doc = acquireDocument();
        boolean flag = this.editDocOpened;
        if (doc != null && doc.existHandler(0)) {
            Bookmark[] bookmarks = ((BookmarkHandler) doc.getHandler(0)).getNotHideBookmark();
            if (bookmarks != null && bookmarks.length > 0) {
                while (i < bookmarks.length) {
                    if (bookmarks[i] != null && doc.getPosition(this.startPositionID) == bookmarks[i].getStart(doc) && doc.getPosition(this.endPositionID) == bookmarks[i].getEnd(doc)) {
                        releaseDocument(doc, flag);
                        return bookmarks[i].getName();
                    }
                    i++;
                }
            }
        }
        if (doc != null) {
            releaseDocument(doc, flag);
        }
        return null;
    }

    /**
     * A shape holding a TextObject takes priority and returns its edit document without touching
     * the cache. Otherwise the book is looked up by source binder name. When the sheet has an
     * auxiliary sheet, the start position id is converted to an offset there and passed along;
     * otherwise offset 0 is passed. Returns null if the book is not found or the document has lost
     * its system sheet.
     */
    private Document2 acquireDocument() {
        if (getShape() != null && (this.m_shape.getDataByPointer() instanceof TextObject)) {
            // True when no edit session was open, meaning beginEditDoc below starts one that
            // releaseDocument must end.
            this.editDocOpened = !((TextObject) this.m_shape.getDataByPointer()).isEditDoc();
            return ((TextObject) this.m_shape.getDataByPointer()).beginEditDoc();
        }
        if (this.document == null) {
            getBinder();
            SheetContainer binder = DoorsRegistry.findBook(getSourceBinderName());
            if (binder != null) {
                DoorsSheet ds = binder.getDoorsSheet(getSheetID());
                if (ds == null || ds.getAuxSheet() == null) {
                    this.document = PasteLinkUtils.getDocumentForSheetAt(getSourceBinderName(), getSheetID(), 0L, getShapeID());
                } else {
                    this.document = PasteLinkUtils.getDocumentForSheetAt(getSourceBinderName(), getSheetID(), DocDataHelper.toOffset(this.startPositionID, ds.getAuxSheet()), getShapeID());
                }
            }
        }
        Document2 doc = this.document;
        // A document without a system sheet is treated as detached and null is returned.
        if (doc != null && doc.getSysSheet() == null) {
            this.document = null;
        }
        return this.document;
    }

    /**
     * Redraws each target shape linked to this source. It skips those shown as an icon, renders
     * the source text view at the shape's width and height, and notifies the target mediator when
     * one exists. Nothing happens if the source sheet has no text view.
     */
    private void refreshLinkedObjects(DocumentLinkable source, Vector<Integer> objects) {
        SimpleTextView stv = PasteLinkUtils.getTextViewForSheet(getSourceBinderName(), getSheetID());
        if (stv == null) {
            return;
        }
        String name = source.getTargetBinderName();
        int sheetID = source.getSheetID();
        EditorController mediator = PasteLinkUtils.getCurrentMediator(name, sheetID);
        for (int i = 0; i < objects.size(); i++) {
            Integer integer = objects.get(i);
            ShapeObject shapeObject = PasteLinkUtils.findLinkObjectByBinder(name, sheetID, integer.intValue());
            if (shapeObject != null && shapeObject.getIsShowIcon() != 1) {
                com.android.java.awt.image.BufferedImage icon = FormatInfoHelper.createImage(stv, 0, (int) shapeObject.getWidth(), (int) shapeObject.getHeight());
                PasteLinkUtils.renderLinkPicture(MainTool.getCanvas(), shapeObject, icon, false);
                if (mediator != null) {
                    mediator.handleLink(0, shapeObject);
                }
            }
        }
    }

    /**
     * Registry-resolved documents need no release; only a text-object edit session this link
     * opened is ended.
     */
    private void releaseDocument(Document2 doc, boolean editDocOpened) {
        if (editDocOpened && this.m_shape != null && (this.m_shape.getDataByPointer() instanceof TextObject)) {
            ((TextObject) this.m_shape.getDataByPointer()).endEditDoc(doc);
        }
    }

    /**
     * Returns -1 when the document cannot be resolved.
     */
    public long getEndPosition() {
        Document2 doc = acquireDocument();
        boolean flag = this.editDocOpened;
        if (doc == null) {
            return -1L;
        }
        long pos = doc.getPosition(this.endPositionID);
        releaseDocument(doc, flag);
        return pos;
    }

    public int getShapeID() {
        return this.shapeID;
    }

    /**
     * Returns a clipboard copy of the linked text, or null if the document is missing, held by an
     * access thread, or the range is invalid.
     */
    @Override
    public ClipItem getSource() {
        Document2 doc = acquireDocument();
        boolean flag = this.editDocOpened;
        if (doc == null) {
            return null;
        }
        if (doc.getAccessThread() != null) {
            releaseDocument(doc, flag);
            return null;
        }
        long startPos = doc.getPosition(this.startPositionID);
        long endPos = doc.getPosition(this.endPositionID);
        // For sheets of app type 2 whose link lives in a text shape, a start before the shape's
        // text is moved forward and written back into the position id.
        if (getShape() != null && AttrUtil.getSheetAppType(getSheetID()) == 2) {
            ShapeObject shape = getShape();
            if (shape.getDataByPointer() instanceof TextObject) {
                // the range may not begin before the text object's own text
                long startOffset = ((TextObject) shape.getDataByPointer()).getStartOffset();
                if (startOffset > startPos) {
                    doc.getPM().setPosition(this.startPositionID, startOffset);
                    startPos = startOffset;
                }
            }
        }
        // Both ends must be in text ranges and inside the area that contains the start. For
        // example, start 10 and end 25 in area 5..30 copies 15 characters, while end 40 gives
        // null.
        if (doc.getTextRange(startPos) != null && doc.getTextRange(endPos) != null) {
            long areaStart = doc.getIterator(startPos).getAreaStartOffset(doc, startPos);
            long areaEnd = doc.getIterator(startPos).getAreaEndOffset(doc, startPos);
            if (startPos >= areaStart && endPos >= startPos && endPos <= areaEnd) {
                ClipItem item = new ClipItem();
                doc.copy(startPos, endPos - startPos, item);
                releaseDocument(doc, flag);
                return item;
            }
        }
        releaseDocument(doc, flag);
        return null;
    }

    public long getStartPosition() {
        Document2 doc = acquireDocument();
        boolean flag = this.editDocOpened;
        if (doc == null) {
            return -1L;
        }
        long pos = doc.getPosition(this.startPositionID);
        releaseDocument(doc, flag);
        return pos;
    }

    /**
     * Looks up the shape lazily by id and caches it until setShapeID, clone or dispose clears it.
     */
    public ShapeObject getShape() {
        if (this.shapeID != -1 && this.m_shape == null) {
            this.m_shape = PasteLinkUtils.findLinkObjectByBinder(getSourceBinderName(), getSheetID(), this.shapeID);
        }
        return this.m_shape;
    }

    /**
     * If the document cannot be resolved, both positions are -1 and the length becomes 0.
     */
    public void updateLength() {
        this.length = getEndPosition() - getStartPosition();
    }

    /**
     * Call setBaseOffset and updateLength first. With baseOffset 100, offset 20 and length 15,
     * start moves to 120 and end to 135. The given document is used rather than acquireDocument.
     */
    public void moveRange(Document2 document, long offset) {
        document.getPM().setPosition(this.startPositionID, this.baseOffset + offset);
        document.getPM().setPosition(this.endPositionID, offset + this.baseOffset + this.length);
    }

    public void clearDocument() {
        this.document = null;
    }

    public void setBaseOffset(long offset) {
        this.baseOffset = offset;
    }

    /**
     * With paste links disabled the same instance is returned. Otherwise the copy's cached shape
     * and document are cleared so it resolves its own.
     */
    @Override
    public Object clone() {
        if (PasteLinkFlags.getEnabled()) {
            TextPasteLink link = (TextPasteLink) super.clone();
            link.m_shape = null;
            link.document = null;
            return link;
        }
        return this;
    }

    @Override
    public void dispose() {
        super.dispose();
        this.document = null;
        this.m_shape = null;
    }

    /**
     * Compares resolved current positions, so both links' documents are acquired; two unresolvable
     * links of the same ids compare equal with positions -1.
     */
    @Override
    public boolean equals(RangeLinkable linkable) {
        if (linkable instanceof TextPasteLink) {
            TextPasteLink link = (TextPasteLink) linkable;
            if (Objects.equals(getSourceBinderName(), link.getSourceBinderName()) && this.shapeID == link.getShapeID() && getSheetID() == link.getSheetID() && getStartPosition() == link.getStartPosition() && getEndPosition() == link.getEndPosition()) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public int getDoorsObjectType() {
        return 3604480;
    }

    /**
     * Returns " " when no document resolves. Otherwise it returns a bookmark-based name if a
     * bookmark spans exactly this range, else a link name built from the sheet name and column
     * number plus one.
     */
    @Override
    public String getProjectName() {
        Document2 doc = acquireDocument();
        boolean flag = this.editDocOpened;
        if (doc == null) {
            return " ";
        }
        String projectName = doc.getSysSheet().getName();
        // Released before getBookmarkName, which acquires the document again.
        releaseDocument(doc, flag);
        String name = TextControl.buildLinkName(projectName, "!LINK", String.valueOf(getColNumber() + 1));
        String bookmark = getBookmarkName();
        if (bookmark != null) {
            projectName = TextControl.buildBookmarkName(projectName, bookmark);
        } else {
            projectName = name;
        }
        return projectName;
    }

    @Override
    public BasicRange getRange() {
        return null;
    }

    @Override
    public int getType() {
        return 1;
    }

    /**
     * Switches to the source application, then asks the document's handler 1 to open the current
     * start..end range.
     */
    @Override
    public void goTo() {
        goToApp();
        Document2 doc = acquireDocument();
        boolean flag = this.editDocOpened;
        if (doc == null) {
            return;
        }
        long startPos = doc.getPosition(this.startPositionID);
        long endPos = doc.getPosition(this.endPositionID);
        PasteLinkHandler handler = (PasteLinkHandler) doc.getHandler(1);
        handler.openLink(PasteLinkUtils.getCurrentMediator(getSourceBinderName(), getSheetID()), getShape(), getSheetID(), startPos, endPos);
        releaseDocument(doc, flag);
    }

    /**
     * Shape identity is checked first: a null target matches only shapeless links. Then both
     * positions are compared after the same getPM2 mapping as the constructor; false if no
     * document resolves.
     */
    public boolean matches(ShapeObject target, int pos1, int pos2) {
        boolean ret = false;
        if ((target != null && this.shapeID == target.getObjectID()) || (target == null && this.shapeID == -1)) {
            boolean equals;
            Document2 document = acquireDocument();
            boolean flag = this.editDocOpened;
            if (document == null) {
                equals = false;
            } else if (document.getPosition(this.startPositionID) != ((WPDocument) document).getPM2().getPosition(pos1)) {
                equals = false;
            } else {
                equals = document.getPosition(this.endPositionID) == ((WPDocument) document).getPM2().getPosition(pos2);
            }
            releaseDocument(document, flag);
            return equals;
        }
        return ret;
    }

    /**
     * Clears the cached shape and document so both are looked up again under the new id.
     */
    public void setShapeID(int id) {
        this.shapeID = id;
        this.m_shape = null;
        this.document = null;
    }

    /**
     * Only a WPPasteLink whose target is this source's binder and sheet can intersect. Its
     * position is tested in order: touching our start, its positions, its position list, then the
     * anchor of its top-level shape.
     */
    @Override
    public boolean intersect(DocumentLinkable linkable) {
        if (!(linkable instanceof WPPasteLink)) {
            return false;
        }
        WPPasteLink wpPasteLink = (WPPasteLink) linkable;
        if (Objects.equals(getSourceBinderName(), wpPasteLink.getTargetBinderName()) && getSheetID() == wpPasteLink.getSheetID()) {
            long long1 = getStartPosition();
            long long2 = getEndPosition();
            long long3 = wpPasteLink.getStartPosition();
            long long4 = wpPasteLink.getEndPosition();
            // For our range 10..20, a link ending at 10 counts as touching.
            if (long4 == long1) {
                return true;
            }
            // An empty link at 10..19 counts, and so does a non-empty link starting at 10, or
            // within 11..20.
            if ((long3 == long4 && long3 >= long1 && long3 < long2) || (long3 != long4 && ((long3 > long1 && long4 <= long2) || long3 == long1))) {
                return true;
            }
            // Non-empty links crossing a boundary count, for example 5..12 crosses start 10 and
            // 15..25 crosses end 20.
            if ((long3 != long4 && long3 < long1 && long4 > long1) || (long3 != long4 && long3 < long2 && long3 >= long1 && long4 > long2)) {
                return true;
            }
            // Entries are read as start/end pairs, with i advanced twice per iteration, and tested
            // with the usual half-open overlap.
            Vector<Long> positions = wpPasteLink.getLinkPositions();
            if (positions != null && positions.size() > 0) {
                int size = positions.size();
                for (int i = 0; i < size; i++) {
                    long pos1 = positions.get(i).longValue();
                    i++;
                    long pos2 = positions.get(i).longValue();
                    if (pos1 < long2 && pos2 > long1) {
                        return true;
                    }
                }
            }
            try {
                ShapeObject shapeObject = wpPasteLink.getLinkedObject();
                // Climbs to the outermost parent shape of the linked object.
                while (true) {
                    if (shapeObject == null) {
                        break;
                    } else if (shapeObject.getParentObject() == null) {
                        break;
                    } else {
                        shapeObject = (ShapeObject) shapeObject.getParentObject();
                    }
                }
                if (shapeObject != null) {
                    Document2 targetDocument = wpPasteLink.resolveDocument();
                    if (targetDocument == null) {
                        return false;
                    }
                    boolean isEditDocStarted = wpPasteLink.isEditDocStarted();
                    // Only in Word-type content is the top shape's anchor position checked against
                    // our half-open range. Each path that acquired the target document ends its
                    // edit session.
                    if (TextControl.isWordType(targetDocument.getContentType())) {
                        int id = shapeObject.getPositionID();
                        if (id >= 0) {
                            long offset = targetDocument.getPosition(id);
                            if (offset >= 0 && offset >= long1 && offset < long2) {
                                wpPasteLink.endDocEdit(targetDocument, isEditDocStarted);
                                return true;
                            }
                        }
                        wpPasteLink.endDocEdit(targetDocument, isEditDocStarted);
                    }
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Operator 0 sets the shape id from an Integer, 1 drops the cached document, 3 redraws linked
     * objects, and others are ignored.
     */
    @Override
    public void linkOperate(int operator, Object... params) {
        switch (operator) {
            case 0:
                setShapeID(((Integer) params[0]).intValue());
                return;
            case 1:
                clearDocument();
                return;
            case 2:
            default:
                return;
            case 3:
                refreshLinkedObjects((DocumentLinkable) params[0], (Vector) params[1]);
                return;
        }
    }

    @Override
    public UndoEdit2 registSource() {
        Document2 doc = acquireDocument();
        boolean flag = this.editDocOpened;
        if (doc == null) {
            return null;
        }
        // The column returned for row 80 becomes this link's column number. getProjectName and
        // sourceDelete rely on it, so this must run before them.
        setColNumber(doc.getAuxSheet().setCellObject(80, this));
        // Undo record of the cell changing from null to this link.
        LinkUndoEdit edit = new LinkUndoEdit(doc.getAuxSheet(), false, 80, getColNumber(), null, this);
        releaseDocument(doc, flag);
        return edit;
    }

    public void setDocument(Document2 document) {
        this.document = document;
    }

    /**
     * Empties this link's row-80 cell and removes its source entry from the link manager. Both
     * undo records go into one compound edit, closed before it is returned.
     */
    @Override
    public UndoEdit2 sourceDelete() {
        Document2 doc = acquireDocument();
        boolean flag = this.editDocOpened;
        if (doc == null) {
            return null;
        }
        ECompoundEdit edit = new ECompoundEdit();
        DoorsSheet auxSheet = doc.getAuxSheet();
        auxSheet.modifyCellObject(80, getColNumber(), null);
        edit.addEdit(new LinkUndoEdit(auxSheet, false, 80, getColNumber(), this, null));
        edit.addEdit(auxSheet.getParent().getLinkManager().removeSourceCellOf(this));
        edit.end();
        releaseDocument(doc, flag);
        return edit;
    }

    @Override
    public String toString() {
        // Resolves the document twice to show current positions.
        return "shapeID: " + this.shapeID + "   start: " + getStartPosition() + "end: " + getEndPosition();
    }
}
