/*
 * Holds localized chart element defaults as constants, each looked up once when the interface is
 * first initialized, in declaration order, so axisTitle is resolved last.
 */
package app.chart.strings;

import app.common.strings.CommonButtonStrings;
import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface ChartStrings {
    // 各图表元素默认值
    String chartSeries = MainApp.getResourceString(R.string.yozo_chart_series);
    String chartTitle = MainApp.getResourceString(R.string.yozo_ui_ss_option_name_chart_title);
    /**
     * Runs after chartSeries and chartTitle are fetched, so CommonButtonStrings gets initialized
     * only once those two are read.
     */
    String axisTitle = initAxisTitle();

    // 其他初始化：读取按钮文本以先加载通用按钮字符串
    static String initAxisTitle() {
        String okText = CommonButtonStrings.okText;
        String cancelText = CommonButtonStrings.cancelText;
        
        return MainApp.getResourceString(R.string.yozo_ui_ss_option_name_chart_axis_title);
    }
}
