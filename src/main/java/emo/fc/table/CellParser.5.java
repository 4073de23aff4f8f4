package emo.fc.table;

import text.chars.CharCodes;
import doc.model.api.Element2;
import app.editor.ShapeData;
import app.editor.ShapeObject;
import emo.commonkit.ColorUtil;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.doors.WorkBookDocument;
import emo.doors.info.DoorsInfoAccessor;
import emo.fc.h.docx.CellBorderSet;
import emo.fc.h.effect.DrawingConverter;
import emo.fc.export.ValueParser;
import emo.fc.html.ElementRecord;
import emo.fc.html.HtmlUtils;
import emo.fc.rtf.StyleState;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.fc.CellState;
import emo.graphics.objects.SolidObject;
import emo.resource.object.PropertiesConstantsObj;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.control.TextObject;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

public class CellParser {
    /**
     * The high 32 bits count the comments actually written by writeComments, and the low 32 bits
     * are cleared before each one. A skipped comment advances neither part.
     */
    protected long defaultOffset = 5764607523034234880L;
    protected int maxIndex = 111;
    protected int curPosition = 111;
    protected long baseOffset;
    protected int columnNo = 251;
    protected StyleState fcState = new StyleState();
    protected SharedAttrLib doorsContext;
    protected ParseContext context;
    public WPDocument wpDocument;
    protected WPStyleManager wpModel;
    protected DoorsWorkbook docModel;
    protected DoorsSheet cellFormatter;
    private DoorsSheet auxSheet;
    public DoorsSheet auxSheet2;
    private int depth;
    private int count;
    private DCellAttr cellAttr;
    protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
    private Vector<ESimpleAttributeSet> attrStack2 = new Vector<>();
    private IntList textBuffer = new IntList();
    private IntList altBuffer = new IntList();
    private int cellCount2;
    private Vector<Element> elementStack = new Vector<>();
    private Vector<BasicRange> currentRanges;
    private Vector<Vector<BasicRange>> ranges = new Vector<>();
    private Vector<IntList> listStack = new Vector<>();
    private Vector<Long> offsetList = new Vector<>();
    private Vector<Long> cellPositions = new Vector<>();
    private Vector<Element> commentElements = new Vector<>();
    private Hashtable<String, Element> elementByName = new Hashtable<>();
    private Hashtable<String, Long> commentStarts = new Hashtable<>();
    private Hashtable<String, Long> commentEnds = new Hashtable<>();
    private Vector<String> nameList = new Vector<>();
    protected CellState fieldWriter = new CellState();
    private boolean inComment;
    private String baseName;
    protected int commentStart = 251;
    private int commentCount;
    private DrawingConverter fieldInfo;
    private ElementRecord currentField;
    private Vector<ElementRecord> fieldStates = new Vector<>();
    private Vector<Long> fieldOffsets = new Vector<>();
    private CellBorderSet conditionalStyles;
    private Vector<Long> linkEnds = new Vector<>();
    private Hashtable<String, Integer> idIndex = new Hashtable<>();
    private IntList pageProps;
    private IntList cellProps = new IntList();
    private IntList linkTypes = new IntList();
    private boolean[] usedFlags = new boolean[7];
    private int cellOffset;
    protected DocumentHost colorParser;
    private boolean hasDocAttrs;
    private int endOffset;

