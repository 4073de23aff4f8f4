/*
 * Maps the dialog's two picker views into the base fields. mapBindings fills a three-slot array
 * with the root and both pickers, and the private constructor casts slots 1 and 2. This class
 * attaches no listeners of its own. setClick only stores the handler and notifies BR.click
 * observers, and getClick can read it back.
 */
package com.syrotro.office_prints.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syrotro.office_prints.BR;
import com.syrotro.office_prints.R;

/**
 * Finds the views of dialog_page_num_picker by id.
 */
public class DialogPageNumPickerBindingImpl extends DialogPageNumPickerBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Footer picker in slot 1, header picker in slot 2; slot 0 is the root.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.page_picker_footer, 1);
        sViewsWithIds.put(R.id.page_picker_header, 2);
    }

    public DialogPageNumPickerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 slots: the root plus the two pickers.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private DialogPageNumPickerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // If either view in the XML is not a PagePicker, this cast throws ClassCastException.
        super(bindingComponent, root, 0, (com.syrotro.office_prints.view.PagePicker) bindings[1], (com.syrotro.office_prints.view.PagePicker) bindings[2]);
        ((View) bindings[0]).setTag(null);
        // Stores this binding on the root so that a later bind on the same view returns it.
        setRootTag(root);
        // Requests the initial pass, which does nothing because executeBindings is empty.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // The layout has no expressions, so nothing is ever pending.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // BR.click is the only variable; other ids return false.
        if (BR.click == variableId) {
            setClick((com.syrotro.office_prints.dialog.PageNumPickerDialog.Click) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setClick(@Nullable com.syrotro.office_prints.dialog.PageNumPickerDialog.Click click) {
        mClick = click;
        // Notifies property-change callbacks on this binding that the handler changed.
        notifyPropertyChanged(BR.click);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observable is registered and there is nothing to
        // handle.
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
