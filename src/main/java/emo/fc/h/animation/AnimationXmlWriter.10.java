package emo.fc.h.animation;

import emo.doors.DoorsSheet;
import emo.fc.html.HtmlUtils;
import emo.fc.image.CellAttrUtil;
import emo.commonkit.BitFlags;
import emo.graphics.objects.SolidObject;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.AnimationItem;
import java.util.Vector;

import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Writes slide animation timing as XML elements in namespace. Colors are written in
 * drawingNamespace.
 */
public class AnimationXmlWriter {
    /**
     * Running id for every cTn written. It is never reset here, so ids keep growing across calls.
     */
    private int nextId;
    /**
     * This field and durationMs are set for each click group in writeMainSequence.
     */
    private int delayOffset;
    private int durationMs;
    private PptExporter context;
    private DoorsSheet auxSheet;
    private DoorsSheet animationSheet;
    private Namespace namespace;
    private Namespace drawingNamespace;

    /**
     * Sets the filter attribute from effectType and the effect style. A style outside the listed
     * values, or an unlisted type, leaves the element without a filter. Types 13 and 17 ignore the
     * style.
     */
    private void applyFilter(AnimationInfo aInfo, Element effect, int effectType) {
        String value = null;
        int dir;
        switch (effectType) {
            case 1:
                dir = aInfo.getEffectStyle();
                if (dir == 0) {
                    effect.addAttribute("filter", "wipe(down)");
                } else if (dir == 1) {
                    effect.addAttribute("filter", "wipe(left)");
                } else if (dir == 2) {
                    effect.addAttribute("filter", "wipe(right)");
                } else if (dir == 3) {
                    effect.addAttribute("filter", "wipe(up)");
                }
                return;
            case 0:
                dir = aInfo.getEffectStyle();
                if (dir == 0) {
                    value = "blinds(horizontal)";
                } else if (dir == 1) {
                    value = "blinds(vertical)";
                } else {
                    return;
                }
                break;
            case 8:
                dir = aInfo.getEffectStyle();
                if (dir == 0) {
                    value = "wheel(1)";
                } else if (dir == 1) {
                    value = "wheel(2)";
                } else if (dir == 2) {
                    value = "wheel(3)";
                } else if (dir == 3) {
                    value = "wheel(4)";
                } else if (dir == 4) {
                    value = "wheel(8)";
                } else {
                    return;
                }
                break;
            case 9:
                dir = aInfo.getEffectStyle();
                if (dir == 0) {
                    value = "barn(inHorizontal)";
                } else if (dir == 1) {
                    value = "barn(outHorizontal)";
                } else if (dir == 2) {
                    value = "barn(inVertical)";
                } else if (dir == 3) {
                    value = "barn(outVertical)";
                } else {
                    return;
                }
                break;
            case 6:
                dir = aInfo.getEffectStyle();
                if (dir == 0) {
                    value = "strips(downLeft)";
                } else if (dir == 1) {
                    value = "strips(upLeft)";
                } else if (dir == 2) {
                    value = "strips(downRight)";
                } else if (dir == 3) {
                    value = "strips(upRight)";
                } else {
                    return;
                }
                break;
            case 10:
                dir = aInfo.getEffectStyle();
                if (dir == 0) {
                    value = "checkerboard(across)";
                } else if (dir == 1) {
                    value = "checkerboard(down)";
                } else {
                    return;
                }
                break;
            case 11:
                // This is the same wipe filter as type 1, but with the direction order reversed:
                // style 0 is up here and down there.
                dir = aInfo.getEffectStyle();
                if (dir == 0) {
                    effect.addAttribute("filter", "wipe(up)");
                } else if (dir == 1) {
                    effect.addAttribute("filter", "wipe(right)");
                } else if (dir == 2) {
                    effect.addAttribute("filter", "wipe(left)");
                } else if (dir == 3) {
                    effect.addAttribute("filter", "wipe(down)");
                }
                return;
            case 4:
                dir = aInfo.getEffectStyle();
                if (dir == 0) {
                    value = "box(in)";
                } else if (dir == 1) {
                    value = "box(out)";
                } else {
                    return;
                }
                break;
            case 15:
                dir = aInfo.getEffectStyle();
                if (dir == 0) {
                    value = "randombar(horizontal)";
                } else if (dir == 1) {
                    value = "randombar(vertical)";
                } else {
                    return;
                }
                break;
            case 18:
                dir = aInfo.getEffectStyle();
                if (dir == 0) {
                    value = "circle(in)";
                } else if (dir == 1) {
                    value = "circle(out)";
                } else {
                    return;
                }
                break;
            case 7:
                dir = aInfo.getEffectStyle();
                if (dir == 0) {
                    value = "diamond(in)";
                } else if (dir == 1) {
                    value = "diamond(out)";
                } else {
                    return;
                }
                break;
            case 13:
                value = "wedge";
                break;
            case 14:
                dir = aInfo.getEffectStyle();
                if (dir == 0) {
                    value = "plus(in)";
                } else if (dir == 1) {
                    value = "plus(out)";
                } else {
                    return;
                }
                break;
            case 17:
                value = "dissolve";
                break;
            case 25:
                // Only this type also writes prLst beside the filter.
                effect.addAttribute("filter", "wipe(right)");
                effect.addAttribute("prLst", "gradientSize: 0.1");
                return;
            case 20:
            case 34:
            case 46:
            case 22:
            case 24:
            case 30:
            case 45:
            case 19:
            case 47:
            case 21:
            case 38:
            case 33:
            case 23:
            case 31:
            case 40:
            case 37:
            case 28:
            case 26:
            case 36:
            case 41:
            case 50:
                value = "fade";
                break;
            case 35:
                effect.addAttribute("filter", "wipe(down)");
                return;

            default:
                return;
        }
        effect.addAttribute("filter", value);
    }

