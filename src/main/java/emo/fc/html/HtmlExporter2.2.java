package emo.fc.html;

import emo.fc.HtmlConstants;
import doc.model.api.Element2;
import app.editor.ShapeObject;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontInfo;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.frame.shape.FcShapeLayout;
import emo.main.MainControl;
import emo.simpletext.model.ComposeElement;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.pastelink.PasteLinkHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.Vector;
import orge.dom4j.Branch;
import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.io.HTMLWriter;
import orge.dom4j.io.OutputFormat;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultCDATA;
import orge.dom4j.tree.DefaultIValue;

/**
 * Builds an HTML export of a word-processing document as a dom4j tree, with Word-style head
 * metadata. Headers and footers are written to a separate header.htm and referenced by per-section
 * id numbers.
 */
public class HtmlExporter2 {

    private IntList fieldAttrs;

    private int exportState;

    protected int[][] headerFooterIds;

    private boolean started;

    private boolean inTable;

    private boolean inList;

    private boolean inParagraph;

    private Vector<String> styleNames;

    private Element bodyElement;

    private boolean inHyperlink;

    private boolean inBookmark;

    private boolean inField;

    private boolean inComment;

    private boolean hasPasteLinks;

    private Vector<Long> linkSourceStarts;

    private Vector<Long> linkSourceEnds;

    private Vector<Long> linkStarts;

    private Vector<Long> linkEnds;

    private Vector<String> linkNames;

    private IntList linkKinds;

    private Vector<Long> bookmarkStarts;

    private boolean hasMarkedOffsets;

    private Element headElement;

    private Vector<Long> bookmarkEnds;

    private WPDocument wpDocument;

    private Vector<String> bookmarkNames;

    private DoorsSheet headerFooterSheet;

    private Vector<Long> pendingOffsets;

    private DoorsSheet docSheet;

    private IntList attrList;

    private TreeSet<Long> markedOffsets;

    private WPStyleManager styleManager;

    private IntList styleList;

    private HtmlWriter htmlWriter;

    private IntList levelList;

    private String fileName;

    private Vector<String> linkTargets;

    private HyperLink hyperLink;

    private Vector<ShapeObject> comments;

    private FileOutputStream headerOutput;

    private boolean hasRangeFields;

    private OutputFormat outputFormat;

    private ArrayList<Long> offsetList;

    private int exportMode;

    private Vector<Long> rangeFieldOffsets;

    private DoorsItem docInfo;

    private IntList rangeFieldTypes;

    private boolean hasColumnData;

    private IntList rangeFieldAttrs;

    private int fontCount;

    private int fieldIndex;

    private int fieldStackSize;

    protected boolean exportSeparate;

    private ElementRecord currentField;

    private Vector<ElementRecord> fieldStack;

    private int sectionCount;

    private boolean hasHeader;

    private Vector<Long> fieldOffsets;

    private String fileListName;

    private boolean hasFooter;

    private IntList fieldTypes;

    private Vector<Element2> extraElements = new Vector<>();

    private Vector<Long> startOffsets = new Vector<>();

    private Vector<Long> endOffsets = new Vector<>();

    private Vector<String> startNames = new Vector<>();

    private Vector<String> endNames = new Vector<>();

