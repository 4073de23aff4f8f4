package emo.fc.html;

import com.android.java.awt.Color;
import emo.commonobj.DCellAttr;
import emo.commonobj.Picture;
import emo.commonkit.FillPaintKit;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.SheetUtils;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.frame.shape.FcShapeLayout;
import app.editor.ShapeObject;
import emo.commonkit.number.NumberUtil;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Sheet2;
import emo.interfaces.ss.Workbook;
import java.util.HashMap;

import orge.dom4j.Branch;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

/**
 * Writes parts of a sheet into an HTML export: the comment script, the frameset, formulas,
 * conditional values, data validations and pictures. It uses the namespace held by namespaces.
 */
public class SheetHtmlWriter {

    private boolean active;
    private SharedAttrLib colorSource;
    /**
     * This cache of fill colors by fill index is created on first use in getFillColor.
     */
    private HashMap<Integer, Color> colorByIndex;
    private int commentCount;
    protected String fileExtension;
    private Workbook workbook;
    private CellAttrSource attrRegistry; // 属性模型
    protected Sheet2 sheet;
    private DoorsSheet auxSheet;
    private HtmlWriter namespaces;
    private IntObjectMap indexMap;
    protected int curRow;
    protected int curCol;

    /**
     * This value is the attribute key passed to every FillPaintKit lookup in getFillColor.
     */
    private static final int FILL_THEME_TYPE = 268435479;

    /**
     * This is a shared scratch buffer. Every user clears it with setLength(0) first and reads it
     * out before the next user, so one writer must not build two outputs at once.
     */
    private StringBuffer styleBuffer = new StringBuffer();

