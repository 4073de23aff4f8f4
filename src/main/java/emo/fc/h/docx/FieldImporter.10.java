package emo.fc.h.docx;

import emo.fc.h.docx.AttrDefaults;
import app.convert.BuildPolicy;
import doc.model.api.Element2;
import emo.commonkit.ColorUtil;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.fc.rtf.StyleState;
import emo.fc.f.writer.FieldChars;
import emo.fc.ParagraphProperties;
import emo.fc.html.HtmlUtils;
import emo.fc.CellState;
import emo.fc.LayoutEngine;
import emo.fc.image.CellAttrUtil;
import emo.fc.h.effect.DrawingConverter;
import emo.frame.shape.FcShapeLayout;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.Sheet;
import emo.table.model.FTModel;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * Imports DOCX table properties and cell margins and resolves bookmark bounds. State in the fields
 * carries from one call to the next.
 */
public class FieldImporter implements BuildPolicy {

    private CellBorderSet borders;
    private EditDispatcher attrIndexer;
    private int anchorIndex;

    private Sheet sheet;
    private DoorsSheet auxSheet;
    private DrawingConverter altContentState;

    protected DoorsSheet bodyStream;
    protected WPDocument document;
    protected WPStyleManager attrBuilder;
    private DCellAttr cellAttr;

    private DocumentThread loaderThread;
    private int buildPosition;

    protected CellHelper helper;
    private boolean buildDone;

    protected LayoutEngine editView;

    protected StyleState attrHolder = new StyleState();
    private IntObjectMap borderList = new IntObjectMap(12);

    private boolean firstRowFlag = false;
    private boolean lastRowFlag = false;

    protected CellState cellPadding = new CellState();

    private Hashtable<String, Long> bookmarkStarts = new Hashtable<String, Long>();
    private Hashtable<String, Long> bookmarkEnds = new Hashtable<String, Long>();
    /**
     * keyList and intArrayList must stay parallel: entry i of intArrayList holds the index pair
     * for key i.
     */
    private Vector<String> keyList = new Vector<String>();
    private Vector<int[]> intArrayList = new Vector<int[]>();

    private boolean[] flags = new boolean[7];
    private Vector<String> pendingNames = new Vector<String>();

    protected int defaultLevel = 111;
    protected int bodyIndex = 111;
    protected long defaultBits = 3458764513820540928L;

    private ParagraphProperties fieldState = new ParagraphProperties();

    private boolean optionFlag;

