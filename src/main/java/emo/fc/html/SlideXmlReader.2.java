package emo.fc.html;

import com.cydetia.swing.text.AttributeSet;
import app.solid.ListLevel;
import emo.commonkit.Units;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.frame.shape.FcShapeLayout;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.model.FieldPositions;
import emo.wp.model.WPStyleManager;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;
import orge.html.HTMLScanner;
import orge.html.css.WStyleSheet;

public class SlideXmlReader {
    private HashMap<String, Integer> masterIndexByHref;
    private String[] baseLevelNames;
    private int baseIndex;
    private IntObjectMap objectMap;
    private ESimpleAttributeSet paraStyle;
    private short charIndex2;
    protected short charIndex;
    private ESimpleAttributeSet baseAttrs;
    private WPStyleManager styleManager;
    private IntList clock;
    private IntList levelList2;
    private HashMap<String, IntList> cacheMap;
    private int baseDepth;
    protected char[] charBuffer;
    private String currentId;
    ListLevel attrSource;
    private int baseRef;
    private FieldPositions fieldPositions;
    private AttributeSet attributeSet;
    private int modelRef;
    public Vector<AnimationItem> animationItems;
    private WStyleSheet styleSheet;
    public HashMap<Integer, AnimationInfo> animationInfos;
    private ESimpleAttributeSet headAttrs;
    public Vector<AnimationItem> animationItems2;
    private ESimpleAttributeSet levelAttrs;
    private ESimpleAttributeSet secondOutlineAttrs;
    private ESimpleAttributeSet outlineAttrs;
    private ESimpleAttributeSet listAttrs;
    private IntList insetList;
    private String sourcePath;
    private ESimpleAttributeSet spanAttrs;
    protected Presentation presentation;
    protected DoorsSheet doorsSheet;
    private BasicSlide basicSlide;
    private String[] baseLevelNames2;
    private String[] baseLevelNames1;
    private String[] baseLevelNames3;
    protected AwManager awManager;
    private String baseDir;

