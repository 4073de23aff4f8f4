/*
 * Holds the watermark setting label, fetched from resources on first field access.
 */
package office.ui.formats;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * 水印
 */

public interface WatermarkStrings {
    String watermark = MainApp.getResourceString(R.string.a0000_SET_WATERMARK);
}
