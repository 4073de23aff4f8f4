package emo.fc.html;

import com.android.java.awt.Color;

import app.editor.ShapeObject;
import emo.commonkit.number.NumberUtil2;
import emo.doors.AbstractDoorsObject;
import emo.doors.DoorsSheet;
import emo.fc.ppt.animation.ShapeKindCheck;
import emo.fc.h.animation.ShapeComposer;
import emo.fc.h.effect.PresetPatternMapper;
import emo.fc.image.BorderTypes;
import emo.fc.image.CellAttrUtil;
import emo.fc.image.LangHelper;
import emo.fc.image.Relationships;
import emo.commonkit.BitFlags;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.control.TextObject;
import emo.wp.model.WPAttributeUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Attribute;
import orge.dom4j.Element;

public class DrawingTextReader {
    private Vector<Element> pendingShapes;
    private Element hlinkClick;
    private Element hlinkMouseOver;
    private ArrayList<String> fontNames;
    private Relationships sheetContext;
    private boolean inTextObject;
    private LangHelper langHelper;
    private int shapeType;
    private TagRegistry colorParser;
    private DoorsSheet sheet;
    private STAttrStyleManager styleManager;
    private ShapeComposer paraBuilder;

    public DrawingTextReader(int shapeType, TagRegistry colorParser, DoorsSheet sheet, WPDocument doc, ShapeComposer paraBuilder) {
        this.shapeType = shapeType;
        this.colorParser = colorParser;
        this.sheet = sheet;
        
        if (doc != null) {
            this.styleManager = doc.getAttributeStyleManager();
        }

        this.paraBuilder = paraBuilder;
    }

    private void recordHyperlinks(long startOffset) {
        long endOffset = paraBuilder.getCurrentOffset();
        if ((hlinkClick == null) && (hlinkMouseOver == null)) {
            return;
        }
        if (pendingShapes == null) {
            pendingShapes = new Vector();
            paraBuilder.initOffsets();
        }
        int vecSize = pendingShapes.size() - 1;
        if (vecSize > 0) {
            Element onMouseOver = (Element)pendingShapes.get(vecSize);
            Element onClick = (Element)pendingShapes.get(vecSize - 1);
            long offset = ((Long)paraBuilder.getOffsets().get(vecSize)).longValue();
            // The same links continuing the previous range only extend it
            if ((offset == startOffset) && (isSameElement(onClick, hlinkClick)) && (isSameElement(onMouseOver, hlinkMouseOver))) {
                paraBuilder.getOffsets().remove(vecSize);
            } else {
                pendingShapes.add(hlinkClick);
                pendingShapes.add(hlinkMouseOver);
                paraBuilder.getOffsets().add(Long.valueOf(startOffset));
            }
        } else {
            pendingShapes.add(hlinkClick);
            pendingShapes.add(hlinkMouseOver);
            paraBuilder.getOffsets().add(Long.valueOf(startOffset));
        }
        paraBuilder.getOffsets().add(Long.valueOf(endOffset));
    }

    private String resolveTypeface(Element node) {
        String fontName = node.attributeValue("typeface");
        if (HtmlUtils.isNotEmpty(fontName)) {
            if (fontName.startsWith("+")) {
                fontName = getLangHelper().resolveThemeFont(fontName);
            }
            if (HtmlUtils.isNotEmpty(fontName)) {
                if (fontNames == null) {
                    fontNames = new ArrayList<>();
                }
                if (!fontNames.contains(fontName)) {
                    fontNames.add(fontName);
                    String osInfo = null;
                    int charSetId = 0;
                    int pitchInfo = 0;
                    int family = 0;
                    osInfo = node.attributeValue("charset");
                    if (HtmlUtils.isNotEmpty(osInfo)) {
                        charSetId = NumberUtil2.parseInt(osInfo, 0);
                    }
                    osInfo = node.attributeValue("pitchFamily");
                    if (HtmlUtils.isNotEmpty(osInfo)) {
                        pitchInfo = NumberUtil2.parseInt(osInfo, 0);
                    }
                    ShapeKindCheck.mapFontName(fontName, charSetId, family, pitchInfo, sheet);
                }
            }
        }
        return fontName;
    }

    private int parseParaAlign(String value) {
        if ("r".equals(value)) {
            return 2;
        }
        if ("ctr".equals(value)) {
            return 1;
        }
        if (("just".equals(value)) || ("justlow".equals(value))) {
            return 3;
        }
        if (("dist".equals(value)) || ("thaidist".equals(value))) {
            return 4;
        }
        return 0;
    }

    private int parseFontAlign(String s) {
        if ("ctr".equals(s)) {
            return 1;
        }
        if ("t".equals(s)) {
            return 0;
        }
        if ("b".equals(s)) {
            return 3;
        }
        if ("auto".equals(s)) {
            return 4;
        }
        return 2;
    }

    private LangHelper getLangHelper() {
        if (langHelper == null) {
            langHelper = new LangHelper();
        }
        return langHelper;
    }

    // Percent spacing comes back positive, point spacing negative
    private float parseSpacing(Element element) {
        Element child = element.element("spcPct");
        if (child != null) {
            String s = child.attributeValue("val");
            if (HtmlUtils.isNotEmpty(s)) {
                return NumberUtil2.parseFloatOr(s, 100000.0F) / 100000.0F;
            }
        } else {
            child = element.element("spcPts");
            if (child != null) {
                String s = child.attributeValue("val");
                if (HtmlUtils.isNotEmpty(s)) {
                    float value = NumberUtil2.parseFloatOr(s, 4400.0F) / 100.0F;
                    if (value > 526.0F) {
                        value = 526.0F;
                    }
                    return -Math.abs(value);
                }
            }
        }
        return Float.MIN_VALUE;
    }

