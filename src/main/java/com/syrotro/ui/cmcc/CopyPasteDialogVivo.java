/*
 * Builds and places one shared context-menu popup for cell selections, row and column ranges,
 * text, shapes, pictures, charts, slides and outline items. Each init method clears the two item
 * lists, picks one or two array resources from the selection, clipboard and app state, and passes
 * them to setArrayData. setArrayData fills the lists as icon and label pairs and rebuilds the
 * adapters of the two horizontal lists, using a two-row or one-row layout depending on fold state,
 * window mode and rotation. A show method then sizes the lists with setDialogWidth, measures the
 * popup, clamps its position to the visible window and calls showAtLocation. Taps go to the stats
 * helper and then to the two registered listeners, and dismissal is passed to every listener added
 * through addOnDismissListener.
 */
package com.syrotro.ui.cmcc;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.NightModeHelper;

import app.editor.ShapeObject;
import app.table.model.Table;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.report.ReportHelper;
import com.syrotro.office.base.R;
import com.syrotro.utils.WidgetUtil;

import emo.chart.control.ChartControl;
import emo.chart.model.ApplicationChart;
import emo.commonkit.ShapeHelper;
import emo.commonobj.Picture;
import emo.doors.BasicRange;
import emo.graphics.function.GraphicsMediator;
import emo.interfacekit.table.TableBorderHelper;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.pg.ptext.PUtilities;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextActionMenu;
import emo.ss.ctrl.SheetView;
import emo.ss.model.copy.CopyHelper;
import emo.ss.model.copy.CopyHelper2;

import emo.utils.UiUtil;
import emo.wp.control.EWord;
import emo.wp.control.WPEditActions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A PopupWindow whose content view holds two horizontal lists separated by a divider. In the
 * one-row fill, every item goes into the first list and the second list and divider are hidden.
 * The constructor is private, so instances come only from getCreateInstance.
 */
public class CopyPasteDialogVivo extends PopupWindow {

    public static final int LEFT = 1, CENTER = 2, RIGHT = 3, LEFT_ARROW = 4, NORMAL = 5;

    //按钮容器的高度 BUTTON_HEIGH
    private int BT_HEIGHT = MainApp.getInstance().getResources().getDimensionPixelSize(R.dimen.yozo_ui_pop_menu_button_height_phone);

    /**
     * First-row items. The same list object backs every first-row adapter ever built, so clearing
     * or filling it changes what the bound adapter shows once that adapter is notified.
     */
    private List<CopyPasteItemData> datas = new ArrayList<>();
    /**
     * Second-row items, filled only by setPotrailData. After clearDatas and a one-row fill this
     * list stays empty.
     */
    private List<CopyPasteItemData> datas2 = new ArrayList<>();
    /**
     * Replaced on every setArrayData call. The instance built in initView is used only until the
     * first data load.
     */
    private CopyPasteAdapter adapter;
    private CopyPasteAdapter adapter2;

    private RecyclerView recyclerView1;
    private RecyclerView recyclerView2;

    private LinearLayout ll_recycler;
    private View line;
    private View contentView;
    //记录dialog的width，初始化不赋值
    int margin = 0;
    /**
     * Last measured popup width in pixels: the measured first-list width plus a 46dp margin. It
     * stays 0 until getDialogWidth, get_w or a show path measures, and removeAll sets it back to
     * 0. While it is 0, show() does not shift x left.
     */
    private int dialogWidth;

    /**
     * The Context this instance was built with. getCreateInstance compares it with equals to
     * decide whether to rebuild, and dispose clears it.
     */
    private Context iContext;

    /**
     * Pixel amount that show() subtracts from y, which lifts the popup above the given point.
     */
    private static final int yGap = 70;

    /**
     * Read by callers through isIsneedshow. AdjustPosition sets it when the anchor moves out from
     * under the popup, and closeCopyPasteInstance clears it.
     */
    private boolean isneedshow;

    /**
     * Menu kind set through setType. initDataTextTable compares it with MODE_NORMAL and with the
     * values 7 to 12.
     */
    private int type;

    /**
     * Created lazily on the first show while the app type is 1, then reused for later shows.
     */
    private AdjustPosition adjustPosition;

    /**
     * The single shared popup handed out by getCreateInstance.
     */
    private static CopyPasteDialogVivo instance;

    /**
     * Returns the shared popup. A new one is built when none exists or when the given context is
     * not equal to the one the current popup was built with. The previous popup is not dismissed
     * here, so if it is still showing it stays on screen.
     */
    public static CopyPasteDialogVivo getCreateInstance(Context context) {
        if (instance == null || !context.equals(instance.iContext)) {
            instance = new CopyPasteDialogVivo(context);
        }
        return instance;
    }

    /**
     * Hides the shared popup if it is showing and resets its need-show and hyperlink flags.
     * TextActionMenu.isPerformingAction is cleared even when no popup exists.
     */
    public static void closeCopyPasteInstance() {
        if (instance != null) {
            if (instance.isShowing()) {
                instance.dismiss();
            }
            instance.isneedshow = false;
            instance.isHyperLinkDialog = false;
        }

        TextActionMenu.isPerformingAction = false;
    }

    /**
     * Drops the shared popup and its context reference without dismissing it. The next
     * getCreateInstance call then builds a fresh popup.
     */
    public static void dispose() {
        if (instance != null) {
            instance.iContext = null;
            instance = null;
        }
    }

    /**
     * Dismiss listeners, notified in the order they were added. addOnDismissListener rejects
     * duplicates.
     */
    private ArrayList<OnDismissListener> dismissListeners = new ArrayList<>();

    /**
     * The only listener registered with PopupWindow itself, installed in the constructor. It
     * forwards onDismiss to each entry of dismissListeners. A listener must not add or remove
     * dismiss listeners from inside onDismiss, because the ArrayList iterator would then throw
     * ConcurrentModificationException.
     */
    private OnDismissListener dismissListenerWrap = new OnDismissListener() {
        @Override
        public void onDismiss() {
            Iterator<OnDismissListener> it = dismissListeners.iterator();
            while (it.hasNext()) {
                OnDismissListener listener = it.next();
                listener.onDismiss();
            }
        }
    };

    // 用新增的方法代替前面的方法,形成onDismiss的链式调用
    public void addOnDismissListener(OnDismissListener listener) {
        // Adding a listener that is already present does nothing. This lets AdjustPosition.setup
        // register itself on every show without being called more than once per dismiss.
        if (!dismissListeners.contains(listener)) {
            dismissListeners.add(listener);
        }
    }

    /**
     * Removes by equals. Removing a listener that was never added has no effect.
     */
    public void removeOnDismissListener(OnDismissListener listener) {
        dismissListeners.remove(listener);
    }

