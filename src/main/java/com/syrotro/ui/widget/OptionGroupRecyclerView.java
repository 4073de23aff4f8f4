/*
 * A RecyclerView that builds its own adapter and layout manager from XML attributes. viewType
 * picks a line, list or grid layout, itemStyle picks the adapter class that renders items, and a
 * data resource or a GetDataCallback supplies the items. The first setData call creates the
 * adapter before the layout manager, because the line layout takes its span count from the
 * adapter's item count. Later calls reuse both objects and only reload the data. Most state
 * queries and updates are forwarded to the adapter and do nothing until setData has run. A private
 * decoration draws dividers under rows for the vertical divider style.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.vivo.office.R;

public class OptionGroupRecyclerView extends RecyclerView {

    /**
     * Values of the viewType attribute: LINE puts every item in one row that never scrolls
     * vertically, LIST makes a vertical list, and GRID makes a grid of columnCount columns.
     */
    public static final int VIEW_TYPE_LINE = 0;
    public static final int VIEW_TYPE_LIST = 1;
    public static final int VIEW_TYPE_GRID = 2;
    /**
     * Values of the dividerStyle attribute read in init.
     */
    private static final int DIVIDER_NONE = 0;
    private static final int DIVIDER_HORIZONTAL = 1;
    private static final int DIVIDER_VERTICAL = 2;
    private static final int NO_RES = 0;
    /**
     * Values of the itemStyle attribute; createAdapter has a case for every one of them.
     */
    private static final int ITEM_STYLE_ICON = 0;
    private static final int ITEM_STYLE_ICON_CUSTOM = 1;
    private static final int ITEM_STYLE_ICON_TEXT_MARK = 2;
    private static final int ITEM_STYLE_CIRCLE_SOLID_COLOR = 3;
    private static final int ITEM_STYLE_CIRCLE_STROKE_COLOR = 4;
    private static final int ITEM_STYLE_SQUARE_SOLID_COLOR = 5;
    private static final int ITEM_STYLE_SQUARE_STROKE_COLOR = 6;
    private static final int ITEM_STYLE_ICON_TEXT_BUTTON = 7;
    private static final int ITEM_STYLE_ICON_TEXT = 8;
    private static final int ITEM_STYLE_CHECK_TEXT_BUTTON = 9;
    private static final int ITEM_STYLE_CHECK_TEXT = 10;
    private static final int ITEM_STYLE_BITMAP = 11;
    private static final int ITEM_STYLE_ICON_TEXT_TEXT = 12;
    private static final int ITEM_STYLE_LARGE_ICON = 13;
    private static final int ITEM_STYLE_FONT_NAME = 14;
    private static final int ITEM_STYLE_PARA_STYLE = 15;
    private static final int ITEM_STYLE_CHANGE_BACKGROUND = 16;
    private static final int ITEM_STYLE_VIVO_FONT_LIST = 17;
    private static final int ITEM_STYLE_LARGE_ICON_OLD = 18;
    /**
     * The grid layout manager reads this on every scroll check, so setCanScrollVertically takes
     * effect even after the manager exists.
     */
    private boolean canScrollVertically = true;
    private int viewType;
    private int columnCount;
    private int itemStyle;
    /**
     * Package-visible with no getter, so classes in this package read it directly; it is set
     * through setCallback.
     */
    Callback callback;
    private OptionGroupAdapterAbstract adapter;
    private LayoutManager layoutManager;

    public OptionGroupRecyclerView(Context context) {
        this(context, null);
    }

    public OptionGroupRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionGroupRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    protected void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        setItemViewCacheSize(-1);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.option_group_recycler_view);
        int indexCount = typedArray.getIndexCount();
        // Defaults used when an attribute is absent: line layout, icon style, no divider, no
        // column count and no data.
        int dataRes = NO_RES;
        int columnCount = 0;
        int itemStyle = 0;
        int dividerStyle = DIVIDER_NONE;
        int viewType = VIEW_TYPE_LINE;
        for (int index = 0; index < indexCount; index++) {
            int attrsIndex = typedArray.getIndex(index);
            // attributes: 4 view type, 0 column count, 2 data resource, 3 item style, 1 divider style
            if (attrsIndex == 4) {
                viewType = typedArray.getInteger(attrsIndex, viewType);
            } else if (attrsIndex == 0) {
                columnCount = typedArray.getInteger(attrsIndex, columnCount);
            } else if (attrsIndex == 2) {
                dataRes = typedArray.getResourceId(attrsIndex, dataRes);
            } else if (attrsIndex == 3) {
                itemStyle = typedArray.getInteger(attrsIndex, itemStyle);
            } else if (attrsIndex == 1) {
                dividerStyle = typedArray.getInteger(attrsIndex, dividerStyle);
            }
        }
        typedArray.recycle();
        // These are stored before setData runs below, because createAdapter and
        // createLayoutManager read these fields.
        this.viewType = viewType;
        this.columnCount = columnCount;
        this.itemStyle = itemStyle;
        // The vertical divider style installs the decoration. It is added before any data, so the
        // first layout already reserves divider space.
        if (dividerStyle == DIVIDER_VERTICAL) {
            addItemDecoration(new VerticalDividerItemDecoration(context));
        }
        // Loading data here is optional; without a data attribute the view stays empty until
        // setData is called from code.
        if (dataRes > NO_RES) {
            setData(dataRes);
        }
    }

    /**
     * Returns null before setData; after that, the adapter decides what a position holds.
     */
    public Object getItemData(int position) {
        if (adapter != null) {
            return adapter.getItemData(position);
        }
        return null;
    }

    public int getGroupCheckedItem(int groupCode) {
        if (adapter != null) {
            return adapter.getGroupCheckedItem(groupCode);
        }
        // Returns 0 when setData has not been called yet.
        return 0;
    }

    public void setGroupCheckedItem(int groupCode, int checkedItemCode) {
        if (adapter != null) {
            adapter.setGroupCheckedItem(groupCode, checkedItemCode);
        }
    }

    public void setItemChecked(int itemViewType, boolean itemChecked) {
        if (adapter != null) {
            adapter.setItemChecked(itemViewType, itemChecked);
        }
    }

    public void setItemEnabled(int itemViewCode, boolean itemEnabled) {
        if (adapter != null) {
            adapter.setItemEnabled(itemViewCode, itemEnabled);
        }
    }

    public void setItemStateProvider(OptionGroupAdapterAbstract.ItemStateProvider itemStateProvider) {
        // Unlike the other forwarding methods, this one fails fast. It throws
        // IllegalStateException, whose message says to call setData first, when no adapter exists
        // yet.
        if (adapter == null) {
            throw new IllegalStateException("请先调用setData方法，再调用此方法。");
        }
        adapter.setItemStateProvider(itemStateProvider);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void refresh() {
        if (adapter != null) {
            // Does nothing before setData.
            adapter.postNotifyDataSetChanged();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Items are refreshed only when the enabled state really changes, so repeating the same
        // value does not trigger a refresh.
        boolean oriEnabled = isEnabled();
        super.setEnabled(enabled);
        if (oriEnabled != isEnabled()) {
            refresh();
        }
    }

    public void setData(int resId) {
        if (adapter == null) {
            // First call: the adapter receives its data before createLayoutManager runs, because
            // the line layout reads adapter.getItemCount() for its span count. The layout manager
            // is then attached before the adapter.
            adapter = createAdapter();
            adapter.setData(resId);
            layoutManager = createLayoutManager(getContext());
            setLayoutManager(layoutManager);
            setAdapter(adapter);
        } else {
            // Later calls keep the existing adapter and layout manager, so the itemStyle and
            // viewType read at construction stay in force. For the line layout, the span count is
            // reset to the new item count; for example, 5 items give 5 columns in one row.
            adapter.setData(resId);
            if (viewType == VIEW_TYPE_LINE && layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanCount(adapter.getItemCount());
            }
            adapter.postNotifyDataSetChanged();
        }
    }

    public void setData(OptionGroupAdapterAbstract.GetDataCallback getDataCallback) {
        // Same flow as setData(int), with the items supplied by a callback instead of a resource.
        if (adapter == null) {
            adapter = createAdapter();
            adapter.setData(getDataCallback);
            layoutManager = createLayoutManager(getContext());
            setLayoutManager(layoutManager);
            setAdapter(adapter);
        } else {
            adapter.setData(getDataCallback);
            if (viewType == VIEW_TYPE_LINE && layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanCount(adapter.getItemCount());
            }
            adapter.postNotifyDataSetChanged();
        }
    }

    /**
     * Only the grid layout reads this flag. The list layout scrolls normally, and the line layout
     * never scrolls vertically.
     */
    public void setCanScrollVertically(boolean canScrollVertically) {
        this.canScrollVertically = canScrollVertically;
    }

    private LayoutManager createLayoutManager(Context context) {
        LayoutManager layoutManager = null;
        switch (viewType){
            case VIEW_TYPE_LIST:
                layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
                break;
            case VIEW_TYPE_GRID:
                // A grid needs at least one column, so a missing or non-positive columnCount
                // attribute throws here on the first setData.
                if (columnCount <= 0) {
                    throw new IllegalArgumentException("attr value error, columnCount:" + columnCount);
                }
                layoutManager = new GridLayoutManager(context, columnCount) {
                    @Override
                    public boolean canScrollVertically() {
                        return canScrollVertically && super.canScrollVertically();
                    }
                };
                break;
            case VIEW_TYPE_LINE:
                // One span per item puts every item in a single row, so vertical scrolling is
                // switched off.
                int spanCount = adapter.getItemCount();
                layoutManager = new GridLayoutManager(context, spanCount) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                break;
            default:
                // Any viewType other than 0, 1 or 2 throws.
                throw new IllegalArgumentException("unknown attr value, viewType:" + viewType);
        }
        return layoutManager;
    }

    private OptionGroupAdapterAbstract createAdapter() {
        OptionGroupAdapterAbstract adapter = null;
        switch (itemStyle) {
            case ITEM_STYLE_ICON:
                adapter = new OptionGroupAdapterIcon(this);
                break;
            case ITEM_STYLE_CIRCLE_SOLID_COLOR:
                // The four color styles share one adapter class. They differ only in shape (circle
                // or square) and fill (solid or stroke), set right after creation.
                adapter = new OptionGroupAdapterColor(this);
                ((OptionGroupAdapterColor) adapter).setCircle();
                ((OptionGroupAdapterColor) adapter).setSolid();
                break;
            case ITEM_STYLE_CIRCLE_STROKE_COLOR:
                adapter = new OptionGroupAdapterColor(this);
                ((OptionGroupAdapterColor) adapter).setCircle();
                ((OptionGroupAdapterColor) adapter).setStroke();
                break;
            case ITEM_STYLE_SQUARE_SOLID_COLOR:
                adapter = new OptionGroupAdapterColor(this);
                ((OptionGroupAdapterColor) adapter).setSquare();
                ((OptionGroupAdapterColor) adapter).setSolid();
                break;
            case ITEM_STYLE_SQUARE_STROKE_COLOR:
                adapter = new OptionGroupAdapterColor(this);
                ((OptionGroupAdapterColor) adapter).setSquare();
                ((OptionGroupAdapterColor) adapter).setStroke();
                break;
            case ITEM_STYLE_ICON_TEXT_MARK:
                adapter = new OptionGroupAdapterIconTextMark(this);
                break;
            case ITEM_STYLE_ICON_CUSTOM:
                adapter = new OptionGroupAdapterIconCustom(this);
                break;
            case ITEM_STYLE_ICON_TEXT_BUTTON:
                adapter = new OptionGroupAdapterIconTextButton(this);
                break;
            case ITEM_STYLE_ICON_TEXT:
                adapter = new OptionGroupAdapterIconText(this);
                break;
            case ITEM_STYLE_CHECK_TEXT_BUTTON:
                // Both check-text styles use one adapter class: the button style shows an arrow
                // and the plain style hides it.
                adapter = new OptionGroupAdapterCheckTextButton(this);
                ((OptionGroupAdapterCheckTextButton) adapter).hasArrow();
                break;
            case ITEM_STYLE_CHECK_TEXT:
                adapter = new OptionGroupAdapterCheckTextButton(this);
                ((OptionGroupAdapterCheckTextButton) adapter).noArrow();
                break;
            case ITEM_STYLE_BITMAP:
                adapter = new OptionGroupAdapterBitmap(this);
                break;
            case ITEM_STYLE_ICON_TEXT_TEXT:
                adapter = new OptionGroupAdapterIconTextText(this);
                break;
            case ITEM_STYLE_LARGE_ICON:
                adapter = new OptionGroupAdapterLargeIcon(this);
                break;
            case ITEM_STYLE_FONT_NAME:
                adapter = new OptionGroupAdapterFontName(this);
                break;
            case ITEM_STYLE_PARA_STYLE:
                adapter = new OptionGroupAdapterParaStyle(this);
                break;
            case ITEM_STYLE_VIVO_FONT_LIST:
                adapter = new OptionGroupAdapterFontNameVivo(this);
                break;
            case ITEM_STYLE_LARGE_ICON_OLD:
                adapter = new OptionGroupAdapterLargeIconOld(this);
                break;
            case ITEM_STYLE_CHANGE_BACKGROUND:
                adapter = new OptionGroupAdapterChangeBackground(this);
                break;
            default:
                // An unknown itemStyle throws, so an unsupported attribute value fails on the
                // first setData.
                throw new IllegalArgumentException("unknown attr value, itemStyle:" + itemStyle);
        }
        return adapter;
    }

    /**
     * Receives item check changes, group selection changes and item clicks; it is registered with
     * setCallback.
     */
    public interface Callback {

        void onItemCheckedChanged(OptionGroupRecyclerView adapterView, int viewCode, boolean isChecked);

        void onGroupCheckedChanged(OptionGroupRecyclerView adapterView, int groupCode, int viewCode);

        void onItemClicked(OptionGroupRecyclerView adapterView, int itemViewCode);
    }

    /**
     * Draws the divider drawable as a strip along the bottom edge of each item that needs one,
     * spanning the width of the list.
     */
    private class VerticalDividerItemDecoration extends RecyclerView.ItemDecoration {

        private final Rect mBounds = new Rect();
        private Drawable mDivider;
        private int horPadding;

        VerticalDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.yozo_ui_option_group_recycler_view_divider);
            // With zero padding, the strip spans the parent's padded width when clipping to
            // padding, and the full width otherwise.
            horPadding = 0;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            // Reserves space below the item equal to the divider's intrinsic height, so the strip
            // drawn in onDraw sits in that gap; items without a divider get no offset.
            if (needDivider(view)) {
                if (mDivider == null) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
                }
            } else {
                outRect.setEmpty();
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, State state) {
            // Nothing is drawn before a layout manager is attached, that is, before setData.
            if (parent.getLayoutManager() == null) {
                return;
            }
            c.save();
            final int left;
            final int right;
            // When the list clips to padding, the canvas is clipped to the padded area so that
            // dividers do not paint over the padding.
            if (parent.getClipToPadding()) {
                left = Math.max(horPadding, parent.getPaddingLeft());
                right = parent.getWidth() - Math.max(horPadding, parent.getPaddingRight());
                c.clipRect(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
            } else {
                left = horPadding;
                right = parent.getWidth() - horPadding;
            }
            final int childCount = parent.getChildCount();
            View child;
            for (int i = 0; i < childCount; i++) {
                child = parent.getChildAt(i);
                if (needDivider(child)) {
                    parent.getDecoratedBoundsWithMargins(child, mBounds);
                    // Adding translationY keeps the divider with its item while the item is
                    // animated. The strip ends at the decorated bottom, inside the space reserved
                    // in getItemOffsets.
                    final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
                    final int top = bottom - mDivider.getIntrinsicHeight();
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
            }
            // Restores the canvas saved above so the clip does not affect later drawing.
            c.restore();
        }

        /**
         * List items always get a divider and line items never do. Grid items get one unless they
         * are in the last row.
         */
        private boolean needDivider(View child) {
            if (viewType == VIEW_TYPE_LIST) {
                return true;
            } else if (viewType == VIEW_TYPE_LINE) {
                return false;
            } else if (viewType == VIEW_TYPE_GRID) {
                int rowIndex, rowCount;
                // Example: 7 items in 3 columns give rowCount (7-1)/3 = 2. Position 6 falls in row
                // 6/3 = 2, the last row, so it gets no divider, while positions 0 to 5 do.
                rowCount = (adapter.getItemCount() - 1) / columnCount;
                rowIndex = ((LayoutParams) child.getLayoutParams()).getViewLayoutPosition() / columnCount;
                if (rowIndex == rowCount) {
                    return false;
                }
            }
            // Any other viewType falls through to true.
            return true;
        }
    }
}
