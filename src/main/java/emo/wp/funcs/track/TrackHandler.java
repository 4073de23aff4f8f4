/*
 * Keeps track of which revision balloons (RevisionState objects on page views) are highlighted,
 * and carries revision author identities across copy and paste. Copy and cut walk the leaves of
 * the copied range and store source author index to name pairs on the WPClipItemInfo. Paste turns
 * those names into this document's author indices and rewrites the author slots of the pasted
 * revisions. The addHighlight and setState paths fill the shared editingview list, marking each
 * balloon with state 1 or 2, and cleareditingView puts them back to 0. endLayout compares whether
 * any page shows balloons with the previous result and fires a whole-document change event when
 * that changes; it only runs after addListenerToView has set the page root, and isOpenPage can
 * suppress it.
 */
package emo.wp.funcs.track;
import doc.model.api.DocumentMetadata;
import emo.simpletext.control.SimpleTextView;

import app.editor2.SelectionHandler;

import com.android.java.awt.geom.Point2D;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.ClipboardListener;
import emo.wp.model.WPClipItemInfo;
import doc.model.api.DocumentEvent;

import emo.wp.funcs.track.PAbstractShape;
import layout.view.LayoutListener;
import layout.view.LayoutView;

import emo.simpletext.control.TextChangeListener;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.OffsetUtil;
import emo.simpletext.model.ElementFactory;
import emo.wp.control.RevisionUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.model.RevisionAttrHandler;
import emo.wp.model.RevisionFinder;
import app.layout.PageViewFactory;
import app.layout.PageLayoutView;
import app.layout.PageView2;
import app.layout.RevisionState;
import app.layout.BorderUtil;
import emo.simpletext.view.LayoutEvent;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * 修订处理类
 */
public class TrackHandler implements ClipboardListener, LayoutListener, TextChangeListener {

    /**
     * Balloons that are highlighted now. cleareditingView sets each entry's state back to 0 before
     * emptying the list, so entries should leave through it to lose their highlight.
     */
    private List<RevisionState> editingview = new ArrayList<RevisionState>(); // 用于加高亮
    protected Document2 doc; // 当前文档
    private RevisionAttrHandler tracker; // 当前文档的修订管理器
    private RevisionFinder trackerF; // 修订查找类
    /**
     * While true, fireChangeEvt does nothing, and the next endLayout call clears it and returns
     * without firing. Every document update callback sets it back to false.
     */
    private boolean isOpenPage;
    /**
     * Page root layout view, set only by addListenerToView; endLayout returns at once while it is
     * null.
     */
    private PageLayoutView pr;
    /**
     * Result of the previous endLayout scan, whether any page had revision views or annotations;
     * the next scan is compared with it.
     */
    private boolean hasballon;

    /**
     * The document is cast to WPDocument, so any other Document2 implementation fails here with
     * ClassCastException.
     */
    public TrackHandler(Document2 doc) {
        this.doc = doc;
        this.tracker = ((WPDocument) doc).getTracker();
    }

    /**
     * 获得气球的开始位置和结束位置的结构 得到Balloon。 (气球位置 可以放宽一点)
     */
    public static RevisionState getRevisionBallbyPoint(SimpleTextView pane, Point2D.Float p) {
        // Hit test that considers balloons of every revision type, including 1 and 2.
        return getRevisionBallbyPoint(pane, p, false);
    }

    /**
     * 得到最终显示的气球位置
     */
    public void addHighlight(long start, long end, SimpleTextView pane, boolean isOnMouse) {
        // Records whether something was highlighted before this call, so the screen is also
        // repainted when old highlights are only removed.
        boolean flag = false;
        if (editingview.size() > 0) {
            flag = true;
        }
        // A mouse-driven call keeps the current highlights; the later branches may still replace
        // them.
        if (!isOnMouse) {
            cleareditingView();
        }
        WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
        int viewMode = sm.getRevisionViewMode((AttributeSet2) doc);
        // In view modes 1 and 3 no balloon is highlighted, and the method returns before the
        // repaint check.
        if (viewMode == 1 || viewMode == 3) {
            cleareditingView();
            return;
        }
        // 如果起始位置与结束位置相同，按光标位置处理
        if (start == end) {
            if (pane.getCaret().isSelecting()) {
                addHighlight(end, pane);
            }
        } else {
            // The range is ordered before use, so a call with (40, 10) highlights 10 to 40.
            setStateForSelect1(start <= end ? start : end, start <= end ? end : start, pane);
        }
        if (flag || editingview.size() > 0) {
            pane.repaint();

        }
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        // Any change callback re-enables endLayout's event. Events carrying 1048576, the value
        // fireChangeEvt passes to the ChangeEvent it builds, do not trigger endLayout again.
        isOpenPage = false;
        if (e.getType() != 1048576)
            endLayout();
    }

