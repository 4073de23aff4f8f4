package emo.fc.html;

import app.editor.ShapeObject;
import com.android.java.awt.Color;
import emo.commonkit.FillPaintKit;
import emo.commonkit.image.ImageKit;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.fc.ColorCache;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.commonkit.BitFlags;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;
import emo.pg.model.slide.BasicSlide;
import emo.wp.model.WPDocument;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;

public class TagRegistry {

    private WPDocument document;

    private boolean fillActive;

    private boolean enabledFlag;

    protected String sourceName;

    protected Hashtable<String, ShapeObject> entryTable;

    protected Hashtable<String, ShapeObject> shapeTable;

    protected Hashtable<Integer, String> idNames;

    protected boolean styleApplied;

    private boolean loaded;

    private boolean visited;

    protected boolean groupMode;

    private ShapeObject currentShape;

    private int shapeType = -1;

    private int cellIndex = -1;

    private ShapeFactory shape;

    private DoorsSheet sheet;

    private String basePath;

    private WStyleSheet styleSheet;

    private byte fillType;

    private Worksheet worksheet;

    private HashMap<String, Element> elementsById;

    private int divMode;

    private Color[] gradientColors;

    private float[] gradientPositions;

    private Color[] colors;

    private String defaultOn;

    private ColorCache cache;

    private String defaultColor;

    private ImportContext context;

    private boolean pending;

    private float scale2;

    /**
     * Recognises fixed tint/shade plus satMod combinations on a scheme colour
     * and stores the matching theme colour in the cache.
     */
    private boolean applySchemeTint(Element schemeClrElem) {
        Element tintEl = null;
        Element shadeEl = null;

        Element schemeEl = (Element) HtmlUtils.findChildNode(schemeClrElem, "schemeClr");
        if (schemeEl == null) return false;

        String schemeName = schemeEl.attributeValue("val");
        if (!HtmlUtils.isNotEmpty(schemeName)) return false;

        tintEl = (Element) HtmlUtils.findChildNode(schemeEl, "tint");
        shadeEl = (Element) HtmlUtils.findChildNode(schemeEl, "shade");
        if (tintEl == null && shadeEl == null) return false;

        String factor = null;
        if (tintEl != null) {
            factor = tintEl.attributeValue("val");
        } else if (shadeEl != null) {
            factor = shadeEl.attributeValue("val");
        }
        if (!HtmlUtils.isNotEmpty(factor)) return false;

        Element satEl = (Element) HtmlUtils.findChildNode(schemeEl, "satMod");
        if (satEl == null) return false;
        String sat = satEl.attributeValue("val");
        if (!HtmlUtils.isNotEmpty(sat)) return false;

        String targetHex;
        if (tintEl != null && factor.equals("45000")
            && sat.equals("400000")) {
            int idx = BitFlags.indexOf(SlideConstants.textSchemeNames, schemeName);
            if (idx < 0 || idx >= 7) return false;
            targetHex = SlideConstants.themeColorHexes[idx];
        } else if (shadeEl != null && factor.equals("45000")
            && sat.equals("135000")) {
            int idx = BitFlags.indexOf(SlideConstants.backgroundSchemeNames, schemeName);
            if (idx < 0 || idx >= 7) return false;
            targetHex = SlideConstants.themeColorHexes[idx + 7];
        } else {
            return false;
        }

        this.cache.color = HtmlUtils.parseColor(targetHex);
        return true;
    }

    private static final String TAG_GS = "gs";

    protected static final String ATTR_POS = "pos";

    public void collectGradientStops(Element element, IntList positions, ArrayList<Color> colors, IntList indexList, IntList spaceIndexList) {
        List stops = element.elements();
        if (stops != null) {
            Element elm;
            for (int j = 0, sz = stops.size(); j < sz; j++) {
                Element gs = (Element) stops.get(j);
                elm =  gs;
                if (TAG_GS.equalsIgnoreCase(elm.getName())) {
                    positions.add(NumberUtil2.parseInt(gs.attributeValue(ATTR_POS), -1));
                    getFrame().setGradientMode(true);
                    Color color = parseColor(gs);
                    colors.add(color);
                    indexList.add(getFrame().getSchemeIndex());
                    if (spaceIndexList != null) {
                        spaceIndexList.add(getFrame().getSpaceIndex());
                    }
                    getFrame().setGradientMode(false);
                }
            }
        }
    }