    /**
     * Writes the field code for the innermost open field, the top of fieldStack. Index 126 writes
     * a MACROBUTTON and 124 a FORMCHECKBOX with hex data. Other indexes, an empty stack or empty
     * values write nothing. Any exception is swallowed, so a partly built element may remain.
     */
    private void writeFieldCode(Element element) {
        try {
            int stackSize = this.fieldStackSize;
            if (stackSize > 0) {
                ElementRecord field = fieldStack.elementAt(stackSize - 1);
                this.currentField = field;
                if (field.index == 126 && field.values.size() > 0) {
                    // 写MACROBUTTON emptymacro
                    StringBuffer buffer = new StringBuffer();
                    int size = this.currentField.values.size();
                    for (int i = 0; i < size; i++) {
                        buffer
                            .append(this.currentField.values
                                .elementAt(i));
                    }
                    String text = "MACROBUTTON emptymacro "
                        + buffer.toString();
                    // Non-breaking spaces in the values become en spaces (U+2002) in the code
                    // text.
                    text = text.replace('\u00a0', '\u2002');
                    // Only the first run of the field supplies the character formatting.
                    Element fieldElement = this.addRunElement(element
                        .addIFComment("[if supportFields]"),
                        this.currentField.runs
                            .elementAt(0), false, false);
                    this.writeFieldStart(fieldElement);
                    fieldElement.addText(text);
                }
                else if (this.currentField.index == 124
                    && this.currentField.values.size() > 0) {
                    // 写FORMCHECKBOX
                    Element fieldElement = addRunElement(
                        element.addIFComment("[if supportFields]"),
                        currentField.runs.elementAt(0), false, false);
                    writeFieldStart(fieldElement);
                    fieldElement.addText("FORMCHECKBOX");
                    Element dataElement = addRunElement(
                        element,
                        currentField.runs
                            .elementAt(0), false, false);
                    dataElement = dataElement
                        .addIFComment("[if gte mso 9]");
                    dataElement = dataElement.addElement("xml");
                    dataElement = dataElement
                        .addElement(new QName("data", htmlWriter.namespace));
                    float fontSize = styleManager.getFontSize(currentField.runs
                        .elementAt(0), docInfo.fontContext);
                    if (fontSize > 0) {
                        // Bytes 8 and 9 take the font size in half points, low byte first: 10.5 pt
                        // gives 21, so byte 8 is 0x15 and byte 9 is 0. The array is shared static
                        // state, so when the size is not positive these two bytes keep whatever an
                        // earlier call wrote.
                        SlideConstants.flagBytes[8] = (byte) (fontSize * 2);
                        SlideConstants.flagBytes[9] = (byte) ((int) (fontSize * 2) >>> 8);
                    }
                    // 设置是否被选中
                    if (currentField.values.elementAt(0).charAt(0) == '\uf052') {
                        // Byte 14 is written in both branches so that the shared array never
                        // carries over the previous checkbox's value.
                        SlideConstants.flagBytes[14] = 1;
                    }
                    else {
                        SlideConstants.flagBytes[14] = 0;
                    }
                    StringBuffer hex = new StringBuffer();
                    int length = SlideConstants.flagBytes.length;
                    for (int i = 0; i < length; i++) {
                        // Every byte of the shared array is appended as hex in index order, so the
                        // data text always covers the array's full length.
                        hex.append(toTwoDigits(Integer
                                .toHexString(SlideConstants.flagBytes[i])));
                    }
                    // 在这里写16进制数据
                    dataElement.addText(hex.toString().toUpperCase(), false);
                }
            }
        }
        catch (Exception e) {
        }
    }

    // 收集元素
    private void collectFields(long start, long end) {
        // With no field offsets the method returns before any reset, so range state from an
        // earlier call stays.
        if (this.fieldOffsets == null) {
            return;
        }
        int size = this.fieldOffsets.size();
        this.hasRangeFields = false;
        this.rangeFieldOffsets.clear();
        this.rangeFieldTypes.d();
        this.rangeFieldAttrs.d();
        this.fieldIndex = 0;
        this.fieldStackSize = 0;
        this.fieldStack.clear();
        for (int i = 0; i < size; i++) {
            long offset = this.fieldOffsets.elementAt(i).longValue();
            // The range is half-open, so an offset equal to end is excluded.
            if (offset >= start && offset < end) {
                this.rangeFieldOffsets.addElement(offset);
                this.rangeFieldTypes.b(this.fieldTypes
                        .g(i));
                this.rangeFieldAttrs.b(this.fieldAttrs
                        .g(i));
            }
        }
        // hasRangeFields is set only when at least three offsets fall in the range; with fewer it
        // stays false although the lists still hold them.
        if (this.rangeFieldOffsets.size() >= 3) {
            this.hasRangeFields = true;
        }
    }

    /**
     * Writes every font in the document's font table, in enumeration order.
     */
    private void writeFonts() {
        Enumeration<FontInfo> fonts = this.docInfo.fonts.elements();
        // 导出每个字体
        while (fonts.hasMoreElements()) {
            FontInfo font = fonts.nextElement();
            this.writeFont(font);
        }
    }

