/*
 * Localized slide header, footer and date defaults plus placeholder texts, each fetched once when
 * the interface is first initialized and then fixed.
 */
package app.slide.strings;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface HeaderFooterStrings {
    // 页眉页脚默认值
    String headerText = MainApp.getResourceString(R.string.a0000_HEADER_1);
    String footerText = MainApp.getResourceString(R.string.a0000_FOOTER_1);
    String dateText = MainApp.getResourceString(R.string.a0000_DATE_1);
    
    // 占位符默认文本
    String titleText = MainApp.getResourceString(R.string.a0000_TITLE_STRING);
    String subtitleText = MainApp.getResourceString(R.string.a0000_SUBTITLE_STRING);
    /**
     * bodyText1 to bodyText8 read BODY_STRING_1 to _8 in order; they are separate fields, so
     * choosing one by number needs an explicit mapping.
     */
    String bodyText1 = MainApp.getResourceString(R.string.a0000_BODY_STRING_1);
    String bodyText2 = MainApp.getResourceString(R.string.a0000_BODY_STRING_2);
    String bodyText3 = MainApp.getResourceString(R.string.a0000_BODY_STRING_3);
    String bodyText4 = MainApp.getResourceString(R.string.a0000_BODY_STRING_4);
    String bodyText5 = MainApp.getResourceString(R.string.a0000_BODY_STRING_5);
    String bodyText6 = MainApp.getResourceString(R.string.a0000_BODY_STRING_6);
    String bodyText7 = MainApp.getResourceString(R.string.a0000_BODY_STRING_7);
    String bodyText8 = MainApp.getResourceString(R.string.a0000_BODY_STRING_8);
}
