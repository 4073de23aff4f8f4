/*
 * Builds the binding for the page-setting layout. The public constructor walks the view tree once
 * through mapBindings. The private one casts the views it finds into the base class's fields and
 * attaches four click listeners: paper size, direction, header and footer. Each listener reads
 * mClick only when the click happens, so setClick can supply or replace the handler at any time
 * after construction, and clicks before that do nothing. The layout has no binding expressions, so
 * a rebind runs an empty executeBindings.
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
 * Finds the views of activity_print_page_setting by id and sends their clicks to the click handler set last.
 */
public class ActivityPrintPageSettingBindingImpl extends ActivityPrintPageSettingBinding {
    /**
     * Null because the layout includes no other binding layouts, so mapBindings has nothing to
     * expand.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings fills. Slot 0 is the root, so
     * these ids use 1 to 6, and the base constructor reads them in that order.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_main_top_tab, 1);
        sViewsWithIds.put(R.id.page_footer, 2);
        sViewsWithIds.put(R.id.page_header, 3);
        sViewsWithIds.put(R.id.pager_direction, 4);
        sViewsWithIds.put(R.id.paper_size, 5);
        sViewsWithIds.put(R.id.ss_ll, 6);
    }

    public ActivityPrintPageSettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the array size: the root in slot 0 plus the six mapped views. If a seventh id is
        // added to the map, this count must grow to 8 or the new index falls outside the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ActivityPrintPageSettingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast assumes the XML view has that widget type, and a different type fails here
        // with ClassCastException. The 0 means there are no observable local fields, which is why
        // onFieldChange never has work.
        super(bindingComponent, root, 0, (android.widget.LinearLayout) bindings[1], (android.widget.TextView) bindings[2], (android.widget.TextView) bindings[3], (android.widget.TextView) bindings[4], (android.widget.TextView) bindings[5], (android.widget.LinearLayout) bindings[6]);
        ((View) bindings[0]).setTag(null);
        // Records this binding on the root view so that a later bind or getBinding on the same
        // view returns this instance.
        setRootTag(root);
        paperSize.setOnClickListener(v -> {
            // Copying the field to a local keeps the null check and the call on the same handler,
            // even if setClick replaces it between them.
            com.syrotro.office_prints.ui_phone.PrintPageSettingFragment.Click handler = mClick;
            if (handler != null) {
                handler.setPageSize();
            }
        });
        pagerDirection.setOnClickListener(v -> {
            com.syrotro.office_prints.ui_phone.PrintPageSettingFragment.Click handler = mClick;
            if (handler != null) {
                handler.setPageDirection();
            }
        });
        pageHeader.setOnClickListener(v -> {
            com.syrotro.office_prints.ui_phone.PrintPageSettingFragment.Click handler = mClick;
            if (handler != null) {
                handler.setPageHeader();
            }
        });
        pageFooter.setOnClickListener(v -> {
            com.syrotro.office_prints.ui_phone.PrintPageSettingFragment.Click handler = mClick;
            if (handler != null) {
                handler.setPageFooter();
            }
        });
        // Schedules the first binding pass; since executeBindings is empty, this only keeps the
        // usual binding lifecycle.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Only schedules a pass; with no expressions there are no dirty flags to set.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only BR.click is accepted; any other id returns false to tell the caller that this
        // layout has no such variable.
        if (BR.click == variableId) {
            setClick((com.syrotro.office_prints.ui_phone.PrintPageSettingFragment.Click) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setClick(@Nullable com.syrotro.office_prints.ui_phone.PrintPageSettingFragment.Click click) {
        mClick = click;
        // Lets observers registered on this binding see the new handler under the BR.click id.
        notifyPropertyChanged(BR.click);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
