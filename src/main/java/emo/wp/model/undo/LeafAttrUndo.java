/*
 * Undoable edit for attribute or style changes on a run of leaf elements, with instances reused
 * through a shared pool. initAttrs walks the leaves from the start offset and records each leaf's
 * length, an index into a deduplicated array of attribute ids copied into the auxiliary library,
 * and a copy of its other-attribute array. undo copies those ids back into the sheet library and
 * walks the leaves again. It splits any leaf whose length differs from the recorded one and
 * reassigns ids and other attributes. It then refreshes the range, fires a change event and
 * restarts a spell/grammar checker. redo reapplies through WPDocument. obtainLeafStyle and
 * obtainLeafAttrs take instances from Pool, and die returns them to it.
 */
package emo.wp.model.undo;

import app.editor2.CheckerController;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.wp.funcs.spgm.SpGmHelper;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.TextModelUtil;
import emo.simpletext.model.undo.UndoEdit2;
import emo.wp.funcs.spgm.EngSpGmChecker;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.List;

public class LeafAttrUndo extends UndoEdit2 {

    private Document2 document;
    private long startOffset;
    private long length;
    /**
     * Ids in the auxiliary library, one for each distinct leaf attribute id, in first-seen order.
     */
    private int[] attrsIds;
    /**
     * Attributes redo applies. undo also checks their other-attribute array for attribute 16369
     * before calling onChangeA.
     */
    AttributeSet2 attrs;
    /**
     * -1 means an attribute edit. Any other value is the style that redo applies through
     * msetLeafStyle.
     */
    int styleId;
    private AttributeSet2 styleAttrs;
    /**
     * -1 makes redo use hsetLeafAttributes. Any other value is passed to msetLeafAttributes.
     */
    private int leafIndex;
    /**
     * Gates onChangeA in undo. initAttrs resets it to false.
     */
    private boolean markChanged;
    /**
     * lengths, attrIndexes and otherAttrss are parallel, with one entry per recorded leaf. For
     * example, leaves with ids 7, 9, 7 give attrsIds [copy of 7, copy of 9] and attrIndexes [0, 1,
     * 0].
     */
    ArrayList<Integer> lengths;
    ArrayList<Integer> attrIndexes;
    ArrayList<short[]> otherAttrss;

    /**
     * Package-private. Pool creates instances and then always calls initStyle or initAttrs.
     */
    LeafAttrUndo(Document2 doc) {
        lengths = new ArrayList<Integer>();
        attrIndexes = new ArrayList<Integer>();
        otherAttrss = new ArrayList<short[]>();
        styleId = -1;
        leafIndex = -1;
        document = doc;
    }

    public static LeafAttrUndo obtainLeafStyle(Document2 doc, long offset, long length, int styleId) {
        return Pool.getInstance().obtainStyle(doc, offset, length, styleId);
    }

    public static LeafAttrUndo obtainLeafAttrs(Document2 doc, long offset, long length, AttributeSet2 attrs) {
        return Pool.getInstance().obtainAttrs(doc, offset, length, attrs);
    }

    private short[] copyOtherAttr(short[] otherAttr) {
        // Returns a fresh copy, so each element gets its own array and the saved arrays are never
        // handed to the document. null stays null.
        short[] result = (otherAttr == null) ? null : new short[otherAttr.length];
        if (result != null) {
            System.arraycopy(otherAttr, 0, result, 0, otherAttr.length);
        }
        return result;
    }

    private void recycle(LeafAttrUndo leafStyle) {
        Pool.getInstance().release(leafStyle);
    }

