/*
 * Localized error messages fetched once on first initialization; error1 to error3 read the _1
 * variants of the ERROR1 to ERROR3 keys.
 */
package app.error.strings;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface ErrorStrings {
    // 错误提示消息
    String error1 = MainApp.getResourceString(R.string.a0000_ERROR1_1);
    String error2 = MainApp.getResourceString(R.string.a0000_ERROR2_1);
    String error3 = MainApp.getResourceString(R.string.a0000_ERROR3_1);
    String seqError1 = MainApp.getResourceString(R.string.a0000_SEQ_ERROR1);
    String seqError2 = MainApp.getResourceString(R.string.a0000_SEQ_ERROR2);
}
