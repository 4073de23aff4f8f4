/*
 * Shows a column's filter values as a multi-select list with a select-all checkbox, and re-applies
 * the filter after every click. The checked state lives only in the ListView's choice state. The
 * adapter reads it to draw each row's checkbox and to keep the select-all box in step.
 * autoFilterData turns the checked positions into value strings, sends them to the panel's
 * selection listener and reports the resulting type code to the back dialog. showPopWindow records
 * the anchor position, which the back arrow later uses to reopen that dialog, so it must run
 * before the back arrow is used.
 */
package com.syrotro.ui.popwindow.padpro;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.sheet.autofilter.AutoFilterPanel;

import com.syrotro.office.base.R;
import com.syrotro.ui.dialog.filter.padpro.FilterPadProDialog;

import emo.main.AndroidScreenUtil;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.ss.beans.tabbar.MaxListView;
import emo.ss.model.event.SelectionChangeListener;

import java.util.ArrayList;
import java.util.Vector;

public class FilterByDataPadProPopWindow extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context mContext;
    private View view;
    private ImageView iv_back;
    private TextView tv_type;
    private CheckBox cb_all;
    private MaxListView maxListView;
    private FilterAdapter filterAdapter;
    private AutoFilterPanel multiSelectPanel;
    private Vector filterData;
    private SelectionChangeListener filterPanelListener;
    private FilterPadProDialog backView;
    /**
     * Anchor coordinates and side flags as passed to showPopWindow, before padding shifts, so the
     * back arrow can reopen the dialog at the same place.
     */
    private int locationX;
    private int locationY;
    private boolean isViewBottom = true;
    private boolean isViewRight = true;

    /**
     * The panel's filter state code; 9 and 10 select which pre-check branch runs.
     */
    private int listIndex = -1;
    private int[] selIndexs; // 多选列表选中的索引
    private boolean isFirstShow = true; // 是否第一次显示

    public FilterByDataPadProPopWindow(Context context, AutoFilterPanel panel) {
        super(context);
        mContext = context;
        multiSelectPanel = panel;
        filterPanelListener = multiSelectPanel.getSelectionListener();
        listIndex = multiSelectPanel.getFilterState();
        selIndexs = multiSelectPanel.getPreCheckedItems();
        isFirstShow = true;
        //设置可以获取集点
        setFocusable(true);
        //设置点击窗口外边窗口消失
        setOutsideTouchable(true);
        // 设置弹出窗体可点击
        setTouchable(true);

        setBackgroundDrawable(new ColorDrawable(0x00000000));
        //设置剪切旁边超出的图形
        setClippingEnabled(true);
        initView();
    }

    /**
     * buttonProcessed is called first, on every path. With 5 values and 3 checked, itemList has 3
     * entries, 3 != 5, so code 10 is sent; with all 5 checked it stays 9. With nothing checked,
     * all values go out as 9 only if the panel's select-all flag is set; otherwise no selection is
     * sent, but the back dialog is still told 9.
     */
    private void autoFilterData() {
        filterPanelListener.buttonProcessed(multiSelectPanel.getRangeInfo(), multiSelectPanel.getRow(), multiSelectPanel.getColumn());
        int filterType = 9;
        // 如果有选中的列表项
        if (maxListView.getCheckedItemCount() > 0) {
            SparseBooleanArray sparseBooleanArray = maxListView.getCheckedItemPositions();
            ArrayList<String> itemList = new ArrayList<>();
            for (int i = 0; i < sparseBooleanArray.size(); i++) {
                if (sparseBooleanArray.get(sparseBooleanArray.keyAt(i))) {
                    int key = sparseBooleanArray.keyAt(i);
                    // Positions outside the adapter range are skipped, so only current list
                    // entries are collected.
                    if (key >= 0 && key < filterAdapter.getCount()) {
                        itemList.add(String.valueOf(filterAdapter.getListData().get(sparseBooleanArray.keyAt(i))));
                    }

                }
            }
            if (itemList.size() != filterData.size()) {
                filterType = 10;
            }
            // filterEmpty reports whether the blank-value label is among the chosen strings.
            boolean filterEmpty = itemList.contains(MainTool.getContext().getString(R.string.a0000_BLANK_STR));
            filterPanelListener.selectionChanged(multiSelectPanel.getSheetControl(), multiSelectPanel.getRow(), multiSelectPanel.getColumn(),
                    filterType, -1, itemList.toArray(), filterEmpty);
        } else if (multiSelectPanel.isSelectAllFlag()) {
            // 当列表项全未选中时，勾选按钮状态为未全选状态 传递所有数据表示全选
            boolean filterEmpty = filterData.contains(MainTool.getContext().getString(R.string.a0000_BLANK_STR));
            filterType = 9;
            filterPanelListener.selectionChanged(multiSelectPanel.getSheetControl(), multiSelectPanel.getRow(), multiSelectPanel.getColumn(),
                    filterType, -1, filterData.toArray(), filterEmpty);
        }
        if (backView != null) {
            backView.showSelectFlag(filterType);
        }
    }

    private void initView() {
        view = LayoutInflater.from(mContext).inflate(R.layout.yozo_ui_padpro_ss_popwindow_filter_by_data, null);
        setContentView(view);
        iv_back = view.findViewById(R.id.imageView_back);
        tv_type = view.findViewById(R.id.textView_filter_data_type);
        cb_all = view.findViewById(R.id.checkbox_select_all);
        maxListView = view.findViewById(R.id.view_filter_data);

        // Filter type 0 labels the list as text, 1 as numeric, and any other value as date.
        int type = multiSelectPanel.getFilterType();
        tv_type.setText(type == 0 ? R.string.yozo_office_ss_text_filter_by_text : (type == 1 ? R.string.yozo_office_ss_text_filter_by_digital : R.string.yozo_office_ss_text_filter_by_date));
        filterData = multiSelectPanel.getFilterItems();
        maxListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        filterAdapter = new FilterAdapter(filterData);
        maxListView.setAdapter(filterAdapter);
        // Pre-checks every row when the panel state and the back dialog's type are both 9;
        // setBackView applies the same rule once a dialog is attached.
        if (listIndex == 9) {
            if (backView != null) {
                if (backView.getFilterType() == 9) {
                    for (int i = 0; i < filterAdapter.getCount(); i++) {
                        maxListView.setItemChecked(i, true);
                    }
                    cb_all.setChecked(true);
                    filterAdapter.notifyDataSetChanged();
                }
            }
        }
        iv_back.setOnClickListener(this);
        maxListView.setOnItemClickListener(this);
        cb_all.setOnClickListener(this);
        // 求得view的实际大小
        view.measure(0, 0);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back arrow closes this popup and reopens the dialog at the anchor stored by
        // showPopWindow.
        if (id == R.id.imageView_back) {
            dismiss();
            if (backView != null) {
                backView.showDialog(locationX, locationY, isViewBottom, isViewRight);
            }
        } else if (id == R.id.checkbox_select_all) {
            // By the time the click arrives, the checkbox has already toggled. Checking or
            // clearing every row then re-filters right away; getView re-syncs the box from the
            // checked count.
            if (cb_all.isChecked()) {
                for (int i = 0; i < filterAdapter.getCount(); i++) {
                    maxListView.setItemChecked(i, true);
                }
            } else { // 执行全未选
                maxListView.clearChoices();
            }
            filterAdapter.notifyDataSetChanged();
            autoFilterData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (filterAdapter != null) {
            autoFilterData();
            filterAdapter.notifyDataSetChanged();
        }
    }

    public void setBackView(FilterPadProDialog dialog) {
        backView = dialog;
        if (listIndex == 9 && backView != null && backView.getFilterType() == 9) {
            for (int i = 0; i < filterAdapter.getCount(); i++) {
                maxListView.setItemChecked(i, true);
            }
            cb_all.setChecked(true);
            filterAdapter.notifyDataSetChanged();
        }
    }


    /**
     * x and y are shifted by the padding so the content, not the padding, lands on the anchor.
     * This uses the left padding and the top padding, which is held in rightPadding.
     */
    public void showPopWindow(View parent, int x, int y, boolean isBottom, boolean isRight) {
        int leftPadding = view.getPaddingLeft();
        int rightPadding = view.getPaddingTop();
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        locationX = x;
        locationY = y;
        isViewBottom = isBottom;
        isViewRight = isRight;
        x = x - leftPadding;
        y = y - rightPadding;
        int filterDialogH = mContext.getResources().getDimensionPixelOffset(R.dimen.yozo_ui_ss_pad_filter_dialog_height);
        int statusBarHeight = AndroidScreenUtil.getStatusBarHeight(mContext);
        // Holds the visible frame's top, or stays -1 if the lookup throws, in which case y is not
        // adjusted.
        int dx = -1;
        try {
            Rect rect = new Rect();
            MainApp.getInstance().getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            dx = rect.top;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 弹窗出现在上方 左下角border高度布局
        y = isBottom ? y : (locationY - (view.getMeasuredHeight() - filterDialogH) + rightPadding);
        this.showAtLocation(parent,
                android.view.Gravity.LEFT | android.view.Gravity.TOP,
                isRight ? x : locationX + leftPadding, dx > statusBarHeight ? y - dx : y);
        // A back dialog of type 4 clears every check each time the popup is shown.
        if (backView != null && backView.getFilterType() == 4) {
            if (maxListView != null && filterAdapter != null) {
                maxListView.clearChoices();
                filterAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Caches a row's views in the row's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView tv_filter_data;
        CheckBox cb_filter;
    }

    class FilterAdapter extends BaseAdapter {

        Vector listData;

        public FilterAdapter(Vector listData) {
            this.listData = listData;
        }

        @Override
        public int getCount() {
            return listData != null ? listData.size() : 0;
        }

        public Vector getListData() {
            return listData;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.yozo_ui_padpro_ss_popwindow_filter_by_data_item, null);
                holder.tv_filter_data = convertView.findViewById(R.id.textView_filter_data);
                holder.cb_filter = convertView.findViewById(R.id.checkBox_filter);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // State 10 checks the panel's pre-checked positions, once only, on the first row bind;
            // isFirstShow blocks later binds from undoing the user's changes.
            if (listIndex == 10 && selIndexs != null && selIndexs.length > 0) { // 多选
                if (isFirstShow) { //第一次显示的时候要处理
                    for (int i = 0; i < selIndexs.length; i++) {
                        maxListView.setItemChecked(selIndexs[i], true);
                    }
                    isFirstShow = false;
                }
            }
            holder.cb_filter.setChecked(maxListView.isItemChecked(position));
            // The select-all box is checked only when every row is checked; for an empty list, 0
            // == 0 also checks it.
            cb_all.setChecked((maxListView.getCheckedItemCount() == listData.size()));
            if (listData.get(position) != null) {
                holder.tv_filter_data.setText(String.valueOf(listData.get(position)));
            }
            return convertView;
        }
    }

}
