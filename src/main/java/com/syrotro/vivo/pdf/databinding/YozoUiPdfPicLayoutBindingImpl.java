/*
 * Turns the inflated view tree into the binding. The public constructor runs mapBindings over the
 * tree with a fixed id-to-slot table, which fills a 14-slot array: slot 0 is the root and slots 1
 * to 13 are the named views. It then casts each slot to the field type the parent expects. A
 * single dirty flag, guarded by the instance lock, records whether a rebind is pending; with
 * nothing observed, a rebind only clears it.
 */
package com.syrotro.vivo.pdf.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syrotro.vivo.pdf.R;

/**
 * Binds the views of yozo_ui_pdf_pic_layout; the layout declares no variables, so nothing is
 * evaluated on a rebind.
 */
public class YozoUiPdfPicLayoutBindingImpl extends YozoUiPdfPicLayoutBinding {

    /**
     * Null because the layout includes no other layouts, so mapBindings has no nested bindings to
     * create.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root; the ids take slots 1 to 13.
        sViewsWithIds = new SparseIntArray();
        // Each number must equal the bindings index that the private constructor casts for that
        // view: R.id.menu goes to slot 1, so bindings[1] becomes the menu field.
        sViewsWithIds.put(R.id.menu, 1);
        sViewsWithIds.put(R.id.menul_lay, 2);
        sViewsWithIds.put(R.id.pdf_rll_export_long_picture_save_layout, 3);
        sViewsWithIds.put(R.id.rll_export_long_picture_share, 4);
        sViewsWithIds.put(R.id.rll_export_long_picture_sure_layout, 5);
        sViewsWithIds.put(R.id.rll_export_pdf_long_picture_share_layout, 6);
        sViewsWithIds.put(R.id.yozo_export_long_picture_title, 7);
        sViewsWithIds.put(R.id.yozo_ui_export_long_picture_select_all, 8);
        sViewsWithIds.put(R.id.yozo_ui_export_long_picture_title, 9);
        sViewsWithIds.put(R.id.yozo_ui_export_long_picture_unselect_all, 10);
        sViewsWithIds.put(R.id.yozo_ui_made_to_default_directory, 11);
        sViewsWithIds.put(R.id.yozo_ui_made_to_share, 12);
        sViewsWithIds.put(R.id.yozo_ui_pdf_list_view_preview, 13);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    /**
     * Starts with every bit set, so hasPendingBindings is true from the moment the object exists;
     * the constructor then narrows it to 0x1.
     */
    private long mDirtyFlags = -1L;

    public YozoUiPdfPicLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the root plus the 13 ids in the table; a slot whose id is not found in the tree
        // stays null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private YozoUiPdfPicLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[1]
            , (com.torviria.widget.vlinearmenu.VLinearMenuView) bindings[2]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (com.syrotro.ui.widget.CustomDialogTitle) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.GridView) bindings[13]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding as the root's tag, which is how DataBindingUtil.getBinding(root)
        // finds it later.
        setRootTag(root);
        // Marks the binding dirty and schedules the first executeBindings, which here only clears
        // the flag.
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
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
