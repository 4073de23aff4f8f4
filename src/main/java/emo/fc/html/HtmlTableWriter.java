package emo.fc.html;

import app.editor.ShapeObject;
import app.table.model.Table;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontUtil;
import emo.commonobj.AttrHelper;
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
import emo.wp.model.WPStyleManager;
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
import com.android.java.awt.Color;
import org.dom4j.QName;
import app.solid.PinYinInfo;
import emo.fc.f.writer.FieldChars;
import emo.wp.model.WPStyleManager;
import app.solid.BulletCellObject;
import app.solid.ListLevel;
import app.util.StoragePaths;
import com.android.java.awt.Image;
import emo.commonkit.FillPaintKit;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.image.PictureUtil;
import emo.commonobj.DCellAttr;
import emo.wp.funcs.list.BNUtility;
import java.io.File;
import app.doc.util.ShortTableSearch;
import emo.interfacekit.table.TableUtils;
import orge.dom4j.Attribute;
import emo.commonkit.Units;
import emo.interfaces.ss.Worksheet;
import emo.interfaces.ss.CellModel;
import app.solid.ViewZoomSetting;
import emo.fc.image.BorderTypes;
import emo.simpletext.model.Text;
import java.text.Bidi;
import orge.dom4j.Branch;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.SheetTableView;
import text.chars.TextConstants;
import app.table.model.TableCell;
import emo.commonkit.number.NumberUtil;
import emo.wp.funcs.bookmark.Bookmark;
import com.syrotro.utils.ClipboardUtils;
import app.editor.ShapeEditor;
import emo.main.MainControl;
import emo.wp.control.SelectionList;
import emo.wp.control.TextObject;
import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.io.HTMLWriter;

