package emo.fc.html;

import com.syrotro.utils.ClipboardUtils;

import doc.model.api.Element2;
import app.editor.ShapeData;
import app.editor.ShapeObject;
import app.table.model.Table;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.frame.shape.FcShapeLayout;
import emo.main.MainControl;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphElement;
import emo.wp.control.SelectionList;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.io.HTMLWriter;
import orge.dom4j.io.OutputFormat;

public class HtmlTableWriter {
    private Vector<Long> commentStarts;
    private int level;
    private Vector<Long> commentEnds;
    private Vector<Long> commentStartQueue;
    private Vector<Long> commentEndQueue;
    private IntList commentIndexQueue;
    private IntList commentIndexes;
    private Vector<Long> bookmarkStarts;
    private IntList intList;
    private Vector<String> bookmarkNames;
    private Vector<ShapeObject> commentObjects;
    private TreeSet<Long> commentPositions;
    private ArrayList<Long> bookmarkOffsets;
    private HashMap<Integer, String> commentInitials;
    private Vector<String> bookmarkTexts;
    private int cellSpan;
    private int headerRowSpan;
    private boolean writingComments;
    private HyperLink currentLink;
    private Element rootElement;
    private Vector<Field> fields;
    private boolean hasBookmarks;
    private Vector<Long> fieldPositions;
    private IntList anchorIds;
    private IntList attrBuffer;
    private int depth;
    private boolean inRow;
    private Element rootElement2;
    private ElementRecord currentField;
    private WPDocument document;
    private Hashtable<Long, Field> fieldsByPosition;
    private DoorsSheet doorsSheet;
    private Vector<ElementRecord> fieldStack;
    private int footnoteCount;
    private DoorsSheet srcTable;
    private int endnoteCount;
    private DoorsWorkbook book;
    private boolean endnoteActive;
    private boolean exportFlag;
    private WPStyleManager styleManager;
    protected SharedAttrLib dataSource;
    private int endnoteIndex;
    private ExportContext2 context;
    private boolean singleParagraph;
    private String filePath;
    private Table fieldSource;
    private FileOutputStream output;
    private OutputFormat outputFormat;
    private HyperLink pendingLink;
    private byte rangeType;
    private BasicRange[] ranges;
    private long rangeStart;
    private long rangeEnd;
    private short[] fontIds;
    private int writeMode;
    private int rowIndex;
    private ExportContext state;
    private boolean inParagraph;
    private boolean wrapped;
    private boolean column;
    private ParagraphElement currentParagraph;
    private boolean firstRow;
    private ParagraphElement endPara;
    private boolean firstTextRow;
    private Element bodyElement;
    private boolean hasComments;
    private Vector<Long> bookmarkPositions = new Vector<>();
    private long markPosition = -1L;

