package emo.fc.html;

import com.android.java.awt.Color;
import emo.fc.html.IntHashtable;
import text.chars.TextConstants;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import app.util.AwManager;
import emo.commonkit.CommonFiles;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.font.FontUtil;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.commonkit.BitFlags;
import emo.fc.biff.FieldCodeWriter;
import emo.frame.shape.FcShapeLayout;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.control.TextObject;
import emo.wp.model.WPStyleManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Vector;
import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.io.HTMLWriter;
import orge.dom4j.io.OutputFormat;

public class HtmlExporter3 {

    protected int curRow; // 当前正在输出的行

    protected int curColumn; // 当前正在输出的列

    protected int rowSpan; // 当前输出的需要合并的行数

    protected int colSpan; // 当前输出的需要合并的列数

    protected Worksheet sheet;// 当前输出的表

    protected String fileExtension;

    private DCellAttr cellAttr;// 当前单元格属性

    private int counter;

    private String fileName;

    private SpreadsheetBook book;

    private CellAttrSource libSet;

    private IntHashtable cellKindTable;

    private DoorsSheet currentSheet;

    private STAttrStyleManager styleManager; // 属性管理器

    private Document2 document;

    private DCellAttr defaultAttr; // 默认的单元格属性

    private boolean dirty;

    private int[] columnWidths;

    private int[] rowHeights;

    private int baseIndex;

    private int position;

    private SharedAttrLib sheetModel;

    private ExportContext2 namespaces; // 资源路径

    private Vector<DCellAttr> cellAttrs;

    private IntObjectMap attrTable;// 索引与属性的Map

    private Vector<DCellAttr> styleList;

    private IntObjectMap attrMap = new IntObjectMap(20);

    private StringBuffer styleBuffer = new StringBuffer();

    private IntObjectMap fontTable;

    private IntList commentList;

    private int commentCount;

    private StringBuffer textBuffer = new StringBuffer();

    private IntObjectMap borderTable;

    private HashMap<Integer, IntList[]> cellList;

    private HashMap<Color, String> colorNames = new HashMap<Color, String>();

    private HashMap<Integer, Color> colorByIndex;

    private int[][] cellSpans = null;

    private int mergeRows2;

    private int[] mergeRows;

    private int[] colIndexes;

    private boolean hasComments;

    private boolean exportStarted;

    private boolean isSpeedLevel;

    private OutputFormat outputFormat;

    private BasicRange[] mergedRanges;

    private Vector<BasicRange> mergeRangeList;

    private Vector<Integer> hiddenColumns;

    private ExportCache pool;

    private String defaultFontName = null;

    private Color[] colorPalette;

    private byte freeColorIndex;

