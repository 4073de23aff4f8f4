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
import com.android.java.awt.Color;
import emo.commonobj.DCellAttr;
import emo.interfaces.ss.Worksheet;
import emo.doors.BasicRange;
import emo.fc.export.shape.ShapeXmlExporter;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.CellModel;
import emo.simpletext.model.ComposeElement;
import app.table.model.Table;
import orge.dom4j.io.EXMLWriter;
import emo.doors.DoorsRegistry;
import emo.doors.info.DoorsInfoAccessor;
import emo.fc.export.shape.LegacyShapeHandler;
import emo.fc.export.shape.ModernShapeHandler;
import emo.simpletext.view.LayoutState;
import emo.fc.util.StringUtil;
import emo.resource.object.PropertiesConstantsObj;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import app.solid.PinYinInfo;
import emo.fc.export2.DocumentStatistics;
import java.util.List;
import orge.dom4j.DocumentHelper;
import emo.commonkit.FillPaintKit;
import emo.fc.DataEntry;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.SheetTableView;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttrHelper;
import emo.wp.model.WPDocument;
import java.io.IOException;
import app.solid.BulletCellObject;
import app.solid.ListLevel;
import app.util.StoragePaths;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.Units;
import emo.fc.export.shape.ShapeFieldHandler;
import emo.wp.model.WPStyleManager;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.pg.ActionInfo;
import emo.commonpg.PGRenderUtils;
import emo.fc.html.HtmlUtils;
import emo.wp.control.TextObject;
import app.editor.ShapeEditor;
import emo.fc.FormatContext;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.Text;
import emo.fc.export.EditDispatcher;
import java.io.FileOutputStream;
import orge.dom4j.io.OutputFormat;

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
    private Stack<EditDispatcher> stateStack;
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
    public Namespace sheetNamespace;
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
            writeEquationField(element, as, text);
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
                    short[] formatAttrs = this.colorTable.attrs(268435470, key);
                    // Missing or empty shared attributes give an empty set, so the old formatting
                    // is still written, just with no properties.
                    ESimpleAttributeSet paraAttrs = formatAttrs != null && formatAttrs.length > 0 ? new ESimpleAttributeSet(formatAttrs) : new ESimpleAttributeSet(CharCodes.emptyShorts);
                    this.writeParaProperties(element, paraAttrs, false);
                    this.addRevisionStart(element, rev[i * 4], BookmarkSupport.formatLong(styleManager.getRevisionTime(rev, i)), 12);

                    short[] attrs = attrSet.getAttributes(this.context);
                    if (attrSet instanceof Element2) {
                        attrs = ((Element2) attrSet).getAttributesForFC(this.context);
                    }

                    // The current attributes, the stored format attributes and the base attributes
                    // are merged, so the revision end carries the full resulting formatting.
                    short[] merged = AttributeUtil.mergeAttributes(attrs, formatAttrs, this.baseAttributes.getAttributes(this.context), this.context);
                    this.writeParaProperties(element, new ESimpleAttributeSet(merged), false);
                    this.addRevisionEnd(element, this.revisionSpanIndex);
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
            long fieldStart = field.startPosition;
            // Inside a field that is not exported, except types 87, 124, 125 and 126, only result
            // text (mark type 20) is written, and code text is dropped.
            if (!BookmarkSupport.isFieldCode(field.fieldType)) {
                CommentField current = this.borderState;
                int fieldType = current.fieldType;
                if (fieldType != 87 && fieldType != 124 && fieldType != 125 && fieldType != 126) {
                    if (current.phase == 20) {
                        this.writeCharByStyle(element, elem2, offset, text);
                        return;
                    }
                    return;
                }
            }
            CommentField current = this.borderState;
            int markType = current.phase;
            if (markType == 19) {
                if (BookmarkSupport.isTextField(current.fieldType)) {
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
                        target.codeText = target.codeText.concat(rest);
                    } else {
                        CommentField target = this.borderState;
                        target.codeText = target.codeText.concat(text);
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
                    target.codeText = target.codeText.concat(text);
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
                                shouldExport = shapeObj.getRotateAngle() == 0.0F && FcShapeLayout.getConvertType(shapeObj) == 3;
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
            String addr = this.borderState.codeText.trim();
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
            this.addHyperlinkElement(ValueParser.formatIndexed("hyperId", this.hyperIdCounter++), this.basePath, null, null, null, null, null, false, false, false, addr);
            this.addRegionStart(this.borderState.element, this.basePath, ExportConstants.linkTargets[2], ExportConstants.linkTargets[2]);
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

	protected AttributeSet2 baseStyleSet;

	
	public Element rootElement2;

	/**
	 * 写单元格信息
	 * @param parent
	 * @param sheet
	 * @param row
	 * @param col
	 * @param start
	 * @param lastColumn
	 * @param rowHeight
	 * @param backgroundColor
	 * @param horiAlign
	 * @param textLeftIndent
	 * @param textRightIndent
	 * @param merge
	 * @param width
	 * @param sizeX
	 * @param sizeY
	 * @param sizeZ
	 * @param vLineType
	 * @param vLineWidth
	 * @param vLineColor
	 */
	private void writeCellProperties(Element parent, Worksheet sheet,
			int row, int col, int start, int lastColumn, int rowHeight, int backgroundColor,
			DCellAttr horiAlign, boolean textLeftIndent, boolean textRightIndent, int[] merge,
			DCellAttr width, int sizeX, float sizeY, Color sizeZ, int vLineType, float vLineWidth,
			Color vLineColor) {
		Element cellElement;

		try {
			//[s] 单元格属性
			// 添加 单元格属性 元素
			cellElement = parent.addElement(new QName("单元格属性_41B7", this.textNamespace));

			/**
			 * [s] 单元格宽度
			 */
			int extAttrIndex = sheet.getExtAttrIndex(row, col, 16265);
			// A width of Integer.MAX_VALUE or below 1 means no width is set, and then no width
			// element is written.
			int widthValue;
			String widthAttrName;

			if (extAttrIndex != Integer.MAX_VALUE && extAttrIndex > 0) {
				Element widthElement = cellElement.addElement(new QName("宽度_41A1", this.textNamespace));
				// textLeftIndent picks the form of the width: false writes an absolute length,
				// true writes a relative value.
				if (!textLeftIndent) {
					widthAttrName = "绝对值_41A2";
					// The absolute width is converted first and capped at 1584000, which is
					// written as "1584.0".
					extAttrIndex = BookmarkSupport.convertUnit(extAttrIndex);
					if (extAttrIndex > 1584000) {
						extAttrIndex = 1584000;
					}

					widthValue = extAttrIndex;
				} else {
					widthAttrName = "相对值_41A3";
					// The relative width is written unconverted and capped at 100000, which is
					// written as "100.0".
					if (extAttrIndex > 100000) {
						extAttrIndex = 100000;
					}

					widthValue = extAttrIndex;
				}

				// Every number in this cell is written as its stored value divided by 1000, so
				// 12500 becomes "12.5".
				widthElement.addAttribute(widthAttrName, Float.toString((float) widthValue / 1000.0F));
			}
			/**
			 * [e]
			 */

			/**
			 *  写入单元格边距
			 */
			// 添加 单元格边距 元素
			Element marginElement = cellElement.addElement(new QName("单元格边距_41A4", this.textNamespace));
			// When this extended attribute is 0, margins come from the cell's own indents; any
			// indent the cell does not set is written as "0".
			if (sheet.getExtAttrIndex(row, col, 16267) == 0) {
				marginElement.addAttribute("左_C608", horiAlign.hasLeftIndent ?
						Float.toString((float) BookmarkSupport.convertUnit(horiAlign.leftIndent) / 1000.0F) : "0");
				marginElement.addAttribute("上_C609", horiAlign.hasTopIndent ?
						Float.toString((float) BookmarkSupport.convertUnit(horiAlign.topIndent) / 1000.0F) : "0");
				marginElement.addAttribute("右_C60A", horiAlign.hasRightIndent ?
						Float.toString((float) BookmarkSupport.convertUnit(horiAlign.rightIndent) / 1000.0F) : "0");
				marginElement.addAttribute("下_C60B", horiAlign.hasBottomIndent ?
						Float.toString((float) BookmarkSupport.convertUnit(horiAlign.bottomIndent) / 1000.0F) : "0");
			} else if (merge != null && merge.length > 0) {
				// A non-empty merge array must hold four entries, read as top, left, bottom, right
				// at indices 0 to 3, and these are not converted. A null or empty array writes an
				// empty margin element.
				marginElement.addAttribute("左_C608", Float.toString((float) merge[1] / 1000.0F));
				marginElement.addAttribute("上_C609", Float.toString((float) merge[0] / 1000.0F));
				marginElement.addAttribute("右_C60A", Float.toString((float) merge[3] / 1000.0F));
				marginElement.addAttribute("下_C60B", Float.toString((float) merge[2] / 1000.0F));
			}

			// 写入单元格边框
			this.writeBorders(cellElement, horiAlign, width, row, col, row + rowHeight, col + backgroundColor,
					start,lastColumn, textRightIndent, sizeX, sizeY, sizeZ, vLineType, vLineWidth, vLineColor);

			// 写入单元格背景的信息
			this.writeFillAttr(cellElement, horiAlign);
			int index;
			//单元格对齐方式
			if (horiAlign.hasVerAlign) {
				index = horiAlign.verAlign;
				// The cell's own vertical alignment takes precedence over the one in width. Any
				// index outside VERTICAL_ALIGNS falls back to entry 0, so the element is always
				// written.
				if (index >= ExportConstants.VERTICAL_ALIGNS.length || index < 0) {
					index = 0;
				}
			} else if (width.hasVerAlign) {
				index = width.verAlign;
				if (index >= ExportConstants.VERTICAL_ALIGNS.length || index < 0) {
					index = 0;
				}
			} else {
				index = 0;
			}

			cellElement.addElement(new QName("垂直对齐方式_41A5", this.textNamespace)).addText(ExportConstants.VERTICAL_ALIGNS[index]);
			//单元格跨行
			if (rowHeight > 1) {
				cellElement.addElement(new QName("跨行_41A6", this.textNamespace)).addText(Integer.toString(rowHeight));
			}
			// 单元格跨列
			if (backgroundColor > 1) {
				cellElement.addElement(new QName("跨列_41A7", this.textNamespace))
						.addText(Integer.toString(backgroundColor));
			}
			//单元格自动换行
			cellElement.addElement(new QName("是否自动换行_41A8", this.textNamespace))
					.addText(Boolean.toString(horiAlign.setWrap && horiAlign.isWrap));
			//单元格适应文字
			cellElement.addElement(new QName("是否适应文字_41A9", this.textNamespace))
					.addText(Boolean.toString(horiAlign.setFit && horiAlign.isFit));
			if (horiAlign.hasTextDirection) {
				index = horiAlign.textDirection;
				// Only directions 0 to 4 are written, so TEXT_DIRECTIONS needs at least five
				// entries. Any other value leaves the element out.
				if (index >= 0 && index < 5) {
					cellElement.addElement(new QName("文字排列方向_41AA", this.textNamespace))
							.addText(ExportConstants.TEXT_DIRECTIONS[horiAlign.textDirection]);
				}
			}
			//[e] 单元格属性
		} catch (Exception e) {
			// If anything fails, the exception is logged and not rethrown. Elements already added
			// stay in parent, so a cell can be left partly written.
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * 写入单元格边框
	 *
	 * @param cellElement
	 * @param cellAttr
	 * @param baseStyleAttr
	 */
	private void writeBorders(Element cellElement, DCellAttr cellAttr, DCellAttr baseStyleAttr, int startRow, int startCol,
							  int endRow, int endCol, int lastRow, int lastCol,
							  boolean forceBorders, int hLineType, float hLineWidth, Color hLineColor, int vLineType, float vLineWidth, Color vLineColor) {
		// The border element is always added, even when no edge gets a line.
		Element borderElement = cellElement.addElement(new QName("边框_4133", this.textNamespace));
		Element lineElement;
		Color lineColor;
		int lineType;
		//左边框
		if (cellAttr.hasLeftB && cellAttr.lbType != -1) {
			lineElement = borderElement.addElement(new QName("左_C613", this.borderNamespace));
			lineType = cellAttr.lbType;
			lineColor = cellAttr.lbColor;
			float lineWidth = cellAttr.lbWidth;
			this.writeLineAttrs(lineElement, lineType, lineColor, lineWidth);
		} else if (startCol != 0 || forceBorders) {
			if (vLineType != -2) {
				lineElement = borderElement.addElement(new QName("左_C613", this.borderNamespace));
				this.writeLineAttrs(lineElement, vLineType, vLineColor, vLineWidth);
			}
		} else if (baseStyleAttr.hasLeftB && baseStyleAttr.lbType != -2) {
			lineElement = borderElement.addElement(new QName("左_C613", this.borderNamespace));
			lineType = baseStyleAttr.lbType;
			lineColor = baseStyleAttr.lbColor;
			float lineWidth = baseStyleAttr.lbWidth;
			this.writeLineAttrs(lineElement, lineType, lineColor, lineWidth);
		}
        //上边框
		if (cellAttr.hasTopB && cellAttr.tbType != -1) {
			lineElement = borderElement.addElement(new QName("上_C614", this.borderNamespace));
			lineType = cellAttr.tbType;
			lineColor = cellAttr.tbColor;
			float lineWidth = cellAttr.tbWidth;
			this.writeLineAttrs(lineElement, lineType, lineColor, lineWidth);
		} else if (startRow != 0 || forceBorders) {
			if (hLineType != -2) {
				lineElement = borderElement.addElement(new QName("上_C614", this.borderNamespace));
				this.writeLineAttrs(lineElement, hLineType, hLineColor, hLineWidth);
			}
		} else if (baseStyleAttr.hasTopB && baseStyleAttr.tbType != -2) {
			lineElement = borderElement.addElement(new QName("上_C614", this.borderNamespace));
			lineType = baseStyleAttr.tbType;
			lineColor = baseStyleAttr.tbColor;
			float lineWidth = baseStyleAttr.tbWidth;
			this.writeLineAttrs(lineElement, lineType, lineColor, lineWidth);
		}
		//右边框
		if (cellAttr.hasRightB && cellAttr.rbType != -1) {
			lineElement = borderElement.addElement(new QName("右_C615", this.borderNamespace));
			lineType = cellAttr.rbType;
			lineColor = cellAttr.rbColor;
			float lineWidth = cellAttr.rbWidth;
			this.writeLineAttrs(lineElement, lineType, lineColor, lineWidth);
		} else if (endCol == lastCol && !forceBorders) {
			if (baseStyleAttr.hasRightB && baseStyleAttr.rbType != -2) {
				lineElement = borderElement.addElement(new QName("右_C615", this.borderNamespace));
				lineType = baseStyleAttr.rbType;
				lineColor = baseStyleAttr.rbColor;
				float lineWidth = baseStyleAttr.rbWidth;
				this.writeLineAttrs(lineElement, lineType, lineColor, lineWidth);
			}
		} else {
			lineElement = borderElement.addElement(new QName("右_C615", this.borderNamespace));
			this.writeLineAttrs(lineElement, vLineType, vLineColor, vLineWidth);
		}
		//下边框
		if (cellAttr.hasBottomB && cellAttr.bbType != -1) {
			lineElement = borderElement.addElement(new QName("下_C616", this.borderNamespace));
			lineType = cellAttr.bbType;
			lineColor = cellAttr.bbColor;
			float lineWidth = cellAttr.bbWidth;
			this.writeLineAttrs(lineElement, lineType, lineColor, lineWidth);
		} else if (endRow == lastRow && !forceBorders) {
			if (baseStyleAttr.hasBottomB && baseStyleAttr.bbType != -2) {
				lineElement = borderElement.addElement(new QName("下_C616", this.borderNamespace));
				lineType = baseStyleAttr.bbType;
				lineColor = baseStyleAttr.bbColor;
				float lineWidth = baseStyleAttr.bbWidth;
				this.writeLineAttrs(lineElement, lineType, lineColor, lineWidth);
			}
		} else {
			lineElement = borderElement.addElement(new QName("下_C616", this.borderNamespace));
			this.writeLineAttrs(lineElement, hLineType, hLineColor, hLineWidth);
		}
        //对角线1
		if (cellAttr.hasLTopB && cellAttr.ltbType != -1) {
			lineElement = borderElement.addElement(new QName("对角线1_C617", this.borderNamespace));
			lineType = cellAttr.ltbType;
			lineColor = cellAttr.ltbColor;
			float lineWidth = cellAttr.ltbWidth;
			this.writeLineAttrs(lineElement, lineType, lineColor, lineWidth);
		} else if (baseStyleAttr.hasLTopB && baseStyleAttr.ltbType != -2) {
			lineElement = borderElement.addElement(new QName("对角线1_C617", this.borderNamespace));
			lineType = baseStyleAttr.ltbType;
			lineColor = baseStyleAttr.ltbColor;
			float lineWidth = baseStyleAttr.ltbWidth;
			this.writeLineAttrs(lineElement, lineType, lineColor, lineWidth);
		}
        //对角线2
		if (cellAttr.hasRTopB && cellAttr.rtbType != -1) {
			lineElement = borderElement.addElement(new QName("对角线2_C618", this.borderNamespace));
			lineType = cellAttr.rtbType;
			lineColor = cellAttr.rtbColor;
			float lineWidth = cellAttr.rtbWidth;
			this.writeLineAttrs(lineElement, lineType, lineColor, lineWidth);
		} else if (baseStyleAttr.hasRTopB && baseStyleAttr.rtbType != -2) {
			lineElement = borderElement.addElement(new QName("对角线2_C618", this.borderNamespace));
			lineType = baseStyleAttr.rtbType;
			lineColor = baseStyleAttr.rtbColor;
			float lineWidth = baseStyleAttr.rtbWidth;
			this.writeLineAttrs(lineElement, lineType, lineColor, lineWidth);
		}

	}

	/**
	 * 这里着重处理属性普通 textproperty 的字体
	 * @param parent
	 * @param attrs
	 * @param otherElement
	 * @param relativeSize
	 */
	private void writeFont(Element parent, short[] attrs, Element otherElement, int relativeSize) {
		try {
			// An attribute is written only if its id is present in attrs. Absent ids produce no
			// element, not a default value.
			ESimpleAttributeSet attrSet = new ESimpleAttributeSet(attrs);
			boolean hasLatinName = AttributeUtil.hasAttr(attrs, 106);
			String latinName = null;
			String asiaName = null;
			boolean hasFontAttr = false;
			if (hasLatinName) {
				latinName = styleManager.getLatinNameForFC(attrSet);
				hasFontAttr = true;
			}

			boolean hasAsiaName = AttributeUtil.hasAttr(attrs, 107);
			if (hasAsiaName) {
				asiaName = styleManager.getAsiaNameForFC(attrSet);
				hasFontAttr = true;
			}

			String latinDraw = null;
			boolean hasScript = AttributeUtil.hasAttr(attrs, -58);
			if (hasScript) {
				// The flag is the inverse of isFarEastScript, so a far-east script writes "false".
				latinDraw = Boolean.toString(!styleManager.isFarEastScript(attrSet));
				hasFontAttr = true;
			}

			String fontSize = null;
			boolean hasFontSize = AttributeUtil.hasAttr(attrs, -304);
			if (hasFontSize) {
				fontSize = Float.toString(styleManager.getFontSize(attrSet));
				hasFontAttr = true;
			}

			String fontColor = null;
			String relativeSizeText = null;
			Color color;
			// With docType 2, the font color is resolved against baseStyleSet and the relative
			// size is written when above 0. Any other docType writes only an explicit color
			// attribute.
			if (this.docType == 2) {
				color = this.getUnderlineOrFontColor(attrSet, this.baseStyleSet, false);
				if (color != null) {
					fontColor = ValueParser.colorToString(color);
					hasFontAttr = true;
				}
				if (relativeSize > 0) {
					relativeSizeText = Integer.toString(relativeSize);
					hasFontAttr = true;
				}
			} else {
				boolean hasFontColor = AttributeUtil.hasAttr(attrs, -303);
				if (hasFontColor) {
					fontColor = ValueParser.colorToString(styleManager.getFontColor(attrSet));
					hasFontAttr = true;
				}
			}

			Element child;
			// The font element is added only if at least one of its attributes was found, so it
			// never appears empty.
			if (hasFontAttr) {
				child = parent.addElement(new QName("字体_4128", this.textNamespace));
				if (latinName != null) {
					child.addAttribute("西文字体引用_4129", this.getFontRef(latinName));
				}

				if (asiaName != null) {
					child.addAttribute("中文字体引用_412A", this.getFontRef(asiaName));
				}

				if (latinDraw != null) {
					child.addAttribute("是否西文绘制_412C", latinDraw);
				}

				if (fontSize != null) {
					child.addAttribute("字号_412D", fontSize);
				}

				if (relativeSizeText != null) {
					child.addAttribute("相对字号_412E", relativeSizeText);
				}

				if (fontColor != null) {
					child.addAttribute("颜色_412F", fontColor);
				}
			}

			boolean hasBold = AttributeUtil.hasAttr(attrs, -306);
			if (hasBold) {
				parent.addElement(new QName("是否粗体_4130", this.textNamespace))
						.addText(Boolean.toString(styleManager.isBold(attrSet)));
			}

			boolean hasItalic = AttributeUtil.hasAttr(attrs, -305);
			if (hasItalic) {
				parent.addElement(new QName("是否斜体_4131", this.textNamespace))
						.addText(Boolean.toString(styleManager.isItalic(attrSet)));
			}

			boolean hasStrike = AttributeUtil.hasAttr(attrs, -298);
			int typeIndex;
			if (hasStrike) {
				typeIndex = styleManager.getStrikeType(attrSet);
				// Out-of-range strike, caps and script types are written as entry 0 of their table
				// rather than left out.
				if (typeIndex < 0 || typeIndex > 2) {
					typeIndex = 0;
				}

				parent.addElement(new QName("删除线_4135", this.textNamespace)).addText(ExportConstants.STRIKE_TYPES[typeIndex]);
			}

			boolean hasUnderline = AttributeUtil.hasAttr(attrs, -301);
			if (hasUnderline) {
				typeIndex = styleManager.getUnderlineType(attrSet);
				// Underline types outside 0 to 17 write no underline element at all.
				if (typeIndex >= 0 && typeIndex < 18) {
					child = parent.addElement(new QName("下划线_4136", this.textNamespace));
					this.writeBorderStyle(child, typeIndex);
					String underlineColor;
					// With docType 2, a color is resolved when either attribute -299 or -266 is
					// present. Otherwise only an explicit -299 color is written.
					if (this.docType == 2
							&& (AttributeUtil.hasAttr(attrs, -299) || AttributeUtil.hasAttr(attrs, -266))) {
						Color lineColor = this.getUnderlineOrFontColor(attrSet, this.baseStyleSet, true);
						if (lineColor != null) {
							underlineColor = ValueParser.colorToString(lineColor);
							child.addAttribute("颜色_412F", underlineColor);
						}
					} else if (AttributeUtil.hasAttr(attrs, -299)) {
						underlineColor = ValueParser.colorToString(styleManager.getUnderlineColor(attrSet));
						child.addAttribute("颜色_412F", underlineColor);
					}

					if (typeIndex == 1) {
						child.addAttribute("是否字下划线_4139", "true");
					}
				}
			}

			boolean hasEmphasis = AttributeUtil.hasAttr(attrs, -279);
			if (hasEmphasis) {
				// The emphasis index is clamped to 0 or 1. The per-character flag is always "true"
				// whenever emphasis is present.
				typeIndex = styleManager.hasEmphasisMark(attrSet);
				if (typeIndex < 0 || typeIndex > 1) {
					typeIndex = 0;
				}

				child = parent.addElement(new QName("着重号_413A", this.textNamespace));
				child.addAttribute("类型_413B", ExportConstants.EMPHASIS_TYPES[typeIndex]);
				child.addAttribute("是否字着重号_413C", "true");
			}

			boolean hasHidden = AttributeUtil.hasAttr(attrs, -294);
			if (hasHidden) {
				parent.addElement(new QName("是否隐藏文字_413D", this.textNamespace))
						.addText(Boolean.toString(styleManager.isHidden(attrSet)));
			}

			boolean hasDecorate = AttributeUtil.hasAttr(attrs, -296);
			if (hasDecorate) {
				int decorateType = styleManager.getDecorateType(attrSet);
				// All three decoration elements are always written together. Type 2 is hollow, 1
				// is shadow, 3 is both, 8 and 4 pick EMBOSS_TYPES entries 1 and 0, and anything
				// else writes all three off with entry 2.
				if (decorateType == 2) {
					parent.addElement(new QName("是否空心_413E", this.textNamespace)).addText("true");
					parent.addElement(new QName("浮雕_413F", this.textNamespace)).addText(ExportConstants.EMBOSS_TYPES[2]);
					parent.addElement(new QName("是否阴影_4140", this.textNamespace)).addText("false");
				} else if (decorateType == 1) {
					parent.addElement(new QName("是否空心_413E", this.textNamespace)).addText("false");
					parent.addElement(new QName("浮雕_413F", this.textNamespace)).addText(ExportConstants.EMBOSS_TYPES[2]);
					parent.addElement(new QName("是否阴影_4140", this.textNamespace)).addText("true");
				} else if (decorateType == 3) {
					parent.addElement(new QName("是否空心_413E", this.textNamespace)).addText("true");
					parent.addElement(new QName("浮雕_413F", this.textNamespace)).addText(ExportConstants.EMBOSS_TYPES[2]);
					parent.addElement(new QName("是否阴影_4140", this.textNamespace)).addText("true");
				} else if (decorateType == 8) {
					parent.addElement(new QName("是否空心_413E", this.textNamespace)).addText("false");
					parent.addElement(new QName("浮雕_413F", this.textNamespace)).addText(ExportConstants.EMBOSS_TYPES[1]);
					parent.addElement(new QName("是否阴影_4140", this.textNamespace)).addText("false");
				} else if (decorateType == 4) {
					parent.addElement(new QName("是否空心_413E", this.textNamespace)).addText("false");
					parent.addElement(new QName("浮雕_413F", this.textNamespace)).addText(ExportConstants.EMBOSS_TYPES[0]);
					parent.addElement(new QName("是否阴影_4140", this.textNamespace)).addText("false");
				} else {
					parent.addElement(new QName("是否空心_413E", this.textNamespace)).addText("false");
					parent.addElement(new QName("浮雕_413F", this.textNamespace)).addText(ExportConstants.EMBOSS_TYPES[2]);
					parent.addElement(new QName("是否阴影_4140", this.textNamespace)).addText("false");
				}
			}

			boolean hasCaps = AttributeUtil.hasAttr(attrs, -295);
			if (hasCaps) {
				int capsType = styleManager.getCapsType(attrSet);
				if (capsType < 0 || capsType > 2) {
					capsType = 0;
				}

				parent.addElement(new QName("醒目字体类型_4141", this.textNamespace)).addText(ExportConstants.CAPS_TYPES[capsType]);
			}

			boolean hasPosition = AttributeUtil.hasAttr(attrs, -292);
			int valueType;
			float value;
			if (hasPosition) {
				valueType = styleManager.getCharPositionType(attrSet);
				value = styleManager.getCharPosition(attrSet);
				if (valueType == 2) {
					// Position type 2 is stored as a magnitude and written negated, so 3.0 becomes
					// "-3.0".
					value = -value;
				}

				Branch positionBranch = parent.addElement(new QName("位置_4142", this.textNamespace));
				positionBranch.addElement(new QName("偏移量_4126", this.textNamespace)).addText(Float.toString(value));
				// The scale is always written as "100", whatever the source holds.
				positionBranch.addElement(new QName("缩放量_4127", this.textNamespace)).addText("100");
			}

			boolean hasScriptType = AttributeUtil.hasAttr(attrs, -297);
			if (hasScriptType) {
				valueType = styleManager.getScriptType(attrSet);
				if (valueType < 0 || valueType > 2) {
					valueType = 0;
				}

				parent.addElement(new QName("上下标类型_4143", this.textNamespace)).addText(ExportConstants.SCRIPT_TYPES[valueType]);
			}

			boolean hasZoom = AttributeUtil.hasAttr(attrs, -290);
			if (hasZoom) {
				parent.addElement(new QName("缩放_4144", this.textNamespace))
						.addText(Integer.toString((int) (styleManager.getCharZoom(attrSet) * 100.0F)));
			}

			boolean hasCharSpace = AttributeUtil.hasAttr(attrs, -293);
			if (hasCharSpace) {
				valueType = styleManager.getCharSpaceType(attrSet);
				value = styleManager.getCharSpace(attrSet);
				// Character spacing type 2 is negated the same way as position.
				if (valueType == 2) {
					value = -value;
				}

				parent.addElement(new QName("字符间距_4145", this.textNamespace)).addText(Float.toString(value));
			}

			boolean hasAutoSpace = AttributeUtil.hasAttr(attrs, -288);
			if (hasAutoSpace) {
				parent.addElement(new QName("调整字间距_4146", this.textNamespace))
						.addText(Float.toString(styleManager.getAutoSpaceFontSize(attrSet)));
			}

			boolean hasSnapToGrid = AttributeUtil.hasAttr(attrs, -289);
			if (hasSnapToGrid) {
				parent.addElement(new QName("是否字符对齐网格_4147", this.textNamespace))
						.addText(Boolean.toString(styleManager.isCharSnapToGrid(attrSet)));
			}

		} catch (Exception e) {
			// As in writeCell, a failure is only logged, and elements already added to parent
			// remain.
			FcShapeLayout.logException(e);
		}
	}

    private int[] bookmarkPositions;

    private boolean bookmarkOpen;

    private Vector<FontInfo> fontList;

    public Element cellStyleRoot;

    private boolean isLastParagraph;

    public ShapeXmlExporter fieldHandler;

    private CellAttrSource libSet;

    private int nextId;

    private IntList charStyles;

    private IntList paraStyles;

    private void writeTable(Element parent, Object[] elements, EXMLWriter writer) {
        try {
            int sheetId = ShortTableSearch.findValue(((Element2) elements[0]).getOtherAttr(), 16048);
            if (sheetId < 0 || sheetId > this.cellStore.getColumnCount(89)) {
                return;
            }
            Object sheetRef = this.cellStore.getCellObjectForFC(89, sheetId);
            if (!(sheetRef instanceof Table)) {
                return;
            }
            Table table = (Table) sheetRef;
            if ((docContext == null) || (docContext.getDocumentInfo() == null)) {
                return;
            }
            Worksheet sheetOfTable = this.docContext.getDocumentInfo().getSheet(table.getSheetID());
            if (sheetOfTable == null) {
                return;
            }
            DoorsSheet auxSheet = sheetOfTable.getAuxSheet();
            if (auxSheet == null) {
                return;
            }
            if (this.libSet == null) {
                this.libSet = this.docContext.getDocumentInfo().getLibSet();
            }
            Vector merges = sheetOfTable.getMergeVector();
            if (merges != null) {
                merges = (Vector) merges.clone();
            }
            int count = table.getRowCount();
            int columnCount = table.getColCount() - 1;
            Element tableElem = parent.addElement(new QName("\u6587\u5b57\u8868_416C", this.textNamespace));
            if (writer != null) {
                writer.writeBeginElement(tableElem);
            }

            /*
             * Block B: table borders and repeat settings from the aux sheet
             */
            AttributeSet2 tableAttrSet2 = ((Element2) elements[0]).getAttributes();
            int[] maxNo = BookmarkSupport.getCellPadding(auxSheet);
            DCellAttr cellAttr = this.libSet.getCellAttr(sheetOfTable.getAttrIndex());
            if (cellAttr == null) {
                cellAttr = BookmarkSupport.getDefaultAttr(auxSheet);
            }
            DCellAttr cellAttr2 = cellAttr;
            // -2 表示未设置该边框
            int topStyle = -2;
            float topWidth = 0.0F;
            Color topColor = null;
            Integer topStyleObj = (Integer) auxSheet.getCellObjectForFC(203, 18);
            if ((topStyleObj != null) && (topStyleObj.intValue() != -2)) {
                topStyle = topStyleObj;
                Integer topColorObj = (Integer) auxSheet.getCellObjectForFC(203, 19);
                if (topColorObj != null) {
                    topColor = TableUtils.toColor(topColorObj);
                }
                Float topWidthObj = (Float) auxSheet.getCellObjectForFC(203, 20);
                if (topWidthObj != null) {
                    topWidth = topWidthObj;
                }
            }
            int bottomStyle = -2;
            float bottomWidth = 0.0F;
            Color bottomColor = null;
            Integer bottomStyleObj = (Integer) auxSheet.getCellObjectForFC(203, 21);
            if ((bottomStyleObj != null) && (bottomStyleObj.intValue() != -2)) {
                bottomStyle = bottomStyleObj;
                Integer bottomColorObj = (Integer) auxSheet.getCellObjectForFC(203, 22);
                if (bottomColorObj != null) {
                    bottomColor = TableUtils.toColor(bottomColorObj);
                }
                Float bottomWidthObj = (Float) auxSheet.getCellObjectForFC(203, 23);
                if (bottomWidthObj != null) {
                    bottomWidth = bottomWidthObj;
                }
            }
            Integer repeatObj = (Integer) auxSheet.getCellObjectForFC(203, 0);
            boolean headerRepeat = (repeatObj != null) && (repeatObj.intValue() != 0);
            Element tableElem3 = createCellElement(tableElem, auxSheet, sheetOfTable, maxNo, tableAttrSet2, table, cellAttr2, columnCount, topStyle, topWidth, topColor, bottomStyle, bottomWidth, bottomColor, repeatObj);
            if (writer != null) {
                writer.write(tableElem3);
                tableElem3.detach();
            }
            boolean headerRowRepeat = Integer.valueOf(1).equals(auxSheet.getCellObjectForFC(203, 12));

            /*
             * Block C: dump every row/cell, honoring merges
             */
            for (int r = 0; r < count; r++) {
                Element rowElem = tableElem.addElement(new QName("\u884c_41CD", this.textNamespace));
                writeRowAttrs(rowElem, r, sheetOfTable);
                int preRowEnd = BookmarkSupport.getRowColumnEnd(r, columnCount, sheetOfTable);
                boolean started = false;
                int mergedNum = 0;
                int c3 = 0;
                while (c3 < columnCount) {
                    CellModel fc = sheetOfTable.getCell(r, c3);
                    if (fc == null || !(TableUtils.getCellElement(sheetOfTable, r, c3) instanceof ComposeElement) || c3 >= preRowEnd) {
                        if (!started) {
                            // 首个内容单元格之前的合并单元格不计入前导空单元格数
                            c3++;
                            if (fc != null && this.libSet.getCellAttr(fc.getAttrIndex()) != null && this.libSet.getCellAttr(fc.getAttrIndex()).isMerge) {
                                mergedNum++;
                            }
                            continue;
                        }
                        if (fc != null && c3 < preRowEnd) {
                            c3++;
                            continue;
                        }
                        addCellSpanAttr(rowElem, columnCount - c3);
                        break;
                    }
                    if (!started) {
                        int addSizeNum = c3 - mergedNum;
                        if (addSizeNum > 0) {
                            addCellSpanAttr(rowElem, addSizeNum);
                        }
                        started = true;
                    }
                    DCellAttr tableCellAttr = this.libSet.getCellAttr(fc.getAttrIndex());
                    if (tableCellAttr == null) {
                        tableCellAttr = new DCellAttr();
                    }
                    if (merges != null && tableCellAttr.setMerge && tableCellAttr.isMerge) {
                        /*
                         * Merge
                         */
                        boolean isMerged = false;
                        int mergeNum = merges.size();
                        for (int mg = 0; mg < mergeNum; mg++) {
                            BasicRange br = (BasicRange) merges.get(mg);
                            if (br != null && c3 == br.getStartColumn()) {
                                int mc = br.getColumnCount();
                                int ms = br.getStartRow();
                                int me = br.getEndRow();
                                if (r == ms) {
                                    // 合并区域的下边框取自其末行单元格
                                    CellModel tableCell = sheetOfTable.getCell(me, c3);
                                    if (tableCell != null) {
                                        DCellAttr tableCellAttr2 = this.libSet.getCellAttr(tableCell.getAttrIndex());
                                        if (tableCellAttr2 != null) {
                                            tableCellAttr = (DCellAttr) tableCellAttr.clone();
                                            tableCellAttr.hasBottomB = tableCellAttr2.hasBottomB;
                                            tableCellAttr.bbColor = tableCellAttr2.bbColor;
                                            tableCellAttr.bbType = tableCellAttr2.bbType;
                                            tableCellAttr.bbWidth = tableCellAttr2.bbWidth;
                                        }
                                    }
                                    DCellAttr mattr = BookmarkSupport.getMergedAttr(tableCellAttr, this.libSet, sheetOfTable, r, br.getEndColumn());
                                    writeCell(rowElem, auxSheet, sheetOfTable, r, c3, count, preRowEnd, br.getRowCount(), mc, mattr, headerRowRepeat, headerRepeat, maxNo, cellAttr2, topStyle, topWidth, topColor, bottomStyle, bottomWidth, bottomColor);
                                    c3 += mc;
                                    if (ms == me) {
                                        merges.remove(mg);
                                    }
                                } else if (r > ms && r < me) {
                                    c3 += mc;
                                } else if (r == me) {
                                    c3 += mc;
                                    merges.remove(mg);
                                } else {
                                    continue;
                                }
                                isMerged = true;
                                break;
                            }
                        }
                        if (!isMerged) {
                            DCellAttr outputAttr = (DCellAttr) tableCellAttr.clone();
                            outputAttr.isMerge = false;
                            outputAttr.setMerge = false;
                            writeCell(rowElem, auxSheet, sheetOfTable, r, c3, count, preRowEnd, 1, 1, outputAttr, headerRowRepeat, headerRepeat, maxNo, cellAttr2, topStyle, topWidth, topColor, bottomStyle, bottomWidth, bottomColor);
                            c3++;
                        }
                    } else {
                        writeCell(rowElem, auxSheet, sheetOfTable, r, c3, count, preRowEnd, 1, 1, tableCellAttr, headerRowRepeat, headerRepeat, maxNo, cellAttr2, topStyle, topWidth, topColor, bottomStyle, bottomWidth, bottomColor);
                        c3++;
                    }
                }
                if (rowElem.nodeCount() < 2) {
                    addCellSpanAttr(rowElem, 1);
                }
                if (writer != null) {
                    writer.write(rowElem);
                    rowElem.detach();
                }
            }
            if (writer != null) {
                writer.writeEndElement(tableElem);
                writer.flush();
                tableElem.detach();
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void writeCell(Element tableElem, DoorsSheet store, Worksheet sheet, int rowIndex, int columnIndex, int rcount, int columnCount, int rowSpan, int columnSpan, DCellAttr cellAttr, boolean isMergeCell, boolean isExport, int[] maxAttrNo, DCellAttr cellAttr2, int topBBType, float topBBWidth, Color topBBColor, int bottomBBType, float bottomBBWidth, Color bottomBBColor) throws Exception {
        Element cellElem = tableElem.addElement(new QName("\u5355\u5143\u683c_41BE", this.textNamespace));
        writeCellProperties(cellElem, sheet, rowIndex, columnIndex, rcount, columnCount, rowSpan, columnSpan, cellAttr, isMergeCell, isExport, maxAttrNo, cellAttr2, topBBType, topBBWidth, topBBColor, bottomBBType, bottomBBWidth, bottomBBColor);
        Object ef = TableUtils.getCellElement(sheet, rowIndex, columnIndex);
        if ((ef instanceof BasicRange) && store != null) {
            BasicRange rangeRef = (BasicRange) ef;
            int startRow = rangeRef.getStartRow();
            int endRow = startRow + rangeRef.getRowCount();
            while (startRow < endRow) {
                writeParagraph(cellElem, store.getSingleRowObjectForFC(startRow), store.getColumnCount(startRow), null, null);
                startRow++;
            }
        }
    }

    private void writeBookmarkEnd(Element parent, long position) {
        if ((this.endOffsets != null) && (this.endOffsets.size() > 0)) {
            int idx = 0;
            while (idx < this.endOffsets.size()) {
                long pos1 = this.endOffsets.elementAt(idx);
                if (position == pos1) {
                    addRegionEnd(parent, false, this.bookmarkNames.get(idx));
                    removeRevisionEntry(0, idx, false);
                } else {
                    idx++;
                }
            }
        }
    }

    private Element processFieldText(Element parent, Element2 elem, long position, String txt) throws Exception {
        int annotation;
        Element actualParent = parent;
        if (this.fieldIndex >= this.fieldOffsets.size()) {
            this.bulletSetFlag = false;
            writeCharByStyle(parent, elem, position, txt);
            return parent;
        }
        long pos = this.fieldOffsets.elementAt(this.fieldIndex);
        if (position == pos) {
            writeRangeMarks(parent, position);
            int fieldtype = this.equationIndex.get(this.fieldIndex);
            int fidx = this.charPositions.get(this.fieldIndex);
            boolean bold = this.boldFlags.elementAt(this.fieldIndex);
            if (fieldtype == 19) {
                this.endIndex++;
                CommentField cf = new CommentField();
                this.borderState = cf;
                cf.fieldType = fidx;
                cf.phase = 19;
                cf.startPosition = position;
                this.fieldStack.addElement(cf);
                if ((BookmarkSupport.isFieldCode(this.borderState.fieldType)) || ((annotation = this.borderState.fieldType) == 87) || (annotation == 124) || (annotation == 125) || (annotation == 126) || (annotation == 46)) {
                    this.borderState.element = parent;
                    if ((this.fieldActive) && (this.borderState.fieldType == 66)) {
                        // skip
                    } else {
                        int number = this.borderState.fieldType;
                        if (number == 86) {
                            this.fieldActive = true;
                        }
                        addRegionStart(parent, emo.wp.funcs.field.FieldUtility.getFieldName(number).toLowerCase(), bold);
                        actualParent = addParagraphContainer(parent);
                    }
                }
            } else if (fieldtype == 20) {
                endField(parent, elem, position);
                if (this.endIndex > 0) {
                    this.borderState = this.fieldStack.elementAt(this.endIndex - 1);
                    this.borderState.phase = 20;
                    if (this.borderState.element != null) {
                        if (!BookmarkSupport.isFieldCode(this.borderState.fieldType)) {
                            annotation = this.borderState.fieldType;
                            if (annotation == 87 || annotation == 124 || annotation == 125 || annotation == 126 || annotation == 46) {
                                actualParent = this.borderState.element;
                            }
                        } else {
                            actualParent = this.borderState.element;
                        }
                    }
                }
            } else if (fieldtype == 21 && this.endIndex > 0) {
                this.borderState = this.fieldStack.elementAt(this.endIndex - 1);
                if ((this.fieldActive) && (this.borderState.fieldType == 66)) {
                    Element element = ensureSentenceElement(parent).addElement(new QName("\u533a\u57df\u7ed3\u675f_4167", this.textNamespace));
                    element.addAttribute("\u6807\u8bc6\u7b26\u5f15\u7528_4168", this.basePath);
                } else {
                    if ((BookmarkSupport.isFieldCode(this.borderState.fieldType)) || ((annotation = this.borderState.fieldType) == 87) || (annotation == 124) || (annotation == 125) || (annotation == 126) || (annotation == 46)) {
                        int number = this.borderState.fieldType;
                        if (number == 86) {
                            this.fieldActive = false;
                        }
                        if ((this.borderState.element != null) && BookmarkSupport.isHyperlinkField(number)) {
                            actualParent = this.borderState.element;
                        }
                        addRegionEnd(actualParent);
                    }
                }
                this.endIndex--;
                this.fieldStack.removeElementAt(this.endIndex);
                this.borderState = null;
            }
            this.fieldIndex += 1;
            position += 1;
            txt = txt.substring(1);
            if (this.fieldIndex == this.fieldOffsets.size()) {
                this.bulletSetFlag = false;
            }
        } else if (position < pos) {
            int len = txt.length();
            if (len + position <= pos) {
                writeTextRun(parent, elem, position, txt);
                return parent;
            }
            int size = (int) (pos - position);
            writeTextRun(parent, elem, position, txt.substring(0, size));
            position += size;
            txt = txt.substring(size);
        } else if (position > pos) {
            int current = this.fieldIndex;
            int last = this.fieldOffsets.size() - 1;
            writeCharByStyle(parent, elem, position, txt);
            if (current < last) {
                this.fieldIndex += 1;
                return parent;
            } else {
                this.bulletSetFlag = false;
                return parent;
            }
        }
        if (txt.length() > 0) {
            return processFieldText(actualParent, elem, position, txt);
        }
        return actualParent;
    }

    private void endField(Element parent, Element2 elem, long position) throws Exception {
        if (this.endIndex > 0) {
            this.borderState =this.fieldStack.elementAt(this.endIndex - 1);
            if (BookmarkSupport.isTextField(this.borderState.fieldType)) {
                String text = this.borderState.codeText;
                text = cleanFieldCode(text);
                int len = text.length();
                if (len > 0) {
                    writeCharByStyle(parent, elem, position - len, text);
                }
            } else if ((this.fieldActive) && (this.borderState.fieldType == 66)) {
                writeHyperlinkField();
            }
        }
    }

    private String cleanFieldCode(String text) {
        try {
            // 仅在含日期格式开关 \@ 时改写域代码，否则原样返回
            String code = text.trim();
            if (code.toUpperCase().endsWith("\\* MERGEFORMAT")) {
                code = code.substring(0, code.length() - 14).trim();
            }
            StringBuffer sb = new StringBuffer();
            int start = code.indexOf("\\@");
            if (start >= 0) {
                if (start == 0) {
                    sb.append(" ");
                }
                sb.append(code.substring(0, start += 2) + " ");
                code = code.substring(start).trim();
                if (code.startsWith("\"")) {
                    code = code.substring(1);
                }
                if (code.endsWith("\"")) {
                    code = code.substring(0, code.length() - 1);
                }
                text = BookmarkSupport.applyPictureFormat(sb.toString(), code.trim());
            }
            return text;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
        return text;
    }

    private void writeShading(Element parent, short[] shading) {
        if((shading != null) && (shading.length != 0)) {
            Namespace ns = this.colorNamespace;
            Element element = parent.addElement((new QName("\u586B\u5145_4134", this.textNamespace))).addElement((new QName("\u56FE\u6848_800A", ns)));
            int index = this.styleManager.getShadingIndex(shading);
            String value = ValueParser.getPatternName(index);
            if(value != null) {
                element.addAttribute("\u7C7B\u578B_8008", value);
            }

            if(index > 0) {
                String fgColor = ValueParser.colorToString(this.styleManager.getShadingForeground(shading));
                element.addAttribute("\u524D\u666F\u8272_800B", fgColor);
            }

            String bgColor = ValueParser.colorToString(this.styleManager.getShadingBackground(shading));
            element.addAttribute("\u80CC\u666F\u8272_800C", bgColor);
        }
    }

    private void writeText(Element parent, String txt) {
        int len = txt.length();
        int spaceCount = 0;
        boolean isBookmarkEnd = false;
        int i = 0;
        while (true) {
            if (i >= len) {
                break;
            }
            char ch = txt.charAt(i);
            if ((!this.inLastRun) || (i != len - 1) || ((ch != '\n') && (ch != '\r') && (ch != '\f'))) {
                if (ch != '\u0007') {
                    if (ch == ' ') {
                        flushTextBuffer(parent);
                        spaceCount++;
                    } else if (ch == '\t') {
                        if (spaceCount > 0) {
                            addSpace(parent, spaceCount);
                            spaceCount = 0;
                        } else {
                            flushTextBuffer(parent);
                        }
                        QName qName = new QName("\u5236\u8868\u7b26_415E", this.textNamespace);
                        parent.addElement(qName);
                    } else if (ch == '\u000b') {
                        if (spaceCount > 0) {
                            addSpace(parent, spaceCount);
                            spaceCount = 0;
                        } else {
                            flushTextBuffer(parent);
                        }
                        QName qName = new QName("\u6362\u884c\u7b26_415F", this.textNamespace);
                        parent.addElement(qName);
                    } else if (ch == '\u000e') {
                        if (spaceCount > 0) {
                            addSpace(parent, spaceCount);
                            spaceCount = 0;
                        } else {
                            flushTextBuffer(parent);
                        }
                        QName qName = new QName("\u5206\u680f\u7b26_4160", this.textNamespace);
                        parent.addElement(qName);
                    } else if (ch == '\u000f') {
                        if (spaceCount > 0) {
                            addSpace(parent, spaceCount);
                            spaceCount = 0;
                        } else {
                            flushTextBuffer(parent);
                        }
                        QName qName = new QName("\u5206\u9875\u7b26_4163", this.textNamespace);
                        parent.addElement(qName);
                    } else if (ch >= 0 && ch < 32) {
                        if (spaceCount > 0) {
                            addSpace(parent, spaceCount);
                            spaceCount = 0;
                        } else {
                            flushTextBuffer(parent);
                        }
                        QName qName = new QName("\u8f6c\u4e49\u5e8f\u5217_4250", this.textNamespace);
                        Element xmlEl = parent.addElement(qName);
                        xmlEl.addAttribute("\u503c_4251", Integer.toString(ch));
                    } else {
                        if (spaceCount > 0) {
                            addSpace(parent, spaceCount);
                            spaceCount = 0;
                        }
                        this.charWriter.appendChar(ch);
                    }
                }
            } else if (this.docType == 2) {
                if ((this.isLastParagraph) && (this.bookmarkOpen)) {
                    isBookmarkEnd = true;
                }
            }
            i++;
        }
        if (spaceCount > 0) {
            addSpace(parent, spaceCount);
        } else {
            flushTextBuffer(parent);
        }
        if (isBookmarkEnd) {
            addRegionEnd(parent, true, this.basePath);
            this.bookmarkOpen = false;
            this.basePath = null;
            this.bookmarkPositions = null;
        }
    }

	private boolean exportFlag;

	public Namespace primaryNamespace;

	private int[] bookmarkRange;

	private boolean bookmarkActive;

	public Namespace secondaryNamespace;

	public String imagePrefix;

	private int pendingCount;

	private int levelCount;

	private Element currentElement;

	private Vector<String> keyEntries;

	protected AttributeSet2 styleContainer;

	public Namespace tertiaryNamespace;

	protected Vector<String> textEntries;

	private int revisionSpanIndex;

	private Stack<EditDispatcher> formatStack;

	protected Vector<String> nameEntries;

	private int revisionXmlLength;

	private int fieldFlag;

	private Vector<int[]> revisionMarks;

	private IntList revisionMarkIds;

	private LayoutState layoutState;

	protected Vector<String> labelEntries;

	public DoorsSheet sheet;

	protected Vector<String> refEntries;

	protected Vector<Long> markOffsets;

	protected Vector<String> idEntries;

	protected Vector<String> anchorNames;

	private Vector<Long> rangeOffsets;

	private IntList pendingIds;

	private IntList levelIds;

	public String outputDir;

	private int recordCount;

	private IntList styleIds;

	public Document contentDocument;

	private int[] imageRange = new int[3];

	/**
	 * Writes one run. The link region is synchronised first, then link fields, then revision
	 * marks, then the text. The markers go into parent before the text, so they bracket the run.
	 */
	private Element writeElement(Element parent, Element2 element,
			long globalOffset, String text) throws Exception {
		AttributeSet2 attrs = element.getAttributes();

		// readActionFlags fills imageRange and reports whether the run carries a link. For docType
		// 1 without that flag, the link is looked up by offset instead.
		boolean imageActive = readActionFlags(attrs, imageRange);
		if (!imageActive && docType == 1) {
			int linkPanelId = resolveLinkPointer(attrs, globalOffset);
			// Both -1 and Integer.MAX_VALUE mean no link panel.
			if (linkPanelId > -1 && linkPanelId != Integer.MAX_VALUE) {
				imageRange[0] = styleManager.getAttribute(attrs.getOtherAttr(), 32727);
				imageRange[1] = styleManager.getAttribute(attrs.getOtherAttr(), 32726);
				imageRange[2] = linkPanelId;
				imageActive = true;
			}
		}

		// Close the open link region, or reopen it when the link range changes
		if (bookmarkActive) {
			// A run without a link closes the region and clears its id and range, so the next
			// linked run opens a fresh region.
			if (!imageActive) {
				addRegionEnd(parent, true, imagePrefix);
				bookmarkActive = imageActive;
				imagePrefix = null;
				bookmarkRange = null;
			} else if (!sameRange(bookmarkRange, imageRange)) {
				addRegionEnd(parent, true, imagePrefix);
				imagePrefix = nextHyperlinkId();
				// imageRange is reused for every run, so the region keeps a copy to compare later
				// runs against.
				bookmarkRange = copyAttrs(imageRange);
				bookmarkActive = imageActive;
				addRegionStart(parent, imagePrefix, ExportConstants.REGION_NAMES[2], ExportConstants.REGION_NAMES[2]);
			}
		} else {
			if (imageActive) {
				imagePrefix = nextHyperlinkId();
				bookmarkRange = copyAttrs(imageRange);
				bookmarkActive = imageActive;
				addRegionStart(parent, imagePrefix, ExportConstants.REGION_NAMES[2], ExportConstants.REGION_NAMES[2]);
			}
		}

		if (hasLinkFields) {
			removeRevisionMark(parent, attrs, globalOffset, 1);
			removeRevisionMark(parent, attrs, globalOffset, 0);
		}

		// process revision
		int[] revisionInfo = styleManager.getRevision(attrs);
		if (revisionInfo != null) {
			writeRevisions(parent, revisionInfo);
		} else if (this.pageNumber != 0) {
			// Without revision info, every open span is closed last-opened first, so the end
			// markers nest inside their starts. The counters and lists are then reset so the next
			// revised run starts clean.
			for (int i = pageNumber - 1; i >= 0; i--) {
				int count = cellAttrs.get(i);
				addRevisionEnd(parent, count);
			}
			this.pageNumber = 0;
			cellAttrs.clear();
			revisionRanges.clear();
		}

		// Field text goes through processFieldText only when autoNumbering is set. That call may
		// return a different parent, and this method returns it to the caller.
		if (autoNumbering && styleManager.isField(attrs)) {
			parent = processFieldText(parent, element, globalOffset, text);
		} else {
			writeCharByStyle(parent, attrs, globalOffset, text);
		}

		return parent;
	}

	private void addRegionStart(Element parent, String id, String name, String type) {
		// The marker is placed inside the sentence element returned here, not directly under the
		// given parent.
		parent = ensureSentenceElement(parent);
		Element element = parent.addElement(new QName("\u533a\u57df\u5f00\u59cb_4165", textNamespace));
		element.addAttribute("\u6807\u8bc6\u7b26_4100", id);
		if (name != null) {
			element.addAttribute("\u540d\u79f0_4166", name);
		}
		element.addAttribute("\u7c7b\u578b_413B", type);
	}

	/**
	 * With emitPositions set, the stored bookmarkRange is written before the end marker, so this
	 * must run before bookmarkRange is cleared.
	 */
	private void addRegionEnd(Element parent, boolean emitPositions, String id) {
		if (emitPositions) {
			String source = basePath;
			basePath = id;
			try {
				writeHyperlink(bookmarkRange);
			} finally {
				basePath = source;
			}
		}
		parent = ensureSentenceElement(parent);
		Element element = parent.addElement(new QName("\u533a\u57df\u7ed3\u675f_4167", textNamespace));
		element.addAttribute("\u6807\u8bc6\u7b26\u5f15\u7528_4168", id);
	}

	/**
	 * Builds the metadata part and writes it to outputDir/_meta/meta.xml. Any exception is logged
	 * and swallowed, so export goes on without metadata. Null or empty text values are skipped,
	 * but the edit count and edit time are always written, even when zero.
	 */
	private void writeMetadata() {
		try {
			DoorsRegistry.register(docContext);
			Namespace ns = new Namespace("\u5143", "http://schemas.uof.org/cn/2009/metadata");
			Document document = DocumentHelper.createDocument();
			Element rootElement = document.addElement(new QName(
					"\u5143\u6570\u636e_5200", ns));
			rootElement.add(xsiNamespace);
			rootElement.addAttribute(new QName("schemaLocation",xsiNamespace),
					"http://schemas.uof.org/cn/2009/metadata D:\\UOF\\uof2_schema\\\u5143\u6570\u636e.xsd");
			String title = DoorsInfoAccessor.getTitle(docContext);
			if (HtmlUtils.isNotEmpty(title)) {
				rootElement.addElement(new QName("\u6807\u9898_5201", ns)).addText(title);
			}
			String subject = DoorsInfoAccessor.getLocation(docContext);
			if (HtmlUtils.isNotEmpty(subject)) {
				rootElement.addElement(new QName("\u4e3b\u9898_5202", ns)).addText(subject);
			}
			String creator = DoorsInfoAccessor.getVersion(docContext);
			if (HtmlUtils.isNotEmpty(creator)) {
				rootElement.addElement(new QName("\u521b\u5efa\u8005_5203", ns)).addText(
								creator);
				// The same value fills both the creator and the author elements.
				rootElement.addElement(new QName("\u4f5c\u8005_5204", ns)).addText(creator);
			}
			String userName = DoorsInfoAccessor.getUserName();
			if (HtmlUtils.isNotEmpty(userName)) {
				rootElement.addElement(new QName("\u6700\u540e\u4f5c\u8005_5205", ns)).addText(
								userName);
			}
			String keywords = DoorsInfoAccessor.getKeywords(docContext);
			if (HtmlUtils.isNotEmpty(keywords)) {
				rootElement.addElement(new QName("\u6458\u8981_5206", ns)).addText(keywords);
			}
			String dateStr = BookmarkSupport.formatLong(DoorsInfoAccessor.getModifiedTime(docContext));
			if (HtmlUtils.isNotEmpty(dateStr)) {
				rootElement.addElement(new QName("\u521b\u5efa\u65e5\u671f_5207", ns)).addText(
								dateStr);
			}
			int totalEditCount = DoorsInfoAccessor.getPages(docContext);
			rootElement.addElement(new QName("\u7f16\u8f91\u6b21\u6570_5208", ns)).addText(
							Integer.toString(totalEditCount));
			long totalEditTime = DoorsInfoAccessor.getTotalTime(docContext);
			rootElement.addElement(new QName("\u7f16\u8f91\u65f6\u95f4_5209", ns)).addText(
							ValueParser.formatDuration(totalEditTime));
			rootElement.addElement(new QName("\u521b\u5efa\u5e94\u7528\u7a0b\u5e8f_520A", ns))
					.addText("Example Suite".concat(" 2013"));
			String category = DoorsInfoAccessor.getComment(docContext);
			if (HtmlUtils.isNotEmpty(category)) {
				rootElement.addElement(new QName("\u5206\u7c7b_520B", ns)).addText(category);
			}
			rootElement.addElement(new QName("\u6587\u6863\u6a21\u677f_520C", ns)).addText(
							"Normal.eit");
			// dateStr is reused here for the owner value, which is not a date.
			dateStr = DoorsInfoAccessor.getOwner(docContext);
			if (HtmlUtils.isNotEmpty(dateStr)) {
				rootElement.addElement(new QName("\u5173\u952e\u5b57\u96c6_520D", ns))
						.addElement(new QName("\u5173\u952e\u5b57_520E", ns)).addText(dateStr);
			}
			String names[] = docContext.getSheetNames();
			if (names != null && names.length > 0) {
				Branch dataSet = rootElement.addElement(new QName(
						"\u7528\u6237\u81ea\u5b9a\u4e49\u5143\u6570\u636e\u96c6_520F", ns));
				int namesLen = names.length;
				for (int i = 0; i < namesLen; i++) {
					// keywords and userName are reused for each custom property's type and value.
					keywords = (String) docContext
							.getOption(names[i].concat(".type"));
					userName = (String) docContext.getOption(names[i]
							.concat(".value"));
					// A property with an empty value is skipped entirely, even if it has a type.
					if (HtmlUtils.isNotEmpty(userName)) {
						Element meta = dataSet.addElement(new QName(
								"\u7528\u6237\u81ea\u5b9a\u4e49\u5143\u6570\u636e_5210", ns));
						meta.addAttribute("\u540d\u79f0_5211", names[i]);
						int typeIdx = ValueParser.indexOf(PropertiesConstantsObj.TYPE_ARRAY,
								keywords);
						// Unknown types and indexes above 3 fall back to index 0.
						if (typeIdx < 0 || typeIdx > 3) {
							typeIdx = 0;
						}
						meta.addAttribute("\u7c7b\u578b_5212",
								ExportConstants.TYPE_NAMES[typeIdx]);
						meta.addText(userName);
					}
				}
			}
			String company = DoorsInfoAccessor.getSubject(docContext);
			if (HtmlUtils.isNotEmpty(company)) {
				rootElement.addElement(new QName("\u516c\u53f8\u540d\u79f0_5213", ns)).addText(
								company);
			}
			String manager = DoorsInfoAccessor.getAuthor(docContext);
			if (HtmlUtils.isNotEmpty(manager)) {
				rootElement.addElement(new QName("\u7ecf\u7406\u540d\u79f0_5214", ns)).addText(
								manager);
			}
			if (docType == 1) {
				SimpleTextView textView = TextControl.getInstance()
						.getEWord(context);
				if (textView != null) {
					List<?> stats = DocumentStatistics.collect(textView);
					// At least ten entries are required before any of indexes 1 to 8 are read.
					if (stats != null && stats.size() > 9) {
						String pageCount = stats.get(1).toString();
						if (HtmlUtils.isNotEmpty(pageCount)) {
							rootElement.addElement(new QName("\u9875\u6570_5215", ns)).addText(pageCount);
						}
						String wordCount = stats.get(2).toString();
						if (HtmlUtils.isNotEmpty(wordCount)) {
							rootElement.addElement(new QName("\u5b57\u6570_5216", ns))
									.addText(wordCount);
						}
						String enWordCount = stats.get(7).toString();
						if (HtmlUtils.isNotEmpty(enWordCount)) {
							rootElement.addElement(new QName("\u82f1\u6587\u5b57\u7b26\u6570_5217", ns)).addText(enWordCount);
						}
						String chWordCount = stats.get(8).toString();
						if (HtmlUtils.isNotEmpty(chWordCount)) {
							rootElement.addElement(new QName("\u4e2d\u6587\u5b57\u7b26\u6570_5218", ns)).addText(chWordCount);
						}
						String lineCount = stats.get(6).toString();
						if (HtmlUtils.isNotEmpty(lineCount)) {
							rootElement.addElement(new QName("\u884c\u6570_5219", ns)).addText(lineCount);
						}
						String paragraphCount = stats.get(5).toString();
						if (HtmlUtils.isNotEmpty(paragraphCount)) {
							rootElement.addElement(new QName("\u6bb5\u843d\u6570_521A", ns)).addText(paragraphCount);
						}
					}
				}
			}
			String metaDir = outputDir + File.separator + "_meta";
			BitFlags.ensureDirectory(metaDir);
			writeDocumentToFile(metaDir + File.separator + "meta.xml", document);
		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		}
	}

	/**
	 * revisionSpanIndex is pre-incremented, so ids start at 1 and one index names both the span
	 * and its revision info. For example, the third span gets formatIndexed("xd", 3) and
	 * formatIndexed("rev", 3).
	 */
	private void addRevisionStart(Element parent, int name, String str, int revisionValue) {
		Element element = parent.addElement(new QName("\u4fee\u8ba2\u5f00\u59cb_421F", textNamespace));
		element.addAttribute("\u6807\u8bc6\u7b26_4220", ValueParser.formatIndexed("xd", ++revisionSpanIndex));
		// revisionValue 2 maps to delete, 12 maps to format, and every other value maps to insert.
		String value = revisionValue == 2 ? "delete" : (revisionValue == 12 ? "format" : "insert");
		element.addAttribute("\u7c7b\u578b_4221", value);
		value = ValueParser.formatIndexed("rev", revisionSpanIndex);
		element.addAttribute("\u4fee\u8ba2\u4fe1\u606f\u5f15\u7528_4222", value);
		addRevisionInfo(value, name, str);
	}

	/**
	 * Writes note references chunk by chunk. Each pass advances globalOffset and shrinks len by
	 * the chunk size. The loop ends when the next chunk is empty or longer than the remaining
	 * text.
	 */
	private void writeNotes(Element parent, String str, long globalOffset, AttributeSet2 attrs, boolean isFootnote) {
		Element element;
		int len = str.length();
		// Note elements are produced only when fieldFlag is 0. Otherwise the reference is written
		// as text or as the empty marker element.
		boolean firstGlyphed = fieldFlag == 0;
		int noteLocation = styleManager.getNoteTextType(attrs);
		int dataLen = BookmarkSupport.getNoteRunLength(context, noteLocation, globalOffset, len, isFootnote);
		// write the note references chunk by chunk
		while (len > 0 && dataLen > 0 && dataLen <= len) {
			String noteStr = context.getTextString(globalOffset, dataLen);
			writeRangeMarks(parent, globalOffset);
			if (firstGlyphed) {
				Element2 notePtr = isFootnote ? context.getFootNote(globalOffset)
						: context.getEndNote(globalOffset);
				if (notePtr != null) {
					element = isFootnote ? parent.addElement(new QName(
							"\u811a\u6ce8_4159", textNamespace)) : parent.addElement(new QName(
							"\u5c3e\u6ce8_415A", textNamespace));
					if (isFootnote) {
						// writeElement gets 3 for footnotes and 4 for endnotes.
						writeElement(element, (ComposeElement) notePtr, 3, null);
					} else {
						writeElement(element, (ComposeElement) notePtr, 4, null);
					}
					// With noteLocation 1, the reference text is written neither as an attribute
					// nor as text.
					if (noteLocation != 1) {
						element.addAttribute("\u5f15\u6587\u4f53_4157", noteStr);
					}
				} else if (noteLocation != 1) {
					writeWithRevisionBreaks(parent, noteStr, globalOffset);
				} else {
					parent.addElement(new QName("\u5f15\u6587\u7b26\u53f7_4164", textNamespace));
				}
			} else if (noteLocation != 1) {
				writeWithRevisionBreaks(parent, noteStr, globalOffset);
			} else {
				parent.addElement(new QName("\u5f15\u6587\u7b26\u53f7_4164", textNamespace));
			}
			globalOffset += dataLen;
			len -= dataLen;
			dataLen = BookmarkSupport.getNoteRunLength(context, noteLocation, globalOffset, len, isFootnote);
		}
	}

	/**
	 * name must be the index given to addRevisionStart, so that formatIndexed("xd", name) points back
	 * at the matching start id.
	 */
	private void addRevisionEnd(Element parent, int name) {
		parent.addElement(new QName("\u4fee\u8ba2\u7ed3\u675f_4223", textNamespace)).addAttribute(
				"\u5f00\u59cb\u6807\u8bc6\u5f15\u7528_4224", ValueParser.formatIndexed("xd", name));
	}

	/**
	 * A null shape is ignored. fieldHandler must be a ModernShapeHandler for docType 1 and a
	 * LegacyShapeHandler for docType 0. A mismatch throws ClassCastException, which is caught and
	 * logged. Other docTypes write nothing.
	 */
	private void writeObject(Element parent, ShapeObject shape) {
		if (shape == null) {
			return;
		}
		try {
			if (docType == 1) {
				((ModernShapeHandler) fieldHandler).prepare(shape);
				((ModernShapeHandler) fieldHandler).writeShapeTo(parent, shape);
			} else if (docType == 0) {
				((LegacyShapeHandler) fieldHandler).prepare(shape);
				((LegacyShapeHandler) fieldHandler).writeShapeTo(parent, shape);
			}
		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		}
	}

	/***************************************************************************
	 * Adds a space element; the count is written only for more than one space.
	 * 
	 * @param parent
	 * @param width
	 **************************************************************************/
	private void addSpace(Element parent, int width) {
		Element element = parent.addElement(new QName("\u7a7a\u683c\u7b26_4161", textNamespace));
		if (width > 1) {
			element.addAttribute("\u4e2a\u6570_4162", Integer.toString(width));
		}
	}

	/***************************************************************************
	 * Gets the underline or font color of a run.
	 * 
	 * @param glyphAttrs
	 *            attributes of the run
	 * @param cellAttrs
	 *            attributes of the paragraph, used as fallback
	 * @param newDefined
	 *            true for the underline color, false for the font color
	 * @return the color, or null if none is found
	 **************************************************************************/
	private Color getUnderlineOrFontColor(AttributeSet2 glyphAttrs, AttributeSet2 cellAttrs, boolean newDefined) {
		// Lookup order is the run's own attribute, then the paragraph's scheme color, then the
		// scheme color of the paragraph's based style. Only scheme slots 0 to 7 are resolved
		// through colorScheme. A missing scheme or an out-of-range slot falls back to the explicit
		// color at run level, but yields null at paragraph and style level.
		if (glyphAttrs != null) {
			if ((newDefined && (AttributeUtil.hasAttribute(glyphAttrs,
					-299, context) || AttributeUtil.hasAttribute(glyphAttrs,
					-266, context)))
					|| (!newDefined && (AttributeUtil.hasAttribute(glyphAttrs,
							-303, context) || AttributeUtil
							.hasAttribute(glyphAttrs, -7,
									context)))) {
				int slotIdx = newDefined ? styleManager
						.getUnderlineColorScheme(glyphAttrs) : styleManager.getFontColorScheme(glyphAttrs);
				if (colorScheme != null && slotIdx >= 0 && slotIdx <= 7) {
					return colorScheme.getSchemeValue(slotIdx);
				}
				return newDefined ? styleManager.getUnderlineColor(glyphAttrs) : styleManager
						.getFontColor(glyphAttrs);
			} else if ((newDefined && AttributeUtil.hasAttribute(cellAttrs,
					-266, context))
					|| (!newDefined && AttributeUtil.hasAttribute(cellAttrs,
							-7, context))) {
				// scheme color of the paragraph
				int slotIdx = newDefined ? styleManager
						.getUnderlineColorScheme(cellAttrs) : styleManager.getFontColorScheme(cellAttrs);
				if (colorScheme != null && slotIdx >= 0 && slotIdx <= 7) {
					return colorScheme.getSchemeValue(slotIdx);
				}
			} else if ((newDefined && !AttributeUtil.hasAttribute(cellAttrs,
					-299, context))
					|| (!newDefined && !AttributeUtil.hasAttribute(cellAttrs,
							-303, context))) {
				// scheme color of the paragraph's based style
				int styleId = styleManager.getBasedStyle(cellAttrs);
				// A style id of 0 or less means there is no based style to consult.
				if (styleId > 0) {
					short[] shorts = (short[]) cellStore.getCellObjectForFC(
							50, styleId);
					if (shorts != null) {
						ESimpleAttributeSet sset = new ESimpleAttributeSet(shorts);
						if ((newDefined && AttributeUtil
								.hasAttr(shorts, -266))
								|| (!newDefined && AttributeUtil
										.hasAttr(shorts, -7))) {
							int slotIdx = newDefined ? styleManager
									.getUnderlineColorScheme(sset) : styleManager
									.getFontColorScheme(sset);
							if (colorScheme != null && slotIdx >= 0
									&& slotIdx <= 7) {
								return colorScheme.getSchemeValue(slotIdx);
							}
						}
					}
				}
			}
		}
		return null;
	}

	private void addTextNode(Element parent, String text) {
		parent = parent.addElement(
				new QName("\u6587\u672c\u4e32_415B", textNamespace))
				.addText(text);
	}

	/**
	 * For docType 2, a missing based style (0 or less) becomes style 1. Otherwise, when not
	 * fromStyle, a negative id becomes 0. Only a fromStyle call with a negative id writes no style
	 * reference and leaves styleContainer unchanged.
	 */
	private void writeParagraphProperties(Element parent, AttributeSet2 attrs, boolean fromStyle) {
		Element element = parent.addElement(new QName("\u6bb5\u843d\u5c5e\u6027_419B",
				textNamespace));
		int styleId = styleManager.getBasedStyle(attrs);

		if (styleId <= 0 && docType == 2) {
			styleId = 1;
		}
		if (!fromStyle && styleId < 0) {
			styleId = 0;
		}

		// styleContainer is set here as a side effect before the paragraph attributes are written.
		if (styleId >= 0) {
			if (docType == 1) {
				// styles are cached by id
				styleContainer = (AttributeSet2) styleCache.get(styleId);
				if (styleContainer == null) {
					styleContainer = new ESimpleAttributeSet(styleManager
							.getStyle(styleId));
					styleCache.put(styleId, styleContainer);
				}
				String id = "id";
				element.addAttribute("\u5f0f\u6837\u5f15\u7528_419C", ValueParser.formatIndexed(id,
						styleId));
			} else {
				short[] sset = styleManager.getStyle(styleId);
				// A null style is treated as an empty attribute set.
				sset = sset == null ? CharCodes.emptyShorts : sset;
				styleContainer = new ESimpleAttributeSet(sset);
				if (docType == 2) {
					String id = ExportConstants.STYLE_NAMES[5];
					element.addAttribute("\u5f0f\u6837\u5f15\u7528_419C", ValueParser.formatIndexed(id,
							styleId));
				}
			}
		}
		writeParagraphProperties(element, attrs, null, -1);
	}

	/**
	 * Returns an empty array for null rather than null. Otherwise it returns a new array holding
	 * the same values.
	 */
	private int[] copyAttrs(int[] attrs) {
		if (attrs == null) {
			return new int[0];
		}
		int size = attrs.length;
		int[] result = new int[size];
		System.arraycopy(attrs, 0, result, 0, size);
		return result;
	}

	private Element addParagraphContainer(Element parent) {
		return parent.addElement(new QName("\u57df\u4ee3\u7801_419F", textNamespace)).addElement(
				new QName("\u6bb5\u843d_416B", textNamespace));
	}

	/**
	 * Mode 0 opens the field and consumes entry kind from both anchorNames and lineStyle. Both
	 * entries are removed at the same index so the two lists stay parallel. Mode 1 closes the
	 * field, and other modes write nothing.
	 */
	private void writeLinkField(Element parent, AttributeSet2 attrs, int kind, int mode) {
		Element element;
		if (mode == 0) {
			addRegionStart(parent, "link", false);
			Branch content = addParagraphContainer(parent);
			String ref = anchorNames.elementAt(kind);
			int Type = lineStyle.get(kind);
			anchorNames.removeElementAt(kind);
			lineStyle.remove(kind);
			StringBuffer buffer = new StringBuffer("LINK Word.Document.8 \"");
			// backslashes in the path are doubled
			StringBuffer currentTitleBuf = new StringBuffer();
			// currentTitle must be non-null. Each backslash is doubled, so C:\a\b becomes C:\\a\\b
			// inside the quotes.
			int titleLen = currentTitle.length();
			for (int i = 0; i < titleLen; i++) {
				char c = currentTitle.charAt(i);
				if (c == '\\') {
					currentTitleBuf.append('\\');
				}
				currentTitleBuf.append(c);
			}
			buffer = buffer.append(currentTitleBuf).append("\" ").append(ref)
					.append(Type == 1 ? " \\a \\r" : " \\a \\t");
			element = content.addElement(new QName("\u53e5_419D", textNamespace));
			addTextNode(element, buffer.toString());
		} else if (mode == 1) {
			addRegionEnd(parent);
			if (cellIds.size() == 0) {
				// hasLinkFields is cleared only once cellIds is empty.
				hasLinkFields = false;
			}
		}
	}

	/**
	 * Writes ruby text as an EQ field made of three sentences: the switch prefix, the ruby text,
	 * and a suffix that closes the parentheses around codeText. Any exception is logged and not
	 * rethrown.
	 */
	private void writeEquationField(Element parent, AttributeSet2 attrs, String codeText) {
		Element element;
		try {
			PinYinInfo rubyInfo = styleManager.getPinYin(
					attrs);
			String rubyText = rubyInfo.getText();
			int alignment = rubyInfo.getAlignment();
			float yOffset = rubyInfo.getOffset();
			Color rubyColor = rubyInfo.getColor(colorTable);
			// When the ruby has no color of its own, the run's font color is used instead,
			// resolved against baseAttributes when they are set.
			if (rubyColor == null) {
				if (baseAttributes != null) {
					rubyColor = styleManager.getFontColor(attrs, baseAttributes);
				} else {
					rubyColor = styleManager.getFontColor(attrs);
				}
			}
			String EquationName = rubyInfo.getFontName(colorTable);
			float EquationSZ = rubyInfo.getFontSize(colorTable);
			// Alignment 0 stays 0 and any other value is shifted by 2, so alignment 1 gives jc3.
			// The ruby font size is doubled and truncated, so 10.5 gives hps21. The up offset is
			// the run's font size plus yOffset minus 1, truncated, so 12 + 0.5 - 1 gives 11.
			StringBuffer prefix = new StringBuffer("EQ \\* jc")
					.append(alignment == 0 ? 0 : alignment + 2).append(
							" \\* \"Font:").append(EquationName).append(
							"\" \\* hps").append((int) (EquationSZ * 2))
					.append(" \\o\\ad(\\s\\up ").append(
							(int) (styleManager.getFontSize(attrs,
									baseAttributes)
									+ yOffset - 1)).append("(");
			addRegionStart(parent, "Eq", false);
			Branch content = addParagraphContainer(parent);
			element = content.addElement(new QName("\u53e5_419D", textNamespace));
			elementCounter++;
			writeRevisionRuns(element, attrs);
			addTextNode(element, prefix.toString());
			element = content.addElement(new QName("\u53e5_419D", textNamespace));
			elementCounter++;
			// Only the middle sentence uses a copy of attrs carrying the ruby color. The first and
			// last sentences keep the run's own attributes.
			AttributeSet2 rubyAttrs = new ESimpleAttributeSet(attrs,
					context);
			styleManager.setFontColor((ESimpleAttributeSet) rubyAttrs,
					rubyColor);
			if (docType == 2) {
				styleManager
						.setFontColorScheme(
								(ESimpleAttributeSet) rubyAttrs,
								-1);
			}
			writeRevisionRuns(element, rubyAttrs);
			addTextNode(element, rubyText);

			StringBuffer suffix = new StringBuffer(")").append(",").append(
					codeText).append(")");
			element = content.addElement(new QName("\u53e5_419D", textNamespace));
			elementCounter++;
			writeRevisionRuns(element, attrs);
			addTextNode(element, suffix.toString());
			addRegionEnd(parent);
		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		}
	}

	public Namespace bodyNs;

	public Document extraDoc;

	private int[] indexBuffer;

	public String textValue;

	private Vector<String> nameList;

	private boolean hasFrozenColumns;

	private boolean hasFrozenRows;

	private int pageNumber;

	private DataEntry dataEntry;

	private TreeSet<Long> positionSet;

	private Vector<Long> positionList;

	private int setIndex;

	private int depth;

	public Document partDoc;

	private Element currentElement2;

	private Vector<Long> offsetList;

	/**
	 * 添加单元格及其属性节点，跨列数大于1时写出跨列。
	 * 
	 * @param elementNode
	 * @param mCols 跨列数
	 */
	private void addCellSpanAttr(Element elementNode, int mCols) {
		Element clear = null;
		elementNode = elementNode.addElement(new QName("单元格_41BE", textNamespace));
		elementNode = elementNode.addElement(new QName("单元格属性_41B7", textNamespace));
		// The cell element goes under the given node and the span goes under its property node. A
		// span of 1 or less is not written.
		if (mCols > 1) {
			clear = elementNode.addElement(new QName("跨列_41A7", textNamespace));
			clear.addText(Integer.toString(mCols));
		}
	}

	/**
	 * 创建UOF文档基本框架。
	 */
	private void createUofDocument(String schemaVer) {
		try {
			contentDoc = DocumentHelper.createDocument();
			rootElement = contentDoc.addElement(new QName("UOF_0000", borderNamespace));

			rootElement.addAttribute("mimetype_0001", schemaVer);
			rootElement.addAttribute("language_0002", ExportConstants.languages[0]);
			rootElement.addAttribute("version_0003", "2.0");
			rootElement.add(xsiNamespace);
			rootElement.addAttribute(new QName("schemaLocation", xsiNamespace),
					"http://schemas.uof.org/cn/2009/uof D:\\UOF\\uof2_schema\\uof.xsd");

		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		}
	}

	/**
	 * 在给定位置写出该位置上的区域起始和结束标记。
	 * 
	 * @param buffer
	 * @param coord
	 */
	private void writeRangeMarks(Element buffer, long coord) {
		try {
			// 匹配项处理后索引不前移
			if (hasStartMarks) {
				int field = 0;
				int i = 0;
				// The loop ends only when each matched entry leaves startOffsets, so after a match
				// the index stays put and the entry now at i is checked next; incrementing here
				// would skip an entry.
				while (i < startOffsets.size()) {
					if ((startOffsets.get(i)).longValue() == coord) {
						addRegionStart(buffer, extraRefIds.get(i), insertTexts.get(i),
								ExportConstants.regionTypes[field]);
						removeRevisionEntry(field, i, true);
						continue;
					}
					i++;
				}
				int j = 0;
				while (j < endOffsets.size()) {
					if ((endOffsets.get(j)).longValue() == coord) {
						addRegionEnd(buffer, false, bookmarkNames.get(j));
						removeRevisionEntry(field, j, false);
						// The flag is cleared only once the end list is empty, so it stays on
						// while any start or end is still pending.
						if (endOffsets.size() == 0) {
							hasStartMarks = false;
						}
						continue;
					}
					j++;
				}
			}

			if (bulletSetFlag) {
				int field = 1;
				int i = 0;
				while (i < commentEnds.size()) {
					if ((commentEnds.get(i)).longValue() == coord) {
						addRegionEnd(buffer, false, commentAnchorIds.get(i));
						removeRevisionEntry(field, i, false);
						if (commentEnds.size() == 0) {
							bulletSetFlag = false;
						}
						continue;
					}
					i++;
				}
				int j = 0;
				while (j < commentStarts.size()) {
					if ((commentStarts.get(j)).longValue() == coord) {
						addRegionStart(buffer, commentRefIds.get(j), null, ExportConstants.regionTypes[1]);
						removeRevisionEntry(field, j, true);
						continue;
					}
					j++;
				}
			}

			if (hasFootnotes) {
				// Both removals in this block pass field 2; field1 (3) is used only to pick the
				// region type for starts.
				int field = 2, field1 = 3;
				int i = 0;
				while (i < endnotePositions.size()) {
					if (coord == (endnotePositions.get(i)).longValue()) {
						addRegionEnd(buffer, false, endnoteTexts.get(i));
						removeRevisionEntry(field, i, false);
						if (endnotePositions.size() == 0) {
							hasFootnotes = false;
						}
						continue;
					}
					i++;
				}
				int j = 0;
				while (j < footnotePositions.size()) {
					if (coord == (footnotePositions.get(j)).longValue()) {
						addRegionStart(buffer, fieldNames.get(j), null, ExportConstants.regionTypes[field1]);
						removeRevisionEntry(field, j, true);
						continue;
					}
					j++;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 写出一条修订信息。
	 */
	private void addRevisionInfo(String identify, int typeStyle, String beginTime) {
		Element elementNode = bodyElement2.addElement(new QName("修订信息_B60F", bodyNs));
		elementNode.addAttribute("标识符_B610", identify);
		elementNode.addAttribute("作者_B611", ValueParser.formatIndexed("auth", typeStyle));
		elementNode.addAttribute("日期_B612", beginTime);
	}

	private void writeRevisions(Element buffer, int[] revAttrs) {
		int revNum = styleManager.getRevisionCount(revAttrs);
		IntList writen = new IntList();
		if (pageNumber > 0) {
			// Walks backwards so that removeElementAt(i) never shifts an entry that has not been
			// visited yet. revisionRanges, cellAttrs and pageNumber describe the same open
			// revisions by index.
			for (int i = pageNumber - 1; i >= 0; i--) {
				int[] lastVec = revisionRanges.get(i);
				boolean found = false;
				// Revision j occupies four ints in revAttrs, from j * 4 to j * 4 + 3. For example,
				// j = 2 reads indices 8 to 11.
				for (int j = revNum - 1; j >= 0; j--) {
					if (matchesRevisionAt(lastVec, revAttrs, j)) {
						found = true;
						writen.add(j);
						break;
					}
				}
				if (!found) {
					// An open revision that no longer appears in revAttrs is closed here and
					// dropped from the open list.
					addRevisionEnd(buffer, cellAttrs.get(i));
					cellAttrs.remove(i);
					revisionRanges.removeElementAt(i);
					pageNumber--;
				}
			}
		}

		for (int i = revNum - 1; i >= 0; i--) {
			// Revisions matched above are still open and must not be started a second time.
			if (writen.contains(i)) {
				continue;
			}
			int tmp = styleManager.getRevisionType(revAttrs, i);
			// Only revision types 1 and 2 open a range; other types are not written here.
			if (tmp == 2 || tmp == 1) {
				addRevisionStart(buffer, revAttrs[i * 4],
						BookmarkSupport.formatLong(styleManager.getRevisionTime(revAttrs, i)), tmp);
				cellAttrs.add(revisionSpanIndex);
				int[] keys = new int[] { revAttrs[i * 4], revAttrs[i * 4 + 1], revAttrs[i * 4 + 2], revAttrs[i * 4 + 3] };
				revisionRanges.add(keys);
				pageNumber++;
			}
		}

	}

	private void writeRowAttrs(Element rowElem, int rowIndex, Worksheet sheet) throws Exception {
		Element rowAttrElem = rowElem.addElement(new QName("表行属性_41BD", textNamespace));
		// 行高
		int height = sheet.getRowExtAttrIndex(rowIndex, 16260);
		// Integer.MAX_VALUE means no height is set, and it is treated as 0.
		if (height == Integer.MAX_VALUE) {
			height = 0;
		}
		if (height > 0) {
			Element heightElem = rowAttrElem.addElement(new QName("高度_41B8", textNamespace));
			// Heights are stored in thousandths of a point. For example, 15000 is written as
			// "15.0".
			String height0 = Float.toString(height / 1000f);
			heightElem.addAttribute(
					(sheet.getRowExtAttrIndex(rowIndex, 16269) == 1) ? "固定值_41B9"
							: "最小值_41BA",
					height0);
		}
		// height is reused from here on to hold the 0/1 flags for page breaking and header rows.
		height = sheet.getRowExtAttrIndex(rowIndex, 16261);
		if (height == 1) {
			rowAttrElem.addElement(new QName("是否跨页_41BB", textNamespace)).addText("true");
		}
		height = sheet.getRowExtAttrIndex(rowIndex, 16262);
		if (height == 1) {
			rowAttrElem.addElement(new QName("是否表头行_41BC", textNamespace)).addText("true");
		}

	}

	private void createRulesDocument() throws IOException {
		numberingDoc = DocumentHelper.createDocument();
		rootElement2 = numberingDoc.addElement(new QName("公用处理规则_B665", bodyNs));
		rootElement2.add(borderNamespace);
		rootElement2.add(textNamespace);
		rootElement2.add(bookmarkNs);
		rootElement2.add(colorNamespace);
		rootElement2.add(xsiNamespace);
		rootElement2.addAttribute(new QName("schemaLocation", xsiNamespace),
				"http://schemas.uof.org/cn/2009/rules D:\\UOF\\uof2_schema\\公用处理规则.xsd");

		Element elem = rootElement2.addElement(new QName("长度单位_B666", bodyNs));
		// All lengths in the generated document are declared in points.
		elem.addText("pt");
	}

	/**
	 * 收集一行中各域的起始、分隔和结束位置，按位置插入已有列表。
	 * 
	 * @param startPositions
	 * @param types 记录域起始(19)、分隔(20)、结束(21)点的类型值
	 * @param fieldIds
	 * @param flags 域是否锁定
	 * @param sheet
	 */
	private void collectFieldRanges(Vector<Long> startPositions, IntList types, IntList fieldIds, Vector<Boolean> flags,
			int sheet) {
		try {
			if (cellStore == null) {
				return;
			}
			int size = cellStore.getColumnCount(sheet);
			if (size < 1) {
				return;
			}
			Object[] objs = cellStore.getSingleRowObjectForFC(sheet);
			Field field;
			long start, middle, end;
			for (int i = 0; i < size; i++) {
				// The row holds one slot per column, and null slots are skipped.
				field = (Field) objs[i];
				if (field != null) {
					int fieldId = field.getFieldID();
					boolean lock = field.isLocked();
					start = context.getPosition(field.getStartID());
					middle = context.getPosition(field.getMiddleID()) - 1;
					end = context.getPosition(field.getEndID()) - 1;
					// A field with a separator is recorded only when start < middle < end and
					// start >= 0. Middle and end are taken one position before their marks.
					if (end > middle && middle > start && start >= 0) {
						int dist = -1;
						int posSize = startPositions.size();
						// Finds where the field fits in the sorted positions. dist is 0 when the
						// field ends before the first position, and j + 1 when it lies strictly
						// between entries j and j + 1. With fewer than two positions the loop
						// never runs, so the field is appended. Example: positions [10, 20] and a
						// field at 12/14/18 give dist 1 and [10, 12, 14, 18, 20].
						for (int j = 0; j < posSize - 1; j++) {
							long elementStart = startPositions.elementAt(j);
							long elementEnd = startPositions.elementAt(j + 1);
							if ((j == 0) && (end < elementStart)) {
								dist = j;
								break;
							}
							if ((start > elementStart) && (end < elementEnd)) {
								dist = j + 1;
								break;
							}
						}
						if (dist >= 0) {
							// The four lists are parallel, so every insert must use the same index
							// in each of them.
							startPositions.insertElementAt(start, dist);
							types.insert(19, dist);
							fieldIds.insert(fieldId, dist);
							flags.insertElementAt(lock, dist);
							startPositions.insertElementAt(middle, dist + 1);
							types.insert(20, dist + 1);
							fieldIds.insert(fieldId, dist + 1);
							flags.insertElementAt(lock, dist + 1);
							startPositions.insertElementAt(end, dist + 2);
							types.insert(21, dist + 2);
							fieldIds.insert(fieldId, dist + 2);
							flags.insertElementAt(lock, dist + 2);
						} else {
							startPositions.addElement(start);
							startPositions.addElement(middle);
							startPositions.addElement(end);

							types.add(19);
							types.add(20);
							types.add(21);

							fieldIds.add(fieldId);
							fieldIds.add(fieldId);
							fieldIds.add(fieldId);

							flags.addElement(lock);
							flags.addElement(lock);
							flags.addElement(lock);
						}
					} else if (BookmarkSupport.isResultlessField(fieldId) && middle < 0) {
						// 无分隔点的域只记录起始和结束
						if (end > start && start >= 0) {
							int dist = -1;
							int posSize = startPositions.size();
							for (int j = 0; j < posSize - 1; j++) {
								long elementStart = startPositions.elementAt(j);
								long elementEnd = startPositions.elementAt(j + 1);
								if ((j == 0) && (end < elementStart)) {
									dist = j;
									break;
								}
								if ((start > elementStart) && (end < elementEnd)) {
									dist = j + 1;
									break;
								}
							}
							if (dist >= 0) {
								startPositions.insertElementAt(start, dist);
								types.insert(19, dist);
								fieldIds.insert(fieldId, dist);
								flags.insertElementAt(lock, dist);
								startPositions.insertElementAt(end, dist + 1);
								types.insert(21, dist + 1);
								fieldIds.insert(fieldId, dist + 1);
								flags.insertElementAt(lock, dist + 1);
							} else {
								startPositions.addElement(start);
								startPositions.addElement(end);

								types.add(19);
								types.add(21);

								fieldIds.add(fieldId);
								fieldIds.add(fieldId);

								flags.addElement(lock);
								flags.addElement(lock);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	private void writeSentence(Element pNode, AttributeSet2 paraStyles, long paraStart, String bookmark)
			throws Exception {
		Element sNode = pNode.addElement(new QName("句_419D", textNamespace));
		elementCounter++;
		writeRevisionRuns(sNode, paraStyles);
		// -2 means no autoshape; the style is only queried for docType 0 or 1.
		int index = -2;
		if (docType == 1 || docType == 0) {
			index = styleManager.getAutoshape(paraStyles);
		}
		if (index != -2) {
			writeRangeMarks(sNode, paraStart);
			ShapeObject solidObject = (ShapeObject) cellStore.getCellObjectForFC(49, index);
			// 有父对象的对象不单独写出
			if (solidObject != null && solidObject.getParentObject() != null) {
				return;
			}
			writeObject(sNode, solidObject);
			return;
		}

		// 属性16040为2时按true写出，为1时按false写出
		boolean appendix = AttributeUtil.hasAttributeValue(paraStyles, 16040, 2, context);
		if (appendix || AttributeUtil.hasAttributeValue(paraStyles, 16040, 1, context)) {
			writeNotes(sNode, bookmark, paraStart, paraStyles, appendix);
			return;
		}

		if (hasFrozenColumns) {
			int frozenId = styleManager.getTarget(paraStyles);
			if (frozenId > 0) {
				writeRangeMarks(sNode, paraStart);
				ShapeObject object = BookmarkSupport.findShapeObject(cellStore, (WPDocument) context, frozenId,
						paraStart);
				writeObject(sNode, object);
				// The bookmark end is placed one position after the paragraph start, just past the
				// written object.
				writeBookmarkEnd(sNode, paraStart + 1);
			}
		}

		if (hasFrozenRows && baseAttributes != null) {
			AttributeSet2 parentParaStyles = baseAttributes;
			if (styleManager.getParaSpecialType(parentParaStyles) == -48) {
				int oleId = styleManager.getParaWorkTable(parentParaStyles);
				if (oleId >= 0) {
					SheetTableView wt = (SheetTableView) cellStore.getCellObjectForFC(91, oleId);

					if (wt != null) {
						ShapeObject solidObject = new SolidObject(cellStore, 17, 1, null, null);
						solidObject.setDataByPointer(wt);
						solidObject.setSize(wt.getWPWidth(), wt.getWPHeight());
						// The layout type is 0 when isNeedRaoPai holds, and 6 otherwise.
						solidObject.setLayoutType(
								styleManager.isNeedRaoPai(parentParaStyles) ? (byte) 0 : (byte) 6);
						writeRangeMarks(sNode, paraStart);
						writeObject(sNode, solidObject);
						writeBookmarkEnd(sNode, paraStart + 1);
					}
				}
			}
		}
		// Reached even after a target or table object was written above, so the sentence text
		// follows those objects.
		writeWithRevisionBreaks(sNode, bookmark, paraStart);
	}

	/**
	 * 写单元格填充样式
	 * 
	 * @param attrElement 属性节点
	 * @param cellAttr 单元格属性
	 */
	private void writeFillAttr(Element attrElement, DCellAttr cellAttr) {
		if (colorTable == null || !cellAttr.hasFillEffect) {
			return;
		}
		int fillIndex = cellAttr.fillIndex;
		// Fill index 0 is written as an "auto" colour, with no pattern.
		if (fillIndex == 0) {
			Element fillElem = attrElement.addElement(new QName("填充_4134", textNamespace));
			fillElem.addElement(new QName("颜色_8004", colorNamespace)).addText("auto");
			return;
		}
		if (!FillPaintKit.isFillOn(colorTable, 268435479, fillIndex)
				|| FillPaintKit.getFillType(colorTable, 268435479, cellAttr.fillIndex) != 2) {
			return;
		}
		// 如果是图案填充
		int pattern = FillPaintKit.getPatternType(colorTable, 268435479, cellAttr.fillIndex);
		// Patterns outside 0 to 60 are dropped entirely, including the fill element.
		if (pattern < 0 || pattern > 60) {
			return;
		}
		Element fillElem = attrElement.addElement(new QName("填充_4134", textNamespace));
		Element pattElem = fillElem.addElement(new QName("图案_800A", colorNamespace));
		String patternStr = ValueParser.getPatternName(pattern);
		if (patternStr != null) {
			pattElem.addAttribute("类型_8008", patternStr);
		}
		// Pattern 0 gets only a background colour; any higher pattern also gets a foreground
		// colour.
		if (pattern > 0) {
			Color fore = FillPaintKit.getPatternForeColor(colorTable, 268435479,
					cellAttr.fillIndex);
			pattElem.addAttribute("前景色_800B", ValueParser.colorToString(fore));
		}
		Color back = FillPaintKit.getPatternBackColor(colorTable, 268435479,
				cellAttr.fillIndex);
		pattElem.addAttribute("背景色_800C", ValueParser.colorToString(back));
	}

	/**
	 * 保证pElem 为 句
	 **/
	private Element ensureSentenceElement(Element pElem) {
		// When given a paragraph, this adds a new sentence with an empty sentence-property child
		// and returns it. Any other element is returned unchanged.
		if ("段落_416B".equals(pElem.getName())) {
			pElem = pElem.addElement(new QName("句_419D", textNamespace));
			pElem.addElement(new QName("句属性_4158", textNamespace));
		}
		return pElem;
	}

	private void createStylesDocument() throws IOException {
		cellStyleNamespace = new Namespace("式样", "http://schemas.uof.org/cn/2009/styles");
		footerDoc = DocumentHelper.createDocument();
		cellStyleRoot = footerDoc.addElement(new QName("式样集_990B", cellStyleNamespace));
		cellStyleRoot.add(borderNamespace);
		cellStyleRoot.add(textNamespace);
		cellStyleRoot.add(sheetNamespace);
		cellStyleRoot.add(colorNamespace);
		cellStyleRoot.add(xsiNamespace);
		cellStyleRoot.addAttribute(new QName("schemaLocation", xsiNamespace), "http://schemas.uof.org/cn/2009/styles D:\\UOF\\uof2_schema\\式样集.xsd");
		// The font set is added before the numbering set, which fixes their order in the styles
		// document.
		currentElement = cellStyleRoot.addElement(new QName("字体集_990C", cellStyleNamespace));
		autoNumberSetElement = cellStyleRoot.addElement(new QName("自动编号集_990E", cellStyleNamespace));
	}

	/**
	 * 判断是否含有交互信息
	 */
	private boolean readActionFlags(AttributeSet2 mAttr, int[] actinInfo) {
		boolean hasAction = styleManager.getClickActionInfo(mAttr) != null
				|| styleManager.getMoveActionInfo(mAttr) != null || styleManager.getHyperLink(mAttr) != null;
		// actinInfo must hold at least three ints. It is left untouched when no click, move or
		// hyperlink action exists.
		if (hasAction) {
			actinInfo[0] = styleManager.getAttribute(mAttr.getOtherAttr(), 32727);
			actinInfo[1] = styleManager.getAttribute(mAttr.getOtherAttr(), 32726);
			actinInfo[2] = styleManager.getAttribute(mAttr.getOtherAttr(), 32728);
		}
		return hasAction;
	}

	private void writeLineAttrs(Element lineElement, int style, Color color, float height) {
		// A non-positive height or style -2 writes the first line type. The width is still
		// written, even when it is 0.
		if (height <= 0 || style == -2) {
			lineElement.addAttribute("线型_C60D", ExportConstants.lineTypes[0]);
		} else {
			writeLineAndDash(lineElement, style);
		}
		lineElement.addAttribute("宽度_C60F", Float.toString(height));
		lineElement.addAttribute("颜色_C611", ValueParser.colorToString(color));
	}

	private void writeTabStops(Element elem, AttributeSet2 paraStyles) {
		boolean addTabTag = false;
		// fontSizes is reused here as the set of tab positions already written as cancelled. It is
		// cleared on every call, so duplicates are only filtered within one paragraph.
		fontSizes.clear();
		// Created detached and attached only if at least one tab stop was written, so an empty
		// tab-settings element is never produced.
		Element tabElem = DocumentHelper.createElement(new QName("制表位设置_418F", textNamespace));
		float[] delPoss = styleManager.getDeletedTabset(paraStyles);
		if ((delPoss != null) && (delPoss.length > 0)) {
			for (float pos : delPoss) {
				if (!fontSizes.contains(pos)) {
					fontSizes.addElement(Float.valueOf(pos));
					Element elementNode = tabElem.addElement(new QName("制表位_4171", textNamespace));
					elementNode.addAttribute("位置_4172", Float.toString(pos));
					elementNode.addAttribute("类型_4173", ExportConstants.tabTypes[0]);
					elementNode.addAttribute("取消制表位_4245", "true");
					addTabTag = true;
				}
			}
		}

		short[] tempTabs = styleManager.getTabset(paraStyles);
		if (tempTabs != null) {
			int tempLen = AttributeUtil.getTabCount(tempTabs);
			short[] parentTabs = styleManager.getTabset(baseStyleSet);
			if (parentTabs != null) {
				int len = AttributeUtil.getTabCount(parentTabs);
				// 父样式中有而当前没有的制表位写为取消
				for (int i = 0; i < len; i++) {
					float tmpPos = AttributeUtil.getTabPosition(parentTabs, i);
					boolean tmpFlag = true;
					for (int j = 0; j < tempLen; j++) {
						if (tmpPos == AttributeUtil.getTabPosition(tempTabs, j)) {
							tmpFlag = false;
							break;
						}
					}
					if (tmpFlag) {
						if (!fontSizes.contains(Float.valueOf(tmpPos))) {
							fontSizes.addElement(Float.valueOf(tmpPos));
							Element elementNode = tabElem.addElement(new QName("制表位_4171", textNamespace));
							elementNode.addAttribute("位置_4172", Float.toString(tmpPos));
							int type = AttributeUtil.getTabType(parentTabs, i);
							String tabType = ExportConstants.tabTypes[0];
							// An out-of-range tab type falls back to the first type instead of
							// indexing past the array.
							if (type >= 0 && type < ExportConstants.tabTypes.length) {
								tabType = ExportConstants.tabTypes[type];
							}
							elementNode.addAttribute("类型_4173", tabType);
							String leader = ValueParser.getLeaderName(AttributeUtil.getTabLeader(parentTabs, i));
							if (leader != null) {
								elementNode.addAttribute("前导符_4174", leader);
							}
							elementNode.addAttribute("取消制表位_4245", "true");
							addTabTag = true;
						}
					}
				}
			}
			// Current tabs are written without checking fontSizes, so a position can appear both
			// cancelled and set.
			for (int i = 0; i < tempLen; i++) {
				Element elementNode = tabElem.addElement(new QName("制表位_4171", textNamespace));
				elementNode.addAttribute("位置_4172", Float.toString(AttributeUtil.getTabPosition(tempTabs, i)));
				int type = AttributeUtil.getTabType(tempTabs, i);
				if (type >= 0 && type < ExportConstants.tabTypes.length) {
					elementNode.addAttribute("类型_4173", ExportConstants.tabTypes[type]);
				} else {
					elementNode.addAttribute("类型_4173", ExportConstants.tabTypes[0]);
				}
				String leader = ValueParser.getLeaderName(AttributeUtil.getTabLeader(tempTabs, i));
				if (leader != null) {
					elementNode.addAttribute("前导符_4174", leader);
				}
				addTabTag = true;
			}
		}
		if (addTabTag) {
			elem.add(tabElem);
		}
	}

      private int bulletIndexCounter;

      public Namespace rangeNs;

      private Vector<Boolean> flags;

      protected String latinFontName;

    /**
     * Builds the cell-properties element under parent and returns it. If anything throws, the
     * exception is logged and null is returned. The partly filled element stays attached to
     * parent, because it is added before any other step runs.
     */
    private Element createCellElement(Element parent, DoorsSheet doorsSheet, Worksheet ws,
            int[] padding, AttributeSet2 segAttr, Table table, DCellAttr borders, int colCount,
            int innerHType, float innerHWidth, com.android.java.awt.Color innerHColor,
            int innerVType, float innerVWidth, com.android.java.awt.Color innerVColor,
            Integer defaultSpacing) {
          try {
              Element cell = parent.addElement(new QName("\u6587\u5b57\u8868\u5c5e\u6027_41CC", textNamespace));
              //宽度属性集
              Integer width = (Integer) doorsSheet.getCellObjectForFC(203, 5);
              // Width is written only when it is positive. Relative width (type 1) is divided by
              // 1000 and capped at 600, so 50000 gives 50.0 and 2000000 gives 600.0. Otherwise the
              // raw units are converted first and the result is capped at 1584.
              if (width != null && width.intValue() > 0) {
                  Element widthCE = cell.addElement(new QName("\u5bbd\u5ea6_41A1", textNamespace));

                  Object widthType = doorsSheet.getCellObjectForFC(203, 8);
                  float widthValue;
                  if (widthType != null && ((Integer) widthType).intValue() == 1) {
                      widthValue = width.intValue() / 1000F;
                      if (widthValue > 600) widthValue = 600;
                      widthCE.addAttribute("\u76f8\u5bf9\u5bbd\u5ea6_41C0", Float.toString(widthValue));
                  } else {
                      widthValue = BookmarkSupport.convertUnit(width) / 1000F;
                      if (widthValue > 1584) widthValue = 1584;
                      widthCE.addAttribute("\u7edd\u5bf9\u5bbd\u5ea6_41BF", Float.toString(widthValue));
                  }
              }

              //列宽集
              float[] v = new float[colCount];
              for (int index = 0; index < colCount; index++) {
                  int colWidth = ws.getColExtAttrIndex(index, 16263);
                  // Integer.MAX_VALUE from the worksheet is replaced with 25000, which is written
                  // as 25.0.
                  if (Integer.MAX_VALUE == colWidth) {
                      colWidth = 25000;
                  }
                  v[index] = colWidth / 1000F;
              }
              Element widthSetCE = cell.addElement(new QName("\u5217\u5bbd\u96c6_41C1", textNamespace));
              for (int i = 0; i < colCount; i++) {
                  widthSetCE.addElement(new QName("\u5217\u5bbd_41C2", textNamespace))
                          .addText(Float.toString(v[i]));
              }

              Object object;
              // Wrapped positioning is written only when the style manager asks for it and the
              // stored value equals 1. Integer.valueOf(1).equals also treats a null value as
              // false.
              if (styleManager.isNeedRaoPai(segAttr)
                      && Integer.valueOf(1).equals(doorsSheet.getCellObjectForFC(203, 11))) {
                  Element aroundCE = cell.addElement(new QName("\u7ed5\u6392_41C5", textNamespace));
                  aroundCE.addText("around");
                  //边距
                  Element bjCE = cell.addElement(new QName("\u7ed5\u6392\u8fb9\u8ddd_41C6", textNamespace));

                  // Negative margins are left out. The others are divided by Units.scale before
                  // writing.
                  float value = table.getLevelLeft();
                  if (value >= 0)
                      bjCE.addAttribute("\u5de6_C608", Float.toString(value / Units.scale));

                  value = table.getLevelUp();
                  if (value >= 0)
                      bjCE.addAttribute("\u4e0a_C609", Float.toString(value / Units.scale));

                  value = table.getLevelRight();
                  if (value >= 0)
                      bjCE.addAttribute("\u53f3_C60A", Float.toString(value / Units.scale));

                  value = table.getLevelDown();
                  if (value >= 0)
                      bjCE.addAttribute("\u4e0b_C60B", Float.toString(value / Units.scale));

                  //位置集合
                  Element positionCE = cell.addElement(new QName("\u4f4d\u7f6e_41C7", textNamespace));
                  Element hPosition = positionCE.addElement(new QName("\u6c34\u5e73_4106", borderNamespace));
                  int horAlignValue = table.getHorAlignTo();
                  // Any horizontal anchor other than 0 or 1 uses entry 2 of horRelativeTo.
                  if (horAlignValue == 0 || horAlignValue == 1) {
                      hPosition.addAttribute("\u76f8\u5bf9\u4e8e_410C", ExportConstants.horRelativeTo[horAlignValue]);
                  } else {
                      hPosition.addAttribute("\u76f8\u5bf9\u4e8e_410C", ExportConstants.horRelativeTo[2]);
                  }

                  horAlignValue = table.getHorAlignType();
                  // Alignment types 0..4 write a relative reference point. Any other value writes
                  // the absolute X instead.
                  if (horAlignValue == 0 || horAlignValue == 1 || horAlignValue == 2
                          || horAlignValue == 3 || horAlignValue == 4) {
                      Element xCE = hPosition.addElement(new QName("\u76f8\u5bf9_4109", borderNamespace));
                      xCE.addAttribute("\u53c2\u8003\u70b9_410A", ExportConstants.horRefPoint[horAlignValue]);
                  } else {
                      value = table.getX();
                      hPosition.addElement(new QName("\u7edd\u5bf9_4107", borderNamespace))
                              .addAttribute("\u503c_4108", Float.toString(value / Units.scale));
                  }

                  Element vPosition = positionCE.addElement(new QName("\u5782\u76f4_410D", borderNamespace));
                  int verAlignValue = table.getVerAlignTo();
                  if (verAlignValue == 0 || verAlignValue == 1) {
                      vPosition.addAttribute("\u76f8\u5bf9\u4e8e_C647", ExportConstants.verRelativeTo[verAlignValue]);
                  } else {
                      vPosition.addAttribute("\u76f8\u5bf9\u4e8e_C647", ExportConstants.verRelativeTo[2]);
                  }

                  // This mirrors the horizontal case: types 0..4 are relative and anything else
                  // writes the absolute Y. The reference-point attribute key here differs from the
                  // horizontal one.
                  verAlignValue = table.getVerAlignType();
                  if (verAlignValue == 0 || verAlignValue == 1 || verAlignValue == 2
                          || verAlignValue == 3 || verAlignValue == 4) {
                      Element yCE = vPosition.addElement(new QName("\u76f8\u5bf9_4109", borderNamespace));
                      yCE.addAttribute("\u53c2\u8003\u70b9_410B", ExportConstants.verRefPoint[verAlignValue]);
                  } else {
                      value = table.getY();
                      vPosition.addElement(new QName("\u7edd\u5bf9_4107", borderNamespace))
                              .addAttribute("\u503c_4108", Float.toString(value / Units.scale));
                  }
                  if (table.isAllowOverlap()) {
                      //是否允许重叠
                      cell.addElement(new QName("\u662f\u5426\u5141\u8bb8\u91cd\u53e0_4231", textNamespace)).addText("true");
                  }
              } else {
                  //对齐方式
                  boolean isTableVertical = styleManager.getDirection(segAttr) == 1 ? true : false;
                  int align = BookmarkSupport.getRowAlignIndex(segAttr,
                          doorsSheet, isTableVertical, context, (WPStyleManager) styleManager);
                  // An alignment outside 0..2 is forced to 0 before alignNames is indexed.
                  if (align < 0 || align > 2) {
                      align = 0;
                  }
                  cell.addElement(new QName("\u5bf9\u9f50_41C3", textNamespace)).addText(ExportConstants.alignNames[align]);

                  // A left indent is written only for alignment 0, and only when a value is
                  // stored.
                  if (align == 0) {
                      //左缩进
                      object = doorsSheet.getCellObjectForFC(203, 10);
                      if (object != null) {
                          int li = ((Integer) object).intValue();
                          float leftIndent = BookmarkSupport.convertUnit(li) / 1000F;
                          cell.addElement(new QName("\u5de6\u7f29\u8fdb_41C4", textNamespace))
                                  .addText(Float.toString(leftIndent));
                      }
                  }
              }

              // Borders and fill are added after the positioning or alignment children. dom4j
              // appends children in call order, so moving these calls changes the element order in
              // the output.
              writeBorders(cell, borders, innerHType, innerHWidth, innerHColor,
                      innerVType, innerVWidth, innerVColor);
              writeFillAttr(cell, borders);

              object = doorsSheet.getCellObjectForFC(203, 6);
              // A missing value counts the same as 1, so auto-size is written unless the stored
              // value is something else.
              if (object == null || Integer.valueOf(1).equals(object)) {
                  cell.addElement(new QName("\u662f\u5426\u81ea\u52a8\u8c03\u6574\u5927\u5c0f_41C8", textNamespace)).addText("true");
              }
              // The padding array is read as [top, left, bottom, right], and the attributes are
              // written in left, top, right, bottom order. Values that are zero or below become
              // "0". For example, {100, 200, 0, -5} gives left 0.2, top 0.1, right 0 and bottom 0.
              if (padding != null && padding.length == 4) {
                  Element defaultPadding = cell.addElement(new QName("\u9ed8\u8ba4\u5355\u5143\u683c\u8fb9\u8ddd_41CA", textNamespace));
                  defaultPadding.addAttribute("\u5de6_C608", padding[1] > 0 ? Float.toString(padding[1] / 1000F) : "0");
                  defaultPadding.addAttribute("\u4e0a_C609", padding[0] > 0 ? Float.toString(padding[0] / 1000F) : "0");
                  defaultPadding.addAttribute("\u53f3_C60A", padding[3] > 0 ? Float.toString(padding[3] / 1000F) : "0");
                  defaultPadding.addAttribute("\u4e0b_C60B", padding[2] > 0 ? Float.toString(padding[2] / 1000F) : "0");
              }

              // A positive spacing is converted and written. Exactly -1 writes "0". Zero and all
              // other negatives write no spacing element.
              if (defaultSpacing != null) {
                  if (defaultSpacing.intValue() > 0) {
                      Element spacing = cell.addElement(new QName("\u9ed8\u8ba4\u5355\u5143\u683c\u95f4\u8ddd_41CB", textNamespace));
                      float value = BookmarkSupport.convertUnit(defaultSpacing.intValue()) / 1000F;
                      spacing.addText(Float.toString(value));
                  } else if (defaultSpacing.intValue() == -1) {
                      Element spacing = cell.addElement(new QName("\u9ed8\u8ba4\u5355\u5143\u683c\u95f4\u8ddd_41CB", textNamespace));
                      spacing.addText("0");
                  }
              }
              return cell;
          } catch (Exception e) {
              FcShapeLayout.logException(e);
          }
          return null;
      }

      private void writeBorders(Element parent, DCellAttr cellAttr, int innerHType, float innerHWidth,
            com.android.java.awt.Color innerHColor, int innerVType, float innerVWidth,
            com.android.java.awt.Color innerVColor) {
          Element borderCS = parent.addElement(new QName("\u6587\u5b57\u8868\u8fb9\u6846_4227", textNamespace));
          Element border;
          // An outer side is written only when its has-flag is set and its type is not -1.
          if (cellAttr.hasLeftB && cellAttr.lbType != -1) {
              border = borderCS.addElement(new QName("\u5de6_C613", borderNamespace));
              writeLineAttrs(border, cellAttr.lbType, cellAttr.lbColor, cellAttr.lbWidth);
          }
          if (cellAttr.hasTopB && cellAttr.tbType != -1) {
              border = borderCS.addElement(new QName("\u4e0a_C614", borderNamespace));
              writeLineAttrs(border, cellAttr.tbType, cellAttr.tbColor, cellAttr.tbWidth);
          }
          if (cellAttr.hasRightB && cellAttr.rbType != -1) {
              border = borderCS.addElement(new QName("\u53f3_C615", borderNamespace));
              writeLineAttrs(border, cellAttr.rbType, cellAttr.rbColor, cellAttr.rbWidth);
          }
          if (cellAttr.hasBottomB && cellAttr.bbType != -1) {
              border = borderCS.addElement(new QName("\u4e0b_C616", borderNamespace));
              writeLineAttrs(border, cellAttr.bbType, cellAttr.bbColor, cellAttr.bbWidth);
          }
          // For the inner lines, -2 means no element. A type of -1 is still written, unlike the
          // four outer sides, which skip -1.
          if (innerHType != -2) {
              border = borderCS.addElement(new QName("\u5185\u90e8\u6a2a\u7ebf_C619", borderNamespace));
              writeLineAttrs(border, innerHType, innerHColor, innerHWidth);
          }
          if (innerVType != -2) {
              border = borderCS.addElement(new QName("\u5185\u90e8\u7ad6\u7ebf_C61A", borderNamespace));
              writeLineAttrs(border, innerVType, innerVColor, innerVWidth);
          }
      }


      /**
       * Must run after cellStore is set. writeNumbering later uses fieldHandler to resolve
       * picture-bullet paths.
       */
      public void init() {
          hasFrozenRows = cellStore.getColumnCount(86) > 0;
          hasFrozenColumns = cellStore.getColumnCount(91) > 0;
          fieldHandler = new ShapeFieldHandler(this);
      }

    /**
     * Both locals start at 4 and 8 on purpose. Cases 8, 11 and 14 set only the dash value and keep
     * line type 4, and cases 17 and 18 keep dash value 8. Changing these defaults changes those
     * cases.
     */
    public void writeLineAndDash(Element parent, int borderType) {
          // 线型
          int lineType = 4;
          // 虚实
          int dashType = 8;
          // A negative border type writes only line type 0. Its dash value of -1 fails the range
          // check below, so no dash attribute is added.
          if (borderType >= 0) {
              switch (borderType) {
                  case 1:
                      lineType = 1;
                      dashType = 2;
                      break;
                  case 2:
                      lineType = 6;
                      dashType = 2;
                      break;
                  case 3:
                      lineType = 1;
                      dashType = 3;
                      break;
                  case 4:
                      lineType = 1;
                      dashType = 4;
                      break;
                  case 5:
                      lineType = 1;
                      dashType = 7;
                      break;
                  case 6:
                  case 7:
                      lineType = 2;
                      dashType = -1;
                      break;
                  case 8:
                  case 11:
                  case 14:
                      dashType = -1;
                      break;
                  case 9:
                  case 12:
                  case 15:
                      lineType = 3;
                      dashType = -1;
                      break;
                  case 10:
                  case 13:
                  case 16:
                      lineType = 5;
                      dashType = -1;
                      break;
                  case 17:
                      lineType = 1;
                      break;
                  case 18:
                      lineType = 2;
                      break;
                  default:
                      lineType = 1;
                      dashType = -1;
                      break;
              }
          } else {
              lineType = 0;
              dashType = -1;
          }
          // These range checks keep the lookups inside lineTypeNames (0..6) and virtualRealNames
          // (0..8). A dash value of -1 deliberately leaves the attribute out.
          if (lineType >= 0 && lineType < 7) {
              parent.addAttribute("\u7ebf\u578b_C60D", ExportConstants.lineTypeNames[lineType]);
          }
          if (dashType >= 0 && dashType < 9) {
              parent.addAttribute("\u865a\u5b9e_C60E", ExportConstants.virtualRealNames[dashType]);
          }
      }

    /**
     * pushState and popState must stay paired around the row writing. The range filter is set from
     * this paragraph's offsets before any rows are written.
     */
    public void writeElement(Element parent, ComposeElement paragraph, int paragraphIndex, String paraName) {
          pushState(paragraphIndex);
          filterRange(paragraph.getStartOffset(context), paragraph.getEndOffset(context));
          writeParagraphRows(parent, paragraph, paraName);
          popState();
      }

    /**
     * Returns without adding anything when there is no user array or it is empty. Null entries are
     * skipped, but n still advances, so identifiers keep each user's array position. For example,
     * {"a", null, "b"} writes identifiers built from indexes 0 and 2.
     */
    protected void writeUsers() {
        Object object = docContext2.getCellObjectForFC(19, 0);
        String[] users = (String[]) object;
        if (users == null || users.length == 0) return;
        Branch parent = rootElement2.addElement(new QName("\u7528\u6237\u96c6_B667", bodyNs));
        for (int n = 0, area = users.length; n < area; n++) {
            if (users[n] != null) {
                Element user = parent.addElement(new QName("\u7528\u6237_B668", bodyNs));
                user.addAttribute("\u6807\u8bc6\u7b26_4100", ValueParser.formatIndexed("auth", n));
                user.addAttribute("\u59d3\u540d_41DC", users[n]);
            }
        }
    }

      /**
       * Uses different attribute keys from writeLineAndDash. Case 0 writes only line type 0, and
       * unlisted values, including 1 and 2, fall to line type 1 with no dash.
       */
      public void writeBorderStyle(Element parent, int fillBorder) {
          // 线型
          int lineType;
          // 虚实
          int dashType;

          switch (fillBorder) {
              case 0:
                  lineType = 0;
                  dashType = -1;
                  break;
              case 3:
                  lineType = 2;
                  dashType = -1;
                  break;
              case 4:
                  lineType = 6;
                  dashType = -1;
                  break;
              case 5:
                  lineType = 1;
                  dashType = 2;
                  break;
              case 6:
                  lineType = 6;
                  dashType = 2;
                  break;
              case 7:
                  lineType = 1;
                  dashType = 3;
                  break;
              case 8:
                  lineType = 6;
                  dashType = 3;
                  break;
              case 9:
                  lineType = 1;
                  dashType = 5;
                  break;
              case 10:
                  lineType = 6;
                  dashType = 5;
                  break;
              case 11:
                  lineType = 1;
                  dashType = 4;
                  break;
              case 12:
                  lineType = 6;
                  dashType = 4;
                  break;
              case 13:
                  lineType = 1;
                  dashType = 7;
                  break;
              case 14:
                  lineType = 6;
                  dashType = 7;
                  break;
              case 15:
                  lineType = 1;
                  dashType = 8;
                  break;
              case 16:
                  lineType = 6;
                  dashType = 8;
                  break;
              case 17:
                  lineType = 2;
                  dashType = 8;
                  break;
              default:
                  lineType = 1;
                  dashType = -1;
                  break;
          }
          if (lineType >= 0 && lineType < 7) {
              parent.addAttribute("\u7ebf\u578b_4137", ExportConstants.lineTypeNames[lineType]);
          }
          if (dashType >= 0 && dashType < 9) {
              parent.addAttribute("\u865a\u5b9e_4138", ExportConstants.virtualRealNames[dashType]);
          }
      }

    /**
     * A null or empty border writes only a "none" line type. Width and margin are written only
     * when they are non-negative. The color is always written.
     */
    public void writeBorder(Element parent, short[] border, float margin) {
        if (border == null || border.length == 0) {
            parent.addAttribute("\u7ebf\u578b_C60D", "none");
            return;
        }
        int lineType = styleManager.getBorderLineType(border);
        writeLineAndDash(parent, lineType);
        float bw = styleManager.getBorderWidth(border);
        if (bw >= 0)
            parent.addAttribute("\u5bbd\u5ea6_C60F", Float.toString(bw));
        if (margin >= 0)
            parent.addAttribute("\u8fb9\u8ddd_C610", Float.toString(margin));
        parent.addAttribute("\u989c\u8272_C611",
                ValueParser.colorToString(styleManager.getBorderColor(border)));
    }

      /**
       * Writes one automatic-numbering element for each of the first bulletIndexCounter keys in
       * bulletSet. The loop bound is read again on every pass, so a parent key appended inside the
       * loop is handled later in the same run. For example, with bulletSet = [5] and key 5 having
       * parent 9, key 9 is appended at index 1, the counter becomes 2, "bn" for index 1 is written
       * as the parent reference, and key 9 then gets its own element. An exception stops the
       * remaining entries, but elements already added stay in autoNumberSetElement.
       */
      public void writeNumbering() {
          try {
              if (bulletIndexCounter == 0) {
                  return;
              }
              for (int i = 0; i < bulletIndexCounter; i++) {
                  int id = bulletSet.get(i);
                  BulletCellObject bulletCellObject = (BulletCellObject) cellStore
                          .getCellObjectForFC(52, id);
                  if (bulletCellObject == null) {
                      continue;
                  }
                  Element listEle = autoNumberSetElement.addElement(new QName("\u81ea\u52a8\u7f16\u53f7_4124", textNamespace));
                  // The identifier comes from the list position i, not the key. A skipped null
                  // entry still uses up its index, so later identifiers keep their positions.
                  String bn = ValueParser.formatIndexed("bn", i);
                  listEle.addAttribute("\u6807\u8bc6\u7b26_4100", bn);
                  listEle.addAttribute("\u540d\u79f0_4122", bn);
                  int parentIndex = bulletCellObject.getParentIndex();
                  if (parentIndex >= 0 && cellStore.getCellObjectForFC(52, parentIndex) != null) {
                      // A parent already listed reuses its index. A new parent is appended at the
                      // current counter value, so the reference written here always points to an
                      // index the loop will reach.
                      int index = bulletSet.indexOf(parentIndex);
                      if (index == -1) {
                          bulletSet.add(parentIndex);
                          index = bulletIndexCounter;
                          bulletIndexCounter = index + 1;
                      }
                      listEle.addAttribute("\u7236\u7f16\u53f7\u5f15\u7528_4123", ValueParser.formatIndexed("bn", index));
                  }
                  listEle.addAttribute("\u662f\u5426\u591a\u7ea7\u7f16\u53f7_4125", Boolean.toString(bulletCellObject.getLevelMode() == 0));
                  // A single-level list writes one level, and any other list writes nine. A
                  // missing level object falls back to the object for k = 0, so every written
                  // level has data. Only k + 1 tells the levels apart.
                  int levelNumber = bulletCellObject.isSingleLevel() ? 1 : 9;
                  for (int k = 0; k < levelNumber; k++) {
                      Object levelCellObject = cellStore.getCellObjectForFC(
                              53 + k, id);
                      if (levelCellObject == null) {
                          levelCellObject = cellStore
                                  .getCellObjectForFC(53, id);
                      }
                      if (levelCellObject == null) {
                          continue;
                      }
                      ListLevel levelObj = (ListLevel) levelCellObject;


                      Element levelEle = listEle.addElement(new QName("\u7ea7\u522b_4112", textNamespace));
                      levelEle.addAttribute("\u7ea7\u522b\u503c_4121", Integer.toString(k + 1));
                      // 对齐方式
                      byte alignType = levelObj.getAlignType();
                      // Out-of-range alignment and suffix codes fall back to index 0 so the
                      // name-array lookups stay in bounds.
                      if (alignType < 0 || alignType >= ExportConstants.numberAlignNames.length) {
                          alignType = 0;
                      }
                      levelEle.addElement(new QName("\u7f16\u53f7\u5bf9\u9f50\u65b9\u5f0f_4113", textNamespace))
                              .addText(ExportConstants.numberAlignNames[alignType]);
                      // 尾随字符
                      byte endType = levelObj.getSuffixType();
                      if (endType < 0 || endType >= ExportConstants.suffixNames.length) {
                          endType = 0;
                      }
                      levelEle.addElement(new QName("\u5c3e\u968f\u5b57\u7b26_4114", textNamespace))
                              .addText(ExportConstants.suffixNames[endType]);
                      // Format code 23 marks a bullet level. Picture bullets write no label text
                      // here, and their picture reference is added further down.
                      boolean isBullets = levelObj.getFormatCode() == 23;
                      // 设置项目符号
                      if (isBullets && !levelObj.isPicture()) {
                          levelEle.addElement(new QName("\u9879\u76ee\u7b26\u53f7_4115", textNamespace))
                                  .addText(String.valueOf(levelObj.getLabelChars()));
                      }
                      int size = levelObj.getFontSize();
                      short[] fonts = levelObj.getFontStyle();
                      // 符号字体
                      if (fonts != null && fonts.length > 0) {
                          writeFont(levelEle.addElement(new QName("\u7b26\u53f7\u5b57\u4f53_4116", textNamespace)), fonts, null, size);
                      }else if (docType == 2 && size > 0) {
                          levelEle.addElement(new QName("\u7b26\u53f7\u5b57\u4f53_4116", textNamespace))
                                  .addElement(new QName("\u5b57\u4f53_4128", textNamespace))
                                  .addAttribute("\u76f8\u5bf9\u5b57\u53f7_412E", Integer.toString(size));
                      }
                      int styleId = levelObj.getStyleRef();
                      // Only docType 1 writes a style reference. One element is added for each
                      // matching entry in defaultLineSpacing, so a repeated value there produces
                      // repeated elements.
                      if (docType == 1 && styleId != -1) {
                          int length = defaultLineSpacing != null ? defaultLineSpacing.length : 0;
                          for (int i1 = 0; i1 < length; i1++) {
                              if (styleId == defaultLineSpacing[i1]) {
                                  levelEle.addElement(new QName("\u94fe\u63a5\u5f0f\u6837\u5f15\u7528_4118", textNamespace))
                                          .addText(ValueParser.formatIndexed("id", styleId));
                              }
                          }
                      }
                      if (isBullets) {
                          if (levelObj.isPicture()) {
                              String file = levelObj.getPicturePath();
                              if (file != null && file.length() > 0) {
                                  // A relative picture path is prefixed with the default storage
                                  // path. If the file is still not found, the path is resolved
                                  // again from the level object.
                                  if (!levelObj.isAbsolute()) {
                                      file = StoragePaths.getDefaultPath().concat(file);
                                  }
                                  if (!PictureStreamUtil.fileExists(file)) {
                                      file = PictureStreamUtil.resolvePicturePath(levelObj, 2);
                                  }
                                  String url = fieldHandler.resolveMediaPath(file);
                                  // 图片项目符号
                                  Element tuCS = levelEle.addElement(new QName("\u56fe\u7247\u7b26\u53f7_411B", textNamespace));
                                  tuCS.addAttribute("\u5f15\u7528_411C", url);
                              }
                          }
                      } else {
                          int formatCode = levelObj.getFormatCode();
                          // 设置级别编号格式
                          if (formatCode > -1 && formatCode != 127) {
                              String format = ValueParser.numberingFormat(formatCode);
                              if (format.length() == 0)
                                  format = ExportConstants.defaultNumberFormat[0];
                              levelEle.addElement(new QName("\u7f16\u53f7\u683c\u5f0f_4119", textNamespace))
                                      .addText(format);
                          }
                          char[] number = levelObj.getLabelChars();
                          if (number != null && number.length > 0) {
                              StringBuffer hex = new StringBuffer();
                              for (int index = 0, C = number.length; index < C;
                                   index++) {
                                  // Label chars 0..8 stand for level placeholders and are written
                                  // as %1..%9. Every other char is copied as it is. For example,
                                  // {0, '.', 1} becomes "%1.%2".
                                  if (number[index] >= 0 && number[index] <= 8) {
                                      hex.append("%"
                                              + (number[index] + 1));
                                  } else {
                                      hex.append(number[index]);
                                  }
                              }
                              levelEle.addElement(new QName("\u7f16\u53f7\u683c\u5f0f\u8868\u793a_411A", textNamespace))
                                      .addText(hex.toString());
                          }
                      }
                      Element intentCS = levelEle.addElement(new QName("\u7f29\u8fdb_411D", textNamespace));
                      float indent = levelObj.getIndent();
                      Element at = intentCS.addElement(new QName("\u5de6_410E", textNamespace));
                      at.addElement(new QName("\u7edd\u5bf9_4107", textNamespace))
                              .addAttribute("\u503c_410F", Float.toString(indent));
                      // The first-line value is the indent minus the hanging indent. For example,
                      // an indent of 21 and a hanging indent of 21 give 0.0.
                      at = intentCS.addElement(new QName("\u9996\u884c_4111", textNamespace));
                      at.addElement(new QName("\u7edd\u5bf9_4107", textNamespace))
                              .addAttribute("\u503c_410F", Float.toString(indent -
                                      levelObj.getHangingIndent()));
                      if (!levelObj.hasTabStop()) {
                          levelEle.addElement(new QName("\u5236\u8868\u7b26\u4f4d\u7f6e_411E", textNamespace))
                                  .addText(Float.toString(levelObj.getTabPosition()));
                      }
                      int start = levelObj.getStartNumber();
                      // A negative start number is written as 1.
                      if (start < 0) {
                          start = 1;
                      }
                      levelEle.addElement(new QName("\u8d77\u59cb\u7f16\u53f7_411F", textNamespace))
                              .addText(Integer.toString(start));

                      // 是否使用正规格式
                      if (levelObj.isNormalFormat()) {
                          levelEle.addElement(new QName("\u662f\u5426\u4f7f\u7528\u6b63\u89c4\u683c\u5f0f_4120", textNamespace))
                                  .addText("true");
                      }

                  }
              }
          } catch (Exception e) {
              FcShapeLayout.logException(e);
          }
      }

    private boolean cachedSplitX;

    protected ESimpleAttributeSet baseAttributeSet;

    public Namespace namespace;

    /**
     * Source of generated double-line ids. It starts at 0, so the first generated id is normally
     * 1.
     */
    private int doubleLineIdCounter;

    protected Vector<Long> longList;

    private IntList idPool;

    private CharBuffer charBuffer;

    protected Vector<Long> secondLongList;

    protected Vector<String> stringList;

    protected Vector<String> secondStringList;

    private TreeSet<Long> idSet;

    private IntList secondIdPool;

    /**
     * 处理字特性格式信息
     */
    public void writeCharAttributes(Element element, AttributeSet2 attributeSet, AttributeSet2 elementAttributeSet, boolean first) {
        // Writes one child element of element per formatting key found in attributeSet, in a fixed
        // order. elementAttributeSet is the inherited formatting, used for decoration differences,
        // the underline style fallback and the doc type 2 colour lookup. The first flag only
        // suppresses the shadow-only border.
        try {
            AttributeSet2 as = attributeSet;
            boolean attrsFlag = false;
            // All key checks below test this array, so an attribute missing here writes nothing.
            short[] as1 = as.getAttributes(context);
            //字体设置1:西文字体引用
            String fontName1, fontName2, fontName3, isWestern, fontSize, fontColor;
            if (AttributeUtil.hasAttr(as1, 106)){
                fontName1 = styleManager.getLatinNameForFC(as);
                attrsFlag = true;
            }else {
                fontName1 = null;
            }
            //字体设置2:中文字体引用
            if (AttributeUtil.hasAttr(as1, 107)){
                fontName2 = styleManager.getAsiaNameForFC(as);
                attrsFlag = true;
            }else {
                fontName2 = null;
            }
            //字体设置3:特殊字体引用
            if (AttributeUtil.hasAttr(as1, 109)){
                fontName3 = styleManager.getReplaceFontName(as);
                // A special font that is not exportable does not by itself create the font
                // element. It is still written, though, when another font attribute does create
                // it.
                if (FontUtil.isExportableFont(fontName3)) {
                    attrsFlag = true;
                }
            }else {
                fontName3 = null;
            }
            //是否西文绘制
            if (AttributeUtil.hasAttr(as1, -58)){
                // The written value is the inverse of the far-east check, so a far-east script is
                // written as false.
                isWestern = Boolean.toString(!styleManager.isFarEastScript(as));
                attrsFlag = true;
            }else {
                isWestern = null;
            }
            //字号
            if (AttributeUtil.hasAttr(as1, -304)){
                fontSize = Float.toString(styleManager.getFontSize(as));
                attrsFlag = true;
            }else {
                fontSize = null;
            }

            //颜色
            if (docType == 2) {
                Color c = getUnderlineOrFontColor(as, elementAttributeSet, false);
                if (c != null) {
                    fontColor = ValueParser.colorToString(c);
                    attrsFlag = true;
                } else {
                    fontColor = null;
                }
            } else if (AttributeUtil.hasAttr(as1, -303)){
                Color c = styleManager.getFontColor(as);
                fontColor = ValueParser.colorToString(c);
                attrsFlag = true;
            }else if (docType == 0 && cachedSplitX) {
                Color c = Color.BLUE;
                fontColor = ValueParser.colorToString(c);
                attrsFlag = true;
            }else {
                fontColor = null;
            }

            // The font element is created only when at least one font attribute was found, and it
            // holds only the values that are non-null.
            if (attrsFlag) {
                Element fontElem = element.addElement(new QName("字体_4128", textNamespace));
                if (fontName1 != null){
                    fontElem.addAttribute("西文字体引用_4129", getFontRef(fontName1));
                }
                if (fontName2 != null){
                    fontElem.addAttribute("中文字体引用_412A", getFontRef(fontName2));
                }
                if (fontName3 != null){
                    fontElem.addAttribute("特殊字体引用_412B", getFontRef(fontName3));
                }
                if (isWestern != null){
                    fontElem.addAttribute("是否西文绘制_412C", isWestern);
                }
                if (fontSize != null){
                    fontElem.addAttribute("字号_412D", fontSize);
                }
                if (fontColor != null){
                    fontElem.addAttribute("颜色_412F", fontColor);
                }
            }


            if (AttributeUtil.hasAttr(as1, -306)){
                element.addElement(new QName("是否粗体_4130", textNamespace)).addText(Boolean.toString(styleManager.isBold(as)));
            }
            if (AttributeUtil.hasAttr(as1, -305)){
                element.addElement(new QName("是否斜体_4131", textNamespace)).addText(Boolean.toString(styleManager.isItalic(as)));
            }
            if (AttributeUtil.hasAttr(as1, -287)){
                element.addElement(new QName("突出显示颜色_4132", textNamespace)).
                        addText(ValueParser.colorToString(styleManager.getHighlightColor(as)));
            }

            //字边框
            if (AttributeUtil.hasAttr(as1, 51) || (!first && AttributeUtil.hasAttr(as1, 151))){ //边框、阴影
                // A border is written when key 51 is present. Key 151 (border shadow) triggers it
                // only for runs other than the first.
                Element borElem = element.addElement(new QName("边框线_4226", textNamespace));
                writeBorder(borElem, styleManager.getCharBorder(as), -1.0f);
                borElem.addAttribute("阴影类型_C645", styleManager.getBorderHasShadow(
                        styleManager.getBorderSetting(as)) ? "right-bottom" : "none");
            }

            //底纹
            writeShading(element, styleManager.getCharShading(as));

            //删除线
            if (AttributeUtil.hasAttr(as1, -298)){
                int type = styleManager.getStrikeType(as);
                // Out-of-range strike types fall back to 0 so the table index stays within 0..2.
                if (type < 0 || type > 2) {
                    type = 0;
                }
                element.addElement(new QName("删除线_4135", textNamespace)).addText(ExportConstants.STRIKE_TYPES[type]);
            }

            Element uelem;          //下划线
            if (AttributeUtil.hasAttr(as1, -301)){
                uelem = element.addElement(new QName("下划线_4136", textNamespace));
                int type = styleManager.getUnderlineType(as);       //线型
                // Underline types outside 0..17 write no line style. Type 1 additionally marks the
                // underline as per word.
                if (type >= 0 && type < 18){
                    writeBorderStyle(uelem, type);
                }
                String color;   //颜色
                // For doc type 2 with a colour key, a null combined colour leaves the underline
                // without a colour attribute.
                if (docType == 2 && (AttributeUtil.hasAttr(as1, -299)
                        || AttributeUtil.hasAttr(as1, -266))) {
                    Color c = getUnderlineOrFontColor(as, elementAttributeSet, true);
                    if (c != null) {
                        color = ValueParser.colorToString(c);
                        uelem.addAttribute("颜色_412F", color);
                    }
                } else if (AttributeUtil.hasAttr(as1, -299)) {
                    Color c = styleManager.getUnderlineColor(as);
                    color = ValueParser.colorToString(c);
                    uelem.addAttribute("颜色_412F", color);        //属性放在<下划线>中
                }
                if (type == 1){     //是否字下划线
                    uelem.addAttribute("是否字下划线_4139", "true");
                }
            } else if ((AttributeUtil.hasAttr(as1, -299) || AttributeUtil.hasAttr(as1, -266))) {
                //字特性属性中没有下划线线型信息，却有下划线颜色信息
                uelem = element.addElement(new QName("下划线_4136", textNamespace));
                // The run has underline colour but no underline style, so the style is read from
                // elementAttributeSet instead.
                int type = styleManager.getUnderlineType(elementAttributeSet);       //线型
                if (type >= 0 && type < 18){
                    writeBorderStyle(uelem, type);
                }
                String color;   //颜色
                if (docType == 2) {
                    Color c = getUnderlineOrFontColor(as, elementAttributeSet, true);
                    if (c != null) {
                        color = ValueParser.colorToString(c);
                        uelem.addAttribute("颜色_412F", color);
                    }
                } else if (AttributeUtil.hasAttr(as1, -299)) {
                    Color c = styleManager.getUnderlineColor(as);
                    color = ValueParser.colorToString(c);
                    uelem.addAttribute("颜色_412F", color);        //属性放在<下划线>中
                }
                if (type == 1){     //是否字下划线
                    uelem.addAttribute("是否字下划线_4139", "true");
                }
            }
            else if (docType == 0 && cachedSplitX) {
                Element uuelem = element.addElement(new QName("下划线_4136", textNamespace));
                uuelem.addAttribute("线型_4137", ExportConstants.LINE_TYPES[1]);
                uuelem.addAttribute("虚实_4138", ExportConstants.LINE_STYLES[0]);
                uuelem.addAttribute("颜色_412F", "auto");
            }

            if (AttributeUtil.hasAttr(as1, -279)){   //着重号
                int index = styleManager.hasEmphasisMark(as);
                // Emphasis values other than 0 or 1 fall back to 0 before indexing the table.
                if (index < 0 || index > 1) {
                    index = 0;
                }
                Element eElem = element.addElement(new QName("着重号_413A", textNamespace));
                eElem.addAttribute("类型_413B", ExportConstants.EMPHASIS_TYPES[index]);
                eElem.addAttribute("是否字着重号_413C", "true");
            }
            if (AttributeUtil.hasAttr(as1, -294)){   //隐藏
                element.addElement(new QName("是否隐藏文字_413D", textNamespace)).addText(
                        Boolean.toString(styleManager.isHidden(as)));
            }
            int index;
            if (AttributeUtil.hasAttr(as1, -296)){  //装饰
                // Decoration is written as a difference against elementAttributeSet. Flags the
                // inherited decoration had but the new one lacks are written as false, and flags
                // it already had are not repeated. Example: a new type 2 over an old type 1 writes
                // hollow true and shadow false. The codes seen are 1 shadow, 2 hollow, 3 hollow
                // plus shadow, and 4 and 8 the two relief kinds.
                short[] oldAs1 = elementAttributeSet.getAttributes(context);
                index = styleManager.getDecorateType(as);
                int oldIndex;   //对当前有装饰进行分情况讨论
                if (index == 2) {           //空心，分4情况
                    if (AttributeUtil.hasAttr(oldAs1, -296)) {         //前面有装饰属性
                        oldIndex = styleManager.getDecorateType(elementAttributeSet);
                        if (oldIndex == 1) {    //原字特性为阴影
                            element.addElement(new QName("是否空心_413E", textNamespace)).addText("true");
                            element.addElement(new QName("是否阴影_4140", textNamespace)).addText("false");
                        } else if (oldIndex == 3) { //原字形为空心阴影
                            element.addElement(new QName("是否阴影_4140", textNamespace)).addText("false");
                        } else if (oldIndex == 8 || oldIndex == 4) { //原字特性为浮雕
                            element.addElement(new QName("是否空心_413E", textNamespace)).addText("true");
                            element.addElement(new QName("浮雕_413F", textNamespace)).
                                    addText(ExportConstants.EMBOSS_TYPES[2]);
                        } else {                    //原字形为无装饰
                            element.addElement(new QName("是否空心_413E", textNamespace)).addText("true");
                        }
                    } else {                          //原字特性没有装饰属性
                        element.addElement(new QName("是否空心_413E", textNamespace)).addText("true");
                    }
                } else if (index == 1) { //阴影,分4情况
                    if (AttributeUtil.hasAttr(oldAs1, -296)) {
                        oldIndex = styleManager.getDecorateType(elementAttributeSet);
                        if (oldIndex == 2) {
                            element.addElement(new QName("是否空心_413E", textNamespace)).addText("false");
                            element.addElement(new QName("是否阴影_4140", textNamespace)).addText("true");
                        } else if (oldIndex == 3) {
                            element.addElement(new QName("是否空心_413E", textNamespace)).addText("false");
                        } else if (oldIndex == 8 || oldIndex == 4) {
                            element.addElement(new QName("浮雕_413F", textNamespace)).
                                    addText(ExportConstants.EMBOSS_TYPES[2]);
                            element.addElement(new QName("是否阴影_4140", textNamespace)).addText("true");
                        } else {
                            element.addElement(new QName("是否阴影_4140", textNamespace)).addText("true");
                        }
                    } else {
                        element.addElement(new QName("是否阴影_4140", textNamespace)).addText("true");
                    }
                } else if (index == 3) { //空心阴影，分4情况进行讨论
                    // This branch tests the inherited attribute with hasAttribute against the
                    // context instead of the key list used in the other decoration branches.
                    if (AttributeUtil.hasAttribute(elementAttributeSet, -296, context)) {
                        oldIndex = styleManager.getDecorateType(elementAttributeSet);
                        if (oldIndex == 2) {
                            element.addElement(new QName("是否阴影_4140", textNamespace)).addText("true");
                        } else if (oldIndex == 1) {
                            element.addElement(new QName("是否空心_413E", textNamespace)).addText("true");
                        } else if (oldIndex == 8 || oldIndex == 4) { //原字特性为浮雕
                            element.addElement(new QName("是否空心_413E", textNamespace)).addText("true");
                            element.addElement(new QName("浮雕_413F", textNamespace)).
                                    addText(ExportConstants.EMBOSS_TYPES[2]);
                            element.addElement(new QName("是否阴影_4140", textNamespace)).addText("true");
                        }else {
                            element.addElement(new QName("是否空心_413E", textNamespace)).addText("true");
                            element.addElement(new QName("是否阴影_4140", textNamespace)).addText("true");
                        }
                    } else {
                        element.addElement(new QName("是否空心_413E", textNamespace)).addText("true");
                        element.addElement(new QName("是否阴影_4140", textNamespace)).addText("true");
                    }
                } else if (index == 8) {      //浮雕，分4种情况考虑
                    if (AttributeUtil.hasAttr(oldAs1, -296)) {
                        oldIndex = styleManager.getDecorateType(elementAttributeSet);
                        if (oldIndex == 2) {
                            element.addElement(new QName("是否空心_413E", textNamespace)).addText("false");
                            element.addElement(new QName("浮雕_413F", textNamespace)).
                                    addText(ExportConstants.EMBOSS_TYPES[1]);
                        } else if (oldIndex == 1) {
                            element.addElement(new QName("浮雕_413F", textNamespace)).
                                    addText(ExportConstants.EMBOSS_TYPES[1]);
                            element.addElement(new QName("是否阴影_4140", textNamespace)).addText("false");
                        } else if (oldIndex == 3) {
                            element.addElement(new QName("是否空心_413E", textNamespace)).addText("false");
                            element.addElement(new QName("浮雕_413F", textNamespace)).
                                    addText(ExportConstants.EMBOSS_TYPES[1]);
                            element.addElement(new QName("是否阴影_4140", textNamespace)).addText("false");
                        } else {
                            element.addElement(new QName("浮雕_413F", textNamespace)).
                                    addText(ExportConstants.EMBOSS_TYPES[1]);
                        }
                    } else {
                        element.addElement(new QName("浮雕_413F", textNamespace)).
                                addText(ExportConstants.EMBOSS_TYPES[1]);
                    }
                } else if (index == 4) {        //阳文，分4种情形讨论
                    if (AttributeUtil.hasAttr(oldAs1, -296)) {
                        oldIndex = styleManager.getDecorateType(elementAttributeSet);
                        if (oldIndex == 2) {
                            element.addElement(new QName("是否空心_413E", textNamespace)).addText("false");
                            element.addElement(new QName("浮雕_413F", textNamespace)).
                                    addText(ExportConstants.EMBOSS_TYPES[0]);
                        } else if (oldIndex == 1) {
                            element.addElement(new QName("浮雕_413F", textNamespace)).
                                    addText(ExportConstants.EMBOSS_TYPES[0]);
                            element.addElement(new QName("是否阴影_4140", textNamespace)).addText("false");
                        } else if (oldIndex == 3) {
                            element.addElement(new QName("是否空心_413E", textNamespace)).addText("false");
                            element.addElement(new QName("浮雕_413F", textNamespace)).
                                    addText(ExportConstants.EMBOSS_TYPES[0]);
                            element.addElement(new QName("是否阴影_4140", textNamespace)).addText("false");
                        } else {
                            element.addElement(new QName("浮雕_413F", textNamespace)).
                                    addText(ExportConstants.EMBOSS_TYPES[0]);
                        }
                    } else {
                        element.addElement(new QName("浮雕_413F", textNamespace)).
                                addText(ExportConstants.EMBOSS_TYPES[0]);
                    }
                } else if (AttributeUtil.hasAttr(oldAs1, -296)){          //无装饰，分4情况讨论
                    oldIndex = styleManager.getDecorateType(elementAttributeSet);
                    if (oldIndex == 2) {
                        element.addElement(new QName("是否空心_413E", textNamespace)).addText("false");
                    } else if (oldIndex == 1) {
                        element.addElement(new QName("是否阴影_4140", textNamespace)).addText("false");
                    } else if (oldIndex == 3) {
                        element.addElement(new QName("是否空心_413E", textNamespace)).addText("false");
                        element.addElement(new QName("是否阴影_4140", textNamespace)).addText("false");
                    } else if (oldIndex == 8 || oldIndex == 4) {
                        element.addElement(new QName("浮雕_413F", textNamespace)).addText(ExportConstants.EMBOSS_TYPES[2]);
                    }
                }
            }
            if (AttributeUtil.hasAttr(as1, -295)){  //醒目提示
                index = styleManager.getCapsType(as);
                // Caps types outside 0..2 fall back to 0.
                if (index < 0 || index > 2){
                    index = 0;
                }
                element.addElement(new QName("醒目字体类型_4141", textNamespace)).addText(
                        ExportConstants.CAPS_TYPES[index]);
            }
            //位置
            if (AttributeUtil.hasAttr(as1, -292)) {
                index = styleManager.getCharPositionType(as);
                float off = styleManager.getCharPosition(as);
                // Position type 2 is written as a negative offset, so 3.0 becomes -3.0. The scale
                // is always written as 100.
                if (index == 2) off = -off;
                Branch pElem = element.addElement(new QName("位置_4142", textNamespace));
                pElem.addElement(new QName("偏移量_4126", textNamespace)).addText(
                        Float.toString(off));
                pElem.addElement(new QName("缩放量_4127", textNamespace)).addText("100");     //缩放量固定为100
            }
            //上下标
            if (AttributeUtil.hasAttr(as1, -297) ){   //上下标
                index = styleManager.getScriptType(as);
                // Script types outside 0..2 fall back to 0.
                if (index < 0 || index > 2){
                    index = 0;
                }
                element.addElement(new QName("上下标类型_4143", textNamespace)).addText(
                        ExportConstants.SCRIPT_TYPES[index]);
            }
            if (AttributeUtil.hasAttr(as1, -290)) {       //缩放
                // The zoom factor is written as a truncated percentage, so 1.5 becomes 150 and
                // 0.333 becomes 33.
                element.addElement(new QName("缩放_4144", textNamespace)).addText(
                        Integer.toString((int)(styleManager.getCharZoom(as) * 100f)));
            }
            if (AttributeUtil.hasAttr(as1, -293)) {
                index = styleManager.getCharSpaceType(as);
                float space = styleManager.getCharSpace(as);
                // Spacing type 2 is written as negative, so 1.5 becomes -1.5.
                if (index == 2) space = -space;
                element.addElement(new QName("字符间距_4145", textNamespace)).addText(
                        Float.toString(space));
            }
            if (AttributeUtil.hasAttr(as1, -288)) {
                element.addElement(new QName("调整字间距_4146", textNamespace)).addText(
                        Float.toString(styleManager.getAutoSpaceFontSize(as)));
            }
            if (AttributeUtil.hasAttr(as1, -289)) {
                element.addElement(new QName("是否字符对齐网格_4147", textNamespace)).addText(
                        Boolean.toString(styleManager.isCharSnapToGrid(as)));
            }

            String zh_CN = null, other = null, ara = null;
            boolean hasln = false;      //是否标了语言
            if (AttributeUtil.hasAttr(as1, -268)){
                zh_CN = ValueParser.toLanguageTag(styleManager.getLanguageMark(as), "zh-CN");
                hasln = true;
            }
            if (AttributeUtil.hasAttr(as1, -371)){
                other = ValueParser.toLanguageTag(styleManager.getNoFareastLanguageMark(as), "en-US");
                hasln = true;
            }
            //阿拉伯语语种标识
            if (AttributeUtil.hasAttr(as1, -507)){
                // Key -507 requires styleManager to be a WPStyleManager. Any other type throws a
                // ClassCastException, and the catch then ends the method, so no double-line output
                // is written for this run.
                ara = ValueParser.toLanguageTag(((emo.wp.model.WPStyleManager)styleManager).getArabicLanguageMark(as), "ar-SA");
                hasln = true;
            }

            // The language element exists only if at least one of keys -268, -371 or -507 was
            // present, and it carries only the tags that were read.
            if (hasln){
                Element lidElem = element.addElement(new QName("语言标识_414C", textNamespace));
                if (zh_CN != null){
                    lidElem.addAttribute("中文语种标识_414D", zh_CN);
                }

                if (other != null){
                    lidElem.addAttribute("西文语种标识_414E", other);
                }

                if (ara != null){
                    lidElem.addAttribute("阿拉伯语语种标识_414F", ara);
                }
            }

            // When double-line output is disabled, the method returns before the id counter and
            // bracket type are touched, so numbering resumes unchanged afterwards.
            if (doubleLineDisabled) {
                return;
            }
            //双行合一
            if(docType == 1 || docType == 2 ){
                if (styleManager.getDoubleline(as) > 0){
                    Element dElem = element.addElement(new QName("双行合一_4148", textNamespace));
                    int pri = styleManager.getKuoHaoType(as);
                    //双行合一
                    if (AttributeUtil.hasAttr(as1, -489)){        //有doubleline_ID属性
                        int id = styleManager.getDoublelineID(as);
                        dElem.addAttribute("标识符_4149", Integer.toString(id));
                        // Explicit ids are recorded here so that later generated ids step over
                        // them. Ids that appear only in later runs are not known at this point.
                        doubleLineIdPool.add(id);
                    }
                    else{
                        // A run with no explicit double-line id takes the counter, which advances
                        // only when the bracket type differs from the previous run's. Consecutive
                        // runs with the same bracket type therefore share one group id. Example:
                        // counter 0, runs with bracket types 0, 0, then 3 get ids 1, 1, 2.
                        if (pri != lastKuoHaoType){
                            doubleLineIdCounter++;
                            lastKuoHaoType = pri;
                        }
                        // skip ids that are already taken
                        while (doubleLineIdPool.contains(doubleLineIdCounter)) doubleLineIdCounter++;
                        dElem.addAttribute("标识符_4149", Integer.toString(doubleLineIdCounter));
                    }

                    //前后置字符
                    if (pri >=0 && pri <= 4){
                        dElem.addAttribute("前置字符_414A", ExportConstants.PREFIX_CHARS[pri]);
                        dElem.addAttribute("后置字符_414B", ExportConstants.SUFFIX_CHARS[pri]);
                    }
                }
                else {
                    // Every run without double-line in doc types 1 and 2 also advances the
                    // counter, so a later run with the same bracket type still starts a new group.
                    // Example: bracket 0 gives id 1, a plain run moves the counter to 2, and
                    // bracket 0 again gives id 2.
                    doubleLineIdCounter++;
                }
            }
        } catch (Exception e) {
            // An exception stops all remaining attribute output for this run. Elements already
            // added stay in the tree.
            FcShapeLayout.logException(e);
        }
    }

	// 当前处于批注区域的范围内
	private boolean inCommentRange;

	protected void writeComments() {
		// Returns without writing anything when row 65 holds no comments.
		Object[] comments = cellStore.getSingleRowObjectForFC(65);
		if (comments == null) {
			return;
		}
		Branch commentCellBranch = rootElement2.addElement(new QName("批注集_B669", bodyNs));

		commentStarts = new Vector();
		commentEnds = new Vector();
		commentRefIds = new Vector();
		commentAnchorIds = new Vector();

		String refid;
		int n = comments.length;
		for (int i = 0, index = 0; i < n; i++) {
			if (comments[i] == null) {
				continue;
			}
			ShapeObject co = (ShapeObject) comments[i];
			ShapeEditor shapeEdit = co.getDataByPointer();
			// Entries whose editor is not a TextObject, or that have no range, are skipped and get
			// no element.
			if (shapeEdit == null || !(shapeEdit instanceof TextObject)) {
				continue;
			}

			ComposeElement ce = ((TextObject) shapeEdit).getRange();
			if (ce == null) {
				continue;
			}
			Element commentCell = commentCellBranch.addElement(new QName("批注_B66A", bodyNs));
			// Ids come from the array position i, not from index, so skipped entries leave gaps
			// such as cmt_0, cmt_2.
			refid = ValueParser.formatIndexed("cmt_", i);
			commentRefIds.add(refid);
			commentAnchorIds.add(refid);
			commentCell.addAttribute("区域引用_41CE", refid);
			String userid = ValueParser.formatIndexed("auth", co.getWpCommentAuthor());
			commentCell.addAttribute("作者_41DD", userid);
			String time = BookmarkSupport.formatLong(co.getWpCommentTimeByPointer());
			commentCell.addAttribute("日期_41DE", time);
			++index;

			Object o = cellStore.getCellObjectForFC(ce.getStartParaRow(context), 1);
			if (o != null) {
				String atext = ((Element2) o).getText();
				if (atext != null) {
					// The abbreviation is the text after the first "[" without the last two
					// characters, and for docType 1 also without the digits of index. For "[AB1]:"
					// with index 1, the length is 6 and last = 6 - 2 - 1 = 3, giving "AB".
					int firsti = atext.indexOf("[") + 1;
					if (firsti > 0) {
						int last = 2; // 去掉后面的两个字符
						last = atext.length() - last;
						if (docType == 1) {
							int lenth = Integer.toString(index).length();
							last -= lenth;
						}
						if (firsti < last && last <= atext.length()) {
							atext = atext.substring(firsti, last);
							commentCell.addAttribute("作者缩写_41DF", atext);
						}
					}
				}
			}
			long ss = context.getPosition(co.getWpCommentStart());
			long ee = context.getPosition(co.getWpCommentEnd());
			if (ee < ss) {
				long v = ss;
				ss = ee;
				ee = v;
			}

			// After the swap ss <= ee, so clamping ee only when ss was negative still gives 0 <=
			// ss <= ee.
			if (ss < 0) {
				ss = 0;
				if (ee < 0)
					ee = 0;
			}
			// commentStarts, commentEnds and commentRefIds are filled together, so one position
			// refers to the same comment in all three.
			commentStarts.add(Long.valueOf(ss));
			commentEnds.add(Long.valueOf(ee));

			// The flag is true only while the comment body is being written.
			inCommentRange = true;
			writeElement(commentCell, ce, 5, null);
			inCommentRange = false;
		}
		// bulletSetFlag is set only when at least one comment was written.
		if (commentStarts.size() > 0)
			bulletSetFlag = true;
	}

	/**
	 * 写出句属性。
	 * 
	 * @param parent
	 *            要添加属性的段落
	 * @param pset
	 *            当前的属性
	 */
	public void writeParaProperties(Element parent, AttributeSet2 pset, boolean mark) {
		Element paraProperty = parent.addElement(new QName("句属性_4158", textNamespace));
		AttributeSet2 bset = baseStyleSet;
		// A separate base style is looked up only for docType 1, when double lines are allowed and
		// attribute -307 is present. Otherwise baseStyleSet is used.
		if (docType == 1 && !doubleLineDisabled && AttributeUtil.hasAttribute(pset, -307, context)) {
			int styleId = styleManager.getBasedStyle(pset);
			if (styleId > -1) { // 找到基准样式
				bset = (AttributeSet2) styleCache.get(styleId);
				// On a cache miss the style set is built once and stored, so later paragraphs with
				// the same style reuse it.
				if (bset == null) { // 查找当前样式的属性缓存中，没有找到对应的
					bset = new ESimpleAttributeSet(styleManager.getStyle(styleId));
					styleCache.put(styleId, bset);
				}
				paraProperty.addAttribute("式样引用_417B", ValueParser.formatIndexed("id", styleId));
			}
		}
		writeCharAttributes(paraProperty, pset, bset, mark);
	}

	/**
	 * 写出字体。只完成与XML相关的操作。
	 */
	public void writeFonts() {
		// This call must come before extNamespace is used below, because the extension document
		// and its namespace are created on the first call only.
		Branch extraFontsBranch = createExtensionNode("式样集/字体集");
		Element fontele, infoele;
		FontInfo fontInfo;
		String fontname, pset, fontSIDRef, span;
		int n = fontEntries.size();
		for (int index = 0; index < n; index++) {
			fontInfo = (FontInfo) fontEntries.get(index);
			fontname = fontInfo.getName();

			// 基本字体描述
			fontSIDRef = ValueParser.formatIndexed("font_", index);
			// The same font_<index> id links this declaration to its entry in the extension area.
			fontele = currentElement.addElement(new QName("字体声明_990D", cellStyleNamespace));
			fontele.addAttribute("标识符_9902", fontSIDRef);
			fontele.addAttribute("名称_9903", fontname);
			pset = fontInfo.getAltName();
			if (pset != null && !pset.equals(fontname)) {
				fontele.addAttribute("替换字体_9904", pset);
			}
			byte fontFamily = fontInfo.getFamily();
			Element jl = fontele.addElement(new QName("字体族_9900", cellStyleNamespace));
			pset = emo.fc.export.BaseExporter.getFontFamilyName(fontFamily);
			jl.addText(pset);

			// 额外字体描述
			byte[] s = fontInfo.getPanose();
			byte[] t = fontInfo.getSignature();
			fontele = extraFontsBranch.addElement(new QName("字体信息_F001", extNamespace));
			fontele.addAttribute("标识符引用_F002", fontSIDRef);
			if (t != null && t.length > 0) {
				// The first signature byte is masked to the range 0..255.
				span = Integer.toString(t[0] & 0xff);
				fontele.addAttribute("编码集_F003", span);
			}
			// All ten panose bytes are needed. A shorter array writes none of them.
			if (s != null && s.length >= 10) {
				// Panose bytes are written as signed values, so a byte of 0xC8 appears as "-56".
				infoele = fontele.addElement(new QName("panose信息_F004", extNamespace));
				// 族类
				infoele.addAttribute("族类_F005", Byte.toString(s[0]));

				// 线型
				infoele.addAttribute("线型_F006", Byte.toString(s[1]));

				// 粗细度
				infoele.addAttribute("粗细度_F007", Byte.toString(s[2]));

				// 比例
				infoele.addAttribute("比例_F008", Byte.toString(s[3]));

				// 对比度
				infoele.addAttribute("对比度_F009", Byte.toString(s[4]));

				// 笔画变化
				infoele.addAttribute("笔画变化_F00A", Byte.toString(s[5]));

				// 笔画类型
				infoele.addAttribute("笔画类型_F00B", Byte.toString(s[6]));

				// 字形
				infoele.addAttribute("字形_F00C", Byte.toString(s[7]));

				// 中线
				infoele.addAttribute("中线_F00D", Byte.toString(s[8]));

				// 水平高度
				infoele.addAttribute("水平高度_F00E", Byte.toString(s[9]));
			}
			// Six groups of four bytes, t[1] to t[24], are each packed into one int, so at least
			// 25 bytes are needed.
			if (t != null && t.length > 24) {
				infoele = fontele.addElement(new QName("signature信息_F00F", extNamespace));
				// 编码范围1
				pset = Integer.toString(HtmlUtils.packArgb(t[1], t[2], t[3], t[4]));
				infoele.addAttribute("编码范围1_F010", pset);

				// 编码范围2
				pset = Integer.toString(HtmlUtils.packArgb(t[5], t[6], t[7], t[8]));
				infoele.addAttribute("编码范围2_F011", pset);

				// 编码范围3
				pset = Integer.toString(HtmlUtils.packArgb(t[9], t[10], t[11], t[12]));
				infoele.addAttribute("编码范围3_F012", pset);

				// 编码范围4
				pset = Integer.toString(HtmlUtils.packArgb(t[13], t[14], t[15], t[16]));
				infoele.addAttribute("编码范围4_F013", pset);

				// 代码页1
				pset = Integer.toString(HtmlUtils.packArgb(t[17], t[18], t[19], t[20]));
				infoele.addAttribute("代码页1_F014", pset);

				// 代码页2
				pset = Integer.toString(HtmlUtils.packArgb(t[21], t[22], t[23], t[24]));
				infoele.addAttribute("代码页2_F015", pset);
			}
		}
	}

    public Namespace fontStyleNamespace;

	private Vector<FontInfo> fontEntries;

	/**
	 * 写出超链接标记。
	 * 
	 * @return 返回超链接标识字符串（hyperIdxx）。
	 */
	public String writeHyperlink(int[] attrIndex) {
		// attrIndex holds an action index at 0, a fallback action index at 1 and a hyperlink index
		// at 2. A negative value or Integer.MAX_VALUE means none. Returns null when no element is
		// written.
		String attValue, url = " ", tipText;
		if (docType == 2) {
			ActionInfo ai;
			HyperLink hyper;

			if (attrIndex[0] >= 0 && attrIndex[0] != Integer.MAX_VALUE) {
				// 添加卡片机行为超链接
				ai = (ActionInfo) cellStore.getCellObjectForFC(29, attrIndex[0]);
				if (ai == null) {
					return null;
				}
				hyper = null;
				tipText = null;
			} else {
				if (attrIndex[2] < 0 || attrIndex[2] == Integer.MAX_VALUE) {
					return null;
				}
				// 添加传统型超链接
				hyper = (HyperLink) cellStore.getCellObjectForFC(30, attrIndex[2]);
				if (hyper == null) {
					return null;
				}
				ai = PGRenderUtils.buildActionInfo(cellStore, hyper);
				tipText = hyper.getTipText();
			}

			int actiontype = ai.getActionType();
			int actionOption = ai.getActionOption();
			if (hyper == null) {
				hyper = ai.getHyperLink();
			}
			String equation = ai.getActionString();
			int hyperlinkIndex = hyper != null ? hyper.getHyperlinkIndex() : -1;
			// When there is no hyperlink and the action type is 0, the action at attrIndex[1]
			// replaces the one found first.
			if (hyper == null && actiontype == 0 && attrIndex[1] >= 0 && attrIndex[1] != Integer.MAX_VALUE) {
				// 添加卡片机行为超链接（向上覆盖情形）
				ai = (ActionInfo) cellStore.getCellObjectForFC(29, attrIndex[1]);
				if (ai != null) {
					actiontype = ai.getActionType();
					actionOption = ai.getActionOption();
					hyper = ai.getHyperLink();
					if (hyper != null) {
						hyperlinkIndex = hyper.getHyperlinkIndex();
					}
					equation = ai.getActionString();
				}
			}

			int pgType;
			// A hyperlink stored under option 11 is remapped from its PG type: to option 7 or 6,
			// or to its own action index when that type is 2.
			if (actiontype == 1 && actionOption == 11 && hyper != null) {
				pgType = hyper.getHyperlinkType();
				if (hyperlinkIndex == 1 && pgType == 2) {
					pgType = hyper.getPGType();
					if (pgType == 2) {
						actionOption = hyper.getActionIndex();
						actiontype = 1;
					} else {
						actiontype = 1;
						if (pgType == 0) {
							actionOption = 7;
						} else if (pgType == 1) {
							actionOption = 6;
						}
					}
				}
			}

			boolean isOpenNew = false;
			if (actiontype == 1) {
				switch (actionOption) {
				case 0:
					url = ExportConstants.EQUATION_NAME[0];
					isOpenNew = true;
					break;

				case 1:
					url = ExportConstants.EQUATION_NAME[1];
					isOpenNew = true;
					break;

				case 2:
					url = ExportConstants.EQUATION_NAME[2];
					isOpenNew = true;
					break;

				case 3:
					url = ExportConstants.EQUATION_NAME[3];
					isOpenNew = true;
					break;

				// Options 4 and 5 map crosswise to names 5 and 4, so keep this pairing when
				// reordering the cases.
				case 4:
					url = ExportConstants.EQUATION_NAME[5];
					isOpenNew = true;
					break;

				case 5:
					url = ExportConstants.EQUATION_NAME[4];
					isOpenNew = true;
					break;

				case 6:
					url = ExportConstants.EQUATION_NAME[6] + equation;
					isOpenNew = true;
					break;

				case 7: {
					// 跳转到幻灯片
					int slideID = ai.getSlideID();
					if (slideID == -1 && hyper != null) {
						slideID = hyper.getSlideID();
					}
					int slide = slideID == -1 ? 0 : slideID;
					url = ExportConstants.EQUATION_NAME[7] + ValueParser.formatIndexed(ExportConstants.ID_PREFIXES[0], slide);
					isOpenNew = true;
					break;
				}
				case 8:
					if (hyper != null && hyperlinkIndex == 3) {
						url = ExportConstants.EQUATION_NAME[8] + equation;
					} else {
						url = equation;
					}
					break;

				case 9:
				case 10:
				case 11:
					if (hyper != null && hyperlinkIndex == 3) {
						url = ExportConstants.EQUATION_NAME[8] + equation;
					} else {
						if (actionOption == 10) {
							// 只保留到 .eio 扩展名为止
							int lastIndexOf = equation.lastIndexOf(".eio");
							if (lastIndexOf != -1) {
								equation = equation.substring(0, lastIndexOf + 4);
							}
						}
						url = equation;
					}
					break;

				default:
					url = null;
					break;
				}
			} else if (actiontype == 2) {
				url = equation;
			} else if (actiontype != 4) {
				url = null;
			}

			// Hyperlink index 3 overrides whatever url the switch chose.
			if (hyper != null && hyperlinkIndex == 3) {
				url = ExportConstants.EQUATION_NAME[8] + equation;
			}
			if (url != null) {
				// The counter advances only when an element is written, so hyperId numbers have no
				// gaps.
				attValue = ValueParser.formatIndexed("hyperId", hyperIdCounter++);
				addHyperlinkElement(attValue, basePath, url, null, tipText, null, null, false, false, isOpenNew,
						null);
				return attValue;
			}
		} else if (attrIndex[2] >= 0 && attrIndex[2] != Integer.MAX_VALUE) {
			// 写超链接元素到 rootElement2 中
			HyperLink hl = (HyperLink) cellStore.getCellObjectForFC(30, attrIndex[2]);
			if (hl == null) {
				return null;
			}
			url = hl.getRelativeAddress(currentTitle);
			if (url == null) {
				url = " ";
			}
			int hyperlinkIndex = hl.getHyperlinkIndex();
			if (docType == 1) {
				// An address such as "#Part" that has no "." is handled as an in-document link.
				if (hyperlinkIndex == 0 || hyperlinkIndex == 2) {
					String tattrValue = hl.getHyperlinkAddress();
					if (tattrValue.startsWith("#") && tattrValue.indexOf(".") < 0) {
						hyperlinkIndex = 1;
					}
				}
			}
			String idName;
			if (hyperlinkIndex == 1 && docType == 1) {
				int linkType = hl.getHyperlinkType();
				if (linkType == 1) {
					// 写出书签
					url = hl.getWPBookmartName();
					if (url == null && hl.getWPType() == 0) {
						url = "_Top";
					}
				} else if (linkType != 0 && linkType != 2) {
					url = " ";
				}
				// idName is never empty. A blank is used when no bookmark name is found.
				idName = url != null && url.length() != 0 ? url : " ";
				// In docType 1, internal links are written by id only, so the url is dropped.
				url = null;
			} else if (hyperlinkIndex == 3) {
				url = ExportConstants.EQUATION_NAME[8] + url;
				idName = null;
			} else if (docType == 0 && hyperlinkIndex == 1 && url.indexOf('!') < 0) {
				idName = url;
			} else {
				idName = null;
			}
			tipText = hl.getTipText();
			// An element is written when there is a non-empty url or an id name.
			if (url != null && url.length() > 0 || idName != null) {
				attValue = ValueParser.formatIndexed("hyperId", hyperIdCounter++);
				addHyperlinkElement(attValue, basePath, url, null, tipText, null, null, false, false, false, idName);
				return attValue;
			}
		}
		return null;
	}

	public Element createExtensionNode(String type) {
		// The extension document is created once and then reused. xsiNamespace must be set before
		// the first call.
		if (extDocument == null) {
			extNamespace = new Namespace("扩展", "http://schemas.uof.org/cn/2009/extend");
			extDocument = DocumentHelper.createDocument();
			extRoot = extDocument.addElement(new QName("扩展区_B200", extNamespace));
			extRoot.add(xsiNamespace);
			extRoot.addAttribute(new QName("schemaLocation", xsiNamespace),
					"http://schemas.uof.org/cn/2009/extend D:\\UOF\\uof2_schema\\扩展区.xsd");
		}

		Element extInfo = extRoot;

		// Each call appends a new extension entry and returns its content element for the caller
		// to fill.
		Element ovo = extInfo.addElement(new QName("扩展_B201", extNamespace));
		extInfo = ovo.addElement(new QName("软件名称_B202", extNamespace));
		extInfo.addText("Acme Suite");
		extInfo = ovo.addElement(new QName("软件版本_B203", extNamespace));
		extInfo.addText("2013");
		extInfo = ovo.addElement(new QName("扩展内容_B204", extNamespace));
		ovo = extInfo.addElement(new QName("路径_B205", extNamespace));
		ovo.addText(type);
		extInfo = extInfo.addElement(new QName("内容_B206", extNamespace));
		return extInfo;
	}

	public abstract boolean isEnabled();

	public Namespace styleSetNamespace;

	public Element styleSetParent;

	public Namespace auxNamespace;

	private boolean isLastRun;

	public Element contentElement;

	private int runCount;

	private IntList borderStyle;

	private int revisionId;

	private FormatContext formatContext;

	protected int nestingLevel;

	protected boolean active;

	protected Vector<Long> extraOffsets;

	private boolean continued;

	private boolean skipFirstRun;

	public SharedAttrLib sharedAttrs;

	/**
	 * Writes each paragraph property as a child of paraNode. A property is written only when attr
	 * marks it present, forced by docType, or forced by a bullet hidden here but shown in the base
	 * style.
	 */
	public void writeParagraphProperties(Element paraNode,
										 AttributeSet2 attr, String extra, int bmLevel) {

		try {

			short[] attrs = attr
					.getAttributes(context);

			// In docType 2 the outline level is written even when unmarked. A non-negative bmLevel
			// overrides the style's level.
			if (docType == 2) {
				Element outlineLevelNode = paraNode
						.addElement(new QName("大纲级别_417C", textNamespace));
				String bh = bmLevel >= 0 ? Integer.toString(bmLevel) : Integer.toString(styleManager
						.getParaLevel(attr));
				outlineLevelNode.addText(bh);
			} else if (AttributeUtil
					.hasAttribute(attrs, -328)) {
				Element outlineLevelNode = paraNode
						.addElement(new QName("大纲级别_417C", textNamespace));
				String bh = Integer.toString(styleManager.getParaLevel(attr));
				outlineLevelNode.addText(bh);
			}

			int align = -1, chineseAlign = -1;

			// In docType 0 alignment is always written. Otherwise it is written only when marked.
			if (docType == 0) {
				align = styleManager.getParaAlignType(attr);
			} else if (AttributeUtil.hasAttribute(attrs, -329)) {
				align = styleManager.getParaAlignType(attr);
			}

			if (AttributeUtil.hasAttribute(attrs, -317)) {
				chineseAlign = styleManager.getChineseAlignType(attr);
			}

			if (align != -1 || chineseAlign != -1) {
				Element alignElement = paraNode.addElement(new QName("对齐_417D",
						textNamespace));
				// Only 0 to 4 index the alignment tables. Other values leave that attribute off.
				if (align >= 0 && align <= 4) {
					alignElement.addAttribute("水平对齐_421D", ExportConstants.HORIZONTAL_ALIGN[align]);
				}
				if (chineseAlign >= 0 && chineseAlign <= 4) {
					alignElement.addAttribute("文字对齐_421E",
							ExportConstants.TEXT_ALIGN[chineseAlign]);
				}
			}

			// bullets hidden here but visible in the base style force the indents to be written
			boolean force = false;

			if (AttributeUtil.hasAttribute(attrs, -312)
					&& styleManager.isHideBulletNumber(attrs)
					&& !styleManager.isHideBulletNumber(baseStyleSet)) {
				force = true;
			}

			Element indentleftNode = null;

			if (AttributeUtil
					.hasAttribute(attrs, -327) || force) {
				indentleftNode = (Element) DocumentHelper.createElement(new QName("左_410E",
						textNamespace));

				float lefti = styleManager.getParaLeftIndent(attr);
				if (styleManager.isParaLeftIndentByChar(attr)) {
					indentleftNode.addElement(new QName("相对_4109", textNamespace))
							.addAttribute("值_4108", Float.toString(lefti));
				} else {
					indentleftNode.addElement(new QName("绝对_4107", textNamespace))
							.addAttribute("值_410F", Float.toString(lefti));
				}
			}

			Element indentrightNode = null;

			if (AttributeUtil.hasAttribute(attrs, -326)) {
				indentrightNode = (Element) DocumentHelper.createElement(new QName("右_4110",
						textNamespace));
				float righti = styleManager.getParaRightIndent(attr);
				if (styleManager.isParaRightIndentByChar(attr)) {
					indentrightNode.addElement(
							new QName("相对_4109", textNamespace)).addAttribute(
							"值_4108", Float.toString(righti));
				} else {
					indentrightNode.addElement(
							new QName("绝对_4107", textNamespace)).addAttribute(
							"值_410F", Float.toString(righti));
				}
			}

			Element indentfirstNode = null;

			if (AttributeUtil.hasAttribute(attrs, -325)
					|| force) {
				indentfirstNode = (Element) DocumentHelper.createElement(new QName("首行_4111",
						textNamespace));
				int specialType = styleManager.getParaSpecialIndentType(attr);

				float special = styleManager.getParaSpecialIndentValue(attr);
				// Special indent type 2 is written with its value negated, so 2.0 becomes -2.0.
				if (specialType == 2) {
					special = -special;
				}

				if (styleManager.isParaSpecialIndentByChar(attr)) {
					indentfirstNode.addElement(
							new QName("相对_4109", textNamespace)).addAttribute(
							"值_4108", Float.toString(special));
				} else {
					indentfirstNode.addElement(
							new QName("绝对_4107", textNamespace)).addAttribute(
							"值_410F", Float.toString(special));
				}
			}

			// Children are created detached and attached only when at least one exists, so an
			// empty 缩进 element is never written. Their order is always left, right, first line.
			if (indentleftNode != null || indentrightNode != null
					|| indentfirstNode != null) {
				Element indentNode = paraNode.addElement(new QName("缩进_411D",
						textNamespace));
				if (indentleftNode != null) {
					indentNode.add(indentleftNode);
				}
				if (indentrightNode != null) {
					indentNode.add(indentrightNode);
				}
				if (indentfirstNode != null) {
					indentNode.add(indentfirstNode);
				}
			}

			if (AttributeUtil.hasAttribute(attrs, -322)
					|| AttributeUtil.hasAttribute(attrs, -321)) {
				int lineType = styleManager.getParaLineSpaceType(attr);
				String lineValue = null;
				float value = styleManager.getParaLineSpaceValue(attr);

				Element lineNode = paraNode.addElement(new QName("行距_417E",
						textNamespace));
				// Types 1 and 2 ignore the stored value and write the fixed multiples 1.5 and 2.
				// Types 3 to 5 write the stored value. Any other type falls back to single
				// spacing, "1".
				if (lineType == 1) {
					lineNode.addAttribute("类型_417F", "multi-lines");
					lineValue = "1.5";
				} else if (lineType == 2) {
					lineNode.addAttribute("类型_417F", "multi-lines");
					lineValue = "2";
				} else if (lineType == 3) {
					lineNode.addAttribute("类型_417F", "at-least");
					lineValue = Float.toString(value);
				} else if (lineType == 4) {
					lineNode.addAttribute("类型_417F", "fixed");
					lineValue = Float.toString(value);
				} else if (lineType == 5) {
					lineNode.addAttribute("类型_417F", "multi-lines");
					lineValue = Float.toString(value);
				} else {
					lineNode.addAttribute("类型_417F", "multi-lines");
					lineValue = "1";
				}
				lineNode.addAttribute("值_4108", lineValue);
			}

			Element beforeNode = null;
			if (AttributeUtil.hasAttribute(attrs, -324)) {
				beforeNode = (Element) DocumentHelper.createElement(new QName("段前距_4181",
						textNamespace));
				if (AttributeUtil.hasAttribute(attrs, -309)
						&& styleManager.getParaIsBeforeSpaceAuto(attr)) {
					beforeNode.addElement(new QName("自动_4182", textNamespace));
				} else {
					float space = styleManager.getParaBeforeSpace(attr);
					// Negative spacing is clamped to 0 before writing.
					if (space < 0) {
						space = 0;
					}
					if (styleManager.isParaBeforeSpaceByChar(attr)) {
						beforeNode.addElement(
								new QName("相对值_4184", textNamespace)).addText(
								Float.toString(space));
					} else {
						beforeNode.addElement(
								new QName("绝对值_4183", textNamespace)).addText(
								Float.toString(space));
					}
				}
			}
			Element afterNode = null;
			if (AttributeUtil.hasAttribute(attrs, -323)) {
				afterNode = (Element) DocumentHelper.createElement(new QName("段后距_4185",
						textNamespace));
				if (AttributeUtil.hasAttribute(attrs, -308)
						&& styleManager.getParaIsAfterSpaceAuto(attr)) {
					afterNode.addElement(new QName("自动_4182", textNamespace));
				} else {
					float space = styleManager.getParaAfterSpace(attr);
					if (space < 0) {
						space = 0;
					}
					if (styleManager.isParaAfterSpaceByChar(attr)) {
						afterNode.addElement(
								new QName("相对值_4184", textNamespace)).addText(
								Float.toString(space));
					} else {
						afterNode.addElement(
								new QName("绝对值_4183", textNamespace)).addText(
								Float.toString(space));
					}
				}
			}
			if (beforeNode != null || afterNode != null) {
				Element gapNode = paraNode.addElement(new QName("段间距_4180",
						textNamespace));
				if (beforeNode != null) {
					gapNode.add(beforeNode);
				}
				if (afterNode != null) {
					gapNode.add(afterNode);
				}
			}
			int bnIndex = -1;
			int bnLevel = -1, levelStart = -1;
			BulletCellObject a4Bullet = null;

			if (AttributeUtil.hasAttribute(attrs, -10)
					|| AttributeUtil.hasAttribute(attrs, -54)
					|| force) {

				bnIndex = styleManager.getBNIndex(attr);
				a4Bullet = (BulletCellObject) cellStore.getCellObjectForFC(52, bnIndex);
				if (bnIndex > -1
						&& a4Bullet != null
						&& !styleManager.isHideBulletNumber(attrs)) {
					bnLevel = styleManager.getBNLevel(attrs);
					// Levels outside 0 to 8 are treated as no level.
					if (bnLevel >= 0 && bnLevel <= 8) {
						if (a4Bullet.isRestartNumbering()) {
							// borderStyle persists for the writer's lifetime and records the list
							// indexes whose restart was already emitted. A later paragraph of the
							// same list therefore gets no restart or start-number attributes, even
							// when its own level differs.
							if (borderStyle == null) {
								borderStyle = new IntList();
							}
							// the start number is written only once per list
							if (!borderStyle.contains(bnIndex)) {
								borderStyle.add(bnIndex);

								ListLevel listLevel = (ListLevel) cellStore
										.getCellObjectForFC(bnLevel + 53, bnIndex);
								if (listLevel != null) {
									levelStart = listLevel.getStartNumber();
									// A negative start number is written as 0.
									if (levelStart < 0) {
										levelStart = 0;
									}
								}
							}
						}
					} else {
						bnLevel = -1;
					}
				} else {
					// The bullet is hidden here or its list object is missing, so the base style's
					// bullet is used instead, as long as the base shows it and its list object
					// exists. In that case bnLevel stays -1, so the level written is "0".
					if (!styleManager.isHideBulletNumber(baseStyleSet)) {
						bnIndex = styleManager.getBNIndex(baseStyleSet);
						if (bnIndex > -1) {
							if (cellStore.getCellObjectForFC(52, bnIndex) == null) {
								bnIndex = -1;
							}
						}
					}
				}
			}

			if (bnIndex > -1) {
				int bIndex;
				if (bulletIndexCounter == 0) {
					bulletSet = new IntList();
				}
				// Each list index gets a stable sequential id in first-seen order. For example,
				// lists 7, 3, 7 map to ids 0, 1, 0. The set is rebuilt only while the counter is
				// still 0.
				if ((bIndex = bulletSet.indexOf(bnIndex)) == -1) {
					bulletSet.add(bnIndex);
					bIndex = bulletIndexCounter++;
				}
				Element bulletNode = paraNode.addElement(new QName("自动编号信息_4186",
						textNamespace));
				bulletNode
						.addAttribute("编号引用_4187", ValueParser.formatIndexed("bn", bIndex));
				// The model's levels are 0-based and the output's are 1-based, so level 0 becomes
				// "1". An out-of-range or fallback level of -1 is written as "0".
				bulletNode.addAttribute("编号级别_4188",
						Integer.toString(bnLevel + 1));

				if (levelStart > -1) {
					bulletNode.addAttribute("是否重新编号_4189", "true");
					bulletNode.addAttribute("起始编号_4152",
							Integer.toString(levelStart));
				}
			}

			// 孤行控制
			if (AttributeUtil.hasFlag(attrs, -319, 64)) {
				paraNode.addElement(new QName("孤行控制_418A", textNamespace))
						.addText(
								styleManager.isIsolatedParaControl(attr) ? "1"
										: "0");
			}

			// 是否段中不分页
			if (AttributeUtil.hasFlag(attrs, -319, 128)) {
				paraNode.addElement(new QName("是否段中不分页_418C", textNamespace))
						.addText(
								styleManager.isNoNewPageInPara(attr) + "");
			}

			// 是否与下段同页
			if (AttributeUtil.hasFlag(attrs, -319, 256)) {
				paraNode.addElement(new QName("是否与下段同页_418D", textNamespace))
						.addText(
								styleManager.isInSamePageWithNextPara(attr) + "");
			}

			// 是否段前分页
			if (AttributeUtil.hasFlag(attrs, -319, 512)) {
				paraNode.addElement(new QName("是否段前分页_418E", textNamespace))
						.addText(styleManager.isNewPageBeforePara(attr) + "");
			}

			short[] aboutBorder = styleManager.getBorderSetting(attr);
			short[] paraL;
			Element left = null;
			boolean printBorder = false;
			if (AttributeUtil
					.hasAttribute(attrs, 49)) {
				left = DocumentHelper.createElement(new QName("左_C613", borderNamespace));
				paraL = styleManager.getParaLeftBorder(attr);
				writeBorder(left, paraL, styleManager
						.getBorderDistanceLeft(aboutBorder, true));
				printBorder = true;
			}
			Element top = null;
			if (AttributeUtil.hasAttribute(attrs, 47)) {
				top = DocumentHelper.createElement(new QName("上_C614", borderNamespace));
				paraL = styleManager.getParaAboveBorder(attr);
				writeBorder(top, paraL, styleManager
						.getBorderDistanceTop(aboutBorder, true));
				printBorder = true;
			}
			Element right = null;
			if (AttributeUtil.hasAttribute(attrs, 50)) {
				right = DocumentHelper.createElement(new QName("右_C615", borderNamespace));
				paraL = styleManager.getParaRightBorder(attr);
				writeBorder(right, paraL, styleManager
						.getBorderDistanceRight(aboutBorder, true));
				printBorder = true;
			}
			Element bottom = null;
			if (AttributeUtil.hasAttribute(attrs, 48)) {
				bottom = DocumentHelper.createElement(new QName("下_C616", borderNamespace));
				paraL = styleManager.getParaBelowBorder(attr);
				writeBorder(bottom, paraL, styleManager
						.getBorderDistanceBottom(aboutBorder, true));
				printBorder = true;
			}

			// Sides are appended in the fixed order left, top, right, bottom, whatever order they
			// were created in.
			if (printBorder) {
				Element borderNode = paraNode.addElement(new QName("边框_4133",
						textNamespace));
				borderNode.addAttribute(
						"阴影类型_C645",
						styleManager.getBorderHasShadow(aboutBorder) ? "right-bottom"
								: "none");
				if (left != null) {
					borderNode.add(left);
				}
				if (top != null) {
					borderNode.add(top);
				}
				if (right != null) {
					borderNode.add(right);
				}
				if (bottom != null) {
					borderNode.add(bottom);
				}
			} else if (AttributeUtil.hasAttribute(attrs, 151)) {
				Element borderNode = paraNode.addElement(new QName("边框_4133",
						textNamespace));
				borderNode.addAttribute(
						"阴影类型_C645",
						styleManager.getBorderHasShadow(aboutBorder) ? "right-bottom"
								: "none");
				Element elementTemp = null;

				elementTemp = borderNode.addElement(new QName("左_C613",
						borderNamespace));
				paraL = styleManager.getParaLeftBorder(attr);
				writeBorder(elementTemp, paraL, styleManager
						.getBorderDistanceLeft(aboutBorder, true));

				elementTemp = borderNode.addElement(new QName("上_C614",
						borderNamespace));
				paraL = styleManager.getParaAboveBorder(attr);
				writeBorder(elementTemp, paraL, styleManager
						.getBorderDistanceTop(aboutBorder, true));

				elementTemp = borderNode.addElement(new QName("右_C615",
						borderNamespace));
				paraL = styleManager.getParaRightBorder(attr);
				writeBorder(elementTemp, paraL, styleManager
						.getBorderDistanceRight(aboutBorder, true));

				elementTemp = borderNode.addElement(new QName("下_C616",
						borderNamespace));
				paraL = styleManager.getParaBelowBorder(attr);
				writeBorder(elementTemp, paraL, styleManager
						.getBorderDistanceBottom(aboutBorder, true));
			}

			writeShading(paraNode, styleManager.getParaShading(attr));
			writeTabStops(paraNode, attr);

			// As with the -319 bits above, each flag bit of -320 or -318 decides only whether the
			// element appears. Its text is the resolved value from attr.
			if (AttributeUtil.hasFlag(attrs, -320, 0x20)) {
				paraNode.addElement(new QName("是否对齐网格_4190", textNamespace))
						.addText(Boolean.toString(styleManager.isParaSnapToGrid(attr)));
			}

			if (AttributeUtil.hasFlag(attrs, -319, 0x800)) {
				paraNode.addElement(new QName("是否取消断字_4192", textNamespace))
						.addText(Boolean.toString(styleManager.isNoDispartWord(attr)));
			}

			if (AttributeUtil.hasFlag(attrs, -319, 0x400)) {
				paraNode.addElement(new QName("是否取消行号_4193", textNamespace))
						.addText(Boolean.toString(styleManager.isNoLinenumber(attr)));
			}

			if (AttributeUtil.hasFlag(attrs, -318, 0x80)) {
				paraNode.addElement(new QName("是否允许单词断字_4194", textNamespace))
						.addText(Boolean.toString(styleManager.isAllowEnglishNewLineInWord(attr)));
			}

			if (AttributeUtil.hasFlag(attrs, -318, 0x100)) {
				paraNode.addElement(new QName("是否行首尾标点控制_4195", textNamespace))
						.addText(Boolean.toString(styleManager.isAllowPunctuationOverflow(attr)));
			}

			if (AttributeUtil.hasFlag(attrs, -318, 0x200)) {
				paraNode.addElement(new QName("是否行首标点压缩_4196", textNamespace))
						.addText(Boolean.toString(styleManager.isAllowLineStartPuncuationCompress(attr)));
			}

			if (AttributeUtil.hasFlag(attrs, -318, 0x40)) {
				paraNode.addElement(new QName("是否采用中文习惯首尾字符_4197", textNamespace))
						.addText(Boolean.toString(styleManager.isControlStartEndChar(attr)));
			}

			if (AttributeUtil.hasFlag(attrs, -318, 0x400)) {
				paraNode.addElement(new QName("是否自动调整中英文字符间距_4198", textNamespace))
						.addText(Boolean.toString(styleManager.isAutoFitChineseEnglishSpace(attr)));
			}

			if (AttributeUtil.hasFlag(attrs, -318, 0x800)) {
				paraNode.addElement(new QName("是否自动调整中文与数字间距_4199", textNamespace))
						.addText(Boolean.toString(styleManager.isAutoFitChineseNumberSpace(attr)));
			}
			if (AttributeUtil.hasFlag(attrs, -320, 0x10)) {
				paraNode.addElement(new QName("是否有网格自动调整右缩进_419A", textNamespace))
						.addText(Boolean.toString(styleManager.isAutoFitRightIndentToGrid(attr)));
			}

		} catch (Exception e) {
			// Any failure is logged and swallowed. Elements already added to paraNode stay in
			// place.
			FcShapeLayout.logException(e);
		}

	}

	/**
	 * Adds one bookmark with its name and range reference to the bookmark document.
	 */
	public void writeBookmark(String bookmarkName, String range) {
		try {
			// The bookmark document is created on the first call. Later calls only append to it.
			if (bodyDoc == null) {

				bodyNamespace = new Namespace("书签", "http://schemas.uof.org/cn/2009/bookmarks");
				bodyDoc = DocumentHelper.createDocument();

				bodyElement = bodyDoc.addElement(new QName("书签集_9104", bodyNamespace));
				bodyElement.add(xsiNamespace);
				bodyElement.addAttribute(
						new QName("schemaLocation", xsiNamespace),
						"http://schemas.uof.org/cn/2009/bookmarks D:\\UOF\\uof2_schema\\书签集.xsd");
			}

			Element bElement = bodyElement.addElement(new QName(
					"书签_9105", bodyNamespace));
			bElement.addAttribute("名称_9103", bookmarkName);
			Element rElement = bElement.addElement(new QName(
					"区域_9100", bodyNamespace));
			rElement.addAttribute("区域引用_41CE", range);


		} catch (Exception e) {
			FcShapeLayout.logException(e);

		}

	}

	/**
	 * Writes one paragraph, its format (including format revisions) and its text runs under
	 * parent. Table paragraphs are handed to writeTable instead.
	 */
	public void writeParagraph(Element parent, Object[] items, int count, String id,
							   EXMLWriter writer) throws Exception {
		// items[0] must be the paragraph element, and items[1] up to count-1 are its text runs,
		// read until the first null. A null array or null first item writes nothing and leaves the
		// counters unchanged.
		if (items != null && items[0] != null) {
			if (TableUtils.isTableElement((Element2) items[0], context)) {
				writeTable(parent, items, writer);
				return;
			}
			Element paragraphNode = parent.addElement(new QName("段落_416B", textNamespace));
			if (id != null) {
				paragraphNode.addAttribute("标识符_4169", id);
			}
			Element2 paragraph = (ParagraphElement) items[0];
			paragraphAttributes = paragraph.getAttributes();
			int[] revision = styleManager.getRevision(paragraph);
			boolean plainStyle = true;
			if (revision != null) {
				short[] attributesForFC = paragraph.getAttributesForFC(context);
				// revision type 17: write the old format, then the changed one
				if (revision[1] == 17) {
					int oldKey = AttributeUtil.getAttr(paragraphAttributes.getOtherAttr(), 16362);
					short[] oldAttrs = colorTable.attrs(268435469, oldKey);
					writeParagraphProperties(paragraphNode,
							oldAttrs != null && oldAttrs.length > 0 ? new ESimpleAttributeSet(oldAttrs)
									: new ESimpleAttributeSet(CharCodes.emptyShorts), false);
					addRevisionStart(paragraphNode, revision[0],
							BookmarkSupport.formatLong(styleManager.getRevisionTime(revision, 0)), 12);
					short[] changedAttrs = AttributeUtil.mergeAttributes(attributesForFC,
							AttributeUtil.compareAttributes(attributesForFC, oldAttrs,
									baseStyleSet.getAttributes(context), context));
					writeParagraphProperties(paragraphNode, new ESimpleAttributeSet(changedAttrs), true);
					addRevisionEnd(paragraphNode, revisionSpanIndex);
					plainStyle = false;
				}
			}
			if (plainStyle) {
				writeParagraphProperties(paragraphNode, paragraphAttributes, false);
			}
			// Run numbering restarts for each paragraph, while the paragraph count keeps rising.
			runCount = 0;
			paragraphCount++;
			long startOffset = paragraph.getStartOffset(context);
			Element current = paragraphNode;
			for (int i = 1; i < count && items[i] != null; i++) {
				if (i == count - 1 || items[i + 1] == null) {
					isLastRun = true;
				}
				Text text = (Text) items[i];
				int length;
				// A flagged run is not written. Its offset still advances by one more than its
				// text length, and the flag is cleared so it affects only this one run.
				if (skipFirstRun) {
					i = 2;
					skipFirstRun = false;
					length = text.length() + 1;
				} else {
					current = writeElement(current, text, startOffset, text.getText());
					length = text.length();
				}
				// Each run's start is the paragraph start plus the lengths of the earlier runs.
				// For a paragraph at 100 with runs of 5 and 3, the runs start at 100 and 105.
				startOffset += (long) length;
			}
			// This resets the flag so the next paragraph does not start with it set.
			isLastRun = false;
			// When streaming, the paragraph is written and flushed and then detached, so the
			// in-memory tree does not grow. Without a writer it stays under parent.
			if (writer != null) {
				writer.write(paragraphNode);
				writer.flush();
				paragraphNode.detach();
			}
		}
	}

	public Element addCellStyleSet() {
		try {
			return cellStyleRoot.addElement(new QName("单元格式样集_9915", cellStyleNamespace));
		} catch (Exception e) {
			FcShapeLayout.logException(e);
			// Returns null on failure, so callers must check for it.
			return null;
		}
	}

	private boolean stateFlag;

	private int fieldDepth;

	private Vector<String> fontNames;

	public Element dataRoot;

	private int attrIndex2;

	protected String asiaFontName;

	private IntList charPositions;

	protected String symbolFontName;

	public Namespace hyperlinkNamespace2;

	/**
	 * Writes the paragraph rows of the compose element into a temporary file
	 * and adds a reference to that file as text of the given element.
	 */
	public void writeParagraphRows(Element pEle, ComposeElement compEle, String colName) {
		EXMLWriter writer = null;
		try {
			// symbolFontName holds the temporary directory (with a trailing separator) that
			// initDocument sets up.
			File file = BitFlags.createTempFile(symbolFontName, ".tmp");
			writer = new EXMLWriter(new FileOutputStream(file),"UTF-8");
	    	// Rows run from start up to, but not including, end. If start is not below end,
	    	// nothing is written, but the file reference is still added.
	    	int start = compEle.getStartParaRow(context); 
	    	int end = compEle.getEndParaRow(context);
	    	DoorsSheet store = compEle.getSheet();
	    	int j = 0;
	    	for(int i = start; i < end; i++) {
	    		// Set before writing the final row so that writeParagraph can detect it. It is
	    		// reset after the loop so later calls start with false.
	    		if(i == end -1) {
	    			isLastParagraph = true;
	    		}
	    		if(colName != null) { 
	    			// The suffix counts from 0 on each call; colName "c1" gives "c1p0", "c1p1",
	    			// and so on.
	    			StringBuffer sb = new StringBuffer(colName);
	    			sb.append("p").append(j++);
		    		writeParagraph(pEle, store.getSingleRowObjectForFC(i),store.getColumnCount(i), sb.toString(), writer);
	    		} else {
	    			writeParagraph(pEle, store.getSingleRowObjectForFC(i),store.getColumnCount(i), null, writer);
	    		}
	    	}
	    	isLastParagraph = false;
			// The element receives the file path with a "#RefFile@noEncode" prefix, not the
			// paragraph XML itself.
			pEle.addText("#RefFile@noEncode"+ file.getPath());
	    	writer.flush();
	    	writer.close();
		} catch(Exception e) {
			FcShapeLayout.logException(e);
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	public void addHyperlinkElement(String linkId, String sourceRef,
			String targetRef, String title, String tip, String sound,
			String outerSound, boolean looping, boolean highlight,
			boolean clickTrigger, String bookMark) {
		try {
			// The hyperlink document and its root are created on the first call only. Later calls
			// append to the same root.
			if (outputDocument == null) {
				outputDocument = DocumentHelper.createDocument();
				currentElement2 = outputDocument.addElement(new QName("链接集_AA0B",
						hyperlinkNamespace2));
				currentElement2.add(xsiNamespace);
				currentElement2.addAttribute(new QName("schemaLocation",
						xsiNamespace),
						"http://schemas.uof.org/cn/2009/hyperlinks D:\\UOF\\uof2_schema\\链接集.xsd");
			}
			Element hElement = currentElement2.addElement(new QName("超级链接_AA0C",
					hyperlinkNamespace2));
			hElement.addAttribute("标识符_AA0A", linkId);
			if (sourceRef != null) {
				hElement.addElement(new QName("链源_AA00", hyperlinkNamespace2))
						.addText(sourceRef);
			}
			if (targetRef != null) {
				hElement.addElement(new QName("目标_AA01", hyperlinkNamespace2))
						.addText(targetRef);
			}
			// asiaFontName and latinFontName are written here as the unvisited and visited style
			// references.
			if (asiaFontName != null || latinFontName != null) {
				Element fElement = hElement.addElement(new QName("式样_AA02",
						hyperlinkNamespace2));
				if (asiaFontName != null)
					fElement.addAttribute("未访问式样引用_AA03", asiaFontName);
				if (latinFontName != null)
					fElement.addAttribute("已访问式样引用_AA04", latinFontName);
			}

			// An empty tip is skipped. The other strings are only checked for null, so an empty
			// string is still written.
			if (tip != null && tip.length() > 0) {
				hElement.addElement(new QName("提示_AA05", hyperlinkNamespace2))
						.addText(tip);
			}
			if (sound != null || outerSound != null) {
				Element soundElement = hElement.addElement(new QName("声音_AA06",
						hyperlinkNamespace2));
				// If both sounds are given, only the predefined sound is written.
				if (sound != null) {
					soundElement.addAttribute("预定义声音_C631", sound);
				} else {
					soundElement.addAttribute("自定义声音_C632", outerSound);
				}
				// The looping flag is written only inside a sound element, and only when true. A
				// false value is omitted rather than written.
				if (looping) {
					soundElement.addAttribute("是否循环播放_C633",
							ExportConstants.booleanValues[1]);
				}
			}
			if (highlight || clickTrigger) {
				Element triggerElement = hElement.addElement(new QName("触发方式_AA07",
						hyperlinkNamespace2));
				if (highlight) {
					triggerElement.addAttribute("是否高亮显示_AA08",
							ExportConstants.booleanValues[1]);
				}
				if (clickTrigger) {
					triggerElement.addAttribute("是否点击触发_AA09",
							ExportConstants.booleanValues[1]);
				}
			}
			if (bookMark != null) {
				hElement.addElement(new QName("书签_AA0D", hyperlinkNamespace2))
						.addText(bookMark);
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	
	
	public void writeDocumentToFile(String outputPath, Document document) {
		// A null path or document makes this a no-op.
		if (outputPath == null || document == null)
			return;
		EXMLWriter writerUtil = null;
		try {
			writerUtil = new EXMLWriter(new FileOutputStream(
					new File(outputPath)), "UTF-8");
			OutputFormat format = writerUtil.getOutputFormat();
			// No added newlines and no trimming, so text content is written exactly as held.
			format.setNewlines(false);
			format.setTrimText(false);
			writerUtil.write(document);
			writerUtil.close();
		} catch (Exception e) {
			FcShapeLayout.logException(e);
			if (writerUtil != null) {
				try {
					writerUtil.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	
	
	public void releaseResources() {
		docContext = null;
		context = null;
		docContext2 = null;
		cellStore = null;
		styleManager = null;
		colorTable = null;
		// The temporary directories are deleted while their paths are still set, which is why the
		// paths are nulled after the delete calls. After this method, initDocument must run again
		// before the writer can be used.
		if (outputDir != null)
			BitFlags.delete(new File(outputDir));
		currentTitle = null;
		fileName = null;
		outputDir = null;
		if (symbolFontName != null)
			BitFlags.delete(new File(symbolFontName));
		symbolFontName = null;

		if (xsiNamespace != null) {
			xsiNamespace.dispose();
			xsiNamespace = null;
		}
		if (borderNamespace != null) {
			borderNamespace.dispose();
			borderNamespace = null;
		}
		if (textNamespace != null) {
			textNamespace.dispose();
			textNamespace = null;
		}
		if (sheetNamespace != null) {
			sheetNamespace.dispose();
			sheetNamespace = null;
		}
		if (bookmarkNs != null) {
			bookmarkNs.dispose();
			bookmarkNs = null;
		}
		if (colorNamespace != null) {
			colorNamespace.dispose();
			colorNamespace = null;
		}
		if (defaultNamespace != null) {
			defaultNamespace.dispose();
			defaultNamespace = null;
		}
		numberingDoc = null;
		if (rootElement2 != null) {
			rootElement2.dispose();
			rootElement2 = null;
		}
		if (bodyNs != null) {
			bodyNs.dispose();
			bodyNs = null;
		}
		contentDoc = null;
		if (rootElement != null) {
			rootElement.dispose();
			rootElement = null;
		}

		outputDocument = null;
		if (currentElement2 != null) {
			currentElement2.dispose();
			currentElement2 = null;
		}
		if (hyperlinkNamespace2 != null) {
			hyperlinkNamespace2.dispose();
			hyperlinkNamespace2 = null;
		}
		bodyDoc = null;
		if (bodyElement != null) {
			bodyElement.dispose();
			bodyElement = null;
		}
		if (bodyNamespace != null) {
			bodyNamespace.dispose();
			bodyNamespace = null;
		}
		footerDoc = null;
		if (cellStyleRoot != null) {
			cellStyleRoot.dispose();
			cellStyleRoot = null;
		}
		if (cellStyleNamespace != null) {
			cellStyleNamespace.dispose();
			cellStyleNamespace = null;
		}
		if (currentElement != null) {
			currentElement.dispose();
			currentElement = null;
		}
		if (autoNumberSetElement != null) {
			autoNumberSetElement.dispose();
			autoNumberSetElement = null;
		}
		if (bodyElement2 != null) {
			bodyElement2.dispose();
			bodyElement2 = null;
		}
		document = null;
		if (alignNamespace != null) {
			alignNamespace.dispose();
			alignNamespace = null;
		}
		if (bookmarkElement != null) {
			bookmarkElement.dispose();
			bookmarkElement = null;
		}
		extDocument = null;
		if (extNamespace != null) {
			extNamespace.dispose();
			extNamespace = null;
		}
		if (extRoot != null) {
			extRoot.dispose();
			extRoot = null;
		}
		defaultAttributes = null;
		baseStyleSet = null;
		baseAttributes = null;
		defaultLineSpacing = null;
		if (stateStack != null) {
			stateStack.clear();
			stateStack = null;
		}
		if (styleCache != null) {
			styleCache.clear();
			styleCache = null;
		}
		if (fontNames != null) {
			fontNames.clear();
			fontNames = null;
		}
		if (fontEntries != null) {
			fontEntries.clear();
			fontEntries = null;
		}
		if (doubleLineIdPool != null) {
			doubleLineIdPool.clear();
			doubleLineIdPool = null;
		}
		if (startOffsets != null) {
			startOffsets.clear();
			startOffsets = null;
		}
		if (endOffsets != null) {
			endOffsets.clear();
			endOffsets = null;
		}
		if (insertTexts != null) {
			insertTexts.clear();
			insertTexts = null;
		}
		if (extraRefIds != null) {
			extraRefIds.clear();
			extraRefIds = null;
		}
		if (bookmarkNames != null) {
			bookmarkNames.clear();
			bookmarkNames = null;
		}
		if (footnotePositions != null) {
			footnotePositions.clear();
			footnotePositions = null;
		}
		if (endnotePositions != null) {
			endnotePositions.clear();
			endnotePositions = null;
		}
		if (fieldNames != null) {
			fieldNames.clear();
			fieldNames = null;
		}
		if (endnoteTexts != null) {
			endnoteTexts.clear();
			endnoteTexts = null;
		}
		if (footnoteBreaks != null) {
			footnoteBreaks.clear();
			footnoteBreaks = null;
		}
		if (cellIds != null) {
			cellIds.clear();
			cellIds = null;
		}
		if (anchorNames != null) {
			anchorNames.clear();
			anchorNames = null;
		}
		if (lineStyle != null) {
			lineStyle.clear();
			lineStyle = null;
		}
		if (fieldOffsets != null) {
			fieldOffsets.clear();
			fieldOffsets = null;
		}
		if (equationIndex != null) {
			equationIndex.clear();
			equationIndex = null;
		}
		if (charPositions != null) {
			charPositions.clear();
			charPositions = null;
		}
		if (boldFlags != null) {
			boldFlags.clear();
			boldFlags = null;
		}
		borderState = null;
		if (fieldStack != null) {
			fieldStack.clear();
			fieldStack = null;
		}
		if (cellIds2 != null) {
			cellIds2.clear();
			cellIds2 = null;
		}
		if (frameStyle != null) {
			frameStyle.clear();
			frameStyle = null;
		}
		if (borderColor != null) {
			borderColor.clear();
			borderColor = null;
		}
		if (flags != null) {
			flags.clear();
			flags = null;
		}

		basePath = null;
		boundingBox = null;
		bookmarkPositions = null;
		outlineDoc = null;
		if (dataRoot != null) {
			dataRoot.dispose();
			dataRoot = null;
		}
		bookmarkDocument = null;
		if (tableElement != null) {
			tableElement.dispose();
			tableElement = null;
		}
		libSet = null;
		if (borderStyle != null) {
			borderStyle.clear();
			borderStyle = null;
		}
		if (revisionRanges != null) {
			revisionRanges.clear();
			revisionRanges = null;
		}
		if (cellAttrs != null) {
			cellAttrs.clear();
			cellAttrs = null;
		}
		if (commentStarts != null) {
			commentStarts.clear();
			commentStarts = null;
		}
		if (commentEnds != null) {
			commentEnds.clear();
			commentEnds = null;
		}
		if (commentRefIds != null) {
			commentRefIds.clear();
			commentRefIds = null;
		}
		if (commentAnchorIds != null) {
			commentAnchorIds.clear();
			commentAnchorIds = null;
		}
		if (sortedPositions != null) {
			sortedPositions.clear();
			sortedPositions = null;
		}
		if (fontSizes != null) {
			fontSizes.clear();
			fontSizes = null;
		}
		if (fieldHandler != null) {
			fieldHandler.release();
			fieldHandler = null;
		}
		if (bulletSet != null) {
			bulletSet.clear();
			bulletSet = null;
		}
		charWriter = null;
		colorScheme = null;
		asiaFontName = null;
		latinFontName = null;
	}


	/**
	 * Saves the current cell state on the state stack and resets it for the
	 * new depth.
	 */
	public void pushState(int depth) {
		EditDispatcher state = new EditDispatcher();
		state.stateFlag = stateFlag;
		state.bookmarkPositions = bookmarkPositions;
		state.depth = currentDepth;
		state.basePath = basePath;
		state.lastKuoHaoType = lastKuoHaoType;
		state.elementCounter = elementCounter;
		state.inLastRun = inLastRun;
		state.isLastParagraph = isLastParagraph;
		state.pageNumber = pageNumber;
		// cellAttrs and revisionRanges are saved by reference only, which is enough because they
		// are replaced with new instances below instead of being cleared.
		state.cellAttrs = cellAttrs;
		state.revisionRanges = revisionRanges;
		state.autoNumbering = autoNumbering;
		// When fieldOffsets is null, or docType is 0, initVectors rebuilds all nine lists and
		// collects the field ranges again, replacing the current working lists.
		if (fieldOffsets == null || docType == 0) {
			initVectors();
		}
		// fieldOffsets, equationIndex, charPositions and boldFlags are parallel lists of the same
		// length. They are copied element by element because the originals are cleared below, and
		// a shared reference would empty the saved copy too.
		int L = fieldOffsets.size();
		state.fieldOffsets = new Vector(L);
		state.equationIndex = new IntList(L);
		state.charPositions = new IntList(L);
		state.boldFlags = new Vector(L);
		for (int i = 0; i < L; i++) {
			state.fieldOffsets.addElement(fieldOffsets.elementAt(i));
			state.equationIndex.add(equationIndex.get(i));
			state.charPositions.add(charPositions.get(i));
			state.boldFlags.addElement(boldFlags.elementAt(i));
		}
		state.fieldIndex = fieldIndex;
		state.endIndex = endIndex;
		state.borderState = borderState;
		// Copied for the same reason as the parallel lists: fieldStack is cleared after the push.
		int d = fieldStack.size();
		state.fieldStack = new Vector(d);
		for (int i = 0; i < d; i++) {
			state.fieldStack.addElement(fieldStack.elementAt(i));
		}
		state.baseAttributes = baseAttributes;
		stateStack.push(state);
		// The old depth is already saved in the state, so it can be overwritten now.
		currentDepth = depth;
		// reset to init values
		stateFlag = false;
		bookmarkPositions = null;
		basePath = null;
		lastKuoHaoType = -1;
		elementCounter = 0;
		inLastRun = false;
		isLastParagraph = false;
		pageNumber = 0;
		cellAttrs = new IntList();
		revisionRanges = new Vector();
		autoNumbering = false;
		fieldOffsets.clear();
		equationIndex.clear();
		charPositions.clear();
		boldFlags.clear();
		fieldIndex = 0;
		endIndex = 0;
		borderState = null;
		fieldStack.clear();
		baseAttributes = null;
	}

	/** Restores the cell state saved by the last pushState. */
	public void popState() {
		// Must pair with an earlier pushState; on an empty stack java.util.Stack.pop throws
		// EmptyStackException. The saved copies replace the working lists, so whatever was
		// collected at the inner depth is discarded.
		EditDispatcher state = stateStack.pop();
		currentDepth = state.depth;
		stateFlag = state.stateFlag;
		bookmarkPositions = state.bookmarkPositions;
		basePath = state.basePath;
		lastKuoHaoType = state.lastKuoHaoType;
		elementCounter = state.elementCounter;
		inLastRun = state.inLastRun;
		isLastParagraph = state.isLastParagraph;
		pageNumber = state.pageNumber;
		cellAttrs = state.cellAttrs;
		revisionRanges = state.revisionRanges;
		autoNumbering = state.autoNumbering;
		fieldOffsets = state.fieldOffsets;
		equationIndex = state.equationIndex;
		charPositions = state.charPositions;
		boldFlags = state.boldFlags;
		fieldIndex = state.fieldIndex;
		endIndex = state.endIndex;
		borderState = state.borderState;
		fieldStack = state.fieldStack;
		baseAttributes = state.baseAttributes;
	}


    /**
	 * identify a hyperlink by unique id
	 */
	public String nextHyperlinkId() {
		// Yields "hlk_0", "hlk_1", and so on. The counter is never reset, including by
		// releaseResources, so ids stay unique for the life of this instance.
		return "hlk_" + fieldDepth++;
	}

	public String getFontRef(String att) {
		// A null or empty name gives no reference and adds no table entry.
		if (att == null || att.length() == 0) {
			return null;
		}
		// fontNames and fontEntries are parallel. A repeated name reuses its index, so the first
		// font becomes "font_" with index 0.
		int i = fontNames.indexOf(att);
		if (i == -1) {
			fontNames.addElement(att);
			fontEntries.addElement(BookmarkSupport.createFontInfo(docContext, att));
			i = fontNames.size() - 1;
		}
		return ValueParser.formatIndexed("font_", i);
	}

	/** Keeps only the collected cells whose position lies in [start, end). */
	public void filterRange(long start, long end) {
		try {
			// Cleared first, so an early return or an exception leaves autoNumbering false.
			autoNumbering = false;
			int x = cellIds2.size();
			// With fewer than two collected cells, it returns before clearing, so the working
			// lists keep their previous content.
			if (x < 2) {
				return;
			}
			fieldOffsets.clear();
			equationIndex.clear();
			charPositions.clear();
			boldFlags.clear();
			fieldIndex = 0;
			endIndex = 0;
			fieldStack.clear();
			long tmp;
			// cellIds2, frameStyle, borderColor and flags are parallel, so index i selects one
			// cell from each. The range is half-open. For example, positions 5, 10 and 20 with
			// start 8 and end 20 keep only 10.
			for (int i = 0; i < x; i++) {
				long pos = cellIds2.elementAt(i).longValue();
				if (pos >= start && pos < end) {
					tmp = pos;
					fieldOffsets.addElement(tmp);
					equationIndex.add(frameStyle.get(i));
					charPositions.add(borderColor.get(i));
					boldFlags.addElement(flags.elementAt(i));
				}
			}
			// At least two cells must survive for autoNumbering to become true. When fewer
			// survive, the lists keep the filtered subset.
			x = fieldOffsets.size();
			if (x < 2) {
				return;
			}
			autoNumbering = true;
		} catch (Exception ex) {
			autoNumbering = false;
			FcShapeLayout.logException(ex);
		}
	}

	protected void initDocument() {
		try {
			// The temporary root is static, so it is resolved once and then shared by all writers.
			if (BitFlags.tempRoot == null)
				BitFlags.tempRoot = BitFlags.getTempRoot();
			// fileName is appended directly to the root, with no separator added.
			outputDir = BitFlags.tempRoot + fileName;
			BitFlags.ensureDirectory(outputDir);

			symbolFontName = BitFlags.tempRoot + "uof";
			// temporary file directory
			BitFlags.ensureDirectory(symbolFontName);
			// The separator is added after the directory is made, so that file names can be
			// appended directly later.
			symbolFontName += File.separator;
			
			xsiNamespace = new Namespace("xsi",
					"http://www.w3.org/2001/XMLSchema-instance");
			borderNamespace = new Namespace("uof", 
					"http://schemas.uof.org/cn/2009/uof");
			
			String contentDocumentFile = null;
			// docType 1, 0 and 2 select entries 0, 1 and 2 of contentDocumentTypes, respectively.
			// Any other value creates no content document.
			if (docType == 1) { 
			    contentDocumentFile = ExportConstants.contentDocumentTypes[0];
			    createUofDocument(contentDocumentFile);
			} else if (docType == 0) {
				contentDocumentFile = ExportConstants.contentDocumentTypes[1];
				createUofDocument(contentDocumentFile);
			} else if (docType == 2) {
				contentDocumentFile = ExportConstants.contentDocumentTypes[2];
				createUofDocument(contentDocumentFile);
			}
			
			// These namespaces are all set before the document-building calls below.
			textNamespace = new Namespace("字",
					"http://schemas.uof.org/cn/2009/wordproc");
			sheetNamespace = new Namespace("表",
					"http://schemas.uof.org/cn/2009/spreadsheet");
			bookmarkNs = new Namespace("演",
					"http://schemas.uof.org/cn/2009/presentation");
			hyperlinkNamespace2 = new Namespace("超链",
					"http://schemas.uof.org/cn/2009/hyperlinks");
			bodyNs = new Namespace("规则",
					"http://schemas.uof.org/cn/2009/rules");
			colorNamespace = new Namespace("图",
					"http://schemas.uof.org/cn/2009/graph");
		
			createRulesDocument();
			writeMetadata();
			createStylesDocument();

			// These collections are created only after the parts are built. An exception above is
			// logged and leaves them null.
			stateStack = new Stack<>();
			defaultAttributes = new ESimpleAttributeSet(CharCodes.emptyShorts);
			baseStyleSet = new ESimpleAttributeSet(CharCodes.emptyShorts);
			fontNames = new Vector<>();
			fontEntries = new Vector<>();
			doubleLineIdPool = new IntList();
			revisionRanges = new Vector<>();
			cellAttrs = new IntList();
			charWriter = new CharBuffer();
			sortedPositions = new TreeSet<>();
			fontSizes = new Vector<>();
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	public void initVectors() {
		fieldOffsets = new Vector<>();
		equationIndex = new IntList();
		charPositions = new IntList();
		boldFlags = new Vector<>();
		cellIds2 = new Vector<>();
		frameStyle = new IntList();
		borderColor = new IntList();
		flags = new Vector<>();
		fieldStack = new Vector<>();
		// Fills the four source lists that filterRange reads. The working lists and fieldStack
		// start empty.
		collectFieldRanges(cellIds2, frameStyle, borderColor, flags, 64);

	}
}
