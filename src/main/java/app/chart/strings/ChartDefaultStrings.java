/*
 * Exposes defaultKey, a localized string fetched through MainApp.getResourceString once, when the
 * interface is first initialized.
 */
package app.chart.strings;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface ChartDefaultStrings {
    String defaultKey = initDefaultKey();

    // 其他初始化
    static String initDefaultKey() {
        String key212Text = MainApp.getResourceString(R.string.a0000_key212);
        
        return MainApp.getResourceString(R.string.a0000_KEY0_208);
    }
}
