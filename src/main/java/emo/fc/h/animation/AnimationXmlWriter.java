package emo.fc.h.animation;

import emo.doors.DoorsSheet;
import emo.pg.model.shape.AnimationInfo;

import java.util.Hashtable;
import java.util.Vector;

import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;
import orge.dom4j.Branch;
import emo.fc.html.HtmlUtils;
import emo.fc.image.CellAttrUtil;
import emo.commonkit.BitFlags;
import emo.graphics.objects.SolidObject;
import emo.pg.model.slide.AnimationItem;
import app.editor.ShapeObject;
import emo.fc.ppt.animation.ShapeKindCheck;
import app.editor.ShapeObject;
import emo.graphics.shapes.BaseShape;
import emo.pg.model.slide.SlideAnimationHelper;
import emo.commonkit.media.Media;
import emo.commonkit.media.sound.SoundPlayer;
import emo.resource.object.slide.CustomAnimationConstantsObj;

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
        this.context = ppt;
        this.mainSheet = ppt.mainSheet; //  主表
        this.auxSheet = ppt.auxSheet; // 辅助表
        this.namespace = ppt.pptNameSpace; // MS命名空间
        this.drawingNamespace = ppt.appNameSpace; // 应用域
        // The pieces of this writer qualify their elements under these names too: p: and a:.
        this.presentationNamespace = this.p = this.namespace;
        this.colorNamespace = this.drawingNamespace;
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
                    anim.addAttribute("by", "(#ppt_w*0.10)");
                }
                else if (second_ind == 2)
                {
                    anim.addAttribute("by", "(-#ppt_w*0.10)");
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


    
    /**
     * Namespace used for every element this writer creates.
     */
    private Namespace p;

    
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
                cTn.addAttribute("dur", getPresetIdForSpeed(animInfo, variant, true));
                if (variant == 2 || variant == 4 || variant == 6 || variant == 8) {
                    // Even variants decelerate over the last half (50000 = 50%) and end at full
                    // height (y 100000). Odd variants 1 to 7 end squashed, from 60% up to 95%
                    // height.
                    cTn.addAttribute("decel", "50000");
                }
                addDelayCondition(cTn, getPresetIdForSpeed(animInfo, variant, false));
            } else if (type == 36) {
                if (variant == 1) {
                    cTn.addAttribute("dur", getDurationValue(animInfo));
                    cTn.addAttribute("decel", "100000");
                } else if (variant == 2) {
                    cTn.addAttribute("dur", getEffectDuration(animInfo));
                    cTn.addAttribute("accel", "100000");
                    cTn.addAttribute("fill", "hold");
                    String delayStr = getDurationValue(animInfo);
                    addDelayCondition(cTn, delayStr);
                }
            } else if (type == 39) {
                cTn.addAttribute("dur", getEffectDuration(animInfo));
                cTn.addAttribute("decel", "100000");
                cTn.addAttribute("autoRev", "1");
                cTn.addAttribute("fill", "hold");
                String delayStr = getDurationValue(animInfo);
                addDelayCondition(cTn, delayStr);
            } else if (type == 45) {
                cTn.addAttribute("dur", getDurationValue(animInfo));
                cTn.addAttribute("decel", "50000");
                cTn.addAttribute("fill", "hold");
                String delayStr = "0";
                addDelayCondition(cTn, delayStr);
            }
            
            // The target must follow cTn inside cBhvr and come before from and to are appended to
            // animScale.
            addTargetElement(cBhvr, animInfo, id);
            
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
            // The duration comes from getDurationMillis(animInfo, false) and the start delay from
            // getDurationMillis(animInfo, true).
            cTn.addAttribute("dur", getDurationMillis(animInfo, false));
            cTn.addAttribute("decel", "50000");
            cTn.addAttribute("fill", "hold");
            addDelayCondition(cTn, getDurationMillis(animInfo, true));
            addTargetElement(cBhvr, animInfo, id);
            
            cBhvr.addElement(new QName("attrNameLst", p)).addElement(new QName("attrName", p))
                    .addText(horizontal ? "ppt_x" : "ppt_y");
            
            // tavLst
            Element tavLst = anim.addElement(new QName("tavLst", p));
            if (horizontal) {
                // Keyframe times run from 0 to 100000, that is 0% to 100% of the duration. The x
                // offset rises to 0.155 at the midpoint and mirrors back, so the shape ends where
                // it started.
                addStringTav(tavLst, "0", "#ppt_x");
                addStringTav(tavLst, "5000", "#ppt_x+0.0242");
                addStringTav(tavLst, "10000", "#ppt_x+0.0479");
                addStringTav(tavLst, "15000", "#ppt_x+0.0704");
                addStringTav(tavLst, "20000", "#ppt_x+0.0911");
                addStringTav(tavLst, "25000", "#ppt_x+0.1096");
                addStringTav(tavLst, "30000", "#ppt_x+0.1254");
                addStringTav(tavLst, "35000", "#ppt_x+0.1381");
                addStringTav(tavLst, "40000", "#ppt_x+0.1474");
                addStringTav(tavLst, "45000", "#ppt_x+0.1531");
                addStringTav(tavLst, "50000", "#ppt_x+0.1550");
                addStringTav(tavLst, "55000", "#ppt_x+0.1531");
                addStringTav(tavLst, "60000", "#ppt_x+0.1474");
                addStringTav(tavLst, "65000", "#ppt_x+0.1381");
                addStringTav(tavLst, "70000", "#ppt_x+0.1254");
                addStringTav(tavLst, "75000", "#ppt_x+0.1096");
                addStringTav(tavLst, "80000", "#ppt_x+0.0911");
                addStringTav(tavLst, "85000", "#ppt_x+0.0704");
                addStringTav(tavLst, "90000", "#ppt_x+0.0479");
                addStringTav(tavLst, "95000", "#ppt_x+0.0242");
                addStringTav(tavLst, "100000", "#ppt_x");
            } else {
                // The vertical path starts 0.31 below the shape's position and settles onto it.
                // Half the offset (0.155) is reached at the 50000 mark, so the motion slows as it
                // lands.
                addStringTav(tavLst, "0", "#ppt_y+0.31");
                addStringTav(tavLst, "5000", "#ppt_y+0.308");
                addStringTav(tavLst, "10000", "#ppt_y+0.3024");
                addStringTav(tavLst, "15000", "#ppt_y+0.2931");
                addStringTav(tavLst, "20000", "#ppt_y+0.2804");
                addStringTav(tavLst, "25000", "#ppt_y+0.2646");
                addStringTav(tavLst, "30000", "#ppt_y+0.2461");
                addStringTav(tavLst, "35000", "#ppt_y+0.2253");
                addStringTav(tavLst, "40000", "#ppt_y+0.2029");
                addStringTav(tavLst, "45000", "#ppt_y+0.1792");
                addStringTav(tavLst, "50000", "#ppt_y+0.155");
                addStringTav(tavLst, "55000", "#ppt_y+0.1307");
                addStringTav(tavLst, "60000", "#ppt_y+0.1071");
                addStringTav(tavLst, "65000", "#ppt_y+0.0846");
                addStringTav(tavLst, "70000", "#ppt_y+0.0639");
                addStringTav(tavLst, "75000", "#ppt_y+0.0454");
                addStringTav(tavLst, "80000", "#ppt_y+0.0296");
                addStringTav(tavLst, "85000", "#ppt_y+0.0169");
                addStringTav(tavLst, "90000", "#ppt_y+0.0076");
                addStringTav(tavLst, "95000", "#ppt_y+0.0019");
                addStringTav(tavLst, "100000", "#ppt_y");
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
                    cTn.addAttribute("dur", getDelayValue(animInfo, true));
                } else if (variant == 3) {
                    cTn.addAttribute("dur", getDelayValue(animInfo, false));
                    // Variant 3 is delayed by exactly variant 2's duration, so the two parts play
                    // back to back. Both must keep using getDelayValue with the same animInfo to
                    // stay aligned.
                    addDelayCondition(cTn, getDelayValue(animInfo, true));
                }
                // Both parts of type 28 decelerate over their whole duration (100000 = 100%).
                cTn.addAttribute("decel", "100000");
            } else if (type == 34) {
                // Uses the same time that addCurveMotion uses as its delay, not the one it uses as
                // its duration.
                cTn.addAttribute("dur", getDurationMillis(animInfo, true));
            } else if (type == 35) {
                cTn.addAttribute("dur", getPresetIdAlternate(animInfo, variant, true));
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
                cTn.addAttribute("dur", getEffectDuration(animInfo));
                cTn.addAttribute("accel", "100000");
            } else if (type == 37) {
                if (variant == 4) {
                    cTn.addAttribute("dur", getDurationValue(animInfo));
                } else {
                    cTn.addAttribute("dur", getEffectDuration(animInfo));
                    if (variant != 3 && variant != 7) {
                        cTn.addAttribute("decel", "50000");
                    } else {
                        cTn.addAttribute("accel", "50000");
                    }
                }
            } else if (type == 38) {
                if (variant != 4 && variant != 5) {
                    cTn.addAttribute("dur", getDurationValue(animInfo));
                    cTn.addAttribute("decel", "100000");
                } else {
                    cTn.addAttribute("dur", getEffectDuration(animInfo));
                    cTn.addAttribute("accel", "100000");
                }
            } else if (type == 39) {
                // Variants other than 1 to 3 get no dur attribute, but they still receive fill
                // below.
                if (variant == 1) {
                    cTn.addAttribute("dur", getDurationValue(animInfo));
                } else if (variant == 2) {
                    cTn.addAttribute("dur", getEffectDuration(animInfo));
                    cTn.addAttribute("decel", "50000");
                    cTn.addAttribute("autoRev", "1");
                } else if (variant == 3) {
                    cTn.addAttribute("dur", getEffectDuration(animInfo));
                    cTn.addAttribute("decel", "100000");
                    cTn.addAttribute("autoRev", "1");
                }
            } else if (type == 42) {
                if (variant == 3) {
                    // Variant 3 uses part 1 of the duration and reverses (autoRev), so its visible
                    // run lasts twice that part.
                    cTn.addAttribute("dur", getPartDuration(animInfo, 1));
                    cTn.addAttribute("decel", "50000");
                    cTn.addAttribute("autoRev", "1");
                } else {
                    // Variant 4 uses part 2. All other variants use the full duration.
                    String animDur = variant == 4 ? getPartDuration(animInfo, 2) : getDurationValue(animInfo);
                    cTn.addAttribute("dur", animDur);
                }
            } else if (type == 43) {
                if (variant == 1) {
                    cTn.addAttribute("dur", getEffectDuration(animInfo));
                    cTn.addAttribute("autoRev", "1");
                } else if (variant == 2) {
                    cTn.addAttribute("dur", getEffectDuration(animInfo));
                    cTn.addAttribute("decel", "50000");
                    cTn.addAttribute("autoRev", "1");
                } else {
                    cTn.addAttribute("dur", getDurationValue(animInfo));
                }
            } else {
                // Every type not handled above uses the full duration with no easing.
                cTn.addAttribute("dur", getDurationValue(animInfo));
            }
            
            // type 11和32不添加fill属性
            if (type != 11 && type != 32) {
                cTn.addAttribute("fill", "hold");
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Adds a start-condition list under the given node for effect values 35 to 43 only.
	 * Reassigning tav is local, so the caller's element is unchanged. Exceptions are printed and
	 * swallowed, so a failure can leave a partly written condition.
	 */
	private void writeDelay(Element tav, int effectValue, AnimationInfo info, int category) {
		Element timeCond = null;
		String value = null;
		String delayValue = null;
		try {
			switch (effectValue) {
				case 35:
					tav = tav.addElement(new QName("stCondLst", namespace));
					timeCond = tav.addElement(new QName("cond", namespace));
					if (category == 3 || category == 4 || category == 5) {
						delayValue = getPresetIdAlternate(info, category, false);  //延时的时间
					} else {
						delayValue = "0";
					}
					timeCond.addAttribute("delay", delayValue);
					break;
				case 37:
					// Category 4 writes no stCondLst at all for this effect.
					if (category != 4) {
						tav = tav.addElement(new QName("stCondLst", namespace));
						timeCond = tav.addElement(new QName("cond", namespace));
						if (category == 1 || category == 2 || category == 5 || category == 6) {
							delayValue = "0";  //延时的时间
						} else if (category == 3 || category == 7) {
							delayValue = getEffectDuration(info);
						} else {
							// Categories not listed leave an empty cond without a delay attribute.
							break;
						}
						timeCond.addAttribute("delay", delayValue);
					}
					break;
				case 36:
					value = getDurationValue(info);
					addDelayCondition(tav, value);
					break;
				case 38:
					if (category == 4 || category == 5) {
						value = getDurationValue(info);
						addDelayCondition(tav, value);
					}
					break;
				case 39:
					tav = tav.addElement(new QName("stCondLst", namespace));
					timeCond = tav.addElement(new QName("cond", namespace));
					if (category == 1) {
						timeCond.addAttribute("delay", "0");
					} else {
						value = getDurationValue(info);
						timeCond.addAttribute("delay", value);
					}
					break;
				case 42:
					tav = tav.addElement(new QName("stCondLst", namespace));
					timeCond = tav.addElement(new QName("cond", namespace));
					if (category == 1 || category == 3) {
						value = getDurationValue(info);
					} else if (category == 2) {
						timeCond.addAttribute("delay", "0");
						// This break leaves the switch, skipping the shared delay write below.
						break;
					} else if (category == 4) {
						value = getPartDuration(info, 3);
					} else {
						break;
					}
					timeCond.addAttribute("delay", value);
					break;
				case 43:
					addDelayCondition(tav, "0");
					break;
				default:
					break;
			}

		} catch (Exception e) {
			// Errors are only printed; the caller never learns that writing stopped.
			e.printStackTrace();
		}
	}

	/**
	 * Builds one anim or animRot behavior. Child order matters: cBhvr timing node, target,
	 * attrNameLst, then the tavLst keyframes.
	 */
	private void writeAnim(Element tav, int effectValue, AnimationInfo info, String _pptdrawing, int category) {
		Element anim = null;
		String motionTLValue = null;
		try {
			if (effectValue == 43 && category == 4) {
				anim = tav.addElement(new QName("animRot", namespace));
				// In PresentationML, rotation is counted in 60000ths of a degree, so this is
				// 21600000 / 60000 = 360 degrees.
				anim.addAttribute("by", "21600000");
			} else {
				anim = tav.addElement(new QName("anim", namespace));
				if (effectValue == 32) {
					anim.addAttribute("calcmode", "discrete");
					anim.addAttribute("valueType", "clr");
				} else {
					switch (effectValue) {
						case 36:
							if (category == 1) {
								anim.addAttribute("from", "(0.5)");
								anim.addAttribute("to", "(#ppt_x)");
							} else if (category == 2) {
								anim.addAttribute("from", "(#ppt_y+0.4)");
								anim.addAttribute("to", "(#ppt_y)");
							}
							break;
						case 39:
							if (category == 1) {
								anim.addAttribute("from", "(-#ppt_w/2)");
								anim.addAttribute("to", "(#ppt_x)");
							} else if (category == 2) {
								anim.addAttribute("from", "0");
								anim.addAttribute("to", "-1.0");
							} else if (category == 3) {
								String byFma = "(#ppt_h/3+#ppt_w*0.1)";
								anim.addAttribute("by", byFma);
							}
							break;
						case 43:
							if (category == 1) {
								String byValue = "(-#ppt_w*2)";
								anim.addAttribute("by", byValue);
							} else if (category == 2) {
								String byValue = "(#ppt_w*0.50)";
								anim.addAttribute("by", byValue);
							} else if (category == 3) {
								anim.addAttribute("from", "(-#ppt_h/2)");
								anim.addAttribute("to", "(#ppt_y)");
							}
							break;
						default:
							break;
					}
					anim.addAttribute("calcmode", "lin");
					anim.addAttribute("valueType", "num");
				}
			}
			Element cBhvr = anim.addElement(new QName("cBhvr", namespace));
			String attr = "additive";
			String attrValue = null;
			// Only the first matching branch sets an attribute; other combinations leave cBhvr
			// bare.
			if (effectValue == 3 || effectValue == 5 || effectValue == 11) {
				attrValue = "base";
				cBhvr.addAttribute(attr, attrValue);
			} else if (effectValue == 32 && category == 1) {
				attr = "override";
				attrValue = "childStyle";
				cBhvr.addAttribute(attr, attrValue);
			} else if (effectValue == 39 && category == 3) {
				attrValue = "sum";
				cBhvr.addAttribute(attr, attrValue);
			} else if (effectValue == 43 && category == 1) {
				attr = "rctx";
				attrValue = "PPT";
				cBhvr.addAttribute(attr, attrValue);
			}

			Element cTn = cBhvr.addElement(new QName("cTn", namespace));
			// Ids grow by one per written node, so they stay unique only within this writer
			// instance.
			cTn.addAttribute("id", Integer.toString(nextId++));
			addTimingAttributes(cTn, effectValue, info, category);
			// Smaller effect values get no start condition.
			if (effectValue >= 35) {
				writeDelay(cTn, effectValue, info, category);
			}

			addTargetElement(cBhvr, info, _pptdrawing);

			Element attrNameLst = cBhvr.addElement(new QName("attrNameLst", namespace));
			Element attrName = attrNameLst.addElement(new QName("attrName", namespace));

			// The attrName element stays empty and no keyframes are written for this effect.
			if (effectValue == 16) {
				return;
			}

			int effectStyle = info.getEffectStyle();
			addAttributeName(attrName, effectValue, effectStyle, category);

			// These effects animate through from/to/by attributes, so they need no keyframe list.
			if (effectValue == 36 || effectValue == 39 || effectValue == 43) {
				return;
			}

			Element tavLst = anim.addElement(new QName("tavLst", namespace));
			Element firstTav = tavLst.addElement(new QName("tav", namespace));
			firstTav.addAttribute("tm", "0");

			if (effectValue == 20 && category == 1) {
				firstTav.addAttribute("fmla", "#ppt_w*sin(2.5*pi*$)");
			} else if (effectValue == 44) {
				if (category == 3) {
					motionTLValue = "#ppt_x+(cos(-2*pi*(1-$))*-#ppt_x-sin(-2*pi*(1-$))*(1-#ppt_y))*(1-$)";
					firstTav.addAttribute("fmla", motionTLValue);
				} else if (category == 4) {
					motionTLValue = "#ppt_y+(sin(-2*pi*(1-$))*-#ppt_x+cos(-2*pi*(1-$))*(1-#ppt_y))*(1-$)";
					firstTav.addAttribute("fmla", motionTLValue);
				}
			} else if (effectValue == 49) {
				if (effectStyle == 0 && category == 1) {
					firstTav.addAttribute("fmla", "#ppt_w*sin(2.5*pi*$)");
				} else if (effectStyle == 1 && category == 2) {
					motionTLValue = "#ppt_h*sin(2.5*pi*$)";
					firstTav.addAttribute("fmla", motionTLValue);
				}
			}

			appendEffectValues(firstTav, effectValue, effectStyle, category);
			// Intermediate keyframes must be added here so they fall between the first and last
			// tav.
			writeEffectStep(tavLst, effectValue, category);

			Element lastTav = tavLst.addElement(new QName("tav", namespace));
			// tm runs from 0 to 100000 across the duration, so 50000 puts the last keyframe
			// halfway.
			String lastTavTime = "100000";
			if (effectValue == 32) {
				lastTavTime = "50000";
			}
			lastTav.addAttribute("tm", lastTavTime);

			writeValueElement(lastTav, effectValue, effectStyle, category);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Qualifies every element this writer adds, except the srgbClr child of the color case, which
     * uses colorNamespace.
     */
    private Namespace presentationNamespace;

    // 颜色对象所属命名空间
    private Namespace colorNamespace;

    /*
     * Adds the value element of an animation node for the given effect type,
     * direction and step.
     */
    private void appendEffectValues (Element animContentNode, int effectId, int orderId, int effectSteps){
        // Each call appends exactly one val element to animContentNode and at most one value child
        // under it (two levels in the color case). An effectId, effectSteps or orderId with no
        // matching case leaves val empty instead of failing.
        try {
            // Nothing is ever written on this val element itself. effectValNode is reassigned to
            // the strVal, fltVal or clrVal child below it, so every "val" attribute written
            // afterwards lands on that child.
            Element effectValNode = animContentNode.addElement(new QName("val",presentationNamespace));
            // Any id with no case here gets an empty val element: all ids below 3, 4, 6 to 10, 12
            // to 19, 36, 39, 43, 45 and anything above 51.
            switch (effectId){
                case 3:
                case 5:
                    // For effects 3 and 5 the strVal child is added before orderId and effectSteps
                    // are checked, so it exists even when no formula matches.
                    effectValNode = effectValNode.addElement(new QName("strVal",presentationNamespace));
                    // -1 is the only orderId that writes the attribute without a position formula.
                    // Any other orderId outside 0..7 leaves strVal with no val attribute at all.
                    if (orderId == -1)
                        effectValNode.addAttribute("val", "");
                    else{
                        // Only steps 1 and 2 produce a value; any other step count leaves strVal
                        // bare.
                        switch(effectSteps){
                            case 1: // horizontalPosition
                                switch(orderId) {
                                    case 0:
                                    case 3:
                                        effectValNode.addAttribute("val", "#ppt_x");
                                        break;
                                    case 1:
                                    case 4:
                                    case 6:
                                        // Half a width below 0: with #ppt_w = 0.4 this evaluates
                                        // to -0.2.
                                        effectValNode.addAttribute("val", "0-#ppt_w/2");
                                        break;
                                    case 2:
                                    case 5:
                                    case 7:
                                        // The mirror of the previous case, half a width past 1:
                                        // with #ppt_w = 0.4 this evaluates to 1.2.
                                        effectValNode.addAttribute("val", "1+#ppt_w/2");
                                        break;
                                }
                                break;

                            case 2: // verticalPosition
                                switch(orderId) {
                                    case 0:
                                    case 4:
                                    case 5:
                                        // With #ppt_h = 0.3 this evaluates to 1.15.
                                        effectValNode.addAttribute("val", "1+#ppt_h/2");
                                        break;
                                    case 1:
                                    case 2:
                                        effectValNode.addAttribute("val", "#ppt_y");
                                        break;
                                    case 3:
                                    case 6:
                                    case 7:
                                        // With #ppt_h = 0.3 this evaluates to -0.15.
                                        effectValNode.addAttribute("val", "0-#ppt_h/2");
                                        break;
                                }
                                break;
                        }
                    }
                    break;
                case 11:
                    // Here orderId alone picks the formula and effectSteps is ignored. Only
                    // orderIds 0 to 3 write a value; others leave strVal bare.
                    effectValNode = effectValNode.addElement(new QName("strVal",presentationNamespace));
                    switch(orderId) {
                        case 0:
                            effectValNode.addAttribute("val", "#ppt_y+#ppt_h*1.125000");
                            break;
                        case 1:
                            // The offset scales with the shape: #ppt_x = 0.5 and #ppt_w = 0.4 give
                            // 0.5 - 0.45 = 0.05.
                            effectValNode.addAttribute("val", "#ppt_x-#ppt_w*1.125000");
                            break;
                        case 2:
                            effectValNode.addAttribute("val", "#ppt_x+#ppt_w*1.125000");
                            break;
                        case 3:
                            effectValNode.addAttribute("val", "#ppt_y-#ppt_h*1.125000");
                            break;
                    }
                    break;
                case 20:
                    // effectSteps picks which of the effect's value nodes is being written. The
                    // child element type differs by step: a float for step 1, a formula for step
                    // 2.
                    switch (effectSteps) {
                        case 1:
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "0");
                            break;
                        case 2: // 高度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_h");
                            break;
                    }
                    break;
                case 21:
                    // Writes 0 whatever effectSteps and orderId are.
                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                    effectValNode.addAttribute("val", "0");
                    break;
                case 22:
                    switch (effectSteps) {
                        case 1: // 宽度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_w*0.70");
                            break;
                        case 2: // 高度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_h");
                            break;
                    }
                    break;
                case 23:
                    switch (effectSteps) {
                        case 1:
                        case 2:
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "0");
                            break;
                        case 3:
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "90");
                            break;
                    }
                    break;
                case 24:
                    switch (effectSteps) {
                        case 1:
                        case 2:
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "0");
                            break;
                        case 3:
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "360");
                            break;
                    }
                    break;
                case 25:
                    switch (effectSteps) {
                        case 1: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            // These offsets are fixed additions, not scaled by size: #ppt_x = 0.5
                            // gives 0.3 whatever the shape's width.
                            effectValNode.addAttribute("val", "#ppt_x-.2");
                            break;
                        case 2: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y");
                            break;
                    }
                    break;
                case 26:
                    switch (effectSteps) {
                        case 1: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x");
                            break;
                        case 2: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y+.1");
                            break;
                    }
                    break;
                case 27:
                    switch (effectSteps){
                        case 1: // horizontalPosition
                            // Here orderId selects the formula within each step. The horizontal
                            // default falls back to fltVal 0 and the vertical default to #ppt_h.
                            // Steps 3 and 4 have no default, so orderIds outside 1..4 leave val
                            // empty there.
                            switch (orderId){
                                case 1:
                                case 4:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "#ppt_x");
                                    break;
                                case 2:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    // With #ppt_x = 0.5 and #ppt_w = 0.2 this evaluates to 0.4.
                                    effectValNode.addAttribute("val", "#ppt_x-#ppt_w/2");
                                    break;
                                case 3:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "#ppt_x+#ppt_w/2");
                                    break;
                                default:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "0");
                            }
                            break;
                        case 2: // verticalPosition
                            switch (orderId){
                                case 1:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "#ppt_y+#ppt_h/2");
                                    break;
                                case 2:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "#ppt_y");
                                    break;
                                case 3:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "#ppt_y");
                                    break;
                                case 4:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "#ppt_y-#ppt_h/2");
                                    break;
                                default:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "#ppt_h");
                            }
                            break;
                        case 3:
                            switch(orderId){
                                case 1:
                                case 4:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "#ppt_w");
                                    break;
                                case 2:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "0");
                                    break;
                                case 3:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "0");
                                    break;
                            }
                            break;
                        case 4:
                            switch(orderId){
                                case 1:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "0");
                                    break;
                                case 2:
                                case 3:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "#ppt_h");
                                    break;
                                case 4:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "0");
                                    break;
                            }
                            break;
                    }
                    break;
                case 28:
                    switch(effectSteps){
                        case 1: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x");
                            break;
                        case 2: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y+1");
                            break;
                        case 3: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y-.03");
                            break;
                    }
                    break;
                case 29:
                    switch(effectSteps){
                        case 1: // 宽度
                            // orderIds 0 to 5 are handled; any other orderId leaves val empty for
                            // this effect.
                            switch (orderId) {
                                case 0:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "0");
                                    break;
                                case 1:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "0");
                                    break;
                                case 2:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "2/3*#ppt_w");
                                    break;
                                case 3:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "4*#ppt_w");
                                    break;
                                case 4:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    // The product #ppt_w*#ppt_h is clamped to .3..1, so the
                                    // multiplier (6*p-7.4)/-.7 runs from 8 (p at or below .3) down
                                    // to 2 (p = 1). With #ppt_w = 0.5 and #ppt_h = 0.4, p = 0.2 is
                                    // raised to 0.3, (1.8-7.4)/-0.7 = 8, and the result is 4.0.
                                    effectValNode.addAttribute("val", "(6*min(max(#ppt_w*#ppt_h,.3),1)-7.4)/-.7*#ppt_w");
                                    break;
                                case 5:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "4/3*#ppt_w");
                                    break;
                            }
                            break;
                        case 2: // 高度
                            switch (orderId) {
                                case 0:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "0");
                                    break;
                                case 1:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "0");
                                    break;
                                case 2:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "2/3*#ppt_h");
                                    break;
                                case 3:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "4*#ppt_h");
                                    break;
                                case 4:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    // This is the same clamped multiplier as the width formula,
                                    // applied to #ppt_h, so both dimensions grow by the same
                                    // factor.
                                    effectValNode.addAttribute("val", "(6*min(max(#ppt_w*#ppt_h,.3),1)-7.4)/-.7*#ppt_h");
                                    break;
                                case 5:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "4/3*#ppt_h");
                                    break;
                            }
                            break;
                        case 3:
                            switch (orderId) {
                                case 0:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "0");
                                    break;
                                case 1:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    // Steps 3 and 4 write 0.5 for orderId 1 where steps 1 and 2
                                    // write 0. Step 3 also writes 0.5 for orderId 4 instead of the
                                    // clamped formula.
                                    effectValNode.addAttribute("val", "0.5");
                                    break;
                                case 2:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "2/3*#ppt_w");
                                    break;
                                case 3:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "4*#ppt_w");
                                    break;
                                case 4:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "0.5");
                                    break;
                                case 5:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "4/3*#ppt_w");
                                    break;
                            }
                            break;
                        case 4:
                            switch (orderId) {
                                case 0:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "0");
                                    break;
                                case 1:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "0.5");
                                    break;
                                case 2:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "2/3*#ppt_h");
                                    break;
                                case 3:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "4*#ppt_h");
                                    break;
                                case 4:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    // This is the clamped multiplier halved and offset by 1. With
                                    // the multiplier at 8 and #ppt_h = 0.4 it gives 1 + 8*0.4/2 =
                                    // 2.6. * and / evaluate left to right, so the /2 applies after
                                    // the *#ppt_h.
                                    effectValNode.addAttribute("val", "1+(6*min(max(#ppt_w*#ppt_h,.3),1)-7.4)/-.7*#ppt_h/2");
                                    break;
                                case 5:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "4/3*#ppt_h");
                                    break;
                            }
                            break;
                    }
                    break;
                case 30:
                    switch(effectSteps){
                        case 1: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x");
                            break;
                        case 2: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y-.1");
                            break;
                    }
                    break;
                case 31:
                    switch(effectSteps){
                        case 1: // 宽度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            // A fixed amount is added, not a scale: width 0.4 becomes 0.7 and
                            // width 0.1 becomes 0.4.
                            effectValNode.addAttribute("val", "#ppt_w+.3");
                            break;
                        case 2: // 高度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_h");
                            break;
                    }
                    break;
                case 32:
                    // Color values nest two levels: clrVal in presentationNamespace, then srgbClr
                    // in colorNamespace.
                    effectValNode = effectValNode.addElement(new QName("clrVal",presentationNamespace));
                    effectValNode = effectValNode.addElement(new QName("srgbClr",colorNamespace));
                    // The value is six hex digits with no leading '#'.
                    effectValNode.addAttribute("val", "000000");
                    break;
                case 33:
                    switch(effectSteps) {
                        case 1: // horizontalPosition向左
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x-.1");
                            break;
                        case 2: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y");
                            break;
                    }
                    break;
                case 34:
                    switch(effectSteps){
                        case 1: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x");
                            break;
                        case 2: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            // With #ppt_y = 0.5 this evaluates to 0.81, independent of the shape's
                            // height.
                            effectValNode.addAttribute("val", "#ppt_y+0.31");
                            break;
                    }
                    break;
                case 35:
                    // the formulas of the later steps go on the animation node itself
                    switch(effectSteps){
                        case 1: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x-0.25");
                            break;
                        case 2: //verticalPosition
                            // The divisor triples each step (3, 9, 27, 81), so each later step's
                            // peak offset is a third of the one before. With sin(pi*$) at its peak
                            // of 1, step 2 moves y by about 0.333 and step 5 by about 0.012.
                            animContentNode.addAttribute("fmla", "#ppt_y-sin(pi*$)/3");
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            // Step 2 writes 0.5 here, while steps 3 to 5 write 0 next to their
                            // fmla.
                            effectValNode.addAttribute("val", "0.5");
                            break;
                        case 3: //verticalPosition
                            animContentNode.addAttribute("fmla", "#ppt_y-sin(pi*$)/9");
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "0");
                            break;
                        case 4: //verticalPosition
                            animContentNode.addAttribute("fmla", "#ppt_y-sin(pi*$)/27");
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "0");
                            break;
                        case 5: //verticalPosition
                            animContentNode.addAttribute("fmla", "#ppt_y-sin(pi*$)/81");
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "0");
                            break;
                    }
                    break;
                case 38:
                    // Step 1 is a float; steps 2 to 5 alternate x and y formulas. With #ppt_x =
                    // 0.5, step 2 gives 0.9 and step 4 gives 0.45.
                    switch(effectSteps){
                        case 1:
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "-90");
                            break;
                        case 2: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x+0.4");
                            break;
                        case 3: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y-0.4");
                            break;
                        case 4: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x-0.05");
                            break;
                        case 5: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y+0.1");
                            break;

                    }
                    break;
                case 37:
                    // This effect has seven steps; any effectSteps outside 1..7 leaves val empty.
                    switch(effectSteps){
                        case 1:
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "-90");
                            break;
                        case 2: // 宽度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_w");
                            break;
                        case 3: // 宽度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            // With #ppt_w = 0.4 this evaluates to 0.02.
                            effectValNode.addAttribute("val", "#ppt_w*.05");
                            break;
                        case 4: // 高度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_h");
                            break;
                        case 5: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x+.4");
                            break;
                        case 6: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y-.2");
                            break;
                        case 7: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y+.1");
                            break;

                    }
                    break;
                case 40:
                    switch(effectSteps){
                        case 1: // 宽度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            // With #ppt_w = 0.4 this evaluates to 0.02.
                            effectValNode.addAttribute("val", "#ppt_w*0.05");
                            break;
                        case 2: // 高度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_h");
                            break;
                        case 3: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x-.2");
                            break;
                        case 4: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y");
                            break;
                    }
                    break;
                case 41:
                    switch(effectSteps){
                        case 1: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x");
                            break;
                        case 2: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y");
                            break;
                        case 3: // 高度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            // With #ppt_h = 0.3 this evaluates to 0.03.
                            effectValNode.addAttribute("val", "#ppt_h/10");
                            break;
                        case 4: // 宽度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_w/10");
                            break;
                    }
                    break;
                case 42:
                    switch(effectSteps){
                        case 1:
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "-45");
                            break;
                        case 2: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y-1");
                            break;
                        case 3: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            // With #ppt_w = 0.5 and #ppt_h = 0.2, the bracket is 0.177 - 0.0344 =
                            // 0.1426, so y is lowered by about 0.143.
                            effectValNode.addAttribute("val", "#ppt_y-(0.354*#ppt_w-0.172*#ppt_h)");
                            break;
                        case 4: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y-(0.354*#ppt_w-0.172*#ppt_h)");
                            break;
                    }
                    break;
                case 44:
                    effectValNode = effectValNode.addElement(new QName("fltVal",presentationNamespace));
                    effectValNode.addAttribute("val", "0");
                    break;
                case 46:
                    switch(effectSteps){
                        case 1:
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "90");
                            break;
                        case 2:
                            effectValNode = effectValNode.addElement(new QName("fltVal",presentationNamespace));
                            effectValNode.addAttribute("val", "-1");
                            break;
                        case 3: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y");
                            break;
                    }
                    break;
                case 47:
                    switch (effectSteps){
                        case 1:
                            effectValNode = effectValNode.addElement(new QName("fltVal",presentationNamespace));
                            effectValNode.addAttribute("val", "720");
                            break;
                        case 2:
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "0");
                            break;
                        case 3:
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "0");
                            break;
                    }
                    break;
                case 48:
                    switch (effectSteps){
                        case 1: // 高度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            // With #ppt_h = 0.3 this evaluates to 0.015.
                            effectValNode.addAttribute("val", "#ppt_h/20");
                            break;
                        case 2: // 宽度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_w+.3");
                            break;
                        case 3: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x-.3");
                            break;
                        case 4: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y");
                            break;
                    }
                    break;
                case 49:
                    // Only orderIds 0 and 1 produce a value, and only for steps 1 and 2. The two
                    // orderIds swap width and height: orderId 0 gives 0 then #ppt_h, orderId 1
                    // gives #ppt_w then 0.
                    if(orderId == 0){
                        if(effectSteps == 1){
                            effectValNode = effectValNode.addElement(new QName("fltVal",presentationNamespace));
                            effectValNode.addAttribute("val", "0");
                        }
                        else if(effectSteps == 2){
                            effectValNode = effectValNode.addElement(new QName("strVal",presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_h");
                        }
                    }
                    else if(orderId == 1) {
                        if (effectSteps == 1) {
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_w");
                        } else if (effectSteps == 2) {
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "0");
                        }
                    }
                    break;
                case 50:
                    switch(effectSteps){
                        case 1: // 宽度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            // With #ppt_w = 0.4 this evaluates to 1.0.
                            effectValNode.addAttribute("val", "#ppt_w*2.5");
                            break;
                        case 2: // 高度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            // With #ppt_h = 0.3 this evaluates to 0.003.
                            effectValNode.addAttribute("val", "#ppt_h*0.01");
                            break;
                        case 3: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x");
                            break;
                        case 4:
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_h+1");
                            break;
                    }
                    break;
                case 51:
                    switch(effectSteps){
                        case 1: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x");
                            break;
                        case 2: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y+1");
                            break;
                    }
                    break;
            }
        }
        catch (Exception ex){
            // Errors are only printed and the method returns normally. A caller cannot tell a
            // failed write from one that matched no case, and the elements added before the
            // failure stay attached.
            ex.printStackTrace();
        }
    }

	/**
	 * 写入动画关键帧的值
	 *
	 * @param elcBhvr
	 * @param kind
	 *            动画类型
	 * @param subKind
	 *            细分类型
	 * @param step
	 *            关键帧序号
	 */
	private void writeValueElement(Element elcBhvr, int kind, int subKind, int step) {
		try {
			// The val element is added before kind and step are checked. An unlisted kind, or a
			// step with no branch, still leaves an empty val in the keyframe.
			Element valElement = elcBhvr.addElement(new QName("val", namespace));
			switch (kind) {
			case 3:
			case 5: {
				Element strVal = valElement.addElement(new QName("strVal", namespace));
				// A subKind of -1 writes an explicit empty string value. A subKind outside -1..7
				// leaves strVal with no val attribute.
				if (subKind == -1) {
					strVal.addAttribute("val", "");
				} else if (subKind >= 0 && subKind <= 7) {
					// Only steps 1 and 2 carry a value in this range. Any other step leaves strVal
					// without val.
					if (step == 1) {
						strVal.addAttribute("val", "#ppt_x");
					} else if (step == 2) {
						strVal.addAttribute("val", "#ppt_y");
					}
				}
			}
				break;
			case 11: {
				Element strVal = valElement.addElement(new QName("strVal", namespace));
				// SubKinds 0 and 3 animate the y variable and 1 and 2 the x variable. Other
				// subKinds write strVal with no val.
				if (subKind == 0 || subKind == 3) {
					strVal.addAttribute("val", "#ppt_y");
				} else if (subKind == 1 || subKind == 2) {
					strVal.addAttribute("val", "#ppt_x");
				}
			}
				break;
			case 20: {
				if (step == 1) {
					valElement.addElement(new QName("fltVal", namespace)).addAttribute("val", "1");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_h");
				}
			}
				break;
			case 21:
			case 22:
			case 31: {
				if (step == 1) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_w");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_h");
				}
			}
				break;
			case 23:
			case 24: {
				if (step == 1) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_w");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_h");
				} else if (step == 3) {
					valElement.addElement(new QName("fltVal", namespace)).addAttribute("val", "0");
				}
			}
				break;
			case 25:
			case 26:
			case 30:
			case 33: {
				if (step == 1) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_x");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y");
				}
			}
				break;
			case 27: {
				// For subKinds 1 to 4 the first two keyframes use position (x, y). For any other
				// subKind they use size (w, h). Steps 3 and 4 always use size.
				boolean inRange = subKind == 1 || subKind == 2 || subKind == 3 || subKind == 4;
				if (step == 1) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", inRange ? "#ppt_x" : "#ppt_w");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", inRange ? "#ppt_y" : "#ppt_h");
				} else if (step == 3) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_w");
				} else if (step == 4) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_h");
				}
			}
				break;
			case 28: {
				if (step == 1) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_x");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y-.03");
				} else if (step == 3) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y");
				}
			}
				break;
			case 29:
			case 40:
			case 50: {
				if (step == 1) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_w");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_h");
				} else if (step == 3) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_x");
				} else if (step == 4) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y");
				}
			}
				break;
			case 32: {
				// This value ignores subKind and step, and the colour element is placed in the
				// drawing namespace rather than the animation namespace.
				valElement.addElement(new QName("clrVal", namespace)).addElement(new QName("srgbClr", drawingNamespace)).addAttribute("val", "000000");
			}
				break;
			case 34: {
				if (step == 1) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_x");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y+0.31");
				}
			}
				break;
			case 35: {
				if (step == 1) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_x");
				} else {
					valElement.addElement(new QName("fltVal", namespace)).addAttribute("val", "1");
				}
			}
				break;
			case 37: {
				if (step == 1) {
					valElement.addElement(new QName("fltVal", namespace)).addAttribute("val", "0");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_w*.05");
				} else if (step == 3) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_w");
				} else if (step == 4) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_h");
				} else if (step == 5) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_x");
				} else if (step == 6) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y+.1");
				} else if (step == 7) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y");
				}
			}
				break;
			case 38: {
				if (step == 1) {
					valElement.addElement(new QName("fltVal", namespace)).addAttribute("val", "0");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_x-0.05");
				} else if (step == 3) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y+0.1");
				} else if (step == 4) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_x");
				} else if (step == 5) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y");
				}
			}
				break;
			case 41: {
				if (step == 1) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_x");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y");
				} else if (step == 3) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_h");
				} else if (step == 4) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_w");
				}
			}
				break;
			case 42: {
				if (step == 1) {
					valElement.addElement(new QName("fltVal", namespace)).addAttribute("val", "0");
				} else if (step == 2) {
					// The y offset depends on both width and height. For #ppt_w=0.5 and #ppt_h=0.2
					// it is 0.177-0.0344=0.1426, so the frame sits at #ppt_y-0.1426. Step 3 moves
					// it a further h/2=0.1, to #ppt_y-0.2426.
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y-(0.354*#ppt_w-0.172*#ppt_h)");
				} else if (step == 3) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y-(0.354*#ppt_w-0.172*#ppt_h)-#ppt_h/2");
				} else if (step == 4) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y");
				}
			}
				break;
			case 44: {
				if (step == 1) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_w");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_h");
				} else if (step == 3 || step == 4) {
					valElement.addElement(new QName("fltVal", namespace)).addAttribute("val", "1");
				}
			}
				break;
			case 46: {
				if (step == 1) {
					valElement.addElement(new QName("fltVal", namespace)).addAttribute("val", "0");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_x");
				} else if (step == 3) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y");
				}
			}
				break;
			case 47: {
				if (step == 1) {
					valElement.addElement(new QName("fltVal", namespace)).addAttribute("val", "0");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_h");
				} else if (step == 3) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_w");
				}
			}
				break;
			case 48: {
				if (step == 1) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_h");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_w");
				} else if (step == 3) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_x");
				} else if (step == 4) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y");
				}
			}
				break;
			case 49: {
				// Only subKinds 0 and 1 are handled. They swap which keyframe holds the float 1
				// and which holds a size variable.
				if (subKind == 0) {
					if (step == 1) {
						valElement.addElement(new QName("fltVal", namespace)).addAttribute("val", "1");
					} else if (step == 2) {
						valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_h");
					}
				} else if (subKind == 1) {
					if (step == 1) {
						valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_w");
					} else if (step == 2) {
						valElement.addElement(new QName("fltVal", namespace)).addAttribute("val", "1");
					}
				}
			}
				break;
			case 51: {
				if (step == 1) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_x");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y-1");
				}
			}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 写入effect中需要的动画参数
	 *
	 * @param cBhvrElement
	 * @param kind
	 *            动画类型
	 * @param subKind
	 *            细分类型
	 */
	private void writeEffectStep(Element cBhvrElement, int kind, int subKind) {
		// Only kinds 41, 42, 46 and 48 with the listed subKinds append anything. All other
		// combinations leave cBhvrElement unchanged.
		try {
			if (kind == 41) {
				if (subKind == 1) {
					addStringTav(cBhvrElement, "50000", "#ppt_x+.1");
				} else if (subKind == 3) {
					addStringTav(cBhvrElement, "50000", "#ppt_h+.01");
				} else if (subKind == 4) {
					addStringTav(cBhvrElement, "50000", "#ppt_w+.01");
				}
			} else if (kind == 42) {
				if (subKind == 1) {
					addFloatTav(cBhvrElement, "69900", "45");
				}
			} else if (kind == 46) {
				if (subKind == 1) {
					addFloatTav(cBhvrElement, "80000", "90");
					addFloatTav(cBhvrElement, "80000", "90");
				} else if (subKind == 2) {
					addFloatTav(cBhvrElement, "50000", "0.95");
				}
			} else if (kind == 48) {
				if (subKind == 1) {
					addStringTav(cBhvrElement, "50000", "#ppt_h/20");
				} else if (subKind == 2) {
					addStringTav(cBhvrElement, "50000", "#ppt_w+.3");
				} else if (subKind == 3) {
					addStringTav(cBhvrElement, "50000", "#ppt_x");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 此标签表示向animEffect标签添加一个设置容器，只对animEffects标签定义的非数字属性做出设置
	 *
	 * @param cBhvrElement
	 * @param kind
	 *            动画类型
	 * @param shapeInfo
	 *            图形信息
	 * @param target
	 *            目标类型
	 * @param refGroupId
	 *            属性序号
	 */
	private void writeSetBehavior(Element cBhvrElement, int kind, AnimationInfo shapeInfo, String target, int refGroupId) {

		try {
			Element elset = cBhvrElement.addElement(new QName("set", namespace));
			Element elCbhvr = elset.addElement(new QName("cBhvr", namespace));
			Element elCtn = elCbhvr.addElement(new QName("cTn", namespace));
			// The id is taken before the counter advances, so the first node gets the starting
			// value of nextId. The id is used up even if this method later returns early or
			// throws.
			elCtn.addAttribute("id", Integer.toString(nextId++));
			elCtn.addAttribute("dur", getDurationValue(shapeInfo));

			// Only kinds 42 and 36 hold their end state. Kind 42 also gets a zero delay start
			// condition.
			switch (kind) {
			case 42:
				elCtn.addAttribute("fill", "hold");
				addDelayCondition(elCtn, "0");
				break;
			case 36:
				elCtn.addAttribute("fill", "hold");
				break;
			}
			addTargetElement(elCbhvr, shapeInfo, target);

			Element elListAttr = elCbhvr.addElement(new QName("attrNameLst", namespace));
			Element elAttrName = elListAttr.addElement(new QName("attrName", namespace));
			// The attribute name is filled only for kinds 32, 36 (refGroupId 1 or 2) and 42. The
			// value switch below must stay in step with this one.
			switch (kind) {
			case 32:
				elAttrName.addText("fill.type");
				break;
			case 36: {
				if (refGroupId == 1) {
					elAttrName.addText("ppt_x");
				} else if (refGroupId == 2) {
					elAttrName.addText("ppt_y");
				}
			}
				break;
			case 42:
				elAttrName.addText("style.rotation");
				break;
			}
			Element elto = elset.addElement(new QName("to", namespace));
			Element elstrVal = elto.addElement(new QName("strVal", namespace));

			String value;
			switch (kind) {
			case 32:
				value = "solid";
				break;
			case 36: {
				if (refGroupId == 1) {
					value = "(0.5)";
				} else if (refGroupId == 2) {
					value = "(#ppt_y+0.4)";
				} else {
					// The set, cBhvr, attrNameLst and to/strVal elements are already appended at
					// this point. Returning here leaves them in the tree, and strVal gets no val
					// attribute.
					return;
				}
			}
				break;
			case 42:
				value = "-45.0";

				break;
			default:
				// Only kinds 32, 36 and 42 produce a value. For every other kind the set element
				// stays with an empty attrName and a strVal without val.
				return;
			}
			elstrVal.addAttribute("val", value);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置可见性
	 *
	 * @param cBhvrElement
	 * @param kind
	 *            动画类型
	 * @param shapeInfo
	 *            图形信息
	 * @param target
	 *            目标类型
	 */
	private void writeVisibilitySet(Element cBhvrElement, int kind, AnimationInfo shapeInfo, String target) {
		try {
			Element elset = cBhvrElement.addElement(new QName("set", namespace));
			Element elCbhvr = elset.addElement(new QName("cBhvr", namespace));
			Element elCtn = elCbhvr.addElement(new QName("cTn", namespace));
			elCtn.addAttribute("id", Integer.toString(nextId++));

			// Kind 12 lasts for the shape's duration without fill. Every other kind gets a
			// duration of 1 and fill hold.
			if (kind == 12) {
				elCtn.addAttribute("dur", getDurationValue(shapeInfo));
			} else {
				elCtn.addAttribute("dur", "1");
				elCtn.addAttribute("fill", "hold");
			}
			// Every visibility set starts with a zero delay, whatever the kind.
			addDelayCondition(elCtn, "0");

			addTargetElement(elCbhvr, shapeInfo, target);

			Element elListAttr = elCbhvr.addElement(new QName("attrNameLst", namespace));
			Element elAttrName = elListAttr.addElement(new QName("attrName", namespace));
			elAttrName.addText("style.visibility");

			Element elto = elset.addElement(new QName("to", namespace));
			Element elstrVal = elto.addElement(new QName("strVal", namespace));
			elstrVal.addAttribute("val", "visible");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Appends an animEffect with transition "out" under the given parent, then its cBhvr, cTn
     * timing and target. An exception is printed and stops writing, leaving the elements already
     * added in the tree.
     */
    private void writeAnimEffect(Element animEffect, int effectId, AnimationInfo animation, String elementId) {
        try {
            Element animEffectEl = animEffect.addElement(new QName("animEffect", namespace));
            animEffectEl.addAttribute("transition", "out");
            applyLegacyFilter(animation, animEffectEl, effectId);
            Element behavior = animEffectEl.addElement(new QName("cBhvr", namespace));
            Element timeNode = behavior.addElement(new QName("cTn", namespace));
            // Each cTn takes the next value of the shared counter, so ids stay unique across
            // everything this writer emits; the counter advances even when no timing attribute
            // follows.
            timeNode.addAttribute("id", Integer.toString(nextId++));

            String dur;
            // For 34, 35, 36 and 38 the duration and the start delay come from one getter called
            // with opposite flags; 34 passes them the other way round from 35, 36 and 38.
            if (effectId == 34) {
                timeNode.addAttribute("dur", getDelayValue(animation, false));
                dur = getDelayValue(animation, true);
                addDelayCondition(timeNode, dur);
            } else if (effectId == 35) {
                timeNode.addAttribute("dur", getSpeedCode(animation, true));
                // PresentationML gives accel and decel in thousandths of a percent: 50000 eases
                // over the first half of the duration, 100000 over all of it.
                timeNode.addAttribute("accel", "50000");
                dur = getSpeedCode(animation, false);
                addDelayCondition(timeNode, dur);
            } else if (effectId == 36) {
                timeNode.addAttribute("dur", getStepDuration(animation, true));
                timeNode.addAttribute("accel", "100000");
                dur = getStepDuration(animation, false);
                addDelayCondition(timeNode, dur);
            } else if (effectId == 38) {
                timeNode.addAttribute("dur", getSpeedDuration(animation, true));
                timeNode.addAttribute("accel", "100000");
                dur = getSpeedDuration(animation, false);
                addDelayCondition(timeNode, dur);
            } else {
                // Every id not handled above takes the plain duration; of these only 37 adds a
                // start condition, with a delay of "0".
                timeNode.addAttribute("dur", getDurationValue(animation));
                if (effectId == 37) {
                    timeNode.addAttribute("accel", "50000");
                    dur = "0";
                    addDelayCondition(timeNode, dur);
                } else if (effectId == 41) {
                    // The filter lists time,progress pairs: nothing moves until half the time has
                    // passed, then progress runs linearly from 0 to 1.
                    timeNode.addAttribute("tmFilter", "0,0; .5, 0; 1, 1");
                }
            }

            // The target goes in after cTn because cBhvr's children must appear in the order cTn,
            // tgtEl.
            addTargetElement(behavior, animation, elementId);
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
            Branch animScaleEl = animEffect.addElement(new QName("animScale", this.namespace));
            Element behavior = animScaleEl.addElement(new QName("cBhvr", this.namespace));
            Element timeNode = behavior.addElement(new QName("cTn", this.namespace));
            // Takes the next id from the shared counter, as writeAnimEffect does.
            timeNode.addAttribute("id", Integer.toString(this.nextId++));
            String dur;
            if (effectId == 35) {
                timeNode.addAttribute("dur", this.getPresetIdForSpeed(animation, attributeIndex, true));
                // Even steps return to full height and decelerate over the last half of their
                // duration.
                if (attributeIndex == 2 || attributeIndex == 4 || attributeIndex == 6 || attributeIndex == 8) {
                    timeNode.addAttribute("decel", "50000");
                }

                dur = this.getPresetIdForSpeed(animation, attributeIndex, false);
                this.addDelayCondition(timeNode, dur);
            } else if (effectId == 36) {
                // Step 1 accelerates over its whole duration and carries the start delay; step 2
                // decelerates over its whole duration with no delay condition.
                if (attributeIndex == 1) {
                    timeNode.addAttribute("dur", this.getStepDuration(animation, true));
                    timeNode.addAttribute("accel", "100000");
                    dur = this.getStepDuration(animation, false);
                    this.addDelayCondition(timeNode, dur);
                } else if (attributeIndex == 2) {
                    timeNode.addAttribute("dur", this.getStepDuration(animation, false));
                    timeNode.addAttribute("decel", "100000");
                }
            } else if (effectId == 48) {
                timeNode.addAttribute("dur", this.getDurationValue(animation));
                timeNode.addAttribute("accel", "50000");
                dur = "0";
                this.addDelayCondition(timeNode, dur);
            }

            this.addTargetElement(behavior, animation, elementId);
            Element e4;
            if (effectId == 35) {
                e4 = animScaleEl.addElement(new QName("to", this.namespace));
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
                e4 = animScaleEl.addElement(new QName("from", this.namespace));
                Element toEl = animScaleEl.addElement(new QName("to", this.namespace));
                // Step 1 goes from 200% by 450% down to 10% by 10%; step 2 goes from 100% back up
                // to 200% by 450%.
                if (attributeIndex == 1) {
                    e4.addAttribute("x", "200000");
                    e4.addAttribute("y", "450000");
                    toEl.addAttribute("x", "10000");
                    toEl.addAttribute("y", "10000");
                } else if (attributeIndex == 2) {
                    e4.addAttribute("x", "100000");
                    e4.addAttribute("y", "100000");
                    toEl.addAttribute("x", "200000");
                    toEl.addAttribute("y", "450000");
                }

            } else if (effectId == 48) {
                // Grows uniformly from 100% to 250% on both axes.
                e4 = animScaleEl.addElement(new QName("from", this.namespace));
                e4.addAttribute("x", "100000");
                e4.addAttribute("y", "100000");
                Element toEl = animScaleEl.addElement(new QName("to", this.namespace));
                toEl.addAttribute("x", "250000");
                toEl.addAttribute("y", "250000");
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

	/**
	 * Adds a start-condition delay to the cTn for the listed type/state pairs only. Other
	 * combinations get no stCondLst. Exceptions are printed and swallowed.
	 */
	private void addTimeCondition(Element parent, int type, AnimationInfo info, int state) {
		try {
			if (type == 30 && state == 3) {
				addDelayCondition(parent, getDelayValue(info, false));
			} else if (type == 34) {
				if (state == 1 || state == 3) {
					addDelayCondition(parent, "0");
				} else if (state == 2 || state == 4) {
					addDelayCondition(parent, getDurationMillis(info, false));
				}
			} else if (type == 35) {
				addDelayCondition(parent, getPresetId(info, state, false));
			} else if (type == 36 && (state == 2 || state == 4)) {
				addDelayCondition(parent, getStepDuration(info, false));
			} else if (type == 37 && state != 4) {
				// Type 37 builds stCondLst/cond itself. States 2, 3, 6 and 7 wait for the effect
				// duration, and every other state except 4 starts at "0". State 4 gets no
				// condition.
				Element cond = parent.addElement(new QName("stCondLst", namespace))
						.addElement(new QName("cond", namespace));
				if (state == 2 || state == 3 || state == 6 || state == 7) {
					cond.addAttribute("delay", getEffectDuration(info));
				} else {
					cond.addAttribute("delay", "0");
				}
			} else if (type == 38) {
				if (state == 1 || state == 4 || state == 5) {
					addDelayCondition(parent, getSpeedDuration(info, false));
				}
			} else if (type == 39 || type == 42 || type == 43) {
				addDelayCondition(parent, "0");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one anim/animRot behavior under parent. Children are appended in call order, so cBhvr
	 * holds cTn, then whatever setBehaviorParams adds, then attrNameLst. Any exception is printed
	 * and swallowed, and elements already added stay in the tree.
	 */
	private void addAnimation(Element parent, int type, AnimationInfo info, String strTime, int state) {
		// 创建animdiff节点
		try {
			Element animdiff = null;
			Element cBhvr = null;
			Element cTn = null;
			// Type 43 in state 4 is the only case that writes animRot. It still gets cBhvr and an
			// attribute name, then returns at the 36/39/43 check.
			if (type == 43 && state == 4) {
				animdiff = parent.addElement(new QName("animRot", namespace));
				animdiff.addAttribute("by","21600000");
			} else {
				animdiff = parent.addElement(new QName("anim", namespace));
				
				// Types 11 and 32 step between string or color values. All other types interpolate
				// numbers linearly.
				if (type == 11) {
					animdiff.addAttribute("calcmode", "discrete");
					animdiff.addAttribute("valueType", "str");
				} else if (type == 32) {
					animdiff.addAttribute("calcmode", "discrete");
					animdiff.addAttribute("valueType", "clr");
				} else {
					if (type == 15) {
						animdiff.addAttribute("to","");
					} else if (type == 36) {
						if (state == 1) {
							animdiff.addAttribute("from", "(ppt_x)");
							animdiff.addAttribute("to", "(0.5)");
						} else if (state == 2) {
							animdiff.addAttribute("from", "(0.5)");
							animdiff.addAttribute("to", "(0.5)");
						} else if (state == 3) {
							animdiff.addAttribute("from", "(ppt_y)");
							animdiff.addAttribute("to", "(ppt_y+0.4)");
						} else if (state == 4) {
							animdiff.addAttribute("from", "(ppt_y)");
							animdiff.addAttribute("to", "(ppt_y)");
						}
					} else if (type == 39) {
						if (state == 1) {
							animdiff.addAttribute("from", "(ppt_x)");
							animdiff.addAttribute("to", "(ppt_x+1)");
						} else if (state == 2) {
							animdiff.addAttribute("from", "0");
							animdiff.addAttribute("to", "-1.0");
						}
					} else if (type == 43) {
						if (state == 1) {
							animdiff.addAttribute("from", "(ppt_w)");
							animdiff.addAttribute("to", "(-ppt_w*2)");
						} else if (state == 2) {
							animdiff.addAttribute("by", "(ppt_w*0.50)");
						} else if (state == 3) {
							animdiff.addAttribute("from", "(ppt_y)");
							animdiff.addAttribute("to", "(1+ppt_h/2)");
						}
					}
					animdiff.addAttribute("calcmode", "lin");
					animdiff.addAttribute("valueType", "num");
				}
			}
			
			// Only types 2/4, type 32 state 1 and type 43 state 1 get an extra cBhvr attribute.
			// All others get none.
			cBhvr = animdiff.addElement(new QName("cBhvr", namespace));
			
			if (type == 2 || type == 4) {
				cBhvr.addAttribute("additive", "base");
			} else if (type == 32 && state == 1) {
				cBhvr.addAttribute("override", "childStyle");
			} else if (type == 43 && state == 1) {
				cBhvr.addAttribute("rctx", "PPT");
			}
			cTn = cBhvr.addElement(new QName("cTn", namespace));
			// Each call uses up one id, even if a later step fails, so ids stay unique within this
			// writer.
			cTn.addAttribute("id", Integer.toString(nextId++));

			writeAnimTiming(cTn, type, info, state);
			addTimeCondition(cTn, type, info, state);

			addTargetElement(cBhvr, info, strTime);

			Element attrNameLst = cBhvr.addElement(new QName("attrNameLst",
					namespace));
			Element attrName = attrNameLst.addElement(new QName("attrName",
					namespace));
			// Type 15 keeps an attrNameLst with an empty attrName and no tavLst; its only value is
			// the empty "to" set above.
			if (type == 15) {
				return;
			}
			writeAttributeName(attrName, type, info, state);
			// Types 36, 39 and 43 carry their motion in from/to/by on the anim element, so they
			// get no tavLst.
			if(type == 36 
					|| type == 39 
					|| type == 43){
				return;
			}
			// 创建tavLst节点,根据type选择
			Element tavLst = animdiff.addElement(new QName("tavLst", namespace));

			// These type/state pairs take a prebuilt keyframe list from fillTavList instead of the
			// generic start/end pair below.
			if (type == 20 && state == 1) {
				addMotionKeyframes(tavLst, type, state);
			} else if (type == 34
					&& (state == 1 || state == 3)) {
				addMotionKeyframes(tavLst, type, state);
			} else if (type == 35
					&& (state == 3 || state == 4 || state == 5 || state == 6)) {
				addMotionKeyframes(tavLst, type, state);
			} else if (type == 44 
					&& (state == 3 || state == 4)) {
				addMotionKeyframes(tavLst, type, state);
			} else if(type == 49 && state == 2) {
				// Only effect styles 0 and 1 are handled; any other style leaves tavLst empty.
				int effectStyle = info.getEffectStyle();
				if (effectStyle == 0) {
					addMotionKeyframes(tavLst, type, 0);
				} else if (effectStyle == 1) {
					addMotionKeyframes(tavLst, type, 1);
				}
			} else {
				// 创建tav节点，包含val 子节点
				Element tav = tavLst.addElement(new QName("tav", namespace));
				tav.addAttribute("tm", "0");
				addValue(tav, type, info, state);
				
				// Runs between the start and end tav so that any extra keyframe keeps time order
				// in the list.
				addEmphasisTiming(tavLst, type, state);
				
				Element lastTav = tavLst.addElement(new QName("tav", namespace));
				// Types 11 and 32 end at tm 50000 (half of the 100000 used elsewhere) and use
				// discrete stepping, so the value switches at that point.
				if(type != 11 && type != 32){
					lastTav.addAttribute("tm", "100000");
				} else {
					lastTav.addAttribute("tm", "50000");
				}
				writeValues(lastTav, type, info, state);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 起始tav的val节点：按动画类型与状态写入ppt_x/ppt_y/ppt_w/ppt_h等属性值
	private void addValue(Element tav, int type, AnimationInfo info, int state) {
		try{
			// The val element is always added, so a type/state with no matching branch leaves an
			// empty val in the tav.
			Element val = tav.addElement(new QName("val", namespace));
			int effectStyle = info.getEffectStyle();
			switch (type) {
				case 2:
				case 4: {
					Element strValue = val.addElement(new QName("strVal", namespace));
					// The strVal child is always written. Its val attribute is set only for effect
					// styles 0 to 7 in states 1 and 2, so other styles leave it without a value.
					if (state == 1) {
						if (effectStyle >= 0 && effectStyle <= 7) {
							strValue.addAttribute("val", "ppt_x");
						}
					} else if (state == 2 && effectStyle >= 0 && effectStyle <= 7) {
						strValue.addAttribute("val", "ppt_y");
					}
					break;
				}
				case 11:
					val.addElement(new QName("strVal", namespace)).addAttribute("val", "hidden");
					break;
				case 37:
					if (state == 1 || state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
					} else if (state == 3) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_x");
					} else if (state == 4) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_h");
					} else if (state == 5 || state == 6) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_w");
					} else if (state == 7) {
						val.addElement(new QName("fltVal", namespace)).addAttribute("val", "0");
					}
					break;
				case 38:
					if (state == 1) {
						val.addElement(new QName("fltVal", namespace)).addAttribute("val", "0");
					} else if (state == 2 || state == 4) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_x");
					} else if (state == 3 || state == 5) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
					}
					break;
				case 20:
					if (state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_h");
					}
					break;
				case 21:
				case 22:
				case 28:
				case 44:
					if (state == 1) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_w");
					} else if (state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_h");
					}
					break;
				case 23:
					if (state == 1) {
						if (effectStyle == 0) {
							val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_w");
						} else if (effectStyle == 1 || effectStyle == 2 || effectStyle == 3
								|| effectStyle == 4) {
							val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_x");
						}
					} else if (state == 2) {
						if (effectStyle == 0) {
							val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_h");
						} else if (effectStyle == 1 || effectStyle == 2 || effectStyle == 3
								|| effectStyle == 4) {
							val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
						}
					} else if (state == 3) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_w");
					} else if (state == 4) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_h");
					}
					break;
				case 24:
				case 25:
					if (state == 1) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_w");
					} else if (state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_h");
					} else if (state == 3) {
						val.addElement(new QName("fltVal", namespace)).addAttribute("val", "0");
					}
					break;
				case 26:
				case 27:
					if (state == 1) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_x");
					} else if (state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
					}
					break;
				case 29:
					if (state == 1) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_w");
					} else if (state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_h");
					} else if (state == 3) {
						// In state 3 only effect style 1 starts from ppt_x; every other style,
						// including unexpected ones, starts from ppt_y.
						if (info.getEffectStyle() == 1) {
							val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_x");
						} else {
							val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
						}
					} else if (state == 4) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
					}
					break;
				case 30:
				case 31:
				case 33:
					// Any state other than 1 falls through to ppt_y, including states these types
					// may never use.
					if (state == 1) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_x");
					} else {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
					}
					break;
				// The color value goes in the drawing namespace, while its clrVal wrapper stays in
				// the animation namespace.
				case 32: {
					Element clrVal = val.addElement(new QName("clrVal", namespace)).addElement(
							new QName("srgbClr", drawingNamespace));
					clrVal.addAttribute("val", "000000");
					break;
				}
				case 34:
					if (state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_x");
					} else if (state == 4) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
					}
					break;
				case 35:
					if (state == 1 || state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_x");
					} else if (state == 7) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
					}
					break;
				case 40:
				case 50:
					if (state == 1) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_w");
					} else if (state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_h");
					} else if (state == 3) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_x");
					} else if (state == 4) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
					}
					break;
				case 41:
					if (state == 1) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_x");
					} else if (state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
					} else if (state == 3) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_h");
					} else if (state == 4) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_w");
					}
					break;
				case 42:
					if (state == 1) {
						val.addElement(new QName("fltVal", namespace)).addAttribute("val", "0");
					} else if (state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
					}
					break;
				case 45:
					if (state == 1) {
						val.addElement(new QName("fltVal", namespace)).addAttribute("val", "0");
					} else if (state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_x");
					} else if (state == 3) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
					}
					break;
				case 46:
					if (state == 1) {
						val.addElement(new QName("fltVal", namespace)).addAttribute("val", "0");
					} else if (state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_h");
					} else if (state == 3) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_w");
					}
					break;
				case 47:
					if (state == 1) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_h");
					} else if (state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_w");
					} else if (state == 3) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_x");
					} else if (state == 4) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
					}
					break;
				case 49: {
					// Type 49 picks its start value from the effect style alone and ignores state.
					// Styles other than 0 and 1 leave val empty.
					int effectStyle1 = info.getEffectStyle();
					if (effectStyle1 == 0) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_h");
					} else if (effectStyle1 == 1) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_w");
					}
					break;
				}
				case 51:
					if (state == 1) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_x");
					} else if (state == 2) {
						// Written as an expression string, so it is passed through as text, not as
						// a computed number.
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y-1");
					}
					break;
				default:
					break;
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	private final static String ATTR = "val";

	/**
	 * Write the value element of an animation property.
	 *
	 * @param par		The parent node.
	 */
	private void writeValues(Element par, int valu, AnimationInfo info, int Val) {
		// Every call appends exactly one val element to par, with at most one typed child. valu
		// picks the case, Val picks a value within it, and the effect style picks the variant.
		// Combinations with no branch leave the val element empty.
		try {
			// ATTR names both this element and the attribute on its child, so changing the
			// constant changes both.
			Branch valElement = par.addElement(new QName(ATTR, namespace));
			Element subElement = null;
			// The style is read once for all cases. A style that no branch lists leaves val empty,
			// or, in cases 2 and 4, leaves strVal without an attribute.
			int item = info.getEffectStyle();
			switch (valu) {
			case 2:
			case 4:
				// the strVal element is added even when no value follows
				subElement = valElement.addElement(new QName("strVal", namespace));
				// Val 1 yields an x expression and Val 2 a y expression. Any other Val keeps the
				// bare strVal added above.
				if (Val == 1) {
					if (item == 0 || item == 3) {
						subElement.addAttribute(ATTR, "ppt_x");
					} else if (item == 1 || item == 4 || item == 6) {
						subElement.addAttribute(ATTR, "0-ppt_w/2");
					} else if (item == 2 || item == 5 || item == 7) {
						subElement.addAttribute(ATTR, "1+ppt_w/2");
					}
				} else if (Val == 2) {
					if (item == 0 || item == 4 || item == 5) {
						subElement.addAttribute(ATTR, "1+ppt_h/2");
					} else if (item == 1 || item == 2) {
						subElement.addAttribute(ATTR, "ppt_y");
					} else if (item == 3 || item == 6 || item == 7) {
						subElement.addAttribute(ATTR, "0-ppt_h/2");
					}
				}
				break;
			case 11:
				subElement = valElement.addElement(new QName("strVal", namespace));
				subElement.addAttribute(ATTR, "visible");
				break;
			case 21:
				subElement = valElement.addElement(new QName("fltVal", namespace));
				subElement.addAttribute(ATTR, "0");
				break;
			case 20:
				// Only Val 2 gives a child here; every other Val leaves val empty.
				if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_h");
				}
				break;
			case 22:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_w*0.70");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_h");
				}
				break;
			case 23:
				if (Val == 1) {
					if (item == 0) {
						// Plain numbers go in fltVal and expressions in strVal, so the child
						// element type can differ between styles for the same Val.
						subElement = valElement.addElement(new QName("fltVal", namespace));
						subElement.addAttribute(ATTR, "0");
					} else if (item == 1 || item == 4) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "ppt_x");
					} else if (item == 2) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "ppt_x-ppt_w/2");
					} else if (item == 3) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "ppt_x+ppt_w/2");
					}
				} else if (Val == 2) {
					// Style 0 has values only for Val 1 and 2; for Val 3 and 4 it leaves val
					// empty.
					if (item == 0) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "ppt_h");
					} else if (item == 1) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "ppt_y+ppt_h/2");
					} else if (item == 2 || item == 3) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "ppt_y");
					} else if (item == 4) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "ppt_y-ppt_h/2");
					}
				} else if (Val == 3) {
					if (item == 1 || item == 4) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "ppt_w");
					} else if (item == 2 || item == 3) {
						subElement = valElement.addElement(new QName("fltVal", namespace));
						subElement.addAttribute(ATTR, "0");
					}
				} else if (Val == 4) {
					if (item == 1 || item == 4) {
						subElement = valElement.addElement(new QName("fltVal", namespace));
						subElement.addAttribute(ATTR, "0");
					} else if (item == 2 || item == 3) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "ppt_h");
					}
				}
				break;
			case 24:
				if (Val == 1 || Val == 2) {
					subElement = valElement.addElement(new QName("fltVal", namespace));
					subElement.addAttribute(ATTR, "0");
				} else if (Val == 3) {
					subElement = valElement.addElement(new QName("fltVal", namespace));
					subElement.addAttribute(ATTR, "90");
				}
				break;
			case 25:
				if (Val == 1 || Val == 2) {
					subElement = valElement.addElement(new QName("fltVal", namespace));
					subElement.addAttribute(ATTR, "0");
				} else if (Val == 3) {
					subElement = valElement.addElement(new QName("fltVal", namespace));
					subElement.addAttribute(ATTR, "360");
				}
				break;
			case 26:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x-.2");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y");
				}
				break;
			case 27:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y-.1");
				}
				break;
			case 28:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_w+.3");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_h");
				}
				break;
			case 29:
				if (Val == 1) {
					if (item == 0 || item == 1) {
						subElement = valElement.addElement(new QName("fltVal", namespace));
						subElement.addAttribute(ATTR, "0");
					} else if (item == 2) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "2/3*ppt_w");
					} else if (item == 3) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "4*ppt_w");
					} else if (item == 4) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						// The product ppt_w*ppt_h is clamped to [.3, 1], so the factor on ppt_w
						// runs from 8 at .3 ((1.8-7.4)/-.7) down to 2 at 1 ((6-7.4)/-.7). At .5 it
						// is 4.4/.7, about 6.29.
						subElement.addAttribute(ATTR, "(6*min(max(ppt_w*ppt_h,.3),1)-7.4)/-.7*ppt_w");
					} else if (item == 5) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "4/3*ppt_w");
					}
				} else if (Val == 2) {
					if (item == 0 || item == 1) {
						subElement = valElement.addElement(new QName("fltVal", namespace));
						subElement.addAttribute(ATTR, "0");
					} else if (item == 2) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "2/3*ppt_h");
					} else if (item == 3) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "4*ppt_h");
					} else if (item == 4) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						// This is the same clamped factor applied to ppt_h, so width and height
						// scale by one amount.
						subElement.addAttribute(ATTR, "(6*min(max(ppt_w*ppt_h,.3),1)-7.4)/-.7*ppt_h");
					} else if (item == 5) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "4/3*ppt_h");
					}
				} else if (Val == 3) {
					// Only styles 1 and 4 give a third value, and only style 1 a fourth.
					if (item == 1) {
						subElement = valElement.addElement(new QName("fltVal", namespace));
						subElement.addAttribute(ATTR, "0.5");
					} else if (item == 4) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						// This is half the scaled height plus 1. With the product at 1 the factor
						// is 2, giving 1+ppt_h.
						subElement.addAttribute(ATTR, "1+(6*min(max(ppt_w*ppt_h,.3),1)-7.4)/-.7*ppt_h/2");
					}
				} else if (Val == 4) {
					if (item == 1) {
						subElement = valElement.addElement(new QName("fltVal", namespace));
						subElement.addAttribute(ATTR, "0.5");
					}
				}
				break;
			case 30:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y-.03");
				} else if (Val == 3) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y+1");
				}
				break;
			case 31:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y+.1");
				}
				break;
			case 32:
				// The colour is nested: clrVal holds an srgbClr in drawingNamespace, the only
				// element here outside namespace.
				subElement = valElement.addElement(new QName("clrVal", namespace));
				// subElement is moved to the inner element so the val attribute lands on srgbClr,
				// not on clrVal.
				subElement = subElement.addElement(new QName("srgbClr", drawingNamespace));
				subElement.addAttribute(ATTR, "000000");
				break;
			case 33:
				// The else covers every Val other than 1, so Val 0 or 3 also yields ppt_y.
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x-.1");
				} else {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y");
				}
				break;
			case 34:
				// Only Val 2 and 4 give a child; Val 1 and 3 leave val empty.
				if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x");
				} else if (Val == 4) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y");
				}
				break;
			case 35:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "#ppt_x+0.25");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x");
				} else if (Val == 7) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y+ppt_h");
				}
				break;
			case 37:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y+.1");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y-.1");
				} else if (Val == 3) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x+.4");
				} else if (Val == 4) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_h");
				} else if (Val == 5) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_w*.05");
				} else if (Val == 6) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_w/.05");
				} else if (Val == 7) {
					subElement = valElement.addElement(new QName("fltVal", namespace));
					subElement.addAttribute(ATTR, "-90");
				}
				break;
			case 38:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("fltVal", namespace));
					subElement.addAttribute(ATTR, "-90");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x-0.05");
				} else if (Val == 3) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y+0.1");
				} else if (Val == 4) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					// The expression is written unsimplified and evaluates as ppt_x+0.45; the one
					// below evaluates as ppt_y-0.5.
					subElement.addAttribute(ATTR, "ppt_x+0.4+0.05");
				} else if (Val == 5) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y-0.4-0.1");
				}
				break;
			case 40:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_w*0.05");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_h");
				} else if (Val == 3) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x-.2");
				} else if (Val == 4) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y");
				}
				break;
			case 41:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y");
				} else if (Val == 3) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_h/10");
				} else if (Val == 4) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_w/10");
				}
				break;
			case 42:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("fltVal", namespace));
					subElement.addAttribute(ATTR, "45");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y+1");
				}
				break;
			case 44:
				// Like cases 11 and 21, this ignores both Val and the style.
				subElement = valElement.addElement(new QName("fltVal", namespace));
				subElement.addAttribute(ATTR, "0");
				break;
			case 45:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("fltVal", namespace));
					subElement.addAttribute(ATTR, "90");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("fltVal", namespace));
					subElement.addAttribute(ATTR, "-1");
				} else if (Val == 3) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y");
				}
				break;
			case 46:
				// Every Val other than 1 yields 0, not only Val 2.
				if (Val == 1) {
					subElement = valElement.addElement(new QName("fltVal", namespace));
					subElement.addAttribute(ATTR, "720");
				} else {
					subElement = valElement.addElement(new QName("fltVal", namespace));
					subElement.addAttribute(ATTR, "0");
				}
				break;
			case 47:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_h/20");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_w+.3");
				} else if (Val == 3) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x-.3");
				} else if (Val == 4) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y");
				}
				break;
			case 49:
				item = info.getEffectStyle();
				// This case ignores Val and depends on the style alone, so each Val slot gets the
				// same value.
				if (item == 0) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_h");
				} else if (item == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_w");
				}
				break;
			case 50:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_w*2.5");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_h*0.01");
				} else if (Val == 3) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x");
				} else if (Val == 4) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_h+1");
				}
				break;
			case 51:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y+1");
				}
				break;
			// Any other valu, including 36, 39, 43 and 48, leaves the val element empty.
			default:
				break;
			}
		} catch (Exception e) {
			// Errors are only printed and not rethrown. The caller cannot tell a failed write from
			// an empty one, and elements added before the failure stay in par.
			e.printStackTrace();
		}
	}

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

    private PptExporter context;

    private DoorsSheet animationSheet;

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
            colorName = CellAttrUtil.toHex(aInfo.getEmphColor());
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

                        float d = BitFlags.getDuration(aInfo);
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

	private DoorsSheet docRef;

	// Following effects that start together with this one go into the same group.
	private void writeEffectPar(Element parent, AnimationInfo info, String groupId, boolean grouped, AnimationItem seq, Vector<AnimationInfo> infos, int end, int start) {
		try {
			Element par = parent.addElement(new QName("par", this.namespace));
			Element c = par.addElement(new QName("cTn", this.namespace));
			c.addAttribute("id", Integer.toString(this.nextId++));
			c.addAttribute("fill", "hold");
			if (((info.getEffectType() == 0) && (info.getEffectIndex() >= 12)) || ((info.getEffectType() == 1) && (info.getEffectIndex() != 28)) || (info.getEffectType() == 2)) {
				c.addAttribute("nodeType", "withGroup");
			}
			Element cond = c.addElement(new QName("stCondLst", this.namespace)).addElement(new QName("cond", this.namespace));
			// Only an ungrouped after-effect (start condition 2) that is not the first of the
			// range gets a chained delay. All others start at 0 and leave durationMs and
			// delayOffset untouched.
			if ((grouped) || (start == 0) || (info.getStartCondition() != 2)) {
				cond.addAttribute("delay", "0");
			} else {
				// Delays chain: the offset grows by the previous effect's duration before this
				// effect's own duration is stored. With durationMs 500 and delayOffset 0, this
				// writes "500", and the next after-effect then starts after this one's time.
				cond.addAttribute("delay", Integer.toString(this.delayOffset += this.durationMs));

				float value = BitFlags.getDuration(info);
				// A negative duration falls back to the effect's end time.
				if (value < 0.0F) {
					value = info.getEndTime();
				}
				// Seconds to whole milliseconds, truncated, e.g. 1.5F gives 1500 and 0.0004F gives
				// 0.
				int time = (int) (value * 1000.0F);
				// A zero or negative time keeps the previous duration, so a missing length never
				// resets the chain.
				if (time > 0) {
					this.durationMs = time;
				}
			}
			Element parallel = c.addElement(new QName("childTnLst", this.namespace));

			writeEffectNode(parallel, info, groupId);

			if (!grouped) {
				// Scans the effects after start. It stops at the first one whose start condition
				// is not 1, while shapes with an empty spid are skipped without ending the scan.
				for (int i = start + 1; i < end; i++) {
					AnimationInfo grouping = null;
					int shapeId = seq.getShapeID(i);
					ShapeObject attachedObj = (SolidObject) this.auxSheet.getAuxSheet().getCellObject(49, shapeId);
					int speId = attachedObj.getColumnNumber();
					String subId = this.context.objectWriter.getShapeId(speId);
					boolean result = HtmlUtils.isNotEmpty(subId);
					if (result) {
						grouping = infos.get(i);
						if (grouping.getStartCondition() != 1) {
							break;
						}
						writeEffectNode(parallel, grouping, subId);
						float value = BitFlags.getDuration(grouping);
						if (value < 0.0F) {
							value = grouping.getEndTime();
						}
						int time = (int) (value * 1000.0F);
						// The group's duration becomes its longest member, so the next chained
						// delay waits for the slowest effect.
						if (time > this.durationMs) {
							this.durationMs = time;
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Speeds 0 to 4 and types 1 to 3. Values shrink as speed rises, and any other pair returns an
	 * empty string.
	 */
	private String getDelayForSpeed(AnimationInfo info, int type, boolean isExit) {
		int speed = info.getSpeed();
		switch (speed) {
			case 0:
				switch (type) {
					case 1:
						return isExit ? "500" : "0";
					case 2:
						return "500";
					case 3:
						return isExit ? "1500" : "3500";
				}
				break;
			case 1:
				switch (type) {
					case 1:
						return isExit ? "300" : "0";
					case 2:
						return "300";
					case 3:
						return isExit ? "900" : "2100";
				}
				break;
			case 2:
				switch (type) {
					case 1:
						return isExit ? "200" : "0";
					case 2:
						return "200";
					case 3:
						return isExit ? "600" : "1400";
				}
				break;
			case 3:
				switch (type) {
					case 1:
						return isExit ? "100" : "0";
					case 2:
						return "100";
					case 3:
						return isExit ? "300" : "700";
				}
				break;
			case 4:
				switch (type) {
					case 1:
						return isExit ? "50" : "0";
					case 2:
						return "50";
					case 3:
						return isExit ? "150" : "350";
				}
		}
		return "";
	}

	private void writeEffectNode(Element parent, AnimationInfo info, String grandId) {
		try {
			Element node = parent.addElement(new QName("par", this.namespace));
			Element c = node.addElement(new QName("cTn", this.namespace));
			c.addAttribute("id", Integer.toString(this.nextId++));

			// Must follow the increment above: it records the id just given to this cTn.
			this.groupCounter = (this.nextId - 1);
			writeEffectAttributes(c, info, grandId);
			// Attributes and the start condition are written before the child nodes, so they come
			// first in the cTn.
			writeEffectNode2(c, info, grandId);

			writeAfterEffect(c, info, grandId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Speeds 0 to 4 and types 1 to 8. For types 1 and 2 the value depends on whether the effect
	 * type is 0. At speed 4, some exit values also differ by effect type. Unmatched input returns
	 * "26".
	 */
	private String getPresetIdForSpeed(AnimationInfo info, int type, boolean isExit) {
		int speed = info.getSpeed();
		switch (speed) {
			case 0:
				switch (type) {
					case 1:
						return (info.getEffectType() == 0) ? (isExit ? "65" : "1625") : (isExit ? "65" : "1550");
					case 2:
						return (info.getEffectType() == 0) ? (isExit ? "415" : "1690") : (isExit ? "415" : "1615");
					case 3:
						return isExit ? "65" : "3280";
					case 4:
						return isExit ? "415" : "3345";
					case 5:
						return isExit ? "65" : "4105";
					case 6:
						return isExit ? "415" : "4170";
					case 7:
						return isExit ? "65" : "4520";
					case 8:
						return isExit ? "415" : "4585";
				}
				break;
			case 1:
				switch (type) {
					case 1:
						return (info.getEffectType() == 0) ? (isExit ? "39" : "975") : (isExit ? "39" : "930");
					case 2:
						return (info.getEffectType() == 0) ? (isExit ? "249" : "1014") : (isExit ? "249" : "969");
					case 3:
						return isExit ? "39" : "1968";
					case 4:
						return isExit ? "249" : "2007";
					case 5:
						return isExit ? "39" : "2463";
					case 6:
						return isExit ? "249" : "2502";
					case 7:
						return isExit ? "39" : "2712";
					case 8:
						return isExit ? "249" : "2751";
				}
				break;
			case 2:
				switch (type) {
					case 1:
						return (info.getEffectType() == 0) ? (isExit ? "26" : "650") : (isExit ? "26" : "620");
					case 2:
						return (info.getEffectType() == 0) ? (isExit ? "166" : "676") : (isExit ? "166" : "646");
					case 3:
						return isExit ? "26" : "1312";
					case 4:
						return isExit ? "166" : "1338";
					case 5:
						return isExit ? "26" : "1642";
					case 6:
						return isExit ? "166" : "1668";
					case 7:
						return isExit ? "26" : "1808";
					case 8:
						return isExit ? "166" : "1834";
				}
				break;
			case 3:
				switch (type) {
					case 1:
						return (info.getEffectType() == 0) ? (isExit ? "13" : "325") : (isExit ? "13" : "310");
					case 2:
						return (info.getEffectType() == 0) ? (isExit ? "83" : "338") : (isExit ? "83" : "323");
					case 3:
						return isExit ? "13" : "656";
					case 4:
						return isExit ? "83" : "669";
					case 5:
						return isExit ? "13" : "821";
					case 6:
						return isExit ? "83" : "834";
					case 7:
						return isExit ? "13" : "904";
					case 8:
						return isExit ? "83" : "917";
				}
				break;
			case 4:
				switch (type) {
					case 1:
						return (info.getEffectType() == 0) ? (isExit ? "7" : "163") : (isExit ? "7" : "155");
					case 2:
						return (info.getEffectType() == 0) ? (isExit ? "42" : "169") : (isExit ? "41" : "161");
					case 3:
						return isExit ? "7" : "328";
					case 4:
						return (info.getEffectType() == 0) ? (isExit ? "42" : "335") : (isExit ? "41" : "335");
					case 5:
						return isExit ? "7" : "411";
					case 6:
						return (info.getEffectType() == 0) ? (isExit ? "42" : "417") : (isExit ? "41" : "417");
					case 7:
						return isExit ? "7" : "452";
					case 8:
						return (info.getEffectType() == 0) ? (isExit ? "42" : "459") : (isExit ? "41" : "458");
				}
		}
		return "26";
	}

	// Writes the trigger sequence of the shape in idArrays[n][0]; returns how many effects were written.
	private int writeInteractiveSeq(Element parent, int[][] idArrays, int n) {
		int mediaCount = 0;
		try {
			Element seq = parent.addElement(new QName("seq", this.namespace));
			seq.addAttribute("concurrent", "1");
			seq.addAttribute("nextAc", "seek");
			Element seqC = seq.addElement(new QName("cTn", this.namespace));
			seqC.addAttribute("id", Integer.toString(this.nextId++));
			seqC.addAttribute("restart", "whenNotActive");
			seqC.addAttribute("fill", "hold");
			seqC.addAttribute("evtFilter", "cancelBubble");
			seqC.addAttribute("nodeType", "interactiveSeq");
			Element stCondLst = seqC.addElement(new QName("stCondLst", this.namespace));
			Element cond = stCondLst.addElement(new QName("cond", this.namespace));
			cond.addAttribute("evt", "onClick");
			cond.addAttribute("delay", "0");
			Element tgtEl = cond.addElement(new QName("tgtEl", this.namespace));
			Element spTgt = tgtEl.addElement(new QName("spTgt", this.namespace));

			// Slot 0 of each row is the trigger shape, and slots 1 onward are animation cell ids.
			// The loop below therefore starts at 1.
			String shapeId = this.context.objectWriter.getShapeId(idArrays[n][0]);
			spTgt.addAttribute("spid", shapeId);
			Element endSync = seqC.addElement(new QName("endSync", this.namespace));
			endSync.addAttribute("evt", "end");
			endSync.addAttribute("delay", "0");
			Element rtn = endSync.addElement(new QName("rtn", this.namespace));
			rtn.addAttribute("val", "all");
			Element childTnLst = seqC.addElement(new QName("childTnLst", this.namespace));

			Vector mediaSeq = new Vector();
			Vector mediaSeqId = new Vector();

			int length = idArrays[n].length;
			mediaCount = 0;
			for (int i = 1; i < length; i++) {
				AnimationInfo info = (AnimationInfo) this.auxSheet.getCellObject(76, idArrays[n][i]);
				if (info != null) {
					int sid = info.getShapeID();
					ShapeObject shapeObj = (SolidObject) this.auxSheet.getAuxSheet().getCellObject(49, sid);
					int spId = shapeObj.getColumnNumber();
					String groupId3 = this.context.objectWriter.getShapeId(spId);
					// Effects whose shape has no spid are neither written nor counted.
					if (HtmlUtils.isNotEmpty(groupId3)) {
						Element par = childTnLst.addElement(new QName("par", this.namespace));

						// Written as the main sequence's effects are (par > cTn > childTnLst > par), as
						// shape level, so no chained delay or following-effect scan happens inside a
						// trigger sequence.
						writeEffectNode(par, info, groupId3, true, null, null, -1, i - 1);
						if (info.getEffectType() == 4) {
							mediaSeq.add(info);
							mediaSeqId.add(groupId3);
						}
						mediaCount++;
					}
				}
			}
			Element nextCondLst = seq.addElement(new QName("nextCondLst", this.namespace));
			Element nextCond = nextCondLst.addElement(new QName("cond", this.namespace));
			nextCond.addAttribute("evt", "onClick");
			nextCond.addAttribute("delay", "0");
			Element nextTgtEl = nextCond.addElement(new QName("tgtEl", this.namespace));
			Element nextSpTgt = nextTgtEl.addElement(new QName("spTgt", this.namespace));
			nextSpTgt.addAttribute("spid", shapeId);
			int mediaSeqSize = mediaSeqId.size();
			for (int i = 0; i < mediaSeqSize; i++) {
				AnimationInfo animInfo = (AnimationInfo) mediaSeq.elementAt(i);
				String gid = (String) mediaSeqId.elementAt(i);
				// Media nodes go under parent, beside the sequence, and only after all its effects
				// are written.
				addMediaNode(parent, animInfo, gid);
			}
			// A trigger with no written effects leaves no empty sequence behind.
			if (mediaCount == 0)
				seq.detach();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// After an exception this is the count reached so far.
		return mediaCount;
	}

	/**
	 * Types 2 and 3 share a value, and unmatched input returns "664".
	 */
	private String getPresetIdAlternate(AnimationInfo info, int type, boolean isExit) {
		int speed = info.getSpeed();
		switch (speed) {
			case 0:
				switch (type) {
					case 1:
						return "4555";
					case 2:
					case 3:
						return "1660";
					case 4:
						return isExit ? "830" : "3310";
					case 5:
						return isExit ? "410" : "4140";
				}
				break;
			case 1:
				switch (type) {
					case 1:
						return "2733";
					case 2:
					case 3:
						return "996";
					case 4:
						return isExit ? "498" : "1986";
					case 5:
						return isExit ? "246" : "2484";
				}
				break;
			case 2:
				switch (type) {
					case 1:
						return "1822";
					case 2:
					case 3:
						return "664";
					case 4:
						return isExit ? "332" : "1324";
					case 5:
						return isExit ? "164" : "1656";
				}
				break;
			case 3:
				switch (type) {
					case 1:
						return "911";
					case 2:
					case 3:
						return "332";
					case 4:
						return isExit ? "166" : "662";
					case 5:
						return isExit ? "82" : "828";
				}
				break;
			case 4:
				switch (type) {
					case 1:
						return "456";
					case 2:
					case 3:
						return "166";
					case 4:
						return isExit ? "83" : "331";
					case 5:
						return isExit ? "41" : "414";
				}
		}
		return "664";
	}

	private void writeEffectAttributes(Element c, AnimationInfo info, String grandId) {
		try {
			int effectType = info.getEffectType();
			int effectIdx = info.getEffectIndex();

			int animType = ShapeKindCheck.lookupColorTable(effectType, effectIdx);
			if (effectType == 4) {
				// Media effects skip the table: index 0 gives preset 1.
				animType = effectIdx + 1;
			}
			String presetID = Integer.toString(animType);
			c.addAttribute("presetID", presetID);
			// Effect type 0 and any unknown type stay "entr".
			String animClass = "entr";
			if (effectType == 1) {
				animClass = "emph";
			} else if (effectType == 2) {
				animClass = "exit";
			} else if (effectType == 3) {
				animClass = "path";
			} else if (effectType == 4) {
				animClass = "mediacall";
			}
			c.addAttribute("presetClass", animClass);
			int geoRef = ShapeKindCheck.toEffectCode(animType, info.getEffectStyle());
			geoRef = mapEffectCode(geoRef, info);
			c.addAttribute("presetSubtype", Integer.toString(geoRef));

			String duration = null;
			int repeatValue = info.getRepeat();
			// Repeat codes 6 and 7 never end, and codes 1 to 5 map to fixed counts. Code -1 uses
			// the custom number times 1000, e.g. 2.5F gives "2500". Any other value, or a custom
			// number of 0 or less, adds no repeatCount.
			switch (repeatValue) {
				case 6:
				case 7:
					duration = "indefinite";
					break;
				case 1:
					duration = "2000";
					break;
				case 2:
					duration = "3000";
					break;
				case 3:
					duration = "4000";
					break;
				case 4:
					duration = "5000";
					break;
				case 5:
					duration = "10000";
					break;
				default:
					break;
				case -1:
					float repeatSeconds = info.getRepeatNum();
					if (repeatSeconds > 0.0F) {
						duration = Integer.toString((int) (repeatSeconds * 1000.0F));
					}
					break;
			}
			if (duration != null){
				c.addAttribute("repeatCount", duration);
			}
			
			addAccelDecel(c, info);

			if (info.getAutoFlip()){
				c.addAttribute("autoRev", "1");
			}
			if (isSupportedEffect(info)) {
				String fill = info.isBackAfterPlay() ? "remove" : "hold";
				c.addAttribute("fill", fill);
			}

			if (isShapeLevel(info, grandId)) {
				if (this.animIds.contains(grandId)) {
					int size = this.animIds.size();
					int count = 0;
					for (int i = 0; i < size; i++) {
						String id = this.animIds.elementAt(i);
						if (grandId.equals(id)) {
							count++;
						}
					}
					// grpId counts earlier effects on the same spid: the first gets 0 and the
					// third gets 2. The id is recorded only after counting, so the current effect
					// never counts itself.
					c.addAttribute("grpId", Integer.toString(count));
				} else {
					c.addAttribute("grpId", "0");
				}
				this.animIds.add(grandId);
				// Keeps only the latest info per spid.
				this.infoByGroup.put(grandId, info);
			}
			String nodeType = "clickEffect";
			int startCondition = info.getStartCondition();
			// Start condition 1 plays with the previous effect and 2 plays after it. Anything else
			// waits for a click.
			switch (startCondition) {
				case 1:
					nodeType = "withEffect";
					break;
				case 2:
					nodeType = "afterEffect";
			}
			c.addAttribute("nodeType", nodeType);

			// Seconds to milliseconds, truncated, e.g. 0.25F gives 250.
			int delay = (int) (info.getPlayDelay() * 1000.0F);
			Element stCondLst = c.addElement(new QName("stCondLst", this.namespace));

			Element stCond = stCondLst.addElement(new QName("cond", this.namespace));

			stCond.addAttribute("delay", Integer.toString(delay));
			// Repeat code 6, unlike 7, or speed 5 also ends the effect on the next slide advance.
			if ((repeatValue == 6) || (info.getSpeed() == 5)) {
				Element endCondLst = c.addElement(new QName("endCondLst", this.namespace));
				Element endCond = endCondLst.addElement(new QName("cond", this.namespace));
				endCond.addAttribute("evt", "onNext");
				endCond.addAttribute("delay", "0");

				endCond.addElement(new QName("tgtEl", this.namespace)).addElement(new QName("sldTgt", this.namespace));
			}

			int textStyle = info.getTextStyle();
			// Text style 1 animates by word and 2 by letter. Other styles get no iterate element.
			if ((textStyle == 1) || (textStyle == 2)) {
				Element iterateElem = c.addElement(new QName("iterate", this.namespace));
				if (textStyle == 1) {
					iterateElem.addAttribute("type", "wd");
				} else if (textStyle == 2) {
					iterateElem.addAttribute("type", "lt");
				}
				String value = "";
				Element tmTiming;
				// Emphasis effects 28 and 30 use an absolute step. All others use a percentage,
				// though both take the letter delay times 1000.
				if ((effectType == 1) && ((effectIdx == 28) || (effectIdx == 30))) {
					tmTiming = iterateElem.addElement(new QName("tmAbs", this.namespace));
					int nDelay = (int) (info.getLetterDelay() * 1000.0F);
					value = Integer.toString(nDelay);
				} else {
					tmTiming = iterateElem.addElement(new QName("tmPct", this.namespace));
					int nDelay = (int) (info.getLetterDelay() * 1000.0F);
					value = Integer.toString(nDelay);
				}
				tmTiming.addAttribute("val", value);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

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
                case 1:
                    writeColorAnimation(element, effectIndex, info, id, 1);
                    for (int i = 1; i < 3; i++) {
                        writeSetAnim(element, effectIndex, info, id, i);
                    }
                    return;
                case 2:
                    writeColorAnimation(element, effectIndex, info, id, 1);
                    writeSetAnim(element, effectIndex, info, id, 1);
                    return;
                // Case 22 writes two anims and a set, then falls into case 3 and also gets one
                // scale animation.
                case 22:
                    for (int i = 1; i < 3; i++) {
                        writeAttrAnim(element, effectIndex, info, id, i);
                    }
                    writeSetAnim(element, effectIndex, info, id, 1);
                    // falls through
                case 0:
                case 18:
                case 29:
                    writeScaleAnim(element, effectIndex, info, id, 1);
                    return;
                case 4:
                case 20:
                case 28:
                    writeSetAnim(element, effectIndex, info, id, 1);
                    return;
                case 3:
                    writeAttrAnim(element, effectIndex, info, id, 1);
                    return;
                case 5:
                    writeColorAnimation(element, effectIndex, info, id, 1);
                    return;
                case 6:
                    for (int i = 1; i < 4; i++) {
                        writeSetAnim(element, effectIndex, info, id, i);
                    }
                    return;
                case 7:
                    writeSetAnim(element, effectIndex, info, id, 1);
                    writeFilterEffect(element, effectIndex, info, id);
                    return;
                // Case 25 writes a color and two scale animations, then falls into case 8 and also
                // gets one rotation.
                case 25:
                    writeColorAnimation(element, effectIndex, info, id, 1);
                    for (int i = 1; i < 3; i++) {
                        writeScaleAnim(element, effectIndex, info, id, i);
                    }
                    // falls through
                case 8:
                    writeRotateAnim(element, effectIndex, info, id, 1);
                    return;
                case 9:
                case 10:
                case 11:
                case 12:
                case 15:
                case 19:
                    for (int i = 1; i < 4; i++) {
                        writeAttrAnim(element, effectIndex, info, id, i);
                    }
                    writeSetAnim(element, effectIndex, info, id, 1);
                    return;
                case 13:
                case 21:
                    for (int i = 1; i < 4; i++) {
                        writeSetAnim(element, effectIndex, info, id, i);
                    }
                    return;
                case 14:
                    for (int i = 1; i < 3; i++) {
                        writeAttrAnim(element, effectIndex, info, id, i);
                    }
                    for (int i = 1; i < 3; i++) {
                        writeSetAnim(element, effectIndex, info, id, i);
                    }
                    // Cases 14 and 16 break instead of returning, so both also get the closing
                    // color animation.
                    break;
                case 16:
                    writeFilterEffect(element, effectIndex, info, id);
                    break;
                case 17:
                case 24:
                    for (int i = 1; i < 3; i++) {
                        writeAttrAnim(element, effectIndex, info, id, i);
                    }
                    for (int i = 1; i < 3; i++) {
                        writeSetAnim(element, effectIndex, info, id, i);
                    }
                    return;
                case 23:
                    for (int i = 1; i < 3; i++) {
                        writeAttrAnim(element, effectIndex, info, id, i);
                    }
                    for (int i = 1; i < 3; i++) {
                        writeSetAnim(element, effectIndex, info, id, i);
                    }
                    for (int i = 1; i < 6; i++) {
                        writeRotateAnim(element, effectIndex, info, id, i);
                    }
                    return;
                case 26:
                    for (int i = 1; i < 3; i++) {
                        writeAttrAnim(element, effectIndex, info, id, i);
                    }
                    for (int i = 1; i < 3; i++) {
                        writeSetAnim(element, effectIndex, info, id, i);
                    }
                    for (int i = 1; i < 4; i++) {
                        writeColorAnimation(element, effectIndex, info, id, i);
                    }
                    return;
                case 27:
                    writeMotionPath(element, effectIndex, info, id);
                    for (int i = 1; i < 5; i++) {
                        writeRotateAnim(element, effectIndex, info, id, i);
                    }
                    return;
                case 30:
                    for (int i = 1; i < 5; i++) {
                        writeSetAnim(element, effectIndex, info, id, i);
                    }
                    return;
                default:
                    return;
            }
            // effects that break out of the switch end with this behavior
            writeColorAnimation(element, effectIndex, info, id, 1);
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
                    addCurveMotion(element, effectIndex, info, id, true);
                    addCurveMotion(element, effectIndex, info, id, false);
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
                    writeAnimEffect(effectBehavior, effectIndex, info, objectId);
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
                    writeAnimEffect(effectBehavior, effectIndex, info, objectId);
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
                    writeAnimEffect(effectBehavior, effectIndex, info, objectId);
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
                    writeAnimEffect(effectBehavior, effectIndex, info, objectId);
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
                    writeAnimEffect(effectBehavior, effectIndex, info, objectId);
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
                    writeAnimEffect(effectBehavior, effectIndex, info, objectId);
                    break;

                case 35: {
                    writeAnimEffect(effectBehavior, effectIndex, info, objectId);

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
                    writeAnimEffect(effectBehavior, effectIndex, info, objectId);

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
                    writeAnimEffect(effectBehavior, effectIndex, info, objectId);

                    // 添加多个动画步骤
                    for (steps = 1; steps < 8; steps++) {
                        addAnimation(effectBehavior, effectIndex, info, objectId, steps);
                    }
                    break;
                }

                case 38: {
                    writeAnimEffect(effectBehavior, effectIndex, info, objectId);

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
                    writeAnimEffect(effectBehavior, effectIndex, info, objectId);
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

            ShapeObject shape = context.objectWriter.findObject(objectId);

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
            Media media = (Media) shape.getDataByPointer();
            cMediaNode.addAttribute("vol", media.getVolume() > 0 ? Integer.toString((int) media.getVolume()) : "80000");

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

            // "remove" rewinds the media once playback finishes, while "hold" keeps its last frame.
            String fill = media.isRewind() ? "remove" : "hold";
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

            Element stopAudioCond = endCond.addElement(new QName("cond", namespace));
            stopAudioCond.addAttribute("evt", "onStopAudio");

            stopAudioCond.addAttribute("delay", "0");
            commandName = new QName("tgtEl", namespace);
            stopAudioCond.addElement(commandName)
                    .addElement(new QName("sldTgt", namespace));

            // The onNext end condition is added for stop mode 0 or repeat 6 only. Repeat 7 loops
            // without it unless stop mode is 0.
            if (EO.getMovieStop() == 0 || repeat == 6) {
                // 换幻灯片事件
                Element nextSlideCond = endCond.addElement(new QName("cond", namespace));
                nextSlideCond.addAttribute("evt", "onNext");
                nextSlideCond.addAttribute("delay", "0");
                commandName = new QName("tgtEl", namespace);
                nextSlideCond.addElement(commandName)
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
            SolidObject so = (SolidObject) auxSheet.getAuxSheet().getCellObject(49, o.getPathID());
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

    private DoorsSheet doc_Mirror;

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
                            CellAttrUtil.toHex(info.getAfterPlayColor()));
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
