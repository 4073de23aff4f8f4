/*
 * Lists the active sheet view's hidden sheets with checkboxes and unhides the chosen ones when OK
 * is pressed. Selection is kept in a SparseBooleanArray keyed by list position, which equals each
 * ViewItem's position. The first sheet starts selected, and every row click flips its entry,
 * redraws the list and updates OK. OK unhides each selected sheet by name and then fires action
 * 421; OK and cancel both dismiss the popup.
 */
package com.syrotro.ui.popwindow.padpro;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syrotro.office.base.R;

import emo.main.MainApp;
import emo.ss.beans.tabbar.MaxRecyclerView;
import emo.ss.ctrl.SheetView;

import java.util.ArrayList;
import java.util.List;

/**
 * 取消隐藏sheet
 */
public class UnhideSheetPopWindow extends PopupWindow implements BaseQuickAdapter.OnItemClickListener, View.OnClickListener {

    private Context mContext;
    private View view;
    private TextView tv_cancel, tv_ok;
    private MaxRecyclerView maxRecyclerView;
    private HideSheetAdapter hideAdapter;
    private MainApp mainApp;
    private List<ViewItem> hideList = new ArrayList<>();
    /**
     * Position-to-selected map. The adapter's constructor replaces it, so selections must be made
     * after the adapter is built.
     */
    private SparseBooleanArray selectArray = new SparseBooleanArray();
    private int selectIndex = -1;

    public UnhideSheetPopWindow(Context context, MainApp mainApp) {
        super(context);
        mContext = context;
        this.mainApp = mainApp;

        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.vivo_base_vivo_popup_window_menu_center);
        // 设置弹出窗体可点击
        setTouchable(true);
        //设置可以获取焦点
        setFocusable(true);
        //设置点击窗口外边窗口消失
        setOutsideTouchable(true);
        //设置剪切旁边超出的图形
        setClippingEnabled(false);
        if (Build.VERSION.SDK_INT >= 22) {
            setAttachedInDecor(false);
        }

        view = LayoutInflater.from(mContext).inflate(R.layout.yozo_ui_padpro_ss_popwindow_unhide_sheet, null);
        setContentView(view);
        initView();

        getHideSheet();
    }

    /**
     * With no active sheet view or no hidden names, no adapter is set and the list shows nothing.
     */
    private void getHideSheet() {
        hideList.clear();
        SheetView sheetView = mainApp.getActiveTable();
        if (sheetView != null) {
            String[] hideSheetNames = sheetView.getSheetTabBar().getAllHideSheetName();
            if (hideSheetNames != null && hideSheetNames.length > 0) {
                for (int i = 0; i < hideSheetNames.length; i++) {
                    ViewItem item = new ViewItem();
                    item.position = i;
                    item.sheetName = hideSheetNames[i];
                    hideList.add(item);
                }
                hideAdapter = new HideSheetAdapter(R.layout.yozo_ui_padpro_ss_popwindow_unhide_sheet_item, hideList);
                hideAdapter.setOnItemClickListener(this);
                if (hideList.size() > 0) {
                    // Runs after the adapter is built because its constructor resets selectArray,
                    // which would drop this preselection.
                    selectItem(0, true);
                }
                maxRecyclerView.setAdapter(hideAdapter);
            }
        }
    }

    /**
     * isEnable set to true disables the view and fades it to 0.4 alpha; false enables it at full
     * alpha.
     */
    private void setViewEnable(View view, boolean isEnable) {
        view.setEnabled(!isEnable);
        view.setAlpha(!isEnable ? 1.0f : 0.4f);
    }

    private void selectItem(int position, boolean select) {
        selectArray.put(position, select);
    }

    private boolean isItemSelected(int position) {
        // Positions never stored read as false, so rows not yet touched count as unselected.
        return selectArray.get(position);
    }

    private void initView() {
        tv_cancel = view.findViewById(R.id.textView_cancel);
        tv_ok = view.findViewById(R.id.textView_ok);
        maxRecyclerView = view.findViewById(R.id.recyclerView_hide_sheet);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        maxRecyclerView.setLayoutManager(layoutManager);

        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.textView_ok) {
            // Unhides the selected sheets before firing action 421, so whatever handles that
            // action already sees the sheets visible.
            getSelectedItem(true);
            mainApp.actionEvent(421, null);
        }
        dismiss();
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (isItemSelected(position)) {
            selectItem(position, false);
        } else {
            selectItem(position, true);
        }
        if (hideAdapter != null) {
            hideAdapter.notifyDataSetChanged();
        }
        // OK is disabled and faded whenever the click leaves nothing selected.
        boolean isEnable = getSelectedItem(false).size() == 0;
        setViewEnable(tv_ok, isEnable);
    }

    /**
     * Walks the map in key order and skips entries set back to false and keys outside hideList.
     * With isSelect true, each selected name is also unhidden on the active sheet view's model, so
     * calling it with false only reads the selection.
     */
    private ArrayList<String> getSelectedItem(boolean isSelect) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < selectArray.size(); i++) {
            if (selectArray.get(selectArray.keyAt(i))) {
                int key = selectArray.keyAt(i);
                if (key < 0 || key >= hideList.size()) {
                    continue;
                }
                String item = String.valueOf(hideList.get(key).sheetName);
                SheetView sheetView = mainApp.getActiveTable();
                if (sheetView != null && isSelect) {
                    sheetView.getModel().setSheetUnhide(item);
                }
                list.add(item);
            }
        }
        return list;
    }

    private class ViewItem {
        int position;
        String sheetName;
    }

    class HideSheetAdapter extends BaseQuickAdapter<UnhideSheetPopWindow.ViewItem, BaseViewHolder> {

        public HideSheetAdapter(int layoutResId, @Nullable List<ViewItem> data) {
            super(layoutResId, data);
            selectArray = new SparseBooleanArray();
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, UnhideSheetPopWindow.ViewItem item) {
            helper.setText(R.id.textView_hide_sheet, item.sheetName);
            // Reads the checkbox state from the shared selection map by the item's position, so
            // notifyDataSetChanged shows the result of every toggle.
            if (isItemSelected(item.position)) {
                helper.setChecked(R.id.checkBox_sheet, true);
            } else {
                helper.setChecked(R.id.checkBox_sheet, false);
            }
        }
    }
}
