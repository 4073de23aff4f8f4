/*
 * Builds a horizontal menu bar whose items are shown by a RecyclerView held inside this
 * LinearLayout, with any items beyond a maximum count moved into a drop-down popup opened by an
 * extra "more" item. Callers add menus, then call init(), which sorts them by order, splits them
 * into the bar list and the popup list, pushes the bar list to the inner adapter, and creates or
 * refreshes the popup. Bar and popup clicks go through one selection routine that applies the
 * choice mode to every menu, then report to the listener. The menu type (float or immersive)
 * decides corner clipping, shadow, item layout, edge margins and a top divider line.
 */
package com.torviria.widget.vlinearmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.core.utils.VCollectionUtils;
import com.torviria.core.utils.VFontSizeLimitUtils;
import com.torviria.widget.drawable.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.popup.VDropDownListItem;
import com.torviria.widget.popup.VListPopupWindow;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 扩展菜单按钮
 *
 */
@SuppressLint("CustomViewStyleable")
public class VLinearMenuView extends LinearLayout {
    public static final int ICON_ONLY = 1;
    public static final int TITLE_BUTTOM = 2;
    public static final int TITLE_RIGHT = 3;
    public static final String NAVIGATION_GESTURE = "navigation_gesture_on";
    public static final int NAVIGATION_GESTURE_ON = 1;//手势导航
    public static final int NAVIGATION_GESTURE_OFF = 0;//导航栏开启
    public static final int MENU_SELECTED_CHOICE_MODE_NONE = 0;
    public static final int MENU_SELECTED_CHOICE_MODE_SINGLE = 1;
    public static final int MENU_SELECTED_CHOICE_MODE_MULTIPLE = 2;
    public static final int VLINEAR_MENU_TYPE_FLOAT = 0;//传统浮动类型
    public static final int VLINEAR_MENU_TYPE_IMMERSIVE = 1;//沉浸类型
    private static final String TAG = "VLinearMenuView";
    private static final int DEFAULT_MAX_FONTLEVEL = 4;
    /**
     * Bar capacity including the "more" item: with 5 and more than 5 menus, 4 real items plus the
     * "more" item are shown and the rest go to the popup.
     */
    private int maxItemCount = 5;//最大展示item个数，超出部分收纳进弹窗
    protected Context mContext = null;
    private OnItemClickListener listener;
    /**
     * Every added menu, in insertion order until init() sorts it by order; selection, enable and
     * the index-based update methods use this list.
     */
    private List<Menu> listMenu = new ArrayList<Menu>();
    /**
     * Items bound to the bar, filled by classifyListMenu(); when overflow exists it also holds the
     * generated "more" menu (menu type 1), which listMenu never holds.
     */
    private List<Menu> listBottomMenu = new ArrayList<Menu>();
    /**
     * Overflow menus shown in the popup; a popup click position indexes this list.
     */
    private List<Menu> listPopMenu = new ArrayList<Menu>();
    private int itemTypeMode = ICON_ONLY;
    private int icon_only_itemLayout = 0;
    private int title_bottom_itemLayout = 0;
    private int title_right_itemLayout = 0;

    private String moreContentDescription = null;
    private int mItemSpace = 0;
    private int mMaxFontLevel = DEFAULT_MAX_FONTLEVEL;
    /**
     * Set by init() when listMenu has more entries than maxItemCount; decides whether a "more"
     * item and a popup exist.
     */
    private boolean needPopShow = false;
    private int mMenuSelectedChoiceMode = MENU_SELECTED_CHOICE_MODE_NONE;


    private VListPopupWindow popupWindow;
    private boolean showPopItemIcon = true;//弹窗item是否显示icon
    private int popAnimationStyle = 0;
    private Drawable popupMenuBackground = null;

    private int mPaddingStart = 0;
    private int mPaddingEnd = 0;

    private int mCornerRadius = 0;
    private boolean mCornerFilletEnable = true;

    private ColorStateList menuItemIconTint;
    private ColorStateList menuItemTitleTint;
    private Drawable moreItemIcon;
    private int maxPopWidth;
    private int minPopWidth;
    private int popVerticalOffset;
    private int popHorizontalOffset;
    private int popItemTextAppearance;

    private boolean mImmersiveTypeShowDivider = true;//此属性目前仅仅是沉浸类型下生效
    private @VLinearMenuType
    int mLinearMenuType = VLINEAR_MENU_TYPE_FLOAT;
    private int mDividerDrawableResId;
    private Drawable mDivider;
    private int mDividerHeight;
    private RecyclerView mRecyclerView;
    private VLinearMenuAdapter mLinearMenuAdapter;


    public VLinearMenuView(Context context) {
        this(context, null);
    }

    /**
     * Attributes fall back first to the VLinearMenu_Widget style and then to the library
     * dimensions and layouts named in each call.
     */
    public VLinearMenuView(Context context, AttributeSet attrs) {
        super(context, attrs, 0, R.style.VLinearMenu_Widget);
        mContext = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VLinearMenuView, 0, R.style.VLinearMenu_Widget);

