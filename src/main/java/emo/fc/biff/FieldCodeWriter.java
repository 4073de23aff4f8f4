/*
 * Turns the text rows of a sheet-held compose element into one field-code string with &L, &C and
 * &R sections. getBodyText and getFooterText pick the element, set the slot mode and call
 * composeCode. composeCode walks each row's Text cells and splits them at tab characters into
 * left, center and right buffers. Through appendText it writes font changes, style flags, field
 * codes and &G graphic markers. Instance fields carry the cursor and section state between these
 * private methods, so an instance serves one call at a time. setCellAttr must supply the default
 * font before composing, and getBodyText allocates the graphic slots that footer composition also
 * fills.
 */
package emo.fc.biff;

import com.android.java.awt.Color;

import emo.commonobj.DCellAttr;
import emo.commonobj.style.ObjectAttr;
import emo.doors.DoorsSheet;
import emo.fc.image.CellAttrUtil;
import emo.resource.object.format.FontConstantsObj;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.wp.funcs.field.FieldUtility;

import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;

import java.util.Arrays;
import java.util.Vector;

public class FieldCodeWriter {

    /**
     * Source of the cells read by row and column; rows 101, 102 and 103 hold the elements that
     * getCellIndex, getBodyText and getFooterText look up.
     */
    private DoorsSheet sheet;
    /**
     * Second sheet that holds shape objects, looked up in row 49 by a key stored on a Text run.
     */
    private DoorsSheet auxSheet;
    /**
     * When true, appendFontCode adds an &K color code after the font size.
     */
    private boolean includeColor;
    private boolean leftUnopened, centerUnopened, rightUnopened;// 是否还没有打开起始标签.
    /**
     * Set to true at the start of each row and cleared once a section gets non-empty text on that
     * row, so newlines are padded at most once per section per row.
     */
    private boolean leftPending, centerPending, rightPending;
    private STAttrStyleManager styleManager;
    /**
     * Attributes of the whole ComposeElement, used as the parent when font size and color are
     * resolved.
     */
    private AttributeSet2 composeAttrs;
    /**
     * Attributes of the Text run being written, set at the start of appendSegments.
     */
    private AttributeSet2 cellAttrs;
    /**
     * True for getBodyText, which stores graphics in slots 0 to 2; false for getFooterText, which
     * uses slots 3 to 5.
     */
    private boolean slotMode;
    private StringBuffer leftBuffer = new StringBuffer(); // 存储左区域内容.
    private StringBuffer centerBuffer = new StringBuffer(); // 存储中区域内容.
    private StringBuffer rightBuffer = new StringBuffer(); // 存储右区域内容.
    /**
     * A run whose whole text is this single backspace character stands for an embedded object and
     * is written as &G instead of text.
     */
    private char[] objectMarker = {'\b'};
    /**
     * Buffer position just after the last written font size, or -1 when no size was written for
     * the current run.
     */
    private int markPos;
    private Vector<String> stringList;
    /**
     * Newlines written so far to each section; appendNewlines raises it to the row offset of a
     * later line.
     */
    private int leftLines, centerLines, rightLines;
    private int startRow;
    /**
     * Column cursor shared by composeCode and appendNestedText; the latter moves it past a field
     * so the outer loop resumes after it.
     */
    private int colIndex;
    /**
     * 0, 1 or 2 for the left, center or right section; a tab found in the right section raises it
     * to 3, which stops the row.
     */
    private int sectionIndex;
    private boolean hasGraphic;
    /**
     * Six graphic slots indexed by sectionCode; each slot keeps only the first shape found for it.
     */
    private ShapeObject[] otherObjects;
    private int sectionCode;
    /**
     * Default font that isSameFont compares against; isSameFont reads its fields directly, so it
     * must be set before any run with attributes is composed.
     */
    private DCellAttr cellAttr;

    /**
     * @param sheet 要转换字段代码的表格.
     * @param color 是否输出字体颜色.
     */
    public FieldCodeWriter(DoorsSheet sheet, boolean color) {
        this(sheet);
        includeColor = color;
    }

