package emo.simpletext.model;

import com.android.java.awt.Color;
import app.doc.util.ShortTableSearch;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.commonkit.ColorEffectUtil;
import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonkit.font.FontUtil;
import emo.doors.DoorsSheet;
import emo.ebeans.Theme;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.attr.ParagraphAttrHelper;
import emo.simpletext.control.TextControl;
import emo.simpletext.view.CellData;
import emo.simpletext.view.CellWriter;
import emo.simpletext.view.ObjectWriter;
import emo.simpletext.view.TextBorderAttrs;
import emo.simpletext.view.TextEffectAttrs;
import emo.simpletext.view.TextFillAttrs;
import emo.simpletext.view.TextLineStyle;
import emo.simpletext.view.TextTextureFill;
import emo.simpletext.view.TextWriter;

public class STAttrStyleManager {

    /**
     * One static filter is shared by every manager and is the default state source for
     * getTextEffectAttrsForView.
     */
    public static AttrFilter attrFilter = new AttrFilter();
    /**
     * -1 means no style array is cached in currentStyle yet.
     */
    protected int currentStyleIndex = -1;
    protected short[] currentStyle;
    protected Document2 doors;
    protected int editorType;
    /**
     * Shared result for text with no attributes of its own, filled by getTextEffectAttrsForView.
     */
    protected TextEffectAttrs defaultTextEffectAttrs;

    public int getShowGridType(AttributeSet2 attributes) {
        return getAttribute(attributes, -399);
    }

    public int getSmartArtFlag(Element2 el) {
        return getAttr(el.getOtherAttr(), 16565);
    }

    public int getSource(AttributeSet2 attributes) {
        return getOtherAttribute(attributes, 16369);
    }

    public int getStartLineNumber(AttributeSet2 attr) {
        return getAttribute(attr, -350);
    }

    public String getStartPunctuation(AttributeSet2 attr) {
        String c = null;
        // A negative value means no punctuation entry is set, so the font default is used.
        // Otherwise the value indexes the object table.
        int v = getAttribute(attr, 120);
        if (v < 0) {
            c = FontUtil.DEFAULT_PUNCTUATION;
        } else {
            c = (String) getObject(536870966, v);
        }
        return c;
    }

    public int getStrikeType(AttributeSet2 attributes) {
        return getAttribute(attributes, -298);
    }

    public int getStrikeType(AttributeSet2 attributes1, AttributeSet2 attributes2) {
        return getAttribute(attributes1, attributes2, -298);
    }

    public int getStrikeType(short[]  attributes1, short[]  attributes2, boolean html) {
        return getAttribute(attributes1, attributes2, -298, html);
    }

    public int getStrikeTypeForView(AttributeSet2 attributes1, AttributeSet2 attributes2) {
        return getAttribute(attributes1, attributes2, -298);
    }

    public short[] getStyle(int index) {
        return null;
    }

    /**
     * The returned index counts from the name list. Style arrays start at column 2 of row 50, so
     * index 0 is read from column 2.
     */
    public short[] getStyle(String name) {
        int index = this.getStyleIndex(name);
        if (index < 0) {
            return null;
        }

        // currentStyle is reused only while the requested index equals currentStyleIndex.
        // Otherwise the array is read again from the aux sheet.
        if (currentStyleIndex != index) {
            DoorsSheet auxSheet = doors.getAuxSheet();
            currentStyle = (short[]) getData(auxSheet, 50, index + 2);
        }
        return currentStyle;
    }

    /**
     * Columns 0 and 1 of row 50 hold the name list and the hotkey list, so the scan starts at 2.
     * The first style whose ID matches wins.
     */
    public short[] getStyleByID(int styleID) {
        short[] style = null;
        int columnNum = doors.getAuxSheet().getColumnCount(50);
        for (int i = 2; i < columnNum; i++) {
            style = (short[]) getData(doors.getAuxSheet(), 50, i);
            if (style != null && getStyleID(style) == styleID) {
                return style;
            }
        }
        return null;
    }

