/*
 * Routes editing calls for a word-processing document through change tracking. Inserts, removals,
 * pastes, shape moves and attribute or style changes are either stamped with revision entries or
 * applied directly, and tracked changes can be accepted or rejected over ranges. A revision is an
 * int array of four-int groups {author index, type, time high, time low}. Author names, colors,
 * shown authors and display options sit in sheet element type 19, and per-author counts sit in
 * type 20. Setters walk leaf or paragraph cursors, gather runs of equal revision state and write
 * each run with one document call, fetching cursors again after each write.
 */
package emo.wp.model;

import com.android.java.awt.Color;

import doc.props.DocPropertyTables;
import app.editor.ShapeObject;
import app.table.model.Table;
import app.table.model.TableCell;
import app.table.model.TableElement;
import app.table.model.TableRow;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.Interruptible;
import app.solid.SolidLinkUtils;
import app.color.ColorTable;
import app.commonobj.style.PositionMap;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.info.SheetOptions;
import emo.ebeans.Theme;
import emo.interfacekit.table.TableUtils;
import emo.main.SystemConfig;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESegment;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.system.link.ClipItem;
import emo.wp.control.TextObject;
import emo.wp.control.WPClipManager;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.ListHandler;
import emo.wp.funcs.track.TrackHandler;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.undo.LeafAttrUndo;

import java.util.ArrayList;
import java.util.Arrays;

public class RevisionAttrHandler implements Interruptible
{

    /**
     * Set to true by each overridden edit method that performed the edit itself; nothing in this
     * class sets it back to false except setInterrupted, and isInterrupted reads it.
     */
    boolean interrupted;
    /**
     * Only stored and returned through setCurrentIndex and getCurrentIndex; no logic in this class
     * reads it.
     */
    private int currentIndex = -1;
    /**
     * When false, setParagraphAttributes and setParagraphStyle take the paths that merge the
     * change into the recorded attributes of revised paragraphs instead of adding revisions;
     * starts true.
     */
    private boolean paragraphMode = true;
    /**
     * Cleared by dispose; methods that reach the document must not run afterwards.
     */
    private WPDocument document;
    /**
     * Gates setLeafAttributes, setLeafStyle and the three-argument setParagraphAttributes and
     * setParagraphStyle: while false they return at once without touching the document or
     * interrupted.
     */
    private boolean enabled;

    protected RevisionAttrHandler(WPDocument doc)
    {
        this.document = doc;
        // Recording starts enabled only for word-type content; refreshEnabled repeats the same
        // test and setRecordAttr overrides it.
        enabled = TextControl.isWordType(document.getContentType());
    }

    /**
     * Applies paragraph attributes to one run from applyWithRevision whose paragraphs share a
     * revision array (rev) and an attributes ID (pattOldIndex). With no revision yet, a type-17
     * revision is added when the change alters the paragraph. With one, each paragraph is checked
     * again, since the change may bring back its recorded attributes and so drop the revision.
     */
    private void applyRevisionParagraphAttrs(long start, long end, int[] rev, String author,
                                             long stamp, AttributeSet2 newAttrs, int pattOldIndex)
    {
        // A zero or negative span writes nothing.
        long length = end - start;
        if (length > 0)
        {
            SharedAttrLib sLib = document.getSysSheet().getParent().getSharedAttrLib();
            STAttrStyleManager styleManager = document.getAttributeStyleManager();
            ESimpleAttributeSet addedAttrs = new ESimpleAttributeSet();
            // Working copy that receives the revision fields, leaving newAttrs for the comparisons
            // below.
            addedAttrs.setAttributes(newAttrs.getAttributes(document));

            if (rev != null)
            {
                // lastStart opens the current run of paragraphs with the same outcome, and
                // lastModified and lastAttrs describe that run; backup keeps the last non-null
                // cursor so it can be recycled after the walk.
                ElementCursor paraStartPath = document.getParagraphPath(start);
                ElementCursor backup = paraStartPath;
                long lastStart = start;
                int lastModified = 1;
                ESimpleAttributeSet lastAttrs = addedAttrs;

                while (paraStartPath != null && paraStartPath.getStartOffset3() < end)
                {
                    long sub_start;
                    long sub_end;
                    // Clips the paragraph to the requested span; only the first and the last
                    // paragraph can reach past start or end.
                    if (start > paraStartPath.getStartOffset3())
                        sub_start = start;
                    else
                        sub_start = paraStartPath.getStartOffset3();
                    if (end < paraStartPath.getEndOffset())
                        sub_end = end;
                    else
                        sub_end = paraStartPath.getEndOffset();

                    int modifed = 0;
                    Element2 element = paraStartPath.getCurrent();
                    // A fresh set per paragraph, because the previous one may still be held as
                    // lastAttrs for the open run.
                    addedAttrs = new ESimpleAttributeSet();
                    addedAttrs.setAttributes(newAttrs.getAttributes(document));
                    // Compares the attributes stored in pool 268435469 at the index in the
                    // paragraph's key 16362 with what the paragraph would hold after merging the
                    // attribute part (divideAttrs index 0) of the change. Equal means the change
                    // returns the paragraph to its recorded attributes, so the revision is cleared
                    // and key 16362 set to Integer.MIN_VALUE (modifed = 1). Otherwise a type-17
                    // revision for author and stamp is built (modifed = 0).
                    if (Arrays.equals(sLib.getAttrs(268435469, AttributeUtil.getAttr(element.getOtherAttr(), 16362)), styleManager.addAttributes(element, null, document.getAttributeStyleManager().divideAttrs(newAttrs.getAttributes(document))[0])))
                    {
                        styleManager.setRevision(addedAttrs, null);
                        AttributeUtil.setAttr(addedAttrs, 16362, Integer.MIN_VALUE);
                        modifed = 1;
                    } else
                    {
                        styleManager.setRevision(addedAttrs, createRevisionAttrs(rev, 17, author, stamp));
                        modifed = 0;
                    }
                    // The first paragraph always has sub_start == start; it only seeds the run
                    // state and moves on.
                    if (sub_start == start)
                    {
                        paraStartPath = paraStartPath.next();
                        lastModified = modifed;
                        lastAttrs = addedAttrs;
                        if (paraStartPath != null)
                            backup = paraStartPath;
                        continue;
                    }

                    // The outcome changed, so the finished run from lastStart up to this paragraph
                    // is written. The cursor is then fetched again at sub_end, the next paragraph,
                    // from the document as it stands after the write, and this paragraph opens the
                    // new run.
                    if (lastModified != modifed)
                    {
                        document.hsetParagraphAttributes(lastStart, sub_start - lastStart, lastAttrs);
                        paraStartPath = document.getParagraphPath(sub_end);
                        backup = paraStartPath;
                        lastModified = modifed;
                        lastAttrs = addedAttrs;
                        lastStart = sub_start;
                    } else
                    {
                        paraStartPath = paraStartPath.next();
                        if (paraStartPath != null)
                            backup = paraStartPath;
                    }
                }
                // Recycles the last non-null cursor, since the loop ends with paraStartPath null
                // or past end.
                ElementCursor.recycle(backup);
                // Writes the run still open; it gets addedAttrs, the set computed for the last
                // paragraph visited.
                if (lastStart < end)
                    document.hsetParagraphAttributes(lastStart, end - lastStart, addedAttrs);

            } else
            {
                // No revision yet. pattOldIndex is the run's current attributes ID, so oldAttrs
                // are the paragraph's attributes before the change, and newStyle is what merging
                // the change into the first paragraph yields.
                short[] oldAttrs = sLib.getAttrs(268435469, pattOldIndex);
                short[] newStyle = styleManager.addAttributes(document.getParagraph(start), null, document.getAttributeStyleManager().divideAttrs(newAttrs.getAttributes(document))[0]);
                // Only a real change gets a type-17 revision, with key 16362 pointing at the old
                // attributes so a rejection can restore them; a change that alters nothing is
                // written without revision fields. In both cases the whole span is written once.
                if (!Arrays.equals(oldAttrs, newStyle))
                {
                    styleManager.setRevision(addedAttrs, createRevisionAttrs(rev, 17, author, stamp));
                    if (pattOldIndex >= 0)
                        AttributeUtil.setAttr(addedAttrs, 16362, pattOldIndex);
                }
                document.hsetParagraphAttributes(start, length, addedAttrs);
            }
        }
    }

    /**
     * Same run handling as applyRevisionParagraphAttrs, for a paragraph style. The test is whether
     * the style number under key -307 of the recorded attributes equals newStyle; when it does,
     * the revision is dropped.
     */
    private void applyRevisionParagraphStyle(long start, long end, int[] rev, String author, long stamp, int pattOldIndex, int newStyle)
    {
        long length = end - start;
        if (length > 0)
        {
            SharedAttrLib sLib = document.getSysSheet().getParent().getSharedAttrLib();

            STAttrStyleManager styleManager = document.getAttributeStyleManager();
            ESimpleAttributeSet addedAttrs = new ESimpleAttributeSet();
            if (rev != null)
            {
                ElementCursor paraStartPath = document.getParagraphPath(start);
                ElementCursor backup = paraStartPath;
                long lastStart = start;
                int lastModified = 0;

                while (paraStartPath != null
                        && paraStartPath.getStartOffset3() < end)
                {
                    long sub_start;
                    long sub_end;
                    if (start > paraStartPath.getStartOffset3())
                        sub_start = start;
                    else
                        sub_start = paraStartPath.getStartOffset3();
                    if (end < paraStartPath.getEndOffset())
                        sub_end = end;
                    else
                        sub_end = paraStartPath.getEndOffset();

                    int modifed = 0;
                    Element2 element = paraStartPath.getCurrent();
                    // Reads key -307 from the attributes recorded at the paragraph's key 16362
                    // index; a value equal to newStyle means the style change undoes the tracked
                    // change.
                    if (AttributeUtil.getAttr(sLib.getAttrs(268435469, AttributeUtil.getAttr(element.getOtherAttr(), 16362)), -307) == newStyle)
                    {
                        styleManager.setRevision(addedAttrs, null);
                        AttributeUtil.setAttr(addedAttrs, 16362, Integer.MIN_VALUE);
                        modifed = 1;
                    } else
                    {
                        styleManager.setRevision(addedAttrs, createRevisionAttrs(rev, 17, author, stamp));
                        modifed = 0;
                    }
                    if (sub_start == start)
                    {
                        paraStartPath = paraStartPath.next();
                        lastModified = modifed;
                        if (paraStartPath != null)
                            backup = paraStartPath;
                        continue;
                    }

                    if (lastModified != modifed)
                    {
                        // Writes the finished run with newStyle plus the revision fields now in
                        // addedAttrs, then jumps to the paragraph at sub_end.
                        document.msetParagraphStyle(lastStart, sub_start - lastStart, newStyle, addedAttrs);
                        paraStartPath = document.getParagraphPath(sub_end);
                        backup = paraStartPath;
                        lastModified = modifed;
                        lastStart = sub_start;
                    } else
                    {
                        paraStartPath = paraStartPath.next();
                        if (paraStartPath != null)
                            backup = paraStartPath;
                    }
                }
                ElementCursor.recycle(backup);
                if (lastStart < end)
                    document.msetParagraphStyle(lastStart, end - lastStart, newStyle, addedAttrs);

            } else
            {
                // No revision yet: the style is written only when it differs from the style in the
                // current attributes. An unchanged style writes nothing at all, unlike the
                // attribute variant, which always writes.
                if (styleManager.getAttribute(sLib.getAttrs(268435469, pattOldIndex), -307) != newStyle)
                {
                    styleManager.setRevision(addedAttrs, createRevisionAttrs(rev, 17, author, stamp));
                    if (pattOldIndex >= 0)
                        AttributeUtil.setAttr(addedAttrs, 16362, pattOldIndex);
                    document.msetParagraphStyle(start, length, newStyle, addedAttrs);
                }
            }
        }
    }

    /**
     * Per-author counts come from element type 20 of the system sheet for word-type content or
     * content type -1, and of the aux sheet otherwise; setRevisionCounts chooses the same sheet.
     */
    private int[] getRevisionCounts(int index) {
        DoorsSheet docProperty;
        if (TextControl.isWordType(document.getContentType()) || document.getContentType() == -1)
            docProperty = this.document.getSysSheet();
        else
            docProperty = this.document.getAuxSheet();
        Object elem = this.getSheetElement(docProperty, 20, index);
        return (int[]) elem;
    }

    /**
     * Applies paragraph attributes with tracking off. A paragraph whose recorded attributes (key
     * 16362 index above 0) equal the result of merging attrA gets a copy of newAttrs with the
     * revision cleared and key 16362 set to Integer.MIN_VALUE. Every other paragraph gets newAttrs
     * itself. Consecutive paragraphs with equal results are written together.
     */
    private void setParagraphAttrsWithoutTrack(
            long start, long length, AttributeSet2 newAttrs, short[] attrA)
    {
        AttributeSet2 current = newAttrs;
        STAttrStyleManager styleManager = document.getAttributeStyleManager();
        SharedAttrLib sLib = document.getSysSheet().getParent().getSharedAttrLib();

        long end = start + length;
        ElementCursor paraStartPath = document.getParagraphPath(start);
        ElementCursor backup = paraStartPath;

        // -1 marks that no paragraph has been seen yet; the first one opens the run at start.
        long lastStart = -1;
        AttributeSet2 lastAttrs = current;

        while (paraStartPath != null
                && paraStartPath.getStartOffset3() < end)
        {
            Element2 element = paraStartPath.getCurrent();

            AttributeSet2 current2;

            int index;

            // An index of 0 or below means no recorded attributes, so there is no revision to
            // resolve.
            if (element.getOtherAttr() != null
                    && (index = AttributeUtil.getAttr(element.getOtherAttr(), 16362)) > 0)
            {
                if (Arrays.equals(sLib.getAttrs(268435469, index), styleManager.addAttributes(element, null, attrA)))
                {
                    ESimpleAttributeSet temp = new ESimpleAttributeSet();
                    current2 = temp;
                    temp.setAttributes(newAttrs.getAttributes(document));
                    styleManager.setRevision(temp, null);
                    AttributeUtil.setAttr(temp, 16362, Integer.MIN_VALUE);
                } else {
                    current2 = current;
                }
            } else {
                current2 = current;
            }

            if (lastStart == -1)
            {
                paraStartPath = paraStartPath.next();
                if (paraStartPath != null)
                    backup = paraStartPath;
                lastStart = start;
                lastAttrs = current2;
                continue;
            }

            // sameAttrsWithDefault compares newAttrs by identity, so runs of untouched paragraphs
            // stay apart from the cleared copies even where the arrays would compare equal.
            if (!sameAttrsWithDefault(lastAttrs, current2, newAttrs))
            {
                // Writes the previous run up to this paragraph and jumps to the paragraph at
                // newEnd; this paragraph is the first of the new run.
                long newStart = paraStartPath.getStartOffset3();
                long newEnd = paraStartPath.getEndOffset();
                document.hsetParagraphAttributes(lastStart, newStart - lastStart, lastAttrs);
                paraStartPath = document.getParagraphPath(newEnd);
                backup = paraStartPath;
                lastStart = newStart;
                lastAttrs = current2;
            } else {
                paraStartPath = paraStartPath.next();
                if (paraStartPath != null)
                    backup = paraStartPath;
            }
        }
        ElementCursor.recycle(backup);
        // Writes the run still open when the walk stops.
        if (lastStart < end)
            document.hsetParagraphAttributes(lastStart, end - lastStart, lastAttrs);
    }

    /**
     * Reads an object slot of a sheet; callers cast the result to the array type they expect.
     */
    private Object getSheetElement(DoorsSheet sheet, int type, int index)
    {
        return sheet.getElement(type, index);
    }

