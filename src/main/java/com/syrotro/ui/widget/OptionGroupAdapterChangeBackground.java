/*
 * An option adapter whose checkable buttons each show an item's icon. When checked, a second
 * checked-state drawable is layered on top of the icon. Each bind builds a fresh state-list
 * drawable from the item's resId. The check mark follows the base radio-group state in
 * groupCheckedInfo.
 */
package com.syrotro.ui.widget;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.syrotro.vivo.pdf.R;

import emo.main.OfficeBaseApplication;

/**
 * 替换背景组
 * */
public class OptionGroupAdapterChangeBackground extends OptionGroupAdapterIcon {

    /**
     * The negative attribute matches any state that is not checked, so the two entries cover every
     * state between them.
     */
    private static final int[] STATE_CHECKED = {android.R.attr.state_checked};
    private static final int[] STATE_NORMAL = {-android.R.attr.state_checked};


    OptionGroupAdapterChangeBackground(OptionGroupRecyclerView optionGroupItemView) {
        super(optionGroupItemView);
    }

    /**
     * Read from the application instance when this class is first loaded. That instance must
     * therefore exist before any use of the class.
     */
    private static final Resources resources = OfficeBaseApplication.getInstance().getResources();
    private final static int ICON_SIZE_WIDTH = resources.getDimensionPixelSize(R.dimen.yozo_ui_color_group_item_width_checked);
    private final static int ICON_SIZE_HEIGHT = resources.getDimensionPixelSize(R.dimen.yozo_ui_color_group_item_width_checked);

    @Override
    public OptionGroupAdapterAbstract.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = com.syrotro.vivo.office.R.layout.yozo_ui_option_group_item_change_background_layout;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);

        View buttonView = view.findViewById(R.id.yozo_ui_option_item_view);
        addTouchDelegate(view, buttonView);
        return new OptionGroupAdapterAbstract.ViewHolder(view, buttonView);
    }


    /**
     * In the unchecked state the icon is drawn alone. In the checked state a LayerDrawable draws
     * the icon with the checked drawable on top, because later layers are drawn last.
     */
    private static Drawable createStateItemDrawable(int iconId) {
        final Resources resources = OptionGroupAdapterChangeBackground.resources;

        Drawable d1 = resources.getDrawable(iconId);
        Drawable d2 = resources.getDrawable(R.drawable.yozo_ui_change_background_checked);
        LayerDrawable ld = new LayerDrawable(new Drawable[]{d1, d2});

        // A StateListDrawable uses the first entry that matches. These two entries exclude each
        // other, so their order does not matter.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(STATE_NORMAL, d1);
        stateListDrawable.addState(STATE_CHECKED, ld);
        return stateListDrawable;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Listeners stay off while the check mark is restored, so setChecked is not reported as a
        // user choice.
        setListenerOn(false);
        ItemData item = this.getItem(position);
        View itemView = holder.buttonView;
        CompoundButton buttonView = (CompoundButton) itemView;
        Drawable icon = createStateItemDrawable(item.resId);
        buttonView.setButtonDrawable(icon);
        buttonView.setOnCheckedChangeListener(this);

        // A view is checked only when the group's stored item equals this item's id. Groups with
        // no selection read as -1 and match no item.
        int check = groupCheckedInfo.get(item.groupId, -1);
        buttonView.setChecked(item.id == check);
        // The base handlers read this tag back as the item's position.
        itemView.setTag(position);
        setListenerOn(true);
    }
}