    private void collectComments(boolean first, boolean last) {
        if (this.writeMode != 0) {
            return;
        }

        if (first) {
            // Row 65 of the auxiliary sheet holds the comment objects.
            Object[] buf = this.srcTable.getSingleRowObjectForFC(65);
            if (buf != null) {
                this.commentStarts = new Vector<Long>();
                this.commentEnds = new Vector<Long>();
                this.commentObjects = new Vector<ShapeObject>();
                this.commentPositions = new TreeSet<Long>();
                this.commentIndexes = new IntList();

                for (int i = 0, size = buf.length; i < size; ++i) {
                    if (buf[i] == null) {
                        continue;
                    }

                    ShapeObject co = (ShapeObject) buf[i];
                    int ceInt = co.getWpCommentEnd();
                    long posLong = this.document.getPosition(ceInt);
                    if (posLong < this.rangeStart) {
                        continue;
                    }
                    int csSize = this.commentEnds.size();
                    if (csSize > 0 && posLong <= this.commentEnds.get(csSize - 1)) {
                        continue;
                    }
                    this.commentEnds.add(Long.valueOf(posLong));
                    long startL = this.document.getPosition(co.getWpCommentStart());
                    if (startL >= posLong) {
                        startL = posLong - 1;
                    }
                    this.commentStarts.add(Long.valueOf(startL));
                    this.commentObjects.add(co);
                    this.commentIndexes.add(i);
                }
            }
        }

        if (this.commentObjects != null && this.commentObjects.size() > 0) {
            int size = this.commentObjects.size();
            for (int i = 0; i < size; i++) {
                long lPointer = this.commentEnds.get(i);
                long rPointer = this.commentStarts.get(i);
                if (lPointer >= this.rangeStart && lPointer <= this.rangeEnd) {
                    if (rPointer < this.rangeStart) {
                        this.commentStarts.remove(i);
                        this.commentStarts.insertElementAt(this.rangeStart, i);
                        rPointer = this.rangeStart;
                    }
                    this.commentPositions.add(rPointer);
                    this.commentPositions.add(lPointer);
                    continue;
                }
                if (lPointer > this.rangeEnd) {
                    if (last) {
                        this.commentObjects.setSize(i);
                        this.commentStarts.setSize(i);
                        this.commentEnds.setSize(i);
                    }

                    break;
                }

                this.commentIndexes.remove(i);
                this.commentObjects.remove(i);
                this.commentEnds.remove(i);
                this.commentStarts.remove(i);
                size--;
                i--;
            }
        }
        if (last && this.commentPositions != null && this.commentPositions.size() > 0) {
            hasComments = true;
            this.commentInitials = new HashMap<Integer, String>();
            this.bookmarkOffsets = new ArrayList<Long>();
            this.intList = new IntList();

            int size = this.commentObjects.size();
            for (int i = 0; i < size; i++) {
                ShapeData co = this.commentObjects.get(i).getDataByPointer();
                String cmt = null;
                if (co == null || !(co instanceof TextObject)) {
                    continue;
                }

                ComposeElement ce = ((TextObject) co).getRange();
                if (ce != null) {
                    int startParaRow = ce.getStartParaRow(this.document);
                    Object[] buf = this.srcTable.getSingleRowObjectForFC(startParaRow);
                    if (buf == null || buf.length <= 1) {
                        continue;
                    }

                    int bufLen = buf.length;
                    String str;
                    for (int j = 1; j < bufLen; j++) {
                        String text = ((Element2) buf[j]).getText();
                        if (text.length() == 1 && text.charAt(0) == '\u0007' && cmt != null) {
                            str = cmt;
                            int start = str.indexOf("[") + 1;
                            int index = this.commentIndexes.get(i);
                            int offset = Integer.toString(index + 1).length();
                            index = str.length() - 2 - offset;
                            if (start > 0 && start < index && index <= str.length()) {
                                cmt = str.substring(start, index);
                            }
                            break;
                        }

                        cmt += text;
                    }

                    this.bookmarkOffsets.add(Long.valueOf(this.commentObjects.get(i).getWpCommentTimeByPointer()));
                    this.intList.add(i);

                    this.commentInitials.put(i, cmt);
                }
            }

            if (size == this.commentInitials.size()) {
                this.commentIndexes.clear();
                this.commentStartQueue = new Vector<Long>();
                this.commentEndQueue = new Vector<Long>();
                this.commentIndexQueue = new IntList();

            } else {
                hasComments = false;
                this.commentInitials.clear();
                this.commentInitials = null;

                this.intList.clear();
                this.intList = null;

                this.commentStarts.clear();
                this.commentStarts = null;

                this.commentEnds.clear();
                this.commentEnds = null;

                this.commentPositions.clear();
                this.commentPositions = null;

                this.commentObjects.clear();
                this.commentObjects = null;

                this.bookmarkOffsets.clear();
                this.bookmarkOffsets = null;
            }
        }
    }

