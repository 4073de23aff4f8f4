/*
 * Holds fixed tables of shape, style and line-option names, mostly Chinese text literals, plus one
 * table of pattern names read from Android string resources. Callers get a name by index into one
 * of the arrays. The string and count arrays set a fixed order that index math in other code has
 * to follow. Every array is an interface field that is not a compile-time constant, so reading any
 * of them first runs the whole static initializer, including the 61 resource lookups in
 * patternNames.
 */
package emo.resource.object.graphics;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * Has no methods; only static final fields, so implementing it or naming it is just a way to reach
 * these constants.
 */
public interface PopupConstantsObj {
    /**
     * Holds 35 names. Index 0 is the first entry. The last valid index is 34.
     */
    public static final String[] key1 = {"矩形","平行四边形","梯形","菱形","圆角矩形","八边形","等腰三角形",
            "右三角形","椭圆","六边形","十字形","五边形","圆柱形","立方体","棱台","折角形","笑脸","同心圆","\"禁止\"标记","空心圆弧","心形","闪电形",
            "太阳形","新月形","弧形","双中括号","双大括号","缺角矩形","左中括号","右中括号","左大括号","右大括号","导管","双向导管","错误图形"};
    /**
     * Holds 28 arrow names. The literal 33 plus this length is 61, which is the suffix of the next
     * array. The same holds from key61 through key111 (61+28=89, 89+16=105, 105+6=111, 111+9=120).
     */
    public static final String[] key33 = {"右箭头","左箭头","上箭头","下箭头","左右箭头","上下箭头","十字箭头","丁字箭头","圆角右箭头","手杖形箭头","直角双向箭头","直角上箭头","左弧形箭头",
            "右弧形箭头","下弧形箭头","上弧形箭头","虚尾箭头","燕尾形箭头","五边形","燕尾形","右箭头标注","左箭头标注","上箭头标注","下箭头标注","左右箭头标注","上下箭头标注","十字箭头标注"
            ,"环形箭头标注"};
    /**
     * Has 28 entries. Several of them are worded differently from the matching entries in KEY0,
     * for example the manual input item, so these two tables cannot be matched by string equality.
     */
    public static final String[] key61 = {"流程图: 过程","流程图: 可选过程","流程图: 决策","流程图: 数据", "流程图: 预定义过程","流程图: 内部贮存", "流程图: 文档","流程图: 多文档","流程图: 终止"
            ,"流程图: 过程准备","流程图: 手工输入","流程图: 手工操作","流程图: 联系","流程图: 离页连接符","流程图: 卡片","流程图: 资料带","流程图: 汇总连接","流程图: 或者","流程图: 对照"
            ,"流程图: 排序","流程图: 摘录","流程图: 合并","流程图: 库存数据","流程图: 延期","流程图: 顺序访问存储器","流程图: 磁盘","流程图: 直接访问存储器","流程图: 显示"};
    public static final String[] key89 = {"爆炸形 1","爆炸形 2","十字星","五角星","八角星","十六角星","二十四角星","三十二角星","上凸带形","前凸带形","上凸弯带形","前凸弯带形","竖卷形","横卷形"
            ,"波形","双波形"};
    /**
     * Holds 6 names. Appending them after key89 brings the running total to 111.
     */
    public static final String[] key105 = {"直线","箭头","双箭头","曲线","不规则曲线","自由曲线"};
    public static final String[] key111 = {"直连接线","直箭头连接线","直双箭头连接线","肘形连接线","肘形箭头连接线","肘形双箭头连接线","曲线连接线","曲线箭头连接线","曲线双箭头连接线"};
    /**
     * Holds 22 entries, so 120 plus 22 gives 142 and not the 140 in the next field's name. Code
     * that computes offsets from these suffixes must use the real lengths.
     */
    public static final String[] key120 = {"矩形标注","圆角矩形标注","椭圆标注","云形标注","线形标注 1","线形标注 2","线形标注 3","线形标注 4","线形标注 1(带强调线)","线形标注 2(带强调线)","线形标注 3(带强调线)",
            "线形标注 4(带强调线)","线形标注 1(无边框)","线形标注 2(无边框)","线形标注 3(无边框)","线形标注 4(无边框)","线形标注 1(带边框和强调线)","线形标注 2(带边框和强调线)","线形标注 3(带边框和强调线)",
            "线形标注 4(带边框和强调线)","批注","控制传递"};
    /**
     * Holds 20 numbered entries, from 1 to 20. Array index i holds the label numbered i+1.
     */
    public static final String[] key140 = {"阴影样式 1","阴影样式 2","阴影样式 3","阴影样式 4","阴影样式 5","阴影样式 6","阴影样式 7","阴影样式 8","阴影样式 9","阴影样式 10","阴影样式 11","阴影样式 12",
            "阴影样式 13","阴影样式 14","阴影样式 15","阴影样式 16","阴影样式 17","阴影样式 18","阴影样式 19","阴影样式 20"};
    public static final String[] key160 = {"三维样式 1","三维样式 2","三维样式 3","三维样式 4","三维样式 5","三维样式 6","三维样式 7","三维样式 8","三维样式 9","三维样式 10","三维样式 11","三维样式 12",
            "三维样式 13","三维样式 14","三维样式 15","三维样式 16","三维样式 17","三维样式 18","三维样式 19","三维样式 20"};
    /**
     * Holds 8 dash style names. key188 and key194 use the same 180+8=188 and 188+6=194 arithmetic.
     */
    public static final String[] key180 = {"实线","圆点线","方点线","虚线","点虚线","长虚线","长点虚线","长双点虚线"};
    public static final String[] key188 = {"无箭头","箭头","开箭头","燕尾箭头","菱形箭头","椭圆箭头"};
    public static final String[] key194 = {"左箭头大小 1","左箭头大小 2","左箭头大小 3","左箭头大小 4","左箭头大小 5","左箭头大小 6","左箭头大小 7","左箭头大小 8","左箭头大小 9"};
    /**
     * Holds 9 entries, so its running total would be 212, while the next field is key224.
     */
    public static final String[] key203 = {"右箭头大小 1","右箭头大小 2","右箭头大小 3","右箭头大小 4","右箭头大小 5","右箭头大小 6","右箭头大小 7","右箭头大小 8","右箭头大小 9"};
    /**
     * The trailing comma inside the braces is allowed by Java and adds no element, so this array
     * has length 3.
     */
    public static final String[] key224 = {"直线(S)","肘形(E)","曲线(C)",};
    public static final String[] key227 = {"动作按钮: 自定义","动作按钮: 第一张","动作按钮: 帮助","动作按钮: 信息","动作按钮: 后退或前一张","动作按钮: 前进或后一张","动作按钮: 开始",
            "动作按钮: 结束","动作按钮: 返回","动作按钮: 文档","动作按钮: 声音","动作按钮: 电影"};
    /**
     * Holds 40 entries. The trailing comma adds no element here either.
     */
    public static final String[] key239 = {"普通文字","八边形","正三角形","倒三角形","倒 V 形","正 V 形","顺时针","逆时针","细上弯弧","细下弯弧","细环形","细旋钮形","粗上弯弧","粗下弯弧"
            ,"粗环形","粗旋钮形","左牛角形","右牛角形","两端下垂","两端上挑","波形 1","波形 2","双波形 1","双波形 2","腰鼓","朝鲜鼓","陀螺形","桥形","山形","槽形","单地道",
            "双地道","左近右远","左远右近","正梯形","倒梯形","左领章","右领章","前近后远","前远后近",};
    /**
     * Each entry comes from MainApp.getResourceString when the interface is initialized, so
     * MainApp must be able to resolve R.string values before any array field here is first read.
     * The 61 strings are captured once and keep those values for the life of the class loader.
     */
    public static final String[] patternNames = new String[]{ MainApp.getResourceString(R.string.patternNames_1),
            MainApp.getResourceString(R.string.patternNames_2),
            MainApp.getResourceString(R.string.patternNames_3),
            MainApp.getResourceString(R.string.patternNames_4),
            MainApp.getResourceString(R.string.patternNames_5),
            MainApp.getResourceString(R.string.patternNames_6),
            MainApp.getResourceString(R.string.patternNames_7),
            MainApp.getResourceString(R.string.patternNames_8),
            MainApp.getResourceString(R.string.patternNames_9),
            MainApp.getResourceString(R.string.patternNames_10),
            MainApp.getResourceString(R.string.patternNames_11),
            MainApp.getResourceString(R.string.patternNames_12),
            MainApp.getResourceString(R.string.patternNames_13),
            MainApp.getResourceString(R.string.patternNames_14),
            MainApp.getResourceString(R.string.patternNames_15),
            MainApp.getResourceString(R.string.patternNames_16),
            MainApp.getResourceString(R.string.patternNames_17),
            MainApp.getResourceString(R.string.patternNames_18),
            MainApp.getResourceString(R.string.patternNames_19),
            MainApp.getResourceString(R.string.patternNames_20),
            MainApp.getResourceString(R.string.patternNames_21),
            MainApp.getResourceString(R.string.patternNames_22),
            MainApp.getResourceString(R.string.patternNames_23),
            MainApp.getResourceString(R.string.patternNames_24),
            MainApp.getResourceString(R.string.patternNames_25),
            MainApp.getResourceString(R.string.patternNames_26),
            MainApp.getResourceString(R.string.patternNames_27),
            MainApp.getResourceString(R.string.patternNames_28),
            MainApp.getResourceString(R.string.patternNames_29),
            MainApp.getResourceString(R.string.patternNames_30),
            MainApp.getResourceString(R.string.patternNames_31),
            MainApp.getResourceString(R.string.patternNames_32),
            MainApp.getResourceString(R.string.patternNames_33),
            MainApp.getResourceString(R.string.patternNames_34),
            MainApp.getResourceString(R.string.patternNames_35),
            MainApp.getResourceString(R.string.patternNames_36),
            MainApp.getResourceString(R.string.patternNames_37),
            MainApp.getResourceString(R.string.patternNames_38),
            MainApp.getResourceString(R.string.patternNames_39),
            MainApp.getResourceString(R.string.patternNames_40),
            MainApp.getResourceString(R.string.patternNames_41),
            MainApp.getResourceString(R.string.patternNames_42),
            MainApp.getResourceString(R.string.patternNames_43),
            MainApp.getResourceString(R.string.patternNames_44),
            MainApp.getResourceString(R.string.patternNames_45),
            MainApp.getResourceString(R.string.patternNames_46),
            MainApp.getResourceString(R.string.patternNames_47),
            MainApp.getResourceString(R.string.patternNames_48),
            MainApp.getResourceString(R.string.patternNames_49),
            MainApp.getResourceString(R.string.patternNames_50),
            MainApp.getResourceString(R.string.patternNames_51),
            MainApp.getResourceString(R.string.patternNames_52),
            MainApp.getResourceString(R.string.patternNames_53),
            MainApp.getResourceString(R.string.patternNames_54),
            MainApp.getResourceString(R.string.patternNames_55),
            MainApp.getResourceString(R.string.patternNames_56),
            MainApp.getResourceString(R.string.patternNames_57),
            MainApp.getResourceString(R.string.patternNames_58),
            MainApp.getResourceString(R.string.patternNames_59),
            MainApp.getResourceString(R.string.patternNames_60),
            MainApp.getResourceString(R.string.patternNames_61)};

