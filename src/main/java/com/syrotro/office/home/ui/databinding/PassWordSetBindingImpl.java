/*
 * Wires the three buttons of a password setting layout to a PasswordSettingDialog.Click: clearPwd
 * calls cancelPassword, ok calls ok and cancel calls cancel. No text or visibility is bound. The
 * only work in executeBindings is attaching the three listeners when the full-rebind bit 0x2 from
 * invalidateAll is set. setClick just stores the object and sets bit 0x1; the listeners pick up
 * the new object because they read mClick on each click.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.office.home.ui.BR;
import com.syrotro.office.home.ui.R;

public class PassWordSetBindingImpl extends PassWordSetBinding implements com.syrotro.vivo.setting.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // These ten views carry ids rather than binding tags and fill slots 4 to 13. They receive
        // no bindings here and are only handed to the base class.
        sViewsWithIds.put(R.id.title, 4);
        sViewsWithIds.put(R.id.line, 5);
        sViewsWithIds.put(R.id.input_rel, 6);
        sViewsWithIds.put(R.id.input_text, 7);
        sViewsWithIds.put(R.id.input_edit, 8);
        sViewsWithIds.put(R.id.ensure_rel, 9);
        sViewsWithIds.put(R.id.ensure_text, 10);
        sViewsWithIds.put(R.id.ensure_edit, 11);
        sViewsWithIds.put(R.id.checkbox, 12);
        sViewsWithIds.put(R.id.hint, 13);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public PassWordSetBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Fourteen slots: 0 root RelativeLayout, 1 clearPwd, 2 ok and 3 cancel come from binding
        // tags, and 4 to 13 come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private PassWordSetBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base constructor takes the views in its own parameter order, not slot order, so
        // bindings[3] (cancel) comes first. Swapping indices here would hand a view to the wrong
        // field or fail the cast.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.CheckBox) bindings[12]
            , (android.widget.TextView) bindings[1]
            , (android.widget.EditText) bindings[11]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[13]
            , (android.widget.EditText) bindings[8]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.view.View) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            );
        this.cancel.setTag(null);
        this.clearPwd.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.ok.setTag(null);
        setRootTag(root);
        // listeners
        mCallback16 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 3);
        // Together with mCallback16 above, each listener's id selects the case in
        // _internalCallbackOnClick: 1 for clearPwd, 2 for ok and 3 for cancel.
        mCallback14 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 1);
        mCallback15 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // 0x2 is the only bit executeBindings tests, so a full invalidation is what attaches the
        // listeners.
        synchronized(this) {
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.click == variableId) {
            setClick((com.syrotro.dialog.PasswordSettingDialog.Click) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x1 is never tested in executeBindings, so the rebind this requests changes no view; the
     * new object takes effect through the listeners.
     */
    @Override
    public void setClick(@Nullable com.syrotro.dialog.PasswordSettingDialog.Click Click) {
        this.mClick = Click;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.click);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // With 0x1 alone (after setClick), this block is skipped and the listeners attached
        // earlier stay in place.
        if ((dirtyFlags & 0x2L) != 0) {

            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.cancel, mCallback16);
            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.clearPwd, mCallback14);
            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.ok, mCallback15);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // click != null
        boolean clickJavaLangObjectNull = false;
        // click
        com.syrotro.dialog.PasswordSettingDialog.Click click = mClick;



        // mClick is copied into a local once so the null check and the call use the same object.
        // With no Click set, every click is ignored.
        switch(sourceId) {
            case 3: {
                clickJavaLangObjectNull = (click) != (null);
                if (clickJavaLangObjectNull) {


                    click.cancel();
                }
                break;
            }
            case 1: {
                clickJavaLangObjectNull = (click) != (null);
                if (clickJavaLangObjectNull) {


                    click.cancelPassword();
                }
                break;
            }
            case 2: {
                clickJavaLangObjectNull = (click) != (null);
                if (clickJavaLangObjectNull) {


                    click.ok();
                }
                break;
            }
        }
    }
    // callbacks
    @Nullable
    private final android.view.View.OnClickListener mCallback16;
    @Nullable
    private final android.view.View.OnClickListener mCallback14;
    @Nullable
    private final android.view.View.OnClickListener mCallback15;
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
