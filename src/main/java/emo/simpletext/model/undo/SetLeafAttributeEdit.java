/*
 * Records the character attributes of every leaf in a range so that a change to them can be
 * undone. reinit walks the leaves that end inside the range and stores three things for each: its
 * length, its other attributes, and an index into cloneIDs. Each distinct attribute id is copied
 * once into the host workbook's library. Undo copies those ids back into the sheet library, walks
 * the leaves again from offset, splits wherever a saved length no longer matches a leaf, and
 * writes the saved attributes. Redo applies either the attribute set or, when a style id was
 * given, that style with any revision marks.
 */
package emo.simpletext.model.undo;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;

import emo.doors.DoorsRegistry;
import emo.doors.SharedAttrLib;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.TextModelUtil;
import emo.simpletext.model.ElementCursor;
import emo.wp.model.WPDocument;

import java.util.ArrayList;

public class SetLeafAttributeEdit extends EAbstractUndoableEdit {

    private Document2 doc;

    private long offset;

    private long length;

    /**
     * Holds the length of each recorded leaf in document order. setLeafs reads it together with
     * the two lists below, using the same index.
     */
    ArrayList<Integer> leaflen = new ArrayList<Integer>();

    /**
     * For each leaf, holds the position in cloneIDs of its copied attribute id, so leaves that
     * share an id also share one copy.
     */
    ArrayList<Integer> oldLeafIdInCloneIDsIndexList = new ArrayList<Integer>();

    ArrayList<short[]> leafothers = new ArrayList<short[]>();

    /**
     * Attribute ids copied into the workbook library, one for each distinct id that reinit found.
     */
    private int[] cloneIDs;

    private int[] revisions;
    
    AttributeSet2 attr;

    /**
     * -1 means redo applies attr; any other value is a style id that redo applies together with
     * revisionAttrs.
     */
    int styleID = -1;

    SetLeafAttributeEdit(Document2 doc) {
        this.doc = doc;
    }
    
    public static SetLeafAttributeEdit getSetLeafAttributeEdit(Document2 doc, long offset, long length,
            int style) {
    	return new SetLeafAttributeEdit(doc).reinit(doc, offset, length, style);
    }
    
    public static SetLeafAttributeEdit getSetLeafAttributeEdit(Document2 doc, long offset,
            long length, AttributeSet2 attr) {
    	return new SetLeafAttributeEdit(doc).reinit(doc, offset, length, attr);
    }

    private short[] getShortsClone(short[] source) {
        // Both the stored arrays and the arrays written back are copies, so the saved arrays are
        // not shared with the document's leaves.
        return source == null ? null : source.clone();
    }

    /**
     * 将保存的叶子属性写回文档
     * 
     * @return
     */
    private boolean setLeafs() {
        ChangeEvent change = null;
        try {
            // 写锁
            doc.writeLock();
            change = new ChangeEvent(doc, this.offset, this.length, 4, 65536);
            
            SharedAttrLib sheetAttrMan = doc.getSysSheet().getParent().getSharedAttrLib();
            SharedAttrLib bookAttrMan = DoorsRegistry.getHostWorkbook(doc.getSysSheet().getParent()).getSharedAttrLib();
           
            int sheetID = doc.getSysSheet().getID();
            
            // 拷贝后的
            int[] bookAttrs = new int[this.cloneIDs.length];
            // Each saved id is copied with SharedAttrLib.copyAttr, with the two libraries in the
            // reverse order from reinit, and a reference is added for the result. bookAttrs[i]
            // therefore holds the id that matches cloneIDs[i].
            for (int i = 0; i < bookAttrs.length; i++) {
                bookAttrs[i] = SharedAttrLib.copyAttr(bookAttrMan, sheetAttrMan,
                        268435470, this.cloneIDs[i], sheetID);
                sheetAttrMan.addReference(-1, -1, -1, 268435470, bookAttrs[i], sheetID);
            }
            
            long start = this.offset;
            int offindex = 0, leafAttrid;
            ElementCursor path = null, lastPath = null;
            Element2 e;
            // 更新到相应的叶子
            path = doc.getLeafPath(start);
            // If there is no leaf at the start offset, the method returns false before any leaf is
            // changed; the finally block still unlocks.
            if (path == null) return false;
            lastPath = path;
            ChangeEvent newChange;
            do {
                leafAttrid = bookAttrs[oldLeafIdInCloneIDsIndexList.get(offindex).intValue()];
                int offset = leaflen.get(offindex).intValue();
                e = path.getCurrent();
                // A leaf whose length equals the saved length gets the saved attributes directly,
                // and the walk moves on to the next leaf.
                if (e.getLength(doc) == offset) {
                	e.setAttrsID(leafAttrid, doc);
                	e.setOtherAttr(getShortsClone(leafothers.get(offindex)));
                    start += offset;
                    path = path.next();
                    if (path != null) {
                        lastPath = path;
                    }
                    offindex++;
                    continue;
                } else {
                    // Otherwise the leaves are split over the saved span from start. The old
                    // cursor is then recycled and a new path is fetched from start, because the
                    // split changes the leaves.
                    newChange = new ChangeEvent(doc, start, offset, 4, 65536);
                    TextModelUtil.INSTANCE.splitLeaves(start, offset, newChange);
                    
                    ElementCursor.recycle(lastPath);
                    path = doc.getLeafPath(start);
                    lastPath = path;
                    e = path.getCurrent();
                    e.setAttrsID(leafAttrid, doc);
                    e.setOtherAttr(getShortsClone(leafothers.get(offindex)));
                    long nextlength = e.getLength(doc);
                    // 当前叶子没有覆盖到选区的字符
                    while (nextlength < offset) {
                        path = path.next();
                        if (path != null) {
                            lastPath = path;
                        }
                        e = path.getCurrent();
                    	e.setAttrsID(leafAttrid, doc);
                    	e.setOtherAttr(getShortsClone(leafothers.get(offindex)));
                        nextlength+=e.getLength(doc);
                    }

                    path = path.next();
                    if (path != null) {
                        lastPath = path;
                    }
                    // start advances by the saved length rather than the leaf length, so the next
                    // span begins where this one ended.
                    start += offset;
                    offindex++;
                    continue;
                }
            } while (path != null && offindex < leaflen.size());
            
            // Only the last cursor reached is recycled here.
            ElementCursor.recycle(lastPath);
            
            // The whole range is refreshed before listeners are told of the change.
            TextModelUtil.INSTANCE.refreshRange(doc, offset, length);
            
            // 通知更新
            ((WPDocument)doc).fireChangedUpdate(change);
            return true;
        } catch (Exception e) {
        } finally {
            doc.writeUnlock();
        }
        return true;
    }

