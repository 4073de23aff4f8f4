/*
 * Concrete binding for the print-reminder dialog: it maps the layout's views, attaches click
 * wrappers to the cancel and confirm views, and sends each click to whatever handler mOnclick
 * holds at that moment. A dirty mask tracks pending work: invalidateAll sets bit 0x2 and
 * setOnclick ORs in bit 0x1. executeBindings clears the mask and attaches listeners only when 0x2
 * was set. Because clicks read mOnclick when they happen, replacing the handler needs no new
 * listeners.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.office.home.ui.BR;
import com.syrotro.office.home.ui.R;

public class YozoUiDialogPrintRemindBindingImpl extends YozoUiDialogPrintRemindBinding implements com.syrotro.vivo.setting.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views found by id go to fixed slots in the bindings array: title to slot 3 and content
        // to slot 4. Slots 0 to 2 (root, cancel, confirm) are not listed here.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.yozo_id_dialog_title, 3);
        sViewsWithIds.put(R.id.yozo_id_dialog_content, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    @Nullable
    private final View.OnClickListener mCallback32;
    @Nullable
    private final View.OnClickListener mCallback33;

    public YozoUiDialogPrintRemindBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots cover indices 0 to 4, and 4 is the highest slot put into sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private YozoUiDialogPrintRemindBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass takes cancel, confirm, content, title, so the slots are passed as 1, 2,
        // 4, 3. Content is in slot 4 and title in slot 3, as set in sViewsWithIds.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // After mapping, the tags on the root and the two clickable views are cleared.
        this.mboundView0.setTag(null);
        this.yozoIdDialogCancel.setTag(null);
        this.yozoIdDialogConfirm.setTag(null);
        setRootTag(root);
        // listeners
        mCallback32 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 1);
        mCallback33 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 2);
        // Sets the mask to 0x2, so the first executeBindings attaches both listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * Returns true from construction until executeBindings first runs, and again after any
     * setOnclick or invalidateAll.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the onclick variable is accepted; any other id returns false and changes nothing. A
        // value of another type makes the cast throw ClassCastException.
        if (BR.onclick == variableId) {
            setOnclick((com.syrotro.dialog.PrintRemindDialog.Click) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setOnclick(@Nullable com.syrotro.dialog.PrintRemindDialog.Click Onclick) {
        this.mOnclick = Onclick;
        synchronized(this) {
            // Bit 0x1 makes executeBindings do no view work, because the listeners read mOnclick
            // each time they are clicked.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.onclick);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is copied and reset under the lock, so a flag set while this pass runs is kept
        // for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // Only a full invalidation attaches the listeners. For example, a mask of 0x1 from
        // setOnclick alone skips this block.
        if ((dirtyFlags & 0x2L) != 0) {

            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.yozoIdDialogCancel, this.mCallback32);
            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.yozoIdDialogConfirm, this.mCallback33);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // onclick != null
        boolean onclickJavaLangObjectNull = false;
        // onclick
        com.syrotro.dialog.PrintRemindDialog.Click onclick = mOnclick;



        // sourceId 1 runs cancel() and 2 runs ensure(). Any other id does nothing, and a null
        // handler turns the click into a no-op.
        switch(sourceId) {
            case 1: {
                // onclick != null
                onclickJavaLangObjectNull = (onclick) != (null);
                if (onclickJavaLangObjectNull) {



                    onclick.cancel();
                }
                break;
            }
            case 2: {
                // onclick != null
                onclickJavaLangObjectNull = (onclick) != (null);
                if (onclickJavaLangObjectNull) {



                    onclick.ensure();
                }
                break;
            }
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): onclick
        flag 1 (0x2L): null
    flag mapping end*/
}
