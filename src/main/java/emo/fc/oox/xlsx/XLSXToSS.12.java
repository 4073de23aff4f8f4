package emo.fc.oox.xlsx;

import app.convert.BuildPolicy;
import emo.commonkit.number.NumberUtil;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.CellReference;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.fc.document.NameManager;
import emo.fc.biff.CellRecordReader;
import emo.fc.html.HtmlCellHandler;
import emo.fc.html.HtmlUtils;
import emo.fc.image.ImportContext;
import emo.fc.export.ValueParser;
import emo.main.MainControl;
import emo.spreadsheet.Sheet;
import java.io.File;
import java.util.HashMap;
import java.util.List;

import orge.dom4j.Attribute;
import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.ElementHandler;
import orge.dom4j.ElementPath;
import orge.dom4j.io.ESAXReader;
import orge.dom4j.io.ISpecailFlag;
import orge.dom4j.io.SAXReader;

public class XLSXToSS implements HtmlCellHandler , BuildPolicy{

    private CellReference address;

    private Sheet sheet;
    private DoorsSheet iSheet;
    private  double defColWidth;  // 工作表默认列宽
    private  int charw;  // 字符宽度
    private  int BREAK_ROW_COUNT = 0x100;
    private boolean breakSheetReader= false;
    private int buildCount=0;
    private boolean hasrl = false;        // 是否存在行分级
    private boolean hascl = false;        // 是否存在列分级
    private CellRecordReader cellData;
    private int defRowHeight;// 工作表默认行高
    private NameManager vbaKit;

    private ImportContext ooxReader;

    private int processRowNum = 0;
    private class Removeafter65536data implements ElementHandler, ISpecailFlag{
        boolean flag = false;
        @Override
        public boolean onStart(ElementPath aElementPath) {
            return true;
        }

        @Override
        public boolean onEnd(ElementPath aElementPath) {
            Element curElement = aElementPath.getCurrent();
            if (flag) {
                curElement.detach();
                throw new RuntimeException("bigthan65536");
            }
            Attribute rAttr = curElement.attribute("r");
            if (null != rAttr) {
                String r = rAttr.getValue();
                if ("65536".equals(r)) {
                    flag = true;
                }
            }
            return false;
        }

