/*
 * Searchable sheet picker for the spreadsheet tab bar. At construction it asks the app for the
 * sheet names and the selected index through getActionValue(415), and it fills listData before
 * building the list views. Typing filters the names into tempData and hands that list to the
 * adapter. Each ViewItemData keeps its sheet's original index, so the selected sheet stays
 * highlighted after filtering. Tapping a row hides the keyboard, sends the sheet name through
 * actionEvent(416), and dismisses the popup. showPopWindow opens the popup above the anchor,
 * shrinks it when vertical space is short, and right-aligns it when it would overflow the screen
 * width.
 */
package com.syrotro.ui.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.syrotro.ui.device.NightModeHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syrotro.architecture.tools.BarUtils;
import com.syrotro.office.base.R;

import emo.main.AndroidScreenUtil;
import emo.main.MainApp;
import emo.main.Utils;
import emo.ss.beans.tabbar.MaxRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FindSheetPopWindow  extends PopupWindow implements  TextWatcher, BaseQuickAdapter.OnItemClickListener {
    private Context mContext;
    private View view;
    /**
     * listData holds every sheet in order and is never changed after loading; tempData holds the
     * current filter result and is rebuilt on each edit.
     */
    private List<ViewItemData> listData = new ArrayList<>();
    private List<ViewItemData> tempData = new ArrayList<>();
    private EditText editText_name;
    private MaxRecyclerView maxRecyclerView;
    private MainApp app;
    private  FindSheetAdapter adapter;
    /**
     * This stays -1 when no sheet data was returned; otherwise it is the index of the current
     * sheet, used for scrolling and highlighting.
     */
    private int selectIndex = -1;

    /**
     * position is the sheet's index in the full list, not its row in the filtered list.
     */
    private class ViewItemData {
        private String sheetName;
        private int position;
    }
    public FindSheetPopWindow(Context context, MainApp app) {
        super(context);
        this.mContext = context;
        this.app = app;

        setBackgroundDrawable(new ColorDrawable(0));
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        // The popup needs the soft keyboard for the search field, and resize mode lets the layout
        // adjust when the keyboard opens.
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            setAttachedInDecor(false);
        }
        view = LayoutInflater.from(context).inflate(R.layout
                .yozo_ui_padpro_ss_popwindow_find_sheet, null);
        setContentView(view);
        // The data has to be loaded first, because initView builds the adapter on listData and
        // scrolls to selectIndex.
        initSheetData();
        initView();
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.vivo_base_vivo_popup_window_menu_end_bottom);

    }

    private void initSheetData(){
        // 获取工作表名称列表及当前选中的工作表
        Object[] rtnObjs = (Object[]) app.getActionValue(415);
        if (rtnObjs != null) {
            // The result is read as a String[] of names at index 0 and an int selected index at
            // index 1; the list stays empty when the names are null or the index is negative.
            String[] sheetNames = (String[]) rtnObjs[0];
            selectIndex = (int) rtnObjs[1];
        if (sheetNames != null && selectIndex >= 0) {
         for(int i =0;i<sheetNames.length;i++){
            ViewItemData itemData =  new ViewItemData();
            itemData.sheetName = sheetNames[i];
            itemData.position = i;
            listData.add(itemData);
            }
        }}
    }

    private void initView() {
        editText_name = view.findViewById(R.id.editText_sheet_name);
        maxRecyclerView = view.findViewById(R.id.recyclerView_sheet);

        // 设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        maxRecyclerView.setLayoutManager(layoutManager);

        // 设置adapter
        adapter = new FindSheetAdapter(R.layout.yozo_ui_padpro_ss_popwindow_find_sheet_item, listData);
        adapter.setOnItemClickListener(this);
        maxRecyclerView.setAdapter(adapter);
        maxRecyclerView.scrollToPosition(selectIndex);
        editText_name.addTextChangedListener(this);
        NightModeHelper.setViewNightMode(mContext,view.findViewById(R.id.view_id_line),0);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Matching is a case-sensitive substring test on the trimmed text; empty text matches
        // every sheet, which restores the full list. For example, the names "Sheet1", "Sheet2" and
        // "Data" filtered by "Sh" keep two rows, with positions 0 and 1.
        tempData.clear();
        String keyWords = String.valueOf(s).trim();
        for(int i=0;i<listData.size();i++){
            String name = listData.get(i).sheetName;
            if(name.contains(keyWords)){
                ViewItemData itemData =  new ViewItemData();
                itemData.sheetName = name;
                itemData.position = listData.get(i).position;
                tempData.add(itemData);
            }
        }
        if(adapter!=null){
                adapter.setNewData(tempData);
        }


    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /* 隐藏输入法*/
    public void hideSoftInputWindow(View textField){
        // A null view is ignored, and the keyboard is hidden through that view's window token.
        if(textField != null){
            InputMethodManager imm = (InputMethodManager)textField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textField.getWindowToken(),0);
        }
    }


    public void showPopWindow(View anchor) {
        // The view is measured unconstrained to get its natural width, which is used for the
        // right-edge check below.
        view.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
        int popWidth = view.getMeasuredWidth();
        int popParentLeftPadding = view.getPaddingLeft();
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);

        // The display height is used only if reading the visible frame fails; in that case
        // visibleTop becomes -1, so the status-bar adjustment below is skipped.
        int hMax = AndroidScreenUtil.getDisplayHeightWidth(mContext)[0];
        int visibleTop;
        int screenWidth = AndroidScreenUtil.getScreenHeightWidth(mContext)[1];
        try {
            Rect rect = new Rect();
            MainApp.getInstance().getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            hMax = rect.height();
            visibleTop = rect.top;
        } catch (Exception e) {
            e.printStackTrace();
            visibleTop = -1;
        }

        int space = Utils.dip2px(mContext, 8);//保留底部间距
        // The usable height is the visible height minus the sheet tab bar and an 8dp bottom gap.
        int maxHeight = hMax - mContext.getResources().getDimensionPixelOffset(R.dimen.yozo_ui_ss_mini_sheettabbar_height)- space;
        int dialogHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.yozo_ui_ss_pad_find_sheet_pop_height);

        // When the preset popup height does not fit, the list is limited to the usable height
        // minus the 64.5dp search area, and the popup is treated as exactly the usable height.
        if (maxHeight < dialogHeight) {
            int recyclerViewMaxHeight = maxHeight - Utils.dip2px(mContext, 64.5f); //64.5dp为固定搜索控件的高度
            maxRecyclerView.setMinimumHeight(recyclerViewMaxHeight);
            maxRecyclerView.setRecyclerViewMaxHeight(recyclerViewMaxHeight);
            dialogHeight = maxHeight;
        }


        int x ,y;
        int statusBarHeight;
        if(MainApp.getInstance() != null
                && MainApp.getInstance().getActivity() != null
                && BarUtils.isStatusBarVisible((AppCompatActivity) MainApp.getInstance().getActivity())){
            statusBarHeight = AndroidScreenUtil.getStatusBarHeight(mContext);
        }else {
            statusBarHeight = 0;
        }

        x =  anchorLocation[0] - popParentLeftPadding ;

                // The popup sits above the anchor with the 8dp gap; for example, an anchor at y
                // 1800 with a 600px popup and a 16px gap gives y 1184.
                y= anchorLocation[1] - space  - dialogHeight;


        // If the visible frame starts below the visible status bar, its top is also subtracted,
        // because y is measured from that frame.
        if(visibleTop > statusBarHeight){
            y = anchorLocation[1] - visibleTop - dialogHeight - space;
        }



        // 右侧宽度不足时靠右显示
        if (screenWidth - x < popWidth) {
            showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, 0, y);
        } else {
            showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, x, y);
        }
    }

     private  class FindSheetAdapter extends BaseQuickAdapter<ViewItemData, BaseViewHolder> {

         public FindSheetAdapter(int layoutResId, @Nullable List<ViewItemData> data) {
             super(layoutResId, data);
         }

         @Override
         protected void convert(@NonNull BaseViewHolder helper, ViewItemData item) {
             helper.setText(R.id.tv_sheet_name, item.sheetName);
             NightModeHelper.setViewNightMode(mContext,helper.getView(R.id.tv_sheet_name),0);
             // The row whose original index equals selectIndex gets the selection color; every
             // other row is transparent, so recycled rows lose an old highlight.
             helper.setBackgroundColor(R.id.tv_sheet_name,item.position==selectIndex? mContext.getColor(R.color.yozo_ui_ss_sheet_select_bg_color) : Color.parseColor("#00000000"));
         }
     }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        hideSoftInputWindow(view);
        // The position refers to the adapter's current list, which may be the filtered one, so the
        // item is read from adapter.getData() and not from listData.
        ViewItemData itemData = (ViewItemData) adapter.getData().get(position);
        String sheetName = itemData.sheetName;
        app.actionEvent(416, sheetName);//定位到选择的工作表上
        this.dismiss();
    }
}
