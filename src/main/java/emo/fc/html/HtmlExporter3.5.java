package emo.fc.html;

import com.android.java.awt.Color;

import app.editor.ShapeObject;
import emo.fc.html.TextCell;
import emo.commonkit.CommonFiles;
import emo.commonkit.FillPaintKit;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.caption.LinkPathUtils;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.frame.shape.FcShapeLayout;
import emo.commonkit.BitFlags;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import java.util.HashMap;
import java.util.Vector;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

/**
 * Writes a spreadsheet as HTML with Office-style CSS (mso- properties), comment blocks and
 * hyperlinks. Instances keep per-sheet state and one shared buffer, so an instance should serve
 * one export at a time.
 */
public class HtmlExporter3 {

    /**
     * Shared scratch buffer. It is cleared at the start of each use, so its contents never survive
     * across calls.
     */
    private StringBuffer styleBuffer = new StringBuffer();

    protected String fileExtension;
    protected int level;
    private String sheetName;
    private SpreadsheetBook workbook;

    protected Worksheet sheet;
    private DoorsSheet currentSheet;
    private SharedAttrLib sheetModel;
    //table column width
    private int[] columnWidths;
    private int[] rowHeights;

    private int[][] cellSpans = null;
    private IntObjectMap attrTable;
    private int availWidth;
    private int[] mergeRows2;
    private int[] colIndexes;

    private int maxColumn;
    private boolean hasComments;

    private DCellAttr cellAttr;
    private DCellAttr defaultAttr;
    /**
     * 当前的行号
     */
    protected int curRow;
    private int colorIndex;
    private int columnOffset;
    private int baseIndex;

    private Vector<DCellAttr> styleList;
    /**
     * 存储单元格样式
     */
    private Vector<DCellAttr> cellAttrs;
    /**
     * 存储评论列表
     */
    private IntList commentList;
    private Color[] colorPalette;
    private HashMap<Integer, Color> colorByIndex;
    private HashMap<Color, String> colorNames = new HashMap<>();
    private String defaultFontName = null;
    private String lastFontName = null;
    private HtmlWriter namespaces;
    private VmlShapeWriter pool;