    /**
     * Loads the stylesheet, writes paragraph styles into column 50 of doorsSheet, and caches the
     * per-level font sizes under currentId. Any exception logs and skips every later step. Rows
     * already written stay.
     */
    private void loadStyleSheet(String filePath) {
        // 读取样式表
        String styleSheetPath;
        if (awManager.isArchive()) {
            styleSheetPath = awManager.getArchive().getEntryPath(filePath);
        } else {
            styleSheetPath = baseDir + File.separator + filePath;
        }
        try {
            if (awManager.urlBased) {
                styleSheet.reset();
                URL url = new URL(HTMLScanner.fixURI(styleSheetPath));
                styleSheet.importStyleSheet(url);
            } else {
                File f = new File(styleSheetPath);
                if(f.exists()){
                    styleSheet.reset();
                    styleSheet.importStyleSheet(f.toURL());
                }
            }
            AttributeSet bodyStyle = styleSheet.getStyle("body");
            attributeSet = bodyStyle;
            // 554 is kept for either side when body is absent or the value lacks a parsable number
            // before "px".
            int width = 554;
            int height = 554;
            if(bodyStyle != null){
                String s = (String) bodyStyle.getAttribute("width");
                if (Common.isNotEmpty(s)) {
                    int i = s.indexOf("px");
                    // i > 0 requires at least one character before "px". "720px" gives 720, while
                    // "px" alone or "50%" keeps the default.
                    if(i > 0){
                        String subs = s.substring(0, i);
                        width = NumberUtil2.parseInt(subs, 554);
                    }
                }
                s = (String) attributeSet.getAttribute("height");
                if (Common.isNotEmpty(s)) {
                    int i = s.indexOf("px");
                    if(i > 0){
                        String subs = s.substring(0, i);
                        height = NumberUtil2.parseInt(subs, 554);
                    }
                }
            }
            float slideWidth = presentation.getSlideWidth();
            float sw = slideWidth*Units.resolution/1000F;
            float sh = presentation.getSlideHeight()*Units.resolution/1000F;

            float a = (sw > sh ? sw : sh);
            // baseRef scales the slide's larger side against the larger of the body width and
            // height. With the default 554 for both, a side of 831.6 gives 831.6*18/831.6*554/554
            // = 18. The int cast truncates, so 11.99 becomes 11.
            this.baseRef = (int)(a*18.0F/831.6F*554.0F/(width > height ? width : height));
            
            // From here on attributeSet holds the .default rule. The hyperlink schemes 6 and 7 and
            // the two font names apply to baseAttrs even when that rule is missing.
            this.attributeSet = styleSheet.getStyle(".default");
            baseAttrs = new ESimpleAttributeSet();
            this.styleManager.setHyperlinkFontColorScheme(baseAttrs, 6);
            this.styleManager.setTouchedHyperlinkFontColorScheme(baseAttrs, 7);
            this.styleManager.setLatinName(baseAttrs, "Times New Roman");
            this.styleManager.setAsiaName(baseAttrs, "\u5B8B\u4F53");
            if (this.attributeSet != null) {
                this.applyParagraphStyle(baseAttrs, true);
                this.applyRunStyle(baseAttrs, true);
            }
            // initStyles runs only while headAttrs is still null, so later loads reuse the
            // templates it built.
            if(headAttrs==null){
                initStyles();
            }
            ListLevel pflv = (ListLevel) attrSource.clone();
            // Outline rows 1 to 5 get levels 1 to 5. Rows 6 to 8 are successive clones of the
            // level-5 style set to levels 6 to 8.
            if(baseDepth < 1){
                int i = 0;
                while(i < 5){
                    // paraStyle is recloned from the template each pass, and each level takes its
                    // own clone of attrSource, so settings never carry over between levels.
                    paraStyle = (ESimpleAttributeSet) outlineAttrs.clone();
                    this.styleManager.setParaLeftIndent(paraStyle, insetList.get(i*2));
                    this.styleManager.setParaSpecialIndentType(paraStyle, 0);
                    this.applyNamedStyle(StyleNames.OUTLINE_STYLES[i]);
                    ListLevel pflv2 = (ListLevel) attrSource.clone();
                    listAttrs = new ESimpleAttributeSet(pflv2.getAttributeData());
                    this.styleManager.setHideBulletNumber(paraStyle, true);
                    this.applyNamedAttributes(StyleNames.OUTLINE_STYLES[i], paraStyle, pflv2, null, true);
                    this.createListObject(paraStyle, pflv2);
                    this.styleManager.setParaLevel(paraStyle, i+1);
                    this.doorsSheet.setCellObjectForFC(50, i+1, paraStyle.getAttributes(null));
                    if(i==4){
                        int k = 6;
                        while(k < 9){
                            paraStyle = (ESimpleAttributeSet) paraStyle.clone();
                            this.styleManager.setParaLevel(paraStyle, k);
                            this.doorsSheet.setCellObjectForFC(50, k, paraStyle.getAttributes(null));
                            k++;
                        }
                    }
                    i++;
                }
            }
            // Secondary outline rows 10 to 14 get levels 1 to 5. Rows 15 to 17 clone the level-5
            // style and set levels 2, 3 and 4.
            if(baseDepth < 1){
                int i = 0;
                while(i < 5){
                    paraStyle = (ESimpleAttributeSet) secondOutlineAttrs.clone();
                    this.styleManager.setParaLeftIndent(paraStyle, insetList.get(i*2));
                    this.styleManager.setParaSpecialIndentType(paraStyle, 0);
                    this.applyNamedStyle(StyleNames.SECONDARY_OUTLINE_STYLES[i]);
                    ListLevel pflv2 = (ListLevel) attrSource.clone();
                    listAttrs = new ESimpleAttributeSet(pflv2.getAttributeData());
                    this.styleManager.setHideBulletNumber(paraStyle, true);
                    this.applyNamedAttributes(StyleNames.SECONDARY_OUTLINE_STYLES[i], paraStyle, pflv2, null, true);
                    this.createListObject(paraStyle, pflv2);
                    this.styleManager.setParaLevel(paraStyle, i+1);
                    this.doorsSheet.setCellObjectForFC(50, i+10, paraStyle.getAttributes(null));
                    if(i==4){
                        int k = 1;
                        while(k < 4){
                            paraStyle = (ESimpleAttributeSet) paraStyle.clone();
                            this.styleManager.setParaLevel(paraStyle, k+1);
                            this.doorsSheet.setCellObjectForFC(50, i+10+k, paraStyle.getAttributes(null));
                            k++;
                        }
                    }
                    i++;
                }
            }
            // Body styles go to rows baseDepth*18+27 (level 0) through +35 (levels 1 to 8). With
            // baseDepth 0 that is rows 27 to 35; with baseDepth 1 it is rows 45 to 53.
            paraStyle = (ESimpleAttributeSet) headAttrs.clone();
            this.styleManager.setParaLeftIndent(paraStyle, 0.0F);
            this.styleManager.setParaSpecialIndentType(paraStyle, 0);
            this.styleManager.setParaSpecialIndentValue(paraStyle, 0.0F);
            this.applyNamedStyle(StyleNames.BULLET_STYLES[0]);
            ListLevel pflv2 = (ListLevel) attrSource.clone();
            listAttrs = new ESimpleAttributeSet(pflv2.getAttributeData());
            this.styleManager.setHideBulletNumber(paraStyle, true);
            this.applyNamedAttributes(StyleNames.BULLET_STYLES[0], paraStyle, pflv2, null, true);
            this.createListObject(paraStyle, pflv2);
            this.styleManager.setParaLevel(paraStyle, 0);
            this.doorsSheet.setCellObjectForFC(50, baseDepth*18+27, paraStyle.getAttributes(null));

            int j = 1;
            while(j < 6){
                char[] bullet = {'\u2022'};
                pflv2 = (ListLevel) attrSource.clone();
                listAttrs = new ESimpleAttributeSet(pflv2.getAttributeData());
                paraStyle = (ESimpleAttributeSet) levelAttrs.clone();
                // insetList holds a pair per level at 2k and 2k+1. The special indent is the
                // second value minus the first, so a pair of 36 and 54 gives 18.
                this.styleManager.setParaLeftIndent(paraStyle, insetList.get((j-1)*2));
                this.styleManager.setParaSpecialIndentType(paraStyle, 2);
                this.styleManager.setParaSpecialIndentValue(paraStyle, insetList.get((j-1)*2+1)-insetList.get((j-1)*2));
                this.applyNamedStyle(StyleNames.BULLET_STYLES[j]);
                if(j==2 || j==4){
                    bullet[0] = '\u2013';
                }else if(j==5){
                    bullet[0] = '\u00bb';
                }
                pflv2.setBulletChars(bullet);
                this.applyNamedAttributes(StyleNames.BULLET_STYLES[j], paraStyle, pflv2, null, true);
                this.createListObject(paraStyle, pflv2);
                this.styleManager.setParaLevel(paraStyle, j);
                this.doorsSheet.setCellObjectForFC(50, baseDepth*18+27+j, paraStyle.getAttributes(null));
                j++;
            }
            j = 6;
            while(j < 9){
                paraStyle = (ESimpleAttributeSet) paraStyle.clone();
                this.styleManager.setParaLevel(paraStyle, j);
                this.doorsSheet.setCellObjectForFC(50, baseDepth*18+27+j, paraStyle.getAttributes(null));
                j++;
            }

            paraStyle = (ESimpleAttributeSet) headAttrs.clone();
            this.styleManager.setParaLeftIndent(paraStyle, 0.0F);
            this.styleManager.setParaSpecialIndentType(paraStyle, 0);
            this.styleManager.setBold(paraStyle, false);
            this.styleManager.setItalic(paraStyle, false);
            this.styleManager.setUnderlineType(paraStyle, 0);
            this.styleManager.setEmboss(paraStyle, false);
            this.applyNamedStyle(StyleNames.CENTERED_STYLES[0]);
            pflv2 = (ListLevel) attrSource.clone();
            listAttrs = new ESimpleAttributeSet(pflv2.getAttributeData());
            this.styleManager.setHideBulletNumber(paraStyle, true);
            this.applyNamedAttributes(StyleNames.CENTERED_STYLES[0], paraStyle, pflv2, null, true);
            this.createListObject(paraStyle, pflv2);
            this.styleManager.setParaLevel(paraStyle, 0);
            // Each centered row at baseDepth*18+18+j is based on the body row at
            // baseDepth*18+27+j. With baseDepth 0, row 18 is based on 27 and row 23 on 32, so the
            // body rows have to be written first.
            this.styleManager.setBasedStyle(paraStyle, baseDepth*18+27);
            this.doorsSheet.setCellObjectForFC(50, baseDepth*18+18, paraStyle.getAttributes(null));

            j = 1;
            while(j < 6){
                paraStyle = (ESimpleAttributeSet) levelAttrs.clone();
                // Centered levels use align type 1. Bold, italic, underline and emboss are cleared
                // so they don't carry over from the levelAttrs template.
                this.styleManager.setParaAlignType(paraStyle, 1);
                this.styleManager.setParaLeftIndent(paraStyle, insetList.get((j-1)*2));
                this.styleManager.setParaSpecialIndentType(paraStyle, 0);
                this.styleManager.setBold(paraStyle, false);
                this.styleManager.setItalic(paraStyle, false);
                this.styleManager.setUnderlineType(paraStyle, 0);
                this.styleManager.setEmboss(paraStyle, false);
                this.applyNamedStyle(StyleNames.CENTERED_STYLES[j]);
                pflv2 = (ListLevel) attrSource.clone();
                listAttrs = new ESimpleAttributeSet(pflv2.getAttributeData());
                this.styleManager.setHideBulletNumber(paraStyle, true);
                this.applyNamedAttributes(StyleNames.CENTERED_STYLES[j], paraStyle, pflv2, null, true);
                this.createListObject(paraStyle, pflv2);
                this.styleManager.setParaLevel(paraStyle, j);
                this.styleManager.setBasedStyle(paraStyle, baseDepth*18+27+j);
                this.doorsSheet.setCellObjectForFC(50, baseDepth*18+18+j, paraStyle.getAttributes(null));
                j++;
            }
            j = 6;
            while(j < 9){
                paraStyle = (ESimpleAttributeSet) paraStyle.clone();
                this.styleManager.setBasedStyle(paraStyle, baseDepth*18+27+j);
                this.styleManager.setParaLevel(paraStyle, j);
                this.doorsSheet.setCellObjectForFC(50, baseDepth*18+18+j, paraStyle.getAttributes(null));
                j++;
            }

            // Ten default sizes. Only entries 0 to 4 can be overridden by the stylesheet, so
            // entries 5 to 9 always keep these values.
            levelList2 = new IntList();
            levelList2.add(28);
            levelList2.add(24);
            levelList2.add(20);
            levelList2.add(18);
            levelList2.add(18);
            levelList2.add(24);
            levelList2.add(20);
            levelList2.add(18);
            levelList2.add(16);
            levelList2.add(16);

            j = 0;
            while(j < 5){
                if(j==0){
                    this.attributeSet = styleSheet.getStyle(StyleNames.FONT_SIZE_SELECTORS[0]);
                } else {
                    // Levels after the first use the base selector with the level number appended,
                    // for example selector[0] + "1".
                    this.attributeSet = styleSheet.getStyle(StyleNames.FONT_SIZE_SELECTORS[0]+j);
                }
                AttributeSet localAttr = this.attributeSet;
                if(localAttr != null){
                    String fontSize = (String) localAttr.getAttribute("font-size");
                    if (Common.isNotEmpty(fontSize)) {
                        // The last character is dropped before parsing, so "120%" parses as 120. A
                        // result equal to -1 is treated as absent and leaves the default.
                        int end = fontSize.length();
                        if(end > 1){
                            end--;
                            float p = NumberUtil2.parseInt(fontSize.substring(0, end), -1);
                            if(p != -1.0F){
                                float size;
                                if(baseRef==0){
                                    // When baseRef is 0, a size of 100 becomes 20. Otherwise a
                                    // baseRef of 18 with 120 gives 21.6.
                                    size = p*0.2F;
                                }else {
                                    size = baseRef*p/100.0F;
                                }
                                String raise = (String) this.attributeSet.getAttribute("mso-text-raise");
                                if (Common.isNotEmpty(raise)) {
                                    int raiseEnd = raise.length();
                                    if(raiseEnd > 1){
                                        raiseEnd--;
                                        // A nonzero mso-text-raise enlarges the size by 44/29, so
                                        // 20 becomes about 30.34.
                                        if(NumberUtil2.parseInt(raise.substring(0, raiseEnd), 0) != 0){
                                            size = size*44.0F/29.0F;
                                        }
                                    }
                                }
                                // Adding 0.5 before the cast rounds positive sizes half up, so
                                // 21.6 becomes 22.
                                levelList2.set(j, (int)(size+0.5));
                            }
                        }
                    }
                }
                j++;
            }
            if (cacheMap == null) {
                cacheMap = new HashMap<>();
            }
            // An entry already stored for the same currentId is replaced. A null currentId is
            // stored under the null key.
            cacheMap.put(currentId, levelList2);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void applyNumberFormat(short type, int value) {
        if (value == 0) {
            if (basicSlide.getModelType() == 0) {
                charIndex2 = type;
            } else if (basicSlide.getModelType() == 3) {
                charIndex = type;
            }
            // A value of 0 records the type in charIndex2 when the model type is 0, or in
            // charIndex when it is 3, and then inserts field type 2. Values 14, 15 and 16 map to
            // field types 4, 1 and 3. Any other value is a 1-based index into a per-type format
            // table.
            applyFieldType(clock.get(2), 2);
            return;
        }
        if (value == 14) {
            applyFieldType(clock.get(2), 4);
            return;
        } else if (value == 15) {
            applyFieldType(clock.get(2), 1);
            return;
        } else if (value == 16) {
            applyFieldType(clock.get(2), 3);
            return;
        }
        // A type of 0 is handled as 1033. A type outside the four handled below inserts nothing.
        if (type == 0) {
            type = 1033;
        }
        // Value 1 picks entry 0. A value below 0 gives a negative index, and the array access
        // throws.
        int index = value - 1;
        String format;
        boolean hasTime = true;
        // Indices above 2 shift down by one, so values 3 and 4 both pick entry 2. Anything past 11
        // is capped at the last entry.
        if (type == 2052) {
            if (index > 2) {
                index--;
            }
            if (index > 11) {
                index = 11;
            }
            // Each format table is built on first use and kept on the instance for later calls.
            if(baseLevelNames2 == null){
                baseLevelNames2 = new String[]{"yyyy-M-d", "yyyy\u5E74M\u6708d\u65E5", "yyyy\u5E74M\u6708d" +
                        "\u65E5aaaa", "yyyy/M/d", "yyyy\u5E74M\u6708", "yy.M.d", "yyyy\u5E74M\u6708d\u65E5H\u65F6mm\u5206", "yyyy\u5E74M\u6708d" +
                        "\u65E5aaaah\u65F6mm\u5206s\u79D2", "HH:mm", "HH:mm:ss", "\u4E0A\u5348/\u4E0B" +
                        "\u5348h\u65F6m\u5206", "\u4E0A\u5348/\u4E0B\u5348h\u65F6mm\u5206ss\u79D2"};
            }
            // hasTime is cleared for indices above 7, counted after the shift and cap.
            if (index > 7) {
                hasTime = false;
            }
            format = baseLevelNames2[index];
        } else if (type == 1028) {
            // Index 4 falls back to entry 2, and indices above 6 drop by 4. For example, value 12
            // gives index 11, which becomes 7. The result is capped at 8.
            if (index == 4) {
                index = 2;
            } else if (index > 6) {
                index = index - 4;
            }
            if (index > 8) {
                index = 8;
            }
            if(baseLevelNames1 == null){
                baseLevelNames1 = new String[]{"yyyy/M/d", "yyyy\u5E74M\u6708d\u65E5", "yyyy\u5E74M\u6708d" +
                        "\u65E5aaaa", "[DBNum1]yyyy\u5E74M\u6708d\u65E5", "[DBNum1]yyyy\u5E74M\u6708d\u65E5" +
                        "aaaa", "HH:mm", "HH:mm:ss", "\"HH:mm \u4E0A\u5348/\u4E0B\u5348\"", "\"HH:mm:ss \u4E0A\u5348/\u4E0B\u5348" +
                        "\""};
            }
            if (index > 4) {
                hasTime = false;
            }
            format = baseLevelNames1[index];
        } else if (type == 1033) {
            // Values past 13 all use the last entry. hasTime is cleared above index 8.
            if (index > 12) {
                index = 12;
            }
            if(baseLevelNames == null){
                baseLevelNames = new String[]{"M/d/yyyy", "\"dddd, MMMM dd, yyyy\"", "\"d MMMM yyyy\"", "\"MMMM d, yyyy\"",
                        "d-MMMM-yy", "\"MMMM yy\"", "MMMM-yy", "\"M/d/yyyy h:dd AM/PM\"", "\"M/d/yyyy h:dd:ss AM/PM\"",
                        "HH:mm", "HH:mm:ss", "\"h:mm AM/PM\"", "\"h:mm:ss AM/PM\""};
            }
            if (index > 8) {
                hasTime = false;
            }
            format = baseLevelNames[index];
        } else if (type == 1041) {
            if(baseLevelNames3 == null){
                baseLevelNames3 = new String[]{"\"[$-411]yyyy/m/d\"", "\"[$-411]yyyy\u5E74m\u6708d\u65E5(aaa)\"",
                        "\"[$-411]ggge\u5E74m\u6708d\u65E5\"", "\"[$-411]yyyy\u5E74m\u6708d\u65E5\"", "\"[$-411]yyyy/m/d\"",
                        "\"[$-411]ggge\u5E74m\u6708\"", "\"[$-411]gggE\u5E74O\u6708A\u65E5\"", "\"[$-411]yy/m/d h\u6642m\u5206\"",
                        "\"[$-411]yy/m/d h\u6642m\u5206s\u79D2\"", "\"HH:mm\"", "\"HH:mm:ss\"", "\"[$-411]h\u6642m\u5206\"",
                        "\"[$-411]h\u6642m\u5206s\u79D2\"",};
            }
            // No shifting here. Indices are capped at 12, and hasTime is cleared above 7.
            if (index > 12) {
                index = 12;
            }
            if (index > 7) {
                hasTime = false;
            }
            format = baseLevelNames3[index];
        } else {
            return;
        }
        insertDateTimeField(format, hasTime);
    }
}
