/*
 * Implements VivoSettingFragmentPageBinding by using mapBindings to collect the page layout's
 * views into 22 slots and passing them to the superclass constructor. It attaches no listeners,
 * watches no fields and sets no view properties in executeBindings. Its dirty-flag cycle therefore
 * only keeps state: invalidateAll sets bit 0x1 and requests a rebind, hasPendingBindings reports
 * that bit, and executeBindings clears it under the lock.
 */
package com.syrotro.vivo.setting.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.vivo.setting.R;

public class VivoSettingFragmentPageBindingImpl extends VivoSettingFragmentPageBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Ids fill slots 1 to 21. Slot 0 is not listed here; it holds the root, which becomes
        // linearLayout.
        sViewsWithIds.put(R.id.share_title, 1);
        sViewsWithIds.put(R.id.backLayout, 2);
        sViewsWithIds.put(R.id.icon_back_im, 3);
        sViewsWithIds.put(R.id.setting_top_title_txt, 4);
        sViewsWithIds.put(R.id.setting_main_layout, 5);
        sViewsWithIds.put(R.id.setting_document_ll, 6);
        sViewsWithIds.put(R.id.setting_document_title, 7);
        sViewsWithIds.put(R.id.setting_show_comments_t, 8);
        sViewsWithIds.put(R.id.setting_show_comments, 9);
        sViewsWithIds.put(R.id.setting_show_revision_t, 10);
        sViewsWithIds.put(R.id.setting_show_revision, 11);
        sViewsWithIds.put(R.id.setting_version_ll, 12);
        sViewsWithIds.put(R.id.update_icon, 13);
        sViewsWithIds.put(R.id.setting_version_name_ll, 14);
        sViewsWithIds.put(R.id.setting_version, 15);
        sViewsWithIds.put(R.id.arrow1, 16);
        sViewsWithIds.put(R.id.progress_bar_loading, 17);
        sViewsWithIds.put(R.id.setting_feedback_ll, 18);
        sViewsWithIds.put(R.id.arrow2, 19);
        sViewsWithIds.put(R.id.setting_about_ll, 20);
        sViewsWithIds.put(R.id.arrow3, 21);
    }

    public VivoSettingFragmentPageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Passes 22 as the slot count, one more than the highest index 21 above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private VivoSettingFragmentPageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot order must follow the superclass parameter list. For example, arrow1 takes slot
        // 16, mapped from R.id.arrow1 above, and linearLayout takes slot 0.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[21]
            , (com.sysafen.vivo_sdk.widget.CustomFrameLayout) bindings[2]
            , (com.sysafen.vivo_sdk.widget.ImageViewWithNoStorkeAlphaAnimation) bindings[3]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.ProgressBar) bindings[17]
            , (android.widget.LinearLayout) bindings[20]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.Switch) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.Switch) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[15]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.ImageView) bindings[13]
            );
        // Only the root's tag is reset. Every other view is found through its id in sViewsWithIds.
        this.linearLayout.setTag(null);
        // Records this binding on the root so that a later bind call on the same root can find it.
        setRootTag(root);
        // Replaces the all-ones start value of mDirtyFlags with 0x1.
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
            // The only bit ever set is 0x1, so this reports true between invalidateAll and the
            // next executeBindings.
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
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags is the whole pass, because no view here has a bound value.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