    protected boolean writeTextObject(Element xmlElement,
                                      ShapeObject shapeObject,
                                      Worksheet s) {
        ShapeEditor se = shapeObject.getDataByPointer();
        if (se instanceof TextObject) {
            ComposeElement ce = ((TextObject) se).getRange();

            Document2 doc = TextControl.getInstance().getTextEditor(currentSheet, 12).getDocument();

            int indexRow = ce.getStartParaRow(doc);
            int lastRow = ce.getEndParaRow(doc);

            Vector vc = new Vector(2);
            ParagraphElement pe = null;
            Object[] os = null;
            if (lastRow == indexRow + 1) {
                os = currentSheet.getSingleRowObjectForFC(indexRow);
                int count = currentSheet.getColumnCount(indexRow) - 1;

                if (count < 1) {
                    return false;
                } else if (count == 1) {
                    String value = ((core.gui.text.model.Element) os[1]).getText();
                    if (!(value.length() == 1 && (value.endsWith(String.valueOf('\n'))
                            || value.endsWith(String.valueOf('\r'))))) {
                        vc.add((core.gui.text.model.Element) os[1]);
                    } else {
                        return false;
                    }
                } else {
                    for (int i = 1, size = os.length; i < size; i++) {
                        if (os[i] == null) {
                            continue;
                        }
                        vc.add((core.gui.text.model.Element) os[i]);
                    }
                }
                pe = (ParagraphElement) os[0];
            } else if (lastRow > indexRow) {
                for (; indexRow < lastRow; indexRow++) {
                    os = currentSheet.getSingleRowObjectForFC(indexRow);
                    if (os != null) {
                        if (pe == null) {
                            pe = (ParagraphElement) os[0];
                        }
                        for (int i = 1, size = os.length; i < size; i++) {
                            if (os[i] != null) {
                                vc.add((core.gui.text.model.Element) os[i]);
                            }
                        }
                    }
                }
            }


            int align = 0;
            int vAlign = 0;
            if (pe != null) {
                if (AttributeUtil.hasAttribute(pe, -329, doc)) // 段落是否设置了水平对齐
                {
                    WPStyleManager wpm = (WPStyleManager) doc.getAttributeStyleManager();
                    align = wpm.getParaAlignType(pe);
                }
                vAlign = TextAttrUtil.getVerticalAlign(
                        shapeObject.getShareAttLib(), shapeObject.getTextAttRow(), shapeObject.getTextAttLib());

                if (align == 4) {
                    align = 7;
                }
                if (vAlign == 4) {
                    vAlign = 7;
                }
            }
            int fill = TextAttrUtil.getFitMode(
                    shapeObject.getShareAttLib(), shapeObject.getTextAttRow(), shapeObject.getTextAttLib());

            if (fill == 1 || fill == 3) {
                if (align != 3) {
                    align = 3;
                }
            }
            setSheetIndex(align);
            setStyleIndex(vAlign);
            for (int i = 0, size = vc.size(); i < size; i++) {
                core.gui.text.model.Element ele = (core.gui.text.model.Element) vc.elementAt(i);
                AttributeSet2 set = ele.getAttributes();
                STAttrStyleManager stattr = (WPStyleManager) doc.getAttributeStyleManager();
                if (stattr.isFieldHidden(set)) {
                    continue;
                }
                String attValue = ele.getText();
                if (attValue == null || attValue.length() == 0) {
                    continue;
                }
                String[] str = FcShapeLayout.splitTextRuns(attValue);
                if (str == null || str.length == 0) {
                    continue;
                }
                int len = str.length;

                if (len > 5000) {
                    // 片段过多时整段文本只输出一个font标签
                    Element e1 = xmlElement.addElement("font");
                    xmlElement.setIgnoreFormat(true);
                    DCellAttr attr = buildCellAttr(stattr, set, FontUtil.isWideChar(attValue.charAt(0)));
                    e1.addAttribute("class", getStyleName(attr)); // 应设置每个font标签的css样式

                    Element textElement = e1;
                    if (attr.hasDelLine && attr.delLineType > 0) {
                        textElement = e1.addElement("S");
                    }
                    if (attr.hasSupSub) {
                        int type = attr.supSub;
                        if (type == 1) {
                            textElement = e1.addElement("SUP");
                        } else if (type == 2) {
                            textElement = e1.addElement("SUB");
                        }
                    }

                    if (attValue.indexOf(11) != -1) // \u000b characters
                    {
                        char a = '\u000b';
                        char b = '\n';
                        attValue = attValue.replace(a, b);
                    }
                    int lePos = attValue.indexOf(13);

                    if (lePos != -1) // \r
                    {
                        attValue = attValue.substring(0, lePos);
                    }

                    int temPos = attValue.indexOf('\n');
                    int index = 0;
                    while (temPos != -1) {
                        String temStr = attValue.substring(index, temPos);
                        if (temStr.length() != 0) {
                            textElement.addText(temStr);
                        }
                        textElement.addElement("BR"); // Enter

                        index = temPos + 1;
                        temPos = attValue.indexOf('\n', index);
                    }

                    if (index < attValue.length()) {
                        textElement.addText(attValue.substring(index));
                    }
                } else {
                    for (int j = 0; j < len; j++) {
                        Element e1 = xmlElement.addElement("font");
                        xmlElement.setIgnoreFormat(true);
                        String as = str[j];
                        if (as == null || as.length() == 0) {
                            continue;
                        }
                        DCellAttr attr = buildCellAttr(stattr, set, FontUtil.isWideChar(as.charAt(0)));
                        e1.addAttribute("class", getStyleName(attr)); // 应设置每个font标签的css样式

                        Element textElement = e1;
                        if (attr.hasDelLine && attr.delLineType > 0) {
                            textElement = e1.addElement("S");
                        }
                        if (attr.hasSupSub) {
                            int type = attr.supSub;
                            if (type == 1) {
                                textElement = e1.addElement("SUP");
                            } else if (type == 2) {
                                textElement = e1.addElement("SUB");
                            }
                        }

                        if (FontUtil.isSymbolFont(stattr.getReplaceFontName(set))) {
                            char[] chs = as.toCharArray();
                            if (chs != null) {
                                int k = 0, len1 = chs.length;
                                for (; k < len1; k++) {
                                    chs[k] = (char) (chs[k] & 0xfff);
                                }
                                as = new String(chs);
                            }
                        }

                        if (as.indexOf(11) != -1) // \u000b characters
                        {
                            char a = '\u000b';
                            char b = '\n';
                            as = as.replace(a, b);
                        }
                        int lePos = as.indexOf(13);

                        if (lePos != -1) // \r
                        {
                            as = as.substring(0, lePos);
                        }

                        int temPos = as.indexOf('\n');
                        int index = 0;
                        while (temPos != -1) {
                            String temStr = as.substring(index, temPos);
                            if (temStr.length() != 0) {
                                textElement.addText(temStr);
                            }
                            textElement.addElement("BR"); // Enter

                            index = temPos + 1;
                            temPos = as.indexOf('\n', index);
                        }

                        if (index < as.length()) {
                            textElement.addText(as.substring(index));
                        }
                    }
                }
            }
        }
        return true;
    }

