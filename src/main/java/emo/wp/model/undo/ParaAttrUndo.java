/*
 * Undoable edit for paragraph attribute or style changes. Constructors capture each paragraph's
 * attribute id in the range and add a reference to it in the sheet library, along with a copy of
 * its other-attribute array. undo walks the same paragraphs and writes them back, keeps each
 * paragraph's collapse state, and works out whether list or level changes need a relayout flag. It
 * then adjusts bidi and fires one change event. redo reapplies through WPDocument, chosen by
 * styleId, useParagraph0 and listType. styleId -2 marks a single-paragraph snapshot whose redo
 * does nothing.
 */
package emo.wp.model.undo;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.doors.DoorsWorkbook;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.undo.UndoEdit2;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.ParagraphTextUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.util.ArrayList;

public class ParaAttrUndo extends UndoEdit2 {

    private Document2 document;
    private long startOffset;
    private long length;
    /**
     * attrsIds and otherAttrs are parallel, with one entry per paragraph in document order.
     */
    private ArrayList<Integer> attrsIds;
    private ArrayList<short[]> otherAttrs;
    private AttributeSet2 attrs;
    /**
     * -1 means an attribute edit, -2 a snapshot, and any value of 0 or more a style applied
     * through msetParagraphStyle.
     */
    private int styleId;
    private AttributeSet2 styleAttrs;
    /**
     * -1 means no list type. Any other value makes redo use msetParagraphAttributes.
     */
    private int listType;
    private boolean useParagraph0;

    /**
     * Records the range as an attribute edit with null attrs, then switches to style mode.
     */
    public ParaAttrUndo(Document2 doc, long offset, long length, int styleId) {
        this(doc, offset, length, null);
        this.styleId = styleId;
    }

    public ParaAttrUndo(Document2 doc, long offset, long length, AttributeSet2 attrs){
        this(doc, offset, length, attrs, false);
    }

    /**
     * Uses the given lists as they are. Unlike the other constructors, it adds no references in
     * the shared library.
     */
    public ParaAttrUndo(Document2 doc, long offset, long length, AttributeSet2 attrs, ArrayList<Integer> attrsIds, ArrayList<short[]> otherAttrs){
        styleId = -1;
        listType = -1;
        startOffset = offset;
        this.length = length;
        document = doc;
        if (attrs != null) {
            this.attrs = (attrs instanceof ESimpleAttributeSet) ? (ESimpleAttributeSet) ((ESimpleAttributeSet) attrs).clone() : new ESimpleAttributeSet(attrs.getAttributes(doc));
        }

        this.attrsIds = attrsIds;
        this.otherAttrs = otherAttrs;
    }

    // useParagraph0 reads the paragraphs with getParagraph0 instead of the innermost ones (in a cell, the cell's)
    public ParaAttrUndo(Document2 doc, long offset, long length, AttributeSet2 attrs, boolean useParagraph0){
        styleId = -1;
        listType = -1;
        DoorsWorkbook ssheet = doc.getSysSheet().getParent();
        int docID = doc.getSysSheet().getID();
        startOffset = offset;
        this.length = length;
        document = doc;
        this.useParagraph0 = useParagraph0;
        if (attrs != null) {
            this.attrs = (attrs instanceof ESimpleAttributeSet) ? (ESimpleAttributeSet) ((ESimpleAttributeSet) attrs).clone() : new ESimpleAttributeSet(attrs.getAttributes(doc));
        }
        attrsIds = new ArrayList<Integer>();
        otherAttrs = new ArrayList<short[]>();
        // endOffset is the last character. For example, offset 100 with length 20 gives 119, so
        // paragraphs ending at 110 and 125 give two entries. Length 0 still records the paragraph
        // at offset.
        long endOffset = offset + (length > 0 ? length - 1 : 0);
        while (offset <= endOffset) {
            Element2 para = useParagraph0 ? doc.getParagraph0(offset) : ParagraphUtil.computeParagraph(doc, offset);
            int paraAttrId = para.getAttrsID();
            // Adds a reference to each saved id in the sheet library.
            ssheet.getSharedAttrLib().updateAttrRef(-1, -1, -1, 268435469, paraAttrId, docID);
            attrsIds.add(paraAttrId);
            short[] oAttrs = para.getOtherAttr();
            if (oAttrs == null) {
                otherAttrs.add(null);
            } else {
                otherAttrs.add(oAttrs.clone());
            }
            long newOffset = para.getEndOffset(doc);
            // Stops when a paragraph's end does not move past offset, which would otherwise loop
            // forever.
            if (newOffset == offset) {
                break;
            }
            offset = newOffset;
        }

    }

