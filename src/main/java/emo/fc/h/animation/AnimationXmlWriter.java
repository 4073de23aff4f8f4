package emo.fc.h.animation;

import emo.doors.DoorsSheet;
import emo.pg.model.shape.AnimationInfo;

import java.util.Hashtable;
import java.util.Vector;

import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

/**
 * PPT动画XML生成器
 * 负责将AnimationInfo转换为PPT动画XML元素
 * <a:timing>...</a:timing> // 入口
 *     <a:tnLst> // 根容器
       <a:par> // 主序列容器（每一个独立动画效果对应一个）
            <a:cTn> // 动画效果属性（id 叠加状态）
                <a:stCondLst> // 动画触发基准事件
            <a:childTnLst> // 动画组、子元素容器
               <a:par> // 父容器（定时设置）
                   <a:cTn> // （延迟事件、重复次数）
                    <a:stCondLst> // 动画触发基准事件
                 <a:childTnLst> // 指定触发效果、目标参数
                      <a:par>  // 子容器（动画目标）
                          <a:cTn>
                            <a:stCondLst>  // 起始事件：onBegin
                          <a:childTnLst>
                               <a:set> // 核心动画逻辑（分类）
 *
 */
public class AnimationXmlWriter
{
    private PptExporter presentation;
    String[] otherSoundPaths;// 缓存的其他声音路径
    // MS命名空间（ppt相关）
    private Namespace namespace;
    // 应用域
    private Namespace drawingNamespace;
    private Vector<String> animIds = new Vector<>();
    /**
     * Every write method draws cTn ids from nextId, so ids stay distinct only while all cTn nodes
     * of one timing tree come from this single counter.
     */
    private int delayOffset, nextId, groupCounter, durationMs;
    private Hashtable<String, AnimationInfo> infoByGroup = new Hashtable<>();
    private DoorsSheet mainSheet, auxSheet;

    public AnimationXmlWriter(PptExporter ppt)
    {
        this.presentation = ppt; // 演示文稿
        this.mainSheet = ppt.mainSheet; //  主表
        this.auxSheet = ppt.auxSheet; // 辅助表
        this.namespace = ppt.pptNameSpace; // MS命名空间
        this.drawingNamespace = ppt.appNameSpace; // 应用域
        // The sound paths are read once, here, when the writer is built.
        this.otherSoundPaths = ppt.presentation.getOtherSoundPath();
    }

