package emo.fc.h.effect;

import app.editor.ShapeEditor;
import com.android.java.awt.Color;
import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonkit.isf.IsfDataObject;
import emo.commonkit.number.NumberUtil2;
import emo.doors.DoorsSheet;
import emo.fc.html.HtmlUtils;
import emo.fc.html.TagRegistry;
import emo.fc.image.CellAttrUtil;
import emo.fc.image.ColorResolver;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.fc.h.animation.PptSlideImporter;
import emo.fc.f.animation.AnimationBuilder;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.graphics.function.LineArrowHelper;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.Callout;
import emo.graphics.shapes.Connector;
import emo.graphics.shapes.line.Line;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.spreadsheet.WorkBook;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * Reads slide shapes and their timing nodes into the current slide, keeping name and id indexes of
 * created shapes and per-effect parse state in fields.
 */
public class SlideShapeParser {

    // ──────────── 核心字段 ────────────

    /** 当前正在处理的 BasicSlide。 */
    private BasicSlide slide;

    private DoorsSheet docModel;

    private ImportContext context;

    private PptSlideImporter masterMapProvider;

    private WorkBook workBook;

    public Relationships relations;

    /** Shape-name index. */
    private HashMap<String, SolidObject> shapesByName;

    /** Object-id index. */
    protected HashMap<Integer, SolidObject> objectsById;

    /** 最近读取创建的形状对象。 */
    private SolidObject currentObject;

    private Vector<Element> bodyStyleNodes;

    /**
     * parseEffectNode only ever sets this to true, when an effect's end condition is onNext.
     */
    private boolean firstIndefinite;

    private String currentName;

    private int placeholderType = -1;

    private String placeholderKey;

    private int pendingId = -1;

    boolean processed = false;

    boolean adjusted = false;

    boolean finished = false;


    // ──────────── 递归解析动画 ────────────

