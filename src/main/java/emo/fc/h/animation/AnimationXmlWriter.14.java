package emo.fc.h.animation;

import emo.doors.DoorsSheet;
import emo.fc.html.HtmlUtils;
import emo.fc.image.CellAttrUtil;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.SlideAnimationHelper;
import emo.commonkit.media.sound.SoundPlayer;
import emo.resource.object.slide.CustomAnimationConstantsObj;

import java.util.Hashtable;
import java.util.Vector;

import orge.dom4j.Branch;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Utility class for writing animation timing XML in the PPT export process.
 *
 * This class is responsible for writing animation timing XML elements to the
 * XML document. It handles writing animation timing information for slides,
 * including writing main sequence animations, interactive sequences, build
 * lists, and various types of animations.
 *
 * The XML structure manages animation effects, timing, and relationships
 * between animation elements according to the OpenXML specification.
 */
public class AnimationXmlWriter {

    /**
     * Reference to the PPT exporter instance.
     */
    private PptExporter context;

    /**
     * List of animation element IDs.
     */
    private Vector<String> animIds = new Vector<String>();

    /**
     * Map of animation information by ID.
     */
    private Hashtable<String, AnimationInfo> infoByGroup = new Hashtable<String, AnimationInfo>();

    /**
     * Counter for generating sequential IDs for animation elements.
     */
    private int nextId;

    /**
     * Id of the time node referenced by the "tn" conditions.
     */
    private int groupCounter;

    private DoorsSheet doc_Mirror;

    private DoorsSheet animationSheet;

    private Namespace namespace;

    /**
     * Used for the schemeClr and srgbClr color elements; namespace covers all the timing elements.
     */
    private Namespace drawingNamespace;

    /**
     * Names for sounds beyond the built-in list, indexed by soundIndex minus
     * SoundPlayer.soundNames.length. It may be null.
     */
    String[] otherSoundPaths;