    public FieldCodeWriter(DoorsSheet sheet) {
        this.sheet = sheet;
        auxSheet = sheet.getAuxSheet();
        styleManager = TextControl.getInstance().getTextEditor(sheet, 7).getDocument()
                .getAttributeStyleManager();
    }

    /**
     * Appends newNumber minus num newlines when newNumber is larger and returns newNumber;
     * otherwise appends nothing and returns num. For example num 1 and newNumber 3 append two
     * newlines and return 3.
     */
    private int appendNewlines(StringBuffer buffer, int num, int newNumber) {
        int linesToAppend = num;
        for (int k = num; k < newNumber; k++) {
            buffer.append("\n");
            linesToAppend++;
        }
        return linesToAppend;
    }

    // 删除字段代码关键字前后的"{}"以及"|"之后的参数
    private boolean appendFieldCode(String name, StringBuffer buffer) {
        boolean appended = false;
        // A "{" or "}{" prefix is cut off, then everything from the first "|" on; a "|" at index 0
        // is kept.
        if (name.startsWith("{")) {
            name = name.substring(1);
            int index = name.indexOf("|");
            if (index > 0) {
                name = name.substring(0, index);
            }
        } else if (name.startsWith("}") && name.charAt(1) == '{') {
            name = name.substring(2);
            int index = name.indexOf("|");
            if (index > 0) {
                name = name.substring(0, index);
            }
        }
        // Returns true when the id is one of the listed ones, and the caller then stops copying
        // the field's text.
        int id = FieldUtility.getSuitedFieldIDForName(name);
        switch (id) {
            case 46:
                buffer.append('&');
                buffer.append('Z');
                appended = true;
                break;
            case 49:
                buffer.append('&');
                buffer.append('A');
                appended = true;
                break;
            case 55:
                buffer.append('&');
                buffer.append('P');
                // Ids 55, 58 and 98 also append the quoted parameter when extractQuoted finds one.
                String param = extractQuoted(name);
                if (param != null) {
                    buffer.append(param);
                }
                appended = true;
                break;
            case 58:
            case 98:
                buffer.append('&');
                buffer.append('N');
                String param1 = extractQuoted(name);
                if (param1 != null) {
                    buffer.append(param1);
                }
                appended = true;
                break;
            case 75:
            case 76:
                buffer.append('&');
                buffer.append('D');
                appended = true;
                break;
            case 80:
                buffer.append('&');
                buffer.append('T');
                appended = true;
                break;
            case 91:
                buffer.append('&');
                buffer.append('F');
                appended = true;
                break;
            // Unknown ids write nothing, so appendNestedText copies the field's own text instead.
            default:
                appended = false;
        }
        return appended;
    }

    //判断工作平面中的文本属性与指定文本中的字体属性是否一致．
    private boolean isSameFont(boolean hasEastAsian) {
        STAttrStyleManager styleManager = this.styleManager;

        AttributeSet2 composeAttrs = this.cellAttrs;

        String wpFontName;
        String paraFontName;
        if (hasEastAsian) {
            wpFontName = styleManager.getAsiaName(composeAttrs);
            paraFontName = cellAttr.asianame;
        } else {
            wpFontName = styleManager.getLatinName(composeAttrs);
            paraFontName = cellAttr.enname;
        }
        if (!wpFontName.equals(paraFontName)) {
            return false;
        }

        int wpStyleType = styleManager.getBoldItalicType(cellAttrs);
        int paraStyleType = cellAttr.style;
        if (wpStyleType != paraStyleType) {
            return false;
        }

        // 字号最大为409, 换算成1/20磅后比较.
        float temp = cellAttr.size <= 409 ? cellAttr.size : 409;
        temp *= 20;
        // For example a default size of 12 gives 240, and a size of 500 is capped to 409, giving
        // 8180.
        int paraFontSize = (int) temp;
        int wpFontSize = (int) styleManager.getFontSize(cellAttrs);
        if (wpFontSize != paraFontSize) {
            return false;
        }

        int wpULineType = styleManager.getUnderlineType(cellAttrs);
        int DULineType = cellAttr.underLineType;
        if (wpULineType != DULineType) {
            return false;
        }

        int wpDLineType = styleManager.getStrikeType(cellAttrs);
        int dlineType = cellAttr.delLineType;
        if (wpDLineType != dlineType) {
            return false;
        }

        int wpSupSubType = styleManager.getScriptType(cellAttrs);
        int superSubType = cellAttr.supSub;
        return wpSupSubType == superSubType;
    }

