/*
 * Concrete binding for the about dialog layout, which has no variables, so it only locates views
 * and keeps a dirty flag. The static table gives each id'd view a slot from 1 to 14. mapBindings
 * fills a 15-slot array with the root at slot 0, and the private constructor casts each slot into
 * the parent's fields. Construction then clears the root tag, registers the binding on the root
 * view and invalidates; executeBindings later only clears the flag.
 */
package com.syrotro.vivo.setting.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syrotro.vivo.setting.R;

public class VivoSettingDialogAboutBindingImpl extends VivoSettingDialogAboutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot numbers here must match the indexes read in the private constructor; for example,
        // about_icon maps to 5, and bindings[5] becomes aboutIcon.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.share_title, 1);
        sViewsWithIds.put(R.id.backLayout, 2);
        sViewsWithIds.put(R.id.icon_back_im, 3);
        sViewsWithIds.put(R.id.setting_top_title_txt, 4);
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
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    private long mDirtyFlags = -1L;
    public VivoSettingDialogAboutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 covers the root at slot 0 plus slots 1 through 14 from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private VivoSettingDialogAboutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's alphabetical field order, not slot order; for
        // example, slot 12 is passed second, as aboutSupportCompany.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[10]
            , (com.sysafen.vivo_sdk.widget.CustomFrameLayout) bindings[2]
            , (android.view.View) bindings[14]
            , (com.sysafen.vivo_sdk.widget.ImageViewWithNoStorkeAlphaAnimation) bindings[3]
            , (android.view.View) bindings[8]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[6]
            );
        // The root LinearLayout has no public field and is kept only here.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag that let mapping find the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets the single dirty bit, so hasPendingBindings returns true until executeBindings
            // runs.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Read under the lock that invalidateAll and executeBindings also hold, so the flag
            // reads the same on every thread.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables, so every id is reported as set and nothing is stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so there are no observed objects to report changes for.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate, so clearing the flag is the whole rebind.
            mDirtyFlags = 0;
        }
    }

}
