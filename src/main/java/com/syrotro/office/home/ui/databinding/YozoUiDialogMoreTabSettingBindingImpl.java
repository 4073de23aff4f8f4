/*
 * Concrete binding for the settings tab: it maps the inflated hierarchy into 23 slots, passes
 * twenty-two views to the base constructor, and attaches one click listener to each of the four
 * rows (auto-save, feedback, version, about). Each listener carries a source id that
 * _internalCallbackOnClick turns into a call on the SettingFragment.Click read from mOnclick at
 * click time. Dirty bit 0x2, set by invalidateAll, makes executeBindings attach the listeners; bit
 * 0x1, set by setOnclick, needs no view work.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.office.home.ui.BR;
import com.syrotro.office.home.ui.R;

public class YozoUiDialogMoreTabSettingBindingImpl extends YozoUiDialogMoreTabSettingBinding implements com.syrotro.vivo.setting.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots 5 to 22 come from view ids; the root (slot 0) and the four clickable rows (slots 1
        // to 4) are absent here and are found by mapBindings from binding tags in the layout.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.setting_ll, 5);
        sViewsWithIds.put(R.id.auto_save_rl, 6);
        sViewsWithIds.put(R.id.auto_save_bg, 7);
        sViewsWithIds.put(R.id.auto_save_title, 8);
        sViewsWithIds.put(R.id.auto_save_content, 9);
        sViewsWithIds.put(R.id.save_mode, 10);
        sViewsWithIds.put(R.id.arrow0, 11);
        sViewsWithIds.put(R.id.setting_feedback_t, 12);
        sViewsWithIds.put(R.id.arrow2, 13);
        sViewsWithIds.put(R.id.setting_version_t, 14);
        sViewsWithIds.put(R.id.upgrade_icon, 15);
        sViewsWithIds.put(R.id.setting_version_name_ll, 16);
        sViewsWithIds.put(R.id.setting_version, 17);
        sViewsWithIds.put(R.id.arrow1, 18);
        sViewsWithIds.put(R.id.progress_bar_loading, 19);
        sViewsWithIds.put(R.id.setting_about_t, 20);
        sViewsWithIds.put(R.id.arrow3, 21);
        sViewsWithIds.put(R.id.bottom_view, 22);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;
    // listeners
    @Nullable
    private final View.OnClickListener mCallback17;
    /**
     * Field suffixes do not match source ids: mCallback17 uses id 1, mCallback18 id 2, mCallback19
     * id 3 and mCallback20 id 4.
     */
    @Nullable
    private final View.OnClickListener mCallback19;
    @Nullable
    private final View.OnClickListener mCallback20;
    @Nullable
    private final View.OnClickListener mCallback18;

    public YozoUiDialogMoreTabSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 23 slots are the root plus indices 1 to 22; a new bound view needs an index below this
        // size.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private YozoUiDialogMoreTabSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[21]
            , (android.view.View) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (android.widget.LinearLayout) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (com.sysafen.vivo_sdk.widget.TextViewWithWeight) bindings[8]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.ProgressBar) bindings[19]
            , (com.sysafen.vivo_sdk.widget.TextViewWithWeight) bindings[10]
            , (android.widget.LinearLayout) bindings[4]
            , (com.sysafen.vivo_sdk.widget.TextViewWithWeight) bindings[20]
            , (android.widget.LinearLayout) bindings[2]
            , (com.sysafen.vivo_sdk.widget.TextViewWithWeight) bindings[12]
            , (android.widget.LinearLayout) bindings[5]
            , (com.sysafen.vivo_sdk.widget.TextViewWithWeight) bindings[17]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[16]
            , (com.sysafen.vivo_sdk.widget.TextViewWithWeight) bindings[14]
            , (android.widget.ImageView) bindings[15]
            );
        // Clears the binding tags left on the root and the four click rows after mapping.
        this.autoSaveLl.setTag(null);
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.settingAboutLl.setTag(null);
        this.settingFeedbackLl.setTag(null);
        this.settingVersionLl.setTag(null);
        setRootTag(root);
        // listeners
        mCallback17 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 1);
        // Source ids select the case in _internalCallbackOnClick: 1 auto-save, 2 feedback, 3
        // version check, 4 about.
        mCallback19 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 3);
        mCallback20 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 4);
        mCallback18 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 2);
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
        // Routes the onclick id to setOnclick and returns false for any other id; a value that is
        // not a SettingFragment.Click makes the cast throw ClassCastException.
        if (BR.onclick == variableId) {
            setOnclick((com.syrotro.ui.fragment.SettingFragment.Click) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setOnclick(@Nullable com.syrotro.ui.fragment.SettingFragment.Click Onclick) {
        this.mOnclick = Onclick;
        synchronized(this) {
            // Only bit 0x1 is set, so the rebind does not reattach listeners: after one full bind
            // the flags are 0, setOnclick makes them 0x1, and executeBindings tests 0x1 & 0x2 = 0
            // and skips the block.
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
    @SuppressWarnings("unchecked")
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags under the lock, so a setOnclick arriving during the pass
            // sets a fresh bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // Each row gets its own listener; these pairings (about with mCallback20, feedback
            // with mCallback18, version with mCallback19) must agree with the source ids handled
            // in the switch below.
            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.autoSaveLl, mCallback17);
            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.settingAboutLl, mCallback20);
            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.settingFeedbackLl, mCallback18);
            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.settingVersionLl, mCallback19);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Each case reads mOnclick into a local once, so the null check and the call see the same
        // handler; with no handler set a click does nothing.
        switch(sourceId) {
            case 1: {
                // onclick != null
                boolean onclickJavaLangObjectNull = false;
                // onclick
                com.syrotro.ui.fragment.SettingFragment.Click onclick = mOnclick;



                onclickJavaLangObjectNull = (onclick) != (null);
                if (onclickJavaLangObjectNull) {
                    onclick.autoSaveSetting();
                }
                break;
            }
            case 2: {
                // onclick
                com.syrotro.ui.fragment.SettingFragment.Click onclick = mOnclick;
                // onclick != null
                boolean onclickJavaLangObjectNull = false;



                onclickJavaLangObjectNull = (onclick) != (null);
                if (onclickJavaLangObjectNull) {
                    onclick.feedback();
                }
                break;
            }
            case 3: {
                // onclick
                com.syrotro.ui.fragment.SettingFragment.Click onclick = mOnclick;
                // onclick != null
                boolean onclickJavaLangObjectNull = false;



                onclickJavaLangObjectNull = (onclick) != (null);
                if (onclickJavaLangObjectNull) {
                    onclick.checkVersion();
                }
                break;
            }
            case 4: {
                // onclick != null
                boolean onclickJavaLangObjectNull = false;
                // onclick
                com.syrotro.ui.fragment.SettingFragment.Click onclick = mOnclick;



                onclickJavaLangObjectNull = (onclick) != (null);
                if (onclickJavaLangObjectNull) {
                    onclick.about();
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
