package emo.fc.rtf;

import app.convert.FileDataWriter;
import app.convert.RandomAccessStream;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import text.chars.TextConstants;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontUtil;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.info.DoorsInfoAccessor;
import emo.fc.table.BookmarkSupport;
import emo.fc.html.HtmlUtils;
import emo.frame.shape.FcShapeLayout;
import emo.interfaces.ss.SpreadsheetBook;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.text.Bidi;
import java.util.Hashtable;
import java.util.Vector;

// Writes form fields, check boxes, headers and footers, text runs, hyperlinks and document info as RTF groups.
public class RtfExporter implements FileDataWriter {

    private RtfWriter     writer;
    private WPDocument    document;
    private DoorsWorkbook docHolder;
    private WPStyleManager model;

    private SpreadsheetBook formContext;
    private String baseAddress;

    private RandomAccessStream context;
    private DoorsSheet         auxSheet;
    private DoorsSheet         bookmarkSheet;

    private Vector<CellEntry>  entries      = new Vector<>();
    private Vector<ElementState> elementStack;
    private ElementState currentElement;
    private int level;
    private int depth;
    private Hashtable<Long, Field> fieldMap;

    private Vector<Long>   markIds;
    private Vector<Long>   bookmarkEnds;
    private boolean bookmarksEnabled;

    private Vector<Long>   bookmarkStartIds;
    private Vector<String> bookmarkStartNames;
    private Vector<Long>   boundaryPositions;
    private Vector<String> bookmarkEndNames;
    private Vector<String> formatNames;

    private boolean skipNextRun;
    private boolean skipFollowingRun;
    private boolean flagPending;
    private boolean skipRunsEnabled;
    private boolean exportTargets;
    private boolean atRowEnd;
    private boolean fieldsOpen;
    private boolean fieldDone;
    private boolean bookmarkOpen;
    private boolean headerWritten;

    private HyperLink hyperLink;

    private int annotationCount;

    private long[] rangeStarts;
    private long[] rangeEnds;
    private boolean[] rangeHandled;

    private Element2 currentRun;

