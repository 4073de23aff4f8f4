/*
 * Moves the caret of a word-processing view to a requested target, either by a 1-based number or
 * relative to where the caret is now. Targets can be pages, sections, lines, bookmarks, comments,
 * footnotes, endnotes, fields, tables, pictures, headings, OLE objects, charts and equations.
 * wpGoto is the entry point: it stores the request kind, the current offset and that offset's area
 * index in static fields, then calls one method per target kind. Those methods collect candidate
 * offsets, screen them with checkArea against the stored area, choose one and pass it to
 * setCurrentCaret. setCurrentCaret selects the offset, updates the stored area, drops the cached
 * shape list and scrolls. Because this state is static, it is shared by every caller, and
 * interleaved calls from several threads would overwrite each other's values.
 */
package emo.wp.funcs.find;

import app.editor.ShapeObject;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.FloatRectangle;
import layout.view.LayoutRoot;
import layout.view.LayoutView;
import layout.view.ViewSequence;
import app.layout.PageContainerView;
import app.layout.PageLayoutView;
import app.layout.PageView2;
import app.layout.PageViewFactory;
import app.layout.BorderUtil;
import app.table.model.Table;
import app.layout.table.view.LayoutNode;
import app.util.AwManager;

import com.android.java.awt.Rectangle;

import emo.file.ole.OleObject;
import emo.graphics.objects.SolidObject;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.ElementCursor;
import emo.wp.control.EWord;
import emo.wp.control.SelectionOps;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 此类主要负责文档内各对象间的定位操作。
 */
public class WpGoto {
    /**
     * Cache of the document's shapes whose layout type is 6, filled lazily by getAllSolidObject.
     * setCurrentCaret resets it to null, so the next collection after a move reads the document
     * again.
     */
    public static ShapeObject allObjects[];
    public static int pageNumber = 1;
    /**
     * Set by wpGoto from getCurrentOffset. Several relative methods first convert it with
     * getRealOffset, or move it to the target they chose, before comparing candidates against it.
     */
    private static long currentOffset; //当前用户选取的起始位置
    /**
     * Area index of currentOffset, kept as a long although getAreaIndex returns an int. checkArea
     * compares candidates against it, and setCurrentCaret rewrites it with the area of the new
     * caret position.
     */
    private static long currentArea;    //当前位置所在的区域
    /**
     * Kind of target last requested, written by wpGoto and read by its switch; gotoLineAbs
     * declares a local variable of the same name that hides this field.
     */
    private static int gotoType;    //跳转类型

    /**
     * 检测指定位置与当前位置是否同属一类区域
     *
     * @param off 选择开始/插入点位置
     * @return true, 属于同一类区域; false, 不属于同一类区域
     */
    private static boolean checkArea(long off) {

        // Area indexes form two groups, {0, 3, 4} and {1, 2, 5}; an offset is rejected only when
        // it falls in the group opposite the current area. Example: currentArea 3 with off in area
        // 4 gives true, while off in area 5 gives false. Any index outside these six values is
        // accepted on either side.
        int flag = ElementFactory.getAreaIndex(off);
        boolean flag1 = (currentArea == 0 || currentArea == 3 || currentArea == 4);
        boolean flag2 = (currentArea == 1 || currentArea == 2 || currentArea == 5);

        if (flag1 && (flag == 1 || flag == 2 || flag == 5)) {
            return false;
        } else if (flag2 && (flag == 0 || flag == 3 || flag == 4)) {
            return false;
        }
        return true;
    }

    /**
     * 取所有的图表对象位置
     */
    private static long[] getAllChartPositions(SimpleTextView view) {

        // Keeps cached shapes whose object type is 3 or 14, maps each to its document offset and
        // drops those that checkArea rejects. The result is an array sorted ascending, possibly
        // empty, which the solid-object helpers index by rank.
        Vector v = new Vector(5);
        // The cache is filled only when empty, so consecutive collections between two caret moves
        // reuse the same shape list.
        if (allObjects == null)
            getAllSolidObject(view);
        for (int i = 0; i < allObjects.length; i++) {
            if (allObjects[i].getObjectType() == 3
                    || allObjects[i].getObjectType() == 14) {
                long offset = WPShapeUtil.getShapeOffset(view.getDocument(), allObjects[i]);
                if (checkArea(offset)) {
                    v.add(Long.valueOf(offset));
                }
            }
        }
        // The boxed offsets are copied into a primitive array and sorted, because both
        // gotoSolidObjectAbs and gotoSolidObjectRelative assume ascending order.
        int len = v.size();
        long[] pos = new long[len];
        for (int i = 0; i < len; i++)
            pos[i] = ((Long) v.get(i)).longValue();
        Arrays.sort(pos);
        return pos;
    }

    /**
     * 取所有的公式对象位置，目前不收集任何对象，总是返回空数组
     */
    private static long[] getAllEquationPositions(SimpleTextView view) {

        // Nothing is ever added to v, so the only effect is filling the shape cache. With the
        // empty result, both solid-object helpers just re-set the caret at currentOffset.
        Vector v = new Vector(5);
        if (allObjects == null)
            getAllSolidObject(view);

        int len = v.size();
        long pos[] = new long[len];
        for (int i = 0; i < len; i++)
            pos[i] = ((Long) v.get(i)).longValue();
        Arrays.sort(pos);
        return pos;
    }

    /**
     * 取所有的图片对象位置
     */
    private static long[] getAllGraphicsPositions(SimpleTextView view) {
        Vector v = new Vector(5);
        if (allObjects == null)
            getAllSolidObject(view);
        // Every cached shape except object type 20 is counted here, so shapes of types 3, 14 and
        // 17 also appear among the picture targets.
        for (int i = 0; i < allObjects.length; i++) {
            int type = allObjects[i].getObjectType();
            if (type != 20) {
                long offset = WPShapeUtil.getShapeOffset(view.getDocument(), allObjects[i]);
                if (checkArea(offset)) v.add(Long.valueOf(offset));
            }
        }
        int len = v.size();
        long[] pos = new long[len];
        for (int i = 0; i < len; i++)
            pos[i] = ((Long) v.get(i)).longValue();
        Arrays.sort(pos);
        return pos;
    }

    /**
     * 取所有的OLE对象
     */
    private static Object[] getAllOLEObject(SimpleTextView view) {
        // Returns the cached type-17 shapes that pass checkArea, ordered by their offsets, so
        // gotoObjectRelative can scan the array forward or backward. The hashtable maps each
        // offset back to its shape after the offsets are sorted.
        Hashtable h = new Hashtable();
        Vector v = new Vector(5);
        if (allObjects == null) {
            getAllSolidObject(view);
        }
        for (int i = 0; i < allObjects.length; i++) {
            int type = allObjects[i].getObjectType();
            if (type == 17) {
                long offset = WPShapeUtil.getShapeOffset(view.getDocument(), allObjects[i]);
                if (checkArea(offset)) {
                    h.put(Long.valueOf(offset), allObjects[i]);
                    v.add(Long.valueOf(offset));
                }
            }
        }
        int len = h.size();
        Object obj[] = new Object[len];
        long[] pos = new long[len];
        for (int i = 0; i < len; i++)
            pos[i] = ((Long) v.get(i)).longValue();
        // Sorting the offsets and then looking each one up in the table orders the shape array by
        // document position; the table's own iteration order is not used.
        Arrays.sort(pos);
        for (int i = 0; i < len; i++)
            obj[i] = h.get(Long.valueOf(pos[i]));
        return obj;
    }