    /**
     * 播放动画的各种参数，都存入AnimationInfo中。
     * @param cTn 开始时间节点
     * @param animInfo 播放动画信息
     * @return 目标id
     */
    private int parseEffectNode(Node cTn, AnimationInfo animInfo, List<String> paths) {
        // Reset per effect node so the speed checks further down start from no name for this node.
        currentName = null;

        Node cTimeNode = HtmlUtils.findChildNode(cTn, "cTn");
        if (cTimeNode==null || cTimeNode.getNodeType()!=1) return -1;

        Element cTime = (Element)cTimeNode;
        int x, i = -1, presetId = NumberUtil2.parseInt(cTime.attributeValue("presetID"), -1);
        String sv = cTime.attributeValue("presetClass");
        if ("entr".equalsIgnoreCase(sv)) //进入
            i = 1;
        else if ("exit".equalsIgnoreCase(sv)) //退出
            i = 2;
        else if ("emph".equalsIgnoreCase(sv)) //强调
            i = 3;
        else if ("path".equalsIgnoreCase(sv)) //路径
            i = 4;
        else if ("mediacall".equalsIgnoreCase(sv)) //调用
            i = 5;
        else  //其它
            i = 0;
        int type = i;

        int subType = NumberUtil2.parseInt(cTime.attributeValue("presetSubtype"), 0);

        // 开始
        String startVal = cTime.attributeValue("nodeType");
        i = "withEffect".equals(startVal) ? 1 : ("afterEffect".equals(startVal) ? 2 : 0);
        animInfo.setStartCondition(i);


        // 播放特效
        int effectId = AnimationBuilder.toEffectId(type, presetId);
        animInfo.setEffectInfo(AnimationBuilder.toEffectType(type), effectId);
        animInfo.setEffectStyle(AnimationBuilder.toEffectStyle(type, presetId, subType));

        if ("remove".equalsIgnoreCase(cTime.attributeValue("fill"))) {
            animInfo.setBackAfterPlay(true);
        }

        sv = cTime.attributeValue("grpId");
        if (sv!=null)
            animInfo.setGrpId(NumberUtil2.parseInt(sv, -1));

        sv = cTime.attributeValue("repeatCount");
        // A value that yields the fallback -2 leaves this as set: "indefinite" keeps code 7 and a
        // missing attribute keeps 0.
        int repeat = "indefinite".equalsIgnoreCase(sv) ? 7 : 0; // 重复无限次
        x = NumberUtil2.parseInt(sv, -2);
        // Counts are in thousandths, so 2000 means two plays and maps to code 1. Any other number
        // becomes the custom code -1.
        switch (x) {
            case -2: break;
            case 2000: repeat = 1; break;
            case 3000: repeat = 2; break;
            case 4000: repeat = 3; break;
            case 5000: repeat = 4; break;
            case 10000: repeat = 5; break;
            default: repeat = -1;
        }

        animInfo.setRepeat(repeat);
        if (repeat == -1) {//自定义重复值，x 为毫秒
            // Custom repeat count truncates toward zero, e.g. 3500 gives 3.
            animInfo.setRepeatNum((int)(x / 1000.0F));
        }

        sv = cTime.attributeValue("accel");
        // Only the exact value "50000" keeps the calm start. A missing attribute also clears it,
        // because null never equals the literal.
        if (!"50000".equalsIgnoreCase(sv)) { //加速
            animInfo.setCalmStart(false);
        }
        sv = cTime.attributeValue("decel");
        if (!"50000".equalsIgnoreCase(sv)) { //减速
            animInfo.setCalmEnd(false);
        }
        sv = cTime.attributeValue("autoRev"); //自动反向
        if ("1".equalsIgnoreCase(sv)) {
            animInfo.setAutoFlip(true);
        }

        // 获取endCondLst节点
        Node endCondLst = HtmlUtils.findChildNode(cTimeNode, "endCondLst");
        if (endCondLst!=null) {
            Node cond = HtmlUtils.findChildNode(endCondLst, "cond");
            if (cond != null && cond.getNodeType() == 1) {
                sv = ((Element)cond).attributeValue("evt"); //停止事件
                if ("onNext".equalsIgnoreCase(sv)) {
                    firstIndefinite = true;
                    // Indefinite repetition that stops on the next click is downgraded from code 7
                    // to 6. Any other repeat code is left as set above.
                    if (repeat == 7)
                        animInfo.setRepeat(6);
                }
            }
        }

        Node stCondLst = HtmlUtils.findChildNode(cTimeNode, "stCondLst");
        if (stCondLst!=null) {
            Node cond = HtmlUtils.findChildNode(stCondLst, "cond");
            if (cond != null && cond.getNodeType() == 1) {
                sv = ((Element)cond).attributeValue("delay"); //开始延迟时间
                if (sv!=null) {
                    // Milliseconds to seconds, e.g. 500 gives 0.5. An unparsable delay gives -1 /
                    // 1000 = -0.001.
                    animInfo.setPlayDelay(NumberUtil2.parseInt(sv, -1) / 1000.0F);
                }
            }
        }

        // 获取iterate节点
        Node iterate = HtmlUtils.findChildNode(cTimeNode, "iterate");
        if (iterate != null && iterate.getNodeType() == 1) {
            Element iterElem = (Element)iterate;
            sv = iterElem.attributeValue("type");
            if ("wd".equalsIgnoreCase(sv))
                animInfo.setTextStyle(1);
            else if ("lt".equalsIgnoreCase(sv))
                animInfo.setTextStyle(2);

            Node child = HtmlUtils.findChildNode(iterate, "tmPct");
            if (child != null && child.getNodeType() == 1) {
                // tmPct and tmAbs write the same field, so when both are present tmAbs, read
                // second, wins. A missing val falls back to 10000, i.e. 10.0.
                animInfo.setLetterDelay(NumberUtil2.parseInt(((Element)child).attributeValue("val"), 10000) / 1000.0F);
            }
            child = HtmlUtils.findChildNode(iterate, "tmAbs");
            if (child != null && child.getNodeType() == 1) {
                animInfo.setLetterDelay(NumberUtil2.parseInt(((Element)child).attributeValue("val"), 10000) / 1000.0F);
            }
        }

        // Overwritten by every child with a cBhvr, so the last such child decides the returned
        // target. Stays -1 when none is found.
        int targetId = -1;
        Node childTnLst = HtmlUtils.findChildNode(cTimeNode, "childTnLst");
        if (childTnLst!=null && childTnLst.getNodeType()==1) {
            List list = ((Element)childTnLst).content();
            if (list!=null) {
                int size = list.size();
                Node child;
                // Declared outside the loop, so a path built for one child is still passed to
                // resolveAnimationTarget for the children that follow it.
                SolidObject path = null;
                for (int j = 0; j < size; j++) {
                    child = (Node)list.get(j);
                    sv = child.getName();
                    if ("set".equalsIgnoreCase(sv) ||
                            "animMotion".equalsIgnoreCase(sv)) {
                        Element setElem = (Element)child;
                        String value = setElem.attributeValue("path");
                        // A path object is built only when the effect type stored on animInfo
                        // above is 3.
                        if (value!=null && animInfo.getEffectType()==3) {
                            //创建路径对象
                            Presentation pres = slide.getParent();
                            float w = pres.getSlideWidth() / 1000;
                            float scale = Units.scale;
                            path = (SolidObject)LineArrowHelper.createTextObject(docModel, value, (int)(w * scale),
                                    (int)(pres.getSlideHeight() / 1000 * scale), null, effectId);
                            TagRegistry.applyStyle(path, context.getShapeFactory());
                            FcShapeLayout.applyDefaultStyle(path);
                            if (path!=null) {
                                TagRegistry.applyStyle(path, context.getShapeFactory());
                                FcShapeLayout.applyDefaultStyle(path);
                            }
                        }
                        if (path!=null) {
                            //样式
                            String edit = setElem.attributeValue("pathEditMode");
                            // Only "relative" unlocks the path. Any other value, including a
                            // missing attribute, locks it.
                            if ("relative".equalsIgnoreCase(edit))
                                path.setPathLock(false);
                            else
                                path.setPathLock(true);

                            value = setElem.attributeValue("rAng"); //路径的旋转角度
                            if (value!=null) {
                                // rAng is in 60000ths of a degree, e.g. 5400000 gives 90. The
                                // line's points are turned by -angle while the object records
                                // +angle, so the two rotations cancel on the points.
                                float angle = NumberUtil2.parseInt(value, 0) / 60000.0F;
                                if (path!=null) {
                                    ((Line)path.getShapeByPointer()).rotateLine(-angle);
                                    ((Line)path.getShapeByPointer()).setStartAndEndPoint();
                                    path.setRotateAngle(angle);
                                }
                            }
                        }

                        Node behavior = HtmlUtils.findChildNode(child, "cBhvr");
                        if (behavior != null) {
                            //获取动画的第一个时间节点
                            Node subCTimeNode = HtmlUtils.findChildNode(behavior, "cTn");
                            if (subCTimeNode != null && subCTimeNode.getNodeType()==1
                                    && NumberUtil2.parseInt(((Element)subCTimeNode).attributeValue("spd"), -1) == -100000
                                    && path!=null) {//反向路径
                                path.setPathReverse(true);
                            }

                            targetId = resolveAnimationTarget(behavior, paths, animInfo, path); //目标对象的id
                            // Speed is taken only while no target name is set or the name is "1".
                            // Here this check runs after the target is resolved.
                            if (currentName==null || "1".equals(currentName))
                                parseAnimSpeed(behavior, animInfo);
                        }

                        Node to = HtmlUtils.findChildNode(child, "to");
                        if (to!=null) {
                            Node clrVal = HtmlUtils.findChildNode(to, "clrVal");
                            if (clrVal != null && clrVal.getNodeType() == 1) {
                                //填充颜色
                                Node colorNode = HtmlUtils.findChildNode(clrVal, "srgbClr");
                                Color c;
                                if (colorNode != null && colorNode.getNodeType() == 1) {
                                    c = CellAttrUtil.hexToColor(((Element)colorNode).attributeValue("val"));
                                    if (c != null) {
                                        animInfo.setEmphColor(c.getRGB());
                                    }
                                }
                                // srgbClr and schemeClr are both checked, so one node can set both
                                // the RGB colour and the scheme index.
                                colorNode = HtmlUtils.findChildNode(clrVal, "schemeClr");
                                if (colorNode != null && colorNode.getNodeType() == 1) {
                                    context.getColorResolver().resolve(
                                            (Element)clrVal, null, null);
                                    // The resolver keeps the result of its last resolve call. A
                                    // scheme index of -1 means the colour was not a scheme colour.
                                    if (context.getColorResolver().getSchemeIndex() != -1) {
                                        animInfo.setEmphColorIndex(context.getColorResolver().getSchemeIndex());
                                    }
                                }
                            }

                            Node strVal = HtmlUtils.findChildNode(to, "strVal");
                            if (strVal != null && strVal.getNodeType() == 1) {
                                value = ((Element)strVal).attributeValue("val");
                                // Only values that do not start with a digit are taken as a font
                                // name.
                                if (value != null && value.length() > 0 &&
                                        !Character.isDigit(value.charAt(0)))  //换成其它字体
                                    animInfo.setEmphFont(value);
                            }
                        }
                    } else if ("animEffect".equalsIgnoreCase(sv) ||
                            "anim".equalsIgnoreCase(sv) ||
                            "animRot".equalsIgnoreCase(sv) ||
                            "cmd".equalsIgnoreCase(sv) ||
                            "animClr".equalsIgnoreCase(sv) ||
                            "animScale".equalsIgnoreCase(sv)) {

                        applyEmphasisParams(child, animInfo);

                        Node behavior = HtmlUtils.findChildNode(child, "cBhvr");
                        if (behavior!=null) {
                            // In this branch speed is parsed before the target is resolved, the
                            // reverse of the set/animMotion branch.
                            if (currentName==null || "1".equals(currentName))
                                parseAnimSpeed(behavior, animInfo);//速度等

                            targetId = resolveAnimationTarget(behavior, paths, animInfo, path); //目标对象的id
                        }

                        Node to = HtmlUtils.findChildNode(child, "to");//填充颜色
                        if (to!=null && to.getNodeType()==1) {
                            context.getColorResolver().resolve(
                                    (Element)to, null, null);
                            // A scheme index takes precedence over a direct colour.
                            if (context.getColorResolver().getSchemeIndex()!=-1) {
                                animInfo.setEmphColorIndex(context.getColorResolver().getSchemeIndex());
                            } else if (context.getColorResolver().getColor() != null) {
                                animInfo.setEmphColor(context.getColorResolver().getColor().getRGB());
                            }
                        }
                        Node by = HtmlUtils.findChildNode(child, "by");
                        if (by!=null && by.getNodeType()==1) { //大小改变
                            parseEmphScale(by, animInfo);
                        }
                    }
                }
            }
        }

        Node subTnLst = HtmlUtils.findChildNode(cTimeNode, "subTnLst");
        if (subTnLst!=null) {
            Element ele;
            Node cmd = HtmlUtils.findChildNode(subTnLst, "cmd");
            if (cmd!=null && cmd.getNodeType()==1) {
                ele = (Element)cmd;
                // The stop-audio command is recorded as sound index 1.
                if ("onstopaudio".equalsIgnoreCase(ele.attributeValue("cmd"))) {
                    animInfo.setSoundIndex(1);
                }
            }

            Node soundNode = HtmlUtils.findChildNode(subTnLst, "audio");
            if (soundNode!=null) { //播放声音
                parseSoundNode(soundNode, animInfo);
            }

            Node animClr = HtmlUtils.findChildNode(subTnLst, "animClr");
            if (animClr!=null) {
                Node to = HtmlUtils.findChildNode(animClr, "to");
                if (to!=null && to.getNodeType()==1) {
                    //填充颜色
                    ColorResolver resolver = context.getColorResolver();
                    resolver.resolve((Element)to, null, null);
                    i = resolver.getSchemeIndex();
                    Color c = resolver.getColor();
                    // After-play mode 0 uses a scheme colour index. Mode 1 uses an RGB value and
                    // clears the index to -1.
                    if (i!=-1) {
                        animInfo.setEffectAfterPlay(0);
                        animInfo.setAfterPlayColorIndex(i);
                    } else if (c!=null) {
                        animInfo.setEffectAfterPlay(1);
                        animInfo.setAfterPlayColorIndex(-1);
                        animInfo.setAfterPlayColor(c.getRGB()); //播放后变成的颜色
                    }
                }
            }

            boolean sameClick = false;
            boolean nextClick = false;
            Node set = HtmlUtils.findChildNode(subTnLst, "set");
            if (set!=null) {
                // subTnLst is reused to hold the set element's cBhvr and then its to node.
                subTnLst = HtmlUtils.findChildNode(set, "cBhvr");
                if (subTnLst!=null) {
                    Node cTimeNd = HtmlUtils.findChildNode(subTnLst, "cTn");
                    if (cTimeNd!=null && cTimeNd.getNodeType()==1) {
                        ele = (Element)cTimeNd;
                        sv = ele.attributeValue("masterRel");
                        if ("sameClick".equalsIgnoreCase(sv)) {
                            sameClick = true;
                        } else if ("nextClick".equalsIgnoreCase(sv)) {
                            nextClick = true;
                        }
                    }
                }
                subTnLst = HtmlUtils.findChildNode(set, "to");
                if (subTnLst!=null) {
                    Node strVal = HtmlUtils.findChildNode(subTnLst, "strVal");
                    if (strVal!=null && strVal.getNodeType()==1) {
                        sv = ((Element)strVal).attributeValue("val");
                        // A hidden target becomes after-play mode 3 on the same click, or 4 on the
                        // next click. Otherwise the mode is left unchanged.
                        if ("hidden".equalsIgnoreCase(sv)) {
                            if (sameClick) {
                                animInfo.setEffectAfterPlay(3);
                            } else if (nextClick) {
                                animInfo.setEffectAfterPlay(4);
                            }
                        }
                    }
                }
            }
        }
        // -1 when there is no cTn element or no child carries a behaviour.
        return targetId;
    }