    /**
     * 构造一个单元格的样式形式
     *
     * @param attr     一个单元格的样式
     * @param complete 是否完整
     */
    private DefaultIValue buildCellStyle(DCellAttr attr, boolean complete, boolean includeCellProps) {
        // Builds the CSS-style declaration for one cell attribute. Font properties are always
        // considered; the alignment, number format, border, fill and indent properties only when
        // includeCellProps is set. The .fontN classes pass false, and .styleN, td and .style0 pass
        // true. On any exception, the error is logged and the style built so far is returned.
        DefaultIValue style = new DefaultIValue(complete);
        style.setEscapeText(false);
        style.setQuoteStrategy(2);
        Color color;
        String fontFamily;
        try {
            // Every colour is passed to findColorIndex before its name is taken from getColorName.
            // Keep that pairing when adding colour properties.
            if (attr.hasFGround && (color = attr.fontColor) != null) {
                this.findColorIndex(color.getRGB());
                style.addAttribute("color", this.getColorName(attr.fontColor, "windowtext"));
            } else if (complete && attr.fontColor == null) {
                style.addAttribute("color", "windowtext");
            }

            if (attr.hasSize) {
                style.addAttribute("font-size", Float.toString(attr.size) + "pt");
            }

            if (attr.hasReplaceFontName && CommonFiles.isUsable(attr.replaceFontName)) {
                String replaceFontName = attr.replaceFontName;
                style.addAttribute("font-family", replaceFontName);
            } else if (attr.hasEnName) {
                // A font name that needs quoting is entity-escaped, and sans-serif is appended as
                // the fallback. For example, Arial becomes "Arial, sans-serif".
                fontFamily = BitFlags.needsQuoting(attr.enname) ? DefaultIValue.escapeAttributeEntities(attr.enname, true) + ", sans-serif" : attr.enname + ", sans-serif";
                style.addAttribute("font-family", fontFamily);
            }

            // Weight and style are written on every call, even for incomplete styles, so a class
            // always resets bold and italic.
            style.addAttribute("font-weight", attr.isBold ? "700" : "400");
            if (attr.isItalic) {
                style.addAttribute("font-style", "italic");
            } else {
                style.addAttribute("font-style", "normal");
            }

            if (attr.hasUType && attr.underLineType != 0) {
                style.addAttribute("text-decoration", "underline");
                style.addAttribute("text-underline-style", this.getUnderlineStyle(attr.underLineType));
            }

            if (includeCellProps) {
                if (attr.hasDegree) {
                    style.addAttribute("mso-rotate", this.cachedString(attr.degree));
                }

                if (attr.orientation) {
                    style.addAttribute("layout-flow", "vertical");
                }

                if (attr.hasNumber) {
                    fontFamily = attr.numberFormat;
                    // A missing number format is treated as "General" before the rewrites below.
                    if (fontFamily == null) {
                        fontFamily = "General";
                    }

                    if (this.hasComments) {
                        fontFamily = this.fixLeadingYen(fontFamily, attr.numberIndex);
                    }

                    if ("[DBNum5]General".equals(fontFamily)) {
                        fontFamily = "\"￥\"#,##0;[Red]\"￥\"#,##0";
                    }
                    if("#,##0.0;[Red]\"\\\"!-#,##0.0".equals(fontFamily)){
                        fontFamily="General";
                    }

                    String fmt, tmp;
                    // For number-format index 4, a format starting with "aaa" gets the [$-804]
                    // prefix. Formats with AM/PM, a leading 'd' or a leading "mmm" get [$-409],
                    // except "d\ ;@". Among the rest, only the three DBNum1 patterns below are
                    // rewritten, and every other format passes unchanged. For example, "mmm-yy"
                    // becomes "[$-409]mmm-yy".
                    if (attr.numberIndex == 4) {
                        if (fontFamily.startsWith("aaa")) {
                            fmt = "[$-804]";
                            tmp = fmt.concat(fontFamily);
                            fontFamily = tmp;
                        } else if (fontFamily.indexOf("AM/PM") == -1 && (fontFamily.length() <= 0 || fontFamily.charAt(0) != 'd') && !fontFamily.startsWith("mmm")) {
                            if ("[DBNum1]m\"月\"d\"日\";@".equals(fontFamily)) {
                                fontFamily = "[DBNum1][$-804]m\"月\"d\"日\";@";
                            } else if ("[DBNum1]yyyy\"年\"m\"月\";@".equals(fontFamily)) {
                                fontFamily = "[DBNum1][$-804]yyyy\"年\"m\"月\";@";
                            } else if ("[DBNum1]yyyy\"年\"m\"月\"d\"日\";@".equals(fontFamily)) {
                                fontFamily = "[DBNum1][$-804]yyyy\"年\"m\"月\"d\"日\";@";
                            }
                        } else if (!fontFamily.equals("d\\ ;@")) {
                            fmt = "[$-409]";
                            tmp = fmt.concat(fontFamily);
                            fontFamily = tmp;
                        }
                    } else if ("0.0Kgr".equals(fontFamily)) {
                        fontFamily = "0.0\\\\K\\\\g\\\\r";
                    }

                    // The format is entity-escaped and wrapped in literal double quotes inside the
                    // attribute value.
                    style.addAttribute("mso-number-format", "\"" + DefaultIValue.escapeAttributeEntities(fontFamily, true) + "\"");
                }

                if (attr.hasHorAlign) {
                    style.addAttribute("text-align", this.getHorizontalAlign(attr.horAlign));
                } else {
                    style.addAttribute("text-align", "General");
                }

                style.addAttribute("vertical-align", attr.hasVerAlign ? this.getVerticalAlign(attr.verAlign) : "middle");
                // Wrapping needs both isWrap and setWrap; otherwise word-break is written instead
                // of white-space.
                if (attr.isWrap && attr.setWrap) {
                    style.addAttribute("white-space", "normal");
                } else {
                    style.addAttribute("word-break", "break-word");
                }

                if (attr.isFit && attr.setFit) {
                    style.addAttribute("mso-text-control", "shrinktofit");
                }

                if (attr.hasLeftB) {
                    // styleBuffer is one scratch buffer shared by this method, replaceChar and
                    // writeComments. It must be cleared before each use and read with toString
                    // before another user refills it. Helpers called while it is being filled must
                    // not write to it.
                    this.styleBuffer.setLength(0);
                    // A border type of -1 writes an explicit "none" rather than leaving the side
                    // out.
                    if (attr.lbType != -1) {
                        this.styleBuffer.append(this.toPointSize(attr.lbType, attr.lbWidth));
                        this.styleBuffer.append(" ");
                        this.styleBuffer.append(this.getBorderLineStyle(attr.lbType));
                        this.styleBuffer.append(" ");
                        this.styleBuffer.append(this.toColorName(attr.lbColor));
                        style.addAttribute("border-left", this.styleBuffer.toString());
                    } else {
                        style.addAttribute("border-left", "none");
                    }
                }

                if (attr.hasRightB) {
                    this.styleBuffer.setLength(0);
                    if (attr.rbType != -1) {
                        this.styleBuffer.append(this.toPointSize(attr.rbType, attr.rbWidth));
                        this.styleBuffer.append(" ");
                        this.styleBuffer.append(this.getBorderLineStyle(attr.rbType));
                        this.styleBuffer.append(" ");
                        this.styleBuffer.append(this.toColorName(attr.rbColor));
                        style.addAttribute("border-right", this.styleBuffer.toString());
                    } else {
                        style.addAttribute("border-right", "none");
                    }
                }

                if (attr.hasTopB) {
                    this.styleBuffer.setLength(0);
                    if (attr.tbType != -1) {
                        this.styleBuffer.append(this.toPointSize(attr.tbType, attr.tbWidth));
                        this.styleBuffer.append(" ");
                        this.styleBuffer.append(this.getBorderLineStyle(attr.tbType));
                        this.styleBuffer.append(" ");
                        this.styleBuffer.append(this.toColorName(attr.tbColor));
                        style.addAttribute("border-top", this.styleBuffer.toString());
                    } else {
                        style.addAttribute("border-top", "none");
                    }
                }

                if (attr.hasBottomB) {
                    this.styleBuffer.setLength(0);
                    String bottomBorder = "none";
                    if (attr.bbType != -1) {
                        this.styleBuffer.append(this.toPointSize(attr.bbType, attr.bbWidth));
                        this.styleBuffer.append(" ");
                        this.styleBuffer.append(this.getBorderLineStyle(attr.bbType));
                        this.styleBuffer.append(" ");
                        this.styleBuffer.append(this.toColorName(attr.bbColor));
                        bottomBorder = this.styleBuffer.toString();
                    }

                    style.addAttribute("border-bottom", bottomBorder);
                }

                // Diagonals are written only when present with a real type; unlike the sides, they
                // never write "none".
                if (attr.hasLTopB && attr.ltbType != -1) {
                    this.styleBuffer.setLength(0);
                    this.styleBuffer.append(this.toPointSize(attr.ltbType, attr.ltbWidth));
                    this.styleBuffer.append(" ");
                    this.styleBuffer.append(this.getBorderLineStyle(attr.ltbType));
                    this.styleBuffer.append(" ");
                    this.styleBuffer.append(this.toColorName(attr.ltbColor));
                    style.addAttribute("mso-diagonal-down", this.styleBuffer.toString());
                }

                if (attr.hasRTopB && attr.rtbType != -1) {
                    this.styleBuffer.setLength(0);
                    this.styleBuffer.append(this.toPointSize(attr.rtbType, attr.rtbWidth));
                    this.styleBuffer.append(" ");
                    this.styleBuffer.append(this.getBorderLineStyle(attr.rtbType));
                    this.styleBuffer.append(" ");
                    this.styleBuffer.append(this.toColorName(attr.rtbColor));
                    style.addAttribute("mso-diagonal-up", this.styleBuffer.toString());
                }

                // The fill type selects the branch. -1 uses a solid colour, 2 uses a pattern with
                // front and back colours, and 0 uses an effect. Any other type writes "auto" for
                // both background and pattern.
                if (attr.hasFillEffect) {
                    style.setQuoteStrategy(2);
                    int fillIndex = attr.fillIndex;
                    int fillType = FillPaintKit.getFillType(this.sheetModel, 268435479, fillIndex);
                    if (fillType == -1) {
                        color = FillPaintKit.getFillColor(this.sheetModel, 268435479, fillIndex);
                        if (color != null) {
                            this.findColorIndex(color.getRGB());
                        }
                        style.addAttribute("background", this.getColorName(color, "auto"));
                        style.addAttribute("mso-pattern", "auto none");
                    } else if (fillType != 0) {
                        if (fillType == 2) {
                            int patternIndex = FillPaintKit.getPatternIndex(this.sheetModel, 268435479, fillIndex);
                            Color patternColor = FillPaintKit.getPatternColor(this.sheetModel, 268435479, fillIndex);
                            Color backColor = FillPaintKit.getPatternBackColor(this.sheetModel, 268435479, fillIndex);
                            if (patternColor != null) {
                                this.findColorIndex(patternColor.getRGB());
                            }
                            if (backColor != null) {
                                this.findColorIndex(backColor.getRGB());
                            }
                            style.addAttribute("background", this.getColorName(backColor, "auto"));
                            this.styleBuffer.setLength(0);
                            this.styleBuffer.append(this.getColorName(patternColor, "auto"));
                            this.styleBuffer.append(" ");
                            this.styleBuffer.append(this.getPatternName(patternIndex));
                            style.addAttribute("mso-pattern", this.styleBuffer.toString());
                        } else {
                            style.addAttribute("background", "auto");
                            style.addAttribute("mso-pattern", "auto");
                        }
                    } else {
                        int effectType = FillPaintKit.getEffectType(this.sheetModel, 268435479, fillIndex);
                        // Effect types 0 and 1 use the effect colour, type 2 writes white, and any
                        // other effect writes no background.
                        if (effectType != 0 && effectType != 1) {
                            if (effectType == 2) {
                                this.findColorIndex(0);
                                style.addAttribute("background", this.getColorName(Color.white, "auto"));
                                style.addAttribute("mso-pattern", "auto none");
                            }
                        } else {
                            color = FillPaintKit.getEffectColor(this.sheetModel, 268435479, fillIndex);
                            if (color != null) {
                                this.findColorIndex(color.getRGB());
                            }
                            style.addAttribute("background", this.getColorName(color, "auto"));
                            style.addAttribute("mso-pattern", "auto none");
                        }
                    }
                }

                if (attr.hasLeftIndent && attr.leftIndent > 0) {
                    // Indent is 28px per level. For example, level 3 gives padding-left 84px and
                    // mso-char-indent-count 3.
                    style.addAttribute("padding-left", 28*attr.leftIndent+"px");
                    style.addAttribute("mso-char-indent-count", this.cachedString(attr.leftIndent));
                }
            }
        } catch (Exception exception) {
            FcShapeLayout.logException(exception);
        }

        return style;
    }

