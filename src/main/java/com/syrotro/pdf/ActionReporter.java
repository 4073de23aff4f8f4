/*
 * Static usage reporting. Each reportX method hands an event name and its values to send. send
 * joins them with spaces, adds the file type last given to setFileType, and writes one debug log
 * line. fileType is shared by every report until it is changed, so set it before the reports it
 * should mark. The enums give callers lowercase names, or code and value pairs, to pass in as
 * values.
 */
package com.syrotro.pdf;

import android.util.Log;

/**
 * Usage reports of the viewers and the home screen (launch, open, save, share, search, exit ...).
 * The maker's data service that received them is not here: each report is written to the log
 * under the tag "ActionReporter" with its event name and values.
 */
public class ActionReporter {
    /**
     * All reports share this one log tag, so filtering on it shows every event together.
     */
    private static final String TAG = "ActionReporter";

    /**
     * Delay of the open-failed report: short when set, 1.5 s otherwise.
     */
    public static boolean useShortDelay = false;

    /**
     * A single static value that applies to all later reports from any caller. While it is null,
     * no type suffix is added.
     */
    private static String fileType;

    /**
     * Each module has a name code and a numeric value kept as text. For example, PDF gives "pdf"
     * and "4".
     */
    public enum ModuleType {
        PDF("pdf", "4"),
        PDF_PLAYING("pdf_playing", "5");

        private final String code;
        private final String value;

        ModuleType(String code, String value) {
            this.code = code;
            this.value = value;
        }

        public String getCode() {
            return code;
        }

        public String getValue() {
            return value;
        }
    }

    public enum ActionType {
        CLOSECONFIGURATIONCHANGED, CONFIGURATIONCHANGED, EDIT, EXPORT_PDF, MORE, OPEN_OTHER, PDFPLAY, PRINT, PUSH,
        SEARCH, SETTING, THUMBNAIL;

        /**
         * Lowercases the constant's name. For example, EXPORT_PDF becomes "export_pdf".
         */
        public String getName() {
            return name().toLowerCase();
        }
    }

    public enum ActionEvent {
        CANCEL_HIGHLIGHT, COPY, HIGHLIGHT, PEN_MARK, SAVE_IMG;

        public String getName() {
            return name().toLowerCase();
        }
    }

    public enum AutoSaveChoice {
        SAVE, NOT;

        public String getName() {
            return name().toLowerCase();
        }
    }

    /**
     * Example trace: send("open_file", "pdf", "/a.pdf", 2) with fileType "pdf" logs "open_file pdf
     * /a.pdf 2 type=pdf". A null value is appended as the text "null", so every value keeps its
     * position in the line.
     */
    private static void send(String event, Object... values) {
        StringBuilder sb = new StringBuilder(event);
        for (Object v : values) {
            sb.append(' ').append(v);
        }
        if (fileType != null) {
            sb.append(" type=").append(fileType);
        }
        Log.d(TAG, sb.toString());
    }

    public static void setFileType(String type) {
        fileType = type;
    }

    public static void report(String event, String value) {
        send(event, value);
    }

    public static void reportAction(String action, String module, String playingModule, String extra1, String extra2) {
        // All five values are always written, including nulls, so readers of the log can rely on
        // each field's position.
        send("action", action, module, playingModule, extra1, extra2);
    }

    public static void reportAutoSaveChoice(String choice) {
        send("auto_save_choice", choice);
    }

    public static void reportAutoSaveDialog() {
        send("auto_save_dialog");
    }

    public static void reportBackground() {
        send("background");
    }

    public static void reportBackToBackground() {
        send("back_to_background");
    }

    public static void reportEditExit(String extension, String mode) {
        send("edit_exit", extension, mode);
    }

    public static void reportExit() {
        send("exit");
    }

    /**
     * Unlike the no-argument overload, this one adds the start source as a number after "exit".
     */
    public static void reportExit(int startFrom) {
        send("exit", startFrom);
    }

    public static void reportFileExtension(String extension) {
        send("file_extension", extension);
    }

    public static void reportFileSuffix(String suffix, String kind) {
        send("file_suffix", suffix, kind);
    }

    public static void reportHomeStart(String from, int startFrom) {
        send("home_start", from, startFrom);
    }

    public static void reportLaunch(String module) {
        send("launch", module);
    }

    public static void reportLinkClick() {
        send("link_click");
    }

    public static void reportOpenFailClose() {
        send("open_fail_close");
    }

    public static void reportOpenFailFeedback() {
        send("open_fail_feedback");
    }

    public static void reportOpenFailShow() {
        send("open_fail_show");
    }

    public static void reportOpenFailed(String errorType, String from, int startFrom, String folder, String path) {
        send("open_failed", errorType, from, startFrom, folder, path);
    }

    public static void reportOpenFile(String kind, String path, int startFrom) {
        send("open_file", kind, path, startFrom);
    }

    public static void reportOpenSource(String source, String type, int startFrom) {
        send("open_source", source, type, startFrom);
    }

    public static void reportOpenStatus(String status, String from, int startFrom) {
        send("open_status", status, from, startFrom);
    }

    public static void reportOpenTime(String kind, String millis, int startFrom, String path) {
        send("open_time", kind, millis, startFrom, path);
    }

    public static void reportSave() {
        send("save");
    }

    public static void reportSave(String extension) {
        send("save", extension);
    }

    public static void reportSearch(String kind) {
        send("search", kind);
    }

    public static void reportShare(String type) {
        send("share", type);
    }
}