    private void collectPasteLinks() {
        try {
            Vector ranges = ((PasteLinkHandler) this.wpDocument
                    .getHandler(1))
                    .getLinkRanges();
            int size = ranges.size();
            if (size <= 0) {
                return;
            }

            this.linkSourceStarts = new Vector<>(size);
            this.linkSourceEnds = new Vector<>(size);
            this.linkStarts = new Vector<>(size);
            this.linkEnds = new Vector<>(size);
            this.linkNames = new Vector<>(size);
            this.linkKinds = new IntList(size);
            int bookmarkCount = this.bookmarkNames.size();
            int linkNumber = 1;
            for (int m = 0; m < size; m++) {
                // Each range holds five values: link start and end, source start and end, then the
                // link kind. Entries of another length, empty or inverted ranges, and negative
                // starts are skipped.
                long[] range = (long[]) ranges.elementAt(m);
                if (range == null) {
                    // A null entry ends collection at once, and hasPasteLinks is left unchanged
                    // even if earlier links were stored.
                    return;
                }
                if (range.length != 5) {
                    continue;
                }
                if (range[1] <= range[0] || range[3] <= range[2]) {
                    continue;
                }
                if (range[0] <= -1 || range[2] <= -1) {
                    continue;
                }
                // nextNumber is the next number to try for this link's name. After a clash it is
                // bumped and the bookmark scan restarts. With bookmarks OLE_LINK1 and OLE_LINK2
                // already present, the first link is named OLE_LINK3 and linkNumber moves on to 4.
                int nextNumber = linkNumber + 1;
                String name = "OLE_LINK".concat(String.valueOf(linkNumber));
                // bookmarkCount is read once before the loop. When the document had no bookmarks,
                // names are appended here without a clash check; they stay distinct because
                // linkNumber only grows.
                if (bookmarkCount == 0) {
                    this.bookmarkStarts.addElement(range[0]);
                    this.bookmarkEnds.addElement(range[1]);
                    this.bookmarkNames.addElement(name);
                }
                else {
                    int count = this.bookmarkNames.size();
                    for (int s = 0; s < count; s++) {
                        if (name
                            .equalsIgnoreCase(this.bookmarkNames
                                .elementAt(s))) {
                            name = "OLE_LINK".concat(String.valueOf(nextNumber));
                            // Setting s to -1 lets the loop increment land on 0, so the renamed
                            // candidate is checked against every bookmark again.
                            s = -1;
                            nextNumber += 1;
                        }
                        else if (s == count - 1) {
                            this.bookmarkStarts.addElement(range[0]);
                            this.bookmarkEnds.addElement(range[1]);
                            this.bookmarkNames.addElement(name);
                        }
                    }
                }
                this.linkStarts.addElement(range[0]);
                this.linkEnds
                    .addElement(range[1]);
                this.linkSourceStarts.addElement(range[2]);
                this.linkSourceEnds.addElement(range[3]);
                this.linkKinds.b((int) range[4]);
                this.linkNames.addElement(name);
                linkNumber = nextNumber;
            }
            if (this.linkStarts.size() > 0) {
                this.hasPasteLinks = true;
            }
        }
        catch (Exception e) {
            // Any failure clears the flag; lists built so far are not cleared.
            this.hasPasteLinks = false;
            FcShapeLayout.logException(e);
        }
    }

    private void writeHeaderFooter(ComposeElement source, Element parent, int number, String kind,
        String idPrefix) throws Exception {
        // A null part writes nothing and leaves the field state from the previous call.
        if (source == null) {
            return;
        }
        DefaultIValue style = new DefaultIValue();
        long start = source.getStartOffset(this.wpDocument);
        long end = source.getEndOffset(this.wpDocument);
        // Fields are collected for this part's own offset range before it is written, so only
        // marks inside it are seen.
        this.collectFields(start, end);
        Element div = parent.addElement("DIV");
        style.addAttribute("mso-element", kind);
        div
            .add(new CompoundAttribute("style", style));
        // The id is the prefix plus the number, so "eh" and 1 give "eh1".
        div.addAttribute("id", idPrefix.concat(Integer
                .toString(number)));
        this.writeElement(div, source, 0);
    }

