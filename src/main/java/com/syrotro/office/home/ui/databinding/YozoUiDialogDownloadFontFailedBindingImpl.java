/*
 * Wires clicks on three views of the download-font-failed layout to the onclick variable. Three
 * listener objects, each tagged with a source id, are made once in the constructor and attached on
 * the first bind. Every click then lands in _internalCallbackOnClick, which reads the current
 * mOnclick at click time. Because of that, a later onclick change only sets bit 0x1 and needs no
 * listener re-attachment.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.architecture.binding.ViewThrottleBindingAdapter;
import com.syrotro.office.home.ui.BR;
import com.syrotro.office.home.ui.R;

public class YozoUiDialogDownloadFontFailedBindingImpl extends YozoUiDialogDownloadFontFailedBinding implements com.syrotro.vivo.setting.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the progress bar is found by id, at slot 4. Slots 0 to 3 hold the root and the three
     * clickable views, which mapBindings places by their binding tags.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    /**
     * Bit 0x1 marks a new onclick value and bit 0x2 a full rebind. The constructor's invalidateAll
     * replaces the initial -1 with 0x2 alone.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.download_progressbar, 4);
    }
    @NonNull
    private final android.widget.ImageView mboundView3;
    @Nullable
    private final android.view.View.OnClickListener mCallback25;
    @Nullable
    private final android.view.View.OnClickListener mCallback23;
    @Nullable
    private final android.view.View.OnClickListener mCallback24;

    public YozoUiDialogDownloadFontFailedBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private YozoUiDialogDownloadFontFailedBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.sysafen.vivo_sdk.widget.TextViewWithWeight) bindings[2]
            , (com.sysafen.vivo_sdk.widget.TextViewWithWeight) bindings[1]
            , (android.widget.ProgressBar) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // These views carried binding tags that mapBindings used to find them. Clearing the tags
        // frees setTag, and setRootTag then stores this binding on the root.
        this.downloadButton.setTag(null);
        this.downloadInfo.setTag(null);
        this.mainView.setTag(null);
        this.mboundView3 = (android.widget.ImageView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        mCallback25 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 3);
        mCallback23 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 1);
        mCallback24 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // A value of the wrong type throws ClassCastException in the cast; any other id is
        // rejected with false.
        if (BR.onclick == variableId) {
            setOnclick((com.syrotro.dialog.DownloadFontDialog.Click) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setOnclick(@Nullable com.syrotro.dialog.DownloadFontDialog.Click Onclick) {
        this.mOnclick = Onclick;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of getOnclick are told first, then a rebind is scheduled. With only bit 0x1
        // set, executeBindings attaches nothing, yet the next click already sees the new value
        // through mOnclick.
        notifyPropertyChanged(BR.onclick);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and cleared under the lock, so a setter running during the bind marks a
        // fresh pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only the full-rebind bit attaches listeners. After construction the flags are 0x2, so
        // all three are set. A later setOnclick leaves 0x1; 0x1 & 0x2 is 0, so the listeners stay
        // as they are.
        if ((dirtyFlags & 0x2L) != 0) {
            ViewThrottleBindingAdapter.setViewOnClick(this.downloadButton, mCallback24);
            ViewThrottleBindingAdapter.setViewOnClick(this.downloadInfo, mCallback23);
            ViewThrottleBindingAdapter.setViewOnClick(this.mboundView3, mCallback25);
        }
    }

    // Sources 1 (info text) and 2 (button) run the button action, source 3 (icon) closes.
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1:
            case 2: {
                // Reads mOnclick into a local once, so the null check and the call use the same
                // value even if setOnclick runs in between.
                com.syrotro.dialog.DownloadFontDialog.Click onclick = this.mOnclick;
                if (onclick != null) {
                    onclick.button();
                }
                break;
            }
            case 3: {
                com.syrotro.dialog.DownloadFontDialog.Click onclick = this.mOnclick;
                if (onclick != null) {
                    onclick.close();
                }
                break;
            }
        }
    }
}