    /**
     * Style counterpart of setParagraphAttrsWithoutTrack. A paragraph whose recorded attributes
     * already carry newStyle under key -307 gets a set that clears its revision, and the rest get
     * the plain style. A null current2 stands for the plain style.
     */
    private void setParagraphStyleWithoutTrack(long start, long length, int newStyle)
    {
        STAttrStyleManager styleManager = document.getAttributeStyleManager();
        SharedAttrLib sLib = document.getSysSheet().getParent().getSharedAttrLib();

        long end = start + length;
        ElementCursor paraStartPath = document.getParagraphPath(start);
        ElementCursor backup = paraStartPath;

        long lastStart = -1;
        ESimpleAttributeSet lastAttr0 = null;

        while (paraStartPath != null
                && paraStartPath.getStartOffset3() < end)
        {
            Element2 element = paraStartPath.getCurrent();

            ESimpleAttributeSet current2 = null;

            // The labelled block lets an index of 0 or below leave current2 null without further
            // nesting.
            len:
            if (element.getOtherAttr() != null)
            {
                int index = AttributeUtil.getAttr(element.getOtherAttr(), 16362);
                if (index <= 0) {
                    break len;
                }
                if (AttributeUtil.getAttr(sLib.getAttrs(268435469, index), -307) == newStyle)
                {
                    current2 = new ESimpleAttributeSet();
                    styleManager.setRevision(current2, null);
                    AttributeUtil.setAttr(current2, 16362, Integer.MIN_VALUE);
                }
            }

            if (lastStart == -1)
            {
                paraStartPath = paraStartPath.next();
                if (paraStartPath != null)
                    backup = paraStartPath;
                lastStart = start;
                lastAttr0 = current2;
                continue;
            }

            // sameAttrs treats two nulls as equal, so runs of plain-style paragraphs merge.
            if (!sameAttrs(lastAttr0, current2))
            {
                long newStart = paraStartPath.getStartOffset3();
                long newEnd = paraStartPath.getEndOffset();
                // A null set means the plain style call, without revision fields.
                if (lastAttr0 == null)
                    document.msetParagraphStyle(lastStart, newStart - lastStart, newStyle);
                else
                    document.msetParagraphStyle(lastStart, newStart - lastStart, newStyle, lastAttr0);

                paraStartPath = document.getParagraphPath(newEnd);
                backup = paraStartPath;
                lastStart = newStart;
                lastAttr0 = current2;
            } else {
                paraStartPath = paraStartPath.next();
                if (paraStartPath != null)
                    backup = paraStartPath;
            }
        }
        ElementCursor.recycle(backup);
        if (lastStart < end)
        {
            if (lastAttr0 == null)
                document.msetParagraphStyle(lastStart, end - lastStart, newStyle);
            else
                document.msetParagraphStyle(lastStart, end - lastStart, newStyle, lastAttr0);
        }
    }

    /**
     * Author colors are element type 19, id 1: one palette index per author, or -1 once
     * refreshAuthors found the author has no counted revisions.
     */
    private void setAuthorColors(int[] value)
    {
        setSheetElement(this.document, this.document.getSysSheet(), 19, 1, value);
    }

    private int[] getAuthorColors()
    {
        return (int[]) (this.getSheetElement(this.document.getSysSheet(), 19, 1));
    }

    /**
     * Writes only for sheet app types 1, 2 and 3. For any other type the value is dropped without
     * notice, and this covers every type-19 setter in this class.
     */
    private void setSheetElement(Document2 doc2, DoorsSheet sheet, int type, int id, Object value)
    {
        if (sheet.getAppType() == 1 || sheet.getAppType() == 2 || sheet.getAppType() == 3)
            ElementUtil.setObject(doc2, sheet, type, id, value);
    }