    public int getStyleID(short[] attrs) {
        // ShortTableSearch gives Integer.MIN_VALUE when key -271 is absent. Styles without their
        // own ID then count as 4094.
        int id = ShortTableSearch.findValue(attrs, -271);
        if (id == Integer.MIN_VALUE) {
            id = 4094;
        }
        return id;
    }

    /**
     * Style names sit in column 0 of row 50, each behind a one-character type prefix, so only the
     * text after that prefix is compared. For example, the entry "1Normal" matches the name
     * "Normal". A null name gives -1, but a missing name list gives 0.
     */
    public int getStyleIndex(String name) {
        if (name == null) {
            return -1;
        }
        Object[] list = (Object[])getData(doors.getAuxSheet(), 50, 0);
        if(list == null){
            return 0;
        }
        int length = list.length;
        for (int i = 0; i < length; i++) {
            String current = (String)list[i];
            if(current == null)
                continue;
            boolean find = true;
            // The length check is on the entry minus its prefix. With an empty name, the loop
            // never runs and any one-character entry counts as a match.
            int l1 = current.length() - 1;
            if (l1 == name.length()) {
                int t = 0;
                while (l1-- != 0) {
                    t++;
                    // t starts at 1 in the entry and at 0 in the name, which skips the prefix. For
                    // "1Normal", entry chars 1..6 are checked against name chars 0..5.
                    if (current.charAt(t) != name.charAt(t - 1)) {
                        find = false;
                        break;
                    }
                }
            } else {
                find = false;
            }
            if (find) {
                return i;
            }
        }
        return -1;
    }

    public int getStyleIndex1(String name) {
        if(name == null){
            return -1;
        }
        DoorsSheet auxSheet = doors.getAuxSheet();
        Object[] list = (Object[])getData(auxSheet, 50, 0);
        if(list == null){
            return 0;
        }
        for (int i = 0; i < list.length; i++) {
            String current = (String)list[i];
            if(current == null){
                continue;
            }
            // This gives the same result as getStyleIndex: the text after the first character must
            // equal the name exactly.
            if (current.startsWith(name, 1) && (current.length()-1 == name.length())) {
                return i;
            }
        }

        return -1;
    }

    public int getStyleIndexByID(int styleID) {
        int index = -1;
        DoorsSheet auxSheet = doors.getAuxSheet();
        short[] style = null;
        int columnNum = columnNum = auxSheet.getColumnCount(50);
        for (int i = 2; i < columnNum; i++) {
            style = (short[]) getData(auxSheet, 50, i);
            if ((style != null) && (getStyleID(style) == styleID)) {
                // This maps the column back to a style index, the reverse of the index + 2 in
                // getStyle. Column 5 gives index 3.
                index = i - 2;
                break;
            }
        }
        return index;
    }

    /**
     * Gives the name without its type prefix, so "1Normal" yields "Normal". It gives null for a
     * negative index, an index past the list or an empty slot.
     */
    public String getStyleName(int index) {

        if (index < 0) {
            return null;
        }
        DoorsSheet auxSheet = doors.getAuxSheet();
        String[] data = (String[]) getData(auxSheet, 50, 0);
        String fullName = null;
        if (data != null && data.length > 0) {
            if(index < data.length){
                fullName = data[index];
            }else{
                return null;
            }
            if (fullName == null) {
                return null;
            } else {
                return fullName.substring(1);
            }
        }
        return null;
    }

    /**
     * If no hotkey list exists yet, the default {0, 10} is written back to the sheet, so later
     * calls share the stored array.
     */
    public int[] getStyleNamesForHotkey() {
        Document2 doc = this.doors;
        Object o = getData(doc.getAuxSheet(), 50, 1);
        if (o == null || ((int[]) o).length == 0) {
            o = new int[]{0, 10};
            ElementUtil.setData(doc, doc.getAuxSheet(), 50, 1, o);
        }
        return (int[]) o;
    }

