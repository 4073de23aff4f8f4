/*
 * An option adapter whose buttons show bitmaps supplied at run time. Items come from a
 * GetDataCallback as Object arrays, or from a resource array through the base loader. Items in two
 * particular groups are inflated from a preset-style layout, and all others from a default layout.
 * The checked state follows the base radio-group rule, restored on bind through
 * setGroupItemViewChecked.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.syrotro.ui.device.TouchFeedback;

import com.syrotro.vivo.office.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项组
 */
public class OptionGroupAdapterBitmap extends OptionGroupAdapterAbstract {


    /**
     * Groups whose items get ITEM_TYPE_PRESET_STYLE and so the preset-style layout.
     */
    static protected final int GROUP_PRESET_STYLE = R.id.yozo_ui_pg_option_id_shape_preset_style_group;
    static protected final int GROUP_GRAGIENT_FILL = R.id.yozo_ui_pg_option_id_shape_fill_color_gradient_group;

    static final int ITEM_TYPE_NORMAL = 0;
    static final int ITEM_TYPE_PRESET_STYLE = 1;
    private Context context;

    OptionGroupAdapterBitmap(OptionGroupRecyclerView optionGroupItemView) {
        super(optionGroupItemView);
        this.context = optionGroupItemView.getContext();

    }


    /**
     * The view type depends only on the item's groupId. Both listed groups share one type, and
     * every other group gets ITEM_TYPE_NORMAL.
     */
    @Override
    public int getItemViewType(int position) {
        ItemData item = this.getItem(position);
        switch (item.groupId) {
            case GROUP_PRESET_STYLE:
            case GROUP_GRAGIENT_FILL:{
                return ITEM_TYPE_PRESET_STYLE;
            }
            default:{
                return ITEM_TYPE_NORMAL;
            }
        }
    }


    @Override
    public OptionGroupAdapterAbstract.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.yozo_ui_option_page_layout_ss_chart_style_item;
        switch (viewType) {
            case ITEM_TYPE_PRESET_STYLE:
                layoutId = R.layout.yozo_ui_option_page_layout_object_preset_style_item;
                break;
            default:
                break;
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);

        // Both layouts must contain a view with this id, taken from the other R class. The base
        // class reads this view as the button and casts it to Checkable.
        View buttonView = view.findViewById(com.syrotro.vivo.pdf.R.id.yozo_ui_option_item_view);
        TouchFeedback.attachAlphaTouch(buttonView.getContext(), buttonView);
        return new OptionGroupAdapterAbstract.ViewHolder(view, buttonView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Turned off so that setGroupItemViewChecked's setChecked call is not taken as a user
        // selection.
        setListenerOn(false);
        ItemData item = this.getItem(position);
        // Items loaded from a resource array are plain ItemData, so they get a null bitmap. The
        // BitmapDrawable is then built without a bitmap.
        Bitmap bitmap = item instanceof MyItemData ? ((MyItemData) item).bitmap : null;
        View itemView= holder.buttonView;
        CompoundButton buttonView=(CompoundButton)itemView;
        Drawable drawable= new BitmapDrawable(context.getResources(),bitmap);
        buttonView.setButtonDrawable(drawable);
        buttonView.setOnCheckedChangeListener(this);
        setGroupItemViewChecked(buttonView,item);
        // The base handlers read this tag back as the item's position.
        itemView.setTag(position);
        setListenerOn(true);

    }

    @Override
    protected void setData(int optionItemsId) {
        // The resource path uses the base id/group/icon triple format, so these items carry no
        // bitmap.
        List<ItemData> list=loadItemListNormal(this.optionGroupItemView.getResources(), optionItemsId);
        setData(list);
    }

    private static List<ItemData> loadItemList(GetDataCallback callback) {
        ArrayList<ItemData> list = new ArrayList<>();
        int count = callback.getItemCount();
        for (int i = 0; i < count; i++) {
            // Each callback item must be an Object[] of the form {Integer id, Integer groupId,
            // Bitmap}. A wrong type throws ClassCastException, and a null id or groupId throws
            // when it is unboxed.
            Object[] o = (Object[]) callback.getItem(i);
            MyItemData item = new MyItemData();
            item.id = (Integer) o[0];
            item.groupId = (Integer) o[1];
            item.bitmap = (Bitmap) o[2];
            list.add(item);
        }
        return list;
    }

    @Override
    protected void setData(GetDataCallback callback) {
        List<ItemData> list=loadItemList(callback);
        setData(list);
    }

    private static class MyItemData extends ItemData{
        Bitmap bitmap;
    }

}
