/*
 * A ListPopupWindow that lists strings, sizes itself to its widest row and adds its own
 * background, animation, selector, shadow color and rounded corners. setItems creates or refreshes
 * the inner adapter, measures every row through measureContentWidth and measureView, and stores
 * that width in popupWidth. applyOffsetForAnchor reads popupWidth, so setItems should run before
 * it. show() styles the list's container only after the base class has built it, and only on API
 * 28 and later.
 */
package app.res.drawable;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

public class VigourListPopupWindow extends ListPopupWindow {
    private Context context;

    /**
     * Sentinel -1 means getView leaves each row's text color as its layout defines it.
     */
    private int textColor = -1;
    private PopupAdapter adapter;
    /**
     * Widest measured row from the latest setItems call; stays 0 until then, which would make the
     * left-to-right offset in applyOffsetForAnchor equal the plain anchor fraction.
     */
    private int popupWidth;

    public VigourListPopupWindow(Context context) {
        this(context, null);
    }

    public VigourListPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(),DrawableResources.vigour_popup_background, null));
    }

    private boolean isRtl(Context context) {
        if (context == null) {
            return false;
        }
        Configuration config = context.getResources().getConfiguration();
        return config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Measures every row at its natural size and returns the largest width, or 0 for an empty
     * adapter. One view is reused while consecutive rows share a view type and dropped when the
     * type changes, so getView never receives a view built from another layout. The FrameLayout
     * exists only as a parent to pass to getView.
     */
    private int measureContentWidth(PopupAdapter adapter) {
        int maxWidth = 0;
        int viewType = 0;
        View itemView = null;

        int adapterCnt = adapter.getCount();
        ViewGroup measuredParent = null;

        for(int position = 0; position< adapterCnt; position++) {
            int type = adapter.getItemViewType(position);
            if(type != viewType) {
                viewType = type;
                itemView = null;
            }
            if(measuredParent == null){
                measuredParent = new FrameLayout(context);
            }
            itemView = adapter.getView(position, itemView, measuredParent);
            int[] size = measureView(itemView);
            int width = size[0];
            if(width > maxWidth){
                maxWidth = width;
            }
        }
        return maxWidth;
    }

    /**
     * Rows inflated without a root carry no layout params, so WRAP_CONTENT params are set before
     * measuring. UNSPECIFIED specs let the view report its unconstrained size.
     */
    private int[] measureView(View view) {
        int[] size = new int[2];
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if(layoutParams == null){
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        view.setLayoutParams(layoutParams);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        size[0] = view.getMeasuredWidth();
        size[1] = view.getMeasuredHeight();
        return size;
    }

    /**
     * The outline is computed from the view's current size each time it is queried, so it follows
     * later resizes. Below API 28 the view is left unchanged.
     */
    private void applyRoundedOutline(final View view, final float radius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            view.setClipToOutline(true);
        }
    }

    /**
     * Ordinal 0 picks a downward animation and 1 an upward one, using the right-side variant under
     * RTL and the left-side one otherwise. Any other ordinal keeps the current style. On API 23 no
     * style is applied at all, but the popup is made modal in every case.
     */
    public void applyAnimation(int ordinal) {
        boolean isRtl = isRtl(context);
        int animationStyle;
        switch (ordinal) {
            case 0:
                animationStyle = isRtl ? R.style.Vigour_PopupWindow_Animation_DOWN_RIGHT : R.style.Vigour_PopupWindow_Animation_DOWN_LEFT;
                break;
            case 1:
                animationStyle = isRtl ? R.style.Vigour_PopupWindow_Animation_UP_RIGHT : R.style.Vigour_PopupWindow_Animation_UP_LEFT;
                break;
            default:
                animationStyle = getAnimationStyle();
        }
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            setAnimationStyle(animationStyle);
        }
        setModal(true);
    }

    /**
     * Integer division truncates before doubling: an anchor 100 px wide gives 100 / 3 * 2 = 66. In
     * left-to-right layouts with popupWidth 200 the offset is 66 - 200 = -134, so the popup's
     * right edge sits 66 px into the anchor. Under RTL the offset is simply 66.
     */
    public void applyOffsetForAnchor(View anchor) {
        int anchorLength = measureView(anchor)[0];
        boolean isRtl = isRtl(context);
        /* the popup is offset by two thirds of the anchor's width */
        int popWidth = anchorLength / 3 * 2;
        if (isRtl) {
            setHorizontalOffset(popWidth);
        } else {
            setHorizontalOffset(popWidth - popupWidth);
        }
        setVerticalOffset(0);
    }

    /**
     * The first call creates and attaches the adapter; later calls swap its array and notify the
     * list. Either way the width is measured again.
     */
    public void setItems(String[] items) {
        if (adapter == null) {
            setAdapter(adapter = new PopupAdapter(items));
        } else {
            adapter.setItems(items);
        }
        popupWidth = measureContentWidth(adapter);
        setWidth(popupWidth);
    }

    @Override
    public void show() {
        // The list view and its parent only exist after the base show(), hence the null checks
        // that follow.
        super.show();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && getListView() != null && getListView().getParent() != null) {
            float cornerRadius = context.getResources().getDimension(R.dimen.vigour_list_menu_list_radius);
            int shaowColor = context.getResources().getColor(R.color.vigour_list_popup_shadow_color);
            getListView().setSelector(ResourcesCompat.getDrawable(context.getResources(),
                    DrawableResources.vigour_list_selector, null));
            View parentView = (View) getListView().getParent();
            parentView.setOutlineSpotShadowColor(shaowColor);
            applyRoundedOutline(parentView, cornerRadius);
        }
    }

    class ViewHolder{
        TextView label;
    }

    class PopupAdapter extends BaseAdapter {
        private String[] items;
        private final LayoutInflater inflater;

        public void setItems(String[] items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public PopupAdapter(String[] items){
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions yield an empty string rather than an exception.
            if(position >= 0 && position < items.length){
                return items[position];
            }
            return "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Four types match the values getItemViewType can return.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            // A single row gets type 3 (padding top and bottom). Otherwise the first row is 0, the
            // last is 2 and the rest are 1, so three items map to 0, 1, 2.
            if(position == 0) {
                if(getCount() == 1){
                    return 3;
                }
                return 0;
            } else if(position == getCount() - 1){
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row's layout is chosen by view type, which sets the extra padding at the
            // list's ends. A recycled row already holds its ViewHolder in its tag.
            if(convertView ==null){
                int viewType = getItemViewType(position);
                switch (viewType){
                    case 0:
                        convertView = inflater.inflate(R.layout.vigour_list_popupwindow_item_top_padding, null);
                        break;
                    case 2:
                        convertView = inflater.inflate(R.layout.vigour_list_popupwindow_item_bottom_padding, null);
                        break;
                    case 3:
                        convertView = inflater.inflate(R.layout.vigour_list_popupwindow_item_top_bottom_padding, null);
                        break;
                    default:
                        convertView = inflater.inflate(R.layout.vigour_list_popupwindow_item_no_padding, null);
                }
                holder =new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.list_popup_item);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.label.setText(items[position]);
            if (textColor != -1) {
                holder.label.setTextColor(textColor);
            }
            return convertView;
        }
    }
}
