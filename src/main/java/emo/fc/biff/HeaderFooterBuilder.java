/*
 * Converts per-sheet page header and footer strings written with &-codes (&L, &C and &R parts, &P
 * and other fields, font, size, color and style toggles, &G pictures) into word-processing
 * elements stored as cell objects of one sheet and its aux sheet. build drives everything: it
 * expands &G codes, writes section cells, then for each sheet adds three header elements and three
 * footer elements, parsing the text through parseHeaderFooter, mergeColumns and parseText into
 * runs that buildComposeBlock places in rows. All methods share a running position that text runs
 * advance, a scratch buffer and the header/footer pass flag. Page offsets read after PAGE fields
 * during parsing are applied later by fillPageSizes, and the collected fields are linked last.
 */
package emo.fc.biff;

import com.android.java.awt.Color;

import app.editor.ShapeObject;
import doc.model.api.Document2;
import app.doc.DoorsUnitUtil;
import emo.commonobj.style.ObjectAttr;
import emo.doors.DoorsSheet;
import emo.doors.FontDefaults;
import emo.doors.SharedAttrLib;
import emo.ebeans.Theme;
import emo.fc.html.ColorUtil;
import emo.fc.html.HtmlUtils;
import emo.frame.shape.FcShapeLayout;
import emo.fc.export.ValueParser;
import emo.interfaces.ss.SpreadsheetBook;
import emo.resource.object.format.FontConstantsObj;
import emo.resource.object.wpconstants.WpmodelObj;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.Text;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.WPAttributeUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.io.File;
import java.util.Vector;

/**
 * Holds the state of one build; the constructor resolves the target sheet, its aux sheet and the
 * shared attribute library, and creates a WPDocument over that sheet, so every element built later
 * belongs to that document.
 */
public class HeaderFooterBuilder {
    /**
     * Receives picture shapes in row 49 and fields in row 64, each appended column by column.
     */
    private DoorsSheet auxSheet;
    private char[] closeBraceChars;
    /**
     * Every Field made by addFieldCode, in creation order; linkFields chains them and release
     * clears the list.
     */
    private Vector<Field> fields;
    /**
     * Column of the next field in row 64 of auxSheet, also stored as the field's own column; reset
     * to zero at the start of build.
     */
    private int fieldCount;
    private SpreadsheetBook context;
    private Document2 document;
    /**
     * Attributes marking a run as field text and hidden, used for the "{code|" and "}" runs;
     * visibleFieldAttrs marks the shown result.
     */
    private short[] hiddenFieldAttrs;
    /**
     * True while headers are built and false once build switches to footers; it picks element type
     * 102 or 103, shapes 0 to 2 or 3 to 5, and the vertical alignment of pictures.
     */
    private boolean isHeaderPass = true;
    /**
     * Picture shapes of the sheet being parsed, set by build before each header or footer; may be
     * null.
     */
    private ShapeObject[] layoutShapes;
    private char[] newlineChars;
    private char[] openBraceChars;
    /**
     * Page number offset per sheet, filled by parseText; Integer.MIN_VALUE means none.
     */
    private int[] pageOffsets;
    private char[] pipeChars;
    /**
     * Character attribute id with no attributes; used for tabs, newlines and picture placeholders,
     * and as the style restored after a field.
     */
    private int defaultAttrId;
    /**
     * Running document offset; every Text made during the passes advances it by its length so each
     * ParagraphElement span, Field mark and shape anchor lines up with text already laid out.
     */
    private long position;
    /**
     * Empty paragraph attributes from the constructor, given to every ComposeElement that
     * buildComposeBlock creates.
     */
    private int paraAttrId;
    private DoorsSheet sheet;
    private SharedAttrLib sharedAttrLib;
    /**
     * Scratch buffer shared by most methods, each clearing it before use. parseText reads what
     * addFieldCode left in it to detect a preceding PAGE field, so any step that rewrites it in
     * between cancels that check.
     */
    private StringBuffer buffer;
    private char[] tabChars;
    private WPStyleManager attrManager;
    private short[] visibleFieldAttrs;

    /**
     * Registers two empty attribute arrays, one in the shared library for characters and one in
     * the document pool for paragraphs, and only then calls initFieldAttrs, which needs
     * attrManager.
     */
    public HeaderFooterBuilder(SpreadsheetBook book) {
        this.newlineChars = new char[]{'\n'};
        this.buffer = new StringBuffer();
        this.tabChars = "\t".toCharArray();
        this.openBraceChars = "{".toCharArray();
        this.closeBraceChars = "}".toCharArray();
        this.pipeChars = "|".toCharArray();
        this.fields = new Vector<>();
        this.sheet = book.getParent().getSheetByID(22);
        this.auxSheet = this.sheet.getAuxSheet();
        this.context = book;
        this.sharedAttrLib = book.getParent().getSharedAttrLib();
        this.defaultAttrId = this.sharedAttrLib.addAttr(new short[0], 268435470);
        this.document = new WPDocument(this.sheet, -1);
        this.attrManager = (WPStyleManager) this.document.getAttributeStyleManager();
        this.paraAttrId = this.attrManager.addAttrToPool(new short[0], 268435468);
        initFieldAttrs();
    }

