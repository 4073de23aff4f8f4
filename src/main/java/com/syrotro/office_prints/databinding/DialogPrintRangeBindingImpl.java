/*
 * Maps the eight tagged views of dialog_print_range, attaches seven click listeners and routes
 * each click to the PrintRangeDialog.Click handler. Each listener carries a source id from 1 to 7,
 * and _internalCallbackOnClick switches on that id so that an image and its text call the same
 * handler method. mDirtyFlags schedules the work: the constructor's invalidateAll sets bit 0x2,
 * and executeBindings then attaches all listeners. setClick only sets bit 0x1, because the handler
 * is read again on every click.
 */
package com.syrotro.office_prints.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.syrotro.office_prints.BR;

public class DialogPrintRangeBindingImpl extends DialogPrintRangeBinding implements com.syrotro.vivo.setting.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Every view in this layout is found through its binding tag rather than an id, so no id
        // table is built.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback59;
    @Nullable
    private final android.view.View.OnClickListener mCallback65;
    @Nullable
    private final android.view.View.OnClickListener mCallback63;
    @Nullable
    private final android.view.View.OnClickListener mCallback64;
    @Nullable
    private final android.view.View.OnClickListener mCallback61;
    @Nullable
    private final android.view.View.OnClickListener mCallback62;
    @Nullable
    private final android.view.View.OnClickListener mCallback60;

    public DialogPrintRangeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots: the root at 0, then the seven clickable views at 1 to 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private DialogPrintRangeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[6]
            );
        // The tags used to find each view are cleared once the array is filled.
        this.back.setTag(null);
        this.checkPrintAllPage.setTag(null);
        this.checkPrintEven.setTag(null);
        this.checkPrintOddNum.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.printAllPage.setTag(null);
        this.printEven.setTag(null);
        this.printOddNum.setTag(null);
        // Puts this binding on the root view's tag so that bind() can look it up later.
        setRootTag(root);
        // listeners
        mCallback59 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 1);
        mCallback65 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 7);
        mCallback63 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 5);
        mCallback64 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 6);
        mCallback61 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 3);
        mCallback62 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 4);
        mCallback60 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bit with 0x2, the bit that executeBindings checks.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings pass, and again after any
            // setClick until the next pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.click is accepted; any other id returns false and leaves the binding unchanged.
        boolean variableSet = true;
        if (BR.click == variableId) {
            setClick((com.syrotro.office_prints.dialog.PrintRangeDialog.Click) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setClick(@Nullable com.syrotro.office_prints.dialog.PrintRangeDialog.Click Click) {
        // The callbacks use this field directly, so the new handler takes effect on the next click
        // even though executeBindings ignores bit 0x1.
        this.mClick = Click;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.click);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the flags under the lock, so a flag set during this pass survives until
        // the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Listeners are attached only on full invalidation. Each one pairs a view with its source
        // id; for example, checkPrintAllPage gets id 3 and printAllPage gets id 2, and both map to
        // printAll below.
        if ((dirtyFlags & 0x2L) != 0) {

            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.back, this.mCallback59);
            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.checkPrintAllPage, this.mCallback61);
            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.checkPrintEven, this.mCallback63);
            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.checkPrintOddNum, this.mCallback65);
            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.printAllPage, this.mCallback60);
            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.printEven, this.mCallback62);
            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.printOddNum, this.mCallback64);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // click
        com.syrotro.office_prints.dialog.PrintRangeDialog.Click Click = mClick;
        // click != null
        boolean ClickJavaLangObjectNull = false;



        // Ids pair up as 2 and 3 to printAll, 4 and 5 to printEven, and 6 and 7 to printoddNum,
        // while 1 calls back. An id outside 1 to 7 matches no case and does nothing.
        switch(sourceId) {
            case 1: {

                // With no handler set the click is dropped; every branch below repeats the same
                // null check.
                ClickJavaLangObjectNull = (Click) != (null);
                if (ClickJavaLangObjectNull) {



                    Click.back();
                }
                break;
            }
            case 7: {

                ClickJavaLangObjectNull = (Click) != (null);
                if (ClickJavaLangObjectNull) {



                    // Id 7 comes from the checkPrintOddNum image.
                    Click.printoddNum();
                }
                break;
            }
            case 5: {

                ClickJavaLangObjectNull = (Click) != (null);
                if (ClickJavaLangObjectNull) {



                    // Id 5 comes from the checkPrintEven image.
                    Click.printEven();
                }
                break;
            }
            case 6: {

                ClickJavaLangObjectNull = (Click) != (null);
                if (ClickJavaLangObjectNull) {



                    // Id 6 comes from the printOddNum text, so both of these views reach
                    // printoddNum.
                    Click.printoddNum();
                }
                break;
            }
            case 3: {

                ClickJavaLangObjectNull = (Click) != (null);
                if (ClickJavaLangObjectNull) {



                    // Id 3 comes from the checkPrintAllPage image.
                    Click.printAll();
                }
                break;
            }
            case 4: {

                ClickJavaLangObjectNull = (Click) != (null);
                if (ClickJavaLangObjectNull) {



                    // Id 4 comes from the printEven text.
                    Click.printEven();
                }
                break;
            }
            case 2: {

                ClickJavaLangObjectNull = (Click) != (null);
                if (ClickJavaLangObjectNull) {



                    // Id 2 comes from the printAllPage text.
                    Click.printAll();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): click
        flag 1 (0x2L): null
    flag mapping end*/
}
