/*
 * Builds attribute maps of string keys and values and hands them to the EventTracker singleton,
 * either as single events (id, current millisecond time, 0, map) or as trace events (id, null,
 * map). Most reports first check isTablet and return early; a few check nothing, and
 * reportInputStatus uses the opposite test. Many reports also call fillOpenDocInfo, which adds the
 * open file's suffix, size and id, or fillFileInfo, which does the same for a given path. The
 * version code from loadVersionCode and the device id cached in shared preferences are shared
 * state. The enums provide the numeric string codes that callers pass in.
 */
package com.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.sysafen.vivo_sdk.vivo_report.EventTracker;
import com.syrotro.android.file.utils.SharedPreferencesUtil;
import com.syrotro.architecture.DeviceInfo;
import com.syrotro.office.base.R;

import emo.main.MainApp;
import emo.main.OfficeBaseApplication;
import emo.main.YozoApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 埋点上报
 */
public class ReportHelper {
    /**
     * Holds the package version code as a decimal string and is written only by loadVersionCode.
     * reportDocEventOne, reportDocEventTwo and reportDocError read it as doc_evr, so they send a
     * null value for that key until loadVersionCode has succeeded once.
     */
    private static String versionCode;
    public static boolean reportEnabled;
    public static int reportCount;

    /**
     * 仅在设备类型为 2 时上报的埋点使用
     */
    public static boolean isTablet() {
        // Every report that starts with !isTablet() returns at once unless DeviceInfo reports
        // device type 2. reportInputStatus runs the opposite test and sends only when this method
        // returns false.
        return DeviceInfo.getCurrentDeviceType() == 2;
    }

    /**
     * Sends a single event stamped with System.currentTimeMillis() and 0 as the third argument.
     * The map holds bt_name plus whatever fillOpenDocInfo adds, so when no file is open only
     * bt_name is sent.
     */
    public static void reportBtNameStat(String bt_Name) {
        if (!isTablet()) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("bt_name", bt_Name);
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportSingleEvent("A526|10013", System.currentTimeMillis(), 0, map);
    }

    /**
     * bt_name 按键名称
     */
    public static void reportBtNameTwentyFive(String bt_Name) {
        // Unlike reportBtNameStat, this report checks no device type and sends on every device. It
        // uses the key bt_name, while the button reports gated on isTablet below use but_name.
        HashMap<String, String> map = new HashMap<>();
        map.put("bt_name", bt_Name);
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportTraceEvent("A526|25|1|10", null, map);
    }

    public static void reportBtOneSeven() {
        // Carries only the open document's attributes. When no file is open, the empty HashMap is
        // still sent rather than null.
        HashMap<String, String> map = new HashMap<>();
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportTraceEvent("A526|25|1|7", null, map);
    }

    /**
     * @param but_name BtnName
     */
    public static void reportSettingsButton(String but_name) {
        if (!isTablet()) {
            return;
        }
        // The map holds only but_name, and no open-document info is added here. HashMap accepts a
        // null value, so a null but_name is sent as a key with a null value rather than being
        // dropped.
        Map<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        EventTracker.getInstance().reportTraceEvent("A526|8|4|10", null, map);
    }

    public static void reportSeventhButton() {
        if (!isTablet()) {
            return;
        }
        // Reports that have no attributes pass null for the map instead of an empty map. Code that
        // reads these events cannot rely on the map being present.
        EventTracker.getInstance().reportTraceEvent("A526|8|7|10", null, null);
    }

    public static void reportNinthButton() {
        if (!isTablet()) {
            return;
        }
        EventTracker.getInstance().reportTraceEvent("A526|8|9|10", null, null);
    }

    public static void reportProButton(String but_name) {
        if (!isTablet()) {
            return;
        }
        // This has the same shape as reportSettingsButton and differs only in the event id. The
        // button name is passed through unchanged, so callers choose what string identifies the
        // button.
        Map<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        EventTracker.getInstance().reportTraceEvent("A526|8|1|10", null, map);
    }

    public static void reportSixthButton(String but_name) {
        if (!isTablet()) {
            return;
        }
        // The single but_name key is put without a null check, as in the other one-key button
        // reports in this group.
        Map<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        EventTracker.getInstance().reportTraceEvent("A526|8|6|10", null, map);
    }

    public static void reportSpecialButton(String but_name) {
        if (!isTablet()) {
            return;
        }
        // The reports whose ids start A526|9 all follow this pattern: the isTablet check, then one
        // but_name attribute, then a trace event with no open-document info.
        Map<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        EventTracker.getInstance().reportTraceEvent("A526|9|1|10", null, map);
    }

