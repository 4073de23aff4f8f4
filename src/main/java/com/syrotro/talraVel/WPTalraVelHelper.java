/*
 * Builds a flat list of the document's readable text leaves and maps between positions in that
 * concatenated "read text" and document offsets. The constructor gets the app's editor and runs
 * exportElementForRead once. Every later method walks the same pair of parallel lists, so the read
 * text reflects the document as it was at construction. getReadContentFromCurrentPage,
 * getReadContentByReadOffset, getAllText and getTotalLength return slices or sizes of the read
 * text, and setReadHighlight turns a read range back into an editor selection. Scrolling and
 * highlight clearing are queued through eWord.post, and saveReadContentToFile writes the leaves
 * out as UTF-8.
 */
package com.syrotro.talraVel;

import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;

import app.table.model.TableElement;
import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.TextBuffer;
import layout.view.LayoutView;
import app.layout.BorderUtil;
import app.layout.PageView2;

import com.android.java.awt.Rectangle;
import com.syrotro.android.file.repository.FileDataSourceImpl;

import emo.interfacekit.table.TableUtils;
import emo.main.FileHelper;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.view.BaseView;
import emo.wp.control.EWord;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class WPTalraVelHelper {

    private static final String TAG = "WPTalraVelHelper";

    public static boolean isInTalraVelMode = false;

    private static final boolean USE_NEW = true;

    /**
     * Gates the Log.d calls that are wrapped in if (DEBUG); some logging in scrollToReadSelection,
     * setReadHighlight and getReadContentFromCurrentPage runs regardless.
     */
    private static final boolean DEBUG = true;

    /**
     * Screen y coordinate that scrollToReadSelection moves the middle of the selection to.
     * Replaced through setLimitTopY.
     */
    private int limitTopY;

    private final EWord eWord;

    private final Document2 doc;

    /**
     * Parallel lists. Entry i of readElementOffsets is the document offset counted for element i
     * during export. It is used whenever element.getStartOffset throws
     * UnsupportedOperationException. Read offsets count characters through these elements in list
     * order.
     */
    private List<Element2> allReadElements;
    private List<Long> readElementOffsets;

    /**
     * Throws a bare RuntimeException when the app has no editor. Otherwise the read list is built
     * right away, so later document edits are not seen by this instance.
     */
    public WPTalraVelHelper(int limitTopY) {
        this.limitTopY = limitTopY;
        eWord = MainApp.getInstance().getEWord();
        if (null == eWord) {
            throw new RuntimeException();
        }
        doc = eWord.getDocument();
        initReadElements();

    }

    /**
     * Runs on the editor's queue via clearHighlight, so the clear and the repaint happen together.
     */
    private void clearHighlightAndRefresh() {
        eWord.getHighlighter().clearAll();
        eWord.refresh();
    }

    /**
     * Target of the post in setReadHighlight, so the caret rectangles are measured only after
     * eWord.select has been handled.
     */
    private void scrollToReadSelectionDeferred(IHighLightCallback highLightCallback) {
        scrollToReadSelection(highLightCallback);
    }

    /**
     * 判断当前的选区是否需要滚动以使其可见
     */
    private boolean checkNeedScrollToSelection() {
        // A missing region counts as needing a scroll. Otherwise the result is true only when the
        // visible rectangle overlaps the current selection, so the view follows the highlight only
        // while the old highlight is on screen.
        int[] selectRegion = eWord.getTextSelectRegion();
        if (selectRegion == null) {
            if (DEBUG) {
                Log.d(TAG, "checkNeedScrollToSelection : selectRegion is null!!!!!!!!!!");
            }
            return true;
        }

        Rectangle scrollRect = eWord.getVisibleRect();
        if (DEBUG) {
            Log.d(TAG, "scrollRect = " + scrollRect + ",selectRegion = (" + selectRegion[0] + "," + selectRegion[1]
                    + "," + selectRegion[2] + "," + selectRegion[3] + ")");
        }
        return scrollRect.intersects(selectRegion[0], selectRegion[1], selectRegion[2], selectRegion[3] - selectRegion[1]);
    }

    /**
     * Hit-tests x = 0 at y to get a document offset, then corrects offsets that land in two
     * special area types or before the first visible view. Page lookups divide the visible
     * rectangle by zoom. For example, visibleRect.y 2000 at zoom 2 probes layout y 1000.
     */
    private long getOffsetByPosition(int y) {
        Rectangle visibleRect = eWord.getVisibleRect();

        float zoom = eWord.getZoom();
        boolean[] hit = new boolean[]{false, false};
        long docOffset = eWord.getUI().getOffsetAtXY(0, y, hit, false);

        LayoutView firstView = BorderUtil.getViewAtPoint(eWord, visibleRect.x / zoom, visibleRect.y / zoom);
        // For this area type, the offset is replaced by the start of the page before the one at
        // the visible top-left corner.
        if (ElementFactory.getAreaType(docOffset) == 1152921504606846976L) {
            int pageIndex = BorderUtil.getPageNumberAt((int) (visibleRect.x / zoom), (int) (visibleRect.y / zoom), eWord);
            firstView = BorderUtil.getPageView(eWord, pageIndex - 1, false);
            docOffset = firstView.getStartOffset(doc);
        }
        // For this area type, the page is looked up a quarter of the visible height above the top,
        // and that page's end offset is used.
        if (ElementFactory.getAreaType(docOffset) == 2305843009213693952L) {
            int pageIndex = BorderUtil.getPageNumberAt((int) (visibleRect.x / zoom), (int) ((visibleRect.y - visibleRect.height / 4) / zoom), eWord);
            firstView = BorderUtil.getPageView(eWord, pageIndex - 1, false);
            docOffset = firstView.getEndOffset(doc);
        }
        // Main-area offsets that fall before the first visible view are clamped to its start.
        if (ElementFactory.getAreaType(docOffset) == 0L && docOffset < firstView.getStartOffset(doc)) {
            docOffset = firstView.getStartOffset(doc);
        }

        return docOffset;
    }

    /**
     * Finds the read element containing docOffset and copies text from there onward, stopping once
     * more than readLength characters are gathered. readStartIndex counts the read characters that
     * come before docOffset. Example: elements of length 10 at doc 0 and length 5 at doc 20, with
     * docOffset 22, give readStartIndex 10 + 2 = 12 and text from 22. If docOffset lies in no
     * element, the result is the total length and an empty string. The result is {Integer,
     * String}.
     */
    private Object[] getReadContentByDocOffset(long docOffset, int readLength) {
        StringBuilder contentBuilder = new StringBuilder();

        boolean record = false;

        int readStartIndex = 0;
        for (int i = 0, size = allReadElements.size(); i < size; i++) {
            Element2 element = allReadElements.get(i);
            long elementStart;
            try {
                elementStart = element.getStartOffset(doc);
            } catch (UnsupportedOperationException e) {
                elementStart = readElementOffsets.get(i);
            }
            long elementLength = element.getLength(doc);
            if (docOffset >= elementStart && docOffset < elementStart + elementLength) {
                record = true;
                readStartIndex += (docOffset - elementStart);
                contentBuilder.append(doc.getText(docOffset, elementStart + elementLength - docOffset).toString());
                if (contentBuilder.length() > readLength) {
                    break;
                }
            } else {
                if (record) {
                    contentBuilder.append(doc.getText(elementStart, elementLength).toString());
                    if (contentBuilder.length() > readLength) {
                        break;
                    }
                } else {
                    readStartIndex += elementLength;
                }
            }
        }

        String requiredContent;
        if (contentBuilder.length() > readLength) {
            requiredContent = contentBuilder.substring(0, readLength);
        } else {
            requiredContent = contentBuilder.toString();
        }

        Object[] array = new Object[]{readStartIndex, requiredContent};
        if (DEBUG) {
            Log.d(TAG, "docOffset = " + docOffset + "; readStartIndex = " + readStartIndex);
        }

        return array;
    }

    /**
     * Collects top-level paragraphs of type 3 into a fresh allReadElements list.
     * readElementOffsets is left untouched.
     */
    private void init() {
        allReadElements = new ArrayList<>();
        for (int i = 0, paraCount = doc.getParagraphCount0(0); i < paraCount; i++) {
            Element2 element = doc.getParagraph0(0, i);
            if (element.getType(doc) == 3) {
                allReadElements.add(element);
            }

        }
    }

    private void initReadElements() {
        // Uses the thread's CPU time, not wall time, for the logged duration.
        long st = SystemClock.currentThreadTimeMillis();
        allReadElements = new ArrayList<>();
        readElementOffsets = new ArrayList<>();
        exportElementForRead(eWord);
        if (DEBUG) {
            Log.d(TAG, "initReadElements 耗时：" + (SystemClock.currentThreadTimeMillis() - st) + "ms");
        }
    }

    /**
     * 判断指定的字符串是否为空文档（null 和 空字符串时均判定为空）
     */
    private boolean isEmptyText(String text) {
        if (text == null) {
            return true;
        }
        return text.trim().isEmpty();
    }

    /**
     * Checks whether the revision marks hide the element.
     *
     * @param attr    the revision marks of the element.
     * @param type    the revision view mode.
     * @param ins     <code>true</code> means the insert is hidden ; <code>false</code> means not hide.
     * @param del     <code>true</code> means the delete is hidden ; <code>false</code> means not hide.
     * @param pro     <code>true</code> means format change marks are passed over and earlier marks
     *                are checked.
     * @param onlyDel the state flag taken from the start of the exported range.
     */
    private static boolean isReversionHidden(int[] attr, int type,
                                             boolean ins, boolean del, boolean pro, boolean onlyDel) {
        if (attr == null || attr.length == 0) {
            return false;
        }
        // Revision data is read in 4-int records, newest last, with the mark kind at attr[i]. Kind
        // 1 is treated as insert and 2 as delete. Example: with pro and del true, attr[5] = 12 and
        // attr[1] = 2, the 12 is passed over and the 2 returns true.
        for (int i = attr.length - 3; i >= 0; i -= 4) {

            // Inserts are hidden when ins is set, when type is 3, or when type is 2 and onlyDel is
            // false.
            if (((ins == true) || (type == 3) || ((type == 2) && (onlyDel == false))) && attr[i] == 1) {
                return true;
            }

            // Deletes are hidden when del is set, when type is 1, or when type is 0 and onlyDel is
            // false.
            if (((del == true) || (type == 1) || ((type == 0) && (onlyDel == false))) && attr[i] == 2) {
                return true;
            }
            // only a format change mark lets the scan go on to the previous mark
            if (!(pro == true && attr[i] == 12)) {
                return false;
            }
        }
        return false;
    }

    private void scrollToReadSelection(IHighLightCallback highLightCallback) {
        long selectStart = eWord.getSelectionStart();
        long selectEnd = eWord.getSelectionEnd();

        Rectangle selectStartRect = eWord.getUI().getCaretRect(selectStart, false);
        Rectangle selectEndRect = eWord.getUI().getCaretRect(selectEnd, true);

        // Subtracting scrollY turns both caret edges into view-relative y values; selectTop below
        // becomes their midpoint.
        float selectStarY = selectStartRect.y - eWord.getScrollY();
        float selectEndY = selectEndRect.y + selectEndRect.height - eWord.getScrollY();

        Log.d(TAG, "selectStarY---->selectEndY" + selectStartRect.y + "---->" + (selectEndRect.y + selectEndRect.height));

        Rect visibleRect = new Rect();
        eWord.getGlobalVisibleRect(visibleRect);

        int selectTop = (int) ((selectStarY + selectEndY) / 2F);

        if (DEBUG) {
            Log.d(TAG, "selectTopDown--(" + selectStarY + ","
                    + selectEndY + "), visibleRect.top = " + visibleRect.top
                    + ", limitTopY = " + limitTopY);
        }

        // scroll the middle of the selection to limitTopY when it starts below that line or ends above the view
        if (visibleRect.top + selectStarY > limitTopY || selectEndY < 0) {
            // The delta puts the selection midpoint at limitTopY in screen coordinates. Example:
            // selectStarY 900, selectEndY 940, top 100, limit 400 give selectTop 920 + 100 - 400 =
            // 620, and the midpoint then sits at 920 - 620 + 100 = 400.
            selectTop = selectTop + visibleRect.top - limitTopY;
            Log.d(TAG, "scrollBy--" + selectTop);
            eWord.scrollBy(0, selectTop);
            if (highLightCallback != null) {
                highLightCallback.onHighLightScroll(selectTop);
            }
        }
    }

    public void clearHighlight() {
        eWord.post(() -> clearHighlightAndRefresh());
    }

    /**
     * Walks the leaves of the main text range, skipping tables, whole fields with IDs 81, 86 or
     * 87, and leaves hidden as field text or by revision marks. Each kept leaf is appended with an
     * offset accumulated from leaf lengths, not read back from the element. Leading and trailing
     * tables are trimmed from the range first.
     */
    public void exportElementForRead(SimpleTextView control) {
        Document2 d = control.getDocument();

        long start = 0, end = d.getLength(0L);
        TableElement t1 = TableUtils.findTableAt(start, d);
        TableElement t2 = TableUtils.findTableAt(end, d);

        if (start >= end) { // 正常输出
            return;
        }

        // 起止位置处于同一个表格中时不导出
        if (t1 != null && t1 == t2) {
            return;
        }

        // 检查表格
        while (start < end) {

            if (t1 != null) {
                start = t1.getEndOffset();
                t1 = TableUtils.findRootTable(start, d);
            }

            if (t2 != null) {
                end = t2.getStartOffset() - 1;
                t2 = TableUtils.findRootTable(end - 1, d);
            }
            if (start >= end) { // 正常输出
                return;
            }

            if (t1 == null && t2 == null) { // 正常输出
                break;
            }
        }

        ElementCursor cur = d.getLeafPath(start);
        if (cur == null || cur.getCurrent() == null) {
            return;
        }

        // 初始化其他变量
        STAttrStyleManager sas = (WPStyleManager) d.getAttributeStyleManager();
        WPDocument wd = (WPDocument) d;

        // 过滤列表
        int[] tracker = wd.getTracker().getShowOptions();


        // 构造过滤样式
        boolean del = false;
        boolean layout = false, insert = false;
        if (tracker != null) {
            // Each flag is set only when its show option equals 6. The three flags feed
            // isReversionHidden as ins, del and pro.
            insert = (tracker[0] == 6); // 插入文档类型
            del = (tracker[2] == 6); // 删除文档类型
            layout = (tracker[4] == 6); // 排版格式改变

        }
        // 段过滤
        int type = sas.getRevisionViewMode(wd);

        // 字段检索
        FieldHandler fh = (FieldHandler) d.getHandler(4);

        // 起始位置的文本状态
        int cs = emo.simpletext.model.ElementFactory.getAreaIndex(start);

        Element2 old = d.getParagraph(start);
        long s = old.getStartOffset(d);
        Field field = null;

        long se = -1;
        long off = start;
        Element2 e;
        while (true) {

            e = cur == null ? null : cur.getCurrent();
            // A paragraph change is detected by comparing the cursor's current element with old.
            // The walk stops when the leaf or the cursor element is null, or when the paragraph
            // starts at or past end.
            if (e == null || old != cur.current) {
                if ((e == null ? null : cur.current) == null) {
                    break;
                }
                old = cur.current;
                s = old.getStartOffset(d);
                if (s >= end) { // 已到达导出范围末尾
                    break;
                }
                // 表格
                WPStyleManager sfa = (WPStyleManager) d.getAttributeStyleManager();
                int tb = sfa.getAttribute(old.getAttributes(d), -311);
                // Paragraphs whose attribute -311 is 1 or -48 are skipped by jumping to their end.
                // If that end reaches the range end, the export stops.
                if (tb == 1 || tb == -48) {
                    // 跳出表格
                    off = old.getEndOffset(d);
                    if (off < end) {
                        cur = d.getLeafPath(off);
                    } else {
                        return;
                    }
                    continue;
                }

                // 拿到当前段落之后需要从根节点遍历寻找当前
                TableElement te = TableUtils.findRootTable(s, d);
                // Any paragraph inside a root table is skipped by resuming after the whole table.
                if (te != null) {
                    off = te.getEndOffset();
                    if (off < end) {
                        cur = d.getLeafPath(off);
                    } else {
                        return;
                    }
                    continue;
                }

            }

            long len = e.getLength(d);

            boolean hidden = sas.isFieldHidden(e);
            boolean display = isReversionHidden(sas.getRevision(e), type, insert, del, layout, cs == 5);

            // The outermost field is looked up at the start and again once off reaches the last
            // field's end. When no field is found, se is -1, so the lookup repeats on every leaf.
            if (field == null && se == -1 || off >= se) {
                Field f = fh.getOutsideField(off);
                if (f != null) {
                    int id = f.getFieldID();
                    se = f.getEndOffset(d);

                    switch (id) {
                        case 81:
                        case 86:
                        case 87:
                            // 跳过整个字段
                            cur = d.getLeafPath(se);
                            // When the skipped field runs past the current paragraph, old and s
                            // move to the paragraph holding se.
                            if (s + old.getLength(d) < se) {
                                old = d.getParagraph(se);
                                s = old.getStartOffset(d);
                            }
                            off = se;
                            continue;
                        default:
                            break;
                    }
                } else {
                    se = -1;
                }
                field = f;
            }

            if (!hidden && !display) {
                allReadElements.add(e);
                readElementOffsets.add(off);
            }

            // off is advanced by hand by the leaf length, so a skipped leaf is still counted. The
            // saved offsets stay aligned with the document.
            off += len;

            // 下一个 leaf
            cur = cur.next();
        }
    }

    /**
     * Concatenates read text up to totalLength characters. Example: a limit of 12 with elements of
     * length 10 and 5 takes all of the first and 5 - (15 - 12) = 2 of the second.
     */
    public String getAllText(int totalLength) {
        StringBuilder requiredContent = new StringBuilder();
        int totalReadLen = 0;
        for (int i = 0, size = allReadElements.size(); i < size; i++) {
            Element2 element2 = allReadElements.get(i);

            long elementStart;
            try {
                elementStart = element2.getStartOffset(doc);
            } catch (UnsupportedOperationException e) {
                elementStart = readElementOffsets.get(i);
            }
            long elementLength = element2.getLength(doc);
            String content = doc.getText(elementStart, elementLength).toString();
            totalReadLen += content.length();
            if (totalReadLen > totalLength) {
                requiredContent.append(content.substring(0, content.length() - (totalReadLen - totalLength)));
                break;
            } else {
                requiredContent.append(content);
            }
        }

        return requiredContent.toString();
    }

    /**
     * Sums every element's text length, but returns 0 when every element's text is blank. Example:
     * "  \n" plus "abc" gives 6, while only whitespace gives 0.
     */
    public long getTotalLength() {
        long totalTextLen = 0;

        boolean isEmpty = true;

        for (int i = 0, size = allReadElements.size(); i < size; i++) {
            Element2 element2 = allReadElements.get(i);
            long elementStart;
            try {
                elementStart = element2.getStartOffset(doc);
            } catch (UnsupportedOperationException e) {
                elementStart = readElementOffsets.get(i);
            }
            long elementLength = element2.getLength(doc);
            String content = doc.getText(elementStart, elementLength).toString();
            totalTextLen += content.length();
            if (isEmpty) {
                isEmpty = isEmptyText(content);
            }
        }

        return isEmpty ? 0 : totalTextLen;
    }

    /**
     * path is joined directly to fileName, so it needs its own trailing separator. The directory
     * is the part before the last separator, which must exist in the string for the substring
     * call. Returns null if the directory cannot be made or writing fails; otherwise it triggers a
     * media scan and returns the path.
     */
    public String saveReadContentToFile(String path, String fileName) {
        String filePath = path + fileName + ".txt";
        String dir = filePath.substring(0, filePath.lastIndexOf(File.separator));
        if (!FileHelper.mkDir(dir)) {
            return null;
        }

        File file = new File(filePath);
        OutputStreamWriter out = null;
        try {
            // 建立一个输出流对象
            out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            for (Element2 element : allReadElements) {
                // Writes each element's own chars, not doc.getText over its range as the other
                // methods do.
                out.write(((TextBuffer) element).getChars());
            }

            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String resultPath = file.getPath();
        FileDataSourceImpl.getInstance().refreshMediaStoreScanner(MainApp.getInstance().getContext(), resultPath);
        return resultPath;
    }

    public void setLimitTopY(int limitTopY) {
        this.limitTopY = limitTopY;
    }

    /**
     * Maps read offsets [selectStart, selectEnd) to document offsets and selects them. Example:
     * elements of length 10 at doc 0 and length 5 at doc 20 turn read range 8 to 12 into doc range
     * 8 to 22. The scroll decision is taken before the new selection, and nothing happens when the
     * mapped range equals the current selection.
     */
    public void setReadHighlight(long selectStart, int selectEnd, IHighLightCallback highLightCallback) {
        if (selectStart >= selectEnd) {
            return;
        }
        boolean needScroll = checkNeedScrollToSelection();
        if (DEBUG) {
            Log.d(TAG, "checkNeedScrollToSelection : " + needScroll);
        }

        long actualSelectionStart = 0;
        long actualSelectionEnd = 0;

        long scanLength = 0;
        long readStartIndex = 0;
        long readEndIndex = 0;
        for (int i = 0, size = allReadElements.size(); i < size; i++) {
            Element2 element = allReadElements.get(i);
            long elementStart;
            try {
                elementStart = element.getStartOffset(doc);
            } catch (UnsupportedOperationException e) {
                elementStart = readElementOffsets.get(i);
            }
            long elementLength = element.getLength(doc);
            if (selectStart >= scanLength && selectStart < scanLength + elementLength) {
                readStartIndex = elementStart + (selectStart - scanLength);
                actualSelectionStart = readStartIndex;
            }
            if ((selectEnd >= scanLength && selectEnd < scanLength + elementLength)) {
                readEndIndex = elementStart + (selectEnd - scanLength);
                actualSelectionEnd = readEndIndex;
                // Stops once the end is placed. An end that lies in no element leaves
                // actualSelectionEnd at 0.
                break;
            }
            scanLength += elementLength;
        }

        if (eWord.getSelectionStart() == actualSelectionStart && eWord.getSelectionEnd() == actualSelectionEnd) {
            return;
        }

        Log.d(TAG, "select = (" + actualSelectionStart + ", " + actualSelectionEnd + ")");

        eWord.select(actualSelectionStart, actualSelectionEnd);

        if (needScroll) {
            eWord.post(() -> scrollToReadSelectionDeferred(highLightCallback));
        }
    }

    /**
     * Like getReadContentByDocOffset but starts from a read offset. invalid turns true once the
     * starting element is found, and later elements are appended whole. The first result item is
     * readOffset itself, boxed as Long rather than Integer.
     */
    public Object[] getReadContentByReadOffset(long readOffset, int readLength) {
        StringBuilder contentBuilder = new StringBuilder();
        long scanLength = 0;
        long readStartIndex = 0;
        boolean invalid = false;

        for (int i = 0, size = allReadElements.size(); i < size; i++) {
            Element2 element = allReadElements.get(i);
            long elementStart;
            try {
                elementStart = element.getStartOffset(doc);
            } catch (UnsupportedOperationException e) {
                elementStart = readElementOffsets.get(i);
            }
            long elementLength = element.getLength(doc);
            if (invalid) {
                contentBuilder.append(doc.getText(elementStart, elementLength).toString());
                if (contentBuilder.length() > readLength) {
                    break;
                }
            } else {
                if (readOffset >= scanLength && readOffset < scanLength + elementLength) {
                    readStartIndex = elementStart + (readOffset - scanLength);
                    contentBuilder.append(doc.getText(readStartIndex, elementStart + elementLength - readStartIndex).toString());
                    if (contentBuilder.length() > readLength) {
                        break;
                    }
                    invalid = true;
                }
            }
            scanLength += elementLength;
        }

        String requiredContent;
        if (contentBuilder.length() > readLength) {
            requiredContent = contentBuilder.substring(0, readLength);
        } else {
            requiredContent = contentBuilder.toString();
        }

        Object[] array = new Object[]{readOffset, requiredContent};
        if (DEBUG) {
            Log.d(TAG, "docOffset = " + readStartIndex + "; readStartIndex = " + readOffset);
        }

        return array;
    }

    /**
     * Starts reading from the offset at the top of the visible area. If scrollY is past the middle
     * of that line, the read moves on. Example: line y 980 with height 30 against scrollY 1000
     * gives 1000 > 995.
     */
    public Object[] getReadContentFromCurrentPage(int readLength) {
        int nextScreenScrollY = eWord.getScrollY();
        long docOffset = getOffsetByPosition(nextScreenScrollY);
        Log.d(TAG, "y--->offset = " + nextScreenScrollY + "--->" + docOffset);

        Rectangle nextRect = eWord.getUI().getCaretRect(docOffset, false);
        if (nextScreenScrollY > nextRect.y + nextRect.height / 2) {
            LayoutView baseView = BorderUtil.getLeafView(eWord, docOffset, false);
            // A leaf that is last in its parent, whose parent is also last, is followed by the
            // next page's start. The offset is unchanged when no next page exists.
            if (baseView.getNextView() == null && baseView.getParent().getNextView() == null) {
                //最后一个view,取下一页的开始offset
                PageView2 pageView = BorderUtil.getPageView(eWord, docOffset, false);
                LayoutView nextPageView = BorderUtil.getPageView(eWord, pageView.getPageIndex() + 1, false);
                if (nextPageView != null) {
                    docOffset = nextPageView.getStartOffset(doc);
                }

                if (DEBUG) {
                    Log.d(TAG, "newOffset = " + docOffset);
                }
            } else {
                // Otherwise the probe is moved down half of the leaf view's span, scaled by zoom,
                // which lands in the following line.
                int newY = (int) (nextScreenScrollY + (baseView.getLayoutSpan((byte) 1) * eWord.getZoom() / 2F));
                docOffset = getOffsetByPosition(newY);
                if (DEBUG) {
                    Log.d(TAG, "newY--->newOffset = " + newY + "--->" + docOffset);
                }
            }
        }

        return getReadContentByDocOffset(docOffset, readLength);
    }

    public int getScrollY() {
        return eWord.getScrollY();
    }

    /**
     * Keeps the current horizontal scroll and sets vertical scroll to 0.
     */
    public void moveToTop() {
        eWord.scrollTo(eWord.getScrollX(), 0);
    }

    /**
     * Receives the scrollBy delta applied by scrollToReadSelection, in the same pixels.
     */
    public interface IHighLightCallback {
        void onHighLightScroll(int scrollY);
    }
}
