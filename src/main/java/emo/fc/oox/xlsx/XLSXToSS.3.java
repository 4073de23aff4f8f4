package emo.fc.oox.xlsx;

import app.convert.BuildPolicy;

import com.android.java.awt.Color;
import emo.commonkit.font.FontInfo;
import emo.commonkit.font.FontUtil;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.commonobj.CellReference;
import emo.commonobj.IntList;
import emo.commonobj.RangeBounds;
import emo.doors.BasicRange;
import emo.doors.DoorsWorkbook;
import emo.doors.DoorsSheet;
import emo.fc.html.HtmlCellHandler;
import emo.fc.biff.FontSizeUtils;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.fc.h.effect.PresetPatternMapper;
import emo.fc.export.ValueParser;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.CellModel;
import emo.ss.model.ArrayFormula;
import emo.ss.model.data.Name;
import emo.spreadsheet.Cell;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.ss1.data.Formula;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

public class XLSXToSS implements HtmlCellHandler, BuildPolicy{

    private Sheet sheet;
    private StringBuffer buffer = new StringBuffer();
    private WorkBook workBook;
    private DoorsWorkbook iBinder;
    private DoorsSheet iSheet;

    
    private Hashtable<String,String> numFmtsTab;
    private Hashtable<String, Element> dxfsHash;

    private int sheetIndex;
    private Vector<String> sheetName;
    private Vector<String> sheetState;
    private Vector<String> sheetId;
    private Vector<String> sheetRID;
    public Vector<Name> nameVec;
    private int sheetNum;

    private Relationships relationShip;

    private String[][] headerFooter;
    private SolidObject[][] solids; // 导入页眉页脚
    private int properties;

    private boolean hasFilter;

    private int startRow;
    private int endRow;

    private ImportContext ooxReader;

    private IntList cacheIdVec; // 导入透视表pivotCache
    private Vector<String> cacheDefPathVec; // 导入透视表pivotCache
    private CellReference address;
    private Color[] indexedColors;


    /**
     * Only locked="0" and hidden="1" change attr. Any other value, or a missing attribute, leaves
     * the has-flags unset, so the defaults apply.
     */
    private void lockedOrHidden(Element element, DCellAttr attr) {
        String tmp = element.attributeValue("locked");
        if(("0").equalsIgnoreCase(tmp)) {
            attr.hasLocked = true;
            attr.isLocked = false;
        }

        tmp = element.attributeValue("hidden");
        if(("1").equalsIgnoreCase(tmp)){
            attr.hasHidden=true;
            attr.isHidden=true;
        }
    }

    /**
     * This maps an operator name to its code. Every other name, including null, gives 2.
     */
    private int opchange(String str) {
    	if("greaterThan".equalsIgnoreCase(str)){
            return 4;
        } else if("greaterThanOrEqual".equalsIgnoreCase(str)){
            return 6;
        } else if("lessThan".equalsIgnoreCase(str)){
            return 1;
        } else if("lessThanOrEqual".equalsIgnoreCase(str)){
            return 3;
        } else if("notEqual".equalsIgnoreCase(str)){
            return 5;
        }
        return 2;
    }

    private CellReference  parseAddress(String ref){
        return emo.commonkit.CommonAddressUtil.parseAddress(ref, this.sheet, false);
    }

    private void processAlignment(Element element, DCellAttr attr) {

        String val = element.attributeValue("horizontal");

        int tmp = getHorType(val);
        if(tmp > 0) {
            attr.hasHorAlign = true;
            attr.horAlign = tmp;
        }

        val = element.attributeValue("indent");
        if(val != null) {
            attr.hasLeftIndent = true;
            // A non-integer indent throws NumberFormatException.
            attr.leftIndent = Integer.parseInt(val);
        }

        val = element.attributeValue("justifyLastLine");
        attr.setAddIndent(ValueParser.parseBoolean(val));

        val = element.attributeValue("vertical");

        tmp = getVerType(val);
        if(tmp >= 0){
            attr.hasVerAlign = true;
            attr.verAlign = tmp;
        }

        val = element.attributeValue("wrapText");
        attr.setWrap(ValueParser.parseBoolean(val));

        val = element.attributeValue("shrinkToFit");
        attr.setShrinkFit(ValueParser.parseBoolean(val));

        // This read stays last because a missing textRotation returns early. Anything moved below
        // it would be skipped whenever the attribute is absent.
        val = element.attributeValue("textRotation");
        if(val == null) {
            return;
        }
        int tmp2 = Integer.parseInt(val);
        if(tmp2 != 0){
            if(tmp2>0 && tmp2<=90){
                attr.hasDegree = true;
                attr.degree = tmp2;
            } else if(tmp2 == 255) {
                attr.setOrientation(true);
            } else {
                attr.hasDegree = true;
                attr.degree = 90 - tmp2;
            }

        }
    }