    /**
     * Blocked so that the fan-out wrapper can never be replaced. Every call throws
     * UnsupportedOperationException, and callers must use addOnDismissListener instead.
     */
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        throw new UnsupportedOperationException("\u8be5\u65b9\u6cd5\u88ab\u5f81\u7528\uff0c\u8bf7\u4f7f\u7528addOnDismissListener\u4ee3\u66ff\u3002");
    }

    /**
     * The order of steps matters. The layout is inflated and set as content before initView looks
     * up the lists inside it. The wrapper listener is installed through super because this class's
     * own setOnDismissListener throws. Width and height are both wrap-content, so setDialogWidth's
     * list widths decide the popup size.
     */
    private CopyPasteDialogVivo(Context context) {
        super(context);
        this.iContext = context;
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        contentView = View.inflate(context, R.layout.yozo_ui_phone_layout_copy_paste_dialog_vivo, null);
        setContentView(contentView);
        setOutsideTouchable(true);

        initView();
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        super.setOnDismissListener(dismissListenerWrap);

    }

    /**
     * Finds both lists, lays them out horizontally and binds first-pass adapters over datas and
     * datas2, each dispatching clicks to its own listener. setArrayData replaces these adapters
     * each time data is loaded.
     */
    private void initView() {

        ll_recycler = contentView.findViewById(R.id.ll_recycler);
        line = contentView.findViewById(R.id.line);
        NightModeHelper.setViewNightMode(iContext,line,0);
        recyclerView1 = contentView.findViewById(R.id.recyclerview1);        //内容列表
        recyclerView2 = contentView.findViewById(R.id.recyclerview2);        //内容列表

        recyclerView1.setLayoutManager(new LinearLayoutManager(iContext, RecyclerView.HORIZONTAL, false));//布局管理器 水平布局
        recyclerView2.setLayoutManager(new LinearLayoutManager(iContext, RecyclerView.HORIZONTAL, false));//布局管理器 水平布局

        adapter = new CopyPasteAdapter(R.layout.yozo_ui_phone_popup_copy_paste_item_vivo, datas);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            dispatchItemClick(adapter, view, position);
        });
        adapter2 = new CopyPasteAdapter(R.layout.yozo_ui_phone_popup_copy_paste_item_vivo, datas2);
        adapter2.setOnItemClickListener((adapter, view, position) -> {
            dispatchItemClick2(adapter, view, position);
        });
        recyclerView1.setAdapter(adapter);
        recyclerView2.setAdapter(adapter2);
    }

    /**
     * Receives first-row taps. It must be set before any first-row item is tapped, because
     * dispatchItemClick calls it without a null check.
     */
    protected OnItemClicksListener listener = null;
    /**
     * Receives second-row taps. The same rule holds for dispatchItemClick2.
     */
    protected OnItemClicksListener2 listener2 = null;


    /**
     * Reports the tap to ReportHelper, tagged with the Preview name in the read-only view and the
     * Edit name otherwise. It then forwards the item's label, its adapter position and the tapped
     * view. The label is the string read from the resource array, so listeners identify the action
     * by that text.
     */
    private void dispatchItemClick(BaseQuickAdapter adapter, View view, int position) {
        String type;//item所属类型 (edit或者preview)

        String edit = ReportHelper.DocStat.Edit.getName();//文档编辑页面

        type = MainApp.getInstance().isReadOnlyView() ? ReportHelper.DocStat.Preview.getName() : edit;

        ReportHelper.reportDocStatFunction(type, ReportHelper.currentDocType(), ((CopyPasteItemData) adapter.getItem(position)).typeName);
        listener.onItemclick(((CopyPasteItemData) adapter.getItem(position)).typeName, position, view);
    }

    /**
     * Second-row counterpart of dispatchItemClick. In the two-row fill, position is the index
     * within datas2, which counts from 0 again.
     */
    private void dispatchItemClick2(BaseQuickAdapter adapter, View view, int position) {
        String type;//item所属类型 (edit或者preview)

        String edit = ReportHelper.DocStat.Edit.getName();//文档编辑页面

        type = MainApp.getInstance().isReadOnlyView() ? ReportHelper.DocStat.Preview.getName() : edit;

        ReportHelper.reportDocStatFunction(type, ReportHelper.currentDocType(), ((CopyPasteItemData) adapter.getItem(position)).typeName);
        listener2.onItemclick2(((CopyPasteItemData) adapter.getItem(position)).typeName, position, view);
    }

    /**
     * Callback for first-row taps. content is the item label and position is its index in the
     * first list.
     */
    public interface OnItemClicksListener {
        void onItemclick(String content, int position, View view);
    }

    public interface OnItemClicksListener2 {
        void onItemclick2(String content, int position, View view);
    }

    /**
     * The value persists across init calls until it is set again. It must already hold the wanted
     * kind before initDataTextTable runs.
     */
    public void setType(int type) {
        this.type = type;
    }
    public int getType() {
        return type;
    }

    /**
     * Shows a single row chosen by hasPaste. A null hasPaste throws when it is unboxed.
     */
    public void initCellEdit(Boolean hasPaste) {
        clearDatas();
        TypedArray array = hasPaste ? iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_ss_cell_edit_haspaste) :
                iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_ss_cell_edit_nopaste);
        setArrayData(array, null);
    }


    /**
     * 上下文菜单显示（表格单选）
     */
    public void initDataCellSelected(int rangeColumn, int rangeRow, SheetView sheetView) {
        // Picks arrays for a selection of rangeColumn by rangeRow cells. The read-only view gets
        // one row chosen by CopyHelper.isLinkAvailable. In editing, a single cell, or any
        // selection inside a chart-embedded table, gets two rows when a link is available and one
        // row otherwise. A larger range gets a first row chosen by merge state and link
        // availability, plus a fixed second row. Example: rangeColumn 3 and rangeRow 1 take the
        // larger-range path.
        clearDatas();
        TypedArray array2 = null;
        TypedArray array1;
        if (MainApp.getInstance().isReadOnlyView()) {   //只读模式

            array1 = CopyHelper.isLinkAvailable(sheetView.getContext()) ? iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_ss_cell_selected_read_only) :
                    iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_ss_cell_selected_read_only_nopaste);

        } else {    //编辑模式
            MainApp.getInstance().getActivity().getIntent().getBooleanExtra("VIVO_RECYCLED", false);

            // True when both counts are at most 1. So a 1 by 1 selection counts as single, but 1
            // by 2 does not.
            if ( !(rangeColumn > 1 || rangeRow > 1) || sheetView.isInChartEmbedTable()) {
                if (CopyHelper.isLinkAvailable(sheetView.getContext())) {
                    array1 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_ss_cell_single_selected_haspaste);
                    array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_ss_cell_single_selected_haspaste2);
                } else {
                    array1 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_ss_cell_single_selected_nopaste);
                }
            } else {
                // Merge state decides whether the split variants are used. Within each pair, link
                // availability picks the paste or no-paste array.
                array1 = getCellIsMerge() ?
                        CopyHelper.isLinkAvailable(sheetView.getContext()) ?
                                iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_ss_cell_multiple_selected_splite) :
                                iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_ss_cell_multiple_selected_nopaste_splite)
                        :
                        CopyHelper.isLinkAvailable(sheetView.getContext()) ?
                                iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_ss_cell_multiple_selected) :
                                iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_ss_cell_multiple_selected_nopaste);
                array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_ss_cell_multiple_selected2);
            }
        }
        setArrayData(array1, array2);
    }

    private boolean getCellIsMerge() {
        boolean isMerge = false;
        // Treats the selection as merged only when action value 294 is an Integer with its lowest
        // bit set. Any other type, including null, gives false. Example: 3 gives true and 2 gives
        // false.
        Object state = MainApp.getInstance().getActionValue(294);
        if ((state instanceof Integer) && ((((Integer) state).intValue() & 1) == 1)) {
            isMerge = true;
        }
        return isMerge;
    }

    /**
     * 上下文菜单显示（文本框）
     */
    public void initDataTextTable(int modeIndex, int cellMode, boolean hasPaste, GraphicsMediator graphicsMg) {
        // Clears both lists and picks arrays from modeIndex, cellMode, hasPaste and the app state,
        // taking the first branch that matches. If no branch assigns array1, setArrayData returns
        // without rebuilding the adapters, and the cleared lists stay empty.
        clearDatas();
        int appType = MainApp.getInstance().getAppType();
        TypedArray array2 = null;
        TypedArray array1 = null;
        // In selection mode, the read-only view is checked first, then app types 1, 2 and 0 in
        // turn.
        if (modeIndex == TextActionMenu.MODE_SELECT) {
            //选择
            if (MainApp.getInstance().isReadOnlyView()) { //只读视图
                // Action value 55 is read as an Object array whose entries 3 to 6 hold the copy,
                // cut, select-all and paint flags. The cast and the unboxing throw if the value
                // has any other shape.
                Object[] value = (Object[]) (MainApp.getInstance().getActionValue(55));//获取粘贴板复制、剪切、粘贴状态值
                boolean canCopy = (boolean) value[3];
                boolean canCut = (boolean) value[4];
                boolean canSelectAll = (boolean) value[5];
                boolean canPaint = (boolean) value[6];

                // The first row depends only on isNeedHighlight. The second row comes from the
                // sixteen-way tree below.
                array1 = isNeedHighlight() ?
                        iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_text_selected) :
                        iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_text_selected_unHignt);

                // The tree maps the four flags to suffix 1, plus 8 when canCopy is false, 4 when
                // canCut is false, 2 when canSelectAll is false and 1 when canPaint is false.
                // Example: canCopy true, canCut false, canSelectAll true and canPaint false give 1
                // + 0 + 4 + 0 + 1 = 6, the _6 array.
                if (canCopy) {
                    if (canCut) {
                        if (canSelectAll) {
                            if (canPaint) {
                                array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_text_selected2_1);
                            } else {
                                array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_text_selected2_2);
                            }
                        } else {
                            if (canPaint) {
                                array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_text_selected2_3);
                            } else {
                                array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_text_selected2_4);
                            }
                        }
                    } else {
                        if (canSelectAll) {
                            if (canPaint) {
                                array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_text_selected2_5);
                            } else {
                                array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_text_selected2_6);
                            }
                        } else {
                            if (canPaint) {
                                array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_text_selected2_7);
                            } else {
                                array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_text_selected2_8);
                            }
                        }
                    }
                } else {
                    if (canCut) {
                        if (canSelectAll) {
                            if (canPaint) {
                                array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_text_selected2_9);
                            } else {
                                array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_text_selected2_10);
                            }
                        } else {

                            if (canPaint) {
                                array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_text_selected2_11);
                            } else {
                                array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_text_selected2_12);
                            }
                        }
                    } else {
                        if (canSelectAll) {
                            if (canPaint) {
                                array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_text_selected2_13);
                            } else {
                                array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_text_selected2_14);
                            }
                        } else {
                            if (canPaint) {
                                array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_text_selected2_15);
                            } else {
                                array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_text_selected2_16);
                            }
                        }
                    }
                }

            }
            //word文字编辑模式
            else if (appType == 1) { //text文字编辑
                //对象内文字编辑
                if (graphicsMg.getView().isEditing()) {
                    boolean isNeedHighlight = isNeedHighlight();
                    array1 = hasPaste ?
                            isNeedHighlight ?
                                    iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_object_text_selected_edit_paste_hight) :
                                    iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_object_text_selected_edit_paste_unhight) :

                            isNeedHighlight ?
                                    iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_object_text_selected_edit_hight) :
                                    iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_object_text_selected_edit_unhight);

                } else {
                    // With objects selected, the first selected object decides the picture and
                    // empty-placeholder tests. isMulit covers any selection of more than one
                    // object.
                    if (graphicsMg.getSelectedObjects() != null) {
                        ShapeObject shapeObject = graphicsMg.getSelectedObjects()[0];
                        boolean isPic = shapeObject.getDataByPointer() instanceof Picture && (shapeObject.getObjectType() == 0);
                        boolean isEmptyTextBox = shapeObject.getPlaceHolderType() == 22 && !shapeObject.hasContent();
                        ShapeObject[] shapeObjects1 = graphicsMg.getSelectedObjects();
                        boolean isMulit = false;
                        if (shapeObjects1 != null && shapeObjects1.length > 1)
                            isMulit = true;
                        // The picture arrays are used only for one picture that is not an empty
                        // placeholder; anything else goes to the chart or shape arrays. Example: a
                        // picture selected together with one other object has isMulit true, so it
                        // gets the shape arrays.
                        if (!isPic || isMulit || isEmptyTextBox) {

                            Object obj = shapeObject.getDataByPointer();
                            // A chart whose source sheet ChartControl does not report as null gets
                            // the chart arrays. Without paste content it gets a single row.
                            if ((obj instanceof ApplicationChart) && !ChartControl.isChartSourceSheetNull(((ApplicationChart) obj).getVChart())) {
                                array1 = hasPaste ?
                                        iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_chart) :
                                        iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_chart_noClip);
                                array2 = hasPaste ?
                                        iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_chart2) :
                                        null;
                            } else {
                                array1 = hasPaste ?
                                        iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_shape_group1) :
                                        iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_shape_group1_noClip);
                                array2 = hasPaste ?
                                        iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_shape_group2) :
                                        iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_shape_group2_noClip);
                            }

                        } else {
                            array1 = hasPaste ?
                                    iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_picture_group1) :
                                    iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_picture_group1_noClip);
                            array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_picture_group2);
                        }
                    } else {
                        // No object is selected, so plain text selection applies. A second row is
                        // added only when there is paste content.
                        boolean isNeedHighlight = isNeedHighlight();
                        if (hasPaste) {
                            array1 = isNeedHighlight ?
                                    iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_text_selected_edit_hight) :
                                    iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_text_selected_edit_unhight);
                            array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_text_selected2_edit);
                        } else {
                            array1 = isNeedHighlight ?
                                    iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_text_selected_edit_noClip_hight) :
                                    iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_text_selected_edit_noClip_unhight);
                        }
                    }
                }

            } else if (appType == 2) {
                // For app type 2, a non-zero format painter mode on graphicsMg selects the arrays
                // that carry the paste-style entry. A null graphicsMg is handled the same as mode
                // 0.
                if (!hasPaste) {
                    array1 = (graphicsMg != null && (graphicsMg.getFormatPainterMode() != 0)) ?
                            iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_textbox_text_selected_edit_nopaste) :
                            iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_textbox_text_selected_edit_nopaste_nopastestyle);
                } else {
                    if (graphicsMg != null && (graphicsMg.getFormatPainterMode() != 0)) {
                        array1 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_textbox_text_selected_edit_paste);
                        array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_textbox_text_selected_edit_paste2);
                    } else {
                        array1 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_textbox_text_selected_edit_paste_no_pastestyle);
                    }
                }
            } else if (appType == 0) {
                // For app type 0, the active table's editing state chooses between the in-cell and
                // the object text arrays. The repeated app-type test always passes inside this
                // branch, so isEditing always comes from getActiveTable here.
                boolean isEditing = MainApp.getInstance().getAppType() == 0 ? MainApp.getInstance().getActiveTable().isEditing() : false;
                array1 = isEditing ?
                        hasPaste ?
                                iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_ss_cell_text_selected_edit_paste) :
                                iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_ss_cell_text_selected_edit_nopaste) :
                        hasPaste ?
                                iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_ss_object_text_selected_edit_paste) :
                                iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_ss_object_text_selected_edit_nopaste);
            }
        }

        else if (type == TextActionMenu.MODE_NORMAL) {
            array1 = hasPaste ? iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_text_noselected_hasClip) :
                    iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_text_noselected_noClip);
        }

        //编辑模式
        else if (modeIndex == TextActionMenu.MODE_EDIT) {

            // cellMode 4 gets a single row. Any other cellMode gets two rows, with both arrays
            // chosen by hasPaste.
            if (cellMode == 4) {
                array1 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_all_table);
            } else {
                if (!hasPaste) {
                    array1 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_one_cell_nopaste);
                    array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_one_cell2);
                } else {
                    array1 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_one_cell);
                    array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_one_cell3);
                }
            }

        }

        //行模式
        else if (type == 7) {
            array1 = hasPaste ? iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_row) :
                    iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_row_nopaste);
            array2 = hasPaste ? iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_row2) :
                    iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_row2_nopaste);
        }

        //列模式
        else if (type == 8) {
            array1 = hasPaste ? iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_col) :
                    iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_col_nopaste);
            array2 = hasPaste ? iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_col2) :
                    iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_col2_nopaste);
        }

        else if (type == 9) {
            array1 = hasPaste ? iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_one_cell) :
                    iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_one_cell_nopaste);
            array2 = hasPaste ? iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_one_cell3) :
                    iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_one_cell2);
        } else if (type == 10) {
            // Type 10 works out merge ability from the current editor: app type 1 uses the word
            // view and app type 2 the active editor. If app type 2 has no active editor, the
            // method returns early, leaving both lists cleared and the old adapters bound.
            SimpleTextView wordProcessor = null;
            if (appType == 1) {
                wordProcessor = MainApp.getInstance().getWordProcessor().getWordView();
            } else if (appType == 2) {
                wordProcessor = PUtilities.getActiveEditor();
                if (wordProcessor == null) {
                    return;
                }
            }
            // The table at the selection start and the selected tables are passed to
            // TableCellUtil.canMergeCells. Its result picks the merge or cannot-merge arrays, each
            // further split by hasPaste.
            Table borderTable = TableUtils.findTableAt(wordProcessor.getSelectionStart(), wordProcessor.getDocument());
            boolean canMerge = TableCellUtil.canMergeCells(wordProcessor, TableBorderHelper.getSelectedTables(wordProcessor, false), borderTable, false);
            if (canMerge) {
                array1 = hasPaste ? iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_multi_cell) :
                        iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_multi_cell_nopaste);
                array2 = hasPaste ? iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_multi_cell2) :
                        iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_multi_cell2_nopaste);
            } else {
                array1 = hasPaste ? iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_multi_cell_cannot_merge) :
                        iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_multi_cell_nopaste_cannot_merge);
                array2 = hasPaste ? iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_multi_cell2_cannot_merge) :
                        iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_multi_cell2_nopaste_cannot_merge);
            }
        }
        else if (type == 11) {
            array1 = hasPaste ? iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_merge_cell) :
                    iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_merge_cell_nopaste);
        }
        else if (type == 12) {
            array1 = MainApp.getInstance().isReadOnlyView() ? iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_ss_cell_hyperLink_readOnly) :
                    iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_ss_cell_hyperLink_editView);
        }

        // array2 may be null here, which gives a single row. Only a null array1 skips the rebuild.
        setArrayData(array1, array2);
    }

    /**
     * 判断文字内容是否需要显示高亮背景色
     */
    private boolean isNeedHighlight() {
        // Returns true only when WPEditActions reports the current word processor's highlight
        // colour as exactly 0xffffff; any other value gives false. getEWord's action manager must
        // be a WPEditActions, or the cast throws.
        boolean isNeedHighlight = false;
        EWord eWord = MainApp.getInstance().getEWord();
        WPEditActions wpEditActions = (WPEditActions) eWord.getActionManager();
        int hilightColor = wpEditActions.getHilightColor(eWord.getWordProcessor());
        if (hilightColor == 0xffffff) {
            isNeedHighlight = true;
        }
        return isNeedHighlight;
    }

    /**
     * Lets the popup show even in the sign view. showbyxy and showbyxyPGOutline check it, and
     * closeCopyPasteInstance resets it.
     */
    private boolean isHyperLinkDialog = false;

    public void setHyperLinkDialog(boolean hyperLinkDialog) {
        isHyperLinkDialog = hyperLinkDialog;
    }

    public void initHyperlink(Boolean hasCopy) {
        clearDatas();

        // hasCopy true picks the array named for the read-only view, and false picks the one named
        // for the edit view. Either way the menu has a single row.
        TypedArray array1 = hasCopy ?
                iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_ss_cell_hyperLink_readOnly) :
                iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_ss_cell_hyperLink_editView);

        setArrayData(array1, null);
    }

    /**
     * Picks first-row (clipId) and second-row (listId) arrays for a column selection, where -1
     * means no array. needUnhide is true when action value 363 is above -1, needUnfreeze when the
     * range starts at column 0, and hasMulitRange when ranges is non-empty. In the read-only view
     * with sheetCanSelect true, both ids are -1. Example: editing, one column, link available,
     * needUnhide false, start column 0 and empty ranges give col_selected_phone plus
     * phone2_freeze_no_unHide_freeze_first_column.
     */
    public void initDatasCol(boolean sheetCanSelect, BasicRange range, Vector<BasicRange> ranges, SheetView sheetView) {
        clearDatas();
        // The cast to Integer and its unboxing throw if action value 363 is null or of another
        // type.
        boolean needUnhide = ((Integer) MainApp.getInstance().getActionValue(363)) > -1;
        boolean needUnfreeze = range.getStartColumn() == 0;
        boolean hasMulitRange = ranges != null && ranges.size() > 0;
        int clipId;
        int listId;

        if (MainApp.getInstance().isReadOnlyView()) {
            if (!sheetCanSelect) {
                // In the read-only view, only a single-column range reaches the link and freeze
                // tests. A wider range gets one row chosen by hasMulitRange.
                if (range.getStartColumn() == range.getEndColumn()) {
                    if (CopyHelper.isLinkAvailable(sheetView.getContext())) {
                        clipId = R.array.yozo_ui_phone_option_group_ss_col_selected_read_only_paste1;
                        listId = needUnhide ?
                                hasMulitRange ? R.array.yozo_ui_phone_option_group_ss_col_selected_read_only_paste_unHide_unfreeze2 : R.array.yozo_ui_phone_option_group_ss_col_selected_read_only_paste_unfreeze2 :
                                needUnfreeze ?
                                        hasMulitRange ? R.array.yozo_ui_phone_option_group_ss_col_selected_read_only_paste_unHide_freeze_first_column2 : R.array.yozo_ui_phone_option_group_ss_col_selected_read_only_paste_freeze_first_column2 :
                                        hasMulitRange ? R.array.yozo_ui_phone_option_group_ss_col_selected_read_only_paste_unHide_freeze2 : R.array.yozo_ui_phone_option_group_ss_col_selected_read_only_paste_freeze2;
                    } else if (needUnhide) {
                        // Without a link, needUnhide is checked before needUnfreeze, so a range
                        // that meets both gets the unhide arrays. listId stays -1, giving one row,
                        // unless hasMulitRange is true.
                        clipId = hasMulitRange ? R.array.yozo_ui_phone_option_group_ss_col_selected_read_only_nopaste : R.array.yozo_ui_phone_option_group_ss_col_selected_read_only_nopaste_unfreeze;
                        listId = hasMulitRange ? R.array.yozo_ui_phone_option_group_ss_col_selected_read_only_nopaste_unHide_unfreeze2 : -1;
                    } else if (needUnfreeze) {
                        clipId = hasMulitRange ? R.array.yozo_ui_phone_option_group_ss_col_selected_read_only_nopaste : R.array.yozo_ui_phone_option_group_ss_col_selected_read_only_nopaste_freeze_first_column;
                        listId = hasMulitRange ? R.array.yozo_ui_phone_option_group_ss_col_selected_read_only_nopaste_unHide_freeze_first_column2 : -1;
                    } else {
                        clipId = hasMulitRange ? R.array.yozo_ui_phone_option_group_ss_col_selected_read_only_nopaste : R.array.yozo_ui_phone_option_group_ss_col_selected_read_only_nopaste_freeze;
                        listId = hasMulitRange ? R.array.yozo_ui_phone_option_group_ss_col_selected_read_only_nopaste_unHide_freeze2 : -1;
                    }
                } else {
                    clipId = hasMulitRange ? R.array.yozo_ui_phone_option_group_ss_col_selected_read_only_nopaste_has_unHide : R.array.yozo_ui_phone_option_group_ss_col_selected_read_only_nopaste;
                    listId = -1;
                }
            } else {
                clipId = -1;
                listId = -1;
            }
        } else if (range.getStartColumn() == range.getEndColumn()) {
            if (CopyHelper.isLinkAvailable(sheetView.getContext())) {
                clipId = R.array.yozo_ui_phone_option_group_ss_col_selected_phone;
                listId = needUnhide ?
                        hasMulitRange ? R.array.yozo_ui_phone_option_group_ss_col_selected_phone2_unfreeze :
                                R.array.yozo_ui_phone_option_group_ss_col_selected_phone2_unfreeze_no_unHide :
                        needUnfreeze ?
                                hasMulitRange ? R.array.yozo_ui_phone_option_group_ss_col_selected_phone2_freeze_first_column :
                                        R.array.yozo_ui_phone_option_group_ss_col_selected_phone2_freeze_no_unHide_freeze_first_column :
                                hasMulitRange ? R.array.yozo_ui_phone_option_group_ss_col_selected_phone2_freeze :
                                        R.array.yozo_ui_phone_option_group_ss_col_selected_phone2_freeze_no_unHide;
            } else {
                clipId = hasMulitRange ? R.array.yozo_ui_phone_option_group_ss_col_selected_phone_nopaste : R.array.yozo_ui_phone_option_group_ss_col_selected_phone_nopaste_1;
                listId = needUnhide ?
                        hasMulitRange ? R.array.yozo_ui_phone_option_group_ss_col_selected_phone2_unfreeze_nopaste :
                                R.array.yozo_ui_phone_option_group_ss_col_selected_phone2_unfreeze_nopaste_no_unHide :
                        needUnfreeze ?
                                hasMulitRange ? R.array.yozo_ui_phone_option_group_ss_col_selected_phone2_freeze_nopaste_freeze_first_column :
                                        R.array.yozo_ui_phone_option_group_ss_col_selected_phone2_freeze_nopaste_no_unHide_freeze_first_column :
                                hasMulitRange ? R.array.yozo_ui_phone_option_group_ss_col_selected_phone2_freeze_nopaste :
                                        R.array.yozo_ui_phone_option_group_ss_col_selected_phone2_freeze_nopaste_no_unHide;
            }
        } else {
            //多选模式
            if (CopyHelper.isLinkAvailable(sheetView.getContext())) {
                //剪切板中有东西
                clipId = hasMulitRange ? R.array.yozo_ui_phone_option_group_ss_col_selected_phone : R.array.yozo_ui_phone_option_group_ss_col_selected_phone_1;
                // For several columns, needUnhide and needUnfreeze are ignored; only link
                // availability and hasMulitRange choose the arrays.
                listId = hasMulitRange ? R.array.yozo_ui_phone_option_group_ss_multi_col_selected_phone2 : R.array.yozo_ui_phone_option_group_ss_multi_col_selected_phone2_no_unHide;
            } else {
                clipId = hasMulitRange ? R.array.yozo_ui_phone_option_group_ss_col_selected_phone_nopaste_1 : R.array.yozo_ui_phone_option_group_ss_col_selected_phone_nopaste_no_unHide;
                listId = hasMulitRange ? R.array.yozo_ui_phone_option_group_ss_multi_col_selected_phone2_freeze_nopaste : R.array.yozo_ui_phone_option_group_ss_multi_col_selected_phone2_freeze_nopaste_no_unHide;
            }
        }
        // Ids of -1 become null. A null first array makes setArrayData return without touching the
        // adapters, even though the lists were already cleared.
        setArrayData(clipId > -1 ? iContext.getResources().obtainTypedArray(clipId) : null,
                listId > -1 ? iContext.getResources().obtainTypedArray(listId) : null);
    }
    /**
     * Row counterpart of initDatasCol, with resid_1 for the first row and resid_2 for the second.
     * needUnFreeze is true when the range starts at row 0, and moreSelect when ranges is
     * non-empty. Unlike the column version, needUnhide is checked first, then moreSelect, then
     * needUnFreeze. Example: editing, one row, no link, needUnhide false, empty ranges and start
     * row 3 give row_selected_phone_nopaste_1 plus phone2_freeze_nopaste_no_unHide.
     */
    public void initDatasRow(boolean sheetCanSelect, BasicRange range, Vector<BasicRange> ranges, SheetView sheetView) {
        clearDatas();
        boolean needUnhide = ((Integer) MainApp.getInstance().getActionValue(363)) > -1;
        boolean needUnFreeze = range.getStartRow() == 0;
        boolean moreSelect = ranges != null && ranges.size() > 0;
        int resid_1;
        int resid_2;
        if (MainApp.getInstance().isReadOnlyView()) {
            if (!sheetCanSelect) {
                // A read-only single row (start equals end) with sheetCanSelect false reaches the
                // link and unhide tests. A wider read-only range gets one row chosen by
                // moreSelect.
                if (range.getStartRow() == range.getEndRow()) {
                    if (CopyHelper.isLinkAvailable(sheetView.getContext())) {
                        resid_1 = R.array.yozo_ui_phone_option_group_ss_row_selected_read_only_has_unHide1;
                        resid_2 = needUnhide ?
                                moreSelect ? R.array.yozo_ui_phone_option_group_ss_row_selected_read_only_has_unHide_unfreeze2 : R.array.yozo_ui_phone_option_group_ss_row_selected_read_only_unfreeze2
                                :
                                moreSelect ?
                                        needUnFreeze ? R.array.yozo_ui_phone_option_group_ss_row_selected_read_only_has_unHide_freeze_first_row2 : R.array.yozo_ui_phone_option_group_ss_row_selected_read_only_has_unHide_freeze2
                                        :
                                        needUnFreeze ? R.array.yozo_ui_phone_option_group_ss_row_selected_read_only_freeze_first_row2 : R.array.yozo_ui_phone_option_group_ss_row_selected_read_only_freeze2;
                    } else if (needUnhide) {
                        resid_1 = moreSelect ? R.array.yozo_ui_phone_option_group_ss_row_selected_read_only_nopaste_has_unHide1 : R.array.yozo_ui_phone_option_group_ss_row_selected_read_only_nopaste_unfreeze;
                        resid_2 = moreSelect ? R.array.yozo_ui_phone_option_group_ss_row_selected_read_only_nopaste_has_unHide_unfreeze2 : -1;
                    } else if (moreSelect) {
                        resid_1 = R.array.yozo_ui_phone_option_group_ss_row_selected_read_only_nopaste_has_unHide1;
                        resid_2 = needUnFreeze ? R.array.yozo_ui_phone_option_group_ss_row_selected_read_only_nopaste_has_unHide_freeze_first_row2 : R.array.yozo_ui_phone_option_group_ss_row_selected_read_only_nopaste_has_unHide_freeze2;
                    } else {
                        resid_1 = needUnFreeze ? R.array.yozo_ui_phone_option_group_ss_row_selected_read_only_nopaste_freeze_first_row : R.array.yozo_ui_phone_option_group_ss_row_selected_read_only_nopaste_freeze;
                        resid_2 = -1;
                    }
                } else {
                    resid_1 = moreSelect ? R.array.yozo_ui_phone_option_group_ss_row_selected_read_only_nopaste_has_unHide : R.array.yozo_ui_phone_option_group_ss_row_selected_read_only_nopaste;
                    resid_2 = -1;
                }
            } else {
                resid_1 = -1;
                resid_2 = -1;
            }
        } else if (range.getStartRow() == range.getEndRow()) {
            if (CopyHelper.isLinkAvailable(sheetView.getContext())) {
                resid_1 = R.array.yozo_ui_phone_option_group_ss_row_selected_phone;
                resid_2 = needUnhide ?
                        moreSelect ? R.array.yozo_ui_phone_option_group_ss_row_selected_phone2_unfreeze :
                                R.array.yozo_ui_phone_option_group_ss_row_selected_phone2_unfreeze_no_unHide
                        :
                        moreSelect ?
                                needUnFreeze ? R.array.yozo_ui_phone_option_group_ss_row_selected_phone2_freeze_first_row : R.array.yozo_ui_phone_option_group_ss_row_selected_phone2_freeze
                                :
                                needUnFreeze ? R.array.yozo_ui_phone_option_group_ss_row_selected_phone2_freeze_no_unHide_freeze_first_row : R.array.yozo_ui_phone_option_group_ss_row_selected_phone2_freeze_no_unHide;
            } else if (needUnhide) {
                resid_1 = moreSelect ? R.array.yozo_ui_phone_option_group_ss_row_selected_phone_nopaste : R.array.yozo_ui_phone_option_group_ss_row_selected_phone_nopaste_1;
                resid_2 = moreSelect ? R.array.yozo_ui_phone_option_group_ss_row_selected_phone2_unfreeze_nopaste : R.array.yozo_ui_phone_option_group_ss_row_selected_phone2_unfreeze_nopaste_no_unHide;
            } else if (moreSelect) {
                resid_1 = R.array.yozo_ui_phone_option_group_ss_row_selected_phone_nopaste;
                resid_2 = needUnFreeze ? R.array.yozo_ui_phone_option_group_ss_row_selected_phone2_freeze_nopaste_freeze_first_row : R.array.yozo_ui_phone_option_group_ss_row_selected_phone2_freeze_nopaste;
            } else {
                resid_1 = R.array.yozo_ui_phone_option_group_ss_row_selected_phone_nopaste_1;
                resid_2 = needUnFreeze ? R.array.yozo_ui_phone_option_group_ss_row_selected_phone2_freeze_nopaste_no_unHide_freeze_first_row : R.array.yozo_ui_phone_option_group_ss_row_selected_phone2_freeze_nopaste_no_unHide;
            }
        } else if (CopyHelper.isLinkAvailable(sheetView.getContext())) {
            resid_1 = moreSelect ? R.array.yozo_ui_phone_option_group_ss_row_selected_phone : R.array.yozo_ui_phone_option_group_ss_row_selected_phone_muilt_row;
            resid_2 = moreSelect ? R.array.yozo_ui_phone_option_group_ss_multi_row_selected_phone2 : R.array.yozo_ui_phone_option_group_ss_multi_row_selected_phone2_no_unHide;
        } else {
            resid_1 = moreSelect ? R.array.yozo_ui_phone_option_group_ss_row_selected_phone_nopaste_1 : R.array.yozo_ui_phone_option_group_ss_row_selected_phone_nopaste_no_unHide;
            resid_2 = moreSelect ? R.array.yozo_ui_phone_option_group_ss_multi_row_selected_phone2_freeze_nopaste : R.array.yozo_ui_phone_option_group_ss_multi_row_selected_phone2_freeze_nopaste_no_unHide;
        }

        // Uses the same -1 to null mapping and early-return rule as initDatasCol.
        setArrayData(resid_1 > -1 ? iContext.getResources().obtainTypedArray(resid_1) : null,
                resid_2 > -1 ? iContext.getResources().obtainTypedArray(resid_2) : null);
    }

    /**
     * 上下文菜单显示（形状、图片、图表）
     */
    public void initDatasShape(GraphicsMediator graphicsMediator, ShapeObject objects) {
        // Clears the lists and picks arrays for the given shape object. hasPaste is read here from
        // CopyHelper2 rather than passed in. A single non-placeholder picture takes the picture
        // path. Otherwise the code tries a chart with a source sheet, then app type 1, then app
        // type 2, then every other app type.
        clearDatas();
        int appType = MainApp.getInstance().getAppType();
        boolean hasPaste = CopyHelper2.hasClipContent(MainTool.getContext(), 0);
        TypedArray array1 = null;
        TypedArray array2 = null;

        // The object counts as a picture only when its data is a Picture and its object type is 0.
        // An empty placeholder of type 22 with no content is treated as a shape, even if it is a
        // picture.
        boolean isPic = objects.getDataByPointer() instanceof Picture && (objects.getObjectType() == 0);
        boolean isEmptyTextBox = objects.getPlaceHolderType() == 22 && !objects.hasContent();
        ShapeObject[] shapeObjects1 = graphicsMediator.getSelectedObjects();
        boolean isMulit = false;
        if (shapeObjects1 != null && shapeObjects1.length > 1)
            isMulit = true;

        // Picture arrays depend on the app type. Types 1 and 0 use one read-only row in the
        // read-only view. Any other type ignores the read-only view and always gets two rows.
        if (isPic && !isMulit && !isEmptyTextBox) {
            if (appType == 1) {
                if (MainApp.getInstance().isReadOnlyView()) {
                    array1 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_picture_group1_read);
                } else {
                    // App type 1 in editing gets two picture rows, and the second row differs with
                    // hasPaste.
                    array1 = hasPaste ? iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_picture_group1) :
                            iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_picture_group1_noClip);
                    array2 = hasPaste ? iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_picture_group1_2) :
                            iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_picture_group2);
                }
            } else if (appType == 0) {
                if (MainApp.getInstance().isReadOnlyView()) {
                    array1 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_ss_picture_group_read);
                } else {
                    // App type 0 in editing reuses the same picture arrays as the fallback branch
                    // below.
                    array1 = hasPaste ? iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_picture_group1) :
                            iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_picture_group1_noClip);
                    array2 = hasPaste ? iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_picture_group2) :
                            iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_picture_group2_noClip);
                }
            } else {
                array1 = hasPaste ? iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_picture_group1) :
                        iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_picture_group1_noClip);
                array2 = hasPaste ? iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_picture_group2) :
                        iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_picture_group2_noClip);
            }
        } else {
            Object obj = objects.getDataByPointer();
            // Chart data is checked before the app type, so such a chart gets the same arrays in
            // every app.
            if ((obj instanceof ApplicationChart) && !ChartControl.isChartSourceSheetNull(((ApplicationChart) obj).getVChart())) {
                array1 = hasPaste ?
                        iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_chart) :
                        iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_chart_noClip);
                array2 = hasPaste ?
                        iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_chart2) :
                        null;
            } else if (appType == 1) {
                // ShapeHelper.isTextEditable splits shapes into those that can hold text and those
                // that cannot. The second kind has no second row without paste content.
                if (ShapeHelper.isTextEditable(objects)) {
                    array1 = hasPaste ?
                            iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_shape_group1) :
                            iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_shape_group1_noClip);
                    array2 = hasPaste ?
                            iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_shape_group2) :
                            iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_shape_group2_noClip);
                } else {
                    array1 = hasPaste ?
                            iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_shape_group1_cannot_edittext) :
                            iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_shape_group1_noClip_cannot_edittext);
                    array2 = hasPaste ?
                            iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_wp_shape_group2_cannot_edittext) :
                            null;
                }

            } else {
                if (appType == 2) {
                    // Shapes other than free tables choose among eight cases by text editability,
                    // paste content and a non-zero format painter mode on graphicsMediator. Only
                    // the non-editable, no-paste, mode-0 case gets a single row.
                    if (!objects.isPGFreeTable()) {
                        //普通文本框
                        if (ShapeHelper.isTextEditable(objects)) {
                            if (hasPaste) {
                                if (graphicsMediator != null && (graphicsMediator.getFormatPainterMode() != 0)) {
                                    array1 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_textbox_group1);
                                    array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_textbox_group2_hase_paststyle);
                                } else {
                                    array1 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_textbox_group2);
                                    array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_textbox_group2_no_paststyle);
                                }
                            } else {

                                if (graphicsMediator != null && (graphicsMediator.getFormatPainterMode() != 0)) {
                                    array1 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_textbox_group1_nopaste);
                                    array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_textbox_group2__nopaste);
                                } else {
                                    array1 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_textbox_group1_nopaste_nopastestyle);
                                    array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_textbox_group1_nopaste_nopastestyle2);
                                }
                            }

                        } else {
                            if (hasPaste) {
                                if (graphicsMediator != null && (graphicsMediator.getFormatPainterMode() != 0)) {
                                    array1 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_textbox_group1_cannot_edittext);
                                    array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_textbox_group2_hase_paststyle_cannot_edittext);
                                } else {
                                    array1 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_textbox_group2_cannot_edittext);
                                    array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_textbox_group2_no_paststyle_cannot_edittext);
                                }
                            } else {
                                if (graphicsMediator != null && (graphicsMediator.getFormatPainterMode() != 0)) {
                                    array1 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_textbox_group1_nopaste_cannot_edittext);
                                    array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_textbox_group2__nopaste_cannot_edittext);
                                } else {
                                    array1 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_textbox_group1_nopaste_nopastestyle_cannot_edittext);
                                }
                            }
                        }
                    } else {
                        // Free tables get a second row only when there is paste content.
                        array1 = hasPaste ? iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_freetbale_group1) :
                                iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_freetbale_group1_noClip);
                        array2 = hasPaste ? iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_freetbale_group2) :
                                null;
                    }
                } else {
                    // Every app type other than 1 and 2 reaches this branch. Shapes that cannot
                    // hold text always get one row here.
                    if (ShapeHelper.isTextEditable(objects)) {
                        array1 = hasPaste ?
                                iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_ss_shape_group1) :
                                iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_ss_shape_group1_noClip);
                        array2 = hasPaste ?
                                iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_ss_shape_group2) :
                                null;
                    } else {
                        array1 = hasPaste ?
                                iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_ss_shape_group1_cannot_edittext) :
                                iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_ss_shape_group1_noClip_cannot_edittext);
                        array2 = null;
                    }
                }

            }
        }
        setArrayData(array1, array2);
    }

    /**
     * 幻灯片长按菜单
     */
    public void initSlideLongPou() {
        // A fixed single-row menu with no conditions.
        clearDatas();
        TypedArray array1 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_slide_longpress_group);
        setArrayData(array1, null);
    }


    /**
     * With hasCopy, isVisibleSelect picks between the visible and the gone pairs. Without hasCopy,
     * isVisibleSelect changes only the first row and the second row is fixed. Both rows are always
     * set, so the portrait fill shows two rows.
     */
    public void initOutlinePop(boolean hasCopy, boolean isVisibleSelect) {
        clearDatas();
        TypedArray array1 = null;
        TypedArray array2 = null;
        if (hasCopy) {
            if (isVisibleSelect) {
                array1 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_outline_canpast_visible_group1);
                array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_outline_canpast_visible_group2);
            } else {
                array1 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_outline_canpast_gone_group1);
                array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_outline_canpast_gone_group2);
            }
        } else {
            array1 = iContext.getResources().obtainTypedArray(isVisibleSelect ? R.array.yozo_ui_phone_option_group_pg_outline_nopast_gone_group1_visible : R.array.yozo_ui_phone_option_group_pg_outline_nopast_gone_group1);
            array2 = iContext.getResources().obtainTypedArray(R.array.yozo_ui_phone_option_group_pg_outline_nopast_group2);
        }
        setArrayData(array1, array2);
    }

    /**
     * Fills the lists from the arrays and rebuilds both adapters for the current screen state. A
     * null array1 returns at once. The fill methods recycle the caller's arrays, so the caller
     * must not use them afterwards. The fill methods first call setNewData on the outgoing
     * adapters; new adapters are then built over the same lists, given click dispatch and bound.
     */
    public void setArrayData(TypedArray array1, TypedArray array2) {
        if (array1 == null) {
            return;
        }
        // MainApp's current activity must be an AppCompatActivity, or this cast throws.
        Activity activity = (AppCompatActivity) MainApp.getInstance().getActivity();
        //窗口模式
        int windowsCode = UiUtil.getWindowModeCode(activity);
        boolean isLand = false;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // Rotation 90 or 270 counts as landscape.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            isLand = true;
        }
        // A folded device always uses the two-row portrait fill, whatever the rotation or window
        // mode.
        if (DeviceInfo2.isFolded(activity)) {
            setPotrailData(array1, array2);
            adapter = new CopyPasteAdapter(R.layout.yozo_ui_phone_popup_copy_paste_item_vivo, datas);
            adapter2 = new CopyPasteAdapter(R.layout.yozo_ui_phone_popup_copy_paste_item_vivo, datas2);
        }
        else {
            // Window mode 0 follows the rotation. Modes 1 to 3 always use the one-row fill with
            // the multi item layout. Any other code uses the portrait fill.
            switch (windowsCode) {
                case 0:
                    if (isLand) {
                        // 横屏时
                        setLandData(array1, array2);
                        adapter = new CopyPasteAdapter(R.layout.yozo_ui_phone_popup_copy_paste_item_vivo, datas);
                        adapter2 = new CopyPasteAdapter(R.layout.yozo_ui_phone_popup_copy_paste_item_vivo, datas2);
                    } else {
                        setPotrailData(array1, array2);
                        adapter = new CopyPasteAdapter(R.layout.yozo_ui_phone_popup_copy_paste_item_vivo, datas);
                        adapter2 = new CopyPasteAdapter(R.layout.yozo_ui_phone_popup_copy_paste_item_vivo, datas2);
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    setLandData(array1, array2);
                    adapter = new CopyPasteAdapter(R.layout.yozo_ui_phone_popup_copy_paste_item_vivo_land_multi, datas);
                    adapter2 = new CopyPasteAdapter(R.layout.yozo_ui_phone_popup_copy_paste_item_vivo_land_multi, datas2);
                    break;
                default:
                    setPotrailData(array1, array2);
                    adapter = new CopyPasteAdapter(R.layout.yozo_ui_phone_popup_copy_paste_item_vivo, datas);
                    adapter2 = new CopyPasteAdapter(R.layout.yozo_ui_phone_popup_copy_paste_item_vivo, datas2);
            }
        }
        // Click dispatch must be attached again because both adapters were just replaced.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            dispatchItemClick(adapter, view, position);
        });
        adapter2.setOnItemClickListener((adapter, view, position) -> {
            dispatchItemClick2(adapter, view, position);
        });
        recyclerView1.setAdapter(adapter);
        recyclerView2.setAdapter(adapter2);
    }

    /**
     * Reads each array in pairs: the even index is the icon resource and the next index the label.
     * Every item from both arrays goes into datas with a running typePosition, so the second list
     * is hidden. Example: array1 of length 6 and array2 of length 4 give five items at positions 0
     * to 4. Both arrays are recycled after reading.
     */
    public void setLandData(TypedArray array1, TypedArray array2) {
        int index = 0;
        for (int i = 0; i < array1.length(); i += 2) {
            CopyPasteItemData item = new CopyPasteItemData();
            // getResourceId returns the default 0 when the entry is not a resource reference.
            item.iconId = array1.getResourceId(i, 0);
            item.typeName = array1.getString(i + 1);
            item.typePosition = index;
            index++;
            datas.add(item);
        }
        //有时候 array2 是空
        if (array2 != null) {
            for (int i = 0; i < array2.length(); i += 2) {
                CopyPasteItemData item = new CopyPasteItemData();
                item.iconId = array2.getResourceId(i, 0);
                item.typeName = array2.getString(i + 1);
                item.typePosition = index;
                index++;
                datas.add(item);
            }
            array2.recycle();
        }
        array1.recycle();
        // Notifies the adapter bound at the time of the call. setArrayData then swaps in a new
        // adapter over the same list.
        adapter.setNewData(datas);
        recyclerView2.setVisibility(View.GONE);
        contentView.findViewById(R.id.line).setVisibility(View.GONE);
    }

    /**
     * Reads pairs the same way as setLandData, but array2 fills datas2. The second list and
     * divider are shown only when array2 is non-null. Example: array1 of length 8 and array2 of
     * length 4 give four first-row items at positions 0 to 3 and two second-row items at 0 and 1.
     */
    public void setPotrailData(TypedArray array1, TypedArray array2) {
        int index = 0;
        for (int i = 0; i < array1.length(); i += 2) {
            CopyPasteItemData item = new CopyPasteItemData();
            item.iconId = array1.getResourceId(i, 0);
            item.typeName = array1.getString(i + 1);
            item.typePosition = index;
            index++;
            datas.add(item);
        }
        array1.recycle();

        adapter.setNewData(datas);

        if (array2 != null) {
            // Positions restart at 0, so dispatchItemClick2 reports indices within the second row.
            index = 0;
            for (int i = 0; i < array2.length(); i += 2) {
                CopyPasteItemData item = new CopyPasteItemData();
                item.iconId = array2.getResourceId(i, 0);
                item.typeName = array2.getString(i + 1);
                item.typePosition = index;
                index++;
                datas2.add(item);
            }
            array2.recycle();

            adapter2.setNewData(datas2);
            recyclerView2.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.line).setVisibility(View.VISIBLE);
        } else {
            recyclerView2.setVisibility(View.GONE);
            contentView.findViewById(R.id.line).setVisibility(View.GONE);
        }


    }

    /**
     * Empties both lists in place, keeping the same objects the adapters hold. Every init method
     * calls this first, so items never pile up across calls.
     */
    public void clearDatas() {
        datas.clear();
        datas2.clear();
    }

    /**
     * Only resets the cached width to 0; the item lists are left as they are.
     */
    public void removeAll() {
        dialogWidth = 0;
    }

    /**
     * 设置控件是否可用
     */
    public void setViewEnable(View view, boolean isEnable) {
        // A disabled view is also dimmed to 30% opacity. A null view is ignored.
        if (view != null) {
            view.setEnabled(isEnable);
            view.setAlpha(isEnable ? 1.0f : 0.3f);
        }
    }

    /**
     * Centres the popup on x using the cached dialogWidth and places it yGap above y. A y below
     * 200 is first pushed down by 50 plus BT_HEIGHT. Example: x 500, dialogWidth 300, y 120 and
     * BT_HEIGHT 96 give xx 350, then y 266, then yy 196. BT_HEIGHT is whatever value the last
     * height calculation stored.
     */
    public void show(View view, int x, int y) {
        int xx = x - (dialogWidth / 2);

        if (y < 200) {
            y = y + 50 + BT_HEIGHT;
        }
        int yy = y - yGap;
        showbyxy(view, xx, yy);
    }


    /**
     * Uses the two-row button height when both lists have items and the one-row height otherwise,
     * stores it in BT_HEIGHT, then adds the content view's bottom padding twice. Example: a button
     * height of 120 and padding of 10 give 140. Because BT_HEIGHT is updated here, later show()
     * calls use this value.
     */
    public int getDialogHeight() {
        //按钮容器的高度 BUTTON_HEIGH
        BT_HEIGHT = MainApp.getInstance().getResources().getDimensionPixelSize(datas.size() > 0 && datas2.size() > 0 ?
                R.dimen.yozo_ui_pop_menu_button_height_phone2 : R.dimen.yozo_ui_pop_menu_button_height_phone);

        return BT_HEIGHT + contentView.getPaddingBottom() * 2;
    }

    // 弹窗高度，用于计算显示位置
    private int get_h() {
        // Same calculation as getDialogHeight, including the BT_HEIGHT update.
        BT_HEIGHT = MainApp.getInstance().getResources().getDimensionPixelSize(datas.size() > 0 && datas2.size() > 0 ?
                R.dimen.yozo_ui_pop_menu_button_height_phone2 : R.dimen.yozo_ui_pop_menu_button_height_phone);

        return BT_HEIGHT + contentView.getPaddingBottom() * 2;
    }

    /**
     * Measures the first list with unspecified specs so it reports its full content width, adds a
     * 46dp margin and caches the sum in dialogWidth. Example: a measured 780 px plus a 138 px
     * margin gives 918. Only the first list is measured, so this width does not include the second
     * row's width.
     */
    public int getDialogWidth() {
        margin = Utils.dip2px(iContext, 46);
        //计算宽度，先以不限定的尺寸测量列表
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        RecyclerView view = getContentView().findViewById(R.id.recyclerview1);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        dialogWidth = recyclerView1.getMeasuredWidth() + margin;
        return dialogWidth;
    }

    // 弹窗宽度，用于计算显示位置
    private int get_w() {
        // Same measurement as getDialogWidth; it also updates margin and dialogWidth.
        margin = Utils.dip2px(iContext, 46);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        getContentView().findViewById(R.id.recyclerview1).measure(widthMeasureSpec, heightMeasureSpec);
        dialogWidth = recyclerView1.getMeasuredWidth() + margin;
        return dialogWidth;
    }

    /**
     * 设置横屏折叠屏自适应
     */
    private void setDialogWidth() {
        // Fixes the list widths before showing. Each item is counted as 52dp wide (36dp in window
        // modes 1 to 3), plus a 46dp margin. A list whose total would reach the window width is
        // capped at that width minus the margin. The fold, window-mode and rotation choice matches
        // setArrayData, so the widths fit the fill that was used.
        Activity activity = (AppCompatActivity) MainApp.getInstance().getActivity();
        int windowsCode = UiUtil.getWindowModeCode(activity);
        boolean isLand = false;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            isLand = true;
        }
        int margin = Utils.dip2px(contentView.getContext(), 46);
        int group1_width = Utils.dip2px(contentView.getContext(), 52);
        // Total for the one-row layout. Example with 156 px items and a 138 px margin: 5 + 4 items
        // give 9 × 156 + 138 = 1542 px.
        int width = (datas.size() + datas2.size()) * group1_width + margin;

        // The decor view reports a width of 0 until the window has been laid out.
        int mScreenWidth = MainApp.getInstance().getActivity().getWindow().getDecorView().getWidth();
        LinearLayout.LayoutParams manager_rv = (LinearLayout.LayoutParams) recyclerView1.getLayoutParams();
        LinearLayout.LayoutParams manager_rv2 = (LinearLayout.LayoutParams) recyclerView2.getLayoutParams();

        if (DeviceInfo2.isFolded(activity)) {
            setPortraitRecycleWidth(group1_width, mScreenWidth, margin, manager_rv, manager_rv2);
        } else {
            switch (windowsCode) {
                case 0:
                    if (isLand) {
                        // 横屏时
                        setLandRecycleWidth(width, mScreenWidth, margin, group1_width, manager_rv);
                    } else {
                        setPortraitRecycleWidth(group1_width, mScreenWidth, margin, manager_rv, manager_rv2);
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    // Window modes 1 to 3 use narrower items and subtract the navigation bar
                    // height from the usable width. If the visible frame starts at or left of the
                    // bar height and rotation is 90, the bar height is subtracted a second time.
                    group1_width = Utils.dip2px(contentView.getContext(), 36);
                    width = (datas.size() + datas2.size()) * group1_width + margin;
                    mScreenWidth = mScreenWidth - WidgetUtil.getNavigationBarHeight(iContext);
                    Rect rect = new Rect();
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    int navigationBarHeight = WidgetUtil.getNavigationBarHeight(iContext);
                    if (rect.left <= navigationBarHeight) {
                        if (rotation == Surface.ROTATION_90) {
                            mScreenWidth = mScreenWidth - navigationBarHeight;
                        }
                    }
                    setLandRecycleWidth(width, mScreenWidth, margin, group1_width, manager_rv);
                    break;
                default:
                    setPortraitRecycleWidth(group1_width, mScreenWidth, margin, manager_rv, manager_rv2);
            }

        }
    }

    /**
     * Sizes each list on its own. If items × item width + margin reaches the screen width, the
     * list gets screen width minus margin; otherwise it gets exactly items × item width. Example:
     * 156 px items, a 138 px margin and a 1080 px screen give 780 for 5 items (918 < 1080) and 942
     * for 8 items (1386 ≥ 1080). The second list is resized only when it has items.
     */
    public void setPortraitRecycleWidth(int group1_width, int mScreenWidth, int margin, LinearLayout.LayoutParams manager_rv, LinearLayout.LayoutParams manager_rv2) {
        int width1 = datas.size() * group1_width + margin;
        if (width1 >= mScreenWidth) {
            manager_rv.width = mScreenWidth - margin;
        } else {
            manager_rv.width = datas.size() * group1_width;
        }
        recyclerView1.setLayoutParams(manager_rv);
        if (datas2 != null && datas2.size() > 0) {
            int width2 = datas2.size() * group1_width + margin;
            if (width2 >= mScreenWidth) {
                manager_rv2.width = mScreenWidth - margin;
            } else {
                manager_rv2.width = datas2.size() * group1_width;
            }
            recyclerView2.setLayoutParams(manager_rv2);
        }
    }

    /**
     * Only the first list is sized, counting datas and datas2 together. Example: width 1542 on a
     * 1080 px screen with a 138 px margin gives 942.
     */
    public void setLandRecycleWidth(int width, int mScreenWidth, int margin, int group1_width, LinearLayout.LayoutParams manager_rv) {
        if (width >= mScreenWidth) {
            manager_rv.width = mScreenWidth - margin;
        } else {
            manager_rv.width = (datas.size() + datas2.size()) * group1_width;
        }
        recyclerView1.setLayoutParams(manager_rv);
    }

    /**
     * Passes rect and aa straight through as x and y, using the cached dialogWidth as the clamp
     * width.
     */
    public void showDialogOnSS(View view, int rect, int aa) {
        showbyxy(view, rect, aa, dialogWidth);
    }

    /**
     * Re-measures the width, centres the popup on x and leaves the vertical choice to
     * showbyxyPGOutline.
     */
    public void showPGOutlinePop(View view, int x, int y) {
        int xx = x - (getDialogWidth() / 2);

        showbyxyPGOutline(view, xx, y);
    }


    /**
     * Replaces any earlier listener, so only one first-row listener is kept.
     */
    public void setOnItemClicksListener(OnItemClicksListener listener) {
        this.listener = listener;
    }

    public void setOnItemClicksListener2(OnItemClicksListener2 listener) {
        this.listener2 = listener;
    }

    /**
     * One menu entry: the icon resource id, the label text (also the key passed to listeners), and
     * its index within its row, or across both arrays in the one-row fill.
     */
    private class CopyPasteItemData {
        private int iconId;
        private String typeName;
        private int typePosition;
    }

    /**
     * Binds each entry's icon and label into the item layout given at construction. setArrayData
     * picks that layout from the window mode.
     */
    private class CopyPasteAdapter extends BaseQuickAdapter<CopyPasteItemData, BaseViewHolder> {

        public CopyPasteAdapter(int layoutResId) {
            super(layoutResId);
        }

        public CopyPasteAdapter(int layoutResId, @Nullable List<CopyPasteItemData> data) {
            super(layoutResId, data);
        }

        public CopyPasteAdapter(@Nullable List<CopyPasteItemData> data) {
            super(data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, CopyPasteItemData item) {
            // Night-mode styling runs on every bind, so recycled item views are styled again too.
            NightModeHelper.setViewNightMode(iContext,helper.itemView,0);
            helper.setImageResource(R.id.yozo_ui_popup_id_type_item_iv, item.iconId);
            helper.setText(R.id.yozo_ui_popup_id_type_item_tv, item.typeName);
        }
    }

    public void setIsneedshow(boolean isneedshow) {
        this.isneedshow = isneedshow;
    }

    public boolean isIsneedshow() {
        return isneedshow;
    }

    /**
     * Watches the anchor view while the popup is shown for app type 1. When the anchor's layout
     * moves so that the popup's recorded vertical span no longer fits inside the anchor's visible
     * area, it flags the popup to be shown again and resets the anchor's mouse state.
     */
    private class AdjustPosition implements View.OnLayoutChangeListener, OnDismissListener {
        private View anchorView;

        private int anchorY;

        /**
         * Records the popup's y and hooks into the anchor's layout changes and the popup's
         * dismissal. The dismiss hook is deduplicated by addOnDismissListener, so repeated shows
         * add it only once.
         */
        public void setup(View anchor, int y) {
            this.anchorY = y;
            this.anchorView = anchor;
            anchor.addOnLayoutChangeListener(this);
            addOnDismissListener(this);

        }

        @Override
        public void onDismiss() {
            // Clearing anchorView also stops a runnable that is already posted from acting.
            if (anchorView != null) {
                anchorView.removeOnLayoutChangeListener(this);
                anchorView = null;
            }
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Only SimpleTextView anchors react, and only to changes in top or bottom; horizontal
            // shifts are ignored.
            if (anchorView instanceof SimpleTextView) {
                if (top != oldTop || bottom != oldBottom) {
                    Rect rect = new Rect();
                    anchorView.getGlobalVisibleRect(rect);

                    // The popup spans anchorY to anchorY plus the dialog height. If any part lies
                    // outside the anchor's visible rectangle, it is flagged. Example: anchorY
                    // 1700, height 140 and visible bottom 1800 give 1840 > 1800, so the popup is
                    // flagged.
                    if (!(anchorY >= rect.top && anchorY + getDialogHeight() <= rect.bottom)) {
                        CopyPasteDialogVivo.this.setIsneedshow(true);
                        // Posted so the reset runs after the current layout pass. The null check
                        // covers a dismiss that happens in between.
                        anchorView.post(new Runnable() {
                            @Override
                            public void run() {

                                if (anchorView != null) {
                                    SimpleTextView v = (SimpleTextView) anchorView;
                                    if (v.getMouseManager() != null)
                                        v.getMouseManager().resetMouseState();
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 给pop的显示位置加默认值的方法，目标是为了保证pop不被遮挡。
     */
    private void showbyxy(final View view, final int x, final int y) {
        // Passes the cached dialogWidth, read before the four-argument overload measures again.
        showbyxy(view, x, y, dialogWidth);
    }

    /**
     * Sizes the lists, declines to show in the sign view unless the hyperlink flag is set,
     * re-measures and caches the width, clamps x and y, and shows the popup at absolute window
     * coordinates with the centre animation. popW is the width passed in, so the horizontal clamp
     * uses that value, not the width just measured.
     */
    private void showbyxy(final View view, int x, int y, int popW) {
        // Runs before the sign-view check, so the list widths are updated even when nothing is
        // shown.
        setDialogWidth();
        //签章不弹出
        if (MainApp.getInstance().isSignView() && !isHyperLinkDialog) {
            return;
        }
        dialogWidth = getDialogWidth();
        Rect windowRect = new Rect();
        Activity activity = MainApp.getInstance().getActivity();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(windowRect);
        int screenWidth = windowRect.width();
        // Horizontal clamp against the visible frame width. A popup wider than the frame is
        // treated as frame width, and x is pulled left until the right edge fits. Example: frame
        // 1080, popW 600 and x 700 give x 480. A negative x is raised to 0 just before showing.
        if (popW > screenWidth) {
            popW = screenWidth;
        }
        if (x + popW > screenWidth) {
            x = screenWidth - popW;
        }

        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // When the popup is shorter than the anchor's visible rectangle, y is moved so the popup's
        // bottom lies between the anchor's top and bottom; otherwise the popup is centred on the
        // anchor. Example: anchor 200 to 1800, height 150 and y 1700 give 1650. An anchor from 200
        // to 300 with height 150 gives 200 + (100 − 150) / 2 = 175.
        if (getDialogHeight() < rect.height()) {
            if (y + getDialogHeight() < rect.top) {
                y = rect.top - getDialogHeight();
            }
            if (y + getDialogHeight() > rect.bottom) {
                y = rect.bottom - getDialogHeight();
            }
        } else {
            y = rect.top + (rect.height() - getDialogHeight()) / 2;
        }

        // Only app type 1 tracks anchor movement, and it records the clamped y.
        if (MainApp.getInstance().getAppType() == 1) {
            if (adjustPosition == null) {
                adjustPosition = new AdjustPosition();
            }
            adjustPosition.setup(view, y);

        }
        x = Math.max(0, x);
        setAnimationStyle(R.style.yozo_ui_vivo_pop_center);
        showAtLocation(view, Gravity.NO_GRAVITY, x, y);
        if (getContentView()!=null){
            // Posted so the measurement runs after the popup has been attached.
            getContentView().post(()->{
                remeasureContentView();
            });
        }
    }

    private void remeasureContentView(){
        // Re-measures the shared instance's content view with unspecified specs. Nothing happens
        // when SystemConfig.PHONE is false or the instance has been disposed.
        if (SystemConfig.PHONE && instance != null) {
            View contentView = instance.getContentView();
            contentView.getPaddingLeft();
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            contentView.getWidth();
        }
    }

    private void showbyxyPGOutline(final View view, final int x, final int y) {
        showbyxyPGOutline(view, x, y, dialogWidth);
    }

    /**
     * Works like showbyxy but without setDialogWidth and without the anchor-based clamp. The popup
     * goes above y when its height fits above y, otherwise just below the anchor's visible bottom.
     * Example: height 140 and y 100 place it at the anchor bottom; y 600 places it at 460.
     */
    private void showbyxyPGOutline(final View view, int x, int y, int popW) {
        if (MainApp.getInstance().isSignView() && !isHyperLinkDialog) {
            return;
        }
        dialogWidth = getDialogWidth();
        Rect windowRect = new Rect();
        Activity activity = MainApp.getInstance().getActivity();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(windowRect);
        int screenWidth = windowRect.width();
        if (popW > screenWidth) {
            popW = screenWidth;
        }
        if (x + popW > screenWidth) {
            x = screenWidth - popW;
        }

        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        if (y < getDialogHeight()) {
            y = rect.bottom;
        } else {
            y = y - getDialogHeight();
        }

        if (MainApp.getInstance().getAppType() == 1) {
            if (adjustPosition == null) {
                adjustPosition = new AdjustPosition();
            }
            adjustPosition.setup(view, y);
        }
        x = Math.max(0, x);
        setAnimationStyle(R.style.yozo_ui_vivo_pop_center);
        showAtLocation(view, Gravity.NO_GRAVITY, x, y);

    }

    /**
     * Delegates with DF false, so the default vertical gaps apply.
     */
    public int[] showbyRect(View anchorView, Rect rectS, Rect rectW, float widthfull) {
        return showbyRect(anchorView, rectS, rectW, widthfull, false);
    }

    /**
     * 根据选中对象的区域计算弹窗位置并显示，返回计算得到的x,y值
     *
     * @param rectS 可显示区域
     * @param rectW 选中对象的区域
     */
    public int[] showbyRect(View anchorView, Rect rectS, Rect rectW, float widthfull, boolean DF) {
        // Sizes the lists, measures width and height, picks a position around the selected object
        // rectW within the usable area rectS, shows the popup through showbyxy and returns the
        // position. height and dialogHeight come from the same calculation, so they are equal.
        setDialogWidth();
        int width = get_w();
        int height = get_h();
        int dialogHeight = getDialogHeight();
        // Default vertical gaps are -2dp above the object and -5dp below it; DF sets both to 7dp.
        // Negative gaps let the popup overlap the object slightly.
        int portraitY = Utils.dip2px(contentView.getContext(), -2);
        int landscapeY = Utils.dip2px(contentView.getContext(), -5);

        if (DF) {
            portraitY = Utils.dip2px(contentView.getContext(), 7);
            landscapeY = Utils.dip2px(contentView.getContext(), 7);
        }

        // Sets a top reserve. When application value 755 is Boolean.TRUE and value 756 is a
        // Number, its int value is the lowest top the popup may have in the place-above test;
        // otherwise the reserve is 0.
        Object value = YozoApplication.getInstance().requestValueFromApplication(755);

        int statusbar = 0;
        if (Boolean.TRUE.equals(value)) {
            Object heightV = YozoApplication.getInstance().requestValueFromApplication(756);
            if (heightV instanceof Number) {
                statusbar = ((Number) heightV).intValue();
            }
        }

        int xx = 0;
        int yy = 0;
        int paddingbottom = 0;

        int widthW = rectW.right - rectW.left;

        // When the object lies fully inside rectS, the popup goes above it first. If there is no
        // room above, it goes below when its bottom stays inside rectS; otherwise it overlaps the
        // object's lower edge. It is always centred horizontally on the object. Example: an object
        // from 200 to 600 and a popup width of 300 give xx = 200 + 200 − 150 = 250.
        if (rectS.contains(rectW)) {
            // The popup goes above only if its top stays below the reserve. Example: top 900,
            // height 150 and a gap of -6 px give 900 − 150 + 6 = 756, which is above a reserve of
            // 0.
            if (rectW.top - height - portraitY > statusbar)//屏幕上方预留最小值
            {
                //居中
                xx = rectW.left + widthW / 2 - width / 2;
                yy = rectW.top - height - portraitY;
            }
            else if (rectW.bottom + dialogHeight + landscapeY < rectS.bottom) {
                //居中
                xx = rectW.left + widthW / 2 - width / 2;
                yy = rectW.bottom + landscapeY;
            } else //下面
            {
                xx = rectW.left + widthW / 2 - width / 2;
                yy = rectW.bottom - portraitY - dialogHeight;

            }
        }
        // 选中对象部分超出显示区域
        else {
            // When the object lies partly outside rectS, x is centred on the object if it is
            // strictly inside on both sides. If it crosses only one side, x is centred on its
            // visible part. Otherwise x is centred on rectS, which also covers an edge that
            // exactly coincides.
            if (rectW.right < rectS.right && rectW.left > rectS.left) {
                xx = rectW.left + widthW / 2 - width / 2;
            }
            else if (rectW.right > rectS.right && rectW.left > rectS.left) {
                // The object crosses only the right edge, so x is centred on the span from
                // rectW.left to rectS.right. Example: rectW from 800 to 1400, rectS.right 1080 and
                // width 300 give 800 + 140 − 150 = 790.
                xx = rectW.left + (rectS.right - rectW.left) / 2 - width / 2;
            }
            else if (rectW.right < rectS.right && rectW.left < rectS.left) {
                // The object crosses only the left edge, so x is centred on the span from
                // rectS.left to rectW.right.
                xx = rectW.right - width / 2 - (rectW.right - rectS.left) / 2;
            } else {
                xx = rectS.left + (rectS.right - rectS.left) / 2 - width / 2; // 表单中间
            }

            // If the object is strictly inside vertically, the popup goes above and falls back to
            // below. If it extends below only, the popup goes above, with a padding shift added
            // later. If it extends above only, the popup goes below. Otherwise it is centred in
            // rectS.
            if (rectW.bottom < rectS.bottom && rectW.top > rectS.top) {
                if (rectW.top - height - portraitY > statusbar) {
                    // 出现在上面
                    yy = rectW.top - height - portraitY;
                } else {
                    // 出现在下面
                    yy = rectW.bottom + landscapeY;
                }

            }
            else if (rectW.bottom > rectS.bottom && rectW.top > rectS.top) {
                // 出现在上面
                yy = rectW.top - height - portraitY;
                // Negative, so the y passed to showbyxy is raised by the bottom padding. The
                // returned yy does not include this shift.
                paddingbottom = -contentView.getPaddingBottom();

            }
            else if (rectW.bottom < rectS.bottom && rectW.top < rectS.top) {
                // 出现在下面
                yy = rectW.bottom + landscapeY;

            } else {
                // 出现在中心
                yy = rectS.top + (rectS.bottom - rectS.top) / 2 - (height + portraitY);
            }
        }
        // 右边界处理
        if ((xx + width) > rectS.right) {
            // Right-edge clamp within rectS. There is no left clamp here, but showbyxy later
            // raises a negative x to 0.
            xx = rectS.right - width;
        }
        // 下边界处理
        if ((yy + dialogHeight) > rectS.bottom) {
            // If the popup would pass rectS.bottom, it is placed against the object's bottom edge,
            // using the same gap as above.
            yy = rectW.bottom - dialogHeight - portraitY;
        }


        //定位
        showbyxy(anchorView, xx - contentView.getPaddingStart() - contentView.getPaddingEnd(), yy + paddingbottom);
        // The call above shifts x left by the start and end padding and y by paddingbottom, and
        // showbyxy clamps again. The returned pair is taken before all of that, so it can differ
        // from where the popup appears.
        return new int[]{xx, yy};
    }
}
