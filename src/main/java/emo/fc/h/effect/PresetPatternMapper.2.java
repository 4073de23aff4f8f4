package emo.fc.h.effect;
import android.util.Log;

import com.android.java.awt.Color;
import emo.commonkit.AttributeChecker;
import emo.commonkit.number.NumberUtil2;
import emo.fc.html.HtmlUtils;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.objects.SolidObject;
import app.editor.ShapeObject;
import java.util.List;

import orge.dom4j.Branch;
import orge.dom4j.Element;
import orge.dom4j.Node;

public class PresetPatternMapper {
    /**
     * Maps innerShdw, outerShdw and prstShdw elements to a shadow type, offset, blur, color and
     * transparency, then stores them on the shape's shadow attributes.
     */
    @Deprecated
    public static void applyShadow(String type, Element effectEl, SolidObject shape, ImportContext ctx, Color phClr, int styleIdx) {
        // dir is in 60000ths of a degree and is truncated to whole degrees; 2700000 gives 45. dist
        // is in EMU, 12700 per point, so 38100 gives 3.0.
        int rot = NumberUtil2.parseInt(effectEl.attributeValue("dir"), 0) / 60000;
        float dist = NumberUtil2.parseInt(effectEl.attributeValue("dist"), 0) / 12700.0F;
        int offX = 0;
        if (dist != 0) {
            // With dist 3.0 and rot 45, this is round(2.12) = 2, and offY below is also 2.
            offX = (int) Math.round(dist * Math.cos(rot / 180d * Math.PI));
        }
        int offY = 0;
        if (dist != 0) {
            offY = (int) Math.round(dist * Math.sin(rot / 180d * Math.PI));
        }
        int shadowType = -1;
        int blurRange = -1;
        Color shadowColor = null;
        int transparency = 0;
        // Inner shadows and unrecognised types fall through with shadowType -1, blurRange -1, no
        // color and transparency 0.
        if ("innerShdw".equalsIgnoreCase(type)) {
            // inner shadows get the default shadow attributes written below
        } else if ("outerShdw".equalsIgnoreCase(type)) {
            int sx = NumberUtil2.parseInt(effectEl.attributeValue("sx"), 0);
            int sy = NumberUtil2.parseInt(effectEl.attributeValue("sy"), 0);
            int kx = NumberUtil2.parseInt(effectEl.attributeValue("kx"), 0);
            int ky = NumberUtil2.parseInt(effectEl.attributeValue("ky"), 0);
            ctx.getColorParser().parse(effectEl, phClr, styleIdx);
            shadowColor = ctx.getColorParser().getColor();
            blurRange = ctx.getColorParser().getBlurRange();
            // Alpha is a percentage and the cast truncates. 100 gives 0; 50 gives 255 - 127 = 128.
            transparency = 255 - (int) (ctx.getColorParser().getAlpha() * 255 / 100.0F);
            if (kx == 0 && ky == 0) {
                if (sx == sy) {
                    if (sx == 75000) {
                        offX += 6;
                        offY += 6;
                        shadowType = 8;
                    } else if (sx == 125000) {
                        offX += 6;
                        offY += 6;
                        shadowType = 9;
                    } else {
                        shadowType = 13;
                        offX -= 2;
                        offY -= 2;
                    }
                } else {
                    // When sy < 0 and the object type is 0, shadowType stays -1.
                    if (sy < 0) {
                        if (shape.getObjectType() != 0) {
                            shadowType = 19;
                        }
                    } else {
                        shadowType = 18;
                    }
                }
            } else {
                // Skewed shadows map by the signs of sy and kx. If either one is 0, shadowType
                // stays -1.
                if (sy > 0 && kx > 0) {
                    shadowType = 2;
                } else if (sy > 0 && kx < 0) {
                    shadowType = 3;
                } else if (sy < 0 && kx > 0) {
                    shadowType = 6;
                } else if (sy < 0 && kx < 0) {
                    shadowType = 7;
                }
            }

            // Outer shadows write their attributes and return, so the final call at the end of the
            // method never overwrites them.
            shape.setShadowAttLib(CharAttrHelper.createShadowAttr(shape.getShareAttLib(), shape.getShadowAttRow(), true,
                    shadowType, offX, offY, blurRange, shadowColor, transparency));
            return;
        } else if ("prstShdw".equalsIgnoreCase(type)) {
            String preset = effectEl.attributeValue("prst");
            int presetIdx = -1;
            // prst is read without a null check, so the element must carry it.
            if (preset.startsWith("shdw")) {
                presetIdx = NumberUtil2.parseInt(preset.substring(4), -1);
            }
            // "shdw3" gives presetIdx 3 and shadowType 2. A preset without the "shdw" prefix, or
            // with an unparsable suffix, gives -2.
            shadowType = presetIdx - 1;
            // Unlike outer shadows, presets are parsed without the placeholder color or style
            // index.
            ctx.getColorParser().parse(effectEl, null, -1);
            shadowColor = ctx.getColorParser().getColor();
            blurRange = ctx.getColorParser().getBlurRange();
            transparency = 255 - (int) (ctx.getColorParser().getAlpha() * 255 / 100.0F);
            // Types not listed keep the offsets derived from dir and dist.
            switch (shadowType) {
                case 0:
                    offX += 6;
                    offY += 6;
                    break;
                case 1:
                    offX -= 6;
                    offY += 6;
                    break;
                case 4:
                    offX += 6;
                    offY -= 6;
                    break;
                case 5:
                    offX -= 6;
                    offY -= 6;
                    break;
                case 8:
                case 9:
                    offX += 6;
                    offY += 6;
                    break;
                case 12:
                    offX += 3;
                    offY += 3;
                    break;
                case 13:
                    offX -= 2;
                    offY -= 2;
                    break;
                case 16:
                    offX--;
                    offY--;
                    break;
                case 17:
                    offX++;
                    offY++;
                    break;
            }

            shape.setShadowAttLib(CharAttrHelper.createShadowAttr(shape.getShareAttLib(), shape.getShadowAttRow(), true,
                    shadowType, offX, offY, blurRange, shadowColor, transparency));
            return;
        }
        shape.setShadowAttLib(CharAttrHelper.createShadowAttr(shape.getShareAttLib(), shape.getShadowAttRow(), true,
                shadowType, offX, offY, blurRange, shadowColor, transparency));
    }