    /**
     * Each cell in the range gets its own clone of the formula. An existing cell keeps its object
     * and only its value is replaced. The range is then registered once as an array formula. An
     * unparsable range changes nothing.
     */
    private void processArrayFormula(String range, Formula formula) {
        RangeBounds rangePara = parseAddress(range);
        if(rangePara==null){
            return;
        }
        int firstRow = rangePara.firstRow;
        int firstCol = rangePara.firstCol;
        int lastRow = rangePara.lastRow;
        int lastCol = rangePara.lastCol;

         // A negative last row or column means the reference named a single cell.
         if(lastRow < 0) {
            lastRow = firstRow;
        }
        if(lastCol < 0) {
            lastCol = firstCol;
        }
        CellModel tmpCell;
        for(int i = firstRow; i <= lastRow; ++i) {
            for(int j = firstCol; j <= lastCol; ++j) {
                tmpCell = sheet.getCell(i , j);
                if(tmpCell == null) {
                    tmpCell = new Cell((Formula)formula.clone());
                } else {
                    tmpCell.setCellValue((Formula)formula.clone());
                }
                sheet.setCellForRead(i, j ,tmpCell);
            }
        }
        ArrayFormula.addRangeToEnd(sheet, firstRow, firstCol, lastRow, lastCol);
    }

