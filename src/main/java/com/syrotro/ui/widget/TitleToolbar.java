/*
 * Provides a horizontal title-bar toolbar on top of AbstractToolbar. It inflates one of five item
 * layouts per view type and binds icons wrapped in cached state-list drawables. Items that are
 * disabled or flagged for dimming show at 30% opacity, both in the bound view and as the
 * touch-feedback limit. setData records the divider item's position, which an item decoration
 * reads through a callback to choose spacing on each side of every item, and text values stored by
 * key are shown on text items at the next bind.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.ui.device.TouchFeedback;

import com.syrotro.office.home.ui.R;
import com.syrotro.utils.DpPxUtils;

import emo.main.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 适用于标题栏的 Toolbar
 */
public class TitleToolbar extends AbstractToolbar implements TouchFeedback.AlphaLimit {
    /**
     * StateListDrawable picks the first state set that matches, and the empty STATE_NORMAL set
     * matches every state, so it has to be added last.
     */
    private static final int[] STATE_CHECKED = new int[]{android.R.attr.state_checked};
    private static final int[] STATE_PRESSED = new int[]{android.R.attr.state_pressed};
    private static final int[] STATE_NORMAL = new int[0];

    /**
     * Keyed by drawable resource id, so each icon's StateListDrawable is built once and that same
     * instance is reused for every item bound with that id.
     */
    private final SparseArray<Drawable> stateDrawableArray = new SparseArray<>();

    private final boolean isNightMode;
    /**
     * Stays -1 while there is no adapter or no divider item; the decoration callback then treats
     * every item as lying after the divider.
     */
    private int dividerItemPosition = -1;
    /**
     * Keys are item ids written as decimal strings, matching the lookup in onBindView.
     */
    private Map<String, String> mValueMap = new HashMap<>();

    public TitleToolbar(@NonNull Context context) {
        this(context, null);
    }