    public int[] getStyleRevision(int styleIndex) {
        // Revision data lives in row 51 with the same two-column offset as the style arrays in row
        // 50.
        return (int[]) getData(doors.getAuxSheet(), 51, styleIndex + 2);
    }

    /**
     * The first character of the stored name is read as the type digit. "1Normal" gives 1. The
     * caller must pass an index inside the name list, and the prefix must be a digit for parseInt
     * to succeed.
     */
    public int getStyleType(int index) {
        if (index < 0) {
            return 0;
        }

        DoorsSheet auxSheet = doors.getAuxSheet();
        String[] data = (String[]) getData(auxSheet, 50, 0);
        String fullName = data[index];
        if (fullName == null) {
            return 0;
        } else {

            int result = Integer.parseInt(fullName.substring(0, 1));
            return result;
        }
    }

    public short[] getTabset(AttributeSet2 attributes) {
        return getTabset(attributes.getAttributes(doors));
    }

    public short[] getTabset(short[] attribute) {

        int value = getAttr(attribute, 145);

        // A negative value means no tab set is stored, and the caller gets null.
        if (value < 0) {
            return null;
        }
        return (short[]) getObject(536870969, value);
    }

    public int getTarget(AttributeSet2 attributes) {
        return getOtherAttribute(attributes, 16370);
    }

    /**
     * The template type is read from the element's other-attributes array, not from its main
     * attributes.
     */
    public final int getTemplateType(AttributeSet2 element) {
        short[] attr = element.getOtherAttr();
        int templateType = getAttribute(attr, 16525);
        return templateType;
    }

    public short getTextAdjustWidth(AttributeSet2 attributes2) {
        int value = getOtherAttribute(attributes2, 16428);
        return (short) value;
    }

    /**
     * Lookup order is the first set's own other-attributes, then the style named by -307 in the
     * second set, then the document default. Integer.MIN_VALUE marks "not found" at each step. The
     * int is cut to a short on return.
     */
    public short getTextAdjustWidth(AttributeSet2 attributes1, AttributeSet2 attributes2) {
        int value = getAttr(attributes1.getOtherAttr(), 16428);
        if (value != Integer.MIN_VALUE) {
            return (short) value;
        }
        int index = getAttribute(attributes2, -307);
        if (index >= 0) {
            short[] style = getStyle(index);
            value = getAttr(style, 16428);
        }
        if (value == Integer.MIN_VALUE) {
            value = getDefault(16428, editorType, doors);
        }
        return (short) value;
    }

    public int getTextBidiJoint(AttributeSet2 attr) {
        return getAttribute(attr, -145);
    }

    public int getTextBidiJoint(AttributeSet2 attributes1, AttributeSet2 attributes2) {
        return getAttribute(attributes1, attributes2, -145);
    }

    public int getTextDirection(AttributeSet2 attr) {
        return getTextDirection(attr.getAttributes(doors));
    }

    public int getTextDirection(short[] attrs) {
        return getAttribute(attrs, -362);
    }

    public TextEffectAttrs getTextEffectAttrsForView(AttributeSet2 attr, AttributeSet2 styleAttr, short[] dgmAttribute) {
        return this.getTextEffectAttrsForView(attrFilter, attr, styleAttr, dgmAttribute);
    }

