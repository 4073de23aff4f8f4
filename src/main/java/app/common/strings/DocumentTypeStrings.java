/*
 * Localized names for document kinds, fetched once when the interface is first initialized; later
 * resource changes do not update these final fields.
 */
package app.common.strings;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface DocumentTypeStrings {
    // 通用文档类型文本
    String spreadsheetText = MainApp.getResourceString(R.string.a0000_TEXT_SPREADSHEET);
    String wordText = MainApp.getResourceString(R.string.a0000_TEXT_WORD);
    String presentationText = MainApp.getResourceString(R.string.a0000_TEXT_PRESENTATION);
    String sheetText = MainApp.getResourceString(R.string.a0000_SHEET);
}
