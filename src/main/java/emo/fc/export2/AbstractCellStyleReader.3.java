package emo.fc.export2;

import com.android.java.awt.Color;
import app.solid.ListLevel;
import emo.commonkit.ClassFactory;
import emo.commonkit.ColorUtil;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.fc.export.ExportConstants;
import emo.fc.export.ValueParser;
import emo.fc.export2.DrawingModel;
import emo.fc.LayoutEngine;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.model.WPAttributeUtil;
import emo.wp.model.WPStyleManager;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

import static emo.fc.html.HtmlUtils.isNotEmpty;

public abstract class AbstractCellStyleReader {

    private LayoutEngine borderSpec = new LayoutEngine(9);
    private DCellAttr cellAttr;                                // 当前处理的单元格属性
    private Vector<Boolean> flags;
    protected CellAttrSource attrPool;
    private IntList blockMarks;
    private IntList colIndexStack;
    protected Vector<String> names;
    private Worksheet styleSheet;
    private int lastIndex;
    private IntList columnSpanMarks;                                  // <单元格合并>


    private Vector<BasicRange> ranges;
    private Vector<Worksheet> cellList;
    protected IntList partBreakLine;
    private IntList attrSink;
    protected Hashtable<String, Long> firstPositions = new Hashtable<String, Long>();
    private float scale;