        //获取布局类型
        mLinearMenuType = a.getInt(R.styleable.VLinearMenuView_vLinearMenuType, VLINEAR_MENU_TYPE_FLOAT);
        icon_only_itemLayout = a.getResourceId(R.styleable.VLinearMenuView_icon_only_itemLayout, R.layout.torviria_vlinearmenu_icon_only_item_rom13_5);
        title_bottom_itemLayout = a.getResourceId(R.styleable.VLinearMenuView_title_buttom_itemLayout, R.layout.torviria_vlinearmenu_title_bottom_item_float_rom13_5);
        title_right_itemLayout = a.getResourceId(R.styleable.VLinearMenuView_title_right_itemLayout, R.layout.torviria_vlinearmenu_title_right_item_rom13_5);

        menuItemIconTint = a.getColorStateList(R.styleable.VLinearMenuView_menuItemIconTint);
        menuItemTitleTint = a.getColorStateList(R.styleable.VLinearMenuView_menuItemTitleTint);

        mItemSpace = (int) a.getDimension(R.styleable.VLinearMenuView_itemSpace, VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlinearmenu_item_space_rom13_5));
        mPaddingStart = (int) a.getDimension(R.styleable.VLinearMenuView_paddingStart, VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlinearmenu_item_first_padding_start_rom13_5));
        mPaddingEnd = (int) a.getDimension(R.styleable.VLinearMenuView_paddingEnd, VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlinearmenu_item_end_padding_end_rom13_5));
        moreItemIcon = a.getDrawable(R.styleable.VLinearMenuView_iconmore);
        maxPopWidth = (int) a.getDimension(R.styleable.VLinearMenuView_pop_maxPopWidth, VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlinearmenu_pop_item_maxWidth_rom13_5));
        minPopWidth = (int) a.getDimension(R.styleable.VLinearMenuView_pop_minPopWidth, VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlinearmenu_pop_item_minWidth_rom13_5));
        popVerticalOffset = (int) a.getDimension(R.styleable.VLinearMenuView_pop_verticalOffset, VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlinearmenu_pop_verticalOffset_rom13_5));
        popHorizontalOffset = (int) a.getDimension(R.styleable.VLinearMenuView_pop_horizontalOffset, VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlinearmenu_pop_horizontalOffset_rom13_5));
        popItemTextAppearance = a.getResourceId(R.styleable.VLinearMenuView_pop_itemTextAppearance, R.style.VLinearMenu_Pop_Title);
        popupMenuBackground = a.getDrawable(R.styleable.VLinearMenuView_pop_Background);

        //圆角属性以及系统开关开启时，优先级别高于自定义的圆角优先级
        mCornerFilletEnable = a.getBoolean(R.styleable.VLinearMenuView_filletEnable, true);
        // With fillet enabled, the radius comes from the system fillet level and the cornerRadius
        // attribute is ignored; the attribute is read only when filletEnable is false.
        if (mCornerFilletEnable) {
            int systemFilletLevelResId = VThemeIconUtils.getSystemFilletRadiusResIdByLevel(R.dimen.torviria_vlinearmenu_corner_radius_leve0_rom13_5, R.dimen.torviria_vlinearmenu_corner_radius_leve1_rom13_5, R.dimen.torviria_vlinearmenu_corner_radius_leve2_rom13_5, R.dimen.torviria_vlinearmenu_corner_radius_leve3_rom13_5);
            mCornerRadius = VResUtils.getDimensionPixelSize(mContext, systemFilletLevelResId);
        } else {
            mCornerRadius = (int) a.getDimension(R.styleable.VLinearMenuView_cornerRadius, VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlinearmenu_corner_radius_leve1_rom13_5));
        }

        boolean canSelect = a.getBoolean(R.styleable.VLinearMenuView_canSelect, false);
        // canSelect only supplies the default: an explicit menuChoiceMode attribute wins,
        // otherwise canSelect true means single choice and false means none.
        mMenuSelectedChoiceMode = a.getInt(R.styleable.VLinearMenuView_menuChoiceMode, canSelect ? MENU_SELECTED_CHOICE_MODE_SINGLE : MENU_SELECTED_CHOICE_MODE_NONE);
        mMaxFontLevel = a.getInteger(R.styleable.VLinearMenuView_maxFontLevel, DEFAULT_MAX_FONTLEVEL);

        //初始化其他相关属性（比如沉浸类型分割线颜色、高度等）
        mDividerDrawableResId = R.color.torviria_vlinearmenu_divider_color_rom13_5;
        mDivider = new ColorDrawable(VResUtils.getColor(mContext, mDividerDrawableResId));
        mDividerHeight = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlinearmenu_divider_height_rom13_5);

        a.recycle();

        setOrientation(HORIZONTAL);
        setBaselineAligned(false);

        // Must follow the attribute read above, because the shadow depends on mLinearMenuType.
        resetElevationShadow();

        // The container layout is attached to this view, so the RecyclerView looked up next
        // becomes a child of the bar and holds every menu item view.
        LayoutInflater.from(mContext).inflate(R.layout.torviria_vlinearmenu_container_recyclerview_rom13_5, this, true);
        mRecyclerView = findViewById(R.id.vlinearmenuview_recyclerview);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mLinearMenuAdapter = new VLinearMenuAdapter(mRecyclerView);
        mRecyclerView.setAdapter(mLinearMenuAdapter);

    }

    /**
     * 计算每个item最终的宽
     *
     * @param itemWidth       item内容宽
     * @param itemSpace       item间距
     * @param itemCount       item数量
     * @param totalWidth      item集合的总宽度
     * @param paddingStart    item集合的左内边距
     * @param paddingEnd      item集合的右内边距
     * @param linearMenuType  布局类型
     * @return item (最终测量的宽)
     */
    private static int cacluteItemWidth(int totalWidth, int itemWidth, int itemCount, int itemSpace, int paddingStart, int paddingEnd, int linearMenuType) {
        // Guard for an empty list, which would also make the division by itemCount below fail.
        if (itemCount <= 0) {
            return itemWidth;
        }
        // Leftover width after the items, the gaps between them and both paddings. Example: total
        // 1000, item 150, 4 items, space 20, paddings 30 and 30 gives 1000 - 600 - 60 - 60 = 280,
        // so each item becomes 150 + 70 = 220.
        int remain = totalWidth - itemWidth * itemCount - itemSpace * (itemCount - 1) - paddingStart - paddingEnd;
        if (linearMenuType == VLINEAR_MENU_TYPE_IMMERSIVE) {//沉浸类型计算时不扣除左右内边距
            // Immersive items get no edge margins in onBindViewHolder, so the paddings are given
            // back: the example above gives remain 340 and items of 150 + 85 = 235.
            remain = remain + paddingStart + paddingEnd;
        }
        // When the items do not fit, or the RecyclerView is not yet measured (width 0), the base
        // width is kept; integer division drops any remainder, so a few pixels may stay unused.
        if (remain <= 0) {
            return itemWidth;
        } else {
            return itemWidth + (remain / itemCount);
        }
    }

    private void classifyListMenu() {
        //第一步根据order大小排序
        Collections.sort(listMenu, new Comparator<Menu>() {

            @Override
            public int compare(Menu menu1, Menu menu2) {
                return menu1.getOrder() - menu2.getOrder();
            }
        });
        //第二步按展示在底部条or弹窗内 分类
        for (int i = 0; i < VCollectionUtils.size(listMenu); i++) {
            Menu menu = VCollectionUtils.getItem(listMenu, i);
            if (menu == null) {
                continue;
            }
            List<Menu> list;
            // Without overflow every menu stays in the bar, so at most maxItemCount items are
            // shown and no "more" item is created.
            if (!needPopShow) {
                list = listBottomMenu;
            } else if (i < maxItemCount - 1) {
                list = listBottomMenu;
            } else {
                if (i == maxItemCount - 1) {
                    // The "more" item is built from the current moreItemIcon and
                    // moreContentDescription, so setMoreItemInfo must come before init() to take
                    // effect.
                    Menu moreMenu = new Menu(moreItemIcon, moreContentDescription, maxItemCount - 1);
                    // 1: 收纳（更多）按钮
                    moreMenu.setMenuType(1);
                    listBottomMenu.add(moreMenu);
                }
                list = listPopMenu;
            }
            list.add(menu);
        }

    }

    /**
     * Reads the secure setting with gesture navigation as the default, so a missing setting counts
     * as no navigation bar; only a stored value of 0 returns true.
     */
    private boolean hasNavigation() {
        // 手势导航关闭时为传统导航栏
        return Settings.Secure.getInt(getContext().getContentResolver(), NAVIGATION_GESTURE, NAVIGATION_GESTURE_ON) == NAVIGATION_GESTURE_OFF;
    }

    private void initPopWindow() {
        // Dropping the reference when no overflow exists also makes the "more" click handler a
        // no-op.
        if (!needPopShow) {
            popupWindow = null;
            return;
        }
        // An existing popup only has its items refreshed; animation, colors, widths and background
        // below are applied only when the popup is first created, so their setters must run before
        // the first init() that produces overflow.
        if (popupWindow != null) {
            updateListPopupWindowItems(listPopMenu);
            return;
        }
        popupWindow = new VListPopupWindow(mContext);
        updateListPopupWindowItems(listPopMenu);
        //--弹窗基本属性:
        if (popAnimationStyle != 0) {
            popupWindow.setAnimationStyle(popAnimationStyle);
            popupWindow.setModal(true);
        } else {
            popupWindow.setAnimation(1);
        }

        popupWindow.setItemTextColor((menuItemTitleTint));
        popupWindow.setItemIconColor(menuItemIconTint);
        popupWindow.setDropDownItemMaxWidth(maxPopWidth);
        popupWindow.setDropDownItemMinWidth(minPopWidth);

        if (popupMenuBackground != null) {
            popupWindow.setBackgroundDrawable(popupMenuBackground);
        }

        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup position is used as an index into listPopMenu, then the same selection
                // path as a bar click is followed before the popup closes.
                Menu menu = VCollectionUtils.getItem(listPopMenu, position);
                selectedBottomMenuNotMore(menu);
                invokeMenuItemClick(VCollectionUtils.getItem(listPopMenu, position));
                popupWindow.dismiss();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Whenever the popup closes, by an item click or otherwise, the "more" item loses
                // the selected look that opening it set.
                selectedBottomMenuMore(false);
            }
        });
    }

    private void initRoundRect() {
        // Only the float type is clipped to rounded corners; immersive or a radius of 0 or less
        // turns clipping off and leaves the outline provider as it was.
        final float clipRadius = mLinearMenuType == VLINEAR_MENU_TYPE_FLOAT ? mCornerRadius : 0f;
        if (clipRadius <= 0) {
            setClipToOutline(false);
        } else {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Reads the view size each time the outline is requested, so the rounded clip
                    // follows later size changes.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), clipRadius);
                }
            });
            setClipToOutline(true);
        }
    }

    /**
     * Height is forced to wrap content while the type-specific height dimension becomes the
     * minimum height, so larger content can still grow the bar.
     */
    private void initWidthHeightByMenuType(final int linearMenuType) {
        int width = linearMenuType == VLINEAR_MENU_TYPE_IMMERSIVE ? VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlinearmenu_width_immesive_rom13_5) : VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlinearmenu_width_rom13_5);
        int height = linearMenuType == VLINEAR_MENU_TYPE_IMMERSIVE ? VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlinearmenu_height_immesive_rom13_5) : VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlinearmenu_height_rom13_5);
        VViewUtils.setHeight(this, ViewGroup.LayoutParams.WRAP_CONTENT);
        VViewUtils.setMinimumHeight(this,height);
    }

    private void invokeMenuItemClick(Menu menu) {
        final OnItemClickListener listener = this.listener;
        if (listener == null || menu == null) {
            return;
        }
        // Both callbacks fire for each click, the deprecated int one first, receiving the menu's
        // order rather than a list position.
        listener.onItemClick(menu.getOrder());
        listener.onItemClick(menu);
    }

    private void invokeMenuItemSelected(Menu menu, boolean selected) {
        final OnItemClickListener listener = this.listener;
        if (listener == null || menu == null) {
            return;
        }
        listener.onItemSelectedChanged(menu, selected);
    }


    private void resetElevationShadow() {
        final int sdkVersion = Build.VERSION.SDK_INT;
        // Immersive bars never cast a shadow; the float type picks elevation and shadow color by
        // whether a navigation bar is present.
        if (mLinearMenuType == VLINEAR_MENU_TYPE_IMMERSIVE) {
            //沉浸类型，关闭阴影效果
            setElevation(0);
            return;
        }
        final boolean hasNavigation = hasNavigation();
        if (hasNavigation) {
            setElevation(VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlinearmenu_elevation_navgationbar_rom13_5));
            // setOutlineSpotShadowColor exists only from API 28, so older versions keep the
            // default shadow color.
            if (sdkVersion >= Build.VERSION_CODES.P) {
                setOutlineSpotShadowColor(getResources().getColor(R.color.torviria_vlinearmenu_icon_spot_shadow_navgationbar_rom13_5, null));
            }
        } else {
            setElevation(VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlinearmenu_elevation_rom13_5));
            if (sdkVersion >= Build.VERSION_CODES.P) {
                setOutlineSpotShadowColor(getResources().getColor(R.color.torviria_vlinearmenu_icon_spot_shadow_rom13_5, null));
            }
        }
    }

    /**
     * Sets only the first menu of type 1 in the bar list, which is the single "more" item
     * classifyListMenu creates; without overflow nothing changes.
     */
    private void selectedBottomMenuMore(boolean viewSelected) {
        Menu menuItem = null;
        for (int i = 0; i < VCollectionUtils.size(listBottomMenu); i++) {
            Menu temp = VCollectionUtils.getItem(listBottomMenu, i);
            if (temp != null && temp.getMenuType() == 1) {
                menuItem = temp;
                break;
            }
        }
        if (menuItem == null) {
            return;
        }
        VViewUtils.setSelected(menuItem.getRootView(), viewSelected);
    }

    private void selectedBottomMenuNotMore(final Menu menuItem) {
        // The "more" item never takes part in selection; it only opens the popup.
        if (menuItem == null || menuItem.getMenuType() == 1) {
            VLogUtils.w(TAG, "selectedBottomMenuNotMore: this button is null or moreMenu");
            return;
        }
        boolean singleSelect = mMenuSelectedChoiceMode == MENU_SELECTED_CHOICE_MODE_SINGLE;
        boolean multipleSelect = mMenuSelectedChoiceMode == MENU_SELECTED_CHOICE_MODE_MULTIPLE;

        // Multiple choice toggles just the clicked menu and always reports its new state, leaving
        // the others untouched.
        if (multipleSelect) {
            boolean selected = !menuItem.isItemSelected();
            menuItem.setItemSelected(selected);
            invokeMenuItemSelected(menuItem, menuItem.isItemSelected());
            return;
        }

        // Single and none modes visit every menu in listMenu, including popup menus. Example in
        // single mode with A selected and B clicked: A goes false and is reported, B goes true and
        // is reported. In none mode every menu is set false.
        for (int index = 0; index < VCollectionUtils.size(listMenu); index++) {
            Menu menu = VCollectionUtils.getItem(listMenu, index);
            if (menu == null) {
                continue;
            }
            if (menu.getMenuType() == 1) {
                continue;
            }
            boolean previousItemSelected = menu.isItemSelected();
            boolean selected = singleSelect && menuItem == menu;
            menu.setItemSelected(selected);
            // The listener hears only real changes, so clicking an already selected item in single
            // mode reports nothing.
            if (selected != previousItemSelected) {
                invokeMenuItemSelected(menu, menu.isItemSelected());
            }
        }
    }

    /**
     * Rebuilds the whole popup data from the given menus each call, carrying enable, title and
     * selection; it dereferences popupWindow, so callers invoke it only once the popup exists.
     */
    private void updateListPopupWindowItems(List<Menu> menuList) {
        List<VDropDownListItem> dataList = new ArrayList<>();
        for (int index = 0; index < VCollectionUtils.size(menuList); index++) {
            Menu menu = VCollectionUtils.getItem(menuList, index);
            if (menu == null) {
                continue;
            }
            final VDropDownListItem itemData = new VDropDownListItem();
            dataList.add(itemData);
            itemData.setItemEnable(menu.isEnable());
            itemData.setTitle(menu.getTitle());
            itemData.setItemSelected(menu.isItemSelected());
            // The showPopItemIcon flag is read here on every refresh, so changing it shows up the
            // next time the "more" item is clicked.
            itemData.setLeftIcon(showPopItemIcon ? menu.getIcon() : null);
        }
        popupWindow.setItemDataInfos(dataList);
    }


    public VLinearMenuView addMenu(Drawable icon, String title, int order) {
        Menu menu = new Menu(icon, title, order);
        // Duplicates are detected by whatever equality Menu defines. Neither addMenu overload
        // rebuilds the bar; init() must be called afterwards.
        if (listMenu.contains(menu)) { //防止重复添加
            return this;
        }
        listMenu.add(menu);
        return this;
    }

    public VLinearMenuView addMenu(Menu menu) {
        if (listMenu.contains(menu)) {
            return this;
        }
        listMenu.add(menu);
        return this;
    }

    public void addMenuDynamic(Menu menu) {
        if (listMenu.contains(menu)) {
            return;
        }
        // Unlike addMenu, this rebuilds the bar and popup at once through init().
        listMenu.add(menu);
        init();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The divider appears only for the immersive type while enabled, drawn after the children
        // as a full-width strip of mDividerHeight at the top edge.
        if (!mImmersiveTypeShowDivider || mDivider == null || mLinearMenuType != VLINEAR_MENU_TYPE_IMMERSIVE) {
            return;
        }
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        mDivider.setBounds(0, 0, getWidth(), mDividerHeight);
        mDivider.draw(canvas);
    }

    /**
     * 获取布局类型
     */
    public @VLinearMenuType
    int getLinearMenuType() {
        return mLinearMenuType;
    }

    public List<Menu> getListMenu() {
        return listMenu;
    }

    public int getMaxItemCount() {
        return maxItemCount;
    }

    public VListPopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void init() {
        // Both derived lists are cleared first; without this, repeated init() calls would append
        // duplicates and further "more" items.
        listBottomMenu.clear();
        listPopMenu.clear();
        needPopShow = VCollectionUtils.size(listMenu) > maxItemCount;
        classifyListMenu();
        // The adapter receives the bar list only after classification, and the popup is set up
        // last because it reads listPopMenu filled above.
        mLinearMenuAdapter.setDataSource(listBottomMenu, itemTypeMode, mItemSpace, mLinearMenuType);
        initPopWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //监听系统设置改变区域
        if (mCornerFilletEnable && mLinearMenuType == VLINEAR_MENU_TYPE_FLOAT) {
            int systemFilletLevelResId = VThemeIconUtils.getSystemFilletRadiusResIdByLevel(R.dimen.torviria_vlinearmenu_corner_radius_leve0_rom13_5, R.dimen.torviria_vlinearmenu_corner_radius_leve1_rom13_5, R.dimen.torviria_vlinearmenu_corner_radius_leve2_rom13_5, R.dimen.torviria_vlinearmenu_corner_radius_leve3_rom13_5);
            int newCornerRadius = VResUtils.getDimensionPixelSize(mContext, systemFilletLevelResId);
            if (mCornerRadius != newCornerRadius) {
                mCornerRadius = newCornerRadius;
                initRoundRect();
            }
        }
        // The rebind is posted instead of run now, so item widths are recomputed from the
        // RecyclerView's measured width after the configuration change is handled.
        post(new Runnable() {
            @Override
            public void run() {
                mLinearMenuAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once inflation from layout XML finishes, applying the clip and minimum height for
        // the type read from attributes.
        initRoundRect();
        initWidthHeightByMenuType(mLinearMenuType);
    }

    /**
     * Clears only the lists: the adapter and popup keep their current content until init() is
     * called again.
     */
    public void reset() {
        listMenu.clear();
        listPopMenu.clear();
        listBottomMenu.clear();
    }

    public void setCornerRadius(int cornerRadius) {
        if (mCornerRadius == cornerRadius) {
            return;
        }
        mCornerRadius = cornerRadius;
        // The new radius is clipped only for the float type; for immersive initRoundRect keeps
        // clipping off.
        initRoundRect();
    }

    public void setImmersiveTypeDividerVisibility(boolean show) {
        if (mImmersiveTypeShowDivider == show) {
            return;
        }
        mImmersiveTypeShowDivider = show;
        invalidate();
    }

    public VLinearMenuView setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 设置item间距
     */
    public void setItemSpace(int space) {
        // Only stored and a layout requested; the adapter keeps its previous spacing until the
        // next init() or setLinearMenuType pushes it again.
        this.mItemSpace = space;
        requestLayout();
    }

    /**
     * 设置布局类型,布局类型不一样，宽度、圆角、高度等都不一样
     */
    public void setLinearMenuType(@VLinearMenuType int linearMenuType) {
        // Every type-dependent part is redone: height, clip, shadow, and the adapter, whose new
        // type changes item layout and edge margins; invalidate() repaints the immersive divider.
        this.mLinearMenuType = linearMenuType;
        initWidthHeightByMenuType(linearMenuType);
        initRoundRect();
        resetElevationShadow();
        mLinearMenuAdapter.setDataSource(listBottomMenu, itemTypeMode, mItemSpace, mLinearMenuType);
        invalidate();
    }

    public void setMaxFontLevel(int maxFontLevel) {
        // Stored for later binds, then applied to title views of menus currently in the bar.
        mMaxFontLevel = maxFontLevel;
        if (VCollectionUtils.isEmpty(listMenu) || mContext == null) {
            return;
        }
        for (int i = 0; i < VCollectionUtils.size(listMenu); i++) {
            Menu menu = VCollectionUtils.getItem(listBottomMenu, i);
            if (menu == null) {
                continue;
            }
            VFontSizeLimitUtils.resetFontsizeIfneeded(mContext, menu.getTitleView(), mMaxFontLevel);
        }
    }

    public void setMaxItems(int maxCount) {
        // Reclassifies at once, so lowering the count can create the "more" item and popup and
        // raising it can remove them.
        this.maxItemCount = maxCount;
        init();
    }

    public void setMenuSelectedChoiceMode(int mode) {
        // Existing selections are not cleared; the new mode affects later clicks and is handed to
        // the popup when it next opens.
        this.mMenuSelectedChoiceMode = mode;
        if (mLinearMenuAdapter != null) {
            mLinearMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置item布局类型
     */
    public void setMode(int type) {
        // Only ICON_ONLY (1) to TITLE_RIGHT (3) are accepted; the new mode reaches the adapter
        // only at the next init() or setLinearMenuType.
        if (type < ICON_ONLY || type > TITLE_RIGHT) {
            VLogUtils.e(TAG, "set invalid mode!");
            return;
        }
        this.itemTypeMode = type;
    }

    /**
     * 设置收纳按钮的icon和文案
     */
    public void setMoreItemInfo(Drawable icon, String contentDescription) {
        this.moreItemIcon = icon;
        this.moreContentDescription = contentDescription;
    }

    /**
     * These paddings are used by item width and edge margins in onBindViewHolder, so they take
     * effect when items are next bound.
     */
    public void setPadding(int start, int end) {
        this.mPaddingStart = start;
        this.mPaddingEnd = end;
        invalidate();
    }

    public VLinearMenuView setPopAnimationStyle(int popAnimationStyle) {
        this.popAnimationStyle = popAnimationStyle;
        // An already created popup is updated at once; 0 leaves its animation unchanged.
        if (popAnimationStyle != 0 && popupWindow != null) {
            popupWindow.setAnimationStyle(popAnimationStyle);
        }
        return this;
    }

    public void setPopOffset(int vertical, int horizontal) {
        // Read on each "more" click: when both are 0 the popup's default offset is used instead.
        this.popVerticalOffset = vertical;
        this.popHorizontalOffset = horizontal;
    }

    public void setPopWindowSize(int maxWidth, int minWidth) {
        this.maxPopWidth = maxWidth;
        this.minPopWidth = minWidth;
    }

    public void setPopupMenuBackground(Drawable pop_background) {
        this.popupMenuBackground = pop_background;
    }

    /**
     * 废弃：请使用
     *
     * {@link #setMenuSelectedChoiceMode} 代替
     */
    @Deprecated
    public void setSeletedState(boolean seletedState) {
        // Maps true to single choice and false to none, without rebinding the adapter.
        this.mMenuSelectedChoiceMode = seletedState ? MENU_SELECTED_CHOICE_MODE_SINGLE : MENU_SELECTED_CHOICE_MODE_NONE;
    }

    /**
     * 设置弹窗item是否显示icon
     */
    public void setShowPopItemIcon(boolean showPopItemIcon) {
        this.showPopItemIcon = showPopItemIcon;
    }


    /**
     * 修改菜单icon的颜色
     */
    public void tintMenuIcon(ColorStateList tintList) {
        // Stored for later binds and for a popup created afterwards, then applied to icon views of
        // menus already in the bar.
        this.menuItemIconTint = tintList;
        if (VCollectionUtils.isEmpty(listMenu) || mContext == null) {
            return;
        }
        for (int i = 0; i < VCollectionUtils.size(listMenu); i++) {
            Menu menu = VCollectionUtils.getItem(listBottomMenu, i);
            if (menu == null) {
                continue;
            }
            VViewUtils.setImageTintList(menu.getIconView(), menuItemIconTint);
        }
    }

    /**
     * 修改菜单文字的颜色
     */
    public void tintMenuTitle(ColorStateList tintList) {
        // Like tintMenuIcon but for title text; the popup text color is fixed when the popup is
        // created.
        this.menuItemTitleTint = tintList;
        if (VCollectionUtils.isEmpty(listMenu) || mContext == null) {
            return;
        }
        for (int i = 0; i < VCollectionUtils.size(listMenu); i++) {
            Menu menu = VCollectionUtils.getItem(listBottomMenu, i);
            if (menu == null) {
                continue;
            }
            VViewUtils.setTextColor(menu.getTitleView(), menuItemTitleTint);
        }
    }

    /**
     * 动态设置是否可用（点击事件）
     */
    @SuppressLint("NotifyDataSetChanged")
    public void updateItemEnable(final int position, final boolean enable) {
        // The position indexes listMenu, which init() sorts by order, not the bar list; popup
        // items pick up the change the next time the popup opens.
        final Menu menu = VCollectionUtils.getItem(listMenu, position);
        if (menu == null) {
            return;
        }
        menu.setEnable(enable);
        if (mLinearMenuAdapter != null) {
            mLinearMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 动态更新选中状态
     */
    @SuppressLint("NotifyDataSetChanged")
    public void updateItemSelected(final int position, final boolean selected) {
        Menu menu = VCollectionUtils.getItem(listMenu, position);
        if (menu == null) {
            return;
        }
        // Selecting goes through the choice-mode rules and may report to the listener; deselecting
        // only clears the flag, without a callback.
        if (selected) {
            selectedBottomMenuNotMore(menu);
        } else {
            menu.setItemSelected(false);
        }
        if (mLinearMenuAdapter != null) {
            mLinearMenuAdapter.notifyDataSetChanged();
        }
    }

    @IntDef({VLINEAR_MENU_TYPE_FLOAT,
            VLINEAR_MENU_TYPE_IMMERSIVE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface VLinearMenuType {
    }

    /** The default bodies are those of OnItemClickListenerDefaults (empty). */
    public interface OnItemClickListener {
        /**
         * Called before onItemClick(Menu) with the menu's order value.
         */
        @Deprecated
        default void onItemClick(int itemId) {
        }

        default void onItemClick(Menu menu) {
        }

        default void onItemSelectedChanged(Menu menu, boolean selected) {
        }
    }

    private class VLinearMenuViewHolder extends RecyclerView.ViewHolder {
        private View anchorView;
        private View menuRootView;
        private ImageButton iconView;
        private TextView limitTittle;

        public VLinearMenuViewHolder(@NonNull View menuView) {
            super(menuView);
            iconView = menuView.findViewById(R.id.icon);
            limitTittle = menuView.findViewById(R.id.title);
            menuRootView = menuView;
            // The popup anchors to the icon, not to the whole item view.
            anchorView = iconView;
        }
    }

    private class VLinearMenuAdapter extends RecyclerView.Adapter<VLinearMenuViewHolder> {
        private static final int ITEM_TYPE_ICON_ONLY = 1;
        private static final int ITEM_TYPE_TITLE_RIGHT = 2;
        private static final int ITEM_TYPE_TITLE_BUTTOM_FLOAT = 3;
        private static final int ITEM_TYPE_TITLE_BUTTOM_IMMERSIVE = 4;
        /**
         * Bar menus handed over by setDataSource; positions in this list are what onBindViewHolder
         * binds.
         */
        private List<Menu> mMenuList = new ArrayList<>();
        private RecyclerView mRecyclerView;
        private int itemTypeMode;
        private @VLinearMenuType
        int linearMenuType;
        private int mCurMenuItemSpace;

        public VLinearMenuAdapter(RecyclerView recyclerView) {
            mRecyclerView = recyclerView;

        }

        @Override
        public int getItemCount() {
            return VCollectionUtils.size(mMenuList);
        }

        @Override
        public int getItemViewType(int position) {
            // Every position shares one view type derived from the mode and menu type; for example
            // TITLE_BUTTOM in an immersive bar gives ITEM_TYPE_TITLE_BUTTOM_IMMERSIVE, and in a
            // float bar the float bottom type.
            int itemType = ITEM_TYPE_TITLE_BUTTOM_FLOAT;
            if (itemTypeMode == ICON_ONLY) {
                itemType = ITEM_TYPE_ICON_ONLY;
            } else if (itemTypeMode == TITLE_RIGHT) {
                itemType = ITEM_TYPE_TITLE_RIGHT;
            } else if (linearMenuType == VLINEAR_MENU_TYPE_IMMERSIVE) {
                itemType = ITEM_TYPE_TITLE_BUTTOM_IMMERSIVE;
            }
            return itemType;
        }

        @Override
        public void onBindViewHolder(@NonNull VLinearMenuViewHolder holder, int position) {
            final Menu menu = VCollectionUtils.getItem(mMenuList, position);

            // 布局全部参考底部tab的样式计算
            // 首先获取底部tab的宽
            final int recycleWidth = mRecyclerView.getMeasuredWidth();
            // 获取单个item的宽
            final int itemWidth = VResUtils.getDimensionPixelSize(mRecyclerView.getContext(), R.dimen.torviria_vlinearmenu_menuitem_width_rom13_5);
            // The width is recomputed on every bind from the current measured width, so a rebind
            // after a size change spreads the free space again.
            final int itemCount = getItemCount();
            // 计算单个item最终的宽，沉浸类型单独处理
            final int boundWidth =
                    cacluteItemWidth(recycleWidth, itemWidth, itemCount, mCurMenuItemSpace, mPaddingStart, mPaddingEnd, linearMenuType);
            VViewUtils.setWidth(holder.itemView,boundWidth) ;

            holder.iconView.setImageDrawable(menu.getIcon());
            VViewUtils.setImageTintList(holder.iconView, menuItemIconTint);
            // The icon is hidden from accessibility and the root view carries the title, so each
            // item is read as one element, announced as a Button below.
            holder.iconView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            holder.menuRootView.setContentDescription(menu.getTitle());
            holder.menuRootView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            // First item starts at the bar's start padding (0 for immersive); every later item is
            // spaced from its neighbor by the item space.
            VViewUtils.setMarginStart(holder.menuRootView, position == 0 ? (linearMenuType == VLINEAR_MENU_TYPE_IMMERSIVE ? 0 : mPaddingStart) : mCurMenuItemSpace);
            // Only the last item gets the end padding as a margin (0 for immersive); others reset
            // it to 0 because recycled views may carry an old margin.
            if (position == itemCount - 1) {
                // 最后一个itemView
                VViewUtils.setMarginEnd(holder.menuRootView, linearMenuType == VLINEAR_MENU_TYPE_IMMERSIVE ? 0 : mPaddingEnd);
            } else {
                VViewUtils.setMarginEnd(holder.menuRootView, 0);
            }
            // An empty or null title hides the title view, so title-less menus show only the icon
            // whatever the mode.
            VViewUtils.setVisibility(holder.limitTittle,TextUtils.isEmpty(menu.getTitle()) ? View.GONE : View.VISIBLE);

            if (VViewUtils.isVisibility(holder.limitTittle)) {
                holder.limitTittle.setText(menu.getTitle());
                holder.limitTittle.setMaxLines(1);
                holder.limitTittle.setEllipsize(TextUtils.TruncateAt.END);
                VFontSizeLimitUtils.resetFontsizeIfneeded(mContext, holder.limitTittle, mMaxFontLevel);
                VViewUtils.setTextColor(holder.limitTittle, menuItemTitleTint);
            }
            ViewCompat.setAccessibilityDelegate(holder.menuRootView, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClassName(Button.class.getName());
                }
            });

            // The "more" item opens the popup instead of going through selection or reaching the
            // listener.
            if (menu.getMenuType() == 1) {
                holder.menuRootView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (popupWindow == null) {
                            return;
                        }
                        if (popHorizontalOffset == 0 && popVerticalOffset == 0) {
                            popupWindow.setDefaultDropDownOffset();
                        } else {
                            popupWindow.setHorizontalOffset(popHorizontalOffset);
                            popupWindow.setVerticalOffset(popVerticalOffset);
                        }
                        popupWindow.setAnchorView(holder.anchorView);
                        popupWindow.setItemSelectedChoiceMode(mMenuSelectedChoiceMode);
                        // Popup items are rebuilt right before showing, so enable, selection and
                        // icon changes made since the last refresh appear.
                        updateListPopupWindowItems(listPopMenu);
                        popupWindow.show();
                        selectedBottomMenuMore(true);
                    }
                });
            } else {
                holder.menuRootView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedBottomMenuNotMore(menu);
                        invokeMenuItemClick(menu);
                    }
                });
            }

            // Hands the bound root, icon and title views to the Menu, after all bind-time settings
            // above are applied.
            menu.inflateView(holder.menuRootView,holder.iconView,holder.limitTittle);

        }

        @Override
        public VLinearMenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int layoutId) {
            int resId;
            // 收纳 等item 的处理
            switch (layoutId) {
                case ITEM_TYPE_TITLE_RIGHT:
                    resId = title_right_itemLayout;
                    break;
                case ITEM_TYPE_ICON_ONLY:
                    resId = icon_only_itemLayout;
                    break;
                default:
                    resId = title_bottom_itemLayout;
                    //使用默认的底部标题布局时，按扩展类型选择传统或沉浸样式
                    if (resId == R.layout.torviria_vlinearmenu_title_bottom_item_float_rom13_5 || resId == R.layout.torviria_vlinearmenu_title_bottom_item_immersive_rom13_5) {
                        resId = linearMenuType == VLINEAR_MENU_TYPE_IMMERSIVE ? R.layout.torviria_vlinearmenu_title_bottom_item_immersive_rom13_5 : R.layout.torviria_vlinearmenu_title_bottom_item_float_rom13_5;
                    }
                    break;
            }
            View menuView = LayoutInflater.from(viewGroup.getContext()).inflate(resId, viewGroup, false);
            return new VLinearMenuViewHolder(menuView);
        }

        /**
         * Stores the mode, type and spacing read by getItemViewType and onBindViewHolder, replaces
         * the item list, then rebinds everything.
         */
        public void setDataSource(List<Menu> menuList, int type, int itemSpace, @VLinearMenuType int linearMenuType) {
            this.itemTypeMode = type;
            this.linearMenuType = linearMenuType;
            this.mCurMenuItemSpace = itemSpace;
            VCollectionUtils.clearAndAddAll(mMenuList, menuList);
            notifyDataSetChanged();
        }

    }

}
