package office.ui.formats;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface FormatStrings {
    String currency = MainApp.getResourceString(R.string.a0000_CURRENCY);

    // Loads a further resource string without keeping its value
    static boolean initialize() {
        String temp = MainApp.getResourceString(R.string.a0000_DATEFORMAT);
        return true;
    }

    /**
     * Always true. It makes the date format lookup run as part of interface initialization.
     */
    boolean initialized = initialize();


}