    @Override
    public int[][] copy(Document2 doc, long start, long length, DocumentMetadata meta) {
        // Copy only records revision authors on the clip info and returns null in every case.
        WPClipItemInfo clip = (WPClipItemInfo) meta;
        // The copied range must lie inside the area that contains start; a range crossing that
        // area's bounds records nothing.
        if (start < doc.getAreaStartOffset(start) || start + length > doc.getAreaEndOffset(start))
            // 超出点文档
            return null;

        STAttrStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
        Hashtable authors = new Hashtable();
        Element2 p = doc.getParagraph(start);
        if (p == null)
            return null;
        long pStart = p.getStartOffset(doc);
        Element2 s = null;
        // Sections are followed only in area type 0. In other areas s stays null, so sStart and
        // sEnd keep their initial values and the section checks never run.
        boolean isSec = ElementFactory.getAreaType(start) == 0;
        long sStart = start;
        long sEnd = start + 1;
        if (isSec) {
            s = doc.getSection(start);
            sStart = s.getStartOffset(doc); // 保证复制当前节第一个段落的回车信息
            sEnd = s.getEndOffset(doc);
        }

        // 取头
        ElementCursor cur = doc.getLeafPath(start);
        // release always holds the last non-null cursor, because next() returns null at the end
        // and that null cursor cannot be recycled.
        ElementCursor release = cur;
        long end = start + length;
        int[] revi;
        long iStart = start;
        // Each pass handles one leaf and moves iStart to that leaf's end. A null leaf ends the
        // walk early so the loop cannot spin forever.
        while (iStart < end) {
            Element2 leaf = cur != null ? cur.getCurrent() : null;
            if (leaf == null) {
                ElementCursor.recycle(release);
                return null; // 避免死循环
            }
            // When the walk reaches a new paragraph, pStart is updated. If that paragraph starts
            // at or past the end of the current section, the section bounds are refreshed too.
            Element2 leafP = cur.current;
            if (p != leafP) {
                pStart = leafP.getStartOffset(doc);
                if (s != null && pStart >= sEnd) {
                    s = doc.getSection(pStart);
                    sStart = s.getStartOffset(doc); // 保证复制当前节第一个段落的回车信息
                    sEnd = s.getEndOffset(doc);
                }
                p = leafP;
            }

            // Revision arrays use 4 ints per revision with the author index first, so revision j
            // has its author at revi[j * 4]; for example, the second revision's author is revi[4].
            revi = sm.getRevision(leaf);
            int count = sm.getRevisionCount(revi);
            for (int j = 0; j < count; j++) {
                int author = revi[j * 4];
                String name = sm.getRevisionAuthor(revi, j);
                if (name != null)
                    addAuthorToTable(authors, name, author);
            }

            // 段落尾标志
            if (iStart == pStart) {
                revi = sm.getRevision(p);
                int count1 = sm.getRevisionCount(revi);
                if (count1 > 0) {
                    int author = revi[0];
                    String name = sm.getRevisionAuthor(revi, 0);
                    if (name != null)
                        addAuthorToTable(authors, name, author);
                }
            }

            // 节尾标志
            if (s != null && iStart == sStart) {
                revi = sm.getRevision(s);
                int count1 = sm.getRevisionCount(revi);
                if (count1 > 0) {
                    int author = revi[0];
                    String name = sm.getRevisionAuthor(revi, 0);
                    if (name != null)
                        addAuthorToTable(authors, name, author);
                }
            }

            iStart = cur.getEndOffset();
            cur = cur.next();
            if (cur != null) {
                release = cur;
            }
        }

        ElementCursor.recycle(release);

        // The table and flag 22 are set only when some author was found. 22 is also the value
        // returned by getFlag and getHandlerType.
        if (authors.size() > 0) {// 在粘贴时设置
            clip.setTrackTable(authors);
            clip.setCopyFucFlag(true, 22);
        }
        return null;
    }