    /**
     * 模型类型为4时，返回占位符键对应形状的类型；找不到时返回1。
     * @return 形状类型
     */
    private int getTargetShapeType() {
        // Only model type 4 looks up the placeholder key. Every other case, including an unknown
        // key, yields type 1.
        if (slide.getModelType()==4) {
            if (shapesByName!=null) {
                SolidObject so = shapesByName.get(placeholderKey);
                if (so!=null)
                    return so.getShapeType();
            }
        }
        return 1;
    }



    /**
     * 读取 {@code <mc:AlternateContent>}。
     * <p>Requires="p14" 且 contentPart 指向 ../ink/ 时，读取墨迹部件创建笔画对象，
     * 读取成功后再用 Fallback 中的 pic 绘制形状；
     * Requires="a14" 时，取替代节点按普通形状解析。
     * @param alternateContent {@code <mc:AlternateContent>} 节点
     * @return 最近创建的形状对象
     */
    private SolidObject readChoiceShape(Element alternateContent, int listType, float[] lineSize, Object[] result) {
        Element choice = alternateContent.element("Choice");
        Element fallback = alternateContent.element("Fallback");
        boolean drawFallback = false;

        // Only p14 choices with a relationship target under ../ink/ produce an ink object. Other
        // p14 content creates nothing.
        if (choice!=null && "p14".equals(choice.attributeValue("Requires"))) {
            Element contentPart = choice.element("contentPart");//区域信息
            if (contentPart!=null) {
                String id = contentPart.attributeValue("id");
                if (id!=null) {
                    Relationships rs = relations;
                    if (rs!=null) {
                        String path = rs.getTargetById(id); //../ink/ink1.xml
                        if (path!=null && path.startsWith("../ink/")) {
                            String value = null;
                            Element nvContentPartPr = contentPart.element("nvContentPartPr");//非视觉属性——id、名称
                            if (nvContentPartPr!=null) {
                                Element cNvPr = nvContentPartPr.element("cNvPr");
                                if (cNvPr!=null) {
                                    NumberUtil2.parseInt(cNvPr.attributeValue("id"), -1);
                                    value = cNvPr.attributeValue("name");
                                }
                            }

                            // Turns a relationship path into a package part path, e.g.
                            // "../ink/ink1.xml" becomes "ppt/ink/ink1.xml".
                            path = "ppt" + path.substring(2); //替换
                            Element ink = this.context.readPart(path);
                            if (ink!=null) {

                                //从Ink获取笔画信息
                                drawFallback = PresetPatternMapper.readInk(ink,
                                        currentObject = new SolidObject(docModel, 1001, 1, null, null));
                                if (value!=null) {
                                    currentObject.setIsDefaultName(false);
                                    currentObject.setName(value);
                                }

                                // Shared style libraries are copied only when no placeholder
                                // attributes were inherited and the factory has a style id above
                                // 0.
                                if (!inheritPlaceHolderAttr(currentObject)) {
                                    ShapeFactory df = context.getShapeFactory();
                                    if (df.getStyleId()>0) {//应用共享样式
                                        currentObject.setFillAttLib(FillPaintKit.setFlagInt(currentObject.getShareAttLib(),
                                                currentObject.getFillAttRow(), 0, false));
                                        currentObject.setLineAttLib(df.getLineAttLib());
                                        currentObject.setLineOtherLib(FillPaintKit.setFlagInt(df.getLineOtherLib(),
                                                currentObject.getFillAttRow(), currentObject.getLineOtherLib(), false));
                                        currentObject.setShadowAttLib(df.getShadowAttLib());
                                        currentObject.setThreeDAttLib(df.getThreeDAttLib());
                                        currentObject.setTextAttLib(df.getTextAttLib());
                                        currentObject.setShareAttLib(df.getShareAttLib());
                                    }
                                }
                                FcShapeLayout.applyDefaultStyle(currentObject);
                                currentObject.setFcNeedBool(true);
                                currentObject.setFirstPaint(true);
                                slide.addObject(currentObject);

                                //校正大小 和 偏移量
                                float w=0, h=0, x=0, y=0;
                                Element xfrm = contentPart.element("xfrm");
                                if (xfrm!=null) {
                                    Element off = xfrm.element("off");
                                    if (off!=null) {
                                        x = NumberUtil2.parseFloat(off.attributeValue("x"), 0.0F);
                                        // EMU to points (12700 EMU per point), then scaled. E.g.
                                        // 1270000 EMU gives 100 times Units.scale.
                                        x = x * Units.scale / 12700f;
                                        y = NumberUtil2.parseFloat(off.attributeValue("y"), 0.0F);
                                        y = y * Units.scale / 12700f;
                                    }

                                    Element ext = xfrm.element("ext");
                                    if (ext!=null) {
                                        w = NumberUtil2.parseFloat(ext.attributeValue("cx"), 0.0F);
                                        w = w * Units.scale / 12700f;
                                        h = NumberUtil2.parseFloat(ext.attributeValue("cy"), 0.0F);
                                        h = h * Units.scale / 12700f;
                                    }
                                }
                                // Without xfrm, off or ext, the missing values stay 0, giving an
                                // empty box at the origin.
                                currentObject.setStartEnd(x, y, x + w, y + h, true);

                                //更新坐标
                                ShapeEditor data = currentObject.getDataByPointer();
                                // The ink points are adjusted only after setStartEnd has fixed the
                                // box, so they follow the new bounds.
                                if (data!=null && data instanceof IsfDataObject) {
                                    ((IsfDataObject)data).adjustPoints();
                                }
                            }
                        }
                    }
                }
            }
        } else if (choice!=null && fallback!=null && "a14".equals(choice.attributeValue("Requires"))) {
            //替代节点 <mc:Fallback>
            Element shape = findMathFallback(choice, fallback);
            if (shape!=null) {
                parseShape(shape.getName(), shape, listType, lineSize, result, null);
            }
        }

        // The fallback picture is drawn only after a successful ink read. A failure there is
        // printed and the ink object is still returned.
        if (drawFallback && fallback!=null) {//用Fallback绘制形状
            Element pic = fallback.element("pic");
            if (pic!=null) {
                try {
                    parsePicShape(pic, listType, lineSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns the field, which still holds an earlier shape if this call created none.
        return currentObject;
    }

    // assistants -------------------------------------------------------------

    /**
     * 配置重复数量并配置停留的页面。
     * @param sndAc 含 numSld 属性的节点
     * @param animInfo 当前指定的动画值，会更新与停留页面和重复数量
     * @param repeat 重复次数
     */
    private void parseRepeatAttributes(Element sndAc,
                                       AnimationInfo animInfo,
                                       String repeat) {
        String numSlide = sndAc.attributeValue("numSld");
        boolean hasNumSlide = HtmlUtils.isNotEmpty(numSlide);
        // Starts at 2, so a repeat value of "3000" keeps code 2. Unrecognised non-empty values end
        // as 0.
        int id = 2;
        if (hasNumSlide) {
            int slideCount = NumberUtil2.parseInt(numSlide, -1);
            // Only a positive numSld stops the movie after that many slides. Empty, zero or
            // unparsable values leave the stop settings untouched.
            if (slideCount>0) {
                animInfo.setMovieStop(2);
                animInfo.setMovieStopAfterSlide(slideCount);
            }
        }
        if (HtmlUtils.isNotEmpty(repeat)) {
            if ("indefinite".equalsIgnoreCase(repeat)) id = 7; //重复无限次
            else if ("2000".equalsIgnoreCase(repeat)) id = 1;
            else if (!"3000".equalsIgnoreCase(repeat)) {
                id = "4000".equalsIgnoreCase(repeat) ? 3
                        : "5000".equalsIgnoreCase(repeat) ? 4 : "10000".equalsIgnoreCase(repeat) ? 5 : 0;
            }
            // Repeat is set only for a non-empty value. Otherwise animInfo keeps its current
            // repeat.
            animInfo.setRepeat(id);
        }
    }



    /**
     * 读取动画中的嵌入音频，记录到媒体名称列表并设置动画的声音。
     * @param soundNode 音频节点
     * @param animInfo 当前正在配置的动画信息
     */
    private void parseSoundNode(Node soundNode, AnimationInfo animInfo) { // 音频文件
        Node cMediaNode = HtmlUtils.findChildNode(soundNode, "cMediaNode");
        if (cMediaNode!=null) {
            Node tgtEl = HtmlUtils.findChildNode(cMediaNode, "tgtEl");
            if (tgtEl!=null) {
                Node media = HtmlUtils.findChildNode(tgtEl, "sndTgt");
                if (media!=null && media.getNodeType()==1) {
                    String value = ((Element)media).attributeValue("embed");
                    // Needs a non-empty embed id and a current part to resolve the relationship
                    // against.
                    if (value!=null && value.length()>0 && masterMapProvider.currentPart!=null) {
                        value = context.getRelationships().getTargetPath(masterMapProvider.currentPart, value);
                        if (value!=null && value.length()>0) {
                            // Separators are normalised before the lookup, so the same target
                            // always maps to one entry.
                            value = value.replace('/', '\\');
                            if (masterMapProvider.embeddedMediaNames==null)
                                masterMapProvider.embeddedMediaNames = new Vector<>();
                            // Each media path is stored once. The sound refers to it by list
                            // position, so existing entries must not be reordered.
                            int j = masterMapProvider.embeddedMediaNames.indexOf(value); //查找是否已经保存了
                            if (j==-1) {
                                masterMapProvider.embeddedMediaNames.add(value);
                                j = masterMapProvider.embeddedMediaNames.size() - 1;
                            }
                            animInfo.setSoundPath(j);
                            // Sound index -1 marks that the embedded path set above is used.
                            animInfo.setSoundIndex(-1);
                        }
                    }
                }
            }
        }
    }

    /**
     * 修正标注形状。
     * @param index
     * @param object
     * @param adj 校正参数
     */
    private void applyCalloutAdjust(int index, SolidObject object, int[] adj) {
        Callout callout = (Callout)object.getShapeByPointer();
        float objWidth = object.getWidth();
        float objHeight = object.getHeight();
        // Adjust values are in 21600ths of the shape size, e.g. adj[1] = 10800 on width 200 gives
        // a gap of 100. adj needs at least two entries. The gap is made non-negative, but the
        // distance keeps its sign.
        callout.setGap(Math.abs(objWidth * adj[1] / 21600f));
        callout.setCalloutAngleType(0);
        callout.setDropType(3);
        callout.setDistance(objHeight * adj[0] / 21600f);
    }

    /**
     * 修正连接器。
     * @param index
     * @param object
     * @param adj 校正参数
     */
    private void applyConnectorAdjust(int index, SolidObject object, int[] adj) {
        Connector connector = (Connector)object.getShapeByPointer();
        // Rotation and flips are copied onto the connector before its points are set and adjusted.
        connector.setIsReadMS(true);
        connector.setRotation(object.getRotateAngle());
        connector.setHorizonFlip(object.isHorizontalFlip());
        connector.setVerticalFlip(object.isVerticalFlip());
        float x1 = object.getX();
        float y1 = object.getY();
        float x2 = object.getX2();
        float y2 = object.getY2();
        float unit = Units.scale;
        // The end points must be set from the object box before adjustConnector runs. changePoint
        // then writes the adjusted geometry back to the object.
        connector.setStartPoint(x1, y1);
        connector.setEndPoint(x2, y2);
        FcShapeLayout.adjustConnector(connector, index, adj, x1, y1, x2, y2);
        connector.changePoint(object);
    }

}
