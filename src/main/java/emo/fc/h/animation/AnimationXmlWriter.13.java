package emo.fc.h.animation;

import app.editor.EditDispatcher;

import emo.doors.DoorsSheet;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.BaseShape;
import emo.pg.model.shape.AnimationInfo;

import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

/**
 * 动画XML写入器
 * 将动画信息转换为PPT格式的XML
 */
public class AnimationXmlWriter {
    
    private PptExporter context;
    private Namespace namespace;
    /**
     * Every cTn written takes the current value and advances it, so ids stay unique within one
     * writer.
     */
    private int nextId;
    private DoorsSheet docRef;
    
    // 输入动画效果XML行为
    private void writeEffectBehaviors2(Element effectBehavior, AnimationInfo info, String objectId) {
        try {
            int effectIndex = info.getEffectIndex();
            int steps;

            // Each case fixes both how many steps are written and their order. Elements are
            // appended in call order, so swapping an addBehaviors call with an addAnimation loop
            // changes the child order in the XML. Step numbers start at 1, and the bounds are
            // exclusive: "steps < 3" writes steps 1 and 2.
            switch (effectIndex) {
                case 0:
                case 1:
                case 3:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 12:
                case 13:
                case 14:
                case 16:
                case 18:
                case 19:
                    addBehaviors(effectBehavior, effectIndex, info, objectId);
                    break;

                case 2:
                case 4:
                case 42:
                case 49:
                case 51:
                    for (steps = 1; steps < 3; steps++) {
                        addAnimation(effectBehavior, effectIndex, info, objectId, steps);
                    }
                    break;

                case 11:
                case 15:
                    addAnimation(effectBehavior, effectIndex, info, objectId, 1);
                    break;

                // Index 17 writes no behaviors or steps, only the visibility set below.
                case 17:
                    break;

                case 20:
                case 27:
                case 31:
                case 33:
                    addBehaviors(effectBehavior, effectIndex, info, objectId);
                    for (steps = 1; steps < 3; steps++) {
                        addAnimation(effectBehavior, effectIndex, info, objectId, steps);
                    }
                    break;

                case 21:
                case 22:
                case 26:
                case 28:
                    for (steps = 1; steps < 3; steps++) {
                        addAnimation(effectBehavior, effectIndex, info, objectId, steps);
                    }
                    addBehaviors(effectBehavior, effectIndex, info, objectId);
                    break;

                case 23: {
                    // 效果风格为0时只写前两步，否则写四步
                    for (steps = 1; steps < 5 && (info.getEffectStyle() != 0 || steps < 3); steps++) {
                        addAnimation(effectBehavior, effectIndex, info, objectId, steps);
                    }
                    break;
                }

                case 24:
                case 25:
                case 45:
                    for (steps = 1; steps < 4; steps++) {
                        addAnimation(effectBehavior, effectIndex, info, objectId, steps);
                    }
                    addBehaviors(effectBehavior, effectIndex, info, objectId);
                    break;

                case 29: {
                    for (steps = 1; steps < 3; steps++) {
                        addAnimation(effectBehavior, effectIndex, info, objectId, steps);
                    }

                    // 根据效果风格添加不同的步骤
                    if (info.getEffectStyle() == 1) {
                        for (steps = 3; steps < 5; steps++) {
                            addAnimation(effectBehavior, effectIndex, info, objectId, steps);
                        }
                    } else if (info.getEffectStyle() == 4) {
                        addAnimation(effectBehavior, effectIndex, info, objectId, 3);
                    }
                    break;
                }

                case 30:
                case 46:
                    addBehaviors(effectBehavior, effectIndex, info, objectId);
                    for (steps = 1; steps < 4; steps++) {
                        addAnimation(effectBehavior, effectIndex, info, objectId, steps);
                    }
                    break;

                case 32:
                case 39:
                    for (steps = 1; steps < 3; steps++) {
                        addAnimation(effectBehavior, effectIndex, info, objectId, steps);
                    }
                    addFillOrShearSet(effectBehavior, effectIndex, info, objectId);
                    break;

                case 34:
                case 40:
                case 41:
                case 50:
                    for (steps = 1; steps < 5; steps++) {
                        addAnimation(effectBehavior, effectIndex, info, objectId, steps);
                    }
                    addBehaviors(effectBehavior, effectIndex, info, objectId);
                    break;

                case 35: {
                    addBehaviors(effectBehavior, effectIndex, info, objectId);

                    // 添加动画效果
                    for (steps = 1; steps < 8; steps++) {
                        addAnimation(effectBehavior, effectIndex, info, objectId, steps);
                    }

                    // 添加伸缩属性
                    for (steps = 1; steps < 9; steps++) {
                        this.writeAnimScale(effectBehavior, effectIndex, info, objectId, steps);
                    }
                    break;
                }

                case 36: {
                    addBehaviors(effectBehavior, effectIndex, info, objectId);

                    // 添加伸缩属性
                    for (steps = 1; steps < 3; steps++) {
                        this.writeAnimScale(effectBehavior, effectIndex, info, objectId, steps);
                    }

                    // 添加动画效果
                    for (steps = 1; steps < 5; steps++) {
                        addAnimation(effectBehavior, effectIndex, info, objectId, steps);
                    }
                    break;
                }

                case 37: {
                    addBehaviors(effectBehavior, effectIndex, info, objectId);

                    // 添加多个动画步骤
                    for (steps = 1; steps < 8; steps++) {
                        addAnimation(effectBehavior, effectIndex, info, objectId, steps);
                    }
                    break;
                }

                case 38: {
                    addBehaviors(effectBehavior, effectIndex, info, objectId);

                    for (steps = 1; steps < 6; steps++) {
                        addAnimation(effectBehavior, effectIndex, info, objectId, steps);
                    }
                    break;
                }

                case 43:
                case 44:
                case 47:
                    for (steps = 1; steps < 5; steps++) {
                        addAnimation(effectBehavior, effectIndex, info, objectId, steps);
                    }
                    break;

                case 48: {
                    // Writes one scale step, then the motion path, then the behaviors.
                    writeAnimScale(effectBehavior, effectIndex, info, objectId, 1);
                    writeMotionPath(effectBehavior, effectIndex, info, objectId);
                    addBehaviors(effectBehavior, effectIndex, info, objectId);
                    break;
                }

                // An index not listed here returns before the visibility set, so nothing at all is
                // written for it.
                default:
                    return;
            }

            // 为所有效果添加可见性设置
            addVisibilitySet(effectBehavior, effectIndex, info, objectId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With the flag set, each value is four times the unset one. At speed 0 that is 4000 versus
     * 1000. Speeds outside 0 to 4 give 800 either way.
     */
    private String getSpeedDuration(AnimationInfo obj, boolean yesOrNo) {
        String dur = "800";

        float f = obj.getSpeed();
        if (f == 0.0f) {
            if (yesOrNo) {
                dur = "4000";
            } else {
                dur = "1000";
            }
        } else if (f == 1.0f) {
            if (yesOrNo) {
                dur = "2400";
            } else {
                dur = "600";
            }
        } else if (f == 2.0f) {
            if (yesOrNo) {
                dur = "1600";
            } else {
                dur = "400";
            }
        } else if (f == 3.0f) {
            if (yesOrNo) {
                dur = "800";
            } else {
                dur = "200";
            }
        } else if (f == 4.0f) {
            if (yesOrNo) {
                dur = "400";
            } else {
                dur = "100";
            }
        }
        return dur;
    }

    private void addPlayCommand(Element timeNode, AnimationInfo EO, String objectId) {
        try {
            QName commandName;
            Element cmd;
            Element Behavior;
            Element cTn;
            // Issues playFrom(0.0) on the target through a 1 ms behavior held at its end state.
            commandName = new QName("cmd", namespace);
            cmd = timeNode.addElement(commandName);
            cmd.addAttribute("type", "call");
            cmd.addAttribute("cmd", "playFrom(0.0)");
            commandName = new QName("cBhvr", namespace);
            Behavior = cmd.addElement(commandName);
            commandName = new QName("cTn", namespace);
            cTn = Behavior.addElement(commandName);
            cTn.addAttribute("id", Integer.toString(nextId++));
            cTn.addAttribute("dur", "1");
            cTn.addAttribute("fill", "hold");
            // cTn must precede tgtEl inside cBhvr, so this call stays after the cTn is built.
            addTargetElement(Behavior, EO, objectId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Speeds 0 to 4 scale a base value by 10, 6, 4, 2 and 1; for index 37 this gives 2500, 1500,
     * 1000, 500 and 250. Any effect other than 36 to 39 or 43, or a speed outside 0 to 4, returns
     * 1230.
     */
    private String getEffectDuration(AnimationInfo ao) {
        String ret = "1230";
        int eff = ao.getEffectIndex();
        float speed = ao.getSpeed();
        // Speed is matched with exact float equality, so a non-integral speed falls through to the
        // default.
        if (speed == 0.0f) {
            if (eff == 36) {
                ret = "3075";
            } else if (eff == 37 || eff == 43) {
                ret = "2500";
            } else if (eff == 38 || eff == 39) {
                ret = "1000";
            }
        } else if (speed == 1.0f) {
            if (eff == 36) {
                ret = "1845";
            } else if (eff == 37 || eff == 43) {
                ret = "1500";
            } else if (eff == 38 || eff == 39) {
                ret = "600";
            }
        } else if (speed == 2.0f) {
            if (eff == 36) {
                ret = "1230";
            } else if (eff == 37 || eff == 43) {
                ret = "1000";
            } else if (eff == 38 || eff == 39) {
                ret = "400";
            }
        } else if (speed == 3.0f) {
            if (eff == 36) {
                ret = "615";
            } else if (eff == 37 || eff == 43) {
                ret = "500";
            } else if (eff == 38 || eff == 39) {
                ret = "200";
            }
        } else if (speed == 4.0f) {
            if (eff == 36) {
                ret = "308";
            } else if (eff == 37 || eff == 43) {
                ret = "250";
            } else if (eff == 38 || eff == 39) {
                ret = "100";
            }
        }
        return ret;
    }

    private void addMediaNode(Element timeNode, AnimationInfo EO, String objectId) {
        try {
            QName commandName;
            Element root = null;

            EditDispatcher shape = context.objectWriter.findObject(objectId);

            // 5: 音频, 6: 视频
            if (shape.getObjectType() == 5) {
                commandName = new QName("audio", namespace);
                root = timeNode.addElement(commandName);
            } else if (shape.getObjectType() == 6) {
                commandName = new QName("video", namespace);
                root = timeNode.addElement(commandName);
            }

            if (root == null) {
                return;
            }

            commandName = new QName("cMediaNode", namespace);
            Element cMediaNode = root.addElement(commandName);
            cMediaNode.addAttribute("vol", "80000");

            // numSld is written only when movie stop mode is 2 and the slide count is positive.
            if (EO.getMovieStop() == 2) {
                int cntSld = EO.getMovieStopAfterSlide();
                if (cntSld > 0) {
                    cMediaNode.addAttribute("numSld", Integer.toString(cntSld));
                }
            }

            commandName = new QName("cTn", namespace);
            Element cTn = cMediaNode.addElement(commandName);
            cTn.addAttribute("id", Integer.toString(nextId++));

            // 循环播放的次数
            int repeat = EO.getRepeat();
            String repeatCount = null;
            switch (repeat) {
                case 1:
                    repeatCount = "2000";
                    break;
                case 2:
                    repeatCount = "3000";
                    break;
                case 3:
                    repeatCount = "4000";
                    break;
                case 4:
                    repeatCount = "5000";
                    break;
                case 5:
                    repeatCount = "10000";
                    break;
                case 6:
                case 7:
                    repeatCount = "indefinite";
                    break;
                default:
                    break;
            }

            if (null != repeatCount) {
                cTn.addAttribute("repeatCount", repeatCount);
            }

            // "remove" drops the media's end state once playback finishes, while "hold" keeps it.
            String fill = EO.isBackAfterPlay() ? "remove" : "hold";
            cTn.addAttribute("fill", fill);

            cTn.addAttribute("display", "0");
            commandName = new QName("stCondLst", namespace);
            // An indefinite start delay means the node does not start on its own; it waits to be
            // triggered.
            cTn.addElement(commandName)
                    .addElement(new QName("cond", namespace))
                    .addAttribute("delay", "indefinite");

            commandName = new QName("endCondLst", namespace);
            Element endCond = cTn.addElement(commandName);

            Element cond1 = endCond.addElement(new QName("cond", namespace));
            cond1.addAttribute("evt", "onStopAudio");

            cond1.addAttribute("delay", "0");
            commandName = new QName("tgtEl", namespace);
            cond1.addElement(commandName)
                    .addElement(new QName("sldTgt", namespace));

            // The onNext end condition is added for stop mode 0 or repeat 6 only. Repeat 7 loops
            // without it unless stop mode is 0.
            if (EO.getMovieStop() == 0 || repeat == 6) {
                // 换幻灯片事件
                Element cond2 = endCond.addElement(new QName("cond", namespace));
                cond2.addAttribute("evt", "onNext");
                cond2.addAttribute("delay", "0");
                commandName = new QName("tgtEl", namespace);
                cond2.addElement(commandName)
                        .addElement(new QName("sldTgt", namespace));
            }
            // The target is appended after the cTn, keeping the child order cTn then tgtEl that
            // the timing schema requires.
            addTargetElement(cMediaNode, EO, objectId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unset values match getEffectDuration for index 36, for example 3075 at speed 0. Set values
     * are about five eighths of those, for example 1925. The 385 default equals the set value for
     * speed 3.
     */
    private String getStepDuration(AnimationInfo EO, boolean yesOrNo) {
        String dur = "385";
        float f = EO.getSpeed();
        if (f == 0.0f) {
            if (yesOrNo) {
                dur = "1925";
            } else {
                dur = "3075";
            }
        } else if (f == 1.0f) {
            if (yesOrNo) {
                dur = "1155";
            } else {
                dur = "1845";
            }
        } else if (f == 2.0f) {
            if (yesOrNo) {
                dur = "770";
            } else {
                dur = "1230";
            }
        } else if (f == 3.0f) {
            if (yesOrNo) {
                dur = "385";
            } else {
                dur = "615";
            }
        } else if (f == 4.0f) {
            if (yesOrNo) {
                dur = "193";
            } else {
                dur = "308";
            }
        }
        return dur;
    }

    private void addMotionPath(Element timeNode, AnimationInfo o, String objectId) {
        try {
            SolidObject so = (SolidObject) docRef.getAuxSheet().getCellObject(49, o.getPathID());
            // If the path cell holds no object or the object has no shape, nothing is written and
            // no id is consumed.
            if (null != so) {
                BaseShape shape = so.getShapeByPointer();
                if (shape == null) {
                    return;
                }
                String path = context.objectWriter.getPathData(shape);
                QName commandName;
                Element animMotion;
                Element cBhvr;
                Element cTn;
                Element attrNameLst;

                commandName = new QName("animMotion", namespace);
                animMotion = timeNode.addElement(commandName);
                animMotion.addAttribute("origin", "layout");
                animMotion.addAttribute("path", path);
                // A locked path is written as fixed; otherwise it is relative.
                animMotion.addAttribute("pathEditMode", so.isPathLock() ? "fixed" : "relative");
                if (o.getEffectIndex() >= 18) {
                }
                animMotion.addAttribute("ptsTypes", "");

                commandName = new QName("cBhvr", namespace);
                cBhvr = animMotion.addElement(commandName);
                cTn = cBhvr.addElement(new QName("cTn", namespace));
                cTn.addAttribute("id", Integer.toString(nextId++));
                cTn.addAttribute("dur", this.getDurationValue(o));
                // A spd of -100000 is minus one hundred percent, so the motion plays backward
                // along the path.
                if (so.isPathReverse()) {
                    cTn.addAttribute("spd", "-100000");
                }

                cTn.addAttribute("fill", "hold");
                addTargetElement(cBhvr, o, objectId);
                // The motion animates the ppt_x and ppt_y attributes, in that order, after the
                // target element.
                attrNameLst = cBhvr.addElement(new QName("attrNameLst", namespace));
                attrNameLst.addElement(new QName("attrName", namespace))
                        .addText("ppt_x");
                attrNameLst.addElement(new QName("attrName", namespace))
                        .addText("ppt_y");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index 1 to 3 selects a part, and any other index gives 400. At speed 0 the parts are 780,
     * 680 and 4320, ten times the speed 4 values of 78, 68 and 432.
     */
    private String getPartDuration(AnimationInfo EO, int index) {
        String eff = "400";
        float f = EO.getSpeed();
        if (f == 0.0f) {
            if (index == 1) {
                eff = "780";
            } else if (index == 2) {
                eff = "680";
            } else if (index == 3) {
                eff = "4320";
            }
        } else if (f == 1.0f) {
            if (index == 1) {
                eff = "468";
            } else if (index == 2) {
                eff = "408";
            } else if (index == 3) {
                eff = "2592";
            }
        } else if (f == 2.0f) {
            if (index == 1) {
                eff = "312";
            } else if (index == 2) {
                eff = "272";
            } else if (index == 3) {
                eff = "1728";
            }
        } else if (f == 3.0f) {
            if (index == 1) {
                eff = "156";
            } else if (index == 2) {
                eff = "136";
            } else if (index == 3) {
                eff = "864";
            }
        } else if (f == 4.0f) {
            if (index == 1) {
                eff = "78";
            } else if (index == 2) {
                eff = "68";
            } else if (index == 3) {
                eff = "432";
            }
        }
        return eff;
    }

}
