/*
 * A base RecyclerView adapter for a strip of option buttons. It keeps each item's checked flag,
 * each group's single checked item and each item's enabled flag in sparse maps keyed by id, so
 * recycled views can be rebound to the right state. Item ids are the stable ids, so the state
 * setters can find an on-screen holder with findViewHolderForItemId and update its view directly.
 * The listenerOn flag is turned off while the adapter changes views itself, so the checked-change
 * events this causes are ignored. Clicks and user checks go through onClick and
 * onItemViewCheckedChanged. These ask the optional ItemStateProvider, then either call the
 * recycler view's callback or roll the view back.
 */
package com.syrotro.ui.widget;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.vivo.pdf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项组适配器 base
 */
public abstract class OptionGroupAdapterAbstract extends RecyclerView.Adapter<OptionGroupAdapterAbstract.ViewHolder> implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

    /**
     * Special values for ItemData.groupId. Any groupId that is neither of these is handled as a
     * radio group, where at most one item is checked.
     */
    static protected final int GROUP_CHECKABLE = R.id.yozo_ui_option_item_group_checkable;
    static protected final int GROUP_NORMAL = R.id.yozo_ui_option_item_group_normal;
    protected OptionGroupRecyclerView optionGroupItemView;


    /**
     * Item数据
     */
    protected static class ItemData {
        /**
         * Used as the stable id and as the key in all three state maps, so it must be unique
         * within the list.
         */
        public int id;
        public int groupId;
        /**
         * icon图标资源id.
         */
        public int resId;
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        public final View buttonView;
        public ViewHolder(View view,View buttonView) {
            super(view);
            this.buttonView = buttonView;
        }
    }

    protected ArrayList<ItemData> itemList = new ArrayList<>();

    /**
     * A missing entry means unchecked. In groupCheckedInfo, a missing group reads as -1, meaning
     * nothing is checked. In itemEnabledInfo, a missing entry means enabled.
     */
    protected SparseArray<Boolean> itemCheckedInfo = new SparseArray<>();
    protected SparseIntArray groupCheckedInfo = new SparseIntArray();
    protected SparseArray<Boolean> itemEnabledInfo = new SparseArray<>();

    private ItemStateProvider itemStateProvider;
    /**
     * While false, the click and checked-change handlers return at once. Bind code and the state
     * setters clear it before they call setChecked or setEnabled.
     */
    private boolean listenerOn = true;

    OptionGroupAdapterAbstract(OptionGroupRecyclerView optionGroupItemView) {
        this.optionGroupItemView = optionGroupItemView;
        // findViewHolderForItemId only finds holders when stable ids are on. Without this, the
        // setters below would only update the maps and not the visible views.
        setHasStableIds(true);
    }

    public interface GetDataCallback {
        int getItemCount();

        Object getItem(int index);
    }


    /**
     * 自行实现.
     *
     * @param optionItemsId resource id
     */
    protected abstract void setData(int optionItemsId);

    /**
     * 自行实现.
     *
     * @param callback
     */
    protected void setData(GetDataCallback callback) {
        throw new UnsupportedOperationException("子类自行实现。");
    }


    /**
     * Replaces the items and clears all state maps. Any checked or enabled state set before this
     * call is lost, so apply it afterwards.
     */
    protected void setData(List<ItemData> list) {
        itemList.clear();
        if (list != null && !list.isEmpty()) {
            itemList.addAll(list);
        }
        itemCheckedInfo.clear();
        groupCheckedInfo.clear();
        itemEnabledInfo.clear();
    }

    /**
     * Reads the typed array three entries at a time: id, groupId and icon resource. For example, a
     * 6-entry array gives 2 items. A non-positive id gives an empty list.
     */
    protected static List<ItemData> loadItemListNormal(Resources resources, int optionItemsId) {
        ArrayList<ItemData> list = new ArrayList<>();
        if (optionItemsId > 0) {
            TypedArray typedArray = resources.obtainTypedArray(optionItemsId);
            int N = typedArray.length();
            for (int i = 0; i < N; i += 3) {
                ItemData item = new ItemData();
                item.id = typedArray.getResourceId(i, 0);
                item.groupId = typedArray.getResourceId(i + 1, 0);
                item.resId = typedArray.getResourceId(i + 2, 0);
                list.add(item);
            }
            // Hands the TypedArray back to the framework after reading, as its API requires.
            typedArray.recycle();
        }
        return list;
    }

    void setItemChecked(int itemId, boolean isChecked) {
        setItemChecked(itemId, isChecked, false);
    }

    /**
     * 只能在groupId.ButtonViewId=GROUP_CHECKABLE情况下使用。
     *
     * @param itemId
     * @param isChecked
     * @param force     是否执行更新。 当isWorking==false时，强制更新
     */
    void setItemChecked(int itemId, boolean isChecked, boolean force) {
        // Unknown items count as unchecked. With force, the map and the view are rewritten even
        // when the map already holds isChecked. The rollback path uses this.
        Boolean checked1 = itemCheckedInfo.get(itemId, Boolean.FALSE);
        boolean checked = checked1;
        if (force || isChecked != checked) {
            itemCheckedInfo.put(itemId, isChecked);
            // Saves the flag and restores it afterwards rather than forcing it to true. A caller
            // that had already turned it off, such as a bind, keeps it off.
            boolean isListenerOn = listenerOn;
            this.listenerOn = false;
            // Returns null when the item is not on screen. The map value is then applied by the
            // next bind.
            ViewHolder viewHolder = (ViewHolder) this.optionGroupItemView.findViewHolderForItemId(itemId);
            if (viewHolder != null) {
                Checkable checkable = (Checkable) viewHolder.buttonView;
                if (checkable != null && checkable.isChecked() != isChecked) {
                    checkable.setChecked(isChecked);
                }
            }
            this.listenerOn = isListenerOn;
        }
    }


    void setItemEnabled(int itemId, boolean isEnabled) {
        // Unknown items count as enabled. Only the view's enabled flag changes here. The
        // half-alpha look is applied on bind by setItemViewEnabled.
        boolean checked = itemEnabledInfo.get(itemId, Boolean.TRUE);
        if (isEnabled != checked) {
            itemEnabledInfo.put(itemId, isEnabled);
            boolean isListenerOn = listenerOn;
            this.listenerOn = false;
            ViewHolder viewHolder = (ViewHolder) this.optionGroupItemView.findViewHolderForItemId(itemId);
            if (viewHolder != null) {
                View buttonView = viewHolder.buttonView;
                if (buttonView != null && buttonView.isEnabled() != isEnabled) {
                    buttonView.setEnabled(isEnabled);
                }
            }
            this.listenerOn = isListenerOn;
        }
    }


    void setGroupCheckedItem(int groupId, int itemId) {
        setGroupCheckedItem(groupId, itemId, false);
    }

    void setGroupCheckedItem(int groupId, int itemId, boolean force) {
        // The old checked item is read before the map is overwritten, so its view can be
        // unchecked.
        int checkeditem = groupCheckedInfo.get(groupId, -1);
        if (force || itemId != checkeditem) {
            groupCheckedInfo.put(groupId, itemId);
            boolean isListenerOn = listenerOn;
            this.listenerOn = false;
            // Unchecks the old item's view and then checks the new one. Passing itemId -1 clears
            // the group. For example, if group G holds 5 and this is called with 7, the map
            // becomes G→7, view 5 is unchecked and view 7 is checked.
            if (checkeditem != -1) {
                ViewHolder viewHolder = (ViewHolder) this.optionGroupItemView.findViewHolderForItemId(checkeditem);
                if (viewHolder != null) {
                    Checkable checkable = (Checkable) viewHolder.buttonView;
                    if (checkable != null && checkable.isChecked()) {
                        checkable.setChecked(false);
                    }
                }
            }

            if (itemId != -1) {
                ViewHolder viewHolder = (ViewHolder) this.optionGroupItemView.findViewHolderForItemId(itemId);
                if (viewHolder != null) {
                    Checkable checkable = (Checkable) viewHolder.buttonView;
                    if (checkable != null && !checkable.isChecked()) {
                        checkable.setChecked(true);
                    }
                }
            }
            this.listenerOn = isListenerOn;
        }
    }

    int getGroupCheckedItem(int groupId) {
        return groupCheckedInfo.get(groupId, -1);
    }

    /**
     * Throws IndexOutOfBoundsException for a bad position, because it reads ArrayList.get
     * directly.
     */
    public ItemData getItem(int position) {
        return itemList.get(position);
    }

    /**
     * The value an item stands for: its resId, which colour groups fill with the colour value.
     */
    public Object getItemData(int position) {
        // Unlike getItem, returns null for an out-of-range position instead of throwing.
        if (position < 0 || position >= itemList.size()) {
            return null;
        }
        return itemList.get(position).resId;
    }

    @Override
    public long getItemId(int position) {
        ItemData item = this.getItem(position);
        return item.id;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Lets subclasses silence the handlers while onBindViewHolder restores checked state.
     */
    protected void setListenerOn(boolean listenerOn) {
        this.listenerOn = listenerOn;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        onItemViewCheckedChanged(compoundButton,checked);
    }

    @Override
    public void onClick(View v) {
        // The view's tag must be the Integer adapter position set during bind. Without it, the
        // cast fails.
        if (listenerOn) {
            int position = (int) v.getTag();
            ItemData item = getItem(position);
            // When the provider reports the item as not working, the click is dropped without
            // notice. An exception thrown by the callback is printed and swallowed.
            boolean isWorking = itemIsWorking(item);
            if (isWorking) {
                OptionGroupRecyclerView.Callback callback = this.optionGroupItemView.callback;
                if (callback != null) {
                    try {
                        callback.onItemClicked(this.optionGroupItemView, item.id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Runs for every bound checkable. It is ignored while listenerOn is false, which covers all
     * changes the adapter makes itself.
     */
    protected void onItemViewCheckedChanged(View buttonView, boolean isChecked) {
        if (listenerOn) {
            int position = (int) buttonView.getTag();
            ItemData item = getItem(position);
            boolean isWorking = itemIsWorking(item);
            try {
                switch (item.groupId) {
                    // Plain buttons keep no state, so nothing is recorded.
                    case GROUP_NORMAL: {
                        //一般按钮
                        break;
                    }
                    case GROUP_CHECKABLE: {
                        //可单独选择的.
                        boolean oldChecked = itemCheckedInfo.get(item.id, Boolean.FALSE);
                        // oldChecked is read first so the change can be undone. The map is updated
                        // to the new value. The view already shows it, so setItemChecked does not
                        // call setChecked again.
                        setItemChecked(item.id, isChecked);
                        // When the item is not working, the item is set back to oldChecked with
                        // force. This restores both the map and the visible check mark, and the
                        // callback is not called.
                        if (isWorking) {
                            OptionGroupRecyclerView.Callback callback = this.optionGroupItemView.callback;
                            if (callback != null) {
                                callback.onItemCheckedChanged(this.optionGroupItemView, item.id, isChecked);
                            }
                        }else{
                            //撤销UI "checked"状态.
                            setItemChecked(item.id, oldChecked,true);
                        }
                        break;
                    }
                    default: {
                        // 每个group只能选择一个
                        if (isChecked) {
                            // Only a check event is handled for radio groups. An uncheck event
                            // leaves groupCheckedInfo unchanged.
                            int oldCheckedItem = groupCheckedInfo.get(item.groupId, -1);
                            // Unchecks the previously checked item's view while listeners are off,
                            // so that change is not reported back here.
                            setGroupCheckedItem(item.groupId, item.id);

                            // If the item is not working, the group is reset to the old item with
                            // force. For example, if group G held 5 and the user checks 7: the map
                            // goes to 7 and back to 5, view 7 is unchecked and view 5 is checked
                            // again.
                            if (isWorking) {
                                OptionGroupRecyclerView.Callback callback = this.optionGroupItemView.callback;
                                if (callback != null) {
                                    callback.onGroupCheckedChanged(this.optionGroupItemView, item.groupId, item.id);
                                }
                            }else{
                                //撤销UI "checked"状态.
                                setGroupCheckedItem(item.groupId, oldCheckedItem,true);
                            }
                        }
                    }
                }
            }catch (Exception e){
                // Exceptions, including those from the callback, are printed and swallowed, so a
                // bad callback cannot crash the bind or touch path.
                e.printStackTrace();
            }
        }
    }

    /**
     * A single Runnable instance, so removeCallbacks can drop a refresh that is still pending.
     * Several posts in a row then collapse into one notifyDataSetChanged.
     */
    private Runnable notifyDataSetChanged = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    /**
     * 有Handler时投递执行刷新，否则直接刷新。
     */
    void postNotifyDataSetChanged() {
        // getHandler returns null while the view is not attached. The refresh then runs at once on
        // the calling thread.
        Handler handler = optionGroupItemView.getHandler();
        if (handler != null) {
            handler.removeCallbacks(notifyDataSetChanged);
            handler.post(notifyDataSetChanged);
        } else {
            notifyDataSetChanged.run();
        }
    }

    public interface ItemStateProvider {
        boolean itemIsWorking(int groupId, int itemId);
    }

    protected void setItemStateProvider(ItemStateProvider itemStateProvider) {
        this.itemStateProvider = itemStateProvider;
    }

    /**
     * With no provider set, every item counts as working.
     */
    private boolean itemIsWorking(ItemData item) {
        return this.itemStateProvider == null ||
                this.itemStateProvider.itemIsWorking(item.groupId, item.id);
    }

    /**
     * 默认使用{@link Checkable#setChecked(boolean)}。
     * @param checkable
     * @param item
     */
    protected void setItemViewChecked(Checkable checkable, ItemData item){
        // For GROUP_CHECKABLE items. Items with no entry in the map are shown unchecked.
        boolean checked=itemCheckedInfo.get(item.id,false);
        checkable.setChecked(checked);
    }

    /**
     * 默认使用{@link Checkable#setChecked(boolean)}。
     * @param checkable
     * @param item
     */
    protected void setGroupItemViewChecked(Checkable checkable, ItemData item){
        // For radio-group items. A view is checked only when its id matches the group's stored
        // item. A group with no entry reads as -1 and matches no item.
        int checkedItemId=groupCheckedInfo.get(item.groupId,-1);
        checkable.setChecked(item.id==checkedItemId);
    }

    /**
     * A disabled recycler view disables every button and leaves alpha alone. Otherwise the
     * per-item flag decides, and a disabled item is drawn at half alpha.
     */
    protected void setItemViewEnabled(View buttonView, ItemData item){
        boolean isEnabled = optionGroupItemView.isEnabled();
        buttonView.setEnabled(isEnabled);
        if (isEnabled) {
            //item控制
            Boolean b = itemEnabledInfo.get(item.id, Boolean.TRUE);
            buttonView.setEnabled(b);
            buttonView.setAlpha(b?1.f:0.5f);
        }
    }
}