    public TextEffectAttrs getTextEffectAttrsForView(AttrFilter stateSource, AttributeSet2 attr, AttributeSet2 styleAttr, short[] dgmAttribute) {

        short[] attributes = attr.getAttributes(doors);
        if (attributes == null) {
            return null;
        }
        short[] styleAttributes = styleAttr.getAttributes(doors);

        // attributes without any own settings share one cached result
        boolean isCache = (attributes.length == 0 && dgmAttribute == null && getAttr(styleAttributes, 0) == 0);
        if (isCache) {
            Object oCache = this.defaultTextEffectAttrs;
            if (oCache != null) {
                return (TextEffectAttrs) oCache;
            }
        }
        TextEffectAttrs effect = null;
        // Each effect below creates the TextEffectAttrs only when needed. If no fill, shadow, soft
        // edge, mirror, reflection or line is set, null is returned.
        if (attr != null && styleAttr != null) {

            //背景色
            int code = FillPaintKit.getFillType(this, attr, styleAttr);
            // A positive code selects the fill kind: 1 solid, 2 gradient, 3 texture, 4 pattern.
            // Code 0 still yields an effect with fill type 0, while negative codes add no fill.
            if (code > 0) {
                effect = new TextEffectAttrs();
                TextFillAttrs fill = new TextFillAttrs();
                fill.type = (byte) code;

                if (code == 1) {
                    TextWriter gradual = new TextWriter();
                    Color color = FillPaintKit.getFillColor(this, attr);
                    int state = FillPaintKit.getFillColorScheme(this, attr);
                    gradual.color = this.getColorFromScheme(color, state, styleAttr);
                    float alpha = FillPaintKit.getFillAlpha(this, attr);
                    gradual.alpha = alpha;
                    // The fill alpha is applied into the colour itself, as well as kept in
                    // gradual.alpha.
                    gradual.color = ColorEffectUtil.adjustColor(gradual.color, (int) alpha);
                    // In the presentation editor, hyperlink text gets no solid fill colour.
                    if (TextControl.isPresentationEditor(this.getEditorType()) && this.getHyperLink(attr) != null) {
                        gradual.color = null;
                    }
                    fill.solid = gradual;

                } else if (code == 2) {

                    TextLineStyle textLineStyle = new TextLineStyle();
                    textLineStyle.type = (byte) FillPaintKit.getGradientType(this, attr);
                    textLineStyle.variant = (byte) FillPaintKit.getGradientVariant(this, attr);
                    textLineStyle.angle = FillPaintKit.getGradientAngle(this, attr);
                    fill.gradient = textLineStyle;

                    int[] b = FillPaintKit.getGradientColors(this, attr);
                    if (b != null && b.length > 0) {
                        Color[] color = new Color[b.length];
                        for (int i = 0, l = b.length; i < l; i++) {
                            color[i] = ColorUtil.ValueCodec(b[i]);
                        }
                        textLineStyle.colors = color;
                    }
                    textLineStyle.positions = FillPaintKit.getGradientPositions(this, attr);
                    textLineStyle.focus = FillPaintKit.getGradientFocus(this, attr);
                    textLineStyle.transparency = FillPaintKit.getGradientTransparency(this, attr);
                    fill.gradient = textLineStyle;
                } else if (code == 3) {
                    TextTextureFill texture = new TextTextureFill();
                    texture.textureId = FillPaintKit.getTextureId(this, attr);
                    texture.tile = FillPaintKit.getTextureTile(this, attr);
                    texture.alignment = (byte) FillPaintKit.getTextureAlignment(this, attr);
                    texture.offsetX = FillPaintKit.getTextureOffsetX(this, attr);
                    texture.offsetY = FillPaintKit.getTextureOffsetY(this, attr);
                    texture.scaleX = FillPaintKit.getTextureScaleX(this, attr);
                    texture.scaleY = FillPaintKit.getTextureScaleY(this, attr);
                    texture.mirror = (byte) FillPaintKit.getTextureMirror(this, attr);
                    texture.transparency = FillPaintKit.getTextureTransparency(this, attr);
                    // A path is read only for texture IDs outside 0..31. Inside that range the ID
                    // alone is kept.
                    if (texture.textureId >= 32 || texture.textureId < 0) {
                        texture.path = FillPaintKit.getTexturePath(this, attr);
                    }
                    fill.texture = texture;
                } else if (code == 4) {
                    ObjectWriter image1 = new ObjectWriter();
                    image1.patternType = FillPaintKit.getPatternType(this, attr);
                    image1.foreground = FillPaintKit.getPatternForeground(this, attr);
                    image1.background = FillPaintKit.getPatternBackground(this, attr);
                    fill.pattern = image1;
                }
                effect.fill = fill;
            } else if (code == 0) {
                effect = new TextEffectAttrs();
                TextFillAttrs fill = new TextFillAttrs();
                fill.type = (byte) code;
                effect.fill = fill;
            }
            //阴影
            int shadow = CharAttrHelper.getShadowType(this, attr);
            if (shadow > 0) {
                if (effect == null) {
                    effect = new TextEffectAttrs();
                }
                CellData shadowWriter = new CellData();
                shadowWriter.type = shadow;
                Color color = CharAttrHelper.getShadowColor(this, attr);
                shadowWriter.transparency = CharAttrHelper.getShadowTransparency(this, attr);
                shadowWriter.color = color;
                // The raw colour set on the line above is replaced by its scheme-resolved form.
                shadowWriter.color = this.getColorFromScheme(color, CharAttrHelper.getShadowColorScheme(this, attr), styleAttr);
                // Only shadow type 2 folds the transparency into the colour.
                if (shadow == 2) {
                    shadowWriter.color = ColorEffectUtil.adjustColor(shadowWriter.color, (int) shadowWriter.transparency);
                }
                shadowWriter.blur = CharAttrHelper.getShadowBlur(this, attr);
                // Distances and sizes are multiplied by Units.lengthScale here, and the soft-edge
                // radius, soft-edge distance and line inset are scaled the same way. The other
                // shadow fields are copied without scaling.
                shadowWriter.distance = CharAttrHelper.getShadowDistance(this, attr) * Units.lengthScale;
                shadowWriter.angle = CharAttrHelper.getShadowAngle(this, attr);
                shadowWriter.size = CharAttrHelper.getShadowSize(this, attr) * Units.lengthScale;

                shadowWriter.alignment = CharAttrHelper.getShadowAlignment(this, attr);
                shadowWriter.scaleX = CharAttrHelper.getShadowScaleX(this, attr);
                shadowWriter.scaleY = CharAttrHelper.getShadowScaleY(this, attr);
                shadowWriter.skewX = CharAttrHelper.getShadowSkewX(this, attr);
                shadowWriter.skewY = CharAttrHelper.getShadowSkewY(this, attr);
                effect.shadow = shadowWriter;
            }
            //柔化
            int soft = ParagraphAttrHelper.getSoftEdgeType(this, attr);
            if (soft != 0) {
                if (effect == null) {
                    effect = new TextEffectAttrs();
                }
                CellWriter softWriter = new CellWriter();
                softWriter.type = soft;
                softWriter.amount = ParagraphAttrHelper.getSoftEdgeAmount(this, attr);
                softWriter.alpha = ParagraphAttrHelper.getSoftEdgeAlpha(this, attr);
                softWriter.radius = ParagraphAttrHelper.getSoftEdgeRadius(this, attr) * Units.lengthScale;
                softWriter.distance = ParagraphAttrHelper.getSoftEdgeDistance(this, attr) * Units.lengthScale;
                effect.softEdge = softWriter;
            }

            //映像
            int alpha = ParagraphAttrHelper.getMirrorType(this, attr);
            if (alpha != 0) {
                if (effect == null) {
                    effect = new TextEffectAttrs();
                }
                effect.mirrorType = alpha;
                effect.mirrorSize = ParagraphAttrHelper.getMirrorSize(this, attr);
                effect.mirrorColor = ParagraphAttrHelper.getMirrorColor(this, attr);
                effect.mirrorColor = this.getColorFromScheme(effect.mirrorColor, ParagraphAttrHelper.getMirrorColorScheme(this, attr), styleAttr);
                effect.mirrorAlpha = ParagraphAttrHelper.getMirrorAlpha(this, attr);
            }

            //倒影
            float reflectAlpha = FillPaintKit.getReflectionAlpha(this, attr, styleAttr);
            if (reflectAlpha > 0) {
                if (effect == null) {
                    effect = new TextEffectAttrs();
                }
                effect.reflectionAlpha = reflectAlpha;
                effect.reflectionDistance = FillPaintKit.getReflectionDistance(this, attr, styleAttr);
            }


            int line = FillPaintKit.getLineType(this, attr);
            // The inset is read for every call but is used only when a line type is set.
            float inset = FillPaintKit.getLineInset(this, attr);
            if (line > 0) {
                if (effect == null) {
                    effect = new TextEffectAttrs();
                }
                TextBorderAttrs border = new TextBorderAttrs();
                border.type = (byte) line;
                // Line type 1 is a solid line with a scheme-resolved colour. Every other positive
                // type is built as a gradient line.
                if (line == 1) {
                    Color color = FillPaintKit.getLineColor(this, attr);
                    int state = FillPaintKit.getLineColorScheme(this, attr);
                    border.color = this.getColorFromScheme(color, state, styleAttr);
                    int width = (int) FillPaintKit.OLE_COLOR(this, attr);
                    border.width = width;
                    border.color = ColorEffectUtil.adjustColor(border.color, width);
                } else {

                    TextLineStyle textLineStyle = new TextLineStyle();
                    textLineStyle.type = (byte) FillPaintKit.getLineGradientType(this, attr);
                    textLineStyle.variant = (byte) FillPaintKit.getLineGradientVariant(this, attr);
                    textLineStyle.angle = FillPaintKit.getLineGradientAngle(this, attr);
                    border.gradient = textLineStyle;

                    int[] b = FillPaintKit.getLineGradientColors(this, attr);
                    if (b != null && b.length > 0) {
                        Color[] color = new Color[b.length];
                        for (int i = 0, l = b.length; i < l; i++) {
                            color[i] = ColorUtil.ValueCodec(b[i]);
                        }
                        textLineStyle.colors = color;
                    }
                    textLineStyle.positions = FillPaintKit.getLineGradientPositions(this, attr);
                    textLineStyle.focus = FillPaintKit.getLineGradientFocus(this, attr);
                    textLineStyle.transparency = FillPaintKit.getLineGradientTransparency(this, attr);
                }
                border.inset = inset * Units.lengthScale;
                border.dashType = FillPaintKit.getLineDashType(this, attr);
                border.capType = FillPaintKit.getLineCapType(this, attr);
                border.joinType = FillPaintKit.getLineJoinType(this, attr);
                border.compoundType = FillPaintKit.getLineCompoundType(this, attr);
                effect.border = border;
            }
            // A null effect is stored too. The null check at the top then makes the next matching
            // call compute it again.
            if (isCache) {
                this.defaultTextEffectAttrs = effect;
            }
            return effect;
        }
        return this.defaultTextEffectAttrs;
    }