    /**
     * True when every character is '0' to '9'; an empty string yields true because the loop never
     * runs.
     */
    private boolean isDigits(String str) {
        for (int i = str.length() - 1; i >= 0; i--) {
            char ch = str.charAt(i);
            if (ch <= '/' || ch > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Row 0 holds headers and row 1 footers, one per sheet; row 1 must be at least as long as row
     * 0. Each non-null entry is rewritten in place through the shared buffer.
     */
    private void normalizeStrings(String[][] strArr) {
        int headerFooterCount = strArr[0].length;
        for (int i = 0; i < headerFooterCount; i++) {
            if (strArr[0][i] != null) {
                this.buffer.setLength(0);
                this.buffer.append(strArr[0][i]);
                expandAlignCodes();
                strArr[0][i] = this.buffer.toString();
            }
            if (strArr[1][i] != null) {
                this.buffer.setLength(0);
                this.buffer.append(strArr[1][i]);
                expandAlignCodes();
                strArr[1][i] = this.buffer.toString();
            }
        }
    }

    // Gives every "&G" the alignment code that was last in effect.
    private void expandAlignCodes() {
        // Before any &L, &C or &R the default alignment is center.
        char lastAlign = 'C';
        int i = 0;
        while (i < this.buffer.length()) {
            char nextChar;
            if (this.buffer.charAt(i) == '&') {
                i++;
                // A lone '&' at the end stops the scan with the text unchanged.
                if (i >= this.buffer.length()) {
                    return;
                }
                nextChar = this.buffer.charAt(i);
                if (nextChar == 'G') {
                    // After insertion i points at the added letter and the i++ below steps over
                    // it, so "&Lx&G" becomes "&Lx&GL".
                    i++;
                    if (i >= this.buffer.length()) {
                        this.buffer.append(lastAlign);
                    } else {
                        this.buffer.insert(i, lastAlign);
                    }
                } else if (nextChar == 'C' || nextChar == 'R' || nextChar == 'L') {
                    lastAlign = nextChar;
                }
            }
            i++;
        }
    }

    /**
     * Lays out parsed lines as rows starting at the sheet's current max row: column 0 of each row
     * holds the ParagraphElement covering that line and columns 1 onward hold its runs.
     * startPosition must be the position before the runs were parsed, since parseText has already
     * advanced position past them; the loop rebuilds each paragraph's span from run lengths.
     */
    private ComposeElement buildComposeBlock(Text[][] textArrays, long startPosition, int sheetIndex, String leftText, String centerText, String rightText) {
        int totalRows = textArrays.length;
        int startRow = this.sheet.getMaxRow();
        ESimpleAttributeSet attrSet = new ESimpleAttributeSet();
        // Alignment 0 only when just the left part exists, 2 only when just the right part exists,
        // else 1; for example "&Lx" gives 0 and "&Lx&Ry" gives 1.
        if (leftText == null || leftText.length() <= 0 || centerText != null || rightText != null) {
            if (rightText == null || rightText.length() <= 0 || leftText != null || centerText != null) {
                this.attrManager.setParaAlignType(attrSet, 1);
            } else {
                this.attrManager.setParaAlignType(attrSet, 2);
            }
        } else {
            this.attrManager.setParaAlignType(attrSet, 0);
        }
        DoorsUnitUtil unitUtil = this.context.getSheetFromIndex(sheetIndex).getReportInfo();
        double width = unitUtil.getPageWidth() - unitUtil.getLeftMargin() - unitUtil.getRightMargin();
        // center tab in the middle of the printable width, right tab at its end
        short[] tabSet = WPAttributeUtil.buildTabset(WPAttributeUtil.createTab((float) (width / 2.0), 1, 0), WPAttributeUtil.createTab((float) width, 2, 0));
        this.attrManager.setTabset(attrSet, tabSet);
        // The paragraph attributes are pooled once and shared by every line of this block.
        int paragraphAttrId = this.attrManager.addAttrToPool(attrSet.getAttributes(this.document), 268435469);
        int i = 0;
        long position = startPosition;
        while (i < totalRows) {
            // Each line's span is the sum of its run lengths; runs of 3, 1 and 1 characters
            // starting at position p give a paragraph from p to p + 5.
            long paragraphEnd = position;
            for (Text run : textArrays[i]) {
                paragraphEnd += (long) run.length();
            }
            ParagraphElement paragraph = new ParagraphElement(paragraphAttrId, position, paragraphEnd, this.document);
            this.sheet.setCellObjectForFC(startRow + i, 0, paragraph);
            Text[] cells = textArrays[i];
            // Runs go to columns j + 1 in reverse loop order; only the sum of their lengths feeds
            // position, so the order does not change the spans.
            int j = cells.length - 1;
            while (j >= 0) {
                Text textCell = cells[j];
                position += (long) textCell.length();
                this.sheet.setCellObjectForFC(startRow + i, j + 1, textCell);
                j--;
            }
            i++;
        }
        ComposeElement element;
        // The block covers rows startRow up to startRow + totalRows, typed to match the 102 and
        // 103 elements of addHeaderRows and addDataRows.
        if (this.isHeaderPass) {
            element = new ComposeElement(this.sheet, startRow, startRow + totalRows, this.paraAttrId, (short) 102, -1);
        } else {
            element = new ComposeElement(this.sheet, startRow, startRow + totalRows, this.paraAttrId, (short) 103, -1);
        }
        element.setAttributes(attrSet, this.sheet);
        return element;
    }

    /**
     * Splits one header or footer string into left, center and right parts at the first &L, &C and
     * &R, merges them line by line and parses each line. Returns null for null or empty input,
     * when no lines result, or when any step throws, which is logged.
     */
    private ComposeElement parseHeaderFooter(String headerFooter, int sheetIndex) {
        if (headerFooter == null || headerFooter.length() == 0) {
            return null;
        }
        // A trailing '&' has no code letter after it, so it is dropped.
        boolean endsWithAmpersand = headerFooter.endsWith("&");
        if (endsWithAmpersand) {
            headerFooter = headerFooter.substring(0, headerFooter.length() - 1);
        }
        try {
            String leftText = null;
            String centerText = null;
            String rightText = null;
            int leftAlignIndex = headerFooter.indexOf("&L");
            int centerAlignIndex = headerFooter.indexOf("&C");
            int rightAlignIndex = headerFooter.indexOf("&R");
            int i;
            // For "&LA&CB&RC" the indexes are 0, 3 and 6: leftText starts as "A&CB&RC" and is cut
            // at 3 - 2 = 1 to "A"; when &C is missing or its offset lies beyond leftText, the cut
            // falls back to the &R offset.
            if (leftAlignIndex >= 0) {
                leftText = headerFooter.substring(leftAlignIndex + 2);
                if (centerAlignIndex < 2 || (i = centerAlignIndex - 2) >= leftText.length()) {
                    if (rightAlignIndex > 2) {
                        i = rightAlignIndex - 2;
                        if (i < leftText.length()) {
                            leftText = leftText.substring(0, i);
                        }
                    }
                } else {
                    leftText = leftText.substring(0, i);
                }
            }
            if (centerAlignIndex >= 0) {
                // Without &L, the text before &C, less its last two characters, becomes the left
                // part.
                if (leftAlignIndex == -1 && centerAlignIndex > 2 && centerAlignIndex - 2 < headerFooter.length()) {
                    leftText = headerFooter.substring(0, centerAlignIndex - 2);
                }
                // In the same example centerText is "B&RC", cut at its own &R to "B"; an &R right
                // at its start leaves no center part at all.
                centerText = headerFooter.substring(centerAlignIndex + 2);
                i = centerText.indexOf("&R");
                if (i > 0) {
                    centerText = centerText.substring(0, i);
                } else if (i == 0) {
                    centerText = null;
                }
            }
            if (rightAlignIndex >= 0) {
                // The right part always runs to the end; the text before &R becomes the center
                // part only when neither &L nor &C exists.
                rightText = headerFooter.substring(rightAlignIndex + 2);
                if (centerAlignIndex == -1 && rightAlignIndex > 0 && leftAlignIndex == -1) {
                    centerText = headerFooter.substring(0, rightAlignIndex);
                }
            }
            // With no section codes the whole string is centered.
            if (leftAlignIndex == -1 && centerAlignIndex == -1 && rightAlignIndex == -1) {
                centerText = headerFooter;
            }
            // Saved before parseText advances position, so buildComposeBlock can rebuild each
            // line's span from here.
            long startPosition = this.position;
            String[] normalizedLines = mergeColumns(leftText, centerText, rightText);
            int lineCount = normalizedLines.length;
            if (lineCount == 0) {
                return null;
            }
            Text[][] parsedText = new Text[lineCount][];
            for (i = 0; i < lineCount; i++) {
                parsedText[i] = parseText(normalizedLines[i], sheetIndex);
            }
            return buildComposeBlock(parsedText, startPosition, sheetIndex, leftText, centerText, rightText);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
            return null;
        }
    }

    /**
     * Turns one merged line into Text runs, tracking font name, size, color, strike, script and
     * underline as &-codes change them. Plain text becomes runs styled by createCharStyle, "&|"
     * becomes a tab, field letters become field runs through addFieldCode, and &G adds a picture
     * placeholder. position advances by every run made, and a newline run always ends the result.
     */
    private Text[] parseText(String sourceText, int sheetIndex) {
        Vector<Text> textRuns = new Vector<>();
        int attrId = this.defaultAttrId;
        int length = sourceText.length();
        int lengthMinusOne = length - 1;
        String fontName = "宋体";
        int underline = 0;
        int script = 0;
        int fontSize = 12;
        Color fontColor = null;
        boolean strike = false;
        for (int i = 0; i < length; i++) {
            char ch = sourceText.charAt(i);
            if (ch != '&') {
                // right after a PAGE field, a "+n" or "-n" line sets the sheet's page number offset
                boolean afterPageField = this.buffer.toString().indexOf("PAGE [\\* Format Switch ]") != -1;
                // From here buffer holds the current plain-text run, up to the next '&' or the end
                // of the line.
                this.buffer.setLength(0);
                this.buffer.append(ch);
                collect:
                while (true) {
                    i++;
                    while (true) {
                        if (i < length) {
                            char next = sourceText.charAt(i);
                            if (next != '&') {
                                this.buffer.append(next);
                                break;
                            }
                            // A '&' as the last character is skipped and ends the run; any other
                            // '&' is left for the outer loop by stepping i back one.
                            if (i >= lengthMinusOne) {
                                i++;
                                continue;
                            }
                            i--;
                        }
                        char[] runChars = this.buffer.toString().toCharArray();
                        // Example: after a PAGE field, a run "+3\n" stores 3 as this sheet's page
                        // offset and makes no text, and "-3\n" stores -3. A run that starts with a
                        // sign but is not all digits is kept as text up to its newline.
                        if (afterPageField && runChars[0] == '+' && runChars[runChars.length - 1] == '\n') {
                            String run = this.buffer.toString();
                            String number = run.substring(1, run.indexOf(10));
                            if (number.endsWith("\r")) {
                                number = number.substring(0, number.indexOf("\r"));
                            }
                            if (isDigits(number)) {
                                // The digits are converted through the book's sheet parser; a
                                // result that is not a Number leaves the offset unset but still
                                // drops the run.
                                Object value = this.context.getSheet().parse(number, 0, 0);
                                if (value instanceof Number) {
                                    this.pageOffsets[sheetIndex] = ((Number) value).intValue();
                                }
                                break collect;
                            }
                            String line = this.buffer.toString();
                            runChars = line.substring(0, line.indexOf(10)).toCharArray();
                        } else if (afterPageField && runChars[0] == '-' && runChars[runChars.length - 1] == '\n') {
                            String run = this.buffer.toString();
                            String number = run.substring(1, run.indexOf(10));
                            if (isDigits(number)) {
                                Object value = this.context.getSheet().parse(number, 0, 0);
                                if (value instanceof Number) {
                                    this.pageOffsets[sheetIndex] = 0 - ((Number) value).intValue();
                                }
                                break collect;
                            }
                            String line = this.buffer.toString();
                            runChars = line.substring(0, line.indexOf(10)).toCharArray();
                        } else {
                            // Other runs are cut at their first newline, since mergeColumns keeps
                            // line ends and parseText adds its own newline run; a run left empty
                            // by the cut yields no Text.
                            String line = this.buffer.toString();
                            int newlineIndex = line.indexOf(10);
                            if (newlineIndex > -1) {
                                line = line.substring(0, newlineIndex);
                            }
                            if (line.length() <= 0) {
                                break collect;
                            }
                            runChars = line.toCharArray();
                        }
                        // attrId carries over between runs, so createCharStyle receives the
                        // previous id as its base.
                        attrId = createCharStyle(attrId, fontName, fontSize, strike, script, underline, fontColor);
                        Text textRun = new Text(attrId, runChars, this.sheet);
                        this.position += (long) runChars.length;
                        textRuns.addElement(textRun);
                        break collect;
                    }
                }
            } else {
                // A '&' that ends the string ends parsing.
                i++;
                if (i >= length) {
                    break;
                }
                ch = sourceText.charAt(i);
                codes:
                {
                    if (ch != '|') {
                        // A digit starts a font size of up to three digits; skipNumberCode leaves
                        // them in buffer and returns the index of the last one, so "&14x" sets
                        // size 14 and parsing resumes at 'x'.
                        if (ch > '/' && ch <= '9') {
                            i = skipNumberCode(ch, i, sourceText, lengthMinusOne, true);
                            fontSize = Integer.parseInt(this.buffer.toString());
                            continue;
                        }
                        switch (ch) {
                            case '"': {
                                // The font name runs up to the closing quote; without one nothing
                                // changes and the text after the quote is read as plain text.
                                int nameStart = i + 1;
                                int nameEnd = sourceText.indexOf("\"", nameStart);
                                if (nameEnd > 0) {
                                    fontName = sourceText.substring(nameStart, nameEnd);
                                    i = nameEnd;
                                }
                                break;
                            }
                            case 'K':
                                // &K needs six characters after the K; fewer make substring throw,
                                // which parseHeaderFooter catches, so the whole header or footer
                                // is dropped.
                                fontColor = parseColor(sourceText.substring(i + 1, i + 7));
                                i += 6;
                                break;
                            case 'A':
                            case 'D':
                            case 'F':
                            case 'N':
                            case 'P':
                            case 'T':
                            case 'Z': {
                                // The field takes the style in effect now; attrId then returns to
                                // the default so the following text starts from it.
                                int fieldAttrId = createCharStyle(attrId, fontName, fontSize, strike, script, underline, fontColor);
                                this.buffer.setLength(0);
                                int index = i + 1;
                                // For &P and &N an optional sign and digits become the field's \s
                                // value: "&P+3x" gives "+3" and leaves i so that 'x' is read next.
                                // When the digits are followed by "&|", the value is dropped and i
                                // stays at the code letter, so the sign and digits are read again
                                // as plain text.
                                if (index < length && (ch == 'P' || ch == 'N')) {
                                    char sign = sourceText.charAt(index);
                                    int next = index + 1;
                                    if (next < length && (sign == '+' || sign == '-')) {
                                        this.buffer.append(sign);
                                        char digit = sourceText.charAt(next);
                                        while (true) {
                                            index = next;
                                            next = index + 1;
                                            if (next >= length || digit < '0' || digit > '9') {
                                                break;
                                            }
                                            this.buffer.append(digit);
                                            digit = sourceText.charAt(next);
                                        }
                                    }
                                    int after = index + 1;
                                    if (after < length && sourceText.charAt(index) == '&' && sourceText.charAt(after) == '|') {
                                        this.buffer.setLength(0);
                                    } else {
                                        i = index - 1;
                                    }
                                }
                                addFieldCode(ch, fieldAttrId, textRuns, sheetIndex, this.buffer.length() == 0 ? null : this.buffer.toString());
                                attrId = this.defaultAttrId;
                                break;
                            }
                            case 'B':
                                // &B appends a descriptor after a comma, which createCharStyle
                                // splits off and passes to boldItalicType.
                                if (fontName == null) {
                                    fontName = "加粗";
                                    break;
                                }
                                fontName = fontName.concat(",加粗");
                                break;
                            case 'E':
                                // &E toggles underline type 3 and &U toggles type 2; switching
                                // from one to the other replaces it.
                                if (underline != 3) {
                                    underline = 3;
                                    break;
                                }
                                underline = 0;
                                break;
                            case 'G': {
                                // expandAlignCodes puts an alignment letter after every G, which
                                // picks the shape through layoutFor; with no shape this code adds
                                // nothing.
                                i++;
                                ch = sourceText.charAt(i);
                                ShapeObject shape = this.layoutFor(ch);
                                if (shape == null) {
                                    break;
                                }
                                // A single '\b' character stands in for the picture in the text
                                // and refers to it through the autoshape attribute.
                                Text tmp = new Text(this.defaultAttrId, new char[]{'\b'}, this.sheet);
                                ESimpleAttributeSet tmpAttrSet = new ESimpleAttributeSet();
                                // The shape goes to the next free column of aux row 49, and that
                                // column number ties shape, layer and placeholder together.
                                int shapeColumn = this.auxSheet.getRowLength(49);
                                shape.setLayoutType((byte) 6);
                                shape.setHorAlignTo((byte) 0);
                                shape.setHorAlignType((byte) 0);
                                if ('C' == ch) {
                                    shape.setHorAlignType((byte) 1);
                                } else if ('R' == ch) {
                                    shape.setHorAlignType((byte) 2);
                                }
                                shape.setVerAlignTo((byte) 2);
                                if (this.isHeaderPass) {
                                    shape.setVerAlignType((byte) 0);
                                } else {
                                    shape.setVerAlignType((byte) 2);
                                }
                                // The shape is anchored at the current position, which is where
                                // the placeholder character lands.
                                shape.setPositionID(this.document.createPosition(this.position, true));
                                shape.setColumnNumber(shapeColumn);
                                shape.setPrintMode(1);
                                ((WPShapeMediator) this.document.getHandler(2)).addLayer(shapeColumn);
                                this.auxSheet.setCellObjectForFC(49, shapeColumn, shape);
                                this.attrManager.setAutoshape(tmpAttrSet, shapeColumn);
                                tmp.setOthers(tmpAttrSet.getAttributes(this.document));
                                this.position++;
                                textRuns.addElement(tmp);
                                break;
                            }
                            case 'S':
                                // &S toggles strike: turning it off leaves through break codes and
                                // reaches the strike reset below.
                                if (strike) {
                                    break codes;
                                }
                                strike = true;
                                break;
                            case 'U':
                                if (underline != 2) {
                                    underline = 2;
                                    break;
                                }
                                underline = 0;
                                break;
                            case 'X':
                                // &X and &Y toggle script types 1 and 2; one replaces the other.
                                if (script != 1) {
                                    script = 1;
                                    break;
                                }
                                script = 0;
                                break;
                            case 'Y':
                                if (script != 2) {
                                    script = 2;
                                    break;
                                }
                                script = 0;
                                break;
                            default:
                                break;
                        }
                        // Style codes continue here, so they skip the strike reset that follows
                        // the labeled block.
                        continue;
                    }
                    // "&|" separates the left, center and right parts
                    Text textRun = new Text(this.defaultAttrId, this.tabChars, this.sheet);
                    this.position++;
                    textRuns.addElement(textRun);
                    // After a section separator the font name, size, underline and script return
                    // to their starting values, and strike is cleared below.
                    fontName = "宋体";
                    underline = 0;
                    script = 0;
                    fontSize = 12;
                }
                strike = false;
            }
        }
        int textRunCount = textRuns.size();
        // One slot more than the runs holds the closing newline run, so the result is never empty.
        Text[] result = new Text[(textRunCount + 1)];
        for (int i = textRunCount - 1; i >= 0; i--) {
            result[i] = textRuns.elementAt(i);
        }
        result[textRunCount] = new Text(this.defaultAttrId, this.newlineChars, this.sheet);
        this.position++;
        return result;
    }

    /**
     * Builds a character attribute set from the given style, adds it to the shared library and
     * returns its id. baseAttrId comes back unchanged only when fontName is null, size is 0,
     * strike is true and script, underline and color are unset. A null fontName uses
     * FontDefaults.defaultFontName, a size of 0 or less becomes 12, and text after a comma in the
     * name is the bold/italic descriptor with spaces removed, so "Arial,Bold Italic" gives name
     * "Arial" and descriptor "BoldItalic".
     */
    private int createCharStyle(int baseAttrId, String fontName, int fontSize, boolean strike, int scriptType, int underlineType, Color color) {
        if (fontName == null && fontSize == 0 && strike && scriptType == 0 && underlineType == 0 && color == null) {
            return baseAttrId;
        }
        ESimpleAttributeSet attrSet = new ESimpleAttributeSet();
        String boldDescriptor = null;
        if (fontName == null) {
            fontName = FontDefaults.defaultFontName;
        } else {
            int splitIndex = fontName.indexOf(",");
            if (splitIndex > 0) {
                boldDescriptor = fontName.substring(splitIndex + 1).replaceAll(" ", "");
                fontName = fontName.substring(0, splitIndex);
            }
        }
        // Asian font names are set as both Asian and Latin names; others only as Latin.
        if (FontMetricsUtil.isAsianFont(fontName)) {
            this.attrManager.setAsiaName(attrSet, fontName);
        }
        this.attrManager.setLatinName(attrSet, fontName);
        this.attrManager.setBoldItalicType(attrSet, boldItalicType(boldDescriptor));
        if (fontSize <= 0) {
            fontSize = 12;
        }
        this.attrManager.setFontSize(attrSet, fontSize);
        if (color != null) {
            this.attrManager.setFontColor(attrSet, color);
        }
        if (strike) {
            this.attrManager.setStrikeType(attrSet, 1);
        }
        if (scriptType > 0) {
            this.attrManager.setScriptType(attrSet, scriptType);
        }
        if (underlineType > 0) {
            this.attrManager.setUnderlineType(attrSet, underlineType);
        }
        short[] mergedAttrs = attrSet.getAttributes(this.document);
        // A null attribute array falls back to the default id.
        if (mergedAttrs == null) {
            return this.defaultAttrId;
        }
        return this.sharedAttrLib.addAttr(mergedAttrs, 268435470);
    }

    /**
     * Maps a descriptor to a bold/italic type by case-insensitive match: STYLE_ARRAY[0] gives 0,
     * [3] gives 3, [2] or "Italic" gives 2, [1] or "Bold" gives 1, and anything else, including
     * null, gives 0.
     */
    private int boldItalicType(String fontStyleName) {
        String[] styleNames = FontConstantsObj.STYLE_ARRAY;
        if (styleNames[0].equalsIgnoreCase(fontStyleName)) {
            return 0;
        }
        if (styleNames[3].equalsIgnoreCase(fontStyleName)) {
            return 3;
        }
        int option = 2;
        if (!styleNames[2].equalsIgnoreCase(fontStyleName)) {
            if (!"Italic".equalsIgnoreCase(fontStyleName)) {
                option = 1;
                if (!styleNames[1].equalsIgnoreCase(fontStyleName)) {
                    if (!"Bold".equalsIgnoreCase(fontStyleName)) {
                        return 0;
                    }
                }
            }
        }
        return option;
    }

    /**
     * Returns null for null, empty or "auto", which createCharStyle treats as no color.
     */
    private Color parseColor(String colorString) {
        if (colorString == null || colorString.length() == 0 || "auto".equalsIgnoreCase(colorString)) {
            return null;
        }
        // Only the text before the first space counts. A name found in ColorUtil.colorNames uses its
        // hex value; anything else is read as hex.
        int index = colorString.indexOf(32);
        // index > 0 also rules out -1 and a leading space.
        if (index < colorString.length() && index > 0) {
            colorString = colorString.substring(0, index);
        }
        index = ValueParser.findIndex(ColorUtil.colorNames, colorString.toLowerCase());
        if (index == -1) {
            return HtmlUtils.parseHexColor(colorString.toLowerCase());
        }
        return HtmlUtils.parseHexColor(ColorUtil.colorHexValues[index]);
    }

    /**
     * Indexes 0 to 2 are the header's left, center and right pictures and 3 to 5 the footer's; any
     * other letter, or no shape array, gives null.
     */
    private ShapeObject layoutFor(char code) {
        ShapeObject[] layoutShapes = this.layoutShapes;
        if (layoutShapes == null) {
            return null;
        }
        if (this.isHeaderPass) {
            if (code == 'L') {
                return layoutShapes[0];
            }
            if (code == 'C') {
                return layoutShapes[1];
            }
            if (code == 'R') {
                return layoutShapes[2];
            }
            return null;
        } else if (code == 'L') {
            return layoutShapes[3];
        } else {
            if (code == 'C') {
                return layoutShapes[4];
            }
            if (code == 'R') {
                return layoutShapes[5];
            }
            return null;
        }
    }

    /**
     * Collects prefix and at most two following digits into buffer and returns the index of the
     * last digit taken; for "&123" with index at '1' it returns the index of '3'. If the text ends
     * right after a digit it returns one past that digit, which ends the caller's loop.
     */
    private int skipNumberCode(char prefix, int index, String sourceText, int stopIndex, boolean captureSecondDigit) {
        this.buffer.setLength(0);
        this.buffer.append(prefix);
        int next = index + 1;
        int length = sourceText.length();
        if (next >= length) {
            return next;
        }
        char ch = sourceText.charAt(next);
        if (ch > '/' && ch <= '9') {
            this.buffer.append(ch);
            if (++next >= length) {
                return next;
            }
            ch = sourceText.charAt(next);
            if (ch > '/' && ch <= '9') {
                this.buffer.append(ch);
                return next;
            }
            return next - 1;
        }
        return next - 1;
    }

    /**
     * Emits a field as three runs: a hidden "{code|", a visible default result and a hidden "}",
     * advancing position over each. Start, middle and end marks go on the Field, which is stored
     * in aux row 64 at column fieldCount and kept in fields for linkFields. A non-null value adds
     * a \s switch to the PAGE and NUMPAGES codes.
     */
    private void addFieldCode(char fieldCode, int attrId, Vector<Text> targetRuns, int sheetIndex, String value) {
        String defaultValue;
        Text txt;
        Field biffField = new Field();
        biffField.setLocked(false);
        biffField.setShowCode(false);
        biffField.setStartID(this.document.createPosition(this.position, true));
        this.buffer.setLength(0);
        this.buffer.append(this.openBraceChars);
        switch (fieldCode) {
            case 'A':
                this.buffer.append("WorksheetName");
                biffField.setFieldID(49);
                defaultValue = this.context.getSheetName(sheetIndex + 1);
                break;
            case 'D':
                this.buffer.append("Date");
                biffField.setFieldID(76);
                this.buffer.append(" ");
                this.buffer.append("\\@ yyyy-M-d");
                defaultValue = "2007-8-1";
                break;
            case 'F':
                this.buffer.append("FileName");
                biffField.setFieldID(91);
                defaultValue = this.context.getOnlyName();
                break;
            case 'N':
                this.buffer.append("NUMPAGES");
                if (value != null) {
                    this.buffer.append(" \\s \"");
                    this.buffer.append(value);
                    this.buffer.append("\"");
                }
                biffField.setFieldID(98);
                defaultValue = "1";
                break;
            case 'P':
                this.buffer.append("PAGE [\\* Format Switch ]");
                if (value != null) {
                    this.buffer.append(" \\s \"");
                    this.buffer.append(value);
                    this.buffer.append("\"");
                }
                biffField.setFieldID(55);
                defaultValue = "1";
                break;
            case 'T':
                this.buffer.append("Time");
                biffField.setFieldID(80);
                this.buffer.append(" ");
                this.buffer.append("\\@ h:mm");
                defaultValue = "14:10";
                break;
            case 'Z':
                this.buffer.append("FilePath");
                biffField.setFieldID(46);
                defaultValue = this.context.getNamePath();
                // &Z shows the folder: the book's path up to and including the last separator, so
                // "/a/b/c" becomes "/a/b/"; a path with no separator is kept whole.
                int index = defaultValue.lastIndexOf(File.separator);
                if (index != -1) {
                    defaultValue = defaultValue.substring(0, index + 1);
                    break;
                }
                break;
            default:
                defaultValue = " ";
                break;
        }
        // Worked example: for "{NUMPAGES" (9 characters) from position p, the middle mark is p +
        // 10, just past the '|'; the runs span p to p + 10, p + 10 to p + 11 and p + 11 to p + 12,
        // and the end mark is p + 12.
        this.position += (long) this.buffer.length();
        biffField.setMiddleID(this.document.createPosition(this.position + 1, false));
        this.buffer.append(this.pipeChars);
        txt = new Text(attrId, this.buffer.toString().toCharArray(), this.sheet);
        txt.setOthers(this.hiddenFieldAttrs);
        targetRuns.addElement(txt);
        this.position++;
        txt = new Text(attrId, defaultValue.toCharArray(), this.sheet);
        txt.setOtherAttr(this.visibleFieldAttrs);
        targetRuns.addElement(txt);
        this.position += (long) defaultValue.length();
        txt = new Text(attrId, this.closeBraceChars, this.sheet);
        txt.setOtherAttr(this.hiddenFieldAttrs);
        targetRuns.addElement(txt);
        this.position++;
        biffField.setEndID(this.document.createPosition(this.position, false));
        this.fields.addElement(biffField);
        biffField.setOwnCol(this.fieldCount);
        this.auxSheet.setCellObjectForFC(64, this.fieldCount, biffField);
        this.fieldCount++;
    }

    /**
     * Both arrays mark runs as field text; the hidden one goes on the code and closing brace, the
     * visible one on the shown result.
     */
    private void initFieldAttrs() {
        ESimpleAttributeSet attrSet = new ESimpleAttributeSet();
        this.attrManager.setIsField(attrSet, true);
        this.attrManager.setFieldHidden(attrSet, true);
        this.hiddenFieldAttrs = attrSet.getAttributes(this.document);
        ESimpleAttributeSet attrSet2 = new ESimpleAttributeSet();
        this.attrManager.setIsField(attrSet2, true);
        this.attrManager.setFieldHidden(attrSet2, false);
        this.visibleFieldAttrs = attrSet2.getAttributes(this.document);
    }

    /**
     * Chains fields in creation order, each to the next and back; a single field or none is left
     * unlinked.
     */
    private void linkFields() {
        int fieldCount = this.fields.size();
        int index;
        for (int i = 0; i < fieldCount; i = index) {
            index = i + 1;
            Field f = this.fields.elementAt(i);
            if (index == fieldCount) {
                return;
            }
            Field nf = this.fields.elementAt(index);
            f.setNextField(nf);
            nf.setPreField(f);
        }
    }

    /**
     * Splits at '\n', keeping it on the line it ends; a last line without one is kept if
     * non-empty. "a\nb" gives ["a\n", "b"], and null or empty gives an empty vector. Overwrites
     * the shared buffer.
     */
    private Vector<String> splitLines(String str) {
        Vector<String> lines = new Vector<>();
        if (!(str == null || str.length() == 0)) {
            char ch;
            int length = str.length();
            this.buffer.setLength(0);
            for (int i = 0; i < length; i++) {
                ch = str.charAt(i);
                if (ch == '\n') {
                    this.buffer.append(ch);
                    lines.addElement(this.buffer.toString());
                    this.buffer.setLength(0);
                } else {
                    this.buffer.append(ch);
                }
            }
            if (this.buffer.length() > 0) {
                lines.addElement(this.buffer.toString());
            }
        }
        return lines;
    }

    /**
     * Joins the parts line by line into "left&|center&|right", making as many lines as the longest
     * part has, with missing lines left empty. Left "A\nB" and center "C" give "A\n&|C&|" and
     * "B&|&|". If all parts are null or empty the result is empty, which parseHeaderFooter turns
     * into null.
     */
    private String[] mergeColumns(String leftText, String centerText, String rightText) {
        Vector<String> leftLines = splitLines(leftText);
        int leftCount = leftLines.size();
        Vector<String> centerLines = splitLines(centerText);
        int centerCount = centerLines.size();
        Vector<String> rightLines = splitLines(rightText);
        int rightCount = rightLines.size();
        int totalLines = Math.max(Math.max(leftCount, centerCount), rightCount);
        String[] mergedLines = new String[totalLines];
        int i = 0;
        while (i < totalLines) {
            this.buffer.setLength(0);
            if (leftCount > 0 && leftCount > i) {
                String pv = leftLines.elementAt(i);
                if (pv != null && pv.length() > 0) {
                    // A line that is only "\n" becomes a single space, so parseText still makes a
                    // one-character run for it.
                    if (pv.equalsIgnoreCase("\n")) {
                        this.buffer.append(" ");
                    } else {
                        this.buffer.append(pv);
                    }
                }
            }
            this.buffer.append("&|");
            if (centerCount > 0 && centerCount > i) {
                String centerVal = centerLines.elementAt(i);
                if (centerVal != null && centerVal.length() > 0) {
                    if (centerVal.equalsIgnoreCase("\n")) {
                        this.buffer.append(" ");
                    } else {
                        this.buffer.append(centerVal);
                    }
                }
            }
            this.buffer.append("&|");
            if (rightCount > 0 && rightCount > i) {
                String rightVal = rightLines.elementAt(i);
                if (rightVal != null && rightVal.length() > 0) {
                    if (rightVal.equalsIgnoreCase("\n")) {
                        this.buffer.append(" ");
                    } else {
                        this.buffer.append(rightVal);
                    }
                }
            }
            mergedLines[i] = this.buffer.toString();
            i++;
        }
        return mergedLines;
    }

    /**
     * Writes one section per sheet plus a final one: a type 101 element in row 101 at column
     * sheetIndex covering row key, whose paragraph and text sit in columns 0 and 1 of that row.
     * Keys start at 111, so sheet s uses row 111 + s.
     */
    private void fillSectionCells(int[] pageWidths, int sheetCount, int textAttrId) {
        ESimpleAttributeSet templateSet = new ESimpleAttributeSet();
        // When the pool has no style 0, a normal style is built and added first.
        if (this.attrManager.getStyleByID(0) == null) {
            WPAttributeUtil.applyNormalStyle(templateSet);
            this.attrManager.setAsiaName(templateSet, Theme.fontFamilies[0]);
            this.attrManager.setFontSize(templateSet, 12.0f);
            this.attrManager.setAutoSpaceFontSize(templateSet, 1.0f);
            this.attrManager.setNoFareastLanguageMark(templateSet, 1033);
            this.attrManager.setLanguageMark(templateSet, 2052);
            this.attrManager.setParaAlignType(templateSet, 3);
            this.attrManager.setIsolatedParaControl(templateSet, false);
            this.attrManager.setFollowStyle(templateSet, 0);
            this.attrManager.addStyle(templateSet.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[0], 1, 0);
        }
        int key = 111;
        ESimpleAttributeSet sectionAttrSet = new ESimpleAttributeSet();
        this.attrManager.setSectionType(sectionAttrSet, 0);
        int paraAttrId = this.attrManager.addAttrToPool(sectionAttrSet.getAttributes(this.document), 268435469);
        char[] formFeedChars = new char[]{'\f'};
        for (int sheetIndex = 0; sheetIndex <= sheetCount; sheetIndex++) {
            ComposeElement element = ElementFactory.createElement(this.document, sectionAttrSet, key, key + 1, (short) 101);
            this.sheet.setCellObjectForFC(101, sheetIndex, element);
            // These paragraphs span positions sheetIndex to sheetIndex + 1, far below the 1 << 60
            // and 1 << 61 bases used for header and footer text.
            ParagraphElement pe = new ParagraphElement(paraAttrId, sheetIndex, sheetIndex + 1, this.document);
            this.sheet.setCellObjectForFC(key, 0, pe);
            // every section ends with a form feed, the last one with a newline
            char[] sectionText = sheetIndex == sheetCount ? this.newlineChars : formFeedChars;
            Text text = new Text(textAttrId, sectionText, this.document);
            this.sheet.setCellObjectForFC(key, 1, text);
            key++;
        }
    }

    /**
     * Rebuilds the section elements of fillSectionCells with the same keys from 111, each now
     * carrying a value. With sourceSizes, a sheet's value is its entry plus its page offset when
     * one was set, so 1 with offset 4 gives 5. Values outside -32765 to 32767, and the extra last
     * section, get null. Needs pageOffsets filled by parsing.
     */
    private void fillPageSizes(int[] sourceSizes, int pageCount, int textAttrId) {
        ObjectAttr widthValue;
        ESimpleAttributeSet sectionAttrSet = new ESimpleAttributeSet();
        this.attrManager.setSectionType(sectionAttrSet, 0);
        int pageSize = 1;
        int key = 111;
        int pageIndex = 0;
        while (pageIndex <= pageCount) {
            if (sourceSizes != null) {
                if (pageIndex < pageCount) {
                    pageSize = sourceSizes[pageIndex];
                    // Integer.MIN_VALUE means no offset, so the size is used as is.
                    if (this.pageOffsets[pageIndex] != Integer.MIN_VALUE) {
                        pageSize += this.pageOffsets[pageIndex];
                    }
                    if (pageSize < -32765 || pageSize > 32767) {
                        this.attrManager.setAttrValue(sectionAttrSet, null);
                    } else {
                        widthValue = new ObjectAttr();
                        widthValue.setIndex(pageSize);
                        widthValue.setEmpty(false);
                        this.attrManager.setAttrValue(sectionAttrSet, widthValue);
                    }
                } else if (pageIndex >= pageCount) {
                    this.attrManager.setAttrValue(sectionAttrSet, null);
                } else if (this.pageOffsets[pageIndex] == Integer.MIN_VALUE) {
                    this.attrManager.setAttrValue(sectionAttrSet, null);
                } else {
                    pageSize += this.pageOffsets[pageIndex];
                    if (pageSize < -32765 || pageSize > 32767) {
                        this.attrManager.setAttrValue(sectionAttrSet, null);
                    } else {
                        widthValue = new ObjectAttr();
                        widthValue.setIndex(pageSize);
                        widthValue.setEmpty(false);
                        this.attrManager.setAttrValue(sectionAttrSet, widthValue);
                    }
                }
            } else if (pageIndex >= pageCount) {
                this.attrManager.setAttrValue(sectionAttrSet, null);
            } else if (this.pageOffsets[pageIndex] != Integer.MIN_VALUE) {
                pageSize += this.pageOffsets[pageIndex];
                if (pageSize < -32765 || pageSize > 32767) {
                    this.attrManager.setAttrValue(sectionAttrSet, null);
                } else {
                    widthValue = new ObjectAttr();
                    widthValue.setIndex(pageSize);
                    widthValue.setEmpty(false);
                    this.attrManager.setAttrValue(sectionAttrSet, widthValue);
                }
            } else {
                this.attrManager.setAttrValue(sectionAttrSet, null);
            }
            // Each section replaces the element fillSectionCells put in row 101 at column
            // pageIndex and is applied through the style manager.
            int nextKey = key + 1;
            ComposeElement section = ElementFactory.createElement(this.document, sectionAttrSet, key, nextKey, (short) 101);
            this.sheet.setCellObjectForFC(101, pageIndex, section);
            this.attrManager.applyElement(section);
            key = nextKey;
            pageIndex++;
        }
    }

    /**
     * build calls this for footers. It adds three type 103 elements in row 103 at columns 3 ×
     * sheetIndex to 3 × sheetIndex + 2: an empty paragraph, the parsed footer and another empty
     * paragraph. Each empty paragraph is one newline run that advances position by one.
     */
    public void addDataRows(String sourceText, int sheetIndex, int paraAttrId, int textAttrId) {
        int firstRow = this.sheet.getMaxDataRow();
        int nextRow = firstRow + 1;
        ComposeElement ce = ElementFactory.createElement(this.document, null, firstRow, nextRow, (short) 103);
        // Three columns per sheet, so sheet 2 uses columns 6, 7 and 8.
        int rowIndex = sheetIndex * 3;
        this.sheet.setCellObjectForFC(103, rowIndex, ce);
        ParagraphElement pe = new ParagraphElement(paraAttrId, this.position, this.position + 1, this.document);
        this.sheet.setCellObjectForFC(firstRow, 0, pe);
        Text text = new Text(textAttrId, this.newlineChars, this.document);
        this.position++;
        this.sheet.setCellObjectForFC(firstRow, 1, text);
        ComposeElement centerColumnElement = parseHeaderFooter(sourceText, sheetIndex);
        if (centerColumnElement != null) {
            this.sheet.setCellObjectForFC(103, rowIndex + 1, centerColumnElement);
        } else {
            ce = ElementFactory.createElement(this.document, null, nextRow, nextRow + 1, (short) 103);
            this.sheet.setCellObjectForFC(103, rowIndex + 1, ce);
            pe = new ParagraphElement(paraAttrId, this.position, this.position + 1, this.document);
            this.sheet.setCellObjectForFC(nextRow, 0, pe);
            text = new Text(textAttrId, this.newlineChars, this.document);
            this.position++;
            this.sheet.setCellObjectForFC(nextRow, 1, text);
        }
        // Read again because parsing may have appended rows.
        int lastRow = this.sheet.getMaxRow();
        ce = ElementFactory.createElement(this.document, null, lastRow, lastRow + 1, (short) 103);
        this.sheet.setCellObjectForFC(103, rowIndex + 2, ce);
        pe = new ParagraphElement(paraAttrId, this.position, this.position + 1, this.document);
        this.sheet.setCellObjectForFC(lastRow, 0, pe);
        text = new Text(textAttrId, this.newlineChars, this.document);
        this.position++;
        this.sheet.setCellObjectForFC(lastRow, 1, text);
    }

    /**
     * Mirrors addDataRows for headers, with element type 102 in row 102; its first row comes from
     * getMaxRow instead of getMaxDataRow.
     */
    public void addHeaderRows(String sourceText, int sheetIndex, int paraAttrId, int textAttrId) {
        int headerRow = this.sheet.getMaxRow();
        int nextRow = headerRow + 1;
        ComposeElement ce = ElementFactory.createElement(this.document, null, headerRow, nextRow, (short) 102);
        int rowIndex = sheetIndex * 3;
        this.sheet.setCellObjectForFC(102, rowIndex, ce);
        ParagraphElement pe = new ParagraphElement(paraAttrId, this.position, this.position + 1, this.document);
        this.sheet.setCellObjectForFC(headerRow, 0, pe);
        Text text = new Text(textAttrId, this.newlineChars, this.document);
        this.position++;
        this.sheet.setCellObjectForFC(headerRow, 1, text);
        ComposeElement secondRow = parseHeaderFooter(sourceText, sheetIndex);
        if (secondRow != null) {
            this.sheet.setCellObjectForFC(102, rowIndex + 1, secondRow);
        } else {
            ce = ElementFactory.createElement(this.document, null, nextRow, nextRow + 1, (short) 102);
            this.sheet.setCellObjectForFC(102, rowIndex + 1, ce);
            pe = new ParagraphElement(paraAttrId, this.position, this.position + 1, this.document);
            this.sheet.setCellObjectForFC(nextRow, 0, pe);
            text = new Text(textAttrId, this.newlineChars, this.document);
            this.position++;
            this.sheet.setCellObjectForFC(nextRow, 1, text);
        }
        int lastRow = this.sheet.getMaxRow();
        ce = ElementFactory.createElement(this.document, null, lastRow, lastRow + 1, (short) 102);
        this.sheet.setCellObjectForFC(102, rowIndex + 2, ce);
        pe = new ParagraphElement(paraAttrId, this.position, this.position + 1, this.document);
        this.sheet.setCellObjectForFC(lastRow, 0, pe);
        text = new Text(textAttrId, this.newlineChars, this.document);
        this.position++;
        this.sheet.setCellObjectForFC(lastRow, 1, text);
    }

    /**
     * Drops the buffers and the field list; any later call that uses them fails, so this must be
     * the last call.
     */
    public void release() {
        this.newlineChars = null;
        this.buffer = null;
        this.tabChars = null;
        this.openBraceChars = null;
        this.closeBraceChars = null;
        this.pipeChars = null;
        this.fields.clear();
        this.fields = null;
        this.visibleFieldAttrs = null;
        this.hiddenFieldAttrs = null;
    }

    /**
     * headerFooterTexts[0] and [1] hold one header and one footer per sheet and need at least
     * getSheetCount() entries, as does layoutShapeGroups when not null; each entry is set to null
     * once used. The order is fixed: offsets are reset before parsing fills them, section cells
     * precede the rows, and fillPageSizes and linkFields run last.
     */
    public void build(String[][] headerFooterTexts, ShapeObject[][] layoutShapeGroups, int[] pageWidths) {
        normalizeStrings(headerFooterTexts);
        // Field columns in aux row 64 restart at zero.
        this.fieldCount = 0;
        // header text is positioned from 1 << 60, footer text from 1 << 61
        this.position = 1152921504606846976L;
        int sheetCount = this.context.getSheetCount();
        this.pageOffsets = new int[sheetCount];
        for (int i = 0; i < sheetCount; i++) {
            // Integer.MIN_VALUE marks a sheet without a page number offset
            this.pageOffsets[i] = Integer.MIN_VALUE;
        }
        // Empty character and paragraph attributes shared by all filler paragraphs and section
        // texts.
        int textAttrId = this.attrManager.addAttrToPool(new short[0], 268435470);
        fillSectionCells(pageWidths, sheetCount, textAttrId);
        int paraAttrId = this.attrManager.addAttrToPool(new short[0], 268435469);
        String[] headers = headerFooterTexts[0];
        for (int i = 0; i < sheetCount; i++) {
            ShapeObject[] shapeObjectArr;
            if (layoutShapeGroups == null) {
                shapeObjectArr = null;
            } else {
                shapeObjectArr = layoutShapeGroups[i];
            }
            // layoutFor reads this field, so it must be set before the sheet's text is parsed.
            this.layoutShapes = shapeObjectArr;
            addHeaderRows(headers[i], i, paraAttrId, textAttrId);
            headers[i] = null;
        }
        // One extra header with null text gives the final index its three empty paragraphs;
        // footers get the same at the end of their pass.
        addHeaderRows(null, sheetCount, paraAttrId, textAttrId);
        // From here on, elements, pictures and shapes use the footer settings.
        this.isHeaderPass = false;
        String[] footers = headerFooterTexts[1];
        this.position = 2305843009213693952L;
        for (int i = 0; i < sheetCount; i++) {
            ShapeObject[] shapeObjectArr;
            if (layoutShapeGroups == null) {
                shapeObjectArr = null;
            } else {
                shapeObjectArr = layoutShapeGroups[i];
            }
            this.layoutShapes = shapeObjectArr;
            addDataRows(footers[i], i, paraAttrId, textAttrId);
            footers[i] = null;
        }
        addDataRows(null, sheetCount, paraAttrId, textAttrId);
        // Runs after both passes, since the page offsets come from parsing PAGE fields in headers
        // and footers.
        fillPageSizes(pageWidths, sheetCount, textAttrId);
        linkFields();
    }
}
