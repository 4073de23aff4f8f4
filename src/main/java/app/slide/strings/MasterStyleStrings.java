package app.slide.strings;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface MasterStyleStrings {
    // 母版样式相关文本
    String masterStyles = MainApp.getResourceString(R.string.a0000_MASTER_STYLES_10);
}