    /**
     * 过滤出标签text中的特殊字符
     */
    private String replaceChar(String text, char target, String replacement) {
        // Replaces every occurrence of target. For example, ('a<b', '<', "&lt;") gives "a&lt;b".
        // An empty text gives an empty string.
        this.styleBuffer.setLength(0);
        int index = 0;

        for (int length = text.length(); index < length; ++index) {
            char current = text.charAt(index);
            if (target == current) {
                this.styleBuffer.append(replacement);
            } else {
                this.styleBuffer.append(current);
            }
        }

        return this.styleBuffer.toString();
    }

    /**
     * Writes one comment block per entry in commentList. Entries whose getFormulaIndex is -1 are
     * skipped. The label number links the ids _com_N, _anchor_N, _msocom_N and _msoanchor_N, so
     * these names must stay in step with the anchors written in the cells.
     */
    private void writeComments(Element element) {
        DefaultIValue listStyle = new DefaultIValue();
        listStyle.addAttribute("mso-element", "comment-list");
        element.add(new CompoundAttribute("STYLE", listStyle));
        Element rule = element.addIFElement("[if !supportAnnotations]", (short) 15).addElement("hr");
        rule.addAttribute("class", "msocomhide");
        rule.addAttribute("align", "left");
        rule.addAttribute("size", "1");
        rule.addAttribute("width", "33%");
        QName shapeName = new QName("SHAPE", this.namespaces.namespaceUri);

        int count = this.commentList.size();

        for (int index = 0; index < count; ++index) {
            int cellIndex = this.commentList.get(index);
            int number = this.getFormulaIndex(cellIndex);
            if (number == -1) {
                continue;
            }

            String label = this.cachedString(number);
            ShapeObject shape = (ShapeObject) this.currentSheet.getCellObjectForFC(49, cellIndex);
            Element commentDiv = element.addElement("DIV");
            DefaultIValue commentStyle = new DefaultIValue();
            commentStyle.addAttribute("mso-element", "comment");
            commentDiv.add(new CompoundAttribute("STYLE", commentStyle));
            Element textDiv = commentDiv.addIFElement("[if !supportAnnotations]", (short) 15).addElement("DIV");
            String commentId = "_com_" + label;
            String anchorId = "_anchor_" + label;
            textDiv.addAttribute("id", commentId);
            textDiv.addAttribute("class", "msocomtxt");
            this.styleBuffer.setLength(0);
            this.styleBuffer.append("msoCommentShow('");
            this.styleBuffer.append(commentId);
            this.styleBuffer.append("','");
            this.styleBuffer.append(anchorId);
            this.styleBuffer.append("')");
            textDiv.addAttribute("onmouseover", this.styleBuffer.toString());
            textDiv.addAttribute("onmouseout", "msoCommentHide('" + commentId + "')");
            textDiv.addAttribute("language", "JavaScript");
            textDiv.addIFElement("", (short) 19);
            Element innerDiv = textDiv.addElement("DIV");
            Element link = innerDiv.addIFElement("[if !supportAnnotations]", (short) 15).addElement("a");
            link.addAttribute("class", "msocomhide");
            link.addAttribute("HRef", "#_msoanchor_" + label);
            link.addAttribute("Name", "_msocom_" + label);
            link.addText("[" + label + "]");
            Element span = innerDiv.addElement("SPAN");
            DefaultIValue spanStyle = new DefaultIValue();
            spanStyle.addAttribute("mso-ignore", "vglayout");
            span.add(new CompoundAttribute("STYLE", spanStyle));
            Vector<TextCell> cells = this.getSelectedCells(shape);
            // The shape object is begun on the span before the shape DIV is added, so the DIV
            // comes after that output.
            this.pool.beginObject(span, shape, false, this.maxColumn - 2, 0);
            Element shapeDiv = span.addElement("DIV");
            shapeDiv.addAttribute(shapeName, this.pool.lookupString(shape.getColumnNumber()));
            DefaultIValue shapeStyle = new DefaultIValue();
            shapeStyle.addAttribute("padding", ".75pt 0pt 0pt .75pt");
            shapeStyle.addAttribute("text-align", BitFlags.formatByMask(ColorUtil.TEXT_ALIGN_MASK, this.baseIndex));
            shapeDiv.add(new CompoundAttribute("STYLE", shapeStyle));
            shapeDiv.addAttribute("class", "shape");
            this.writeTextCells(shapeDiv, cells, shape);
            // This is added after the text cells, so it is the last entry inside the text DIV.
            textDiv.addIFElement("[if !supportAnnotations]", (short) 18);
        }

    }