        @Override
        public boolean returnbooleanFlag() {
            return false;
        }
    }
    private Element readSheetContent(String aInnerPath) {
        SAXReader reader = new ESAXReader();

        HashMap<String,ElementHandler> lHandlers = new HashMap<>();

        // 转换时丢弃第65536行之后的数据
       if(MainControl.forEIOConvert){
           lHandlers.put("/worksheet/sheetData/row", new Removeafter65536data());
       }

        // 处理表格尺寸
        ElementHandler lHandler = new ElementHandler() {
            @Override
            public boolean onEnd(ElementPath arg0) {
                Element lElement = arg0.getCurrent();
                String lValue = lElement.attributeValue("ref");
                address = parseAddress(lValue);
                if (address == null) {//没有数据
                    return true;
                }
                int sr = address.lastRow;
                int sc = address.lastColumn;
                if (sr <= 0 || sc <= 0) {
                    return true;
                }
                if (sr == 0) {
                    sr = 1;
                }
                if (sc == 0) {
                    sc = 1;
                }
                cellData.setCell(sr, sc, null);
                sheet.ensureCapacityBlocks(0, 0, sr - 1, sc - 1);
                return true;
            }

            @Override
            public boolean onStart(ElementPath arg0) {
                return false;
            }
        };
        lHandlers.put("/worksheet/dimension/", lHandler);

        // 工作表视图
        lHandler = new ElementHandler() {
            @Override
            public boolean onEnd(ElementPath arg0) {
                Element lElement = arg0.getCurrent();
                List<Element> eles = lElement.elements();
                if (null != eles) {
                    IntList temp = null;
                    int index=0;
                    for (int i = 0, count = eles.size(); i < count; i++) {
                        Element e = eles.get(i);
                        if (null != e && "sheetView".equalsIgnoreCase(e.getName())) {
                            int tmpr = readSheetView(e, index++);
                            if (null == temp) {
                                temp = new IntList();
                            }
                            temp.add(tmpr);
                        }
                    }
                    if (null != temp && temp.size() > 0) {
                        iSheet.setCellObjectForFC(210, 0x01, temp.toArray());
                    }
                }
                return true;
            }

            @Override
            public boolean onStart(ElementPath arg0) {
                return false;
            }
        };
        lHandlers.put("/worksheet/sheetViews/", lHandler);

        // 工作表属性
        lHandler = new ElementHandler() {
            @Override
            public boolean onEnd(ElementPath arg0) {
                Element lElement = arg0.getCurrent();
                processNode(lElement);
                String lFStr = lElement.attributeValue("filterMode");

                if (ValueParser.isTrue(lFStr)) {
                    // filterMode
                    processFilters();
                }

                String lCodeName = lElement.attributeValue("codeName");
                if (null !=vbaKit){
                    HtmlUtils.isNotEmpty(lCodeName);
                }
                return true;
            }

            @Override
            public boolean onStart(ElementPath arg0) {
                return false;
            }
        };
        lHandlers.put("/worksheet/sheetPr/", lHandler);

        // 处理图表工作表
        lHandler = new ElementHandler() {
            @Override
            public boolean onEnd(ElementPath arg0) {
                Element lElement = arg0.getCurrent();
                processNode(lElement);
                String codeName = lElement.attributeValue("codeName");
                // 读取codeName
                return true;
            }

            @Override
            public boolean onStart(ElementPath arg0) {
                return false;
            }
        };
        lHandlers.put("/chartsheet/sheetPr/", lHandler);

        // 工作表默认属性
        lHandler = new ElementHandler() {
            @Override
            public boolean onEnd(ElementPath arg0) {
                Element lElement = arg0.getCurrent();

                /** 读取行高信息 */
                // 读取默认的行高信息
                String lDRH = lElement.attributeValue("defaultRowHeight");
                if (lDRH != null) {
                    double defRowHeight = NumberUtil2.parseDouble(lDRH, -1);

                    if (defRowHeight > -1) {
                        // 设置 默认的 行高
                        iSheet.setCellObjectForFC(201, 6,
                                Double.valueOf(defRowHeight));

                        XLSXToSS.this.defRowHeight = (int) NumberUtil.convertRowHeight(defRowHeight);

                        sheet.setGlobalRowHeightForFC(XLSXToSS.this.defRowHeight);

                        cellData.setDefaultLineWidth(XLSXToSS.this.defRowHeight);
                    }
                }
                // 读取默认行高标记
                String dhf = lElement.attributeValue("customHeight");
                if (ValueParser.isTrue(dhf)) {
                    iSheet.setCellObjectForFC(201, 5, 1);
                }
                // 读取是否隐藏行
                String hdr = lElement.attributeValue("zeroHeight");
                if (ValueParser.isTrue(hdr)) {
                    int pf = 0;
                    Integer pf1 = (Integer) iSheet.getCellObjectForFC(201,
                            4);
                    if (null != pf1) {
                        pf = pf1.intValue();
                    }
                    pf = 0x01 | pf;
                    iSheet.setCellObjectForFC(201, 4, pf);
                    // 强制更新格式
                    cellData.setForceStyle(true);
                }
                /** 读取列宽信息 */
                initDefColWidth();
                // 读取默认的列宽信息
                String dcw = lElement.attributeValue("defaultColWidth");
                if (dcw != null) {
                    double df = NumberUtil2.parseDouble(dcw, -1);
                    if (df > -1) {
                        defColWidth = df * charw;
                    }
                    // 默认列宽为0时设置标记
                    if (defColWidth == 0) {
                        int mask = 0;
                        Integer pro = (Integer) iSheet.getCellObjectForFC(201,
                                4);
                        if (null != pro) {
                            mask = pro.intValue();
                        }
                        mask = 0x02 | mask;
                        iSheet.setCellObjectForFC(201, 4, mask);
                    }
                }
                // 设置 默认列宽
                Object pwidth = NumberUtil.convertColumnWidth(defColWidth);
                iSheet.setCellObjectForFC(201, 7, pwidth);

                /** 行和列的分级 */
                if (lElement.attributeValue("outlineLevelRow") != null) hasrl = true;
                if (lElement.attributeValue("outlineLevelCol") != null) hascl = true;

                return true;
            }

            @Override
            public boolean onStart(ElementPath arg0) {
                return false;
            }
        };
        lHandlers.put("/worksheet/sheetFormatPr/", lHandler);

        lHandler = new ElementHandler() {
            @Override
            public boolean onEnd(ElementPath arg0) {
                Element lElement = arg0.getCurrent();
                readAutoFilter(lElement);
                return true;
            }

            @Override
            public boolean onStart(ElementPath arg0) {
                return false;
            }
        };
        lHandlers.put("/worksheet/autoFilter/", lHandler);

        lHandler = new ElementHandler() {
            @Override
            public boolean onEnd(ElementPath arg0) {
                Element lElement = arg0.getCurrent();
                readSort(lElement);
                return true;
            }

            @Override
            public boolean onStart(ElementPath arg0) {
                return false;
            }
        };
        lHandlers.put("/worksheet/sortState/", lHandler);

        lHandler = new ElementHandler() {
            @Override
            public boolean onEnd(ElementPath arg0) {
                Element row = arg0.getCurrent();
                if(buildCount<2){
                    processRowNum ++;
                    if(processRowNum >BREAK_ROW_COUNT ){
                        breakSheetReader = true;
                        throw new RuntimeException("BreakSAXRead");
                    }
                }
                readRow(row);
                return true;
            }

            @Override
            public boolean onStart(ElementPath arg0) {
                return false;
            }
        };
        lHandlers.put("/worksheet/sheetData/row/", lHandler);
        processRowNum = 0;
        breakSheetReader = false;
        Document doc;
        long time = System.currentTimeMillis();
        try {
            doc = reader.read(ooxReader.getInputStream(aInnerPath), lHandlers);
            android.util.Log.d("XLSXToSS", "-------------read sheet time:" + (System.currentTimeMillis() - time)
                    + " row count:" + processRowNum + " file len:(k)" + new File(aInnerPath).length() / 1024);
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.d("XLSXToSS", "-------------read sheet time:" + (System.currentTimeMillis() - time)
                    + " row count:" + processRowNum + " file len:(k)" + new File(aInnerPath).length() / 1024);
            return null;
        }
        return doc.getRootElement();
    }

}