    private void writeFormField(Element parent) {
        Element temp, fieldElement;
        int len;
        try {
            int fieldDepth = this.depth;
            if (fieldDepth > 0) {
                this.currentField = this.fieldStack.elementAt(fieldDepth - 1);
                // 126: MACROBUTTON field, 124: FORMCHECKBOX field
                if (this.currentField.index == 126 && this.currentField.values.size() > 0) {
                    StringBuffer macro = new StringBuffer();
                    len = this.currentField.values.size();

                    for (int k = 0; k < len; k++) {
                        macro.append(this.currentField.values.elementAt(k));
                    }

                    String macroText = macro.toString();

                    macroText = ("MACROBUTTON emptymacro " + macroText);
                    macroText = macroText.replace('\u00A0', '\u2002');

                    fieldElement = createStyledElement(parent.addIFComment("[if supportFields]"), this.currentField.runs.elementAt(0), false);
                    addFieldBegin(fieldElement);
                    fieldElement.addText(macroText);

                } else if (this.currentField.index == 124 && this.currentField.values.size() > 0) {
                    fieldElement = createStyledElement(parent.addIFComment("[if supportFields]"), this.currentField.runs.elementAt(0), false);
                    addFieldBegin(fieldElement);
                    fieldElement.addText("FORMCHECKBOX");

                    temp = createStyledElement(parent, this.currentField.runs.elementAt(0), false).addIFComment("[if gte mso 9]");
                    temp = temp.addElement("xml").addElement(new QName("data", context.wordNamespace));

                    int pointer;
                    float fontSize = styleManager.getFontSize(this.currentField.runs.elementAt(0), this.state.styleContext);
                    if (fontSize > 0) {
                        pointer = (int) (fontSize * 2);
                        SlideConstants.flagBytes[8] = (byte) pointer;
                        pointer = pointer >>> 8;
                        SlideConstants.flagBytes[9] = (byte) pointer;
                    }

                    if (this.currentField.values.elementAt(0).charAt(0) == '\uF052') {
                        SlideConstants.flagBytes[14] = (byte) 1;
                    } else {
                        SlideConstants.flagBytes[14] = (byte) 0;
                    }
                    StringBuffer buffer = new StringBuffer();
                    for (pointer = 0, len = SlideConstants.flagBytes.length; pointer < len; pointer++) {
                        buffer.append(padTwoDigits(Integer.toHexString(SlideConstants.flagBytes[pointer])));
                    }

                    temp.addText(buffer.toString().toUpperCase(), false);
                }
            }
        } catch (Exception e) {
        }
    }

    private void init() {
        checkColumnFlags();
        initCollections();
        initFieldLists();
    }

    private void writeHead(Element parent) throws Exception {
        Element headElement = parent.addElement("head");
        this.rootElement2 = headElement;
        writeMeta(headElement);

        writeStyles();
    }

    private void initCollections() {
        fieldsByPosition = new Hashtable<Long, Field>();
        fieldPositions = new Vector<Long>();
        this.anchorIds = new IntList();
        this.attrBuffer = new IntList();
        fields = new Vector<Field>();
        this.fieldStack = new Vector<ElementRecord>();
        collectFieldRow(fields, 64);
    }

    private void writeMeta(Element headElement) throws Exception {
        Element metaElement = headElement.addElement("meta");
        metaElement.addAttribute("http-equiv", "Content-Type");
        metaElement.addAttribute("content", "text/html; charset=UTF-8", false);

        metaElement = headElement.addElement("meta");
        metaElement.addAttribute("name", "ProgId");
        metaElement.addAttribute("content", "Word.Document", false);

        metaElement = headElement.addElement("meta");
        metaElement.addAttribute("name", "Generator");
        metaElement.addAttribute("content", "Microsoft Word 10", false);

        metaElement = headElement.addElement("meta");
        metaElement.addAttribute("name", "Originator");
        metaElement.addAttribute("content", "Microsoft Word 10", false);

        headElement.addElement("link");

        if (filePath.length() > 0) {
            int nameStart = filePath.lastIndexOf(File.separator) + 1;
            if (nameStart < filePath.lastIndexOf(".") && nameStart > 0) {
                String path = "file:///" + filePath.substring(0, nameStart);
                metaElement = headElement.addElement("link");
                metaElement.addAttribute("rel", "Edit-Time-Data");
                metaElement.addAttribute("href", path + "clip_editdata.mso");

                metaElement = headElement.addElement("link");
                metaElement.addAttribute("rel", "OLE-Object-Data");
                metaElement.addAttribute("href", path + "clip_oledata.mso");
            }
        }
        metaElement = headElement.addIFComment("[if !mso]");
        metaElement = metaElement.addElement("STYLE");
        metaElement.addText("V\\:*{behavior:url(#default#VML);}");
        metaElement.addText("O\\:*{behavior:url(#default#VML);}");
        metaElement.addText("W\\:*{behavior:url(#default#VML);}");

        metaElement = headElement.addIFComment("[if gte mso 9]");
        metaElement = metaElement.addElement("xml");
        metaElement = metaElement.addElement(new QName("WordDocument", this.context.wordNamespace));

        this.writeDocumentSettings(metaElement);
    }

