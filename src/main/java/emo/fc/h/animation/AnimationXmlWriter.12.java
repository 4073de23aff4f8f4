package emo.fc.h.animation;

import emo.pg.model.shape.AnimationInfo;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Builds the timing XML for one shape's animation from an AnimationInfo. Speed 0 to 4 selects
 * fixed tables in several helpers; other speeds fall back to defaults or to the effect's own start
 * and end times.
 */
public class AnimationXmlWriter {
    private Namespace namespace;

    /**
     * Maps speed 0 to 4 and effect 1 to 7 to a preset id string. Any other speed or effect returns
     * the empty string. Speed is a float compared exactly, so only whole values match. Effect 4
     * returns the same id whatever isStart is. Effect 7 returns exactly what getSpeedCode returns
     * at each speed, so the two tables must change together.
     */
    private String getPresetId(AnimationInfo info, int effect, boolean isStart) {
        String id = "";
        float speed = info.getSpeed();

        if (speed == 0) {
            switch (effect) {
                case 1: {
                    id = isStart ? "4555" : "0";
                    break;
                }
                case 2: {
                    id = isStart ? "445" : "4555";
                    break;
                }
                case 3: {
                    id = isStart ? "1660" : "0";
                    break;
                }
                case 4: {
                    id = "1660";
                    break;
                }
                case 5: {
                    id = isStart ? "830" : "3310";
                    break;
                }
                case 6: {
                    id = isStart ? "410" : "4140";
                    break;
                }
                case 7: {
                    id = isStart ? "450" : "4550";
                    break;
                }
            }
        } else if (speed == 1) {
            switch (effect) {
                case 1: {
                    id = isStart ? "2733" : "0";
                    break;
                }
                case 2: {
                    id = isStart ? "267" : "2733";
                    break;
                }
                case 3: {
                    id = isStart ? "996" : "0";
                    break;
                }
                case 4: {
                    id = "996";
                    break;
                }
                case 5: {
                    id = isStart ? "498" : "1986";
                    break;
                }
                case 6: {
                    id = isStart ? "246" : "2484";
                    break;
                }
                case 7: {
                    id = isStart ? "270" : "2730";
                    break;
                }
            }
        } else if (speed == 2) {
            switch (effect) {
                case 1: {
                    id = isStart ? "1822" : "0";
                    break;
                }
                case 2: {
                    id = isStart ? "178" : "1822";
                    break;
                }
                case 3: {
                    id = isStart ? "664" : "0";
                    break;
                }
                case 4: {
                    id = "664";
                    break;
                }
                case 5: {
                    id = isStart ? "332" : "1324";
                    break;
                }
                case 6: {
                    id = isStart ? "164" : "1656";
                    break;
                }
                case 7: {
                    id = isStart ? "180" : "1820";
                    break;
                }
            }
        } else if (speed == 3) {
            switch (effect) {
                case 1: {
                    id = isStart ? "911" : "0";
                    break;
                }
                case 2: {
                    id = isStart ? "89" : "911";
                    break;
                }
                case 3: {
                    id = isStart ? "332" : "0";
                    break;
                }
                case 4: {
                    id = "332";
                    break;
                }
                case 5: {
                    id = isStart ? "166" : "662";
                    break;
                }
                case 6: {
                    id = isStart ? "82" : "828";
                    break;
                }
                case 7: {
                    id = isStart ? "90" : "910";
                    break;
                }
            }
        } else if (speed == 4) {
            switch (effect) {
                case 1: {
                    id = isStart ? "455" : "0";
                    break;
                }
                case 2: {
                    id = isStart ? "45" : "455";
                    break;
                }
                case 3: {
                    id = isStart ? "166" : "0";
                    break;
                }
                case 4: {
                    id = "166";
                    break;
                }
                case 5: {
                    id = isStart ? "83" : "331";
                    break;
                }
                case 6: {
                    id = isStart ? "41" : "414";
                    break;
                }
                case 7: {
                    id = isStart ? "45" : "455";
                    break;
                }
            }
        }
        return id;
    }