    /**
     * Returns the text between the first and last double quote, but only when both a quote and
     * backslash-s occur after index 0, else null. For A \s "B" the quote is at 5 and the result is
     * B.
     */
    private String extractQuoted(String str) {
        int beginPos = str.indexOf("\"");
        String fmtStr = null;
        int splitPos = str.indexOf("\\s");
        if (splitPos > 0 && beginPos > 0) {
            fmtStr = str.substring(beginPos + 1, str.lastIndexOf("\""));
        }
        return fmtStr;
    }

    /**
     * Runs at the start of every composeCode call; the pending flags are set per row, and the
     * graphic slots are left as they are.
     */
    private void reset() {
        leftUnopened = true;
        centerUnopened = true;
        rightUnopened = true;
        leftLines = 0;
        centerLines = 0;
        rightLines = 0;
        leftBuffer.setLength(0);
        centerBuffer.setLength(0);
        rightBuffer.setLength(0);
    }

    private boolean hasAsianChar(char[] title) {
        // 判断字段中是否有中文之类的字符.
        int index = title.length - 1;
        while (index >= 0) {
            // Any character above the ASCII range counts. A true result selects the East Asian
            // font name.
            if (title[index] > 0x7F) {
                return true;
            }
            index--;
        }
        return false;
    }

    // 导出指定范围内表格代码
    private String composeCode(Object exporter) {
        // Input that is not a ComposeElement skips the loop, and the empty buffers then yield "".
        reset();
        if (exporter != null && exporter instanceof ComposeElement) {
            ComposeElement element = (ComposeElement) exporter;
            composeAttrs = element.getAttributes();
            startRow = element.getStartRow();
            int endRow = element.getEndRow();
            for (int row = startRow; row <= endRow; row++) {
                // Each row starts again in the left section.
                sectionIndex = 0;
                StringBuffer textBuffer = leftBuffer;
                this.leftPending = this.centerPending = this.rightPending = true;
                colIndex = 1; // 第一列不是文本内容.
                // 设置左右中三部分代码(最后一格的结束标签不属于文本本身的内容)
                int rowLength = sheet.getRowDataLength(row);
                while (colIndex < rowLength
                        && sectionIndex != 3) {
                    // Cells that are not Text are skipped but still advance the column.
                    Object cellObject = sheet.getCellObjectForFC(row, colIndex);
                    if (cellObject != null && cellObject instanceof Text) {
                        String text;
                        Text cellText = (Text) cellObject;
                        text = cellText.getText();
                        // The last column's final character is dropped; a last cell of one
                        // character or less ends the row without being written.
                        if (colIndex == rowLength - 1) {
                            // 略过最后一格的结束标签.
                            int len = text.length();
                            if (len > 1) {
                                len--;
                            } else {
                                break;
                            }
                            text = text.substring(0, len);
                        }
                        // appendSegments returns the buffer of the section where the cell's tabs
                        // ended, so the next cell continues there.
                        textBuffer = appendSegments(cellText, text, 
                                row - startRow, rowLength, textBuffer);
                    }
                    colIndex++;
                }
            }
        }
        // Sections are joined left, center, right, and the result is kept only if its length is 3
        // to 255; a lone "&L" of length 2 gives "".
        String footerStr = leftBuffer.toString() + centerBuffer.toString() + rightBuffer.toString();
        int len = footerStr.length();
        if (len > 2 && len <= 255) {
            return footerStr;
        }
        return "";
    }