    private void checkColumnFlags() {
        if (this.srcTable.getColumnCount(86) > 0) {
            column = true;
        }

        if (this.srcTable.getColumnCount(91) >= 0) {
            firstRow = true;
        }
    }

    private Element createLinkElement(Element parent) {
        try {
            int fieldDepth = this.depth;
            if (fieldDepth > 0 && this.fieldStack.elementAt(fieldDepth - 1).markType == 19) {
                return parent;
            }
            HyperLink link = currentLink;
            String title = "";
            String href;
            if (link != null) {
                String address = link.getRelativeAddress(filePath);
                if (address == null) {
                    address = " ";
                }
                String tipText = currentLink.getTipText();
                if (tipText != null && tipText.length() > 0) {
                    title = tipText;
                }
                int hyperlinkIndex = currentLink.getHyperlinkIndex();
                if (hyperlinkIndex == 0 || hyperlinkIndex == 2) {
                    String hyperlinkAddress = currentLink.getHyperlinkAddress();
                    if (hyperlinkAddress.startsWith("#") && hyperlinkAddress.indexOf(".") < 0) {
                        hyperlinkIndex = 1;
                    } else if (address.indexOf(":") < 0 && hyperlinkAddress.indexOf(":") > 0) {
                        address = hyperlinkAddress;
                    }
                }
                if (hyperlinkIndex == 1) {
                    int hyperlinkType = currentLink.getHyperlinkType();
                    if (hyperlinkType == 1) {
                        address = "#" + currentLink.getWPBookmartName();
                    } else if (hyperlinkType != 0 && hyperlinkType != 2) {
                        address = "# ";
                    } else {
                        address = "#" + address;
                    }
                } else if (hyperlinkIndex == 3) {
                    if (address.toLowerCase().indexOf("mailto:") < 0) {
                        address = "mailto:".concat(address);
                    }
                } else {
                    String lower = address.toLowerCase();
                    if ((lower.indexOf('/') >= 0 || lower.indexOf('\\') >= 0) && !lower.startsWith("http:")
                            && !lower.startsWith("javascript")) {
                        address = address.replaceAll(" ", "%20");
                        if (!address.startsWith(".") && !address.toLowerCase().startsWith("ftp:")) {
                            address = "file:///".concat(address);
                        }
                    }
                }
                if (address != null && address.length() != 0) {
                    href = address;
                } else {
                    href = " ";
                }
            } else {
                href = "";
            }
            Element linkElement = parent.addElement("a");
            if (href.length() > 0) {
                linkElement.addAttribute("href", href);
            }
            if (title.length() > 0) {
                linkElement.addAttribute("title", title);
            }
            this.state.inHyperlink = true;
            return linkElement;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
            this.state.inHyperlink = false;
            return parent;
        }
    }

