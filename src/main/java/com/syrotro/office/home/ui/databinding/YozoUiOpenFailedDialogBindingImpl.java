/*
 * Builds the dialog binding by mapping the layout's views into four slots (0 root, 1 gotIt, 2
 * feedback, 3 openFailContent) and creating two click listeners tagged with source ids 1 and 2. On
 * the first executeBindings, dirty bit 0x2 causes both listeners to be attached through
 * ViewThrottleBindingAdapter.setViewOnClick. Clicks return through _internalCallbackOnClick, which
 * reads mClick at click time. Because of that, a handler set later with setClick takes effect
 * without re-attaching listeners. mDirtyFlags is shared between setters and executeBindings under
 * a lock on this.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.office.home.ui.BR;
import com.syrotro.office.home.ui.R;

public class YozoUiOpenFailedDialogBindingImpl extends YozoUiOpenFailedDialogBinding implements com.syrotro.vivo.setting.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // open_fail_content has no binding expression, so it is found by id into slot 3 while the
        // other views are found by their binding tags.
        sViewsWithIds.put(R.id.open_fail_content, 3);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    public YozoUiOpenFailedDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the slot count: the root plus three text views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private YozoUiOpenFailedDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        // Binding tags are cleared once their views are mapped so the tags do not stay on the
        // views.
        this.feedback.setTag(null);
        this.gotIt.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 1);
        mCallback2 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 2);
        // Leaves only bit 0x2 set, so the first executeBindings attaches both listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR drops a pending 0x1, which is harmless because
                // executeBindings acts only on 0x2.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The field starts with every bit set, so bindings are pending even before
            // invalidateAll runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the click variable is recognised; any other id returns false and changes nothing.
        if (BR.click == variableId) {
            // A non-null value that is not a Click throws ClassCastException here.
            setClick((com.syrotro.dialog.OpenFailDialog.Click) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setClick(@Nullable com.syrotro.dialog.OpenFailDialog.Click Click) {
        this.mClick = Click;
        synchronized(this) {
            // Bit 0x1 is never tested in executeBindings, so a new handler does not re-attach
            // listeners; the callbacks pick it up on the next tap.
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
        synchronized(this) {
            // Copying and clearing under the lock keeps flags set during binding for the next
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {

            // feedback gets listener 2 and gotIt gets listener 1, matching feedback() and close()
            // below.
            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.feedback, (android.view.View.OnClickListener)mCallback2);
            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.gotIt, (android.view.View.OnClickListener)mCallback1);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // For example, a tap on gotIt carries id 1 and calls close(); ids other than 1 and 2 do
        // nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                com.syrotro.dialog.OpenFailDialog.Click click = mClick;


                // With no handler set, a tap is ignored.
                if ((click) != (null)) {
                    click.close();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                com.syrotro.dialog.OpenFailDialog.Click click = mClick;


                if ((click) != (null)) {
                    click.feedback();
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