    //	   处理Text中间的内容,一般为花括号"{}"里的字段代码.
    private void appendNestedText(int row, int rowLength, String m, StringBuffer sb) {
        if ("{".equals(m)) {
            m = ((Text) sheet.getCellObjectForFC(row, ++colIndex)).getText();
        }
        boolean appended = appendFieldCode(m, sb);
        Text editText;
        int nestingLevel = 1;
        while (colIndex + 1 < rowLength) {
            colIndex++;
            editText = (Text) sheet.getCellObjectForFC(row, colIndex);
            String text = editText.getText();
            if (text.startsWith("{")) {
                nestingLevel++;
                continue;
            } else if ("|".equals(text) && nestingLevel > 0) {
                continue;
            } else if (!"}".equals(text)) {
                if (text.startsWith("}") && text.charAt(1) == '{') {
                    appended = appendFieldCode(text, sb);
                    continue;
                }
                if (!appended) {
                    sb.append(text);
                }
                continue;
            }
            nestingLevel--;
            if (nestingLevel == 0) {
                break;
            }
        }
    }

    // 设置文本内容的格式, 包括下划线, 删除线, 上标, 下标.
    private void appendStyleFlags(StringBuffer sb) {
        //设置字体的双下划线或虚下划线
        int underlineType = cellAttrs != null
                ? styleManager.getUnderlineType(cellAttrs) : 0;
        if (underlineType == 2) {
            sb.append('&');
            sb.append('U');
        } else if (underlineType == 3) {
            sb.append('&');
            sb.append('E');
        }
        int s = cellAttrs != null ? styleManager.getStrikeType(cellAttrs) : 0;
        if (s != 0) {
            sb.append('&');
            sb.append('S');
        }
        int superSubType = cellAttrs != null ? styleManager.getScriptType(cellAttrs) : 0;
        if (superSubType == 1) {
            sb.append('&');
            sb.append('X');
        } else if (superSubType == 2) {
            sb.append('&');
            sb.append('Y');
        }
    }

    /**
     * Picks the East Asian or Latin font name by hasAsianChar. It writes &"name,style"&size only
     * when the name is non-empty and differs from the default, followed by an optional &K color
     * and the style flags.
     */
    private void appendFontCode(char[] ca, StringBuffer sb) {
        String wpFontname;
        STAttrStyleManager styleManager = this.styleManager;
        boolean isAsian = hasAsianChar(ca);
        AttributeSet2 cellAttrs = this.cellAttrs;
        if (isAsian) {
            //汉字的语言属性设置
            wpFontname = styleManager.getAsiaName(cellAttrs);
        } else {
            wpFontname = styleManager.getLatinName(cellAttrs);
        }
        if (wpFontname != null && wpFontname.length() != 0) {
            if (!isSameFont(isAsian)) {
                sb.append('&');
                sb.append('"');
                sb.append(wpFontname);
                sb.append(',');
                //后面的参数--粗体,斜体,正常
                int style = styleManager.getBoldItalicType(cellAttrs);
                // Type 1 and 2 use entries 1 and 2 of STYLE_ARRAY, type 3 joins both with a space,
                // and any other type uses entry 0.
                java.lang.String[] styleString = FontConstantsObj.STYLE_ARRAY;
                if (style == 1) {
                    sb.append(styleString[1]);
                } else if (style == 2) {
                    sb.append(styleString[2]);
                } else if (style == 3) {
                    sb.append(styleString[1]);
                    sb.append(" ");
                    sb.append(styleString[2]);
                } else {
                    sb.append(styleString[0]);
                }
                sb.append('"');
                sb.append('&');
                //字体大小
                int fontSize = composeAttrs != null
                        ? (int) styleManager.getFontSize(cellAttrs,
                        composeAttrs) : (int) styleManager.getFontSize(cellAttrs);
                sb.append(fontSize);
                // Recorded before color and flags; if either follows, the character at markPos is
                // & and appendText inserts no space.
                markPos = sb.length();
                if (includeColor && cellAttrs != null) {
                    Color fontColor = composeAttrs != null
                            ? styleManager.getFontColor(cellAttrs, composeAttrs) : styleManager
                            .getFontColor(cellAttrs);
                    if (fontColor != null) {
                        sb.append('&');
                        sb.append('K');
                        sb.append(CellAttrUtil.toHex(fontColor));
                    }
                }
                appendStyleFlags(sb);
            }
        }
    }

