/*
 * Localized labels for inserting a slide file and for pasting slides, fetched once on first
 * initialization.
 */
package app.slide.strings;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface SlideInsertStrings {
    // 插入幻灯片相关文本
    String insertSlideFile = MainApp.getResourceString(R.string.a0000_INSERT_FILE_SLIDE);
    // undo name of pasted slides
    String pasteSlide = MainApp.getResourceString(R.string.a0000_paste);
}
