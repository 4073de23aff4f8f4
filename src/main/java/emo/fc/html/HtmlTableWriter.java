package emo.fc.html;

import app.editor.ShapeObject;
import app.table.model.Table;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontUtil;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.rtf.CharBuffer;
import emo.frame.shape.FcShapeLayout;
import emo.commonkit.BitFlags;
import emo.fc.table.BookmarkSupport;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.SpreadsheetBook;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.wp.model.PropertyTable2;
import emo.wp.model.WPDocument;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.io.OutputFormat;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class HtmlTableWriter {
    private boolean abort;
    private Vector<Long> longIds;
    private int columnIndex;
    private Vector<Long> longIdsB;
    private Vector<Long> commentStarts;
    private Vector<Long> pendingStarts2;
    private IntList anchorSlots;
    private Vector<Long> completedStarts;
    private IntList commentIndexes;
    private Vector<Long> pendingStarts;
    private IntList anchorIds;
    private Vector<String> classNames;
    private Vector<ShapeObject> shapes;
    private boolean hasSavedState;
    private TreeSet<Long> pendingPositions;
    private Vector<Long> bookmarkStarts2;
    private ArrayList<Long> positionList;
    private Vector<Long> bookmarkEnds2;
    private HashMap<Integer, String> commentInitials;
    private Vector<Long> bookmarkStarts;
    private Vector<String> classNames2;
    private Vector<Long> bookmarkEnds;
    private int fieldKind;
    private Vector<String> bookmarkNames2;
    private int fieldState;
    private Vector<String> savedStyleNames;
    private int fieldFlags;
    private int fieldIndex;
    private boolean inFormField;
    private Calendar calendar;
    private boolean suppressAnchors;
    private boolean embeddedShapes;
    private HyperLink pendingLink;
    private Element rootElement2;
    private Vector<Field> fields;
    private int cursorStart;
    private boolean dirty;
    private Vector<Long> colStartOffsets;
    private int cursorEnd;
    private IntList listIds;
    private IntList helperBuffer;
    private boolean firstRow;
    private int tableDepth;
    private boolean inRow;
    private int depth;
    private boolean inMergedCell;
    private Element bodyElement;
    private ElementRecord currentField;
    private WPDocument document;
    private Hashtable<Long, Field> fieldsByPosition;
    private DoorsSheet rowLayout;
    private Vector<ElementRecord> fieldStack;
    private int footnoteIndex;
    private DoorsSheet auxSheet;
    private boolean endPara;
    private int endnoteIndex;
    private DoorsWorkbook book;
    private boolean inRowRun;
    private SpreadsheetBook workbook;
    private boolean pendingFlag;
    private PropertyTable2 styleManager;
    private int sectionCounter;
    protected SharedAttrLib dataSource;
    private int footnoteTotal;
    private ExportContext context;
    private boolean fullRowFlag;
    private String filePath;
    private Vector<String> extraNames;
    private Table fieldSource;
    private FileOutputStream output;
    private CellAttrSource attrLibrary;
    private OutputFormat outputFormat;
    private HyperLink currentLink;
    private VmlShapeWriter fieldModel;
    private byte rangeType;
    private boolean checkTargets;
    private boolean inListMode;
    private BasicRange[] ranges;
    private boolean checkWorkTable;
    private Element currentElement;
    private long rangeStart;
    private boolean savedFormFieldClosed;
    private Element savedElement;
    private long rangeEnd;
    private short[] fontIds;
    private long currentStart;
    private byte fontFamily;
    private long lastPosition;
    private boolean hasSavedRows;
    private int sectionType;
    private int currentColSpan;
    private int currentIndex;
    private int savedColSpan;
    private int customStyleCount;
    private ExportState state;
    private ElementRecord savedField;
    private boolean rangeEndReached;
    private boolean inTable;
    private boolean exportFlag;
    private ParagraphElement currentParagraph;
    private boolean pendingBreak;
    private ParagraphElement previousParagraph;
    private boolean endnoteActive;
    private Element lastElement;
    private boolean hasOpenRanges;
    private int savedRow = -1;
    private int savedColumn = -1;
    private long caretOffset = -1L;
    private Vector<String> bookmarkNames = new Vector<>();
    private Vector<Long> commentIds = new Vector<>();
    private Vector<Long> commentPositions = new Vector<>();
    private Vector<Long> bookmarkPositions = new Vector<>();
    private Vector<Long> fieldPositions = new Vector<>();
    private Vector<String> styleNames = new Vector<>();
    private Vector<String> entryNames = new Vector<>();
    private Vector<Long> savedColStarts = new Vector<>();
    private IntList listIdBuffer = new IntList();
    private IntList anchorIdBuffer = new IntList();
    private Vector<ElementRecord> fieldRecords = new Vector<>();
    private IntObjectMap intMap = new IntObjectMap(24);
    private CharBuffer fieldStateMap = new CharBuffer();
    private Vector<Element2> listWriters = new Vector<>();
    private Vector<Element2> endnotes2 = new Vector<>();
    private long lastOffset = -1L;

    private boolean hasNoDeletion(AttributeSet2 attributeSet2) {
        int[] revisionAttr = this.styleManager.getRevision(attributeSet2);

        // Returns false as soon as any revision entry has type 2; attributes with no revision info
        // return true.
        if (revisionAttr != null) {
            int r2r = this.styleManager.getRevisionCount(revisionAttr);
            for (int i = 0; i < r2r; i++) {
                int type = this.styleManager.getRevisionType(revisionAttr, i);
                if (type == 2) {
                    return false;
                }
            }
        }

        return true;
    }

    private void writeBookmarkAnchors(Element parent, long pos) {
        // bookmarkStarts2, bookmarkEnds2 and bookmarkNames2 are parallel, so index i must address
        // all three. Any exception ends the scan silently, and the remaining entries are left for
        // later positions.
        int i = 0;
        try {
            while (i < this.bookmarkStarts2.size()) {
                long temp1 = ((long) this.bookmarkStarts2.elementAt(i));
                long temp2 = ((long) this.bookmarkEnds2.elementAt(i));
                if (temp1 == pos && !state.compatMode && !this.suppressAnchors) {
                    //add bookmark
                    parent.addElement("a").
                            addAttribute("name", bookmarkNames2.elementAt(i));

                    // A bookmark with no extent is written once and then removed. The index stays
                    // put because the removal shifts the next entry into slot i. Bookmarks with an
                    // extent stay in the lists.
                    if (temp1 == temp2) {
                        this.bookmarkNames2.removeElementAt(i);
                        this.bookmarkStarts2.removeElementAt(i);
                        this.bookmarkEnds2.removeElementAt(i);
                    } else {
                        i++;
                    }
                } else {
                    i++;
                }
            }
        } catch (Exception localException) {
        }
    }

    // Each story type is kept in its own range of offsets.
    private void updateLevel(long t) {
        // Each bound is a multiple of 2^60, so the story type is the offset divided by 2^60,
        // capped at 5. For example, 3 * 2^60 + 7 gives type 3, and negative offsets give type 0.
        if (t < 1152921504606846976L) {
            this.sectionType = 0;
        } else if (t < 2305843009213693952L) {
            this.sectionType = 1;
        } else if (t < 3458764513820540928L) {
            this.sectionType = 2;
        } else if (t < 4611686018427387904L) {
            this.sectionType = 3;
        } else if (t < 5764607523034234880L) {
            this.sectionType = 4;
        } else if (t >= 5764607523034234880L) {
            this.sectionType = 5;
        }
    }

    // Clips the run to the exported range before writing it.
    private Element writeTextSegment(Element el, Element textContext, Element2 charAttr, long paraStart,String text) throws Exception {
        // The run covers [paraStart, e) and the export range is [rangeStart, rangeEnd); the
        // branches below keep only the overlap. With range 10..20, a run at 5 of length 10 (e =
        // 15) keeps text.substring(5, 10) and moves paraStart to 10.
        long e = paraStart + text.length();
        if ((paraStart >= this.rangeStart) && (e <= this.rangeEnd)) {
            if (e == this.rangeEnd) {
                this.rangeEndReached = true;
            }
        } else if ((paraStart >= this.rangeStart) && (paraStart < this.rangeEnd) && (e > this.rangeEnd)) {
            this.rangeEndReached = true;
            text = text.substring(0, (int)(this.rangeEnd - paraStart));
        } else if ((paraStart < this.rangeStart) && (e <= this.rangeEnd) && (e > this.rangeStart)) {
            if (e == this.rangeEnd) {
                this.rangeEndReached = true;
            }
            text = text.substring((int)(this.rangeStart - paraStart), (int)(e - paraStart));
            paraStart = this.rangeStart;
        } else if (paraStart >= this.rangeStart || e <= this.rangeEnd) {
            return el;
        } else {
            // Here the run reaches past the range on both sides. A run at 5 of length 20 with
            // range 10..20 keeps substring(5, 15).
            text = text.substring((int)(this.rangeStart - paraStart), (int)(this.rangeEnd - paraStart));
            this.rangeEndReached = true;
        }
        // A zero-length piece writes nothing, though rangeEndReached may already have been set
        // above.
        if (text.length() == 0) {
            return el;
        }
        return hasNoDeletion(charAttr.getAttributes()) ?
            writeFieldOrRun(el, textContext, charAttr, paraStart, text) : el;
    }

    private void clearOpenRangesFlag() {
        // This clears hasOpenRanges only once no positions are pending, and it never sets the
        // flag.
        if (this.pendingPositions.size() == 0) {
            this.hasOpenRanges = false;
        }
    }

    private Element createStyledElement(Element styledEl, AttributeSet2 attrs, boolean flag) {
        int i = 0;
        int basedStyle = 0;
        // Without attribute -307, the style id stays 0 and no class attribute is added, but
        // openStyleElement is still called.
        if (AttributeUtil.hasAttribute(attrs, -307, this.document)) {
            basedStyle = this.styleManager.getBasedStyle(attrs);
            short[] style = this.styleManager.getStyle(basedStyle);
            // intMap caches one attribute set per based style, so each set is built once and
            // reused on later calls.
            this.state.baseStyle = ((AttributeSet2) this.intMap.get(basedStyle));
            if (this.state.baseStyle == null) {
                this.state.baseStyle = new ESimpleAttributeSet(style);
                this.intMap.put(basedStyle, this.state.baseStyle);
            }
            i = this.styleManager.getStyleID(style);
        }
        styledEl = this.state.openStyleElement(styledEl, i);
        // Style ids in this list never get a class attribute, and id 85 gets none in compat mode.
        if (!(this.fullRowFlag) && (i > 0) && (i != 87) && (i != 88) && (i != 95) && (i != 97) &&
            (i != 98) && (i != 99) && (i != 100) && (i != 102) && (i != 103) && (i != 104)) {
            if ((!this.state.compatMode) || (i != 85)) {
                styledEl.addAttribute("class", (String) this.state.styleClassNames.get(basedStyle));
            }
        }
        writeParagraphStyle(styledEl, attrs, flag);
        return styledEl;
    }

    // Text inside a field is either collected as field code or written as a run.
    private void writeFieldText(Element el, Element2 charAttr, long paraStart, String text) throws Exception {
        if (this.depth > 0) {
            // The innermost open field is the entry at depth - 1 in fieldStack.
            this.currentField = this.fieldStack.elementAt(this.depth - 1);
            long oldPos = this.currentField.startTime;

            if (BookmarkSupport.isInlineCodeField(this.currentField.index) || BookmarkSupport.isExtendedCodeField(this.currentField.index)) {
                if (this.currentField.level == 19) {
                    if (!BookmarkSupport.isKeywordField(this.currentField.index)) {
                        if (this.currentField.index == 92) {
                            // The search runs on an upper-cased copy, so any letter case matches.
                            // Everything up to and including the 12-character keyword is replaced
                            // by "FileName \p".
                            int idx = text.toUpperCase().indexOf("FILENAMEPATH");
                            if (idx >= 0) {
                                text = "FileName \\p" + text.substring(idx + 12);
                            }
                            writeTextRun(el, charAttr, paraStart, text);
                            return;
                        } else if (this.currentField.index == 86) {
                            int idx = text.toLowerCase().indexOf("\\l");
                            if (idx >= 0) {
                                String temp = text.substring(idx + 2).trim();
                                text = text.substring(0, idx);
                                if (temp.startsWith("\"")) {
                                    text = text.concat(temp.substring(3).trim());
                                }
                            }
                            // If only the \l switch and its argument were present, nothing is
                            // written.
                            if (text.length() <= 0) {
                                return;
                            }
                            writeTextRun(el, charAttr, paraStart, text);
                            return;
                        } else if (this.inFormField && this.currentField.index == 66) {
                            this.currentField.text = this.currentField.text.concat(text);
                            return;
                        }

                        writeTextRun(el, charAttr, paraStart, text);
                        // Fields 71 and 73 also keep a copy of the written text in their field
                        // text.
                        if ((this.currentField.index != 71) && (this.currentField.index != 73)) {
                            return;
                        }
                        this.currentField.text = this.currentField.text.concat(text);
                    } else {
                        // Only the run that starts right after the field start writes anything. It
                        // writes the first word of the normalized code, or just its first
                        // character when there is no space after position 0. The rest of that run,
                        // and every later run, goes into the field text.
                        if (paraStart == oldPos + 1L) {
                            if (text.length() > 0) {
                                String con = BitFlags.normalizeFieldCode(text);
                                if (con.length() > 0) {
                                    int count = con.indexOf(" ");
                                    if (count > 0) {
                                        writeTextRun(el, charAttr, paraStart, con.substring(0, count));
                                        con = con.substring(count);
                                    } else {
                                        writeTextRun(el, charAttr, paraStart, con.substring(0, 1));
                                        con = con.substring(1);
                                    }
                                    this.currentField.text = this.currentField.text.concat(con);
                                }
                            }
                            return;
                        }
                        this.currentField.text = this.currentField.text.concat(text);
                    }

                    return;
                } else if (this.currentField.level != 20) {
                    return;
                } else if ((this.currentField.index == 132) || (this.currentField.index == 133)) {
                    return;
                }
            } else if (this.currentField.level == 20) {
                // For these indexes, the run text and its attributes are stored as parallel
                // entries in values and runs instead of being written.
                if ((this.currentField.index == 124) || (this.currentField.index == 126)) {
                    this.currentField.values.add(text);
                    this.currentField.runs.add(charAttr.getAttributes());
                    return;
                }
            } else {
                if (this.hasSavedState && (this.currentField.level == 19)) {
                    writeBookmarksStarting(el, paraStart);
                    writeBookmarksEnding(el, paraStart + text.length());
                }
                return;
            }

        } else if (this.styleManager.isFieldHidden(charAttr.getAttributes())) {
            // Outside any field, hidden field text is dropped.
            return;
        }

        writeTextRun(el, charAttr, paraStart, text);
    }

    // Only shapes laid out inline carry their hyperlink into the HTML.
    private HyperLink getHyperLink(AttributeSet2 attrs) {
        try {
            int index = this.styleManager.getAutoshape(attrs);
            // A value of -2 means the attributes carry no autoshape.
            if (index != -2) {
                ShapeObject shape = (ShapeObject)this.auxSheet.getCellObjectForFC(49, index);

                // A shape whose layout type is not 6 never contributes a link.
                if ((shape == null) || (shape.getLayoutType() != 6)) {
                    return null;
                }

                switch (shape.getObjectType()) {
                    case 15:
                    case 27:
                        if (shape.getRotateAngle() != 0.0F) {
                            return null;
                        }
                        return (HyperLink)shape.getHyperLinkByPointer();
                    case 0:
                    case 8:
                    case 24:
                        // For these types, rotation removes the link only in story types 0 to 2.
                        if ((shape.getRotateAngle() != 0.0F) && ((
                                (this.sectionType == 0) || (this.sectionType == 1) || (this.sectionType == 2)))) {
                            return null;
                        }

                        return (HyperLink)shape.getHyperLinkByPointer();
                    case 1:
                        if ((shape.getRotateAngle() != 0.0F) || (FcShapeLayout.getTextWrapType(shape) != 3)) {
                            return null;
                        }

                        return (HyperLink)shape.getHyperLinkByPointer();
                    case 2:
                        return (HyperLink)shape.getHyperLinkByPointer();
                    case 7:
                    case 18:
                    case 21:
                    case 22:
                    case 28:
                        return null;
                    default:
                        return (HyperLink)shape.getHyperLinkByPointer();
                }
            }
        } catch (Exception localException) {
        }

        // Any lookup failure is treated the same as having no link.
        return null;
    }

    private void writeNoteReferences(Element parent, Element2 charAttr, String text, long paraStart, boolean isFootnote) {
        try {
            Element2 noteAttr = null;
            int length = text.length();

            AttributeSet2 attrs = charAttr.getAttributes();
            int token = this.styleManager.getNoteTextType(attrs);

            int temp = BookmarkSupport.getNoteReferenceLength(this.document, token, paraStart, length, isFootnote);
            // The text is consumed in pieces whose length getNoteReferenceLength reports. The loop
            // stops when the text is used up, or when a reported length is zero or longer than
            // what remains.
            while ((length > 0) && (temp > 0) && (temp <= length)) {
                // Note anchors and numbering are written only in story type 0.
                if (this.sectionType == 0) {
                    if (isFootnote) {
                        noteAttr = this.document.getFootNote(paraStart);
                    } else {
                        noteAttr = this.document.getEndNote(paraStart);
                    }
                    if (noteAttr != null) {
                        if (this.state.compatMode) {
                            parent = parent.addElement("SPAN");
                        } else {
                            parent = parent.addElement("a");
                        }

                        if (isFootnote) {
                            this.listWriters.addElement(noteAttr);
                            // The counter is raised before use, so the first footnote gets id
                            // ftn1, href #_ftn1 and name _ftnref1, and its element sits at index 0
                            // of listWriters.
                            this.footnoteIndex += 1;

                            DefaultIValue attr = new DefaultIValue();
                            attr.addAttribute("mso-footnote-id", "ftn" + this.footnoteIndex);

                            parent.add(new CompoundAttribute("style", attr));
                            parent.addAttribute("href", "#_ftn" + this.footnoteIndex);
                            parent.addAttribute("name", "_ftnref" + this.footnoteIndex);
                        } else {
                            this.endnotes2.addElement(noteAttr);
                            // The first endnote likewise gets edn1, #_edn1 and _ednref1, and its
                            // element sits at index 0 of endnotes2.
                            this.endnoteIndex += 1;

                            DefaultIValue attr = new DefaultIValue();

                            attr.addAttribute("mso-endnote-id", "edn" + this.endnoteIndex);

                            parent.add(new CompoundAttribute("style", attr));
                            parent.addAttribute("href", "#_edn" + this.endnoteIndex);
                            parent.addAttribute("name", "_ednref" + this.endnoteIndex);
                        }
                        parent.addAttribute("title", "");
                    }
                }

                boolean flag;
                if (AttributeUtil.hasAttribute(attrs, -58, this.document)) {
                    flag = this.styleManager.isFarEastScript(attrs);
                } else {
                    flag = FontUtil.isFarEastDefault();
                }
                flag = FontUtil.isFarEastChar(text.charAt(0), flag);

                parent = createStyledElement(parent, attrs, flag);

                if (token == 1) {
                    String step = nextNumber(isFootnote, noteAttr != null);

                    Element temp1 = parent.addElement("SPAN");

                    DefaultIValue temp2 = new DefaultIValue();
                    temp2.addAttribute("mso-special-character", "footnote");

                    temp1.add(new CompoundAttribute("style", temp2));

                    parent = temp1.addIFElement("[if !supportFootnotes]", (short) 15);
                    parent.addText("[" + step + "]");
                } else {
                    writeRunText(parent, attrs, text.substring(0, temp), flag);
                }
                // parent is not reset between pieces, so each later piece is added inside the
                // elements built for the one before.
                paraStart += temp;
                length -= temp;

                temp = BookmarkSupport.getNoteReferenceLength(this.document, token, paraStart, length, isFootnote);
            }
        } catch (Exception localException) {
            // A failure partway through keeps the pieces already written and logs the exception.
            FcShapeLayout.logException(localException);
        }
    }

    private boolean isInsideField() {
        if (this.depth <= 0) {
            return false;
        }
        // This sets currentField as a side effect, just as writeFieldText does.
        this.currentField = this.fieldStack.elementAt(this.depth - 1);
        // Returns true only for a result-only field that is outermost or has some enclosing field
        // of level 20.
        if (BookmarkSupport.isResultOnlyField(this.currentField.index)) {
            if (this.depth == 1) {
                return true;
            }
            for (int i = 0; i < this.depth - 1; i++) {
                if (this.fieldStack.elementAt(i).level == 20) {
                    return true;
                }
            }
        }
        return false;
    }

    private void writeNoteBody(Element parent, ComposeElement noteEle, int noteIndex) {
        Element div = parent.addElement("DIV");

        // Only story types 3 and 4 get a note id; any other type writes a plain DIV.
        if (this.sectionType == 3) {
            DefaultIValue attr = new DefaultIValue();
            attr.addAttribute("mso-element", "footnote");

            div.add(new CompoundAttribute("style", attr));
            div.addAttribute("id", "ftn" + noteIndex);
        } else if (this.sectionType == 4) {
            DefaultIValue attr = new DefaultIValue();
            attr.addAttribute("mso-element", "endnote");
            div.add(new CompoundAttribute("style", attr));
            div.addAttribute("id", "edn" + noteIndex);
        }

        int startRow = noteEle.getStartParaRow(this.document);
        int endRow = noteEle.getEndParaRow(this.document);
        // Rows run from startRow up to but not including endRow, and rows without a paragraph are
        // skipped.
        while (startRow < endRow) {
            Object[] paraObj = this.rowLayout.getSingleRowObjectForFC(startRow);

            if (paraObj[0] != null) {
                this.currentParagraph = ((ParagraphElement)paraObj[0]);
                if ((startRow == endRow - 1) && (this.rowLayout.getColumnCount(startRow) == 2) &&
                    (paraObj[1] != null)) {
                    String str = ((Element2) paraObj[1]).getText();
                    // a trailing page break ends the note
                    if ((str.length() == 1) && (str.charAt(0) == '\f')) {
                        return;
                    }
                }

                writeParagraph(div, paraObj, this.rowLayout.getColumnCount(startRow));
            }

            startRow++;
        }
    }

    /**
     * "7" becomes "07" and "2024" becomes "24". An empty string is returned as is, and null is
     * logged and returned unchanged.
     */
    private String padTwoDigits(String str) {
        try {
            int index1 = str.length();
            if (index1 == 1) {
                str = "0" + str;
            } else {
                if (index1 > 2) {
                    str = str.substring(index1 - 2);
                }
            }
        } catch (Exception localException) {
            FcShapeLayout.logException(localException);
        }

        return str;
    }

    private void writeShape(Element el, ShapeObject shape) {
        try {
            VmlShapeWriter writer;
            // Story type 5 without embedded shapes gets a fresh inline writer for each shape.
            // Every other case reuses the single writer in fieldModel, reset before each shape.
            if ((this.sectionType == 5) && (!embeddedShapes)) {
                writer = new VmlShapeWriter(!this.inListMode ? 2 : 8, this.context, this);
                writer.inline = true;
            } else {
                if (this.fieldModel == null) {
                    this.fieldModel = new VmlShapeWriter(!this.inListMode ? 2 : 8, this.context, this);
                } else {
                    this.fieldModel.reset(!this.inListMode ? 2 : 8, this.context, this);
                }
                writer = this.fieldModel;
            }

            // Shapes in story types 3 and 4, or any embedded shape, are written with the flag set.
            boolean flag = ((this.sectionType == 3) || (this.sectionType == 4) || (embeddedShapes));

            writer.write(el, shape, flag);
        } catch (Exception localException) {
            FcShapeLayout.logException(localException);
        }
    }

    private void writeSplitText(Element el, Element2 charAttr, long paraStart, String text) throws Exception {
        if (this.hasSavedState) {
            // writeSplitRuns reads the pieces from savedStyleNames, so a null result is replaced
            // with an empty list before that call.
            this.savedStyleNames = BookmarkSupport.splitByBookmarks(text, paraStart, paraStart + text.length(), this.bookmarkStarts, this.bookmarkEnds);
            if (this.savedStyleNames == null) {
                this.savedStyleNames = new Vector<>();
            }
            if (this.savedStyleNames.size() < 2) {
                this.savedStyleNames.addElement(text);
            }

            writeSplitRuns(el, charAttr, paraStart);

            if (this.savedStyleNames != null) {
                // The list is cleared after writing so that its pieces do not carry into the next
                // call.
                this.savedStyleNames.clear();
            }
        } else {
            writeRun(el, charAttr, paraStart, text);
        }
    }

    private void writeMarkersAt(Element el, Element2 charAttr, long paraStart) {
        writeComments(el, paraStart);

        writeCommentReferences(el, paraStart, paraStart);

        // Comments and comment references go on the outer element before the style element opens;
        // the comment anchors go inside it.
        el = createStyledElement(el, charAttr.getAttributes(), false);
        writeCommentAnchors(el, paraStart);

        // pendingStarts2 and anchorSlots are parallel. Their entries move in order to
        // commentStarts and commentIndexes, and then both lists are emptied.
        int size = this.pendingStarts2.size();
        for (int i = 0; i < size; i++) {
            this.commentStarts.addElement(this.pendingStarts2.get(i));
            this.commentIndexes.add(anchorSlots.get(i));
        }
        this.pendingStarts2.clear();
        this.anchorSlots.clear();

        clearOpenRangesFlag();
    }

    private void writePageSetup(Element2 charAttr) {
        Element element = this.rootElement2.addSpeicalElement("@page", (short) 20);

        DefaultIValue attr = new DefaultIValue(true);

        this.state.writePageStyle(charAttr, attr);

        // The style attribute is attached only when writePageStyle added at least one property.
        if (attr.size() > 0) {
            attr.setQuoteStrategy(2);
            element.add(new CompoundAttribute("style", attr));
        }
    }

}