public class HtmlTableWriter {
    private boolean abort;
    private Vector<Long> longIds;
    private int columnIndex;
    private Vector<Long> longIdsB = new Vector<>();
    private Vector<Long> commentStarts;
    private Vector<Long> pendingStarts2 = new Vector<>();
    private IntList anchorSlots;
    private Vector<Long> completedStarts = new Vector<>();
    private IntList commentIndexes;
    private Vector<Long> pendingStarts = new Vector<Long>();
    private IntList anchorIds;
    private Vector<String> classNames;
    private Vector<ShapeObject> shapes;
    private boolean hasSavedState;
    /** Never filled; reset clears commentPositions, the comment offsets collectComments fills (one field in the pieces). */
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
    private Vector<String> savedStyleNames = new Vector<>();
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
    private int cursorEnd = -1;
    private IntList listIds = new IntList();
    private IntList helperBuffer = new IntList();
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
    private ParagraphElement endPara;
    private int endnoteIndex;
    private DoorsWorkbook book;
    private boolean inRowRun;
    private SpreadsheetBook workbook;
    private boolean pendingFlag;
    private WPStyleManager styleManager;
    private int sectionCounter;
    protected SharedAttrLib dataSource;
    private int footnoteTotal;
    private ExportContext2 context;
    private boolean fullRowFlag;
    private String filePath;
    /** The split text runs are textSegments (writeTextRun2 fills it, writeTextRuns reads it); this name is unused. */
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
    private long lastPosition = -1L;
    private boolean hasSavedRows;
    private int sectionType;
    private int currentColSpan;
    private int currentIndex = -1;
    private int savedColSpan;
    private int customStyleCount;
    private ExportContext state;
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
    private IntList commentIds = new IntList();
    private TreeSet<Long> commentPositions = new TreeSet<>();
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
    /** Never used; the endnotes the body collects are endnotes (what writeEndnotes lists). */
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
                long bookmarkStart = ((long) this.bookmarkStarts2.elementAt(i));
                long bookmarkEnd = ((long) this.bookmarkEnds2.elementAt(i));
                if (bookmarkStart == pos && !state.compatMode && !this.suppressAnchors) {
                    //add bookmark
                    parent.addElement("a").
                            addAttribute("name", bookmarkNames2.elementAt(i));

                    // A bookmark with no extent is written once and then removed. The index stays
                    // put because the removal shifts the next entry into slot i. Bookmarks with an
                    // extent stay in the lists.
                    if (bookmarkStart == bookmarkEnd) {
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
        } catch (Exception e) {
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
        // This clears hasComments only once no positions are pending, and it never sets the
        // flag.
        if (this.commentPositions.size() == 0) {
            this.hasComments = false;
        }
    }

    private Element createStyledElement(Element styledEl, AttributeSet2 attrs, boolean flag) {
        int i = 0;
        int basedStyle = 0;
        // Without attribute -307, the style id stays 0 and no class attribute is added, but
        // createRunElement is still called.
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
        styledEl = this.state.createRunElement(styledEl, i);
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
        if (this.currentColSpan > 0) {
            // The innermost open field is the entry at depth - 1 in fieldStack.
            this.currentField = this.fieldStack.elementAt(this.currentColSpan - 1);
            long oldPos = this.currentField.startTime;

            if (BookmarkSupport.isFieldCode(this.currentField.index) || BookmarkSupport.isFieldResultCode(this.currentField.index)) {
                if (this.currentField.level == 19) {
                    if (!BookmarkSupport.isHyperlinkField(this.currentField.index)) {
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
                        if ((shape.getRotateAngle() != 0.0F) || (FcShapeLayout.getConvertType(shape) != 3)) {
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
        } catch (Exception e) {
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

            int temp = BookmarkSupport.getNoteRunLength(this.document, token, paraStart, length, isFootnote);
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
                            this.endnotes.addElement(noteAttr);
                            // The first endnote likewise gets edn1, #_edn1 and _ednref1, and its
                            // element sits at index 0 of endnotes.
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

                    Element footnoteSpan = parent.addElement("SPAN");

                    DefaultIValue footnoteStyle = new DefaultIValue();
                    footnoteStyle.addAttribute("mso-special-character", "footnote");

                    footnoteSpan.add(new CompoundAttribute("style", footnoteStyle));

                    parent = footnoteSpan.addIFElement("[if !supportFootnotes]", (short) 15);
                    parent.addText("[" + step + "]");
                } else {
                    writeRunText(parent, attrs, text.substring(0, temp), flag);
                }
                // parent is not reset between pieces, so each later piece is added inside the
                // elements built for the one before.
                paraStart += temp;
                length -= temp;

                temp = BookmarkSupport.getNoteRunLength(this.document, token, paraStart, length, isFootnote);
            }
        } catch (Exception e) {
            // A failure partway through keeps the pieces already written and logs the exception.
            FcShapeLayout.logException(e);
        }
    }

    private boolean isInsideField() {
        if (this.currentColSpan <= 0) {
            return false;
        }
        // This sets currentField as a side effect, just as writeFieldText does.
        this.currentField = this.fieldStack.elementAt(this.currentColSpan - 1);
        // Returns true only for a result-only field that is outermost or has some enclosing field
        // of level 20.
        if (BookmarkSupport.isFieldCode(this.currentField.index)) {
            if (this.currentColSpan == 1) {
                return true;
            }
            for (int i = 0; i < this.currentColSpan - 1; i++) {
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
        } catch (Exception e) {
            FcShapeLayout.logException(e);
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
                    this.fieldModel.setSource(!this.inListMode ? 2 : 8, this.context, this);
                }
                writer = this.fieldModel;
            }

            // Shapes in story types 3 and 4, or any embedded shape, are written with the flag set.
            boolean flag = ((this.sectionType == 3) || (this.sectionType == 4) || (embeddedShapes));

            writer.writeObject(el, shape, flag);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void writeSplitText(Element el, Element2 charAttr, long paraStart, String text) throws Exception {
        if (this.hasSavedState) {
            // writeTexts reads the pieces from classNames, so a null result is replaced
            // with an empty list before that call.
            this.classNames = BookmarkSupport.splitFieldRanges(text, paraStart, paraStart + text.length(), this.bookmarkStarts, this.bookmarkEnds);
            if (this.classNames == null) {
                this.classNames = new Vector<>();
            }
            if (this.classNames.size() < 2) {
                this.classNames.addElement(text);
            }

            writeTexts(el, charAttr, paraStart);

            if (this.classNames != null) {
                // The list is cleared after writing so that its pieces do not carry into the next
                // call.
                this.classNames.clear();
            }
        } else {
            writeRun(el, charAttr, paraStart, text);
        }
    }

    private void writeMarkersAt(Element el, Element2 charAttr, long paraStart) {
        checkCommentAnchors(el, paraStart);

        writeCommentReferences(el, paraStart, paraStart);

        // Comments and comment references go on the outer element before the style element opens;
        // the comment anchors go inside it.
        el = createStyledElement(el, charAttr.getAttributes(), false);
        writeCommentAnchors(el, paraStart);

        // anchorEnds and anchorSlots (references opened) are parallel. Their entries move in order to
        // pendingStarts and commentIndexes (awaiting their end anchor), as writeTextRuns does, and then both lists are emptied.
        int size = this.anchorEnds.size();
        for (int i = 0; i < size; i++) {
            this.pendingStarts.addElement(this.anchorEnds.get(i));
            this.commentIndexes.add(anchorSlots.get(i));
        }
        this.anchorEnds.clear();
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


    private Element rootElement;

    private int headingCount;

    private Vector<String> bookmarks = new Vector<>();

    private HashMap<Integer, String> bookmarksMap;

    private IntObjectMap charBuffer = new IntObjectMap(24);

    private ArrayList<Long> textNodes;

    private boolean tabFlag;

    private boolean specialGroupFlag;

    private Vector<String> commentIDs;

    private boolean hasPendingStart;

    private Vector<Long> pendingEnds = new Vector<>();

    private boolean useSpanBookmarks;

    private int skipRows;

    private int footnoteCounter;

    private boolean flagA;

    private long endOffset = -1L;

    private long markedOffset = -1L;


    /**
     * Writes an eq field in two forms: the field code inside "[if supportFields]" comments and
     * plain text inside "[if !supportFields]". Direction 0 encloses the text in a circle,
     * direction 1 stacks it in two lines; other values emit only the begin and end markers. Any
     * exception, including an empty fieldText at charAt(0), is logged and leaves whatever was
     * already added.
     */
    private void writeEqFieldChars(Element parent, AttributeSet2 baseAttrs, String fieldText, int direction) {
        try {
            String upperPart = fieldText;
            String lowerPart;
            StringBuffer prefixBuf;
            Element ifBlock = parent.addIFComment("[if supportFields]");
            Element field = createStyledElement(ifBlock, baseAttrs, false);
            addFieldBegin(field);
            String latinFont = null;
            if (direction == 0) {
                prefixBuf = new StringBuffer();
                String circledChar = styleManager.getCircle(baseAttrs);
                field.addText("eq \\o\\ac(", false);
                Element fontElem = field.addElement("SPAN");
                DefaultIValue fontStyle = new DefaultIValue();
                fontStyle.addAttribute("font-family", styleManager.getAsiaNameForFC(baseAttrs, state.paraAttributes));
                // Style 2 enlarges the circled character by the circle size, e.g. 12pt at 1.5
                // gives 18pt, and lowers it by 2pt.
                if (styleManager.getCircledCharStyle(baseAttrs) == 2) {
                    fontStyle.addAttribute("mso-text-raise", Float.toString((float) -2) + "pt");
                    fontStyle.addAttribute("font-size", Float.toString(styleManager.getFontSize(baseAttrs, state.paraAttributes) * styleManager.getCircleSize(baseAttrs)) + "pt");
                }
                fontStyle.setQuoteStrategy(2);
                fontElem.add(new CompoundAttribute("style", fontStyle));
                fontElem.addText(circledChar, false);
                // Style 1 instead shrinks the enclosed text by the circle size, e.g. 12pt at 1.5
                // gives 8pt; reassigning field makes the following text land inside this span.
                if (styleManager.getCircledCharStyle(baseAttrs) == 1) {
                    field = field.addElement("SPAN");
                    DefaultIValue shrinkStyle = new DefaultIValue();
                    shrinkStyle.addAttribute("font-size", Float.toString(styleManager.getFontSize(baseAttrs, state.paraAttributes) / styleManager.getCircleSize(baseAttrs)) + "pt");
                    shrinkStyle.setQuoteStrategy(2);
                    field.add(new CompoundAttribute("style", shrinkStyle));
                }
                field.addText(prefixBuf.append(",").append(fieldText).append(")").toString(), false);
                boolean isEastAsian;
                if (AttributeUtil.hasAttribute(baseAttrs, -58, document)) {
                    isEastAsian = styleManager.isFarEastScript(baseAttrs);
                } else {
                    isEastAsian = FontUtil.isFarEastDefault();
                }
                Element altBlock = createStyledElement(parent, baseAttrs, FontUtil.isFarEastChar(fieldText.charAt(0), isEastAsian)).addIFElement("[if !supportFields]", (short) 15);
                if (styleManager.getCircledCharStyle(baseAttrs) == 1) {
                    altBlock = altBlock.addElement("SPAN");
                    DefaultIValue shrinkStyle = new DefaultIValue();
                    shrinkStyle.addAttribute("font-size", Float.toString(styleManager.getFontSize(baseAttrs, state.paraAttributes) / styleManager.getCircleSize(baseAttrs)) + "pt");
                    shrinkStyle.setQuoteStrategy(2);
                    altBlock.add(new CompoundAttribute("style", shrinkStyle));
                }
                altBlock.addText(fieldText, false);
            } else if (direction == 1) {
                int split = (int) styleManager.getUnitedCharAboveLength(baseAttrs);
                // Text is split only when the split point falls strictly inside it; otherwise the
                // whole text goes above and an ideographic space fills the lower line.
                if (split < fieldText.length() && split > 0) {
                    upperPart = fieldText.substring(0, split);
                    lowerPart = fieldText.substring(split);
                } else {
                    lowerPart = "\u3000";
                }
                float size = styleManager.getUnitedCharFontSize(baseAttrs);
                int sizeInt = (int) size;
                // The lower shift is size / 3 rounded up: size 10 gives \do 4, size 12 gives \do
                // 4, size 13 gives \do 5.
                prefixBuf = new StringBuffer().append("eq \\o(\\s\\up ").append(sizeInt).append("(").append(upperPart).append("),\\s\\do ").append(sizeInt % 3 == 0 ? sizeInt / 3 : (sizeInt / 3) + 1).append("(").append(lowerPart).append(")").append(")");
                Element fontElem = field.addElement("SPAN");
                DefaultIValue fontStyle = new DefaultIValue();
                fontStyle.addAttribute("font-size", Float.toString(size) + "pt");
                String fontName = styleManager.getUnitedAsiaFontName(baseAttrs);
                if (!FontUtil.isAsianChar(upperPart.charAt(0))) {
                    fontName = styleManager.getUnitedLatinFontName(baseAttrs);
                }
                fontStyle.addAttribute("font-family", fontName);
                // Kept for the fallback span after the field end; it stays null unless direction
                // is 1.
                latinFont = fontName;
                state.addUsedFont(fontName);
                // The zoom is truncated to a whole percent, e.g. 0.8 gives 80 and
                // mso-font-width:80%; at exactly 100 no width is written.
                int zoom = (int) (styleManager.getUnitedCharZoom(baseAttrs) * 100.0f);
                if (zoom != 100) {
                    fontStyle.addAttribute("mso-font-width", Integer.toString(zoom) + "%");
                }
                fontStyle.setQuoteStrategy(2);
                fontElem.add(new CompoundAttribute("style", fontStyle));
                fontElem.addText(prefixBuf.toString(), false);
            }
            // The field end goes in its own conditional comment after the fallback, so begin,
            // fallback and end keep document order.
            Element ifBlock2 = parent.addIFComment("[if supportFields]");
            addFieldEnd(createStyledElement(ifBlock2, baseAttrs, false));
            if (direction == 1) {
                Element altBlock2 = parent.addIFElement("[if !supportFields]", (short) 15);
                boolean isEastAsian2;
                if (AttributeUtil.hasAttribute(baseAttrs, -58, document)) {
                    isEastAsian2 = styleManager.isFarEastScript(baseAttrs);
                } else {
                    isEastAsian2 = FontUtil.isFarEastDefault();
                }
                Element elem = createStyledElement(altBlock2, baseAttrs, FontUtil.isFarEastChar(fieldText.charAt(0), isEastAsian2)).addElement("SPAN");
                DefaultIValue fontStyle2 = new DefaultIValue();
                fontStyle2.addAttribute("font-size", Float.toString(styleManager.getUnitedCharFontSize(baseAttrs)) + "pt");
                fontStyle2.addAttribute("font-family", latinFont);
                fontStyle2.setQuoteStrategy(2);
                elem.add(new CompoundAttribute("style", fontStyle2));
                elem.addText(fieldText, false);
            }
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    private void writePendingRefField(Element parent) {
        try {
            if (this.currentColSpan > 0) {
                // currentColSpan acts as a 1-based depth into fieldStack, so the top record sits
                // at currentColSpan - 1; at zero nothing is pending.
                ElementRecord record = this.fieldStack.elementAt(this.currentColSpan - 1);
                if (record.index == 71 || record.index == 73) {
                    String text = record.text.trim();
                    String refName;
                    if (text.toUpperCase().startsWith("PAGEREF")) {
                        refName = text.substring(7);
                    } else if (text.toUpperCase().startsWith("REF")) {
                        refName = text.substring(3);
                    } else {
                        record.text = "";
                        return;
                    }
                    int idx = refName.indexOf("\\");
                    // The name is written only when a switch backslash follows it; a REF or
                    // PAGEREF with no switch, or with a backslash right at the start, produces no
                    // data block.
                    if (idx > 0) {
                        refName = refName.substring(0, idx).trim();
                        if (refName.startsWith("\"")) {
                            refName = refName.substring(1);
                        }
                        if (refName.endsWith("\"")) {
                            refName = refName.substring(0, refName.length() - 1);
                        }
                        if (refName.length() > 0) {
                            Element ifBlock = parent.addIFComment("[if gte mso 9]");
                            Element xml = ifBlock.addElement("xml");
                            Element data = xml.addElement(new QName("data", this.context.namespace));
                            // Hex dump: fixed header, name length, then the name as UTF-16LE
                            StringBuffer buf = new StringBuffer();
                            int prefixLen = FieldChars.DATAFIELD_HEADER.length;
                            for (int i = 0; i < prefixLen; i++) {
                                buf.append(padTwoDigits(Integer.toHexString(FieldChars.DATAFIELD_HEADER[i])));
                            }
                            int nameLen = refName.length();
                            // The count includes the terminating character, which is why it is
                            // nameLen + 1.
                            buf.append(padTwoDigits(Integer.toHexString(nameLen + 1)));
                            buf.append("000000");
                            for (int i = 0; i < nameLen; i++) {
                                buf.append(padTwoDigits(Integer.toHexString(refName.charAt(i) & 0xFF)));
                                buf.append(padTwoDigits(Integer.toHexString(refName.charAt(i) >> 8)));
                            }
                            buf.append("0000");
                            data.addText(buf.toString().toUpperCase(), false);
                        }
                    }
                }
                // The record text is cleared on every normal path, so the same pending field is
                // never written twice.
                record.text = "";
            }
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    private void writeComposeBlock(Element parent, ComposeElement composeEle) {
        Element block;
        // After an aborted pass, the previous DIV is reused once so the resumed paragraphs stay in
        // the same block.
        if (this.flagA && this.bodyElement != null) {
            block = this.bodyElement;
            this.flagA = false;
        } else {
            block = parent.addElement("DIV");
            this.bodyElement = block;
        }
        int startRow = composeEle.getStartParaRow(this.document);
        int endRow = composeEle.getEndParaRow(this.document);
        for (int row = startRow; row < endRow; row++) {
            Object[] paraObjs = this.auxSheet.getSingleRowObjectForFC(row);
            if (paraObjs[0] != null) {
                this.currentParagraph = (ParagraphElement) paraObjs[0];
                long paraStart = this.currentParagraph.getStartOffset(this.document);
                long paraEnd;
                // A paragraph ends where the next row's paragraph starts; when that row holds
                // none, this row is skipped. The last row ends at the element's end offset.
                if (row < endRow - 1) {
                    Object[] nextObjs = this.auxSheet.getSingleRowObjectForFC(row + 1);
                    if (nextObjs[0] == null) {
                        continue;
                    }
                    paraEnd = ((ParagraphElement) nextObjs[0]).getStartOffset(this.document);
                } else {
                    paraEnd = composeEle.getEndOffset(this.document);
                }
                // Half-open overlap test: a paragraph that only touches the range at an edge is
                // not written.
                if (this.rangeStart < paraEnd && this.rangeEnd > paraStart) {
                    int cols = this.auxSheet.getColumnCount(row);
                    writeByKind(block, paraObjs, cols);
                    if (this.abort) {
                        return;
                    }
                }
            }
        }
    }

    private Element createBasedStyleElement(Element parent, AttributeSet2 currentAttrs, long offset) {
        // A negative based-style id falls back to style 0.
        int parentId = this.styleManager.getBasedStyle(this.state.paraAttributes);
        if (parentId < 0) {
            parentId = 0;
        }
        // The based style's attribute set is built once per id and cached in charBuffer for later
        // calls.
        this.state.basedStyleAttrs = (AttributeSet2) this.charBuffer.get(parentId);
        AttributeSet2 parentAttrs = this.state.basedStyleAttrs;
        short[] parentAttrsArr;
        if (parentAttrs == null) {
            parentAttrsArr = this.styleManager.getStyle(parentId);
            this.state.basedStyleAttrs = new ESimpleAttributeSet(parentAttrsArr);
            this.charBuffer.put(parentId, this.state.basedStyleAttrs);
        } else {
            parentAttrsArr = parentAttrs.getAttributes(this.document);
        }
        int styleId = this.styleManager.getStyleID(parentAttrsArr);
        Element result = HtmlExporter2.addParagraphElement(parent, styleId);
        // The class attribute is left off in full-row mode and for style ids 1 to 6, 94, 96 and
        // 101.
        if (!this.fullRowFlag && styleId != 1 && styleId != 2 && styleId != 3 && styleId != 4 && styleId != 5 && styleId != 6 && styleId != 94 && styleId != 96 && styleId != 101) {
            result.addAttribute("class", (String) this.state.styleClassNames.get(parentId));
        }
        DefaultIValue styleVal = new DefaultIValue();
        this.state.addCharStyle(currentAttrs, styleVal, result, offset);
        // A style attribute is added only when at least one property was produced.
        if (styleVal.size() > 0) {
            styleVal.setQuoteStrategy(2);
            result.add(new CompoundAttribute("style", styleVal));
        }
        return result;
    }

    private void writeBookmarksStarting(Element parent, long pos) {
        try {
            int i = 0;
            while (i < this.bookmarkStarts2.size()) {
                long bmStart = this.bookmarkStarts2.elementAt(i);
                long bmEnd = this.bookmarkEnds2.elementAt(i);
                if (bmStart == pos) {
                    if (this.state.spanBookmarks || this.useSpanBookmarks) {
                        Element span = parent.addElement("SPAN");
                        DefaultIValue spanStyle = new DefaultIValue();
                        spanStyle.addAttribute("mso-bookmark", this.bookmarkNames2.elementAt(i));
                        span.add(new CompoundAttribute("style", spanStyle));
                    } else {
                        Element anchor = parent.addElement("a");
                        anchor.addAttribute("name", this.bookmarkNames2.elementAt(i));
                    }
                    // A collapsed bookmark is removed once its marker is out; the i-- cancels the
                    // i++ below so the shifted entry is not skipped.
                    if (bmStart == bmEnd) {
                        this.bookmarkNames2.removeElementAt(i);
                        this.bookmarkStarts2.removeElementAt(i);
                        this.bookmarkEnds2.removeElementAt(i);
                        i--;
                    }
                }
                i++;
            }
            // Once no bookmarks remain pending, the saved-state flag is cleared.
            if (this.bookmarkEnds2.size() == 0) {
                this.hasSavedState = false;
            }
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    private void writeRubyText(Element parent, AttributeSet2 baseAttrs, String text) {
        Color PinYinColor;
        try {
            PinYinInfo pinyin = this.styleManager.getPinYin(baseAttrs);
            String phonetic = pinyin.getText();
            int align = pinyin.getAlignment();
            Color pinyinColor = pinyin.getColor(this.dataSource);
            // Without its own colour, the ruby text takes the font colour, resolved with the
            // paragraph attributes when they are set.
            if (pinyinColor == null) {
                AttributeSet2 paraAttrs = this.state.paraAttributes;
                pinyinColor = paraAttrs != null ? this.styleManager.getFontColor(baseAttrs, paraAttrs) : this.styleManager.getFontColor(baseAttrs);
            }
            PinYinColor = pinyinColor;
            String pinyinFont = pinyin.getFontName(this.dataSource);
            float pinyinSize = pinyin.getFontSize(this.dataSource);
            String alignStr = "center";
            // Alignment 1 maps to left, 2 to right, and any other value to center.
            if (align == 1) {
                alignStr = "left";
            } else if (align == 2) {
                alignStr = "right";
            }
            Element result = createStyledElement(parent, baseAttrs, true);
            if (this.state.bidi) {
                result.addAttribute("dir", "ltr");
            }
            Element ruby = result.addElement("RUBY");
            DefaultIValue rubyStyle = new DefaultIValue();
            rubyStyle.addAttribute("ruby-align", alignStr);
            ruby.add(new CompoundAttribute("style", rubyStyle));
            ruby.addText(text, false);
            // The rp parentheses show only where ruby is not rendered, giving "base(phonetic)".
            Element rp = ruby.addElement("rp");
            rp.addText("(", false);
            Element rt = ruby.addElement("rt");
            DefaultIValue rtStyle = new DefaultIValue();
            rtStyle.setQuoteStrategy(2);
            rtStyle.addAttribute("font-size", String.valueOf(pinyinSize) + "pt");
            rtStyle.addAttribute("font-family", pinyinFont);
            rtStyle.addAttribute("color", HtmlUtils.toHexColor(PinYinColor, "windowtext"));
            rt.add(new CompoundAttribute("style", rtStyle));
            rt.addText(phonetic, false);
            rp = ruby.addElement("rp");
            rp.addText(")", false);
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    private void writeBookmarksEnding(Element parent, long pos) {
        try {
            int i = 0;
            while (i < this.bookmarkEnds2.size()) {
                long bmStart = this.bookmarkStarts2.elementAt(i);
                long bmEnd = this.bookmarkEnds2.elementAt(i);
                // Every bookmark ending here is removed after its marker. Only a collapsed one
                // follows the span-or-anchor choice; a ranged one always closes with an
                // mso-bookmark span.
                if (bmEnd == pos) {
                    if (bmStart == bmEnd) {
                        if (this.state.spanBookmarks || this.useSpanBookmarks) {
                            Element span = parent.addElement("SPAN");
                            DefaultIValue spanStyle = new DefaultIValue();
                            spanStyle.addAttribute("mso-bookmark", this.bookmarkNames2.elementAt(i));
                            CompoundAttribute attr = new CompoundAttribute("style", spanStyle);
                            span.add(attr);
                        } else {
                            Element anchor = parent.addElement("a");
                            anchor.addAttribute("name", this.bookmarkNames2.elementAt(i));
                        }
                    } else {
                        Element span = parent.addElement("SPAN");
                        DefaultIValue spanStyle = new DefaultIValue();
                        spanStyle.addAttribute("mso-bookmark", this.bookmarkNames2.elementAt(i));
                        CompoundAttribute attr = new CompoundAttribute("style", spanStyle);
                        span.add(attr);
                    }
                    this.bookmarkNames2.removeElementAt(i);
                    this.bookmarkStarts2.removeElementAt(i);
                    this.bookmarkEnds2.removeElementAt(i);
                    i--;
                }
                i++;
            }
            if (this.bookmarkEnds2.size() == 0) {
                this.hasSavedState = false;
            }
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    private void writeSectionPage(Element2 sections, int seq) {
        // The @page rule and the div.SectionN rule share the name SectionN through the page
        // property, which ties the div to its page setup.
        Element pageElem = this.rootElement.addSpeicalElement("@page Section" + seq, (short) 20);
        DefaultIValue pageStyle = new DefaultIValue(true);
        this.state.writePageStyle(sections.getAttributes(), pageStyle);
        if (pageStyle.size() > 0) {
            pageStyle.setQuoteStrategy(2);
            pageElem.add(new CompoundAttribute("style", pageStyle));
        }
        Element divElem = this.rootElement.addSpeicalElement("div.Section" + seq, (short) 20);
        divElem.addAttribute("page", "Section" + seq);
        DefaultIValue divStyle = new DefaultIValue(true);
        int colWidth = BookmarkSupport.getSectionMetric(sections, this.document);
        this.state.writeSectionStyle(sections.getAttributes(), divStyle, colWidth, false);
        if (divStyle.size() > 0) {
            divStyle.setQuoteStrategy(2);
            divElem.add(new CompoundAttribute("style", divStyle));
        }
        // The section's note number formats, which nextNumber writes the note references in (as
        // HtmlExporter's section writer keeps them).
        int flags = BookmarkSupport.getNoteFlags(sections, this.document);
        if ((flags & 1) == 1) {
            this.state.footnoteNumberFormat = this.styleManager.getFootNoteNumberFormat(sections.getAttributes());
        }
        if ((flags & 2) == 2) {
            this.state.endnoteNumberFormat = this.styleManager.getEndNoteNumberFormat(sections.getAttributes());
        }
    }

    /**
     * Returns the innermost element to write into: every bookmark that is non-empty and covers the
     * whole range adds one nested mso-bookmark span. On an exception, the element reached so far
     * is returned.
     */
    private Element writeBookmarksInRange(Element parent, long rangeStartPos, long rangeEndPos) {
        Element content = parent;
        try {
            // Endings go first, so a bookmark that closes here is written before any that open
            // here. A collapsed bookmark at this position is written and removed by the ending
            // pass, so the starting pass cannot repeat it.
            writeBookmarksEnding(content, rangeStartPos);
            writeBookmarksStarting(content, rangeStartPos);
            int i = 0;
            while (i < this.bookmarkEnds2.size()) {
                long bmStart = this.bookmarkStarts2.elementAt(i);
                long bmEnd = this.bookmarkEnds2.elementAt(i);
                if (bmEnd <= bmStart || bmStart > rangeStartPos || bmEnd < rangeEndPos) {
                    i++;
                } else {
                    // Each bookmark spanning the whole range wraps the content in its own span
                    Element span = content.addElement("SPAN");
                    DefaultIValue spanStyle = new DefaultIValue();
                    spanStyle.addAttribute("mso-bookmark", this.bookmarkNames2.elementAt(i));
                    span.add(new CompoundAttribute("style", spanStyle));
                    content = span;
                    // A bookmark ending at endOffset is moved to bookmarks and dropped from the
                    // pending lists; others stay, so later ranges they cover are wrapped again.
                    if (bmEnd == this.endOffset) {
                        this.bookmarks.add(this.bookmarkNames2.elementAt(i));
                        // Nothing is removed without its matching start and end, keeping the three
                        // parallel vectors aligned. The index is not advanced because the next
                        // entry has shifted into this slot.
                        this.bookmarkNames2.removeElementAt(i);
                        this.bookmarkStarts2.removeElementAt(i);
                        this.bookmarkEnds2.removeElementAt(i);
                    } else {
                        i++;
                    }
                }
            }
            if (this.bookmarkEnds2.size() == 0) {
                this.hasSavedState = false;
            }
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
        return content;
    }

    private void writeSectionBreak(Element parent, ComposeElement section) {
        AttributeSet2 attrs = section.getAttributes();
        int breakType = this.styleManager.getSectionType(attrs);
        Element brElem = parent.addElement("BR");
        brElem.addAttribute("clear", "all");
        DefaultIValue styleVal = new DefaultIValue();
        CompoundAttribute styleAttr = new CompoundAttribute("style", styleVal);
        // Types 0 to 3 set a page break and type 4 a column break; any other type only marks the
        // section break.
        if (breakType == 0) {
            styleVal.addAttribute("page-break-before", "always");
        } else if (breakType == 2) {
            styleVal.addAttribute("page-break-before", "left");
        } else if (breakType == 3) {
            styleVal.addAttribute("page-break-before", "right");
        } else if (breakType == 1) {
            styleVal.addAttribute("page-break-before", "auto");
        } else if (breakType == 4) {
            styleVal.addAttribute("mso-column-break-before", "always");
        }
        styleVal.addAttribute("mso-break-type", "section-break");
        brElem.add(styleAttr);
    }

    private void writeBodyElements(Element parent) throws Exception {
        try {
            int sectionType = this.sectionType;
            if (sectionType == 0) {
                int written = 0;
                Object[] rowObjects = this.rowLayout.getSingleRowObjectForFC(101);
                int rowLen = rowObjects.length;
                // Resumes from the stored sectionCounter, so a call after an abort restarts at the
                // section that was cut off. The scan stops at the first null slot.
                for (int idx = this.sectionCounter; idx < rowLen && rowObjects[idx] != null; idx++) {
                    this.sectionCounter = idx;
                    ComposeElement ceE = (ComposeElement) rowObjects[idx];
                    long sectionStart = ceE.getStartOffset(this.document);
                    long sectionEnd = ceE.getEndOffset(this.document);
                    if (this.rangeStart < sectionEnd && this.rangeEnd > sectionStart) {
                        // Section breaks go only between written sections, never before the first.
                        if (written > 0) {
                            writeSectionBreak(parent, ceE);
                        }
                        writeSection(parent, ceE, sectionEnd);
                        written++;
                        // On abort the current DIV is marked for reuse, so the next call continues
                        // writing into it.
                        if (this.abort) {
                            if (this.bodyElement != null) {
                                this.flagA = true;
                            }
                            return;
                        }
                    }
                    // The cursor state is reset for each section, so nothing carries over from one
                    // section to the next.
                    this.currentIndex = -1;
                    this.cursorEnd = -1;
                }
                this.sectionCounter = 0;
                return;
            }
            // Types 1, 2 and 5 write only the first element that overlaps the range, then return.
            if (sectionType == 1) {
                Object[] rowObjects = this.rowLayout.getSingleRowObjectForFC(102);
                int rowLen = rowObjects.length;
                for (int iE = 0; iE < rowLen; iE++) {
                    if (rowObjects[iE] != null) {
                        this.currentIndex = -1;
                        this.cursorEnd = -1;
                        ComposeElement ceE = (ComposeElement) rowObjects[iE];
                        long sectionStart = ceE.getStartOffset(this.document);
                        long sectionEnd = ceE.getEndOffset(this.document);
                        if (this.rangeStart < sectionEnd && this.rangeEnd > sectionStart) {
                            writeSection(parent, ceE, sectionEnd);
                            if (this.bodyElement != null) {
                                this.flagA = true;
                            }
                            return;
                        }
                    }
                }
                return;
            }
            if (sectionType == 2) {
                Object[] rowObjects = this.rowLayout.getSingleRowObjectForFC(103);
                int rowLen = rowObjects.length;
                for (int iE = 0; iE < rowLen; iE++) {
                    if (rowObjects[iE] != null) {
                        this.currentIndex = -1;
                        this.cursorEnd = -1;
                        ComposeElement ceE = (ComposeElement) rowObjects[iE];
                        long sectionStart = ceE.getStartOffset(this.document);
                        long sectionEnd = ceE.getEndOffset(this.document);
                        if (this.rangeStart < sectionEnd && this.rangeEnd > sectionStart) {
                            writeSection(parent, ceE, sectionEnd);
                            if (this.bodyElement != null) {
                                this.flagA = true;
                            }
                            return;
                        }
                    }
                }
                return;
            }
            // Types 3 and 4 write every overlapping element, with no section breaks between them,
            // and do not stop early.
            if (sectionType == 3) {
                Object[] rowObjects = this.rowLayout.getSingleRowObjectForFC(104);
                int rowLen = rowObjects.length;
                for (int iE = 0; iE < rowLen; iE++) {
                    if (rowObjects[iE] != null) {
                        this.currentIndex = -1;
                        this.cursorEnd = -1;
                        ComposeElement ceE = (ComposeElement) rowObjects[iE];
                        long sectionStart = ceE.getStartOffset(this.document);
                        long sectionEnd = ceE.getEndOffset(this.document);
                        if (this.rangeStart < sectionEnd && this.rangeEnd > sectionStart) {
                            writeSection(parent, ceE, sectionEnd);
                            if (this.bodyElement != null) {
                                this.flagA = true;
                            }
                        }
                    }
                }
            } else if (sectionType == 4) {
                Object[] rowObjects = this.rowLayout.getSingleRowObjectForFC(105);
                int rowLen = rowObjects.length;
                for (int iE = 0; iE < rowLen; iE++) {
                    if (rowObjects[iE] != null) {
                        this.currentIndex = -1;
                        this.cursorEnd = -1;
                        ComposeElement ceE = (ComposeElement) rowObjects[iE];
                        long sectionStart = ceE.getStartOffset(this.document);
                        long sectionEnd = ceE.getEndOffset(this.document);
                        if (this.rangeStart < sectionEnd && this.rangeEnd > sectionStart) {
                            writeSection(parent, ceE, sectionEnd);
                            if (this.bodyElement != null) {
                                this.flagA = true;
                            }
                        }
                    }
                }
            } else if (sectionType == 5) {
                Object[] rowObjects = this.auxSheet.getSingleRowObjectForFC(23);
                int rowLen = rowObjects.length;
                for (int iE = 0; iE < rowLen; iE++) {
                    if (rowObjects[iE] != null && rowObjects[iE] instanceof ComposeElement) {
                        this.currentIndex = -1;
                        this.cursorEnd = -1;
                        ComposeElement ceE = (ComposeElement) rowObjects[iE];
                        long sectionStart = ceE.getStartOffset(this.document);
                        long sectionEnd = ceE.getEndOffset(this.document);
                        if (this.rangeStart < sectionEnd && this.rangeEnd > sectionStart) {
                            writeComposeBlock(parent, ceE);
                            if (this.bodyElement != null) {
                                this.flagA = true;
                            }
                            return;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

	private Vector<Long> commentEnds;

    
    private AttrHelper attrHelper;

    
    private ArrayList<Long> bookmarkOffsets;

    private int baseCellCount48;

    private int baseCellCount26;

    
    private boolean hasTableCell;

    private Table pendingSecondIndex;

    /**
     * 按导出范围的类型分派写出。
     */
    private void writeByKind(Element element, Object[] attrs, int kind) {
        // Range types other than 0, 1 and 2 write nothing.
        if (rangeType == 0) {
            writeTextRuns(element, attrs, kind);
        }
        else if (rangeType == 1) {
            writeMergedCells(element);
        }
        else if (rangeType == 2) {
            writeSheetTable(element, attrs);
        }
    }

    
   
    /**
     * 写出文章内容。
     */
    private void writeTexts(Element element, Element2 textElement, long pos) throws Exception {
        Element pending = element;
        int size = classNames.size();
        for (int i = 0; i < size; i++) {
            String text = classNames.elementAt(i);
            // Runs are consecutive. Starting at 10, runs "ab" and "cde" cover 10 to 12 and 12 to
            // 15.
            long pei = pos + text.length();
            // With saved state, bookmarks inside each run's range are written first, and the run
            // goes into the element that call returns.
            if (hasSavedState) {
                pending = writeBookmarksInRange(element, pos, pei);
            }
            writeRun(pending, textElement, pos, text);
            pos = pei;
        }
    }

    private void setBackground(DefaultIValue dIV, DCellAttr cellAttr) {
        // A fill effect with fill index 0 is written as transparent, and nothing else is added.
        if (cellAttr != null && cellAttr.hasFillEffect && cellAttr.fillIndex == 0) {
            dIV.addAttribute("background", "transparent");
            return;
        }
        // 输出背景色
        if (cellAttr != null && cellAttr.hasFillEffect && cellAttr.fillIndex != 0
                && FillPaintKit.isFillOn(dataSource, 268435479, cellAttr.fillIndex)
                && FillPaintKit.getFillType(dataSource, 268435479, cellAttr.fillIndex) == 2) {
            // Only fill type 2 is written, as a pattern fill. Other fill types and cells without a
            // fill effect add no background.
            state.addPatternFill(dIV, FillPaintKit.getPatternForeColor(dataSource, 268435479,
                    cellAttr.fillIndex), FillPaintKit.getPatternBackColor(dataSource, 268435479,
                    cellAttr.fillIndex), FillPaintKit.getPatternType(dataSource, 268435479,
                    cellAttr.fillIndex));
        }
    }

    
    /**
     * 将多级列表的格式定义写入到文档当中。
     */
    private void writeListStyles() {
        int numFmtCount = auxSheet.getColumnCount(52);
        if (numFmtCount <= 0)
            return;
        // A fresh table replaces any earlier one. When there are no number formats, the method
        // returns before this and state.listOverrides stays as it was.
        state.listOverrides = new Hashtable<Integer, IntList>();
        for (int i = 0; i < numFmtCount; i++) {
            BulletCellObject bco = (BulletCellObject) auxSheet.getCellObjectForFC(52, i);
            if (bco == null)
                continue;
            int listIndex = bco.getBaseListIndex();
            String listName;
            String prefix;
            String lfoNo;
            if (listIndex >= 0) {
                listName = "@list l" + listIndex;
                prefix = listName + ":level";
                IntList ilist;
                if (state.listOverrides.containsKey(listIndex)) {
                    ilist = state.listOverrides.get(listIndex);
                }
                else {
                    ilist = new IntList();
                }
                int bcoListIndex = bco.getListId();
                ilist.add(bcoListIndex);
                // Overrides are numbered from 2 upward. The first list based on l3 gives "@list
                // l3:level1 lfo2" and the second gives "lfo3".
                int lfono = ilist.size() + 1;
                lfoNo = " lfo" + lfono;
                state.listOverrides.put(listIndex, ilist);
            }
            else {
                // A list with no base defines the base list itself, named by its column index i
                // rather than by its list id.
                listName = "@list l" + i;
                prefix = listName + ":level";
                Element list = rootElement.addSpeicalElement(listName, (short) 20);
                int bcoListIndex = bco.getListId();
                list.addAttribute("mso-list-id", Integer.toString(bcoListIndex));
                if (bco.getListType() != 0)
                    list.addAttribute("mso-list-type", "hybrid");
                String bcoListTemplateIds = Integer.toString(bco.getTemplateId());
                list.addAttribute("mso-list-template-ids", bcoListTemplateIds);
                lfoNo = null;
            }
            boolean simpleList = bco.isSimpleList();
            int levelCout;
            if (simpleList) {
                levelCout = 1;
            }
            else {
                // Simple lists export one level and all others export nine.
                levelCout = 9;
            }
            for (int j = 0; j < levelCout; j++) {
                // Level j of list i is read from column j+53, so levels 1 to 9 occupy columns 53
                // to 61 of the same row.
                ListLevel lv = (ListLevel) auxSheet.getCellObjectForFC(j + 53, i);
                if (lv == null)
                    continue;

                String levelName = prefix + (j + 1);
                // Only levels of a based list carry the lfo suffix. Levels of a base list have
                // none.
                if (listIndex >= 0) {
                    levelName += lfoNo;

                }
                Element listElement = rootElement.addSpeicalElement(levelName, (short) 20);

                DefaultIValue styleValue = new DefaultIValue(true);

                styleValue.setEscapeText(false);
                styleValue.setQuoteStrategy(2);

                try {
                    // 编号起始值
                    int level_start_at = lv.getStartAt();
                    // A start value of -1 or 1 writes no attribute.
                    if (level_start_at != -1 && level_start_at != 1)
                        styleValue.addAttribute("mso-level-start-at", Integer
                                .toString(level_start_at));
                    // 编号样式
                    if (listIndex > -1 && !bco.isRestartNumbering()) {
                        styleValue.addAttribute("mso-level-numbering", "continue");
                    }

                    String format;
                    // 如果是图片。
                    if (lv.isPictureBullet()) {
                        styleValue.addAttribute("mso-level-number-format", "image");

                        String picName = lv.getPicturePath();

                        String fullPicPath = null;
                        if (picName != null && picName.length() > 0) {
                            if (!lv.isAbsolutePath())
                                fullPicPath = StoragePaths.getDefaultPath().concat(picName);
                            else
                                fullPicPath = picName;

                            // When no file exists at the built path, the picture path is resolved
                            // again from the level.
                            if (!PictureStreamUtil.fileExists(fullPicPath))
                                fullPicPath = PictureStreamUtil.resolvePicturePath(lv, 2);
                            String imgUrl = this.context.copyFile(fullPicPath, true);
                            if (imgUrl != null && imgUrl.length() > 0) {
                                StringBuffer sb = new StringBuffer(imgUrl);
                                // Each separator followed by a non-separator is doubled. For
                                // example, with "/" as separator, "a/b/c.png" becomes
                                // "a//b//c.png". The extra f++ steps past the inserted character,
                                // and the last two characters are never examined.
                                for (int f = 0; f + 2 < sb.length();) {
                                    String fileSeperator = File.separator;
                                    if (fileSeperator.equalsIgnoreCase(sb.substring(f, f + 1))
                                            && !fileSeperator.equalsIgnoreCase(sb.substring(
                                                    f + 1, f + 2))) {
                                        sb.insert(f + 1, File.separator);
                                        f++;
                                    }
                                    f++;
                                }
                                imgUrl = sb.toString();
                                styleValue.addAttribute("list-style-image", "url(\""
                                        + imgUrl + "\")");
                                if (state.bulletImageUrls == null) {
                                    state.bulletImageUrls = new Hashtable<String, String>();
                                }
                                IMetedata metedata = PictureUtil.getPictureService().getMetedata(fullPicPath);
                                // A PNG bullet is written again through BNUtility into a new file
                                // under imageDir, and the url then points to that file's name
                                // under imageUrlPrefix. If writing fails, the earlier url is kept.
                                if (metedata != null && "png".equalsIgnoreCase(metedata.getSuffix()[0])) {
                                    Image image = BNUtility.getBulletImage(picName,
                                            lv.isAbsolutePath());
                                    if (image != null) {
                                        String pngFile = this.context.newFileName(this.context.imageDir, ".jpg");
                                        if (ImageToFile.imageToFile(image, pngFile, 0)) {
                                            pngFile = pngFile.substring(pngFile
                                                    .lastIndexOf(File.separator) + 1);
                                            this.context.addImageFile(pngFile);
                                            imgUrl = this.context.imageUrlPrefix.concat(pngFile);
                                        }
                                    }
                                }
                                // Urls are keyed by the picture name as stored on the level, not
                                // by the resolved full path.
                                state.bulletImageUrls.put(picName, imgUrl);
                            }
                        }
                    }
                    // 如果不是图片。
                    else {
                        byte bnType = lv.getNumberFormat();
                        if (bnType != 0) {
                            format = state.getNumberFormatName(bnType);
                            // An empty format name is written as "none", while number format 0
                            // writes no attribute at all.
                            if ("".equals(format))
                                styleValue.addAttribute("mso-level-number-format", "none");
                            else
                                styleValue.addAttribute("mso-level-number-format", format);
                        }
                    }

                    // 编号后续
                    boolean isReset = lv.hasResetLevel();
                    if (isReset) {
                        int resetLevel = lv.getResetLevel();
                        // Only a reset to an earlier level is written, as a 1-based name, so reset
                        // level 0 gives "level1". Without a reset level, every level after the
                        // first resets at level1.
                        if (resetLevel < j) {
                            styleValue.addAttribute("mso-level-reset-level", "level"
                                    + (resetLevel + 1));
                        }
                    }
                    else if (j != 0) {
                        styleValue.addAttribute("mso-level-reset-level", "level1");
                    }
                    // 多级列表引用的样式
                    int styleNo = lv.getStyleIndex();
                    if (styleNo != -1) {
                        String styleName = styleManager.getStyleName(styleNo);
                        if (styleName != null) {
                            styleValue.addAttribute("mso-level-style-link", "\"" + styleName
                                    + "\"");
                        }
                    }
                    boolean legalFormat = lv.isLegalFormat();
                    if (legalFormat) {
                        styleValue.addAttribute("mso-level-legal-format", "yes");
                    }
                    byte after = lv.getSuffixType();
                    // Suffix 0 writes nothing, 1 is a space and any other value is "none".
                    if (after != 0) {
                        String enumValue;
                        if (after == 1)
                            enumValue = "space";
                        else
                            enumValue = "none";
                        styleValue.addAttribute("mso-level-suffix", enumValue);
                    }

                    // 编号格式
                    char[] txt = lv.getLevelText();

                    if (txt != null) {
                        StringBuffer sb = new StringBuffer();
                        int len = txt.length;
                        for (int k = 0; k < len; k++) {

                            // Characters 0 to 8 in the level text are placeholders for level
                            // numbers and become %1 to %9. For example, placeholder 0 followed by
                            // '.' gives "%1.".
                            if (txt[k] >= 0 && txt[k] <= 8) {
                                sb.append("%" + (txt[k] + 1));
                            }
                            else
                                sb.append(txt[k]);
                        }
                        styleValue.addAttribute("mso-level-text", "\""
                                + DefaultIValue.escapeAttributeEntities(sb.toString(), true) + "\"");
                    }

                    // 多级列表的制表符位置
                    boolean isLegacy = lv.isLegacy();
                    // Legacy levels get the legacy flag instead of a tab stop.
                    if (!isLegacy) {
                        styleValue.addAttribute("mso-level-tab-stop",
                                Float.toString(lv.getTabStop()) + "pt");

                    }
                    else {
                        styleValue.addAttribute("mso-level-legacy", "yes");
                    }
                    // 多级列表的起始缩进位置
                    byte bnAlign = lv.getAlignment();
                    String enumValue;
                    // Any alignment other than 0 or 1 is written as right.
                    if (bnAlign == 0)
                        enumValue = "left";
                    else if (bnAlign == 1)
                        enumValue = "center";
                    else
                        enumValue = "right";
                    styleValue.addAttribute("mso-level-number-position", enumValue);
                    float miliIndent = lv.getLeftIndent();
                    float firstIndent = lv.getFirstIndent();
                    styleValue.addAttribute("margin-left", Float.toString(miliIndent) + "pt");
                    // The text indent is relative to the left margin. A left indent of 36 and a
                    // first indent of 18 give margin-left 36.0pt and text-indent -18.0pt.
                    styleValue.addAttribute("text-indent", Float.toString(firstIndent - miliIndent) + "pt");
                    short[] effect = lv.getTextAttributes();
					if (effect != null && effect.length > 0) {
						ESimpleAttributeSet att0 = new ESimpleAttributeSet(effect);
						boolean b=false;
						// Whether the level text starts with a symbol character is passed on to
						// decide how its character attributes are written.
						if(txt!=null && txt.length>0){
							b = FontUtil.isSymbolChar(txt[0]);
						}
						state.writeTextAttributes(att0, null, styleValue, true,
								true, b,false);
                    }

                    // 每个编号级别所对应的font属性。
                } catch (Exception e) {
                    FcShapeLayout.logException(e);
                } finally {
                    // This runs in finally so the element always receives its style, even when an
                    // exception left the style only partly filled.
                    CompoundAttribute attr = new CompoundAttribute("style", styleValue);
                    listElement.add(attr);
                }
            }
        }


    }


    /**
     * 在当前位置写出批注的引用锚点。
     */
    private void checkCommentAnchors(Element element, long object) {
        if (commentStarts.size() == 0)
            return;
        // The loop runs once per pending comment but always inspects the head entry, so anchors
        // are written only while the earliest pending comment matches; once the head does not
        // match, the remaining iterations have no effect.
        for (int n = commentStarts.size(); n > 0; n--) {
            // An anchor is written only where the comment starts at this position and ends at this
            // position or the next one.
            if (object == commentStarts.elementAt(0)
                    && (object == commentEnds.elementAt(0) || object == commentEnds.elementAt(0) - 1)) {
                int index = commentIds.get(0);
                Element commentRef = element.addElement("a");
                DefaultIValue anchorValue = new DefaultIValue();
                CompoundAttribute anchorAtt = new CompoundAttribute("style", anchorValue);
                String preComment = commentInitials.get(index);
                if (preComment == null)
                    preComment = "u";
                // Ids are 0-based in the lists but written 1-based. Id 0 with no stored initials
                // becomes reference "u_1", and its date is read from bookmarkOffsets at index 0.
                index++;
                anchorValue.addAttribute("mso-comment-reference", preComment + "_"
                        + Integer.toString(index));
                // One Calendar is created lazily and reused for every comment date.
                if (calendar == null) {
                    calendar = Calendar.getInstance();
                }
                anchorValue.addAttribute("mso-comment-date", BookmarkSupport.formatDate((long) bookmarkOffsets
                        .get(index - 1), true, calendar));
                commentRef.add(anchorAtt);
                Element cElement = element.addIFElement("[if !supportAnnotations]",
                        (short) 15);
                Element anchor = cElement.addElement("a");
                anchor.addAttribute("class", "msocomanchor");
                anchor.addAttribute("id", "_anchor_".concat(Integer.toString(index)));
                anchor.addAttribute("name", "_msoanchor_" + Integer.toString(index));
                anchor.addAttribute("href", "#_msocom_" + Integer.toString(index));
                anchor.addText("[" + preComment + Integer.toString(index) + "]");
                // The three lists are parallel, and removing the head from each keeps start, end
                // and id aligned for the next comment.
                this.commentStarts.remove(0);
                this.commentEnds.remove(0);
                this.commentIds.remove(0);
            }
        }

    }

    private boolean pendingFirstIndex;

    private ExportContext item;

    private long pendingFifthIndex = -1L;

    private boolean flagR = false;

    private boolean flagR0 = false;


    /**
     * Border precedence for each side is: the cell's own border when it is set and its type is not
     * -1; "none" when border is null; the table border alone when the side is the first or last
     * one (j == 0, i == 0, m2 == l, m1 == k) and d is false; otherwise the inside values read from
     * ds.
     */
    private void writeBorders(DefaultIValue b, DCellAttr cellAttr, DCellAttr border, int i, int j, int k, int l, DoorsSheet ds, boolean d, int m1, int m2) {
        int borderType;//边框的类型
        Color borderColor = null;
        float borderWidth = 0.0F;
        border = border == null ? BookmarkSupport.getDefaultAttr(ds) : border;//设置边框
        // 203/18-20：上下方向使用的边框类型、颜色、宽度
        Integer typeValue = (Integer)ds.getCellObjectForFC(203, 18);
        // -2 or a missing value means no inside border. The type then stays -2 with no color and
        // width 0, and these values are still passed to writeBorder.
        if(typeValue != null && typeValue.intValue() != -2) {
            borderType = typeValue;
            Integer colorValue = (Integer)ds.getCellObjectForFC(203, 19);
            if(colorValue != null) {
                borderColor = TableUtils.toColor(colorValue.intValue());
            }

            Float widthValue = (Float)ds.getCellObjectForFC(203, 20);
            if(widthValue != null) {
                borderWidth = widthValue.floatValue();
            }
        } else {
            borderType = -2;
        }

        // 203/21-23：左右方向使用的边框类型、颜色、宽度
        int sideType = -2;
        Color sideColor = null;
        float sideWidth = 0.0F;
        Integer sideTypeValue = (Integer)ds.getCellObjectForFC(203, 21);
        if(sideTypeValue != null && sideTypeValue.intValue() != -2) {
            sideType = sideTypeValue.intValue();
            Integer sideColorValue = (Integer)ds.getCellObjectForFC(203, 22);
            if(sideColorValue != null) {
                sideColor = TableUtils.toColor(sideColorValue.intValue());
            }

            Float sideWidthValue = (Float)ds.getCellObjectForFC(203, 23);
            if(sideWidthValue != null) {
                sideWidth = sideWidthValue.floatValue();
            }
        }

        if(cellAttr.hasTopB && cellAttr.tbType != -1) {
            this.state.addBorder(cellAttr.tbColor, cellAttr.tbType, cellAttr.tbWidth, b, "border-top", "mso-border-top-alt");
        } else if(border == null) {
            b.addAttribute("border-top", "none");
        } else if(j == 0 && !d) {
            if(border.hasTopB) {
                this.state.addBorder(border.tbColor, border.tbType, border.tbWidth, b, "border-top", "mso-border-top-alt");
            }
        } else {
            this.state.addBorder(borderColor, borderType, borderWidth, b, "border-top", "mso-border-top-alt");
        }

        if(cellAttr.hasLeftB && cellAttr.lbType != -1) {
            this.state.addBorder(cellAttr.lbColor, cellAttr.lbType, cellAttr.lbWidth, b, "border-left", "mso-border-left-alt");
        } else if(border == null) {
            b.addAttribute("border-left", "none");
        } else if(i == 0 && !d) {
            if(border.hasLeftB) {
                this.state.addBorder(border.lbColor, border.lbType, border.lbWidth, b, "border-left", "mso-border-left-alt");
            }
        } else {
            this.state.addBorder(sideColor, sideType, sideWidth, b, "border-left", "mso-border-left-alt");
        }

        if(cellAttr.hasBottomB && cellAttr.bbType != -1) {
            this.state.addBorder(cellAttr.bbColor, cellAttr.bbType, cellAttr.bbWidth, b, "border-bottom", "mso-border-bottom-alt");
        } else if(border == null) {
            b.addAttribute("border-bottom", "none");
        } else if(m2 == l && !d) {
            if(border.hasBottomB) {
                this.state.addBorder(border.bbColor, border.bbType, border.bbWidth, b, "border-bottom", "mso-border-bottom-alt");
            }
        } else {
            this.state.addBorder(borderColor, borderType, borderWidth, b, "border-bottom", "mso-border-bottom-alt");
        }

        if(cellAttr.hasRightB && cellAttr.rbType != -1) {
            this.state.addBorder(cellAttr.rbColor, cellAttr.rbType, cellAttr.rbWidth, b, "border-right", "mso-border-right-alt");
        } else if(border == null) {
            b.addAttribute("border-right", "none");
        } else if(m1 == k && !d) {
            if(border.hasRightB) {
                this.state.addBorder(border.rbColor, border.rbType, border.rbWidth, b, "border-right", "mso-border-right-alt");
            }
        } else {
            this.state.addBorder(sideColor, sideType, sideWidth, b, "border-right", "mso-border-right-alt");
        }

        // Diagonals are written only for types of 0 or more. The cell's own diagonal takes
        // priority over the table's.
        if(cellAttr.hasLTopB && cellAttr.ltbType > -1) {
            this.state.addBorder(cellAttr.ltbColor, cellAttr.ltbType, cellAttr.ltbWidth, b, "mso-diagonal-down", "mso-diagonal-down");
        } else if(border != null && border.hasLTopB && border.ltbType > -1) {
            this.state.addBorder(border.ltbColor, border.ltbType, border.ltbWidth, b, "mso-diagonal-down", "mso-diagonal-down");
        }

        if(cellAttr.hasRTopB && cellAttr.rtbType > -1) {
            this.state.addBorder(cellAttr.rtbColor, cellAttr.rtbType, cellAttr.rtbWidth, b, "mso-diagonal-up", "mso-diagonal-up");
        } else if(border != null && border.hasRTopB && border.rtbType > -1) {
            this.state.addBorder(border.rtbColor, border.rtbType, border.rtbWidth, b, "mso-diagonal-up", "mso-diagonal-up");
        }

    }




    /**
     * Writes one style rule, after first writing the style it is based on, so that the parent's
     * attribute set and name exist before they are used. Any exception is logged and the style is
     * skipped, while its entry in info stays marked.
     */
    private void writeStyle(int index, byte[] info, String[] keys, IntObjectMap map, short[] styles) {
        try {
            // info is set before any recursion, so a chain of based-on styles that loops back ends
            // here instead of recursing forever. Index 10 never gets a rule of its own.
            if(info[index] > 0 || index == 10) {
                return;
            }

            info[index] = 1;
            // The first character of each key encodes the style kind as a digit, and the rest is
            // the name.
            String key = keys[index].substring(1);

            map.put(index, key);
            // Column 0 of row 50 holds the names, so style n's attributes sit at column n + 2.
            short[] _t = (short[])this.auxSheet.getCellObjectForFC(50, index + 2);
            ESimpleAttributeSet simpleAttributeSet = new ESimpleAttributeSet(_t);
            this.charBuffer.put(index, simpleAttributeSet);

            if(index == 0) {
                this.state.normalStyle = simpleAttributeSet;
            }

            int styleParentID = this.styleManager.getBasedStyle(_t);
            // A style based on itself is treated as having no parent (4095).
            if(styleParentID == index) {
                styleParentID = 4095;
            }

            // A parent outside 0..tableDepth-1 also means no parent: defaultStyle is used as the
            // base, and mso-style-parent is written empty.
            if(styleParentID > -1 && styleParentID < this.tableDepth) {
                if(info[styleParentID] == 0) {
                    this.writeStyle(styleParentID, info, keys, map, styles);
                }

                this.state.baseStyleAttrs = styleParentID == 10?this.state.defaultStyle:(AttributeSet2)this.charBuffer.get(styleParentID);
            } else {
                this.state.baseStyleAttrs = this.state.defaultStyle;
                styleParentID = 4095;
            }

            int nextSytleID = ShortTableSearch.findValue(_t, -12);
            // When no valid next style exists, the style points to itself, and mso-style-next is
            // left out.
            if(nextSytleID < 0 || nextSytleID >= this.tableDepth) {
                nextSytleID = index;
            }

            char c = keys[index].charAt(0);

            // This turns the digit into its value, so '3' gives 3, which is odd, so the style is a
            // paragraph style.
            int styleKind = c - 48;
            // 奇数为段落样式，偶数为字符样式
            boolean isParagraphStyle = styleKind % 2 != 0;
            int styleId = this.styleManager.getStyleID(_t);

            String tagname;
            if(styleId >= 0 && styleId < 333) {
                tagname = this.state.getStyleName(styleId);
                if(tagname == null) {
                    // A built-in id without a name returns here with no rule, although info and
                    // charBuffer are already filled.
                    return;
                }

                this.state.styleNames.put(index, tagname);
            } else {
                // Styles outside 0..332 get sequential numeric names such as "1", "2", and so on,
                // across the whole export.
                tagname = Integer.toString(++this.customStyleCount);
                this.state.styleNames.put(index, tagname);
            }

            if(isParagraphStyle) {
                if(styleId == 94) {
                    tagname = "p";
                } else if(styleId != 1 && styleId != 2 && styleId != 3 && styleId != 4 && styleId != 5 && styleId != 6 && styleId != 96 && styleId != 101) {
                    tagname = "p." + tagname + ", li." + tagname + ", div." + tagname;
                }
            } else if(styleId == 85) {
                tagname = "a:link, span." + tagname;
            } else if(styleId == 86) {
                tagname = "a:visited, span." + tagname;
            } else if(styleId != 87 && styleId != 88 && styleId != 95 && styleId != 97 && styleId != 98 && styleId != 99 && styleId != 100 && styleId != 102 && styleId != 103 && styleId != 104) {
                tagname = "span." + tagname;
            }


            Element dom4jXmlWriter = this.rootElement.addSpeicalElement(tagname, (short)20);

            DefaultIValue cssStyle;
            DefaultIValue parentValue;
            // Paragraph styles always start with empty CSS. Only character styles are stored in
            // styleValues, so a character style based on a paragraph style also starts empty.
            if(isParagraphStyle || styleParentID == 4095 || styleParentID == 10) {
                cssStyle = new DefaultIValue(true);
            } else {
                parentValue = (DefaultIValue)this.state.styleValues.get(styleParentID);
                if(parentValue == null) {
                    cssStyle = new DefaultIValue(true);
                } else {
                    cssStyle = new DefaultIValue(parentValue);
                    cssStyle.setCSS(true);

                    // 边框和底纹不从父样式继承
                    for(int j = 0; j < cssStyle.size(); ++j) {
                        Attribute attribute = cssStyle.getAttribute(j);
                        String name = attribute.getName();
                        if(name.equalsIgnoreCase("border") || name.equalsIgnoreCase("border-top") || name.equalsIgnoreCase("border-left") || name.equalsIgnoreCase("border-bottom") || name.equalsIgnoreCase("border-right") || name.equalsIgnoreCase("border-color") || name.equalsIgnoreCase("border-width") || name.equalsIgnoreCase("mso-border-top-alt") || name.equalsIgnoreCase("mso-border-left-alt") || name.equalsIgnoreCase("mso-border-bottom-alt") || name.equalsIgnoreCase("mso-border-right-alt") || name.equalsIgnoreCase("mso-border-color-alt") || name.equalsIgnoreCase("mso-border-width-alt") || name.equalsIgnoreCase("mso-border-shadow") || name.equalsIgnoreCase("background") || name.equalsIgnoreCase("mso-shading") || name.equalsIgnoreCase("mso-pattern")) {
                            cssStyle.remove(attribute);
                            // The index steps back after a removal, so the attribute that shifted
                            // into slot j is still checked.
                            --j;
                        }
                    }
                }
            }

            if(styleKind == 2 || styleKind == 3) {
                cssStyle.replaceAttribute("mso-style-update", "auto");
            }

            // Only styles outside 0..332 carry their display name, quoted and escaped.
            if(styleId >= 333) {
                cssStyle.replaceAttribute("mso-style-name", "\"" + DefaultIValue.escapeAttributeEntities(key, true) + "\"");
            }

            String parentName;
            if(styleParentID == 4095) {
                parentName = "";
                cssStyle.replaceAttribute("mso-style-parent", parentName);
            } else if(styleParentID != 0 && styleParentID != 10) {
                // Parents 0 and 10 get no mso-style-parent line.
                parentName = (String)map.get(styleParentID);
                if(parentName != null && parentName.length() > 0) {
                    parentName = "\"" + DefaultIValue.escapeAttributeEntities(parentName, true) + "\"";
                    cssStyle.replaceAttribute("mso-style-parent", parentName);
                }
            }

            if(nextSytleID != index && nextSytleID != 10) {
                // The name is found only if the next style has already been written. Otherwise it
                // is null and the property is skipped.
                parentName = (String)map.get(nextSytleID);
                if(parentName != null && parentName.length() > 0) {
                    cssStyle.replaceAttribute("mso-style-next", "\"" + DefaultIValue.escapeAttributeEntities(parentName, true) + "\"");
                }
            }

            if(isParagraphStyle) {
                this.state.writeParagraphFormat(simpleAttributeSet, cssStyle);
                this.state.writeParagraphStyle(simpleAttributeSet, cssStyle, styleId, styles);
            } else {
                this.state.writeCharacterStyle(simpleAttributeSet, cssStyle, styleId);
                this.state.styleValues.put(index, cssStyle);
            }

            // The selector element is always added, but it gets a style attribute only when some
            // property was written.
            if(cssStyle.size() > 0) {
                cssStyle.setEscapeText(false);
                cssStyle.setQuoteStrategy(2);
                dom4jXmlWriter.add(new CompoundAttribute("style", cssStyle));
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }

    }

    /**
     * The style attribute is added only when the run style produced at least one property.
     */
    private Element writeParagraphStyle(Element element, AttributeSet2 attributeSet, boolean flag) {
        DefaultIValue ivalue = new DefaultIValue();
        this.state.writeTextAttributes(attributeSet, this.state.paraAttributes, ivalue, true, true, flag, true);
        if(ivalue.size() > 0) {
            ivalue.setQuoteStrategy(2);
            element.add(new CompoundAttribute("style", ivalue));
        }

        return element;
    }

    /**
     * Writes the STYLE block for the style indexes listed at 19/4. With none listed,
     * pendingFirstIndex is set instead.
     */
    private void writeStyles() {
        int[] styleIndexes = (int[])this.rowLayout.getCellObjectForFC(19, 4);
        if(styleIndexes != null && styleIndexes.length != 0) {
            this.rootElement = this.rootElement2.addElement("STYLE").addIFComment("");
            String[] styleNames = (String[])this.auxSheet.getCellObjectForFC(50, 0);
            int count = styleIndexes.length;
            int nameCount = styleNames.length;

            int i;
            for(i = 0; i < count; ++i) {
                // Indexes at or beyond the name count do not raise tableDepth.
                if(styleIndexes[i] < nameCount && this.tableDepth < styleIndexes[i]) {
                    this.tableDepth = styleIndexes[i];
                }
            }



            // Turns the highest index into a count. For example, indexes {0, 3, 7} with 8 names
            // give tableDepth 8.
            ++this.tableDepth;
            byte[] visited = new byte[this.tableDepth];
            i = this.tableDepth << 2;
            // The map capacity is about four thirds of the count. For example, 8 gives 32 / 3 + 1
            // = 11.
            int capacity = i / 3 + 1;
            this.state.styleNames = new IntObjectMap(capacity);
            IntObjectMap names = new IntObjectMap(capacity);
            short[] normalStyleAttrs = null;

            int index;
            for(index = 0; index < count; ++index) {
                short[] attrs = (short[])this.auxSheet.getCellObjectForFC(50, styleIndexes[index] + 2);
                int styleId = this.styleManager.getStyleID(attrs);
                // If several styles have id 94, the last one found is the one passed to every
                // writeStyle call.
                if(styleId == 94) {
                    normalStyleAttrs = attrs;
                }
            }

            // Rules come out in ascending index order, except that parents are pulled ahead by
            // recursion. Duplicate indexes are absorbed by the visited guard.
            for(index = 0; index < this.tableDepth; ++index) {
                for(int n = 0; n < count; ++n) {
                    if(index == styleIndexes[n]) {
                        this.writeStyle(index, visited, styleNames, names, normalStyleAttrs);
                    }
                }
            }

            this.writeListStyles();
            this.resetParagraphState();
        } else {
            this.pendingFirstIndex = true;
        }

    }



    private Element writeCharacterStyle(Element element, AttributeSet2 attributeSet2) {
        if(AttributeUtil.hasAttr(attributeSet2.getAttributes(this.document), 51)) {
            // A run whose border continues the previous run goes into the same SPAN, so adjacent
            // runs share one bordered box.
            if(this.state.isBorderContinued(attributeSet2)) {
                return this.currentElement != null?this.currentElement:element;
            }

            if(this.state.borderValues != null && this.state.borderValues.length > 0) {
                // A new bordered SPAN starts here and is remembered, so that following continued
                // runs can join it.
                this.currentElement = element.addElement("SPAN");
                DefaultIValue ivalue = new DefaultIValue();
                ivalue.setQuoteStrategy(2);
                this.state.writeBorderStyle(this.state.borderValues, ivalue, this.state.borderOptions, 0, "border", "mso-border-alt", null);
                this.currentElement.add(new CompoundAttribute("style", ivalue));
                return this.currentElement;
            }
        }

        // currentElement is not cleared on this path.
        return element;
    }

   private ExportContext htmlWriter;

   private Vector<Long> anchorEnds;

   /** Never filled; the comment list and the reset use commentObjects, which collectComments fills (one field in the pieces). */
   private Vector<ShapeObject> commentFields;

   private int cellCount;

   private IntList attrBuffer;

   private int commentCount;

    /**
     * One past the last column of row, within startCol..endCol (and the sheet's sheetCols), that
     * has a cell; none when the row has no cell there (as BookmarkSupport.getRowColumnEnd for a
     * whole row).
     */
    private static int findLastFilledColumn(int none, int row, int startCol, int endCol, int sheetCols, Worksheet sheet) {
        for (int col = Math.min(endCol, sheetCols); col >= startCol; col--) {
            if (sheet.getCell(row, col) != null) {
                return col + 1;
            }
        }
        return none;
    }

    /** The first column of row within startCol..endCol that has a cell; endCol + 1 when none has. */
    private static int findFirstFilledColumn(int row, int startCol, int endCol, Worksheet sheet) {
        for (int col = startCol; col <= endCol; col++) {
            if (sheet.getCell(row, col) != null) {
                return col;
            }
        }
        return endCol + 1;
    }

   private String cellStyle(Element element, DoorsSheet sheet, Worksheet worksheet, int tableLayout, int[] srcPadding,
         AttributeSet2 attributes, Table table, boolean absoluteWidth, boolean overlay, boolean applyAttrs) {
      DefaultIValue styleValue = new DefaultIValue();
      styleValue.setQuoteStrategy(2);
      String pad = null;
      String width;

      float marginLeft = 0.0F;
      Integer oldMargin = (Integer) sheet.getCellObjectForFC(203, 10);
      if (oldMargin != null) {
         marginLeft = Units.fromPixel(oldMargin) / 1000.0F;
      }

      // The style attribute is attached even when writing fails.
      try {
         try {
            switch (this.styleManager.getDirection(attributes)) {
               case 1:
                  element.addAttribute("dir", "rtl");
                  styleValue.addAttribute("mso-table-dir", "bidi");
            }

            if (tableLayout == 0 && !this.styleManager.isNeedRaoPai(attributes)) {
               styleValue.addAttribute("margin-left", Float.toString(marginLeft));
            }

            element.addAttribute("border", Integer.toString(1));
            styleValue.addAttribute("border", "none");

            Integer iv = (Integer) sheet.getCellObjectForFC(203, 0);
            if (iv != null && iv != 0) {
               float spacing = Units.fromPixel(iv) / 1000.0F;
               if (iv == -1) {
                  spacing = 0.0F;
               }

               if (spacing >= 0.0F) {
                  styleValue.addAttribute("mso-cellspacing", spacing + "pt");
                  element.addAttribute("cellspacing", Integer.toString(Math.round(spacing * Units.pixelsPerPoint)));
               }
            } else {
               element.addAttribute("cellspacing", "0");
               styleValue.addAttribute("border-collapse", "collapse");
            }

            iv = (Integer) sheet.getCellObjectForFC(203, 6);
            if (iv != null && iv == 0) {
               styleValue.addAttribute("mso-table-layout-alt", "fixed");
            }

            DCellAttr dca = this.attrLibrary.getCellAttr(worksheet.getAttrIndex());
            if (dca == null) {
               dca = Units.defaultCellAttr(sheet);
            }

            this.state.applyTableAttr(styleValue, dca, applyAttrs);
            this.setBackground(styleValue, this.attrLibrary.getCellAttr(worksheet.getAttrIndex()));
            if (!overlay && tableLayout > 0) {
               element.addAttribute("align", tableLayout == 1 ? "center" : "right");
            }

            element.addAttribute("cellpadding", "0");
            if (absoluteWidth) {
               Integer layoutWidth = (Integer) sheet.getCellObjectForFC(203, 5);
               if (layoutWidth != null) {
                  int layoutWidth_ = layoutWidth;
                  iv = (Integer) sheet.getCellObjectForFC(203, 8);
                  if (iv != null && iv == 1) {
                     float alter = layoutWidth_ / 1000.0F;
                     if (alter > 600.0F) {
                        alter = 600.0F;
                     }

                     styleValue.addAttribute("width", alter + "%");
                     width = Math.round(alter) + "%";
                     element.addAttribute("width", width);
                  } else if (layoutWidth_ > 0) {
                     float alter = Units.fromPixel(layoutWidth_) / 1000.0F;
                     if (alter > 1584.0F) {
                        alter = 1584.0F;
                     }

                     styleValue.addAttribute("width", alter + "pt");
                     width = Integer.toString(Math.round(alter * Units.pixelsPerPoint));
                     element.addAttribute("width", width);
                  }
               }
            }

            if (srcPadding != null) {
               String topPd = srcPadding[0] > 0 ? Float.toString(srcPadding[0] / 1000.0F) : "0";
               String rightPd = srcPadding[3] > 0 ? Float.toString(srcPadding[3] / 1000.0F) : "0";
               String bottomPd = srcPadding[2] > 0 ? Float.toString(srcPadding[2] / 1000.0F) : "0";
               String leftPd = srcPadding[1] > 0 ? Float.toString(srcPadding[1] / 1000.0F) : "0";
               width = topPd + "pt" + " " + rightPd + "pt" + " " + bottomPd + "pt" + " " + leftPd + "pt";
               styleValue.addAttribute("mso-padding-alt", width);
               pad = srcPadding[0] <= 0 && srcPadding[1] <= 0 && srcPadding[2] <= 0 && srcPadding[3] <= 0 ? null
                     : width;
            }
         } catch (Exception ex) {
            emo.frame.shape.FcShapeLayout.logException(ex);
            return null;
         }

         try {
            if (!overlay && marginLeft != 0.0F && tableLayout == 0) {
               styleValue.addAttribute("margin-left", marginLeft + "pt");
            }

            if (overlay && Integer.valueOf(1).equals(sheet.getCellObjectForFC(203, 11))) {
               byte horizontalTo = table.getHorAlignTo();
               width = horizontalTo == 0 ? "margin" : (horizontalTo == 1 ? "page" : "column");
               styleValue.addAttribute("mso-table-anchor-horizontal", width);
               byte verticalTo = table.getVerAlignTo();
               width = verticalTo == 0 ? "margin" : (verticalTo == 1 ? "page" : "paragraph");
               styleValue.addAttribute("mso-table-anchor-vertical", width);
               byte horizontalType = table.getHorAlignType();
               String alignValue;
               if (horizontalType == -1) {
                  alignValue = table.getX() / Units.pixelsPerPoint + "pt";
               } else {
                  switch (horizontalType) {
                     case 0:
                     default:
                        alignValue = "left";
                        break;
                     case 1:
                        alignValue = "center";
                        break;
                     case 2:
                        alignValue = "right";
                        break;
                     case 3:
                        alignValue = "inside";
                        break;
                     case 4:
                        alignValue = "outside";
                  }
               }

               styleValue.addAttribute("mso-table-left", alignValue);
               byte verticalType = table.getVerAlignType();
               if (verticalType != -1 && verticalTo != 2) {
                  switch (verticalType) {
                     case 0:
                     default:
                        width = "top";
                        break;
                     case 1:
                        width = "middle";
                        break;
                     case 2:
                        width = "bottom";
                        break;
                     case 3:
                        width = "inside";
                        break;
                     case 4:
                        width = "outside";
                  }
               } else {
                  width = table.getY() / Units.pixelsPerPoint + 0.05F + "pt";
               }

               styleValue.addAttribute("mso-table-top", width);

               float levelLeft = table.getLevelLeft();
               if (levelLeft > 0.0F) {
                  styleValue.addAttribute("mso-table-lspace", levelLeft / Units.pixelsPerPoint + "pt");
               }

               float levelRight = table.getLevelRight();
               if (levelRight > 0.0F) {
                  styleValue.addAttribute("mso-table-rspace", levelRight / Units.pixelsPerPoint + "pt");
               }

               float levelUp = table.getLevelUp();
               if (levelUp > 0.0F) {
                  styleValue.addAttribute("mso-table-tspace", levelUp / Units.pixelsPerPoint + "pt");
               }

               float levelDown = table.getLevelDown();
               if (levelDown > 0.0F) {
                  styleValue.addAttribute("mso-table-bspace", levelDown / Units.pixelsPerPoint + "pt");
               }

               if (!table.isAllowOverlap()) {
                  styleValue.addAttribute("mso-table-overlap", "never");
               }
            }
         } catch (Exception ex) {
            emo.frame.shape.FcShapeLayout.logException(ex);
         }
      } finally {
         CompoundAttribute style = new CompoundAttribute("style", styleValue);
         element.add(style);
      }

      return pad;
   }

   private void writeCommentList(Element parent) {
      Element div = parent.addElement("DIV");
      DefaultIValue style = new DefaultIValue();
      style.setQuoteStrategy(2);
      CompoundAttribute styleAttr = new CompoundAttribute("style", style);
      style.addAttribute("mso-element", "comment-list");
      div.add(styleAttr);

      Element line = div.addIFElement("[if !supportAnnotations]", (short) 15).addElement("hr");
      line.addAttribute("align", "left");
      line.addAttribute("size", "1");
      line.addAttribute("width", "33%");

      int count = this.commentObjects.size();

      int index;
      for (index = 0; index < count; ++index) {
         ShapeObject shapeObject = this.commentObjects.get(index);
         if (shapeObject.getDataByPointer() != null) {
            String user = this.document.getTracker().getAuthorName(shapeObject.getWpCommentAuthor());
            Element divElement = div.addElement("DIV");
            DefaultIValue divStyle = new DefaultIValue();
            CompoundAttribute divStyleAttribute = new CompoundAttribute("style", divStyle);
            divStyle.addAttribute("mso-element", "comment");
            divElement.add(divStyleAttribute);
            Element commentDiv = divElement.addElement("DIV");
            int id = index + 1;
            commentDiv.addAttribute("id", "_com_" + Integer.toString(id));
            commentDiv.addAttribute("class", "msocomtxt");
            Element span = commentDiv.addElement("SPAN");
            DefaultIValue spanStyle = new DefaultIValue();
            CompoundAttribute spanStyleAttr = new CompoundAttribute("style", spanStyle);
            if (user == null) {
               user = "Unknown";
            }

            spanStyle.addAttribute("mso-comment-author", user);
            span.add(spanStyleAttr);
            Element anchor = commentDiv.addIFElement("[if !supportAnnotations]", (short) 15).addElement("a");
            anchor.addAttribute("name", "_msocom_" + id);
            anchor.addAttribute("href", "#_msoanchor_" + id);
            String initial = this.commentInitials.get(index);
            anchor.addText("[" + initial + id + "]");
            this.writeTextObject(shapeObject, commentDiv, true);
         }
      }

   }

   private void writeBookmarks(Element element) {
      try {
         int count = this.bookmarks.size();

         // Each bookmark span is nested inside the previous one.
         for (int index = 0; index < count; ++index) {
            element = element.addElement("SPAN");
            DefaultIValue mark = new DefaultIValue();
            mark.addAttribute("mso-bookmark", this.bookmarks.elementAt(index));
            element.add(new CompoundAttribute("style", mark));
         }

         this.bookmarks.clear();
      } catch (Exception ex) {
         this.bookmarks.clear();
         emo.frame.shape.FcShapeLayout.logException(ex);
      }

   }

   private void writeTextRuns(Element parent, Element2 element, long oldPos, long newPos) {
      int size = this.textSegments.size();

      for (int i = 0; i < size; ++i) {
         String text = this.textSegments.elementAt(i);
         // The first run starts at oldPos, each later one where the previous run ended.
         long next = i > 0 ? newPos : oldPos;
         long end = next + text.length();
         this.checkCommentAnchors(parent, next);
         Element targetParent = this.writeCommentReferences(parent, next, end);
         Element commentParent = this.writeCommentRange(targetParent, next, element, null);
         this.writeCommentAnchors(this.createStyledElement(parent, element.getAttributes(), false), end);

         try {
            while (text.length() > 0 && text.charAt(0) == '\u0007') {
               text = text.substring(1);
            }

            if (text.length() > 0) {
               this.writeSplitText(commentParent, element, next, text);
            }
         } catch (Exception ex) {
            emo.frame.shape.FcShapeLayout.logException(ex);
         }

         int aIdCount = this.anchorEnds.size();

         for (int j = 0; j < aIdCount; ++j) {
            this.pendingStarts.addElement(this.anchorEnds.get(j));
            this.commentIndexes.add(this.anchorSlots.get(j));
         }

         this.anchorEnds.clear();
         this.anchorSlots.clear();
         newPos = end;
      }

      this.clearOpenRangesFlag();
   }

    /**
     * The comments awaiting their end anchor are pendingStarts (paired with commentIndexes), which
     * writeTextRuns fills; writeCommentAnchors reads that list, this name is unused.
     */
    private Vector<Long> anchorStarts;

    private Vector<String> pendingNames = new Vector<>();

    private Vector<String> pendingIds = new Vector<>();

    /**
     * Writes the single range of the linked sheet as an HTML table, one row element per sheet row.
     * Placeholder cells pad rows that start late or end early.
     */
    private void writeSheetTable(Element parent, Object[] parms) {
        try {
            // Only a single range with a table source is exported. Otherwise nothing is written.
            if (ranges == null || ranges.length != 1 || fieldSource == null) {
                return;
            }

            if (book == null) {
                return;
            }

            if (workbook == null) {
                workbook = book.getDocumentInfo();
                if (workbook == null) {
                    return;
                }
            }
            final Worksheet sheet = workbook.getSheet(fieldSource.getSheetID());
            if (sheet == null) {
                return;
            }
            final DoorsSheet auxSheet = sheet.getAuxSheet();
            if (auxSheet == null) {
                return;
            }
            if (attrLibrary == null) {
                attrLibrary = workbook.getLibSet();
            }
            // The sheet's merge list is copied because ranges are removed from it as they are used
            // up. The copy is shallow, so the range objects are still shared with the sheet.
            Vector mergeRanges = sheet.getMergeVector() != null ? (Vector) sheet.getMergeVector().clone() : null;
            AttributeSet2 oAttr = ((Element2) parms[0]).getAttributes();
            int startRow = ranges[0].getStartRow();
            int endRow = ranges[0].getEndRow();
            int startCol = ranges[0].getStartColumn();
            int endCol = ranges[0].getEndColumn();
            int sheetCols = fieldSource.getEndCol();
            float[] widths = new float[endCol - startCol + 1];
            for (int i = 0; i <= endCol - startCol; ++i) {
                // Widths are indexed by column minus startCol. Integer.MAX_VALUE marks an unset
                // width and is replaced by 25000, which becomes 25.0 after dividing by 1000.
                int value = sheet.getColExtAttrIndex(i + startCol, 16263);
                if (Integer.MAX_VALUE == value) {
                    value = 25000;
                }

                widths[i] = (float) value / 1000.0F;
            }

            Element table = parent.addElement("table");
            int direction = styleManager.getDirection(oAttr);
            boolean tableShapeRole = direction == 1;
            int shapeRole = BookmarkSupport.getRowAlignIndex(oAttr, auxSheet, tableShapeRole, document, styleManager);
            int[] layoutTypes = BookmarkSupport.getCellPadding(auxSheet);
            DCellAttr tableAttr = attrLibrary.getCellAttr(sheet.getAttrIndex());
            boolean isWPSType = styleManager.isNeedRaoPai(oAttr);
            String tableStyleName = cellStyle(table, auxSheet, sheet, shapeRole, layoutTypes, oAttr, fieldSource, fieldSource.getColCount() - 1 == widths.length, isWPSType, false);
            Integer hideTitle = (Integer) auxSheet.getCellObjectForFC(203, 0);
            boolean hasHiddenTitle = hideTitle != null && hideTitle.intValue() != 0;
            IntList ifCellLMType = new IntList(); // 如果单元格描边类型是粗细双实线，记录其位置信息
            // equals turns a null from the sheet into false, so only the value 1 turns this on.
            boolean hideEndRows = Integer.valueOf(1).equals(auxSheet.getCellObjectForFC(203, 12));
            int maxCol = 0;
            // 置位后不再检查合并范围与已记录的列区间是否交叉
            boolean leftMerge = false;
            Element thead = null;
            while (startRow <= endRow) {
                // 导出行，如果是 THEAD 则添加行到 thead 元素下面
                boolean isTheadRow = sheet.getRowExtAttrIndex(startRow, 16262) == 1;
                // A THEAD is opened only when sheet row 0 is a heading row. Heading rows that
                // follow it stay in it, but the first body row clears thead, so heading flags on
                // later rows go into the table body.
                if (startRow == 0 && isTheadRow) {
                    thead = table.addElement("THEAD");
                }
                DefaultIValue headingRowStyle = new DefaultIValue(); // 存储行的样式（如 mso-row-margin），方便添加到行里。
                Element row;
                if (null != thead && isTheadRow) {
                    row = writeRow(thead, startRow, sheet, headingRowStyle);
                } else {
                    row = writeRow(table, startRow, sheet, headingRowStyle);
                    thead = null;
                }

                // Cells at or beyond maxCol are treated as empty below, which ends the row with a
                // right placeholder.
                maxCol = findLastFilledColumn(maxCol, startRow, startCol, endCol, sheetCols, sheet);
                int i = startCol;
                int cellStartCol = i; // 行左边补位的起始列
                boolean cellWritten = false;
                DCellAttr leftListAttr = null;
                DefaultIValue listStyleType = null;
                int leftMarginSpan = -1;
                boolean started = false;
                DefaultIValue rowCell = null;
                DCellAttr rightListAttr = null;
                int listRegionRow = -1;
                while (i <= endCol) {
                    CellModel cell = sheet.getCell(startRow, i);
                    if (cell != null && TableUtils.getCellElement(sheet, startRow, i) instanceof ComposeElement && i < maxCol) {
                        DCellAttr cellAttr = attrLibrary.getCellAttr(cell.getAttrIndex());
                        if (!started) {
                            // Columns before the first written cell become one left placeholder.
                            // Merged cells skipped there advance cellStartCol, so they are not
                            // counted in the span.
                            int span = i - cellStartCol;
                            if (span > 0) {
                                // 在行左边补位
                                int cellWidth = 0;
                                for (int j = 0; j < span; ++j) {
                                    cellWidth += (int) (widths[j] * Units.scale);
                                }
                                DefaultIValue marginStyle = addPlaceholderCell(row, cellWidth, span, "mso-row-margin-left", headingRowStyle);
                                if (startRow + 1 <= endRow) { // 添加左边补位后的底框
                                    try {
                                        TableCell tmp = fieldSource.getCellForGrid(startRow + 1, i - 1);
                                        // The left placeholder gets a bottom border only when the
                                        // next row starts at startCol, so the line runs under the
                                        // gap where the next row is wider.
                                        if (tmp != null && !tmp.isSelected()
                                                && findFirstFilledColumn(startRow + 1, startCol, endCol, sheet) == startCol) {
                                            leftListAttr = TableUtils.getCellAttr(sheet, tmp.getRange().getStartRow(), tmp.getRange().getStartColumn());
                                            listStyleType = marginStyle;
                                            leftMarginSpan = startRow + 1;
                                        }
                                    } catch (Exception e) {
                                        FcShapeLayout.logException(e);
                                    }
                                }
                                leftMerge = true;
                            }
                            started = true;
                        }

                        if (cellAttr == null) {
                            cellAttr = new DCellAttr();
                        }
                        if (mergeRanges != null && cellAttr.setMerge && cellAttr.isMerge) {
                            int size = mergeRanges.size();
                            boolean found = false;
                            for (int x = 0; x < size; ++x) {
                                BasicRange range = (BasicRange) mergeRanges.get(x);
                                // Only ranges starting at the current column apply. A range lying
                                // wholly below this row matches none of the three row tests and is
                                // passed over.
                                if (range == null || i != range.getStartColumn()) {
                                    continue;
                                }
                                // This is an exclusive end column, clamped to endCol + 1. For example,
                                // a merge over columns 2 to 4 with endCol 10 gives 5, so the
                                // widths of columns 2, 3 and 4 are summed.
                                int endMergeCol = range.getEndColumn() + 1;
                                if (endMergeCol > endCol + 1) {
                                    endMergeCol = endCol + 1;
                                }
                                int rangeStartRow = range.getStartRow();
                                if (startRow == rangeStartRow) {
                                    float rangeWidth = 0.0F;
                                    for (int k = i; k < endMergeCol; ++k) {
                                        rangeWidth += widths[k - startCol];
                                    }
                                    CellModel lastCell = sheet.getCell(range.getEndRow(), i);
                                    if (lastCell != null) {
                                        DCellAttr cellAttr2 = attrLibrary.getCellAttr(lastCell.getAttrIndex());
                                        if (cellAttr2 != null) { // 获取合并单元格最后一个单元格的底框
                                            // The attribute is cloned before the bottom border of
                                            // the merge's last row is copied onto it, so the
                                            // library's attribute is not changed. The merged cell
                                            // then draws the bottom edge of the whole merged area.
                                            cellAttr = (DCellAttr) cellAttr.clone();
                                            cellAttr.hasBottomB = cellAttr2.hasBottomB;
                                            cellAttr.bbColor = cellAttr2.bbColor;
                                            cellAttr.bbType = cellAttr2.bbType;
                                            cellAttr.bbWidth = cellAttr2.bbWidth;
                                        }
                                    }

                                    cellAttr = BookmarkSupport.getMergedAttr(cellAttr, attrLibrary, sheet, startRow, range.getEndColumn());
                                    writeCell(row, auxSheet, sheet, startRow, i, endRow + 1, maxCol, cellAttr, range, rangeWidth, hideEndRows, hasHiddenTitle, tableStyleName, tableAttr);

                                    // 判断合并范围是否包含了左边框为粗细粗双实线的单元格
                                    if (!leftMerge && range.getColumnCount() > 1) {
                                        int cellCount = ifCellLMType.size() / 2;
                                        for (int j = 0; j < cellCount; ++j) {
                                            if ((i > ifCellLMType.get(2 * j) && i < ifCellLMType.get(2 * j + 1))
                                                    || (endMergeCol > ifCellLMType.get(2 * j) && endMergeCol < ifCellLMType.get(2 * j + 1))) {
                                                ifCellLMType.clear();
                                                leftMerge = true;
                                                // From here on leftMerge stays true for the rest of
                                                // the table. Every later use of this list is guarded
                                                // by !leftMerge, so the null is never read.
                                                ifCellLMType = null;
                                                break;
                                            }
                                        }
                                        if (!leftMerge) {
                                            ifCellLMType.add(i);
                                            ifCellLMType.add(endMergeCol);
                                        }
                                    }
                                    i += range.getColumnCount();
                                    if (rangeStartRow == range.getEndRow()) {
                                        // A single-row merge is done once written, so it is
                                        // dropped and no later row matches it.
                                        mergeRanges.remove(x);
                                        cellWritten = true;
                                    }
                                    found = true;
                                    break;
                                }
                                // Rows strictly inside a multi-row merge get no cell for these
                                // columns, because the cell written on the merge's first row spans
                                // them.
                                if (startRow > rangeStartRow && startRow < range.getEndRow()) {
                                    i += range.getColumnCount();
                                    found = true;
                                    break;
                                }
                                // On a merge's last row its columns are skipped too, and the range
                                // is dropped because no later row can fall inside it.
                                if (startRow == range.getEndRow()) {
                                    i += range.getColumnCount();
                                    mergeRanges.remove(x);
                                    found = true;
                                    break;
                                }
                            }

                            // The cell is flagged as merged but no range starts at this column, so
                            // it is written as a plain cell. The flags are cleared on a copy, not
                            // on the library's attribute.
                            if (!found) {
                                DCellAttr singleAttr = (DCellAttr) cellAttr.clone();
                                singleAttr.isMerge = false;
                                singleAttr.setMerge = false;
                                writeCell(row, auxSheet, sheet, startRow, i, endRow + 1, maxCol, singleAttr, null, widths[i - startCol], hideEndRows, hasHiddenTitle, tableStyleName, tableAttr);
                                ++i;
                                cellWritten = true;
                            }
                        } else {
                            int endIndex = i + 1;
                            writeCell(row, auxSheet, sheet, startRow, i, endRow + 1, maxCol, cellAttr, null, widths[i - startCol], hideEndRows, hasHiddenTitle, tableStyleName, tableAttr);
                            i = endIndex;
                            cellWritten = true;
                        }
                        continue;
                    }
                    if (started) {
                        // A non-empty cell that is not a ComposeElement is skipped without ending
                        // the row.
                        if (cell != null && i < maxCol) {
                            ++i;
                            continue;
                        }
                        // 在行右边补位
                        int cellWidth = 0;
                        for (int j = i; j <= endCol; ++j) {
                            cellWidth += (int) (widths[j - startCol] * Units.scale);
                        }
                        rowCell = addPlaceholderCell(row, cellWidth, endCol - i + 1, "mso-row-margin-right", headingRowStyle);
                        listRegionRow = startRow + 1;
                        if (listRegionRow <= endRow) {
                            try {
                                TableCell tmp = fieldSource.getCellForGrid(listRegionRow, i);
                                // The right placeholder keeps its bottom border only when the next
                                // row reaches the right edge. Otherwise rowCell is cleared and no
                                // border is written for it.
                                if (tmp != null && !tmp.isSelected()
                                        && findLastFilledColumn(maxCol, listRegionRow, startCol, endCol, sheetCols, sheet) == endCol + 1) {
                                    rightListAttr = TableUtils.getCellAttr(sheet, tmp.getRange().getStartRow(), tmp.getRange().getStartColumn());
                                } else {
                                    rowCell = null;
                                    listRegionRow = -1;
                                }
                            } catch (Exception e) {
                                FcShapeLayout.logException(e);
                                rowCell = null;
                                rightListAttr = null;
                                listRegionRow = -1;
                            }
                        } else {
                            rowCell = null;
                            listRegionRow = -1;
                        }
                        leftMerge = true;
                        break;
                    }
                    ++i;
                    if (cell != null && attrLibrary.getCellAttr(cell.getAttrIndex()) != null
                            && attrLibrary.getCellAttr(cell.getAttrIndex()).isMerge) {
                        ++cellStartCol;
                    }
                }
                // A row in which no cell was written still gets a filler cell.
                if (!cellWritten) {
                    addMisalignedRowCell(row);
                }
                // Margin styles gathered from the placeholders are added as one style attribute
                // after all cells are written.
                if (headingRowStyle.size() > 0) {
                    headingRowStyle.setQuoteStrategy(2);
                    row.add(new CompoundAttribute("style", headingRowStyle));
                }
                if (listStyleType == null && rowCell == null) {
                    ++startRow;
                    continue;
                }
                // A failure while writing placeholder borders is logged and affects only this row.
                // A failure elsewhere ends the whole table.
                try {
                    DCellAttr leftLMAttr = attrLibrary.getCellAttr(sheet.getAttrIndex());
                    if (leftLMAttr == null) { // 使用表格的默认边框
                        leftLMAttr = BookmarkSupport.getDefaultAttr(auxSheet);
                    }
                    int defaultBorderLineType = -2; // 默认使用无边框线形
                    Color defaultBorderColor = null; // 默认边框颜色
                    float defaultBorderLineWidth = 0.0F; // 默认边框宽度
                    Integer borderLineT = (Integer) auxSheet.getCellObjectForFC(203, 18);
                    // A line type of -2 keeps the no-border default. Color and width are read only
                    // when a line type is set.
                    if (borderLineT != null && borderLineT != -2) {
                        defaultBorderLineType = borderLineT;
                        Integer borderColor = (Integer) auxSheet.getCellObjectForFC(203, 19);
                        if (borderColor != null) {
                            defaultBorderColor = TableUtils.toColor(borderColor);
                        }
                        Float tmp = (Float) auxSheet.getCellObjectForFC(203, 20);
                        if (tmp != null) {
                            defaultBorderLineWidth = tmp;
                        }
                    }
                    if (listStyleType != null && leftListAttr != null) {
                        // The next row's top border becomes the placeholder's bottom border, so
                        // the line between the rows stays continuous. A type of -1 falls back to
                        // the table's border.
                        if (leftListAttr.hasTopB && leftListAttr.tbType != -1) {
                            state.addBorder(leftListAttr.tbColor, leftListAttr.tbType, leftListAttr.tbWidth, listStyleType, "border-bottom", "mso-border-bottom-alt");
                        } else if (leftLMAttr != null) {
                            if (leftMarginSpan == 0 && !hasHiddenTitle) {
                                if (leftLMAttr.hasTopB) {
                                    state.addBorder(leftLMAttr.tbColor, leftLMAttr.tbType, leftLMAttr.tbWidth, listStyleType, "border-bottom", "mso-border-bottom-alt");
                                }
                            } else {
                                state.addBorder(defaultBorderColor, defaultBorderLineType, defaultBorderLineWidth, listStyleType, "border-bottom", "mso-border-bottom-alt");
                            }
                        }
                    }
                    if (rowCell != null && rightListAttr != null) {
                        if (rightListAttr.hasTopB && rightListAttr.tbType != -1) {
                            state.addBorder(rightListAttr.tbColor, rightListAttr.tbType, rightListAttr.tbWidth, rowCell, "border-bottom", "mso-border-bottom-alt");
                        } else if (leftLMAttr != null) {
                            if (listRegionRow == 0 && !hasHiddenTitle) {
                                if (leftLMAttr.hasTopB) {
                                    state.addBorder(leftLMAttr.tbColor, leftLMAttr.tbType, leftLMAttr.tbWidth, rowCell, "border-bottom", "mso-border-bottom-alt");
                                }
                            } else {
                                state.addBorder(defaultBorderColor, defaultBorderLineType, defaultBorderLineWidth, rowCell, "border-bottom", "mso-border-bottom-alt");
                            }
                        }
                    }
                } catch (Exception e) {
                    FcShapeLayout.logException(e);
                }
                ++startRow;
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Opens an a element for each pending comment that starts at startPos and ends at or after
     * endPos, each one nested in the previous. The innermost is returned, so the text that follows
     * lands inside all of them.
     */
    private Element writeCommentReferences(Element parent, long startPos, long endPos) {
        int size = commentStarts.size();
        if (size > 0) {
            int i = 0;
            while (i < size) {
                if (startPos != commentStarts.elementAt(i).longValue() || endPos > commentEnds.elementAt(i).longValue()) {
                    ++i;
                    continue;
                }
                int id = commentIds.get(i);
                parent = parent.addElement("a");
                DefaultIValue style = new DefaultIValue();
                CompoundAttribute attr = new CompoundAttribute("style", style);
                String initial = commentInitials.get(id);
                if (initial == null) {
                    initial = "u";
                }

                // The reference number is one-based. For example, id 2 with no recorded initial
                // gives "u_3".
                ++id;
                style.addAttribute("mso-comment-reference", initial + "_" + Integer.toString(id));
                parent.add(attr);
                // The end position and the zero-based id move to the end-anchor lists, and
                // writeCommentAnchors adds one when it writes the closing anchor.
                anchorEnds.addElement(commentEnds.get(i));
                anchorSlots.add(commentIds.get(i));

                // i is not advanced after removal, because the next entry shifts into position i.
                commentStarts.remove(i);
                commentEnds.remove(i);
                commentIds.remove(i);
                --size;
            }
        }
        return parent;
    }

    private void writeTextRun(Element parent, Element2 element2, long offset, String text) throws Exception {
        AttributeSet2 attrs = element2.getAttributes();
        // A link in the run's own attributes takes precedence over one from its style.
        currentLink = getHyperLink(attrs);
        if (currentLink == null) {
            currentLink = styleManager.getHyperLink(attrs);
        }
        if (currentLink != null) {
            if (hasSavedState) {
                // Saved bookmark anchors are written before the link element opens, so they sit
                // outside it.
                writeBookmarkAnchors(parent, offset);
            }
            parent = createLinkElement(parent);
        }

        // The run is split around pending positions only when ranges are open, no custom style is
        // counted and a pending position falls within the run's span.
        if (hasComments && customStyleCount == 0 && BookmarkSupport.overlapsSet(offset, text.length() + offset, commentPositions)) {
            writeTextRun2(parent, element2, offset, text);
        } else {
            writeSplitText(parent, element2, offset, text);
        }

        // Once the state reports the link ended, currentLink is cleared so the next run does not
        // continue it.
        if (state.inHyperlink) {
            state.inHyperlink = false;
            currentLink = null;
        }
    }

    /**
     * Writes start anchors for comments beginning at pos and end anchors for comments ending
     * there. Each is wrapped in an "[if !supportAnnotations]" conditional block.
     */
    private Element writeCommentAnchors(Element parent, long pos) {
        int size = pendingStarts.size();
        int size2 = anchorEnds.size();

        int i = 0;

        while (i < size) {
            if (pos != pendingStarts.elementAt(i).longValue()) {
                ++i;
            } else {
                int commentIndex = commentIndexes.get(i);
                Element anchor = parent.addIFElement("[if !supportAnnotations]", (short) 15).addElement("a");
                anchor.addAttribute("class", "msocomanchor");
                anchor.addAttribute("id", "_anchor_".concat(Integer.toString(commentIndexes.get(i) + 1)));
                // For comment index 2 with no initial, this gives id "_anchor_3", name
                // "_msoanchor_3", href "#_msocom_3" and text "[u3]".
                int number = commentIndex + 1;
                anchor.addAttribute("name", "_msoanchor_" + Integer.toString(number));
                anchor.addAttribute("href", "#_msocom_" + Integer.toString(number));
                String initial = commentInitials.get(commentIndex);
                if (initial == null) {
                    initial = "u";
                }

                anchor.addText("[" + initial + Integer.toString(number) + "]");
                // A written start anchor is removed so it appears once. i stays put because the
                // next entry shifts into its place.
                pendingStarts.remove(i);
                commentIndexes.remove(i);
                --size;
            }
        }

        // End anchors link to "#_mso_" instead of "#_msocom_" and have no name attribute. This
        // loop removes nothing from anchorEnds or anchorSlots.
        for (i = 0; i < size2; ++i) {
            if (pos == anchorEnds.elementAt(i).longValue()) {
                int anchorIndex = anchorSlots.get(i);
                Element anchor = parent.addIFElement("[if !supportAnnotations]", (short) 15).addElement("a");
                anchor.addAttribute("class", "msocomanchor");
                int number = anchorIndex + 1;
                anchor.addAttribute("id", "_anchor_".concat(Integer.toString(number)));
                anchor.addAttribute("href", "#_mso_" + Integer.toString(number));
                String initial = commentInitials.get(anchorIndex);
                if (initial == null) {
                    initial = "u";
                }
                anchor.addText("[" + initial + Integer.toString(number) + "]");
            }
        }
        return parent;
    }

    private boolean reuseSectionDiv;

    /** The awaiting comments' indexes are commentIndexes (paired with pendingStarts); writeCommentRange reads that. */
    private IntList field2List;

    private Vector<ShapeObject> fieldTypes;

    /** Runs are split at the comment positions, commentPositions; this name is unused. */
    private TreeSet<Long> fieldPositions2;

    private Vector<String> textSegments;

    /** Never read; export keeps the count of row 48 in baseCellCount48, which reset trims back to. */
    private int cellSpan;

    private int rowSkip;

    private Hashtable<Long, Field> fieldTable;

    private int commentIndex;

    private DoorsSheet innerLayout;

    private boolean inTableCell;

    private int endnoteCount;

    private boolean inRun;

    /** Never used; writeEndnotes runs endnoteIndex through the list (the number nextNumber and the back-links read). */
    private int endnoteCursor;

    private boolean inRun2;

    private HtmlPartWriter partWriter;

    /** Never used; the story being written is sectionType (writeEndnotes sets 4, writeSection tests 0). */
    private int section;

    private int sectionCount;

    private boolean skipText;

    private long rowEndOffset = -1L;

    private IntObjectMap objectMap = new IntObjectMap(24);

    private CharBuffer textBuffer = new CharBuffer();

    private Vector<Element2> footnotes = new Vector<>();

    private Vector<Element2> endnotes = new Vector<>();

    private void writeParagraph(Element paraElement, AttributeSet2 attrs, String text, int textLen,
                               boolean hasNewline, boolean needsFix) {
        Element runElement = createStyledElement(paraElement, attrs, needsFix);
        char[] chars = text.toCharArray();
        boolean handled = false;
        boolean hasRTL = Bidi.requiresBidi(chars, 0, textLen) ||
                ((AttributeUtil.hasAttribute(attrs, -145, document)) && (styleManager.getTextBidiJoint(attrs) == 1));

        if (hasRTL) {
            runElement.addAttribute("dir", "rtl");
        } else if (state.ltrDirection) {
            runElement.addAttribute("dir", "ltr");
        }

        if (textLen > 0) {
            inMergedCell = inMergedCell ? text.startsWith(" ") : handled;
            writeRunText(runElement, attrs, text, needsFix);
            writePendingRefField(runElement);
        }

        if (hasNewline) {
            runElement.addElement(new QName("p", context.paragraphNamespace));
        }
    }

    private Element writeCommentRange(Element parent, long offset, Element2 te, String text) {
        int len = pendingStarts.size();
        Element result = parent;

        if (len > 0) {
            for (int i = 0; i < len; i++) {
                if (offset < pendingStarts.elementAt(i).longValue()) {
                    // Each comment still open at this offset nests another continuation span
                    result = result.addElement("SPAN");
                    DefaultIValue styleValue = new DefaultIValue();
                    CompoundAttribute style = new CompoundAttribute("style", styleValue);
                    styleValue.addAttribute("mso-comment-continuation", Integer.toString(commentIndexes.get(i) + 1));
                    result.add(style);
                }
            }
        }

        if (text != null) {
            try {
                writeSplitText(result, te, offset, text);
            } catch (Exception ex) {
                FcShapeLayout.logException(ex);
            }
        }
        return result;
    }

    private Element addAnchor(Element parent) {
        String code = currentField.text;
        int pos = code.indexOf("\\l");
        String href = "#";

        if (pos > 0) {
            String target = code.substring(pos + 2).trim();
            if (target.startsWith("\"")) target = target.substring(1);
            if (target.endsWith("\"")) target = target.substring(0, target.length() - 1);
            href = "#" + target;
        }

        Element result = parent.addElement("a");
        result.addAttribute("href", href);
        return result;
    }

    private void writeTextRun2(Element parent, Element2 te, long offset, String text) {
        long endpos = text.length() + offset;
        textSegments = BookmarkSupport.splitAtPositions(text, offset, endpos, commentPositions);

        if (textSegments == null) {
            textSegments = new Vector<>();
        }

        if (textSegments.size() < 2) {
            textSegments.addElement(text);
        }

        clearOpenRangesFlag();
        writeTextRuns(parent, te, offset, endpos);
        textSegments.clear();
    }

    private void writeDocumentSettings(Element parent) throws Exception {
        // Write view element
        Element viewElement = parent.addElement(new QName("View", context.settingsNamespace));
        int viewType = styleManager.getDocViewType(document);
        viewElement.addText(viewType == 2 ? "normal" : viewType == 1 ? "masterpages" : "Print");

        // Write zoom element
        Element zoomElement = parent.addElement(new QName("Zoom", context.settingsNamespace));
        ViewZoomSetting zoom = styleManager.getPageViewZoom(document);
        if (zoom != null) {
            byte mode = zoom.getZoomType();
            zoomElement.addText(mode == 1 ? "BestFit" : mode == 2 ? "TextFit" : mode == 3 ? "FullPage" : String.valueOf(zoom.getZoomPercent()));
        }

        // Write punctuation kerning
        if (styleManager.isAdjustEnglishPunctuationSpace(document)) {
            parent.addElement(new QName("PunctuationKerning", context.settingsNamespace));
        }

        parent.addElement(new QName("DoNotOptimizeForBrowser", context.settingsNamespace));

        // Drawing grid vertical spacing
        float vSpacing = styleManager.getGridVerticalSpace(document);
        Element vSpacingElem = parent.addElement(new QName("DrawingGridVerticalSpacing", context.settingsNamespace));
        if (vSpacing < 0.05f) vSpacing = 0.05f;
        else if (vSpacing > 1584.0f) vSpacing = 1584.0f;
        vSpacingElem.addText(Float.toString(vSpacing) + " \u78c5", false);

        // Drawing grid horizontal spacing
        float hSpacing = styleManager.getGridHorizontalSpace(document);
        Element hSpacingElem = parent.addElement(new QName("DrawingGridHorizontalSpacing", context.settingsNamespace));
        if (hSpacing < 0.05f) hSpacing = 0.05f;
        else if (hSpacing > 1584.0f) hSpacing = 1584.0f;
        hSpacingElem.addText(Float.toString(hSpacing) + " \u78c5", false);

        // Use margins for drawing grid origin
        if (!styleManager.isGridUseMargin(document)) {
            parent.addElement(new QName("UseMarginsForDrawingGridOrigin", context.settingsNamespace));

            float hOrigin = styleManager.getGridHorizontalStart(document);
            Element hOriginElem = parent.addElement(new QName("DrawingGridHorizontalOrigin", context.settingsNamespace));
            if (hOrigin < 0.0f) hOrigin = 0.0f;
            else if (hOrigin > 1584.0f) hOrigin = 1584.0f;
            hOriginElem.addText(Float.toString(hOrigin) + " \u78c5", false);

            float vOrigin = styleManager.getGridVerticalStart(document);
            Element vOriginElem = parent.addElement(new QName("DrawingGridVerticalOrigin", context.settingsNamespace));
            if (vOrigin < 0.0f) vOrigin = 0.0f;
            else if (vOrigin > 1584.0f) vOrigin = 1584.0f;
            vOriginElem.addText(Float.toString(vOrigin) + " \u78c5", false);
        }

        // Display horizontal drawing grid
        int hGrid = styleManager.getGridVerticalSpan(document);
        Element hGridElem = parent.addElement(new QName("DisplayHorizontalDrawingGridEvery", context.settingsNamespace));
        hGridElem.addText(Integer.toString(hGrid < 0 ? 0 : hGrid > 30 ? 30 : hGrid));

        int vGrid = styleManager.getGridHorizontalSpan(document);
        Element vGridElem = parent.addElement(new QName("DisplayVerticalDrawingGridEvery", context.settingsNamespace));
        vGridElem.addText(Integer.toString(vGrid < 0 ? 0 : vGrid > 30 ? 30 : vGrid));

        // Write compatibility element
        boolean noTabHangIndent = styleManager.isDocNotAddTabsetForHanging(document);
        boolean snapToTableRow = styleManager.isDocSnapToTableRow(document);
        boolean underlineEndSpace = styleManager.isDocAddUnderlineForEndSpace(document);
        boolean noHtmlParaAutoSpace = styleManager.isDocNotUseHtmlParaAutoSpace(document);
        boolean noRowHeightToGrid = styleManager.isDocNotChangeTableRowHeightToGrid(document);
        boolean balanceWidths = styleManager.isDocFullAngleHalfAngle(document);
        boolean noSpaceForShift = styleManager.isAddNoSpaceForShift(document);
        boolean noTableCrossPage = styleManager.isDocNotAllowTableCrossPage(document);
        boolean noHanging = styleManager.isDocNotUseHanging(document);
        if (noTabHangIndent != false || snapToTableRow != false || underlineEndSpace != false || noHtmlParaAutoSpace != false || noRowHeightToGrid != false || balanceWidths != false || noSpaceForShift != false ||
                noTableCrossPage != true || noHanging != false) {
            Branch compatElem = parent.addElement(new QName("Compatibility", context.settingsNamespace));
            if (noTabHangIndent != false) compatElem.addElement(new QName("NoTabHangIndent", context.settingsNamespace));
            if (snapToTableRow != false) compatElem.addElement(new QName("AlignTablesRowByRow", context.settingsNamespace));
            if (underlineEndSpace != false) compatElem.addElement(new QName("ULTrailSpace", context.settingsNamespace));
            if (noHtmlParaAutoSpace != false) compatElem.addElement(new QName("DoNotUseHTMLParagraphAutoSpacing", context.settingsNamespace));
            if (noRowHeightToGrid != false) compatElem.addElement(new QName("AdjustLineHeightInTable", context.settingsNamespace));
            if (balanceWidths != false) compatElem.addElement(new QName("BalanceSingleByteDoubleByteWidth", context.settingsNamespace));
            if (noSpaceForShift != false) compatElem.addElement(new QName("DoNotExpandShiftReturn", context.settingsNamespace));
            if (noTableCrossPage != true) compatElem.addElement(new QName("BreakWrappedTables", context.settingsNamespace));
            if (noHanging != false) compatElem.addElement(new QName("DontUseIndentAsNumberingTabStop", context.settingsNamespace));
        }
    }

    private void writeText(Element parent, String text, boolean checkSymbol, int breakType) {
        int len = text.length();

        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            if (c == '\u000F') {
                flushText(parent);
                Element br = parent.addElement("BR");
                br.addAttribute("clear", "all");
                DefaultIValue styleValue = new DefaultIValue();
                styleValue.setQuoteStrategy(2);
                styleValue.addAttribute("page-break-before", "always");
                CompoundAttribute style = new CompoundAttribute("style", styleValue);
                br.add(style);
            } else if (c == '\u000E') {
                flushText(parent);
                Element br = parent.addElement("BR");
                br.addAttribute("clear", "all");
                DefaultIValue styleValue = new DefaultIValue();
                styleValue.setQuoteStrategy(2);
                styleValue.addAttribute("mso-column-break-before", "always");
                CompoundAttribute style = new CompoundAttribute("style", styleValue);
                br.add(style);
            } else if (c == '\u000B') {
                flushText(parent);
                Element br = parent.addElement("BR");
                if (breakType > 0 && breakType <= 3) {
                    br.addAttribute("clear", BorderTypes.clearValues[breakType]);
                }
            } else {
                if (checkSymbol && c >= '\uF020' && c <= '\uF0FF') {
                    textBuffer.appendChar((char) (c - 61440));
                } else {
                    textBuffer.appendChar(c);
                }
            }
        }

        flushText(parent);
    }

    private void writeTextWithSpaces(Element parent, String text, boolean checkSpace, int breakType) {
        if (skipText) {
            if (text.length() == 1 && text.charAt(0) == '\u0007') {
                skipText = false;
            }
            return;
        }

        int pos = text.indexOf(32);
        if (pos >= 0) {
            char[] chars = text.toCharArray();
            int i = 0;
            int len = chars.length;

            // Process spaces
            while (pos >= 0 && i < len) {
                writeText(parent, text.substring(i, pos), checkSpace, breakType);
                i = pos + 1;
                if (i == len) {
                    if (inMergedCell) {
                        addSpaceRun(parent);
                        inMergedCell = false;
                    } else {
                        parent.addText(" ", false);
                    }
                    break;
                }

                char ch = chars[i];
                if (ch == 32) {
                    // Multiple spaces
                    while (++i < len && (ch = chars[i]) == 32) {
                    }
                    Element span = parent.addElement("SPAN");
                    DefaultIValue styleValue = new DefaultIValue();
                    styleValue.setQuoteStrategy(2);
                    styleValue.addAttribute("mso-spacerun", "yes");
                    CompoundAttribute style = new CompoundAttribute("style", styleValue);
                    span.add(style);
                    span.addText(text.substring(pos, i - 1));
                    span.addText(" ", false);
                } else {
                    if (inMergedCell) {
                        addSpaceRun(parent);
                        inMergedCell = false;
                    } else {
                        parent.addText(" ", false);
                    }
                }

                pos = text.indexOf(32, i);
            }

            if (i >= len) return;
            text = text.substring(i, len);
        }

        writeText(parent, text, checkSpace, breakType);
    }

    
    private void resetParagraphState() {
        this.currentElement = null;
        this.state.pendingElement = null;
        this.state.pendingIndex = -1;
      }

      
      private void addFieldBegin(Element hhh) {
        Element e = hhh.addElement("SPAN");
        DefaultIValue atValue = new DefaultIValue();
        atValue.setQuoteStrategy(2);
        atValue.addAttribute("mso-element", "field-begin");
        CompoundAttribute style = new CompoundAttribute("style", atValue);
        e.add(style);
      }

      
      private void writeRangeRows(Element e, Object tableElement, DoorsSheet layout) {
        try {
          if (tableElement instanceof ComposeElement && layout != null) {
            ComposeElement table = (ComposeElement)tableElement;
            long startOffset = table.getStartOffset(this.document);
            long endOffset = table.getEndOffset(this.document);
            if (this.rangeStart < endOffset && this.rangeEnd > startOffset) {
              int row = table.getStartRow();
              int endRow = row + table.getRowCount();
              for (; row < endRow; row++) {
                Object[] rowObjects = layout.getSingleRowObjectForFC(row);
                if (rowObjects[0] == null)
                  continue; 
                this.currentParagraph = (ParagraphElement)rowObjects[0];
                long rowStart = this.currentParagraph.getStartOffset(this.document);
                long rowEnd;
                if (row == endRow - 1) {
                  this.rowEndOffset = rowStart;
                  int max = rowObjects.length;
                  for (int j = 1; j < max; j++) {
                    Text text = (Text)rowObjects[j];
                    if (text == null)
                      break; 
                    this.rowEndOffset += text.length();
                  } 
                  rowEnd = endOffset;
                } else {
                  Object[] nextRow = layout.getSingleRowObjectForFC(row + 1);
                  if (nextRow[0] == null)
                    continue; 
                  rowEnd = ((ParagraphElement)nextRow[0]).getStartOffset(this.document);
                } 
                if (this.rangeStart < rowEnd && this.rangeEnd > rowStart) {
                  writeParagraph(e, rowObjects, layout.getRowDataLength(row));
                  if (abort)
                    break; 
                }
              } 
              this.rowEndOffset = -1L;
            }
            if (this.hasSavedState)
              writeBookmarks(e.getParent()); 
          } 
        } catch (Exception exception) {
          FcShapeLayout.logException(exception);
        } 
      }

    private Element writeFieldOrRun(Element result, Element parent, Element2 attrSet, long pos, String text) throws Exception {
        AttributeSet2 attrs = attrSet.getAttributes();

        if (dirty && styleManager.isField(attrs)) {
            result = writeRangeContent(result, parent, attrSet, pos, text);
        } else if (!styleManager.isFieldHidden(attrs)) {
            writeTextRun(result, attrSet, pos, text);
        }

        return result;
    }

    private void addFieldEnd(Element e) {
        Element span = e.addElement("SPAN");
        DefaultIValue atValue = new DefaultIValue();
        atValue.setQuoteStrategy(2);
        atValue.addAttribute("mso-element", "field-end");
        CompoundAttribute style = new CompoundAttribute("style", atValue);
        span.add(style);
    }

      
      private void writeEndnotes(Element parent) throws Exception {
        sectionType = 4;
        endnoteIndex = 0;
        Element divElement = parent.addElement("DIV");
        DefaultIValue atrValue = new DefaultIValue();
        atrValue.addAttribute("mso-element", "endnote-list");
        CompoundAttribute atrVal = new CompoundAttribute("style", atrValue);
        divElement.add(atrVal);
        Branch nodes = divElement.addIFElement("[if !supportEndnotes]", (short)15);
        Element el = nodes.addElement("BR");
        el.addAttribute("clear", "all");
        Element horizontalRule = nodes.addElement("hr");
        horizontalRule.addAttribute("align", "left");
        horizontalRule.addAttribute("size", "1");
        horizontalRule.addAttribute("width", "33%");
        for (endnoteIndex = 0; endnoteIndex < endnoteCount; ) {
          endnoteActive = true;
          ComposeElement end = (ComposeElement)endnotes.get(endnoteIndex++);
          rangeStart = end.getStartOffset(document);
          rangeEnd = end.getEndOffset(document);
          indexFieldRanges(rangeStart, rangeEnd);
          collectFieldsInRange(rangeStart, rangeEnd);
          writeNoteBody(divElement, end, endnoteIndex);
        } 
      }

      
      private void flushText(Element e) {
        if (textBuffer.size() > 0) {
          e.addText(textBuffer.toString());
          textBuffer.clear();
        } 
      }

      
      private void addFieldSeparator(Element hhh) {
        Element span = hhh.addElement("SPAN");
        DefaultIValue atValue = new DefaultIValue();
        atValue.setQuoteStrategy(2);
        atValue.addAttribute("mso-element", "field-separator");
        CompoundAttribute style = new CompoundAttribute("style", atValue);
        span.add(style);
      }

      
      private void writeSection(Element element, ComposeElement composeElement, long offset) {
        try {
          Element parent = null;
          if (reuseSectionDiv && bodyElement != null) {
            parent = bodyElement;
            reuseSectionDiv = false;
          } else {
            parent = element.addElement("DIV");
            if (sectionType == 0) {
              if (++sectionCount == 1)
                writePageSetup(composeElement); 
              parent.addAttribute("class", "Section" + sectionCount);
              writeSectionPage(composeElement, sectionCount);
              if (state.sectionStyle.size() > 0)
                parent.add(new CompoundAttribute("style", state.sectionStyle)); 
            } 
            bodyElement = parent;
          } 
          if (currentIndex == -1 || cursorEnd == -1) {
            currentIndex = composeElement.getStartParaRow(document);
            cursorEnd = composeElement.getEndParaRow(document);
          } 
          long startOffset = 0L;
          long rangeEnd = 0L;
          for (int i = currentIndex; i < cursorEnd; i++) {
            Object[] objects = rowLayout.getSingleRowObjectForFC(i);
            if (objects[0] == null)
              continue; 
            currentParagraph = (ParagraphElement)objects[0];
            startOffset = currentParagraph.getStartOffset(document);
            if (i == cursorEnd - 1) {
              rangeEnd = offset;
            } else {
              Object[] nextObjects = rowLayout.getSingleRowObjectForFC(i + 1);
              if (nextObjects[0] == null)
                continue; 
              rangeEnd = ((ParagraphElement)nextObjects[0]).getStartOffset(document);
            } 
            currentIndex = i;
            if (rangeStart >= rangeEnd || this.rangeEnd <= startOffset)
              continue; 
            // A last row holding only a page break is left to the next section
            if (i == cursorEnd - 1 && rowLayout.getColumnCount(i) == 2 && objects[1] != null) {
              Element2 text = (Element2)objects[1];
              String str = text.getText();
              if (str.length() == 1 && str.charAt(0) == '\f')
                return; 
            } 
            writeByKind(parent, objects, rowLayout.getColumnCount(i));
            if (abort)
              return; 
          } 
        } catch (Exception exception) {
          FcShapeLayout.logException(exception);
        } 
      }

        
        private void addSpaceRun(Element element) {
        Element spanElement = element.addElement("SPAN");
        DefaultIValue atValue = new DefaultIValue();
        atValue.setQuoteStrategy(2);
        atValue.addAttribute("mso-spacerun", "yes");
        CompoundAttribute style = new CompoundAttribute("style", atValue);
        spanElement.add(style);
        spanElement.addText(" ");
      }

	private boolean hasBookmarks;

	private boolean exportOption;

	/**
	 * Renders one paragraph whose runs start at elements[1]; elements[0] is the paragraph or table
	 * element. Unlike writeParagraph, runs that start before caretOffset are skipped and the abort
	 * flag can stop the loop early.
	 */
	private void writeTextRuns(Element parent, Object[] elements, int count) {
		try {
			Element element = null;
			Element2 run = (Element2) elements[0];
			// A table is handed to exportTable as a whole, and none of the paragraph state below
			// is touched.
			if (TableUtils.isTableElement(run, document)) {
				exportTable(parent, elements);
			} else {
				state.paraAttributes = currentParagraph.getAttributes();
				state.rightToLeft = styleManager.getDirection(state.paraAttributes) == 1;
				state.paragraphCount++;
				state.runIndex = 0;
				state.paragraphSerial++;
				if (count > 1) {
					state.fontSize = styleManager.getFontSize((Element2) elements[1], state.paraAttributes);
					state.charZoom = styleManager.getCharZoom((Element2) elements[1], state.paraAttributes);
					state.charSpace = styleManager.getCharSpace((Element2) elements[1], state.paraAttributes);
					state.lastRunAttributes = ((Element2) elements[count - 1]).getAttributes();

				}

				long docOffset = currentParagraph.getStartOffset(document);
				element = createBasedStyleElement(parent, state.paraAttributes, docOffset);
				// A paragraph whose only run is a single CR or LF is empty. inRowRun then makes
				// writeRun emit a placeholder "p" with a space instead of the text.
				if (count == 2) {
					if (elements[1] == null) {
						return;
					}
					String text = ((Element2) elements[1]).getText();
					if (text.length() == 1) {
						char ch = text.charAt(0);
						if (ch == '\r' || ch == '\n') {
							inRowRun = true;
						}
					}
				}
				Element current = element;
				inMergedCell = true;

				// 遇到第一个空元素即停止
				for (int idx = 1; idx < count && elements[idx] != null; idx++) {
					// Marks the last run so that writeRun trims its trailing newline, carriage
					// return or form feed.
					if (idx == count - 1) {
						hasBookmarks = true;
					}

					run = (Element2) elements[idx];
					Element2 ele2 = (Element2) elements[idx];// 当前元素
					String text = ele2.getText();
					int textLen = text.length();
					AttributeSet2 runAttrs = ele2.getAttributes();
					if (!styleManager.isField(runAttrs)) {
						current = writeCharacterStyle(current, runAttrs);
						state.inField = false;
					} else {
						resetParagraphState();
						state.inField = true;
					}

					short[] arrAttrs = run.getOtherAttr();
					if (arrAttrs != null) {
						if (arrAttrs.length > 0) {
							// Once a run carries this attribute value, caretOffset moves to its
							// end position, so later runs are written only if they start at or
							// after it.
							if (styleManager.getAttribute(arrAttrs, 16524) == 10001) {
								caretOffset = document.getPosition(styleManager.getEndPosition(run.getAttributes()));
							}
						}
					}
					// caretOffset starts at -1, so every run is written until the attribute above
					// is seen.
					if (docOffset >= caretOffset) {
						current = writeTextSegment(current, element, ele2, docOffset, text);
					}

					if (this.currentElement != null) {
						if (!current.equals(this.currentElement)) {
							resetParagraphState();
						} else {
							// If the writer reports the element just opened as current, output
							// steps back to its parent for the next run.
							current = this.currentElement.getParent();
						}
					}

					// Stops after the run is written, before docOffset is advanced.
					if (abort) {
						break;
					}
					docOffset += textLen;
				}

				// These flags are reset on both normal exit and failure so that they do not leak
				// into the next paragraph. The early return for a null second run happens before
				// any of them is set.
				resetParagraphState();
				inMergedCell = false;
				hasBookmarks = false;
				inRowRun = false;
			}
		} catch (Exception e) {
			// A failure drops the rest of the paragraph and is only logged.
			inMergedCell = false;
			hasBookmarks = false;
			inRowRun = false;
			FcShapeLayout.logException(e);
		}
	}

	private void writeRunText(Element parent, AttributeSet2 attrs, String text, boolean flag) {
		boolean symbolFont = AttributeUtil.hasAttribute(attrs, 109, document);
		if (symbolFont) {
			String fontName = styleManager.getReplaceFontName(attrs);
			// In a symbol font, each character gets its own SPAN and the spacing logic below is
			// skipped.
			if (FontUtil.isSymbolFont(fontName)) {
				int textLen = text.length();
				for (int idx = 0; idx < textLen; idx++) {
					Element span = parent.addElement("SPAN");
					DefaultIValue style = new DefaultIValue();
					style.setQuoteStrategy(2);
					style.addAttribute("mso-char-type", "symbol");
					style.addAttribute("mso-symbol-font-family", fontName);
					span.add(new CompoundAttribute("style", style));
					char ch = text.charAt(idx);
					// Characters in the private range U+F020..U+F0FF are shifted down by 0xF000.
					// For example, U+F041 is written as 'A' (0x41).
					if (ch >= '\uf020' && ch <= '\uf0ff') {
						ch -= 61440;
					}
					span.addText(String.valueOf(ch));
				}
				return;
			}
		}
		boolean needSpacing = !flag && FontUtil.isSymbolFont(styleManager.getLatinNameForFC(attrs));
		// Stays -1 when the attribute is absent.
		int lbcValue = -1;
		boolean hasLBC = AttributeUtil.hasAttribute(attrs, -630, document);
		if (hasLBC) {
			lbcValue = styleManager.getLBCOperand(attrs);
		}
		writeTextWithSpaces(parent, text, needSpacing, lbcValue);
	}

	private void writeParagraph(Element parent, Object[] elements, int count) {
		try {
			if (elements[0] == null) {
				return;
			}

			Element2 run = (Element2) elements[0];
			if (TableUtils.isTableElement(run, document)) {
				exportTable(parent, elements);
			} else {
				currentParagraph = (ParagraphElement) elements[0];
				state.paraAttributes = currentParagraph.getAttributes();
				state.rightToLeft = styleManager.getDirection(state.paraAttributes) == 1;
				state.paragraphCount++;
				state.runIndex = 0;
				state.paragraphSerial++;
				if (count > 1) {
					state.fontSize = styleManager.getFontSize((Element2) elements[1], state.paraAttributes);
					state.charZoom = styleManager.getCharZoom((Element2) elements[1], state.paraAttributes);
					state.charSpace = styleManager.getCharSpace((Element2) elements[1], state.paraAttributes);
					state.lastRunAttributes = ((Element2) elements[count - 1]).getAttributes();
				}
				Element result = createBasedStyleElement(parent, state.paraAttributes,
						currentParagraph.getStartOffset(document));

				Element footnote = null;
				// The footnote (3) or endnote (4) back-link anchor is added only once, because its
				// flag is cleared here. With fieldKind 2 the result is name "_ftn2" and href
				// "#_ftnref2".
				if (sectionType == 3) {
					if (exportFlag) {
						exportFlag = false;
						footnote = result.addElement("a");
						DefaultIValue style = new DefaultIValue();
						style.addAttribute("mso-footnote-id", "ftn" + fieldKind);
						footnote.add(new CompoundAttribute("style", style));
						footnote.addAttribute("href", "#_ftnref" + fieldKind);
						footnote.addAttribute("name", "_ftn" + fieldKind);
						footnote.addAttribute("title", "");
					}
				} else if (sectionType == 4) {
					if (endnoteActive) {
						endnoteActive = false;
						Element endnote = result.addElement("a");
						DefaultIValue style = new DefaultIValue();
						style.addAttribute("mso-endnote-id", "edn" + endnoteIndex);
						endnote.add(new CompoundAttribute("style", style));
						endnote.addAttribute("href", "#_ednref" + endnoteIndex);
						endnote.addAttribute("name", "_edn" + endnoteIndex);
						endnote.addAttribute("title", "");
					}
				}

				Element current = null;
				long docOffset = currentParagraph.getStartOffset(document);
				// Same empty-paragraph check as in writeTextRuns.
				if (count == 2) {
					if (elements[1] == null) {
						return;
					}
					String text = ((Element2) elements[1]).getText();
					if (text.length() == 1) {
						char ch = text.charAt(0);
						if (ch == '\r' || ch == '\n') {
							inRowRun = true;
						}
					}
				}
				current = result;
				inMergedCell = true;

				// 遇到第一个空元素即停止
				for (int idx = 1; idx < count && elements[idx] != null; idx++) {
					if (idx == count - 1) {
						hasBookmarks = true;
					}

					run = (Element2) elements[idx];
					Element2 ele2 = (Element2) elements[idx];// 当前元素
					String text = ele2.getText();
					AttributeSet2 runAttrs = ele2.getAttributes();
					if (!styleManager.isField(runAttrs)) {// 不是域
						current = writeCharacterStyle(current, runAttrs);
						state.inField = false;
					} else {
						resetParagraphState();
						state.inField = true;
					}
					current = writeFieldOrRun(current, result, ele2, docOffset, text);

					if (this.currentElement != null) {
						if (!current.equals(this.currentElement)) {
							resetParagraphState();
						} else {
							current = this.currentElement.getParent();
						}
					}
					docOffset += text.length();
				}

				resetParagraphState();
				inMergedCell = false;
				hasBookmarks = false;
				inRowRun = false;
			}
		} catch (Exception e) {
			inMergedCell = false;
			hasBookmarks = false;
			inRowRun = false;
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * Chooses how one run is written: pinyin, circled or united characters, note references,
	 * shapes, or plain text.
	 */
	private void writeRun(Element parent, Element2 run, long docOffset, String text) throws Exception {
		int runLen = 0;
		AttributeSet2 attrs = run.getAttributes();
		int target = -2;
		target = styleManager.getAutoshape(attrs);
		int rubyFlag = 0;// 拼音
		rubyFlag = styleManager.getPinYin(attrs) == null ? 0 : 1;

		if (rubyFlag == 0) {
			boolean add = false;
			// 两行合一（或带圈字符）
			if ((styleManager.getCircledCharStyle(attrs)) > 0) {
				writeEqFieldChars(parent, attrs, text, 0);
			} else if (styleManager.isUnitedChar(attrs)) {
				writeEqFieldChars(parent, attrs, text, 1);
			} else {
				boolean noteFlag = false;
				// When attribute 16040 is 1 or 2, the run goes to writeNoteReferences, and
				// noteFlag is true only for 2. Any other value writes an ordinary run.
				if (!AttributeUtil.hasAttributeValue(attrs, 16040, 2, document)) {
					add = false;
					if (!AttributeUtil.hasAttributeValue(attrs, 16040, 1, document)) {
						add = true;
					}
				} else {
					noteFlag = true;
				}
				if (add) {
					ShapeObject so = null;
					// An anchored shape replaces the run text completely. The method returns even
					// when no shape is found.
					if (target != -2) {
						so = (ShapeObject) auxSheet.getCellObjectForFC(49, target);
						if (so != null) {
							writeShape(parent, so);
						}
						return;
					}
					int bookmarkInt;
					// A bookmark target shape is written in front of the run, and the run text
					// still follows.
					if (checkTargets) {
						bookmarkInt = styleManager.getTarget(attrs);
						if (bookmarkInt > 0) {
							so = BookmarkSupport.findShapeObject(auxSheet, document, bookmarkInt, docOffset);
							if (so != null) {
								writeShape(parent, so);
							}
						}
					}
					if (checkWorkTable) {
						if ((state.paraAttributes != null)
								&& styleManager.getParaSpecialType(state.paraAttributes) == -48) {
							bookmarkInt = styleManager.getParaWorkTable(state.paraAttributes);
							SheetTableView tv = (SheetTableView) auxSheet.getCellObjectForFC(91, bookmarkInt);
							if (tv != null) {
								so = new SolidObject(auxSheet, 17, 1, null, null);
								so.setDataByPointer(tv);
								so.setSize(tv.getWPWidth(), tv.getWPHeight());
								boolean flag = styleManager.isNeedRaoPai(state.paraAttributes);
								so.setLayoutType(flag ? (byte) 0 : (byte) 6);
								writeShape(parent, so);
							}
						}
					}
					// In an empty paragraph the CR or LF itself is never written; a "p" holding a
					// single space stands in for it.
					if (inRowRun) {
						Element element = createStyledElement(parent, attrs, false);
						Element p = element.addElement(new QName("p", context.namespace));
						p.addText(" ");
						return;
					}
					runLen = text.length();
					boolean atEnd = false;
					// The break character is removed only from the last run of the paragraph, and
					// atEnd tells writeTextRuns that this happened.
					if (hasBookmarks && runLen > 0) {
						if ((text.endsWith(TextConstants.newlineString))
								|| (text.endsWith(TextConstants.carriageReturnString))
								|| (text.endsWith(TextConstants.formFeedString))) {
							runLen--;
							text = text.substring(0, runLen);
							atEnd = true;
						}
					}
					writeTextRuns(parent, attrs, text, runLen, atEnd);
				} else {
					writeNoteReferences(parent, run, text, docOffset, noteFlag);
				}
			}
		} else {
			writeRubyText(parent, attrs, text);
		}
	}

    private Vector<Long> colEndOffsets;

    private boolean formFieldClosed;

    private boolean pendingSection;

    private boolean contentModified;

    private int startColumnIndex;

    private ElementRecord entryCursor;

    private Vector<String> classAttributes = new Vector<>();

    private Vector<ElementRecord> entryList = new Vector<>();

    private void exportTable(Element element, Object[] args) {
        Table table;
        Worksheet sheet;
        DoorsSheet tableSheet;
        Vector mergeRanges;
        int rowCount;
        int colCount;
        float[] widths;
        Element tableElement;
        boolean hasHeaderFlag;
        DCellAttr sheetAttr;
        String styleName;
        IntList spans;
        boolean equalsOne;
        try {
            int tableIndex = ShortTableSearch.findValue(((Element2) args[0]).getOtherAttr(), 16048);
            // A negative index, or one above getColumnCount(89), ends the export without adding
            // any element. Only a Table stored at that cell goes on past the next check.
            if (tableIndex < 0 || tableIndex > this.auxSheet.getColumnCount(89)) {
                return;
            }
            Object cellObject = this.auxSheet.getCellObjectForFC(89, tableIndex);
            if (!(cellObject instanceof Table)) {
                return;
            }
            table = (Table) cellObject;
            DoorsWorkbook currentBook = this.book;
            if (currentBook == null) {
                return;
            }
            // The workbook info is fetched once and cached. Later tables reuse it, and a null
            // result stops this table before anything is written.
            if (this.workbook == null && (this.workbook = currentBook.getDocumentInfo()) == null) {
                return;
            }
            sheet = this.workbook.getSheet(table.getSheetID());
            if (sheet == null) {
                return;
            }
            tableSheet = sheet.getAuxSheet();
            if (tableSheet == null) {
                return;
            }
            // The attribute library is likewise fetched once and kept for the writer's lifetime.
            if (this.attrLibrary == null) {
                this.attrLibrary = this.workbook.getLibSet();
            }
            // Merge ranges are removed from this list as their rows are finished, so the sheet's
            // own vector is cloned first. A sheet with no merge vector leaves this null, and then
            // every cell takes the plain path.
            mergeRanges = sheet.getMergeVector() != null ? (Vector) sheet.getMergeVector().clone() : null;
            AttributeSet2 attributes = ((Element2) args[0]).getAttributes();
            rowCount = table.getRowCount();
            // The last grid column is not exported. Arrays sized by colCount, such as widths, hold
            // one entry per exported column.
            colCount = table.getColCount() - 1;
            widths = new float[colCount];
            for (int col = 0; col < colCount; col++) {
                int colWidth = sheet.getColExtAttrIndex(col, 16263);
                // Columns without a stored width use the default of 25000
                if (Integer.MAX_VALUE == colWidth) {
                    colWidth = 25000;
                }
                // Stored widths are in thousandths, so 25000 becomes 25.0. Later code multiplies
                // this by Units.pixelScale to get pixel widths.
                widths[col] = colWidth / 1000.0F;
            }
            tableElement = element.addElement("table");
            int offset = BookmarkSupport.getRowAlignIndex(attributes, tableSheet,
                    this.styleManager.getDirection(attributes) == 1, this.document, this.styleManager);
            // A non-zero Integer means the table has a header, and a missing value means it does
            // not. A value of any other type throws here and ends the export in the catch below.
            Integer headerFlag = (Integer) tableSheet.getCellObjectForFC(203, 0);
            hasHeaderFlag = headerFlag != null && headerFlag.intValue() != 0;
            int[] colInfo = BookmarkSupport.getCellPadding(tableSheet);
            sheetAttr = this.attrLibrary.getCellAttr(sheet.getAttrIndex());
            styleName = this.cellStyle(tableElement, tableSheet, sheet, offset, colInfo, attributes, table, true,
                    this.styleManager.isNeedRaoPai(attributes), hasHeaderFlag);
            spans = new IntList();
            // This is true only when the stored object equals Integer 1. A null or any other value
            // gives false.
            equalsOne = Integer.valueOf(1).equals(tableSheet.getCellObjectForFC(203, 12));
        } catch (Exception e) {
            FcShapeLayout.logException(e);
            return;
        }

        Element headElement = null;
        boolean misaligned = false;
        try {
            // THEAD is opened only when row 0 is a header row. Consecutive header rows go into it,
            // and the first ordinary row clears headElement, so later header rows are written to
            // the table body.
            for (int row = 0; row < rowCount; row++) {
                boolean isHeaderRow = sheet.getRowExtAttrIndex(row, 16262) == 1;
                if (row == 0 && isHeaderRow) {
                    headElement = tableElement.addElement("THEAD");
                }
                DefaultIValue rowStyle = new DefaultIValue();
                Element rowElement;
                if (headElement != null && isHeaderRow) {
                    rowElement = this.writeRow(headElement, row, sheet, rowStyle);
                } else {
                    rowElement = this.writeRow(tableElement, row, sheet, rowStyle);
                    headElement = null;
                }
                int endColumn = BookmarkSupport.getRowColumnEnd(row, colCount, sheet);
                DCellAttr leftBorderAttr = null;
                DefaultIValue leftMargin = null;
                int col = 0;
                boolean wroteCell = false;
                int skippedMerged = 0;
                int leftNextRow = -1;
                boolean started = false;
                int rightNextRow = -1;
                DCellAttr rightBorderAttr = null;
                DefaultIValue rightMargin = null;
                while (col < colCount) {
                    CellModel cell = sheet.getCell(row, col);
                    // A cell counts as empty when it is missing, is not a ComposeElement, or lies
                    // at or past the row's end column.
                    if (cell == null || !(TableUtils.getCellElement(sheet, row, col) instanceof ComposeElement)
                            || col >= endColumn) {
                        // Once a content cell has been written, empty cells before endColumn are
                        // skipped with no output. A missing cell or reaching endColumn closes the
                        // row with a right margin cell.
                        if (started) {
                            if (cell != null && col < endColumn) {
                                col++;
                                continue;
                            }
                            // The rest of the row is empty: pad it with a right margin cell
                            int marginWidth = 0;
                            for (int i = col; i < colCount; i++) {
                                marginWidth += (int) (widths[i] * Units.pixelScale);
                            }
                            rightMargin = this.addPlaceholderCell(rowElement, marginWidth, colCount - col,
                                    "mso-row-margin-right", rowStyle);
                            rightNextRow = row + 1;
                            boolean bordered = false;
                            // The right margin is kept for border styling only when a next row
                            // exists, its grid cell here is not selected, and that row reaches the
                            // last column. Otherwise the placeholder cell stays in the row but
                            // gets no border.
                            if (rightNextRow < rowCount) {
                                try {
                                    TableCell gridCell = table.getCellForGrid(rightNextRow, col);
                                    if (gridCell != null && !gridCell.isSelected()
                                            && BookmarkSupport.getRowColumnEnd(rightNextRow, colCount, sheet) == colCount) {
                                        rightBorderAttr = TableUtils.getCellAttr(sheet,
                                                gridCell.getRange().getStartRow(),
                                                gridCell.getRange().getStartColumn());
                                        bordered = true;
                                    }
                                } catch (Exception e) {
                                    FcShapeLayout.logException(e);
                                }
                            }
                            if (!bordered) {
                                rightMargin = null;
                                rightBorderAttr = null;
                                rightNextRow = -1;
                            }
                            // Any margin cell sets misaligned, which later adds the fixed-width
                            // guard row.
                            misaligned = true;
                            break;
                        }
                        col++;
                        // Merged cells skipped before the first content cell are not counted
                        // toward the left margin. For example, col 3 with one skipped merged cell
                        // gives 2 leading columns.
                        if (cell != null && this.attrLibrary.getCellAttr(cell.getAttrIndex()) != null
                                && this.attrLibrary.getCellAttr(cell.getAttrIndex()).isMerge) {
                            skippedMerged++;
                        }
                    } else {
                        DCellAttr cellAttr = this.attrLibrary.getCellAttr(cell.getAttrIndex());
                        if (!started) {
                            // Leading empty columns become a left margin cell
                            int leadingColumns = col - skippedMerged;
                            if (leadingColumns > 0) {
                                int marginWidth = 0;
                                for (int i = 0; i < leadingColumns; i++) {
                                    marginWidth += (int) (widths[i] * Units.pixelScale);
                                }
                                DefaultIValue margin = this.addPlaceholderCell(rowElement, marginWidth, leadingColumns,
                                        "mso-row-margin-left", rowStyle);
                                int nextRow = row + 1;
                                if (nextRow < rowCount) {
                                    try {
                                        // The border source is the next row's grid cell just left
                                        // of the first content column. It is used only when that
                                        // row starts at column 0.
                                        TableCell gridCell = table.getCellForGrid(nextRow, col - 1);
                                        if (gridCell != null && !gridCell.isSelected()
                                                && BookmarkSupport.getRowStartColumn(nextRow, colCount, sheet) == 0) {
                                            leftBorderAttr = TableUtils.getCellAttr(sheet,
                                                    gridCell.getRange().getStartRow(),
                                                    gridCell.getRange().getStartColumn());
                                            leftMargin = margin;
                                            leftNextRow = nextRow;
                                        }
                                    } catch (Exception e) {
                                        FcShapeLayout.logException(e);
                                    }
                                }
                                misaligned = true;
                            }
                            started = true;
                        }
                        if (cellAttr == null) {
                            cellAttr = new DCellAttr();
                        }
                        // Merge handling needs a merge list and both setMerge and isMerge. Other
                        // cells are written as single cells at their column width.
                        if (mergeRanges != null && cellAttr.setMerge && cellAttr.isMerge) {
                            int size = mergeRanges.size();
                            boolean handled = false;
                            for (int i = 0; i < size; i++) {
                                BasicRange range = (BasicRange) mergeRanges.get(i);
                                // Ranges are matched by start column only. The current row's
                                // position in the range then decides whether a cell is written or
                                // skipped.
                                if (range != null && col == range.getStartColumn()) {
                                    int rangeEndColumn = range.getEndColumn() + 1;
                                    int startRow = range.getStartRow();
                                    // The top row of a merge writes one cell whose width is the
                                    // sum of all covered columns.
                                    if (row == startRow) {
                                        float mergedWidth = 0.0F;
                                        for (int j = col; j < rangeEndColumn; j++) {
                                            mergedWidth += widths[j];
                                        }
                                        // The merged cell takes its bottom border from its last row
                                        CellModel lastCell = sheet.getCell(range.getEndRow(), col);
                                        if (lastCell != null) {
                                            DCellAttr lastAttr = this.attrLibrary.getCellAttr(lastCell.getAttrIndex());
                                            if (lastAttr != null) {
                                                // The bottom border is set on a clone rather than on
                                                // the attribute object returned by the library.
                                                cellAttr = (DCellAttr) cellAttr.clone();
                                                cellAttr.hasBottomB = lastAttr.hasBottomB;
                                                cellAttr.bbColor = lastAttr.bbColor;
                                                cellAttr.bbType = lastAttr.bbType;
                                                cellAttr.bbWidth = lastAttr.bbWidth;
                                            }
                                        }
                                        cellAttr = BookmarkSupport.getMergedAttr(cellAttr, this.attrLibrary, sheet, row,
                                                range.getEndColumn());
                                        this.writeCell(rowElement, tableSheet, sheet, row, col, rowCount, endColumn,
                                                cellAttr, range, mergedWidth, equalsOne, hasHeaderFlag, styleName,
                                                sheetAttr);
                                        // Horizontal merges are recorded as start and
                                        // exclusive-end pairs. spans is set to null only together
                                        // with misaligned = true, and this guard keeps it from
                                        // being read after that.
                                        if (!misaligned && range.getColumnCount() > 1) {
                                            int pairCount = spans.size() / 2;
                                            for (int k = 0; k < pairCount; k++) {
                                                if (col > spans.get(2 * k) && col < spans.get(2 * k + 1)
                                                        || rangeEndColumn > spans.get(2 * k)
                                                        && rangeEndColumn < spans.get(2 * k + 1)) {
                                                    spans.release();
                                                    misaligned = true;
                                                    spans = null;
                                                    break;
                                                }
                                            }
                                            if (!misaligned) {
                                                spans.add(col);
                                                spans.add(rangeEndColumn);
                                            }
                                        }
                                        // Every column covered by the merge is consumed here, so
                                        // none of them is visited again in this row.
                                        col += range.getColumnCount();
                                        // A single-row merge is finished once written and is
                                        // dropped. Multi-row ranges stay in the list until their
                                        // last row.
                                        if (startRow == range.getEndRow()) {
                                            mergeRanges.remove(i);
                                            wroteCell = true;
                                        }
                                        handled = true;
                                        break;
                                    }
                                    // Middle rows of a vertical merge emit no cell for the covered
                                    // columns.
                                    if (row > startRow && row < range.getEndRow()) {
                                        col = range.getColumnCount() + col;
                                        handled = true;
                                        break;
                                    }
                                    // The last row of a merge also emits no cell, and it drops the
                                    // range so later rows cannot match it.
                                    if (row == range.getEndRow()) {
                                        col = range.getColumnCount() + col;
                                        mergeRanges.remove(i);
                                        handled = true;
                                        break;
                                    }
                                }
                            }
                            // A cell flagged as merged but matching no range is written as a
                            // single cell. Its merge flags are cleared on a clone.
                            if (!handled) {
                                DCellAttr plainAttr = (DCellAttr) cellAttr.clone();
                                plainAttr.isMerge = false;
                                plainAttr.setMerge = false;
                                this.writeCell(rowElement, tableSheet, sheet, row, col, rowCount, endColumn, plainAttr,
                                        null, widths[col], equalsOne, hasHeaderFlag, styleName, sheetAttr);
                                col++;
                                wroteCell = true;
                            }
                        } else {
                            int nextCol = col + 1;
                            this.writeCell(rowElement, tableSheet, sheet, row, col, rowCount, endColumn, cellAttr, null,
                                    widths[col], equalsOne, hasHeaderFlag, styleName, sheetAttr);
                            col = nextCol;
                            wroteCell = true;
                        }
                    }
                }
                // A row that wrote no real cell still gets a cell from addMisalignedRowCell.
                if (!wroteCell) {
                    this.addMisalignedRowCell(rowElement);
                }
                // The style attribute is added only when the placeholder cells contributed
                // entries.
                if (rowStyle.size() > 0) {
                    rowStyle.setQuoteStrategy(2);
                    rowElement.add(new CompoundAttribute("style", rowStyle));
                }
                // The bottom border of a margin cell comes first from the next row's top border.
                // Failing that, it comes from the table's stored border settings.
                if (leftMargin != null || rightMargin != null) {
                    try {
                        DCellAttr tableAttr = this.attrLibrary.getCellAttr(sheet.getAttrIndex());
                        if (tableAttr == null) {
                            tableAttr = BookmarkSupport.getDefaultAttr(tableSheet);
                        }
                        Integer borderTypeValue = (Integer) tableSheet.getCellObjectForFC(203, 18);
                        int borderType;
                        Color borderColor;
                        float borderWidth = 0.0F;
                        // A missing border type, or -2, gives type -2 with no color and zero
                        // width.
                        if (borderTypeValue != null && borderTypeValue.intValue() != -2) {
                            borderType = borderTypeValue;
                            Integer colorValue = (Integer) tableSheet.getCellObjectForFC(203, 19);
                            borderColor = colorValue != null ? TableUtils.toColor(colorValue.intValue()) : null;
                            Float widthValue = (Float) tableSheet.getCellObjectForFC(203, 20);
                            if (widthValue != null) {
                                borderWidth = widthValue;
                            }
                        } else {
                            borderType = -2;
                            borderColor = null;
                        }
                        if (leftMargin != null && leftBorderAttr != null) {
                            // A top border of type -1 is treated as absent, and the table-level
                            // border is used instead.
                            if (leftBorderAttr.hasTopB && leftBorderAttr.tbType != -1) {
                                this.state.addBorder(leftBorderAttr.tbColor, leftBorderAttr.tbType,
                                        leftBorderAttr.tbWidth, leftMargin, "border-bottom", "mso-border-bottom-alt");
                            } else if (tableAttr != null) {
                                if (leftNextRow == 0 && !hasHeaderFlag) {
                                    if (tableAttr.hasTopB) {
                                        this.state.addBorder(tableAttr.tbColor, tableAttr.tbType,
                                                tableAttr.tbWidth, leftMargin, "border-bottom",
                                                "mso-border-bottom-alt");
                                    }
                                } else {
                                    this.state.addBorder(borderColor, borderType, borderWidth, leftMargin,
                                            "border-bottom", "mso-border-bottom-alt");
                                }
                            }
                        }
                        if (rightMargin != null && rightBorderAttr != null) {
                            if (rightBorderAttr.hasTopB && rightBorderAttr.tbType != -1) {
                                this.state.addBorder(rightBorderAttr.tbColor, rightBorderAttr.tbType,
                                        rightBorderAttr.tbWidth, rightMargin, "border-bottom", "mso-border-bottom-alt");
                            } else if (tableAttr != null) {
                                if (rightNextRow == 0 && !hasHeaderFlag) {
                                    if (tableAttr.hasTopB) {
                                        this.state.addBorder(tableAttr.tbColor, tableAttr.tbType,
                                                tableAttr.tbWidth, rightMargin, "border-bottom",
                                                "mso-border-bottom-alt");
                                    }
                                } else {
                                    this.state.addBorder(borderColor, borderType, borderWidth, rightMargin,
                                            "border-bottom", "mso-border-bottom-alt");
                                }
                            }
                        }
                    } catch (Exception e) {
                        FcShapeLayout.logException(e);
                    }
                }
            }

            if (misaligned) {
                // Row of fixed-width cells for renderers that cannot show misaligned columns
                Element guardRow = tableElement.addIFElement("[if !supportMisalignedColumns]", (short) 15)
                        .addElement("tr");
                guardRow.addAttribute("height", "0");
                DefaultIValue noBorder = new DefaultIValue();
                noBorder.setQuoteStrategy(2);
                noBorder.addAttribute("border", "none");
                // Guard cells repeat the truncated pixel width of every exported column, including
                // columns covered by merges.
                for (int col = 0; col < colCount; col++) {
                    Element guardCell = guardRow.addElement("td");
                    guardCell.addAttribute("width", Integer.toString((int) (widths[col] * Units.pixelScale)));
                    guardCell.add(new CompoundAttribute("style", noBorder));
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    // Resets the per-export state, restoring the saved values where present.
    private void resetState() {
        // Positions and the current paragraph are restored from their saved counterparts before
        // the lists are rebuilt.
        this.startColumnIndex = this.columnIndex;
        this.rangeStart = this.lastPosition;
        this.rangeEnd = this.currentStart;
        this.currentParagraph = this.endPara;
        this.dirty = false;
        // Every list is cleared before any saved values are copied in. Without this, a second
        // reset would append duplicates.
        this.fieldPositions.clear();
        this.anchorIds.clear();
        this.attrBuffer.clear();
        this.commentCount = 0;
        this.currentColSpan = 0;
        this.currentField = null;
        this.fieldStack.clear();
        this.hasSavedState = false;
        this.bookmarkStarts2.clear();
        this.bookmarkEnds2.clear();
        this.colStartOffsets.clear();
        this.colEndOffsets.clear();
        this.bookmarkNames2.clear();
        this.classNames = null;
        this.bookmarks.clear();
        boolean savedRows = this.hasSavedRows;
        if (savedRows) {
            // dirty becomes true only when saved rows exist, and it is false otherwise.
            this.dirty = savedRows;
            int size = this.completedStarts.size();
            // completedStarts, listIds and helperBuffer are read by the same index. The two
            // IntLists must hold at least completedStarts.size() entries.
            for (int i = 0; i < size; i++) {
                this.fieldPositions.add(this.completedStarts.elementAt(i));
                this.anchorIds.add(this.listIds.get(i));
                this.attrBuffer.add(this.helperBuffer.get(i));
            }
            this.commentCount = this.fieldIndex;
            this.currentColSpan = this.savedColSpan;
            this.currentField = this.entryCursor;
            this.fieldStack.addAll(this.entryList);
        }

        boolean savedTable = this.inTable;
        if (savedTable) {
            this.hasSavedState = savedTable;
            this.bookmarkStarts2.addAll(this.pendingStarts2);
            this.bookmarkEnds2.addAll(this.bookmarkPositions);
            this.colStartOffsets.addAll(this.savedColStarts);
            this.colEndOffsets.addAll(this.longIdsB);
            this.bookmarkNames2.addAll(this.classAttributes);
            // classNames stays null unless a saved list exists, and it then gets its own Vector
            // rather than sharing classNames2.
            if (this.classNames2 != null) {
                this.classNames = new Vector<>();
                this.classNames.addAll(this.classNames2);
            }
            this.bookmarks.addAll(this.savedStyleNames);
        }

        this.currentLink = this.pendingLink;
        this.inFormField = this.inListMode;
        this.formFieldClosed = this.savedFormFieldClosed;
        this.abort = this.firstRow;
        // The saved element, font ids, font family and flag are moved rather than copied. The
        // saved fields are reset to null, -1 and false, so a later reset does not restore them
        // again.
        this.currentElement = this.savedElement;
        this.savedElement = null;
        ExportContext context = this.state;
        context.fontIds = this.fontIds;
        this.fontIds = null;
        context.fontFamily = this.fontFamily;
        this.fontFamily = -1;
        context.pendingFlag = this.pendingFlag;
        this.pendingFlag = false;
    }

    private boolean rowFlag;

    private void writeCell(
            Element parent,
            DoorsSheet cursor,
            Worksheet context,
            int rowIndex,
            int columnIndex,
            int firstCol,
            int firstRow,
            DCellAttr attr,
            BasicRange range,
            float columnWidth,
            boolean widthIsPercent,
            boolean includeRight,
            String cellId,
            DCellAttr headerAttr) throws Exception {
        Element cellElement = parent.addElement("td");
        DefaultIValue style = new DefaultIValue();
        style.setQuoteStrategy(2);
        String colspan;
        String rowspan;
        try {
            if (columnWidth > 0) {
                cellElement.addAttribute("width", Integer.toString((Math.round(Units.pixelScale * columnWidth))));
            }
            int q = context.getExtAttrIndex(rowIndex, columnIndex, 16265);
            // Integer.MAX_VALUE marks an unset width, and zero or negative widths are ignored, so
            // the cell keeps only the pixel width above.
            if (q != Integer.MAX_VALUE && q > 0) {
                if (!widthIsPercent) {
                    q = BookmarkSupport.convertUnit(q);
                    // Capped at 1584000 milli-points; a value that converts to 2000000 is written
                    // as "1584.0pt".
                    q = q > 1584000 ? 1584000 : q;
                    columnWidth = q / 1000.f;
                    String value = columnWidth + "pt";
                    style.addAttribute("width", value);
                } else {
                    // The percentage is in thousandths and capped at 100%; q = 50500 gives "50.5%"
                    // in the style and a rounded "51%" attribute.
                    q = q > 100000 ? 100000 : q;
                    columnWidth = q / 1000.f;
                    String value = columnWidth + "%";
                    style.addAttribute("width", value);
                    cellElement.addAttribute("width", Math.round(columnWidth) + "%");
                }
            }
            // lastCol and lastRow are exclusive ends; a 3-column span from column 2 gives lastCol
            // 5, which applyCellProperties uses for the edge borders.
            int lastCol = columnIndex + 1;
            int lastRow = rowIndex + 1;
            if (range != null) {
                int rspan = range.getColumnCount();
                if (rspan > 1) {
                    colspan = Integer.toString(rspan);
                    lastCol = columnIndex + rspan;
                    cellElement.addAttribute("colspan", colspan);
                }
                rspan = range.getRowCount();
                if (rspan > 1) {
                    rowspan = Integer.toString(rspan);
                    lastRow = rowIndex + rspan;
                    cellElement.addAttribute("rowspan", rowspan);
                }
            }
            // Wrapping is allowed only when the wrap flag is both set and true; otherwise the cell
            // gets nowrap.
            if (!attr.setWrap || !attr.isWrap) {
                cellElement.addAttribute("nowrap", "");
            }
            // The cell's own vertical alignment wins over the header's; 0 is top, 1 middle, and
            // any other value bottom.
            int va = 0;
            if (attr.hasVerAlign) {
                va = attr.verAlign;
            } else if (headerAttr != null && headerAttr.hasVerAlign) {
                va = headerAttr.verAlign;
            }
            String align = va == 0 ?
                    "top" : va == 1 ?
                    "middle" : "bottom";
            cellElement.addAttribute("valign", align);
            setBackground(style, attr);
            writeBorders(style, attr, headerAttr, columnIndex, rowIndex, firstRow, firstCol, cursor, includeRight, lastCol, lastRow);
            q = context.getExtAttrIndex(rowIndex, columnIndex, 16267);
            // With property 16267 equal to 0, padding is built from the four indents in CSS order
            // top, right, bottom, left, an absent indent giving "0pt"; for example a top indent of
            // 1500 milli-points gives "1.5pt 0pt 0pt 0pt". Any other value uses cellId as the
            // padding text.
            if (q == 0) {
                StringBuffer value = new StringBuffer();
                String xxx = "0";
                if (attr.hasTopIndent) {
                    float xx = (float) BookmarkSupport.convertUnit(attr.topIndent);
                    xx = xx / 1000.f;
                    xxx = Float.toString(xx);
                }
                value.append(xxx).append("pt").append(" ");
                xxx = "0";
                if (attr.hasRightIndent) {
                    float xx = (float) BookmarkSupport.convertUnit(attr.rightIndent);
                    xx = xx / 1000.f;
                    xxx = Float.toString(xx);
                }
                value.append(xxx).append("pt").append(" ");
                xxx = "0";
                if (attr.hasBottomIndent) {
                    float xx = (float) BookmarkSupport.convertUnit(attr.bottomIndent);
                    xx = xx / 1000.f;
                    xxx = Float.toString(xx);
                }
                value.append(xxx).append("pt").append(" ");
                xxx = "0";
                if (attr.hasLeftIndent) {
                    float xx = (float) BookmarkSupport.convertUnit(attr.leftIndent);
                    xx = xx / 1000.f;
                    xxx = Float.toString(xx);
                }
                value.append(xxx).append("pt");
                String xx = value.toString();
                if (xx != null && xx.length() > 0) {
                    style.addAttribute("padding", xx);
                }
            } else {
                String value = cellId;
                if (null != value && value.length() > 0) {
                    style.addAttribute("padding", value);
                }
            }

            if (attr.setFit && attr.isFit) {
                style.addAttribute("text-fit", "100%");
            }
            //如果是垂直的
            if (attr.hasTextDirection) {
                int direction = attr.textDirection;
                if (direction == 1) {
                    style.addAttribute("layout-flow", "vertical-ideographic");
                } else if (direction == 4) {
                    style.addAttribute("layout-flow", "horizontal-ideographic");
                } else if (direction == 2) {
                    style.addAttribute("mso-rotate", "90");
                } else if (direction == 3) {
                    style.addAttribute("mso-rotate", "-90");
                }
            } else {
                if (headerAttr != null && headerAttr.hasTextDirection) {
                    int direction = headerAttr.textDirection;
                    if (direction == 1) {
                        style.addAttribute("layout-flow", "vertical-ideographic");
                    } else if (direction == 4) {
                        style.addAttribute("layout-flow", "horizontal-ideographic");
                    } else if (direction == 2) {
                        style.addAttribute("mso-rotate", "90");
                    } else if (direction == 3) {
                        style.addAttribute("mso-rotate", "-90");
                    }
                }
            }
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        } finally {
            // the style attribute is attached even when an error escapes
            CompoundAttribute a = new CompoundAttribute("style", style);
            cellElement.add(a);
        }

        Object tableElement = TableUtils.getCellElement(context, rowIndex, columnIndex);
        writeRangeRows(cellElement, tableElement, cursor);
    }

    private void writeTextRuns(Element parent, AttributeSet2 attrs, String text, int len, boolean isRightTab) {
        //拆分成段落，是中文还是非中文
        boolean isFarEast = AttributeUtil.hasAttribute(attrs, -58, this.document)
                ? this.styleManager.isFarEastScript(attrs) : FontUtil.isDefaultFarEast();
        boolean flag = false;
        if (len > 1) {
            boolean preEast = FontUtil.isFarEastChar(text.charAt(0), isFarEast);
            boolean isDone = false;
            int pos = 0;
            // A run is written each time the character class switches between far-east and other
            // text, so "ab中文" becomes "ab" then "中文".
            for (int i = 1; i < len; ++i) {
                boolean isEast = FontUtil.isFarEastChar(text.charAt(i), isFarEast);
                if (isEast != preEast) {
                    writeParagraph(parent, attrs, text.substring(pos, i), i - pos, false, preEast);
                    preEast = isEast;
                    isDone = true;
                    pos = i;
                }
            }

            if (isDone) {
                // Only the final run carries isRightTab; the earlier runs always pass false.
                writeParagraph(parent, attrs, text.substring(pos, len), len - pos, isRightTab, preEast);
                flag = true;
            }
        }
        // With len of 0 or 1, or no class change, the whole text is written once; an empty text is
        // treated as not far-east.
        if (!flag) {
            boolean preEast = len > 0 ? FontUtil.isFarEastChar(text.charAt(0), isFarEast) : false;
            writeParagraph(parent, attrs, text, len, isRightTab, preEast);
        }
    }

    /**
     * The caller owns style and attaches it to the row; errors are handled here and the tr element
     * is still returned.
     */
    private Element writeRow(Element parent, int position, Worksheet context, DefaultIValue style) throws Exception {
        Element el = parent.addElement("tr");

        try {
            int prop = context.getRowExtAttrIndex(position, 16261);
            // A value of 0 for property 16261 keeps the row from breaking across pages.
            if (prop == 0) {
                style.addAttribute("page-break-inside", "avoid");
            }
            prop = context.getRowExtAttrIndex(position, 16260);
            if (prop > 0 && prop != Integer.MAX_VALUE) {
                float height = (float) BookmarkSupport.convertUnit(prop);
                height = height / 1000.f;
                String value = height + "pt";
                style.addAttribute("height", value);
                // The exact-height rule is written only together with a height.
                int fix = context.getRowExtAttrIndex(position, 16269);
                if (fix == 1) {
                    style.addAttribute("mso-height-rule", "exactly");
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }

        return el;
    }

    private int nestingLevel;

    private int endnoteCounter;

    private int endnoteTotal;

    private boolean inFootnotes;

    private boolean inEndnotes;

    private MarkupHelper markupHelper;

    private int stateA;

    private boolean pageBreakPending;

    private int topRowOffset = -1;

    private int bottomBodyOffset = -1;

    private CharBuffer charStack = new CharBuffer();

    private long pendingFirstSeed = -1L;

    // Drops the cell objects added during export and releases all held state.
    private void reset() {
        // Rows 48 and 26 of the aux sheet are trimmed from the highest column down to
        // baseCellCount48 and baseCellCount26; objects below those counts stay. Afterwards the
        // lists are null rather than empty, so methods that use them, such as pushState, need a
        // new instance.
        try {
            DoorsSheet doorsSheet = this.auxSheet;
            if (doorsSheet != null) {
                int columnCount = doorsSheet.getColumnCount(48);
                if (columnCount > this.baseCellCount48) {
                    while (true) {
                        columnCount--;
                        if (columnCount < this.baseCellCount48) {
                            break;
                        }
                        this.auxSheet.delCellObject(48, columnCount);
                    }
                }
                int columnCount26 = this.auxSheet.getColumnCount(26);
                if (columnCount26 > this.baseCellCount26) {
                    while (true) {
                        columnCount26--;
                        if (columnCount26 < this.baseCellCount26) {
                            break;
                        }
                        this.auxSheet.delCellObject(26, columnCount26);
                    }
                }
            }
            this.rootElement2 = null;
            this.document = null;
            this.rowLayout = null;
            this.auxSheet = null;
            this.book = null;
            this.workbook = null;
            this.styleManager = null;
            this.dataSource = null;
            this.context = null;
            this.filePath = null;
            FileOutputStream fileOutputStream = this.output;
            if (fileOutputStream != null) {
                fileOutputStream.close();
                this.output = null;
            }
            this.outputFormat = null;
            this.abort = false;
            this.ranges = null;
            this.currentParagraph = null;
            this.endPara = null;
            this.currentLink = null;
            this.bodyElement = null;
            this.exportFlag = false;
            this.rootElement = null;
            this.hasSavedState = false;
            Vector<Long> bookmarkStarts = this.bookmarkStarts;
            if (bookmarkStarts != null) {
                bookmarkStarts.clear();
                this.bookmarkStarts = null;
            }
            Vector<Long> bookmarkEnds = this.bookmarkEnds;
            if (bookmarkEnds != null) {
                bookmarkEnds.clear();
                this.bookmarkEnds = null;
            }
            Vector<String> bookmarkNames = this.bookmarkNames;
            if (bookmarkNames != null) {
                bookmarkNames.clear();
                this.bookmarkNames = null;
            }
            Vector<Long> bookmarkStarts2 = this.bookmarkStarts2;
            if (bookmarkStarts2 != null) {
                bookmarkStarts2.clear();
                this.bookmarkStarts2 = null;
            }
            Vector<Long> bookmarkEnds2 = this.bookmarkEnds2;
            if (bookmarkEnds2 != null) {
                bookmarkEnds2.clear();
                this.bookmarkEnds2 = null;
            }
            Vector<Long> colStartOffsets = this.colStartOffsets;
            if (colStartOffsets != null) {
                colStartOffsets.clear();
                this.colStartOffsets = null;
            }
            Vector<Long> colEndOffsets = this.colEndOffsets;
            if (colEndOffsets != null) {
                colEndOffsets.clear();
                this.colEndOffsets = null;
            }
            Vector<String> bookmarkNames2 = this.bookmarkNames2;
            if (bookmarkNames2 != null) {
                bookmarkNames2.clear();
                this.bookmarkNames2 = null;
            }
            Vector<String> classNames = this.classNames;
            if (classNames != null) {
                classNames.clear();
                this.classNames = null;
            }
            Vector<String> bookmarks = this.bookmarks;
            if (bookmarks != null) {
                bookmarks.clear();
                this.bookmarks = null;
            }
            this.inTable = false;
            Vector<Long> pendingStarts2 = this.pendingStarts2;
            if (pendingStarts2 != null) {
                pendingStarts2.clear();
                this.pendingStarts2 = null;
            }
            Vector<Long> bookmarkPositions = this.bookmarkPositions;
            if (bookmarkPositions != null) {
                bookmarkPositions.clear();
                this.bookmarkPositions = null;
            }
            Vector<Long> savedColStarts = this.savedColStarts;
            if (savedColStarts != null) {
                savedColStarts.clear();
                this.savedColStarts = null;
            }
            Vector<Long> longIdsB = this.longIdsB;
            if (longIdsB != null) {
                longIdsB.clear();
                this.longIdsB = null;
            }
            Vector<String> classAttributes = this.classAttributes;
            if (classAttributes != null) {
                classAttributes.clear();
                this.classAttributes = null;
            }
            Vector<String> classNames2 = this.classNames2;
            if (classNames2 != null) {
                classNames2.clear();
                this.classNames2 = null;
            }
            Vector<String> savedStyleNames = this.savedStyleNames;
            if (savedStyleNames != null) {
                savedStyleNames.clear();
                this.savedStyleNames = null;
            }
            this.pendingLink = null;
            this.inListMode = false;
            this.savedFormFieldClosed = false;
            this.dirty = false;
            Hashtable<Long, Field> fieldsByPosition = this.fieldsByPosition;
            if (fieldsByPosition != null) {
                fieldsByPosition.clear();
                this.fieldsByPosition = null;
            }
            Vector<Long> fieldPositions = this.fieldPositions;
            if (fieldPositions != null) {
                fieldPositions.clear();
                this.fieldPositions = null;
            }
            IntList anchorIds = this.anchorIds;
            if (anchorIds != null) {
                anchorIds.clear();
                this.anchorIds = null;
            }
            IntList attrBuffer = this.attrBuffer;
            if (attrBuffer != null) {
                attrBuffer.clear();
                this.attrBuffer = null;
            }
            this.currentField = null;
            Vector<ElementRecord> fieldStack = this.fieldStack;
            if (fieldStack != null) {
                fieldStack.clear();
                this.fieldStack = null;
            }
            Vector<Field> fields = this.fields;
            if (fields != null) {
                fields.clear();
                this.fields = null;
            }
            this.hasSavedRows = false;
            Vector<Long> completedStarts = this.completedStarts;
            if (completedStarts != null) {
                completedStarts.clear();
                this.completedStarts = null;
            }
            IntList listIds = this.listIds;
            if (listIds != null) {
                listIds.clear();
                this.listIds = null;
            }
            IntList helperBuffer = this.helperBuffer;
            if (helperBuffer != null) {
                helperBuffer.clear();
                this.helperBuffer = null;
            }
            this.entryCursor = null;
            Vector<ElementRecord> entryList = this.entryList;
            if (entryList != null) {
                entryList.clear();
                this.entryList = null;
            }
            IntObjectMap intObjectMap = this.charBuffer;
            if (intObjectMap != null) {
                intObjectMap.clear();
                this.charBuffer = null;
            }
            Vector<Element2> listWriters = this.listWriters;
            if (listWriters != null) {
                listWriters.clear();
                this.listWriters = null;
            }
            Vector<Element2> endnotes = this.endnotes;
            if (endnotes != null) {
                endnotes.clear();
                this.endnotes = null;
            }
            ExportContext exportContext = this.state;
            if (exportContext != null) {
                exportContext.dispose();
                this.state = null;
            }
            this.charStack = null;
            this.attrLibrary = null;
            this.fieldSource = null;
            Vector<Long> commentStarts = this.commentStarts;
            if (commentStarts != null) {
                commentStarts.clear();
                this.commentStarts = null;
            }
            Vector<Long> commentEnds = this.commentEnds;
            if (commentEnds != null) {
                commentEnds.clear();
                this.commentEnds = null;
            }
            Vector<Long> pendingStarts = this.pendingStarts;
            if (pendingStarts != null) {
                pendingStarts.clear();
                this.pendingStarts = null;
            }
            Vector<Long> anchorEnds = this.anchorEnds;
            if (anchorEnds != null) {
                anchorEnds.clear();
                this.anchorEnds = null;
            }
            IntList anchorSlots = this.anchorSlots;
            if (anchorSlots != null) {
                anchorSlots.clear();
                this.anchorSlots = null;
            }
            IntList commentIndexes = this.commentIndexes;
            if (commentIndexes != null) {
                commentIndexes.clear();
                this.commentIndexes = null;
            }
            IntList commentIds = this.commentIds;
            if (commentIds != null) {
                commentIds.clear();
                this.commentIds = null;
            }
            Vector<ShapeObject> commentFields = this.commentObjects;
            if (commentFields != null) {
                commentFields.clear();
                this.commentObjects = null;
            }
            TreeSet<Long> treeSet = this.commentPositions;
            if (treeSet != null) {
                treeSet.clear();
                this.commentPositions = null;
            }
            ArrayList<Long> arrayList = this.bookmarkOffsets;
            if (arrayList != null) {
                arrayList.clear();
                this.bookmarkOffsets = null;
            }
            HashMap<Integer, String> hashMap = this.commentInitials;
            if (hashMap != null) {
                hashMap.clear();
                this.commentInitials = null;
            }
            Vector<String> extraNames = this.extraNames;
            if (extraNames != null) {
                extraNames.clear();
                this.extraNames = null;
            }
            this.calendar = null;
            this.currentElement = null;
            this.savedElement = null;
            this.fontIds = null;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Adds a zero-width, borderless td inside a "[if !supportMisalignedRows]" block, so only
     * readers without that support see the extra cell.
     */
    private void addMisalignedRowCell(Element element) {
        try {
            Element addElement = element.addIFElement("[if !supportMisalignedRows]", (short) 15).addElement("td");
            DefaultIValue defaultIValue = new DefaultIValue();
            defaultIValue.setQuoteStrategy(2);
            defaultIValue.addAttribute("border", "none");
            addElement.add(new CompoundAttribute("style", defaultIValue));
            addElement.addAttribute("width", "0");
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    // Saves the state of the current range and enters a new section over [start, end).
    private void pushState(int newSectionType, long start, long end) {
        // Only one level is kept. The saved fields are overwritten, so a second push discards what
        // the first one saved. The old start goes to lastPosition and the old end to currentStart.
        this.stateA = this.sectionType;
        this.sectionType = newSectionType;
        this.lastPosition = this.rangeStart;
        this.currentStart = this.rangeEnd;
        this.rangeStart = start;
        this.rangeEnd = end;
        this.endPara = this.currentParagraph;
        // The saved lists are always emptied first. A section with no pending marks or bookmarks
        // therefore leaves nothing saved from an earlier push.
        this.hasSavedRows = false;
        // Needs state to be set and these lists to be allocated; after reset they are null.
        this.completedStarts.clear();
        this.listIds.clear();
        this.helperBuffer.clear();
        this.fieldIndex = 0;
        this.savedColSpan = 0;
        this.entryCursor = null;
        this.entryList.clear();
        this.inTable = false;
        this.pendingStarts2.clear();
        this.bookmarkPositions.clear();
        this.savedColStarts.clear();
        this.longIdsB.clear();
        this.classAttributes.clear();
        this.classNames2 = null;
        this.savedStyleNames.clear();
        // Pending field marks of the outer range move to the saved lists and the live ones are
        // cleared, so the new section starts at field depth 0. The copy goes index by index, so
        // anchorIds and attrBuffer must be at least as long as fieldPositions.
        if (this.dirty) {
            this.hasSavedRows = true;
            int size = this.fieldPositions.size();
            for (int index = 0; index < size; index++) {
                this.completedStarts.add(this.fieldPositions.elementAt(index));
                this.listIds.add(this.anchorIds.get(index));
                this.helperBuffer.add(this.attrBuffer.get(index));
            }
            this.fieldIndex = this.commentCount;
            this.savedColSpan = this.currentColSpan;
            this.entryCursor = this.currentField;
            this.entryList.addAll(this.fieldStack);
            this.dirty = false;
            this.fieldPositions.clear();
            this.anchorIds.clear();
            this.attrBuffer.clear();
            this.commentCount = 0;
            this.currentColSpan = 0;
            this.currentField = null;
            this.fieldStack.clear();
        }
        // The bookmark and column offset lists are handed over the same way. classNames is copied
        // into a new Vector, and the live field is then set to null rather than cleared.
        if (this.hasSavedState) {
            this.inTable = true;
            this.pendingStarts2.addAll(this.bookmarkStarts2);
            this.bookmarkPositions.addAll(this.bookmarkEnds2);
            this.savedColStarts.addAll(this.colStartOffsets);
            this.longIdsB.addAll(this.colEndOffsets);
            this.classAttributes.addAll(this.bookmarkNames2);
            Vector<String> names = this.classNames;
            if (names != null) {
                Vector<String> copy = new Vector<>();
                this.classNames2 = copy;
                copy.addAll(names);
            }
            this.savedStyleNames.addAll(this.bookmarks);
            this.hasSavedState = false;
            this.bookmarkStarts2.clear();
            this.bookmarkEnds2.clear();
            this.bookmarkNames2.clear();
            this.colStartOffsets.clear();
            this.colEndOffsets.clear();
            this.classNames = null;
            this.bookmarks.clear();
        }
        this.pendingLink = this.currentLink;
        this.inListMode = this.inFormField;
        this.savedFormFieldClosed = this.flagR0;
        this.firstRow = this.abort;
        this.savedElement = this.currentElement;
        // Font state is saved before resetParagraphState runs.
        this.fontIds = this.state.fontIds;
        this.fontFamily = this.state.fontFamily;
        resetParagraphState();
        // The previous inlineFlag is kept in pendingFlag, and the nested section always runs with
        // it set to true.
        this.pendingFlag = this.state.inlineFlag;
        this.state.inlineFlag = true;
    }

    /**
     * Adds an empty placeholder td of the given width, with a colspan only when it is above 1, and
     * records the width in points in rowStyle under styleName. The finally block attaches the
     * returned style to the cell even when writing failed.
     */
    private DefaultIValue addPlaceholderCell(Element element, int width, int colSpan, String styleName, DefaultIValue rowStyle) {
        Element cell = element.addElement("td");
        DefaultIValue cellStyle = new DefaultIValue();
        cellStyle.setQuoteStrategy(2);
        try {
            try {
                cell.addAttribute("width", Integer.toString(width));
                if (colSpan > 1) {
                    cell.addAttribute("colspan", Integer.toString(colSpan));
                }
                cellStyle.addAttribute("mso-cell-special", "placeholder");
                cellStyle.addAttribute("border", "none");
                cellStyle.addAttribute("padding", "0pt 0pt 0pt 0pt");
                Element paragraph = cell.addElement("p");
                paragraph.addAttribute("class", "MsoNormal");
                // A single space keeps the paragraph from being empty.
                paragraph.addText(" ");
                // The width in points is scaled by 1000, rounded and divided back, so it keeps
                // three decimals. For example, 12.3456 points is passed to round as 12345.6.
                rowStyle.addAttribute(styleName, BookmarkSupport.convertUnit((int) (width / Units.unitsPerPoint * 1000.0f)) / 1000.0f + "pt");
            } catch (Exception e) {
                FcShapeLayout.logException(e);
            }
            return cellStyle;
        } finally {
            cell.add(new CompoundAttribute("style", cellStyle));
        }
    }

    /**
     * Returns true for the outermost field (depth 1), or when no enclosing record below the top
     * one is at level 19. Returns false at depth 0. Decides whether a field begin gets its own
     * conditional comment.
     */
    private boolean isOutsideTable() {
        int i = this.currentColSpan;
        if (i == 1) {
            return true;
        }
        if (i > 1) {
            for (int i2 = 0; i2 < this.currentColSpan - 1; i2++) {
                if (this.fieldStack.elementAt(i2).level == 19) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Sets section type 3 so that nextNumber takes numbers from fieldKind. The break and the short
     * rule sit in a "[if !supportFootnotes]" block, so only readers without footnote support show
     * them.
     */
    private void writeFootnoteList(Element element) throws Exception {
        this.sectionType = 3;
        this.footnoteCounter = 0;
        Element addElement = element.addElement("DIV");
        DefaultIValue defaultIValue = new DefaultIValue();
        defaultIValue.addAttribute("mso-element", "footnote-list");
        addElement.add(new CompoundAttribute("style", defaultIValue));
        Branch addIFElement = addElement.addIFElement("[if !supportFootnotes]", (short) 15);
        addIFElement.addElement("BR").addAttribute("clear", "all");
        Element rule = addIFElement.addElement("hr");
        rule.addAttribute("align", "left");
        rule.addAttribute("size", "1");
        rule.addAttribute("width", "33%");
        this.fieldKind = 0;
        // fieldKind is raised before the body is written, so the first footnote is numbered 1.
        // Entries of listWriters up to footnoteTotal must be ComposeElement. The field ranges of
        // each note's span are indexed before its body is written.
        while (true) {
            int index = this.fieldKind;
            if (index >= this.footnoteTotal) {
                return;
            }
            this.inFootnotes = true;
            this.fieldKind = index + 1;
            ComposeElement composeElement = (ComposeElement) this.listWriters.get(index);
            this.rangeStart = composeElement.getStartOffset(this.document);
            this.rangeEnd = composeElement.getEndOffset(this.document);
            indexFieldRanges(this.rangeStart, this.rangeEnd);
            collectFieldsInRange(this.rangeStart, this.rangeEnd);
            writeNoteBody(addElement, composeElement, this.fieldKind);
        }
    }

    /**
     * Walks each row of the table's sheet and writes only cells that are merged or hold a
     * ComposeElement; null cells are passed over. Needs both fieldSource and book. The workbook is
     * fetched from book once and then kept.
     */
    private void writeMergedCells(Element element) {
        boolean found;
        try {
            if (this.fieldSource == null || this.book == null) {
                return;
            }
            if (this.workbook == null && (this.workbook = this.book.getDocumentInfo()) == null) {
                return;
            }
            Worksheet sheet = this.workbook.getSheet(this.fieldSource.getSheetID());
            if (sheet == null) {
                return;
            }
            DoorsSheet auxSheet = sheet.getAuxSheet();
            if (auxSheet == null) {
                return;
            }
            if (this.attrLibrary == null) {
                this.attrLibrary = this.workbook.getLibSet();
            }
            // This is a clone because used ranges are removed from it below, and the sheet's own
            // merge list must not change.
            Vector mergeVector = sheet.getMergeVector() != null ? (Vector) sheet.getMergeVector().clone() : null;
            int rowCount = this.fieldSource.getRowCount();
            int lastColumn = this.fieldSource.getColCount() - 1;
            for (int row = 0; row < rowCount; row++) {
                int columnLimit = BookmarkSupport.getRowColumnEnd(row, lastColumn, sheet);
                int column = 0;
                columns:
                while (column < columnLimit) {
                    CellModel cell = sheet.getCell(row, column);
                    if (cell != null) {
                        DCellAttr cellAttr = this.attrLibrary.getCellAttr(cell.getAttrIndex());
                        if ((cellAttr != null && cellAttr.isMerge) || (TableUtils.getCellObject(sheet, row, column) instanceof ComposeElement)) {
                            if (cellAttr == null) {
                                cellAttr = new DCellAttr();
                            }
                            // Without merge ranges, or when the attribute does not mark the cell
                            // as both set and merged, the cell is written on its own.
                            if (mergeVector == null || !cellAttr.setMerge || !cellAttr.isMerge) {
                                writeRangeRows(element, TableUtils.getCellObject(sheet, row, column), auxSheet);
                            } else {
                                int size = mergeVector.size();
                                int index = 0;
                                while (true) {
                                    if (index >= size) {
                                        found = false;
                                        break;
                                    }
                                    BasicRange basicRange = (BasicRange) mergeVector.get(index);
                                    // Only ranges starting at this column match. On the start row
                                    // the cell is written once and the column jumps past the
                                    // range. For example, a range at column 2 spanning 3 columns
                                    // moves the walk on to column 5.
                                    if (basicRange != null && column == basicRange.getStartColumn()) {
                                        int startRow = basicRange.getStartRow();
                                        if (row == startRow) {
                                            writeRangeRows(element, TableUtils.getCellObject(sheet, row, column), auxSheet);
                                            column += basicRange.getColumnCount();
                                            // A one-row range is dropped at once, as no later row
                                            // can fall inside it.
                                            if (startRow == basicRange.getEndRow()) {
                                                mergeVector.remove(index);
                                            }
                                            found = true;
                                            break;
                                        }
                                        // Rows inside the range or on its bottom row write nothing
                                        // and skip its columns; the bottom row also removes the
                                        // range.
                                        if (row > startRow && row < basicRange.getEndRow()) {
                                            column += basicRange.getColumnCount();
                                            found = true;
                                            break;
                                        } else if (row == basicRange.getEndRow()) {
                                            column += basicRange.getColumnCount();
                                            mergeVector.remove(index);
                                            found = true;
                                            break;
                                        }
                                    }
                                    index++;
                                }
                                // the column was already moved past the merged range
                                if (found) {
                                    continue columns;
                                }
                                // A merged cell that matches no range is written as a single cell.
                                writeRangeRows(element, TableUtils.getCellObject(sheet, row, column), auxSheet);
                            }
                        }
                    }
                    column++;
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    // Writes text from offset on, splitting it at the recorded field marks (19 begin, 20 separator, 21 end).
    private Element writeRangeContent(Element element, Element parent, Element2 source, long offset, String text) throws Exception {
        // Each call handles at most one field mark and then recurses on the rest of the text, so
        // the call depth grows with the number of marks in one run. fieldPositions, anchorIds and
        // attrBuffer are parallel lists read at index commentCount. Example: offset 10, text
        // "abcde" and a mark at 12. Then "ab" is written as field text, the call recurses at
        // offset 12 on "cde", the mark uses up "c", and "de" follows at offset 13.
        Element current = element;
        String rest = text;
        // Once every mark is used, the text goes to parent as a plain run and dirty is cleared, so
        // pushState finds no pending field marks to carry over.
        if (this.commentCount >= this.fieldPositions.size()) {
            this.dirty = false;
            writeTextRun(parent, source, offset, text);
            return element;
        }
        long longValue = this.fieldPositions.elementAt(this.commentCount).longValue();
        // A mark takes exactly one character, so the text must be non-empty here; that character
        // is dropped after the branch below.
        if (offset == longValue) {
            int kind = this.anchorIds.get(this.commentCount);
            int fieldType = this.attrBuffer.get(this.commentCount);
            // Kind 19 raises the nesting depth in currentColSpan and pushes the record before the
            // begin is written, because handleFieldBegin and isOutsideTable read currentField and
            // fieldStack.
            if (kind == 19) {
                this.currentColSpan++;
                ElementRecord elementRecord = new ElementRecord(true);
                this.currentField = elementRecord;
                elementRecord.index = fieldType;
                elementRecord.level = 19;
                elementRecord.startTime = offset;
                this.fieldStack.addElement(elementRecord);
                current = handleFieldBegin(element, source, offset);
            } else if (kind == 20) {
                // Text held for the field is written before the separator closes the segment, so
                // it stays ahead of the result part.
                emitPendingFieldText(element, source, offset);
                current = closeFieldSegmentAndParent(element, parent, source, offset);
            } else if (kind == 21) {
                // Inside a field the end goes to parent rather than to the field's own element.
                if (isInsideField()) {
                    current = parent;
                }
                writeFormField(current);
                current = closeFieldSegment(current, parent, source, offset);
            }
            this.commentCount++;
            offset = 1L + offset;
            rest = text.substring(1);
            // Using up the last mark clears dirty, so a nested section is not handed an exhausted
            // mark list.
            if (this.commentCount == this.fieldPositions.size()) {
                this.dirty = false;
            }
        } else if (offset < longValue) {
            // Text that ends at or before the mark is written whole; otherwise it is split so the
            // mark falls on the first character of the rest.
            long length = text.length() + offset;
            if (length <= longValue) {
                writeFieldText(element, source, offset, text);
                return element;
            }
            if (length > longValue) {
                int splitAt = (int) (longValue - offset);
                writeFieldText(element, source, offset, text.substring(0, splitAt));
                rest = text.substring(splitAt);
                offset = splitAt + offset;
            }
        } else if (offset > longValue) {
            // Text that starts past the mark is written whole to parent and only one mark is
            // skipped, without recursing; when that was the last mark, dirty is cleared.
            if (this.commentCount >= this.fieldPositions.size() - 1) {
                writeTextRun(parent, source, offset, text);
                this.dirty = false;
                return parent;
            }
            writeTextRun(parent, source, offset, text);
            this.commentCount++;
            return parent;
        }
        return rest.length() > 0 ? writeRangeContent(current, parent, source, offset, rest) : current;
    }

    /**
     * Counters advance only in section type 0, each kind separately: the third numbered footnote
     * there gives 3 in the footnote format. In the footnote list (type 3) the number is fieldKind,
     * which writeFootnoteList sets to the 1-based position. Type 4 uses endnoteIndex. Unnumbered
     * notes and all other sections give "1".
     */
    private String nextNumber(boolean isFootnote, boolean numbered) {
        int sectionType = this.sectionType;
        int number;
        int format;
        if (sectionType == 0) {
            if (!numbered) {
                return "1";
            }
            if (!isFootnote) {
                number = this.endnoteCounter + 1;
                this.endnoteCounter = number;
                format = this.state.endnoteNumberFormat;
            } else {
                number = this.footnoteCounter + 1;
                this.footnoteCounter = number;
                format = this.state.footnoteNumberFormat;
            }
        } else if (sectionType != 3) {
            if (sectionType != 4) {
                return "1";
            }
            number = this.endnoteIndex;
            format = this.state.endnoteNumberFormat;
        } else {
            number = this.fieldKind;
            format = this.state.footnoteNumberFormat;
        }
        return NumberUtil.formatNumber(number, (byte) format);
    }

    /**
     * Runs after writeRangeContent has pushed the record, so currentField is the field being
     * opened. Returns the element that later output goes into. This is a new "[if supportFields]"
     * comment only for an outermost field.
     */
    private Element handleFieldBegin(Element element, Element2 source, long offset) {
        // Bookmarks ending at this offset are closed before those starting here are opened, so the
        // tags nest.
        if (this.hasSavedState) {
            writeBookmarksEnding(element, offset);
            writeBookmarksStarting(element, offset);
        }
        // This applies only in section type 0. The smallest pending position is removed, and it is
        // taken to be the one at this offset.
        if (this.hasComments && this.sectionType == 0 && BookmarkSupport.overlapsSet(offset, offset, this.commentPositions)) {
            TreeSet<Long> treeSet = this.commentPositions;
            treeSet.remove(treeSet.first());
            writeMarkersAt(element, source, offset);
        }
        if (BookmarkSupport.isFieldCode(this.currentField.index) || BookmarkSupport.isFieldResultCode(this.currentField.index)) {
            // Type 66 inside a form field only sets flagR0 and writes no begin.
            if (this.inFormField && this.currentField.index == 66) {
                this.flagR0 = true;
            } else {
                if (this.currentField.index == 86) {
                    this.inFormField = true;
                } else if (this.inFormField && this.currentField.index == 71 && this.currentColSpan == 3) {
                    this.state.specialMarks = true;
                }
                if (isOutsideTable()) {
                    element = element.addIFComment("[if supportFields]");
                }
                addFieldBegin(createStyledElement(element, source.getAttributes(), false));
            }
        }
        return element;
    }

    /**
     * Reads one row of the aux sheet, whose entries must each be a Bookmark or null. Each start,
     * end and name is added to three lists at the same index. Types 7 and 8 are left out, and a
     * row with no columns adds nothing.
     */
    private void collectBookmarks(int row) {
        try {
            int columnCount = this.auxSheet.getColumnCount(row);
            if (columnCount < 1) {
                return;
            }
            Object[] singleRowObjectForFC = this.auxSheet.getSingleRowObjectForFC(row);
            for (int i2 = 0; i2 < columnCount; i2++) {
                Bookmark bookmark = (Bookmark) singleRowObjectForFC[i2];
                if (bookmark != null) {
                    int type = bookmark.getType();
                    if (type != 7 && type != 8) {
                        long position = this.document.getPosition(bookmark.getStart());
                        long position2 = this.document.getPosition(bookmark.getEnd());
                        this.bookmarkStarts.addElement(position);
                        this.bookmarkEnds.addElement(position2);
                        this.bookmarkNames.addElement(bookmark.getName());
                    }
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Makes the bookmark lists of an export: the document's bookmarks (aux row 63, collectBookmarks)
     * and the empty lists of those in the range being written (collectFieldsInRange).
     */
    private void initFieldLists() {
        this.bookmarkStarts = new Vector<>();
        this.bookmarkEnds = new Vector<>();
        this.bookmarkNames = new Vector<>();
        this.bookmarkStarts2 = new Vector<>();
        this.bookmarkEnds2 = new Vector<>();
        this.bookmarkNames2 = new Vector<>();
        this.colStartOffsets = new Vector<>();
        this.colEndOffsets = new Vector<>();
        collectBookmarks(63);
    }

    /**
     * Takes the bookmarks lying whole in [from, to) into the lists the writer works off (starts and
     * ends twice: one copy is consumed as the marks are written); hasSavedState tells whether any
     * was found. As HtmlExporter2.collectFieldsInRange.
     */
    private void collectFieldsInRange(long from, long to) {
        try {
            this.hasSavedState = false;
            int count = this.bookmarkNames.size();
            if (count < 1) {
                return;
            }
            this.bookmarkStarts2.clear();
            this.bookmarkEnds2.clear();
            this.bookmarkNames2.clear();
            this.colStartOffsets.clear();
            this.colEndOffsets.clear();
            for (int i = 0; i < count; i++) {
                long start = this.bookmarkStarts.elementAt(i);
                long end = this.bookmarkEnds.elementAt(i);
                if (start <= end && start >= from && end < to) {
                    this.bookmarkStarts2.addElement(start);
                    this.colStartOffsets.addElement(start);
                    this.bookmarkNames2.addElement(this.bookmarkNames.elementAt(i));
                    this.bookmarkEnds2.addElement(end);
                    this.colEndOffsets.addElement(end);
                }
            }
            if (this.bookmarkNames2.size() > 0) {
                this.hasSavedState = true;
            }
        } catch (Exception e) {
            this.hasSavedState = false;
            FcShapeLayout.logException(e);
        }
    }

    /** Adds the fields of an aux-sheet row (64: the document's fields) to list, in column order. */
    private void collectFieldRow(Vector<Field> list, int row) {
        try {
            int count = this.auxSheet.getColumnCount(row);
            if (count < 1) {
                return;
            }
            Object[] cells = this.auxSheet.getSingleRowObjectForFC(row);
            for (int i = 0; i < count; i++) {
                if (cells[i] instanceof Field) {
                    list.addElement((Field) cells[i]);
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Lists the marks of the fields lying in [from, to) for writeRangeContent, in document order:
     * fieldPositions holds the offsets, anchorIds the kind (19 begin, 20 separator, 21 end) and
     * attrBuffer the field type, read at commentCount from 0. A field with a separator gives three
     * marks, a result-less field (no separator) two; a field nested in the gap of two listed marks
     * goes between them (as HtmlExporter2.addFieldPositions). dirty tells whether any mark is
     * listed.
     */
    private void indexFieldRanges(long from, long to) {
        this.fieldPositions.clear();
        this.anchorIds.clear();
        this.attrBuffer.clear();
        this.commentCount = 0;
        this.currentColSpan = 0;
        this.currentField = null;
        this.fieldStack.clear();
        this.dirty = false;
        try {
            int count = this.fields.size();
            for (int c = 0; c < count; c++) {
                Field field = this.fields.elementAt(c);
                int type = field.getFieldID();
                long start = this.document.getPosition(field.getStartID());
                long mid = this.document.getPosition(field.getMiddleID()) - 1;
                long end = this.document.getPosition(field.getEndID()) - 1;
                if (start < from || end >= to) {
                    continue;
                }
                if (end > mid && mid > start && start >= 0) {
                    insertFieldMarks(new long[] {start, mid, end}, new int[] {19, 20, 21}, type, start, end);
                } else if (BookmarkSupport.isResultlessField(type) && mid < 0 && end > start && start >= 0) {
                    insertFieldMarks(new long[] {start, end}, new int[] {19, 21}, type, start, end);
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
        this.dirty = this.fieldPositions.size() > 0;
    }

    /** Puts one field's marks into the parallel mark lists: before the first entry when the field ends before it, into the first gap of two neighbours that encloses it whole, else at the end. */
    private void insertFieldMarks(long[] offsets, int[] kinds, int type, long start, long end) {
        int size = this.fieldPositions.size();
        int pos = -1;
        for (int i = 0; i < size - 1; i++) {
            long here = this.fieldPositions.elementAt(i).longValue();
            long next = this.fieldPositions.elementAt(i + 1).longValue();
            if (i == 0 && end < here) {
                pos = 0;
                break;
            }
            if (start > here && end < next) {
                pos = i + 1;
                break;
            }
        }
        for (int k = 0; k < offsets.length; k++) {
            if (pos >= 0) {
                this.fieldPositions.insertElementAt(Long.valueOf(offsets[k]), pos + k);
                this.anchorIds.insert(kinds[k], pos + k);
                this.attrBuffer.insert(type, pos + k);
            } else {
                this.fieldPositions.addElement(Long.valueOf(offsets[k]));
                this.anchorIds.add(kinds[k]);
                this.attrBuffer.add(type);
            }
        }
    }

    /**
     * At a field's separator: the code text collected for the innermost open field (writeFieldText)
     * is written just before it, as though it stood there (as HtmlExporter2.writeFieldSeparator).
     */
    private void emitPendingFieldText(Element element, Element2 source, long offset) throws Exception {
        if (this.currentColSpan > 0) {
            this.currentField = this.fieldStack.elementAt(this.currentColSpan - 1);
            if (BookmarkSupport.isFieldCode(this.currentField.index)) {
                String text = HtmlExporter2.normalizeFieldCode(this.currentField.text);
                if (text.length() > 0) {
                    writeTextRun(element, source, offset - text.length(), text);
                }
            }
        }
    }

    /**
     * The separator mark of the innermost open field: its result part starts (level 20). A hyperlink
     * inside a form field becomes an anchor; otherwise the field-separator span is written (not for
     * check boxes and drop-downs, 132/133) and, outside a table, writing goes on in the element the
     * begin was written from. As HtmlExporter2.endOpenElement.
     */
    private Element closeFieldSegmentAndParent(Element element, Element parent, Element2 source, long offset) {
        if (this.currentColSpan > 0) {
            if (this.hasSavedState) {
                writeBookmarksEnding(element, offset);
                writeBookmarksStarting(element, offset);
            }
            this.currentField = this.fieldStack.elementAt(this.currentColSpan - 1);
            this.currentField.level = 20;
            int index = this.currentField.index;
            if (BookmarkSupport.isFieldCode(index) || BookmarkSupport.isFieldResultCode(index)) {
                if (this.inFormField && index == 66) {
                    element = addAnchor(element);
                } else {
                    Element styled = createStyledElement(element, source.getAttributes(), false);
                    if (index != 132 && index != 133) {
                        addFieldSeparator(styled);
                    }
                    if (isOutsideTable()) {
                        element = this.flagR0 ? element.getParent() : parent;
                    }
                }
            }
        }
        return element;
    }

    /**
     * The end mark of the innermost open field: bookmarks and comment marks at the offset, then the
     * field-end span (what handleFieldBegin opened), and the field leaves the stack. As
     * HtmlExporter2.closeField; the form data is written before, by writeFormField.
     */
    private Element closeFieldSegment(Element element, Element parent, Element2 source, long offset) {
        if (this.currentColSpan > 0) {
            if (this.hasSavedState) {
                writeBookmarksEnding(element, offset);
                writeBookmarksStarting(element, offset);
            }
            if (this.hasComments && this.sectionType == 0 && BookmarkSupport.overlapsSet(offset, offset, this.commentPositions)) {
                this.commentPositions.remove(this.commentPositions.first());
                writeMarkersAt(element, source, offset);
            }
            this.currentField = this.fieldStack.elementAt(this.currentColSpan - 1);
            int index = this.currentField.index;
            if (BookmarkSupport.isFieldCode(index) || BookmarkSupport.isFieldResultCode(index)) {
                if (this.inFormField && index == 66) {
                    this.flagR0 = false;
                    element = parent;
                } else {
                    if (index == 86) {
                        this.inFormField = false;
                    } else if (this.inFormField && index == 71) {
                        this.state.specialMarks = false;
                    }
                    Element target = element;
                    if (isOutsideTable()) {
                        target = element.addIFComment("[if supportFields]");
                    }
                    addFieldEnd(createStyledElement(target, source.getAttributes(), false));
                }
            }
            this.fieldStack.removeElementAt(--this.currentColSpan);
            this.currentField = null;
        }
        return element;
    }

    private int level;

    /** The opened-reference lists are anchorEnds/anchorSlots; collectComments creates those. */
    private Vector<Long> commentStartQueue;

    /** The comments awaiting their end anchor are pendingStarts; collectComments creates it. */
    private Vector<Long> commentEndQueue;

    /** Index list of anchorEnds under another name: anchorSlots. */
    private IntList commentIndexQueue;

    /** The pending comments' ids are commentIds, which the reference writers read; collectComments fills it. */
    private IntList intList;

    private Vector<ShapeObject> commentObjects;

    private Vector<String> bookmarkTexts;

    /** Never read; export keeps the count of row 26 in baseCellCount26, which reset trims back to. */
    private int headerRowSpan;

    private boolean writingComments;

    /** The document's system sheet (paragraph rows, rows 19 and 101-105) is rowLayout, which export sets and the writers read. */
    private DoorsSheet doorsSheet;

    private int footnoteCount;

    private DoorsSheet srcTable;

    private boolean singleParagraph;

    private int writeMode;

    private int rowIndex;

    private boolean inParagraph;

    private boolean wrapped;

    /** Never read; checkColumnFlags sets checkTargets (the run writer's anchored-object test). */
    private boolean column;

    private boolean firstTextRow;

    private boolean hasComments;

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
            this.commentIds = new IntList();

            int size = this.commentObjects.size();
            for (int i = 0; i < size; i++) {
                ShapeEditor co = this.commentObjects.get(i).getDataByPointer();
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
                    this.commentIds.add(i);

                    this.commentInitials.put(i, cmt);
                }
            }

            if (size == this.commentInitials.size()) {
                this.commentIndexes.clear();
                this.anchorEnds = new Vector<Long>();
                this.pendingStarts = new Vector<Long>();
                this.anchorSlots = new IntList();

            } else {
                hasComments = false;
                this.commentInitials.clear();
                this.commentInitials = null;

                this.commentIds.clear();
                this.commentIds = null;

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
            int fieldDepth = this.currentColSpan;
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
                    float fontSize = styleManager.getFontSize(this.currentField.runs.elementAt(0), this.state.paraAttributes);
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
            checkTargets = true;
        }

        if (this.srcTable.getColumnCount(91) >= 0) {
            checkWorkTable = true;
        }
    }

    private Element createLinkElement(Element parent) {
        try {
            int fieldDepth = this.currentColSpan;
            if (fieldDepth > 0 && this.fieldStack.elementAt(fieldDepth - 1).level == 19) {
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

            this.rowLayout = document.getSysSheet();
            this.srcTable = document.getAuxSheet();
            this.auxSheet = this.srcTable;
            this.book = this.rowLayout.getParent();
            this.dataSource = this.book.getSharedAttrLib();

            styleManager = (WPStyleManager) document.getAttributeStyleManager();

            this.baseCellCount48 = this.srcTable.getColumnCount(48);
            this.baseCellCount26 = this.srcTable.getColumnCount(26);
            this.state = new ExportContext(document, styleManager, book, srcTable);
            this.outputFormat = new OutputFormat("  ", true);
            this.outputFormat.setEncoding("UTF-8");

            this.init();
            Document document = DocumentHelper.createDocument();
            Element htmlElement = document.addElement(new QName("html", context.htmlNamespace));

            context.declareNamespaces(htmlElement);
            this.writeHead(htmlElement);

            Element bodyElement = htmlElement.addElement("body");
            bodyElement.addComment("StartFragment");
            for (int i = 0; i < count; i++) {
                SelectionList.Selection2 selection = selectList.getSelection(i);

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

                this.indexFieldRanges(rangeStart, rangeEnd);
                this.collectFieldsInRange(rangeStart, rangeEnd);
                this.updateLevel(rangeStart);

                collectComments(i == 0, i == count - 1);

                this.writeBodyElements(bodyElement);

                inParagraph = false;
            }

            if (this.writeMode == 0) {
                // The notes the body collected (listWriters, endnotes), in the order their
                // references were numbered: the lists write that many.
                this.footnoteCount = this.footnoteTotal = this.listWriters.size();
                this.endnoteCount = this.endnotes.size();
                if (footnoteCount > 0) {
                    writeFootnoteList(bodyElement);
                    inParagraph = false;
                }
                if (endnoteCount > 0) {
                    writeEndnotes(bodyElement);
                    inParagraph = false;
                }
                if (commentObjects != null && commentObjects.size() > 0) {
                    writingComments = true;
                    writeCommentList(bodyElement);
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