    private void checkColumns() {
        // The flag is only set here and never cleared, so it stays true across later calls.
        if (this.docSheet.getColumnCount(86) > 0) {
            this.hasColumnData = true;
        }
    }

    private void writeHead(Element element) throws Exception {
        this.headElement = element.addElement("head");
        this.writeMeta(this.headElement);
        Element fileList = this.headElement.addElement("link");
        fileList.addAttribute("rel", "File-List");
        fileList.addAttribute("href", "./" + this.fileListName);

        String name = this.fileName;
        // fileName must contain a dot. Without one, lastIndexOf returns -1 and substring throws.
        // "report.htm" gives links to report.files/editdata.mso and report.files/oledata.mso.
        String baseName = name.substring(0, name.lastIndexOf("."));
        Element editData = this.headElement.addElement("link");
        editData.addAttribute("rel", "Edit-Time-Data");
        editData.addAttribute("href", "./" + baseName
                .concat(".files/editdata.mso"));
        Element current = this.headElement.addElement("link");
        current.addAttribute("rel", "OLE-Object-Data");
        current.addAttribute("href", "./" + baseName
                .concat(".files/oledata.mso"));
        this.htmlWriter.writeStyleLinks(this.headElement);
        current = this.headElement.addIFComment("[if !mso]");
        current = current.addElement("STYLE");
        current.addText("V\\:*{behavior:url(#default#VML);}");
        current.addText("O\\:*{behavior:url(#default#VML);}");
        current.addText("W\\:*{behavior:url(#default#VML);}");
        current.addText(".shape{behavior:url(#default#VML);}");
        current = this.headElement
            .addIFComment("[if gte mso 9]");
        current = current.addElement("xml");
        this.htmlWriter.writeOfficeSettings(current);
        this.htmlWriter.writeWordSettings(current);
        current = this.headElement
            .addIFComment("[if gte mso 9]");
        current = current.addElement("xml");
        current = current
            .addElement(new QName("WordDocument", this.htmlWriter.namespace));
        this.writeWordDocument(current);
        this.writeStyles();
        this.writeHeadEnd();
        // The comment style block and script are added only when there is at least one comment.
        if (this.comments != null && this.comments.size() > 0) {
            // 注释代码
            Branch branch = this.headElement.addIFElement("[if !supportAnnotations]",
                    (short) 15);
            Element element1 = branch.addElement("STYLE");
            element1.addAttribute("id", "dynCom");
            element1.addAttribute("type", "text/css");
            element1 = branch.addElement("script");
            element1.addAttribute("language", "JavaScript");
            element1 = element1.addIFComment("");
            element1
                .add(new DefaultCDATA(
                        "\n function msoCommentShow(anchor_id, com_id)\n{\n if(msoBrowserCheck()) \n        {\n       c = document.all(com_id);\n       if (null != c)\n            {\n         a = document.all(anchor_id);\n           var cw = c.offsetWidth;\n           var ch = c.offsetHeight;\n          var aw = a.offsetWidth;\n           var ah = a.offsetHeight;\n          var x  = a.offsetLeft;\n            var y  = a.offsetTop;\n           var el = a;\n           while (el.tagName != \"BODY\")\n               {\n             el = el.offsetParent;\n             x = x + el.offsetLeft;\n               y = y + el.offsetTop;\n             }\n         var bw = document.body.clientWidth;\n           var bh = document.body.clientHeight;\n          var bsl = document.body.scrollLeft;\n           var bst = document.body.scrollTop;\n           if (x + cw + ah / 2 > bw + bsl && x + aw - ah / 2 - cw >= bsl ) \n               { c.style.left = x + aw - ah / 2 - cw; }\n          else \n               { c.style.left = x + ah / 2; }\n           if (y + ch + ah / 2 > bh + bst && y + ah / 2 - ch >= bst ) \n               { c.style.top = y + ah / 2 - ch; }\n            else \n               { c.style.top = y + ah / 2; }\n         c.style.visibility = \"visible\";\n}  }   }\n function msoCommentHide(com_id) \n{\n   if(msoBrowserCheck())\n     {\n     c = document.all(com_id);\n       if (null != c)\n        {\n     c.style.visibility = \"hidden\";\n      c.style.left = -1000;\n       c.style.top = -1000;\n      } } \n}\n function msoBrowserCheck()\n{ ms = navigator.appVersion.indexOf(\"MSIE\");\n   vers = navigator.appVersion.substring(ms + 5, ms + 6);\n   ie4 = (ms > 0) && (parseInt(vers) >= 4);\n   return ie4;\n}\n if (msoBrowserCheck())\n{\n   document.styleSheets.dynCom.addRule(\".msocomanchor\",\"background: infobackground\");\n   document.styleSheets.dynCom.addRule(\".msocomoff\",\"display: none\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"visibility: hidden\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"position: absolute\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"top: -1000\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"left: -1000\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"width: 33%\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"background: infobackground\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"color: infotext\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-top: 1pt solid threedlightshadow\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-right: 2pt solid threedshadow\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-bottom: 2pt solid threedshadow\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-left: 1pt solid threedlightshadow\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"padding: 3pt 3pt 3pt 3pt\");\n}//"));
        }
    }

