/*
 * Binds option items to RadioButton rows that show an icon, a label or both, with the icon placed
 * on a side chosen per item. Items come either from a callback or from an array resource in which
 * a nested array per item holds a text id and an image id. For resource items, the group id
 * decides the type: icon with text, template, transition or chart position. Callback items are
 * always plain icons. The type drives both the layout chosen in getLayoutId and where
 * onBindViewHolder puts the drawable. Each row, whatever its type, is checked through the base
 * class's group logic.
 */
package com.syrotro.ui.widget;

import androidx.appcompat.widget.TooltipCompat;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.syrotro.ui.device.TouchFeedback;

import com.syrotro.vivo.office.R;

import emo.main.Utils;

import java.util.ArrayList;
import java.util.List;

public class OptionGroupAdapterIconText extends OptionGroupAdapterAbstract {
    private static final int ITEM_TYPE_ICON_TEXT = 0;
    private static final int ITEM_TYPE_ICON = 1;
    private static final int ITEM_TYPE_ICON_TEMPLETE = 3;
    private static final int ITEM_TYPE_ICON_TEXT_TRANSITION = 4;
    private static final int ITEM_TYPE_ICON_TEXT_RADIOBUTTON = 5;    // 图表标题和图例的位置设置类型


    OptionGroupAdapterIconText(OptionGroupRecyclerView optionGroupItemView) {
        super(optionGroupItemView);
    }

    /**
     * type is fixed by the loader; imgLosResource holds a position word that onBindViewHolder
     * matches against left, top, right and bottom; a textResource of 0 means no label.
     */
    private static class MyItemData extends ItemData {
        String imgLosResource;
        int type;
        int textResource;
        int imgResource;
    }

    /**
     * Callback items are Object[] holding an Integer id, group id and image id, with an optional
     * text id at index 3. Each one is typed ITEM_TYPE_ICON and leaves imgLosResource null, so
     * binding sets its image as the button drawable.
     */
    private static List<ItemData> loadItemList(GetDataCallback getDataCallback) {
        List<ItemData> dataList = new ArrayList<>();
        int count = getDataCallback.getItemCount();
        for (int i = 0; i < count; i++) {
            Object[] data = (Object[]) getDataCallback.getItem(i);
            MyItemData itemData = new MyItemData();
            itemData.id = (int) data[0];
            itemData.groupId = (int) data[1];
            itemData.imgResource = (int) data[2];
            // Without index 3, textResource stays 0, so neither a label nor a tooltip is set.
            if (data.length > 3) {
                itemData.textResource = (int) data[3];
            }
            itemData.type = ITEM_TYPE_ICON;

            dataList.add(itemData);
        }
        return dataList;
    }


    /**
     * Reads the array three entries at a time: id, group id, and the id of a nested array whose
     * entry 0 is a text id and entry 1 an image id; e.g. nine entries give three items. A zero or
     * negative arrayResId gives an empty list.
     */
    private static List<ItemData> loadItemList(Resources resources, int arrayResId) {
        List<ItemData> itemDataList = new ArrayList<>();
        if (arrayResId > 0) {
            TypedArray typedArray = resources.obtainTypedArray(arrayResId);
            int count = typedArray.length();

            for (int i = 0; i < count; i += 3) {
                MyItemData itemData = new MyItemData();
                itemData.id = typedArray.getResourceId(i, 0);
                itemData.groupId = typedArray.getResourceId(i + 1, 0);
                itemData.resId = typedArray.getResourceId(i + 2, 0);

                // The nested array is recycled right after its two ids are read, while resId keeps
                // the nested array's own id.
                TypedArray itemTypedArray = resources.obtainTypedArray(itemData.resId);
                itemData.textResource = itemTypedArray.getResourceId(0, 0);
                itemData.imgResource = itemTypedArray.getResourceId(1, 0);
                itemTypedArray.recycle();

                // Chart title and legend items become radio-button rows; imgResource -1 makes
                // binding load no icon, and their position word is never read.
                if (itemData.groupId == R.id.yozo_ui_option_id_chart_title_group ||
                        itemData.groupId == R.id.yozo_ui_option_id_chart_legend_group) {     // 图表标题是组、图例是组
                    itemData.imgLosResource = resources.getString(R.string.yozo_ui_option_item_icon_pos_left);
                    itemData.type = ITEM_TYPE_ICON_TEXT_RADIOBUTTON;
                    itemData.imgResource= -1;
                } else if (itemData.groupId == R.id.yozo_ui_pg_option_id_templete_group) {    // 针对模板特殊处理
                    // Template items drop their label and get no position word, so binding uses
                    // their icon as the button drawable and, with textResource 0, sets no tooltip.
                    itemData.textResource = 0;
                    itemData.type = ITEM_TYPE_ICON_TEMPLETE;
                } else if (itemData.groupId == R.id.yozo_ui_pg_sub_menu_item_id_transition_effect_group) {    // 针对切换效果特殊处理
                    itemData.imgLosResource = resources.getString(R.string.yozo_ui_option_item_icon_pos_top);
                    itemData.type = ITEM_TYPE_ICON_TEXT_TRANSITION;
                } else {
                    // Any group not listed above gets the icon-over-text type with a top position
                    // word taken from resources.
                    itemData.imgLosResource = resources.getString(R.string.yozo_ui_option_item_icon_pos_top);
                    itemData.type = ITEM_TYPE_ICON_TEXT;
                }

                itemDataList.add(itemData);
            }
            typedArray.recycle();

        }
        return itemDataList;
    }