    protected void loadRanges(DoorsSheet sh) {
        this.mergedRanges = null;

        int len = sh.getColumnCount(213);
        if (len == 0) {
            return;
        }
        mergedRanges = new BasicRange[len];

        Object[] rs = sh.getRowObject(213);

        for (int i = len - 1; i >= 0; i--) {
            mergedRanges[i] = (BasicRange) rs[i];
        }
    }

    protected void writeCell(Element e, CellModel cm, int attrIndex, int cellAttributeIndex, boolean needEdit) {
        if (colSpan > 1) {
            e.addAttribute("colspan", String.valueOf(colSpan));
        }
        if (rowSpan > 1) {
            e.addAttribute("rowspan", String.valueOf(rowSpan));
        }
        Object obj = cm.getCellValue();
        if (attrIndex >= 0 && obj == null) {
            DCellAttr cellAttr = (DCellAttr) attrTable.get(attrIndex);
            if (cellAttr != null) {
                if (!CommonFiles.isEmpty(cellAttr.enname)) {
                    e.addText(TextConstants.IDEOGRAPHIC_SPACE_STRING);
                }
            }
        }
        DoorsAttribute doorsObject = (DoorsAttribute) cm;
        Element mE = e;
        //超链接
        if (doorsObject.getDoorsObjectType() == 2822400) {
            int hyperlinkValue = cm.getExtAttrValue(32715);
            if (hyperlinkValue != Integer.MAX_VALUE) {
                mE = writeHyperlink(e, cm, attrIndex, hyperlinkValue);
            }
        }
        String strVal = null;
        if (obj != null) {
            strVal = writeCellValue(mE, e, obj, attrIndex, cm, needEdit);
        }

        // 批注
        if (doorsObject.getDoorsObjectType() == 2822400) {
            int commentIndex = cm.getExtAttrValue(32716);
            if (commentIndex != Integer.MAX_VALUE) {
                addComment(mE, commentIndex);
            }
        }
        boolean fontFlag = false;
        if (attrIndex >= 0) {
            DCellAttr attr = (DCellAttr) attrTable.get(attrIndex);
            if (strVal != null && strVal.length() > 0) {
                fontFlag = FontUtil.isWideChar(strVal.charAt(0));
            }
            e.addAttribute("class", getStyleName(attr, fontFlag));
        } else if (attrIndex == -1) {
            int attIndex = sheet.getRowAttrIndex(curRow);
            if (attIndex == -1) {
                attIndex = sheet.getColAttrIndex(curColumn);
            }
            if (attIndex == -1) {
                attIndex = sheet.getAttrIndex();
            }
            if (attIndex >= 0) {
                DCellAttr attr = (DCellAttr) attrTable.get(attIndex);
                if (strVal != null && strVal.length() > 0) {
                    fontFlag = FontUtil.isWideChar(strVal.charAt(0));
                }
                e.addAttribute("class", getStyleName(attr, fontFlag));
            }
        }

        // 列宽设置
        if (curRow == 0) { //第一行设置宽度
            if (colIndexes != null && colIndexes.length > 0) {
                for (int i = colIndexes.length; --i >= 0; ) {
                    if (colIndexes[i] == curColumn) { // 需要设置列宽
                        int totalWidth = 0;
                        for (int j = 0; j < colSpan; j++) {
                            totalWidth += sheet.getColumnWidth(curColumn + j);
                        }
                        e.addAttribute("width", cachedString(totalWidth));
                        break;
                    }
                }
            }
        }
    }

