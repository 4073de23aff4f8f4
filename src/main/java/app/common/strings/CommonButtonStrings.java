/*
 * Localized button labels, each fetched once on first initialization; ChartStrings reads okText
 * and cancelText to trigger this early.
 */
package app.common.strings;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface CommonButtonStrings {
    // 确认和取消按钮文本
    String okText = MainApp.getResourceString(R.string.a0000_TEXT_OK);
    String cancelText = MainApp.getResourceString(R.string.a0000_TEXT_CANCEL);

    // 删除按钮文本
    String deleteText = MainApp.getResourceString(R.string.a0000_delete);
}
