/*
 * Binds an export-picture title bar layout to one ExportPictureTitleBar variable. The title goes
 * into backTv, enableSelectAll and rangeSelect decide whether allSelTv and rangeTv are shown, and
 * the selectAll ObservableBoolean picks the label of allSelTv. Setters and observer callbacks only
 * set bits in mDirtyFlags and ask for a rebind. executeBindings later takes and clears those bits
 * and updates just the views whose bits are set. Click listeners are made once in the constructor
 * and read mTitlebar when a click arrives, so replacing the title bar never requires rebinding
 * them.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.office.home.ui.BR;
import com.syrotro.office.home.ui.R;

public class ExportPictureTitlebarBindingImpl extends ExportPictureTitlebarBinding implements com.syrotro.vivo.setting.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ExportPictureTitlebarBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots are found from the binding tags in the layout: 0 is the root
        // ConstraintLayout, 1 backTv, 2 allSelTv and 3 rangeTv. sViewsWithIds is null, so no view
        // is looked up by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ExportPictureTitlebarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields; field 0 is titlebar.selectAll, registered
        // in executeBindings.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        this.allSelTv.setTag(null);
        this.backTv.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rangeTv.setTag(null);
        setRootTag(root);
        // listeners
        mCallback29 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 1);
        mCallback30 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 2);
        mCallback31 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 3);
        invalidateAll();
    }

    /**
     * Bit 0x4 alone stands for everything: every mask tested in executeBindings (0x4, 0x6, 0x7)
     * contains it, and it is the only bit that attaches the click listeners.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        if (BR.titlebar == variableId) {
            setTitlebar((com.syrotro.export_picture.ExportPictureTitleBar) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x2 makes executeBindings re-read enableSelectAll, rangeSelect, title and selectAll from
     * the new object. A null titlebar is accepted and leaves both optional views GONE.
     */
    @Override
    public void setTitlebar(@Nullable com.syrotro.export_picture.ExportPictureTitleBar Titlebar) {
        this.mTitlebar = Titlebar;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.titlebar);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeTitlebarSelectAll((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * Only whole-object notifications (BR._all, which ObservableBoolean sends when its value
     * changes) set bit 0x1. Returning true tells the base class the binding is dirty and needs a
     * rebind.
     */
    private boolean onChangeTitlebarSelectAll(androidx.databinding.ObservableBoolean TitlebarSelectAll, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Dirty bits are copied and cleared under the lock, so a setter that runs during this pass
        // sets fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean titlebarIsEnableSelectAll = false;
        boolean titlebarIsRangeSelect = false;
        boolean titlebarSelectAllGet = false;
        androidx.databinding.ObservableBoolean titlebarSelectAll = null;
        int titlebarRangeSelectViewVISIBLEViewGONE = 0;
        java.lang.String titlebarSelectAllText = null;
        java.lang.String titlebarTitle = null;
        int titlebarSelectAllViewVISIBLEViewGONE = 0;
        com.syrotro.export_picture.ExportPictureTitleBar titlebar = mTitlebar;

        if ((dirtyFlags & 0x7L) != 0) {

            // Bits 0x2 or 0x4 mean the title bar object itself may differ, so its getters are read
            // again. Bit 0x1 alone (only selectAll flipped) skips this block and keeps the current
            // visibility and title.
            if ((dirtyFlags & 0x6L) != 0) {

                if (titlebar != null) {
                    // read titlebar.enableSelectAll
                    titlebarIsEnableSelectAll = titlebar.isEnableSelectAll();
                    // read titlebar.rangeSelect
                    titlebarIsRangeSelect = titlebar.isRangeSelect();
                    // read titlebar.title
                    titlebarTitle = titlebar.getTitle();
                }
                if (titlebarIsEnableSelectAll) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
                if (titlebarIsRangeSelect) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }

                // read titlebar.enableSelectAll ? View.VISIBLE : View.GONE
                titlebarSelectAllViewVISIBLEViewGONE = ((titlebarIsEnableSelectAll) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read titlebar.rangeSelect ? View.VISIBLE : View.GONE
                titlebarRangeSelectViewVISIBLEViewGONE = ((titlebarIsRangeSelect) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }

                if (titlebar != null) {
                    // read titlebar.selectAll
                    titlebarSelectAll = titlebar.getSelectAll();
                }
                // Registering the current selectAll as local field 0 replaces any earlier
                // registration, so after setTitlebar the old title bar's ObservableBoolean no
                // longer triggers rebinds. A null titlebar registers null and stops observing.
                updateRegistration(0, titlebarSelectAll);


                // Example: selectAll true puts the yozo_ui_select_all_cancle string on allSelTv;
                // false, or no titlebar at all, puts yozo_ui_select_all there.
                if (titlebarSelectAll != null) {
                    // read titlebar.selectAll.get()
                    titlebarSelectAllGet = titlebarSelectAll.get();
                }
            if ((dirtyFlags & 0x7L) != 0) {
                if (titlebarSelectAllGet) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }

                // read titlebar.selectAll.get() ? @string/yozo_ui_select_all_cancle : @string/yozo_ui_select_all
                titlebarSelectAllText = allSelTv.getResources().getString((titlebarSelectAllGet) ? (R.string.yozo_ui_select_all_cancle) : (R.string.yozo_ui_select_all));
        }
        // Visibility and title change only when the title bar object was set or everything was
        // invalidated; a selectAll toggle (0x1) never touches them.
        if ((dirtyFlags & 0x6L) != 0) {

            this.allSelTv.setVisibility(titlebarSelectAllViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.backTv, titlebarTitle);
            this.rangeTv.setVisibility(titlebarRangeSelectViewVISIBLEViewGONE);
        }
        // Listeners are attached only on a full rebind. They look up mTitlebar on each click, so
        // later setTitlebar calls need no reattachment.
        if ((dirtyFlags & 0x4L) != 0) {

            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.allSelTv, mCallback30);
            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.backTv, mCallback29);
            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.rangeTv, mCallback31);
        }
        // The select-all label follows any of the three bits, including a selectAll change
        // reported through onFieldChange.
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.allSelTv, titlebarSelectAllText);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // titlebar != null
        boolean javaLangObjectNull = false;
        // titlebar
        com.syrotro.export_picture.ExportPictureTitleBar titlebar = mTitlebar;



        // sourceId is the id given to each listener in the constructor: 1 maps backTv to
        // onBackTvClicked, 2 maps allSelTv to onSelectAllClicked, and 3 maps rangeTv to
        // onRangeTvClicked. mTitlebar is read once into a local so the null check and the call see
        // the same object; a click with no title bar set does nothing.
        switch(sourceId) {
            case 3: {
                javaLangObjectNull = (titlebar) != (null);
                if (javaLangObjectNull) {


                    titlebar.onRangeTvClicked();
                }
                break;
            }
            case 1: {
                javaLangObjectNull = (titlebar) != (null);
                if (javaLangObjectNull) {


                    titlebar.onBackTvClicked();
                }
                break;
            }
            case 2: {
                javaLangObjectNull = (titlebar) != (null);
                if (javaLangObjectNull) {


                    titlebar.onSelectAllClicked();
                }
                break;
            }
        }
    }
    // callbacks
    @Nullable
    private final android.view.View.OnClickListener mCallback29;
    @Nullable
    private final android.view.View.OnClickListener mCallback30;
    @Nullable
    private final android.view.View.OnClickListener mCallback31;
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
