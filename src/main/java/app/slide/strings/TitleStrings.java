/*
 * Holds the localized no-title label, fetched once on first initialization.
 */
package app.slide.strings;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface TitleStrings {
    // 标题相关文本
    String noTitle = MainApp.getResourceString(R.string.a0000_NO_TITLE);
}
