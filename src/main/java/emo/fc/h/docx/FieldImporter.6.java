package emo.fc.h.docx;

import app.convert.BuildPolicy;
import doc.model.api.Element2;
import app.solid.PinYinInfo;
import text.chars.CharCodes;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.rtf.StyleState;
import emo.fc.f.writer.DocumentLoader;
import emo.fc.f.writer.FieldChars;
import emo.fc.html.ElementRecord;
import emo.fc.html.HtmlUtils;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.fc.h.effect.DrawingConverter;
import emo.fc.table.BookmarkSupport;
import emo.fc.CellState;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.objects.SolidObject;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.spreadsheet.Sheet;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPAttributeUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.Hashtable;
import java.util.Vector;
import orge.dom4j.Element;

/**
 * Imports paragraphs, fields, shapes, hyperlinks, ruby text and table cell attributes into a
 * WPDocument.
 */
public class FieldImporter implements BuildPolicy {
    protected StyleState attrHolder = new StyleState();
    protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
    private IntObjectMap rangeSet = new IntObjectMap(12);
    private Vector<CellBorderSet> paragraphs = new Vector<>();
    private Vector<Sheet> sheets = new Vector<>();
    private int defaultSize = 251;
    private IntList auxBuffer = new IntList();
    private Vector<Vector<BasicRange>> rangeGroups = new Vector<>();
    private Vector<BasicRange> ranges;
    private Vector<IntList> bufferStack = new Vector<>();
    private Vector<DCellAttr> cellAttrs = new Vector<>();
    private IntList lengths = new IntList();
    protected WPDocument document;
    protected WPStyleManager attrBuilder;
    protected SharedAttrLib docContext;
    private DCellAttr cellAttr;
    private boolean inShape;
    private boolean inRuby;
    private boolean hasTable;
    protected int columnIndex;
    protected long bookmarkOffset;
    protected CellHelper helper;
    protected DrawingContext commentHandler;
    protected CellState cellPadding = new CellState();
    private int stackDepth;
    private ElementRecord currentField;
    private Field currentField2;
    private int fieldColumn;
    private boolean hasPendingField;
    private Vector<ElementRecord> elementList = new Vector<>();
    private Vector<Field> fieldStack = new Vector<>();
    private Vector<Field> fieldList = new Vector<>();
    private Hashtable<Field, ElementRecord> fieldHandlers = new Hashtable<>();
    private Vector<String> nameList = new Vector<>();
    private Vector<String> valueList = new Vector<>();
    private Vector<String> linkNames = new Vector<>();
    private Vector<Long> linkCellIds = new Vector<>();
    private Vector<Long> linkPositions = new Vector<>();
    private IntList linkIndexA = new IntList();
    private IntList cellBits = new IntList();
    private Vector<String> oleLinks = new Vector<>();
    /**
     * One flag per column slot; column 7 is folded into slot 2.
     */
    private boolean[] flags = new boolean[7];
    private Vector<String> keyList = new Vector<>();
    protected DoorsSheet cellObjectHost;
    private DoorsSheet auxSheet;
    private Sheet sheet;
    private TextRunAttr context;
    private int cellObjectCount;
    private int anchorIndex;
    protected Relationships imageHandler;
    private int currentLinkIndex;
    private HyperLink hyperLink;
    private DrawingConverter altContentState;
    public ImportContext context2;
    private int baseStyleIndex;
    private int secondaryIndex;
    protected long firstOffset = 0L;
    protected int firstLength = 111;
    /**
     * These are 2^60 and 2^61, the bases of the second and third areas that isSameBlock tells
     * apart.
     */
    protected long secondOffset = 1152921504606846976L;
    protected int secondLength = 111;
    protected long thirdOffset = 2305843009213693952L;
    private DocumentLoader.RowBuilder fieldState = new DocumentLoader.RowBuilder();

    private class DocumentThread extends Thread {
        DocumentThread() {
            // Priority 1 equals Thread.MIN_PRIORITY.
            this.setPriority(1);
            this.setName("DocumentThread");
        }

        public void run() {
            FieldImporter.this.importDocument();
            // buildDone is set before setUpdating(true), so anything the update triggers already
            // sees the build as finished.
            FieldImporter.this.buildDone = true;
            FieldImporter.this.setUpdating(true);
        }
    }

