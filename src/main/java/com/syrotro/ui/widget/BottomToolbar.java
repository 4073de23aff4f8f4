/*
 * Renders toolbar items as a single non-scrolling row of TextViews, with one equal grid column per
 * adapter item and each item's icon drawn above its label. The base toolbar drives view creation
 * and binding through onCreateView and onBindView. For each item id the adapter can supply a
 * replacement drawable, a replacement resource id or a replacement color list, and these take
 * precedence over the item's own icon and color. The setters for top padding, drawable padding,
 * icon size and text size store values that newly created items pick up, and three of them also
 * push the value to children already attached. Text sizing goes through the
 * BottomToolbar.Callback, so one must be set before a text size is applied.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.ui.device.NightModeHelper;
import com.syrotro.ui.device.TouchFeedback;
import app.compat.FontHelper;

import com.syrotro.office.home.ui.R;
import com.syrotro.utils.ContentDescriptionUtils;

/**
 * 底部的Toolbar，适用于填充水平方向评分均分的场景。
 */
public class BottomToolbar extends AbstractToolbar implements TouchFeedback.AlphaLimit {

    /**
     * Negative values mean unset, and all four start at -1. onCreateView applies the two paddings
     * only when they are >= 0 and the text size only when it is > 0. onBindView resizes icons only
     * when the size is > 0; otherwise icons keep their intrinsic bounds.
     */
    private int itemPaddingTop = -1;
    private int itemDrawableSize = -1;
    private int itemDrawablePadding = -1;
    private float itemTextSizeSP = -1;

    public BottomToolbar(@NonNull Context context) {
        this(context, null);
    }