    /**
     * Group-level ids never count as shape level. Otherwise an effect is shape level only when its
     * paragraph index is -1.
     */
    private boolean isShapeLevel(AnimationInfo aInfo, String id) {
        int level;
        boolean isGroupLevel = context.objectWriter.isGroupLevel(id);
        if (isGroupLevel) {
            return false;
        }
        level = aInfo.getParagraphIndex();
        return level == -1;
    }

    /**
     * Works like applyFilter but with its own type numbering. Blinds is 0 in both, while box is 3
     * here and 4 there. Only here does type 10 map to slide filters. Exceptions are printed and
     * swallowed, which leaves the element without a filter.
     */
    private void applyLegacyFilter(AnimationInfo aInfo, Element effect, int effectType) {
        try {
            String value = null;
            int dir;
            switch (effectType) {
                case 1:
                    dir = aInfo.getEffectStyle();
                    if (dir == 0) {
                        effect.addAttribute("filter", "wipe(down)");
                        return;
                    } else if (dir == 1) {
                        value = "wipe(left)";
                    } else if (dir == 2) {
                        value = "wipe(right)";
                    } else if (dir == 3) {
                        value = "wipe(up)";
                    } else {
                        return;
                    }
                    break;
                case 0:
                    dir = aInfo.getEffectStyle();
                    if (dir == 0) {
                        value = "blinds(horizontal)";
                    } else if (dir == 1) {
                        value = "blinds(vertical)";
                    } else {
                        return;
                    }
                    break;
                case 7:
                    dir = aInfo.getEffectStyle();
                    if (dir == 0) {
                        value = "wheel(1)";
                    } else if (dir == 1) {
                        value = "wheel(2)";
                    } else if (dir == 2) {
                        value = "wheel(3)";
                    } else if (dir == 3) {
                        value = "wheel(4)";
                    } else if (dir == 4) {
                        value = "wheel(8)";
                    } else {
                        return;
                    }
                    break;
                case 8:
                    dir = aInfo.getEffectStyle();
                    if (dir == 0) {
                        value = "barn(inHorizontal)";
                    } else if (dir == 1) {
                        value = "barn(outHorizontal)";
                    } else if (dir == 2) {
                        value = "barn(inVertical)";
                    } else if (dir == 3) {
                        value = "barn(outVertical)";
                    } else {
                        return;
                    }
                    break;
                case 5:
                    dir = aInfo.getEffectStyle();
                    if (dir == 0) {
                        value = "strips(downLeft)";
                    } else if (dir == 1) {
                        value = "strips(upLeft)";
                    } else if (dir == 2) {
                        value = "strips(downRight)";
                    } else if (dir == 3) {
                        value = "strips(upRight)";
                    } else {
                        return;
                    }
                    break;
                case 9:
                    dir = aInfo.getEffectStyle();
                    if (dir == 0) {
                        value = "checkerboard(across)";
                    } else if (dir == 1) {
                        value = "checkerboard(down)";
                    } else {
                        return;
                    }
                    break;
                case 3:
                    dir = aInfo.getEffectStyle();
                    if (dir == 0) {
                        value = "box(in)";
                    } else if (dir == 1) {
                        value = "box(out)";
                    } else {
                        return;
                    }
                    break;
                case 13:
                    dir = aInfo.getEffectStyle();
                    if (dir == 0) {
                        value = "plus(in)";
                    } else if (dir == 1) {
                        value = "plus(out)";
                    } else {
                        return;
                    }
                    break;
                case 14:
                    dir = aInfo.getEffectStyle();
                    if (dir == 0) {
                        value = "randombar(horizontal)";
                    } else if (dir == 1) {
                        value = "randombar(vertical)";
                    } else {
                        return;
                    }
                    break;
                case 10:
                    dir = aInfo.getEffectStyle();
                    if (dir == 0) {
                        value = "slide(fromBottom)";
                    } else if (dir == 1) {
                        value = "slide(fromLeft)";
                    } else if (dir == 2) {
                        value = "slide(fromRight)";
                    } else if (dir == 3) {
                        value = "slide(fromTop)";
                    } else {
                        return;
                    }
                    break;
                case 18:
                    dir = aInfo.getEffectStyle();
                    if (dir == 0) {
                        value = "circle(in)";
                    } else if (dir == 1) {
                        value = "circle(out)";
                    } else {
                        return;
                    }
                    break;
                case 6:
                    dir = aInfo.getEffectStyle();
                    if (dir == 0) {
                        value = "diamond(in)";
                    } else if (dir == 1) {
                        value = "diamond(out)";
                    } else {
                        return;
                    }
                    break;
                case 12:
                    value = "wedge";
                    break;
                case 16:
                    value = "dissolve";
                    break;
                case 20:
                case 34:
                case 46:
                case 22:
                case 24:
                case 30:
                case 45:
                case 19:
                case 21:
                case 38:
                case 33:
                case 31:
                case 40:
                case 37:
                case 28:
                case 26:
                case 36:
                case 41:
                case 50:
                case 27:
                case 48:
                case 25:
                    value = "fade";
                    break;
                case 35:
                    effect.addAttribute("filter", "wipe(down)");
                    return;
                default:
                    return;
            }
            effect.addAttribute("filter", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only effect type 1 is restricted. Indices 4, 6, 7, 28 and 30 of that type are reported
     * unsupported, and every other type and index passes.
     */
    private boolean isSupportedEffect(AnimationInfo aInfo) {
        if (aInfo.getEffectType() != 1) {
            return true;
        }
        int effectIndex = aInfo.getEffectIndex();
        if (effectIndex == 4) {
            return false;
        } else if (effectIndex == 6) {
            return false;
        } else if (effectIndex == 7) {
            return false;
        } else if (effectIndex == 28) {
            return false;
        } else if (effectIndex == 30) {
            return false;
        }
        return true;
    }


    /**
     * Adds one color child to effect, either schemeClr with a scheme name or srgbClr with a hex
     * value. An index of -1, or of 8 and above, takes the explicit color.
     */
    private void addEmphColor(Element effect, AnimationInfo aInfo) {
        Element color;
        int colorIdx = aInfo.getEmphColorIndex();
        String colorName;
        // indices 0..7 refer to theme colors, everything else is an explicit RGB value
        if (colorIdx > -1 && colorIdx < 8) {
            color = effect.addElement(new QName("schemeClr", drawingNamespace));
            colorName = context.getSchemeColorName(colorIdx);
        } else {
            color = effect.addElement(new QName("srgbClr", drawingNamespace));
            colorName = CellAttrUtil.toHexColor(aInfo.getEmphColor());
        }
        color.addAttribute("val", colorName);
    }


    /**
     * A size index of -1 means a custom factor, written scaled by 100000, so 1.5 becomes "150000".
     * Indices 0 to 3 use the same scale, so 25000 is a quarter. Any other index writes nothing.
     */
    private void addEmphScale(Element effect, String boxName, AnimationInfo aInfo) {
        int customSize = aInfo.getEmphScaleSize();
        String size = null;
        if (customSize != -1) {
            if (customSize == 0) {
                size = "25000";
            } else if (customSize == 1) {
                size = "50000";
            } else if (customSize == 2) {
                size = "150000";
            } else if (customSize == 3) {
                size = "400000";
            } else {
                return;
            }
        } else {
            float scaleValue = aInfo.getEmphScaleCustomSize() * 100000f;
            // The cast truncates rather than rounds.
            size = Integer.toString((int) scaleValue);
        }
        effect.addAttribute(boxName, size);
    }


    /**
     * Writes one cTn for the effect at startIdx. For paragraph-level effects it also writes the
     * pars of the following effects that start with it. Exceptions are printed and swallowed, so a
     * partly filled cTn may stay under parentNode.
     */
    private void writeEffectNode(Element parentNode, AnimationInfo aInfo,
                                 String shapeId, boolean isShapeLevel, AnimationItem aItem,
                                 Vector<AnimationInfo> vInfo, int endIdx, int startIdx) {
        try {
            Element cTn = parentNode.addElement(new QName("cTn", namespace));
            // The id is read from the shared counter, then the counter is incremented, so every
            // node this writer emits gets a distinct id.
            cTn.addAttribute("id", Integer.toString(nextId++));
            cTn.addAttribute("fill", "hold");
            // Only these combinations are marked clickPar. Type 0 below index 12 and type 1 index
            // 28 get no nodeType.
            if (aInfo.getEffectType() == 0 && aInfo.getEffectIndex() >= 12
                    || aInfo.getEffectType() == 1 && aInfo.getEffectIndex() != 28
                    || aInfo.getEffectType() == 2) {
                cTn.addAttribute("nodeType", "clickPar");
            }
            Element stCondLst = cTn.addElement(new QName("stCondLst", namespace));
            Element cond = stCondLst.addElement(new QName("cond", namespace));
            // Only the first shape-level effect starts at once. Every other node waits with an
            // indefinite delay until it is triggered.
            cond.addAttribute("delay", (isShapeLevel && startIdx == 0) ? "0" : "indefinite");

            int stCond = aInfo.getStartCondition();
            // For the first paragraph-level effect with start condition 1 or 2, a second condition
            // starts it on the begin event of time node 2.
            if (!isShapeLevel && startIdx == 0 && (stCond == 1 || stCond == 2)) {
                cond = stCondLst.addElement(new QName("cond", namespace));
                cond.addAttribute("evt", "onBegin");
                cond.addAttribute("delay", "0");
                Element tn = cond.addElement(new QName("tn", namespace));
                tn.addAttribute("val", "2");
            }

            Element childTnLst = cTn.addElement(new QName("childTnLst", namespace));
            writeEffectPar(childTnLst, aInfo, shapeId, isShapeLevel, aItem, vInfo, endIdx, startIdx);

            if (!isShapeLevel) {
                SolidObject shape;
                String id;
                // following effects that start together with this one share its time node
                for (int i = startIdx + 1; i < endIdx; i++) {
                    // Every shape looked up here must be a SolidObject, or the cast fails and the
                    // rest of this node is abandoned.
                    shape = (SolidObject) auxSheet.getAuxSheet().getCellObject(49, aItem.getShapeID(i));
                    id = context.objectWriter.getShapeId(shape.getColumnNumber());
                    if (HtmlUtils.isNotEmpty(id)) {
                        AnimationInfo aInfo1 = vInfo.get(i);
                        int stCondition = aInfo1.getStartCondition();
                        if (stCondition == 0) {
                            break;
                        } else if (stCondition == 1) {
                            continue;
                        } else if (stCondition == 2) {
                            writeEffectPar(childTnLst, aInfo1, id, isShapeLevel, aItem, vInfo, endIdx, i);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Effect duration in milliseconds, depending on speed and effect kind.
    private String getDurationValue(final AnimationInfo aInfo) {
        // Speeds 0 to 4 each pick a table of milliseconds. At speeds 1 to 4 every entry is the
        // speed 0 value times 0.6, 0.4, 0.2 and 0.1. The default row is 5000, 3000, 2000, 1000,
        // 500. Type 0 index 35 gives 1450, 870, 580, 290, 145.
        int defaultDuration;
        int effectType = aInfo.getEffectType();
        int effectIndex = aInfo.getEffectIndex();
        float duration = aInfo.getSpeed();
        if (duration == 0) {
            if (effectType == 0 && effectIndex == 34) {
                return Integer.toString(500);
            } else if (effectType == 0 && effectIndex == 35) {
                return Integer.toString(1450);
            } else if (effectType == 0 && effectIndex == 36) {
                return Integer.toString(1925);
            } else if (effectType == 0 && effectIndex == 38) {
                return Integer.toString(4000);
            } else if (effectType == 0 && effectIndex == 39) {
                return Integer.toString(3000);
            } else if (effectType == 0 && effectIndex == 42) {
                return Integer.toString(2275);
            } else if (effectType == 1
                    && (effectIndex == 13 || effectIndex == 24 || effectIndex == 25 || effectIndex == 27)) {
                return Integer.toString(2500);
            } else if (effectType == 1 && effectIndex == 23) {
                return Integer.toString(500);
            } else if (effectType == 1 && effectIndex == 26) {
                return Integer.toString(4750);
            } else {
                defaultDuration = 5000;
            }
        } else if (duration == 1) {
            if (effectType == 0 && effectIndex == 34) {
                return Integer.toString(300);
            } else if (effectType == 0 && effectIndex == 35) {
                return Integer.toString(870);
            } else if (effectType == 0 && effectIndex == 36) {
                return Integer.toString(1155);
            } else if (effectType == 0 && effectIndex == 38) {
                return Integer.toString(2400);
            } else if (effectType == 0 && effectIndex == 39) {
                return Integer.toString(1800);
            } else if (effectType == 0 && effectIndex == 42) {
                return Integer.toString(1365);
            } else if (effectType == 1
                    && (effectIndex == 13 || effectIndex == 24 || effectIndex == 25 || effectIndex == 27)) {
                return Integer.toString(1500);
            } else if (effectType == 1 && effectIndex == 23) {
                return Integer.toString(300);
            } else if (effectType == 1 && effectIndex == 26) {
                return Integer.toString(2850);
            } else {
                defaultDuration = 3000;
            }
        } else if (duration == 2) {
            if (effectType == 0 && effectIndex == 34) {
                return Integer.toString(200);
            } else if (effectType == 0 && effectIndex == 35) {
                return Integer.toString(580);
            } else if (effectType == 0 && effectIndex == 36) {
                return Integer.toString(770);
            } else if (effectType == 0 && effectIndex == 38) {
                return Integer.toString(1600);
            } else if (effectType == 0 && effectIndex == 39) {
                return Integer.toString(1200);
            } else if (effectType == 0 && effectIndex == 42) {
                return Integer.toString(910);
            } else if (effectType == 1
                    && (effectIndex == 13 || effectIndex == 24 || effectIndex == 25 || effectIndex == 27)) {
                return Integer.toString(1000);
            } else if (effectType == 1 && effectIndex == 23) {
                return Integer.toString(200);
            } else if (effectType == 1 && effectIndex == 26) {
                return Integer.toString(1900);
            } else {
                defaultDuration = 2000;
            }
        } else if (duration == 3) {
            if (effectType == 0 && effectIndex == 34) {
                return Integer.toString(100);
            } else if (effectType == 0 && effectIndex == 35) {
                return Integer.toString(290);
            } else if (effectType == 0 && effectIndex == 36) {
                return Integer.toString(385);
            } else if (effectType == 0 && effectIndex == 38) {
                return Integer.toString(800);
            } else if (effectType == 0 && effectIndex == 39) {
                return Integer.toString(600);
            } else if (effectType == 0 && effectIndex == 42) {
                return Integer.toString(455);
            } else if (effectType == 1
                    && (effectIndex == 13 || effectIndex == 24 || effectIndex == 25 || effectIndex == 27)) {
                return Integer.toString(500);
            } else if (effectType == 1 && effectIndex == 23) {
                return Integer.toString(100);
            } else if (effectType == 1 && effectIndex == 26) {
                return Integer.toString(950);
            } else {
                defaultDuration = 1000;
            }
        } else if (duration == 4) {
            if (effectType == 0 && effectIndex == 34) {
                return Integer.toString(50);
            } else if (effectType == 0 && effectIndex == 35) {
                return Integer.toString(145);
            } else if (effectType == 0 && effectIndex == 36) {
                return Integer.toString(193);
            } else if (effectType == 0 && effectIndex == 38) {
                return Integer.toString(400);
            } else if (effectType == 0 && effectIndex == 39) {
                return Integer.toString(300);
            } else if (effectType == 0 && effectIndex == 42) {
                return Integer.toString(227);
            } else if (effectType == 1
                    && (effectIndex == 13 || effectIndex == 24 || effectIndex == 25 || effectIndex == 27)) {
                return Integer.toString(250);
            } else if (effectType == 1 && effectIndex == 23) {
                return Integer.toString(50);
            } else if (effectType == 1 && effectIndex == 26) {
                return Integer.toString(475);
            } else {
                defaultDuration = 500;
            }
        } else if (duration == 5 || duration == 6) {
            // Speeds 5 and 6 have no fixed length.
            return "indefinite";
        } else if (duration == -1) {
            // Speed -1 uses the item's own time span in seconds, so a start of 0.5 and an end of
            // 2.5 give "2000".
            return Integer.toString((int) ((aInfo.getEndTime() - aInfo.getStartTime()) * 1000f));
        } else {
            // Any other speed, including a fractional one, yields null, so callers must handle a
            // missing duration.
            return null;
        }
        return Integer.toString(defaultDuration);
    }

    /**
     * Writes the main click sequence for the first count shapes of aItem into parent. Returns how
     * many of them had a shape id.
     */
    private int writeMainSequence(Element parent, AnimationItem aItem, Vector<AnimationInfo> vInfo, int count) {
        int addedCount = 0;
        try {
            Element seq = parent.addElement(new QName("seq", namespace));
            seq.addAttribute("concurrent", "1");
            seq.addAttribute("nextAc", "seek");
            Element cTn = seq.addElement(new QName("cTn", namespace));
            cTn.addAttribute("id", Integer.toString(nextId++));
            cTn.addAttribute("dur", "indefinite");
            cTn.addAttribute("nodeType", "mainSeq");
            Element childTnLst = cTn.addElement(new QName("childTnLst", namespace));
            AnimationInfo aInfo;
            SolidObject sObj;
            String id;

            Vector<AnimationInfo> emfAInfo = new Vector<AnimationInfo>();
            Vector<String> emfId = new Vector<String>();

            addedCount = 0;
            for (int i = 0; i < count; i++) {
                sObj = (SolidObject) auxSheet.getAuxSheet().getCellObject(49,
                        aItem.getShapeID(i));
                id = context.objectWriter.getShapeId(sObj.getColumnNumber());
                if (HtmlUtils.isNotEmpty(id)) {
                    aInfo = vInfo.get(i);

                    int startCond = aInfo.getStartCondition();
                    // A new par is opened for the first effect and for every condition 0 effect.
                    // The effects that follow are attached by writeEffectNode, so this test and
                    // the loop there must agree on which conditions start a group.
                    if (startCond == 0 || i == 0) {

                        float d = BitFlags.getEffectTime(aInfo);
                        if (d < 0) {
                            d = aInfo.getEndTime();
                        }

                        // Both fields are reset once per group, before it is written, not once per
                        // effect. The effect time is in seconds, so 1.5 becomes 1500 ms. A
                        // negative effect time falls back to the end time.
                        delayOffset = 0;
                        durationMs = (int) (d * 1000f);

                        Element par = childTnLst.addElement(new QName("par", namespace));
                        // Passing count as endIdx lets writeEffectNode look ahead through the
                        // remaining effects of the item.
                        writeEffectNode(par, aInfo, id, false, aItem, vInfo, count, i);
                    }
                    if (aInfo.getEffectType() == 4) {
                        emfAInfo.add(aInfo);
                        emfId.add(id);
                    }
                    addedCount++;
                }
            }

            // These lists are added after cTn, so the seq keeps the element order cTn,
            // prevCondLst, nextCondLst.
            Element prevCondLst = seq.addElement(new QName("prevCondLst", namespace));
            Element cond = prevCondLst.addElement(new QName("cond", namespace));
            cond.addAttribute("evt", "onPrev");
            cond.addAttribute("delay", "0");
            Element tgtEl = cond.addElement(new QName("tgtEl", namespace));
            tgtEl.addElement(new QName("sldTgt", namespace));
            Element nextCondLst = seq.addElement(new QName("nextCondLst", namespace));
            cond = nextCondLst.addElement(new QName("cond", namespace));
            cond.addAttribute("evt", "onNext");
            cond.addAttribute("delay", "0");
            tgtEl = cond.addElement(new QName("tgtEl", namespace));
            tgtEl.addElement(new QName("sldTgt", namespace));

            // Media nodes go into parent after the seq element, one for each collected type 4
            // effect, in the order they were found.
            int size = emfId.size();
            for (int i = 0; i < size; i++) {
                addMediaNode(parent, emfAInfo.elementAt(i), emfId.elementAt(i));
            }

            // addedCount counts shapes that have an id, not pars written. When it is zero, the seq
            // is removed from parent and no main sequence is left. After an exception, the count
            // reached so far is returned and any partial XML stays in the tree.
            if (addedCount == 0) {
                seq.detach();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addedCount;
    }


    /**
     * At each speed the shape-level delay is nine times the paragraph-level one, for example 4500
     * against 500 at speed 0. Speeds outside 0 to 4 give 900 at both levels.
     */
    private String getDelayValue(final AnimationInfo aInfo, final boolean isShapeLevel) {
        String delay = null;
        int defaultDelay = 900;
        float temp = aInfo.getSpeed();
        if (temp == 1) {
            delay = isShapeLevel ? "2700" : "300";
        } else if (temp == 0) {
            delay = isShapeLevel ? "4500" : "500";
        } else if (temp == 2) {
            delay = isShapeLevel ? "1800" : "200";
        } else if (temp == 4) {
            delay = isShapeLevel ? "450" : "50";
        } else if (temp == 3) {
            delay = isShapeLevel ? "900" : "100";
        } else {
            delay = Integer.toString(defaultDelay);
        }

        return delay;
    }

}