    // 根据制表符"\t"处理左、中、右部分内容.
    private StringBuffer appendSegments(Text text, String m, int rowNum, int rowLength, StringBuffer bs) {
        cellAttrs = text.getAttributes();
        //在这里判断是否应该写入换行符与段落定义标签
        int tab = m.indexOf('\t');
        if (tab >= 0) {
            int section;
            if ((section = sectionIndex) == 0) {
                appendText(text, m.substring(0, tab), rowNum, rowLength, bs);
                bs = centerBuffer;
            } else if (section == 1) {
                appendText(text, m.substring(0, tab), rowNum, rowLength, bs);
                bs = rightBuffer;
            } else {
                // 右分区之后的内容不再处理.
                appendText(text, m.substring(0, tab), rowNum, rowLength, bs);
                sectionIndex++;
                return bs;
            }
            sectionIndex++;
            bs = appendSegments(text, m.substring(tab + 1), rowNum, rowLength, bs);
        } else {
            appendText(text, m, rowNum, rowLength, bs);
        }
        return bs;
    }

    private void appendObjectCode(Text text, StringBuffer sb) {
        // Only the first shape per slot is kept, and later object markers in that slot write
        // nothing; otherObjects must already exist, which getBodyText arranges.
        if (otherObjects[sectionCode] != null) {//此图片已读取
            return;
        }

        int i = 0;
        short[] arc = text.getOtherAttr();
        if (arc == null || arc.length != 3 || arc[i++] != 0x7FDC) {
            return;
        }

        // The two shorts form the high and low 16 bits of the key; the low one is masked so its
        // sign is ignored. For example 0x0001 and 0x0002 give 65538, while a negative high short
        // gives a negative key and no graphic.
        int key = ((arc[i] << 16) | (0x0000FFFF & arc[i + 1]));
        if (key < 0) {
            return;
        }
        ShapeObject shape = (ShapeObject) auxSheet.getCellObjectForFC(49, key);

        // Only shapes whose object type is 0 become graphics.
        if (shape == null || shape.getObjectType() != 0) {
            return;
        }
        hasGraphic = true;

        otherObjects[sectionCode] = shape;

        sb.append("&G");
    }

    //处理段落
    private StringBuffer appendText(Text text, String m, int rowNum, int rowLength, StringBuffer bs) {
        int len = m.length();
        switch (sectionIndex) {
            //左对齐
            case 0:
                if (leftUnopened) {
                    leftUnopened = false;
                    leftPending = false;
                    bs.append("&L");
                    sectionCode = slotMode ? 0 : 3;
                } else if (leftPending && len > 0) {
                    leftPending = false;
                    leftLines = appendNewlines(bs, leftLines, rowNum);
                    sectionCode = slotMode ? 0 : 3;
                }
                break;
            //居中
            case 1:
                if (centerUnopened) {
                    centerUnopened = false;
                    centerPending = false;
                    bs.append("&C");
                    sectionCode = slotMode ? 1 : 4;
                } else if (centerPending && len > 0) {
                    centerPending = false;
                    centerLines = appendNewlines(bs, centerLines, rowNum);
                    sectionCode = slotMode ? 1 : 4;
                }
                break;
            //右对齐
            default:
                if (rightUnopened) {
                    rightUnopened = false;
                    rightPending = false;
                    bs.append("&R");
                    sectionCode = slotMode ? 2 : 5;
                } else if (rightPending && len > 0) {
                    rightPending = false;
                    rightLines = appendNewlines(bs, rightLines, rowNum);
                    sectionCode = slotMode ? 2 : 5;
                }
                break;
        }
        // Empty text only opens the section or leaves it pending.
        if (len <= 0) {
            return bs;
        }
        char[] ca = m.toCharArray();
        if (Arrays.equals(ca, objectMarker)) {
            appendObjectCode(text, bs);
            return bs;
        }
        markPos = -1;
        // A lone newline run, or one without attributes, gets only style flags and never a font
        // code.
        if (cellAttrs != null && !"\n".equals(m)) {
            appendFontCode(ca, bs);
        } else {
            appendStyleFlags(bs);
        }
        STAttrStyleManager styleManager = this.styleManager;
        // Field runs are expanded by appendNestedText, which needs the absolute row, not the
        // offset.
        if (!styleManager.isField(cellAttrs)) {
            bs.append(m);
        } else {
            appendNestedText(rowNum + startRow, rowLength, m, bs);
        }
        // 字号后面紧跟数字时插入空格, 以免与字号连在一起.
        int pos = markPos;
        // For example size 12 followed by text 3rd would read as &123rd; the space gives &12 3rd.
        if (pos > 0 && pos < bs.length()) {
            char ch = bs.charAt(pos);
            if (ch >= '0' && ch <= '9') {
                bs.insert(pos, " ");
            }
        }
        return bs;
    }

