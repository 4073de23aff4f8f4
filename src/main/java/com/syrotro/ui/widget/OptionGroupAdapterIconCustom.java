/*
 * Supplies an icon option group whose items come from a callback instead of an array resource.
 * loadItemList wraps each callback item in a private ItemData subclass carrying a drawable, and
 * passes the list to the inherited setData. The drawable getters cast items back to read that
 * drawable.
 */
package com.syrotro.ui.widget;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

class OptionGroupAdapterIconCustom extends OptionGroupAdapterIcon {

    @Override
    protected void setData(int arrayResId) {
    }

    @Override
    protected void setData(GetDataCallback getDataCallback) {
        setData(loadItemList(getDataCallback));
    }

    OptionGroupAdapterIconCustom(OptionGroupRecyclerView optionGroupRecyclerView) {
        super(optionGroupRecyclerView);
    }

    private static class MyItemData extends ItemData {
        public Drawable drawable;
    }

    private static List<ItemData> loadItemList(GetDataCallback getDataCallback) {
        ArrayList<ItemData> integerItemArrayList = new ArrayList<>();
        int itemCount = getDataCallback.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            MyItemData itemData = new MyItemData();
            // Each item must be an Object array holding an Integer id, an Integer group id and a
            // Drawable, in that order; any other shape throws ClassCastException or
            // ArrayIndexOutOfBoundsException.
            Object[] arr = (Object[]) getDataCallback.getItem(i);
            itemData.id = (int) arr[0];
            itemData.groupId = (int) arr[1];
            itemData.drawable = (Drawable) arr[2];
            integerItemArrayList.add(itemData);
        }
        return integerItemArrayList;
    }

    @Override
    Drawable getItemDrawable(ItemData itemData) {
        // The cast succeeds only for items built by loadItemList.
        return ((MyItemData) itemData).drawable;
    }

    @Override
    Drawable getStateItemDrawable(ItemData itemData) {
        return createStateItemDrawable(optionGroupItemView.getResources(), getItemDrawable(itemData));
    }

}