    /**
     * Snapshot of one paragraph. Its attributes are copied from the paragraph itself, and styleId
     * -2 makes redo a no-op.
     */
    public ParaAttrUndo(Document2 doc, Element2 para, long offset, long length) {
        styleId = -2;
        listType = -1;
        DoorsWorkbook ssheet = doc.getSysSheet().getParent();
        int docID = doc.getSysSheet().getID();
        startOffset = offset;
        this.length = length;
        document = doc;

        AttributeSet2 atst = para.getAttributes();
        this.attrs = atst;
        if (atst != null) {
            this.attrs = (atst instanceof ESimpleAttributeSet) ? (ESimpleAttributeSet) ((ESimpleAttributeSet) atst).clone() : new ESimpleAttributeSet(atst, doc);
        }

        attrsIds = new ArrayList<Integer>();
        otherAttrs = new ArrayList<short[]>();
        int paraAttrId = para.getAttrsID();
        ssheet.getSharedAttrLib().updateAttrRef(-1, -1, -1, 268435469, paraAttrId, docID);

        attrsIds.add(paraAttrId);
        short[] oAttrs = para.getOtherAttr();
        if (oAttrs == null) {
            otherAttrs.add(null);
        } else {
            otherAttrs.add(oAttrs.clone());
        }
    }

    private boolean applyParagraphs() {
        try {
            document.writeLock();
            STAttrStyleManager styleManager = (WPStyleManager) document.getAttributeStyleManager();
            // Turned back on, and attribute memory reset, after the event is fired.
            styleManager.setShareCountSave(false);
            ChangeEvent ce = new ChangeEvent(document, startOffset, length, 4, 0x20000);
            // List indexes are saved before any paragraph changes and attached to the event.
            int[] oldListIndex = FUtilities.saveListIndexChangeParaAttr(document, ce.getOffset(), ce.getLength());
            ce.setChangeInfo(0, oldListIndex);

            DoorsWorkbook ssheet = document.getSysSheet().getParent();
            int docID = document.getSysSheet().getID();
            long offset = startOffset;
            long endOffset = offset + (length > 0 ? length - 1 : 0);
            int i = 0;
            int listTypeBeforeUndo = -1;
            boolean hasList = false;
            if (styleId >= 0) {
                hasList = BNUtility.hasListInStyle(document, styleId);
            }
            boolean reLevelChange = false;
            boolean isWord = BNUtility.isInWP(document.getContentType());
            boolean isPPT = BNUtility.isInPG(document.getContentType());
            // Stops at the end of the range or when the recorded entries run out, whichever comes
            // first.
            while (offset <= endOffset && i < attrsIds.size()) {
                Element2 para = useParagraph0 ? document.getParagraph0(offset) : ParagraphUtil.computeParagraph(document, offset);
                int reLevelBeforeUndo = styleManager.getParaLevel(para);

                // Once reLevelChange becomes true, both blocks that use it are skipped, so it
                // stays true for the rest of the loop.
                if (!reLevelChange) {
                    if (hasList) {
                        listTypeBeforeUndo = 1;
                    } else if (styleId >= 0) {
                        listTypeBeforeUndo = 0;
                    } else {
                        listTypeBeforeUndo = BNUtility.changeListType(para, document);
                    }
                }
                // Collapse state before restore. It is kept if the restored id would change it.
                boolean paraCollapse = styleManager.isParaCollapse(para);

                int paraAttrId = attrsIds.get(i);
                ssheet.getSharedAttrLib().updateAttrRef(-1, -1, -1, 268435469, paraAttrId, docID);
                para.setAttrsID(paraAttrId, document);
                // When the restored id changes collapse state, the old state is added back onto
                // the element's attributes.
                if (styleManager.isParaCollapse(para) != paraCollapse) {
                    ESimpleAttributeSet sets = new ESimpleAttributeSet();
                    styleManager.setParaCollapse(sets, paraCollapse);
                    para.setAttrsID(styleManager.addAttrToElement(para, null, sets), document);
                }

                short[] oAttr = otherAttrs.get(i);
                if (oAttr == null) {
                    para.setOtherAttr(null);
                } else {
                    para.setOtherAttr(oAttr.clone());
                }

                int reLevelAfterUndo = styleManager.getParaLevel(para);

                if (!reLevelChange) {
                    int listTypeUndo = BNUtility.changeListType(para, document);
                    // Type 1 is compared before and after. In Word either side being 1 sets the
                    // flag; elsewhere only exactly one side does. For example, before 1 and after
                    // 1 sets it only in Word.
                    if (listTypeBeforeUndo == 1 && (isWord || listTypeUndo != 1)
                            || listTypeUndo == 1 && (isWord || listTypeBeforeUndo != 1)) {
                        reLevelChange = true;
                    } else {
                        reLevelChange = false;
                    }
                    // In presentations, a level change or a type-1 result also sets the flag.
                    if (isPPT && (reLevelBeforeUndo != reLevelAfterUndo || listTypeUndo == 1)) {
                        reLevelChange = true;
                    }
                }

                offset = para.getEndOffset(document);
                i++;
            }
            // Flag 2 on the event tells listeners whether list levels changed.
            ce.setFlag(2, reLevelChange);
            document.getBidiStrategy().adjustBidi(document, startOffset, length, true);
            ((WPDocument) document).fireChangedUpdate(ce);
            styleManager.setShareCountSave(true);
            styleManager.resetAttrMemory();
        } catch (Exception e) {
            // Any failure makes undo report false. The finally block still releases the lock.
            e.printStackTrace();
            return false;
        } finally {
            document.writeUnlock();
        }
        return true;
    }

