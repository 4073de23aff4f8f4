/*
 * Holds one icon title string, fetched from resources on first field access.
 */
package office.ui.icons;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface IconStrings {

    String iconTitle = MainApp.getResourceString(R.string.a0000_ICONTITLE);

}