    private boolean applyLeafAttrs() {
        try {
            document.writeLock();
            // The event covers the whole recorded range and is built before any splits.
            ChangeEvent ce = new ChangeEvent(document, startOffset, length, 4, 65536);
            DoorsWorkbook ssheet = document.getSysSheet().getParent();
            SharedAttrLib sal  = ssheet.getSharedAttrLib();
            DoorsWorkbook local = DoorsRegistry.getAuxBinder(ssheet);
            SharedAttrLib sal2 = local.getSharedAttrLib();
            int docID = document.getSysSheet().getID();
            int[] releaseAttrsIDs = new int[attrsIds.length];
            // Copies each saved id back into the sheet library and adds a reference to the
            // resulting id. releaseAttrsIDs keeps the positions of attrsIds, so attrIndexes still
            // addresses it.
            for (int i = 0; i < releaseAttrsIDs.length; i++) {
                // Resolve the saved ids into the sheet's attribute library
                releaseAttrsIDs[i] = SharedAttrLib.copyAttr(sal2, sal,
                        268435470, attrsIds[i], docID);
                sal.updateAttrRef(-1, -1, -1, 268435470, releaseAttrsIDs[i], docID);
            }
            long offset = startOffset;
            ElementCursor path = document.getLeafPath(offset);
            // With no leaf at the start offset, undo returns false. The finally block still
            // releases the lock.
            if (path == null) return false;
            // Remember the last non-null cursor so it can be recycled
            ElementCursor lastNonNullPath = path;
            int i = 0;
            do {
                int atrsId = releaseAttrsIDs[attrIndexes.get(i)];
                long size = lengths.get(i);
                Element2 element = path.getCurrent();
                // Check element's size and split element if necessary
                if (element.getLength(document) != size) {
                    // Split element
                    ChangeEvent changeEvent = new ChangeEvent(document, offset, size, 4, 65536);
                    TextModelUtil.INSTANCE.splitLeaf(offset, size, changeEvent);
                    // Recycle path
                    ElementCursor.recycle(lastNonNullPath);
                    // Initialize path once more
                    path = document.getLeafPath(offset);
                    element = path.getCurrent();
                    // Set the same attrsId and otherAttrs to the first sub-element
                    element.setAttrsID(atrsId, document);
                    element.setOtherAttr(copyOtherAttr(otherAttrss.get(i)));
                    long elementLength = element.getLength(document);
                    lastNonNullPath = path;
                    // Set the same attrsId and otherAttrs to following elements
                    while (elementLength < size) {
                        path = path.next();
                        if (path != null) {
                            lastNonNullPath = path;
                        }
                        Element2 nextElement = path.getCurrent();
                        nextElement.setAttrsID(atrsId, document);
                        nextElement.setOtherAttr(copyOtherAttr(otherAttrss.get(i)));
                        elementLength += nextElement.getLength(document);
                    }

                    // Moves past the last element covered by entry i, so the next iteration starts
                    // at offset + size.
                    path = path.next();
                    if (path != null) {
                        lastNonNullPath = path;
                    }

                    offset += size;
                    i++;
                } else {
                    // Set element's atrsId and otherAttrs to atrsId and otherAttrs.get(i)
                    element.setAttrsID(atrsId, document);
                    element.setOtherAttr(copyOtherAttr(otherAttrss.get(i)));

                    offset += size;
                    path = path.next();
                    if (path != null) {
                        lastNonNullPath = path;
                    }

                    i++;
                }
            } while (path != null && i < lengths.size());
            // Only the last non-null cursor is recycled. path can end as null after next() runs
            // off the end.
            ElementCursor.recycle(lastNonNullPath);

            // The range is refreshed before listeners are notified.
            TextModelUtil.INSTANCE.refreshRange(document, startOffset, length);
            ((WPDocument) document).fireChangedUpdate(ce);

            if (attrs != null) {
                short[] otherAttrs = attrs.getOtherAttr();
                // onChangeA runs only when attrs exist, attribute 16369 is absent and markChanged
                // is set.
                if (otherAttrs == null || !AttributeUtil.hasAttr(otherAttrs, 16369)) {
                    if (markChanged) {
                        ((WPDocument) document).onChangeA(startOffset, length);
                    }
                }
            }

            // When an English spell/grammar checker is attached, it marks the range for checking
            // again and resumes from the start offset.
            if (((WPDocument)this.document).getEditor() != null) {
                CheckerController ck = ((WPDocument)this.document).getEditor().getChecker();
                if (ck != null && ck instanceof EngSpGmChecker) {
                    SpGmHelper.updateRange(this.document, this.startOffset, this.length, -1, 1, true);
                    ck.setCheckerFinshed(false);
                    ck.resumeCheck(this.startOffset, 1L);
                }
            }
        } catch (Exception e) {
        } finally {
            document.writeUnlock();
        }
        return true;
    }