    /**
     * Reads the first DrawingML or spreadsheet colour child of the element,
     * or returns null when there is none or it cannot be read.
     */
    public Color parseColor(Element element) {
        try {
            Element schemeEl = element.element("schemeClr");
            Color color;
            if (schemeEl != null) {
                String val = schemeEl.attributeValue("val");
                if (HtmlUtils.isNotEmpty(val) && !val.equalsIgnoreCase("phClr")) {
                    color = resolveSchemeColor(val);
                } else {
                    color = null;
                }
                if (color != null) {
                    return getFrame().applyModifiers(schemeEl, color);
                }
            } else {
                color = null;
            }
            Element srgbEl = element.element("srgbClr");
            if (srgbEl != null) {
                String val = srgbEl.attributeValue("val");
                Color srgbColor = HtmlUtils.isNotEmpty(val) ? HtmlUtils.parseColor(val) : color;
                return getFrame().applyModifiers(srgbEl, srgbColor);
            }
            Element sysEl = element.element("sysClr");
            if (sysEl != null) {
                String lastColor = sysEl.attributeValue("lastClr");
                Color sysColor = HtmlUtils.isNotEmpty(lastColor) ? HtmlUtils.parseColor(lastColor) : color;
                return getFrame().applyModifiers(sysEl, sysColor);
            }
            Element scrgbEl = element.element("scrgbClr");
            if (scrgbEl != null) {
                String redStr = scrgbEl.attributeValue("r");
                int red = HtmlUtils.isNotEmpty(redStr) ? Integer.parseInt(redStr) : 0;
                String greenStr = scrgbEl.attributeValue("g");
                int green = HtmlUtils.isNotEmpty(greenStr) ? Integer.parseInt(greenStr) : 0;
                String blueStr = scrgbEl.attributeValue("b");
                int blue = HtmlUtils.isNotEmpty(blueStr) ? Integer.parseInt(blueStr) : 0;
                Color scrgbColor = new Color(red, green, blue);
                return getFrame().applyModifiers(scrgbEl, scrgbColor);
            }
            Element presetEl = element.element("prstClr");
            if (presetEl != null) {
                String val = presetEl.attributeValue("val");
                Color presetColor = HtmlUtils.isNotEmpty(val) ? HtmlUtils.parseColor(val) : color;
                return getFrame().applyModifiers(presetEl, presetColor);
            }
            Element colorEl = element.element("color");
            if (colorEl != null) {
                String rgb = colorEl.attributeValue("rgb");
                if (rgb != null) {
                    if (rgb.startsWith("FF")) {
                        rgb = rgb.substring(2);
                    }
                    if (HtmlUtils.isNotEmpty(rgb)) {
                        color = HtmlUtils.parseColor(rgb);
                    }
                }
                String theme = colorEl.attributeValue("theme");
                if (theme != null) {
                    Color themeColor = resolveSchemeColor(theme);
                    float tint = NumberUtil2.parseFloat(colorEl.attributeValue("tint"), 0.0F);
                    color = getFrame().applyTint(themeColor, tint);
                }
                String indexed = colorEl.attributeValue("indexed");
                if (indexed != null) {
                    int index = NumberUtil2.parseInt(indexed, -1);
                    if (index >= 0 && index < 64) {
                        color = getFrame().getIndexedColors()[index];
                    }
                }
                return color;
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
        return null;
    }

    // Applies the text bodies of the shapes referenced by DIVs in the cells of a SPAN table.
    protected void applyTableFills(Element shapeElem) {
        Node tableNode = HtmlUtils.findChildNode(shapeElem, "SPAN");
        if (tableNode == null) return;
        tableNode = HtmlUtils.findChildNode(tableNode, "table");
        if (tableNode == null || tableNode.getNodeType() != 1) return;

        List rows = ((Element)tableNode).content();
        if (rows == null) return;

        for (int i = 0, rowsz = rows.size(); i < rowsz; i++) {
            Node rowNode = (Node) rows.get(i);
            if (!"tr".equalsIgnoreCase(rowNode.getName())
                || rowNode.getNodeType() != 1) {
                continue;
            }
            List cells = ((Element)rowNode).content();
            if (cells == null) continue;
            for (int j = 0, cellSz = cells.size(); j < cellSz; j++) {
                Node cellNode = (Node) cells.get(j);
                if (!"td".equalsIgnoreCase(cellNode.getName())
                    || cellNode.getNodeType() != 1) {
                    continue;
                }
                List divs = ((Element)cellNode).content();
                if (divs == null) continue;
                for (int k = 0, divSz = divs.size(); k < divSz; k++) {
                    Node nd = (Node) divs.get(k);
                    Element divElem;
                    if ("DIV".equalsIgnoreCase(nd.getName())){
                        divElem = (Element) nd;
                        String ss = divElem.attributeValue("shape", true);
                        int shapeIdx = parseIndexSuffix(ss, null);

                        ShapeObject so = this.shape.getShape(shapeIdx);
                        if (so == null) continue;
                        applyTextBody(divElem, (SolidObject)so);
                    }
                }
            }
        }
    }

    public void prepare(String basePath, WStyleSheet styleSheet, ImportContext context, int divMode) {
        this.divMode = divMode;
        this.basePath = basePath;
        this.context = context;
        enabledFlag = context.isArchive();
        this.styleSheet = styleSheet;
        shapeType = -1;
        pending = false;
        currentShape = null;
        styleApplied = false;
        groupMode = false;
        fillActive = false;
        fillType = 0;
        if (entryTable == null) {
            entryTable = new Hashtable<>();
        }
        if (shapeTable == null) {
            shapeTable = new Hashtable<>();
        }
        if (idNames == null) {
            idNames = new Hashtable<>();
        }
    }

    // Converts a VML fill element into a fill entry of the shared attribute library and returns its id.
    protected int buildFill(ImportContext port, int fillType, int imageBehavior, SharedAttrLib lib, Element fillElement, int shapeType, int defaultColorAlpha, BasicSlide slide) {
        String on = fillElement.attributeValue("on", true);
        if ("f".equalsIgnoreCase(on == null ? this.defaultOn : on)) {
            return FillPaintKit.setFlagInt(lib, imageBehavior, fillType, false);
        }
        String effectiveType = fillElement.attributeValue("type", true);
        String effectiveColorStr = fillElement.attributeValue("color", true);
        if (effectiveColorStr == null) effectiveColorStr = this.defaultColor;
        Color effectiveColor = parseColorOrDefault(effectiveColorStr, null);

        int brightness = shapeType == 2 ? parseColorIndex(slide, effectiveColorStr) : -1;
        String effectiveColor2Str = fillElement.attributeValue("color2", true);
        if ("infoBackground [80]".equalsIgnoreCase(effectiveColor2Str)) {
            effectiveColor2Str = "#FFFFE2";
        }
        Color effectiveColor2 = parseColorOrDefault(effectiveColor2Str, null);

        int brightness2 = shapeType == 2 ? parseColorIndex(slide, effectiveColor2Str) : -1;

        String name = BitFlags.normalizePath(fillElement.attributeValue("src", true));

        String title = fillElement.attributeValue("title", true);

        String rotateStr = fillElement.attributeValue("rotate", true);
        boolean isRotate = "t".equalsIgnoreCase(rotateStr);

        int opacity1 = 0;
        String opacityStr1 = fillElement.attributeValue("opacity", true);
        if (opacityStr1 != null) {
            opacity1 = FcShapeLayout.opacityToAlpha(NumberUtil2.parseFloat(opacityStr1, 0.0F));
        }

        int opacity2 = 0;
        String opacity2Str = fillElement.attributeValue("opacity2", true);
        if (opacity2Str != null) {
            opacity2 = FcShapeLayout.opacityToAlpha(NumberUtil2.parseFloat(opacity2Str, 0.0F));
        }

        if ("gradient".equalsIgnoreCase(effectiveType) ||
            "gradientRadial".equalsIgnoreCase(effectiveType)) {
            int angleType = 2;
            if (effectiveColor == null) effectiveColor = Color.WHITE;
            String method = fillElement.attributeValue("method", true);
            String ep = fillElement.attributeValue("colors", true);

            Color[] effectiveColors;
            float[] effectivePositions;
            int gradColorNum;
            int shadeLevel;
            if (!"none".equalsIgnoreCase(method) && (ep == null || ep.length() == 0)) {
                if (method == null) {
                    if (ep != null && ep.length() != 0) {
                        parseGradientStops(ep);
                        effectiveColors = this.gradientColors;
                        effectivePositions = this.gradientPositions;
                        gradColorNum = 2;
                        shadeLevel = -1;
                    } else {
                        if (effectiveColor2 == null) effectiveColor2 = Color.WHITE;
                        effectiveColors = new Color[] { effectiveColor, effectiveColor2 };
                        gradColorNum = 1;
                        shadeLevel = -1;
                        effectivePositions = null;
                    }
                } else {
                    if (effectiveColor2Str == null) {
                        effectiveColor2Str = shapeType == 2 ? "fill lighten(0)" : "fill darken(118)";
                    }
                    int index = effectiveColor2Str.indexOf("(");
                    int endIndex = effectiveColor2Str.indexOf(")");
                    if (index != -1 && endIndex != -1) {
                        String str = effectiveColor2Str.substring(index + 1, endIndex);
                        if (str != null) {
                            shadeLevel = NumberUtil2.parseInt(str, 118);
                            if (effectiveColor2Str.indexOf("lighten") != -1) {
                                shadeLevel = 510 - shadeLevel;
                            } else if (effectiveColor2Str.indexOf("darken") == -1) {
                                shadeLevel = -1;
                            }
                        } else {
                            shadeLevel = -1;
                        }
                    } else {
                        shadeLevel = -1;
                    }
                    if (shadeLevel == -1 && effectiveColor2 != null) {
                        effectiveColors = new Color[] { effectiveColor, effectiveColor2 };
                        gradColorNum = 1;
                    } else {
                        gradColorNum = 0;
                        effectiveColors = null;
                    }
                    effectivePositions = null;
                }
            } else {
                parseGradientStops(ep);
                effectiveColors = this.gradientColors;
                effectivePositions = this.gradientPositions;
                if (effectiveColors == null || effectivePositions == null || effectiveColors.length <= 2
                    || effectivePositions.length + 1 != effectiveColors.length) {
                    return FillPaintKit.buildSolidFill(lib, imageBehavior, -1, false, 4, Color.WHITE, opacity1);
                }
                gradColorNum = 2;
                shadeLevel = -1;
            }
            String angleStr = fillElement.attributeValue("angle", true);
            String focusStr = fillElement.attributeValue("focus", true);
            int fillLinearType;
            int fillDirectionType0;
            if ("gradient".equalsIgnoreCase(effectiveType)) {
                if ("-90".equalsIgnoreCase(angleStr)) {
                    fillLinearType = 1;
                } else if ("-135".equalsIgnoreCase(angleStr)) {
                    fillLinearType = 2;
                } else if ("-45".equalsIgnoreCase(angleStr)) {
                    fillLinearType = 3;
                } else {
                    fillLinearType = 0;
                }
                if ("50%".equalsIgnoreCase(focusStr)) {
                    fillDirectionType0 = fillLinearType == 0 ? 2 : 3;
                } else if ("-50%".equalsIgnoreCase(focusStr)) {
                    fillDirectionType0 = fillLinearType != 0 ? 2 : 3;
                } else if ("100%".equalsIgnoreCase(focusStr)) {
                    if (fillLinearType != 3) {
                        float a = NumberUtil2.parseInt(angleStr, 0);

                        if (a > 0.0F && a < 90.0F) {
                            fillDirectionType0 = 0;
                        } else if (a == 90.0F) {
                            fillDirectionType0 = 0;
                            angleType = 1;
                        } else if (a > 90.0F && a < 180.0F) {
                            fillDirectionType0 = 1;
                            angleType = 3;
                        } else if (a == 180.0F) {
                            angleType = 0;
                            fillDirectionType0 = 1;
                        } else if (a > 180.0F && a < 270.0F) {
                            fillDirectionType0 = 1;
                        } else if (a == 270.0F) {
                            fillDirectionType0 = 1;
                            angleType = 1;
                        } else if (a > 270.0F) {
                            fillDirectionType0 = 0;
                            angleType = 3;
                        } else {
                            angleType = fillLinearType;
                            fillDirectionType0 = 0;
                        }
                        fillLinearType = angleType;
                    } else {
                        fillDirectionType0 = 1;
                    }
                } else if (fillLinearType == 3) {
                    fillDirectionType0 = 0;
                } else {
                    fillDirectionType0 = 1;
                }
            } else if ("gradientRadial".equalsIgnoreCase(effectiveType)) {
                Element fillNode = (Element) HtmlUtils.findChildNode(fillElement, "FILL");
                fillDirectionType0 = 1;
                if (fillNode != null && "gradientCenter".equalsIgnoreCase(fillNode.attributeValue("type", true))) {
                    fillLinearType = 4;
                    String focusposition = fillElement.attributeValue("focusposition", true);
                    if (!"1".equalsIgnoreCase(focusposition)) {
                        fillDirectionType0 = ",1".equalsIgnoreCase(focusposition) ? 2
                            : "1,1".equalsIgnoreCase(focusposition) ? 3 : 0;
                    }
                } else {
                    fillLinearType = 5;
                    if ("100%".equalsIgnoreCase(focusStr)) {
                        fillDirectionType0 = 0;
                    }
                }
            } else {
                fillLinearType = 0;
                fillDirectionType0 = 0;
            }
            return FillPaintKit.buildCompositeFill(lib, imageBehavior, -1, gradColorNum, brightness, effectiveColor, shadeLevel, brightness2, effectiveColor2, 100, effectiveColors, effectivePositions, opacity1, opacity2, fillLinearType, fillDirectionType0, isRotate);
        } else if ("pattern".equalsIgnoreCase(effectiveType)) {
            int patternType;

            String shapeFilePath = "";
            try {
                URL shapeFileUrl;
                if (port != null) {
                    if (port.isArchive() || port.fromMemory) {
                        shapeFilePath = port.getResolver().resolve(name);
                    } else {
                        shapeFileUrl = port.useSourceBase
                            ? HtmlUtils.resolveUrl(port.sourceBase, name, port.linkMode)
                            : HtmlUtils.resolveUrl(this.basePath, name, port.linkMode);
                        shapeFilePath = shapeFileUrl.getPath();
                    }
                } else {
                    shapeFileUrl = HtmlUtils.resolveUrl(this.basePath, name,
                        port.linkMode);
                    shapeFilePath = shapeFileUrl.getPath();
                }
                ImageKit.getFormatPath(name);
                patternType = detectShapeType(shapeFilePath);
            } catch (Exception e) {
                FcShapeLayout.logException(e);
                patternType = -1;
            }
            if (effectiveColor == null) {
                effectiveColor = Color.BLACK;
            }
            Color backColor = effectiveColor2 == null ? Color.WHITE : effectiveColor2;
            if (patternType != -1) {
                return FillPaintKit.buildShadowFill(lib, imageBehavior, -1, patternType, brightness, effectiveColor, brightness2, backColor, opacity1);
            }
            if (shapeFilePath.length() != 0) {
                return FillPaintKit.setFileImageFill(lib, imageBehavior, 1, 32, title,
                    shapeFilePath, isRotate, opacity1);
            }
        } else if ("tile".equalsIgnoreCase(effectiveType)) {
            String imagePath = "";
            try {
                URL imageUrl;
                if (port != null) {
                    if (port.isArchive() || port.fromMemory) {
                        imagePath = port.getResolver().resolve(name);
                    } else {
                        imageUrl = port.useSourceBase
                            ? HtmlUtils.resolveUrl(port.sourceBase, name, port.linkMode)
                            : HtmlUtils.resolveUrl(this.basePath, name, port.linkMode);
                        imagePath = imageUrl.getPath();
                    }
                } else {
                    imageUrl = HtmlUtils.resolveUrl(this.basePath, name,
                            port.linkMode);
                    imagePath = imageUrl.getPath();
                }
                imagePath = HtmlUtils.copyFile(imagePath,
                    BitFlags.mapExtension(imagePath.substring(imagePath.lastIndexOf('.'))), MainControl.isWeb);
                imagePath = ImageKit.getFormatPath(imagePath);
            } catch (Exception e) {
                FcShapeLayout.logException(e);
            }
            if (imagePath.endsWith(".wmz") || imagePath.endsWith(".emz")) {
                String destExtension = BitFlags.mapExtension(imagePath.endsWith(".wmz") ? ".wmf" : ".emf");

                try {
                    imagePath = gunzipFile(imagePath, destExtension);
                } catch (Exception e) {
                    FcShapeLayout.logException(e);
                }
            }
            int fillId = FillPaintKit.setFileImageFill(lib, imageBehavior, -1, 32, title,
                    imagePath, isRotate, opacity1);

            if (shapeType == 2 && brightness >= 0 && brightness <= 7) {
                fillId = lib.setAttr(imageBehavior, fillId, -230, brightness);
            }
            effectiveColor = effectiveColor == null ? Color.WHITE : effectiveColor;
            return lib.setAttr(imageBehavior, fillId, -229, effectiveColor.getRGB());
        } else if ("frame".equalsIgnoreCase(effectiveType)) {
            String imagePath = "";

            if (name != null) {
                try {
                    URL tile;
                    if (port != null) {
                        if (port.isArchive() || port.fromMemory) {
                            imagePath = port.getResolver().resolve(name);
                        } else {
                            tile = port.useSourceBase
                                ? HtmlUtils.resolveUrl(port.sourceBase, name, port.linkMode)
                                : HtmlUtils.resolveUrl(this.basePath, name, port.linkMode);
                            imagePath = tile.getPath();
                        }
                    } else {
                        tile = HtmlUtils.resolveUrl(this.basePath, name,
                                port.linkMode);
                        imagePath = tile.getPath();
                    }
                    imagePath = HtmlUtils.copyFile(imagePath,
                        BitFlags.mapExtension(imagePath.substring(imagePath.lastIndexOf('.'))), MainControl.isWeb);
                    imagePath = ImageKit.getFormatPath(imagePath);
                } catch (Exception e) {
                    FcShapeLayout.logException(e);
                }
            }
            if (imagePath.endsWith(".wmz") || imagePath.endsWith(".emz")) {
                String destExtension = BitFlags.mapExtension(imagePath.endsWith(".wmz") ? ".wmf" : ".emf");

                try {
                    imagePath = gunzipFile(imagePath, destExtension);
                } catch (Exception e) {
                    FcShapeLayout.logException(e);
                }
            }
            boolean keepAspectRatioAtLeast = "atLeast".equalsIgnoreCase(fillElement.attributeValue("aspect", true));
            int imageMode = defaultColorAlpha == 0
                ? keepAspectRatioAtLeast ? 2 : 3
                : defaultColorAlpha == 1 ? 1 : 0;

            int fillId = FillPaintKit.setImageFill(lib, imageBehavior, -1, imagePath,
                    imageMode, isRotate, opacity1);

            if (shapeType == 2 && brightness >= 0 && brightness <= 7) {
                fillId = lib.setAttr(imageBehavior, fillId, -230, brightness);
            }
            effectiveColor = effectiveColor == null ? Color.WHITE : effectiveColor;
            return lib.setAttr(imageBehavior, fillId, -229, effectiveColor.getRGB());
        } else if ("solid".equalsIgnoreCase(effectiveType)) {
            Element fillNode = (Element) HtmlUtils.findChildNode(fillElement, "FILL");
            if (fillNode == null) {
                return FillPaintKit.buildSolidFill(lib, imageBehavior, -1, false, brightness, effectiveColor, opacity1);
            }
            if ("background".equalsIgnoreCase(fillNode.attributeValue("type", true))) {
                return shapeType == 2 ? FillPaintKit.setFlagBoolean(lib, imageBehavior, fillType, true) : FillPaintKit.setFlagInt(lib, imageBehavior, fillType, false);
            }
        } else if ("infoBackground [80]".equalsIgnoreCase(effectiveColor2Str)) {
            return FillPaintKit.setFillColor(lib, imageBehavior, brightness, parseColorOrDefault("#FFFFE2", Color.WHITE));
        } else {
            effectiveColor = effectiveColor == null ? Color.WHITE : effectiveColor;
            return FillPaintKit.buildSolidFill(lib, imageBehavior, -1, false, brightness, effectiveColor, opacity1);
        }
        return 0;
    }

    protected void clearElementCache() {
        HashMap<String, Element> elementsById = this.elementsById;
        if (elementsById != null) {
            elementsById.clear();
            this.elementsById = null;
        }
    }

    public int parseFillId(String s) {
        int pos = parseTrailingInt(s, 0, true, false);
        return s == null ? 0
            : pos < s.length() ? parseTrailingInt(s.substring(pos + 1), 0, false, true) : 0;
    }

}
