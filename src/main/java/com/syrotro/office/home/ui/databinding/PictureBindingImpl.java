/*
 * Concrete binding that locates the layout's views and hands them to PictureBinding; the layout
 * has no bound variables or observed fields, so the only state is a dirty flag. The constructor
 * maps the views into a 17-slot array, passes them up by slot, registers itself on the root and
 * calls invalidateAll. The rebind that requests runs executeBindings, which writes no view and
 * only clears the flag.
 */
package com.syrotro.office.home.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.sysafen.vivo_sdk.widget.ImageViewWithNoStorkeAlphaAnimation;
import com.sysafen.vivo_sdk.widget.TextViewWithWeight;
import com.torviria.widget.vlinearmenu.VLinearMenuView;
import com.syrotro.office.home.ui.R;
import com.syrotro.ui.widget.CheckBoxWithWeight;
import com.syrotro.ui.widget.CustomDialogTitle;

public class PictureBindingImpl extends PictureBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its slot in the array from mapBindings; slot 0 is not listed because
     * the constructor reads it as the root, and each number must match a cast below, e.g.
     * yozo_ss_make_page_back goes to slot 2 and becomes yozoSsMakePageBack.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.yozo_ui_preview_title, 1);
        sViewsWithIds.put(R.id.yozo_ss_make_page_back, 2);
        sViewsWithIds.put(R.id.yozo_ui_page_make_title, 3);
        sViewsWithIds.put(R.id.yozo_ui_ss_select_range, 4);
        sViewsWithIds.put(R.id.yozo_ui_select_check_all, 5);
        sViewsWithIds.put(R.id.yozo_ui_wp_pg_preview_title, 6);
        sViewsWithIds.put(R.id.yozo_ui_listView_preview, 7);
        sViewsWithIds.put(R.id.yozo_ui_pg_option_id_picture_border_div, 8);
        sViewsWithIds.put(R.id.menul_lay, 9);
        sViewsWithIds.put(R.id.menu, 10);
        sViewsWithIds.put(R.id.rll_export_long_picture_save_layout, 11);
        sViewsWithIds.put(R.id.yozo_ui_made_to_default_directory, 12);
        sViewsWithIds.put(R.id.rll_export_ss_long_picture_share_layout, 13);
        sViewsWithIds.put(R.id.rll_export_long_picture_share, 14);
        sViewsWithIds.put(R.id.rll_export_long_picture_sure_layout, 15);
        sViewsWithIds.put(R.id.yozo_ui_made_to_share, 16);
    }

    /**
     * Starts with every bit set; the constructor's invalidateAll replaces it with 0x1, and any
     * nonzero value means a rebind is pending.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public PictureBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 slots: the root at 0 plus the sixteen listed ids at 1 to 16.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private PictureBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[10]
            , (VLinearMenuView) bindings[9]
            , (RelativeLayout) bindings[11]
            , (TextViewWithWeight) bindings[14]
            , (RelativeLayout) bindings[15]
            , (RelativeLayout) bindings[13]
            , (RelativeLayout) bindings[0]
            , (ImageViewWithNoStorkeAlphaAnimation) bindings[2]
            , (GridView) bindings[7]
            , (TextViewWithWeight) bindings[12]
            , (TextViewWithWeight) bindings[16]
            , (TextViewWithWeight) bindings[3]
            , (View) bindings[8]
            , (RelativeLayout) bindings[1]
            , (CheckBoxWithWeight) bindings[5]
            , (TextViewWithWeight) bindings[4]
            , (CustomDialogTitle) bindings[6]
            );
        // Clears the root's tag, then setRootTag associates this binding with root.
        this.rootview.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Stores nothing and returns true for any variableId and variable.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With 0 local fields passed to the superclass there is nothing to observe, so every call
        // reports false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // No view is written here; a rebind only resets the flag, so hasPendingBindings turns
        // false afterwards.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

}
