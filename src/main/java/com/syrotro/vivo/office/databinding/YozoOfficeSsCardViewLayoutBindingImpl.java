/*
 * The public constructor maps the view tree into five slots, with the root at 0 and the four views
 * with ids at 1 to 4, and hands them to the base class fields. It then attaches click listeners to
 * the exit and help views. Those listeners read mClick only when clicked, so setClick, called
 * directly or through setVariable with BR.click, works whether it comes before or after
 * construction.
 */
package com.syrotro.vivo.office.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syrotro.vivo.office.BR;
import com.syrotro.vivo.office.R;

/**
 * Finds the views of yozo_office_ss_card_view_layout by id and sends their clicks to the click handler set last.
 */
public class YozoOfficeSsCardViewLayoutBindingImpl extends YozoOfficeSsCardViewLayoutBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Each index here must match a cast in the private constructor: 1 is the exit text, 2 the
        // help image, 3 the title and 4 the list. Changing one without the other puts the wrong
        // view in a field or throws ClassCastException.
        sViewsWithIds.put(R.id.yozo_id_ss_card_view_exit, 1);
        sViewsWithIds.put(R.id.yozo_id_ss_card_view_help, 2);
        sViewsWithIds.put(R.id.yozo_id_ss_card_view_title, 3);
        sViewsWithIds.put(R.id.yozo_office_card_list, 4);
    }

    public YozoOfficeSsCardViewLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root plus the four views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private YozoOfficeSsCardViewLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root; slots 1 to 4 follow the indices set in the static block.
        super(bindingComponent, root, 0, (android.widget.TextView) bindings[1], (android.widget.ImageView) bindings[2], (android.widget.TextView) bindings[3], (androidx.recyclerview.widget.RecyclerView) bindings[4]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        yozoIdSsCardViewExit.setOnClickListener(v -> {
            // Reading the field into a local makes the null check and the call use the same
            // handler.
            com.syrotro.ui.dialog.YozoCardViewDialog.Click handler = mClick;
            if (handler != null) {
                handler.exit();
            }
        });
        yozoIdSsCardViewHelp.setOnClickListener(v -> {
            // Same pattern as the exit listener, but calls showHelp.
            com.syrotro.ui.dialog.YozoCardViewDialog.Click handler = mClick;
            if (handler != null) {
                handler.showHelp();
            }
        });
        // Schedules an executeBindings pass, which writes nothing here because the listeners read
        // mClick themselves.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false: clicks read mClick directly, so no work is ever left pending.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The generic path the library uses for layout variables. A value of the wrong type throws
        // ClassCastException here, and any id other than BR.click returns false.
        if (BR.click == variableId) {
            setClick((com.syrotro.ui.dialog.YozoCardViewDialog.Click) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setClick(@Nullable com.syrotro.ui.dialog.YozoCardViewDialog.Click click) {
        mClick = click;
        // Tells property listeners that click changed. No rebind is needed, because the listeners
        // read the field when clicked.
        notifyPropertyChanged(BR.click);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched; the base constructor was given a count of 0.
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
