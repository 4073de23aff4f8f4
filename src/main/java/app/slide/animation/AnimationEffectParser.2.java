package app.slide.animation;

import text.chars.CharCodes;
import app.editor.ShapeObject;
import doc.model.api.Element2;

import com.android.java.awt.Color;
import emo.commonobj.pg.ColorScheme;
import emo.fc.export.ExportConstants;
import emo.fc.export.ValueParser;
import emo.fc.export2.AbstractCellStyleReader;
import emo.fc.html.HtmlUtils;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.NoteMaster;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.wp.model.TextUtils2;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

//分析相应的动画条件，构建出相应的动画对象
public class AnimationEffectParser extends AbstractCellStyleReader {
    /**
     * Category element names are matched with case-sensitive equals. A child whose name is not one
     * of these is skipped without touching animInfo.
     */
    private static final String ENTRANCE_BASIC = "基本型_6B42";
    private static final String ENTRANCE_SUBTLE = "细微型_6B66";
    private static final String ENTRANCE_MODERATE = "温和型_6B6D";
    private static final String ENTRANCE_EXCITING = "华丽型_6B7C";

    private static final String EMPHASIS_BASIC = "基本型_6C19";
    private static final String EMPHASIS_SUBTLE = "细微型_6C20";
    private static final String EMPHASIS_MODERATE = "温和型_6C21";
    private static final String EMPHASIS_EXCITING = "华丽型_6C22";

    /**
     * Attribute names read by parseAnimationAttributes. A missing attribute is treated the same as
     * an empty one, or as an unmatched one for the enumerated values.
     */
    private static final String START_TYPE = "事件_6B2F";
    private static final String START_DELAY = "延时_6B30";
    private static final String START_ROTATE = "重复_6B32";
    private static final String START_RETURN = "是否回卷_6B33";
    private static final String START_OBJECT = "触发对象引用_6B34";

    private static final String COMMON_SPEED = "速度_6B44";
    private static final String COMMON_COLOR = "颜色_6B95";

    /**
     * 遇到触发对象引用_6B34并加入触发动画后，此标志变为true
     */
    private boolean aborted;

    private int currentIndex;

    private NoteMaster noteMaster;

    private int cellColumn;

    private long lastId;

    private boolean hasPendingRow;

    private int cellRow;

    private Vector<String> pendingNames;
    private HashMap<String, Integer> nameToIndex;
    private HashMap<String, ColorScheme> colorSchemes;