    private boolean isSameElement(Element e1, Element e2) {
        if ((e1 != null) && (e2 != null)) {
            int size = e1.attributeCount();
            if (size != e2.attributeCount()) {
                return false;
            }
            for (int i = 0; i < size; i++) {
                Attribute attr1 = e1.attribute(i);
                Attribute attr2 = e2.attribute(i);
                if ((!attr1.getQualifiedName().equals(attr2.getQualifiedName())) || (!attr1.getValue().equalsIgnoreCase(attr2.getValue()))) {
                    return false;
                }
            }
            List<?> list1 = e1.elements();
            List<?> list2 = e2.elements();
            if ((list1 != null) && (list2 != null)) {
                size = list1.size();
                if (size != list2.size()) {
                    return false;
                }
                for (int i = 0; i < size; i++) {
                    Element child1 = (Element)list1.get(i);
                    Element child2 = (Element)list2.get(i);
                    if (!isSameElement(child1, child2)) {
                        return false;
                    }
                }
                return true;
            }
            return list1 == list2;
        }
        return e1 == e2;
    }

    private void readField(Element element, ESimpleAttributeSet paraAttrs) {
        int dateType = 1;
        hlinkClick = null;
        hlinkMouseOver = null;
        paraBuilder.setFieldAttrs(null);

        Element rPr = element.element("rPr");
        if (rPr != null) {
            if (paraAttrs == null) {
                paraAttrs = new ESimpleAttributeSet();
            }
            readRunProps(rPr, paraAttrs);
            paraBuilder.setFieldAttrs(paraAttrs);
        }
        else if (paraAttrs != null) {
            paraBuilder.setFieldAttrs(paraAttrs);
        }

        long pos = paraBuilder.getCurrentOffset();
        String type = element.attributeValue("type");
        int ft = 0;
        boolean flag = false;

        if (HtmlUtils.isNotEmpty(type)) {
            if (!type.equalsIgnoreCase("datetimeFigureOut")) {
                if (type.equalsIgnoreCase("slidenum")) {
                    ft = 3;
                    paraBuilder.insertHeaderFooterField(ft);
                    recordHyperlinks(pos);
                    return;
                }
                if (type.startsWith("datetime")) {
                    flag = true;
                    try {
                        dateType = Integer.parseInt(type.substring(8));
                    } catch (NumberFormatException omitted) {
                        dateType = 1;
                    }
                }
            }
            else {
                flag = true;
            }
        }

        if (flag) {
            paraBuilder.insertDateField(styleManager.getLanguageMark(paraAttrs), dateType);
        }
        else {
            Element child = element.element("t");
            if (child != null) {
                String text = child.getText();
                paraBuilder.appendChars(text.toCharArray(), false, false);
            }
        }
        recordHyperlinks(pos);
    }

    private Vector<ESimpleAttributeSet> readLevelStyles(Element element, Vector<ESimpleAttributeSet> levelStyles) {
        Vector<ESimpleAttributeSet> dest = levelStyles;
        List<?> list = element.elements();
        if (list != null) {
            ESimpleAttributeSet defaultStyle = null;
            ESimpleAttributeSet paraAttrs = null;
            Element def = element.element("defPPr");
            if (def != null) {
                defaultStyle = new ESimpleAttributeSet();
                readParaProps(def, defaultStyle, false);
            }

            int size = list.size();
            for (int i = 0; i < size; i++) {
                Element child = (Element)list.get(i);
                String name = child.getName();
                int level = -1;

                if ("lvl1pPr".equalsIgnoreCase(name))
                    level = 0;
                else if ("lvl2pPr".equalsIgnoreCase(name))
                    level = 1;
                else if ("lvl3pPr".equalsIgnoreCase(name))
                    level = 2;
                else if ("lvl4pPr".equalsIgnoreCase(name))
                    level = 3;
                else if ("lvl5pPr".equalsIgnoreCase(name))
                    level = 4;
                else if ("lvl6pPr".equalsIgnoreCase(name))
                    level = 5;
                else if ("lvl7pPr".equalsIgnoreCase(name))
                    level = 6;
                else if ("lvl8pPr".equalsIgnoreCase(name))
                    level = 7;
                else if ("lvl9pPr".equalsIgnoreCase(name)) {
                    level = 8;
                }

                if (level != -1) {
                    ESimpleAttributeSet levelStyle = null;

                    if (dest == null) {
                        dest = new Vector<>(9);
                        for (int k = 0; k <= 8; k++) {
                            dest.add(null);
                        }
                    }
                    else if (dest.size() > level) {
                        levelStyle = dest.get(level);
                    }

                    if (levelStyle == null) {
                        if (defaultStyle == null) {
                            paraAttrs = new ESimpleAttributeSet();
                        } else {
                            paraAttrs = (ESimpleAttributeSet)defaultStyle.clone();
                        }
                    } else {
                        paraAttrs = (ESimpleAttributeSet)levelStyle.clone();
                    }

                    int newBase = paraBuilder.getBasedStyle() + level;
                    styleManager.setBasedStyle(paraAttrs, newBase);
                    readParaProps(child, paraAttrs, false);
                    if (level < dest.size()) {
                        dest.remove(level);
                        dest.add(level, paraAttrs);
                    }
                }
            }
        }
        return dest;
    }

