/*
 * Holds one title string, fetched from resources on first field access.
 */
package office.ui.labels;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface TitleStrings {

    String title = MainApp.getResourceString(R.string.a0000_TITLE_1);
}
