package emo.fc.html;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.Sheet2;
import emo.simpletext.func.field.Field;
import emo.wp.model.StyleManager;
import emo.wp.model.WPDocument;
import doc.model.api.AttributeSet2;
import emo.commonkit.Units;
import emo.commonkit.font.FontUtil;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.AttributeUtil;
import java.util.Hashtable;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class HtmlTableWriter {
    private int baseCellCount26;
    private IntList helperBuffer = new IntList();
    private boolean rowFlag;
    private boolean inRowRun;
    private ElementRecord currentField;
    private Vector<Long> bookmarkPositions = new Vector<Long>();
    private Vector<Long> longIdsB = new Vector<Long>();
    private WPDocument document;
    private Hashtable<Long, Field> fieldsByPosition;
    private VmlShapeWriter fieldModel;
    private StyleManager styleManager;
    private boolean exportFlag;
    private Vector<String> classAttributes = new Vector<String>();
    private int depth;

    private void writeCell(
            Element parent,
            DoorsSheet cursor,
            Sheet2 context,
            int rowIndex,
            int columnIndex,
            int firstCol,
            int firstRow,
            DCellAttr attr,
            BasicRange range,
            float columnWidth,
            boolean widthIsPercent,
            boolean includeRight,
            String cellId,
            DCellAttr headerAttr) throws Exception {
        Element cellElement = parent.addElement("td");
        DefaultIValue style = new DefaultIValue();
        style.setQuoteStrategy(2);
        String colspan;
        String rowspan;
        try {
            if (columnWidth > 0) {
                cellElement.addAttribute("width", Integer.toString((Math.round(Units.pixelScale * columnWidth))));
            }
            int q = context.getExtAttrIndex(rowIndex, columnIndex, 16265);
            // Integer.MAX_VALUE marks an unset width, and zero or negative widths are ignored, so
            // the cell keeps only the pixel width above.
            if (q != Integer.MAX_VALUE && q > 0) {
                if (!widthIsPercent) {
                    q = BookmarkSupport.toMilliPoints(q);
                    // Capped at 1584000 milli-points; a value that converts to 2000000 is written
                    // as "1584.0pt".
                    q = q > 1584000 ? 1584000 : q;
                    columnWidth = q / 1000.f;
                    String value = columnWidth + "pt";
                    style.addAttribute("width", value);
                } else {
                    // The percentage is in thousandths and capped at 100%; q = 50500 gives "50.5%"
                    // in the style and a rounded "51%" attribute.
                    q = q > 100000 ? 100000 : q;
                    columnWidth = q / 1000.f;
                    String value = columnWidth + "%";
                    style.addAttribute("width", value);
                    cellElement.addAttribute("width", Math.round(columnWidth) + "%");
                }
            }
            // lastCol and lastRow are exclusive ends; a 3-column span from column 2 gives lastCol
            // 5, which applyCellProperties uses for the edge borders.
            int lastCol = columnIndex + 1;
            int lastRow = rowIndex + 1;
            if (range != null) {
                int rspan = range.getColumnCount();
                if (rspan > 1) {
                    colspan = Integer.toString(rspan);
                    lastCol = columnIndex + rspan;
                    cellElement.addAttribute("colspan", colspan);
                }
                rspan = range.getRowCount();
                if (rspan > 1) {
                    rowspan = Integer.toString(rspan);
                    lastRow = rowIndex + rspan;
                    cellElement.addAttribute("rowspan", rowspan);
                }
            }
            // Wrapping is allowed only when the wrap flag is both set and true; otherwise the cell
            // gets nowrap.
            if (!attr.setWrap || !attr.isWrap) {
                cellElement.addAttribute("nowrap", "");
            }
            // The cell's own vertical alignment wins over the header's; 0 is top, 1 middle, and
            // any other value bottom.
            int va = 0;
            if (attr.hasVerAlign) {
                va = attr.verAlign;
            } else if (headerAttr != null && headerAttr.hasVerAlign) {
                va = headerAttr.verAlign;
            }
            String align = va == 0 ?
                    "top" : va == 1 ?
                    "middle" : "bottom";
            cellElement.addAttribute("valign", align);
            setBackground(style, attr);
            applyCellProperties(style, attr, headerAttr, columnIndex, rowIndex, firstRow, firstCol, cursor, includeRight, lastCol, lastRow);
            q = context.getExtAttrIndex(rowIndex, columnIndex, 16267);
            // With property 16267 equal to 0, padding is built from the four indents in CSS order
            // top, right, bottom, left, an absent indent giving "0pt"; for example a top indent of
            // 1500 milli-points gives "1.5pt 0pt 0pt 0pt". Any other value uses cellId as the
            // padding text.
            if (q == 0) {
                StringBuffer value = new StringBuffer();
                String xxx = "0";
                if (attr.hasTopIndent) {
                    float xx = (float) BookmarkSupport.toMilliPoints(attr.topIndent);
                    xx = xx / 1000.f;
                    xxx = Float.toString(xx);
                }
                value.append(xxx).append("pt").append(" ");
                xxx = "0";
                if (attr.hasRightIndent) {
                    float xx = (float) BookmarkSupport.toMilliPoints(attr.rightIndent);
                    xx = xx / 1000.f;
                    xxx = Float.toString(xx);
                }
                value.append(xxx).append("pt").append(" ");
                xxx = "0";
                if (attr.hasBottomIndent) {
                    float xx = (float) BookmarkSupport.toMilliPoints(attr.bottomIndent);
                    xx = xx / 1000.f;
                    xxx = Float.toString(xx);
                }
                value.append(xxx).append("pt").append(" ");
                xxx = "0";
                if (attr.hasLeftIndent) {
                    float xx = (float) BookmarkSupport.toMilliPoints(attr.leftIndent);
                    xx = xx / 1000.f;
                    xxx = Float.toString(xx);
                }
                value.append(xxx).append("pt");
                String xx = value.toString();
                if (xx != null && xx.length() > 0) {
                    style.addAttribute("padding", xx);
                }
            } else {
                String value = cellId;
                if (null != value && value.length() > 0) {
                    style.addAttribute("padding", value);
                }
            }

            if (attr.setFit && attr.isFit) {
                style.addAttribute("text-fit", "100%");
            }
            //如果是垂直的
            if (attr.hasTextDirection) {
                int direction = attr.textDirection;
                if (direction == 1) {
                    style.addAttribute("layout-flow", "vertical-ideographic");
                } else if (direction == 4) {
                    style.addAttribute("layout-flow", "horizontal-ideographic");
                } else if (direction == 2) {
                    style.addAttribute("mso-rotate", "90");
                } else if (direction == 3) {
                    style.addAttribute("mso-rotate", "-90");
                }
            } else {
                if (headerAttr != null && headerAttr.hasTextDirection) {
                    int direction = headerAttr.textDirection;
                    if (direction == 1) {
                        style.addAttribute("layout-flow", "vertical-ideographic");
                    } else if (direction == 4) {
                        style.addAttribute("layout-flow", "horizontal-ideographic");
                    } else if (direction == 2) {
                        style.addAttribute("mso-rotate", "90");
                    } else if (direction == 3) {
                        style.addAttribute("mso-rotate", "-90");
                    }
                }
            }
        } catch (Exception ex) {
            FcShapeLayout.handleException(ex);
        } finally {
            // the style attribute is attached even when an error escapes
            CompoundAttribute a = new CompoundAttribute("style", style);
            cellElement.add(a);
        }

        Object tableElement = TableUtils.getCellElement(context, rowIndex, columnIndex);
        writeRangeRows(cellElement, tableElement, cursor);
    }

    private void writeTextRuns(Element parent, AttributeSet2 attrs, String text, int len, boolean isRightTab) {
        //拆分成段落，是中文还是非中文
        boolean isFarEast = AttributeUtil.hasAttribute(attrs, -58, this.document)
                ? this.styleManager.isFarEastScript(attrs) : FontUtil.isDefaultFarEast();
        boolean flag = false;
        if (len > 1) {
            boolean preEast = FontUtil.isFarEastChar(text.charAt(0), isFarEast);
            boolean isDone = false;
            int pos = 0;
            // A run is written each time the character class switches between far-east and other
            // text, so "ab中文" becomes "ab" then "中文".
            for (int i = 1; i < len; ++i) {
                boolean isEast = FontUtil.isFarEastChar(text.charAt(i), isFarEast);
                if (isEast != preEast) {
                    writeParagraph(parent, attrs, text.substring(pos, i), i - pos, false, preEast);
                    preEast = isEast;
                    isDone = true;
                    pos = i;
                }
            }

            if (isDone) {
                // Only the final run carries isRightTab; the earlier runs always pass false.
                writeParagraph(parent, attrs, text.substring(pos, len), len - pos, isRightTab, preEast);
                flag = true;
            }
        }
        // With len of 0 or 1, or no class change, the whole text is written once; an empty text is
        // treated as not far-east.
        if (!flag) {
            boolean preEast = len > 0 ? FontUtil.isFarEastChar(text.charAt(0), isFarEast) : false;
            writeParagraph(parent, attrs, text, len, isRightTab, preEast);
        }
    }

    /**
     * The caller owns style and attaches it to the row; errors are handled here and the tr element
     * is still returned.
     */
    private Element writeRow(Element parent, int position, Sheet2 context, DefaultIValue style) throws Exception {
        Element el = parent.addElement("tr");

        try {
            int prop = context.getRowExtAttrIndex(position, 16261);
            // A value of 0 for property 16261 keeps the row from breaking across pages.
            if (prop == 0) {
                style.addAttribute("page-break-inside", "avoid");
            }
            prop = context.getRowExtAttrIndex(position, 16260);
            if (prop > 0 && prop != Integer.MAX_VALUE) {
                float height = (float) BookmarkSupport.toMilliPoints(prop);
                height = height / 1000.f;
                String value = height + "pt";
                style.addAttribute("height", value);
                // The exact-height rule is written only together with a height.
                int fix = context.getRowExtAttrIndex(position, 16269);
                if (fix == 1) {
                    style.addAttribute("mso-height-rule", "exactly");
                }
            }
        } catch (Exception e) {
            FcShapeLayout.handleException(e);
        }

        return el;
    }

}
