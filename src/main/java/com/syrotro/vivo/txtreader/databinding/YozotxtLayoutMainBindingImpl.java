/*
 * Concrete binding for yozotxt_layout_main that resolves its 26 view slots once and hands them to
 * the abstract parent's constructor. It keeps only a dirty flag for rebinds. The static
 * sViewsWithIds table maps view ids to slots 5 to 25, and mapBindings fills those slots together
 * with the tagged slots 0 to 4, whose tags are cleared afterwards. There are no variables or
 * observable fields, so setVariable, onFieldChange and executeBindings do no view work;
 * invalidateAll and executeBindings only set and clear mDirtyFlags.
 */
package com.syrotro.vivo.txtreader.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.vivo.txtreader.R;

public class YozotxtLayoutMainBindingImpl extends YozotxtLayoutMainBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No included layout gets a child binding; the include roots are reached by id as plain
        // Views.
        sIncludes = null;
        // Each entry pairs a view id with the slot index it fills in the bindings array.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.yozo_ui_layout_find_replace_include, 5);
        sViewsWithIds.put(R.id.yozo_ui_layout_find_include, 6);
        sViewsWithIds.put(R.id.yozo_ui_layout_screen_read_include, 7);
        sViewsWithIds.put(R.id.yozotxt_application_frame_container, 8);
        sViewsWithIds.put(R.id.yozotxt_application_frame_title_bar, 9);
        sViewsWithIds.put(R.id.yozotxt_title_bar, 10);
        sViewsWithIds.put(R.id.yozotxt_title_bar_return, 11);
        sViewsWithIds.put(R.id.yozotxt_title_bar_text, 12);
        sViewsWithIds.put(R.id.yozotxt_title_toolbar, 13);
        sViewsWithIds.put(R.id.yozotxt_fast_scroll_document_percent, 14);
        sViewsWithIds.put(R.id.yozotxt_document_percent, 15);
        sViewsWithIds.put(R.id.yozotxt_scale_percent, 16);
        sViewsWithIds.put(R.id.yozotxt_bottom_layout, 17);
        sViewsWithIds.put(R.id.yozotxt_bottom_tool_layout, 18);
        sViewsWithIds.put(R.id.yozotxt_bottom_tool_bar, 19);
        sViewsWithIds.put(R.id.yozotxt_zoom_font_layout, 20);
        sViewsWithIds.put(R.id.yozotxt_zoom_font_container, 21);
        sViewsWithIds.put(R.id.yozotxt_font_reduce, 22);
        sViewsWithIds.put(R.id.yozotxt_font_size, 23);
        sViewsWithIds.put(R.id.yozotxt_font_plus, 24);
        sViewsWithIds.put(R.id.yozotxt_screen_read_fab, 25);
    }

    public YozotxtLayoutMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 26 is the slot count: ids fill slots 5–25 and tags fill slots 0–4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    private YozotxtLayoutMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot is cast to the parent's parameter type in constructor order; for example, slot
        // 6 becomes yozoUiLayoutFindInclude and slot 0 becomes the root RelativeLayout.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[7]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.FrameLayout) bindings[8]
            , (android.widget.ViewAnimator) bindings[9]
            , (android.widget.LinearLayout) bindings[17]
            , (com.syrotro.ui.widget.BottomToolbar) bindings[19]
            , (android.widget.LinearLayout) bindings[18]
            , (com.sysafen.vivo_sdk.widget.TextViewWithWeight) bindings[15]
            , (android.widget.TextView) bindings[14]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.TextView) bindings[23]
            , (com.sysafen.vivo_sdk.widget.TextViewWithWeight) bindings[16]
            , (android.widget.LinearLayout) bindings[2]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[25]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (com.sysafen.vivo_sdk.widget.ImageViewWithNoStorkeAlphaAnimation) bindings[11]
            , (com.sysafen.vivo_sdk.widget.TextViewWithWeight) bindings[12]
            , (com.syrotro.ui.widget.TitleToolbar) bindings[13]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.LinearLayout) bindings[20]
            );
        // Slots 0–4 were found through their binding tags; clearing the tags releases them once
        // the lookup is done.
        this.yozoUiTxtContinueFromLastPosition.setTag(null);
        this.yozotxtApplicationFrame.setTag(null);
        this.yozotxtTalraVelBar.setTag(null);
        this.yozotxtSearchBar.setTag(null);
        this.yozotxtSearchResult.setTag(null);
        // Links this binding to root so that a later bind on the same view can return it.
        setRootTag(root);
        // Marks everything dirty and schedules the first bind pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag used, since no variable owns another bit.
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
        // The layout declares no variables, so any id is accepted and ignored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observable fields (the local field count is 0), so no change ever triggers
        // a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to bind; clearing the flags makes hasPendingBindings return false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
