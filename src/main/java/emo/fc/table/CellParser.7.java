package emo.fc.table;

import emo.commonobj.DCellAttr;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.fc.h.docx.CellAttrHolder;
import emo.fc.h.docx.CellBorderSet;
import emo.fc.h.effect.DrawingConverter;
import emo.fc.html.ElementRecord;
import emo.fc.html.HtmlUtils;
import emo.commonkit.BitFlags;
import emo.fc.table.BookmarkSupport;
import emo.simpletext.model.ElementFactory;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPStyleManager;
import text.chars.CharCodes;
import doc.model.api.Element2;
import emo.graphics.objects.SolidObject;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import orge.dom4j.Element;

public class CellParser {
    private DCellAttr cellAttr;
    protected DoorsSheet cellFormatter;
    private DoorsSheet doorsSheet;
    public WPDocument wpDocument;
    public DoorsSheet auxSheet2;
    private String docPath;
    private DrawingConverter fieldInfo;
    private boolean inComment;
    private int commentCount;
    protected WPStyleManager wpModel;
    private CellBorderSet conditionalStyles;
    protected AwManager context;
    private int endOffset;

    protected int maxIndex = 111;
    /**
     * maxIndex and curPosition start equal, so flushSegment and appendElement emit nothing until
     * content moves maxIndex past curPosition.
     */
    protected int curPosition = 111;
    protected long baseOffset;
    private ElementRecord currentField;
    private Field currentField2;
    private Vector<ESimpleAttributeSet> savedAttrs = new Vector<>();
    protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
    private Vector<Boolean> flagList = new Vector<>();
    private Hashtable<String, Element> elementsByName = new Hashtable<>();
    private Hashtable<String, Long> idsByName = new Hashtable<>();
    private Hashtable<String, Long> valuesByName = new Hashtable<>();
    private Vector<String> stringList = new Vector<>();
    private Vector<int[]> cellSpans = new Vector<>();
    private boolean[] stateFlags = new boolean[7];

    /**
     * Writes the holder's layout into the sheet's slots under key 203. Border and fill fields are
     * copied into cellAttr one by one, so the holder's cellAttr object is not shared.
     */
    private void applyCellStyle(CellAttrHolder holder, ESimpleAttributeSet set) {
        this.doorsSheet.setCellObjectForFC(203, 9, Integer.valueOf(holder.row));
        this.wpModel.setParaAlignType(set, holder.row);
        // The column value is scaled by 50, so column 3 is stored as 150.
        this.doorsSheet.setCellObjectForFC(203, 10, Integer.valueOf(holder.col * 50));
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
        // Each of these border groups is written only when its flag is set, and its color only
        // when non-null. Otherwise the slot keeps whatever it held before.
        if (holder.cellAttr.hasLTopB) {
            this.doorsSheet.setCellObjectForFC(203, 18, Integer.valueOf(holder.cellAttr.ltbType));
            this.doorsSheet.setCellObjectForFC(203, 20, Float.valueOf(holder.cellAttr.ltbWidth));
            if (holder.cellAttr.ltbColor != null) {
                this.doorsSheet.setCellObjectForFC(203, 19, Integer.valueOf(holder.cellAttr.ltbColor.getRGB()));
            }
        }
        if (holder.cellAttr.hasRTopB) {
            this.doorsSheet.setCellObjectForFC(203, 21, Integer.valueOf(holder.cellAttr.rtbType));
            this.doorsSheet.setCellObjectForFC(203, 23, Float.valueOf(holder.cellAttr.rtbWidth));
            if (holder.cellAttr.rtbColor != null) {
                this.doorsSheet.setCellObjectForFC(203, 22, Integer.valueOf(holder.cellAttr.rtbColor.getRGB()));
            }
        }
        this.cellAttr.fillIndex = holder.cellAttr.fillIndex;
        this.cellAttr.hasFillEffect = holder.cellAttr.hasFillEffect;
        // A positive index is stored times 100 (2 becomes 200), zero is stored as -1, and a
        // negative index leaves slot 0 unchanged.
        if (holder.index > 0) {
            this.doorsSheet.setCellObjectForFC(203, 0, Integer.valueOf(holder.index * 100));
        } else if (holder.index == 0) {
            this.doorsSheet.setCellObjectForFC(203, 0, -1);
        }
        this.doorsSheet.setCellObjectForFC(203, 1, holder.rowSpan);
        this.doorsSheet.setCellObjectForFC(203, 3, holder.colSpan);
        this.doorsSheet.setCellObjectForFC(203, 2, holder.width);
        this.doorsSheet.setCellObjectForFC(203, 4, holder.height);
        this.doorsSheet.setCellObjectForFC(203, 6, holder.enabled ? 1 : 0);
    }