    private void addCommentScript(Element e) {
        Branch element = e.addIFElement("[if !supportAnnotations]", (short) 15);
        Element styleEle = element.addElement("STYLE"); // NOI18N
        styleEle.addAttribute("id", "dynCom"); // NOI18N
        styleEle.addAttribute("type", "text/css"); // NOI18N
        styleEle.addComment(" "); //NOI18N
        styleBuffer.setLength(0);
        styleBuffer.append("\n"); //NOI18N
        // The comment box is placed half an anchor height to the right of the anchor. It flips to
        // the left only when it would pass the right edge of the visible body and still fits on
        // the left. Example: x=100, aw=10, ah=8, cw=200, bw=250, bsl=0: 304 > 250, but
        // 100+10-4-200 = -94 < 0, so left = 104.
        styleBuffer.append("function msoCommentShow(com_id,anchor_id)\n"); //NOI18N
        styleBuffer.append("{\n"); //NOI18N
        styleBuffer.append("   if(msoBrowserCheck())\n"); //NOI18N
        styleBuffer.append("   {\n"); //NOI18N
        styleBuffer.append("       c = document.all(com_id);\n"); //NOI18N
        styleBuffer.append("       a = document.all(anchor_id);\n"); //NOI18N
        styleBuffer.append("       if (null != c)\n"); //NOI18N
        styleBuffer.append("       {\n"); //NOI18N
        styleBuffer.append("           var cw = c.offsetWidth;\n"); //NOI18N
        styleBuffer.append("           var ch = c.offsetHeight;\n"); //NOI18N
        styleBuffer.append("           var aw = a.offsetWidth;\n"); //NOI18N
        styleBuffer.append("           var ah = a.offsetHeight;\n"); //NOI18N
        styleBuffer.append("           var x = a.offsetLeft;\n"); //NOI18N
        styleBuffer.append("           var y = a.offsetTop;\n"); //NOI18N
        styleBuffer.append("           var el = a;\n"); //NOI18N
        styleBuffer.append("           while (el.tagName != \"BODY\")\n"); //NOI18N
        styleBuffer.append("           {\n"); //NOI18N
        styleBuffer.append("               el = el.offsetParent;\n"); //NOI18N
        styleBuffer.append("               x = x + el.offsetLeft;\n"); //NOI18N
        styleBuffer.append("               y = y + el.offsetTop;\n"); //NOI18N
        styleBuffer.append("           }\n"); //NOI18N
        styleBuffer.append("           var bw = document.body.clientWidth;\n"); //NOI18N
        styleBuffer.append("           var bh = document.body.clientHeight;\n"); //NOI18N
        styleBuffer.append("           var bsl = document.body.scrollLeft;\n"); //NOI18N
        styleBuffer.append("           var bst = document.body.scrollTop;\n"); //NOI18N
        styleBuffer.append("           if (x + cw + ah/2 > bw + bsl && x + aw - ah/2 - cw >= bsl)\n"); //NOI18N
        styleBuffer.append("           {\n"); //NOI18N
        styleBuffer.append("               c.style.left = x + aw - ah / 2 - cw;\n"); //NOI18N
        styleBuffer.append("           }\n"); //NOI18N
        styleBuffer.append("           else\n"); //NOI18N
        styleBuffer.append("           {\n"); //NOI18N
        styleBuffer.append("               c.style.left = x + ah/2;\n"); //NOI18N
        styleBuffer.append("           }\n"); //NOI18N
        styleBuffer.append("           if (y + ch + ah/2 > bh + bst && y + ah/2 - ch >= bst)\n"); //NOI18N
        styleBuffer.append("           {\n"); //NOI18N
        styleBuffer.append("               c.style.top = y + ah/2 - ch;\n"); //NOI18N
        styleBuffer.append("           }\n"); //NOI18N
        styleBuffer.append("           else\n"); //NOI18N
        styleBuffer.append("           {\n"); //NOI18N
        styleBuffer.append("               c.style.top = y + ah/2;\n"); //NOI18N
        styleBuffer.append("           }\n"); //NOI18N
        styleBuffer.append("           c.style.visibility = \"visible\";\n"); //NOI18N
        styleBuffer.append("       }\n"); //NOI18N
        styleBuffer.append("   }\n"); //NOI18N
        styleBuffer.append("}\n"); //NOI18N
        styleBuffer.append("\n"); //NOI18N
        styleBuffer.append("function msoCommentHide(com_id)\n"); //NOI18N
        styleBuffer.append("{\n"); //NOI18N
        styleBuffer.append("   if(msoBrowserCheck())\n"); //NOI18N
        styleBuffer.append("   {\n"); //NOI18N
        styleBuffer.append("       c = document.all(com_id)\n"); //NOI18N
        styleBuffer.append("       if (null != c)\n"); //NOI18N
        styleBuffer.append("       {\n"); //NOI18N
        styleBuffer.append("           c.style.visibility = \"hidden\";\n"); //NOI18N
        // Hiding also moves the box to -10000, the same off-screen spot the msocomtxt rule starts
        // it at.
        styleBuffer.append("           c.style.left = \"-10000\";\n"); //NOI18N
        styleBuffer.append("           c.style.top = \"-10000\";\n"); //NOI18N
        styleBuffer.append("       }\n"); //NOI18N
        styleBuffer.append("   }\n"); //NOI18N
        styleBuffer.append("}\n"); //NOI18N
        styleBuffer.append("\n");
        styleBuffer.append("function msoBrowserCheck()\n"); //NOI18N
        styleBuffer.append("{\n"); //NOI18N
        // Only one character after "MSIE " is read as the version. For example, "MSIE 6.0" gives
        // "6", which passes the >= 4 test.
        styleBuffer.append("   ms=navigator.appVersion.indexOf(\"MSIE\");\n"); //NOI18N
        styleBuffer.append("   vers = navigator.appVersion.substring(ms+5, ms+6);\n"); //NOI18N
        styleBuffer.append("   ie4 = (ms>0) && (parseInt(vers) >=4);\n"); //NOI18N
        styleBuffer.append("   return ie4;\n"); //NOI18N
        styleBuffer.append("}\n"); //NOI18N
        styleBuffer.append("\n"); //NOI18N
        styleBuffer.append("if (msoBrowserCheck())\n"); //NOI18N
        styleBuffer.append("{\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan1\",\"position:relative\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"position:absolute\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"left:-1.5ex\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"width:2ex\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"height:0.5em\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomanch\",\"font-size:0.5em\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomanch\",\"color:red\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomhide\",\"display: none\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"visibility: hidden\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"position: absolute\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"top:-10000\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"left:-10000\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"width: 33%\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"background: infobackground\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"color: infotext\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-top: 1pt solid threedlightshadow\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-right: 2pt solid threedshadow\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-bottom: 2pt solid threedshadow\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-left: 1pt solid threedlightshadow\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"padding: 3pt 3pt 3pt 3pt\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"z-index: 100\");\n"); //NOI18N
        styleBuffer.append("}\n"); //NOI18N
        Element scriptEle = element.addElement("script"); //NOI18N
        scriptEle.addAttribute("language", "JavaScript"); //NOI18N
        // The script body is emitted as a comment inside the script element.
        scriptEle.addComment(styleBuffer.toString());
    }