    /**
     * Returns false only when the hyperlink was turned into field instruction text. Every other
     * outcome returns true, including a swallowed exception.
     */
    private boolean importHyperlink(Element element) {
        try {
            String id = element.attributeValue("id");
            String anchor = element.attributeValue("anchor");
            String tooltip = element.attributeValue("tooltip");
            // Inside a pending field the hyperlink becomes instruction text rather than a link.
            // For example, anchor Top with tooltip Tip gives: Hyperlink \l "Top" \o "Tip".
            if (this.hasPendingField && HtmlUtils.isNotEmpty(anchor)) {
                String instruction = "Hyperlink \\l \"" + anchor + "\"";
                if (HtmlUtils.isNotEmpty(tooltip)) {
                    instruction = instruction + " \\o \"" + tooltip + "\"";
                }

                this.addFieldResult(instruction, element);
                return false;
            }

            if (HtmlUtils.isNotEmpty(id)) {
                // Without relationships the id cannot be resolved, so no link is set.
                if (this.imageHandler == null || !this.imageHandler.hasRelationships()) {
                    return true;
                }

                String target = this.imageHandler.findById(id).getTarget();
                if (HtmlUtils.isNotEmpty(target)) {
                    int type = 0;
                    // A mailto target is passed on unchanged, with no prefix stripping and no
                    // appended anchor.
                    if (target.indexOf("mailto:") >= 0) {
                        type = 3;
                    } else {
                        if (target.startsWith("file:///")) {
                            target = target.substring(8);
                        } else if (target.startsWith("file://")) {
                            target = target.substring(7);
                        } else if (target.startsWith("file:/")) {
                            target = target.substring(6);
                        }

                        // Only %20 is decoded; other percent escapes stay in the target.
                        target = target.replaceAll("%20", " ");
                        if (HtmlUtils.isNotEmpty(anchor)) {
                            target = target + "#" + anchor;
                        }
                    }

                    this.setHyperlink(type, target, tooltip);
                }
            } else if (HtmlUtils.isNotEmpty(anchor)) {
                // Anchors starting with OLE_LINK in any case are collected here as well as
                // becoming a type 1 link.
                if (anchor.toUpperCase().startsWith("OLE_LINK")) {
                    this.oleLinks.addElement(anchor);
                }

                this.setHyperlink(1, anchor, tooltip);
            }
        } catch (Exception e) {
        }

        return true;
    }

    private long appendParagraph(DoorsSheet target, int row, long start) {
        if (this.attrHolder.paragraphStyle != null) {
            this.attrBuilder.setTextDirection(this.attrHolder.baseAttributes, this.attrHolder.paragraphStyle.direction);
            this.attrBuilder.setParaLevel(this.attrHolder.baseAttributes, BookmarkSupport.getParaLevel(this.attrHolder.paragraphStyle));
        }

        int column;
        // flags has seven slots, so column 7 would be out of range; it shares slot 2 instead.
        if ((column = this.columnIndex) == 7) {
            column = 2;
        }

        // Each slot is set at most once, the first time a paragraph in that column has a BN index
        // of 0 or more. Column 5 also sets slot 6.
        if (!this.flags[column] && this.attrBuilder.getBNIndex(this.attrHolder.baseAttributes) >= 0) {
            this.flags[column] = true;
            if (this.columnIndex == 5) {
                this.flags[6] = true;
            }
        }

        // Runs are merged before counting, so the text elements reflect the merged runs.
        this.mergeWidths();
        this.mergeSimilarRuns();
        // Slot 0 holds the paragraph block and slots 1..index hold the text runs, hence the one
        // extra slot.
        Element2[] elements = new Element2[this.attrHolder.index + 1];
        long end = start;

        for (int i = 0; i < this.attrHolder.index; ++i) {
            String text = this.attrHolder.names.elementAt(i);
            // Example: runs "ab" and "cde" from start 10 give end 15, which is also the return
            // value.
            end += (long) text.length();
            Element2 textElement = TextUtils2.createTextElement(this.document,
                    this.attrHolder.attributeHistory.elementAt(i), text.toCharArray());
            elements[i + 1] = textElement;
        }

        // The block element is created last because its end is known only after all runs are
        // counted.
        elements[0] = TextUtils2.createBlockElement(this.document, this.attrHolder.baseAttributes, start,
                end);
        this.insertRow(this.document,
                elements, row, target, start, end, null);
        return end;
    }