    private void applyAddinData() {
        try {
            FieldHandler addinHandler = (FieldHandler) this.wpDocument.getHandler(4);
            // The field is popped before any check, so it is consumed even when the record turns
            // out to be empty or undecodable.
            this.currentField2 = this.popField();
            Element parameterizedString = this.currentField.element;
            if (parameterizedString == null || addinHandler == null || this.currentField2 == null) {
                return;
            }
            String parameterizedStr = parameterizedString.getText();
            // Empty text and text that fails to decode both leave the field without add-in data.
            // Decoded bytes are read as UTF-16LE.
            if (!HtmlUtils.isNotEmpty(parameterizedStr)) {
                return;
            }
            byte[] extractedText = BitFlags.decode(parameterizedStr);
            if (extractedText == null) {
                return;
            }
            addinHandler.setAddinData(this.currentField2, new String(extractedText, "utf-16le"));
            // The element is cleared only when parsing reaches the end, so any early return leaves
            // it set.
            this.currentField.element = null;
        } catch (Exception e) {
            // Exceptions are printed and swallowed. Setters that already ran stay applied to the
            // field.
            e.printStackTrace();
        }
    }

    private void beginParagraph() {
        // The end offset and level 20 are set on the current field before handleFieldPart(1) runs,
        // matching the form-field readers.
        this.currentField.endTime = this.baseOffset;
        this.currentField.level = 20;
        this.handleFieldPart(1);
    }

