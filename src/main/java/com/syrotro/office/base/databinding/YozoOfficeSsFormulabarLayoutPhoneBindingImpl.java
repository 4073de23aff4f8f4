/*
 * Builds the phone formula bar binding in three steps. It collects the layout's views into an
 * array once, hands the slots to the base class's public fields, and then runs one binding pass
 * that does nothing. The layout declares no variables or expressions, so setVariable and
 * onFieldChange refuse everything. The dirty flag only records whether the scheduled pass has run
 * yet.
 */
package com.syrotro.office.base.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.office.base.R;

/**
 * Finds the views of yozo_office_ss_formulabar_layout_phone (no expressions: the binding only hands out its views).
 */
public class YozoOfficeSsFormulabarLayoutPhoneBindingImpl extends YozoOfficeSsFormulabarLayoutPhoneBinding {

    /**
     * Null, so mapBindings looks for no included layouts.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings fills, with slot 0 left for the
     * root.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.formula_bar_content_layout, 1);
        sViewsWithIds.put(R.id.formula_bar_layout, 2);
        sViewsWithIds.put(R.id.formula_bar_edit_container, 3);
        sViewsWithIds.put(R.id.formula_bar_cancel, 4);
        sViewsWithIds.put(R.id.formula_bar_ok, 5);
        sViewsWithIds.put(R.id.formula_bar_new_line, 6);
        sViewsWithIds.put(R.id.iv_ss_formula_expand, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public YozoOfficeSsFormulabarLayoutPhoneBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks for 8 slots: the root at 0 plus the seven ids numbered 1 to 7 above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private YozoOfficeSsFormulabarLayoutPhoneBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 observed fields. Each cast takes the slot its id received in the static block;
        // for example, formulaBarCancel gets bindings[4] because formula_bar_cancel was put at 4.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[7]
            );
        // Slot 0 must hold a LinearLayout, or this cast throws ClassCastException.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag on the slot-0 view. setRootTag then records this binding on root so it
        // can be looked up from that view later.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves the binding dirty with a rebind scheduled, so hasPendingBindings reports true
        // until executeBindings runs.
        invalidateAll();
    }

    /**
     * Sets only bit 0, the single flag this binding uses, and replaces the all-ones start value.
     * requestRebind schedules the pass instead of running it at once.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Reads the flags under the same lock that invalidateAll and executeBindings take.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for every id because the layout declares no variables.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * With no expressions to evaluate, a pass only clears the flags, which ends the pending state.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Starts with every bit set. The constructor's invalidateAll narrows it to 1, and
     * executeBindings resets it to 0, always while holding this object's monitor.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
