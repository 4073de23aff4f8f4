/*
 * Holds typed references to the views of a dialog layout that has a web-view area, and tracks
 * whether a rebind is pending, but pushes no values into any view. The constructor maps six view
 * slots from the root by id and hands them to the base class. It then marks the binding dirty so
 * that a first rebind is scheduled. Because no variables feed the views, executeBindings only
 * clears the dirty flag.
 */
package com.syrotro.office.home.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syrotro.office.home.ui.R;

public class YozoUiDialogWebviewNormalBindingImpl extends YozoUiDialogWebviewNormalBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Each id is given a slot in the array that mapBindings fills. Slot 0 is the root, so
        // these indices start at 1 and must match the casts in the private constructor.
        sViewsWithIds.put(R.id.content_view, 1);
        sViewsWithIds.put(R.id.share_title, 2);
        sViewsWithIds.put(R.id.icon_back_im, 3);
        sViewsWithIds.put(R.id.title_line, 4);
        sViewsWithIds.put(R.id.main_layout, 5);
    }

    /**
     * Starts at -1, with all bits set, so hasPendingBindings is true even before invalidateAll
     * narrows it to the single flag 0x1.
     */
    private long mDirtyFlags = -1L;

    public YozoUiDialogWebviewNormalBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 6 is the root plus the five ids registered above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private YozoUiDialogWebviewNormalBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[1]
            , (ImageView) bindings[3]
            , (FrameLayout) bindings[5]
            , (RelativeLayout) bindings[0]
            , (ConstraintLayout) bindings[2]
            , (View) bindings[4]
            );
        // Clears the layout tag on the root, then setRootTag attaches this binding to the root
        // view.
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 0x1, the one flag listed in the mapping at the end of the class.
                mDirtyFlags = 1L;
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
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to push to views, so running the bindings just clears the pending
            // flag, and hasPendingBindings turns false.
            mDirtyFlags = 0;
        }
    }

    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