    /**
     * Reads the effect list, any *Fill child and the line element from the container. The shape
     * must be a SolidObject for the line and 3D steps.
     */
    public static void applyEffects(Element container, ShapeObject shape, ImportContext ctx, Relationships shapeRel, boolean set3dScene
    ) {
        for (Object aChild : container.content()) {
            // Text and other non-element content is skipped.
            if (aChild == null || !(aChild instanceof Element)) {
                continue;
            }
            Element el = (Element) aChild;
            String name = el.getName();
            if ("effectLst".equals(name)) {
                ctx.getShapePropReader().readEffectList(shape, el);
            } else if (name != null && name.endsWith("Fill")) {
                ctx.getShapePropReader().readFill(el, shape, shapeRel, 0);
            } else if ("ln".equals(name)) {
                applyLineStyle(el, (SolidObject) shape, ctx, null, -1);
            }
        }
        // The scene is applied from the container only when set3dScene is false.
        if (!set3dScene) {
            applyScene3d(container, (SolidObject) shape, ctx, null);
        }
    }

    /**
     *
     * @param pstEl may be null
     * @param scene3dEl may be null
     */
    public static void apply3D(Element pstEl, SolidObject shape, ImportContext ctx,
                               Element scene3dEl) {
        // A scene3d element with no children still counts as a 3D scene. is3DScene becomes true
        // once the loop ends.
        Branch scene = null;
        if (scene3dEl != null) {
            scene = scene3dEl;
        }
        // These defaults apply when the scene has no camera or lightRig, or when it names a preset
        // not matched below.
        float zoom = 50f;
        float rotationAngle = 0f;
        float rotationAngle1 = 0f;
        float rotationAngle2 = 0f;
        float lightAngle1X = 50000;
        float lightAngle1Y = 0;
        float lightAngle2X = -50000;
        float lightAngle2Y = 0;
        boolean is3DScene = false;
        boolean perspective = false;
        int lightLevel = 100;
        if (scene != null) {
            List<Node> nodes = scene.content();
            int nnum = nodes.size();
            for (int i = 0; i < nnum; i++) {
                Node node = nodes.get(i);
                if (node.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                String name = node.getName();
                if (name == null) {
                    continue;
                }
                if ("camera".equalsIgnoreCase(name)) {
                    Element cameraEl = (Element) node;
                    String camera = cameraEl.attributeValue("prst");
                    // The camera element must carry prst, because startsWith is called on it
                    // directly.
                    if (camera.startsWith("perspective")) {
                        perspective = true;
                        if ("perspectiveAbove".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 0;
                            rotationAngle2 = 340;
                            rotationAngle = -90;
                        } else if ("perspectiveAboveLeftFacing".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 14.3f;
                            rotationAngle2 = 39.3f;
                            rotationAngle = -45;
                        } else if ("perspectiveAboveRightFacing".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 345.7f;
                            rotationAngle2 = 39.3f;
                            rotationAngle = -135;
                        } else if ("perspectiveBelow".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 0;
                            rotationAngle2 = 20;
                            rotationAngle = 90;
                        } else if ("perspectiveContrastingLeftFacing".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 43.9f;
                            rotationAngle2 = 10.4f;
                            rotationAngle = -360;
                        } else if ("perspectiveContrastingRightFacing".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 316.1f;
                            rotationAngle2 = 10.4f;
                            rotationAngle = 180;
                        } else if ("perspectiveFront".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 0;
                            rotationAngle2 = 0;
                            rotationAngle = 0;
                            zoom = 0;
                        } else if ("perspectiveHeroicExtremeLeftFacing".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 34.5f;
                            rotationAngle2 = 8.1f;
                            rotationAngle = -360;
                        } else if ("perspectiveHeroicExtremeRightFacing".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 340;
                            rotationAngle2 = 335;
                            rotationAngle = 180;
                        } else if ("perspectiveHeroicLeftFacing".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 14.3f;
                            rotationAngle2 = 349;
                            rotationAngle = -360;
                        } else if ("perspectiveHeroicRightFacing".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 345.7f;
                            rotationAngle2 = 349;
                            rotationAngle = 180;
                        } else if ("perspectiveLeft".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 20;
                            rotationAngle2 = 0;
                            rotationAngle = -360;
                        } else if ("perspectiveRelaxed".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 10;
                            rotationAngle2 = 320.6f;
                            rotationAngle = 0;
                        } else if ("perspectiveRelaxedModerately".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 0;
                            rotationAngle2 = 324.8f;
                            rotationAngle = -90;
                        } else if ("perspectiveRight".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 340;
                            rotationAngle2 = 0;
                            rotationAngle = 180;
                        }
                    } else if (camera.startsWith("isometric")) {
                        if ("isometricOffAxis1Left".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 64;
                            rotationAngle2 = 18;
                        } else if ("isometricOffAxis1Right".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 334;
                            rotationAngle2 = 18;
                        } else if ("isometricOffAxis1Top".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 306.5f;
                            rotationAngle2 = 301.3f;
                        } else if ("isometricOffAxis2Left".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 26;
                            rotationAngle2 = 18;
                        } else if ("isometricOffAxis2Right".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 296;
                            rotationAngle2 = 18;
                        } else if ("isometricOffAxis2Top".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 53.5f;
                            rotationAngle2 = 301.3f;
                        } else if ("isometricOffAxis3Bottom".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 306.5f;
                            rotationAngle2 = 58.7f;
                        } else if ("isometricOffAxis3Left".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 64;
                            rotationAngle2 = 342;
                        } else if ("isometricOffAxis3Right".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 334;
                            rotationAngle2 = 342;
                        } else if ("isometricOffAxis4Bottom".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 53.5f;
                            rotationAngle2 = 58.7f;
                        } else if ("isometricOffAxis4Left".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 26;
                            rotationAngle2 = 342;
                        } else if ("isometricOffAxis4Right".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 296;
                            rotationAngle2 = 342;
                        } else if ("isometricBottomUp".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 45.3f;
                            rotationAngle2 = 35.4f;
                        } else if ("isometricLeftDown".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 45;
                            rotationAngle2 = 35;
                        } else if ("isometricLeftUp".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 45;
                            rotationAngle2 = 325;
                        } else if ("isometricRightDown".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 315;
                            rotationAngle2 = 325;
                        } else if ("isometricRightUp".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 315;
                            rotationAngle2 = 35;
                        } else if ("isometricTopDown".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 45.3f;
                            rotationAngle2 = 324.6f;
                        } else if ("isometricBottomDown".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 314.7f;
                            rotationAngle2 = 35.4f;
                        } else if ("isometricTopUp".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 314.7f;
                            rotationAngle2 = 324.6f;
                        }
                        // Every isometric preset uses rotationAngle 0, even one not matched above.
                        rotationAngle = 0;
                    } else { //orthographic
                        // Order matters here: compound suffixes such as "BottomRight" and
                        // "TopLeft" must be tested before the plain "Right", "Left", "Top" and
                        // "Bottom", because endsWith would match those first. Any preset not
                        // starting with "perspective" or "isometric" lands in this branch.
                        if (camera.endsWith("BottomRight")) {
                            rotationAngle = 135;
                        } else if (camera.endsWith("BottomLeft")) {
                            rotationAngle = 45;
                        } else if (camera.endsWith("TopRight")) {
                            rotationAngle = -135;
                        } else if (camera.endsWith("TopLeft")) {
                            rotationAngle = -45;
                        } else if (camera.endsWith("Top")) {
                            rotationAngle = -90;
                        } else if (camera.endsWith("Bottom")) {
                            rotationAngle = 90;
                        } else if (camera.endsWith("Right")) {
                            rotationAngle = 180;
                        } else if (camera.endsWith("Front")) {
                            rotationAngle = 0;
                            zoom = 0;
                        } else if (camera.endsWith("Left")) {
                            rotationAngle = -360;
                        }
                        // Legacy perspective presets take their orientation from the suffix and
                        // also turn perspective on.
                        if (camera.startsWith("legacyPerspective")) {
                            perspective = true;
                        }
                    }
                    // Beyond the "Front" suffix handling, this also pins both axis angles to 0.
                    if (camera.equalsIgnoreCase("orthographicFront")) {
                        zoom = 0;
                        rotationAngle1 = 0;
                        rotationAngle2 = 0;
                        rotationAngle = 0;
                    }
                    int fov = NumberUtil2.parseInt(cameraEl.attributeValue("zoom"), -1);
                    if (fov != -1) {
                        // Integer division runs before the float assignment, so 99999 gives 99,
                        // not 99.999. The zoom attribute also overrides the preset zoom, including
                        // the 0 set for front views; 100000 becomes 100, later passed on as 1.0.
                        zoom = fov / 1000;
                    }
                } else if ("lightRig".equalsIgnoreCase(name)) {
                    Element lightEl = (Element) node;
                    String rigType = lightEl.attributeValue("dir");
                    // For "br" and "bl", only the first light moves; the second keeps its default
                    // (-50000, 0). "b" and unknown directions keep both defaults.
                    if ("tr".equalsIgnoreCase(rigType)) {
                        lightAngle1X = -50000;
                        lightAngle1Y = -50000;
                        lightAngle2X = 50000;
                        lightAngle2Y = 0;
                    } else if ("r".equalsIgnoreCase(rigType)) {
                        lightAngle1X = 0;
                        lightAngle1Y = -50000;
                        lightAngle2X = 0;
                        lightAngle2Y = 50000;
                    } else if ("br".equalsIgnoreCase(rigType)) {
                        lightAngle1X = 0;
                        lightAngle1Y = -50000;
                    } else if ("t".equalsIgnoreCase(rigType)) {
                        lightAngle1X = -50000;
                        lightAngle1Y = 0;
                        lightAngle2X = 50000;
                        lightAngle2Y = 0;
                    } else if ("b".equalsIgnoreCase(rigType)) {
                        // bottom light keeps the default angles
                    } else if ("tl".equalsIgnoreCase(rigType)) {
                        lightAngle1X = -50000;
                        lightAngle1Y = 50000;
                        lightAngle2X = 50000;
                        lightAngle2Y = 0;
                    } else if ("l".equalsIgnoreCase(rigType)) {
                        lightAngle1X = 0;
                        lightAngle1Y = 50000;
                        lightAngle2X = 0;
                        lightAngle2Y = -50000;
                    } else if ("bl".equalsIgnoreCase(rigType)) {
                        lightAngle1X = 0;
                        lightAngle1Y = 50000;
                    }

                    String rig = lightEl.attributeValue("rig");
                    // Unlisted rigs keep lightLevel 100.
                    if ("morning".equalsIgnoreCase(rig)) {
                        lightLevel = 70;
                    } else if ("sunset".equalsIgnoreCase(rig) || "threePt".equalsIgnoreCase(rig)) {
                        lightLevel = 40;
                    }
                }
            }
            is3DScene = true;
        }
        float extH = 0;
        Color extColor = null;
        // Plastic and matte both map to 2. Missing or unknown materials keep 1.
        int matrial = 1;
        // A shape properties element alone, without a scene, is enough to mark the shape as 3D.
        if (pstEl != null && pstEl.getNodeType() == Node.ELEMENT_NODE) {
            // extrusionH is in EMU; 25400 gives 2.0 points.
            extH = NumberUtil2.parseInt(pstEl.attributeValue("extrusionH"), 0) / 12700.0F;
            Node extrusionClrNode = HtmlUtils.findChildNode(pstEl, "extrusionClr");
            if (extrusionClrNode != null && extrusionClrNode.getNodeType() == Node.ELEMENT_NODE) {
                ctx.getColorParser().parse((Element) extrusionClrNode, null, -1);
                extColor = ctx.getColorParser().getColor();
            }
            is3DScene = true;
            String material = pstEl.attributeValue("prstMaterial");
            if ("plastic".equalsIgnoreCase(material)) {
                matrial = 2;
            } else if ("metal".equalsIgnoreCase(material)) {
                matrial = 3;
            } else if ("legacyWireframe".equalsIgnoreCase(material)) {
                matrial = 0;
            } else if ("matte".equalsIgnoreCase(material)) {
                matrial = 2;
            }
        }
        // When neither element is given, the shape's 3D attributes are left untouched.
        if (pstEl == null && scene == null) {
            return;
        }
        Log.i("wppp", "hxRotationAngle:" + rotationAngle1 + ",hyRotationAngle:" + rotationAngle2);
        float[] lightAngle1 = null;
        lightAngle1 = new float[3];
        lightAngle1[0] = lightAngle1X;
        lightAngle1[1] = lightAngle1Y;
        // The two lights sit on opposite sides in depth, at fixed z values of -10000 and 10000.
        lightAngle1[2] = -10000;
        float[] lightAngle2 = null;
        lightAngle2 = new float[3];
        lightAngle2[0] = lightAngle2X;
        lightAngle2[1] = lightAngle2Y;
        lightAngle2[2] = 10000;

        // rotationAngle2 is passed ahead of rotationAngle1. Keep this argument order in step with
        // createThreeDAttr's parameters. zoom and lightLevel are scaled here, so the default 50
        // becomes 0.5 and 70 becomes 0.7.
        shape.setThreeDAttLib(AttributeChecker.createThreeDAttr(shape.getShareAttLib(), shape.getThreeDAttRow(), is3DScene,
                rotationAngle, zoom / 100, lightAngle1, lightAngle2, rotationAngle2,
                rotationAngle1, extH, -1,
                lightLevel / 100f, perspective, extColor, matrial));
    }
}
