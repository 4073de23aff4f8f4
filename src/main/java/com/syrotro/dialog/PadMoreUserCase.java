/*
 * Action codes that identify which menu action a callback receives, and a listener for report
 * hooks. The codes skip 8, and SETTING, declared last, is 7.
 */
package com.syrotro.dialog;

public interface PadMoreUserCase {

    int EXPORT_AS_PDF = 1;
    int PRINT = 2;
    int PRINT_TV = 3;
    int SHARE = 4;
    int SEARCH = 5;
    int FIT_PHONE = 6;
    int THUMBNAIL = 9;
    int SETTING_DISMISS = 10;
    int FILE_INFO = 11;
    int FILE_SAVE_AS = 12;
    int SETTING = 7;

    interface ReportListener {
        void onReportOpen();

        void onReportOpen(String filePath);

        void onReportSend();

        void onReportSend(String filePath);

        void onReportUpgrade();

        void onReportFeedBack();
    }

}
