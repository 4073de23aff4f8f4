/*
 * Concrete binding for the picture-page layout: it finds every view with an id in the inflated
 * tree, hands them to the parent constructor and tracks a dirty flag. The layout declares no
 * variables or observable fields, so executeBindings only clears that flag and does not update any
 * view. Construction runs in a fixed order: mapBindings fills a 15-slot array, the parent stores
 * the views, the root is tagged with this binding, and invalidateAll schedules one binding pass.
 */
package com.syrotro.office.home.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syrotro.office.home.ui.R;

public class YozoUiWpPgPicLayoutBindingImpl extends YozoUiWpPgPicLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array. Slot 0 is kept for the root, so the
        // ids take slots 1 to 14, which gives the 15 slots passed to mapBindings; for example
        // R.id.menul_lay maps to 8, and bindings[8] becomes menulLay.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.yozo_ui_preview_title, 1);
        sViewsWithIds.put(R.id.yozo_ss_make_page_back, 2);
        sViewsWithIds.put(R.id.yozo_ui_page_make_title, 3);
        sViewsWithIds.put(R.id.yozo_ui_ss_select_range, 4);
        sViewsWithIds.put(R.id.yozo_ui_select_check_all, 5);
        sViewsWithIds.put(R.id.yozo_ui_listView_preview, 6);
        sViewsWithIds.put(R.id.yozo_ui_pg_option_id_picture_border_div, 7);
        sViewsWithIds.put(R.id.menul_lay, 8);
        sViewsWithIds.put(R.id.rll_export_long_picture_save_layout, 9);
        sViewsWithIds.put(R.id.yozo_ui_made_to_default_directory, 10);
        sViewsWithIds.put(R.id.rll_export_ss_long_picture_share_layout, 11);
        sViewsWithIds.put(R.id.rll_export_long_picture_share, 12);
        sViewsWithIds.put(R.id.rll_export_long_picture_sure_layout, 13);
        sViewsWithIds.put(R.id.yozo_ui_made_to_share, 14);
    }

    public YozoUiWpPgPicLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree under root and returns an array of 15 views indexed by
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private YozoUiWpPgPicLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each index here must match sViewsWithIds, for example bindings[12] is the view with id
        // rll_export_long_picture_share, cast to TextView; a mismatch throws ClassCastException or
        // stores the wrong view.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[12]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.GridView) bindings[6]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[3]
            , (android.view.View) bindings[7]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.CheckBox) bindings[5]
            , (android.widget.TextView) bindings[4]
            );
        // Clears the root view's plain tag before setRootTag attaches this binding to root, so
        // later lookups of the binding from the root view find this instance.
        this.rootview.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only one dirty bit exists because there are no variables, and setting it marks
                // the whole layout for a rebind.
                mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings instead of running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from invalidateAll until executeBindings clears the flag; reading under the
            // lock keeps it consistent with writers on other threads.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // No variable ids are handled, so any id is reported as set and nothing is stored.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is bound here, so clearing the flag under the lock is the whole pass.
            mDirtyFlags = 0;
        }
    }

    /**
     * Starts with all bits set; the constructor's invalidateAll call replaces this with 0x1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
