package emo.fc.oox.xlsx;

import app.convert.BuildPolicy;
import app.formula.parser.FormulaParser2;

import app.calc.function.FormulaUtil;
import com.android.java.awt.Color;
import emo.commonkit.number.NumberFormatClassifier;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.fc.html.HtmlCellHandler;
import emo.fc.image.ImportContext;
import emo.fc.export.ValueParser;
import emo.simpletext.model.FormulaValue;
import emo.fc.h.effect.PresetPatternMapper;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.ss1.data.Formula;
import emo.interfaces.ss.SheetFormula;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;

/**
 * Turns XLSX conditional-formatting markup (dxf styles, colour scales, data bars, icon sets,
 * extLst entries) into style arrays and cell attributes for the sheet.
 */
public class XLSXToSS implements HtmlCellHandler, BuildPolicy{
	
	private WorkBook workBook;
	private Sheet sheet;
	private Hashtable<String, Element> dxfsHash;
	private StringBuffer buffer = new StringBuffer();
	/**
	 * Data-bar style arrays keyed by the id text of an extLst ext, so rules that share an id end
	 * up filling one array.
	 */
	private HashMap<String, Object[]> cfMap = new HashMap<String, Object[]>();

	private ImportContext ooxReader;
	
	/**
	 * Builds an 18-slot colour-scale style from the last colorScale child of the rule. Returns
	 * null when there is no content, no colorScale, or the colour count is not 2 or 3.
	 */
	private Object[] ptgColorScale(Element ruleEle){
        if(!ruleEle.hasContent()) return null;
        List<Element> elements = ruleEle.elements();
        int i, j = elements.size();
        Element colorScaleEle = null;
        
        for (i = j-1; i >= 0; i--) {
            colorScaleEle = elements.get(i);
            if("colorScale".equalsIgnoreCase(colorScaleEle.getName())) break;
            colorScaleEle = null;
        }
        
        if(colorScaleEle == null || !colorScaleEle.hasContent()) return null;
        elements = colorScaleEle.elements();
        j = elements.size();
        
        int colorCount = 0;
        Vector<Color> colorVount = new Vector<>();
        Color color;
        Vector<String> stypes = new Vector<>();
        Vector<String> sparams = new Vector<>();
        String name, stype, sparam;
        Element e;
        
        for (i = 0; i < j; i++) {
            e = elements.get(i);
            name = e.getName();
            if("color".equalsIgnoreCase(name)) {
                color = getColor(e);
                colorVount.add(color);
            } else if("cfvo".equalsIgnoreCase(name)) {
                stype = e.attributeValue("type");
                stypes.addElement(stype);
                sparam = e.attributeValue("val");
                sparams.addElement(sparam);
            }
        }
        
        colorCount = colorVount.size();
        // Colours and cfvo entries are collected separately and paired by position. There must be
        // at least as many cfvo as colours, or elementAt throws.
        if(colorCount < 2 || colorCount > 3) return null;
        
        Object[] style = new Object[18];
        stype = stypes.elementAt(0);
        sparam = sparams.elementAt(0);

        if("formula".equalsIgnoreCase(stype)) {
            style[1] = 1;
            style[2] = 0;
            // The text is prefixed with "=" so the parser takes it as a formula, not plain text.
            sparam = "=".concat(sparam);
        } else if("num".equalsIgnoreCase(stype)) {
            style[1] = 0;
            style[2] = 7;
        } else if("percent".equalsIgnoreCase(stype)) {
            style[1] = 8;
            style[2] = 7;
        } else if("percentile".equalsIgnoreCase(stype)) {
            style[1] = 9;
            style[2] = 7;
        } else {//min
            style[1] = 0;
            style[2] = 38;
        }
        style[3] = FormulaParser2.parse(sparam, sheet, 0, 0);
        style[5] = -1;
        
        color = colorVount.elementAt(0);
        // A null colour from getColor leaves the slot null.
        style[10] = (color == null ? null : color.getRGB());
        
        int cfIndex = 1;
        // Slot 8 tells two colours (0) from three (1). For two, slots 11-13 get fixed values and
        // slot 4 stays null.
        if(colorCount == 2){
            style[8] = 0;
            style[11] = 0;
            style[12] = 2;
            style[13] = 0;
            cfIndex = 1;
        }else{
            style[8] = 1;
            stype = stypes.elementAt(1);
            sparam = sparams.elementAt(1);

            if("formula".equalsIgnoreCase(stype)) {
                style[11] = 1;
                sparam = "=".concat(sparam);
            } else if("percent".equalsIgnoreCase(stype)) {
                style[11] = 8;
                style[12] = 2;
            } else if("percentile".equalsIgnoreCase(stype)) {
                style[11] = 9;
                style[12] = 2;
            } else {//num...
                style[11] = 0;
                style[12] = 2;
            }
            style[4] = FormulaParser2.parse(sparam, sheet, 0, 0);
            
            color = colorVount.elementAt(1);
            style[13] = (color == null ? null : color.getRGB());
            cfIndex = 2;
        }

        // The upper bound is the last pair, index 1 for two colours and 2 for three. With three
        // colours, cfvo 0 fills slots 1-3 and 10, cfvo 1 fills 11, 4 and 13, and cfvo 2 fills
        // 14-17.
        stype = stypes.elementAt(cfIndex);
        sparam = sparams.elementAt(cfIndex);

        if("formula".equalsIgnoreCase(stype)) {
            style[14] = 1;
            style[15] = 0;
            sparam = "=".concat(sparam);
        } else if("num".equalsIgnoreCase(stype)) {
            style[14] = 0;
            style[15] = 6;
        } else if("percent".equalsIgnoreCase(stype)) {
            style[14] = 8;
            style[15] = 6;
        } else if("percentile".equalsIgnoreCase(stype)) {
            style[14] = 9;
            style[15] = 6;
        } else {//max
            style[14] = 0;
            style[15] = 39;
        }
        
        style[16] = FormulaParser2.parse(sparam, sheet, 0, 0);
        color = colorVount.elementAt(cfIndex);
        style[17] = (color == null ? null : color.getRGB());
        
        return style;
    }
	
