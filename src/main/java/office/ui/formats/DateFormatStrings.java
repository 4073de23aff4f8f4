/*
 * Three date and time format strings, each fetched from resources once, when any of these fields
 * is first read.
 */
package office.ui.formats;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * 日期和时间的格式
 */

public interface DateFormatStrings {
    String dateFormat = MainApp.getResourceString(R.string.a0000_BAR_DATE_FORMAT);
    String timeDateFormat = MainApp.getResourceString(R.string.a0000_BAR_TIME_DATE_FORMAT);
    String timeFormat = MainApp.getResourceString(R.string.a0000_BAR_TIME_FORMAT);
}
