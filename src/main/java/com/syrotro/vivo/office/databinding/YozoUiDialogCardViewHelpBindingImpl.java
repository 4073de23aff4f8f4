/*
 * The public constructor maps the view tree into three slots, with the root at 0 and the two views
 * with ids at 1 and 2, then passes those two to the base class fields. The private constructor
 * clears the root's tag and stores this binding on the root. No variables exist, so setVariable
 * refuses every id and executeBindings writes nothing.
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
 * Finds the views of yozo_ui_dialog_card_view_help by id.
 */
public class YozoUiDialogCardViewHelpBindingImpl extends YozoUiDialogCardViewHelpBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Index 1 must match the TextView cast and index 2 the ImageView cast in the private
        // constructor; swapping them throws ClassCastException.
        sViewsWithIds.put(R.id.card_view_help_title, 1);
        sViewsWithIds.put(R.id.icon_back_im, 2);
    }

    public YozoUiDialogCardViewHelpBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the root plus the two views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private YozoUiDialogCardViewHelpBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A missing id in the layout would leave that slot null, and the final field would then be
        // null despite @NonNull.
        super(bindingComponent, root, 0, (android.widget.TextView) bindings[1], (android.widget.ImageView) bindings[2]);
        ((View) bindings[0]).setTag(null);
        // After the tag the mapper matched on is cleared, this stores the binding on the root so
        // DataBindingUtil.getBinding can find it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every id, since this layout declares no variables.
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
