package com.torviria.widget.popup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's UI library drop-down list: the platform ListPopupWindow showing one
 * row (icon and title) per VDropDownListItem, with the given text and icon colours, disabled rows
 * greyed and not clickable, selected rows marked when a choice mode is set, and the row width
 * kept between the given minimum and maximum.
 */
public class VListPopupWindow extends ListPopupWindow {

    /** Choice modes, as the menu's MENU_SELECTED_CHOICE_MODE_* values. */
    private static final int CHOICE_MODE_NONE = 0;

    private final Context mContext;
    private final ItemAdapter mAdapter = new ItemAdapter();
    private final List<VDropDownListItem> mItems = new ArrayList<>();
    private ColorStateList mItemTextColor;
    private ColorStateList mItemIconColor;
    private int mMaxWidth = Integer.MAX_VALUE;
    private int mMinWidth;
    private int mChoiceMode = CHOICE_MODE_NONE;

    public VListPopupWindow(Context context) {
        super(context);
        mContext = context;
        setAdapter(mAdapter);
        setModal(true);
    }

    /** Picks the platform's own drop-down animation (any value but 0) or none (0). */
    public void setAnimation(int animation) {
        setAnimationStyle(animation == 0 ? 0 : -1);
    }

    public void setItemTextColor(ColorStateList color) {
        mItemTextColor = color;
        mAdapter.notifyDataSetChanged();
    }

    public void setItemIconColor(ColorStateList color) {
        mItemIconColor = color;
        mAdapter.notifyDataSetChanged();
    }

    public void setDropDownItemMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth > 0 ? maxWidth : Integer.MAX_VALUE;
    }

    public void setDropDownItemMinWidth(int minWidth) {
        mMinWidth = Math.max(0, minWidth);
    }

    public void setItemSelectedChoiceMode(int mode) {
        mChoiceMode = mode;
        mAdapter.notifyDataSetChanged();
    }

    public void setItemDataInfos(List<VDropDownListItem> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        mAdapter.notifyDataSetChanged();
    }

    /** The popup opens just below its anchor, aligned to its start. */
    public void setDefaultDropDownOffset() {
        setHorizontalOffset(0);
        setVerticalOffset(0);
    }

    @Override
    public void show() {
        setContentWidth(measureWidth());
        super.show();
    }

    private int measureWidth() {
        int width = 0;
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View row = mAdapter.getView(i, null, null);
            row.measure(spec, spec);
            width = Math.max(width, row.getMeasuredWidth());
        }
        return Math.min(mMaxWidth, Math.max(mMinWidth, width));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
    }

    private final class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public VDropDownListItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return mItems.get(position).isItemEnable();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row;
            ImageView icon;
            TextView title;
            if (convertView instanceof LinearLayout) {
                row = (LinearLayout) convertView;
                icon = (ImageView) row.getChildAt(0);
                title = (TextView) row.getChildAt(1);
            } else {
                row = new LinearLayout(mContext);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setMinimumHeight(dp(48));
                row.setPadding(dp(16), 0, dp(16), 0);
                icon = new ImageView(mContext);
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(24), dp(24));
                iconParams.setMarginEnd(dp(12));
                row.addView(icon, iconParams);
                title = new TextView(mContext);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                title.setSingleLine(true);
                row.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            VDropDownListItem item = mItems.get(position);
            Drawable leftIcon = item.getLeftIcon();
            icon.setVisibility(leftIcon == null ? View.GONE : View.VISIBLE);
            icon.setImageDrawable(leftIcon);
            icon.setImageTintList(mItemIconColor);
            title.setText(item.getTitle());
            if (mItemTextColor != null) {
                title.setTextColor(mItemTextColor);
            }
            row.setEnabled(item.isItemEnable());
            title.setEnabled(item.isItemEnable());
            icon.setEnabled(item.isItemEnable());
            boolean selected = mChoiceMode != CHOICE_MODE_NONE && item.isItemSelected();
            row.setSelected(selected);
            title.setSelected(selected);
            icon.setSelected(selected);
            return row;
        }
    }
}
