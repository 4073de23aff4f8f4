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
import emo.simpletext.model.AttributeUtil;
import emo.doors.IntObjectMap;
import emo.simpletext.model.ComposeElement;
import emo.wp.control.TextObject;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.Element2;
import java.util.ArrayList;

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
            cellBorder = BookmarkSupport.getDefaultAttr(sheet);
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


   private Element pendingElement;

   private boolean hasPreviousRun;

   private int[] indexArray;

   private int linkIndex;

   private int columnIndex;

   protected Element colorParent;

   private Vector<Long> altEnds;

   protected String baseAddress;

   protected String langCode;

   protected boolean disableBasedStyle;

   protected int outputMode;

   protected int elementDepth;

   protected int runIndex;

   protected Element bodyElement2;

   protected Element cellElement;

   protected IntList attrIndexSet;

   private int bracketIdCounter;

   private IntList cellFormats;

   private int lastKuoHaoType;

   /**
    * Writes the run formatting in charAttrs as child elements of output. Most elements appear only
    * when their attribute id is in charAttrs' own id list. The exception is outputMode 0 with
    * hasPreviousRun, which adds a blue color and an underline. Any exception is logged and
    * swallowed, so elements already added to output before the failure stay there.
    */
   protected void writeFontAttributes(Element output, AttributeSet2 charAttrs, AttributeSet2 otherAttrs) {
      try {
         short[] attrIds = charAttrs.getAttributes(this.docContext2);
         // The font element is added up front and detached at the end if none of its attributes
         // was set. This avoids leaving an empty element in output.
         Element fontElement = XmlBuilder.createChild(output, "字体", "t0088", "西文字体引用 中文字体引用 特殊字体引用 西文绘制 字号 相对字号 颜色");
         boolean anyFontAttr = false;

         String formatted;
         if (AttributeUtil.containsAttr(attrIds, 106)) {
            formatted = this.styleManager.getLatinNameForFC(charAttrs);
            XmlBuilder.setAttribute(fontElement, "t0088", "西文字体引用", this.registerFont(formatted));
            anyFontAttr = true;
         }

         if (AttributeUtil.containsAttr(attrIds, 107)) {
            formatted = this.styleManager.getAsiaNameForFC(charAttrs);
            XmlBuilder.setAttribute(fontElement, "t0088", "中文字体引用", this.registerFont(formatted));
            anyFontAttr = true;
         }

         if (AttributeUtil.containsAttr(attrIds, 109)) {
            formatted = this.styleManager.getReplaceFontName(charAttrs);
            // An invalid replacement font name is skipped without setting anyFontAttr, so it alone
            // cannot keep the font element.
            if (FontUtil.isValidFontName(formatted)) {
               XmlBuilder.setAttribute(fontElement, "t0088", "特殊字体引用", this.registerFont(formatted));
               anyFontAttr = true;
            }
         }

         if (AttributeUtil.containsAttr(attrIds, -58)) {
            // The flag is inverted: a far-east script run is written as "false".
            formatted = this.styleManager.isFarEastScript(charAttrs)?"false":"true";
            XmlBuilder.setAttribute(fontElement, "t0088", "西文绘制", formatted);
            anyFontAttr = true;
         }

         if (AttributeUtil.containsAttr(attrIds, -304)) {
            XmlBuilder.setAttribute(fontElement, "t0088", "字号", String.valueOf(this.styleManager.getFontSize(charAttrs)));
            anyFontAttr = true;
         }

         // In outputMode 2 the color comes from resolveTextColor whenever -303 or -7 is defined. A
         // null result writes nothing and does not count toward keeping the font element.
         if(this.outputMode == 2&&(AttributeUtil.isAttrDefined(charAttrs, -303, docContext2) || AttributeUtil.isAttrDefined(charAttrs, -7, docContext2))){
            Color textColor = resolveTextColor(charAttrs, otherAttrs,false);
            if(textColor != null){
               formatted = ValueParser.formatColor(textColor);
               XmlBuilder.setAttribute(fontElement, "t0088", "颜色", formatted);
               anyFontAttr = true;
            }
         }else if (AttributeUtil.containsAttr(attrIds, -303)) {
            formatted = ValueParser.formatColor(this.styleManager.getFontColor(charAttrs));
            XmlBuilder.setAttribute(fontElement, "t0088", "颜色", formatted);
            anyFontAttr = true;
         } else if (this.outputMode == 0 && this.hasPreviousRun) {
            formatted = ValueParser.formatColor(Color.BLUE);
            XmlBuilder.setAttribute(fontElement, "t0088", "颜色", formatted);
            anyFontAttr = true;
         }

         if (!anyFontAttr) {
            fontElement.detach();
         }

         if (AttributeUtil.containsAttr(attrIds, -306)) {
            XmlBuilder.setBooleanAttribute(output, "粗体", "t0089", "值", this.styleManager.isBold(charAttrs));
         }

         if (AttributeUtil.containsAttr(attrIds, -305)) {
            XmlBuilder.setBooleanAttribute(output, "斜体", "t0090", "值", this.styleManager.isItalic(charAttrs));
         }

         if (AttributeUtil.containsAttr(attrIds, -287)) {
            Element highlightElement = XmlBuilder.createChild(output, "突出显示", "t0091", "颜色");
            formatted = ValueParser.formatColor(this.styleManager.getHighlightColor(charAttrs));
            XmlBuilder.setAttribute(highlightElement, "t0091", "颜色", formatted);
         }
         // Borders and shading are written for every run, whatever attribute ids charAttrs holds.
         writeBorders(output, charAttrs, 2);
         writeShading(output, charAttrs, 2);

         if (AttributeUtil.containsAttr(attrIds, -298)) {
            Element strikeElement = XmlBuilder.createChild(output, "删除线", "t0094", "类型");
            int strikeType = this.styleManager.getStrikeType(charAttrs);
            // Out-of-range values fall back to index 0 so the lookup into strikeTypes stays within
            // 0..2. The same clamp is used for emphasis (0..1), caps and script (0..2).
            if (strikeType < 0 || strikeType > 2) {
               strikeType = 0;
            }

            XmlBuilder.setAttribute(strikeElement, "t0094", "类型", ExportConstants.strikeTypes[strikeType]);
         }

         Element underlineElement;
         int underlineType;
         if (AttributeUtil.containsAttr(attrIds, -301)) {
            underlineElement = XmlBuilder.createChild(output, "下划线", "t0095", "线型 虚实 颜色 字下划线");
            underlineType = this.styleManager.getUnderlineType(charAttrs);
            // Underline types outside 0..17 write no line style, but the 下划线 element is still
            // added.
            if (underlineType >= 0 && underlineType < 18) {
               this.writeBorderStyle(underlineElement, underlineType);
            }

            if(this.outputMode == 2&&(AttributeUtil.isAttrDefined(charAttrs, -299, docContext2) || AttributeUtil.isAttrDefined(charAttrs, -266, docContext2))){
               Color underlineColor = resolveTextColor(charAttrs, otherAttrs,true);
               if(underlineColor != null){
                  formatted = ValueParser.formatColor(underlineColor);
                  XmlBuilder.setAttribute(underlineElement, "t0095", "颜色", formatted);
               }
            }else if (AttributeUtil.containsAttr(attrIds, -299)) {
               formatted = ValueParser.formatColor(this.styleManager.getUnderlineColor(charAttrs));
               XmlBuilder.setAttribute(underlineElement, "t0095", "颜色", formatted);
            }

            // Type 1 additionally marks 字下划线 as true.
            if (underlineType == 1) {
               XmlBuilder.setAttribute(underlineElement, "t0095", "字下划线", "true");
            }
         }else if(AttributeUtil.containsAttr(attrIds, -299)||AttributeUtil.containsAttr(attrIds, -266)) {
            // Only the underline color is set here, so the line type comes from otherAttrs
            underlineElement = XmlBuilder.createChild(output, "下划线", "t0095", "线型 虚实 颜色 字下划线");
            underlineType = this.styleManager.getUnderlineType(otherAttrs);
            if (underlineType >= 0 && underlineType < 18) {
               this.writeBorderStyle(underlineElement, underlineType);
            }

            // Reaching this branch means -299 or -266 is in the id list. So in outputMode 2 the
            // color is always resolved, with no defined-check as in the first branch.
            if(this.outputMode == 2){
               Color underlineColor = resolveTextColor(charAttrs, otherAttrs,true);
               if(underlineColor != null){
                  formatted = ValueParser.formatColor(underlineColor);
                  XmlBuilder.setAttribute(underlineElement, "t0095", "颜色", formatted);
               }
            }else if(AttributeUtil.containsAttr(attrIds, -299)){
               formatted = ValueParser.formatColor(this.styleManager.getUnderlineColor(charAttrs));
               XmlBuilder.setAttribute(underlineElement, "t0095", "颜色", formatted);
            }

            if (underlineType == 1) {
               XmlBuilder.setAttribute(underlineElement, "t0095", "字下划线", "true");
            }
         }else if (this.outputMode == 0 && this.hasPreviousRun) {
            underlineElement = XmlBuilder.createChild(output, "下划线", "t0095", "线型 虚实 颜色 字下划线");
            XmlBuilder.setAttribute(underlineElement, "t0095", "线型", ExportConstants.underlineTypes[1]);
            XmlBuilder.setAttribute(underlineElement, "t0095", "颜色", "auto");
         }

         if (AttributeUtil.containsAttr(attrIds, -279)) {
            Element emphasisElement = XmlBuilder.createChild(output, "着重号", "t0096", "类型 字着重号");
            int emphasisMark = this.styleManager.hasEmphasisMark(charAttrs);
            if (emphasisMark < 0 || emphasisMark > 1) {
               emphasisMark = 0;
            }

            XmlBuilder.setAttribute(emphasisElement, "t0096", "类型", ExportConstants.emphasisTypes[emphasisMark]);
         }

         if (AttributeUtil.containsAttr(attrIds, -294)) {
            XmlBuilder.setBooleanAttribute(output, "隐藏文字", "t0097", "值", this.styleManager.isHidden(charAttrs));
         }

         // The decoration in charAttrs is paired with the one in otherAttrs to pick which of 空心,
         // 阴影 and 浮雕 to write. For example, own type 2 with other type 1 writes 空心 true and 阴影
         // false, while own type 1 with other type 2 writes the reverse.
         if (AttributeUtil.containsAttr(attrIds, -296)) {
            // Hollow, shadow and relief are written against the decoration found in otherAttrs
            short[] otherAttrIds = otherAttrs.getAttributes(this.docContext2);
            int decorationType = this.styleManager.getDecorateType(charAttrs);
            int otherDecorationType;
            if (decorationType == 2) {
               if (AttributeUtil.containsAttr(otherAttrIds, -296)) {
                  otherDecorationType = this.styleManager.getDecorateType(otherAttrs);
                  if (otherDecorationType == 1) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", true);
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", false);
                  } else if (otherDecorationType == 3) {
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", false);
                  } else if (otherDecorationType == 8 || otherDecorationType == 4) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", true);
                     XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[2]);
                  } else {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", true);
                  }
               } else {
                  XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", true);
               }
            } else if (decorationType == 1) {
               if (AttributeUtil.containsAttr(otherAttrIds, -296)) {
                  otherDecorationType = this.styleManager.getDecorateType(otherAttrs);
                  if (otherDecorationType == 2) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", false);
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", true);
                  } else if (otherDecorationType == 3) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", false);
                  } else {
                     if (otherDecorationType == 8 || otherDecorationType == 4) {
                        XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[2]);
                     }
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", true);
                  }
               } else {
                  XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", true);
               }
            } else if (decorationType == 3) {
               // Unlike the sibling branches, this one checks otherAttrs with isAttrDefined rather
               // than the containsAttr id list, so the two tests may disagree for the same
               // otherAttrs.
               if (!AttributeUtil.isAttrDefined(otherAttrs, -296, this.docContext2)) {
                  XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", true);
                  XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", true);
               } else {
                  otherDecorationType = this.styleManager.getDecorateType(otherAttrs);
                  if (otherDecorationType == 2) {
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", true);
                  } else if (otherDecorationType == 1) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", true);
                  } else if (otherDecorationType == 8 || otherDecorationType == 4) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", true);
                     XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[2]);
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", true);
                  } else {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", true);
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", true);
                  }
               }
            } else if (decorationType == 8) {
               if (AttributeUtil.containsAttr(otherAttrIds, -296)) {
                  otherDecorationType = this.styleManager.getDecorateType(otherAttrs);
                  if (otherDecorationType == 2) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", false);
                     XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[1]);
                  } else if (otherDecorationType == 1) {
                     XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[1]);
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", false);
                  } else if (otherDecorationType == 3) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", false);
                     XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[1]);
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", false);
                  } else {
                     XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[1]);
                  }
               } else {
                  XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[1]);
               }
            } else if (decorationType == 4) {
               if (AttributeUtil.containsAttr(otherAttrIds, -296)) {
                  otherDecorationType = this.styleManager.getDecorateType(otherAttrs);
                  if (otherDecorationType == 2) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", false);
                     XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[0]);
                  } else if (otherDecorationType == 1) {
                     XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[0]);
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", false);
                  } else if (otherDecorationType == 3) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", false);
                     XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[0]);
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", false);
                  } else {
                     XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[0]);
                  }
               } else {
                  XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[0]);
               }
            } else if (AttributeUtil.containsAttr(otherAttrIds, -296)) {
               otherDecorationType = this.styleManager.getDecorateType(otherAttrs);
               if (otherDecorationType == 2) {
                  XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", false);
               } else if (otherDecorationType == 1) {
                  XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", false);
               } else if (otherDecorationType == 3) {
                  XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", false);
                  XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", false);
               } else if (otherDecorationType == 8 || otherDecorationType == 4) {
                  XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[2]);
               }
            }
         }

         if (AttributeUtil.containsAttr(attrIds, -295)) {
            int capsType = this.styleManager.getCapsType(charAttrs);
            if (capsType < 0 || capsType > 2) {
               capsType = 0;
            }

            Element capsElement = XmlBuilder.createChild(output, "醒目字体", "t0101", "类型");
            XmlBuilder.setAttribute(capsElement, "t0101", "类型", ExportConstants.capsTypes[capsType]);
         }

         if (AttributeUtil.containsAttr(attrIds, -292)) {
            int positionType = this.styleManager.getCharPositionType(charAttrs);
            float position = this.styleManager.getCharPosition(charAttrs);
            float signedPosition = position;
            // Position type 2 is written as a negative offset, followed by a fixed " 100". For
            // example, position 3.0 with type 2 gives "-3.0 100".
            if (positionType == 2) {
               signedPosition = -position;
            }

            Element positionElement = XmlBuilder.createElement(output, "位置", "t0102");
            XmlBuilder.setText(positionElement, Float.toString(signedPosition) + " 100");
         }

         if (AttributeUtil.containsAttr(attrIds, -290)) {
            Element zoomElement = XmlBuilder.createElement(output, "缩放", "t0103");
            // The zoom factor is scaled to a percent and truncated toward zero, so 0.955 is
            // written as 95.
            int zoomPercent = (int)(this.styleManager.getCharZoom(charAttrs) * 100.0F);
            XmlBuilder.setText(zoomElement, Integer.toString(zoomPercent));
         }

         if (AttributeUtil.containsAttr(attrIds, -293)) {
            int spaceType = this.styleManager.getCharSpaceType(charAttrs);
            float space = this.styleManager.getCharSpace(charAttrs);
            float signedSpace = space;
            // Spacing type 2 is written as negative spacing, for example 1.5 becomes "-1.5".
            if (spaceType == 2) {
               signedSpace = -space;
            }

            Element spaceElement = XmlBuilder.createElement(output, "字符间距", "t0104");
            XmlBuilder.setText(spaceElement, Float.toString(signedSpace));
         }

         if (AttributeUtil.containsAttr(attrIds, -288)) {
            Element autoSpaceElement = XmlBuilder.createElement(output, "调整字间距", "t0105");
            XmlBuilder.setText(autoSpaceElement, Float.toString(this.styleManager.getAutoSpaceFontSize(charAttrs)));
         }

         if (AttributeUtil.containsAttr(attrIds, -289)) {
            XmlBuilder.setBooleanAttribute(output, "字符对齐网格", "t0106", "值", this.styleManager.isCharSnapToGrid(charAttrs));
         }

         if (AttributeUtil.containsAttr(attrIds, -297)) {
            Element scriptElement = XmlBuilder.createChild(output, "上下标", "t0205", "值");
            int scriptType = this.styleManager.getScriptType(charAttrs);
            if (scriptType < 0 || scriptType > 2) {
               scriptType = 0;
            }

            XmlBuilder.setAttribute(scriptElement, "t0205", "值", ExportConstants.scriptTypes[scriptType]);
         }

         // With disableBasedStyle, only a color scheme index in 0..7 is exported, placed under
         // cellElement, which is created once and reused. Here the 句属性 element gets 引用 but no 序号,
         // and the double-line and adjust-width output below is skipped.
         if (this.disableBasedStyle) {
            if (this.outputMode == 2 && AttributeUtil.containsAttr(attrIds, -7)) {
               int colorScheme = this.styleManager.getFontColorScheme(charAttrs);
               if (colorScheme >= 0 && colorScheme <= 7) {
                  if (this.cellElement == null) {
                     this.cellElement = this.writeExtension("简报制作样式中的颜色索引");
                  }

                  Element sentenceElement = XmlBuilder.createChild(this.cellElement, "句属性", "w0027", "引用 序号");
                  XmlBuilder.setAttribute(sentenceElement, "w0027", "引用", this.langCode);
                  Element colorElement = XmlBuilder.createChild(sentenceElement, "颜色索引", "w0030", "值");
                  XmlBuilder.setAttribute(colorElement, "w0030", "值", Integer.toString(colorScheme));
               }
            }
         } else if (this.outputMode == 1 || this.outputMode == 2) {
            // 标识符 numbering depends on call order across runs. An explicit id from -489 is
            // recorded in cellFormats. Otherwise bracketIdCounter advances when the bracket type
            // changes and then skips any id already recorded. Example: the counter is at 2, the
            // type changes, and 3 was recorded earlier, so the id written is 4.
            if(this.styleManager.getDoubleline(charAttrs)>0) {
               Element doublelineElement = XmlBuilder.createChild(output, "双行合一", "t0214", "标识符 前置字符 后置字符");
               int kuoHaoType = this.styleManager.getKuoHaoType(charAttrs);
               if (AttributeUtil.containsAttr(attrIds, -489)) {
                  int doublelineId = this.styleManager.getDoublelineID(charAttrs);
                  XmlBuilder.setAttribute(doublelineElement, "t0214", "标识符", Integer.toString(doublelineId));
                  this.cellFormats.add(doublelineId);
               } else {
                  if (kuoHaoType != this.lastKuoHaoType) {
                     ++this.bracketIdCounter;
                     this.lastKuoHaoType = kuoHaoType;
                  }

                  // skip ids already taken by explicitly numbered runs
                  while (this.cellFormats.contains(this.bracketIdCounter)) {
                     ++this.bracketIdCounter;
                  }

                  XmlBuilder.setAttribute(doublelineElement, "t0214", "标识符", Integer.toString(this.bracketIdCounter));
               }

               // Prefix and suffix characters exist only for bracket types 1..4. Other values
               // leave both attributes unset.
               if (kuoHaoType > 0 && kuoHaoType <= 4) {
                  XmlBuilder.setAttribute(doublelineElement, "t0214", "前置字符", ExportConstants.doublelinePrefixes[kuoHaoType]);
                  XmlBuilder.setAttribute(doublelineElement, "t0214", "后置字符", ExportConstants.doublelineSuffixes[kuoHaoType]);
               }
            }else {
                  // A run without double-line still advances the counter. The next double-line run
                  // therefore gets a new id even when its bracket type matches the last one.
                  ++this.bracketIdCounter;
            }

            if (this.outputMode == 1) {
               boolean hasSentenceAttr = false;
               Element adjustWidthElement = null;
               // Consecutive runs with the same adjust width share one 标识符, and a different width
               // takes the next linkIndex. For example, widths 5, 5, 7 give ids n+1, n+1, n+2. A
               // run without this attribute advances linkIndex and resets columnIndex, so the next
               // adjusted run gets a new id even with an equal width.
               if (AttributeUtil.containsAttr(charAttrs.getOtherAttr(), 16428)) {
                  short adjustWidth = this.styleManager.getTextAdjustWidth(charAttrs);
                  if (adjustWidth > 0) {
                     // Created with no parent. It is only attached, at the add below, when a
                     // sentence element is written for this run.
                     adjustWidthElement = XmlBuilder.createChild((Element)null, "调整宽度", "w0029", "标识符 宽度");
                     if (adjustWidth == this.columnIndex) {
                        XmlBuilder.setAttribute(adjustWidthElement, "w0029", "标识符", Integer.toString(this.linkIndex));
                     } else {
                        XmlBuilder.setAttribute(adjustWidthElement, "w0029", "标识符", Integer.toString(++this.linkIndex));
                        this.columnIndex = adjustWidth;
                     }

                     XmlBuilder.setAttribute(adjustWidthElement, "w0029", "宽度", Integer.toString(adjustWidth));
                     hasSentenceAttr = true;
                  }
               } else {
                  ++this.linkIndex;
                  this.columnIndex = 0;
               }

               if (hasSentenceAttr) {
                  // The extension element is created on first need and then reused by every later
                  // run of this exporter.
                  if (this.bodyElement2 == null) {
                     this.bodyElement2 = this.writeExtension((String)null);
                  }

                  Element sentenceAttributesElement = XmlBuilder.createChild(this.bodyElement2, "句属性", "w0027", "引用 序号");
                  XmlBuilder.setAttribute(sentenceAttributesElement, "w0027", "引用", this.langCode);
                  // elementCount is not changed in this method, so 序号 is whatever value the caller
                  // left in it.
                  XmlBuilder.setAttribute(sentenceAttributesElement, "w0027", "序号", Integer.toString(this.elementCount));
                  if (adjustWidthElement != null) {
                     sentenceAttributesElement.add(adjustWidthElement);
                  }
               }
            } else {
               boolean hasSentenceAttr = false;
               Element colorIndexElement = null;
               if (AttributeUtil.containsAttr(attrIds, -7)) {
                  int colorScheme = this.styleManager.getFontColorScheme(charAttrs);
                  // Only scheme indexes 0..7 are exported. Any other value writes no sentence
                  // element for this run.
                  if (colorScheme >= 0 && colorScheme <= 7) {
                     colorIndexElement = XmlBuilder
                        .createChild((Element)null, "颜色索引", "w0030", "值");
                     XmlBuilder.setAttribute(colorIndexElement, "w0030", "值", Integer.toString(colorScheme));
                     hasSentenceAttr = true;
                  }
               }

               if (hasSentenceAttr) {
                  if (this.bodyElement2 == null) {
                     this.bodyElement2 = this.writeExtension((String)null);
                  }

                  Element sentenceAttributesElement = XmlBuilder.createChild(this.bodyElement2, "句属性", "w0027", "引用 序号");
                  XmlBuilder.setAttribute(sentenceAttributesElement, "w0027", "引用", this.langCode);
                  XmlBuilder.setAttribute(sentenceAttributesElement, "w0027", "序号", Integer.toString(this.elementCount));
                  if (colorIndexElement != null) {
                     sentenceAttributesElement.add(colorIndexElement);
                  }
               }
            }
         }
      } catch (Exception e) {
         FcShapeLayout.logException(e);
      }

   }

    protected int fontIndex;

    protected DoorsSheet tableModel;

    protected boolean fieldHidden;

    protected AttributeSet2 baseStyle;

    protected Element bookmarkContainer;

    private boolean hasBookmarkRanges;

    private Vector<String> bkIds;

    private Vector<String> bkNameList;

    private boolean hasFieldBookmarks;

    /**
     * Parallel by index: borderIdsA with borderNamesA, and borderIdsB with fieldNames.
     */
    private Vector<Long> borderIdsA;

    private Vector<Long> borderIdsB;

    private Vector<String> borderNamesA;

    private Vector<String> fieldNames;

    private boolean hasCommentRanges;

    private boolean hasMerge;

    private boolean inCell;

    protected IntObjectMap docInfo;

    /**
     * altStarts, attrNames and altEnds, attrValues are parallel by index and rebuilt on each
     * writeComments call.
     */
    private Vector<Long> altStarts;

    private Vector<String> attrNames;

    private Vector<String> attrValues;

    private boolean hasAttributeRuns;

    private IntList cellIndexMap;

    private int attrIndex;

    private boolean lastCharFlag;

    public ArrayList<ShapeObject> objectList;

    // 线的样式
    protected void writeLineAttributes(Element fillElem, int pattern) {
        // Maps a line pattern to a line-type index and an optional dash index (-1 means none). A
        // negative pattern gives type 0 with no dash. Patterns 8, 11 and 14 keep type 4, and
        // unlisted patterns give type 1.
        int useStyle = 4;
        int bandSpacing = -1;
        if (pattern >= 0) {
            switch (pattern) {
                case 1:
                case 2:
                    useStyle = 1;
                    bandSpacing = 2;
                    break;
                case 3:
                    useStyle = 1;
                    bandSpacing = 3;
                    break;
                // Pattern 5 sets useStyle to 7 and falls into case 4, ending as style 1 with dash
                // index 7. Pattern 4 on its own takes dash index 4 from the initial useStyle.
                case 5:
                    useStyle = 7;
                    // falls through
                case 4:
                    bandSpacing = useStyle;
                    useStyle = 1;
                    break;
                case 6:
                case 7:
                case 18:
                    useStyle = 2;
                    break;
                case 8:
                case 11:
                case 14:
                    break;
                case 9:
                case 12:
                case 15:
                    useStyle = 3;
                    break;
                case 10:
                case 13:
                case 16:
                    useStyle = 5;
                    break;
                default:
                    useStyle = 1;
                    break;
            }
        } else {
            useStyle = 0;
        }
        // Only type indices 0..5 and dash indices 0..7 are looked up; others are left unwritten.
        if (useStyle >= 0 && useStyle < 6) {
            XmlBuilder.setAttribute(fillElem, "u", "线型", ExportConstants.LINE_TYPES[useStyle]);
        }
        if (bandSpacing >= 0 && bandSpacing < 8) {
            XmlBuilder.setAttribute(fillElem, "u", "虚实", ExportConstants.DASH_TYPES[bandSpacing]);
        }
    }

    // 写批注集合
    protected void writeComments(Element countElem) {
        Object[] comments = this.tableModel.getSingleRowObjectForFC(65);
        if (comments != null) {
            countElem = XmlBuilder.createChild(countElem, "批注集", "t0014");
            long docEnd = this.docContext2.getAreaEndOffset(0L);
            altStarts = new Vector();
            altEnds = new Vector();
            attrNames = new Vector();
            attrValues = new Vector();
            int commentIndex = 0;

            for (int index = 0, total = comments.length; index < total; index++) {
                if (comments[index] != null) {
                    ShapeObject shape = (ShapeObject) comments[index];
                    String timeStamp = BookmarkSupport.formatDate(shape.getWpCommentTimeByPointer());
                    ShapeEditor editor = shape.getDataByPointer();
                    if ((editor != null) && (editor instanceof TextObject)) {
                        ComposeElement range = ((TextObject) editor).getRange();
                        if (range != null) {
                            // refId uses the array index, not commentIndex, so ids skip numbers
                            // where entries were null or had no range. The same refId is stored as
                            // both the start name and the end name.
                            String refId = "cmt_" + Integer.toString(index);
                            attrNames.add(refId);
                            attrValues.add(refId);

                            Element commentElem = XmlBuilder.createChildWithAttributes(countElem, "批注", "t0015",
                                    "区域引用 作者 日期 作者缩写");
                            XmlBuilder.setAttribute(commentElem, "t0015", "区域引用", refId);
                            // Author numbers are shifted by one, so author 0 becomes "aut_1".
                            XmlBuilder.setAttribute(commentElem, "t0015", "作者",
                                    "aut_" + Integer.toString(shape.getWpCommentAuthor() + 1));
                            XmlBuilder.setAttribute(commentElem, "t0015", "日期", timeStamp);
                            commentIndex++;

                            Object cell = this.tableModel.getCellObjectForFC(range
                                    .getStartParaRow(this.docContext2), 1);
                            if (cell != null) {
                                String cellText = ((Element2) cell).getText();
                                if (cellText != null) {
                                    // The abbreviation runs from just after the first '[' and
                                    // drops the last 2 + digits(commentIndex) characters. For
                                    // example "x[ABC12]y" with commentIndex 12 gives end 9-2-2=5,
                                    // so substring(2,5) is "ABC". It is skipped if that span is
                                    // empty.
                                    int counter = cellText.indexOf("[") + 1;
                                    if (counter > 0) {
                                        int end = cellText.length() - 2
                                                - Integer.toString(commentIndex).length();
                                        if (counter < end && end <= cellText.length()) {
                                            XmlBuilder.setAttribute(commentElem, "t0015", "作者缩写",
                                                    cellText.substring(counter, end));
                                        }
                                    }
                                }
                            }

                            long objStart = this.docContext2.getPosition(shape.getWpCommentStart());
                            long objEnd = this.docContext2.getPosition(shape.getWpCommentEnd());
                            // Reversed ends are swapped, then both ends are clamped into
                            // 0..docEnd. A range lying wholly past the end collapses to docEnd.
                            if (objEnd < objStart) {
                                long temp = objStart;
                                objStart = objEnd;
                                objEnd = temp;
                            }
                            if (objStart < 0L || objEnd > docEnd) {
                                if (objStart < 0L) objStart = 0L;
                                else if (objStart > docEnd) objStart = objEnd = docEnd;

                                if (objEnd < 0L) objStart = objEnd = 0L;
                                else if (objEnd > docEnd) objEnd = docEnd;

                                altStarts.add(objStart);
                                altEnds.add(objEnd);
                            } else {
                                altStarts.add(objStart);
                                altEnds.add(objEnd);
                            }

                            // While the comment's own range is written, the next
                            // writeAnnotatedText call clears hasMerge and writes nothing. The call
                            // after that clears inCell and only marks the element at its start
                            // position. Both flags are reset afterwards so they cannot carry over
                            // into body text.
                            this.hasMerge = true;
                            this.inCell = true;
                            writeComposeRange(commentElem, range);
                            this.hasMerge = false;
                            this.inCell = false;
                        }
                    }
                }
            }
            // Comment markers are looked for in writeAnnotatedText only when at least one range
            // was recorded.
            if (altStarts.size() > 0) {
                this.hasCommentRanges = true;
            }
        }
    }

    protected void writeBookmark(String name, String id) {
        if (name != null && id != null) {
            // A leading ASCII digit ('0' to '9') gets the "bk_" prefix, so the written name never
            // starts with a digit. name must be non-empty.
            if (name.charAt(0) < 58 && name.charAt(0) > 47) {
                name = "bk_" + name;
            }
            Element bkElem = XmlBuilder.createChildWithAttributes(this.bookmarkContainer, "\u4e66\u7b7e", "u0028", "\u540d\u79f0");
            XmlBuilder.setAttribute(bkElem, "u0028", "\u540d\u79f0", name);
            Element positionElem = XmlBuilder.createChildWithAttributes(bkElem, "文本位置", "u0029", "区域引用");
            XmlBuilder.setAttribute(positionElem, "t", "区域引用", id);
        }
    }

    protected void writeDraftSettings(Element nodeElem, AttributeSet2 styleAttrs, int direction) {
        int typeVal = this.styleManager.getDraftType(styleAttrs);
        if (typeVal == 1 || typeVal == 2) {
            Element draftElem = XmlBuilder.createChildWithAttributes(nodeElem, "\u7a3f\u7eb8\u8bbe\u7f6e", "t0211",
                    "\u7c7b\u578b 格式 线型 颜色 方向");
            // Only draft types 1 and 2 produce the element; they map to table indices 0 and 1.
            XmlBuilder.setAttribute(draftElem, "t0211", "\u7c7b\u578b", ExportConstants.DRAFT_TYPES[(typeVal - 1)]);
            typeVal = this.styleManager.getDraftRowColumnType(styleAttrs);
            // Row/column type 4 is written like 2. Anything outside 0..3 falls back to 0.
            if (typeVal == 4) {
                typeVal = 2;
            } else if ((typeVal < 0) || (typeVal > 3)) {
                typeVal = 0;
            }
            XmlBuilder.setAttribute(draftElem, "t0211", "\u683C\u5F0F", ExportConstants.DRAFT_FORMATS[typeVal]);
            typeVal = this.styleManager.getDraftLineType(styleAttrs);
            // Line type is limited to 0 or 1.
            if ((typeVal < 0) || (typeVal > 1)) {
                typeVal = 0;
            }
            XmlBuilder.setAttribute(draftElem, "t0211", "\u7EBF\u578B", ExportConstants.DRAFT_LINE_TYPES[typeVal]);
            XmlBuilder.setAttribute(draftElem, "t0211", "\u989C\u8272", ValueParser.colorToString(this.styleManager.getDraftColor(styleAttrs)));
            // Out-of-range directions fall back to 0.
            if ((direction < 0) || (direction > 3)) {
                direction = 0;
            }
            XmlBuilder.setAttribute(draftElem, "t0211", "\u65B9\u5411", ExportConstants.DRAFT_DIRECTIONS[direction]);
        }
    }

    protected void writeHyperlink(Element parentElement, String idVal, String targetVal, String anchorVal, String styleVal, String styleRefVal, String tipVal, String addrVal) {
        Element linkElem = XmlBuilder.createChildWithAttributes(parentElement,
                "\u8d85\u7ea7\u94fe\u63a5",
                "u0032", "标识符 目标 书签 式样引用 已访问式样引用 提示 链源");
        XmlBuilder.setAttribute(linkElem, "u0032", "标识符", idVal);
        XmlBuilder.setAttribute(linkElem, "u0032", "目标", targetVal);
        XmlBuilder.setAttribute(linkElem, "u0032", "书签", anchorVal);
        XmlBuilder.setAttribute(linkElem, "u0032", "式样引用", styleVal);
        XmlBuilder.setAttribute(linkElem, "u0032", "已访问式样引用", styleRefVal);
        XmlBuilder.setAttribute(linkElem, "u0032", "提示", tipVal);
        XmlBuilder.setAttribute(linkElem, "u0032", "链源", addrVal);
    }

    // 写文本及批注、书签、域的区域标识符，返回是否写出了文本
    protected boolean writeAnnotatedText(Element parentElem, long contentStart, String contentSource) {
        // Consumes the one-shot flags set by writeComments: hasMerge suppresses this call
        // entirely, and inCell reduces it to a position mark. Neither path writes text.
        if (this.hasMerge || this.inCell) {
            if (this.hasMerge) {
                this.hasMerge = false;
                return false;
            }

            this.inCell = false;
            markElementAt(parentElem, contentStart);
            return false;
        }
        boolean hasAttr = false;
        int strLen = contentSource.length();
        // lastCharFlag is cleared for the whole run and restored only when trailing text remains
        // after the last marker. An empty string or a run ending on a marker leaves it false.
        boolean oldValid = lastCharFlag;
        lastCharFlag = false;
        int flushStart = 0;

        int i = 0;
        long pos = contentStart;

        int i0;
        // 写批注左右标识符
        // after a match the index is not advanced, so the entry now at that index is checked again
        while (i < strLen) {
            // Markers are matched only at positions contentStart to contentStart + length - 1, so
            // a range ending exactly after the last character is not closed by this call. At one
            // position the order is comment start, comment end, bookmark start, bookmark end,
            // field start, field end.
            if (this.hasCommentRanges) {
                i0 = 0;
                while (i0 < this.altStarts.size()) {
                    if (pos == ((Long) this.altStarts.get(i0)).longValue()) {
                        // Pending text is flushed before a marker so the marker lands between the
                        // right characters. Before a comment marker, leading characters with code
                        // 7 are dropped from that text; bookmark and field markers flush it
                        // unchanged.
                        if (flushStart != i) {
                            while ((flushStart < i) && (contentSource.charAt(flushStart) == 7)) {
                                flushStart++;
                            }
                            if (flushStart != i) {
                                writeText(parentElem, contentSource.substring(flushStart, i));
                            }
                            hasAttr = true;
                            flushStart = i;
                        }
                        writeRegionStart(parentElem, 1, getAreaTypeName(1), this.attrNames.get(i0));
                        removeEntry(1, i0, true);
                        continue;
                    }
                    i0++;
                }
                i0 = 0;
                while (i0 < this.altEnds.size()) {
                    if (pos == ((Long) this.altEnds.get(i0)).longValue()) {
                        if (flushStart != i) {
                            while ((flushStart < i) && (contentSource.charAt(flushStart) == 7)) {
                                flushStart++;
                            }
                            if (flushStart != i) {
                                writeText(parentElem, contentSource.substring(flushStart, i));
                            }
                            hasAttr = true;
                            flushStart = i;
                        }
                        writeRegionEnd(parentElem, 1, this.attrValues.get(i0));
                        removeEntry(1, i0, false);
                        continue;
                    }
                    i0++;
                }
            }
            if (this.hasBookmarkRanges) {
                i0 = 0;
                while (i0 < this.bookmarkStarts.size()) {
                    if (pos == ((Long) this.bookmarkStarts.get(i0)).longValue()) {
                        if (flushStart != i) {
                            writeText(parentElem, contentSource.substring(flushStart, i));
                            hasAttr = true;
                            flushStart = i;
                        }
                        writeRegionStart(parentElem, 0, (String) this.bookmarkNames.get(i0), (String) this.bkNameList.get(i0));
                        removeEntry(0, i0, true);
                        continue;
                    }
                    i0++;
                }
                i0 = 0;
                while (i0 < this.bookmarkEnds.size()) {
                    if (pos == ((Long) this.bookmarkEnds.get(i0)).longValue()) {
                        if (flushStart != i) {
                            writeText(parentElem, contentSource.substring(flushStart, i));
                            hasAttr = true;
                            flushStart = i;
                        }
                        writeRegionEnd(parentElem, 0, (String) this.bkIds.get(i0));
                        removeEntry(0, i0, false);
                        continue;
                    }
                    i0++;
                }
            }
            if (this.hasFieldBookmarks) {
                i0 = 0;
                while (i0 < this.borderIdsA.size()) {
                    if (pos == ((Long) this.borderIdsA.get(i0)).longValue()) {
                        if (flushStart != i) {
                            writeText(parentElem, contentSource.substring(flushStart, i));
                            hasAttr = true;
                            flushStart = i;
                        }
                        writeRegionStart(parentElem, 3, null, this.borderNamesA.get(i0));
                        removeEntry(3, i0, true);
                        continue;
                    }
                    i0++;
                }
                i0 = 0;
                while (i0 < this.borderIdsB.size()) {
                    if (pos == ((Long) this.borderIdsB.get(i0)).longValue()) {
                        if (flushStart != i) {
                            writeText(parentElem, contentSource.substring(flushStart, i));
                            hasAttr = true;
                            flushStart = i;
                        }
                        writeRegionEnd(parentElem, 3, this.fieldNames.get(i0));
                        removeEntry(3, i0, false);
                        continue;
                    }
                    i0++;
                }
            }
            i++;
            pos += 1L;
        }
        if (flushStart != strLen) {
            this.lastCharFlag = oldValid;
            // In outputMode 2 with fieldHidden, only the trailing text is dropped. Text already
            // flushed before markers has been written.
            if ((this.outputMode == 2) && (this.fieldHidden)) {
                return hasAttr;
            }
            while ((flushStart < strLen) && (contentSource.charAt(flushStart) == 7)) {
                flushStart++;
            }
            if (flushStart < strLen) {
                int flag = writeText(parentElem, contentSource.substring(flushStart));
                // A writeText result of 2 is not counted as written text.
                hasAttr |= flag != 2;
            }
        }
        return hasAttr;
    }

    // 创建扩展
    public Element writeExtension(String path) {
        Element extElem = XmlBuilder.createChild(this.currentElement, "\u6269\u5C55", "u0051");
        Element toolElem = XmlBuilder.createChild(extElem, "\u8F6F\u4EF6\u540D\u79F0", "u0052");
        toolElem.addText("Example Suite");
        Element verElem = XmlBuilder.createChild(extElem, "\u8F6F\u4EF6\u7248\u672C", "u0053");
        verElem.addText("2013");
        Element contentElem = XmlBuilder.createChild(extElem, "\u6269\u5C55\u5185\u5BB9", "u0054");
        // An empty path is treated like null. The default path then depends on outputMode: 0, 2,
        // or any other value.
        if (path != null && path.length() > 0) {
            XmlBuilder.createChild(contentElem, "\u8DEF\u5F84", "u0065").addText(path);
        } else if (this.outputMode == 0) {
            XmlBuilder.createChild(contentElem, "\u8DEF\u5F84", "u0065").addText("\u7535\u5B50\u8868\u683C");
        } else if (this.outputMode == 2) {
            XmlBuilder.createChild(contentElem, "\u8DEF\u5F84", "u0065").addText("\u6F14\u793A\u6587\u7A3F");
        } else {
            XmlBuilder.createChild(contentElem, "\u8DEF\u5F84", "u0065").addText("\u6587\u5B57\u5904\u7406");
        }
        // Returns the content element for the caller to fill.
        return XmlBuilder.createChild(contentElem, "\u5185\u5BB9", "u0056");
    }

    // 边框类型
    protected void writeBorderStyle(Element fillElem, int pattern) {
        int useStyle = 2;
        int bandSpacing = -1;
        // Pattern 0 gives type 0. Patterns 3 and 17 keep type 2 with no dash. Every other pattern
        // gives type 1, with a dash only for 5 through 14.
        if (pattern != 0) {
            if ((pattern != 3) && (pattern != 17)) {
                switch (pattern) {
                    case 5:
                    case 6:
                        bandSpacing = 2;
                        break;
                    case 7:
                    case 8:
                        bandSpacing = 3;
                        break;
                    case 9:
                    case 10:
                        bandSpacing = 5;
                        break;
                    case 11:
                    case 12:
                        bandSpacing = 4;
                        break;
                    case 13:
                    case 14:
                        bandSpacing = 7;
                        break;
                    default:
                        break;
                }
                useStyle = 1;
            }
        } else {
            useStyle = 0;
        }
        if (useStyle >= 0 && useStyle < 6) {
            XmlBuilder.setAttribute(fillElem, "t0095", "\u7EBF\u578B", ExportConstants.LINE_TYPES[useStyle]);
        }
        if (bandSpacing >= 0 && bandSpacing < 8) {
            XmlBuilder.setAttribute(fillElem, "t0095", "\u865A\u5B9E", ExportConstants.DASH_TYPES[bandSpacing]);
        }
    }

    // 文本串
    protected void writeTextString(Element bodyElem, String sourceText) {
        Element txtElem = XmlBuilder.createChildWithAttributes(bodyElem, "文本串", "t0109", "标识符");
        XmlBuilder.setIdentifier(txtElem, sourceText);
    }

    // 底纹元素
    protected void writeShading(Element parentElem, AttributeSet2 tableAttrs, int type) {
        boolean enabled = false;
        Element fillElem = null;
        short[] params;
        // Type 1 reads paragraph shading into a t0066 fill; any other type reads character shading
        // into t0093. A null or empty parameter array writes nothing.
        if (type == 1) {
            params = this.styleManager.getParaShading(tableAttrs);

            if ((params != null) && (params.length > 0)) {
                enabled = true;

                fillElem = XmlBuilder.createChild(parentElem, "\u586B\u5145", "t0066");

            }
        } else {
            params = this.styleManager.getCharShading(tableAttrs);
            if ((params != null) && (params.length > 0)) {
                enabled = true;

                fillElem = XmlBuilder.createChild(parentElem, "\u586B\u5145", "t0093");
            }
        }

        if (enabled) {
            Element patternElem = XmlBuilder.createChildWithAttributes(fillElem, "图案",
                    "g0036",
                    "类型 图形引用 前景色 背景色");
            int pattern = this.styleManager.getShadingIndex(params);
            String patternName = ValueParser.patternName(pattern);
            if (patternName != null) {
                XmlBuilder.setAttribute(patternElem, "g0036", "类型", patternName);
            }
            // The foreground colour is written only for a pattern index above 0; the background is
            // always written.
            if (pattern > 0) {
                XmlBuilder.setAttribute(patternElem, "g0036", "前景色", ValueParser.colorToString(this.styleManager.getShadingForeground(params)));
            }
            XmlBuilder.setAttribute(patternElem, "g0036", "背景色", ValueParser.colorToString(this.styleManager.getShadingBackground(params)));
        }
    }

    // 正文的样式
    protected void writeSentenceProperties(Element parentElem, AttributeSet2 tableAttrs) {
        Element fontElem = XmlBuilder.createChildWithAttributes(parentElem, "句属性", "t0086", "式样引用");
        AttributeSet2 attrs = this.baseStyle;
        // The style reference is written only in outputMode 1, when based styles are allowed, the
        // attribute is present and the index is non-negative. Otherwise baseStyle is used.
        if ((this.outputMode == 1) && (!this.disableBasedStyle) && (AttributeUtil.hasAttribute(tableAttrs, -307, this.docContext2))) {
            int idx = this.styleManager.getBasedStyle(tableAttrs);
            if (idx > -1) {
                attrs = (AttributeSet2) this.docInfo.get(idx);
                // Each style index is wrapped once and cached in docInfo, so later calls reuse the
                // same attribute set.
                if (attrs == null) {
                    attrs = new ESimpleAttributeSet(this.styleManager.getStyle(idx));
                    this.docInfo.put(idx, attrs);
                }
                XmlBuilder.setAttribute(fontElem, "t0086",
                        "\u5F0F\u6837\u5F15\u7528", "id" + Integer.toString(idx));
            }
        }
        writeFontAttributes(fontElem, tableAttrs, attrs);
    }
}
