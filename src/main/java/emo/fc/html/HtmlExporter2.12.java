package emo.fc.html;

import doc.model.api.Element2;
import app.editor.ShapeObject;
import app.solid.SolidLinkUtils;
import app.solid.ViewZoomSetting;
import emo.commonkit.Units;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.info.SheetOptions;
import emo.frame.shape.FcShapeLayout;
import emo.commonkit.BitFlags;
import emo.fc.table.BookmarkSupport;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.Text;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import orge.dom4j.Branch;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

/**
 * Writes document view settings and table cells into a dom4j tree, with every settings element in
 * the fileHelper.namespace namespace.
 */
public class HtmlExporter2 {
    private HtmlWriter fileHelper;
    private WPDocument document;
    private WPStyleManager styleHelper;
    private boolean fieldActive;
    private Hashtable<Long, Field> fieldsByOffset;

    /**
     * Appends view, zoom, print, protection, grid and compatibility elements in this fixed order.
     * It returns before adding Compatibility when none of the compatibility flags apply.
     */
    private void writeViewSettings(Element element) throws Exception {
        QName name;
        Element subElement = element.addElement(new QName("View", fileHelper.namespace));
        int docViewType = styleHelper.getDocViewType(document);
        // View type 2 writes "normal" and 1 writes "masterpages". Every other value writes
        // "Print".
        subElement.addText((docViewType == 2)
                ? "normal"
                : ((docViewType == 1)
                ? "masterpages"
                : "Print"));
        subElement = element.addElement(new QName("Zoom", fileHelper.namespace));
        ViewZoomSetting zoomSetting = styleHelper.getPageViewZoom(document);
        // When there is no zoom setting, the Zoom element is still added but has no text.
        if (zoomSetting != null) {
            String zoomValue = "100";
            // Types 1 to 3 write a named fit. Every other type writes the percent, so the "100"
            // start value is always replaced.
            switch (zoomSetting.getZoomType()) {
                case 1:
                    zoomValue = "BestFit";
                    break;
                case 2:
                    zoomValue = "TextFit";
                    break;
                case 3:
                    zoomValue = "FullPage";
                    break;
                default:
                    zoomValue = String.valueOf(zoomSetting.getZoomPercent());
                    break;
            }
            subElement.addText(zoomValue);
        }

        int pageMultiType = styleHelper.getMultiPageType(document);
        // Only the two book-fold modes set this flag and get a sheet count. Two-on-one printing
        // writes no count.
        int donotCheckFold = 0;
        if (pageMultiType == 3) {
            name = new QName("BookFoldPrinting", fileHelper.namespace);
            element.addElement(name);
            donotCheckFold = 1;
        } else if (pageMultiType == 4) {
            name = new QName("BookFoldRevPrinting", fileHelper.namespace);
            element.addElement(name);
            donotCheckFold = 1;
        } else if (pageMultiType == 2) {
            name = new QName("PrintTwoOnOne", fileHelper.namespace);
            element.addElement(name);
        }

        if (donotCheckFold == 1) {
            subElement = element.addElement(new QName("BookFoldPrintingSheets", fileHelper.namespace));
            subElement.addText(Integer.toString(BookmarkSupport.toSheetCount(styleHelper.getVolumePageCount(document))));
        }

        boolean firstCharCustom = styleHelper.isFirstCharCustom(document);
        // Each punctuation list is written only when custom first characters are on and that list
        // is non-null.
        if (firstCharCustom) {
            String string = styleHelper.getStartPunctuation(document);
            if (string != null) {
                subElement = element.addElement(new QName("NoLineBreaksAfter", fileHelper.namespace));
                subElement.addAttribute("lang", "ZH-CN");
                subElement.addText(string, false);
            }
            string = styleHelper.getEndPunctuation(document);
            if (string != null) {
                subElement = element.addElement(new QName("NoLineBreaksBefore", fileHelper.namespace));
                subElement.addAttribute("lang", "ZH-CN");
                subElement.addText(string, false);
            }
        }

        boolean isBackground = styleHelper.isDocShowBackground(document);
        if (isBackground) {
            element.addElement(new QName("DisplayBackgroundShape", fileHelper.namespace));
        }
        boolean isAdjustEnglishSpace = styleHelper.isAdjustEnglishPunctuationSpace(document);
        if (isAdjustEnglishSpace) {
            element.addElement(new QName("PunctuationKerning", fileHelper.namespace));
        }


        boolean isTrackChanges = document.isTrackRevisions();
        if (isTrackChanges) {
            element.addElement(new QName("TrackRevisions", fileHelper.namespace));
        }

        int revisionDisplayState = document.getRevisionViewMode();
        // Revision view modes 1 and 3 hide revisions. Other modes add nothing.
        if (revisionDisplayState == 1 || revisionDisplayState == 3) {
            element.addElement(new QName("DoNotShowRevisions", fileHelper.namespace));
        }

        if (!SheetOptions.isDocShowAllOnDoors()) {
            element.addElement(new QName("DoNotShadeFormData", fileHelper.namespace));
        }

        element.addElement(new QName("DoNotOptimizeForBrowser", fileHelper.namespace));
        int docProtectMode = styleHelper.getDocProtectMode(document);
        // Only modes 1 to 6 write protection. Any other value skips the protection name and both
        // password paths.
        if (docProtectMode > 0 && docProtectMode <= 6) {
            String protectName = "Forms";
            switch (docProtectMode) {
                case 1:
                    // Mode 1 needs TrackRevisions, but it is added here only when it was not
                    // already added above, so it never appears twice.
                    if (!isTrackChanges) {
                        element.addElement(new QName("TrackRevisions", fileHelper.namespace));
                    }
                    protectName = "TrackedChanges";
                    break;
                case 2:
                    protectName = "Comments";
                    break;
                case 3:
                    protectName = "Forms";
                    break;
                case 4:
                    protectName = "Forms";
                    break;
                case 5:
                    protectName = "Forms";
                    break;
                case 6:
                    protectName = "ReadOnly";
                    break;
            }
            element.addElement(new QName("DocumentProtection", fileHelper.namespace)).addText(protectName);
            String passWord2 = SolidLinkUtils.getDocProtectCode2(document);
            // A link-supplied password takes precedence and is written as its hash. Otherwise the
            // stored int is written as is, and 0 and -1 both mean no password.
            if (HtmlUtils.isNotEmpty(passWord2)) {
                subElement = element.addElement(new QName("UnprotectPassword", fileHelper.namespace));
                int pw = BitFlags.hashPassword(passWord2);
                // Output is upper-case hex with no leading zeros. For example 0x1A2B gives "1A2B",
                // and a negative value such as -2 gives "FFFFFFFE".
                subElement.addText(Integer.toHexString(pw).toUpperCase());
            } else {
                int password2 = styleHelper.getDocFCPassword(document);
                if (password2 != 0 && password2 != -1) {
                    subElement = element.addElement(new QName("UnprotectPassword", fileHelper.namespace));
                    subElement.addText(Integer.toHexString(password2).toUpperCase());
                }
            }
        }

        float hSpan = styleHelper.getGridVerticalSpace(document);
        subElement = element.addElement(new QName("DrawingGridVerticalSpacing", fileHelper.namespace));
        // Grid spacing is clamped to [0.05, 1584] before it is written. For example 0.01 becomes
        // 0.05 and 2000 becomes 1584.
        float cm = 0.05f;
        float maxCm = 1584f;
        if (hSpan < cm) {
            hSpan = cm;
        } else if (hSpan > maxCm) {
            hSpan = maxCm;
        }
        subElement.addText(Float.toString(hSpan) + " \u78c5", false);

        float vSpan = styleHelper.getGridHorizontalSpace(document);
        subElement = element.addElement(new QName("DrawingGridHorizontalSpacing", fileHelper.namespace));
        if (vSpan < cm) {
            vSpan = cm;
        } else if (vSpan > maxCm) {
            vSpan = maxCm;
        }
        subElement.addText(Float.toString(vSpan) + " \u78c5", false);

        // Origins are written only when this flag is false. Both origins are clamped to [0, 1584].
        boolean donotUseMargin = styleHelper.isGridUseMargin(document);
        if (!donotUseMargin) {
            // This element stays empty and only marks the mode. subElement is reassigned on the
            // next line.
            subElement = element.addElement(new QName("UseMarginsForDrawingGridOrigin", fileHelper.namespace));
            float hStart = styleHelper.getGridHorizontalStart(document);
            subElement = element.addElement(new QName("DrawingGridHorizontalOrigin", fileHelper.namespace));
            if (hStart < 0) {
                hStart = 0;
            } else if (hStart > maxCm) {
                hStart = maxCm;
            }
            subElement.addText(Float.toString(hStart) + " \u78c5", false);

            float vStart = styleHelper.getGridVerticalStart(document);
            subElement = element.addElement(new QName("DrawingGridVerticalOrigin", fileHelper.namespace));
            if (vStart < 0) {
                vStart = 0;
            } else if (vStart > maxCm) {
                vStart = maxCm;
            }
            subElement.addText(Float.toString(vStart) + " \u78c5", false);
        }

        // Both grid display counts are clamped to [0, 30]. This value feeds the horizontal
        // element, and the one below feeds the vertical element.
        int vSpan2 = styleHelper.getGridVerticalSpan(document);
        subElement = element.addElement(new QName("DisplayHorizontalDrawingGridEvery", fileHelper.namespace));
        if (vSpan2 < 0) {
            vSpan2 = 0;
        } else if (vSpan2 > 30) {
            vSpan2 = 30;
        }
        subElement.addText(Integer.toString(vSpan2));

        int hSpan2 = styleHelper.getGridHorizontalSpan(document);
        subElement = element.addElement(new QName("DisplayVerticalDrawingGridEvery", fileHelper.namespace));
        if (hSpan2 < 0) {
            hSpan2 = 0;
        } else if (hSpan2 > 30) {
            hSpan2 = 30;
        }
        subElement.addText(Integer.toString(hSpan2));

        boolean donotAddTabSets2List = styleHelper.isDocNotAddTabsetForHanging(document);
        boolean snapToTableRow = styleHelper.isDocSnapToTableRow(document);
        boolean underLineEndSpace = styleHelper.isDocAddUnderlineForEndSpace(document);
        boolean htmlParaAutoSpace = styleHelper.isDocNotUseHtmlParaAutoSpace(document);
        boolean notExactTableRowHeight = styleHelper.isDocNotChangeTableRowHeightToGrid(document);
        boolean fullHalfAngle = styleHelper.isDocFullAngleHalfAngle(document);
        boolean addNoSpaceForShift = styleHelper.isAddNoSpaceForShift(document);
        boolean notAllowTableCrossPage = styleHelper.isDocNotAllowTableCrossPage(document);
        boolean notUseHanging = styleHelper.isDocNotUseHanging(document);
        // notAllowTableCrossPage counts inverted, so BreakWrappedTables is written when tables may
        // cross pages.
        boolean addCompatibility = donotAddTabSets2List || snapToTableRow || underLineEndSpace || htmlParaAutoSpace ||
                notExactTableRowHeight || fullHalfAngle || addNoSpaceForShift || !notAllowTableCrossPage || notUseHanging;
        if (!addCompatibility) {
            return;
        }
        Branch branch = element.addElement(new QName("Compatibility", fileHelper.namespace));
        if (donotAddTabSets2List) {
            branch.addElement(new QName("NoTabHangIndent", fileHelper.namespace));
        }
        if (snapToTableRow) {
            branch.addElement(new QName("AlignTablesRowByRow", fileHelper.namespace));
        }
        if (underLineEndSpace) {
            branch.addElement(new QName("ULTrailSpace", fileHelper.namespace));
        }
        if (htmlParaAutoSpace) {
            branch.addElement(new QName("DoNotUseHTMLParagraphAutoSpacing", fileHelper.namespace));
        }
        if (notExactTableRowHeight) {
            branch.addElement(new QName("AdjustLineHeightInTable", fileHelper.namespace));
        }
        if (fullHalfAngle) {
            branch.addElement(new QName("BalanceSingleByteDoubleByteWidth", fileHelper.namespace));
        }
        if (addNoSpaceForShift) {
            branch.addElement(new QName("DoNotExpandShiftReturn", fileHelper.namespace));
        }
        if (!notAllowTableCrossPage) {
            branch.addElement(new QName("BreakWrappedTables", fileHelper.namespace));
        }
        if (notUseHanging) {
            branch.addElement(new QName("DontUseIndentAsNumberingTabStop", fileHelper.namespace));
        }
    }