    /**
     * Emits the style sheet in a fixed order: BR, table, .style0, td, .font0, then .font1..N from
     * styleList and .style1..N from cellAttrs. Class number N takes list element N-1, because
     * number 0 is the workbook default.
     */
    private void writeStyles(Element element) {
        Element styleElement = element.addSpeicalElement("BR", (short) 20);
        DefaultIValue style = this.createDataValue();
        styleElement.add(new CompoundAttribute("**", style));
        styleElement = element.addSpeicalElement("table", (short) 20);
        style = this.createWrapValue();
        styleElement.add(new CompoundAttribute("**", style));
        DCellAttr defAttr = this.workbook.getDefAttr();
        // A workbook without a default attribute uses a fresh DCellAttr for .style0, td and
        // .font0.
        if (defAttr == null) {
            defAttr = new DCellAttr();
        }

        styleElement = element.addSpeicalElement(".".concat("style").concat("0"), (short) 20);
        style = this.buildCellStyle(defAttr, true, true);
        style.addAttribute("mso-protection", "locked visible");
        styleElement.add(new CompoundAttribute("**", style));
        styleElement = element.addSpeicalElement("td", (short) 20);
        style = this.buildCellStyle(defAttr, true, true);
        // td names style0 as its parent, so both are built from the same default attribute.
        style.addAttribute("mso-style-parent", "style".concat("0"));
        style.addAttribute("overflow", "hidden");
        styleElement.add(new CompoundAttribute("**", style));
        styleElement = element.addSpeicalElement(".font0", (short) 20);
        style = this.buildCellStyle(defAttr, true, false);
        styleElement.add(new CompoundAttribute("**", style));
        int number = 0;
        // A null list produces no numbered classes.
        int count = this.styleList != null ? this.styleList.size() : 0;

        Element entry;
        DefaultIValue entryStyle;
        while (number < count) {
            ++number;
            entry = element.addSpeicalElement(".font" + number, (short) 20);
            entryStyle = this.buildCellStyle(this.styleList.elementAt(number - 1), true, false);
            entry.add(new CompoundAttribute("**", entryStyle));
        }

        number = 0;
        count = this.cellAttrs != null ? this.cellAttrs.size() : 0;

        while (number < count) {
            ++number;
            entry = element.addSpeicalElement(".style" + number, (short) 20);
            entryStyle = this.buildCellStyle(this.cellAttrs.elementAt(number - 1), true, true);
            entry.add(new CompoundAttribute("**", entryStyle));
        }

    }


