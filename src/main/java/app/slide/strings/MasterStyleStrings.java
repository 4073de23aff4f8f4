package app.slide.strings;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface MasterStyleStrings {
    // 母版样式相关文本
    String masterStyles = MainApp.getResourceString(R.string.a0000_MASTER_STYLES_10);
    // 表格: the name of a slide table (SolidObject names a text box 文本框 the same way)
    String TABLE_NAME = "\u8868\u683c";
}