    public void setListType(int type){
        listType = type;
    }

    public void setStyleAttrs(AttributeSet2 styleAttrs) {
        this.styleAttrs = styleAttrs;
        if (styleAttrs != null) {
            // Keeps a separate ESimpleAttributeSet: a clone, or a set built from the attribute
            // array.
            this.styleAttrs = (styleAttrs instanceof ESimpleAttributeSet) ? (ESimpleAttributeSet) ((ESimpleAttributeSet) styleAttrs).clone() : new ESimpleAttributeSet(styleAttrs.getAttributes(document));
        }
    }

    @Override
    public void die() {
        document = null;
        attrs = null;
        if (attrsIds != null) {
            attrsIds.clear();
        }
        if (otherAttrs != null) {
            otherAttrs.clear();
        }
        attrsIds = null;
        otherAttrs = null;
        styleAttrs = null;
        listType = -1;
    }

    @Override
    public boolean redo() {
        super.redo();
        // A snapshot has nothing to reapply.
        if (styleId == -2) {
            return true;
        }

        if (styleId == -1) {
            if (useParagraph0) {
                // Converts the first and last characters into paragraph indexes for the
                // useParagraph0 path.
                int paraIndex0 = document.getParagraphIndex0(startOffset);
                int paraIndex1 = document.getParagraphIndex0(startOffset + length - 1);
                ((WPDocument)document).hsetParagraphAttributes(startOffset, paraIndex0, paraIndex1, attrs);
            } else if (listType != -1){
                ((WPDocument)document).msetParagraphAttributes(startOffset, length, attrs, AttributeUtil.isFlagSet(attrs, -311, document), listType);
            } else {
                ((WPDocument)document).hsetParagraphAttributes(startOffset, length, attrs);
            }
        } else {
            ((WPDocument) document).msetParagraphStyle(startOffset, length, styleId, styleAttrs);
        }

        return true;
    }

    @Override
    public boolean undo() {
        super.undo();
        boolean success = applyParagraphs();
        // After restoring a style edit whose styleId is not 0, collapsed paragraphs from the start
        // offset are expanded.
        if (styleId != -1 && styleId != -2) {
            if (styleId != 0) {
                ParagraphTextUtil.expandCollapsedParagraphs(document, startOffset);
            }
        }
        return success;
    }

}
