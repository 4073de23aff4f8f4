package emo.fc.h.animation;
import emo.pg.model.shape.AnimationInfo;

import orge.dom4j.Branch;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

/**
 * 动画XML写入器
 */
public class AnimationXmlWriter {
    
    /**
     * Namespace used for every element this writer creates.
     */
    private Namespace p;
    /**
     * Counter for cTn ids. It only increases, so ids are unique within one writer instance.
     */
    private int nextId;
    
    /**
     * 添加缩放动画（animScale）
     */
    private void addScaleAnimation(Element parent, int type, AnimationInfo animInfo, String id, int variant) {
        // Builds cBhvr first, then from and to, in the order the schema lists them. Scale values
        // are percentages in thousandths, so 250000 to 100000 shrinks from 250% to 100%. A type
        // other than 35, 36, 39 or 45 gets only an id, a target and no from/to.
        try {
            Branch animScale = parent.addElement(new QName("animScale", p));
            Element cBhvr = animScale.addElement(new QName("cBhvr", p));
            Element cTn = cBhvr.addElement(new QName("cTn", p));
            // The id is taken before any other attribute, so every cTn gets the next number, even
            // when a later step throws. Ids depend on call order.
            cTn.addAttribute("id", Integer.toString(nextId++));
            
            // 根据type和variant设置时间属性
            if (type == 35) {
                cTn.addAttribute("dur", getStepTime(animInfo, variant, true));
                if (variant == 2 || variant == 4 || variant == 6 || variant == 8) {
                    // Even variants decelerate over the last half (50000 = 50%) and end at full
                    // height (y 100000). Odd variants 1 to 7 end squashed, from 60% up to 95%
                    // height.
                    cTn.addAttribute("decel", "50000");
                }
                addDelayCondition(cTn, getStepTime(animInfo, variant, false));
            } else if (type == 36) {
                if (variant == 1) {
                    cTn.addAttribute("dur", getDuration(animInfo));
                    cTn.addAttribute("decel", "100000");
                } else if (variant == 2) {
                    cTn.addAttribute("dur", getSecondaryDuration(animInfo));
                    cTn.addAttribute("accel", "100000");
                    cTn.addAttribute("fill", "hold");
                    String delayStr = getDuration(animInfo);
                    addDelayCondition(cTn, delayStr);
                }
            } else if (type == 39) {
                cTn.addAttribute("dur", getSecondaryDuration(animInfo));
                cTn.addAttribute("decel", "100000");
                cTn.addAttribute("autoRev", "1");
                cTn.addAttribute("fill", "hold");
                String delayStr = getDuration(animInfo);
                addDelayCondition(cTn, delayStr);
            } else if (type == 45) {
                cTn.addAttribute("dur", getDuration(animInfo));
                cTn.addAttribute("decel", "50000");
                cTn.addAttribute("fill", "hold");
                String delayStr = "0";
                addDelayCondition(cTn, delayStr);
            }
            
            // The target must follow cTn inside cBhvr and come before from and to are appended to
            // animScale.
            addBehaviorTarget(cBhvr, animInfo, id);
            
            // 根据不同type创建不同的from/to属性
            if (type == 35) {
                // 只添加to元素
                Element to = animScale.addElement(new QName("to", p));
                // Type 35 has no from, so it scales from the shape's current size. Variants
                // outside 1 to 8 leave y unset.
                to.addAttribute("x", "100000");
                
                // 根据variant添加不同的y值，其他variant不设置y
                if (variant == 1) {
                    to.addAttribute("y", "60000");
                } else if (variant == 3) {
                    to.addAttribute("y", "80000");
                } else if (variant == 5) {
                    to.addAttribute("y", "90000");
                } else if (variant == 7) {
                    to.addAttribute("y", "95000");
                } else if (variant == 2 || variant == 4 || variant == 6 || variant == 8) {
                    to.addAttribute("y", "100000");
                }
            } else if (type == 36) {
                // from和to元素总是添加
                Element from = animScale.addElement(new QName("from", p));
                Element to = animScale.addElement(new QName("to", p));
                // For a variant other than 1 or 2, the from and to elements are still added but
                // carry no attributes.
                if (variant == 1) {
                    from.addAttribute("x", "10000");
                    from.addAttribute("y", "10000");
                    to.addAttribute("x", "200000");
                    to.addAttribute("y", "450000");
                } else if (variant == 2) {
                    from.addAttribute("x", "200000");
                    from.addAttribute("y", "450000");
                    to.addAttribute("x", "100000");
                    to.addAttribute("y", "100000");
                }
            } else if (type == 39) {
                // from is appended before to so the child order matches the schema.
                Element from = animScale.addElement(new QName("from", p));
                from.addAttribute("x", "100000");
                from.addAttribute("y", "100000");
                
                Element to = animScale.addElement(new QName("to", p));
                to.addAttribute("x", "80000");
                to.addAttribute("y", "100000");
            } else if (type == 45) {
                Element from = animScale.addElement(new QName("from", p));
                from.addAttribute("x", "250000");
                from.addAttribute("y", "250000");
                
                Element to = animScale.addElement(new QName("to", p));
                to.addAttribute("x", "100000");
                to.addAttribute("y", "100000");
            }
            
        } catch (Exception e) {
            // Errors are only printed. Whatever was already added stays in parent, so the output
            // may hold a partial animScale.
            e.printStackTrace();
        }
    }
    
