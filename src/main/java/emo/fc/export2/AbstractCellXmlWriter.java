package emo.fc.export2;

import emo.commonkit.font.FontInfo;
import emo.commonkit.font.FontUtil;
import emo.commonobj.IntList;
import emo.commonobj.pg.ColorScheme;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.export.CommentField;
import emo.fc.export.ExportConstants;
import emo.fc.export.ExportState;
import emo.fc.export.ValueParser;
import emo.fc.export2.ExportSupport;
import emo.fc.rtf.CharBuffer;
import emo.frame.shape.FcShapeLayout;
import emo.commonkit.BitFlags;
import emo.fc.table.BookmarkSupport;
import emo.interfaces.ss.CellAttrSource;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;

import java.io.File;
import java.util.Stack;
import java.util.TreeSet;
import java.util.Vector;

import orge.dom4j.Branch;
import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

import text.chars.CharCodes;
import app.doc.util.ShortTableSearch;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;

public abstract class AbstractCellXmlWriter {
    public Namespace hyperlinkNamespace;
    private boolean fieldActive;
    public Namespace bookmarkNs;
    public Document contentDoc;
    private int[] boundingRect;
    public Element tableElement;
    private boolean autoNumbering;
    public String basePath;
    public Document numberingDoc;
    private int fieldIndex;
    public Element autoNumberSetElement;
    private int hyperIdCounter;
    private Element numberingElement;
    private Vector<String> styleNames;
    public Element listElement;
    private Vector<FontInfo> fontInfos;
    public Element levelElement;
    protected ESimpleAttributeSet defaultAttributes;
    public Namespace alignNamespace;
    protected AttributeSet2 paragraphAttributes;
    public Document bookmarkDocument;
    protected boolean doubleLineDisabled;
    public Element bookmarkElement;
    protected int[] defaultLineSpacing;
    public Namespace xsiNamespace;
    protected IntObjectMap styleCache;
    public Document footerDoc;
    private AttributeSet2 baseAttributes;
    private Element footerElement;
    private boolean inLastRun;
    public Document bodyDoc;
    private boolean pendingBreak;
    public Element bodyElement;
    private int currentDepth;
    public Document outputDocument;
    private IntList sentenceOffsets;
    public Element bodyElement2;
    public Namespace cellStyleNamespace;
    private int elementCounter;
    public ExportSupport exportSupport;
    public boolean hideEquations;
    protected boolean hasStartMarks;
    private CellAttrSource cellAttrSource;
    protected Vector<Long> startOffsets;
    private boolean firstRun;
    protected Vector<Long> endOffsets;
    private boolean inCell;
    protected Vector<String> insertTexts;
    private IntList doubleLineIdPool;
    protected Vector<String> extraRefIds;
    private int attrIndex;
    private Stack<ExportState> stateStack;
    protected Vector<String> bookmarkNames;
    private int listLevel;
    private int currentLevel;
    protected boolean hasFootnotes;
    private Vector<int[]> revisionRanges;
    protected Vector<Long> footnotePositions;
    private IntList bulletSet;
    public Document2 context;
    protected Vector<Long> endnotePositions;
    private CharBuffer charWriter;
    public STAttrStyleManager styleManager;
    protected Vector<String> fieldNames;
    protected Vector<Long> commentStarts;
    public DoorsSheet docContext2;
    protected Vector<String> endnoteTexts;
    protected Vector<Long> commentEnds;
    public DoorsSheet cellStore;
    protected int paragraphCount;
    protected Vector<String> commentRefIds;
    protected boolean hasLinkFields;
    protected Vector<String> commentAnchorIds;
    public Namespace defaultNamespace;
    protected Vector<Long> footnoteBreaks;
    private boolean bulletSetFlag;
    public Namespace noteNs;
    protected Vector<Long> cellIds;
    private boolean inComment;
    public Namespace textNamespace;
    protected Vector<String> linkTexts;
    private TreeSet<Long> sortedPositions;
    public Namespace bodyNamespace;
    protected IntList equationIndex;
    public ColorScheme colorScheme;
    public Namespace borderNamespace;
    private boolean loading;
    private Vector<Float> fontSizes;
    public Namespace colorNamespace;
    private Vector<Long> fieldOffsets;
    public int outputMode;
    private IntList borderColor;
    protected String prefixText;
    private IntList lineStyle;
    protected String suffixText;
    public String fileName;
    private Vector<Boolean> boldFlags;
    private int headingLevel;
    protected String targetName;
    private int count;
    private IntList frameStyle;
    public Document document;
    private int endIndex;
    public Element rootElement;
    private CommentField borderState;
    public Document extDocument;
    private Vector<CommentField> fieldStack;
    private Element extRoot;
    private Vector<Long> cellIds2;
    public Namespace extNamespace;
    private IntList charAttrs;
    public Document outlineDoc;
    private IntList cellAttrs;
    public Element outlineElement;
    private Vector<Boolean> pendingFlags;
    public int docType = -1;
    private int[] boundingBox = new int[3];
    private int lastKuoHaoType = -1;
    public DoorsWorkbook docContext;
    public String currentTitle;
    public String titlePath;
    public SharedAttrLib colorTable;

