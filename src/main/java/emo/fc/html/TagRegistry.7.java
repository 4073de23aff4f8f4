package emo.fc.html;

import com.android.java.awt.Color;
import emo.commonkit.AttributeChecker;
import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.number.NumberUtil2;
import emo.doors.SharedAttrLib;
import emo.fc.image.Relationships;
import emo.frame.shape.ShapeFactory;
import emo.graphics.objects.SolidObject;

import app.editor.ShapeObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import orge.dom4j.Element;

/**
 * Turns parsed element attributes into shared attribute rows for the current shape: transition
 * codes, 3-D settings and picture fills.
 */
public class TagRegistry {

    private boolean inGroup;
    private ShapeObject currentShape;
    private SharedAttrLib attLib;
    private ShapeFactory shape;
    protected ArrayList<ShapeObject> divShapes;
    protected float borderWidth;
    protected boolean borderShadow;
    private SlideXmlReader context;

    // Maps a transition name and its direction to a type code and a direction code.
    private byte[] parseFillCode(String kind, String dir) {
        // Slot 0 holds the type code and slot 1 the direction code. Both start at 0, so an
        // unmatched kind returns {0, 0}, the same result as names[2] with "vertical". An unmatched
        // direction keeps 0.
        byte[] types = new byte[2];
        // The names array needs at least 19 entries. A null kind matches no branch, because
        // equalsIgnoreCase(null) is false.
        String[] names = SlideConstants.slideTransitionNames;
        if (names[0].equalsIgnoreCase(kind)) {
            types[0] = 2;
        } else if (names[1].equalsIgnoreCase(kind)) {
            types[0] = 3;
            if ("down".equalsIgnoreCase(dir)) {
                types[1] = 0;
            } else if ("left".equalsIgnoreCase(dir)) {
                types[1] = 1;
            } else if ("right".equalsIgnoreCase(dir)) {
                types[1] = 2;
            } else if ("up".equalsIgnoreCase(dir)) {
                types[1] = 3;
            } else if ("leftDown".equalsIgnoreCase(dir)) {
                types[1] = 4;
            } else if ("rightDown".equalsIgnoreCase(dir)) {
                types[1] = 5;
            } else if ("leftUp".equalsIgnoreCase(dir)) {
                types[1] = 6;
            } else if ("rightUp".equalsIgnoreCase(dir)) {
                types[1] = 7;
            }
        } else if (names[2].equalsIgnoreCase(kind)) {
            types[0] = 0;
            if ("vertical".equalsIgnoreCase(dir)) {
                types[1] = 0;
            } else {
                types[1] = 1;
            }
        } else if (names[3].equalsIgnoreCase(kind)) {
            types[0] = 4;
            if ("out".equalsIgnoreCase(dir)) {
                types[1] = 0;
            } else {
                types[1] = 1;
            }
        } else if (names[4].equalsIgnoreCase(kind)) {
            types[0] = 10;
            if ("horizontal".equalsIgnoreCase(dir)) {
                types[1] = 0;
            } else {
                types[1] = 1;
            }
        } else if (names[5].equalsIgnoreCase(kind)) {
            types[0] = 5;
            if ("down".equalsIgnoreCase(dir)) {
                types[1] = 0;
            } else if ("left".equalsIgnoreCase(dir)) {
                types[1] = 1;
            } else if ("right".equalsIgnoreCase(dir)) {
                types[1] = 2;
            } else if ("up".equalsIgnoreCase(dir)) {
                types[1] = 3;
            }
        } else if (names[6].equalsIgnoreCase(kind)) {
            types[0] = 17;
        } else if (names[7].equalsIgnoreCase(kind)) {
            types[0] = 12;
        } else if (names[8].equalsIgnoreCase(kind)) {
            types[0] = 11;
            if ("up".equalsIgnoreCase(dir)) {
                types[1] = 0;
            } else if ("right".equalsIgnoreCase(dir)) {
                types[1] = 1;
            } else if ("left".equalsIgnoreCase(dir)) {
                types[1] = 2;
            } else if ("down".equalsIgnoreCase(dir)) {
                types[1] = 3;
            }
        } else if (names[9].equalsIgnoreCase(kind)) {
            types[0] = 15;
            if ("horizontal".equalsIgnoreCase(dir)) {
                types[1] = 0;
            } else {
                types[1] = 1;
            }
        } else if (names[10].equalsIgnoreCase(kind)) {
            types[0] = 44;
        } else if (names[11].equalsIgnoreCase(kind)) {
            types[0] = 31;
            if ("horizontal".equalsIgnoreCase(dir)) {
                types[1] = 0;
            } else {
                types[1] = 1;
            }
        } else if (names[12].equalsIgnoreCase(kind)) {
            types[0] = 33;
            if ("horizontal".equalsIgnoreCase(dir)) {
                types[1] = 0;
            } else {
                types[1] = 1;
            }
        } else if (names[13].equalsIgnoreCase(kind)) {
            types[0] = 27;
            if ("across".equalsIgnoreCase(dir)) {
                types[1] = 0;
            } else if ("down".equalsIgnoreCase(dir)) {
                types[1] = 1;
            } else if ("left".equalsIgnoreCase(dir)) {
                types[1] = 2;
            } else if ("right".equalsIgnoreCase(dir)) {
                types[1] = 3;
            } else if ("up".equalsIgnoreCase(dir)) {
                types[1] = 4;
            }
        } else if (names[14].equalsIgnoreCase(kind)) {
            types[0] = 6;
            if ("leftDown".equalsIgnoreCase(dir)) {
                types[1] = 0;
            } else if ("leftUp".equalsIgnoreCase(dir)) {
                types[1] = 1;
            } else if ("rightDown".equalsIgnoreCase(dir)) {
                types[1] = 2;
            } else if ("rightUp".equalsIgnoreCase(dir)) {
                types[1] = 3;
            }
        } else if (names[15].equalsIgnoreCase(kind)) {
            types[0] = 24;
        } else if (names[16].equalsIgnoreCase(kind)) {
            types[0] = 1;
            if ("down".equalsIgnoreCase(dir)) {
                types[1] = 0;
            } else if ("left".equalsIgnoreCase(dir)) {
                types[1] = 1;
            } else if ("right".equalsIgnoreCase(dir)) {
                types[1] = 2;
            } else if ("up".equalsIgnoreCase(dir)) {
                types[1] = 3;
            }
        } else if (names[17].equalsIgnoreCase(kind)) {
            types[0] = 29;
            if ("in".equalsIgnoreCase(dir)) {
                types[1] = 0;
            } else if ("center".equalsIgnoreCase(dir)) {
                types[1] = 1;
            } else if ("inSlightly".equalsIgnoreCase(dir)) {
                types[1] = 2;
            } else if ("out".equalsIgnoreCase(dir)) {
                types[1] = 3;
            } else if ("bottom".equalsIgnoreCase(dir)) {
                types[1] = 4;
            } else if ("outSlightly".equalsIgnoreCase(dir)) {
                types[1] = 5;
            }
        } else if (names[18].equalsIgnoreCase(kind)) {
            types[0] = 16;
        }
        return types;
    }