    private void collectRange(long start, long end) {
        // In EIO conversion, field marks are not collected and hasRangeFields is cleared. Table
        // rows are collected in both cases.
        if (MainControl.forEIOConvert) {
            this.hasRangeFields = false;
        }
        else {
            this.collectFieldMarks(start, end);
        }
        this.collectTableRows(start, end);
    }

    private void writeMeta(Element element) throws Exception {
        Element contentType = element.addElement("meta");
        contentType.addAttribute("http-equiv", "Content-Type");
        contentType.addAttribute("content", HtmlConstants.CONTENT_TYPE, false);
        Element progId = element.addElement("meta");
        progId.addAttribute("name", "ProgId");
        progId.addAttribute("content", "Word.Document", false);
        Element generator = element.addElement("meta");
        generator.addAttribute("name", "Generator");
        generator.addAttribute("content", "Microsoft Word 10", false);
        Element originator = element.addElement("meta");
        originator.addAttribute("name", "Originator");
        originator.addAttribute("content", "Microsoft Word 10", false);
    }

    private void checkMarkedOffsets() {
        // This only clears the flag; a non-empty set leaves it as it was.
        if (this.markedOffsets.size() == 0) {
            this.hasMarkedOffsets = false;
        }
    }

    private void writeHeaderFile() throws Exception {
        // State from the body export is reset before this separate document is built, and
        // exportMode is 3 for everything written after this.
        this.resetState();
        this.exportMode = 3;
        Document document = DocumentHelper.createDocument();
        Element html = document.addElement("html");
        this.htmlWriter.addNamespaces(html);
        Element head = html.addElement("head");
        this.writeMeta(head);
        Element mainFile = head.addElement("link");
        mainFile.addAttribute("id", "Main-File");
        mainFile.addAttribute("rel", "..".concat(this.fileName));
        // Both calls use the same offset bounds, so field marks and table rows cover one range.
        this.collectFieldMarks(1152921504606846976L, 3458764513820540928L);
        this.collectTableRows(1152921504606846976L, 3458764513820540928L);
        Element body = html.addElement("body");
        Object[] headers = this.headerFooterSheet.getSingleRowObjectForFC(102);
        Object[] footers = this.headerFooterSheet.getSingleRowObjectForFC(103);
        this.headerFooterIds = new int[this.sectionCount][6];
        ComposeElement source = null;
        int evenHeaderNo = 1;
        int headerNo = 1;
        int evenFooterNo = 1;
        int footerNo = 1;
        int firstHeaderNo = 1;
        int firstFooterNo = 1;
        // 每节依次有偶数页、奇数页、首页三组页眉页脚
        for (int section = 0; section < this.sectionCount; section++) {
            // Slots per section are 0 odd header, 1 odd footer, 2 even header, 3 even footer, 4
            // first-page header and 5 first-page footer. A zero slot means no number was assigned.
            int[][] ids = this.headerFooterIds;
            if (ids[section] == null) {
                ids[section] = new int[6];
            }
            // headers and footers hold three entries per section: section*3 for even pages, +1 for
            // odd pages, +2 for the first page. Section 2's first-page header is at index 8.
            int evenIndex = section * 3;
            if (evenIndex < headers.length) {
                source = (ComposeElement) headers[evenIndex];
                // Section 0 is written only when its part has content; later sections are written
                // whenever an element exists.
                if (section != 0 && source != null
                    || section == 0 && !TextUtils2.isEmptyElement(this.wpDocument, 102, evenIndex)) {
                    this.headerFooterIds[section][2] = evenHeaderNo;
                    this.writeHeaderFooter(source, body, evenHeaderNo, "header", "eh");
                    evenHeaderNo++;
                }
            }
            // A later section with no element of its own reuses the last number written, pointing
            // at an earlier section's div. If section 0 writes eh1 and section 1 has none, section
            // 1's slot 2 gets 1.
            if (section != 0 && source == null && evenHeaderNo > 1) {
                this.headerFooterIds[section][2] = evenHeaderNo - 1;
            }
            int oddIndex = evenIndex + 1;
            if (oddIndex < headers.length) {
                source = (ComposeElement) headers[oddIndex];
                if (section != 0 && source != null
                    || section == 0 && !TextUtils2.isEmptyElement(this.wpDocument, 102, oddIndex)) {
                    this.headerFooterIds[section][0] = headerNo;
                    this.writeHeaderFooter(source, body, headerNo, "header", "h");
                    headerNo++;
                }
            }
            if (section != 0 && source == null && headerNo > 1) {
                this.headerFooterIds[section][0] = headerNo - 1;
            }
            if (evenIndex < footers.length) {
                source = (ComposeElement) footers[evenIndex];
                if (section != 0 && source != null
                    || section == 0 && !TextUtils2.isEmptyElement(this.wpDocument, 103, evenIndex)) {
                    this.headerFooterIds[section][3] = evenFooterNo;
                    this.writeHeaderFooter(source, body, evenFooterNo, "footer", "ef");
                    evenFooterNo++;
                }
            }
            if (section != 0 && source == null && evenFooterNo > 1) {
                this.headerFooterIds[section][3] = evenFooterNo - 1;
            }
            if (oddIndex < footers.length) {
                source = (ComposeElement) footers[oddIndex];
                if (section != 0 && source != null
                    || section == 0 && !TextUtils2.isEmptyElement(this.wpDocument, 103, oddIndex)) {
                    this.headerFooterIds[section][1] = footerNo;
                    footerNo++;
                    this.writeHeaderFooter(source, body, footerNo - 1, "footer", "f");
                }
            }
            if (section != 0 && source == null && footerNo > 1) {
                this.headerFooterIds[section][1] = footerNo - 1;
            }
            int firstIndex = evenIndex + 2;
            if (firstIndex < headers.length) {
                source = (ComposeElement) headers[firstIndex];
                if (section != 0 && source != null
                    || section == 0 && !TextUtils2.isEmptyElement(this.wpDocument, 102, firstIndex)) {
                    this.headerFooterIds[section][4] = firstHeaderNo;
                    this.writeHeaderFooter(source, body, firstHeaderNo, "header", "fh");
                    firstHeaderNo++;
                }
            }
            if (section != 0 && source == null && firstHeaderNo > 1) {
                this.headerFooterIds[section][4] = firstHeaderNo - 1;
            }
            if (firstIndex < footers.length) {
                source = (ComposeElement) footers[firstIndex];
                if (section != 0 && source != null
                    || section == 0 && !TextUtils2.isEmptyElement(this.wpDocument, 103, firstIndex)) {
                    this.headerFooterIds[section][5] = firstFooterNo;
                    firstFooterNo++;
                    this.writeHeaderFooter(source, body, firstFooterNo - 1, "footer", "ff");
                }
            }
            if (section != 0 && source == null && firstFooterNo > 1) {
                this.headerFooterIds[section][5] = firstFooterNo - 1;
            }
        }
        try {
            // The file is always named header.htm in the writer's output directory; write errors
            // are logged, not thrown.
            this.headerOutput = new FileOutputStream(new File(this.htmlWriter.outputDir + File.separator + "header.htm"));
            HTMLWriter writer = new HTMLWriter(this.headerOutput, this.outputFormat);
            writer.write(document);
            writer.dispose();
        }
        catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

}
