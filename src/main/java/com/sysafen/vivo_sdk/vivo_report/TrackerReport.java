/*
 * Static helpers that set up the event tracker and send analytics events. initTracker configures
 * TrackerConfig. Each report method then returns without doing anything unless isTargetDeviceType
 * holds. Otherwise it builds a HashMap of string parameters and passes it, with a fixed event id
 * and a null second argument, to the EventTracker singleton.
 */
package com.sysafen.vivo_sdk.vivo_report;

import android.app.Application;
import android.text.TextUtils;

import com.vivo.vcode.TrackerConfig;
import com.syrotro.architecture.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class TrackerReport {


    /**
     * 初始化
     */
    public static void initTracker(Application app, boolean isDebug) {
        // This path only ever switches tracking on, and it does so before init runs. When the
        // check fails, no enable call is made at all.
        if (AppTypeChecker.isTrackerAllowed(app)) {
            TrackerConfig.setTrackerEnable(true);
        }

        TrackerConfig.init(app, isDebug);
    }

    /**
     * 是否满足上报的设备条件（设备类型为3）
     * @return true为是上报设备
     */
    public static boolean isTargetDeviceType(){
        // Every report method below checks this first. On any other device type the event is
        // silently dropped, with no error.
        return DeviceInfo.getCurrentDeviceType() == 3;
    }

    /**
     * 快捷入口上报
     * @param shortcutType 快捷入口类型
     */
    public static void reportShortcut(String shortcutType) {
        if (isTargetDeviceType()) {
            // A null argument is stored as a null map value, because HashMap accepts null values.
            // Only reportBrushUsage filters an argument.
            Map<String, String> params = new HashMap<String, String>();
            params.put("Shortcut_type", shortcutType);
            EventTracker.getInstance().reportTraceEvent("A526|16|1|3353", null, params);
        }
    }

    /**
     * 点击事件上报
     * @param butName 按钮名称
     * @param docType 文档类型
     */
    public static void reportButtonClick(String butName, String docType) {
        if (isTargetDeviceType()) {
            Map<String, String> params = new HashMap<String, String>();
            // Same key as reportReviewState, reportInsertDrag, reportBrushUsage and reportDocType,
            // so the doc_type values should be kept consistent across them.
            params.put("but_name", butName);
            params.put("doc_type", docType);

            EventTracker.getInstance().reportTraceEvent("A526|6|2|10", null, params);
        }
    }

    /**
     * 点击事件上报
     * @param butName 按钮名称
     */
    public static void reportButtonOnly(String butName) {
        if (isTargetDeviceType()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("but_name", butName);

            // A different event id from reportButtonClick, so a button click reported with or
            // without a document type lands under separate events.
            EventTracker.getInstance().reportTraceEvent("A526|9|1|10", null, params);
        }
    }


    /**
     * 审阅状态上报
     * @param docType 文档类型
     * @param ifCom 是否允许批注
     * @param ifRevise 是否允许修订
     * @param ifRemarks 是否允许备注
     */
    public static void reportReviewState(String docType, String ifCom, String ifRevise, String ifRemarks) {
        // The three flags are passed through as strings exactly as given. No boolean conversion
        // happens here.
        if (isTargetDeviceType()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("doc_type", docType);
            params.put("if_com", ifCom);
            params.put("if_revise", ifRevise);
            params.put("if_remarks", ifRemarks);

            EventTracker.getInstance().reportTraceEvent("A526|6|1|7", null, params);
        }
    }

    /**
     * 文档编辑页，插入与拖拽内容上报
     * @param docType 文档类型
     * @param insertContent 插入内容
     * @param dragContent 拖拽内容
     */
    public static void reportInsertDrag(String docType, String insertContent, String dragContent) {
        if (isTargetDeviceType()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("doc_type", docType);
            params.put("insert_content", insertContent);
            params.put("drag_content", dragContent);

            EventTracker.getInstance().reportTraceEvent("A526|12|1|180", null, params);
        }
    }

    /**
     * 文档编辑页，画笔被使用
     * @param brushName 画笔名称
     * @param docType 文档类型
     * @param colour 颜色，为空时不上报
     */
    public static void reportBrushUsage(String brushName, String docType, String colour) {
        if (isTargetDeviceType()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("brush_name", brushName);
            params.put("doc_type", docType);
            // The colour key is left out entirely when the argument is null or "". Any other event
            // sends every key, even if its value is null.
            if (!TextUtils.isEmpty(colour)) {
                params.put("colour", colour);
            }

            EventTracker.getInstance().reportTraceEvent("A526|18|1|3353", null, params);
        }
    }

    /**
     * 文档类型上报
     * @param docType 文档类型
     */
    public static void reportDocType(String docType){
        if (isTargetDeviceType()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("doc_type", docType);

            EventTracker.getInstance().reportTraceEvent("A526|19|1|10", null, params);
        }
    }
}
