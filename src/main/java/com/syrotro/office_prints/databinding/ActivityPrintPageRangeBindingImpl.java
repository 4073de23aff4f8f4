/*
 * Maps the page-range layout into six slots, with the root at 0 and the five id views at 1 to 5.
 * The constructor then gives each range ImageView a click listener. A tap on rangeAll,
 * rangeCurrent or rangeCustomize calls all, current or customize on the RangeChange held in
 * mRadioChoose at that moment, or does nothing if none is set. There are no expressions, so
 * executeBindings is empty and hasPendingBindings always returns false, and setRadioChoose only
 * stores and notifies. The customizeString EditText and the tab bar get no listener here.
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
 * Finds the views of activity_print_page_range by id and sends their clicks to the radioChoose handler set last.
 */
public class ActivityPrintPageRangeBindingImpl extends ActivityPrintPageRangeBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The order of this map fixes the slot indexes that the constructor casts. Changing it
        // also means changing those casts and the count of 6 passed to mapBindings.
        sViewsWithIds.put(R.id.customize_string, 1);
        sViewsWithIds.put(R.id.ll_main_top_tab, 2);
        sViewsWithIds.put(R.id.range_all, 3);
        sViewsWithIds.put(R.id.range_current, 4);
        sViewsWithIds.put(R.id.range_customize, 5);
    }

    public ActivityPrintPageRangeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ActivityPrintPageRangeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (android.widget.EditText) bindings[1], (android.widget.LinearLayout) bindings[2], (android.widget.ImageView) bindings[3], (android.widget.ImageView) bindings[4], (android.widget.ImageView) bindings[5]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Each listener reads mRadioChoose into a local at tap time. The null check and the call
        // therefore use the same handler, and a handler set after construction is still used.
        rangeAll.setOnClickListener(v -> {
            com.syrotro.office_prints.ui_phone.PrintPageRangeFragment.RangeChange handler = mRadioChoose;
            if (handler != null) {
                handler.all();
            }
        });
        rangeCurrent.setOnClickListener(v -> {
            com.syrotro.office_prints.ui_phone.PrintPageRangeFragment.RangeChange handler = mRadioChoose;
            if (handler != null) {
                handler.current();
            }
        });
        rangeCustomize.setOnClickListener(v -> {
            com.syrotro.office_prints.ui_phone.PrintPageRangeFragment.RangeChange handler = mRadioChoose;
            if (handler != null) {
                handler.customize();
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
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other id returns false. A value that is not a RangeChange fails the cast.
        if (BR.radioChoose == variableId) {
            setRadioChoose((com.syrotro.office_prints.ui_phone.PrintPageRangeFragment.RangeChange) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setRadioChoose(@Nullable com.syrotro.office_prints.ui_phone.PrintPageRangeFragment.RangeChange radioChoose) {
        // The listeners read the field directly, so no rebind is requested.
        mRadioChoose = radioChoose;
        notifyPropertyChanged(BR.radioChoose);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