    /**
     * Reads the children of a tblPr element into the (203, n) slots of auxSheet, the paragraph
     * attributes in attrSet and the style look array. Returns a floating-table model only when
     * tblpPr is present, otherwise null.
     */
    private FTModel parseTableProps(Element tblPr, ESimpleAttributeSet attrSet) {
        int styleId_ = -1;
        FTModel albumPageIM = null;
        boolean bOverlay = false;
        boolean firstCol = false;
        boolean lastCol = false;
        try {
            List nodes = tblPr.content();
            // Without children there is no floating model to return, but the finally block still
            // runs.
            if(nodes == null) {
                return albumPageIM;
            }
            int size = nodes.size();
            int type;
            for(int i = 0; i < size; i++) {
                Node node = (Node)nodes.get(i);
                type = node.getNodeType();
                // Node type 1 is an element; text and comment nodes between properties are
                // skipped.
                if(type!=1) {
                    continue;
                }
                String name = node.getName();
                Element curElement = (Element)node;
                if("tblStyle".equalsIgnoreCase(name)) {
                    String styleId = curElement.attributeValue("val");
                    if(!HtmlUtils.isNotEmpty(styleId)) {
                        continue;
                    }
                    // type is reused to hold the hash of the style id, which keys borderList.
                    // borders is overwritten even when no set is found, and is then null.
                    type = styleId.hashCode();
                    styleId_ = getCachedInt(type);
                    CellBorderSet bs = (CellBorderSet)borderList.get(type);
                    borders = bs;
                    if(bs != null) {
                        applyCellAttrs(bs.cellAttrs, attrSet);
                    }
                    continue;
                }
                if("tblLook".equalsIgnoreCase(name)) {
                    String val = curElement.attributeValue("val");
                    if(!HtmlUtils.isNotEmpty(val)) {
                        continue;
                    }
                    // the look value is a hex bit mask
                    val = "0x" + val;
                    // For example, "04A0" parses to 0x4A0. That has 0x20 and 0x80 set but not 0x40
                    // or 0x100, so only first row and first column are on.
                    type = CellAttrUtil.parseInt(val, 0);
                    firstRowFlag = (type & 0x20) != 0;
                    lastRowFlag = (type & 0x40) != 0;
                    firstCol = (type & 0x80) != 0;
                    lastCol = (type & 0x100) != 0;
                    continue;
                }
                // dxa widths are clamped to 0..31680, then scaled by 50 (9000 gives 450000). pct
                // widths are clamped to 0..30000, then scaled by 20 (5000 gives 100000). Both
                // write (203, 5). pct also sets (203, 8) to 1 even when w is missing.
                if("tblW".equalsIgnoreCase(name)) {
                    String val = curElement.attributeValue("type");
                    if(HtmlUtils.isNotEmpty(val)) {
                        if("dxa".equalsIgnoreCase(val)) {
                            String val_ = curElement.attributeValue("w");
                            if(HtmlUtils.isNotEmpty(val_)) {
                                int b_ = NumberUtil2.parseInt(val_, 0);
                                int m_ = 31680;
                                if(b_<=31680) {
                                    m_ = b_<0 ? 0 : b_;
                                }
                                auxSheet.setCellObjectForFC(203, 5, Integer.valueOf(m_ * 50));
                            }
                        }
                        else if("pct".equalsIgnoreCase(val)) {
                            auxSheet.setCellObjectForFC(203, 8, Integer.valueOf(1));
                            String val_ = curElement.attributeValue("w");
                            if(HtmlUtils.isNotEmpty(val_)) {
                                int ww = NumberUtil2.parseInt(val_, 0);
                                if(ww>30000) {
                                    ww = 30000;
                                }
                                else if(ww<0) {
                                    ww = 0;
                                }
                                auxSheet.setCellObjectForFC(203, 5, Integer.valueOf(ww * 20));
                            }
                        }
                    }
                    continue;
                }
                // Only left, center and right are mapped. Each sets the table alignment (203, 9)
                // and the paragraph alignment to the same code, and any other value leaves both
                // unchanged.
                if("jc".equalsIgnoreCase(name)) {
                    String val = curElement.attributeValue("val");
                    if(!HtmlUtils.isNotEmpty(val)) {
                        continue;
                    }
                    if("left".equalsIgnoreCase(val)) {
                        type = 0;
                        auxSheet.setCellObjectForFC(203, 9, Integer.valueOf(type));
                        attrBuilder.setParaAlignType(attrSet, type);
                        continue;
                    }
                    if("center".equalsIgnoreCase(val)) {
                        type = 1;
                        auxSheet.setCellObjectForFC(203, 9, Integer.valueOf(type));
                        attrBuilder.setParaAlignType(attrSet, type);
                        continue;
                    }
                    if("right".equalsIgnoreCase(val)) {
                        type = 2;
                        auxSheet.setCellObjectForFC(203, 9, Integer.valueOf(type));
                        attrBuilder.setParaAlignType(attrSet, type);
                        continue;
                    }
                    continue;
                }
                if("tblInd".equalsIgnoreCase(name)) {
                    String val = curElement.attributeValue("type");
                    if(HtmlUtils.isNotEmpty(val) && "dxa".equalsIgnoreCase(val)) {
                        String val_ = curElement.attributeValue("w");
                        if(HtmlUtils.isNotEmpty(val_)) {
                            int ww = NumberUtil2.parseInt(val_, 0);
                            type = helper.clamp(ww, 21600);
                            auxSheet.setCellObjectForFC(203, 10, Integer.valueOf(type * 50));
                        }
                    }
                    continue;
                }
                if("tblBorders".equalsIgnoreCase(name)) {
                    parseTableBorders(curElement, false);
                    continue;
                }
                // A positive spacing is clamped to 31680 and scaled by 100, so 20 gives 2000. Zero
                // is stored as -1, and a negative value writes nothing.
                if("tblCellSpacing".equalsIgnoreCase(name)) {
                    String val = curElement.attributeValue("type");
                    if(HtmlUtils.isNotEmpty(val) && "dxa".equalsIgnoreCase(val)) {
                        String val_ = curElement.attributeValue("w");
                        if(HtmlUtils.isNotEmpty(val_)) {
                            int b = NumberUtil2.parseInt(val_, 0);
                            if(b>0) {
                                if(b > 31680) {
                                    b = 31680;
                                }
                                auxSheet.setCellObjectForFC(203, 0, Integer.valueOf(b * 100));
                            }
                            else if(b==0) {
                                auxSheet.setCellObjectForFC(203, 0, Integer.valueOf(-1));
                            }
                        }
                    }
                    continue;
                }
                if("tblCellMar".equalsIgnoreCase(name)) {
                    parseTableWidths(curElement);
                    continue;
                }
                // Only "fixed" writes (203, 6); any other layout leaves the earlier value in
                // place.
                if("tblLayout".equalsIgnoreCase(name)) {
                    String val = curElement.attributeValue("type");
                    if(HtmlUtils.isNotEmpty(val)) {
                        if("fixed".equalsIgnoreCase(val)) {
                            auxSheet.setCellObjectForFC(203, 6, Integer.valueOf(0));
                        }
                    }
                    continue;
                }
                if("bidiVisual".equalsIgnoreCase(name)) {
                    attrBuilder.setDirection(attrSet, 1);
                    continue;
                }
                if("tblpPr".equalsIgnoreCase(name)) {
                    // floating table: positioned relative to its anchors
                    albumPageIM = new FTModel();
                    auxSheet.setCellObjectForFC(203, 11, Integer.valueOf(1));

                    attrBuilder.setNeedRaoPai(attrSet,true);
                    albumPageIM.setLayoutType((byte) 0);
                    albumPageIM.setHorAlignTo((byte) 2);
                    albumPageIM.setMovedByText(false);
                    albumPageIM.setHorAlignType((byte) 0);
                    albumPageIM.setVerAlignTo((byte) 0);
                    // Each distance from text is clamped to 0..31680 before scaling by
                    // FieldChars.SCALE.
                    String leftFT = curElement.attributeValue("leftFromText");
                    if(HtmlUtils.isNotEmpty(leftFT)) {
                        int left = NumberUtil2.parseInt(leftFT, 0);
                        if(left > 31680) {
                            left = 31680;
                        }
                        else if(left < 0) {
                            left = 0;
                        }
                        albumPageIM.setLevelLeft(left * FieldChars.SCALE);
                    }
                    String rightFT = curElement.attributeValue("rightFromText");
                    if(HtmlUtils.isNotEmpty(rightFT)) {
                        int right = NumberUtil2.parseInt(rightFT, 0);
                        if(right > 31680) {
                            right = 31680;
                        }
                        else if(right < 0) {
                            right = 0;
                        }
                        albumPageIM.setLevelRight(right * FieldChars.SCALE);
                    }
                    String topFT = curElement.attributeValue("topFromText");
                    if(HtmlUtils.isNotEmpty(topFT)) {
                        int top = NumberUtil2.parseInt(topFT, 0);
                        if(top > 31680) {
                            top = 31680;
                        }
                        else if(top < 0) {
                            top = 0;
                        }
                        albumPageIM.setLevelUp(top * FieldChars.SCALE);
                    }
                    String bottomFT = curElement.attributeValue("bottomFromText");
                    if(HtmlUtils.isNotEmpty(bottomFT)) {
                        int bottom = NumberUtil2.parseInt(bottomFT, 0);
                        if(bottom > 31680) {
                            bottom = 31680;
                        }
                        else if(bottom < 0) {
                            bottom = 0;
                        }
                        albumPageIM.setLevelDown(bottom * FieldChars.SCALE);
                    }
                    // Values other than margin and page keep the default of 2.
                    String hAbtTo = curElement.attributeValue("horzAnchor");
                    if(HtmlUtils.isNotEmpty(hAbtTo)) {
                        if("margin".equalsIgnoreCase(hAbtTo)) {
                            albumPageIM.setHorAlignTo((byte) 0);
                        }
                        else if("page".equalsIgnoreCase(hAbtTo)) {
                            albumPageIM.setHorAlignTo((byte) 1);
                        }
                    }
                    // Same rule as tblpY: a tblpXSpec replaces the -1 align type, and the stored
                    // offset is one less than the parsed value, so 1441 gives 1440 *
                    // FieldChars.SCALE.
                    String tblpX = curElement.attributeValue("tblpX");
                    if(HtmlUtils.isNotEmpty(tblpX)) {
                        int x = NumberUtil2.parseInt(tblpX, 0);
                        x = helper.clamp(x, 31680);
                        albumPageIM.setX((x - 1) * FieldChars.SCALE);
                        albumPageIM.setHorAlignType((byte) -1);
                    }
                    // left, right and center also set the table and paragraph alignment, as jc
                    // does; inside and outside change only the model.
                    String tblpXSpec = curElement.attributeValue("tblpXSpec");
                    if(HtmlUtils.isNotEmpty(tblpXSpec)) {
                        if("left".equalsIgnoreCase(tblpXSpec)) {
                            albumPageIM.setHorAlignType((byte) 0);
                            auxSheet.setCellObjectForFC(203, 9, Integer.valueOf(0));
                            attrBuilder.setParaAlignType(attrSet, 0);
                        }
                        else if("right".equalsIgnoreCase(tblpXSpec)) {
                            albumPageIM.setHorAlignType((byte) 2);
                            auxSheet.setCellObjectForFC(203, 9, Integer.valueOf(2));
                            attrBuilder.setParaAlignType(attrSet, 2);
                        }
                        else if("center".equalsIgnoreCase(tblpXSpec)) {
                            albumPageIM.setHorAlignType((byte) 1);
                            auxSheet.setCellObjectForFC(203, 9, Integer.valueOf(1));
                            attrBuilder.setParaAlignType(attrSet, 1);
                        }
                        else if("inside".equalsIgnoreCase(tblpXSpec)) {
                            albumPageIM.setHorAlignType((byte) 3);
                        }
                        else if("outside".equalsIgnoreCase(tblpXSpec)) {
                            albumPageIM.setHorAlignType((byte) 4);
                        }
                    }
                    // "text" also makes the table move with text; any other value keeps the
                    // default of 0.
                    String vertAbtTo = curElement.attributeValue("vertAnchor");
                    if(HtmlUtils.isNotEmpty(vertAbtTo)) {
                        if("page".equalsIgnoreCase(vertAbtTo)) {
                            albumPageIM.setVerAlignTo((byte) 1);
                        }
                        else if("text".equalsIgnoreCase(vertAbtTo)) {
                            albumPageIM.setVerAlignTo((byte) 2);
                            albumPageIM.setMovedByText(true);
                        }
                    }
                    // tblpY is read before tblpYSpec, so a named spec replaces the -1 align type
                    // set here; for example, tblpY="721" gives setY(720 * FieldChars.SCALE), if
                    // helper.clamp leaves 721 as it is.
                    String tblpY = curElement.attributeValue("tblpY");
                    if(HtmlUtils.isNotEmpty(tblpY)) {
                        int y = NumberUtil2.parseInt(tblpY, 0);
                        y = helper.clamp(y, 31680);
                        albumPageIM.setY((y - 1) * FieldChars.SCALE);
                        albumPageIM.setVerAlignType((byte) -1);
                    }
                    String tblpYSpec = curElement.attributeValue("tblpYSpec");
                    if(HtmlUtils.isNotEmpty(tblpYSpec)) {
                        if("top".equalsIgnoreCase(tblpYSpec)) {
                            albumPageIM.setVerAlignType((byte) 0);
                        }
                        else if("bottom".equalsIgnoreCase(tblpYSpec)) {
                            albumPageIM.setVerAlignType((byte) 2);
                        }
                        else if("center".equalsIgnoreCase(tblpYSpec)) {
                            albumPageIM.setVerAlignType((byte) 1);
                        }
                        else if("inside".equalsIgnoreCase(tblpYSpec)) {
                            albumPageIM.setVerAlignType((byte) 3);
                        }
                        else if("outside".equalsIgnoreCase(tblpYSpec)) {
                            albumPageIM.setVerAlignType((byte) 4);
                        }
                    }
                    continue;
                }
                // bOverlay true means overlap is forbidden. It is applied after the loop, so it
                // reaches the model whether tblOverlap comes before or after tblpPr.
                if("tblOverlap".equalsIgnoreCase(name)) {
                    String val = curElement.attributeValue("val");
                    if(HtmlUtils.isNotEmpty(val) && "never".equalsIgnoreCase(val)) {
                        bOverlay = true;
                    }
                    continue;
                }
            }
            if(albumPageIM!=null) {
                albumPageIM.setAllowOverlap(!bOverlay);
            }
            // Written only when the style id resolved to a non-negative value. Slots 1 to 4 are 2
            // for first row, last row, first column and last column when that tblLook bit is set,
            // and 0 otherwise.
            if(styleId_>=0) {
                int[] temp = new int[5];
                temp[0] = styleId_;
                if(firstRowFlag) {
                    temp[1] = 2;
                }
                if(lastRowFlag) {
                    temp[2] = 2;
                }
                if(firstCol) {
                    temp[3] = 2;
                }
                if(lastCol) {
                    temp[4] = 2;
                }

                auxSheet.setCellObjectForFC(203, 7, temp);
            }
            return albumPageIM;
        }
        catch (Exception e) {
            // The model may be only partly filled when an exception is logged; it is returned as
            // it is.
            FcShapeLayout.logException(e);
            return albumPageIM;
        }
        finally {
            // Runs on every exit, including the early null return and a logged exception, so the
            // sheet always takes the attribute index of cellAttr as it stands after this pass.
            int index = attrIndexer.getAttrIndex(cellAttr);
            sheet.setAttrIndex(index);
        }
    }

