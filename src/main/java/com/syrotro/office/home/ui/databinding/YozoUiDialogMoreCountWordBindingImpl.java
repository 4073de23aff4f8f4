/*
 * Builds the count-word dialog binding. It collects the root and eleven views into an array, hands
 * them to the base class in that class's parameter order, and runs one binding pass that does
 * nothing, since the layout declares no variables or expressions. The dirty flag only records
 * whether that scheduled pass has run, and setVariable and onFieldChange refuse every input.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.office.home.ui.R;

/**
 * Finds the views of yozo_ui_dialog_more_count_word (no expressions: the binding only hands out its views).
 */
public class YozoUiDialogMoreCountWordBindingImpl extends YozoUiDialogMoreCountWordBinding {

    /**
     * Null, so mapBindings looks for no included layouts.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Numbers the eleven ids 1 to 11, starting with close at 1. Slot 0 stays free for the root.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.close, 1);
        sViewsWithIds.put(R.id.count_word_cl, 2);
        sViewsWithIds.put(R.id.page_number_cl, 3);
        sViewsWithIds.put(R.id.page_number_t, 4);
        sViewsWithIds.put(R.id.page_number, 5);
        sViewsWithIds.put(R.id.counts_and_en_count_cl, 6);
        sViewsWithIds.put(R.id.counts_and_en_count_t, 7);
        sViewsWithIds.put(R.id.characters_no_blank_cl, 8);
        sViewsWithIds.put(R.id.characters_no_blank_t, 9);
        sViewsWithIds.put(R.id.characters_cl, 10);
        sViewsWithIds.put(R.id.characters_t, 11);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public YozoUiDialogMoreCountWordBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 slots: the root plus the eleven ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private YozoUiDialogMoreCountWordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the base constructor's name order, so the slots are taken out of
        // sequence. For example, charactersCl gets bindings[10] because characters_cl was put at
        // 10, and close gets bindings[1].
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[11]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        // Slot 0 must be a LinearLayout, or this cast throws ClassCastException.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag on the slot-0 view. setRootTag then records this binding on root so it
        // can be found from that view later.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves the binding dirty with a rebind scheduled, so hasPendingBindings reports true
        // until executeBindings runs.
        invalidateAll();
    }

    /**
     * Sets only bit 0, replacing the all-ones start value. requestRebind schedules the pass rather
     * than running it at once.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Checks the flags under the same lock used by invalidateAll and executeBindings.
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
     * Returns false for any id: the layout has no variables.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return false;
    }

    /**
     * Nothing is observed, so no field change ever asks for a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only resets the flags; there are no expressions to apply.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Starts with every bit set. It becomes 1 after the constructor's invalidateAll and 0 after
     * executeBindings, always under this object's monitor.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
