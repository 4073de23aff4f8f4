/*
 * Binds option rows that show an icon, a label and a right-hand text, built either from a
 * typed-array resource or from a callback that hands out Object[] rows. Both loaders produce
 * MyItemData, which onBindViewHolder reads, and for each of the three parts a direct value wins
 * over a resource id. The item's groupId selects one of three view types, and that type decides
 * whether the row acts as a plain clickable, an independent toggle or a radio-style choice in its
 * group. Check changes arrive through onCheckedChanged and go to the base-class handler, while
 * checked and enabled state come from base-class helpers.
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

import com.syrotro.vivo.pdf.R;

import java.util.ArrayList;
import java.util.List;

class OptionGroupAdapterIconTextText extends OptionGroupAdapterAbstract
    implements CompoundRelativeLayout.OnCheckedChangeListener {

    /**
     * View types are derived from groupId in getItemViewType; normal rows are clicked, the other
     * two kinds are checked.
     */
    private static final int ITEM_TYPE_NORMAL = 0;
    private static final int ITEM_TYPE_CHECKABLE = 1;
    private static final int ITEM_TYPE_GROUP = 2;

    OptionGroupAdapterIconTextText(OptionGroupRecyclerView parent) {
        super(parent);
    }

    /**
     * Each visual part has a direct value and a resource id; binding uses the direct value when it
     * is non-null and falls back to the id only when it is positive.
     */
    private static class MyItemData extends ItemData {
        /** rIcon图标资源id */
        int iconResId;
        /** rIcon图标 */
        Drawable icon;
        /** 名称资源id */
        int textResId;
        /** 名称 */
        String text;
        /** 右侧文本资源id */
        int rightTextResId;
        /** 右侧文本 */
        String rightText;
    }

    /**
     * Reads the array in steps of four entries per item: id, groupId, label resource and icon
     * resource, so an array of 8 entries gives two items. rightTextResId is never filled here, so
     * rows from resources show no right text. A non-positive arrayResId returns an empty list
     * without touching resources.
     */
    private static List<ItemData> loadItemList(Resources res, int arrayResId) {
        List<ItemData> itemDataList = new ArrayList<ItemData>();
        if (arrayResId > 0) {
            TypedArray ta = res.obtainTypedArray(arrayResId);
            int len = ta.length();
            for (int i = 0; i < len; i = i + 4) {
                MyItemData itemData = new MyItemData();
                itemData.id = ta.getResourceId(i, 0);
                itemData.groupId = ta.getResourceId(i + 1, 0);
                itemData.textResId = ta.getResourceId(i + 2, 0);
                itemData.iconResId = ta.getResourceId(i + 3, 0);
                itemDataList.add(itemData);
            }
            // Typed arrays are pooled; recycling releases this one once all entries are read.
            ta.recycle();
        }
        return itemDataList;
    }

    /**
     * Each callback item must be an Object[] of at least five entries: Integer id, Integer
     * groupId, String label, Drawable icon, String right text; any other shape fails with a cast
     * or index exception. Resource-id fields stay 0, so a null text or icon here clears or hides
     * that part.
     */
    private static List<ItemData> loadItemList(GetDataCallback dataCallback) {
        List<ItemData> itemDataList = new ArrayList<ItemData>();
        int len = dataCallback.getItemCount();
        for (int i = 0; i < len; i++) {
            Object[] objects = (Object[]) dataCallback.getItem(i);
            MyItemData itemData = new MyItemData();
            itemData.id = (int) objects[0];
            itemData.groupId = (int) objects[1];
            itemData.text = (String) objects[2];
            itemData.icon = (Drawable) objects[3];
            itemData.rightText = (String) objects[4];
            itemDataList.add(itemData);
        }
        return itemDataList;
    }

    /**
     * Only the two reserved group ids map to plain or checkable rows; any other groupId, for
     * example one shared by three mutually exclusive options, becomes a radio-style group row.
     */
    @Override
    public int getItemViewType(int position) {
        int groupId = getItem(position).groupId;
        if (groupId == R.id.yozo_ui_option_item_group_normal) {
            return ITEM_TYPE_NORMAL;
        } else if (groupId == R.id.yozo_ui_option_item_group_checkable) {
            return ITEM_TYPE_CHECKABLE;
        } else {
            return ITEM_TYPE_GROUP;
        }
    }

    @Override
    public void onBindViewHolder(OptionGroupAdapterAbstract.ViewHolder holder, int position) {
        // Listener handling is switched off for the whole bind and switched back on at the end, so
        // every checked-state setter below runs while it is off.
        setListenerOn(false);
        CompoundRelativeLayout compoundRelativeLayout = (CompoundRelativeLayout) holder.buttonView;
        MyItemData itemData = (MyItemData) getItem(position);
        int viewType = getItemViewType(position);
        ImageView imageView = compoundRelativeLayout.findViewById(com.syrotro.vivo.office.R.id.icon_image_view);
        // Every branch sets visibility explicitly because a recycled row may still hold the
        // previous item's icon or hidden state.
        if (itemData.icon != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(itemData.icon);
        } else if (itemData.iconResId > 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(itemData.iconResId);
        } else {
            imageView.setVisibility(View.GONE);
        }
        TextView textView = compoundRelativeLayout.findViewById(com.syrotro.vivo.office.R.id.label_text_view);
        if (itemData.text != null) {
            textView.setText(itemData.text);
        } else if (itemData.textResId > 0) {
            textView.setText(itemData.textResId);
        } else {
            // Clearing stops a reused row from keeping another item's label; the right text below
            // follows the same rule.
            textView.setText(null);
        }
        TextView rightTextView = compoundRelativeLayout.findViewById(com.syrotro.vivo.office.R.id.right_text_view);
        if (itemData.rightText != null) {
            rightTextView.setText(itemData.rightText);
        } else if (itemData.rightTextResId > 0) {
            rightTextView.setText(itemData.rightTextResId);
        } else {
            rightTextView.setText(null);
        }

        // Both listeners are set first, then each view-type branch overwrites the pair so a row
        // keeps only the listener that fits its type.
        compoundRelativeLayout.setOnClickListener(this);
        compoundRelativeLayout.setOnCheckedChangeListener(this);
        // Checkable rows toggle independently; the click listener is removed so a tap is reported
        // only as a check change.
        if (viewType == ITEM_TYPE_CHECKABLE) {
            compoundRelativeLayout.setCheckable(true);
            compoundRelativeLayout.setRadioMode(false);
            compoundRelativeLayout.setOnClickListener(null);
            compoundRelativeLayout.setOnCheckedChangeListener(this);
            setItemViewChecked(compoundRelativeLayout, itemData);
        } else if (viewType == ITEM_TYPE_GROUP) {
            compoundRelativeLayout.setCheckable(true);
            compoundRelativeLayout.setRadioMode(true);
            compoundRelativeLayout.setOnClickListener(null);
            compoundRelativeLayout.setOnCheckedChangeListener(this);
            setGroupItemViewChecked(compoundRelativeLayout, itemData);
        } else {
            compoundRelativeLayout.setCheckable(false);
            compoundRelativeLayout.setRadioMode(false);
            compoundRelativeLayout.setOnClickListener(this);
            compoundRelativeLayout.setOnCheckedChangeListener(null);
        }
        setItemViewEnabled(compoundRelativeLayout, itemData);

        // Rewritten on every bind because the holder is reused for other positions.
        compoundRelativeLayout.setTag(Integer.valueOf(position));

        setListenerOn(true);
    }

    /**
     * Forwards toggles of checkable and group rows to the shared base-class handling.
     */
    @Override
    public void onCheckedChanged(CompoundRelativeLayout buttonView, boolean isChecked) {
        onItemViewCheckedChanged(buttonView, isChecked);
    }

    @Override
    public OptionGroupAdapterAbstract.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(com.syrotro.vivo.office.R.layout.yozo_ui_option_group_item_icon_text_text, parent, false);
        // The inflated row is both the holder root and the button view; every view type uses this
        // single layout and bind configures it.
        return new OptionGroupAdapterAbstract.ViewHolder(view, view);
    }

    @Override
    protected void setData(int arrayResId) {
        // Resources come from the base class's item view.
        setData(loadItemList(optionGroupItemView.getResources(), arrayResId));
    }

    @Override
    protected void setData(GetDataCallback dataCallback) {
        setData(loadItemList(dataCallback));
    }
}
