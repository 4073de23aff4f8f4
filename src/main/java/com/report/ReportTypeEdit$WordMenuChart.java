package com.report;

/**
 * getName returns "1" to "5", and SWITCH_ROW_COLUMN reports "5".
 */
public enum ReportTypeEdit$WordMenuChart {
    DATA_SOURCE("1"),//图表数据源
    CHART_STYLE("2"),//图表样式
    CHANGE_COLOR("3"),//更改颜色
    CHART_ELEMENT("4"),//图表元素
    SWITCH_ROW_COLUMN("5");//切换行列

    private String name;
    ReportTypeEdit$WordMenuChart(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
