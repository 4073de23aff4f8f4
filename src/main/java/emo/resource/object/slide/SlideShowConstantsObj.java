package emo.resource.object.slide;

/**
 * Slide transitions grouped by effect: each row holds the variants (directions) of one effect, in
 * the order of the flat transition list (BarConstantObj.transitionData), so a flat index maps to
 * an effect and a variant.
 */
public interface SlideShowConstantsObj {
    String[][] DIRECTORS = {
            {"无切换"},
            {"水平百叶窗", "垂直百叶窗"},
            {"盒状收缩", "盒状展开"},
            {"横向棋盘式", "纵向棋盘式"},
            {"水平梳理", "垂直梳理"},
            {"向下插入", "向左插入", "向右插入", "向上插入", "向左下插入", "向左上插入", "向右下插入", "向右上插入"},
            {"切出", "从全黑切出"},
            {"溶解"},
            {"平滑淡出", "从全黑淡出"},
            {"新闻快报"},
            {"向下推出", "向左推出", "向右推出", "向上推出"},
            {"随机水平线条", "随机垂直线条"},
            {"圆形", "菱形", "加号"},
            {"上下向中央收缩", "中央向上下展开", "左右向中央收缩", "中央向左右扩展"},
            {"阶梯状向左下展开", "阶梯状向左上展开", "阶梯状向右下展开", "阶梯状向右上展开"},
            {"从下抽出", "从左抽出", "从右抽出", "从上抽出", "从左下抽出", "从左上抽出", "从右下抽出", "从右上抽出"},
            {"扇形展开"},
            {"回旋,1根轮幅", "回旋,2根轮幅", "回旋,3根轮辐", "回旋,4根轮幅", "回旋,8根轮幅"},
            {"向下擦除", "向左擦除", "向右擦除", "向上擦除"},
            {"随机"}};
}
