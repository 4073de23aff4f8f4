package emo.fc.export2;

import emo.fc.export2.FCConstants;
import app.solid.BulletCellObject;
import doc.model.api.Element2;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;

import com.android.java.awt.Color;

import emo.commonkit.FillPaintKit;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.fc.export.ValueParser;
import emo.fc.html.HtmlUtils;
import emo.frame.shape.ShapeFactory;
import emo.fc.table.BookmarkSupport;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.CellAttrSource;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.control.TextObject;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

public abstract class AbstractCellStyleReader {

    protected int defaultHeight = 111;

    protected int noteEnd = 111;

    protected int defaultWidth = 251;

    protected int cellEnd = 251;

    /**
     * the base path of the unzipped files.
     */
    public String basePath;

    protected int charStart;

    protected int charEnd;

    private Vector<Element> elementList = new Vector<Element>();

    private Vector<Element> chartElements = new Vector<Element>();

    private Vector<Long> endnotePositions = new Vector<Long>();

    private Vector<Long> chartOffsets = new Vector<Long>();


    /**
     * The document type.
     */
    public int docType;

    protected Vector<HyperLink> hyperLinks;

    protected HashMap<Integer, ESimpleAttributeSet> cellAttributes;

    /**
     * Index of each auto-numbering entry, keyed by its identifier.
     */
    protected Hashtable<String, Integer> nameIndex;

    protected HashMap<String, String> aliases;


    private Hashtable<Integer, String> columnNames;


    protected DoorsSheet attachCells;

    protected CellAttrSource attrPool;

    private IntList autoNumbering;

    public ShapeFactory shape;

    protected HashMap<String, Element> commentElements;

    protected Vector<String> oleBookmarks = new Vector<String>();

    private HashMap<String, Integer> commentIndexes;

    public WPDocument document2;

    private HashMap<String, Long> bookmarkPositions;

    private HashMap<String, Long> bookmarkEnds;

    private Vector<Vector<BasicRange>> rangeGroups;

    private Vector<String> commentKeys;

    private Vector<BasicRange> ranges;

    protected String commentText;

    private IntList blockMarks;

    protected SharedAttrLib docAttrs;

    public int lastIndex2 = -1;

    private Vector<Boolean> flags;

    private int bodyLevel = 0;

    private float scale;

    private boolean hasContent;

    protected long position;

    private ESimpleAttributeSet currentAttrs2;

    protected long flagBits = 5764607523034234880L;

    public DoorsSheet sheet;

    private IntList attrSink;

    protected Hashtable<String, Long> firstPositions = new Hashtable<String, Long>();

    public Element getBookmarksPart() {
        return readXmlFile(basePath.concat("bookmarks.xml"));
    }

    protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(FCConstants.attrs);