    // slot in the per-author revision count array for a revision type
    private int getRevisionCountSlot(int t) {
        switch (t) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 12:
                return 2;
            case 14:
                return 3;
            // Every other type, including 17 for paragraph changes, counts in slot 4.
            default:
                return 4;
        }
    }

    /**
     * Marks [start, end) as removed with a type-2 group, keeping any groups already in rev. If end
     * equals the end of the area holding start, it is pulled back one position, so the area's last
     * position is not marked; past the area end, nothing happens. Example: area end 100, start 90
     * and end 100 give end 99, and 9 positions are marked.
     */
    private void applyRevisionLeafRange(long start, long end, int[] rev, String author, long stamp)
    {
        long leafEnd = document.getAreaEndOffset(start);
        if (end == leafEnd)
            end--;
        if (end > leafEnd)
            return;

        long length = end - start;
        if (length > 0)
        {
            STAttrStyleManager styleManager = document.getAttributeStyleManager();

            // Text already marked as removed keeps its existing marks.
            int removePos = indexOfRevisionType(rev, 2);
            if (removePos != -1)
                return;

            rev = createRevisionAttrs(rev, 2, author, stamp);
            ESimpleAttributeSet addedAttrs = new ESimpleAttributeSet();
            styleManager.setRevision(addedAttrs, rev);
            document.hsetLeafAttributes(start, length, addedAttrs);
        }
    }

    /**
     * def is compared by identity. Two references to def are equal, def and any other set are not,
     * and all other sets compare by content.
     */
    private boolean sameAttrsWithDefault(AttributeSet2 a, AttributeSet2 b, AttributeSet2 def)
    {
        if (b == def)
            return a == def;
        else if (a == def)
            return false;
        else
            return Arrays.equals(a.getAttributes(document), b.getAttributes(document));
    }

    /**
     * Null-aware content comparison; null stands for the plain style in the style walkers.
     */
    private boolean sameAttrs(AttributeSet2 a, AttributeSet2 b)
    {
        if (a == null)
            return b == null;
        else if (b == null)
            return false;
        else
            return Arrays.equals(a.getAttributes(document), b.getAttributes(document));
    }

    /**
     * Used to cut runs in applyWithRevision. type and typeOld receive attributes IDs there, so a
     * run needs equal revision arrays and an equal attributes ID.
     */
    private boolean sameRevisionArrays(
            int[] rev, int[] old, int type, int typeOld)
    {
        if (rev == null && old == null)
            return type == typeOld;
        if (Arrays.equals(rev, old))
            return type == typeOld;
        return false;
    }

    /**
     * Paragraph-attribute path for paragraphMode false. Paragraphs with a revision keep it;
     * instead, the change is merged into their recorded attributes and key 16362 is pointed at the
     * pooled result, so a later rejection restores the old state with this change applied.
     * Paragraphs without a revision get newAttrs, and each run is written with one call.
     */
    private void setParagraphAttrsWithoutTrackRevisionOrDefault(long start, long length, AttributeSet2 newAttrs, short[] attrA)
    {
        // lastAttr0 is the default set for paragraphs without a revision.
        ESimpleAttributeSet lastAttr0 = new ESimpleAttributeSet(newAttrs.getAttributes(document));

        SharedAttrLib sLib = document.getSysSheet().getParent().getSharedAttrLib();
        STAttrStyleManager styleManager = document.getAttributeStyleManager();

        ElementCursor paraStartPath = document.getParagraphPath(start);

        long end = start + length;
        long lastStart = start;
        ESimpleAttributeSet lastAttr = lastAttr0;

        ElementCursor backup = paraStartPath;

        while (paraStartPath != null
                && paraStartPath.getStartOffset3() < end)
        {
            long start2;
            if (start > paraStartPath.getStartOffset3())
                start2 = start;
            else
                start2 = paraStartPath.getStartOffset3();
            Element2 element = paraStartPath.getCurrent();

            if (styleManager.getRevision(element) != null)
            {
                ESimpleAttributeSet current = new ESimpleAttributeSet(newAttrs.getAttributes(document));
                // The index of the recorded attributes; the element's attributes ID is swapped to
                // it only for the merge below.
                int index = AttributeUtil.getAttr(element.getOtherAttr(), 16362);
                int attrsID = element.getAttrsID();
                // merge the new attributes into the attributes before the change
                element.setAttrsID(index, document);

                short[] merged = styleManager.addAttributes(element, null, attrA);

                // Restores the element's real attributes right after the merge; without this the
                // paragraph would keep pointing at its recorded attributes.
                element.setAttrsID(attrsID, document);
                // The merged array is added to pool 268435469, and its index is stored in key
                // 16362 of this paragraph's set.
                AttributeUtil.setAttr(current, 16362,
                        styleManager.addAttrToPool(merged, 268435469));

                // Updates the shared library's reference entry for the recorded index that was
                // just replaced.
                sLib.updateAttrRef(-1, -1, -1, 268435469, index, document.getSysSheet().getID());

                // A differing set closes the open run at start2, if that run has any length, and
                // opens a new one.
                if (!AttributeUtil.isSameAttrs(lastAttr, current))
                {
                    if (lastStart < start2) {
                        document.hsetParagraphAttributes(lastStart, start2 - lastStart, lastAttr);
                    }
                    lastAttr = current;
                    lastStart = start2;
                }
            } else if (!AttributeUtil.isSameAttrs(lastAttr, lastAttr0) && lastStart < start2)
            {
                document.hsetParagraphAttributes(lastStart, start2 - lastStart, lastAttr);
                lastAttr = lastAttr0;
                lastStart = start2;
            }

            paraStartPath = paraStartPath.next();
            if (paraStartPath != null)
                backup = paraStartPath;
        }
        ElementCursor.recycle(backup);
        if (lastStart < end)
            document.hsetParagraphAttributes(lastStart, end - lastStart, lastAttr);
    }

    public static long[] getPositionRange(Document2 doc2, long startOff, long lengths)
    {
        // Returns {start, end}, not a length, for the range after the tracker accepted its revisions. Both
        // values are read back through position marks, which are removed again.
        int startI = doc2.getPM2().addPosition(startOff, false);
        int endI = doc2.getPM2().addPosition(startOff + lengths, false);
        ((WPDocument) doc2).getTracker().markRevisionRange(startOff, lengths);

        long[] po = new long[]{doc2.getPM2().getPosition(startI), doc2.getPM2().getPosition(endI)};

        doc2.getPM2().removePosition(startI);
        doc2.getPM2().removePosition(endI);

        return po;
    }

    /**
     * Paragraph-style path for paragraphMode false. For a revised paragraph, addStyleToElement on
     * its recorded attributes gives the pooled index of those attributes with newStyle, and runs
     * sharing that index get the style with key 16362 set to it. Unrevised paragraphs get the
     * plain style (a null set).
     */
    private void applyRevisionParagraphStyleRange(long startPos, long lengths, int newStyle)
    {
        SharedAttrLib sLib = document.getSysSheet().getParent().getSharedAttrLib();
        STAttrStyleManager styleManager = document.getAttributeStyleManager();
        ElementCursor paraStartPath = document.getParagraphPath(startPos);

        long end = startPos + lengths;
        long lastStart = startPos;
        ElementCursor backup = paraStartPath;
        // -1 means the open run holds unrevised paragraphs, which are written with a null set.
        int lastPattOld = -1;

        while (paraStartPath != null && paraStartPath.getStartOffset3() < end)
        {
            long subStart;
            if (startPos > paraStartPath.getStartOffset3())
                subStart = startPos;
            else
                subStart = paraStartPath.getStartOffset3();
            Element2 element = paraStartPath.getCurrent();
            if (styleManager.getRevision(element) != null)
            {
                int index = AttributeUtil.getAttr(element.getOtherAttr(), 16362);
                int attrsID = element.getAttrsID();
                // Swaps to the recorded attributes so addStyleToElement applies newStyle to them,
                // then swaps back.
                element.setAttrsID(index, document);
                int newPattOld = styleManager.addStyleToElement(element, newStyle, null);
                element.setAttrsID(attrsID, document);
                sLib.updateAttrRef(-1, -1, -1, 268435469, index, document.getSysSheet().getID());
                // A new recorded index closes the open run at subStart, writing it with its own
                // index, or with no set when that index is -1.
                if (lastPattOld != newPattOld)
                {
                    if (lastStart < subStart)
                    {
                        ESimpleAttributeSet attrs;
                        if (lastPattOld != -1)
                        {
                            attrs = new ESimpleAttributeSet();
                            AttributeUtil.setAttr(attrs, 16362, lastPattOld);
                        } else
                        {
                            attrs = null;
                        }
                        document.msetParagraphStyle(lastStart, subStart - lastStart, newStyle, attrs);
                    }
                    lastPattOld = newPattOld;
                    lastStart = subStart;
                }
                // addStyleToElement on the restored element gives the index for the current
                // attributes with newStyle. If that equals the recorded result, the style makes
                // both states the same. The paragraph, up to the smaller of end and its own end,
                // then gets the style with its revision cleared and key 16362 set to
                // Integer.MIN_VALUE, and the run restarts at -1 from there.
                if (styleManager.addStyleToElement(element, newStyle, null) == newPattOld)
                {
                    if (end < element.getEndOffset(document))
                        lastStart = end;
                    else
                        lastStart = element.getEndOffset(document);
                    ESimpleAttributeSet attrs = new ESimpleAttributeSet();
                    styleManager.setRevision(attrs, null);
                    AttributeUtil.setAttr(attrs, 16362, Integer.MIN_VALUE);
                    document.msetParagraphStyle(subStart, lastStart - subStart, newStyle, attrs);
                    lastPattOld = -1;
                }
            } else
            {
                // An unrevised paragraph closes a pending revised run and continues as an
                // unrevised run.
                if (lastPattOld != -1 && lastStart < subStart)
                {
                    ESimpleAttributeSet attrs = new ESimpleAttributeSet();
                    AttributeUtil.setAttr(attrs, 16362, lastPattOld);
                    document.msetParagraphStyle(lastStart, subStart - lastStart, newStyle, attrs);
                    lastStart = subStart;
                }
                lastPattOld = -1;
            }
            paraStartPath = paraStartPath.next();
            if (paraStartPath != null)
                backup = paraStartPath;
        }
        ElementCursor.recycle(backup);
        // The open run is written with its recorded index, or with no set when it holds unrevised
        // paragraphs.
        if (lastStart < end)
        {
            ESimpleAttributeSet attrs;
            if (lastPattOld != -1)
            {
                attrs = new ESimpleAttributeSet();
                AttributeUtil.setAttr(attrs, 16362, lastPattOld);
            } else
            {
                attrs = null;
            }
            document.msetParagraphStyle(lastStart, end - lastStart, newStyle, attrs);
        }
    }

    // accepts (accept == true) or rejects the revisions in the range
    private void processRevisionRange(long start, long length, boolean accept, boolean shownOnly)
    {
        // A start of -1 or an empty length does nothing. The work runs in four passes. First come
        // leaf revisions of firstType, whose text is removed; then leaf revisions of secondType,
        // which only lose their marks; then type-12 leaf revisions; then type-17 paragraph
        // revisions. Position marks hold the bounds so the passes survive the removals.
        if (start != -1L && length != 0L)
        {
            STAttrStyleManager styleManager = document.getAttributeStyleManager();
            // Marks follow edits, so startMarker and endMarker give the range bounds after text
            // has been removed.
            int startMarker = document.getPM2().addPosition(start, false);
            PositionMap pm2 = document.getPM2();
            long end = start + length;
            int endMarker = pm2.addPosition(end, false);
            long areaEnd = document.getAreaEndOffset(start);
            ElementCursor leafPath = document.getLeafPath(start);
            int firstType;
            // Accepting removes text marked with type 2; rejecting removes text marked with type
            // 1, the type that inserts record.
            if (accept)
                firstType = 2;
            else
                firstType = 1;
            // The area's last leaf is handled first with accept inverted, so removeType differs
            // from firstType and processRevisionElement only drops its mark and keeps the leaf.
            // Example: accept gives firstType 2 and removeType 1, so the final leaf's type-2 mark
            // is stripped and the leaf is not removed.
            long lastLeafPos = areaEnd - 1L;
            Element2 lastLeaf = document.getLeaf(lastLeafPos);
            if (indexOfRevisionType(styleManager.getRevision(lastLeaf.getAttributes()), firstType) != -1)
            {
                processRevisionElement(lastLeaf, lastLeafPos, 1L, firstType, !accept, false);
            }
            long pos = start;
            ElementCursor backup = leafPath;
            while (leafPath != null && pos < end && pos < areaEnd)
            {
                Element2 element = leafPath.getCurrent();
                int[] revision = styleManager.getRevision(element.getAttributes());
                int revIndex = indexOfRevisionType(revision, firstType);
                advance:
                {
                    if (revision != null && revIndex != -1)
                    {
                        int author = revision[revIndex * 4];
                        // shownOnly limits the work to authors in the shown list; every caller in
                        // this class passes false.
                        if (!shownOnly || containsAuthorId(author))
                        {
                            // pos == start lets only a run at the very start of the range be
                            // clamped to it.
                            processRevisionElement(element, pos, end - pos, firstType, accept, pos == start);
                            long newEnd = document.getPM2().getPosition(endMarker);
                            // An end marker that did not move means nothing was removed, so the
                            // walk advances, and the labelled break records the next cursor as
                            // backup. A null next cursor skips that step and ends the loop.
                            if (newEnd == end)
                            {
                                pos = leafPath.getEndOffset();
                                leafPath = leafPath.next();
                                if (leafPath != null)
                                    break advance;
                                continue;
                            }
                            // Text was removed, so the old cursors no longer match the document.
                            // The walk restarts from the start marker with a fresh cursor, area
                            // end and range end.
                            pos = document.getPM2().getPosition(startMarker);
                            areaEnd = document.getAreaEndOffset(pos);
                            ElementCursor.recycle(backup);
                            backup = document.getLeafPath(pos);
                            end = newEnd;
                            leafPath = backup;
                            continue;
                        }
                    }
                    pos = leafPath.getEndOffset();
                    leafPath = leafPath.next();
                    if (leafPath == null)
                        continue;
                }
                backup = leafPath;
            }
            // The end marker is released here. The later passes never remove text, because each
            // type they handle differs from removeType, so end stays valid.
            document.getPM2().removePosition(endMarker);

            long pos2 = document.getPM2().getPosition(startMarker);
            ElementCursor.recycle(backup);
            ElementCursor leafPath1 = document.getLeafPath(pos2);
            int secondType;
            // Accepting drops the marks of inserted text, and rejecting drops the marks of removed
            // text; in both cases the text stays.
            if (accept)
                secondType = 1;
            else
                secondType = 2;
            ElementCursor backup1 = leafPath1;
            while (leafPath1 != null && pos2 < end && pos2 < areaEnd)
            {
                Element2 element = leafPath1.getCurrent();
                int[] revision = styleManager.getRevision(element.getAttributes());
                int revIndex = indexOfRevisionType(revision, secondType);
                if (revision != null && revIndex != -1)
                {
                    int author = revision[revIndex * 4];
                    if (!shownOnly || containsAuthorId(author))
                    {
                        processRevisionElement(element, pos2, end - pos2, secondType, accept, pos2 == start);
                        // Marks changed, so leaves may have merged or split; the cursor is fetched
                        // again at pos2 before advancing.
                        ElementCursor.recycle(backup1);
                        leafPath1 = document.getLeafPath(pos2);
                        backup1 = leafPath1;
                    }
                }
                pos2 = leafPath1.getEndOffset();
                leafPath1 = leafPath1.next();
                if (leafPath1 != null)
                    backup1 = leafPath1;
            }

            long pos3 = document.getPM2().getPosition(startMarker);
            ElementCursor.recycle(backup1);
            ElementCursor leafPath2 = document.getLeafPath(pos3);
            // continue styleLoop re-enters the outer loop only to set backup2 to the new cursor
            // before the inner walk goes on; the outer loop ends through the return after the
            // paragraph pass.
            styleLoop:
            while (true)
            {
                ElementCursor backup2 = leafPath2;
                while (leafPath2 != null && pos3 < end && pos3 < areaEnd)
                {
                    Element2 element = leafPath2.getCurrent();
                    int[] revision = styleManager.getRevision(element.getAttributes());
                    int revIndex = indexOfRevisionType(revision, 12);
                    if (revision != null && revIndex != -1)
                    {
                        int author = revision[revIndex * 4];
                        if (!shownOnly || containsAuthorId(author))
                        {
                            processRevisionElement(element, pos3, end - pos3, 12, accept, pos3 == start);
                            ElementCursor.recycle(backup2);
                            leafPath2 = document.getLeafPath(pos3);
                            backup2 = leafPath2;
                        }
                    }
                    pos3 = leafPath2.getEndOffset();
                    leafPath2 = leafPath2.next();
                    if (leafPath2 != null)
                        continue styleLoop;
                }
                ElementCursor.recycle(backup2);

                // Paragraph pass: type-17 revisions of the paragraphs reached before end are
                // accepted or rejected.
                long paraPos = document.getPM2().getPosition(startMarker);
                ElementCursor paragraphPath = document.getParagraphPath(paraPos);
                ElementCursor backup3 = paragraphPath;
                while (paragraphPath != null && paraPos < end && paraPos < areaEnd)
                {
                    Element2 element = paragraphPath.getCurrent();
                    int[] revision = styleManager.getRevision(element.getAttributes());
                    if (revision != null)
                    {
                        int revIndex = indexOfRevisionType(revision, 17);
                        if (revIndex != -1)
                        {
                            int author = revision[revIndex * 4];
                            if (!shownOnly || containsAuthorId(author))
                            {
                                processRevisionElement(element, paraPos, end - paraPos, 17, accept, paraPos == start);
                            }
                        }
                    }
                    paraPos = paragraphPath.getEndOffset();
                    paragraphPath = paragraphPath.next();
                    if (paragraphPath != null)
                        backup3 = paragraphPath;
                }
                ElementCursor.recycle(backup3);
                // The start marker is released only after the last pass that reads it.
                document.getPM2().removePosition(startMarker);
                return;
            }
        }
    }

    /**
     * Drops one revision group from the leaf at start: the first group of the given type whose
     * author is null or equals author. A leaf shorter than length is left as it is. For type 12,
     * key 16362 is cleared. When the accept argument is false, the leaf's attributes recorded in
     * pool 268435470 are also restored, or key -9 is set to 0 when none are stored.
     */
    private void removeLeafRevision(long start, long length, Element2 element, int type, String author, boolean accept)
    {
        if (element.getLength(document) < length)
            return;
        WPStyleManager styleManager = (WPStyleManager) document.getAttributeStyleManager();
        int[] revision = styleManager.getRevision(element);
        if (revision != null)
        {
            int revisionCount = styleManager.getRevisionCount(revision);
            int index = 0;
            while (true)
            {
                if (index >= revisionCount)
                {
                    index = -1;
                    break;
                }
                String revisionAuthor = styleManager.getRevisionAuthor(revision, index);
                if (styleManager.getRevisionType(revision, index) == type
                        && (revisionAuthor == null || revisionAuthor.equals(author)))
                    break;
                index++;
            }
            if (index != -1)
            {
                ESimpleAttributeSet attrs = new ESimpleAttributeSet();
                // removeRevisionAt yields the array without that group, and this array replaces
                // the leaf's revision.
                styleManager.setRevision(attrs, styleManager.removeRevisionAt(revision, index));
                if (type == 12)
                    AttributeUtil.setAttr(attrs, 16362, Integer.MIN_VALUE);
                if (type == 12 && !accept)
                {
                    int pattOld = AttributeUtil.getAttr(element.getOtherAttr(), 16362);
                    if (document.getSysSheet().getParent().getSharedAttrLib().getAttrs(268435470, pattOld) != null)
                    {
                        // msetLeafAttributes with pattOld brings back the recorded attributes
                        // together with the shortened revision.
                        document.msetLeafAttributes(start, length, attrs, pattOld);
                        return;
                    }
                    AttributeUtil.setAttr(attrs, -9, 0);
                }
                document.hsetLeafAttributes(start, length, attrs);
            }
        }
    }

    /**
     * Clears the revision of one paragraph by setting keys 16042 and 16362 to Integer.MIN_VALUE.
     * Accepting does so only when author is null or matches the first group's author. Rejecting
     * restores the attributes recorded at key 16362 in pool 268435469 when that index is above 0
     * and stored; otherwise it writes key -9 as 0 along with the cleared keys.
     */
    private void removeParagraphRevision(Element2 element, String author, boolean accept)
    {
        STAttrStyleManager styleManager = document.getAttributeStyleManager();
        int[] revision = styleManager.getRevision(element);
        if (revision == null)
            return;
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        AttributeUtil.setAttr(attrs, 16042, Integer.MIN_VALUE);
        AttributeUtil.setAttr(attrs, 16362, Integer.MIN_VALUE);
        if (accept)
        {
            if (author == null || author.equals(styleManager.getRevisionAuthor(revision, 0)))
                document.hsetParagraphAttributes(element.getStartOffset(document), element.getLength(document), attrs);
        } else
        {
            int pattOld = AttributeUtil.getAttr(element.getOtherAttr(), 16362);
            short[] oldAttrs = document.getSysSheet().getParent().getSharedAttrLib().getAttrs(268435469, pattOld);
            if (pattOld > 0 && oldAttrs != null)
            {
                document.msetParagraphAttributes(element.getStartOffset(document), element.getLength(document), attrs,
                        AttributeUtil.hasAttribute(attrs, -311, document), pattOld);
            } else
            {
                AttributeUtil.setAttr(attrs, -9, 0);
                document.setParagraphAttributes(element.getStartOffset(document), element.getLength(document), attrs);
            }
        }
    }

    private void rejectRevisionRange(long startPos, long lengths)
    {
        processRevisionRange(startPos, lengths, false, false);
    }

    /**
     * Accepts (accept true) or rejects one tracked run found from element. For a leaf (element
     * type 1), the tracker's finder locates the run of the given type around start, clamped to
     * start + length when length is positive. A run whose type equals removeType (2 on accept, 1
     * on reject) loses its text through removeRevisedRange; any other type loses only its revision
     * group, leaf by leaf. For a paragraph (element type 111), the revisions of the paragraphs in
     * range are cleared or restored.
     */
    private void processRevisionElement(Element2 element, long start, long length, int type, boolean accept, boolean clampStart)
    {
        if (element == null)
            return;
        short elementType = element.getElementType();
        STAttrStyleManager styleManager = document.getAttributeStyleManager();
        int[] revision = styleManager.getRevision(element.getAttributes());
        if (revision == null)
            return;
        int removeType;
        if (accept)
            removeType = 2;
        else
            removeType = 1;
        int found = 0;
        if (elementType == 1)
        {
            // Type -1 picks the type. With more than one group, the first group of type 2 or 1 is
            // chosen, otherwise group 0, and the method recurses with that type.
            if (type == -1)
            {
                int revisionCount = styleManager.getRevisionCount(revision);
                if (revisionCount > 1)
                {
                    for (int i = 0; revision != null && i < revisionCount; i++)
                    {
                        if (styleManager.getRevisionType(revision, i) == 2
                                || styleManager.getRevisionType(revision, i) == 1)
                        {
                            found = i;
                            break;
                        }
                    }
                }
                processRevisionElement(element, start, length, styleManager.getRevisionType(revision, found), accept, clampStart);
                return;
            }
            int revIndex = indexOfRevisionType(revision, type);
            if (revIndex == -1)
                return;
            String author = styleManager.getRevisionAuthor(revision, revIndex);
            RevisionFinder trackerFind = ((TrackHandler) document.getHandler(22)).getTrackerFind();
            byte kind = (byte) type;
            long rangeStart = trackerFind.find(document, start, kind);
            long rangeEnd = ((TrackHandler) document.getHandler(22)).getTrackerFind().findEnd(document, start, kind);
            // Clamping applies only for a positive length; the length -1 from processRevisionAt
            // keeps the whole run. rangeStart moves up to start only when clampStart is set.
            // Example: run 40 to 70, start 50, length 10 and clampStart false give 40 to 60.
            if (length > 0L)
            {
                if (rangeStart <= start && clampStart)
                    rangeStart = start;
                long end = start + length;
                if (rangeEnd >= end)
                    rangeEnd = end;
            }
            if (type == removeType)
            {
                // Field handling runs only when the main save is not saving and its result code is
                // nonzero, and the run is not empty.
                if ((!document.getSysSheet().getParent().getMainSave().saving
                        && document.getSysSheet().getParent().getMainSave().getResultCode() != 0) && rangeEnd - rangeStart > 0L)
                {
                    long lastPos = rangeEnd - 1L;
                    Element2 leaf = document.getLeaf(lastPos);
                    // A run ending on a field leaf whose text ends with } is checked against the
                    // field around it. If the field starts before the run, ends at the run's end,
                    // and its first leaf has no removeType group, only the closing leaf drops its
                    // mark and the run stops before it. Other field leaves go through
                    // adjustFieldEnd.
                    if (styleManager.isField(leaf))
                    {
                        if (leaf.getText().endsWith("}"))
                        {
                            Field insideField = ((FieldHandler) document.getHandler(4)).getInsideField(lastPos, false);
                            if (insideField != null)
                            {
                                long fieldStart = insideField.getStartOffset(document);
                                long fieldEnd = insideField.getEndOffset(document);
                                int startIndex = indexOfRevisionType(styleManager.getRevision(document.getLeaf(fieldStart).getAttributes()),
                                        removeType);
                                if (fieldStart < rangeStart && fieldEnd == rangeEnd && startIndex == -1)
                                {
                                    removeLeafRevision(lastPos, 1L, leaf, removeType, author, !accept);
                                    rangeEnd = lastPos;
                                }
                            }
                        } else
                        {
                            rangeEnd = adjustFieldEnd(rangeStart, rangeEnd);
                        }
                    }
                }
                // Removes the run's text, with table and paragraph handling.
                removeRevisedRange(rangeStart, rangeEnd);
            } else if (type > 0)
            {
                long len;
                // Walks leaf by leaf and trims the last piece to rangeEnd, so each
                // removeLeafRevision call covers at most one leaf. Example: a leaf of length 5 at
                // 10 with rangeEnd 12 gives a call of length 2.
                for (; rangeStart < rangeEnd; rangeStart += len)
                {
                    Element2 leaf = document.getLeaf(rangeStart);
                    len = leaf.getLength(document);
                    if (rangeStart + len > rangeEnd)
                        len = rangeEnd - rangeStart;
                    removeLeafRevision(rangeStart, len, leaf, type, author, accept);
                }
            }
        } else if (elementType == 111)
        {
            styleManager.getRevisionType(revision, 0);
            String author = styleManager.getRevisionAuthor(revision, 0);
            // Paragraph bounds come from the tracker's finder. With a positive length they are
            // clamped to the range; otherwise the whole tracked stretch is taken.
            long paraStart = ((TrackHandler) document.getHandler(22)).getTrackerFind().findParagraphStart(document, start);
            long paraEnd = ((TrackHandler) document.getHandler(22)).getTrackerFind().findParagraphEnd(document, start);
            long from;
            if (length > 0L)
            {
                from = paraStart > start ? paraStart : start;
                long end = start + length;
                if (paraEnd >= end)
                    paraEnd = end;
            } else
            {
                from = paraStart;
            }
            ElementCursor paragraphPath = document.getParagraphPath(from);
            ElementCursor cursor = paragraphPath;
            // paraStart moves to each processed paragraph's end, so the loop stops once a
            // paragraph reaches paraEnd. The author of the element's first group is passed on for
            // the accept check.
            while (paraStart < paraEnd)
            {
                paraStart = cursor.getEndOffset();
                removeParagraphRevision(cursor.getCurrent(), author, accept);
                cursor = cursor.next();
                if (cursor != null)
                    paragraphPath = cursor;
            }
            ElementCursor.recycle(paragraphPath);
        }
    }

    /**
     * Drops the first matching id from the shown-author list; with no list or no match, nothing
     * changes.
     */
    private void removeAuthorId(int authorId)
    {
        int[] ids = getShownAuthors();
        if (ids == null)
            return;
        for (int i = 0; i < ids.length; i++)
        {
            if (ids[i] == authorId)
            {
                int[] newIds = new int[ids.length - 1];
                System.arraycopy(ids, 0, newIds, 0, i);
                System.arraycopy(ids, i + 1, newIds, i, ids.length - i - 1);
                setShownAuthors(newIds);
                return;
            }
        }
    }

    /**
     * A zero length means a caret. The revision of the leaf at start is used, or that of its
     * paragraph when the leaf has none, and with neither nothing happens. Passing length -1 and
     * type -1 makes processRevisionElement take the whole tracked run and pick its type.
     */
    private void processRevisionAt(long start, long length, boolean accept)
    {
        STAttrStyleManager styleManager = document.getAttributeStyleManager();
        if (length == 0L)
        {
            Element2 element = document.getLeaf(start);
            if (styleManager.getRevision(element.getAttributes()) == null)
            {
                element = document.getParagraph(start);
                if (styleManager.getRevision(element.getAttributes()) == null)
                    return;
            }
            processRevisionElement(element, start, -1L, -1, accept, false);
            return;
        }
        processRevisionRange(start, length, accept, false);
    }

    /**
     * Removes a span inside a table. When tracking is on and the span ended at a row end, the leaf
     * at end - 1 is then marked with a type-2 revision.
     */
    private void removeTableRange(Document2 doc2, Table table, long start, long length)
    {
        ((WPDocument) doc2).removeForFtRevision(start, length);
        long end = start + length;
        if (doc2.isTrackRevisions() && TableUtils.isTableRowEnd(table, end, doc2))
            markRemovedAt(doc2, end - 1L);
    }

    /**
     * Sets a style revision. An existing type-12 group is overwritten in a copy with the current
     * author index and time, leaving rev itself as it was. Without one, a new group is put in
     * front through buildRevisionAttrs. The time is split the same way as there.
     */
    private int[] createStyleRevision(int[] rev, String author, long time)
    {
        TrackRevisionUtil.passThrough(time);
        for (int i = 0; i < rev.length; i += 4)
        {
            if (rev[i + 1] == 12)
            {
                int[] copy = new int[rev.length];
                System.arraycopy(rev, 0, copy, 0, rev.length);
                copy[i] = getAuthorIndex(author);
                // Worked split: time 4294967301 (2^32 + 5) gives high 1 and low 5. A low part of
                // 3000000000 exceeds Integer.MAX_VALUE and is stored as -(3000000000 - 2147483647)
                // = -852516353.
                long high = time >> 32;
                long low = time - (high << 32);
                copy[i + 3] = (int) (low > 2147483647L ? -(low - 2147483647L) : low);
                copy[i + 2] = (int) high;
                return copy;
            }
        }
        return buildRevisionAttrs(false, rev, author, 12, time);
    }

    // removes the range, splitting it at table, row and cell bounds
    private void removeRange(Document2 doc2, long start, long length)
    {
        // Zero or negative lengths stop the recursion.
        if (length <= 0L)
            return;
        long end = start + length;
        long last = end - 1L;
        // The tables at the first and the last position decide the split. Each branch removes one
        // piece and recurses on the rest, and most branches end with the head piece at the bottom.
        Table startTable = TableUtils.findTableAt(start, doc2);
        Table endTable = TableUtils.findTableAt(last, doc2);
        long tailStart;
        long tailLength;
        long headLength;
        if (startTable != null)
        {
            TableRow lastRow;
            TableCell firstCell;
            TableCell lastCell;
            TableRow firstRow;
            if (endTable != null)
            {
                if (startTable == endTable)
                {
                    // Unless the range is exactly the whole table, it is cut at cell and row
                    // bounds.
                    if (startTable.getStartOffset() != start || startTable.getEndOffset() != end)
                    {
                        firstCell = endTable.getCell(start, doc2);
                        lastCell = endTable.getCell(last, doc2);
                        // The range starts inside the first cell and reaches further cells, so the
                        // cells after it go first, then the part of the first cell.
                        if (start > firstCell.getStartOffset() && firstCell != lastCell)
                        {
                            long cellEnd = firstCell.getEndOffset();
                            removeRange(doc2, cellEnd, last - cellEnd + 1L);
                            removeTableRange(doc2, endTable, start, cellEnd - start);
                            return;
                        }
                        firstRow = (TableRow) firstCell.getParent();
                        lastRow = (TableRow) lastCell.getParent();
                        if (firstRow == lastRow)
                        {
                            // Within one cell but not to its end: plain text removal inside the
                            // cell.
                            if (firstCell == lastCell && last + 1L != lastCell.getEndOffset())
                            {
                                ((WPDocument) doc2).removeForFtRevision(start, last - start + 1L);
                                return;
                            }
                            // Starting at a cell start, the cells are removed as cells.
                            if (start == firstCell.getStartOffset())
                            {
                                removeTableCells(doc2, endTable, start, last + 1L);
                                return;
                            }
                            long cellEnd = firstCell.getEndOffset();
                            removeTableCells(doc2, endTable, cellEnd, last + 1L);
                            removeTableRange(doc2, endTable, start, cellEnd - start);
                            return;
                        }
                        long cellEnd = firstCell.getEndOffset();
                        // Several rows, starting inside a cell: the rows from the next cell on are
                        // removed, then the part of the first cell.
                        if (firstCell.getStartOffset() != start)
                        {
                            removeTableRows(doc2, endTable, endTable.getCell(cellEnd, doc2), lastCell, firstRow, lastRow);
                            removeTableRange(doc2, endTable, start, cellEnd - start);
                            return;
                        }
                        removeTableRows(doc2, endTable, firstCell, lastCell, firstRow, lastRow);
                        return;
                    }
                    ((WPDocument) doc2).removeForFtRevision(start, length);
                    return;
                }
                // Two different tables. The swap and the next test detect one table enclosing the
                // other; in that case the range is split at the inner table's start, or at its end
                // when that start is not after start, and both parts recurse.
                if (startTable.getEndOffset() <= endTable.getEndOffset() || startTable.getStartOffset() > endTable.getStartOffset())
                {
                    Table swap = endTable;
                    endTable = startTable;
                    startTable = swap;
                }
                if (startTable.getEndOffset() > endTable.getEndOffset() && startTable.getStartOffset() <= endTable.getStartOffset())
                {
                    long split = endTable.getStartOffset();
                    if (split <= start)
                        split = endTable.getEndOffset();
                    removeRange(doc2, split, last - split + 1L);
                    removeRange(doc2, start, split - start);
                    return;
                }
                // Otherwise, unless the range begins exactly at one table's start and ends at the
                // other's end, startTable's rows or cells from its first cell up to last are
                // removed, and the part before that table recurses.
                if (endTable.getStartOffset() != start || startTable.getEndOffset() != end)
                {
                    long tableStart = startTable.getStartOffset();
                    TableCell topCell = startTable.getCell(0, 0);
                    TableCell bottomCell = startTable.getCell(last, doc2);
                    TableRow topRow = (TableRow) topCell.getParent();
                    TableRow bottomRow = (TableRow) bottomCell.getParent();
                    if (topRow == bottomRow)
                    {
                        long cellStart = topCell.getStartOffset();
                        if (topCell == bottomCell && last + 1L != bottomCell.getEndOffset())
                            ((WPDocument) doc2).removeForFtRevision(cellStart, last - cellStart + 1L);
                        else
                            removeTableCells(doc2, startTable, cellStart, last + 1L);
                    } else
                    {
                        removeTableRows(doc2, startTable, topCell, bottomCell, topRow, bottomRow);
                    }
                    removeRange(doc2, start, tableStart - start);
                    return;
                }
                long firstEnd = endTable.getEndOffset();
                long secondStart = startTable.getStartOffset();
                removeRange(doc2, start, firstEnd - start + 1L);
                removeRange(doc2, firstEnd, secondStart - firstEnd + 1L);
                headLength = end - secondStart + 1L;
                start = secondStart;
            } else if (startTable.getParent() != null)
            {
                // The start is in a nested table and the end is outside any table. The range is
                // cut at the end of the outermost table: the tail recurses now and the head at the
                // bottom.
                tailStart = TableUtils.findRootTable(start, doc2).getEndOffset();
                headLength = tailStart - start;
                tailLength = end - tailStart;
                removeRange(doc2, tailStart, tailLength);
            } else
            {
                // A range starting at a top-level table's start and ending outside any table is
                // removed as plain text.
                if (startTable.getStartOffset() == start)
                {
                    ((WPDocument) doc2).removeForFtRevision(start, length);
                    return;
                }
                firstCell = startTable.getCell(start, doc2);
                long tableEnd = startTable.getEndOffset();
                WPDocument wpDoc = (WPDocument) doc2;
                // The text after the table goes first, then the table part from start: whole rows
                // when several rows are touched, plain text inside one cell, or otherwise cells
                // from the end of the first cell. Any head inside the first cell is left to the
                // final recursion.
                wpDoc.removeForFtRevision(tableEnd, last - tableEnd + 1L);
                lastCell = startTable.getCell(tableEnd - 1L, doc2);
                firstRow = (TableRow) firstCell.getParent();
                lastRow = (TableRow) lastCell.getParent();
                if (firstRow != lastRow)
                {
                    removeTableRows(doc2, startTable, firstCell, lastCell, firstRow, lastRow);
                    return;
                }
                if (firstCell == lastCell && tableEnd != lastCell.getEndOffset())
                {
                    wpDoc.removeForFtRevision(start, tableEnd - start);
                    return;
                }
                long cellLast = firstCell.getEndOffset() - 1L;
                removeTableCells(doc2, startTable, cellLast, tableEnd);
                if (start <= firstCell.getStartOffset())
                    return;
                headLength = cellLast - start;
            }
        } else
        {
            if (endTable == null)
            {
                // No table at either end: the remaining revision marks are resolved first, then
                // the text is removed plainly.
                processRemainingRevision(start, length);
                ((WPDocument) doc2).removeForFtRevision(start, length);
                return;
            }
            // Ending inside a table: its rows or cells from the top up to last are removed, and
            // the part before the table is the head.
            if (endTable.getEndOffset() != end)
            {
                long tableStart = endTable.getStartOffset();
                TableCell topCell = endTable.getCell(0, 0);
                TableCell bottomCell = endTable.getCell(last, doc2);
                TableRow topRow = (TableRow) topCell.getParent();
                TableRow bottomRow = (TableRow) bottomCell.getParent();
                if (topRow == bottomRow)
                {
                    if (topCell == bottomCell && last + 1L != bottomCell.getEndOffset())
                        ((WPDocument) doc2).removeForFtRevision(tableStart, last - tableStart + 1L);
                    else
                        removeTableCells(doc2, endTable, tableStart, last + 1L);
                } else
                {
                    removeTableRows(doc2, endTable, topCell, bottomCell, topRow, bottomRow);
                }
                headLength = tableStart - start;
            } else
            {
                // Ending exactly at a table end with no table at end means plain removal;
                // otherwise the table part recurses and the head follows.
                if (TableUtils.findTableAt(end, doc2) == null)
                {
                    ((WPDocument) doc2).removeForFtRevision(start, length);
                    return;
                }
                tailStart = endTable.getStartOffset();
                headLength = endTable.getStartOffset() - start;
                tailLength = end - endTable.getStartOffset();
                removeRange(doc2, tailStart, tailLength);
            }
        }
        // Head piece, whose length the branch above set.
        removeRange(doc2, start, headLength);
    }

    /**
     * Adds the id to the shown-author list unless it is already there, creating the list when none
     * exists.
     */
    private void addAuthorId(int iAuthorId)
    {
        int[] pre = getShownAuthors();
        if (pre == null)
        {
            setShownAuthors(new int[]{iAuthorId});
            return;
        }
        for (int i = 0; i < pre.length; i++)
        {
            if (pre[i] == iAuthorId)
                return;
        }
        int[] curIds = new int[pre.length + 1];
        System.arraycopy(pre, 0, curIds, 0, pre.length);
        curIds[pre.length] = iAuthorId;
        setShownAuthors(curIds);
    }

    /**
     * Removes text [start, end). When the range begins inside a paragraph, runs to or past that
     * paragraph's end into another paragraph, and the paragraph keeps non-space text before start,
     * its attributes are captured first and written back to the paragraph at start after the
     * removal.
     */
    private void removeRevisedRange(long start, long end)
    {
        Element2 paragraph = document.getParagraph(start);
        ESimpleAttributeSet keptAttrs;
        check:
        {
            if (paragraph != document.getParagraph(end) && paragraph.getStartOffset(document) < start
                    && paragraph.getEndOffset(document) <= end)
            {
                ESegment segment = document.getText(paragraph.getStartOffset(document),
                        start - paragraph.getStartOffset(document));
                if (segment != null && segment.length() > 0)
                {
                    String text = segment.toString();
                    int length = text.length();
                    for (int i = 0; i < length; i++)
                    {
                        // the paragraph keeps text before the range, so its attributes are restored
                        if (text.charAt(i) != ' ')
                        {
                            keptAttrs = new ESimpleAttributeSet(paragraph, document);
                            break check;
                        }
                    }
                }
            }
            // Reached when any condition fails or only spaces precede start.
            keptAttrs = null;
        }
        // If end falls in a merged cell, the range grows to the cell end, and start moves back to
        // the start of its own cell when that cell begins earlier.
        Table table = TableUtils.findTableAt(end, document);
        if (table != null)
        {
            TableCell cell = table.getCell(end, document);
            if (cell != null && cell.isMerged())
            {
                end = cell.getEndOffset();
                TableElement startCell = table.getCell(start, document);
                if (startCell != null && startCell.getStartOffset() < start)
                    start = startCell.getStartOffset();
            }
        }
        removeRange(document, start, end - start);
        if (keptAttrs != null)
        {
            // Key -9 is reset to 0 before the captured attributes are written over the first
            // position.
            ESimpleAttributeSet reset = new ESimpleAttributeSet(new short[]{-9, 0, 0});
            document.hsetParagraphAttributes(start, 1L, reset);
            document.hsetParagraphAttributes(start, 1L, keptAttrs);
        }
    }

    /**
     * Marks the leaf at pos with a type-2 revision by changing the element's attributes ID
     * directly, not through a document setter. The undo edit is fired before the element changes,
     * and resetAttrMemory is called after.
     */
    private void markRemovedAt(Document2 doc2, long pos)
    {
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        Element2 leaf = doc2.getLeaf(pos);
        int[] revision = doc2.getAttributeStyleManager().getRevision(leaf);
        int[] rev = ((WPDocument) doc2).getTracker().createDefaultRevision(revision, 2);
        doc2.getAttributeStyleManager().setRevision(attrs, rev);
        if (doc2.getUndoFlag())
            doc2.fireUndoableEditUpdate(LeafAttrUndo.obtainLeafAttrs(doc2, pos, 1L, attrs));
        Element2 paragraph = doc2.getParagraph(pos);
        STAttrStyleManager styleManager = doc2.getAttributeStyleManager();
        leaf.setAttrsID(styleManager.addAttrToElement(leaf, paragraph, attrs), doc2);
        styleManager.resetAttrMemory();
    }

    /**
     * With tracking on, a span that starts inside a row and reaches the row end has its last leaf
     * marked as removed before the cells are removed.
     */
    private void removeTableCells(Document2 doc2, Table table, long start, long end)
    {
        if (doc2.isTrackRevisions())
        {
            TableElement row = table.getRow(start, doc2);
            if (row != null && row.getStartOffset() != start && row.getEndOffset() == end)
                markRemovedAt(doc2, end - 1L);
        }
        table.removeCells(doc2, new long[]{start, end}, true);
    }

    /**
     * Removes from the bottom up: first the touched part of the last row, then the whole rows
     * between, then the first row from firstCell to its end. Removing later text first keeps the
     * earlier offsets valid. With tracking on, the first row's last leaf is marked as removed
     * before its cells go.
     */
    private void removeTableRows(Document2 doc2, Table table, TableCell firstCell, TableCell lastCell, TableRow firstRow, TableRow lastRow)
    {
        // Row indexes are read before any removal changes the table.
        int firstIndex = firstRow.getIndex();
        int lastIndex = lastRow.getIndex();
        table.removeCells(doc2, new long[]{lastRow.getStartOffset(), lastCell.getEndOffset()}, true);
        if (lastIndex - firstIndex > 1)
            table.removeRows(doc2, new long[]{table.getRow(firstIndex + 1).getStartOffset(), table.getRow(lastIndex - 1).getEndOffset()});
        long rowEnd = firstRow.getEndOffset();
        if (doc2.isTrackRevisions())
            markRemovedAt(doc2, rowEnd - 1L);
        table.removeCells(doc2, new long[]{firstCell.getStartOffset(), rowEnd}, true);
    }

    /**
     * Adds a group of type to rev for author and stamp. With rev null, a single new group is
     * built. Type 12 goes through createStyleRevision, and types 1 and 2 are appended only when
     * rev has no group of that type. Types 17 and 19 replace rev with a fresh single group. Any
     * other type, or a type 1 or 2 already present, returns rev unchanged.
     */
    private int[] createRevisionAttrs(int[] rev, int type, String author, long stamp)
    {
        if (rev != null)
        {
            if (type == 12)
                rev = createStyleRevision(rev, author, stamp);
            else if (type == 1 && indexOfRevisionType(rev, 1) == -1)
                rev = buildRevisionAttrs(true, rev, author, type, stamp);
            else if (type == 2 && indexOfRevisionType(rev, 2) == -1)
                rev = buildRevisionAttrs(true, rev, author, type, stamp);
            else if (type == 17 || type == 19)
                rev = buildRevisionAttrs(true, null, author, type, stamp);
            return rev;
        }
        return buildRevisionAttrs(false, null, author, type, stamp);
    }

    /**
     * Adds or removes one count for the author and type, never going below 0. When a removal
     * leaves no positive slot, the author leaves the shown list, and a missing counts array
     * changes nothing. Example: counts {0,1,0,0,0} with a type-2 removal become all zero, so the
     * author is dropped.
     */
    private void updateRevisionCount(int authorId, int type, boolean add)
    {
        int[] counts = getRevisionCounts(authorId);
        if (counts == null)
            return;
        int slot = getRevisionCountSlot(type);
        if (slot == -1)
            return;
        counts[slot] = counts[slot] + (add ? 1 : -1);
        if (counts[slot] < 0)
            counts[slot] = 0;
        boolean any = false;
        for (int i = 0; i < counts.length; i++)
        {
            if (counts[i] > 0)
            {
                any = true;
                break;
            }
        }
        if (!add && !any)
            removeAuthorId(authorId);
        setRevisionCounts(counts, authorId);
    }

    /**
     * Word-type content and content type -1 store counts in the system sheet through the app-type
     * check; other content modifies the aux sheet's cell directly.
     */
    private void setRevisionCounts(int[] counts, int authorId)
    {
        boolean useSysSheet = TextControl.isWordType(document.getContentType()) || document.getContentType() == -1;
        DoorsSheet sheet = useSysSheet ? document.getSysSheet() : document.getAuxSheet();
        if (useSysSheet)
            setSheetElement(document, sheet, 20, authorId, counts);
        else
            sheet.modifyCellObject(20, authorId, counts);
    }

    /**
     * Tracking applies when the document tracks revisions and pos is not in a no-track area.
     */
    private boolean isTrackingAt(long pos)
    {
        return document.isTrackRevisions() && !TextControl.isNoTrackArea(document, pos);
    }

    // mode: 1 leaf attributes, 2 paragraph attributes, 3 leaf style, 4 paragraph style
    private void applyWithRevision(long start, long length, AttributeSet2 attrs, int style, int mode)
    {
        // One author and one time stamp are taken for the whole call and shared by every run.
        STAttrStyleManager styleManager = document.getAttributeStyleManager();
        long end = start + length;
        String author = SheetOptions.getUserName();
        long stamp = TrackRevisionUtil.now();
        ElementCursor path;
        // Modes 1 and 3 walk leaves, and modes 2 and 4 walk paragraphs.
        if (mode != 1 && mode != 3)
            path = document.getParagraphPath(start);
        else
            path = document.getLeafPath(start);
        int lastAttrsID = -1;
        int[] lastRev = null;
        long lastStart = -1L;
        ElementCursor backup = path;
        while (path != null && path.getStartOffset3() < end)
        {
            Element2 element = path.getCurrent();
            int[] revision = styleManager.getRevision(element);
            // The first element opens the run, and its attributes ID becomes the pattOldIndex
            // passed on.
            if (lastStart == -1L)
            {
                lastAttrsID = element.getAttrsID();
                path = path.next();
                if (path != null)
                    backup = path;
                lastRev = revision;
                lastStart = start;
                continue;
            }
            // A run ends where the revision array or the attributes ID changes. It is dispatched,
            // and the walk then fetches the cursor again at the changed element's end; the changed
            // element opens the new run.
            if (!sameRevisionArrays(lastRev, revision, lastAttrsID, element.getAttrsID()))
            {
                long newStart = path.getStartOffset3();
                long newEnd = path.getEndOffset();
                dispatchRevisionRange(lastStart, newStart, lastRev, author, stamp, attrs, lastAttrsID, style, mode);
                lastAttrsID = element.getAttrsID();
                if (mode != 1 && mode != 3)
                    backup = document.getParagraphPath(newEnd);
                else
                    backup = document.getLeafPath(newEnd);
                path = backup;
                lastStart = newStart;
                lastRev = revision;
            } else
            {
                path = path.next();
                if (path != null)
                    backup = path;
            }
        }
        ElementCursor.recycle(backup);
        if (lastStart < end)
            dispatchRevisionRange(lastStart, end, lastRev, author, stamp, attrs, lastAttrsID, style, mode);
    }

    /**
     * Sets the color of each author with no positive count, or no counts at all, to -1 and writes
     * the array back. getAuthorIndex then gives such an author a new color when the author is used
     * again, and getAuthorColor shows palette entry 0 meanwhile.
     */
    private void refreshAuthors()
    {
        int[] colors = getAuthorColors();
        if (colors == null)
            return;
        for (int i = 0; i < colors.length; i++)
        {
            int[] counts = getRevisionCounts(i);
            if (counts != null)
            {
                boolean any = false;
                for (int k = 0; k < counts.length; k++)
                {
                    if (counts[k] > 0)
                    {
                        any = true;
                        break;
                    }
                }
                if (!any)
                    colors[i] = -1;
            } else
            {
                colors[i] = -1;
            }
        }
        setAuthorColors(colors);
    }

    /**
     * Any mode other than 1 to 4 writes nothing.
     */
    private void dispatchRevisionRange(long start, long end, int[] rev, String author, long stamp, AttributeSet2 attrs, int pattOldIndex, int style, int mode)
    {
        if (mode == 1)
            applyRevisionLeafAttrs(start, end, rev, author, stamp, attrs, pattOldIndex);
        else if (mode == 3)
            applyRevisionLeafStyle(start, end, rev, author, stamp, pattOldIndex, style);
        else if (mode == 2)
            applyRevisionParagraphAttrs(start, end, rev, author, stamp, attrs, pattOldIndex);
        else if (mode == 4)
            applyRevisionParagraphStyle(start, end, rev, author, stamp, pattOldIndex, style);
    }

    /**
     * Keeps field bounds whole. If start is inside a field that runs past end and start lies
     * before the field's middle offset, end moves to the field's end. Otherwise, if end is inside
     * a field running past it, end moves back to that field's start. Example: a field from 10 to
     * 30 with middle 20 and a range from 12 to 25 give end 30.
     */
    private long adjustFieldEnd(long start, long end)
    {
        Field insideField = ((FieldHandler) document.getHandler(4)).getInsideField(start, true);
        if (insideField != null)
        {
            if (insideField.getEndOffset(document) > end && start < insideField.getMiddleOffset(document))
                return insideField.getEndOffset(document);
        } else
        {
            Field endField = ((FieldHandler) document.getHandler(4)).getInsideField(end, true);
            if (endField != null && endField.getEndOffset(document) > end)
                return endField.getStartOffset(document);
        }
        return end;
    }

    /**
     * Inserts text stamped with a type-1 revision for the current user and time, on a copy of
     * oldAttrs; a null oldAttrs gives a set with no copied attributes.
     */
    private void insertRevisionString(long pos, String inputString, AttributeSet2 oldAttrs, AttributeSet2 paraAttrs, int autocomplete)
    {
        STAttrStyleManager styleManager = document.getAttributeStyleManager();
        short[] attrs = oldAttrs != null ? oldAttrs.getAttributes(document) : null;
        ESimpleAttributeSet though = new ESimpleAttributeSet();
        though.setAttributes(attrs);
        styleManager.setRevision(though, createDefaultRevision(null, 1));
        document.hinsertString(pos, inputString, though, paraAttrs, autocomplete);
    }

    /**
     * Leaf counterpart of setParagraphAttrsWithoutTrack. Leaves whose recorded attributes in pool
     * 268435470 equal the merge of attrA, done with their paragraph, lose revision group 0 and get
     * key 16362 cleared. Other leaves take newAttrs, and runs are cut where sameAttrsWithDefault
     * differs.
     */
    private void setLeafAttrsWithoutRevision(long start, long length, AttributeSet2 newAttrs, short[] attrA)
    {
        AttributeSet2 current = newAttrs;
        WPStyleManager styleManager = (WPStyleManager) document.getAttributeStyleManager();
        SharedAttrLib sLib = document.getSysSheet().getParent().getSharedAttrLib();

        long end = start + length;
        ElementCursor leafStartPath = document.getLeafPath(start);
        AttributeSet2 lastAttrs = current;
        ElementCursor backup = leafStartPath;
        long lastStart = -1L;

        while (leafStartPath != null && leafStartPath.getStartOffset3() < end)
        {
            Element2 element = leafStartPath.getCurrent();
            int index;
            AttributeSet2 current2;
            if (element.getOtherAttr() != null
                    && (index = AttributeUtil.getAttr(element.getOtherAttr(), 16362)) > 0
                    && Arrays.equals(sLib.getAttrs(268435470, index),
                    styleManager.addAttributes(element, document.getParagraph(leafStartPath.getStartOffset3()), attrA)))
            {
                ESimpleAttributeSet temp = new ESimpleAttributeSet();
                current2 = temp;
                temp.setAttributes(newAttrs.getAttributes(document));
                styleManager.setRevision(temp,
                        styleManager.removeRevisionAt(styleManager.getRevision(element), 0));
                AttributeUtil.setAttr(temp, 16362, Integer.MIN_VALUE);
            } else
            {
                current2 = current;
            }

            if (lastStart == -1L)
            {
                leafStartPath = leafStartPath.next();
                if (leafStartPath != null)
                    backup = leafStartPath;
                lastStart = start;
                lastAttrs = current2;
                continue;
            }

            if (!sameAttrsWithDefault(lastAttrs, current2, newAttrs))
            {
                long newStart = leafStartPath.getStartOffset3();
                long newEnd = leafStartPath.getEndOffset();
                document.hsetLeafAttributes(lastStart, newStart - lastStart, lastAttrs);
                backup = document.getLeafPath(newEnd);
                lastAttrs = current2;
                leafStartPath = backup;
                lastStart = newStart;
                continue;
            }

            leafStartPath = leafStartPath.next();
            if (leafStartPath != null)
                backup = leafStartPath;
        }
        ElementCursor.recycle(backup);
        if (lastStart < end)
            document.hsetLeafAttributes(lastStart, end - lastStart, lastAttrs);
    }

    /**
     * All pieces share one type-1 revision array. The entries of the caller's oldAttrs array are
     * replaced by stamped copies before the insert.
     */
    private void insertRevisionStrings(long pos, String[] inputString, String iLast, AttributeSet2[] oldAttrs)
    {
        STAttrStyleManager styleManager = document.getAttributeStyleManager();
        int[] rev = createDefaultRevision(null, 1);
        for (int i = 0; i < oldAttrs.length; i++)
        {
            short[] attrs = oldAttrs[i] != null ? oldAttrs[i].getAttributes(document) : null;
            ESimpleAttributeSet though = new ESimpleAttributeSet(attrs);
            styleManager.setRevision(though, rev);
            oldAttrs[i] = though;
        }
        document.hinsertString(pos, inputString, iLast, oldAttrs);
    }

    /**
     * Applies leaf attributes to one run as a tracked change. If the run's first revision group is
     * type 12, each leaf is checked: matching its recorded attributes in pool 268435470 after the
     * change drops group 0, otherwise the style revision is refreshed, and runs are written where
     * the outcome flips. Otherwise a type-12 revision pointing at pattOldIndex is built, and
     * paragraph parts whose first leaf would end up equal to those attributes get newAttrs without
     * marks.
     */
    private void applyRevisionLeafAttrs(long start, long end, int[] rev, String author, long stamp, AttributeSet2 newAttrs, int pattOldIndex)
    {
        if (end - start > 0L)
        {
            WPStyleManager styleManager = (WPStyleManager) document.getAttributeStyleManager();
            ESimpleAttributeSet addedAttrs = new ESimpleAttributeSet();
            addedAttrs.setAttributes(newAttrs.getAttributes(document));
            short[][] divided = styleManager.divideAttrs(newAttrs.getAttributes(document));
            SharedAttrLib sLib = document.getSysSheet().getParent().getSharedAttrLib();
            long lastStart;
            long restLength;
            if (styleManager.getRevisionType(rev, 0) == 12)
            {
                ElementCursor leafStartPath = document.getLeafPath(start);
                ElementCursor backup = leafStartPath;
                lastStart = start;
                int lastModified = 1;
                while (leafStartPath != null && leafStartPath.getStartOffset3() < end)
                {
                    long sub_start;
                    if (start > leafStartPath.getStartOffset3())
                        sub_start = start;
                    else
                        sub_start = leafStartPath.getStartOffset3();
                    long sub_end = end < leafStartPath.getEndOffset() ? end : leafStartPath.getEndOffset();
                    Element2 element = leafStartPath.getCurrent();
                    int modifed;
                    if (Arrays.equals(sLib.getAttrs(268435470, AttributeUtil.getAttr(element.getOtherAttr(), 16362)),
                            styleManager.addAttributes(element, document.getParagraph(sub_start), divided[0])))
                    {
                        styleManager.setRevision(addedAttrs, styleManager.removeRevisionAt(rev, 0));
                        AttributeUtil.setAttr(addedAttrs, 16362, Integer.MIN_VALUE);
                        modifed = 1;
                    } else
                    {
                        styleManager.setRevision(addedAttrs, createRevisionAttrs(rev, 12, author, stamp));
                        modifed = 0;
                    }
                    if (sub_start == start)
                    {
                        leafStartPath = leafStartPath.next();
                        if (leafStartPath != null)
                            backup = leafStartPath;
                        lastModified = modifed;
                        continue;
                    }
                    if (lastModified == modifed)
                    {
                        leafStartPath = leafStartPath.next();
                        if (leafStartPath != null)
                            backup = leafStartPath;
                        continue;
                    }
                    // The write at a flip uses addedAttrs as set for the current leaf, then the
                    // walk jumps to the leaf at sub_end.
                    document.hsetLeafAttributes(lastStart, sub_start - lastStart, addedAttrs);
                    backup = document.getLeafPath(sub_end);
                    lastModified = modifed;
                    leafStartPath = backup;
                    lastStart = sub_start;
                }
                ElementCursor.recycle(backup);
                if (lastStart >= end)
                    return;
                restLength = end - lastStart;
            } else
            {
                styleManager.setRevision(addedAttrs, createRevisionAttrs(rev, 12, author, stamp));
                if (pattOldIndex >= 0)
                    AttributeUtil.setAttr(addedAttrs, 16362, pattOldIndex);
                ElementCursor paraStartPath = document.getParagraphPath(start);
                ElementCursor backup = paraStartPath;
                lastStart = start;
                while (paraStartPath != null && paraStartPath.getStartOffset3() < end)
                {
                    long sub_start;
                    if (start > paraStartPath.getStartOffset3())
                        sub_start = start;
                    else
                        sub_start = paraStartPath.getStartOffset3();
                    // The leaf at the start of the paragraph part, merged with the change, is
                    // compared with the attributes at pattOldIndex; equal means the change returns
                    // to them.
                    if (Arrays.equals(sLib.getAttrs(268435470, pattOldIndex),
                            styleManager.addAttributes(document.getLeaf(sub_start), paraStartPath.getCurrent(), divided[0])))
                    {
                        // Any marked stretch before this paragraph part is written first. The part
                        // then gets newAttrs without revision fields, and the run restarts at the
                        // paragraph end.
                        if (lastStart < sub_start)
                            document.hsetLeafAttributes(lastStart, sub_start - lastStart, addedAttrs);
                        document.hsetLeafAttributes(sub_start, (paraStartPath.getEndOffset() > end ? end : paraStartPath.getEndOffset()) - sub_start, newAttrs);
                        lastStart = paraStartPath.getEndOffset();
                    }
                    paraStartPath = paraStartPath.next();
                    if (paraStartPath != null)
                        backup = paraStartPath;
                }
                ElementCursor.recycle(backup);
                if (lastStart >= end)
                    return;
                restLength = end - lastStart;
            }
            // The rest of the span, from lastStart, gets addedAttrs.
            document.hsetLeafAttributes(lastStart, restLength, addedAttrs);
        }
    }

    /**
     * Tracked removal of [start, start + length) within one area. The current user's own
     * insertions in the range are removed outright, and what remains is marked with type-2
     * revisions while keeping the groups its leaves already had. List-numbering edits bracket the
     * work, one recorded before and one after.
     */
    private void removeTrackedText(long start, long length)
    {
        long areaStart = document.getIterator(start).getAreaStartOffset(document, start);
        long areaEnd = document.getIterator(start).getAreaEndOffset(document, start);
        // Needs a non-empty range inside a single area; otherwise nothing happens.
        if (start >= areaStart && length != 0L)
        {
            long end = start + length;
            if (end <= areaEnd)
            {
                ArrayList<Integer> list = BNUtility.handlerRemoveTrackChange(document, start, length);
                long[] positions;
                ListHandler handler;
                if (list != null)
                {
                    handler = (ListHandler) document.getHandler(5);
                    positions = new long[]{start};
                    BNUtility.addListUpdateEdit(document, handler, positions, list, true, true);
                } else
                {
                    positions = null;
                    handler = null;
                }
                STAttrStyleManager styleManager = document.getAttributeStyleManager();
                String author = SheetOptions.getUserName();
                long stamp = TrackRevisionUtil.now();
                // Marks keep the range bounds valid while own insertions are removed.
                int startMarker = document.getPM2().addPosition(start, false);
                int endMarker = document.getPM2().addPosition(end, false);
                long pos = end - 1L;
                ElementCursor leafPath = document.getLeafPath(pos);
                ElementCursor backup = leafPath;
                // own insertions inside the range are removed at once, scanning backwards
                scan:
                while (leafPath != null && start <= pos)
                {
                    Element2 element = leafPath.getCurrent();
                    int[] revision = styleManager.getRevision(element);
                    if (revision != null)
                    {
                        int revisionCount = styleManager.getRevisionCount(styleManager.getRevision(element));
                        for (int i = 0; i < revisionCount; i++)
                        {
                            // A type-1 group by the current user: the whole insertion run around
                            // pos is found and clamped to the range before it is removed.
                            if (styleManager.getRevisionType(revision, i) == 1
                                    && styleManager.getRevisionAuthor(revision, i).equals(author))
                            {
                                long insertStart = ((TrackHandler) document.getHandler(22)).getTrackerFind()
                                        .find(document, pos, (byte) 1);
                                long insertEnd = ((TrackHandler) document.getHandler(22)).getTrackerFind()
                                        .findEnd(document, pos, (byte) 1);
                                if (insertStart < start)
                                    insertStart = start;
                                if (insertEnd > end)
                                    insertEnd = end;
                                removeRevisedRange(insertStart, insertEnd);
                                long insertAreaStart = document.getAreaStartOffset(insertStart);
                                ElementCursor.recycle(backup);
                                // Scanning resumes just before the removed insertion; if that
                                // insertion began at the area start, the scan ends.
                                if (insertStart > insertAreaStart)
                                {
                                    pos = insertStart - 1L;
                                    backup = document.getLeafPath(pos);
                                    leafPath = backup;
                                    continue scan;
                                }
                                leafPath = null;
                                backup = null;
                                continue scan;
                            }
                        }
                    }
                    // Otherwise the scan steps to the previous leaf, and pos becomes its start, or
                    // -1 to stop.
                    leafPath = leafPath.previous();
                    if (leafPath != null)
                        backup = leafPath;
                    if (leafPath != null)
                        pos = leafPath.getStartOffset3();
                    else
                        pos = -1L;
                }
                // Bounds are read again after the removals; an empty remainder needs no marking.
                long newStart = document.getPM2().getPosition(startMarker);
                long newEnd = document.getPM2().getPosition(endMarker);
                if (newStart < newEnd)
                {
                    ElementCursor.recycle(backup);
                    ElementCursor leafPath1 = document.getLeafPath(newStart);
                    long leafStart = leafPath1.getStartOffset3();
                    // Triples of start, a clone of the leaf's revision array and end are recorded
                    // before any marking, because the blanket mark below changes those arrays.
                    ArrayList<Object> ranges = new ArrayList<>();
                    backup = leafPath1;
                    while (leafPath1 != null && leafStart < newEnd)
                    {
                        long leafEnd = leafPath1.getEndOffset();
                        Element2 element = leafPath1.getCurrent();
                        int[] revision = styleManager.getRevision(element);
                        if (revision != null)
                        {
                            ranges.add(Long.valueOf(leafStart < newStart ? newStart : leafStart));
                            ranges.add(revision.clone());
                            if (leafEnd >= newEnd)
                                leafEnd = newEnd;
                            ranges.add(Long.valueOf(leafEnd));
                        }
                        leafStart += element.getLength(document);
                        leafPath1 = leafPath1.next();
                        if (leafPath1 != null)
                            backup = leafPath1;
                    }
                    // The whole remainder is marked as removed first. Each recorded leaf stretch
                    // is then marked again from its old array, giving its earlier groups followed
                    // by a type-2 group; an old array that already holds type 2 makes that call
                    // return early.
                    applyRevisionLeafRange(newStart, newEnd, null, author, stamp);
                    for (int i = 0; i < ranges.size(); i += 3)
                    {
                        long rangeStart = (Long) ranges.get(i);
                        int[] rev = (int[]) ranges.get(i + 1);
                        applyRevisionLeafRange(rangeStart, (Long) ranges.get(i + 2), rev, author, stamp);
                    }
                }
                ElementCursor.recycle(backup);
                // The list numbering is updated after the marks are set.
                if (list != null)
                {
                    BNUtility.addListUpdateEdit(document, handler, positions, list, false, true);
                    handler.updateBNSequence(list, false, positions, true);
                }
                document.getPM2().removePosition(startMarker);
                document.getPM2().removePosition(endMarker);
            }
        }
    }

    /**
     * Leaf style with tracking off. Leaves whose recorded attributes in pool 268435470 already
     * carry newStyle under key -307 lose revision group 0 and key 16362, and other leaves get the
     * plain style. A null set stands for the plain style.
     */
    private void setLeafStyleWithoutTrack(long startPos, long lengths, int newStyle)
    {
        WPStyleManager styleManager = (WPStyleManager) document.getAttributeStyleManager();
        SharedAttrLib sLib = document.getSysSheet().getParent().getSharedAttrLib();
        long end = startPos + lengths;
        ElementCursor leafStartPath = document.getLeafPath(startPos);
        ElementCursor backup = leafStartPath;
        ESimpleAttributeSet lastAttr0 = null;
        long lastStart = -1L;
        while (leafStartPath != null && leafStartPath.getStartOffset3() < end)
        {
            Element2 element = leafStartPath.getCurrent();
            ESimpleAttributeSet current2;
            int index;
            if (element.getOtherAttr() != null && (index = AttributeUtil.getAttr(element.getOtherAttr(), 16362)) > 0
                    && AttributeUtil.getAttr(sLib.getAttrs(268435470, index), -307) == newStyle)
            {
                current2 = new ESimpleAttributeSet();
                styleManager.setRevision(current2,
                        styleManager.removeRevisionAt(styleManager.getRevision(element), 0));
                AttributeUtil.setAttr(current2, 16362, Integer.MIN_VALUE);
            } else
            {
                current2 = null;
            }
            if (lastStart == -1L)
            {
                leafStartPath = leafStartPath.next();
                if (leafStartPath != null)
                    backup = leafStartPath;
                lastStart = startPos;
                lastAttr0 = current2;
                continue;
            }
            if (!sameAttrs(lastAttr0, current2))
            {
                long newStart = leafStartPath.getStartOffset3();
                long newEnd = leafStartPath.getEndOffset();
                if (lastAttr0 == null)
                    document.msetLeafStyle(lastStart, newStart - lastStart, newStyle);
                else
                    document.msetLeafStyle(lastStart, newStart - lastStart, newStyle, lastAttr0);
                backup = document.getLeafPath(newEnd);
                lastAttr0 = current2;
                leafStartPath = backup;
                lastStart = newStart;
                continue;
            }
            leafStartPath = leafStartPath.next();
            if (leafStartPath != null)
                backup = leafStartPath;
        }
        ElementCursor.recycle(backup);
        if (lastStart < end)
        {
            if (lastAttr0 == null)
                document.msetLeafStyle(lastStart, end - lastStart, newStyle);
            else
                document.msetLeafStyle(lastStart, end - lastStart, newStyle, lastAttr0);
        }
    }

    /**
     * Before a plain removal, resolves the revision marks past the leading stretch that
     * ParagraphUtil counts as not removed. The leaf there goes through processRevisionElement with
     * a type that differs from removeType, so its marks are dropped and its text kept: type 2 with
     * accept false (removeType 1), or type 1 with accept true (removeType 2).
     */
    private void processRemainingRevision(long start, long length)
    {
        long notRemoveCount = ParagraphUtil.countNotRemoved(document, start, length);
        // Nothing to do when the whole range counts as not removed.
        if (notRemoveCount < length)
        {
            int revPos;
            int kind = -1;
            STAttrStyleManager styleManager = document.getAttributeStyleManager();
            Element2 leaf = document.getLeaf(start + notRemoveCount);

            int[] rev = styleManager.getRevision(leaf.getAttributes());
            if ((revPos = indexOfRevisionType(rev, 2)) != -1)
            {
                kind = 2;
            } else if ((revPos = indexOfRevisionType(styleManager.getRevision(leaf.getAttributes()), 1)) != -1)
                kind = 1;

            if (revPos != -1)
                processRevisionElement(leaf, start + notRemoveCount, length
                        - notRemoveCount, kind, kind != 2, false);
        }
    }

    /**
     * Leaf-style counterpart of applyRevisionLeafAttrs. With a type-12 first group, leaves whose
     * recorded attributes already hold newStyle under key -307 lose group 0, and the others get a
     * refreshed style revision. Without one, the style is always written; it carries a type-12
     * revision and key 16362 = pattOldIndex only when the old style differs.
     */
    private void applyRevisionLeafStyle(long start, long end, int[] rev, String author, long stamp, int pattOldIndex, int newStyle)
    {
        long length = end - start;
        if (length > 0)
        {
            SharedAttrLib sLib  = document.getSysSheet().getParent().getSharedAttrLib();
            WPStyleManager styleManager = (WPStyleManager) document.getAttributeStyleManager();
            ESimpleAttributeSet addedAttrs = new ESimpleAttributeSet();

            if (styleManager.getRevisionType(rev, 0) == 12)
            {
                ElementCursor leafStartPath = document.getLeafPath(start);
                ElementCursor backup = leafStartPath;
                long lastStart = start;
                int lastModified = 1;
                while (leafStartPath != null
                        && leafStartPath.getStartOffset3() < end)
                {
                    long sub_start;
                    long sub_end;
                    if (start > leafStartPath.getStartOffset3())
                        sub_start = start;
                    else
                        sub_start = leafStartPath.getStartOffset3();
                    if (end < leafStartPath.getEndOffset())
                        sub_end = end;
                    else
                        sub_end = leafStartPath.getEndOffset();

                    int modifed = 0;
                    Element2 element = leafStartPath.getCurrent();

                    if (AttributeUtil.getAttr(sLib.getAttrs(268435470, AttributeUtil.getAttr(
                            element.getOtherAttr(), 16362)), -307) == newStyle)
                    {
                        styleManager.setRevision(addedAttrs, styleManager.removeRevisionAt(rev, 0));
                        AttributeUtil.setAttr(addedAttrs, 16362, Integer.MIN_VALUE);

                        modifed = 1;
                    } else
                    {
                        styleManager.setRevision(addedAttrs, createRevisionAttrs(rev, 12, author, stamp));

                        modifed = 0;
                    }

                    if (sub_start == start)
                    {
                        leafStartPath = leafStartPath.next();
                        if (leafStartPath != null)
                            backup = leafStartPath;
                        lastModified = modifed;
                        continue;
                    }

                    if (lastModified != modifed)
                    {
                        document.msetLeafStyle(lastStart, sub_start - lastStart, newStyle, addedAttrs);
                        leafStartPath = document.getLeafPath(sub_end);
                        backup = leafStartPath;
                        lastModified = modifed;
                        lastStart = sub_start;
                    } else
                    {
                        leafStartPath = leafStartPath.next();
                        if (leafStartPath != null)
                            backup = leafStartPath;
                    }
                }
                ElementCursor.recycle(backup);
                if (lastStart < end)
                {
                    document.msetLeafStyle(lastStart, end - lastStart, newStyle, addedAttrs);
                }
            } else
            {
                if (styleManager.getAttribute(sLib.getAttrs(268435470, pattOldIndex), -307) != newStyle)
                {
                    styleManager.setRevision(addedAttrs, createRevisionAttrs(rev, 12, author, stamp));
                    if (pattOldIndex >= 0)
                    {
                        AttributeUtil.setAttr(addedAttrs, 16362, pattOldIndex);
                    }
                }
                document.msetLeafStyle(start, length, newStyle, addedAttrs);
            }
        }
    }

    /**
     * Author names are element type 19, id 0, indexed by author index; the result is null when the
     * list is missing or too short.
     */
    public String getAuthorName(int index)
    {
        Object elem = this.getSheetElement(this.document.getSysSheet(), 19, 0);
        Object[] authors0 = (Object[]) elem;
        if (authors0 == null || authors0.length <= index)
            return null;

        return (String) authors0[index];
    }

    /**
     * The palette index per author comes from element 19, id 1; a negative entry, as left by
     * refreshAuthors, falls back to palette entry 0.
     */
    public final Color getAuthorColor(int curIndex)
    {
        int index = ((int[]) this.getSheetElement(this.document.getSysSheet(), 19, 1))[curIndex];
        return DocPropertyTables.paletteColors[index < 0 ? 0 : index];
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Always 1.
     */
    public byte getTrackType()
    {
        return 1;
    }

    /**
     * Slot 9 of the print settings array holds the page, and the array is written back through
     * setPrintRange.
     */
    public final void setPrintPage(int pageNum)
    {
        final int[] selected = SheetOptions.getPrintSettings();
        selected[9] = pageNum;
        SheetOptions.setPrintRange(selected);
    }

    /**
     * Returns the author index of group index in revAttr. It returns -1 when the array has fewer
     * than (index + 1) * 4 entries, no author list exists, or the stored index lies outside the
     * list. Example: index 1 needs 8 entries and reads revAttr[4].
     */
    public int getAuthorIdAt(int[] revAttr, int index)
    {
        if (revAttr == null || revAttr.length < (index + 1) * 4)
            return -1;

        Object elem = this.getSheetElement(this.document.getSysSheet(), 19, 0);
        Object[] authors0 = (Object[]) elem;

        // From here on, index is the group's array offset.
        index *= 4;
        if (authors0 != null && revAttr[index] < authors0.length && index >= 0 && revAttr[index] >= 0)
            return revAttr[index];

        return -1;
    }

    /**
     * Show options are element 19, id 3; slots 6, 7, 8, 10, 11, 12 and 13 are read by the getters
     * below.
     */
    public final void setShowOptions(int[] value)
    {
        setSheetElement(this.document, this.document.getSysSheet(), 19, 3, value);
    }

    /**
     * Adds or removes authorID in the shown list. With no list, set creates one and clearing does
     * nothing; a slot holding something other than int[] is left alone.
     */
    public void setShowByAuthor(int authorID, boolean set)
    {
        Object elem = this.getSheetElement(this.document.getSysSheet(), 19, 2);
        if (elem == null)
        {
            if (set)
                setShownAuthors(new int[]{authorID});
            return;
        }
        if (!(elem instanceof int[]))
            return;
        int[] revByUsers = (int[]) elem;
        boolean contained = false;
        for (int i = 0; i < revByUsers.length; i++)
        {
            if (revByUsers[i] == authorID)
            {
                contained = true;
                break;
            }
        }

        // Already in the wanted state.
        if (contained && set || !contained && !set)
            return;

        if (set)
        {
            int[] newRevByUsers = new int[revByUsers.length + 1];
            System.arraycopy(revByUsers, 0, newRevByUsers, 0, revByUsers.length);
            newRevByUsers[revByUsers.length] = authorID;
            setShownAuthors(newRevByUsers);
        } else {
            for (int i = 0; i < revByUsers.length; i++)
            {
                if (revByUsers[i] == authorID)
                {
                    int[] newRevByUsers = new int[revByUsers.length - 1];
                    System.arraycopy(revByUsers, 0, newRevByUsers, 0, i);
                    System.arraycopy(revByUsers, i + 1, newRevByUsers, i, revByUsers.length - 1 - i);
                    setShownAuthors(newRevByUsers);
                    break;
                }
            }
        }
    }

    /**
     * Color id 0 picks the author's color, 1 gives black, and higher ids give entry colorId - 2 of
     * the named colors; MINI_PAD configurations always get red.
     */
    public final Color getRevisionColor(int colorId, int curIndex)
    {
        if (SystemConfig.MINI_PAD)
        {
            return Color.red;
        }

        if (colorId == 0)
        {
            return getAuthorColor(curIndex);
        } else if (colorId == 1)
        {
            return Color.black;
        } else
        {
            return DocPropertyTables.namedColors[colorId - 2];
        }
    }

    /**
     * Shown-author list, element 19, id 2; authors missing from it are hidden by isAuthorVisible.
     */
    public void setShownAuthors(int[] userOptions)
    {
        setSheetElement(this.document, this.document.getSysSheet(), 19, 2, userOptions);
    }

    /**
     * Slot 8 of the show options holds the color id.
     */
    public final Color getShowOptionColor(int curIndex)
    {
        int colorId = ((int[]) this.getSheetElement(this.document.getSysSheet(), 19, 3))[8];
        return getRevisionColor(colorId, curIndex);
    }

    public void refreshEnabled()
    {
        this.enabled = TextControl.isWordType(document.getContentType());
    }

    public final int getShowOptionMode()
    {
        // Slot 12 of the show options.
        return ((int[]) this.getSheetElement(this.document.getSysSheet(), 19, 3))[12];
    }

    public final boolean isShowOptionEnabled()
    {
        // Slot 13 equal to 1 means enabled.
        return ((int[]) this.getSheetElement(this.document.getSysSheet(), 19, 3))[13] == 1;
    }

    public void updatePrintPage(int pageNum)
    {
        setPrintPage(pageNum);
    }

    public final int getShowOptionSize()
    {
        // Slot 11 of the show options.
        return ((int[]) this.getSheetElement(this.document.getSysSheet(), 19, 3))[11];
    }

    public final int getPrintPage()
    {
        return SheetOptions.getPrintSettings()[9];
    }

    public final float getShowOptionScale()
    {
        // Slot 10 holds a percentage; 150 gives 1.5.
        return ((int[]) this.getSheetElement(this.document.getSysSheet(), 19, 3))[10] / 100f;
    }

    /**
     * Only app type 1 with show options set uses slot 7 as a color table index; everything else
     * gets the theme shadow color.
     */
    public final Color getMarkColor()
    {
        if (this.document.getSysSheet().getAppType() != 1)
        {
            return Theme.shadowColor;
        }
        int[] clrs = (int[]) this.getSheetElement(this.document.getSysSheet(), 19, 3);
        if (clrs == null)
            return Theme.shadowColor;

        return ColorTable.colorByIndex(clrs[7]);
    }

    /**
     * Slot 6 for app type 1 with show options set, and 0 otherwise.
     */
    public final int getMarkStyle()
    {
        if (this.document.getSysSheet().getAppType() != 1)
            return 0;
        int[] attrs = (int[]) this.getSheetElement(this.document.getSysSheet(), 19, 3);
        if (attrs == null)
            return 0;
        return attrs[6];
    }

    /**
     * Null for sheet app types other than 1, 2 and 3, the same types setSheetElement writes for.
     */
    public final int[] getShowOptions()
    {
        DoorsSheet sysSheet = this.document.getSysSheet();
        if (sysSheet.getAppType() != 1 && sysSheet.getAppType() != 2 && sysSheet.getAppType() != 3)
            return null;
        return (int[]) this.getSheetElement(this.document.getSysSheet(), 19, 3);
    }

    /** The author's revisions and comments are shown (every author is while no shown list is set). */
    public boolean isAuthorVisible(int authorId)
    {
        int[] shown = getShownAuthors();
        if (shown == null)
            return true;
        for (int id : shown)
        {
            if (id == authorId)
                return true;
        }
        return false;
    }

    /** How revisions and comments are shown in balloons (the document attribute -390; 1: in balloons). */
    public int getBalloonMode()
    {
        return document.getAttributeStyleManager().getRevisionBalloon(document);
    }

    public void setBalloonMode(int mode)
    {
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        document.getAttributeStyleManager().setRevisionBalloon(attrs, mode);
        document.setDocAttributes(attrs);
    }

    /** Attribute and style changes are recorded as revisions (the setters take part) while set. */
    public boolean isRecordAttr()
    {
        return enabled;
    }

    public void setRecordAttr(boolean record)
    {
        this.enabled = record;
    }

    /**
     * Null when the slot is empty or holds no int array; isAuthorVisible treats null as every
     * author shown.
     */
    public int [] getShownAuthors()
    {
        Object elem = this.getSheetElement(this.document.getSysSheet(), 19, 2);
        if (elem instanceof int[]) {
            return (int[]) elem;
        } else {
            return null;
        }
    }

    /**
     * Returns the group index, not the array offset, of the first group whose type equals
     * typeCode, or -1 for null or no match. Example: {3,1,t1,t2, 5,12,t3,t4} with 12 gives 1, and
     * that group's author is rev[4].
     */
    public int indexOfRevisionType(int[] rev, int typeCode)
    {
        if (rev == null)
            return -1;

        for (int i = 0; i < rev.length / 4; i++)
        {
            if (rev[i * 4 + 1] == typeCode)
                return i;
        }
        return -1;
    }

    /**
     * Checks the author of the last group against the shown list; false without a list or with
     * fewer than four entries.
     */
    public boolean containsLastAuthorId(int[] rev)
    {
        int[] ids = getShownAuthors();
        if (ids == null)
            return false;
        for (int j = 0; j < ids.length; j++)
        {
            if (rev.length < 4)
                return false;
            if (rev[rev.length - 4] == ids[j])
                return true;
        }
        return false;
    }

    public boolean isParagraphMode()
    {
        return paragraphMode;
    }

    /**
     * Accepts the revisions at start; a zero length means the run at the caret.
     */
    public void markRevisionInsert(long start, long length)
    {
        processRevisionAt(start, length, true);
    }

    /**
     * Accepts every revision. It covers the area at offset 0, then the areas holding four further
     * fixed offsets, each only when non-empty. It then covers the text of each shape whose data is
     * a TextObject and that SolidLinkUtils reports as first solid.
     */
    public void markAllRevisions() {
        long startOffset = document.getAreaStartOffset(0L);
        long endOffset = document.getAreaEndOffset(0L);
        if (startOffset < endOffset) {
            markRevisionRange(startOffset, endOffset - startOffset);
        }
        startOffset = document.getAreaStartOffset(1152921504606846976L);
        endOffset = document.getAreaEndOffset(1152921504606846976L);
        if (startOffset < endOffset) {
            markRevisionRange(startOffset, endOffset - startOffset);
        }
        startOffset = document.getAreaStartOffset(2305843009213693952L);
        endOffset = document.getAreaEndOffset(2305843009213693952L);
        if (startOffset < endOffset) {
            markRevisionRange(startOffset, endOffset - startOffset);
        }
        startOffset = document.getAreaStartOffset(3458764513820540928L);
        endOffset = document.getAreaEndOffset(3458764513820540928L);
        if (startOffset < endOffset) {
            markRevisionRange(startOffset, endOffset - startOffset);
        }
        startOffset = document.getAreaStartOffset(4611686018427387904L);
        endOffset = document.getAreaEndOffset(4611686018427387904L);
        if (startOffset < endOffset) {
            markRevisionRange(startOffset, endOffset - startOffset);
        }

        ShapeObject[] shapes = WPShapeUtil.getAllObjectsInDoc(document);
        for (int i = 0; shapes != null && i < shapes.length; i++)
        {
            if (!(shapes[i].getDataByPointer() instanceof TextObject && SolidLinkUtils.isFirstSolid(shapes[i])))
                continue;
            TextObject textObject = (TextObject) shapes[i].getDataByPointer();
            if (textObject == null)
                continue;
            startOffset = textObject.getRange().getStartOffset(document);
            endOffset = textObject.getRange().getEndOffset(document);
            if (endOffset > startOffset) {
                markRevisionRange(startOffset, endOffset - startOffset);
            }
        }

    }

    /**
     * Precondition: a shown-author list is set; isAuthorVisible is the variant that treats a
     * missing list as all shown.
     */
    public boolean containsAuthorId(int authorIdx)
    {
        int[] ids = getShownAuthors();
        for (int i = 0; i < ids.length; i++)
        {
            if (authorIdx == ids[i])
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts all revisions in the range.
     */
    public void markRevisionRange(long startPos, long lengths)
    {
        processRevisionRange(startPos, lengths, true, false);
    }

    @Override
    public void changeCase(long start, long length, int typeCode) {
    }

    @Override
    public void copy(long[] offsets, ClipItem item)
    {
    }

    /**
     * After this the handler must not be used for document work.
     */
    public void dispose()
    {
        this.document = null;
    }

    /**
     * Rejects the revisions at startOffset. The second argument is passed on as the length, with
     * zero meaning the run at the caret.
     */
    public void unmarkRevision(long startOffset, long endOffset)
    {
        processRevisionAt(startOffset, endOffset, false);
    }

    /**
     * Rejects every revision, over the same areas and shape texts as markAllRevisions.
     */
    public void unmarkAllRevisions() {
        long startOffset = document.getAreaStartOffset(0L);
        long endOffset = document.getAreaEndOffset(0L);
        if (startOffset < endOffset) {
            rejectRevisionRange(startOffset, endOffset - startOffset);
        }
        startOffset = document.getAreaStartOffset(1152921504606846976L);
        endOffset = document.getAreaEndOffset(1152921504606846976L);
        if (startOffset < endOffset) {
            rejectRevisionRange(startOffset, endOffset - startOffset);
        }
        startOffset = document.getAreaStartOffset(2305843009213693952L);
        endOffset = document.getAreaEndOffset(2305843009213693952L);
        if (startOffset < endOffset) {
            rejectRevisionRange(startOffset, endOffset - startOffset);
        }
        startOffset = document.getAreaStartOffset(3458764513820540928L);
        endOffset = document.getAreaEndOffset(3458764513820540928L);
        if (startOffset < endOffset) {
            rejectRevisionRange(startOffset, endOffset - startOffset);
        }
        startOffset = document.getAreaStartOffset(4611686018427387904L);
        endOffset = document.getAreaEndOffset(4611686018427387904L);
        if (startOffset < endOffset) {
            rejectRevisionRange(startOffset, endOffset - startOffset);
        }

        ShapeObject[] shapes = WPShapeUtil.getAllObjectsInDoc(document);
        for (int i = 0; shapes != null && i < shapes.length; i++)
        {
            if (!(shapes[i].getDataByPointer() instanceof TextObject && SolidLinkUtils.isFirstSolid(shapes[i])))
                continue;
            TextObject textObject = (TextObject) shapes[i].getDataByPointer();
            if (textObject == null)
                continue;
            startOffset = textObject.getRange().getStartOffset(document);
            endOffset = textObject.getRange().getEndOffset(document);
            if (endOffset > startOffset) {
                rejectRevisionRange(startOffset, endOffset - startOffset);
            }
        }
    }

    public int getRevisionViewMode() {
        return document.getAttributeStyleManager().getRevisionViewMode(document);
    }

    /**
     * Accepts the run of typeCode at startPos without clamping its start: type 17 starts from the
     * paragraph, and any other type from the leaf.
     */
    public void markRevisionLeafOrParagraph(long startPos,
                                            long lengths, int typeCode)
    {
        Element2 element = null;
        if (typeCode == 17)
            element = document.getParagraph(startPos);
        else
            element = document.getLeaf(startPos);

        processRevisionElement(element, startPos, lengths, typeCode, true, false);
    }

    /**
     * Rejects the run of typeCode at startPos, choosing paragraph or leaf as
     * markRevisionLeafOrParagraph does.
     */
    public void unmarkRevisionLeafOrParagraph(long startPos,
                                              long lengths, int typeCode)
    {
        Element2 element = null;
        if (typeCode == 17)
            element = document.getParagraph(startPos);
        else
            element = document.getLeaf(startPos);

        processRevisionElement(element, startPos, lengths, typeCode, false, false);
    }

    /**
     * With tracking at pos, the break is inserted carrying a type-1 revision and interrupted is
     * set; otherwise nothing happens and interrupted keeps its value.
     */
    @Override
    public void insertBreak(long pos, AttributeSet2 attrs, int force, int autocomplete)
    {
        ESimpleAttributeSet though;
        if (isTrackingAt(pos))
        {
            AttributeSet2 oldAttrs = attrs;
            though = new ESimpleAttributeSet();
            though.setAttributes(oldAttrs != null ? oldAttrs.getAttributes(document) : null);

            int[] rev = createDefaultRevision(null, 1);
            document.getAttributeStyleManager().setRevision(though, rev);
            document.minsertBreak(pos, though, force, autocomplete);
            interrupted = true;
        }
    }

    /**
     * Same as insertBreak, for a note.
     */
    @Override
    public void insertNote(long pos, AttributeSet2 attrs, int force,
                           String noteClass, int noteType)
    {
        ESimpleAttributeSet though;
        if (isTrackingAt(pos))
        {
            AttributeSet2 oldAttrs = attrs;
            though = new ESimpleAttributeSet();
            though.setAttributes(oldAttrs != null ? oldAttrs.getAttributes(document)
                    : null);
            int[] rev = createDefaultRevision(null, 1);
            document.getAttributeStyleManager().setRevision(though, rev);
            document.minsertNote(pos, though, force, noteClass, noteType);
            interrupted = true;
        }
    }

    /**
     * Non-autoshape leaves (type below 0) are inserted directly without setting interrupted.
     * Autoshapes placed in text get a type-1 revision written into attrs itself while tracking;
     * every autoshape is then inserted and interrupted set.
     */
    @Override
    public void insertShapeLeaf(long pos, AttributeSet2 attrs)
    {
        STAttrStyleManager styleManager = document.getAttributeStyleManager();
        int shapeType = styleManager.getAutoshape(attrs);

        if (shapeType < 0)
        {
            document.hinsertShapeLeaf(pos, attrs);
            return;
        }

        if (WPShapeUtil.isObjectInText(document, shapeType) && isTrackingAt(pos))
        {
            int[] rev = createDefaultRevision(null, 1);
            styleManager.setRevision((ESimpleAttributeSet)attrs, rev);

        }
        document.hinsertShapeLeaf(pos, attrs);


        interrupted = true;
    }

    /**
     * Returns pos unchanged in both cases; interrupted tells whether the text was inserted here.
     */
    @Override
    public long insertString(long pos, String inputString,
                             AttributeSet2 oldAttrs)
    {
        if (isTrackingAt(pos))
        {
            insertRevisionString(pos, inputString, oldAttrs, null, -1);
            interrupted = true;
        }

        return pos;
    }

    @Override
    public void insertString(long pos, String inputString, AttributeSet2 attrs,
                             AttributeSet2 paraAttrs, int autocomplete)
    {
        if (isTrackingAt(pos))
        {
            insertRevisionString(pos, inputString, attrs, paraAttrs, autocomplete);
            interrupted = true;
        }
    }

    /**
     * Multi-piece insert; see insertRevisionStrings for the shared revision.
     */
    @Override
    public void insertString(
            long pos, String[] inputString, String iLast, AttributeSet2[] oldAttrs)
    {
        if (isTrackingAt(pos))
        {
            insertRevisionStrings(pos, inputString, iLast, oldAttrs);
            interrupted = true;
        }
    }

    @Override
    public boolean isInterrupted() {
        return interrupted;
    }

    public boolean isTrackRevisions()
    {
        return document.getAttributeStyleManager().isTrackRevisions(document);
    }

    /**
     * Returns the author index for key, registering the author when new. The first author creates
     * the name list, colors {0}, counts {0,0,0,0,1} and a shown entry. A known name whose color
     * was reset to -1 gets the largest color + 1, wrapping to 0 at the palette end. A new name is
     * appended with the last author's color + 1 and the same wrap. Example: colors {0, 3} and a
     * new name give index 2 and color 4 when the palette has more than four entries.
     */
    public int getAuthorIndex(String key)
    {
        Object obj = this.getSheetElement(this.document.getSysSheet(), 19, 0);
        String[] attr = (String[]) obj;
        if (attr == null || attr.length == 0)
        {
            attr = new String[]
                    {key};

            int[] colarr =
                    {0};
            this.setSheetElement(this.document, this.document.getSysSheet(), 19, 0, attr);
            int[] nextColor = {0, 0, 0, 0, 1};
            this.setRevisionCounts(nextColor, 0);
            this.setAuthorColors(colarr);

            addAuthorId(0);
            return 0;
        }
        int n = attr.length;

        int[] colorarr = this.getAuthorColors();


        int k = -1;
        int maxclrid = -1;
        for (int i = 0; i < n; i++)
        {
            if (attr[i].equals(key))
            {
                if (colorarr[i] != -1)
                {
                    return i;
                }
                k = i;
            }
            if (colorarr[i] > maxclrid)
            {
                maxclrid = colorarr[i];
            }
        }
        if (k != -1)
        {
            colorarr[k] = maxclrid < DocPropertyTables.paletteColors.length - 1 ? maxclrid + 1 : 0;
            this.setAuthorColors(colorarr);
            return k;
        }

        String[] na = new String[n + 1];
        int[] newColors = new int[n + 1];

        System.arraycopy(attr, 0, na, 0, n);
        System.arraycopy(colorarr, 0, newColors, 0, n);

        na[n] = key;
        // The new color follows the last author's color, not the largest one.
        int lastColor = colorarr[n - 1];
        newColors[n] = lastColor < DocPropertyTables.paletteColors.length - 1 ? lastColor + 1 : 0;

        this.setSheetElement(this.document, this.document.getSysSheet(), 19, 0, na);
        this.setRevisionCounts(new int[]{0, 0, 0, 0, 1}, n);
        this.setAuthorColors(newColors);
        addAuthorId(n);

        return n;
    }

    /**
     * Clears the revision of the single position at rangeStart0 through the document's
     * setLeafAttributes.
     */
    public void clearRevisionAt(long rangeStart0)
    {
        ESimpleAttributeSet attr = new ESimpleAttributeSet();
        document.getAttributeStyleManager().setRevision(attr, null);
        document.setLeafAttributes(rangeStart0, 1L, attr);
    }

    /**
     * Moves a shape leaf. Non-autoshapes move directly without setting interrupted. A tracked move
     * of an in-text autoshape is done as a copy of the current selection, a paste at end and a
     * delete of the original selection.
     */
    @Override
    public void moveShapeLeaf(long start, long end)
    {
        ESimpleAttributeSet oldAttrs = new ESimpleAttributeSet(document.getLeaf(start).getOtherAttr());
        int shapeType = document.getAttributeStyleManager().getAutoshape(oldAttrs);
        if (shapeType < 0)
        {
            document.hmoveShapeLeaf(start, end);
            return;
        }

        if (WPShapeUtil.isObjectInText(document, shapeType) && isTrackingAt(start))
        {
            document.accessUnlockInRevision();
            ClipItem item = new ClipItem();
            final SimpleTextView view = TextControl.getInstance().getEWord(document);
            final long[] curSel = view.getSelectionArray2();
            // curSel holds the selection count at index 0 and start/end pairs from index 2. A
            // single selection is copied as a range whose end drops by one under three conditions:
            // the selection starts inside the paragraph of its last character, a paragraph mark
            // sits at the end, and it spans more than one position.
            if (curSel[0] == 1)
            {
                item = WPClipManager.INSTANCE.copyRange(view, new long[]
                        {
                                curSel[2], curSel[2] > document.getParagraph(curSel[3] - 1).getStartOffset(document)
                                && TextControl.isParagraphMarkAt(view, curSel[3], true) && curSel[3] - 1 != curSel[2]
                                ? curSel[3] - 1 : curSel[3]
                        });
            } else {
                final long[] sel = new long[(int) curSel[0] * 2];
                for (int i = 0; i < curSel[0] * 2; i++)
                {
                    sel[i] = curSel[i + 2];
                }
                item = WPClipManager.INSTANCE.copySelection(view);
            }

            // Each selection bound gets a position mark, starts with true and ends with false, so
            // it can be read back after the paste shifts offsets; the marks are removed once read.
            final int[] posDiff = new int[curSel.length];
            posDiff[0] = (int) curSel[0];
            for (int i = 1; i <= curSel[0]; i++)
            {
                posDiff[i * 2] = document.getPM2().addPosition(curSel[i * 2], true);
                posDiff[i * 2 + 1] = document.getPM2().addPosition(curSel[i * 2 + 1], false);
            }

            long[] p = new long[]
                    {end, end};
            WPClipManager.INSTANCE.paste(view, item, p);

            final long[] newSel = new long[posDiff.length];
            newSel[0] = posDiff[0];
            for (int i = 1; i <= newSel[0]; i++)
            {
                newSel[i * 2] = document.getPM2().getPosition(posDiff[i * 2]);
                newSel[i * 2 + 1] = document.getPM2().getPosition(posDiff[i * 2 + 1]);
                document.getPM2().removePosition(posDiff[i * 2]);
                document.getPM2().removePosition(posDiff[i * 2 + 1]);
            }


            // The original selection, at its shifted offsets, is deleted.
            if (newSel[0] == 1)
            {
                view.getActionManager().delete(view, new long[]
                        {
                                1, 0, newSel[2], newSel[3]
                        }, false, true);
            } else {
                view.getActionManager().delete(view, newSel, false, true);
            }

            // When the copy produced no item, the caret and selection are restored to the old
            // bounds after a one-second delay; exceptions while scheduling are ignored.
            if (item == null)
            {
                try
                {
                    view.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            view.getCaret().moveCaret(curSel[2]);
                            view.getCaret().extendSelection(curSel[3]);
                        }
                    }, 1000);
                } catch (Exception e)
                {
                }
            }
        } else {
            document.hmoveShapeLeaf(start, end);
        }

        interrupted = true;
    }

    // builds a revision entry {author, type, time high, time low}, merged into pre
    public int[] buildRevisionAttrs(boolean end, int[] pre, String u, int type, long time)
    {
        TrackRevisionUtil.passThrough(time);
        // Splits the time into a high word and a low word; a low word above Integer.MAX_VALUE is
        // stored as the negative of its excess.
        long longTime = time >> 32;
        long last = time - (longTime << 32);
        if (last > Integer.MAX_VALUE) {
            last = -(last - Integer.MAX_VALUE);
        }
        int curtime = (int) longTime;
        // getAuthorIndex may register u as a new author and update the author tables.
        int noDup = getAuthorIndex(u);

        // An identical group already in pre returns pre itself, so repeated calls with the same
        // author, type and time add nothing.
        if (pre != null && pre.length > 0)
        {
            for (int i = 0; i < pre.length / 4; i++)
            {
                int d = i * 4;
                if ((pre[d] == noDup
                        && pre[d + 1] == type
                        && pre[d + 2] == curtime
                        && pre[d + 3] == (int) last))
                {
                    return pre;
                }
            }
        }

        int[] attr = null;
        if (pre == null)
        {
            attr = new int[4];
        } else {
            attr = new int[pre.length + 4];
            int len = pre.length;
            // end true appends the group after pre, and false puts it in front. Example: pre
            // {a,b,c,d} with end false gives {author, type, high, low, a, b, c, d}.
            if (end)
            {
                System.arraycopy(pre, 0, attr, 0, len);
            } else {
                System.arraycopy(pre, 0, attr, 4, len);
            }
        }
        if (end)
        {
            attr[attr.length - 1] = (int) last;
            attr[attr.length - 2] = curtime;
            attr[attr.length - 3] = type;
            attr[attr.length - 4] = noDup;

        } else {
            attr[3] = (int) last;
            attr[2] = curtime;
            attr[1] = type;
            attr[0] = noDup;
        }
        return attr;
    }

    /**
     * On a tracked paste, the pasted span first gets its revision cleared and then a type-1
     * revision for the current user; the length comes from the clip item's WPClipItemInfo
     * assistant.
     */
    @Override
    public void paste(long pos, ClipItem item)
    {
        if (document.isTrackRevisions() && !TextControl.isNoTrackArea(document, pos))
        {
            WPClipItemInfo info = (WPClipItemInfo) item.getAssistant();
            document.hpaste(pos, item);
            long len = info.getLengths();

            ESimpleAttributeSet ssf = new ESimpleAttributeSet();
            document.getAttributeStyleManager().setRevision(ssf, null);
            document.hsetLeafAttributes(pos, len, ssf);

            int[] rev = createDefaultRevision(null, 1);
            document.getAttributeStyleManager().setRevision(ssf, rev);
            document.hsetLeafAttributes(pos, len, ssf);

            interrupted = true;
        }
    }

    /**
     * Marks the single position at rangeStart0 with a type-1 revision.
     */
    public void setRevisionAt(long rangeStart0)
    {
        ESimpleAttributeSet ssf = new ESimpleAttributeSet();
        int[] rev = createDefaultRevision(null, 1);
        document.getAttributeStyleManager().setRevision(ssf, rev);
        document.setLeafAttributes(rangeStart0, 1L, ssf);
    }

    /**
     * Walks userArray in four-int groups, counting each group's author (offset 0) and type (offset
     * 1) up or down; a trailing group too short to hold a type is skipped.
     */
    public void updateRevisionCounts(int[] userArray, boolean add)
    {
        if (userArray != null)
        {
            for (int i = 0; i < userArray.length; i += 4)
            {
                if (i + 1 < userArray.length)
                    updateRevisionCount(userArray[i], userArray[i + 1], add);
            }
        }
    }

    /**
     * Revision for the current user name and the current time.
     */
    public int[] createDefaultRevision(int[] oldRevAttr, int typeCode)
    {
        return createRevisionAttrs(oldRevAttr, typeCode, SheetOptions.getUserName(), TrackRevisionUtil.now());
    }

    /**
     * Tracked removals go through removeTrackedText and set interrupted; untracked ones do nothing
     * here.
     */
    @Override
    public void remove(long start, long length)
    {
        if (isTrackingAt(start))
        {
            removeTrackedText(start, length);
            interrupted = true;
        }
    }

    /**
     * Non-autoshape leaves are removed directly. An in-text autoshape, while tracking and with a
     * last revision group that is not type 1, is marked with a type-2 revision and kept. Otherwise
     * it is removed, including one whose last group is type 1.
     */
    @Override
    public void removeShapeLeaf(long start, long length)
    {
        ESimpleAttributeSet leafAttr = new ESimpleAttributeSet(document.getLeaf(start).getOtherAttr());
        STAttrStyleManager styleManager = document.getAttributeStyleManager();
        int shapeType = styleManager.getAutoshape(leafAttr);
        if (shapeType < 0)
        {
            document.hremoveShapeLeaf(start);
            return;
        }
        int[] revAttr = styleManager.getRevision(document.getLeaf(start).getAttributes());

        // hasInsert is true when the last group is type 1.
        boolean hasInsert = revAttr != null && revAttr.length > 0 && styleManager.getRevisionType(revAttr, styleManager.getRevisionCount(revAttr) - 1) == 1;

        if (WPShapeUtil.isObjectInText(document, shapeType) && !hasInsert && isTrackingAt(start))
        {
            int[] rev = createDefaultRevision(null, 2);
            ESimpleAttributeSet saf = new ESimpleAttributeSet();
            styleManager.setRevision(saf, rev);
            document.hsetLeafAttributes(start, 1L, saf);
        } else {
            document.hremoveShapeLeaf(start, length);
        }

        interrupted = true;
    }

    public void setParagraphMode(boolean paragraphMode)
    {
        this.paragraphMode = paragraphMode;
    }

    @Override
    public void setDocAttributes(AttributeSet2 attrs) {
    }

    @Override
    public void setInterrupted(boolean value) {
        interrupted = value;
    }

    /**
     * Returns without effect while disabled. A change whose attribute part (divideAttrs index 0)
     * is empty is set directly; others become tracked type-12 changes or go through
     * setLeafAttrsWithoutRevision.
     */
    @Override
    public void setLeafAttributes(
            long startOff, long lengths, AttributeSet2 style)
    {
        if (!enabled)
            return;

        interrupted = true;

        short[][] info = document.getAttributeStyleManager().divideAttrs(style.getAttributes(document));

        if (info[0].length == 0)
            document.msetLeafAttributes(startOff, lengths, style);
        else {
            if (isTrackingAt(startOff))
                applyWithRevision(startOff, lengths, style, -1, 1);
            else
                setLeafAttrsWithoutRevision(startOff, lengths, style, info[0]);
        }
    }

    /**
     * Tracked leaf style changes go through applyWithRevision mode 3, and untracked ones through
     * setLeafStyleWithoutTrack.
     */
    @Override
    public void setLeafStyle(long startOff, long lengths, int style)
    {
        if (!enabled)
            return;

        interrupted = true;

        if (isTrackingAt(startOff))
        {
            applyWithRevision(startOff, lengths, null, style, 3);
        } else
            setLeafStyleWithoutTrack(startOff, lengths, style);
    }

    @Override
    public void setParagraphAttributes(long unused2,
                                       int independence, int shiftLeft, AttributeSet2 attrs)
    {

    }

    /**
     * With an empty attribute part, the set is applied directly. Otherwise paragraphMode false
     * merges the change into recorded attributes. paragraphMode true records a tracked change, or,
     * when untracked, resolves revisions the change undoes.
     */
    @Override
    public void setParagraphAttributes(long startOff, long lengths, AttributeSet2 style)
    {
        if (!enabled)
            return;

        interrupted = true;

        short[][] info = document.getAttributeStyleManager().divideAttrs(style.getAttributes(document));
        if (info[0].length == 0)
        {
            document.hsetParagraphAttributes(startOff, lengths, style);
        } else
        {
            if (!paragraphMode)
            {
                setParagraphAttrsWithoutTrackRevisionOrDefault(startOff, lengths, style, info[0]);
            } else {
                if (isTrackingAt(startOff))
                    applyWithRevision(startOff, lengths, style, -1, 2);
                else
                    setParagraphAttrsWithoutTrack(startOff, lengths, style, info[0]);
            }
        }
    }

    /**
     * Same routing as setParagraphAttributes, without the direct case.
     */
    @Override
    public void setParagraphStyle(long startOff, long length, int style)
    {
        if (!enabled)
            return;

        interrupted = true;

        if (!paragraphMode)
            applyRevisionParagraphStyleRange(startOff, length, style);
        else {
            if (isTrackingAt(startOff))
                applyWithRevision(startOff, length, null, style, 4);
            else
                setParagraphStyleWithoutTrack(startOff, length, style);
        }
    }

    /**
     * Writes a document attribute only when the mode changes.
     */
    public void setRevisionViewMode(int newViewMode) {
        if (getRevisionViewMode() != newViewMode) {
            ESimpleAttributeSet attr = new ESimpleAttributeSet();
            document.getAttributeStyleManager().setRevisionViewMode(attr, newViewMode);
            document.setDocAttributes(attr);
        }
    }

    @Override
    public void setSectionAttributes(long startOff, long lengths, AttributeSet2 style2)
    {

    }

    /**
     * Writes the flag only when it differs from the current one; the false argument to
     * setDocAttributes is passed as it is.
     */
    public void setTrackRevisions(boolean value) {
        if (isTrackRevisions() ^ value) {
            ESimpleAttributeSet tempAttrs = new ESimpleAttributeSet();
            document.getAttributeStyleManager().setIsTrackRevisions(tempAttrs, value);
            document.setDocAttributes(tempAttrs, false);
        }
    }

    public final void refreshAuthorColors()
    {
        refreshAuthors();
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
}