    /**
     * 添加属性名文本（attrName），由type、direction和动画步骤决定
     */
    private void addAttributeName(Element attrName, int type, int direction, int step) {
        try {
            // null means the type/step pair has no attribute name, and the attrName element is
            // left empty.
            String name = null;
            switch (type) {
                case 3:
                case 5:
                    if (step == 1) {
                        name = "ppt_x";
                    } else if (step == 2) {
                        name = "ppt_y";
                    }
                    break;
                case 11:
                    // Type 11 is chosen by direction alone; step is ignored.
                    if (direction == 0 || direction == 3) {
                        name = "ppt_y";
                    } else if (direction == 1 || direction == 2) {
                        name = "ppt_x";
                    }
                    break;
                case 20:
                case 21:
                case 22:
                case 31:
                case 49:
                    if (step == 1) {
                        name = "ppt_w";
                    } else if (step == 2) {
                        name = "ppt_h";
                    }
                    break;
                case 23:
                case 24:
                    if (step == 1) {
                        name = "ppt_w";
                    } else if (step == 2) {
                        name = "ppt_h";
                    } else if (step == 3) {
                        name = "style.rotation";
                    }
                    break;
                case 25:
                case 26:
                case 30:
                case 33:
                case 34:
                case 51:
                    if (step == 1) {
                        name = "ppt_x";
                    } else if (step == 2) {
                        name = "ppt_y";
                    }
                    break;
                case 27: {
                    // Directions 1 to 4 animate position in the first two steps. Any other
                    // direction animates width and height.
                    boolean positional = direction == 1 || direction == 2 || direction == 3 || direction == 4;
                    if (step == 1) {
                        name = positional ? "ppt_x" : "ppt_w";
                    } else if (step == 2) {
                        name = positional ? "ppt_y" : "ppt_h";
                    } else if (step == 3) {
                        name = "ppt_w";
                    } else if (step == 4) {
                        name = "ppt_h";
                    }
                    break;
                }
                case 28:
                    if (step == 1) {
                        name = "ppt_x";
                    } else if (step == 2 || step == 3) {
                        name = "ppt_y";
                    }
                    break;
                case 29:
                case 40:
                case 44:
                case 50:
                    if (step == 1) {
                        name = "ppt_w";
                    } else if (step == 2) {
                        name = "ppt_h";
                    } else if (step == 3) {
                        name = "ppt_x";
                    } else if (step == 4) {
                        name = "ppt_y";
                    }
                    break;
                case 32:
                    if (step == 1) {
                        name = "style.color";
                    } else if (step == 2) {
                        name = "fillcolor";
                    }
                    break;
                case 35:
                case 36:
                    // Any step other than 1, including 0 or a negative value, maps to ppt_y.
                    name = step == 1 ? "ppt_x" : "ppt_y";
                    break;
                case 37:
                    if (step == 1) {
                        name = "style.rotation";
                    } else if (step == 2 || step == 3) {
                        name = "ppt_w";
                    } else if (step == 4) {
                        name = "ppt_h";
                    } else if (step == 5) {
                        name = "ppt_x";
                    } else if (step == 6 || step == 7) {
                        name = "ppt_y";
                    }
                    break;
                case 38:
                    if (step == 1) {
                        name = "style.rotation";
                    } else if (step == 2 || step == 4) {
                        name = "ppt_x";
                    } else if (step == 3 || step == 5) {
                        name = "ppt_y";
                    }
                    break;
                case 39:
                    if (step == 1 || step == 3) {
                        name = "ppt_x";
                    } else if (step == 2) {
                        name = "xshear";
                    }
                    break;
                case 41:
                    if (step == 1) {
                        name = "ppt_x";
                    } else if (step == 2) {
                        name = "ppt_y";
                    } else if (step == 3) {
                        name = "ppt_h";
                    } else if (step == 4) {
                        name = "ppt_w";
                    }
                    break;
                case 42:
                    if (step == 1) {
                        name = "style.rotation";
                    } else if (step == 2 || step == 3 || step == 4) {
                        name = "ppt_y";
                    }
                    break;
                case 43:
                    if (step == 1) {
                        name = "ppt_w";
                    } else if (step == 2) {
                        name = "ppt_x";
                    } else if (step == 3) {
                        name = "ppt_y";
                    } else if (step == 4) {
                        name = "r";
                    }
                    break;
                case 46:
                    if (step == 1) {
                        name = "style.rotation";
                    } else if (step == 2) {
                        name = "ppt_x";
                    } else if (step == 3) {
                        name = "ppt_y";
                    }
                    break;
                case 47:
                    if (step == 1) {
                        name = "style.rotation";
                    } else if (step == 2) {
                        name = "ppt_h";
                    } else if (step == 3) {
                        name = "ppt_w";
                    }
                    break;
                case 48:
                    if (step == 1) {
                        name = "ppt_h";
                    } else if (step == 2) {
                        name = "ppt_w";
                    } else if (step == 3) {
                        name = "ppt_x";
                    } else if (step == 4) {
                        name = "ppt_y";
                    }
                    break;
                default:
                    break;
            }
            // 没有匹配的组合时不添加任何文本
            if (name != null) {
                attrName.addText(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 添加曲线运动动画（anim），沿x或y方向按关键帧偏移
     */
    private void addCurveMotion(Element parent, int type, AnimationInfo animInfo, String id, boolean horizontal) {
        try {
            Element anim = parent.addElement(new QName("anim", p));
            anim.addAttribute("calcmode", "lin");
            anim.addAttribute("valueType", "num");
            
            Element cBhvr = anim.addElement(new QName("cBhvr", p));
            Element cTn = cBhvr.addElement(new QName("cTn", p));
            cTn.addAttribute("id", Integer.toString(nextId++));
            // The duration comes from getMotionTime(animInfo, false) and the start delay from
            // getMotionTime(animInfo, true).
            cTn.addAttribute("dur", getMotionTime(animInfo, false));
            cTn.addAttribute("decel", "50000");
            cTn.addAttribute("fill", "hold");
            addDelayCondition(cTn, getMotionTime(animInfo, true));
            addBehaviorTarget(cBhvr, animInfo, id);
            
            cBhvr.addElement(new QName("attrNameLst", p)).addElement(new QName("attrName", p))
                    .addText(horizontal ? "ppt_x" : "ppt_y");
            
            // tavLst
            Element tavLst = anim.addElement(new QName("tavLst", p));
            if (horizontal) {
                // Keyframe times run from 0 to 100000, that is 0% to 100% of the duration. The x
                // offset rises to 0.155 at the midpoint and mirrors back, so the shape ends where
                // it started.
                addTav(tavLst, "0", "#ppt_x");
                addTav(tavLst, "5000", "#ppt_x+0.0242");
                addTav(tavLst, "10000", "#ppt_x+0.0479");
                addTav(tavLst, "15000", "#ppt_x+0.0704");
                addTav(tavLst, "20000", "#ppt_x+0.0911");
                addTav(tavLst, "25000", "#ppt_x+0.1096");
                addTav(tavLst, "30000", "#ppt_x+0.1254");
                addTav(tavLst, "35000", "#ppt_x+0.1381");
                addTav(tavLst, "40000", "#ppt_x+0.1474");
                addTav(tavLst, "45000", "#ppt_x+0.1531");
                addTav(tavLst, "50000", "#ppt_x+0.1550");
                addTav(tavLst, "55000", "#ppt_x+0.1531");
                addTav(tavLst, "60000", "#ppt_x+0.1474");
                addTav(tavLst, "65000", "#ppt_x+0.1381");
                addTav(tavLst, "70000", "#ppt_x+0.1254");
                addTav(tavLst, "75000", "#ppt_x+0.1096");
                addTav(tavLst, "80000", "#ppt_x+0.0911");
                addTav(tavLst, "85000", "#ppt_x+0.0704");
                addTav(tavLst, "90000", "#ppt_x+0.0479");
                addTav(tavLst, "95000", "#ppt_x+0.0242");
                addTav(tavLst, "100000", "#ppt_x");
            } else {
                // The vertical path starts 0.31 below the shape's position and settles onto it.
                // Half the offset (0.155) is reached at the 50000 mark, so the motion slows as it
                // lands.
                addTav(tavLst, "0", "#ppt_y+0.31");
                addTav(tavLst, "5000", "#ppt_y+0.308");
                addTav(tavLst, "10000", "#ppt_y+0.3024");
                addTav(tavLst, "15000", "#ppt_y+0.2931");
                addTav(tavLst, "20000", "#ppt_y+0.2804");
                addTav(tavLst, "25000", "#ppt_y+0.2646");
                addTav(tavLst, "30000", "#ppt_y+0.2461");
                addTav(tavLst, "35000", "#ppt_y+0.2253");
                addTav(tavLst, "40000", "#ppt_y+0.2029");
                addTav(tavLst, "45000", "#ppt_y+0.1792");
                addTav(tavLst, "50000", "#ppt_y+0.155");
                addTav(tavLst, "55000", "#ppt_y+0.1307");
                addTav(tavLst, "60000", "#ppt_y+0.1071");
                addTav(tavLst, "65000", "#ppt_y+0.0846");
                addTav(tavLst, "70000", "#ppt_y+0.0639");
                addTav(tavLst, "75000", "#ppt_y+0.0454");
                addTav(tavLst, "80000", "#ppt_y+0.0296");
                addTav(tavLst, "85000", "#ppt_y+0.0169");
                addTav(tavLst, "90000", "#ppt_y+0.0076");
                addTav(tavLst, "95000", "#ppt_y+0.0019");
                addTav(tavLst, "100000", "#ppt_y");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 添加时间属性
     */
    private void addTimingAttributes(Element cTn, int type, AnimationInfo animInfo, int variant) {
        try {
            if (type == 16) {
                // Type 16 gets a 1 ms duration, so the change takes effect at once.
                cTn.addAttribute("dur", "1");
            } else if (type == 28 && (variant == 2 || variant == 3)) {
                if (variant == 2) {
                    cTn.addAttribute("dur", getPartDuration(animInfo, true));
                } else if (variant == 3) {
                    cTn.addAttribute("dur", getPartDuration(animInfo, false));
                    // Variant 3 is delayed by exactly variant 2's duration, so the two parts play
                    // back to back. Both must keep using getPartDuration with the same animInfo to
                    // stay aligned.
                    addDelayCondition(cTn, getPartDuration(animInfo, true));
                }
                // Both parts of type 28 decelerate over their whole duration (100000 = 100%).
                cTn.addAttribute("decel", "100000");
            } else if (type == 34) {
                // Uses the same time that addCurveMotion uses as its delay, not the one it uses as
                // its duration.
                cTn.addAttribute("dur", getMotionTime(animInfo, true));
            } else if (type == 35) {
                cTn.addAttribute("dur", getStepDuration(animInfo, variant, true));
                // tmFilter remaps linear time to progress as "time,progress" pairs on a 0 to 1
                // scale. Variant 1 runs ahead early (0.14 of the time already gives 0.36), variant
                // 2 lags early (0.25 gives 0.07), and every other variant follows an S-curve
                // through 0.5,0.5.
                cTn.addAttribute("tmFilter",
                        variant == 1 ? "0,0; 0.14,0.36; 0.43,0.73; 0.71,0.91; 1.0,1.0"
                        : variant == 2 ? "0.0,0.0; 0.25,0.07; 0.50,0.2; 0.75,0.467; 1.0,1.0"
                        : "0, 0; 0.125,0.2665; 0.25,0.4; 0.375,0.465; 0.5,0.5;  0.625,0.535; 0.75,0.6; 0.875,0.7335; 1,1");
                // 不添加fill属性
                return;
            } else if (type == 36) {
                cTn.addAttribute("dur", getSecondaryDuration(animInfo));
                cTn.addAttribute("accel", "100000");
            } else if (type == 37) {
                if (variant == 4) {
                    cTn.addAttribute("dur", getDuration(animInfo));
                } else {
                    cTn.addAttribute("dur", getSecondaryDuration(animInfo));
                    if (variant != 3 && variant != 7) {
                        cTn.addAttribute("decel", "50000");
                    } else {
                        cTn.addAttribute("accel", "50000");
                    }
                }
            } else if (type == 38) {
                if (variant != 4 && variant != 5) {
                    cTn.addAttribute("dur", getDuration(animInfo));
                    cTn.addAttribute("decel", "100000");
                } else {
                    cTn.addAttribute("dur", getSecondaryDuration(animInfo));
                    cTn.addAttribute("accel", "100000");
                }
            } else if (type == 39) {
                // Variants other than 1 to 3 get no dur attribute, but they still receive fill
                // below.
                if (variant == 1) {
                    cTn.addAttribute("dur", getDuration(animInfo));
                } else if (variant == 2) {
                    cTn.addAttribute("dur", getSecondaryDuration(animInfo));
                    cTn.addAttribute("decel", "50000");
                    cTn.addAttribute("autoRev", "1");
                } else if (variant == 3) {
                    cTn.addAttribute("dur", getSecondaryDuration(animInfo));
                    cTn.addAttribute("decel", "100000");
                    cTn.addAttribute("autoRev", "1");
                }
            } else if (type == 42) {
                if (variant == 3) {
                    // Variant 3 uses part 1 of the duration and reverses (autoRev), so its visible
                    // run lasts twice that part.
                    cTn.addAttribute("dur", getDurationPart(animInfo, 1));
                    cTn.addAttribute("decel", "50000");
                    cTn.addAttribute("autoRev", "1");
                } else {
                    // Variant 4 uses part 2. All other variants use the full duration.
                    String animDur = variant == 4 ? getDurationPart(animInfo, 2) : getDuration(animInfo);
                    cTn.addAttribute("dur", animDur);
                }
            } else if (type == 43) {
                if (variant == 1) {
                    cTn.addAttribute("dur", getSecondaryDuration(animInfo));
                    cTn.addAttribute("autoRev", "1");
                } else if (variant == 2) {
                    cTn.addAttribute("dur", getSecondaryDuration(animInfo));
                    cTn.addAttribute("decel", "50000");
                    cTn.addAttribute("autoRev", "1");
                } else {
                    cTn.addAttribute("dur", getDuration(animInfo));
                }
            } else {
                // Every type not handled above uses the full duration with no easing.
                cTn.addAttribute("dur", getDuration(animInfo));
            }
            
            // type 11和32不添加fill属性
            if (type != 11 && type != 32) {
                cTn.addAttribute("fill", "hold");
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
