package emo.fc.html;

import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import layout.view.LayoutView;
import layout.view.TextLayoutView;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.rtf.CharBuffer;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.SpreadsheetBook;
import emo.main.MainControl;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ParagraphElement;
import emo.wp.model.ParagraphModel;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.io.FileOutputStream;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.io.HTMLWriter;
import orge.dom4j.io.OutputFormat;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class HtmlExporter2 {

    private static final String XMLNS_P = "p";
    private int footnoteIndex;
    private IntList sectionAttrCache;
    private Vector<Float> floatPositions;
    private int bookmarkIndex;
    private boolean inHeader;
    private Vector<Float> floatWidths;
    private boolean hasPendingAttr;
    private ParagraphElement currentParagraph;
    private boolean emitEmptyParagraph;
    protected int[][] cellSpans;
    private boolean hasFootnotes;
    private boolean hasBookmarks;
    private boolean fieldFlag;
    private boolean hasFields;
    private Vector<String> savedPendingCodes;
    private Element currentParent;
    private String backgroundValue;
    private boolean hasSections2;
    private Element bodyElement;
    private HyperLink cachedHyperLink;
    private boolean fieldActive;
    private boolean linkStarted;
    private boolean markStarted;
    protected ParagraphModel paragraphModel;
    private boolean noteStarted;
    private Element currentElement;
    private AttributeSet2 savedAttributes;
    private ParagraphElement currentParagraph2;
    private boolean rowStarted;
    private int runCounter;
    private Vector<Long> bookmarkPositions;
    private int cellCounter;
    private Vector<Long> commentEnds;
    private ElementRecord defaultStyle;
    private Vector<Long> exportedShapes;
    private Vector<Long> rangeOffsets;
    private Vector<String> authorNames;
    private boolean autoNumbering;
    private IntList markBuffer;
    private boolean escapeText;
    private boolean trackChanges;
    private boolean fieldsDirty;
    private Vector<Long> fieldStarts;
    private boolean fieldHidden;
    private Element headElement;
    private Vector<Long> fieldEnds;
    private Vector<Long> commentStarts;
    private WPDocument document;
    private Vector<String> dateStrings;
    private Vector<Long> bookmarkStarts2;
    private DoorsSheet sheet;
    private Vector<Long> bookmarkStarts3;
    private Vector<Long> bookmarkEnds2;
    private DoorsSheet table;
    private Vector<Long> bookmarkEnds3;
    private Vector<Long> bookmarkEnds4;
    private DoorsWorkbook workbook;
    private Vector<Long> breakPositions;
    private IntList fieldAttrCache;
    private SpreadsheetBook spreadsheet;
    private Vector<Long> fieldPositions2;
    private TreeSet<Long> sortedOffsets;
    private WPStyleManager styleHelper;
    private Vector<String> bookmarkNames2;
    private IntList noteAttrCache;
    private FileHelper fileHelper;
    private IntList frameAttrCache;
    private String fileName;
    private Vector<String> fieldNames2;
    private HyperLink hyperLink;
    private Vector<ShapeObject> annotations;
    private FileOutputStream outputStream;
    private boolean appendMode;
    private boolean fixedLayout;
    private FileOutputStream headStream;
    private boolean lineStarted;
    private boolean spanOpen;
    private boolean flagStrike;
    private OutputFormat outputFormat;
    private Hashtable<Long, Field> fieldsByOffset;
    private ArrayList<Long> commentDates;
    private int noteType;
    private Vector<Long> cellPositions;
    private HashMap<Integer, String> commentLabels;
    private LayoutState layout;
    private IntList paraAttrCache;
    private boolean pageBreakPending;
    private Element bodyElement2;
    private IntList charAttrCache;
    private int columnLimit2;
    private int cellIndex;
    private int depth;
    protected boolean closed;
    private Calendar calendar;
    private Vector<ElementRecord> fieldStack;
    private CellAttrSource cellAttrSource;
    private Vector<Long> fieldMiddlePositions;
    private IntList styleAttrCache;
    protected SharedAttrLib dataSource;
    private IntList listAttrCache;
    private boolean footnoteAnchorPending;
    private Vector<Long> elementOffsets;
    private boolean endnoteAnchorPending;
    private IntList tableAttrCache;
    private Vector<Long> bookmarkStarts4;
    private CharBuffer textBuffer = new CharBuffer();
    private IntObjectMap fontCache = new IntObjectMap(24);
    private Vector<Element2> footnoteElements = new Vector<>();
    private Vector<Element2> pendingShapes = new Vector<>();
    private Vector<String> bookmarks = new Vector<>();
    private Vector<Long> bookmarkStarts = new Vector<>();
    private Vector<Long> bookmarkEnds = new Vector<>();
    private Vector<Long> fieldCodeStarts = new Vector<>();
    private Vector<Long> fieldPositions = new Vector<>();
    private Vector<String> fieldNames = new Vector<>();
    private Vector<String> pendingCodes = new Vector<>();
    private Vector<Long> paragraphStarts = new Vector<>();
    private IntList footnoteIndexes = new IntList();
    private IntList bodyBuffer = new IntList();
    private Vector<ElementRecord> fieldCodes = new Vector<>();
    private long lastPointer = -1L;

    /**
     * Trims the sheet back to its saved column counts and releases all export state.
     */
    private void clearState() {
        try {
            if (table != null) {
                int count;
                count = table.getColumnCount(48);
                if (count > columnLimit2) {
                    for (int i = count - 1; i >= columnLimit2; i--) {
                        table.delCellObject(48, i);
                    }
                }
                count = table.getColumnCount(26);
                if (count > cellIndex) {
                    for (int i = count - 1; i >= cellIndex; i--) {
                        table.delCellObject(26, i);
                    }
                }
            }
            dataSource = null;

            textBuffer = null;
            outputFormat = null;
            document = null;

            styleHelper = null;
            fileHelper = null;
            fileName = null;
            headElement = null;

            sheet = null;
            table = null;
            workbook = null;
            spreadsheet = null;

            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (headStream != null) {
                headStream.close();
                headStream = null;
            }

            rowStarted = false;

            if (bookmarkPositions != null) {
                bookmarkPositions.clear();
                bookmarkPositions = null;
            }

            if (commentEnds != null) {
                commentEnds.clear();
                commentEnds = null;
            }

            if (exportedShapes != null) {
                exportedShapes.clear();
                exportedShapes = null;
            }

            if (rangeOffsets != null) {
                rangeOffsets.clear();
                rangeOffsets = null;
            }

            if (authorNames != null) {
                authorNames.clear();
                authorNames = null;
            }

            if (markBuffer != null) {
                markBuffer.release();
                markBuffer = null;
            }
            layout.linkPending = false;

            hyperLink = null;
            trackChanges = false;

            if (fieldStarts != null) {
                fieldStarts.clear();
                fieldStarts = null;
            }
            if (fieldEnds != null) {
                fieldEnds.clear();
                fieldEnds = null;
            }
            if (dateStrings != null) {
                dateStrings.clear();
                dateStrings = null;
            }
            if (bookmarkStarts3 != null) {
                bookmarkStarts3.clear();
                bookmarkStarts3 = null;
            }
            if (bookmarkEnds3 != null) {
                bookmarkEnds3.clear();
                bookmarkEnds3 = null;
            }
            if (breakPositions != null) {
                breakPositions.clear();
                breakPositions = null;
            }
            if (fieldPositions2 != null) {
                fieldPositions2.clear();
                fieldPositions2 = null;
            }
            if (bookmarkNames2 != null) {
                bookmarkNames2.clear();
                bookmarkNames2 = null;
            }
            bookmarks = null;
            appendMode = false;
            lineStarted = false;
            flagStrike = false;
            if (fieldsByOffset != null) {
                fieldsByOffset.clear();
                fieldsByOffset = null;
            }
            if (cellPositions != null) {
                cellPositions.clear();
                cellPositions = null;
            }
            if (paraAttrCache != null) {
                paraAttrCache.release();
                paraAttrCache = null;
            }
            if (charAttrCache != null) {
                charAttrCache.release();
                charAttrCache = null;
            }
            if (fieldMiddlePositions != null) {
                fieldMiddlePositions.clear();
                fieldMiddlePositions = null;
            }
            if (styleAttrCache != null) {
                styleAttrCache.release();
                styleAttrCache = null;
            }
            if (listAttrCache != null) {
                listAttrCache.release();
                listAttrCache = null;
            }
            if (fieldStack != null) {
                fieldStack.clear();
                fieldStack = null;
            }
            if (elementOffsets != null) {
                elementOffsets.clear();
                elementOffsets = null;
            }
            if (tableAttrCache != null) {
                tableAttrCache.release();
                tableAttrCache = null;
            }
            if (sectionAttrCache != null) {
                sectionAttrCache.release();
                sectionAttrCache = null;
            }
            inHeader = false;
            if (bookmarkStarts != null) {
                bookmarkStarts.clear();
                bookmarkStarts = null;
            }
            if (bookmarkEnds != null) {
                bookmarkEnds.clear();
                bookmarkEnds = null;
            }
            if (fieldCodeStarts != null) {
                fieldCodeStarts.clear();
                fieldCodeStarts = null;
            }
            if (fieldPositions != null) {
                fieldPositions.clear();
                fieldPositions = null;
            }
            if (fieldNames != null) {
                fieldNames.clear();
                fieldNames = null;
            }
            if (savedPendingCodes != null) {
                savedPendingCodes.clear();
                savedPendingCodes = null;
            }
            if (pendingCodes != null) {
                pendingCodes.clear();
                pendingCodes = null;
            }
            hasSections2 = false;
            cachedHyperLink = null;
            linkStarted = false;
            markStarted = false;
            noteStarted = false;
            if (paragraphStarts != null) {
                paragraphStarts.clear();
                paragraphStarts = null;
            }
            if (footnoteIndexes != null) {
                footnoteIndexes.release();
                footnoteIndexes = null;
            }
            if (bodyBuffer != null) {
                bodyBuffer.release();
                bodyBuffer = null;
            }
            runCounter = 0;
            cellCounter = 0;

            defaultStyle = null;
            if (fieldCodes != null) {
                fieldCodes.clear();
                fieldCodes = null;
            }


            savedAttributes = null;
            bodyElement2 = null;

            if (fontCache != null) {
                fontCache.clear();
                fontCache = null;
            }

            if (footnoteElements != null) {
                footnoteElements.clear();
                footnoteElements = null;
            }
            if (pendingShapes != null) {
                pendingShapes.clear();
                pendingShapes = null;
            }
            if (layout != null) {
                layout.dispose();
                layout = null;
            }
            autoNumbering = false;
            escapeText = false;
            fieldsDirty = false;
            if (commentStarts != null) {
                commentStarts.clear();
                commentStarts = null;
            }
            if (bookmarkStarts2 != null) {
                bookmarkStarts2.clear();
                bookmarkStarts2 = null;
            }
            if (bookmarkEnds2 != null) {
                bookmarkEnds2.clear();
                bookmarkEnds2 = null;
            }
            if (bookmarkEnds4 != null) {
                bookmarkEnds4.clear();
                bookmarkEnds4 = null;
            }
            if (fieldAttrCache != null) {
                fieldAttrCache.release();
                fieldAttrCache = null;
            }
            if (sortedOffsets != null) {
                sortedOffsets.clear();
                sortedOffsets = null;
            }
            if (noteAttrCache != null) {
                noteAttrCache.release();
                noteAttrCache = null;
            }
            if (frameAttrCache != null) {
                frameAttrCache.release();
                frameAttrCache = null;
            }
            if (fieldNames2 != null) {
                fieldNames2.clear();
                fieldNames2 = null;
            }
            if (annotations != null) {
                annotations.clear();
                annotations = null;
            }
            if (commentLabels != null) {
                commentLabels.clear();
                commentLabels = null;
            }
            if (commentDates != null) {
                commentDates.clear();
                commentDates = null;
            }

            calendar = null;
            if (bookmarkStarts4 != null) {
                bookmarkStarts4.clear();
                bookmarkStarts4 = null;
            }
            if (floatPositions != null) {
                floatPositions.clear();
                floatPositions = null;
            }
            if (floatWidths != null) {
                floatWidths.clear();
                floatWidths = null;
            }

            currentParagraph = null;
            currentParagraph2 = null;
            if (cellSpans != null) {
                cellSpans = null;
            }
            currentParent = null;
            currentElement = null;
            backgroundValue = null;
            bodyElement = null;
            paragraphModel = null;
        } catch (Exception e) {
            emo.frame.shape.FcShapeLayout.logException(e);
        }
    }


    private void writeObjectsNoWriter(Element bodyElement2, Object[] objects, int columnCount) {
        writeObjects(bodyElement2, objects, columnCount, null);
    }


    private void writeSegment(Element element, Element2 segment, long start, String text) throws Exception {
        AttributeSet2 attrs = segment.getAttributes();
        Element result = element;

        if (MainControl.forEIOConvert && styleHelper.isFieldHidden(attrs)) {
            return;
        }

        hyperLink = getShapeHyperLink(attrs);
        if (hyperLink == null) {
            hyperLink = styleHelper.getHyperLink(attrs);
        }
        if (hyperLink != null) {
            if (trackChanges) {
                writeBookmarks(element, start);
            }
            result = addHyperlink(element);
        }

        if (fieldHidden && noteType == 0) {
            int textLength = text.length();
            long rangeEnd = start + textLength;
            if (emo.fc.util.BookmarkSupport.hasOffsetsInRange(start, rangeEnd, sortedOffsets)) {
                writeText(result, segment, start, text);
            } else {
                writeCommentContinuation(result, start, segment, text);
            }
        } else {
            writeTextRun(result, segment, start, text);
        }

        if (layout.linkPending) {
            layout.linkPending = false;
        }
    }

    private boolean isOutsideTable() {
        if (depth == 1) {
            return true;
        } else if (depth > 1) {
            int i = 0;
            while (i < depth - 1) {
                if (fieldStack.elementAt(i).level == 19) {
                    return false;
                }
                i++;
            }
            return true;
        }
        return false;
    }

    private void writeObjects(Element parent, Object[] elems, int count, HTMLWriter writer) {
        if (elems[0] == null) {
            return;
        }

        Element2 elem0 = (Element2) elems[0];
        if (emo.interfacekit.table.TableUtils.isTableElement(elem0, document)) {
            writeSheetHtml(parent, elems, writer);
            return;
        }

        writeParagraph(parent, elems, count, writer, false, false);
    }

    private void writeRun(
            Element parent, AttributeSet2 attrs,
            long paraStart, String text, int textLen,
            boolean newLine, boolean isLast) {

        Element run = addStyledElement(parent, attrs, isLast, false);

        if (Bidi.requiresBidi(text.toCharArray(), 0, textLen)
                || AttributeUtil.hasAttribute(attrs, -145, document)
                && styleHelper.getTextBidiJoint(attrs) == 1) {
            run.addAttribute("dir", "rtl");
        } else if (layout.rtlParagraph) {
            run.addAttribute("dir", "ltr");
        }

        if (textLen > 0) {
            hasFootnotes = hasFootnotes && text.startsWith(" ");
            appendRunText(run, attrs, paraStart, text, isLast);
            writeRefField(run);
        }
        if (newLine) {
            Element p = run.addElement("SPAN");
            p.addElement(new QName(XMLNS_P, fileHelper.namespaceUri));
        }
    }


    private void collectFloat(LayoutView v) {
        TextLayoutView tlv = (TextLayoutView) v;
        if (tlv.isEmpty()) {
            if (bookmarkStarts4 == null) {
                bookmarkStarts4 = new Vector<Long>();
                floatPositions = new Vector<Float>();
                floatWidths = new Vector<Float>();
            }

            long start = v.getStartOffset(document);
            bookmarkStarts4.add(Long.valueOf(start));
            float width = v.getWidth() / emo.commonkit.Units.unitScale;
            floatPositions.add(Float.valueOf(width));
            float x = v.getX();
            floatWidths.add(Float.valueOf(x));
        }
    }

    private void writeParagraph(Element parent, Object[] segments, int segCount,
                                HTMLWriter writer, boolean isLastPara, boolean inTableRow) {
        try {
            currentParagraph = (ParagraphElement) segments[0];
            layout.paraAttributes = currentParagraph.getAttributes();
            layout.rtlParagraph = styleHelper.getDirection(layout.paraAttributes) == 1;
            layout.lineSpacing = 0;
            int lsType = styleHelper.getParaLineSpaceType(layout.paraAttributes);
            if (lsType == 1) {
                layout.lineSpacing = 150;
            } else if (lsType == 2) {
                layout.lineSpacing = 200;
            } else if (lsType == 5) {
                layout.lineSpacing = (int) (styleHelper.getParaLineSpaceValue(layout.paraAttributes) * 100);
            }

            layout.paraCount++;
            layout.runIndex = 0;
            layout.lineIndex++;
            if (segCount > 1) {
                layout.fontSize = styleHelper.getFontSize((Element2) segments[1], layout.paraAttributes);
                layout.charZoom = styleHelper.getCharZoom((Element2) segments[1], layout.paraAttributes);
                layout.attrScale = styleHelper.getAttribute((Element2) segments[1], layout.paraAttributes, -293) / 100f;
                layout.lastAttributes = ((Element2) segments[segCount - 1]).getAttributes();
            }


            Element bodyElement;
            bodyElement = addParagraphElement(parent, layout.paraAttributes,
                    currentParagraph.getStartOffset(document), inTableRow);

            if (noteType == 1 && footnoteAnchorPending) {
                footnoteAnchorPending = false;
                Element footnoteRef = bodyElement.addElement("a");
                DefaultIValue fnAttrs1 = new DefaultIValue();
                fnAttrs1.addAttribute("mso-footnote-id", "ftn" + footnoteIndex);
                footnoteRef.add(new CompoundAttribute("style", fnAttrs1));
                footnoteRef.addAttribute("href", "#_" + "ftn" + "ref" + footnoteIndex);
                footnoteRef.addAttribute("name", "_" + "ftn" + footnoteIndex);
                footnoteRef.addAttribute("title", "");
            } else if (noteType == 2 && endnoteAnchorPending) {
                endnoteAnchorPending = false;
                Element columnBreak = bodyElement.addElement("a");
                DefaultIValue enAttrs = new DefaultIValue();
                enAttrs.addAttribute("mso-endnote-id", "edn" + bookmarkIndex);
                columnBreak.add(new CompoundAttribute("style", enAttrs));
                columnBreak.addAttribute("href", "#_" + "edn" + "ref" + bookmarkIndex);
                columnBreak.addAttribute("name", "_" + "edn" + bookmarkIndex);
                columnBreak.addAttribute("title", "");
            }


            long currentOffset;

            currentOffset = currentParagraph.getStartOffset(document);
            if (segCount == 2) {
                if (segments[1] == null) {
                    return;
                }
                String firstText = ((Element2) segments[1]).getText();
                int firstTextLen = firstText.length();
                if (firstTextLen == 1) {
                    char c = firstText.charAt(0);
                    if (c == '\r' || c == '\n') {
                        hasPendingAttr = true;
                        emitEmptyParagraph = isLastPara;
                    }
                }
            }

            int lastSegIdx = segCount - 1;
            int i = 1;
            hasFootnotes = true;
            Element bodyElement1 = bodyElement;
            while (i < segCount) {
                if (segments[i] == null) {
                    break;
                }
                if (i == lastSegIdx) {
                    hasBookmarks = true;
                }

                Element2 segment = (Element2) segments[i];
                String text = ((Element2) segments[i]).getText();

                if (i == 1) {
                    char c = text.charAt(0);
                    if (c == '\u000f') {
                        fieldFlag = true;
                        currentParent = parent;
                        if (segCount == 2 && text.length() == 2) {
                            c = text.charAt(1);
                            if (c == '\r' || c == '\n') {
                                hasPendingAttr = true;
                                emitEmptyParagraph = isLastPara;
                            }
                        } else if (segCount == 3 && text.length() == 1) {
                            if (segments[2] != null) {
                                String nextText = ((Element2) segments[2]).getText();
                                if (nextText.length() == 1) {
                                    c = nextText.charAt(0);
                                    if (c == '\r' || c == '\n') {
                                        hasPendingAttr = true;
                                        emitEmptyParagraph = isLastPara;
                                    }
                                }
                            }
                        }
                    }
                }

                short[] posAttr = segment.getOtherAttr();
                if (posAttr != null && posAttr.length > 0) {
                    int type = styleHelper.getAttribute(posAttr, 16524);
                    if (type == 10001) {
                        lastPointer = document.getPosition(styleHelper.getEndPosition(segment.getAttributes()));
                    }
                }
                if (currentOffset >= lastPointer) {
                    bodyElement1 = writeRangeText(bodyElement1, bodyElement, (Element2) segments[i], currentOffset, text);
                }

                currentOffset += text.length();
                i++;
            }
            fieldFlag = false;
            hasFootnotes = false;
            hasBookmarks = false;

            hasPendingAttr = false;
            emitEmptyParagraph = false;
            bookmarkStarts4 = null;
            floatPositions = null;
            floatWidths = null;

            if (writer != null) {
                if (hasFields) {
                    writer.write(currentParent, true);
                    writer.flush();
                    parent.remove(currentParent);
                    currentParent = null;
                }
                if (closed) {
                    Element e111 = bodyElement.addElement("BR");
                    DefaultIValue aim = new DefaultIValue();
                    CompoundAttribute aa = new CompoundAttribute("style", aim);
                    aim.addAttribute("mso-ignore", "vglayout");
                    e111.add(aa);
                    e111.addAttribute("clear", "all");
                }
                writer.write(bodyElement, true);
                writer.flush();
                parent.remove(bodyElement);
            }
            closed = false;
            hasFields = false;
        } catch (Exception e) {
            fieldFlag = false;
            hasFootnotes = false;
            hasBookmarks = false;

            hasPendingAttr = false;
            emitEmptyParagraph = false;
            closed = false;
            hasFields = false;
            currentParent = null;
            emo.frame.shape.FcShapeLayout.logException(e);
        }
    }

}
