/*
 * Holds the header, footer, break and title label texts as constants, each looked up through
 * MainApp.getResourceString.
 */
package app.ui.labels2;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * Interface fields are implicitly public, static and final. Each text is therefore fetched once,
 * when the interface is first initialized, and it cannot be reassigned later. MainApp must be able
 * to serve resources before any field here is first read.
 */
public interface HeaderFooterLabels {

    public static String pageBreakStr = MainApp.getResourceString(R.string.a0000_PAGEBREAK_STR);
    public static String columnBreakStr = MainApp.getResourceString(R.string.a0000_COLUMNBREAK_STR);
    public static String firstPageHeader = MainApp.getResourceString(R.string.a0000_FIRST_PAGE_HEADER);
    public static String firstPageFooter = MainApp.getResourceString(R.string.a0000_FIRST_PAGE_FOOTER);
    public static String oddPageHeader = MainApp.getResourceString(R.string.a0000_ODD_PAGE_HEADER);
    public static String oddPageFooter = MainApp.getResourceString(R.string.a0000_ODD_PAGE_FOOTER);
    public static String evenPageHeader = MainApp.getResourceString(R.string.a0000_EVEN_PAGE_HEADER);
    public static String evenPageFooter = MainApp.getResourceString(R.string.a0000_EVEN_PAGE_FOOTER);
    public static String header2 = MainApp.getResourceString(R.string.a0000_HEADER_2);
    public static String footer2 = MainApp.getResourceString(R.string.a0000_FOOTER_2);
    public static String titleLeft = MainApp.getResourceString(R.string.a0000_TITLE_LEFT);
    public static String titleRight = MainApp.getResourceString(R.string.a0000_TITLE_RIGHT);


}