    private boolean isFieldState() {
        return this.fieldState.active;
    }

    private void importShape(Element element) {
        // Skips only when both inShape and inRuby are set.
        boolean canProcess = !this.inShape || !this.inRuby;
        if (!canProcess) {
            return;
        }

        // The shared attribute library comes from the host's parent. The converter is built once
        // and afterwards only receives the current relationships.
        context2.getAttrLibHolder().setSharedAttrLib(cellObjectHost.getParent().getSharedAttrLib());
        if (this.altContentState == null) {
            this.altContentState = new DrawingConverter(this.context2.container, cellObjectHost, document, imageHandler, commentHandler, context2);
        } else {
            this.altContentState.setRelations(imageHandler);
        }

        // Conversion works on currentAttrs through context2. The copy is put back afterwards, so
        // changes made during conversion do not carry into following text.
        ESimpleAttributeSet savedAttrs = this.currentAttrs.copyAttributes();
        context2.textAttrs = this.currentAttrs;
        context2.attrBuilder = this.attrBuilder;
        SolidObject shape = this.altContentState.convertDrawing(element);

        // Only shapes without a parent object get a placeholder in the text.
        if (shape != null && shape.getParentObject() == null) {
            // The first top-level shape met while inShape sets inRuby and deactivates the
            // converter. Because of the check at the top, later calls in that state return at
            // once.
            if (this.inShape && !this.inRuby) {
                this.inRuby = true;
                this.altContentState.active = false;
            }

            int objectType = shape.getObjectType();
            // Outside the main text areas only floating shapes are kept
            if (columnIndex != 0 && columnIndex != 2 && columnIndex != 7
                    && (objectType == 1 || objectType == 7 || shape.getLayoutType() != 6)) {
                return;
            }

            int columnNumber = shape.getColumnNumber();
            if (columnNumber > -1) {
                this.attrBuilder.setAutoshape(this.currentAttrs, columnNumber);
                // Within an enabled field of level 19, the instruction is closed and the field
                // hidden before the placeholder is written with the current attributes.
                if (this.currentField != null && this.currentField.enabled && this.currentField.level == 19) {
                    this.finishInstruction();
                    this.currentField.visible = false;
                    this.currentField.index = -1;
                    this.appendStyledText(this.currentAttrs, String.valueOf('\b'));
                } else {
                    this.appendText(String.valueOf('\b'));
                }

                // The position id is taken one before bookmarkOffset, at the placeholder appended
                // above.
                int positionId = this.cellPadding.createPositionId(this.bookmarkOffset - 1L, true);
                shape.setPositionID(positionId);
                if (objectType == 22 || objectType == 21) {
                    FcShapeLayout.setPositionIdRecursive(shape, positionId);
                }

                // A hyperlink pointer is set only for layout type 6 shapes while a hyperlink is
                // current.
                if (shape.getLayoutType() == 6 && this.hyperLink != null) {
                    shape.setHyperLinkPointer(this.currentLinkIndex);
                }
            }
        }

        this.currentAttrs = savedAttrs;
        context2.textAttrs = null;
        context2.attrBuilder = null;
    }

    private void setRowFlags(CellAttrHolder rowAttr, int rowIndex) {
        // Each flag is stored as 1 or 0.
        sheet.setRowExtAttrIndex(rowIndex, 16262, rowAttr.visible ? 1 : 0);
        sheet.setRowExtAttrIndex(rowIndex, 16261, rowAttr.locked ? 1 : 0);
    }

    private void initHandlers() {
        this.helper = new CellHelper(this);
        this.commentHandler = new DrawingContext(this);
        // The library is set before createLayout runs.
        this.context2.getAttrLibHolder().setSharedAttrLib(this.docContext);
        this.createLayout();
    }