    /**
     * Builds the hex datafield blob first and then the formfield group. It does nothing when there
     * is no field for this index or no form handler. A failure while building the blob, such as an
     * unsupported GBK encoding, is logged and nothing is written.
     */
    private void writeFormField(long index) {
        try {
            Field field = this.fieldMap.get(index);
            FormFieldHandler handler = (FormFieldHandler)this.document.getHandler(25);
            if (field == null || handler == null) {
                return;
            }
            // hex-encoded form field data for the datafield group
            StringBuffer buffer = new StringBuffer();
            int formType = handler.getFormType(field);
            int type = 0;
            if (formType == 1) {
                type = 2048;
            } else if (formType == 2) {
                type = 4352;
            } else if (formType == 3) {
                type = 6912;
            } else if (formType == 4) {
                type = 8960;
            } else if (formType == 5) {
                type = 11008;
            } else {
                type = 256;
            }
            boolean enabled = handler.isEnabled(field);
            // Bit 512 marks a disabled (protected) field and is cleared when enabled, so it always
            // agrees with the \ffprot control written further down.
            type = enabled ? (type & -513) : (type | 512);
            boolean calculateOnExit = handler.isCalculateOnExit(field);
            type = calculateOnExit ? (type | 16384) : (type & -16385);
            String helpText = handler.getHelpText(field);
            if (HtmlUtils.isNotEmpty(helpText)) {
                // Bit 256 is set whenever help text exists, which matches the \ffownstat control
                // emitted below.
                type |= 256;
            }
            // The flag word is written as a low byte and then a high byte (type >> 8 & 255). For
            // example, a disabled type-1 field with help text is 2048 | 512 | 256 = 0xB00, so its
            // high byte is 0x0B.
            buffer.append(this.formatTwoDigits(Integer.toHexString(type)));
            buffer.append(this.formatTwoDigits(Integer.toHexString(type >> 8 & 255)));
            int maxLen = handler.getMaxLen(field);
            // Integer.MAX_VALUE counts as no limit and becomes 0. Other values are clamped to
            // 0..32767 so they fit the two bytes written below. For example, 300 = 0x12C gives a
            // high byte of 0x01.
            if (maxLen == Integer.MAX_VALUE) {
                maxLen = 0;
            }
            if (maxLen > Short.MAX_VALUE) {
                maxLen = 32767;
            }
            if (maxLen < 0) {
                maxLen = 0;
            }
            buffer.append(this.formatTwoDigits(Integer.toHexString(maxLen)));
            buffer.append(this.formatTwoDigits(Integer.toHexString(maxLen >> 8 & 255)));
            buffer.append("0000");
            buffer.append("0000");
            String formBookmark = handler.getFormBookmark(field);
            if (formBookmark == null) {
                formBookmark = "";
            }
            byte[] anArray = formBookmark.getBytes("GBK");
            int n = anArray.length;
            // The form bookmark is written as a length, then its GBK bytes, then a 00 terminator.
            // A null bookmark becomes "" and yields a zero length.
            buffer.append(this.formatTwoDigits(Integer.toHexString(n)));
            for (int i = 0; i < n; ++i) {
                buffer.append(this.formatTwoDigits(Integer.toHexString(anArray[i] & 255)));
            }
            buffer.append("00");
            String defaultText = handler.getDefaultText(field);
            if (defaultText == null) {
                defaultText = "";
            }
            int length = defaultText.length();
            buffer.append(this.formatTwoDigits(Integer.toHexString(length)));
            buffer.append(this.formatTwoDigits(Integer.toHexString(length >> 8 & 255)));
            int pos = 0;
            while (pos < length) {
                // Each character of the default text takes two bytes. A double-byte GBK character
                // is written with its bytes swapped, and a single-byte one is followed by 00. The
                // count written above is in characters, not bytes.
                byte[] array = defaultText.substring(pos, pos + 1).getBytes("GBK");
                if (array.length == 2) {
                    buffer.append(this.formatTwoDigits(Integer.toHexString(array[1] & 255)));
                    buffer.append(this.formatTwoDigits(Integer.toHexString(array[0] & 255)));
                } else {
                    buffer.append(this.formatTwoDigits(Integer.toHexString(array[0] & 255)));
                    buffer.append("00");
                }
                pos++;
            }
            buffer.append("0000");
            String textFormat = BookmarkSupport.formatTextFormat(formType, handler.getTextFormFormat(field), false);
            anArray = textFormat.getBytes("GBK");
            int n2 = anArray.length;
            buffer.append(this.formatTwoDigits(Integer.toHexString(n2)));
            for (int j = 0; j < n2; ++j) {
                buffer.append(this.formatTwoDigits(Integer.toHexString(anArray[j] & 255)));
            }
            buffer.append("00");
            buffer.append("0000");
            if (HtmlUtils.isNotEmpty(helpText)) {
                anArray = helpText.getBytes("GBK");
                n2 = anArray.length;
                buffer.append(this.formatTwoDigits(Integer.toHexString(n2)));
                int k = 0;
                while (k < n2) {
                    buffer.append(this.formatTwoDigits(Integer.toHexString(anArray[k] & 255)));
                    ++k;
                }
                buffer.append("00");
            } else {
                buffer.append("0000");
            }
            buffer.append("0000").append("0000");
            this.writer.beginGroup();
            this.writer.writeControl("*");
            this.writer.writeControl("datafield");
            this.writer.writeRaw(" ");
            this.writer.writeRaw(buffer.toString());
            this.writer.endGroup();
            this.writer.beginGroup();
            this.writer.writeControl("*");
            this.writer.writeControl("formfield");
            this.writer.beginGroup();
            this.writer.writeControl("fftype0");
            // The controls in this group must agree with the flag bits packed into the datafield
            // above: help text, protection, text type and recalculation.
            if (HtmlUtils.isNotEmpty(helpText)) {
                this.writer.writeControl("ffownstat");
            }
            if (!enabled) {
                this.writer.writeControl("ffprot");
            }
            if (formType == 1) {
                this.writer.writeControl("fftypetxt1");
            } else if (formType == 2) {
                this.writer.writeControl("fftypetxt2");
            } else if (formType == 3) {
                this.writer.writeControl("fftypetxt3");
            } else if (formType == 4) {
                this.writer.writeControl("fftypetxt4");
            } else if (formType == 5) {
                this.writer.writeControl("fftypetxt5");
            } else {
                this.writer.writeControl("fftypetxt0");
            }
            if (calculateOnExit) {
                this.writer.writeControl("ffrecalc");
            }
            this.writer.writeControl("ffmaxlen" + String.valueOf(maxLen));
            if (HtmlUtils.isNotEmpty(formBookmark)) {
                this.writer.beginGroup();
                this.writer.writeControl("*");
                this.writer.writeControl("ffname");
                this.writer.writeValue(formBookmark);
                this.writer.endGroup();
            }
            if (HtmlUtils.isNotEmpty(defaultText)) {
                this.writer.beginGroup();
                this.writer.writeControl("*");
                this.writer.writeControl("ffdeftext");
                this.writer.writeValue(defaultText);
                this.writer.endGroup();
            }
            if (HtmlUtils.isNotEmpty(textFormat)) {
                this.writer.beginGroup();
                this.writer.writeControl("*");
                this.writer.writeControl("ffformat");
                this.writer.writeValue(textFormat);
                this.writer.endGroup();
            }
            if (HtmlUtils.isNotEmpty(helpText)) {
                this.writer.beginGroup();
                this.writer.writeControl("*");
                this.writer.writeControl("ffstattext");
                this.writer.writeValue(helpText);
                this.writer.endGroup();
            }
            // Closes the inner property group and then the \*formfield group, in that order.
            this.writer.endGroup();
            this.writer.endGroup();
        }
        catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Closes the field instruction group and opens the \fldrslt group. That result group stays
     * open, and the caller must close it later.
     */
    private void endFieldResult() {
        this.writer.endGroup();
        this.writer.beginGroup();
        this.writer.writeControl("fldrslt");
        this.writer.writeRaw(" ");
    }

    /**
     * Works on the parent element at depth - 1. Style 126 with keys becomes a MACROBUTTON field
     * whose text is the concatenated keys. Style 124 with values and children becomes a
     * FORMCHECKBOX. Any other element writes nothing, and every exception is ignored.
     */
    private void writeFormCheckBox() {
        try {
            if (this.depth > 0) {
                this.currentElement = this.elementStack.elementAt(this.depth - 1);
                if (this.currentElement.styleIndex == 126 && this.currentElement.keys.size() > 0) {
                    this.writeFieldBegin();
                    StringBuffer sb = new StringBuffer();
                    int n = this.currentElement.keys.size();
                    for (int i = 0; i < n; ++i) {
                        sb.append(this.currentElement.keys.elementAt(i));
                    }
                    String value = "MACROBUTTON emptymacro " + sb.toString();
                    this.writeChars(this.currentElement.childValues.elementAt(0), value);
                } else {
                    if (this.currentElement.styleIndex != 124 || this.currentElement.childValues.size() <= 0 || this.currentElement.children.size() <= 0) {
                        return;
                    }
                    this.writeFieldBegin();
                    float fontSize = this.model.getFontSize(this.currentElement.childValues.elementAt(0), this.writer.currentAttributes);
                    this.writeChars(this.currentElement.children.elementAt(0), "FORMCHECKBOX");
                    this.writer.beginGroup();
                    this.writer.writeControl("*");
                    this.writer.writeControl("formfield");
                    this.writer.beginGroup();
                    this.writer.writeControl("fftype1");
                    this.writer.writeControl("ffres25");
                    this.writer.writeControl("ffsize1");
                    this.writer.writeControl("fftypetxt0");
                    // \ffhps is in half-points, so 10.5 pt is written as 21.
                    this.writer.writeControl("ffhps" + String.valueOf((int)(fontSize * 2.0f)));
                    if (this.currentElement.keys.elementAt(0).charAt(0) == '\uf052') {
                        this.writer.writeControl("ffdefres1");
                    } else {
                        this.writer.writeControl("ffdefres0");
                    }
                    this.writer.endGroup();
                    this.writer.endGroup();
                }
                // Both branches leave the field's result group open for the caller.
                this.endFieldResult();
            }
        }
        catch (Exception exception) {
        }
    }

    /**
     * Row 102 feeds indices 0..3 and row 103 feeds indices 4..7. Nothing is written unless cell
     * (102, 0) exists.
     */
    private void writeTableCells(int column, boolean flag) {
        if (ElementUtil.findCell(this.auxSheet, 102, 0) == null) {
            return;
        }
        // With odd/even pages, both column and column + 1 are written. Otherwise only column + 1
        // is written, as indices 2 and 6.
        if (this.model.getSectionOddEvenPage(this.document)) {
            this.writeCellElement((ComposeElement)this.auxSheet.getCellObjectForFC(102, column), 1, flag);
            this.writeCellElement((ComposeElement)this.auxSheet.getCellObjectForFC(102, column + 1), 0, flag);
            this.writeCellElement((ComposeElement)this.auxSheet.getCellObjectForFC(103, column), 5, flag);
            this.writeCellElement((ComposeElement)this.auxSheet.getCellObjectForFC(103, column + 1), 4, flag);
        } else {
            this.writeCellElement((ComposeElement)this.auxSheet.getCellObjectForFC(102, column + 1), 2, flag);
            this.writeCellElement((ComposeElement)this.auxSheet.getCellObjectForFC(103, column + 1), 6, flag);
        }
        this.writeCellElement((ComposeElement)this.auxSheet.getCellObjectForFC(102, column + 2), 3, flag);
        this.writeCellElement((ComposeElement)this.auxSheet.getCellObjectForFC(103, column + 2), 7, flag);
    }

    /**
     * A run whose attributes carry 109 with an installed replacement font is written as one SYMBOL
     * field per character. Otherwise, or when the font is missing, it is written as ordinary text.
     */
    private void writeChars(AttributeSet2 attrs, String text2) {
        boolean flag = AttributeUtil.hasAttribute(attrs, 109, this.document);
        String replaceFontName = null;
        if (flag) {
            replaceFontName = this.model.getReplaceFontName(attrs);
            if (!FontUtil.isFontAvailable(replaceFontName)) {
                flag = false;
            } else {
                this.writer.setFontName(replaceFontName);
            }
        }
        if (flag) {
            float fontSize = this.model.getFontSize(attrs);
            this.writer.beginGroup();
            this.writeRunAttributes(attrs);
            int length = text2.length();
            int pos = 0;
            while (pos < length) {
                this.writeFieldBegin();
                int charCode = text2.charAt(pos);
                // Characters in 0xF020..0xF0FF are moved down by 0xF000. For example, 0xF041
                // (61505) becomes 65.
                if (charCode >= 61472 && charCode <= 61695) {
                    charCode -= 61440;
                }
                // The doubled backslashes put \f and \s switches into the field instruction. Each
                // symbol field gets an empty result that is closed at once.
                this.writer.writeRaw("SYMBOL " + charCode + " \\\\f \"" + replaceFontName + "\"" + " \\\\s " + fontSize);
                this.endFieldResult();
                this.closeFieldGroup();
                ++pos;
            }
        } else {
            // Each skip flag swallows exactly one whole run, with skipNextRun consumed first. Both
            // return before any group is opened, so the endGroup at the end is not reached.
            if (this.skipRunsEnabled && (this.skipNextRun || this.skipFollowingRun)) {
                if (this.skipNextRun) {
                    this.skipNextRun = false;
                    return;
                }
                if (this.skipFollowingRun) {
                    this.skipFollowingRun = false;
                    return;
                }
            }
            int length = text2.length();
            // At a row end, one trailing newline or carriage return is dropped. A run containing
            // only that character then writes nothing.
            if (this.atRowEnd && length > 0 && (text2.endsWith(TextConstants.newlineString) || text2.endsWith(TextConstants.carriageReturnString))) {
                text2 = text2.substring(0, --length);
            }
            if (length <= 0) {
                return;
            }
            this.writer.beginGroup();
            this.writeRunAttributes(attrs);
            // The complex-text path is used when the bidi joint attribute is 1 or when the text
            // needs bidirectional handling.
            if (!(this.model.getTextBidiJoint(attrs) == 1 || Bidi.requiresBidi(text2.toCharArray(), 0, length))) {
                this.writeRunProperties(text2, attrs);
            } else {
                this.writeComplexTextRun(text2, attrs);
            }
        }
        this.writer.endGroup();
    }

    /**
     * A null element writes nothing. Indices up to 3 set headerWritten and larger ones set
     * fieldDone.
     */
    private void writeCellElement(ComposeElement element, int index, boolean flag) {
        if (element == null) {
            return;
        }
        // When flag is set and the element has length 1, only an empty numbered group is written,
        // and only if a group of the same kind was written earlier.
        if (flag && element.getLength(this.document) == 1L) {
            if (this.headerWritten && index <= 3 || this.fieldDone && index > 3) {
                this.writer.beginGroup();
                this.writer.writeNumber(index);
                this.writer.endGroup();
            }
            return;
        }
        // Anchors and links inside the element's range must be gathered before its rows are
        // written.
        this.collectAnchorsInRange(element.getStartOffset(this.document), element.getEndOffset(this.document));
        this.filterOleLinks(element.getStartOffset(this.document), element.getEndOffset(this.document));
        this.writer.beginGroup();
        this.writer.writeNumber(index);
        this.writeElementRows(element, true);
        this.writer.endGroup();
        if (index <= 3) {
            this.headerWritten = true;
        } else {
            this.fieldDone = true;
        }
    }

    /**
     * A null relative address writes plain text without a field. Otherwise the field's result is
     * left open, and flagPending records that, so that following runs with the same link share it.
     */
    private void writeHyperlink(AttributeSet2 attrs, long pos2, String text, HyperLink hyperLink) {
        try {
            String value = hyperLink.getRelativeAddress(this.baseAddress);
            if (value == null) {
                this.writeText(attrs, pos2, text);
                return;
            }
            this.flagPending = true;
            this.hyperLink = hyperLink;
            int n = hyperLink.getHyperlinkIndex();
            String value3 = hyperLink.getTipText();
            if (n == 0 || n == 2) {
                String hyperlinkAddress = hyperLink.getHyperlinkAddress();
                // An address starting with "#" and containing no "." is treated as an in-document
                // link.
                if (hyperlinkAddress.startsWith("#") && hyperlinkAddress.indexOf(".") < 0) {
                    n = 1;
                }
            }
            String value4;
            if (n == 0 || n == 2) {
                String lowerCase = value.toLowerCase();
                // Backslashes in addresses that are not web addresses are doubled. For example,
                // C:\a becomes C:\\a inside the quoted instruction.
                if (!lowerCase.startsWith("http:") && !lowerCase.startsWith("www.")) {
                    StringBuffer sb = new StringBuffer();
                    int length = value.length();
                    int i = 0;
                    while (i < length) {
                        char c = value.charAt(i);
                        if (c == '\\') {
                            sb.append('\\');
                        }
                        sb.append(c);
                        ++i;
                    }
                    value = sb.toString();
                }
                value4 = "HYPERLINK \"" + value + "\"";
            } else if (n == 1) {
                int hyperlinkType = hyperLink.getHyperlinkType();
                if (hyperlinkType == 1) {
                    value4 = hyperLink.getWPBookmartName();
                    // A null bookmark name of WP type 0 falls back to "_Top".
                    if (value4 == null && hyperLink.getWPType() == 0) {
                        value4 = "_Top";
                    }
                } else if (hyperlinkType == 0 || hyperlinkType == 2) {
                    value4 = value;
                } else {
                    value4 = " ";
                }
                value4 = "HYPERLINK  \\l " + "\"" + value4 + "\"";
            } else if (n == 3) {
                String lowerCase2 = value.toLowerCase();
                // "mailto:" is added unless it already appears anywhere in the address.
                if (lowerCase2.indexOf("mailto:") < 0) {
                    value4 = "HYPERLINK \"mailto:" + value + "\"";
                } else {
                    value4 = "HYPERLINK \"" + value + "\"";
                }
            } else {
                value4 = "";
            }
            if (value3 != null && value3.length() > 0) {
                StringBuffer buffer = new StringBuffer();
                int length2 = value3.length();
                int j = 0;
                while (j < length2) {
                    char c2 = value3.charAt(j);
                    // Curly quotes, straight quotes and backslashes in the tip text are escaped so
                    // the \o argument stays one quoted string.
                    if (c2 == '\u201c' || c2 == '\u201d' || c2 == '\"' || c2 == '\\') {
                        buffer.append('\\');
                    }
                    buffer.append(c2);
                    ++j;
                }
                value4 = value4 + " \\o " + "\"" + buffer.toString() + "\"";
            }
            this.writeFieldBegin();
            this.writer.beginGroup();
            this.writeRunAttributes(attrs);
            this.writer.writeValue(value4);
            this.writer.endGroup();
            this.endFieldResult();
            this.writeText(attrs, pos2, text);
        }
        catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * The checks run in priority order: pinyin, circled characters, united characters, note
     * attribute 16040, then autoshape, targets and special paragraphs, and finally plain text.
     */
    private void writeRunContent(AttributeSet2 attrs, long index, String text) {
        int n = this.model.getAutoshape(attrs);
        if (this.model.getPinYin(attrs) != null) {
            this.writeEqField(attrs, text);
        } else if (this.model.getCircledCharStyle(attrs) > 0) {
            this.writeEquation(attrs, text, 0);
        } else if (this.model.isUnitedChar(attrs)) {
            this.writeEquation(attrs, text, 1);
        } else {
            boolean flag;
            if (AttributeUtil.hasAttributeValue(attrs, 16040, 2, this.document)) {
                flag = true;
            } else if (AttributeUtil.hasAttributeValue(attrs, 16040, 1, this.document)) {
                flag = false;
            } else {
                // -2 means no autoshape. Any other value writes only the object and returns
                // without writing the text.
                if (n != -2) {
                    this.writer.beginGroup();
                    this.writeRunAttributes(attrs);
                    this.writeObject(n, index, false);
                    this.writer.endGroup();
                    return;
                }
                if (this.exportTargets) {
                    int target = this.model.getTarget(attrs);
                    if (target > 0) {
                        this.writer.beginGroup();
                        this.writeRunAttributes(attrs);
                        this.writeObject(target, index, true);
                        this.writer.endGroup();
                        // The object takes one position, so an open bookmark is closed just after
                        // it.
                        if (this.bookmarkOpen) {
                            this.closeBookmarkAt(index + 1L);
                        }
                    }
                }
                if (this.writer.currentAttributes != null && this.model.getParaSpecialType(this.writer.currentAttributes) == -48) {
                    this.writer.beginGroup();
                    this.writeRunAttributes(attrs);
                    this.writeSpecialRun(this.writer.currentAttributes);
                    this.writer.endGroup();
                    if (this.bookmarkOpen) {
                        this.closeBookmarkAt(index + 1L);
                    }
                }
                this.writeChars(attrs, text);
                return;
            }
            this.writeNoteText(text, index, attrs, flag);
        }
    }

    private void writeDocInfo() {
        if (this.docHolder != null) {
            // The holder is initialised before any info is read.
            DoorsRegistry.initDocument(this.docHolder);
            this.writer.beginGroup();
            this.writer.writeControl("info");
            String value = DoorsInfoAccessor.getTitle(this.docHolder);
            this.writer.writeProperty("title", value);
            String value2 = DoorsInfoAccessor.getLocation(this.docHolder);
            this.writer.writeProperty("subject", value2);
            value2 = DoorsInfoAccessor.getVersion(this.docHolder);
            this.writer.writeProperty("author", value2);
            value2 = DoorsInfoAccessor.getOwner(this.docHolder);
            this.writer.writeProperty("keywords", value2);
            value2 = DoorsInfoAccessor.getKeywords(this.docHolder);
            this.writer.writeProperty("doccomm", value2);
            value2 = DoorsInfoAccessor.getUserName();
            this.writer.writeProperty("operator", value2);
            this.writer.writeTime("creatim", DoorsInfoAccessor.getModifiedTime(this.docHolder));
            this.writer.writeTime("revtim", DoorsInfoAccessor.getCreateTime(this.docHolder));
            this.writer.writeTime("printim", DoorsInfoAccessor.getSavedTime(this.docHolder));
            this.writer.writeIntProperty("version", 1);
            int n = (int)DoorsInfoAccessor.getTotalTime(this.docHolder);
            // The total time is divided by 60 and truncated, so 3599 gives 59.
            this.writer.writeIntProperty("edmins", n / 60);
            value2 = DoorsInfoAccessor.getAuthor(this.docHolder);
            this.writer.writeNamedString("manager", value2);
            value2 = DoorsInfoAccessor.getSubject(this.docHolder);
            this.writer.writeNamedString("company", value2);
            value2 = DoorsInfoAccessor.getComment(this.docHolder);
            this.writer.writeNamedString("category", value2);
            this.writer.endGroup();
            // The info block is finished after its group has been closed.
            this.writer.endInfoBlock();
        }
    }

    /**
     * Shifts the start forward by one for each unhandled range that starts at fromIndex and ends
     * exactly two positions later. For example, a range 10..12 becomes 11..12.
     */
    private void advancePositions(long fromIndex) {
        for (int i = 0; i < this.annotationCount; ++i) {
            if (!this.rangeHandled[i] && fromIndex == this.rangeStarts[i] && fromIndex == this.rangeEnds[i] - 2L) {
                this.rangeStarts[i] += 1L;
            }
        }
    }

    /**
     * A shape hyperlink takes precedence over the run's own hyperlink.
     */
    private void writeTextRun(Element2 run, long pos2, String text) {
        AttributeSet2 attrs = run.getAttributes();
        HyperLink hyperLink = this.getShapeHyperLink(attrs, pos2);
        if (hyperLink == null) {
            hyperLink = this.model.getHyperLink(attrs);
        }
        // A link field left open by earlier runs is closed once a run has no link.
        if (this.flagPending && hyperLink == null) {
            this.flagPending = false;
            this.hyperLink = null;
            this.closeFieldGroup();
        }
        if (this.bookmarksEnabled) {
            // Mark ids of both kinds at this position are removed before the text is written.
            this.removeMarkId(pos2, 1);
            this.removeMarkId(pos2, 0);
        }
        if (hyperLink != null) {
            if (this.flagPending) {
                // Links with equal hashCode are treated as the same link, so the text continues
                // inside the open field result. A different link closes that field before a new
                // one is opened.
                if (this.hyperLink == null || this.hyperLink.hashCode() == hyperLink.hashCode()) {
                    this.writeText(attrs, pos2, text);
                } else {
                    this.closeFieldGroup();
                    this.flagPending = false;
                    this.hyperLink = null;
                    this.writeHyperlink(attrs, pos2, text, hyperLink);
                }
            } else {
                this.writeHyperlink(attrs, pos2, text, hyperLink);
            }
        } else {
            this.writeText(attrs, pos2, text);
        }
        if (this.bookmarkOpen) {
            // Bookmarks are closed at the run's end, which is its start plus its length.
            this.closeBookmarksAt(pos2 + text.length());
        }
    }

    /**
     * Appends the start position, end position and name to the three vectors at the same index, so
     * those vectors stay parallel. Null cells and types 7 and 8 are skipped. On an exception,
     * entries already added are kept.
     */
    private void collectBookmarks(int n, Vector<Long> vector2, Vector<Long> vector3, Vector<String> vector4) {
        try {
            int columnCount = this.bookmarkSheet.getColumnCount(n);
            if (columnCount < 1) {
                return;
            }
            Object[] objects = this.bookmarkSheet.getSingleRowObjectForFC(n);
            int i = 0;
            while (i < columnCount) {
                Bookmark bookmark = (Bookmark)objects[i];
                if (bookmark != null) {
                    int type = bookmark.getType();
                    if (type != 7 && type != 8) {
                        long position = this.document.getPosition(bookmark.getStart());
                        long position2 = this.document.getPosition(bookmark.getEnd());
                        vector2.addElement(position);
                        vector3.addElement(position2);
                        vector4.addElement(bookmark.getName());
                    }
                }
                ++i;
            }
        }
        catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

}
