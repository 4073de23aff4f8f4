/*
 * An adapter for rows that pair a radio button label with an optional arrow icon on the right.
 * Items come from a resource array or a GetDataCallback, and both build CheckTextButtonItemData.
 * Checking a radio goes through the base radio-group handling, which reports
 * onGroupCheckedChanged. Tapping the arrow goes through the base onClick, which reports
 * onItemClicked. Both views carry the item's position as their tag.
 */
package com.syrotro.ui.widget;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.syrotro.ui.device.TouchFeedback;

import com.syrotro.vivo.office.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选中式文字按钮.
 */
class OptionGroupAdapterCheckTextButton extends OptionGroupAdapterAbstract{

    private static class CheckTextButtonItemData extends ItemData {
        boolean isNextIconVisible;
        String text;
        int textResId;
        int nextIconResId;
    }

    /**
     * Read only when loading from a resource array, so it must be set before setData(int). The
     * callback path takes the arrow flag from each item instead.
     */
    private boolean hasArrow=true;


    OptionGroupAdapterCheckTextButton(OptionGroupRecyclerView optionGroupItemView) {
        super(optionGroupItemView);
    }

    public void noArrow(){
        this.hasArrow=false;
    }

    public void hasArrow(){
        this.hasArrow=true;
    }

    @Override
    protected void setData(int optionItemsId) {
        List<ItemData> list=loadItemList(this.optionGroupItemView.getResources(), optionItemsId,hasArrow);
        setData(list);
    }

    @Override
    protected void setData(GetDataCallback callback) {
        List<ItemData> list=loadItemList(callback);
        setData(list);
    }

    private static List<ItemData> loadItemList(Resources resources, int optionItemsId, boolean isNextIconVisible ){
        ArrayList<ItemData> list = new ArrayList<>();
        if (optionItemsId > 0) {
            TypedArray typedArray = resources.obtainTypedArray(optionItemsId);
            int N = typedArray.length();
            // Reads four entries per item: id, groupId, text resource and arrow flag. For example,
            // an 8-entry array gives 2 items. The arrow shows only if hasArrow is true and the
            // fourth entry is true; an undefined entry defaults to true.
            for (int i = 0; i < N; i += 4) {
                CheckTextButtonItemData item = new CheckTextButtonItemData();
                item.id = typedArray.getResourceId(i, 0);
                item.groupId = typedArray.getResourceId(i + 1, 0);
                item.textResId = typedArray.getResourceId(i + 2, 0);
                item.isNextIconVisible = isNextIconVisible && typedArray.getBoolean(i + 3, true);
                list.add(item);
            }
            typedArray.recycle();
        }
        return list;
    }

    private static List<ItemData> loadItemList(GetDataCallback callback){
        ArrayList<ItemData> list = new ArrayList<>();
        int count = callback.getItemCount();
        for (int i = 0; i < count; i++) {
            Object[] o = (Object[]) callback.getItem(i);
            CheckTextButtonItemData item = new CheckTextButtonItemData();
            item.id = (Integer) o[0];
            item.groupId = (Integer) o[1];
            // Callback items carry a literal String, and textResId stays 0.
            item.text = (String) o[2];
            // Each callback item must be an Object[] of the form {Integer id, Integer groupId,
            // String text, Boolean arrow}. A null arrow flag throws when it is unboxed.
            item.isNextIconVisible = (Boolean) o[3];
            list.add(item);
        }
        return list;
    }

    @Override
    public OptionGroupAdapterAbstract.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext())
                .inflate(R.layout.yozo_ui_option_group_item_check_text_button,parent,false);
        // The radio button is registered as the holder's button view. The base setters cast it to
        // Checkable and toggle it.
        RadioButton checkableView=view.findViewById(R.id.yozo_ui_option_group_item_check_text_button_radio);
        return new OptionGroupAdapterAbstract.ViewHolder(view, checkableView);
    }

    @Override
    public void onBindViewHolder(OptionGroupAdapterAbstract.ViewHolder holder, int position) {
        setListenerOn(false);
        // The cast requires items built by this class's loaders. A list of plain ItemData passed
        // to setData(List) would throw here.
        CheckTextButtonItemData item = (CheckTextButtonItemData) this.getItem(position);
        View itemView = holder.itemView;
        RadioButton radioButton=itemView.findViewById(R.id.yozo_ui_option_group_item_check_text_button_radio);
        ImageView imageView=itemView.findViewById(R.id.yozo_ui_option_group_item_check_text_button_arrow_right);

        // Both listeners are this adapter. An arrow tap arrives at onClick and a radio change at
        // onCheckedChanged.
        imageView.setOnClickListener(this);
        radioButton.setOnCheckedChangeListener(this);

        // INVISIBLE rather than GONE, so the arrow's space is kept and rows keep the same width.
        imageView.setVisibility(item.isNextIconVisible?View.VISIBLE:View.INVISIBLE);
        String text=item.text;
        // A literal string comes first, then a text resource. With neither, the text is cleared so
        // a recycled row does not keep its old label.
        if(text==null){
            int textResId=item.textResId;
            if(textResId>0){
                radioButton.setText(textResId);
            }else{
                radioButton.setText(null);
            }
        }else{
            radioButton.setText(text);
        }

        // Restores the radio-group state. The radio is checked only when the group's stored item
        // is this one.
        int check = groupCheckedInfo.get(item.groupId, -1);
        radioButton.setChecked(item.id == check);
        // Both views get the position, because either can trigger the base handlers, and both read
        // the tag.
        imageView.setTag(position);
        radioButton.setTag(position);
        setListenerOn(true);

        // Applied after listeners are turned back on. It sets up touch appearance only and does
        // not change checked state.
        TouchFeedback.setListBackground(itemView.getContext(), radioButton);
        TouchFeedback.attachAlphaTouch(itemView.getContext(), imageView);
    }


}
