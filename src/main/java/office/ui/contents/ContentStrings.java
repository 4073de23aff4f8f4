/*
 * Holds one resource string, fetched once when the interface is first initialized.
 */
package office.ui.contents;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface ContentStrings {
    String contentItem146 = MainApp.getResourceString(R.string.a0000_CON146);
}
