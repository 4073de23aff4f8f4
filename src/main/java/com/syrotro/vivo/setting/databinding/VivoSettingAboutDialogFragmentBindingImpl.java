/*
 * Concrete binding for the about-dialog layout that finds its views once and has no expressions to
 * evaluate. A static table maps twelve view ids to slots 1 to 12. mapBindings fills a 13-slot
 * array with the root in slot 0, and the private constructor casts each slot into the matching
 * superclass field. The dirty flag only records that a rebind was requested; running bindings
 * clears it and changes no view.
 */
package com.syrotro.vivo.setting.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.sysafen.vivo_sdk.widget.CustomFrameLayout;
import com.sysafen.vivo_sdk.widget.ImageViewWithNoStorkeAlphaAnimation;
import com.syrotro.vivo.setting.R;

public class VivoSettingAboutDialogFragmentBindingImpl extends VivoSettingAboutDialogFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so mapBindings receives null here.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.share_title, 1);
        sViewsWithIds.put(R.id.backLayout, 2);
        sViewsWithIds.put(R.id.icon_back_im, 3);
        sViewsWithIds.put(R.id.setting_top_title_txt, 4);
        sViewsWithIds.put(R.id.about_icon, 5);
        sViewsWithIds.put(R.id.vivo_document, 6);
        sViewsWithIds.put(R.id.about_version, 7);
        sViewsWithIds.put(R.id.user_agreement, 8);
        sViewsWithIds.put(R.id.and, 9);
        sViewsWithIds.put(R.id.private_agreement, 10);
        sViewsWithIds.put(R.id.about_support_company, 11);
        sViewsWithIds.put(R.id.about_yozo_company, 12);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;

    public VivoSettingAboutDialogFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the slot count: the root plus the twelve id entries in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private VivoSettingAboutDialogFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[9]
            , (com.sysafen.vivo_sdk.widget.CustomFrameLayout) bindings[2]
            , (com.sysafen.vivo_sdk.widget.ImageViewWithNoStorkeAlphaAnimation) bindings[3]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[4]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            );
        // The root has no id entry and sits in slot 0; its tag is cleared before setRootTag stores
        // this binding on the root.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used; setting it makes hasPendingBindings return true until
                // executeBindings runs.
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
        // Nothing is stored for any variableId, and true is returned.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, since the superclass was given 0 local fields, so a
        // field change is never reported.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole rebind; no view is touched.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