    @Override
    public int[][] cut(Document2 doc, long start, long length, DocumentMetadata meta) {
        WPClipItemInfo clip = (WPClipItemInfo) meta;
        // Cut records authors in the same way as copy.
        return copy(doc, start, length, clip);
    }

    @Override
    public Document2 getDocument() {
        return doc;
    }

    public void insertUpdate(DocumentEvent e) {
        isOpenPage = false;
    }

    @Override
    public void layoutChanged(LayoutEvent event) {

    }

    @Override
    public void paste(Document2 doc, long start, long length, DocumentMetadata meta) {
        WPClipItemInfo clip = (WPClipItemInfo) meta;
        int docType = doc.getContentType();
        // Only Word-type content and content type 13 are remapped.
        if (!TextControl.isWordType(docType) && docType != 13)
            return;
        STAttrStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
        // Keys are the source document's author indices, as stored by copy.
        Hashtable authors = clip.getTrackTable();
        if (authors == null)
            return;
        if (authors.size() == 0) {
            return;
        }
        // 先把作者的名字转成索引
        Enumeration tmp = authors.keys();
        while (tmp.hasMoreElements()) {
            Integer n = (Integer) tmp.nextElement();
            String name = (String) authors.get(n);
            if (name == null)
                continue;
            int index = ((WPDocument) doc).getTracker().getAuthorIndex(name);
            authors.put(n, new Integer(index));
        }

        // With revision tracking on, the table is converted but no revision array is rewritten.
        if (doc.isTrackRevisions())
            return;

        // 遍历paste区域
        RevisionUtil.flags.clear();
        Element2 p = doc.getParagraph(start);
        if (p == null)
            return;
        long pStart = p.getStartOffset(doc);
        Element2 s = null;
        boolean isSec = ElementFactory.getAreaType(start) == 0;
        long sStart = start;
        long sEnd = start + 1;
        if (isSec) {
            s = doc.getSection(start);
            sStart = s.getStartOffset(doc); // 保证复制当前节第一个段落的回车信息
            sEnd = s.getEndOffset(doc);
        }

        // 取头
        ElementCursor cur = doc.getLeafPath(start);
        ElementCursor release = cur;
        long end = start + length;
        int[] revi;
        long iStart = start;
        while (iStart < end) {
            Element2 leaf = cur != null ? cur.getCurrent() : null;
            if (leaf == null) {
                ElementCursor.recycle(release);
                return; // 避免死循环
            }
            Element2 leafP = cur.current;
            if (p != leafP) {
                pStart = leafP.getStartOffset(doc);
                if (s != null && pStart >= sEnd) {
                    s = doc.getSection(pStart);
                    sStart = s.getStartOffset(doc); // 保证复制当前节第一个段落的回车信息
                    sEnd = s.getEndOffset(doc);
                }
                p = leafP;
            }

            revi = sm.getRevision(leaf);
            int count = sm.getRevisionCount(revi);

            // The value stored under attribute key 16042 on the leaf is used only as the key into
            // RevisionUtil.flags.
            int rf = sm.getAttribute(leaf.getOtherAttr(), 16042);
            for (int j = 0; j < count; j++) {
                if (!RevisionUtil.flags.isAccepted(rf, j)) {
                    int old = revi[j * 4];
                    // getReplaceAuhtorIndex returns Integer.MIN_VALUE for an index missing from
                    // the table, and that value is written into the array.
                    int nauthor = getReplaceAuhtorIndex(authors, old);
                    revi[j * 4] = nauthor;
                    RevisionUtil.flags.setAccepted(rf, j);// 避免重复处理
                }
            }

            // 段落尾标志
            if (iStart == pStart) {
                revi = sm.getRevision(p);
                int count1 = sm.getRevisionCount(revi);
                if (count1 > 0) {
                    rf = sm.getAttribute(p.getOtherAttr(), 16042);
                    if (!RevisionUtil.flags.isAccepted(rf, 0)) {
                        revi[0] = getReplaceAuhtorIndex(authors, revi[0]);
                        RevisionUtil.flags.setAccepted(rf, 0);
                    }
                }
            }

            // 节尾标志
            if (s != null && iStart == sStart) {
                revi = sm.getRevision(s);
                int count1 = sm.getRevisionCount(revi);
                if (count1 > 0) {
                    revi[0] = getReplaceAuhtorIndex(authors, revi[0]);
                }
            }
            iStart = cur.getEndOffset();
            cur = cur.next();
            if (cur != null) {
                release = cur;
            }
        }
        ElementCursor.recycle(release);

    }

