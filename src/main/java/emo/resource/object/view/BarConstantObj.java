/*
 * Fixed choice lists for view toolbars and dialogs: Chinese font sizes, line widths, dash and
 * arrow styles, slide transitions, animation presets, print content, zoom steps and formula
 * functions. Most are literal Chinese strings, but FUNC is built from MainApp resource lookups and
 * FormulaStrings fields. None of these arrays is a compile-time constant, so reading any field
 * first runs the interface initializer, and with it those lookups.
 */
package emo.resource.object.view;

import office.ui.labels.FormulaStrings;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface BarConstantObj
{
    /**
     * Sixteen Chinese named sizes from 初号 to 八号 come first, then 21 numeric point sizes rising
     * from 5 to 72, so index 16 is the first numeric entry.
     */
    public final static String[] fontSize = new String[] {
            "初号",
            "小初",
            "一号",
            "小一",
            "二号",
            "小二",
            "三号",
            "小三",
            "四号",
            "小四",
            "五号",
            "小五",
            "六号",
            "小六",
            "七号",
            "八号",
            "5",
            "5.5",
            "6.5",
            "7.5",
            "8",
            "9",
            "10",
            "10.5",
            "11",
            "12",
            "14",
            "16",
            "18",
            "20",
            "22",
            "24",
            "26",
            "28",
            "36",
            "48",
            "72" };

    /**
     * The first nine widths rise from 0.25 to 6 磅; after that, 3, 4.5, 4.5 and 6 磅 repeat, so a
     * text match cannot tell those positions apart and only the index can.
     */
    public final static String[] linesWidth = new String[] { "0.25 磅", "0.5 磅",
            "0.75 磅", "1 磅", "1.5 磅", "2.25 磅", "3 磅", "4.5 磅", "6 磅",
            "3 磅", "4.5 磅", "4.5 磅", "6 磅" };

    /**
     * Eight dash styles, with solid at index 0.
     */
    public final static String[] lineDash = new String[] { "实线", "圆点线",
            "方点线", "虚线", "点虚线", "长虚线", "长点虚线", "长双点虚线" };

    /**
     * Eleven arrow styles; the labels carry only their 1-based number, so index i shows as style
     * i+1.
     */
    public final static String[] lineArrow = new String[] { "箭头样式 1",
            "箭头样式 2", "箭头样式 3", "箭头样式 4", "箭头样式 5", "箭头样式 6",
            "箭头样式 7", "箭头样式 8", "箭头样式 9", "箭头样式 10",
            "箭头样式 11" };

    /** 效果的方向 */
    public final static String[] direc = new String[] { "", "", "", "", "", "",
            "", "", "", "", "", "" };
    /** 效果的光颜色 */
    public final static String[] light = new String[] { "", "", "", "", "", "",
            "", "", "", "", "", "" };

    /** 切换效果 */
    public final static String[] transitionData = new String[] { "无切换",
            "水平百叶窗", "垂直百叶窗", "盒状收缩", "盒状展开", "横向棋盘式", "纵向棋盘式",
            "水平梳理", "垂直梳理", "向下插入", "向左插入", "向右插入", "向上插入",
            "向左下插入", "向左上插入", "向右下插入", "向右上插入", "切出", "从全黑切出",
            "溶解", "平滑淡出", "从全黑淡出", "新闻快报", "向下推出", "向左推出",
            "向右推出", "向上推出", "随机水平线条", "随机垂直线条", "圆形", "菱形",
            "加号", "上下向中央收缩", "中央向上下展开", "左右向中央收缩", "中央向左右扩展",
            "阶梯状向左下展开", "阶梯状向左上展开", "阶梯状向右下展开", "阶梯状向右上展开",
            "从下抽出", "从左抽出", "从右抽出", "从上抽出", "从左下抽出", "从左上抽出",
            "从右下抽出", "从右上抽出", "扇形展开", "回旋,1根轮幅", "回旋,2根轮幅",
            "回旋,3根轮辐", "回旋,4根轮幅", "回旋,8根轮幅", "向下擦除", "向左擦除",
            "向右擦除", "向上擦除", "随机"

    };

    /** 预设动画式 */
    public final static String[] presetData = new String[] { "不使用效果",
            "出现", "从上部飞入", "从底部飞入", "从左侧飞入", "从右侧飞入", "从左上角飞入", "从左下角飞入",
            "从右上角飞入", "从右下角飞入", "水平百叶窗", "垂直百叶窗", "盒状收缩", "盒状展开", "横向棋盘式",
            "纵向棋盘式", "从上部缓慢移入", "从底部缓慢移入", "从左侧缓慢移入", "从右侧缓慢移入",
            "从左上角缓慢移入", "从左下角缓慢移入", "从右上角缓慢移入", "从右下角缓慢移入", "淡入淡出", "顺时针扇形",
            "逆时针扇形", "闪烁", "昙花一现", "从上部切入",
            "从底部切入", "从左侧切入", "从右侧切入", "从左上角切入", "从左下角切入", "从右上角切入",
            "从右下角切入", "加号收缩", "加号展开", "水平随机线条", "垂直随机线条",
            "从上部伸展", "从底部伸展", "从左侧伸展", "从右侧伸展", "水平伸展",
            "阶梯状向左上展开", "阶梯状向左下展开", "阶梯状向右上展开", "阶梯状向右下展开", "回旋",
            "顺时针风车", "逆时针风车", "向上擦除", "向下擦除", "向左擦除", "向右擦除",
            "向左上角擦除", "向左下角擦除", "向右上角擦除", "向右下角擦除",
            "放大", "轻微放大",
            "菱形收缩", "菱形扩展", "上下向中部劈裂", "中部向上下劈裂", "左右向中部劈裂",
            "中部向左右劈裂",
            "向内溶解", "向内圆形扩展", "向外圆形扩展", "渐变式缩放",
            "翻转式由远及近", "压缩", "升起", "下降",
            "中心旋转", "弹跳", "光速", "曲线向上", "玩具风车", "字幕式", "放大", "浮动", "滑翔",
            "螺旋飞入", "投掷", "线形从顶部", "线形从底部", "线形从左侧", "线形从右侧",
            "折叠",
            "随机效果" };

    /** 打印内容 */
    public final static String[] printWhat = new String[] { "幻灯片",
            "讲义(每页 2 张幻灯片)", "讲义(每页 3 张幻灯片)", "讲义(每页 4 张幻灯片)",
            "讲义(每页 6 张幻灯片)", "讲义(每页 9 张幻灯片)", "备注页", "大纲视图" };

    /**
     * Ten percentage steps fall from 400% to 25%, and index 10 is a best-fit entry whose text does
     * not parse as a percentage.
     */
    public final static String[] showSize = new String[] { "400%", "300%",
            "200%", "150%", "100%", "75%", "66%", "50%", "33%", "25%", "最佳大小" };

    /**
     * Six function names; entries 0 and 2 are read through MainApp.getResourceString when the
     * interface is initialized, so the app resources must be available before any field of this
     * interface is first used.
     */
    public final static String[] FUNC = new String[] {
            MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_average2),
            FormulaStrings.countItem,
            MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_count),
            FormulaStrings.maximumItem,
            FormulaStrings.minimumItem,
            FormulaStrings.sumItem };

}
