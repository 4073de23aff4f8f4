/*
 * Finds the look-over tab's views and tracks the onclick variable in a two-bit dirty mask. The
 * constructor maps three slots, with the root FrameLayout at 0. It then clears the root tag,
 * records the binding on the root and calls invalidateAll. setOnclick, whether called directly or
 * through setVariable, ORs in 0x1 and requests a rebind, while invalidateAll assigns 0x2.
 * executeBindings has no expressions to evaluate, so it resets the mask, and hasPendingBindings
 * then reports false until the next change.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.office.home.ui.BR;
import com.syrotro.office.home.ui.R;

/**
 * Finds the views of yozo_ui_dialog_more_tab_lookover and keeps its onclick variable; the layout
 * binds no expression to it.
 */
public class YozoUiDialogMoreTabLookoverBindingImpl extends YozoUiDialogMoreTabLookoverBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Slots 1 and 2 correspond to the casts in the private constructor. The root takes slot 0,
        // which is why 3 is passed to mapBindings.
        sViewsWithIds.put(R.id.more_dialog_item_ll, 1);
        sViewsWithIds.put(R.id.more_dialog_look_over_recyclerview, 2);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public YozoUiDialogMoreTabLookoverBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private YozoUiDialogMoreTabLookoverBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            );
        // The root here is a FrameLayout, and the LinearLayout is the child in slot 1. If the
        // layout's root element changes type, this cast fails.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so a pending 0x1 from setOnclick is replaced by the
                // full-rebind bit. Either way the mask stays nonzero until executeBindings runs.
                mDirtyFlags = 0x2L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id returns false, so a caller can tell the variable does not belong to this
        // layout. A value of the wrong type throws ClassCastException at the cast.
        if (BR.onclick == variableId) {
            setOnclick((com.syrotro.ui.fragment.MDLookOverFragment.Click) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setOnclick(@Nullable com.syrotro.ui.fragment.MDLookOverFragment.Click Onclick) {
        // The field is written outside the lock. The lock guards only mDirtyFlags, which
        // executeBindings reads and clears.
        this.mOnclick = Onclick;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of BR.onclick are notified first, and then a rebind is requested.
        notifyPropertyChanged(BR.onclick);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    // dirty flag: 0x1 onclick, 0x2 a full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
