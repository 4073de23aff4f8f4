/*
 * Resolves the save-setting dialog views from the inflated root into the base-class fields, and
 * binds no values to them. The constructor maps twelve slots and keeps the root as a FrameLayout.
 * It then marks the binding dirty and asks for a rebind. After that, executeBindings only clears
 * the flag, since no view takes a value from a variable.
 */
package com.syrotro.office.home.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syrotro.office.home.ui.R;

public class YozoUiVdialogDocSaveSettingLayoutBindingImpl extends YozoUiVdialogDocSaveSettingLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The ids take slots 1 to 11. Slot 0 is the root FrameLayout.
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
    }
    // views
    @NonNull
    private final FrameLayout mboundView0;

    /**
     * Starts at -1 until invalidateAll in the constructor sets it to 0x1.
     */
    private long mDirtyFlags = -1L;

    public YozoUiVdialogDocSaveSettingLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 12 is the root plus the eleven ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private YozoUiVdialogDocSaveSettingLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RadioGroup) bindings[2]
            , (NestedScrollView) bindings[1]
            , (ConstraintLayout) bindings[3]
            , (TextView) bindings[4]
            , (ConstraintLayout) bindings[6]
            , (TextView) bindings[7]
            , (ConstraintLayout) bindings[9]
            , (TextView) bindings[10]
            , (RadioButton) bindings[5]
            , (RadioButton) bindings[8]
            , (RadioButton) bindings[11]
            );
        // Keeps the root here as a FrameLayout and clears its layout tag. setRootTag then attaches
        // this binding to it.
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag, as the mapping at the end of the class shows.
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

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag makes hasPendingBindings false until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }

    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