    private void processAttrEle(Element node, DCellAttr attr) {
        if(node==null){
            return;
        }
        Node item;
        Element ele;
        List table = node.elements();
        if(table==null){
            return;
        }

        String val = node.attributeValue("diagonalUp");
        boolean diagonalUp = ValueParser.parseBoolean(val);
        val = node.attributeValue("diagonalDown");
        boolean diagonalDown = ValueParser.parseBoolean(val);
        int tt;
        String tmp="";
        String family = null, charset = null, fontName = null, tmp2 = null;
        float[] firPara = new float[2];
        Element ele2;
        for(int i = 0, len = table.size(); i < len; ++i) {
            item = (Node)table.get(i);
            if(item.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            ele = (Element)item;
            tmp = ele.getName();

            if("sz".equalsIgnoreCase(tmp)) {
                attr.hasSize = true;
                // 11 is passed as the fallback size when val is missing or not a number.
                attr.size = FontSizeUtils.toFontSize(ValueParser.parseFloat(ele.attributeValue("val"), 11.0F));
            } else if("name".equalsIgnoreCase(tmp)) {
                fontName = ele.attributeValue("val");
                attr.hasEnName = true;
                attr.enname = fontName;
            } else if("b".equalsIgnoreCase(tmp)) {
                tmp2 = ele.attributeValue("val");
                // A missing val, or any value other than "0", turns the flag on. In style, bit 1
                // is bold and bit 2 is italic.
                if(tmp2==null || !tmp2.equalsIgnoreCase("0")){
                    attr.isBold = true;
                    attr.hasStyle = true;
                    tt= 1;
                    attr.style |= tt;
                }
            } else if("i".equalsIgnoreCase(tmp)) {
                tmp2 = ele.attributeValue("val");
                if(tmp2==null || !tmp2.equalsIgnoreCase("0")){
                    attr.hasStyle = true;
                    tt= 2;
                    attr.style |= tt;
                    attr.isItalic = true;
                }
            } else if("strike".equalsIgnoreCase(tmp)) {
                tmp2 = ele.attributeValue("val");
                if(tmp2==null || !tmp2.equalsIgnoreCase("0")){
                    attr.hasDelLine = true;
                    attr.delLineType = 1;
                }
            } else if("u".equalsIgnoreCase(tmp)) {
                tmp2 = ele.attributeValue("val");
                // a missing val means a single underline
                if(tmp2 == null || tmp2.equalsIgnoreCase("single") || tmp2.equalsIgnoreCase("singleAccounting")) {
                    attr.hasUType = true;
                    attr.underLineType = 2;
                    // Font color and underline are linked from both sides. Here the color is
                    // copied if it came earlier, and the color branch copies it if the underline
                    // came first. The result does not depend on child order.
                    if(attr.hasFGround){
                        attr.hasUColor = true;
                        attr.underLineColor = attr.fontColor;
                    }
                } else if(tmp2.equalsIgnoreCase("double")||tmp2.equalsIgnoreCase("doubleAccounting")) {
                    attr.hasUType = true;
                    attr.underLineType = 3;
                    if(attr.hasFGround) {
                        attr.hasUColor = true;
                        attr.underLineColor = attr.fontColor;
                    }
                }
            } else if("vertAlign".equalsIgnoreCase(tmp)) {
                tmp2 = ele.attributeValue("val");
                if(tmp2.equalsIgnoreCase("superscript")) {
                    attr.hasSupSub = true;
                    attr.supSub = 1;
                }else if(tmp2.equalsIgnoreCase("subscript")){
                    attr.hasSupSub = true;
                    attr.supSub = 2;
                }
            } else if("color".equalsIgnoreCase(tmp)) {
            	// A color with theme="1" is skipped completely, so hasFGround stays as it was and
            	// the underline color is not touched.
            	if(!"1".equals(ele.attributeValue("theme"))){
            		attr.hasFGround = true;
	                Color color = getColor(ele);
	                attr.fontColor = color;
	                if(attr.hasFGround) {
	                    if(attr.hasUType) {
	                        if(attr.underLineType > 0) {
	                            attr.hasUColor = true;
	                            attr.underLineColor = color;
	                        }
	                    }
            		}
                }
            } else if("family".equalsIgnoreCase(tmp)){
                family = ele.attributeValue("val");
            } else if("charset".equalsIgnoreCase(tmp)){
                charset = ele.attributeValue("val");
            } else if("left".equalsIgnoreCase(tmp)) {
                tmp2 = ele.attributeValue("style");
                if(tmp2 == null) {
                    continue;
                }
                // firPara is reused for every side. setBorderStyle puts the type in [0] and the
                // width in [1]. A negative type skips that side.
                setBorderStyle(tmp2, firPara);
                if((int)firPara[0] < 0) {
                    continue;
                }
                attr.hasLeftB = true;
                attr.lbType = (int)firPara[0];
                attr.lbWidth = firPara[1];
                attr.lbColor = getColor(ele.element("color"));
            } else if("right".equalsIgnoreCase(tmp)) {
                tmp2 = ele.attributeValue("style");
                if(tmp2 == null) {
                    continue;
                }
                setBorderStyle(tmp2, firPara);
                if((int)firPara[0] < 0){
                    continue;
                }
                attr.hasRightB = true;
                attr.rbType = (int)firPara[0];
                attr.rbWidth = firPara[1];
                attr.rbColor = getColor(ele.element("color"));
            } else if("top".equalsIgnoreCase(tmp)) {
                tmp2 = ele.attributeValue("style");
                if(tmp2 == null) {
                    continue;
                }
                setBorderStyle(tmp2, firPara);
                if((int)firPara[0] < 0) {
                    continue;
                }
                attr.hasTopB = true;
                attr.tbType = (int)firPara[0];
                attr.tbWidth = firPara[1];
                attr.tbColor = getColor(ele.element("color"));
            } else if("bottom".equalsIgnoreCase(tmp)) {
                tmp2 = ele.attributeValue("style");
                if(tmp2 == null) {
                    continue;
                }
                setBorderStyle(tmp2 , firPara);
                if((int)firPara[0] < 0) {
                    continue;
                }
                attr.hasBottomB = true;
                attr.bbType = (int)firPara[0];
                attr.bbWidth = firPara[1];
                attr.bbColor = getColor(ele.element("color"));
            }else if ("diagonal".equalsIgnoreCase(tmp)) {
            	tmp2 = ele.attributeValue("style");
            	if (tmp2 == null) {
            		continue;
            	}
            	setBorderStyle(tmp2, firPara);
            	if((int) firPara[0] < 0) {
            		continue;
            	}
            	ele2 = ele.element("color");
            	// One diagonal style serves both directions, chosen by diagonalUp and diagonalDown
            	// on the parent. If both are false, the diagonal is ignored.
            	if (diagonalUp) {
            		attr.hasRTopB = true;
            		attr.rtbType = (int) firPara[0];
            		attr.rtbWidth = firPara[1];
            		attr.rtbColor = getColor(ele2);
            	}
            	if (diagonalDown) {
            		attr.hasLTopB = true;
            		attr.ltbType = (int) firPara[0];
            		attr.ltbWidth = firPara[1];
            		attr.ltbColor = getColor(ele2);
            	}
            }
            
            // once name, family and charset are all known, register the font
            if(fontName != null && family != null && charset != null) {
                FontInfo fontInfo=new FontInfo(null,fontName,(byte)Integer.parseInt(family),null,new byte[]{(byte)Integer.parseInt(charset)});
                FontUtil.registerFont(iBinder, fontInfo);
                family=null;
                charset=null;
                fontName=null;
            }
            
        }
    }

    private boolean processEquation(Element ele, Relationships wsRela) {
		return false;
	}

    private String processErroStr(String str) {
        // "#NAME?" goes through the literal replace. As a regex, the ? would make the E optional
        // and would also match "#NAM". The other patterns hold no regex metacharacters, so
        // replaceAll treats them literally. Every '#' error literal becomes its '*' form.
        return str.replace("#NAME?", "*NAME?").replaceAll("#REF!", "*REF!").replaceAll("#DIV/0!", "*DIV/0!")
            .replaceAll("#N/A", "*N/A").replaceAll("#VALUE!", "*VALUE!").replaceAll("#NUM!", "*NUM!")
            .replaceAll("#NULL!", "*NULL!");
    }

    /**
     * fillRef is either a key into dxfsHash or the dxf element itself, and any other type is
     * ignored. patternFill is preferred over gradientFill.
     */
    private void processFillFormat(Object fillRef, DCellAttr attr) {
        if (fillRef instanceof String) {
            fillRef = dxfsHash.get(fillRef);
        } else if (!(fillRef instanceof Element)) {
            return;
        }
        Element ele = (Element) fillRef;
        ele = ele.element("fill");
        if (ele != null) {
            Element ele2 = ele.element("patternFill");
            if (ele2 == null) {
                ele2 = ele.element("gradientFill");
            }
            if (ele2 != null) {
                attr.hasFillEffect = true;
                attr.fillIndex = PresetPatternMapper.applyDefault(workBook.getSharedAttrLib(), 0x10000017 , -1, ooxReader, ele2, null, null, null ,-1);
            }
        }
    }

    private void processFilters() {
        if(this.nameVec == null) {
            return;
        }
        Name name;
        // The scan runs from the end, so the last matching "DataBase" name for this sheet wins.
        // The loop stops at that name even when its rows are reversed, and then hasFilter stays
        // false.
        for(int i = nameVec.size() - 1; i >= 0; --i) {
            name = nameVec.elementAt(i);
            if(name != null) {
                if(name.getSheetID() != sheet.getID()) {
                    continue;
                }
                if("DataBase".equals(name.getName())){
                    CellReference[] pos = name.getAddress(sheet);
                    if(pos == null || pos.length <= 0) {
                        continue;
                    }
                    startRow = pos[0].firstRow;
                    endRow = pos[0].lastRow;
                    if(endRow >= startRow) {
                        hasFilter = true;
                    }
                    break;
                }
            }
        }
    }

    private BasicRange[] processMultiRange(String range) {
        BasicRange[] result = null;
        // A null or empty range returns null, not an empty array.
        if(range == null || range.length() == 0){
            return result;
        }
        // buffer is shared scratch space that numFmt conversion also uses, so its contents are
        // thrown away here. The range list is split on each space. "A1:B2 D4" gives "A1:B2" and
        // "D4", and two spaces in a row give an empty piece.
        buffer.setLength(0);
        buffer.append(range);
        Vector<String> v = new Vector<String>();
        int off = 0, len = buffer.length();
        int i;
        for (i = 0; i < len; i++) {
            if (buffer.charAt(i) == ' ') {
                v.addElement(buffer.substring(off, i));
                off = i + 1;
            }
        }
        // This adds the text after the last space. At this point i equals len.
        if (i > off) {
            v.addElement(buffer.substring(off, i));
        }
        len = v.size();
        if(len == 0) {
            return null;
        }
        result = new BasicRange[len];
        for(i = len - 1; i >= 0; --i) {
            // This overwrites the address field on every iteration.
            address = parseAddress((String)v.elementAt(i));
            if(address!=null){
                int row1 = address.firstRow;
                int row2 = address.lastRow;
                // A lastRow or lastCol of -1 marks a single cell, so the end takes the start
                // value.
                if(row2 == -1) {
                    row2 = row1;
                }
                int col1 = address.firstCol;
                int col2 = address.lastCol;
                if(col2 == -1) {
                    col2 = col1;
                }
                result[i] = new BasicRange(row1, col1, row2, col2);
            } else {
                // The fallback reference is read column first: {col1, row1, col2, row2}. End
                // values are clamped to 16383 and 65535. If the start is past those limits, the
                // whole range becomes 0,0,0,0. Every slot in result is filled, so the returned
                // array has no null entries.
                int[][] rs = getRef((String)v.elementAt(i));
                if(rs != null && rs.length > 0) {
                    int col1 = rs[0][0];
                    int row1 = rs[0][1];
                    int col2 = rs[0][2];
                    if(col2 > 16383) {
                        col2 = 16383;
                    }
                    int row2 = rs[0][3];
                    if(row2 > 65535) {
                        row2 = 65535;
                    }
                    if(col1 > 16383 || row1 > 65535) {
                        result[i] = new BasicRange(0 ,0, 0, 0);
                    } else {
                        result[i] = new BasicRange(row1, col1, row2, col2);
                    }
                } else {
                    result[i] = new BasicRange(0 ,0, 0, 0);
                }
            }
        }
        return result;
    }

    private void processNode(Element ele) {
        Node item;
        List table = ele.elements();
        if(table==null){
            return;
        }
        for(int i = 0, len = table.size(); i < len; ++i) {
            item = (Node)table.get(i);
            processNodeContent(item);
        }
    }

    private void processNodeContent(Node item) {      
        if(item.getNodeType() != Node.ELEMENT_NODE){
            return;
        }
        Element ele;
        ele = (Element)item;
        String tmp = ele.getName();
        if("sheet".equalsIgnoreCase(tmp)) {
            // The four vectors grow together, one entry per sheet element, so one index gives the
            // rid, name, state and id of the same sheet.
            if(sheetRID == null) {
                sheetRID = new Vector<String>();
                sheetName = new Vector<String>();
                sheetState = new Vector<String>();
                sheetId = new Vector<String>();
            }
            sheetRID.addElement(ele.attributeValue("id"));
            sheetName.addElement(ele.attributeValue("name"));
            tmp = ele.attributeValue("state");
            // A missing state still adds a placeholder so that the vectors stay the same length.
            if(tmp == null) tmp = "state";
            sheetState.addElement(tmp);
            tmp = ele.attributeValue("sheetId");
            // A repeated sheetId is not stored again. A random value from 0 to 65535 is used in
            // its place.
            if(sheetId.contains(tmp)){
                tmp = String.valueOf((int)(Math.random() * 65536));
            }
            sheetId.addElement(tmp);
        } else if("numFmts".equalsIgnoreCase(tmp)){
            processNode(ele);
        } else if("numFmt".equalsIgnoreCase(tmp)){
            String id = ele.attributeValue("numFmtId");
            String formatCode = ele.attributeValue("formatCode");
            try {
                formatCode = FontSizeUtils.normalizeFormatCode(formatCode);
                formatCode = FontSizeUtils.convertFormatCode(formatCode, buffer);
            } catch (Exception e) {
                formatCode = "General";
            }
            numFmtsTab.put(id, formatCode);
        } else if("fonts".equalsIgnoreCase(tmp) || "fills".equalsIgnoreCase(tmp) || "borders".equalsIgnoreCase(tmp) || "cellXfs".equalsIgnoreCase(tmp)) {
            readAttrs(ele);
        } else if("cellStyleXfs".equalsIgnoreCase(tmp)) {
            readCellStyle(ele);
        } else if("dxfs".equalsIgnoreCase(tmp)) {
            readAttrs(ele);
        } else if("cellStyles".equalsIgnoreCase(tmp)) {
            String firstC = ele.attributeValue("count");
            // A cellStyles list with count="0" is skipped without reading its children.
            if("0".equals(firstC)) return;
            readAttrs(ele);
        } else if("colors".equalsIgnoreCase(tmp)) {
            processNode(ele);
        } else if("indexedColors".equalsIgnoreCase(tmp)){
            if(indexedColors == null){
                // The array is sized only the first time, from all child content, which includes
                // non-element nodes such as whitespace text.
                indexedColors = new Color[ele.content().size()];
            }
            readAttrs(ele);
        } else if("outlinePr".equalsIgnoreCase(tmp)){
            String temp = ele.attributeValue("summaryBelow");
            boolean below = true;
            if("0".equals(temp)){
                below = false;
            }
            temp = ele.attributeValue("summaryRight");
            boolean right = true;
            if("0".equals(temp)){
                right = false;
            }
            if(!below || !right){
                // bit 0: summaryBelow, bit 1: summaryRight
                byte temp1;
                if(!below){
                    temp1 = (byte)(~1);
                } else {
                    temp1 = (byte)1;
                }
                // The byte packs both flags with bit 0 for below and bit 1 for right. With below
                // off and right on it is 0xFE. With both off it is 0xFC. With only right off it is
                // 0x01. It is written only when at least one flag is off, so the default of both
                // on leaves the unit untouched.
                iSheet.setDoorsUnit(217, 1, new byte[]{(byte)(right ? temp1 | 2 : temp1 & 0xfd), 0, 0});
            }
        } else if("tabColor".equalsIgnoreCase(tmp)){
            if(getColor(ele) != null){
                iSheet.setCellObjectForFC(201, 27, getColor(ele).getRGB());
            }
        } else if("pageSetUpPr".equalsIgnoreCase(tmp)){
            String setting = ele.attributeValue("fitToPage");
            // A fitToPage of 1 sets bit value 4 in properties. Any other value, or a missing one,
            // clears it.
            if(NumberUtil2.parseInt(setting, 0) == 1){
                properties |= 4;
            } else {
                properties &= ~4;
            }
        } else if("col".equalsIgnoreCase(tmp)){
            readCol(ele);
        } else if("c".equalsIgnoreCase(tmp)){
            readCell(ele);
        } else if("oddHeader".equalsIgnoreCase(tmp)){// 导入页眉和页脚
            // The arrays are sized by sheetNum on first use, so sheetIndex must be below sheetNum.
            if(headerFooter == null){
                headerFooter = new String[2][sheetNum];
                solids = new SolidObject[sheetNum][];
            }
            headerFooter[0][sheetIndex] = ele.getText();
        } else if("oddFooter".equalsIgnoreCase(tmp)){
            if(headerFooter == null){
                headerFooter = new String[2][sheetNum];
                solids = new SolidObject[sheetNum][];
            }
            headerFooter[1][sheetIndex] = ele.getText();
        } else if("externalReference".equalsIgnoreCase(tmp)){
            String rid = ele.attributeValue("id");
            // Relationship targets are resolved relative to the "xl/" folder.
            rid = "xl/" + relationShip.getTargetById(rid);
            Element tmpEle = ooxReader.readElement(rid);
            if(tmpEle != null){
            	readExternalLink(tmpEle, rid);
            }
        } else if("pivotCache".equalsIgnoreCase(tmp) ){
        	tmp = ele.attributeValue("cacheId");
        	String fileRel = ele.attributeValue("id");
        	fileRel = "xl/" + relationShip.getTargetById(fileRel);
        	// The cache id and its definition path are added as a pair, so the two lists stay
        	// aligned by index. An entry without cacheId is dropped.
        	if(tmp != null){
        		if(cacheIdVec == null){
        		   cacheIdVec = new IntList();
        		   cacheDefPathVec = new Vector<String>();
        		}
        		cacheIdVec.add(NumberUtil2.toInt(tmp));
        		cacheDefPathVec.add(fileRel);
        	}
        
        }

    }


}