    /**
     * Makes a new run whose attributes are based on style 31 when flag is set, or 32 otherwise.
     * Builds a default or body element for the level span around advance() and places it at n, m
     * in bodyStream.
     */
    private void applyRange(boolean flag, int n, int m) {
        ESimpleAttributeSet sas = new ESimpleAttributeSet(AttrDefaults.emptyShorts);
        attrBuilder.setBasedStyle(sas, attrBuilder.getStyleIndexByID(flag ? 31 : 32));
        // attrHolder is replaced by a new run before its attributes are set, so the previous
        // holder is no longer referenced here.
        attrHolder = createEmptyRun();
        attrHolder.attributes = sas;
        Element2 currentEl = null;

        // the range runs from the level before advance() to the level after it
        if(flag) {
            int i = defaultLevel;
            advance();
            currentEl = TextUtils2.createDefaultElement(document, i, defaultLevel);
        }
        else {
            int i = bodyIndex;
            advance();
            currentEl = TextUtils2.createBodyElement(document, i, bodyIndex);
        }
        setCellObject(currentEl, n, m, bodyStream);
    }

    /**
     * Stores one dxa cell margin into cellAttr and returns whether all margins so far still equal
     * the table-level values. A missing or non-dxa type, or a missing w, leaves cellAttr untouched
     * and returns flag unchanged. An index outside 0..3 sets nothing.
     */
    private boolean updateCellIndent(Element element, int index, boolean flag) {
        String type = element.attributeValue("type");
        if(!HtmlUtils.isNotEmpty(type) || !"dxa".equalsIgnoreCase(type)) {
            return flag;
        }
        String w = element.attributeValue("w");
        if(HtmlUtils.isNotEmpty(w)) {
            int m = NumberUtil2.parseInt(w, 0);
            if(m > 31680) {
                m = 31680;
            }
            else if(m < 0) {
                m = 0;
            }
            // Clamped to 0..31680, then scaled by 50; for example, 108 gives 5400.
            int value = m * 50;
            // The slot compared does not follow index order: top checks (203, 1), left (203, 3),
            // bottom (203, 2) and right (203, 4). Once flag is false it stays false.
            if(index==0) {
                cellAttr.hasTopIndent = true;
                cellAttr.topIndent = value;
                if(flag) {
                    flag = ColorUtil.valueOf(value).equals(auxSheet.getCellObjectForFC(203, 1))?true:false;
                }
            }
            else if(index == 1) {
                cellAttr.hasLeftIndent = true;
                cellAttr.leftIndent = value;
                if(flag) {
                    flag = ColorUtil.valueOf(value).equals(auxSheet.getCellObjectForFC(203, 3))?true:false;
                }
            }
            else if(index == 2) {
                cellAttr.hasBottomIndent = true;
                cellAttr.bottomIndent = value;
                if(flag) {
                    flag = ColorUtil.valueOf(value).equals(auxSheet.getCellObjectForFC(203, 2))?true:false;
                }
            }
            else if(index == 3) {
                cellAttr.hasRightIndent = true;
                cellAttr.rightIndent = value;
                if(flag) {
                    flag = ColorUtil.valueOf(value).equals(auxSheet.getCellObjectForFC(203, 4))?true:false;
                }
            }
        }
        return flag;
    }

