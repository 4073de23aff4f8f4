/*
 * Built once the layout is bound. The public constructor collects the view tree into an array, and
 * the private one clears the root's tag, stores this binding on the root and schedules a rebind.
 * The layout declares no variables, so setVariable refuses every id and executeBindings has
 * nothing to write.
 */
package com.syrotro.vivo.office.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syrotro.vivo.office.R;

/**
 * Finds the views of activity_main by id.
 */
public class ActivityMainBindingImpl extends ActivityMainBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Left empty because no view in this layout has an id the binding keeps. Only the root
        // fills the array, at slot 0.
        sViewsWithIds = new SparseIntArray();
    }

    public ActivityMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree into an array of 1 slot, with index 0 holding the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        ((View) bindings[0]).setTag(null);
        // The root's tag, which the mapper used to pick this class, has just been cleared.
        // setRootTag then stores this binding on the root so DataBindingUtil.getBinding can find
        // it later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // requestRebind schedules an executeBindings pass, which writes nothing for this layout.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false: no variable or observed field exists whose change could leave work
        // pending.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returning false tells the caller that this layout has no variable with that id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