    public static void reportEditButton(String but_name) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        EventTracker.getInstance().reportTraceEvent("A526|8|3|10", null, map);
    }

    public static void reportSpecialThree(String but_name) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        EventTracker.getInstance().reportTraceEvent("A526|9|3|10", null, map);
    }

    public static void reportSpecialTwo(String but_name) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        EventTracker.getInstance().reportTraceEvent("A526|9|2|10", null, map);
    }

    public static void reportSpecialFour(String but_name) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        EventTracker.getInstance().reportTraceEvent("A526|9|4|10", null, map);
    }

    public static void reportExportButton(String butName) {
        if (!isTablet()) {
            return;
        }
        // The parameter is named butName, but the key it goes under is still but_name, matching
        // the other button reports.
        Map<String, String> map = new HashMap<>();
        map.put("but_name", butName);
        EventTracker.getInstance().reportTraceEvent("A526|8|5|10", null, map);
    }

    public static void reportSpecialFive(String but_name) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        EventTracker.getInstance().reportTraceEvent("A526|9|5|10", null, map);
    }

    public static void reportSpecialSix(String but_name) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        EventTracker.getInstance().reportTraceEvent("A526|9|6|10", null, map);
    }

    /**
     * @param but_name But name
     */
    public static void reportShareButton(String but_name) {
        if (!isTablet()) {
            return;
        }
        // No document attributes are added, so the event cannot be tied to a file unless the
        // caller includes that in but_name.
        Map<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        EventTracker.getInstance().reportTraceEvent("A526|8|2|10", null, map);
    }

    public static void reportSpecialSeven() {
        if (!isTablet()) {
            return;
        }
        EventTracker.getInstance().reportTraceEvent("A526|9|7|10", null, null);
    }

    public static void reportCurrentDocument() {
        // This report checks no device type. With no file open, the sent map is empty.
        HashMap<String, String> map = new HashMap<>();
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportSingleEvent("A526|10017", System.currentTimeMillis(), 0, map);
    }

    /**
     * is_input 是否输入，只在非平板上报
     */
    public static void reportInputStatus(boolean isInput) {
        // The test is inverted compared with most reports here: this event is sent only when
        // isTablet is false.
        if (isTablet()) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // The flag is turned into a string directly, true giving "1" and false giving "0". It does
        // not go through the IfInput enum, whose HAVA constant is "0".
        map.put("is_input", isInput ? "1" : "0");
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportSingleEvent("A526|10019", System.currentTimeMillis(), 0, map);
    }

    public static void reportCurrentTime() {
        // The map contains no time value. The only time sent is the timestamp argument of
        // reportSingleEvent, which is taken when the call is made.
        HashMap<String, String> map = new HashMap<>();
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportSingleEvent("A526|10005", System.currentTimeMillis(), 0, map);
    }

    public static void reportSpecialNine(String fun_name) {
        if (!isTablet()) {
            return;
        }
        // The value goes under the key fun_name, not but_name, as it does in reportFunctionName
        // and reportViewFunction.
        Map<String, String> map = new HashMap<>();
        map.put("fun_name", fun_name);
        EventTracker.getInstance().reportTraceEvent("A526|9|9|7", null, map);
    }

    public static void reportColumnNum(String column_num) {
        if (!isTablet()) {
            return;
        }
        // The column number arrives as a String and is sent unchanged under col_num. The caller
        // does the formatting, so "3" and "03" arrive as different values.
        Map<String, String> map = new HashMap<>();
        map.put("col_num", column_num);
        EventTracker.getInstance().reportTraceEvent("A526|8|8|10", null, map);
    }

    /**
     * fun_name
     */
    public static void reportFunctionName(String funName) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("fun_name", funName);
        EventTracker.getInstance().reportTraceEvent("A526|8|10|7", null, map);
    }

    public static void reportViewOne(String but_name) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        EventTracker.getInstance().reportTraceEvent("A526|7|1|10", null, map);
    }

    public static void reportSpecialMap(String but_name) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        EventTracker.getInstance().reportTraceEvent("A526|7|2|10", null, map);
    }

    public static void reportViewThree(String but_name) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        EventTracker.getInstance().reportTraceEvent("A526|7|3|10", null, map);
    }

    public static void reportViewFour(String but_name) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        EventTracker.getInstance().reportTraceEvent("A526|7|4|10", null, map);
    }

    public static void reportViewFive(String but_name) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        EventTracker.getInstance().reportTraceEvent("A526|7|5|10", null, map);
    }

    public static void reportViewSix() {
        if (!isTablet()) {
            return;
        }
        // Like the other reports here that have no parameters, it sends no map at all, so only the
        // event id and the trace call's own data are recorded.
        EventTracker.getInstance().reportTraceEvent("A526|7|6|3353", null, null);
    }

    public static void reportViewSeven(String but_name) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        EventTracker.getInstance().reportTraceEvent("A526|7|7|10", null, map);
    }

    public static void reportViewEight(String but_name) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        EventTracker.getInstance().reportTraceEvent("A526|7|8|10", null, map);
    }

    public static void reportViewNine() {
        if (!isTablet()) {
            return;
        }
        EventTracker.getInstance().reportTraceEvent("A526|7|9|10", null, null);
    }

    public static void reportViewFunction(String fun_name) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("fun_name", fun_name);
        EventTracker.getInstance().reportTraceEvent("A526|7|10|7", null, map);
    }

    /**
     * pos 位置
     *
     * @param pos
     */
    public static void reportPositionClick(String pos) {
        if (!isTablet()) {
            return;
        }
        // The position string is stored under pos without any check. The same key is also filled,
        // only when it is not null, by reportDocJump.
        Map<String, String> map = new HashMap<>();
        map.put("pos", pos);
        EventTracker.getInstance().reportTraceEvent("A526|3|1|10", null, map);
    }

    public static void reportPlayPenFirst() {
        if (!isTablet()) {
            return;
        }
        EventTracker.getInstance().reportTraceEvent("A526|4|2|7", null, null);
    }

    public static void reportPlayPenRed() {
        if (!isTablet()) {
            return;
        }
        EventTracker.getInstance().reportTraceEvent("A526|4|1|10", null, null);
    }

    public static void reportPlayPenBlue() {
        if (!isTablet()) {
            return;
        }
        EventTracker.getInstance().reportTraceEvent("A526|4|3|10", null, null);
    }

    /**
     * doc_type 类型
     */
    public static void reportDocTypeButtonTen(String doc_type, String but_name) {
        if (!isTablet()) {
            return;
        }
        // The button-and-type reports with ids starting A526|6 put both keys without null checks,
        // so either value may be sent as null.
        Map<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        map.put("doc_type", doc_type);
        EventTracker.getInstance().reportTraceEvent("A526|6|10|10", null, map);
    }

    /**
     * @param fileSourceOpen 文件后缀
     * @param from           文件打开来源类型
     */
    public static void reportFileSourceOpen(String fileSourceOpen, String from) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        // The file suffix argument (fileSourceOpen) is stored under file_suffix, and the source
        // type under from. No open-document info is added, because this report describes the file
        // being opened rather than one that is already open.
        map.put("file_suffix", fileSourceOpen);
        map.put("from", from);
        EventTracker.getInstance().reportTraceEvent("A526|1|9|7", null, map);
    }

    /**
     * @param file_suffix 文件后缀
     */
    public static void fileSuffixEvent(String file_suffix) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("file_suffix", file_suffix);
        EventTracker.getInstance().reportTraceEvent("A526|11|1|12", null, map);
    }

    /**
     * file_size 文件大小
     */
    public static void reportFileSizeOpen(String file_size) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("file_size", file_size);
        EventTracker.getInstance().reportTraceEvent("A526|1|8|7", null, map);
    }

    /**
     * file_suffix 文件后缀
     */
    public static void reportPresentStart(String file_suffix) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("file_suffix", file_suffix);
        EventTracker.getInstance().reportTraceEvent("A526|10|2|10", null, map);
    }

    /**
     * file_suffix 文件后缀
     */
    public static void reportPresentOpen(String file_suffix) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("file_suffix", file_suffix);
        EventTracker.getInstance().reportTraceEvent("A526|10|1|7", null, map);
    }

    /**
     * brush_type 画笔类型，未知类型不上报
     */
    public static void reportBrushType(String brush_type) {
        if (!isTablet()) {
            return;
        }
        // The map is built before the filter, and the event is sent only if the filter passes.
        Map<String, String> map = new HashMap<>();
        map.put("brush_type", brush_type);
        // "未知" is what playPenColorName and playPenColorLabel return when no color matches, so a
        // pen color that is not recognised produces no event. Calling equals on the literal
        // handles null: a null brush_type is not equal to it, so it is sent.
        if (!"未知".equals(brush_type)) {
            EventTracker.getInstance().reportTraceEvent("A526|4|4|3353", null, map);
        }
    }

    /**
     * doc_type 类型
     */
    public static void reportDocTypeButtonTwo(String doc_type, String but_name) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        map.put("doc_type", doc_type);
        EventTracker.getInstance().reportTraceEvent("A526|6|2|10", null, map);
    }

    /**
     * doc_type 类型
     */
    public static void reportDocTypeButtonThree(String doc_type, String but_name) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        map.put("doc_type", doc_type);
        EventTracker.getInstance().reportTraceEvent("A526|6|3|10", null, map);
    }

    /**
     * doc_type 类型
     */
    public static void reportDocTypeButtonFive(String doc_type, String but_name) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        map.put("doc_type", doc_type);
        EventTracker.getInstance().reportTraceEvent("A526|6|5|10", null, map);
    }

    /**
     * doc_type 类型
     */
    public static void reportDocTypeButtonSeven(String doc_type, String but_name) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        map.put("doc_type", doc_type);
        EventTracker.getInstance().reportTraceEvent("A526|6|7|10", null, map);
    }

    /**
     * doc_type 类型
     */
    public static void reportDocTypeButtonThirteen(String doc_type, String but_name) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        map.put("doc_type", doc_type);
        EventTracker.getInstance().reportTraceEvent("A526|6|13|10", null, map);
    }

    /**
     * doc_type 类型
     */
    public static void reportDocTypeButtonTwelve(String doc_type, String but_name) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        map.put("doc_type", doc_type);
        EventTracker.getInstance().reportTraceEvent("A526|6|12|10", null, map);
    }

    /**
     * doc_type 类型
     */
    public static void reportDocTypeButtonEleven(String doc_type, String but_name) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        map.put("doc_type", doc_type);
        EventTracker.getInstance().reportTraceEvent("A526|6|11|10", null, map);
    }

    /**
     * This report has no isTablet check and no attributes. It sends on every device with a null
     * map.
     */
    public static void reportDocTypeNine() {
        EventTracker.getInstance().reportTraceEvent("A526|6|9|12", null, null);
    }

    /**
     * doc_type 类型，index 为 0/1/2 以外时上报 "4"
     */
    public static void reportDocTypeOfIndex(int index) {
        if (!isTablet()) {
            return;
        }
        // The type variable is used only to read getType() in each branch. The fallback branch
        // sets typeValue directly.
        DocType type = null;
        String typeValue = "";
        // Index 0 maps to SS ("2"), 1 to WP ("1") and 2 to PG ("3"). Any other index, such as -1
        // or 5, sends "4", the same string DocType.PDF uses. This is the same index order that
        // getDocType(int) follows.
        if (index == 0) {
            type = DocType.SS;
            typeValue = type.getType();
        } else if (index == 1) {
            type = DocType.WP;
            typeValue = type.getType();
        } else if (index == 2) {
            type = DocType.PG;
            typeValue = type.getType();
        } else {
            typeValue = "4";
        }
        Map<String, String> map = new HashMap<>();

        map.put("doc_type", typeValue);
        EventTracker.getInstance().reportTraceEvent("A526|6|1|7", null, map);
    }

    /**
     * zoom_prop 放大比例
     */
    public static void reportZoomProp(String zoom_prop) {
        // This report checks no device type. It sends the zoom ratio string together with whatever
        // fillOpenDocInfo adds for the current file.
        HashMap<String, String> map = new HashMap<>();
        map.put("zoom_prop", zoom_prop);
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportSingleEvent("A526|10015", System.currentTimeMillis(), 0, map);
    }

    /**
     * lzoom_prop 缩小比例
     */
    public static void reportLZoomProp(String lzoom_prop) {
        // This mirrors reportZoomProp but uses the key lzoom_prop and its own event id, so zooming
        // in and zooming out are counted apart.
        HashMap<String, String> map = new HashMap<>();
        map.put("lzoom_prop", lzoom_prop);
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportSingleEvent("A526|10016", System.currentTimeMillis(), 0, map);
    }

    /**
     * @param lack_name 原因
     */
    public static void reportLackName(String lack_name) {
        if (!isTablet()) {
            return;
        }
        // Unlike most gated reports, this one also adds the open document's suffix, size and id.
        HashMap<String, String> map = new HashMap<>();
        map.put("lack_name", lack_name);
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportSingleEvent("A526|10012", System.currentTimeMillis(), 0, map);
    }

    public static void reportBrushStop() {
        if (!isTablet()) {
            return;
        }
        // This sends no map, while reportBrushButton sends but_name with the same first three id
        // segments and a different last segment.
        EventTracker.getInstance().reportTraceEvent("A526|5|5|7", null, null);
    }

    public static void reportBrushButton(String but_name) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        EventTracker.getInstance().reportTraceEvent("A526|5|5|10", null, map);
    }

    /**
     * doc_type 类型
     */
    public static void reportDocTypeSwitch(String doc_type) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("doc_type", doc_type);
        EventTracker.getInstance().reportTraceEvent("A526|6|4|10", null, map);
    }

    /**
     * colour 颜色
     */
    public static void reportBrushColour(String colour) {
        if (!isTablet()) {
            return;
        }
        // The colour string is sent as given. playPenColorLabel and playPenColorName produce two
        // different forms of color value, so the caller decides which form reaches this key.
        Map<String, String> map = new HashMap<>();
        map.put("colour", colour);
        EventTracker.getInstance().reportTraceEvent("A526|5|1|3353", null, map);
    }

    public static void reportBrushHighlight() {
        if (!isTablet()) {
            return;
        }
        EventTracker.getInstance().reportTraceEvent("A526|5|3|3353", null, null);
    }

    public static void reportBrushTool() {
        if (!isTablet()) {
            return;
        }
        EventTracker.getInstance().reportTraceEvent("A526|5|2|3353", null, null);
    }

    public static void reportBrushEraser() {
        if (!isTablet()) {
            return;
        }
        EventTracker.getInstance().reportTraceEvent("A526|5|4|10", null, null);
    }

    /**
     * @param doc_suffix 文件后缀
     */
    public static void reportDocCheck(String but_name, String doc_suffix, boolean IsCheck) {
        // This report checks no device type and adds no open-document info. The button name is
        // always put, even when it is null.
        HashMap<String, String> map = new HashMap<>();
        map.put("but_name", but_name);
        // A null suffix leaves the key out entirely instead of sending a null value.
        if (doc_suffix != null) {
            map.put("doc_suffix", doc_suffix);
        }
        // true maps to IsNotAsk.YES ("1") and false to IsNotAsk.NO ("0").
        map.put("is_check", IsCheck ? IsNotAsk.YES.getName() : IsNotAsk.NO.getName());
        EventTracker.getInstance().reportSingleEvent("A526|10009", System.currentTimeMillis(), 0, map);
    }

    /**
     * @param type_name 印章类型
     */
    public static void reportTypeName(String type_name) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("type_name", type_name);
        EventTracker.getInstance().reportTraceEvent("A526|9|8|10", null, map);
    }

    /**
     * 28 1
     */
    public static void reportModelOne() {
        // This sends only the open-document attributes, so the map is empty when nothing is open.
        HashMap<String, String> map = new HashMap<>();
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportTraceEvent("A526|28|1|10", null, map);
    }

    /**
     * 26-1
     */
    public static void reportTwentySixOne() {
        HashMap<String, String> map = new HashMap<>();
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportTraceEvent("A526|26|1|10", null, map);
    }

    /**
     * 23-1
     * bt_name
     */
    public static void reportTwentyThreeToOne(String bt_name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("bt_name", bt_name);
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportTraceEvent("A526|23|1|10", null, map);
    }

    /**
     * 28 2
     * model  文件状态
     * click 按钮名称
     */
    public static void reportModelTwo(String model, String click) {
        HashMap<String, String> map = new HashMap<>();
        // The model argument is sent as doc_stat and click as bt_name. Callers are expected to
        // pass DocStat codes such as "1" for Preview and "2" for Edit.
        map.put("doc_stat", model);
        map.put("bt_name", click);
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportTraceEvent("A526|28|2|10", null, map);
    }

    /**
     * 28 2 7
     * model  文件状态
     */
    public static void reportModelThree(String model) {
        HashMap<String, String> map = new HashMap<>();
        // This carries the same doc_stat key as reportModelTwo, without a button name, under its
        // own event id.
        map.put("doc_stat", model);
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportTraceEvent("A526|28|2|7", null, map);
    }

    /**
     * 22 2
     */
    public static void reportTwo() {
        HashMap<String, String> map = new HashMap<>();
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportTraceEvent("A526|22|2|10", null, map);
    }

    /**
     * 22 6 10
     */
    public static void reportDocSixTen() {
        HashMap<String, String> map = new HashMap<>();
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportTraceEvent("A526|22|6|10", null, map);
    }

    /**
     * 22 6 7
     */
    public static void reportDocSixSeven() {
        HashMap<String, String> map = new HashMap<>();
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportTraceEvent("A526|22|6|7", null, map);
    }

    /**
     * 22 7 10
     */
    public static void reportDocSevenSeven(String docType) {
        HashMap<String, String> map = new HashMap<>();
        // The doc_type value is put before fillOpenDocInfo runs, but it cannot be overwritten,
        // because fillOpenDocInfo writes only doc_suffix, doc_size and doc_id.
        map.put("doc_type", docType);
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportTraceEvent("A526|22|7|10", null, map);
    }

    /**
     * doc_type 文档类型
     * function 功能
     */
    public static void reportSSManyOf(String doc_type, String fun_name) {
        HashMap<String, String> map = new HashMap<>();
        // The parameter fun_name is stored under the key function, not fun_name.
        map.put("doc_type", doc_type);
        map.put("function", fun_name);
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportTraceEvent("A526|22|3|10", null, map);
    }

    /**
     * doc_stat 文件状态
     * doc_type 文档类型
     * function 功能
     */
    public static void reportDocStatFunction(String docStat, String docType, String function) {
        HashMap<String, String> map = new HashMap<>();
        map.put("doc_stat", docStat);
        map.put("doc_type", docType);
        map.put("function", function);
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportTraceEvent("A526|22|8|10", null, map);
    }

    /**
     * doc_stat 文件状态
     */
    public static void reportDocStatSingle(String docStat) {
        HashMap<String, String> map = new HashMap<>();
        // This is a single event and not a trace event, so it is stamped with the current time
        // like the other A526|10xxx reports.
        map.put("doc_stat", docStat);
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportSingleEvent("A526|10010", System.currentTimeMillis(), 0, map);
    }

    /**
     * doc_suffix 文档类型后缀
     */
    public static void reportDocSuffixOpen(String doc_suffix) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("doc_suffix", doc_suffix);
        EventTracker.getInstance().reportTraceEvent("A526|1|7|7", null, map);
    }

    /**
     * 上报文档目录
     */
    public static void reportDocLocation(String doc_suffix, String loc) {
        HashMap<String, String> map = new HashMap<>();
        // The caller's doc_suffix is put first. If a file is open, fillOpenDocInfo replaces it
        // with the suffix of that file.
        map.put("doc_suffix", doc_suffix);
        map.put("loc", loc);
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportTraceEvent("A526|24|1|10", null, map);
    }

    /**
     * 上报文档目录
     */
    public static void reportDocLocationTwo(String doc_suffix, String loc) {
        HashMap<String, String> map = new HashMap<>();
        // This is the same as reportDocLocation except for the event id, and the same overwrite of
        // doc_suffix applies.
        map.put("doc_suffix", doc_suffix);
        map.put("loc", loc);
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportTraceEvent("A526|24|2|10", null, map);
    }

    /**
     * 22 1
     */
    public static void reportDocOne() {
        HashMap<String, String> map = new HashMap<>();
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportTraceEvent("A526|22|1|10", null, map);
    }

    /**
     * 上报复制字符数
     *
     * @param total_num
     */
    public static void reportTotalNum(String total_num) {
        HashMap<String, String> map = new HashMap<>();
        // The count is sent as whatever string the caller passes. No parsing or limit is applied.
        map.put("total_num", total_num);
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportSingleEvent("A526|10004", System.currentTimeMillis(), 0, map);
    }

    /**
     * 上报开关使用
     *
     * @param switch_name   开关名称
     * @param switch_status 开关状态
     */
    public static void reportSwitchState(String switch_name, String switch_status) {
        if (!isTablet()) {
            return;
        }
        // The switch reports use SwitchName and SwitchStatus codes but add no document attributes.
        Map<String, String> map = new HashMap<>();
        map.put("switch_name", switch_name);
        map.put("switch_status", switch_status);
        EventTracker.getInstance().reportSingleEvent("A526|10002", System.currentTimeMillis(), 0, map);
    }

    public static String switchStatusName(boolean isOpen) {
        // OPEN is "0" and CLOSE is "1", so true gives "0" and false gives "1".
        return isOpen ? SwitchStatus.OPEN.getName() : SwitchStatus.CLOSE.getName();
    }

    /**
     * @param but_name    按钮名称
     * @param doc_type    跳转文件类型
     * @param pos         分段点击位置
     * @param jump_dif    跳转方式
     * @param file_suffix 文件后缀
     */
    public static void reportDocJump(String but_name, String doc_type, String pos, String jump_dif, String file_suffix) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        // but_name is always put, while the four optional keys below are skipped when null. A call
        // with only a button name sends a one-key map.
        map.put("but_name", but_name);
        if (doc_type != null) {
            // Appending "" leaves the string unchanged because doc_type is already known to be
            // non-null here.
            map.put("doc_type", doc_type + "");
        }
        if (pos != null) {
            map.put("pos", pos);
        }
        if (jump_dif != null) {
            map.put("jump_dif", jump_dif);
        }
        if (file_suffix != null) {
            map.put("file_suffix", file_suffix);
        }
        EventTracker.getInstance().reportTraceEvent("A526|1|3|10", null, map);
    }

    /**
     * feature_set FeatureSet
     * doc_type 文档类型
     */
    public static void reportFeatureSet(String feature_set, String doc_type) {
        if (!isTablet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("feature_set", feature_set);
        map.put("doc_type", doc_type);
        EventTracker.getInstance().reportTraceEvent("A526|1|4|10", null, map);
    }

    /**
     * doc_type 文件类型
     * num 数量
     */
    public static void reportDocNumSix(String doc_type, String wu_num) {
        if (!isTablet()) {
            return;
        }
        // The parameter wu_num is stored under the key num.
        Map<String, String> map = new HashMap<>();
        map.put("doc_type", doc_type);
        map.put("num", wu_num);
        EventTracker.getInstance().reportTraceEvent("A526|6|6|10", null, map);
    }

    /**
     * @param doc_num 文档数量
     */
    public static void reportDocNumber(String doc_num) {
        HashMap<String, String> map = new HashMap<>();
        // This report checks no device type. It adds the open-document attributes to the document
        // count.
        map.put("doc_num", doc_num);
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportTraceEvent("A526|24|1|7", null, map);
    }

    public static void reportOptionStat(String option) {
        // The option string is sent as given, with the open-document attributes and the current
        // time.
        HashMap<String, String> map = new HashMap<>();
        map.put("option", option);
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportSingleEvent("A526|10007", System.currentTimeMillis(), 0, map);
    }

    public static void reportDocCollapse() {
        if (!isTablet()) {
            return;
        }
        EventTracker.getInstance().reportTraceEvent("A526|1|5|7", null, null);
    }

    /**
     * @param doc_type DocType文档类型
     */
    public static void reportDocTypeOpen(String doc_type) {
        if (!isTablet()) {
            return;
        }
        // Callers are expected to pass a DocType code, such as the result of docTypeOf or
        // currentDocType.
        Map<String, String> map = new HashMap<>();
        map.put("doc_type", doc_type);
        EventTracker.getInstance().reportTraceEvent("A526|1|6|7", null, map);
    }

    /**
     * @param path 文档路径
     */
    public static void reportDocFromPath(String path) {
        HashMap<String, String> map = new HashMap<>();
        // The attributes come from the given path, not from the open file. If the path is empty or
        // the file does not exist, an empty map is sent.
        fillFileInfo(map, path);
        EventTracker.getInstance().reportSingleEvent("A526|10018", System.currentTimeMillis(), 0, map);
    }

    /**
     * 打开文档接收来源
     *
     * @param from 文件打开来源类型
     */
    public static void reportDocFromSource(String from, String path) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", from);
        // doc_suffix is the text after the last dot. For example, "/sdcard/a/report.docx" gives
        // "docx". A path with no dot adds no key.
        if (!TextUtils.isEmpty(path) && path.lastIndexOf(".") != -1) {
            map.put("doc_suffix", path.substring(path.lastIndexOf(".") + 1));
        }
        // If the file exists, fillFileInfo writes doc_suffix again from getFileSuffix of the
        // absolute path, so the value above lasts only when the file is missing.
        fillFileInfo(map, path);
        EventTracker.getInstance().reportSingleEvent("A526|10001", System.currentTimeMillis(), 0, map);
    }

    /**
     * 延迟 2 秒上报文档信息
     *
     * @param docPath 文档路径
     */
    public static void reportDocDelayed(final String docPath) {
        // Handler() with no arguments binds to the calling thread's Looper, so this must be called
        // on a thread that has one. The code runs on that thread 2000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> map = new HashMap<>();
                // The file is checked when the delayed code runs, not when this method is called.
                // If the file is deleted during the two seconds, an empty map is sent.
                fillFileInfo(map, docPath);
                EventTracker.getInstance().reportSingleEvent("A526|10006", System.currentTimeMillis(), 0, map);
            }
        }, 2000L);
    }

    /**
     * time 时长
     */
    public static void reportDocTime(String time, String filePath) {
        HashMap<String, String> map = new HashMap<>();
        // doc_suffix starts as "" so that the key is always present. doc_size is added only when
        // the file exists.
        map.put("doc_suffix", "");
        map.put("time", time);
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                // This length is not capped, unlike the one in fillOpenDocInfo and fillFileInfo.
                map.put("doc_size", file.length() + "");
                map.put("doc_suffix", getFileSuffix(filePath));
            }
        }
        EventTracker.getInstance().reportSingleEvent("A526|10003", System.currentTimeMillis(), 0, map);
    }

    public static void reportDocEventOne(String filePath, String fileType) {
        //page属性
        Map<String, String> pageAttr = new HashMap<>();
        // doc_evr is null here until loadVersionCode has set versionCode.
        pageAttr.put("doc_evr", versionCode);
        // doc_size defaults to "", but doc_suffix is left out when the file is missing.
        // reportDocEventTwo puts "" for both keys.
        pageAttr.put("doc_size", "");
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                pageAttr.put("doc_size", file.length() + "");
                pageAttr.put("doc_suffix", getFileSuffix(filePath));
            }
        }
        EventTracker.getInstance().reportTraceEvent("A526|21|1|10", null, pageAttr);
    }

    public static void reportDocEventTwo(String filePath, String fileType) {
        //page属性
        Map<String, String> pageAttr = new HashMap<>();
        pageAttr.put("doc_evr", versionCode);
        // Both keys are given "" defaults, so this event always has doc_evr, doc_suffix and
        // doc_size, whether or not the file exists.
        pageAttr.put("doc_suffix", "");
        pageAttr.put("doc_size", "");
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                pageAttr.put("doc_size", file.length() + "");
                pageAttr.put("doc_suffix", getFileSuffix(filePath));
            }
        }
        EventTracker.getInstance().reportTraceEvent("A526|21|2|3442", null, pageAttr);
    }

    /**
     * err_type 错误类型
     */
    public static void reportDocError(String errType, String filePath, String fileType) {
        //page属性
        Map<String, String> pageAttr = new HashMap<>();
        // The error type is put first and is never overwritten, because only doc_size and
        // doc_suffix change below.
        pageAttr.put("err_type", errType);
        pageAttr.put("doc_evr", versionCode);
        pageAttr.put("doc_size", "");
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                pageAttr.put("doc_size", file.length() + "");
                pageAttr.put("doc_suffix", getFileSuffix(filePath));
            }
        }
        EventTracker.getInstance().reportTraceEvent("A526|20|1|7", null, pageAttr);
    }

    /**
     * doc_type 文档类型
     * p_type
     * function 功能
     */
    public static void reportDocFunctionUse(String doc_type, String p_type, String function) {
        //page属性
        HashMap<String, String> pageAttr = new HashMap<>();
        // The page attributes are put before fillOpenDocInfo, which adds only its own three keys,
        // so none of these values are replaced.
        pageAttr.put("doc_type", doc_type);
        pageAttr.put("p_type", p_type);
        pageAttr.put("function", function);
        fillOpenDocInfo(pageAttr);
        EventTracker.getInstance().reportTraceEvent("A526|27|2|10", null, pageAttr);
    }

    /**
     * doc_type 文档类型
     * p_type
     */
    public static void reportDocPTypeOpen(String doc_type, String p_type) {
        HashMap<String, String> map = new HashMap<>();
        // This is the same as reportDocFunctionUse without function, sent under its own event id.
        map.put("doc_type", doc_type);
        map.put("p_type", p_type);
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportTraceEvent("A526|27|1|7", null, map);
    }

    public static void fillOpenDocInfo(HashMap<String, String> pageAttr) {
        File file = null;
        // The path comes from the application instance's getOpenFilePath(). A null instance or a
        // null path leaves file null, and the method then adds nothing.
        if (YozoApplication.getInstance() != null && YozoApplication.getInstance().getOpenFilePath() != null) {
            file = new File(YozoApplication.getInstance().getOpenFilePath());
        }
        // A missing file adds no keys at all, so callers that rely only on this method can send an
        // empty map.
        if (file != null && file.exists()) {
            pageAttr.put("doc_suffix", getFileSuffix(file.getAbsolutePath()));
            long fileLength = file.length();
            // The size is capped at 999999999999999 bytes (15 nines). A 2000000000000000-byte
            // length would be sent as that cap, while any normal file size passes through
            // unchanged.
            fileLength = fileLength > 999999999999999L ? 999999999999999L : fileLength;
            pageAttr.put("doc_size", fileLength + "");
            // doc_id joins the device id with the MD5 of the absolute path, so the same file on
            // the same device always gives the same id. The first call may write the device id to
            // shared preferences.
            pageAttr.put("doc_id", getDeviceId() + Md5Util.md5(file.getAbsolutePath()));
        }
    }

    public static void fillFileInfo(HashMap<String, String> pageAttr, String path) {
        // TextUtils.isEmpty treats both null and "" as empty, so neither one touches the map.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                pageAttr.put("doc_suffix", getFileSuffix(file.getAbsolutePath()));
                long fileLength = file.length();
                fileLength = fileLength > 999999999999999L ? 999999999999999L : fileLength;
                pageAttr.put("doc_size", fileLength + "");
                pageAttr.put("doc_id", getDeviceId() + Md5Util.md5(file.getAbsolutePath()));
            }
        }
    }

    public static void reportFontStat(String rep_name, String fontName) {
        if (!isTablet()) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("rep_name", rep_name);
        map.put("font_name", fontName);
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportSingleEvent("A526|10011", System.currentTimeMillis(), 0, map);
    }

    public static void reportPrintStat() {
        if (!isTablet()) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportSingleEvent("A526|10014", System.currentTimeMillis(), 0, map);
    }

    /**
     * The reports from here to reportNamed are called by the screens, but their event ids are
     * not in this helper: each is sent as a trace event named after the report, carrying its
     * values and the open document's info.
     */
    public static HashMap<String, String> createFileNameEvent(String fileName) {
        // This only builds the map and does not send it. The result is meant for reportEvent.
        // "q3.final.xlsx" gives file_suffix "xlsx", and a null name gives "".
        HashMap<String, String> map = new HashMap<>();
        map.put("file_name", fileName);
        map.put("file_suffix", getFileSuffix(fileName));
        return map;
    }

    public static void reportEvent(HashMap<String, String> event) {
        // The map goes to the HashMap overload of reportNamed, which copies it, so the caller's
        // map is never modified.
        reportNamed("reportEvent", event);
    }

    public static void reportBottomFunction(String docType, String function) {
        // The Java method name is used as the trace event id, so renaming the string changes the
        // event that is reported.
        reportNamed("reportBottomFunction", "doc_type", docType, "function", function);
    }

    public static void reportButtonClick(String butName, String page, String docStat, String value, String extra) {
        // There are five key/value pairs, and each value is sent even when it is null, because the
        // pair loop does not filter nulls.
        reportNamed("reportButtonClick", "but_name", butName, "page", page, "doc_stat", docStat, "value", value, "extra", extra);
    }

    public static void reportCloseButton() {
        reportNamed("reportCloseButton");
    }

    public static void reportContentFileSettingShow(String fileSuffix) {
        reportNamed("reportContentFileSettingShow", "file_suffix", fileSuffix);
    }

    public static void reportDocFunctionThree(String docType, String function) {
        reportNamed("reportDocFunctionThree", "doc_type", docType, "function", function);
    }

    public static void reportDocSizeEvent(String filePath, String fileType) {
        // A null path sends file_size as null. Otherwise File.length() is used, which is 0 for a
        // file that does not exist, so a bad path gives "0".
        reportNamed("reportDocSizeEvent", "file_size", filePath == null ? null : String.valueOf(new File(filePath).length()),
                "file_type", fileType);
    }

    public static void reportDocStatButton(String docStat, String butName) {
        reportNamed("reportDocStatButton", "doc_stat", docStat, "but_name", butName);
    }

    public static void reportDocStatEvent(String docStat) {
        reportNamed("reportDocStatEvent", "doc_stat", docStat);
    }

    public static void reportDocStatOne() {
        reportNamed("reportDocStatOne");
    }

    public static void reportDocStatStat(String docStatus) {
        reportNamed("reportDocStatStat", "doc_stat", docStatus);
    }

    public static void reportDocTwo() {
        reportNamed("reportDocTwo");
    }

    public static void reportDocTypeSeven(String docType) {
        reportNamed("reportDocTypeSeven", "doc_type", docType);
    }

    public static void reportDocTypeVisit(String docType, String pageName) {
        reportNamed("reportDocTypeVisit", "doc_type", docType, "p_type", pageName);
    }

    public static void reportDocumentStatus(String status) {
        reportNamed("reportDocumentStatus", "doc_stat", status);
    }

    public static void reportEditButtonTap(String butName) {
        reportNamed("reportEditButtonTap", "but_name", butName);
    }

    public static void reportEnterEditMode(int mode) {
        // The int is sent as its decimal string, so a mode of 3 becomes "3".
        reportNamed("reportEnterEditMode", "mode", String.valueOf(mode));
    }

    public static void reportEnterReadMode(String fileSuffix, String mode) {
        reportNamed("reportEnterReadMode", "file_suffix", fileSuffix, "mode", mode);
    }

    public static void reportExit(String filePath, String extra) {
        // getFileSuffix(null) returns "", so a null path still sends file_suffix as an empty
        // string.
        reportNamed("reportExit", "file_suffix", getFileSuffix(filePath), "extra", extra);
    }

    public static void reportFileChosen(String from, String path, String type) {
        // The path is reduced to its suffix, so the full path is never sent. "a/b.pdf" gives
        // "pdf".
        reportNamed("reportFileChosen", "from", from, "file_suffix", getFileSuffix(path), "type", type);
    }

    public static void reportFitScale(String scale) {
        reportNamed("reportFitScale", "zoom_prop", scale);
    }

    public static void reportFontButtonClick(String butName) {
        reportNamed("reportFontButtonClick", "but_name", butName);
    }

    public static void reportFontDownloaded() {
        reportNamed("reportFontDownloaded");
    }

    public static void reportFontPrompt(String fontName) {
        reportNamed("reportFontPrompt", "font_name", fontName);
    }

    public static void reportFunctionEight(String function) {
        reportNamed("reportFunctionEight", "function", function);
    }

    public static void reportLineSpace(String docType, String value) {
        // reportLineSpace and reportLineSpacing send the same keys and differ only in the event
        // name string.
        reportNamed("reportLineSpace", "doc_type", docType, "line_space", value);
    }

    public static void reportLineSpacing(String docType, String value) {
        reportNamed("reportLineSpacing", "doc_type", docType, "line_space", value);
    }

    public static void reportOpenCompleted(String docType, String filePath) {
        reportNamed("reportOpenCompleted", "doc_type", docType, "file_suffix", getFileSuffix(filePath));
    }

    public static void reportOpenSourceClick() {
        reportNamed("reportOpenSourceClick");
    }

    public static void reportOpenSourceShow() {
        reportNamed("reportOpenSourceShow");
    }

    public static void reportPlayClick() {
        reportNamed("reportPlayClick");
    }

    public static void reportPresentEnd(String fileSuffix) {
        reportNamed("reportPresentEnd", "file_suffix", fileSuffix);
    }

    public static void reportPrintButton(String butName) {
        reportNamed("reportPrintButton", "but_name", butName);
    }

    public static void reportResume(String filePath) {
        reportNamed("reportResume", "file_suffix", getFileSuffix(filePath));
    }

    public static void reportSevenOne(String butName) {
        reportNamed("reportSevenOne", "but_name", butName);
    }

    public static void reportSevenTwo(String butName) {
        reportNamed("reportSevenTwo", "but_name", butName);
    }

    public static void reportSevenThree(String butName) {
        reportNamed("reportSevenThree", "but_name", butName);
    }

    public static void reportSevenFour(String butName) {
        reportNamed("reportSevenFour", "but_name", butName);
    }

    public static void reportSevenFive(String butName) {
        reportNamed("reportSevenFive", "but_name", butName);
    }

    public static void reportSevenSix() {
        reportNamed("reportSevenSix");
    }

    public static void reportSevenSeven(String butName) {
        reportNamed("reportSevenSeven", "but_name", butName);
    }

    public static void reportSevenNine() {
        reportNamed("reportSevenNine");
    }

    public static void reportSevenTen(String butName) {
        reportNamed("reportSevenTen", "but_name", butName);
    }

    public static void reportShapeOption(String docType, String function) {
        reportNamed("reportShapeOption", "doc_type", docType, "function", function);
    }

    public static void reportStop(String filePath, String extra) {
        reportNamed("reportStop", "file_suffix", getFileSuffix(filePath), "extra", extra);
    }

    public static void reportTaskCount(String count) {
        // The count goes under task_num as given, with no numeric check.
        reportNamed("reportTaskCount", "task_num", count);
    }

    private static void reportNamed(String event, String... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        // Arguments are read as key, value pairs. With ("a","1","b"), the loop puts a=1, then
        // stops because 3 < 3 is false, so a trailing key with no value is dropped.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        reportNamed(event, map);
    }

    private static void reportNamed(String event, HashMap<String, String> values) {
        // A null map becomes an empty one. Otherwise the copy keeps fillOpenDocInfo from adding
        // keys to the caller's map.
        HashMap<String, String> map = values == null ? new HashMap<>() : new HashMap<>(values);
        // This runs after the caller's values are in the map, so if a file is open, its
        // doc_suffix, doc_size and doc_id replace any keys of the same name that the caller
        // passed.
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportTraceEvent(event, null, map);
    }

    /**
     * These are button codes for the font prompt: DOWNLOAD_REPLACE is "1" and CANCEL is "2".
     * getName returns the code that is sent.
     */
    public enum FontBtn {
        DOWNLOAD_REPLACE("1"),
        CANCEL("2");

        private String name;

        FontBtn(String str) {
            name = str;
        }

        public String getName() {
            return name;
        }
    }

    public static String currentDocType() {
        // With no MainApp instance this returns "" instead of a DocType code, so callers can get
        // an empty string.
        if (MainApp.getInstance() != null) {
            try {
                // App type 0 gives "2" (SS), 1 gives "1" (WP), 2 gives "3" (PG), and any other
                // value gives "8" (OTHER).
                int type = MainApp.getInstance().getAppType();
                return getDocType(type).getType();
            } catch (Exception e) {
                e.printStackTrace();
                // If reading the app type throws, the OTHER code "8" is returned instead of the
                // exception.
                return DocType.OTHER.getType();
            }
        } else {
            return "";
        }

    }

    public static String docTypeOf(String fileName) {
        // The name must not be null, because getDocType calls endsWith on it directly.
        return getDocType(fileName).getType();
    }

    private static DocType getDocType(String fileName) {
        DocType type1;
        // The checks are endsWith tests with no dot required and are case-sensitive. "a.docx"
        // gives WP, "A.DOCX" gives OTHER, and "memo.hdoc" also gives WP because it ends with
        // "doc".
        if (fileName.endsWith("doc")
                || fileName.endsWith("docx")) {
            type1 = DocType.WP;
        } else if (fileName.endsWith("xls")
                || fileName.endsWith("xlsx")) {
            type1 = DocType.SS;
        } else if (fileName.endsWith("ppt")
                || fileName.endsWith("pptx")) {
            type1 = DocType.PG;
        } else if (fileName.endsWith("pdf")) {
            type1 = DocType.PDF;
        } else {
            type1 = DocType.OTHER;
        }
        return type1;
    }

    private static DocType getDocType(int type) {
        DocType type1;
        // This uses the same index order as reportDocTypeOfIndex, except that unknown values
        // become OTHER ("8") here and "4" there.
        switch (type) {
            case 0:
                type1 = DocType.SS;
                break;
            case 1:
                type1 = DocType.WP;
                break;
            case 2:
                type1 = DocType.PG;
                break;
            default:
                type1 = DocType.OTHER;
                break;
        }
        return type1;
    }


    public static void reportBtNameNine(String btName) {
        // This report checks no device type. bt_name is sent along with the open-document
        // attributes.
        HashMap<String, String> map = new HashMap<>();
        map.put("bt_name", btName);
        fillOpenDocInfo(map);
        EventTracker.getInstance().reportTraceEvent("A526|22|9|10", null, map);
    }

    public static String playPenColorName(int resId) {
        // The argument is compared with color values resolved from resources, and the first match
        // wins. MainApp.getInstance() must be non-null here, because it is called without the null
        // check used in currentDocType.
        if (resId == MainApp.getInstance().getResources().getColor(R.color.yozo_ui_pg_play_laser_color1)) {
            return PPTPlayPenColor.RED.getName();
        } else if (resId == MainApp.getInstance().getResources().getColor(R.color.yozo_ui_pg_play_laser_color2)) {
            return PPTPlayPenColor.BLUE.getName();
        } else if (resId == MainApp.getInstance().getResources().getColor(R.color.yozo_ui_pg_play_laser_color3)) {
            return PPTPlayPenColor.YELLOW.getName();
        } else if (resId == MainApp.getInstance().getResources().getColor(R.color._black)) {
            return PPTPlayPenColor.BLACK.getName();
        }
        // "未知" is the value that reportBrushType filters out, so an unmatched color is not
        // reported.
        return "未知";
    }


    /**
     * These are the codes for reportDocCheck's is_check: NO is "0" and YES is "1".
     */
    public enum IsNotAsk {
        NO("0"),
        YES("1");

        private String name;

        IsNotAsk(String str) {
            name = str;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * These are the choices on the PDF save prompt, coded "1" to "3" and returned by getName.
     */
    public enum PdfSaveBtn {
        SAVE("1"),
        NOT("2"),
        CANCLE("3");

        private String name;

        PdfSaveBtn(String str) {
            name = str;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * These are button codes for the auto-save prompt. OpenAndSave and OnlyOpen share codes "1"
     * and "2" with AutoSaveOption.
     */
    public enum AutoSaveButName {
        OpenAndSave("1"),
        OnlyOpen("2"),
        Back("3");

        private String name;

        AutoSaveButName(String str) {
            name = str;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * 按钮枚举
     */
    public enum BtnName {
        /**
         * Most codes are plain integers, but the two configuration-change entries use "12-1" and
         * "12-2", so receivers cannot treat these codes as numbers.
         */
        EDIT("1"),
        MORE("2"),
        EXPORT_PDF("3"),
        PRINT("4"),
        PUSH("5"),
        SHARE("6"),
        SEARCH("7"),
        THUMBNAIL("8"),
        OPEN_OTHER("9"),
        SETTING("10"),
        JUMP_THUMBNAIL("11"),
        CONFIGURATIONCHANGED("12-1"),
        CLOSECONFIGURATIONCHANGED("12-2"),
        RESIZE("13"),
        PDFPLAY("14"),
        WPFITSCREEN("15");
        private String name;

        BtnName(String str) {
            name = str;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * These document state codes are sent under doc_stat: Preview is "1" and Edit is "2".
     */
    public enum DocStat {
        Preview("1"),
        Edit("2");

        private String name;

        DocStat(String str) {
            name = str;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Yes is "1" and No is "0", the same mapping reportInputStatus uses for is_input.
     */
    public enum BooleanAsk {
        Yes("1"),
        No("0");

        private String name;

        BooleanAsk(String str) {
            name = str;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * HAVA is "0" and NO is "1", the reverse of BooleanAsk.
     */
    public enum IfInput {
        HAVA("0"),
        NO("1");

        private String name;

        IfInput(String str) {
            name = str;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * These are codes "1" to "10" for selection actions, sent under feature_set by
     * reportFeatureSet.
     */
    public enum FeatureSet {
        COPY("1"),
        EDIT("2"),
        SAVE_IMG("3"),
        HIGHLIGHT("4"),
        CANCEL_HIGHLIGHT("5"),
        PEN_MARK("6"),
        UNDERLINE("7"),
        CANCEL_UNDERLINE("8"),
        STRIKEOUT("9"),
        CANCEL_STRIKEOUT("10");

        private String name;

        FeatureSet(String str) {
            name = str;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * switchStatusName maps a true flag to OPEN ("0") and a false flag to CLOSE ("1").
     */
    public enum SwitchStatus {
        OPEN("0"),
        CLOSE("1");

        private String name;

        SwitchStatus(String str) {
            name = str;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The third option, AskEverytime, has code "3", where AutoSaveButName has Back.
     */
    public enum AutoSaveOption {
        OpenAndSave("1"),
        OnlyOpen("2"),
        AskEverytime("3");

        private String name;

        AutoSaveOption(String str) {
            name = str;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * These are codes for the switches reported by reportSwitchState under switch_name.
     */
    public enum SwitchName {
        FITPHONE("1"),
        REVISE("2"),
        MARK("3");

        private String name;

        SwitchName(String str) {
            name = str;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Codes run from "1" to "8". Neither getDocType overload returns TXT, PG_PLAYING or
     * PDF_PLAYING, so those codes only appear when callers pick them directly.
     */
    public enum DocType {
        WP("1"),
        SS("2"),
        PG("3"),
        PDF("4"),
        TXT("5"),
        PG_PLAYING("6"),
        PDF_PLAYING("7"),
        OTHER("8");

        private String type;

        DocType(String str) {
            type = str;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * playPenColorName can return RED, BLUE, YELLOW and BLACK, but never LASER.
     */
    public enum PPTPlayPenColor {
        LASER("1"),
        RED("2"),
        YELLOW("3"),
        BLUE("4"),
        BLACK("5");

        private String name;

        PPTPlayPenColor(String str) {
            name = str;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * These are the choices on the task-list close prompt, coded "1" to "3".
     */
    public enum TaskListClosePopClick {
        SAVE("1"),
        NOTSAVE("2"),
        CANCLE("3");

        private String name;

        TaskListClosePopClick(String str) {
            name = str;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * These are save status codes "1" to "3", returned as strings by getName.
     */
    public enum DocumentStatus {
        SavePulic("1"),
        SavePrivate("2"),
        Saved("3");

        private String name;

        DocumentStatus(String str) {
            name = str;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * These are button codes "1" to "4" for the spreadsheet card.
     */
    public enum SSCardBtnName {
        Help("1"),
        Close("2"),
        Edit("3"),
        Location("4");

        private String name;

        SSCardBtnName(String str) {
            name = str;
        }

        public String getName() {

            return name;
        }
    }


    public static String playPenColorLabel(int resId) {
        // This uses the resources of the OfficeBaseApplication instance rather than MainApp, and
        // it returns readable labels instead of codes. It also checks a fourth laser color that
        // playPenColorName does not, and it compares with R.color.black rather than
        // R.color._black.
        Resources resources = OfficeBaseApplication.getInstance().getResources();
        if (resId == resources.getColor(R.color.yozo_ui_pg_play_laser_color1)) {
            return "红色";
        } else if (resId == resources.getColor(R.color.yozo_ui_pg_play_laser_color2)) {
            return "蓝色";
        } else if (resId == resources.getColor(R.color.yozo_ui_pg_play_laser_color3)) {
            return "橙色";
        } else if (resId == resources.getColor(R.color.black)) {
            return "黑色";
        } else if (resId == resources.getColor(R.color.yozo_ui_pg_play_laser_color4)) {
            return "绿色";
        }
        return "未知";
    }


    public static String getFileSuffix(String path) {
        if (path == null) {
            return "";
        }
        // split drops trailing empty strings, so "a.b.docx" gives "docx", "a." gives "" and
        // "README" gives "". The last dot anywhere in the string is used, including a dot inside a
        // directory name.
        String[] pointArray = path.split("\\.");
        if (pointArray.length > 1) {
            return pointArray[pointArray.length - 1];
        } else {
            return "";
        }
    }

    public static String getDeviceId() {
        // The id is computed once and then cached in shared preferences under deviceId, so later
        // calls return the stored value.
        String deviceId = SharedPreferencesUtil.getInstance(OfficeBaseApplication.getInstance()).getSP("deviceId");
        if (TextUtils.isEmpty(deviceId)) {
            // The leading "" makes the + operator join the Build fields as strings. The MD5 of
            // that text is the same on every run on one device build.
            String add = "" + Build.BOARD + Build.BRAND + Build.DEVICE + Build.DISPLAY + Build.HOST + Build.ID +
                    Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.TAGS + Build.TYPE + Build.USER;
            deviceId = Md5Util.md5(add);
            // Storing the id makes doc_id stable across launches, even if any Build field later
            // changes.
            SharedPreferencesUtil.getInstance(OfficeBaseApplication.getInstance()).putSP("deviceId", deviceId);
        }
        return deviceId;
    }

    public static String loadVersionCode(Context mContext) {
        PackageManager pm = mContext.getPackageManager();
        try {
            // Flags 0 asks for basic package info, and the int versionCode is turned into a
            // decimal string, so 42 becomes "42".
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = Integer.toString(pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure versionCode keeps its previous value and is returned as is, which is null
            // if no earlier call succeeded.
            e.printStackTrace();
        }
        return versionCode;
    }

    public static void reportDocSuffixStat(String value) {
        HashMap<String, String> map = new HashMap<>();
        // A null value leaves out doc_suffix, so an empty map is sent. This report checks no
        // device type and adds no open-document info.
        if (value != null) {
            map.put("doc_suffix", value);
        }
        EventTracker.getInstance().reportSingleEvent("A526|10008", System.currentTimeMillis(), 0, map);
    }

}