    /** 写入进入/强调/退出图片过滤效果 */
    private void writeFilterEffect(Element effectNode, int exitValue, AnimationInfo info, String picElementId)
    {
        // Any exception is printed and swallowed. The caller goes on, and nodes added before the
        // failure stay attached to effectNode.
        try
        {
            Element animEffect =
                    effectNode.addElement(new QName("animEffect", namespace));
            if (exitValue == 7)// 淡化
            {
                animEffect.addAttribute("filter", "image");
                // The emphasis size index picks a preset opacity: 0 to 3 give 0.75, 0.5, 0.25 and
                // 0, and -1 means custom. Any other value writes no prLst at all.
                int exitDirectId = info.getEmphScaleSize();
                String attrValue = "";
                if (exitDirectId != -1)// 预定义
                {
                    if (exitDirectId == 0)
                    {
                        attrValue = "opacity: 0.75";
                        animEffect.addAttribute("prLst", attrValue);
                    }
                    else if (exitDirectId == 1)
                    {
                        attrValue = "opacity: 0.5";
                        animEffect.addAttribute("prLst", attrValue);
                    }
                    else if (exitDirectId == 2)
                    {
                        attrValue = "opacity: 0.25";
                        animEffect.addAttribute("prLst", attrValue);
                    }
                    else if (exitDirectId == 3)
                    {
                        attrValue = "opacity: 0";
                        animEffect.addAttribute("prLst", attrValue);
                    }
                }
                else
                {
                    // The custom size is inverted into opacity. For example, custom 0.3 gives
                    // "opacity: 0.7".
                    float value = 1 - info.getEmphScaleCustomSize();
                    attrValue = "opacity: " + Float.toString(value);
                    animEffect.addAttribute("prLst", attrValue);
                }
            }
            else if (exitValue == 16) //退出的淡出
            {
                animEffect.addAttribute("transition", "out");
                animEffect.addAttribute("filter", "fade");
            }
            Element cBhvr = animEffect.addElement(new QName("cBhvr", namespace));
            if (exitValue == 7)
            {
                cBhvr.addAttribute("rctx", "IE");
            }
            // <p:cTn id="7" dur="500"/>
            Element cTn1 = cBhvr.addElement(new QName("cTn", namespace));
            // Each cTn takes the next value of the shared counter. The counter has already
            // advanced if a later step throws.
            cTn1.addAttribute("id", Integer.toString(nextId++));
            cTn1.addAttribute("dur", this.getDurationValue(info));
            if (exitValue == 16)
            {
                // tmFilter lists time, progress pairs. The fade reaches half at 20 percent of dur,
                // holds until 80 percent, and is back to zero at the end.
                cTn1.addAttribute("tmFilter", "0, 0; .2, .5; .8, .5; 1, 0");
            }
            // The target follows cTn because the schema places tgtEl after cTn inside cBhvr.
            this.addTargetElement(cBhvr, info, picElementId);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /** 写入进入/强调/退出旋转效果 */
    private void writeRotateAnim(Element effectNode, int exitValue, AnimationInfo info, String picElementId, int second_ind)
    {
        try
        {
            Element animRot
                    = effectNode.addElement(new QName("animRot", namespace));
            if (exitValue == 8)// 强调的陀螺旋
            {
                float exitDirectId = (float) info.getEmphScaleSize();
                // Rotation amounts are in 60000ths of a degree, so 5400000 is 90 degrees and
                // 21600000 is a full turn. Any size index other than 0 to 3 keeps the full turn.
                String byNode = "21600000";
                if (exitDirectId == 0)
                {
                    // 旋转90度
                    byNode = "5400000";
                }
                else if (exitDirectId == 1)
                {
                    // 180度
                    byNode = "10800000";
                }
                else if (exitDirectId == 2)
                {
                    // 360度
                    byNode = "21600000";
                }
                else if (exitDirectId == 3)
                {
                    // 720度
                    byNode = "43200000";
                }
                // 为 1 时逆时针旋转
                int clockwise = info.getEmphRotoalDirect();
                if (clockwise == 1)
                {
                    // A leading minus reverses the turn. For example, index 1 with direction 1
                    // writes "-10800000", which is 180 degrees counterclockwise.
                    byNode = "-" + byNode;
                }
                animRot.addAttribute("by", byNode);
            }
            else if (exitValue == 23)
            {
                // For effect 23, second_ind sets sign and size. 1 and 5 give +120000 (2 degrees),
                // 2 and 4 give -240000 (minus 4 degrees), and 3 gives +240000. Any other value
                // writes no by attribute.
                String byNode = "120000";
                if (second_ind == 1)//顺时针
                {
                    animRot.addAttribute("by", byNode);
                }
                else
                {
                    byNode = "-240000";
                    if (second_ind == 2)//逆时针
                    {
                        animRot.addAttribute("by", byNode);
                    }
                    else if (second_ind == 3)//顺时针
                    {
                        byNode = "240000";
                        animRot.addAttribute("by", byNode);
                    }
                    else if (second_ind == 4)//逆时针
                    {
                        animRot.addAttribute("by", byNode);
                    }
                    else if (second_ind == 5)//顺时针
                    {
                        byNode = "120000";
                        animRot.addAttribute("by", byNode);
                    }
                }
            }
            else if (exitValue == 25)
            {
                // -480000 is 8 degrees counterclockwise. The autoRev set below turns the shape
                // back.
                String byNode = "-480000";
                animRot.addAttribute("by", byNode);
            }
            else if (exitValue == 27)
            {
                // For effect 27, 1 and 4 give +1500000 (25 degrees) and 2 and 3 give -1500000. Any
                // other value writes no by attribute.
                String byNode = "1500000";
                if (second_ind == 1)//顺时针
                {
                    animRot.addAttribute("by", byNode);
                }
                else
                {
                    byNode = "-1500000";
                    if (second_ind == 2)//逆时针
                    {
                        animRot.addAttribute("by", byNode);
                    }
                    else if (second_ind == 3)//逆时针
                    {
                        animRot.addAttribute("by", byNode);
                    }
                    else if (second_ind == 4)//顺时针
                    {
                        byNode = "1500000";
                        animRot.addAttribute("by", byNode);
                    }
                }
            }
            Element cBhvr = animRot.addElement(new QName("cBhvr", namespace));
            // <p:cTn dur="500"/>
            Element cTn1 = cBhvr.addElement(new QName("cTn", namespace));
            cTn1.addAttribute("id", Integer.toString(nextId++));
            if (exitValue == 23)
            {
                //<p:cTn id="5" dur="2000" fill="hold">
                cTn1.addAttribute("dur", this.getAnimationDuration(info, second_ind, true));
                cTn1.addAttribute("fill", "hold");
                //<p:stCondLst><p:cond delay="1000"/></p:stCondLst>
                String delay = this.getAnimationDuration(info, second_ind, false);
                this.addDelayCondition(cTn1, delay);
            }
            else if (exitValue == 25)
            {
                cTn1.addAttribute("dur", getDurationValue(info));
                // autoRev plays the rotation forward and then back, so the node runs for twice dur
                // and ends where it began.
                cTn1.addAttribute("autoRev", "1");
                cTn1.addAttribute("fill", "hold");
                String delay = "0";
                this.addDelayCondition(cTn1, delay);
            }
            else if (exitValue == 27)
            {
                cTn1.addAttribute("dur", this.getDelayValue(info, second_ind, true));
                cTn1.addAttribute("fill", "hold");
                String delay = this.getDelayValue(info, second_ind, false);
                this.addDelayCondition(cTn1, delay);
            }
            else
            {
                cTn1.addAttribute("dur", this.getDurationValue(info));
                cTn1.addAttribute("fill", "hold");
            }
            this.addTargetElement(cBhvr, info, picElementId);

            // Inside cBhvr the PresentationML schema orders the children as cTn, tgtEl, then
            // attrNameLst, so the list is added only after addTargetElement.
            Element attrNameLst = cBhvr.addElement(new QName("attrNameLst", namespace));
            Element attrName = attrNameLst.addElement(new QName("attrName", namespace));
            // Only these effects name the r attribute. Any other exitValue leaves attrName empty.
            if (exitValue == 8 || exitValue == 23 || exitValue == 25 || exitValue == 27)
            {
                attrName.addText("r");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /** 写入进入/强调/退出缩放效果 */
    private void writeScaleAnim(Element tlNode, int exitId, AnimationInfo info, String imgObjectId, int second_ind)
    {
        try
        {
            String y = "105000";
            Element animScale = tlNode.addElement(new QName("animScale", namespace));
            //<p:cBhvr>
            Element cBhvr = animScale.addElement(new QName("cBhvr", namespace));
            Element cTn = cBhvr.addElement(new QName("cTn", namespace));
            cTn.addAttribute("id", Integer.toString(nextId++));

            String delay = "0";
            // Scale values are in 1000ths of a percent: 100000 keeps the size, 140000 is 140
            // percent and 5000 is 5 percent.
            if (exitId == 26)
            {
                cTn.addAttribute("dur", this.getDelayForSpeed(info, second_ind, true));
                cTn.addAttribute("fill", "hold");
                delay = this.getDelayForSpeed(info, second_ind, false);
                this.addDelayCondition(cTn, delay);
            }
            else if (exitId == 14)
            {
                cTn.addAttribute("dur", this.getDelayMillis(info));
                cTn.addAttribute("accel", "50000");
                cTn.addAttribute("autoRev", "1");
                cTn.addAttribute("fill", "hold");
                // Progress is full at one third of dur and then holds. With accel at 50000 (half
                // of dur) and autoRev, the height grows to 140 percent and returns.
                cTn.addAttribute("tmFilter", "0, 0; .33333, 1; 1, 1");
                this.addDelayCondition(cTn, delay);
            }
            else if (exitId == 16)
            {
                // Unlike 14 and 25, effect 16 adds no start condition.
                cTn.addAttribute("dur", this.getDelayMillis(info));
                cTn.addAttribute("autoRev", "1");
                cTn.addAttribute("fill", "hold");
            }
            else if (exitId == 25)
            {
                cTn.addAttribute("dur", getDurationValue(info));
                cTn.addAttribute("autoRev", "1");
                cTn.addAttribute("fill", "hold");
                this.addDelayCondition(cTn, delay);
            }
            else // 强调效果
            {
                cTn.addAttribute("dur", this.getDurationValue(info));
                cTn.addAttribute("fill", "hold");
            }
            this.addTargetElement(cBhvr, info, imgObjectId);

            if (exitId == 0)
            {
                Element by = animScale.addElement(new QName("by", namespace));
                int scaleDirect = info.getEmphScaleDirect();
                // Direction 0 scales only the width and 1 only the height, with the other axis
                // held at 100000. Direction 2 scales both. Any other direction leaves by without
                // attributes.
                if (scaleDirect == 0)
                {
                    this.addEmphScale(by, "x", info);
                    by.addAttribute("y", "100000");
                }
                else if (scaleDirect == 1)
                {
                    by.addAttribute("x", "100000");
                    this.addEmphScale(by, "y", info);
                }
                else if (scaleDirect == 2)
                {
                    this.addEmphScale(by, "x", info);
                    this.addEmphScale(by, "y", info);
                }
            }
            else if (exitId == 14)
            {
                Element from = animScale.addElement(new QName("from", namespace));
                from.addAttribute("x", "100000");
                from.addAttribute("y", "100000");
                Element to = animScale.addElement(new QName("to", namespace));
                to.addAttribute("x", "100000");
                to.addAttribute("y", "140000");
            }
            else if (exitId == 25)
            {
                Element to = animScale.addElement(new QName("to", namespace));
                to.addAttribute("x", "80000");
                to.addAttribute("y", "100000");
            }
            else if (exitId == 16)
            {
                // Effect 16 scales both axes by 105000 (105 percent), and autoRev brings the shape
                // back.
                Element by = animScale.addElement(new QName("by", namespace));
                by.addAttribute("x", "105000");
                by.addAttribute("y", y);

            }
            else if (exitId == 26)
            {
                // second_ind 1 squashes the height from 100 to 5 percent. 2 grows from that
                // squashed shape to 120 by 150 percent. 3 reaches 120 by 150 percent from the
                // current size. Other values write neither from nor to.
                if (second_ind == 1)
                {
                    // from is added before to because the schema orders by, from, to after cBhvr.
                    Element from = animScale.addElement(new QName("from", namespace));
                    Element to = animScale.addElement(new QName("to", namespace));
                    from.addAttribute("x", "100000");
                    from.addAttribute("y", "100000");
                    to.addAttribute("x", "100000");
                    to.addAttribute("y", "5000");
                }
                else if (second_ind == 2)
                {
                    Element fromM = animScale.addElement(new QName("from", namespace));
                    Element toM = animScale.addElement(new QName("to", namespace));
                    fromM.addAttribute("x", "100000");
                    fromM.addAttribute("y", "5000");
                    toM.addAttribute("x", "120000");
                    toM.addAttribute("y", "150000");
                }
                else if (second_ind == 3)
                {
                    Element toM2 = animScale.addElement(new QName("to", namespace));
                    toM2.addAttribute("x", "120000");
                    toM2.addAttribute("y", "150000");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** 写入进入/强调/退出属性（挥舞/填充色等） */
    private void writeAttrAnim(Element tlNode, int exitId, AnimationInfo info, String sheetId, int second_ind)
    {
        try
        {
            Element anim = tlNode.addElement(new QName("anim", namespace));
            if (exitId == 3) // 忽明忽暗
            {
                String figure;
                // The size index maps to font size multipliers 0.25, 0.5, 1.5 and 4. -1 takes the
                // custom size as it is, without the 1 - x used for opacity. Any other index writes
                // no to.
                int exitDirectId = info.getEmphScaleSize();
                if (exitDirectId != -1)
                {
                    if (exitDirectId == 0)
                    {
                        figure = "0.25";
                        anim.addAttribute("to", figure);
                    }
                    else if (exitDirectId == 1)
                    {
                        figure = "0.5";
                        anim.addAttribute("to", figure);
                    }
                    else if (exitDirectId == 2)
                    {
                        figure = "1.5";
                        anim.addAttribute("to", figure);
                    }
                    else if (exitDirectId == 3)
                    {
                        figure = "4";
                        anim.addAttribute("to", figure);
                    }
                }
                else
                {
                    figure = Float.toString(info.getEmphScaleCustomSize());
                    anim.addAttribute("to", figure);
                }
                anim.addAttribute("calcmode", "lin");
                anim.addAttribute("valueType", "num");

            }
            else if (exitId == 18 || exitId == 29)
            {
                anim.addAttribute("calcmode", "discrete");
                anim.addAttribute("valueType", "str");
            }
            else if (exitId == 22) // 放大
            {
                anim.addAttribute("to", "1.5");
                anim.addAttribute("calcmode", "lin");
                anim.addAttribute("valueType", "num");
            }
            else if (exitId == 25)
            {
                if (second_ind == 1)
                {
                    // by is a fraction of the shape width: 0.10 moves by a tenth of ppt_w. The
                    // autoRev set below returns the shape.
                    String by1 = "(#ppt_w*0.10)";
                    anim.addAttribute("by", by1);
                }
                else if (second_ind == 2)
                {
                    String by2 = "(-#ppt_w*0.10)";
                    anim.addAttribute("by", by2);
                }
                anim.addAttribute("calcmode", "lin");
                anim.addAttribute("valueType", "num");
            }

            Element cBhvr = anim.addElement(new QName("cBhvr", namespace));
            // Only 3, 18 and 22 override the child style. 25 and 29 keep the default.
            if (exitId == 3 || exitId == 18 || exitId == 22)
            {
                cBhvr.addAttribute("override", "childStyle");
            }

            Element cTn = cBhvr.addElement(new QName("cTn", namespace));
            cTn.addAttribute("id", Integer.toString(nextId++));
            if (exitId == 25)
            {
                cTn.addAttribute("dur", getDurationValue(info));
                cTn.addAttribute("autoRev", "1");
                cTn.addAttribute("fill", "hold");
                String delay = "0";
                this.addDelayCondition(cTn, delay);
            }
            else
            {
                cTn.addAttribute("dur", getDurationValue(info));
                cTn.addAttribute("fill", "hold");
            }

            this.addTargetElement(cBhvr, info, sheetId);

            Element attrNameLst = cBhvr.addElement(new QName("attrNameLst", namespace));
            Element attriName = attrNameLst.addElement(new QName("attrName", namespace));
            if (exitId == 3 || exitId == 22)
            {
                attriName.addText("style.fontSize");
            }
            else if (exitId == 18)
            {
                attriName.addText("style.fontWeight");
                // tavLst comes after cBhvr inside anim, so it is added only once cBhvr exists.
                // Time points are in 1000ths of a percent of dur. In discrete mode the weight is
                // normal, turns bold at halfway and is normal again from 60 percent.
                Element tavLst = anim.addElement(new QName("tavLst", namespace));
                this.addStringTav(tavLst, "0", "normal");
                this.addStringTav(tavLst, "50000", "bold");
                this.addStringTav(tavLst, "60000", "normal");
                this.addStringTav(tavLst, "100000", "normal");
            }
            else if (exitId == 25)
            {
                if (second_ind == 1)
                {
                    attriName.addText("ppt_x");
                }
                else if (second_ind == 2)
                {
                    attriName.addText("ppt_y");
                }
            }
            else if (exitId == 29)
            {
                attriName.addText("style.visibility");
                // The shape stays hidden for the first half of dur and is visible from 50000 on.
                Element tavLst = anim.addElement(new QName("tavLst", namespace));
                this.addStringTav(tavLst, "0", "hidden");
                this.addStringTav(tavLst, "50000", "visible");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /** 写入进入/强调/退出动作集合（set节点） */
    private void writeSetAnim(Element tlNode, int exitId, AnimationInfo info, String sheetId, int second_ind)
    {
        try
        {//<p:set>
            Element set = tlNode.addElement(new QName("set", namespace));
            //<p:cBhvr>
            Element cBhvr = set.addElement(new QName("cBhvr", namespace));
            // These exitId and second_ind pairs set override childStyle. Effect 7 sets rctx PPT
            // instead, so the two are never combined.
            if (exitId == 4 || exitId == 6 || (exitId == 13 && second_ind == 1) || exitId == 20 || (exitId == 21 && second_ind == 1) || exitId == 28
                    || (exitId == 30 && ((second_ind == 1) || (second_ind == 2))))
            {
                cBhvr.addAttribute("override", "childStyle");
            }
            else if (exitId == 7)
            {
                cBhvr.addAttribute("rctx", "PPT");
            }
            // <p:cTn id="5" dur="1000" fill="hold"/>
            Element cTn = cBhvr.addElement(new QName("cTn", namespace));
            cTn.addAttribute("id", Integer.toString(nextId++));
            cTn.addAttribute("dur", this.getDurationValue(info));
            if (exitId == 13 || exitId == 24)
            {
                cTn.addAttribute("autoRev", "1");
            }
            // fill hold depends on isSupportedEffect. Effect 30 gets it in every case through the
            // next check.
            if (this.isSupportedEffect(info))
            {
                cTn.addAttribute("fill", "hold");
            }
            if (exitId == 30)
            {
                cTn.addAttribute("fill", "hold");
            }
            if (exitId == 26)
            {
                String delay = this.getDelayMillis(info);
                this.addDelayCondition(cTn, delay);
            }
            this.addTargetElement(cBhvr, info, sheetId);

            Element attrNameLst = cBhvr.addElement(new QName("attrNameLst", namespace));
            Element attrName = attrNameLst.addElement(new QName("attrName", namespace));
            if (exitId == 1 || exitId == 14 || exitId == 17 || exitId == 23 || exitId == 24 || exitId == 26)
            {
                // For these effects, second_ind 1 names fill.type with value solid and 2 names
                // fill.on with value true. Other values leave both the name and the value empty.
                if (second_ind == 1)
                {
                    attrName.addText("fill.type"); // fill
                }
                else if (second_ind == 2)
                {
                    attrName.addText("fill.on");
                }
            }
            else if (exitId == 9 || exitId == 10 || exitId == 11 || exitId == 12 || exitId == 15 || exitId == 19 || exitId == 22)
            {
                attrName.addText("fill.type"); // fill
            }
            else if (exitId == 2)
            {
                attrName.addText("stroke.on");
            }
            else if (exitId == 4)
            {
                attrName.addText("style.fontFamily");
            }
            else if (exitId == 6)
            {
                // 1 writes normal for the italic style, 2 bold for the weight, and 3 false for the
                // underline.
                if (second_ind == 1)
                {
                    attrName.addText("style.fontStyle");
                }
                else if (second_ind == 2)
                {
                    attrName.addText("style.fontWeight");
                }
                else if (second_ind == 3)
                {
                    attrName.addText("style.textDecorationUnderline");
                }
            }
            else if (exitId == 7)
            {
                attrName.addText("style.opacity");
            }
            else if (exitId == 13)
            {
                if (second_ind == 1)
                {
                    attrName.addText("style.color");
                }
                else if (second_ind == 2)
                {
                    attrName.addText("fillcolor");
                }
                else if (second_ind == 3)
                {
                    attrName.addText("fill.type");
                }
            }
            else if (exitId == 20)
            {
                attrName.addText("style.textDecorationUnderline");
            }
            else if (exitId == 21)
            {
                if (second_ind == 1)
                {
                    attrName.addText("style.color");
                }
                else if (second_ind == 2)
                {
                    attrName.addText("fillcolor");
                }
                else if (second_ind == 3)
                {
                    attrName.addText("fill.type");
                }
            }
            else if (exitId == 28)
            {
                attrName.addText("style.fontWeight");
            }
            else if (exitId == 30)
            {
                if (second_ind == 1)
                {
                    attrName.addText("style.color");
                }
                else if (second_ind == 2)
                {
                    attrName.addText("style.fontStyle");
                }
                else if (second_ind == 3)
                {
                    attrName.addText("style.fontWeight");
                }
                else if (second_ind == 4)
                {
                    attrName.addText("style.textDecorationUnderline");
                }
            }
            // The attrName chosen above and the value written under to must come from matching
            // branches. Every exitId and second_ind pair that names an attribute needs its own
            // value branch here too. Otherwise the set node names an attribute with no target
            // value, or it gets an empty attrName and a strVal without val.
            Element to = set.addElement(new QName("to", namespace));
            // End <p:attrName>
            if (exitId == 13 || exitId == 21)
            {
                // second_ind 1 and 2 take the emphasis color, for style.color or fillcolor. 3
                // forces a solid fill.
                if (second_ind == 1 || second_ind == 2)
                {
                    Element clrVal = to.addElement(new QName("clrVal", namespace));
                    this.addEmphColor(clrVal, info);
                }
                else if (second_ind == 3)
                {
                    Element strVal = to.addElement(new QName("strVal", namespace));
                    strVal.addAttribute("val", "solid");
                }
            }
            else if (exitId == 30)
            {
                if (second_ind == 1)
                {
                    Element clrVal = to.addElement(new QName("clrVal", namespace));
                    this.addEmphColor(clrVal, info);
                }
                else if (second_ind == 2)
                {
                    Element strVal = to.addElement(new QName("strVal", namespace));
                    strVal.addAttribute("val", "italic");
                }
                else if (second_ind == 3)
                {
                    Element strVal = to.addElement(new QName("strVal", namespace));
                    strVal.addAttribute("val", "bold");
                }
                else if (second_ind == 4)
                {
                    Element strVal = to.addElement(new QName("strVal", namespace));
                    strVal.addAttribute("val", "true");
                }
            }
            else
            {
                Element strVal = to.addElement(new QName("strVal", namespace));
                if (exitId == 4)
                {
                    String exitName = info.getEmphFont();
                    strVal.addAttribute("val", exitName);
                }
                else if (exitId == 6)
                {
                    if (second_ind == 1)
                    {
                        strVal.addAttribute("val", "normal");
                    }
                    else if (second_ind == 2)
                    {
                        strVal.addAttribute("val", "bold");
                    }
                    else if (second_ind == 3)
                    {
                        strVal.addAttribute("val", "false");
                    }
                }
                else if (exitId == 7)
                {
                    String attrValue = "";
                    int exitDirectId = info.getEmphScaleSize();
                    // Indices 0 to 3 map to 0.75, 0.5, 0.25 and 0. Every other index, -1 included,
                    // becomes 1 minus the custom size; for example, custom 0.4 gives "0.6". Unlike
                    // writeFilterEffect, an index outside the range is not skipped here.
                    if (exitDirectId == 0)
                    {
                        attrValue = "0.75";
                        strVal.addAttribute("val", attrValue);
                    }
                    else if (exitDirectId == 1)
                    {
                        attrValue = "0.5";
                        strVal.addAttribute("val", attrValue);
                    }
                    else if (exitDirectId == 2)
                    {
                        attrValue = "0.25";
                        strVal.addAttribute("val", attrValue);
                    }
                    else if (exitDirectId == 3)
                    {
                        attrValue = "0";
                        strVal.addAttribute("val", attrValue);
                    }
                    else
                    {
                        // 自定义透明度
                        attrValue = Float.toString(1 - info.getEmphScaleCustomSize());
                        strVal.addAttribute("val", attrValue);
                    }
                }
                else if (exitId == 9 || exitId == 10 || exitId == 11 || exitId == 12 || exitId == 15
                        || exitId == 19 || exitId == 22)
                {
                    strVal.addAttribute("val", "solid");
                }
                else if (exitId == 28)
                {
                    strVal.addAttribute("val", "bold");
                }
                else if (exitId == 20 || exitId == 2)
                {
                    strVal.addAttribute("val", "true");
                }
                else if (exitId == 1 || exitId == 14 || exitId == 17 || exitId == 23 || exitId == 24 || exitId == 26)
                {
                    if (second_ind == 1)
                    {
                        strVal.addAttribute("val", "solid");
                    }
                    else if (second_ind == 2)
                    {
                        strVal.addAttribute("val", "true");
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /** 写入进入动画 animEffect（transition="in"） */
    private void writeTransitionIn(Element tlNode, int exitId, AnimationInfo info, String imgObjectId)
    {
        try
        {
            Element animEffect = tlNode.addElement(new QName("animEffect", namespace));
            animEffect.addAttribute("transition", "in");
            // 过滤效果
            this.applyFilter(info, animEffect, exitId);
            Element cBhvr = animEffect.addElement(new QName("cBhvr", namespace));
            Element cTn = cBhvr.addElement(new QName("cTn", namespace));
            cTn.addAttribute("id", Integer.toString(nextId++));
            cTn.addAttribute("dur", this.getDurationValue(info));
            // 35 and 37 start on a zero delay condition, and 37 also decelerates over the last
            // half of dur. 36 and 38 decelerate across the whole dur. 41 reaches full progress at
            // half of dur and holds.
            if (exitId == 35 || exitId == 37)
            {
                if (exitId == 37)
                {
                    cTn.addAttribute("decel", "50000");
                }
                this.addDelayCondition(cTn, "0");
            }
            else if (exitId == 36 || exitId == 38)
            {
                cTn.addAttribute("decel", "100000");
            }
            else if (exitId == 41)
            {
                cTn.addAttribute("tmFilter", "0,0; .5, 1; 1, 1");
            }
            this.addTargetElement(cBhvr, info, imgObjectId);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