    private void applyTextStyle(String text, int offset) {
        try {
            int index;
            if ((index = text.indexOf("(")) >= 0) {
                text = text.substring(index + 1);
                // offset moves by the characters cut off, so it still indexes the field's runs.
                // "EQ (ab)" at offset 0 becomes "ab" at offset 4.
                offset += index + 1;
            }

            if ((index = text.lastIndexOf(")")) > 0) {
                text = text.substring(0, index);
            }

            // Nothing is appended when no text is left, e.g. for "EQ (".
            if (text.length() < 1) {
                return;
            }

            ESimpleAttributeSet attrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
            int runStart = 0;
            // The run covering offset supplies the attributes; if no run covers it, the empty set
            // from above is used.
            int count = this.currentField.names.size();

            for (int i = 0; i < count; ++i) {
                String run = this.currentField.names.elementAt(i);
                if (offset >= runStart && offset < run.length() + runStart) {
                    attrs = this.currentField.attributeSets.elementAt(i);
                    break;
                }

                runStart += run.length();
            }

            this.appendStyledText(attrs, text);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }

    }

    private void applyCellAttrs(CellAttrHolder holder, ESimpleAttributeSet attrs) {
        this.auxSheet.setCellObjectForFC(203, 9, Integer.valueOf(holder.row));
        this.attrBuilder.setParaAlignType(attrs, holder.row);
        // The column value is stored scaled by 50.
        this.auxSheet.setCellObjectForFC(203, 10, Integer.valueOf(holder.col * 50));
        this.cellAttr.hasTopB = holder.cellAttr.hasTopB;
        this.cellAttr.tbType = holder.cellAttr.tbType;
        this.cellAttr.tbWidth = holder.cellAttr.tbWidth;
        this.cellAttr.tbColor = holder.cellAttr.tbColor;
        this.cellAttr.hasLeftB = holder.cellAttr.hasLeftB;
        this.cellAttr.lbType = holder.cellAttr.lbType;
        this.cellAttr.lbWidth = holder.cellAttr.lbWidth;
        this.cellAttr.lbColor = holder.cellAttr.lbColor;
        this.cellAttr.hasBottomB = holder.cellAttr.hasBottomB;
        this.cellAttr.bbType = holder.cellAttr.bbType;
        this.cellAttr.bbWidth = holder.cellAttr.bbWidth;
        this.cellAttr.bbColor = holder.cellAttr.bbColor;
        this.cellAttr.hasRightB = holder.cellAttr.hasRightB;
        this.cellAttr.rbType = holder.cellAttr.rbType;
        this.cellAttr.rbWidth = holder.cellAttr.rbWidth;
        this.cellAttr.rbColor = holder.cellAttr.rbColor;
        // These border values are written only when hasLTopB or hasRTopB is set, and each colour
        // only when present.
        if (holder.cellAttr.hasLTopB) {
            this.auxSheet.setCellObjectForFC(203, 18, Integer.valueOf(holder.cellAttr.ltbType));
            this.auxSheet.setCellObjectForFC(203, 20, Float.valueOf(holder.cellAttr.ltbWidth));
            if (holder.cellAttr.ltbColor != null) {
                this.auxSheet.setCellObjectForFC(203, 19, Integer.valueOf(holder.cellAttr.ltbColor.getRGB()));
            }
        }

        if (holder.cellAttr.hasRTopB) {
            this.auxSheet.setCellObjectForFC(203, 21, Integer.valueOf(holder.cellAttr.rtbType));
            this.auxSheet.setCellObjectForFC(203, 23, Float.valueOf(holder.cellAttr.rtbWidth));
            if (holder.cellAttr.rtbColor != null) {
                this.auxSheet.setCellObjectForFC(203, 22, Integer.valueOf(holder.cellAttr.rtbColor.getRGB()));
            }
        }

        this.cellAttr.fillIndex = holder.cellAttr.fillIndex;
        this.cellAttr.hasFillEffect = holder.cellAttr.hasFillEffect;
        if (holder.index > 0) {
            // index is stored scaled by 100 and 0 is written as -1. A negative index writes
            // nothing.
            this.auxSheet.setCellObjectForFC(203, 0, Integer.valueOf(holder.index * 100));
        } else if (holder.index == 0) {
            this.auxSheet.setCellObjectForFC(203, 0, Integer.valueOf(-1));
        }

        this.auxSheet.setCellObjectForFC(203, 1, Integer.valueOf(holder.rowSpan));
        this.auxSheet.setCellObjectForFC(203, 3, Integer.valueOf(holder.colSpan));
        this.auxSheet.setCellObjectForFC(203, 2, Integer.valueOf(holder.width));
        this.auxSheet.setCellObjectForFC(203, 4, Integer.valueOf(holder.height));
        this.auxSheet.setCellObjectForFC(203, 6, Integer.valueOf(holder.enabled ? 1 : 0));
    }

