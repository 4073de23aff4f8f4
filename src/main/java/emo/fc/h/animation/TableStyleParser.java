/*
 * Converts a DrawingML tblStyle element into cell border, fill and text attributes for each table
 * region, then combines them for any given cell. The constructor stores the style element,
 * document and import context and calls parseTableStyle. That method walks the region children in
 * order, keeps only those whose tblLook flag is on, and hands each to parseStyleRegion, which
 * routes tcTxStyle to parseTextProperties and tcStyle to parseCellBorders, which calls
 * applyBorderLine for each edge. Afterwards getCellAttrs and getCellTextAttrs layer the parsed
 * regions for one row and column, reading the same stored flags. Colours go through the import
 * context's ColorResolver, each result read right after its parse, and lnRef borders look up line
 * styles in the theme snapshot taken for each region.
 */
package emo.fc.h.animation;

import com.android.java.awt.Color;

import emo.commonkit.FillPaintKit;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.fc.html.HtmlUtils;
import emo.fc.image.ColorResolver;
import emo.fc.image.ImportContext;
import emo.frame.shape.FcShapeLayout;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.model.WPDocument;

import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * 解析表格样式
 *
 */
public class TableStyleParser {
    /**
     * A ready-made style list holding one tblStyle in the same layout the parser reads.
     * Whole-table text uses scheme colour dk1, and every edge, including insideH and insideV, is a
     * single 12700-wide lt1 line, which applyBorderLine turns into 1 pt. The whole-table fill is
     * accent1 at tint 20000, while band1H and band1V use tint 40000. The first and last rows and
     * columns get bold lt1 text on solid accent1, with a 38100-wide (3 pt) line below the first
     * row and above the last row.
     */
    public static String DEFAULT_TABLE_STYLE_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" +
            "<a:tblStyleLst xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" def=\"{5C22544A-7EE6-4342-B048-85BDC9FD1C3A}\">" +
            "<a:tblStyle styleId=\"{5C22544A-7EE6-4342-B048-85BDC9FD1C3A}\" styleName=\"\u4E2D\u5EA6\u6837\u5F0F 2 - \u5F3A\u8C03 1\">" +
            "<a:wholeTbl><a:tcTxStyle><a:fontRef idx=\"minor\"><a:prstClr val=\"black\"/></a:fontRef>" +
            "<a:schemeClr val=\"dk1\"/></a:tcTxStyle><a:tcStyle>" +
            "<a:tcBdr><a:left><a:ln w=\"12700\" cmpd=\"sng\">" +
            "<a:solidFill><a:schemeClr val=\"lt1\"/></a:solidFill></a:ln></a:left>" +
            "<a:right><a:ln w=\"12700\" cmpd=\"sng\"><a:solidFill><a:schemeClr val=\"lt1\"/></a:solidFill></a:ln></a:right>" +
            "<a:top><a:ln w=\"12700\" cmpd=\"sng\"><a:solidFill><a:schemeClr val=\"lt1\"/></a:solidFill></a:ln></a:top>" +
            "<a:bottom><a:ln w=\"12700\" cmpd=\"sng\"><a:solidFill><a:schemeClr val=\"lt1\"/></a:solidFill></a:ln></a:bottom>" +
            "<a:insideH><a:ln w=\"12700\" cmpd=\"sng\"><a:solidFill><a:schemeClr val=\"lt1\"/></a:solidFill></a:ln></a:insideH>" +
            "<a:insideV><a:ln w=\"12700\" cmpd=\"sng\"><a:solidFill><a:schemeClr val=\"lt1\"/></a:solidFill></a:ln></a:insideV>" +
            "</a:tcBdr><a:fill><a:solidFill><a:schemeClr val=\"accent1\"><a:tint val=\"20000\"/></a:schemeClr></a:solidFill></a:fill>" +
            "</a:tcStyle></a:wholeTbl><a:band1H><a:tcStyle><a:tcBdr/><a:fill><a:solidFill>" +
            "<a:schemeClr val=\"accent1\"><a:tint val=\"40000\"/></a:schemeClr></a:solidFill></a:fill></a:tcStyle></a:band1H>" +
            "<a:band2H><a:tcStyle><a:tcBdr/></a:tcStyle></a:band2H><a:band1V><a:tcStyle><a:tcBdr/><a:fill>" +
            "<a:solidFill><a:schemeClr val=\"accent1\"><a:tint val=\"40000\"/></a:schemeClr></a:solidFill>" +
            "</a:fill></a:tcStyle></a:band1V><a:band2V><a:tcStyle><a:tcBdr/></a:tcStyle></a:band2V>" +
            "<a:lastCol><a:tcTxStyle b=\"on\"><a:fontRef idx=\"minor\"><a:prstClr val=\"black\"/></a:fontRef>" +
            "<a:schemeClr val=\"lt1\"/></a:tcTxStyle><a:tcStyle><a:tcBdr/><a:fill><a:solidFill>" +
            "<a:schemeClr val=\"accent1\"/></a:solidFill></a:fill></a:tcStyle></a:lastCol><a:firstCol>" +
            "<a:tcTxStyle b=\"on\"><a:fontRef idx=\"minor\"><a:prstClr val=\"black\"/></a:fontRef>" +
            "<a:schemeClr val=\"lt1\"/></a:tcTxStyle><a:tcStyle><a:tcBdr/><a:fill><a:solidFill>" +
            "<a:schemeClr val=\"accent1\"/></a:solidFill></a:fill></a:tcStyle></a:firstCol>" +
            "<a:lastRow><a:tcTxStyle b=\"on\"><a:fontRef idx=\"minor\"><a:prstClr val=\"black\"/></a:fontRef>" +
            "<a:schemeClr val=\"lt1\"/></a:tcTxStyle><a:tcStyle><a:tcBdr><a:top><a:ln w=\"38100\" cmpd=\"sng\">" +
            "<a:solidFill><a:schemeClr val=\"lt1\"/></a:solidFill></a:ln></a:top></a:tcBdr><a:fill><a:solidFill>" +
            "<a:schemeClr val=\"accent1\"/></a:solidFill></a:fill></a:tcStyle>" +
            "</a:lastRow><a:firstRow><a:tcTxStyle b=\"on\">" +
            "<a:fontRef idx=\"minor\"><a:prstClr val=\"black\"/></a:fontRef><a:schemeClr val=\"lt1\"/>" +
            "</a:tcTxStyle><a:tcStyle><a:tcBdr><a:bottom><a:ln w=\"38100\" cmpd=\"sng\"><a:solidFill>" +
            "<a:schemeClr val=\"lt1\"/></a:solidFill></a:ln></a:bottom></a:tcBdr><a:fill><a:solidFill>" +
            "<a:schemeClr val=\"accent1\"/></a:solidFill></a:fill></a:tcStyle></a:firstRow></a:tblStyle>" +
            "</a:tblStyleLst>";
    /**
     * Corner and first-row cell attributes, created by parseStyleRegion for region codes 8 to 12.
     * getCellAttrs applies seCell at the last row and last column, swCell at the last row and
     * column 0, firstRow at row 0, neCell at row 0 and the last column, and nwCell at row 0 and
     * column 0.
     */
    private DCellAttr seCellAttr;
    private DCellAttr swCellAttr;
    private DCellAttr firstRowAttr;
    private DCellAttr neCellAttr;
    private DCellAttr nwCellAttr;
    // 主题中的线条样式
    private java.util.Vector<Element> fillStyles;
    /**
     * 没有内部水平边框
     */
    public boolean noInsideHBorder = false;
    /**
     * 没有内部垂直边框
     */
    public boolean noInsideVBorder = false;
    // 表格背景
    private Element backgroundElement;