    public AbstractCellXmlWriter(int docType, DoorsWorkbook context, File inputFile, String title) {
        this.docType = docType;
        this.docContext = context;
        this.currentTitle = title;
        // Only the file name is kept, not its directory.
        this.titlePath = inputFile.getName();
        // The workbook's shared attribute library is later used to look up the old formatting of
        // type-12 revisions.
        this.colorTable = context.getSharedAttrLib();
    }

    private void writeCharByStyle(Element element, AttributeSet2 as, long offset, String text) throws Exception {
        if (styleManager.getPinYin(as) != null) {
            writeRangeMarks(element, offset);
            writePinYinField(element, as, text);
        } else {
            // equation type: 0 = enclosed (circled) character, 1 = combined characters
            int eqType;
            // Pinyin is checked before circled or united characters, so a run with pinyin never
            // becomes an equation.
            if (styleManager.getCircledCharStyle(as) > 0) {
                writeRangeMarks(element, offset);
                eqType = 0;
            } else {
                if (!styleManager.isUnitedChar(as)) {
                    // Plain text returns here without range marks from this method, unlike the
                    // field branches.
                    writeSentence(element, as, offset, text);
                    return;
                }
                writeRangeMarks(element, offset);
                eqType = 1;
            }
            writeEquationField(element, as, text, eqType);
        }
    }

