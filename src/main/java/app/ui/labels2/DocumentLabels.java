/*
 * Holds two localized strings, each read once from the resources through MainApp.getResourceString
 * when the interface is initialized.
 */
package app.ui.labels2;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface DocumentLabels {

    String topDocument  =  MainApp.getResourceString(R.string.a0000_TOPDOCUMENT);
    String errorStyle   =  MainApp.getResourceString(R.string.a0000_ERROR_STYLE);
}
