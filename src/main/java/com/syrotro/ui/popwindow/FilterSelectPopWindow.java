/*
 * Popup list of filter values for the spreadsheet filter panel; tapping a value reports it through
 * FilterSelectItemClickListener and closes the popup. The constructor inflates the layout and
 * binds SelectAdapter over the given string array. showPopWindow then works out the position,
 * width and list height before showing. It places the popup below the anchor, using the anchor's
 * in-window location plus a fixed row offset. It caps the list height only when both the space
 * left under the anchor and the full item height exceed the configured maximum.
 */
package com.syrotro.ui.popwindow;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syrotro.architecture.tools.BarUtils;
import com.syrotro.office.base.R;
import com.syrotro.utils.WidgetUtil;

import emo.main.AndroidScreenUtil;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.ss.beans.tabbar.MaxListView;

/**
 * 移动端，筛选面板，选择值内容所展示的Dialog
 *
 */

public class FilterSelectPopWindow extends PopupWindow {

    private Context mContext = null;
    private String[] dataArrays = null;
    private View contentView = null;
    private MaxListView listView = null;
    private SelectAdapter adapter = null;
    /**
     * Zero or less means the popup wraps its content; a positive value fixes both the popup width
     * and each row's text width.
     */
    private int viewWidth = 0;

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    private FilterSelectItemClickListener mListener = null;
    public FilterSelectPopWindow(Context context, String[] dataList) {
        super(context);
        mContext = context;
        dataArrays = dataList;
        //  设置可以获取焦点
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setFocusable(true);
        setOutsideTouchable(true);
        setClippingEnabled(false);
        initView();
    }

    private void initView() {
        contentView = View.inflate(mContext, R.layout.yozo_office_ss_filter_select,null);
        setContentView(contentView);

        listView = contentView.findViewById(R.id.listView_filter_select);
        adapter = new SelectAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * 选择值处理过程
     * @param value
     */
    private void selectValue(String value){
        if(null != mListener){
            mListener.onSelectItemClick(value);
        }
        dismiss();
    }

    public void setItemClickListener(FilterSelectItemClickListener listener){
        mListener = listener;
    }

    public void showPopWindow(View anchor, boolean isFilterText) {
        int popParentLeftPadding = contentView.getPaddingLeft();
        int popParentupPadding = contentView.getPaddingTop();

        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        int[] windowLocation = new int[2];
        anchor.getLocationInWindow(windowLocation);

        int filterSelectDialogHeight;
        int x , y;
        // Both branches align x with the anchor's left edge minus padding; only the vertical
        // offset differs: 32dp for text filters, 28dp on phones, or the pad condition-row
        // dimension otherwise.
        if (isFilterText) {
            x = windowLocation[0] - popParentLeftPadding;
            filterSelectDialogHeight = Utils.dip2px(mContext, 32);
            y = windowLocation[1] + filterSelectDialogHeight;
        } else {
            x = windowLocation[0] - popParentLeftPadding;
            if (SystemConfig.PHONE) {
                filterSelectDialogHeight = Utils.dip2px(mContext, 28);
            } else {
                filterSelectDialogHeight = mContext.getResources().getDimensionPixelSize(R.dimen.yozo_ui_ss_pad_custom_filter_condition_height);
            }
            y = windowLocation[1] + filterSelectDialogHeight;
        }
        // If reading the visible frame fails, screenHeight stays the full screen height and
        // statusBarHeight stays -1.
        int hMax = AndroidScreenUtil.getScreenHeight(mContext);
        int screenHeight = hMax;
        int statusBarHeight = -1;
        try {
            Rect rect = new Rect();
            MainApp.getInstance().getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            screenHeight = rect.height();
            statusBarHeight = rect.top;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is the space from the anchor's offset position down to the bottom of the visible
        // frame; for example, a frame with top 50 and height 2000 ends at 2050, so an anchor at
        // screen y 600 with a 56px offset leaves 1394.
        int maxHeight = screenHeight + statusBarHeight - anchorLocation[1] - filterSelectDialogHeight;
        int navigationBarHeightTemp = 0;
        // 可见区域顶部大于状态栏高度时，按整个显示高度重新计算
        if( statusBarHeight > ((BarUtils.isStatusBarVisible((AppCompatActivity) MainApp.getInstance().getActivity())?AndroidScreenUtil.getStatusBarHeight(mContext):0))){
            if(BarUtils.isNavBarVisible((AppCompatActivity) MainApp.getInstance().getActivity())){
                navigationBarHeightTemp = WidgetUtil.getNavigationBarHeight(mContext);
            }
            int[] size = AndroidScreenUtil.getDisplayHeightWidth(mContext);
            hMax = size[0] - anchorLocation[1];
            maxHeight = hMax - filterSelectDialogHeight - navigationBarHeightTemp;
        }
        if (viewWidth > 0) {
            // Padding is added on both sides, so a viewWidth of 300 with 12px left padding gives a
            // 324px window.
            this.setWidth(viewWidth + popParentLeftPadding * 2);
        } else {
            this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

       // 计算实际的数据高度，完全展示需要占用的高度
        int itemDataHeight = 0;
        int maxDialogHeight = mContext.getResources().getDimensionPixelSize(R.dimen.yozo_ui_ss_pad_custom_filter_condition_max_height);
        // Each item is counted as 28dp high, so 10 items at density 2 need 560px.
        if (null != dataArrays && dataArrays.length > 0) {
            itemDataHeight = Utils.dip2px(mContext, 28) * dataArrays.length;
        }

        // 窗口的高度（除空值对话框外），屏幕高度 - 锚点控件距顶部的高度 - filterSelectDialogHeight，
        if (maxHeight < maxDialogHeight && itemDataHeight >= maxDialogHeight) {
            listView.setListViewHeight(maxHeight - Utils.dip2px(mContext, 10));
        } else {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, x, y);
    }

    /**
     * Adapter over dataArrays; each row shows one string and forwards taps to selectValue.
     */
    class SelectAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataArrays.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.yozo_office_ss_filter_select_item, null);
                viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_item_content);
                if (viewWidth > 0) {//设置宽度
                    viewHolder.tv_content.setWidth(viewWidth);
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_content.setText(dataArrays[position]);
            // The click listener is rebound on every call because recycled rows are reused for
            // other positions.
            viewHolder.tv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectValue(dataArrays[position]);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView tv_content;
        }
    }


    public interface FilterSelectItemClickListener {
        public void onSelectItemClick(String value);
    }
}
