package emo.fc.html;








import emo.frame.shape.FcShapeLayout;
import app.solid.ListLevel;
import app.solid.BulletCellObject;
import app.solid.PinYinInfo;
import app.table.model.Table;
import app.table.model.TableCell;
import app.convert.RandomAccessStream;
import doc.model.api.Element2;
import com.android.java.awt.Color;
import com.android.java.awt.Image;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.image.BufferedImage;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import app.layout.TextRunView4;
import layout.view.LayoutView;
import text.chars.TextConstants;
import app.util.StoragePaths;
import app.util.AwManager;
import emo.commonkit.number.NumberUtil;
import app.layout.LineLayoutView;
import app.layout.BorderUtil;
import emo.commonkit.FileCompare;
import emo.commonkit.FillPaintKit;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontUtil;
import emo.commonkit.image.ImageToFile;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.commonobj.Picture;
import emo.doors.BasicRange;
import emo.doors.DoorsWorkbook;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.doors.info.DoorsInfoAccessor;
import emo.fc.rtf.CharBuffer;
import emo.frame.shape.GifTemplates;
import emo.frame.shape.ShapeImageWriter;
import emo.frame.shape.ShapeUtils;
import emo.fc.table.BookmarkSupport;
import emo.fc.TempFiles;
import emo.fc.HtmlConstants;
import emo.graphics.objects.SolidObject;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.SheetTableView;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.Text;
import emo.wp.control.TextObject;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import orge.dom4j.Attribute;
import orge.dom4j.Branch;
import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.io.HTMLWriter;
import orge.dom4j.io.OutputFormat;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultCDATA;
import orge.dom4j.tree.DefaultIValue;

public class HtmlExporter {
    private int footNoteFormat;
    private String filesDir;
    private int endNoteStart;
    private String filesUrl;
    private int endNoteFormat;
    private boolean filesDirReady;
    private boolean emptyParagraph;
    private int fileCounter;
    private boolean skipEmptyParagraphSpace;
    private boolean atLineStart;
    private boolean lastRun;
    private int tabCount;
    private boolean hasBookmarks;
    private Vector<Long> bookmarkStarts;
    private Vector<Long> bookmarkEnds;
    private Vector<String> bookmarkNames;
    private Vector<Long> activeStarts;
    private Vector<Long> activeEnds;
    private Vector<Long> splitStarts;
    private Vector<Long> splitEnds;
    private Vector<String> activeNames;
    private Vector<String> bookmarkSegments;
    private HyperLink hyperLink;
    private boolean hasInsertions;
    private boolean hasDeletions;
    private boolean hasPropertyChanges;
    private boolean hasComments;
    private Vector<Long> commentStarts;
    private Vector<Long> commentEnds;
    private Vector<Long> anchorOffsets;
    private Element head;
    private Vector<Long> nestedAnchorOffsets;
    private WPDocument document;
    private IntList nestedAnchorIndices;
    private DoorsSheet sysSheet;
    private TreeSet<Long> commentBoundaries;
    private DoorsSheet auxSheet;
    private IntList anchorIndices;
    private DoorsWorkbook book;
    private IntList commentIndices;
    private SpreadsheetBook spreadsheetBook;
    private Vector<String> commentSegments;
    private WPStyleManager styleManager;
    private Vector<ShapeObject> comments;
    private String outputPath;
    private String commentLabel;
    private FileOutputStream output;
    private boolean writeCommentBackLink;
    private boolean skipCommentMark;
    private OutputFormat format;
    private int commentIndex;
    // 0 body, 1 footnotes, 2 endnotes, 7 comment text
    private int mode;
    private ArrayList<Long> commentTimes;
    private ExportContext styleWriter;
    private HashMap<Integer, String> commentInitials;
    private Element styleElement;
    private boolean hasTargets;
    private int styleCount;
    private int shapeCount;
    private int objectCount;
    private int customStyleCounter;
    protected boolean needClearBreak;
    private Calendar calendar;
    private CellAttrSource cellAttrs;
    private int footNoteCount;
    private int endNoteCount;
    protected SharedAttrLib sharedAttrLib;
    private boolean footNoteLinkPending;
    private Vector<Long> tabOffsets;
    private boolean endNoteLinkPending;
    private Vector<Float> tabWidths;
    private int footNoteIndex;
    private Vector<Float> tabPositions;
    private int endNoteIndex;
    private ParagraphElement paragraph;
    private int footNoteStart;
    private File outputFile;
    private CharBuffer textBuffer = new CharBuffer();
    private IntObjectMap styleCache = new IntObjectMap(24);
    private Vector<Element2> footNotes = new Vector<>();
    private Vector<Element2> endNotes = new Vector<>();
    private long cellEndOffset = -1L;

    public HtmlExporter() {
        Charset.forName(TextConstants.fileEncoding).newEncoder();
    }