    @Override
    public void die() {
        // Returns this instance to the pool. Pool.release clears its recorded lists, so it must
        // not be used after die.
        document = null;
        recycle(this);
    }

    /**
     * Records the range exactly as an attribute edit with no attrs, then sets styleId so redo uses
     * msetLeafStyle.
     */
    LeafAttrUndo initStyle(Document2 doc, long offset, long length, int styleId) {
        initAttrs(doc, offset, length, null);
        this.styleId = styleId;
        return this;
    }

    /**
     * attrs is replaced only when non-null. Pooled instances have it cleared by release, so a null
     * argument leaves it null.
     */
    LeafAttrUndo initAttrs(Document2 doc, long offset, long length, AttributeSet2 attrs) {

        this.startOffset = offset;
        this.length = length;
        this.document = doc;
        DoorsWorkbook ssheet = doc.getSysSheet().getParent();
        DoorsWorkbook local = DoorsRegistry.getAuxBinder(ssheet);
        SharedAttrLib sal  = ssheet.getSharedAttrLib();
        SharedAttrLib sal2 = local.getSharedAttrLib();
        if (attrs != null) {
            this.attrs = (attrs instanceof ESimpleAttributeSet) ? (ESimpleAttributeSet) ((ESimpleAttributeSet) attrs).clone() : new ESimpleAttributeSet(attrs.getAttributes(doc));
        }
        int docID = doc.getSysSheet().getID();
        long endOffset = offset + length;
        ElementCursor path = doc.getLeafPath(offset);
        ArrayList<Integer> attrsIdsList = new ArrayList<Integer>();
        // Starts empty and grows by one element for each new distinct id.
        attrsIds = new int[0];
        do {
            ElementCursor prevPath = path;
            // Only leaves ending at or before endOffset are recorded. For example, with offset 10
            // and length 5, leaves ending at 12 and 15 are recorded, and one ending at 18 stops
            // the walk.
            while (path != null && path.getEndOffset() <= endOffset) {
                Element2 element = path.getCurrent();
                lengths.add((int) element.getLength(doc));
                int elementAttrsId = element.getAttrsID();
                // A linear search over the original ids, so a repeated id reuses the earlier
                // auxiliary copy instead of copying again.
                int index = attrsIdsList.indexOf(elementAttrsId);
                if (index < 0) {
                    attrsIdsList.add(elementAttrsId);
                    int newAttrsId = SharedAttrLib.copyAttr(sal, sal2,
                            268435470, elementAttrsId, docID);
                    int[] oldAttrsIds = attrsIds;
                    int len = oldAttrsIds.length;
                    int[] newAttrsIds = new int[len + 1];
                    System.arraycopy(oldAttrsIds, 0, newAttrsIds, 0, len);
                    newAttrsIds[len] = newAttrsId;
                    attrsIds = newAttrsIds;
                    index = attrsIds.length - 1;
                }
                attrIndexes.add(index);
                short[] otherAttr = element.getOtherAttr();
                // Clones the other attributes so later edits to the element do not alter the
                // recorded state.
                short[] otherAttr2 = (otherAttr == null) ? null : otherAttr.clone();
                otherAttrss.add(otherAttr2);
                // Keep the last non-null cursor so it can be recycled afterwards
                prevPath = path;
                path = path.next();
                if (path != null) {
                    prevPath = path;
                }

            }
            // The outer do block runs once. It recycles the last non-null cursor and returns here.
            ElementCursor.recycle(prevPath);
            this.markChanged = false;
            return this;
        }
        while (true);
    }