    private Hashtable<String, Long> bookmarkBegins = new Hashtable<String, Long>();
    private Vector<Long> linkStarts;
    private DoorsSheet doorsSheet;
    private HashMap<String, Long> bookmarkPositions;
    protected Hashtable<String, Integer> nameIndex;
    private Hashtable<Integer, String> columnNames;
    private HashMap<ListLevel, String> fieldNameMap;
    private HashMap<String, Integer> keyIndexMap;
    public double scaleFactor = 1;
    public DrawingModel drawingModel;
    public ShapeFactory shape;
    private Hashtable<String, Integer> typeIndex;
    protected WPStyleManager styleManager;
    /**
     * 格式化单元格属性
     */
    private void applyCellAttrs(Element el, int startRow, int startCol) {

        if (cellAttr == null)
            cellAttr = new DCellAttr();
        else
            cellAttr.clear();

        BasicRange rg = null;

        int endRow = startRow + 1, endCol = startCol + 1;//保持单个单元格初始是被一个合并单元格包住

        try {
            List chs = el.elements();
            if (chs == null) return;

            Element d;
            String t, v;
            for (int i = 0, size = chs.size(); i < size; i++) {
                d = (Element) chs.get(i);
                if (d == null) continue;

                t = d.getName();
                if ("\u5bbd\u5ea6_41A1".equals(t)) {
                    String str = d.attributeValue("\u7edd\u5bf9\u503c_41A2");

                    if (isNotEmpty(str)) {
                        float fw = (float) (ValueParser.parseFloat(str, 0) * scaleFactor);
                        if (!(fw >= 0 && fw <= 22 * 72)) //最大宽度为22英寸
                            continue;
                        flags.setElementAt(Boolean.TRUE, lastIndex - 1);
                        styleSheet.setExtAttrIndex(startRow, startCol, 16265, Math.round(fw * 1000));

                        continue;
                    }

                    str = d.attributeValue("\u76f8\u5bf9\u503c_41A3");

                    if (isNotEmpty(str)) {
                        float fw = ValueParser.parseFloat(str, 0);

                        if (!(fw >= 0 && fw <= 100)) // 最大宽度为100%
                            continue;

                        if (doorsSheet.getCellObjectForFC(203, 12) == null)
                            doorsSheet.setCellObjectForFC(203, 12, ColorUtil.valueOf(1));

                        styleSheet.setExtAttrIndex(startRow, startCol, 16265, Math.round(fw * 1000));
                    }

                } else if ("\u5355\u5143\u683c\u8fb9\u8ddd_41A4".equals(t)) {

                    boolean flag = true;
                    v = d.attributeValue("\u5de6_C608");
                    if (isNotEmpty(v)) {
                        float fw = (float) (ValueParser.parseFloat(v, 5.4f) * scaleFactor);
                        if (fw >= 0 && fw <= 22 * 72) { //最大宽度为22英寸
                            int len = Math.round(fw * 1000);
                            cellAttr.hasLeftIndent = true;
                            cellAttr.leftIndent = len;

                            if (!ColorUtil.valueOf(len).equals(doorsSheet.getCellObjectForFC(203, 3)))
                                flag = false;
                        }
                    }

                    v = d.attributeValue("\u4e0a_C609");
                    if (isNotEmpty(v)) {
                        float fw = (float) (ValueParser.parseFloat(v, 0) * scaleFactor);
                        if (fw >= 0 && fw <= 22 * 72) { //最大宽度为22英寸
                            int len = Math.round(fw * 1000);
                            cellAttr.hasTopIndent = true;
                            cellAttr.topIndent = len;

                            if (flag && !ColorUtil.valueOf(len).equals(doorsSheet.getCellObjectForFC(203, 1)))
                                flag = false;
                        }
                    }

                    v = d.attributeValue("\u53f3_C60A");
                    if (isNotEmpty(v)) {
                        float fw = (float) (ValueParser.parseFloat(v, 5.4f) * scaleFactor);
                        if (fw >= 0 && fw <= 22 * 72) { //最大宽度为22英寸
                            int len = Math.round(fw * 1000);
                            cellAttr.hasRightIndent = true;
                            cellAttr.rightIndent = len;

                            if (flag && !ColorUtil.valueOf(len).equals(doorsSheet.getCellObjectForFC(203, 4)))
                                flag = false;
                        }
                    }

                    v = d.attributeValue("\u4e0b_C60B");
                    if (isNotEmpty(v)) {
                        float fw = (float) (ValueParser.parseFloat(v, 0) * scaleFactor);
                        if (fw >= 0 && fw <= 22 * 72) { //最大宽度为22英寸
                            int len = Math.round(fw * 1000);
                            cellAttr.hasBottomIndent = true;
                            cellAttr.bottomIndent = len;

                            if (flag && !ColorUtil.valueOf(len).equals(doorsSheet.getCellObjectForFC(203, 2)))
                                flag = false;
                        }
                    }

                    styleSheet.setExtAttrIndex(startRow, startCol, 16267, flag ? 1 : 0);

                } else if ("\u8fb9\u6846_4133".equals(t)) {

                    parseBorders(d);

                } else if ("\u586b\u5145_4134".equals(t)) {
                    parseFillElement(d);
                } else if ("\u5782\u76f4\u5bf9\u9f50\u65b9\u5f0f_41A5".equals(t)) {

                    v = d.getText();

                    if (isNotEmpty(v)) {
                        int align = ValueParser.indexOf(ExportConstants.verticalAligns, v);
                        if (align >= 0 && align < 3) {
                            cellAttr.hasVerAlign = true;
                            cellAttr.verAlign = align;
                        }
                    }

                } else if ("\u8de8\u884c_41A6".equals(t)) {
                    v = d.getText();
                    if (isNotEmpty(v)) {// 判断是否有文本内容
                        int n = ValueParser.parseInt(v, 0);
                        if (n > 1) {

                            if (rg == null) {
                                rg = new BasicRange();
                                rg.setStartColumn(startCol);
                                rg.setEndColumn(endCol - 1);
                            }

                            rg.setStartRow(startRow);
                            endRow = startRow + n;
                            rg.setEndRow(endRow - 1);
                        }
                    }
                } else if ("\u8de8\u5217_41A7".equals(t)) {
                    v = d.getText();
                    if (isNotEmpty(v)) {
                        int n = ValueParser.parseInt(v, 0);
                        if (n > 1) {

                            if (rg == null) {
                                rg = new BasicRange();
                                rg.setStartRow(startRow);
                                rg.setEndRow(endRow - 1);
                            }

                            rg.setStartColumn(startCol);
                            endCol = startCol + n;
                            rg.setEndColumn(endCol - 1);
                            columnSpanMarks.add(endCol);
                        }
                    }

                } else if ("\u662f\u5426\u81ea\u52a8\u6362\u884c_41A8".equals(t)) {

                    v = d.getText();
                    if (isNotEmpty(v)) {
                        cellAttr.setWrap = true;
                        cellAttr.isWrap = ValueParser.parseBoolean(v);
                    }

                } else if ("\u662f\u5426\u9002\u5e94\u6587\u5b57_41A9".equals(t)) {

                    v = d.getText();
                    if (isNotEmpty(v)) {
                        cellAttr.setFit = true;
                        cellAttr.isFit = ValueParser.parseBoolean(v);
                    }

                } else if ("\u6587\u5b57\u6392\u5217\u65b9\u5411_41AA".equals(t)) {

                    v = d.getText();
                    if (isNotEmpty(v)) {
                        int align = ValueParser.indexOf(ExportConstants.textDirections, v);
                        if (align >= 0 && align < 5) {

                            cellAttr.hasTextDirection = true;
                            cellAttr.textDirection = align;
                        }
                    }
                }

            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        } finally {
            //处理合并
            if (rg != null) {
                cellAttr.setMerge = true;
                cellAttr.isMerge = true;

                ranges.add(rg);
            }

            int ind = 0;
            if (!flags.lastElement() && endCol <= blockMarks.size()) {

                for (int col = startCol; col < endCol; col++) {
                    ind += colIndexStack.get(col);
                }

                if (ind > 0) {
                    styleSheet.setExtAttrIndex(startRow, startCol, 16265, ind);
                }

            }

            ind = attrPool.getAttrIndex(cellAttr);
            for (int col = startCol; col < endCol; col++) {

                for (int row = startRow; row < endRow; row++) {

                    CellModel cell = styleSheet.getCell(row, col);
                    if (cell == null) {
                        cell = (CellModel) ClassFactory.newInstance("emo.ss1.Cell");
                    }

                    styleSheet.setCell(row, col, cell.setAttrIndex(ind), 1024);
                }

            }
            columnSpanMarks.add(endCol);

        }

    }


    /**
     * 返回图案的前景色和背景色
     */
    private short[] readPatternColors(Element el) {

        List es = el.elements();
        if (es != null && es.size() == 1) {

            Element d = (Element) es.get(0);
            if (d == null) return null;
            borderSpec.reset();
            String s = d.getName();
            if ("\u56fe\u6848_800A".equals(s)) {
                int ptn = ValueParser.parsePatternType(d.attributeValue("\u7c7b\u578b_8008"));
                s = d.attributeValue("\u524d\u666f\u8272_800B");
                if (isNotEmpty(s)) {
                    borderSpec.setForeColor(ValueParser.parseColor(s));
                    if (ptn == 0) ptn = 1;
                }

                s = d.attributeValue("\u80cc\u666f\u8272_800C");
                if (isNotEmpty(s)) {
                    borderSpec.setBackColor(ValueParser.parseColor(s));
                }
                borderSpec.setPattern(ptn);

            } else if ("\u989c\u8272_8004".equals(s)) {
                s = d.getText();
                if (isNotEmpty(s)) {
                    borderSpec.setPattern(0);
                    borderSpec.setForeColor(null);
                    borderSpec.setBackColor(ValueParser.parseColor(s));
                }
            }

            return borderSpec.getAttrs();
        }

        return null;

    }



    /**
     * 读取边框线
     */
    private void readBorderLine(Element el, int dir) {

        int type = 0;

        String s = el.attributeValue("\u7ebf\u578b_C60D");

        if (isNotEmpty(s)) {
            if ("none".equals(s))
                type = -2;
            else
                type = ValueParser.parseLineType(s, el.attributeValue("\u865a\u5b9e_C60E"));
        }

        float w = 0.25f;
        s = el.attributeValue("\u5bbd\u5ea6_C60F");
        if (isNotEmpty(s)) {
            w = (float) (ValueParser.parseFloat(s, 0) * scaleFactor);
            if (w <= 0) w = 0.25f;
        }

        Color c = null;
        s = el.attributeValue("\u989c\u8272_C611");
        if (isNotEmpty(s)) {
            c = ValueParser.parseColor(s);
        }


        if (dir == 0) {
            cellAttr.hasLeftB = true;
            cellAttr.lbType = type;
            cellAttr.lbWidth = w;
            cellAttr.lbColor = c;
        } else if (dir == 1) {
            cellAttr.hasTopB = true;
            cellAttr.tbType = type;
            cellAttr.tbWidth = w;
            cellAttr.tbColor = c;
        } else if (dir == 2) {
            cellAttr.hasRightB = true;
            cellAttr.rbType = type;
            cellAttr.rbWidth = w;
            cellAttr.rbColor = c;
        } else if (dir == 3) {

            cellAttr.hasBottomB = true;
            cellAttr.bbType = type;
            cellAttr.bbWidth = w;
            cellAttr.bbColor = c;

        } else if (dir == 4) {
            doorsSheet.setCellObjectForFC(203, 18, type);

            doorsSheet.setCellObjectForFC(203, 20, w);
            if (c == null) return;
            doorsSheet.setCellObjectForFC(203, 19, c.getRGB());

        } else if (dir == 5) {
            doorsSheet.setCellObjectForFC(203, 21, type);

            doorsSheet.setCellObjectForFC(203, 23, w);
            if (c == null) return;
            doorsSheet.setCellObjectForFC(203, 22, c.getRGB());
        } else if (dir == 6) {

            cellAttr.hasLTopB = true;
            cellAttr.ltbType = type;
            cellAttr.ltbWidth = w;
            cellAttr.ltbColor = c;

        } else if (dir == 7) {

            cellAttr.hasRTopB = true;
            cellAttr.rtbType = type;
            cellAttr.rtbWidth = w;
            cellAttr.rtbColor = c;

        }

    }

    /**
     * 读取制表位的 位置, 取消制表位 ， 类型，前导符
     */
    private void readTabStops(Element el, ESimpleAttributeSet atts) {

        List tabs = el.elements();
        if (tabs == null) return;

        Element d;
        String s;
        int size = tabs.size();
        float[] removes = null;
        short[] reses = null;
        int delCount = 0, type;

        for (int j = 0; j < size; j++) {

            d = (Element) tabs.get(j);
            if (d == null) continue;

            s = d.getName();

            if ("\u5236\u8868\u4f4d_4171".equals(s)) {

                s = d.attributeValue("\u4f4d\u7f6e_4172");
                float pos = 0;
                if (isNotEmpty(s))
                    pos = ValueParser.limit((float) (ValueParser.parseFloat(s, 0.0F) * scaleFactor), 22f * 72);

                // 需要取消的制表位
                String v = d.attributeValue("\u53d6\u6d88\u5236\u8868\u4f4d_4245");
                if (isNotEmpty(v) && ValueParser.parseBoolean(v)) {
                    if (removes == null) {
                        removes = new float[size];
                        removes[0] = pos;
                    } else {
                        if (pos > removes[delCount - 1])
                            removes[delCount] = pos;
                        else {
                            boolean inserted = false;
                            int i = delCount - 1;
                            for (; i >= 0; i--) {
                                if (pos < removes[i]) {
                                    System.arraycopy(removes, i, removes, i + 1,
                                            delCount - i);
                                    removes[i] = pos;
                                    inserted = true;
                                    break;
                                } else if (pos == removes[i]) {
                                    break;
                                }
                            }
                            // 已有的位置不重复计数
                            if (!inserted) continue;
                        }
                    }
                    delCount++;
                    continue;
                }

                type = ValueParser.indexOf(ExportConstants.tabTypes,
                        d.attributeValue("\u7c7b\u578b_4173"));
                if (type == -1) type = 4;

                reses = WPAttributeUtil.addTabStop(reses, pos, type,
                        ValueParser.parseTabLeader(d.attributeValue("\u524d\u5bfc\u7b26_4174")));
            }

        }

        if (delCount > 0) {
            float[] arr = new float[delCount];
            System.arraycopy(removes, 0, arr, 0, delCount);
            styleManager.setDeletedTabset(atts, arr);
        }
        styleManager.setTabset(atts, reses);

    }

}