    /**
     * 取所有的SolidObject对象
     */
    private static void getAllSolidObject(SimpleTextView view) {
        // A null from getAllObjects becomes an empty array, so callers can loop over allObjects
        // without a null check.
        ShapeObject so[] = WPShapeUtil.getAllObjects(view.getDocument());
        if (so == null) {
            allObjects = new ShapeObject[0];
            return;
        }
        Vector v = new Vector(so.length);
        for (int i = 0; i < so.length; i++) {
            // Only shapes with layout type 6 enter the cache; all target collectors that read
            // allObjects see just this subset.
            if (so[i].getLayoutType() == 6) {
                v.add(so[i]);
            }
        }
        allObjects = new ShapeObject[v.size()];
        v.toArray(allObjects);
    }

    /**
     * 取当前的光标位置
     */
    private static long getCurrentOffset(SimpleTextView view) {

        // Handler 3 is the comment handler; if it is absent the current position is taken as 0.
        // Otherwise the order of preference is a comment shape being edited, then the first
        // selected shape, then the caret selection.
        CommentHandler ch = (CommentHandler) view.getDocument().getHandler(3);
        if (ch == null) {
            return 0;
        }
        Object obj = ch.getEditCommentShape(view);
        long offset;    //当前位置
        if (obj != null) {
            offset = TextControl.getObjectOffset(view, (SolidObject) obj);
        } else if (view.getMediator().getSelectedObjects() != null) {

            // Only the first selected shape decides the position, even when several are selected.
            ShapeObject so = view.getMediator().getSelectedObjects()[0];

            // A type-7 shape in editing state keeps its text caret, so the selection start is
            // used. Any other selected shape gives its own offset, and stopAll then ends that
            // object selection before the jump.
            if (so.getObjectType() == 7 && so.isEditing()) {

                // The smaller of anchor and dot is the selection start whatever the drag
                // direction; for example, anchor 40 and dot 25 give 25.
                if (view.getCaret().getAnchorOffset() > view.getCaret().getDotOffset())
                    offset = view.getCaret().getDotOffset();
                else
                    offset = view.getCaret().getAnchorOffset();
            } else {
                offset = TextControl.getObjectOffset(view, so);
                view.getMediator().stopAll();
            }
        } else {
            if (view.getCaret().getAnchorOffset() > view.getCaret().getDotOffset())
                offset = view.getCaret().getDotOffset();
            else
                offset = view.getCaret().getAnchorOffset();
        }
        return offset;
    }

    /**
     * 返回基于标题1至标题9样式的段落
     */
    private static ParagraphElement[] getHeadingPara(SimpleTextView view) {

        // Collects the paragraphs whose based style id lies between 1 and 9 inclusive, in document
        // order, by walking the paragraph cursor until next returns null.
        Document2 doc = view.getDocument();
        // The scan starts at the first paragraph of the document and moves forward, so headings
        // before the caret are returned as well.
        long start = SelectionOps.getParagraphStart(view, 0);
        ElementCursor cursor = doc.getParagraphPath(start);
        Element2 p;
        int style;
        ArrayList al = new ArrayList();
        while (cursor != null) {
            p = cursor.getCurrent();
            // Paragraphs whose based style id is 0 or 10 or higher are skipped, so only ids 1 to 9
            // count as headings for both heading jumps.
            style = doc.getAttributeStyleManager().getBasedStyle(p.getAttributes());
            if (style >= 1 && style <= 9) {
                al.add(p);
            }
            cursor = cursor.next();
        }
        ParagraphElement[] paras = new ParagraphElement[al.size()];
        al.toArray(paras);
        return paras;
    }

    /**
     * 将脚注或尾注内的offset转换为其在正文中的位置
     */
    private static long getRealOffset(SimpleTextView view, long offset) {
        // In area 3 the footnote containing the offset is looked up, and in area 4 the endnote.
        // When found, the note element's location replaces the offset. Any other area, or a lookup
        // that yields null, returns the offset unchanged, so callers can apply this without
        // checking the area first.
        Element2 fn = null;
        if (ElementFactory.getAreaIndex(offset) == 3)
            fn = view.getDocument().getFootNote(offset);
        else if (ElementFactory.getAreaIndex(offset) == 4)
            fn = view.getDocument().getEndNote(offset);
        if (fn != null)
            return ((ComposeElement) fn).getLocation(view.getDocument());
        else
            return offset;
    }

    /**
     * 跳转到指定的书签
     *
     * @param name 书签名称
     */
    private static void gotoBookmark(SimpleTextView view, String name) {
        // An empty name shows the same error as an unknown bookmark and returns before the
        // bookmark handler is touched.
        if (name.equals("")) {
            AwManager.showErrorKey("W10381");
            return;
        }
        // Handler 0 is cast to the bookmark handler; the name is looked up there.
        BookmarkHandler bh = (BookmarkHandler) view.getDocument().getHandler(0);
        Bookmark bm = bh.getBookmark(name);
        // A bookmark that starts outside areas 0 and 5 is treated as not found, so the user gets
        // the same error as for a missing name.
        if (bm != null &&
                ElementFactory.getAreaIndex(bm.getStart(view.getDocument())) != 0 &&
                ElementFactory.getAreaIndex(bm.getStart(view.getDocument())) != 5) {
            bm = null;
        }
        if (bm != null) {
            // The handler performs the jump itself, so setCurrentCaret is not called: currentArea
            // and the shape cache are not refreshed on this path.
            bh.gotoBookmark(view, name, true);
        } else {
            AwManager.showErrorKey("W10381");
        }
    }

    /**
     * 取图表对象，根据index值跳转到光标处
     */
    private static void gotoChartAbs(SimpleTextView view, int index) {

        long[] pos = getAllChartPositions(view);
        if (pos != null)
            gotoSolidObjectAbs(pos, view, index);
    }

    /**
     * Moves through chart offsets relative to currentOffset using the shared rank logic of
     * gotoSolidObjectRelative.
     */
    private static void gotoChartRelative(SimpleTextView view, boolean forward, int index) {

        long[] pos = getAllChartPositions(view);
        if (pos != null)
            gotoSolidObjectRelative(pos, view, forward, index);
    }

    /**
     * 绝对跳转批注
     */
    private static void gotoCommentAbs(SimpleTextView view, int index) {
        // Comment start offsets are collected from handler 3 and sorted, then index is clamped to
        // the range 1 to len. Example with three comments: index 0 gives the first, 2 gives the
        // second, 5 gives the third. A document without comments leaves the caret alone.
        Document2 doc = view.getDocument();
        CommentHandler ch = (CommentHandler) doc.getHandler(3);
        int len = ch.getCommentCount();
        if (len == 0) {
            return;
        }
        long[] pos = new long[len];
        for (int i = 0; i < len; i++) {
            // getWpCommentStart is turned into a document offset through the handler's getOffset
            // with a second argument of 0; the same conversion is used by all three comment jumps.
            pos[i] = ch.getOffset(((SolidObject) ch.getWordComment(i)).getWpCommentStart(), 0);
        }
        Arrays.sort(pos);
        if (index < 1)
            index = 1;
        if (index <= len)
            setCurrentCaret(view, pos[index - 1]);
        else
            setCurrentCaret(view, pos[len - 1]);
    }