    public int getText_22font_flag(AttributeSet2 attributes) {
        return getAttribute(attributes, -481);
    }
    
    public int getText_22font_flag(AttributeSet2 attributes1, AttributeSet2 attributes2) {
        return getAttribute(attributes1, attributes2, -481);
    }

    public int getTouchedHyperlinkFontColorScheme(AttributeSet2 attributes) {
        return getAttribute(attributes, -262);
    }

    public int getTouchedHyperlinkFontColorScheme(AttributeSet2 attributes1, AttributeSet2 attributes2) {
        return getAttribute(attributes1, attributes2, -262);
    }

    public int getTouchedHyperlinkUnderlineColorScheme(AttributeSet2 attributes) {
        return getAttribute(attributes, -261);
    }

    public int getTouchedHyperlinkUnderlineColorScheme(AttributeSet2 attributes1, AttributeSet2 attributes2) {
        return getAttribute(attributes1, attributes2, -261);
    }

    public Color getUnderlineColor(AttributeSet2 element) {
        int underlinecolor = getAttribute(element, -299);
        // The value -2147483647 means no underline colour of its own, and null is returned in that
        // case.
        if (underlinecolor == -2147483647) {
            return null;
        } else {
            return ColorUtil.ValueCodec(underlinecolor);
        }
    }