    /**
     * Acts only on the innermost open field record, and only when its index is 86. It then appends
     * hidden text \l "n", where n is the type of the rightmost tab stop of the base style. When
     * there are stops at 100 (type 2) and 300 (type 3), n is 3. With no tab set, n stays 1, and a
     * type of 0 appends nothing.
     */
    private void applyFieldTab() {
        try {
            if (this.depth <= 0) {
                return;
            }
            // currentField is reassigned even when the index check then returns early.
            if ((this.currentField = this.fieldStates.elementAt(this.depth - 1)).index != 86) {
                return;
            }
            String prefix = "\\l \"";
            short[] tab = getTabset(fcState.baseStyle);
            int pos = 1;
            // Starting at -1 lets a stop at position 0 win. Because the comparison is strict, ties
            // keep the earlier stop.
            float maxWidth = -1.0f;
            if (tab != null) {
                int typicalDataBytes = AttributeUtil.getTabCount(tab);
                // take the type of the tab stop that lies furthest right
                for (int i = 0; i < typicalDataBytes; ++i) {
                    float width = AttributeUtil.getTabPosition(tab, i);
                    if (width > maxWidth) {
                        pos = AttributeUtil.getTabType(tab, i);
                        maxWidth = width;
                    }
                }
            }
            if (pos == 0) {
                return;
            }
            String text = this.currentField.text;
            // A leading space is added only when the field text doesn't already end with one. A
            // null text throws here and is only logged.
            if (!text.endsWith(" ")) {
                prefix = " \\l \"";
            }
            text = String.valueOf(pos);
            text = prefix + text + "\"";
            this.markFieldHidden(this.currentAttrs, 0);
            this.appendText(this.currentAttrs, text);
        }
        catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Unknown or absent fldCharType values are ignored. On separate, applyFieldTab runs before
     * finishRecord, so it still sees the open record.
     */
    private void handleFieldChar(Element el) {
        try {
            String text = el.attributeValue("fldCharType");
            if ("begin".equalsIgnoreCase(text)) {
                this.pushRecord(true);
            }
            else if ("separate".equalsIgnoreCase(text)) {
                this.applyFieldTab();
                this.finishRecord();
            }
            else if ("end".equalsIgnoreCase(text)) {
                this.popRecord();
            }
        }
        catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Each part starts from a fresh copy of baseAttrs, so attribute changes made while writing one
     * part don't leak into the next. startTime and endTime capture baseOffset on either side of
     * the hidden text.
     */
    private void writeComment(String text, Element el) {
        ESimpleAttributeSet baseAttrs = this.currentAttrs.copyAttributes();
        this.pushRecord(false);
        this.currentField.startTime = this.baseOffset;
        this.currentField.index = 66;
        this.currentField.visible = true;
        this.handleFieldPart(0);
        this.markFieldHidden(this.currentAttrs = baseAttrs.copyAttributes(), 0);
        this.appendText(this.currentAttrs, text);
        this.currentField.level = 20;
        this.currentField.endTime = this.baseOffset;
        this.currentAttrs = baseAttrs.copyAttributes();
        this.handleFieldPart(1);
        this.currentAttrs = baseAttrs.copyAttributes();
        this.processChildren(el);
        // Leaves currentAttrs equal to the attributes on entry, but as a copy rather than the same
        // object.
        this.currentAttrs = baseAttrs;
        this.popRecord();
    }

    /**
     * Returns true only when every side with a dxa width equals the sheet default, and true when
     * there are no children. The side index passed here (top 0, left 1, bottom 2, right 3) differs
     * from the default slot each side is compared with in readCellIndent.
     */
    private boolean readCellMargins(Element parent) {
        boolean allowNone = true;
        List children = parent.elements();
        if (children != null) {
            int childCount = children.size();
            for (int i = 0; i < childCount; ++i) {
                Element child = (Element)children.get(i);
                if (child == null) continue;
                String name = child.getName();
                if ("top".equalsIgnoreCase(name)) {
                    allowNone = this.readCellIndent(child, 0, allowNone);
                    continue;
                }
                if ("left".equalsIgnoreCase(name)) {
                    allowNone = this.readCellIndent(child, 1, allowNone);
                    continue;
                }
                if ("bottom".equalsIgnoreCase(name)) {
                    allowNone = this.readCellIndent(child, 2, allowNone);
                    continue;
                }
                if (!"right".equalsIgnoreCase(name)) continue;
                allowNone = this.readCellIndent(child, 3, allowNone);
            }
        }
        return allowNone;
    }

    /**
     * Widths are clamped to 0..31680 twips and then multiplied by 50, so w="2000" gives 100000 and
     * w="40000" gives 1584000. Types other than dxa leave cellAttr unchanged. Once uniform is
     * false it stays false, and the && skips the default lookup.
     */
    private boolean readCellIndent(Element child, int side, boolean uniform) {
        String type = child.attributeValue("type");
        if (HtmlUtils.isNotEmpty(type) && "dxa".equalsIgnoreCase(type)) {
            String w = child.attributeValue("w");
            if (HtmlUtils.isNotEmpty(w)) {
                int twips = NumberUtil2.parseInt(w, 0);
                if (twips > 31680) {
                    twips = 31680;
                } else if (twips < 0) {
                    twips = 0;
                }
                twips *= 50;
                if (side == 0) {
                    this.cellAttr.hasTopIndent = true;
                    this.cellAttr.topIndent = twips;
                    uniform = uniform && ColorUtil.valueOf(twips).equals(this.auxSheet.getCellObjectForFC(203, 1));
                } else if (side == 1) {
                    this.cellAttr.hasLeftIndent = true;
                    this.cellAttr.leftIndent = twips;
                    uniform = uniform && ColorUtil.valueOf(twips).equals(this.auxSheet.getCellObjectForFC(203, 3));
                } else if (side == 2) {
                    this.cellAttr.hasBottomIndent = true;
                    this.cellAttr.bottomIndent = twips;
                    uniform = uniform && ColorUtil.valueOf(twips).equals(this.auxSheet.getCellObjectForFC(203, 2));
                } else if (side == 3) {
                    this.cellAttr.hasRightIndent = true;
                    this.cellAttr.rightIndent = twips;
                    uniform = uniform && ColorUtil.valueOf(twips).equals(this.auxSheet.getCellObjectForFC(203, 4));
                }
            }
        }
        return uniform;
    }

    /**
     * Writes nothing when there are no names. attributeSets must have at least as many entries as
     * names. The braces use copies of the first set, but each name's own stored set is marked
     * hidden in place.
     */
    private void writeHiddenGroup() {
        int n = this.currentField.names.size();
        if (n > 0) {
            ESimpleAttributeSet set = this.currentField.attributeSets.elementAt(0).copyAttributes();
            setHidden(set, true);
            this.appendText(set, "{");
            for (int i = 0; i < n; ++i) {
                set = this.currentField.attributeSets.elementAt(i);
                setHidden(set, true);
                this.appendText(set, this.currentField.names.elementAt(i));
            }
            set = this.currentField.attributeSets.elementAt(0).copyAttributes();
            setHidden(set, true);
            this.appendText(set, "}");
        }
    }

    private void writeComments() {
        for (int i = 0; i < this.commentCount; ++i) {
            Element annEl;
            String author;
            String name = this.nameList.get(i);
            // Names with no element are skipped without consuming a slot or advancing cellOffset.
            if ((annEl = this.elementByName.get(name)) == null) continue;
            long time = System.currentTimeMillis();
            String created = annEl.attributeValue("createdate");
            if (HtmlUtils.isNotEmpty(created)) {
                time = BookmarkSupport.parseDate(created);
            }
            if (!HtmlUtils.isNotEmpty(author = annEl.attributeValue("author"))) {
                author = "Unknown";
            }
            String short1 = annEl.attributeValue("initials");
            if (!HtmlUtils.isNotEmpty(short1)) {
                short1 = "";
            }
            // keep the high word, reset the low word
            this.defaultOffset &= ~0xFFFFFFFFL;
            this.setSectionState(3);
            // The label holds the initials and the one-based comment number, so initials AB at
            // cellOffset 0 give AB1. baseOffset moves past the label plus one.
            this.baseName = "\u6279\u6ce8[" + short1 + Integer.toString(this.cellOffset + 1) + "]\uff1a";
            this.baseOffset += (long)(this.baseName.length() + 1);
            this.inComment = true;
            Element content = annEl.element("content");
            if (content != null) {
                this.processChildren(content);
            }
            this.inComment = false;
            // A comment object is built only when processing the content left a non-empty
            // commentStart..columnNo range. Otherwise cellOffset and the high word stay as they
            // were.
            if (this.commentStart >= this.columnNo) continue;
            ComposeElement range = new ComposeElement(this.auxSheet2, this.commentStart, this.columnNo, 0, (short)350);
            this.auxSheet2.setCellObject(23, range);
            ShapeObject comment = new SolidObject(this.auxSheet2, 23, 1, null, null);
            comment.setFCReadFlag(true);
            comment.setFirstPaint(true);
            comment.setFcNeedBool(true);
            TextObject textObj = null;
            ShapeData oldTextObj = comment.getDataByPointer();
            if (oldTextObj != null && oldTextObj instanceof TextObject) {
                textObj = (TextObject)oldTextObj;
                textObj.setEditorType(13);
                textObj.setEditingRange(range, null);
            } else {
                comment.setDataByPointer(new TextObject(range, null, this.doorsContext, this.auxSheet2, 13));
            }
            // Both maps must hold an entry for every name that gets this far, or the unboxing
            // throws.
            long start = this.commentStarts.get(name);
            long end = this.commentEnds.get(name);
            comment.setWpCommentStart(this.fieldWriter.mapOffset(start, false));
            comment.setWpCommentEnd(this.fieldWriter.mapOffset(end, false));
            comment.setApplicationType(1);
            this.applyShapeLibs(comment);
            comment.setWpCommentTimeByPointer(time);
            int authorIndex = this.wpDocument.getTracker().getAuthorIndex(author);
            comment.setWpCommentResvionType(-1);
            comment.setWpCommentAuthor(authorIndex);
            comment.setWpCommentAuthorAbb(short1);
            comment.setSize(10.0f, 10.0f);
            int attLib = comment.getTextAttLib();
            int attRow = comment.getTextAttRow();
            attLib = TextAttrUtil.lookupAttLib(this.doorsContext, attRow, attLib, true);
            comment.setTextAttLib(TextAttrUtil.convertAttLib(this.doorsContext, attRow, attLib, true));
            comment.setColumnNumber(this.cellOffset);
            comment.setRecalcText(true);
            comment.setFCReadFlag(false);
            comment.resetContentSize(null);
            comment.setFCReadFlag(true);
            // The slot is taken before the increment, so written comments fill slots 0, 1, 2 and
            // so on without gaps. Resetting commentStart to columnNo makes the next comment start
            // from an empty range.
            this.auxSheet2.setCellObjectForFC(65, this.cellOffset++, comment);
            this.commentStart = this.columnNo;
            // advance the high word by one
            this.defaultOffset += 4294967296L;
        }
    }

    /**
     * When processing element i grows maxIndex past curPosition, an end note over
     * curPosition..maxIndex is stored in slot i. Otherwise slot i gets nothing. cellPositions
     * needs cellCount2 entries.
     */
    private void writeCellObjects() {
        this.setSectionState(4);
        for (int i = 0; i < this.cellCount2; ++i) {
            this.processChildren(this.commentElements.get(i));
            if (this.curPosition >= this.maxIndex) continue;
            int callerStart = this.fieldWriter.mapOffset(this.cellPositions.get(i).longValue(), true);
            Element2 endnote = TextUtils2.newEndNote(this.wpDocument, this.curPosition, this.maxIndex, callerStart);
            this.cellFormatter.setCellObjectForFC(105, i, endnote);
            // The next end note starts where this one ended.
            this.curPosition = this.maxIndex;
        }
    }

    /**
     * The saved set is not affected by later edits, because work continues on a copy.
     */
    private void pushAttributes() {
        this.attrStack2.addElement(this.currentAttrs);
        this.currentAttrs = this.currentAttrs.copyAttributes();
    }

    /**
     * A date that is zero or negative, or a number that doesn't parse as a float, falls back to
     * type 0 and keeps the raw text. dt indexes TYPE_ARRAY, so it must stay within it.
     */
    private void readCustomProperties(Element parent) {
        List children = parent.elements();
        if (children == null) {
            return;
        }
        int n = children.size();
        for (int i = 0; i < n; ++i) {
            Element child = (Element)children.get(i);
            if (child == null) continue;
            String key = child.getName();
            if (!HtmlUtils.isNotEmpty(key)) continue;
            String value = child.getText();
            int dt = HtmlUtils.getTypeIndex(child.attributeValue("dt"));
            if (dt == 1) {
                long time = HtmlUtils.parseSuffixedLong(value);
                if (time > 0L) {
                    // shift by 8 hours
                    value = new SimpleDateFormat("yyyy-MM-dd").format(new Date(time + 28800000L));
                } else {
                    dt = 0;
                }
            } else if (dt == 2) {
                try {
                    Float.parseFloat(value);
                }
                catch (NumberFormatException ex) {
                    dt = 0;
                }
            } else if (dt == 3) {
                value = ValueParser.isTrue(value) ? PropertiesConstantsObj.YES_OR_NO[0] : PropertiesConstantsObj.YES_OR_NO[1];
            }
            DoorsInfoAccessor.addCustomProperty(this.docModel, key, null, PropertiesConstantsObj.TYPE_ARRAY[dt], value);
            String linkToContent = child.attributeValue("link");
            if (!HtmlUtils.isNotEmpty(linkToContent)) continue;
            ((WorkBookDocument)this.docModel).setProperty(key.concat(".link"), linkToContent);
        }
    }

    /**
     * Keys match case-insensitively. Empty keys or values and unknown keys are ignored.
     */
    private void readDocProperties(Element parent) {
        List children = parent.elements();
        if (children == null) {
            return;
        }
        int n = children.size();
        for (int i = 0; i < n; ++i) {
            Element child = (Element)children.get(i);
            if (child == null) continue;
            String key = child.getName();
            String val = child.getText();
            if (!HtmlUtils.isNotEmpty(key) || !HtmlUtils.isNotEmpty(val)) continue;
            if ("title".equalsIgnoreCase(key)) {
                DoorsInfoAccessor.setTitle(this.docModel, val);
                continue;
            }
            if ("subject".equalsIgnoreCase(key)) {
                DoorsInfoAccessor.setSubject(this.docModel, val);
                continue;
            }
            if ("author".equalsIgnoreCase(key)) {
                DoorsInfoAccessor.setAuthor(this.docModel, val);
                continue;
            }
            if ("keywords".equalsIgnoreCase(key)) {
                DoorsInfoAccessor.setKeywords(this.docModel, val);
                continue;
            }
            if ("description".equalsIgnoreCase(key)) {
                DoorsInfoAccessor.setDescription(this.docModel, val);
                continue;
            }
            if ("LastAuthor".equalsIgnoreCase(key)) {
                DoorsInfoAccessor.setLastAuthor(this.docModel, val);
                continue;
            }
            if ("revision".equalsIgnoreCase(key)) {
                int t = NumberUtil2.parseInt(val, 0);
                // Only positive revisions are kept.
                if (t <= 0) continue;
                DoorsInfoAccessor.setRevision(this.docModel, t);
                continue;
            }
            if ("TotalTime".equalsIgnoreCase(key)) {
                long t = NumberUtil2.parseInt(val, 0);
                if (t <= 0L) continue;
                // The value is multiplied by 60, so "15" becomes 900. Zero or negative values are
                // dropped.
                DoorsInfoAccessor.setTotalTime(this.docModel, t * 60L);
                continue;
            }
            if ("lastPrinted".equalsIgnoreCase(key)) {
                long time = HtmlUtils.parseSuffixedLong(val);
                if (time <= 0L) continue;
                // All three timestamps get the same 8-hour shift as custom date properties, and
                // zero or negative values are dropped.
                this.docModel.setDoorsUnitValue(600001, 1, 7, time + 28800000L);
                continue;
            }
            if ("created".equalsIgnoreCase(key)) {
                long time = HtmlUtils.parseSuffixedLong(val);
                if (time <= 0L) continue;
                DoorsInfoAccessor.setCreated(this.docModel, time + 28800000L);
                continue;
            }
            if ("LastSaved".equalsIgnoreCase(key)) {
                long time = HtmlUtils.parseSuffixedLong(val);
                if (time <= 0L) continue;
                DoorsInfoAccessor.setLastSaved(this.docModel, time + 28800000L);
                continue;
            }
            if ("category".equalsIgnoreCase(key)) {
                DoorsInfoAccessor.setCategory(this.docModel, val);
                continue;
            }
            if ("Manager".equalsIgnoreCase(key)) {
                DoorsInfoAccessor.setManager(this.docModel, val);
                continue;
            }
            if (!"Company".equalsIgnoreCase(key)) continue;
            DoorsInfoAccessor.setCompany(this.docModel, val);
        }
    }

    /**
     * Appends context.pendingIndex to textBuffer and clears nothing.
     */
    private void resetPending() {
        this.textBuffer.add(this.context.pendingIndex);
    }
}
