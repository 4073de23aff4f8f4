/*
 * Builds color swatch buttons for a grouped option list. Each entry of a color array resource
 * becomes an item whose resId holds the color itself, and each bound row gets a state-list
 * drawable painted in that color. The constructor fixes the shape at rectangle, and the sizes,
 * border widths and corner radius come from dimension resources read once when the class loads.
 * Binding mutes the adapter's listener while it restores the checked state from groupCheckedInfo,
 * so restoring a selection is not reported as a user change.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import com.syrotro.ui.device.TouchFeedback;

import com.syrotro.vivo.pdf.R;

import emo.main.OfficeBaseApplication;
import emo.main.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 以`色块点`形式显示颜色（例如背景颜色）的适配器
 */
class OptionGroupAdapterColor extends OptionGroupAdapterIcon {

    /*
     * 以下定义的所有尺寸均为px
     */

    private static final int SHAPE_TYPE_CIRCLE = 0;
    /**
     * Shape codes read by createStateItemDrawable; any other value falls through the default label
     * to the circle case.
     */
    private static final int SHAPE_TYPE_SQUARE = 1;
    private static final int SHAPE_TYPE_RECTANGLE = 2;

    // 宽高均以圆（点）的直径计算
    private static final int ICON_SIZE_NORMAL;      // 正常尺寸
    private static final int ICON_SIZE_CHECKED;     // 选中时尺寸
    private static final int BORDER_SIZE_NORMAL;    // 边框正常尺寸
    /**
     * Stroke width of the checked ring; on API 23 and above the ring is a separate transparent
     * layer around a fill of the checked size.
     */
    private static final int BORDER_SIZE_CHECKED;   // 边框选中时尺寸
    private static final int CORNER_SIZE;           // 方形或者矩形时的圆角大小
    private static final int BORDER_COLOR;

    /**
     * Width and height pairs used only by the rectangle shape, so its swatch need not be square.
     */
    private static final int ICON_WIDTH_NORMAL;
    private static final int ICON_HEIGHT_NORMAL;
    private static final int ICON_WIDTH_CHECKED;
    private static final int ICON_HEIGHT_CHECKED;

    static {
        // Runs once when the class is first loaded, so the application instance must already
        // exist, and later configuration changes do not update these pixel sizes.
        Resources res = OfficeBaseApplication.getInstance().getResources();
        ICON_SIZE_NORMAL = res.getDimensionPixelSize(R.dimen.yozo_ui_color_group_item_size_normal);
        ICON_SIZE_CHECKED = res.getDimensionPixelSize(R.dimen.yozo_ui_color_group_item_size_checked);
        BORDER_SIZE_NORMAL = res.getDimensionPixelSize(R.dimen.yozo_ui_color_group_item_border_size_normal);
        BORDER_SIZE_CHECKED = res.getDimensionPixelSize(R.dimen.yozo_ui_color_group_item_border_size_checked);
        CORNER_SIZE = res.getDimensionPixelSize(com.syrotro.appres.R.dimen.yozo_ui_group_item_background_corner);
        // Literal ARGB value, fully opaque because the top byte is FF; unlike the sizes it is not
        // read from resources.
        BORDER_COLOR = 0xFFBDBDBD;

        ICON_WIDTH_NORMAL = res.getDimensionPixelSize(R.dimen.yozo_ui_color_group_item_width_normal);
        ICON_HEIGHT_NORMAL = res.getDimensionPixelSize(R.dimen.yozo_ui_color_group_item_height_normal);
        ICON_WIDTH_CHECKED = res.getDimensionPixelSize(R.dimen.yozo_ui_color_group_item_width_checked);
        ICON_HEIGHT_CHECKED = res.getDimensionPixelSize(R.dimen.yozo_ui_color_group_item_height_checked);
    }

    /**
     * Shape code handed to createStateItemDrawable for every row this adapter binds.
     */
    private int shapeType;

