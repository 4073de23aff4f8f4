/*
 * Holds one menu item's icon, title, order, type and enabled and selected flags, plus references
 * to the views that show it once inflateView is called. The enabled and selected setters push
 * their state onto whichever views are already bound. inflateView reapplies the stored enabled
 * flag, so state set before binding still appears, and then notifies an optional per-item
 * callback. Equality and hashing use order, icon and title only.
 */
package com.torviria.widget.vlinearmenu;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

public class Menu {

    private Drawable icon;
    private String title;
    private int order;
    @MenuType
    private int menuType = MENU_TYPE_DEFAULT;
    private boolean isEnable = true;
    private boolean isItemSelected = false;
    private View mRootView;
    private ImageButton mIconView;
    private TextView mTitleView;
    private ItemViewInflateCallback mItemViewInflateCallback;

    /**
     * Set by inflateView and never cleared.
     */
    private boolean isInflated;


    public static final int MENU_TYPE_DEFAULT = 0;
    public static final int MENU_TYPE_MORE = 1;

    @IntDef({MENU_TYPE_DEFAULT, MENU_TYPE_MORE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MenuType {
    }

    public Menu(Drawable icon, String title, int order) {
        this.icon = icon;
        this.title = title;
        this.order = order;
        // Every new item starts as MENU_TYPE_DEFAULT; setMenuType is needed for MENU_TYPE_MORE.
        this.menuType = MENU_TYPE_DEFAULT;
    }

    @Override
    public String toString() {
        // Reports only whether an icon is present, not the drawable itself.
        return "Menu{" +
                "icon.isNotNull=" + (icon != null) +
                ", title='" + title + '\'' +
                ", order=" + order +
                ", menuType=" + menuType +
                ", isEnable=" + isEnable +
                ", isItemSelected=" + isItemSelected +
                ", isInflated=" + isInflated +
                '}';
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * These setters return this so calls can be chained, but they do not update bound views.
     */
    public Menu setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Menu setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getOrder() {
        return order;
    }

    public Menu setOrder(int order) {
        this.order = order;
        return this;
    }

    public boolean isEnable() {
        return isEnable;
    }

    /**
     * Before inflation this only stores the flag, which inflateView later applies to the views.
     */
    public void setEnable(boolean enable) {
        isEnable = enable;
        if (mRootView != null) {
            mRootView.setEnabled(enable);
        }
        if (mIconView != null) {
            mIconView.setEnabled(enable);
        }
        if (mTitleView != null) {
            mTitleView.setEnabled(enable);
        }
    }

    /**
     * 获取根view
     *
     * @return 根View
     */
    public View getRootView() {
        return mRootView;
    }

    /**
     * 获取Icon根view
     *
     * @return Icon ImageButton
     */
    public ImageButton getIconView() {
        return mIconView;
    }

    /**
     * 获取Title根view
     *
     * @return Title TextView
     */
    public TextView getTitleView() {
        return mTitleView;
    }

    public Menu setMenuType(@MenuType int menuType) {
        this.menuType = menuType;
        return this;
    }

    public int getMenuType() {
        return menuType;
    }

    /**
     * Only the root view gets the selected state; the icon and title views are not touched.
     */
    public Menu setItemSelected(boolean itemSelected) {
        isItemSelected = itemSelected;
        if (this.mRootView != null) {
            mRootView.setSelected(itemSelected);
        }
        return this;
    }

    /**
     * Item是否选中
     *
     * @return 是否选中
     */
    public boolean isItemSelected() {
        return isItemSelected;
    }

    /**
     * 注册Menu ItemView初始化完成回调
     *
     * @param itemViewInflateCallback 回调
     * @return 对应Menu
     */
    public Menu setItemViewInflateCallback(ItemViewInflateCallback itemViewInflateCallback) {
        mItemViewInflateCallback = itemViewInflateCallback;
        return this;
    }

    /**
     * Item初始化完成回调接口
     */
    public interface ItemViewInflateCallback {

        void itemViewInflateCallback(Menu menu);
    }

    /**
     * The views are stored before setEnable runs so the flag reaches them, and the callback runs
     * last so it sees the bound views. Calling again replaces the views and fires the callback
     * again.
     */
    public void inflateView(View rootView, ImageButton iconView, TextView titleView) {
        isInflated = true;
        mRootView = rootView;
        mIconView = iconView;
        mTitleView = titleView;
        setEnable(isEnable);
        // 单个Menu回调
        if (mItemViewInflateCallback != null) {
            mItemViewInflateCallback.itemViewInflateCallback(this);
        }
    }

    /**
     * 当前Menu ItemView是否初始化
     *
     * @return true - ItemView已经初始化完成
     */
    public boolean isViewInflated() {
        return isInflated;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof Menu)) return false;
        Menu menu = (Menu) object;
        // Two items with the same order, icon and title are equal even if their type, flags or
        // views differ.
        return getOrder() == menu.getOrder() && Objects.equals(getIcon(), menu.getIcon()) && Objects.equals(getTitle(), menu.getTitle());
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals. Changing order, icon or title changes the hash, so
        // don't change them while the item sits in a hash-based collection.
        return Objects.hash(getIcon(), getTitle(), getOrder());
    }
}