    public Color getUnderlineColor(AttributeSet2 attrs1, AttributeSet2 attrs2) {
        int underlinecolor = getAttribute(attrs1, attrs2, -299);
        if (underlinecolor == -2147483647) {
            return null;
        } else {
            return ColorUtil.ValueCodec(underlinecolor);
        }
    }

    public Color getUnderlineColor(short[]  attrs1, short[]  attrs2, boolean html) {
        int underlinecolor = getAttribute(attrs1, attrs2, -299, html);
        if (underlinecolor == -2147483647) {
            return null;
        } else {
            return ColorUtil.ValueCodec(underlinecolor);
        }
    }

    /**
     * Without its own underline colour, the underline takes the font colour, or Theme.shadowColor
     * when no font colour is available.
     */
    public Color getUnderlineColorForView(AttributeSet2 attr1, AttributeSet2 attr2) {
        int code = getAttribute(attr1, attr2, -299);
        if (code == -2147483647) {
            Color color = getFontColorForView(attr1, attr2);
            if (color == null) {
                color = Theme.shadowColor;
            }
            return color;
        } else {
            return ColorUtil.ValueCodec(code);
        }
    }

    public Color getUnderlineColorForView(short[]  attr1, short[]  attr2, boolean html) {
        int code = getAttribute(attr1, attr2, -299, html);
        if (code == -2147483647) {
            Color color = getFontColorForView(attr1, attr2, html, true, false, 0);
            if (color == null) {
                color = Theme.shadowColor;
            }
            return color;
        } else {
            return ColorUtil.ValueCodec(code);
        }
    }