    /**
     * Comments are built in commentKeys order. A key with no element is skipped, and a comment
     * whose body adds nothing leaves no shape.
     */
    protected void createComments(int appType) {
        if (commentElements == null) return;

        boolean iscomt = (appType == 13);

        String author, abb;

        int len = commentKeys.size();
        for (int i = 0; i < len; i++) {
            String key = commentKeys.get(i);
            Element commentEle = commentElements.get(key);
            if (commentEle == null) continue;
            // If the date attribute is absent or empty, the comment is stamped with the current
            // time.
            long time = System.currentTimeMillis();
            String t = commentEle.attributeValue("\u65e5\u671f_41DE");
            if (HtmlUtils.isNotEmpty(t)) {
                time = BookmarkSupport.parseDate(t);
            }

            // The author is always mapped through aliases. If there are no aliases, the attribute
            // is empty, or the alias lookup finds nothing, the author ends up as "Unknown".
            if (aliases != null && HtmlUtils.isNotEmpty((author = commentEle.attributeValue("\u4f5c\u8005_41DD")))) {
                author = aliases.get(author);
            } else {
                author = null;
            }

            if (!HtmlUtils.isNotEmpty(author)) {
                author = "Unknown";

            }

            if (!HtmlUtils.isNotEmpty((abb = commentEle.attributeValue("\u4f5c\u8005\u7f29\u5199_41DF")))) {
                abb = "";
            }

            // clear the low 32 bits
            flagBits &= 0xFFFF_FFFF_0000_0000L;
            setLevel(5);

            // The prefix carries the abbreviation. For appType 13 it also carries a 1-based
            // number, so with abb "AB" and bodyLevel 0 it reads prefix + "AB1]" followed by a
            // full-width colon. Other types get no number and an ASCII colon.
            commentText = "\u6279\u6ce8[" + abb;
            if (iscomt) {
                commentText += Integer.toString(bodyLevel + 1);
            }
            commentText += "]" + (iscomt ? "\uff1a" : ":");
            // The position advances by the prefix length plus one. A 6-character prefix moves it
            // by 7.
            position += commentText.length() + 1;
            // hasContent is true only while this comment's body is being parsed.
            hasContent = true;
            parseBodyElements(commentEle);
            hasContent = false;
            // A shape is made only when parsing grew the range defaultWidth..cellEnd.
            if (defaultWidth < cellEnd) {
                ComposeElement element = new ComposeElement(sheet, defaultWidth, cellEnd, 0, (short) 350);
                sheet.setCellObject(23, element);
                ShapeObject shapeObj = new SolidObject(sheet, 23, 1, null, null);
                shapeObj.setFCReadFlag(true);
                shapeObj.setFirstPaint(true);
                shapeObj.setFcNeedBool(true);
                ShapeEditor editor = shapeObj.getDataByPointer();
                if (editor != null && editor instanceof TextObject) {
                    TextObject textObj = (TextObject) editor;
                    textObj.setEditorType(appType);
                    textObj.setEditingRange(element, null);
                } else {
                    TextObject textObj = new TextObject(element, null, docAttrs, sheet, appType);
                    shapeObj.setDataByPointer(textObj);
                }

                // Every key that yields a shape must have entries in both bookmark maps, since a
                // missing entry fails on unboxing.
                long start = bookmarkPositions.get(key).longValue();
                long end = bookmarkEnds.get(key).longValue();

                shapeObj.setWpCommentStart(document2.createPosition(start, false));
                shapeObj.setWpCommentEnd(document2.createPosition(end, false));
                shapeObj.setApplicationType(iscomt ? 1 : 2);

                applyAttLibs(shapeObj);

                shapeObj.setWpCommentTimeByPointer(time);
                int authorIdx = document2.getTracker().getAuthorIndex(author);
                shapeObj.setWpCommentResvionType(-1);
                shapeObj.setWpCommentAuthor(authorIdx);
                shapeObj.setWpCommentAuthorAbb(abb);

                shapeObj.setSize(396.9F, 113.4F);

                int row = shapeObj.getTextAttRow();
                int lib = shapeObj.getTextAttLib();
                lib = TextAttrUtil.adjustTextAttLib(docAttrs, row, lib, true);
                lib = TextAttrUtil.applyTextAttLib(docAttrs, row, lib, true);
                shapeObj.setTextAttLib(lib);

                // Author line and fill colours and the font colour scheme apply only when appType
                // is not 13. For these, commentIndexes must hold the key.
                if (!iscomt) {
                    row = shapeObj.getFillAttRow();
                    Color color = document2.getTracker().getAuthorColor(authorIdx);
                    lib = shapeObj.getLineOtherLib();
                    lib = FillPaintKit.applyColor(docAttrs, row, lib, color);
                    shapeObj.setLineOtherLib(lib);

                    color = ((CommentHandler) document2.getHandler(3)).getColor(color, true);
                    lib = shapeObj.getFillAttLib();
                    lib = FillPaintKit.applyColor(docAttrs, row, lib, color);
                    shapeObj.setFillAttLib(lib);

                    applyFontColorScheme(commentIndexes.get(key).intValue(), element);
                }

                shapeObj.setColumnNumber(bodyLevel);
                shapeObj.setRecalcText(true);
                // The read flag is cleared only around resetContentSize and then set back, so the
                // shape stays flagged afterwards.
                shapeObj.setFCReadFlag(false);
                shapeObj.resetContentSize(null);
                shapeObj.setFCReadFlag(true);

                // The post-increment stores this shape at the current index. The next comment then
                // gets the next index and the next displayed number.
                sheet.setCellObjectForFC(65, bodyLevel++, shapeObj);

                // The next comment's range starts where this one ended.
                defaultWidth = cellEnd;

                // advance the counter kept in the high 32 bits
                flagBits += 0x1_0000_0000L;
            }
        }
    }

    public Element getChartPart() {
        return readXmlFile(basePath.concat("chart.xml"));
    }

    public Element getContentPart() {
        return readXmlFile(basePath.concat("content.xml"));
    }

