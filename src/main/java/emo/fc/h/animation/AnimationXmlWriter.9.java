package emo.fc.h.animation;
import emo.pg.model.shape.AnimationInfo;

import orge.dom4j.Branch;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

public class AnimationXmlWriter {
    private Namespace namespace;
    private int nextId;
    private int groupCounter;

    private void addEmphasisTiming(Element common, int nodeType, int effectStyle) {
        try {
            String formula;
            // nodeType 41 and 47 each add a single strVal keyframe at the midpoint (tm 50000) and
            // return. nodeType 45 adds fltVal keyframes instead. Other nodeTypes, and unlisted
            // styles, add nothing.
            if (nodeType == 41) {
                if (effectStyle == 1) {
                    formula = "ppt_x+.1";
                } else if (effectStyle == 3) {
                    formula = "ppt_h+.01";
                } else if (effectStyle == 4) {
                    formula = "ppt_w+.01";
                } else {
                    return;
                }
                addStringTav(common, "50000", formula);
                return;
            }
            if (nodeType == 45) {
                if (effectStyle == 1) {
                    for (int i = 0; i < 2; i++) {
                        addFloatTav(common, "20000", "90");
                    }
                } else if (effectStyle == 2) {
                    addFloatTav(common, "50000", "0.95");
                }
            } else if (nodeType == 47) {
                if (effectStyle == 1) {
                    formula = "ppt_h/20";
                } else if (effectStyle == 2) {
                    formula = "ppt_w+.3";
                } else if (effectStyle == 3) {
                    formula = "ppt_x";
                } else {
                    return;
                }
                addStringTav(common, "50000", formula);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Writes the keyframe list (time in 1/1000 percent, value as formula) for the given motion effect.
    private void addMotionKeyframes(Element tnLst, int nodeType, int effectStyle) {
        String endValue;
        // Zero crossings are written as fltVal "0" and every other point as a strVal formula. The
        // crossings fall at tm 20000, 60000 and 100000, so the list ends back at zero.
        if (nodeType == 20) {
            addStringTav(tnLst, "0", "ppt_w");
            addStringTav(tnLst, "5000", "0.92*ppt_w");
            addStringTav(tnLst, "10000", "0.71*ppt_w");
            addStringTav(tnLst, "15000", "0.38*ppt_w");
            addFloatTav(tnLst, "20000", "0");
            addStringTav(tnLst, "25000", "-0.38*ppt_w");
            addStringTav(tnLst, "30000", "-0.71*ppt_w");
            addStringTav(tnLst, "35000", "-0.92*ppt_w");
            addStringTav(tnLst, "40000", "-ppt_w");
            addStringTav(tnLst, "45000", "-0.92*ppt_w");
            addStringTav(tnLst, "50000", "-0.71*ppt_w");
            addStringTav(tnLst, "55000", "-0.38*ppt_w");
            addFloatTav(tnLst, "60000", "0");
            addStringTav(tnLst, "65000", "0.38*ppt_w");
            addStringTav(tnLst, "70000", "0.71*ppt_w");
            addStringTav(tnLst, "75000", "0.92*ppt_w");
            addStringTav(tnLst, "80000", "ppt_w");
            addStringTav(tnLst, "85000", "0.92*ppt_w");
            addStringTav(tnLst, "90000", "0.71*ppt_w");
            addStringTav(tnLst, "95000", "0.38*ppt_w");
            addFloatTav(tnLst, "100000", "0");
        } else if (nodeType == 35) {
            // Style 3 drifts down and ends at ppt_y+0.333. It uses 5000-tm steps up to 20000, then
            // 10000-tm steps. Styles 4 to 6 dip and return to ppt_y, with the largest offset at tm
            // 50000: 0.111, 0.037 and 0.0123.
            if (effectStyle == 3) {
                addStringTav(tnLst, "0", "ppt_y");
                addStringTav(tnLst, "5000", "ppt_y+0.026");
                addStringTav(tnLst, "10000", "ppt_y+0.052");
                addStringTav(tnLst, "15000", "ppt_y+0.078");
                addStringTav(tnLst, "20000", "ppt_y+0.103");
                addStringTav(tnLst, "30000", "ppt_y+0.151");
                addStringTav(tnLst, "40000", "ppt_y+0.196");
                addStringTav(tnLst, "50000", "ppt_y+0.236");
                addStringTav(tnLst, "60000", "ppt_y+0.270");
                addStringTav(tnLst, "70000", "ppt_y+0.297");
                addStringTav(tnLst, "80000", "ppt_y+0.317");
                addStringTav(tnLst, "90000", "ppt_y+0.329");
                addStringTav(tnLst, "100000", "ppt_y+0.333");
            } else if (effectStyle == 4) {
                addStringTav(tnLst, "0", "ppt_y");
                addStringTav(tnLst, "10000", "ppt_y-0.034");
                addStringTav(tnLst, "20000", "ppt_y-0.065");
                addStringTav(tnLst, "30000", "ppt_y-0.090");
                addStringTav(tnLst, "40000", "ppt_y-0.106");
                addStringTav(tnLst, "50000", "ppt_y-0.111");
                addStringTav(tnLst, "60000", "ppt_y-0.106");
                addStringTav(tnLst, "70000", "ppt_y-0.090");
                addStringTav(tnLst, "80000", "ppt_y-0.065");
                addStringTav(tnLst, "90000", "ppt_y-0.034");
                addStringTav(tnLst, "100000", "ppt_y");
            } else if (effectStyle == 5) {
                addStringTav(tnLst, "0", "ppt_y");
                addStringTav(tnLst, "10000", "ppt_y-0.011");
                addStringTav(tnLst, "20000", "ppt_y-0.022");
                addStringTav(tnLst, "30000", "ppt_y-0.030");
                addStringTav(tnLst, "40000", "ppt_y-0.035");
                addStringTav(tnLst, "50000", "ppt_y-0.037");
                addStringTav(tnLst, "60000", "ppt_y-0.035");
                addStringTav(tnLst, "70000", "ppt_y-0.030");
                addStringTav(tnLst, "80000", "ppt_y-0.022");
                addStringTav(tnLst, "90000", "ppt_y-0.011");
                addStringTav(tnLst, "100000", "ppt_y");
            } else if (effectStyle == 6) {
                addStringTav(tnLst, "0", "ppt_y");
                addStringTav(tnLst, "10000", "ppt_y-0.004");
                addStringTav(tnLst, "20000", "ppt_y-0.007");
                addStringTav(tnLst, "30000", "ppt_y-0.010");
                addStringTav(tnLst, "40000", "ppt_y-0.012");
                addStringTav(tnLst, "50000", "ppt_y-0.0123");
                addStringTav(tnLst, "60000", "ppt_y-0.012");
                addStringTav(tnLst, "70000", "ppt_y-0.010");
                addStringTav(tnLst, "80000", "ppt_y-0.007");
                addStringTav(tnLst, "90000", "ppt_y-0.004");
                addStringTav(tnLst, "100000", "ppt_y");
            }
        } else if (nodeType == 44) {
            String lastValue;
            // Over 5000-tm steps the outer multiplier grows linearly, -0.05 per step, from 0 to
            // -1.0 at tm 100000. The paired inner coefficients change sign between quarters, so at
            // 50000 the formula becomes ppt_x+-0.5*(-ppt_x), which is 1.5*ppt_x.
            if (effectStyle == 3) {
                addStringTav(tnLst, "0", "ppt_x");
                addStringTav(tnLst, "5000", "ppt_x+-0.0500*(ppt_x*0.9511+(1-ppt_y)*0.3090)");
                addStringTav(tnLst, "10000", "ppt_x+-0.1000*(ppt_x*0.8090+(1-ppt_y)*0.5878)");
                addStringTav(tnLst, "15000", "ppt_x+-0.1500*(ppt_x*0.5878+(1-ppt_y)*0.8090)");
                addStringTav(tnLst, "20000", "ppt_x+-0.2000*(ppt_x*0.3090+(1-ppt_y)*0.9511)");
                addStringTav(tnLst, "25000", "ppt_x+-0.2500*(ppt_x*-0.0000+(1-ppt_y)*1.0000)");
                addStringTav(tnLst, "30000", "ppt_x+-0.3000*(ppt_x*-0.3090+(1-ppt_y)*0.9511)");
                addStringTav(tnLst, "35000", "ppt_x+-0.3500*(ppt_x*-0.5878+(1-ppt_y)*0.8090)");
                addStringTav(tnLst, "40000", "ppt_x+-0.4000*(ppt_x*-0.8090+(1-ppt_y)*0.5878)");
                addStringTav(tnLst, "45000", "ppt_x+-0.4500*(ppt_x*-0.9511+(1-ppt_y)*0.3090)");
                addStringTav(tnLst, "50000", "ppt_x+-0.5000*(ppt_x*-1.0000+(1-ppt_y)*-0.0000)");
                addStringTav(tnLst, "55000", "ppt_x+-0.5500*(ppt_x*-0.9511+(1-ppt_y)*-0.3090)");
                addStringTav(tnLst, "60000", "ppt_x+-0.6000*(ppt_x*-0.8090+(1-ppt_y)*-0.5878)");
                addStringTav(tnLst, "65000", "ppt_x+-0.6500*(ppt_x*-0.5878+(1-ppt_y)*-0.8090)");
                addStringTav(tnLst, "70000", "ppt_x+-0.7000*(ppt_x*-0.3090+(1-ppt_y)*-0.9511)");
                addStringTav(tnLst, "75000", "ppt_x+-0.7500*(ppt_x*0.0000+(1-ppt_y)*-1.0000)");
                addStringTav(tnLst, "80000", "ppt_x+-0.8000*(ppt_x*0.3090+(1-ppt_y)*-0.9511)");
                addStringTav(tnLst, "85000", "ppt_x+-0.8500*(ppt_x*0.5878+(1-ppt_y)*-0.8090)");
                addStringTav(tnLst, "90000", "ppt_x+-0.9000*(ppt_x*0.8090+(1-ppt_y)*-0.5878)");
                addStringTav(tnLst, "95000", "ppt_x+-0.9500*(ppt_x*0.9511+(1-ppt_y)*-0.3090)");
                lastValue = "ppt_x+-1.0000*(ppt_x*1.0000+(1-ppt_y)*0.0000)";
            } else if (effectStyle != 4) {
                return;
            } else {
                // This list animates ppt_y instead of ppt_x. The multiplier follows the same
                // 0.05-per-step ramp as style 3, but the inner terms are subtracted.
                addStringTav(tnLst, "0", "ppt_y");
                addStringTav(tnLst, "5000", "ppt_y+-0.0500*(ppt_x*0.3090-(1-ppt_y)*0.9511)");
                addStringTav(tnLst, "10000", "ppt_y+-0.1000*(ppt_x*0.5878-(1-ppt_y)*0.8090)");
                addStringTav(tnLst, "15000", "ppt_y+-0.1500*(ppt_x*0.8090-(1-ppt_y)*0.5878)");
                addStringTav(tnLst, "20000", "ppt_y+-0.2000*(ppt_x*0.9511-(1-ppt_y)*0.3090)");
                addStringTav(tnLst, "25000", "ppt_y+-0.2500*(ppt_x*1.0000-(1-ppt_y)*-0.0000)");
                addStringTav(tnLst, "30000", "ppt_y+-0.3000*(ppt_x*0.9511-(1-ppt_y)*-0.3090)");
                addStringTav(tnLst, "35000", "ppt_y+-0.3500*(ppt_x*0.8090-(1-ppt_y)*-0.5878)");
                addStringTav(tnLst, "40000", "ppt_y+-0.4000*(ppt_x*0.5878-(1-ppt_y)*-0.8090)");
                addStringTav(tnLst, "45000", "ppt_y+-0.4500*(ppt_x*0.3090-(1-ppt_y)*-0.9511)");
                addStringTav(tnLst, "50000", "ppt_y+-0.5000*(ppt_x*-0.0000-(1-ppt_y)*-1.0000)");
                addStringTav(tnLst, "55000", "ppt_y+-0.5500*(ppt_x*-0.3090-(1-ppt_y)*-0.9511)");
                addStringTav(tnLst, "60000", "ppt_y+-0.6000*(ppt_x*-0.5878-(1-ppt_y)*-0.8090)");
                addStringTav(tnLst, "65000", "ppt_y+-0.6500*(ppt_x*-0.8090-(1-ppt_y)*-0.5878)");
                addStringTav(tnLst, "70000", "ppt_y+-0.7000*(ppt_x*-0.9511-(1-ppt_y)*-0.3090)");
                addStringTav(tnLst, "75000", "ppt_y+-0.7500*(ppt_x*-1.0000-(1-ppt_y)*0.0000)");
                addStringTav(tnLst, "80000", "ppt_y+-0.8000*(ppt_x*-0.9511-(1-ppt_y)*0.3090)");
                addStringTav(tnLst, "85000", "ppt_y+-0.8500*(ppt_x*-0.8090-(1-ppt_y)*0.5878)");
                addStringTav(tnLst, "90000", "ppt_y+-0.9000*(ppt_x*-0.5878-(1-ppt_y)*0.8090)");
                addStringTav(tnLst, "95000", "ppt_y+-0.9500*(ppt_x*-0.3090-(1-ppt_y)*0.9511)");
                lastValue = "ppt_y+-1.0000*(ppt_x*0.0000-(1-ppt_y)*1.0000)";
            }
            // lastValue is assigned on both paths that reach here, because any style other than 3
            // or 4 has already returned, so the list always ends at tm "100000".
            addStringTav(tnLst, "100000", lastValue);
        } else if (nodeType == 34) {
            if (effectStyle == 1) {
                addStringTav(tnLst, "0", "ppt_x");
                addStringTav(tnLst, "5000", "ppt_x+0.0242");
                addStringTav(tnLst, "10000", "ppt_x+0.0479");
                addStringTav(tnLst, "15000", "ppt_x+0.0704");
                addStringTav(tnLst, "20000", "ppt_x+0.0911");
                addStringTav(tnLst, "25000", "ppt_x+0.1096");
                addStringTav(tnLst, "30000", "ppt_x+0.1254");
                addStringTav(tnLst, "35000", "ppt_x+0.1381");
                addStringTav(tnLst, "40000", "ppt_x+0.1474");
                addStringTav(tnLst, "45000", "ppt_x+0.1531");
                addStringTav(tnLst, "50000", "ppt_x+0.155");
                addStringTav(tnLst, "55000", "ppt_x+0.1531");
                addStringTav(tnLst, "60000", "ppt_x+0.1474");
                addStringTav(tnLst, "65000", "ppt_x+0.1381");
                addStringTav(tnLst, "70000", "ppt_x+0.1254");
                addStringTav(tnLst, "75000", "ppt_x+0.1096");
                addStringTav(tnLst, "80000", "ppt_x+0.0911");
                addStringTav(tnLst, "85000", "ppt_x+0.0704");
                addStringTav(tnLst, "90000", "ppt_x+0.0479");
                addStringTav(tnLst, "95000", "ppt_x+0.0242");
                // Style 1 rises to +0.155 at tm 50000 and falls back, ending at plain ppt_x. Style
                // 3 instead keeps rising and ends offset at ppt_y+0.31.
                endValue = "ppt_x";
            } else if (effectStyle == 3) {
                addStringTav(tnLst, "0", "ppt_y");
                addStringTav(tnLst, "5000", "ppt_y+0.0019");
                addStringTav(tnLst, "10000", "ppt_y+0.0076");
                addStringTav(tnLst, "15000", "ppt_y+0.0169");
                addStringTav(tnLst, "20000", "ppt_y+0.0296");
                addStringTav(tnLst, "25000", "ppt_y+0.0454");
                addStringTav(tnLst, "30000", "ppt_y+0.0639");
                addStringTav(tnLst, "35000", "ppt_y+0.0846");
                addStringTav(tnLst, "40000", "ppt_y+0.1071");
                addStringTav(tnLst, "45000", "ppt_y+0.1307");
                addStringTav(tnLst, "50000", "ppt_y+0.155");
                addStringTav(tnLst, "55000", "ppt_y+0.1792");
                addStringTav(tnLst, "60000", "ppt_y+0.2029");
                addStringTav(tnLst, "65000", "ppt_y+0.2253");
                addStringTav(tnLst, "70000", "ppt_y+0.2461");
                addStringTav(tnLst, "75000", "ppt_y+0.2646");
                addStringTav(tnLst, "80000", "ppt_y+0.2804");
                addStringTav(tnLst, "85000", "ppt_y+0.2931");
                addStringTav(tnLst, "90000", "ppt_y+0.3024");
                addStringTav(tnLst, "95000", "ppt_y+0.308");
                endValue = "ppt_y+0.31";
            } else {
                return;
            }
            // endValue is set only by styles 1 and 3; any other style has already returned, so
            // this final keyframe is never written without a value.
            addStringTav(tnLst, "100000", endValue);
        } else if (nodeType == 49) {
            // Style 0 repeats the nodeType 20 list exactly, and style 1 is the same curve on
            // ppt_h. Any other style writes no keyframes.
            if (effectStyle == 0) {
                addStringTav(tnLst, "0", "ppt_w");
                addStringTav(tnLst, "5000", "0.92*ppt_w");
                addStringTav(tnLst, "10000", "0.71*ppt_w");
                addStringTav(tnLst, "15000", "0.38*ppt_w");
                addFloatTav(tnLst, "20000", "0");
                addStringTav(tnLst, "25000", "-0.38*ppt_w");
                addStringTav(tnLst, "30000", "-0.71*ppt_w");
                addStringTav(tnLst, "35000", "-0.92*ppt_w");
                addStringTav(tnLst, "40000", "-ppt_w");
                addStringTav(tnLst, "45000", "-0.92*ppt_w");
                addStringTav(tnLst, "50000", "-0.71*ppt_w");
                addStringTav(tnLst, "55000", "-0.38*ppt_w");
                addFloatTav(tnLst, "60000", "0");
                addStringTav(tnLst, "65000", "0.38*ppt_w");
                addStringTav(tnLst, "70000", "0.71*ppt_w");
                addStringTav(tnLst, "75000", "0.92*ppt_w");
                addStringTav(tnLst, "80000", "ppt_w");
                addStringTav(tnLst, "85000", "0.92*ppt_w");
                addStringTav(tnLst, "90000", "0.71*ppt_w");
                addStringTav(tnLst, "95000", "0.38*ppt_w");
                addFloatTav(tnLst, "100000", "0");
            } else if (effectStyle == 1) {
                addStringTav(tnLst, "0", "ppt_h");
                addStringTav(tnLst, "5000", "0.92*ppt_h");
                addStringTav(tnLst, "10000", "0.71*ppt_h");
                addStringTav(tnLst, "15000", "0.38*ppt_h");
                addFloatTav(tnLst, "20000", "0");
                addStringTav(tnLst, "25000", "-0.38*ppt_h");
                addStringTav(tnLst, "30000", "-0.71*ppt_h");
                addStringTav(tnLst, "35000", "-0.92*ppt_h");
                addStringTav(tnLst, "40000", "-ppt_h");
                addStringTav(tnLst, "45000", "-0.92*ppt_h");
                addStringTav(tnLst, "50000", "-0.71*ppt_h");
                addStringTav(tnLst, "55000", "-0.38*ppt_h");
                addFloatTav(tnLst, "60000", "0");
                addStringTav(tnLst, "65000", "0.38*ppt_h");
                addStringTav(tnLst, "70000", "0.71*ppt_h");
                addStringTav(tnLst, "75000", "0.92*ppt_h");
                addStringTav(tnLst, "80000", "ppt_h");
                addStringTav(tnLst, "85000", "0.92*ppt_h");
                addStringTav(tnLst, "90000", "0.71*ppt_h");
                addStringTav(tnLst, "95000", "0.38*ppt_h");
                addFloatTav(tnLst, "100000", "0");
            }
        }
    }

    /**
     * All elements are created in the namespace field, so it must be set before any add method
     * runs. addFloatTav below has the same structure but writes fltVal instead of strVal.
     */
    private void addStringTav(Element tnLst, String tm, String val) {
        Element tav = tnLst.addElement(new QName("tav", namespace));
        tav.addAttribute("tm", tm);
        Element valElem = tav.addElement(new QName("val", namespace));
        valElem.addElement(new QName("strVal", namespace)).addAttribute("val", val);
    }

    private void addFillOrShearSet(Element common, int nodeType, AnimationInfo info, String attr) {
        try {
            // set is attached to common before anything else is built. If a later step throws, the
            // partly built set stays in the output and the error is only printed.
            Branch set = common.addElement(new QName("set", namespace));
            Element cBhvr = set.addElement(new QName("cBhvr", namespace));
            Element cTn = cBhvr.addElement(new QName("cTn", namespace));
            // The post-increment gives each cTn the current counter value and advances it, so ids
            // stay unique as long as every node draws from nextId.
            cTn.addAttribute("id", Integer.toString(nextId++));
            // nodeType 39 pairs a speed-based duration with a start delay taken from the same
            // helper with the other flag. All other types use the plain duration and get no
            // stCondLst.
            if (nodeType == 39) {
                cTn.addAttribute("dur", getSpeedDuration(info, true));
                addDelayCondition(cTn, getSpeedDuration(info, false));
            } else {
                cTn.addAttribute("dur", getDurationValue(info));
            }
            addTargetElement(cBhvr, info, attr);
            // The attribute name and the "to" value must match: "xshear" goes with "-1.0", and
            // "fill.type" goes with "solid".
            cBhvr.addElement(new QName("attrNameLst", namespace))
                    .addElement(new QName("attrName", namespace))
                    .addText(nodeType == 39 ? "xshear" : "fill.type");
            set.addElement(new QName("to", namespace))
                    .addElement(new QName("strVal", namespace))
                    .addAttribute("val", nodeType == 39 ? "-1.0" : "solid");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addVisibilitySet(Element common, int nodeType, AnimationInfo info, String attr) {
        try {
            Branch set = common.addElement(new QName("set", namespace));
            Element cBhvr = set.addElement(new QName("cBhvr", namespace));
            Element cTn = cBhvr.addElement(new QName("cTn", namespace));
            cTn.addAttribute("id", Integer.toString(nextId++));
            // A 1-unit duration with fill "hold" makes the shape switch to hidden at once and
            // remain hidden after the node ends.
            cTn.addAttribute("dur", "1");
            cTn.addAttribute("fill", "hold");
            // nodeType 15 and 17 hide at the start of the node; every other type waits for the end
            // delay from info.
            String delay = nodeType == 15 || nodeType == 17 ? "0" : getEndDelayString(info);
            addDelayCondition(cTn, delay);
            addTargetElement(cBhvr, info, attr);
            cBhvr.addElement(new QName("attrNameLst", namespace))
                    .addElement(new QName("attrName", namespace))
                    .addText("style.visibility");
            set.addElement(new QName("to", namespace))
                    .addElement(new QName("strVal", namespace))
                    .addAttribute("val", "hidden");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addFloatTav(Element tnLst, String tm, String val) {
        Element tav = tnLst.addElement(new QName("tav", namespace));
        tav.addAttribute("tm", tm);
        Element valElem = tav.addElement(new QName("val", namespace));
        valElem.addElement(new QName("fltVal", namespace)).addAttribute("val", val);
    }

    private void addDelayCondition(Element tn, String delay) {
        Element stCondLst = tn.addElement(new QName("stCondLst", namespace));
        Element cond = stCondLst.addElement(new QName("cond", namespace));
        cond.addAttribute("delay", delay);
    }

    /**
     * spid is written as given. The text sub-target is chosen by priority: a paragraph index wins
     * over the whole-text character range, and with neither, only the shape is targeted.
     */
    private void addTargetElement(Element parent, AnimationInfo info, String spid) {
        Element tgtEl = parent.addElement(new QName("tgtEl", namespace));
        Element spTgt = tgtEl.addElement(new QName("spTgt", namespace));
        spTgt.addAttribute("spid", spid);
        int paraIdx = info.getParagraphIndex();
        // -1 means no paragraph is selected. When one is, st and end are the same, so exactly one
        // paragraph is targeted.
        if (paraIdx != -1) {
            Element txEl = spTgt.addElement(new QName("txEl", namespace));
            Element pRg = txEl.addElement(new QName("pRg", namespace));
            pRg.addAttribute("st", Integer.toString(paraIdx));
            pRg.addAttribute("end", Integer.toString(paraIdx));
        } else if (info.getEffectType() == 3 && !info.getPlayShape()) {
            // Character range covering the whole text (0xFFFFFFFF)
            Element txEl = spTgt.addElement(new QName("txEl", namespace));
            Element charRg = txEl.addElement(new QName("charRg", namespace));
            charRg.addAttribute("st", "4294967295");
            charRg.addAttribute("end", "4294967295");
        }
    }

    /**
     * Returns def whenever no rule matches, including unlisted effect types, effect ids and
     * styles. Callers therefore get their own default back rather than a sentinel.
     */
    private int mapEffectCode(int def, AnimationInfo info) {
        int effectType = info.getEffectType();
        int effectId = info.getEffectIndex();
        if (effectType == 0) {
            if (effectId == 29) {
                int style = info.getEffectStyle();
                if (style == 3) {
                    return 32;
                }
                if (style == 4) {
                    return 36;
                }
                if (style == 5) {
                    return 288;
                }
            }
        } else if (effectType == 1) {
            if (effectId == 2 || effectId == 3 || effectId == 5) {
                return 2;
            }
            if (effectId == 4 || effectId == 8 || effectId == 10 || effectId == 11 || effectId == 15 ||
                    effectId == 17 || effectId == 20 || effectId == 21 || effectId == 26) {
                return 0;
            }
            // Here the code comes straight from info instead of from a fixed table, so its range
            // depends on whatever getEmphFontStyle returns.
            if (effectId == 6) {
                return info.getEmphFontStyle();
            }
        } else if (effectType == 2 && effectId == 29) {
            int style = info.getEffectStyle();
            if (style == 0) {
                return 32;
            }
            if (style == 1) {
                return 544;
            }
            if (style == 2) {
                return 288;
            }
            if (style == 3) {
                return 16;
            }
            if (style == 4) {
                return 20;
            }
            if (style == 5) {
                return 272;
            }
        }
        return def;
    }
}
