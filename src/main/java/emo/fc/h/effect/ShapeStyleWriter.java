package emo.fc.h.effect;

import com.android.java.awt.Color;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;

import emo.commonkit.AttributeChecker;
import emo.doors.SharedAttrLib;
import emo.fc.image.AbstractFileWriter;
import emo.fc.image.CellAttrUtil;
import emo.graphics.shapes.BaseShape;
import emo.graphics.wordart.WordArt;

import java.util.List;

import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Writes what DrawingML keeps of a shape beside its fill, line and effects: the 3-D scene and
 * extrusion (scene3d/sp3d in spPr and bodyPr, w14:scene3d/w14:props3d in a WordArt run), the
 * WordArt warp (prstTxWarp), and the shapes of a chart's drawing (cdr:sp, cdr:pic, cdr:grpSp).
 * Each is the inverse of what the readers take from the file: PresetPatternMapper.applyScene3d
 * (camera, light rig, extrusion) and ImportState (the warp's preset name is the WordArt type).
 */
public class ShapeStyleWriter {

    /** The shape writer whose ids, pictures and shape properties the chart drawing shares. */
    public DrawingMlShapeWriter helper;
    /**
     * True while a group's own non-visual properties are written: writeGroupProperties then
     * writes nvGrpSpPr/cNvGrpSpPr instead of a shape's or picture's elements.
     */
    public boolean inGroup;

    private final int appKind;
    private final AbstractFileWriter writer;

    /**
     * @param appKind document kind as DrawingMlShapeWriter numbers it: 27 xlsx, 28 docx, 29 pptx
     * @param writer  the package writer
     */
    public ShapeStyleWriter(int appKind, AbstractFileWriter writer) {
        this.appKind = appKind;
        this.writer = writer;
    }

    private DrawingMlShapeWriter getHelper() {
        if (helper == null) {
            helper = new DrawingMlShapeWriter(writer, appKind);
        }
        return helper;
    }

    // ------------------------------------------------------------------ 3-D

    /** a:scene3d and a:sp3d of a shape with 3-D on, into spPr (or a WordArt's bodyPr). */
    public void writeStyle(Element parent, ShapeObject obj) {
        writeThreeD(parent, obj, writer.appNameSpace, "sp3d", true);
    }

    /** w14:scene3d and w14:props3d of a WordArt run, after its w14:textFill in w:rPr. */
    public void writeTextStyles(Element runElement, ShapeObject obj) {
        writeThreeD(runElement, obj, writer.w14NameSpace, "props3d", false);
    }

    private void writeThreeD(Element parent, ShapeObject obj, Namespace ns, String shapeName, boolean withRot) {
        SharedAttrLib lib = obj.getShareAttLib() != null ? obj.getShareAttLib() : writer.sharedAttrLib;
        int row = obj.getThreeDAttRow();
        int index = obj.getThreeDAttLib();
        if (lib == null || !AttributeChecker.isThreeDOn(lib, row, index)) {
            return;
        }
        Element scene = parent.addElement(new QName("scene3d", ns));
        Element camera = scene.addElement(new QName("camera", ns));
        camera.addAttribute(new QName("prst", attrNs(ns)), cameraPreset(AttributeChecker.isPerspective(lib, row, index),
                AttributeChecker.getSkewAngle(lib, row, index)));
        if (withRot) {
            // the reader reads zoom / 1000 as the percent, kept as a fraction of 1
            int zoom = Math.round(AttributeChecker.getSkewAmount(lib, row, index) * 100) * 1000;
            camera.addAttribute("zoom", Integer.toString(zoom));
            // the reader folds angles above 270 to negative ones; the file holds 0..360
            Element rot = camera.addElement(new QName("rot", ns));
            rot.addAttribute("lat", Integer.toString(toAngle(AttributeChecker.getRotationX(lib, row, index))));
            rot.addAttribute("lon", Integer.toString(toAngle(AttributeChecker.getRotationY(lib, row, index))));
            rot.addAttribute("rev", "0");
        }
        Element light = scene.addElement(new QName("lightRig", ns));
        float brightness = AttributeChecker.getBrightness(lib, row, index);
        String rig = Math.abs(brightness - 0.7f) < 0.01f ? "morning"
                : Math.abs(brightness - 0.4f) < 0.01f ? "sunset" : "threePt";
        light.addAttribute(new QName("rig", attrNs(ns)), rig);
        light.addAttribute(new QName("dir", attrNs(ns)), lightDirection(AttributeChecker.getLightPosition(lib, row, index),
                AttributeChecker.getLightPosition2(lib, row, index)));

        Element extrusion = parent.addElement(new QName(shapeName, ns));
        float depth = AttributeChecker.getDepth(lib, row, index);
        if (depth > 0) {
            extrusion.addAttribute(new QName("extrusionH", attrNs(ns)), Integer.toString(Math.round(depth * 12700)));
        }
        int material = AttributeChecker.getThreeDMaterial(lib, row, index);
        // 1 (matte) is what the reader gives any other material, so it is left to the default
        String materialName = material == 2 ? "plastic" : material == 3 ? "metal" : material == 0 ? "legacyWireframe" : null;
        if (materialName != null) {
            extrusion.addAttribute(new QName("prstMaterial", attrNs(ns)), materialName);
        }
        Color color = AttributeChecker.getThreeDColor(lib, row, index);
        if (color != null) {
            Element clr = extrusion.addElement(new QName("extrusionClr", ns));
            clr.addElement(new QName("srgbClr", ns))
                    .addAttribute(new QName("val", attrNs(ns)), CellAttrUtil.toHex(color));
        }
    }

    /** DrawingML attributes are unqualified; the w14 run elements qualify theirs. */
    private org.dom4j.Namespace attrNs(Namespace ns) {
        return ns == writer.w14NameSpace ? ns : Namespace.NO_NAMESPACE;
    }

    /** An angle in degrees as 1/60000 degree in 0..360. */
    private static int toAngle(float degrees) {
        float value = degrees % 360f;
        if (value < 0) {
            value += 360f;
        }
        return Math.round(value * 60000);
    }

    /**
     * The camera preset whose name gives the reader the stored z rotation (Front 0, Top -90,
     * Bottom 90, Right 180, Left -360, the corners +-45/+-135) and perspective.
     */
    private static String cameraPreset(boolean perspective, float angle) {
        String prefix = perspective ? "legacyPerspective" : "legacyOblique";
        if (angle <= -359.5f) {
            return prefix + "Left";
        }
        float value = angle % 360f;
        if (value < 0) {
            value += 360f;
        }
        switch (Math.round(value / 45f) % 8) {
            case 1:
                return prefix + "BottomLeft";
            case 2:
                return prefix + "Bottom";
            case 3:
                return prefix + "BottomRight";
            case 4:
                return prefix + "Right";
            case 5:
                return prefix + "TopRight";
            case 6:
                return prefix + "Top";
            case 7:
                return prefix + "TopLeft";
            default:
                return prefix + "Front";
        }
    }

    /** The light rig direction whose light vectors the reader stores as the given ones. */
    private static String lightDirection(float[] first, float[] second) {
        float x = first[0];
        float y = first[1];
        if (x < 0) {
            return y < 0 ? "tr" : y > 0 ? "tl" : "t";
        }
        if (x == 0) {
            if (y < 0) {
                return second[1] > 0 ? "r" : "br";
            }
            if (y > 0) {
                return second[1] < 0 ? "l" : "bl";
            }
        }
        return "b";
    }

    // ------------------------------------------------------------------ WordArt

    /** The warp of a WordArt: prst is its type's name in ST_TextShapeType order, and avLst. */
    public void writeTextWarp(ShapeObject obj, Element prstTxWarp, Namespace ns) {
        BaseShape shape = obj.getShapeByPointer();
        int type = shape instanceof WordArt ? ((WordArt) shape).getWordArtType() : 0;
        String prst = type > 0 && type < ImportState.TEXT_WARP_NAMES.length
                ? ImportState.TEXT_WARP_NAMES[type] : ImportState.TEXT_WARP_NAMES[0];
        prstTxWarp.addAttribute("prst", prst);
        prstTxWarp.addElement(new QName("avLst", ns));
    }

    // ------------------------------------------------------------------ chart drawing shapes

    /**
     * A shape of a chart's drawing under parent (an anchor or a group), in parent's namespace:
     * a picture (cdr:pic) for pictures or when isPicture, else cdr:sp with its shape properties
     * and, when withText, its text.
     */
    public void writeShape(ShapeObject obj, Element parent, boolean isPicture, boolean withText) {
        DrawingMlShapeWriter shapes = getHelper();
        org.dom4j.Namespace ns = parent.getNamespace();
        boolean hidden = obj.getHide() != 0;
        if (isPicture || shapes.getPlaceType(obj) == 1) {
            String relId = shapes.resolveImageRel(obj, null, shapes.getWordRelShip());
            if (relId == null || relId.length() == 0) {
                return;
            }
            Element pic = parent.addElement(new QName("pic", ns));
            writeGroupProperties(obj, pic, ns, true, hidden);
            shapes.writePicFill(pic, obj, relId);
            requalify(pic, ns);
            shapes.writeShapeProperties(pic, obj, true);
            requalify(pic, ns);
            return;
        }
        Element sp = parent.addElement(new QName("sp", ns));
        writeGroupProperties(obj, sp, ns, false, hidden);
        shapes.writeShapeProperties(sp, obj, false);
        requalify(sp, ns);
        ShapeEditor data = obj.getDataByPointer();
        if (withText && data instanceof TextObjectEditor && obj.hasContent()) {
            TextObjectEditor text = (TextObjectEditor) data;
            writeText(sp, ns, text.getTextString(text.getStartOffset(), text.getEndOffset()));
        }
    }

    /**
     * The non-visual properties of obj into parent: nvGrpSpPr/cNvGrpSpPr while inGroup,
     * nvPicPr/cNvPicPr for a picture, else nvSpPr/cNvSpPr; cNvPr has the next id, the object's
     * name with that id, and hidden="1" when hidden.
     */
    public void writeGroupProperties(ShapeObject obj, Element parent, org.dom4j.Namespace ns, boolean isPicture, boolean hidden) {
        String kind = inGroup ? "GrpSp" : isPicture ? "Pic" : "Sp";
        Element nv = parent.addElement(new QName("nv" + kind + "Pr", ns));
        Element cNvPr = nv.addElement(new QName("cNvPr", ns));
        int id = getHelper().nextId();
        String name = obj.getName() == null ? "" : obj.getName();
        cNvPr.addAttribute("id", Integer.toString(id));
        cNvPr.addAttribute("name", name.concat(" ").concat(Integer.toString(id)));
        if (hidden) {
            cNvPr.addAttribute("hidden", "1");
        }
        nv.addElement(new QName("cNv" + kind + "Pr", ns));
    }

    /** A group's grpSpPr with its frame (off, ext, chOff, chExt). */
    public void writeGroupShapeProperties(Element grp, Namespace ns, ShapeObject composite) {
        Element grpSpPr = grp.addElement(new QName("grpSpPr", ns));
        getHelper().writeXfrm(grpSpPr, composite);
    }

    /** cdr:txBody with one a:p a line of text (a vertical tab is a line break in it). */
    private void writeText(Element sp, org.dom4j.Namespace ns, String text) {
        Element body = sp.addElement(new QName("txBody", ns));
        writer.addAElement(body, "bodyPr");
        writer.addAElement(body, "lstStyle");
        String[] lines = text == null ? new String[] {""} : text.split("\r\n|\r|\n", -1);
        int count = lines.length;
        if (count > 1 && lines[count - 1].length() == 0) {
            count--;
        }
        for (int i = 0; i < count; i++) {
            Element para = writer.addAElement(body, "p");
            String[] parts = lines[i].replaceAll("[\\x00-\\x08\\x0c\\x0e-\\x1f]", "").split("\\x0b", -1);
            for (int j = 0; j < parts.length; j++) {
                if (j > 0) {
                    writer.addAElement(para, "br");
                }
                if (parts[j].length() > 0) {
                    writer.addAElement(writer.addAElement(para, "r"), "t").setText(parts[j]);
                }
            }
        }
    }

    /** The shape writer puts spPr/blipFill in the wps/pic namespaces; a chart drawing has them in ns. */
    private void requalify(Element parent, org.dom4j.Namespace ns) {
        List<?> children = parent.elements();
        for (Object child : children) {
            Element element = (Element) child;
            String name = element.getName();
            if ("spPr".equals(name) || "grpSpPr".equals(name) || "blipFill".equals(name)) {
                if (!ns.getURI().equals(element.getNamespaceURI())) {
                    element.setQName(new QName(name, ns));
                }
            }
        }
    }
}