    /**
     * chartElements and chartOffsets must each hold at least charEnd entries. An endnote is made
     * only when parsing grew defaultHeight..noteEnd.
     */
    protected void insertCharts() {
        setLevel(4);

        for (int i = 0; i < charEnd; i++) {
            parseBodyElements(chartElements.get(i));
            if (defaultHeight < noteEnd) {
                int pos2 = document2.createPosition(chartOffsets.get(i).longValue(), true);
                Element2 chart = TextUtils2.newEndNote(document2, defaultHeight, noteEnd, pos2);
                attachCells.setCellObjectForFC(105, i, chart);
                defaultHeight = noteEnd;
            }
        }

    }

    public Element getExtendPart() {
        return readXmlFile(basePath.concat("extend.xml"));
    }

    public Element getGraphicsPart() {
        return readXmlFile(basePath.concat("graphics.xml"));
    }

    /**
     * Same pattern as insertCharts, but for footnotes. It reads charStart entries from elementList
     * and endnotePositions.
     */
    protected void insertGraphics() {
        setLevel(3);

        for (int i = 0; i < charStart; i++) {
            parseBodyElements(elementList.get(i));
            if (defaultHeight < noteEnd) {
                int pos2 = document2.createPosition(endnotePositions.get(i).longValue(), true);
                Element2 chart = TextUtils2.newFootNote(document2, defaultHeight, noteEnd, pos2);
                attachCells.setCellObjectForFC(104, i, chart);
                defaultHeight = noteEnd;
            }
        }

    }

    public Element getHyperlinksPart() {
        return readXmlFile(basePath.concat("hyperlinks.xml"));
    }

    public Element getMetaPart() {
        // The other parts concatenate directly onto basePath, so basePath must end with a
        // separator. Here "_meta" is appended to basePath itself.
        return readXmlFile(basePath + "_meta" + File.separator + "meta.xml");
    }

    public Element getObjectDataPart() {
        return readXmlFile(basePath.concat("objectdata.xml"));
    }

    /**
     * With no child elements this returns before nameIndex is created, and applyBookmarkCells is
     * not called.
     */
    protected void readAutoNumbering(Element bullets) {
        List<Element> elements = bullets.elements();
        if (elements == null) {
            return;
        }

        int len = elements.size();
        if (len == 0) {
            return;
        }

        nameIndex = new Hashtable<String, Integer>();
        autoNumbering = new IntList();

        for (int i = 0; i < len; i++) {
            Element bullet = elements.get(i);
            if (bullet == null || !"\u81ea\u52a8\u7f16\u53f7_4124".equals(bullet.getName())) {
                continue;
            }
            // The index is the position among all children, including skipped ones, so stored
            // indices can have gaps.
            int index = i;

            String key;
            if (!HtmlUtils.isNotEmpty((key = bullet.attributeValue("\u6807\u8bc6\u7b26_4100")))) {
                continue;
            }

            List<Element> levels = bullet.elements();
            if (levels == null) {
                continue;
            }

            int length = levels.size();
            BulletCellObject l = new BulletCellObject();
            nameIndex.put(key, index);
            // Each kept entry gets its own id, drawn after nameIndex already maps its key.
            int l2 = newUniqueId();

            // docType 34 always forces kind 4 and single level. Otherwise the kind is set to 0
            // only when the multi-level attribute is true, and single level is set only for
            // exactly one child.
            if (docType == 34) {
                l.setKind((byte) 4);
                l.setSingleLevel(true);
            } else {
                if (ValueParser.isTrue(bullet.attributeValue("\u662f\u5426\u591a\u7ea7\u7f16\u53f7_4125"))) {
                    l.setKind((byte) 0);
                }
                if (length == 1) {
                    l.setSingleLevel(true);
                }
            }

            l.setId(l2);
            sheet.setCellObjectForFC(52, index, l);

            String p = bullet.attributeValue("\u7236\u7f16\u53f7\u5f15\u7528_4123");
            if (HtmlUtils.isNotEmpty((p))) {
                // columnNames is created on first use, so it stays null when no entry has a parent
                // reference.
                if (columnNames == null) {
                    columnNames = new Hashtable<Integer, String>();
                }
                columnNames.put(i, p);
            }

            for (int j = 0; j < length; j++) {
                Element level = levels.get(j);
                // Only children with the level name are read. Their attributes are stored under
                // the entry's index.
                if (level == null || !"\u7ea7\u522b_4112".equals(level.getName())) {
                    continue;
                }
                readCellAttributes(level, index);
            }

        }

        applyBookmarkCells();
    }

}
