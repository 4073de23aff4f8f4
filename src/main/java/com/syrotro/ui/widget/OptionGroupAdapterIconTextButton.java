/*
 * Shows option items as clickable rows, each with an icon and a text label. Items come only from
 * an array resource, read four entries per item. Each row uses one layout whose root serves as
 * both the holder's item view and its button view.
 */
package com.syrotro.ui.widget;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotro.ui.device.TouchFeedback;

import com.syrotro.vivo.office.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图标加文字的按钮
 */
class OptionGroupAdapterIconTextButton extends OptionGroupAdapterAbstract {

    OptionGroupAdapterIconTextButton(OptionGroupRecyclerView optionGroupItemView) {

        super(optionGroupItemView);
    }

    /**
     * Reads the array in groups of four: id, group id, text id and icon id; e.g. eight entries
     * give two items. A zero or negative arrayResId gives an empty list.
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
    public void onBindViewHolder(final ViewHolder holder, int position) {

        setListenerOn(false);

        MyItemData item = (MyItemData) getItem(position);

        final View buttonView = holder.buttonView;
        // The whole row is the button, so clicks anywhere on it reach this adapter's click
        // handling.
        buttonView.setOnClickListener(this);

        TouchFeedback.setListBackground(buttonView.getContext(), buttonView);

        ImageView imageView = (ImageView) buttonView.findViewById(R.id.yozo_ui_option_group_item_icon_text_button_label);
        TextView textView = (TextView) buttonView.findViewById(R.id.yozo_ui_option_group_item_icon_text_button_text_view);

        // An id of 0 clears the image or text, so a recycled row does not keep what it showed
        // before.
        if (item.iconResId > 0) {
            imageView.setImageResource(item.iconResId);
        } else {
            imageView.setImageDrawable(null);
        }

        if (item.textResId > 0) {
            textView.setText(item.textResId);
        } else {
            textView.setText(null);
        }

        // The position tag is refreshed on every bind because a recycled row may now show another
        // item.
        buttonView.setTag(position);

        setListenerOn(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View inflate = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.yozo_ui_option_group_item_icon_text_button, parent, false);
        // The root view is passed as the button view, so the listener, background and tag set
        // while binding apply to the whole row.
        return new ViewHolder(inflate, inflate);
    }

    @Override
    protected void setData(int srcResId) {

        setData(loadItemList(optionGroupItemView.getResources(), srcResId));
    }

    private static class MyItemData extends ItemData {

        /**
         * Resource ids read from the array; 0 makes binding clear the image or the text.
         */
        int iconResId;
        int textResId;
    }
}
