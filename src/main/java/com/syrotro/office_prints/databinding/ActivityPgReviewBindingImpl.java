/*
 * Gives typed access to the views of the activity_pg_review layout and stores an
 * ExportPictureViewModel. No view has a binding expression, so every child is found through its
 * ID, no listeners are created, and executeBindings only clears the dirty flags. The constructor
 * still calls invalidateAll, which leaves one pass pending that changes no view.
 */
package com.syrotro.office_prints.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.export_picture.state.ExportPictureViewModel;
import com.syrotro.office_prints.BR;
import com.syrotro.office_prints.R;

public class ActivityPgReviewBindingImpl extends ActivityPgReviewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root. These five IDs fill slots 1 to 5, which matches the six-slot array
        // requested in the constructor.
        sViewsWithIds.put(R.id.ll_main_top_tab, 1);
        sViewsWithIds.put(R.id.im_title_bar_menu_user, 2);
        sViewsWithIds.put(R.id.iv_main_title, 3);
        sViewsWithIds.put(R.id.pg_review_recyclerview, 4);
        sViewsWithIds.put(R.id.txt_preview_recyclerview, 5);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;

    public ActivityPgReviewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityPgReviewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the base constructor's parameter order, not the slot order. For
        // example, bindings[2] is the title-bar ImageView.
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            , (TextView) bindings[3]
            , (LinearLayout) bindings[1]
            , (GridView) bindings[4]
            , (RecyclerView) bindings[5]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Marks a full rebind as pending so that hasPendingBindings reports true until
                // executeBindings runs.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // vm is the only variable this binding takes. Other IDs yield false.
        if (BR.vm == variableId) {
            setVm((ExportPictureViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable ExportPictureViewModel Vm) {
        // Only the reference is stored. No dirty bit is set and no rebind is requested, because
        // executeBindings reads nothing from it.
        this.mVm = Vm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole pass, after which hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