    public BottomToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomToolbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ContentDescriptionUtils.setTextViewType(this);
    }

    private BottomToolbar.Callback castCallback() {
        return (BottomToolbar.Callback) this.callback;
    }

    @Override
    public float getViewAlphaMax(View v) {
        // Disabled items cap their touch-feedback alpha at 0.3 so they stay dimmed, while enabled
        // items can reach full opacity.
        return v.isEnabled() ? 1.0f : 0.3f;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // The span count equals the item count so each item gets one equal-width column; for
        // example, 5 items give 5 spans in one row. prepNotifyDataSetChanged resets the count
        // whenever the data changes.
        final int spanCounts = this.adapter.getItemCount();
        return new GridLayoutManager(getContext(), spanCounts) {
            @Override
            public boolean canScrollVertically() {
                // Vertical scrolling is turned off so the single row stays fixed in place.
                return false;
            }
        };
    }

    @Override
    protected void onBindView(View view, ItemData itemData, int position) {
        Context context = getContext();
        int textAndDrawableColorResId = itemData.colorResId;
        Drawable bgDrawable;
        TextView textView = (TextView) view;
        NightModeHelper.setViewNightMode(context, view, 0);
        textView.setText(itemData.textResId);
        ContentDescriptionUtils.setButtonTypeAndClearSelectType(textView);
        int replacedItemIconResId;
        Drawable replacedItemIconDrawble;
        ColorStateList replacedItemColorStateList;

        // The icon is chosen in this order: the adapter's replacement Drawable first, then its
        // replacement resource id, then the item's own iconResId when the replacement id is 0.
        replacedItemIconDrawble = adapter.getItemReplaceIconDrawbale(itemData.itemId);
        if (replacedItemIconDrawble == null) {
            replacedItemIconResId = adapter.getItemReplaceIcon(itemData.itemId);
            // 无替换图标，使用工具条定义的图标
            if (replacedItemIconResId == 0) {
                replacedItemIconResId = itemData.iconResId;
            }

            // 图标未调整大小，用setCompoundDrawablesWithIntrinsicBounds
            if (itemDrawableSize <= 0) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, replacedItemIconResId, 0, 0);
            } else {
                // 图标调整了大小，就用代码调整后再显示。
                bgDrawable = AppCompatResources.getDrawable(context, replacedItemIconResId);
                // If the resource cannot be loaded, setCompoundDrawables is not called, so the
                // recycled view keeps whatever compound drawable it already had.
                if (bgDrawable != null) {
                    // setCompoundDrawables draws using the drawable's bounds, so the bounds are
                    // first set to a square of itemDrawableSize pixels.
                    bgDrawable.setBounds(0, 0, itemDrawableSize, itemDrawableSize);
                    textView.setCompoundDrawables(null, bgDrawable, null, null);
                }
            }


        } else {
            // 替代图标如果存在，显示该图标
            replacedItemColorStateList = adapter.getItemReplaceColorStateList(itemData.itemId);
            // 颜色列表存在，则使用该颜色列表
            if (replacedItemColorStateList != null) {
                textView.setTextColor(replacedItemColorStateList);
            }

            if (itemDrawableSize <= 0) {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, replacedItemIconDrawble, null, null);
                // 原始尺寸的替代图标不再设置默认文字颜色
                return;
            } else {
                replacedItemIconDrawble.setBounds(0, 0, itemDrawableSize, itemDrawableSize);
                textView.setCompoundDrawables(null, replacedItemIconDrawble, null, null);
            }
        }

        // Every path reaches this line except a replacement drawable shown at intrinsic size,
        // which returns early. The text color comes from the item's colorResId.
        textView.setTextColor(AppCompatResources.getColorStateList(context, textAndDrawableColorResId));
    }

    @Override
    protected View onCreateView(@NonNull ViewGroup parent, int itemType) {
        // 对于底部的Toolbar来说，所有的子项都是使用TextView.
        int resId;
        // The view type selects the checkbox, radio-button or plain text layout. All three are
        // cast to TextView, so the root of each layout must be a TextView or a subclass of it.
        if (itemType == ITEM_TYPE_CHECKABLE) {
            resId = R.layout.yozo_ui_bottom_toolbar_item_layout_checkbox;
        } else if (itemType == ITEM_TYPE_CHECKABLE_RADIO) {
            resId = R.layout.yozo_ui_bottom_toolbar_item_layout_radiobutton;
        } else {
            resId = R.layout.yozo_ui_bottom_toolbar_item_layout_textview;
        }

        TextView view = (TextView) LayoutInflater.from(parent.getContext()).
                inflate(resId, parent, false);
        // On API 26 (O) and later, the label gets a system typeface of weight 60 from FontHelper;
        // older versions keep the layout's font.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.setTypeface(FontHelper.getSystemTypeface(view.getContext(), 60, 0, false,
                    false));
        }

        // The padding is overridden only with a non-negative value set through setItemPaddingTop;
        // otherwise the inflated layout's padding is kept.
        if (itemPaddingTop >= 0) {
            view.setPadding(view.getPaddingLeft(), itemPaddingTop, view.getPaddingRight(), view.getPaddingBottom());
        }

        if (itemDrawablePadding >= 0) {
            view.setCompoundDrawablePadding(itemDrawablePadding);
        }

        if (itemTextSizeSP > 0) {
            // The text size is applied through the callback rather than set directly, which is why
            // setCallback only accepts BottomToolbar.Callback.
            castCallback().changeTextSize(view, itemTextSizeSP);
        }

        // 消除选中时的背景
        view.setBackgroundResource(android.R.color.transparent);

        // 添加类似Ripple的透明度反馈动画。
        TouchFeedback.attachAlphaFeedbackWithLimit(getContext(), view, this);

        return view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // 触点位于第一个子项上方时不处理事件
        View childView = getChildAt(0);
        // A touch above the first child's top edge is reported as unhandled; for example, y=4 when
        // the child starts at y=12 is not consumed.
        if (childView != null && event.getY() < childView.getTop()) {
            return false;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void prepNotifyDataSetChanged() {
        // This keeps one column per item after the item count changes. The cast holds because
        // createLayoutManager always returns a GridLayoutManager.
        super.prepNotifyDataSetChanged();
        ((GridLayoutManager) this.layoutManager).setSpanCount(this.adapter.getItemCount());
    }

    @Override
    public void setCallback(AbstractToolbar.Callback callback) {
        // 只接受BottomToolbar.Callback类型的回调
        if (callback instanceof BottomToolbar.Callback) {
            // Rejecting every other type here is what allows castCallback to cast without a check.
            super.setCallback(callback);
        } else {
            throw new IllegalArgumentException("请提供类型为BottomToolbar.Callback的参数。");
        }
    }

    public void setItemDrawablePadding(int itemDrawablePadding) {
        this.itemDrawablePadding = itemDrawablePadding;
        // A negative value only records the reset; children that already exist keep their current
        // drawable padding.
        if (this.itemDrawablePadding >= 0) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                TextView view = (TextView) getChildAt(i);
                view.setCompoundDrawablePadding(this.itemDrawablePadding);
            }
        }
    }

    /**
     * 直接设置图标的大小，不用经由修改xml的方式来设置了。
     *
     * @param px 设置大小。
     */
    public void setItemDrawableSize(int px) {
        // The icon size is applied only during binding, so a change schedules a rebind of every
        // item instead of touching children directly. Setting the same size again does nothing.
        if (this.itemDrawableSize != px) {
            this.itemDrawableSize = px;
            postNotifyDataSetChanged();
        }
    }

    /**
     * 对于底部工具栏来说就是图标的顶部
     */
    public void setItemPaddingTop(int itemPaddingTop) {
        this.itemPaddingTop = itemPaddingTop;
        // As with drawable padding, a negative value only stores the reset and leaves the padding
        // of existing children unchanged.
        if (this.itemPaddingTop >= 0) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                view.setPadding(view.getPaddingLeft(), itemPaddingTop, view.getPaddingRight(), view.getPaddingBottom());
            }
        }
    }

    /**
     * 单位是SP
     */
    public void setItemTextSizeSP(float size) {
        this.itemTextSizeSP = size;
        // Unlike the other setters, this one passes every value, including 0 or a negative, to the
        // callback for existing children. onCreateView uses only values greater than 0.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            TextView view = (TextView) getChildAt(i);
            castCallback().changeTextSize(view, itemTextSizeSP);
        }
    }

    /**
     * setCallback requires this callback type. changeTextSize receives each item view together
     * with the size in SP.
     */
    public interface Callback extends AbstractToolbar.Callback {
        /**
         * @param size SP
         */
        void changeTextSize(TextView view, float size);
    }
}
