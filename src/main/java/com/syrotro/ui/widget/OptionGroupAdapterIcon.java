/*
 * Turns option items into icon-only buttons for an option group list. Items come either from an
 * array resource through the base class loader, or from a callback that returns Object arrays.
 * Each item's group id picks one of three view types, and that type picks both the layout in
 * onCreateViewHolder and the binding path in onBindViewHolder. Checkbox and radio items get a
 * state drawable that draws a checked background behind the icon. These drawables are built once
 * per item id and cached in drawableSparseArray, which setData(List) empties whenever the item
 * list is replaced.
 */
package com.syrotro.ui.widget;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.syrotro.ui.device.TouchFeedback;

import com.syrotro.appres.R;

import emo.main.Utils;

import java.util.ArrayList;
import java.util.List;

class OptionGroupAdapterIcon extends OptionGroupAdapterAbstract {

    /**
     * View type values returned by getItemViewType; the same values select the inflated layout in
     * onCreateViewHolder.
     */
    static final int ITEM_TYPE_NORMAL = 0;
    static final int ITEM_TYPE_CHECKABLE = 1;
    static final int ITEM_TYPE_GROUP = 2;

    /**
     * State sets for the StateListDrawable built in createStateItemDrawable; STATE_NORMAL is
     * empty, so it matches any state at all.
     */
    static final int[] STATE_CHECKED = new int[]{android.R.attr.state_checked};
    static final int[] STATE_NORMAL = new int[0];

    /**
     * Cache of state drawables keyed by item id, filled lazily by getStateItemDrawable; two items
     * with the same id share one cached drawable.
     */
    private SparseArray<Drawable> drawableSparseArray = new SparseArray<>();

    OptionGroupAdapterIcon(OptionGroupRecyclerView optionGroupItemView) {

        super(optionGroupItemView);
    }

