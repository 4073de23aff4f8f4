/*
 * Localized texts for index, table of contents and bookmark errors, fetched once when the
 * interface is first initialized.
 */
package app.error.strings;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface IndexErrorStrings {
    // 索引和目录错误相关文本
    String noEntryError = MainApp.getResourceString(R.string.a0000_NO_ENTRY_FOUND_ERROR);
    String noTocEntryError = MainApp.getResourceString(R.string.a0000_NO_TOC_ENTRY_FOUND_ERROR);
    /**
     * Not an error message, but it is read in the same initialization pass as the others.
     */
    String headingText = MainApp.getResourceString(R.string.a0000_HEADING);
    String bookmarkError = MainApp.getResourceString(R.string.a0000_BOOKMARK_ERROR);

    // 错误提示文本
    String tocError = MainApp.getResourceString(R.string.a0000_TOC_ERROR);
    String indexError = MainApp.getResourceString(R.string.a0000_INDEX_ERROR);
}
