/*
 * Builds the doc-save-setting binding from an inflated tree in one pass. mapBindings fills a
 * thirteen-slot array, the private constructor casts each slot to its field type, and the root
 * RelativeLayout is kept privately as mboundView0. No variables or expressions are bound. The
 * dirty flag therefore only records that one initial bind is pending, and executeBindings clears
 * it.
 */
package com.syrotro.office.home.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syrotro.office.home.ui.R;

public class YozoUiDialogDocSaveSettingBindingImpl extends YozoUiDialogDocSaveSettingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.auto_save_scroll_view, 1);
        sViewsWithIds.put(R.id.auto_save_radio_group, 2);
        sViewsWithIds.put(R.id.open_and_save_cl, 3);
        sViewsWithIds.put(R.id.open_and_save_title, 4);
        sViewsWithIds.put(R.id.yozo_ui_open_and_save_check, 5);
        sViewsWithIds.put(R.id.open_only_cl, 6);
        sViewsWithIds.put(R.id.open_only_title, 7);
        sViewsWithIds.put(R.id.yozo_ui_open_only_check, 8);
        sViewsWithIds.put(R.id.show_every_time_cl, 9);
        sViewsWithIds.put(R.id.show_every_time_title, 10);
        sViewsWithIds.put(R.id.yozo_ui_show_every_time_check, 11);
        sViewsWithIds.put(R.id.cancel, 12);
    }
    @NonNull
    private final RelativeLayout mboundView0;

    public YozoUiDialogDocSaveSettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 covers the root slot plus the twelve ids above. An id absent from the inflated tree
        // would leave its slot null, and that null would be passed into a field marked non-null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private YozoUiDialogDocSaveSettingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RadioGroup) bindings[2]
            , (androidx.core.widget.NestedScrollView) bindings[1]
            , (android.widget.TextView) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.RadioButton) bindings[5]
            , (android.widget.RadioButton) bindings[8]
            , (android.widget.RadioButton) bindings[11]
            );
        // Slot 0 is the root view itself. Clearing its tag frees setTag for app code, and
        // setRootTag stores this binding on the root for later bind() lookups.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only resets the flag, so hasPendingBindings turns false after the first pass and no view is
     * changed.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
