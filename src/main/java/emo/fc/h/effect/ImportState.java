package emo.fc.h.effect;

import emo.commonkit.number.NumberUtil2;
import emo.doors.DoorsSheet;
import emo.fc.html.HtmlUtils;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.BaseShape;
import emo.graphics.wordart.WordArt;

import java.util.HashMap;
import java.util.List;

import orge.dom4j.Element;

/**
 * The WordArt state of one DrawingML text shape: a docx wps:wsp (its bodyPr and its wps:txbx text)
 * or an xlsx/pptx txBody. A shape is WordArt when its bodyPr carries an a:prstTxWarp other than
 * textNoShape; the WordArt type is the warp's index in the schema's text-shape list, the same
 * numbers the VML readers get from the legacy shape types (type 136 - 135 = 1 textPlain, ...,
 * 154/155 cascade = 39/40, 174/175 can = 19/20). Any other shape gives no object here, so the
 * caller builds it the usual way (docx: from the mc:Fallback VML).
 */
public class ImportState {

    /** ST_TextShapeType in schema order; the index is the WordArt type. */
    static final String[] TEXT_WARP_NAMES = {
            "textNoShape", "textPlain", "textStop", "textTriangle", "textTriangleInverted", "textChevron",
            "textChevronInverted", "textRingInside", "textRingOutside", "textArchUp", "textArchDown",
            "textCircle", "textButton", "textArchUpPour", "textArchDownPour", "textCirclePour",
            "textButtonPour", "textCurveUp", "textCurveDown", "textCanUp", "textCanDown", "textWave1",
            "textWave2", "textDoubleWave1", "textWave4", "textInflate", "textDeflate", "textInflateBottom",
            "textDeflateBottom", "textInflateTop", "textDeflateTop", "textDeflateInflate",
            "textDeflateInflateDeflate", "textFadeRight", "textFadeLeft", "textFadeUp", "textFadeDown",
            "textSlantUp", "textSlantDown", "textCascadeUp", "textCascadeDown"
    };

    /** True when the shape is WordArt; the docx reader then skips the shape's VML fallback. */
    public boolean wordArt;

    private Element shapeElement;
    private Element textBody;
    private Element bodyPr;
    private DoorsSheet sheet;
    private int wordArtType = -1;
    private HashMap<Integer, Element> diagramElements;

    /** A docx wps:wsp: bodyPr and the text box content (wps:txbx/w:txbxContent). */
    public ImportState(Element wsp, DoorsSheet sheet) {
        this.shapeElement = wsp;
        this.sheet = sheet;
        if (wsp != null) {
            this.bodyPr = wsp.element("bodyPr");
            Element txbx = wsp.element("txbx");
            this.textBody = txbx != null ? txbx.element("txbxContent") : null;
        }
        readWarp();
    }

    /** A DrawingML txBody (xlsx, pptx); null gives a state with no WordArt. */
    public ImportState(Element txBody) {
        this.textBody = txBody;
        if (txBody != null) {
            this.bodyPr = txBody.element("bodyPr");
        }
        readWarp();
    }

    private void readWarp() {
        if (this.bodyPr == null) {
            return;
        }
        Element warp = this.bodyPr.element("prstTxWarp");
        if (warp == null) {
            return;
        }
        String prst = warp.attributeValue("prst");
        for (int i = 1; i < TEXT_WARP_NAMES.length; i++) {
            if (TEXT_WARP_NAMES[i].equals(prst)) {
                this.wordArtType = i;
                this.wordArt = true;
                return;
            }
        }
    }

    /**
     * The WordArt object of the shape on the given sheet, or null when the shape is no WordArt.
     * Given the shape already read from the same element's spPr (the slide reader), that shape
     * becomes the WordArt and keeps its bounds, rotation and attributes; otherwise a new object
     * is made, which the caller completes.
     */
    public SolidObject createTextShape(DoorsSheet sheet, SolidObject source) {
        if (!this.wordArt) {
            return null;
        }
        DoorsSheet target = sheet != null ? sheet : this.sheet;
        if (source != null) {
            // the WordArt takes the frame of the shape it replaces; the p:sp's text object goes
            // (a WordArt holds its own text, as the .ppt reader's)
            BaseShape old = source.getShapeByPointer();
            WordArt art = new WordArt(null, source.getCellObjectSheet(), this.wordArtType);
            art.setStartPoint(old.getStartX(), old.getStartY());
            art.setEndPoint(old.getEndX(), old.getEndY());
            source.setShapeByPointer(art);
            source.setObjectType(2);
            source.setDataByPointer(null);
            return source;
        }
        SolidObject object = new SolidObject(target, 2, new WordArt(null, target, this.wordArtType), null, null);
        object.setFcNeedBool(true);
        object.setFirstPaint(true);
        return object;
    }

    /**
     * The wsp's shape properties (fill, line, effects), read as the slide reader reads a p:sp's
     * spPr (PresetPatternMapper.applyDefault, applyLineStyle, FillEffectParser.applyEffectList),
     * and then its text. Without an import context only the text is set.
     */
    public void applyProperties(SolidObject object, ImportContext context, Relationships relations) {
        if (object == null) {
            return;
        }
        Element spPr = this.shapeElement != null ? this.shapeElement.element("spPr") : null;
        if (spPr != null && context != null) {
            List<?> children = spPr.elements();
            for (int i = 0; i < children.size(); i++) {
                Element child = (Element) children.get(i);
                String name = child.getName();
                if (isFill(name)) {
                    object.setFillAttLib(PresetPatternMapper.applyDefault(object.getShareAttLib(), object.getFillAttRow(),
                            object.getFillAttLib(), context, child, relations, null, null, -1));
                } else if ("ln".equals(name)) {
                    PresetPatternMapper.applyLineStyle(child, object, context, null, -1);
                } else if ("effectLst".equals(name)) {
                    context.getFillReader().applyEffectList(child, object, null, -1, false);
                }
            }
        }
        applyText(object, context, relations);
    }