    @Override
    public int getItemViewType(int position) {

        // The type comes from the stored field; any value not listed, ITEM_TYPE_ICON_TEXT
        // included, falls to the default case and maps to ITEM_TYPE_ICON_TEXT.
        MyItemData item = (MyItemData) getItem(position);
        switch (item.type){
            case ITEM_TYPE_ICON:
                return ITEM_TYPE_ICON;

            case ITEM_TYPE_ICON_TEMPLETE:
                return ITEM_TYPE_ICON_TEMPLETE;
            case ITEM_TYPE_ICON_TEXT_TRANSITION:
                return ITEM_TYPE_ICON_TEXT_TRANSITION;
            case ITEM_TYPE_ICON_TEXT_RADIOBUTTON:
                return ITEM_TYPE_ICON_TEXT_RADIOBUTTON;
            default:
                return ITEM_TYPE_ICON_TEXT;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        setListenerOn(false);

        int viewType = getItemViewType(position);
        MyItemData item = (MyItemData) getItem(position);
        RadioButton buttonView = (RadioButton) holder.buttonView;
        buttonView.setOnCheckedChangeListener(this);
        Utils.setNightModeView(buttonView.getContext(),buttonView,0);

        Drawable drawable = null;
        // Ids of 0 or below, such as the -1 on chart items, leave drawable null. A loaded drawable
        // gets its intrinsic size as bounds because setCompoundDrawables draws with the bounds
        // already set on it.
        if (item.imgResource > 0) {
            drawable = buttonView.getResources().getDrawable(item.imgResource);
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
        }
        // Chart position rows skip icon placement; other rows that carry a position word put the
        // icon on that side of the text.
        if (viewType != ITEM_TYPE_ICON_TEXT_RADIOBUTTON && item.imgLosResource != null) {
            switch (item.imgLosResource) {
                case "left":
                    if (drawable != null) {
                        buttonView.setCompoundDrawables(drawable, null, null, null);
                    }
                    break;
                case "top":
                    buttonView.setCompoundDrawables(null, drawable, null, null);
                    break;

                case "right":
                    buttonView.setCompoundDrawables(null, null, drawable, null);
                    break;
                case "bottom":
                    buttonView.setCompoundDrawables(null, null, null, drawable);
                    break;

                // An unrecognised word puts the icon on top for text and transition rows, and uses
                // it as the button drawable for the rest.
                default:
                    if (viewType == ITEM_TYPE_ICON_TEXT || viewType == ITEM_TYPE_ICON_TEXT_TRANSITION) {
                        buttonView.setCompoundDrawables(null, drawable, null, null);
                    } else {
                        buttonView.setButtonDrawable(drawable);
                    }
                    break;
            }
        } else {
            // Without a position word, chart rows get no icon, while text and transition rows get
            // it on top. Icon and template rows use it as the button drawable, with the label
            // shown as a tooltip when one is set.
            if (viewType == ITEM_TYPE_ICON_TEXT_RADIOBUTTON) {

            } else if (viewType == ITEM_TYPE_ICON_TEXT || viewType == ITEM_TYPE_ICON_TEXT_TRANSITION) {
                buttonView.setCompoundDrawables(null, drawable, null, null);
            } else {
                buttonView.setButtonDrawable(drawable);
                if (item.textResource > 0) {
                    if (holder.buttonView.getResources() != null) {
                        TooltipCompat.setTooltipText(holder.buttonView, holder.buttonView.getResources().getString(item.textResource));
                    }
                }
            }
        }
        // Any nonzero text id is shown as the label, so an icon-only row with a text id gets both
        // a tooltip and a label.
        if (item.textResource != 0) {
            buttonView.setText(item.textResource);
        }
        setGroupItemViewChecked(buttonView, item);
        buttonView.setTag(position);

        setListenerOn(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext())
                .inflate(getLayoutId(viewType), null);
        // Every layout returned by getLayoutId must contain a RadioButton with this id, as the
        // cast requires.
        RadioButton buttonView = (RadioButton) inflate.findViewById(com.syrotro.vivo.pdf.R.id.yozo_ui_option_item_view);
        TouchFeedback.attachAlphaTouch(buttonView.getContext(), buttonView);
        return new ViewHolder(inflate, buttonView);
    }

    private int getLayoutId(int viewType) {
        // The icon-with-text layout is the default for ITEM_TYPE_ICON_TEXT and for any unlisted
        // type.
        int layoutId = R.layout.yozo_ui_option_page_layout_icon_text_item;
        switch (viewType) {
            case ITEM_TYPE_ICON:
                layoutId = R.layout.yozo_ui_option_page_layout_icon_item;
                break;

            case ITEM_TYPE_ICON_TEMPLETE:
                layoutId = R.layout.yozo_ui_option_page_layout_icon_text_templete_item;
                break;

            case ITEM_TYPE_ICON_TEXT_TRANSITION:
                layoutId = R.layout.yozo_ui_option_page_layout_icon_text_transition_item;
                break;

            case ITEM_TYPE_ICON_TEXT_RADIOBUTTON: // 图表标题和图例的位置设置类型
                layoutId = R.layout.yozo_ui_option_page_layout_icon_text_radiobutton;
                break;

            default:
                break;
        }
        return layoutId;
    }

    @Override
    protected void setData(int srcResId) {

        setData(loadItemList(optionGroupItemView.getResources(), srcResId));
    }

    @Override
    protected void setData(GetDataCallback getDataCallback) {

        setData(loadItemList(getDataCallback));
    }
}
