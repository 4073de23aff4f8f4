/*
 * Fills the five text views of the file information dialog from a DeskFileInfoDialog.FileInfo and
 * routes a click on yozoUiKnown to DeskFileInfoDialog.Click.onClick. setInfo sets dirty bit 0x1,
 * setClick sets 0x2 and invalidateAll sets 0x4. executeBindings rewrites the texts on 0x1 or 0x4
 * and attaches the listener only on 0x4. The Click object is never pushed into the views; the
 * listener reads mClick at click time, so setClick's bit causes a pass that changes nothing.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.office.home.ui.BR;
import com.syrotro.office.home.ui.R;

public class FileInfoBindingImpl extends FileInfoBinding implements com.syrotro.vivo.setting.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // textView_title is found by id, not by a binding tag, and lands in slot 7. It has no
        // expressions, so it is held but never updated here.
        sViewsWithIds.put(R.id.textView_title, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FileInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots: 0 root LinearLayout, 1 filename, 2 filetype, 3 filesize, 4 filetime, 5
        // fileloc, 6 yozoUiKnown and 7 the title view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FileInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed local fields, so no change inside a FileInfo is seen here. The texts
        // update only after setInfo or invalidateAll.
        super(bindingComponent, root, 0
            , (com.sysafen.vivo_sdk.widget.TextViewWithWeight) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[6]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvFileloc.setTag(null);
        this.tvFilename.setTag(null);
        this.tvFilesize.setTag(null);
        this.tvFiletime.setTag(null);
        this.tvFiletype.setTag(null);
        this.yozoUiKnown.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 falls inside both masks used in executeBindings (0x5 for texts, 0x4 for the
                // listener), so it forces a full pass.
                mDirtyFlags = 0x4L;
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
        if (BR.info == variableId) {
            setInfo((com.syrotro.dialog.DeskFileInfoDialog.FileInfo) variable);
        }
        else if (BR.click == variableId) {
            setClick((com.syrotro.dialog.DeskFileInfoDialog.Click) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setInfo(@Nullable com.syrotro.dialog.DeskFileInfoDialog.FileInfo Info) {
        this.mInfo = Info;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.info);
        super.requestRebind();
    }
    @Override
    public void setClick(@Nullable com.syrotro.dialog.DeskFileInfoDialog.Click Click) {
        this.mClick = Click;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.click);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Empty because nothing was registered for observation; every call reports no change.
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
        java.lang.String infoLocation = null;
        java.lang.String infoName = null;
        java.lang.String infoType = null;
        com.syrotro.dialog.DeskFileInfoDialog.FileInfo info = mInfo;
        java.lang.String infoTime = null;
        java.lang.String infoSize = null;

        // Example: setInfo(null) sets 0x1, the getters are skipped, and all five TextViews are
        // given null text, which leaves them empty.
        if ((dirtyFlags & 0x5L) != 0) {



                if (info != null) {
                    // read info.location
                    infoLocation = info.getLocation();
                    // read info.name
                    infoName = info.getName();
                    // read info.type
                    infoType = info.getType();
                    // read info.time
                    infoTime = info.getTime();
                    // read info.size
                    infoSize = info.getSize();
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFileloc, infoLocation);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFilename, infoName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFilesize, infoSize);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFiletime, infoTime);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFiletype, infoType);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // Attached once per full rebind. The listener keeps working after setClick because it
            // looks up mClick when clicked.
            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.yozoUiKnown, mCallback7);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // click
        com.syrotro.dialog.DeskFileInfoDialog.Click click = mClick;
        // click != null
        boolean clickJavaLangObjectNull = false;



        // The single listener (id 1) is the only source, so sourceId is not checked. mClick is
        // read once into a local, and a click with no Click set is ignored.
        clickJavaLangObjectNull = (click) != (null);
        if (clickJavaLangObjectNull) {


            click.onClick();
        }
    }
    // callbacks
    @Nullable
    private final android.view.View.OnClickListener mCallback7;
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
