/*
 * Wires the print-range setting layout to its handler. mapBindings finds the root and the two
 * mapped views, and the private constructor stores them in the base fields. It then sends clicks
 * on printRange to whichever Click handler mClick holds at that moment. Until setClick, or
 * setVariable with BR.click, supplies a handler, clicks are ignored.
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
 * Finds the views of activity_print_pg_setting by id and sends their clicks to the click handler set last.
 */
public class ActivityPrintPgSettingBindingImpl extends ActivityPrintPgSettingBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot numbers for mapBindings: slot 0 is the root, so the top tab takes 1 and the print range
     * text takes 2.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_main_top_tab, 1);
        sViewsWithIds.put(R.id.print_range, 2);
    }

    public ActivityPrintPgSettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 slots: the root plus the two mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ActivityPrintPgSettingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (android.widget.LinearLayout) bindings[1], (android.widget.TextView) bindings[2]);
        ((View) bindings[0]).setTag(null);
        // The root's own tag has just been cleared; this stores the binding on the root so that a
        // later bind on the same view returns it.
        setRootTag(root);
        printRange.setOnClickListener(v -> {
            // The handler is read at click time, not at construction, so a handler set later still
            // receives the click.
            com.syrotro.office_prints.ui_phone.ppt.PrintPGSettingFragment.Click handler = mClick;
            if (handler != null) {
                handler.setPrintRange();
            }
        });
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // No expression reads a variable, so no binding is ever pending.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // A value of the wrong type for BR.click throws ClassCastException in the cast below, and
        // null is passed through as "no handler".
        if (BR.click == variableId) {
            setClick((com.syrotro.office_prints.ui_phone.ppt.PrintPGSettingFragment.Click) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setClick(@Nullable com.syrotro.office_prints.ui_phone.ppt.PrintPGSettingFragment.Click click) {
        mClick = click;
        // Notifies property-change callbacks added to this binding that the handler changed.
        notifyPropertyChanged(BR.click);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The 0 passed as the local field count means no observable is ever registered, so this
        // callback has nothing to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
