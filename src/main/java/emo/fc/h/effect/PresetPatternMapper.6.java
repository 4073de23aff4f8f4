package emo.fc.h.effect;

import com.android.java.awt.Color;
import emo.commonkit.AttributeChecker;
import emo.commonkit.number.NumberUtil2;
import emo.fc.image.ImportContext;
import emo.fc.html.HtmlUtils;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.line.Line;
import java.util.List;

import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * DrawingML 形状导入: 线条路径按 xfrm 缩放, 以及 scene3d/sp3d 的 3D 设置。
 */
public class PresetPatternMapper {

    /**
     * 按 xfrm 的 off/ext 和几何 path 的 w/h 缩放线条路径; 任一值为 0 时不处理。
     */
    public static void setPathBounds(Line line, Element xfrm, Element geom) {
        if (xfrm == null || geom == null)
            return;
        Element x = xfrm.element("off");
        float offx = 0, offy = 0;
        if (x != null) {
            offx = NumberUtil2.parseInt(x.attributeValue("x"), 0);
            String temp = x.attributeValue("y");
            // A missing or "0" y is read as 1, so a shape at the top edge is not rejected by the
            // zero check below. x gets no such fallback here, so an off x of 0 skips the scaling.
            if (temp == null || temp.equals("0"))
                temp = "1";
            offy = NumberUtil2.parseInt(temp, 0);
        }
        float extx = 0, exty = 0;
        x = xfrm.element("ext");
        if (x != null) {
            extx = NumberUtil2.parseInt(x.attributeValue("cx"), 0);
            exty = NumberUtil2.parseInt(x.attributeValue("cy"), 0);
        }
        float pathx = 0, pathy = 0;
        x = geom.element("path");
        if (x != null) {
            pathx = NumberUtil2.parseInt(x.attributeValue("w"), 0);
            pathy = NumberUtil2.parseInt(x.attributeValue("h"), 0);
        }
        // Any zero leaves the line unchanged. This includes an absent off, ext or path element and
        // an unparsable number. The right and bottom bounds are the offset plus the extent.
        if (offx == 0 || offy == 0 || extx == 0 || exty == 0 || pathx == 0 || pathy == 0)
            return;
        PresetPatternMapper.scaleLinePoints(line, offx, offy, extx + offx, exty + offy,
                new com.android.java.awt.geom.m.b_2(0, 0, pathx, pathy));
    }

    /**
     * 同上, 但 off 的 x 为 0 时取 1, path 缺少 w/h 时取 ext 的值, 且不要求 ext 非 0。
     */
    public static void setPathBounds(Line line, Element xfrm, Element geom, boolean end) {
        if (xfrm == null || geom == null)
            return;
        Element x = xfrm.element("off");
        float offx = 0, offy = 0;
        if (x != null) {
            offx = NumberUtil2.parseInt(x.attributeValue("x"), 0);
            // Unlike the four-argument overload, an x of 0 is treated as 1, so left-aligned shapes
            // are still scaled.
            if (offx == 0)
                offx = 1;
            String temp = x.attributeValue("y");
            if (temp == null || temp.equals("0"))
                temp = "1";
            offy = NumberUtil2.parseInt(temp, 0);
        }
        float extx = 0, exty = 0;
        x = xfrm.element("ext");
        if (x != null) {
            extx = NumberUtil2.parseInt(x.attributeValue("cx"), 0);
            exty = NumberUtil2.parseInt(x.attributeValue("cy"), 0);
        }
        float pathx = 0, pathy = 0;
        x = geom.element("path");
        if (x != null) {
            pathx = NumberUtil2.parseInt(x.attributeValue("w"), 0);
            // Only a missing w falls back to ext cx. An explicit w of "0" stays 0 and makes the
            // method return without scaling. The same holds for h below.
            if (pathx == 0) {
                if (x.attributeValue("w") == null)
                    pathx = extx;
            }
            pathy = NumberUtil2.parseInt(x.attributeValue("h"), 0);
            if (pathy == 0) {
                if (x.attributeValue("h") == null)
                    pathy = exty;
            }
        }
        // ext is not checked here, so a zero extent is still scaled when the path gives its own w
        // and h.
        if (offx == 0 || offy == 0 || pathx == 0 || pathy == 0)
            return;
        PresetPatternMapper.scaleLinePoints(line, offx, offy, extx + offx, exty + offy,
                new com.android.java.awt.geom.m.b_2(0, 0, pathx, pathy));
    }