    /**
     * boundary 0 opens a field, 1 marks its separator and 2 marks its end; other values do
     * nothing. Exceptions are logged, not rethrown.
     */
    private void handleFieldBoundary(int boundary) {
        try {
            if (boundary == 0) {
                this.appendDelimiter(0);
                this.currentField2 = new Field();
                this.currentField2.setLocked(false);
                this.currentField2.setShowCode(false);
                this.currentField2.setFieldID(this.currentField.index);
                this.fieldStack.add(this.currentField2);
                this.fieldHandlers.put(this.currentField2, this.currentField);
                this.currentField2.setOwnCol(this.fieldColumn);
                // fieldColumn becomes this field's own column and is then advanced, so each field
                // gets its own slot.
                this.cellObjectHost.setCellObjectForFC(64, this.fieldColumn++,
                        this.currentField2);
                this.currentField2.setStartID(this.cellPadding.createPositionId(this.currentField.startTime, true));
                // After the push, a stack of size one means an outermost field, which goes to
                // fieldList. Nested fields are linked to their enclosing field instead.
                if (this.fieldStack.size() == 1) {
                    this.fieldList.addElement(this.currentField2);
                } else {
                    this.linkChildFields();
                }
            } else if (boundary == 1) {
                this.appendDelimiter(1);
                this.currentField2 = this.popField();
                if (this.currentField2 != null) {
                    // The middle and end ids are built one past endTime and duration with false,
                    // whereas the start id uses startTime with true.
                    this.currentField2.setMiddleID(this.cellPadding.createPositionId(this.currentField.endTime + 1L, false));
                }
            } else if (boundary == 2) {
                this.appendDelimiter(2);
                this.currentField2 = this.popField();
                if (this.currentField2 != null) {
                    this.currentField2.setEndID(this.cellPadding.createPositionId(this.currentField.duration + 1L, false));
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }

    }

    private void importTab(Element element) {
        short[] tabset;
        // A tabset is created only if the paragraph has none; the tab character is appended either
        // way.
        if (this.attrBuilder.getTabset(this.attrHolder.baseAttributes) == null) {
            tabset = WPAttributeUtil.createTabset(null, 415.3F,
                    this.helper.parseAlignment(element.attributeValue("alignment")),
                    this.helper.parseLeader(element.attributeValue("leader")));
            this.attrBuilder.setTabset(this.attrHolder.baseAttributes, tabset);
            // The list is created on first use.
            if (this.helper.tabsets == null) {
                this.helper.tabsets = new Vector<>();
            }

            this.helper.tabsets.addElement(tabset);
        }

        this.appendText("\t");
    }

    private void markFieldState(boolean active) {
        // The flag is only ever turned on here, never reset.
        if (!this.fieldState.active && active) {
            this.fieldState.active = true;
        }

    }

    private void insertRow(WPDocument doc, Element2[] elements, int row, DoorsSheet target, long start,
            long end, Element2 parent) {
        // There are three paths. A main sheet with a table goes through fieldState: it inserts
        // first when the area base of start is 0, and otherwise appends and flushes. A main sheet
        // without a table inserts one system row and notifies. Any other sheet only has the row
        // set, with no insertion and no notification.
        if (this.hasTable && target.getMainSheet() == target) {
            if (ElementFactory.getAreaBase(start) == 0L) {
                this.fieldState.insertFirst(doc, target, parent, elements, start, end, row);
            } else {
                this.fieldState.appendRow(elements);
                this.fieldState.flush(doc, start, 1);
            }
        } else if (target.getMainSheet() == target) {
            target.insertSysRows(row, 1);
            target.setSingleRowObjectForFC(row, elements);
            DocumentLoader.notifyInsert(doc, 1, start);
        } else {
            target.setSingleRowObjectForFC(row, elements);
        }

    }

    private boolean hasPrecedingField() {
        // The topmost element is excluded, so a depth of one or less gives false.
        if (this.stackDepth > 1) {
            for (int i = 0; i < this.stackDepth - 1; ++i) {
                ElementRecord record = this.elementList.elementAt(i);
                if (record.level == 19 && (record.index == 131 || record.index == 60)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Records a link only for instructions that mention word.document in any case, carry an \a
     * switch and name an OLE_LINK bookmark. Anything else returns without change.
     */
    private void collectOleLink() {
        try {
            if (this.currentField.text.toLowerCase().indexOf("word.document") < 0) {
                return;
            }

            int index;
            if ((index = this.currentField.text.lastIndexOf("\\a")) < 0) {
                return;
            }

            String source = this.currentField.text.substring(0, index).trim();
            String switches = this.currentField.text.substring(index).trim().toLowerCase();
            int mode;
            // \r is tested first, so it wins when \t or \h is also present.
            if (switches.indexOf("\\r") >= 0) {
                mode = 1;
            } else if (switches.indexOf("\\t") >= 0 || switches.indexOf("\\h") >= 0) {
                mode = 0;
            } else {
                return;
            }

            if ((index = source.toUpperCase().lastIndexOf("OLE_LINK")) <= -1) {
                return;
            }

            // The name runs from the last OLE_LINK to the end of source. A source ending in
            // "OLE_LINK1" yields OLE_LINK1 once the trailing quote is removed.
            String linkName = source.substring(index);
            if (linkName.endsWith("\"")) {
                linkName = linkName.substring(0, linkName.length() - 1);
            }

            // These five lists are appended together and stay index-aligned; linkIndexA starts at
            // -1 for each entry.
            this.linkCellIds.add(this.currentField.startTime);
            this.linkPositions.add(this.bookmarkOffset);
            this.linkNames.add(linkName);
            this.linkIndexA.add(-1);
            this.cellBits.add(mode);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }

    }

    private boolean isPrecededByField() {
        // Checks only the topmost stacked element.
        return this.stackDepth > 0 && this.elementList.elementAt(this.stackDepth - 1).level == 19;
    }

    private void importFieldText() {
        try {
            if (this.context == null || !HtmlUtils.isNotEmpty(this.context.value)
                    || !HtmlUtils.isNotEmpty(this.context.hint)) {
                return;
            }

            // type is reset before anything else, so it stays -1 even if a later step throws.
            this.context.type = -1;
            int alignment = 0;
            // Alignment stays 0 unless the name is left (1) or right (2), in any case.
            if (HtmlUtils.isNotEmpty(this.context.name)) {
                if ("left".equalsIgnoreCase(this.context.name)) {
                    alignment = 1;
                } else if ("right".equalsIgnoreCase(this.context.name)) {
                    alignment = 2;
                }
            }

            float fontSize = this.attrBuilder.getFontSize(this.context.attrs, this.attrHolder.baseAttributes);
            if (HtmlUtils.isNotEmpty(this.context.text)) {
                // The parsed number is halved, so "24" gives 12.
                fontSize = NumberUtil2.parseNumber(this.context.text) / 2.0F;
            }

            float baseFontSize = this.attrBuilder.getFontSize(this.context.paraAttrs, this.attrHolder.baseAttributes);
            if (HtmlUtils.isNotEmpty(this.context.alias)) {
                baseFontSize = NumberUtil2.parseNumber(this.context.alias) / 2.0F;
            }

            float offset = 0.0F;
            if (HtmlUtils.isNotEmpty(this.context.title)) {
                // Example: title "20" with a base size of 10.5 gives 20 / 2 + 1 - 10 = 1. The base
                // size is truncated but the title is not.
                offset = NumberUtil2.parseNumber(this.context.title) / 2.0F + 1.0F - (int) baseFontSize;
            }

            int color = this.attrBuilder.getFontColorRGB(this.context.attrs);
            if (this.attrBuilder.getFontColor(this.context.attrs) == null) {
                // Integer.MIN_VALUE is used when the attributes define no font colour.
                color = Integer.MIN_VALUE;
            }

            String fontName;
            // The East Asian font name is used only when attribute -58 is defined and the script
            // is far-east.
            if (AttributeUtil.isDefined(this.context.attrs, -58,
                    this.document) && this.attrBuilder.isFarEastScript(this.context.attrs)) {
                fontName = this.attrBuilder.getAsiaNameForFC(this.context.attrs);
            } else {
                fontName = this.attrBuilder.getLatinNameForFC(this.context.attrs);
            }

            char[] chars = this.context.value.toCharArray();
            int tone = 0;
            boolean hasToneDigit = false;
            int length = chars.length;
            int last;
            // value is known to be non-empty from the check above, so length - 1 is a valid index.
            // A trailing digit outside 0..4, such as '7', still counts as the tone marker but
            // gives tone 0.
            if (Character.isDigit(chars[last = length - 1])) {
                tone = chars[last] - 48;
                if (tone < 0 || tone > 4) {
                    tone = 0;
                }

                hasToneDigit = true;
            }

            if (!hasToneDigit) {
                // The break leaves only the inner loop, so when several tone marks occur the last
                // one in the value decides. Position j maps to tone j % 4 + 1, e.g. j = 5 gives
                // tone 2.
                for (int i = 0; i < length; ++i) {
                    for (int j = 0; j < FieldChars.toneChars.length; ++j) {
                        if (chars[i] == FieldChars.toneChars[j]) {
                            tone = j % 4 + 1;
                            break;
                        }
                    }
                }
            }

            PinYinInfo pinYin = new PinYinInfo();
            pinYin.setAlignment(alignment);
            pinYin.setOffset(offset);
            pinYin.setText(this.context.value);
            pinYin.setTone(tone);
            pinYin.setFont(document, fontName, fontSize, color);
            // The slot is the count before the increment, so cellObjectCount - 1 below refers to
            // this same PinYinInfo.
            cellObjectHost.setCellObjectForFC(33, cellObjectCount++, pinYin);
            AttributeUtil.setIntAttribute(this.context.paraAttrs, 32733,
                    this.cellObjectCount - 1);
            this.appendStyledText(this.context.paraAttrs, this.context.hint);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }

    }

    // Whether both positions fall into the same 2^60-sized document area
    private boolean isSameBlock(long first, long second) {
        // Negative positions fall in no area, so they never match, and the last area has no upper
        // bound. For example, 5 and 2^60 + 5 lie in different areas and give false.
        if (first >= 0L && first < 1152921504606846976L && second >= 0L && second < 1152921504606846976L) {
            return true;
        } else if (first >= 1152921504606846976L && first < 2305843009213693952L && second >= 1152921504606846976L
                && second < 2305843009213693952L) {
            return true;
        } else if (first >= 2305843009213693952L && first < 3458764513820540928L && second >= 2305843009213693952L
                && second < 3458764513820540928L) {
            return true;
        } else if (first >= 3458764513820540928L && first < 4611686018427387904L && second >= 3458764513820540928L
                && second < 4611686018427387904L) {
            return true;
        } else if (first >= 4611686018427387904L && first < 5764607523034234880L && second >= 4611686018427387904L
                && second < 5764607523034234880L) {
            return true;
        } else {
            return first >= 5764607523034234880L && second >= 5764607523034234880L;
        }
    }

    // Maps a code to its index; unknown codes give 0
    private int mapCodeToIndex(int code) {
        switch (code) {
            case -1880191843: return 1;
            case -1880191842: return 2;
            case -1880191841: return 3;
            case -1223407828: return 4;
            case -1174608043: return 20;
            case 1074483809: return 19;
            case 2105041273: return 32;
            case -585996644: return 21;
            case -585996643: return 22;
            case -585996642: return 23;
            case 439090857: return 24;
            case 439090858: return 25;
            case 439090859: return 26;
            case 439090860: return 27;
            case 439090861: return 28;
            case 439090862: return 29;
            case 439090863: return 30;
            case 439090864: return 31;
            case 574238209: return 12;
            case 574238210: return 13;
            case 574238211: return 14;
            case 574238212: return 15;
            case 574238213: return 16;
            case 574238214: return 17;
            case 574238215: return 18;
            case 1228721557: return 9;
            case 1228721558: return 10;
            case 1228721559: return 11;
            case 1551019537: return 5;
            case 1551019538: return 6;
            case 1551019539: return 7;
            case 1551019540: return 8;
            default: return 0;
        }
    }

}