    private void parseAnimationAttributes(Element animlist, AnimationInfo animInfo, BasicSlide slide) {
        try {
            String trigger = animlist.attributeValue(START_TYPE);
            String[] startEvents = ExportConstants.START_EVENTS;
            // An absent attribute gives null, which equalsIgnoreCase never matches. Null and any
            // unlisted event therefore yield condition 0.
            if (startEvents[1].equalsIgnoreCase(trigger)) {
                animInfo.setStartCondition(1);
            } else if (startEvents[2].equalsIgnoreCase(trigger)) {
                animInfo.setStartCondition(2);
            } else {
                animInfo.setStartCondition(0);
            }

            String delay = animlist.attributeValue(START_DELAY);
            if (HtmlUtils.isNotEmpty(delay)) {
                animInfo.setPlayDelay(ValueParser.parseTime(delay));
            }

            String repeat = animlist.attributeValue(START_ROTATE);
            String[] repeatModes = ExportConstants.REPEAT_MODES;
            int icon = 0;
            // Mode 0 and unmatched or absent values all give repeat 0. Matches ignore case.
            if (repeatModes[1].equalsIgnoreCase(repeat)) {
                icon = 1;
            } else if (repeatModes[2].equalsIgnoreCase(repeat)) {
                icon = 2;
            } else if (repeatModes[3].equalsIgnoreCase(repeat)) {
                icon = 3;
            } else if (repeatModes[4].equalsIgnoreCase(repeat)) {
                icon = 4;
            } else if (repeatModes[5].equalsIgnoreCase(repeat)) {
                icon = 5;
            } else if (repeatModes[6].equalsIgnoreCase(repeat)) {
                icon = 6;
            } else if (repeatModes[7].equalsIgnoreCase(repeat)) {
                icon = 7;
            }
            animInfo.setRepeat(icon);

            String backAfterPlay = animlist.attributeValue(START_RETURN);
            // This comparison is case-sensitive, unlike the others. Only the exact lowercase
            // "true" enables it, and anything else, including null, clears it.
            if ("true".equals(backAfterPlay)) {
                animInfo.setBackAfterPlay(true);
            } else {
                animInfo.setBackAfterPlay(false);
            }

            String triggerObject = animlist.attributeValue(START_OBJECT);
            if (HtmlUtils.isNotEmpty(triggerObject)) {
                HashMap<String, ShapeObject> shapes = shapeContext.shapeMap;
                if (shapes != null) {
                    ShapeObject shape = shapes.get(triggerObject);
                    if (shape != null) {
                        int shapeId = shape.getColumnNumber();
                        // The spring object is set from this animation's own shape ID. The slide
                        // registers the animation under the trigger shape's column number.
                        animInfo.setSpringObject(animInfo.getShapeID());
                        slide.addSpringAnimation(shapeId, animInfo);
                        // Set only when the referenced shape is actually found in the map. An
                        // unknown or empty reference leaves the flag unchanged.
                        aborted = true;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure stops parsing at that point. Attributes already written to animInfo stay
            // as they are.
            e.printStackTrace();
        }
    }

    /**
     * 应用颜色方案。
     * @param colorSchemeId
     */
    private void applyColorScheme(BasicSlide slide, String colorSchemeId) {
        ColorScheme colorScheme = null;
        // Falls back to default scheme 0 when there is no scheme map, the id is empty, or the id
        // is not in the map. The slide's scheme is therefore replaced on every call.
        if (colorSchemes != null && HtmlUtils.isNotEmpty(colorSchemeId)) {
            colorScheme = colorSchemes.get(colorSchemeId);
            if (colorScheme == null) {
                colorScheme = ColorScheme.getDefaultScheme(0);
            }
        } else {
            colorScheme = ColorScheme.getDefaultScheme(0);
        }
        slide.setColorScheme(colorScheme);
    }

    /*
     * 增加一行table
     */
    private void appendTableRow(ESimpleAttributeSet attr) {
        // This runs before any position or counter below is read.
        initPresentationState();
        Object[] rowElements = new Object[2];
        // lastPos is pre-incremented, so the block spans the old position up to the new one.
        // Example: lastPos 7 makes a block from 7 to 8, and lastPos and position both become 8.
        rowElements[0] = TextUtils2.createBlockElement(document2, attr, lastPos, ++lastPos);
        position = lastPos;
        rowElements[1] = TextUtils2.createTextElement(document2, null, CharCodes.newlineChar);
        // The row is registered under the current defaultRowHeight, and only then is the counter
        // advanced.
        attachCells.setSingleRowObjectForFC(defaultRowHeight, rowElements);
        defaultRowHeight++;

        // The cell spans from the old defaultHeight to the just-advanced defaultRowHeight. The
        // next line then brings defaultHeight level, so consecutive calls produce adjacent,
        // non-overlapping ranges.
        Element2 cell = ElementFactory.createCellElement(document2, null, defaultHeight, defaultRowHeight);
        // The column is post-incremented, so each call fills the next column of the same cellRow.
        attachCells.setCellObjectForFC(cellRow, (cellColumn++), cell);
        defaultHeight = defaultRowHeight;
    }
    /**
     * Effect indexes are split by category: basic 0 to 8, subtle 9 to 21, gentle 22 to 25,
     * exciting 26 to 30. Each child category can overwrite the index set by an earlier one, so the
     * last recognised child wins.
     */
    private void parseEmphasisEffects(Element emphasisEffect, AnimationInfo animInfo) throws Exception {
        List emphasisTypes = emphasisEffect.elements();
        // A null child list ends parsing and leaves animInfo unchanged.
        if (emphasisTypes == null) {
            return;
        }

        int emes = emphasisTypes.size();
        Element emphasisType;
        String name;
        for (int i = 0; i < emes; i++) {
            emphasisType = (Element) emphasisTypes.get(i);
            if(emphasisType != null){
                name = emphasisType.getName();
                if (EMPHASIS_BASIC.equals(name)) {
                    parseBasicEmphasis(emphasisType, animInfo);
                } else if (EMPHASIS_SUBTLE.equals(name)) {
                    parseSubtleEmphasis(emphasisType, animInfo);
                } else if (EMPHASIS_MODERATE.equals(name)) {
                    parseGentleEmphasis(emphasisType, animInfo);
                } else if (EMPHASIS_EXCITING.equals(name)) {
                    parseExcitingEmphasis(emphasisType, animInfo);
                }
            }
        }
    }

    /**
     * Each branch sets the index first and then reads only the attributes that effect uses. Font
     * (4) and font style (6) read no speed, and style and transparency take a period instead.
     */
    private void parseBasicEmphasis(Element emphasisType, AnimationInfo animInfo) throws Exception {
        List effects = emphasisType.elements();
        if (effects == null) {
            return;
        }

        int effs = effects.size();
        Element effect;
        String effectName;
        for (int i = 0; i < effs; i++) {
            effect = (Element) effects.get(i);
            if(effect != null){
                effectName = effect.getName();
                if ("缩放_6B72".equals(effectName)) {
                    animInfo.setEffectIndex(0);
                    applyTransitionSpeed(effect.attributeValue(COMMON_SPEED), animInfo);
                    String direct = effect.attributeValue("方向_6B91");
                    if (HtmlUtils.isNotEmpty(direct)) {
                        if ("horizontal".equalsIgnoreCase(direct)) {
                            animInfo.setEmphScaleDirect(0);
                        } else if ("vertical".equalsIgnoreCase(direct)) {
                            animInfo.setEmphScaleDirect(1);
                        } else if ("both".equalsIgnoreCase(direct)) {
                            animInfo.setEmphScaleDirect(2);
                        }
                    }
                    // A predefined size takes precedence, and the custom size is read only when
                    // the predefined one is empty. The predefined positions 0 to 3 map to factors
                    // 0.25, 0.5, 1.5 and 4.
                    String scale = effect.attributeValue("预定义尺寸_6B92");
                    if (HtmlUtils.isNotEmpty(scale)) {
                        String[] sizes = ExportConstants.SCALE_SIZES;
                        if (sizes[0].equalsIgnoreCase(scale)) {
                            animInfo.setEmphScaleSize(0);
                            animInfo.setEmphScaleCustomSize(0.25f);
                        } else if (sizes[1].equalsIgnoreCase(scale)) {
                            animInfo.setEmphScaleSize(1);
                            animInfo.setEmphScaleCustomSize(0.5f);
                        } else if (sizes[2].equalsIgnoreCase(scale)) {
                            animInfo.setEmphScaleSize(2);
                            animInfo.setEmphScaleCustomSize(1.5f);
                        } else if (sizes[3].equalsIgnoreCase(scale)) {
                            animInfo.setEmphScaleSize(3);
                            animInfo.setEmphScaleCustomSize(4f);
                        }
                    } else if(HtmlUtils.isNotEmpty(scale = effect.attributeValue("自定义尺寸_6B93"))) {
                        // -1 marks a custom size, so consumers use the custom factor instead of a
                        // predefined position.
                        animInfo.setEmphScaleSize(-1);
                        // When the text cannot be parsed, 1.5 is used.
                        float value = ValueParser.parseFloat(scale, 1.5f);
                        //按百分比保留两位小数
                        value = value * 100;
                        BigDecimal b1 = new BigDecimal(value);
                        // Rounding mode 4 is half-up. A parsed value of 1.23456 becomes 123.456,
                        // rounds to 123.46, and is stored as 1.2346. That is a percentage kept to
                        // two decimals and then turned back into a ratio.
                        b1 = b1.setScale(2, 4);
                        value = b1.floatValue()/100f;
                        animInfo.setEmphScaleCustomSize(value);
                    }
                } else if ("更改填充颜色_6B9F".equals(effectName)) {
                    animInfo.setEffectIndex(1);
                    applyTransitionSpeed(effect.attributeValue(COMMON_SPEED), animInfo);
                    String color = effect.attributeValue(COMMON_COLOR);
                    if (HtmlUtils.isNotEmpty(color)) {
                        Color c = ValueParser.parseColor(color);
                        if (c != null) {
                            animInfo.setEmphColor(c.getRGB());
                        }
                    }
                } else if ("更改线条颜色_6B94".equals(effectName)) {
                    animInfo.setEffectIndex(2);
                    applyTransitionSpeed(effect.attributeValue(COMMON_SPEED), animInfo);
                    String color = effect.attributeValue(COMMON_COLOR);
                    if (HtmlUtils.isNotEmpty(color)) {
                        Color c = ValueParser.parseColor(color);
                        if (c != null) {
                            animInfo.setEmphColor(c.getRGB());
                        }
                    }
                } else if ("更改字号_6BA0".equals(effectName)) {
                    animInfo.setEffectIndex(3);
                    applyTransitionSpeed(effect.attributeValue(COMMON_SPEED), animInfo);
                    // Unlike scaling, a predefined font size sets only the size position and
                    // leaves the custom size untouched. A custom value sets only the custom size
                    // and does not mark the size as -1.
                    String scale = effect.attributeValue("预定义尺寸_6B92");
                    if (HtmlUtils.isNotEmpty(scale)) {
                        String[] sizes = ExportConstants.SCALE_SIZES;
                        if (sizes[0].equalsIgnoreCase(scale)) {
                            animInfo.setEmphScaleSize(0);
                        } else if (sizes[1].equalsIgnoreCase(scale)) {
                            animInfo.setEmphScaleSize(1);
                        } else if (sizes[2].equalsIgnoreCase(scale)) {
                            animInfo.setEmphScaleSize(2);
                        } else if (sizes[3].equalsIgnoreCase(scale)) {
                            animInfo.setEmphScaleSize(3);
                        }
                    } else if(HtmlUtils.isNotEmpty(scale = effect.attributeValue("自定义尺寸_6B93"))) {
                        animInfo.setEmphScaleCustomSize(ValueParser.parseFloat(scale, 1.5f));
                    }
                } else if ("更改字体_6B99".equals(effectName)) {
                    animInfo.setEffectIndex(4);
                    String font = effect.attributeValue("字体_6B9A");
                    if (HtmlUtils.isNotEmpty(font)) {
                        animInfo.setEmphFont(font);
                    }
                } else if ("更改字体颜色_6BA2".equals(effectName)) {
                    animInfo.setEffectIndex(5);
                    applyTransitionSpeed(effect.attributeValue(COMMON_SPEED), animInfo);
                    String color = effect.attributeValue(COMMON_COLOR);
                    if (HtmlUtils.isNotEmpty(color)) {
                        Color c = ValueParser.parseColor(color);
                        if (c != null) {
                            animInfo.setEmphColor(c.getRGB());
                        }
                    }
                } else if ("更改字形_6B96".equals(effectName)) {
                    animInfo.setEffectIndex(6);
                    String trembleForm = effect.attributeValue("字形_6B97");
                    if (HtmlUtils.isNotEmpty(trembleForm)) {
                        readEmphFont(trembleForm, animInfo);
                    }
                    String period = effect.attributeValue("期间_6B98");
                    if (HtmlUtils.isNotEmpty(period)) {
                        animInfo.setPeriod(parseSpeed(period));
                    }
                } else if ("透明_6BA3".equals(effectName)) {
                    animInfo.setEffectIndex(7);
                    String transparency = effect.attributeValue("预定义透明度_6BA4");
                    if (HtmlUtils.isNotEmpty(transparency)) {
                        // Only the exact strings "25", "50", "75" and "100" map to positions 0 to
                        // 3. Other predefined text sets nothing, and the custom value is not
                        // consulted either.
                        if ("25".equals(transparency)) {
                            animInfo.setEmphScaleSize(0);
                        } else if ("50".equals(transparency)) {
                            animInfo.setEmphScaleSize(1);
                        } else if ("75".equals(transparency)) {
                            animInfo.setEmphScaleSize(2);
                        } else if ("100".equals(transparency)) {
                            animInfo.setEmphScaleSize(3);
                        }
                    } else if(HtmlUtils.isNotEmpty(transparency = effect.attributeValue("自定义透明度_6BA5"))) {
                        // When the text cannot be parsed, 0.5 is used.
                        float customSize = ValueParser.parseFloat(transparency, 0.5f);
                        animInfo.setEmphScaleCustomSize(customSize);
                    }
                    String period = effect.attributeValue("期间_6BA6");
                    if (HtmlUtils.isNotEmpty(period)) {
                        animInfo.setPeriod(parseSpeed(period));
                    }
                } else if ("陀螺旋_6B9B".equals(effectName)) {
                    animInfo.setEffectIndex(8);
                    applyTransitionSpeed(effect.attributeValue(COMMON_SPEED), animInfo);
                    String direct = effect.attributeValue("是否顺时针方向_6B9C");
                    // Clockwise (0) is the default. Only "false", ignoring case, selects direction
                    // 1.
                    if ("false".equalsIgnoreCase(direct)) {
                        animInfo.setEmphRotoalDirect(1);
                    } else {
                        animInfo.setEmphRotoalDirect(0);
                    }
                    String angle = effect.attributeValue("预定义角度_6B9D");
                    if (HtmlUtils.isNotEmpty(angle)) {
                        if ("quarter-spin".equalsIgnoreCase(angle)) {
                            //1/4
                            animInfo.setEmphScaleSize(0);
                            // The custom size holds degrees here: 90, 180, 360 or 720 for
                            // positions 0 to 3.
                            animInfo.setEmphScaleCustomSize(90);
                        } else if ("half-spin".equalsIgnoreCase(angle)) {
                            //0.5
                            animInfo.setEmphScaleSize(1);
                            animInfo.setEmphScaleCustomSize(180);
                        } else if ("full-spin".equalsIgnoreCase(angle) || !"two-spins".equalsIgnoreCase(angle)) {
                            //1.0
                            animInfo.setEmphScaleSize(2);
                            animInfo.setEmphScaleCustomSize(360);
                        } else {
                            //2.0
                            animInfo.setEmphScaleSize(3);
                            animInfo.setEmphScaleCustomSize(720);
                        }
                    } else if(HtmlUtils.isNotEmpty(angle = effect.attributeValue("自定义角度_6B9E"))) {
                        // The custom angle falls back to 1.5 when the text cannot be parsed. The
                        // size position is left as it was.
                        animInfo.setEmphScaleCustomSize(ValueParser.parseFloat(angle, 1.5f));
                    }
                } else {
                    animInfo.setEffectIndex(0);
                }
            }
        }
    }

    private void parseExcitingEmphasis(Element gentleTypes, AnimationInfo animInfo) throws Exception {
        List effects = gentleTypes.elements();
        if (effects == null) {
            return;
        }
        int gentles = effects.size();
        Element gentle;
        String effect;
        for (int i = 0; i < gentles; i++) {
            gentle = (Element) effects.get(i);
            if(gentle != null){
                effect = gentle.getName();
                if ("爆炸_6BB9".equals(effect)) {
                    animInfo.setEffectIndex(26);
                    applyTransitionSpeed(gentle.attributeValue(COMMON_SPEED), animInfo);
                    String color = gentle.attributeValue(COMMON_COLOR);
                    if (HtmlUtils.isNotEmpty(color)) {
                        Color c = ValueParser.parseColor(color);
                        if (c != null) {
                            animInfo.setEmphColor(c.getRGB());
                        }
                    }

                } else if ("波浪形_6BBC".equals(effect)) {
                    animInfo.setEffectIndex(27);
                    applyTransitionSpeed(gentle.attributeValue(COMMON_SPEED), animInfo);
                } else if ("加粗展示_6BBA".equals(effect)) {
                    animInfo.setEffectIndex(28);
                    String bolReveal = gentle.attributeValue("期间_6B98");
                    if (HtmlUtils.isNotEmpty(bolReveal)) {
                        animInfo.setPeriod(parseSpeed(bolReveal));
                    }
                } else if ("闪烁_6BBD".equals(effect)) {
                    animInfo.setEffectIndex(29);
                    applyTransitionSpeed(gentle.attributeValue(COMMON_SPEED), animInfo);
                } else if ("样式强调_6BBB".equals(effect)) {
                    animInfo.setEffectIndex(30);
                    String trembleForm = gentle.attributeValue(COMMON_COLOR);
                    if (HtmlUtils.isNotEmpty(trembleForm)) {
                        Color c = ValueParser.parseColor(trembleForm);
                        if (c != null) {
                            animInfo.setEmphColor(c.getRGB());
                        }
                    }
                    String period = gentle.attributeValue("期间_6B98");
                    if (HtmlUtils.isNotEmpty(period)) {
                        animInfo.setPeriod(parseSpeed(period));
                    }
                } else {
                    // An unrecognised exciting effect resets the index to 26 and reads no further
                    // attributes.
                    animInfo.setEffectIndex(26);
                }
            }
        }
    }

    private void parseGentleEmphasis(Element gentleTypes, AnimationInfo animInfo) throws Exception {
        List gentleEffects = gentleTypes.elements();
        if (gentleEffects == null) {
            return;
        }
        int gentles = gentleEffects.size();
        Element gentleEffect;
        String effect;
        for (int i = 0; i < gentles; i++) {
            gentleEffect = (Element) gentleEffects.get(i);
            if(gentleEffect != null){
                effect = gentleEffect.getName();
                if ("彩色延伸_6BB5".equals(effect)) {
                    animInfo.setEffectIndex(22);
                    applyTransitionSpeed(gentleEffect.attributeValue(COMMON_SPEED), animInfo);
                    String color = gentleEffect.attributeValue(COMMON_COLOR);
                    if (HtmlUtils.isNotEmpty(color)) {
                        Color c = ValueParser.parseColor(color);
                        if (c != null) {
                            animInfo.setEmphColor(c.getRGB());
                        }
                    }
                } else if ("跷跷板_6BB7".equals(effect)) {
                    animInfo.setEffectIndex(23);
                    applyTransitionSpeed(gentleEffect.attributeValue(COMMON_SPEED), animInfo);
                    String color = gentleEffect.attributeValue(COMMON_COLOR);
                    if (HtmlUtils.isNotEmpty(color)) {
                        Color c = ValueParser.parseColor(color);
                        if (c != null) {
                            animInfo.setEmphColor(c.getRGB());
                        }
                    }
                } else if ("闪动_6BB6".equals(effect)) {
                    animInfo.setEffectIndex(24);
                    applyTransitionSpeed(gentleEffect.attributeValue(COMMON_SPEED), animInfo);
                    String color = gentleEffect.attributeValue(COMMON_COLOR);
                    if (HtmlUtils.isNotEmpty(color)) {
                        Color c = ValueParser.parseColor(color);
                        if (c != null) {
                            animInfo.setEmphColor(c.getRGB());
                        }
                    }
                } else if ("闪现_6BB8".equals(effect)) {
                    animInfo.setEffectIndex(25);
                    applyTransitionSpeed(gentleEffect.attributeValue(COMMON_SPEED), animInfo);
                } else {
                    // An unrecognised gentle effect resets the index to 22 and reads no further
                    // attributes.
                    animInfo.setEffectIndex(22);
                }

            }
        }
    }

    private void parseSubtleEmphasis(Element subtleTypes, AnimationInfo animInfo) throws Exception {
        List subtleEffects = subtleTypes.elements();
        if (subtleEffects == null) {
            return;
        }
        int subtles = subtleEffects.size();
        Element subtleEffect;
        String effect;
        for (int i = 0; i < subtles; i++) {
            subtleEffect = (Element) subtleEffects.get(i);
            if(subtleEffect != null){
                effect = subtleEffect.getName();
                if ("变淡_6BA7".equals(effect)) {
                    animInfo.setEffectIndex(9);
                } else if ("补色_6BAE".equals(effect)) {
                    animInfo.setEffectIndex(10);
                } else if ("补色2_6BA8".equals(effect)) {
                    animInfo.setEffectIndex(11);
                } else if ("不饱和_6BAF".equals(effect)) {
                    animInfo.setEffectIndex(12);
                } else if ("彩色波纹_6BA9".equals(effect)) {
                    animInfo.setEffectIndex(13);
                    applyTransitionSpeed(subtleEffect.attributeValue(COMMON_SPEED), animInfo);
                    String color = subtleEffect.attributeValue(COMMON_COLOR);
                    if (HtmlUtils.isNotEmpty(color)) {
                        Color c = ValueParser.parseColor(color);
                        if (c != null) {
                            animInfo.setEmphColor(c.getRGB());
                        }
                    }
                    // Continue skips the shared speed read below, because speed was already
                    // applied above.
                    continue;
                } else if ("垂直突出显示_6BB0".equals(effect)) {
                    animInfo.setEffectIndex(14);
                    applyTransitionSpeed(subtleEffect.attributeValue(COMMON_SPEED), animInfo);
                    String color = subtleEffect.attributeValue(COMMON_COLOR);
                    if (HtmlUtils.isNotEmpty(color)) {
                        Color c = ValueParser.parseColor(color);
                        if (c != null) {
                            animInfo.setEmphColor(c.getRGB());
                        }
                    }
                    continue;
                } else if ("对比色_6BAA".equals(effect)) {
                    animInfo.setEffectIndex(15);
                } else if ("忽明忽暗_6BB2".equals(effect)) {
                    animInfo.setEffectIndex(16);
                } else if ("混色_6BAB".equals(effect)) {
                    animInfo.setEffectIndex(17);
                    applyTransitionSpeed(subtleEffect.attributeValue(COMMON_SPEED), animInfo);
                    String color = subtleEffect.attributeValue(COMMON_COLOR);
                    if (HtmlUtils.isNotEmpty(color)) {
                        Color c = ValueParser.parseColor(color);
                        if (c != null) {
                            animInfo.setEmphColor(c.getRGB());
                        }
                    }
                    continue;
                } else if ("加粗闪烁_6BB3".equals(effect)) {
                    animInfo.setEffectIndex(18);
                } else if ("加深_6BAC".equals(effect)) {
                    animInfo.setEffectIndex(19);
                } else if ("添加下划线_6BB4".equals(effect)) {
                    animInfo.setEffectIndex(20);
                } else if ("着色_6BAD".equals(effect)) {
                    animInfo.setEffectIndex(21);
                    applyTransitionSpeed(subtleEffect.attributeValue(COMMON_SPEED), animInfo);
                    String color = subtleEffect.attributeValue(COMMON_COLOR);
                    if (HtmlUtils.isNotEmpty(color)) {
                        Color c = ValueParser.parseColor(color);
                        if (c != null) {
                            animInfo.setEmphColor(c.getRGB());
                        }
                    }
                    continue;
                } else {
                    // An unrecognised child resets the index to 9. Because each child overwrites
                    // the index, a trailing unknown child replaces any effect chosen earlier in
                    // the loop.
                    animInfo.setEffectIndex(9);
                    continue;
                }
                // Only the effects without a colour reach this shared speed read. The colour
                // branches read speed themselves and then continue, so speed is never applied
                // twice. Unknown names also continue, so they get no speed.
                String speed = subtleEffect.attributeValue(COMMON_SPEED);
                applyTransitionSpeed(speed, animInfo);
            }
        }
    }

    /**
     * Only the four entrance category names are dispatched, each to its own parser. Other children
     * are ignored, and null child entries are skipped.
     */
    private void parseEntranceEffects(Element entranceEffect, AnimationInfo animInfo) throws Exception {
        List types = entranceEffect.elements();
        if (types == null) {
            return;
        }

        int subs = types.size();
        Element type;
        String name;
        for (int i = 0; i < subs; i++) {
            type = (Element) types.get(i);
            if(type != null){
                name = type.getName();
                if (ENTRANCE_BASIC.equals(name)) {
                    parseEntranceEffects2(type, animInfo);
                } else if (ENTRANCE_SUBTLE.equals(name)) {
                    parseFadeEffects(type, animInfo);
                } else if (ENTRANCE_MODERATE.equals(name)) {
                    parseExitEffects(type, animInfo);
                } else if (ENTRANCE_EXCITING.equals(name)) {
                    parseEmphasisEffects2(type, animInfo);
                }
            }
        }
    }

}
