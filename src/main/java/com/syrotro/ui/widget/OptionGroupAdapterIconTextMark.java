/*
 * Binds option items to CompoundRelativeLayout rows that show an optional icon and label. A row
 * acts as a plain clickable row, an independent checkbox or a radio-group member, chosen by the
 * item's group id. Items come from an array resource of four entries each (id, group id, text id,
 * icon id), or from a callback that supplies ready strings and drawables. All types share one
 * layout, so onBindViewHolder resets checkability, radio mode and both listeners on every bind.
 * The row's own checked-change events are forwarded to the base class handler.
 */
package com.syrotro.ui.widget;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotro.ui.device.TouchFeedback;

import com.syrotro.vivo.pdf.R;

import emo.main.Utils;

import java.util.ArrayList;
import java.util.List;

class OptionGroupAdapterIconTextMark extends OptionGroupAdapterAbstract implements
        CompoundRelativeLayout.OnCheckedChangeListener {

    protected static final int ITEM_TYPE_NORMAL = 0;
    protected static final int ITEM_TYPE_CHECKABLE = 1;
    protected static final int ITEM_TYPE_GROUP = 2;

    OptionGroupAdapterIconTextMark(OptionGroupRecyclerView optionGroupItemView) {

        super(optionGroupItemView);
    }

    /**
     * Resource items set only the ids, leaving text and icon null, so setupItemView falls back to
     * loading by id.
     */
    private static List<ItemData> loadItemList(Resources resources, int arrayResId) {

        List<ItemData> itemDataList = new ArrayList<>();
        if (arrayResId > 0) {
            TypedArray typedArray = resources.obtainTypedArray(arrayResId);
            int count = typedArray.length();
            for (int i = 0; i < count; i += 4) {
                MyItemData itemData = new MyItemData();
                itemData.id = typedArray.getResourceId(i, 0);
                itemData.groupId = typedArray.getResourceId(i + 1, 0);
                itemData.textResId = typedArray.getResourceId(i + 2, 0);
                itemData.iconResId = typedArray.getResourceId(i + 3, 0);

                itemDataList.add(itemData);
            }
            typedArray.recycle();
        }
        return itemDataList;
    }

    @Override
    public int getItemViewType(int position) {

        ItemData item = getItem(position);

        // Only the two marker group ids map to the plain and checkbox types; any other group id
        // makes the row a radio-group member.
        if (item.groupId == R.id.yozo_ui_option_item_group_normal) {
            return ITEM_TYPE_NORMAL;
        } else if (item.groupId == R.id.yozo_ui_option_item_group_checkable) {
            return ITEM_TYPE_CHECKABLE;
        } else {
            return ITEM_TYPE_GROUP;
        }
    }

    /**
     * Callback items are Object[] holding an Integer id, an Integer group id, a String text and a
     * Drawable icon; their text and icon ids stay 0.
     */
    protected List<ItemData> loadItemList(GetDataCallback getDataCallback) {

        List<ItemData> itemDataList = new ArrayList<>();
        int count = getDataCallback.getItemCount();
        for (int i = 0; i < count; i++) {
            Object[] data = (Object[]) getDataCallback.getItem(i);
            MyItemData itemData = new MyItemData();
            itemData.id = (int) data[0];
            itemData.groupId = (int) data[1];
            itemData.text = (String) data[2];
            itemData.icon = (Drawable) data[3];
            itemDataList.add(itemData);
        }
        return itemDataList;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        setListenerOn(false);

        CompoundRelativeLayout buttonView = (CompoundRelativeLayout) holder.buttonView;
        MyItemData item = (MyItemData) getItem(position);
        int viewType = getItemViewType(position);

        setupItemView(buttonView, item);

        // Checkbox rows are checkable outside radio mode and report only check events; the click
        // listener is cleared so a row reused from a plain item stops sending clicks.
        if (viewType == ITEM_TYPE_CHECKABLE) {
            buttonView.setCheckable(true);
            buttonView.setRadioMode(false);
            buttonView.setOnClickListener(null);
            buttonView.setOnCheckedChangeListener(this);

            setItemViewChecked(buttonView, item);
        } else if (viewType == ITEM_TYPE_GROUP) {
            // Radio rows use radio mode and are checked through the base group logic, not the
            // single-item one.
            buttonView.setCheckable(true);
            buttonView.setRadioMode(true);
            buttonView.setOnClickListener(null);
            buttonView.setOnCheckedChangeListener(this);

            setGroupItemViewChecked(buttonView, item);
        } else {
            // Plain rows are unchecked before being made non-checkable, so a row reused from a
            // checked item does not keep showing a check; they report clicks and no check events.
            buttonView.setChecked(false);
            buttonView.setCheckable(false);
            buttonView.setRadioMode(false);
            buttonView.setOnClickListener(this);
            buttonView.setOnCheckedChangeListener(null);
        }

        setItemViewEnabled(buttonView, item);

        buttonView.setTag(position);

        setListenerOn(true);
    }

    /**
     * Bridges the row's own listener interface to the base class's shared check handler.
     */
    @Override
    public void onCheckedChanged(CompoundRelativeLayout buttonView, boolean isChecked) {

        onItemViewCheckedChanged(buttonView, isChecked);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View inflate = LayoutInflater.from(parent.getContext()).inflate(com.syrotro.vivo.office.R.layout.yozo_ui_option_group_item_icon_text_mark, parent, false);
        TouchFeedback.setListBackground(inflate.getContext(), inflate);
        return new ViewHolder(inflate, inflate);
    }

    @Override
    protected void setData(int srcResId) {

        setData(loadItemList(optionGroupItemView.getResources(), srcResId));
    }

    @Override
    protected void setData(GetDataCallback getDataCallback) {

        setData(loadItemList(getDataCallback));
    }

    protected static class MyItemData extends ItemData {

        /**
         * Ready text and icon from a callback take precedence over the resource ids in
         * setupItemView.
         */
        String text;
        Drawable icon;
        int iconResId;
        int textResId;
    }

    /**
     * Picks the icon from the ready drawable, then the resource id, and otherwise hides the image
     * with GONE. Picks the label from the string, then the id, and otherwise clears it, so a
     * recycled row never keeps the previous item's content.
     */
    protected void setupItemView(CompoundRelativeLayout buttonView, MyItemData item) {

        ImageView iconImageView = (ImageView) buttonView.findViewById(com.syrotro.vivo.office.R.id.icon_image_view);
        Utils.setNightModeView(iconImageView.getContext(),iconImageView,0);
        if (item.icon != null) {
            iconImageView.setVisibility(View.VISIBLE);
            iconImageView.setImageDrawable(item.icon);
        } else if (item.iconResId > 0) {
            iconImageView.setVisibility(View.VISIBLE);
            iconImageView.setImageResource(item.iconResId);
        } else {
            iconImageView.setVisibility(View.GONE);
        }

        TextView textView = (TextView) buttonView.findViewById(com.syrotro.vivo.office.R.id.label_text_view);
        if (item.text != null) {
            textView.setText(item.text);
        } else if (item.textResId > 0) {
            textView.setText(item.textResId);
        } else {
            textView.setText(null);
        }
    }

}
