/*
 * Holds one localized insert label, fetched once on first initialization.
 */
package app.error.strings;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface InsertStrings {
    // 插入相关文本
    String insertText = MainApp.getResourceString(R.string.a0000_INSERT_2);
}