    /**
     * Offsets are kept in handler order, not sorted. Forward takes the first comment in that order
     * that lies after currentOffset and was written by the named author; backward takes the last
     * one before it. The count argument is not used, and the caret stays put when no comment
     * matches.
     */
    private static void gotoCommentByReviewer(SimpleTextView view, String name, boolean forward, int index) {
        Document2 doc = view.getDocument();
        CommentHandler ch = (CommentHandler) doc.getHandler(3);
        int len = ch.getCommentCount();
        long[] pos = new long[len];
        for (int i = 0; i < len; i++) {
            pos[i] = ch.getOffset(((SolidObject) ch.getWordComment(i)).getWpCommentStart(), 0);
        }
        // A caret inside a footnote or endnote is first mapped to its body location, so
        // comparisons are made between body positions.
        currentOffset = getRealOffset(view, currentOffset);
        if (forward) {
            for (int i = 0; i < len; i++) {
                if (currentOffset < pos[i]) {
                    if (name.equals(ch.getAuthorName(((SolidObject) ch.getWordComment(i)).getWpCommentAuthor()))) {
                        setCurrentCaret(view, pos[i]);
                        break;
                    }
                }
            }
        } else {
            for (int i = len - 1; i >= 0; i--) {
                if (currentOffset > pos[i]) {
                    if (name.equals(ch.getAuthorName(((SolidObject) ch.getWordComment(i)).getWpCommentAuthor()))) {
                        setCurrentCaret(view, pos[i]);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 相对跳转到下一个批注
     */
    private static void gotoCommentRelative(SimpleTextView view, boolean forward, int index) {
        // Moves exactly one comment per call, since index is not read. Example: starts [10, 50,
        // 90] with current 50 go to 90 forward and 10 backward.
        Document2 doc = view.getDocument();
        CommentHandler ch = (CommentHandler) doc.getHandler(3);
        int len = ch.getCommentCount();
        long[] pos = new long[len];
        for (int i = 0; i < len; i++) {
            pos[i] = ch.getOffset(((SolidObject) ch.getWordComment(i)).getWpCommentStart(), 0);
        }
        Arrays.sort(pos);
        currentOffset = getRealOffset(view, currentOffset);
        if (forward) {
            for (int i = 0; i < len; i++) {
                if (currentOffset < pos[i]) {
                    currentOffset = pos[i];
                    setCurrentCaret(view, pos[i]);
                    return;
                }
            }
            // No comment lies beyond the current offset in this direction, so the caret is re-set
            // at currentOffset. This collapses any selection to that point.
            setCurrentCaret(view, currentOffset);
        } else {
            for (int i = len - 1; i >= 0; i--) {
                if (currentOffset > pos[i]) {
                    currentOffset = pos[i];
                    setCurrentCaret(view, pos[i]);
                    return;
                }
            }
            setCurrentCaret(view, currentOffset);
        }
    }

    /**
     * 绝对跳转尾注
     */
    private static void gotoEndNoteAbs(SimpleTextView view, int index) {

        // Index 0 is treated as 1. Inside area 4 the caret goes to the start of an endnote's own
        // text; elsewhere it goes to an endnote reference location in the body.
        Document2 doc = view.getDocument();
        int count = doc.getEndNoteCount();
        if (index == 0) {
            index = 1;
        }
        if (currentArea == 4) {
            ComposeElement cEle;
            // Index 1 or lower picks the first endnote. Indexes up to count pick endnote index-1,
            // and larger ones pick the last. Example with count 3: index 5 gives element 2.
            if (index - 1 < 1) {
                cEle = (ComposeElement) doc.getEndNoteElement(0);
            } else if (index - 1 < count) {
                cEle = (ComposeElement) doc.getEndNoteElement(index - 1);
            } else if (index - 1 < count) {
                return;
            } else {
                cEle = (ComposeElement) doc.getEndNoteElement(count - 1);
            }
            currentOffset = cEle.getStartOffset(doc);
            setCurrentCaret(view, currentOffset);
        } else {
            if (currentArea == 3) {
                Element2 f2 = view.getDocument().getFootNote(currentOffset);
                if (f2 != null) {
                    currentOffset = ((ComposeElement) f2).getLocation(view.getDocument());
                }

            }
            // Reference locations of every endnote, in the document's endnote order, are used as
            // jump targets when the caret is outside area 4.
            long[] pos = new long[count];
            for (int i = 0; i < count; i++) {
                pos[i] = ((ComposeElement) doc.getEndNoteElement(i)).getLocation(doc);
            }
            // An index beyond count leaves the caret where it is on this path.
            if (index - 1 < count) {
                setCurrentCaret(view, pos[index - 1]);
            }
        }
    }

    /**
     * 相对跳转尾注
     */
    private static void gotoEndNoteRelative(SimpleTextView view, boolean forward, int index) {
        Document2 doc = view.getDocument();
        int count = doc.getEndNoteCount();
        // Outside area 4, steps are counted over endnote reference locations. The first reference
        // beyond currentOffset in the travel direction counts as step 1, and each further step
        // moves one more reference, clamped to the first and last. If no reference lies beyond,
        // the caret does not move.
        if (currentArea != 4) {
            if (currentArea == 3) {
                Element2 f2 = view.getDocument().getFootNote(currentOffset);
                if (f2 != null) {
                    currentOffset = ((ComposeElement) f2).getLocation(view.getDocument());
                }
            }
            long pos[] = new long[count];
            for (int i = 0; i < count; i++) {
                pos[i] = ((ComposeElement) doc.getEndNoteElement(i)).getLocation(doc);
            }
            if (forward) {
                for (int i = 0; i < count; i++) {
                    if (currentOffset < pos[i]) {
                        // Example: references [10, 40, 80], current 20, forward by 2. The match at
                        // i=1 gives tmp=2, so the caret goes to 80.
                        int tmp = i + index - 1;
                        if (tmp < 0) {
                            tmp = 0;
                        } else if (tmp >= count) {
                            tmp = count - 1;
                        }
                        setCurrentCaret(view, pos[tmp]);
                        return;
                    }
                }
            } else {
                for (int i = count - 1; i >= 0; i--) {
                    if (currentOffset > pos[i]) {
                        // Example: references [10, 40, 80], current 90, backward by 2. The match
                        // at i=2 gives tmp=1, so the caret goes to 40.
                        int tmp = i - (index - 1);
                        if (tmp < 0) {
                            tmp = 0;
                        } else if (tmp >= count) {
                            tmp = count - 1;
                        }
                        setCurrentCaret(view, pos[tmp]);
                        return;
                    }
                }
            }
        } else {
            // Inside area 4 the current note's index is shifted by index, then clamped between 0
            // and count. A null element at the resulting index leaves the caret where it is.
            int nowIndex = doc.getEndNoteIndex(currentOffset);
            if (forward) {
                nowIndex += index;
            } else {
                nowIndex -= index;
            }
            if (nowIndex < 0) {
                nowIndex = 0;
            } else if (nowIndex <= count) {
            } else {
                nowIndex = count;
            }
            ComposeElement cEle = (ComposeElement) doc.getEndNoteElement(nowIndex);
            if (cEle == null) {
                return;
            }
            currentOffset = cEle.getStartOffset(doc);
            setCurrentCaret(view, currentOffset);
        }
    }

    /**
     * 绝对跳转到公式对象
     */
    private static void gotoEquationAbs(SimpleTextView view, int index) {
        long[] pos = getAllEquationPositions(view);
        if (pos != null)
            gotoSolidObjectAbs(pos, view, index);
    }

    /**
     * Equation offsets are always empty, so this only re-sets the caret at currentOffset through
     * gotoSolidObjectRelative.
     */
    private static void gotoEquationRelative(SimpleTextView view, boolean forward, int index) {

        long[] pos = getAllEquationPositions(view);
        if (pos != null)
            gotoSolidObjectRelative(pos, view, forward, index);
    }

    /**
     * 向后或向前跳转到指定域
     */
    private static void gotoField(SimpleTextView view, boolean forward, String fieldName) {

        // Handler 4 is the field handler; without it nothing happens. The loop steps field by
        // field from currentOffset. It stops at the first field whose name matches fieldName, at
        // the first field of any kind if fieldName is empty, or at a field that checkArea rejects.
        // Otherwise it continues from that field's start.
        FieldHandler fh = (FieldHandler) view.getDocument().getHandler(4);
        if (fh != null) {

            Field field;
            long offset;

            offset = currentOffset;
            if (forward) {
                while ((field = fh.gotoNextField(offset)) != null) {
                    if (fieldName.equals("") || (field != null &&
                            fieldName.equals(FieldUtility.getFieldName(field.getFieldID()))) || !checkArea(field.getStartOffset(view.getDocument())))
                        break;
                    offset = field.getStartOffset(view.getDocument());
                }
            } else {
                while ((field = fh.gotoPreField(offset)) != null) {
                    if (fieldName.equals("") || (field != null &&
                            fieldName.equals(FieldUtility.getFieldName(field.getFieldID()))) || !checkArea(field.getStartOffset(view.getDocument())))
                        break;
                    offset = field.getStartOffset(view.getDocument());
                }
            }
            // When the loop stopped at a field outside the current area group, or ran out of
            // fields, the caret is not moved.
            if (field != null) {
                if (!checkArea(field.getStartOffset(view.getDocument())))
                    return;
                setCurrentCaret(view, field.getStartOffset(view.getDocument()));
            }
        }
    }

    /**
     * 绝对跳转到指定域
     */
    private static void gotoFieldAbs(SimpleTextView view, int num) {

        // Starting from the first field found from offset 0 going forward, this follows
        // getNextField num-1 times and stops early at the last field. Example: num 3 with two
        // fields gives the second; num 1 or lower gives the first. With no field at all the caret
        // goes to offset 0.
        Document2 doc = view.getDocument();
        FieldHandler fh = (FieldHandler) doc.getHandler(4);
        int n = 1;
        Field field = fh.getNearbyOutsideField(0, true);
        if (field != null) {
            Field nextField = field.getNextField(doc);
            while (nextField != null && n < num) {
                field = nextField;
                nextField = field.getNextField(doc);
                n++;
            }
        }
        if (field != null) {
            long offset = field.getStartOffset(doc);
            if (!checkArea(offset))
                return;
            setCurrentCaret(view, offset);
        } else {
            setCurrentCaret(view, 0);
        }
    }

    /**
     * 相对跳转域
     */
    private static void gotoFieldRelative(SimpleTextView view, boolean forward, int fieldNum) {

        Document2 doc = view.getDocument();
        FieldHandler fh = (FieldHandler) doc.getHandler(4);
        // The nearest field in the travel direction is the base. n counts how many fields forward
        // of it have been passed, and a field starting exactly at currentOffset is handled so that
        // it is not counted as a step.
        Field field = fh.getNearbyOutsideField(currentOffset, forward);
        int n = 0;
        if (field != null) {
            long offset = field.getStartOffset(doc);
            if (offset == currentOffset) {
                if (!forward) {
                    n = fieldNum;
                } else {
                    // Forward from a field that starts at the caret, one extra step is added.
                    // Example: fields at 10, 30 and 60, current 10, fieldNum 1: the target becomes
                    // 2, the loop runs once and lands on 30.
                    fieldNum = fieldNum + 1;
                    n = 0;
                }
            } else {
                n = 0;
            }
            if (forward) {
                Field nextField = field.getNextField(doc);
                n++;
                while (nextField != null && n < fieldNum) {
                    field = nextField;
                    nextField = field.getNextField(doc);
                    n++;
                }
            } else {
                // With a positive fieldNum, n starts at fieldNum-1 or -1, so the loop condition n
                // > fieldNum is false at once and the target is the nearby field itself.
                Field lastField = field.getPreField(doc);
                n--;
                while (lastField != null && n > fieldNum) {
                    field = lastField;
                    lastField = field.getPreField(doc);
                    n--;
                }
            }
        }
        if (field != null) {
            long offset = field.getStartOffset(doc);
            if (!checkArea(offset))
                return;
            setCurrentCaret(view, offset);
        }
    }

    /**
     * 绝对跳转脚注
     */
    private static void gotoFootNoteAbs(SimpleTextView view, int index) {
        // Mirrors gotoEndNoteAbs for footnotes. Index 0 means 1. In area 3 the caret goes to a
        // footnote's own text start; elsewhere it goes to a footnote reference location, and an
        // index beyond count does not move it.
        Document2 doc = view.getDocument();
        int count = doc.getFootNoteCount();
        if (index == 0) {
            index = 1;
        }
        if (currentArea == 3) {
            ComposeElement cEle;
            // Index 1 or lower gives the first footnote, up to count gives footnote index-1, and
            // beyond that the last. Example with count 4: index 9 gives element 3.
            if (index - 1 < 1) {
                cEle = (ComposeElement) doc.getFootNoteElement(0);
            } else if (index - 1 < count) {
                cEle = (ComposeElement) doc.getFootNoteElement(index - 1);
            } else if (index - 1 < count) {
                return;
            } else {
                cEle = (ComposeElement) doc.getFootNoteElement(count - 1);
            }
            currentOffset = cEle.getStartOffset(doc);
            setCurrentCaret(view, currentOffset);
        } else {
            if (currentArea == 4) {
                Element2 f2 = view.getDocument().getEndNote(currentOffset);
                if (f2 != null) {
                    currentOffset = ((ComposeElement) f2).getLocation(view.getDocument());
                }

            }
            long[] pos = new long[count];
            for (int i = 0; i < count; i++) {
                final Document2 document = doc;
                ComposeElement element = (ComposeElement) document.getFootNoteElement(i);
                pos[i] = element.getLocation(document);
            }
            if (index - 1 < count)
                setCurrentCaret(view, pos[index - 1]);
        }
    }

    /**
     * 相对跳转脚注
     */
    private static void gotoFootNoteRelative(SimpleTextView view, boolean forward, int index) {
        Document2 doc = view.getDocument();
        int count = doc.getFootNoteCount();
        // Outside area 3, steps are counted over footnote reference locations with the same
        // clamping as gotoEndNoteRelative. The first reference beyond the caret counts as step 1.
        if (currentArea != 3) {
            if (currentArea == 4) {
                Element2 f2 = view.getDocument().getEndNote(currentOffset);
                if (f2 != null) {
                    currentOffset = ((ComposeElement) f2).getLocation(view.getDocument());
                }
            }
            long[] pos = new long[count];
            for (int i = 0; i < count; i++) {
                final Document2 document = doc;
                ComposeElement element = (ComposeElement) document.getFootNoteElement(i);
                pos[i] = element.getLocation(document);
            }
            if (forward) {
                for (int i = 0; i < count; i++) {
                    if (currentOffset < pos[i]) {
                        int tmp = i + index - 1;
                        if (tmp < 0) {
                            tmp = 0;
                        } else if (tmp >= count) {
                            tmp = count - 1;
                        }
                        setCurrentCaret(view, pos[tmp]);
                        return;
                    }
                }
            } else {
                for (int i = count - 1; i >= 0; i--) {
                    if (currentOffset > pos[i]) {
                        int tmp = i - (index - 1);
                        if (tmp < 0) {
                            tmp = 0;
                        } else if (tmp >= count) {
                            tmp = count - 1;
                        }
                        setCurrentCaret(view, pos[tmp]);
                        return;
                    }
                }
            }
        } else {
            // Inside area 3 the current footnote's index is shifted by index and clamped between 0
            // and count. A null element leaves the caret in place.
            int nowIndex = ((WPDocument) doc).getFootNoteIndex(currentOffset);
            if (forward) {
                nowIndex += index;
            } else {
                nowIndex -= index;
            }
            if (nowIndex < 0) {
                nowIndex = 0;
            } else if (nowIndex <= count) {
            } else {
                nowIndex = count;
            }
            ComposeElement cEle = (ComposeElement) doc.getFootNoteElement(nowIndex);
            if (cEle == null) {
                return;
            }
            currentOffset = cEle.getStartOffset(doc);
            setCurrentCaret(view, currentOffset);
        }
    }

    /**
     * 取所有的图片对象，根据index值跳转到光标处
     */
    private static void gotoGraphicAbs(SimpleTextView view, int index) {

        // Jumps to the index-th picture offset in document order through gotoSolidObjectAbs; this
        // list also holds charts and OLE shapes.
        long[] pos = getAllGraphicsPositions(view);
        if (pos != null)
            gotoSolidObjectAbs(pos, view, index);
    }

    /**
     * 相对跳转到上一个或下一个图片
     */
    private static void gotoGraphicRelative(SimpleTextView view, boolean forward, int index) {

        // Moves relative to currentOffset across the same picture list through
        // gotoSolidObjectRelative.
        long[] pos = getAllGraphicsPositions(view);
        if (pos != null)
            gotoSolidObjectRelative(pos, view, forward, index);
    }

    /**
     * 绝对跳转标题
     */
    private static void gotoHeadingAbs(SimpleTextView view, int index) {
        // index is 1-based. Values of 0 or below, or past the last heading, fall back to the first
        // heading; example: four headings and index 6 give the first. Without headings the caret
        // is re-set at currentOffset.
        Document2 doc = view.getDocument();
        ParagraphElement[] paras = getHeadingPara(view);
        long off;
        int len = paras.length;
        if (len < 1) {
            off = currentOffset;
        } else {
            if (--index < 0 || index >= len)
                index = 0;
            off = paras[index].getStartOffset(doc);
        }
        setCurrentCaret(view, off);
    }

    /**
     * 相对跳转标题
     */
    private static void gotoHeadingRelative(SimpleTextView view, boolean forward, int index) {
        // Forward, the first heading starting after currentOffset is step 1 and index moves
        // further. Example: headings at 0, 100, 200 and 300, current 150, index 2: i=2 gives tmp=3
        // and the caret goes to 300. With index 3, tmp=4 is out of range and the caret stays.
        WPDocument doc = (WPDocument) view.getDocument();
        ParagraphElement[] paras = getHeadingPara(view);
        int len = paras.length;
        if (len < 1)
            return;
        // 未找到标题时停留在当前位置
        long off = currentOffset;
        int tmp;
        if (forward) {
            for (int i = 0; i < len; i++) {
                if (paras[i].getStartOffset(doc) > currentOffset) {
                    tmp = i + index - 1;
                    if (tmp >= 0 && tmp < len) {
                        off = paras[tmp].getStartOffset(doc);
                        break;
                    } else {
                        setCurrentCaret(view, currentOffset);
                        return;
                    }
                }
            }
        } else {
            for (int i = len - 1; i >= 0; i--) {
                long start = paras[i].getStartOffset(doc);
                if (currentOffset > start) {
                    // Backward, the last heading starting before currentOffset is step 1. Example:
                    // same headings, current 250, index 2: i=2 gives tmp=1 and the caret goes to
                    // 100.
                    tmp = i - index + 1;
                    if (tmp >= 0 && tmp < len) {
                        off = paras[tmp].getStartOffset(doc);
                        break;
                    } else {
                        setCurrentCaret(view, currentOffset);
                        return;
                    }
                }
            }
        }
        currentOffset = off;
        setCurrentCaret(view, currentOffset);
    }

    /**
     * 绝对跳转行
     */
    private static void gotoLineAbs(SimpleTextView view, int index) {
        Document2 doc = view.getDocument();
        int count = 0;
        // The view mode doubles as the layout root type; if the root held by the manager is of
        // another type, the call returns without moving.
        int gotoType = BorderUtil.getViewMode(view, 0);
        LayoutRoot root = TextControl.getManager().getIRoot(doc, gotoType);
        if (root == null)
            return;
        if (root.getType() != gotoType)
            return;
        ViewSequence body = ((PageLayoutView) root).getBodyChildren();

        // 累计各视图及其后续片段的行数，找到目标行所在的视图
        PageContainerView fl = (PageContainerView) body.getViewAt(0);
        int i = 0;
        boolean finish = false;
        // A running total of line counts is kept per body view and its continuation fragments
        // until the total reaches index. The matching view's own count is then subtracted, so
        // count holds the number of lines before it. Example: views with 10 and 8 lines and index
        // 14 stop in the second view with count 10, so its 4th line is wanted.
        while (fl != null) {
            count += fl.getChildCount();
            if (count >= index) {
                count -= fl.getChildCount();
                break;
            }
            while (fl.getNextFrag() != null) {
                fl = (PageContainerView) fl.getNextFrag();
                count += fl.getChildCount();
                if (count >= index) {
                    count -= fl.getChildCount();
                    finish = true;
                    break;
                }
            }
            if (finish) {
                break;
            }
            // Hidden views are skipped when moving on; a null from getViewAt marks the end of the
            // body.
            fl = (PageContainerView) body.getViewAt(++i);
            while (fl != null && fl.isHidden()) {
                fl = (PageContainerView) body.getViewAt(++i);
            }
            if (fl == null) {
                // index is beyond every line. The walk goes back to the last view that is not
                // hidden, follows it to its last fragment and puts the caret at that fragment's
                // last child.
                do {
                    --i;
                    fl = (PageContainerView) body.getViewAt(i);
                } while (fl != null && fl.isHidden() && i >= 0);
                if (fl != null) {
                    while (fl.getNextFrag() != null)
                        fl = (PageContainerView) fl.getNextFrag();
                    long p = fl.getLastChild().getStartOffset(doc);
                    setCurrentCaret(view, p);
                }
                return;
            }
        }
        LayoutView line = fl.getChildView();
        // In type-4 views a child only counts as a line when getPreFollow is null and getType1 is
        // not 31. Example: a child continuing an earlier one adds nothing, so index refers to
        // counted children only.
        if (fl.getType() == 4) {
            for (; line != null; line = line.getNextView()) {
                LayoutNode row = (LayoutNode) line;
                if (row.getPreFollow() == null && row.getType1() != 31) {
                    count++;
                }
                if (count == index)
                    break;

            }

        } else {
            for (; line != null; line = line.getNextView()) {
                count++;
                if (count == index)
                    break;
            }
        }
        // If the view ran out of children before count reached index, the caret is not moved.
        if (line != null) {
            setCurrentCaret(view, line.getStartOffset(doc));
        }
    }

    /**
     * The 1-based line number of the line holding offset (bias picks the line at a boundary),
     * counted over the body views the way gotoLineAbs counts them; 1 when the line is not found.
     */
    private static int getLineIndex(SimpleTextView view, long offset, boolean bias) {
        LayoutView target = BorderUtil.getLineView(view, offset, bias);
        Document2 doc = view.getDocument();
        LayoutRoot root = TextControl.getManager().getIRoot(doc, BorderUtil.getViewMode(view, 0));
        if (target == null || root == null) {
            return 1;
        }
        ViewSequence body = ((PageLayoutView) root).getBodyChildren();
        int count = 0;
        // Views are walked in the same order gotoLineAbs uses, so the number returned here can be
        // passed back to it as an absolute line.
        for (int i = 0; body.getViewAt(i) != null; i++) {
            for (LayoutView fl = body.getViewAt(i); fl != null; fl = fl.getNextFrag()) {
                // A hidden fragment ends the walk along that view's fragment chain; counting
                // resumes with the next body view.
                if (fl.isHidden()) {
                    break;
                }
                for (LayoutView line = fl.getChildView(); line != null; line = line.getNextView()) {
                    // Type-4 children add to the count under the same test as in gotoLineAbs. The
                    // target check runs for every child, so a child continuing a counted one
                    // returns the number of the line it continues.
                    if (fl.getType() != 4 || (((LayoutNode) line).getPreFollow() == null
                            && ((LayoutNode) line).getType1() != 31)) {
                        count++;
                    }
                    if (line == target) {
                        // If the target is reached before any child was counted, the count is
                        // still 0; the result is raised to 1 so it stays a valid absolute line.
                        return Math.max(count, 1);
                    }
                }
            }
        }
        return 1;
    }

    /**
     * 相对跳转行
     */
    private static void gotoLineRelative(SimpleTextView view, boolean forward, int num) {
        // A caret in a note is mapped to its body location. The caret's isMarkedBack flag is used
        // as the bias that picks the line at a boundary.
        currentOffset = getRealOffset(view, currentOffset);
        int absIndex = getLineIndex(view, currentOffset, view.getCaret().isMarkedBack());
        if (forward)
            absIndex += num;
        else {
            absIndex -= num;
            if (absIndex < 1)
                absIndex = 1;
        }
        gotoLineAbs(view, absIndex);
    }

    /**
     * 向后或向前跳转到其它OLE对象
     */
    private static void gotoObjectRelative(SimpleTextView view, boolean forward, String type) {
        // An empty type matches every OLE shape; otherwise the string from processOleType on the
        // shape's data must equal type. The nearest match strictly after currentOffset (forward)
        // or before it (backward) wins. The count argument is not used, and the caret stays put
        // when nothing matches.
        Object[] objs = getAllOLEObject(view);
        if (objs == null)
            return;
        boolean all = type.equals("");
        long offset;
        if (all) {
            if (forward) {
                for (int i = 0; i < objs.length; i++) {
                    offset = WPShapeUtil.getShapeOffset(view.getDocument(), (SolidObject) objs[i]);
                    if (offset > currentOffset) {
                        setCurrentCaret(view, offset);
                        return;
                    }
                }
            } else {
                // Counting down from length to 1 and reading element i-1 visits the array from its
                // last element to its first.
                for (int i = objs.length; i > 0; i--) {
                    offset = WPShapeUtil.getShapeOffset(view.getDocument(), (SolidObject) objs[i - 1]);
                    if (offset < currentOffset) {
                        setCurrentCaret(view, offset);
                        return;
                    }
                }
            }
        } else {
            if (forward) {
                for (int i = 0; i < objs.length; i++) {
                    offset = WPShapeUtil.getShapeOffset(view.getDocument(), (SolidObject) objs[i]);
                    if (offset > currentOffset) {
                        // The shape's data pointer is cast to OleObject to read its type string
                        // for comparison with the requested one.
                        Object obj = ((SolidObject) objs[i]).getDataByPointer();
                        if (type.equals(((OleObject) obj).processOleType())) {
                            setCurrentCaret(view, offset);
                            return;
                        }
                    }
                }
            } else {
                for (int i = objs.length; i > 0; i--) {
                    offset = WPShapeUtil.getShapeOffset(view.getDocument(), (SolidObject) objs[i - 1]);
                    if (offset < currentOffset) {
                        Object obj = ((SolidObject) objs[i - 1]).getDataByPointer();
                        if (type.equals(((OleObject) obj).processOleType())) {
                            setCurrentCaret(view, offset);
                            return;
                        }
                    }
                }
            }
        }
    }


    /**
     * 绝对跳转到指定页
     */
    private static void gotoPageAbs(SimpleTextView view, int pageNum) {
        long offset = 0;
        // A page number below 1 jumps to the page with index 0, or to offset 0 if that page is not
        // found.
        if (pageNum < 1) {
            LayoutView page = BorderUtil.getPageByIndex(view, 0, true);
            if (page != null)
                offset = page.getStartOffset(view.getDocument());
            setCurrentCaret(view, offset);
            return;
        } else {
            LayoutView pageView = null;
            // A page whose number equals pageNum is preferred; if none exists, the page at index
            // pageNum-1 is used. Offset 0 remains when neither is found.
            if (BorderUtil.getPageByNumber(view, pageNum, false) == null) {
                pageView = BorderUtil.getPageByIndex(view, pageNum - 1, true);
            } else {
                pageView = BorderUtil.getPageByNumber(view, pageNum, true);
            }
            if (pageView != null) {
                offset = pageView.getStartOffset(view.getDocument());
            }
        }
        // A start offset of -1 keeps the caret at currentOffset instead of moving to an invalid
        // position.
        if (offset == -1)
            offset = currentOffset;
        setCurrentCaret(view, offset);
    }

    /**
     * 按页面下标绝对跳转到指定页
     *
     * @param index 页面的下标
     */
    private static void gotoPageAbsByIndex(SimpleTextView view, int index) {
        // index is 0-based and negative values become 0. wpGoto passes its posOrIndex argument
        // straight in, whatever the direction.
        if (index < 0) {
            index = 0;
        }
        LayoutView pageView = BorderUtil.getPageByIndex(view, index, true);
        long offset = 0;
        if (pageView != null) {
            offset = pageView.getStartOffset(view.getDocument());
        }
        if (offset == -1)
            offset = currentOffset;
        setCurrentCaret(view, offset);
    }

    /**
     * 绝对跳转粘贴链接，未实现
     */
    private static void gotoPasteLinkAbs(SimpleTextView view, int index) {
    }

    /**
     * 相对跳转粘贴链接，未实现
     */
    private static void gotoPasteLinkRelative(SimpleTextView view, boolean forward, int index) {
    }

    /**
     * 绝对跳转到指定节
     */
    private static void gotoSectionAbs(SimpleTextView view, int index) {
        // index is 1-based and is clamped to the valid section range; example: three sections and
        // index 7 give section 2, the last one. A null section element sends the caret to offset
        // 0.
        --index;
        WPDocument wpd = (WPDocument) view.getDocument();
        int allsection = wpd.getSectionCount();
        if (index < 0) {
            index = 0;
        } else if (index >= allsection) {
            index = allsection - 1;
        }
        Element2 si = wpd.getSectionElement(index);
        long offset = 0;
        if (si != null) {
            offset = si.getStartOffset(wpd);
        }
        setCurrentCaret(view, offset);
    }

    /**
     * 相对跳转到前一个或后一个节
     */
    private static void gotoSectionRelative(SimpleTextView view, boolean forward, int index) {
        WPDocument wpd = (WPDocument) view.getDocument();
        currentOffset = getRealOffset(view, currentOffset);
        //获取到当前节的下标
        int sec = wpd.getSectionIndex(currentOffset);
        int allsection = wpd.getSectionCount();
        if (forward) {
            // The section index moves by index and is clamped; example: section 1 of 4 moved
            // forward by 5 becomes 6, then 3. The caret goes to that section's start.
            sec += index;
        } else {
            sec -= index;
        }
        if (sec < 0) {
            sec = 0;
        } else if (sec >= allsection) {
            sec = allsection - 1;
        }
        Element2 si = wpd.getSectionElement(sec);
        long offset = 0;
        if (si != null) {
            offset = si.getStartOffset(wpd);
        }
        setCurrentCaret(view, offset);
    }

    /**
     * 绝对跳转到指定位置的对象
     */
    private static void gotoSolidObjectAbs(long[] pos, SimpleTextView view, int index) {
        // index is 1-based, 0 counts as 1 and values past the end select the last offset.
        // checkArea is not repeated here because the collectors already screened pos.
        if (index == 0)
            index = 1;
        int len = pos.length;
        if (len < 1) {
            setCurrentCaret(view, currentOffset);
            return;
        }
        --index;
        if (index >= len)
            index = len - 1;
        setCurrentCaret(view, pos[index]);
    }

    /**
     * 相对跳转到对象
     */
    private static void gotoSolidObjectRelative(long[] pos, SimpleTextView view, boolean forward, int index) {
        // start becomes the first position not before currentOffset, and eq records whether the
        // caret sits exactly on it. Example, pos [10, 20, 30, 40] with step 1: current 20 goes to
        // 30 forward and 10 backward. Current 25 goes to 30 forward and 20 backward. Current 50
        // goes to 40 backward. Current 5 goes to 10 forward.
        int len = pos.length;
        if (len < 1) {
            setCurrentCaret(view, currentOffset);
            return;
        }
        int start = 0;
        boolean eq = false;
        for (start = 0; start < len; start++) {
            if (currentOffset > pos[start]) continue;
            if (currentOffset == pos[start]) eq = true;
            break;
        }
        // 所有对象都在当前位置之前
        if (start == len) start = -1;
        int next = -1;
        if (start == -1) {
            // Every position lies before the caret, so a forward move has no target. Backward,
            // next = len - index counts back from the end: index 1 gives the last position.
            if (forward) {
                setCurrentCaret(view, currentOffset);
                return;
            }
            next = len - index;
        } else if (start == 0) {
            // The first position is not before the caret, so a backward move has no target.
            // Forward, one step lands on pos[0] unless the caret is already on it.
            if (!forward) {
                setCurrentCaret(view, currentOffset);
                return;
            }
            next = eq ? index : index - 1;
        } else {
            next = forward ? ((eq) ? start + index : start + index - 1) : start - index;
        }
        // The chosen rank is clamped into the array. A target outside the current area group
        // leaves the caret unchanged and does not even re-set it.
        if (next < 0) next = 0;
        if (next >= len) next = len - 1;
        if (checkArea(pos[next]))
            setCurrentCaret(view, pos[next]);
    }

    /**
     * 绝对跳转到指定表格
     */
    private static void gotoTableAbs(SimpleTextView view, int index) {
        ArrayList<Table> tables = TableUtils.getTables(view.getDocument());
        int len = tables.size();
        // No tables means no move. Offsets come from each table's start and are sorted before
        // indexing.
        if (tables == null || len == 0)
            return;
        long[] pos = new long[len];
        int i = 0;
        for (Table t : tables)
            pos[i++] = t.getStartOffset();
        Arrays.sort(pos);
        long offset = 0;
        // Index 1 or lower gives the first table, 2 to len gives table index-1, and anything
        // larger the last. Example with three tables: index 2 gives pos[1].
        if (index - 1 < 1) {
            offset = pos[0];
        } else if (index - 1 >= 1 && index - 1 < len) {
            offset = pos[index - 1];
        } else if (index - 1 >= len) {
            offset = pos[len - 1];
        }
        if (checkArea(offset)) {
            setCurrentCaret(view, offset);
        }
        return;
    }

    /**
     * 相对跳转到表格
     */
    private static void gotoTableRelative(SimpleTextView view, boolean forward, int index) {
        ArrayList<Table> tables = TableUtils.getTables(view.getDocument());
        int len = tables.size();
        long[] pos = new long[len];
        int i = 0;
        for (Table t : tables)
            pos[i++] = t.getStartOffset();
        Arrays.sort(pos);
        // 未找到目标表格时停留在当前位置
        long offset = currentOffset;
        // Forward, the first table starting after the caret is step 1, and a step past the last
        // table clamps to it. Example: tables at 10, 50 and 90, current 20, index 2: i=1 becomes
        // 3, so pos[2] = 90 is chosen.
        if (forward) {
            for (i = 0; i < len; i++)
                if (pos[i] > currentOffset) {
                    i += index;
                    if (i - 1 >= 0 && i - 1 < len) {
                        offset = pos[i - 1];
                    } else if (i - 1 >= len) {
                        offset = pos[len - 1];
                    }
                    break;
                }
        } else {
            // Backward, the last table starting before the caret is step 1, and a step before the
            // first table clamps to it. Example: tables at 10, 50 and 90, current 100, index 2:
            // i=2 becomes 0, so pos[1] = 50 is chosen.
            for (i = len - 1; i >= 0; i--) {
                if (pos[i] < currentOffset) {
                    i -= index;
                    if (i + 1 >= 0 && i + 1 < len) {
                        offset = pos[i + 1];
                    } else if (i + 1 < 0) {
                        offset = pos[0];
                    }
                    break;
                }
            }
        }
        // currentOffset takes the chosen offset even when checkArea then refuses the move.
        currentOffset = offset;
        if (checkArea(offset))
            setCurrentCaret(view, offset);
    }

    /**
     * 设置光标点
     */
    private static void setCurrentCaret(SimpleTextView view, long offset) {
        // Selected shapes are deselected first so the collapsed text selection at offset becomes
        // the only selection. currentArea is updated before selecting because later relative moves
        // compare against it.
        if (view.getMediator().getSelectedObjects() != null)
            view.getMediator().deSelectAll();
        currentArea = ElementFactory.getAreaIndex(offset);
        // The visible rectangle is read before the selection is made; only the component-type-25
        // branch uses it, for the viewport height.
        Rectangle visibleRect = view.getVisibleRect();

        SelectionOps.select(view, offset, offset, false);
        // Clearing the cache after every move makes the next shape-based collection rebuild
        // allObjects from the document.
        allObjects = null;
        // For component type 25, the view is positioned relative to the bounds of the page holding
        // the offset, scaled by the zoom. Example: zoom 2, page y 1000 and viewport distance 600
        // give y = 2 * (1000 - 300) = 1400.
        if (view.getComponentType() == 25) {
            PageView2 viewBox = BorderUtil.findView(view, offset);
            if (viewBox != null) {
                float scale = view.getZoom();
                FloatRectangle rect = BorderUtil.getPageBounds(viewBox, PageViewFactory.getInstance());
                float distance = BorderUtil.getViewportHeight(view, visibleRect.width, visibleRect.height, scale, (byte) 1);
                int x = (int) (scale * rect.getX());
                int y = (int) (scale * (rect.getY() - distance / 2));
                view.adjustViewLocation(x, y);
            }
        } else {
            // After the selection, the caret dot is the target; its rectangle from modelToView is
            // scaled by the zoom before comparing with the visible area.
            long offset1 = view.getCaret().getDotOffset();
            Rectangle rect = view.modelToView(offset1, false);
            float scale = view.getZoom();
            Rectangle rectp = new Rectangle((int) (scale * rect.x), (int) (scale * rect.y), (int) (scale * rect.width), (int) (scale * rect.height));
            // A caret rectangle with zero width and zero height gives no position to scroll to, so
            // the view is left as it is.
            if (rectp.width != 0 || rectp.height != 0) {
                double distance = view.getVisibleRect().getY() - rectp.getY();
                rectp.width = rectp.width > 2 ? rectp.width : 2;
                rectp.height = rectp.height > 2 ? rectp.height : 2;
                // 按该位置所在视图的顶部调整视图位置
                LayoutView lineView = BorderUtil.findView(view, offset1);
                if (lineView != null) {
                    float y = lineView.getY();
                    y *= scale;
                    // The scroll amount is the negated gap between the visible top and the caret,
                    // minus the caret's distance below its line view's top. Example: visible top
                    // 500, caret 800, line top 780: 300 - 20 = 280.
                    int totalPencent = (int) -distance;
                    ((EWord) view).adjustViewPosition(0, totalPencent - (int) (rectp.y - y));
                }
            }
        }
    }

    /**
     * 文档树操作定位光标专用
     */
    public static void setCurrentCaretForDocumentTree(SimpleTextView view, long offset) {
        // Performs the same steps as setCurrentCaret for callers outside this class. The only
        // difference is that the non-page branch reads the visible area through
        // EWord.getVisibleRect(false).
        if (view.getMediator().getSelectedObjects() != null) {
            view.getMediator().deSelectAll();
        }
        currentArea = ElementFactory.getAreaIndex(offset);
        Rectangle visibleRect = view.getVisibleRect();
        SelectionOps.select(view, offset, offset, false);
        allObjects = null;
        if (view.getComponentType() == 25) {
            PageView2 viewBox = BorderUtil.findView(view, offset);
            if (viewBox != null) {
                float scale = view.getZoom();
                FloatRectangle rect = BorderUtil.getPageBounds(viewBox, PageViewFactory.getInstance());
                float distance = BorderUtil.getViewportHeight(view, visibleRect.width, visibleRect.height, scale, (byte) 1);
                int x = (int) (scale * rect.getX());
                int y = (int) (scale * (rect.getY() - distance / 2));
                view.adjustViewLocation(x, y);
            }
        } else {
            long offset1 = view.getCaret().getDotOffset();
            Rectangle rect = view.modelToView(offset1, false);
            float scale = view.getZoom();
            Rectangle rectp = new Rectangle((int) (scale * rect.x), (int) (scale * rect.y), (int) (scale * rect.width), (int) (scale * rect.height));
            if (rectp.width != 0 || rectp.height != 0) {
                EWord eWord = (EWord) view;
                double distance = eWord.getVisibleRect(false).getY() - rectp.getY();
                rectp.width = rectp.width > 2 ? rectp.width : 2;
                rectp.height = rectp.height > 2 ? rectp.height : 2;
                LayoutView lineView = BorderUtil.findView(view, offset1);
                if (lineView != null) {
                    float y = lineView.getY();
                    y *= scale;
                    int totalPencent = (int) -distance;
                    eWord.adjustViewPosition(0, totalPencent - (int) (rectp.y - y));
                }
            }
        }
    }

    /**
     * 根据跳转类型完成一次定位操作
     *
     * @param type       跳转类型（页、节、行、书签、批注等）
     * @param direction  方向类型（0 向前，1 向后，其它为绝对跳转）
     * @param posOrIndex 跳转到指定位置的值或相对跳转的位置
     * @param name       书签名、审阅者、域名或对象类型
     */
    public static void wpGoto(SimpleTextView view, int type, int direction, int posOrIndex, String name) {
        // A null view is ignored. Otherwise the static fields are refreshed on every call, so each
        // request starts from the caret's present position.
        if (view == null)
            return;

        gotoType = type;
        //当前位置
        currentOffset = getCurrentOffset(view);
        currentArea = ElementFactory.getAreaIndex(currentOffset);

        // When the caret is in area 1 or 2, the caret is put at offset 0 and the request itself is
        // dropped, whatever its type.
        if (currentArea == 1 || currentArea == 2) {
            setCurrentCaret(view, 0);
            return;
        }
        // A type outside 0 to 14 falls through the switch and nothing moves. For most kinds,
        // direction 0 means backward, 1 forward and any other value an absolute index.
        switch (gotoType) {
            case 0://page
                // Page requests ignore direction and treat posOrIndex as a 0-based page index.
                gotoPageAbsByIndex(view, posOrIndex);
                break;
            case 1://section
                if (direction == 0) {
                    gotoSectionRelative(view, false, posOrIndex);
                } else if (direction == 1) {
                    gotoSectionRelative(view, true, posOrIndex);
                } else {
                    gotoSectionAbs(view, posOrIndex);
                }
                break;
            case 2://line
                if (direction == 0) {
                    gotoLineRelative(view, false, posOrIndex);
                } else if (direction == 1) {
                    gotoLineRelative(view, true, posOrIndex);
                } else {
                    gotoLineAbs(view, posOrIndex);
                }
                break;
            case 3://Bookmark
                gotoBookmark(view, name);
                break;
            case 4://Remark
                if (direction == 0) {
                    // With a reviewer name, comment jumps move to that author's next or previous
                    // comment. Absolute comment jumps ignore the name.
                    if (name.equals(""))
                        gotoCommentRelative(view, false, posOrIndex);
                    else
                        gotoCommentByReviewer(view, name, false, posOrIndex);
                } else if (direction == 1) {
                    if (name.equals(""))
                        gotoCommentRelative(view, true, posOrIndex);
                    else
                        gotoCommentByReviewer(view, name, true, posOrIndex);
                } else
                    gotoCommentAbs(view, posOrIndex);
                break;
            case 5://FootNote
                if (direction == 0) {
                    gotoFootNoteRelative(view, false, posOrIndex);
                } else if (direction == 1) {
                    gotoFootNoteRelative(view, true, posOrIndex);
                } else
                    gotoFootNoteAbs(view, posOrIndex);
                break;
            case 6://EndNote
                if (direction == 0) {
                    gotoEndNoteRelative(view, false, posOrIndex);
                } else if (direction == 1) {
                    gotoEndNoteRelative(view, true, posOrIndex);
                } else
                    gotoEndNoteAbs(view, posOrIndex);
                break;
            case 7://Field
                // A field name selects the name-based search, which only moves backward or
                // forward; any other direction does nothing in that case.
                if (name.length() > 0) {
                    if (direction == 0) {
                        gotoField(view, false, name);
                    } else if (direction == 1) {
                        gotoField(view, true, name);
                    }
                } else {
                    if (direction == 0) {
                        gotoFieldRelative(view, false, posOrIndex);
                    } else if (direction == 1) {
                        gotoFieldRelative(view, true, posOrIndex);
                    } else {
                        gotoFieldAbs(view, posOrIndex);
                    }
                }
                break;
            case 8://Table
                if (direction == 0) {
                    gotoTableRelative(view, false, posOrIndex);
                } else if (direction == 1) {
                    gotoTableRelative(view, true, posOrIndex);
                } else
                    gotoTableAbs(view, posOrIndex);
                break;
            case 9://Graph
                if (direction == 0) {
                    gotoGraphicRelative(view, false, posOrIndex);
                } else if (direction == 1) {
                    gotoGraphicRelative(view, true, posOrIndex);
                } else
                    gotoGraphicAbs(view, posOrIndex);
                break;
            case 10://Heading
                if (direction == 0) {
                    gotoHeadingRelative(view, false, posOrIndex);
                } else if (direction == 1) {
                    gotoHeadingRelative(view, true, posOrIndex);
                } else
                    gotoHeadingAbs(view, posOrIndex);
                break;
            case 11://Object
                // Any direction other than 0, including absolute values, searches forward.
                if (direction == 0)
                    gotoObjectRelative(view, false, name);
                else
                    gotoObjectRelative(view, true, name);
                break;
            case 12://Paste Link
                if (direction == 0) {
                    gotoPasteLinkRelative(view, false, posOrIndex);
                } else if (direction == 1) {
                    gotoPasteLinkRelative(view, true, posOrIndex);
                } else
                    gotoPasteLinkAbs(view, posOrIndex);
                break;
            case 13://Chart
                if (direction == 0) {
                    gotoChartRelative(view, false, posOrIndex);
                } else if (direction == 1) {
                    gotoChartRelative(view, true, posOrIndex);
                } else
                    gotoChartAbs(view, posOrIndex);
                break;
            case 14://Equation Object
                if (direction == 0) {
                    gotoEquationRelative(view, false, posOrIndex);
                } else if (direction == 1) {
                    gotoEquationRelative(view, true, posOrIndex);
                } else
                    gotoEquationAbs(view, posOrIndex);
                break;
        }
    }
}