    /**
     * For each key that has both a start and an end, moves the end and then the start to positions
     * taken from the matching vectors. The index pair comes from the same position in
     * intArrayList.
     */
    private void resolveKeyBounds(Vector<Vector<Long>> bookmarkVecs) {
        try {
            int n = keyList.size();
            if(n>0) {
                for(int i=0; i<n; i++) {
                    String name = keyList.elementAt(i);
                    if(bookmarkStarts.containsKey(name) && bookmarkEnds.containsKey(name)) {
                        long start = bookmarkStarts.get(name);
                        long end = bookmarkEnds.get(name);
                        int[] arr = intArrayList.elementAt(i);

                        // the start is only moved once a matching end has been found
                        boolean endFlag = false;
                        int m = bookmarkVecs.size();
                        for(int j=0; j<m; j++) {
                            Vector<Long> v = bookmarkVecs.elementAt(j);
                            int k = v.size();
                            // A vector matches the end when it has at least three entries and its
                            // last entry equals the end. The new end is the entry after arr[1],
                            // and only the first match is used.
                            if(k>=3 && end == v.elementAt(k-1).longValue() && arr[1]+1 < k) {
                                long temp = v.elementAt(arr[1] + 1);
                                bookmarkEnds.put(name,temp);

                                endFlag = true;
                                break;
                            }
                        }
                        if(endFlag) {
                            int m_ = bookmarkVecs.size();
                            for(int i1=0; i1<m_; i1++) {
                                Vector<Long> v = bookmarkVecs.elementAt(i1);
                                int k = v.size();
                                // The start becomes entry arr[0] of the first vector with at least
                                // three entries whose first entry equals the start.
                                if(k>=3 && start == v.elementAt(0).longValue()) {

                                    if(arr[0] < k) {
                                        long temp = v.elementAt(arr[0]);
                                        bookmarkStarts.put(name,temp);

                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Pending keys are kept while anchorIndex is above 1, so later calls revisit them.
                if(anchorIndex <=1) {
                    keyList.clear();
                    intArrayList.clear();
                }
            }
        } catch (Exception e) {
            // Positions already updated before an exception stay updated.
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Returns true only if every dxa side present matches the table-level value, so an element
     * with no children, or with only non-dxa sides, returns true. Children other than top, left,
     * bottom and right are ignored.
     */
    private boolean parseCellMargins(Element element) {
        boolean flag = true;
        List nodes = element.content();
        if(nodes!=null) {
            int size = nodes.size();
            for(int i=0; i<size; i++) {
                Node node = (Node) nodes.get(i);
                int type = node.getNodeType();
                if(type!=1) {
                    continue;
                }
                String name = node.getName();
                Element curElement = (Element) node;
                if("top".equalsIgnoreCase(name)) {
                    flag = updateCellIndent(curElement, 0, flag);
                }
                else if("left".equalsIgnoreCase(name)) {
                    flag = updateCellIndent(curElement, 1, flag);
                }
                else if("bottom".equalsIgnoreCase(name)) {
                    flag = updateCellIndent(curElement, 2, flag);
                }
                else if("right".equalsIgnoreCase(name)) {
                    flag = updateCellIndent(curElement, 3, flag);
                }
            }
        }
        return flag;
    }

}