    public void removeUpdate(DocumentEvent e) {
        isOpenPage = false;
    }

    @Override
    public void updateStructure(DocumentEvent e) {
        isOpenPage = false;
    }

    /**
     * Highlights balloons for a collapsed caret. It first looks for a type 1 or 2 balloon on the
     * caret's page view, then falls back to the revisions stored on the leaf and paragraph at
     * position.
     */
    private void addHighlight(long position, SimpleTextView pane) {
        SelectionHandler c = pane.getCaret();

        // 判断光标能否选中气球的策略
        long offset = c.getDotOffset(); // 光标位置

        // 光标所在的气球容器视图
        PageView2 bcv = BorderUtil.getPageView(pane, offset, c.isMarkedBack());
        if (bcv == null)
            return;
        List balloon = bcv.getPages();
        // 遍历判断是否有选中气球
        if (balloon != null && balloon.size() > 0) {
            for (Object alloon : balloon) {
                RevisionState b = (RevisionState) alloon;
                // The first pass tests containment with leading forced to true, so an offset at a
                // range boundary goes to the earlier balloon. The second pass uses the caret's own
                // leading flag.
                if (b.getRevisionType() == 1
                        || b.getRevisionType() == 2) {
                    if (b.containPosition(offset, true)) {
                        // 如果在范围的起始位置 则强制属于前气球
                        cleareditingView();
                        // A balloon picked by caret position gets state 2; balloons found through
                        // setState get state 1.
                        b.setState((byte) 2);
                        editingview.add(b);
                        return;
                    }
                }
                if (b.getRevisionType() == 1
                        || b.getRevisionType() == 2) {
                    if (b.containPosition(offset, c.isLeading())) {
                        cleareditingView();
                        b.setState((byte) 2);
                        editingview.add(b);
                        return;
                    }
                }
            }
            // If editingview already has entries, including ones kept by a mouse-driven caller,
            // the fallback is skipped.
            if (editingview != null && editingview.size() > 0) {
                return;
            }
        }

        STAttrStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
        Element2 cur = doc.getLeaf(position);
        Element2 p = doc.getParagraph(position);
        int[] revi = sm.getRevision(cur);
        if (revi != null) {
            int count = sm.getRevisionCount(revi);

            for (int j = 0; j < count; j++) {
                // Types 1 and 2 were handled by the balloon search above, so only the other types
                // are looked up through setState.
                byte rtype = (byte) sm.getRevisionType(revi, j);
                // 插入和删除的会和word一样不显示可见气球
                if (rtype == 1 || rtype == 2)
                    continue;

                // Revision types 1 and 2 never reach here; the rest are highlighted only when
                // their author is shown.
                if (tracker.isAuthorVisible(tracker.getAuthorIdAt(revi, j))) {
                    setState(position, rtype, pane);
                }
            }
        }

        // 获得段落可能修订
        revi = sm.getRevision(p);
        if (revi != null) {
            if (tracker.isAuthorVisible(tracker.getAuthorIdAt(revi, 0))) {
                setState(position, (byte) 17, pane);
            }
        }
    }

    /**
     * 根据坐标获取气球
     */
    private static RevisionState getRevisionBallbyPoint(SimpleTextView pane, Point2D.Float p, boolean skip) {
        // p is in zoomed screen units. It is divided by the zoom to find the page view, and each
        // balloon shape is then scaled back up to compare with the original p. At zoom 2, (200,
        // 100) looks up (100, 50).
        float x = p.x, y = p.y;
        float z = pane.getZoom();
        x = x / z;
        y = y / z;
        // 得到当前位置下的容器
        PageView2 bcv = BorderUtil.getPageViewAt(pane, x, y);
        if (bcv == null)
            return null;
        List balloon = bcv.getPages();
        if (balloon == null || balloon.size() == 0)
            return null;
        new PAbstractShape();
        PAbstractShape pas = new PAbstractShape();
        for (Object aBalloon : balloon) {
            RevisionState bb = (RevisionState) aBalloon;
            // skip is true only for getRvBallByPointExceptInorRe, which ignores balloons of types
            // 1 and 2.
            if (skip && (bb.getRevisionType() == 1 || bb.getRevisionType() == 2))
                continue;

            // One shape object is reused for every balloon; it is filled by getBalloonShape,
            // zeroed after a miss and disposed on both exits.
            pas = BorderUtil.getBalloonShape(bb, pas);
            pas.setBounds(pas.left * z, pas.top * z, pas.right * z, pas.bottom * z);

            if (pas.contains(p.x, p.y)) {
                pas.dispose();
                return bb;
            }
            pas.setBounds(0, 0, 0, 0);
        }
        pas.dispose();
        return null;
    }

