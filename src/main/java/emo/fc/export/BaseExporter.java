package emo.fc.export;

import com.android.java.awt.Color;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import emo.commonkit.font.FontUtil;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import java.util.Vector;
import orge.dom4j.Element;

/**
 * Abstract base for exporters that keeps position and id lists for bookmarks, comments and ranges,
 * and writes fields and borders as XML elements under shared parents.
 */
public abstract class BaseExporter {
    /**
     * Each start list runs parallel to its id list, and each end list to its own id list, so one
     * index names the same entry in both; removeEntry removes from both to keep them aligned.
     */
    private Vector<Long> rangeStarts;
    private Vector<Long> rangeEnds;
    private Vector<String> rangeStartIds;
    private Vector<String> rangeEndIds;
    private Vector<Long> bookmarkStarts;
    private Vector<Long> bookmarkEnds;
    private Vector<String> bookmarkNames;
    private Vector<String> bookmarkStartIds;
    private Vector<String> bookmarkEndIds;
    protected Element bodyElement;
    private Vector<Long> fieldStarts;
    private int idCounter;
    private int elementCount;
    private boolean enabled;
    private Vector<Long> commentStarts;
    private Vector<Long> commentEnds;
    private Vector<String> commentStartIds;
    protected boolean hideFields;
    private Vector<String> commentEndIds;
    protected Document2 docContext2;
    protected STAttrStyleManager styleManager;
    private int charCount;
    private IntList auxObj;
    private Element lastElement;
    private char[] charBuffer;
    private AttributeSet2 baseAttrs;
    private Vector<int[]> rangeList;
    protected Element currentElement;