	/**
	 * Applies a dxf's font, border, number format and fill to attr. o is either a dxf id looked up
	 * in dxfsHash or the dxf element itself; any other type returns with attr unchanged.
	 */
	private void ptgConditionalFormat(Object o, DCellAttr attr, float[] borderAttr) {
        
        Element dxfEle = null;
        if(o instanceof String) dxfEle = dxfsHash.get(o);
        else if(o instanceof Element) dxfEle = (Element) o;
        else return;
        
        Element subEle = dxfEle.element("font");
        if(subEle != null && subEle.hasContent()) {
            List<Element> cons = subEle.content();
            int i, j = cons.size();
            String name, attrName = null;
            for(i = 0; i < j; i++) {
                subEle = cons.get(i);
                attrName = subEle.getName();

                if(attrName.equalsIgnoreCase("b")) {
                    if(subEle.attributeValue("val") != null) attr.isBold = false;
                    else {
                        attr.hasStyle = true;
                        attr.isBold = true;
                        attr.style |= 1;
                    }
                } else if(attrName.equalsIgnoreCase("i")) {
                    if(subEle.attributeValue("val") != null) attr.isItalic = false;
                    else {
                        attr.hasStyle = true;
                        attr.isItalic = true;
                        attr.style |= 2;
                    }
                } else if(attrName.equalsIgnoreCase("strike")) {
                    name = subEle.attributeValue("val");
                    // Strike applies when val is absent or true.
                    if(name == null || ValueParser.isTrue(name)) {
                        attr.hasDelLine = true;
                        attr.delLineType = 1;
                    }
                }

                // A missing val gives single underline (2) and "double" gives 3. Any other value
                // except "none" also gives 2, while "none" clears hasUType.
                if(attrName.equalsIgnoreCase("u")) {
                    attr.hasUType = true;
                    name = subEle.attributeValue("val");
                    if(name == null || !name.equalsIgnoreCase("none")) {
                        if(name != null && name.equalsIgnoreCase("double")) {
                            attr.underLineType = 3;
                        } else {
                            attr.underLineType = 2;
                        }
                    }  else {
                        attr.hasUType = false;
                    }
                }
                
                if(attrName.equalsIgnoreCase("color")) {
                    attr.hasFGround = true;
                    attr.fontColor = getColor(subEle);
                }
            }
            
            // This runs after the loop, so the underline takes the font colour whatever order u
            // and color appear in.
            if(attr.hasUType && attr.hasFGround) {
                attr.hasUColor = true;
                attr.underLineColor = attr.fontColor;
            }
        }
        
        subEle = dxfEle.element("border");
        if(subEle != null && subEle.hasContent()) {
            List<Element> cons = subEle.content();
            int i, j = cons.size();
            String name, attrName = null;
            for(i = 0; i < j; i++) {
                subEle = cons.get(i);
                attrName = subEle.getName();
                
                if(attrName == null) continue;
                
                if(attrName.equalsIgnoreCase("left")) {
                    name = subEle.attributeValue("style");
                    if(name != null) {
                        setBorderStyle(name, borderAttr);
                        // borderAttr is a scratch buffer, and setBorderStyle's result is read back
                        // as type at [0] and width at [1]. A negative type still marks the side
                        // present but records type -1 and reads no colour.
                        int type = (int) borderAttr[0];
                        attr.hasLeftB = true;
                        if(type >= 0) {
                            attr.lbType = (int) borderAttr[0];
                            attr.lbWidth = borderAttr[1];
                            attr.lbColor = getColor(subEle.element("color"));
                        } else {
                            attr.lbType = -1;
                        }
                    }
                } else if(attrName.equalsIgnoreCase("right")) {
                    name = subEle.attributeValue("style");
                    if(name != null) {
                        setBorderStyle(name, borderAttr);
                        int type = (int) borderAttr[0];
                        attr.hasRightB = true;
                        if(type >= 0) {
                            attr.rbType = (int) borderAttr[0];
                            attr.rbWidth = borderAttr[1];
                            attr.rbColor = getColor(subEle.element("color"));
                        } else {
                            attr.rbType = -1;
                        }
                    }
                } else if(attrName.equalsIgnoreCase("top")) {
                    name = subEle.attributeValue("style");
                    if(name != null) {
                        setBorderStyle(name, borderAttr);
                        int type = (int) borderAttr[0];
                        attr.hasTopB = true;
                        if(type >= 0) {
                            attr.tbType = (int) borderAttr[0];
                            attr.tbWidth = borderAttr[1];
                            attr.tbColor = getColor(subEle.element("color"));
                        } else {
                            attr.tbType = -1;
                        }
                    }
                } else if(attrName.equalsIgnoreCase("bottom")) {
                    name = subEle.attributeValue("style");
                    if(name != null) {
                        setBorderStyle(name, borderAttr);
                        int type = (int) borderAttr[0];
                        attr.hasBottomB = true;
                        if(type >= 0) {
                            attr.bbType = (int) borderAttr[0];
                            attr.bbWidth = borderAttr[1];
                            attr.bbColor = getColor(subEle.element("color"));
                        } else {
                            attr.bbType = -1;
                        }
                    }
                }
            }
        }
        
        subEle = dxfEle.element("numFmt");
        if(subEle != null) {
            String formatCode = subEle.attributeValue("formatCode");
            // Any exception from normalising or converting leaves "General", and hasNumber is
            // still set.
            String s = "General";
            try {
                formatCode = FormulaValue.normalizeCode(formatCode);
                s = FormulaValue.convertFormat(formatCode, buffer);
            } catch (Exception e) {}
            
            attr.hasNumber = true;
            attr.numberFormat = s;
            attr.numberIndex = NumberFormatClassifier.detectNumberType(s);
        }
        
        subEle = dxfEle.element("fill");
        if(subEle != null) {
            Element fillEle = subEle.element("patternFill");
            
            // patternFill is preferred when both fill kinds are present.
            if(fillEle == null) fillEle = subEle.element("gradientFill");
            
            if(fillEle != null) {
                attr.hasFillEffect = true;
                attr.fillIndex = PresetPatternMapper.applyDefault(workBook.getSharedAttrLib(), 268435479, -1,
                        ooxReader, fillEle, null, null, null, -1);
            }
        }
    }
	
