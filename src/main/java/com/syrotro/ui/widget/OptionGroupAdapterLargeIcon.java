/*
 * Shows each option as a large checkable image button whose checked look is a background layered
 * under the item's icon. getStateItemDrawable builds that state drawable once per item id with
 * createStateItemDrawable and keeps it in a sparse array, which setData(int) clears whenever new
 * resource data is loaded. Binding sets the drawable, the checked-change listener, the checked
 * state from the group helper and the enabled state. The holder's button view is a child of the
 * inflated row, given an enlarged touch area and alpha touch feedback.
 */
package com.syrotro.ui.widget;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import com.syrotro.ui.device.TouchFeedback;

import com.syrotro.appres.R;

import emo.main.Utils;

public class OptionGroupAdapterLargeIcon extends OptionGroupAdapterAbstract {


    /**
     * Cache of state drawables keyed by item id; items with the same id share one drawable, so ids
     * must be unique within the loaded data.
     */
    private SparseArray<Drawable> drawableSparseArray = new SparseArray<>();


    OptionGroupAdapterLargeIcon(OptionGroupRecyclerView parent) {
        super(parent);
    }

    /**
     * The checked state draws the selected background with the icon on top; any other state draws
     * the bare icon. The checked entry is added first because a StateListDrawable uses the first
     * entry that matches the current state.
     */
    protected static Drawable createStateItemDrawable(Resources resources, Drawable drawable) {
        Drawable drawableSelected = resources.getDrawable(R.drawable.yozo_ui_option_item_background_checked);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{drawableSelected, drawable});
        // Layer gravity exists only from API 23; on older versions both layers take the default
        // full bounds.
        if (Build.VERSION.SDK_INT >= 23) {
            layerDrawable.setLayerGravity(0, Gravity.FILL);
            layerDrawable.setLayerGravity(1, Gravity.CENTER);
        }
        StateListDrawable drawableState = new StateListDrawable();
        drawableState.addState(OptionGroupAdapterIcon.STATE_CHECKED, layerDrawable);
        drawableState.addState(OptionGroupAdapterIcon.STATE_NORMAL, drawable);
        return drawableState;
    }

    /**
     * Uses a drawable carried by an OptionGroupAdapterIcon item when it is non-null, otherwise
     * loads the item's resId from resources.
     */
    Drawable getItemDrawable(ItemData itemData) {
        if (itemData instanceof OptionGroupAdapterIcon.MyItemData) {
            Drawable drawable = ((OptionGroupAdapterIcon.MyItemData) itemData).drawable;
            if (drawable != null) {
                return drawable;
            }
        }
        return optionGroupItemView.getResources().getDrawable(itemData.resId);
    }

    /**
     * On a cache miss the drawable is built and stored under the item id, so later binds of the
     * same item return the same instance.
     */
    Drawable getStateItemDrawable(ItemData itemData) {
        Drawable drawable = drawableSparseArray.get(itemData.id, null);
        if (drawable == null) {
            drawable = createStateItemDrawable(optionGroupItemView.getResources(), getItemDrawable(itemData));
            drawableSparseArray.put(itemData.id, drawable);
        }
        return drawable;
    }

    @Override
    public void onBindViewHolder(@NonNull OptionGroupAdapterAbstract.ViewHolder holder, int position) {
        setListenerOn(false);
        getItemViewType(position);
        ItemData itemData = getItem(position);
        View view = holder.buttonView;
        CompoundButton compoundButton = (CompoundButton) view;
        // The cached drawable is reused on every rebind of an item instead of building new layers
        // each time.
        compoundButton.setButtonDrawable(getStateItemDrawable(itemData));
        Utils.setNightModeView(compoundButton.getContext(), compoundButton, 0);
        compoundButton.setOnCheckedChangeListener(this);
        // Large icons always use group (radio-style) checked state, whatever the item's groupId.
        setGroupItemViewChecked((CompoundButton) view, itemData);
        setItemViewEnabled(view, itemData);
        view.setTag(position);
        setListenerOn(true);
    }

    @NonNull
    @Override
    public OptionGroupAdapterAbstract.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(com.syrotro.vivo.office.R.layout.yozo_ui_option_group_item_large_image_button, parent, false);
        View buttonView = view.findViewById(com.syrotro.vivo.pdf.R.id.yozo_ui_option_item_view);
        OptionGroupAdapterIcon.addTouchDelegate(view, buttonView);
        TouchFeedback.attachAlphaTouch(buttonView.getContext(), buttonView);
        return new OptionGroupAdapterAbstract.ViewHolder(view, buttonView);
    }

    @Override
    protected void setData(int arrayResId) {
        setData(loadItemListNormal(optionGroupItemView.getResources(), arrayResId));
        // Cleared after the new list is set so drawables built for the previous items are not
        // reused for new items that share their ids.
        drawableSparseArray.clear();
    }

}