    private short[] readTabStops(Element element) {
        short[] tabSets = null;
        List<?> list = element.elements();
        if (list != null) {
            int align = 0;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Element child = (Element)list.get(i);
                String name = child.getName();
                if ("tab".equalsIgnoreCase(name)) {
                    align = 0;
                    String value = child.attributeValue("algn");
                    if ((HtmlUtils.isNotEmpty(value)) ) {
                        if ("ctr".equalsIgnoreCase(value))
                            align = 1;
                        else if ("r".equalsIgnoreCase(value))
                            align = 2;
                        else if ("dec".equalsIgnoreCase(value)) {
                            align = 3;
                        }
                    }
                    value = child.attributeValue("pos");
                    if (HtmlUtils.isNotEmpty(value)) {
                        float pos = NumberUtil2.parseFloatOr(value, 0.0F) / 12700.0F;
                        if (pos != -1.0F)
                            tabSets = WPAttributeUtil.addTab(tabSets, pos, align, -1);
                    }
                }
            }
        }
        return tabSets;
    }

    private void readRunProps(Element element, ESimpleAttributeSet runAttrs) {
        int linePos;
        String lang = element.attributeValue("lang");
        boolean schemeExist = HtmlUtils.isNotEmpty(lang);
        
        if (schemeExist) {
            LangHelper langHelper = getLangHelper();
            langHelper.clearState();
            String altLang = element.attributeValue("altLang");
            langHelper.setLanguage(lang, altLang);
            linePos = BitFlags.getLanguageId(lang);
            
            if (linePos > -1) {
                styleManager.setLanguageMark(runAttrs, linePos);
                
                if (linePos == 1033) {
                    styleManager.setFarEastScript(runAttrs, false);
                }
            }
        }
        
        String lineSpacingType = element.attributeValue("sz");
        int charIndex;
        float spcFloat;
        
        if (lineSpacingType != null) {
            charIndex = NumberUtil2.parseInt(lineSpacingType, -1);
            
            if (charIndex != -1) {
                linePos = BitFlags.clamp(charIndex, 100, 163800);
                spcFloat = linePos / 100.0F;
                styleManager.setFontSize(runAttrs, spcFloat);
                styleManager.setFontSizeComplexText(runAttrs, spcFloat);
            }
        }
        
        lineSpacingType = element.attributeValue("b");
        
        if (lineSpacingType != null) {
            if ("1".equals(lineSpacingType)) {
                styleManager.setBold(runAttrs, true);
            }
            else if ("0".equals(lineSpacingType)) {
                styleManager.setBold(runAttrs, false);
            }
        }

        lineSpacingType = element.attributeValue("i");
        
        if (lineSpacingType != null) {
            if ("1".equals(lineSpacingType)) {
                styleManager.setItalic(runAttrs, true);
            }
            else if ("0".equals(lineSpacingType)) {
                styleManager.setItalic(runAttrs, false);
            }
        }

        lineSpacingType = element.attributeValue("u");
        
        if (lineSpacingType != null) {
            charIndex = CellAttrUtil.indexOf(BorderTypes.UNDERLINE, lineSpacingType, true);
            if (charIndex != -1) {
                styleManager.setUnderlineType(runAttrs, charIndex);
            }
        }

        lineSpacingType = element.attributeValue("strike");
        
        if (lineSpacingType != null) {
            charIndex = CellAttrUtil.indexOf(BorderTypes.STRIKE, lineSpacingType, true);
            if (charIndex != -1) {
                styleManager.setStrikeType(runAttrs, charIndex);
            }
        }

        lineSpacingType = element.attributeValue("kern");
        
        if (lineSpacingType != null) {
            charIndex = NumberUtil2.parseInt(lineSpacingType, 0);
            spcFloat = charIndex == 0 ? 0.0F : BitFlags.clamp(charIndex, 100, 158400);
            spcFloat /= 100.0F;
            styleManager.setAutoSpaceFontSize(runAttrs, spcFloat);
        }

        lineSpacingType = element.attributeValue("cap");
        
        if (lineSpacingType != null) {
            charIndex = CellAttrUtil.indexOf(BorderTypes.CAPS, lineSpacingType, true);
            if (charIndex != -1) {
                styleManager.setCapsType(runAttrs, charIndex);
            }
        }

        lineSpacingType = element.attributeValue("spc");
        
        if (lineSpacingType != null) {
            linePos = NumberUtil2.parseInt(lineSpacingType, 0);
            charIndex = BitFlags.clamp(linePos, -158400, 158400);
            AttributeUtil.setAttr(runAttrs, -293, charIndex);
        }
        
        lineSpacingType = element.attributeValue("baseline");
        
        if (lineSpacingType != null) {
            linePos = NumberUtil2.parseInt(lineSpacingType, 0);
            if (linePos > 0) {
                styleManager.setScriptType(runAttrs, 1);
            }
            else if (linePos < 0) {
                styleManager.setScriptType(runAttrs, 2);
            }
            else {
                styleManager.setScriptType(runAttrs, 0);
            }
        }

        List<?> list = element.elements();
        
        if (list != null) {
            int size = list.size();
            boolean hasEA = false;
            
            for (int i = 0; i < size; i++) {
                Element child = (Element)list.get(i);
                String name = child.getName();
                
                if ("solidFill".equalsIgnoreCase(name)) {
                    colorParser.getFrame().setSchemeColorIndex(-1);
                    Color color = colorParser.parseColor(child);
                    int schemeIndex = colorParser.getFrame().getSchemeIndex();
                    
                    if (schemeIndex >= 0) {
                        styleManager.setFontColorScheme(runAttrs, schemeIndex);
                    }
                    else {
                        styleManager.setFontColor(runAttrs, color);
                        styleManager.setFontColorScheme(runAttrs, -1);
                    }
                }
                else if ("uFill".equalsIgnoreCase(name)) {
                    Element solidColor = child.element("solidFill");
                    
                    if (solidColor != null) {
                        colorParser.getFrame().setSchemeColorIndex(-1);
                        Color color = colorParser.parseColor(solidColor);
                        int schemeIndex = colorParser.getFrame().getSchemeIndex();
                        
                        if (schemeIndex != -1) {
                            styleManager.setUnderlineColorScheme(runAttrs, schemeIndex);
                        }
                        else {
                            styleManager.setUnderlineColor(runAttrs, color);
                        }
                    }
                }
                else if ("latin".equalsIgnoreCase(name)) {
                    String fontName = resolveTypeface(child);
                    
                    if (HtmlUtils.isNotEmpty(fontName)) {
                        styleManager.setLatinName(runAttrs, fontName);
                    }
                }
                else if ("ea".equalsIgnoreCase(name)) {
                    String fontName = resolveTypeface(child);
                    
                    if (HtmlUtils.isNotEmpty(fontName)) {
                        styleManager.setAsiaName(runAttrs, fontName);
                    }
                    else {
                        hasEA = true;
                    }
                }
                else if ("cs".equalsIgnoreCase(name)) {
                    String fontName = resolveTypeface(child);
                    
                    if (HtmlUtils.isNotEmpty(fontName)) {
                        styleManager.setComplexTextName(runAttrs, fontName);
                    }
                }
                else if ("sym".equalsIgnoreCase(name)) {
                    String fontName = resolveTypeface(child);
                    
                    if (HtmlUtils.isNotEmpty(fontName))
                        styleManager.setReplaceFontName(runAttrs, fontName);
                }
                else if ("hlinkClick".equalsIgnoreCase(name))
                    hlinkClick = child;
                else if ("hlinkMouseOver".equalsIgnoreCase(name)) {
                    hlinkMouseOver = child;
                }
            }

            // An empty East Asian typeface falls back to the Latin one
            if (hasEA) {
                String llt = styleManager.getLatinName(runAttrs);
                styleManager.setAsiaName(runAttrs, llt);
            }
        }
        if (schemeExist) {
            getLangHelper().clearState();
        }
    }

    private Element readParaProps(Element element, ESimpleAttributeSet paraAttrs, boolean isDefault) {
        String value = element.attributeValue("lvl");
        if (HtmlUtils.isNotEmpty(value)) {
            int layout = NumberUtil2.parseInt(value, 0);
            if (layout > 7) {
                layout = 7;
            }
            int val = paraBuilder.getBasedStyle() + layout;
            styleManager.setBasedStyle(paraAttrs, val);
        }
        else if ((!AttributeUtil.hasAttribute(paraAttrs, -307)) && (!isDefault)) {
            styleManager.setBasedStyle(paraAttrs, paraBuilder.getBasedStyle());
        }

        value = element.attributeValue("algn");
        short val;
        if (HtmlUtils.isNotEmpty(value)) {
            val = (short)parseParaAlign(value);
            styleManager.setParaAlignType(paraAttrs, val);
        }

        if (!isDefault) {
            value = element.attributeValue("defTabSz");
            if (HtmlUtils.isNotEmpty(value)) {
                float num = NumberUtil2.parseFloatOr(value, 0.0F) / 12700.0F;
                styleManager.setDocTab(paraAttrs, num);
            }
        }

        value = element.attributeValue("fontAlgn");
        if (HtmlUtils.isNotEmpty(value)) {
            int align = parseFontAlign(value);
            styleManager.setChineseAlignType(paraAttrs, align);
        }

        value = element.attributeValue("eaLnBrk");
        if (HtmlUtils.isNotEmpty(value)) {
            boolean flag = "1".equals(value);
            styleManager.setControlStartEndChar(paraAttrs, flag);
        }

        value = element.attributeValue("latinLnBrk");
        if (HtmlUtils.isNotEmpty(value)) {
            boolean flag = "1".equals(value);
            styleManager.setAllowEnglishNewLineInWord(paraAttrs, flag);
        }

        value = element.attributeValue("hangingPunct");
        if (HtmlUtils.isNotEmpty(value)) {
            boolean flag = "1".equals(value);
            styleManager.setAllowPunctuationOverflow(paraAttrs, flag);
        }
        else if ((isDefault) || (shapeType == 27)) {
            styleManager.setAllowPunctuationOverflow(paraAttrs, true);
        }

        String leftIndent = element.attributeValue("marL");
        String firstIndent = element.attributeValue("indent");
        
        if ((HtmlUtils.isNotEmpty(leftIndent)) || (HtmlUtils.isNotEmpty(firstIndent))) {
            int type = styleManager.getParaSpecialIndentType(paraAttrs);
            float totalValue1;
            float totalValue2;
            
            if (type == 0) {
                totalValue1 = styleManager.getParaLeftIndent(paraAttrs);
                totalValue2 = 0.0F;
            }
            else if (type == 1) {
                totalValue1 = styleManager.getParaLeftIndent(paraAttrs);
                totalValue2 = styleManager.getParaSpecialIndentValue(paraAttrs);
            }
            else {
                totalValue1 = styleManager.getParaLeftIndent(paraAttrs);
                totalValue2 = styleManager.getParaSpecialIndentValue(paraAttrs);
                totalValue2 = -totalValue2;
                totalValue1 -= totalValue2;
            }
            
            float flValue;
            
            if (HtmlUtils.isNotEmpty(leftIndent)) {
                flValue = NumberUtil2.parseFloatOr(leftIndent, 0.0F) / 12700.0F;
                totalValue1 = flValue;
            }
            if (HtmlUtils.isNotEmpty(firstIndent)) {
                flValue = NumberUtil2.parseFloatOr(firstIndent, 0.0F) / 12700.0F;
                totalValue2 = flValue;
            }
            
            flValue = totalValue1 + totalValue2;
            
            if (totalValue2 > 0.0F) {
                styleManager.setParaLeftIndent(paraAttrs, totalValue1);
                val = 1;
                styleManager.setParaSpecialIndentType(paraAttrs, val);
                styleManager.setParaSpecialIndentValue(paraAttrs, totalValue2);
            }
            else {
                styleManager.setParaLeftIndent(paraAttrs, flValue);
                val = 2;
                styleManager.setParaSpecialIndentType(paraAttrs, val);
                styleManager.setParaSpecialIndentValue(paraAttrs, -totalValue2);
            }
        }

        List<?> list = element.elements();
        if (list != null) {

            paraBuilder.resetListInfo();
            boolean buAutoNumUndefined = true;
            boolean contentExist = false;
            boolean noBullet = false;
            boolean bulletGiven = false;
            int size = list.size();

            for (int i = 0; i < size; i++) {
                Element child = (Element)list.get(i);
                String name = child.getName();
                if ("lnSpc".equalsIgnoreCase(name)) {
                    float spacing = parseSpacing(child);
                    if (spacing != Float.MIN_VALUE) {
                        short type;
                        if (spacing > 0.0F) {
                            if (spacing == 1.0F) {
                                type = 0;
                                styleManager.setParaLineSpaceType(paraAttrs, type);
                                
                                continue;
                            }

                            if (spacing == 1.5F) {
                                type = 1;
                                styleManager.setParaLineSpaceType(paraAttrs, type);
                                
                                continue;
                            }

                            if (spacing == 2.0F) {
                                type = 2;
                                styleManager.setParaLineSpaceType(paraAttrs, type);
                                
                                continue;
                            }

                            type = 5;
                            styleManager.setParaLineSpaceType(paraAttrs, type);
                        }
                        else {
                            type = 4;
                            styleManager.setParaLineSpaceType(paraAttrs, type);
                            spacing = Math.abs(spacing);
                        }

                        styleManager.setParaLineSpaceValue(paraAttrs, spacing);
                    }
                }
                else if ("spcBef".equalsIgnoreCase(name)) {
                    float spacing = parseSpacing(child);
                    
                    if (spacing != Float.MIN_VALUE) {
                        if (spacing > 0.0F) {
                            styleManager.setParaBeforeSpaceByChar(paraAttrs, spacing);
                        }
                        else {
                            styleManager.setParaBeforeSpace(paraAttrs, Math.abs(spacing));
                        }
                    }
                }
                else if ("spcAft".equalsIgnoreCase(name)) {
                    float spacing = parseSpacing(child);
                    
                    if (spacing != Float.MIN_VALUE) {
                        if (spacing > 0.0F) {
                            styleManager.setParaAfterSpaceByChar(paraAttrs, spacing);
                        }
                        else {
                            styleManager.setParaAfterSpace(paraAttrs, Math.abs(spacing));
                        }
                    }
                }
                else if ("defRPr".equalsIgnoreCase(name))
                    readRunProps(child, paraAttrs);
                else if ("tabLst".equalsIgnoreCase(name)) {
                    short[] tabSets = readTabStops(child);
                    
                    if (tabSets != null) {
                        styleManager.setTabset(paraAttrs, tabSets);
                    }
                }
                else if ("buNone".equalsIgnoreCase(name)) {
                    noBullet = true;
                    bulletGiven = true;
                }
                else if ("buAutoNum".equalsIgnoreCase(name)) {
                    if (!bulletGiven) {
                        bulletGiven = true;
                    }
                    if (styleManager.isHideBulletNumber(paraAttrs)) {
                        styleManager.setHideBulletNumber(paraAttrs, false);
                    }

                    value = child.attributeValue("type");
                    
                    if (HtmlUtils.isNotEmpty(value)) {
                        paraBuilder.prepareListAttrs(paraAttrs);
                        ShapeKindCheck.applyNumberingScheme(paraBuilder.getListInfo(), value);
                        value = child.attributeValue("startAt");
                        int startNumber;
                        
                        if (HtmlUtils.isNotEmpty(value)) {
                            startNumber = NumberUtil2.parseInt(value, 0);
                        }
                        else {
                            startNumber = 1;
                        }

                        paraBuilder.getListInfo().setStartNumber(startNumber);
                        buAutoNumUndefined = false;
                        contentExist = true;
                    }
                    else
                        contentExist = true;
                }
                else if ("buChar".equalsIgnoreCase(name)) {
                    if (!bulletGiven) {
                        bulletGiven = true;
                    }

                    if (styleManager.isHideBulletNumber(paraAttrs)) {
                        styleManager.setHideBulletNumber(paraAttrs, false);
                    }

                    value = child.attributeValue("char");
                    if (HtmlUtils.isNotEmpty(value)) {
                        paraBuilder.prepareListAttrs(paraAttrs);
                        char[] text = new char[1];
                        text[0] = value.charAt(0);
                        ShapeKindCheck.resetTextRun(paraBuilder.getListInfo(), text);
                        buAutoNumUndefined = false;
                    }
                }
                else if ("buBlip".equalsIgnoreCase(name)) {
                    if (!bulletGiven) {
                        bulletGiven = true;
                    }

                    if (styleManager.isHideBulletNumber(paraAttrs)) {
                        styleManager.setHideBulletNumber(paraAttrs, false);
                    }

                    child = child.element("blip");
                    
                    if (child != null) {
                        
                        value = child.attributeValue("embed");
                        if (HtmlUtils.isNotEmpty(value)) {
                            String image = sheetContext.getTargetById(value);
                            if (image != null) {
                                // Resolve the relative target against the part's folder
                                String parts = sheetContext.getPartName();
                                if (parts.indexOf(File.separatorChar) != -1) {
                                    parts = parts.replace(File.separatorChar, '/');
                                }
                                
                                while (image.startsWith("../")) {
                                    image = image.substring(3);
                                    int idx = parts.lastIndexOf('/');
                                    if (idx != -1) {
                                        parts = parts.substring(0, idx);
                                    }
                                }
                                
                                image = parts + "/" + image;
                            }
                            
                            if (HtmlUtils.isNotEmpty(image)) {
                                paraBuilder.prepareListAttrs(paraAttrs);
                                ShapeKindCheck.initTextRun(paraBuilder.getListInfo(), image);
                            }
                            
                            buAutoNumUndefined = false;
                        }
                    }
                    contentExist = true;
                }
                else if ("buFontTx".equalsIgnoreCase(name)) {
                    paraBuilder.prepareListAttrs(paraAttrs);
                    paraBuilder.getListAttrs().removeAttribute(106);
                    contentExist = true;
                }
                
                else if ("buClrTx".equalsIgnoreCase(name)) {
                    paraBuilder.prepareListAttrs(paraAttrs);
                    paraBuilder.getListAttrs().removeAttribute(-303);
                    paraBuilder.getListAttrs().removeAttribute(-7);
                    contentExist = true;
                }
                else if ("buClr".equalsIgnoreCase(name)) {
                    paraBuilder.prepareListAttrs(paraAttrs);
                    colorParser.getFrame().setSchemeColorIndex(-1);
                    Color color = colorParser.parseColor(child);
                    int schemeIndex = colorParser.getFrame().getSchemeIndex();
                    
                    if (schemeIndex != -1) {
                        styleManager.setFontColorScheme(paraBuilder.getListAttrs(), schemeIndex);
                        paraBuilder.getListAttrs().removeAttribute(-303);
                    }
                    else {
                        styleManager.setFontColor(paraBuilder.getListAttrs(), color);
                        paraBuilder.getListAttrs().removeAttribute(-7);
                    }
                    contentExist = true;
                }
                else if ("buSzTx".equalsIgnoreCase(name)) {
                    paraBuilder.prepareListAttrs(paraAttrs);
                    paraBuilder.getListInfo().setSizePercent(100);
                    contentExist = true;
                }
                else if ("buSzPct".equalsIgnoreCase(name)) {
                    value = child.attributeValue("val");
                    if (HtmlUtils.isNotEmpty(value)) {
                        paraBuilder.prepareListAttrs(paraAttrs);
                        paraBuilder.getListInfo().setSizePercent(NumberUtil2.parseInt(value, 100000) / 1000);
                    }
                    contentExist = true;
                }
                else if ("buSzPts".equalsIgnoreCase(name)) {
                    value = child.attributeValue("val");
                    if (HtmlUtils.isNotEmpty(value)) {
                        paraBuilder.prepareListAttrs(paraAttrs);
                        if(paraBuilder.getListInfo().getScale()!=-1)
                        paraBuilder.getListInfo().setSizePercent(-1);
                        styleManager.setFontSize(paraBuilder.getListAttrs(), NumberUtil2.parseInt(value, 2400) / 100.0F);
                    }
                    contentExist = true;
                }
            }

            if ((((inTextObject) && (contentExist) && (buAutoNumUndefined)) || (noBullet)) && (!styleManager.isHideBulletNumber(paraAttrs))) {
                styleManager.setHideBulletNumber(paraAttrs, true);
            }
            else if ((!bulletGiven) && (isDefault)) {
                styleManager.setHideBulletNumber(paraAttrs, true);
            }

            if (!styleManager.isHideBulletNumber(paraAttrs)) {
                Element buFont = element.element("buFont");
                if (buFont != null) {
                    String fontName = resolveTypeface(buFont);
                    if (HtmlUtils.isNotEmpty(fontName)) {
                        paraBuilder.prepareListAttrs(paraAttrs);
                        char[] chars = paraBuilder.getListInfo().getBulletChars();
                        if ((chars != null) && (chars.length > 0))
                        {
                            ShapeKindCheck.applyBulletFont(chars[0], (WPStyleManager) styleManager, fontName, paraBuilder.getListAttrs());
                        }
                    }

                }

                if (paraBuilder.getListInfo() != null) {
                    if ((paraBuilder.getListInfo().getBulletType() != -1) && (paraBuilder.getListInfo().getBulletType() != 23)) {
                        paraBuilder.getListInfo().setBulletEnabled(false);
                        paraBuilder.getListAttrs().removeAttribute(106);
                    }

                    paraBuilder.createListAttrs(paraAttrs, paraBuilder.getListInfo(), paraBuilder.getListAttrs());
                }
            }

        }

        return null;
    }

    private void readRun(Element element, ESimpleAttributeSet paraAttrs, boolean isLast, ShapeObject shape) {
        hlinkClick = null;
        hlinkMouseOver = null;

        long pos = paraBuilder.getCurrentOffset();
        String name = element.getName();
        Element rPr = null;
        paraBuilder.setFieldAttrs(null);

        if ("endParaRPr".equalsIgnoreCase(name)) {
            rPr = element;
        }
        else {
            rPr = element.element("rPr");
        }

        if (rPr != null) {
            if (paraAttrs == null) {
                paraAttrs = new ESimpleAttributeSet();
            }

            readRunProps(rPr, paraAttrs);
            ShapeStyleParser parser = new ShapeStyleParser(colorParser);
            parser.applyRunProperties(rPr, styleManager, paraAttrs, sheetContext);
            paraBuilder.setFieldAttrs(paraAttrs);
            parser.release();
        }
        else if (paraAttrs != null) {
            paraBuilder.setFieldAttrs(paraAttrs);
        }

        Element t = element.element("t");
        if (t != null) {
            String content = t.getText();
            paraBuilder.appendChars(content.toCharArray(), false, false);
        }

        if ("br".equalsIgnoreCase(name)) {
            paraBuilder.appendChars(new char[]{'\u000B'}, false, false);
        }
        else if ("endParaRPr".equalsIgnoreCase(name)) {
            paraBuilder.appendChars(paraBuilder.NEW_LINE, false, isLast);
        }

        recordHyperlinks(pos);
    }

    private void readParagraph(Element element, Vector<ESimpleAttributeSet> includeLevel, boolean isLast, int shapeType, ShapeObject shape, Element bodyPr) {
        paraBuilder.resetState();
        List<?> list = element.elements();
        boolean contentExists = false;
        int level = 0;
        
        if (list != null) {
            ESimpleAttributeSet paraAttrs = null;
            Element pPr = element.element("pPr");
            
            if (pPr != null) {
                String value = pPr.attributeValue("lvl");
                
                if ((includeLevel != null) && (includeLevel.size() > 0)) {
                    if (HtmlUtils.isNotEmpty(value)) {
                        level = NumberUtil2.parseInt(value, 0);
                    }
                    
                    if (level < includeLevel.size()) {
                        paraAttrs = (ESimpleAttributeSet)includeLevel.get(level);
                    }
                }
                
                // Runs keep the level style as their base, not the paragraph's own properties
                ESimpleAttributeSet ownAttrs;
                if (paraAttrs == null) {
                    ownAttrs = new ESimpleAttributeSet();
                }
                else {
                    ownAttrs = (ESimpleAttributeSet)paraAttrs.clone();
                }
                
                readParaProps(pPr, ownAttrs, false);
                paraBuilder.setParaAttrs(ownAttrs);
            }
            else if ((includeLevel != null) && (includeLevel.size() > 0)) {
                paraAttrs = (ESimpleAttributeSet)includeLevel.get(0);
                if (paraAttrs != null) {
                    paraBuilder.setParaAttrs(paraAttrs);
                }
            }

            int size = list.size();

            for (int i = 0; i < size; i++) {
                Element child = (Element)list.get(i);
                String name = child.getName();
                ESimpleAttributeSet runAttrs = null;
                
                if (("r".equalsIgnoreCase(name)) || ("br".equalsIgnoreCase(name))) {
                    
                    if (paraAttrs != null) {
                        runAttrs = (ESimpleAttributeSet)paraAttrs.clone();
                        runAttrs.removeAttribute(-307);
                    }
                    
                    readRun(child, runAttrs, false, shape);
                }
                else if ("endParaRPr".equalsIgnoreCase(name)) {
                    
                    if (paraAttrs != null) {
                        runAttrs = (ESimpleAttributeSet)paraAttrs.clone();
                        runAttrs.removeAttribute(-307);
                    }
                    
                    if ((isLast) && (size == 1) && (shapeType > 0)) {
                        if (runAttrs == null) {
                            runAttrs = new ESimpleAttributeSet();
                        }
                        readRunProps(child, runAttrs);
                        paraBuilder.setFieldAttrs(runAttrs);
                        paraBuilder.insertPGField(shapeType);
                    }
                    
                    readRun(child, runAttrs, isLast, shape);
                    contentExists = true;
                }
                else if ("fld".equalsIgnoreCase(name)) {
                    if (paraAttrs != null) {
                        runAttrs = (ESimpleAttributeSet)paraAttrs.clone();
                        runAttrs.removeAttribute(-307);
                    }
                    readField(child, runAttrs);
                }
            }
        }

        if (!contentExists) {
            // A link range ending here also covers the added paragraph mark
            if ((paraBuilder.getOffsets() != null) && (paraBuilder.getOffsets().size() > 0)) {
                long last = ((Long)paraBuilder.getOffsets().lastElement()).longValue();
                if (last == paraBuilder.getCurrentOffset()) {
                    paraBuilder.getOffsets().remove(paraBuilder.getOffsets().size() - 1);
                    paraBuilder.getOffsets().add(Long.valueOf(paraBuilder.getCurrentOffset() + 1L));
                }

            }
            paraBuilder.appendChars(paraBuilder.NEW_LINE, false, false);
        }

        paraBuilder.flushParaAttrs();
        paraBuilder.finishRun();
    }

    public void reset() {

        if (pendingShapes != null) {
            pendingShapes.clear();
            pendingShapes = null;
        }

        hlinkClick = null;
        hlinkMouseOver = null;

        if (fontNames != null) {

            fontNames.clear();
            fontNames = null;
        }

        sheetContext = null;

        if (paraBuilder != null) {
            paraBuilder.releaseAll();
            paraBuilder = null;
        }
    }

    public void readTextBody(ShapeObject shape, Element element, DoorsSheet sheet, Relationships sheetContext, boolean isTextBody, boolean shapeUseBgFill, int placeholderType) {

        if (!paraBuilder.prepare(shape, sheet, isTextBody)) {
            return;
        }

        this.sheetContext = sheetContext;
        List<?> list = element.elements();
        
        if (list != null) {
            Vector<ESimpleAttributeSet> includeLevel = null;
            Element lstStyle = element.element("lstStyle");
            
            if (lstStyle != null) {
                includeLevel = readLevelStyles(lstStyle, null);
            }

            Element bodyPr = element.element("bodyPr");
            
            if (bodyPr != null) {
                Element normAutofit = bodyPr.element("normAutofit");
                
                if (normAutofit != null) {
                    String fontScale = normAutofit.attributeValue("fontScale");
                    
                    if (HtmlUtils.isNotEmpty(fontScale)) {
                        float fontScaleValue = NumberUtil2.parseFloatOr(fontScale, -1.0F);
                        paraBuilder.setScaleFactor(fontScaleValue / 100000.0F);
                    }
                    
                    String lnSpcReduction = normAutofit.attributeValue("lnSpcReduction");
                    
                    if (HtmlUtils.isNotEmpty(lnSpcReduction)) {
                        float factor = NumberUtil2.parseFloatOr(lnSpcReduction, -1.0F);
                        paraBuilder.setLineSpacingFactor(factor / 100000.0F);
                    }
                }
            }

            int shapeType = 0;
            if (this.shapeType == 29) {
                shapeType = 2;
                if ((shape != null) && ((placeholderType == 0) || (placeholderType == 3) || (placeholderType == 2))) {
                    int type = shape.getPlaceHolderType();
                    if (type == 8) {
                        shapeType = 1;
                    }
                    else if (type == 6) {
                        shapeType = 2;
                    }
                    else if (type == 9) {
                        shapeType = 4;
                    }
                    else {
                        shapeType = 0;
                    }
                }
                else {
                    shapeType = 0;
                }

                if ((shape != null)) {
                    if ((placeholderType == 4) && (((shape.getPlaceHolderType() == 0) || (shape.getPlaceHolderType() == -1)) && (shape.getObjectType() == 1))) {
                        Object obj = shape.getDataByPointer();
                        if ((obj instanceof TextObject)) {

                            inTextObject = true;
                        }
                    }
                }
            }

            int size = list.size();
            Element bodyPrNode = null;
            
            for (int i = 0; i < size; i++) {
                Element child = (Element)list.get(i);
                String name = child.getName();
                if ("p".equalsIgnoreCase(name))
                    readParagraph(child, includeLevel, i == size - 1, shapeType, shape, bodyPrNode);
                else if (("bodyPr".equalsIgnoreCase(name)) && (shape != null)) {
                    shape.setTextAttLib(PresetPatternMapper.applyBodyPropsWithMap(shape, child, shapeUseBgFill, this.shapeType, false, null));
                    bodyPrNode = child;
                }
            }

            inTextObject = false;

            if ((((this.shapeType == 27) && (shape != null)) || ((this.shapeType == 29) && (shape != null) && ((shape.getPlaceHolderType() == 0) || (shape.getPlaceHolderType() == -1)))) && (shape.getObjectType() == 1)) {
                Object obj = shape.getDataByPointer();
                
                if (((obj instanceof TextObject)) ) {
                    // A single paragraph without runs or fields leaves the text object empty
                    int size2 = list.size();
                    boolean noContent = true;
                    int paraCount = 0;
                    
                    for (int i = 0; (i < size2) && (noContent); i++) {
                        Element child = (Element)list.get(i);
                        String name = child.getName();
                        
                        if ("p".equalsIgnoreCase(name)) {
                            paraCount++;
                            
                            if (paraCount > 1) {
                                noContent = false;
                                break;
                            }

                            List<?> runList = child.elements();
                            
                            if (runList != null) {
                                int size2s = runList.size();
                                
                                for (int j = 0; j < size2s; j++) {
                                    Element runChild = (Element)runList.get(j);
                                    name = runChild.getName();
                                    
                                    if (("r".equalsIgnoreCase(name)) || ("fld".equalsIgnoreCase(name))) {
                                        noContent = false;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    if (noContent) {
                        shape.getCellObjectSheet().delCellObject(48, shape.getDataPointer());
                        shape.setDataByPointer(null);
                    }
                }
            }
        }

        if (pendingShapes != null) {
            int pendingSize = pendingShapes.size();
            
            if (pendingSize > 0) {
                
                // Entries alternate between click and mouse-over links
                for (int i = 0; i < pendingSize; i++) {
                    Element shapeElement = (Element)pendingShapes.get(i);
                    
                    if (this.shapeType == 29) {
                        if (shapeElement != null) {
                            Vector doorsObjects = paraBuilder.getActionInfos();
                            AbstractDoorsObject doorsObject = colorParser.createActionInfo(shapeElement, i % 2 == 0 ? 0 : 1, sheetContext);
                            doorsObjects.add(doorsObject);
                        }
                        else
                            paraBuilder.getActionInfos().add(null);
                    }
                    else {
                        if (shapeElement != null) {
                            Vector doorsObjects = paraBuilder.getHyperLinks();
                            AbstractDoorsObject doorsObject = PresetPatternMapper.createHyperLink(29, shapeElement, sheetContext, this.sheet.getAuxSheet());
                            doorsObjects.add(doorsObject);
                        }
                        else {
                            paraBuilder.getHyperLinks().add(null);
                        }
                    }
                }

                pendingShapes.clear();
            }
        }

        paraBuilder.finishShape();
    }
}