    /**
     * 清除分区中的图形。
     *
     * @param header 为 true 时清除前三个分区, 否则清除后三个分区。
     */
    public void clearSlots(boolean header) {
        // hasGraphic drops to false only when the other group of three slots is also empty.
        if (!hasGraphic) {
            return;
        }
        if (header) {
            otherObjects[0] = otherObjects[1] = otherObjects[2] = null;
            if (otherObjects[3] != null || otherObjects[4] != null
                    || otherObjects[5] != null) {
                return;
            }
        } else {
            otherObjects[3] = otherObjects[4] = otherObjects[5] = null;
            if (otherObjects[0] != null || otherObjects[1] != null
                    || otherObjects[2] != null) {
                return;
            }
        }
        hasGraphic = false;
    }

    /**
     * After this the instance cannot compose again, since the sheet, buffers and style manager are
     * null.
     */
    public void release() {
        this.sheet = null;// 要转换字段的文档.
        auxSheet = null;
        leftBuffer = null;
        centerBuffer = null;
        rightBuffer = null;

        styleManager = null;
        cellAttrs = null;
        composeAttrs = null;
        otherObjects = null;
        objectMarker = null;

        cellAttr = null;
        if (stringList != null) {
            stringList.clear();
            stringList = null;
        }

    }

    // 获取属性集中的对象属性.
    public ObjectAttr getObjectAttr(AttributeSet2 attr) {
        // A negative value of attribute 144 yields a new ObjectAttr; otherwise that value is
        // passed with 0x20000040 to the style manager's getObject.
        int rotation = styleManager.getAttribute(attr, 144);
        return rotation < 0
                ? new ObjectAttr() :
                (ObjectAttr) styleManager.getObject(0x20000040,
                        rotation);
    }

    /**
     * Returns the slots when a graphic was found; otherwise the array is discarded, and a later
     * footer containing a graphic then fails and yields "" until getBodyText allocates slots
     * again.
     */
    public ShapeObject[] getObjects() {
        if (hasGraphic) {
            return otherObjects;
        }
        otherObjects = null;
        return null;
    }

    /**
     * Reads the element at row 101 and the given column; returns its ObjectAttr index, or 0xFFFF
     * when the cell is not an Element2 or its attribute is empty.
     */
    public int getCellIndex(int textLen) {
        Object header = sheet.getCellObjectForFC(101, textLen);
        int index = 0xFFFF;
        if (header != null && header instanceof Element2) {
            ObjectAttr cellAttr = getObjectAttr((Element2) header);
            if (cellAttr != null && !cellAttr.isEmpty()) {
                index = cellAttr.getIndex();
            }
        }
        return index;
    }

    public boolean hasObjects() {
        return hasGraphic;
    }

    /**
     * Reads row 103 at column keyIndex*3+1, so keyIndex 2 gives column 7. Any exception, such as
     * one from a missing default cellAttr, makes the result "".
     */
    public String getFooterText(int keyIndex) {
        try {
            slotMode = false;
            sectionCode = 3;
            return composeCode(sheet.getCellObjectForFC(103, keyIndex * 3 + 1));
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Allocates six new slots and clears hasGraphic before composing, so graphics from earlier
     * calls are dropped.
     */
    public String getBodyText(int keyIndex) {
        try {
            otherObjects = new ShapeObject[6];
            slotMode = true;
            hasGraphic = false;
            sectionCode = 0;
            return composeCode(sheet.getCellObjectForFC(102, keyIndex * 3 + 1));
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Call before getBodyText or getFooterText so isSameFont has a default to compare against.
     */
    public void setCellAttr(DCellAttr cellAttr) {
        this.cellAttr = cellAttr;
    }
}