    /**
     * Lookup table read by position, so its order must not change. Index 0 is the curve, 1 the
     * rectangle and 13 the right arrow. Some positions, such as 14 and 17, hold empty strings, so
     * a lookup can return "" and callers that show text should handle that. Some names repeat, for
     * example the elbow connector at 33 to 36. A search by name therefore finds only the first
     * index.
     */
    public static final String[] KEY0 = new String[] { "曲线","矩形","圆角矩形","椭圆","菱形","等腰三角形","右三角",
            "平行四边形","梯形","六边形","八边形","十字形","五角星",  "右箭头","","五边形","立方体","","十六角星","弧形","直线",
            "缺角矩形","圆柱形","同心圆","","","","", "","","", "","直线连接线","肘形连接线",
            "肘形连接线","肘形连接线","肘形连接线","曲线连接线","曲线连接线","曲线连接线","曲线连接线","线形标注 2(无边框)","线形标注 3(无边框)" ,
            "线形标注4(无边框)","线形标注 2(带强调线)","线形标注 3(带强调线)","线形标注 4(带强调线)","线形标注 2",
            "线形标注 3","线形标注 4","线形标注 2(带边框和强调线)","线形标注 3(带边框和强调线)","线形标注 4(带边框和强调线)","前凸带形",
            "上凸带形", "燕尾形","正五边形",
            "\"禁止\"标记","八角星","十六角星","三十二角星","矩形标注","圆角矩形标注","椭圆形标注","波形","折角形","左箭头","下箭头",
            "上箭头","左右箭头","上下箭头","爆炸形1","爆炸形2","闪电形","心形","","十字箭头","左箭头标记","右箭头标记","上箭头标记",
            "下箭头标记","左右箭头标记","上下箭头标记","十字箭头标注","棱台","左中括号","右中括号","左大括号","右大括号","直角双向箭头","直角上箭头"
            ,"圆角右箭头","二十四角星","虚尾箭头","燕尾形箭头","空心弧","笑脸","竖卷形","横卷形","环形箭头","","手杖形箭头","左弧形箭头","右弧形箭头"
            ,"下弧形箭头","上弧形箭头","云形标注","前凸弯带形","上凸弯带形",
            "流程图: 过程","流程图: 决策","流程图: 数据", "流程图: 预定义过程","流程图: 内部贮存", "流程图: 文档","流程图: 多文档","流程图: 终止",
            "流程图: 准备","流程图: 人工输入","流程图: 人工操作","流程图: 联系","流程图: 卡片","流程图: 资料带","流程图: 汇总连接",
            "流程图: 或者","流程图: 对照","流程图: 排序","流程图: 摘录","流程图: 合并","","流程图: 库存数据","流程图: 顺序访问存储器",
            "流程图: 磁盘","流程图: 直接访问存储器","流程图: 显示","流程图: 延期","普通文字","八边形","正三角形","倒三角形"
            ,"倒V形","正V形","顺时针","逆时针","细上弯弧","细下弯弧","细环形","细旋钮形","粗上弯弧","粗上弯弧","粗环形","粗旋钮形"
            ,"左牛角形","右牛角形","前近后远","前远后近","波形 1","波形 2","双波形 1","双波形 2","腰鼓","朝鲜鼓","陀螺形","桥形","山形"
            ,"槽形","单地道","双地道","左近右远","左远右近","正梯形","倒梯形","左领章","右领章","两端近","两端远","流程图: 可选过程"
            ,"流程图: 离页连接符","线形标注 1(无边框)","线形标注 1(带强调线)","线形标注 1","线形标注 1(带边框和强调线)"
            ,"丁字箭头","太阳形","新月形","双中括号","双大括号","十字星","双波形",
            "动作按钮: 自定义", "动作按钮: 第一张","动作按钮: 帮助","动作按钮: 信息","动作按钮: 前进或后一张","动作按钮: 后退或前一张",
            "动作按钮: 结束","动作按钮: 开始","动作按钮: 返回","动作按钮: 文档","动作按钮: 声音","动作按钮: 电影","","文本框",
            "导管1","导管2","流程图: 控制传递","流程图: 注解","错误图形"};