    /**
     * Unknown type codes return null, so callers must check before writing the name.
     */
    private String validationTypeName(int type) {
        switch (type) {
            case 1:
                return "Whole";
            case 2:
                return "Decimal";
            case 3:
                return "List";
            case 4:
                return "Date";
            case 5:
                return "Time";
            case 6:
                return "TextLength";
            case 7:
                return "Custom";
            default:
                return null;
        }
    }


    private DefaultIValue createWrapValue() {
        DefaultIValue value = new DefaultIValue(true);
        value.setEscapeText(false);
        value.setQuoteStrategy(2);
        value.addAttribute("word-wrap", "break-word");
        return value;
    }

    /**
     * Only 1 and 2 have names; any other code returns null.
     */
    private String messageTypeName(int type) {
        switch (type) {
            case 1:
                return "Warn";
            case 2:
                return "Info";
            default:
                return null;
        }
    }


    /**
     * 写入到链接的标签
     */
    private Element writeHyperlink(Element element, CellModel cell, int attrIndex, int cellIndex) {
        // Returns the element that the cell text should go into. That is the SPAN inside the
        // anchor, or the anchor itself for file links, or the given element unchanged when the
        // cell has no hyperlink.
        HyperLink hyperLink = (HyperLink) this.currentSheet.getCellObjectForFC(30, cellIndex);
        if (hyperLink != null) {
            Element link = element.addElement("a");
            int linkIndex = hyperLink.getHyperlinkIndex(); //表示链接类型
            String address = hyperLink.getHyperlinkAddress();
            String empty = "";
            String tipText = hyperLink.getTipText();// 提示文本
            if (tipText != null && !tipText.isEmpty()) {
                link.addAttribute("title", tipText, true);
            }

            // Internal link. For type 0, the text before the last '!' is taken as the sheet name
            // and mapped to that sheet's exported page, while the full address is kept as the
            // fragment. For example, a sheet at index 1 gives "Sheet2" + fileExtension +
            // "#Sheet2!A1". With no '!', or when the sheet is not found, only the "#" is prefixed.
            if (linkIndex == 1) { //内部链接文档
                if (hyperLink.getHyperlinkType() == 0) {
                    int markIndex = address.lastIndexOf('!');
                    if (markIndex >= 0) {
                        String sheetPart = address.substring(0, markIndex);
                        String sheetName= LinkPathUtils.normalizePath(sheetPart);
                        sheetPart = sheetName;
                        // getSheetIndex plus one is positive only for an index of zero or more,
                        // and only then is the page prefix added.
                        int sheetNumber = this.workbook.getSheetIndex(sheetPart) + 1; //返回工作表的编号，编号从1开始
                        if (sheetNumber > 0) {
                            address = "Sheet" + sheetNumber + this.fileExtension + "#" + address;
                        }
                    } else {
                        address = "#" + address;
                    }
                } else {
                    address = "#" + address;
                }
            } else if (linkIndex == 3 && !address.startsWith("mailto:")) { //邮件链接
                address = "mailto:".concat(address);
            } else if (linkIndex == 0) { // 链接到外部文件
                String absoluteAddress = hyperLink.getAbsoluteAddress().toLowerCase();
                if (!absoluteAddress.startsWith("http:") && !absoluteAddress.startsWith("www.") && !absoluteAddress.startsWith("ftp://") && !absoluteAddress.startsWith("news:") && !absoluteAddress.startsWith("javascript:")) {
                    link.addAttribute("href", "file:///" + absoluteAddress, true);
                    return link;
                }
            }

            link.addAttribute("href", address, true);
            element = link.addElement("SPAN");
            if (attrIndex >= 0) {
                DCellAttr attr = (DCellAttr) this.attrTable.get(attrIndex);
                if (attr != null) {
                    // Link text keeps the cell's font colour, defaulting to windowtext. The link
                    // underline is turned off unless the cell has an underline type above zero.
                    element.addAttribute("STYLE", (attr.underLineType <= 0 ? "text-decoration:none;" : empty) + "color:" + this.getColorName(attr.fontColor, "windowtext"));
                }
            }

        }

        return element;
    }


