/*
 * Binds the about layout, which has no variables or expressions here, so the real work happens at
 * construction. One mapBindings pass over the inflated tree fills fifteen slots, and the private
 * constructor casts each slot and hands it to the base class. The dirty-flag cycle still follows
 * the ViewDataBinding contract, but executeBindings has nothing to apply and only clears the flag.
 */
package com.syrotro.office.home.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syrotro.office.home.ui.R;

public class YozoUiDialogAbout2BindingImpl extends YozoUiDialogAbout2Binding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array. Slot 0 is the root, which mapBindings
     * places itself. For example, R.id.about_icon maps to 5, so bindings[5] becomes aboutIcon.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts with all bits set; the constructor's invalidateAll narrows it to 0x1, meaning one
     * full bind is pending.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.content_view, 1);
        sViewsWithIds.put(R.id.share_title, 2);
        sViewsWithIds.put(R.id.icon_back_im, 3);
        sViewsWithIds.put(R.id.about_container, 4);
        sViewsWithIds.put(R.id.about_icon, 5);
        sViewsWithIds.put(R.id.vivo_document, 6);
        sViewsWithIds.put(R.id.about_version, 7);
        sViewsWithIds.put(R.id.middle_view, 8);
        sViewsWithIds.put(R.id.user_agreement, 9);
        sViewsWithIds.put(R.id.and, 10);
        sViewsWithIds.put(R.id.private_agreement, 11);
        sViewsWithIds.put(R.id.about_support_company, 12);
        sViewsWithIds.put(R.id.about_yozo_company, 13);
        sViewsWithIds.put(R.id.bottom_margin, 14);
    }

    public YozoUiDialogAbout2BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the array size: the root at index 0 plus the fourteen ids registered above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private YozoUiDialogAbout2BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (com.sysafen.vivo_sdk.widget.TextViewWithWeight) bindings[12]
            , (com.sysafen.vivo_sdk.widget.TextViewWithWeight) bindings[7]
            , (com.sysafen.vivo_sdk.widget.TextViewWithWeight) bindings[13]
            , (android.widget.TextView) bindings[10]
            , (android.view.View) bindings[14]
            , (android.widget.LinearLayout) bindings[1]
            , (com.sysafen.vivo_sdk.widget.ImageViewWithNoStorkeAlphaAnimation) bindings[3]
            , (android.view.View) bindings[8]
            , (com.sysafen.vivo_sdk.widget.TextViewWithWeight) bindings[11]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[9]
            , (com.sysafen.vivo_sdk.widget.TextViewWithWeight) bindings[6]
            );
        // mapBindings has already read the root's tag to place it at slot 0, and clearing it
        // leaves setTag free. setRootTag then stores this binding on the root under the
        // framework's own key, so a later bind() on that view finds it.
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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

    /**
     * Runs after the rebind requested by invalidateAll; with no expressions it changes no view,
     * and hasPendingBindings turns false.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