    /**
     * Holds 6 math operator shape names, starting with plus and minus, in that order.
     */
    public static final String[] FORMULA_SHAPE ={"加号","减号","乘号","除号","等于号","不等于号"};

    /**
     * Holds 23 names. The single rounded corner rectangle appears twice, at indexes 13 and 14, so
     * indexOf on that name always returns 13.
     */
    public static final String[] NEW_SHAPES={"七边形","十边形","十二边形","饼形","弦形","泪滴形","图文框","半闭框","L形","斜纹","减去单角的矩形","减去同侧角的矩形","减去对角的矩形","单圆角矩形","单圆角矩形","同侧圆角矩形","对角圆角矩形","梯形","六角星","七角星","十角星","十二角星","云形" };

    /**
     * These String fields are compile-time constants, which Java inlines into calling classes.
     * Reading them does not initialize the interface or run the resource lookups above. A changed
     * value reaches callers only when they are recompiled.
     */
    public static final String SMARTART_SHAPE="形状";
    public static final String SMARTART_LINE_CONECTOR="直线连接符";
    public static final String SMARTART_ARC="弧形";
    /**
     * This ring arrow text is not the same as the ring arrow callout in key33, so matching between
     * the two fails.
     */
    public static final String SMARTART_RING_ARROW="环形箭头";
    /**
     * Uses the same wording as the hollow arc entry in KEY0. key1 spells that shape differently.
     */
    public static final String SMARTART_HOLLOW_ARC="空心弧";
    public static final String SMARTART_RIGHT_ARROW="圆角右箭头";
    /**
     * Uses the same text as the bent up arrow entries in key33 and KEY0, so the strings are equal.
     */
    public static final String SMARTART_BENT_UP_ARROW="直角上箭头";

}