    public boolean exportToHtml(WPDocument doc, String path, ExportContext2 context, SelectionList selectList) {
        if (doc == null || selectList == null) {
            this.reset();
            return false;
        }

        try {
            int count = selectList.getSelectionCount();
            if (count <= 0) {
                return false;
            }

            File f = new File(path);
            output = new FileOutputStream(f);
            if (!f.exists()) {
                return false;
            }

            HtmlUtils.cleanFileList(context);

            this.context = context;
            filePath = path;
            this.document = doc;

            this.doorsSheet = document.getSysSheet();
            this.srcTable = document.getAuxSheet();
            this.book = this.doorsSheet.getParent();
            this.dataSource = this.book.getSharedAttrLib();

            styleManager = (WPStyleManager) document.getAttributeStyleManager();

            this.cellSpan = this.srcTable.getColumnCount(48);
            this.headerRowSpan = this.srcTable.getColumnCount(26);
            this.state = new ExportContext(document, styleManager, book, srcTable);
            this.outputFormat = new OutputFormat("  ", true);
            this.outputFormat.setEncoding("UTF-8");

            this.init();
            Document document = DocumentHelper.createDocument();
            Element htmlElement = document.addElement(new QName("html", context.htmlNamespace));

            context.writeNamespaces(htmlElement);
            this.writeHead(htmlElement);

            Element bodyElement = htmlElement.addElement("body");
            bodyElement.addComment("StartFragment");
            for (int i = 0; i < count; i++) {
                SelectionList.Selection selection = selectList.getSelection(i);

                if (selection instanceof SelectionList.ContentSelection) {
                    SelectionList.ContentSelection cs = (SelectionList.ContentSelection) selection;
                    this.rangeStart = cs.getStart();
                    this.rangeEnd = this.rangeStart + cs.getLength();
                    if (cs.hasTable()) {
                        this.rangeType = 1;
                        fieldSource = cs.getTable();
                    } else {
                        this.rangeType = 0;
                    }
                } else if (selection instanceof SelectionList.TableSelection) {
                    SelectionList.TableSelection table = (SelectionList.TableSelection) selection;
                    this.rangeStart = table.getStart();
                    this.rangeEnd = table.getEnd();
                    this.rangeType = 2;
                    fieldSource = table.getTable();
                    ranges = table.getRanges();
                } else {
                    this.rangeStart = 0;
                    this.rangeEnd = 0;
                }
                if (rangeStart == rangeEnd) {
                    continue;
                }

                this.updateIndex(rangeStart, rangeEnd);
                this.updateRange(rangeStart, rangeEnd);
                this.updateLevel(rangeStart);

                collectComments(i == 0, i == count - 1);

                this.writeContent(bodyElement);

                inParagraph = false;
            }

            if (this.writeMode == 0) {
                if (footnoteCount > 0) {
                    writeFootnotes(bodyElement);
                    inParagraph = false;
                }
                if (endnoteCount > 0) {
                    writeEndnotes(bodyElement);
                    inParagraph = false;
                }
                if (commentObjects != null && commentObjects.size() > 0) {
                    writingComments = true;
                    writeComments(bodyElement);
                    writingComments = false;
                    inParagraph = false;
                }
            }

            bodyElement.addComment("EndFragment");

            if (!MainControl.forEIOConvert) {
                context.flushResources(document);
            }

            ClipboardUtils.parseDoc(document);

            HTMLWriter htmlWriter = new HTMLWriter(output, outputFormat);
            htmlWriter.write(document);
            htmlWriter.dispose();
            document.clearContent();
        } catch (Exception e) {
            FcShapeLayout.logException(e);
            return false;
        } finally {
            this.reset();
        }
        return true;
    }

    protected void writeTextObject(ShapeObject co, Element parent, boolean isInTable) {
        try {
            if (co.getObjectType() == 28) {
                this.state.inCommentBubble = true;
            }
            ComposeElement ce = ((TextObject) co.getDataByPointer()).getRange();
            if (ce != null) {
                int startIndex = ce.getStartParaRow(this.document);
                pushState(5, ce.getStartOffset(this.document), ce.getEndOffset(this.document));
                int endIndex = ce.getEndRow();
                for (int i = startIndex; i <= endIndex; i++) {
                    if (isInTable && i == startIndex) {
                        firstTextRow = true;
                    }
                    this.writeParagraph(parent, this.srcTable.getSingleRowObjectForFC(i), this.srcTable.getColumnCount(i));
                    firstTextRow = false;
                }
                this.resetState();
            }
            this.state.inCommentBubble = false;

        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

}