    private static boolean isFill(String name) {
        return "solidFill".equals(name) || "gradFill".equals(name) || "blipFill".equals(name)
                || "pattFill".equals(name) || "noFill".equals(name);
    }

    /**
     * The WordArt's text (paragraphs joined by '\n') and the font of its first run: size, bold,
     * italic, Latin and East Asian typeface; a DrawingML run's solidFill becomes the WordArt's fill.
     * Reads DrawingML runs (a:r/a:t, a:rPr sz in 1/100 pt) and WordprocessingML runs (w:r/w:t,
     * w:sz in half points). Objects that are no WordArt are left alone.
     */
    public void applyText(SolidObject object, ImportContext context, Relationships relations) {
        if (object == null || this.textBody == null || !(object.getShapeByPointer() instanceof WordArt)) {
            return;
        }
        WordArt art = (WordArt) object.getShapeByPointer();
        StringBuilder text = new StringBuilder();
        Element[] firstRunProps = new Element[1];
        collectParagraphs(this.textBody, text, firstRunProps);
        art.setText(text.toString());
        Element rPr = firstRunProps[0];
        if (rPr == null) {
            return;
        }
        // A wps text box holds WordprocessingML (w:txbxContent); a txBody holds DrawingML.
        if (!"txbxContent".equals(this.textBody.getName())) {
            int size = NumberUtil2.parseInt(rPr.attributeValue("sz"), -1);
            if (size > 0) {
                art.setFontSize(Math.round(size / 100f));
            }
            art.setFontIsBold(isOn(rPr.attributeValue("b")));
            art.setFontIsItalic(isOn(rPr.attributeValue("i")));
            Element latin = rPr.element("latin");
            if (latin != null && HtmlUtils.isNotEmpty(latin.attributeValue("typeface"))) {
                art.setLatinFontName(latin.attributeValue("typeface"));
            }
            Element ea = rPr.element("ea");
            if (ea != null && HtmlUtils.isNotEmpty(ea.attributeValue("typeface"))) {
                art.setAsianFontName(ea.attributeValue("typeface"));
            }
            Element fill = rPr.element("solidFill");
            if (fill != null && context != null) {
                object.setFillAttLib(PresetPatternMapper.applyDefault(object.getShareAttLib(), object.getFillAttRow(),
                        object.getFillAttLib(), context, fill, relations, null, null, -1));
            }
        } else {
            Element sz = rPr.element("sz");
            if (sz != null) {
                int halfPoints = NumberUtil2.parseInt(sz.attributeValue("val"), -1);
                if (halfPoints > 0) {
                    art.setFontSize(Math.round(halfPoints / 2f));
                }
            }
            Element b = rPr.element("b");
            art.setFontIsBold(b != null && isOnOrAbsent(b.attributeValue("val")));
            Element i = rPr.element("i");
            art.setFontIsItalic(i != null && isOnOrAbsent(i.attributeValue("val")));
            Element fonts = rPr.element("rFonts");
            if (fonts != null) {
                String latin = fonts.attributeValue("ascii");
                if (!HtmlUtils.isNotEmpty(latin)) {
                    latin = fonts.attributeValue("hAnsi");
                }
                if (HtmlUtils.isNotEmpty(latin)) {
                    art.setLatinFontName(latin);
                }
                String asian = fonts.attributeValue("eastAsia");
                if (HtmlUtils.isNotEmpty(asian)) {
                    art.setAsianFontName(asian);
                }
            }
        }
    }

    private static boolean isOn(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    private static boolean isOnOrAbsent(String value) {
        return value == null || isOn(value) || "on".equalsIgnoreCase(value);
    }

    /** Walks the body in document order: each p is one line, t adds text, br a line break. */
    private static void collectParagraphs(Element parent, StringBuilder text, Element[] firstRunProps) {
        List<?> children = parent.elements();
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            String name = child.getName();
            if ("p".equals(name)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                collectRuns(child, text, firstRunProps);
            } else if (!"bodyPr".equals(name) && !"lstStyle".equals(name)) {
                collectParagraphs(child, text, firstRunProps);
            }
        }
    }

    private static void collectRuns(Element parent, StringBuilder text, Element[] firstRunProps) {
        List<?> children = parent.elements();
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            String name = child.getName();
            if ("t".equals(name)) {
                text.append(child.getText());
            } else if ("br".equals(name) || "cr".equals(name)) {
                text.append('\n');
            } else if ("tab".equals(name)) {
                text.append('\t');
            } else if ("rPr".equals(name)) {
                if (firstRunProps[0] == null && "r".equals(parent.getName())) {
                    firstRunProps[0] = child;
                }
            } else if (!"pPr".equals(name) && !"instrText".equals(name) && !"delText".equals(name)) {
                collectRuns(child, text, firstRunProps);
            }
        }
    }

    /** Diagram parts (graphicData) kept by this state under a docPr id; null when none. */
    public HashMap<Integer, Element> getDiagramElements() {
        return this.diagramElements;
    }

    public void clear() {
        if (this.diagramElements != null) {
            this.diagramElements.clear();
            this.diagramElements = null;
        }
        this.shapeElement = null;
        this.textBody = null;
        this.bodyPr = null;
        this.sheet = null;
        this.wordArt = false;
        this.wordArtType = -1;
    }
}