    public void setLeafIndex(int leafIndex) {
        this.leafIndex = leafIndex;
    }

    public void setStyleAttrs(AttributeSet2 styleAttrs) {
        if (styleAttrs != null) {
            // Keeps a separate ESimpleAttributeSet for redo: a clone, or a set built from the
            // attribute array.
            this.styleAttrs = (styleAttrs instanceof ESimpleAttributeSet) ? (ESimpleAttributeSet) ((ESimpleAttributeSet) styleAttrs).clone() : new ESimpleAttributeSet(styleAttrs.getAttributes(document));
        } else {
            this.styleAttrs = null;
        }
    }

    @Override
    public boolean redo() {
        super.redo();
        if (styleId == -1) {
            if (leafIndex != -1) {
                ((WPDocument)document).msetLeafAttributes(startOffset, length, attrs, leafIndex);
            } else {
                ((WPDocument)document).hsetLeafAttributes(startOffset, length, attrs);
            }
        } else {
            ((WPDocument)document).msetLeafStyle(startOffset, length, styleId, styleAttrs);
        }
        return true;
    }

    @Override
    public boolean undo() {
        super.undo();
        // The result is false only when no leaf exists at the start offset.
        return applyLeafAttrs();
    }

    /**
     * Shared free list of reusable instances. Each access to the list is synchronized on the pool.
     */
    private static class Pool {
        private static Pool INSTANCE = new Pool();

        private List<LeafAttrUndo> free;

        {
            // Initial capacity 11. The list grows as needed, and no size limit is applied.
            free = new ArrayList<LeafAttrUndo>(11);
        }

        public static Pool getInstance() {
            return INSTANCE;
        }

        /**
         * Reuses the most recently released instance under the lock. Otherwise a new one is
         * created and initialised outside the lock.
         */
        public LeafAttrUndo obtainStyle(Document2 doc, long offset, long length, int styleId) {
            LeafAttrUndo leafStyle = null;
            synchronized (this) {
                int freeSize = free.size();
                if (freeSize > 0) {
                    leafStyle = free.remove(freeSize - 1);
                    leafStyle.initStyle(doc, offset, length, styleId);
                }
            }
            if (leafStyle == null) {
                leafStyle = new LeafAttrUndo(doc);
                leafStyle.initStyle(doc, offset, length, styleId);
            }
            return leafStyle;
        }

        public LeafAttrUndo obtainAttrs(Document2 doc, long offset, long length, AttributeSet2 attrs) {
            LeafAttrUndo leafStyle = null;
            synchronized (this) {
                int freeSize = free.size();
                if (freeSize > 0) {
                    leafStyle = free.remove(freeSize - 1);
                    leafStyle.initAttrs(doc, offset, length, attrs);
                }
            }
            if (leafStyle == null) {
                leafStyle = new LeafAttrUndo(doc);
                leafStyle.initAttrs(doc, offset, length, attrs);
            }
            return leafStyle;
        }

        public void release(LeafAttrUndo leafStyle) {
            synchronized (this) {
                // The contains check stops a double die from adding the same instance twice. Only
                // the recorded per-edit state is cleared here; startOffset, length and document
                // are overwritten by the next init call.
                if (!free.contains(leafStyle)) {
                    leafStyle.attrIndexes.clear();
                    leafStyle.otherAttrss.clear();
                    leafStyle.lengths.clear();
                    leafStyle.styleId = -1;
                    leafStyle.attrs = null;
                    leafStyle.attrsIds = null;
                    leafStyle.styleAttrs = null;
                    leafStyle.leafIndex = -1;
                    free.add(leafStyle);
                }
            }
        }

    }
}