	/**
	 * Reads a data-bar rule into a style array and returns it, or returns null when the rule or
	 * its dataBar has no content. The array must have at least 25 slots. Slots 1 to 4 hold the
	 * bounds, slot 5 is -1 and slot 8 is 2.
	 */
	private Object[] ptgDataBar(Element ruleEle, Object[] style){
        if(!ruleEle.hasContent()) return null;
        List<Element> elements = ruleEle.elements();
        String name;
        Element e;
        Object[] tempStyle = style;
        Element dataBarEle = null;
        Element extEle;
        String guid = null;
        // The loop walks backwards and overwrites on each match, so the first dataBar in document
        // order wins. For extLst only the last ext and its last id child count.
        for (int i = elements.size() - 1; i >= 0; i--) {
            e = elements.get(i);
            name = e.getName();
            if("dataBar".equalsIgnoreCase(name)) {
                dataBarEle = e;
            }else if("extLst".equalsIgnoreCase(name)){
                if(e.hasContent()){
                    List<Element> children = e.content();
                    boolean extFound = false;
                    for (int j = children.size() - 1; j >= 0; j--) {
                        e = children.get(j);
                        if("ext".equalsIgnoreCase(e.getName())) {
                            extFound = true;
                            break;
                        }
                    }
                    if(extFound && e.hasContent()){
                        children = e.content();
                        for (int j = children.size() - 1; j >= 0; j--) {
                            extEle = children.get(j);
                            if("id".equalsIgnoreCase(extEle.getName())) {
                                guid = extEle.getText();
                                // When this id was seen before, the stored array replaces the
                                // passed style. The writes below then update that earlier array
                                // and leave style untouched.
                                if(cfMap.get(guid) != null) tempStyle = cfMap.get(guid);
                                break;
                            }
                        }
                    }
                }
            }
        }
        if(dataBarEle == null || !dataBarEle.hasContent()) return null;
        elements = dataBarEle.content();
        
        int cfIndex = 0;
        String s;
        Color color = null, nativeColor = null, axisColor = null, bdColor = null, negBdColor = null;
        String[] stypes = new String[2];
        String[] sparams = new String[2];
        
        // cfvo children are walked from last to first and only the first two met are kept. With
        // more than two cfvo, the last two in document order are used and index 0 takes the upper
        // bound.
        for (int i= elements.size() - 1; i >= 0; i--) {
            e = elements.get(i);
            name = e.getName();
            if("cfvo".equalsIgnoreCase(name)) {
                if(cfIndex > 1) continue;
                stypes[cfIndex] = e.attributeValue("type");
                sparams[cfIndex] = e.attributeValue("val");
                // When the val attribute is missing, the value is read from an f child. The loop
                // runs backwards with no break, so the first f in document order wins.
                if(sparams[cfIndex] == null){
                    if(e.hasContent()){
                        List<Element> children = e.content();
                        for (int j = children.size() - 1; j >= 0; j--) {
                            extEle = children.get(j);
                            if("f".equalsIgnoreCase(extEle.getName())) 
                                sparams[cfIndex] = extEle.getText();
                        }
                    }
                }
                cfIndex++;
            } else if("negativeFillColor".equalsIgnoreCase(name)){
                nativeColor = getColor(e);
            } else if("axisColor".equalsIgnoreCase(name)){
                axisColor = getColor(e);
            } else if("color".equalsIgnoreCase(name)){
                color = getColor(e);
            } else if("borderColor".equalsIgnoreCase(name)){
                bdColor = getColor(e);
            } else if("negativeBorderColor".equalsIgnoreCase(name)){
                negBdColor = getColor(e);
            }
        }
        
        // cfvo entries were read in reverse, so index 1 holds the lower bound
        cfIndex = 1;

        // With fewer than two cfvo this type and value stay null, so the bound takes code 40.
        s = stypes[cfIndex];
        name = sparams[cfIndex];
        if("min".equalsIgnoreCase(s)) {
            tempStyle[1] = 0;
            tempStyle[2] = 38;
        } else if("formula".equalsIgnoreCase(s)) {
            tempStyle[1] = 1;
            name = "=" + name;
        } else if("percent".equalsIgnoreCase(s)) {
            tempStyle[1] = 8;
        } else if("percentile".equalsIgnoreCase(s)) {
            tempStyle[1] = 9;
        } else if("num".equalsIgnoreCase(s)) {
            tempStyle[1] = 0;
        } else {
            tempStyle[1] = 40;
        }
        if(!"min".equalsIgnoreCase(s)) {
            tempStyle[2] = 6;
        }
        tempStyle[3] = FormulaParser2.parse(name, sheet, 0, 0);
        
        tempStyle[8] = 2;
        cfIndex = 0;

        s = stypes[cfIndex];
        name = sparams[cfIndex];
        if("max".equalsIgnoreCase(s)) {
            tempStyle[10] = 0;
            tempStyle[11] = 39;
        } else if("formula".equalsIgnoreCase(s)) {
            tempStyle[10] = 1;
            name = "=" + name;
        } else if("percent".equalsIgnoreCase(s)) {
            tempStyle[10] = 8;
        } else if("percentile".equalsIgnoreCase(s)) {
            tempStyle[10] = 9;
        } else if("num".equalsIgnoreCase(s)) {
            tempStyle[10] = 0;
        } else {
            tempStyle[10] = 40;
        }
        if(!"max".equalsIgnoreCase(s)) {
            tempStyle[11] = 6;
        }
        tempStyle[4] = FormulaParser2.parse(name, sheet, 0, 0);
        
        tempStyle[5] = -1;
        
        s = dataBarEle.attributeValue("showValue");
        // Slots 12 to 24 hold display options. Slot 12 is filled only when empty, so a reused
        // array keeps its earlier showValue. "0" gives 0 and anything else, absent included, gives
        // 1.
        int cfIdx = 11;
        cfIdx += 1;
        if(tempStyle[cfIdx] == null) {
            if(s != null && "0".equalsIgnoreCase(s)) tempStyle[cfIdx] = 0;
            else tempStyle[cfIdx] = 1;
            
        }
        
        tempStyle[cfIdx+1] = (!"0".equalsIgnoreCase(dataBarEle.attributeValue("gradient")) ? 1 : 0);
        
        // Fill, negative fill and axis colours are written only when present, so on a reused array
        // an earlier colour stays.
        if(color != null) tempStyle[cfIdx+2] = color.getRGB();
        
        tempStyle[cfIdx+3] = ("1".equalsIgnoreCase(dataBarEle.attributeValue("border")) ? 1 : 0);
        
        // Border and negative border colours fall back to black when absent.
        if(bdColor != null) tempStyle[cfIdx+4] = bdColor.getRGB();
        else tempStyle[cfIdx+4] = Color.BLACK.getRGB();
        
        int dn = 0;
        s = dataBarEle.attributeValue("direction");
        if("leftToRight".equalsIgnoreCase(s)) dn = 1;
        else if("rightToLeft".equalsIgnoreCase(s)) dn = 2;
        
        tempStyle[cfIdx+5] = dn;
        if(nativeColor != null) tempStyle[cfIdx+6] = nativeColor.getRGB();
        if(negBdColor != null) tempStyle[cfIdx+7] = negBdColor.getRGB();
        else tempStyle[cfIdx+7] = Color.BLACK.getRGB();

        s = dataBarEle.attributeValue("axisPosition");
        int axNum = 0;
        if("middle".equalsIgnoreCase(s)) axNum = 1;
        else if("none".equalsIgnoreCase(s)) axNum = 2;
        
        tempStyle[cfIdx+8] = axNum;
        if(axisColor != null) tempStyle[cfIdx+9] = axisColor.getRGB();
        // This is true exactly when no negativeBorderColor child was found.
        tempStyle[cfIdx+10] = negBdColor == null;
        tempStyle[cfIdx+11] = ("1".equalsIgnoreCase(dataBarEle.attributeValue("negativeBarColorSameAsPositive")));
        tempStyle[cfIdx+12] = 0;
        
        // Storing under the id lets a later rule with the same id in an extLst update this same
        // array.
        if(guid != null) cfMap.put(guid, tempStyle);
        return tempStyle;
    }

