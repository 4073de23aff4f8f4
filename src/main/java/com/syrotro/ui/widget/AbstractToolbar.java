/*
 * A toolbar built on RecyclerView whose items come from a resource array and whose views are made
 * and bound by subclasses. setData loads the items; the first call creates the adapter and layout
 * manager, and later calls replace the data and refresh the list. The nested Adapter keeps every
 * loaded item plus a filtered list of visible ones, and it stores per-item checked, enabled,
 * visible and replacement-icon state keyed by item id. Public setters on the toolbar forward to
 * the Adapter, which updates any bound view directly. Clicks reach the Callback through the
 * Adapter.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.office.home.ui.R;
import com.syrotro.utils.BlockUtil;

import emo.main.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Subclasses supply the layout manager and create and bind item views. All item state calls return
 * defaults or do nothing until setData has created the adapter.
 */
public abstract class AbstractToolbar extends RecyclerView {
    public static final float ALPHA_DISABLED = 0.3f;
    public static final float ALPHA_ENABLED = 1.0f;
    protected Adapter adapter;
    private boolean ignoreNightMode;

    @SuppressWarnings("RedundantFieldInitialization")//重复声明
    protected Callback callback = null;
    protected LayoutManager layoutManager = null;

    /**
     * View-type codes come from integer resources, so the same values can appear in the item
     * array's type entries; they are final and set before any adapter can ask for them.
     */
    final int ITEM_TYPE_CLICKABLE;
    final int ITEM_TYPE_CHECKABLE;
    final int ITEM_TYPE_CHECKABLE_RADIO;
    final int ITEM_TYPE_DIVIDER;
    final int ITEM_TYPE_TEXTVIEW;

    public AbstractToolbar(@NonNull Context context) {
        this(context, null);
    }

    public AbstractToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractToolbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources resources = context.getResources();