    /**
     * Parsing happens inside the constructor, so the region fields are ready once it returns. se
     * is expected to be the tblStyle element whose children name the regions. A null tblLook
     * leaves every flag off, so only wholeTbl and tblBg are read.
     */
    public TableStyleParser(Element se, WPDocument document, ImportContext importContext, boolean[] tblLook) {
        styleElement = se;
        this.document = document;
        this.styleContext = importContext;
        attrStyleManager = document.getAttributeStyleManager();
        parseTableStyle(tblLook);
    }

    // tblLook 中对应标志是否开启，未设置时视为关闭
    private boolean isFlagEnabled(int idx) {
        // The meaning of each index comes from where it is tested: 0 gates both horizontal bands,
        // 1 both vertical bands, 2 lastCol, 3 firstCol, 4 lastRow with seCell and swCell, and 5
        // firstRow with neCell and nwCell. In the getters, 5 and 3 also shift band parity and 6
        // mirrors columns, so an array there needs at least seven entries, or the access throws
        // ArrayIndexOutOfBoundsException.
        return enabledFlags != null && enabledFlags[idx];
    }

    // 解析边框属性，线宽统一转换为磅
    private void applyBorderLine(Node ln, int region, DCellAttr ca, Color clr) {
        // Widths are DrawingML EMUs, 12700 per point: w=38100 gives 3.0 pt and w=12700 gives 1.0
        // pt. With no w the width stays 0.75 pt, and an unparseable w falls back to 9525, which
        // also yields 9525 / 12700 = 0.75 pt.
        Element lnE = (Element) ln;
        String width = lnE.attributeValue("w");
        float fWidth = 0.75f;
        if (HtmlUtils.isNotEmpty(width)) {
            int iWidth = NumberUtil2.parseInt(width, 9525);
            fWidth = iWidth / 12700.0f; // pt
        }
        String cmpdValue = lnE.attributeValue("cmpd");
        // Compound line kinds map to type codes: dbl gives 1, thickThin 2, thinThick 3 and tri 4,
        // matched in any letter case. sng, any other value or a missing cmpd leaves 0.
        int ltype = 0;
        if ("dbl".equalsIgnoreCase(cmpdValue)) {
            ltype = 1;
        } else if ("thickThin".equalsIgnoreCase(cmpdValue)) {
            ltype = 2;
        } else if ("thinThick".equalsIgnoreCase(cmpdValue)) {
            ltype = 3;
        } else if ("tri".equalsIgnoreCase(cmpdValue)) {
            ltype = 4;
        }
        // The resolver gets the solidFill child together with the caller's clr. For a direct ln,
        // clr is null; for a line reached through lnRef, it is the colour already resolved from
        // the reference. getColor is read immediately, because the next parse on the resolver
        // replaces the result.
        Node fillNode = HtmlUtils.findChildNode(ln, "solidFill");
        ColorResolver cr = styleContext.getColorResolver();
        cr.parse((Element) fillNode, clr, -1);
        Color color = cr.getColor();
        // Region codes are the edges as parseCellBorders passes them: 1 left, 2 right, 3 top, 4
        // bottom, 5 insideH and 6 insideV. Only codes 1 to 4 record a width; the inside lines keep
        // type and colour only. Any other code changes nothing in ca.
        switch (region) {
            case 1: {
                ca.hasLeftB = true;
                ca.lbType = ltype;
                ca.lbColor = color;
                ca.lbWidth = fWidth;
                break;
            }
            case 2: {
                ca.hasRightB = true;
                ca.rbType = ltype;
                ca.rbColor = color;
                ca.rbWidth = fWidth;
                break;
            }
            case 3: {
                ca.hasTopB = true;
                ca.tbType = ltype;
                ca.tbColor = color;
                ca.tbWidth = fWidth;
                break;
            }
            case 4: {
                ca.hasBottomB = true;
                ca.bbType = ltype;
                ca.bbWidth = fWidth;
                ca.bbColor = color;
                break;
            }
            case 5: {
                ca.hasLTopB = true;
                ca.ltbType = ltype;
                ca.ltbColor = color;
                break;
            }
            case 6: {
                ca.hasRTopB = true;
                ca.rtbType = ltype;
                ca.rtbColor = color;
                break;
            }
        }
    }