    private int lookupIndex(int index) {
        // Returns -1 when there is no map or no entry for the index. Mapped values must be
        // Integer.
        IntObjectMap indexMap = this.indexMap;
        if (indexMap != null) {
            Object o = indexMap.mapValue(index);
            if (o != null) {
                return ((Integer) o).intValue();
            }
        }
        return -1;
    }

    private void writeFormula(SheetFormula formula, Element element) {
        int type = formula.getFormulaType();
        switch (type) {
            // Type 2 is written as an array formula. Type 3 writes nothing for this cell.
            case 2:
                writeArrayFormula(formula, element);
                break;
            case 3:
                break;
            default:
                // Ordinary formulas are reverted relative to the cell being written (curRow,
                // curCol). Validation and criteria formulas elsewhere use origin 0,0.
                String revert = sheet.revert(formula, curRow, curCol);
                if (revert != null) {
                    // A formula with a space and no double quote uses the two-argument
                    // addAttribute. Every other formula passes true as the third argument.
                    if (revert.indexOf(' ') != -1 && revert.indexOf('\"') == -1) {
                        element.addAttribute("x:fmla", revert);
                    } else {
                        element.addAttribute("x:fmla", revert, true);
                    }
                }
                break;
        }
    }

    private void writeFormulaValues(Element element, Object[] objects, QName valuesName, QName criteriaName) {
        try {
            Object value0 = objects[1];
            int type = -1;
            if (value0 != null) {
                type = ((Integer) value0).intValue();
            }

            // Only type 0 writes a comparison operator, and only for operator codes 0..7. With
            // type 0 the criteria are written as they are. Any other type, including a missing one
            // (-1), wraps them as ="text".
            if (type == 0) {
                value0 = objects[2];
                if (value0 != null) {
                    int x = ((Integer) value0).intValue();
                    if (x >= 0 && x <= 7) {
                        element.addElement(valuesName).addText(conditionOperatorName(x));
                    }
                }
            }

            value0 = objects[3];
            if (value0 != null) {
                String value1;
                if (value0 instanceof SheetFormula) {
                    // The formula is cloned before its type is reset to 0, so the stored attribute
                    // is not changed by the export.
                    SheetFormula formula = (SheetFormula) ((DoorsAttribute) value0).clone();
                    formula.setFormulaType(0);
                    value1 = sheet.revert(formula, 0, 0);
                } else {
                    if (type == 0) {
                        value1 = value0.toString();
                    } else {
                        value1 = "=\"" + value0.toString() + "\"";
                    }
                }
                element.addElement(criteriaName).addText(value1);
            }

            value0 = objects[4];
            if (value0 != null) {
                String value1;
                if (value0 instanceof SheetFormula) {
                    SheetFormula formula = (SheetFormula) ((DoorsAttribute) value0).clone();
                    formula.setFormulaType(0);
                    value1 = sheet.revert(formula, 0, 0);
                } else {
                    if (type == 0) {
                        value1 = value0.toString();
                    } else {
                        value1 = "=\"" + value0.toString() + "\"";
                    }
                }
                element.addElement(new QName("Value2", namespaces.namespace)).addText(value1);
            }

            // With no style index in objects[5], getCellAttr is called with -1, and no Format
            // element is written when it returns null.
            int index = -1;
            value0 = objects[5];
            if (value0 != null) {
                index = ((Integer) value0).intValue();
            }

            DCellAttr attr = attrRegistry.getCellAttr(index);
            if (attr != null) {
                DefaultIValue value = buildCellStyle(attr, false, true);
                element.addElement(new QName("Format", namespaces.namespace)).
                        add(new CompoundAttribute("Style", value));// NOI18N
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Results are cached per fill index. Only fill type -1 and fill type 0 with color mode 0 or 1
     * are cached. Every other case returns null each time without caching, so it is looked up
     * again on the next call.
     */
    private Color getFillColor(DCellAttr attr) {
        if (colorByIndex == null) {
            colorByIndex = new HashMap<Integer, Color>();
        }
        int fillAttr = attr.fillIndex;
        Color color = colorByIndex.get(fillAttr);
        if (color != null) {
            return color;
        }
        int type = FillPaintKit.getFillType(colorSource, FILL_THEME_TYPE, fillAttr);
        if (type == -1) {
            color = FillPaintKit.getBaseColor(colorSource, FILL_THEME_TYPE, fillAttr);
        } else if (type == 0) {
            int mode = FillPaintKit.getColorMode(colorSource, FILL_THEME_TYPE, fillAttr);
            if (mode != 0 && mode != 1) {
                return color;
            }
            color = FillPaintKit.getShadowColor(colorSource, FILL_THEME_TYPE, fillAttr);
        } else {
            return color;
        }
        colorByIndex.put(fillAttr, color);
        return color;
    }

    private void writeFrameset(Element element, String relativePath, String fileName, int height) {

        Element frameset = element.addElement("frameset"); // NOI18N
        // The sheet frame takes the remaining height and the tab strip gets a fixed 38.
        frameset.addAttribute("rows", "*,38");//NOI18N
        frameset.addAttribute("border", "0");//NOI18N
        frameset.addAttribute("width", "0");//NOI18N
        frameset.addAttribute("frameborder", "no");//NOI18N
        frameset.addAttribute("framespacing", "0");//NOI18N

        Element frame = frameset.addElement("frame"); // NOI18N 
        styleBuffer.setLength(0);
        styleBuffer.append(relativePath);
        styleBuffer.append("/"); //NOI18N
        styleBuffer.append("Sheet");
        // Sheet pages are numbered from 1. A sheet at index 0 with fileExtension ".htm" becomes
        // relativePath/Sheet1.htm.
        styleBuffer.append(workbook.getSheetIndex(this.workbook.getSheet().getName()) + 1);
        styleBuffer.append(fileExtension);
        frame.addAttribute("src", styleBuffer.toString());
        frame.addAttribute("Name", "frSheet");

        frame = frameset.addElement("frame"); // NOI18N
        styleBuffer.setLength(0);
        styleBuffer.append(relativePath);
        styleBuffer.append("/"); //NOI18N
        styleBuffer.append("tabscript.htm"); //NOI18N
        frame.addAttribute("src", styleBuffer.toString()); //NOI18N
        frame.addAttribute("Name", "frTabs"); //NOI18N
        frame.addAttribute("marginwidth", "0"); //NOI18N
        frame.addAttribute("marginheight", "0"); //NOI18N
        // A failure while writing the file is logged, not rethrown, and the frameset elements stay
        // in place.
        try {
            writeHtmlFile(fileName, height);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void writeDataValidations(Element element, int[] indexs) {
        int indexsLen = indexs.length;
        QName validation = new QName("DataValidation", namespaces.namespace);
        QName range = new QName("Range", namespaces.namespace);
        Branch value;
        for (int i = 0; i < indexsLen; i++) {
            Object[] comData = auxSheet.getRowObject(indexs[i]);
            // The criteria row is looked up before comData is checked, so comData[5] must hold the
            // row index of the criteria data for every entry in indexs.
            Object[] criteriaData = auxSheet.getRowObject(Integer.parseInt(comData[5].toString()));
            // An empty source row ends the whole loop with return, so any validations after it are
            // not written either.
            if (comData == null || comData.length == 0) {
                return;
            }
            // The source row holds the bounds as [1] first row, [2] first column, [3] last row and
            // [4] last column. For example, columns 2..4 and rows 5..5 give a 3 by 1 range.
            int c1 = Integer.parseInt(comData[4].toString());
            int c2 = Integer.parseInt(comData[2].toString());
            int r1 = Integer.parseInt(comData[3].toString());
            int r2 = Integer.parseInt(comData[1].toString());
            String ran = SheetUtils.toRangeAddress(c2, r2, c1 - c2 + 1, r1 - r2 + 1);
            // An empty range address also ends the loop for all remaining indexes.
            if (ran == null || ran.length() == 0) {
                return;
            }
            Object formulas = criteriaData[3];
            value = element.addElement(validation);
            Branch e = value.addElement(range);
            e.addText(ran);
            try {
                // From here r1 is reused for the validation type and c1 for the qualifier and
                // error style. The range bounds above are no longer needed.
                r1 = 0;
                Object v = criteriaData[1];
                if (v != null) {
                    r1 = Integer.parseInt(v.toString());
                    if (r1 != 0) {
                        e = value.addElement(
                                new QName("Type", namespaces.namespace));// NOI18N
                        e.addText(getDataTypeName(r1));
                    }
                }
                v = criteriaData[2];
                if (v != null) {
                    c1 = ((Integer) v).intValue();
                    if (c1 != 0) {
                        e = value.addElement(new QName("Qualifier", namespaces.namespace));// NOI18N
                        e.addText(conditionOperatorName(c1));
                    }
                }

                v = criteriaData[5];
                // These flags are written as empty marker elements only when the stored value is
                // Boolean false. A null value, a non-Boolean value or true writes nothing.
                if ((v instanceof Boolean) && !((Boolean) v).booleanValue()) {
                    value.addElement(new QName("UseBlank", namespaces.namespace)); // NOI18N
                }
                v = criteriaData[6];
                if ((v instanceof Boolean) && !((Boolean) v).booleanValue()) {
                    value.addElement(new QName("ComboHide", namespaces.namespace)); // NOI18N
                }

                Object eles = criteriaData[4];
                if (formulas != null && eles == null) {
                    String f;
                    if (formulas instanceof SheetFormula) {
                        f = sheet.revert((SheetFormula) formulas, 0, 0);
                    } else {
                        f = formulas.toString();
                    }
                    // Types 3 and 7 write their single value wrapped in double quotes. Other types
                    // write it as reverted or as text.
                    if (r1 == 3 || r1 == 7) {
                        f = "\"" + f + "\"";
                    }
                    value.addElement(new QName("Value", namespaces.namespace)).addText(f);
                } else if (formulas != null && eles != null) {
                    String min;
                    if (formulas instanceof SheetFormula) {
                        min = sheet.revert((SheetFormula) formulas, 0, 0);
                    } else {
                        min = formulas.toString();
                    }
                    value.addElement(new QName("Min", namespaces.namespace)).addText(min);
                    String max;
                    if (eles instanceof SheetFormula) {
                        max = sheet.revert((SheetFormula) eles, 0, 0);
                    } else {
                        max = eles.toString();
                    }
                    value.addElement(new QName("Max", namespaces.namespace)).addText(max);
                }

                v = criteriaData[7];
                if ((v instanceof Boolean) && !((Boolean) v).booleanValue()) {
                    value.addElement(new QName("InputHide", namespaces.namespace)); // NOI18N
                }
                if (criteriaData[8] != null && criteriaData[8].toString().length() != 0) {
                    value.addElement(new QName("InputTitle", namespaces.namespace)).addText(criteriaData[8].toString());// NOI18N
                }
                if (criteriaData[9] != null && criteriaData[9].toString().length() != 0) {
                    value.addElement(new QName("InputMessage", namespaces.namespace)).addText(criteriaData[9].toString());// NOI18N
                }

                v = criteriaData[10];
                if ((v instanceof Boolean) && !((Boolean) v).booleanValue()) {
                    value.addElement(new QName("ErrorHide", namespaces.namespace)); // NOI18N
                }
                if (criteriaData[11] != null) {
                    c1 = ((Integer) criteriaData[11]).intValue();
                    // Only styles 1 and 2 are written. Any other value leaves out ErrorStyle.
                    if (c1 == 1 || c1 == 2) {
                        value.addElement(new QName("ErrorStyle", namespaces.namespace)).addText(getSeverityName(c1));// NOI18N
                    }
                }

                if (criteriaData[13] != null && criteriaData[13].toString().length() != 0) {
                    value.addElement(new QName("ErrorMessage", namespaces.namespace)).addText(criteriaData[13].toString());// NOI18N
                }
                if (criteriaData[12] != null && criteriaData[12].toString().length() != 0) {
                    value.addElement(new QName("ErrorTitle", namespaces.namespace)).addText(criteriaData[12].toString());// NOI18N
                }
            } catch (Exception ex) {
                FcShapeLayout.logException(ex);
            }
        }
    }

    private String buildComparison(int type, String value) {
        switch (type) {
            case 1:
                value = "=" + value;
                break;
            case 2:
                value = "!=" + value;
                break;
            case 3:
                value = ">" + value;
                break;
            case 4:
                value = ">=" + value;
                break;
            case 5:
                value = "<" + value;
                break;
            case 6:
                value = "<=" + value;
                break;
            case 7:
                // Codes 7..12 build wildcard patterns. For example, 11 with "ab" gives "=*ab*" and
                // 10 gives "!=*ab".
                value = "=" + value + "*";
                break;
            case 8:
                value = "!=" + value + "*";
                break;
            case 9:
                value = "=*" + value;
                break;
            case 10:
                value = "!=*" + value;
                break;
            case 11:
                value = "=*" + value + "*";
                break;
            case 12:
                value = "!=*" + value + "*";
                break;
            // An unknown code drops the value and returns "all".
            default:
                value = "all";
                break;
        }
        return value;
    }

    private void writePicture(Element element, ShapeObject shapeObject, int textarea) {
        Picture p = (Picture) shapeObject.getDataByPointer();
        String imagePath = namespaces.encodeSource(PictureStreamUtil.resolvePicturePath(p, 0), false);
        Branch value = element.addElement(new QName("Source", namespaces.namespace));// NOI18N
        value.addText(imagePath);

        String textArea = "center";
        // Alignment codes 2 and 5 map to right, 0 and 3 to left, and every other code to center.
        switch (textarea) {
            case 2:
            case 5:
                textArea = "right"; //NOI18N
                break;
            case 0:
            case 3:
                textArea = "left"; //NOI18N
                break;
            default:
                textArea = "center"; //NOI18N
                break;
        }
        value = element.addElement(new QName("Location", namespaces.namespace));// NOI18N
        value.addText(textArea);

        value = element.addElement(new QName("Height", namespaces.namespace));// NOI18N
        String s = Double.toString(NumberUtil.convertUnit(shapeObject.getHeight()));
        value.addText(s);

        value = element.addElement(new QName("Width", namespaces.namespace));// NOI18N
        s = Double.toString(NumberUtil.convertUnit(shapeObject.getWidth()));
        value.addText(s);

        // LockAspectRatio is an empty marker element, written only when the lock ratio is 1.
        if (shapeObject.getLockRatio() == 1) {
            value = element.addElement(new QName("LockAspectRatio", namespaces.namespace));// NOI18N
        }

        double crop = p.getCropBottom();
        // Each crop side is written only when it is positive. Zero or negative crops are left out.
        if (crop > 0) {
            value = element.addElement(new QName("cropbottom", namespaces.namespace));// NOI18N
            s = Double.toString(NumberUtil.convertUnit(crop));
            value.addText(s);
        }

        crop = p.getCropLeft();
        if (crop > 0) {
            value = element.addElement(new QName("cropleft", namespaces.namespace));// NOI18N
            s = Double.toString(NumberUtil.convertUnit(crop));
            value.addText(s);
        }

        crop = p.getCropRight();
        if (crop > 0) {
            value = element.addElement(new QName("cropright", namespaces.namespace));// NOI18N
            s = Double.toString(NumberUtil.convertUnit(crop));
            value.addText(s);
        }

        crop = p.getCropTop();
        if (crop > 0) {
            value = element.addElement(new QName("croptop", namespaces.namespace));// NOI18N
            s = Double.toString(NumberUtil.convertUnit(crop));
            value.addText(s);
        }

        // Brightness, contrast and color type are written only when the picture has an ISheet.
        // Brightness and contrast are also written only when they are positive.
        if (p.getISheet() != null) {
            double brightness = p.getLum();
            if (brightness > 0) {
                value = element.addElement(new QName("brightness", namespaces.namespace));// NOI18N
                s = Double.toString(NumberUtil.convertUnit(brightness));
                value.addText(s);
            }

            double contrast = p.getContrast();
            if (contrast > 0) {
                value = element.addElement(new QName("Contrast", namespaces.namespace));// NOI18N
                s = Double.toString(NumberUtil.convertUnit(contrast));
                value.addText(s);
            }

            int mode = p.getMode();
            value = element.addElement(new QName("ColorType", namespaces.namespace));// NOI18N
            String type = "Automatic"; //NOI18N
            // Color mode 1 writes grayscale, mode 2 writes BlackAndWhite, and any other mode
            // writes Automatic.
            if (mode == 1) {
                type = "grayscale"; //NOI18N
            } else if (mode == 2) {
                type = "BlackAndWhite"; //NOI18N
            }
            value.addText(type);
        }
    }
}