    /**
     * Unlike getUnderlineColorForView, this gives null instead of falling back to the font colour.
     */
    public Color getUnderlineColorForView2(AttributeSet2 attr1, AttributeSet2 attr2) {
        int code = getAttribute(attr1, attr2, -299);
        if (code == -2147483647) {
            return null;
        } else {
            return ColorUtil.ValueCodec(code);
        }
    }

    public int getUnderlineColorRGB(AttributeSet2 attributes) {
        return getAttribute(attributes, -299);
    }

    public int getUnderlineColorScheme(AttributeSet2 attributes) {
        return getAttribute(attributes, -266);
    }

    public int getUnderlineColorScheme(AttributeSet2 attributes1, AttributeSet2 attributes2) {
        return getAttribute(attributes1, attributes2, -266);
    }

    public int getUnderlineType(AttributeSet2 attributes) {
        return getAttribute(attributes, -301);
    }

    public int getUnderlineType(AttributeSet2 attributes1, AttributeSet2 attributes2) {
        return getAttribute(attributes1, attributes2, -301);
    }

    public int getUnderlineType(short[]  attributes1, short[]  attributes2, boolean html) {
        return getAttribute(attributes1, attributes2, -301, html);
    }

    public String getUnitedAsiaFontName(AttributeSet2 attr) {
        return getUnitedAsiaFontName(attr.getAttributes(doors));
    }

    /**
     * A negative index means no united Asian font name is stored, so the plain Asian font name is
     * used.
     */
    public String getUnitedAsiaFontName(AttributeSet2 attr1, AttributeSet2 attr2) {
        int value = getAttribute(attr1, attr2, 111);

        if (value < 0) {
            return getAsiaName(attr1, attr2);
        } else {
            return (String) getObject(536870972, value);
        }
    }

    public String getUnitedAsiaFontName(short[] attrs) {
        int value = getAttribute(attrs, 111);

        if (value < 0) {
            return this.getAsiaName(attrs);
        } else {
            return (String) getObject(536870972, value);
        }
    }

    /**
     * The stored int is widened to float without any unit scaling.
     */
    public float getUnitedCharAboveLength(AttributeSet2 attr) {
        return getAttribute(attr, -274);
    }

}
