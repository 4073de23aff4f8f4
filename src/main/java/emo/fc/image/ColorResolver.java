package emo.fc.image;

import com.android.java.awt.Color;
import orge.dom4j.Element;
import orge.dom4j.Node;

import java.util.HashMap;
import java.util.List;

/**
 * Reads a DrawingML colour: parse takes a colour element (srgbClr, schemeClr, sysClr, prstClr,
 * scrgbClr, hslClr) or an element holding one (a fill, a line, an effect, a style reference) and
 * applies its modifiers (tint, shade, lumMod ...). The results stay until the next parse: the
 * colour, its opacity, the scheme slot it came from, and the reference's index. Scheme colours
 * come from the theme, through the slide's colour map; workbooks also use theme indexes and
 * their indexed palette.
 */
public class ColorResolver {

    /** The twelve theme slots in the order of a workbook's theme indexes. */
    private static final String[] SLOTS = {"lt1", "dk1", "lt2", "dk2", "accent1", "accent2", "accent3", "accent4",
            "accent5", "accent6", "hlink", "folHlink"};

    private ThemeParser theme;
    private HashMap<String, String> colorMap;
    private Color[] indexedColors;
    private java.util.function.Function<Element, Color> sheetColors;

    private Color color;
    private Color backColor;
    private int alpha = 100;
    private int schemeIndex = -1;
    private int style = -1;
    private int size;
    private int blurRange;
    private int modifier;
    /** While set, lumMod/lumOff are kept apart as the luminance shift instead of being applied. */
    private boolean gradientMode;
    private int luminance;

    public void setTheme(ThemeParser theme) {
        this.theme = theme;
    }

    /** The slide's mapping of bg1/tx1/bg2/tx2 to theme slots, or null for the default one. */
    public void setColorMap(HashMap<String, String> colorMap) {
        this.colorMap = colorMap;
    }

    public void setIndexedColors(Color[] indexedColors) {
        this.indexedColors = indexedColors;
    }

    /** The workbook reader's reading of a colour element (fgColor, bgColor of a cell's patternFill). */
    public void setSheetColors(java.util.function.Function<Element, Color> sheetColors) {
        this.sheetColors = sheetColors;
    }

    /**
     * Reads the colour of element. When it holds no colour, defColor and defAlpha (-1: opaque)
     * are the result; defColor also stands for the placeholder colour "phClr".
     */
    public void parse(Element element, Color defColor, int defAlpha) {
        color = defColor;
        backColor = null;
        alpha = defAlpha < 0 ? 100 : defAlpha;
        schemeIndex = -1;
        modifier = 0;
        style = -1;
        size = 0;
        blurRange = 0;
        if (element == null) {
            return;
        }
        style = intAttr(element, "idx", -1);
        blurRange = intAttr(element, "blurRad", 0) / 12700;
        Element parent = element.getParent();
        if (parent != null) {
            size = Math.round(intAttr(parent, "w", 0) / 12700f);
        }
        Element colorEl = isColor(element.getName()) ? element : firstColor(element);
        if ("pattFill".equals(element.getName())) {
            Element fg = element.element("fgClr");
            Element bg = element.element("bgClr");
            colorEl = fg == null ? null : firstColor(fg);
            if (bg != null && firstColor(bg) != null) {
                int fgAlpha = alpha, fgScheme = schemeIndex, fgModifier = modifier;
                backColor = read(firstColor(bg), defColor);
                alpha = fgAlpha;
                schemeIndex = fgScheme;
                modifier = fgModifier;
            }
        }
        if ("patternFill".equals(element.getName())) {
            // a workbook cell's fill: fgColor and bgColor
            Color fg = sheetColor(element.element("fgColor"));
            backColor = sheetColor(element.element("bgColor"));
            color = fg != null ? fg : defColor;
            return;
        }
        if ("stop".equals(element.getName()) && element.element("color") != null) {
            // a workbook cell's gradient stop: its color
            color = sheetColor(element.element("color"));
            return;
        }
        if (colorEl == null) {
            return;
        }
        color = read(colorEl, defColor);
    }

    /** A workbook colour element's colour (auto, indexed, rgb, theme with tint), read by the workbook's reader, or null. */
    private Color sheetColor(Element e) {
        return sheetColors == null ? null : sheetColors.apply(e);
    }