    /**
     * Sets accel or decel on the timing node for selected effect types and indexes. In these
     * attributes, 100000 means the whole duration and 50000 means half of it. Types 0 and 2 set at
     * most one attribute. Type 3 can set both when calm start and calm end are both on. Other
     * types set none. Any exception is printed and the node keeps whatever was already added.
     */
    private void addAccelDecel(Element cTn0, AnimationInfo info) {
        try {
            int type = info.getEffectType();
            if (type == 0) {
                int route = info.getEffectIndex();
                // Indexes 40, 42 and 50 appear under both type 0 and type 2 but get different
                // attributes, so each list must stay tied to its own type.
                if (route == 24 || route == 31) {
                    cTn0.addAttribute("decel", "100000");
                } else if (route == 40 || route == 48 || route == 50) {
                    cTn0.addAttribute("accel", "100000");
                } else if (route == 42 || route == 46) {
                    cTn0.addAttribute("accel", "50000");
                }
            } else if (type == 2) {
                int route = info.getEffectIndex();
                if (route == 25 || route == 28) {
                    cTn0.addAttribute("accel", "100000");
                } else if (route == 40 || route == 47 || route == 50) {
                    cTn0.addAttribute("decel", "100000");
                } else if (route == 42) {
                    cTn0.addAttribute("accel", "50000");
                } else if (route == 45) {
                    cTn0.addAttribute("decel", "50000");
                }
            } else if (type == 3) {
                if (info.getCalmStart()) {
                    cTn0.addAttribute("accel", String.valueOf(50000));
                }
                if (info.getCalmEnd()) {
                    cTn0.addAttribute("decel", String.valueOf(50000));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first or second duration string for speed 0 to 4. Any other speed gives "450",
     * the same as speed 0 with flag set.
     */
    private String getSpeedCode(AnimationInfo info, boolean flag) {
        String code = "450";
        float speed = info.getSpeed();
        if (speed == 0) {
            code = flag ? "450" : "4550";
        } else if (speed == 1) {
            code = flag ? "270" : "2730";
        } else if (speed == 2) {
            code = flag ? "180" : "1820";
        } else if (speed == 3) {
            code = flag ? "90" : "910";
        } else if (speed == 4) {
            code = flag ? "45" : "455";
        }
        return code;
    }

    /**
     * Always adds a childTnLst in the writer's namespace, then lets one writer fill it by effect
     * type. Types outside 0 to 4 leave it empty. An exception from a writer is printed, and any
     * children written before it stay in the output.
     */
    private void writeEffectNode2(Element element, AnimationInfo info, String id) {
        try {
            Element childTnLst = element.addElement(new QName("childTnLst", namespace));
            int effectType = info.getEffectType();
            if (effectType == 0) {
                writeEntranceEffect(childTnLst, info, id);
            } else if (effectType == 1) {
                writeEffectBehaviors(childTnLst, info, id);
            } else if (effectType == 2) {
                writeEffectBehaviors2(childTnLst, info, id);
            } else if (effectType == 3) {
                addMotionPath(childTnLst, info, id);
            } else if (effectType == 4) {
                addPlayCommand(childTnLst, info, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a duration in milliseconds for speed 0 to 4. The false value is always 1.5 times the
     * true value, for example 1200 against 1800 at speed 1. Any other speed gives "400".
     */
    private String getDurationMillis(AnimationInfo info, boolean direction) {
        String ret = "400";
        float speed = info.getSpeed();
        if (speed == 0) {
            ret = direction ? "2000" : "3000";
        } else if (speed == 1) {
            ret = direction ? "1200" : "1800";
        } else if (speed == 2) {
            ret = direction ? "800" : "1200";
        } else if (speed == 3) {
            ret = direction ? "400" : "600";
        } else if (speed == 4) {
            ret = direction ? "200" : "300";
        }
        return ret;
    }

    /**
     * Writes the emphasis behaviors for one effect into the given list. Children appear in call
     * order, so reordering the calls changes the XML. Unknown indexes write nothing.
     */
    private void writeEffectBehaviors(Element element, AnimationInfo info, String id) {
        try {
            int effectIndex = info.getEffectIndex();
            switch (effectIndex) {
                // Case 0 breaks instead of returning, so it writes only the closing color
                // animation after the switch.
                case 0:
                    break;
                case 1:
                    writeEmphasisAnim(element, effectIndex, info, id, 1);
                    for (int i = 1; i < 3; i++) {
                        writeEmphasisSet(element, effectIndex, info, id, i);
                    }
                    return;
                case 2:
                    writeEmphasisAnim(element, effectIndex, info, id, 1);
                    writeEmphasisSet(element, effectIndex, info, id, 1);
                    return;
                // Case 22 writes two anims and a set, then falls into case 3 and also gets one
                // scale animation.
                case 22:
                    for (int i = 1; i < 3; i++) {
                        writeEmphasisAnim(element, effectIndex, info, id, i);
                    }
                    writeEmphasisSet(element, effectIndex, info, id, 1);
                    // falls through
                case 3:
                case 18:
                case 29:
                    writeEmphasisAnimScale(element, effectIndex, info, id, 1);
                    return;
                case 4:
                case 20:
                case 28:
                    writeEmphasisSet(element, effectIndex, info, id, 1);
                    return;
                case 5:
                    writeEmphasisAnim(element, effectIndex, info, id, 1);
                    return;
                case 6:
                    for (int i = 1; i < 4; i++) {
                        writeEmphasisSet(element, effectIndex, info, id, i);
                    }
                    return;
                case 7:
                    writeEmphasisSet(element, effectIndex, info, id, 1);
                    writeEmphasisAnimEffect(element, effectIndex, info, id);
                    return;
                // Case 25 writes a color and two scale animations, then falls into case 8 and also
                // gets one rotation.
                case 25:
                    writeEmphasisAnimColor(element, effectIndex, info, id, 1);
                    for (int i = 1; i < 3; i++) {
                        writeEmphasisAnimScale(element, effectIndex, info, id, i);
                    }
                    // falls through
                case 8:
                    writeEmphasisAnimRotation(element, effectIndex, info, id, 1);
                    return;
                case 9:
                case 10:
                case 11:
                case 12:
                case 15:
                case 19:
                    for (int i = 1; i < 4; i++) {
                        writeEmphasisAnim(element, effectIndex, info, id, i);
                    }
                    writeEmphasisSet(element, effectIndex, info, id, 1);
                    return;
                case 13:
                case 21:
                    for (int i = 1; i < 4; i++) {
                        writeEmphasisSet(element, effectIndex, info, id, i);
                    }
                    return;
                case 14:
                    for (int i = 1; i < 3; i++) {
                        writeEmphasisAnim(element, effectIndex, info, id, i);
                    }
                    for (int i = 1; i < 3; i++) {
                        writeEmphasisSet(element, effectIndex, info, id, i);
                    }
                    // Cases 14 and 16 break instead of returning, so both also get the closing
                    // color animation.
                    break;
                case 16:
                    writeEmphasisAnimEffect(element, effectIndex, info, id);
                    break;
                case 17:
                case 24:
                    for (int i = 1; i < 3; i++) {
                        writeEmphasisAnim(element, effectIndex, info, id, i);
                    }
                    for (int i = 1; i < 3; i++) {
                        writeEmphasisSet(element, effectIndex, info, id, i);
                    }
                    return;
                case 23:
                    for (int i = 1; i < 3; i++) {
                        writeEmphasisAnim(element, effectIndex, info, id, i);
                    }
                    for (int i = 1; i < 3; i++) {
                        writeEmphasisSet(element, effectIndex, info, id, i);
                    }
                    for (int i = 1; i < 6; i++) {
                        writeEmphasisAnimRotation(element, effectIndex, info, id, i);
                    }
                    return;
                case 26:
                    for (int i = 1; i < 3; i++) {
                        writeEmphasisAnim(element, effectIndex, info, id, i);
                    }
                    for (int i = 1; i < 3; i++) {
                        writeEmphasisSet(element, effectIndex, info, id, i);
                    }
                    for (int i = 1; i < 4; i++) {
                        writeEmphasisAnimColor(element, effectIndex, info, id, i);
                    }
                    return;
                case 27:
                    writeMotionPath(element, effectIndex, info, id);
                    for (int i = 1; i < 5; i++) {
                        writeEmphasisAnimRotation(element, effectIndex, info, id, i);
                    }
                    return;
                case 30:
                    for (int i = 1; i < 5; i++) {
                        writeEmphasisSet(element, effectIndex, info, id, i);
                    }
                    return;
                default:
                    return;
            }
            // effects that break out of the switch end with this behavior
            writeEmphasisAnimColor(element, effectIndex, info, id, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only effects 14, 16 and 26 get a delay; every other effect returns the empty string at every
     * speed. At each fixed speed, the value for 14 and 16 is ten times the value for 26.
     */
    private String getDelayMillis(AnimationInfo info) {
        int effect = info.getEffectIndex();
        String ret = "";
        float speed = info.getSpeed();
        if (speed == 0) {
            if (effect == 14 || effect == 16) {
                ret = "2500";
            } else if (effect == 26) {
                ret = "250";
            }
        } else if (speed == 1) {
            if (effect == 14 || effect == 16) {
                ret = "1500";
            } else if (effect == 26) {
                ret = "150";
            }
        } else if (speed == 2) {
            if (effect == 14 || effect == 16) {
                ret = "1000";
            } else if (effect == 26) {
                ret = "100";
            }
        } else if (speed == 3) {
            if (effect == 14 || effect == 16) {
                ret = "500";
            } else if (effect == 26) {
                ret = "50";
            }
        } else if (speed == 4) {
            if (effect == 14 || effect == 16) {
                ret = "250";
            } else if (effect == 26) {
                ret = "25";
            }
        } else {
            // Any speed outside 0 to 4, including -1, derives the delay from the effect's own
            // length in seconds. The cast truncates. For example, a length of 3.0 gives "1500" for
            // effects 14 and 16 and "150" for effect 26; a length of 1.25 gives "62" for effect
            // 26.
            float duration = info.getEndTime() - info.getStartTime();
            if (effect == 14 || effect == 16) {
                ret = Integer.toString((int) (duration * 500));
            } else if (effect == 26) {
                ret = Integer.toString((int) (duration * 50));
            }
        }
        return ret;

    }

    /**
     * Writes the entrance behaviors for one effect. Children appear in call order. An exception is
     * printed, and the elements already added remain.
     */
    private void writeEntranceEffect(Element element, AnimationInfo info, String id) {
        try {
            int effectIndex = info.getEffectIndex();
            // The visibility set is always written first, for every effect index, including
            // unknown ones. Effects 2 and 12 stop after it.
            writeVisibilitySet(element, effectIndex, info, id);
            if (effectIndex == 2 || effectIndex == 12) {
                return;
            }
            switch (effectIndex) {
                // These indexes add nothing inside the switch. After the break they get only the
                // visibility set and the closing transition.
                case 0:
                case 1:
                case 4:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 13:
                case 14:
                case 15:
                case 17:
                case 18:
                case 19:
                    break;
                case 3:
                case 5:
                case 49:
                case 51:
                    for (int i = 1; i < 3; i++) {
                        writeAnim(element, effectIndex, info, id, i);
                    }
                    return;
                case 11:
                    writeAnim(element, effectIndex, info, id, 1);
                    break;
                case 16:
                    writeAnim(element, effectIndex, info, id, 1);
                    return;
                case 20:
                case 26:
                case 30:
                case 33:
                    writeTransitionIn(element, effectIndex, info, id);
                    for (int i = 1; i < 3; i++) {
                        writeAnim(element, effectIndex, info, id, i);
                    }
                    return;
                case 21:
                case 22:
                case 25:
                case 31:
                    for (int i = 1; i < 3; i++) {
                        writeAnim(element, effectIndex, info, id, i);
                    }
                    break;
                case 23:
                case 24:
                case 46:
                    for (int i = 1; i < 4; i++) {
                        writeAnim(element, effectIndex, info, id, i);
                    }
                    break;
                case 27: {
                    int effectStyle = info.getEffectStyle();
                    // Style 0 or -1 writes anims 1 and 2. Any other style writes anims 1 to 4.
                    int count = effectStyle == 0 || effectStyle == -1 ? 3 : 5;
                    for (int i = 1; i < count; i++) {
                        writeAnim(element, effectIndex, info, id, i);
                    }
                    return;
                }
                case 28:
                case 47:
                    writeTransitionIn(element, effectIndex, info, id);
                    for (int i = 1; i < 4; i++) {
                        writeAnim(element, effectIndex, info, id, i);
                    }
                    return;
                case 29:
                    for (int i = 1; i < 3; i++) {
                        writeAnim(element, effectIndex, info, id, i);
                    }
                    // Anims 3 and 4 are added only for styles 1 and 4.
                    if (info.getEffectStyle() != 1 && info.getEffectStyle() != 4) {
                        return;
                    }
                    for (int i = 3; i < 5; i++) {
                        writeAnim(element, effectIndex, info, id, i);
                    }
                    return;
                case 32:
                    for (int i = 1; i < 3; i++) {
                        writeAnim(element, effectIndex, info, id, i);
                    }
                    writeSetBehavior(element, effectIndex, info, id, 0);
                    return;
                case 34:
                    writeTransitionIn(element, effectIndex, info, id);
                    for (int i = 1; i < 3; i++) {
                        writeAnim(element, effectIndex, info, id, i);
                    }
                    addMotionAnimation(element, effectIndex, info, id, true);
                    addMotionAnimation(element, effectIndex, info, id, false);
                    return;
                case 35:
                    writeTransitionIn(element, effectIndex, info, id);
                    for (int i = 1; i < 6; i++) {
                        writeAnim(element, effectIndex, info, id, i);
                    }
                    for (int i = 1; i < 9; i++) {
                        addScaleAnimation(element, effectIndex, info, id, i);
                    }
                    return;
                case 36:
                    writeTransitionIn(element, effectIndex, info, id);
                    for (int i = 1; i < 3; i++) {
                        addScaleAnimation(element, effectIndex, info, id, i);
                    }
                    // Set and anim are interleaved per index (set 1, anim 1, set 2, anim 2), so
                    // the child order differs from a set loop followed by an anim loop.
                    for (int i = 1; i < 3; i++) {
                        writeSetBehavior(element, effectIndex, info, id, i);
                        writeAnim(element, effectIndex, info, id, i);
                    }
                    return;
                case 37:
                    for (int i = 1; i < 8; i++) {
                        writeAnim(element, effectIndex, info, id, i);
                    }
                    break;
                case 38:
                    writeTransitionIn(element, effectIndex, info, id);
                    for (int i = 1; i < 6; i++) {
                        writeAnim(element, effectIndex, info, id, i);
                    }
                    return;
                case 39:
                    for (int i = 1; i < 3; i++) {
                        writeAnim(element, effectIndex, info, id, i);
                    }
                    addScaleAnimation(element, effectIndex, info, id, 1);
                    writeAnim(element, effectIndex, info, id, 3);
                    return;
                case 40:
                case 41:
                case 50:
                    for (int i = 1; i < 5; i++) {
                        writeAnim(element, effectIndex, info, id, i);
                    }
                    break;
                case 42:
                    writeSetBehavior(element, effectIndex, info, id, 0);
                    for (int i = 1; i < 5; i++) {
                        writeAnim(element, effectIndex, info, id, i);
                    }
                    return;
                case 43:
                case 44:
                case 48:
                    for (int i = 1; i < 5; i++) {
                        writeAnim(element, effectIndex, info, id, i);
                    }
                    return;
                case 45:
                    addScaleAnimation(element, effectIndex, info, id, 1);
                    writeMotionPath(element, effectIndex, info, id);
                    break;
                // Unknown indexes return here, so after the visibility set they get no transition.
                default:
                    return;
            }
            // effects that break out of the switch end with the transition
            writeTransitionIn(element, effectIndex, info, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取结束延迟
    private String getEndDelayString(AnimationInfo info) {
        String endDelay;
        float speed = info.getSpeed();
        if (speed == 0) {
            endDelay = "4999";
        } else if (speed == 1) {
            endDelay = "2999";
        } else if (speed == 2) {
            endDelay = "1999";
        } else if (speed == 3) {
            endDelay = "999";
        } else if (speed == 4) {
            endDelay = "499";
        } else if (speed == -1) {
            // End time is in seconds and is turned into milliseconds less one, matching the fixed
            // values above, which all sit one below a round number. For example, an end time of
            // 2.5 gives "2499". Speeds other than 0 to 4 and -1 give the empty string.
            int endTime = (int) (info.getEndTime() * 1000);
            endDelay = Integer.toString(endTime - 1);
        } else {
            endDelay = "";
        }
        return endDelay;
    }

}
