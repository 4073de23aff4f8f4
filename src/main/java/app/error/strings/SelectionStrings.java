/*
 * Holds the localized selected-text label, fetched once on first initialization.
 */
package app.error.strings;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface SelectionStrings {
    // 选中相关文本
    String selectedText = MainApp.getResourceString(R.string.a0000_SELECTEDTEXT);
}
