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
import emo.commonkit.FillPaintKit;
import emo.commonkit.font.FontInfo;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.commonkit.BitFlags;
import emo.interfaces.ss.CellAttrSource;
import emo.simpletext.model.ElementUtil;
import app.solid.PinYinInfo;
import text.chars.CharCodes;
import java.util.Stack;
import orge.dom4j.Document;
import orge.dom4j.io.EXMLWriter;
import orge.dom4j.io.OutputFormat;
import app.doc.util.ShortTableSearch;
import app.table.model.Table;
import app.solid.ListLevel;
import emo.commonkit.Units;
import emo.interfaces.ss.Worksheet;
import emo.doors.BasicRange;
import emo.fc.html.HtmlUtils;
import emo.interfaces.ss.CellModel;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.Text;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.WPStyleManager;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.SheetTableView;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ElementFactory;
import emo.wp.model.WPDocument;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Namespace;
import emo.simpletext.control.TextControl;
import emo.wp.pastelink.PasteLinkHandler;
import java.io.FileOutputStream;
import app.solid.BulletCellObject;
import app.util.StoragePaths;
import emo.commonkit.PictureStreamUtil;
import emo.main.MainControl;
import emo.wp.model.TextUtils2;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.pg.ActionInfo;
import emo.commonobj.pg.ColorScheme;
import emo.commonpg.PGRenderUtils;
import emo.doors.DoorsRegistry;
import emo.doors.info.DoorsInfoAccessor;
import emo.resource.object.PropertiesConstantsObj;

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
    protected int idCounter;
    private int elementCount = 0;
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
                Element e1 = XmlBuilder.addChild(paragraph, "\u53e5", "t0085");
                elementCount++;
                int[] revision = styleManager.getRevision(set);
                // A run gets plain properties when there is no revision data, or when
                // writeRevisions returns false.
                if (revision == null || !processRevisions_shape(e1, revision, set)) {
                    writeSentenceProperties(e1, set);
                }

                StringBuffer buffer = new StringBuffer();
                String eq = "eq \\o\\ac(";
                writeTextString(e1, eq);

                Element e2 = XmlBuilder.addChild(paragraph, "\u53e5", "t0085");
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
                    if (revision == null || !processRevisions_shape(e2, revision, attrs2)) {
                        writeSentenceProperties(e2, attrs2);
                    }
                } else {
                    if (revision == null || !processRevisions_shape(e2, revision, set)) {
                        writeSentenceProperties(e2, set);
                    }
                }
                writeTextString(e2, circle);

                eq = ",";
                buffer.append(eq);
                buffer.append(str);
                eq = ")";
                buffer.append(eq);
                Element e3 = XmlBuilder.addChild(paragraph, "\u53e5", "t0085");
                elementCount++;
                // In style 1 the text shrinks instead: 12 / 1.5 gives 8. A circleSize of 0 gives
                // an infinite float size, not an exception.
                if (styleManager.getCircledCharStyle(set) == 1) {
                    ESimpleAttributeSet attrs3 = new ESimpleAttributeSet(set, docContext2);
                    float circleSize = styleManager.getCircleSize(set);
                    float fs = fontSize / circleSize;
                    styleManager.setFontSize(attrs3, fs);
                    if (revision == null || !processRevisions_shape(e3, revision, attrs3)) {
                        writeSentenceProperties(e3, attrs3);
                    }
                } else {
                    if (revision == null || !processRevisions_shape(e3, revision, set)) {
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

                Element e1 = XmlBuilder.addChild(paragraph, "\u53e5", "t0085");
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
                if (revision == null || !processRevisions_shape(e1, revision, attrs)) {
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
            Element borderParent = XmlBuilder.addChild(parent, "\u8fb9\u6846", "t0137");
            if (border.hasLeftB && border.lbType != -1) {
                Element e1 = XmlBuilder.addChildWithAttributes(borderParent, "\u5de6", "u0057",
                        "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
                writeBorderLine(border.lbColor, border.lbType, border.lbWidth, e1);
            }
            if (border.hasTopB && border.tbType != -1) {
                Element e1 = XmlBuilder.addChildWithAttributes(borderParent, "\u4e0a", "u0058",
                        "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
                writeBorderLine(border.tbColor, border.tbType, border.tbWidth, e1);
            }
            if (border.hasRightB && border.rbType != -1) {
                Element e1 = XmlBuilder.addChildWithAttributes(borderParent, "\u53f3", "u0059",
                        "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
                writeBorderLine(border.rbColor, border.rbType, border.rbWidth, e1);
            }
            if (border.hasBottomB && border.bbType != -1) {
                Element e1 = XmlBuilder.addChildWithAttributes(borderParent, "\u4e0b", "u0060",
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
                Color extraColor = (extraColorObj != null) ? TableUtils.toColor(extraColorObj.intValue()) : null;
                Float extraWidthObj = (Float) sheet.getCellObjectForFC(203, 20);
                writeBorderLine(extraColor, extraType, (extraWidthObj != null) ? extraWidthObj.floatValue() : 0f,
                        XmlBuilder.addChildWithAttributes(borderParent, "\u5185\u90e8\u6a2a\u7ebf", "u0074",
                                "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"));
            }

            // inside vertical line
            Integer insideTypeObj = (Integer) sheet.getCellObjectForFC(203, 21);
            if (insideTypeObj != null && insideTypeObj.intValue() != -2) {
                int insideType = insideTypeObj;
                Integer insideColorObj = (Integer) sheet.getCellObjectForFC(203, 22);
                // defaultColor and defaultWidth are always null and 0 here, the same fallbacks the
                // horizontal line uses.
                Color insideColor = (insideColorObj != null) ? TableUtils.toColor(insideColorObj.intValue())
                        : defaultColor;
                Float insideWidthObj = (Float) sheet.getCellObjectForFC(203, 23);
                writeBorderLine(insideColor, insideType,
                        (insideWidthObj != null) ? insideWidthObj.floatValue() : defaultWidth,
                        XmlBuilder.addChildWithAttributes(borderParent, "\u5185\u90e8\u7ad6\u7ebf", "u0075",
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
                    borderIdsA.remove(index);
                    vector = borderNamesA;
                } else {
                    borderIdsB.remove(index);
                    vector = fieldNames;
                }
            } else if (isStart) {
                attrNames.remove(index);
                vector = altStarts;
            } else {
                attrValues.remove(index);
                vector = altEnds;
            }
        } else if (isStart) {
            // A bookmark start also drops its name, because bookmarkNames is indexed like
            // bookmarkStarts.
            bookmarkNames.remove(index);
            bookmarkStarts.remove(index);
            vector = bkNameList;
        } else {
            bookmarkEnds.remove(index);
            vector = bkIds;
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
            extraColor = (extraColorObj != null) ? TableUtils.toColor(extraColorObj.intValue()) : null;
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
            insideColor = (insideColorObj != null) ? TableUtils.toColor(insideColorObj.intValue()) : null;
            Float insideWidthObj = (Float) sheet.getCellObjectForFC(203, 23);
            insideWidth = (insideWidthObj != null) ? insideWidthObj.floatValue() : 0f;
        }

        // Children go in as left, top, right, bottom, then the two diagonals. The diagonals never
        // take an inside line and use only border or cellBorder.
        Element borderParent = XmlBuilder.addChild(parent, "\u8fb9\u6846", "t0152");

        // left
        if (border.hasLeftB && border.lbType != -1) {
            Element e1 = XmlBuilder.addChildWithAttributes(borderParent, "\u5de6", "u0057",
                    "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
            writeBorderLine(border.lbColor, border.lbType, border.lbWidth, e1);
        } else if (cellBorder != null) {
            // When v1 is non-zero or flag is set, the element is added even if no inside setting
            // was found, and the line then gets type -2, null color and width 0.
            if (v1 != 0 || flag) {
                writeBorderLine(insideColor, insideType, insideWidth,
                        XmlBuilder.addChildWithAttributes(borderParent, "\u5de6", "u0057",
                                "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"));
            } else if (cellBorder.hasLeftB && cellBorder.lbType != -2) {
                Element e1 = XmlBuilder.addChildWithAttributes(borderParent, "\u5de6", "u0057",
                        "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
                writeBorderLine(cellBorder.lbColor, cellBorder.lbType, cellBorder.lbWidth, e1);
            }
        }

        // top
        if (border.hasTopB && border.tbType != -1) {
            Element e1 = XmlBuilder.addChildWithAttributes(borderParent, "\u4e0a", "u0058",
                    "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
            writeBorderLine(border.tbColor, border.tbType, border.tbWidth, e1);
        } else if (cellBorder != null) {
            // Top follows the same rule as left but uses the horizontal inside line.
            if (v2 != 0 || flag) {
                writeBorderLine(extraColor, extraType, extraWidth,
                        XmlBuilder.addChildWithAttributes(borderParent, "\u4e0a", "u0058",
                                "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"));
            } else if (cellBorder.hasTopB && cellBorder.tbType != -2) {
                Element e1 = XmlBuilder.addChildWithAttributes(borderParent, "\u4e0a", "u0058",
                        "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
                writeBorderLine(cellBorder.tbColor, cellBorder.tbType, cellBorder.tbWidth, e1);
            }
        }

        // right
        if (border.hasRightB && border.rbType != -1) {
            Element e1 = XmlBuilder.addChildWithAttributes(borderParent, "\u53f3", "u0059",
                    "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
            writeBorderLine(border.rbColor, border.rbType, border.rbWidth, e1);
        } else if (cellBorder != null) {
            // Right takes the inside line when v5 differs from v3, or when flag is set.
            if (v5 != v3 || flag) {
                writeBorderLine(insideColor, insideType, insideWidth,
                        XmlBuilder.addChildWithAttributes(borderParent, "\u53f3", "u0059",
                                "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"));
            } else if (cellBorder.hasRightB && cellBorder.rbType != -2) {
                Element e1 = XmlBuilder.addChildWithAttributes(borderParent, "\u53f3", "u0059",
                        "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
                writeBorderLine(cellBorder.rbColor, cellBorder.rbType, cellBorder.rbWidth, e1);
            }
        }

        // bottom
        if (border.hasBottomB && border.bbType != -1) {
            Element e1 = XmlBuilder.addChildWithAttributes(borderParent, "\u4e0b", "u0060",
                    "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
            writeBorderLine(border.bbColor, border.bbType, border.bbWidth, e1);
        } else if (cellBorder != null) {
            // Bottom takes the horizontal inside line when v6 differs from v4, or when flag is
            // set.
            if (v6 != v4 || flag) {
                writeBorderLine(extraColor, extraType, extraWidth,
                        XmlBuilder.addChildWithAttributes(borderParent, "\u4e0b", "u0060",
                                "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"));
            } else if (cellBorder.hasBottomB && cellBorder.bbType != -2) {
                Element e1 = XmlBuilder.addChildWithAttributes(borderParent, "\u4e0b", "u0060",
                        "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
                writeBorderLine(cellBorder.bbColor, cellBorder.bbType, cellBorder.bbWidth, e1);
            }
        }

        // diagonal 1
        if (border.hasLTopB && border.ltbType != -1) {
            Element e1 = XmlBuilder.addChildWithAttributes(borderParent, "\u5bf9\u89d2\u7ebf1", "u0061",
                    "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
            writeBorderLine(border.ltbColor, border.ltbType, border.ltbWidth, e1);
        } else if (cellBorder != null && cellBorder.hasLTopB && cellBorder.ltbType != -2) {
            Element e1 = XmlBuilder.addChildWithAttributes(borderParent, "\u5bf9\u89d2\u7ebf1", "u0061",
                    "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
            writeBorderLine(cellBorder.ltbColor, cellBorder.ltbType, cellBorder.ltbWidth, e1);
        }

        // diagonal 2
        if (border.hasRTopB && border.rtbType != -1) {
            Element e1 = XmlBuilder.addChildWithAttributes(borderParent, "\u5bf9\u89d2\u7ebf2", "u0062",
                    "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
            writeBorderLine(border.rtbColor, border.rtbType, border.rtbWidth, e1);
        } else if (cellBorder != null && cellBorder.hasRTopB && cellBorder.rtbType != -2) {
            Element e1 = XmlBuilder.addChildWithAttributes(borderParent, "\u5bf9\u89d2\u7ebf2", "u0062",
                    "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71");
            writeBorderLine(cellBorder.rtbColor, cellBorder.rtbType, cellBorder.rtbWidth, e1);
        }
    }

    /**
     * Adds a field start element with the given type and lock attributes to parent.
     */
    private void writeFieldLock(Element parent, String type, boolean flag) {
        Element e1 = XmlBuilder.addChildWithAttributes(parent, "\u57df\u5f00\u59cb", "t0079", "\u7c7b\u578b \u9501\u5b9a");
        XmlBuilder.setAttribute(e1, "t0079", "\u7c7b\u578b", type);
        String[] booleanValues = ExportConstants.BOOLEAN_VALUES;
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
         Element fontElement = XmlBuilder.addChildWithAttributes(output, "字体", "t0088", "西文字体引用 中文字体引用 特殊字体引用 西文绘制 字号 相对字号 颜色");
         boolean anyFontAttr = false;

         String formatted;
         if (AttributeUtil.hasAttr(attrIds, 106)) {
            formatted = this.styleManager.getLatinNameForFC(charAttrs);
            XmlBuilder.setAttribute(fontElement, "t0088", "西文字体引用", this.registerFont(formatted));
            anyFontAttr = true;
         }

         if (AttributeUtil.hasAttr(attrIds, 107)) {
            formatted = this.styleManager.getAsiaNameForFC(charAttrs);
            XmlBuilder.setAttribute(fontElement, "t0088", "中文字体引用", this.registerFont(formatted));
            anyFontAttr = true;
         }

         if (AttributeUtil.hasAttr(attrIds, 109)) {
            formatted = this.styleManager.getReplaceFontName(charAttrs);
            // An invalid replacement font name is skipped without setting anyFontAttr, so it alone
            // cannot keep the font element.
            if (FontUtil.isValidFontName(formatted)) {
               XmlBuilder.setAttribute(fontElement, "t0088", "特殊字体引用", this.registerFont(formatted));
               anyFontAttr = true;
            }
         }

         if (AttributeUtil.hasAttr(attrIds, -58)) {
            // The flag is inverted: a far-east script run is written as "false".
            formatted = this.styleManager.isFarEastScript(charAttrs)?"false":"true";
            XmlBuilder.setAttribute(fontElement, "t0088", "西文绘制", formatted);
            anyFontAttr = true;
         }

         if (AttributeUtil.hasAttr(attrIds, -304)) {
            XmlBuilder.setAttribute(fontElement, "t0088", "字号", String.valueOf(this.styleManager.getFontSize(charAttrs)));
            anyFontAttr = true;
         }

         // In outputMode 2 the color comes from resolveTextColor whenever -303 or -7 is defined. A
         // null result writes nothing and does not count toward keeping the font element.
         if(this.outputMode == 2&&(AttributeUtil.hasAttribute(charAttrs, -303, docContext2) || AttributeUtil.hasAttribute(charAttrs, -7, docContext2))){
            Color textColor = resolveTextColor(charAttrs, otherAttrs,false);
            if(textColor != null){
               formatted = ValueParser.colorToString(textColor);
               XmlBuilder.setAttribute(fontElement, "t0088", "颜色", formatted);
               anyFontAttr = true;
            }
         }else if (AttributeUtil.hasAttr(attrIds, -303)) {
            formatted = ValueParser.colorToString(this.styleManager.getFontColor(charAttrs));
            XmlBuilder.setAttribute(fontElement, "t0088", "颜色", formatted);
            anyFontAttr = true;
         } else if (this.outputMode == 0 && this.hasPreviousRun) {
            formatted = ValueParser.colorToString(Color.BLUE);
            XmlBuilder.setAttribute(fontElement, "t0088", "颜色", formatted);
            anyFontAttr = true;
         }

         if (!anyFontAttr) {
            fontElement.detach();
         }

         if (AttributeUtil.hasAttr(attrIds, -306)) {
            XmlBuilder.setBooleanAttribute(output, "粗体", "t0089", "值", this.styleManager.isBold(charAttrs));
         }

         if (AttributeUtil.hasAttr(attrIds, -305)) {
            XmlBuilder.setBooleanAttribute(output, "斜体", "t0090", "值", this.styleManager.isItalic(charAttrs));
         }

         if (AttributeUtil.hasAttr(attrIds, -287)) {
            Element highlightElement = XmlBuilder.addChildWithAttributes(output, "突出显示", "t0091", "颜色");
            formatted = ValueParser.colorToString(this.styleManager.getHighlightColor(charAttrs));
            XmlBuilder.setAttribute(highlightElement, "t0091", "颜色", formatted);
         }
         // Borders and shading are written for every run, whatever attribute ids charAttrs holds.
         writeBorders(output, charAttrs, 2);
         writeShading(output, charAttrs, 2);

         if (AttributeUtil.hasAttr(attrIds, -298)) {
            Element strikeElement = XmlBuilder.addChildWithAttributes(output, "删除线", "t0094", "类型");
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
         if (AttributeUtil.hasAttr(attrIds, -301)) {
            underlineElement = XmlBuilder.addChildWithAttributes(output, "下划线", "t0095", "线型 虚实 颜色 字下划线");
            underlineType = this.styleManager.getUnderlineType(charAttrs);
            // Underline types outside 0..17 write no line style, but the 下划线 element is still
            // added.
            if (underlineType >= 0 && underlineType < 18) {
               this.writeBorderStyle(underlineElement, underlineType);
            }

            if(this.outputMode == 2&&(AttributeUtil.hasAttribute(charAttrs, -299, docContext2) || AttributeUtil.hasAttribute(charAttrs, -266, docContext2))){
               Color underlineColor = resolveTextColor(charAttrs, otherAttrs,true);
               if(underlineColor != null){
                  formatted = ValueParser.colorToString(underlineColor);
                  XmlBuilder.setAttribute(underlineElement, "t0095", "颜色", formatted);
               }
            }else if (AttributeUtil.hasAttr(attrIds, -299)) {
               formatted = ValueParser.colorToString(this.styleManager.getUnderlineColor(charAttrs));
               XmlBuilder.setAttribute(underlineElement, "t0095", "颜色", formatted);
            }

            // Type 1 additionally marks 字下划线 as true.
            if (underlineType == 1) {
               XmlBuilder.setAttribute(underlineElement, "t0095", "字下划线", "true");
            }
         }else if(AttributeUtil.hasAttr(attrIds, -299)||AttributeUtil.hasAttr(attrIds, -266)) {
            // Only the underline color is set here, so the line type comes from otherAttrs
            underlineElement = XmlBuilder.addChildWithAttributes(output, "下划线", "t0095", "线型 虚实 颜色 字下划线");
            underlineType = this.styleManager.getUnderlineType(otherAttrs);
            if (underlineType >= 0 && underlineType < 18) {
               this.writeBorderStyle(underlineElement, underlineType);
            }

            // Reaching this branch means -299 or -266 is in the id list. So in outputMode 2 the
            // color is always resolved, with no defined-check as in the first branch.
            if(this.outputMode == 2){
               Color underlineColor = resolveTextColor(charAttrs, otherAttrs,true);
               if(underlineColor != null){
                  formatted = ValueParser.colorToString(underlineColor);
                  XmlBuilder.setAttribute(underlineElement, "t0095", "颜色", formatted);
               }
            }else if(AttributeUtil.hasAttr(attrIds, -299)){
               formatted = ValueParser.colorToString(this.styleManager.getUnderlineColor(charAttrs));
               XmlBuilder.setAttribute(underlineElement, "t0095", "颜色", formatted);
            }

            if (underlineType == 1) {
               XmlBuilder.setAttribute(underlineElement, "t0095", "字下划线", "true");
            }
         }else if (this.outputMode == 0 && this.hasPreviousRun) {
            underlineElement = XmlBuilder.addChildWithAttributes(output, "下划线", "t0095", "线型 虚实 颜色 字下划线");
            XmlBuilder.setAttribute(underlineElement, "t0095", "线型", ExportConstants.underlineTypes[1]);
            XmlBuilder.setAttribute(underlineElement, "t0095", "颜色", "auto");
         }

         if (AttributeUtil.hasAttr(attrIds, -279)) {
            Element emphasisElement = XmlBuilder.addChildWithAttributes(output, "着重号", "t0096", "类型 字着重号");
            int emphasisMark = this.styleManager.hasEmphasisMark(charAttrs);
            if (emphasisMark < 0 || emphasisMark > 1) {
               emphasisMark = 0;
            }

            XmlBuilder.setAttribute(emphasisElement, "t0096", "类型", ExportConstants.emphasisTypes[emphasisMark]);
         }

         if (AttributeUtil.hasAttr(attrIds, -294)) {
            XmlBuilder.setBooleanAttribute(output, "隐藏文字", "t0097", "值", this.styleManager.isHidden(charAttrs));
         }

         // The decoration in charAttrs is paired with the one in otherAttrs to pick which of 空心,
         // 阴影 and 浮雕 to write. For example, own type 2 with other type 1 writes 空心 true and 阴影
         // false, while own type 1 with other type 2 writes the reverse.
         if (AttributeUtil.hasAttr(attrIds, -296)) {
            // Hollow, shadow and relief are written against the decoration found in otherAttrs
            short[] otherAttrIds = otherAttrs.getAttributes(this.docContext2);
            int decorationType = this.styleManager.getDecorateType(charAttrs);
            int otherDecorationType;
            if (decorationType == 2) {
               if (AttributeUtil.hasAttr(otherAttrIds, -296)) {
                  otherDecorationType = this.styleManager.getDecorateType(otherAttrs);
                  if (otherDecorationType == 1) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", true);
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", false);
                  } else if (otherDecorationType == 3) {
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", false);
                  } else if (otherDecorationType == 8 || otherDecorationType == 4) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", true);
                     XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[2]);
                  } else {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", true);
                  }
               } else {
                  XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", true);
               }
            } else if (decorationType == 1) {
               if (AttributeUtil.hasAttr(otherAttrIds, -296)) {
                  otherDecorationType = this.styleManager.getDecorateType(otherAttrs);
                  if (otherDecorationType == 2) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", false);
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", true);
                  } else if (otherDecorationType == 3) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", false);
                  } else {
                     if (otherDecorationType == 8 || otherDecorationType == 4) {
                        XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[2]);
                     }
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", true);
                  }
               } else {
                  XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", true);
               }
            } else if (decorationType == 3) {
               // Unlike the sibling branches, this one checks otherAttrs with hasAttribute rather
               // than the containsAttr id list, so the two tests may disagree for the same
               // otherAttrs.
               if (!AttributeUtil.hasAttribute(otherAttrs, -296, this.docContext2)) {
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
                     XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[2]);
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", true);
                  } else {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", true);
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", true);
                  }
               }
            } else if (decorationType == 8) {
               if (AttributeUtil.hasAttr(otherAttrIds, -296)) {
                  otherDecorationType = this.styleManager.getDecorateType(otherAttrs);
                  if (otherDecorationType == 2) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", false);
                     XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[1]);
                  } else if (otherDecorationType == 1) {
                     XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[1]);
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", false);
                  } else if (otherDecorationType == 3) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", false);
                     XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[1]);
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", false);
                  } else {
                     XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[1]);
                  }
               } else {
                  XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[1]);
               }
            } else if (decorationType == 4) {
               if (AttributeUtil.hasAttr(otherAttrIds, -296)) {
                  otherDecorationType = this.styleManager.getDecorateType(otherAttrs);
                  if (otherDecorationType == 2) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", false);
                     XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[0]);
                  } else if (otherDecorationType == 1) {
                     XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[0]);
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", false);
                  } else if (otherDecorationType == 3) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", false);
                     XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[0]);
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", false);
                  } else {
                     XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[0]);
                  }
               } else {
                  XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[0]);
               }
            } else if (AttributeUtil.hasAttr(otherAttrIds, -296)) {
               otherDecorationType = this.styleManager.getDecorateType(otherAttrs);
               if (otherDecorationType == 2) {
                  XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", false);
               } else if (otherDecorationType == 1) {
                  XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", false);
               } else if (otherDecorationType == 3) {
                  XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", false);
                  XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", false);
               } else if (otherDecorationType == 8 || otherDecorationType == 4) {
                  XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[2]);
               }
            }
         }

         if (AttributeUtil.hasAttr(attrIds, -295)) {
            int capsType = this.styleManager.getCapsType(charAttrs);
            if (capsType < 0 || capsType > 2) {
               capsType = 0;
            }

            Element capsElement = XmlBuilder.addChildWithAttributes(output, "醒目字体", "t0101", "类型");
            XmlBuilder.setAttribute(capsElement, "t0101", "类型", ExportConstants.capsTypes[capsType]);
         }

         if (AttributeUtil.hasAttr(attrIds, -292)) {
            int positionType = this.styleManager.getCharPositionType(charAttrs);
            float position = this.styleManager.getCharPosition(charAttrs);
            float signedPosition = position;
            // Position type 2 is written as a negative offset, followed by a fixed " 100". For
            // example, position 3.0 with type 2 gives "-3.0 100".
            if (positionType == 2) {
               signedPosition = -position;
            }

            Element positionElement = XmlBuilder.addChild(output, "位置", "t0102");
            XmlBuilder.setText(positionElement, Float.toString(signedPosition) + " 100");
         }

         if (AttributeUtil.hasAttr(attrIds, -290)) {
            Element zoomElement = XmlBuilder.addChild(output, "缩放", "t0103");
            // The zoom factor is scaled to a percent and truncated toward zero, so 0.955 is
            // written as 95.
            int zoomPercent = (int)(this.styleManager.getCharZoom(charAttrs) * 100.0F);
            XmlBuilder.setText(zoomElement, Integer.toString(zoomPercent));
         }

         if (AttributeUtil.hasAttr(attrIds, -293)) {
            int spaceType = this.styleManager.getCharSpaceType(charAttrs);
            float space = this.styleManager.getCharSpace(charAttrs);
            float signedSpace = space;
            // Spacing type 2 is written as negative spacing, for example 1.5 becomes "-1.5".
            if (spaceType == 2) {
               signedSpace = -space;
            }

            Element spaceElement = XmlBuilder.addChild(output, "字符间距", "t0104");
            XmlBuilder.setText(spaceElement, Float.toString(signedSpace));
         }

         if (AttributeUtil.hasAttr(attrIds, -288)) {
            Element autoSpaceElement = XmlBuilder.addChild(output, "调整字间距", "t0105");
            XmlBuilder.setText(autoSpaceElement, Float.toString(this.styleManager.getAutoSpaceFontSize(charAttrs)));
         }

         if (AttributeUtil.hasAttr(attrIds, -289)) {
            XmlBuilder.setBooleanAttribute(output, "字符对齐网格", "t0106", "值", this.styleManager.isCharSnapToGrid(charAttrs));
         }

         if (AttributeUtil.hasAttr(attrIds, -297)) {
            Element scriptElement = XmlBuilder.addChildWithAttributes(output, "上下标", "t0205", "值");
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
            if (this.outputMode == 2 && AttributeUtil.hasAttr(attrIds, -7)) {
               int colorScheme = this.styleManager.getFontColorScheme(charAttrs);
               if (colorScheme >= 0 && colorScheme <= 7) {
                  if (this.cellElement == null) {
                     this.cellElement = this.writeExtension("简报制作样式中的颜色索引");
                  }

                  Element sentenceElement = XmlBuilder.addChildWithAttributes(this.cellElement, "句属性", "w0027", "引用 序号");
                  XmlBuilder.setAttribute(sentenceElement, "w0027", "引用", this.langCode);
                  Element colorElement = XmlBuilder.addChildWithAttributes(sentenceElement, "颜色索引", "w0030", "值");
                  XmlBuilder.setAttribute(colorElement, "w0030", "值", Integer.toString(colorScheme));
               }
            }
         } else if (this.outputMode == 1 || this.outputMode == 2) {
            // 标识符 numbering depends on call order across runs. An explicit id from -489 is
            // recorded in cellFormats. Otherwise bracketIdCounter advances when the bracket type
            // changes and then skips any id already recorded. Example: the counter is at 2, the
            // type changes, and 3 was recorded earlier, so the id written is 4.
            if(this.styleManager.getDoubleline(charAttrs)>0) {
               Element doublelineElement = XmlBuilder.addChildWithAttributes(output, "双行合一", "t0214", "标识符 前置字符 后置字符");
               int kuoHaoType = this.styleManager.getKuoHaoType(charAttrs);
               if (AttributeUtil.hasAttr(attrIds, -489)) {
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
               if (AttributeUtil.hasAttr(charAttrs.getOtherAttr(), 16428)) {
                  short adjustWidth = this.styleManager.getTextAdjustWidth(charAttrs);
                  if (adjustWidth > 0) {
                     // Created with no parent. It is only attached, at the add below, when a
                     // sentence element is written for this run.
                     adjustWidthElement = XmlBuilder.addChildWithAttributes((Element)null, "调整宽度", "w0029", "标识符 宽度");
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

                  Element sentenceAttributesElement = XmlBuilder.addChildWithAttributes(this.bodyElement2, "句属性", "w0027", "引用 序号");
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
               if (AttributeUtil.hasAttr(attrIds, -7)) {
                  int colorScheme = this.styleManager.getFontColorScheme(charAttrs);
                  // Only scheme indexes 0..7 are exported. Any other value writes no sentence
                  // element for this run.
                  if (colorScheme >= 0 && colorScheme <= 7) {
                     colorIndexElement = XmlBuilder
                        .addChildWithAttributes((Element)null, "颜色索引", "w0030", "值");
                     XmlBuilder.setAttribute(colorIndexElement, "w0030", "值", Integer.toString(colorScheme));
                     hasSentenceAttr = true;
                  }
               }

               if (hasSentenceAttr) {
                  if (this.bodyElement2 == null) {
                     this.bodyElement2 = this.writeExtension((String)null);
                  }

                  Element sentenceAttributesElement = XmlBuilder.addChildWithAttributes(this.bodyElement2, "句属性", "w0027", "引用 序号");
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

    private Vector<String> attrValues = new Vector<>();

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
            countElem = XmlBuilder.addChild(countElem, "批注集", "t0014");
            long docEnd = this.docContext2.getAreaEndOffset(0L);
            altStarts = new Vector();
            altEnds = new Vector();
            attrNames = new Vector();
            attrValues = new Vector();
            int commentIndex = 0;

            for (int index = 0, total = comments.length; index < total; index++) {
                if (comments[index] != null) {
                    ShapeObject shape = (ShapeObject) comments[index];
                    String timeStamp = BookmarkSupport.formatLong(shape.getWpCommentTimeByPointer());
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

                            Element commentElem = XmlBuilder.addChildWithAttributes(countElem, "批注", "t0015",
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
            Element bkElem = XmlBuilder.addChildWithAttributes(this.bookmarkContainer, "\u4e66\u7b7e", "u0028", "\u540d\u79f0");
            XmlBuilder.setAttribute(bkElem, "u0028", "\u540d\u79f0", name);
            Element positionElem = XmlBuilder.addChildWithAttributes(bkElem, "文本位置", "u0029", "区域引用");
            XmlBuilder.setAttribute(positionElem, "t", "区域引用", id);
        }
    }

    protected void writeDraftSettings(Element nodeElem, AttributeSet2 styleAttrs, int direction) {
        int typeVal = this.styleManager.getDraftType(styleAttrs);
        if (typeVal == 1 || typeVal == 2) {
            Element draftElem = XmlBuilder.addChildWithAttributes(nodeElem, "\u7a3f\u7eb8\u8bbe\u7f6e", "t0211",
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
        Element linkElem = XmlBuilder.addChildWithAttributes(parentElement,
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
                                writeTextRun(parentElem, contentSource.substring(flushStart, i));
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
                                writeTextRun(parentElem, contentSource.substring(flushStart, i));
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
                            writeTextRun(parentElem, contentSource.substring(flushStart, i));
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
                            writeTextRun(parentElem, contentSource.substring(flushStart, i));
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
                            writeTextRun(parentElem, contentSource.substring(flushStart, i));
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
                            writeTextRun(parentElem, contentSource.substring(flushStart, i));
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
                int flag = writeTextRun(parentElem, contentSource.substring(flushStart));
                // A writeText result of 2 is not counted as written text.
                hasAttr |= flag != 2;
            }
        }
        return hasAttr;
    }

    // 创建扩展
    public Element writeExtension(String path) {
        Element extElem = XmlBuilder.addChild(this.currentElement, "\u6269\u5C55", "u0051");
        Element toolElem = XmlBuilder.addChild(extElem, "\u8F6F\u4EF6\u540D\u79F0", "u0052");
        toolElem.addText("Example Suite");
        Element verElem = XmlBuilder.addChild(extElem, "\u8F6F\u4EF6\u7248\u672C", "u0053");
        verElem.addText("2013");
        Element contentElem = XmlBuilder.addChild(extElem, "\u6269\u5C55\u5185\u5BB9", "u0054");
        // An empty path is treated like null. The default path then depends on outputMode: 0, 2,
        // or any other value.
        if (path != null && path.length() > 0) {
            XmlBuilder.addChild(contentElem, "\u8DEF\u5F84", "u0065").addText(path);
        } else if (this.outputMode == 0) {
            XmlBuilder.addChild(contentElem, "\u8DEF\u5F84", "u0065").addText("\u7535\u5B50\u8868\u683C");
        } else if (this.outputMode == 2) {
            XmlBuilder.addChild(contentElem, "\u8DEF\u5F84", "u0065").addText("\u6F14\u793A\u6587\u7A3F");
        } else {
            XmlBuilder.addChild(contentElem, "\u8DEF\u5F84", "u0065").addText("\u6587\u5B57\u5904\u7406");
        }
        // Returns the content element for the caller to fill.
        return XmlBuilder.addChild(contentElem, "\u5185\u5BB9", "u0056");
    }

    // 边框类型
    /**
     * One side of a border: its line type and dash from the border type (as writeBorderStyle maps
     * them), its width, and its colour ("auto" without one).
     */
    protected void writeBorderLine(Color color, int type, float width, Element element) {
        writeBorderStyle(element, type);
        XmlBuilder.setAttribute(element, "u", "\u5bbd\u5ea6", Float.toString(width));
        XmlBuilder.setAttribute(element, "u", "\u989c\u8272", color == null ? "auto" : ValueParser.colorToString(color));
    }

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
        Element txtElem = XmlBuilder.addChildWithAttributes(bodyElem, "文本串", "t0109", "标识符");
        XmlBuilder.setText(txtElem, sourceText);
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

                fillElem = XmlBuilder.addChild(parentElem, "\u586B\u5145", "t0066");

            }
        } else {
            params = this.styleManager.getCharShading(tableAttrs);
            if ((params != null) && (params.length > 0)) {
                enabled = true;

                fillElem = XmlBuilder.addChild(parentElem, "\u586B\u5145", "t0093");
            }
        }

        if (enabled) {
            Element patternElem = XmlBuilder.addChildWithAttributes(fillElem, "图案",
                    "g0036",
                    "类型 图形引用 前景色 背景色");
            int pattern = this.styleManager.getShadingIndex(params);
            String patternName = ValueParser.getPatternName(pattern);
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
        Element fontElem = XmlBuilder.addChildWithAttributes(parentElem, "句属性", "t0086", "式样引用");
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

	protected Vector<Boolean> lineFlags;

	private CellAttrSource sheetRef;

	protected SharedAttrLib docContext;

	protected boolean fieldsEnabled;

	private int bkCounter;

	private int bnCounter;

	protected int[] autoArray;

	protected Element equationElement;

	private Vector<Long> linkStarts;

	private int attrCounter;

	private Vector<String> linkTexts;

	private IntList linkModes;

	private boolean isLink;

	private boolean isEq;

	protected String currentStyle;

	private IntList bookObj;

	private Vector<String> commentNames;

	private Vector<String> commentIds;

	private boolean isFirstRun;

	private boolean isFirstCell;

	private int revisionCounter;

	protected DoorsSheet docTable;

	private IntList bnIndexSet;

	protected int keepColumns;

	private Element eqInsideFieldTag;

	private String fileLinkPath;

	private int lastCellIndex;

	protected AttributeSet2 baseFormat;

	private int charOffset;

	private boolean inObject;

	protected boolean emitEmpty;

	protected Vector<Long> itemOffsets;

	protected Document document;

	protected IntList itemObjects;

	protected Element rootElement;

	protected IntList mergedCells;

	protected Vector<Boolean> boolFlags;

	protected int lineNumbers;

	protected int fieldDepth;

	protected CommentField currentItem;

	protected Vector<CommentField> itemList;

	protected Vector<Long> bookmarkOffsets;

	protected IntList lineTail;

	protected IntList lineSeq;

	protected Stack<FormatUtil> stateStack = new Stack<FormatUtil>();

	private int[] attrBuffer = new int[3];

	private Vector<String> fontNames = new Vector<String>();

	private Vector<FontInfo> fontList = new Vector<FontInfo>();

	protected ESimpleAttributeSet defaultRunAttrs;

	private long lastOffset;

	protected EXMLWriter xmlWriter;

	private int currentPos;

	protected DoorsWorkbook docSource;

	protected String language;

	protected Element dataRoot;

	protected Element hyperlinkParent;

	protected Element colorElement;

	protected Element rootElement2;

	protected ShapeXmlWriter sheetStyleWriter;

	public boolean forceRebuild = false;

	protected Element fontParent;

	protected Element autoNumberSet;

	protected Element extensionElement;


	public BaseExporter(int productType, DoorsWorkbook wb)
	{
		short[] emptyAttrs;
		defaultRunAttrs = new ESimpleAttributeSet(emptyAttrs = CharCodes.emptyShorts);
		baseStyle = new ESimpleAttributeSet(emptyAttrs);
		linkIndex = 0;
		lastOffset = -1L;

		// If the output format cannot be set, the exception is swallowed and the writer keeps its
		// defaults.
		try
		{
			xmlWriter = new EXMLWriter();
			OutputFormat format = xmlWriter.getOutputFormat();
			format.setNewlines(false); //是否在每个元素后加换行
			format.setEncoding("UTF-8");
			format.setTrimText(false); // 不允许去掉连续的回车
		}
		catch (Exception ex)
		{
		}

		this.cellFormats = new IntList();
		this.currentPos = -1;
		this.objectList = new ArrayList<ShapeObject>();
		this.rangeList = new Vector<int[]>();
		this.cellIndexMap = new IntList();
		this.fontIndex = 1;

		this.docSource = wb;

		setProductType(productType);
		this.language = "cn";

		// The document and rootElement must exist before the metadata and the child sets below are
		// attached to them.
		createDocument();

		// The cache is static and shared, so it is built only by the first writer.
		if (BitFlags.cache == null)
		{
			BitFlags.initCache();
		}

		dataRoot = writeMetadata(rootElement);

		bookmarkContainer = XmlBuilder.addChild(rootElement, "书签集", "u0027");
		this.hyperlinkParent = XmlBuilder.addChild(rootElement, "链接集", "u0031");
		this.colorElement = XmlBuilder.addChild(rootElement, "式样集", "u0039");
		colorParent = XmlBuilder.addChild(rootElement, "对象集", "u0033");

		// The user-data nodes exist only for product type 1. Otherwise rootElement2 stays null
		// when it is passed to the shape writer.
		if(productType == 1)
		{
			currentElement = XmlBuilder.addChild(rootElement, "用户数据集", "u0068");
			rootElement2 = XmlBuilder.addChildWithAttributes(currentElement, "用户数据", "u0069", "schema \u6587\u4ef6\u540d");
		}

		this.sheetStyleWriter = new ShapeXmlWriter(this, colorParent, rootElement2);
		forceRebuild = false;

		// These sets are children of colorElement, so they must be created after it.
		this.fontParent = XmlBuilder.addChild(this.colorElement, "字体集", "u0040");
		autoNumberSet = XmlBuilder.addChild(this.colorElement, "自动编号集", "u0042");
		// Created with a null parent, so this element is not attached to rootElement here.
		extensionElement = XmlBuilder.addChild(null, "扩展区", "u0050");

	}


	/**
	 * Tests run in a fixed order and mix exact and prefix matches, so the first match wins.
	 * Reordering can change results where one prefix covers another name. Returns null when
	 * nothing matches.
	 */
	private String mapStyleName(String name)
	{
		String str = ExportConstants.sourceStyleNames[0];
		if (name.equals(str))
		{
			return ExportConstants.targetStyleNames[0];
		}

		String str2 = ExportConstants.sourceStyleNames[1];
		if (name.equals(str2))
		{
			return ExportConstants.targetStyleNames[1];
		}

		String str3 = ExportConstants.sourceStyleNames[2];
		if (name.equals(str3))
		{
			return ExportConstants.targetStyleNames[2];
		}

		String str4 = ExportConstants.sourceStyleNames[3];
		if (name.equals(str4))
		{
			return ExportConstants.targetStyleNames[3];
		}

		String str5 = ExportConstants.sourceStyleNames[4];
		if (name.startsWith(str5))
		{
			str5 = ExportConstants.targetStyleNames[4];
			return str5;
		}

		String str6 = ExportConstants.sourceStyleNames[5];
		if (name.equals(str6))
		{
			return ExportConstants.targetStyleNames[5];
		}

		String str7 = ExportConstants.sourceStyleNames[6];
		if (name.equals(str7))
		{
			return ExportConstants.targetStyleNames[6];
		}

		String str8 = ExportConstants.sourceStyleNames[7];
		if (name.equals(str8))
		{
			return ExportConstants.targetStyleNames[7];
		}

		String str9 = ExportConstants.sourceStyleNames[8];
		if (name.equals(str9))
		{
			return ExportConstants.targetStyleNames[8];
		}

		String str10 = ExportConstants.sourceStyleNames[9];
		if (name.startsWith(str10))
		{
			return ExportConstants.targetStyleNames[9];
		}

		String str11 = ExportConstants.sourceStyleNames[10];
		if (name.startsWith(str11))
		{
			// Appends the name from its eighth character on. A nine-character name adds its last
			// two characters.
			return ExportConstants.targetStyleNames[10] + name.substring(7);
		}

		String str12 = ExportConstants.sourceStyleNames[11];
		if (name.equals(str12))
		{
			return ExportConstants.targetStyleNames[11];
		}

		String str13 = ExportConstants.sourceStyleNames[12];
		if (name.startsWith(str13))
		{
			return ExportConstants.targetStyleNames[12];
		}

		String str14 = ExportConstants.sourceStyleNames[13];
		if (name.startsWith(str14))
		{
			return ExportConstants.targetStyleNames[13];
		}

		String str15 = ExportConstants.sourceStyleNames[14];
		if (name.startsWith(str15))
		{
			return ExportConstants.targetStyleNames[14];
		}

		String str16 = ExportConstants.sourceStyleNames[15];
		if (name.startsWith(str16))
		{
			return ExportConstants.targetStyleNames[15];
		}

		String str17 = ExportConstants.sourceStyleNames[16];
		if (name.startsWith(str17))
		{
			return ExportConstants.targetStyleNames[16];
		}

		String str18 = ExportConstants.sourceStyleNames[17];
		if (name.startsWith(str18))
		{
			return ExportConstants.targetStyleNames[17];
		}

		String str19 = ExportConstants.sourceStyleNames[18];
		if (name.startsWith(str19))
		{
			return ExportConstants.targetStyleNames[18];
		}

		String str20 = ExportConstants.sourceStyleNames[19];
		if (name.startsWith(str20))
		{
			return ExportConstants.targetStyleNames[19];
		}

		String str21 = ExportConstants.sourceStyleNames[20];
		if (name.startsWith(str21))
		{
			return ExportConstants.targetStyleNames[20];
		}

		String str22 = ExportConstants.sourceStyleNames[21];
		if (name.startsWith(str22))
		{
			return ExportConstants.targetStyleNames[21];
		}

		String str23 = ExportConstants.sourceStyleNames[22];
		if (name.startsWith(str23))
		{
			return ExportConstants.targetStyleNames[22];
		}

		String str24 = ExportConstants.sourceStyleNames[23];
		if (name.startsWith(str24))
		{
			return ExportConstants.targetStyleNames[23];
		}

		String str25 = ExportConstants.sourceStyleNames[24];
		if (name.startsWith(str25))
		{
			return ExportConstants.targetStyleNames[24];
		}

		String str26 = ExportConstants.sourceStyleNames[25];
		if (name.startsWith(str26))
		{
			return ExportConstants.targetStyleNames[25];
		}

		String str27 = ExportConstants.sourceStyleNames[26];
		if (name.startsWith(str27))
		{
			return ExportConstants.targetStyleNames[26];
		}

		String str28 = ExportConstants.sourceStyleNames[27];
		if (name.startsWith(str28))
		{
			return ExportConstants.targetStyleNames[27];
		}

		String str29 = ExportConstants.sourceStyleNames[28];
		if (name.equals(str29))
		{
			return ExportConstants.targetStyleNames[28];
		}

		String str30 = ExportConstants.sourceStyleNames[29];
		if (name.equals(str30))
		{
			return ExportConstants.targetStyleNames[29];
		}

		String str31 = ExportConstants.sourceStyleNames[30];
		if (name.equals(str31))
		{
			return ExportConstants.targetStyleNames[30];
		}

		String str32 = ExportConstants.sourceStyleNames[31];
		if (name.startsWith(str32))
		{
			return ExportConstants.targetStyleNames[31] + name.substring(7);
		}

		String str33 = ExportConstants.sourceStyleNames[32];
		if (name.startsWith(str33))
		{
			return ExportConstants.targetStyleNames[32];
		}

		String str34 = ExportConstants.sourceStyleNames[33];
		if (name.startsWith(str34))
		{
			return ExportConstants.targetStyleNames[33];
		}

		String str35 = ExportConstants.sourceStyleNames[34];
		if (name.startsWith(str35))
		{
			return ExportConstants.targetStyleNames[34];
		}

		String str36 = ExportConstants.sourceStyleNames[35];
		if (name.startsWith(str36))
		{
			return ExportConstants.targetStyleNames[35];
		}

		String str37 = ExportConstants.sourceStyleNames[36];
		if (name.startsWith(str37))
		{
			return ExportConstants.targetStyleNames[36];
		}

		String str38 = ExportConstants.sourceStyleNames[37];
		if (name.equals(str38))
		{
			return ExportConstants.targetStyleNames[37];
		}

		String str39 = ExportConstants.sourceStyleNames[38];
		if (name.startsWith(str39))
		{
			return ExportConstants.targetStyleNames[38] + name.substring(7);
		}

		return null;
	}


	/**
	 * Fills paths[0..2] only when a click, move or hyperlink action exists; otherwise paths is
	 * left untouched. paths needs at least three slots.
	 */
	private boolean readLinkInfo(AttributeSet2 styles, int[] paths)
	{
		boolean val = styleManager.getClickActionInfo(styles) != null
				|| styleManager.getMoveActionInfo(styles) != null || styleManager.getHyperLink(styles) != null;

		if (val)
		{
			paths[0] = styleManager.getAttribute(styles.getOtherAttr(), 32727);
			paths[1] = styleManager.getAttribute(styles.getOtherAttr(), 32726);
			paths[2] = styleManager.getAttribute(styles.getOtherAttr(), 32728);
		}

		return val;
	}


	/**
	 * With fl 0 this emits a LINK field code and consumes the entry at index from both linkTexts
	 * and linkModes, which must stay the same length. With fl 1 it closes the field. Any other fl
	 * does nothing.
	 */
	private void writeLinkOrEnd(Element cellChild, AttributeSet2 style, int index, int fl)
	{
		int i;
		int counter;
		Element child;
		if (fl == 0)
		{
			writeFieldLock(cellChild, "Link", false);
			child = getParagraphId(cellChild);
			String linkStr = this.oleLinkNames.elementAt(index);
			int value = cellObjects.get(index);
			oleLinkNames.removeElementAt(index);
			cellObjects.remove(index);
			StringBuffer bf = new StringBuffer("LINK Word.Document.8 \"");
			StringBuffer bf2 = new StringBuffer();
			int len = this.baseAddress.length();
			// Backslashes in baseAddress are doubled for the field code, so C:\a becomes C:\\a.
			// baseAddress must not be null here.
			for (i = 0; i < len; i++)
			{
				char c = this.baseAddress.charAt(i);
				if (c == '\\')
				{
					bf2.append('\\');
				}
				bf2.append(c);
			}
			// Mode 1 appends the \a \r switches; every other mode appends \a \t.
			bf.append(bf2).append("\" ").append(linkStr).append(value == 1 ? " \\a \\r" : " \\a \\t");
			Element cell = XmlBuilder.addChild(child, "句", "t0085");
			counter = elementCount + 1;
			this.elementCount = counter;
			writeSentenceProperties(cell, style);
			writeTextString(cell, bf.toString());
		}
		else if (fl == 1)
		{
			writeDomainEnd(cellChild);
			// fieldStarts has already lost this entry, so an empty list means the last open field
			// has just been closed.
			if (fieldStarts.size() == 0)
			{
				this.hasAttributeRuns = false;
			}
		}
	}


	/**
	 * Writes three sentence runs: the field code prefix, the ruby text, and the closing ")," +
	 * value + ")". Any exception is logged, not rethrown, and elements added before it stay in the
	 * tree.
	 */
	private void writeEquation(Element cellChild, AttributeSet2 style, String value)
	{
		try
		{
			SharedAttrLib fa = ElementUtil.getAttrLib(this.docContext2);
			PinYinInfo pinYinInfo = styleManager.getPinYin(style);


			String str = pinYinInfo.getText();
			int i = pinYinInfo.getAlignment();
			float f = pinYinInfo.getRaise();
			Color c1 = pinYinInfo.getColor(fa);
			// Without a ruby color, the run's own font color is used. It is resolved against
			// baseAttrs when those are set.
			if (c1 == null)
			{
				if (this.baseAttrs != null)
				{
					c1 = styleManager.getFontColor(style, this.baseAttrs);
				}
				else
				{
					c1 = styleManager.getFontColor(style);
				}
			}
			String fontName = pinYinInfo.getFontName(fa);
			float f1 = pinYinInfo.getFontSize(fa);
			StringBuffer bf = new StringBuffer("EQ \\* jc");
			// Alignment 0 gives jc0; any other alignment is shifted by two, so 1 gives jc3.
			bf.append((i == 0) ? 0 : i + 2);
			bf.append(" \\* \"Font:").append(fontName).append("\" \\* hps");
			// The font size is doubled and truncated: 10.5 gives hps21.
			bf.append((int) (f1 * 2.0F)).append(" \\o\\ad(\\s\\up ");
			bf.append((int) (styleManager.getFontSize(style, this.baseAttrs) + f - 1.0F)).append("(");
			writeFieldLock(cellChild, "Eq", false);
			Element c = getParagraphId(cellChild);
			Element c2 = XmlBuilder.addChild(c, "句", "t0085");
			this.elementCount++;
			int[] array = this.styleManager.getRevision(style);
			// writeRevisions returning false, or no revision data at all, falls back to plain
			// sentence properties. The same rule applies to all three runs.
			if ((array == null || !processRevisions_shape(c2, array, style)))
			{
				writeSentenceProperties(c2, style);
			}
			writeTextString(c2, bf.toString());
			Element child = XmlBuilder.addChild(c, "句", "t0085");
			this.elementCount++;
			ESimpleAttributeSet styles = new ESimpleAttributeSet(style, this.docContext2);
			// Only the ruby run gets the ruby color; the prefix and closing runs are written with
			// the unmodified style.
			styleManager.setFontColor(styles, c1);
			if (this.outputMode == 2)
			{
				styleManager.setFontColorScheme(styles, -1);
			}
			if ((array == null || !processRevisions_shape(child, array, styles)))
			{
				writeSentenceProperties(child, styles);
			}
			writeTextString(child, str);
			String str1 = ")," + value + ")";
			Element child2 = XmlBuilder.addChild(c, "句", "t0085");
			this.elementCount++;
			if ((array == null || !processRevisions_shape(child2, array, style)))
			{
				writeSentenceProperties(child2, style);
			}
			writeTextString(child2, str1);
			writeDomainEnd(cellChild);
		}
		catch (Exception ex)
		{
			FcShapeLayout.logException(ex);
		}
	}

	private boolean sameTriple(int[] arr1, int arr2[])
	{
		// Both arrays must be non-null and hold exactly three ints, otherwise an
		// IllegalArgumentException is thrown.
		if (arr1 == null || arr2 == null || arr1.length != 3 || arr2.length != 3)
		{
			throw new IllegalArgumentException("参数错误");
		}
		int len = arr1.length;
		for (int i = 0; i < len; i++)
		{
			if (arr1[i] != arr2[i])
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Compares the four ints of array1 with entry index of the packed array2. Entry index starts
	 * at index * 4, so index 2 compares array2[8..11]. array1 needs at least four ints.
	 */
	private boolean matchesRevision(int[] array1, int[] array2, int index)
	{
		return array1[0] == array2[index * 4] && array1[1] == array2[index * 4 + 1]
				&& array1[2] == array2[index * 4 + 2] && array1[3] == array2[index * 4 + 3];
	}

	// Closes revision marks that no longer apply and opens those that start here.
	private void updateRevisionMarks(Element child, int[] array)
	{
		IntList il2 = new IntList();
		int count = styleManager.getRevisionCount(array);
		int attrIndex = this.attrIndex;
		if (attrIndex != 0)
		{
			for (int i = attrIndex - 1; i >= 0; i--)
			{
				boolean ok = false;
				int[] ranges = rangeList.get(i);
				for (int j = count - 1; j >= 0; j--)
				{
					if (matchesRevision(ranges, array, j))
					{
						ok = true;
						// Records which incoming revision is already open, so the second loop does
						// not open it again.
						il2.add(j);
						break;
					}
				}

				if (!ok)
				{
					// Revision entries are packed four ints apiece. rangeList, cellIndexMap and
					// attrIndex must move together, one slot per open mark. The loop runs
					// backwards so that removeElementAt(i) does not shift entries it has not yet
					// visited.
					int realIndex = this.cellIndexMap.remove(i);
					endRevision(child, realIndex);

					rangeList.removeElementAt(i);
					this.attrIndex--;
				}
			}
		}


		for (int i = count - 1; i >= 0; i--)
		{
			if (!il2.contains(i))
			{
				int papersize = styleManager.getRevisionType(array, i);
				byte type = (byte) papersize;
				int arrIndex = i * 4;
				// The author written out is the stored value plus one. For example, a stored 0 is
				// written as 1.
				int author = array[arrIndex] + 1;
				String time = BookmarkSupport.formatLong(styleManager.getRevisionTime(array, i));
				papersize = type;
				// Only revision types 1 and 2 open a mark. Any other type is neither opened nor
				// tracked.
				if (papersize == 2 || papersize == 1)
				{
					startRevision(child, author, time, type);
					this.cellIndexMap.add(this.revisionCounter);
					rangeList.add(new int[]{array[arrIndex], array[arrIndex + 1], array[arrIndex + 2],
							array[arrIndex + 3]});

					this.attrIndex++;
				}
			}
		}
	}


	/**
	 * Inside a field (fieldDepth > 0), only the innermost item, itemList[fieldDepth - 1], decides
	 * what happens to the text. Text under a mark type other than 19 or 20 is dropped. Outside
	 * fields, text the style manager marks as field-hidden is dropped.
	 */
	private void writeTextRun(Element cellChild, Element2 elem, long offset, String value) throws Exception
	{
		AttributeSet2 attr = elem.getAttributes();
		int level = fieldDepth;
		if (level > 0)
		{
			CommentField item = itemList.elementAt(level - 1);
			this.currentItem = item;
			long itemOffset = item.startPosition;
			if (BookmarkSupport.isFieldCode(item.fieldType)
					|| (item = this.currentItem).fieldType == 87
					|| item.fieldType == 124)
			{
				int counter;
				item = this.currentItem;
				level = item.phase;
				if (level == 19)
				{
					if (BookmarkSupport.isTextField(item.fieldType))
					{
						// The run that starts right after the field start is split. Its first word
						// goes out as a character element and the rest is added to codeText. For
						// "REF x", "REF" is written and " x" is collected. With no space after the
						// first character, only that character is written.
						if (offset == itemOffset + 1L && value.length() > 0)
						{
							String str = BitFlags.normalizeFieldCode(value);
							// A run whose normalized code is empty writes nothing and collects
							// nothing.
							if(str.length() <= 0)
							{
								return;
							}

							int spaceIndex = str.indexOf(" ");
							String str1;
							if (spaceIndex > 0)
							{
								this.writeCharElement(cellChild, elem, offset, str.substring(0, spaceIndex));
								str1 = str.substring(spaceIndex);
							}
							else
							{
								str1 = str.substring(1);
								this.writeCharElement(cellChild, elem, offset, str.substring(0, 1));
							}
							item = this.currentItem;
							item.codeText = item.codeText.concat(str1);
						}
						else
						{
							item = this.currentItem;
							item.codeText = item.codeText.concat(value);
						}
						this.currentItem.attributes = attr;
					}
					else
					{
						if (this.currentItem.fieldType == '\\')
						{
							// The keyword is matched case-insensitively but replaced in the
							// original text. "filenamepath \* x" becomes "FileName \p \* x".
							String str = value.toUpperCase();
							String keyStr = "FILENAMEPATH";
							int index = str.indexOf(keyStr);
							if (index >= 0)
							{
								int len = index + keyStr.length();
								value = new StringBuffer().append("FileName").append(" \\p").append(value.substring(len)).toString();
							}
							this.writeCharElement(cellChild, elem, offset, value);
							return;
						}
						else if (this.currentItem.fieldType == 'V')
						{
							// The "\l" switch is found case-insensitively and only the text before
							// it is kept, apart from the quoted-tail case below. If nothing is
							// left, nothing is written.
							String str = value.toLowerCase();
							String keyStr = "\\l";
							int index = str.indexOf(keyStr);
							if (index >= 0)
							{
								String str2 = value.substring(index + 2).trim();
								value = value.substring(0, index);
								if (str2.startsWith("\""))
								{
									int closeQuote = str2.indexOf('"', 1);
									value = value.concat(closeQuote < 0 ? "" : str2.substring(closeQuote + 1).trim());
								}
							}
							if(value.length() <= 0)
							{
								return;
							}
							this.writeCharElement(cellChild, elem, offset, value);
							return;
						}
						else if (this.hasFieldBookmarks &&
								(counter = this.currentItem.fieldType) == 'B')
						{
							item = this.currentItem;
							item.codeText = item.codeText.concat(value);
							this.currentItem.attributes = attr;
						}
						else
						{
							this.writeCharElement(cellChild, elem, offset, value);
						}
						return;
					}
				}
				else if (level != 20)
				{
					return;
				}
				this.writeCharElement(cellChild, elem, offset, value);
				return;
			}
			else if (item.phase == 20)
			{
				this.writeCharElement(cellChild, elem, offset, value);
				return;
			}
			else
			{
				return;
			}

		}
		else if (styleManager.isFieldHidden(attr))
		{
			return;
		}

		this.writeCharElement(cellChild, elem, offset, value);
	}


	/**
	 * Returns the hyperlink pointer of a top-level shape with layout type 6. Every other case,
	 * including any exception, returns Integer.MAX_VALUE.
	 */
	private int getLinkIndex(AttributeSet2 style, long offset)
	{
		try
		{
			int val = styleManager.getAutoshape(style);
			if (val != -2)
			{
				ShapeObject obj = (ShapeObject) tableModel.getCellObjectForFC(49, val);

				if (obj != null && obj.getParentObject() == null)
				{
					int type = obj.getObjectType();
					if (obj.getLayoutType() == 6)
					{
						switch (type)
						{
							case 0:
							case 8:
							case 24:
							{
								// Types 0, 8 and 24 fall through to case 2 unless this test
								// returns first.
								if (obj.getRotateAngle() != 0 && offset < 3458764513820540928L)
								{
									return Integer.MAX_VALUE;
								}
							}
							case 2:
							{
								return obj.getHyperLinkPointer();
							}
							case 1:
							{
								if (obj.getRotateAngle() == 0 && FcShapeLayout.getConvertType(obj) == 3)
								{
									return obj.getHyperLinkPointer();
								}
								return Integer.MAX_VALUE;
							}
							case 7:
							case 18:
							case 21:
							case 22:
							case 28:
								return Integer.MAX_VALUE;
							case 15:
							case 27:
								// Unrotated types 15 and 27 fall through to the default.
								if (obj.getRotateAngle() != 0)
								{
									return Integer.MAX_VALUE;
								}
							default:
								return obj.getHyperLinkPointer();

						}
					}
				}
			}
		}
		catch (Exception e)
		{
		}

		return Integer.MAX_VALUE; // 说明属于无意义的索引
	}


	/**
	 * Only the first start whose offset matches is ended. The start is removed before
	 * writeLinkOrEnd runs, at the same index that is used there for the parallel link lists.
	 */
	private void endLinkOrField(Element element2, AttributeSet2 style, long offset, int fl)
	{
		int i;
		if (fl == 0)
		{
			int counter = linkStarts.size();
			for (i = 0; i < counter; i++)
			{
				if (offset == linkStarts.elementAt(i).longValue())
				{
					linkStarts.removeElementAt(i);
					this.writeLinkOrEnd(element2, style, i, 0);
					break;
				}
			}
		}
		else if (fl == 1)
		{
			int counter2 = fieldStarts.size();
			for (i = 0; i < counter2; i++)
			{
				if (offset == fieldStarts.elementAt(i).longValue())
				{
					fieldStarts.removeElementAt(i);
					this.writeLinkOrEnd(element2, style, i, 1);
					break;
				}
			}
		}
	}


	/**
	 * Writes nothing unless the cell has a fill effect with a non-zero index, a gradient fill of
	 * fill type 2, and a pattern type from 0 to 60.
	 */
	private void writeFillPattern(Element parent, DCellAttr cellAttr, boolean value)
	{
		if (cellAttr == null || docContext == null)
		{
			return;
		}

		int val = 268435479;
		if (cellAttr.hasFillEffect)
		{
			int index = cellAttr.fillIndex;
			if (index != 0
					&& FillPaintKit.isFillOn(docContext, val, index)
					&& FillPaintKit.getFillType(docContext, val, cellAttr.fillIndex) == 2)
			{
				Color c = FillPaintKit.getPatternBackColor(docContext, val, cellAttr.fillIndex);
				int type = FillPaintKit.getPatternType(docContext, val, cellAttr.fillIndex);
				if (type >= 0 && type <= 60)
				{
					Element element = XmlBuilder.addChild(parent, "填充", value ? "t0138" : "t0153");
					Element element1 = XmlBuilder
							.addChildWithAttributes(element, "图案", "g0036", "类型 图形引用 前景色 背景色");
					// Type 0 writes only the background color. Type 1 adds the foreground color
					// without a 类型 attribute. Higher types write all three.
					if (type != 0)
					{
						Color fc = FillPaintKit.getPatternForeColor(docContext, val, cellAttr.fillIndex);
						if (type != 1)
						{
							XmlBuilder.setAttribute(element1, "g0036", "类型", ValueParser.getPatternName(type));
						}
						XmlBuilder.setAttribute(element1, "g0036", "前景色", ValueParser.colorToString(fc));
					}
					XmlBuilder.setAttribute(element1, "g0036", "背景色", ValueParser.colorToString(c));
				}
			}
		}
	}



    /** 页眉页脚的id映射表 */
    private Vector<String> ids;

    /** 页眉页脚的节路径映射表 */
    private Vector<String> docMap;

    protected Element packageElement;

    protected Element pElement;

    private Vector<Long> linkStartList;

    private int curCol;

    private int curRow;

    private int controlX;

    private boolean isMerge;

    private boolean workingInCell;

    /**
     * 记录当前的修订对象被写到哪个位置了
     */
    private int revisionIndex;

    private IntList attrSeqList;

    protected int flag;

    private String currentFieldValue;

    private char[] textChars;

    /** 文本写出状态：0 普通文本，1 空格，2 换行，3 制表符，4 分栏符，5 分页符 */
    private int offset;

    protected int attrIndex_shape;

    private int[] tempValues = new int[3];

    private Vector<String> stringList = new Vector<>();

    public ArrayList<ShapeObject> shapeList;

    private IntList helper;

    /**
     * 超级链接的计数
     */
    protected int hyperlinkCount;

    protected DoorsWorkbook workBook;

    protected Element controlElement;

    protected Element headerFooterElement;

    private void processText_shape2(Element parentElement, char[] text, int start, int length) {
        if (length <= 0) {
            return;
        }
        int end = start + length;
        if (text[start] == ' ') {
            int i = start + 1;
            while (i < end && text[i] == ' ') {
                i++;
            }
            writeSpaceCount(parentElement, i - start);
            start = i;
        }
        int trimEnd = end;
        while (start < trimEnd && text[trimEnd - 1] == ' ') {
            trimEnd--;
        }
        offset = 0;
        int segmentStart = start;

        for (int i = segmentStart; i < trimEnd; i++) {
            char c = text[i];
            switch (c) {
                case '\n':
                case '\f':
                    if (offset == 0) {
                        if (i > segmentStart) {
                            writeTextString(parentElement, String.valueOf(text, segmentStart, i - segmentStart));
                        }
                    } else if (offset == 1) {
                        int spaceCount = i - segmentStart;
                        if (spaceCount > 0) {
                            writeSpaceCount(parentElement, spaceCount);
                        }
                    }
                    offset = 2;
                    segmentStart = i + 1;
                    writeTextString(parentElement, String.valueOf(c));
                    break;
                case '\r':
                case '\u000b': // 换行符
                    if (offset == 0) {
                        if (i > segmentStart) {
                            writeTextString(parentElement, String.valueOf(text, segmentStart, i - segmentStart));
                        }
                    } else if (offset == 1) {
                        int spaceCount = i - segmentStart;
                        if (spaceCount > 0) {
                            writeSpaceCount(parentElement, spaceCount);
                        }
                    }
                    offset = 2; // 当前处于换行状态
                    segmentStart = i + 1;
                    XmlBuilder.addChild(parentElement, "换行符", "t0124");
                    break;
                case '\t': // 制表符
                    if (offset == 0) {
                        if (i > segmentStart) {
                            writeTextString(parentElement, String.valueOf(text, segmentStart, i - segmentStart));
                        }
                    } else if (offset == 1) {
                        int spaceCount = i - segmentStart;
                        if (spaceCount > 0) {
                            writeSpaceCount(parentElement, spaceCount);
                        }
                    }
                    offset = 3; // 当前处于制表符状态
                    segmentStart = i + 1;
                    XmlBuilder.addChild(parentElement, "制表符", "t0123");
                    break;
                case 15: // 分页符
                    if (offset == 0) {
                        if (i > segmentStart) {
                            writeTextString(parentElement, String.valueOf(text, segmentStart, i - segmentStart));
                        }
                    } else if (offset == 1) {
                        int spaceCount = i - segmentStart;
                        if (spaceCount > 0) {
                            writeSpaceCount(parentElement, spaceCount);
                        }
                    }
                    offset = 5; // 当前处于分页符状态
                    segmentStart = i + 1;
                    XmlBuilder.addChild(parentElement, "分页符", "t0127");
                    break;
                case 14: // 分栏符
                    if (offset == 0) {
                        if (i > segmentStart) {
                            writeTextString(parentElement, String.valueOf(text, segmentStart, i - segmentStart));
                        }
                    } else if (offset == 1) {
                        int spaceCount = i - segmentStart;
                        if (spaceCount > 0) {
                            writeSpaceCount(parentElement, spaceCount);
                        }
                    }
                    offset = 4; // 当前处于分栏符状态
                    segmentStart = i + 1;
                    XmlBuilder.addChild(parentElement, "分栏符", "t0125");
                    break;
                case ' ': // 空格
                    if (offset == 0 || offset == 1) {
                        continue; // 空格留在当前的文本或空格段中
                    }
                    if (i > segmentStart) {
                        writeTextString(parentElement, String.valueOf(text, segmentStart, i - segmentStart));
                    }
                    segmentStart = i;
                    offset = 1; // 切换到空格状态
                    break;
                default: // 普通字符
                    if (offset == 0) {
                        continue; // 保持当前文本状态
                    }
                    int spaceCount = i - segmentStart;
                    if (spaceCount > 0) {
                        writeSpaceCount(parentElement, spaceCount);
                    }
                    offset = 0; // 切换回普通文本状态
                    segmentStart = i;
                    break;
            }
        }

        // 处理剩余的文本
        if (segmentStart < trimEnd) {
            if (offset == 0) {
                writeTextString(parentElement, String.valueOf(text, segmentStart, trimEnd - segmentStart));
            } else if (offset == 1) {
                int spaceCount = trimEnd - segmentStart;
                writeSpaceCount(parentElement, spaceCount);
            } else {
                throw new Error("还有未预料的情况");
            }
        }
        // 处理尾随空格
        if (trimEnd < end) {
            int spaceCount = end - trimEnd;
            writeSpaceCount(parentElement, spaceCount);
        }
    }

    private boolean processRevisions_shape(Element textElement, int[] array, AttributeSet2 attributeSet2) {
        int i = styleManager.getRevisionCount(array) - 1;
        boolean f = false;
        for (; i >= 0; i--) {
            byte type = (byte) styleManager.getRevisionType(array, i);
            int p = array[i * 4] + 1;
            String time = BookmarkSupport.formatLong(styleManager.getRevisionTime(array, i));
            if (type == 12) {
                int attrSeq = ShortTableSearch.findValue(attributeSet2.getOtherAttr(), 0x3FEA);
                short[] templateAttrs = docSource.getSharedAttrLib().getAttrs(268435470, attrSeq);
                ESimpleAttributeSet defaultSet;
                if (templateAttrs != null) {
                    if (!isMerge && !workingInCell) {
                        defaultSet = new ESimpleAttributeSet(templateAttrs);
                        writeSentenceProperties(textElement, defaultSet);
                    }
                } else {
                    defaultSet = new ESimpleAttributeSet();
                    writeSentenceProperties(textElement, defaultSet);
                }

                startRevision(textElement, p, time, (byte) 12);
                short[] sectionAttrs = attributeSet2.getAttributes(docContext2);
                if (attributeSet2 instanceof Element2) {
                    sectionAttrs = ((Element2) attributeSet2).getAttributesForFC(docContext2);
                }
                short[] mergedAttrs = AttributeUtil.mergeAttributes(sectionAttrs, templateAttrs,
                        baseAttrs.getAttributes(docContext2), docContext2);
                if (mergedAttrs != null) {
                    writeSentenceProperties(textElement, new ESimpleAttributeSet(mergedAttrs));
                }
                endRevision(textElement, revisionCounter);
                f = true;
            }
        }
        return f;
    }

    private void writeLinkField() {
        try {
            String s = currentItem.codeText.trim();
            int i = s.length();
            if (i < 1) {
                return;
            }
            int k = s.indexOf("\\l");
            if (k <= 0) {
                return;
            }
            s = s.substring(k + 2);
            s = s.trim();

            if (s.startsWith("\"")) {
                s = s.substring(1);
            }
            if (s.endsWith("\"")) {
                s = s.substring(0, s.length() - 1);
            }
            currentFieldValue = nextHyperlinkId();
            writeHyperlink(hyperlinkParent, ValueParser.toId(fontIndex++), null, s, null, null, null,
                    currentFieldValue);
            writeRegionStart(currentItem.element, 2, getAreaTypeName(2), currentFieldValue);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * 写入下划线的线型、颜色和宽度，宽度不大于 0 或线型为 -2 时线型写为 none
     */
    private void writeUnderline(Color color, int lineType, float width, Element element) {
        if (!(width <= 0.0F) && lineType != -2) {
            writeLineAttributes(element, lineType);
        } else {
            XmlBuilder.setAttribute(element, "u", "线型", "none");
        }
        XmlBuilder.setAttribute(element, "u", "颜色", ValueParser.colorToString(color));
        XmlBuilder.setAttribute(element, "u", "宽度", Float.toString(width));
    }

    /**
     * 处理句子属性实例中的制表位属性<br>
     * 需要注意的是，自动编号项可能带有制表位，需要把它按位置插入到制表位设置中
     */
    private void writeTabStops(Element cellAttrs, AttributeSet2 attrs) {

        short[] tabDatas = styleManager.getTabset(attrs);

        // 自动编号项的制表位
        float lv = -1;
        int bnIndex = styleManager.getBNIndex(attrs);
        int bnLevel = styleManager.getBNLevel(attrs);
        if (bnIndex > -1 && bnLevel > -1) {
            ListLevel level = (ListLevel) tableModel.getCellObjectForFC(53 + bnLevel, bnIndex);
            if (level != null) {
                if (!level.hasNoTab()) {
                    lv = level.getTabPosition();

                    // 如果该制表位被删除了，就不再写入
                    float[] deleted_tabset = styleManager.getDeletedTabset(attrs);
                    if (deleted_tabset != null) {
                        for (float f : deleted_tabset) {
                            if (lv == f) {
                                lv = -1;
                                break;
                            }
                        }
                    }
                }
            }
        }


        Element parent;
        String attname;
        Element element;
        if (tabDatas != null && tabDatas.length > 0) {
            int n = AttributeUtil.getTabCount(tabDatas);

            parent = XmlBuilder.addChild(cellAttrs, "制表位设置", "t0067");
            for (int i = 0; i < n; i++) {
                int i1 = AttributeUtil.getTabType(tabDatas, i);
                String s = ValueParser.getLeaderName(AttributeUtil.getTabLeader(tabDatas, i));
                float l = AttributeUtil.getTabPosition(tabDatas, i);

                if (lv != -1) {
                    if (l == lv) {
                        lv = -1;
                    } else if (lv < l) {
                        // 说明自动编号的制表位在当前制表位之前
                        element = XmlBuilder.addChild(parent, "制表位", "t0068");
                        XmlBuilder.setAttribute(element, "t0068", "位置", String.valueOf(lv));
                        XmlBuilder.setAttribute(element, "t0068", "类型", ExportConstants.tabTypes[0]);
                        XmlBuilder.setAttribute(element, "t0068", "attrList", "位置 类型 前导符 制表位字符");
                        lv = -1;
                    }
                }

                element = XmlBuilder.addChild(parent, "制表位", "t0068");
                XmlBuilder.setAttribute(element, "t0068", "位置", String.valueOf(l));
                attname = i1 >= 0 && i1 < ExportConstants.tabTypes.length ? ExportConstants.tabTypes[i1]
                        : ExportConstants.tabTypes[0];
                XmlBuilder.setAttribute(element, "t0068", "类型", attname);
                if (s != null) {
                    XmlBuilder.setAttribute(element, "t0068", "前导符", s);
                }
                XmlBuilder.setAttribute(element, "t0068", "attrList", "位置 类型 前导符 制表位字符");

            }
            if (lv == -1) {
                return;
            }

            element = XmlBuilder.addChild(parent, "制表位", "t0068");
            XmlBuilder.setAttribute(element, "t0068", "位置", String.valueOf(lv));
            attname = ExportConstants.tabTypes[0];
            XmlBuilder.setAttribute(element, "t0068", "类型", attname);
            XmlBuilder.setAttribute(element, "t0068", "attrList", "位置 类型 前导符 制表位字符");

        } else if (lv == -1) {
            return;
        } else {
            parent = XmlBuilder.addChild(cellAttrs, "制表位设置", "t0067");
            element = XmlBuilder.addChild(parent, "制表位", "t0068");
            XmlBuilder.setAttribute(element, "t0068", "位置", String.valueOf(lv));
            attname = ExportConstants.tabTypes[0];
            XmlBuilder.setAttribute(element, "t0068", "类型", attname);
            XmlBuilder.setAttribute(element, "t0068", "attrList", "位置 类型 前导符 制表位字符");
        }


    }

    private void writeRevisionInfo(int authorIndex, String time) {
        Element revisionInfo = XmlBuilder.addChildWithAttributes(bodyElement, "修订信息", "t0013", "标识符 作者 日期");
        XmlBuilder.setAttribute(revisionInfo, "t0013", "标识符", "rev_" + Integer.toString(revisionCounter));
        XmlBuilder.setAttribute(revisionInfo, "t0013", "作者", "aut_" + Integer.toString(authorIndex));
        XmlBuilder.setAttribute(revisionInfo, "t0013", "日期", time);
    }

    /**
     * 写入表格属性 <br>
     *
     * @param textElement 写入的节点，这是一个文本的节点
     * @param sheet       原始的表格属性集合
     * @param cell        提供单元格属性索引的单元格
     * @param align       该表对齐方式
     * @param array       存放单元格边距属性的数组
     * @param attr1       句子属性
     * @param table       表格属性
     * @param widths      表格所有列的宽度
     * @return Element 元素
     */
    private Element writeTableProps(Element textElement, DoorsSheet sheet, Worksheet cell, int align, int[] array,
            AttributeSet2 attr1, Table table, float[] widths) {
        Integer o = (Integer) sheet.getCellObjectForFC(203, 10);
        float temp = o != null ? BookmarkSupport.convertUnit(o.intValue()) / 1000f : 0;

        Element element;
        float w;
        String attName;
        String value;
        int j;
        Element jc;
        int borderIndex;
        Element mBorder;
        float attrValue;


        Element root = XmlBuilder.addChildWithAttributes(textElement, "文字表属性", "t0129", "样式引用");
        try {
            //写入宽度 或者 相对宽度
            Integer tm = (Integer) sheet.getCellObjectForFC(203, 5);
            if (tm != null && tm.intValue() > 0) {
                element = XmlBuilder.addChildWithAttributes(root, "宽度", "t0130", "绝对宽度 相对宽度");
                int va = tm;
                Object widthType = sheet.getCellObjectForFC(203, 8);
                if (widthType != null && ((Integer) widthType).intValue() == 1) {
                    w = va / 1000f;
                    attName = "相对宽度";
                    value = Float.toString(w > 600f ? 600f : w);
                } else {
                    w = BookmarkSupport.convertUnit(va) / 1000f;
                    attName = "绝对宽度";
                    value = Float.toString(w > 1584f ? 1584f : w);
                }
                XmlBuilder.setAttribute(element, "t0130", attName, value);
            }

            //写入列宽集
            jc = XmlBuilder.addChild(root, "列宽集", "t0131");
            j = widths.length;
            for (int i = 0; i < j; i++) {
                XmlBuilder.setText(XmlBuilder.addChild(jc, "列宽", "t0132"), Float.toString(widths[i]));
            }

            //写入对齐 或者 绕排
            borderIndex = 0;
            if (styleManager.isNeedRaoPai(attr1) && Integer.valueOf(1).equals(sheet.getCellObjectForFC(203, 11))) {
                borderIndex = 1;
            }
            if (borderIndex != 0) {
                //写入环绕值
                XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(root, "绕排", "t0135", "值"), "t0135", "值",
                        "around");
                if (borderIndex != 0) {
                    mBorder = XmlBuilder.addChildWithAttributes(root, "绕排边距", "t0139", "上 左 右 下");
                    if ((attrValue = table.getLevelUp()) > 0) {
                        XmlBuilder.setAttribute(mBorder, "t0139", "上", Float.toString(attrValue / Units.scale));
                    }
                    if ((attrValue = table.getLevelLeft()) > 0) {
                        XmlBuilder.setAttribute(mBorder, "t0139", "左", Float.toString(attrValue / Units.scale));
                    }
                    if ((attrValue = table.getLevelRight()) > 0) {
                        XmlBuilder.setAttribute(mBorder, "t0139", "右", Float.toString(attrValue / Units.scale));
                    }
                    if ((attrValue = table.getLevelDown()) > 0) {
                        XmlBuilder.setAttribute(mBorder, "t0139", "下", Float.toString(attrValue / Units.scale));
                    }
                }
                Element position = XmlBuilder.addChild(root, "位置", "t0136");
                mBorder = XmlBuilder.addChildWithAttributes(position, "水平", "t0176", "相对于");
                switch (table.getHorAlignTo()) {
                    case 0:
                        value = "margin";
                        break;
                    case 1:
                        value = "page";
                        break;
                    default:
                        value = "column";
                        break;
                }
                XmlBuilder.setAttribute(mBorder, "t0176", "相对于", value);
                //写入水平对齐方式
                switch (table.getHorAlignType()) {
                    case -1:
                        element = XmlBuilder.addChildWithAttributes(mBorder, "绝对", "t0177", "值");
                        XmlBuilder.setAttribute(element, "t0177", "值", Float.toString(table.getX() / Units.scale));
                        break;
                    case 1:
                        element = XmlBuilder.addChildWithAttributes(mBorder, "相对", "t0178", "参考点 值");
                        XmlBuilder.setAttribute(element, "t0178", "参考点", "center");
                        break;
                    case 2:
                    case 4:
                        element = XmlBuilder.addChildWithAttributes(mBorder, "相对", "t0178", "参考点 值");
                        XmlBuilder.setAttribute(element, "t0178", "参考点", "right");
                        break;
                    default:
                        element = XmlBuilder.addChildWithAttributes(mBorder, "相对", "t0178", "参考点 值");
                        XmlBuilder.setAttribute(element, "t0178", "参考点", "left");

                }
                mBorder = XmlBuilder.addChildWithAttributes(position, "垂直", "t0179", "相对于");
                switch (table.getVerAlignTo()) {
                    case 0:
                        value = "margin";
                        break;
                    case 1:
                        value = "page";
                        break;
                    default:
                        value = "paragraph";
                        break;
                }
                XmlBuilder.setAttribute(mBorder, "t0179", "相对于", value);
                switch (table.getVerAlignType()) {
                    case -1:
                        element = XmlBuilder.addChildWithAttributes(mBorder, "绝对", "t0180", "值");
                        XmlBuilder.setAttribute(element, "t0180", "值", Float.toString(table.getY() / Units.scale));
                        break;
                    case 0:
                        element = XmlBuilder.addChildWithAttributes(mBorder, "相对", "t0181", "参考点 值");
                        XmlBuilder.setAttribute(element, "t0181", "参考点", "top");
                        break;
                    case 1:
                        element = XmlBuilder.addChildWithAttributes(mBorder, "相对", "t0181", "参考点 值");
                        XmlBuilder.setAttribute(element, "t0181", "参考点", "center");
                        break;
                    case 2:
                        element = XmlBuilder.addChildWithAttributes(mBorder, "相对", "t0181", "参考点 值");
                        XmlBuilder.setAttribute(element, "t0181", "参考点", "bottom");
                        break;
                    case 4:
                        element = XmlBuilder.addChildWithAttributes(mBorder, "相对", "t0181", "参考点 值");
                        XmlBuilder.setAttribute(element, "t0181", "参考点", "right");
                        break;
                    default:
                        element = XmlBuilder.addChildWithAttributes(mBorder, "相对", "t0181", "参考点 值");
                        XmlBuilder.setAttribute(element, "t0181", "参考点", "top");

                }

            } else {
                if (align < 0 || align > 2) {
                    align = 0;
                }
                XmlBuilder.setText(XmlBuilder.addChild(root, "对齐", "t0133"), ExportConstants.alignNames[align]);
                if (align == 0) {
                    XmlBuilder.setText(XmlBuilder.addChild(root, "左缩进", "t0134"), Float.toString(temp));
                }
            }


            //需要记录单元格的背景、单元格边框属性
            DCellAttr cellAttr = sheetRef.getCellAttr(cell.getAttrIndex());

            writeCellBorders(root, cellAttr == null ? BookmarkSupport.getDefaultAttr(sheet) : cellAttr, sheet);
            writeFillPattern(root, sheetRef.getCellAttr(cell.getAttrIndex()), true);


            Object am = sheet.getCellObjectForFC(203, 6);
            if (am == null || Integer.valueOf(1).equals(am)) {
                XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(root, "自动调整大小", "t0140", "值"), "t0140",
                        "值", "true");
            }


            //写入文字表默认内边距
            if (array != null && array.length == 4) {
                mBorder = XmlBuilder.addChildWithAttributes(root, "默认单元格边距", "t0141", "上 左 右 下");
                XmlBuilder.setAttribute(mBorder, "t0141", "上", array[0] > 0 ? Float.toString(array[0] / 1000f) : "0");
                XmlBuilder.setAttribute(mBorder, "t0141", "左", array[1] > 0 ? Float.toString(array[1] / 1000f) : "0");
                XmlBuilder.setAttribute(mBorder, "t0141", "右", array[3] > 0 ? Float.toString(array[3] / 1000f) : "0");
                XmlBuilder.setAttribute(mBorder, "t0141", "下", array[2] > 0 ? Float.toString(array[2] / 1000f) : "0");
            }
            //写入文字表默认单元格间距
            Integer spacing = (Integer) sheet.getCellObjectForFC(203, 0);
            if (spacing != null && (spacing.intValue() > 0 || spacing.intValue() == -1)) {
                temp = spacing.intValue() == -1 ? 0 : BookmarkSupport.convertUnit(spacing.intValue()) / 1000f;

                XmlBuilder.setText(XmlBuilder.addChild(root, "默认单元格间距", "t0142"), Float.toString(temp));
            }

        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
        return root;
    }

    protected int attrSeq;

    protected ShapeXmlWriter elementWriter;

    private void writeBookmark(Bookmark bookmark, String name, String ref) {
        Element relation = XmlBuilder.addChildWithAttributes(rootElement2, "关系", "u0073", "名称");
        XmlBuilder.setAttribute(relation, "u0073", "名称", name);
        Element dataElement = XmlBuilder.addChildWithAttributes(relation, "UOF", "u0072", "用户数据引用 引用类型");
        XmlBuilder.setAttribute(dataElement, "u0072", "用户数据引用", ref);
        XmlBuilder.setAttribute(dataElement, "u0072", "引用类型", "range");
        Element restrictElement = XmlBuilder.addChildWithAttributes(relation, "限制", "u0070", "可否显示 可否编辑 可否打印");
        // Visibility and editability are the inverse of the bookmark's hide and read-only flags.
        // Printability is copied as is.
        XmlBuilder.setAttribute(restrictElement, "u0070", "可否显示", Boolean.toString(!bookmark.getHide()));
        XmlBuilder.setAttribute(restrictElement, "u0070", "可否编辑", Boolean.toString(!bookmark.getReadonly()));
        XmlBuilder.setAttribute(restrictElement, "u0070", "可否打印", Boolean.toString(bookmark.getPrint()));
        String nodePath = mapStyleName(name);
        // The user-XML node path is written only when mapStyleName returns a non-empty value.
        if (HtmlUtils.isNotEmpty(nodePath)) {
            XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(relation, "用户XML", "u0071", "节点路径"), "u0071", "节点路径", nodePath);
        }
        String[] fieldNames = bookmark.getDocFieldList(docContext2);
        if (fieldNames != null) {
            // Created once and kept in pendingElement, so every bookmark with field names adds its
            // content list under the same extension element.
            if (pendingElement == null) {
                pendingElement = writeExtension("UOF/用户数据集/用户数据/关系/UOF");
            }
            Element contentElement = XmlBuilder.addChildWithAttributes(pendingElement, "公文域内容列表", "w2012", "公文域引用标识");
            XmlBuilder.setAttribute(contentElement, "w2012", "公文域引用标识", ref);
            int length = fieldNames.length;
            for (int index = 0; index < length; index++) {
                XmlBuilder.setText(XmlBuilder.addChild(contentElement, "公文域内容", "w2013"), fieldNames[index]);
            }
        }
    }

    private void writeDomainEnd(Element element) {
        XmlBuilder.addChild(element, "域结束", "t0081");
    }

    private void writeBorder(Element element, short[] borderData, boolean shadow, float spacing) {
        // A missing or empty border array writes line type "none" and nothing else.
        if (borderData == null || borderData.length == 0) {
            XmlBuilder.setAttribute(element, "u", "线型", "none");
            return;
        }
        int lineType = styleManager.getBorderLineType(borderData);
        Color borderColor = styleManager.getBorderColor(borderData);
        float borderWidth = styleManager.getBorderWidth(borderData);
        writeLineAttributes(element, lineType);
        // Negative width or spacing is left out. A missing color is written as "auto".
        if (borderWidth >= 0) {
            XmlBuilder.setAttribute(element, "u", "宽度", Float.toString(borderWidth));
        }
        if (spacing >= 0) {
            XmlBuilder.setAttribute(element, "u", "边距", Float.toString(spacing));
        }
        XmlBuilder.setAttribute(element, "u", "颜色", (borderColor != null ? ValueParser.colorToString(borderColor) : "auto"));
        if (shadow) {
            XmlBuilder.setAttribute(element, "u", "阴影", "true");
        }
    }

    private void writeTable(Element element, Object[] objs, EXMLWriter writer) {
        try {
            // The table object is looked up in row 0x59 of tableModel, at the column index stored
            // under key 0x3EB0 in the element's other attributes. Any lookup that fails returns
            // without output.
            int attaIndex = ShortTableSearch.findValue(((Element2) objs[0]).getOtherAttr(), 0x3EB0);
            if (attaIndex < 0 || attaIndex > tableModel.getColumnCount(0x59)) {
                return;
            }
            Object cellObject = tableModel.getCellObjectForFC(0x59, attaIndex);
            if (!(cellObject instanceof Table)) {
                return;
            }
            Table table = (Table) cellObject;
            if (docSource == null || docSource.getDocumentInfo() == null) {
                return;
            }
            int sheetID = table.getSheetID();
            Worksheet sheet = docSource.getDocumentInfo().getSheet(sheetID);
            if (sheet == null) {
                return;
            }
            DoorsSheet auxSheet = sheet.getAuxSheet();
            if (auxSheet == null) {
                return;
            }
            // Fetched once and reused for every later table.
            if (sheetRef == null) {
                sheetRef = docSource.getDocumentInfo().getLibSet();
            }
            // A clone, so removing finished ranges during the walk leaves the sheet's merge vector
            // as it was.
            Vector mergeRanges = sheet.getMergeVector() != null ? ((Vector) sheet.getMergeVector().clone()) : null;
            int rowCount = table.getRowCount();
            // The last column reported by the table is never written. Widths are in thousandths,
            // and an unset width (Integer.MAX_VALUE) becomes 25000, which is written as 25.0.
            int colLimit = table.getColCount() - 1;
            float[] colWidths = new float[colLimit];
            for (int col2 = 0; col2 < colLimit; col2++) {
                int colWidth = sheet.getColExtAttrIndex(col2, 0x3F87);
                if (Integer.MAX_VALUE == colWidth) {
                    colWidth = 25000;
                }
                colWidths[col2] = (colWidth / 1000.0F);
            }

            Element tableElement = XmlBuilder.addChildWithAttributes(element, "文字表", "t0128", "类型");
            // With a writer, the table is streamed: each finished part is written and then
            // detached. Only the current row stays in the tree, and the table element itself is
            // detached after flush. Without a writer the whole tree stays attached to element.
            if (writer != null) {
                writer.writeBeginElement(tableElement);
            }
            AttributeSet2 tableAttrs = ((Element2) objs[0]).getAttributes();
            int leftIndent = BookmarkSupport.getRowAlignIndex(tableAttrs, auxSheet, styleManager.getDirection(tableAttrs) == 1, docContext2, (WPStyleManager) styleManager);
            int[] margins = BookmarkSupport.getCellPadding(auxSheet);
            DCellAttr sheetAttr = sheetRef.getCellAttr(sheet.getAttrIndex());
            Element tableBody = writeTableProps(tableElement, auxSheet, sheet, leftIndent, margins, tableAttrs, table, colWidths);
            if (writer != null) {
                writer.write(tableBody);
                tableBody.detach();
            }

            // Both flags come from row 0xCB of the aux sheet. repeatFlag is passed to writeCell as
            // relative and selects relative instead of absolute widths.
            Integer flagValueObj = (Integer) auxSheet.getCellObjectForFC(0xCB, 0);
            boolean flagValue = (flagValueObj != null && flagValueObj.intValue() != 0);
            boolean repeatFlag = (Integer.valueOf(1).equals(auxSheet.getCellObjectForFC(0xCB, 12)));
            for (int row = 0; row < rowCount; row++) {
                try {
                    Element rowElement = writeTableRow(tableElement, row, sheet);
                    int cellLimit = BookmarkSupport.getRowColumnEnd(row, colLimit, sheet);
                    int inRun = 0;
                    int col = 0;
                    // merged cells met before the first content cell do not count toward the leading gap
                    int mergedCount = 0;
                    // Walks the row left to right, with col always the next column to place.
                    // Before the first content cell (inRun 0), empty or non-content columns are
                    // skipped. Once a run has started, those columns are skipped only while they
                    // exist and lie below cellLimit. Otherwise the rest of the row, colLimit - col
                    // columns, becomes one trailing grid span.
                    while (col < colLimit) {
                        CellModel cellAt = sheet.getCell(row, col);
                        if (cellAt == null || !(TableUtils.getCellElement(sheet, row, col) instanceof ComposeElement) || col >= cellLimit) {
                            if (inRun == 0) {
                                col = col + 1;
                                if (cellAt != null && sheetRef.getCellAttr(cellAt.getAttrIndex()) != null && sheetRef.getCellAttr(cellAt.getAttrIndex()).isMerge) {
                                    mergedCount = mergedCount + 1;
                                }

                                continue;
                            }

                            if (cellAt != null && col < cellLimit) {
                                col = col + 1;
                                continue;
                            }

                            setGridSpan(rowElement, colLimit - col);
                            break;
                        }

                        DCellAttr cellAttr = sheetRef.getCellAttr(cellAt.getAttrIndex());
                        if (inRun == 0) {
                            // Leading gap as a grid span, not counting merged cells skipped so
                            // far. For example, colLimit 5 with a merged cell at column 0, an
                            // empty one at 1 and content at 2 gives a gap of 1.
                            int gap = col - mergedCount;
                            if (gap > 0) {
                                setGridSpan(rowElement, gap);
                            }

                            inRun = 1;
                        }

                        if (cellAttr == null) {
                            cellAttr = new DCellAttr();
                        }

                        // Merged cells are matched against ranges whose start column is col. At
                        // the start row the cell is written once with its spans. At rows inside or
                        // at the end of the range, the covered columns are skipped without writing
                        // anything.
                        if (mergeRanges != null && cellAttr.setMerge && cellAttr.isMerge) {
                            int size = mergeRanges.size();
                            boolean found = false;
                            for (int m = 0; m < size; m++) {
                                BasicRange range = (BasicRange) mergeRanges.get(m);
                                if (range == null || col != range.getStartColumn()) {
                                    continue;
                                }
                                int startRow = range.getStartRow();
                                if (row == startRow) {
                                    found = true;
                                    CellModel endCell = sheet.getCell(range.getEndRow(), col);
                                    if (endCell != null) {
                                        DCellAttr endAttr = sheetRef.getCellAttr(endCell.getAttrIndex());
                                        if (endAttr != null) {
                                            // Changes go to a copy, not to the attribute returned
                                            // by getCellAttr. The merged cell takes its bottom
                                            // border from the cell in the range's last row.
                                            cellAttr = (DCellAttr) cellAttr.clone();
                                            cellAttr.hasBottomB = endAttr.hasBottomB;
                                            cellAttr.bbColor = endAttr.bbColor;
                                            cellAttr.bbType = endAttr.bbType;
                                            cellAttr.bbWidth = endAttr.bbWidth;
                                        }

                                    }

                                    cellAttr = BookmarkSupport.getMergedAttr(cellAttr, sheetRef, sheet, row, range.getEndColumn());
                                    writeCell(rowElement, auxSheet, sheet, row, col, rowCount, cellLimit, cellAttr, range, repeatFlag, flagValue, margins, sheetAttr);
                                    col = col + range.getColumnCount();
                                    // A single-row range ends here. Removing it from the cloned
                                    // list keeps later rows from matching it; the sheet's own
                                    // merge vector is untouched.
                                    if (startRow == range.getEndRow()) {
                                        mergeRanges.remove(m);
                                    }

                                    break;
                                }

                                if (row > startRow && row < range.getEndRow()) {
                                    col = col + range.getColumnCount();
                                    found = true;
                                    break;
                                }

                                if (row == range.getEndRow()) {
                                    col = col + range.getColumnCount();
                                    // The range's last row has been consumed, so it is dropped
                                    // from the working list.
                                    mergeRanges.remove(m);
                                    found = true;
                                    break;
                                }
                            }

                            // The cell is marked merged but no range starts or covers it here, so
                            // it is written as a plain one-column cell. The merge flags are
                            // cleared on a copy.
                            if (!found) {
                                DCellAttr plainAttr = (DCellAttr) cellAttr.clone();
                                plainAttr.isMerge = false;
                                plainAttr.setMerge = false;
                                writeCell(rowElement, auxSheet, sheet, row, col, rowCount, cellLimit, plainAttr, null, repeatFlag, flagValue, margins, sheetAttr);
                                col = col + 1;
                            }
                        } else {
                            writeCell(rowElement, auxSheet, sheet, row, col, rowCount, cellLimit, cellAttr, null, repeatFlag, flagValue, margins, sheetAttr);
                            col = col + 1;
                        }
                    }

                    // The row holds only its 表行属性 child, so no cell was written. A grid span of 1
                    // is added so the row is not empty.
                    if (rowElement.nodeCount() < 2) {
                        setGridSpan(rowElement, 1);
                    }

                    if (writer != null) {
                        writer.write(rowElement);
                        rowElement.detach();
                    }
                } catch (Exception ex) {
                    FcShapeLayout.logException(ex);
                    return;
                }
            }
            if (writer != null) {
                writer.writeEndElement(tableElement);
                writer.flush();
                tableElement.detach();
            }
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
            return;
        }
    }

    private void writeCell(Element element, DoorsSheet auxSheet, Worksheet sheet, int row, int col, int totalRows, int cellLimit, DCellAttr cellAttr, BasicRange range, boolean relative, boolean extraFlag, int[] margins, DCellAttr fallbackAttr) throws Exception {
        Element cellElement = XmlBuilder.addChild(element, "单元格", "t0148");
        Element cellPropsElement = XmlBuilder.addChild(cellElement, "单元格属性", "t0149");

        try {
            int widthAttr = sheet.getExtAttrIndex(row, col, 0x3F89);
            if (widthAttr != Integer.MAX_VALUE && widthAttr > 0) {
                Element widthElement = XmlBuilder.addChildWithAttributes(cellPropsElement, "宽度", "t0150", "绝对值 相对值");
                String unit;
                String value;
                // Absolute widths are converted and capped at 1584000, written as 1584.0. Relative
                // widths are capped at 100000, written as 100.0.
                if (!relative) {
                    int widthValue = BookmarkSupport.convertUnit(widthAttr);
                    if (widthValue > 1584000) {
                        widthValue = 1584000;
                    }

                    unit = "绝对值";
                    value = Float.toString(widthValue / 1000.0F);
                } else {
                    unit = "相对值";
                    if (widthAttr > 100000) {
                        widthAttr = 100000;
                    }

                    value = Float.toString(widthAttr / 1000.0F);
                }

                XmlBuilder.setAttribute(widthElement, "t0150", unit, value);
            }

            Element marginElement = XmlBuilder.addChildWithAttributes(cellPropsElement, "单元格边距", "t0151", "上 左 右 下");
            // A value of 0 under 0x3F8B means the cell's own indents are used, each written as 0
            // when unset. Otherwise the table-wide margins apply, stored in the order top, left,
            // bottom, right.
            if (sheet.getExtAttrIndex(row, col, 0x3F8B) == 0) {
                boolean hasTopIndent = cellAttr.hasTopIndent;
                String topValue = hasTopIndent ? Float.toString(BookmarkSupport.convertUnit(cellAttr.topIndent) / 1000.0F) : "0";
                XmlBuilder.setAttribute(marginElement, "t0151", "上", topValue);
                XmlBuilder.setAttribute(marginElement, "t0151", "左", cellAttr.hasLeftIndent ? Float.toString(BookmarkSupport.convertUnit(cellAttr.leftIndent) / 1000.0F) : "0");
                XmlBuilder.setAttribute(marginElement, "t0151", "右", cellAttr.hasRightIndent ? Float.toString(BookmarkSupport.convertUnit(cellAttr.rightIndent) / 1000.0F) : "0");
                XmlBuilder.setAttribute(marginElement, "t0151", "下", cellAttr.hasBottomIndent ? Float.toString(BookmarkSupport.convertUnit(cellAttr.bottomIndent) / 1000.0F) : "0");
            } else if (margins != null && margins.length > 0) {
                XmlBuilder.setAttribute(marginElement, "t0151", "上", Float.toString(margins[0] / 1000.0F));
                XmlBuilder.setAttribute(marginElement, "t0151", "左", Float.toString(margins[1] / 1000.0F));
                XmlBuilder.setAttribute(marginElement, "t0151", "右", Float.toString(margins[3] / 1000.0F));
                XmlBuilder.setAttribute(marginElement, "t0151", "下", Float.toString(margins[2] / 1000.0F));
            }

            // End row and column are exclusive bounds for the border writer. A cell without a
            // range covers exactly one row and one column.
            int endCol = col + 1;
            int endRow = row + 1;
            int rowSpan;
            int columnCount;
            if (range != null) {
                rowSpan = range.getRowCount();
                if (rowSpan > 1) {
                    endRow = row + rowSpan;
                }

                columnCount = range.getColumnCount();
                if (columnCount > 1) {
                    endCol = col + columnCount;
                }
            } else {
                rowSpan = 1;
                columnCount = 1;
            }

            DCellAttr cellBase = sheetRef.getCellAttr(sheet.getAttrIndex());
            Element cellProps = cellPropsElement;
            writeAllBorders(cellPropsElement, cellAttr, cellBase, col, row, cellLimit, totalRows, auxSheet, extraFlag, endCol, endRow);
            writeFillPattern(cellProps, cellAttr, false);
            int verAlign;
            if (cellAttr.hasVerAlign) {
                verAlign = cellAttr.verAlign;
                // An out-of-range alignment index falls back to 0 rather than indexing past
                // VERTICAL_ALIGN_NAMES.
                if (verAlign >= ExportConstants.VERTICAL_ALIGN_NAMES.length || verAlign < 0) {
                    verAlign = 0;
                }
            } else if (fallbackAttr != null && fallbackAttr.hasVerAlign) {
                verAlign = fallbackAttr.verAlign;
                if (verAlign >= ExportConstants.VERTICAL_ALIGN_NAMES.length || verAlign < 0) {
                    verAlign = 0;
                }
            } else {
                verAlign = 0;
            }

            XmlBuilder.setText(XmlBuilder.addChild(cellProps, "垂直对齐方式", "t0154"), ExportConstants.VERTICAL_ALIGN_NAMES[verAlign]);
            if (rowSpan > 1) {
                XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(cellProps, "跨行", "t0155", "值"), "t0155", "值", Integer.toString(rowSpan));
            }

            if (columnCount > 1) {
                XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(cellProps, "跨列", "t0156", "值"), "t0156", "值", Integer.toString(columnCount));
            }

            boolean wrapFlag = cellAttr.setWrap && cellAttr.isWrap;
            XmlBuilder.setBooleanAttribute(cellProps, "自动换行", "t0157", "值", wrapFlag);
            boolean fitFlag = cellAttr.setFit && cellAttr.isFit;
            XmlBuilder.setBooleanAttribute(cellProps, "适应文字", "t0158", "值", fitFlag);
            int diagIndex = sheet.getExtAttrIndex(row, col, 0x3F8E);
            // Only indices 1 to 7 are written, mapped to DIAGONAL_TYPE_NAMES[index - 1]. Any other
            // value writes no diagonal header.
            if (diagIndex > 0 && diagIndex <= 7) {
                XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(cellProps, "斜线表头", "t0215", "类型"), "t0215", "类型", ExportConstants.DIAGONAL_TYPE_NAMES[diagIndex - 1]);
            }
        } catch (Exception error) {
            FcShapeLayout.logException(error);
        }

        Object rangeObj = TableUtils.getCellElement(sheet, row, col);
        if (rangeObj instanceof BasicRange && auxSheet != null) {
            BasicRange cellRange = (BasicRange) rangeObj;
            int startRow = cellRange.getStartRow();
            int stopRow = cellRange.getRowCount() + startRow;
            for (; startRow < stopRow; startRow++) {
                Object[] singleRowObjects = auxSheet.getSingleRowObjectForFC(startRow);
                int columnCount = auxSheet.getColumnCount(startRow);
                // For the last paragraph only, lastOffset is the paragraph start plus the lengths
                // of its text runs up to the first null. For example, start 40 with runs of 3 and
                // 5 gives 48.
                if (startRow == stopRow - 1) {
                    lastOffset = ((ParagraphElement) singleRowObjects[0]).getStartOffset(docContext2);
                    int length = singleRowObjects.length;
                    for (int k = 1; k < length; k++) {
                        Text text = (Text) singleRowObjects[k];
                        if (text == null) {
                            break;
                        }

                        lastOffset = lastOffset + text.length();
                    }
                }

                writeParagraph(cellElement, singleRowObjects, columnCount, null, null);
                // Reset after every paragraph, so only the last paragraph of a cell is written
                // with lastOffset set.
                lastOffset = -1;
            }

        }
    }

    private void writeRegionStart(Element element, int type, String name, String id) {
        Element parent = wrapSentence(element);
        String typeName = getAreaTypeName(type);
        Element startElement = XmlBuilder.addChildWithAttributes(parent, "区域开始", "t0121", "标识符 名称 类型");
        XmlBuilder.setAttribute(startElement, "t0121", "标识符", id);
        // The name attribute is optional; identifier and type are always written.
        if (HtmlUtils.isNotEmpty(name)) {
            XmlBuilder.setAttribute(startElement, "t0121", "名称", name);
        }

        XmlBuilder.setAttribute(startElement, "t0121", "类型", typeName);
    }

    private Element writeTableRow(Element element, int row, Worksheet sheet) throws Exception {
        Element rowElement = XmlBuilder.addChild(element, "行", "t0143");
        Element rowProps = XmlBuilder.addChild(rowElement, "表行属性", "t0144");

        try {
            int rowAttr = sheet.getRowExtAttrIndex(row, 0x3F84);
            // Integer.MAX_VALUE means unset and is treated as 0, which writes no height. A value
            // of 1 under 0x3F8D makes the height fixed; anything else makes it a minimum.
            if (rowAttr == Integer.MAX_VALUE) {
                rowAttr = 0;
            }

            if (rowAttr > 0) {
                String heightText = Float.toString(rowAttr / 1000.0F);
                XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(rowProps, "高度", "t0145", "固定值 最小值"), "t0145", Integer.valueOf(1).equals(Integer.valueOf(sheet.getRowExtAttrIndex(row, 0x3F8D))) ? "固定值" : "最小值", heightText);
            }

            if (sheet.getRowExtAttrIndex(row, 0x3F85) == 1) {
                XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(rowProps, "跨页", "t0146", "值"), "t0146", "值", "true");
            }

            if (sheet.getRowExtAttrIndex(row, 0x3F86) == 1) {
                XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(rowProps, "表头行", "t0147", "值"), "t0147", "值", "true");
            }

        } catch (Exception error) {
            FcShapeLayout.logException(error);
        }

        return rowElement;
    }

    private void writeRegionEnd(Element element, int type, String ref) {
        // Type 2 also writes the hyperlink from indexArray, before the region end marker is added.
        if (type == 2) {
            writeHyperlink(indexArray, ref);
        }

        Element parent = wrapSentence(element);
        XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(parent, "区域结束", "t0122", "标识符引用"), "t0122", "标识符引用", ref);
    }

    private Worksheet worksheet;

    private int depth;

    private Vector<Long> offsets;

    private int regionCounter;

    private Vector<Long> annotationStarts;

    private Vector<Long> annotationEnds;

    private Vector<String> regionNames;

    protected int numberUnit;

    private int hyperlinkCounter;

    protected IntList fieldTypes;

    protected IntList fieldIds;

    protected int depth2;

    protected Element contentElement;

    private void setGridSpan(Element parent, int span) {
        Element root = XmlBuilder.addChild(parent, "单元格", "t0148");
        root = XmlBuilder.addChild(root, "单元格属性", "t0149");
        // A span of 1 or less writes the cell and its properties without 跨列. A failure is logged
        // and the cell is kept.
        if (span > 1) {
            try {
                Element gs = XmlBuilder.addChildWithAttributes(root, "跨列", "t0156", "值");
                XmlBuilder.setAttribute(gs, "t0156", "值", Integer.toString(span));
            } catch (Exception e) {
                FcShapeLayout.logException(e);
            }
        }
    }

    /**
     * revisionCounter is pre-incremented once and used for both values, so "xdN" and "rev_N" share
     * the same N. endRevision must be given that N to reference this start.
     */
    private void startRevision(Element w, int revId, String revIDs, byte type) {
        Element changeBody = XmlBuilder.addChildWithAttributes(w, "修订开始", "t0206",
                "标识符 类型 修订信息引用");
        XmlBuilder.setAttribute(changeBody, "t0206", "标识符", "xd" + Integer.toString(++revisionCounter));
        // 0=FORMAT, 1=INSERT, 2=DELETE
        String s = type == 2 ? "delete" : type == 1 ? "insert" : "format";
        XmlBuilder.setAttribute(changeBody, "t0206", "类型", s);
        XmlBuilder.setAttribute(changeBody, "t0206", "修订信息引用", "rev_" + Integer.toString(revisionCounter));
        writeRevisionInfo(revId, revIDs);
    }

    /**
     * Matched entries are removed from bookmarkEnds and bkIds together, so their indices stay
     * aligned. The i-- re-checks the element that shifts into slot i, which closes every bookmark
     * ending at the same offset.
     */
    private void endBookmarkAt(Element parent, long offsetLimit) {
        if (bookmarkEnds != null && bookmarkEnds.size() > 0) {
            for (int i = 0; i < bookmarkEnds.size(); i++) {
                if (offsetLimit == bookmarkEnds.elementAt(i).longValue()) {
                    writeRegionEnd(parent, 0, bkIds.elementAt(i));
                    bookmarkEnds.remove(i);

                    bkIds.remove(i);
                    i--;
                }
            }
        }
    }

    private void endRevision(Element parent, int revId) {
        Element changeBody = XmlBuilder.addChildWithAttributes(parent, "修订结束", "t0207", "开始标识引用");
        String sid = "xd" + Integer.toString(revId);
        XmlBuilder.setAttribute(changeBody, "t0207", "开始标识引用", sid);
    }

    private Element processRuns(Element s, Element2 e, long beg, String text)
            throws Exception {
        if (elementDepth >= bookmarkOffsets.size()) {
            emitEmpty = false;
            writeCharElement(s, e, beg, text);
            return s;
        }
        // bookmarkOffsets, fieldTypes, fieldIds and lineFlags are parallel lists. elementDepth is
        // the index of the next mark not yet handled, so every mark is consumed exactly once as
        // the text is walked forward.
        long offset = bookmarkOffsets.elementAt(elementDepth).longValue();
        // When a run starts exactly on a mark, its first character is the mark itself. It is
        // handled here, then skipped below, instead of being written as text.
        if (beg == offset) {
            markElementAt(s, beg);
            // 处理域标记：19=开始，20=分隔，21=结束
            int id = fieldTypes.get(elementDepth);
            int fldId = fieldIds.get(elementDepth);
            boolean bool = lineFlags.elementAt(elementDepth).booleanValue();
            // A field start pushes a CommentField onto itemList. depth2 is the stack height, so
            // itemList.elementAt(depth2 - 1) is always the innermost open field.
            if (id == 19) { // 域开始
                depth2++;
                currentItem = new CommentField();
                currentItem.fieldType = fldId;
                currentItem.phase = 19;
                currentItem.startPosition = beg;
                itemList.addElement(currentItem);
                if (BookmarkSupport.isFieldCode(currentItem.fieldType)
                        || currentItem.fieldType == 87 || currentItem.fieldType == 124) {
                    currentItem.element = s;

                    // Field 86 sets fieldsEnabled. After that, a nested field 66 writes no lock or
                    // code element, and its end is written as a region end instead of a domain
                    // end.
                    if (!fieldsEnabled || currentItem.fieldType != 66) {
                        if (currentItem.fieldType == 86) {
                            fieldsEnabled = true;
                        }
                        // 域属性
                        writeFieldLock(
                                s,
                                emo.wp.funcs.field.FieldUtility.getFieldName(currentItem.fieldType)
                                        .toLowerCase(), bool);
                        // From here s points at the paragraph inside 域代码, so the instruction text
                        // that follows is written into the field code until the separator.
                        s = getParagraphId(s);
                    }
                }
            } else if (id == 20) {
                // The result text is written before s is switched back.
                closeFieldText(s, e, beg);
                if (depth2 > 0) {
                    currentItem = itemList.elementAt(depth2 - 1);
                    currentItem.phase = 20;
                    if (currentItem.element != null) {
                        // 只设置s
                        if (BookmarkSupport.isFieldCode(currentItem.fieldType)) {
                            // This restores the element that was current at the field start, so
                            // the result text is written beside the field code and not inside it.
                            s = currentItem.element;
                        } else if (currentItem.fieldType == 87 || currentItem.fieldType == 124) {
                            s = currentItem.element;
                        }
                    }
                }
            } else if (id == 21) {
                if (depth2 > 0) {
                    // depth2-1,才是对应的 head item.子对象
                    currentItem = itemList.elementAt(depth2 - 1);
                    // For a field 66 inside field 86, the end mark closes the region whose
                    // identifier is currentFieldValue.
                    if (fieldsEnabled
                            && currentItem.fieldType == 66) {
                        // 超链接结束标签_e,自写
                        Element temp = wrapSentence(s);
                        temp = XmlBuilder.addChildWithAttributes(temp, "区域结束", "t0122", "标识符引用");
                        String sid = currentFieldValue;
                        XmlBuilder.setAttribute(temp, "t0122", "标识符引用", sid);
                    } else {
                        if (BookmarkSupport.isFieldCode(currentItem.fieldType)
                                || currentItem.fieldType == 87 || currentItem.fieldType == 124) {
                            int n = currentItem.fieldType;
                            if (n == 86) {
                                fieldsEnabled = false;
                            }
                            if (currentItem.element != null) {
                                if (BookmarkSupport.isHyperlinkField(n)) {
                                    s = currentItem.element;
                                }
                            }
                            writeDomainEnd(s);
                        }
                    }
                    // This pops the innermost field. A separator or end mark with no open field
                    // (depth2 == 0) is consumed without output.
                    itemList.removeElementAt(--depth2);
                    currentItem = null;
                }
            }
            // This consumes the mark character. For example, beg=10 with text "xabc" continues
            // with beg=11 and "abc". Once the last mark is passed, the remaining text goes out
            // through writeCharElement.
            elementDepth++;
            beg++;
            text = text.substring(1);
            if (elementDepth == bookmarkOffsets.size()) {
                emitEmpty = false;
            }
        } else if (beg < offset) {
            int length = text.length();
            // A run that ends at or before the next mark is written whole. Otherwise it is split
            // at the mark. For example, beg=5 with 10 characters and the mark at 8 writes 3
            // characters at 5, then recurses with the 7 characters from 8.
            if (beg + length <= offset) {
                writeTextRun(s, e, beg, text);
                return s;
            } else {
                int len = (int) (offset - beg);
                String subString = text.substring(0, len);
                beg += (long) len;

                writeTextRun(s, e, beg - len, subString);
                text = text.substring(len);
            }
        } else if (beg > offset) {
            // This handles a run that starts past the current mark. It is written in one piece,
            // and only one mark is stepped over. When this is the last mark, emitEmpty is cleared
            // instead.
            int index = elementDepth;
            int last = bookmarkOffsets.size() - 1;
            writeCharElement(s, e, beg, text);
            if (index < last) {
                elementDepth++;
            } else {
                emitEmpty = false;
            }
            return s;
        }
        if (text.length() > 0) {
            // This recursion goes one level deeper for each mark or split inside the same run.
            s = processRuns(s, e, beg, text);
        }
        return s;
    }

    private void writeSpaceCount(Element e, int n) {
        Element temp = XmlBuilder.addChildWithAttributes(e, "空格符", "t0126", "个数");
        XmlBuilder.setAttribute(temp, "t0126", "个数", String.valueOf(n));
    }

    private void closeFieldText(Element s, Element2 er, long offset)
            throws Exception {

        if (depth2 > 0) {
            currentItem = itemList.elementAt(depth2 - 1);
            if (BookmarkSupport.isTextField(currentItem.fieldType)) {
                String ret = formatFieldResult(currentItem.codeText);
                if (ret.length() > 0) {
                    // The result is placed so that it ends at the separator. For example,
                    // separator 50 and an 8-character result start at 42.
                    writeCharElement(s, er, offset - ret.length(), ret);
                }
            } else {
                if (fieldsEnabled && currentItem.fieldType == 66) {
                    writeLinkField();
                }
            }
        }
    }


    /**
     * A trailing "\* MERGEFORMAT" switch is matched case-insensitively; it is exactly 14
     * characters long. When a "\@" switch is present, the text is split into the code before it
     * and the quoted format after it. For example, DATE \@ "yyyy" gives "DATE \@ " and yyyy. Any
     * exception is logged and the argument is returned unchanged.
     */
    private String formatFieldResult(String result) {
        try {
            String temp = result.trim();
            if (temp.toUpperCase().endsWith("\\* MERGEFORMAT")) {
                temp = temp.substring(0, temp.length() - 14).trim();
            }
            StringBuffer sb = new StringBuffer();
            int index = temp.indexOf("\\@");
            if (index >= 0) {
                // 日期格式
                if (index == 0) {
                    // When the instruction starts with "\@", a leading space is kept in front of
                    // the switch.
                    sb.append(" ");
                }
                sb.append(temp.substring(0, index + 2)).append(" ");
                temp = temp.substring(index + 2).trim();
                if (temp.startsWith("\"")) {
                    temp = temp.substring(1);
                }
                if (temp.endsWith("\"")) {
                    temp = temp.substring(0, temp.length() - 1);
                }
                result = BookmarkSupport.applyPictureFormat(sb.toString(), temp.trim());
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
        return result;
    }

    /**
     * Null gives an empty array, so the result is never null.
     */
    private int[] copyIntArray(int[] array) {
        if (array == null) {
            return new int[0];
        }
        int[] b = new int[array.length];
        System.arraycopy(array, 0, b, 0, array.length);
        return b;
    }

    /**
     * The namespaces are added to the root before the prefixed attributes that use them. attrList
     * names the three attributes written just above it.
     */
    private void createDocument() {
        document = DocumentHelper.createDocument();
        rootElement = document.addElement("uof:UOF");

        rootElement.add(ExportConstants.UOF_NAMESPACE);

        rootElement.add(ExportConstants.PRESENTATION_NAMESPACE);
        rootElement.add(ExportConstants.GRAPHICS_NAMESPACE);
        rootElement.add(ExportConstants.TEXT_NAMESPACE);
        rootElement.add(ExportConstants.SHEET_NAMESPACE);

        Namespace namespace = new Namespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        rootElement.add(namespace);
        rootElement.addAttribute("xsi:schemaLocation", "http://schemas.uof.org/cn/2003/uof D:\\UOF\\uof_schema\\uof.xsd");

        XmlBuilder.setAttribute(rootElement, "uof:", "language", language);
        XmlBuilder.setAttribute(rootElement, "uof:", "version", "1.1");
        String value = ExportConstants.MIME_TYPES[0];
        // Mode 0 uses MIME_TYPES[1], mode 2 uses MIME_TYPES[2], and every other mode uses
        // MIME_TYPES[0].
        if (outputMode == 0) {
            value = ExportConstants.MIME_TYPES[1];
        } else if (outputMode == 2) {
            value = ExportConstants.MIME_TYPES[2];
        }
        XmlBuilder.setAttribute(rootElement, "uof:", "mimetype", value);
        XmlBuilder.setAttribute(rootElement, "uof:", "locID", "u0000");
        XmlBuilder.setAttribute(rootElement, "uof:", "attrList", "language version mimetype");
    }

    /**
     * The caller continues writing into the returned paragraph.
     */
    private Element getParagraphId(Element s) {
        Element temp2 = XmlBuilder.addChild(s, "域代码", "t0080");
        return XmlBuilder.addChildWithAttributes(temp2, "段落", "t0051", "标识符");
    }


    /**
     * 产生一个超链接的标识符。
     *
     * @return 标识符 = "hlk_" 加递增的序号
     */
    private String nextHyperlinkId() {
        // This returns the current counter and then increments it.
        return "hlk_" + (hyperlinkCounter++);
    }

    /**
     * Type 7 bookmarks are skipped. For type 8 (field bookmarks), depth is pre-incremented, so ids
     * run df_1, df_2 and so on, and the first character of the name is dropped. Other bookmarks
     * get the id "bk_" plus their name. An exception is logged and stops the rest of the row.
     */
    private void collectBookmarks(int row) {
        try {
            if (tableModel == null) {
                return;
            }
            int count = tableModel.getColumnCount(row);
            if (count < 1) {
                return;
            }
            Object[] objs = tableModel.getSingleRowObjectForFC(row);
            for (int j = 0; j < count; j++) {
                Bookmark temp = (Bookmark) objs[j];
                if (temp != null) {
                    int attri = temp.getType();
                    if (attri == 7) {
                        continue;
                    }
                    long _begin = docContext2.getPosition(temp.getStart());
                    long _end = docContext2.getPosition(temp.getEnd());
                    String bookmarkName = temp.getName();
                    if (attri == 8) { // 域书签
                        String id = "df_";
                        id = id + ++depth;
                        hasFieldBookmarks = true;
                        borderIdsA.addElement(_begin);
                        borderIdsB.addElement(_end);
                        borderNamesA.addElement(id);
                        fieldNames.addElement(id);
                        bookmarkName = bookmarkName.substring(1);
                        writeBookmark(temp, bookmarkName, id);
                    } else {
                        bookmarkStarts.addElement(_begin);
                        bookmarkEnds.addElement(_end);
                        bookmarkNames.addElement(bookmarkName);
                        String id = "bk_";
                        id += bookmarkName;
                        bkNameList.addElement(id);
                        bkIds.addElement(id);
                    }
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * This fills four parallel lists: offsets, mark types (19 start, 20 separator, 21 end), field
     * ids and lock flags. They must always be inserted into or appended to together, or the
     * indices used by processRuns go out of step.
     */
    private void collectFields(Vector<Long> offsetList, IntList ts,
                               IntList ids, Vector<Boolean> flags, int row) {
        try {
            if (tableModel == null) {
                return;
            }
            int count = tableModel.getColumnCount(row);
            if (count < 1) {
                return;
            }
            Object[] objs = tableModel.getSingleRowObjectForFC(row);
            for (int j = 0; j < count; j++) {
                Field temp = (Field) objs[j];
                if (temp != null) {
                    int fId = temp.getFieldID();
                    boolean bool = temp.isLocked();
                    //表中的域名称的值（如"HYPERLINK"）
                    @SuppressWarnings("unused")
                    String domainName = temp.getDocumentFieldName();
                    long start = docContext2.getPosition(temp.getStartID());
                    // The separator and end positions are taken one less than the positions
                    // returned for the middle and end ids.
                    long sep = docContext2.getPosition(temp.getMiddleID()) - 1;
                    long end = docContext2.getPosition(temp.getEndID()) - 1;
                    // A field is recorded with all three marks only if start < sep < end and start
                    // is not negative.
                    if (end > sep && sep > start && start >= 0) {
                        int insertedIdx = -1;
                        int insertedIdx2 = -1;
                        int insertedIdx3 = -1;

                        int size = offsetList.size();
                        int i = 0;
                        // The marks go before the first offset if the field ends before it, or
                        // between two neighbours if the field lies strictly inside them. Otherwise
                        // they are appended. For example, [10, 40] with a field from 15 to 30
                        // becomes [10, 15, sep, 30, 40]. With fewer than two offsets the marks are
                        // always appended.
                        for (; i < size - 1; i++) {
                            long begin = offsetList.elementAt(i).longValue();
                            long to = offsetList.elementAt(i + 1).longValue();
                            if (i == 0 && end < begin) {
                                insertedIdx = i;
                                insertedIdx2 = insertedIdx + 1;
                                insertedIdx3 = insertedIdx2 + 1;
                                break;
                            }
                            if (start > begin && end < to) {
                                insertedIdx = i + 1;
                                insertedIdx2 = insertedIdx + 1;
                                insertedIdx3 = insertedIdx2 + 1;
                                break;
                            }
                        }

                        if (insertedIdx >= 0) {
                            offsetList.insertElementAt(start, insertedIdx);
                            ts.insert(19, insertedIdx);
                            ids.insert(fId, insertedIdx);
                            flags.insertElementAt(bool, insertedIdx);

                            offsetList.insertElementAt(sep, insertedIdx2);
                            ts.insert(20, insertedIdx2);
                            ids.insert(fId, insertedIdx2);
                            flags.insertElementAt(bool, insertedIdx2);

                            offsetList.insertElementAt(end, insertedIdx3);
                            ts.insert(21, insertedIdx3);
                            ids.insert(fId, insertedIdx3);
                            flags.insertElementAt(bool, insertedIdx3);
                        } else {
                            offsetList.addElement(start);
                            offsetList.addElement(sep);
                            offsetList.addElement(end);
                            ts.add(19);
                            ts.add(20);
                            ts.add(21);
                            ids.add(fId);
                            ids.add(fId);
                            ids.add(fId);
                            flags.addElement(bool);
                            flags.addElement(bool);
                            flags.addElement(bool);
                        }
                    } // 没有分隔标记的域只记开始和结束
                    else if (BookmarkSupport.isHyperlinkField(fId) && sep < 0 && end > start && start >= 0) {
                        int insertedIdx = -1;
                        int insertedIdx2 = -1;
                        int size = offsetList.size();
                        int i = 0;
                        for (; i < size - 1; i++) {
                            long begin = offsetList.elementAt(i).longValue();
                            long to = offsetList.elementAt(i + 1).longValue();
                            if (i == 0 && end < begin) {
                                insertedIdx = i;
                                insertedIdx2 = insertedIdx + 1;
                                break;
                            }
                            if (start > begin && end < to) {
                                insertedIdx = i + 1;
                                insertedIdx2 = insertedIdx + 1;
                                break;
                            }
                        }
                        if (insertedIdx >= 0) {
                            offsetList.insertElementAt(start, insertedIdx);
                            ts.insert(19, insertedIdx);
                            ids.insert(fId, insertedIdx);
                            flags.insertElementAt(bool, insertedIdx);
                            offsetList.insertElementAt(end, insertedIdx2);
                            ts.insert(21, insertedIdx2);
                            ids.insert(fId, insertedIdx2);
                            flags.insertElementAt(bool, insertedIdx2);
                        } else {
                            offsetList.addElement(start);
                            offsetList.addElement(end);
                            ts.add(19);
                            ts.add(21);
                            ids.add(fId);
                            ids.add(fId);
                            flags.addElement(bool);
                            flags.addElement(bool);
                        }
                    }
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Values outside 0 to 5 fall back to "auto".
     */
    public static String getFontFamilyName(int units) {
        switch (units) {
            case 0: {
                return "auto";
            }
            case 1: {
                return "roman";
            }
            case 2: {
                return "swiss";
            }
            case 3: {
                return "modern";
            }
            case 4: {
                return "script";
            }
            case 5: {
                return "decorative";
            }
        }
        return "auto";
    }

    /**
     * 写脚注、尾注的引用文本。
     */
    private void writeNotes(Element parent, String text, long beg,
                            AttributeSet2 attr, boolean isFootnote) {
        int len = text.length();
        // 是引用标记的开始
        boolean isRefLabel = (ElementFactory.getAreaIndex(beg) == 0);
        int style = styleManager.getNoteTextType(attr);
        int count = BookmarkSupport.getNoteRunLength(docContext2, style, beg, len, isFootnote);

        while (len > 0 && count > 0 && count <= len) {
            String expText = docContext2.getTextString(beg, count);

            markElementAt(parent, beg);

            if (isRefLabel) {
                Element2 temp = isFootnote ? docContext2.getFootNote(beg)
                        : docContext2.getEndNote(beg);
                if (temp != null) {
                    if (isFootnote) {
                        Element root = XmlBuilder.addChildWithAttributes(parent, "脚注", "t0107", "引文体");
                        // With style 1 the reference text is not written as an attribute.
                        // Elsewhere, style 1 writes only an 引文符号 element.
                        if (style != 1) {
                            XmlBuilder.setAttribute(root, "t0107", "引文体", expText);
                        }
                        writeNote(root, (ComposeElement) temp, isFootnote);
                    } else {
                        Element root = XmlBuilder.addChildWithAttributes(parent, "尾注", "t0108", "引文体");
                        if (style != 1) {
                            XmlBuilder.setAttribute(root, "t0108", "引文体", expText);
                        }
                        writeNote(root, (ComposeElement) temp, isFootnote);
                    }
                } else {
                    if (style != 1) {
                        writeAnnotatedText(parent, beg, expText);
                    } else {
                        XmlBuilder.addChild(parent, "引文符号", "t0204");
                    }
                }
            } else {
                if (style != 1) {
                    writeAnnotatedText(parent, beg, expText);
                } else {
                    XmlBuilder.addChild(parent, "引文符号", "t0204");
                }
            }
            beg += count;
            len -= count;
            count = BookmarkSupport.getNoteRunLength(docContext2, style, beg, len, isFootnote);
        }
    }


    /**
     * The state is saved before the note's own range is collected and restored after, so the outer
     * text resumes with its own lists. 3 marks a footnote and 4 an endnote.
     */
    private void writeNote(Element root, ComposeElement e, boolean isFootnote) {
        // 保存状态信息,在注解部分中,需要重新设置
        pushState(isFootnote ? 3 : 4);

        collectRange(e.getStartOffset(docContext2), e.getEndOffset(docContext2));
        writeComposeItem(root, e);

        // 已经完成先前的状态
        popState();
    }

    /**
     * Flag 0 selects the bookmark lists, 1 the annotation lists and 2 gives null. Any other flag
     * throws.
     */
    private Vector<Long> getPositionList(boolean start, int posFlag) {
        Vector<Long> list = null;
        switch (posFlag) {
            case 0:
                list = start ? bookmarkStarts : bookmarkEnds;
                break;
            case 1:
                list = start ? altStarts : altEnds;
                break;
            case 2:
                list = null;
                break;
            default:
                throw new IllegalArgumentException("\u4f20\u5165\u53c2\u6570\u9519\u8bef");
        }
        return list;
    }

    /**
     * isBookmark selects the source. 0 is a cell object, which is skipped when it has a parent
     * object. 1 comes from BookmarkSupport. 2 is a table wrapped in a SolidObject, with layout 0
     * if isNeedRaoPai and 6 otherwise.
     */
    private void writeObjectElement(final Element parent, final int l,
                                    final int isBookmark, long offset) {
        try {
            Element rootTemp = null;
            ShapeObject obj = null;
            if (isBookmark == 0) {
                obj = (ShapeObject) tableModel.getCellObjectForFC(49, l);
                if (obj != null && obj.getParentObject() != null) {
                    return;
                }
            } else if (isBookmark == 1) {
                obj = BookmarkSupport.findShapeObject(tableModel, (WPDocument) docContext2, l, offset);
            } else if (isBookmark == 2) {
                SheetTableView table = (SheetTableView) tableModel.getCellObjectForFC(91, l);
                if (table != null) {
                    obj = new SolidObject(tableModel, 17, 1, null, null);
                    obj.setDataByPointer(table);
                    obj.setSize(table.getWPWidth(), table.getWPHeight());
                    if (styleManager.isNeedRaoPai(baseAttrs)) {
                        obj.setLayoutType((byte) 0);
                    } else {
                        obj.setLayoutType((byte) 6);
                    }
                }
            }
            if (obj != null) {
                // The writer's root is saved before writing and passed back to begin afterwards.
                // This is not done when outputMode is 2.
                if (outputMode != 2) {
                    rootTemp = elementWriter.getRootElement();
                }
                elementWriter.writeSingleObject(obj, 1, parent);
                if (rootTemp != null) {
                    elementWriter.begin(outputMode, rootTemp);
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Only types 0 to 3 are valid; anything else throws.
     */
    private String getAreaTypeName(int areaType) {
        String str;
        switch (areaType) {
            case 0:
                str = "bookmark";
                break;
            case 1:
                str = "annotation";
                break;
            case 2:
                str = "hyperlink";
                break;
            case 3:
                str = "user-data";
                break;
            default:
                throw new IllegalArgumentException("写区域开始时，传递的参数不正确");
        }
        return str;
    }

	protected AttributeSet2 basedStyleAttrs;

	private boolean hasAutoNumber;

	private int lastFieldIndex;

	private Vector<String> oleLinkNames;

	protected String paragraphId;

	private IntList cellObjects;

	protected int columnWidths[];

	protected Element fieldElement;

	protected Element fontRun;

	private IntList cellIndexMapAlt;

	private IntList auxObj2;


	private Element wrapSentence(Element paragraphElement) {
		Element runElement;
		String tagName = paragraphElement.attribute("locID")
				.getValue();
		// Accepts only a paragraph node, which gets a new sentence with a style reference, or a
		// sentence node, which is returned unchanged.
		if (tagName.equals("t0051")) {
			runElement = XmlBuilder.addChild(paragraphElement, "句", "t0085");
			elementCount++;
			XmlBuilder.addChildWithAttributes(runElement, "句属性", "t0086", "式样引用");
		}else if(tagName.equals("t0085")){
			runElement =paragraphElement;
		}else {
			throw new IllegalArgumentException("传人的参数错误（只能为段落和句节点）");
		}
		return runElement;
	}

	/*
	 * 写入段落属性，并记录其基于的式样
	 */
	private void writeParaStyle(Element paragraphElement, AttributeSet2 attributes, boolean allowUnstyled) {
		Element paraPropsElement = XmlBuilder.addChildWithAttributes(paragraphElement, "段落属性", "t0052", "式样引用");
		int styleId;
		String styleRef;
		styleId = this.styleManager.getBasedStyle(attributes);
		// Style id rules: mode 2 always gets at least 1. Without allowUnstyled a negative id
		// becomes 0. So a negative id, meaning no style reference, is possible only with
		// allowUnstyled outside mode 2.
		if (styleId <= 0 && this.outputMode == 2) {
			styleId = 1;
		}
		if (!allowUnstyled && styleId < 0) {
			styleId = 0;
		}
		if (styleId >= 0) {
			// Mode 1 caches the based style attributes in docInfo by id, so each style is built
			// only once. Mode 0 builds them but writes no reference.
			if (this.outputMode == 1) {
				this.basedStyleAttrs = (AttributeSet2) this.docInfo.get(styleId);
				if (this.basedStyleAttrs == null) {
					ESimpleAttributeSet set = new ESimpleAttributeSet(this.styleManager.getStyle(styleId));
					this.basedStyleAttrs = set;
					this.docInfo.put(styleId, set);
				}
				styleRef = "id" + styleId;
				XmlBuilder.setAttribute(paraPropsElement, "t0052", "式样引用", styleRef);
			}else{
				short[] styleAttrArray = this.styleManager.getStyle(styleId);
				if (styleAttrArray == null) {
					styleAttrArray = CharCodes.emptyShorts;
				}
				this.basedStyleAttrs = new ESimpleAttributeSet(styleAttrArray);
				if (this.outputMode == 2) {
					styleRef = ValueParser.formatIndexed(ExportConstants.STYLE_NAMES[5], styleId);
					XmlBuilder.setAttribute(paraPropsElement, "t0052", "式样引用", styleRef);
				}
			}
		}
		writeParagraphAttributes(paraPropsElement, attributes, null);
	}

	protected void writeParagraph(Element bodyEl, Object[] refArray, int num, EXMLWriter exmlWriter,
			String mediaPath) {
		writeParagraphBody(bodyEl, refArray, num, exmlWriter, mediaPath, false);
	}

	protected void writeParagraphBody(Element bodyEl, Object[] refArray, int num, EXMLWriter exmlWriter,
			String mediaPath, boolean writeAllParas) {
		if (refArray == null) {
			return;
		}
		try {
			if (refArray[0] == null) {
				return;
			}
			if (TableUtils.isTableElement((Element2) refArray[0], this.docContext2)) {
				writeTable(bodyEl, refArray, exmlWriter);
				return;
			}

			Element paraEl, runRef;
			int[] inoutBook;
			AttributeSet2 paraAttrs;
			String styleId = null;
			String pType = "p";
			paraEl = XmlBuilder.addChildWithAttributes(bodyEl, "段落", "t0051", "标识符");

			if (this.outputMode == 1) {
				// Paragraph identifiers share one counter that is incremented per paragraph in
				// modes 1 and 2.
				styleId = pType + this.lastFieldIndex++;
				this.paragraphId = styleId;
				XmlBuilder.setAttribute(paraEl, "t0051", "标识符", styleId);
			} else if (this.outputMode == 2) {
				styleId = mediaPath != null ? new StringBuffer(mediaPath).append("graphc").append(this.lastFieldIndex++)
						.toString()
						: pType + this.lastFieldIndex++;
				this.paragraphId = styleId;
				XmlBuilder.setAttribute(paraEl, "t0051", "标识符", styleId);
			}
			ParagraphElement paraRef = (ParagraphElement) refArray[0];
			this.baseAttrs = paraRef.getAttributes();

			boolean notUseTrack = true;
			inoutBook = this.styleManager.getRevision(paraRef);
			if (inoutBook != null) {
				short[] tempii = paraRef.getAttributesForFC(this.docContext2);
				if (inoutBook[1] == 17 )
				{
					notUseTrack = false;
					int index = ShortTableSearch.findValue(this.baseAttrs.getOtherAttr(), 16362);
					short[] styleAttrs = this.docContext.attrs(268435469, index);
					paraAttrs = (styleAttrs == null || styleAttrs.length <= 0) ? new ESimpleAttributeSet(CharCodes.emptyShorts)
							: new ESimpleAttributeSet(styleAttrs);
					// The old paragraph properties are written first. This sets basedStyleAttrs,
					// which combineAttrs below reads, so these calls must stay in this order.
					writeParaStyle(paraEl, paraAttrs, false);
					long time = this.styleManager.getRevisionTime(inoutBook, 0);
					String tname = BookmarkSupport.formatLong(time);
					startRevision(paraEl, inoutBook[0] + 1, tname, (byte)12);
					styleAttrs = emo.simpletext.model.AttributeUtil.compareAttributes(tempii, styleAttrs,
							this.basedStyleAttrs.getAttributes(this.docContext2), this.docContext2);
					styleAttrs = emo.simpletext.model.AttributeUtil.mergeAttributes(tempii, styleAttrs);
					// The merged attributes go inside the revision, and unstyled output is allowed
					// here.
					writeParaStyle(paraEl, new ESimpleAttributeSet(styleAttrs), true);
					endRevision(paraEl, this.revisionCounter);
				}
			}

			if (notUseTrack) {
				writeParaStyle(paraEl, this.baseAttrs, false);
			}
			this.elementCount = 0;
			this.linkIndex++;
			this.columnIndex = 0;
			this.bracketIdCounter++;
			long offset = paraRef.getStartOffset(this.docContext2);
			runRef = paraEl;

			// insert all child element
			docLoop: for (int i = 1; i < num; i++) {
				if (refArray[i] == null) {
					break docLoop;
				}
				Text textRef = (Text) refArray[i] ;

				// Hidden fields are skipped only in output mode 0 with hideFields set.
				boolean needHidden = this.outputMode == 0 && this.hideFields
						&& TextControl.getInstance().getTextEditor(this.docContext2.getAuxSheet(), 12).getDocument()
								.getAttributeStyleManager().isFieldHidden(textRef.getAttributes());

				if (!needHidden) {

					// The i == num - 1 test comes first so refArray[i + 1] is never read past the
					// end. A null slot also ends the row.
					if (i == num - 1 || refArray[i + 1] == null) {
						this.lastCharFlag = true;
					}
					runRef = exportElement(runRef, textRef, offset, textRef.getText());
					offset += textRef.length();

				}
			}
			// Reset so the flag never carries over into the next paragraph.
			this.lastCharFlag = false;

			if (exmlWriter != null) {
				if (this.hasPreviousRun && writeAllParas) {
					runRef = wrapSentence(paraEl);
					writeRegionEnd(runRef, 2, this.currentFieldValue);
					this.hasPreviousRun = false;
					this.currentFieldValue = null;
					this.indexArray = null;

				}
				// Each paragraph is written and then detached at once, so the in-memory tree holds
				// only one paragraph at a time.
				exmlWriter.write(paraEl);
				exmlWriter.flush();
				paraEl.detach();
				// 释放字段持有的引用
				Vector<CommentField> tFields  = this.itemList;
				if( tFields != null) {
					int tCount = tFields.size();
					for( int ii = 0; ii < tCount; ii++)
						this.itemList.elementAt( ii).element = null;
				}
			}
		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		}
	}

	public void collectRange(long startOffset, long endOffset) {
		try {
			this.emitEmpty = false;
			int count = this.itemOffsets.size();
			// With fewer than two source items, the filtered lists keep their old contents but
			// emitEmpty stays false.
			if (count < 2) {
				return;
			}
			this.bookmarkOffsets.clear();
			this.fieldTypes.clear();
			this.fieldIds.clear();
			this.lineFlags.clear();
			this.elementDepth = 0;
			this.depth2 = 0;
			this.itemList.clear();
			for (int i = 0; i < count; i++) {
				long docOffset = this.itemOffsets.elementAt(i);
				// Keeps only items in the half-open range [startOffset, endOffset), copying the
				// four parallel lists together so their indexes stay aligned.
				if (docOffset >= startOffset && docOffset < endOffset) {
					this.bookmarkOffsets.addElement(docOffset);
					this.fieldTypes.add(this.itemObjects.get(i));
					this.fieldIds.add(this.attrIndexSet.get(i));
					this.lineFlags.addElement(this.boolFlags.elementAt(i));
				}
			}
			// Output is enabled only when at least two items fall inside the range.
			if (this.bookmarkOffsets.size() >= 2) {
				this.emitEmpty = true;
			}
		} catch (Exception ex) {
			this.emitEmpty = false;
			FcShapeLayout.logException(ex);
		}
	}

	public void writeComposeItem(Element targetEl, ComposeElement paramComposeElement) {
		writeComposeToFile(targetEl, paramComposeElement, null);
	}

	public void initLists() {
		this.bookmarkStarts = new Vector();
		this.bookmarkEnds = new Vector();
		this.bookmarkNames = new Vector();
		this.bkNameList = new Vector();
		this.bkIds = new Vector();
		this.borderIdsA = new Vector();
		this.borderIdsB = new Vector();
		this.borderNamesA = new Vector();
		this.fieldNames = new Vector();
		// Must run before collectOleLinks, which reads bookmarkNames and appends to these lists.
		collectBookmarks(63);
	}

	public void writeComposeToFile(Element targetEl, ComposeElement paramComposeElement, String paramString) {
		int bFirstTable;
		try {
			String fileName = BitFlags.getTempPath(".tmp");
			EXMLWriter writer =  new EXMLWriter(new FileOutputStream(fileName), "UTF-8");
			bFirstTable = 0;
			int startIdx, endIdx;
			startIdx = paramComposeElement.getStartParaRow(this.docContext2);
			endIdx = paramComposeElement.getEndParaRow(this.docContext2);
			DoorsSheet elementTable = paramComposeElement.getSheet();
			Object[] refArray;
			int num;
			int row;
			while (startIdx < endIdx) {
				row = startIdx++;
				refArray = elementTable.getSingleRowObjectForFC(row);
				num = elementTable.getColumnCount(row);
				// Rows cover [startIdx, endIdx). After the post-increment, startIdx == endIdx is
				// true only for the last row, which is the only one allowed to write the pending
				// run.
				writeParagraphBody(targetEl, refArray, num, writer, paramString, startIdx == endIdx);
				bFirstTable = 1;
			}
			// The file reference is added only if at least one row was written.
			if (bFirstTable != 0) {
				targetEl.addText("#RefFile@noEncode" + fileName);
			}
			writer.flush();
			writer.close();

		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		}
	}


	public void initVectors() {
		this.bookmarkOffsets = new Vector<Long>();
		this.fieldTypes = new IntList();
		this.fieldIds = new IntList();
		this.lineFlags = new Vector<Boolean>();
		this.itemOffsets = new Vector<Long>();
		this.itemObjects = new IntList();
		this.attrIndexSet = new IntList();
		this.boolFlags = new Vector<Boolean>();
		this.itemList = new Vector<CommentField>();
		// These are the unfiltered source lists that collectRange narrows to one range.
		collectFields(this.itemOffsets, this.itemObjects, this.attrIndexSet, this.boolFlags, 64);
	}

	protected void checkFeatureFlags() {
		// These flags enable the auto-number and work-table object paths in writeElementByAttrs.
		if (this.tableModel.getColumnCount(86) > 0) {
			this.hasAutoNumber = true;
		}
		if (this.tableModel.getColumnCount(91) > 0) {
			this.enabled = true;
		}
	}

	public void collectOleLinks() {
		try {
			PasteLinkHandler linkHandler = (PasteLinkHandler) this.docContext2.getHandler(1);
			Vector linkRanges = linkHandler.getLinkRanges();
			int linkCount = linkRanges.size();
			if (linkCount <= 0) {
				return;
			}
			this.linkStarts = new Vector(linkCount);
			this.fieldStarts = new Vector(linkCount);
			this.oleLinkNames = new Vector(linkCount);
			this.cellObjects = new IntList(linkCount);
			int bookmarkCount = this.bookmarkNames.size();
			int linkNumber = 1;
			for (int n = 0; n < linkCount; n++) {
				long[] linkRange = (long[]) linkRanges.elementAt(n);
				// A null entry stops the whole scan, and hasAttributeRuns keeps its earlier value.
				if (linkRange == null) {
					return;
				}
				// A usable range has exactly 5 values, non-negative starts, and each end greater
				// than its start. Anything else is skipped without using up a link number.
				if ((linkRange.length != 5) || (linkRange[1] <= linkRange[0]) || (linkRange[3] <= linkRange[2])
						|| (linkRange[0] <= -1L) || (linkRange[2] <= -1L)) {
					continue;
				}
				int currentLinkNumber = linkNumber++;
				String bookmarkName = "OLE_LINK" + currentLinkNumber;
				// bookmarkCount is read once, before the loop. When it is zero, names made here
				// need no check, because linkNumber only grows and each name is distinct.
				if (bookmarkCount == 0) {
					this.bookmarkStarts.addElement(linkRange[0]);
					this.bookmarkEnds.addElement(linkRange[1]);
					this.bookmarkNames.addElement(bookmarkName);
					String id = "bk_" + bookmarkName;
					this.bkNameList.addElement(id);
					this.bkIds.addElement(id);
				} else {
					int existingCount = this.bookmarkNames.size();
					int loop = 0;
					// The scan restarts from index 0 after a rename (loop is set to -1 and then
					// incremented), so the new name is checked against every existing name again.
					// A link is appended only when the last index is reached without a match. For
					// example, if "OLE_LINK1" already exists, the first link becomes "OLE_LINK2"
					// and linkNumber moves on to 3.
					while (loop < existingCount) {
						if (bookmarkName.equalsIgnoreCase((String) this.bookmarkNames.elementAt(loop))) {
							bookmarkName = "OLE_LINK" + linkNumber++;
							loop = -1;
						} else if (loop == existingCount - 1) {
							this.bookmarkStarts.addElement(linkRange[0]);
							this.bookmarkEnds.addElement(linkRange[1]);
							this.bookmarkNames.addElement(bookmarkName);
							String id = "bk_" + bookmarkName;
							this.bkNameList.addElement(id);
							this.bkIds.addElement(id);
						}
						loop++;
					}
				}
				// These four lists are filled in step, one entry per accepted link. Entry n of
				// each describes the same link.
				this.linkStarts.addElement(linkRange[2]);
				this.fieldStarts.addElement(linkRange[3]);
				this.oleLinkNames.addElement(bookmarkName);
				this.cellObjects.add((int) linkRange[4]);
			}
			if (this.linkStarts.size() > 0) {
				this.hasAttributeRuns = true;
			}
		} catch (Exception ex) {
			this.hasAttributeRuns = false;
			FcShapeLayout.logException(ex);
		}
	}


	protected void markElementAt(Element targetElement, long offset) {
		// Marks exactly one position: the half-open range [offset, offset + 1).
		writeMarkers(targetElement, offset, offset + 1);
	}

	/*
	 * 输出落在 [range_begin, range_end) 内的标记；写出的条目被移除，故此时下标不前进
	 */
	protected void writeMarkers(Element targetElement, long range_begin, long range_end) {
		// 输出书签名称
		Vector<Long> positions = getPositionList(false, 0);
		if (positions != null && positions.size() > 0) {
			int i = 0;
			while (i < positions.size()) {
				boolean found = false;
				long position = positions.get(i);
				// A position matches when range_begin <= position < range_end. The four passes run
				// in a fixed order: point markers of list 0, then list 1, then region starts of
				// list 0, then list 1.
				for (long j = range_begin; j < range_end; j++) {
					if (position == j) {
						writeRegionEnd(targetElement, 0, this.bkIds.get(i));
						removeEntry(0, i, false);
						found = true;
						break;
					}
				}
				if (!found) {
					i++;
				}
			}
		}

		positions = getPositionList(false, 1);
		if (positions != null && positions.size() > 0) {
			int j = 0;
			while (j < positions.size()) {
				boolean found = false;
				long position = positions.get(j);
				for (long k = range_begin; k < range_end; k++) {
					if (position == k) {
						String text = this.attrValues.get(j);
						writeRegionEnd(targetElement, 1, text);
						removeEntry(1, j, false);
						found = true;
						break;
					}
				}
				if (!found) {
					j++;
				}
			}
		}

		positions = getPositionList(true, 0);
		if (positions != null && positions.size() > 0) {
			int i = 0;
			while (i < positions.size()) {
				boolean found = false;
				long position = positions.get(i);
				for (long j = range_begin; j < range_end; j++) {
					if (position == j) {
						String cInfo = this.bookmarkNames.get(i);
						String tInfo = this.bkNameList.get(i);
						writeRegionStart(targetElement, 0, cInfo, tInfo);
						removeEntry(0, i, true);
						found = true;
						break;
					}
				}
				if (!found) {
					i++;
				}
			}
		}

		Vector<Long> bookmarkList = getPositionList(true, 1);
		if (bookmarkList != null && bookmarkList.size() > 0) {
			int i = 0;
			while (i < bookmarkList.size()) {
				boolean found = false;
				long postiton = bookmarkList.get(i).longValue();
				for (long j = range_begin; j < range_end; j++) {
					if (postiton == j) {
						writeRegionStart(targetElement, 1, this.attrNames.get(i), this.attrNames.get(i));
						removeEntry(1, i, true);
						found = true;
						break;
					}
				}
				if (!found) {
					i++;
				}
			}
		}
	}

	protected void writeComposeAt(int stateId, Element parentEl, Object[] noteData, int frameNum, int itemIdx) {
		// noteData holds three slots per frame. For example, frameNum 2 and itemIdx 1 read slot 7.
		int itemNum = frameNum * 3;
		int itemIndex = frameNum * 3 + itemIdx;
		int total = itemNum;
		// An index at or after the last slot is rejected.
		if (itemIndex >= noteData.length - 1) {
			return;
		}
		ComposeElement item = (ComposeElement) noteData[total + itemIdx];

		// pushState and popState bracket the range collection and writing, so both run in the
		// pushed state.
		pushState(stateId);
		collectRange(item.getStartOffset(docContext2), item.getEndOffset(docContext2));
		writeComposeItem(parentEl, item);
		popState();
	}

	public boolean writeElementByAttrs(Element targetElement, Element2 runRef, long offset, String text) {
		AttributeSet2 attrSet = runRef.getAttributes();
		boolean handled = true;
		int shapeId;
		if (this.outputMode == 1 || this.outputMode == 0) {
			shapeId = this.styleManager.getAutoshape(attrSet);
		} else {
			// -2 means no autoshape. Modes other than 0 and 1 never look one up.
			shapeId = -2;
		}
		if (shapeId != -2) {
			markElementAt(targetElement, offset);
			writeObjectElement(targetElement, shapeId, 0, offset);
		} else {
			boolean isComment;
			// Attribute 16040 with value 2 marks a comment field and value 1 a non-comment field.
			// Any other value goes to the object and annotated-text path.
			if (emo.simpletext.model.AttributeUtil.hasAttributeValue(attrSet, 16040, 2,
					this.docContext2)) {
				isComment = true;
			} else if (!emo.simpletext.model.AttributeUtil.hasAttributeValue(attrSet, 16040, 1,
					this.docContext2)) {
				boolean wroteObject = false;
				if (this.hasAutoNumber) {
					int target = this.styleManager.getTarget(attrSet);
					if (target > 0) {
						markElementAt(targetElement, offset);
						writeObjectElement(targetElement, target, 1, offset);
						endBookmarkAt(targetElement, offset + 1);
						wroteObject = true;
					}
				}

				int workTable;
				if (this.enabled && this.baseAttrs != null && this.styleManager.getParaSpecialType(this.baseAttrs) == -48
						&& (workTable = this.styleManager.getParaWorkTable(this.baseAttrs)) >= 0) {
					markElementAt(targetElement, offset);
					writeObjectElement(targetElement, workTable, 2, offset);
					endBookmarkAt(targetElement, offset + 1);
				} else {
					// handled stays true when the work-table object was written, and otherwise
					// reports only the auto-number object.
					handled = wroteObject;
				}
				// The bitwise OR makes sure writeAnnotatedText always runs, even when an object
				// was already written.
				return handled | writeAnnotatedText(targetElement, offset, text);
			} else {
				isComment = false;
			}
			writeNotes(targetElement, text, offset, attrSet, isComment);
		}
		return handled;
	}

	protected int writeTextRun(Element targetEl, String targetText) {
		if (targetText == null || targetText.length() < 1) {
			return 0;
		}
		int foundIndex;

		foundIndex = targetText.length();

		// Return codes: 0 for empty text, 1 when text was written, 2 for a lone line break
		// suppressed at paragraph end, 3 for a lone form feed.
		if (foundIndex == 1) {
			char ch = targetText.charAt(0);
			if (ch == '\n' || ch == '\r') {
				if (!this.lastCharFlag) {
					writeTextString(targetEl, String.valueOf(ch));
					return 1;
				}
				return 2;
			}
			if (ch == '\f') {
				return 3;
			}
		}

		// The buffer is reused across calls and only ever grows.
		if (this.charBuffer == null || this.charBuffer.length < foundIndex) {
			this.charBuffer = new char[foundIndex];
		}

		char ch = targetText.charAt(foundIndex - 1);
		// The trailing line or page break of a paragraph's last run is dropped here. The
		// single-character case above returns early without writing it.
		if (this.lastCharFlag && (ch == '\n' || ch == '\r' || ch == '\f')) {
			foundIndex--;
		}

		targetText.getChars(0, foundIndex, this.charBuffer, 0);
		processText_shape2(targetEl, this.charBuffer, 0, foundIndex);

		return 1;
	}


	protected void writeUsers(Element parentEl) {
		String defaultUserName = "Unknown";
		String[] obj = (String[]) this.docTable.getCellObjectForFC(19, 0);
		String[] users = null;
		if (obj == null) {
			users = new String[] { defaultUserName };
		} else {
			// Slot 0 is reserved for the default user, so stored users are numbered from 1: obj[0]
			// becomes "aut_1".
			users = new String[obj.length + 1];
			users[0] = defaultUserName;
			System.arraycopy(obj, 0, users, 1, obj.length);
		}
		Element userSetElem;//<用户集>
		userSetElem = XmlBuilder.addChild(parentEl, "用户集", "t0010");
		for (int i = 0, length = users.length; i < length; i++) {
			// Null names are skipped but still use up their index, so later ids do not shift.
			if (users[i] == null) {
				continue;
			}
			Element userElem;//<用户>
			userElem = XmlBuilder.addChildWithAttributes(userSetElem, "用户", "t0011", "标识符 姓名");
			XmlBuilder.setAttribute(userElem, "t0011", "标识符", "aut_" + Integer.toString(i));
			XmlBuilder.setAttribute(userElem, "t0011", "姓名", users[i]);
		}
	}

	public void writeCharElement(Element targetElement, Element2 runRef, long offset, String text) throws Exception {
		AttributeSet2 attrSet = runRef.getAttributes();
		// Pinyin, circled and united characters are written as their own elements and never get a
		// sentence element here.
		if (this.styleManager.getPinYin(attrSet) != null) {
			markElementAt(targetElement, offset);
			writeEquation(targetElement, attrSet, text);
			return;
		} else {
			if (this.styleManager.getCircledCharStyle(attrSet) > 0) {
				markElementAt(targetElement, offset);
				writeEquationChars(targetElement, attrSet, text, 0);
				return;
			} else if (this.styleManager.isUnitedChar(attrSet)) {
				markElementAt(targetElement, offset);
				writeEquationChars(targetElement, attrSet, text, 1);
				return;
			}

			Element sentenceEl = XmlBuilder.addChild(targetElement, "句", "t0085");
			elementCount++;
			int[] trackChangeProps;

			boolean writtenRevision=false;
			trackChangeProps = this.styleManager.getRevision(attrSet);
			if (trackChangeProps != null) {
				writtenRevision=processRevisions_shape(sentenceEl, trackChangeProps, attrSet);
			}
			// Sentence properties are skipped inside merges and cells, and also when
			// writeRevisions has already written them.
			boolean shouldWriteAttributes = !this.hasMerge && !this.inCell;
			if (!writtenRevision && shouldWriteAttributes) {
				writeSentenceProperties(sentenceEl, attrSet);
			}
			writeElementByAttrs(sentenceEl, runRef, offset, text);
		}
	}

	public void attachBookmarks() {
		// Relies on bookmarkNames and bkNameList being parallel lists of the same length.
		this.hasBookmarkRanges = this.bkNameList.size() > 0;
		if (!this.hasBookmarkRanges) {
			// With no bookmarks, the empty container is removed from the output.
			if (bookmarkContainer != null) {
				bookmarkContainer.detach();
			}
			return;
		}
		int rangeIdx = 0;
		for (int total = this.bkNameList.size(); rangeIdx < total; rangeIdx++) {
			String cInfo = this.bookmarkNames.get(rangeIdx);
			String bID = this.bkNameList.get(rangeIdx);
			writeBookmark(cInfo, bID);
		}
		return;
	}

    
	public void writeComposeRange(Element targetEl, ComposeElement startRow) {
		writeComposeElement(targetEl, startRow, null);
	}

    /**
     * 输出单元格的四周的边线
     *
     * @param attr       当前的属性
     * @param borderType 边线的类型: 0 - 节四周的边线; 1 - 段的四周的边线; 2 - 字符四周的边线.
     */
    protected void writeBorders(Element parent, AttributeSet2 attr, int borderType) {

        // The shadow flag and the distance values are read once and shared by every side. Section
        // sides pass false and paragraph sides pass true to the distance getters.
        short[] bdrValues = styleManager.getBorderSetting(attr);
        boolean shadow = styleManager.getBorderHasShadow(bdrValues);

        Element bNode = null;
        if (borderType == 0) {    // 节的四周的边线
            bNode = XmlBuilder.addChild(parent, "\u8fb9\u6846", "t0047"); // 有附加属性
            // 输出各个方向的边线
            short[] border = styleManager.getSectLeftBorder(attr);
            // A section side is written only when its border array is non-null and non-empty.
            if (border != null && border.length > 0) {
                Element sideNode = XmlBuilder.addChildWithAttributes(bNode, "\u5de6", "u0057", "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"); // 有线型属性
                this.writeBorder(sideNode, border, shadow,
                        styleManager.getBorderDistanceLeft(bdrValues, false));
            }
            border = styleManager.getSectAboveBorder(attr);
            if (border != null && border.length > 0) {
                Element sideNode = XmlBuilder.addChildWithAttributes(bNode, "\u4e0a", "u0058", "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"); // 有线型属性
                this.writeBorder(sideNode, border, shadow,
                        styleManager.getBorderDistanceTop(bdrValues, false));
            }
            border = styleManager.getSectRightBorder(attr);
            if (border != null && border.length > 0) {
                Element sideNode = XmlBuilder.addChildWithAttributes(bNode, "\u53f3", "u0059", "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"); // 有线型属性
                this.writeBorder(sideNode, border, shadow,
                        styleManager.getBorderDistanceRight(bdrValues, false));
            }
            border = styleManager.getSectBelowBorder(attr);
            if (border != null && border.length > 0) {
                Element sideNode = XmlBuilder.addChildWithAttributes(bNode, "\u4e0b", "u0060", "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"); // 有线型属性
                this.writeBorder(sideNode, border, shadow,
                        styleManager.getBorderDistanceBottom(bdrValues, false));
            }
        } else if (borderType == 1) { // 段的四周的边线
            // With no attributes, no paragraph border element is created at all.
            if (attr == null) {
                return;
            }
            short attrs[] = attr.getAttributes(docContext2);

            bNode = XmlBuilder.addChild(parent, "\u8fb9\u6846", "t0065"); // 有附加属性
            // 输出各个方向的边线
            if (AttributeUtil.hasAttribute(attrs, 49)) {
                short[] border = styleManager.getParaLeftBorder(attr);
                Element sideNode = XmlBuilder.addChildWithAttributes(bNode, "\u5de6", "u0057", "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"); // 有线型属性
                this.writeBorder(sideNode, border, shadow,
                        styleManager.getBorderDistanceLeft(bdrValues, true));
            }
            if (AttributeUtil.hasAttribute(attrs, 47)) {
                short[] border = styleManager.getParaAboveBorder(attr);
                Element sideNode = XmlBuilder.addChildWithAttributes(bNode, "\u4e0a", "u0058", "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"); // 有线型属性
                this.writeBorder(sideNode, border, shadow,
                        styleManager.getBorderDistanceTop(bdrValues, true));
            }
            if (AttributeUtil.hasAttribute(attrs, 50)) {
                short[] border = styleManager.getParaRightBorder(attr);
                Element sideNode = XmlBuilder.addChildWithAttributes(bNode, "\u53f3", "u0059", "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"); // 有线型属性
                this.writeBorder(sideNode, border, shadow,
                        styleManager.getBorderDistanceRight(bdrValues, true));
            }
            // In output mode 0 the bottom side is written whether or not attribute 48 is present.
            // In other modes it is written only when it is.
            if (outputMode == 0) {
                short[] border = styleManager.getParaBelowBorder(attr);
                Element sideNode = XmlBuilder.addChildWithAttributes(bNode, "\u4e0b", "u0060", "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"); // 有线型属性
                this.writeBorder(sideNode, border, shadow,
                        styleManager.getBorderDistanceBottom(bdrValues,
                                true));
            } else if (AttributeUtil.hasAttribute(attrs, 48)) {
                short[] border = styleManager.getParaBelowBorder(attr);
                Element sideNode = XmlBuilder.addChildWithAttributes(bNode, "\u4e0b", "u0060", "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"); // 有线型属性
                this.writeBorder(sideNode, border, shadow,
                        styleManager.getBorderDistanceBottom(bdrValues,
                                true));
            }
        } else { // 字符的四周的边线
            short[] attrs = attr.getAttributes(docContext2);

            if (AttributeUtil.hasAttribute(attrs, 51)) {
                short[] border = styleManager.getCharBorder(attr);
                Element sideNode = XmlBuilder.addChildWithAttributes(parent, "\u8fb9\u6846", "t0092", "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"); // 有线型属性

                // A character border is a single element with no per-side distance, so -1.0 is
                // passed instead.
                this.writeBorder(sideNode, border, shadow, -1.0F);
            }
        }
        // The section and paragraph border containers are created before it is known whether any
        // side qualifies. An empty one is detached so that no empty border element remains. The
        // character branch leaves bNode null, so it never reaches this step.
        if (bNode != null && bNode.elements().size() == 0) {
            bNode.detach();
        }
    }

    /**
     * 输出插入式节点
     */
    public void writeComposeElement(Element parent, ComposeElement comp,
                                    String type) {
        if (comp != null) {
            // pushState(5) and popState() bracket both the range collection and the write, so they
            // must stay paired.
            pushState(5);
            this.collectRange(comp.getStartOffset(docContext2), comp.getEndOffset(docContext2));
            // In output mode 2, lastFieldIndex is reset to 0 before each compose element is
            // written.
            if (outputMode == 2) {
                lastFieldIndex = 0;
            }
            this.writeComposeToFile(parent, comp, type);
            popState();
        }
    }

    /**
     * Writes one numbering element for each auxObj entry up to bnCounter, including parents
     * appended along the way. Does nothing when bnCounter is 0.
     */
    protected void writeNumbering() {
        if (this.bnCounter == 0) return;
        Element numberingSet = null; // 自动编号集, created on first use
        Element abN = null;
        Element numA = null;
        Element numB = null;

        // bnCounter may grow while parent numberings are appended
        for (int idx = 0; idx < this.bnCounter; idx++) {
            int objIndex = this.auxObj.get(idx);
            BulletCellObject cellObj = (BulletCellObject) tableModel.getCellObjectForFC(52, objIndex);
            // A skipped entry still uses up its index, so the written ids can have gaps. This
            // keeps every "bn" id tied to its auxObj position, which the parent references depend
            // on.
            if (cellObj == null) continue;
            // The id comes from the position in auxObj. For example, idx 3 gives "bn3".
            String bnIndex = "bn" + idx; // 编号的索引
            numB = XmlBuilder.addChildWithAttributes(this.autoNumberSet, "\u81ea\u52a8\u7f16\u53f7", "t0169", "\u6807\u8bc6\u7b26 \u540d\u79f0 \u7236\u7f16\u53f7\u5f15\u7528 \u591a\u7ea7\u7f16\u53f7"); // 自动编号
            XmlBuilder.setAttribute(numB, "t0169", "\u6807\u8bc6\u7b26", bnIndex);
            XmlBuilder.setAttribute(numB, "t0169", "\u540d\u79f0", bnIndex);

            int fPro = cellObj.getParentIndex(); // 父编号的引用标识
            // A parent reference is written only when the index is non-negative and the parent
            // object exists.
            if (fPro >= 0 && tableModel.getCellObjectForFC(52, fPro) != null) {
                // A parent not yet listed is appended to auxObj and takes the next index, so the
                // outer loop, which rereads bnCounter on every pass, writes it as well. For
                // example, with bnCounter 2 and a new parent, the parent becomes index 2 and is
                // referenced as "bn2". This relies on auxObj holding exactly bnCounter entries, so
                // that the appended entry sits at index bnCounter.
                int fAp = this.auxObj.indexOf(fPro);
                if (fAp == -1) {
                    this.auxObj.add(fPro);
                    fAp = this.bnCounter++;
                }
                XmlBuilder.setAttribute(numB, "t0169",
                        "\u7236\u7f16\u53f7\u5f15\u7528", "bn" + fAp); // 父编号的引用标识
            }

            XmlBuilder.setAttribute(numB, "t0169", "\u591a\u7ea7\u7f16\u53f7",
                    cellObj.getListKind() == 0 ? "true" : "false"); // 是否多级编号

            // A single-level list writes one level; otherwise nine are written, with level values
            // 1 through 9.
            int boundLevel = cellObj.isSingleLevel() ? 1 : 9; // 多级编号的层数
            Element extension = null; // 自动编号扩充
            for (int i = 0; i < boundLevel; i++) {
                ListLevel level = (ListLevel) tableModel.getCellObjectForFC(i + 53, objIndex);
                // When level i is missing, the object for level index 0 is used in its place, so
                // missing levels repeat the first level's settings.
                if (level == null) {
                    level = (ListLevel) tableModel.getCellObjectForFC(53, objIndex);
                }
                if (level == null) {
                    continue;
                }
                // An exception while writing one level is logged and the loop continues with the
                // next level. Elements already added for that level stay in the output.
                try {
                    numA = XmlBuilder.addChildWithAttributes(numB, "\u7ea7\u522b", "t0159", "\u7ea7\u522b\u503c \u7f16\u53f7\u5bf9\u9f50\u65b9\u5f0f \u5c3e\u968f\u5b57\u7b26"); // 级别
                    XmlBuilder.setAttribute(numA, "t0159", "\u7ea7\u522b\u503c", Integer.toString(i + 1));

                    // This element is created with no parent. It is attached to the extension only
                    // when at least one of its values was set.
                    abN = XmlBuilder.addChildWithAttributes(null, "\u7ea7\u522b\u6269\u5145", "w0004", "\u7ea7\u522b\u503c \u7f16\u53f7\u5927\u5c0f\u767e\u5206\u6bd4 \u91cd\u65b0\u7f16\u53f7\u7684\u7ea7\u522b");
                    XmlBuilder.setAttribute(abN, "w0004", "\u7ea7\u522b\u503c", Integer.toString(i + 1));

                    byte byteValue = level.getAlignment(); // 编号对齐方式
                    // An out-of-range value falls back to entry 0, so the array lookup cannot
                    // throw. The same applies to the trailing character below.
                    if (byteValue < 0 || byteValue >= ExportConstants.ALIGNMENT_NAMES.length) byteValue = 0;
                    XmlBuilder.setAttribute(numA, "t0159", "\u7f16\u53f7\u5bf9\u9f50\u65b9\u5f0f", ExportConstants.ALIGNMENT_NAMES[byteValue]);

                    byteValue = level.getTrailingChar(); // 尾随字符
                    if (byteValue < 0 || byteValue >= ExportConstants.TRAILING_CHAR_NAMES.length)
                        byteValue = 0;
                    XmlBuilder.setAttribute(numA, "t0159", "\u5c3e\u968f\u5b57\u7b26", ExportConstants.TRAILING_CHAR_NAMES[byteValue]);

                    boolean isProject = level.getFormatType() == 23; // 是否为项目符号编号
                    if (isProject && !level.isPictureBullet()) {
                        Element prjEle = XmlBuilder.addChild(numA, "\u9879\u76ee\u7b26\u53f7", "t0171");
                        XmlBuilder.setText(prjEle, String.valueOf(level.getFormatChars()));
                    }
                    boolean hasMore = false;
                    short[] attrs = level.getTextAttributes();    // 编号文字属性
                    if (attrs != null && attrs.length > 0) {
                        Element e = XmlBuilder.addChildWithAttributes(numA, "\u7b26\u53f7\u5b57\u4f53", "t0160", "\u5f0f\u6837\u5f15\u7528");
                        hasMore = writeCharAttributes(e, attrs, abN);
                    }
                    int linkId = level.getLinkStyleId(); // 链接式样引用
                    if (outputMode == 1 && linkId != -1 && columnWidths != null) {
                        for (int j = 0, attrCount = columnWidths.length; j < attrCount; j++) {
                            if (linkId == columnWidths[j]) {
                                Element linkNode = XmlBuilder.addChild(numA, "\u94fe\u63a5\u5f0f\u6837\u5f15\u7528", "t0161");
                                XmlBuilder.setText(linkNode, new StringBuilder().append("id").append(Integer.toString(linkId)).toString());
                            }
                        }
                    }

                    if (isProject) {
                        if (level.isPictureBullet()) { //是否是图片项目符号
                            String filePath = level.getPicturePath();
                            if (filePath != null && filePath.length() > 0) {
                                if (!level.isFullPath()) {
                                    filePath = StoragePaths.getDefaultPath().concat(filePath);
                                }
                                // When the file is not found, the path is resolved again from the
                                // level, and the picture is added with whatever path results.
                                if (!PictureStreamUtil.fileExists(filePath)) {
                                    filePath = PictureStreamUtil.resolvePicturePath(level, 2);
                                }
                                String packName = elementWriter.writeImageRef(null, filePath, false);
                                Element pictureE = XmlBuilder.addChildWithAttributes(numA, "\u56fe\u7247\u7b26\u53f7\u5f15\u7528", "t0164", "\u5bbd\u5ea6 \u9ad8\u5ea6");
                                XmlBuilder.setText(pictureE, packName);
                            }
                        }
                    } else {
                        byteValue = (byte) level.getFormatType(); // 编号格式
                        // Format types below 0, and 127, produce no format element. A name that
                        // comes back empty falls back to the first entry of NUMBER_FORMAT_NAMES.
                        if (byteValue > -1 && byteValue != 127) {
                            String tex = getNumberFormatName(byteValue); // 编号格式名称
                            if (tex.length() == 0) {
                                tex = ExportConstants.NUMBER_FORMAT_NAMES[0];
                            }
                            Element layerNumE = XmlBuilder.addChild(numA, "\u7f16\u53f7\u683c\u5f0f", "t0162");
                            XmlBuilder.setText(layerNumE, tex);
                        }
                        char[] s = level.getFormatChars(); // 编号格式表示
                        if (s != null && s.length > 0) {
                            StringBuffer tBuf = new StringBuffer();
                            for (int j = 0, len = s.length; j < len; j++) {
                                // level placeholders 0..8 are written as %1..%9
                                if (s[j] >= '\0' && s[j] <= '\b') {
                                    tBuf.append("%" + (s[j] + 1));
                                } else {
                                    tBuf.append(s[j]);
                                }
                            }
                            Element layerNumberE = XmlBuilder.addChild(numA, "\u7f16\u53f7\u683c\u5f0f\u8868\u793a", "t0163");
                            XmlBuilder.setText(layerNumberE, tBuf.toString());
                        }
                    }

                    Element pertyE = XmlBuilder.addChild(numA, "\u7f29\u8fdb", "t0165"); // 缩进
                    XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(XmlBuilder.addChild(pertyE, "\u5de6", "t0182"), "\u7edd\u5bf9", "t0185", "\u503c"), "t0185", "\u503c", Float.toString(level.getLeftIndent())); // 左
                    // The first-line value is the left indent minus the hanging indent. For
                    // example, left 18.0 and hanging 36.0 give "-18.0".
                    XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(XmlBuilder.addChild(pertyE, "\u9996\u884c", "t0184"), "\u7edd\u5bf9", "t0189", "\u503c"), "t0189", "\u503c", Float.toString(level.getLeftIndent() - level.getHangingIndent())); // 首行

                    pertyE = XmlBuilder.addChild(numA, "\u5236\u8868\u7b26\u4f4d\u7f6e", "t0166"); // 制表符位置
                    XmlBuilder.setText(pertyE, Float.toString(level.getTabPosition()));

                    pertyE = XmlBuilder.addChild(numA, "\u8d77\u59cb\u7f16\u53f7", "t0167"); // 起始编号
                    int start = level.getStartNumber();
                    // Only negative starts are replaced with 1. A start of 0 is written as 0.
                    if (start < 0) start = 1;
                    String startValue = Integer.toString(start);
                    XmlBuilder.setText(pertyE, startValue);

                    // 正规格式
                    if (level.isLegalFormat()) {
                        XmlBuilder.setBooleanAttribute(numA, "\u6b63\u89c4\u683c\u5f0f",
                                "t0168", "\u503c", true);
                    }

                    int num = level.getSizePercent(); // 编号百分比
                    if (num > 0) {
                        XmlBuilder.setAttribute(abN, "w0004", "\u7f16\u53f7\u5927\u5c0f\u767e\u5206\u6bd4", Integer.toString(num));
                        hasMore = true;
                    }
                    if (level.hasRestartLevel()) {
                        num = level.getRestartLevel();
                        // A restart level is written only when it is above 0 and below the current
                        // level index. For example, at i = 3 a value of 2 is written, but 3 or 0
                        // is dropped.
                        if (num > 0 && num < i) {
                            XmlBuilder.setAttribute(abN, "w0004", "\u91cd\u65b0\u7f16\u53f7\u7684\u7ea7\u522b", Integer.toString(num));
                            hasMore = true;
                        }
                    } else if (i > 0) {
                        XmlBuilder.setAttribute(abN, "w0004", "\u91cd\u65b0\u7f16\u53f7\u7684\u7ea7\u522b", Integer.toString(0));
                        hasMore = true;
                    }
                    // The extension element is created once per numbering, on the first level that
                    // has extra data. The numbering set is looked up at most once per call.
                    if (!hasMore) continue;
                    if (extension == null) {
                        if (numberingSet == null) {
                            numberingSet = writeExtension("UOF/\u5f0f\u6837\u96c6/\u81ea\u52a8\u7f16\u53f7\u96c6");
                        }
                        extension = XmlBuilder.addChildWithAttributes(numberingSet, "\u81ea\u52a8\u7f16\u53f7\u6269\u5145", "w0003", "\u7f16\u53f7\u5f15\u7528"); // 自动编号扩充
                        XmlBuilder.setAttribute(extension, "w0003", "\u7f16\u53f7\u5f15\u7528", bnIndex);
                    }
                    extension.add(abN);
                } catch (Exception e) {
                    FcShapeLayout.logException(e);
                }
            }
        }
    }

    /**
     * 对生成的真正的文件的输出目标类型进行设置
     *
     * @param type 输出的类型.
     */
    protected void setProductType(int type) {
        // Only types 0 through 2 are accepted. On any other value the exception leaves outputMode
        // unchanged.
        if (type < 0 || type > 2) {
            throw new IllegalArgumentException("\u975e\u6cd5\u4ea7\u54c1\u7c7b\u578b\u53c2\u6570" + type);
        }
        outputMode = type;
    }

    /**
     * Writes one child per character property present in akStyle under element. Returns true only
     * when the colour-scheme reference was written under attrRoot. Every other path returns false,
     * including when an exception occurs.
     */
    protected boolean writeCharAttributes(Element element, short[] akStyle, Element attrRoot) {
        try {
            ESimpleAttributeSet as = new ESimpleAttributeSet(akStyle);
            // This child is created before knowing whether any of its fields apply. The flag below
            // tracks whether any field was written.
            Element xitiEle = XmlBuilder.addChildWithAttributes(element, "\u5b57\u4f53", "t0088", "\u897f\u6587\u5b57\u4f53\u5f15\u7528 \u4e2d\u6587\u5b57\u4f53\u5f15\u7528 \u7279\u6b8a\u5b57\u4f53\u5f15\u7528 \u897f\u6587\u7ed8\u5236 \u5b57\u53f7 \u76f8\u5bf9\u5b57\u53f7 \u989c\u8272");
            boolean __xitiEleUsed = false;
            if (AttributeUtil.hasAttr(akStyle, 106)) {
                String latin = this.styleManager.getLatinNameForFC(as);
                String fontID = registerFont(latin);
                XmlBuilder.setAttribute(xitiEle, "t0088", "\u897f\u6587\u5b57\u4f53\u5f15\u7528", fontID);
                __xitiEleUsed = true;
            }
            if (AttributeUtil.hasAttr(akStyle, 107)) {
                String asia = this.styleManager.getAsiaNameForFC(as);
                String fontID2 = registerFont(asia);
                XmlBuilder.setAttribute(xitiEle, "t0088", "\u4e2d\u6587\u5b57\u4f53\u5f15\u7528", fontID2);
                __xitiEleUsed = true;
            }
            if (AttributeUtil.hasAttr(akStyle, -58)) {
                boolean highLand = this.styleManager.isFarEastScript(as);
                // The written value is the negation of isFarEastScript.
                XmlBuilder.setAttribute(xitiEle, "t0088", "\u897f\u6587\u7ed8\u5236", Boolean.toString(!highLand));
                __xitiEleUsed = true;
            }
            if (AttributeUtil.hasAttr(akStyle, -304)) {
                float a = this.styleManager.getFontSize(as);
                XmlBuilder.setAttribute(xitiEle, "t0088", "\u5b57\u53f7", String.valueOf(a));
                __xitiEleUsed = true;
            }
            // In mode 2 the child is marked used even when resolveTextColor returns null and no
            // colour is written. In that case the font child stays.
            if (this.outputMode == 2 && (AttributeUtil.hasAttribute(as, -303, this.docContext2) || AttributeUtil.hasAttribute(as, -7, this.docContext2))) {
                Color a2 = resolveTextColor(as, this.baseStyle, false);
                if (a2 != null) {
                    XmlBuilder.setAttribute(xitiEle, "t0088", "\u989c\u8272", ValueParser.colorToString(a2));
                }
                __xitiEleUsed = true;
            } else if (AttributeUtil.hasAttr(akStyle, -303)) {
                Color color = this.styleManager.getFontColor(as);
                String sc = ValueParser.colorToString(color);
                XmlBuilder.setAttribute(xitiEle, "t0088", "\u989c\u8272", sc);
                __xitiEleUsed = true;
            }
            // Removes the font child when no field was written, so no empty child is left in the
            // output.
            if (!__xitiEleUsed) {
                xitiEle.detach();
            }
            if (AttributeUtil.hasAttr(akStyle, -306)) {
                boolean strong = this.styleManager.isBold(as);
                XmlBuilder.setBooleanAttribute(element, "\u7c97\u4f53", "t0089", "\u503c", strong);
            }
            if (AttributeUtil.hasAttr(akStyle, -305)) {
                boolean italic = this.styleManager.isItalic(as);
                XmlBuilder.setBooleanAttribute(element, "\u659c\u4f53", "t0090", "\u503c", italic);
            }
            if (AttributeUtil.hasAttr(akStyle, -298)) {
                Element t0094Ele = XmlBuilder.addChildWithAttributes(element, "\u5220\u9664\u7ebf", "t0094", "\u7c7b\u578b");
                int c = this.styleManager.getStrikeType(as);
                // Out-of-range values fall back to 0, so the index into STRIKE_TYPES stays within
                // 0 to 2. The caps and script blocks below do the same.
                if (c < 0 || c > 2) {
                    c = 0;
                }
                XmlBuilder.setAttribute(t0094Ele, "t0094", "\u7c7b\u578b", ExportConstants.STRIKE_TYPES[c]);
            }
            if (AttributeUtil.hasAttr(akStyle, -301)) {
                int fonttype = this.styleManager.getUnderlineType(as);
                // Underline types outside 0 to 17 write nothing at all, not even an empty
                // underline child.
                if (fonttype >= 0 && fonttype < 18) {
                    Element t0095Ele = XmlBuilder.addChildWithAttributes(element, "\u4e0b\u5212\u7ebf", "t0095", "\u7ebf\u578b \u865a\u5b9e \u989c\u8272 \u5b57\u4e0b\u5212\u7ebf");
                    writeBorderStyle(t0095Ele, fonttype);
                    // In mode 2 the colour comes from resolveTextColor and the -299 check is not
                    // consulted.
                    if (this.outputMode == 2) {
                        Color a3 = resolveTextColor(as, this.baseStyle, true);
                        if (a3 != null) {
                            XmlBuilder.setAttribute(t0095Ele, "t0095", "\u989c\u8272", ValueParser.colorToString(a3));
                        }
                    } else if (AttributeUtil.hasAttr(akStyle, -299)) {
                        Color c2 = this.styleManager.getUnderlineColor(as);
                        XmlBuilder.setAttribute(t0095Ele, "t0095", "\u989c\u8272", ValueParser.colorToString(c2));
                    }
                    // Type 1 also sets the last listed attribute to "true" in addition to the line
                    // style.
                    if (fonttype == 1) {
                        XmlBuilder.setAttribute(t0095Ele, "t0095", "\u5b57\u4e0b\u5212\u7ebf", "true");
                    }
                }
            }
            if (AttributeUtil.hasAttr(akStyle, -279)) {
                Element t0096Ele = XmlBuilder.addChildWithAttributes(element, "\u7740\u91cd\u53f7", "t0096", "\u7c7b\u578b \u5b57\u7740\u91cd\u53f7");
                int c3 = this.styleManager.hasEmphasisMark(as);
                // Emphasis uses only indices 0 and 1. Any other value maps to 0.
                if (c3 < 0 || c3 > 1) {
                    c3 = 0;
                }
                XmlBuilder.setAttribute(t0096Ele, "t0096", "\u7c7b\u578b", ExportConstants.EMPHASIS_TYPES[c3]);
            }
            if (AttributeUtil.hasAttr(akStyle, -294)) {
                boolean hidden = this.styleManager.isHidden(as);
                XmlBuilder.setBooleanAttribute(element, "\u9690\u85cf\u6587\u5b57", "t0097", "\u503c", hidden);
            }
            // Decorate type sets t0098, the t0099 index and t0100 together. Type 2 gives (true, 2,
            // false), 1 gives (false, 2, true), 3 gives (true, 2, true), 8 gives (false, 1,
            // false), 4 gives (false, 0, false), and any other value gives (false, 2, false).
            if (AttributeUtil.hasAttr(akStyle, -296)) {
                boolean sf = false;
                int c4 = this.styleManager.getDecorateType(as);
                if (c4 == 2) {
                    XmlBuilder.setBooleanAttribute(element, "\u7a7a\u5fc3", "t0098", "\u503c", true);
                    XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(element, "\u6d6e\u96d5", "t0099", "\u7c7b\u578b"), "t0099", "\u7c7b\u578b", ExportConstants.EMBOSS_TYPES[2]);
                } else if (c4 == 1) {
                    XmlBuilder.setBooleanAttribute(element, "\u7a7a\u5fc3", "t0098", "\u503c", false);
                    XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(element, "\u6d6e\u96d5", "t0099", "\u7c7b\u578b"), "t0099", "\u7c7b\u578b", ExportConstants.EMBOSS_TYPES[2]);
                    sf = true;
                } else if (c4 == 3) {
                    XmlBuilder.setBooleanAttribute(element, "\u7a7a\u5fc3", "t0098", "\u503c", true);
                    XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(element, "\u6d6e\u96d5", "t0099", "\u7c7b\u578b"), "t0099", "\u7c7b\u578b", ExportConstants.EMBOSS_TYPES[2]);
                    sf = true;
                } else if (c4 == 8) {
                    XmlBuilder.setBooleanAttribute(element, "\u7a7a\u5fc3", "t0098", "\u503c", false);
                    XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(element, "\u6d6e\u96d5", "t0099", "\u7c7b\u578b"), "t0099", "\u7c7b\u578b", ExportConstants.EMBOSS_TYPES[1]);
                } else if (c4 == 4) {
                    XmlBuilder.setBooleanAttribute(element, "\u7a7a\u5fc3", "t0098", "\u503c", false);
                    XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(element, "\u6d6e\u96d5", "t0099", "\u7c7b\u578b"), "t0099", "\u7c7b\u578b", ExportConstants.EMBOSS_TYPES[0]);
                } else {
                    XmlBuilder.setBooleanAttribute(element, "\u7a7a\u5fc3", "t0098", "\u503c", false);
                    XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(element, "\u6d6e\u96d5", "t0099", "\u7c7b\u578b"), "t0099", "\u7c7b\u578b", ExportConstants.EMBOSS_TYPES[2]);
                }
                XmlBuilder.setBooleanAttribute(element, "\u9634\u5f71", "t0100", "\u503c", sf);
            }
            if (AttributeUtil.hasAttr(akStyle, -295)) {
                int c5 = this.styleManager.getCapsType(as);
                if (c5 < 0 || c5 > 2) {
                    c5 = 0;
                }
                Element t0101Ele = XmlBuilder.addChildWithAttributes(element, "\u9192\u76ee\u5b57\u4f53", "t0101", "\u7c7b\u578b");
                XmlBuilder.setAttribute(t0101Ele, "t0101", "\u7c7b\u578b", ExportConstants.CAPS_TYPES[c5]);
            }
            if (AttributeUtil.hasAttr(akStyle, -292)) {
                int charPositionType = this.styleManager.getCharPositionType(as);
                float charPos = this.styleManager.getCharPosition(as);
                // Type 2 stores the position negated. For example, a position of 3.0 is written as
                // "-3.0 100", otherwise as "3.0 100".
                if (charPositionType == 2) {
                    charPos = -charPos;
                }
                Element t0102Ele = XmlBuilder.addChild(element, "\u4f4d\u7f6e", "t0102");
                XmlBuilder.setText(t0102Ele, String.valueOf(Float.toString(charPos)) + " 100");
            }
            if (AttributeUtil.hasAttr(akStyle, -290)) {
                float charZoom = this.styleManager.getCharZoom(as);
                // Scaled by 100 and truncated toward zero. For example, 1.5 becomes 150 and 0.999
                // becomes 99.
                int charZoom2 = (int) (charZoom * 100.0f);
                Element t0103Ele = XmlBuilder.addChild(element, "\u7f29\u653e", "t0103");
                XmlBuilder.setText(t0103Ele, Integer.toString(charZoom2));
            }
            if (AttributeUtil.hasAttr(akStyle, -293)) {
                int charSpaceType = this.styleManager.getCharSpaceType(as);
                float charSpace = this.styleManager.getCharSpace(as);
                // Type 2 writes the spacing negated, so 2.0 becomes "-2.0".
                if (charSpaceType == 2) {
                    charSpace = -charSpace;
                }
                Element t0104Ele = XmlBuilder.addChild(element, "\u5b57\u7b26\u95f4\u8ddd", "t0104");
                XmlBuilder.setText(t0104Ele, Float.toString(charSpace));
            }
            if (AttributeUtil.hasAttr(akStyle, -288)) {
                Element t0105Ele = XmlBuilder.addChild(element, "\u8c03\u6574\u5b57\u95f4\u8ddd", "t0105");
                XmlBuilder.setText(t0105Ele, Float.toString(this.styleManager.getAutoSpaceFontSize(as)));
            }
            if (AttributeUtil.hasAttr(akStyle, -289)) {
                boolean charSnapToGrid = this.styleManager.isCharSnapToGrid(as);
                XmlBuilder.setBooleanAttribute(element, "\u5b57\u7b26\u5bf9\u9f50\u7f51\u683c", "t0106", "\u503c", charSnapToGrid);
            }
            if (AttributeUtil.hasAttr(akStyle, -297)) {
                Element t0205Ele = XmlBuilder.addChildWithAttributes(element, "\u4e0a\u4e0b\u6807", "t0205", "\u503c");
                int c6 = this.styleManager.getScriptType(as);
                if (c6 < 0 || c6 > 2) {
                    c6 = 0;
                }
                XmlBuilder.setAttribute(t0205Ele, "t0205", "\u503c", ExportConstants.SCRIPT_TYPES[c6]);
            }
            // Only scheme values 0 to 7 produce the w0027 child, and it goes under attrRoot, not
            // element. This early return is the only way the method returns true. It is the last
            // step, so no other property is skipped by it.
            if (this.outputMode == 2 && AttributeUtil.hasAttr(akStyle, -7)) {
                int fontColorScheme = this.styleManager.getFontColorScheme(as);
                if (fontColorScheme >= 0 && fontColorScheme <= 7) {
                    Element w0027Ele = XmlBuilder.addChildWithAttributes(attrRoot, "\u53e5\u5c5e\u6027", "w0027", "\u5f15\u7528 \u5e8f\u53f7");
                    Element t0084Ele = XmlBuilder.addChildWithAttributes(w0027Ele, "\u989c\u8272\u7d22\u5f15", "w0030", "\u503c");
                    XmlBuilder.setAttribute(t0084Ele, "w0030", "\u503c", Integer.toString(fontColorScheme));
                    return true;
                }
            }
        } catch (Exception e2) {
            FcShapeLayout.logException(e2);
        }
        return false;
    }

    /**
     * Only replaces the sheet reference. The style manager and other context fields are left as
     * they are.
     */
    protected void setDocument(DoorsSheet tableModel) {
        this.tableModel = tableModel;
    }

    private Vector<String> rangeNames;

    private int savedLevel;

    protected Element sectionParent;

    private CellAttrSource cellAttr;

    
    /**
     * 写出字体声明及字体信息（panose、signature）。
     */
    protected void writeFontTable() {
        Element sectionChild = this.writeExtension("UOF/式样集/字体集");
        int fontcount = this.fontList.size();

        for(int i = 0; i < fontcount; ++i) {
            FontInfo fc = (FontInfo)this.fontList.get(i);
            String fontname = fc.getName();
            // The key is built from the font's position in fontList, so the 字体声明 identifier and
            // the 字体信息 reference written below always match; the third font gets "font_2".
            String fontkey = "font_" + i;
            Element childElement = XmlBuilder.addChildWithAttributes(this.fontParent, "字体声明", "u0041", "标识符 名称 字体族 替换字体");
            XmlBuilder.setAttribute(childElement, "u0041", "标识符", fontkey);
            XmlBuilder.setAttribute(childElement, "u0041", "名称", fontname);
            XmlBuilder.setAttribute(childElement, "u0041", "字体族", this.getFontFamilyName(fc.getFamily()));
            String rname = fc.getAltName();
            if(rname != null) {
                XmlBuilder.setAttribute(childElement, "u0041", "替换字体", rname);
            }

            byte[] panose = fc.getPanose();
            byte[] signature = fc.getSignature();
            Element font = XmlBuilder.addChildWithAttributes(sectionChild, "字体信息", "w0032", "标识符引用 编码集");
            XmlBuilder.setAttribute(font, "w0032", "标识符引用", fontkey);
            if(signature != null && signature.length > 0) {
                // The first signature byte is masked with 255 so it is written unsigned: a byte of
                // -128 is written as "128", not "-128".
                XmlBuilder.setAttribute(font, "w0032", "编码集", Integer.toString(signature[0] & 255));
            }

            Element panoseChild;
            // The panose element is written only when at least ten bytes are present; with fewer,
            // nothing is written for it. These bytes go through Byte.toString, so they stay
            // signed.
            if(panose != null && panose.length >= 10) {
                panoseChild = XmlBuilder.addChildWithAttributes(font, "panose信息", "w0033", "族类 线型 粗细度 比例 对比度 笔画变化 笔画类型 字形 中线 水平高度");
                XmlBuilder.setAttribute(panoseChild, "w0033", "族类", Byte.toString(panose[0]));
                XmlBuilder.setAttribute(panoseChild, "w0033", "线型", Byte.toString(panose[1]));
                XmlBuilder.setAttribute(panoseChild, "w0033", "粗细度", Byte.toString(panose[2]));
                XmlBuilder.setAttribute(panoseChild, "w0033", "比例", Byte.toString(panose[3]));
                XmlBuilder.setAttribute(panoseChild, "w0033", "对比度", Byte.toString(panose[4]));
                XmlBuilder.setAttribute(panoseChild, "w0033", "笔画变化", Byte.toString(panose[5]));
                XmlBuilder.setAttribute(panoseChild, "w0033", "笔画类型", Byte.toString(panose[6]));
                XmlBuilder.setAttribute(panoseChild, "w0033", "字形", Byte.toString(panose[7]));
                XmlBuilder.setAttribute(panoseChild, "w0033", "中线", Byte.toString(panose[8]));
                XmlBuilder.setAttribute(panoseChild, "w0033", "水平高度", Byte.toString(panose[9]));
            }

            // Bytes 1 to 24 form six groups of four consecutive bytes, and each group goes through
            // HtmlUtils.packArgb to give one int. Index 24 must exist, so a signature of 25 bytes
            // or more is needed; a shorter one still gets its 编码集 from byte 0 above.
            if(signature != null && signature.length > 24) {
                panoseChild = XmlBuilder.addChildWithAttributes(font, "signature信息", "w0034", "编码范围1 编码范围2 编码范围3 编码范围4 代码页1 代码页2");
                XmlBuilder.setAttribute(panoseChild, "w0034", "编码范围1", Integer.toString(HtmlUtils.packArgb(signature[1], signature[2], signature[3], signature[4])));
                XmlBuilder.setAttribute(panoseChild, "w0034", "编码范围2", Integer.toString(HtmlUtils.packArgb(signature[5], signature[6], signature[7], signature[8])));
                XmlBuilder.setAttribute(panoseChild, "w0034", "编码范围3", Integer.toString(HtmlUtils.packArgb(signature[9], signature[10], signature[11], signature[12])));
                XmlBuilder.setAttribute(panoseChild, "w0034", "编码范围4", Integer.toString(HtmlUtils.packArgb(signature[13], signature[14], signature[15], signature[16])));
                XmlBuilder.setAttribute(panoseChild, "w0034", "代码页1", Integer.toString(HtmlUtils.packArgb(signature[17], signature[18], signature[19], signature[20])));
                XmlBuilder.setAttribute(panoseChild, "w0034", "代码页2", Integer.toString(HtmlUtils.packArgb(signature[21], signature[22], signature[23], signature[24])));
            }
        }

    }

    public void reset() {
        // Only output mode 1 trims the table model's rows 48 and 26 back to keepColumns and
        // attrSeq entries. This must happen before tableModel is set to null further down.
        if(this.outputMode == 1 && this.tableModel != null) {
            int i;
            if(this.tableModel != null) {
                i =  this.tableModel.getColumnCount(48);
                int stack;
                if(i > this.keepColumns) {
                    // Deletion runs from the highest index down, so removing one cell object never
                    // moves the indexes still to be deleted.
                    stack = i - 1;

                    while(stack >= this.keepColumns) {
                        this.tableModel.delCellObject(48, stack);
                        --stack;
                    }
                }
                i =  this.tableModel.getColumnCount(26);
                if(i > this.attrSeq) {
                    stack = i - 1;

                    while(stack >= this.attrSeq) {
                        this.tableModel.delCellObject(26, stack);
                        --stack;
                    }
                }
            }
        }

        this.docSource = null;
        this.rootElement = null;
        this.language = null;
        this.sectionParent = null;
        this.hyperlinkParent = null;
        this.autoNumberSet = null;
        this.colorElement = null;
        this.fontParent = null;
        this.colorParent = null;
        this.bodyElement = null;
        this.dataRoot = null;
        this.currentElement = null;
        this.bodyElement2 = null;
        this.cellElement = null;
        this.langCode = null;
        this.docContext2 = null;
        this.docTable = null;
        this.tableModel =null;
        this.styleManager = null;
        // The element writer is reset before it is dropped, so its own state is released too.
        if(this.elementWriter != null) {
            this.elementWriter.reset();
            this.elementWriter = null;
        }

        if(this.fontNames != null) {
            this.fontNames.clear();
            this.fontNames = null;
        }

        if(this.fontList != null) {
            this.fontList.clear();
            this.fontList = null;
        }

        if(this.cellFormats != null) {
            this.cellFormats.clear();
            this.cellFormats = null;
        }

        this.baseStyle = null;

        this.defaultRunAttrs = null;
        this.baseAttrs = null;
        this.baseFormat = null;
        if(this.bookmarkOffsets != null) {
            this.bookmarkOffsets.clear();
            this.bookmarkOffsets = null;
        }

        if(this.fieldTypes != null) {
            this.fieldTypes.clear();
            this.fieldTypes = null;
        }

        if(this.fieldIds != null) {
            this.fieldIds.clear();
            this.fieldIds = null;
        }

        if(this.lineFlags != null) {
            this.lineFlags.clear();
            this.lineFlags = null;
        }

        this.currentItem = null;
        if(this.itemList != null) {
            this.itemList.clear();
            this.itemList = null;
        }

        if(this.itemOffsets != null) {
            this.itemOffsets.clear();
            this.itemOffsets = null;
        }

        if(this.itemObjects != null) {
            this.itemObjects.clear();
            this.itemObjects = null;
        }

        if(this.attrIndexSet != null) {
            this.attrIndexSet.clear();
            this.attrIndexSet = null;
        }

        if(this.boolFlags != null) {
            this.boolFlags.clear();
            this.boolFlags = null;
        }

        if(this.borderIdsA != null) {
            this.borderIdsA.clear();
            this.borderIdsA = null;
        }

        if(this.borderIdsB != null) {
            this.borderIdsB.clear();
            this.borderIdsB = null;
        }

        if(this.borderNamesA != null) {
            this.borderNamesA.clear();
            this.borderNamesA = null;
        }

        if(this.fieldNames != null) {
            this.fieldNames.clear();
            this.fieldNames = null;
        }

        if(this.bookmarkStarts != null) {
            this.bookmarkStarts.clear();
            this.bookmarkStarts = null;
        }

        if(this.bookmarkEnds != null) {
            this.bookmarkEnds.clear();
            this.bookmarkEnds = null;
        }

        if(this.bookmarkNames != null) {
            this.bookmarkNames.clear();
            this.bookmarkNames = null;
        }

        if(this.bkNameList != null) {
            this.bkNameList.clear();
            this.bkNameList = null;
        }

        if(this.bkIds != null) {
            this.bkIds.clear();
            this.bkIds = null;
        }

        if(this.linkStarts != null) {
            this.linkStarts.clear();
            this.linkStarts = null;
        }

        if(this.fieldStarts != null) {
            this.fieldStarts.clear();
            this.fieldStarts = null;
        }

        if(this.rangeNames != null) {
            this.rangeNames.clear();
            this.rangeNames = null;
        }

        if(this.cellObjects != null) {
            this.cellObjects.clear();
            this.cellObjects = null;
        }

        if(this.altStarts != null) {
            this.altStarts.clear();
            this.altStarts = null;
        }

        if(this.altEnds != null) {
            this.altEnds.clear();
            this.altEnds = null;
        }

        if(this.attrNames != null) {
            this.attrNames.clear();
            this.attrNames = null;
        }

        if(this.attrValues != null) {
            this.attrValues.clear();
            this.attrValues = null;
        }

        if(this.bnIndexSet != null) {
            this.bnIndexSet.clear();
            this.bnIndexSet = null;
        }

        this.cellAttr = null;
        this.docContext = null;
        this.xmlWriter = null;
        this.columnWidths = null;
        if(this.objectList != null) {
            this.objectList.clear();
            this.objectList = null;
        }

        if(this.rangeList != null) {
            this.rangeList.clear();
            this.rangeList = null;
        }

        if(this.cellIndexMap != null) {
            this.cellIndexMap.clear();
            this.cellIndexMap = null;
        }

        if(this.auxObj != null) {
            this.auxObj.clear();
            this.auxObj = null;
        }

        // The pending element is disposed, not only dereferenced.
        if(this.pendingElement != null) {
            this.pendingElement.dispose();
            this.pendingElement = null;
        }

    }

    /**
     * 写出节的网格设置。
     */
    protected void writeGridSettings(Element dhead, AttributeSet2 ats, float scale, float textWidth, int col) {
        short[] ardata = this.styleManager.getSectionGrid(ats);
        // When there is no base format, 10.5 is used as the font size for the fallbacks below.
        float size = 10.5F;
        if(this.baseFormat != null) {
            size = this.styleManager.getFontSize(this.baseFormat);
        }

        boolean showLine = AttributeUtil.hasAttribute(ardata, -36);
        // The grid type is read only when attribute -36 is present; otherwise it is 1.
        int netType = showLine?this.styleManager.getGridType(ardata):1;
        // Without attribute -34, the character span falls back to the font size.
        float netOrd = AttributeUtil.hasAttribute(ardata, -34)?this.styleManager.getLineCharSpan(ardata):size;
        // The result is truncated toward zero. For example, scale 415, span 10.5 and one column
        // give 39.52, which is written as 39.
        int width = (int)(scale / netOrd / (float)col);
        float spacing = this.styleManager.getPageLineSpan(ardata);
        // The line span is capped at 1584. Its floor is 1.36 times the font size, which is 14.28
        // for 10.5.
        if(spacing > 1584.0F) {
            spacing = 1584.0F;
        } else {
            float mlspace = size * 1.36F;
            if(spacing < mlspace) {
                spacing = mlspace;
            }
        }

        // The height is at least 1. With textWidth 700 and spacing 14.28 it comes to 49.
        int height = Math.max(1, (int)(textWidth / spacing));
        int gridtype = this.styleManager.getShowGridType(ats);
        boolean lock = true;
        // Show-grid types 0 and 1 write 显示网格 as false; every other value writes true.
        if(gridtype == 0 || gridtype == 1) {
            lock = false;
        }

        Element childElement = XmlBuilder.addChildWithAttributes(dhead, "网格设置", "t0044", "网格类型 宽度 高度 显示网格 打印网格");
        // Out-of-range grid types become 0, so GRID_TYPE_NAMES is only ever indexed with 0 to 3.
        if(netType > 3 || netType < 0) {
            netType = 0;
        }

        XmlBuilder.setAttribute(childElement, "t0044", "网格类型", ExportConstants.GRID_TYPE_NAMES[netType]);
        XmlBuilder.setAttribute(childElement, "t0044", "宽度", Integer.toString(width));
        XmlBuilder.setAttribute(childElement, "t0044", "高度", Integer.toString(height));
        XmlBuilder.setAttribute(childElement, "t0044", "显示网格", Boolean.toString(lock));
        XmlBuilder.setAttribute(childElement, "t0044", "打印网格", Boolean.toString(false));
        // Only in web mode are the raw line span and character span written as extra children.
        if(MainControl.isWeb) {
            XmlBuilder.setText(XmlBuilder.addChild(childElement, "行跨度", "w2010"), Float.toString(spacing));
            XmlBuilder.setText(XmlBuilder.addChild(childElement, "字符跨度", "w2011"), Float.toString(netOrd));
        }

    }

    /**
     * 保存当前状态到堆栈并重置，bj为新的层级类型。
     */
    protected void pushState(int bj) {
        // This snapshot must be matched by exactly one popState. indexArray, cellIndexMap and
        // rangeList are saved by reference, and fresh ones replace them below, so the nested part
        // never writes into the outer ones.
        FormatUtil top = new FormatUtil();
        top.hasPreviousRun = this.hasPreviousRun;
        top.indexArray = this.indexArray;
        top.savedLevel = this.savedLevel;
        top.currentFieldValue = this.currentFieldValue;
        top.columnIndex = this.columnIndex;
        top.currentPos = this.currentPos;
        top.elementCount = this.elementCount;
        top.langCode = this.langCode;
        top.lastCharFlag = this.lastCharFlag;
        top.attrIndex = this.attrIndex;
        top.cellIndexMap = this.cellIndexMap;
        top.rangeList = this.rangeList;
        top.emitEmpty = this.emitEmpty;
        // The bookmark and field lists are created lazily on the first push.
        if(this.bookmarkOffsets == null) {
            this.initVectors();
        }

        // The four lists are walked in parallel by bookmarkOffsets' size, so fieldTypes, fieldIds
        // and lineFlags must hold at least as many entries. They are copied element by element
        // because the live lists are cleared and reused below; saving only references would lose
        // the outer contents.
        int spl = this.bookmarkOffsets.size();
        top.bookmarkOffsets = new Vector(spl);
        top.fieldTypes = new IntList(spl);
        top.fieldIds = new IntList(spl);
        top.lineFlags = new Vector(spl);

        for(int i = 0; i < spl; ++i) {
            top.bookmarkOffsets.addElement(this.bookmarkOffsets.elementAt(i));
            top.fieldTypes.add(this.fieldTypes.get(i));
            top.fieldIds.add(this.fieldIds.get(i));
            top.lineFlags.addElement(this.lineFlags.elementAt(i));
        }

        top.elementDepth = this.elementDepth;
        top.depth2 = this.depth2;
        top.currentItem = this.currentItem;
        int items = this.itemList.size();
        top.itemList = new Vector(items);

        for(int i = 0; i < items; ++i) {
            top.itemList.addElement(this.itemList.elementAt(i));
        }

        top.baseAttrs = this.baseAttrs;
        this.stateStack.push(top);
        // The new nesting level comes from bj. The type passed by writeSectionPart is 1 for a
        // header and 2 for a footer.
        this.savedLevel = bj;
        this.hasPreviousRun = false;
        this.indexArray = null;
        this.currentFieldValue = null;
        this.columnIndex = 0;
        // -1 marks that no position has been reached yet in the new level.
        this.currentPos = -1;
        this.elementCount = 0;
        this.langCode = null;
        this.lastCharFlag = false;
        this.attrIndex = 0;
        this.cellIndexMap = new IntList();
        this.rangeList = new Vector();
        this.emitEmpty = false;
        this.bookmarkOffsets.clear();
        this.fieldTypes.clear();
        this.fieldIds.clear();
        this.lineFlags.clear();
        this.elementDepth = 0;
        this.depth2 = 0;
        this.currentItem = null;
        this.itemList.clear();
        this.baseAttrs = null;
    }

    /**
     * 写出一个页眉或页脚；items按节序号每三项一组存放。
     */
    protected void writeSectionPart(int type, Element parent, Object[] items, int section, int slot, String name, String tag) {
        // Each section owns three consecutive slots: 0 for even, 1 for odd, 2 for the first page.
        // Section 2, slot 1 reads items[7].
        int index = section * 3 + slot;
        // A missing or null slot writes nothing and leaves the state stack untouched.
        if (items != null && index < items.length) {
            ComposeElement cellSet = (ComposeElement) items[index];
            // Section 0 is always written when present. For later sections, a slot is skipped when
            // TextUtils2.checkArea returns true for area 102 (header) or 103 (footer) at that
            // index.
            if (cellSet != null && (section != 0 || !TextUtils2.checkArea(this.docContext2, type == 1 ? 102 : 103, index))) {
                // The push/pop pair keeps the part's ranges, fields and items from leaking into
                // the surrounding body state.
                this.pushState(type);
                this.collectRange(cellSet.getStartOffset(this.docContext2), cellSet.getEndOffset(this.docContext2));
                this.writeComposeItem(XmlBuilder.addChild(parent, name, tag), (ComposeElement) items[index]);
                this.popState();
            }
        }
    }

    /**
     * 出栈
     */
    protected void popState() {
        // Restores exactly what pushState saved. Calling this without a matching push throws
        // EmptyStackException. The lists used inside the nested part are dropped and replaced by
        // the saved copies.
        FormatUtil top = (FormatUtil)this.stateStack.pop();
        this.savedLevel = top.savedLevel;
        this.hasPreviousRun = top.hasPreviousRun;
        this.indexArray = top.indexArray;
        this.currentFieldValue = top.currentFieldValue;
        this.columnIndex = top.columnIndex;
        this.currentPos = top.currentPos;
        this.elementCount = top.elementCount;
        this.langCode = top.langCode;
        this.lastCharFlag = top.lastCharFlag;
        this.attrIndex = top.attrIndex;
        this.cellIndexMap = top.cellIndexMap;
        this.rangeList = top.rangeList;
        this.emitEmpty = top.emitEmpty;
        this.bookmarkOffsets = top.bookmarkOffsets;
        this.fieldTypes = top.fieldTypes;
        this.fieldIds = top.fieldIds;
        this.lineFlags = top.lineFlags;
        this.elementDepth = top.elementDepth;
        this.depth2 = top.depth2;
        this.currentItem = top.currentItem;
        this.itemList = top.itemList;
        this.baseAttrs = top.baseAttrs;
    }

    /**
     * 页眉页脚
     */
    protected void writeHeaderFooter(Element el, int d) {
        Object[] h = this.docTable.getSingleRowObjectForFC(102);
        Object[] f = this.docTable.getSingleRowObjectForFC(103);
        Element eh = XmlBuilder.addChild(el, "页眉", "t0027");
        Element ef = XmlBuilder.addChild(el, "页脚", "t0031");
        // The call order fixes the element order: odd (slot 1), then even (slot 0), then first
        // page (slot 2), with header before footer each time.
        this.writeSectionPart(1, eh, h, d, 1, "奇数页页眉", "t0028");
        this.writeSectionPart(2, ef, f, d, 1, "奇数页页脚", "t0032");
        this.writeSectionPart(1, eh, h, d, 0, "偶数页页眉", "t0029");
        this.writeSectionPart(2, ef, f, d, 0, "偶数页页脚", "t0033");
        this.writeSectionPart(1, eh, h, d, 2, "首页页眉", "t0030");
        this.writeSectionPart(2, ef, f, d, 2, "首页页脚", "t0034");
        // A container that received no part is removed, so empty 页眉 or 页脚 elements never reach the
        // output.
        if(eh.elements().size() == 0) {
            eh.detach();
        }

        if(ef.elements().size() == 0) {
            ef.detach();
        }

    }

	/**
	 * Fills ids[] as {action index, fallback action index, hyperlink index}. A negative value or
	 * Integer.MAX_VALUE means "not set". Only the mode-0 branch returns the new element id; every
	 * other path returns null.
	 */
	protected String writeHyperlink(int[] ids, String tip) {
		ActionInfo ai = null;
		String href = " ";
		if (this.outputMode == 2) {
			HyperLink link = null;
			String label = null;
			// An action index takes priority. The hyperlink index is read only when there is no
			// action, and only that route supplies a label from the tip text.
			if (ids[0] >= 0 && ids[0] != Integer.MAX_VALUE) {
				ai = (ActionInfo) this.tableModel.getCellObjectForFC(29, ids[0]);
				if (ai == null) {
					return null;
				}
			} else {
				if (ids[2] < 0 || ids[2] == Integer.MAX_VALUE) {
					return null;
				}
				link = (HyperLink) this.tableModel.getCellObjectForFC(30, ids[2]);
				if (link == null) {
					return null;
				}

				ai = PGRenderUtils.buildActionInfo(this.tableModel, link);
				label = link.getTipText();
			}

			int actionType = ai.getActionType();
			int actionId = ai.getActionOption();
			if (link == null) {
				link = ai.getHyperLink();
			}

			String url = ai.getActionString();
			int wpType = -1;
			if (link != null) {
				wpType = link.getHyperlinkIndex();
			}

			// The fallback action is used only when no hyperlink was found and the first action
			// had type 0.
			if (link == null && actionType == 0 && ids[1] >= 0 && ids[1] != Integer.MAX_VALUE) {
				ai = (ActionInfo) this.tableModel.getCellObjectForFC(29, ids[1]);
				if (ai != null) {
					actionType = ai.getActionType();
					actionId = ai.getActionOption();
					link = ai.getHyperLink();
					if (link != null) {
						wpType = link.getHyperlinkIndex();
					}

					url = ai.getActionString();
				}
			}

			// an in-document link to a slide is mapped to the matching slide action
			if (actionType == 1 && actionId == 11 && link != null) {
				int r_o_p_type = link.getHyperlinkType();
				if (wpType == 1 && r_o_p_type == 2) {
					int pgType = link.getPGType();
					if (pgType == 2) {
						actionId = link.getActionIndex();
						actionType = 1;
					} else if (pgType == 0) {
						actionId = 7;
						actionType = 1;
					} else if (pgType == 1) {
						actionId = 6;
						actionType = 1;
					}
				}
			}

			if (actionType == 1) {
				switch (actionId) {
					case 0 :
						href = ExportConstants.ACTION_PREFIXES[0];
						break;
					case 1 :
						href = ExportConstants.ACTION_PREFIXES[1];
						break;
					case 2 :
						href = ExportConstants.ACTION_PREFIXES[2];
						break;
					case 3 :
						href = ExportConstants.ACTION_PREFIXES[3];
						break;
					case 4 :
					// Action 4 and unknown actions leave href null, so no element is written
					// unless the wpType-3 override below applies.
					default :
						href = null;
						break;
					case 5 :
						href = ExportConstants.ACTION_PREFIXES[4];
						break;
					case 6 :
						href = ExportConstants.ACTION_PREFIXES[6] + url;
						break;
					case 7 :
						int slideNumber = ai.getSlideID();
						if (slideNumber == -1 && link != null) {
							slideNumber = link.getSlideID();
						}

						// A slide id of -1 on both the action and the link is written as slide 0.
						if (slideNumber == -1) {
							slideNumber = 0;
						}

						href = ExportConstants.ACTION_PREFIXES[7]
								+ ValueParser.formatNumber(ExportConstants.NUMBER_PATTERNS[0], slideNumber);
						break;
					case 8 :
						if (link != null && wpType == 3) {
							href = ExportConstants.ACTION_PREFIXES[8] + url;
						} else {
							href = url;
						}
						break;
					case 9 :
					case 10 :
					case 11 :
						if (link != null && wpType == 3) {
							href = ExportConstants.ACTION_PREFIXES[8] + url;
						} else {
							// Cuts the address after the last ".eio", so "a.eio#p2" becomes
							// "a.eio". An address without ".eio" is kept whole.
							if (actionId == 10) {
								String sbk = ".eio";
								int n = url.lastIndexOf(sbk);
								if (n != -1) {
									n += sbk.length();
									href = url.substring(0, n);
								} else {
									href = url;
								}
							} else {
								href = url;
							}

							url = href;
						}
						break;
				}
			} else if (actionType == 2) {
				href = url;
			} else if (actionType != 4) {
				href = null;
			}

			// A wpType of 3 replaces whatever href was chosen above, even a null one.
			if (link != null && wpType == 3) {
				href = ExportConstants.ACTION_PREFIXES[8] + url;
			}

			if (href != null) {
				// fontIndex serves as the running id counter for hyperlink elements in both
				// branches.
				this.writeHyperlink(this.hyperlinkParent, ValueParser.toId(this.fontIndex++), href, null, null,
						null, label, tip);
			}
		} else if (ids[2] >= 0 && ids[2] != Integer.MAX_VALUE) {
			HyperLink link = (HyperLink) this.tableModel.getCellObjectForFC(30, ids[2]);
			if (link == null) {
				return null;
			}

			// A null relative address becomes " ", so the checks below never see null here.
			href = link.getRelativeAddress(this.baseAddress);
			if (href == null) {
				href = " ";
			}

			int wpType = link.getHyperlinkIndex();
			// In mode 1, an address such as "#Sheet1" (leading '#', no '.') is treated as an
			// in-document link. "#a.b" is not.
			if (this.outputMode == 1 && (wpType == 0 || wpType == 2)) {
				String url = link.getHyperlinkAddress();
				if (url.startsWith("#") && url.indexOf(".") < 0) {
					wpType = 1;
				}
			}

			String target;
			int r_o_p_type;
			// In-document links in mode 1 carry their destination in target, and href is cleared.
			// With no bookmark name and WP type 0, the target is "_Top".
			if (wpType == 1 && this.outputMode == 1) {
				r_o_p_type = link.getHyperlinkType();
				if (r_o_p_type == 1) {
					href = link.getWPBookmartName();
					if (href == null && link.getWPType() == 0) {
						href = "_Top";
					}
				} else if (r_o_p_type != 0 && r_o_p_type != 2) {
					href = " ";
				}

				if (href != null && href.length() != 0) {
					target = href;
				} else {
					target = " ";
				}

				href = null;
			} else if (wpType == 3) {
				href = ExportConstants.ACTION_PREFIXES[8] + href;
				target = null;
			} else if (this.outputMode == 0 && wpType == 1 && href.indexOf(33) < 0) {
				target = href;
			} else {
				target = null;
			}

			String label = link.getTipText();
			// Nothing is written when there is neither a usable href nor a target.
			if ((href == null || href.length() <= 0) && target == null) {
				return null;
			} else {
				r_o_p_type = this.fontIndex++;
				String id = ValueParser.toId(r_o_p_type);
				this.writeHyperlink(this.hyperlinkParent, id, href, target, null, null, label, tip);
				if (this.outputMode == 0) {
					return id;
				}

				return null;
			}
		}

		return null;
	}

	/**
	 * The order of these steps matters. Hyperlink regions are closed or opened first, then
	 * link/field runs are ended, then revisions, and the run content comes last.
	 */
	public Element exportElement(Element container, Element2 elem, long start, String text) {
		try {
			AttributeSet2 cellAttr = elem.getAttributes();
			boolean gotLink = this.readLinkInfo(cellAttr, this.attrBuffer);
			// In mode 1, a link index found on the run stands in for missing link info.
			if (!gotLink && this.outputMode == 1) {
				int linkIndex = this.getLinkIndex(cellAttr, start);
				if (linkIndex > -1 && linkIndex != Integer.MAX_VALUE) {
					this.attrBuffer[0] = this.styleManager.getAttribute(cellAttr.getOtherAttr(), 32727);
					this.attrBuffer[1] = this.styleManager.getAttribute(cellAttr.getOtherAttr(), 32726);
					this.attrBuffer[2] = linkIndex;
					gotLink = true;
				}
			}

			Element wrapper;
			// A type-2 region stays open across consecutive runs that have the same link triple.
			// It is closed when a run has no link, and closed and reopened when the triple
			// changes.
			if (this.hasPreviousRun) {
				if (!gotLink) {
					this.writeRegionEnd(container, 2, this.currentFieldValue);
					this.hasPreviousRun = gotLink;
					this.currentFieldValue = null;
					this.indexArray = null;
				} else if (!this.sameTriple(this.indexArray, this.attrBuffer)) {
					this.writeRegionEnd(container, 2, this.currentFieldValue);
					this.currentFieldValue = this.nextHyperlinkId();
					// attrBuffer is overwritten on every call, so the stored triple must not share
					// that array.
					this.indexArray = this.copyIntArray(this.attrBuffer);
					this.hasPreviousRun = gotLink;
					wrapper = container;
					String typeName = this.getAreaTypeName(2);
					String fieldValue = this.currentFieldValue;
					this.writeRegionStart(wrapper, 2, typeName, fieldValue);
				}
			} else if (gotLink) {
				this.currentFieldValue = this.nextHyperlinkId();
				this.indexArray = this.copyIntArray(this.attrBuffer);
				this.hasPreviousRun = gotLink;
				wrapper = container;
				String typeName = this.getAreaTypeName(2);
				String fieldValue = this.currentFieldValue;
				this.writeRegionStart(wrapper, 2, typeName, fieldValue);
			}

			if (this.hasAttributeRuns) {
				// Type 1 is ended before type 0.
				this.endLinkOrField(container, cellAttr, start, 1);
				this.endLinkOrField(container, cellAttr, start, 0);
			}

			int[] revision = this.styleManager.getRevision(cellAttr);
			if (revision != null) {
				this.updateRevisionMarks(container, revision);
			} else if (this.attrIndex != 0) {
				for (int n = this.attrIndex - 1; n >= 0; --n) {
					this.endRevision(container, this.cellIndexMap.get(n));
				}

				this.attrIndex = 0;
				this.cellIndexMap.clear();
				this.rangeList.clear();
			}

			if (this.emitEmpty && this.styleManager.isField(elem.getAttributes())) {
				return this.processRuns(container, elem, start, text);
			} else {
				this.writeCharElement(container, elem, start, text);
				return container;
			}
		} catch (Exception var11) {
			FcShapeLayout.logException(var11);
			return container;
		}
	}

	/**
	 * The element is always written. Without line numbering it carries the defaults: false, type
	 * 0, start 1, distance 0 and increment 1.
	 */
	protected void writeLineNumbering(Element root, AttributeSet2 attr) {
		boolean useLineNum = false;
		int lineNumberID = 0;
		int startNumber = 1;
		float distance = 0.0F;
		int increment = 1;

		if (this.styleManager.hasLineNumber(attr)) {
			useLineNum = true;
			short[] att = attr.getAttributes(this.docContext2);
			int i;
			if (AttributeUtil.hasAttr(att, -347)) {
				i = this.styleManager.getLineNumberType(attr);
			} else {
				i = 0;
			}

			// The type indexes LINE_NUMBER_TYPES, so values outside 0..2 fall back to 0.
			if (i > 2 || i < 0) {
				i = 0;
			}

			lineNumberID = i;
			if (AttributeUtil.hasAttr(att, -350)) {
				startNumber = this.styleManager.getStartLineNumber(attr);
			} else {
				startNumber = 1;
			}

			if (AttributeUtil.hasAttr(att, -349)) {
				distance = this.styleManager.getLineNumberBetweenText(attr);
			}

			if (AttributeUtil.hasAttr(att, -348)) {
				increment = this.styleManager.getLineNumberSpace(attr);
			} else {
				increment = 1;
			}
		}

		Element node = XmlBuilder.addChildWithAttributes(root, "行号设置", "t0043", "使用行号 编号方式 起始编号 距边界 行号间隔");
		XmlBuilder.setAttribute(node, "t0043", "使用行号", Boolean.toString(useLineNum));
		XmlBuilder.setAttribute(node, "t0043", "编号方式", ExportConstants.LINE_NUMBER_TYPES[lineNumberID]);
		XmlBuilder.setAttribute(node, "t0043", "起始编号", Integer.toString(startNumber));
		XmlBuilder.setAttribute(node, "t0043", "距边界", Float.toString(distance));
		XmlBuilder.setAttribute(node, "t0043", "行号间隔", Integer.toString(increment));
	}

	public abstract void writeContent();

	/**
	 * fontNames and fontList stay parallel, so an index fits both. Registering "A", "B", then "A"
	 * again gives font_0, font_1, font_0. A null or empty name gives null.
	 */
	protected String registerFont(String name) {
		if (name != null && name.length() != 0) {
			int index = this.fontNames.indexOf(name);
			if (index == -1) {
				this.fontNames.addElement(name);
				FontInfo fontInfo = BookmarkSupport.createFontInfo(this.docSource, name);
				this.fontList.addElement(fontInfo);
				index = this.fontNames.size() - 1;
			}

			return "font_" + Integer.toString(index);
		} else {
			return null;
		}
	}

	public Element writeMetadata(Element root) {
		DoorsRegistry.register(this.docSource);
		Element metaElement = XmlBuilder.addChild(root, "元数据", "u0001");
		String oldValue = DoorsInfoAccessor.getTitle(this.docSource);
		Element res = XmlBuilder.addChild(metaElement, "标题", "u0002");
		XmlBuilder.setChildText(metaElement, res, oldValue);
		String subject = DoorsInfoAccessor.getLocation(this.docSource);
		res = XmlBuilder.addChild(metaElement, "主题", "u0003");
		XmlBuilder.setChildText(metaElement, res, subject);
		subject = DoorsInfoAccessor.getVersion(this.docSource);
		res = XmlBuilder.addChild(metaElement, "创建者", "u0004");
		XmlBuilder.setChildText(metaElement, res, subject);
		res = XmlBuilder.addChild(metaElement, "作者", "u0005");
		XmlBuilder.setChildText(metaElement, res, subject);
		subject = DoorsInfoAccessor.getUserName();
		res = XmlBuilder.addChild(metaElement, "最后作者", "u0006");
		XmlBuilder.setChildText(metaElement, res, subject);
		subject = DoorsInfoAccessor.getKeywords(this.docSource);
		res = XmlBuilder.addChild(metaElement, "摘要", "u0007");
		XmlBuilder.setChildText(metaElement, res, subject);
		subject = BookmarkSupport.formatLong(DoorsInfoAccessor.getModifiedTime(this.docSource));
		res = XmlBuilder.addChild(metaElement, "创建日期", "u0008");
		XmlBuilder.setChildText(metaElement, res, subject);
		int modifyCount = DoorsInfoAccessor.getPages(this.docSource);
		res = XmlBuilder.addChild(metaElement, "编辑次数", "u0009");
		XmlBuilder.setText(res, Integer.toString(modifyCount));
		long modifyTime = DoorsInfoAccessor.getTotalTime(this.docSource);
		if (subject != null) {
			res = XmlBuilder.addChild(metaElement, "编辑时间", "u0010");
			XmlBuilder.setChildText(metaElement, res, ValueParser.formatDuration(modifyTime));
		}

		subject = "Sample Suite" + " " + "2013";
		res = XmlBuilder.addChild(metaElement, "创建应用程序", "u0011");
		XmlBuilder.setText(res, subject);
		subject = DoorsInfoAccessor.getComment(this.docSource);
		res = XmlBuilder.addChild(metaElement, "分类", "u0012");
		XmlBuilder.setChildText(metaElement, res, subject);
		subject = "Normal.eit";
		res = XmlBuilder.addChild(metaElement, "文档模板", "u0013");
		XmlBuilder.setText(res, subject);
		String keywordSet = DoorsInfoAccessor.getOwner(this.docSource);
		if (keywordSet != null) {
			res = XmlBuilder.addChild(metaElement, "关键字集", "u0014");
			Element keyword = XmlBuilder.addChild(res, "关键字", "u0015");
			keyword.addText(keywordSet);
		}

		String[] userDefinedNames = this.docSource.getSheetNames();
		// A null name array gives an empty size, and no user-defined element is written.
		int size = userDefinedNames == null ? 0 : userDefinedNames.length;
		if (size > 0) {
			res = XmlBuilder.addChild(metaElement, "用户自定义元数据集", "u0016");
			Element chiGroup = null;

			for (int j = 0; j < size; ++j) {
				chiGroup = XmlBuilder.addChildWithAttributes(res, "用户自定义元数据", "u0017", "名称 类型");
				XmlBuilder.setAttribute(chiGroup, "用户自定义元数据", "名称", userDefinedNames[j]);
				String val = (String) this.docSource.getOption(userDefinedNames[j].concat(".type"));
				int typeIndex = ValueParser.indexOf(PropertiesConstantsObj.TYPE_ARRAY, val);

				// Types outside 0..3 are written as type 2 so that the index stays within
				// PROPERTY_TYPES.
				if (typeIndex < 0 || typeIndex > 3) {
					typeIndex = 2;
				}

				XmlBuilder.setAttribute(chiGroup, "用户自定义元数据", "类型", ExportConstants.PROPERTY_TYPES[typeIndex]);
				val = (String) this.docSource.getOption(userDefinedNames[j].concat(".value"));
				XmlBuilder.setText(chiGroup, val);
			}
		}

		subject = DoorsInfoAccessor.getSubject(this.docSource);
		res = XmlBuilder.addChild(metaElement, "公司名称", "u0018");
		XmlBuilder.setChildText(metaElement, res, subject);
		subject = DoorsInfoAccessor.getAuthor(this.docSource);
		res = XmlBuilder.addChild(metaElement, "经理名称", "u0019");
		XmlBuilder.setChildText(metaElement, res, subject);
		// The modification time is written only in web mode.
		boolean isWeb = MainControl.isWeb;
		if (isWeb) {
			subject = BookmarkSupport.formatLong(DoorsInfoAccessor.getCreateTime(this.docSource));
			res = XmlBuilder.addChild(metaElement, "修改时间", "uu2010");
			XmlBuilder.setChildText(metaElement, res, subject);
		}

		return metaElement;
	}

	/**
	 * Negative and unmapped ids give "". Ids 0..8 map directly, and 9 shares the format of 0.
	 */
	protected String getNumberFormatName(int catId) {
		if (catId < 0) {
			return "";
		} else if (catId < 9) {
			return ExportConstants.NUMBER_FORMATS[catId];
		} else if (catId == 9) {
			return ExportConstants.NUMBER_FORMATS[0];
		} else {
			switch (catId) {
				case 11 :
				case 17 :
					return ExportConstants.NUMBER_FORMATS[18];
				case 14 :
					return ExportConstants.NUMBER_FORMATS[9];
				case 18 :
					return ExportConstants.NUMBER_FORMATS[11];
				case 34 :
				case 38 :
					return ExportConstants.NUMBER_FORMATS[19];
				case 35 :
					return ExportConstants.NUMBER_FORMATS[18];
				case 36 :
				default :
					return "";
				case 37 :
				case 39 :
					return ExportConstants.NUMBER_FORMATS[18];
				case 26 :
					return ExportConstants.NUMBER_FORMATS[12];
				case 27 :
					return ExportConstants.NUMBER_FORMATS[13];
				case 28 :
					return ExportConstants.NUMBER_FORMATS[14];
				case 29 :
					return ExportConstants.NUMBER_FORMATS[15];
				case 30 :
					return ExportConstants.NUMBER_FORMATS[16];
				case 31 :
					return ExportConstants.NUMBER_FORMATS[17];
			}
		}
	}

	/**
	 * Subclasses supply a scheme. With this null default, resolveTextColor never returns scheme
	 * colours.
	 */
	protected ColorScheme getColorScheme() {
		return null;
	}

	/**
	 * The lookup order is the run's own attributes, then docAttr, then the style docAttr is based
	 * on. Scheme colour ids are valid only within 0..7. The result is null when none of these
	 * yields a colour.
	 */
	protected Color resolveTextColor(AttributeSet2 elementAttr, AttributeSet2 docAttr, boolean underline) {
		if (elementAttr != null) {
			if ((underline && (AttributeUtil.hasAttribute(elementAttr, -299, this.docContext2)
					|| AttributeUtil.hasAttribute(elementAttr, -266, this.docContext2)))
					|| (!underline && (AttributeUtil.hasAttribute(elementAttr, -303, this.docContext2)
							|| AttributeUtil.hasAttribute(elementAttr, -7, this.docContext2)))) {
				int colorId = underline ? this.styleManager.getUnderlineColorScheme(elementAttr)
						: this.styleManager.getFontColorScheme(elementAttr);
				ColorScheme scheme = this.getColorScheme();
				if (scheme != null && colorId >= 0 && colorId <= 7) {
					return scheme.getSchemeValue(colorId);
				}

				// A run's own colour is returned as a plain colour when no scheme colour applies.
				// docAttr and the based style only ever yield scheme colours.
				return underline ? this.styleManager.getUnderlineColor(elementAttr)
						: this.styleManager.getFontColor(elementAttr);
			}

			if ((!underline || !AttributeUtil.hasAttribute(docAttr, -266, this.docContext2))
					&& (underline || !AttributeUtil.hasAttribute(docAttr, -7, this.docContext2))) {
				if ((!underline || !AttributeUtil.hasAttribute(docAttr, -299, this.docContext2))
						&& (underline || !AttributeUtil.hasAttribute(docAttr, -303, this.docContext2))) {
					// fall back to the style this paragraph style is based on
					int index = this.styleManager.getBasedStyle(docAttr);
					// A based-style index of 0 or below means there is no parent style to consult.
					if (index > 0) {
						short[] att = (short[]) this.tableModel.getCellObjectForFC(50, index);
						if (att == null) {
							return null;
						}

						ESimpleAttributeSet res1 = new ESimpleAttributeSet(att);
						if ((underline && AttributeUtil.hasAttribute(res1, -266, this.docContext2))
								|| (!underline && AttributeUtil.hasAttribute(res1, -7, this.docContext2))) {
							int colorId = underline ? this.styleManager.getUnderlineColorScheme(res1)
									: this.styleManager.getFontColorScheme(res1);
							ColorScheme scheme = this.getColorScheme();
							if (scheme != null && colorId >= 0 && colorId <= 7) {
								return scheme.getSchemeValue(colorId);
							}
						}
					}
				}
			} else {
				int colorId = underline ? this.styleManager.getUnderlineColorScheme(docAttr)
						: this.styleManager.getFontColorScheme(docAttr);
				ColorScheme scheme = this.getColorScheme();
				if (scheme != null && colorId >= 0 && colorId <= 7) {
					return scheme.getSchemeValue(colorId);
				}
			}

			return null;
		} else {
			return null;
		}
	}

	public Document getDocument2() {
		return this.document;
	}

	/**
	 * Appends child elements of paraElement in a fixed order, so a reader expecting that order
	 * depends on these steps staying in sequence. Any exception is logged and swallowed, which can
	 * leave paraElement partly written.
	 */
	protected void writeParagraphAttributes(Element paraElement, AttributeSet2 attrSet2, String styleId) {
		try {
			short[] attrs = attrSet2.getAttributes(this.docContext2);
			Element curElem = null;
			// Mode 2 always writes the level and maps values outside 0..8 to "0". Other modes
			// write it only when attribute -328 is present, shift it down by one and map
			// out-of-range values to "9". For example, level 3 gives "2", and level 0 becomes -1
			// and gives "9".
			if (this.outputMode == 2) {
				curElem = XmlBuilder.addChild(paraElement, "\u5927\u7eb2\u7ea7\u522b", "t0054");
				int lev = this.styleManager.getParaLevel(attrSet2);
				String levText = "0";
				if (lev < 0 || lev > 8) {
					levText = "0";
				} else {
					levText = Integer.toString(lev);
				}
				XmlBuilder.setText(curElem, levText);
			} else {
				if (AttributeUtil.hasAttribute(attrs, -328)) {
					int lev2 = this.styleManager.getParaLevel(attrSet2);
					lev2--;
					String levText2 = "0";
					if (lev2 < 0 || lev2 > 8) {
						levText2 = Integer.toString(9);
					} else {
						levText2 = Integer.toString(lev2);
					}
					curElem = XmlBuilder.addChild(paraElement, "\u5927\u7eb2\u7ea7\u522b", "t0054");
					XmlBuilder.setText(curElem, levText2);
				}
			}

			int align = -1;
			if (this.outputMode == 0) {
				align = this.styleManager.getParaAlignType(attrSet2);
			} else if (AttributeUtil.hasAttribute(attrs, -329)) {
				align = this.styleManager.getParaAlignType(attrSet2);
			}

			int chineseAlign = -1;
			if (AttributeUtil.hasAttribute(attrs, -317)) {
				chineseAlign = this.styleManager.getChineseAlignType(attrSet2);
			}

			// The t0055 element appears only if at least one alignment is known. Each
			// sub-attribute is set only for values 0..4, because those index the name arrays.
			if (align != -1 || chineseAlign != -1) {
				curElem = XmlBuilder.addChildWithAttributes(paraElement, "\u5bf9\u9f50", "t0055",
						"\u6c34\u5e73\u5bf9\u9f50 \u6587\u5b57\u5bf9\u9f50");
				if ((align >= 0) && (align <= 4)) {
					XmlBuilder.setAttribute(curElem, "t0055", "\u6c34\u5e73\u5bf9\u9f50", ExportConstants.PARA_ALIGN_NAMES[align]);
				}
				if ((chineseAlign >= 0) && (chineseAlign <= 4)) {
					XmlBuilder.setAttribute(curElem, "t0055", "\u6587\u5b57\u5bf9\u9f50", ExportConstants.CHINESE_ALIGN_NAMES[chineseAlign]);
				}
			}

			// Set when this paragraph hides its bullet but the base style does not. It forces the
			// left indent, the first-line indent and the numbering block to be written, so the
			// override is not lost.
			boolean deleteFist = false;
			if ((AttributeUtil.hasAttribute(attrs, -312)) && this.styleManager.isHideBulletNumber(attrs)) {
				boolean same = this.styleManager.isHideBulletNumber(this.baseStyle);
				if (!same) {
					deleteFist = true;
				}
			}

			// The container is added before its children are known and is removed again below if
			// no child was added.
			Element inEl = XmlBuilder.addChild(paraElement, "\u7f29\u8fdb", "t0056");
			if ((AttributeUtil.hasAttribute(attrs, -327)) || (deleteFist == true)) {
				curElem = XmlBuilder.addChild(inEl, "\u5de6", "t0182");
				float dis = this.styleManager.getParaLeftIndent(attrSet2);
				if (this.styleManager.isParaLeftIndentByChar(attrSet2)) {
					curElem = XmlBuilder.addChildWithAttributes(curElem, "\u76f8\u5bf9", "t0186", "\u503c");
					XmlBuilder.setAttribute(curElem, "t0186", "\u503c", Float.toString(dis));
				} else {
					curElem = XmlBuilder.addChildWithAttributes(curElem, "\u7edd\u5bf9", "t0185", "\u503c");
					XmlBuilder.setAttribute(curElem, "t0185", "\u503c", Float.toString(dis));
				}
			}
			if (AttributeUtil.hasAttribute(attrs, -326)) {
				curElem = XmlBuilder.addChild(inEl, "\u53f3", "t0183");
				float dis2 = this.styleManager.getParaRightIndent(attrSet2);
				if (this.styleManager.isParaRightIndentByChar(attrSet2)) {
					curElem = XmlBuilder.addChildWithAttributes(curElem, "\u76f8\u5bf9", "t0188", "\u503c");
					XmlBuilder.setAttribute(curElem, "t0188", "\u503c", Float.toString(dis2));
				} else {
					curElem = XmlBuilder.addChildWithAttributes(curElem, "\u7edd\u5bf9", "t0187", "\u503c");
					XmlBuilder.setAttribute(curElem, "t0187", "\u503c", Float.toString(dis2));
				}
			}
			if ((AttributeUtil.hasAttribute(attrs, -325)) || (deleteFist == true)) {
				curElem = XmlBuilder.addChild(inEl, "\u9996\u884c", "t0184");
				int indentType = this.styleManager.getParaSpecialIndentType(attrSet2);
				float dis3 = this.styleManager.getParaSpecialIndentValue(attrSet2);
				// Indent type 2 is written as a negative first-line value, for example 2.0 becomes
				// -2.0.
				if (indentType == 2) {
					dis3 = -dis3;
				}
				if (this.styleManager.isParaSpecialIndentByChar(attrSet2)) {
					curElem = XmlBuilder.addChildWithAttributes(curElem, "\u76f8\u5bf9", "t0190", "\u503c");
					XmlBuilder.setAttribute(curElem, "t0190", "\u503c", Float.toString(dis3));
				} else {
					curElem = XmlBuilder.addChildWithAttributes(curElem, "\u7edd\u5bf9", "t0189", "\u503c");
					XmlBuilder.setAttribute(curElem, "t0189", "\u503c", Float.toString(dis3));
				}
			}
			if (inEl.elements().size() == 0) {
				inEl.detach();
			}
			if ((AttributeUtil.hasAttribute(attrs, -322)) || (AttributeUtil.hasAttribute(attrs, -321))) {
				int type = this.styleManager.getParaLineSpaceType(attrSet2);
				float value = this.styleManager.getParaLineSpaceValue(attrSet2);
				curElem = XmlBuilder.addChildWithAttributes(paraElement, "\u884c\u8ddd", "t0057", "\u7c7b\u578b \u503c");
				String valueText = "1";
				// Types 1 and 2 give fixed multiples 1.5 and 2. Types 3, 4 and 5 use the stored
				// value. Any other type falls back to a multiple of 1.
				if (type == 1) {
					XmlBuilder.setAttribute(curElem, "t0057", "\u7c7b\u578b", "multi-lines");
					valueText = "1.5";
				} else if (type == 2) {
					XmlBuilder.setAttribute(curElem, "t0057", "\u7c7b\u578b", "multi-lines");
					valueText = "2";
				} else if (type == 3) {
					XmlBuilder.setAttribute(curElem, "t0057", "\u7c7b\u578b", "at-least");
					valueText = Float.toString(value);
				} else if (type == 4) {
					XmlBuilder.setAttribute(curElem, "t0057", "\u7c7b\u578b", "fixed");
					valueText = Float.toString(value);
				} else if (type == 5) {
					XmlBuilder.setAttribute(curElem, "t0057", "\u7c7b\u578b", "multi-lines");
					valueText = Float.toString(value);
				} else {
					XmlBuilder.setAttribute(curElem, "t0057", "\u7c7b\u578b", "multi-lines");
					valueText = "1";
				}
				XmlBuilder.setAttribute(curElem, "t0057", "\u503c", valueText);
			}
			boolean addSp = false;
			// Like the indent container, this is detached at the end unless a before or after
			// spacing was written.
			Element spacingEl = XmlBuilder.addChild(paraElement, "\u6bb5\u95f4\u8ddd", "t0058");
			if (AttributeUtil.hasAttribute(attrs, -324)) {
				addSp = true;
				curElem = XmlBuilder.addChild(spacingEl, "\u6bb5\u524d\u8ddd", "t0196");
				if ((AttributeUtil.hasAttribute(attrs, -309))
						&& (this.styleManager.getParaIsBeforeSpaceAuto(attrSet2))) {
					curElem = XmlBuilder.addChild(curElem, "\u81ea\u52a8", "t0198");
				} else {
					float space = this.styleManager.getParaBeforeSpace(attrSet2);
					// Negative spacing is clamped to 0. The same clamp applies to after spacing
					// below.
					space = space < 0.0f ? 0.0f : space;
					if (this.styleManager.isParaBeforeSpaceByChar(attrSet2)) {
						curElem = XmlBuilder.addChildWithAttributes(curElem, "\u76f8\u5bf9\u503c", "t0200", "\u503c");
						XmlBuilder.setAttribute(curElem, "t0200", "\u503c", Float.toString(space));
					} else {
						curElem = XmlBuilder.addChildWithAttributes(curElem, "\u7edd\u5bf9\u503c", "t0199", "\u503c");
						XmlBuilder.setAttribute(curElem, "t0199", "\u503c", Float.toString(space));
					}
				}
			}
			if (AttributeUtil.hasAttribute(attrs, -323)) {
				addSp = true;
				curElem = XmlBuilder.addChild(spacingEl, "\u6bb5\u540e\u8ddd", "t0197");
				if ((AttributeUtil.hasAttribute(attrs, -308))
						&& (this.styleManager.getParaIsAfterSpaceAuto(attrSet2))) {
					curElem = XmlBuilder.addChild(curElem, "\u81ea\u52a8", "t0201");
				} else {
					float space = this.styleManager.getParaAfterSpace(attrSet2);
					space = space < 0.0f ? 0.0f : space;
					if (this.styleManager.isParaAfterSpaceByChar(attrSet2)) {
						curElem = XmlBuilder.addChildWithAttributes(curElem, "\u76f8\u5bf9\u503c", "t0203", "\u503c");
						XmlBuilder.setAttribute(curElem, "t0203", "\u503c", Float.toString(space));
					} else {
						curElem = XmlBuilder.addChildWithAttributes(curElem, "\u7edd\u5bf9\u503c", "t0202", "\u503c");
						XmlBuilder.setAttribute(curElem, "t0202", "\u503c", Float.toString(space));

					}
				}
			}

			if (addSp == false) {
				spacingEl.detach();
			}

			int bnIndex = -1;
			int level = 0;
			int startIndex = -1;

			if (((AttributeUtil.hasAttribute(attrs, -10)) || (AttributeUtil.hasAttribute(attrs, -54))
					|| (deleteFist == true))) {

				// Cell object 52 is looked up by list index. Object 53 + level is read below for
				// the level's start number.
				bnIndex = this.styleManager.getBNIndex(attrSet2);
				BulletCellObject numListContext = (BulletCellObject) this.tableModel
						.getCellObjectForFC(52, bnIndex);

				if ((bnIndex > -1) && (numListContext != null)) {
					if (!this.styleManager.isHideBulletNumber(attrs)) {
						level = this.styleManager.getBNLevel(attrs);
						// Levels 0..8 are written as 1..9. Out-of-range levels become -1 and then
						// 0. A hidden bullet leaves level at 0.
						if ((level >= 0) && (level <= 8)) {
							// the start number is written only once per restarting list
							if (numListContext.hasRestartNumbering()) {
								if (this.bnIndexSet == null) {
									this.bnIndexSet = new IntList();
								}
								// bnIndexSet is never cleared, so a restart and start number are
								// written only for the first paragraph of each list seen by this
								// writer. A negative start number is written as 0.
								if (!this.bnIndexSet.contains(bnIndex)) {
									this.bnIndexSet.add(bnIndex);
									ListLevel ciec = (ListLevel) this.tableModel
											.getCellObjectForFC(53 + level,
													bnIndex);
									if (ciec != null) {
										startIndex = ciec.getStartNumber();
										startIndex = startIndex < 0 ? 0
												: startIndex;
									}
								}
							}
						} else {
							level = -1;
						}
						level++;
					}
				} else {
					// When the paragraph's own list is missing, the base style's list is used
					// instead. If that list's cell object is missing too, bnIndex stays -1 and no
					// numbering element is written.
					if (!this.styleManager.isHideBulletNumber(this.baseStyle)) {
						bnIndex = this.styleManager.getBNIndex(this.baseStyle);
						if ((bnIndex > -1)
								&& (this.tableModel.getCellObjectForFC(52,bnIndex) == null)) {
							bnIndex = -1;
						}
					}
				}

				if (bnIndex > -1) {
					// auxObj is created only while bnCounter is 0. After that, it and bnCounter
					// grow together, so list indexes receive references "bn0", "bn1", … in the
					// order they are first met, and a repeated index reuses its reference.
					if (this.bnCounter == 0) {
						this.auxObj = new IntList();
					}
					int bnDeclarationIndex = this.auxObj.indexOf(bnIndex);
					if (bnDeclarationIndex == -1) {
						this.auxObj.add(bnIndex);
						bnDeclarationIndex = this.bnCounter++;
					}
					Element bnElement = XmlBuilder
							.addChildWithAttributes(paraElement, "\u81ea\u52a8\u7f16\u53f7\u4fe1\u606f",
									"t0059", "\u7f16\u53f7\u5f15\u7528 \u7f16\u53f7\u7ea7\u522b \u91cd\u65b0\u7f16\u53f7 \u8d77\u59cb\u7f16\u53f7");
					XmlBuilder.setAttribute(bnElement, "t0059", "\u7f16\u53f7\u5f15\u7528", "bn"
							+ bnDeclarationIndex);
					XmlBuilder.setAttribute(bnElement, "t0059", "\u7f16\u53f7\u7ea7\u522b",
							Integer.toString(level));
					// startIndex stays -1 unless a start number was read above, so the restart
					// attributes appear only on the first paragraph of a restarting list.
					if (startIndex > -1) {
						XmlBuilder.setAttribute(bnElement, "t0059", "\u91cd\u65b0\u7f16\u53f7",
								Boolean.toString(true));
						XmlBuilder.setAttribute(bnElement, "t0059", "\u8d77\u59cb\u7f16\u53f7",
								Integer.toString(startIndex));
					}
				}
			}

			// These flags test single bits of attributes -319, -320 and -318. An element is
			// written only when its bit is present, whatever its value.
			if (AttributeUtil.hasFlag(attrs, -319, 64)) {
				curElem = XmlBuilder
						.addChild(paraElement, "\u5b64\u884c\u63a7\u5236", "t0060");
				XmlBuilder
						.setText(curElem, this.styleManager.isIsolatedParaControl(attrSet2) ? "1"
								: "0");
			}

			if (AttributeUtil.hasFlag(attrs, -319, 128)) {
				XmlBuilder.setBooleanAttribute(paraElement, "\u6bb5\u4e2d\u4e0d\u5206\u9875", "t0062",
						"\u503c", this.styleManager.isNoNewPageInPara(attrSet2));
			}

			if (AttributeUtil.hasFlag(attrs, -319, 256)) {
				XmlBuilder.setBooleanAttribute(paraElement, "\u4e0e\u4e0b\u6bb5\u540c\u9875", "t0063",
						"\u503c", this.styleManager.isInSamePageWithNextPara(attrSet2));
			}

			if (AttributeUtil.hasFlag(attrs, -319, 512)) {
				XmlBuilder.setBooleanAttribute(paraElement, "\u6bb5\u524d\u5206\u9875", "t0064",
						"\u503c", this.styleManager.isNewPageBeforePara(attrSet2));
			}

			this.writeTabStops(paraElement, attrSet2);
			this.writeInsets(paraElement, attrSet2,1);

			this.writeBorders(paraElement, attrSet2, 1);
			this.writeShading(paraElement, attrSet2, 1);

			if (AttributeUtil.hasFlag(attrs, -320, 32)) {
				XmlBuilder.setBooleanAttribute(paraElement, "\u5bf9\u9f50\u7f51\u683c", "t0069",
						"\u503c", this.styleManager.isParaSnapToGrid(attrSet2));
			}

			if (AttributeUtil.hasFlag(attrs, -319, 2048)) {
				XmlBuilder.setBooleanAttribute(paraElement, "\u53d6\u6d88\u65ad\u5b57", "t0071", "\u503c",
						this.styleManager.isNoDispartWord(attrSet2));
			}

			if (AttributeUtil.hasFlag(attrs, -319, 1024)) {
				XmlBuilder.setBooleanAttribute(paraElement, "\u53d6\u6d88\u884c\u53f7", "t0072", "\u503c",
						this.styleManager.isNoLinenumber(attrSet2));
			}

			if (AttributeUtil.hasFlag(attrs, -318, 128)) {
				XmlBuilder.setBooleanAttribute(paraElement, "\u5141\u8bb8\u5355\u8bcd\u65ad\u5b57", "t0073",
						"\u503c", this.styleManager.isAllowEnglishNewLineInWord(attrSet2));
			}

			if (AttributeUtil.hasFlag(attrs, -318, 256)) {
				XmlBuilder.setBooleanAttribute(paraElement, "\u884c\u9996\u5c3e\u6807\u70b9\u63a7\u5236", "t0074",
						"\u503c", this.styleManager.isAllowPunctuationOverflow(attrSet2));
			}

			if (AttributeUtil.hasFlag(attrs, -318, 512)) {
				XmlBuilder.setBooleanAttribute(paraElement, "\u662f\u5426\u884c\u9996\u6807\u70b9\u538b\u7f29", "t0075",
						"\u503c", this.styleManager.isAllowLineStartPuncuationCompress(attrSet2));
			}

			if (AttributeUtil.hasFlag(attrs, -318, 64)) {
				XmlBuilder.setBooleanAttribute(paraElement, "\u4e2d\u6587\u4e60\u60ef\u9996\u5c3e\u5b57\u7b26", "t0076",
						"\u503c", this.styleManager.isControlStartEndChar(attrSet2));
			}

			if (AttributeUtil.hasFlag(attrs, -318, 1024)) {
				XmlBuilder.setBooleanAttribute(paraElement, "\u81ea\u52a8\u8c03\u6574\u4e2d\u82f1\u6587\u5b57\u7b26\u95f4\u8ddd", "t0077",
						"\u503c", this.styleManager.isAutoFitChineseEnglishSpace(attrSet2));
			}

			if (AttributeUtil.hasFlag(attrs, -318, 2048)) {
				XmlBuilder.setBooleanAttribute(paraElement, "\u81ea\u52a8\u8c03\u6574\u4e2d\u6587\u4e0e\u6570\u5b57\u95f4\u8ddd", "t0078",
						"\u503c", this.styleManager.isAutoFitChineseNumberSpace(attrSet2));
			}

			if (AttributeUtil.hasFlag(attrs, -320, 16)) {
				XmlBuilder.setBooleanAttribute(paraElement, "\u6709\u7f51\u683c\u81ea\u52a8\u8c03\u6574\u53f3\u7f29\u8fdb", "t0195",
						"\u503c", this.styleManager.isAutoFitRightIndentToGrid(attrSet2));
			}

			// Unlike the other elements, this one is added to bodyElement2 rather than
			// paraElement, and only when based styles are disabled in mode 1. It records styleId
			// with the flag value.
			if ((this.disableBasedStyle) && (this.outputMode == 1)) {
				if (AttributeUtil.hasFlag(attrs, -320, 8)) {
					curElem = XmlBuilder
							.addChildWithAttributes(this.bodyElement2,
									"\u5728\u76f8\u540c\u6837\u5f0f\u7684\u6bb5\u843d\u95f4\u4e0d\u6dfb\u52a0\u7a7a\u683c", "w0002",
									"\u6bb5\u843d\u5f0f\u6837\u5f15\u7528 \u503c");
					XmlBuilder.setAttribute(curElem, "w0002", "\u6bb5\u843d\u5f0f\u6837\u5f15\u7528",
							styleId);

					boolean value = this.styleManager
							.isNoSpaceBetweenSamePara(attrSet2);
							XmlBuilder.setAttribute(curElem, "w0002", "\u503c",
							Boolean.toString(value));
				}
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}
}