	/**
	 * ext entries and their children are walked from last to first, so entries are handed on in
	 * reverse document order. Each conditionalFormatting passes through readCondfmt and then
	 * readDataCondfmt with the same condFmts list.
	 */
	private void ptgExtLst(Element extlstEle, IntList condFmts, IntList validityFmts) {
        List<Element> exts = extlstEle.elements();
        if(exts == null) return;
        Element ext, sub;
        List<Element> lts2;
        String localName = null;
        lts2 = exts;
        int i, j;
        for (i = lts2.size() - 1; i >= 0; i--) {
            ext = lts2.get(i);
            localName = ext.getName();
            if(!"ext".equalsIgnoreCase(localName)) continue;
            exts = ext.elements();
            if(exts == null) return;
            for (j = exts.size() - 1; j >= 0; j--) {
                sub = exts.get(j);
                localName = sub.getName();
                if("conditionalFormattings".equalsIgnoreCase(localName)) {
                    List<Element> cond = sub.elements();
                    if(cond == null) return;
                    for(int k = cond.size() - 1; k >= 0; k--) {
                        Element eCond = cond.get(k);
                        localName = eCond.getName();
                        if(!"conditionalFormatting".equalsIgnoreCase(localName)) continue;
                        readCondfmt(eCond, condFmts);
                        readDataCondfmt(eCond, condFmts);
                    }
                } else if("dataValidations".equalsIgnoreCase(localName)) {
                    readDV(sub, validityFmts);
                }
            }
        }
    }
	