    /**
     * Makes the whole parent area forward touches to the child view.
     */
    static void addTouchDelegate(final View parent, final View child) {

        // The delegate rectangle is rebuilt on every layout pass because it is in the parent's own
        // coordinates, from (0,0) to its current size; e.g. a parent laid out from left 10 to
        // right 110 and top 0 to bottom 40 gets a 100 by 40 rect.
        parent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {

                parent.setTouchDelegate(new TouchDelegate(new Rect(0, 0, right - left, bottom - top), child));
            }
        });
    }

    /**
     * Builds a state drawable that shows the checked background behind the icon when checked.
     */
    protected static Drawable createStateItemDrawable(
            Resources resources, Drawable normalDrawable) {

        // Layer 0 is the checked background and layer 1 the icon, so the icon is drawn on top of
        // the background.
        Drawable[] drawables = new Drawable[]{
                resources.getDrawable(R.drawable.yozo_ui_option_item_background_checked),
                normalDrawable
        };

        LayerDrawable checkedDrawable = new LayerDrawable(drawables);
        // Per-layer gravity exists only from API 23; on older versions the layers are laid out
        // without these gravity settings.
        if (Build.VERSION.SDK_INT >= 23) {
            checkedDrawable.setLayerGravity(0, Gravity.FILL);
            checkedDrawable.setLayerGravity(1, Gravity.CENTER);
        }

        StateListDrawable stateListDrawable = new StateListDrawable();
        // The checked entry must come before the empty STATE_NORMAL set, because a
        // StateListDrawable uses the first entry that matches and the empty set matches
        // everything.
        stateListDrawable.addState(STATE_CHECKED, checkedDrawable);
        stateListDrawable.addState(STATE_NORMAL, normalDrawable);
        return stateListDrawable;
    }

    /**
     * Item that carries a ready Drawable from a callback instead of a resource id.
     */
    public static class MyItemData extends ItemData {

        Drawable drawable;
    }

    /**
     * Each callback item must be an Object[] holding an Integer id at 0, an Integer group id at 1
     * and a Drawable at 2; a shorter array or other types throw when the item is read.
     */
    private static List<ItemData> loadItemList(GetDataCallback getDataCallback) {

        List<ItemData> dataList = new ArrayList<>();
        int count = getDataCallback.getItemCount();
        for (int i = 0; i < count; i++) {
            Object[] data = (Object[]) getDataCallback.getItem(i);
            MyItemData itemData = new MyItemData();
            itemData.id = (int) data[0];
            itemData.groupId = (int) data[1];
            itemData.drawable = (Drawable) data[2];
            dataList.add(itemData);
        }
        return dataList;
    }

    /**
     * Uses the callback-supplied drawable when present; otherwise it loads item.resId from
     * resources, which also covers callback items whose drawable is null.
     */
    Drawable getItemDrawable(ItemData item) {

        if (item instanceof MyItemData && ((MyItemData) item).drawable != null) {
            return ((MyItemData) item).drawable;
        } else {
            return optionGroupItemView.getResources().getDrawable(item.resId);
        }
    }

    @Override
    public int getItemViewType(int position) {

        ItemData item = getItem(position);

        // Only the two marker group ids map to the plain and checkbox types; any other group id
        // counts as membership in a radio group.
        if (item.groupId == com.syrotro.vivo.pdf.R.id.yozo_ui_option_item_group_normal) {
            return ITEM_TYPE_NORMAL;
        } else if (item.groupId == com.syrotro.vivo.pdf.R.id.yozo_ui_option_item_group_checkable) {
            return ITEM_TYPE_CHECKABLE;
        } else {
            return ITEM_TYPE_GROUP;
        }
    }

    /**
     * On first request for an item id, wraps the item's icon in a checked/normal state drawable
     * and caches it, so later binds of that id reuse the same instance.
     */
    Drawable getStateItemDrawable(ItemData item) {

        Drawable dataItem = drawableSparseArray.get(item.id, null);
        if (dataItem == null) {
            Drawable normalDrawable = getItemDrawable(item);
            dataItem = createStateItemDrawable(optionGroupItemView.getResources(), normalDrawable);
            drawableSparseArray.put(item.id, dataItem);
        }
        return dataItem;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        setListenerOn(false);

        ItemData item = getItem(position);

        View buttonView = holder.buttonView;

        int viewType = getItemViewType(position);
        // Plain items are cast to ImageView with a click listener, and all others to
        // CompoundButton with a check listener, so the layouts chosen in onCreateViewHolder must
        // match these casts.
        if (viewType == ITEM_TYPE_NORMAL) {

            ImageView imageView = (ImageView) buttonView;
            Utils.setNightModeView(imageView.getContext(),imageView,0);
            imageView.setImageDrawable(getItemDrawable(item));
            imageView.setOnClickListener(this);

        } else {

            CompoundButton button = (CompoundButton) buttonView;
            button.setButtonDrawable(getStateItemDrawable(item));
            Utils.setNightModeView(button.getContext(),button,0);
            button.setOnCheckedChangeListener(this);

            // Radio items are checked through the base group logic, and checkbox items through the
            // single-item logic.
            if (viewType == ITEM_TYPE_GROUP) {

                setGroupItemViewChecked(button, item);
            } else if (viewType == ITEM_TYPE_CHECKABLE) {

                setItemViewChecked(button, item);
            }
        }

        setItemViewEnabled(buttonView, item);

        // The position tag is re-set on every bind because a holder can be reused for another
        // position.
        buttonView.setTag(position);

        setListenerOn(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Checkbox and radio types get their own layouts; the normal type and any other value fall
        // back to the image-button layout.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(
                viewType == ITEM_TYPE_CHECKABLE ?
                        com.syrotro.vivo.office.R.layout.yozo_ui_option_group_item_image_checkbox :
                        viewType == ITEM_TYPE_GROUP ?
                                com.syrotro.vivo.office.R.layout.yozo_ui_option_group_item_image_radio_button :
                                com.syrotro.vivo.office.R.layout.yozo_ui_option_group_item_image_button, parent, false);
        final View buttonView = inflate.findViewById(com.syrotro.vivo.pdf.R.id.yozo_ui_option_item_view);

        TouchFeedback.attachAlphaTouch(buttonView.getContext(), buttonView);
        // The whole inflated row forwards touches to the button, so taps on the space around the
        // button still reach it.
        addTouchDelegate(inflate,buttonView);

        return new ViewHolder(inflate, buttonView);
    }

    @Override
    protected void setData(int srcResId) {

        setData(loadItemListNormal(optionGroupItemView.getResources(), srcResId));
    }

    @Override
    protected void setData(GetDataCallback getDataCallback) {

        setData(loadItemList(getDataCallback));
    }

    @Override
    protected void setData(List<ItemData> itemDataList) {
        super.setData(itemDataList);
        // The cache is cleared after the new list is stored because the same ids may now carry
        // different icons; the other two setData overloads both end here.
        drawableSparseArray.clear();
    }
}