    OptionGroupAdapterColor(OptionGroupRecyclerView recyclerView) {
        super(recyclerView);
        // Every adapter starts with rectangular swatches.
        shapeType = SHAPE_TYPE_RECTANGLE;
    }

    /**
     * 根据颜色和形状生成对应的Drawable
     *
     * @param pressColor 颜色
     * @param shapeType 形状
     * @return Drawable
     */
    private static Drawable createStateItemDrawable(int pressColor, int shapeType) {
        // The normal state is a filled shape with a thin border at normal size, and the checked
        // state adds a thicker border.
        Drawable stateDrawable, checkedDrawable, normalDrawable;
        int shape;
        int cornerRadius;
        int normalWidth, normalHeight, checkedWidth, checkedHeight;
        // For example, a rectangle uses ICON_WIDTH_NORMAL by ICON_HEIGHT_NORMAL with CORNER_SIZE
        // corners, while a circle uses ICON_SIZE_NORMAL both ways as an oval, where the zero
        // corner radius has no effect.
        switch (shapeType) {
            default:
            case SHAPE_TYPE_CIRCLE:
                shape = GradientDrawable.OVAL;
                cornerRadius = 0;
                normalWidth = normalHeight = ICON_SIZE_NORMAL;
                checkedWidth = checkedHeight = ICON_SIZE_CHECKED;
                break;
            // 正方形
            case SHAPE_TYPE_SQUARE:
                shape = GradientDrawable.RECTANGLE;
                cornerRadius = CORNER_SIZE;
                normalWidth = normalHeight = ICON_SIZE_NORMAL;
                checkedWidth = checkedHeight = ICON_SIZE_CHECKED;
                break;
            // 矩形
            case SHAPE_TYPE_RECTANGLE:
                shape = GradientDrawable.RECTANGLE;
                cornerRadius = CORNER_SIZE;
                normalWidth = ICON_WIDTH_NORMAL;
                normalHeight = ICON_HEIGHT_NORMAL;
                checkedWidth = ICON_WIDTH_CHECKED;
                checkedHeight = ICON_HEIGHT_CHECKED;
                break;
        }

        normalDrawable = new GradientDrawable();
        ((GradientDrawable) normalDrawable).setShape(shape);
        ((GradientDrawable) normalDrawable).setCornerRadius(cornerRadius);
        ((GradientDrawable) normalDrawable).setColor(pressColor);
        ((GradientDrawable) normalDrawable).setStroke(BORDER_SIZE_NORMAL, BORDER_COLOR);
        ((GradientDrawable) normalDrawable).setSize(normalWidth, normalHeight);
        // setLayerGravity exists only from API 23, so the layered checked look needs that level;
        // older devices get a single shape whose only change is the thicker stroke.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Transparent-filled ring at normal size, so that with both layers centered the ring
            // outlines the slot and the checked-size fill sits inside it.
            Drawable strokeDrawable = new GradientDrawable();
            ((GradientDrawable) strokeDrawable).setShape(shape);
            ((GradientDrawable) strokeDrawable).setCornerRadius(cornerRadius);
            ((GradientDrawable) strokeDrawable).setColor(Color.TRANSPARENT);
            ((GradientDrawable) strokeDrawable).setStroke(BORDER_SIZE_CHECKED, BORDER_COLOR);
            ((GradientDrawable) strokeDrawable).setSize(normalWidth, normalHeight);

            Drawable solidDrawable = new GradientDrawable();
            ((GradientDrawable) solidDrawable).setShape(shape);
            ((GradientDrawable) solidDrawable).setCornerRadius(cornerRadius);
            ((GradientDrawable) solidDrawable).setColor(pressColor);
            ((GradientDrawable) solidDrawable).setSize(checkedWidth,checkedHeight);

            // Layer 0 is the ring and layer 1 is the fill drawn on top; both are centered so that
            // layers of different sizes stay concentric.
            checkedDrawable = new LayerDrawable(new Drawable[]{strokeDrawable, solidDrawable});
            ((LayerDrawable) checkedDrawable).setLayerGravity(0, Gravity.CENTER);
            ((LayerDrawable) checkedDrawable).setLayerGravity(1, Gravity.CENTER);
        } else {
            checkedDrawable = new GradientDrawable();
            ((GradientDrawable) checkedDrawable).setShape(shape);
            ((GradientDrawable) checkedDrawable).setCornerRadius(cornerRadius);
            ((GradientDrawable) checkedDrawable).setColor(pressColor);
            ((GradientDrawable) checkedDrawable).setStroke(BORDER_SIZE_CHECKED, BORDER_COLOR);
            ((GradientDrawable) checkedDrawable).setSize(normalWidth,normalHeight);
        }

