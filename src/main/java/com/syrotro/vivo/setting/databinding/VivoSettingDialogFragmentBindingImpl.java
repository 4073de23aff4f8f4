/*
 * Binds the settings dialog layout to a VivoPadSettingDialogFragment.Click handler. Four click
 * listeners, each with a fixed source id, are attached to the back icon and to three row layouts,
 * and _internalCallbackOnClick turns each id into one handler call. All bookkeeping is in
 * mDirtyFlags, guarded by synchronized(this): invalidateAll and setOnclick set bits and request a
 * rebind, and executeBindings takes and clears them. Listeners are attached only on the
 * full-invalidation bit, while the handler is read from mOnclick at click time, so replacing the
 * handler needs no re-attachment.
 */
package com.syrotro.vivo.setting.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.vivo.setting.BR;
import com.syrotro.vivo.setting.R;

public class VivoSettingDialogFragmentBindingImpl extends VivoSettingDialogFragmentBinding implements com.syrotro.vivo.setting.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps layout view ids to slots in the array that mapBindings returns. Only slots 5 to 21 are
     * listed here; slot 0 (the root) and slots 1 to 4 (the four clickable views) are not.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.share_title, 5);
        sViewsWithIds.put(R.id.backLayout, 6);
        sViewsWithIds.put(R.id.setting_top_title_txt, 7);
        sViewsWithIds.put(R.id.setting_main_layout, 8);
        sViewsWithIds.put(R.id.setting_document_ll, 9);
        sViewsWithIds.put(R.id.setting_document_title, 10);
        sViewsWithIds.put(R.id.setting_show_comments_t, 11);
        sViewsWithIds.put(R.id.setting_show_comments, 12);
        sViewsWithIds.put(R.id.setting_show_revision_t, 13);
        sViewsWithIds.put(R.id.setting_show_revision, 14);
        sViewsWithIds.put(R.id.update_icon, 15);
        sViewsWithIds.put(R.id.setting_version_name_ll, 16);
        sViewsWithIds.put(R.id.setting_version, 17);
        sViewsWithIds.put(R.id.arrow1, 18);
        sViewsWithIds.put(R.id.progress_bar_loading, 19);
        sViewsWithIds.put(R.id.arrow2, 20);
        sViewsWithIds.put(R.id.arrow3, 21);
    }
    /**
     * Each listener field is built once in the constructor with its source id: 1 for the back
     * icon, 2 for settingVersionLl, 3 for settingFeedbackLl and 4 for settingAboutLl.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public VivoSettingDialogFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Passes 22 as the slot count, one more than the highest index 21 in sViewsWithIds, so
        // every mapped view has a slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private VivoSettingDialogFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observed local fields; none are watched, which is why
        // onFieldChange has no cases.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.ImageView) bindings[21]
            , (com.sysafen.vivo_sdk.widget.CustomFrameLayout) bindings[6]
            , (com.sysafen.vivo_sdk.widget.ImageViewWithNoStorkeAlphaAnimation) bindings[1]
            , (android.widget.ProgressBar) bindings[19]
            , (android.widget.LinearLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.Switch) bindings[12]
            , (android.widget.TextView) bindings[11]
            , (android.widget.Switch) bindings[14]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[17]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.ImageView) bindings[15]
            );
        // The root and the four clickable views come from slots 0 to 4, which are not looked up
        // through sViewsWithIds, and each has its tag reset to null once it is stored.
        this.iconBackIm.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.settingAboutLl.setTag(null);
        this.settingFeedbackLl.setTag(null);
        this.settingVersionLl.setTag(null);
        // Records this binding on the root view so that a later bind call on the same root can
        // find it.
        setRootTag(root);
        // listeners
        mCallback4 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 4);
        mCallback2 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 2);
        mCallback3 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 3);
        mCallback1 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 1);
        // The field initialiser for mDirtyFlags sets every bit, and this call replaces that with
        // 0x2. As a result, the first executeBindings attaches all four listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, so a pending 0x1 bit is dropped. Nothing is lost
                // by that, because executeBindings does work only for 0x2.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit, whether 0x1 from setOnclick or 0x2 from invalidateAll, counts as a
            // pending rebind.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // BR.onclick is the only id accepted; any other id returns false. A value of the wrong
        // type fails the cast with a ClassCastException.
        if (BR.onclick == variableId) {
            setOnclick((com.syrotro.vivo.setting.VivoPadSettingDialogFragment.Click) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setOnclick(@Nullable com.syrotro.vivo.setting.VivoPadSettingDialogFragment.Click Onclick) {
        // The handler is stored before the dirty bit is raised. Clicks read this field each time,
        // so a null here makes all four clicks do nothing.
        this.mOnclick = Onclick;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells registered property-change listeners that the onclick property has a new value.
        notifyPropertyChanged(BR.onclick);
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
        // Flags are copied and zeroed under the lock, then acted on outside it. A bit set by
        // another thread after the copy stays in mDirtyFlags for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only the 0x2 bit leads to work. After construction the flags are 0x2, so the four
        // listeners are attached. After a later setOnclick the flags are 0x1, the test fails and
        // nothing is re-attached.
        if ((dirtyFlags & 0x2L) != 0) {

                // Each call pairs a view with its listener by source id: back icon with 1, about
                // row with 4, feedback row with 3 and version row with 2.
                com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.iconBackIm, this.mCallback1);
                com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.settingAboutLl, this.mCallback4);
                com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.settingFeedbackLl, this.mCallback3);
                com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.settingVersionLl, this.mCallback2);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // onclick != null
        boolean onclickJavaLangObjectNull = false;
        // onclick
        com.syrotro.vivo.setting.VivoPadSettingDialogFragment.Click onclick = mOnclick;



        // The source ids match the listener construction: 1 calls back, 2 checkVersion, 3 feedback
        // and 4 about. Any other id falls through and does nothing, as does any click while
        // onclick is null.
        switch(sourceId) {
            case 1: {
                // onclick != null
                onclickJavaLangObjectNull = (onclick) != (null);
                if (onclickJavaLangObjectNull) {

                        onclick.back();
                }
                break;
            }
            case 4: {
                // onclick != null
                onclickJavaLangObjectNull = (onclick) != (null);
                if (onclickJavaLangObjectNull) {

                        onclick.about();
                }
                break;
            }
            case 2: {
                // onclick != null
                onclickJavaLangObjectNull = (onclick) != (null);
                if (onclickJavaLangObjectNull) {

                        onclick.checkVersion();
                }
                break;
            }
            case 3: {
                // onclick != null
                onclickJavaLangObjectNull = (onclick) != (null);
                if (onclickJavaLangObjectNull) {

                        onclick.feedback();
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