    private static boolean isColor(String name) {
        return "srgbClr".equals(name) || "schemeClr".equals(name) || "sysClr".equals(name) || "prstClr".equals(name)
                || "scrgbClr".equals(name) || "hslClr".equals(name);
    }

    private static Element firstColor(Element parent) {
        List content = parent.content();
        for (int i = 0; content != null && i < content.size(); i++) {
            Object no = content.get(i);
            Node n = no instanceof Node ? (Node) no : null;
            if (n != null && n.getNodeType() == Node.ELEMENT_NODE && isColor(n.getName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static int intAttr(Element e, String name, int def) {
        String v = e.attributeValue(name);
        if (v == null) {
            return def;
        }
        try {
            return (int) Long.parseLong(v.trim());
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    /** The colour of one colour element with its modifiers; sets the scheme index. */
    private Color read(Element e, Color phColor) {
        String name = e.getName();
        String val = e.attributeValue("val");
        Color base = null;
        if ("srgbClr".equals(name)) {
            base = CellAttrUtil.parseColor(val);
        } else if ("sysClr".equals(name)) {
            base = "window".equals(val) ? Color.WHITE : "windowText".equals(val) ? Color.BLACK
                    : CellAttrUtil.parseColor(e.attributeValue("lastClr"));
        } else if ("schemeClr".equals(name)) {
            if ("phClr".equals(val)) {
                base = phColor;
            } else {
                schemeIndex = slotIndex(val);
                base = schemeColor(val);
            }
        } else if ("prstClr".equals(name)) {
            base = presetColor(val);
        } else if ("scrgbClr".equals(name)) {
            base = new Color(gamma(intAttr(e, "r", 0)), gamma(intAttr(e, "g", 0)), gamma(intAttr(e, "b", 0)));
        } else if ("hslClr".equals(name)) {
            base = fromHsl(intAttr(e, "hue", 0) / 60000f / 360f, intAttr(e, "sat", 0) / 100000f,
                    intAttr(e, "lum", 0) / 100000f);
        }
        if (base == null) {
            return phColor;
        }
        return applyModifiers(e, base);
    }

    private static int gamma(int linear) {
        double c = Math.max(0, Math.min(1, linear / 100000.0));
        double s = c <= 0.0031308 ? c * 12.92 : 1.055 * Math.pow(c, 1 / 2.4) - 0.055;
        return (int) Math.round(s * 255);
    }

    /**
     * The index (0 to 11) of a scheme colour name as a slide names it, in the model's scheme order: bg1, tx1, bg2,
     * tx2, accent1, accent2, hlink, folHlink, accent3 to accent6.
     */
    private static int slotIndex(String val) {
        if (val == null) {
            return -1;
        }
        switch (val) {
            case "bg1":
            case "lt1":
                return 0;
            case "tx1":
            case "dk1":
                return 1;
            case "bg2":
            case "lt2":
                return 2;
            case "tx2":
            case "dk2":
                return 3;
            case "hlink":
                return 6;
            case "folHlink":
                return 7;
            default:
                for (int i = 4; i < 10; i++) {
                    if (SLOTS[i].equals(val)) {
                        return i < 6 ? i : i + 2;
                    }
                }
                return -1;
        }
    }

    private Color schemeColor(String val) {
        String slot = val;
        if (colorMap != null && colorMap.get(val) != null) {
            slot = colorMap.get(val);
        } else if ("bg1".equals(val)) {
            slot = "lt1";
        } else if ("tx1".equals(val)) {
            slot = "dk1";
        } else if ("bg2".equals(val)) {
            slot = "lt2";
        } else if ("tx2".equals(val)) {
            slot = "dk2";
        }
        return theme == null ? null : theme.getColor(slot);
    }

    /** The theme colour of a workbook's theme index ("0" lt1, "1" dk1, "2" lt2 ... "11" folHlink). */
    public Color getThemeColor(String index) {
        int i;
        try {
            i = Integer.parseInt(index.trim());
        } catch (RuntimeException e) {
            return null;
        }
        if (i < 0 || i >= SLOTS.length || theme == null) {
            return null;
        }
        return theme.getColor(SLOTS[i]);
    }

    private static Color presetColor(String name) {
        if (name == null) {
            return null;
        }
        switch (name) {
            case "black": return Color.BLACK;
            case "white": return Color.WHITE;
            case "red": return new Color(255, 0, 0);
            case "green": return new Color(0, 128, 0);
            case "lime": return new Color(0, 255, 0);
            case "blue": return new Color(0, 0, 255);
            case "yellow": return new Color(255, 255, 0);
            case "cyan":
            case "aqua": return new Color(0, 255, 255);
            case "magenta":
            case "fuchsia": return new Color(255, 0, 255);
            case "gray":
            case "grey": return new Color(128, 128, 128);
            case "silver": return new Color(192, 192, 192);
            case "maroon": return new Color(128, 0, 0);
            case "navy": return new Color(0, 0, 128);
            case "olive": return new Color(128, 128, 0);
            case "purple": return new Color(128, 0, 128);
            case "teal": return new Color(0, 128, 128);
            case "orange": return new Color(255, 165, 0);
            case "brown": return new Color(165, 42, 42);
            case "pink": return new Color(255, 192, 203);
            default: return null;
        }
    }

    /** base with the modifiers written below the colour element e (tint, shade, lumMod ...). */
    public Color applyModifiers(Element e, Color base) {
        luminance = 0;
        if (base == null) {
            return null;
        }
        boolean lumOffSeen = false;
        float r = base.getRed() / 255f, g = base.getGreen() / 255f, b = base.getBlue() / 255f;
        List content = e.content();
        for (int i = 0; content != null && i < content.size(); i++) {
            Object no = content.get(i);
            Node n = no instanceof Node ? (Node) no : null;
            if (!(n != null && n.getNodeType() == Node.ELEMENT_NODE)) {
                continue;
            }
            Element m = (Element) n;
            float v = intAttr(m, "val", 0) / 100000f;
            float[] hsl;
            switch (m.getName()) {
                case "tint":
                    modifier |= 1;
                    r = r * v + (1 - v);
                    g = g * v + (1 - v);
                    b = b * v + (1 - v);
                    break;
                case "shade":
                    modifier |= 2;
                    r *= v;
                    g *= v;
                    b *= v;
                    break;
                case "lumMod":
                case "lumOff":
                    if (gradientMode) {
                        // a gradient stop keeps its luminance as a percent shift: lumOff lighter
                        // (positive), lumMod alone darker (lumMod - 100), as EffectWriter writes it
                        if ("lumOff".equals(m.getName())) {
                            luminance = Math.round(v * 100);
                            lumOffSeen = true;
                        } else if (!lumOffSeen) {
                            luminance = Math.round(v * 100) - 100;
                        }
                        break;
                    }
                case "satMod":
                case "satOff":
                case "hueMod":
                case "hueOff":
                    modifier |= 4;
                    hsl = toHsl(r, g, b);
                    switch (m.getName()) {
                        case "lumMod": hsl[2] *= v; break;
                        case "lumOff": hsl[2] += v; break;
                        case "satMod": hsl[1] *= v; break;
                        case "satOff": hsl[1] += v; break;
                        case "hueMod": hsl[0] = (hsl[0] * v) % 1f; break;
                        default: hsl[0] = (hsl[0] + intAttr(m, "val", 0) / 60000f / 360f) % 1f; break;
                    }
                    Color c = fromHsl(hsl[0], clamp(hsl[1]), clamp(hsl[2]));
                    r = c.getRed() / 255f;
                    g = c.getGreen() / 255f;
                    b = c.getBlue() / 255f;
                    break;
                case "alpha":
                    modifier |= 8;
                    alpha = Math.round(v * 100);
                    break;
                case "alphaMod":
                    modifier |= 8;
                    alpha = Math.round(alpha * v);
                    break;
                case "alphaOff":
                    modifier |= 8;
                    alpha = Math.round(alpha + v * 100);
                    break;
                case "inv":
                    r = 1 - r;
                    g = 1 - g;
                    b = 1 - b;
                    break;
                case "gray":
                    float y = 0.299f * r + 0.587f * g + 0.114f * b;
                    r = g = b = y;
                    break;
                case "comp":
                    hsl = toHsl(r, g, b);
                    Color comp = fromHsl((hsl[0] + 0.5f) % 1f, hsl[1], hsl[2]);
                    r = comp.getRed() / 255f;
                    g = comp.getGreen() / 255f;
                    b = comp.getBlue() / 255f;
                    break;
                default:
                    break;
            }
        }
        alpha = Math.max(0, Math.min(100, alpha));
        return new Color(Math.round(clamp(r) * 255), Math.round(clamp(g) * 255), Math.round(clamp(b) * 255));
    }

    /** A workbook tint: negative values darken, positive ones lighten (in HSL lightness). */
    public Color applyTint(Color c, double tint) {
        if (c == null) {
            return null;
        }
        float[] hsl = toHsl(c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f);
        if (tint < 0) {
            hsl[2] = (float) (hsl[2] * (1 + tint));
        } else {
            hsl[2] = (float) (hsl[2] * (1 - tint) + tint);
        }
        return fromHsl(hsl[0], hsl[1], clamp(hsl[2]));
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    private static float[] toHsl(float r, float g, float b) {
        float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        float l = (max + min) / 2f, h = 0, s = 0;
        if (max != min) {
            float d = max - min;
            s = l > 0.5f ? d / (2f - max - min) : d / (max + min);
            if (max == r) {
                h = (g - b) / d + (g < b ? 6 : 0);
            } else if (max == g) {
                h = (b - r) / d + 2;
            } else {
                h = (r - g) / d + 4;
            }
            h /= 6f;
        }
        return new float[]{h, s, l};
    }

    private static Color fromHsl(float h, float s, float l) {
        float r, g, b;
        if (s == 0) {
            r = g = b = l;
        } else {
            float q = l < 0.5f ? l * (1 + s) : l + s - l * s;
            float p = 2 * l - q;
            r = hue(p, q, h + 1f / 3f);
            g = hue(p, q, h);
            b = hue(p, q, h - 1f / 3f);
        }
        return new Color(Math.round(clamp(r) * 255), Math.round(clamp(g) * 255), Math.round(clamp(b) * 255));
    }

    private static float hue(float p, float q, float t) {
        if (t < 0) {
            t += 1;
        }
        if (t > 1) {
            t -= 1;
        }
        if (t < 1f / 6f) {
            return p + (q - p) * 6 * t;
        }
        if (t < 0.5f) {
            return q;
        }
        if (t < 2f / 3f) {
            return p + (q - p) * (2f / 3f - t) * 6;
        }
        return p;
    }

    public Color getColor() {
        return color;
    }

    /** The pattern background colour of a pattFill, or null. */
    public Color getBackColor() {
        return backColor;
    }

    /** Opacity in percent: 100 is opaque. */
    public int getAlpha() {
        return alpha;
    }

    /** Transparency in percent: 0 is opaque. */
    public int getTransparency() {
        return 100 - alpha;
    }

    /** The scheme slot (0 to 11) the colour came from, -1 for a colour of its own. */
    public int getSchemeIndex() {
        return schemeIndex;
    }

    /** Sets the scheme slot a caller resolved itself (or -1 before a colour is parsed). */
    public void setSchemeColorIndex(int index) {
        schemeIndex = index;
    }

    /** The idx of a style reference (fillRef, lnRef ...), -1 for other elements. */
    public int getStyle() {
        return style;
    }

    /** The width, in points, of the line the parsed fill belongs to; 0 when none is given. */
    public int getSize() {
        return size;
    }

    /** The blur radius, in points, of the parsed effect. */
    public int getBlurRange() {
        return blurRange;
    }

    /**
     * Gradient stop reading: while on, the lumMod/lumOff of a colour are not applied to it but
     * kept as its luminance shift (getSpaceIndex), which the stop flags of a gradient store.
     */
    public void setGradientMode(boolean on) {
        gradientMode = on;
    }

    /** Sets the style index (the idx of a style reference) a caller resets before reading a colour itself. */
    public void setStyle(int style) {
        this.style = style;
    }

    /** The luminance shift in percent of the last colour read in gradient mode, 0 for none. */
    public int getSpaceIndex() {
        return luminance;
    }

    /** Which modifiers the colour had: 1 tint, 2 shade, 4 luminance/saturation/hue, 8 alpha. */
    public int getModifier() {
        return modifier;
    }

    public Color[] getIndexedColors() {
        return indexedColors;
    }

    public void dispose() {
        theme = null;
        colorMap = null;
        indexedColors = null;
        sheetColors = null;
        color = null;
        backColor = null;
    }
}
