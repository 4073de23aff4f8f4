/*
 * Builds the replace-cell-value dialog binding. It gathers the root and the two buttons into an
 * array, hands the buttons to the base class, and runs one binding pass that does nothing, because
 * the layout has no variables or expressions. The dirty flag only records whether that scheduled
 * pass has run.
 */
package com.syrotro.office.base.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.office.base.R;

/**
 * Finds the views of yozo_ui_dialog_replace_cell_value (no expressions: the binding only hands out its views).
 */
public class YozoUiDialogReplaceCellValueBindingImpl extends YozoUiDialogReplaceCellValueBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps btn_cancel to slot 1 and btn_replace to slot 2 of the array that mapBindings returns.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.btn_cancel, 1);
        sViewsWithIds.put(R.id.btn_replace, 2);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public YozoUiDialogReplaceCellValueBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 slots: the root at 0 plus the two ids listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private YozoUiDialogReplaceCellValueBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed fields. btnCancel takes bindings[1] and btnReplace takes bindings[2],
        // matching their ids' slots.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // Slot 0 must be a LinearLayout, or this cast fails.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Starts dirty, so hasPendingBindings is true until the scheduled executeBindings clears
        // the flag.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Always false: there are no variables to accept.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only clears the flags under the lock; nothing is written to the views.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * All bits are set at first. invalidateAll makes it 1 and executeBindings makes it 0, both
     * under this object's lock.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