    public void release() {
        outputFormat = null;
        fileName = null;
        fileExtension = null;

        book = null;
        libSet = null;
        sheet = null;
        currentSheet = null;
        namespaces = null;
        if (document != null) {
            document.dispose();
            document = null;
        }
        if (styleManager != null) {
            styleManager.dispose();
            styleManager = null;
        }
        cellKindTable = null;
        mergedRanges = null;
        colorPalette = null;
        cellAttr = null;
        styleBuffer = null;
        textBuffer = null;
        columnWidths = null;
        rowHeights = null;
        sheetModel = null;
        mergeRows = null;
        colIndexes = null;
        defaultAttr = null;
        if (attrTable != null) {
            attrTable.clear();
            attrTable = null;
        }
        if (fontTable != null) {
            fontTable.clear();
            fontTable = null;
        }
        if (commentList != null) {
            commentList.dispose();
            commentList = null;
        }

        if (borderTable != null) {
            borderTable.clear();
            borderTable = null;
        }

        if (cellList != null) {
            cellList.clear();
            cellList = null;
        }
        if (mergeRangeList != null) {
            mergeRangeList.clear();
            mergeRangeList = null;
        }
        if (attrMap != null) {
            attrMap.clear();
            attrMap = null;
        }

        if (styleList != null) {
            styleList.clear();
            styleList = null;
        }

        if (cellAttrs != null) {
            cellAttrs.clear();
            cellAttrs = null;
        }
        if (colorNames != null) {
            colorNames.clear();
            colorNames = null;
        }
        if (colorByIndex != null) {
            colorByIndex.clear();
            colorByIndex = null;
        }
        if (hiddenColumns != null) {
            hiddenColumns.clear();
            hiddenColumns = null;
        }
        if (pool != null) {
            pool.reset();
            pool = null;
        }
    }