	/**
	 * Matching is case-insensitive, and a null type also gets 3.
	 */
	private int ptgIconIndex(String type) {
        // icon sets not listed here map to index 3
        int cfIndex = 3;
        if("3Arrows".equalsIgnoreCase(type)) {
            cfIndex = 0;
        } else if("3ArrowsGray".equalsIgnoreCase(type)) {
            cfIndex = 1;
        } else if("3Flags".equalsIgnoreCase(type)) {
            cfIndex = 2;
        } else if("3TrafficLights2".equalsIgnoreCase(type)) {
            cfIndex = 4;
        } else if("3Signs".equalsIgnoreCase(type)) {
            cfIndex = 5;
        } else if("3Symbols".equalsIgnoreCase(type)) {
            cfIndex = 6;
        } else if("3Symbols2".equalsIgnoreCase(type)) {
            cfIndex = 7;
        } else if("3Stars".equalsIgnoreCase(type)) {
            cfIndex = 8;
        } else if("3Triangles".equalsIgnoreCase(type)) {
            cfIndex = 9;
        } else if("4Arrows".equalsIgnoreCase(type)) {
            cfIndex = 10;
        } else if("4ArrowsGray".equalsIgnoreCase(type)) {
            cfIndex = 11;
        } else if("4RedToBlack".equalsIgnoreCase(type)) {
            cfIndex = 12;
        } else if("4Rating".equalsIgnoreCase(type)) {
            cfIndex = 13;
        } else if("4TrafficLights".equalsIgnoreCase(type)) {
            cfIndex = 14;
        } else if("5Arrows".equalsIgnoreCase(type)) {
            cfIndex = 15;
        } else if("5ArrowsGray".equalsIgnoreCase(type)) {
            cfIndex = 16;
        } else if("5Rating".equalsIgnoreCase(type)) {
            cfIndex = 17;
        } else if("5Quarters".equalsIgnoreCase(type)) {
            cfIndex = 18;
        } else if("5Boxes".equalsIgnoreCase(type)) {
            cfIndex = 19;
        }
        return cfIndex;
    }
	