    /**
     * Counts how many columns a value of the given width spills into, starting at column, as long
     * as each column can be merged to the right. Each counted column's width is added to
     * availWidth, so the caller must reset availWidth first. Example: width 100 with column widths
     * 60 and 50 counts 60 (40 left), then 50 (-10 left) and stops, returning count + 2 and adding
     * 110 to availWidth.
     */
    private int countColumns(int width, int column, int count) {
        if (this.isMergeableRight(this.curRow, column)) {
            int columnWidth;
            // Columns beyond the stored widths fall back to the sheet's global column width.
            if (column < this.columnWidths.length) {
                columnWidth = this.columnWidths[column]; //获取到列的宽度
            } else {
                columnWidth = this.sheet.getGlobalColumnWidth();
            }

            int remaining = width - columnWidth;
            this.availWidth += columnWidth;
            ++count;
            if (remaining > 0) {
                count = this.countColumns(remaining, column + 1, count);
            }
        }

        return count;
    }

    /**
     * 写入单元格里的文本
     *
     * @param element       单元格对应的元素
     * @param text          写入的文本
     * @param styleClass    应用的类样式
     * @param attr          单元格样式
     */
    private void writeCellText(Element element, String text, String styleClass, DCellAttr attr,
                               boolean inSpan, boolean useTextHelper) {
        //需要换行
        if (String.valueOf('\n').equals(text)) {
            // A text that is exactly one newline becomes a BR and nothing else, not even the class
            // attribute.
            element.addElement("BR");
            return;
        }
        if (inSpan) {
            // The class attribute is set only when writing inside a span.
            element.addAttribute("class", styleClass);
        }
        Element textElement;
        //当前存在删除线
        if (attr.hasDelLine && attr.delLineType > 0) {
            textElement = element.addElement("s");
            //上标
            if (attr.hasSupSub && attr.supSub == 1) {
                textElement = textElement.addElement("sup");
                if (!useTextHelper) {
                    textElement.addText(this.normalizeSymbolChars(text));
                } else {
                    addTextWithBreaks(textElement, text, true);
                }
            } else if (attr.hasSupSub && attr.supSub == 2) {
            //下标
                textElement = textElement.addElement("sub");
                if (!useTextHelper) {
                    textElement.addText(this.normalizeSymbolChars(text));
                } else {
                    addTextWithBreaks(textElement, text, true);
                }
            } else if (!useTextHelper) {
                textElement.addText(this.normalizeSymbolChars(text));
            } else {
                addTextWithBreaks(textElement, text, true);
            }
        }

        int supSub;
        //存在上标或者下标并且没有删除线
        if (attr.hasSupSub && !attr.hasDelLine) {
            supSub = attr.supSub;
            if (supSub == 1) {
                textElement = element.addElement("sup");
                if (!useTextHelper) {
                    textElement.addText(this.normalizeSymbolChars(text));
                } else {
                    addTextWithBreaks(textElement, text, true);
                }
            } else if (supSub == 2) {
                textElement = element.addElement("sub");
                if (!useTextHelper) {
                    textElement.addText(this.normalizeSymbolChars(text));
                } else {
                    addTextWithBreaks(textElement, text, true);
                }
            }
        }
        //不存在删除线不存在上下标
        if (!attr.hasDelLine && !attr.hasSupSub) {
            //含有空格字符
            if (text.indexOf(' ') != -1) {
                //不为空、不存在span、不需要转义
                if (!isBlank(text) && !inSpan && !BitFlags.needsQuoting(text)) {

                    if (useTextHelper) {
                        addTextWithBreaks(element, text, false);
                        return;
                    }

                    element.addText(this.normalizeSymbolChars(text), false);
                    return;
                }

                if (useTextHelper) {
                    addTextWithBreaks(element, text, true);
                    return;
                }
            } else if (useTextHelper) {
                addTextWithBreaks(element, text, true);
                return;
            }

            // Reached for text without spaces, or with spaces that failed the check above, when
            // the text helper is not used.
            element.addText(this.normalizeSymbolChars(text));
        }
    }
}