    /**
     * Writes str as an "Eq" field: a field start with lock off, styled runs in the paragraph taken
     * from parent, then the field end. Type 0 builds a circled character, type 1 a two-line united
     * character, and any other type writes only the field start and end.
     */
    private void writeEquationChars(Element parent, AttributeSet2 set, String str, int type) {
        try {
            writeFieldLock(parent, "Eq", false);
            Element paragraph = getParagraphId(parent);
            // Three runs make up the field code "eq \o\ac(" + circle + "," + str + ")". The circle
            // and the text sit in separate runs so each can take its own font size.
            if (type == 0) {
                String circle = styleManager.getCircle(set);
                float fontSize = styleManager.getFontSize(set, baseAttrs);

                // elementCount goes up once for every run element added here.
                Element e1 = XmlBuilder.addElement(paragraph, "\u53e5", "t0085");
                elementCount++;
                int[] revision = styleManager.getRevision(set);
                // A run gets plain properties when there is no revision data, or when
                // writeRevisions returns false.
                if (revision == null || !writeRevisions(e1, revision, set)) {
                    writeSentenceProperties(e1, set);
                }

                StringBuffer buffer = new StringBuffer();
                String eq = "eq \\o\\ac(";
                writeTextString(e1, eq);

                Element e2 = XmlBuilder.addElement(paragraph, "\u53e5", "t0085");
                elementCount++;
                // In style 2 the circle is enlarged and shifted: with fontSize 12 and circleSize
                // 1.5, the circle run is 18. The copy of the attributes keeps set unchanged for
                // the other runs.
                if (styleManager.getCircledCharStyle(set) == 2) {
                    ESimpleAttributeSet attrs2 = new ESimpleAttributeSet(set, docContext2);
                    styleManager.setCharPositionType(attrs2, 2);
                    styleManager.setCharPosition(attrs2, -2.0f);
                    float circleSize = styleManager.getCircleSize(set);
                    float fs = circleSize * fontSize;
                    styleManager.setFontSize(attrs2, fs);
                    if (revision == null || !writeRevisions(e2, revision, attrs2)) {
                        writeSentenceProperties(e2, attrs2);
                    }
                } else {
                    if (revision == null || !writeRevisions(e2, revision, set)) {
                        writeSentenceProperties(e2, set);
                    }
                }
                writeTextString(e2, circle);

                eq = ",";
                buffer.append(eq);
                buffer.append(str);
                eq = ")";
                buffer.append(eq);
                Element e3 = XmlBuilder.addElement(paragraph, "\u53e5", "t0085");
                elementCount++;
                // In style 1 the text shrinks instead: 12 / 1.5 gives 8. A circleSize of 0 gives
                // an infinite float size, not an exception.
                if (styleManager.getCircledCharStyle(set) == 1) {
                    ESimpleAttributeSet attrs3 = new ESimpleAttributeSet(set, docContext2);
                    float circleSize = styleManager.getCircleSize(set);
                    float fs = fontSize / circleSize;
                    styleManager.setFontSize(attrs3, fs);
                    if (revision == null || !writeRevisions(e3, revision, attrs3)) {
                        writeSentenceProperties(e3, attrs3);
                    }
                } else {
                    if (revision == null || !writeRevisions(e3, revision, set)) {
                        writeSentenceProperties(e3, set);
                    }
                }
                writeTextString(e3, buffer.toString());
            } else if (type == 1) {
                String leftStr = null;
                String rightStr = null;
                int aboveLen = (int) styleManager.getUnitedCharAboveLength(set);
                // If aboveLen is 0 or less, or not shorter than str, all of str goes above and the
                // ideographic space U+3000 goes below.
                if (aboveLen < str.length() && aboveLen > 0) {
                    leftStr = str.substring(0, aboveLen);
                    rightStr = str.substring(aboveLen);
                } else {
                    leftStr = str;
                    rightStr = "\u3000";
                }

                float fontSize = styleManager.getUnitedCharFontSize(set);
                // The offsets use the size truncated to an int, while the run's font size keeps
                // the float value.
                int fs = (int) fontSize;
                StringBuffer buffer = new StringBuffer();
                // The up offset equals fs and the down offset is fs / 3 rounded up: fs 12 gives
                // \s\do 4 and fs 13 gives \s\do 5.
                buffer.append("eq \\o(\\s\\up ")
                        .append(fs)
                        .append("(")
                        .append(leftStr)
                        .append("),\\s\\do ")
                        .append((fs % 3 == 0) ? (fs / 3) : (fs / 3 + 1))
                        .append("(")
                        .append(rightStr)
                        .append(")")
                        .append(")");

                Element e1 = XmlBuilder.addElement(paragraph, "\u53e5", "t0085");
                elementCount++;
                ESimpleAttributeSet attrs = new ESimpleAttributeSet(set, docContext2);
                // The first character picks the East Asian or Latin united font. An empty str
                // makes charAt(0) throw, and the catch below logs the exception.
                if (FontUtil.isFarEastChar(leftStr.charAt(0))) {
                    styleManager.setAsiaName(attrs, styleManager.getUnitedAsiaFontName(set));
                    styleManager.setFarEastScript(attrs, true);
                } else {
                    styleManager.setLatinName(attrs, styleManager.getUnitedLatinFontName(set));
                    styleManager.setFarEastScript(attrs, false);
                }
                styleManager.setFontSize(attrs, fontSize);
                styleManager.setCharZoom(attrs, styleManager.getUnitedCharZoom(set));
                int[] revision = styleManager.getRevision(attrs);
                if (revision == null || !writeRevisions(e1, revision, attrs)) {
                    writeSentenceProperties(e1, attrs);
                }
                writeTextString(e1, buffer.toString());
            }
            // The field end is reached only without an exception. Otherwise the field start and
            // any runs already added stay in place and no field end is written.
            writeDomainEnd(parent);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Writes the border element for a single cell. A null border writes nothing. Sides with a type
     * of -1 are skipped.
     */
    private void writeCellBorders(Element parent, DCellAttr border, DoorsSheet sheet) {
        if (border != null) {
            Element borderParent = XmlBuilder.addElement(parent, "\u8fb9\u6846", "t0137");
            if (border.hasLeftB && border.lbType != -1) {
                Element e1 = XmlBuilder.addElementWithAttributes(borderParent, "\u5de6", "u0057",
                        "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
                writeBorderLine(border.lbColor, border.lbType, border.lbWidth, e1);
            }
            if (border.hasTopB && border.tbType != -1) {
                Element e1 = XmlBuilder.addElementWithAttributes(borderParent, "\u4e0a", "u0058",
                        "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
                writeBorderLine(border.tbColor, border.tbType, border.tbWidth, e1);
            }
            if (border.hasRightB && border.rbType != -1) {
                Element e1 = XmlBuilder.addElementWithAttributes(borderParent, "\u53f3", "u0059",
                        "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
                writeBorderLine(border.rbColor, border.rbType, border.rbWidth, e1);
            }
            if (border.hasBottomB && border.bbType != -1) {
                Element e1 = XmlBuilder.addElementWithAttributes(borderParent, "\u4e0b", "u0060",
                        "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
                writeBorderLine(border.bbColor, border.bbType, border.bbWidth, e1);
            }

            float defaultWidth = 0f;
            Color defaultColor = null;

            // inside horizontal line
            Integer extraTypeObj = (Integer) sheet.getCellObjectForFC(203, 18);
            // The inside line is written only when its type is present and not -2. A missing color
            // becomes null and a missing width becomes 0.
            if (extraTypeObj != null && extraTypeObj.intValue() != -2) {
                int extraType = extraTypeObj;
                Integer extraColorObj = (Integer) sheet.getCellObjectForFC(203, 19);
                Color extraColor = (extraColorObj != null) ? TableUtils.getColor(extraColorObj.intValue()) : null;
                Float extraWidthObj = (Float) sheet.getCellObjectForFC(203, 20);
                writeBorderLine(extraColor, extraType, (extraWidthObj != null) ? extraWidthObj.floatValue() : 0f,
                        XmlBuilder.addElementWithAttributes(borderParent, "\u5185\u90e8\u6a2a\u7ebf", "u0074",
                                "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"));
            }

            // inside vertical line
            Integer insideTypeObj = (Integer) sheet.getCellObjectForFC(203, 21);
            if (insideTypeObj != null && insideTypeObj.intValue() != -2) {
                int insideType = insideTypeObj;
                Integer insideColorObj = (Integer) sheet.getCellObjectForFC(203, 22);
                // defaultColor and defaultWidth are always null and 0 here, the same fallbacks the
                // horizontal line uses.
                Color insideColor = (insideColorObj != null) ? TableUtils.getColor(insideColorObj.intValue())
                        : defaultColor;
                Float insideWidthObj = (Float) sheet.getCellObjectForFC(203, 23);
                writeBorderLine(insideColor, insideType,
                        (insideWidthObj != null) ? insideWidthObj.floatValue() : defaultWidth,
                        XmlBuilder.addElementWithAttributes(borderParent, "\u5185\u90e8\u7ad6\u7ebf", "u0075",
                                "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"));
            }
        }
    }

    // kind 0, 1 and 3 select which pair of start/end lists the entry is removed from
    private void removeEntry(int kind, int index, boolean isStart) {
        // kind 2 and every other value outside 0, 1 and 3 throw an IllegalArgumentException before
        // anything is removed.
        Vector vector;
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 3) {
                    throw new IllegalArgumentException("\u53c2\u6570\u9519\u8bef\uff01");
                }
                if (isStart) {
                    rangeStarts.remove(index);
                    vector = rangeStartIds;
                } else {
                    rangeEnds.remove(index);
                    vector = rangeEndIds;
                }
            } else if (isStart) {
                commentStartIds.remove(index);
                vector = commentStarts;
            } else {
                commentEndIds.remove(index);
                vector = commentEnds;
            }
        } else if (isStart) {
            // A bookmark start also drops its name, because bookmarkNames is indexed like
            // bookmarkStarts.
            bookmarkNames.remove(index);
            bookmarkStarts.remove(index);
            vector = bookmarkStartIds;
        } else {
            bookmarkEnds.remove(index);
            vector = bookmarkEndIds;
        }
        // Removes the second list of the pair chosen above, at the same index.
        vector.remove(index);
    }

    /**
     * Writes a cell's borders under a "t0152" element. border must not be null because its fields
     * are read directly. Its own sides win when set with a type other than -1. Otherwise the side
     * comes from the sheet's inside-line settings or from cellBorder.
     */
    private void writeAllBorders(Element parent, DCellAttr border, DCellAttr border2, int v1, int v2, int v3, int v4,
            DoorsSheet sheet, boolean flag, int v5, int v6) {
        DCellAttr cellBorder = border2;
        // With no border2 the sheet default is used. That default may itself be null, which is why
        // each fallback checks cellBorder.
        if (cellBorder == null) {
            cellBorder = BookmarkSupport.getDefaultCellAttr(sheet);
        }
        
        // Keys 18 to 20 feed the top and bottom inside lines. Keys 21 to 23 feed left and right. A
        // value of -2 or no value leaves type -2, color null and width 0.
        int extraType = -2;
        Color extraColor = null;
        float extraWidth = 0f;
        
        Integer extraTypeObj = (Integer) sheet.getCellObjectForFC(203, 18);
        if (extraTypeObj != null && extraTypeObj.intValue() != -2) {
            extraType = extraTypeObj.intValue();
            Integer extraColorObj = (Integer) sheet.getCellObjectForFC(203, 19);
            extraColor = (extraColorObj != null) ? TableUtils.getColor(extraColorObj.intValue()) : null;
            Float extraWidthObj = (Float) sheet.getCellObjectForFC(203, 20);
            extraWidth = (extraWidthObj != null) ? extraWidthObj.floatValue() : 0f;
        }
        
        int insideType = -2;
        Color insideColor = null;
        float insideWidth = 0f;
        
        Integer insideTypeObj = (Integer) sheet.getCellObjectForFC(203, 21);
        if (insideTypeObj != null && insideTypeObj.intValue() != -2) {
            insideType = insideTypeObj.intValue();
            Integer insideColorObj = (Integer) sheet.getCellObjectForFC(203, 22);
            insideColor = (insideColorObj != null) ? TableUtils.getColor(insideColorObj.intValue()) : null;
            Float insideWidthObj = (Float) sheet.getCellObjectForFC(203, 23);
            insideWidth = (insideWidthObj != null) ? insideWidthObj.floatValue() : 0f;
        }

        // Children go in as left, top, right, bottom, then the two diagonals. The diagonals never
        // take an inside line and use only border or cellBorder.
        Element borderParent = XmlBuilder.addElement(parent, "\u8fb9\u6846", "t0152");

        // left
        if (border.hasLeftB && border.lbType != -1) {
            Element e1 = XmlBuilder.addElementWithAttributes(borderParent, "\u5de6", "u0057",
                    "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
            writeBorderLine(border.lbColor, border.lbType, border.lbWidth, e1);
        } else if (cellBorder != null) {
            // When v1 is non-zero or flag is set, the element is added even if no inside setting
            // was found, and the line then gets type -2, null color and width 0.
            if (v1 != 0 || flag) {
                writeBorderLine(insideColor, insideType, insideWidth,
                        XmlBuilder.addElementWithAttributes(borderParent, "\u5de6", "u0057",
                                "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"));
            } else if (cellBorder.hasLeftB && cellBorder.lbType != -2) {
                Element e1 = XmlBuilder.addElementWithAttributes(borderParent, "\u5de6", "u0057",
                        "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
                writeBorderLine(cellBorder.lbColor, cellBorder.lbType, cellBorder.lbWidth, e1);
            }
        }

        // top
        if (border.hasTopB && border.tbType != -1) {
            Element e1 = XmlBuilder.addElementWithAttributes(borderParent, "\u4e0a", "u0058",
                    "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
            writeBorderLine(border.tbColor, border.tbType, border.tbWidth, e1);
        } else if (cellBorder != null) {
            // Top follows the same rule as left but uses the horizontal inside line.
            if (v2 != 0 || flag) {
                writeBorderLine(extraColor, extraType, extraWidth,
                        XmlBuilder.addElementWithAttributes(borderParent, "\u4e0a", "u0058",
                                "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"));
            } else if (cellBorder.hasTopB && cellBorder.tbType != -2) {
                Element e1 = XmlBuilder.addElementWithAttributes(borderParent, "\u4e0a", "u0058",
                        "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
                writeBorderLine(cellBorder.tbColor, cellBorder.tbType, cellBorder.tbWidth, e1);
            }
        }

        // right
        if (border.hasRightB && border.rbType != -1) {
            Element e1 = XmlBuilder.addElementWithAttributes(borderParent, "\u53f3", "u0059",
                    "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
            writeBorderLine(border.rbColor, border.rbType, border.rbWidth, e1);
        } else if (cellBorder != null) {
            // Right takes the inside line when v5 differs from v3, or when flag is set.
            if (v5 != v3 || flag) {
                writeBorderLine(insideColor, insideType, insideWidth,
                        XmlBuilder.addElementWithAttributes(borderParent, "\u53f3", "u0059",
                                "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"));
            } else if (cellBorder.hasRightB && cellBorder.rbType != -2) {
                Element e1 = XmlBuilder.addElementWithAttributes(borderParent, "\u53f3", "u0059",
                        "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
                writeBorderLine(cellBorder.rbColor, cellBorder.rbType, cellBorder.rbWidth, e1);
            }
        }

        // bottom
        if (border.hasBottomB && border.bbType != -1) {
            Element e1 = XmlBuilder.addElementWithAttributes(borderParent, "\u4e0b", "u0060",
                    "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
            writeBorderLine(border.bbColor, border.bbType, border.bbWidth, e1);
        } else if (cellBorder != null) {
            // Bottom takes the horizontal inside line when v6 differs from v4, or when flag is
            // set.
            if (v6 != v4 || flag) {
                writeBorderLine(extraColor, extraType, extraWidth,
                        XmlBuilder.addElementWithAttributes(borderParent, "\u4e0b", "u0060",
                                "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"));
            } else if (cellBorder.hasBottomB && cellBorder.bbType != -2) {
                Element e1 = XmlBuilder.addElementWithAttributes(borderParent, "\u4e0b", "u0060",
                        "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
                writeBorderLine(cellBorder.bbColor, cellBorder.bbType, cellBorder.bbWidth, e1);
            }
        }

        // diagonal 1
        if (border.hasLTopB && border.ltbType != -1) {
            Element e1 = XmlBuilder.addElementWithAttributes(borderParent, "\u5bf9\u89d2\u7ebf1", "u0061",
                    "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
            writeBorderLine(border.ltbColor, border.ltbType, border.ltbWidth, e1);
        } else if (cellBorder != null && cellBorder.hasLTopB && cellBorder.ltbType != -2) {
            Element e1 = XmlBuilder.addElementWithAttributes(borderParent, "\u5bf9\u89d2\u7ebf1", "u0061",
                    "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
            writeBorderLine(cellBorder.ltbColor, cellBorder.ltbType, cellBorder.ltbWidth, e1);
        }

        // diagonal 2
        if (border.hasRTopB && border.rtbType != -1) {
            Element e1 = XmlBuilder.addElementWithAttributes(borderParent, "\u5bf9\u89d2\u7ebf2", "u0062",
                    "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
            writeBorderLine(border.rtbColor, border.rtbType, border.rtbWidth, e1);
        } else if (cellBorder != null && cellBorder.hasRTopB && cellBorder.rtbType != -2) {
            Element e1 = XmlBuilder.addElementWithAttributes(borderParent, "\u5bf9\u89d2\u7ebf2", "u0062",
                    "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
            writeBorderLine(cellBorder.rtbColor, cellBorder.rtbType, cellBorder.rtbWidth, e1);
        }
    }

    /**
     * Adds a field start element with the given type and lock attributes to parent.
     */
    private void writeFieldLock(Element parent, String type, boolean flag) {
        Element e1 = XmlBuilder.addElementWithAttributes(parent, "\u57df\u5f00\u59cb", "t0079", "\u7c7b\u578b \u9501\u5b9a");
        XmlBuilder.setAttribute(e1, "t0079", "\u7c7b\u578b", type);
        String[] booleanValues = TransformConstants.BOOLEAN_VALUES;
        // Index 1 of BOOLEAN_VALUES is written for true and index 0 for false.
        XmlBuilder.setAttribute(e1, "t0079", "\u9501\u5b9a",
                flag ? booleanValues[1] : booleanValues[0]);
    }

}