    private void applyThreeD(Element elem) {
        // A missing "on" attribute counts as off, because only "t" enables the effect.
        boolean enableFlag = "t".equalsIgnoreCase(elem.attributeValue("on", true));
        // These are the defaults when no skew attributes are present. The amount is later divided
        // by 100, so 50 becomes 0.5.
        float anlgle = -135f;
        float offset = 50;

        String inputValue = elem.attributeValue("skewangle", true);
        if (inputValue != null) {
            anlgle = HtmlUtils.parseNumber(inputValue, 0);
        }

        inputValue = elem.attributeValue("skewamount", true);
        if (inputValue != null) {
            offset = HtmlUtils.parseNumber(inputValue, 0);
        }
        float[] lightPostion1 = new float[]{50000, 0, 10000};
        String posVal1 = elem.attributeValue("lightposition", true);
        String posVal2 = elem.attributeValue("lightposition2", true);
        if (posVal1 != null) {
            // The 'n' passed to splitChar marks an empty slot. An "n" entry keeps the default, or
            // copies the x value where the code does so.
            String[] values = HtmlUtils.splitChar(posVal1, ',', 'n');
            if (values != null) {
                int len = values.length;
                if (len == 3) {
                    if (!"n".equalsIgnoreCase(values[0])) {
                        lightPostion1[0] = NumberUtil2.parseFloat(values[0], 50000);
                    }
                    if ("n".equalsIgnoreCase(values[1])) {
                        // An "n" for y or z copies the already parsed x. For example, "20000,n"
                        // gives {20000, 20000, 10000}.
                        lightPostion1[1] = lightPostion1[0];
                    } else {
                        lightPostion1[1] = NumberUtil2.parseFloat(values[1], 0);
                    }
                    if ("n".equalsIgnoreCase(values[2])) {
                        lightPostion1[2] = lightPostion1[0];
                    } else {
                        lightPostion1[2] = NumberUtil2.parseFloat(values[2], 10000);
                    }
                } else if (len == 2) {
                    if (!"n".equalsIgnoreCase(values[0])) {
                        lightPostion1[0] = NumberUtil2.parseFloat(values[0], 50000);
                    }
                    if ("n".equalsIgnoreCase(values[1])) {
                        lightPostion1[1] = lightPostion1[0];
                    } else {
                        lightPostion1[1] = NumberUtil2.parseFloat(values[1], 0);
                    }
                } else if (len == 1 && !"n".equalsIgnoreCase(values[0])) {
                    lightPostion1[0] = NumberUtil2.parseFloat(values[0], 50000);
                }
            }
        }

        // Light 2 starts mirrored on x from light 1's default.
        float[] lightPostion2 = new float[]{-50000, 0, 10000};
        if (posVal2 != null) {
            String[] values = HtmlUtils.splitChar(posVal2, ',', 'n');
            if (values != null) {
                int len = values.length;
                if (len == 3) {
                    if ("n".equalsIgnoreCase(values[0])) {
                        // An "n" here copies light 1's x, not light 2's own default. For that
                        // reason light 1 must be parsed first.
                        lightPostion2[0] = lightPostion1[0];
                    } else {
                        lightPostion2[0] = NumberUtil2.parseFloat(values[0], -50000);
                    }
                    if ("n".equalsIgnoreCase(values[1])) {
                        lightPostion2[1] = lightPostion1[0];
                    } else {
                        lightPostion2[1] = NumberUtil2.parseFloat(values[1], 0);
                    }
                    if ("n".equalsIgnoreCase(values[2])) {
                        lightPostion2[2] = lightPostion1[0];
                    } else {
                        lightPostion2[2] = NumberUtil2.parseFloat(values[2], 10000);
                    }
                } else if (len == 2) {
                    if ("n".equalsIgnoreCase(values[0])) {
                        lightPostion2[0] = lightPostion1[0];
                    } else {
                        lightPostion2[0] = NumberUtil2.parseFloat(values[0], -50000);
                    }
                    if ("n".equalsIgnoreCase(values[1])) {
                        lightPostion2[1] = lightPostion1[0];
                    } else {
                        lightPostion2[1] = NumberUtil2.parseFloat(values[1], 0);
                    }
                } else if (len == 1) {
                    if ("n".equalsIgnoreCase(values[0])) {
                        lightPostion2[0] = lightPostion1[0];
                    } else {
                        lightPostion2[0] = NumberUtil2.parseFloat(values[0], -50000);
                    }
                }
            }
        }
        float latitude = 0;
        float longitude = 0;
        inputValue = elem.attributeValue("rotationangle", true);
        if (inputValue != null) {
            // Only the first two values are used. A single value sets latitude and leaves
            // longitude at 0.
            float[] ends = HtmlUtils.parseFloats(inputValue, ',', 0);
            if (ends != null) {
                latitude = ends[0];
                if (ends.length == 2) {
                    longitude = ends[1];
                }
            }
        }

        float backDepth = 36;
        inputValue = elem.attributeValue("backdepth", true);
        if (inputValue != null) {
            backDepth = HtmlUtils.parseCssLength(inputValue);
        }

        inputValue = elem.attributeValue("foredepth", true);
        if (inputValue != null) {
            float dp = HtmlUtils.parseCssLength(inputValue);
            // A nonzero foredepth replaces backdepth with its negation. A zero foredepth leaves
            // backdepth as it is.
            if (dp != 0) {
                backDepth = -dp;
            }
        }

        float brightness = 1.0f;
        String brightnessVal = elem.attributeValue("brightness", true);
        String lightLevelVal = elem.attributeValue("lightlevel", true);
        String lightLevelVal2 = elem.attributeValue("lightlevel2", true);
        // Only these exact triples of attribute strings change brightness. Any other combination
        // stays at 1.0.
        if ("10000f".equalsIgnoreCase(brightnessVal) && "44000f".equalsIgnoreCase(lightLevelVal) && "24000f".equalsIgnoreCase(lightLevelVal2)) {
            brightness = 0.7f;
        } else if ("4000f".equalsIgnoreCase(brightnessVal) && "52000f".equalsIgnoreCase(lightLevelVal) && "14000f".equalsIgnoreCase(lightLevelVal2)) {
            brightness = 0.4f;
        }
        boolean notOrthProjection = "perspective".equalsIgnoreCase(elem.attributeValue("type", true));

        Color shapeColor = null;
        inputValue = elem.attributeValue("color", true);
        if (inputValue != null) {
            shapeColor = HtmlUtils.parseColor(inputValue);
        }

        // 0: wire frame, 1: default, 2: plastic, 3: metal
        int under = 1;
        inputValue = elem.attributeValue("render", true);
        if ("wireFrame".equalsIgnoreCase(inputValue)) {
            under = 0;
        } else {
            // Plastic or metal is chosen only when specularity is exactly "80000f". If it is not,
            // the render stays at 1.
            inputValue = elem.attributeValue("specularity", true);
            if ("80000f".equalsIgnoreCase(inputValue)) {
                inputValue = elem.attributeValue("metal", true);
                if ("t".equalsIgnoreCase(inputValue)) {
                    under = 3;
                } else {
                    under = 2;
                }
            }
        }

        // currentShape must be set before this call. Its existing 3-D row is passed so that the
        // new library replaces it.
        int threedRow = currentShape.getThreeDAttRow();
        // Light 1's z and the latitude are negated on the way in. Light 2 is passed as parsed.
        currentShape.setThreeDAttLib(AttributeChecker.createThreeDAttLib(
                shape.getSharedAttrLib(), threedRow, enableFlag, anlgle,
                offset / 100,
                new float[]{lightPostion1[0], lightPostion1[1], -lightPostion1[2]},
                lightPostion2,
                -latitude, longitude, backDepth,
                -1, brightness, notOrthProjection, shapeColor, under));
    }

