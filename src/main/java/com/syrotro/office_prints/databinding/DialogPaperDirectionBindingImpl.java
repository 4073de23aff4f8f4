/*
 * Wires the paper-direction dialog's two check boxes to its handler. mapBindings collects the root
 * and both boxes, and the private constructor stores them. It then adds listeners that call
 * horizontal or vertical on the handler mClick holds at click time. With no handler set, a click
 * still toggles the box but reaches no handler.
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
 * Finds the views of dialog_paper_direction by id and sends their clicks to the click handler set last.
 */
public class DialogPaperDirectionBindingImpl extends DialogPaperDirectionBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Horizontal box in slot 1, vertical box in slot 2; slot 0 is the root.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.paper_horizontal, 1);
        sViewsWithIds.put(R.id.paper_vertical, 2);
    }

    public DialogPaperDirectionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 slots: the root plus the two check boxes.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private DialogPaperDirectionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Both views must be CheckBox in the XML, or this throws ClassCastException.
        super(bindingComponent, root, 0, (android.widget.CheckBox) bindings[1], (android.widget.CheckBox) bindings[2]);
        ((View) bindings[0]).setTag(null);
        // Records this binding on the root for later bind or getBinding calls on that view.
        setRootTag(root);
        // CompoundButton toggles its checked state before it calls the click listener, so the
        // handler sees the box's new state. The code here does not keep the two boxes exclusive.
        paperHorizontal.setOnClickListener(v -> {
            com.syrotro.office_prints.dialog.PaperDirectionDialog.Click handler = mClick;
            if (handler != null) {
                handler.horizontal();
            }
        });
        paperVertical.setOnClickListener(v -> {
            // The local copy keeps the null check and the call on one handler, even if setClick
            // runs between them.
            com.syrotro.office_prints.dialog.PaperDirectionDialog.Click handler = mClick;
            if (handler != null) {
                handler.vertical();
            }
        });
        // First rebind request; it changes nothing because executeBindings is empty.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // No expressions, so never pending.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only BR.click is recognised; a wrongly typed value fails the cast below.
        if (BR.click == variableId) {
            setClick((com.syrotro.office_prints.dialog.PaperDirectionDialog.Click) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setClick(@Nullable com.syrotro.office_prints.dialog.PaperDirectionDialog.Click click) {
        mClick = click;
        // Property-change callbacks on this binding are told the handler changed.
        notifyPropertyChanged(BR.click);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so there are no observed fields.
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
