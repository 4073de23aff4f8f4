/*
 * Localized loading and finish texts; loadingText comes from initLoadingText, whose lookups all
 * run before finishText's because fields initialize in textual order.
 */
package app.slide.strings;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface SlideDefaultStrings {
    // 默认值相关文本
    String loadingText = initLoadingText();
    String finishText = MainApp.getResourceString(R.string.a0000_FINISH_STRING);
    
    // 其他初始化
    static String initLoadingText() {
        String defaultName = MainApp.getResourceString(R.string.a0000_DEFAULT_SLIDE_NAME);
        
        return MainApp.getResourceString(R.string.a0000_LOADING_STRING);
    }
}