    /**
     * The list shifts left after the first remove, so both calls together drop the two
     * neighbouring entries at index and index + 1. This needs at least index + 2 entries.
     */
    private void removePairAt(ArrayList points, int index) {
        points.remove(index);
        points.remove(index);
    }

    /**
     * Removes six consecutive entries starting at index.
     */
    private void removeThreeAt(ArrayList points, int index) {
        removePairAt(points, index);
        removePairAt(points, index);
        removePairAt(points, index);
    }

    private int applyBlipFill(Element elem, int row, int attr, Relationships rels) {
        boolean hasTile = false;
        Element tileElem = elem.element("tile");
        Element streach = elem.element("stretch");
        Element blip = elem.element("blip");
        // A missing rotWithShape defaults to 1, so the fill rotates with the shape.
        boolean rotateWithShap = NumberUtil2.parseInt(elem.attributeValue("rotWithShape"), 1) == 1;
        if (tileElem != null) {
            hasTile = true;
            // -1 marks an absent attribute. An explicit -1 is also skipped.
            float trunc = HtmlUtils.parseNumber(tileElem.attributeValue("tx"), -1);

            if (trunc != -1) {
                // Offsets are in EMUs, and 12700 EMUs make one point. For example, 25400 becomes
                // 2.
                trunc /= 12700;
                attr = FillPaintKit.setFillFloat(attLib, row, attr, trunc);
            }

            trunc = HtmlUtils.parseNumber(tileElem.attributeValue("ty"), -1);

            if (trunc != -1) {
                trunc /= 12700;
                attr = FillPaintKit.setFillFloatBeta(attLib, row, attr, trunc);
            }

            trunc = HtmlUtils.parseNumber(tileElem.attributeValue("sx"), -1);

            if (trunc != -1) {
                // Scales are in thousandths of a percent. For example, 100000 becomes 100.
                trunc /= 1000;
                attr = FillPaintKit.setFillFloatAlt(attLib, row, attr, trunc);
            }

            trunc = HtmlUtils.parseNumber(tileElem.attributeValue("sy"), -1);

            if (trunc != -1) {
                trunc /= 1000;
                attr = FillPaintKit.setFillFloatGamma(attLib, row, attr, trunc);
            }

            String inputValue = tileElem.attributeValue("flip");
            if (inputValue != null) {
                int data = -1;
                if ("none".equals(inputValue)) {
                    data = 0;
                } else if ("x".equals(inputValue)) {
                    data = 1;
                } else if ("y".equals(inputValue)) {
                    data = 2;
                } else if ("xy".equals(inputValue)) {
                    data = 3;
                }
                if (data != -1) {
                    attr = FillPaintKit.setFillIntAlt(attLib, row, attr, data);
                }
            }
            inputValue = tileElem.attributeValue("algn");
            if (inputValue != null) {
                int data = -1;
                if ("tl".equals(inputValue)) {
                    data = 0;
                } else if ("t".equals(inputValue)) {
                    data = 1;
                } else if ("tr".equals(inputValue)) {
                    data = 2;
                } else if ("l".equals(inputValue)) {
                    data = 3;
                } else if ("ctr".equals(inputValue)) {
                    data = 4;
                } else if ("r".equals(inputValue)) {
                    data = 5;
                } else if ("bl".equals(inputValue)) {
                    data = 6;
                } else if ("b".equals(inputValue)) {
                    data = 7;
                } else if ("br".equals(inputValue)) {
                    data = 8;
                }

                if (data != -1) {
                    attr = FillPaintKit.setFillIntValue(attLib, row, attr, data);
                }
            }
        }

        if (streach != null) {
            Element fillRect = streach.element("fillRect");
            if (fillRect != null) {
                // The int cast drops any fraction before the division. For example, 12345.9
                // becomes 12.345.
                float trunc = (int) HtmlUtils.parseNumber(fillRect.attributeValue("l"), -1);
                if (trunc != -1) {
                    trunc /= 1000;
                    attr = FillPaintKit.setFillFloatEpsilon(attLib, row, attr, trunc);
                }

                trunc = (int) HtmlUtils.parseNumber(fillRect.attributeValue("t"), -1);
                if (trunc != -1) {
                    trunc /= 1000;
                    attr = FillPaintKit.setFillFloatEta(attLib, row, attr, trunc);
                }

                trunc = (int) HtmlUtils.parseNumber(fillRect.attributeValue("r"), -1);
                if (trunc != -1) {
                    trunc /= 1000;
                    attr = FillPaintKit.setFillFloatZeta(attLib, row, attr, trunc);
                }

                trunc = (int) HtmlUtils.parseNumber(fillRect.attributeValue("b"), -1);
                if (trunc != -1) {
                    trunc /= 1000;
                    attr = FillPaintKit.setFillFloatDelta(attLib, row, attr, trunc);
                }
            }
            // a stretch element overrides tiling
            hasTile = false;
        }
        // This is written whenever the method runs, even when no image is found and -1 is
        // returned.
        attr = FillPaintKit.setFillInt(attLib, row, attr, 1);
        int trans = 0;
        String imagSrc = null;
        if (blip != null) {
            List<Element> children = blip.elements();
            if (children != null) {
                int count = children.size();
                for (int i = 0; i < count; i++) {
                    Element child = children.get(i);
                    // Only the last alphaModFix child counts.
                    if ("alphaModFix".equalsIgnoreCase(child.getName())) {
                        // alpha amount, stored as transparency percent
                        int ai = NumberUtil2.parseInt(child.attributeValue("amt"), 0);
                        // 100000 means fully opaque. Integer division truncates, so amt 60000
                        // gives 40 and amt 65500 gives 34.
                        trans = (100000 - ai) / 1000;
                    }
                }
            }
            String embedId = blip.attributeValue("embed");
            if (embedId != null && rels != null) {
                imagSrc = rels.getTargetById(embedId);
                if (imagSrc != null) {
                    String relsName = rels.getPartName();
                    // Separators are converted to '/' first so that lastIndexOf('/') below also
                    // finds them.
                    if (relsName.indexOf(File.separatorChar) != -1) {
                        relsName = relsName.replace(File.separatorChar, '/');
                    }
                    String target = imagSrc;
                    // resolve relative target against the part's folder
                    while (target.startsWith("../")) {
                        target = target.substring(3);
                        int a = relsName.lastIndexOf('/');
                        if (a != -1) {
                            relsName = relsName.substring(0, a);
                        }
                    }
                    imagSrc = relsName + "/" + target;
                    // Effects are read before the fill colour is computed, and both run only once
                    // the image path has been resolved.
                    parsePictureEffects(blip);
                    attr = computeFillColor(row, attr);
                }
            }
        }

        // No resolvable image means a -1 return. Values already written to attLib above remain in
        // the row.
        if (imagSrc != null) {
            Color gainColor = ColorUtil.DEFAULT_COLOR;
            if (hasTile) {
                attr = FillPaintKit.setFillIntEta(attLib, row, attr, 1);
                attr = FillPaintKit.setFileImageFill(
                        attLib, row, attr, 32,
                        "", imagSrc, rotateWithShap, trans);
            } else {
                attr = FillPaintKit.setImageFill(attLib, row, attr, imagSrc,
                        3, rotateWithShap, trans);
            }
            // This is set after the image fill, on the attr that the fill call returned.
            attr = attLib.setAttrValue(row, attr, -229, gainColor.getRGB());
            return attr;
        }
        return -1;
    }

    /**
     * Only the first child whose name ends in "Fill" is applied, and the scan stops there. The
     * object must be a SolidObject, or the cast throws.
     */
    private void applyFillChild(Element one, ShapeObject object, int row, Relationships rels) {
        Element element;
        List<Element> children = one.elements();
        if (children != null) {
            int count = children.size();
            for (int i = 0; i < count; i++) {
                element = children.get(i);
                if (element != null) {
                    String name = element.getName();
                    if (name != null) {
                        if (name.endsWith("Fill")) {
                            applyFillOrLine(element, (SolidObject) object, row, rels);
                            return;
                        }
                    }
                }
            }
        }
    }
}