        ITEM_TYPE_CLICKABLE = resources.getInteger(R.integer.toolbar_item_type_clickable);
        ITEM_TYPE_CHECKABLE = resources.getInteger(R.integer.toolbar_item_type_checkable);
        ITEM_TYPE_CHECKABLE_RADIO = resources.getInteger(R.integer.toolbar_item_type_checkable_radio);
        ITEM_TYPE_DIVIDER = resources.getInteger(R.integer.toolbar_item_type_divider);
        ITEM_TYPE_TEXTVIEW = resources.getInteger(R.integer.toolbar_item_type_textview);
    }

    /**
     * Bound item views carry their item id as their view id, which onBindViewHolder sets. With
     * stable ids the holder is found by id; otherwise the id is mapped to a position in the
     * visible list first, and a hidden item gives -1 and no lookup. The final id check returns
     * null for a holder whose view is not bound to this item.
     */
    private RecyclerView.ViewHolder getItemViewHolder(int itemId) {
        RecyclerView.ViewHolder viewHolder = null;
        if (adapter.hasStableIds()) {
            viewHolder = findViewHolderForItemId(itemId);
        } else {
            int pos = adapter.getItemAdapterPosition(itemId);
            if (pos >= 0) {
                viewHolder = findViewHolderForAdapterPosition(pos);
            }
        }
        if (viewHolder != null && viewHolder.itemView.getId() == itemId) {
            return viewHolder;
        }
        return null;
    }

    /**
     * Reads the array in groups of five entries: item id, icon, text, color (default android
     * black) and item type (default clickable). For example, a 10-entry array gives two items. A
     * resource id of 0 or less gives an empty list.
     */
    private List<ItemData> loadItemDataList(Resources resources, int allItemDataListIdRes) {
        List<ItemData> itemDataList = new ArrayList<>();

        if (allItemDataListIdRes > 0) {
            TypedArray typedArray = resources.obtainTypedArray(allItemDataListIdRes);
            int length = typedArray.length();
            for (int i = 0; i < length; i += 5) {
                ItemData itemData = new ItemData();
                itemData.itemId = typedArray.getResourceId(i, 0);
                itemData.iconResId = typedArray.getResourceId(i + 1, 0);
                itemData.textResId = typedArray.getResourceId(i + 2, 0);
                itemData.colorResId = typedArray.getResourceId(i + 3, android.R.color.black);
                itemData.itemType = typedArray.getInteger(i + 4, ITEM_TYPE_CLICKABLE);
                itemDataList.add(itemData);
            }
            // The TypedArray is recycled once all groups are read.
            typedArray.recycle();
        }
        return itemDataList;
    }

    /**
     * Searches all loaded items, hidden ones included.
     */
    public boolean containsItem(int itemId) {
        return adapter != null && adapter.containsItem(itemId);
    }

    /**
     * Subclasses may override this to return an Adapter subclass, for example one that overrides
     * setItemViewOtherState.
     */
    protected Adapter createAdapter(AbstractToolbar abstractToolbar) {
        return new Adapter(abstractToolbar);
    }

    protected abstract LayoutManager createLayoutManager();

    /**
     * Returns null when the item is hidden, scrolled out of its bound view, or no data is set.
     */
    public View getItemView(int itemId) {
        RecyclerView.ViewHolder viewHolder = getItemViewHolder(itemId);
        if (viewHolder != null) {
            return viewHolder.itemView;
        }
        return null;
    }

    public boolean isItemChecked(int itemId) {
        return adapter != null && adapter.isItemChecked(itemId);
    }

    public boolean isItemEnabled(int itemId) {
        return adapter != null && adapter.isItemEnabled(itemId);
    }

    protected abstract void onBindView(View view, ItemData itemData, int adapterPos);

    protected abstract View onCreateView(@NonNull ViewGroup parent, int viewType);

    protected void postNotifyDataSetChanged() {
        // The adapter's list has already changed, so the change is reported at once: a layout,
        // scroll or click before a posted notify would read the new list at the old positions.
        removeCallbacks(notifyDataSetChanged);
        notifyDataSetChanged.run();
    }

    /**
     * Hook run before each refresh triggered by setData or a visibility change; empty here.
     */
    protected void prepNotifyDataSetChanged() {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * A new list resets all checked, enabled, visible and icon state, because Adapter.setData
     * clears every per-item map.
     */
    public void setData(int dataIdRes) {
        List<ItemData> itemDataList = loadItemDataList(getResources(), dataIdRes);
        // On the first call, the data is set before setAdapter, so the first layout already sees
        // the items. Later calls keep the adapter and only refresh.
        if (adapter == null) {
            adapter = createAdapter(this);
            adapter.setData(itemDataList);
            layoutManager = createLayoutManager();
            setLayoutManager(layoutManager);
            setAdapter(adapter);
        } else {
            adapter.setData(itemDataList);
            prepNotifyDataSetChanged();
            postNotifyDataSetChanged();
        }
    }

    public void setIgnoreNightMode(boolean ignoreNightMode) {
        this.ignoreNightMode = ignoreNightMode;
    }

    public void setItemChecked(int itemId, boolean checked) {
        if (adapter != null) {
            adapter.setItemChecked(itemId, checked);
        }
    }

    public void setItemEnabled(int itemId, boolean enabled) {
        if (adapter != null) {
            adapter.setItemEnabled(itemId, enabled);
        }
    }

    public void setItemReplaceIcon(int itemId, int iconResId) {
        if (adapter != null) {
            adapter.setItemReplaceIcon(itemId, iconResId);
        }
    }

    public void setItemReplaceIconDrawbale(int itemId, Drawable drawable) {
        setItemReplaceIconDrawbale(itemId, drawable, null);
    }

    public void setItemReplaceIconDrawbale(int itemId, Drawable drawable, ColorStateList colorStateList) {
        if (adapter != null) {
            adapter.setItemReplaceIconDrawbale(itemId, drawable, colorStateList);
        }
    }

    /**
     * A refresh is only triggered when the visibility actually changed, because that is the only
     * case where the visible list is rebuilt.
     */
    public void setItemVisible(int itemId, boolean visible) {
        if (adapter != null) {
            boolean flag = adapter.setItemVisible(itemId, visible);
            if (flag) {
                prepNotifyDataSetChanged();
                postNotifyDataSetChanged();
            }
        }
    }

    public void setItemVisible(int[] itemIds, boolean visible) {
        if (adapter == null || itemIds == null) {
            return;
        }
        boolean flag = false;
        // setItemVisible is called before flag is tested, so every id is applied even after an
        // earlier one has already set flag.
        for (int id : itemIds) {
            if (adapter.setItemVisible(id, visible) || flag) {
                flag = true;
            }
        }
        if (flag) {
            prepNotifyDataSetChanged();
            postNotifyDataSetChanged();
        }
    }

    /**
     * Items whose ids are not listed become hidden. The array is sorted in place by the adapter.
     */
    public void setVisibleItem(int[] itemIds) {
        if (adapter != null) {
            adapter.setVisibleItems(itemIds);
            prepNotifyDataSetChanged();
            postNotifyDataSetChanged();
        }
    }

    /**
     * Dereferences adapter, so it must only run after setData has created one.
     */
    private final Runnable notifyDataSetChanged = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };


    /**
     * allItemDataList holds every loaded item in resource order, and itemDataList holds the
     * visible subset in the same order. Adapter positions index itemDataList only.
     */
    protected static class Adapter extends RecyclerView.Adapter<ViewHolder> implements View.OnClickListener {
        private final SparseBooleanArray itemCheckedInfo = new SparseBooleanArray();
        private final SparseBooleanArray itemVisibleInfo = new SparseBooleanArray();
        private final SparseBooleanArray itemEnabledInfo = new SparseBooleanArray();
        private final SparseIntArray itemReplaceIconInfo = new SparseIntArray();
        private final SparseArray<Drawable> itemReplaceIconDrawableInfo = new SparseArray<>();
        private final SparseArray<ColorStateList> itemReplaceColorStateList = new SparseArray<>();

        private final ArrayList<ItemData> allItemDataList = new ArrayList<>();
        private final ArrayList<ItemData> itemDataList = new ArrayList<>();
        private final AbstractToolbar abstractToolbar;
        /**
         * onClick ignores clicks while this is false; binding and checked-state updates turn it
         * off around their view changes.
         */
        private boolean listenerOn = true;

        public Adapter(AbstractToolbar abstractToolbar) {
            this.abstractToolbar = abstractToolbar;
        }

        private void setItemViewChecked(Checkable checkable, ItemData itemData) {
            checkable.setChecked(itemCheckedInfo.get(itemData.itemId, false));
        }

        /**
         * Items are enabled unless set otherwise; a disabled item is drawn at 0.3 alpha.
         */
        private void setItemViewEnabled(View view, ItemData itemData) {
            boolean enabled = itemEnabledInfo.get(itemData.itemId, true);
            view.setEnabled(enabled);
            view.setAlpha(enabled ? ALPHA_ENABLED : ALPHA_DISABLED);
        }

        boolean containsItem(int itemId) {
            for (ItemData itemData : allItemDataList) {
                if (itemData.itemId == itemId) {
                    return true;
                }
            }
            return false;
        }

        public ItemData getItem(int pos) {
            return itemDataList.get(pos);
        }

        int getItemAdapterPosition(int itemId) {
            for (int i = 0, size = itemDataList.size(); i < size; i++) {
                if (itemDataList.get(i).itemId == itemId) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getItemCount() {
            return itemDataList.size();
        }

        /**
         * Used by RecyclerView when stable ids are on, and it must match the id getItemViewHolder
         * searches for.
         */
        @Override
        public long getItemId(int position) {
            return getItem(position).itemId;
        }

        /**
         * Position among all loaded items, ignoring visibility.
         */
        int getItemPositionAll(int itemId) {
            for (int i = 0, size = allItemDataList.size(); i < size; i++) {
                if (allItemDataList.get(i).itemId == itemId) {
                    return i;
                }
            }
            return -1;
        }

        ColorStateList getItemReplaceColorStateList(int itemId) {
            return itemReplaceColorStateList.get(itemId, null);
        }

        /**
         * 0 means no replacement icon is set.
         */
        int getItemReplaceIcon(int itemId) {
            return itemReplaceIconInfo.get(itemId, 0);
        }

        Drawable getItemReplaceIconDrawbale(int itemId) {
            return itemReplaceIconDrawableInfo.get(itemId, null);
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).itemType;
        }

        boolean isItemChecked(int itemId) {
            return itemCheckedInfo.get(itemId, false);
        }

        boolean isItemEnabled(int itemId) {
            return itemEnabledInfo.get(itemId, true);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Any click dispatched while the view is being bound is ignored.
            listenerOn = false;
            ItemData itemData = getItem(position);
            View itemView = holder.itemView;
            abstractToolbar.onBindView(itemView, itemData, position);

            int itemViewType = getItemViewType(position);
            // Only checkable and radio items are cast to Checkable, so their views must implement
            // it.
            if (itemViewType == abstractToolbar.ITEM_TYPE_CHECKABLE || itemViewType == abstractToolbar.ITEM_TYPE_CHECKABLE_RADIO) {
                setItemViewChecked((Checkable) itemView, itemData);
            }

            setItemViewEnabled(itemView, itemData);
            setItemViewOtherState(itemView, itemData);

            // The tag lets onClick find the item's position, and the id lets getItemViewHolder
            // find the view by item id.
            itemView.setTag(position);
            itemView.setId(itemData.itemId);

            listenerOn = true;
        }

        /**
         * For checkable items, the view's own checked state is recorded first and then offered to
         * the callback. If the callback returns false, the change is undone. For example, if the
         * view reports true while the stored state was false, then r is true, and a rejection
         * stores false again. If nothing changed, the same value is written back, which does
         * nothing.
         */
        @Override
        public void onClick(View view) {
            if (listenerOn && abstractToolbar.callback != null) {
                try {
                    int position = (int) view.getTag();
                    ItemData itemData = getItem(position);
                    int itemViewType = getItemViewType(position);
                    if (itemViewType == abstractToolbar.ITEM_TYPE_CHECKABLE || itemViewType == abstractToolbar.ITEM_TYPE_CHECKABLE_RADIO) {
                        boolean checked = ((Checkable) view).isChecked();
                        boolean r = setItemChecked(itemData.itemId, checked);
                        if (!abstractToolbar.callback.onItemCheckedChanged(abstractToolbar, itemData.itemId, checked, r)) {
                            setItemChecked(itemData.itemId, r ? !checked : checked);
                        }
                    } else {
                        //点击被拦截时忽略
                        if (BlockUtil.isBlocked()) {
                            return;
                        }
                        // The boolean returned by onItemClicked is not used here.
                        abstractToolbar.callback.onItemClicked(abstractToolbar, itemData.itemId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = abstractToolbar.onCreateView(parent, viewType);
            // Dividers and any other view type get no click listener.
            if (viewType == abstractToolbar.ITEM_TYPE_CLICKABLE || viewType == abstractToolbar.ITEM_TYPE_CHECKABLE ||
                    viewType == abstractToolbar.ITEM_TYPE_CHECKABLE_RADIO || viewType == abstractToolbar.ITEM_TYPE_TEXTVIEW) {
                itemView.setOnClickListener(this);
            }
            if (abstractToolbar.ignoreNightMode) {
                // Applied once per created view, not on each bind.
                Utils.setNightModeView(parent.getContext(), itemView, 0);
            }
            return new ViewHolder(itemView);
        }

        /**
         * A null list leaves the toolbar empty. Every item starts visible, since the visibility
         * map is cleared along with the others.
         */
        public void setData(List<ItemData> itemDataList) {
            this.allItemDataList.clear();
            if (itemDataList != null) {
                this.allItemDataList.addAll(itemDataList);
            }

            itemCheckedInfo.clear();
            itemVisibleInfo.clear();
            itemEnabledInfo.clear();
            itemReplaceIconInfo.clear();
            itemReplaceIconDrawableInfo.clear();
            itemReplaceColorStateList.clear();

            this.itemDataList.clear();
            this.itemDataList.addAll(this.allItemDataList);
        }

        /**
         * Returns true only when the stored state changed. A bound view is updated in place, with
         * clicks suppressed meanwhile. The previous listenerOn value is restored rather than set
         * to true, so a call made during binding does not re-enable clicks early.
         */
        boolean setItemChecked(int itemId, boolean checked) {
            if (checked != itemCheckedInfo.get(itemId, false)) {
                itemCheckedInfo.put(itemId, checked);

                boolean listenerOn = this.listenerOn;
                this.listenerOn = false;
                ViewHolder viewHolder = (ViewHolder) abstractToolbar.getItemViewHolder(itemId);
                if(viewHolder != null) {
                    View itemView = viewHolder.itemView;
                    if (itemView instanceof Checkable) {
                        int pos = getItemAdapterPosition(itemId);
                        if (pos >= 0) {
                            setItemViewChecked((Checkable) itemView, getItem(pos));
                        }
                    }
                }

                this.listenerOn = listenerOn;

                return true;
            }
            return false;
        }

        /**
         * Returns true only on a change, and updates a bound view's enabled flag and alpha at
         * once.
         */
        boolean setItemEnabled(int itemId, boolean enabled) {
            if (enabled != itemEnabledInfo.get(itemId, true)) {
                itemEnabledInfo.put(itemId, enabled);

                ViewHolder viewHolder = (ViewHolder) abstractToolbar.getItemViewHolder(itemId);
                if (viewHolder != null) {
                    int pos = getItemAdapterPosition(itemId);
                    if (pos >= 0) {
                        setItemViewEnabled(viewHolder.itemView, getItem(pos));
                    }
                }

                return true;
            }
            return false;
        }

        /**
         * Stores the icon and reruns onBindView on a bound view, so the subclass can pick up the
         * replacement through getItemReplaceIcon. Setting 0 on an item without a replacement is no
         * change and returns false.
         */
        boolean setItemReplaceIcon(int itemId, int iconResId) {
            if (iconResId != itemReplaceIconInfo.get(itemId, 0)) {
                itemReplaceIconInfo.put(itemId, iconResId);

                ViewHolder viewHolder = (ViewHolder) abstractToolbar.getItemViewHolder(itemId);
                if (viewHolder != null) {
                    int pos = getItemAdapterPosition(itemId);
                    if (pos >= 0) {
                        abstractToolbar.onBindView(viewHolder.itemView, getItem(pos), pos);
                    }
                }

                return true;
            }
            return false;
        }

        /**
         * Unlike the other setters, this one stores and rebinds even when the values are
         * unchanged. A null drawable or null list reads back as null, the same as an item with
         * none set.
         */
        void setItemReplaceIconDrawbale(int itemId, Drawable drawable, ColorStateList colorStateList) {
            itemReplaceIconDrawableInfo.put(itemId, drawable);
            itemReplaceColorStateList.put(itemId, colorStateList);

            ViewHolder viewHolder = (ViewHolder) abstractToolbar.getItemViewHolder(itemId);
            if (viewHolder != null) {
                int pos = getItemAdapterPosition(itemId);
                if (pos >= 0) {
                    abstractToolbar.onBindView(viewHolder.itemView, getItem(pos), pos);
                }
            }
        }

        /**
         * Hook called at the end of each bind, after checked and enabled state are applied; empty
         * here.
         */
        protected void setItemViewOtherState(View itemView, ItemData itemData) {
        }

        /**
         * Rebuilds the visible list from all items in resource order. The caller must then notify
         * the adapter, which the toolbar does only when this returns true.
         */
        boolean setItemVisible(int itemId, boolean visible) {
            if (visible != itemVisibleInfo.get(itemId, true)) {
                itemVisibleInfo.put(itemId, visible);

                itemDataList.clear();
                for (ItemData itemData : allItemDataList) {
                    if (itemVisibleInfo.get(itemData.itemId, true)) {
                        itemDataList.add(itemData);
                    }
                }

                return true;
            }
            return false;
        }

        void setVisibleItems(int[] itemIds) {
            itemVisibleInfo.clear();
            // binarySearch needs a sorted array, so the sort rearranges the caller's array.
            Arrays.sort(itemIds);
            for (ItemData itemData : allItemDataList) {
                // Every loaded item gets an explicit entry, so items missing from itemIds are
                // hidden rather than left at the visible default.
                itemVisibleInfo.put(itemData.itemId, Arrays.binarySearch(itemIds, itemData.itemId) >= 0);
            }

            itemDataList.clear();
            for (ItemData itemData : allItemDataList) {
                if (itemVisibleInfo.get(itemData.itemId, true)) {
                    itemDataList.add(itemData);
                }
            }
        }

    }

    /**
     * onItemCheckedChanged receives the new state and whether it differed from the stored one, and
     * returning false rejects the change.
     */
    public interface Callback {
        boolean onItemCheckedChanged(AbstractToolbar view, int itemId, boolean checked, boolean rcs);

        boolean onItemClicked(AbstractToolbar view, int itemId);
    }


    /**
     * One parsed group from the toolbar's item array; itemType selects the view type.
     */
    protected static class ItemData {
        public int colorResId;
        public int iconResId;
        public int itemId;
        public int itemType;
        public int textResId;
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