    public TitleToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleToolbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both sides are 22dp and are halved below, so each item gets 11dp on each inner side and
        // two neighbours end up 22dp apart.
        int paddingLeft = DpPxUtils.dip2px(context,22);
        int paddingRight = DpPxUtils.dip2px(context,22);
        isNightMode = Utils.isNightMode(context);
        addItemDecoration(new ItemDecoration(paddingLeft / 2, paddingRight / 2, new ItemDecorationCallback() {
            @Override
            public int getRelativePositionToDivider(int itemId) {
                // Defaults to 1 (after the divider) when there is no adapter, no divider, or the
                // item's position is not found.
                int relativePosition = 1;
                if (adapter != null && dividerItemPosition >= 0) {
                    final int itemPositionToCheck = adapter.getItemPositionAll(itemId);
                    if (itemPositionToCheck >= 0) {
                        // Negative means before the divider, 0 the divider itself, positive after.
                        // For example, with the divider at 3, an item at 5 gives 2 and an item at
                        // 1 gives -2.
                        relativePosition = itemPositionToCheck - dividerItemPosition;
                    }
                }
                return relativePosition;
            }
        }));
    }

    private Adapter castAdapter() {
        return (Adapter) adapter;
    }

    /**
     * 将一张 Drawable 制作成按下、选中、normal 三种状态的 Drawable(StateListDrawable), 其中按下和 normal 状态保持一致, 选中时在状态下层添加一个底色.
     *
     * @param res 资源
     * @param drawable 图标
     * @param isNightMode 是否夜晚模式
     * @return 制作后的 Drawable
     */
    protected static Drawable createStateItemDrawable(Resources res, Drawable drawable, boolean isNightMode){
        // The background is listed first so it is drawn beneath the icon.
        final Drawable[] array = new Drawable[]{res.getDrawable(R.drawable.yozo_ui_toolbar_item_checkable_background), drawable};
        final LayerDrawable ld = new LayerDrawable(array);
        // setLayerGravity exists only from API 23. On older versions both layers keep their
        // default bounds.
        if (Build.VERSION.SDK_INT >= 23) {
            ld.setLayerGravity(0, Gravity.FILL);
            ld.setLayerGravity(1, Gravity.CENTER);
        }

        final StateListDrawable stateDrawable = new StateListDrawable();
        // Listed before the checked state, so in night mode an item that is both pressed and
        // checked shows the plain icon without the background. In day mode the checked layer wins.
        if(isNightMode) {
            stateDrawable.addState(STATE_PRESSED, drawable);
        }
        stateDrawable.addState(STATE_CHECKED, ld);
        stateDrawable.addState(STATE_NORMAL, drawable);
        return stateDrawable;
    }

    /**
     * 根据资源 ID 获取状态 Drawable (StateListDrawable)
     *
     * @param resId 资源 ID
     * @return state Drawable
     */
    private Drawable getStateItemDrawable(@DrawableRes int resId) {
        Drawable stateDrawable = stateDrawableArray.get(resId);
        if (stateDrawable == null) {
            final Drawable drawable = AppCompatResources.getDrawable(getContext(), resId);
            // Resources.getDrawable is used for the background, while AppCompatResources loads the
            // icon.
            stateDrawable = createStateItemDrawable(getResources(), drawable,isNightMode);
            stateDrawableArray.put(resId, stateDrawable);
        }
        return stateDrawable;
    }

    @Override
    protected Adapter createAdapter(AbstractToolbar toolbar) {
        return new Adapter(toolbar);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    }

    /**
     * 定义按下时, 透明度变化的最大值.
     * 此方法实现 {@link TouchFeedback.AlphaLimit#getViewAlphaMax(View)}, 设置按下时, 透明度的最大值
     *
     * @param view 需要转换透明度的 View
     * @return 最大值
     */
    @Override
    public float getViewAlphaMax(View view) {
        float alpha = 1;
        final int itemId = view.getId();
        final Adapter adapter = castAdapter();
        if (adapter != null) {
            // Either condition caps the press feedback at 30%, matching the opacity
            // setItemViewAlpha gives flagged items.
            if (!adapter.isItemEnabled(itemId) || adapter.isItemAlpha(itemId)) {
                // 按钮为不可点击状态, 或者需要半锁定状态, 透明度的定值为 30%
                alpha = 0.3f;
            }
        } else if (!view.isEnabled()) {
            alpha = 0.3f;
        }
        return alpha;
    }

    @Override
    protected void onBindView(View view, ItemData item, int position) {
        // Divider items fall through every branch below and get no icon, only the content
        // description.
        final int viewType = adapter.getItemViewType(position);
        // Every item, including dividers, needs a valid string resource here, otherwise getString
        // throws Resources.NotFoundException.
        view.setContentDescription(getResources().getString(item.textResId));
        if (viewType == ITEM_TYPE_CLICKABLE || viewType == ITEM_TYPE_CHECKABLE || viewType == ITEM_TYPE_CHECKABLE_RADIO || viewType == ITEM_TYPE_TEXTVIEW) {
            // 非分隔线
            int iconId = castAdapter().getItemReplaceIcon(item.itemId);
            // An id of 0 means no replacement icon is registered, so the item's own icon is used.
            if (iconId == 0) {
                iconId = item.iconResId;
            }
            if (viewType == ITEM_TYPE_CHECKABLE || viewType == ITEM_TYPE_CHECKABLE_RADIO) {
                ((CompoundButton) view).setButtonDrawable(getStateItemDrawable(iconId));
            } else if (viewType == ITEM_TYPE_TEXTVIEW) {
                ((TextView) view).setBackground(getStateItemDrawable(iconId));
                String valueKey = String.valueOf(item.itemId);
                // With no stored value, setText is not called and the view keeps whatever text it
                // already has.
                if (mValueMap.containsKey(valueKey)) {
                    ((TextView) view).setText(mValueMap.get(valueKey));
                }
            } else {
                ((ImageView) view).setImageResource(iconId);
            }
        }


    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        @LayoutRes int layout;
        if (viewType == ITEM_TYPE_CHECKABLE) {
            layout = R.layout.yozo_ui_title_toolbar_item_layout_checkable;
        } else if (viewType == ITEM_TYPE_CHECKABLE_RADIO) {
            layout = R.layout.yozo_ui_title_toolbar_item_layout_checkable_radio;
        } else if (viewType == ITEM_TYPE_DIVIDER) {
            layout = R.layout.yozo_ui_title_toolbar_item_layout_divider;
        } else if(viewType == ITEM_TYPE_TEXTVIEW) {
            layout = R.layout.yozo_ui_title_toolbar_item_layout_textview;
        } else {
            layout = R.layout.yozo_ui_title_toolbar_item_layout_clickable;
        }
        final View view = LayoutInflater.from(context).inflate(layout, parent, false);
        // Clears the inflated background. For text items, onBindView replaces it with the state
        // drawable.
        view.setBackgroundResource(android.R.color.transparent);
        // Passing this makes getViewAlphaMax cap the alpha used as press feedback on this view.
        TouchFeedback.attachAlphaFeedbackWithLimit(context, view, this);
        return view;
    }

    @Override
    public void setData(int dataId) {
        super.setData(dataId);
        // Recomputed after every data load, so the decoration always measures against the current
        // item set.
        dividerItemPosition = adapter != null ? adapter.getItemPositionAll(R.id.yozo_ui_toolbar_divider) : -1;
    }

    public void setItemAlpha(int itemId, boolean isAlpha) {
        final Adapter adapter = castAdapter();
        // Refreshes only when the flag actually changed, which avoids redundant rebinds.
        if (adapter != null && adapter.setItemAlpha(itemId, isAlpha)) {
            prepNotifyDataSetChanged();
            postNotifyDataSetChanged();
        }
    }

    public void setTitleToolBarData(String key,String value){
        // An empty key or value is ignored, so a stored value cannot be cleared through this
        // method.
        if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
            mValueMap.remove(key);
            mValueMap.put(key,value);
            if(getAdapter()!=null) {
                getAdapter().notifyDataSetChanged();
            }
        }
    }

    // 适配器实现
    private static class Adapter extends AbstractToolbar.Adapter {
        /**
         * Ids never set read as false (not dimmed).
         */
        private final SparseBooleanArray itemAlphaInfo = new SparseBooleanArray();

        public Adapter(AbstractToolbar toolbar) {
            super(toolbar);
        }

        private void setItemViewAlpha(View view, AbstractToolbar.ItemData item) {
            // Disabled items are left untouched here; only enabled ones switch between 30% and
            // full opacity.
            if (isItemEnabled(item.itemId)) {
                view.setAlpha(isItemAlpha(item.itemId) ? 0.3f : 1f);
            }
        }

        boolean isItemAlpha(@IdRes int itemId) {
            return itemAlphaInfo.get(itemId, false);
        }

        @Override
        public void setData(List<AbstractToolbar.ItemData> data) {
            super.setData(data);
            // Cleared after new data is loaded so that dimming flags do not carry over to a
            // different item set.
            itemAlphaInfo.clear();
        }

        boolean setItemAlpha(@IdRes int itemId, boolean isAlpha) {
            // Returns true only when the stored flag changes; setItemAlpha uses this to decide
            // whether to refresh.
            if (isAlpha != itemAlphaInfo.get(itemId, false)) {
                itemAlphaInfo.put(itemId, isAlpha);
                return true;
            }
            return false;
        }

        @Override
        protected void setItemViewOtherState(View view, AbstractToolbar.ItemData item) {
            super.setItemViewOtherState(view, item);
            // Applied after the base class's state so that the opacity set here is the last one
            // written.
            setItemViewAlpha(view, item);
        }
    }

    private static class ItemDecoration extends RecyclerView.ItemDecoration {
        private final int dividerSizeLeft;
        private final int dividerSizeRight;
        private final ItemDecorationCallback callback;

        ItemDecoration(int dividerSizeLeft, int dividerSizeRight, ItemDecorationCallback callback) {
            this.dividerSizeLeft = dividerSizeLeft;
            this.dividerSizeRight = dividerSizeRight;
            this.callback = callback;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            final int itemLayoutPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
            final RecyclerView.Adapter<?> adapter = parent.getAdapter();
            // The stable item id is narrowed to int and passed to the callback as a resource id.
            final int itemId = (int) adapter.getItemId(itemLayoutPosition);
            final int itemCount = adapter.getItemCount();
            final int relativePositionToDivider = callback.getRelativePositionToDivider(itemId);
            outRect.setEmpty();
            // The first item gets no left offset and the last no right offset, so the spacing only
            // appears between items.
            if (itemLayoutPosition == 0) {
                outRect.left = 0;
            } else {
                // Items at or before the divider (relative position <= 0) use the left size and
                // later ones use the right size. With both set to 11px-equivalents, every inner
                // gap is the same.
                outRect.left = relativePositionToDivider <= 0 ? dividerSizeLeft : dividerSizeRight;
            }
            if (itemLayoutPosition == itemCount - 1) {
                outRect.right = 0;
            } else {
                outRect.right = relativePositionToDivider <= 0 ? dividerSizeLeft : dividerSizeRight;
            }
        }
    }

    /**
     * Lets the decoration ask the toolbar for an item's position relative to the divider without
     * holding a reference to the toolbar or its adapter.
     */
    private interface ItemDecorationCallback {
        int getRelativePositionToDivider(int itemId);
    }
}