    /** 把 DML 中的 3D 相机、光照预设和 sp3d 设置写入对象的 3D 属性。 */
    public static void applyScene3d(Element sp, SolidObject o, ImportContext c, Element scene) {
        // A caller may pass the scene3d element directly; otherwise it is looked up under sp. Node
        // type 1 is an element node.
        if (scene == null) {
            Node sNode = HtmlUtils.findChildNode(sp, "scene3d");
            if (sNode != null && sNode.getNodeType() == 1)
                scene = (Element) sNode;
        }

        // These defaults apply when scene3d or its children are absent: no rotation, zdir 50 (0.5
        // after /100), light vectors (50000, 0) and (-50000, 0), and full ambient light.
        boolean has3d = false;
        float rotateAngel = 0; // Z轴旋转角度
        float angelH = 0; // X方向角度值
        float angelV = 0; // y方向角度值
        boolean perspective = false;
        int zdir = 50; // 相机缩放
        float xdir = 50000;// 光源方向
        float ydir = 0;
        float ldir = -50000;
        float tdir = 0;
        float ambient = 1f;// 环境光照
        if (scene != null) {
            List<Node> list = scene.content();
            // Any scene3d marks the shape as 3D, even one with no camera or lightRig, and leads to
            // the final write with the default camera and light.
            has3d = true;
            // Elements are handled in document order, so a later camera or lightRig overrides an
            // earlier one.
            for (Node n : list) {
                if (n.getNodeType() == 1) {
                    String wpsName = n.getName();
                    if (wpsName == null)
                        continue;
                    if ("camera".equalsIgnoreCase(wpsName)) {
                        Element value = (Element) n;
                        String attr = value.attributeValue("prst");
                        if (attr.startsWith("perspective")) {
                            perspective = true;
                            if ("perspectiveAbove".equalsIgnoreCase(attr)) {
                                rotateAngel = -90;
                                angelV = 340;
                                angelH = 0;
                            } else if ("perspectiveAboveLeftFacing".equalsIgnoreCase(attr)) {
                                rotateAngel = -45;
                                angelV = 39.3f;
                                angelH = 14.3f;
                            } else if ("perspectiveAboveRightFacing".equalsIgnoreCase(attr)) {
                                rotateAngel = -135;
                                angelV = 39.3f;
                                angelH = 345.7f;
                            } else if ("perspectiveBelow".equalsIgnoreCase(attr)) {
                                rotateAngel = 90;
                                angelV = 20;
                                angelH = 0;
                            } else if ("perspectiveContrastingLeftFacing".equalsIgnoreCase(attr)) {
                                rotateAngel = -360;
                                angelV = 10.4f;
                                angelH = 43.9f;
                            } else if ("perspectiveContrastingRightFacing".equalsIgnoreCase(attr)) {
                                rotateAngel = 180;
                                angelV = 10.4f;
                                angelH = 316.1f;
                            } else if ("perspectiveFront".equalsIgnoreCase(attr)) {
                                rotateAngel = 0;
                                zdir = 0;
                                angelV = 0;
                                angelH = 0;
                            } else if ("perspectiveHeroicExtremeLeftFacing".equalsIgnoreCase(attr)) {
                                rotateAngel = -360;
                                angelV = 8.1f;
                                angelH = 34.5f;
                            } else if ("perspectiveHeroicExtremeRightFacing".equalsIgnoreCase(attr)) {
                                rotateAngel = 180;
                                angelV = 8.1f;
                                angelH = 325.5f;
                            } else if ("perspectiveHeroicLeftFacing".equalsIgnoreCase(attr)) {
                                rotateAngel = -360;
                                angelV = 349;
                                angelH = 14.3f;
                            } else if ("perspectiveHeroicRightFacing".equalsIgnoreCase(attr)) {
                                rotateAngel = 180;
                                angelV = 349;
                                angelH = 345.7f;
                            } else if ("perspectiveLeft".equalsIgnoreCase(attr)) {
                                rotateAngel = -360;
                                angelV = 0;
                                angelH = 20;
                            } else if ("perspectiveRelaxed".equalsIgnoreCase(attr)) {
                                rotateAngel = -90;
                                angelV = 309.6f;
                                angelH = 0;
                            } else if ("perspectiveRelaxedModerately".equalsIgnoreCase(attr)) {
                                rotateAngel = -90;
                                angelV = 324.8f;
                                angelH = 0;
                            } else if ("perspectiveRight".equalsIgnoreCase(attr)) {
                                rotateAngel = 180;
                                angelV = 0;
                                angelH = 340;
                            }
                        } else if (attr.startsWith("isometric")) {
                            if ("isometricOffAxis1Left".equalsIgnoreCase(attr)) {
                                angelV = 18;
                                angelH = 64;
                            } else if ("isometricOffAxis1Right".equalsIgnoreCase(attr)) {
                                angelV = 18;
                                angelH = 334;
                            } else if ("isometricOffAxis1Top".equalsIgnoreCase(attr)) {
                                angelV = 301.3f;
                                angelH = 306.5f;
                            } else if ("isometricOffAxis2Left".equalsIgnoreCase(attr)) {
                                angelV = 18;
                                angelH = 26;
                            } else if ("isometricOffAxis2Right".equalsIgnoreCase(attr)) {
                                angelV = 18;
                                angelH = 296;
                            } else if ("isometricOffAxis2Top".equalsIgnoreCase(attr)) {
                                angelV = 301.3f;
                                angelH = 53.5f;
                            } else if ("isometricOffAxis3Bottom".equalsIgnoreCase(attr)) {
                                angelV = 58.7f;
                                angelH = 306.5f;
                            } else if ("isometricOffAxis3Left".equalsIgnoreCase(attr)) {
                                angelV = 342;
                                angelH = 64;
                            } else if ("isometricOffAxis3Right".equalsIgnoreCase(attr)) {
                                angelV = 342;
                                angelH = 334;
                            } else if ("isometricOffAxis4Bottom".equalsIgnoreCase(attr)) {
                                angelV = 58.7f;
                                angelH = 53.5f;
                            } else if ("isometricOffAxis4Left".equalsIgnoreCase(attr)) {
                                angelV = 342;
                                angelH = 26;
                            } else if ("isometricOffAxis4Right".equalsIgnoreCase(attr)) {
                                angelV = 342;
                                angelH = 296;
                            } else if ("isometricBottomUp".equalsIgnoreCase(attr)) {
                                angelV = 35.4f;
                                angelH = 45.3f;
                            } else if ("isometricLeftDown".equalsIgnoreCase(attr)) {
                                angelV = 35;
                                angelH = 45;
                            } else if ("isometricLeftUp".equalsIgnoreCase(attr)) {
                                angelV = 325;
                                angelH = 45;
                            } else if ("isometricRightDown".equalsIgnoreCase(attr)) {
                                angelV = 325;
                                angelH = 315;
                            } else if ("isometricRightUp".equalsIgnoreCase(attr)) {
                                angelV = 35;
                                angelH = 315;
                            } else if ("isometricTopDown".equalsIgnoreCase(attr)) {
                                angelV = 324.6f;
                                angelH = 45.3f;
                            } else if ("isometricBottomDown".equalsIgnoreCase(attr)) {
                                angelV = 35.4f;
                                angelH = 314.7f;
                            } else if ("isometricTopUp".equalsIgnoreCase(attr)) {
                                angelV = 324.6f;
                                angelH = 314.7f;
                            }
                            // Isometric presets always use no Z rotation, whatever an earlier
                            // camera set.
                            rotateAngel = 0;
                        } else {
                            // Compound suffixes must be tested before Top, Bottom, Right and Left,
                            // because endsWith("Right") also matches "BottomRight" and "TopRight".
                            // Reordering would give those presets 180 instead of their diagonal
                            // angle.
                            if (attr.endsWith("BottomRight")) {
                                rotateAngel = 135;
                            } else if (attr.endsWith("BottomLeft")) {
                                rotateAngel = 45;
                            } else if (attr.endsWith("TopRight")) {
                                rotateAngel = -135;
                            } else if (attr.endsWith("TopLeft")) {
                                rotateAngel = -45;
                            } else if (attr.endsWith("Top")) {
                                rotateAngel = -90;
                            } else if (attr.endsWith("Bottom")) {
                                rotateAngel = 90;
                            } else if (attr.endsWith("Right")) {
                                rotateAngel = 180;
                            } else if (attr.endsWith("Front")) {
                                zdir = 0;
                                rotateAngel = 0;
                            } else if (attr.endsWith("Left")) {
                                rotateAngel = -360;
                            }

                            // The remaining presets only set the Z rotation, plus zdir for Front.
                            // Their V and H angles stay at the defaults or at the values of an
                            // earlier camera.
                            if (attr.startsWith("legacyPerspective")) {
                                perspective = true;
                            }
                        }
                        // orthographicFront passes through the suffix branch above and is then
                        // forced fully front-on, clearing any angles.
                        if (attr.equalsIgnoreCase("orthographicFront")) {
                            HtmlUtils.findChildNode(sp, "sp3d");
                            rotateAngel = 0;
                            zdir = 0;
                            angelV = 0;
                            angelH = 0;
                        }
                        int zoom = NumberUtil2.parseInt(value.attributeValue("zoom"), -1);
                        if (zoom != -1)
                            zdir = zoom / 1000;
                        Node rot = HtmlUtils.findChildNode(n, "rot");
                        if (rot != null && rot.getNodeType() == 1) {
                            Element r = (Element) rot;
                            // lat and lon are in 60000ths of a degree and are divided as integers,
                            // so fractions are dropped: 1230000 becomes 20. A missing attribute
                            // gives -1 / 60000 = 0. An explicit rot overrides the preset angles
                            // chosen above.
                            angelV = NumberUtil2.parseInt(r.attributeValue("lat"), -1) / 60000;
                            angelH = NumberUtil2.parseInt(r.attributeValue("lon"), -1) / 60000;
                            // Only rot angles are folded. Above 270 they become negative, so a lat
                            // of 340 degrees is stored as -20. Preset angles such as 340 are
                            // passed on unfolded.
                            if (angelV > 270)
                                angelV -= 360;
                            if (angelH > 270)
                                angelH -= 360;
                        }

                    } else if ("lightRig".equalsIgnoreCase(wpsName)) {
                        Element light = (Element) n;
                        String attr = light.attributeValue("dir");
                        if ("tr".equalsIgnoreCase(attr)) { // topRight
                            xdir = -50000;
                            ydir = -50000;
                            ldir = 50000;
                            tdir = 0;
                        } else if ("r".equalsIgnoreCase(attr)) { // Right
                            xdir = 0;
                            ydir = -50000;
                            ldir = 0;
                            tdir = 50000;
                        } else if ("br".equalsIgnoreCase(attr)) { // bottomRight
                            xdir = 0;
                            ydir = -50000;
                        } else if ("t".equalsIgnoreCase(attr)) { // top
                            xdir = -50000;
                            ydir = 0;
                            ldir = 50000;
                            tdir = 0;
                        } else if ("b".equalsIgnoreCase(attr)) {// bottom: 保持默认方向

                        } else if ("tl".equalsIgnoreCase(attr)) { // topLeft
                            xdir = -50000;
                            ydir = 50000;
                            ldir = 50000;
                            tdir = 0;
                        } else if ("l".equalsIgnoreCase(attr)) { // left
                            xdir = 0;
                            ydir = 50000;
                            ldir = 0;
                            tdir = -50000;
                        } else if ("bl".equalsIgnoreCase(attr)) { // bottomLeft
                            xdir = 0;
                            ydir = 50000;
                        }
                        // Any other rig, or none, keeps ambient at 1.
                        attr = light.attributeValue("rig");
                        if ("morning".equalsIgnoreCase(attr)) {
                            ambient = 0.7f;
                        } else if ("sunset".equalsIgnoreCase(attr)) {
                            ambient = 0.4f;
                        }
                    }
                }
            }
        }
        float degree_extrusion = 0;
        Color color = null;
        int type = 1;
        Node sp3d = HtmlUtils.findChildNode(sp, "sp3d");
        // A missing extrusionH gives 0 extrusion, and the material type defaults to 1.
        if (sp3d != null && sp3d.getNodeType() == 1) {
            Element shape3d = (Element) sp3d;
            degree_extrusion = NumberUtil2.parseInt(shape3d.attributeValue("extrusionH"), 0);
            Node extrusionClr = HtmlUtils.findChildNode(sp3d, "extrusionClr");
            if (extrusionClr != null && extrusionClr.getNodeType() == 1) {
                // The colour is read from the shared parser right after this parse, before another
                // parse call can replace it.
                c.getColorParser().parseColor((Element) extrusionClr, null, -1);
                color = c.getColorParser().getColor();
            }
            String material = shape3d.attributeValue("prstMaterial");
            // 材质: plastic 2, metal 3, legacyWireframe 0, 其他 1
            if ("plastic".equalsIgnoreCase(material)) {
                type = 2;
            } else if ("metal".equalsIgnoreCase(material)) {
                type = 3;
            } else if ("legacyWireframe".equalsIgnoreCase(material)) {
                type = 0;
            }
            has3d = true;
            // extrusionH is in EMUs, 12700 per point, so 76200 gives 6 points. Float division
            // keeps fractions.
            degree_extrusion = degree_extrusion / 12700 / 1;
        }

        // This is written when either element was found. sp3d counts even if it is not an element
        // node, in which case has3d may still be false. The light vectors get fixed z components
        // of -10000 and 10000.
        if (sp3d != null || scene != null) {
            o.setThreeDAttLib(AttributeChecker.createThreeDAttLib(o.getShareAttLib(), o.getThreeDAttRow(),
                    has3d, rotateAngel, zdir / (float) 100, new float[] { xdir, ydir, -10000F },
                    new float[] { ldir, tdir, 10000F },
                    angelV, angelH,
                    degree_extrusion, -1, ambient, perspective, color, type));
        }
    }

}