    // 在预置颜色及自定义颜色中查找，找不到时分配新的自定义颜色
    public int findColorIndex(int RGB) {
        RGB = RGB & 0x00ffffff; // 忽略alpha通道信息
        int cIndex = -1;
        for (int i = 8; i < freeColorIndex; i++) {
            Color color = BitFlags.colors[i];
            if ((color.getRGB() & 0x00ffffff) == RGB) {
                cIndex = i;
                break;
            }
        }
        if (cIndex == -1) {
            for (int i = freeColorIndex + 1; i < 64; i++) {
                Color color = colorPalette[i - 8];
                if (color != null && (color.getRGB() & 0x00ffffff) == RGB) {
                    cIndex = i;
                    break;
                }
            }
        }

        if (cIndex == -1) { //之前再没有，则添加
            if (freeColorIndex < 8) {
                colorPalette[55] = new Color(RGB & 0x00ffffff);
                return 55;
            }
            colorPalette[freeColorIndex-- - 8] = new Color(RGB & 0x00ffffff);
            cIndex = freeColorIndex + 1;
            while (freeColorIndex > 7 && colorPalette[freeColorIndex - 8] != null) {
                freeColorIndex--;
            }
        } else {
            if (colorPalette[cIndex - 8] == null) {
                colorPalette[cIndex - 8] = new Color(RGB & 0x00ffffff);
            }
        }

        return cIndex - 8;
    }

    protected int getBaseIndex() {
        return baseIndex;
    }

    /**
     * 整个输出的入口
     *
     * @param url:输出html路径
     * @param book:电子表格文档对象
     * @param namespaces:资源路径
     * @throws Exception
     */
    public void export(String url, SpreadsheetBook book, ExportContext2 namespaces) throws Exception {
        if (book == null) {
            return;
        }
        Object obj = book.getDoorsUnit(0, 1, 11);
        if (obj != null) {
            int[] arr = (int[]) obj;
            if (arr.length >= 2 && arr[1] > 0) {
                AwManager.showErrorKey("w11415");
                return;
            }
        }

        FileOutputStream xmlFos = new FileOutputStream(url);
        HtmlUtils.cleanFileList(namespaces);
        book.saveData();

        exportStarted = true;
        hasComments = false;

        this.book = book;
        libSet = book.getLibSet();
        sheetModel = this.book.getSharedAttrLib();
        initCellAttrs();
        hiddenColumns = this.book.getSelectSheetID();
        Object obj2 = this.book.getParent().getDoorsUnit(600001, 10, 5);
        int level = 1;
        isSpeedLevel = obj2 == null || !(obj2 instanceof Boolean) || (Boolean) obj2 == true ? true : false;

        this.namespaces = namespaces;
        this.fileName = url.substring(url.lastIndexOf(File.separator) + 1);
        int pos = url.lastIndexOf('.');
        this.fileExtension = url.substring(pos);
        String basePath = url.substring(0, pos) + ".files";
        if (!namespaces.prepared) {
            namespaces.prepare();
        }
        HTMLWriter out = new HTMLWriter(xmlFos);

        out.getOutputFormat().getEncoding();
        out.getOutputFormat().setEncoding(TextConstants.fileEncoding);
        FieldCodeWriter fieldWriter = null;
        DoorsSheet ds = this.book.getParent().getDoorsSheet(265537);
        if (ds != null) {
            fieldWriter = new FieldCodeWriter(ds);
            DCellAttr ca = this.book.getDefAttr() != null ? this.book.getDefAttr() : new DCellAttr();
            fieldWriter.setCellAttr(ca);
        }

        if (defaultFontName != null) {
            sheet = this.book.getSheet(defaultFontName);
        }
        if (sheet == null) {
            sheet = this.book.getSheet();
        }
        Document xDoc = DocumentHelper.createDocument();
        writeDocument(xDoc, level, fieldWriter); // 写入有效内容xml文档
        out.write(xDoc);
        xDoc.clearContent();
        if (fieldWriter != null) {
            fieldWriter.release();
        }

        out.close();
        xmlFos.close();
    }

    protected int getDepth() {
        return this.commentCount;
    }
}