        // The checked entry must be added before the normal one, because a StateListDrawable shows
        // the first entry whose states match the view.
        stateDrawable = new StateListDrawable();
        ((StateListDrawable) stateDrawable).addState(STATE_CHECKED, checkedDrawable);
        ((StateListDrawable) stateDrawable).addState(STATE_NORMAL, normalDrawable);
        return stateDrawable;
    }

    /**
     * 根据数据源id和显示的图标形状加载数据
     *
     * @param resources 资源管理器实体类，用于获取资源文件
     * @param arrayId 数据源id
     * @param shapeType 形状
     * @return 生成的数据列表
     */
    private static List<ItemData> loadItemList(Resources resources, int arrayId, int shapeType) {
        // Returns an empty list when arrayId is zero or negative, so setData without a resource
        // shows nothing.
        List<ItemData> list = new ArrayList<>();
        if (arrayId > 0) {
            TypedArray ta = resources.obtainTypedArray(arrayId);
            int length = ta.length();
            for (int i = 0; i < length; i++) {
                ItemData itemInfo = new ItemData();
                // Ids are array positions starting at 0, which is how onBindViewHolder matches
                // them against the stored checked id.
                itemInfo.id = i;
                itemInfo.groupId = R.id.yozo_ui_wp_option_id_circle_color_group;
                // resId receives the color value itself, not a resource id; an entry that does not
                // resolve to a color gives -1, which is opaque white.
                itemInfo.resId = ta.getColor(i, -1);
                list.add(itemInfo);
            }
            // Hands the TypedArray back for reuse; this must come after the last getColor.
            ta.recycle();
        }
        return list;
    }

    @Override
    protected void setData(int array) {
        // Resources are taken from the item view, and the current shape code goes along with the
        // call.
        List<ItemData> itemDataList = loadItemList(optionGroupItemView.getResources(), array, shapeType);
        setData(itemDataList);
    }

    void setSolid(){}

    void setStroke(){}

    void setCircle() {}

    void setSquare() {}

    void setRectangle() {}

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // 先停止监听
        setListenerOn(false);
        ItemData itemData = getItem(position);
        View buttonView = viewHolder.buttonView;
        ((CompoundButton) buttonView).setButtonDrawable(createStateItemDrawable(itemData.resId, shapeType));
        ((CompoundButton) buttonView).setOnCheckedChangeListener(this);
        // When the group has no stored id the lookup gives -1, which no id loaded here matches
        // because they start at 0, so the button stays unchecked.
        int activeItemId = groupCheckedInfo.get(itemData.groupId, -1);
        ((CompoundButton) buttonView).setChecked(itemData.id == activeItemId);
        ((CompoundButton) buttonView).setTag(position);
        // 恢复监听
        setListenerOn(true);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(com.syrotro.vivo.office.R.layout.yozo_ui_option_group_item_color_layout, parent, false);
        View buttonView = view.findViewById(R.id.yozo_ui_option_item_view);
        Utils.setNightModeView(context, buttonView, 0);
        OptionGroupAdapterIcon.addTouchDelegate(view, buttonView);
        TouchFeedback.attachAlphaTouch(buttonView.getContext(),buttonView);
        // The found button becomes the holder's buttonView, which onBindViewHolder casts to
        // CompoundButton, so the layout's item view must be one.
        return new OptionGroupAdapterAbstract.ViewHolder(view, buttonView);
    }
}
