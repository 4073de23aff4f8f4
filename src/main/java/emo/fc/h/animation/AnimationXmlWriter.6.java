package emo.fc.h.animation;
import emo.pg.model.shape.AnimationInfo;

import orge.dom4j.Branch;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

public class AnimationXmlWriter {

    private Namespace namespace;
    /**
     * Source of cTn id values; every cTn written here consumes one, in creation order.
     */
    private int nextId;

    /**
     * Appends an animEffect with transition "out" under the given parent, then its cBhvr, cTn
     * timing and target. An exception is printed and stops writing, leaving the elements already
     * added in the tree.
     */
    private void writeAnimEffect(Element animEffect, int effectId, AnimationInfo animation, String elementId) {
        try {
            Element e1 = animEffect.addElement(new QName("animEffect", namespace));
            e1.addAttribute("transition", "out");
            applyLegacyFilter(animation, e1, effectId);
            Element e2 = e1.addElement(new QName("cBhvr", namespace));
            Element e3 = e2.addElement(new QName("cTn", namespace));
            // Each cTn takes the next value of the shared counter, so ids stay unique across
            // everything this writer emits; the counter advances even when no timing attribute
            // follows.
            e3.addAttribute("id", Integer.toString(nextId++));

            String dur;
            // For 34, 35, 36 and 38 the duration and the start delay come from one getter called
            // with opposite flags; 34 passes them the other way round from 35, 36 and 38.
            if (effectId == 34) {
                e3.addAttribute("dur", getDelayValue(animation, false));
                dur = getDelayValue(animation, true);
                addDelayCondition(e3, dur);
            } else if (effectId == 35) {
                e3.addAttribute("dur", getSpeedCode(animation, true));
                // PresentationML gives accel and decel in thousandths of a percent: 50000 eases
                // over the first half of the duration, 100000 over all of it.
                e3.addAttribute("accel", "50000");
                dur = getSpeedCode(animation, false);
                addDelayCondition(e3, dur);
            } else if (effectId == 36) {
                e3.addAttribute("dur", getStepDuration(animation, true));
                e3.addAttribute("accel", "100000");
                dur = getStepDuration(animation, false);
                addDelayCondition(e3, dur);
            } else if (effectId == 38) {
                e3.addAttribute("dur", getSpeedDuration(animation, true));
                e3.addAttribute("accel", "100000");
                dur = getSpeedDuration(animation, false);
                addDelayCondition(e3, dur);
            } else {
                // Every id not handled above takes the plain duration; of these only 37 adds a
                // start condition, with a delay of "0".
                e3.addAttribute("dur", getDurationValue(animation));
                if (effectId == 37) {
                    e3.addAttribute("accel", "50000");
                    dur = "0";
                    addDelayCondition(e3, dur);
                } else if (effectId == 41) {
                    // The filter lists time,progress pairs: nothing moves until half the time has
                    // passed, then progress runs linearly from 0 to 1.
                    e3.addAttribute("tmFilter", "0,0; .5, 0; 1, 1");
                }
            }

            // The target goes in after cTn because cBhvr's children must appear in the order cTn,
            // tgtEl.
            addTargetElement(e2, animation, elementId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends an animScale with timing, target and from/to sizes. For effect 35, attribute indexes
     * 1 to 8 alternate: odd steps lower the height and even steps restore it.
     */
    private void writeAnimScale(Element animEffect, int effectId, AnimationInfo animation, String elementId, int attributeIndex) {
        try {
            Branch e1 = animEffect.addElement(new QName("animScale", this.namespace));
            Element e2 = e1.addElement(new QName("cBhvr", this.namespace));
            Element e3 = e2.addElement(new QName("cTn", this.namespace));
            // Takes the next id from the shared counter, as writeAnimEffect does.
            e3.addAttribute("id", Integer.toString(this.nextId++));
            String dur;
            if (effectId == 35) {
                e3.addAttribute("dur", this.getPresetIdForSpeed(animation, attributeIndex, true));
                // Even steps return to full height and decelerate over the last half of their
                // duration.
                if (attributeIndex == 2 || attributeIndex == 4 || attributeIndex == 6 || attributeIndex == 8) {
                    e3.addAttribute("decel", "50000");
                }

                dur = this.getPresetIdForSpeed(animation, attributeIndex, false);
                this.addDelayCondition(e3, dur);
            } else if (effectId == 36) {
                // Step 1 accelerates over its whole duration and carries the start delay; step 2
                // decelerates over its whole duration with no delay condition.
                if (attributeIndex == 1) {
                    e3.addAttribute("dur", this.getStepDuration(animation, true));
                    e3.addAttribute("accel", "100000");
                    dur = this.getStepDuration(animation, false);
                    this.addDelayCondition(e3, dur);
                } else if (attributeIndex == 2) {
                    e3.addAttribute("dur", this.getStepDuration(animation, false));
                    e3.addAttribute("decel", "100000");
                }
            } else if (effectId == 48) {
                e3.addAttribute("dur", this.getDurationValue(animation));
                e3.addAttribute("accel", "50000");
                dur = "0";
                this.addDelayCondition(e3, dur);
            }

            this.addTargetElement(e2, animation, elementId);
            Element e4;
            if (effectId == 35) {
                e4 = e1.addElement(new QName("to", this.namespace));
                // Scale values are thousandths of a percent: x stays at 100% while y drops to 60%,
                // 80%, 90% or 95% on steps 1, 3, 5 and 7.
                e4.addAttribute("x", "100000");
                if (attributeIndex == 1) {
                    e4.addAttribute("y", "60000");
                } else if (attributeIndex == 3) {
                    e4.addAttribute("y", "80000");
                } else if (attributeIndex == 5) {
                    e4.addAttribute("y", "90000");
                } else if (attributeIndex == 7) {
                    e4.addAttribute("y", "95000");
                } else {
                    // An index outside 1 to 8 leaves this "to" element with only x set.
                    if (attributeIndex != 2 && attributeIndex != 4 && attributeIndex != 6 && attributeIndex != 8) {
                        return;
                    }

                    e4.addAttribute("y", "100000");
                }

            } else if (effectId == 36) {
                e4 = e1.addElement(new QName("from", this.namespace));
                Element e5 = e1.addElement(new QName("to", this.namespace));
                // Step 1 goes from 200% by 450% down to 10% by 10%; step 2 goes from 100% back up
                // to 200% by 450%.
                if (attributeIndex == 1) {
                    e4.addAttribute("x", "200000");
                    e4.addAttribute("y", "450000");
                    e5.addAttribute("x", "10000");
                    e5.addAttribute("y", "10000");
                } else if (attributeIndex == 2) {
                    e4.addAttribute("x", "100000");
                    e4.addAttribute("y", "100000");
                    e5.addAttribute("x", "200000");
                    e5.addAttribute("y", "450000");
                }

            } else if (effectId == 48) {
                // Grows uniformly from 100% to 250% on both axes.
                e4 = e1.addElement(new QName("from", this.namespace));
                e4.addAttribute("x", "100000");
                e4.addAttribute("y", "100000");
                Element e6 = e1.addElement(new QName("to", this.namespace));
                e6.addAttribute("x", "250000");
                e6.addAttribute("y", "250000");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Writes the name of the attribute animated by the given effect's property index;
    // combinations without an attribute write nothing.
    private void writeAttributeName(Element attrName, int effectId, AnimationInfo animation, int attributeIndex) {
        try {
            String name;
            int effectStyle;
            switch (effectId) {
                case 2:
                case 4:
                    if (attributeIndex == 1) {
                        name = "ppt_x";
                    } else if (attributeIndex == 2) {
                        name = "ppt_y";
                    } else {
                        return;
                    }
                    break;
                case 11:
                    name = "style.visibility";
                    break;
                case 20:
                case 21:
                case 22:
                case 28:
                    if (attributeIndex == 1) {
                        name = "ppt_w";
                    } else if (attributeIndex == 2) {
                        name = "ppt_h";
                    } else {
                        return;
                    }
                    break;
                case 23:
                    // For 23 the first two indexes name size when effectStyle is 0 and position
                    // for styles 1 to 4; any other style writes nothing. Indexes 3 and 4 name size
                    // for every style.
                    effectStyle = animation.getEffectStyle();
                    if (attributeIndex == 1) {
                        if (effectStyle == 0) {
                            name = "ppt_w";
                        } else if (effectStyle == 1 || effectStyle == 2 || effectStyle == 3 || effectStyle == 4) {
                            name = "ppt_x";
                        } else {
                            return;
                        }
                    } else if (attributeIndex == 2) {
                        if (effectStyle == 0) {
                            name = "ppt_h";
                        } else if (effectStyle == 1 || effectStyle == 2 || effectStyle == 3 || effectStyle == 4) {
                            name = "ppt_y";
                        } else {
                            return;
                        }
                    } else if (attributeIndex == 3) {
                        name = "ppt_w";
                    } else if (attributeIndex == 4) {
                        name = "ppt_h";
                    } else {
                        return;
                    }
                    break;
                case 24:
                case 25:
                    if (attributeIndex == 1) {
                        name = "ppt_w";
                    } else if (attributeIndex == 2) {
                        name = "ppt_h";
                    } else if (attributeIndex == 3) {
                        name = "style.rotation";
                    } else {
                        return;
                    }
                    break;
                case 26:
                case 27:
                case 51:
                    if (attributeIndex == 1) {
                        name = "ppt_x";
                    } else if (attributeIndex == 2) {
                        name = "ppt_y";
                    } else {
                        return;
                    }
                    break;
                case 29:
                    if (attributeIndex == 1) {
                        name = "ppt_w";
                    } else if (attributeIndex == 2) {
                        name = "ppt_h";
                    } else if (attributeIndex == 3) {
                        // Index 3 follows the effect style: x for style 1, y for any other.
                        name = animation.getEffectStyle() == 1 ? "ppt_x" : "ppt_y";
                    } else if (attributeIndex == 4) {
                        name = "ppt_y";
                    } else {
                        return;
                    }
                    break;
                case 30:
                case 31:
                case 33:
                    // Any index other than 1 names ppt_y, so out-of-range indexes still write a
                    // name.
                    name = attributeIndex == 1 ? "ppt_x" : "ppt_y";
                    break;
                case 32:
                    if (attributeIndex == 1) {
                        name = "style.color";
                    } else if (attributeIndex == 2) {
                        name = "fillcolor";
                    } else {
                        return;
                    }
                    break;
                case 34:
                case 35:
                case 36:
                    // Indexes 1 and 2 name ppt_x; every other index, out-of-range ones included,
                    // names ppt_y.
                    name = (attributeIndex == 1 || attributeIndex == 2) ? "ppt_x" : "ppt_y";
                    break;
                case 37:
                    if (attributeIndex == 1 || attributeIndex == 2) {
                        name = "ppt_y";
                    } else if (attributeIndex == 3) {
                        name = "ppt_x";
                    } else if (attributeIndex == 4) {
                        name = "ppt_h";
                    } else if (attributeIndex == 5 || attributeIndex == 6) {
                        name = "ppt_w";
                    } else if (attributeIndex == 7) {
                        name = "style.rotation";
                    } else {
                        return;
                    }
                    break;
                case 38:
                    if (attributeIndex == 1) {
                        name = "style.rotation";
                    } else if (attributeIndex == 2 || attributeIndex == 4) {
                        name = "ppt_x";
                    } else if (attributeIndex == 3 || attributeIndex == 5) {
                        name = "ppt_y";
                    } else {
                        return;
                    }
                    break;
                case 39:
                    if (attributeIndex == 1) {
                        name = "ppt_x";
                    } else if (attributeIndex == 2 || attributeIndex == 4) {
                        name = "xshear";
                    } else {
                        return;
                    }
                    break;
                case 40:
                case 44:
                case 50:
                    if (attributeIndex == 1) {
                        name = "ppt_w";
                    } else if (attributeIndex == 2) {
                        name = "ppt_h";
                    } else if (attributeIndex == 3) {
                        name = "ppt_x";
                    } else if (attributeIndex == 4) {
                        name = "ppt_y";
                    } else {
                        return;
                    }
                    break;
                case 41:
                    if (attributeIndex == 1) {
                        name = "ppt_x";
                    } else if (attributeIndex == 2) {
                        name = "ppt_y";
                    } else if (attributeIndex == 3) {
                        name = "ppt_h";
                    } else if (attributeIndex == 4) {
                        name = "ppt_w";
                    } else {
                        return;
                    }
                    break;
                case 42:
                    if (attributeIndex == 1) {
                        name = "style.rotation";
                    } else if (attributeIndex == 2) {
                        name = "ppt_y";
                    } else {
                        return;
                    }
                    break;
                case 43:
                    if (attributeIndex == 1) {
                        name = "ppt_w";
                    } else if (attributeIndex == 2) {
                        name = "ppt_x";
                    } else if (attributeIndex == 3) {
                        name = "ppt_y";
                    } else if (attributeIndex == 4) {
                        name = "r";
                    } else {
                        return;
                    }
                    break;
                case 45:
                    if (attributeIndex == 1) {
                        name = "style.rotation";
                    } else if (attributeIndex == 2) {
                        name = "ppt_x";
                    } else if (attributeIndex == 3) {
                        name = "ppt_y";
                    } else {
                        return;
                    }
                    break;
                case 46:
                    if (attributeIndex == 1) {
                        name = "style.rotation";
                    } else if (attributeIndex == 2) {
                        name = "ppt_h";
                    } else if (attributeIndex == 3) {
                        name = "ppt_w";
                    } else {
                        return;
                    }
                    break;
                case 47:
                    if (attributeIndex == 1) {
                        name = "ppt_h";
                    } else if (attributeIndex == 2) {
                        name = "ppt_w";
                    } else if (attributeIndex == 3) {
                        name = "ppt_x";
                    } else if (attributeIndex == 4) {
                        name = "ppt_y";
                    } else {
                        return;
                    }
                    break;
                case 49:
                    // Style 0 lists height before width and style 1 width before height; other
                    // styles write nothing.
                    effectStyle = animation.getEffectStyle();
                    if (effectStyle == 0) {
                        if (attributeIndex == 1) {
                            name = "ppt_h";
                        } else if (attributeIndex == 2) {
                            name = "ppt_w";
                        } else {
                            return;
                        }
                    } else if (effectStyle == 1) {
                        if (attributeIndex == 1) {
                            name = "ppt_w";
                        } else if (attributeIndex == 2) {
                            name = "ppt_h";
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                    break;
                default:
                    return;
            }

            // Reached only with a name set; every unmatched case returns earlier and leaves
            // attrName without text.
            attrName.addText(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets dur and easing on an existing behaviour element by effect id and attribute index;
     * effect 30 is handled in the last branch. Combinations not listed add nothing.
     */
    private void writeAnimTiming(Element animEffect, int effectId, AnimationInfo animation, int attributeIndex) {
        try {
            if (effectId != 30) {
                if (effectId == 34) {
                    // Indexes 1 and 3 decelerate over half the duration; 2 and 4 take the other
                    // duration variant with no easing; any other index adds nothing.
                    if (attributeIndex != 1 && attributeIndex != 3) {
                        if (attributeIndex == 2 || attributeIndex == 4) {
                            animEffect.addAttribute("dur", this.getDurationMillis(animation, true));
                        }
                    } else {
                        animEffect.addAttribute("dur", this.getDurationMillis(animation, false));
                        animEffect.addAttribute("decel", "50000");
                    }
                } else if (effectId == 35) {
                    // Every index gets a dur; index 2, and any index from 8 up, gets nothing else.
                    animEffect.addAttribute("dur", this.getPresetId(animation, attributeIndex, true));
                    if (attributeIndex == 1) {
                        // Front-loaded progress: 31% done at 14% of the time.
                        animEffect.addAttribute("tmFilter", "0,0; 0.14,0.31; 0.43,0.73; 0.71,0.91; 1.0,1.0");
                    } else if (attributeIndex == 3) {
                        // Lagging progress: only 20% done at half the time.
                        animEffect.addAttribute("tmFilter", "0.0,0.0;0.25,0.07;0.50,0.2;0.75,0.467;1.0,1.0");
                    } else if (attributeIndex != 4 && attributeIndex != 5 && attributeIndex != 6) {
                        if (attributeIndex == 7) {
                            animEffect.addAttribute("accel", "50000");
                        }
                    } else {
                        // Shared by indexes 4 to 6: progress reaches 0.5 at half the time, rising
                        // fast near both ends and slowly around the middle.
                        animEffect.addAttribute("tmFilter", "0, 0; 0.125,0.2665; 0.25,0.4; 0.375,0.465; 0.5,0.5;  0.625,0.535; 0.75,0.6; 0.875,0.7335; 1,1");
                    }
                } else if (effectId == 36) {
                    if (attributeIndex != 1 && attributeIndex != 3) {
                        if (attributeIndex != 2 && attributeIndex != 4) {
                            return;
                        }

                        animEffect.addAttribute("dur", this.getStepDuration(animation, true));
                    } else {
                        animEffect.addAttribute("dur", this.getStepDuration(animation, false));
                        animEffect.addAttribute("decel", "100000");
                    }
                } else if (effectId == 37) {
                    if (attributeIndex == 4) {
                        animEffect.addAttribute("dur", this.getDurationValue(animation));
                    } else {
                        animEffect.addAttribute("dur", this.getEffectDuration(animation));
                        // Indexes 2 and 6 decelerate over half the duration; all others except 4
                        // accelerate over it.
                        if (attributeIndex != 2 && attributeIndex != 6) {
                            animEffect.addAttribute("accel", "50000");
                        } else {
                            animEffect.addAttribute("decel", "50000");
                        }
                    }
                } else if (effectId == 38) {
                    // Indexes 1, 4 and 5 accelerate over the whole duration with one duration
                    // variant; every other index decelerates with the other.
                    if (attributeIndex != 1 && attributeIndex != 4 && attributeIndex != 5) {
                        animEffect.addAttribute("dur", this.getSpeedDuration(animation, false));
                        animEffect.addAttribute("decel", "100000");
                    } else {
                        animEffect.addAttribute("dur", this.getSpeedDuration(animation, true));
                        animEffect.addAttribute("accel", "100000");
                    }
                } else if (effectId == 39) {
                    if (attributeIndex == 1) {
                        animEffect.addAttribute("dur", this.getDurationValue(animation));
                    } else {
                        if (attributeIndex != 2) {
                            return;
                        }

                        animEffect.addAttribute("dur", this.getSpeedDuration(animation, false));
                        animEffect.addAttribute("accel", "50000");
                    }
                } else if (effectId == 43) {
                    if (attributeIndex == 1) {
                        animEffect.addAttribute("dur", this.getEffectDuration(animation));
                    } else if (attributeIndex == 2) {
                        animEffect.addAttribute("dur", this.getEffectDuration(animation));
                        animEffect.addAttribute("decel", "50000");
                    } else {
                        // Indexes other than 1 and 2 take the plain duration and return before
                        // autoRev is set.
                        animEffect.addAttribute("dur", this.getDurationValue(animation));
                        return;
                    }

                    // autoRev plays the behaviour forward and then in reverse, so its active time
                    // is twice dur.
                    animEffect.addAttribute("autoRev", "1");
                } else {
                    animEffect.addAttribute("dur", this.getDurationValue(animation));
                }
            } else if (attributeIndex == 1) {
                // Effect 30: index 1 takes the plain duration, 2 decelerates and 3 accelerates
                // over their whole durations; other indexes add nothing.
                animEffect.addAttribute("dur", this.getDurationValue(animation));
            } else if (attributeIndex == 2) {
                animEffect.addAttribute("dur", this.getDelayValue(animation, false));
                animEffect.addAttribute("decel", "100000");
            } else {
                if (attributeIndex != 3) {
                    return;
                }

                animEffect.addAttribute("dur", this.getDelayValue(animation, true));
                animEffect.addAttribute("accel", "100000");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