    @Override
    public void die() {
        doc = null;
    }

    @Override
    public boolean redo() {
    	super.redo();
    	// The attribute form uses the copy made by reinit. The style form passes the revision
    	// marks, or null when none were set.
    	if (styleID == -1) {
    		((WPDocument)doc).hsetLeafAttributes(this.offset, this.length, this.attr);
    	} else 
    		((WPDocument)doc).msetLeafStyle(this.offset, this.length, this.styleID, revisionAttrs());
    	return true;
    }
    
    SetLeafAttributeEdit reinit(Document2 doc, long offset, long length, int styleID) {
    	// The attribute overload records the leaves with attr left null, and the style id then
    	// takes its place for redo.
    	reinit(doc, offset, length, (AttributeSet2)null);
    	this.styleID = styleID;
    	return this;
    }
    
    /**
     * 记录选区内各叶子的属性
     * 
     * @param doc
     * @param offset
     * @param length
     * @param attr
     */
    SetLeafAttributeEdit reinit(Document2 doc, long offset, long length, AttributeSet2 attr) {
        this.offset = offset;
        this.length = length;
        this.doc = doc;
        Element2 e;
        SharedAttrLib sheetAttrMan = doc.getSysSheet().getParent().getSharedAttrLib();
        SharedAttrLib bookAttrMan = DoorsRegistry.getHostWorkbook(doc.getSysSheet().getParent()).getSharedAttrLib();
        
        // Redo uses this copy, either cloned or rebuilt from the document's view of the set,
        // rather than the caller's set.
        if (null != attr)
        	if (attr instanceof ESimpleAttributeSet)
        		this.attr = (ESimpleAttributeSet)((ESimpleAttributeSet)attr).clone();
        	else this.attr = new ESimpleAttributeSet(attr.getAttributes(doc));

        int sheetId = doc.getSysSheet().getID();

        // Only leaves that end at or before offset + length are recorded. For example, with offset
        // 0, length 10 and leaves ending at 4, 10 and 15, two leaves are saved and the third is
        // left out.
        long end = offset + length;
        // 得到第一个叶子属性
        ElementCursor path = doc.getLeafPath(offset), lastPath = path;

        ArrayList<Integer> oldCloneIds = new ArrayList<Integer>();
        this.cloneIDs = new int[0];
        int oldsharts;
        while (path != null && path.getEndOffset() <= end) {
            e = path.getCurrent();
            // Leaf lengths are narrowed to int when they are stored.
            leaflen.add(Integer.valueOf((int)(e.getLength(doc))));

            oldsharts = e.getAttrsID();
            
            // indexOf finds an id that was already copied. Only a new id is copied and appended,
            // which grows cloneIDs by one element.
            int oldInNewOffset = oldCloneIds.indexOf(oldsharts);
            if (oldInNewOffset < 0) {
                oldCloneIds.add(oldsharts);
                oldInNewOffset = oldCloneIds.size() - 1;
                int newid = SharedAttrLib.copyAttr(sheetAttrMan, bookAttrMan,
                        268435470, oldsharts, sheetId);
                int[] news = new int[cloneIDs.length + 1];
                System.arraycopy(cloneIDs, 0, news, 0, cloneIDs.length);
                news[news.length-1] = newid;
                cloneIDs = news;
            }
            oldLeafIdInCloneIDsIndexList.add(Integer.valueOf(oldInNewOffset));
            leafothers.add(getShortsClone(e.getOtherAttr()));
            lastPath = path;
            path = path.next();
            if (path != null) lastPath = path;
        }
        // Only the last cursor reached is recycled.
        ElementCursor.recycle(lastPath);
        return this;
    }

    /** The revision marks to keep on the restyled text, as the attribute set the style is applied with. */
    private ESimpleAttributeSet revisionAttrs() {
        // Without revisions this returns null, and msetLeafStyle receives null.
        if (this.revisions == null) {
            return null;
        }
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        doc.getAttributeStyleManager().setRevision(attrs, this.revisions);
        return attrs;
    }

    /**
     * These revisions are read only by redo, and only when a style id was given.
     */
    public void setRevisions(int[] revisions) {
        this.revisions = revisions;
    }
    
    @Override
    public boolean undo() {
        // Undo returns whatever setLeafs reports.
        super.undo();
        return setLeafs();
    }
}