    public void addHighlight(PageView2 rv, SimpleTextView pane) {
        List list = rv.getPages();
        // A page view with no balloons leaves the current highlights unchanged.
        if (list == null || list.size() <= 0)
            return;

        STAttrStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
        int viewMode = sm.getRevisionViewMode((AttributeSet2) doc);
        if (viewMode == 1 || viewMode == 3) {
            cleareditingView();
            return;
        }
        SelectionHandler c = pane.getCaret();
        long offset = c.getDotOffset();
        long[] point = pane.getSelectionArray();
        // With a selection array, every region is highlighted in turn. The loop stops early once a
        // region selects a single type 1 or 2 balloon (return value 2).
        if (point != null) {
            cleareditingView();
            // point[0] 为区域个数，第 i 个区域的起止位置为 point[2i] 和 point[2i+1]
            for (int i = 1; i <= point[0]; i++) {
                if (setStateForSelect1(point[i * 2], point[i * 2 + 1], pane) == 2) {
                    break;
                }
            }
        } else {
            addHighlight(offset, pane);
        }
    }

    /**
     * 此方法用于获取粘贴的Balloon的作者名字
     */
    private void addAuthorToTable(Hashtable authors, String name, int author) {
        // Only the first name seen for an author index is kept; a later duplicate index is
        // ignored.
        if (isContainAuthor(authors, author))
            return;
        authors.put(new Integer(author), name);
    }

    /**
     * 将修订处理器注册到页面根视图及界面的监听中
     */
    public static void addListenerToView(SimpleTextView pane) {
        // The document's handler 22 must be a TrackHandler. Without the root view returned for
        // type 10, nothing is registered and pr stays null.
        if (pane == null)
            return;
        Document2 doc = pane.getDocument();
        TrackHandler th = (TrackHandler) doc.getHandler(22);
        PageLayoutView wpw = (PageLayoutView) TextControl.getInstance().getIRoot(doc, 10);
        if (wpw == null)
            return;
        // Setting pr enables endLayout; the handler then also receives layout and view change
        // callbacks.
        th.pr = wpw;
        wpw.addLayoutListener(th);
        pane.addViewChangeListener(th);
    }

    private void fireChangeEvt() {
        // Only content types 0, 1, 2 and 4 get the event, which spans the whole document length.
        // changedUpdate does not run endLayout again for it.
        if (isOpenPage)
            return;
        int type = doc.getContentType();
        if (type == 0 || type == 1 || type == 2 || type == 4) {
            ChangeEvent dce = new ChangeEvent(doc, 0L,
                    doc.getLength(0L), 4,
                    1048576
            );
            ((WPDocument) doc).fireChangedUpdate(dce);
            TextControl.getInstance().getEWord(doc).startViewEvent();
        }
    }

    /**
     * Linear search of the old-to-new table; an unknown old index gives Integer.MIN_VALUE.
     */
    private int getReplaceAuhtorIndex(Hashtable authors, int oldV) {
        Enumeration tmp = authors.keys();
        while (tmp.hasMoreElements()) {
            Integer i = (Integer) tmp.nextElement();
            if (i.intValue() == oldV) {
                return ((Integer) authors.get(i)).intValue();
            }
        }
        return Integer.MIN_VALUE;
    }

    public static RevisionState getRvBallByPointExceptInorRe(SimpleTextView pane, Point2D.Float p) {
        return getRevisionBallbyPoint(pane, p, true);
    }