    private void readFormFieldData() {
        try {
            FormFieldHandler formFieldHandler = (FormFieldHandler) this.wpDocument.getHandler(25);
            this.currentField2 = this.popField();
            Element formFieldDataElement = this.currentField.element;
            if (formFieldDataElement == null || formFieldHandler == null || this.currentField2 == null) {
                return;
            }
            String fieldDataStr = formFieldDataElement.getText();
            if (!HtmlUtils.isNotEmpty(fieldDataStr)) {
                return;
            }
            byte[] fieldDataBytes = BitFlags.decode(fieldDataStr);
            if (fieldDataBytes == null) {
                return;
            }
            // At least 36 bytes are required before the fixed header is read. The first four bytes
            // must hold -1, or the record is ignored.
            if (fieldDataBytes.length < 36) {
                return;
            }
            int cursor = 0;
            int headerLength = BitFlags.toInt(fieldDataBytes[0], fieldDataBytes[1], fieldDataBytes[2], fieldDataBytes[3]);
            if (headerLength != -1) {
                return;
            }
            cursor += 4;
            // Bit 10 clear means automatic, a low byte of 5 marks a check box, bit 9 set disables
            // the field, and bit 14 sets calculate-on-exit. For 0x4205 this gives a disabled,
            // automatic check box that recalculates on exit.
            short fieldFlags = BitFlags.toShort(fieldDataBytes[cursor++], fieldDataBytes[cursor++]);
            boolean showOnly = (fieldFlags >>> 10 & 1) == 0;
            formFieldHandler.setAuto(this.currentField2, showOnly);
            boolean checkBoxForm = (fieldFlags & 255) == 5;
            boolean enabled = (fieldFlags >>> 9 & 1) != 1;
            formFieldHandler.setEnabled(this.currentField2, enabled);
            boolean calculateOnExit = (fieldFlags >>> 14 & 1) == 1;
            formFieldHandler.setCalculateOnExit(this.currentField2, calculateOnExit);
            cursor += 2;
            // The stored size is halved with integer division, so 24 and 25 both become 12.
            int exactlySize = BitFlags.toShort(fieldDataBytes[cursor++], fieldDataBytes[cursor++]) / 2;
            formFieldHandler.setExactlyValue(this.currentField2, exactlySize);
            // The rest is a sequence of length-prefixed UTF-16LE strings; unused ones are skipped.
            short bookmarkLen = BitFlags.toShort(fieldDataBytes[cursor++], fieldDataBytes[cursor++]);
            String bookmark;
            // Lengths count UTF-16 code units, so each string takes length*2 bytes. The two bytes
            // after it are stepped over before the next length is read.
            if (bookmarkLen > 0) {
                byte[] bookmarkBytes = new byte[bookmarkLen * 2];
                System.arraycopy(fieldDataBytes, cursor, bookmarkBytes, 0, bookmarkLen * 2);
                cursor += bookmarkBytes.length;
                bookmark = new String(bookmarkBytes, "utf-16le");
                formFieldHandler.setFormBookmark(this.currentField2, bookmark);
            }
            cursor += 2;
            int checkboxChecked = BitFlags.toShort(fieldDataBytes[cursor++], fieldDataBytes[cursor++]);
            // When the low byte marks a check box form, it is reported checked regardless of the
            // stored value.
            boolean checked = checkboxChecked == 1 || checkBoxForm;
            formFieldHandler.setChecked(this.currentField2, checked);
            int defaultTextLen = BitFlags.toShort(fieldDataBytes[cursor++], fieldDataBytes[cursor++]);
            if (defaultTextLen > 0) {
                cursor += defaultTextLen * 2;
            }
            cursor += 2;
            int skippedTextLen = BitFlags.toShort(fieldDataBytes[cursor++], fieldDataBytes[cursor++]);
            if (skippedTextLen > 0) {
                cursor += skippedTextLen * 2;
            }
            cursor += 2;
            int helpTextLen = BitFlags.toShort(fieldDataBytes[cursor++], fieldDataBytes[cursor++]);
            if (helpTextLen > 0) {
                byte[] helpTextBytes = new byte[helpTextLen * 2];
                System.arraycopy(fieldDataBytes, cursor, helpTextBytes, 0, helpTextLen * 2);
                bookmark = new String(helpTextBytes, "utf-16le");
                formFieldHandler.setHelpText(this.currentField2, bookmark);
            }
            // Later steps each work on a fresh copy of this snapshot, so marking the trailing
            // space hidden cannot carry into the text that follows. The end offset and level 20
            // are set before handleFieldPart(1), the same order beginParagraph uses.
            ESimpleAttributeSet attrs = this.currentAttrs.copyAttributes();
            this.currentField.level = 20;
            this.currentField.endTime = this.baseOffset;
            this.currentAttrs = attrs.copyAttributes();
            this.handleFieldPart(1);
            ESimpleAttributeSet lastAttrs = attrs.copyAttributes();
            this.markFieldHidden(lastAttrs, 1);
            this.appendText(lastAttrs, " ");
            this.currentAttrs = attrs.copyAttributes();
            this.currentField.element = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens the first four ints of each cellSpans entry, so two entries give an 8-int array,
     * and every entry must hold at least four ints. Revision data already on attrs stays in front:
     * 4 existing ints plus 8 new ones give 12. With no entries attrs is left untouched, and
     * cellSpans itself is never cleared here.
     */
    private void mergeRanges(ESimpleAttributeSet attrs) {
        int styleCount = this.cellSpans.size();
        if (styleCount > 0) {
            int[] newStyle = new int[styleCount * 4];
            for (int i = 0; i < styleCount; i++) {
                System.arraycopy(this.cellSpans.get(i), 0, newStyle, i * 4, 4);
            }
            int[] pentameter = this.wpModel.getRevision(attrs);
            if (pentameter != null) {
                int[] hexameter = newStyle.clone();
                newStyle = new int[hexameter.length + pentameter.length];
                System.arraycopy(pentameter, 0, newStyle, 0, pentameter.length);
                System.arraycopy(hexameter, 0, newStyle, pentameter.length, hexameter.length);
            }
            this.wpModel.setRevision(attrs, newStyle);
        }
    }

    private void readDropDownField() {
        try {
            FormFieldHandler dropDownFormFieldHandler = (FormFieldHandler) this.wpDocument.getHandler(25);
            this.currentField2 = this.popField();
            Element dropDownFieldElement = this.currentField.element;
            if (dropDownFieldElement == null || dropDownFormFieldHandler == null || this.currentField2 == null) {
                return;
            }
            String dropDownFieldStr = dropDownFieldElement.getText();
            if (!HtmlUtils.isNotEmpty(dropDownFieldStr)) {
                return;
            }
            byte[] dropDownFieldBytes = BitFlags.decode(dropDownFieldStr);
            if (dropDownFieldBytes == null) {
                return;
            }
            // The drop-down layout requires at least 42 bytes.
            if (dropDownFieldBytes.length < 42) {
                return;
            }
            int cursor = 0;
            int headerLength = BitFlags.toInt(dropDownFieldBytes[0], dropDownFieldBytes[1], dropDownFieldBytes[2], dropDownFieldBytes[3]);
            if (headerLength != -1) {
                return;
            }
            cursor += 4;
            short flags = BitFlags.toShort(dropDownFieldBytes[cursor++], dropDownFieldBytes[cursor++]);
            boolean enabled = (flags >>> 9 & 1) != 1;
            dropDownFormFieldHandler.setEnabled(this.currentField2, enabled);
            boolean calculateOnExit = (flags >>> 14 & 1) == 1;
            dropDownFormFieldHandler.setCalculateOnExit(this.currentField2, calculateOnExit);
            // The rest is a sequence of length-prefixed UTF-16LE strings; unused ones are skipped.
            int textLen = BitFlags.toShort(dropDownFieldBytes[cursor++], dropDownFieldBytes[cursor++]);
            if (textLen > 0) {
                cursor += textLen * 2;
            }
            cursor += 2;
            int bookmarkLen = BitFlags.toShort(dropDownFieldBytes[cursor++], dropDownFieldBytes[cursor++]);
            String bookmark;
            if (bookmarkLen > 0) {
                byte[] bookmarkBytes = new byte[bookmarkLen * 2];
                System.arraycopy(dropDownFieldBytes, cursor, bookmarkBytes, 0, bookmarkLen * 2);
                cursor += bookmarkBytes.length;
                bookmark = new String(bookmarkBytes, "utf-16le");
                dropDownFormFieldHandler.setFormBookmark(this.currentField2, bookmark);
            }
            cursor += 2;
            // In this layout, four bytes rather than two separate the bookmark from the next
            // length.
            cursor += 2;
            int helpLen = BitFlags.toShort(dropDownFieldBytes[cursor++], dropDownFieldBytes[cursor++]);
            if (helpLen > 0) {
                cursor += helpLen * 2;
            }
            cursor += 2;
            int skippedTextLen = BitFlags.toShort(dropDownFieldBytes[cursor++], dropDownFieldBytes[cursor++]);
            if (skippedTextLen > 0) {
                cursor += skippedTextLen * 2;
            }
            cursor += 2;
            int statusTextLen = BitFlags.toShort(dropDownFieldBytes[cursor++], dropDownFieldBytes[cursor++]);
            if (statusTextLen > 0) {
                byte[] statusTextBytes = new byte[statusTextLen * 2];
                System.arraycopy(dropDownFieldBytes, cursor, statusTextBytes, 0, statusTextLen * 2);
                cursor += statusTextBytes.length;
                bookmark = new String(statusTextBytes, "utf-16le");
                dropDownFormFieldHandler.setHelpText(this.currentField2, bookmark);
            }
            cursor += 2;
            int contentTextLen = BitFlags.toShort(dropDownFieldBytes[cursor++], dropDownFieldBytes[cursor++]);
            if (contentTextLen > 0) {
                cursor += contentTextLen * 2;
            }
            cursor += 2;
            int lastTextLen = BitFlags.toShort(dropDownFieldBytes[cursor++], dropDownFieldBytes[cursor++]);
            if (lastTextLen > 0) {
                cursor += lastTextLen * 2;
            }
            cursor += 2;
            // Four bytes are stepped over again here, and the item count that follows is a
            // four-byte int rather than a two-byte length.
            cursor += 2;
            int itemCount = BitFlags.toInt(dropDownFieldBytes[cursor++], dropDownFieldBytes[cursor++],
                    dropDownFieldBytes[cursor++], dropDownFieldBytes[cursor++]);
            int dataLen = dropDownFieldBytes.length;
            // Each item needs at least its two-byte length prefix, so the count cannot exceed the
            // remaining bytes divided by two. With 100 bytes and the cursor at 60, at most 20
            // items are accepted. A negative count is rejected.
            if (itemCount < 0 || itemCount > (dataLen - cursor) / 2) {
                return;
            }
            String[] itemTexts = new String[itemCount];
            String itemText;
            // The loop also stops once fewer than three bytes remain, which leaves the later array
            // entries null. An item whose text would run past the end aborts the method before any
            // items are stored.
            for (int i = 0; i < itemCount && cursor + 2 < dataLen; i++) {
                int curItemLen = BitFlags.toShort(dropDownFieldBytes[cursor++], dropDownFieldBytes[cursor++]);
                cursor += curItemLen * 2;
                if (cursor > dataLen) {
                    return;
                }
                if (curItemLen > 0) {
                    byte[] itemBytes = new byte[curItemLen * 2];
                    System.arraycopy(dropDownFieldBytes, cursor - curItemLen * 2, itemBytes, 0, itemBytes.length);
                    itemText = new String(itemBytes, "utf-16le");
                } else {
                    itemText = " ";
                    cursor -= curItemLen * 2;
                }
                itemTexts[i] = itemText;
            }
            // The selection comes from the low byte of the flags. Values of the form 4k+2 map to
            // k, and values above 130 are offset from 130 instead, so 10 gives 2 and 134 gives 1.
            // Any other value, or an index outside the item list, falls back to 0.
            int selectedIndex = flags & 255;
            if ((selectedIndex - 2) % 4 != 0) {
                selectedIndex = 0;
            } else {
                selectedIndex = selectedIndex > 130 ? (selectedIndex - 130) / 4 : (selectedIndex - 2) / 4;
            }
            if (selectedIndex < 0 || selectedIndex >= itemCount) {
                selectedIndex = 0;
            }
            dropDownFormFieldHandler.setDropDownItems(this.currentField2, itemTexts);
            dropDownFormFieldHandler.setDropDownFormFillingVal(this.currentField2, selectedIndex);
            ESimpleAttributeSet attrs = this.currentAttrs.copyAttributes();
            this.currentField.level = 20;
            this.currentField.endTime = this.baseOffset;
            this.currentAttrs = attrs.copyAttributes();
            this.handleFieldPart(1);
            ESimpleAttributeSet lastAttrs = attrs.copyAttributes();
            this.markFieldHidden(lastAttrs, 1);
            this.appendText(lastAttrs, " ");
            this.currentAttrs = attrs.copyAttributes();
            this.currentField.element = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void flushSegment() {
        // Emits only the range from curPosition up to maxIndex that has not been written yet.
        // Catching curPosition up and clearing the segment attributes makes a repeated call a
        // no-op. Each segment takes the next segmentIndex slot.
        if (this.curPosition < this.maxIndex) {
            Element2 segment = ElementFactory.createElement(this.wpDocument, this.context.segmentAttrs, this.curPosition, this.maxIndex);
            this.cellFormatter.setCellObjectForFC(101, this.context.segmentIndex++, segment);
            this.curPosition = this.maxIndex;
            this.context.segmentAttrs.setAttributes(CharCodes.emptyShorts);
        }
    }

    private void readTextFormField() {
        try {
            FormFieldHandler textFormFieldHandler = (FormFieldHandler) this.wpDocument.getHandler(25);
            this.currentField2 = this.popField();
            Element textFormFieldElement = this.currentField.element;
            if (textFormFieldElement == null || textFormFieldHandler == null || this.currentField2 == null) {
                return;
            }
            String textFormFieldStr = textFormFieldElement.getText();
            if (!HtmlUtils.isNotEmpty(textFormFieldStr)) {
                return;
            }
            byte[] textFormFieldBytes = BitFlags.decode(textFormFieldStr);
            if (textFormFieldBytes == null) {
                return;
            }
            // The same layout check as the other readers, but 38 bytes are required. Here the
            // cursor advances through the four marker bytes directly instead of adding 4
            // afterwards.
            if (textFormFieldBytes.length < 38) {
                return;
            }
            int cursor = 0;
            int headerLength = BitFlags.toInt(textFormFieldBytes[cursor++], textFormFieldBytes[cursor++],
                    textFormFieldBytes[cursor++], textFormFieldBytes[cursor++]);
            if (headerLength != -1) {
                return;
            }
            short flags = BitFlags.toShort(textFormFieldBytes[cursor++], textFormFieldBytes[cursor++]);
            boolean enabled = (flags >>> 9 & 1) != 1;
            textFormFieldHandler.setEnabled(this.currentField2, enabled);
            boolean calculateOnExit = (flags >>> 14 & 1) == 1;
            textFormFieldHandler.setCalculateOnExit(this.currentField2, calculateOnExit);
            int flag = 1;
            // Masks are tested widest first because each wider mask contains the bits of a
            // narrower one. 0x2A00 (10752) also matches 0x2200 and 0x800, so reordering the tests
            // would misclassify it. Flags 0x1A00 (6656) yield type 3, a lone bit 11 yields 1, and
            // none of these bits yields 0.
            if ((flags & 10752) == 10752) {
                flag = 5;
            } else if ((flags & 8704) == 8704) {
                flag = 4;
            } else if ((flags & 6656) == 6656) {
                flag = 3;
            } else if ((flags & 4096) == 4096) {
                flag = 2;
            } else if ((flags & 2048) == 2048) {
                flag = 1;
            } else {
                flag = 0;
            }
            textFormFieldHandler.setFormType(this.currentField2, flag);
            int stringLength = BitFlags.toShort(textFormFieldBytes[cursor++], textFormFieldBytes[cursor++]);
            // A stored maximum length of 0 means no limit and is passed on as Integer.MAX_VALUE.
            stringLength = stringLength == 0 ? Integer.MAX_VALUE : stringLength;
            textFormFieldHandler.setMaxLen(this.currentField2, stringLength);
            cursor += 2;
            // The rest is a sequence of length-prefixed UTF-16LE strings; unused ones are skipped.
            int bookmarkLen = BitFlags.toShort(textFormFieldBytes[cursor++], textFormFieldBytes[cursor++]);
            String bookmark;
            if (bookmarkLen > 0) {
                byte[] bookmarkBytes = new byte[bookmarkLen * 2];
                System.arraycopy(textFormFieldBytes, cursor, bookmarkBytes, 0, bookmarkLen * 2);
                cursor += bookmarkBytes.length;
                bookmark = new String(bookmarkBytes, "utf-16le");
                textFormFieldHandler.setFormBookmark(this.currentField2, bookmark);
            }
            cursor += 2;
            int defaultTextLen = BitFlags.toShort(textFormFieldBytes[cursor++], textFormFieldBytes[cursor++]);
            String defaultText;
            if (defaultTextLen > 0) {
                byte[] defaultTextBytes = new byte[defaultTextLen * 2];
                System.arraycopy(textFormFieldBytes, cursor, defaultTextBytes, 0, defaultTextLen * 2);
                cursor += defaultTextBytes.length;
                defaultText = new String(defaultTextBytes, "utf-16le");
                textFormFieldHandler.setDefaultText(this.currentField2, defaultText);
            }
            cursor += 2;
            int formatLen = BitFlags.toShort(textFormFieldBytes[cursor++], textFormFieldBytes[cursor++]);
            // The format string is interpreted against the type chosen above, so it must be parsed
            // after the type bits. Without a format string, -1 is passed.
            if (formatLen > 0) {
                byte[] formatBytes = new byte[formatLen * 2];
                System.arraycopy(textFormFieldBytes, cursor, formatBytes, 0, formatLen * 2);
                cursor += formatBytes.length;
                defaultText = new String(formatBytes, "utf-16le");
                textFormFieldHandler.setTextFormFormat(this.currentField2,
                        BookmarkSupport.parseTextFormat(flag, defaultText));
            } else {
                textFormFieldHandler.setTextFormFormat(this.currentField2, -1);
            }
            cursor += 2;
            int skippedTextLen = BitFlags.toShort(textFormFieldBytes[cursor++], textFormFieldBytes[cursor++]);
            if (skippedTextLen > 0) {
                cursor += skippedTextLen * 2;
            }
            cursor += 2;
            int helpTextLen = BitFlags.toShort(textFormFieldBytes[cursor++], textFormFieldBytes[cursor++]);
            if (helpTextLen > 0) {
                byte[] helpTextBytes = new byte[helpTextLen * 2];
                System.arraycopy(textFormFieldBytes, cursor, helpTextBytes, 0, helpTextLen * 2);
                defaultText = new String(helpTextBytes, "utf-16le");
                textFormFieldHandler.setHelpText(this.currentField2, defaultText);
            }
            this.currentField.element = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves each pending shape id through the table to an object-table key and adds a layer for
     * every shape found, skipping ids with no entry or no object. The id list and table are
     * cleared afterwards, so each id is processed once. An empty list leaves both untouched.
     */
    private void addLayers() {
        if (this.fieldInfo != null) {
            ArrayList<Integer> shapeIds = this.fieldInfo.getIdList();
            IntObjectMap context = this.fieldInfo.getTable();
            if (shapeIds == null) {
                return;
            }
            int shapeCount = shapeIds.size();
            if (shapeCount > 0) {
                for (int i = 0; i < shapeCount; i++) {
                    Object shapeData = context.get(shapeIds.get(i).intValue());
                    SolidObject shape = null;
                    if (shapeData != null) {
                        shape = (SolidObject) this.fieldInfo.resourceManager.getObjectTable().getObject((Integer) shapeData);
                    }
                    if (shape != null) {
                        ((WPShapeMediator) this.wpDocument.getHandler(2)).addLayer(shape.getColumnNumber());
                    }
                }
                shapeIds.clear();
                context.clear();
            }
        }
    }

    private void appendElement(Element el, int col, int row, ESimpleAttributeSet attrs) {
        if (el != null) {
            processChildren(el);
            if (this.curPosition < this.maxIndex) {
                Element2 footerElement = TextUtils2.newFooter(this.wpDocument, this.curPosition, this.maxIndex);
                // The slot is row*3+col, so row 1, column 2 lands in slot 5. Slots stay distinct
                // only while col is 0 to 2.
                this.cellFormatter.setCellObjectForFC(103, row * 3 + col, footerElement);
                this.curPosition = this.maxIndex;
            }
        } else if (row == 0) {
            this.addBlankCellAlt(col, attrs);
        }
    }
}