    // 解析区域的正文和格式属性
    private void parseStyleRegion(Element se, int region) {
        // Refreshes the theme line styles into fillStyles before each region, so lnRef lookups in
        // parseCellBorders see the current theme list. With no theme, the earlier snapshot is
        // kept, which may be null; with a null snapshot every lnRef border is skipped.
        if (styleContext.theme != null) {
            fillStyles = styleContext.theme.getLineStyles() == null ? null : (Vector<Element>) styleContext.theme.getLineStyles().clone();
        }
        // Region codes match parseTableStyle: 0 wholeTbl, 1 band1H, 2 band2H, 3 band1V, 4 band2V,
        // 5 lastCol, 6 firstCol, 7 lastRow, 8 seCell, 9 swCell, 10 firstRow, 11 neCell and 12
        // nwCell. Non-element children such as text are skipped, and children other than tcTxStyle
        // and tcStyle are ignored.
        List content = se.content();
        if (content != null) {
            int xC = content.size();
            for (int c = 0; c < xC; c++) {
                Node node = (Node) content.get(c);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    String name = element.getName();
                    if ("tcTxStyle".equalsIgnoreCase(name)) {
                        // A new set is made for each tcTxStyle, so a second tcTxStyle in the same
                        // region replaces the first instead of adding to it. A region code outside
                        // 0 to 12 skips the child through continue.
                        ESimpleAttributeSet textAttrs = null;
                        if (region == 0) {
                            wholeTblTextAttrs = new ESimpleAttributeSet();
                            textAttrs = wholeTblTextAttrs;
                        } else if (region == 1) {
                            band1HTextAttrs = new ESimpleAttributeSet();
                            textAttrs = band1HTextAttrs;
                        } else if (region == 2) {
                            band2HTextAttrs = new ESimpleAttributeSet();
                            textAttrs = band2HTextAttrs;
                        } else if (region == 3) {
                            band1VTextAttrs = new ESimpleAttributeSet();
                            textAttrs = band1VTextAttrs;
                        } else if (region == 4) {
                            band2VTextAttrs = new ESimpleAttributeSet();
                            textAttrs = band2VTextAttrs;
                        } else if (region == 5) {
                            lastColTextAttrs = new ESimpleAttributeSet();
                            textAttrs = lastColTextAttrs;
                        } else if (region == 6) {
                            firstColTextAttrs = new ESimpleAttributeSet();
                            textAttrs = firstColTextAttrs;
                        } else if (region == 7) {
                            lastRowTextAttrs = new ESimpleAttributeSet();
                            textAttrs = lastRowTextAttrs;
                        } else if (region == 8) {
                            seCellTextAttrs = new ESimpleAttributeSet();
                            textAttrs = seCellTextAttrs;
                        } else if (region == 9) {
                            swCellTextAttrs = new ESimpleAttributeSet();
                            textAttrs = swCellTextAttrs;
                        } else if (region == 10) {
                            firstRowTextAttrs = new ESimpleAttributeSet();
                            textAttrs = firstRowTextAttrs;
                        } else if (region == 11) {
                            neCellTextAttrs = new ESimpleAttributeSet();
                            textAttrs = neCellTextAttrs;
                        } else if (region == 12) {
                            nwCellTextAttrs = new ESimpleAttributeSet();
                            textAttrs = nwCellTextAttrs;
                        } else continue;
                        parseTextProperties(element, textAttrs);
                    } else if ("tcStyle".equalsIgnoreCase(name)) {
                        // Uses the same code-to-field mapping as the text branch. The fresh
                        // DCellAttr replaces any earlier one for the region and is then filled
                        // with borders and fill.
                        DCellAttr ca = null;
                        if (region == 0) {
                            wholeTblAttr = new DCellAttr();
                            ca = wholeTblAttr;
                        } else if (region == 1) {
                            band1HAttr = new DCellAttr();
                            ca = band1HAttr;
                        } else if (region == 2) {
                            band2HAttr = new DCellAttr();
                            ca = band2HAttr;
                        } else if (region == 3) {
                            band1VAttr = new DCellAttr();
                            ca = band1VAttr;
                        } else if (region == 4) {
                            band2VAttr = new DCellAttr();
                            ca = band2VAttr;
                        } else if (region == 5) {
                            lastColAttr = new DCellAttr();
                            ca = lastColAttr;
                        } else if (region == 6) {
                            firstColAttr = new DCellAttr();
                            ca = firstColAttr;
                        } else if (region == 7) {
                            lastRowAttr = new DCellAttr();
                            ca = lastRowAttr;
                        } else if (region == 8) {
                            seCellAttr = new DCellAttr();
                            ca = seCellAttr;
                        } else if (region == 9) {
                            swCellAttr = new DCellAttr();
                            ca = swCellAttr;
                        } else if (region == 10) {
                            firstRowAttr = new DCellAttr();
                            ca = firstRowAttr;
                        } else if (region == 11) {
                            neCellAttr = new DCellAttr();
                            ca = neCellAttr;
                        } else if (region == 12) {
                            nwCellAttr = new DCellAttr();
                            ca = nwCellAttr;
                        } else continue;
                        parseCellBorders(element, ca);
                    }
                }
            }
        }
    }

    /**
     * Reads the tcBdr edges and the cell fill of one tcStyle element into ca. Each edge may carry
     * an explicit ln, a theme lnRef, or both. The ln is applied first and the lnRef second, so
     * when both are present the lnRef type, colour and width overwrite those of the ln. Edges that
     * are absent leave ca untouched.
     */
    private void parseCellBorders(Element se, DCellAttr ca) {
        Node tcBdr = HtmlUtils.findChildNode(se, "tcBdr");
        if (tcBdr != null && tcBdr.getNodeType() == Node.ELEMENT_NODE) {
            Node left = HtmlUtils.findChildNode(tcBdr, "left");
            if (left != null && left.getNodeType() == Node.ELEMENT_NODE) {
                Node ln = HtmlUtils.findChildNode(left, "ln");
                if (ln != null && ln.getNodeType() == Node.ELEMENT_NODE) {
                    applyBorderLine(ln, 1, ca, null);
                }
                Node lnRef = HtmlUtils.findChildNode(left, "lnRef");
                if (lnRef != null && lnRef.getNodeType() == Node.ELEMENT_NODE) {
                    Element lnE = (Element) lnRef;
                    // idx is 1-based into the theme line styles: idx 1 picks element 0 and idx 3
                    // picks element 2. A missing or unparseable idx parses to 0, becomes -1 and is
                    // skipped, as is any idx past the end of the list.
                    int idx = NumberUtil2.parseInt(lnE.attributeValue("idx"), 0);
                    idx--;
                    if (fillStyles != null && idx >= 0 && idx < fillStyles.size()) {
                        Element lnStyle = fillStyles.get(idx);
                        if (lnStyle != null) {
                            // The colour of the reference is resolved first and captured when
                            // getColor is evaluated as an argument, before applyBorderLine runs.
                            // applyBorderLine then parses the solidFill of the theme line on the
                            // resolver and receives this captured colour as clr.
                            ColorResolver cr = styleContext.getColorResolver();
                            cr.parse(lnE, null, -1);
                            applyBorderLine(lnStyle, 1, ca, cr.getColor());
                        }
                    }
                }
            }
            Node right = HtmlUtils.findChildNode(tcBdr, "right");
            if (right != null && right.getNodeType() == Node.ELEMENT_NODE) {
                Node ln = HtmlUtils.findChildNode(right, "ln");
                if (ln != null && ln.getNodeType() == Node.ELEMENT_NODE) {
                    applyBorderLine(ln, 2, ca, null);
                }
                Node lnRef = HtmlUtils.findChildNode(right, "lnRef");
                if (lnRef != null && lnRef.getNodeType() == Node.ELEMENT_NODE) {
                    Element lnE = (Element) lnRef;
                    int idx = NumberUtil2.parseInt(lnE.attributeValue("idx"), 0);
                    idx--;
                    if (fillStyles != null && idx >= 0 && idx < fillStyles.size()) {
                        Element lnStyle = fillStyles.get(idx);
                        if (lnStyle != null) {
                            ColorResolver cr = styleContext.getColorResolver();
                            cr.parse(lnE, null, -1);
                            applyBorderLine(lnStyle, 2, ca, cr.getColor());
                        }
                    }
                }
            }
            Node top = HtmlUtils.findChildNode(tcBdr, "top");
            if (top != null && top.getNodeType() == Node.ELEMENT_NODE) {
                Node ln = HtmlUtils.findChildNode(top, "ln");
                if (ln != null && ln.getNodeType() == Node.ELEMENT_NODE) {
                    applyBorderLine(ln, 3, ca, null);
                }
                Node lnRef = HtmlUtils.findChildNode(top, "lnRef");
                if (lnRef != null && lnRef.getNodeType() == Node.ELEMENT_NODE) {
                    Element lnE = (Element) lnRef;
                    int idx = NumberUtil2.parseInt(lnE.attributeValue("idx"), 0);
                    idx--;
                    if (fillStyles != null && idx >= 0 && idx < fillStyles.size()) {
                        Element lnStyle = fillStyles.get(idx);
                        if (lnStyle != null) {
                            ColorResolver cr = styleContext.getColorResolver();
                            cr.parse(lnE, null, -1);
                            applyBorderLine(lnStyle, 3, ca, cr.getColor());
                        }
                    }
                }
            }
            Node bottom = HtmlUtils.findChildNode(tcBdr, "bottom");
            if (bottom != null && bottom.getNodeType() == Node.ELEMENT_NODE) {
                Node ln = HtmlUtils.findChildNode(bottom, "ln");
                if (ln != null && ln.getNodeType() == Node.ELEMENT_NODE) {
                    applyBorderLine(ln, 4, ca, null);
                }
                Node lnRef = HtmlUtils.findChildNode(bottom, "lnRef");
                if (lnRef != null && lnRef.getNodeType() == Node.ELEMENT_NODE) {
                    Element lnE = (Element) lnRef;
                    int idx = NumberUtil2.parseInt(lnE.attributeValue("idx"), 0);
                    idx--;
                    if (fillStyles != null && idx >= 0 && idx < fillStyles.size()) {
                        Element lnStyle = fillStyles.get(idx);
                        if (lnStyle != null) {
                            ColorResolver cr = styleContext.getColorResolver();
                            cr.parse(lnE, null, -1);
                            applyBorderLine(lnStyle, 4, ca, cr.getColor());
                        }
                    }
                }
            }
            Node insideH = HtmlUtils.findChildNode(tcBdr, "insideH");
            if (insideH != null && insideH.getNodeType() == Node.ELEMENT_NODE) {
                Node ln = HtmlUtils.findChildNode(insideH, "ln");
                if (ln != null && ln.getNodeType() == Node.ELEMENT_NODE) {
                    Node noFill = HtmlUtils.findChildNode(ln, "noFill");
                    // noFill on insideH sets noInsideHBorder only under wholeTbl, as the insideV
                    // check below does. The line is still applied in both
                    // cases.
                    if (noFill != null) {
                        if ("wholeTbl".equalsIgnoreCase(se.getParent().getName())) {
                            noInsideHBorder = true;
                        }
                    }
                    applyBorderLine(ln, 5, ca, null);
                }
                Node lnRef = HtmlUtils.findChildNode(insideH, "lnRef");
                if (lnRef != null && lnRef.getNodeType() == Node.ELEMENT_NODE) {
                    Element lnE = (Element) lnRef;
                    int idx = NumberUtil2.parseInt(lnE.attributeValue("idx"), 0);
                    idx--;
                    if (fillStyles != null && idx >= 0 && idx < fillStyles.size()) {
                        Element lnStyle = fillStyles.get(idx);
                        if (lnStyle != null) {
                            ColorResolver cr = styleContext.getColorResolver();
                            cr.parse(lnE, null, -1);
                            applyBorderLine(lnStyle, 5, ca, cr.getColor());
                        }
                    }
                }
            }
            Node insideV = HtmlUtils.findChildNode(tcBdr, "insideV");
            if (insideV != null && insideV.getNodeType() == Node.ELEMENT_NODE) {
                Node ln = HtmlUtils.findChildNode(insideV, "ln");
                if (ln != null && ln.getNodeType() == Node.ELEMENT_NODE) {
                    Node noFill = HtmlUtils.findChildNode(ln, "noFill");
                    if (noFill != null) {
                        if ("wholeTbl".equalsIgnoreCase(se.getParent().getName())) {
                            noInsideVBorder = true;
                        }
                    }
                    applyBorderLine(ln, 6, ca, null);
                }
                Node lnRef = HtmlUtils.findChildNode(insideV, "lnRef");
                if (lnRef != null && lnRef.getNodeType() == Node.ELEMENT_NODE) {
                    Element lnE = (Element) lnRef;
                    int idx = NumberUtil2.parseInt(lnE.attributeValue("idx"), 0);
                    idx--;
                    if (fillStyles != null && idx >= 0 && idx < fillStyles.size()) {
                        Element lnStyle = fillStyles.get(idx);
                        if (lnStyle != null) {
                            ColorResolver cr = styleContext.getColorResolver();
                            cr.parse(lnE, null, -1);
                            applyBorderLine(lnStyle, 6, ca, cr.getColor());
                        }
                    }
                }
            }
        }
        // The colour comes from the solidFill child, and transparency is read from the resolver
        // after the same parse, so both describe one element. The index returned from the book's
        // shared attribute library, reached through the document's aux sheet, goes into fillIndex.
        Node fill = HtmlUtils.findChildNode(se, "fill");
        if (fill != null && fill.getNodeType() == Node.ELEMENT_NODE) {
            Node fillNode = HtmlUtils.findChildNode(fill, "solidFill");
            ColorResolver cr = styleContext.getColorResolver();
            cr.parse((Element) fillNode, null, -1);
            Color color = cr.getColor();
            ca.fillIndex = FillPaintKit.setSolidFill(document.getAuxSheet().getParent().getBook().getSharedAttrLib(), 268435479, -1, false, -1, color, styleContext.getColorResolver().getTransparency());
        }
        // fillRef is handled after fill, so when a tcStyle has both, the colour resolved from
        // fillRef decides fillIndex. Here the fillRef element itself is parsed, not a solidFill
        // child of it.
        Node fillRef = HtmlUtils.findChildNode(se, "fillRef");
        if (fillRef != null && fillRef.getNodeType() == Node.ELEMENT_NODE) {
            ColorResolver cr = styleContext.getColorResolver();
            cr.parse((Element) fillRef, null, -1);
            Color color = cr.getColor();
            ca.fillIndex = FillPaintKit.setSolidFill(document.getAuxSheet().getParent().getBook().getSharedAttrLib(), 268435479, -1, false, -1, color, styleContext.getColorResolver().getTransparency());
        }
    }

    // 解析文字属性：粗体、斜体、颜色和字体
    private void parseTextProperties(Element ele, ESimpleAttributeSet sas) {
        // b and i count only as on or off, in any letter case. An absent attribute or any other
        // value leaves that property of the set unchanged.
        String bold = ele.attributeValue("b");
        if (HtmlUtils.isNotEmpty(bold)) {
            if ("on".equalsIgnoreCase(bold)) {
                attrStyleManager.setBold(sas, true);
            } else if ("off".equalsIgnoreCase(bold)) {
                attrStyleManager.setBold(sas, false);
            }
        }
        String italic = ele.attributeValue("i");
        if (HtmlUtils.isNotEmpty(italic)) {
            if ("on".equalsIgnoreCase(italic)) {
                attrStyleManager.setItalic(sas, true);
            } else if ("off".equalsIgnoreCase(italic)) {
                attrStyleManager.setItalic(sas, false);
            }
        }
        // With no content there is nothing for the colour resolver or the font lookup to read, so
        // both steps are skipped. Bold and italic, set above, still apply.
        if (ele.content() == null) return;
        styleContext.getColorResolver().parse(ele, null, -1);
        // The resolver parses the tcTxStyle element itself. A scheme colour index takes precedence
        // over an explicit colour. When only an explicit colour is found, the set gets that colour
        // and scheme index -1, the value the resolver reports for no scheme colour. When neither
        // is found, the font colour is not set.
        if (styleContext.getColorResolver().getSchemeIndex() != -1) {
            attrStyleManager.setFontColorScheme(sas, styleContext.getColorResolver().getSchemeIndex());
        } else if (styleContext.getColorResolver().getColor() != null) {
            attrStyleManager.setFontColor(sas, styleContext.getColorResolver().getColor());
            attrStyleManager.setFontColorScheme(sas, -1);
        }
        // Inside the font child, latin, ea and cs typefaces are resolved through the text reader.
        // They are stored as the Latin, East Asian and complex-script names, and each one that
        // resolves empty is skipped.
        Node fontNode = HtmlUtils.findChildNode(ele, "font");
        if (fontNode != null) {
            List content = ((Element) fontNode).content();
            if (content != null) {
                int xC = content.size();
                for (int c = 0; c < xC; c++) {
                    Node node = (Node) content.get(c);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        String name = node.getName();
                        Element element = (Element) node;
                        if ("latin".equalsIgnoreCase(name)) {
                            String latinName = styleContext.getTextReader().resolveTypeface(element);
                            if (HtmlUtils.isNotEmpty(latinName)) {
                                attrStyleManager.setLatinName(sas, latinName);
                            }
                        } else if ("ea".equalsIgnoreCase(name)) {
                            String eaName = styleContext.getTextReader().resolveTypeface(element);
                            if (HtmlUtils.isNotEmpty(eaName)) {
                                attrStyleManager.setAsiaName(sas, eaName);
                            }
                        } else if ("cs".equalsIgnoreCase(name)) {
                            String csName = styleContext.getTextReader().resolveTypeface(element);
                            if (HtmlUtils.isNotEmpty(csName)) {
                                attrStyleManager.setComplexTextName(sas, csName);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Text attribute sets per region, one for each region code 0 to 12 in parseStyleRegion.
     * parseTableStyle resets all of them to null before parsing, so a region missing from the
     * style or switched off by tblLook stays null and getCellTextAttrs leaves it out.
     */
    private ESimpleAttributeSet wholeTblTextAttrs;
    private ESimpleAttributeSet band1HTextAttrs;
    private ESimpleAttributeSet band2HTextAttrs;
    private ESimpleAttributeSet band1VTextAttrs;
    private ESimpleAttributeSet band2VTextAttrs;
    private ESimpleAttributeSet lastColTextAttrs;
    private ESimpleAttributeSet firstColTextAttrs;
    private ESimpleAttributeSet lastRowTextAttrs;
    private ESimpleAttributeSet seCellTextAttrs;
    private ESimpleAttributeSet swCellTextAttrs;
    private ESimpleAttributeSet firstRowTextAttrs;
    private ESimpleAttributeSet neCellTextAttrs;
    private ESimpleAttributeSet nwCellTextAttrs;
    // tblLook的应用
    private boolean[] enabledFlags;

    /**
     * Builds the text attributes for the 0-based cell at row and col of a rowCount by columnCount
     * table. Layers come in a fixed order: wholeTbl, one horizontal band, one vertical band,
     * lastCol, firstCol, lastRow, seCell, swCell, firstRow, neCell and nwCell. The first matching
     * layer is cloned, and each later match is added into that result with
     * AttributeUtil.addAttributes. Returns null when no layer applies.
     */
    public ESimpleAttributeSet getCellTextAttrs(int rowCount, int columnCount, int row, int col) {
        ESimpleAttributeSet textAttrs = null;
        if (wholeTblTextAttrs != null) {
            textAttrs = (ESimpleAttributeSet) wholeTblTextAttrs.clone();
        }
        // With flag 5 off, even rows (0, 2, 4) take band1H. With flag 5 on, the parity shifts by
        // one, so row 1 takes band1H while rows 0 and 2 do not. band2H goes to every row that does
        // not take band1H, including every row when band1H is null.
        if (band1HTextAttrs != null && ((!isFlagEnabled(5) && row % 2 == 0) || (isFlagEnabled(5) && row % 2 == 1))) {
            if (textAttrs != null) {
                AttributeUtil.addAttributes(textAttrs, band1HTextAttrs);
            } else {
                textAttrs = (ESimpleAttributeSet) band1HTextAttrs.clone();
            }
        } else if (band2HTextAttrs != null) {
            if (textAttrs != null) {
                AttributeUtil.addAttributes(textAttrs, band2HTextAttrs);
            } else {
                textAttrs = (ESimpleAttributeSet) band2HTextAttrs.clone();
            }
        }
        // With flag 6 on, columns count from the right. In a 4-column table, (columnCount - col) %
        // 2 == 1 holds for col 3 and col 1, so those take band1V when flag 3 is off; with flag 3
        // on, col 2 and col 0 take it instead. Remaining columns fall to band2V.
        if (isFlagEnabled(6)) {
            if (band1VTextAttrs != null && ((!isFlagEnabled(3) && (columnCount - col) % 2 == 1) || (isFlagEnabled(3) && (columnCount - col) % 2 == 0))) {
                if (textAttrs != null) {
                    AttributeUtil.addAttributes(textAttrs, band1VTextAttrs);
                } else {
                    textAttrs = (ESimpleAttributeSet) band1VTextAttrs.clone();
                }
            } else if (band2VTextAttrs != null) {
                if (textAttrs == null) {
                    textAttrs = (ESimpleAttributeSet) band2VTextAttrs.clone();
                } else {
                    AttributeUtil.addAttributes(textAttrs, band2VTextAttrs);
                }
            }
        } else {
            // Without flag 6, even columns take band1V when flag 3 is off and odd columns take it
            // when flag 3 is on. The other columns fall to band2V if it was parsed.
            if (band1VTextAttrs != null && ((!isFlagEnabled(3) && (col % 2 == 0)) || (isFlagEnabled(3) && (col % 2 == 1)))) {
                if (textAttrs != null) {
                    AttributeUtil.addAttributes(textAttrs, band1VTextAttrs);
                } else {
                    textAttrs = (ESimpleAttributeSet) band1VTextAttrs.clone();
                }
            } else if (band2VTextAttrs != null) {
                if (textAttrs == null) {
                    textAttrs = (ESimpleAttributeSet) band2VTextAttrs.clone();
                } else {
                    AttributeUtil.addAttributes(textAttrs, band2VTextAttrs);
                }
            }
        }
        // Flag 6 mirrors the edge columns: lastCol goes to column 0 and firstCol to the last
        // column. In a one-column table both tests hold for column 0, and firstCol is added after
        // lastCol.
        if (lastColTextAttrs != null && ((!isFlagEnabled(6) && col == columnCount - 1) || (isFlagEnabled(6) && col == 0))) {
            if (textAttrs == null) {
                textAttrs = (ESimpleAttributeSet) lastColTextAttrs.clone();
            } else {
                AttributeUtil.addAttributes(textAttrs, lastColTextAttrs);
            }
        }
        if (firstColTextAttrs != null && ((!isFlagEnabled(6) && col == 0) || (isFlagEnabled(6) && col == columnCount - 1))) {
            if (textAttrs == null) {
                textAttrs = (ESimpleAttributeSet) firstColTextAttrs.clone();
            } else {
                AttributeUtil.addAttributes(textAttrs, firstColTextAttrs);
            }
        }
        // Row and corner layers follow the column layers, and the first-row group follows the
        // last-row group. So in a one-row table, row 0 gets lastRow and then firstRow, and each
        // corner layer lands after the row layer that covers it.
        if (lastRowTextAttrs != null && row == rowCount - 1) {
            if (textAttrs == null) {
                textAttrs = (ESimpleAttributeSet) lastRowTextAttrs.clone();
            } else {
                AttributeUtil.addAttributes(textAttrs, lastRowTextAttrs);
            }
        }
        if (seCellTextAttrs != null && row == rowCount - 1 && col == columnCount - 1) {
            if (textAttrs == null) {
                textAttrs = (ESimpleAttributeSet) seCellTextAttrs.clone();
            } else {
                AttributeUtil.addAttributes(textAttrs, seCellTextAttrs);
            }
        }
        if (swCellTextAttrs != null && row == rowCount - 1 && col == 0) {
            if (textAttrs == null) {
                textAttrs = (ESimpleAttributeSet) swCellTextAttrs.clone();
            } else {
                AttributeUtil.addAttributes(textAttrs, swCellTextAttrs);
            }
        }
        if (firstRowTextAttrs != null && row == 0) {
            if (textAttrs == null) {
                textAttrs = (ESimpleAttributeSet) firstRowTextAttrs.clone();
            } else {
                AttributeUtil.addAttributes(textAttrs, firstRowTextAttrs);
            }
        }
        if (neCellTextAttrs != null && row == 0 && col == columnCount - 1) {
            if (textAttrs == null) {
                textAttrs = (ESimpleAttributeSet) neCellTextAttrs.clone();
            } else {
                AttributeUtil.addAttributes(textAttrs, neCellTextAttrs);
            }
        }
        if (nwCellTextAttrs != null && row == 0 && col == 0) {
            if (textAttrs == null) {
                textAttrs = (ESimpleAttributeSet) nwCellTextAttrs.clone();
            } else {
                AttributeUtil.addAttributes(textAttrs, nwCellTextAttrs);
            }
        }
        return textAttrs;
    }

    /**
     * styleElement is the tblStyle element that parseTableStyle walks. document supplies the style
     * manager and the shared attribute library used for fills. styleContext supplies the colour
     * resolver, the theme and the text reader.
     */
    private Element styleElement;
    private WPDocument document;
    private ImportContext styleContext;
    private STAttrStyleManager attrStyleManager;
    /**
     * Cell attribute sets for region codes 0 to 7, created per tcStyle by parseStyleRegion and
     * used only as layers in getCellAttrs.
     */
    private DCellAttr wholeTblAttr;
    private DCellAttr band1HAttr;
    private DCellAttr band2HAttr;
    private DCellAttr band1VAttr;
    private DCellAttr band2VAttr;
    private DCellAttr lastColAttr;
    private DCellAttr firstColAttr;
    private DCellAttr lastRowAttr;

    /**
     * Uses the same layer order and the same row, column and flag tests as getCellTextAttrs, but
     * combines layers with mergeCellAttr. The first matching layer is cloned, so later merges
     * write into the clone and not into the parsed region object. Returns null when no layer
     * applies.
     */
    public DCellAttr getCellAttrs(int rowCount, int columnCount, int row, int col) {
        DCellAttr ca = null;
        if (wholeTblAttr != null) {
            ca = (DCellAttr) wholeTblAttr.clone();
        }
        // Example for a 3 by 3 table with flags 0, 3 and 5 on and the others off. Cell (0,0)
        // starts from wholeTbl and takes band2H, because row 0 is even and flag 5 is on. It skips
        // both vertical bands, since flag 1 left them unparsed. It then merges firstCol, firstRow
        // and nwCell if they exist.
        if (band1HAttr != null && ((!isFlagEnabled(5) && row % 2 == 0) || (isFlagEnabled(5) && row % 2 == 1))) {
            if (ca != null) {
                mergeCellAttr(ca, band1HAttr);
            } else {
                ca = (DCellAttr) band1HAttr.clone();
            }
        } else if (band2HAttr != null) {
            if (ca != null) {
                mergeCellAttr(ca, band2HAttr);
            } else {
                ca = (DCellAttr) band2HAttr.clone();
            }
        }
        if (isFlagEnabled(6)) {
            if (band1VAttr != null && ((!isFlagEnabled(3) && (columnCount - col) % 2 == 1) || (isFlagEnabled(3) && (columnCount - col) % 2 == 0))) {
                if (ca != null) {
                    mergeCellAttr(ca, band1VAttr);
                } else {
                    ca = (DCellAttr) band1VAttr.clone();
                }
            } else if (band2VAttr != null) {
                if (ca == null) {
                    ca = (DCellAttr) band2VAttr.clone();
                } else {
                    mergeCellAttr(ca, band2VAttr);
                }
            }
        } else {
            if (band1VAttr != null && ((!isFlagEnabled(3) && (col % 2 == 0)) || (isFlagEnabled(3) && (col % 2 == 1)))) {
                if (ca != null) {
                    mergeCellAttr(ca, band1VAttr);
                } else {
                    ca = (DCellAttr) band1VAttr.clone();
                }
            } else if (band2VAttr != null) {
                if (ca == null) {
                    ca = (DCellAttr) band2VAttr.clone();
                } else {
                    mergeCellAttr(ca, band2VAttr);
                }
            }
        }
        if (lastColAttr != null && ((!isFlagEnabled(6) && col == columnCount - 1) || (isFlagEnabled(6) && col == 0))) {
            if (ca == null) {
                ca = (DCellAttr) lastColAttr.clone();
            } else {
                mergeCellAttr(ca, lastColAttr);
            }
        }
        if (firstColAttr != null && ((!isFlagEnabled(6) && col == 0) || (isFlagEnabled(6) && col == columnCount - 1))) {
            if (ca == null) {
                ca = (DCellAttr) firstColAttr.clone();
            } else {
                mergeCellAttr(ca, firstColAttr);
            }
        }
        if (lastRowAttr != null && row == rowCount - 1) {
            if (ca == null) {
                ca = (DCellAttr) lastRowAttr.clone();
            } else {
                mergeCellAttr(ca, lastRowAttr);
            }
        }
        if (seCellAttr != null && row == rowCount - 1 && col == columnCount - 1) {
            if (ca == null) {
                ca = (DCellAttr) seCellAttr.clone();
            } else {
                mergeCellAttr(ca, seCellAttr);
            }
        }
        if (swCellAttr != null && row == rowCount - 1 && col == 0) {
            if (ca == null) {
                ca = (DCellAttr) swCellAttr.clone();
            } else {
                mergeCellAttr(ca, swCellAttr);
            }
        }
        if (firstRowAttr != null && row == 0) {
            if (ca == null) {
                ca = (DCellAttr) firstRowAttr.clone();
            } else {
                mergeCellAttr(ca, firstRowAttr);
            }
        }
        if (neCellAttr != null && row == 0 && col == columnCount - 1) {
            if (ca == null) {
                ca = (DCellAttr) neCellAttr.clone();
            } else {
                mergeCellAttr(ca, neCellAttr);
            }
        }
        if (nwCellAttr != null && row == 0 && col == 0) {
            if (ca == null) {
                ca = (DCellAttr) nwCellAttr.clone();
            } else {
                mergeCellAttr(ca, nwCellAttr);
            }
        }
        return ca;
    }

    /**
     * Returns the tblBg child recorded by the last parseTableStyle call as an unparsed element, or
     * null when the style has none. It is read regardless of the tblLook flags.
     */
    public Element getBackgroundElement() {
        return backgroundElement;
    }

    // 无论如何，会继承 base 的 lbWidth , tbWidth, rbWidth
    public DCellAttr mergeCellAttr(DCellAttr base, DCellAttr ext) {
        // Each colour of ext replaces the one in base only when it is non-null, and the bottom
        // edge brings bbWidth along with its colour. Edge types and has-border flags stay as they
        // are in base. base itself is changed and returned.
        if (ext.lbColor != null) {
            base.lbColor = ext.lbColor;
        }
        if (ext.rbColor != null) {
            base.rbColor = ext.rbColor;
        }
        if (ext.tbColor != null) {
            base.tbColor = ext.tbColor;
        }
        if (ext.bbColor != null) {
            base.bbWidth = ext.bbWidth;
            base.bbColor = ext.bbColor;
        }
        if (ext.ltbColor != null) {
            base.ltbColor = ext.ltbColor;
        }
        if (ext.rtbColor != null) {
            base.rtbColor = ext.rtbColor;
        }
        // An ext with fillIndex 0 or below, such as a region with no fill or fillRef, keeps the
        // fill of the layer beneath.
        if (ext.fillIndex > 0) {
            base.fillIndex = ext.fillIndex;
        }
        return base;
    }

    /**
     * Can be called again with different flags to reparse the same tblStyle; it clears the text
     * sets and the background before walking the children. Children are matched by name in
     * document order. Any exception is logged and ends the walk, so regions after the failing
     * child stay unparsed.
     */
    public void parseTableStyle(boolean[] tblLook) {
        try {
            // Stored before parsing because both the region gating here and the later getter calls
            // read these same flags.
            enabledFlags = tblLook;
            wholeTblTextAttrs = null;
            band1HTextAttrs = null;
            band2HTextAttrs = null;
            band1VTextAttrs = null;
            band2VTextAttrs = null;
            lastColTextAttrs = null;
            firstColTextAttrs = null;
            lastRowTextAttrs = null;
            seCellTextAttrs = null;
            swCellTextAttrs = null;
            firstRowTextAttrs = null;
            neCellTextAttrs = null;
            nwCellTextAttrs = null;
            backgroundElement = null;
            // A region name that appears twice is parsed twice, and the later occurrence replaces
            // the sets made by the earlier one.
            List content = styleElement.content();
            if (content != null) {
                int xC = content.size();
                for (int c = 0; c < xC; c++) {
                    Node node = (Node) content.get(c);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) node;
                        String name = element.getName();
                        if ("wholeTbl".equalsIgnoreCase(name)) {
                            parseStyleRegion(element, 0);
                        } else if (isFlagEnabled(0) && "band1H".equalsIgnoreCase(name)) {
                            parseStyleRegion(element, 1);
                        } else if (isFlagEnabled(0) && "band2H".equalsIgnoreCase(name)) {
                            parseStyleRegion(element, 2);
                        } else if (isFlagEnabled(1) && "band1V".equalsIgnoreCase(name)) {
                            parseStyleRegion(element, 3);
                        } else if (isFlagEnabled(1) && "band2V".equalsIgnoreCase(name)) {
                            parseStyleRegion(element, 4);
                        } else if (isFlagEnabled(2) && "lastCol".equalsIgnoreCase(name)) {
                            parseStyleRegion(element, 5);
                        } else if (isFlagEnabled(3) && "firstCol".equalsIgnoreCase(name)) {
                            parseStyleRegion(element, 6);
                        } else if (isFlagEnabled(4) && "lastRow".equalsIgnoreCase(name)) {
                            parseStyleRegion(element, 7);
                        } else if (isFlagEnabled(4) && "seCell".equalsIgnoreCase(name)) {
                            parseStyleRegion(element, 8);
                        } else if (isFlagEnabled(4) && "swCell".equalsIgnoreCase(name)) {
                            parseStyleRegion(element, 9);
                        } else if (isFlagEnabled(5) && "firstRow".equalsIgnoreCase(name)) {
                            parseStyleRegion(element, 10);
                        } else if (isFlagEnabled(5) && "neCell".equalsIgnoreCase(name)) {
                            parseStyleRegion(element, 11);
                        } else if (isFlagEnabled(5) && "nwCell".equalsIgnoreCase(name)) {
                            parseStyleRegion(element, 12);
                        } else if ("tblBg".equalsIgnoreCase(name)) {
                            backgroundElement = element;
                        }
                    }
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }// end void parseTableStyle(boolean[] tblLook)
}