    private boolean isContainAuthor(Hashtable authors, int author) {
        Enumeration tmp = authors.keys();
        boolean flag = false;
        while (tmp.hasMoreElements()) {
            int temp = ((Integer) tmp.nextElement()).intValue();
            if (temp == author) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 根据位置及修订类型查找对应的气球并设置高亮
     */
    private int setState(long offset, byte type, SimpleTextView pane) {
        // The finder moves the offset to the start of the revision of the given type. A balloon
        // matches only when both its type and its start equal that offset, and only the first
        // match is highlighted, with result 1; otherwise the result is 0.
        offset = getTrackerFind().find(doc, offset, type);
        int flag = 0;
        PageView2 bcv = BorderUtil.getPageView(pane, offset, false);
        if (bcv == null)
            return flag;
        List balloon = bcv.getPages();
        if (balloon == null)
            return flag;
        for (Object aBalloon : balloon) {
            RevisionState b = (RevisionState) aBalloon;
            if (b.getRevisionType() == type && b.getStartOffset(doc) == offset) {
                flag = 1;
                b.setState((byte) 1);
                editingview.add(b);
                break;
            }
        }
        return flag;
    }

    /**
     * 设置选择区域的高亮
     */
    private int setStateForSelect1(long startOffset, long endOffset, SimpleTextView pane) {

        // Works out the earliest start of the revisions under startOffset, so balloons that begin
        // before the selection are collected too. Type 2 counts only in view mode 0, type 1 only
        // in view mode 2, and type 12 always.
        STAttrStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
        int viewMode = sm.getRevisionViewMode((AttributeSet2) doc);
        // 当前文档 起始光标位置元素上的修订 包括插入 删除 移入 移除
        Element2 cur = doc.getLeaf(startOffset);
        int[] revi = sm.getRevision(cur);
        long nstartOffset = startOffset;
        // 查找气球容器的起始位置
        long findStart = startOffset;
        if (revi != null) {
            int count = sm.getRevisionCount(revi);
            byte rtype;
            // For example, a selection starting at 50 inside a type 12 revision that begins at 42
            // sets findStart to 42.
            for (int j = count - 1; j >= 0; j--) {

                rtype = (byte) sm.getRevisionType(revi, j);
                if (rtype == 2) {
                    if (viewMode == 0)
                        nstartOffset = getTrackerFind().find(doc, startOffset, rtype);
                } else if (rtype == 1) {
                    if (viewMode == 2)
                        nstartOffset = getTrackerFind().find(doc, startOffset, rtype);
                } else if (rtype == 12) {
                    nstartOffset = getTrackerFind().find(doc, startOffset, rtype);
                } else
                    continue;

                if (nstartOffset < findStart) {
                    findStart = nstartOffset;
                }
            }

        }

        // 获取当前光标位置段落标记 是修改类型的修订
        Element2 p = doc.getParagraph(startOffset);
        // The paragraph's first revision is looked up with its own type and can move findStart
        // earlier as well.
        revi = sm.getRevision(p);
        if (revi != null) {
            int rtype = sm.getRevisionType(revi, 0);
            nstartOffset = getTrackerFind().find(doc, startOffset, (byte) rtype);
            if (nstartOffset < findStart) {
                findStart = nstartOffset;
            }
        }

        int flag = 0;
        ArrayList selectRange = new ArrayList();
        PageView2 bcv = BorderUtil.getPageView(pane, findStart, false);
        PageView2 ebcv = BorderUtil.getPageView(pane, endOffset, false);
        // Collects balloons from the start container up to the one holding endOffset, stopping
        // early at null or at a view that is not a page (PageView2).
        while (bcv != null && bcv instanceof PageView2) {
            List balloon = bcv.getPages();
            if (balloon != null)
                selectRange.addAll(balloon);

            if (bcv == ebcv) // 到达结束位置所在的容器时停止
                break;
            bcv = (PageView2) bcv.getNextView();
        }

        // When the finder returns an area, its element 2 limits state-1 highlighting to balloons
        // of that type.
        long citeaterevilist[] = getTrackerFind().getArea();
        // 选择区域尽量只选择删除类型的气球
        for (Object aSelectRange : selectRange) {
            RevisionState b = (RevisionState) aSelectRange;
            if (b == null)
                continue;
            long bStart = b.getStartOffset(doc);
            long bEnd = b.getEndOffset(doc);
            byte bType = b.getRevisionType();

            // A balloon overlaps if it starts inside [startOffset, endOffset) or if startOffset
            // lies inside [bStart, bEnd). For a selection from 10 to 20, balloons 15–30 and 5–12
            // match, but 20–25 does not.
            if ((startOffset <= bStart && endOffset > bStart) || (startOffset >= bStart && startOffset < bEnd)) {
                // 仅能选中删除的被删除的气球
                if (bType == 1 || bType == 2) {

                    // A type 1 or 2 balloon that fully contains the selection wins alone. It
                    // becomes the only entry in editingview and the method returns 2, for example
                    // a selection from 12 to 14 inside a balloon from 10 to 20.
                    if (startOffset >= bStart && endOffset <= bEnd) {
                        b.setState((byte) 2);
                        editingview.clear();
                        editingview.add(b);
                        return 2;
                    }
                }
                if (citeaterevilist != null && citeaterevilist[2] != bType)// 仅选择指定类型气球
                    continue;
                b.setState((byte) 1);// 选择文本并设置相应对象
                editingview.add(b);
                flag = 1;
            }
        }

        return flag;
    }

    public void addeditingView(RevisionState rb) {
        // Adds a balloon without changing its state, skipping duplicates.
        if (!editingview.contains(rb))
            editingview.add(rb);
    }

    @Override
    public void beginLayout(long start, long end) {

    }

    /**
     * 清除高亮显示气球
     */
    public void cleareditingView() {
        for (Object anEditingview : editingview) {
            RevisionState r = (RevisionState) anEditingview;
            r.setState((byte) 0);
        }
        editingview.clear();
    }

    @Override
    public void dispose() {
        // After dispose, methods that dereference doc or tracker throw NullPointerException.
        doc = null;
        tracker = null;
    }

    @Override
    public void endLayout() {
        if (pr == null)
            return;
        SimpleTextView tc = (SimpleTextView) pr.getContainer();
        // Nothing is checked for a root of type 10 whose container view type is 25.
        if (pr.getType() == 10 && tc.getViewType() == 25)
            return;
        LayoutView root = pr.getChildView();
        boolean hasBallon = false;
        // The scan stops at the first page view that has a revision view or a non-empty annotation
        // list.
        while (root != null) {
            if (root instanceof PageView2) {
                PageView2 rv = (PageView2) root;
                if ((rv.hasRevisionView())
                        || (rv.getAnnotations() != null && rv.getAnnotations().size() > 0)) {
                    hasBallon = true;
                    break;
                }

            }
            root = root.getNextView();
        }
        // The event fires only when balloon presence changed and isOpenPage is false. For example,
        // if no page had balloons before and one now has annotations, the event fires. A true
        // isOpenPage is cleared and suppresses the event whether or not presence changed.
        boolean ohasBallon = hasballon;
        hasballon = hasBallon;

        if (ohasBallon) {
            if (isOpenPage) {
                isOpenPage = false;
                return;
            }
            if (hasBallon) {
                return;
            }
        } else {
            if (isOpenPage) {
                isOpenPage = false;
                return;
            }
            if (!hasBallon) {
                return;
            }
        }

        fireChangeEvt();
    }

    @Override
    public long filter(long offset, long length) {

        // Lengths pass through unchanged.
        return length;
    }

    public List getEditView() {
        return editingview;
    }

    public int getFlag() {
        return 22;
    }

    public int getHandlerType() {
        return 22;
    }

    public RevisionState getSelectingDelView(long startOffset, long endOffset) {
        // Returns the first highlighted type 1 or 2 balloon that encloses the whole range, or
        // null.
        for (Object anEditingview : editingview) {
            RevisionState balloon = (RevisionState) anEditingview;
            if (balloon.getStartOffset(doc) <= startOffset
                    && balloon.getEndOffset(doc) >= endOffset
                    && (balloon.getRevisionType() == 2
                    || balloon.getRevisionType() == 1)) {
                return balloon;
            }
        }
        return null;
    }

    public RevisionState getSelectingView(long startOffset, long endOffset) {
        for (Object anEditingview : editingview) {
            RevisionState balloon = (RevisionState) anEditingview;
            // Requires exact start and end matches with a highlighted balloon.
            if (balloon.getStartOffset(doc) == startOffset && balloon.getEndOffset(doc) == endOffset) {
                return balloon;
            }
        }
        return null;
    }

    /**
     * @return Returns the trackerF.
     */
    public RevisionFinder getTrackerFind() {
        // Created on first use and shared by every find and getArea call in this handler.
        if (trackerF == null) {
            trackerF = new RevisionFinder();
        }
        return trackerF;
    }

    @Override
    public void remove(long offset, long length) {

    }

    public void setOpenPage(boolean b) {
        // Passing true suppresses fireChangeEvt and the next endLayout event, until a document
        // update callback or endLayout clears the flag.
        this.isOpenPage = b;
    }

}