    private boolean sameRange(int[] first, int[] second) {
        // Two null arrays, or arrays not of length 3, never count as the same range.
        if (first != null && second != null && first.length == 3 && second.length == 3) {
            int length = first.length;

            for (int i = 0; i < length; ++i) {
                if (first[i] != second[i]) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    private void writeRevisionRuns(Element element, AttributeSet2 attrSet) {
        int[] rev = styleManager.getRevision(attrSet);
        boolean flag = true;
        if (rev != null) {
            // Revisions are visited from last to first. Each entry of type 12 writes the old
            // formatting, a revision start, and the merged new formatting. Only when no type-12
            // entry exists is attrSet written as is.
            for (int i = styleManager.getRevisionCount(rev) - 1; i >= 0; --i) {
                if (styleManager.getRevisionType(rev, i) == 12) {
                    int key = ShortTableSearch.findValue(attrSet.getOtherAttr(), 16362);
                    short[] formatAttrs = this.colorTable.getSharedAttributes(268435470, key);
                    // Missing or empty shared attributes give an empty set, so the old formatting
                    // is still written, just with no properties.
                    ESimpleAttributeSet paraAttrs = formatAttrs != null && formatAttrs.length > 0 ? new ESimpleAttributeSet(formatAttrs) : new ESimpleAttributeSet(CharCodes.emptyShorts);
                    this.writeParaProperties(element, paraAttrs, false);
                    this.addRevisionStart(element, rev[i * 4], BookmarkSupport.formatDateTime(styleManager.getRevisionTime(rev, i)), 12);

                    short[] attrs = attrSet.getAttributes(this.context);
                    if (attrSet instanceof Element2) {
                        attrs = ((Element2) attrSet).getAttributesForFC(this.context);
                    }

                    // The current attributes, the stored format attributes and the base attributes
                    // are merged, so the revision end carries the full resulting formatting.
                    short[] merged = AttributeUtil.merge(attrs, formatAttrs, this.baseAttributes.getAttributes(this.context), this.context);
                    this.writeParaProperties(element, new ESimpleAttributeSet(merged), false);
                    this.addRevisionEnd(element, this.attrIndex);
                    flag = false;
                }
            }
        }

        if (flag) {
            this.writeParaProperties(element, attrSet, false);
        }

    }

    private boolean matchesRevisionAt(int[] revision, int[] revData, int segmentIdx) {
        // revData packs four ints per segment. Example: segment 2 is compared with revData[8] to
        // revData[11]. Both arrays must reach those indexes.
        return revision[0] == revData[segmentIdx * 4]
                && revision[1] == revData[segmentIdx * 4 + 1]
                && revision[2] == revData[segmentIdx * 4 + 2]
                && revision[3] == revData[segmentIdx * 4 + 3];
    }

    /**
     * The vectors of each type are parallel, so the same index is removed from each pair to keep
     * them aligned. The index must be valid in both lists.
     */
    private void removeRevisionEntry(int type, int index, boolean primary) {
        Vector<?> list;
        switch (type) {
            case 0:
                if (primary) {
                    this.insertTexts.remove(index);
                    this.startOffsets.remove(index);
                    list = this.extraRefIds;
                } else {
                    this.endOffsets.remove(index);
                    list = this.bookmarkNames;
                }
                break;
            case 1:
                if (primary) {
                    this.commentRefIds.remove(index);
                    list = this.commentStarts;
                } else {
                    this.commentAnchorIds.remove(index);
                    list = this.commentEnds;
                }
                break;
            case 2:
                if (primary) {
                    this.footnotePositions.remove(index);
                    list = this.fieldNames;
                } else {
                    this.endnotePositions.remove(index);
                    list = this.endnoteTexts;
                }
                break;
            default:
                throw new IllegalArgumentException("参数错误！");
        }
        list.remove(index);
    }

    private void writeTextRun(Element element, Element2 elem2, long offset, String text) throws Exception {
        AttributeSet2 as = elem2.getAttributes();
        // endIndex is the depth of the open-field stack, and its top is the innermost field that
        // holds this text.
        int depth = this.endIndex;
        if (depth > 0) {
            CommentField field = this.fieldStack.elementAt(depth - 1);
            this.borderState = field;
            long fieldStart = field.start;
            // Inside a field that is not exported, except types 87, 124, 125 and 126, only result
            // text (mark type 20) is written, and code text is dropped.
            if (!BookmarkSupport.isExportableField(field.fieldType)) {
                CommentField current = this.borderState;
                int fieldType = current.fieldType;
                if (fieldType != 87 && fieldType != 124 && fieldType != 125 && fieldType != 126) {
                    if (current.markType == 20) {
                        this.writeCharByStyle(element, elem2, offset, text);
                        return;
                    }
                    return;
                }
            }
            CommentField current = this.borderState;
            int markType = current.markType;
            if (markType == 19) {
                if (BookmarkSupport.isCodeCollectedField(current.fieldType)) {
                    // The first code chunk, starting right after the field start, writes its first
                    // word as visible text, and the rest goes into the field code. Example: "PAGE
                    // \* Arabic" writes "PAGE" and stores " \* Arabic". Later chunks go wholly
                    // into the code.
                    if (offset == fieldStart + 1L && text.length() > 0) {
                        String code = BitFlags.normalizeFieldCode(text);
                        // A chunk that normalizes to an empty code writes nothing and adds nothing
                        // to the code.
                        if (code.length() <= 0) {
                            return;
                        }

                        int space = code.indexOf(" ");
                        String rest;
                        if (space > 0) {
                            this.writeCharByStyle(element, elem2, offset, code.substring(0, space));
                            rest = code.substring(space);
                        } else {
                            this.writeCharByStyle(element, elem2, offset, code.substring(0, 1));
                            rest = code.substring(1);
                        }

                        CommentField target = this.borderState;
                        target.code = target.code.concat(rest);
                    } else {
                        CommentField target = this.borderState;
                        target.code = target.code.concat(text);
                    }

                    // The attributes of the last collected chunk are kept with the field code.
                    this.borderState.attributes = as;
                    return;
                }

                CommentField target = this.borderState;
                int fieldType = target.fieldType;
                if (fieldType == 92) {
                    // The search ignores case and drops any text before the keyword. Example: "
                    // FILENAMEPATH \* Upper" becomes "FileName \p \* Upper".
                    int index = text.toUpperCase().indexOf("FILENAMEPATH");
                    if (index >= 0) {
                        text = "FileName \\p" + text.substring(index + "FILENAMEPATH".length());
                    }

                    this.writeCharByStyle(element, elem2, offset, text);
                    return;
                }

                if (fieldType == 86) {
                    // Text from the "\l" switch onward is removed from the written code. If
                    // nothing is left, nothing is written.
                    int index = text.toLowerCase().indexOf("\\l");
                    if (index >= 0) {
                        String bookmark = text.substring(index + 2).trim();
                        text = text.substring(0, index);
                        if (bookmark.startsWith("\"")) {
                            text = text.concat(bookmark.substring(3).trim());
                        }
                    }

                    if (text.length() <= 0) {
                        return;
                    }

                    this.writeCharByStyle(element, elem2, offset, text);
                    return;
                }

                // With fieldActive set, code text of field type 66 is only collected, not written.
                if (this.fieldActive && fieldType == 66) {
                    target.code = target.code.concat(text);
                    this.borderState.attributes = as;
                    return;
                }
            } else if (markType != 20) {
                return;
            }
        } else if (styleManager.isFieldHidden(as)) {
            return;
        }

        this.writeCharByStyle(element, elem2, offset, text);
    }

    private String appendQuotedText(String prefix, String text) {
        String format;
        // Empty text returns the prefix alone. Otherwise only the first "aaaa" is replaced, and
        // the text is wrapped in double quotes. Example: prefix "\@ " with "yyyy aaaa" gives \@
        // "yyyy 星期W".
        if (text.length() < 1) {
            format = prefix;
        } else {
            int idx = text.indexOf("aaaa");
            if (idx >= 0) {
                format = text.substring(0, idx);
                text = format + "星期W" + text.substring(idx + 4);
            }
            format = prefix + "\"" + text + "\"";
        }
        return format;
    }

    // Returns Integer.MAX_VALUE when the shape's hyperlink is not written with the text.
    private int resolveLinkPointer(AttributeSet2 as, long offset) {
        try {
            int shapePtr = styleManager.getAutoshape(as);
            // -2 means the attributes carry no autoshape.
            if (shapePtr != -2) {
                ShapeObject shapeObj = (ShapeObject) this.cellStore.getCellObjectForFC(49, shapePtr);
                if (shapeObj != null) {
                    // A shape inside a parent object never has its link written with the text.
                    if (shapeObj.getParentObject() != null) {
                        return Integer.MAX_VALUE;
                    }

                    int objType = shapeObj.getObjectType();
                    // Only layout type 6 is examined. Other layouts, a missing shape, or any
                    // exception give Integer.MAX_VALUE.
                    if (shapeObj.getLayoutType() == 6) {
                        boolean shouldExport;
                        switch (objType) {
                            case 0:
                            case 24:
                                // Types 0 and 24 qualify when unrotated or when the offset is at
                                // or above the fixed threshold.
                                shouldExport = shapeObj.getRotateAngle() == 0.0F || offset >= 3458764513820540928L;
                                break;
                            case 1:
                                shouldExport = shapeObj.getRotateAngle() == 0.0F && FcShapeLayout.rotationMode(shapeObj) == 3;
                                break;
                            case 7:
                            case 18:
                            case 21:
                            case 22:
                            case 28:
                                shouldExport = false;
                                break;
                            case 8:
                            case 15:
                            case 27:
                                shouldExport = shapeObj.getRotateAngle() == 0.0F;
                                break;
                            default:
                                // Object types not listed always return their link pointer.
                                return shapeObj.getHyperLinkPointer();
                        }

                        if (shouldExport) {
                            return shapeObj.getHyperLinkPointer();
                        }
                        return Integer.MAX_VALUE;
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return Integer.MAX_VALUE;
    }

    private void removeRevisionMark(Element element, AttributeSet2 as, long offset, int type) {
        int index = 0;
        switch (type) {
            case 0:
                int breakCount = this.footnoteBreaks.size();

                for (int i = 0; i < breakCount; ++i) {
                    // Only the first entry equal to offset is removed, and its old index is passed
                    // to writeLinkField.
                    if (offset == this.footnoteBreaks.elementAt(i).longValue()) {
                        this.footnoteBreaks.removeElementAt(i);
                        this.writeLinkField(element, as, i, 0);
                        return;
                    }
                }
                break;
            case 1:
                int idCount = this.cellIds.size();

                for (; index < idCount; ++index) {
                    if (offset == this.cellIds.elementAt(index).longValue()) {
                        this.cellIds.removeElementAt(index);
                        this.writeLinkField(element, as, index, 1);
                        return;
                    }
                }
                break;
        }

    }

    private void addRegionStart(Element element, String type, boolean locked) {
        Element regionStart = element.addElement(new QName("域开始_419E", this.textNamespace));
        regionStart.addAttribute("类型_416E", type);
        // Index 1 of booleanValues marks a locked region, and index 0 an unlocked one.
        String lockFlag = locked ? ExportConstants.booleanValues[1] : ExportConstants.booleanValues[0];
        regionStart.addAttribute("是否锁定_416F", lockFlag);
    }

    private void writeHyperlinkField() {
        try {
            String addr = this.borderState.code.trim();
            if (addr.length() < 1)
                return;

            // A "\l" switch at the very start, or none at all, writes no link.
            int tPos = addr.indexOf("\\l");
            if (tPos <= 0)
                return;

            // One leading and one trailing quote are stripped. Example: HYPERLINK \l "Top" gives
            // the target Top.
            addr = addr.substring(tPos + 2).trim();
            if (addr.startsWith("\""))
                addr = addr.substring(1);
            if (addr.endsWith("\""))
                addr = addr.substring(0, addr.length() - 1);
            // Each link gets a fresh id in basePath and a new hyperId number, and basePath keeps
            // the most recent one.
            this.basePath = this.nextHyperlinkId();
            this.addHyperlinkElement(ValueParser.makeId("hyperId", this.hyperIdCounter++), this.basePath, null, null, null, null, null, false, false, false, addr);
            this.addHyperlinkRef(this.borderState.element, this.basePath, ExportConstants.linkTargets[2], ExportConstants.linkTargets[2]);
        } catch (Exception exception) {
            FcShapeLayout.logException(exception);
        }

    }

    private void addRegionEnd(Element element) {
        QName regionEnd = new QName("域结束_41A0", this.textNamespace);
        element.addElement(regionEnd);
    }

    // Splits the text at every mark position that falls strictly inside it.
    private void writeWithRevisionBreaks(Element element, String text, long offset) {
        long rangeEnd = text.length() + offset;
        this.sortedPositions.clear();
        int index = 0;
        int found = 0;
        if (this.hasStartMarks) {
            int size = this.endOffsets.size();
            for (int i = 0; i < size; ++i) {
                long pos = this.endOffsets.get(i).longValue();
                // The TreeSet keeps positions sorted across all lists, and the contains check
                // keeps found equal to the number of distinct positions, so found can size the
                // array below.
                if (pos > offset && pos < rangeEnd && !this.sortedPositions.contains(pos)) {
                    this.sortedPositions.add(pos);
                    ++found;
                }
            }

            size = this.startOffsets.size();
            for (int i = 0; i < size; ++i) {
                long pos = this.startOffsets.get(i).longValue();
                if (pos > offset && pos < rangeEnd && !this.sortedPositions.contains(pos)) {
                    this.sortedPositions.add(pos);
                    ++found;
                }
            }
        }

        if (this.bulletSetFlag) {
            int size = this.commentEnds.size();
            for (int i = 0; i < size; ++i) {
                long pos = this.commentEnds.get(i).longValue();
                if (pos > offset && pos < rangeEnd && !this.sortedPositions.contains(pos)) {
                    this.sortedPositions.add(pos);
                    ++found;
                }
            }

            size = this.commentStarts.size();
            for (int i = 0; i < size; ++i) {
                long pos = this.commentStarts.get(i).longValue();
                if (pos > offset && pos < rangeEnd && !this.sortedPositions.contains(pos)) {
                    this.sortedPositions.add(pos);
                    ++found;
                }
            }
        }

        if (this.hasFootnotes) {
            int size = this.endnotePositions.size();
            for (int i = 0; i < size; ++i) {
                long pos = this.endnotePositions.get(i).longValue();
                if (pos > offset && pos < rangeEnd && !this.sortedPositions.contains(pos)) {
                    this.sortedPositions.add(pos);
                    ++found;
                }
            }

            size = this.footnotePositions.size();
            for (int i = 0; i < size; ++i) {
                long pos = this.footnotePositions.get(i).longValue();
                if (pos > offset && pos < rangeEnd && !this.sortedPositions.contains(pos)) {
                    this.sortedPositions.add(pos);
                    ++found;
                }
            }
        }

        if (found > 0) {
            // inLastRun is cleared for the inner pieces and restored only for the final piece, so
            // only the last piece is written as the last run.
            boolean lastRun = this.inLastRun;
            this.inLastRun = false;
            Long[] positions = this.sortedPositions.toArray(new Long[found]);
            int cursor = 0;
            while (index < found) {
                // offset has already moved to the start of this piece, so the difference is the
                // length of this piece alone.
                int length = (int) (positions[index] - offset);
                this.writeRangeMarks(element, offset);
                int next = cursor + length;
                this.writeText(element, text.substring(cursor, next));
                offset += (long) length;
                ++index;
                cursor = next;
            }

            this.inLastRun = lastRun;
            this.writeRangeMarks(element, offset);
            text = text.substring(cursor);
        } else {
            // Only an unsplit run is suppressed when equations are hidden in document type 2; a
            // run with inner marks is always written.
            if (this.docType == 2 && this.hideEquations) {
                return;
            }

            this.writeRangeMarks(element, offset);
        }

        this.writeText(element, text);
    }

    /**
     * eqType 0 writes three sentences, "eq \o\ac(", the circle glyph, and ",text)". eqType 1
     * writes one sentence holding the whole formula. Each sentence adds one to elementCounter.
     */
    private void writeEquationField(Element element, AttributeSet2 attrSet, String eqText, int eqType) {
        try {
            this.addRegionStart(element, "Eq", false);
            Branch container = this.addParagraphContainer(element);
            if (eqType == 0) {
                String circle = this.styleManager.getCircle(attrSet);
                float fontSize = this.styleManager.getFontSize(attrSet, this.baseAttributes);
                Element paragraph = container.addElement(new QName("句_419D", this.textNamespace));
                ++this.elementCounter;
                this.writeRevisionRuns(paragraph, attrSet);
                this.addTextNode(paragraph, "eq \\o\\ac(");
                Element circleSentence = container.addElement(new QName("句_419D", this.textNamespace));
                ++this.elementCounter;
                // Style 2 enlarges the circle to circleSize times the text size and lowers it by
                // 2. Example: size 10.5 with circle size 1.4 gives a 14.7 circle.
                if (this.styleManager.getCircledCharStyle(attrSet) == 2) {
                    ESimpleAttributeSet circleAttrs = new ESimpleAttributeSet(attrSet, this.context);
                    this.styleManager.setCharPositionType(circleAttrs, 2);
                    this.styleManager.setCharPosition(circleAttrs, -2.0F);
                    float circleFontSize = this.styleManager.getCircleSize(attrSet) * fontSize;
                    this.styleManager.setFontSize(circleAttrs, circleFontSize);
                    this.writeRevisionRuns(circleSentence, circleAttrs);
                } else {
                    this.writeRevisionRuns(circleSentence, attrSet);
                }

                this.addTextNode(circleSentence, circle);
                StringBuffer closingText = (new StringBuffer()).append(",").append(eqText).append(")");
                Element closing = container.addElement(new QName("句_419D", this.textNamespace));
                ++this.elementCounter;
                // Style 1 shrinks the enclosed text instead. Example: 10.5 / 1.4 gives 7.5.
                if (this.styleManager.getCircledCharStyle(attrSet) == 1) {
                    ESimpleAttributeSet textAttrs = new ESimpleAttributeSet(attrSet, this.context);
                    float textFontSize = fontSize / this.styleManager.getCircleSize(attrSet);
                    this.styleManager.setFontSize(textAttrs, textFontSize);
                    this.writeRevisionRuns(closing, textAttrs);
                } else {
                    this.writeRevisionRuns(closing, attrSet);
                }

                this.addTextNode(closing, closingText.toString());

            } else if (eqType == 1) {
                int aboveLength = (int) this.styleManager.getUnitedCharAboveLength(attrSet);
                String below;
                // The split is used only when aboveLength is from 1 to length - 1. Otherwise the
                // whole text goes above and a full-width space goes below.
                if (aboveLength < eqText.length() && aboveLength > 0) {
                    String above = eqText.substring(0, aboveLength);
                    below = eqText.substring(aboveLength);
                    eqText = above;
                } else {
                    below = "\u3000";
                }

                float unitedFontSize = this.styleManager.getUnitedCharFontSize(attrSet);
                int upOffset = (int) unitedFontSize;
                // The down offset is the up offset divided by 3, rounded up. Example: size 10
                // gives up 10 and down 4, and size 9 gives up 9 and down 3.
                StringBuffer formula = (new StringBuffer()).append("eq \\o(\\s\\up ").append(upOffset).append("(").append(eqText)
                        .append("),\\s\\do ").append(upOffset % 3 == 0 ? upOffset / 3 : upOffset / 3 + 1).append("(").append(below)
                        .append(")").append(")");
                Element paragraph = container.addElement(new QName("句_419D", this.textNamespace));
                ++this.elementCounter;
                ESimpleAttributeSet unitedAttrs = new ESimpleAttributeSet(attrSet, this.context);
                // The font family is picked from the first character above. An empty text throws
                // here, and that exception is logged.
                if (FontUtil.isFarEastChar(eqText.charAt(0))) {
                    this.styleManager.setAsiaName(unitedAttrs, this.styleManager.getUnitedAsiaFontName(attrSet));
                    this.styleManager.setFarEastScript(unitedAttrs, true);
                } else {
                    this.styleManager.setLatinName(unitedAttrs, this.styleManager.getUnitedLatinFontName(attrSet));
                    this.styleManager.setFarEastScript(unitedAttrs, false);
                }

                this.styleManager.setFontSize(unitedAttrs, unitedFontSize);
                this.styleManager.setCharZoom(unitedAttrs, this.styleManager.getUnitedCharZoom(attrSet));
                this.writeRevisionRuns(paragraph, unitedAttrs);
                this.addTextNode(paragraph, formula.toString());
            }

            this.addRegionEnd(element);
        } catch (Exception exception) {
            FcShapeLayout.logException(exception);
        }

    }

    private void flushTextBuffer(Element element) {
        // An empty buffer adds no text node. Clearing after writing keeps the same text from being
        // written twice.
        if (this.charWriter.size() > 0) {
            this.addTextNode(element, this.charWriter.toString());
            this.charWriter.clear();
        }
    }
}