	/**
	 * Parses up to two formula children into slots 3 and 4. The slot follows the child's position,
	 * so only the first two children are looked at. Returns null for a rule without content, else
	 * a list that gets one clone per formula only when more than one range is given.
	 */
	private ArrayList<SheetFormula[]> ptgFormula(Element ruleEle, Object[] style,  boolean colorScale, BasicRange[] range) {
        if(!ruleEle.hasContent()) return null;
        List<Element> elements = ruleEle.content();
        ArrayList<SheetFormula[]> arrayList = new ArrayList<SheetFormula[]>();
        for(int i = 0, j = elements.size(); i < j && i < 2; i++) {
            ruleEle = (Element) elements.get(i);
            String name = ruleEle.getName();
            if(!(name == "formula")) continue;
            String formulaText = ruleEle.getText();
            if(colorScale) {
                String errf = processErroStr(formulaText);
                // On the colour-scale path the text always gets "=" after processErroStr.
                style[i+3] = FormulaParser2.parse("=".concat(errf), sheet, 0, 0);
                if (range != null && range.length >1 && style[i+3] instanceof Formula)
                    arrayList.add(FormulaUtil.cloneForRanges((Formula)(style[i+3]), range));
            } else {
            	// Here the raw text is parsed first. A String result means it was not taken as a
            	// formula, so it is parsed again with "=".
            	style[i+3] = FormulaParser2.parse(formulaText, sheet, 0, 0);
                if(style[i+3] instanceof String){
                    style[i+3] = FormulaParser2.parse("=".concat(formulaText), sheet, 0, 0);
                }else if (range != null && range.length >1 && style[i+3] instanceof Formula)
                	arrayList.add(FormulaUtil.cloneForRanges((Formula)(style[i+3]), range));
            }
        }
        return arrayList;
    }

	/**
	 * With no range, the list of clones stays empty and is dropped.
	 */
	private void ptgFormula(Element ruleEle, Object[] style,  boolean colorScale) {
		ptgFormula(ruleEle, style, colorScale, null);
	}

}