    /**
     * Adds the after-animation step (dim or hide) and the sound for one effect as a subTnLst under
     * tnLst. Writes nothing when there is neither.
     */
    private void writeAfterEffect(Element tnLst, AnimationInfo info, String id) {
        try {
            int soundIndex = info.getSoundIndex();
            if (soundIndex == -1) {
                int index = info.getSoundPath();
                if (index != -1) {
                    // A soundPath index is shifted past the built-in sounds so both kinds share
                    // one range, and the subtraction before writeSoundTarget undoes it. With N
                    // built-in names, path index 3 becomes N + 3.
                    soundIndex = SoundPlayer.soundNames.length + index;
                }
            }

            int color = info.getEffectAfterPlay();
            // Value 2 writes no dim or hide step. With no sound (index 0 or below) nothing would
            // be written, so subTnLst is never created. With soundIndex 1 it still writes the
            // stop-audio command.
            if (color == 2 && soundIndex <= 0) {
                return;
            }

            Element subTnLst = tnLst.addElement(new QName("subTnLst", namespace));

            if (color == 0 || color == 1) {
                // Dim to a color
                Element animClr = subTnLst.addElement(new QName("animClr", namespace));
                animClr.addAttribute("clrSpc", "rgb");
                animClr.addAttribute("dir", "cw");

                Element cBhvr = animClr.addElement(new QName("cBhvr", namespace));
                cBhvr.addAttribute("override", "childStyle");

                Element cTn = cBhvr.addElement(new QName("cTn", namespace));
                cTn.addAttribute("dur", "1");
                cTn.addAttribute("fill", "hold");
                cTn.addAttribute("display", "0");
                cTn.addAttribute("masterRel", "nextClick");
                cTn.addAttribute("afterEffect", "1");

                addTargetElement(cBhvr, info, id);

                Element attrNameLst = cBhvr.addElement(new QName("attrNameLst", namespace));
                attrNameLst.addElement(new QName("attrName", namespace)).addText("ppt_c");

                Branch to = animClr.addElement(new QName("to", namespace));
                int dimClr = info.getAfterPlayColorIndex();
                // Indices 0-7 map to scheme colors; any other value, including -1, falls back to
                // the explicit RGB color.
                if (dimClr > -1 && dimClr < 8) {
                    to.addElement(new QName("schemeClr", drawingNamespace)).addAttribute("val",
                            context.getSchemeColorName(dimClr));
                } else {
                    to.addElement(new QName("srgbClr", drawingNamespace)).addAttribute("val",
                            CellAttrUtil.colorToHex(info.getAfterPlayColor()));
                }
            } else if (color == 3 || color == 4) {
                // Hide
                Branch animSet = subTnLst.addElement(new QName("set", namespace));

                Element cBhvr = animSet.addElement(new QName("cBhvr", namespace));
                cBhvr.addAttribute("override", "childStyle");

                Element cTn = cBhvr.addElement(new QName("cTn", namespace));
                cTn.addAttribute("dur", "1");
                cTn.addAttribute("fill", "hold");
                cTn.addAttribute("display", "0");
                if (color == 3) {
                    cTn.addAttribute("masterRel", "sameClick");
                } else if (color == 4) {
                    cTn.addAttribute("masterRel", "nextClick");
                }
                cTn.addAttribute("afterEffect", "1");

                // Hiding on the same click waits for the end of the node groupCounter refers to.
                // Hiding on the next click needs no condition.
                if (color == 3) {
                    Element stCondLst = cTn.addElement(new QName("stCondLst", namespace));
                    Element cond = stCondLst.addElement(new QName("cond", namespace));
                    cond.addAttribute("evt", "end");
                    cond.addAttribute("delay", "0");
                    cond.addElement(new QName("tn", namespace)).addAttribute("val",
                            Integer.toString(groupCounter));
                }

                addTargetElement(cBhvr, info, id);

                Element attrNameLst = cBhvr.addElement(new QName("attrNameLst", namespace));
                attrNameLst.addElement(new QName("attrName", namespace)).addText("style.visibility");

                Branch to = animSet.addElement(new QName("to", namespace));
                to.addElement(new QName("strVal", namespace)).addAttribute("val", "hidden");
            }

            // Index 1 writes a command that stops audio on the slide instead of playing a sound.
            if (soundIndex == 1) {
                // Stop the previous sound
                Element cmd = subTnLst.addElement(new QName("cmd", namespace));
                cmd.addAttribute("type", "evt");
                cmd.addAttribute("cmd", "onstopaudio");

                Branch cBhvr = cmd.addElement(new QName("cBhvr", namespace));

                Element cTn = cBhvr.addElement(new QName("cTn", namespace));
                cTn.addAttribute("display", "0");
                cTn.addAttribute("masterRel", "sameClick");

                Element stCondLst = cTn.addElement(new QName("stCondLst", namespace));
                Element cond = stCondLst.addElement(new QName("cond", namespace));
                cond.addAttribute("evt", "begin");
                cond.addAttribute("delay", "0");
                cond.addElement(new QName("tn", namespace)).addAttribute("val",
                        Integer.toString(groupCounter));

                cBhvr.addElement(new QName("tgtEl", namespace)).addElement(new QName("sldTgt", namespace));
            } else if (soundIndex > 1) {
                Element audio = subTnLst.addElement(new QName("audio", namespace));
                Branch cMediaNode = audio.addElement(new QName("cMediaNode", namespace));

                Element cTn = cMediaNode.addElement(new QName("cTn", namespace));
                cTn.addAttribute("display", "0");
                cTn.addAttribute("masterRel", "sameClick");

                Element stCondLst = cTn.addElement(new QName("stCondLst", namespace));
                Element cond = stCondLst.addElement(new QName("cond", namespace));
                cond.addAttribute("evt", "begin");
                cond.addAttribute("delay", "0");
                cond.addElement(new QName("tn", namespace)).addAttribute("val",
                        Integer.toString(groupCounter));

                // The sound ends when the slide raises onStopAudio, so a later stop-audio command
                // on the slide cuts it off.
                Element endCondLst = cTn.addElement(new QName("endCondLst", namespace));
                Element otherCond = endCondLst.addElement(new QName("cond", namespace));
                otherCond.addAttribute("evt", "onStopAudio");
                otherCond.addAttribute("delay", "0");
                otherCond.addElement(new QName("tgtEl", namespace)).addElement(new QName("sldTgt", namespace));

                String name = null;
                Element tgtEl = cMediaNode.addElement(new QName("tgtEl", namespace));
                Element sndTgt = tgtEl.addElement(new QName("sndTgt", namespace));

                // This is negative for built-in sounds, which leaves name null.
                int index = soundIndex - SoundPlayer.soundNames.length;
                if (otherSoundPaths != null && index >= 0 && index < otherSoundPaths.length) {
                    name = otherSoundPaths[index];
                }
                String audioRId = context.mediaWriter.writeSoundTarget(audio, sndTgt, soundIndex, name);
                // Indices below SOUNDS.length - 1 take their name from the built-in table. The
                // last table index and anything above use the relationship id returned by
                // writeSoundTarget.
                if (soundIndex < CustomAnimationConstantsObj.SOUNDS.length - 1) {
                    sndTgt.addAttribute("name", CustomAnimationConstantsObj.SOUNDS[soundIndex]);
                } else {
                    if (HtmlUtils.isNotEmpty(audioRId)) {
                        sndTgt.addAttribute("name", audioRId);
                    } else { // no sound target was written, drop the whole subTnLst element
                        // Detaching here also drops any dim or hide step already added to
                        // subTnLst.
                        subTnLst.detach();
                    }
                }
            }

            // Removes the container when neither an after-effect nor a sound step was added, for
            // example an effectAfterPlay value outside 0-4 with no sound.
            if (subTnLst.elements().size() == 0) {
                subTnLst.detach();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the duration in milliseconds as text for speeds 0 to 4; any other speed value,
     * including a fractional one, gives an empty string. Each speed has a base step: 1000, 600,
     * 400, 200 or 100. Forward, effectCode n gives (n - 1) steps, so speed 1 with code 4 gives
     * 1800. Reversed, codes 2-5 give one step and code 1 half a step, so speed 0 gives 500. Codes
     * outside 1-5 give an empty string.
     */
    private String getAnimationDuration(AnimationInfo info, int effectCode, boolean reverse) {
        String dur = "";
        float speed = info.getSpeed();

        if (speed == 0) {
            switch (effectCode) {
                case 1 -> {
                    if (reverse) {
                        dur = "500";
                    } else {
                        dur = "0";
                    }
                }
                case 2 -> dur = "1000";
                case 3 -> {
                    if (reverse) {
                        dur = "1000";
                    } else {
                        dur = "2000";
                    }
                }
                case 4 -> {
                    if (reverse) {
                        dur = "1000";
                    } else {
                        dur = "3000";
                    }
                }
                case 5 -> {
                    if (reverse) {
                        dur = "1000";
                    } else {
                        dur = "4000";
                    }
                }
                default -> dur = "";
            }
        } else if (speed == 1) {
            switch (effectCode) {
                case 1 -> {
                    if (reverse) {
                        dur = "300";
                    } else {
                        dur = "0";
                    }
                }
                case 2 -> dur = "600";
                case 3 -> {
                    if (reverse) {
                        dur = "600";
                    } else {
                        dur = "1200";
                    }
                }
                case 4 -> {
                    if (reverse) {
                        dur = "600";
                    } else {
                        dur = "1800";
                    }
                }
                case 5 -> {
                    if (reverse) {
                        dur = "600";
                    } else {
                        dur = "2400";
                    }
                }
                default -> dur = "";
            }
        } else if (speed == 2) {
            switch (effectCode) {
                case 1 -> {
                    if (reverse) {
                        dur = "200";
                    } else {
                        dur = "0";
                    }
                }
                case 2 -> dur = "400";
                case 3 -> {
                    if (reverse) {
                        dur = "400";
                    } else {
                        dur = "800";
                    }
                }
                case 4 -> {
                    if (reverse) {
                        dur = "400";
                    } else {
                        dur = "1200";
                    }
                }
                case 5 -> {
                    if (reverse) {
                        dur = "400";
                    } else {
                        dur = "1600";
                    }
                }
                default -> dur = "";
            }
        } else if (speed == 3) {
            switch (effectCode) {
                case 1 -> {
                    if (reverse) {
                        dur = "100";
                    } else {
                        dur = "0";
                    }
                }
                case 2 -> dur = "200";
                case 3 -> {
                    if (reverse) {
                        dur = "200";
                    } else {
                        dur = "400";
                    }
                }
                case 4 -> {
                    if (reverse) {
                        dur = "200";
                    } else {
                        dur = "600";
                    }
                }
                case 5 -> {
                    if (reverse) {
                        dur = "200";
                    } else {
                        dur = "800";
                    }
                }
                default -> dur = "";
            }
        } else if (speed == 4) {
            switch (effectCode) {
                case 1 -> {
                    if (reverse) {
                        dur = "50";
                    } else {
                        dur = "0";
                    }
                }
                case 2 -> dur = "100";
                case 3 -> {
                    if (reverse) {
                        dur = "100";
                    } else {
                        dur = "200";
                    }
                }
                case 4 -> {
                    if (reverse) {
                        dur = "100";
                    } else {
                        dur = "300";
                    }
                }
                case 5 -> {
                    if (reverse) {
                        dur = "100";
                    } else {
                        dur = "400";
                    }
                }
                default -> dur = "";
            }
        }

        return dur;
    }

    /**
     * Writes one bldP per recorded animation id, in recording order, skipping null ids and ids
     * without info.
     */
    private void writeBuildList(Element timing) {
        try {
            int count = animIds.size();

            if (count > 0) {
                // The list element is added before entries are filtered, so it stays empty if
                // every id is null or lacks info.
                Branch bldLst = timing.addElement(new QName("bldLst", namespace));

                for (int i = 0; i < count; i++) {
                    String spid = animIds.elementAt(i);
                    if (spid == null) {
                        continue;
                    }

                    AnimationInfo info = infoByGroup.get(spid);
                    if (info == null) {
                        continue;
                    }

                    Element bldP = bldLst.addElement(new QName("bldP", namespace));
                    bldP.addAttribute("spid", spid);

                    // grpId is the number of earlier entries with the same shape id, so a shape
                    // animated three times gets 0, 1 and 2. For example, ids [a, b, a] give a:0,
                    // b:0, a:1. The scan is quadratic in the number of entries.
                    int grpId = 0;
                    for (int j = 0; j < i; j++) {
                        String lastId = animIds.elementAt(j);
                        if (spid.equals(lastId)) {
                            grpId++;
                        }
                    }
                    bldP.addAttribute("grpId", Integer.toString(grpId));

                    // Level 1 builds all at once. Levels 2-6 build by paragraph at one level less
                    // (1-5), and anything above 6 is capped at 5. Zero or negative adds no build
                    // attribute.
                    int bldLvl = info.getComplexTextStyle();
                    if (bldLvl == 1) {
                        bldP.addAttribute("build", "allAtOnce");
                    } else if (bldLvl >= 2 && bldLvl <= 6) {
                        bldP.addAttribute("build", "p");
                        bldLvl--;
                        bldP.addAttribute("bldLvl", Integer.toString(bldLvl));
                    } else if (bldLvl > 6) {
                        bldP.addAttribute("build", "p");
                        bldLvl = 5;
                        bldP.addAttribute("bldLvl", Integer.toString(bldLvl));
                    }

                    if (info.getPlayShape()) {
                        bldP.addAttribute("animBg", "1");
                    }

                    if (info.isReverse()) {
                        bldP.addAttribute("rev", "1");
                    }

                    if (info.isNeedParaInterval()) {
                        // The interval is in seconds and is truncated to whole milliseconds, so
                        // 2.0007 becomes 2000.
                        int interval = (int) (info.getParagraphIntervalTime() * 1000);
                        bldP.addAttribute("advAuto", Integer.toString(interval));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the delay in milliseconds as text. The base steps for speeds 0-4 are 1250, 750, 500,
     * 250 and 125. A motion path waits one step for counts 1-4; otherwise count n waits (n - 1)
     * steps, so speed 0 with count 3 gives 2500. At speed 2, count 1 gives 500 either way. Other
     * speeds or counts give an empty string.
     */
    private String getDelayValue(AnimationInfo info, int count, boolean isMotionPath) {
        String delay = "";
        float speed = info.getSpeed();

        if (speed == 0) {
            switch (count) {
                case 1 -> {
                    if (isMotionPath) {
                        delay = "1250";
                    } else {
                        delay = "0";
                    }
                }
                case 2 -> delay = "1250";
                case 3 -> {
                    if (isMotionPath) {
                        delay = "1250";
                    } else {
                        delay = "2500";
                    }
                }
                case 4 -> {
                    if (isMotionPath) {
                        delay = "1250";
                    } else {
                        delay = "3750";
                    }
                }
                default -> delay = "";
            }
        } else if (speed == 1) {
            switch (count) {
                case 1 -> {
                    if (isMotionPath) {
                        delay = "750";
                    } else {
                        delay = "0";
                    }
                }
                case 2 -> delay = "750";
                case 3 -> {
                    if (isMotionPath) {
                        delay = "750";
                    } else {
                        delay = "1500";
                    }
                }
                case 4 -> {
                    if (isMotionPath) {
                        delay = "750";
                    } else {
                        delay = "2250";
                    }
                }
                default -> delay = "";
            }
        } else if (speed == 2) {
            switch (count) {
                case 1 -> delay = "500";
                case 2 -> delay = "500";
                case 3 -> {
                    if (isMotionPath) {
                        delay = "500";
                    } else {
                        delay = "1000";
                    }
                }
                case 4 -> {
                    if (isMotionPath) {
                        delay = "500";
                    } else {
                        delay = "1500";
                    }
                }
                default -> delay = "";
            }
        } else if (speed == 3) {
            switch (count) {
                case 1 -> {
                    if (isMotionPath) {
                        delay = "250";
                    } else {
                        delay = "0";
                    }
                }
                case 2 -> delay = "250";
                case 3 -> {
                    if (isMotionPath) {
                        delay = "250";
                    } else {
                        delay = "500";
                    }
                }
                case 4 -> {
                    if (isMotionPath) {
                        delay = "250";
                    } else {
                        delay = "750";
                    }
                }
                default -> delay = "";
            }
        } else if (speed == 4) {
            switch (count) {
                case 1 -> {
                    if (isMotionPath) {
                        delay = "125";
                    } else {
                        delay = "0";
                    }
                }
                case 2 -> delay = "125";
                case 3 -> {
                    if (isMotionPath) {
                        delay = "125";
                    } else {
                        delay = "250";
                    }
                }
                case 4 -> {
                    if (isMotionPath) {
                        delay = "125";
                    } else {
                        delay = "375";
                    }
                }
                default -> delay = "";
            }
        }

        return delay;
    }

    /**
     * Writes a preset motion path for one effect, chosen by effectType together with effectCode.
     */
    private void writeMotionPath(Element cTn, int effectCode, AnimationInfo info, String id) {
        try {
            Element animMotion = cTn.addElement(new QName("animMotion", namespace));
            animMotion.addAttribute("origin", "layout");

            String path = null;

            if (info.getEffectType() == 0 && effectCode == 45) {
                path = "M -0.46736 0.92887  C -0.37517 0.88508  -0.02552 0.75279  0.0908 0.66613  C  0.20747 0.57948  0.21649 0.50394  0.23177 0.40825  C 0.24705 0.31256  0.22118 0.15964   0.18264 0.09152  C 0.1441 0.02341  0.03802 0.0  0.0 0.0  ";
                animMotion.addAttribute("path", path);
            } else if (info.getEffectType() == 1 && effectCode == 27) {
                path = "M 0.0 0.0 L 0.0 -0.07213";
                animMotion.addAttribute("path", path);
            } else if (info.getEffectType() == 2 && effectCode == 48) {
                // This path is the effectType 0 / code 45 path traced backwards, from 0,0 to about
                // -0.467,0.929. Its timing accelerates where that one decelerates.
                path = "M 0.0000 0.0000 C 0.03802 0.0 0.1441 0.02341 0.1826 0.0915 C 0.22118 0.15964 0.24705 0.31256 0.2318 0.4083 C 0.21649 0.50394 0.20747 0.57948 0.0908 0.6661 C -0.02552 0.75279 -0.37517 0.88508 -0.4674 0.9289";
                animMotion.addAttribute("path", path);
            }

            // Effect combinations other than the three above get no path attribute, but the rest
            // of the motion is still written.
            animMotion.addAttribute("pathEditMode", "relative");
            animMotion.addAttribute("ptsTypes", "");

            Element cBhvr = animMotion.addElement(new QName("cBhvr", namespace));

            Element cTn2 = cBhvr.addElement(new QName("cTn", namespace));
            // Takes the next node id; each call to this method consumes one.
            cTn2.addAttribute("id", Integer.toString(nextId++));
            cTn2.addAttribute("dur", getDurationValue(info));

            if (info.getEffectType() == 0 && effectCode == 45) {
                // OOXML accel and decel are in thousandths of a percent, so 50000 eases over half
                // the duration.
                cTn2.addAttribute("decel", "50000");
                cTn2.addAttribute("fill", "hold");
            } else if (info.getEffectType() == 1 && effectCode == 27) {
                cTn2.addAttribute("accel", "50000");
                cTn2.addAttribute("decel", "50000");
                cTn2.addAttribute("autoRev", "1");
                cTn2.addAttribute("fill", "hold");
            } else if (info.getEffectType() == 2 && effectCode == 48) {
                cTn2.addAttribute("accel", "50000");
            }

            addDelayCondition(cTn2, "0");

            addTargetElement(cBhvr, info, id);

            Branch attrNameLst = cBhvr.addElement(new QName("attrNameLst", namespace));
            attrNameLst.addElement(new QName("attrName", namespace)).addText("ppt_x");
            attrNameLst.addElement(new QName("attrName", namespace)).addText("ppt_y");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes an emphasis color animation. effectCode decides whether it animates to a target color
     * or shifts by an hsl offset.
     */
    private void writeColorAnimation(Element cTn, int effectCode, AnimationInfo info, String id,
                                     int colorChangeStyle) {
        try {
            Element animClr = cTn.addElement(new QName("animClr", namespace));
            // Effects animating to a target color use RGB, the others shift by HSL
            if (effectCode == 5 || effectCode == 2
                    || effectCode == 1 || effectCode == 14
                    || effectCode == 17 || effectCode == 22
                    || effectCode == 23 || effectCode == 24
                    || effectCode == 26) {
                animClr.addAttribute("clrSpc", "rgb");
            } else {
                animClr.addAttribute("clrSpc", "hsl");
            }
            animClr.addAttribute("dir", "cw");

            Element cBhvr = animClr.addElement(new QName("cBhvr", namespace));
            // Code 5, and text-color changes (style 1) in codes 9-26, override the child text
            // style.
            if (effectCode == 5
                    || ((effectCode >= 9 && effectCode <= 26)
                    && colorChangeStyle == 1)) {
                cBhvr.addAttribute("override", "childStyle");
            }

            Element cTn2 = cBhvr.addElement(new QName("cTn", namespace));
            cTn2.addAttribute("id", Integer.toString(nextId++));
            // Code 14 takes its duration from the delay value, plays forward and back, and starts
            // on a zero delay condition. The tmFilter time/progress pairs reach full progress at a
            // third of the time and hold there.
            if (effectCode == 14) {
                cTn2.addAttribute("dur", getDelayMillis(info));
                cTn2.addAttribute("accel", "50000");
                cTn2.addAttribute("autoRev", "1");
                cTn2.addAttribute("fill", "hold");
                cTn2.addAttribute("tmFilter", "0, 0; .33333, 1; 1, 1");
                addDelayCondition(cTn2, "0");
            } else {
                cTn2.addAttribute("dur", getDurationValue(info));
                if (effectCode == 24) {
                    cTn2.addAttribute("autoRev", "1");
                }
                cTn2.addAttribute("fill", "hold");
            }
            // Code 26 takes the else branch above, so this is its only start condition: it begins
            // after the delay.
            if (effectCode == 26) {
                addDelayCondition(cTn2, getDelayMillis(info));
            }

            addTargetElement(cBhvr, info, id);

            Branch attrNameLst = cBhvr.addElement(new QName("attrNameLst", namespace));
            Element attrName = attrNameLst.addElement(new QName("attrName", namespace));
            if (effectCode == 5) {
                attrName.addText("style.color");
            } else if (effectCode == 1) {
                attrName.addText("fillcolor");
            } else if (effectCode == 2) {
                attrName.addText("stroke.color");
            } else if (effectCode == 9 || effectCode == 10
                    || effectCode == 11 || effectCode == 12
                    || effectCode == 14 || effectCode == 15
                    || effectCode == 17 || effectCode == 19
                    || effectCode == 22 || effectCode == 23
                    || effectCode == 24 || effectCode == 26) {
                // colorChangeStyle 1, 2 and 3 pick text, fill or line color; any other value
                // leaves attrName empty.
                if (colorChangeStyle == 1) {
                    attrName.addText("style.color");
                } else if (colorChangeStyle == 2) {
                    attrName.addText("fillcolor");
                } else if (colorChangeStyle == 3) {
                    attrName.addText("stroke.color");
                }
            }

            // Keep this list in step with the color-space list above.
            if (effectCode == 5 || effectCode == 2
                    || effectCode == 1 || effectCode == 14
                    || effectCode == 17 || effectCode == 22
                    || effectCode == 23 || effectCode == 24
                    || effectCode == 26) {
                Element toColor = animClr.addElement(new QName("to", namespace));
                addEmphColor(toColor, info);
            } else {
                Element by = animClr.addElement(new QName("by", namespace));
                Element hsl = by.addElement(new QName("hsl", namespace));
                if (effectCode == 9) {
                    hsl.addAttribute("h", "0");
                    hsl.addAttribute("s", "12549");
                    hsl.addAttribute("l", "25098");
                } else if (effectCode == 10
                        || effectCode == 11) {
                    // Codes 10 and 11 rotate the hue by the same amount in opposite directions.
                    if (effectCode == 11) {
                        hsl.addAttribute("h", "-7200000");
                    } else {
                        hsl.addAttribute("h", "7200000");
                    }
                    hsl.addAttribute("s", "0");
                    hsl.addAttribute("l", "0");
                } else if (effectCode == 12) {
                    hsl.addAttribute("h", "0");
                    hsl.addAttribute("s", "-70588");
                    hsl.addAttribute("l", "0");
                } else if (effectCode == 15) {
                    hsl.addAttribute("h", "10842353");
                    hsl.addAttribute("s", "0");
                    hsl.addAttribute("l", "0");
                } else if (effectCode == 19) {
                    hsl.addAttribute("h", "0");
                    hsl.addAttribute("s", "-12549");
                    hsl.addAttribute("l", "-25098");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * After this the instance cannot write again. The clear calls in writeTiming throw on the null
     * collections, and its catch only prints the trace.
     */
    public void release() {
        doc_Mirror = null;
        animationSheet = null;
        namespace = null;
        drawingNamespace = null;

        if (animIds != null) {
            animIds.clear();
            animIds = null;
        }

        if (infoByGroup != null) {
            infoByGroup.clear();
            infoByGroup = null;
        }

        otherSoundPaths = null;
    }

    /**
     * Writes the animation timing XML for the slide.
     *
     * This method is responsible for writing the animation timing XML for the
     * slide, including building the timing tree and writing main sequence,
     * interactive sequences, and build lists.
     *
     * @param cSld XML element representing the common slide data
     * @param info Animation helper containing the animation timing information
     */
    public void writeTiming(Element cSld, SlideAnimationHelper info) {
        // Counters and maps are reset per slide so ids and build entries do not carry over from a
        // previous call. writeBuildList only sees entries added after these clears.
        try {
            nextId = 0;
            groupCounter = 0;
            animIds.clear();
            infoByGroup.clear();

            /*
             * p:timing > p:tnLst > p:par > p:cTn id = 1
             */
            AnimationItem root = info.getAnimationItem();
            Vector<AnimationInfo> infos = root.getAllInfo();
            int infoCount = infos.size();

            boolean hasSpring = false;
            int[][] springPair = info.getSpringList();
            if (infoCount > 0 || springPair != null) {
                Element timing = cSld.addElement(new QName("timing", namespace));

                Element cTn1 = timing.addElement(new QName("tnLst", namespace)).addElement(
                        new QName("par", namespace)).addElement(new QName("cTn", namespace));
                cTn1.addAttribute("id", "1");
                cTn1.addAttribute("dur", "indefinite");
                cTn1.addAttribute("restart", "never");
                cTn1.addAttribute("nodeType", "tmRoot");

                Element childTnLst = cTn1.addElement(new QName("childTnLst", namespace));

                // Id 1 is the root node, so generated ids start at 2.
                nextId = 2;
                int count = 0;

                /* p:cTn > p:childTnLst > p:seq id = n */
                if (infoCount > 0) {
                    count = writeMainSequence(childTnLst, root, infos, infoCount);
                }

                // Sequence counts are summed so the final check can drop timing when nothing was
                // written.
                if (springPair != null) {
                    int length = springPair.length;
                    for (int i = 0; i < length; i++) {
                        // Rows whose first value is -1 hold no interactive sequence and are
                        // skipped.
                        if (springPair[i][0] != -1) {
                            count += writeInteractiveSeq(childTnLst, springPair, i);
                            hasSpring = true;
                        }
                    }
                }

                /* build list */
                writeBuildList(timing);

                // && binds tighter than ||, so timing is removed when no info and no interactive
                // sequence produced it, or whenever the sequences report a count of 0. The build
                // list written just before goes with it.
                if (infoCount < 1 && !hasSpring || count == 0) {
                    timing.detach();
                }
            }
        } catch (Exception ex) {
            // Errors are printed and swallowed; whatever was already added under cSld stays in
            // place.
            ex.printStackTrace();
        }
    }
}