    private HyperLink getShapeHyperLink(AttributeSet2 attributes) {
        try {
            int autoshape = styleManager.getAutoshape(attributes);
            if (autoshape != -2) {
                ShapeObject shape = (ShapeObject) auxSheet.getCellObjectForFC(49, autoshape);
                if (shape != null && shape.getLayoutType() == 6) {
                    switch (shape.getObjectType()) {
                        case 1:
                            if (shape.getRotateAngle() == 0.0F && ShapeUtils.getFlipState(shape) == 3) {
                                return (HyperLink) shape.getHyperLinkByPointer();
                            }
                            return null;
                        case 2:
                            return (HyperLink) shape.getHyperLinkByPointer();
                        case 7:
                        case 18:
                        case 21:
                        case 22:
                        case 28:
                            return null;
                        case 15:
                        case 27:
                            if (shape.getRotateAngle() != 0.0F) {
                                return null;
                            }
                            return (HyperLink) shape.getHyperLinkByPointer();
                        case 0:
                        case 8:
                        case 24:
                            if (shape.getRotateAngle() != 0.0F && (mode == 0 || mode == 3)) {
                                return null;
                            }
                            return (HyperLink) shape.getHyperLinkByPointer();
                        default:
                            return (HyperLink) shape.getHyperLinkByPointer();
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    private void writeTabbedText(long offset, String text, Element element, Element2 run, int lineBreakClear) {
        String rest = text;
        AttributeSet2 attributes = run.getAttributes();
        boolean symbol;
        if (AttributeUtil.hasAttribute(attributes, -58, document) && styleManager.isFarEastScript(attributes)
                || !FontUtil.isSymbolFont(styleManager.getLatinNameForFC(attributes))) {
            symbol = false;
        } else {
            symbol = true;
        }
        short[] tabset = styleManager.getTabset(styleWriter.paragraphAttr);
        if (tabOffsets != null) {
            long length = text.length();
            int size = tabOffsets.size();
            long current = offset;
            boolean found = false;
            for (int i = 0; i < size; i++) {
                if (tabOffsets.get(i) != null && current < length + offset) {
                    long tabOffset = tabOffsets.get(i).longValue();
                    if (tabOffset > current) {
                        long end = tabOffset - offset;
                        if (length > end) {
                            writeSpacedText(element, text.substring((int) (current - offset), (int) end), symbol,
                                    lineBreakClear);
                            current = tabOffset;
                        }
                    }
                    float tabX = tabPositions.get(i).floatValue();
                    if (current == tabOffset) {
                        // use the first tab stop at or after the laid-out tab, else the default tab
                        boolean written = false;
                        if (tabset != null) {
                            int count = AttributeUtil.getTabCount(tabset);
                            for (int j = 0; j < count; j++) {
                                if (AttributeUtil.getTabPosition(tabset, j) >= tabX
                                        && tabWidths.get(i).floatValue() != 0.0F) {
                                    writeTab(tabWidths.get(i).floatValue(), element,
                                            AttributeUtil.getTabLeader(tabset, j), run);
                                    current += 1L;
                                    written = true;
                                    break;
                                }
                            }
                        }
                        if (!written) {
                            current += 1L;
                            float docTab = styleManager.getDocTab(document);
                            writeTab(docTab, element, 0, run);
                        }
                        found = true;
                    }
                }
            }
            if (found && current < offset + length) {
                writeSpacedText(element, text.substring((int) (current - offset)), symbol, lineBreakClear);
            }
            if (found) {
                return;
            }
        } else {
            int length = text.length();
            int start = 0;
            for (int i = 0; i < length; i++) {
                if (text.charAt(i) == '\t') {
                    if (i > start) {
                        writeSpacedText(element, text.substring(start, i), symbol, lineBreakClear);
                    }
                    start = i + 1;
                    tabCount++;
                    if (tabset != null) {
                        int count = AttributeUtil.getTabCount(tabset);
                        int index = tabCount;
                        if (index <= count) {
                            index--;
                            float width = AttributeUtil.getTabPosition(tabset, index);
                            int previous = tabCount;
                            if (previous > 1) {
                                previous -= 2;
                                width -= AttributeUtil.getTabPosition(tabset, previous);
                            }
                            writeTab(width, element, AttributeUtil.getTabLeader(tabset, tabCount - 1), run);
                        } else {
                            int last = count - 1;
                            float width = AttributeUtil.getTabPosition(tabset, last);
                            if (count > 1) {
                                count -= 2;
                                width -= AttributeUtil.getTabPosition(tabset, count);
                            }
                            writeTab(width, element, AttributeUtil.getTabLeader(tabset, last), run);
                        }
                    } else {
                        writeTab(styleManager.getDocTab(document), element, 0, run);
                    }
                }
            }
            if (start >= length) {
                return;
            }
            rest = text.substring(start, length);
        }
        writeSpacedText(element, rest, symbol, lineBreakClear);
    }

    private String addTableAttributes(Element element, DoorsSheet tableSheet, Worksheet sheet, int align,
            int[] padding, AttributeSet2 attributes, Table grid, boolean wrapped, boolean bordered) {
        DefaultIValue value = new DefaultIValue();
        value.setQuoteStrategy(2);
        Integer leftIndent = (Integer) tableSheet.getCellObjectForFC(203, 10);
        float indent;
        if (leftIndent != null) {
            indent = BookmarkSupport.convertUnits(leftIndent) / 1000.0F;
        } else {
            indent = 0.0F;
        }
        String cellPadding = null;
        try {
            if (styleManager.getDirection(attributes) == 1) {
                element.addAttribute("dir", "rtl");
            }
            if (!wrapped && align == 0) {
                value.addAttribute("margin-left", Float.toString(indent));
            }
            element.addAttribute("border", "1");
            Integer spacing = (Integer) tableSheet.getCellObjectForFC(203, 0);
            String zero = "0";
            if (spacing != null && spacing.intValue() != 0) {
                float spacingPoints = BookmarkSupport.convertUnits(spacing) / 1000.0F;
                if (spacing.intValue() == -1) {
                    spacingPoints = 0.0F;
                }
                if (spacingPoints >= 0.0F) {
                    element.addAttribute("cellspacing",
                            Integer.toString(Math.round(spacingPoints * Units.pixelsPerPoint)));
                }
            } else {
                element.addAttribute("cellspacing", "0");
                value.addAttribute("border-collapse", "collapse");
            }
            DCellAttr attr = cellAttrs.getCellAttrByIndex(sheet.getAttrIndex());
            DCellAttr tableAttr = attr == null ? BookmarkSupport.getDefaultAttr(tableSheet) : attr;
            if (bordered) {
                if (tableAttr.hasTopB) {
                    int tbType = tableAttr.tbType;
                    if (tbType != -2) {
                        styleWriter.addBorder(tableAttr.tbColor, tbType, tableAttr.tbWidth, value, "border-top");
                    }
                }
                if (tableAttr.hasLeftB) {
                    int lbType = tableAttr.lbType;
                    if (lbType != -2) {
                        styleWriter.addBorder(tableAttr.lbColor, lbType, tableAttr.lbWidth, value, "border-left");
                    }
                }
                if (tableAttr.hasBottomB) {
                    int bbType = tableAttr.bbType;
                    if (bbType != -2) {
                        styleWriter.addBorder(tableAttr.bbColor, bbType, tableAttr.bbWidth, value, "border-bottom");
                    }
                }
                if (tableAttr.hasRightB) {
                    int rbType = tableAttr.rbType;
                    if (rbType != -2) {
                        styleWriter.addBorder(tableAttr.rbColor, rbType, tableAttr.rbWidth, value, "border-right");
                    }
                }
            } else {
                value.addAttribute("border", "none");
            }
            addCellFill(value, cellAttrs.getCellAttrByIndex(sheet.getAttrIndex()));
            element.addAttribute("cellpadding", "0");
            Integer width = (Integer) tableSheet.getCellObjectForFC(203, 5);
            if (width != null) {
                int widthValue = width;
                Object widthType = tableSheet.getCellObjectForFC(203, 8);
                String widthText;
                if (widthType != null && ((Integer) widthType).intValue() == 1) {
                    float percent = widthValue / 1000.0F;
                    if (percent > 600.0F) {
                        percent = 600.0F;
                    }
                    value.addAttribute("width", percent + "%");
                    widthText = Math.round(percent) + "%";
                    element.addAttribute("width", widthText);
                } else if (widthValue > 0) {
                    float points = BookmarkSupport.convertUnits(widthValue) / 1000.0F;
                    if (points > 1584.0F) {
                        points = 1584.0F;
                    }
                    value.addAttribute("width", points + "pt");
                    widthText = Integer.toString(Math.round(points * Units.pixelsPerPoint));
                    element.addAttribute("width", widthText);
                }
            }
            if (padding != null) {
                String paddingText = new StringBuffer()
                        .append(padding[0] > 0 ? Float.toString(padding[0] / 1000.0F) : "0").append("pt").append(" ")
                        .append(padding[3] > 0 ? Float.toString(padding[3] / 1000.0F) : "0").append("pt").append(" ")
                        .append(padding[2] > 0 ? Float.toString(padding[2] / 1000.0F) : "0").append("pt").append(" ")
                        .append(padding[1] > 0 ? Float.toString(padding[1] / 1000.0F) : zero).append("pt")
                        .toString();
                if (padding[0] > 0 || padding[1] > 0 || padding[2] > 0 || padding[3] > 0) {
                    cellPadding = paddingText;
                }
            }
            if (!wrapped && (indent != 0.0F && align == 0)) {
                value.addAttribute("margin-left", indent + "pt");
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        } finally {
            element.add(new CompoundAttribute("style", value));
        }
        return cellPadding;
    }

    private void writeBookmarkStarts(Element element, long offset) {
        int i = 0;
        try {
            while (i < activeStarts.size()) {
                long start = activeStarts.elementAt(i).longValue();
                long end = activeEnds.elementAt(i).longValue();
                if (start == offset) {
                    if (!styleWriter.inHyperlink) {
                        element.addElement("a").addAttribute("name", activeNames.elementAt(i));
                    }
                    if (start == end) {
                        activeNames.removeElementAt(i);
                        activeStarts.removeElementAt(i);
                        activeEnds.removeElementAt(i);
                        continue;
                    }
                }
                i++;
            }
            if (activeEnds.size() == 0) {
                hasBookmarks = false;
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void writeRun(Element element, Element2 run, long offset, String text) throws Exception {
        AttributeSet2 attributes = run.getAttributes();
        if ((hyperLink = getShapeHyperLink(attributes)) == null) {
            hyperLink = styleManager.getHyperLink(attributes);
        }
        if (hyperLink != null) {
            if (hasBookmarks) {
                writeBookmarkAnchors(element, offset);
            }
            element = openHyperlink(element);
        }
        Element target = element;
        if (hasComments && mode == 0) {
            if (BookmarkSupport.overlapsSet(offset, text.length() + offset, commentBoundaries)) {
                writeCommentedRun(target, run, offset, text);
            } else {
                writeSegment(target, offset, run, text);
            }
        } else {
            writeWithBookmarks(target, run, offset, text);
        }
        ExportContext writer = this.styleWriter;
        if (writer.inHyperlink) {
            writer.inHyperlink = false;
        }
    }

    private void writeBookmarkEnds(Element element, long offset) {
        int i = 0;
        try {
            while (i < activeEnds.size()) {
                activeStarts.elementAt(i).longValue();
                if (activeEnds.elementAt(i).longValue() == offset) {
                    if (!styleWriter.inHyperlink) {
                        element.addElement("a").addAttribute("name", activeNames.elementAt(i));
                    }
                    activeNames.removeElementAt(i);
                    activeStarts.removeElementAt(i);
                    activeEnds.removeElementAt(i);
                    continue;
                }
                i++;
            }
            if (activeEnds.size() == 0) {
                hasBookmarks = false;
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private Element writeBookmarks(Element element, long start, long end) {
        try {
            writeBookmarkEnds(element, start);
            writeBookmarkStarts(element, start);
            int i = 0;
            while (i < activeEnds.size()) {
                long bookmarkStart = activeStarts.elementAt(i).longValue();
                long bookmarkEnd = activeEnds.elementAt(i).longValue();
                if (bookmarkEnd > bookmarkStart && bookmarkStart <= start && bookmarkEnd >= end
                        && bookmarkEnd == cellEndOffset) {
                    activeNames.removeElementAt(i);
                    activeStarts.removeElementAt(i);
                    activeEnds.removeElementAt(i);
                    continue;
                }
                i++;
            }
            if (activeEnds.size() == 0) {
                hasBookmarks = false;
            }
            return element;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
            return element;
        }
    }

    private void flushText(Element element) {
        if (textBuffer.size() > 0) {
            element.addText(textBuffer.toString());
            textBuffer.clear();
        }
    }

    private String writeFillImage(SharedAttrLib lib, int type, int index, int fillType) {
        String result = null;
        if (fillType != 1) {
            if (fillType != 2) {
                if (fillType != 3) {
                    return null;
                }
                String path = FillPaintKit.getTextureFilePath(lib, type, index);
                if (path != null && path.length() != 0) {
                    if (path.endsWith(".wmz") || path.endsWith(".emz")) {
                        try {
                            String converted = PictureStreamUtil.toDataPath(path);
                            if (FileCompare.decompress(path, converted)) {
                                path = converted;
                            }
                        } catch (Exception e) {
                        }
                    }
                    return copyResource(path, true);
                }
                return null;
            }
            int pattern = FillPaintKit.getPatternType(lib, type, index);
            String fileName = nextFileName(filesDir, ".gif");
            // builds a small GIF from the pattern table
            try {
                RandomAccessStream file = TempFiles.openFile(fileName, "rw", MainControl.isWeb);
                file.write(GifTemplates.header);
                int[] data = GifTemplates.imageData[pattern];
                for (int value : data) {
                    file.writeByte(value);
                }
                file.writeShort(59);
                file.close();
            } catch (Exception e) {
            }
            return filesUrl.concat(fileName.substring(fileName.lastIndexOf(File.separator) + 1));
        }
        if (FillPaintKit.getPictureType(lib, type, index) >= 32) {
            String path = FillPaintKit.getPictureFilePath(lib, type, index);
            if (path != null && path.length() != 0) {
                if (path.endsWith(".wmz") || path.endsWith(".emz")) {
                    try {
                        String converted = PictureStreamUtil.toDataPath(path);
                        if (FileCompare.decompress(path, converted)) {
                            path = converted;
                        }
                    } catch (Exception e) {
                    }
                }
                result = copyResource(path, true);
            }
        }
        return result;
    }

    private void writeBody(Element element) throws Exception {
        Element body = element.addElement("body");
        addBodyAttributes(body);
        // offsets carry the text area in their top bits: body, footnotes, endnotes
        selectBookmarks(0L, 1152921504606846976L);
        writeSections(body);
        if (footNoteCount > 0) {
            selectBookmarks(3458764513820540928L, 4611686018427387904L);
            writeFootNotes(body);
        }
        if (endNoteCount > 0) {
            selectBookmarks(4611686018427387904L, 5764607523034234880L);
            writeEndNotes(body);
        }
        if (comments != null) {
            writeComments(body);
        }
    }

    private void addBodyAttributes(Element element) {
        try {
            int docFill = styleManager.getDocFill(document);
            if (docFill >= 0 && FillPaintKit.isFillOn(sharedAttrLib, 268435479, docFill)) {
                int fillType = FillPaintKit.getFillType(sharedAttrLib, 268435479, docFill);
                if (fillType == -1) {
                    element.addAttribute("bgcolor",
                            HtmlUtils.toHexColor(FillPaintKit.getFillColor(sharedAttrLib, 268435479, docFill), "white"));
                } else {
                    element.addAttribute("bgcolor", "white");
                    String background = writeFillImage(sharedAttrLib, 268435479, docFill, fillType);
                    if (background != null) {
                        element.addAttribute("background", background);
                    }
                }
            }
            DefaultIValue value = new DefaultIValue();
            value.setQuoteStrategy(2);
            if (styleManager.isOnlyCompressPunctuationSpace(document)) {
                value.addAttribute("text-justify-trim", "punctuation");
            }
            element.add(new CompoundAttribute("style", value));
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void writeBookmarkSegments(Element element, Element2 run, long offset) throws Exception {
        int size = bookmarkSegments.size();
        int i = 0;
        while (i < size) {
            String segment = bookmarkSegments.elementAt(i);
            long end = offset + segment.length();
            if (hasBookmarks) {
                writeBookmarks(element, offset, end);
            }
            writeElement(element, run, offset, segment);
            i++;
            offset = end;
        }
    }

    private void exportBulletPictures() {
        try {
            int columnCount = auxSheet.getColumnCount(52);
            if (columnCount <= 0) {
                return;
            }
            for (int i = 0; i < columnCount; i++) {
                BulletCellObject list = (BulletCellObject) auxSheet.getCellObjectForFC(52, i);
                if (list != null) {
                    int levels = list.isSingleLevel() ? 1 : 9;
                    for (int j = 0; j < levels; j++) {
                        ListLevel level = (ListLevel) auxSheet.getCellObjectForFC(j + 53, i);
                        if (level != null && level.hasPicture()) {
                            String picturePath = level.getPicturePath();
                            if (picturePath != null && picturePath.length() > 0) {
                                String path;
                                if (!level.isAbsolutePath()) {
                                    path = StoragePaths.getDefaultPath().concat(picturePath);
                                } else {
                                    path = picturePath;
                                }
                                if (!PictureStreamUtil.fileExists(path)) {
                                    path = PictureStreamUtil.resolvePicturePath(level, 2);
                                }
                                Image bulletImage;
                                boolean imageToFile;
                                if (path.endsWith(".png") && (bulletImage = BNUtility.getBulletImage(picturePath,
                                        level.isAbsolutePath())) != null) {
                                    String fileName = nextFileName(filesDir, ".gif");
                                    imageToFile = ImageToFile.imageToFile(bulletImage, fileName, 2);
                                    if (imageToFile) {
                                        String name = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
                                        path = filesUrl.concat(name);
                                    }
                                } else {
                                    imageToFile = false;
                                }
                                if (!imageToFile) {
                                    path = copyResource(path, true);
                                }
                                if (path != null && path.length() > 0) {
                                    ExportContext writer = this.styleWriter;
                                    if (writer.bulletPictures == null) {
                                        writer.bulletPictures = new Hashtable<>();
                                    }
                                    this.styleWriter.bulletPictures.put(picturePath, path);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void addCellBorders(DefaultIValue value, DCellAttr attr, DCellAttr tableAttrIn, int column, int row,
            int lastColumn, int rowCount, DoorsSheet tableSheet, boolean spaced, int nextColumn, int nextRow) {
        DCellAttr tableAttr;
        if (tableAttrIn == null) {
            tableAttr = BookmarkSupport.getDefaultAttr(tableSheet);
        } else {
            tableAttr = tableAttrIn;
        }
        // inside horizontal borders of the table
        Integer horizontalType = (Integer) tableSheet.getCellObjectForFC(203, 18);
        int hType;
        Color hColor;
        float hWidth;
        if (horizontalType != null && horizontalType.intValue() != -2) {
            hType = horizontalType;
            Integer colorValue = (Integer) tableSheet.getCellObjectForFC(203, 19);
            if (colorValue != null) {
                hColor = TableUtils.toColor(colorValue);
            } else {
                hColor = null;
            }
            Float widthValue = (Float) tableSheet.getCellObjectForFC(203, 20);
            if (widthValue != null) {
                hWidth = widthValue;
            } else {
                hWidth = 0.0F;
            }
        } else {
            hWidth = 0.0F;
            hColor = null;
            hType = -2;
        }
        // inside vertical borders of the table
        Integer verticalType = (Integer) tableSheet.getCellObjectForFC(203, 21);
        int vType;
        Color vColor = null;
        float vWidth;
        if (verticalType != null && verticalType.intValue() != -2) {
            vType = verticalType;
            Integer colorValue = (Integer) tableSheet.getCellObjectForFC(203, 22);
            if (colorValue != null) {
                vColor = TableUtils.toColor(colorValue);
            }
            Float widthValue = (Float) tableSheet.getCellObjectForFC(203, 23);
            if (widthValue != null) {
                vWidth = widthValue;
            } else {
                vWidth = 0.0F;
            }
        } else {
            vWidth = 0.0F;
            vColor = null;
            vType = -2;
        }
        if (attr.hasTopB && attr.tbType != -1) {
            styleWriter.addBorder(attr.tbColor, attr.tbType, attr.tbWidth, value, "border-top");
        } else if (tableAttr == null) {
            value.addAttribute("border-top", "none");
        } else if (row == 0 && !spaced) {
            if (tableAttr.hasTopB) {
                styleWriter.addBorder(tableAttr.tbColor, tableAttr.tbType, tableAttr.tbWidth, value, "border-top");
            }
        } else {
            styleWriter.addBorder(hColor, hType, hWidth, value, "border-top");
        }
        if (attr.hasLeftB && attr.lbType != -1) {
            styleWriter.addBorder(attr.lbColor, attr.lbType, attr.lbWidth, value, "border-left");
        } else if (tableAttr == null) {
            value.addAttribute("border-left", "none");
        } else if (column == 0 && !spaced) {
            if (tableAttr.hasLeftB) {
                styleWriter.addBorder(tableAttr.lbColor, tableAttr.lbType, tableAttr.lbWidth, value, "border-left");
            }
        } else {
            styleWriter.addBorder(vColor, vType, vWidth, value, "border-left");
        }
        if (attr.hasBottomB && attr.bbType != -1) {
            styleWriter.addBorder(attr.bbColor, attr.bbType, attr.bbWidth, value, "border-bottom");
        } else if (tableAttr == null) {
            value.addAttribute("border-bottom", "none");
        } else if (nextRow == rowCount && !spaced) {
            if (tableAttr.hasBottomB) {
                styleWriter.addBorder(tableAttr.bbColor, tableAttr.bbType, tableAttr.bbWidth, value,
                        "border-bottom");
            }
        } else {
            styleWriter.addBorder(hColor, hType, hWidth, value, "border-bottom");
        }
        if (attr.hasRightB && attr.rbType != -1) {
            styleWriter.addBorder(attr.rbColor, attr.rbType, attr.rbWidth, value, "border-right");
        } else {
            if (tableAttr == null) {
                value.addAttribute("border-right", "none");
                return;
            }
            if (nextColumn == lastColumn && !spaced) {
                if (!tableAttr.hasRightB) {
                    return;
                }
                styleWriter.addBorder(tableAttr.rbColor, tableAttr.rbType, tableAttr.rbWidth, value,
                        "border-right");
            } else {
                styleWriter.addBorder(vColor, vType, vWidth, value, "border-right");
            }
        }
    }

    private Element addRunStyle(Element element, AttributeSet2 attributes) {
        DefaultIValue value = new DefaultIValue();
        ExportContext writer = this.styleWriter;
        writer.addRunStyle(attributes, writer.paragraphAttr, value);
        if (value.size() > 0) {
            value.setQuoteStrategy(2);
            element.add(new CompoundAttribute("style", value));
        }
        int[] revision = styleManager.getRevision(attributes);
        if (revision != null) {
            int revisionCount = styleManager.getRevisionCount(revision);
            element = element.addElement("SPAN");
            for (int i = 0; i < revisionCount; i++) {
                int revisionType = styleManager.getRevisionType(revision, i);
                String time = BookmarkSupport.formatDate(styleManager.getRevisionTime(revision, i), false, calendar);
                String revisionAuthor = styleManager.getRevisionAuthor(revision, i);
                if (revisionType == 2) {
                    element.addAttribute("class", "msoDel");
                    element = element.addElement("DEL");
                    element.addAttribute("cite", "mailto:" + revisionAuthor);
                    element.addAttribute("datetime", time);
                    hasDeletions = true;
                } else if (revisionType == 1) {
                    element.addAttribute("class", "msoIns");
                    element = element.addElement("INS");
                    element.addAttribute("cite", "mailto:" + revisionAuthor);
                    element.addAttribute("datetime", time);
                    hasInsertions = true;
                } else if (revisionType == 12) {
                    hasPropertyChanges = true;
                }
            }
        }
        return element;
    }

    private void writeComments(Element element) {
        Branch branch = element.addElement("DIV");
        Element rule = branch.addElement("hr");
        rule.addAttribute("class", "msocomoff");
        rule.addAttribute("align", "left");
        rule.addAttribute("size", "1");
        rule.addAttribute("width", "33%");
        int size = comments.size();
        for (int i = 0; i < size; i++) {
            ShapeObject comment = comments.get(i);
            if (comment.getDataByPointer() != null) {
                Element text = branch.addElement("DIV").addElement("DIV");
                int number = i + 1;
                String numberText = Integer.toString(number);
                text.addAttribute("id", "_com_" + numberText);
                text.addAttribute("class", "msocomtxt");
                text.addAttribute("onmouseover", "msoCommentShow('_anchor_" + numberText + "','_com_" + numberText + "')");
                text.addAttribute("onmouseout", "msoCommentHide('_com_" + numberText + "')");
                text.addElement("a").addAttribute("name", "_msocom_" + number);
                commentIndex = i;
                if ((commentLabel = commentInitials.get(i)) == null) {
                    commentLabel = "u";
                }
                commentLabel = "[" + commentLabel + Integer.toString(number) + "]";
                writeTextObject(comment, text, 7);
            }
        }
    }

    private void writeCommentSegments(Element element, Element2 run, long offset, long segmentStart) {
        int size = commentSegments.size();
        int i = 0;
        while (i < size) {
            String segment = commentSegments.elementAt(i);
            if (i <= 0) {
                segmentStart = offset;
            }
            long segmentEnd = segmentStart + segment.length();
            writeCollapsedComments(element, segmentStart);
            Element anchored = openCommentAnchors(element, segmentStart, segmentEnd);
            writeSegment(anchored, segmentStart, run, null);
            writeCommentAnchors(openRun(element, run.getAttributes()), segmentEnd);
            try {
                for (; segment.length() > 0 && segment.charAt(0) == '\u0007'; segment = segment.substring(1)) {
                }
                if (segment.length() > 0) {
                    writeWithBookmarks(anchored, run, segmentStart, segment);
                }
            } catch (Exception e) {
                FcShapeLayout.logException(e);
            }
            int nestedCount = nestedAnchorOffsets.size();
            for (int j = 0; j < nestedCount; j++) {
                anchorOffsets.addElement(nestedAnchorOffsets.get(j));
                anchorIndices.add(nestedAnchorIndices.get(j));
            }
            nestedAnchorOffsets.clear();
            nestedAnchorIndices.clear();
            i++;
            offset = segmentStart;
            segmentStart = segmentEnd;
        }
        updateCommentState();
    }

    private Element openCommentAnchors(Element element, long start, long end) {
        if (commentStarts.size() > 0) {
            int i = 0;
            int size = commentStarts.size();
            while (i < size) {
                if (start == commentStarts.elementAt(i).longValue() && end <= commentEnds.elementAt(i).longValue()) {
                    commentIndices.get(i);
                    element = element.addElement(styleWriter.inHyperlink ? "SPAN" : "a");
                    nestedAnchorOffsets.addElement(commentEnds.get(i));
                    nestedAnchorIndices.add(commentIndices.get(i));
                    commentStarts.remove(i);
                    commentEnds.remove(i);
                    commentIndices.remove(i);
                    size--;
                    continue;
                }
                i++;
            }
        }
        return element;
    }

    private Element writeCommentAnchors(Element element, long offset) {
        int size = anchorOffsets.size();
        int nestedCount = nestedAnchorOffsets.size();
        if (size > 0 || nestedCount > 0) {
            Element anchor = null;
            int i = 0;
            while (true) {
                String tag = "a";
                if (i >= size) {
                    break;
                }
                if (offset == anchorOffsets.elementAt(i).longValue()) {
                    int index = anchorIndices.get(i);
                    if (styleWriter.inHyperlink) {
                        tag = "SPAN";
                    }
                    anchor = element.addElement(tag);
                    anchor.addAttribute("class", "msocomanchor");
                    anchor.addAttribute("id", "_anchor_".concat(Integer.toString(anchorIndices.get(i) + 1)));
                    int number = index + 1;
                    anchor.addAttribute("onmouseover",
                            "msoCommentShow('_anchor_" + Integer.toString(number) + "','_com_" + Integer.toString(number) + "')");
                    anchor.addAttribute("onmouseout", "msoCommentHide('_com_" + Integer.toString(number) + "')");
                    anchor.addAttribute("href", "#_msocom_" + Integer.toString(number));
                    String initials = commentInitials.get(index);
                    anchor.addText("[" + (initials == null ? "u" : initials) + Integer.toString(number) + "]");
                    anchorOffsets.remove(i);
                    anchorIndices.remove(i);
                    size--;
                    continue;
                }
                i++;
            }
            for (int j = 0; j < nestedCount; j++) {
                if (offset == nestedAnchorOffsets.elementAt(j).longValue()) {
                    int index = nestedAnchorIndices.get(j);
                    anchor = (anchor == null ? element : anchor).addElement("a");
                    anchor.addAttribute("class", "msocomanchor");
                    int number = index + 1;
                    anchor.addAttribute("id", "_anchor_".concat(Integer.toString(number)));
                    anchor.addAttribute("onmouseover",
                            "msoCommentShow('_anchor_" + Integer.toString(number) + "','_com_" + Integer.toString(number) + "')");
                    anchor.addAttribute("onmouseout", "msoCommentHide('_com_" + Integer.toString(number) + "')");
                    anchor.addAttribute("href", "#_msocom_" + Integer.toString(number));
                    String initials = commentInitials.get(index);
                    if (initials == null) {
                        initials = "u";
                    }
                    anchor.addText("[" + initials + Integer.toString(number) + "]");
                }
            }
            return element;
        }
        return element;
    }

    private Element writeSegment(Element element, long offset, Element2 run, String text) {
        if (text != null) {
            try {
                writeWithBookmarks(element, run, offset, text);
            } catch (Exception e) {
                FcShapeLayout.logException(e);
            }
        }
        return element;
    }

    private void writeCommentedRun(Element element, Element2 run, long offset, String text) {
        long end = text.length() + offset;
        if ((commentSegments = BookmarkSupport.splitAtPositions(text, offset, end, commentBoundaries)) == null) {
            commentSegments = new Vector<>();
        }
        if (commentSegments.size() < 2) {
            commentSegments.addElement(text);
        }
        updateCommentState();
        writeCommentSegments(element, run, offset, end);
        commentSegments.clear();
    }

    private void writeSpacedText(Element element, String text, boolean symbol, int lineBreakClear) {
        boolean backLink = writeCommentBackLink;
        if (!backLink && !skipCommentMark) {
            int indexOf = text.indexOf(32);
            if (indexOf >= 0) {
                int length = text.length();
                int start = 0;
                while (indexOf >= 0 && start < length) {
                    writeChars(element, text.substring(start, indexOf), symbol, lineBreakClear);
                    start = indexOf + 1;
                    if (start != length) {
                        if (text.charAt(start) == ' ') {
                            while (++start < length && text.charAt(start) == ' ') {
                            }
                            element.addText(text.substring(indexOf, start - 1));
                            element.addText(" ", false);
                            atLineStart = false;
                        } else if (!atLineStart) {
                            element.addText(" ", false);
                        } else {
                            element.addText(" ");
                            atLineStart = false;
                        }
                        indexOf = text.indexOf(32, start);
                        continue;
                    }
                    if (atLineStart) {
                        element.addText(" ");
                        atLineStart = false;
                    } else {
                        element.addText(" ", false);
                    }
                    break;
                }
                if (start >= length) {
                    return;
                }
                text = text.substring(start, length);
            }
            writeChars(element, text, symbol, lineBreakClear);
            return;
        }
        if (backLink) {
            Element link = element.addElement("a");
            link.addAttribute("href", "#_msoanchor_" + (commentIndex + 1));
            link.addAttribute("class", "msocomoff");
            link.addText(commentLabel);
            writeCommentBackLink = false;
            return;
        }
        if (skipCommentMark) {
            skipCommentMark = false;
            if (text.length() == 1 && text.charAt(0) == '\u0007') {
                return;
            }
            writeSpacedText(element, text, symbol, lineBreakClear);
        }
    }

    private void writeEndNotes(Element element) throws Exception {
        mode = 2;
        Element div = element.addElement("DIV");
        div.addElement("BR").addAttribute("clear", "all");
        Element rule = div.addElement("hr");
        rule.addAttribute("align", "left");
        rule.addAttribute("size", "1");
        rule.addAttribute("width", "33%");
        this.endNoteIndex = 0;
        while (true) {
            int index = this.endNoteIndex;
            if (index >= endNoteCount) {
                return;
            }
            endNoteLinkPending = true;
            Vector<Element2> notes = this.endNotes;
            this.endNoteIndex = index + 1;
            writeSection(div, (ComposeElement) notes.get(index), this.endNoteIndex);
        }
    }

    private void writeSections(Element element) throws Exception {
        Object[] sections = sysSheet.getSingleRowObjectForFC(101);
        int sectionCount = document.getSectionCount();
        int i = 0;
        while (i < sectionCount && sections[i] != null) {
            if (i > 0) {
                writeSectionBreak(element, (ComposeElement) sections[i]);
            }
            ComposeElement section = (ComposeElement) sections[i];
            i++;
            writeSection(element, section, i);
        }
    }

    private void writeSection(Element element, ComposeElement section, int number) throws Exception {
        Element div = element.addElement("DIV");
        int currentMode = this.mode;
        if (currentMode == 0) {
            div.addAttribute("class", "Section" + number);
            writePageStyle(section, number);
            if (styleWriter.sectionStyle.size() > 0) {
                div.add(new CompoundAttribute("style", styleWriter.sectionStyle));
                styleWriter.sectionStyle = new DefaultIValue();
            }
        } else {
            StringBuilder builder;
            String prefix;
            if (currentMode == 1) {
                builder = new StringBuilder();
                prefix = "ftn";
                div.addAttribute("id", builder.append(prefix).append(number).toString());
            } else if (currentMode == 2) {
                builder = new StringBuilder();
                prefix = "edn";
                div.addAttribute("id", builder.append(prefix).append(number).toString());
            }
        }
        // the section body goes to a temporary file that the final writer pulls in
        String tempPath = TempFiles.createTempPath(".tmp");
        FileOutputStream stream = new FileOutputStream(tempPath);
        HTMLWriter writer = new HTMLWriter(stream, format);
        int startParaRow = section.getStartParaRow(document);
        int endParaRow = section.getEndParaRow(document);
        for (; startParaRow < endParaRow; startParaRow++) {
            Object[] row = sysSheet.getSingleRowObjectForFC(startParaRow);
            if (this.mode == 0 && startParaRow == endParaRow - 1 && sysSheet.getColumnCount(startParaRow) == 2
                    && row[1] != null) {
                String text = ((Element2) row[1]).getText();
                if (text.length() == 1 && text.charAt(0) == '\f') {
                    break;
                }
            }
            writeRowTo(div, row, sysSheet.getColumnCount(startParaRow), writer);
        }
        div.addText("#RefFile@noEncode" + tempPath);
        writer.flush();
        writer.dispose();
    }

    private void writeRow(Element element, Object[] row, int count) {
        writeRowTo(element, row, count, null);
    }

    private void writeRowTo(Element element, Object[] row, int count, HTMLWriter writer) {
        if (row[0] == null) {
            return;
        }
        if (TableUtils.isTableElement((Element2) row[0], document)) {
            writeTable(element, row, writer);
            return;
        }
        writeParagraph(element, row, count, writer, false);
    }

    private void writeParagraph(Element element, Object[] row, int count, HTMLWriter writer, boolean afterTable) {
        try {
            ParagraphElement para = paragraph = (ParagraphElement) row[0];
            this.styleWriter.paragraphAttr = para.getAttributes();
            ExportContext writerStyle = this.styleWriter;
            writerStyle.rightToLeft = styleManager.getDirection(writerStyle.paragraphAttr) == 1;
            if (count > 1) {
                ExportContext style = this.styleWriter;
                style.fontSize = styleManager.getFontSize((Element2) row[1], style.paragraphAttr);
                style.charZoom = styleManager.getCharZoom((Element2) row[1], style.paragraphAttr);
                style.charSpace = styleManager.getCharSpace((Element2) row[1], style.paragraphAttr);
                style.lastRunAttr = ((Element2) row[count - 1]).getAttributes();
            }
            Element block = openParagraph(element, this.styleWriter.paragraphAttr, paragraph.getStartOffset(document));
            Element anchor;
            if (mode == 1) {
                if (footNoteLinkPending) {
                    footNoteLinkPending = false;
                    anchor = block.addElement("a");
                    anchor.addAttribute("href", "#_ftnref" + footNoteIndex);
                    anchor.addAttribute("name", "_ftn" + footNoteIndex);
                    anchor.addAttribute("title", "");
                }
            } else if (mode == 2 && endNoteLinkPending) {
                endNoteLinkPending = false;
                anchor = block.addElement("a");
                anchor.addAttribute("href", "#_ednref" + endNoteIndex);
                anchor.addAttribute("name", "_edn" + endNoteIndex);
                anchor.addAttribute("title", "");
            }
            long startOffset = paragraph.getStartOffset(document);
            if (count == 2) {
                if (row[1] == null) {
                    return;
                }
                String text = ((Element2) row[1]).getText();
                if (text.length() == 1) {
                    char charAt = text.charAt(0);
                    if (charAt == '\r' || charAt == '\n') {
                        emptyParagraph = true;
                        skipEmptyParagraphSpace = afterTable;
                    }
                }
            }
            int last = count - 1;
            atLineStart = true;
            tabCount = 0;
            for (int i = 1; i < count && row[i] != null; i++) {
                if (i == last) {
                    lastRun = true;
                }
                String text = ((Element2) row[i]).getText();
                writeVisibleRun(block, (Element2) row[i], startOffset, text);
                startOffset += (long) text.length();
            }
            atLineStart = false;
            lastRun = false;
            emptyParagraph = false;
            skipEmptyParagraphSpace = false;
            tabOffsets = null;
            tabWidths = null;
            tabPositions = null;
            if (writer != null) {
                if (needClearBreak) {
                    block.addElement("BR").addAttribute("clear", "all");
                }
                writer.write(block, true);
                writer.flush();
                element.remove(block);
            }
            needClearBreak = false;
        } catch (Exception e) {
            atLineStart = false;
            lastRun = false;
            emptyParagraph = false;
            skipEmptyParagraphSpace = false;
            needClearBreak = false;
            FcShapeLayout.logException(e);
        }
    }

    private void writeTable(Element element, Object[] row, HTMLWriter writer) {
        boolean spaced;
        DCellAttr tableAttr;
        float[] widths;
        String tablePadding;
        boolean percentWidth;
        Element headerGroup;
        Element table;
        boolean irregular;
        Vector mergeRanges;
        IntList spans;
        Worksheet sheet;
        int rowCount;
        Table grid;
        DoorsSheet tableSheet;
        int columnCount;
        Element outer;
        try {
            int tableIndex = AttributeUtil.getAttr(((Element2) row[0]).getOtherAttr(), 16048);
            if (tableIndex < 0 || tableIndex > auxSheet.getColumnCount(89)) {
                return;
            }
            Object gridObject = auxSheet.getCellObjectForFC(89, tableIndex);
            if (!(gridObject instanceof Table)) {
                return;
            }
            grid = (Table) gridObject;
            DoorsWorkbook doorsBook = book;
            if (doorsBook == null) {
                return;
            }
            if (spreadsheetBook == null && (spreadsheetBook = doorsBook.getSpreadsheetBook()) == null) {
                return;
            }
            int sheetID = grid.getSheetID();
            sheet = spreadsheetBook.getSheet(sheetID);
            if (sheet == null) {
                return;
            }
            tableSheet = sheet.getAuxSheet();
            if (tableSheet == null) {
                return;
            }
            if (cellAttrs == null) {
                cellAttrs = spreadsheetBook.getLibSet();
            }
            mergeRanges = sheet.getMergeVector() != null ? (Vector) sheet.getMergeVector().clone() : null;
            AttributeSet2 attributes = ((Element2) row[0]).getAttributes();
            rowCount = grid.getRowCount();
            columnCount = grid.getColCount() - 1;
            widths = new float[columnCount];
            for (int i = 0; i < columnCount; i++) {
                int colWidth = sheet.getColExtAttrIndex(i, 16263);
                if (Integer.MAX_VALUE == colWidth) {
                    colWidth = 25000;
                }
                widths[i] = colWidth / 1000.0F;
            }
            boolean rightToLeft = styleManager.getDirection(attributes) == 1;
            boolean needRaoPai = styleManager.isNeedRaoPai(attributes);
            int align = BookmarkSupport.getRowAlignIndex(attributes, tableSheet, rightToLeft, document, styleManager);
            if (align == 1) {
                outer = element.addElement("DIV");
                outer.addAttribute("align", "center");
                table = outer.addElement("table");
            } else if (align != 2) {
                outer = element.addElement("table");
                table = outer;
            } else {
                outer = element.addElement("DIV");
                outer.addAttribute("align", "right");
                table = outer.addElement("table");
            }
            Integer spacing = (Integer) tableSheet.getCellObjectForFC(203, 0);
            if (spacing != null && spacing.intValue() != 0) {
                spaced = true;
            } else {
                spaced = false;
            }
            int[] padding = BookmarkSupport.getCellPadding(tableSheet);
            tableAttr = cellAttrs.getCellAttrByIndex(sheet.getAttrIndex());
            tablePadding = addTableAttributes(table, tableSheet, sheet, align, padding, attributes, grid, needRaoPai,
                    spaced);
            spans = new IntList();
            percentWidth = "1".equals(tableSheet.getCellObjectForFC(203, 12));
            headerGroup = null;
            irregular = false;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
            return;
        }
        try {
            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                boolean headerRow = sheet.getRowExtAttrIndex(rowIndex, 16262) == 1;
                if (rowIndex == 0 && headerRow) {
                    headerGroup = table.addElement("THEAD");
                }
                DefaultIValue rowStyle = new DefaultIValue();
                Element tr;
                if (headerGroup != null && headerRow) {
                    tr = addTableRow(headerGroup, rowIndex, sheet, rowStyle);
                } else {
                    tr = addTableRow(table, rowIndex, sheet, rowStyle);
                    headerGroup = null;
                }
                int cellEnd = BookmarkSupport.getRowColumnEnd(rowIndex, columnCount, sheet);
                DCellAttr leadingAttr = null;
                DefaultIValue leadingStyle = null;
                int column = 0;
                int skippedMerged = 0;
                boolean cellWritten = false;
                boolean zeroLeading = false;
                int leadingRow = -1;
                boolean started = false;
                DCellAttr trailingAttr;
                DefaultIValue trailingStyle;
                int trailingRow;
                while (true) {
                    if (column >= columnCount) {
                        trailingAttr = null;
                        trailingStyle = null;
                        trailingRow = -1;
                        break;
                    }
                    CellModel cell = sheet.getCell(rowIndex, column);
                    if (cell == null || !(TableUtils.getCellElement(sheet, rowIndex, column) instanceof ComposeElement)
                            || column >= cellEnd) {
                        if (started) {
                            if (cell != null && column < cellEnd) {
                                column++;
                                continue;
                            }
                            // fill the rest of an irregular row with one empty cell
                            int trailingWidth = 0;
                            for (int i = column; i < columnCount; i++) {
                                trailingWidth += (int) (widths[i] * Units.pixelsPerPoint);
                            }
                            trailingStyle = addSpacerCell(tr, trailingWidth, columnCount - column);
                            trailingRow = rowIndex + 1;
                            trailingAttr = null;
                            boolean bordered = false;
                            if (trailingRow < rowCount) {
                                try {
                                    TableCell gridCell = grid.getCellForGrid(trailingRow, column);
                                    if (gridCell != null && !gridCell.isFormula()
                                            && BookmarkSupport.getRowColumnEnd(trailingRow, columnCount, sheet) == columnCount) {
                                        trailingAttr = TableUtils.getCellAttr(sheet, gridCell.getRange().getStartRow(),
                                                gridCell.getRange().getStartColumn());
                                        bordered = true;
                                    }
                                } catch (Exception e) {
                                    FcShapeLayout.logException(e);
                                }
                            }
                            if (!bordered) {
                                trailingStyle = null;
                                trailingAttr = null;
                                trailingRow = -1;
                            }
                            irregular = true;
                            break;
                        }
                        column++;
                        if (cell != null && cellAttrs.getCellAttrByIndex(cell.getAttrIndex()) != null
                                && cellAttrs.getCellAttrByIndex(cell.getAttrIndex()).isMerge) {
                            skippedMerged++;
                        }
                    } else {
                        DCellAttr cellAttr = cellAttrs.getCellAttrByIndex(cell.getAttrIndex());
                        if (!started) {
                            int leading = column - skippedMerged;
                            if (leading > 0) {
                                // leading empty cell for rows that start later than the first column
                                int leadingWidth = 0;
                                for (int i = 0; i < leading; i++) {
                                    leadingWidth += (int) (widths[i] * Units.pixelsPerPoint);
                                }
                                if (leadingWidth == 0) {
                                    zeroLeading = true;
                                }
                                DefaultIValue spacerStyle = addSpacerCell(tr, leadingWidth, leading);
                                int nextRow = rowIndex + 1;
                                if (nextRow < rowCount) {
                                    int previousColumn = column - 1;
                                    try {
                                        TableCell gridCell = grid.getCellForGrid(nextRow, previousColumn);
                                        if (gridCell != null && !gridCell.isFormula()
                                                && BookmarkSupport.getRowStartColumn(nextRow, columnCount, sheet) == 0) {
                                            leadingAttr = TableUtils.getCellAttr(sheet, gridCell.getRange().getStartRow(),
                                                    gridCell.getRange().getStartColumn());
                                            leadingStyle = spacerStyle;
                                            leadingRow = nextRow;
                                        }
                                    } catch (Exception e) {
                                        FcShapeLayout.logException(e);
                                    }
                                }
                                started = true;
                                irregular = true;
                            } else {
                                started = true;
                            }
                        }
                        if (cellAttr == null) {
                            cellAttr = new DCellAttr();
                        }
                        if (mergeRanges != null && cellAttr.setMerge && cellAttr.isMerge) {
                            int size = mergeRanges.size();
                            int i = 0;
                            boolean handled;
                            while (true) {
                                if (i >= size) {
                                    handled = false;
                                    break;
                                }
                                BasicRange range = (BasicRange) mergeRanges.get(i);
                                if (range != null && column == range.getStartColumn()) {
                                    int endColumn = range.getEndColumn() + 1;
                                    int startRow = range.getStartRow();
                                    if (rowIndex == startRow) {
                                        float spanWidth = 0.0F;
                                        for (int j = column; j < endColumn; j++) {
                                            spanWidth += widths[j];
                                        }
                                        CellModel lastCell = sheet.getCell(range.getEndRow(), column);
                                        if (lastCell != null) {
                                            DCellAttr lastAttr = cellAttrs.getCellAttrByIndex(lastCell.getAttrIndex());
                                            if (lastAttr != null) {
                                                cellAttr = (DCellAttr) cellAttr.clone();
                                                cellAttr.hasBottomB = lastAttr.hasBottomB;
                                                cellAttr.bbColor = lastAttr.bbColor;
                                                cellAttr.bbType = lastAttr.bbType;
                                                cellAttr.bbWidth = lastAttr.bbWidth;
                                            }
                                        }
                                        cellAttr = BookmarkSupport.getMergedAttr(cellAttr, cellAttrs, sheet, rowIndex,
                                                range.getEndColumn());
                                        writeCell(tr, tableSheet, sheet, rowIndex, column, rowCount, cellEnd, cellAttr,
                                                range, spanWidth, percentWidth, spaced, tablePadding, tableAttr);
                                        if (!irregular && range.getColumnCount() > 1) {
                                            int pairCount = spans.size() / 2;
                                            for (int j = 0; j < pairCount; j++) {
                                                if (column > spans.get(2 * j) && column < spans.get(2 * j + 1)
                                                        || endColumn > spans.get(2 * j) && endColumn < spans.get(2 * j + 1)) {
                                                    spans.clear();
                                                    irregular = true;
                                                    spans = null;
                                                    break;
                                                }
                                            }
                                            if (!irregular) {
                                                spans.add(column);
                                                spans.add(endColumn);
                                            }
                                        }
                                        column += range.getColumnCount();
                                        if (startRow == range.getEndRow()) {
                                            mergeRanges.remove(i);
                                            cellWritten = true;
                                        }
                                        handled = true;
                                        break;
                                    }
                                    if (rowIndex > startRow && rowIndex < range.getEndRow()) {
                                        column = range.getColumnCount() + column;
                                        handled = true;
                                        break;
                                    }
                                    if (rowIndex == range.getEndRow()) {
                                        column = range.getColumnCount() + column;
                                        mergeRanges.remove(i);
                                        handled = true;
                                        break;
                                    }
                                }
                                i++;
                            }
                            if (!handled) {
                                DCellAttr plainAttr = (DCellAttr) cellAttr.clone();
                                plainAttr.isMerge = false;
                                plainAttr.setMerge = false;
                                writeCell(tr, tableSheet, sheet, rowIndex, column, rowCount, cellEnd, plainAttr, null,
                                        widths[column], percentWidth, spaced, tablePadding, tableAttr);
                                column++;
                                cellWritten = true;
                            }
                        } else {
                            int nextColumn = column + 1;
                            writeCell(tr, tableSheet, sheet, rowIndex, column, rowCount, cellEnd, cellAttr, null,
                                    widths[column], percentWidth, spaced, tablePadding, tableAttr);
                            column = nextColumn;
                            cellWritten = true;
                        }
                    }
                }
                if (!cellWritten || zeroLeading) {
                    addEmptyCell(tr);
                }
                if (rowStyle.size() > 0) {
                    rowStyle.setQuoteStrategy(2);
                    tr.add(new CompoundAttribute("style", rowStyle));
                }
                if (leadingStyle != null || trailingStyle != null) {
                    try {
                        DCellAttr defaultAttr = cellAttrs.getCellAttrByIndex(sheet.getAttrIndex());
                        if (defaultAttr == null) {
                            defaultAttr = BookmarkSupport.getDefaultAttr(tableSheet);
                        }
                        Integer borderTypeValue = (Integer) tableSheet.getCellObjectForFC(203, 18);
                        int borderType;
                        Color color;
                        float borderWidth = 0.0F;
                        if (borderTypeValue != null && borderTypeValue.intValue() != -2) {
                            borderType = borderTypeValue;
                            Integer colorValue = (Integer) tableSheet.getCellObjectForFC(203, 19);
                            color = colorValue != null ? TableUtils.toColor(colorValue.intValue()) : null;
                            Float widthValue = (Float) tableSheet.getCellObjectForFC(203, 20);
                            if (widthValue != null) {
                                borderWidth = widthValue;
                            }
                        } else {
                            borderType = -2;
                            color = null;
                        }
                        if (leadingStyle != null && leadingAttr != null) {
                            if (leadingAttr.hasTopB && leadingAttr.tbType != -1) {
                                styleWriter.addBorder(leadingAttr.tbColor, leadingAttr.tbType, leadingAttr.tbWidth,
                                        leadingStyle, "border-bottom");
                            } else if (defaultAttr != null) {
                                if (leadingRow == 0 && !spaced) {
                                    if (defaultAttr.hasTopB) {
                                        styleWriter.addBorder(defaultAttr.tbColor, defaultAttr.tbType,
                                                defaultAttr.tbWidth, leadingStyle, "border-bottom");
                                    }
                                } else {
                                    styleWriter.addBorder(color, borderType, borderWidth, leadingStyle, "border-bottom");
                                }
                            }
                        }
                        if (trailingStyle != null && trailingAttr != null) {
                            if (trailingAttr.hasTopB && trailingAttr.tbType != -1) {
                                styleWriter.addBorder(trailingAttr.tbColor, trailingAttr.tbType, trailingAttr.tbWidth,
                                        trailingStyle, "border-bottom");
                            } else if (defaultAttr != null) {
                                if (trailingRow == 0 && !spaced) {
                                    if (defaultAttr.hasTopB) {
                                        styleWriter.addBorder(defaultAttr.tbColor, defaultAttr.tbType,
                                                defaultAttr.tbWidth, trailingStyle, "border-bottom");
                                    }
                                } else {
                                    styleWriter.addBorder(color, borderType, borderWidth, trailingStyle, "border-bottom");
                                }
                            }
                        }
                    } catch (Exception e) {
                        FcShapeLayout.logException(e);
                    }
                }
            }
            Branch branch = table;
            if (irregular) {
                // hidden row that fixes the column widths
                Element widthRow = branch.addElement("tr");
                widthRow.addAttribute("height", "0");
                DefaultIValue value = new DefaultIValue();
                value.setQuoteStrategy(2);
                value.addAttribute("border", "none");
                for (int i = 0; i < columnCount; i++) {
                    Element td = widthRow.addElement("td");
                    td.addAttribute("width", Integer.toString(Math.round(widths[i] * Units.pixelsPerPoint)));
                    td.add(new CompoundAttribute("style", value));
                }
            }
            if (writer != null) {
                writer.write(outer, true);
                writer.flush();
                element.remove(outer);
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void writeChars(Element element, String text, boolean symbol, int lineBreakClear) {
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char charAt = text.charAt(i);
            if (charAt == '\u000f') {
                flushText(element);
                Element br = element.addElement("BR");
                br.addAttribute("clear", "all");
                DefaultIValue value = new DefaultIValue();
                value.setQuoteStrategy(2);
                value.addAttribute("page-break-before", "always");
                br.add(new CompoundAttribute("style", value));
            } else if (charAt == '\u000e') {
                flushText(element);
                element.addElement("BR").addAttribute("clear", "all");
            } else if (charAt == '\u000b') {
                flushText(element);
                Element br = element.addElement("BR");
                if (lineBreakClear > 0 && lineBreakClear <= 3) {
                    br.addAttribute("clear", HtmlConstants.clearValues[lineBreakClear]);
                }
            } else {
                // symbol fonts use the private-use range
                if (symbol && charAt >= '\uf020' && charAt <= '\uf0ff') {
                    charAt -= 61440;
                }
                textBuffer.appendChar(charAt);
            }
        }
        flushText(element);
    }

    private void writeCell(Element element, DoorsSheet tableSheet, Worksheet sheet, int rowIndex, int column,
            int rowCount, int lastColumn, DCellAttr attr, BasicRange range, float width, boolean percentWidth,
            boolean spaced, String tablePadding, DCellAttr tableAttr) throws Exception {
        Element td = element.addElement("td");
        DefaultIValue value = new DefaultIValue();
        value.setQuoteStrategy(2);
        try {
            if (width > 0.0F) {
                td.addAttribute("width", Integer.toString(Math.round(Units.pixelsPerPoint * width)));
            }
            int cellWidth = sheet.getExtAttrIndex(rowIndex, column, 16265);
            if (cellWidth != Integer.MAX_VALUE && cellWidth > 0) {
                if (!percentWidth) {
                    int points = (int) BookmarkSupport.convertUnits(cellWidth);
                    value.addAttribute("width", (points > 1584000 ? 1584000 : points) / 1000.0F + "pt");
                } else {
                    float percent = (cellWidth > 100000 ? 100000 : cellWidth) / 1000.0F;
                    value.addAttribute("width", percent + "%");
                    td.addAttribute("width", Math.round(percent) + "%");
                }
            }
            int nextColumn = column + 1;
            int nextRow = rowIndex + 1;
            if (range != null) {
                int columnCount = range.getColumnCount();
                if (columnCount > 1) {
                    td.addAttribute("colspan", Integer.toString(columnCount));
                    nextColumn = column + columnCount;
                }
                int spanRows = range.getRowCount();
                if (spanRows > 1) {
                    td.addAttribute("rowspan", Integer.toString(spanRows));
                    nextRow = rowIndex + spanRows;
                }
            }
            if (!attr.setWrap || !attr.isWrap) {
                td.addAttribute("nowrap", "");
            }
            int verAlign;
            if (attr.hasVerAlign) {
                verAlign = attr.verAlign;
            } else if (tableAttr != null && tableAttr.hasVerAlign) {
                verAlign = tableAttr.verAlign;
            } else {
                verAlign = 0;
            }
            td.addAttribute("valign", verAlign == 0 ? "top" : verAlign == 1 ? "middle" : "bottom");
            addCellFill(value, attr);
            addCellBorders(value, attr, tableAttr, column, rowIndex, lastColumn, rowCount, tableSheet, spaced,
                    nextColumn, nextRow);
            int paddingMode = sheet.getExtAttrIndex(rowIndex, column, 16267);
            String padding;
            boolean addPadding;
            if (paddingMode == 0) {
                String zero = "0";
                padding = new StringBuffer()
                        .append(attr.hasTopIndent ? Float.toString(BookmarkSupport.convertUnits(attr.topIndent) / 1000.0F) : "0")
                        .append("pt").append(" ")
                        .append(attr.hasRightIndent ? Float.toString(BookmarkSupport.convertUnits(attr.rightIndent) / 1000.0F) : "0")
                        .append("pt").append(" ")
                        .append(attr.hasBottomIndent ? Float.toString(BookmarkSupport.convertUnits(attr.bottomIndent) / 1000.0F) : "0")
                        .append("pt").append(" ")
                        .append(attr.hasLeftIndent ? Float.toString(BookmarkSupport.convertUnits(attr.leftIndent) / 1000.0F) : zero)
                        .append("pt").toString();
                addPadding = true;
            } else {
                padding = tablePadding;
                addPadding = tablePadding != null && tablePadding.length() > 0;
            }
            if (addPadding) {
                value.addAttribute("padding", padding);
            }
            if (attr.setFit) {
                if (attr.isFit) {
                    value.addAttribute("text-fit", "100%");
                }
            }
            if (attr.hasTextDirection) {
                int textDirection = attr.textDirection;
                if (textDirection == 1) {
                    value.addAttribute("layout-flow", "vertical-ideographic");
                } else if (textDirection == 4) {
                    value.addAttribute("layout-flow", "horizontal-ideographic");
                }
            } else if (tableAttr != null) {
                if (tableAttr.hasTextDirection) {
                    int textDirection = tableAttr.textDirection;
                    if (textDirection == 1) {
                        value.addAttribute("layout-flow", "vertical-ideographic");
                    } else if (textDirection == 4) {
                        value.addAttribute("layout-flow", "horizontal-ideographic");
                    }
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        } finally {
            td.add(new CompoundAttribute("style", value));
        }
        Object content = TableUtils.getCellElement(sheet, rowIndex, column);
        if (content instanceof BasicRange && tableSheet != null) {
            BasicRange cellRange = (BasicRange) content;
            int startRow = cellRange.getStartRow();
            int endRow = cellRange.getRowCount() + startRow;
            boolean afterTable = false;
            for (; startRow < endRow; startRow++) {
                Object[] cellRow = tableSheet.getSingleRowObjectForFC(startRow);
                int rowDataLength = tableSheet.getRowDataLength(startRow);
                if (cellRow[0] == null) {
                    return;
                }
                if (startRow == endRow - 1) {
                    cellEndOffset = ((ParagraphElement) cellRow[0]).getStartOffset(document);
                    int length = cellRow.length;
                    for (int i = 1; i < length; i++) {
                        Text text = (Text) cellRow[i];
                        if (text == null) {
                            break;
                        }
                        cellEndOffset += (long) text.length();
                    }
                }
                if (TableUtils.isTableElement((Element2) cellRow[0], document)) {
                    writeTable(td, cellRow, null);
                    if (startRow == endRow - 2) {
                        afterTable = true;
                    }
                } else {
                    writeParagraph(td, cellRow, rowDataLength, null, afterTable);
                }
                cellEndOffset = -1L;
            }
        }
    }

    private void writeText(Element element, Element2 run, long offset, String text) {
        AttributeSet2 attributes = run.getAttributes();
        boolean replaced = AttributeUtil.hasAttribute(attributes, 109, document);
        if (replaced && FontUtil.isSymbolFont(styleManager.getReplaceFontName(attributes))) {
            int length = text.length();
            for (int i = 0; i < length; i++) {
                Element span = element.addElement("SPAN");
                char charAt = text.charAt(i);
                if (charAt >= '\uf020' && charAt <= '\uf0ff') {
                    charAt -= 61440;
                }
                span.addText(String.valueOf(charAt));
            }
        } else {
            boolean hasTab = containsTab(text);
            if (hasTab && tabOffsets == null) {
                collectTabs(paragraph);
            }
            int lineBreakClear = AttributeUtil.hasAttribute(attributes, -630, document)
                    ? styleManager.getLBCOperand(attributes) : -1;
            if (hasTab) {
                writeTabbedText(offset, text, element, run, lineBreakClear);
            } else {
                writeSpacedText(element, text,
                        (!AttributeUtil.hasAttribute(attributes, -58, document) || !styleManager.isFarEastScript(attributes))
                        && FontUtil.isSymbolFont(styleManager.getLatinNameForFC(attributes)), lineBreakClear);
            }
        }
    }

    private Element addTableRow(Element element, int rowIndex, Worksheet sheet, DefaultIValue value) throws Exception {
        Element tr = element.addElement("tr");
        try {
            if (sheet.getRowExtAttrIndex(rowIndex, 16261) == 0) {
                value.addAttribute("page-break-inside", "avoid");
            }
            int rowHeight = sheet.getRowExtAttrIndex(rowIndex, 16260);
            if (rowHeight > 0 && rowHeight != Integer.MAX_VALUE) {
                value.addAttribute("height", BookmarkSupport.convertUnits(rowHeight) / 1000.0F + "pt");
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
        return tr;
    }

    private void writeTab(float width, Element element, int leader, Element2 run) {
        element.addAttribute("lang", "EN-US");
        if (leader > 0 && leader < 5) {
            element.addText(getTabLeader(styleManager.getFontSize(run, styleWriter.paragraphAttr), leader, width),
                    false);
        } else {
            element.addText(getTabLeader(styleManager.getFontSize(run, styleWriter.paragraphAttr), leader, width));
        }
        element.addText(" ", false);
    }

    private void addEmptyCell(Element element) {
        try {
            Element td = element.addElement("td");
            DefaultIValue value = new DefaultIValue();
            value.setQuoteStrategy(2);
            value.addAttribute("border", "none");
            td.add(new CompoundAttribute("style", value));
            td.addAttribute("width", "0");
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void writeElement(Element element, Element2 run, long offset, String text) throws Exception {
        Element target = element;
        String visible = text;
        AttributeSet2 attributes = run.getAttributes();
        int autoshape = styleManager.getAutoshape(attributes);
        if (styleManager.getPinYin(attributes) != null) {
            writeRuby(element, attributes, text);
        } else {
            boolean footNote;
            if (AttributeUtil.hasAttributeValue(attributes, 16040, 2, this.document)) {
                footNote = true;
            } else {
                WPDocument doc = this.document;
                if (!AttributeUtil.hasAttributeValue(attributes, 16040, 1, doc)) {
                    int layoutType = 6;
                    if (autoshape != -2) {
                        ShapeObject shape = (ShapeObject) auxSheet.getCellObjectForFC(49, autoshape);
                        if (shape != null) {
                            writeImage(shape.getLayoutType() == 6 ? openRun(element, attributes) : target, shape);
                        }
                        return;
                    }
                    if (hasTargets) {
                        int targetIndex = styleManager.getTarget(attributes);
                        if (targetIndex > 0) {
                            ShapeObject shape = BookmarkSupport.findShapeObject(auxSheet, this.document, targetIndex, offset);
                            if (shape != null) {
                                if (shape.getLayoutType() == 6) {
                                    target = openRun(element, attributes);
                                }
                                writeImage(target, shape);
                            }
                        }
                    }
                    AttributeSet2 paraAttr = styleWriter.paragraphAttr;
                    if (paraAttr != null && styleManager.getParaSpecialType(paraAttr) == -48) {
                        int paraWorkTable = styleManager.getParaWorkTable(styleWriter.paragraphAttr);
                        SheetTableView workTable = (SheetTableView) auxSheet.getCellObjectForFC(91, paraWorkTable);
                        if (workTable != null) {
                            ShapeObject shape = new SolidObject(auxSheet, 17, 1, null, null);
                            shape.setDataByPointer(workTable);
                            shape.setSize(workTable.getWPWidth(), workTable.getWPHeight());
                            if (styleManager.isNeedRaoPai(styleWriter.paragraphAttr)) {
                                layoutType = 0;
                            } else {
                                target = openRun(target, attributes);
                            }
                            shape.setLayoutType((byte) layoutType);
                            writeImage(target, shape);
                        }
                    }
                    if (emptyParagraph) {
                        Element span = openRun(target, attributes);
                        if (!skipEmptyParagraphSpace) {
                            span.addText(" ");
                        }
                        return;
                    }
                    int length = text.length();
                    if (lastRun && length > 0 && (text.endsWith(TextConstants.newlineString)
                            || text.endsWith(TextConstants.verticalTabString) || text.endsWith(TextConstants.bellString))) {
                        length--;
                        visible = text.substring(0, length);
                    }
                    Element span = openRun(target, attributes);
                    String direction;
                    if (!Bidi.requiresBidi(visible.toCharArray(), 0, length)
                            && (!AttributeUtil.hasAttribute(attributes, -145, this.document)
                            || styleManager.getTextBidiJoint(attributes) != 1)) {
                        if (styleWriter.rightToLeft) {
                            direction = "ltr";
                            span.addAttribute("dir", direction);
                        }
                    } else {
                        direction = "rtl";
                        span.addAttribute("dir", direction);
                    }
                    if (length > 0) {
                        atLineStart = atLineStart && visible.startsWith(" ");
                        writeText(span, run, offset, visible);
                    }
                    return;
                }
                footNote = false;
            }
            writeNotes(element, run, text, offset, footNote);
        }
    }

    private DefaultIValue addSpacerCell(Element element, int width, int columns) {
        Element td = element.addElement("td");
        DefaultIValue value = new DefaultIValue();
        value.setQuoteStrategy(2);
        try {
            td.addAttribute("width", Integer.toString(width));
            if (columns > 1) {
                td.addAttribute("colspan", Integer.toString(columns));
            }
            value.addAttribute("border", "none");
            value.addAttribute("padding", "0pt 0pt 0pt 0pt");
            Element p = td.addElement("p");
            p.addAttribute("class", "MsoNormal");
            p.addText(" ");
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        } finally {
            td.add(new CompoundAttribute("style", value));
        }
        return value;
    }

    private String copyResource(String path, boolean withFolder) {
        if (path != null && path.length() != 0) {
            String target = nextFileName(filesDir, path);
            HtmlUtils.copyFile(path, target, MainControl.isWeb);
            if (!withFolder) {
                return target.substring(target.lastIndexOf(File.separator) + 1);
            }
            return filesUrl + target.substring(target.lastIndexOf(File.separator) + 1);
        }
        return null;
    }

    private void collectTabViews(LayoutView view) {
        if (view == null) {
            return;
        }
        try {
            if (view.getType() != 0) {
                collectTabViews(view.getChildView());
            } else {
                recordTab(view);
            }
            collectTabViews(view.getNextView());
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void ensureFilesDir() {
        if (filesDirReady) {
            return;
        }
        File file = new File(filesDir);
        if (!file.exists()) {
            filesDirReady = file.mkdir();
        } else {
            filesDirReady = true;
        }
        if (filesUrl == null) {
            String dir = filesDir;
            String separator = File.separator;
            filesUrl = dir.substring(dir.lastIndexOf(separator) + 1, filesDir.lastIndexOf("."));
            filesUrl = (filesUrl = "." + separator + filesUrl + ".files" + separator).replaceAll(" ", "%20");
        }
    }

    private void writeFootNotes(Element element) throws Exception {
        mode = 1;
        Element div = element.addElement("DIV");
        div.addElement("BR").addAttribute("clear", "all");
        Element rule = div.addElement("hr");
        rule.addAttribute("align", "left");
        rule.addAttribute("size", "1");
        rule.addAttribute("width", "33%");
        this.footNoteIndex = 0;
        while (true) {
            int index = this.footNoteIndex;
            if (index >= footNoteCount) {
                return;
            }
            footNoteLinkPending = true;
            Vector<Element2> notes = footNotes;
            this.footNoteIndex = index + 1;
            writeSection(div, (ComposeElement) notes.get(index), this.footNoteIndex);
        }
    }

    private void dispose() {
        try {
            DoorsSheet sheet = auxSheet;
            if (sheet != null) {
                // drop objects created during the export
                int columnCount = sheet.getColumnCount(48);
                if (columnCount > shapeCount) {
                    columnCount--;
                    for (; columnCount >= shapeCount; columnCount--) {
                        auxSheet.delCellObject(48, columnCount);
                    }
                }
                int columnCount1 = auxSheet.getColumnCount(26);
                if (columnCount1 > objectCount) {
                    columnCount1--;
                    for (; columnCount1 >= objectCount; columnCount1--) {
                        auxSheet.delCellObject(26, columnCount1);
                    }
                }
            }
            sharedAttrLib = null;
            textBuffer = null;
            format = null;
            document = null;
            styleManager = null;
            head = null;
            sysSheet = null;
            auxSheet = null;
            book = null;
            spreadsheetBook = null;
            FileOutputStream stream = this.output;
            if (stream != null) {
                stream.close();
                this.output = null;
            }
            this.styleWriter.inHyperlink = false;
            hyperLink = null;
            hasBookmarks = false;
            if (bookmarkStarts != null) {
                bookmarkStarts.clear();
                bookmarkStarts = null;
            }
            if (bookmarkEnds != null) {
                bookmarkEnds.clear();
                bookmarkEnds = null;
            }
            if (bookmarkNames != null) {
                bookmarkNames.clear();
                bookmarkNames = null;
            }
            if (activeStarts != null) {
                activeStarts.clear();
                activeStarts = null;
            }
            if (activeEnds != null) {
                activeEnds.clear();
                activeEnds = null;
            }
            if (splitStarts != null) {
                splitStarts.clear();
                splitStarts = null;
            }
            if (splitEnds != null) {
                splitEnds.clear();
                splitEnds = null;
            }
            if (activeNames != null) {
                activeNames.clear();
                activeNames = null;
            }
            styleElement = null;
            if (styleCache != null) {
                styleCache.clear();
                styleCache = null;
            }
            if (footNotes != null) {
                footNotes.clear();
                footNotes = null;
            }
            if (endNotes != null) {
                endNotes.clear();
                endNotes = null;
            }
            if (styleWriter != null) {
                styleWriter.dispose();
                styleWriter = null;
            }
            hasInsertions = false;
            hasDeletions = false;
            hasPropertyChanges = false;
            if (commentStarts != null) {
                commentStarts.clear();
                commentStarts = null;
            }
            if (commentEnds != null) {
                commentEnds.clear();
                commentEnds = null;
            }
            if (anchorOffsets != null) {
                anchorOffsets.clear();
                anchorOffsets = null;
            }
            if (nestedAnchorOffsets != null) {
                nestedAnchorOffsets.clear();
                nestedAnchorOffsets = null;
            }
            if (nestedAnchorIndices != null) {
                nestedAnchorIndices.clear();
                nestedAnchorIndices = null;
            }
            if (commentBoundaries != null) {
                commentBoundaries.clear();
                commentBoundaries = null;
            }
            if (anchorIndices != null) {
                anchorIndices.clear();
                anchorIndices = null;
            }
            if (commentIndices != null) {
                commentIndices.clear();
                commentIndices = null;
            }
            if (commentSegments != null) {
                commentSegments.clear();
                commentSegments = null;
            }
            if (comments != null) {
                comments.clear();
                comments = null;
            }
            if (commentInitials != null) {
                commentInitials.clear();
                commentInitials = null;
            }
            if (commentTimes != null) {
                commentTimes.clear();
                commentTimes = null;
            }
            calendar = null;
            if (tabOffsets != null) {
                tabOffsets.clear();
                tabOffsets = null;
            }
            if (tabWidths != null) {
                tabWidths.clear();
                tabWidths = null;
            }
            if (tabPositions != null) {
                tabPositions.clear();
                tabPositions = null;
            }
            paragraph = null;
            commentLabel = null;
            outputFile = null;
            filesDir = null;
            filesUrl = null;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void writeHead(Element element) throws Exception {
        Element meta = (head = element.addElement("head")).addElement("meta");
        meta.addAttribute("http-equiv", "Content-Type");
        meta.addAttribute("content", TextConstants.htmlContentType, false);
        Element generator = head.addElement("meta");
        generator.addAttribute("name", "Generator");
        generator.addAttribute("content", "Microsoft Word 10".concat(" (filtered)"), false);
        String title = DoorsInfoAccessor.getTitle(book);
        if (!HtmlUtils.isNotEmpty(title)) {
            title = outputFile.getName();
            int lastIndexOf = title.lastIndexOf(46);
            if (lastIndexOf != -1) {
                title = title.substring(0, lastIndexOf);
            }
        }
        head.addElement("title").addText(title, false);
        initComments();
        Vector<ShapeObject> commentShapes = this.comments;
        if (commentShapes != null && commentShapes.size() > 0) {
            Element style = head.addElement("STYLE");
            style.addAttribute("id", "dynCom");
            style.addAttribute("type", "text/css");
            Element script = head.addElement("script");
            script.addAttribute("language", "JavaScript");
            script.addIFComment("")
                    .add(new DefaultCDATA("\n function msoCommentShow(anchor_id, com_id)\n{\n if(msoBrowserCheck()) \n        {\n       c = document.all(com_id);\n       if (null != c)\n            {\n         a = document.all(anchor_id);\n           var cw = c.offsetWidth;\n           var ch = c.offsetHeight;\n          var aw = a.offsetWidth;\n           var ah = a.offsetHeight;\n          var x  = a.offsetLeft;\n            var y  = a.offsetTop;\n           var el = a;\n           while (el.tagName != \"BODY\")\n               {\n             el = el.offsetParent;\n             x = x + el.offsetLeft;\n               y = y + el.offsetTop;\n             }\n         var bw = document.body.clientWidth;\n           var bh = document.body.clientHeight;\n          var bsl = document.body.scrollLeft;\n           var bst = document.body.scrollTop;\n           if (x + cw + ah / 2 > bw + bsl && x + aw - ah / 2 - cw >= bsl ) \n               { c.style.left = x + aw - ah / 2 - cw; }\n          else \n               { c.style.left = x + ah / 2; }\n           if (y + ch + ah / 2 > bh + bst && y + ah / 2 - ch >= bst ) \n               { c.style.top = y + ah / 2 - ch; }\n            else \n               { c.style.top = y + ah / 2; }\n         c.style.visibility = \"visible\";\n}  }   }\n function msoCommentHide(com_id) \n{\n   if(msoBrowserCheck())\n     {\n     c = document.all(com_id);\n       if (null != c)\n        {\n     c.style.visibility = \"hidden\";\n      c.style.left = -1000;\n       c.style.top = -1000;\n      } } \n}\n function msoBrowserCheck()\n{ ms = navigator.appVersion.indexOf(\"MSIE\");\n   vers = navigator.appVersion.substring(ms + 5, ms + 6);\n   ie4 = (ms > 0) && (parseInt(vers) >= 4);\n   return ie4;\n}\n if (msoBrowserCheck())\n{\n   document.styleSheets.dynCom.addRule(\".msocomanchor\",\"background: infobackground\");\n   document.styleSheets.dynCom.addRule(\".msocomoff\",\"display: none\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"visibility: hidden\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"position: absolute\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"top: -1000\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"left: -1000\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"width: 33%\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"background: infobackground\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"color: infotext\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-top: 1pt solid threedlightshadow\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-right: 2pt solid threedshadow\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-bottom: 2pt solid threedshadow\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-left: 1pt solid threedlightshadow\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"padding: 3pt 3pt 3pt 3pt\");\n}//"));
        }
        writeStyleSheets();
    }

    private void recordTab(LayoutView view) {
        if (((TextRunView4) view).isTab()) {
            if (tabOffsets == null) {
                tabOffsets = new Vector<>();
                tabWidths = new Vector<>();
                tabPositions = new Vector<>();
            }
            tabOffsets.add(Long.valueOf(view.getStartOffset(document)));
            tabWidths.add(Float.valueOf(view.getWidth()));
            tabPositions.add(Float.valueOf(view.getX()));
        }
    }

    private Element openHyperlink(Element element) {
        try {
            HyperLink link = hyperLink;
            String href = "";
            String title;
            if (link != null) {
                String relativeAddress = link.getRelativeAddress(outputPath);
                if (relativeAddress == null) {
                    relativeAddress = " ";
                }
                String tipText = hyperLink.getTipText();
                if (tipText != null && tipText.length() > 0) {
                    href = tipText;
                }
                int hyperlinkIndex = hyperLink.getHyperlinkIndex();
                if (hyperlinkIndex == 0 || hyperlinkIndex == 2) {
                    String hyperlinkAddress = hyperLink.getHyperlinkAddress();
                    if (hyperlinkAddress.startsWith("#") && hyperlinkAddress.indexOf(".") < 0) {
                        hyperlinkIndex = 1;
                    }
                }
                if (hyperlinkIndex == 1) {
                    int hyperlinkType = hyperLink.getHyperlinkType();
                    if (hyperlinkType == 1) {
                        String bookmarkName = hyperLink.getWPBookmartName();
                        relativeAddress = "#" + (bookmarkName == null && hyperLink.getWPType() == 0 ? "_Top" : bookmarkName);
                    } else if (hyperlinkType != 0 && hyperlinkType != 2) {
                        relativeAddress = "# ";
                    } else {
                        relativeAddress = "#" + relativeAddress;
                    }
                } else if (hyperlinkIndex == 3) {
                    if (relativeAddress.toLowerCase().indexOf("mailto:") < 0) {
                        relativeAddress = "mailto:".concat(relativeAddress);
                    }
                } else {
                    String lower = relativeAddress.toLowerCase();
                    if ((lower.indexOf(47) >= 0 || lower.indexOf(92) >= 0) && !lower.startsWith("http:")
                            && !lower.startsWith("javascript")) {
                        relativeAddress = relativeAddress.replaceAll(" ", "%20");
                        if (!relativeAddress.startsWith(".") && !relativeAddress.toLowerCase().startsWith("ftp:")) {
                            relativeAddress = "file:///".concat(relativeAddress);
                        }
                    }
                }
                if (relativeAddress != null && relativeAddress.length() != 0) {
                    title = href;
                    href = relativeAddress;
                } else {
                    title = href;
                    href = " ";
                }
            } else {
                title = "";
            }
            Element anchor = element.addElement("a");
            if (href.length() > 0) {
                anchor.addAttribute("href", href);
            }
            if (title.length() > 0) {
                anchor.addAttribute("title", title);
            }
            styleWriter.inHyperlink = true;
            return anchor;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
            styleWriter.inHyperlink = false;
            return element;
        }
    }

    private String getNoteNumber(long offset, boolean footNote) {
        int currentMode = this.mode;
        int column = 105;
        long area = 4611686018427387904L;
        int index;
        int number;
        int numberFormat;
        if (currentMode == 0) {
            if (footNote) {
                column = 104;
                area = 3458764513820540928L;
            }
            index = TextUtils2.countNotes(document, offset, area);
            for (int i = index - 1; i >= 0; i--) {
                ComposeElement note = (ComposeElement) sysSheet.getCellObjectForFC(column, i);
                if (note != null) {
                    int positionID = note.getPositionID();
                    long position = document.getPosition(positionID);
                    if (styleManager.getNoteTextType(document.getLeaf(position).getAttributes()) != 1) {
                        index--;
                    }
                }
            }
            if (!footNote) {
                number = index + endNoteStart;
                numberFormat = endNoteFormat;
            } else {
                number = index + this.footNoteStart;
                numberFormat = footNoteFormat;
            }
        } else if (currentMode != 1) {
            if (currentMode != 2) {
                return "1";
            }
            int noteIndex = TextUtils2.findNoteIndex(offset, 4611686018427387904L, document);
            int positionID = ((ComposeElement) sysSheet.getCellObjectForFC(105, noteIndex)).getPositionID();
            long position = document.getPosition(positionID);
            index = TextUtils2.countNotes(document, position, 4611686018427387904L);
            for (int i = index - 1; i >= 0; i--) {
                ComposeElement note = (ComposeElement) sysSheet.getCellObjectForFC(105, i);
                if (note != null) {
                    int notePositionID = note.getPositionID();
                    long notePosition = document.getPosition(notePositionID);
                    if (styleManager.getNoteTextType(document.getLeaf(notePosition).getAttributes()) != 1) {
                        index--;
                    }
                }
            }
            number = index + endNoteStart;
            numberFormat = endNoteFormat;
        } else {
            int noteIndex = TextUtils2.findNoteIndex(offset, 3458764513820540928L, document);
            int positionID = ((ComposeElement) sysSheet.getCellObjectForFC(104, noteIndex)).getPositionID();
            long position = document.getPosition(positionID);
            index = TextUtils2.countNotes(document, position, 3458764513820540928L);
            for (int i = index - 1; i >= 0; i--) {
                ComposeElement note = (ComposeElement) sysSheet.getCellObjectForFC(104, i);
                if (note != null) {
                    int notePositionID = note.getPositionID();
                    long notePosition = document.getPosition(notePositionID);
                    if (styleManager.getNoteTextType(document.getLeaf(notePosition).getAttributes()) != 1) {
                        index--;
                    }
                }
            }
            number = index + this.footNoteStart;
            numberFormat = footNoteFormat;
        }
        return NumberUtil.formatNumber(number, (byte) numberFormat);
    }

    private void writeBookmarkAnchors(Element element, long offset) {
        int i = 0;
        try {
            while (i < activeStarts.size()) {
                long start = activeStarts.elementAt(i).longValue();
                long end = activeEnds.elementAt(i).longValue();
                if (start == offset && !styleWriter.inHyperlink) {
                    element.addElement("a").addAttribute("name", activeNames.elementAt(i));
                    if (start == end) {
                        activeNames.removeElementAt(i);
                        activeStarts.removeElementAt(i);
                        activeEnds.removeElementAt(i);
                        continue;
                    }
                }
                i++;
            }
        } catch (Exception e) {
        }
    }

    private void collectBookmarks(int column, Vector<Long> starts, Vector<Long> ends, Vector<String> names) {
        try {
            int columnCount = auxSheet.getColumnCount(column);
            if (columnCount < 1) {
                return;
            }
            Object[] row = auxSheet.getSingleRowObjectForFC(column);
            for (int i = 0; i < columnCount; i++) {
                Bookmark bookmark = (Bookmark) row[i];
                if (bookmark != null) {
                    int type = bookmark.getType();
                    if (type != 7 && type != 8) {
                        long start = document.getPosition(bookmark.getStart());
                        long end = document.getPosition(bookmark.getEnd());
                        starts.addElement(start);
                        ends.addElement(end);
                        names.addElement(bookmark.getName());
                    }
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void writeImage(Element element, ShapeObject shape) {
        float x1 = shape.getX(true);
        float y = shape.getY(true);
        byte layoutType = shape.getLayoutType();
        Element img;
        if (x1 == 0.0F && y == 0.0F || layoutType == 6 || layoutType == 0) {
            img = element.addElement("img");
        } else {
            Element span = element.addElement("SPAN");
            DefaultIValue value = new DefaultIValue();
            if (layoutType == 3) {
                Branch table = span.addElement("table");
                Element spacer = table.addElement("tr").addElement("td");
                spacer.addAttribute("width", String.valueOf(x1));
                spacer.addAttribute("height", String.valueOf(y));
                Branch tr = table.addElement("tr");
                tr.addElement("td");
                img = tr.addElement("td").addElement("img");
            } else {
                img = span.addElement("img");
                if (layoutType != 0 && layoutType != 1 && layoutType != 2) {
                    value.addAttribute("position", "absolute");
                    if (layoutType == 4) {
                        value.addAttribute("z-index", "-1");
                    }
                } else {
                    img.addAttribute("align", "left");
                }
                addShapePosition(shape, value);
            }
            span.add(new CompoundAttribute("STYLE", value));
        }
        String source = exportShapeImage(shape);
        img.addAttribute("width", String.valueOf(shape.getShowBounds().getWidth()));
        img.addAttribute("height", String.valueOf(shape.getShowBounds().getHeight()));
        img.addAttribute("src", source);
        if (img.getParent() != null && "a".equalsIgnoreCase(img.getParent().getName())) {
            img.addAttribute("border", "0");
        }
        if (layoutType == 4 || layoutType == 5) {
            needClearBreak = true;
        }
    }

    private String nextFileName(String dir, String source) {
        ensureFilesDir();
        fileCounter++;
        StringBuffer buffer = new StringBuffer();
        buffer.append(dir);
        String separator = File.separator;
        if (!dir.endsWith(separator)) {
            buffer.append(separator);
        }
        int count = fileCounter;
        StringBuffer name = buffer.append(count < 10 ? "file000" : count < 100 ? "file00" : count < 1000 ? "file0" : "file")
                .append(fileCounter);
        int dot = source.lastIndexOf(46);
        int lastSeparator = source.lastIndexOf(separator);
        if (dot < lastSeparator) {
            dot = lastSeparator + 1;
        }
        return name.append(dot >= 0 ? source.substring(dot) : ".jpg").toString();
    }

    private Element writeVisibleRun(Element element, Element2 run, long offset, String text) throws Exception {
        if (!styleManager.isFieldHidden(run.getAttributes())) {
            writeRun(element, run, offset, text);
        }
        return element;
    }

    private String exportShapeImage(ShapeObject shape) {
        ShapeEditor data = shape.getDataByPointer();
        Image image;
        if (data instanceof Picture) {
            Picture picture = (Picture) data;
            String path = PictureStreamUtil.resolvePicturePath(picture, 0);
            if (path != null) {
                if (path.equals("null_text") || path.equals("nopic.txt")) {
                    BufferedImage srcImage = picture.getSrcImage();
                    if (srcImage == null) {
                        int width = (int) shape.getWidth();
                        int height = (int) shape.getHeight();
                        int imageWidth = width <= 0 ? 1 : width;
                        int imageHeight = height <= 0 ? 1 : height;
                        image = new BufferedImage(imageWidth, imageHeight, 2);
                    } else {
                        image = srcImage;
                    }
                } else {
                    Object source = getPictureSource(path, data);
                    if (source instanceof String) {
                        return (String) source;
                    }
                    if (source instanceof Image) {
                        image = (Image) source;
                    } else {
                        image = null;
                    }
                }
            } else {
                image = null;
            }
        } else {
            image = ShapeImageWriter.renderShapeImage(shape);
        }
        String fileName = nextFileName(filesDir, ".jpg");
        if (!ImageToFile.imageToFile(image, fileName, 0)) {
            new File(fileName).delete();
            fileName = fileName.substring(0, fileName.lastIndexOf(46)) + ".png";
            ImageToFile.imageToFile(image, fileName);
        }
        return filesUrl.concat(fileName.substring(fileName.lastIndexOf(File.separator) + 1));
    }

    private Element openRun(Element element, AttributeSet2 attributes) {
        boolean styled = AttributeUtil.hasAttribute(attributes, -307, document);
        int styleID = 0;
        int basedStyle;
        if (styled) {
            basedStyle = this.styleManager.getBasedStyle(attributes);
            this.styleWriter.baseStyle = (AttributeSet2) styleCache.get(basedStyle);
            ExportContext writer = this.styleWriter;
            if (writer.baseStyle == null) {
                writer.baseStyle = new ESimpleAttributeSet(this.styleManager.getStyle(basedStyle));
                styleCache.put(basedStyle, this.styleWriter.baseStyle);
            }
            WPStyleManager manager = this.styleManager;
            styleID = manager.getStyleID(manager.getStyle(basedStyle));
        } else {
            basedStyle = 0;
        }
        Element run = this.styleWriter.createRunElement(element, styleID);
        if (styleID > 0 && styleID != 87 && styleID != 88 && styleID != 95 && styleID != 97 && styleID != 98
                && styleID != 99 && styleID != 100 && styleID != 102 && styleID != 103 && styleID != 104) {
            ExportContext writer = this.styleWriter;
            if (!writer.inHyperlink || styleID != 85) {
                run.addAttribute("class", (String) writer.styleNames.get(basedStyle));
            }
        }
        return addRunStyle(run, attributes);
    }

    private Element createParagraphElement(Element element, int styleID) {
        String tag;
        if (styleID != 96) {
            if (styleID != 101) {
                switch (styleID) {
                    case 1:
                        tag = "h1";
                        break;
                    case 2:
                        tag = "h2";
                        break;
                    case 3:
                        tag = "h3";
                        break;
                    case 4:
                        tag = "h4";
                        break;
                    case 5:
                        tag = "h5";
                        break;
                    case 6:
                        tag = "h6";
                        break;
                    default:
                        tag = "p";
                        break;
                }
            } else {
                tag = "pre";
            }
        } else {
            tag = "address";
        }
        return element.addElement(tag);
    }

    private void writeNotes(Element element, Element2 run, String text, long offset, boolean footNote) {
        try {
            int length = text.length();
            AttributeSet2 attributes = run.getAttributes();
            int noteTextType = styleManager.getNoteTextType(attributes);
            int noteLength = BookmarkSupport.getNoteRunLength(document, noteTextType, offset, length, footNote);
            Element target = element;
            for (; length > 0 && noteLength > 0 && noteLength <= length; length -= noteLength,
                    noteLength = BookmarkSupport.getNoteRunLength(document, noteTextType, offset, length, footNote)) {
                if (mode == 0) {
                    Element2 note;
                    if (footNote) {
                        note = document.getFootNote(offset);
                    } else {
                        note = document.getEndNote(offset);
                    }
                    if (note != null) {
                        if (styleWriter.inHyperlink) {
                            target = target.addElement("SPAN");
                        } else {
                            target = target.addElement("a");
                        }
                        String name;
                        if (footNote) {
                            footNotes.addElement(note);
                            footNoteCount++;
                            target.addAttribute("href", "#_ftn" + footNoteCount);
                            name = "_ftnref" + footNoteCount;
                        } else {
                            endNotes.addElement(note);
                            endNoteCount++;
                            target.addAttribute("href", "#_edn" + endNoteCount);
                            name = "_ednref" + endNoteCount;
                        }
                        target.addAttribute("name", name);
                        target.addAttribute("title", "");
                    }
                }
                target = openRun(target, attributes);
                if (noteTextType == 1) {
                    String number = getNoteNumber(offset, footNote);
                    target = target.addElement("SPAN");
                    target.addText("[" + number + "]");
                } else {
                    writeText(target, run, offset, text.substring(text.length() - length,
                            text.length() - length + noteLength));
                }
                offset += (long) noteLength;
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private String getColorName(int colorIndex) {
        String name = "olive";
        switch (colorIndex) {
            case 1:
            case 2:
            case 5:
                name = "black";
                break;
            case 3:
                name = "blue";
                break;
            case 4:
                name = "aqua";
                break;
            case 6:
                name = "gray";
                break;
            case 7:
                name = "lime";
                break;
            case 8:
                name = "silver";
                break;
            case 9:
            case 11:
                name = "fuchsia";
                break;
            case 10:
            case 20:
                break;
            case 13:
                name = "white";
                break;
            case 14:
                name = "yellow";
                break;
            case 15:
                name = "navy";
                break;
            case 16:
                name = "teal";
                break;
            case 17:
                name = "green";
                break;
            case 18:
                name = "purple";
                break;
            case 19:
                name = "maroon";
                break;
            default:
                name = "red";
                break;
        }
        return name;
    }

    private void writeWithBookmarks(Element element, Element2 run, long offset, String text) throws Exception {
        if (hasBookmarks) {
            if ((bookmarkSegments = BookmarkSupport.splitFieldRanges(text, offset, offset + text.length(), splitStarts,
                    splitEnds)) == null) {
                bookmarkSegments = new Vector<>();
            }
            if (bookmarkSegments.size() < 2) {
                bookmarkSegments.addElement(text);
            }
            writeBookmarkSegments(element, run, offset);
            bookmarkSegments.clear();
        } else {
            writeElement(element, run, offset, text);
        }
    }

    private void collectLineTabs(LineLayoutView line) {
        LineLayoutView found = findLineView(line);
        if (found != null) {
            collectTabViews(found.getChildView());
        }
    }

    private Element openParagraph(Element element, AttributeSet2 attributes, long offset) {
        int basedStyle = styleManager.getBasedStyle(this.styleWriter.paragraphAttr);
        if (basedStyle < 0) {
            basedStyle = 0;
        }
        this.styleWriter.baseStyle = (AttributeSet2) styleCache.get(basedStyle);
        ExportContext writer = this.styleWriter;
        if (writer.baseStyle == null) {
            writer.baseStyle = new ESimpleAttributeSet(styleManager.getStyle(basedStyle));
            styleCache.put(basedStyle, this.styleWriter.baseStyle);
        }
        int styleID = styleManager.getStyleID(this.styleWriter.baseStyle.getAttributes(document));
        Element block = createParagraphElement(element, styleID);
        if (styleID != 1 && styleID != 2 && styleID != 3 && styleID != 4 && styleID != 5 && styleID != 6
                && styleID != 94 && styleID != 96 && styleID != 101) {
            block.addAttribute("class", (String) this.styleWriter.styleNames.get(basedStyle));
        }
        DefaultIValue value = new DefaultIValue();
        this.styleWriter.addParagraphStyle(attributes, value, block, offset);
        if (value.size() > 0) {
            value.setQuoteStrategy(2);
            block.add(new CompoundAttribute("style", value));
        }
        return block;
    }

    private String repeat(int count, String text) {
        String result = "";
        for (int i = 0; i < count; i++) {
            result = result + text;
        }
        return result;
    }

    private void collectTabs(ParagraphElement para) {
        SimpleTextView view = styleWriter.documentView;
        if (view != null && !MainControl.forEIOConvert && para != null) {
            for (LineLayoutView line = BorderUtil.getLineView(view, para.getStartOffset(document), false);
                    line != null; line = (LineLayoutView) line.getNextFrag()) {
                collectLineTabs(line);
            }
        }
    }

    private String getTabLeader(float fontSize, int leader, float width) {
        int round = Math.round(width / 0.29F / fontSize);
        String fill;
        if (leader != 0) {
            if (leader != 1) {
                if (leader != 2) {
                    if (leader != 3) {
                        if (leader != 4) {
                            fill = "";
                        } else {
                            fill = String.valueOf('\u00b7');
                            round /= 2;
                        }
                    } else {
                        round /= 2;
                        fill = "_";
                    }
                } else {
                    round /= 2;
                    fill = "-";
                }
            } else {
                round = Math.round(width / 0.27F / fontSize);
                fill = ".";
            }
        } else {
            fill = " ";
        }
        return repeat(round, fill);
    }

    private Object getPictureSource(String path, Object data) {
        String lower = path.toLowerCase();
        boolean endsWith = lower.endsWith(".wmz");
        String emf = ".emf";
        if (!endsWith && !lower.endsWith(".emz") && !lower.endsWith(".wmf") && !lower.endsWith(".emf")
                && !lower.endsWith(".png")) {
            return copyResource(path, true);
        }
        try {
            return ((Picture) data).getImage();
        } catch (Error error) {
            // the image could not be decoded: fall back to the file itself
            if (lower.endsWith(".wmz") || lower.endsWith(".emz")) {
                String target = nextFileName(filesDir, lower.endsWith(".wmz") ? ".wmf" : emf);
                boolean decompressed;
                try {
                    decompressed = FileCompare.decompress(path, target);
                } catch (Exception e) {
                    decompressed = false;
                }
                if (decompressed) {
                    try {
                        return filesUrl.concat(target.substring(target.lastIndexOf(File.separator) + 1));
                    } catch (Exception e) {
                        path = target;
                    }
                }
            }
            return copyResource(path, true);
        }
    }

    private LineLayoutView findLineView(LayoutView view) {
        for (; view != null && view.getType() != 3; view = view.getChildView()) {
        }
        return (LineLayoutView) view;
    }

    private void writeRuby(Element element, AttributeSet2 attributes, String text) {
        try {
            SharedAttrLib attrLib = this.document.getSharedAttrLib();
            PinYinInfo pinYin = styleManager.getPinYin(attributes);
            String rubyText = pinYin.getText();
            int alignment = pinYin.getAlignment();
            Color color = pinYin.getColor(attrLib);
            if (color == null) {
                AttributeSet2 paraAttr = styleWriter.paragraphAttr;
                if (paraAttr != null) {
                    color = styleManager.getFontColor(attributes, paraAttr);
                } else {
                    color = styleManager.getFontColor(attributes);
                }
            }
            String fontName = pinYin.getFontName(attrLib);
            float fontSize = pinYin.getFontSize(attrLib);
            String align = "center";
            if (alignment == 1) {
                align = "left";
            } else if (alignment == 2) {
                align = "right";
            }
            Element run = openRun(element, attributes);
            if (styleWriter.rightToLeft) {
                run.addAttribute("dir", "ltr");
            }
            Element ruby = run.addElement("RUBY");
            DefaultIValue value = new DefaultIValue();
            value.addAttribute("ruby-align", align);
            ruby.add(new CompoundAttribute("style", value));
            ruby.addText(text, false);
            ruby.addElement("rp").addText("(", false);
            Element rt = ruby.addElement("rt");
            DefaultIValue rtValue = new DefaultIValue();
            rtValue.setQuoteStrategy(2);
            rtValue.addAttribute("font-size", String.valueOf(fontSize) + "pt");
            rtValue.addAttribute("font-family", fontName);
            rtValue.addAttribute("color", HtmlUtils.toHexColor(color, "windowtext"));
            rt.add(new CompoundAttribute("style", rtValue));
            rt.addText(rubyText, false);
            ruby.addElement("rp").addText(")", false);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private boolean containsTab(String text) {
        int length = text.length();
        for (int i = 0; i < length; i++) {
            if (text.charAt(i) == '\t') {
                return true;
            }
        }
        return false;
    }

    private void writeRevisionStyles() {
        int[] marks = document.getTracker().getShowOptions();
        int revisionViewMode = styleManager.getRevisionViewMode(document);
        if (marks != null && (revisionViewMode == 0 || revisionViewMode == 2)) {
            int length = marks.length;
            if (hasInsertions) {
                Element element = styleElement.addSpeicalElement("span.msoins", (short) 20);
                if (length > 0) {
                    switch (marks[0]) {
                        case -1:
                        case 0:
                            element.addAttribute("text-decoration", "none");
                            break;
                        case 1:
                            element.addAttribute("text-decoration", "none");
                            element.addAttribute("font-weight", "bold");
                            break;
                        case 2:
                            element.addAttribute("text-decoration", "none");
                            element.addAttribute("font-style", "italic");
                            break;
                        case 4:
                            element.addAttribute("text-decoration", "underline");
                            element.addAttribute("text-underline", "double");
                            break;
                        case 5:
                            element.addAttribute("text-decoration", "line-through");
                            break;
                        default:
                            element.addAttribute("text-decoration", "underline");
                            element.addAttribute("text-underline", "single");
                            break;
                    }
                } else {
                    element.addAttribute("text-decoration", "underline");
                    element.addAttribute("text-underline", "single");
                }
                if (length > 1) {
                    String color = getColorName(marks[1]);
                    if (color != null) {
                        element.addAttribute("color", color);
                    }
                }
            }
            if (hasDeletions) {
                Element element = styleElement.addSpeicalElement("span.msodel", (short) 20);
                if (length > 2) {
                    switch (marks[2]) {
                        case -1:
                        case 0:
                        case 6:
                        case 7:
                        case 8:
                            element.addAttribute("text-decoration", "none");
                            break;
                        case 1:
                            element.addAttribute("text-decoration", "none");
                            element.addAttribute("font-weight", "bold");
                            break;
                        case 2:
                            element.addAttribute("text-decoration", "none");
                            element.addAttribute("font-style", "italic");
                            break;
                        case 3:
                            element.addAttribute("text-decoration", "underline");
                            element.addAttribute("text-underline", "single");
                            break;
                        case 4:
                            element.addAttribute("text-decoration", "underline");
                            element.addAttribute("text-underline", "double");
                            break;
                        case 5:
                            element.addAttribute("text-decoration", "line-through");
                            break;
                        default:
                            element.addAttribute("text-decoration", "underline");
                            element.addAttribute("text-underline", "single");
                            break;
                    }
                } else {
                    element.addAttribute("text-decoration", "line-through");
                }
                if (length > 3) {
                    String color = getColorName(marks[3]);
                    if (color != null) {
                        element.addAttribute("color", color);
                    }
                }
            }
            if (hasPropertyChanges) {
                Element element = styleElement.addSpeicalElement("span.msochangeprop", (short) 20);
                if (length > 4) {
                    int mark = marks[4];
                    if (mark == -1 || mark == 0) {
                        element.addAttribute("text-decoration", "none");
                    } else if (mark == 1) {
                        element.addAttribute("text-decoration", "none");
                        element.addAttribute("font-weight", "bold");
                    } else if (mark == 2) {
                        element.addAttribute("text-decoration", "none");
                        element.addAttribute("font-style", "italic");
                    } else if (mark == 4) {
                        element.addAttribute("text-decoration", "underline");
                        element.addAttribute("text-underline", "double");
                    } else {
                        element.addAttribute("text-decoration", "underline");
                        element.addAttribute("text-underline", "single");
                    }
                } else {
                    element.addAttribute("text-decoration", "underline");
                    element.addAttribute("text-underline", "single");
                }
                if (length > 5) {
                    String color = getColorName(marks[5]);
                    if (color != null) {
                        element.addAttribute("color", color);
                    }
                }
            }
        }
    }

    private void selectBookmarks(long areaStart, long areaEnd) {
        try {
            hasBookmarks = false;
            int size = bookmarkNames.size();
            if (size < 1) {
                return;
            }
            activeStarts.clear();
            activeEnds.clear();
            activeNames.clear();
            splitStarts.clear();
            splitEnds.clear();
            for (int i = 0; i < size; i++) {
                long start = bookmarkStarts.elementAt(i).longValue();
                long end = bookmarkEnds.elementAt(i).longValue();
                if (start <= end && start >= areaStart && end < areaEnd) {
                    String name = bookmarkNames.elementAt(i);
                    activeStarts.addElement(start);
                    splitStarts.addElement(start);
                    activeNames.addElement(name);
                    activeEnds.addElement(end);
                    splitEnds.addElement(end);
                }
            }
            if (activeNames.size() > 0) {
                hasBookmarks = true;
            }
        } catch (Exception e) {
            hasBookmarks = false;
            FcShapeLayout.logException(e);
        }
    }

    private void writePageStyle(Element2 section, int number) {
        Element element = styleElement.addSpeicalElement("@page Section" + number, (short) 20);
        DefaultIValue value = new DefaultIValue(true);
        AttributeSet2 attributes = section.getAttributes();
        styleWriter.addSectionStyle(attributes, value);
        if (value.size() > 0) {
            value.setQuoteStrategy(2);
            element.add(new CompoundAttribute("style", value));
        }
        styleElement.addSpeicalElement("div.Section" + number, (short) 20).addAttribute("page", "Section" + number);
        int flags = BookmarkSupport.getNoteFlags(section, document);
        if ((flags & 1) == 1) {
            footNoteFormat = styleManager.getFootNoteNumberFormat(attributes);
            footNoteStart = styleManager.getFootNoteBeginNumber(attributes);
        }
        if ((flags & 2) == 2) {
            endNoteFormat = styleManager.getEndNoteNumberFormat(attributes);
            endNoteStart = styleManager.getEndNoteBeginNumber(attributes);
        }
    }

    private void initBookmarks() {
        bookmarkStarts = new Vector<>();
        bookmarkEnds = new Vector<>();
        bookmarkNames = new Vector<>();
        activeStarts = new Vector<>();
        activeEnds = new Vector<>();
        activeNames = new Vector<>();
        splitStarts = new Vector<>();
        splitEnds = new Vector<>();
        collectBookmarks(63, bookmarkStarts, bookmarkEnds, bookmarkNames);
    }

    private void writeSectionBreak(Element element, ComposeElement section) {
        AttributeSet2 attributes = section.getAttributes();
        int sectionType = styleManager.getSectionType(attributes);
        Element br = element.addElement("BR");
        br.addAttribute("clear", "all");
        DefaultIValue value = new DefaultIValue();
        CompoundAttribute attribute = new CompoundAttribute("style", value);
        String pageBreak;
        if (sectionType == 0) {
            pageBreak = "always";
            value.addAttribute("page-break-before", pageBreak);
        } else if (sectionType == 2) {
            pageBreak = "left";
            value.addAttribute("page-break-before", pageBreak);
        } else if (sectionType == 3) {
            pageBreak = "right";
            value.addAttribute("page-break-before", pageBreak);
        } else if (sectionType == 1) {
            pageBreak = "auto";
            value.addAttribute("page-break-before", pageBreak);
        }
        br.add(attribute);
    }

    private void initComments() {
        Object[] row = auxSheet.getSingleRowObjectForFC(65);
        if (row != null) {
            commentStarts = new Vector<>();
            commentEnds = new Vector<>();
            comments = new Vector<>();
            this.commentIndices = new IntList();
            commentBoundaries = new TreeSet<>();
            commentTimes = new ArrayList<>();
            commentInitials = new HashMap<>();
            long areaEndOffset = this.document.getAreaEndOffset(0L);
            int length = row.length;
            for (int i = 0; i < length; i++) {
                if (row[i] != null) {
                    ShapeObject comment = (ShapeObject) row[i];
                    comments.addElement(comment);
                    int size = comments.size();
                    IntList indices = this.commentIndices;
                    int index = size - 1;
                    indices.add(index);
                    commentTimes.add(Long.valueOf(comment.getWpCommentTimeByPointer()));
                    ShapeEditor data = comment.getDataByPointer();
                    if (data != null && data instanceof TextObject) {
                        ComposeElement range = ((TextObject) data).getRange();
                        if (range != null) {
                            Object first = auxSheet.getCellObjectForFC(range.getStartParaRow(this.document), 1);
                            if (first != null) {
                                String text = ((Element2) first).getText();
                                if (text != null) {
                                    // the comment mark reads "[initials<number>]"
                                    int start = text.indexOf("[") + 1;
                                    int end = text.length() - 2 - Integer.toString(++commentIndex).length();
                                    if (start < end && end <= text.length()) {
                                        commentInitials.put(index, text.substring(start, end));
                                    }
                                }
                            }
                        }
                    }
                    int wpCommentStart = comment.getWpCommentStart();
                    long position = this.document.getPosition(wpCommentStart);
                    int wpCommentEnd = comment.getWpCommentEnd();
                    long position1 = this.document.getPosition(wpCommentEnd);
                    Vector<Long> ends;
                    Long endValue;
                    if (position1 >= position) {
                        if (position < 0L || position1 > areaEndOffset) {
                            if (position < 0L) {
                                position = 0L;
                            } else if (position > areaEndOffset) {
                                position1 = areaEndOffset;
                                position = position1;
                            }
                            if (position1 < 0L) {
                                position1 = 0L;
                                position = 0L;
                            } else if (position1 > areaEndOffset) {
                                position1 = areaEndOffset;
                            }
                        }
                        commentStarts.addElement(position);
                        ends = commentEnds;
                        endValue = position1;
                    } else {
                        if (position1 < 0L || position > areaEndOffset) {
                            if (position1 < 0L) {
                                position1 = 0L;
                            } else if (position1 > areaEndOffset) {
                                position1 = areaEndOffset;
                                position = position1;
                            }
                            if (position < 0L) {
                                position1 = 0L;
                                position = 0L;
                            } else if (position > areaEndOffset) {
                                position = areaEndOffset;
                            }
                        }
                        commentStarts.addElement(position1);
                        ends = commentEnds;
                        endValue = position;
                    }
                    ends.addElement(endValue);
                    commentBoundaries.add(position);
                    commentBoundaries.add(position1);
                }
            }
            if (comments.size() > 0) {
                anchorIndices = new IntList();
                anchorOffsets = new Vector<>();
                hasComments = true;
                nestedAnchorOffsets = new Vector<>();
                nestedAnchorIndices = new IntList();
            }
        }
    }

    private void addCellFill(DefaultIValue value, DCellAttr attr) {
        if (attr != null && attr.hasFillEffect && attr.fillIndex == 0) {
            value.addAttribute("background", "transparent");
            return;
        }
        if (attr != null && attr.hasFillEffect) {
            int fillIndex = attr.fillIndex;
            if (fillIndex != 0 && FillPaintKit.isFillOn(sharedAttrLib, 268435479, fillIndex)
                    && FillPaintKit.getFillType(sharedAttrLib, 268435479, attr.fillIndex) == 2) {
                styleWriter.addPatternFill(value, FillPaintKit.getPatternForeColor(sharedAttrLib, 268435479, attr.fillIndex),
                        FillPaintKit.getPatternBackColor(sharedAttrLib, 268435479, attr.fillIndex),
                        FillPaintKit.getPatternType(sharedAttrLib, 268435479, attr.fillIndex));
            }
        }
    }

    private void initExport() {
        initBookmarks();
        initTargets();
    }

    private void addShapePosition(ShapeObject shape, DefaultIValue value) {
        int flipState = ShapeUtils.getFlipState(shape);
        boolean useBounds;
        if (flipState != 3 && (flipState == -1 || shape.getRotateAngle() == 0.0F)) {
            useBounds = false;
        } else {
            useBounds = true;
        }
        Rectangle rectangle = null;
        if (useBounds) {
            rectangle = shape.getShowBounds().getBounds();
        }
        float x1 = shape.getX(true);
        float scale = Units.pixelsPerPoint;
        float left = x1 / scale;
        float top = shape.getY(true) / scale;
        if (useBounds) {
            Point2D locationPoint = shape.getLocationPoint();
            float locationX = locationPoint == null ? 0.0F : (float) locationPoint.getX();
            float locationY = locationPoint == null ? 0.0F : (float) locationPoint.getY();
            left = (rectangle.x - locationX) / scale;
            top = (rectangle.y - locationY) / scale;
        }
        float width = shape.getWidth() / scale;
        float height = shape.getHeight() / scale;
        if (useBounds && (flipState == -1 || shape.getRotateAngle() == 0.0F)) {
            width = (float) (rectangle.getWidth() / scale);
            height = (float) (rectangle.getHeight() / scale);
        }
        if (shape.getLayoutType() != 6) {
            value.addAttribute("left", "0");
            value.addAttribute("margin-left", left + "pt");
            value.addAttribute("margin-top", top + "pt");
        }
        value.addAttribute("width", width + "pt");
        value.addAttribute("height", height + "pt");
    }

    private void initTargets() {
        if (auxSheet.getColumnCount(86) > 0) {
            hasTargets = true;
        }
    }

    private void writeCollapsedComments(Element element, long offset) {
        if (commentStarts.size() > 0) {
            for (int size = commentStarts.size(); size > 0 && offset == commentStarts.elementAt(0).longValue()
                    && (offset == commentEnds.elementAt(0).longValue()
                    || offset == commentEnds.elementAt(0).longValue() - 1L); size--) {
                int index = commentIndices.get(0);
                Element anchor;
                if (styleWriter.inHyperlink) {
                    anchor = element.addElement("SPAN");
                } else {
                    anchor = element.addElement("a");
                }
                String initials = commentInitials.get(index);
                if (initials == null) {
                    initials = "u";
                }
                anchor.addAttribute("class", "msocomanchor");
                index++;
                anchor.addAttribute("id", "_anchor_".concat(Integer.toString(index)));
                anchor.addAttribute("onmouseover",
                        "msoCommentShow('_anchor_" + Integer.toString(index) + "','_com_" + Integer.toString(index) + "')");
                anchor.addAttribute("onmouseout", "msoCommentHide('_com_" + Integer.toString(index) + "')");
                anchor.addAttribute("href", "#_msocom_" + Integer.toString(index));
                anchor.addText("[" + initials + Integer.toString(index) + "]");
                commentStarts.remove(0);
                commentEnds.remove(0);
                commentIndices.remove(0);
            }
        }
    }

    private void prepareBookmarks(long start, long end) {
        selectBookmarks(start, end);
    }

    private void writeStyle(int index, byte[] written, String[] names, IntObjectMap nameTable) {
        try {
            if (written[index] > 0 || index == 10) {
                return;
            }
            written[index] = 1;
            nameTable.put(index, names[index].substring(1));
            short[] styleAttr = (short[]) auxSheet.getCellObjectForFC(50, index + 2);
            ESimpleAttributeSet set = new ESimpleAttributeSet(styleAttr);
            styleCache.put(index, set);
            if (index == 0) {
                this.styleWriter.normalStyle = set;
            }
            int basedStyle = styleManager.getBasedStyle(styleAttr);
            if (basedStyle == index) {
                basedStyle = 4095;
            }
            if (basedStyle > -1 && basedStyle < this.styleCount) {
                // parents are written first so that children can inherit from them
                if (written[basedStyle] == 0) {
                    writeStyle(basedStyle, written, names, nameTable);
                }
                ExportContext writer = this.styleWriter;
                writer.baseStyle = basedStyle == 10 ? writer.defaultStyle : (AttributeSet2) styleCache.get(basedStyle);
            } else {
                ExportContext writer = this.styleWriter;
                writer.baseStyle = writer.defaultStyle;
                basedStyle = 4095;
            }
            if (AttributeUtil.getAttr(styleAttr, -12) >= 0) {
                int count = this.styleCount;
            }
            boolean paragraphStyle;
            if ((names[index].charAt(0) - 48) % 2 == 0) {
                paragraphStyle = false;
            } else {
                paragraphStyle = true;
            }
            int styleID = styleManager.getStyleID(styleAttr);
            String selector;
            IntObjectMap styleNames;
            if (styleID >= 0 && styleID < 333) {
                selector = this.styleWriter.getStyleName(styleID);
                if (selector == null) {
                    return;
                }
                styleNames = this.styleWriter.styleNames;
            } else {
                selector = "style" + Integer.toString(++customStyleCounter);
                styleNames = this.styleWriter.styleNames;
            }
            styleNames.put(index, selector);
            if (paragraphStyle) {
                if (styleID == 94) {
                    selector = "p";
                } else if (styleID != 1 && styleID != 2 && styleID != 3 && styleID != 4 && styleID != 5 && styleID != 6
                        && styleID != 96 && styleID != 101) {
                    selector = "p." + selector + ", li." + selector + ", div." + selector;
                }
            } else {
                StringBuilder builder;
                if (styleID == 85) {
                    builder = new StringBuilder();
                    builder.append("a:link, span.");
                    builder.append(selector);
                    selector = builder.toString();
                } else if (styleID == 86) {
                    builder = new StringBuilder();
                    builder.append("a:visited, span.");
                    builder.append(selector);
                    selector = builder.toString();
                } else if (styleID != 87 && styleID != 88 && styleID != 95 && styleID != 97 && styleID != 98
                        && styleID != 99 && styleID != 100 && styleID != 102 && styleID != 103 && styleID != 104) {
                    builder = new StringBuilder();
                    builder.append("span.");
                    builder.append(selector);
                    selector = builder.toString();
                }
            }
            Element element = styleElement.addSpeicalElement(selector, (short) 20);
            DefaultIValue value;
            if (!paragraphStyle && basedStyle != 4095 && basedStyle != 10) {
                DefaultIValue parentValue = (DefaultIValue) this.styleWriter.styleValues.get(basedStyle);
                if (parentValue == null) {
                    value = new DefaultIValue(true);
                } else {
                    // character styles inherit everything but borders and background
                    value = new DefaultIValue(parentValue);
                    value.setCSS(true);
                    int i = 0;
                    while (i < value.size()) {
                        Attribute attribute = value.getAttribute(i);
                        String name = attribute.getName();
                        if (!name.equalsIgnoreCase("border") && !name.equalsIgnoreCase("border-top")
                                && !name.equalsIgnoreCase("border-left") && !name.equalsIgnoreCase("border-bottom")
                                && !name.equalsIgnoreCase("border-right") && !name.equalsIgnoreCase("border-color")
                                && !name.equalsIgnoreCase("border-width") && !name.equalsIgnoreCase("background")) {
                            i++;
                            continue;
                        }
                        value.remove(attribute);
                    }
                }
            } else {
                value = new DefaultIValue(true);
            }
            if (paragraphStyle) {
                this.styleWriter.addParagraphStyleRules(set, value);
                this.styleWriter.addStyleIdRules(set, value, styleID);
            } else {
                this.styleWriter.addCharacterStyleRules(set, value);
                this.styleWriter.styleValues.put(index, value);
            }
            if (value.size() > 0) {
                value.setEscapeText(false);
                value.setQuoteStrategy(2);
                element.add(new CompoundAttribute("style", value));
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void updateCommentState() {
        if (commentBoundaries.size() == 0) {
            hasComments = false;
        }
    }

    private void writeStyleSheets() {
        String[] linkedSheets = (String[]) book.getDoorsSheet(600001).getDoorsUnit(17, 2);
        if (linkedSheets != null) {
            int length = linkedSheets.length;
            for (int i = 0; i < length; i++) {
                if (HtmlUtils.isNotEmpty(linkedSheets[i]) && new File(linkedSheets[i]).exists()) {
                    Element link = head.addElement("link");
                    link.addAttribute("rel", "stylesheet");
                    link.addAttribute("type", "text/css");
                    link.addAttribute("MEDIA", "all");
                    linkedSheets[i] = linkedSheets[i].replaceAll(" ", "%20");
                    link.addAttribute("href", linkedSheets[i]);
                }
            }
        }
        styleElement = head.addElement("STYLE").addIFComment("");
        String[] names = (String[]) auxSheet.getCellObjectForFC(50, 0);
        int[] usedStyles = (int[]) sysSheet.getCellObjectForFC(19, 4);
        int length = usedStyles.length;
        int nameCount = names.length;
        for (int i = 0; i < length; i++) {
            if (usedStyles[i] < nameCount && styleCount < usedStyles[i]) {
                styleCount = usedStyles[i];
            }
        }
        int count = styleCount + 1;
        styleCount = count;
        byte[] written = new byte[count];
        int capacity = (count << 2) / 3 + 1;
        styleWriter.styleNames = new IntObjectMap(capacity);
        IntObjectMap nameTable = new IntObjectMap(capacity);
        for (int i = 0; i < styleCount; i++) {
            for (int j = 0; j < length; j++) {
                if (i == usedStyles[j]) {
                    writeStyle(i, written, names, nameTable);
                }
            }
        }
        exportBulletPictures();
    }

    protected void writeTextObject(ShapeObject shape, Element element, int mode) {
        try {
            this.mode = mode;
            if (shape.getObjectType() == 28) {
                styleWriter.inObjectText = true;
            }
            ComposeElement range = ((TextObject) shape.getDataByPointer()).getRange();
            if (range != null) {
                hasBookmarks = false;
                int startParaRow = range.getStartParaRow(document);
                prepareBookmarks(range.getStartOffset(document), range.getEndOffset(document));
                int endRow = range.getEndRow();
                for (int i = startParaRow; i <= endRow; i++) {
                    if (this.mode == 7 && i == startParaRow) {
                        writeCommentBackLink = true;
                        skipCommentMark = true;
                    }
                    writeRow(element, auxSheet.getSingleRowObjectForFC(i), auxSheet.getColumnCount(i));
                }
            }
            styleWriter.inObjectText = false;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    public boolean export(WPDocument document, File file) {
        if (document == null) {
            dispose();
            return false;
        }
        try {
            this.document = document;
            this.sysSheet = document.getSysSheet();
            DoorsSheet sheet = auxSheet = document.getAuxSheet();
            DoorsSheet system = this.sysSheet;
            if (system == null || sheet == null) {
                return false;
            }
            if ((book = system.getParent()) == null) {
                return false;
            }
            this.outputFile = file;
            this.outputPath = file.getAbsolutePath();
            String path = this.outputPath;
            filesDir = path.substring(0, path.lastIndexOf(".")) + ".files";
            if (!file.exists() && new File(filesDir).exists()) {
                AwManager.showErrorKey("w11124");
                return false;
            }
            if (TempFiles.tempDir == null) {
                TempFiles.initTempDir();
            }
            output = new FileOutputStream(new File(this.outputPath));
            int lastIndexOf = this.outputPath.lastIndexOf(File.separator);
            if (lastIndexOf > 0) {
                this.outputPath.substring(lastIndexOf + 1);
            }
            sharedAttrLib = book.getSharedAttrLib();
            styleManager = (WPStyleManager) this.document.getAttributeStyleManager();
            shapeCount = auxSheet.getColumnCount(48);
            objectCount = auxSheet.getColumnCount(26);
            styleWriter = new ExportContext(this.document, styleManager, book, auxSheet);
            (format = new OutputFormat("  ", true)).setEncoding(TextConstants.fileEncoding);
            initExport();
            Document html = DocumentHelper.createDocument();
            Element root = html.addElement("html");
            writeHead(root);
            mode = 0;
            writeBody(root);
            writeRevisionStyles();
            HTMLWriter writer = new HTMLWriter(output, format);
            writer.write(html);
            writer.dispose();
            html.clearContent();
        } catch (Exception e) {
            FcShapeLayout.logException(e);
            return false;
        } finally {
            dispose();
        }
        return true;
    }
}
