/*
 * Looks up the file tab's views once, at construction, and hands them to the abstract binding.
 * sViewsWithIds maps each view id to a slot in the array that mapBindings fills, with slot 0 being
 * the root LinearLayout. The constructor clears the root's tag, records the binding on the root
 * and schedules one rebind. The layout has no variables, so setVariable and onFieldChange always
 * return false and executeBindings only clears the dirty flags.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.office.home.ui.R;

/**
 * Finds the views of yozo_ui_dialog_more_tab_file (no expressions: the binding only hands out its views).
 */
public class YozoUiDialogMoreTabFileBindingImpl extends YozoUiDialogMoreTabFileBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Slots 1 to 3 must match the indexes cast in the private constructor. Slot 0 is kept for
        // the root, so mapBindings is asked for 4 slots.
        sViewsWithIds.put(R.id.more_dialog_item_ll, 1);
        sViewsWithIds.put(R.id.more_dialog_file_recyclerview, 2);
        sViewsWithIds.put(R.id.bottom_margin, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public YozoUiDialogMoreTabFileBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private YozoUiDialogMoreTabFileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            );
        // The root is cast to LinearLayout, so the layout's root element must stay a LinearLayout
        // or this cast throws.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only one flag bit exists, so it is assigned rather than OR-ed in. The rebind it
                // requests resets it to 0 in executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero mask means a rebind is still queued. There are no child bindings to
            // consult.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is applied to the views, so clearing the mask is the whole rebind, and
            // hasPendingBindings returns false afterwards.
            mDirtyFlags = 0;
        }
    }

    /**
     * Starts at all ones, so the binding reports pending bindings until the first executeBindings
     * clears it.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
