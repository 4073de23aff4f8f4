/*
 * Connects the dialog's two buttons to OpenInOtherAppDialog.Click through numbered OnClickListener
 * callbacks. The views are not mapped by id (sViewsWithIds is null), and mapBindings still fills
 * three slots, with the root at 0. The constructor creates callbacks with source ids 1 and 2 and
 * then calls invalidateAll, which sets bit 0x2. On the next executeBindings, that bit hands both
 * callbacks to ViewThrottleBindingAdapter.setViewOnClick. A tap arrives in
 * _internalCallbackOnClick, which uses the source id to call close or openWithOther on the handler
 * that mClick holds at that moment.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.office.home.ui.BR;

/**
 * Wires the two buttons of yozo_ui_dialog_open_in_other_app (tags binding_1 close, binding_2 open
 * with another app) to the dialog's Click.
 */
public class YozoUiDialogOpenInOtherAppBindingImpl extends YozoUiDialogOpenInOtherAppBinding implements com.syrotro.vivo.setting.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    public YozoUiDialogOpenInOtherAppBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private YozoUiDialogOpenInOtherAppBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // mapBindings has already used these views' tags to place them in their slots, so the tags
        // are cleared here.
        this.close.setTag(null);
        this.openWithOther.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 1);
        mCallback2 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 2);
        // Called last, after both callbacks are assigned, so the rebind it schedules has both
        // listeners to install.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-rebind bit and the only bit that executeBindings acts on.
                mDirtyFlags = 0x2L;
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id returns false. A value that is not a Click fails the cast with
        // ClassCastException.
        if (BR.click == variableId) {
            setClick((com.syrotro.dialog.OpenInOtherAppDialog.Click) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 0x1, but executeBindings acts only on 0x2, so the rebind this requests installs
     * nothing new. The new handler still takes effect because the existing callbacks read mClick
     * when tapped.
     */
    public void setClick(@Nullable com.syrotro.dialog.OpenInOtherAppDialog.Click Click) {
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
        // The mask is copied and cleared under the lock, so a change made while bindings run sets
        // a fresh bit and schedules another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Listeners are installed only on a full rebind: the first pass after construction or any
        // later invalidateAll. For example, after setClick alone the copied mask is 0x1, 0x1 & 0x2
        // is 0, and this block is skipped.
        if ((dirtyFlags & 0x2L) != 0) {

            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.close, (android.view.View.OnClickListener)mCallback1);
            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.openWithOther, (android.view.View.OnClickListener)mCallback2);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Each case reads mClick into a local once, so the null check and the call see the same
        // handler. An unknown source id matches neither case and does nothing.
        switch(sourceId) {
            case 1: {
                com.syrotro.dialog.OpenInOtherAppDialog.Click click = mClick;
                if ((click) != (null)) {
                    click.close();
                }
                break;
            }
            case 2: {
                com.syrotro.dialog.OpenInOtherAppDialog.Click click = mClick;
                if ((click) != (null)) {
                    click.openWithOther();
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