    /**
     * Appends the start, end and name of each bookmark in the given row of table. One index refers
     * to the same bookmark in all three vectors. Null slots and types 7 and 8 are skipped. Both
     * positions are computed before any append, so an exception that is caught and logged leaves
     * the vectors equal in length.
     */
    private void collectBookmarks(int row, Vector<Long> vStarts, Vector<Long> vEnds, Vector<String> vNames)
    {
        Bookmark bookmark;
        int type;
        long start, end;
        try {
            int n = table.getColumnCount(row);
            // A row with no columns returns before its objects are read.
            if (n < 1) {
                return;
            }
            Object[] objects = table.getSingleRowObjectForFC(row);
            for (int i = 0; i < n; i++) {
                bookmark = (Bookmark) objects[i];
                if (bookmark == null) {
                    continue;
                }
                type = bookmark.getType();
                if (type == 7 || type == 8) {
                    continue;
                }
                start = document.getPosition(bookmark.getStart());
                end = document.getPosition(bookmark.getEnd());
                vStarts.addElement(start);
                vEnds.addElement(end);
                vNames.addElement(bookmark.getName());
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Writes one td with its attributes and style. It then writes the cell's content rows from
     * doors, then bookmarks on the td's parent.
     */
    private void writeTableCell(Element element, DoorsSheet doors, Worksheet sheet, int row, int col,
                                int lastRsp, int lastCsp,
                                DCellAttr currentCellAttr,
                                BasicRange cellRange,
                                float cellWidth, boolean useRelativeWidth,
                                boolean nestedTable, String sPaddings, DCellAttr lastCellAttr) throws Exception {
        Object[] objects2;
        Element tdElement = element.addElement("td");
        DefaultIValue styleValue = new DefaultIValue();//new for every cell
        styleValue.setQuoteStrategy(2);

        try {
            if (cellWidth > 0) {
                tdElement.addAttribute("width", Integer.toString(Math.round(Units.pixelScale * cellWidth)));
            }

            int width = sheet.getExtAttrIndex(row, col, 16265);
            // Integer.MAX_VALUE or a non-positive value means there is no width. An absolute width
            // is capped at 1584 pt. A relative width is capped at 100%; for example 50500 gives
            // style "50.5%" and attribute "51%".
            if (width != Integer.MAX_VALUE && width > 0) {
                if (!useRelativeWidth) {
                    width = BookmarkSupport.toMilliPoints(width);
                    width = (width > 1584 * 1000) ? 1584 * 1000 : width;
                    float ptw = width / 1000f;
                    styleValue.addAttribute("width", ptw + "pt");
                } else {
                    width = (width > 100 * 1000) ? 100 * 1000 : width;
                    float ptw = width / 1000f;
                    styleValue.addAttribute("width", ptw + "%");
                    tdElement.addAttribute("width", Math.round(ptw) + "%");
                }
            }

            // These are exclusive end bounds passed to writeCellBorders. For example, colspan 3 at
            // col 2 gives endCol 5, and a single cell gives col + 1.
            int endCol = col + 1;
            int endRow = row + 1;
            int rowSpan, colSpan;
            if (cellRange != null) {
                colSpan = cellRange.getColumnCount();
                if (colSpan > 1) {
                    tdElement.addAttribute("colspan", Integer.toString(colSpan));
                    endCol = col + colSpan;
                }
                rowSpan = cellRange.getRowCount();
                if (rowSpan > 1) {
                    tdElement.addAttribute("rowspan", Integer.toString(rowSpan));
                    endRow = row + rowSpan;
                }
            }

            // nowrap is added unless wrap is both set and on.
            if (!(currentCellAttr.setWrap && currentCellAttr.isWrap)) {
                tdElement.addAttribute("nowrap", "");
            }

            // Vertical alignment falls back to the previous cell's attribute, then to 0. 0 is top,
            // 1 is middle, and any other value is bottom.
            int vAlign = currentCellAttr.hasVerAlign ? currentCellAttr.verAlign :
                    (lastCellAttr != null && lastCellAttr.hasVerAlign ? lastCellAttr.verAlign :
                            0);
            String align = "top";
            if (vAlign == 1) {
                align = "middle";
            } else if (vAlign != 0) {
                align = "bottom";
            }
            tdElement.addAttribute("valign", align);

            writeFillBackground(styleValue, currentCellAttr);
            writeCellBorders(styleValue, currentCellAttr, lastCellAttr, col, row, lastCsp, lastRsp, doors, nestedTable, endCol, endRow);

            // padding comes from the cell indents unless the cell carries its own value
            int noParas = sheet.getExtAttrIndex(row, col, 16267);
            // Any nonzero value keeps the passed-in sPaddings. Zero rebuilds it in top, right,
            // bottom, left order, and a missing indent gives "0pt". For example, an indent of 2500
            // milli-points is written as "2.5pt".
            boolean donotRemovePadding = (noParas != 0);
            if (!donotRemovePadding) {
                StringBuffer sb = new StringBuffer();
                sPaddings = sb.append(currentCellAttr.hasTopIndent ? Float.toString(BookmarkSupport.toMilliPoints(currentCellAttr.topIndent) / 1000f) : "0").append("pt").append(" ")
                        .append(currentCellAttr.hasRightIndent ? Float.toString(BookmarkSupport.toMilliPoints(currentCellAttr.rightIndent) / 1000f) : "0").append("pt").append(" ")
                        .append(currentCellAttr.hasBottomIndent ? Float.toString(BookmarkSupport.toMilliPoints(currentCellAttr.bottomIndent) / 1000f) : "0").append("pt").append(" ")
                        .append(currentCellAttr.hasLeftIndent ? Float.toString(BookmarkSupport.toMilliPoints(currentCellAttr.leftIndent) / 1000f) : "0").append("pt").toString();
            }
            if (sPaddings != null && sPaddings.length() > 0) {
                styleValue.addAttribute("padding", sPaddings);
            }

            if (currentCellAttr.setFit && currentCellAttr.isFit) {
                styleValue.addAttribute("text-fit", "100%");
            }

            // Text direction falls back to the previous cell. Values 1 and 4 set layout-flow,
            // values 2 and 3 rotate by 90 and -90, and any other value writes nothing.
            if (currentCellAttr.hasTextDirection) {
                int tExt = currentCellAttr.textDirection;
                String name = "layout-flow", value = null;
                if (tExt == 1) {
                    value = "vertical-ideographic";
                } else if (tExt == 4) {
                    value = "horizontal-ideographic";
                } else if (tExt == 2) {
                    name = "mso-rotate";
                    value = "90";
                } else if (tExt == 3) {
                    name = "mso-rotate";
                    value = "-90";
                }
                if (value != null) {
                    styleValue.addAttribute(name, value);
                }
            } else if (lastCellAttr != null && lastCellAttr.hasTextDirection) {
                int tExt = lastCellAttr.textDirection;
                String name = "layout-flow", value = null;
                if (tExt == 1) {
                    value = "vertical-ideographic";
                } else if (tExt == 4) {
                    value = "horizontal-ideographic";
                } else if (tExt == 2) {
                    name = "mso-rotate";
                    value = "90";
                } else if (tExt == 3) {
                    name = "mso-rotate";
                    value = "-90";
                }
                if (value != null) {
                    styleValue.addAttribute(name, value);
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        } finally {
            // Runs even after a caught exception, so the td always gets a style attribute holding
            // whatever was added before the failure.
            CompoundAttribute attribute = new CompoundAttribute("style", styleValue);
            tdElement.add(attribute);
        }

        Object cell = TableUtils.getCellElement(sheet, row, col);
        // Content is written only for a merged-range cell and only when doors is non-null.
        if (cell instanceof BasicRange && doors != null) {
            BasicRange cellRange2 = (BasicRange) cell;
            int startRowInner = cellRange2.getStartRow();
            int endRowInner = startRowInner + cellRange2.getRowCount();
            int copyLen = 0;
            boolean nestedTable2 = false;
            for (int r2 = startRowInner; r2 < endRowInner; r2++) {
                objects2 = doors.getSingleRowObjectForFC(r2);
                copyLen = doors.getRowDataLength(r2);
                // A row whose first object is null ends the cell's content.
                if (objects2[0] == null) {
                    break;
                }
                // Only the last row gets lastOffset set before it is written. It is the paragraph
                // start plus the lengths of the following runs up to the first null.
                if (r2 == endRowInner - 1) {
                    ParagraphElement pTemp = (ParagraphElement) objects2[0];
                    lastOffset = pTemp.getStartOffset(document);
                    int len = objects2.length;
                    for (int ii = 1; ii < len; ii++)// add the lengths of the text runs that follow
                    {
                        Text attrTemp = (Text) objects2[ii];
                        if (attrTemp == null) {
                            break;
                        }
                        lastOffset += attrTemp.length();
                    }
                }

                if (TableUtils.isTableElement((Element2) objects2[0], document)) {// 嵌套表格
                    writeSheetHtml(tdElement, objects2, null);
                    // A nested table in the second-to-last row makes the last row's paragraph be
                    // written with the nested flag. For example, rows 10 to 13 with a table at row
                    // 12 flag row 13.
                    if (r2 == endRowInner - 2) {
                        nestedTable2 = true;
                    }
                } else {
                    writeParagraph(tdElement, objects2, copyLen, null, nestedTable2, true);
                }
                // Reset after every row, so earlier rows always see -1.
                lastOffset = -1;
            }

            // Bookmarks go on the td's parent, after all of the cell's content.
            writeBookmarks(tdElement.getParent());
        }
    }

    protected boolean trackChanges;
    private IntList attrCacheE;
    private IntList attrCacheH;
    private Vector<ShapeObject> annotations;
    private Vector<Long> cellPositions;
    private DoorsSheet table;
    private ArrayList<Long> commentDates;
    private Vector<Long> bookmarkEnds4;
    private Vector<Long> bookmarkStarts3;
    private Vector<Long> bookmarkEnds2;
    private Vector<Long> fieldPositions2;
    private HashMap<Integer, String> commentLabels;
    private boolean stateFlag;
    private boolean closed;
    /**
     * -1 means no end offset is pending for the row being written.
     */
    private long lastOffset = -1;
}
