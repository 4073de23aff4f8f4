/*
 * Localized titles for the hyperlink and object combo boxes, fetched once on first initialization.
 */
package app.slide.strings;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface HyperlinkStrings {
    // 超链接相关文本
    String hyperlinkComboTitle = MainApp.getResourceString(R.string.a0000_CLICK_HYPERLINK_COMBOBOX_TITLE_5);
    String objectComboTitle = MainApp.getResourceString(R.string.a0000_CLICK_OBJECT_COMBOBOX_TITLE);
}
