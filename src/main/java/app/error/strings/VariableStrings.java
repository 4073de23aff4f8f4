/*
 * Localized automatic and manual labels; automaticText comes from initAutomaticText, which runs
 * before manualText's lookup because fields initialize in textual order.
 */
package app.error.strings;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface VariableStrings {
    // 变量相关文本
    String automaticText = initAutomaticText();
    String manualText = MainApp.getResourceString(R.string.a0000_MANUAL);

    // 其他初始化
    static String initAutomaticText() {
        String variableResultText = MainApp.getResourceString(R.string.a0000_VARIABLE_RESULT);
        
        return MainApp.getResourceString(R.string.a0000_AUTOMATIC);
    }
}
