/*
 * Shows each option as a plain large image button: the icon comes straight from the item's
 * resource id, there is no checked state, and a tap goes to the adapter's click handling. Items
 * are loaded with the base class's loadItemListNormal, and the button view sits inside the
 * inflated row with an enlarged touch area and alpha touch feedback.
 */
package com.syrotro.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.syrotro.ui.device.TouchFeedback;

import com.syrotro.vivo.office.R;

import emo.main.Utils;

public class OptionGroupAdapterLargeIconOld extends OptionGroupAdapterAbstract {

    OptionGroupAdapterLargeIconOld(OptionGroupRecyclerView parent) {
        super(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionGroupAdapterAbstract.ViewHolder holder, int position) {
        setListenerOn(false);
        ItemData itemData = getItem(position);
        View view = holder.buttonView;
        // The holder's button view must be an ImageView, as provided by the layout inflated below.
        ImageView buttonView = (ImageView) view;
        Utils.setNightModeView(view.getContext(), buttonView, 0);
        buttonView.setImageResource(itemData.resId);
        buttonView.setOnClickListener(this);
        // Stored on each bind so the reused view always refers to its current position.
        view.setTag(position);
        setListenerOn(true);
    }

    @NonNull
    @Override
    public OptionGroupAdapterAbstract.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.yozo_ui_option_group_item_large_image_button_old, parent, false);
        View buttonView = view.findViewById(com.syrotro.vivo.pdf.R.id.yozo_ui_option_item_view);
        OptionGroupAdapterIcon.addTouchDelegate(view, buttonView);
        TouchFeedback.attachAlphaTouch(buttonView.getContext(), buttonView);
        return new OptionGroupAdapterAbstract.ViewHolder(view, buttonView);
    }

    @Override
    protected void setData(int arrayResId) {
        setData(loadItemListNormal(optionGroupItemView.getResources(), arrayResId));
    }


}
